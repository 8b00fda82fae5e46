/*
 * Builds an end-of-day cash-out report as a list of MultipleItem rows by running raw SQL over
 * ordermain, orderitem, orderpay and payinout. genReport(filters) first calls genReport58 or
 * genReport80 depending on whether the device is handheld, then appends rows in a fixed sequence:
 * terminal and employee titles, major-group sales, media totals, media by terminal, cash balance
 * and still-open orders. The static emp field is shared by every query through getWaiterSQL and is
 * cleared at the end of each run. drawReport then renders the row list it is given.
 */
package me.torvilix.epos.report;

import android.util.Log;
import android.view.Gravity;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.R;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.CashDeclare;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.PayInOut;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.ui.LocaleManager;
import me.torvilix.epos.ui.activity.MultipleItem;

public class EODNufcReport extends EODReport
{


	/**
	 * When non-null, getWaiterSQL limits every query to this employee's record id and a name/id
	 * title row is added; genReport(filters) sets it back to null after each run, so it must be
	 * set again before every report.
	 */
	public static Employee emp;
	/**
	 * When non-empty, this is printed as a centred title in place of the Z number title.
	 */
	public String shiftTitle = "";
	public boolean GROSS_SALE_REMOVE_DISCOUNT = true;
	@Override
	public String getName() {
		String s = LocaleManager.getLocaleString(R.string.rpt_cashoutreport);
		return s;
	}


	@Override
	public List<MultipleItem> genReport() {

		// Returns the current datas list as it stands, without running any query.
		return datas;

	}

