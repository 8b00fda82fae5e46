/*
 * Walks the ReportFlexFormat's MultipleItem rows and turns each into one 48-column text line. All
 * lines are printed untitled through PrintReportHandler.print.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.StringUtil;
import me.torvilix.epos.report.NameQtyTotalLabel;
import me.torvilix.epos.report.NameTotalLabel;
import me.torvilix.epos.report.ReportFlexFormat;
import me.torvilix.epos.report.TitleLabel;
import me.torvilix.epos.ui.activity.MultipleItem;

/**
 * Prints report rows as ESC/POS text, 48 columns: titles (type 1) and name/qty/total or
 * name/total lines (type 2), as the HTML report handlers lay them out.
 */
public class PrintReportFlexHandler extends AbstractPrintHandler {
    @Override
    public void handle(Object o) {
        List<String> lines = new ArrayList<>();
        for (MultipleItem mi : ((ReportFlexFormat) o).datas) {
            Object c = mi.getContent();
            // Rows of any other type, or type 2 with another content class, add no line.
            if (mi.getItemType() == 1) {
                TitleLabel tl = (TitleLabel) c;
                // A title starting with five dashes is a separator and becomes a full row of 48
                // dashes, whatever its own length.
                if (tl.name.startsWith("-----")) lines.add(StringUtil.leftAdjust("", 48, "-"));
                else lines.add(tl.gravity == Gravity.CENTER ? StringUtil.centerAdjust(tl.name, 48) : tl.name);
            } else if (mi.getItemType() == 2 && c instanceof NameQtyTotalLabel) {
                NameQtyTotalLabel l = (NameQtyTotalLabel) c;
                // 30 + 6 + 12 = 48: the name on the left, the quantity right-aligned in 6 columns,
                // the total right-aligned in 12.
                lines.add(StringUtil.leftAdjust(l.name, 30) + StringUtil.rightAdjust(l.qty, 6) + StringUtil.rightAdjust(l.total, 12));
            } else if (mi.getItemType() == 2 && c instanceof NameTotalLabel) {
                NameTotalLabel l = (NameTotalLabel) c;
                // Without a quantity the name gets 36 columns, still summing to 48 with the total.
                lines.add(StringUtil.leftAdjust(l.name, 36) + StringUtil.rightAdjust(l.total, 12));
            }
        }
        PrintReportHandler.print(null, lines);
    }
}
