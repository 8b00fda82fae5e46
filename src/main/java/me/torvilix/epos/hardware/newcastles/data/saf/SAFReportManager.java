/*
 * Turns SAF replies from the card terminal into a printed report and a pending count. finishSAF
 * parses the JSON into RootSAF and queues getReport's output on the HardwareManager. getReport
 * lays out a title, the terminal id and three category blocks through addSAFType, which calls
 * addSAFRecord for each record only when SUMMARY_MODE is false. addLine supplies rules and
 * spacing. finishSAFStatus parses the same shape and copies the pending count into
 * CreditCardService4NewCastles.SAF_PENDING.
 */
package me.torvilix.epos.hardware.newcastles.data.saf;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.newcastles.CreditCardService4NewCastles;
import me.torvilix.epos.report.NameQtyTotalLabel;
import me.torvilix.epos.report.NameTotalLabel;
import me.torvilix.epos.report.ReportNCSFormat;
import me.torvilix.epos.report.TitleLabel;
import me.torvilix.epos.ui.activity.MultipleItem;

public class SAFReportManager {

    /**
     * True by default, so each category prints only its title and total row, not its records.
     */
    public static boolean SUMMARY_MODE = true;

    public static ReportNCSFormat getReport(RootSAF rootSAF){
        List<MultipleItem> items = new ArrayList<MultipleItem>();
        try {
            items.add(new MultipleItem(1, 1, new TitleLabel("SAF Report", 17, 20)));
            items.add(new MultipleItem(1, 1, new TitleLabel("TID:" + rootSAF.data.data.terminalId, 17, 20)));
            addLine(items, "-");
            addLine(items,"");
            addLine(items,"");

            // Takes the first three categories by position. A shorter list or a null data chain
            // throws; the error is logged and the items built so far are still returned.
            List<SAFType> types = rootSAF.data.data.SafDetails;

            addSAFType(items,types.get(0));
            addLine(items,"");
            addLine(items,"");

            addSAFType(items,types.get(1));
            addLine(items,"");
            addLine(items,"");

            addSAFType(items,types.get(2));

        }catch (Exception ex){
            Log.e("NCS", "saf error "+ex.getMessage());
        }
        return new ReportNCSFormat(items);
    }

    /**
     * The report is printed only if the raw reply does not contain "Failed" anywhere. Parse errors
     * are logged and the report is not printed.
     */
    public static void finishSAF(String dataJSON){
        try {
            if(!dataJSON.contains("Failed")){
                RootSAF rootSAF = JSON.parseObject(dataJSON, RootSAF.class);
                // Queues the report on the HardwareManager got from the application context.
                HardwareManager hm = HardwareManager.getHM(ePOSApplication.context);
                hm.addJob(getReport(rootSAF));
            }

        }catch (Exception ex){
            Log.e("NCS", "saf error "+ex.getMessage());
        }
    }

    public static void finishSAFStatus(String dataJSON){
        try {
            if(!dataJSON.contains("Failed")){
                RootSAF rootSAF = JSON.parseObject(dataJSON, RootSAF.class);
                List<SAFType> types = rootSAF.data.data.SafDetails;
                for(int i  =0 ; i<types.size(); i++){
                    SAFType t = types.get(i);
                    // The first category whose name matches TYPE_PENDING, ignoring case, wins. If
                    // none matches, SAF_PENDING keeps its old value, and any parse or null error
                    // is swallowed.
                    if(t.SafType.equalsIgnoreCase(SAFType.TYPE_PENDING)){
                        CreditCardService4NewCastles.SAF_PENDING = t.SafCount;
                        break;
                    }
                }
            }

        }catch (Exception ex){}
    }

    public static void addSAFType(List<MultipleItem> items,SAFType type){
        items.add(new MultipleItem(1, 1, new TitleLabel(type.SafType, 17, 20)));
        // Records are listed, numbered from 1 with a blank line after each, only when SUMMARY_MODE
        // is false and the list is non-empty.
        if(!SUMMARY_MODE) {
            List<SAFRecord> records = type.SafRecords;
            if (records != null && records.size() > 0) {
                addLine(items, "-");
                for (int i = 0; i < records.size(); i++) {
                    addSAFRecord(items, i + 1, records.get(i));
                    addLine(items, "");
                }
            }
        }
        addLine(items, "-");
        // Count and total are printed as received, for example count "3" and total "45.00".
        items.add(new MultipleItem(2, 1, new NameQtyTotalLabel("Total :", type.SafCount + "", type.SafTotal, "")));
    }

    public static void addSAFRecord(List<MultipleItem> items,int index ,SAFRecord record){
        try {
            // Rows follow the order of getDeclaredFields, which Java does not guarantee.
            Field fields[] = record.getClass().getDeclaredFields();
            items.add(new MultipleItem(1, 1, new TitleLabel("Record " + index, 17, 20)));
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                Log.e("NCS", "name:value " + f.getName() + " " + f.get(record));
                try {
                    // A null field value throws on toString. The inner catch logs it and skips
                    // only that row.
                    items.add(new MultipleItem(2, 1, new NameTotalLabel(f.getName(), f.get(record).toString())));
                } catch (Exception ext) {
                    Log.e("NCS","saf error "+ext.getMessage());
                }
            }
        }catch (Exception ex1){
            Log.e("NCS", "saf error "+ex1.getMessage());
        }
    }

    public static void addLine(List<MultipleItem> items,String lineC){
        // Passes lineC as both arguments to StringUtil.leftAdjust with width 40. Callers pass "-"
        // for a rule and "" for a spacer.
        items.add((new MultipleItem(1, 1, new TitleLabel(StringUtil.leftAdjust(lineC, 40, lineC), 3))));
    }
}
