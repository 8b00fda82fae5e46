package fortress;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Credentials;
import standin.HttpStandIn;

/**
 * Stand-in for the Fortress stored-value/loyalty service (RegisterUpdateTillC1, TransactC1 with
 * HTTP Basic auth). Cards are known by their media identifier: member id, ACN, balance in minor
 * units, loyalty discount level and a direct-auth flag. A till registering gets the next POS id
 * (the same one again for the same till); BALANCE answers the card's state (errorNumber 1 for an
 * unknown card); DEBIT takes the amount off the balance (refused when it is short and the card has
 * no direct auth), REFUND adds it, both with a new transaction reference; TRANSACTIONDETAILS
 * keeps the posted details; REDEEMVOUCHER keeps the redeemed vouchers.
 *
 * java -cp target/classes:... fortress.FortressStandIn [port] [user] [password]
 *   (sample card 6001: member M6001, 50.00, 10% loyalty)
 */
public class FortressStandIn extends HttpStandIn {
    private final String auth;
    public final Map<String, Card> cards = new LinkedHashMap<>();
    public final Map<String, Integer> tills = new LinkedHashMap<>();
    /** TRANSACTIONDETAILS and REDEEMVOUCHER requests as they came. */
    public final List<JSONObject> details = new ArrayList<>();
    /** Media identifiers of the requests refused as unknown cards. */
    public final List<String> unknown = new ArrayList<>();
    private int trefs = 5000;

    public static class Card {
        public final String memberId;
        public final int acn;
        public int balance;
        public final String discountLevel;
        public final boolean directAuth;

        public Card(String memberId, int acn, int balance, String discountLevel, boolean directAuth) {
            this.memberId = memberId;
            this.acn = acn;
            this.balance = balance;
            this.discountLevel = discountLevel;
            this.directAuth = directAuth;
        }
    }

    public FortressStandIn(String user, String password) {
        auth = Credentials.basic(user, password);
    }

    @Override
    protected Reply handle(Req r) {
        if (!auth.equals(r.header("Authorization"))) return new Reply(401, "{\"errorNumber\":401,\"errorDesc\":\"Unauthorized\"}");
        JSONObject in = JSON.parseObject(r.body);
        if (r.path.endsWith("/RegisterUpdateTillC1")) {
            String till = in.getString("TillIdentifier");
            if (!tills.containsKey(till)) tills.put(till, tills.size() + 1);
            return new Reply(200, new JSONObject().fluentPut("tillPosID", "" + tills.get(till)).toJSONString());
        }
        if (!r.path.endsWith("/TransactC1")) return new Reply(404, "{\"errorNumber\":404,\"errorDesc\":\"no such path\"}");
        String action = in.getString("Action");
        Card c = cards.get(in.getString("MediaIdentifier"));
        if (c == null) {
            unknown.add(in.getString("MediaIdentifier"));
            return answer(1, "Card not found", null, null);
        }
        if (!tills.containsValue(in.getIntValue("POSID"))) return answer(2, "Till not registered", c, null);
        int amount = in.getIntValue("Amount");
        switch (action) {
            case "BALANCE":
                return answer(0, "", c, null);
            case "DEBIT":
                if (amount > c.balance && !c.directAuth) return answer(3, "Insufficient balance", c, null);
                c.balance -= amount;
                return answer(0, "", c, "" + (++trefs));
            case "REFUND":
                c.balance += amount;
                return answer(0, "", c, "" + (++trefs));
            case "TRANSACTIONDETAILS":
            case "REDEEMVOUCHER":
                details.add(in);
                return answer(0, "", c, "" + (++trefs));
            default:
                return answer(4, "Unknown action " + action, c, null);
        }
    }

    private static Reply answer(int error, String desc, Card c, String tref) {
        JSONObject o = new JSONObject().fluentPut("errorNumber", error).fluentPut("errorDesc", desc)
                .fluentPut("tref", tref).fluentPut("voucherCount", 0).fluentPut("voucherList", new JSONArray());
        if (c != null) o.fluentPut("totalBalance", "" + c.balance).fluentPut("discountLevel", c.discountLevel)
                .fluentPut("memberID", c.memberId).fluentPut("acn", "" + c.acn).fluentPut("mediaType", "1")
                .fluentPut("isDirectAuthEnabled", c.directAuth ? 1 : 0);
        return new Reply(200, o.toJSONString());
    }

    public static void main(String[] a) throws Exception {
        FortressStandIn s = new FortressStandIn(a.length > 1 ? a[1] : "user", a.length > 2 ? a[2] : "password");
        s.cards.put("6001", new Card("M6001", 1, 5000, "10", false));
        serveForever(s, a.length > 0 ? Integer.parseInt(a[0]) : 21904);
    }
}
