// Stand-in for the EVO lane payment terminal (a device) and the native side of its eService ECR
// library (the JNI library behind valteria.terminal.NativeEcrPaymentTerminal; vendor binary, no
// registry, not in the tree). It plays the terminal from the calls it gets: a link is taken at
// any address; a sale is approved with a new approval code into the open batch, unless its amount
// is the one set in `decline`; a refund needs an approved, not yet refunded sale of at least its
// amount; a sale of the amount set in `lost` is approved but the link drops before its result
// reaches the till (the till's recovery then reads it with getLastTransactionData). The X report
// (card-set summary, transaction analysis) sums the transactions since its last reset; the
// reconciliation closes the batch (status BATCH_COMPLETED until its closing-day printout is read);
// the customer and merchant slips print the last payment. The terminal's state is static: one
// device, kept while the till reconnects.
package valteria.terminal;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valteria.api.EcrPrintoutLine;
import valteria.api.EcrReportEntry;

public class EcrTerminalStandIn extends NativeEcrPaymentTerminal {

    /** The amount in minor units (e.g. "518") that the card issuer refuses; null: none. */
    public static volatile String decline;
    /** The amount in minor units approved while the link to the till drops; null: none. */
    public static volatile String lost;
    public static final String TERMINAL_ID = "EVO04711";

    private static final int ECR_OK = 0, ECR_FAIL = 1, ECR_TIMEOUT = 3, ECR_ARGUMENT_INVALID = 4,
            ECR_DATA_MISSING = 5, ECR_UNSUPPORTED = 7, ECR_NO_TERMINAL_DATA = 9;
    private static final int READY = 0, BATCH_COMPLETED = 13;
    private static final int ACCEPTED = 0, REFUSED = 1;
    private static final int SALE = 0, REFUND = 4, RECONCILE = 8;
    private static final int PRINTOUT_OK = 0, PRINTOUT_INVALID_DATA = 4;
    private static final int TAG_AUTH = 0x89, TAG_REFERENCE = 0xDF13, TAG_FIRST = 0x9FD223,
            TAG_LAST = 0x9FD224, TAG_NUMBER = 0x9FD401;

    private static class Txn {
        int type, result, number;
        long amount;
        String auth = "", date, time, check = "";
        boolean refunded;
    }

    // the device
    private static final List<Txn> payments = new ArrayList<>(); // every approved payment
    private static List<Txn> batch = new ArrayList<>(); // since the last reconciliation
    private static List<Txn> xReport = new ArrayList<>(); // since the last X reset
    private static List<Txn> closed; // the reconciled batch, until its printout is read
    private static Txn last; // the last payment with a result
    private static int status = READY, number, approval = 100000;

    /** A new terminal: empty batch and reports, nothing declined or lost. */
    public static synchronized void reset() {
        payments.clear();
        batch = new ArrayList<>();
        xReport = new ArrayList<>();
        closed = null;
        last = null;
        status = READY;
        decline = null;
        lost = null;
    }

    // this link
    private boolean linked, resetReport;
    private String amount, additionalData = "";
    private int type = SALE, transactionId, cardsetId, width = 48;
    private Txn result; // the transaction whose data the till reads
    private String title = "";
    private List<EcrReportEntry> entries = new ArrayList<>();
    private List<Txn> analysis = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private int nextLine;

    @Override public void setProtocol(int protocol) { }
    @Override public int setTcpIpLink(String ipAddress, int port, int timeout) { linked = true; return ECR_OK; }
    @Override public int closeConnection() { linked = false; return ECR_OK; }
    @Override public int getTerminalStatus() { return linked ? ECR_OK : ECR_FAIL; }
    @Override public int readTerminalStatus() { return status; }
    @Override public int setCashRegisterId(String cashRegisterId) { return ECR_OK; }
    @Override public int setHandleTerminalRequests(int handleTerminalRequests) { return ECR_OK; }
    @Override public int setTerminalIndex(byte index) { return ECR_OK; }
    @Override public int readTerminalInformationData() { return linked ? ECR_OK : ECR_FAIL; }
    @Override public String readTerminalId() { return TERMINAL_ID; }
    @Override public String readMerchantId() { return "EVO-MERCHANT-1"; }
    @Override public byte[][] readTerminalAddress() { return new byte[][]{bytes("Stand-in Shop"), bytes("1 Till Street")}; }
    @Override public int readAuthorizationMethod() { return 1; } // PIN
    @Override public int setAdditionalPrintoutData(String data) { additionalData = data; return ECR_OK; }
    @Override public int setNumberOfTransactionToReverse(String number) { return ECR_OK; }
    @Override public int setTransactionType(int transactionType) { type = transactionType; return ECR_OK; }

