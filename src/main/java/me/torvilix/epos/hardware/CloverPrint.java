/*
 * Builds the receipt HTML as one string for the Clover printer, from a single lazily created
 * shared instance. getHtmlPrint reads the receipt printer record with id 1, then writes the header
 * messages, a check line with refund and reprint marks, one table row per item, tax and tender,
 * and the footer messages. The header and footer text are read by field name through reflection.
 */
package me.torvilix.epos.hardware;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;

/**
 * The receipt of an order as HTML for the Clover device printer: the receipt printer's header
 * (topMess1-9), the lines, subtotal, taxes, total and tenders, and its footer (botMess1-9).
 */
public class CloverPrint {
    private static CloverPrint instance;

    public static CloverPrint getInstance() {
        if (instance == null)
            instance = new CloverPrint();
        return instance;
    }

    public String getHtmlPrint(Order order, String orderId) {
        DecimalFormat df = ePOSApplication.currency.getDF();
        SystemPrinter sp = null;
        // If the printer record cannot be loaded, sp stays null and messages writes no header or
        // footer, but the rest of the receipt is still built.
        try {
            sp = (SystemPrinter) DAO.getInstance().getDao(SystemPrinter.class).queryForId(1);
        } catch (Exception e) {
        }
        StringBuilder h = new StringBuilder("<html><body style=\"font-size:24px\">");
        messages(h, sp, "topMess");
        h.append("<p>").append(order.is_refund ? "REFUND " : "").append("Check #").append(TextUtils.htmlEncode(orderId))
                .append(order.isReprint ? " (REPRINT)" : "").append("</p><table width=\"100%\">");
        // A whole quantity prints without decimals: 2.0 shows as "2" and 1.5 as "1.5". Names are
        // HTML-escaped, while amounts use the currency's number format.
        for (Orderitem oi : order.orderitems)
            row(h, (oi.qty == (int) oi.qty ? "" + (int) oi.qty : "" + oi.qty) + " " + TextUtils.htmlEncode(oi.name), df.format(oi.linetotal));
        row(h, "Subtotal", df.format(order.getSubTotal()));
        for (OrderTax t : order.ordertaxs)
            row(h, TextUtils.htmlEncode(t.name), df.format(t.total));
        // Only the total row shows the currency symbol.
        row(h, "<b>TOTAL</b>", "<b>" + ePOSApplication.currency.getSymbol() + df.format(order.getTotal()) + "</b>");
        for (OrderTender ot : order.orderTenders)
            row(h, TextUtils.htmlEncode(ot.name), df.format(ot.total));
        h.append("</table>");
        messages(h, sp, "botMess");
        return h.append("</body></html>").toString();
    }

    private static void row(StringBuilder h, String left, String right) {
        h.append("<tr><td>").append(left).append("</td><td align=\"right\">").append(right).append("</td></tr>");
    }

    /** The non-empty lines prefix1Text .. prefix9Text of the printer, centred. */
    private static void messages(StringBuilder h, SystemPrinter sp, String prefix) {
        if (sp == null)
            return;
        for (int i = 1; i <= 9; i++) {
            try {
                // For example, prefix "topMess" with i = 3 reads field topMess3Text. A missing or
                // non-public field, or a value that is not a String, throws, and that line is
                // skipped.
                Field f = SystemPrinter.class.getField(prefix + i + "Text");
                String s = (String) f.get(sp);
                if (s != null && s.length() > 0)
                    h.append("<div align=\"center\">").append(TextUtils.htmlEncode(s)).append("</div>");
            } catch (Exception e) {
            }
        }
    }
}
