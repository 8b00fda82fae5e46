package me.torvilix.epos.hardware.printing.printjobhandler;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.utils.LogUtils;

/**
 * Prints a list of text lines (card terminal receipts) as ESC/POS text on LP1. The other slip
 * handlers print their lines through print(title, lines).
 */
public class PrintReportHandler extends AbstractPrintHandler {
    @Override
    public void handle(Object o) {
        print(null, (List<String>) o);
    }

    /**
     * A bold centred title (when not null), then each line as it is.
     */
    public static void print(String title, List<String> lines) {
        try {
            List<byte[]> bytes = new ArrayList<>();
            bytes.add(ESCUtil.init_printer());
            bytes.add(ESCUtil.nextLine(2));
            if (title != null) {
                bytes.add(ESCUtil.alignCenter());
                bytes.add(ESCUtil.boldOn());
                bytes.add((title + "\n").getBytes());
                bytes.add(ESCUtil.boldOff());
                bytes.add(ESCUtil.nextLine(1));
            }
            bytes.add(ESCUtil.alignLeft());
            for (String line : lines) {
                bytes.add((line + "\n").getBytes());
            }
            bytes.add(ESCUtil.nextLine(2));
            HardwareManager.getHM(ePOSApplication.context).writeSlowly(bytes, "LP1");
        } catch (Exception e) {
            LogUtils.e("PRH", "print error " + e.getMessage());
        }
    }
}
