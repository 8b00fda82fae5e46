package como;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.HttpStandIn;

/**
 * Stand-in for the Como loyalty API (v4 paths that ComoAPI calls). It holds members (phone,
 * email, 4-digit app code, name, credit in cents, assets) and voucher codes; an asset or code is a
 * rule "pct% off item code X". getMemberDetails finds the posted customer; getBenefits works out
 * each redeemed asset's or code's discount on the posted purchase lines (negative cents per line
 * and in sum); payment takes the amount from the member's credit (400 with errors[] when short)
 * and confirms it; submitPurchase keeps the purchase by transaction id (credit confirmations must
 * be known); voidPurchase drops it; cancelPayment gives the credit back. Requests without
 * X-Api-Key and X-Branch-Id are refused.
 *
 * java -cp target/classes:... como.ComoStandIn [port]   (sample member 0211234567, code 4321)
 */
public class ComoStandIn extends HttpStandIn {
    public final List<Member> members = new ArrayList<>();
    public final Map<String, Rule> codes = new LinkedHashMap<>();
    public final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    public final List<String> voided = new ArrayList<>();
    private final Map<String, Object[]> payments = new LinkedHashMap<>();
    private int confirmations;

    public static class Rule {
        final String key, name, itemCode;
        final int percent;

        public Rule(String key, String name, int percent, String itemCode) {
            this.key = key;
            this.name = name;
            this.percent = percent;
            this.itemCode = itemCode;
        }
    }

    public static class Member {
        public final String phone, email, appCode, firstName, lastName;
        public int credit;
        public final List<Rule> assets = new ArrayList<>();

        public Member(String phone, String email, String appCode, String firstName, String lastName, int credit) {
            this.phone = phone;
            this.email = email;
            this.appCode = appCode;
            this.firstName = firstName;
            this.lastName = lastName;
            this.credit = credit;
        }
    }

