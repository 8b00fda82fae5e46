/*
 * Builds an end-of-day cash-out report as a list of display rows by running a series of raw SQL
 * aggregate queries through ORMLite DAOs over closed orders, payments, taxes, pay-ins and
 * pay-outs, media declarations, void logs and the function log. genReport(filters) lets the base
 * class take the filters, then appends title rows (type 1) and name/qty/total rows (type 2) to the
 * inherited datas list, section by section, with addLine and addBlank as separators. Each WHERE
 * clause is built from getTimeWhere, getTermID and getWaiterSQL, so the terminal choice and the
 * static emp filter narrow most sections the same way. Cash figures from the media section feed
 * the cash balance and the declared-versus-actual comparison further down.
 */
package me.torvilix.epos.report;

import android.util.Log;
import android.view.Gravity;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.R;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.CashDeclare;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.MediaDeclareItem;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.PayInOut;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.ui.LocaleManager;
import me.torvilix.epos.ui.activity.MultipleItem;

/**
 * The datas list, the lists buffer, TERMID, PRICEF, addLine, addBlank, getTermID and setReportData
 * come from the BaseReport hierarchy. genReport(filters) appends to datas and never clears it.
 */
public class EODReport extends BaseReport {

    /**
     * Static, so one value is shared by every instance. While it is non-null, getWaiterSQL adds an
     * equality on the given staff column to each query that calls it, and genReport adds a name
     * header row.
     */
    public static Employee emp = null;
    /**
     * When non-empty, this text is printed as the title row in place of the Z-number line.
     */
    public String shiftTitle = "";
    public boolean GROSS_SALE_REMOVE_DISCOUNT = true;
    @Override
    public String getName() {
        return LocaleManager.getLocaleString(R.string.rpt_cashoutreport);
    }

    /**
     * Runs no queries and returns datas as it stands: whatever earlier genReport(filters) calls
     * appended, or an empty or unset list if none ran.
     */
    public List<MultipleItem> genReport() {
        return datas;
    }

    /**
     * Returns an SQL fragment over orderpay.type. true keeps only service-charge and tips rows,
     * for the Service Charges section. false drops both types, for the Discounts section, so
     * charges are not counted as discounts.
     */
    private String isOrNotCharge(boolean required){
        if(required){
            return " AND (orderpay.type = " + OrderFinancial.FINANCIAL_SERVICE_CHARGE + " OR orderpay.type = " + OrderFinancial.FINANCIAL_TIPS + ") ";
        }
        return " AND (orderpay.type != " + OrderFinancial.FINANCIAL_SERVICE_CHARGE + " AND orderpay.type != " + OrderFinancial.FINANCIAL_TIPS + ") ";
    }

    @Override
    public List<MultipleItem> genReport(HashMap<String, ReportFilter> filters){
        // Base handling of the filters runs first. The rest of the method reads inherited state
        // such as TERMID and appends to datas.
        super.genReport(filters);
        try {
            // When the EODGSDISC setting is true (the default if unset), gross sales add the
            // major-group discount back onto each line total. The query chosen below depends on
            // this.
            boolean removeDiscount = SettingUtils.getInstance().getSetting( "EODGSDISC", true);
            Dao orderDao = DAO.getInstance().getDao(Order.class);
            String termIDs = "";
            List<Long> termID = new ArrayList();
            // TERMID 0 means all terminals. In that case the header lists every terminal that
            // closed an order in range, in ascending order. Otherwise it shows only the selected
            // id.
            if(TERMID ==0) {
                GenericRawResults<Object[]> tr = orderDao.queryRaw("select DISTINCT closebytermid from ordermain  where closetime " + getTimeWhere() + " AND isclosed = 1 ORDER BY closebytermid ASC", new DataType[]{DataType.LONG});
                for (Object[] obj : tr) {
                    Long id = (Long) obj[0];
                    // The termID list size tells whether this is the first id, so a comma is added
                    // only between ids. For example, ids 1 and 3 give "1,3".
                    termIDs = termIDs + (termID.size() == 0 ? "" : ",") + id;
                    termID.add(id);
                }
            }else{
                termIDs = TERMID + "";
            }

            // First row of every report. With no closed orders and TERMID 0, termIDs stays empty
            // and only the label is shown.
            datas.add(new MultipleItem(1, 1,  new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_terms) + termIDs, Gravity.CENTER, 20)));

            // This reads the static employee filter.
            if(this.emp != null){
                // Identifies the staff member the whole report is limited to.
                datas.add(new MultipleItem(1, 1,  new TitleLabel(this.emp.FirstName + " " + this.emp.LastName + " id: " + this.emp.recordID, Gravity.CENTER, 20)));
            }



