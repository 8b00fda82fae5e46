package terminal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the NCS card terminal (a device): a localhost TCP listener speaking its framed JSON
 * (STX LF json LF ETX LF). Per connection it reads one request, answers ACK, the result message,
 * waits for the till's ACK and ends with READY. Sales and refunds of the amount it is set to
 * decline fail with "DECLINED"; others are approved with a new approval code and kept in the open
 * batch, which the X report (GetBatchReport) and the details (GetBatchDetails) show and the Z
 * report (EODProcessing) closes; the next batch then opens under the next number. A payment's EMV
 * data carry the card's expiry date (5F24), its AID, the terminal's currency, TVR
 * and TSI. Printed pages (PrintData) are counted; SAF reports list the batch as authorized.
 *
 * java -cp target/classes terminal.NCSTerminal [port=8083] [declined amount, e.g. 13.00]
 */
public class NCSTerminal {
    public final String terminalId = "T00123";
    /** ISO 4217 numeric code of the terminal's currency (New Zealand dollar). */
    public final String currency = "0554";
    /** Amount (as the till sends it, "13.00") that the card issuer declines. */
    public volatile String decline;
    public final List<String> requests = new ArrayList<>();
    public volatile int printed;
    private final List<String[]> batch = new ArrayList<>(); // approval, amount, tranNo, refund?
    private int tranNo;
    private int batchNo = 1;
    private String batchOpened = now();
    private final ServerSocket server;

    public NCSTerminal(int port, String decline) throws IOException {
        this.decline = decline;
        server = Listener.listen(port, "ncs-terminal", this::serve);
    }

    public void close() throws IOException {
        server.close();
    }

    private static String frame(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        int last = 0;
        while ((c = in.read()) >= 0) {
            b.write(c);
            last = (last << 8 | c) & 0xFFFFFF;
            if (last == 0x0A030A) {
                String s = b.toString("UTF-8");
                return s.substring(2, s.length() - 3);
            }
        }
        throw new IOException("closed");
    }

