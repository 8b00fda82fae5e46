package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.util.Log;

import com.izettle.html2bitmap.Html2Bitmap;
import com.izettle.html2bitmap.content.WebViewContent;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.ObjectUtils;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.StringUtil;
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
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.modifier.ModifierManager;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.utils.LogUtils;

public class ToPrintSTKHandler extends AbstractPrintHandler {

	public static HashMap<String, String> tblBtns = new HashMap<String, String>();
	public static byte[] logobyte = new byte[0];
	public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static DateFormat HF = new SimpleDateFormat("dd/MM HH:mm:ss");
	public static DateFormat DFW = new SimpleDateFormat("dd/MM/yy HH:mm");
	public static DecimalFormat EF = new DecimalFormat("###0.00;-###0.00");

	public boolean KVS = true;
	public boolean needKickDrawer = false;
	public TextPaint textPaint = null;
	
	String TAG = "TPHK";
	
	boolean PICTURE_MODE = false;
	boolean HTML_MODE = true;//是否需要支援html打印，默认是支援的
	boolean SINGLE_TICKET = true;//默认是单张票
	boolean SKIP_ZERO = true;
	SystemPrinter sysPrinter = null;//保存打印機信息
	
	private HashMap<Long, Double> combined = new HashMap<Long, Double>();
	private String encoding = "SHIFT_JIS";
	private int PRICE_POSITION = 400;
	private int PRICE_DIGIT = 11;
	
	public int BITMAP_WIDTH = 480;
	
	public String getLineTR(String col1, String col2, String col3){
		return "<tr><td class='f1 left c1 tf25'><b>" + col1 + "</b></td><td class='f1 c2 tf20'><b>" + col2 + "</b></td><td class='f1 c3 right tf20'><b>$" + col3 + "</b></td></tr>";
	}
	public String getLineTRTitle(String col1, String col2, String col3){
		return "<tr><td class='f1 left ct1 tf20'><b>" + col1 + "</b></td><td class='f1 ct2 tf20'><b>" + col2 + "</b></td><td class='f1 ct3 right tf20'><b>" + col3 + "</b></td></tr>";
	}
	public String get2Line(String title, String value){
		return "<p><span class='f1 tf25'><b>" + title + "</b></span><span class='f1 kv tf25'><b>" + value + "</b></span></p>";
	}
	public ToPrintSTKHandler() {
		try{
			sysPrinter = (SystemPrinter)DAO.getInstance().getDao(SystemPrinter.class).queryForId(1);
		}catch(Exception e){
			LogUtils.e(TAG, e.getMessage());
		}
		if(ePOSApplication.is3288()){
			encoding = "GB18030";
		}else{
			if (ePOSApplication.currency.getCode().equalsIgnoreCase("JPY")){
				encoding = "SHIFT_JIS";
			}else if (ePOSApplication.currency.getCode().equalsIgnoreCase("GBP")){	
				encoding = "Cp1252";
			}else{
				encoding = "Big5";
			}
		}	
		encoding = "Big5";
		this.PICTURE_MODE = true;
		this.HTML_MODE = SettingUtils.getInstance().getSetting("LPHTML", true);
		this.SINGLE_TICKET = SettingUtils.getInstance().getSetting("LPSINGLETICKET", true);
		this.SKIP_ZERO = SettingUtils.getInstance().getSetting("LPSKIPZERO", true);
	}