            double ttlamt = 0;
            String SQL ;
            // Net amounts strip VAT that is included in the price: amt - amt*vat/(100+vat). For
            // example, amt 120 with vat 20 gives 120 - 120*20/120 = 100. In the discount-removed
            // form, amt is linetotal+mjgDiscAmt.
            if(removeDiscount) {
                SQL = "select majorgroup_id,majorgroup_name,sum(qty) as ttlqty,sum(linetotal+mjgDiscAmt) as ttlamt ,sum((linetotal+mjgDiscAmt)- (linetotal+mjgDiscAmt)*vat/(100+vat)) as netamt  " +
                        "from orderitem,ordermain  where recordtime " + getTimeWhere() + " AND orderitem.orderid = ordermain.id AND isclosed = 1 " + getTermID("closeByTermID") + getWaiterSQL("closeByStaffID") + " group by orderitem.majorgroup_id Order By orderitem.majorgroup_id ASC";
            }else{
                SQL = "select majorgroup_id,majorgroup_name,sum(qty) as ttlqty,sum(linetotal) as ttlamt ,sum(linetotal- linetotal*vat/(100+vat)) as netamt   " +
                        "from orderitem,ordermain  where recordtime " + getTimeWhere() + " AND orderitem.orderid = ordermain.id AND isclosed = 1 " + getTermID("closeByTermID") + getWaiterSQL("closeByStaffID") + " group by orderitem.majorgroup_id Order By orderitem.majorgroup_id ASC";
            }
            Log.e("HKHKHK", "sql " + SQL);
            // Column types must match the select order: group id, group name, quantity, gross
            // amount, net amount.
            GenericRawResults<Object[]> rawResults =
                    orderDao.queryRaw(SQL,
                            new DataType[]{DataType.LONG, DataType.STRING, DataType.DOUBLE, DataType.DOUBLE,  DataType.DOUBLE});

            double totalNet = 0;
            // Each major-group row is kept in lists so it can be printed twice, once with gross
            // and once with net. ttlamt and totalNet gather the two grand totals.
            for (Object[] resultArray : rawResults) {
                String name = "" + resultArray[1];
                double qty = (double) resultArray[2] ;
                double total =(double) resultArray[3];
                double net =(double) resultArray[4];
                NameQtyTotal a = new NameQtyTotal(name, qty, total, net);

                lists.add(a);
                double d = (double) resultArray[2] ;
                ttlamt += (double) resultArray[3];
                totalNet += (double) resultArray[4];
            }
            Log.e("HKHK", "Total amt is " + ttlamt);
            // Closes the cursor before rawResults is reused for the next query.
            rawResults.close();



