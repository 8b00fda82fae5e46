package me.torvilix.epos.fiscal;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.ui.UIManager;

/**
 * Italian fiscal receipt (setting ITALY): each closed order is exported as a file into
 * /sdcard/fiscal/, which the fiscal printer's driver picks up and prints. One line per sold item
 * (description, quantity, unit price), one per tender (name, amount) and the total.
 */
public class ItalyFiscalPrint {
    public static String FOLDER = "/sdcard/fiscal/";

    public static void exportFile(Order order) {
        try {
            File dir = new File(FOLDER);
            dir.mkdirs();
            File tmp = new File(dir, order.id + ".tmp");
            try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
                for (Orderitem oi : order.orderitems) {
                    if (oi.isVoided != null && oi.isVoided) {
                        continue;
                    }
                    w.write(String.format(Locale.ROOT, "ITEM;%s;%.3f;%.2f\n", oi.name, oi.qty, oi.price));
                }
                for (OrderTender ot : order.orderTenders) {
                    w.write(String.format(Locale.ROOT, "PAY;%s;%.2f\n", ot.name, ot.total));
                }
                w.write(String.format(Locale.ROOT, "TOTAL;%.2f\n", order.getTotal()));
            }
            // renamed only when complete, so the driver never reads half a receipt
            if (!tmp.renameTo(new File(dir, order.id + ".txt"))) {
                throw new IOException("cannot rename " + tmp);
            }
        } catch (Exception e) {
            Log.e("ITALY", "export error " + e.getMessage());
            UIManager.alertUI("Fiscal receipt not exported: " + e.getMessage(), 5000);
        }
    }
}