	@Override
	public void handle(Object obj) {
		try {
			encoding = "Big5";
			ToPrint toPrint = (ToPrint)obj;
			Order order = toPrint.order;
			Log.e("KHKH","print item EXB");
			if(order.id == null) {
				try {
					order.id = (Long)DBService.getInstance().execute(DBServiceType.NEW_ORDER_ID, null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if (toPrint.mode == PrintMode.PRINT_BOTH || toPrint.mode == PrintMode.PRINT_INVOICE){
				needKickDrawer = false;
				printOrderP(order);
			}
		}
		catch (Exception e){
			Log.e("KHKH","error " + e.getMessage());
		}
	}
	
	public List<byte[]> printWOHtmlCombine(List<Orderitem> orderitems, String head){
		List<byte[]> list = new ArrayList<byte[]>();
		list.add(ESCUtil.init_printer());
		list.add(ESCUtil.boldOn());
		try{
			list.add(draw2PxPoint(getBitmap(getWOHtml(orderitems, head))));
		}catch(Exception e){
			throw new RuntimeException(e);
			
		}
		list.add("\n".getBytes());
		return list;
	}
	
	public String getWOHtml(List<Orderitem> orderitems, String head){
		ArrayList<String> html = new ArrayList<>();
		String output = "";
		try{
			html.add("<html>"+
					"<head>"+
					"<style>"+
					"h1 {color:black;}"+
					"h2 {color:black;line-height:100%;}"+
					".reverse { background-color:black;color:white;}"+
					"h3 {color:black;line-height:60%;font-size:60px}"+
					"li {list-style:none;float:left;position:relative}"+
					"p {color:black;font-size:30px}"+
					".f1 {font-size:40px;margin:5px 0px;}"+
					".f2 {font-size:40px;line-height:60%;}"+
					".t50 {left:50px;}"+
					".t100 {left:70px;}"+
					".t150 {left:100px;}"+
					".t250 {left:200px;}"+
					".wall {clear:both;}"+
					".center {text-align:center;}"+
					".right {text-align:right;}"+
					"</style>"+
					"<body>");
			html.add(centerString("h3", head));
			html.add(getWOTitleLine("Time  : ", HF.format(orderitems.get(0).recordTime)));
			html.add(getWOTitleLine("Staff : ", orderitems.get(0).employee_name));
			html.add(getLine());
			for(int i = 0; i<orderitems.size(); i++) {
				Orderitem orderitem = orderitems.get(i);
				if(orderitem.parent_index<0){
					html.add(getLine(""+(int)orderitem.qty, orderitem.name.trim()));
					html.add("<ul>");
					List<Orderitem> mods = orderitem.getSubitem();
					for(int j = 0; j <mods.size(); j++) {
						Orderitem mod = mods.get(j);
						html.add(getWOLine("", "*"+mod.name.trim()));
						List<Orderitem> subMods = mod.getSubitem();
						String subLine = "";
						if(subMods.size()>0){
							subLine = " >" + ModifierManager.getInstance().getTextMods(mod);
							html.add(getWOLine("", subLine));
						}
					}
					html.add("</ul>");
					
				}
			}
			html.add(getLine());
		}catch(Exception e){
			
		}
		for(int i=0; i<html.size(); i++){
			output += html.get(i);
		}
		return output;
	}
	
	private void printOrderP(Order order){
		try{
			Log.e("KHKH","trying html ");
			List<byte[]> printJob = new ArrayList<>();
			printJob.add(ESCUtil.init_printer());
			printJob.add(ESCUtil.boldOn());
			printJob.add(ESCUtil.nextLine(5));
			printJob.add(ESCUtil.alignCenter());
			if(logobyte.length==0){
				File file1 = new File("/sdcard/wbo/out/receiptlogo.jpg");
				File file2 = new File("/sdcard/wbo/out/f1receiptlogo.jpg");
				File logo = null;
				if(file1!=null && file1.exists()){
					logo = file1;
				}else if(file2!=null && file2.exists()){
					logo = file2;
				}
				if(logo!=null && logo.exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(logo.getAbsolutePath());
					if(bitmap == null){
						logobyte = new byte[0];
					}else if(bitmap.getWidth()>500){
						logobyte = "Logo Too BIG\n".getBytes();
					}else{
						logobyte = draw2PxPoint(compressPic(bitmap));
					}
				}
			}
			printJob.add(logobyte);
			printJob.add("\n".getBytes());
			Bitmap bmp = compressPic(getBitmap(getHtmlPrint(order)));
			printJob.add(draw2PxPoint(bmp));
			bmp.recycle();
			printJob.add("\n\n".getBytes());
			
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(printJob,"LP1");
			if(ePOSApplication.EXTRA_COPY>0){
				for(int f = 0; f<ePOSApplication.EXTRA_COPY; f++)
					HardwareManager.getHM(ePOSApplication.context).writeSlowly(printJob,"LP1");
			}
			List<Orderitem> lp2List = getLP2(order);
			if (lp2List.size() > 0){
				HardwareManager.getHM(ePOSApplication.context).writeSlowly(printWOHtmlCombine(lp2List, order.id + ""),"LP2");
			}
			Log.e("KHKH","print done");
			
		}catch(Exception e){    
			Log.e("KHKH","print error " + e.getMessage());
		}
	}
	public String getLine(String col1, String col2, String col3){
		return "<p><span class='f1 right'>" + col1 + "</span><span class='f1 t1'>" + col2 + "</span><span class='f1 t2 right'>" + col3 + "</span></p>";
	}
	public String getLine(String col1){
		return "<p><span class='f1'>  " + col1 + "</span></p>";
	}
	public String getLine(String col1, String col2){
		return "<p><span class='f1 reverse'><b>" + col1 + "</b></span><span class='f1 t2 right'>  " + col2 + "</span></p>";
	}
	private List<Orderitem> getLP2(Order order){
		List<Orderitem> list = new ArrayList<>();
		List<Orderitem> orderitems = order.orderitems;
		for(int i = 0;i<orderitems.size();i++){
			Orderitem orderitem = orderitems.get(i);
			list.add(orderitem);
		}
		return consolidate(list);
	}
	public void printWO(Order order, String printer) {
		
		List<Orderitem> orderitems = order.orderitems;
		List<byte[]> printJob = new ArrayList<byte[]>();
		try {
			printJob.add(ESCUtil.init_printer());
			printJob.add(ESCUtil.boldOn());
			printJob.add(ESCUtil.alignCenter());
			printJob.add("\u001b!1".getBytes());
			printJob.add(ESCUtil.alignCenter());
			printJob.add("\n\n\n".getBytes());
			printJob.add((DFW.format(new Date()) + "\n").getBytes(encoding));
			printJob.add(("CHK#:" + order.id + "\n").getBytes());
			printJob.add(("Operator:" + ePOSApplication.employee.FirstName
					+ " " + ((ePOSApplication.employee.LastName == null) ? ""
					: ePOSApplication.employee.LastName) + "\n")
					.getBytes(encoding));

			printJob.add(ESCUtil.alignLeft());
			printJob.add("\u001b!1".getBytes());
			printJob.add((StringUtil.leftAdjust("-", 20, "-") + "\n")
					.getBytes());
			for (int i = 0; i < orderitems.size(); i++) {
				Orderitem orderitem = orderitems.get(i);
				printJob.add(ESCUtil.alignLeft());
				if (orderitem.modifierLevel == 0) {
					printJob.add(StringUtil
							.rightAdjust(((int) orderitem.qty) + " ", 4)
							.getBytes());
					printJob.add((orderitem.name + "\n").getBytes(encoding));

					List<Orderitem> mods = orderitem.getSubitem();
					for (int j = 0; j < mods.size(); j++) {
						Orderitem mod = mods.get(j);
						String qty = "";
						if (mod.qty > 1)
							qty = ((int) mod.qty) + "";
						printJob.add(("  "
								+ StringUtil.rightAdjust(qty + "", 3) + " "
								+ mod.name + "\n").getBytes(encoding));
					}
				}
			}
			printJob.add((StringUtil.centerAdjust("-", 20, "-") + "\n")
					.getBytes());

			printJob.add("\n".getBytes());
			printJob.add("\n".getBytes());
			printJob.add("\n".getBytes());
			printJob.add("\n".getBytes());

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(printJob, printer);
		} catch (Exception e) {
		}
	}
	
	public String centerString(String string){
		return centerString("h2",string);
	}
	
	public String centerString(String head, String style, String string){
		return "<" + head + " class='center tf30" + style + "'>" + string + "</" + head + "><br/>";
	}
	
	public String centerString(String head, String string){
		return "<" + head + " class='center" + "'>" + string + "</" + head + ">";
	}
	public String normalString(String string){
		return normalString("p",string);
	}
	public String normalString(String head, String string){
		return "<" + head + " class='left'>" + string + "</" + head + ">";
	}
	
	public String getLineTR(String col1, String col2){
		return "<tr><td class='f1 left c0 tf25'><b>" + col1 + "</b></td><td class='f1 c3 right tf30'><b>$" + col2 + "</b></td></tr>";
	}
	
	public String addBr(int count){
		String string = "";
		for(int i = 0; i < count; i++ ){
			string += "<br/>";
		}
		return string;
	}
	
	public String getWOLineOLD(String col1, String col2){
		return "<p><span class='f1'>" + col1 + "</span><span class='f1 t100'>" + col2 + "</span></p><p class='wall'/>";
	}
	
	public String getWOLine(String col1, String col2){
		return "<p><span class='f1'>" + col1 + "</span><span class='f1 t100'>" + col2 + "</span><br /></p>";
	}

	public String getWOTitleLine(String col1, String col2){
		return "<p><span class='f2'>" + col1 + "</span><span class='f2 t250'>" + col2 + "</span></p>";
	}
	
	public String getWOModLine(String col1, String col2){
		return "<p><span class='f1'> " + col1 + "</span><span class='f1 t100'>" + col2 + "</span><br/></p>";
	}
	
	public String getWOModLine2(String col1, String col2){
		return "<p><span class='f1 t100'>" + col1 + "</span><span class='f1 t150'>" + col2 + "</span></p>";
	}
	
	private List<byte[]> getToPrint(String html){
		List<byte[]> list = new ArrayList<byte[]>();
		list.add(ESCUtil.init_printer());
		list.add(ESCUtil.nextLine(5));
		list.add(ESCUtil.alignCenter());
		list.add(draw2PxPoint(getBitmap(html)));
		list.add("\n".getBytes());
		return list;		
	}
	public String getTableName(String tableName){
		try{
			String name = tblBtns.get(tableName);
			if(name != null) return name;
		}catch(Exception e){
			
		}
		return tableName;
	}

	public String getHtmlPrint(Order order){
		ArrayList<String> html = new ArrayList<>();
		String output = "";
		try{
			html.add("<html>"+
					"<head>"+
					"<style>"+
					"h1 {color:black;font-size:26px;font-family: Helvetica;}"+
					"h2 {color:black;line-height:60%;font-size:30px;}"+
					"h3 {color:black;font-size:46px;font-family: Helvetica;}"+
					"p {color:black;line-height:60%;font-size:26px;}"+
					".f1 {font-size:22px;}"+
					".t1 {position:absolute;left:50px;}"+
					".t2 {position:absolute;left:360px;}"+
					".t3 {position:absolute;left:200px;}"+
					".kv {position:absolute;left:120px;}"+
					".c0 {width: 110mm;}"+
					".c1 {width: 10mm;vertical-align: top;}"+
					".c2 {width: 100mm;}"+
					".c3 {width: 20mm;vertical-align: top;}"+
					".cT1 {width: 10mm;}"+
					".ct2 {width: 100mm;}"+
					".ct3 {width: 120mm;horizontal-align:right;}"+
					".tf20 {font-size:20px;font-family: Helvetica;}"+
					".tf18 {font-size:20px;font-family: Helvetica;}"+
					".tf25 {font-size:25px;font-family: Helvetica;}"+
					".tf30 {font-size:30px;font-family: Helvetica;}"+
					".center {text-align:center;}"+
					".right {text-align: right;}"+
					".left {text-align: left;}"+
					"</style>"+
					"<body>");
			if(order.is_refund) {
				html.add(getEmptyLine());
				html.add(getEmptyLine());
				html.add(centerString("h1", "REFUND"));
			}
			html.add(getEmptyLine());
			if(sysPrinter != null && sysPrinter.topMess1Text != null && sysPrinter.topMess1Text.length()>0) html.add(centerString("h1", sysPrinter.topMess1Text));
			if(sysPrinter != null && sysPrinter.topMess2Text != null && sysPrinter.topMess2Text.length()>0) html.add(centerString(sysPrinter.topMess2Text));
			if(sysPrinter != null && sysPrinter.topMess3Text != null && sysPrinter.topMess3Text.length()>0) html.add(centerString(sysPrinter.topMess3Text));
			if(sysPrinter != null && sysPrinter.topMess4Text != null && sysPrinter.topMess4Text.length()>0) html.add(centerString(sysPrinter.topMess4Text));
			if(sysPrinter != null && sysPrinter.topMess5Text != null && sysPrinter.topMess5Text.length()>0) html.add(centerString(sysPrinter.topMess5Text));
			if(sysPrinter != null && sysPrinter.topMess6Text != null && sysPrinter.topMess6Text.length()>0) html.add(centerString(sysPrinter.topMess6Text));
			if(sysPrinter != null && sysPrinter.topMess7Text != null && sysPrinter.topMess7Text.length()>0) html.add(centerString(sysPrinter.topMess7Text));
			if(sysPrinter != null && sysPrinter.topMess8Text != null && sysPrinter.topMess8Text.length()>0) html.add(centerString(sysPrinter.topMess8Text));
			if(sysPrinter != null && sysPrinter.topMess9Text != null && sysPrinter.topMess9Text.length()>0) html.add(centerString(sysPrinter.topMess9Text));
			html.add(get2Line("Store","Example Burger"));
			html.add(get2Line("Station", ePOSApplication.termID + ""));
			if(order.closeTime != null) html.add(get2Line("Date", DF.format(order.closeTime)));
			else html.add(get2Line("Date", DF.format(new Date())));
			html.add(get2Line("Check#", order.id+""));
			String lasName = ePOSApplication.employee.LastName;
			html.add(get2Line("Operator", ePOSApplication.employee.FirstName + " " + ((lasName==null) ? "":lasName)));
			html.add("<table>");
			html.add(getLineTRTitle("Qty ", "Product Name", "HK$"));
			html.add("</table>");
			html.add(getLine());
			List<Orderitem> items = order.orderitems;
			List<Orderitem> comb = consolidate(items);
			html.add("<table>");
			for(int i = 0; i<comb.size(); i++) {
				Orderitem orderitem = comb.get(i);
				double qty = orderitem.qty;
				PLU plu = DataSource.getItem(orderitem.itemID);
				String name = orderitem.name;
				if(order.language != 0 && plu != null) name = plu.barCode;
				if(orderitem.parent_index <= 0){
						html.add(getLineTR(StringUtil.rightAdjust(getQty(qty), 3)+" ", name, ePOSApplication.currency
								.getDF().format(qty * orderitem.price)));
						List<Orderitem> mods = orderitem.getSubitem();
						for(int j = 0; j <mods.size(); j++) {
							Orderitem mod = mods.get(j);
							html.add(getLineTR("",getQty(mod.qty) + " * " + mod.name, ePOSApplication.currency.getDF().format(mod.price * mod.qty)));		
						}
				}
			}
			html.add("</table>");
			html.add(getLine());
			
			html.add("<table>");
			//print subtotal
			html.add(getLineTR("Sub Total: ", ePOSApplication.currency.getDF().format(order.calcSubTotal())));
			
			//print fin
			List<OrderFinancial> fins = order.orderFinancials;
			for(int i = 0; i<fins.size(); i++) {
				OrderFinancial fin = fins.get(i);
				html.add(getLineTR(fin.name, ePOSApplication.currency.getDF().format(fin.calcTotal(order))));
			}
			//print total
			if(order.orderFinancials.size() != 0){
				html.add(getLineTR("Total: ", ePOSApplication.currency.getDF().format(order.calcTotal())));	
				html.add(getEmptyLine());
			}

			List<OrderTender> tenders = order.orderTenders;
			for(int i = 0; i < tenders.size(); i ++){
				OrderTender tender = tenders.get(i);
				if(tender.total == 0.0f) continue;
				byte use = (tender.name).getBytes(encoding)[0];
				html.add(getLineTR(tender.name, ePOSApplication.currency.getDF().format(tender.total)));
				if(tender.sn != null && tender.sn.length()>0) {
					html.add(normalString(tender.sn));
				}
			}
			html.add("</table>");
			//print check#
			html.add(getEmptyLine());
			html.add(centerString("h3",order.id+""));
			html.add(getEmptyLine());
			html.add(getEmptyLine());
			if(sysPrinter != null && sysPrinter.botMess1Text != null && sysPrinter.botMess1Text.length()>0) html.add(centerString(sysPrinter.botMess1Text));
			if(sysPrinter != null && sysPrinter.botMess2Text != null && sysPrinter.botMess2Text.length()>0) html.add(centerString(sysPrinter.botMess2Text));
			if(sysPrinter != null && sysPrinter.botMess3Text != null && sysPrinter.botMess3Text.length()>0) html.add(centerString(sysPrinter.botMess3Text));
			if(sysPrinter != null && sysPrinter.botMess4Text != null && sysPrinter.botMess4Text.length()>0) html.add(centerString(sysPrinter.botMess4Text));
			if(sysPrinter != null && sysPrinter.botMess5Text != null && sysPrinter.botMess5Text.length()>0) html.add(centerString(sysPrinter.botMess5Text));
			if(sysPrinter != null && sysPrinter.botMess6Text != null && sysPrinter.botMess6Text.length()>0) html.add(centerString(sysPrinter.botMess6Text));
			if(sysPrinter != null && sysPrinter.botMess7Text != null && sysPrinter.botMess7Text.length()>0) html.add(centerString(sysPrinter.botMess7Text));
			if(sysPrinter != null && sysPrinter.botMess8Text != null && sysPrinter.botMess8Text.length()>0) html.add(centerString(sysPrinter.botMess8Text));
			if(sysPrinter != null && sysPrinter.botMess9Text != null && sysPrinter.botMess9Text.length()>0) html.add(centerString(sysPrinter.botMess9Text));
			html.add("</body></html>");
		}catch(Exception e){
			throw new RuntimeException(e);
			
		}
		for(int i=0; i<html.size(); i++){
			output += html.get(i);
		}
		Log.e("KHKH","htlml is " + output);
		return output;
	}
	
	private List<Orderitem> consolidate(List<Orderitem> items ) {
		List<Orderitem> newItems = new ArrayList<Orderitem>();
		HashMap<Long, Orderitem> map = new HashMap<Long, Orderitem>();
		for(int i = 0; i<items.size(); i++) {
			Orderitem item = items.get(i);
			Orderitem newItem = new Orderitem();
			ObjectUtils.fieldCopy(item, newItem);
			if(isCombinable(item)) {//如果是可以combine的
				if(map.containsKey(newItem.itemID)) {
					Orderitem newItem2 = map.get(newItem.itemID);
					newItem2.qty +=newItem.qty;
				}else{
					map.put(newItem.itemID, newItem);
					newItems.add(newItem);
				}
			}else{//如果不可以打印combine的
				newItems.add(newItem);
			}
		}
		Collections.sort(newItems, new Comparator<Orderitem>(){

			@Override
			public int compare(Orderitem lhs, Orderitem rhs) {
				return lhs.itemID.compareTo(rhs.itemID);
			}
			
		});
		return newItems;
	}
	
	/**
	 * 判斷該物品是否可以在小票上合併打印
	 * @param item 物品
	 * @return 可以合併時為true
	 */
	protected boolean isCombinable(Orderitem item){
		//kiosk mode下永遠不合併
		if(ePOSApplication.KIOSK_MODE) return false;
		//用戶自定義永遠不合併
		PLU plu = DataSource.getItem(item.itemID);
		if (plu != null){
			if (plu.openPrice != null && plu.openPrice) return false;
		}

        // modifier永遠不合併
        if (item.modifierLevel != 0) return false;
		//只有有效正整数才能合并
		return (item.discAmount == 0) && (item.qty > 0) && (item.linetotal >= 0)
				&& (item.weight == 0) && (item.modifierLevel == 0)
				&& (!item.checkStatus(Orderitem.PROMOTION_MAIN))
				&& (!item.checkStatus(Orderitem.PROMOTION_SET))
				&& (item.getSubitem().size()==0);
	}
	
	private Bitmap getBitmap(String html){
		return new Html2Bitmap.Builder()
				.setContext(ePOSApplication.context)
				.setContent(WebViewContent.html(html))
				.setBitmapWidth(BITMAP_WIDTH)
				.build()
				.getBitmap();
	}
	
	private boolean hasOwnPrint(PLU plu){
		return (plu.printerDevice2 == 1 || plu.printerDevice3 == 1 || plu.printerDevice4 == 1 || plu.printerDevice5 == 1 
				|| plu.printerDevice6 == 1 || plu.printerDevice7 == 1 || plu.printerDevice8 == 1);
	}

	private void handleQueue(HashMap<String,List<Orderitem>> printers, Orderitem item, String string) {
		if(printers.get(string)==null) {
			List<Orderitem> lst = new ArrayList<Orderitem>();
			lst.add(item);
			printers.put(string, lst);
		}else{
			printers.get(string).add(item);
		}
	}
	
	private void handleQueue(HashMap<String,List<OrderVoidLog>> printers, OrderVoidLog item, String string, String printer) {
		if(printers.get(string)==null) {
			List<OrderVoidLog> lst = new ArrayList<OrderVoidLog>();
			lst.add(item);
			printers.put(string, lst);
		}else{
			printers.get(string).add(item);
		}
	}

	private byte[] writeLine() throws Exception {
		return (StringUtil.rightAdjust("-", 16, "-") + "\n").getBytes(encoding);
	}

	private byte[] writeQty(String qty, String line2) throws Exception {
		return (qty + " " + line2 + "\n").getBytes(encoding);
	}

	private byte[] writeName(String itemName) throws Exception {
		return (itemName + "\n").getBytes(encoding);
	}

	private byte[] writeLine(String line1, String line2) throws Exception {
		return (line1 + " " + line2 + "\n").getBytes(encoding);
	}
	
	public List<byte[]> printVoidNormal(OrderVoidLog voidLog, String printer){
		Order order = voidLog.order;
		List<byte[]> printJob = new ArrayList<byte[]>();
		try{
			printJob.add(ESCUtil.init_printer());
			printJob.add(ESCUtil.boldOn());
			printJob.add("\u001br\u0001".getBytes());
			printJob.add(ESCUtil.alignCenter());
			if (isThermal(printer)){
				printJob.add("\u001d!\u0011".getBytes());
			}else{
				printJob.add(ESCUtil.fontSizeSetBig(10));	
			}
			printJob.add(("** 取 消 **\n").getBytes(encoding));
			printJob.add("\n".getBytes());
			printJob.add((("臺號:" + getTableName(voidLog.order.tableID)) + "\n").getBytes(encoding));
			printJob.add(ESCUtil.alignLeft());
			printJob.add(writeLine("時間：", HF.format(voidLog.voidTime)));
			printJob.add(writeLine("員工：", voidLog.voidByName));
			printJob.add(writeLine());
			printJob.add(writeLine(((int)voidLog.qty) + "", voidLog.name.trim()));
			List<OrderVoidLog> voidLogs = voidLog.getSubitem();
			for(int j = 0; j < voidLogs.size(); j++){
				OrderVoidLog subVoidLog = voidLogs.get(j);
				if(subVoidLog.voidType == 1l){
					printJob.add(writeLine("", "  *" + subVoidLog.name.trim()));
				}	
			}
			printJob.add(writeLine());
			printJob.add("\n".getBytes());
			printJob.add("\n".getBytes());
			printJob.add("\n".getBytes());
			printJob.add("\n".getBytes());
			printJob.add("\n".getBytes());

		} catch (Exception e) {
			e.printStackTrace();
		}


		return printJob;
	}
	private String getQty(double qty){
		int qtyInt = (int)qty;
		if (qty == qtyInt){
			return "" + qtyInt;
		}else{
			return "" + qty;
		}
	}
	private boolean isThermal (String printer){
			return true;		
	}
	private void setPrintStatus(Order order){
	}
	
	public String getEmptyLine(){
		return "<br/>";
	}

	public String getLine(){
		return "<hr style='border: 1px solid black;line-height:50%;'/>";
	}
	
}
