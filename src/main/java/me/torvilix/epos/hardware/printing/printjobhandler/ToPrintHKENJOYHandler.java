package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.util.Log;

import com.izettle.html2bitmap.Html2Bitmap;
import com.izettle.html2bitmap.content.WebViewContent;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.ObjectUtils;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.currency.SGPUtils;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.esc.BytesUtil;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.modifier.ModifierManager;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.utils.LogUtils;

public class ToPrintHKENJOYHandler extends AbstractPrintHandler{
	public static HashMap<String, String> tblBtns = new HashMap<String, String>();
	public static byte[] logobyte = new byte[]{};
	public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static DateFormat HF = new SimpleDateFormat("HH:mm");
	public static DateFormat DFW = new SimpleDateFormat("dd/MM/yy HH:mm");
	public static DecimalFormat EF = new DecimalFormat("###0.00;-###0.00");
	public boolean KVS = true;
	public boolean needKickDrawer = false;
	public TextPaint textPaint = null;
	String TAG = "PJM";
	private HashMap<Long, Double> combined = new HashMap<Long, Double>();
	private int PRICE_POSITION = 400;
	private int PRICE_DIGIT = 11;
	
	public int BITMAP_WIDTH = 480;
	boolean PICTURE_MODE = false;
	boolean HTML_MODE = true;
	boolean SINGLE_TICKET = true;
	SystemPrinter sysPrinter = null;
	private String encoding = "SHIFT_JIS";
	public String getLine(String money, String title, String price){
		return "<p><span class='f1 right'>"+money+"</span><span class='f1 t1'>"+title+"</span><span class='f1 t2 right'>"+price+"</span></p>";
	}
	public ToPrintHKENJOYHandler()
	{
		try {
		sysPrinter = (SystemPrinter)DAO.getInstance().getDao(SystemPrinter.class).queryForId(1);
		}catch(Exception e) {LogUtils.e(TAG, e.getMessage());}
		if(ePOSApplication.is3288())
		{
			encoding = "GB18030";
		}
		else
		{
			if(ePOSApplication.currency.getCode().equalsIgnoreCase("JPY")) {
				encoding = "SHIFT_JIS";			
			}else if(ePOSApplication.currency.getCode().equalsIgnoreCase("GBP")) {
				encoding = "Cp1252";			
			}
			else {
				encoding = "Big5";			
			}
		}

		encoding = "Big5";
		
		PICTURE_MODE = false;
		HTML_MODE = true;
		SINGLE_TICKET = SettingUtils.getInstance().getSetting("LPSINGLETICKET", true);
	}

	@Override
	public void handle(Object o) {
		try {
			encoding = "Big5";
			ToPrint print = (ToPrint) o;
			Order order = print.order;
			if(print.mode == PrintMode.PRINT_BOTH || print.mode == PrintMode.PRINT_INVOICE) {
				if(ePOSApplication.IS_HAND_HELD && !ePOSApplication.KIOSK_MODE) {
					printOrder58(order);
					if(ePOSApplication.EXTRA_COPY > 0) {
						for(int i=0;i<ePOSApplication.EXTRA_COPY;i++) {
							printOrder58(order);
						}
					}
				} else {
					needKickDrawer = false;
					printOrderP(order);
					if(ePOSApplication.EXTRA_COPY > 0) {
						needKickDrawer = false;
						for(int i=0;i<ePOSApplication.EXTRA_COPY;i++) {
							printOrderP(order);
						}
					}
				}
			}
			if(print.mode == PrintMode.PRINT_CALLNO) {
				if(ePOSApplication.PRINT_CALL_NO_TICKET) {
					printCallNO(order);
				} else {
					getCallNO(order);
				}
			}
			if(print.mode == PrintMode.PRINT_BOTH || print.mode == PrintMode.PRINT_WORK_ORDER) {
				printWO(order, print.orderitems);
				printVoids(order, print.orderVoids);
			}
		}catch(Exception e){
			Log.e(TAG, "print job failed", e);
		}
	}

	private void printOrderP(Order order) {
		try {
			List<byte[]> data = new ArrayList<byte[]>();
			data.add(ESCUtil.init_printer());
			data.add(ESCUtil.boldOn());
			data.add(ESCUtil.nextLine(5));
			data.add(ESCUtil.alignCenter());
			File receiptLogo = new File("/sdcard/wbo/out/receiptlogo.jpg");
			File f1ReceiptLogo = new File("/sdcard/wbo/out/f1receiptlogo.jpg");
			if (!receiptLogo.exists()) {
				if (f1ReceiptLogo.exists()) {
					receiptLogo = f1ReceiptLogo;
				} else {
					receiptLogo = null;
				}
			}
			if(receiptLogo != null && receiptLogo.exists()) {
				Bitmap bp = BitmapFactory.decodeFile(receiptLogo.getAbsolutePath());
				if(bp == null) {
					Log.e(TAG, "receipt logo could not be decoded");
				} else if(bp.getWidth() > 450) {
					data.add("Logo Too BIG\n".getBytes());
				} else {
					data.add(draw2PxPoint(compressPic(bp)));
				}
			}
			data.add(ESCUtil.nextLine(2));
			Bitmap bitmap = compressPic(getBitmap(getHtmlPrint(order)));
			data.add(draw2PxPoint(bitmap));
			bitmap.recycle();
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(data, "LP1");
		}catch(Exception e){}
	}

	public String centerString(String s){
		return centerString("h2", s);
	}

	public String centerString(String tag, String cls, String s){
		return "<"+tag+" class='center "+cls+"'>"+s+"</"+tag+">";
	}

	public String centerString(String tag, String s){
		return "<"+tag+" class='center'>"+s+"</"+tag+">";
	}

	public String normalString(String s){
		return normalString("p", s);
	}

	public String normalString(String tag, String s){
		return "<"+tag+" class='left'>"+s+"</"+tag+">";
	}

	public String getLine(String info){
		return "<p><span class='f1'>  "+info+"</span></p>";
	}
	
	public String getLine(String item, String pk){
		return "<p><span class='f1 reverse'><b>"+item+"</b></span><span class='f1 t2 right'>  "+pk+"</span></p>";
	}
	public String getBoldLine(String item, String pk){
		return "<p><span class='fb reverse'><b>"+item+"</b></span><span class='fb tb right'>  "+pk+"</span></p>";
	}
	public String addBr(int i){
		String s = "";
		for(int t=0;t<i;t++){
			s+="<br/>";
		}
		return s;
	}
	

	public String getWOLineOLD(String item, String pk){
		return "<p><span class='f1'>"+item+"</span><span class='f1 t100'>"+pk+"</span></p><p class='wall'/>";
	}

	public String getWOLine(String item, String pk){
		return "<p><span class='f1'>"+item+"</span><span class='f1 t100'>"+pk+"</span><br /></p>";
	}
	
	public String getWOTitleLine(String item, String pk){
		return "<p><span class='f2'>"+item+"</span><span class='f2 t250'>"+pk+"</span></p>";
	}
	
	public String getWOModLine(String item, String pk){
		return "<p><span class='f1'> "+item+"</span><span class='f1 t100'>"+pk+"</span><br/></p>";
	}
	
	public String getWOModLine2(String item, String pk){
		return "<p><span class='f1 t100'>"+item+"</span><span class='f1 t150'>"+pk+"</span></p>";
	}
	