    @Override public int setTransactionAmount(String amount) {
        if (amount == null || !amount.matches("\\d{1,10}")) return ECR_ARGUMENT_INVALID;
        this.amount = amount;
        return ECR_OK;
    }

    @Override public int startTransaction() {
        synchronized (EcrTerminalStandIn.class) {
            if (!linked) return ECR_FAIL;
            if (status != READY) return ECR_FAIL;
            if (type == RECONCILE) {
                result = new Txn();
                result.type = RECONCILE;
                result.result = ACCEPTED;
                closed = batch;
                batch = new ArrayList<>();
                status = BATCH_COMPLETED;
                return ECR_OK;
            }
            if (type != SALE && type != REFUND) return ECR_UNSUPPORTED;
            if (amount == null) return ECR_DATA_MISSING;
            Txn t = new Txn();
            t.type = type;
            t.amount = Long.parseLong(amount);
            t.number = ++number;
            t.check = additionalData;
            Date now = new Date();
            t.date = new SimpleDateFormat("yyMMdd", Locale.US).format(now);
            t.time = new SimpleDateFormat("HHmmss", Locale.US).format(now);
            Txn refunded = null;
            if (type == REFUND) {
                for (Txn p : payments)
                    if (p.type == SALE && !p.refunded && p.amount >= t.amount) refunded = p;
            }
            t.result = amount.equals(decline) || (type == REFUND && refunded == null) ? REFUSED : ACCEPTED;
            if (t.result == ACCEPTED) {
                t.auth = String.valueOf(++approval);
                if (refunded != null) refunded.refunded = true;
                payments.add(t);
                batch.add(t);
                xReport.add(t);
            }
            last = t;
            amount = null;
            if (String.valueOf(t.amount).equals(lost)) {
                result = null;
                return ECR_TIMEOUT; // the till never hears of it
            }
            result = t;
            return ECR_OK;
        }
    }

    @Override public int continueTransaction() { return ECR_DATA_MISSING; } // nothing is left in progress

    @Override public int getLastTransactionData() {
        if (last == null) return ECR_NO_TERMINAL_DATA;
        result = last;
        return ECR_OK;
    }

    @Override public int readTransactionResult() { return result == null ? -1 : result.result; }
    @Override public int readTransactionType() { return result == null ? 15 : result.type; }
    @Override public String readTransactionDate() { return result == null || result.date == null ? "" : result.date; }
    @Override public String readTransactionTime() { return result == null || result.time == null ? "" : result.time; }

    @Override public byte[] readTag(int tag) {
        List<Txn> l = xReport;
        switch (tag) {
            case TAG_AUTH: return result == null ? new byte[0] : bytes(result.auth);
            case TAG_NUMBER: return result == null || result.number == 0 ? new byte[0] : bytes(String.format("%06d", result.number));
            case TAG_REFERENCE: return result == null ? new byte[0] : bytes(TERMINAL_ID + result.number);
            case TAG_FIRST: return l.isEmpty() ? new byte[0] : bytes("" + l.get(0).number);
            case TAG_LAST: return l.isEmpty() ? new byte[0] : bytes("" + l.get(l.size() - 1).number);
            default: return new byte[0];
        }
    }

    @Override public byte[] readResultTags() { return new byte[0]; }

    // reports: one card set (the stand-in's cards are all VISA) and the total
    @Override public int setResetReport(boolean reset) { resetReport = reset; return ECR_OK; }
    @Override public int setCardsetId(int id) { cardsetId = id; return ECR_OK; }
    @Override public int setTransactionId(int id) { transactionId = id; return ECR_OK; }

    @Override public int generateReport() {
        if (resetReport) {
            xReport = new ArrayList<>();
            resetReport = false;
        }
        analysis = new ArrayList<>(xReport);
        return ECR_OK;
    }

    @Override public int generateTransactionAnalysis() { analysis = new ArrayList<>(xReport); return ECR_OK; }

    @Override public int getReportCardsetSummary() {
        if (cardsetId != 1 || analysis.isEmpty()) return ECR_NO_TERMINAL_DATA;
        summary("VISA", analysis);
        return ECR_OK;
    }

    @Override public int getReportTotalSummary() { summary("TOTAL", analysis); return ECR_OK; }
    @Override public int getTransactionAnalysisSummary() { summary("TRANSACTIONS", analysis); return ECR_OK; }

    @Override public int getTransactionAnalysisDetails() {
        if (transactionId < 1 || transactionId > analysis.size()) return ECR_NO_TERMINAL_DATA;
        Txn t = analysis.get(transactionId - 1);
        title = "TRANSACTION " + t.number;
        entries = new ArrayList<>();
        entries.add(new EcrReportEntry(name(t), 1, t.amount));
        return ECR_OK;
    }

