package alipay;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import standin.HttpStandIn;

/**
 * Stand-in for the Alipay+ acquiring gateway (an outside server): GET /gateway.do with the
 * partner's MD5-signed query, answered by its `service` in the gateway's XML (`<alipay>` with
 * is_success, the request's params echoed, the nested response, and the reply signed with the same
 * key). It holds the trades from the requests it gets: precreate opens one (WAIT_BUYER_PAY) and
 * gives its QR page (/qr, a PNG as a base64 data URI) whose code is the trade's pay link; the
 * customer's scan of that link (GET /pay?out_trade_no=..) pays it (TRADE_SUCCESS, with an Alipay
 * transaction id) until its qr_code_it_b_pay time runs out (then it is closed); query reports the
 * trade; spot refund pays back up to what is left of a paid trade; cancel closes an unpaid trade
 * (action "close") or refunds a paid one (action "refund"). A wrong partner or signature is refused
 * (ILLEGAL_SIGN / ILLEGAL_PARTNER).
 *
 * java -cp target/classes:$(cat cp.txt) alipay.AlipayPlusStandIn [port=21800] [partner] [md5 key]
 */
public class AlipayPlusStandIn extends HttpStandIn {
    private final String partner, key;
    private int port, seq = 1000;
    /** The trades by out_trade_no. */
    public final Map<String, Trade> trades = new LinkedHashMap<>();

    public static class Trade {
        public String outTradeNo, currency, transId = "", status = "WAIT_BUYER_PAY";
        public BigDecimal total, refunded = BigDecimal.ZERO;
        long expires = Long.MAX_VALUE; // qr_code_it_b_pay: an unpaid trade closes after it

        String status() {
            if (status.equals("WAIT_BUYER_PAY") && System.currentTimeMillis() > expires) status = "TRADE_CLOSED";
            return status;
        }
    }

    public AlipayPlusStandIn(String partner, String key) {
        this.partner = partner;
        this.key = key;
    }

    @Override
    public synchronized int start(int port) throws java.io.IOException {
        return this.port = super.start(port);
    }

    public static void main(String[] a) throws Exception {
        serveForever(new AlipayPlusStandIn(a.length > 1 ? a[1] : "YOUR_PARTNER_ID", a.length > 2 ? a[2] : "YOUR_MD5_KEY"),
                a.length > 0 ? Integer.parseInt(a[0]) : 21800);
    }

    @Override
    protected Reply handle(Req r) throws Exception {
        Map<String, String> p = params(r.query);
        if (r.path.equals("/qr")) return page(trade(p.get("out_trade_no")));
        if (r.path.equals("/pay")) {
            Trade t = trade(p.get("out_trade_no"));
            if (!t.status().equals("WAIT_BUYER_PAY")) return new Reply(409, "{\"error\":\"" + t.status + "\"}");
            t.status = "TRADE_SUCCESS";
            t.transId = "2026" + (++seq) + "0000" + seq;
            return new Reply(200, "{\"alipay_trans_id\":\"" + t.transId + "\"}");
        }
        if (!r.path.equals("/gateway.do")) return new Reply(404, "");
        if (!partner.equals(p.get("partner"))) return xml(p, "F", "ILLEGAL_PARTNER", null);
        if (!sign(p).equals(p.get("sign"))) return xml(p, "F", "ILLEGAL_SIGN", null);
        Map<String, String> out = new LinkedHashMap<>();
        String service = String.valueOf(p.get("service"));
        if (service.equals("alipay.acquire.precreate")) {
            if (trades.containsKey(p.get("out_trade_no"))) return fail(p, out, "OUT_TRADE_NO_USED");
            Trade t = new Trade();
            t.outTradeNo = p.get("out_trade_no");
            t.currency = p.get("currency");
            t.total = new BigDecimal(p.get("total_fee"));
            String valid = String.valueOf(p.get("qr_code_it_b_pay")); // e.g. "1m", "2h"
            if (valid.matches("\\d+[mh]"))
                t.expires = System.currentTimeMillis() + Long.parseLong(valid.substring(0, valid.length() - 1))
                        * (valid.endsWith("h") ? 3600000L : 60000L);
            trades.put(t.outTradeNo, t);
            out.put("result_code", "SUCCESS");
            out.put("out_trade_no", t.outTradeNo);
            out.put("voucher_type", "qrcode");
            out.put("qr_code", payLink(t));
            out.put("small_pic_url", "http://127.0.0.1:" + port + "/qr?out_trade_no=" + t.outTradeNo);
            out.put("big_pic_url", out.get("small_pic_url"));
        } else if (service.equals("alipay.acquire.overseas.query")) {
            Trade t = trades.get(p.get("partner_trans_id"));
            if (t == null) return fail(p, out, "TRADE_NOT_EXIST");
            out.put("result_code", "SUCCESS");
            out.put("partner_trans_id", t.outTradeNo);
            out.put("out_trade_no", t.outTradeNo);
            out.put("alipay_trans_id", t.transId);
            out.put("alipay_trans_status", t.status());
            out.put("currency", t.currency);
            out.put("trans_amount", t.total.toPlainString());
        } else if (service.equals("alipay.acquire.overseas.spot.refund")) {
            Trade t = null;
            for (Trade x : trades.values()) if (x.transId.equals(p.get("alipay_trans_id"))) t = x;
            if (t == null) return fail(p, out, "TRADE_NOT_EXIST");
            BigDecimal amount = new BigDecimal(p.get("refund_amount"));
            if (!t.status.equals("TRADE_SUCCESS")) return fail(p, out, "TRADE_STATUS_ERROR");
            if (t.refunded.add(amount).compareTo(t.total) > 0) return fail(p, out, "REFUND_AMT_RESTRICTION");
            t.refunded = t.refunded.add(amount);
            out.put("result_code", "SUCCESS");
            out.put("partner_refund_id", p.get("partner_refund_id"));
            out.put("alipay_trans_id", t.transId);
            out.put("currency", t.currency);
            out.put("refund_amount", amount.toPlainString());
        } else if (service.equals("alipay.acquire.cancel")) {
            Trade t = trades.get(p.get("out_trade_no"));
            if (t == null) return fail(p, out, "TRADE_NOT_EXIST");
            out.put("result_code", "SUCCESS");
            out.put("out_trade_no", t.outTradeNo);
            out.put("action", t.status.equals("TRADE_SUCCESS") ? "refund" : "close");
            if (t.status.equals("TRADE_SUCCESS")) t.refunded = t.total;
            t.status = "TRADE_CLOSED";
        } else {
            return xml(p, "F", "ILLEGAL_SERVICE", null);
        }
        return xml(p, "T", null, out);
    }

