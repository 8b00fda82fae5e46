// Stand-in for the native side of the EVO eService ECR library (the JNI library behind
// valteria.terminal.NativeEcrPaymentTerminal; vendor binary, no registry, not in the tree).
// Without that library no terminal can be reached: settings are accepted locally, while every
// link, transaction and report call answers as a terminal that is not connected.
package valteria.terminal;

import valteria.api.EcrPrintoutLine;
import valteria.api.EcrReportEntry;

public class UnlinkedEcrPaymentTerminal extends NativeEcrPaymentTerminal {

    private static final int ECR_OK = 0;
    private static final int ECR_FAIL = 1;
    private static final int RESULT_NO_CONNECTION = 2;
    private static final int TRANS_UNKNOWN = 15;
    private static final int STATUS_UNKNOWN = 0xFF;
    private static final int PRINTOUT_OK = 0;
    private static final int PRINTOUT_INVALID_DATA = 4;

    @Override public void setProtocol(int protocol) { }
    @Override public int setTcpIpLink(String ipAddress, int port, int timeout) { return ECR_FAIL; }
    @Override public int closeConnection() { return ECR_FAIL; }
    @Override public int getTerminalStatus() { return ECR_FAIL; }
    @Override public int readTerminalStatus() { return STATUS_UNKNOWN; }
    @Override public int setCashRegisterId(String cashRegisterId) { return ECR_OK; }
    @Override public int setHandleTerminalRequests(int handleTerminalRequests) { return ECR_OK; }
    @Override public int setTerminalIndex(byte index) { return ECR_OK; }
    @Override public int setAdditionalPrintoutData(String data) { return ECR_OK; }
    @Override public int setTransactionAmount(String amount) { return ECR_OK; }
    @Override public int setNumberOfTransactionToReverse(String number) { return ECR_OK; }
    @Override public int setTransactionType(int transactionType) { return ECR_OK; }
    @Override public int setTransactionId(int id) { return ECR_OK; }
    @Override public int setResetReport(boolean reset) { return ECR_OK; }
    @Override public int setCardsetId(int cardsetId) { return ECR_OK; }
    @Override public int readTerminalInformationData() { return ECR_FAIL; }
    @Override public int startTransaction() { return ECR_FAIL; }
    @Override public int continueTransaction() { return ECR_FAIL; }
    @Override public int getLastTransactionData() { return ECR_FAIL; }
    @Override public int readTransactionResult() { return RESULT_NO_CONNECTION; }
    @Override public int readTransactionType() { return TRANS_UNKNOWN; }
    @Override public String readTransactionDate() { return ""; }
    @Override public String readTransactionTime() { return ""; }
    @Override public byte[] readTag(int tag) { return new byte[0]; }
    @Override public byte[] readResultTags() { return new byte[0]; }
    @Override public int generateTransactionAnalysis() { return ECR_FAIL; }
    @Override public int getTransactionAnalysisDetails() { return ECR_FAIL; }
    @Override public int getTransactionAnalysisSummary() { return ECR_FAIL; }
    @Override public byte[] readReportTitle() { return new byte[0]; }
    @Override public EcrReportEntry readReportEntry(int entryIndex) { return null; }
    @Override public int generateReport() { return ECR_FAIL; }
    @Override public int getReportCardsetSummary() { return ECR_FAIL; }
    @Override public int getReportTotalSummary() { return ECR_FAIL; }
    @Override public int getSingleTransactionFromBatch() { return ECR_FAIL; }
    @Override public int getBatchSummary() { return ECR_FAIL; }
    @Override public String readTerminalId() { return ""; }
    @Override public String readMerchantId() { return ""; }
    @Override public byte[][] readTerminalAddress() { return new byte[0][]; }
    @Override public int readAuthorizationMethod() { return 0; }

    // printout context: kept on this side, but with no transaction data there is nothing to print
    @Override public int initializePrintout() { return PRINTOUT_OK; }
    @Override public void cleanupPrintout() { }
    @Override public int setNormalLineLength(int length) { return PRINTOUT_OK; }
    @Override public int setSmallLineLength(int length) { return PRINTOUT_OK; }
    @Override public int setBigLineLength(int length) { return PRINTOUT_OK; }
    @Override public void setLanguageFilesDefaultPath(byte[] path) { }
    @Override public int setupDictionaryFromFile(byte[] filename) { return PRINTOUT_OK; }
    @Override public void setUsingSignatureVerifiedLine(boolean usingSignatureVerifiedLine) { }
    @Override public int prepareTransactionPrintout(boolean prntOnly) { return PRINTOUT_INVALID_DATA; }
    @Override public int startClosingDay() { return PRINTOUT_INVALID_DATA; }
    @Override public int addClosingDayTransaction() { return PRINTOUT_INVALID_DATA; }
    @Override public int finishClosingDay() { return PRINTOUT_INVALID_DATA; }
    @Override public int getNumberOfLines() { return 0; }
    @Override public EcrPrintoutLine getNextLine() { return null; }
}