	private List<byte[]> getToPrint(String s){
		List<byte[]> data = new ArrayList<byte[]>();
		data.add(ESCUtil.init_printer());
		data.add(ESCUtil.nextLine(5));
		data.add(ESCUtil.alignCenter());
		data.add(draw2PxPoint(getBitmap(s)));
		data.add("\n".getBytes());
		return data;
	}


	
	public String getWOHtml58(Orderitem item){
		String s = "";
		List<String> cache = new ArrayList<String>();
		try {
			cache.add("<html><head><style>"
					+ "h1 {"
					+ "color:black;"
					+ "}"
					+ "h2 {"
					+ "color:black;"
					+ "line-height:100%;"
					+ "}"
					+ ".reverse { background-color:black;color:white;}"
					+ "h3 {"
					+ "color:black;"
					+ "line-height:60%;"
					+ "font-size:100px"
					+ "}"
					+ "li {"
					+ "list-style:none;"
					+ "float:left;"
					+ "position:relative"
					+ "}"
					+ "p {"
					+ "color:black;"
					+ "font-size:30px"
					+ "}"
					+ ".f1 {"
					+ "font-size:30px;"
					+ "margin:5px 0px;"
					+ "line-height:50%;"
					+ "}"
					+ ".f2 {"
					+ "font-size:40px;"
					+ "line-height:60%;"
					+ "}"
					+ ".t50 {"
					+ "left:50px;"
					+ "}"
					+ ".t100 {"
					+ "left:70px;"
					+ "}"
					+ ".t150 {"
					+ "left:100px;"
					+ "}"
					+ ".t250 {"
					+ "left:200px;"
					+ "}"
					+ ".wall {"
					+ "clear:both;"
					+ "}"
					+ ".center {"
					+ "text-align:center;"
					+ "}"
					+ ".right {"
					+ "text-align:right;"
					+ "}"
					+"</style><body>");
			
			try {
				if(item.modifierLevel>0) {
				cache.add(getLine(">>>", item.getParent().name));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			cache.add(getLine(item.name.trim()));
			cache.add("<ul>");
			List<Orderitem> subItems = item.getSubitem();
			for(int j=0;j<subItems.size();j++){
				Orderitem subItem = subItems.get(j);
				cache.add(getWOLine("", "*"+subItem.name.trim()));
				if(subItem.getSubitem().size()>0){
					cache.add(getWOLine("", " >"+ModifierManager.getInstance().getTextMods(subItem)));
				}
			}
			cache.add("</ul>");
		}catch(Exception e){}
		
		for(int i=0;i<cache.size();i++){
			s+=cache.get(i);
		}
	
		return s;

	}

	public String getWOHtml(Orderitem item, String port){
		if(port.equalsIgnoreCase("LP8")) {
			return getWOHtml58(item);
		}
		return getWOHtml(item);
	}
	
	
	public String getWOHtml(Orderitem item){
		String s = "";
		List<String> cache = new ArrayList<String>();
		try {
			cache.add("<html><head><style>"
					+ "h1 {"
					+ "color:black;"
					+ "}"
					+ "h2 {"
					+ "color:black;"
					+ "line-height:100%;"
					+ "}"
					+ ".reverse { background-color:black;color:white;}"
					+ "h3 {"
					+ "color:black;"
					+ "line-height:60%;"
					+ "font-size:80px"
					+ "}"
					+ "li {"
					+ "list-style:none;"
					+ "float:left;"
					+ "position:relative"
					+ "}"
					+ "p {"
					+ "color:black;"
					+ "font-size:40px"
					+ "}"
					+ ".f1 {"
					+ "font-size:60px;"
					+ "margin:5px 0px;"
					+ "}"
					+ ".f2 {"
					+ "font-size:40px;"
					+ "line-height:60%;"
					+ "}"
					+ ".t50 {"
					+ "left:50px;"
					+ "}"
					+ ".t100 {"
					+ "left:70px;"
					+ "}"
					+ ".t150 {"
					+ "left:100px;"
					+ "}"
					+ ".t250 {"
					+ "left:200px;"
					+ "}"
					+ ".wall {"
					+ "clear:both;"
					+ "}"
					+ ".center {"
					+ "text-align:center;"
					+ "}"
					+ ".right {"
					+ "text-align:right;"
					+ "}"
					+"</style><body>");
			cache.add(centerString("h3", "T"+getTableName(item.order)));
			cache.add(getWOTitleLine("落單時間：", HF.format(item.recordTime)));
			cache.add(getWOTitleLine("落單員工：", item.employee_name));
			cache.add(getWOTitleLine("顧客人數：", ""+item.order.guests));
			cache.add(getLine());
			
			
			try {
				if(item.modifierLevel>0) {
				cache.add(getLine(">>>", item.getParent().name));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			cache.add(getLine(""+(int)item.qty,  item.name.trim()));
			cache.add("<ul>");
			List<Orderitem> subItems = item.getSubitem();
			for(int j=0;j<subItems.size();j++){
				Orderitem subItem = subItems.get(j);
				cache.add(getWOLine("", "*"+subItem.name.trim()));
				if(subItem.getSubitem().size()>0){
					cache.add(getWOLine("", " >"+ModifierManager.getInstance().getTextMods(subItem)));
				}
			}
			cache.add("</ul>");
			cache.add(getLine());
			cache.add(centerString("h3", "T"+getTableName(item.order)));
		}catch(Exception e){}
		
		for(int i=0;i<cache.size();i++){
			s+=cache.get(i);
		}
	
		return s;
	
	}
	
	
	
	public String getWOHtml(List<Orderitem> orderitems){
		String s = "";
		List<String> cache = new ArrayList<String>();
		try {
			cache.add("<html><head><style>"
					+ "h1 {"
					+ "color:black;"
					+ "}"
					+ "h2 {"
					+ "color:black;"
					+ "line-height:100%;"
					+ "}"
					+ ".reverse { background-color:black;color:white;}"
					+ "h3 {"
					+ "color:black;"
					+ "line-height:60%;"
					+ "font-size:100px"
					+ "}"
					+ "li {"
					+ "list-style:none;"
					+ "float:left;"
					+ "position:relative"
					+ "}"
					+ "p {"
					+ "color:black;"
					+ "font-size:40px"
					+ "}"
					+ ".f1 {"
					+ "font-size:60px;"
					+ "margin:5px 0px;"
					+ "}"
					+ ".f2 {"
					+ "font-size:40px;"
					+ "line-height:60%;"
					+ "}"
					+ ".t50 {"
					+ "left:50px;"
					+ "}"
					+ ".t100 {"
					+ "left:70px;"
					+ "}"
					+ ".t150 {"
					+ "left:100px;"
					+ "}"
					+ ".t250 {"
					+ "left:200px;"
					+ "}"
					+ ".wall {"
					+ "clear:both;"
					+ "}"
					+ ".center {"
					+ "text-align:center;"
					+ "}"
					+ ".right {"
					+ "text-align:right;"
					+ "}"
					+"</style><body>");
			cache.add(centerString("h3", "T"+getTableName(orderitems.get(0).order)));
			cache.add(getWOTitleLine("落單時間：", HF.format(orderitems.get(0).recordTime)));
			cache.add(getWOTitleLine("落單員工：", orderitems.get(0).employee_name));
			cache.add(getWOTitleLine("顧客人數：", ""+orderitems.get(0).order.guests));
			cache.add(getLine());
			for (int i = 0; i < orderitems.size(); i++) {
				Orderitem item =orderitems.get(i);
				try {
					if(item.modifierLevel>0) {
					cache.add(getLine(">>>", item.getParent().name));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cache.add(getLine(""+(int)item.qty,  item.name.trim()));
				cache.add("<ul>");
				List<Orderitem> subItems = item.getSubitem();
				for(int j=0;j<subItems.size();j++){
					Orderitem subItem = subItems.get(j);
					cache.add(getWOLine("", "*"+subItem.name.trim()));
					if(subItem.getSubitem().size()>0){
						cache.add(getWOLine("", " >"+ModifierManager.getInstance().getTextMods(subItem)));
					}
				}
				cache.add("</ul>");
			}
			cache.add(getLine());
			cache.add(centerString("h3", "T"+getTableName(orderitems.get(0).order)));
		}catch(Exception e){}
		
		for(int i=0;i<cache.size();i++){
			s+=cache.get(i);
		}
	
		return s;
	
	}

	public String getHtmlPrint(Order order){
		String s = "";
		combineItem(order);
		List<String> cache = new ArrayList<String>();
		try {
			cache.add("<html><head><style>"
					+ "h1 {"
					+ "color:black;"
					+ "font-size:26px;"
					+ "font-family: Helvetica;"
					+ "}"
					+ "h2 {"
					+ "color:black;"
					+ "line-height:60%;"
					+ "font-size:30px;"
					+ "}"
					+ "p {"
					+ "color:black;"
					+ "line-height:60%;"
					+ "font-size:26px;"
					+ "}"
					
					+ ".fb {"
					+ "color:black;"
					+ "font-size:36px"
					+ "}"
					+ ".f1 {"
					+ "font-size:22px;"
					+ "}"
					+ ".t1 {"
					+ "position:absolute;"
					+ "left:50px;"
					+ "}"
					+ ".t2 {"
					+ "position:absolute;"
					+ "left:400px;"
					+ "}"
					+ ".t3 {"
					+ "position:absolute;"
					+ "left:200px;"
					+ "}"
					+ ".tb {"
					+ "position:absolute;"
					+ "left:350px;"
					+ "}"
					+ ".kv {"
					+ "position:absolute;"
					+ "left:120px;"
					+ "}"
					+ ".c0 {"
					+ "width: 110mm;"
					+ "}"
					+ ".c1 {"
					+ "width: 10mm;"
					+ "vertical-align: top;"
					
					+ "}"
					+ ".c2 {"
					+ "width: 100mm;"
					+ "}"
					+ ".c3 {"
					+ "width: 20mm;"
					+ "vertical-align: top;"
					+ "}"
					+ ".c4 {"
					+ "width: 120mm;"
					+ "}"

					+ ".cT1 {"
					+ "width: 10mm;"
					
					+ "}"
					+ ".ct2 {"
					+ "width: 140mm;"
					+ "}"
					+ ".ct3 {"
					+ "width: 80mm;"
					+ "horizontal-align:right;"
					+ "}"
					+ ".ct4 {"
					+ "width: 120mm;"
					+ "horizontal-align:right;"
					+ "}"
					
					+ ".tf20 {"
					+ "font-size:22px;"
					+ "font-family: Helvetica;"
					+ "}"
					+ ".tf18 {"
					+ "font-size:22px;"
					+ "font-family: Helvetica;"
					+ "}"
					+ ".tf25 {"
					+ "font-size:25px;"
					+ "font-family: Helvetica;"
					+ "}"
					+ ".tf30 {"
					+ "font-size:30px;"
					+ "font-family: Helvetica;"
					+ "}"
					+ ".tf34 {"
					+ "font-size:34px;"
					+ "font-family: Helvetica;"
					+ "}"
					+ ".tf45 {"
					+ "font-size:45px;"
					+ "font-family: Helvetica;"
					+ "}"
					+ ".tf60 {"
					+ "font-size:60px;"
					+ "font-family: Helvetica;"
					+ "}"
					
					
					+ ".center {"
					+ "text-align:center;"
					+ "}"
					+ ".right {"
					+ "text-align: right;"
					+ "}"
					+ ".left {"
					+ "text-align: left;"
					+ "}"
					+ "</style><body>");
			
			//打印top信息

			if(order.is_refund) {
				cache.add(this.getEmptyLine());
				cache.add(this.getEmptyLine());
				cache.add(centerString("h1", "REFUND"));
			}
			cache.add(this.getEmptyLine());
			if(sysPrinter != null && sysPrinter.topMess1Text != null && sysPrinter.topMess1Text.length()>0)
			{
				cache.add(centerString("h1", sysPrinter.topMess1Text));
			}
			if(sysPrinter != null && sysPrinter.topMess2Text != null && sysPrinter.topMess2Text.length()>0)
			{
				cache.add(centerString(sysPrinter.topMess2Text));
			}
			if(sysPrinter != null && sysPrinter.topMess3Text != null && sysPrinter.topMess3Text.length()>0)
			{
				cache.add(centerString(sysPrinter.topMess3Text));
			}
			if(sysPrinter != null && sysPrinter.topMess4Text != null && sysPrinter.topMess4Text.length()>0)
			{
				cache.add(centerString(sysPrinter.topMess4Text));
			}
			if(sysPrinter != null && sysPrinter.topMess5Text != null && sysPrinter.topMess5Text.length()>0)
			{
				cache.add(centerString(sysPrinter.topMess5Text));
			}
			if(sysPrinter != null && sysPrinter.topMess6Text != null && sysPrinter.topMess6Text.length()>0)
			{
				cache.add(centerString(sysPrinter.topMess6Text));
			}
			if(sysPrinter != null && sysPrinter.topMess7Text != null && sysPrinter.topMess7Text.length()>0)
			{
				cache.add(centerString(sysPrinter.topMess7Text));
			}
			if(sysPrinter != null && sysPrinter.topMess8Text != null && sysPrinter.topMess8Text.length()>0)
			{
				cache.add(centerString(sysPrinter.topMess8Text));
			}
			if(sysPrinter != null && sysPrinter.topMess9Text != null && sysPrinter.topMess9Text.length()>0)
			{
				cache.add(centerString(sysPrinter.topMess9Text));
			}


			if(order.tabName != null && order.tabName.length()>0) {
				cache.add(normalString("Tab: "+order.tabName));
			}
			if(order.tableName != null && order.tableName.length()>0) {
				cache.add(centerString("h1", "Table: "+order.tableName));
			}
			if(order.closeTime != null ){
				cache.add(normalString(" Date:"+DF.format(order.closeTime)));
			} else{
				cache.add(normalString(" Date:"+DF.format(new Date())));
			}

			if(order.tableName != null || order.tabName != null) {
				cache.add(normalString(" Guests: "+order.guests));
			}

			cache.add(normalString(" Check:"+order.id));

			cache.add(normalString(" Server:"+ePOSApplication.employee.FirstName+" "+((ePOSApplication.employee.LastName == null)?"":ePOSApplication.employee.LastName)));

			cache.add(getLine());
			cache.add(getEmptyLine());

			List<Orderitem> orderitems = order.orderitems;
			if(order.orderType == 11 && orderitems.size()==0) {
				cache.add(normalString("Item(s) Voided!"));
			}
			
			
			//打印明细
			cache.add("<table>");

			for(int i=0;i<orderitems.size();i++){
				Orderitem item = orderitems.get(i);

				double qty = item.qty;
				if(isCombinable(item)){
					Double dqty = combined.get(item.itemID);
					if(dqty>0){
						qty = dqty;
						combined.put(item.itemID, -1d);
					}else{
						continue;
					}
				}
				PLU plu = DataSource.getItem(item.itemID);

				// the bar code field holds the name in the second language
				if((order.language != 0) && (plu != null)) {
					cache.add(getLineTRTitle30(getQty(qty), plu.barCode, ePOSApplication.currency.getDF().format(item.price.doubleValue()*qty)));
				}
				else
				{
					cache.add(getLineTRTitle30(getQty(qty), item.name, ePOSApplication.currency.getDF().format(item.price.doubleValue()*qty)));
				}
				if(item.discAmount.doubleValue() != 0){
					cache.add(getLineTRTitle30("",  "", ""));
					cache.add(getLineTRTitle30("", item.discName, ePOSApplication.currency.getDF().format(item.discAmount)));
				}
			}
			cache.add("</table>");
			cache.add(getLine());

			cache.add("<table>");
			
			cache.add(getLineTRTitle2("Sub Total: ",  ePOSApplication.currency.getDF().format(order.getSubTotal()), false));
			
			List<OrderFinancial> list = order.orderFinancials;
			for(int i=0;i<list.size();i++){
				OrderFinancial of = list.get(i);
				cache.add(getLineTRTitle2(of.name,  ePOSApplication.currency.getDF().format(of.getTotal(order)), false));
			}
			// the total is only shown when financials exist
			if(order.orderFinancials.size() != 0) {
			cache.add(getLineTRTitleBIG("Total: ",  ePOSApplication.currency.getDF().format(order.getTotal()), true));
			}

				List<OrderTender> tenders = order.orderTenders;
				for(int i=0;i<tenders.size();i++){
					OrderTender ot = tenders.get(i);
					if(ot.total.doubleValue() == 0) {
						continue;
					}
					try {
					byte check = ot.name.getBytes(encoding)[0];
					cache.add(getLineTRTitleBIG(ot.name,  ePOSApplication.currency.getDF().format(ot.total), true));

					if(ot.sn != null && ot.sn.length()>0){
						String barString = ot.sn;
						
						try {
							cache.add(getLineTRTitleBIG(barString, "", false));
						}catch(Exception e){}
					}
				}catch(Exception e) {
						
					}
				}
				cache.add("</table>");
				cache.add(getEmptyLine());
		   
			
			if(ePOSApplication.PRINT_VAT_ON_BILL)
			{
				cache.add(normalString("Vatable Amt :"+StringUtil.rightAdjust(EF.format(order.getVatable()), 7)));
				cache.add(normalString("Net Total   :"+StringUtil.rightAdjust(EF.format(order.getNetTotal()), 7)));
				cache.add(normalString("Vat/Tax     :"+StringUtil.rightAdjust(EF.format(order.getVATTotal()), 7)));

				cache.add(getEmptyLine());
			}
			
			
			cache.add(getEmptyLine());
			cache.add(getEmptyLine());
			cache.add(getEmptyLine());
			if(sysPrinter != null && sysPrinter.botMess1Text != null && sysPrinter.botMess1Text.length()>0)
			{
				cache.add(centerString(sysPrinter.botMess1Text));
			}

			if(sysPrinter != null && sysPrinter.botMess2Text != null && sysPrinter.botMess2Text.length()>0)
			{
				cache.add(centerString(sysPrinter.botMess2Text));
			}

			if(sysPrinter != null && sysPrinter.botMess3Text != null && sysPrinter.botMess3Text.length()>0)
			{
				cache.add(centerString(sysPrinter.botMess3Text));
			}

			if(sysPrinter != null && sysPrinter.botMess4Text != null && sysPrinter.botMess4Text.length()>0)
			{
				cache.add(centerString(sysPrinter.botMess4Text));
			}

			if(sysPrinter != null && sysPrinter.botMess5Text != null && sysPrinter.botMess5Text.length()>0)
			{
				cache.add(centerString(sysPrinter.botMess5Text));
			}
			if(sysPrinter != null && sysPrinter.botMess6Text != null && sysPrinter.botMess6Text.length()>0)
			{
				cache.add(centerString(sysPrinter.botMess6Text));
			}

			if(sysPrinter != null && sysPrinter.botMess7Text != null && sysPrinter.botMess7Text.length()>0)
			{
				cache.add(centerString(sysPrinter.botMess7Text));
			}
			if(sysPrinter != null && sysPrinter.botMess8Text != null && sysPrinter.botMess8Text.length()>0)
			{
				cache.add(centerString(sysPrinter.botMess8Text));
			}
			if(sysPrinter != null && sysPrinter.botMess9Text != null && sysPrinter.botMess9Text.length()>0)
			{
				cache.add(centerString(sysPrinter.botMess9Text));
			}

			cache.add("</body></html>");
		}catch (Exception e){}
		
		for(int i=0;i<cache.size();i++){
			s+=cache.get(i);
		}
		
		return s;
	}
	
	

	private Bitmap getBitmap(String htmlString) {
		return new Html2Bitmap.Builder()
            .setContext(ePOSApplication.context)
            .setContent(WebViewContent.html(htmlString))
            .setBitmapWidth(BITMAP_WIDTH)
            .build().getBitmap();
            
    }
	
	private void combineItem(Order order){
		combined.clear();
		List<Orderitem> items = order.orderitems;
		for(int i=0;i<items.size();i++){
			Orderitem item = items.get(i);
			if(isCombinable(item)){
				Double dqty = combined.get(item.itemID);
				if(dqty == null){
					combined.put(item.itemID, item.qty);
				}else{
					combined.put(item.itemID, item.qty+dqty);
				}
			}
		}
	}
	
	public String getLineTRTitle(String leftPart, String centerPart, String rightPart)
	{
		return "<tr><td class='f1 left ct1 tf20'><b>"+leftPart + "</b></td><td class='f1 ct2 tf20'><b>"+centerPart+"</b></td><td class='f1 ct3 right tf20'><b>"+rightPart+"</b></td></tr>";
	}
	
	public String getLineTRTitle30(String leftPart, String centerPart, String rightPart)
	{
		return "<tr><td class='f1 left ct1 tf30'><b>"+leftPart + "</b></td><td class='f1 ct2 tf30'><b>"+centerPart+"</b></td><td class='f1 ct3 right tf30'><b>"+rightPart+"</b></td></tr>";
	}
	
	public String getLineTRTitle2(String leftPart, String rightPart, boolean big)
	{
		String bigclass = "tf30";
		if(big)
		{
			bigclass = "tf34";
		}
		return "<tr><td class='f1 ct2 "+bigclass+"'><b>"+leftPart+"</b></td><td class='f1 ct4 right "+bigclass+"'><b>"+rightPart+"</b></td></tr>";
	}
	
	public String getLineTRTitleBIG(String leftPart, String rightPart, boolean big)
	{
		String bigclass = "tf60";

		return "<tr><td class='f1 ct2 "+bigclass+"'><b>"+leftPart+"</b></td><td class='f1 ct4 right "+bigclass+"'><b>"+rightPart+"</b></td></tr>";
	}
	private boolean isCombinable(Orderitem item){
		if(ePOSApplication.isHK())
			return false;
		PLU plu = DataSource.getItem(item.itemID);
		if(plu!=null && plu.openPrice!= null && plu.openPrice){
			return false;
		}
		return item.modifierLevel == 0 && (item.discAmount.doubleValue() == 0) && (item.qty>0) && (item.weight == 0) && (item.modifierLevel == 0) && (item.getSubitem().size()==0);
	}
	private void printOrder58(Order order)
	{
		List<byte[]> data = new ArrayList<byte[]>();
		try{
			if(ePOSApplication.IS_HAND_HELD) {
				encoding = "utf-8";
			}
			setPrintStatus(order);
			combineItem(order);
			data.add(ESCUtil.init_printer());
			data.add(ESCUtil.boldOn());

			data.add(ESCUtil.nextLine(5));
			data.add(ESCUtil.alignCenter());
				File receiptLogo = new File("/sdcard/wbo/out/receiptlogo.jpg");
				File f1ReceiptLogo = new File("/sdcard/wbo/out/f1receiptlogo.jpg");
				if (!receiptLogo.exists()) {
					if (f1ReceiptLogo.exists()) {
						receiptLogo = f1ReceiptLogo;
					} else {
						receiptLogo = null;
					}
				}

 				if(receiptLogo != null && receiptLogo.exists()) {
					Bitmap bp = BitmapFactory.decodeFile(receiptLogo.getAbsolutePath());
					if(bp == null) {
						Log.e(TAG, "receipt logo could not be decoded");
					} else if(bp.getWidth() > 450) {
						data.add("Logo Too BIG\n".getBytes());
					} else 
					{
						data.add(draw2PxPoint(compressPic(bp)));						
							}
						
				}
 			
			data.add(new byte[]{0x1C,0x26,0x1C,0x43,(byte)0xFF});
			if(order.is_refund) {
				data.add("REFUND\n".getBytes());
			}
			
			data.add(ESCUtil.fontSizeSetBig(1));
			data.add(ESCUtil.alignCenter());
			if(sysPrinter != null && sysPrinter.topMess1Text != null && sysPrinter.topMess1Text.length()>0)
			{
			data.add((sysPrinter.topMess1Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.topMess2Text != null && sysPrinter.topMess2Text.length()>0)
			{
			data.add((sysPrinter.topMess2Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.topMess3Text != null && sysPrinter.topMess3Text.length()>0)
			{
			data.add((sysPrinter.topMess3Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.topMess4Text != null && sysPrinter.topMess4Text.length()>0)
			{
			data.add((sysPrinter.topMess4Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.topMess5Text != null && sysPrinter.topMess5Text.length()>0)
			{
			data.add((sysPrinter.topMess5Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.topMess6Text != null && sysPrinter.topMess6Text.length()>0)
			{
			data.add((sysPrinter.topMess6Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.topMess7Text != null && sysPrinter.topMess7Text.length()>0)
			{
			data.add((sysPrinter.topMess7Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.topMess8Text != null && sysPrinter.topMess8Text.length()>0)
			{
			data.add((sysPrinter.topMess8Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.topMess9Text != null && sysPrinter.topMess9Text.length()>0)
			{
			data.add((sysPrinter.topMess9Text+"\n").getBytes());
			}
			
			data.add(ESCUtil.alignCenter());
			
			if(order.tabName != null && order.tabName.length()>0) {
				data.add(ESCUtil.fontSizeSetBig(4));
				data.add(("Tab: "+order.tabName+"\n").getBytes());
				data.add(ESCUtil.fontSizeSetBig(1));
			}
			
			if(order.tableName != null && order.tableName.length()>0) {
				data.add(ESCUtil.fontSizeSetBig(4));
				data.add(("Table: "+order.tableName+"\n").getBytes());
				data.add(ESCUtil.fontSizeSetBig(1));
			}
			data.add(("Store:"+ePOSApplication.WBO_SITE_NAME+ " "+ePOSApplication.WBO_STORE_NUMBER +" Station:"+ePOSApplication.termID+"\n").getBytes());
			try {
				data.add((" Date:"+DF.format(order.startTime)+"\n").getBytes());
			}catch(Exception e) {}
			data.add((" Check:"+order.getID()).getBytes());
			data.add((" Server:"+ePOSApplication.employee.FirstName+" "+((ePOSApplication.employee.LastName == null)?"":ePOSApplication.employee.LastName)+"\n").getBytes());
			data.add(ESCUtil.alignLeft());
			data.add(ESCUtil.underlineWithTwoDotWidthOn());
			data.add(ESCUtil.underlineOff());
			data.add(ESCUtil.boldOn());
			data.add(ESCUtil.fontSizeSetBig(3));
			data.add(ESCUtil.boldOn());
			data.add(StringUtil.leftAdjust("-", 16, "-").getBytes());
			data.add(ESCUtil.nextLine(1));
			data.add(ESCUtil.fontSizeSetBig(1));
			List<Orderitem> orderitems = order.orderitems;
			
			// 针对只有结帐没有订点菜记录情况，只打印void minus订单
			if(order.orderType == 11 && orderitems.size()==0) {
				data.add(ESCUtil.fontSizeSetBig(1));
				data.add(ESCUtil.alignCenter());
				data.add("Item(s) Voided!\n".getBytes());
				data.add(ESCUtil.alignLeft());
			}
				
			for(int i=0;i<orderitems.size();i++){
				Orderitem item = orderitems.get(i);
				double qty = item.qty;
				if(isCombinable(item)){
					Double dqty = combined.get(item.itemID);
					if(dqty>0){
						qty = dqty;
						combined.put(item.itemID, -1d);
					}else{
						continue;
					}
				}
				
				data.add(ESCUtil.fontSizeSetBig(1));
				data.add(ESCUtil.alignLeft());
				if(item.modifierLevel == 0)
				{
					data.add(getQty(qty).getBytes());
				}
				data.add(BytesUtil.setCusorPosition(56));
				data.add(item.name.getBytes(encoding));

				PRICE_POSITION = 260;
				data.add(BytesUtil.setCusorPosition(PRICE_POSITION));
				data.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(qty*item.price.doubleValue()), 8)+"\n").getBytes());

				PLU plu = DataSource.getItem(item.itemID);

				//check if barcode exist
				if(plu != null && plu.barCode != null) {
					data.add(BytesUtil.setCusorPosition(56));
					data.add((plu.barCode+"\n").getBytes());
				}
				if(item.discAmount.doubleValue() != 0){
					data.add(ESCUtil.fontSizeSetBig(1));
					data.add(ESCUtil.alignLeft());
					data.add(("").getBytes());
					data.add(BytesUtil.setCusorPosition(56));
					data.add(item.discName.getBytes(encoding));
					data.add(BytesUtil.setCusorPosition(PRICE_POSITION));
					data.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(item.discAmount), PRICE_DIGIT)+"\n").getBytes());
				}
			}
			data.add(ESCUtil.fontSizeSetBig(3));
			data.add(StringUtil.centerAdjust("-", 16, "-").getBytes());
			data.add(ESCUtil.boldOn());
			data.add(ESCUtil.nextLine(1));
			data.add(ESCUtil.fontSizeSetBig(1));

			if(ePOSApplication.currency.getCode().equalsIgnoreCase("JPY")) {
				data.add(StringUtil.leftAdjust("Total: ", 12).getBytes());	
			} else {
				data.add(StringUtil.leftAdjust("Sub Total: ", 12).getBytes());
			}
			data.add(BytesUtil.setCusorPosition(PRICE_POSITION - 180));

			data.add(ESCUtil.fontSizeSetBig(3));
			data.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(order.getSubTotal()), PRICE_DIGIT)+"\n").getBytes());
			
			List<OrderFinancial> list = order.orderFinancials;
			for(int i=0;i<list.size();i++){
				OrderFinancial of = list.get(i);

				if(of.name.length() <= 10) {
					data.add(ESCUtil.fontSizeSetBig(1));
					data.add(StringUtil.leftAdjust(of.name+": ", 30).getBytes());

				} else {
					data.add(ESCUtil.fontSizeSetBig(1));
					data.add(StringUtil.leftAdjust(of.name+" : ", 30).getBytes());
				}
				data.add(ESCUtil.fontSizeSetBig(3));
				data.add(BytesUtil.setCusorPosition(PRICE_POSITION - 180));
				data.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(of.getTotal(order)), PRICE_DIGIT)+"\n").getBytes());
			}

			// the total is only shown when financials exist
			if(order.orderFinancials.size() != 0) {
				data.add("\u001d!\u0011".getBytes());
				data.add(StringUtil.leftAdjust("Total: ", 12).getBytes());
				data.add(BytesUtil.setCusorPosition(PRICE_POSITION - 180));
				data.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(order.getTotal()), PRICE_DIGIT) + "\n").getBytes());
				data.add("\u001d!\0".getBytes());
				data.add("\n".getBytes());
			}

			List<OrderTender> tenders = order.orderTenders;
				
			for(int i=0;i<tenders.size();i++){
				OrderTender ot = tenders.get(i);
				if(ot.total.doubleValue() == 0) {
					continue;
				}
				data.add(ESCUtil.fontSizeSetBig(1));
				byte check = ot.name.getBytes()[0];
				data.add(StringUtil.leftAdjust(ot.name + ": ", 12).getBytes());
				data.add(ESCUtil.fontSizeSetBig(3));
				data.add(BytesUtil.setCusorPosition(PRICE_POSITION - 180));
				data.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(ot.total), PRICE_DIGIT) + "\n").getBytes());
					if(ot.sn != null && ot.sn.length() > 0){
						data.add((ot.sn+"\n").getBytes());
					} 
					if(ot.value!=null && ot.value > 0.0000001)
					{
						data.add((StringUtil.rightAdjust("EURO:"+EF.format(ot.value), 16)+"\n").getBytes());
					}
				
			}
					
			data.add("\n".getBytes());
			
			if(ePOSApplication.currency.getCode().equalsIgnoreCase("SGD") && DataSource.GST != null && DataSource.GST.Rate != null && DataSource.GST.Rate.doubleValue() > 0.0)
			{   
				data.add("\n".getBytes());
				data.add(ESCUtil.fontSizeSetBig(1));
				data.add((DataSource.GST.Name+"("+DataSource.GST.Rate.intValue()+"%) Included").getBytes());
				data.add(ESCUtil.fontSizeSetBig(3));
				data.add(BytesUtil.setCusorPosition(PRICE_POSITION - 140));
				data.add((StringUtil.rightAdjust("" + SGPUtils.getTaxString(order, DataSource.GST), PRICE_DIGIT) + "\n").getBytes());
				data.add("\n".getBytes());
			}
			if(ePOSApplication.currency.getCode().equalsIgnoreCase("CAD"))
			{
				data.add("\u001d!\u0010".getBytes());
				data.add(ESCUtil.alignLeft());
				data.add(ESCUtil.boldOn());
				// the VAT total is split between GST and QST by their rates
				double GST_RATE = DataSource.GST != null ? DataSource.GST.Rate.doubleValue() : 0;
				double QST_RATE = DataSource.QST != null ? DataSource.QST.Rate.doubleValue() : 0;
				double GST_TAX = DataSource.GST != null ? BeeScale.getValue(order.getVATTotal()*GST_RATE/(QST_RATE+GST_RATE)) : 0;
				double QST_TAX = DataSource.QST != null ? BeeScale.getValue(order.getVATTotal()*QST_RATE/(QST_RATE+GST_RATE)) : 0;
				data.add(("GST TAX :  "+StringUtil.rightAdjust(EF.format(GST_TAX), 9)+"\n").getBytes());
				data.add(("QST TAX :  "+StringUtil.rightAdjust(EF.format(QST_TAX), 9)+"\n").getBytes());
				data.add("\n".getBytes());
				data.add(ESCUtil.boldOff());
			}

			if(ePOSApplication.PRINT_VAT_ON_BILL)
			{
				if(ePOSApplication.currency.getCode().equalsIgnoreCase("JPY"))
				{
					data.add("\u001d!\0".getBytes());
					data.add(ESCUtil.alignLeft());
					// tax contained in a tax-inclusive total
					data.add(("Incl. Tax "+    ((int)ePOSApplication.vat) +"% :" +ePOSApplication.currency.getDF().format(BeeScale.getValue(order.getTotal()*ePOSApplication.vat/(ePOSApplication.vat+100.0))) +"\n").getBytes());
				}
				else
				{
					data.add("\u001d!\u0010".getBytes());
					data.add(ESCUtil.alignLeft());
					data.add(ESCUtil.boldOn());
					data.add(("Vatable Amt :"+StringUtil.rightAdjust(EF.format(order.getVatable()), 7)+"\n").getBytes());
					data.add(("Net Total   :"+StringUtil.rightAdjust(EF.format(order.getNetTotal()), 7)+"\n").getBytes());
					data.add(("Vat/Tax     :"+StringUtil.rightAdjust(EF.format(order.getVATTotal()), 7)+"\n").getBytes());
					data.add("\n".getBytes());
					data.add(ESCUtil.boldOff());
				}
			}

			data.add(ESCUtil.fontSizeSetBig(1));
			data.add("\u001d!\0".getBytes());
			data.add(ESCUtil.alignCenter());
			data.add(ESCUtil.fontSizeSetBig(1));
			data.add(ESCUtil.nextLine(1));
			data.add(ESCUtil.alignCenter());

			data.add(ESCUtil.fontSizeSetBig(1));
			if(sysPrinter != null && sysPrinter.botMess1Text != null && sysPrinter.botMess1Text.length()>0)
			{
			data.add((sysPrinter.botMess1Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.botMess2Text != null && sysPrinter.botMess2Text.length()>0)
			{
			data.add((sysPrinter.botMess2Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.botMess3Text != null && sysPrinter.botMess3Text.length()>0)
			{
			data.add((sysPrinter.botMess3Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.botMess4Text != null && sysPrinter.botMess4Text.length()>0)
			{
			data.add((sysPrinter.botMess4Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.botMess5Text != null && sysPrinter.botMess5Text.length()>0)
			{
			data.add((sysPrinter.botMess5Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.botMess6Text != null && sysPrinter.botMess6Text.length()>0)
			{
			data.add((sysPrinter.botMess6Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.botMess7Text != null && sysPrinter.botMess7Text.length()>0)
			{
			data.add((sysPrinter.botMess7Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.botMess8Text != null && sysPrinter.botMess8Text.length()>0)
			{
			data.add((sysPrinter.botMess8Text+"\n").getBytes());
			}
			if(sysPrinter != null && sysPrinter.botMess9Text != null && sysPrinter.botMess9Text.length()>0)
			{
			data.add((sysPrinter.botMess9Text+"\n").getBytes());
			}
			data.add("\n".getBytes());
		}catch(Exception e){}
		HardwareManager.getHM(ePOSApplication.context).writeSlowly(data, "LP1");
	}

	

	public void printVoids(Order order, List<OrderVoidLog> orderVoids) {

		HashMap<String, List<OrderVoidLog>> workMap = new HashMap<String,  List<OrderVoidLog>>();
		for(int i=0;i<orderVoids.size();i++){
			OrderVoidLog item = orderVoids.get(i);
			if(item.voidType == 0) 
				continue;
			PLU  plu = DataSource.getItem(item.itemID);
			if(plu == null)
				continue;
			String vr_id = item.voidReasonID+"";
			
			if(plu.printerDevice2 == 1){
				handleQueue(workMap, item, "2", vr_id);
			}
			if(plu.printerDevice3 == 1){
				handleQueue(workMap, item, "3", vr_id);
			}
			if(plu.printerDevice4 == 1){
				handleQueue(workMap, item, "4", vr_id);
			}
			if(plu.printerDevice5 == 1){
				handleQueue(workMap, item, "5", vr_id);
			}
			if(plu.printerDevice6 == 1){
				handleQueue(workMap, item, "6", vr_id);
			}
			if(plu.printerDevice7 == 1){
				handleQueue(workMap, item, "7", vr_id);
			}
			if(plu.printerDevice8 == 1){
				handleQueue(workMap, item, "8", vr_id);
			}
		}
		Set<String> set = workMap.keySet();
		Iterator<String> printerKeys = set.iterator();
		for(;printerKeys.hasNext();){
			String pKey  = printerKeys.next();
			if(workMap.get(pKey) == null){
				continue;
			}
			List<OrderVoidLog> items = workMap.get(pKey);
			if(items == null){
				continue;
			}
			
			genVoid(order,items, "LP"+pKey);
		}
	}
	private String getCallNO(Order order){
		if(order.callNo.length()>0){
			return order.callNo;
		}
		long counter = SPIDUtils.getInstance().nextIDForTag(IDType.CALLNO);
		order.callNo = ePOSApplication.termID+StringUtil.rightAdjust(""+counter, 3, "0");
		return order.callNo;
	}
	
	public void printCallNO(Order order) {
		List<byte[]> data = new ArrayList<byte[]>();
		try {
			data.add(ESCUtil.boldOff());
			data.add(ESCUtil.alignCenter());
			data.add("\u001d!\u0011".getBytes());
			data.add("\u001ba\0".getBytes());
			data.add((StringUtil.leftAdjust("-", 21, "-")+"\n").getBytes());
			data.add("\u001ba\1".getBytes());
			data.add(ESCUtil.boldOn());
			data.add((""+getCallNO(order)+"\n").getBytes());
			data.add("\u001ba\0".getBytes());
			data.add(ESCUtil.boldOff());
			data.add((StringUtil.leftAdjust("-", 21, "-")+"\n").getBytes());
			
			List<Orderitem> orderitems = order.orderitems;
			// 针对只有结帐没有订点菜记录情况，只打印void minus订单
			if(order.orderType == 11 && orderitems.size()==0) {
				data.add(ESCUtil.fontSizeSetBig(1));
				data.add(ESCUtil.alignCenter());
				data.add("Item(s) Voided!\n".getBytes());
				data.add(ESCUtil.alignLeft());
			}
				
			for(int i=0;i<orderitems.size();i++){
				Orderitem item = orderitems.get(i);
				
				PLU plu = DataSource.getItem(item.itemID);
				
				if(item.modifierLevel>0 && item.price.doubleValue() == 0 && plu!=null && !plu.spellIt && !Boolean.TRUE.equals(plu.openPrice)){
					continue;
				}
				
				double qty = item.qty;
				
				data.add(ESCUtil.fontSizeSetBig(1));
				data.add(ESCUtil.alignLeft());
				if(item.modifierLevel == 0)
				{
					data.add(getQty(qty).getBytes());
				}
				data.add(BytesUtil.setCusorPosition(56));
				data.add(StringUtil.leftAdjust(item.name, 20).getBytes(Charset.forName(encoding)));
				
				PRICE_POSITION = 360;
				data.add(BytesUtil.setCusorPosition(PRICE_POSITION));
				data.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(qty*item.price.doubleValue()),PRICE_DIGIT)+"\n").getBytes());
				
				
				if(plu != null && plu.barCode != null) {
					data.add(BytesUtil.setCusorPosition(56));
					data.add((plu.barCode+"\n").getBytes(Charset.forName(encoding)));
				}
				if(item.discAmount.doubleValue() != 0){
					data.add(ESCUtil.fontSizeSetBig(1));
					data.add(ESCUtil.alignLeft());
					data.add((""  ).getBytes());
					data.add(BytesUtil.setCusorPosition(56));
					data.add(item.discName.getBytes(encoding));
					data.add(BytesUtil.setCusorPosition(PRICE_POSITION));
					data.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(item.discAmount), PRICE_DIGIT)+"\n").getBytes());
				}
				
			}
			
			data.add(ESCUtil.fontSizeSetBig(3));
			data.add(StringUtil.centerAdjust("-", 21, "-").getBytes());
			data.add(ESCUtil.boldOn());
			data.add(ESCUtil.nextLine(2));
			data.add("\u001d!\0".getBytes());
			data.add(ESCUtil.boldOff());
			data.add((order.id+" "+DFW.format(new Date())+"  T"+ePOSApplication.termID+" "+order.closeByStaffName+"\n").getBytes());
			data.add("\n".getBytes());
			data.add("\n".getBytes());

		}catch(Exception e){}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(data, "LP1");
		}catch(Exception e){

		}
	}


	private boolean hasOwnPrint(PLU plu) {
		return plu.printerDevice2 == 1 ||
				plu.printerDevice3 == 1 ||
				plu.printerDevice4 == 1 ||
				plu.printerDevice5 == 1 ||
				plu.printerDevice6 == 1 ||
				plu.printerDevice7 == 1 ||
				plu.printerDevice8 == 1;
	}

	private void handlePLU(HashMap<String, List<Orderitem>> workMap, PLU plu, Orderitem item) {
		if(plu.printerDevice2 == 1){
			handleQueue(workMap, item, "2");
		}
		if(plu.printerDevice3 == 1){
			handleQueue(workMap, item, "3");
		}
		if(plu.printerDevice4 == 1){
			handleQueue(workMap, item, "4");
		}
		if(plu.printerDevice5 == 1){
			handleQueue(workMap, item, "5");
		}
		if(plu.printerDevice6 == 1){
			handleQueue(workMap, item, "6");
		}
		if(plu.printerDevice7 == 1){
			handleQueue(workMap, item, "7");
		}
		if(plu.printerDevice8 == 1){
			handleQueue(workMap, item, "8");
		}
	}

	public void printWO(Order order, List<Orderitem> orderitems) {
		HashMap<String, List<Orderitem>> workMap = new HashMap<String,  List<Orderitem>>();
		for(int i=0;i<orderitems.size();i++){
			Orderitem item = orderitems.get(i);
			PLU plu = DataSource.getItem(item.itemID);
			if(item.modifierLevel>0){
				plu = DataSource.getItem(item.itemID);
				if(plu != null && hasOwnPrint(plu)){
					item.own_print = true;
				} else {
					plu = DataSource.getItem(item.getParent().itemID);
				}
			}
			if(plu == null){
				continue;
			}
			handlePLU(workMap, plu, item);
		}
		
		Iterator<String> printerKeys = workMap.keySet().iterator();
		for(;printerKeys.hasNext();){
			String pKey  = printerKeys.next();
			if(workMap.get(pKey) == null){
				continue;
			}
			List<Orderitem> items = workMap.get(pKey);
			items = consolidate(items);
			if(items == null || items.size() == 0){
				continue;
			}
			genWO(order,items, "LP"+pKey);
		}
	}



	private List<Orderitem> consolidate(List<Orderitem> items) {
	  List<Orderitem> newItems = new ArrayList<>();
		HashMap<Long, Orderitem> workMap = new HashMap<>();
		for(int i = 0; i < items.size(); i++) {
		  Orderitem oi = items.get(i);
			Orderitem newOI = new Orderitem();
			ObjectUtils.fieldCopy(oi, newOI);
			if(isCombinable(oi)) {
				if(workMap.containsKey(newOI.itemID)) {
				  Orderitem ooi = workMap.get(newOI.itemID);
				  ooi.qty += newOI.qty;
				} else {
				  workMap.put(newOI.itemID, newOI);
				  newItems.add(newOI);
				}
			} else {
				newItems.add(newOI);
			}
		}
		return newItems;
	}

	private void handleQueue(HashMap<String, List<Orderitem>> workMap, 
			Orderitem item, String printerkey) {
		if(workMap.get(printerkey) == null){
			List<Orderitem> q = new ArrayList<>();
			q.add(item);
			workMap.put(printerkey, q);
			return;
		}
		workMap.get(printerkey).add(item);
	}
	
	private void handleQueue(HashMap<String, List<OrderVoidLog>> workMap, 
			OrderVoidLog item, String printerkey, String vr_id) {
		if(workMap.get(printerkey) == null){
			List<OrderVoidLog> q = new ArrayList<>();
			q.add(item);
			workMap.put(printerkey, q);
			return;
		}
		workMap.get(printerkey).add(item);
	}

	public void genWO(Order order, List<Orderitem> orderitems, String printerPort){
		if(SINGLE_TICKET){
			for(int i=0;i<orderitems.size();i++){
				Orderitem item = orderitems.get(i);
				if(item.modifierLevel == 0 || item.own_print){
					if(HTML_MODE){
						try {
							HardwareManager.getHM(ePOSApplication.context).writeSlowly(printWOHtml(item, printerPort),printerPort);
						}catch(Exception e){

						}
					}else{
						HardwareManager.getHM(ePOSApplication.context).writeSlowly(printWONormal(item,printerPort),printerPort);
					}
				}
			}
		}else
		{
			try {
				if(HTML_MODE){
					HardwareManager.getHM(ePOSApplication.context).writeSlowly(printWOHtmlCombine(orderitems),printerPort);
				}else{
					HardwareManager.getHM(ePOSApplication.context).writeSlowly(printWONormalCombine(orderitems,printerPort),printerPort);
				}
			}catch(Exception e){

			}
		}
	}
	
	public void genVoid(Order order, List<OrderVoidLog> orderitems, String printerPort){
		for(int i=0;i<orderitems.size();i++){
			OrderVoidLog item = orderitems.get(i);
			if(item.modifierLevel == 0 && item.voidType == 1 ){
				if(HTML_MODE){
					try {
					HardwareManager.getHM(ePOSApplication.context).writeSlowly(printVoidHtml(item),printerPort);
					}catch(Exception e){
					}
				}else{
					HardwareManager.getHM(ePOSApplication.context).writeSlowly(printVoidNormal(item,printerPort),printerPort);
				}
			}
		}
	}
	
	private byte[] getWOTitle(String tag, String title) throws Exception{
		return (tag+":"+title).getBytes(encoding);
		
	}
	private byte[] writeLine() throws Exception{
		return (StringUtil.rightAdjust("-", 16, "-")+"\n").getBytes(encoding);
	}
	
	private byte[] writeQty(String qty, String s) throws Exception{
		return (qty+" "+s+"\n").getBytes(encoding);
	}
	
	private byte[] writeName(String s) throws Exception{
		
		return (s+"\n").getBytes(encoding);
	}
	
	private byte[] writeLine(String qty,  String name) throws Exception{
		return (qty+" "+name+"\n").getBytes(encoding);
	}

	public List<byte[]> printVoidNormal(OrderVoidLog item, String printerPort) {
		Order order = item.order;
		List<byte[]> data = new ArrayList<byte[]>();
		
		try {
				data.add(ESCUtil.init_printer());
				data.add(ESCUtil.boldOn());
			data.add("\u001br\1".getBytes());
			data.add(ESCUtil.alignCenter());
			if(isThermal(printerPort)){
				data.add("\u001d!\u0011".getBytes());
			} else {
				data.add(ESCUtil.fontSizeSetBig(10));
			}
			data.add("** 取 消 **\n".getBytes(encoding));
			data.add("\n".getBytes());
			data.add(("臺號:"+getTableName(item.order)+"\n").getBytes(encoding));
			data.add(ESCUtil.alignLeft());
			data.add(writeLine("時間：",HF.format(item.voidTime)));
			data.add(writeLine("員工：", item.voidByName));
			data.add(writeLine());
			
			
			data.add(writeLine(""+(int)item.qty, item.name.trim()));
			List<OrderVoidLog> subItems = item.getSubitem();
			for(int j=0;j<subItems.size();j++){
				OrderVoidLog subItem = subItems.get(j);

				if(subItem.voidType == 1)
				{
					data.add(writeLine("", "  *"+subItem.name.trim()));

				}
			}
			data.add(writeLine());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	
	public List<byte[]> printVoidHtml(OrderVoidLog item) {
		Order order = item.order;
		List<byte[]> data = new ArrayList<byte[]>();
		data.add(ESCUtil.init_printer());
		data.add(ESCUtil.boldOn());
		try {
			data.add(draw2PxPoint(getBitmap(getVoidHtml(item))));
		}catch(Exception e){}
		return data;
	}
	
	public String getVoidHtml(OrderVoidLog item){
		String s = "";
		List<String> cache = new ArrayList<String>();
		try {
			cache.add("<html><head><style>"
					+ "h1 {"
					+ "color:black;"
					+ "}"
					+ "h2 {"
					+ "color:black;"
					+ "line-height:100%;"
					+ "}"
					+ ".reverse { background-color:black;color:white;}"
					+ "h3 {"
					+ "color:black;"
					+ "line-height:60%;"
					+ "font-size:100px"
					+ "}"
					+ "h4 {"
					+ "background-color:black;"
					+ "color:white;"
					+ "line-height:100%;"
					+ "font-size:100px"
					+ "}"
					+ "li {"
					+ "list-style:none;"
					+ "float:left;"
					+ "position:relative"
					+ "}"

					+ "p {"
					+ "color:black;"
					+ "font-size:40px"
					+ "}"
					+ ".f1 {"
					+ "font-size:60px;"
					+ "margin:5px 0px;"
					+ "}"
					+ ".f2 {"
					+ "font-size:40px;"
					+ "line-height:60%;"
					+ "color:black"
					+ "}"
					+ ".t50 {"
					+ "left:50px;"
					+ "}"
					+ ".t100 {"
					+ "left:70px;"
					+ "}"
					+ ".t150 {"
					+ "left:100px;"
					+ "}"
					+ ".t250 {"
					+ "left:200px;"
					+ "}"
					+ ".wall {"
					+ "clear:both;"
					+ "}"
					+ ".center {"
					+ "text-align:center;"
					+ "}"
					+ ".right {"
					+ "text-align:right;"
					+ "}"
					+"</style><body>");
			cache.add(centerString("h4", "取 消"));
			cache.add(centerString("h3", "T"+getTableName(item.order)));
			cache.add(getWOTitleLine("時間：", HF.format(item.voidTime)));
			cache.add(getWOTitleLine("員工：", item.voidByName));
			
			cache.add(getLine());
			
			
			
			
			cache.add(getLine(""+(int)item.qty, item.name.trim()));
			
			List<OrderVoidLog> subItems = item.getSubitem();
			for(int j=0;j<subItems.size();j++){
				OrderVoidLog subItem = subItems.get(j);
				if(subItem.voidType == 1)
				{
					cache.add(getWOLine("", "*"+subItem.name.trim()));
				}
			}
			cache.add(getLine());
		}catch(Exception e){}
		
		for(int i=0;i<cache.size();i++){
			s+=cache.get(i);
		}
		
		return s;

		
	}
	
	public String getTableName(Order o)
	{
		try
		{
			if(o.tabName!=null && o.tabName.length()>0)
			{
				return o.tabName;
			}
			String name = tblBtns.get(o.tableID);
			return name != null ? name : "";
		}
		catch(Exception e)
		{
			return "";
		}
	}

	public List<byte[]> printWOHtml(Orderitem item, String printerPort) {
		Order order = item.order;
		List<byte[]> data = new ArrayList<byte[]>();
		data.add(ESCUtil.init_printer());
		data.add(ESCUtil.boldOn());
		try {
			data.add(draw2PxPoint(getBitmap(getWOHtml(item, printerPort))));
		}catch(Exception e){}
		data.add("\n".getBytes());
		data.add("\n".getBytes());
		data.add("\n".getBytes());
		return data;
	}

	public List<byte[]> printWOHtmlCombine(List<Orderitem> orderitems) {
		List<byte[]> data = new ArrayList<byte[]>();
		data.add(ESCUtil.init_printer());
		data.add(ESCUtil.boldOn());
		try {
			data.add(draw2PxPoint(getBitmap(getWOHtml(orderitems))));
		}catch(Exception e){}
		data.add("\n".getBytes());
		data.add("\n".getBytes());
		data.add("\n".getBytes());
		return data;
	}

	public List<byte[]> printWONormalCombine(List<Orderitem> orderitems, String printerPort) {
		List<byte[]> data = new ArrayList<byte[]>();
		try {
			Log.e("DEV", "port is "+printerPort);
			data.add(ESCUtil.init_printer());
			data.add(ESCUtil.boldOn());
			data.add(ESCUtil.alignCenter());
			if(isThermal(printerPort)){
				data.add("\u001d!\u0011".getBytes());
			} else {
				data.add(ESCUtil.fontSizeSetBig(10));
			}
			data.add(("臺號："+getTableName(orderitems.get(0).order)+"\n").getBytes(encoding));
			data.add("\n".getBytes());
			data.add(ESCUtil.alignLeft());
			data.add(writeLine("落單時間：", HF.format(orderitems.get(0).recordTime)));
			data.add(writeLine("落單員工：", orderitems.get(0).employee_name));
			data.add(writeLine("顧客人數：", ""+orderitems.get(0).order.guests));
			data.add(writeLine());
			for(int i=0;i<orderitems.size();i++){
				Orderitem item = orderitems.get(i);
				try {
					if(item.modifierLevel>0) {
						data.add(writeLine(">>>", item.getParent().name));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				data.add(writeLine(""+(int)item.qty, item.name.trim()));
				List<Orderitem> subItems = item.getSubitem();
				for(int j=0;j<subItems.size();j++){
					Orderitem subItem = subItems.get(j);
					data.add(writeLine("", "*"+subItem.name.trim()));
					if(subItem.getSubitem().size()>0){
						data.add(writeLine("", " >"+ModifierManager.getInstance().getTextMods(subItem)));
					}
				}
			}
			data.add(writeLine());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}

	public List<byte[]> printWONormal58(Orderitem item, String printerPort) {
		Order order = item.order;
		List<byte[]> data = new ArrayList<byte[]>();
		try {
			Log.e("DEV", "port is "+printerPort);
			data.add(ESCUtil.init_printer());
			data.add(ESCUtil.boldOn());
			data.add(ESCUtil.alignLeft());
			data.add("\u001d!\u0001".getBytes());
			try {
				if(item.modifierLevel>0) {
					data.add(writeLine(">>>", item.getParent().name));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			data.add(writeName(item.name.trim()));
			List<Orderitem> subItems = item.getSubitem();
			for(int j=0;j<subItems.size();j++){
				Orderitem subItem = subItems.get(j);
				data.add(writeName("*"+subItem.name.trim()));
				if(subItem.getSubitem().size()>0){
					data.add(writeName(ModifierManager.getInstance().getTextMods(subItem)));
				}
			}
			data.add("\n".getBytes());
		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}

	public List<byte[]> printWONormal(Orderitem item, String printerPort) {
		if(printerPort.equalsIgnoreCase("LP8")) {
			return printWONormal58(item, printerPort);
		}
		return printWONormal80(item, printerPort);
	}

	public List<byte[]> printWONormal80(Orderitem item, String printerPort) {
		Order order = item.order;
		List<byte[]> data = new ArrayList<byte[]>();
		try {
			Log.e("DEV", "port is "+printerPort);
			data.add(ESCUtil.init_printer());
			data.add(ESCUtil.boldOn());
			data.add(ESCUtil.alignCenter());
			if(isThermal(printerPort)){
				data.add("\u001d!\u0011".getBytes());
			} else {
				data.add(ESCUtil.fontSizeSetBig(10));
			}
			data.add(("臺號："+getTableName(item.order)+"\n").getBytes(encoding));
			data.add("\n".getBytes());
			data.add(ESCUtil.alignLeft());
			data.add(writeLine("落單時間：", HF.format(item.recordTime)));
			data.add(writeLine("落單員工：", item.employee_name));
			data.add(writeLine("顧客人數：", ""+item.order.guests));
			data.add(writeLine());
			try {
				if(item.modifierLevel>0) {
					data.add(writeLine(">>>", item.getParent().name));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			data.add(writeLine(""+(int)item.qty, item.name.trim()));
			List<Orderitem> subItems = item.getSubitem();
			for(int j=0;j<subItems.size();j++){
				Orderitem subItem = subItems.get(j);
				data.add(writeLine("", "*"+subItem.name.trim()));
				if(subItem.getSubitem().size()>0){
					data.add(writeLine("", " >"+ModifierManager.getInstance().getTextMods(subItem)));
				}
			}
			data.add(writeLine());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}

	public List<byte[]> printVoidHtml(Orderitem item) {
		Order order = item.order;
		List<byte[]> data = new ArrayList<byte[]>();
		data.add(ESCUtil.init_printer());
		data.add(ESCUtil.boldOn());
		try {
			data.add(draw2PxPoint(getBitmap(getWOHtml(item))));
		}catch(Exception e){}
		data.add("\n".getBytes());
		data.add("\n".getBytes());
		data.add("\n".getBytes());
		return data;
	}

	public void printVoids2(Order order, List<OrderVoidLog> orderVoids, String printerPort) {
		List<byte[]> data = new ArrayList<byte[]>();
		try {
			data.add("\u001b!1".getBytes());
			data.add(ESCUtil.boldOn());
			data.add(ESCUtil.alignCenter());
			data.add(ESCUtil.alignCenter());
			data.add("\n\n\n\n\n".getBytes());
			data.add("***VOID TICKET***\n\n".getBytes());
			if(order.tabName != null && order.tabName.length()>0) {
				data.add(("Tab: "+order.tabName+"\n").getBytes());
			}
			if(order.tableName != null && order.tableName.length()>0) {
				data.add(("Table: "+order.tableName+"\n").getBytes());
			}
			data.add((DFW.format(new Date())+"\n").getBytes());
			data.add(("Guests: "+order.guests+"\n").getBytes());
			data.add(("Server:"+ePOSApplication.employee.FirstName+" "+((ePOSApplication.employee.LastName == null)?"":ePOSApplication.employee.LastName)+"\n").getBytes());
			data.add((StringUtil.leftAdjust("-", 20, "-")+"\n").getBytes());
			data.add(ESCUtil.nextLine(1));
			for(int i=0;i<orderVoids.size();i++){
				OrderVoidLog item = orderVoids.get(i);
				DataSource.getItem(item.itemID);
				data.add(ESCUtil.alignCenter());
				data.add((item.voidReason+"\n").getBytes());
				data.add(ESCUtil.alignLeft());
				if(item.modifierLevel == 0)
				{
					data.add(StringUtil.rightAdjust((int)item.qty+" ", 4).getBytes());
				}
				data.add(BytesUtil.setCusorPosition(56));
				data.add((item.name+"\n").getBytes(encoding));
			}
			data.add((StringUtil.centerAdjust("-", 20, "-")+"\n").getBytes());
			data.add(ESCUtil.boldOn());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
			data.add("\n".getBytes());
		}catch(Exception e){}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(data, printerPort);
		}catch(Exception e){

		}
	}

	private String getQty(double qty){
		int iqty = (int)qty;
		if(qty == iqty){
			return ""+iqty;
		}
		return ""+qty;
	}

	private boolean isThermal(String printerPort){
		return true;
	}

	private void setPrintStatus(Order order){
	}

	public String getEmptyLine(){
		return "<br/>";
	}

	public String getLine(){
		return "<hr style='border: 3px solid black;line-height:50%;'/>";
	}
}