    private Reply fail(Map<String, String> p, Map<String, String> out, String code) {
        out.put("result_code", "FAIL");
        out.put("detail_error_code", code);
        return xml(p, "T", null, out);
    }

    private Trade trade(String outTradeNo) {
        Trade t = trades.get(outTradeNo);
        if (t == null) throw new IllegalArgumentException("TRADE_NOT_EXIST " + outTradeNo);
        return t;
    }

    /** The link the trade's QR code carries: the customer's app opens it to pay. */
    public String payLink(Trade t) {
        return "http://127.0.0.1:" + port + "/pay?out_trade_no=" + t.outTradeNo;
    }

    /** The QR page: the code of the trade's pay link as a PNG data URI. */
    private Reply page(Trade t) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(payLink(t), BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Reply reply = new Reply(200, "<html><body><img src=\"data:image/png;base64,"
                + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"/></body></html>");
        reply.type = "text/html";
        return reply;
    }

    /** The gateway's reply: the request's params echoed, the response, and its own MD5 sign. */
    private Reply xml(Map<String, String> p, String success, String error, Map<String, String> out) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><alipay><is_success>")
                .append(success).append("</is_success>");
        if (error != null) x.append("<error>").append(error).append("</error>");
        x.append("<request>");
        for (Map.Entry<String, String> e : p.entrySet())
            x.append("<param name=\"").append(e.getKey()).append("\">").append(esc(e.getValue())).append("</param>");
        x.append("</request>");
        if (out != null) {
            x.append("<response><alipay>");
            for (Map.Entry<String, String> e : out.entrySet())
                x.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
            x.append("</alipay></response><sign>").append(sign(out)).append("</sign><sign_type>MD5</sign_type>");
        }
        Reply reply = new Reply(200, x.append("</alipay>").toString());
        reply.type = "text/xml";
        return reply;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** MD5 of the params sorted by name as k=v joined by &, sign and sign_type left out, then the key. */
    private String sign(Map<String, String> p) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet())
            if (!e.getKey().equals("sign") && !e.getKey().equals("sign_type"))
                s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((s + key).getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The query as HttpStandIn hands it on (%XX already decoded), with the form's '+' for a space. */
    private static Map<String, String> params(String query) {
        Map<String, String> p = new TreeMap<>();
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(kv.substring(0, i), kv.substring(i + 1).replace('+', ' '));
        }
        return p;
    }
}