	/**
	 * Builds an SQL fragment on orderpay.type: true keeps only service-charge or tips rows, false
	 * excludes both; the leading AND means it must follow an existing WHERE condition.
	 */
	private String isOrNotCharge(boolean charge){
		if(charge)
			return	" AND (orderpay.type = "+OrderFinancial.FINANCIAL_SERVICE_CHARGE +" OR orderpay.type = "+ OrderFinancial.FINANCIAL_TIPS +") ";
		else
			return " AND (orderpay.type != "+OrderFinancial.FINANCIAL_SERVICE_CHARGE +" AND orderpay.type != "+ OrderFinancial.FINANCIAL_TIPS +") ";
	}
	@Override
	public List<MultipleItem> genReport(HashMap<String, ReportFilter> filters) {
		this.PRICEF =  ePOSApplication.currency.getDF();
		// For USD the inherited date formats switch to month-first patterns; other currencies keep
		// whatever DF, RF and DAYF already hold.
		if (ePOSApplication.currency.getCode().equalsIgnoreCase("USD"))
		{
			this.DF = new SimpleDateFormat("MM/dd/yy HH:mm");
			this.RF = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
			this.DAYF =new SimpleDateFormat("MMM/dd/yyyy");


		}
		if(ePOSApplication.IS_HAND_HELD){
			genReport58(filters);
		}else{
			genReport80(filters);
		}
		// Any exception stops further rows from being added; the rows already in datas are still
		// returned.
		try
		{

			// The EODGSDISC setting (default true) picks the sales query: true adds mjgDiscAmt
			// back onto each line total, false uses linetotal alone.
			Boolean useDiscount = SettingUtils.getInstance().getSetting("EODGSDISC", true);
			Dao<Order, Integer> Orderdao = DAO.getInstance().getDao(Order.class);
			String tIDs = "";
			// TERMID 0 means all terminals: the distinct closing terminal ids of closed orders are
			// joined for the title, so terminals 1, 3 and 4 give "1,3,4"; otherwise only this
			// device's termID is shown.
			if(TERMID == 0)
			{
				GenericRawResults<Object[]> rawResults =
						Orderdao.queryRaw("select DISTINCT closebytermid from ordermain " +
								" where closetime " + getTimeWhere() +
								" AND isclosed = 1 " +
								"ORDER BY closebytermid ASC", new DataType[] {
								DataType.LONG} );



				List<Long> tids = new ArrayList<Long>();
				for (Object[] o : rawResults) {
					Long tid = (Long) o[0];
					// A comma is placed before every id except the first, which is detected by the
					// list still being empty.
					tIDs += (tids.size() == 0 ? "" : ",") +  tid;
					tids.add(tid);
				}

			}else
			{
				tIDs += "" + ePOSApplication.termID;
			}
			datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_terms)+tIDs, Gravity.CENTER, 20)));
			if (emp != null)
				datas.add(new MultipleItem(1, 1, new TitleLabel(emp.FirstName +" " + emp.LastName+" id: "+emp.recordID, Gravity.CENTER, 20)));

			// Net amount removes VAT from a VAT-inclusive price as amt*vat/(100+vat); for example,
			// 120 at 20% VAT gives 120 - 20 = 100.
			String sql = "select majorgroup_id," +
					"majorgroup_name," +
					"sum(qty) as ttlqty,sum(linetotal+mjgDiscAmt) as ttlamt ," +
					"sum((linetotal+mjgDiscAmt)- (linetotal+mjgDiscAmt)*vat/(100+vat)) as netamt " +
					" from orderitem," +
					"ordermain  " +
					"where recordtime " + getTimeWhere() + " AND orderitem.orderid = ordermain.id AND isclosed = 1 " + 
					getTermID("closeByTermID") + 
					getWaiterSQL("closeByStaffID") + 
					" group by orderitem.majorgroup_id Order By orderitem.majorgroup_id ASC";


			String sql2 = "select majorgroup_id," +
					"majorgroup_name," +
					"sum(qty) as ttlqty,sum(linetotal) as ttlamt ," +
					"sum(linetotal- linetotal*vat/(100+vat)) as netamt  " +
					" from orderitem," +
					"ordermain  " +
					"where recordtime " + getTimeWhere() + " AND orderitem.orderid = ordermain.id AND isclosed = 1 " + 
					getTermID("closeByTermID") + 
					getWaiterSQL("closeByStaffID") + 
					" group by orderitem.majorgroup_id Order By orderitem.majorgroup_id ASC";

			// The order must match the five selected columns, because the loop below casts o[0] to
			// o[4] by these types.
			DataType[] columnDataTypes = new DataType[] {
					DataType.LONG,
					DataType.STRING,
					DataType.DOUBLE,
					DataType.DOUBLE,
					DataType.DOUBLE};
			String sqltouse = sql;
			if(!useDiscount){
				sqltouse = sql2;
			}
			Log.e("HKHKHK", "sql "+sqltouse);
			GenericRawResults<Object[]> rawResults =
					Orderdao.queryRaw(sqltouse, columnDataTypes);

			double tatamt = 0;
			// Each major-group row is stored in lists as a NameQtyTotal; tatamt adds up the gross
			// amounts and is only logged.
			for (Object[] o : rawResults) {
				NameQtyTotal r = new NameQtyTotal(o[1] +"", (Double)o[2],(Double)o[3],(Double)o[4]);
				lists.add(r);
				double qty = (Double)o[2];
				double amt = (Double)o[3];
				double net = (Double)o[4];
				tatamt += amt;
			}
			//Compute the result
			Log.e("HKHK","Total amt is "+ tatamt);

			rawResults.close();

			// The Z number title is used only when shiftTitle is empty and REPORT_SKIP_DATE_TIME
			// is off.
			if(shiftTitle.length() >0) {
				datas.add(new MultipleItem(1, 1, new TitleLabel(shiftTitle, Gravity.CENTER, 20)));
			}else{
				if(!ePOSApplication.REPORT_SKIP_DATE_TIME)
				datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_zno) + SPIDUtils.getInstance().getIDForTag("Z"), Gravity.CENTER, 20)));
			}

			datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_sales), Gravity.LEFT, 20)));

			addBlank();
			datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_mediasales), Gravity.LEFT, 20)));


			//REFUND CASH COUNT
			sql = "select payid, name,count(orderpay.id) as ttlqty,sum(total) as linetotal from orderpay," +
					"ordermain  " +
					"where ordertime " + getTimeWhere() + " AND isTender =1 AND orderpay.orderid = ordermain.id AND isclosed = 1 AND payid = 1 AND total < 0 " + 
					getTermID("closeByTermID") + 
					getWaiterSQL("closeByStaffID") + 
					" group by payid";
			// Counts the negative cash (payid 1) tender payments on closed orders; this refund
			// count is later subtracted from the cash quantity and from the overall payment count.
			GenericRawResults<Object[]> rawResults2 =
					Orderdao.queryRaw(sql, new DataType[] {
							DataType.LONG,
							DataType.STRING,
							DataType.INTEGER,
							DataType.DOUBLE});
			int refundcashqty = 0;
			for (Object[] o : rawResults2) {
				refundcashqty += (Integer)o[2];
			}
			Log.e("REPP", sql+" "+refundcashqty);
			//REFUND CASH COUNT end

			sql = "select payid, name,count(orderpay.id) as ttlqty,sum(total) as linetotal from orderpay," +
					"ordermain  " +
					"where ordertime " + getTimeWhere() + " AND isTender =1 AND orderpay.orderid = ordermain.id AND isclosed = 1 " + 
					getTermID("closeByTermID") + 
					getWaiterSQL("closeByStaffID") + 
					" group by payid";


			Log.e("REPP", sql);
			columnDataTypes = new DataType[] {
					DataType.LONG,
					DataType.STRING,
					DataType.INTEGER,
					DataType.DOUBLE};


			// Every tender payment of closed orders is grouped by pay id and printed as one media
			// line each.
			rawResults =Orderdao.queryRaw(sql, columnDataTypes);
			HashMap<Long, CashDeclare> cashDeclares = new HashMap<Long, CashDeclare>();
			double tatamt2 = 0;
			double cashamt= 0;
			int cashqty=0;
			long tatqty = 0;
			for (Object[] o : rawResults) {
				String shortname = ((String) o[1]).toUpperCase();
				long mediaid = (Long)o[0];
				if(mediaid == 1L) shortname = "CASH";
				// Pay id 1 is relabelled CASH and its count drops by the refunds; for example, 10
				// cash payments including 2 refunds shows 8. The amount already nets the negative
				// refund totals.
				datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(shortname+"", ""+(mediaid == 1L?((Integer)o[2])-refundcashqty : o[2])+"", PRICEF.format(o[3]), "")));
				if(mediaid == 1L){
					cashqty += (Integer)o[2];
					cashamt += (Double)o[3];
				}
				int qty = (Integer)o[2];
				double amt = (Double)o[3];
				tatqty += qty;
				tatamt2 += amt;

				//try cash declare
				CashDeclare cash = new CashDeclare();
				cash.payID = (Long)o[0];
				cash.name = (String)o[1];
				cash.total = (Double)o[3];
				cashDeclares.put(new Long(cash.payID), cash);
			}
			// The refund count is taken off cashqty, so the cash balance shows the same net count
			// as the media line.
			cashqty-=refundcashqty;
			rawResults.close();

			addLine();
			// The count is reduced by the cash refunds, while the amount is unchanged because the
			// summed totals already include the negative refund payments.
			datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_total) + " :", "" + (tatqty-refundcashqty), PRICEF.format(tatamt2), "")));


			//MEDIA BY TERMINAL
			int tno = 0;
			// The media-by-terminal section is built only for all-terminal reports in which more
			// than one distinct closing terminal appears.
			if(TERMID == 0)
			{
				GenericRawResults<Object[]> reultno =
						Orderdao.queryRaw("select count(DISTINCT closebytermid) as cnt from ordermain " +
								" where closetime " + getTimeWhere() + getWaiterSQL("closeByStaffID") +
								" AND isclosed = 1 ", new DataType[] {
								DataType.LONG} );



				for (Object[] o : reultno) {
					Long c = (Long) o[0];
					tno = c.intValue();
				}

				Log.e("REPORT", "no of term "+tno);

				if (tno > 1)
				{
					addBlank();
					datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel("Media By Terminal", "", "", "")));
					addLine();

					String sql3 = "select payid, name,count(orderpay.id) as ttlqty,sum(total) as linetotal ,closebytermid as tid from orderpay," +
							"ordermain  " +
							"where ordertime " + getTimeWhere() + " AND isTender =1 AND orderpay.orderid = ordermain.id AND isclosed = 1 and payid =1 and total < 0" + 
							getTermID("closeByTermID") + 
							getWaiterSQL("closeByStaffID") + 
							" group by closebytermid,payid order by closebytermid,payid";

					GenericRawResults<Object[]> rawResults3 =
							Orderdao.queryRaw(sql3, new DataType[] {
									DataType.LONG,
									DataType.STRING,
									DataType.INTEGER,
									DataType.DOUBLE,
									DataType.INTEGER});
					// Rows are grouped and ordered by terminal and then by pay id, so each
					// terminal's payments arrive together.
					sql = "select payid, name,count(orderpay.id) as ttlqty,sum(total) as linetotal ,closebytermid as tid from orderpay," +
							"ordermain  " +
							"where ordertime " + getTimeWhere() + " AND isTender =1 AND orderpay.orderid = ordermain.id AND isclosed = 1 " + 
							getTermID("closeByTermID") + 
							getWaiterSQL("closeByStaffID") + 
							" group by closebytermid,payid order by closebytermid,payid";


					columnDataTypes = new DataType[] {
							DataType.LONG,
							DataType.STRING,
							DataType.INTEGER,
							DataType.DOUBLE,
							DataType.INTEGER};

					rawResults =Orderdao.queryRaw(sql, columnDataTypes);
					HashMap<Long, CashDeclare> termDeclares = new HashMap<Long, CashDeclare>();
					// Starting at -1 makes the first row add a terminal header; later headers are
					// added whenever tid changes, which relies on the ORDER BY above.
					int oldtid =-1;
					for (Object[] o : rawResults) {

						Integer tid = (Integer) o[4];
						if(oldtid != tid.intValue())
						{
							oldtid = tid;
							addBlank();
							datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_terminal) + " : " +tid, "", "", "")));
						}

						String shortname = ((String) o[1]).toUpperCase();
						if(((Long)o[0]).longValue() == 1) shortname = "CASH";
						int qty = (Integer)o[2];
						datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(shortname+"", ""+qty, PRICEF.format(o[3]), "")));

					}
					rawResults.close();
					rawResults3.close();
					// After the per-terminal listing, cash taken and its count are zeroed, so the
					// cash balance below starts from pay-ins and pay-outs alone.
					cashamt = 0L;
					cashqty = 0;

				}
			}


			//CASH BALANCE+++++++++++++++++++++++++++++++++++++++++++++++
			addBlank();
			datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_cashbalance), Gravity.LEFT, 20)));

			Dao<PayInOut, Integer> payInOutdao = DAO.getInstance().getDao(PayInOut.class);
			// Pay-ins and pay-outs are grouped by pay id and filtered on payinout's own termID and
			// employeeID columns.
			sql = "select payid, name,count(id) as ttlqty,sum(total) as linetotal from payinout " +
					" where ordertime " + getTimeWhere() + getTermID("termID") + 
					getWaiterSQL("employeeID") + " group by payid";
			GenericRawResults<Object[]> rawResults3 =
					payInOutdao.queryRaw(sql, new DataType[] {
							DataType.LONG,
							DataType.STRING,
							DataType.LONG,
							DataType.DOUBLE});


			// Cash in drawer is cash taken plus float, minus pickups and other pay-outs; for
			// example, 500 + 100 - 200 - 30 = 370.
			double droptotal = cashamt;
			double floatAmount = 0;
			double pickupamount = 0;
			long floatQty = 0;
			long pickupqty = 0;
			List<Object[]> paid = new ArrayList<Object[]>();
			for (Object[] o : rawResults3) {
				long pid = (Long)o[0];
				// Pay id 2021 is added as float paid in, CASH_PICKUP is subtracted as a pickup,
				// and any other pay id is subtracted and listed below as a pay-out.
				if(pid == 2021L)
				{
					floatQty = (Long)o[2];
					floatAmount = (Double)o[3];
					droptotal += (Double)o[3]; //float in
				}else if(pid == FunctionList.CASH_PICKUP)
				{
					pickupqty = (Long)o[2];
					pickupamount = (Double)o[3];
					droptotal -= (Double)o[3];//PickUP
				}else
				{
					paid.add(o);
					droptotal -= (Double)o[3]; //other pay outs
				}
			}

			// The fourth column carries the sign each line applies to the drawer total.
			datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_cashtaken), ""+cashqty, PRICEF.format(cashamt), "+")));
			datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_floatpaidin), "" + (floatQty), PRICEF.format(floatAmount),"+")));
			datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_cashpickup), "" + (pickupqty), PRICEF.format(pickupamount),"-")));

			//PAY OUTS
			for(int i =0; i < paid.size(); i++)
			{
				Object[] o = paid.get(i);
				datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(""+o[1], ""+o[2], PRICEF.format(o[3]),"-")));
			}
			addLine();
			datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(LocaleManager.getLocaleString(R.string.rpt_cashindrawer), "", PRICEF.format(droptotal), "")));
			//END CASH BALANCE+++++++++++++++++++++++++++++++++++++++++++++++

			//Print open Order
			addBlank();
			datas.add(new MultipleItem(1, 1, new TitleLabel(LocaleManager.getLocaleString(R.string.rpt_stillopened), Gravity.LEFT, 20)));

			// Lists orders started in the period that are still open (isclosed 0), filtered on the
			// closing staff and terminal columns.
			String sql4 = "select ordermain.id,ordermain.ordertotal as linetotal,startbystaffid,startbystaffname as staffname ,tableID,tabName " +
					" from ordermain " +
					" where starttime " + getTimeWhere() + " AND isclosed = 0"  + 
					getWaiterSQL("closebystaffid") + 
					getTermID("closeByTermID");
			DataType[] columnDataTypes2 = new DataType[] {
					DataType.LONG,
					DataType.DOUBLE,
					DataType.LONG,
					DataType.STRING,
					DataType.STRING,
					DataType.STRING};

			GenericRawResults<Object[]> rawResults4 =
					payInOutdao.queryRaw(sql4, columnDataTypes2);
			// An error while reading open orders is printed and the results are closed in finally,
			// so the rows from earlier sections stay in datas.
			try
			{
				for (Object[] os : rawResults4)
				{

					String tabid = (String)os[4];
					String tabName = (String)os[5];
					// Each open order gives two rows: the staff id and name, with table id and tab
					// name when present, then the order id with qty 1 and the order total.
					datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(os[2].toString()+" "+os[3].toString() + (tabid ==null?"":" T"+tabid)+ (tabName ==null?"":" T"+tabName), "", "", "")));
					datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(os[0].toString(),"1", PRICEF.format(os[1]), "")));

				}
			}catch(Exception e){
				e.printStackTrace();
			}finally
			{
				rawResults4.close();
			}

			addBlank();
			rawResults4.close();
		}catch(Exception e)
		{
		}



		// Clears the employee filter, so the next report covers all staff unless emp is set again.
		emp = null;
		return datas;
	}


	@Override
	public String getWaiterSQL(String fn) {
		// An empty string leaves the query unfiltered; otherwise the fragment matches column fn to
		// the employee's record id.
		if (emp == null)
			return "";
		else
			return " AND " + fn + " = " + emp.recordID;
	}
	@Override
	public List<String> drawReport(List<MultipleItem> datas) {
		// Stores the given rows as the report data, then renders them with the no-argument
		// drawReport.
		setReportData(datas);
		return drawReport();
	}
	@Override
	public String getTimeWhere() {

		// A fixed, very wide date range is used, so every query built with it covers all records
		// regardless of the report period.
		return " BETWEEN '1900-01-01 00:00:00' AND '2050-01-01 00:00:00'";
	}

}