    private static void send(OutputStream out, String json) throws Exception {
        out.write(("\u0002\n" + json + "\n\u0003\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        Thread.sleep(200); // the till takes one frame per read
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private void serve(InputStream in, OutputStream out) throws Exception {
        String req = frame(in);
        synchronized (requests) {
            requests.add(req);
        }
        if (req.contains("READY")) {
            send(out, "{\"message\":\"READY\",\"data\":\"\"}");
            return;
        }
        send(out, "{\"message\":\"ACK\",\"data\":\"\"}");
        send(out, answer(field(req, "command"), req));
        frame(in); // the till's ACK
        send(out, "{\"message\":\"READY\",\"data\":\"\"}");
    }

    private static String now() {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date());
    }

    private static String reply(String response, String requestId, boolean ok, String data) {
        return "{\"message\":\"MSG\",\"data\":{\"EcrId\":\"1\",\"requestId\":\"" + requestId + "\",\"response\": \""
                + response + "\",\"cmdResult\":{\"result\":\"" + (ok ? "Success" : "Failed") + "\",\"errorMessage\":\""
                + (ok ? "" : "DECLINED") + "\"},\"data\":" + data + "}}";
    }

    private synchronized String answer(String command, String req) {
        String id = field(req, "requestId");
        switch (command) {
            case "Sale":
            case "Refund":
            case "PreAuth":
            case "AuthCompletion": {
                String amount = field(req, command.equals("Sale") || command.equals("Refund") ? "baseAmount" : "amount");
                String response = command.equals("Refund") ? "REFUND" : command;
                if (amount.isEmpty() || amount.equals(decline)) return reply(response, id, false, "{}");
                String approval = String.format(Locale.ROOT, "A%05d", ++tranNo);
                batch.add(new String[]{approval, amount, "" + tranNo, command.equals("Refund") ? "1" : "0"});
                return reply(response, id, true, "{\"terminalId\":\"" + terminalId + "\",\"totalAmount\":\"" + amount + "\","
                        + "\"payment\":{\"cardType\":\"VISA\",\"maskedPan\":\"************4242\",\"cardAcquisition\":\"CHIP\",\"cardGroup\":\"CREDIT\"},"
                        + "\"host\":{\"approvalCode\":\"" + approval + "\",\"referenceNumber\":\"R" + tranNo + "\",\"tranNo\":\"" + tranNo
                        + "\",\"amount\":\"" + amount + "\",\"totalAmount\":\"" + amount + "\",\"baseAmount\":\"" + amount
                        + "\",\"tipAmount\":\"0\",\"responseText\":\"APPROVED\",\"respDateTime\":\""
                        + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date()) + "\"},"
                        + "\"emv\":{\"4F\":\"A0000000031010\",\"5F24\":\"301231\",\"5F2A\":\"" + currency
                        + "\",\"95\":\"0000000000\",\"9B\":\"E800\",\"9F26\":\""
                        + String.format(Locale.ROOT, "%016X", (long) approval.hashCode() * 31 + tranNo) + "\"}}");
            }
            case "GetBatchReport":
            case "EODProcessing":
            case "GetBatchDetails": {
                StringBuilder details = new StringBuilder();
                double sales = 0, refunds = 0;
                int saleCnt = 0, refundCnt = 0;
                for (String[] t : batch) {
                    double a = Double.parseDouble(t[1]);
                    if (t[3].equals("1")) { refunds += a; refundCnt++; } else { sales += a; saleCnt++; }
                    if (details.length() > 0) details.append(',');
                    details.append("{\"tranNo\":\"").append(t[2]).append("\",\"transactionTime\":\"\",\"cardType\":\"VISA\",")
                            .append("\"maskedPan\":\"************4242\",\"totalAmount\":\"").append(t[1])
                            .append("\",\"approvalCode\":\"").append(t[0]).append("\"}");
                }
                String total = String.format(Locale.ROOT, "%.2f", sales - refunds);
                String data = "{\"terminalId\":\"" + terminalId + "\",\"batchRecord\":{\"batchId\":\"" + batchNo
                        + "\",\"batchSeqNbr\":\"" + batchNo + "\",\"openTnxId\":\"" + terminalId + "\",\"openUtcDateTime\":\"" + batchOpened
                        + "\",\"batchStatus\":\""
                        + (command.equals("EODProcessing") ? "CLOSED" : "OPEN") + "\",\"saleCnt\":\"" + saleCnt + "\",\"saleAmt\":\""
                        + String.format(Locale.ROOT, "%.2f", sales) + "\",\"totalCount\":\"" + (saleCnt + refundCnt) + "\",\"totalAmount\":\"" + total
                        + "\",\"batchTransactions\":[{\"cardType\":\"VISA\",\"creditCnt\":\"" + saleCnt + "\",\"creditAmt\":\""
                        + String.format(Locale.ROOT, "%.2f", sales) + "\",\"debitCnt\":\"0\",\"debitAmt\":\"0.00\",\"returnCnt\":\"" + refundCnt
                        + "\",\"returnAmt\":\"" + String.format(Locale.ROOT, "%.2f", refunds) + "\",\"totalCount\":\"" + (saleCnt + refundCnt)
                        + "\",\"totalAmount\":\"" + total + "\"}],\"batchDetailRecords\":[" + details + "]}}";
                if (command.equals("EODProcessing")) {
                    batch.clear();
                    batchNo++;
                    batchOpened = now();
                }
                return reply(command, id, true, data);
            }
            case "GetSAFReport":
            case "SendSAF": {
                String empty = "\",\"SafCount\":\"0\",\"SafTotal\":\"0.00\",\"SafRecords\":[]}";
                return reply(command, id, true, "{\"terminalId\":\"" + terminalId + "\",\"SafDetails\":[{\"SafType\":\"AUTHORIZED TRANSACTIONS\",\"SafCount\":\""
                        + batch.size() + "\",\"SafTotal\":\"0.00\",\"SafRecords\":[]},{\"SafType\":\"PENDING TRANSACTIONS"
                        + empty + ",{\"SafType\":\"FAILED TRANSACTIONS" + empty + "]}");
            }
            case "PrintData":
                printed++;
                return reply(command, id, true, "{}");
            default:
                return reply(command, id, false, "{}");
        }
    }

    public static void main(String[] args) throws Exception {
        new NCSTerminal(args.length > 0 ? Integer.parseInt(args[0]) : 8083, args.length > 1 ? args[1] : null);
        Thread.currentThread().join();
    }
}
