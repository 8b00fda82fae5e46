/*
 * Turns one order into a comma-separated text file in an upload folder on external storage, and
 * separately writes employee clock records. _export writes an "H" header line, then "P" lines for
 * items and voided items, "SC" and "D" lines for voided payments and financials, "M" tender lines
 * and "T" tax lines, falling back to a placeholder "M" line when nothing else marks a tender. Each
 * file is written as ".tmp" and renamed to ".csv" once closed. The formatter decf is only built
 * inside getInstance, and getFullFilePath reads the order field that _export sets first, so
 * exports must run on the instance that getInstance returns.
 */
package me.torvilix.epos.service.db.callable;

import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.connect.como.data.ComoLine;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.EmployeeTS;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderPayVoidLog;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.ePOSApplication;

public class WBOExportUtils {
    /**
     * Lazily created single instance; getInstance assigns it on first call and returns it
     * afterwards.
     */
    public static WBOExportUtils instance;
    /**
     * df, hf and ff give the date column, the time column and the compact timestamp used in file
     * names.
     */
    private final static DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
    private final static DateFormat hf = new SimpleDateFormat("HH:mm:ss");
    private final static DateFormat ff = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Computed once when the class loads; the trailing slash matters because the file-name
     * builders append names directly to it.
     */
    private final static String DEFAULT_FOLDER = Environment.getExternalStorageDirectory() + "/wboupload/";
    /**
     * Amount formatter for every money column; it stays null until the first getInstance call
     * builds it.
     */
    private static DecimalFormat decf = null;
    /**
     * At least one integer digit and exactly two decimals, e.g. 3 gives 3.00 and -1.5 gives -1.50.
     */
    public static DecimalFormat QTYF
            = new DecimalFormat("###0.00;-###0.00");
    public Order order;

    public static String TAG = "W_BO";

    /**
     * On first use, copies the currency formatter by clone so the shared one is left alone. It
     * switches to English symbols so the decimal separator is '.', and turns grouping off so
     * amounts of a thousand or more never contain a grouping comma that would split a column.
     */
    public static WBOExportUtils getInstance() {
        if (instance == null) {
            instance = new WBOExportUtils();
            decf = (DecimalFormat) ePOSApplication.currency.getDF().clone();
            decf.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            DecimalFormatSymbols.getInstance().setDecimalSeparator('.');
            decf.setGroupingUsed(false);
        }
        return instance;
    }

    /**
     * Exports to DEFAULT_FOLDER through _export.
     */
    public void export(Order order) {
        _export(order);
    }

    /**
     * When itemType starts with the discount header, the second colon-separated field is parsed
     * and negated; e.g. a second field of 2.5 gives -2.5. A different prefix, a missing or
     * unparsable field, or a null itemType all end in 0.0.
     */
    private double getMajorGroupOrderDiscount(Orderitem oi) {
        try {
            if (oi.itemType.startsWith(OrderFinancial.ORDERITEM_DISC_CSV_CALC_HEADER)) {
                double amt = Double.valueOf(oi.itemType.split(":")[1]) * -1;
                return amt;
            }
        } catch (Exception e) {
        }
        return 0.0;
    }

    /**
     * Same layout as getMajorGroupOrderDiscount, but reads the third colon-separated field as the
     * promotion id; any failure or non-matching prefix yields 0L, which callers treat as "no
     * override".
     */
    private long getMajorGroupOrderDiscountID(Orderitem oi) {
        try {
            if (oi.itemType.startsWith(OrderFinancial.ORDERITEM_DISC_CSV_CALC_HEADER)) {
                long promo_id = Long.valueOf(oi.itemType.split(":")[2]);
                return promo_id;
            }
        } catch (Exception e) {
        }
        return 0L;
    }

    /**
     * True for a missing or empty vip and for ones starting "FMI:" or "COMO:"; in the tender loop
     * a true result selects the card-detail branch instead of the VIP branch.
     */
    private boolean needSKipVIP(String vip) {
        return vip == null || vip.isEmpty() || vip.startsWith("FMI:") || vip.startsWith("COMO:");
    }

    public void _export(Order order) {
        _export(order, DEFAULT_FOLDER);
    }

