package fiskaltrust;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.HttpStandIn;

/**
 * Stand-in for the fiskaltrust signing service (POST json/v1/Sign): one queue per cashbox, known
 * by its id and access token (headers cashboxid, accesstoken). A queue takes receipts only after
 * its start receipt (case ...0010); each receipt gets the next queue row and receipt number, and a
 * signature chained over the previous one: SHA-256 of the last signature and the posted receipt
 * (case, reference, moment, charge and pay items), Base64URL. Other cases of a queue not started,
 * a wrong token or cashbox id are refused.
 *
 * java -cp target/classes:... fiskaltrust.FiskalTrustStandIn [port] [cashboxId] [accessToken]
 */
public class FiskalTrustStandIn extends HttpStandIn {
    private static final long CASE_START = 0x10, CASE_MASK = 0xFFFF;
    public final Map<String, Queue> queues = new LinkedHashMap<>();

    public static class Queue {
        final String token, id = UUID.randomUUID().toString();
        boolean started;
        String last = "";
        /** The receipts signed, in queue order. */
        public final List<JSONObject> receipts = new ArrayList<>();

        Queue(String token) {
            this.token = token;
        }
    }

    public void addCashbox(String cashboxId, String accessToken) {
        queues.put(cashboxId, new Queue(accessToken));
    }

    @Override
    protected Reply handle(Req r) throws Exception {
        if (!r.path.endsWith("/json/v1/Sign")) return new Reply(404, "{\"error\":\"no such path\"}");
        String box = r.header("cashboxid");
        Queue q = box == null ? null : queues.get(box);
        if (q == null || !q.token.equals(r.header("accesstoken"))) return new Reply(401, "{\"error\":\"unknown cashbox or token\"}");
        JSONObject in = JSON.parseObject(r.body);
        if (!box.equals(in.getString("ftCashBoxID"))) return new Reply(400, "{\"error\":\"ftCashBoxID is not the cashbox of the request\"}");
        long receiptCase = new BigInteger(in.getString("ftReceiptCase")).longValue();
        if ((receiptCase & CASE_MASK) == CASE_START) q.started = true;
        else if (!q.started) return new Reply(400, "{\"error\":\"queue not started: send the start receipt first\"}");
        int row = q.receipts.size() + 1;
        StringBuilder data = new StringBuilder(q.last).append('|').append(receiptCase).append('|')
                .append(in.getString("cbReceiptReference")).append('|').append(in.getString("cbReceiptMoment"));
        for (String list : new String[]{"cbChargeItems", "cbPayItems"}) {
            JSONArray items = in.getJSONArray(list);
            if (items != null) for (Object o : items) {
                JSONObject i = (JSONObject) o;
                data.append('|').append(i.getString("Description")).append(':').append(i.getString("Quantity"))
                        .append(':').append(i.getBigDecimal("Amount").setScale(2, java.math.RoundingMode.HALF_UP));
            }
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(data.toString().getBytes(StandardCharsets.UTF_8));
        q.last = Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        in.put("ftQueueRow", row);
        q.receipts.add(in);
        JSONArray signatures = new JSONArray();
        signatures.add(new JSONObject().fluentPut("caption", "Signature " + q.last.substring(0, 8)).fluentPut("data", q.last));
        JSONObject out = new JSONObject(true)
                .fluentPut("ftCashBoxID", box).fluentPut("ftQueueID", q.id)
                .fluentPut("ftQueueItemID", UUID.randomUUID().toString()).fluentPut("ftQueueRow", row)
                .fluentPut("cbTerminalID", in.getString("cbTerminalID"))
                .fluentPut("cbReceiptReference", in.getString("cbReceiptReference"))
                .fluentPut("ftCashBoxIdentification", "CB-" + box.substring(0, Math.min(8, box.length())))
                .fluentPut("ftReceiptIdentification", "ft" + Integer.toHexString(row) + "#" + row)
                .fluentPut("ftReceiptMoment", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date()))
                .fluentPut("ftState", 0).fluentPut("ftSignatures", signatures);
        return new Reply(200, out.toJSONString());
    }

    public static void main(String[] a) throws Exception {
        FiskalTrustStandIn s = new FiskalTrustStandIn();
        s.addCashbox(a.length > 1 ? a[1] : "cashbox-1", a.length > 2 ? a[2] : "token-1");
        serveForever(s, a.length > 0 ? Integer.parseInt(a[0]) : 21902);
    }
}