    @Override
    protected Reply handle(Req r) throws Exception {
        if (r.header("X-Api-Key") == null || r.header("X-Branch-Id") == null)
            return error(401, "4010001", "missing X-Api-Key or X-Branch-Id");
        JSONObject in = JSON.parseObject(r.body);
        String op = r.path.replaceFirst("^/api/v4/", "");
        switch (op) {
            case "getMemberDetails": {
                Member m = find(in.getJSONObject("customer"));
                if (m == null) return error(404, "4001012", "member not found");
                JSONArray assets = new JSONArray();
                for (Rule a : m.assets)
                    assets.add(new JSONObject().fluentPut("key", a.key).fluentPut("name", a.name).fluentPut("status", "Active")
                            .fluentPut("description", a.percent + "% off item " + a.itemCode).fluentPut("redeemable", true));
                JSONObject balance = new JSONObject().fluentPut("monetary", m.credit).fluentPut("nonMonetary", m.credit);
                return ok(new JSONObject().fluentPut("status", "ok").fluentPut("membership", new JSONObject()
                        .fluentPut("firstName", m.firstName).fluentPut("lastName", m.lastName).fluentPut("email", m.email)
                        .fluentPut("phoneNumber", m.phone).fluentPut("status", "Active").fluentPut("assets", assets)
                        .fluentPut("creditBalance", new JSONObject().fluentPut("balance", balance))));
            }
            case "getBenefits": {
                JSONArray customers = in.getJSONArray("customers");
                Member m = customers == null || customers.isEmpty() ? null : find(customers.getJSONObject(0));
                JSONArray redeemed = new JSONArray();
                int total = 0;
                for (Object o : in.getJSONArray("redeemAssets")) {
                    JSONObject ra = (JSONObject) o;
                    Rule rule = ra.containsKey("code") ? codes.get(ra.getString("code")) : asset(m, ra.getString("key"));
                    JSONObject out = new JSONObject().fluentPut("key", ra.getString("key")).fluentPut("code", ra.getString("code"));
                    JSONArray lines = new JSONArray();
                    int sum = 0;
                    if (rule != null) for (Object i : in.getJSONObject("purchase").getJSONArray("items")) {
                        JSONObject item = (JSONObject) i;
                        if (!rule.itemCode.equals(item.getString("code"))) continue;
                        int d = -Math.round(item.getIntValue("netAmount") * rule.percent / 100f);
                        sum += d;
                        lines.add(new JSONObject().fluentPut("discount", d).fluentPut("item", new JSONObject()
                                .fluentPut("lineId", item.getString("lineId")).fluentPut("code", item.getString("code"))
                                .fluentPut("netAmount", item.getIntValue("netAmount"))));
                    }
                    out.put("name", rule == null ? null : rule.name);
                    out.put("redeemable", sum != 0);
                    if (sum == 0) out.put("nonRedeemableCause", new JSONObject().fluentPut("code", "4001009")
                            .fluentPut("message", rule == null ? "unknown asset or code" : "no matching item in the basket"));
                    else out.put("benefits", new JSONArray(List.of(new JSONObject().fluentPut("type", "DiscountAmount")
                            .fluentPut("sum", sum).fluentPut("extendedData", lines))));
                    total += sum;
                    redeemed.add(out);
                }
                return ok(new JSONObject().fluentPut("status", "ok").fluentPut("deals", new JSONArray())
                        .fluentPut("redeemAssets", redeemed).fluentPut("totalDiscountsSum", total));
            }
            case "payment": {
                Member m = find(in.getJSONObject("customer"));
                int amount = in.getIntValue("amount");
                if (m == null) return error(400, "4001012", "member not found");
                if (amount <= 0 || amount > m.credit) return error(400, "4001004", "not enough credit: " + m.credit);
                m.credit -= amount;
                String confirmation = "C" + (++confirmations);
                payments.put(confirmation, new Object[]{m, amount});
                return ok(new JSONObject().fluentPut("status", "ok").fluentPut("confirmation", confirmation).fluentPut("type", "pay")
                        .fluentPut("payments", new JSONArray(List.of(new JSONObject().fluentPut("paymentMethod", "memberCredit").fluentPut("amount", -amount))))
                        .fluentPut("updatedBalance", new JSONObject().fluentPut("monetary", m.credit).fluentPut("nonMonetary", m.credit)));
            }
            case "cancelPayment": {
                Object[] p = payments.remove(in.getString("confirmation"));
                if (p == null) return error(404, "4001020", "unknown confirmation");
                ((Member) p[0]).credit += (Integer) p[1];
                return ok(new JSONObject().fluentPut("status", "ok"));
            }
            case "submitPurchase": {
                JSONObject purchase = in.getJSONObject("purchase");
                JSONArray means = purchase.getJSONArray("meansOfPayment");
                if (means != null) for (Object o : means) {
                    JSONObject mp = (JSONObject) o;
                    if ("memberCredit".equals(mp.getString("type")) && !payments.containsKey(mp.getString("details")))
                        return error(400, "4001020", "unknown payment confirmation " + mp.getString("details"));
                }
                purchases.put(purchase.getString("transactionId"), in);
                return ok(new JSONObject().fluentPut("status", "ok").fluentPut("confirmation", "P" + (++confirmations)));
            }
            case "voidPurchase":
            case "cancelPurchase": {
                String tx = in.getJSONObject("purchase").getString("transactionId");
                JSONObject p = purchases.remove(tx);
                if (op.equals("voidPurchase")) voided.add(tx);
                return p == null && op.equals("cancelPurchase") ? error(404, "4001021", "unknown purchase " + tx)
                        : ok(new JSONObject().fluentPut("status", "ok"));
            }
            default:
                return error(404, "4040000", "no such path");
        }
    }

    private Member find(JSONObject customer) {
        if (customer == null) return null;
        for (Member m : members)
            if (m.phone.equals(customer.getString("phoneNumber")) || m.email.equalsIgnoreCase(String.valueOf(customer.getString("email")))
                    || m.appCode.equals(customer.getString("appClientId"))) return m;
        return null;
    }

    private static Rule asset(Member m, String key) {
        if (m != null) for (Rule a : m.assets) if (a.key.equals(key)) return a;
        return null;
    }

    private static Reply ok(JSONObject o) {
        return new Reply(200, o.toJSONString());
    }

    private static Reply error(int status, String code, String message) {
        return new Reply(status, new JSONObject().fluentPut("status", "error").fluentPut("errors",
                new JSONArray(List.of(new JSONObject().fluentPut("code", code).fluentPut("message", message)))).toJSONString());
    }

    public static void main(String[] a) throws Exception {
        ComoStandIn s = new ComoStandIn();
        Member m = new Member("0211234567", "ann@example.com", "4321", "Ann", "Lee", 2000);
        m.assets.add(new Rule("A-FW50", "Half price Flat White", 50, "101"));
        s.members.add(m);
        s.codes.put("SAND10", new Rule("V-SAND10", "10% off Ham Sandwich", 10, "103"));
        serveForever(s, a.length > 0 ? Integer.parseInt(a[0]) : 21903);
    }
}
