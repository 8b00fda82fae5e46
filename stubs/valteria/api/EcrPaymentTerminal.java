// Stand-in for valteria.api.EcrPaymentTerminal of the EVO eService ECR library (vendor JNI SDK,
// no registry). It maps the library's int codes to the enums of valteria.api.enums. The native
// library is not available, so it drives EcrTerminalStandIn, which plays the terminal.
package valteria.api;

import java.io.UnsupportedEncodingException;

import valteria.api.enums.AuthorizationMethod;
import valteria.api.enums.EcrCommProtocol;
import valteria.api.enums.EcrHandlingTerminalRequestsMode;
import valteria.api.enums.EcrStatus;
import valteria.api.enums.EcrTerminalStatus;
import valteria.api.enums.EcrTransactionResult;
import valteria.api.enums.EcrTransactionType;
import valteria.api.enums.PrintoutResult;
import valteria.api.enums.TlvTag;
import valteria.api.tlv.Tag;
import valteria.terminal.NativeEcrPaymentTerminal;
import valteria.terminal.EcrTerminalStandIn;

/**
 * Hands each call to the NativeEcrPaymentTerminal built in the constructor, which is also given to
 * PrintoutHandler for the printout handlers returned below. Int codes coming back are turned into
 * the matching enum through its getInstance, and enum arguments are passed on as their ids. The
 * report title and the address lines are decoded from Cp1250: a null array gives "", and the
 * platform charset is used if Cp1250 is unavailable.
 */
public class EcrPaymentTerminal {

	private final NativeEcrPaymentTerminal nativeTerminal;

	public EcrPaymentTerminal() {
		nativeTerminal = new EcrTerminalStandIn();
		PrintoutHandler.setNativeTerminal(nativeTerminal);
	}

	public void setProtocol(EcrCommProtocol protocol) {
		nativeTerminal.setProtocol(protocol.getId());
	}

	public EcrStatus setTcpIpLink(String ipAddress, int port, int timeout) {
		return EcrStatus.getInstance(nativeTerminal.setTcpIpLink(ipAddress, port, timeout));
	}

	public EcrStatus closeConnection() {
		return EcrStatus.getInstance(nativeTerminal.closeConnection());
	}

	public EcrStatus getTerminalStatus() {
		return EcrStatus.getInstance(nativeTerminal.getTerminalStatus());
	}

	public EcrTerminalStatus readTerminalStatus() {
		return EcrTerminalStatus.getInstance(nativeTerminal.readTerminalStatus());
	}

	public EcrStatus setCashRegisterId(String cashRegisterId) {
		return EcrStatus.getInstance(nativeTerminal.setCashRegisterId(cashRegisterId));
	}

	public EcrStatus setHandleTerminalRequests(EcrHandlingTerminalRequestsMode mode) {
		return EcrStatus.getInstance(nativeTerminal.setHandleTerminalRequests(mode.getId()));
	}

	public EcrStatus setTerminalIndex(byte index) {
		return EcrStatus.getInstance(nativeTerminal.setTerminalIndex(index));
	}

	public EcrStatus readTerminalInformationData() {
		return EcrStatus.getInstance(nativeTerminal.readTerminalInformationData());
	}

	public EcrStatus setAdditionalPrintoutData(String data) {
		return EcrStatus.getInstance(nativeTerminal.setAdditionalPrintoutData(data));
	}

	public EcrStatus setTransactionAmount(String amount) {
		return EcrStatus.getInstance(nativeTerminal.setTransactionAmount(amount));
	}

	public EcrStatus setNumberOfTransactionToReverse(String number) {
		return EcrStatus.getInstance(nativeTerminal.setNumberOfTransactionToReverse(number));
	}

	public EcrStatus setTransactionType(EcrTransactionType type) {
		return EcrStatus.getInstance(nativeTerminal.setTransactionType(type.getId()));
	}

	public EcrStatus startTransaction() {
		return EcrStatus.getInstance(nativeTerminal.startTransaction());
	}

	public EcrStatus continueTransaction() {
		return EcrStatus.getInstance(nativeTerminal.continueTransaction());
	}

