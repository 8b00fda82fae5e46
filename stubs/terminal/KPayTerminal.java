package terminal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the KPay card terminal's REST API (a device) on localhost. POST /v1/pos/sign with
 * the app id and secret it was given issues the app's signing key (the private half of the key
 * pair it was given). POST /v2/pos/sales must carry the API key (header appId), a timestamp and
 * the SHA256withRSA signature of "POST\n/v2/pos/sales\n{timestamp}\n{API key}\n{body}\n", checked
 * with the pair's public key; it is accepted (code 10000) and its result is posted afterwards to
 * the request's callbackUrl: approved (payResult 2, a new refNo), or refused for the amount set
 * to be declined. A negative amount is a refund, approved while the approved sales cover it.
 * Amounts are minor units in twelve digits. GET /v1/reporting/details (X) sums the approved sales
 * and refunds of the open batch, /v1/reporting/closure (Z) sums and closes it.
 *
 * java -cp target/classes terminal.KPayTerminal 21300 APPID SECRET APIKEY (prints the base64 PKCS#8
 * app key of a new pair, which the sign route issues; any valid key will do for KPAYPRIVATEKEY)
 */
public class KPayTerminal {
    public volatile String decline;
    public final List<String> requests = new ArrayList<>();
    private final String appId, appSecret, apiKey;
    private final KeyPair appKey;
    private long sales, seq = 700000;
    private final List<Long> batch = new ArrayList<>(); // approved amounts, refunds negative
    private final HttpServer server;

    public KPayTerminal(int port, String appId, String appSecret, String apiKey, KeyPair appKey) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        this.apiKey = apiKey;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        server.createContext("/", this::handle);
        server.start();
    }

    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path);
        String reply;
        if (path.equals("/v1/pos/sign")) {
            reply = appId.equals(TPVTerminal.field(body, "appId")) && appSecret.equals(TPVTerminal.field(body, "appSecret"))
                    ? "{\"code\":10000,\"msg\":\"OK\",\"data\":{\"appPrivateKey\":\""
                    + Base64.getEncoder().encodeToString(appKey.getPrivate().getEncoded()) + "\"}}"
                    : "{\"code\":40001,\"msg\":\"Unknown app\"}";
        } else if (path.equals("/v2/pos/sales")) {
            String timestamp = x.getRequestHeaders().getFirst("timestamp");
            if (!apiKey.equals(x.getRequestHeaders().getFirst("appId"))
                    || !signed("POST\n" + path + "\n" + timestamp + "\n" + apiKey + "\n" + body + "\n",
                    x.getRequestHeaders().getFirst("signature"))) {
                reply = "{\"code\":40002,\"message\":\"Invalid signature\"}";
            } else {
                reply = "{\"code\":10000,\"message\":\"OK\"}";
                String result = sale(body);
                String callback = TPVTerminal.field(body, "callbackUrl");
                new Thread(() -> post(callback, result)).start();
            }
        } else if (path.equals("/v1/reporting/details") || path.equals("/v1/reporting/closure")) {
            reply = report(path.endsWith("closure"));
        } else {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().add("Content-Type", "application/json");
        x.sendResponseHeaders(200, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    private boolean signed(String text, String signature) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(appKey.getPublic());
            s.update(text.getBytes(StandardCharsets.UTF_8));
            return signature != null && s.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** The sale's result as the callback carries it. */
    private String sale(String body) {
        String amount = TPVTerminal.field(body, "payAmount");
        long minor = amount.contains("-") ? -Long.parseLong(amount.substring(amount.indexOf('-') + 1)) : Long.parseLong(amount);
        boolean approved = !String.format(Locale.ROOT, "%.2f", Math.abs(minor) / 100.0).equals(decline) && sales + minor >= 0;
        if (approved) {
            sales += minor;
            batch.add(minor);
        }
        return "{\"payResult\":" + (approved ? 2 : 3) + ",\"payAmount\":\"" + minor + "\",\"outTradeNO\":\""
                + TPVTerminal.field(body, "outTradeNo") + "\",\"refNo\":\"" + (approved ? "" + ++seq : "") + "\",\"transactionType\":"
                + (minor < 0 ? 2 : 1) + ",\"reason\":\"" + (approved ? "" : minor < 0 ? "Refund exceeds sales" : "DECLINED") + "\"}";
    }

    /** The open batch's totals as the terminal's report text; a closure also closes the batch. */
    private String report(boolean close) {
        long paid = 0, refunded = 0;
        int n = 0, r = 0;
        for (long minor : batch) {
            if (minor < 0) { refunded -= minor; r++; } else { paid += minor; n++; }
        }
        String text = String.format(Locale.ROOT, "%s %d sales %.2f, %d refunds %.2f, total %.2f", close ? "CLOSURE" : "DETAILS",
                n, paid / 100.0, r, refunded / 100.0, (paid - refunded) / 100.0);
        if (close) batch.clear();
        return "{\"resultCode\":0,\"resultMessage\":\"" + text + "\"}";
    }

    private void post(String url, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair pair = g.generateKeyPair();
        new KPayTerminal(Integer.parseInt(args[0]), args[1], args[2], args[3], pair);
        System.out.println(Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        Thread.currentThread().join();
    }
}
