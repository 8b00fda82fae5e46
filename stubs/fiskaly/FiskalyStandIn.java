/*
 * Serves the API v2 paths from memory, with less than the real service: bearer tokens are kept for
 * the life of the process and never expire, signatures are HMACs rather than the ECDSA signatures
 * a real TSE makes, and a TSS can never be disabled.
 */
package fiskaly;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.HttpStandIn;

/**
 * Stand-in for the fiskaly TSE cloud (the API v2 paths that FiskalyAPI calls): API key auth with
 * bearer tokens, TSSs that go CREATED, UNINITIALIZED (admin PIN set with the admin PUK), then
 * INITIALIZED after admin auth, clients registered on an initialized TSS, and transactions that
 * a registered client opens (revision 1) and finishes (revision 2). Finishing counts the TSS's
 * signatures and signs the receipt data (HMAC-SHA256 with the TSS's own key); the reply carries
 * the signature and the QR code data of the receipt.
 *
 * java -cp target/classes:... fiskaly.FiskalyStandIn [port] [apiKey] [apiSecret]
 */
public class FiskalyStandIn extends HttpStandIn {
    private final String apiKey, apiSecret;
    private final List<String> tokens = new ArrayList<>();
    public final Map<String, Tss> tss = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static class Tss {
        String state, adminPuk, adminPin, serial;
        boolean admin;
        byte[] key = new byte[32];
        int txNumber, signatures;
        public final Map<String, String> clients = new LinkedHashMap<>();
        public final Map<String, JSONObject> tx = new LinkedHashMap<>();
    }