    public void _export(Order order, String folder) {
        // Training mode returns before the folder, the file or the order field is touched.
        if (ePOSApplication.isTraining())
            return;
        this.order = order;
        FileWriter writer = null;
        StringBuilder sb = new StringBuilder();
        try {
            File fo = new File(folder);
            // mkdir creates only the last directory of the path and its result is not checked; if
            // the folder still cannot be used, opening the writer throws and the outer catch logs
            // it.
            if (!fo.exists()) {
                fo.mkdir();
            }
            // Built once so that the .tmp and .csv names share the same timestamp.
            String name = getFullFilePath(folder);
            // Writing under .tmp and renaming at the end means a file with the .csv name only
            // appears after it has been fully written and closed.
            writer = new FileWriter(name + ".tmp");
            // stays true while nothing but the header line has been written
            boolean onlyHeader = true;
            // Header columns in order: id, table, tab name, start date, start time, close time,
            // start and close staff, the literal Sale, total, guests, two zeros, start and close
            // terminal, IP address, store number and this terminal.
            sb.append("H,");
            sb.append(this.order.id).append(",");
            sb.append(this.order.tableID == null ? "" : this.order.tableID).append(",");
            sb.append(removeComma(this.order.tabName == null ? "" : this.order.tabName)).append(",");
            sb.append(df.format(this.order.startTime)).append(",");
            sb.append(hf.format(this.order.startTime)).append(",");
            // An order without a close time repeats its start time in the close-time column.
            sb.append(this.order.closeTime != null ? hf.format(this.order.closeTime) : hf.format(this.order.startTime)).append(",");
            sb.append(this.order.startByStaffID).append(",");
            sb.append(this.order.closeByStaffID).append(",");
            sb.append("Sale").append(",");
            sb.append(decf.format(this.order.getTotal(false))).append(",");
            // A null guest count is written as 1.
            sb.append(this.order.guests == null ? 1 : this.order.guests.intValue()).append(",");
            sb.append(0).append(",");
            sb.append(0);
            sb.append(",");
            sb.append(this.order.startByTermID)
                    .append(",");
            sb.append(this.order.closeByTermID)
                    .append(",");
            sb.append(ePOSApplication.IPADDRESS)
                    .append(",");//ip address
            sb.append(ePOSApplication.WBO_STORE_NUMBER).append(",");//storeid
            sb.append(ePOSApplication.termID);
            sb.append("\n");
            // Each line is written as soon as it is built and the builder is replaced, so no text
            // carries over into the next line.
            writer.append(sb.toString());
            sb = new StringBuilder();

            for (int i = 0; i < this.order.orderitems.size(); i++) {
                Orderitem oi = this.order.orderitems.get(i);
                PLU item;
                // A failed lookup leaves item null, which only switches off the repeated-name
                // column below.
                try {
                    item = DataSource.getItem(oi.itemID);
                } catch (Exception e) {
                    e.printStackTrace();
                    item = null;
                }
                oi.updateLineTotal();
                long discID = oi.discID;
                // A nonzero major-group promotion id from itemType replaces the item's own discID.
                long majorGroupDiscID = getMajorGroupOrderDiscountID(oi);
                if (majorGroupDiscID != 0L) {
                    discID = majorGroupDiscID;
                }
                // True only when the item was found and spellIt is a non-null true; then the
                // sanitized name is written twice.
                boolean spell = item != null && item.spellIt != null && item.spellIt;
                // Items whose remark does not contain "COMO" take the plain branch; the else
                // branch takes its discount from the remark's JSON.
                if (oi.remark == null || !oi.remark.contains("COMO")) {
                    sb.append("P,,").append(oi.itemID).append(",").append(1).append(",");
                    // A quantity of zero counts as a sale; only a negative quantity is a refund.
                    sb.append(oi.qty >= 0.0 ? "sale" : "refund").append(",");
                    sb.append(getDouble(oi.qty)).append(",");
                    sb.append(decf.format(oi.price)).append(",");
                    // Discount column is the item discount plus the negated major-group amount;
                    // e.g. discAmount 1.00 and a header field of 2.5 give 1.00 - 2.5 = -1.50.
                    sb.append(decf.format(oi.discAmount.doubleValue() + getMajorGroupOrderDiscount(oi))).append(",");
                    sb.append(0).append(",").append(0).append(",");
                    sb.append(hf.format(oi.recordTime)).append(",");
                    sb.append(oi.employee_id).append(",");
                    sb.append(oi.termID).append(",");
                    sb.append(1).append(",");
                    sb.append(discID).append(",,");
                    sb.append(removeComma(oi.name)).append(",");
                    sb.append(spell ? removeComma(oi.name) + "," : ",");
                    sb.append(",,");
                    // Either the sanitized remark plus a comma or a lone comma, so the column
                    // count is the same with or without a remark.
                    sb.append(oi.remark != null && oi.remark.length() > 0 ? removeComma(oi.remark) + "," : ",");
                    // Appends the refund or exchange columns, void-by details, price level and
                    // area.
                    sb.append(handleRefundAndExchange(oi));
                } else {
                    // COMO lines carry their own total and discount in the remark
                    double total;
                    try {
                        // If the remark does not parse into a ComoLine, total drops to 0.0 and
                        // discID keeps the item or major-group value chosen above.
                        ComoLine line = JSON.parseObject(oi.remark, ComoLine.class);
                        total = line.total;
                        try {
                            discID = line.discID;
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        total = 0.0;
                    }
                    sb.append("P,,").append(oi.itemID).append(",").append(1).append(",");
                    sb.append(oi.qty >= 0.0 ? "sale" : "refund").append(",");
                    sb.append(getDouble(oi.qty)).append(",");
                    sb.append(decf.format(oi.price)).append(",");
                    // Here the discount column is the ComoLine total plus the major-group amount
                    // instead of discAmount.
                    sb.append(decf.format(total + getMajorGroupOrderDiscount(oi))).append(",");
                    sb.append(0).append(",").append(0).append(",");
                    sb.append(hf.format(oi.recordTime)).append(",");
                    sb.append(oi.employee_id).append(",");
                    sb.append(oi.termID).append(",");
                    sb.append(1).append(",");
                    sb.append(discID).append(",,");
                    sb.append(removeComma(oi.name)).append(",");
                    sb.append(spell ? removeComma(oi.name) + "," : ",");
                    // Three commas leave the remark column empty, matching the column count of the
                    // plain branch.
                    sb.append(",,,");
                    sb.append(handleRefundAndExchange(oi));
                }
                sb.append("\n");
                writer.append(sb.toString());
                sb = new StringBuilder();
                onlyHeader = false;
            }

            try {
                // Orders void lines by recordTime; if sorting fails, for example on a null
                // recordTime, the error is logged and export goes on.
                Collections.sort(this.order.voids, new Comparator<OrderVoidLog>() {
                    @Override
                    public int compare(OrderVoidLog lhs, OrderVoidLog rhs) {
                        return lhs.recordTime.compareTo(rhs.recordTime);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "error " + e.toString());
            }
            // Each voided item produces two P lines: a sale line for the original entry followed
            // by a void line.
            for (int i = 0; i < this.order.voids.size(); i++) {
                OrderVoidLog al = this.order.voids.get(i);
                PLU item;
                try {
                    item = DataSource.getItem(al.itemID);
                } catch (Exception e) {
                    e.printStackTrace();
                    item = null;
                }
                sb.append("P,,").append(al.itemID).append(",").append(1).append(",sale,");
                sb.append(getDouble(al.qty)).append(",");
                // The price is negated before BeeScale.getValue, while the void line below writes
                // the unnegated price.
                sb.append(decf.format(BeeScale.getValue(al.price.doubleValue() * -1.0))).append(",");
                sb.append(decf.format(al.discAmount)).append(",");
                sb.append(0).append(",").append(0).append(",");
                // Only this line guards against a null recordTime, leaving the time column empty.
                sb.append(al.recordTime == null ? "" : hf.format(al.recordTime)).append(",");
                sb.append(al.employee_id).append(",");
                sb.append(al.termID).append(",");
                sb.append(1).append(",");
                sb.append(al.discID).append(",");
                sb.append(removeComma(al.name)).append(",");
                sb.append(item != null && item.spellIt != null && item.spellIt ? removeComma(al.name) : "");
                sb.append("\n");
                writer.append(sb.toString());
                sb = new StringBuilder();
                // Void line columns: void time, voiding staff, terminal, discount id, reason id
                // and text, and approver id and sanitized name.
                writer.append("P,," + al.itemID + ",1,void," + getDouble(al.qty) + "," + decf.format(al.price)
                        + "," + decf.format(al.discAmount) + ",0,0," + hf.format(al.voidTime) + "," + al.voidByID
                        + "," + al.termID + ",1," + al.discID + ",," + al.voidReasonID + ","
                        + removeComma(al.voidReason) + "," + al.approvedByID + "," + removeComma(al.approvedByName)
                        + ",\n");
                onlyHeader = false;
            }

            // Only non-tender voided payments with a positive total give lines: an SC line with
            // the amount, then an "SC,Void" line with the amount negated and six empty columns
            // before the reason and approval. For example, a getTotal of 5.00 yields 5.00 and
            // -5.00. Entries that write nothing still clear onlyHeader.
            for (int i = 0; i < this.order.payVoids.size(); i++) {
                OrderPayVoidLog al = this.order.payVoids.get(i);
                if (!al.isTender && al.total > 0.0) {
                    String paySn = al.sn != null && al.sn.length() > 0 ? al.sn : "";
                    sb.append("SC,");
                    sb.append(removeComma(al.name)).append(",");
                    sb.append(decf.format(al.getTotal(this.order))).append(",");
                    sb.append(al.payID).append(",");
                    sb.append(paySn).append(",");
                    sb.append(al.employee_id).append(",");
                    sb.append(removeComma(al.employee_name)).append(",");
                    sb.append(al.void_by_id).append(",");
                    sb.append(removeComma(al.void_by_name)).append(",");
                    sb.append(df.format(al.orderTime)).append(",");
                    sb.append(hf.format(al.orderTime)).append(",\n");
                    writer.append(sb.toString());
                    sb = new StringBuilder();
                    sb.append("SC,Void ");
                    sb.append(removeComma(al.name)).append(",");
                    sb.append(decf.format(al.getTotal(this.order) * -1.0)).append(",");
                    sb.append(al.payID).append(",");
                    sb.append(al.sn != null && al.sn.length() > 0 ? al.sn : "").append(",");
                    sb.append(al.employee_id).append(",");
                    sb.append(removeComma(al.employee_name)).append(",");
                    sb.append(al.void_by_id).append(",");
                    sb.append(removeComma(al.void_by_name)).append(",");
                    sb.append(df.format(al.orderTime)).append(",");
                    sb.append(hf.format(al.orderTime)).append(",,,,,,");
                    sb.append(al.voidReasonID).append(",");
                    sb.append(removeComma(al.voidReason)).append(",");
                    sb.append(al.approvedByID).append(",");
                    sb.append(removeComma(al.approvedByName)).append(",\n");
                    writer.append(sb.toString());
                    sb = new StringBuilder();
                }
                onlyHeader = false;
            }

            for (int i = 0; i < this.order.orderFinancials.size(); i++) {
                OrderFinancial of = this.order.orderFinancials.get(i);
                String finSn = of.sn != null && of.sn.length() > 0 ? of.sn : "";
                // For charge-account orders the financial serial number is always left blank.
                if (this.order.getStatusBit(Order.STATUS_CHARGE_ACCOUNT)) {
                    finSn = "";
                }
                // Financials whose response starts with the remove header or with "COMO" are
                // skipped, yet still clear onlyHeader below.
                if ((of.response == null || !of.response.startsWith(OrderFinancial.ORDERFINANCIAL_DISC_CSV_REMOVE_HEADER))
                        && (of.response == null || !of.response.startsWith("COMO"))) {
                    // Service-charge type becomes an SC line and every other type a D line.
                    sb.append(of.type.longValue() == OrderFinancial.FINANCIAL_SERVICE_CHARGE ? "SC," : "D,");
                    sb.append(removeComma(of.name)).append(",");
                    sb.append(decf.format(of.calcTotal(this.order))).append(",");
                    sb.append(of.payID).append(",");
                    sb.append(finSn).append(",");
                    sb.append(of.employee_id).append(",");
                    sb.append(removeComma(of.employee_name)).append(",");
                    sb.append(of.void_by_id).append(",");
                    sb.append(removeComma(of.void_by_name)).append(",");
                    sb.append(df.format(of.orderTime)).append(",");
                    sb.append(hf.format(of.orderTime)).append(",\n");
                    writer.append(sb.toString());
                    sb = new StringBuilder();
                }
                onlyHeader = false;
            }

            // Local copy that may be cut to its first comma-separated part; since cutting again
            // yields the same text, later tenders see the same value.
            String vipID = this.order.vipID;
            // stays true while no tender line has been written
            boolean noTender = true;
            for (int i = 0; i < this.order.orderTenders.size(); i++) {
                OrderTender ot = this.order.orderTenders.get(i);
                String sn = ot.sn;
                // A usable vip id leads to the VIP layout; otherwise card details are pulled out
                // of the tender's sn.
                if (!needSKipVIP(vipID)) {
                    if (this.order.getStatusBit(Order.STATUS_CHARGE_ACCOUNT) && vipID != null) {
                        vipID = vipID.split(",")[0];
                    }
                    sb.append("M,");
                    sb.append(removeComma(ot.name)).append(",");
                    sb.append(decf.format(ot.total)).append(",");
                    sb.append(ot.payID).append(",");
                    sb.append(ot.sn == null ? "" : sn).append(",,");
                    // The vip id follows seven empty columns unless the sn contains "RD:".
                    if (vipID != null && (sn == null || !sn.contains("RD:"))) {
                        sb.append(",,,,,,,").append(vipID);
                    }
                } else {
                    String panInfo = "";
                    // Text after the seven-character marker, with asterisks removed, becomes
                    // panInfo and sn is cut before the marker; e.g. "AB PANSCH:12**34" gives
                    // panInfo "1234" and sn "AB ". A marker at index 0 changes nothing.
                    if (ot.sn != null && ot.sn.contains("PANSCH:")) {
                        try {
                            int idx = ot.sn.indexOf("PANSCH:");
                            if (idx > 0) {
                                panInfo = ot.sn.substring(idx + 7).replaceAll("\\*", "");
                                sn = ot.sn.substring(0, idx);
                            }
                        } catch (Exception e) {
                            panInfo = "";
                        }
                    }
                    // The checks below run after the marker step and replace its panInfo when they
                    // match. Here panInfo is four characters after the first colon following
                    // "PAN", a comma, then the text after the last colon; e.g. "AC:1 PAN:1234
                    // SC:X" gives "1234,X" and sn "AC:1". A string too short for these cuts falls
                    // into the catch with panInfo empty.
                    if (ot.sn != null && ot.sn.contains("AC:") && ot.sn.contains("PAN:") && ot.sn.contains("SC:")) {
                        try {
                            int lastIndexOf = ot.sn.lastIndexOf(":");
                            int panIndex = ot.sn.indexOf("PAN");
                            int colonIndex = ot.sn.indexOf(":", panIndex);
                            Log.e(TAG, "pan_sch " + lastIndexOf + " " + panIndex + " " + colonIndex);
                            panInfo = ot.sn.substring(colonIndex + 1, colonIndex + 5) + ","
                                    + ot.sn.substring(lastIndexOf + 1);
                            Log.e(TAG, "pan_sch " + panInfo);
                            sn = ot.sn.substring(0, panIndex - 1);
                        } catch (Exception e) {
                            Log.e(TAG, "pan error " + e.toString());
                            panInfo = "";
                        }
                    } else if (ot.sn != null && ot.sn.contains("AC:") && ot.sn.contains("PAN:") && ot.sn.contains("TID:")
                            && ot.sn.contains("TOKEN:")) {
                        try {
                            String[] ss = ot.sn.split(" ");
                            panInfo = "";
                            for (int j = 0; j < ss.length; j++) {
                                String part = ss[j];
                                if (part.startsWith("PAN")) {
                                    panInfo = part.substring(4) + ",,";
                                }
                                if (part.startsWith("TOKEN")) {
                                    panInfo = panInfo + part.substring(6);
                                    break;
                                }
                            }
                            sn = ss[0] + " " + ss[1];
                        } catch (Exception e) {
                            Log.e(TAG, "pan error " + e.toString());
                            panInfo = "";
                        }
                    } else if (ot.sn != null && ot.sn.contains("AC:") && ot.sn.contains("PAN:") && ot.sn.contains("TID:")) {
                        try {
                            String[] ss = ot.sn.split(" ");
                            panInfo = "";
                            for (int j = 0; j < ss.length; j++) {
                                String part = ss[j];
                                if (part.startsWith("PAN")) {
                                    panInfo = part.substring(4);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "pan error " + e.toString());
                            panInfo = "";
                        }
                    }
                    sb.append("M,");
                    sb.append(removeComma(ot.name)).append(",");
                    sb.append(decf.format(ot.total)).append(",");
                    sb.append(ot.payID).append(",");
                    if (ot.sn == null) {
                        sn = "";
                    }
                    sb.append(sn).append(",,");
                    sb.append(panInfo).append(",");
                    // A vip id starting with "COMO" is appended after three empty columns.
                    if (vipID != null && vipID.startsWith("COMO")) {
                        sb.append(",,,").append(vipID);
                    }
                }
                sb.append("\n");
                writer.append(sb.toString());
                sb = new StringBuilder();
                noTender = false;
                onlyHeader = false;
            }

            // One T line per tax: sanitized name, total, tax id and serial number.
            for (int i = 0; i < this.order.ordertaxs.size(); i++) {
                OrderTax tax = this.order.ordertaxs.get(i);
                sb.append("T,");
                sb.append(removeComma(tax.name)).append(",");
                sb.append(decf.format(tax.total)).append(",");
                sb.append(tax.taxID).append(",");
                sb.append(tax.sn == null ? "" : tax.sn).append(",\n");
                writer.append(sb.toString());
                sb = new StringBuilder();
                onlyHeader = false;
            }

            // onlyHeader is still true only when every collection above was empty. A zero subtotal
            // and zero order total then write one ZERO TENDER line with id 999 and clear noTender,
            // so the fallback below adds nothing.
            if (onlyHeader) {
                if (this.order.subTotal.doubleValue() == 0.0 && this.order.orderTotal.doubleValue() == 0.0) {
                    writer.append("M," + removeComma("ZERO TENDER") + ",0,999,,\n");
                    noTender = false;
                }
            }
            // With no tender written, the fallback is OPEN CHECK with id 1000 when
            // EXPORT_CSV_WHEN_HOLD is set, otherwise ZERO TENDER with id 999.
            if (noTender) {
                if (ePOSApplication.EXPORT_CSV_WHEN_HOLD) {
                    writer.append("M," + removeComma("OPEN CHECK") + ",0,1000,,\n");
                } else {
                    writer.append("M," + removeComma("ZERO TENDER") + ",0,999,,\n");
                }
            }

            //File Closing
            writer.flush();
            // The writer is closed before the rename; the finally block closes it again, which a
            // closed FileWriter ignores.
            writer.close();
            File f = new File(name + ".tmp");
            // retry the rename a few times before giving up
            int retry = 0;
            // Up to three rename attempts, 100 ms apart; if none succeeds the data stays in the
            // .tmp file.
            while (retry < 3) {
                try {
                    if (f.renameTo(new File(name + ".csv"))) {
                        break;
                    }
                    Thread.sleep(100L);
                    retry++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and a partly written .tmp file may remain; "CSV
            // EXPORTED" below is logged either way.
            Log.e(TAG, e.toString());
        } finally {
            Log.e(TAG, "CSV EXPORTED");
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Strips every double quote; a null name throws.
     */
    public String removeQuotation(String name) {
        return name.replaceAll("\"", "");
    }

    /**
     * Always returns seven columns. A serviceRound in the refund range gives "REFUND
     * ALL,<round>,Reason n" with n counted from 1, e.g. REFUND_ALL_START + 2 gives "Reason 3". The
     * exchange range is handled the same way, and other rounds give three empty columns. Void-by
     * id and name, price level and area follow.
     */
    public String handleRefundAndExchange(Orderitem oi1) {
        String serviceID = "";
        if (oi1.serviceRound >= FunctionList.REFUND_ALL_START && oi1.serviceRound <= FunctionList.REFUND_ALL_END) {
            serviceID = "REFUND ALL," + oi1.serviceRound + ",Reason " + (oi1.serviceRound - FunctionList.REFUND_ALL_START + 1);
        } else if (oi1.serviceRound >= FunctionList.EXCHANGE_ITEM_START && oi1.serviceRound <= FunctionList.EXCHANGE_ITEM_END) {
            serviceID = "EXCHANGE," + oi1.serviceRound + ",Reason " + (oi1.serviceRound - FunctionList.EXCHANGE_ITEM_START + 1);
        } else {
            serviceID = ",,";
        }
        if (serviceID.length() > 0) {
            serviceID = serviceID + "," + oi1.void_by_id + "," + oi1.void_by_name;
        }
        serviceID = serviceID + "," + oi1.priceLevel + "," + oi1.areaID;

        return serviceID;
    }

    /**
     * Null becomes empty; each "\nSCH" is removed first, then every remaining newline, then the
     * ends are trimmed; e.g. "AB\nSCH\nCD" gives "ABCD".
     */
    private String removeSCH(String s) {
        if (s == null)
            s = "";

        return s.replace("\nSCH", "").replace("\n", "").trim();
    }


    /**
     * An empty list creates no folder or file. Each entry gives one F line with its type code,
     * date, time, terminal and employee id. The rename is tried once and its result only logged,
     * and exceptions are swallowed. Setting writer to null after closing stops the finally block
     * from closing it again.
     */
    public void exportTS(List<EmployeeTS> timeSheets) {
        FileWriter writer = null;
        StringBuilder sb = null;
        try {
            if (timeSheets.size() > 0) {
                File fo = new File(DEFAULT_FOLDER);
                if (!fo.exists()) {
                    fo.mkdir();
                }
                String name = getFullFilePathForTS();
                writer = new FileWriter(name + ".tmp");
                sb = null;
                for (int i = 0; i < timeSheets.size(); i++) {
                    sb = new StringBuilder();
                    EmployeeTS timeStamp = timeSheets.get(i);
                    sb.append("F").append(",");
                    sb.append((timeStamp.type + FunctionList.CLOCK_IN)).append(",");
                    sb.append(df.format(timeStamp.recordTime)).append(",");
                    sb.append(hf.format(timeStamp.recordTime)).append(",");
                    sb.append(ePOSApplication.termID).append(",");
                    sb.append(timeStamp.employeeID).append(",");
                    sb.append("\n");
                    writer.append(sb.toString());
                }
                writer.flush();
                writer.close();
                writer = null;
                File f = new File(name + ".tmp");
                boolean res = f.renameTo(new File(name + ".csv"));
                Log.e("HKHK", "rename " + name + ".tmp" + " " + res);
            }
        } catch (Exception e) {

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps only ASCII letters, digits and spaces, so quotes, accents and punctuation go along
     * with commas; e.g. "Fish, Chips & Co." gives "Fish Chips  Co". Null gives an empty string.
     */
    public String removeComma(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[^a-zA-Z0-9 ]", "");
    }

    /**
     * Needs the order field set; builds site, store, terminal, order id, "IP" plus address and a
     * timestamp to the second, with no extension.
     */
    public String getFullFilePath(String folder) {
        return folder + "sales-" + ePOSApplication.WBO_SITE_NAME + "-" + ePOSApplication.WBO_STORE_NUMBER + "-" +
                ePOSApplication.termID + "-" +
                order.id
                + "-IP" + ePOSApplication.IPADDRESS + "-" + ff.format(System.currentTimeMillis());
    }

    /**
     * The English locale fixes '.' as the separator; e.g. -1 gives "-1.00", so the sign stays in
     * the quantity column.
     */
    public String getDouble(double amt) {
        return String.format(Locale.ENGLISH, "%.2f", amt);
    }

    /**
     * Clock files always go to DEFAULT_FOLDER, carry no order id, and write the IP address without
     * the "IP" prefix.
     */
    public String getFullFilePathForTS() {
        return DEFAULT_FOLDER + "ClockInfo-" + ePOSApplication.WBO_SITE_NAME + "-" + ePOSApplication.WBO_STORE_NUMBER + "-" +
                ePOSApplication.termID + "-"
                + ePOSApplication.IPADDRESS + "-" + ff.format(System.currentTimeMillis());
    }

}
