/*
 * The results follow fixed rules instead of a card. Approval depends only on the amount, and every
 * approval reports the same card brand and masked number. The TLS certificate is self-signed,
 * while a real terminal's certificate is signed by Adyen's certificate authority, so a client that
 * checks the chain against that root refuses this one.
 */
package terminal;

import com.adyen.model.nexo.MessageHeader;
import com.adyen.model.nexo.MessageType;
import com.adyen.model.nexo.PaymentRequest;
import com.adyen.model.nexo.SaleToPOIRequest;
import com.adyen.model.nexo.TransactionStatusRequest;
import com.adyen.model.terminal.TerminalAPIRequest;
import com.adyen.model.terminal.TerminalAPISecuredRequest;
import com.adyen.model.terminal.TerminalAPISecuredResponse;
import com.adyen.model.terminal.security.SecurityKey;
import com.adyen.terminal.security.NexoCrypto;
import com.adyen.terminal.serialization.TerminalAPIGsonBuilder;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for an Adyen payment terminal's local Terminal API (a device): HTTPS on localhost
 * (a self-signed certificate made with the JDK's keytool) at POST /nexo. It decrypts the nexo blob
 * with the shared key (the adyen library's NexoCrypto) and answers, encrypted the same way, a
 * PaymentRequest (approved with an auth code and a customer receipt, or refused when the amount
 * is the one set to be declined; an amount set to be lost is approved but its reply never comes)
 * and a TransactionStatusRequest (the payment with that ServiceID repeated, or NotFound).
 *
 * java -cp target/classes:(the app's libraries) terminal.AdyenTerminal [port=8443] [passphrase] [declined amount]
 */
public class AdyenTerminal {
    public volatile String decline, lose;
    private final Map<String, String> payments = new HashMap<>(); // ServiceID -> PaymentResponse JSON
    private final SecurityKey key = new SecurityKey();
    private final Gson gson = TerminalAPIGsonBuilder.create();
    private final HttpsServer server;
    private int seq;

    public AdyenTerminal(int port, String keyIdentifier, String passphrase, String decline) throws Exception {
        this.decline = decline;
        key.setAdyenCryptoVersion(1);
        key.setKeyIdentifier(keyIdentifier);
        key.setKeyVersion(1);
        key.setPassphrase(passphrase);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/nexo", this::handle);
        server.start();
    }

    public void close() {
        server.stop(0);
    }

    /** A TLS context on a new self-signed key pair. */
    static SSLContext tls() throws Exception {
        File ks = File.createTempFile("terminal", ".p12");
        ks.delete();
        char[] pw = "terminal".toCharArray();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "terminal",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", "terminal", "-keypass", "terminal").inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, pw);
        }
        ks.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        try {
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            TerminalAPISecuredRequest secured = gson.fromJson(body, TerminalAPISecuredRequest.class);
            String plain = new NexoCrypto().decrypt(secured.getSaleToPOIRequest(), key)
                    // the library writes this as base64 text but reads it as an object; not needed here
                    .replaceAll(",\"SaleToAcquirerData\":\"[^\"]*\"", "").replaceAll("\"SaleToAcquirerData\":\"[^\"]*\",?", "");
            SaleToPOIRequest req = gson.fromJson(plain, TerminalAPIRequest.class).getSaleToPOIRequest();
            MessageHeader h = req.getMessageHeader();
            String inner;
            boolean drop = false;
            if (req.getPaymentRequest() != null) {
                PaymentRequest pr = req.getPaymentRequest();
                BigDecimal amount = pr.getPaymentTransaction().getAmountsReq().getRequestedAmount();
                String text = String.format(Locale.ROOT, "%.2f", amount.doubleValue());
                boolean refund = pr.getPaymentData() != null && pr.getPaymentData().getPaymentType() != null;
                // The amount is compared as two-decimal text, so 12.5 becomes "12.50" and is
                // refused when decline is "12.50". On a real terminal the card and its issuer
                // decide the result.
                if (text.equals(decline)) {
                    inner = "\"PaymentResponse\":{\"Response\":{\"Result\":\"Failure\",\"ErrorCondition\":\"Refusal\","
                            + "\"AdditionalResponse\":\"message=DECLINED\"}}";
                } else {
                    String auth = String.format(Locale.ROOT, "%06d", (++seq * 7919) % 1000000);
                    String currency = pr.getPaymentTransaction().getAmountsReq().getCurrency();
                    inner = "\"PaymentResponse\":{\"Response\":{\"Result\":\"Success\"},"
                            + "\"POIData\":{\"POITransactionID\":{\"TransactionID\":\"" + h.getServiceID() + "." + seq + "\"}},"
                            + "\"PaymentResult\":{\"PaymentType\":\"" + (refund ? "Refund" : "Normal") + "\",\"PaymentInstrumentData\":{\"CardData\":{\"PaymentBrand\":\"visa\","
                            + "\"MaskedPan\":\"411111 **** 1111\"}},\"AmountsResp\":{\"Currency\":\"" + currency + "\",\"AuthorizedAmount\":" + text + "}},"
                            + "\"PaymentReceipt\":[{\"DocumentQualifier\":\"CustomerReceipt\",\"RequiredSignatureFlag\":false,"
                            + "\"OutputContent\":{\"OutputFormat\":\"Text\",\"OutputText\":["
                            + line("key=header1&name=CARDHOLDER%20COPY") + "," + line("key=txType&name=" + (refund ? "REFUND" : "SALE"))
                            + "," + line("key=totalAmount&name=Total&value=" + currency + "%20" + text) + ","
                            + line("name=Auth.%20code&value=" + auth) + "," + line("key=approved&name=APPROVED") + "]}}]}";
                    payments.put(h.getServiceID(), inner);
                    drop = text.equals(lose);
                }
            } else if (req.getTransactionStatusRequest() != null) {
                TransactionStatusRequest sr = req.getTransactionStatusRequest();
                // Only approved payments are stored, so a status request for a refused payment
                // gets NotFound. A real terminal repeats the refusal.
                String found = sr.getMessageReference() == null ? null : payments.get(sr.getMessageReference().getServiceID());
                inner = found == null
                        ? "\"TransactionStatusResponse\":{\"Response\":{\"Result\":\"Failure\",\"ErrorCondition\":\"NotFound\"}}"
                        : "\"TransactionStatusResponse\":{\"Response\":{\"Result\":\"Success\"},\"RepeatedMessageResponse\":"
                        + "{\"RepeatedResponseMessageBody\":{" + found + "}}}";
            } else {
                inner = "\"EventNotification\":{\"EventToNotify\":\"Reject\"}";
            }
            if (drop) { // approved, but the reply is lost on the way
                x.close();
                return;
            }
            h.setMessageType(MessageType.RESPONSE);
            String reply = "{\"SaleToPOIResponse\":{\"MessageHeader\":" + gson.toJson(h) + "," + inner + "}}";
            TerminalAPISecuredResponse wire = new TerminalAPISecuredResponse();
            wire.setSaleToPOIResponse(new NexoCrypto().encrypt(reply, h, key));
            byte[] out = gson.toJson(wire).getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().add("Content-Type", "application/json");
            x.sendResponseHeaders(200, out.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(out);
            }
        } catch (Exception e) {
            x.sendResponseHeaders(400, -1);
            x.close();
        }
    }

    private static String line(String text) {
        return "{\"Text\":\"" + text + "\",\"CharacterStyle\":\"Normal\",\"EndOfLineFlag\":true}";
    }

    public static void main(String[] args) throws Exception {
        new AdyenTerminal(args.length > 0 ? Integer.parseInt(args[0]) : 8443, "CustomerOne",
                args.length > 1 ? args[1] : "YOUR_PASSPHRASE", args.length > 2 ? args[2] : null);
        Thread.currentThread().join();
    }
}
