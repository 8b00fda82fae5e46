/*
 * Converts an EVOPrintFormat's printout lines into ESC/POS commands and writes them to LP1. print
 * starts with printer init, bold off and five feeds. It sets bold, size and alignment for each
 * text line, draws a rule for each picture line and ends with two feeds. An exception while
 * building is swallowed, and the bytes collected before it are still written. A write failure is
 * also dropped.
 */
package me.torvilix.epos.hardware.printing.printjobhandler;

import android.util.Log;

import valteria.api.EcrPrintoutLine;
import valteria.api.enums.PrintoutFontType;
import valteria.api.enums.PrintoutLineSize;
import valteria.api.enums.PrintoutLineType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.report.EVOPrintFormat;

public class PrintEVOHandler extends AbstractPrintHandler {
    @Override
    public void handle(Object o) {
        print((EVOPrintFormat)o);
    }
    public void print(EVOPrintFormat os) {
        List<byte[]> bytes = new ArrayList<>();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bytes.add(ESCUtil.init_printer());
            bytes.add(ESCUtil.boldOff());
            bytes.add(ESCUtil.nextLine(5));

            List<EcrPrintoutLine> lines = os.datas;
            for (int i = 0; i < lines.size(); i++) {
                EcrPrintoutLine line = lines.get(i);
                String temp = line.getText();
                Log.e("HKHK", "need print " + temp);
                // Lines of any type other than text or picture add no bytes.
                if (line.getLineType() == PrintoutLineType.LINE_TEXT) {
                    if (line.getFontType() == PrintoutFontType.FONT_BOLD) {
                        bytes.add(ESCUtil.boldOn());
                    } else {
                        bytes.add(ESCUtil.boldOff());
                    }
                    if (line.getLineSize() == PrintoutLineSize.SIZE_BIG) {
                        // GS ! 0x11 selects double width and double height. Big lines are also
                        // centred and trimmed, so surrounding spaces don't push them off centre.
                        bytes.add(new byte[]{0x1D, 0x21, 0x11});
                        bytes.add(ESCUtil.alignCenter());
                        temp = temp.trim();
                    } else {
                        bytes.add(ESCUtil.alignLeft());
                        // GS ! 0 returns to normal size, so the big setting does not carry over to
                        // the next line.
                        bytes.add(new byte[]{0x1D, 0x21, 0x0});
                    }
                    // getBytes uses the platform default charset. After cleaning, only ASCII
                    // remains.
                    bytes.add((cleanTextContent(temp) + "\n").getBytes());
                }else if(line.getLineType()==PrintoutLineType.LINE_PIC){
                    // Picture lines are not printed as images. They become a 48-wide underscore
                    // rule at normal size.
                    bytes.add(new byte[]{0x1D, 0x21, 0x0});
                    bytes.add((StringUtil.centerAdjust("_", 48, "_") + "\n").getBytes());
                }
            }
            bytes.add(ESCUtil.nextLine(2));
        } catch (Exception e) {
        }
        try {
            HardwareManager.getHM(ePOSApplication.context).writeSlowly(bytes,
                    "LP1");
        }catch (Exception e){
        }
    }
    /**
     * Null gives an empty string. Each space becomes '*', e.g. "A B" gives "A*B".
     */
    public String spacesToStars(String s){
        if(s==null){
            return "";
        }
        return s.replaceAll(" ", "*");
    }
    private static String cleanTextContent(String text)
    {
        // strips off all non-ASCII characters
        text = text.replaceAll("[^\\x00-\\x7F]", "");
        // erases all the ASCII control characters
        text = text.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");
        // removes non-printable characters from Unicode
        text = text.replaceAll("\\p{C}", "");
        return text.trim();
    }
}