    @Override public byte[] readReportTitle() { return bytes(title); }

    @Override public EcrReportEntry readReportEntry(int entryIndex) {
        return entryIndex >= 1 && entryIndex <= entries.size() ? entries.get(entryIndex - 1) : null;
    }

    private void summary(String name, List<Txn> l) {
        title = name;
        entries = new ArrayList<>();
        long[] sum = new long[2];
        int[] count = new int[2];
        for (Txn t : l) {
            int i = t.type == REFUND ? 1 : 0;
            sum[i] += t.amount;
            count[i]++;
        }
        entries.add(new EcrReportEntry("SALES", count[0], sum[0]));
        entries.add(new EcrReportEntry("REFUNDS", count[1], sum[1]));
        entries.add(new EcrReportEntry("NET", count[0] + count[1], sum[0] - sum[1]));
    }

    // the closed batch, one transaction at a time
    @Override public int getSingleTransactionFromBatch() {
        if (closed == null || transactionId < 1 || transactionId > closed.size()) return ECR_NO_TERMINAL_DATA;
        result = closed.get(transactionId - 1);
        return ECR_OK;
    }

    @Override public int getBatchSummary() {
        if (closed == null) return ECR_NO_TERMINAL_DATA;
        summary("BATCH TOTAL", closed);
        return ECR_OK;
    }

    // printouts, built on this side from the terminal's data
    @Override public int initializePrintout() { lines.clear(); nextLine = 0; return PRINTOUT_OK; }
    @Override public void cleanupPrintout() { lines.clear(); }
    @Override public int setNormalLineLength(int length) { width = length; return PRINTOUT_OK; }
    @Override public int setSmallLineLength(int length) { return PRINTOUT_OK; }
    @Override public int setBigLineLength(int length) { return PRINTOUT_OK; }
    @Override public void setLanguageFilesDefaultPath(byte[] path) { }
    @Override public int setupDictionaryFromFile(byte[] filename) { return PRINTOUT_OK; }
    @Override public void setUsingSignatureVerifiedLine(boolean usingSignatureVerifiedLine) { }

    @Override public int prepareTransactionPrintout(boolean customer) {
        Txn t = last;
        if (t == null) return PRINTOUT_INVALID_DATA;
        start();
        line(name(t));
        line(pair("CHECK", t.check));
        line(pair("DATE", t.date + " " + t.time));
        line(pair("TRANS NO", String.format("%06d", t.number)));
        line(pair("AMOUNT EUR", money(t.amount)));
        if (t.result == ACCEPTED) line(pair("AUTH CODE", t.auth));
        line(t.result == ACCEPTED ? "APPROVED" : "DECLINED");
        line(customer ? "CUSTOMER COPY" : "MERCHANT COPY");
        return PRINTOUT_OK;
    }

    @Override public int startClosingDay() {
        if (closed == null) return PRINTOUT_INVALID_DATA;
        start();
        line("CLOSING DAY");
        return PRINTOUT_OK;
    }

    @Override public int addClosingDayTransaction() {
        if (result == null) return PRINTOUT_INVALID_DATA;
        line(pair(String.format("%06d %s %s", result.number, name(result), result.auth), money(result.amount)));
        return PRINTOUT_OK;
    }

    @Override public int finishClosingDay() {
        if (closed == null) return PRINTOUT_INVALID_DATA;
        for (EcrReportEntry e : entries) line(pair(e.getEntryName() + " " + e.getTransactionCount(), money(e.getSummaryAmount())));
        synchronized (EcrTerminalStandIn.class) {
            closed = null;
            status = READY; // the batch is handed over
        }
        return PRINTOUT_OK;
    }

    @Override public int getNumberOfLines() { return lines.size() - nextLine; }

    @Override public EcrPrintoutLine getNextLine() {
        if (nextLine >= lines.size()) return null;
        int n = nextLine++;
        return new EcrPrintoutLine(n + 1, bytes(lines.get(n)), 0, n == 0 ? 1 : 0, 0, 0, 0);
    }

    private void start() {
        lines.clear();
        nextLine = 0;
        line("EVO PAYMENTS  TID " + TERMINAL_ID);
    }

    private void line(String s) { lines.add(s); }

    private String pair(String left, String right) {
        int gap = Math.max(1, width - left.length() - right.length());
        return left + new String(new char[gap]).replace('\0', ' ') + right;
    }

    private static String name(Txn t) { return t.type == REFUND ? "REFUND" : "SALE"; }

    private static String money(long minor) { return String.format(Locale.US, "%d.%02d", minor / 100, Math.abs(minor % 100)); }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.ISO_8859_1); }
}