            // A non-empty shiftTitle takes precedence. Otherwise the Z-number line is shown unless
            // the application-wide REPORT_SKIP_DATE_TIME flag is set.
            if(shiftTitle.length() > 0 ){
                datas.add(new MultipleItem(1, 1,  new TitleLabel(shiftTitle, Gravity.CENTER, 20)));
            }else {
                if(!ePOSApplication.REPORT_SKIP_DATE_TIME)
                datas.add(new MultipleItem(1, 1,  new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_zno) + SPIDUtils.getInstance().getIDForTag("Z"), Gravity.CENTER, 20)));
            }



            datas.add(new MultipleItem(1, 1,  new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_sales), Gravity.LEFT, 20)));
            datas.add(new MultipleItem(1, 1,  new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_mjg), Gravity.LEFT, 20)));
            for(NameQtyTotal nqt : lists){
                // Quantity is cast to int for display, so 2.5 prints as 2, while amounts keep
                // PRICEF formatting.
                datas.add(new MultipleItem(2, 1,  new NameQtyTotalLabel(nqt.name, "" + (int)nqt.qty, PRICEF.format(nqt.total))));
            }

            addLine();
            datas.add(new MultipleItem(2, 1,  new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_grosssale), "", PRICEF.format(ttlamt))));
            addBlank();

            // Second pass over the same groups prints net-of-VAT amounts, ending in the net sales
            // total.
            for(NameQtyTotal nqt : lists){
                datas.add(new MultipleItem(2, 1,  new NameQtyTotalLabel(nqt.name, "" + (int)nqt.qty, PRICEF.format(nqt.net))));
            }

            addLine();
            datas.add(new MultipleItem(2, 1,  new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_netsales), "", PRICEF.format(totalNet))));


            addBlank();

            // Emptied once both major-group listings are printed; lists is not read again in this
            // method.
            lists.clear();

            // From here on, an exception logs its message and ends the report at the failing
            // section. Rows already added stay in datas and are still returned.
            try {
                datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_discounts), Gravity.LEFT, 20)));
                // Discounts are non-tender payments (isTender = 0) that are neither service
                // charges nor tips, grouped by payid. Unlike the later payment sections, this one
                // filters on closetime rather than ordertime.
                SQL = "select payid, name,count(orderpay.id) as ttlqty,sum(orderpay.total) as linetotal from orderpay,ordermain  " +
                        "where ordermain.id = orderpay.orderid AND closetime " + getTimeWhere() + " AND isTender =0 AND isclosed = 1 " + isOrNotCharge(false) + getTermID("closeByTermID") + getWaiterSQL(("closeByStaffID")) + " group by payid";
                rawResults =  orderDao.queryRaw(SQL, new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.DOUBLE});
                int ttlqty = 0;
                ttlamt = 0;
                for (Object[] resultArray : rawResults) {
                    // toUpperCase on a null name would throw NullPointerException and stop all
                    // later sections through the catch.
                    String name = ((String) resultArray[1]).toUpperCase();
                    long id = (long) resultArray[0] ;
                    ttlqty += (int) resultArray[2];
                    datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("" + name, "" + (int) resultArray[2],PRICEF.format(resultArray[3]),"")));
                    ttlamt += (double) resultArray[3];
                }
                rawResults.close();

                addLine();
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_total) + " :", "" + ttlqty, PRICEF.format(ttlamt), "")));
                addBlank();

                datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_itemdiscounts), Gravity.LEFT, 20)));
                addBlank();
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("By Major Group", "", "","")));
                // Item-level discounts per major group. Only order items with a non-zero discount
                // amount are included.
                SQL = "select majorgroup_id,majorgroup_name,sum(qty) as ttlqty,sum(discAmount) as ttlamt    from orderitem,ordermain  where recordtime " +
                        getTimeWhere() + " AND orderitem.orderid = ordermain.id AND isclosed = 1  AND orderitem.discamount != 0" + getTermID("closeByTermID") + getWaiterSQL(("closeByStaffID")) + " group by orderitem.majorgroup_id Order By orderitem.majorgroup_id ASC";
                rawResults =  orderDao.queryRaw(SQL, new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.DOUBLE});
                ttlqty = 0;
                ttlamt = 0;
                for (Object[] resultArray : rawResults) {
                    String name = ((String) resultArray[1]).toUpperCase();
                    ttlqty += (int) resultArray[2];
                    datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("" + name, "" + (int) resultArray[2],PRICEF.format(resultArray[3]),"")));
                    ttlamt += (double) resultArray[3];
                }
                rawResults.close();
                addLine();
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("Total :", "" + ttlqty, PRICEF.format(ttlamt), "")));

                addBlank();
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("By Disc Name", "", "","")));
                // A failure in the by-name breakdown is swallowed here, so the service charge
                // section and everything after it still run. The by-name total line may be
                // missing.
                try {
                    // count(discID) counts discounted item rows per discount name. Groups are
                    // keyed by name only, so two discount ids sharing a name fall into one row.
                    SQL = "select discID,discName,count(discID) as ttlqty,sum(discAmount) as ttlamt    from orderitem,ordermain  where recordtime " +
                            getTimeWhere() + " AND orderitem.orderid = ordermain.id AND isclosed = 1  AND orderitem.discamount != 0" + getTermID("closeByTermID") + getWaiterSQL(("closeByStaffID")) + " group by discName";
                    rawResults = orderDao.queryRaw(SQL, new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.DOUBLE});
                    ttlqty = 0;
                    ttlamt = 0;
                    for (Object[] resultArray : rawResults) {
                        String name = ((String) resultArray[1]).toUpperCase();
                        ttlqty += (int) resultArray[2];
                        datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("" + name, "" + (int) resultArray[2],PRICEF.format(resultArray[3]),"")));
                        ttlamt += (double) resultArray[3];
                    }
                    rawResults.close();
                    addLine();
                    datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("Total :", "" + ttlqty, PRICEF.format(ttlamt), "")));
                }catch(Exception ex){}

                addBlank();
                datas.add(new MultipleItem(1, 1, new TitleLabel("Service Charges", Gravity.LEFT, 20)));
                // Service charges and tips: non-tender payments that pass isOrNotCharge(true),
                // grouped and ordered by payid.
                SQL = "select payid, name,count(orderpay.id) as ttlqty,sum(total) as linetotal from orderpay,ordermain  " +
                        "where ordertime " + getTimeWhere() + " AND isTender =0 " + isOrNotCharge(true) + " AND orderpay.orderid = ordermain.id AND isclosed = 1 " + getTermID("closeByTermID") + getWaiterSQL(("closeByStaffID")) + " group by payid order by payid ASC ";
                rawResults =  orderDao.queryRaw(SQL, new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.DOUBLE});
                ttlqty = 0;
                ttlamt = 0;
                for (Object[] resultArray : rawResults) {
                    String name = ((String) resultArray[1]).toUpperCase();
                    long id = (long) resultArray[0] ;
                    ttlqty += (int) resultArray[2];
                    datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("" + name, "" + (int) resultArray[2],PRICEF.format(resultArray[3]),"")));

                    ttlamt += (double) resultArray[3];
                }
                rawResults.close();
                addLine();
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_total) + " :", "" + ttlqty, PRICEF.format(ttlamt),"")));
                addBlank();

                // Lets the tax title be printed only once, just before the first tax row. With no
                // tax rows the title is skipped, but the line and a zero total are still added.
                boolean headerAdded = false;


                SQL = "select taxid, name,count(ordertax.id) as ttlqty,sum(total) as total from ordertax,ordermain  " +
                        "where ordertime " + getTimeWhere() + " AND ordertax.orderid = ordermain.id AND isclosed = 1 " + getTermID("closeByTermID") + getWaiterSQL(("closeByStaffID")) + " group by taxid order by taxid ASC ";
                rawResults =  orderDao.queryRaw(SQL, new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.DOUBLE});
                ttlqty = 0;
                ttlamt = 0;
                for (Object[] resultArray : rawResults) {
                    String name = ((String) resultArray[1]).toUpperCase();
                    long id = (long) resultArray[0] ;
                    ttlqty += (int) resultArray[2];
                    if(!headerAdded){
                        headerAdded = true;
                        datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_tax), Gravity.LEFT, 20)));
                    }
                    datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("" + name, "" + (int) resultArray[2],PRICEF.format(resultArray[3]),"")));

                    ttlamt += (double) resultArray[3];
                }
                rawResults.close();

                addLine();
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_total) + " :", "" + ttlqty, PRICEF.format(ttlamt),"")));
                addBlank();

                datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_mediasales), Gravity.LEFT, 20)));

                // cR gathers the cash (payid 1) tender amount for the cash balance section.
                // refundCash counts cash tender rows with a negative total.
                double cR = 0;
                int refundCash = 0;
                // This query only counts cash refunds. Their amounts are already inside the cash
                // sum of the next query, so only the count is corrected.
                SQL = "select payid, name,count(orderpay.id) as ttlqty,sum(total) as linetotal from orderpay,ordermain  " +
                        "where ordertime " + getTimeWhere() + " AND isTender =1 AND orderpay.orderid = ordermain.id AND isclosed = 1 AND payid = 1 AND total < 0 " + getTermID("closeByTermID") + getWaiterSQL(("closeByStaffID")) + " group by payid";
                rawResults =  orderDao.queryRaw(SQL, new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.DOUBLE});
                for (Object[] resultArray : rawResults) {
                    refundCash += (int) resultArray[2];
                }
                Log.e("REPP",SQL + " " + refundCash);
                // All tender payments grouped by payid. Each row gives the media-sales line, feeds
                // the grand total and builds the system-side figures for the declaration
                // comparison.
                SQL = "select payid, name,count(orderpay.id) as ttlqty,sum(total) as linetotal from orderpay,ordermain  " +
                        "where ordertime " + getTimeWhere() + " AND isTender =1 AND orderpay.orderid = ordermain.id AND isclosed = 1 " + getTermID("closeByTermID") + getWaiterSQL(("closeByStaffID")) + " group by payid";
                Log.e("REPP",SQL);
                rawResults =  orderDao.queryRaw(SQL, new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.DOUBLE});
                HashMap<Long, CashDeclare> dcList = new HashMap<>();
                ttlqty = 0;
                ttlamt = 0;
                long ttlqty2 = 0;
                for (Object[] resultArray : rawResults) {
                    String name = ((String) resultArray[1]).toUpperCase();
                    long id = (long) resultArray[0] ;
                    if(id==1){
                        name = "CASH";
                    }
                    // The cash count has the refund rows taken off. For example, 10 cash payment
                    // rows of which 2 are negative print a quantity of 8, while the amount is the
                    // plain sum.
                    datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("" + name, id==1? (int) resultArray[2] - refundCash + "": (int) resultArray[2] + "",PRICEF.format(resultArray[3]),"")));
                    if(id == 1) {
                        ttlqty += (int) resultArray[2];
                        cR += (double) resultArray[3];
                    }
                    ttlqty2 += (int) resultArray[2];
                    ttlamt += (double) resultArray[3];

                    // One CashDeclare per payid holds the system total. The media declare section
                    // reads it back by payid as the actual figure.
                    CashDeclare cashDeclare = new CashDeclare();
                    cashDeclare.payID = (long)resultArray[0];
                    cashDeclare.name = (String)resultArray[1];
                    cashDeclare.total = (double)resultArray[3];
                    dcList.put(new Long(cashDeclare.payID), cashDeclare);

                }
                // ttlqty now holds the net cash payment count, which the Cash Taken row prints.
                ttlqty -= refundCash;
                rawResults.close();
                addLine();
                // The grand count covers all media with only cash refunds taken off. ttlqty2 -
                // refundCash is the same as ttlqty after the adjustment above plus the non-cash
                // counts.
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_total) + " :", "" + (ttlqty2 - refundCash), PRICEF.format(ttlamt),"")));


                try {
                    // The per-terminal media breakdown is built only when all terminals are
                    // selected and more than one terminal closed orders in range.
                    if (TERMID ==0) {
                        SQL = "select count(DISTINCT closebytermid) as cnt from ordermain  where closetime " + getTimeWhere() + getWaiterSQL(("closeByStaffID"))  + " AND isclosed = 1 ";
                        GenericRawResults<Object[]> tr = orderDao.queryRaw(SQL, new DataType[]{DataType.LONG});
                        long c  = 0;
                        for (Object[] obj : tr) {
                            // The count query returns a single row, so c ends up as the number of
                            // distinct closing terminals.
                            Long id = (long) obj[0] ;
                            c = id;
                        }
                        Log.e("REPORT", "no of term " + c);
                        if (c>1) {
                            addBlank();
                            datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("Media By Terminal", "", "", "")));
                            addLine();
                            SQL = "select payid, name,count(orderpay.id) as ttlqty,sum(total) as linetotal ,closebytermid as tid from orderpay,ordermain  " +
                                    "where ordertime " + getTimeWhere() + " AND isTender =1 AND orderpay.orderid = ordermain.id AND isclosed = 1 and payid =1 and total < 0" + getTermID("closeByTermID") + getWaiterSQL(("closeByStaffID")) + " group by closebytermid,payid order by closebytermid,payid";
                            // cash refunds per terminal; the result is not used
                            orderDao.queryRaw(SQL, new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.DOUBLE, DataType.INTEGER}).close();
                            SQL = "select payid, name,count(orderpay.id) as ttlqty,sum(total) as linetotal ,closebytermid as tid from orderpay,ordermain  " +
                                    "where ordertime " + getTimeWhere() + " AND isTender =1 AND orderpay.orderid = ordermain.id AND isclosed = 1 " + getTermID("closeByTermID") + getWaiterSQL(("closeByStaffID")) + " group by closebytermid,payid order by closebytermid,payid";

                            rawResults = orderDao.queryRaw(SQL, new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.DOUBLE, DataType.INTEGER});
                            // Rows come ordered by terminal, so a header is printed each time the
                            // terminal id changes. It starts at -1 so the first row always gets
                            // one.
                            int t = -1;
                            for (Object[] resultArray : rawResults) {
                                Integer ty = (int) resultArray[4];
                                if (t != ty) {
                                    t = ty;
                                    addBlank();
                                    datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_terminal) + " : " + ty, "", "", "")));
                                }
                                String name = ((String) resultArray[1]).toUpperCase();
                                long id = (long) resultArray[0] ;
                                if(id==1){
                                    name = "CASH";
                                }
                                // Per-terminal cash counts are printed as raw payment counts,
                                // without refund rows taken off.
                                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("" + name, "" + (int) resultArray[2],PRICEF.format(resultArray[3]),"")));
                            }
                            rawResults.close();
                        }
                    }

                }catch(Exception ex1){
                    // A failure in the per-terminal breakdown is logged here, so the cash balance
                    // and the later sections still run.
                    Log.e("REPORT","multiple term " + ex1.getMessage());
                }

                // Cash taken is the cash sales amount (payid 1) from the media section.
                ttlamt = cR;

                addBlank();
                datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_cashbalance), Gravity.LEFT, 20)));
                // The drawer figure starts from the cash tender sum gathered in the media section.
                double cashInbox = ttlamt;
                Dao mediaDeclareDao  = DAO.getInstance().getDao(PayInOut.class);
                // Pay-ins and pay-outs grouped by payid. This table filters on termID and
                // employeeID rather than the order close columns. A raw query works through any
                // DAO, so the PayInOut DAO also serves the later non-PayInOut queries.
                SQL = "select payid, name,count(id) as ttlqty,sum(total) as linetotal from payinout  where ordertime " + getTimeWhere() + getTermID("termID") + getWaiterSQL(("employeeID")) + " group by payid";
                Iterable<Object[]> aa = mediaDeclareDao.queryRaw(SQL,
                        new DataType[]{DataType.LONG,DataType.STRING, DataType.LONG,DataType.DOUBLE});



                long c = 0;
                double t = 0;
                List<Object[]> rst = new ArrayList();
                long floatCount = 0;
                long cashPickupCount = 0;
                double floatAmount = 0;
                double cashPickupAmount = 0;
                // t is 0, so the drawer starts at the cash sales amount alone.
                cashInbox = t+ttlamt;
                // Rows are grouped by payid, so each pay-in/out type arrives once. For example,
                // cash 500, a float of 100, a pickup of 200 and one other pay-out of 30 leave 500
                // + 100 - 200 - 30 = 370 in the drawer.
                for(Object[] a : aa){
                    long id = (long)a[0];
                    // 2021: float paid in, 2015: cash pickup, anything else is paid out
                    if(id == 2021){
                        floatCount = (long)a[2];
                        floatAmount = (double)a[3];
                        cashInbox+=(double)a[3];
                    }else if(id == FunctionList.CASH_PICKUP){
                        cashPickupCount = (long)a[2];
                        cashPickupAmount = (double)a[3];
                        cashInbox-=(double)a[3];
                    }else {
                        rst.add(a);
                        cashInbox-=(double)a[3];
                    }
                }
                // The count is the net cash payment count from the media section; the amount is
                // the cash sum.
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_cashtaken), "" + ttlqty, PRICEF.format(ttlamt),"+")));
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_floatpaidin), "" + floatCount, PRICEF.format(floatAmount),"+")));
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_cashpickup), "" + cashPickupCount, PRICEF.format(cashPickupAmount),"-")));



                // Every pay-out type other than float and pickup gets its own row marked "-",
                // matching its subtraction from the drawer.
                for(int i = 0; i < rst.size(); i++){
                    Object[] a = rst.get(i);
                    datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("" + a[1], "" + a[2], PRICEF.format(a[3]),"-")));
                }

                addLine();
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(""+ LocaleManager.getLocaleString(R.string.rpt_cashindrawer), "", PRICEF.format(cashInbox),"")));
                // Declared amounts per payid, summed over the declarations in range and ordered
                // ascending. The resulting map is the declared side of the comparison.
                Iterable<Object[]> bb = mediaDeclareDao.queryRaw("select payid,name, sum(total) as ttlamt  from mediadeclare,mediadeclareitem  " +
                                "where  recordtime " + getTimeWhere() + " AND  mediadeclare.id = mediadeclareitem.mdid " + getTermID("termID") + getWaiterSQL(("employeeID")) + " group by payid  order by payid ASC",
                        new DataType[]{DataType.LONG, DataType.STRING, DataType.DOUBLE}                );
                HashMap<Long, MediaDeclareItem> diList = new HashMap<>();
                for(Object[] a : bb) {
                    MediaDeclareItem dc = new MediaDeclareItem();
                    dc.payID = (long)a[0] ;
                    dc.name = (String)a[1];
                    dc.total = (double)a[2];
                    diList.put(new Long(dc.payID), dc);
                }

                addBlank();
                datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_mediadeclare), Gravity.LEFT, 20)));
                addBlank();
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("",LocaleManager.getLocaleString(R.string.rpt_mediadeclaredactual),LocaleManager.getLocaleString(R.string.rpt_mediadeclareddeclare),LocaleManager.getLocaleString(R.string.rpt_mediadeclareddiff))));

                double diff = 0;
                // The comparison walks only payids that have a declaration, sorted ascending. A
                // medium with sales but no declaration gets no row here.
                Set data = diList.keySet();
                List<Long> list = new ArrayList<>(data);
                Collections.sort(list);
                for(int i = 0; i < list.size(); i++) {
                    long key = list.get(i);
                    CashDeclare dd = dcList.get(new Long(key));
                    // A declared medium with no system total is compared against 0.
                    if(dd == null){
                        dd = new CashDeclare();
                        dd.payID = key;
                        dd.total = 0.0;
                    }
                    // For cash, the actual figure is the computed drawer amount, including floats,
                    // pickups and pay-outs, not the cash sales total.
                    if(dd.payID == 1){
                        dd.total = cashInbox;
                    }
                    MediaDeclareItem item = diList.get(new Long(key));
                    if(item==null){
                        item = new MediaDeclareItem();
                        item.total = 0.0;
                    }

                    // Difference is declared minus actual. For example, 360 declared against 370
                    // in the drawer gives -10. The row prints actual, then declared, then the
                    // difference, matching the column header above.
                    double df = item.total - dd.total;
                    diff+=df;
                    datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(item.name,PRICEF.format(dd.total), PRICEF.format(item.total), PRICEF.format(df))));
                }

                addLine();
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("" + LocaleManager.getLocaleString(R.string.rpt_total),"","", PRICEF.format(diff))));



                addBlank();
                datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_quickvoid), Gravity.LEFT, 20)));
                addBlank();
                // Quick voids (voidtype 0) are summed per voiding staff member. Only the staff
                // name, quantity and amount are shown.
                SQL = "select voidbyname,name,sum(qty),sum(linetotal),voidtype,approvedbyname,voidreason from ordervoidlog " +
                        " where voidtime " + getTimeWhere() + " AND voidtype = 0 " + getTermID("termID") + getWaiterSQL(("voidByID")) + " group by voidByID order by voidByID";
                Iterable<Object[]> a = mediaDeclareDao.queryRaw(SQL,
                        new DataType[]{DataType.STRING,DataType.STRING, DataType.DOUBLE,DataType.DOUBLE,DataType.INTEGER,DataType.STRING,DataType.STRING});
                Iterator itera = a.iterator();
                double ttlamw = 0;
                double ttlt = 0;

                while(itera.hasNext()){
                    Object[ ] o = (Object[])itera.next();
                    ttlamw+=(double)o[3];
                    ttlt+=(double)o[2];
                    double qty = (double)o[2];
                    double amt = (double)o[3];
                    String empName = (String)o[0];
                    String name= (String)o[1];
                    // The int cast binds before the negation, so a stored quantity of -3.0 prints
                    // as 3. Amounts are negated the same way for display.
                    datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(empName, "" + (int)qty*-1 , PRICEF.format(amt*-1),"")));
                }
                addLine();
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_total) + " :", "" + (int)ttlt*-1 , PRICEF.format(ttlamw*-1),"")));

                addBlank();
                datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_reasonvoid), Gravity.LEFT, 20)));
                // Reason voids (voidtype 1) are grouped by approver and then reason. A header row
                // with the approver's name opens each approver's block.
                SQL = "select approvedbyname,name,sum(qty),sum(linetotal),voidtype,approvedbyname,voidreason from ordervoidlog  " +
                        "where voidtime " + getTimeWhere() + " AND voidtype = 1 " + getTermID("termID") + getWaiterSQL(("voidByID")) + " group by approvedByID,voidreasonid order by approvedByID,voidreasonid";
                Log.e("VOIDVOID","void " + SQL);
                a = mediaDeclareDao.queryRaw(SQL,
                        new DataType[]{DataType.STRING,DataType.STRING, DataType.DOUBLE,DataType.DOUBLE,DataType.INTEGER,DataType.STRING,DataType.STRING});
                itera = a.iterator();

                // "*" matches no name it is compared with in practice, so the first row always
                // prints an approver header. After that, headers appear only when the name
                // changes, ignoring case.
                String lastApproved = "*";
                ttlamw = 0;
                ttlt = 0;
                while(itera.hasNext()){
                    Object[ ] o = (Object[])itera.next();
                    ttlamw+=(double)o[3];
                    ttlt+=(double)o[2];
                    double qty = (double)o[2];
                    double amt = (double)o[3];
                    String empName = (String)o[0];
                    String reason = (String)o[6];
                    if(!lastApproved.equalsIgnoreCase(empName)){
                        addBlank();
                        datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(empName, "" , "","")));
                        lastApproved = empName;
                    }
                    datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(reason, "" + (int)qty*-1 , PRICEF.format(amt*-1),"")));
                }
                addLine();
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_total) + " :", "" + (int)ttlt*-1 , PRICEF.format(ttlamw*-1),"")));

                // Payment voids from orderpayvoidlog are grouped by approver, reason and payid.
                // This query takes no voidtype filter.
                SQL = "select approvedbyname,name,count(orderid),sum(total),voidtype,approvedbyname,voidreason from orderpayvoidlog  " +
                        "where voidtime " + getTimeWhere() +   getTermID("termID") + getWaiterSQL(("voidByID")) + " group by approvedByID,voidreasonid,payid order by approvedByID,voidreasonid";
                Log.e("VOIDVOID","void " + SQL);
                a = mediaDeclareDao.queryRaw(SQL,
                        new DataType[]{DataType.STRING,DataType.STRING, DataType.DOUBLE,DataType.DOUBLE,DataType.INTEGER,DataType.STRING,DataType.STRING});
                itera = a.iterator();

                lastApproved = "*";
                ttlamw = 0;
                ttlt = 0;
                while(itera.hasNext()){
                    Object[ ] o = (Object[])itera.next();
                    ttlamw+=(double)o[3];
                    ttlt+=(double)o[2];
                    double qty = (double)o[2];
                    double amt = (double)o[3];
                    String empName = (String)o[0];
                    String mediaName = (String)o[1];
                    String reason = (String)o[6];
                    // The media name is printed only with the approver header, so it shows the
                    // media of that approver's first row even when later rows are for other
                    // payids.
                    if(!lastApproved.equalsIgnoreCase(empName)){
                        addBlank();
                        datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(empName, "" , "","")));
                        datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(mediaName, "" , "","")));
                        lastApproved = empName;
                    }
                    datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(reason, "" + (int)qty*-1 , PRICEF.format(amt*-1),"")));
                }
                addLine();
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_total) + " :", "" + (int)ttlt*-1 , PRICEF.format(ttlamw*-1),"")));

                addBlank();
                datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_mediabyemployee), Gravity.LEFT, 20)));


                c = 0;
                int cd = 0;
                // Cash refund counts keyed by the closing staff id, so each employee's cash line
                // can be corrected like the overall cash line.
                HashMap<Long, Integer> cdByStaff = new HashMap<>();
                SQL = "select payid, name,count(orderpay.id) as ttlqty,sum(total) as linetotal ,closebystaffid as sid from orderpay,ordermain  " +
                        "where ordertime " + getTimeWhere() + " AND isTender =1 AND orderpay.orderid = ordermain.id AND isclosed = 1 and payid =1 and total < 0" + getTermID("closeByTermID") + getWaiterSQL(("closeByStaffID")) + " group by closebystaffid,payid order by closebystaffid,payid";
                // cash refunds, taken off the cash count below

                rawResults = mediaDeclareDao.queryRaw(SQL, new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.DOUBLE, DataType.LONG});
                for (Object[] resultArray : rawResults) {
                    cd += (int) resultArray[2];
                    long sid = (long) resultArray[4];
                    Integer prev = cdByStaff.get(sid);
                    cdByStaff.put(sid, (prev == null ? 0 : prev) + (int) resultArray[2]);
                }


                // Tender media per closing staff member. Rows group by staff id then payid, so the
                // staff name header below appears once per run of rows for the same name.
                SQL = "select payid, orderpay.name,count(orderpay.id) as ttlqty,sum(orderpay.total) as linetotal,closebystaffname as staffname,closebystaffid as staffid from orderpay,ordermain  " +
                        "where orderpay.orderid = ordermain.id AND " + "ordertime " + getTimeWhere() + " AND isTender =1 AND isclosed = 1 " + getTermID("closeByTermID")  + getWaiterSQL(("closeBystaffid")) + " group by closebystaffid,payid";

                rawResults =  mediaDeclareDao.queryRaw(SQL, new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.DOUBLE,DataType.STRING,DataType.LONG});
                String empname = "";
                ttlamt = 0;
                for (Object[] resultArray : rawResults) {
                    long payid = (long)resultArray[0];
                    String name = ((String) resultArray[1]).toUpperCase();
                    if(payid == 1){
                        name = "CASH";
                    }
                    String sn = (String)resultArray[4];
                    if(!sn.equalsIgnoreCase(empname)) {
                        datas.add(new MultipleItem(1, 1, new TitleLabel(sn, Gravity.LEFT, 23)));
                        empname = sn;
                    }
                    long id = (long) resultArray[0] ;

                    // c counts every tender payment row; cd, the total refund count, is taken off
                    // in the section total.
                    c += (int) resultArray[2];
                    // The cash row's count has this staff member's cash refund count taken off, as
                    // in the media section above.
                    Integer staffCd = cdByStaff.get((long) resultArray[5]);
                    datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("" + name, (id==1? (int) resultArray[2] - (staffCd == null ? 0 : staffCd) : (int) resultArray[2]) + "",PRICEF.format(resultArray[3]),"")));

                    ttlamt += (double) resultArray[3];

                }
                rawResults.close();
                addLine();
                // For example, 40 tender payments across all staff with 3 cash refunds prints a
                // total count of 37.
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_total) + " :", "" + (int) (c-cd), PRICEF.format(ttlamt),"")));

                addBlank();
                datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_stillopened), Gravity.LEFT, 20)));

                // Orders started in range and not yet closed, filtered on the closing staff and
                // terminal columns. Each order prints a staff/table line followed by its id and
                // total.
                GenericRawResults<Object[]> open = mediaDeclareDao.queryRaw("select ordermain.id,ordermain.ordertotal as linetotal,startbystaffid,startbystaffname as staffname ,tableID,tabName  from ordermain" +
                        "  where starttime " +
                        getTimeWhere() + " AND isclosed = 0" + getWaiterSQL(("closebystaffid")) + getTermID("closeByTermID") , new DataType[]{DataType.LONG, DataType.DOUBLE,DataType.LONG, DataType.STRING,DataType.STRING,DataType.STRING});
                try {
                    for (Object[] obj : open) {
                        String tableID = (String) obj[4];
                        String tabName = (String) obj[5];
                        // Table id and tab name each get a " T" prefix and are left out when null.
                        datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(obj[2].toString() + " " + obj[3].toString() + (tableID!=null?" T"+tableID:"")+(tabName!=null?" T"+tabName:""), "", "", "")));
                        datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(obj[0].toString(), "1", PRICEF.format(obj[1]), "")));

                    }
                }catch(Exception ex){ex.printStackTrace();}finally {
                    // The cursor is closed even if a row fails, and such a failure is only
                    // printed, so the statistics section still runs.
                    open.close();
                }

                addBlank();
                addBlank();
                datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_statistics), Gravity.LEFT, 20)));
                // Average check is total / orders and cover average is total / guests. Turn time
                // uses SQLite integer division: each order's seconds are divided by 3600 into
                // whole hours, so a 90-minute order counts as 1, and the sum is divided by the
                // order count.
                SQL = "select sum(ordertotal)/count(id) as avg ,sum((strftime('%s',closetime) - strftime('%s',starttime))/3600)/count(id) as avgtime , sum(ordertotal)/sum(guests) as avgg , sum(guests) as totalguests  from ordermain  where closetime " + getTimeWhere() + getTermID("closeByTermID") + getWaiterSQL(("closeBystaffID")) + " AND isclosed =1 ";
                a = orderDao.queryRaw(SQL,  new DataType[]{DataType.DOUBLE,DataType.DOUBLE,DataType.DOUBLE, DataType.LONG});
                itera = a.iterator();
                double avg = 0;
                double avgg = 0;
                double avgt = 0;
                long tg = 0;
                // The aggregate query returns one row, so these four values are taken from it.
                while(itera.hasNext()){
                    Object[ ] o = (Object[])itera.next();
                    avg = (double)o[0];
                    avgt = (double)o[1];
                    avgg = (double)o[2];
                    tg = (long)o[3];
                }
                Log.e("HKHK","total guest is " + tg);
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_totalguest), "","" + tg,"")));
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_avrgcheck), "","" + PRICEF.format(avg),"")));
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_avrgcover), "", PRICEF.format(avgg),"")));
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_avrgtrntime), "", PRICEF.format(avgt),"")));

                addBlank();
                datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_functions), Gravity.LEFT, 20)));
                // Function log entries are grouped by function id with no staff filter. An amount
                // of zero prints as blank.
                SQL = "select functionid, name,count(id) as ttlqty,sum(total) as linetotal from functionlog  where recordtime " + getTimeWhere() + getTermID("termID") + " group by functionid";
                rawResults = orderDao.queryRaw(SQL,
                        new DataType[]{DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.DOUBLE});
                itera = rawResults.iterator();
                while(itera.hasNext()){
                    Object[ ] o = (Object[])itera.next();
                    double amt = (double)o[3];

                    datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("" + o[1], "" + o[2], amt!=0?PRICEF.format(amt):"","")));
                }
                // totals of the voided payments
                datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_void), "" + (int) ttlt,(ttlamw!=0?PRICEF.format(ttlamw):"0.00"),"")));
                rawResults.close();
                addBlank();

            }catch(Exception ex){
                // Logs the message of any exception raised after the Net Sales section, apart from
                // the ones handled by the inner catches.
                Log.e("HKHK","report error " + ex.getMessage());
            }

        }catch(
                Exception ex)

        {
            // Catches failures from the terminal list up to the net sales lines. The report then
            // returns with only the rows added so far.
            Log.e("HKHK", "report error " + ex.getMessage());

        }
        // This clears the static employee filter after every run. Set emp again before each
        // genReport call that should be limited to one employee.
        emp = null;
        // Returns the same datas list that was filled in place, so the no-argument genReport
        // returns these rows too.
        return datas;
    }

    /**
     * Builds a filter fragment for the named column, or an empty string when no employee is set.
     * For example, emp.recordID 7 with "closeByStaffID" gives " AND closeByStaffID = 7".
     */
    public String getWaiterSQL(String colName){
        if(emp == null)return "";
        return " AND " + colName +" = " + emp.recordID;
    }

    /**
     * Stores the given rows as the report data, then renders them through the base class's
     * no-argument drawReport.
     */
    public List<String> drawReport(List<MultipleItem> data){
        setReportData(data);
        return drawReport();
    }
    /**
     * Every time-filtered query in this class appends this fixed, wide BETWEEN range. The result
     * does not depend on the filters passed to genReport.
     */
    @Override
    public String getTimeWhere(){
        return " BETWEEN '1900-01-01 00:00:00' AND '2050-01-01 00:00:00'";
    }

}
