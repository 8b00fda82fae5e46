package receipt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.HttpStandIn;

/**
 * Stand-in for the digital receipt service that the receipt SDK uploads to (lanvetra.SdkCore
 * posts there). POST /receipts?complete=true|false with an API key (X-Api-Key) stores the JSON
 * body under a new id and answers 201 {"id", "url"}; GET of that url (/r/{id}) answers the stored
 * receipt. Requests without a key are refused, a body that is not JSON gets 400.
 *
 * java -cp target/classes:... receipt.ReceiptStandIn [port]
 */
public class ReceiptStandIn extends HttpStandIn {
    public final Map<String, JSONObject> receipts = new LinkedHashMap<>();
    public final Map<String, Boolean> complete = new LinkedHashMap<>();

    @Override
    protected Reply handle(Req r) {
        if ("POST".equals(r.method) && "/receipts".equals(r.path)) {
            String key = r.header("X-Api-Key");
            if (key == null || key.isEmpty()) return new Reply(401, "{\"error\":\"no API key\"}");
            String id = Integer.toString(receipts.size() + 1);
            receipts.put(id, JSON.parseObject(r.body));
            complete.put(id, r.query.contains("complete=true"));
            return new Reply(201, new JSONObject().fluentPut("id", id)
                    .fluentPut("url", "http://" + r.header("Host") + "/r/" + id).toJSONString());
        }
        JSONObject stored = r.path.startsWith("/r/") ? receipts.get(r.path.substring(3)) : null;
        if ("GET".equals(r.method) && stored != null) return new Reply(200, stored.toJSONString());
        return new Reply(404, "{\"error\":\"not found\"}");
    }

    public static void main(String[] a) throws Exception {
        serveForever(new ReceiptStandIn(), a.length > 0 ? Integer.parseInt(a[0]) : 21952);
    }
}
