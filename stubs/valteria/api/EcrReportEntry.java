// Stand-in for valteria.api.EcrReportEntry of the EVO eService ECR library (vendor JNI SDK, no
// registry). One row of a terminal report.
package valteria.api;

public class EcrReportEntry {

	private final String entryName;
	private final int transactionCount;
	private final long summaryAmount;

	public EcrReportEntry(String entryName, int transactionCount, long summaryAmount) {
		this.entryName = entryName;
		this.transactionCount = transactionCount;
		this.summaryAmount = summaryAmount;
	}

	public String getEntryName() {
		return entryName;
	}

	public int getTransactionCount() {
		return transactionCount;
	}

	public long getSummaryAmount() {
		return summaryAmount;
	}
}