    public FiskalyStandIn(String apiKey, String apiSecret) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }

    @Override
    protected Reply handle(Req r) throws Exception {
        JSONObject in = r.body.isEmpty() ? new JSONObject() : JSON.parseObject(r.body);
        String[] p = r.path.replaceFirst("^/api/v2/", "").split("/");
        if (p[0].equals("auth") && r.method.equals("POST")) {
            if (!apiKey.equals(in.getString("api_key")) || !apiSecret.equals(in.getString("api_secret")))
                return error(401, "invalid api key or secret");
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            // The reply holds only access_token, while the real auth reply also carries a refresh
            // token and the expiry times of both tokens.
            return ok(new JSONObject().fluentPut("access_token", token));
        }
        String auth = r.header("Authorization");
        if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", "")))
            return error(401, "not authenticated");
        if (!p[0].equals("tss") || p.length < 2) return error(404, "no such path");
        String id = p[1];
        Tss t = tss.get(id);
        if (p.length == 2 && r.method.equals("PUT")) {
            if (t != null) return error(409, "tss exists");
            t = new Tss();
            random.nextBytes(t.key);
            t.state = "CREATED";
            t.adminPuk = String.format("%010d", random.nextInt(Integer.MAX_VALUE));
            t.serial = hex(sha256(t.key));
            tss.put(id, t);
            return ok(tssJson(id, t).fluentPut("admin_puk", t.adminPuk));
        }
        if (t == null) return error(404, "tss not found");
        if (p.length == 2 && r.method.equals("GET")) return ok(tssJson(id, t));
        if (p.length == 2 && r.method.equals("PATCH")) {
            String to = in.getString("state");
            // Only UNINITIALIZED and INITIALIZED can be reached here. The real service also lets a
            // TSS go DISABLED, which this stub refuses with 409.
            boolean allowed = ("UNINITIALIZED".equals(to) && t.state.equals("CREATED"))
                    || ("INITIALIZED".equals(to) && !t.state.equals("CREATED") && t.admin);
            if (!allowed) return error(409, "tss is " + t.state + ", cannot go " + to);
            t.state = to;
            return ok(tssJson(id, t));
        }
        if (p.length == 3 && p[2].equals("admin") && r.method.equals("PATCH")) {
            if (!t.adminPuk.equals(in.getString("admin_puk"))) return error(401, "wrong admin puk");
            String pin = in.getString("new_admin_pin");
            if (pin == null || pin.length() < 6) return error(400, "admin pin too short");
            t.adminPin = pin;
            return ok(tssJson(id, t));
        }
        if (p.length == 4 && p[2].equals("admin") && p[3].equals("auth")) {
            t.admin = t.adminPin != null && t.adminPin.equals(in.getString("admin_pin"));
            if (!t.admin) return error(401, "wrong admin pin");
            return ok(new JSONObject().fluentPut("access_token", UUID.randomUUID().toString()));
        }
        if (p.length == 3 && p[2].equals("client") && r.method.equals("GET")) {
            JSONArray data = new JSONArray();
            for (Map.Entry<String, String> c : t.clients.entrySet())
                data.add(new JSONObject().fluentPut("_id", c.getKey()).fluentPut("tss_id", id)
                        .fluentPut("serial_number", c.getValue()));
            return ok(new JSONObject().fluentPut("data", data).fluentPut("count", data.size()));
        }
        if (p.length == 4 && p[2].equals("client") && r.method.equals("PUT")) {
            if (!t.state.equals("INITIALIZED")) return error(409, "tss not initialized");
            t.clients.put(p[3], in.getString("serial_number"));
            return ok(new JSONObject().fluentPut("_id", p[3]).fluentPut("tss_id", id)
                    .fluentPut("serial_number", in.getString("serial_number")).fluentPut("state", "REGISTERED"));
        }
        if (p.length == 4 && p[2].equals("tx") && r.method.equals("PUT")) return tx(id, t, p[3], r.query, in);
        return error(404, "no such path");
    }

    private Reply tx(String tssId, Tss t, String txId, String query, JSONObject in) throws Exception {
        if (!t.state.equals("INITIALIZED")) return error(409, "tss not initialized");
        String client = in.getString("client_id");
        if (!t.clients.containsKey(client)) return error(409, "client not registered: " + client);
        JSONObject tx = t.tx.get(txId);
        long now = System.currentTimeMillis() / 1000;
        // Only tx_revision=1 is checked. Any other query finishes the transaction, and the state
        // field of the body is never read, whereas the real service takes the new state (ACTIVE,
        // FINISHED or CANCELLED) from the body.
        if (query.contains("tx_revision=1")) {
            if (tx != null) return error(409, "transaction exists");
            tx = new JSONObject().fluentPut("_id", txId).fluentPut("tss_id", tssId).fluentPut("client_id", client)
                    .fluentPut("state", "ACTIVE").fluentPut("number", ++t.txNumber).fluentPut("time_start", now)
                    .fluentPut("tss_serial_number", t.serial);
            t.tx.put(txId, tx);
            return ok(tx);
        }
        if (tx == null || !"ACTIVE".equals(tx.getString("state"))) return error(409, "no active transaction " + txId);
        if (!client.equals(tx.getString("client_id"))) return error(409, "transaction of another client");
        JSONObject receipt = in.getJSONObject("schema").getJSONObject("standard_v1").getJSONObject("receipt");
        StringBuilder vat = new StringBuilder(), pay = new StringBuilder();
        for (Object o : receipt.getJSONArray("amounts_per_vat_rate"))
            vat.append(vat.length() > 0 ? "_" : "").append(((JSONObject) o).getString("amount"));
        for (Object o : receipt.getJSONArray("amounts_per_payment_type"))
            pay.append(pay.length() > 0 ? "_" : "").append(((JSONObject) o).getString("amount"))
                    .append(":").append(((JSONObject) o).getString("payment_type"));
        String processData = receipt.getString("receipt_type") + "^" + vat + "^" + pay;
        int counter = ++t.signatures;
        String signed = String.join(";", client, processData, tx.getString("number"), "" + counter,
                "" + tx.getLongValue("time_start"), "" + now);
        // The real service signs with an ECDSA key pair and gives out its public key. Here the
        // signature is an HMAC with the TSS's secret key, and public_key is only a SHA-256 hash of
        // that secret, so nothing outside this class can check a signature with it.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(t.key, "HmacSHA256"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        String publicKey = Base64.getEncoder().encodeToString(sha256(t.key));
        tx.fluentPut("state", "FINISHED").fluentPut("time_end", now).fluentPut("schema", in.getJSONObject("schema"))
                .fluentPut("signature", new JSONObject().fluentPut("value", signature)
                        .fluentPut("algorithm", "hmac-SHA256").fluentPut("counter", counter).fluentPut("public_key", publicKey))
                .fluentPut("qr_code_data", String.join(";", "V0", client, "Kassenbeleg-V1", processData,
                        tx.getString("number"), "" + counter, "" + tx.getLongValue("time_start"), "" + now,
                        "hmac-SHA256", "unixTime", signature, publicKey));
        return ok(tx);
    }

    private static JSONObject tssJson(String id, Tss t) {
        return new JSONObject().fluentPut("_id", id).fluentPut("state", t.state).fluentPut("serial_number", t.serial)
                .fluentPut("number_registered_clients", t.clients.size());
    }

    private static Reply ok(JSONObject o) {
        return new Reply(200, o.toJSONString());
    }

    private static Reply error(int code, String message) {
        return new Reply(code, new JSONObject().fluentPut("status_code", code).fluentPut("message", message).toJSONString());
    }

    private static byte[] sha256(byte[] b) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(b);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    public static void main(String[] a) throws Exception {
        serveForever(new FiskalyStandIn(a.length > 1 ? a[1] : "key", a.length > 2 ? a[2] : "secret"),
                a.length > 0 ? Integer.parseInt(a[0]) : 21901);
    }
}