	public EcrTransactionResult readTransactionResult() {
		return EcrTransactionResult.getInstance(nativeTerminal.readTransactionResult());
	}

	public EcrTransactionType readTransactionType() {
		return EcrTransactionType.getInstance(nativeTerminal.readTransactionType());
	}

	public EcrStatus getLastTransactionData() {
		return EcrStatus.getInstance(nativeTerminal.getLastTransactionData());
	}

	public String readTransactionDate() {
		return nativeTerminal.readTransactionDate();
	}

	public String readTransactionTime() {
		return nativeTerminal.readTransactionTime();
	}

	public Tag readTag(TlvTag tag) {
		return new Tag(tag.getId(), nativeTerminal.readTag(tag.getId()));
	}

	public byte[] readResultTags() {
		return nativeTerminal.readResultTags();
	}

	public EcrStatus generateTransactionAnalysis() {
		return EcrStatus.getInstance(nativeTerminal.generateTransactionAnalysis());
	}

	public EcrStatus setTransactionId(int id) {
		return EcrStatus.getInstance(nativeTerminal.setTransactionId(id));
	}

	public EcrStatus getTransactionAnalysisDetails() {
		return EcrStatus.getInstance(nativeTerminal.getTransactionAnalysisDetails());
	}

	public EcrStatus getTransactionAnalysisSummary() {
		return EcrStatus.getInstance(nativeTerminal.getTransactionAnalysisSummary());
	}

	public String readReportTitle() {
		return cp1250(nativeTerminal.readReportTitle());
	}

	public EcrReportEntry readReportEntry(int entryIndex) {
		return nativeTerminal.readReportEntry(entryIndex);
	}

	public EcrStatus setResetReport(boolean reset) {
		return EcrStatus.getInstance(nativeTerminal.setResetReport(reset));
	}

	public EcrStatus generateReport() {
		return EcrStatus.getInstance(nativeTerminal.generateReport());
	}

	public EcrStatus setCardsetId(int cardsetId) {
		return EcrStatus.getInstance(nativeTerminal.setCardsetId(cardsetId));
	}

	public EcrStatus getReportCardsetSummary() {
		return EcrStatus.getInstance(nativeTerminal.getReportCardsetSummary());
	}

	public EcrStatus getReportTotalSummary() {
		return EcrStatus.getInstance(nativeTerminal.getReportTotalSummary());
	}

	public EcrStatus getSingleTransactionFromBatch() {
		return EcrStatus.getInstance(nativeTerminal.getSingleTransactionFromBatch());
	}

	public EcrStatus getBatchSummary() {
		return EcrStatus.getInstance(nativeTerminal.getBatchSummary());
	}

	public String readTerminalId() {
		return nativeTerminal.readTerminalId();
	}

	public String readMerchantId() {
		return nativeTerminal.readMerchantId();
	}

	public String[] readTerminalAddress() {
		byte[][] lines = nativeTerminal.readTerminalAddress();
		String[] result = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			result[i] = cp1250(lines[i]);
		}
		return result;
	}

	public AuthorizationMethod readAuthorizationMethod() {
		return AuthorizationMethod.getInstance(nativeTerminal.readAuthorizationMethod());
	}

	public SimplePrintoutHandler getTransactionCustomerPrintoutHandler() {
		return new TransactionCustomerPrintout();
	}

	public SimplePrintoutHandler getTransactionMerchantPrintoutHandler() {
		return new TransactionMerchantPrintout();
	}

	public ExtendedPrintoutHandler getClosingDayPrintoutHandler() {
		return new ClosingDayPrintout();
	}

	private static String cp1250(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		try {
			return new String(bytes, "Cp1250");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}

	private static class ClosingDayPrintout extends ExtendedPrintoutHandler {

		@Override
		public PrintoutResult startExtendedPrintout() {
			return PrintoutResult.getInstance(terminal_.startClosingDay());
		}

		@Override
		public PrintoutResult addExtendedPrintoutEntry() {
			return PrintoutResult.getInstance(terminal_.addClosingDayTransaction());
		}

		@Override
		public PrintoutResult finishExtendedPrintout() {
			return PrintoutResult.getInstance(terminal_.finishClosingDay());
		}
	}
}
