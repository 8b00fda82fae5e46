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
import java.util.List;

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
import me.torvilix.epos.data.Tax;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.esc.BytesUtil;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.modifier.ModifierManager;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.utils.LogUtils;

public class ToPrintHKPHandler extends AbstractPrintHandler {

	public static HashMap<String, String> tblBtns = new HashMap<String, String>();
	public static byte[] logobyte=new byte[0];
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

	public ToPrintHKPHandler() {
		try {
			sysPrinter = (SystemPrinter) DAO.getInstance().getDao(SystemPrinter.class).queryForId(1);
		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage());
		}
		if (ePOSApplication.is3288()) {
			encoding = "GB18030";
		}else if (ePOSApplication.currency.getCode().equalsIgnoreCase("JPY")){
			encoding = "SHIFT_JIS";
		}else if (ePOSApplication.currency.getCode().equalsIgnoreCase("GBP")){
			encoding = "Cp1252";
		}else{
			encoding = "Big5";
		}
		encoding = "Big5";
		PICTURE_MODE = false;
		HTML_MODE = true;
		SINGLE_TICKET = SettingUtils.getInstance().getSetting("LPSINGLETICKET", true);
	}
	
	public String getLine(String s1, String s2, String s3){
		return "<p><span class='f1 right'>"+s1+"</span><span class='f1 t1'>"+s2+"</span><span class='f1 t2 right'>"+s3+"</span></p>";
		
	}
	

	@Override
	public void handle(Object data) {
		try {
			encoding = "Big5";
			ToPrint tp = (ToPrint) data;
			Order order = tp.order;
			PrintMode mode = tp.mode;
			if (mode == PrintMode.PRINT_BOTH
					|| mode == PrintMode.PRINT_INVOICE) {
				if (!ePOSApplication.IS_HAND_HELD || ePOSApplication.KIOSK_MODE) {
					needKickDrawer = false;
					printOrderP(order);
					if (ePOSApplication.EXTRA_COPY > 0) {
						needKickDrawer = false;
						for (int i = 0; i < ePOSApplication.EXTRA_COPY; i++) {
							printOrderP(order);
						}
					}
				} else{
					printOrder58(order);
					if (ePOSApplication.EXTRA_COPY > 0) {
						for (int i = 0; i < ePOSApplication.EXTRA_COPY; i++) {
							printOrder58(order);
						}
					}
				}
				
			}
			if (mode == PrintMode.PRINT_BOTH
					|| mode == PrintMode.PRINT_WORK_ORDER) {
				printWO(order, "LP2");
			}
			
			
			
		} catch (Exception e) {
		}
	}

	private void printOrderP(Order order) {
		try {
			List<byte[]> orderPrints = new ArrayList<byte[]>();
			orderPrints.add(ESCUtil.init_printer());
			
		          
			orderPrints.add(ESCUtil.boldOn());
			orderPrints.add(ESCUtil.nextLine(5));
			
			
			orderPrints.add(ESCUtil.alignCenter());
			File logoFile = null;
			File f = new File("/sdcard/wbo/out/receiptlogo.jpg");
			File f1 = new File("/sdcard/wbo/out/f1receiptlogo.jpg");
			if (f.exists()){
				logoFile = f;
			}else if (f1.exists()){
				logoFile = f1;
			}
			if (logoFile != null&&logoFile.exists()){
				Bitmap bm = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
				if (bm == null){
					LogUtils.e(TAG, "receipt logo could not be decoded");
				}else if (bm.getWidth() > 450){
					orderPrints.add(("Logo Too BIG\n").getBytes());
				}else{
					bm = compressPic(bm);
					orderPrints.add(draw2PxPoint(bm));
				}
			}	
			orderPrints.add(ESCUtil.nextLine(2));
			Bitmap bm = getBitmap(getHtmlPrint(order));
			bm = compressPic(bm);
			orderPrints.add(draw2PxPoint(bm));
			bm.recycle();
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(orderPrints, "LP1");
		} catch (Exception e) {
			LogUtils.e(TAG, "receipt print failed: " + e.getMessage());
		}
	}
	
	
	public void printWO(Order order, String port){
        List<Orderitem> orderitems = order.orderitems;
        List<byte[]> orderPrints = new ArrayList<byte[]>();
        
        try {
			orderPrints.add(ESCUtil.init_printer());
			orderPrints.add(ESCUtil.boldOn());
			
			
			orderPrints.add(ESCUtil.alignCenter());
			orderPrints.add("\u001B!1".getBytes());
			orderPrints.add(ESCUtil.alignCenter());
			orderPrints.add("\n\n\n".getBytes());
			orderPrints.add((DFW.format(new Date()) + "\n").getBytes(encoding));
			orderPrints.add((("CHK#:" + order.id + "\n")).getBytes());
			orderPrints.add((("Operator:" + ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "":ePOSApplication.employee.LastName) + "\n")).getBytes(encoding));
			
			
			orderPrints.add(ESCUtil.alignLeft());
			orderPrints.add("\u001B!1".getBytes());
			
			
			orderPrints.add((StringUtil.leftAdjust("-", 20, "-") + "\n")
					.getBytes());
			
			
			for (int j = 0; j < orderitems.size(); j++) {
				Orderitem item = orderitems.get(j);
				DataSource.getItem(item.itemID);
				
				if (ePOSApplication.KIOSK_MODE || KVS){
					
				}else{
					orderPrints.add(ESCUtil.alignLeft());
				}
				
				
				if (item.modifierLevel == 0){
					orderPrints.add((StringUtil.rightAdjust(((int)item.qty) + " ",4)).getBytes());
					orderPrints.add((item.name + "\n").getBytes(encoding));
					List<Orderitem> subs = item.getSubitem();
					for (int k = 0; k < subs.size(); k++) {
						Orderitem subItem = subs.get(k);
						orderPrints
								.add(("  "
										+ (StringUtil
												.rightAdjust(
														((subItem.qty > 1.0 ? (""+(int)subItem.qty) : ""))
														,3)
										)+" "+(subItem.name)+"\n").getBytes(encoding));

					}
				}
				
			}

			orderPrints.add((StringUtil.centerAdjust("-", 20, "-") + "\n")
					.getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
		} catch (Exception e) {
		}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(
					orderPrints, port);
		} catch (Exception e) {
		}
		
	}
	
	
	
	public String centerString(String s){
		return centerString("h2", s);
	}
	
	public String centerString(String h, String s2, String s){
		return "<"+h+" class='center "+s2+"'>"+s+"</"+h+">";
	}
	
	public String centerString(String h, String s){
		return "<"+h+" class='center'>"+s+"</"+h+">";
	}
	
	public String normalString(String s){
		return normalString("p", s);
	}
	
	
	public String normalString(String h, String s){
		return "<"+h+" class='left'>"+s+"</"+h+">";
	}
	
	
	public String getLine(String s){
		return "<p><span class='f1'>  "+s+"</span></p>";
	}
	
	public String getLine(String s1, String s2){
		return "<p><span class='f1 reverse'><b>"+s1+"</b></span><span class='f1 t2 right'>  "+s2+"</span></p>";
	}
	
	public String getBoldLine(String s1, String s2){
		return "<p><span class='fb reverse'><b>"+s1+"</b></span><span class='fb tb right'>  "+s2+"</span></p>";
	}
	
	public String addBr(int br){
		String s = "";
		for (int i = 0; i < br; i++){
			s = s+"<br/>";
		}
		return s;
	}
	
	public String getWOLineOLD(String s1, String s2){
		return "<p><span class='f1'>"+s1+"</span><span class='f1 t100'>"+s2+"</span></p><p class='wall'/>";
	}
	
	public String getWOLine(String s1, String s2){
		return "<p><span class='f1'>"+s1+"</span><span class='f1 t100'>"+s2+"</span><br /></p>";
	}
	
	public String getWOTitleLine(String s1, String s2){
		return "<p><span class='f2'>"+s1+"</span><span class='f2 t250'>"+s2+"</span></p>";
	}
	
	public String getWOModLine(String s1, String s2){
		return "<p><span class='f1'> "+s1+"</span><span class='f1 t100'>"+s2+"</span><br/></p>";
	}
	
	public String getWOModLine2(String s1, String s2){
		return "<p><span class='f1 t100'>"+s1+"</span><span class='f1 t150'>"+s2+"</span></p>";
	}
	
	
	private List<byte[]> getToPrint(String s){
		List<byte[]> sp = new ArrayList<byte[]>();
		sp.add(ESCUtil.init_printer());
		sp.add(ESCUtil.nextLine(5));
		sp.add(ESCUtil.alignCenter());
		sp.add(draw2PxPoint(getBitmap(s)));
		sp.add("\n".getBytes());
		
		return sp;
	}
	
	public String getVoidHtml(OrderVoidLog log)
	{
		List<String> html = new ArrayList<String>();

		try {
			html.add("<html><head><style>h1 {color:black;}h2 {color:black;line-height:100%;}.reverse { background-color:black;color:white;}h3 {color:black;line-height:60%;font-size:100px}h4 {background-color:black;color:white;line-height:100%;font-size:100px}li {list-style:none;float:left;position:relative}p {color:black;font-size:40px}.f1 {font-size:60px;margin:5px 0px;}.f2 {font-size:40px;line-height:60%;color:black}.t50 {left:50px;}.t100 {left:70px;}.t150 {left:100px;}.t250 {left:200px;}.wall {clear:both;}.center {text-align:center;}.right {text-align:right;}</style><body>");
			
			html.add(centerString("h4","取 消"));
			html.add(centerString("h3","T"+getTableName(log.order.tableID)));
			
			
			html.add(this.getWOTitleLine("時間：", HF.format(log.voidTime)));
			html.add(this.getWOTitleLine("員工：", log.voidByName));
			
			
			html.add(getLine());
			html.add(getLine(""+(int)log.qty, log.name.trim()));
			List<OrderVoidLog> subs = log.getSubitem();
			for (int j = 0; j < subs.size(); j++) {
				if (subs.get(j).voidType == 1){
					html.add(this.getWOLine("", "*"+subs.get(j).name.trim()));
				}
			}
			html.add(getLine());
		} catch (Exception e) {
		}

		
		String s = "";
		for (int i = 0; i < html.size(); i++){
			s = s + html.get(i);
		}	
		
		return s;
	}
	
	public String getTableName(String tableID){
		try{
			String name = tblBtns.get(tableID);
			return name != null ? name : tableID;
		}catch(Exception ee){
			return tableID;
		}
	}
	
	public String getWOHtml58(Orderitem item){
		List<String> html = new ArrayList<String>();

		try {
			html.add("<html><head><style>h1 {color:black;}h2 {color:black;line-height:100%;}.reverse { background-color:black;color:white;}h3 {color:black;line-height:60%;font-size:100px}li {list-style:none;float:left;position:relative}p {color:black;font-size:30px}.f1 {font-size:30px;margin:5px 0px;line-height:50%;}.f2 {font-size:40px;line-height:60%;}.t50 {left:50px;}.t100 {left:70px;}.t150 {left:100px;}.t250 {left:200px;}.wall {clear:both;}.center {text-align:center;}.right {text-align:right;}</style><body>");
			
			try{
				if (item.modifierLevel > 0){
					html.add(this.getLine(">>>",item.getParent().name));
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}
			html.add(this.getLine(item.name.trim()));
			html.add("<ul>");
			List<Orderitem> subs = item.getSubitem();
			for (int j = 0; j < subs.size(); j++) {
				Orderitem sitem = subs.get(j);
				html.add(this.getWOLine("", "*"+sitem.name.trim()));
				if (sitem.getSubitem().size() > 0){
					html.add(this.getWOLine("", " >"+ModifierManager.getInstance().getTextMods(sitem)));
				}	
			}
			html.add("</ul>");
		} catch (Exception e) {
		}
		
		String s = "";
		for (int i = 0; i < html.size(); i++){
			s = s + html.get(i);
		}	
		
		return s;
	}
	
	
	public String getWOHtml(Orderitem item, String port){
		if (port.equalsIgnoreCase("LP8")){
			return getWOHtml58(item);
		}else{
			return getWOHtml(item);
		}
	}
	
	
	public String getWOHtml(Orderitem item){
		List<String> html = new ArrayList<String>();

		try {
			html.add("<html><head><style>h1 {color:black;}h2 {color:black;line-height:100%;}.reverse { background-color:black;color:white;}h3 {color:black;line-height:60%;font-size:80px}li {list-style:none;float:left;position:relative}p {color:black;font-size:40px}.f1 {font-size:60px;margin:5px 0px;}.f2 {font-size:40px;line-height:60%;}.t50 {left:50px;}.t100 {left:70px;}.t150 {left:100px;}.t250 {left:200px;}.wall {clear:both;}.center {text-align:center;}.right {text-align:right;}</style><body>");
			
			html.add(centerString("h3","T"+getTableName(item.order.tableID)));
			
			html.add(this.getWOTitleLine("落單時間：", HF.format(item.recordTime)));
			html.add(this.getWOTitleLine("落單員工：", item.employee_name));
			html.add(this.getWOTitleLine("顧客人數：", ""+item.order.guests));
			

			html.add(getLine());
			try{
				if (item.modifierLevel > 0){
					html.add(this.getLine(">>>",item.getParent().name));
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}
			html.add(this.getLine(""+(int)item.qty, item.name.trim()));
			html.add("<ul>");
			List<Orderitem> subs = item.getSubitem();
			for (int j = 0; j < subs.size(); j++) {
				Orderitem sitem = subs.get(j);
				html.add(this.getWOLine("", "*"+sitem.name.trim()));
				if (sitem.getSubitem().size() > 0){
					html.add(this.getWOLine("", " >"+ModifierManager.getInstance().getTextMods(sitem)));
				}	
			}
			html.add("</ul>");
			
			html.add(getLine());
			html.add(centerString("h3","T"+getTableName(item.order.tableID)));
		} catch (Exception e) {
		}
		
		
		String s = "";
		for (int i = 0; i < html.size(); i++){
			s = s + html.get(i);
		}	
		
		return s;
	}
	
	public String getWOHtml(List<Orderitem> items){
		List<String> html = new ArrayList<String>();

		try {
			html.add("<html><head><style>h1 {color:black;}h2 {color:black;line-height:100%;}.reverse { background-color:black;color:white;}h3 {color:black;line-height:60%;font-size:100px}li {list-style:none;float:left;position:relative}p {color:black;font-size:40px}.f1 {font-size:60px;margin:5px 0px;}.f2 {font-size:40px;line-height:60%;}.t50 {left:50px;}.t100 {left:70px;}.t150 {left:100px;}.t250 {left:200px;}.wall {clear:both;}.center {text-align:center;}.right {text-align:right;}</style><body>");
			
			html.add(centerString("h3","T"+getTableName(items.get(0).order.tableID)));
			
			html.add(this.getWOTitleLine("落單時間：", HF.format(items.get(0).recordTime)));
			html.add(this.getWOTitleLine("落單員工：", items.get(0).employee_name));
			html.add(this.getWOTitleLine("顧客人數：", ""+items.get(0).order.guests));
			
			html.add(getLine());
			for (int i = 0; i < items.size(); i++){
				Orderitem item = items.get(i);
				try{
					if (item.modifierLevel > 0){
						html.add(this.getLine(">>>",item.getParent().name));
					}
				}catch(Exception ee){
					ee.printStackTrace();
				}
				html.add(this.getLine(""+(int)item.qty, item.name.trim()));
				html.add("<ul>");
				List<Orderitem> subs = item.getSubitem();
				for (int j = 0; j < subs.size(); j++) {
					Orderitem sitem = subs.get(j);
					html.add(this.getWOLine("", "*"+sitem.name.trim()));
					if (sitem.getSubitem().size() > 0){
						html.add(this.getWOLine("", " >"+ModifierManager.getInstance().getTextMods(sitem)));
					}	
				}
				html.add("</ul>");
			}
			
			html.add(getLine());
			html.add(centerString("h3","T"+getTableName(items.get(0).order.tableID)));
		} catch (Exception e) {
		}
		
		String s = "";
		for (int i = 0; i < html.size(); i++){
			s = s + html.get(i);
		}	
		
		return s;
	}
	
	
	public String getHtmlPrint(Order order)
	{
		List<String> html = new ArrayList<String>();

		String s2 = null;
		try {
			html.add("<html><head><style>h1 {color:black;font-size:26px;font-family: Helvetica;}h2 {color:black;line-height:60%;font-size:30px;}h3 {color:black;font-size:46px;font-family: Helvetica;}p {color:black;line-height:60%;font-size:26px;}.fb {color:black;font-size:36px}.f1 {font-size:22px;}.t1 {position:absolute;left:50px;}.t2 {position:absolute;left:400px;}.t3 {position:absolute;left:200px;}.tb {position:absolute;left:350px;}.kv {position:absolute;left:120px;}.c0 {width: 110mm;}.c1 {width: 10mm;vertical-align: top;}.c2 {width: 100mm;}.c3 {width: 20mm;vertical-align: top;}.c4 {width: 120mm;}.cT1 {width: 10mm;}.ct2 {width: 140mm;}.ct3 {width: 80mm;horizontal-align:right;}.ct4 {width: 120mm;horizontal-align:right;}.tf20 {font-size:22px;font-family: Helvetica;}.tf18 {font-size:22px;font-family: Helvetica;}.tf25 {font-size:25px;font-family: Helvetica;}.tf30 {font-size:30px;font-family: Helvetica;}.tf34 {font-size:34px;font-family: Helvetica;}.tf45 {font-size:45px;font-family: Helvetica;}.tf60 {font-size:60px;font-family: Helvetica;}.center {text-align:center;}.right {text-align: right;}.left {text-align: left;}</style><body>");
			if (order.is_refund) {
				html.add(getEmptyLine());
				html.add(getEmptyLine());
				html.add(centerString("h1","REFUND"));
			}
			html.add(getEmptyLine());
			
			
			if (sysPrinter != null&&sysPrinter.topMess1Text!=null&&sysPrinter.topMess1Text.length() > 0){
				html.add(centerString("h1",sysPrinter.topMess1Text));
			}
			
			if (sysPrinter != null&&sysPrinter.topMess2Text!=null&&sysPrinter.topMess2Text.length() > 0){
				html.add(centerString(sysPrinter.topMess2Text));
			}
			if (sysPrinter != null&&sysPrinter.topMess3Text!=null&&sysPrinter.topMess3Text.length() > 0){
				html.add(centerString(sysPrinter.topMess3Text));
			}
			if (sysPrinter != null&&sysPrinter.topMess4Text!=null&&sysPrinter.topMess4Text.length() > 0){
				html.add(centerString(sysPrinter.topMess4Text));
			}
			if (sysPrinter != null&&sysPrinter.topMess5Text!=null&&sysPrinter.topMess5Text.length() > 0){
				html.add(centerString(sysPrinter.topMess5Text));
			}
			if (sysPrinter != null&&sysPrinter.topMess6Text!=null&&sysPrinter.topMess6Text.length() > 0){
				html.add(centerString(sysPrinter.topMess6Text));
			}
			if (sysPrinter != null&&sysPrinter.topMess7Text!=null&&sysPrinter.topMess7Text.length() > 0){
				html.add(centerString(sysPrinter.topMess7Text));
			}
			if (sysPrinter != null&&sysPrinter.topMess8Text!=null&&sysPrinter.topMess8Text.length() > 0){
				html.add(centerString(sysPrinter.topMess8Text));
			}
			if (sysPrinter != null&&sysPrinter.topMess9Text!=null&&sysPrinter.topMess9Text.length() > 0){
				html.add(centerString(sysPrinter.topMess9Text));
			}
			
			if (order.tabName != null && order.tabName.length() > 0) {
				html.add(normalString("Tab: " + order.tabName));
			}
			if (order.tableName != null && order.tableName.length() > 0) {
				html.add(centerString("h1","Table: " + order.tableName));
			}
			if (order.closeTime != null) {
				html.add(normalString(" Date:" + DF.format(order.closeTime)));
			} else {
				html.add(normalString(" Date:" + DF.format(new Date())));
			}

			if (order.tableName != null || order.tabName != null) {
				html.add(normalString( " Guests: " + order.guests));
			}
			html.add(normalString( " Check:" + order.id));
			html.add(normalString( " Server:" + ePOSApplication.employee.FirstName
					+ " "
					+ (ePOSApplication.employee.LastName == null ? ""
							: ePOSApplication.employee.LastName)));
			html.add(getLine());
			html.add(getEmptyLine());

			
			List<Orderitem> orderitems =consolidate(order.orderitems);
			
			html.add("<table>");
			for (int i = 0; i < orderitems.size(); i++) {
				Orderitem item = orderitems.get(i);
				
				if (item.price != 0){
					double qty = item.qty;
					
					PLU plu = DataSource.getItem(item.itemID);
					// with a non-default language the PLU bar code field carries the item's translated name
					html.add(getLineTRTitle(""+getQty(qty), (order.language != 0&&plu!=null)? plu.barCode:item.name,
							ePOSApplication.currency.getDF().format(qty
									* item.price)));
					if (item.discAmount != 0) {
						html.add(getLineTRTitle("", "", ""));
						html.add(getLineTRTitle("", item.discName, ePOSApplication.currency.getDF().format(item.discAmount)));
					}
				}
				
			}
			html.add("</table>");
			
			html.add(getLine());

			html.add("<table>");
			
			html.add(getLineTRTitle2("Sub Total: ",ePOSApplication.currency.getDF().format(order.getSubTotal()), false));
			List<OrderFinancial> fins = order.orderFinancials;
			for (int i = 0; i < fins.size(); i++) {
				OrderFinancial pLine = fins.get(i);
				html.add(getLineTRTitle2(pLine.name,ePOSApplication.currency.getDF().format(pLine.getTotal(order)), false));
			}

			if (order.orderFinancials.size() != 0) {
				html.add(getLineTRTitle2("Total: ",ePOSApplication.currency.getDF().format(order.getTotal()), true));
			}

			
			List<OrderTender> tenders = order.orderTenders;
			for (int i = 0; i < tenders.size(); i++) {
				OrderTender tender = tenders.get(i);
				if (tender.total != 0) {
					try {
						byte[] tms = tender.name.getBytes(encoding);
						byte fTM = tms[0];
						html.add(getLineTRTitle2(tender.name,ePOSApplication.currency.getDF().format(tender.total), true));
						if (tender.sn != null&&tender.sn.length() > 0) {
							try {
								String ts = tender.sn;
								html.add(getLineTRTitle2(ts,"", false));
							} catch (Exception e) {
							}
						}
					} catch (Exception e) {
					}
				}

			}
			
			html.add("</table>");
			
			html.add(getEmptyLine());
			if (ePOSApplication.PRINT_VAT_ON_BILL) {
				html.add(normalString("Vatable Amt :"
						+ StringUtil.rightAdjust(
								EF.format(order.getVatable()), 7)));
				html.add(normalString("Net Total   :"
						+ StringUtil.rightAdjust(
								EF.format(order.getNetTotal()), 7)));
				html.add(normalString("Vat/Tax     :"
						+ StringUtil.rightAdjust(
								EF.format(order.getVATTotal()), 7)));
				html.add(getEmptyLine());
			}
			
			html.add(getEmptyLine());
			html.add(centerString("h3","" + order.id));
			html.add(getEmptyLine());
			html.add(getEmptyLine());
			if (sysPrinter != null&&sysPrinter.botMess1Text!=null&&sysPrinter.botMess1Text.length() > 0){
				html.add(centerString(sysPrinter.botMess1Text));
			}
			
			if (sysPrinter != null&&sysPrinter.botMess2Text!=null&&sysPrinter.botMess2Text.length() > 0){
				html.add(centerString(sysPrinter.botMess2Text));
			}
			if (sysPrinter != null&&sysPrinter.botMess3Text!=null&&sysPrinter.botMess3Text.length() > 0){
				html.add(centerString(sysPrinter.botMess3Text));
			}
			if (sysPrinter != null&&sysPrinter.botMess4Text!=null&&sysPrinter.botMess4Text.length() > 0){
				html.add(centerString(sysPrinter.botMess4Text));
			}
			if (sysPrinter != null&&sysPrinter.botMess5Text!=null&&sysPrinter.botMess5Text.length() > 0){
				html.add(centerString(sysPrinter.botMess5Text));
			}
			if (sysPrinter != null&&sysPrinter.botMess6Text!=null&&sysPrinter.botMess6Text.length() > 0){
				html.add(centerString(sysPrinter.botMess6Text));
			}
			if (sysPrinter != null&&sysPrinter.botMess7Text!=null&&sysPrinter.botMess7Text.length() > 0){
				html.add(centerString(sysPrinter.botMess7Text));
			}
			if (sysPrinter != null&&sysPrinter.botMess8Text!=null&&sysPrinter.botMess8Text.length() > 0){
				html.add(centerString(sysPrinter.botMess8Text));
			}
			if (sysPrinter != null&&sysPrinter.botMess9Text!=null&&sysPrinter.botMess9Text.length() > 0){
				html.add(centerString(sysPrinter.botMess9Text));
			}
			html.add("</body></html>");
		} catch (Exception e) {
		}

		s2 = "";
		for (int i = 0; i < html.size(); i++) {
			s2 = s2 + html.get(i);
		}
		return s2;
	}
	
	private Bitmap getBitmap(String s){
		Html2Bitmap html2Bitmap = new Html2Bitmap.Builder()
		.setContext(ePOSApplication.context)
        .setContent(WebViewContent.html(s))
        .setBitmapWidth(BITMAP_WIDTH)
        .build();	
		return html2Bitmap.getBitmap();
	}
	
	private void combineItem(Order order){
		combined.clear();
		List<Orderitem> orderitems = order.orderitems;
		for (int i = 0; i < orderitems.size(); i++) {
			Orderitem item = orderitems.get(i);
			if (!isCombinable(item))
				continue;
			Double d = combined.get(item.itemID);
			if (d == null) {
				combined.put(item.itemID, item.qty);
			} else {
				combined.put(item.itemID, d + item.qty);
			}

		}
	}
	
	public String getLineTRTitle(String s1, String name, String s){
		return "<tr><td class='f1 left ct1 tf30'><b>"+s1+"</b></td><td class='f1 ct2 tf30'><b>"+name+"</b></td><td class='f1 ct3 right tf30'><b>"+s+"</b></td></tr>";
	}
	
	public String getLineTRTitle2(String s1, String name, boolean isT){
		String tx = "tf30";
		if (isT){
			tx = "tf60";
		}
		return "<tr><td class='f1 ct2 "+tx+"'><b>"+s1+"</b></td><td class='f1 ct4 right "+tx+"'><b>"+name+"</b></td></tr>";
	}
	
	private boolean isCombinable(Orderitem item) {
		PLU plu = DataSource.getItem(item.itemID);
		if (plu != null && plu.openPrice != null && plu.openPrice)
			return false;

		if (item.modifierLevel == 0 && item.discAmount == 0.0
				&& item.qty > 0.0&&item.weight == 0.0
				&& item.modifierLevel == 0&&item.getSubitem().size()==0) {
			
			return true;
		}
		return false;
	}
	
	private void printOrder58(Order order) {

		List<byte[]> orderPrints = new ArrayList<byte[]>();
		try {
			if (ePOSApplication.IS_HAND_HELD){
				encoding = "utf-8";
			}
			setPrintStatus(order);
			combineItem(order);
			orderPrints.add(ESCUtil.init_printer());
			orderPrints.add(ESCUtil.boldOn());
			
			
			orderPrints.add(ESCUtil.nextLine(5));
			
			
			orderPrints.add(ESCUtil.alignCenter());
			File logoFile = null;
			File f = new File("/sdcard/wbo/out/receiptlogo.jpg");
			File f1 = new File("/sdcard/wbo/out/f1receiptlogo.jpg");
			if (f.exists()){
				logoFile = f;
			}else if (f1.exists()){
				logoFile = f1;
			}
			if (logoFile != null&&logoFile.exists()){
				Bitmap bm = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
				if (bm == null){
					LogUtils.e(TAG, "receipt logo could not be decoded");
				}else if (bm.getWidth() > 450){
					orderPrints.add(("Logo Too BIG\n").getBytes());
				}else{
					bm = compressPic(bm);
					orderPrints.add(draw2PxPoint(bm));
				}
			}	
			// FS & and FS C: switch the printer's double-byte character mode
			orderPrints.add(new byte[] { 0x1C, '&', 0x1C, 'C', (byte) 0xFF });
			if (order.is_refund) {
				orderPrints.add(("REFUND\n").getBytes());
			}
			orderPrints.add(ESCUtil.fontSizeSetBig(1));
			orderPrints.add(ESCUtil.alignCenter());
			
			if (sysPrinter != null&&sysPrinter.topMess1Text!=null&&sysPrinter.topMess1Text.length() > 0){
				orderPrints.add((sysPrinter.topMess1Text+"\n").getBytes());
			}
			
			if (sysPrinter != null&&sysPrinter.topMess2Text!=null&&sysPrinter.topMess2Text.length() > 0){
				orderPrints.add((sysPrinter.topMess2Text+"\n").getBytes());
			}
			if (sysPrinter != null&&sysPrinter.topMess3Text!=null&&sysPrinter.topMess3Text.length() > 0){
				orderPrints.add((sysPrinter.topMess3Text+"\n").getBytes());
			}
			if (sysPrinter != null&&sysPrinter.topMess4Text!=null&&sysPrinter.topMess4Text.length() > 0){
				orderPrints.add((sysPrinter.topMess4Text+"\n").getBytes());
			}
			if (sysPrinter != null&&sysPrinter.topMess5Text!=null&&sysPrinter.topMess5Text.length() > 0){
				orderPrints.add((sysPrinter.topMess5Text+"\n").getBytes());
			}
			if (sysPrinter != null&&sysPrinter.topMess6Text!=null&&sysPrinter.topMess6Text.length() > 0){
				orderPrints.add((sysPrinter.topMess6Text+"\n").getBytes());
			}
			if (sysPrinter != null&&sysPrinter.topMess7Text!=null&&sysPrinter.topMess7Text.length() > 0){
				orderPrints.add((sysPrinter.topMess7Text+"\n").getBytes());
			}
			if (sysPrinter != null&&sysPrinter.topMess8Text!=null&&sysPrinter.topMess8Text.length() > 0){
				orderPrints.add((sysPrinter.topMess8Text+"\n").getBytes());
			}
			if (sysPrinter != null&&sysPrinter.topMess9Text!=null&&sysPrinter.topMess9Text.length() > 0){
				orderPrints.add((sysPrinter.topMess9Text+"\n").getBytes());
			}
			
			orderPrints.add(ESCUtil.alignCenter());
			if (order.tabName != null && order.tabName.length() > 0) {
				orderPrints.add(ESCUtil.fontSizeSetBig(4));
				orderPrints.add(("Tab: " + order.tabName + "\n").getBytes());
				orderPrints.add(ESCUtil.fontSizeSetBig(1));
			}
			if (order.tableName != null && order.tableName.length() > 0) {
				orderPrints.add(ESCUtil.fontSizeSetBig(4));
				orderPrints
						.add(("Table: " + order.tableName + "\n").getBytes());
				orderPrints.add(ESCUtil.fontSizeSetBig(1));
			}
			orderPrints
					.add(("Store:" + ePOSApplication.WBO_SITE_NAME + " " + ePOSApplication.WBO_STORE_NUMBER + " Station:" + ePOSApplication.termID + "\n").getBytes());
			try{
				orderPrints.add((" Date:" + DF.format(order.startTime) + "\n").getBytes());
			}catch(Exception e){
			}
			orderPrints.add(("" + " Check:" + order.getID())
					.getBytes());

			orderPrints
					.add((" Server:"
							+ ePOSApplication.employee.FirstName
							+ " "
							+ (ePOSApplication.employee.LastName == null ? ""
									: ePOSApplication.employee.LastName) + "\n"
							).getBytes());
			
			orderPrints.add(ESCUtil.alignLeft());
			orderPrints.add(ESCUtil.underlineWithTwoDotWidthOn());
			orderPrints.add(ESCUtil.underlineOff());
			orderPrints.add(ESCUtil.boldOn());
			orderPrints.add(ESCUtil.fontSizeSetBig(3));
			orderPrints.add(ESCUtil.boldOn());
			orderPrints.add((StringUtil.leftAdjust("-", 16, "-")).getBytes());
			orderPrints.add(ESCUtil.nextLine(1));
			orderPrints.add(ESCUtil.fontSizeSetBig(1));
			
			List<Orderitem> orderitems = order.orderitems;
			if (order.orderType == 11L&&(orderitems.size() == 0)){
				orderPrints.add(ESCUtil.fontSizeSetBig(1));
				orderPrints.add(ESCUtil.alignCenter());
				orderPrints.add(("Item(s) Voided!\n").getBytes());
				orderPrints.add(ESCUtil.alignLeft());
			}
			
			for (int i = 0; i < orderitems.size(); i++) {
				Orderitem item = orderitems.get(i);
				if (item.modifierLevel > 0&&item.price == 0){
					continue;
				}
				double qty = item.qty;
				if (isCombinable(item)) {
					Double d = combined.get(item.itemID);
					if (d > 0.0) {
						qty = d;
						combined.put(item.itemID, -1.0);
					} else
						continue;
				} 
				orderPrints.add(ESCUtil.fontSizeSetBig(1));
				orderPrints.add(ESCUtil.alignLeft());
				if (item.modifierLevel == 0){
					orderPrints.add((getQty(qty)).getBytes());
				}
				orderPrints.add(BytesUtil.setCusorPosition(56));
				orderPrints.add(item.name.getBytes(encoding));
				PRICE_POSITION = 260;
				orderPrints.add(BytesUtil.setCusorPosition(PRICE_POSITION));
				orderPrints
						.add((StringUtil.rightAdjust(
								ePOSApplication.currency.getDF().format(qty
										* item.price), 8)+"\n").getBytes());
				PLU plu = DataSource.getItem(item.itemID);
				if (plu != null && plu.barCode != null) {
					orderPrints.add(BytesUtil.setCusorPosition(56));
					orderPrints.add((plu.barCode+"\n").getBytes());
				}
				if (item.discAmount != 0) {
					orderPrints.add(ESCUtil.fontSizeSetBig(1));
					orderPrints.add(ESCUtil.alignLeft());
					orderPrints.add(("").getBytes());
					orderPrints.add(BytesUtil.setCusorPosition(56));
					orderPrints.add(item.discName.getBytes(encoding));
					orderPrints.add(BytesUtil.setCusorPosition(PRICE_POSITION));
					orderPrints
							.add((StringUtil
									.rightAdjust("" + ePOSApplication.currency.getDF().format(item.discAmount), PRICE_DIGIT)+"\n")
									.getBytes());
				}

			}
			
			orderPrints.add(ESCUtil.fontSizeSetBig(3));
			orderPrints
					.add(StringUtil.centerAdjust("-", 16, "-")
							.getBytes());
			orderPrints.add(ESCUtil.boldOn());
			orderPrints.add(ESCUtil.nextLine(1));
			orderPrints.add(ESCUtil.fontSizeSetBig(1));
			if (ePOSApplication.currency.getCode().equalsIgnoreCase("JPY")){
				orderPrints.add((StringUtil.leftAdjust("Total: ", 12)).getBytes());
				orderPrints.add(BytesUtil.setCusorPosition(PRICE_POSITION-180));
				orderPrints.add(ESCUtil.fontSizeSetBig(3));
				orderPrints.add((StringUtil
						.rightAdjust("" + ePOSApplication.currency.getDF().format(order.getSubTotal()), PRICE_DIGIT)+"\n")
						.getBytes());
			}else{
				orderPrints.add((StringUtil.leftAdjust("Sub Total: ", 12)).getBytes());
				orderPrints.add(BytesUtil.setCusorPosition(PRICE_POSITION-180));
				orderPrints.add(ESCUtil.fontSizeSetBig(3));
				orderPrints.add((StringUtil
						.rightAdjust("" + ePOSApplication.currency.getDF().format(order.getSubTotal()), PRICE_DIGIT)+"\n")
						.getBytes());
			}
			
			List<OrderFinancial> fins = order.orderFinancials;
			for (int i = 0; i < fins.size(); i++) {
				OrderFinancial pLine = fins.get(i);
				if (pLine.name.length() <= 10){
					orderPrints.add(ESCUtil.fontSizeSetBig(1));
					orderPrints.add((StringUtil.leftAdjust(pLine.name + ": ", 30))
							.getBytes());
				}else{
					orderPrints.add(ESCUtil.fontSizeSetBig(1));
					orderPrints.add((StringUtil.leftAdjust(pLine.name + " : ", 30))
							.getBytes());
				}
				orderPrints.add(ESCUtil.fontSizeSetBig(3));
				orderPrints.add(BytesUtil.setCusorPosition(PRICE_POSITION-180));
				orderPrints.add((StringUtil
						.rightAdjust("" + ePOSApplication.currency.getDF().format(pLine.getTotal(order)), PRICE_DIGIT)+"\n").getBytes());
			}

			if (order.orderFinancials.size() != 0) {
				orderPrints.add(new byte[] { 0x1d, 0x21, 0x11 });
				orderPrints.add((StringUtil.leftAdjust("Total: ", 12)).getBytes());
				orderPrints.add(BytesUtil.setCusorPosition(PRICE_POSITION-180));
				orderPrints.add((StringUtil
						.rightAdjust("" + ePOSApplication.currency.getDF().format(order.getTotal()), PRICE_DIGIT)+"\n")
						.getBytes());
				orderPrints.add(new byte[] { 0x1d, 0x21, 0x00 });
				orderPrints.add(("\n").getBytes());
			}

			
			
			
			

			List<OrderTender> tenders = order.orderTenders;
			for (int i = 0; i < tenders.size(); i++) {
				OrderTender tender = tenders.get(i);
				if (tender.total != 0) {
					orderPrints.add(ESCUtil.fontSizeSetBig(1));
					byte[] tms = tender.name.getBytes();
					byte fTM = tms[0];
					orderPrints.add((StringUtil
							.leftAdjust(tender.name + ": ", 12))
							.getBytes());
					orderPrints.add(ESCUtil.fontSizeSetBig(3));
					orderPrints.add(BytesUtil.setCusorPosition(PRICE_POSITION-180));
					orderPrints
							.add((StringUtil
									.rightAdjust(
											"" + ePOSApplication.currency.getDF().format(tender.total), PRICE_DIGIT)+"\n")
									.getBytes());
					if (tender.sn != null&&tender.sn.length() > 0) {
						orderPrints.add((tender.sn+"\n").getBytes());
					}
					Double v = tender.value;
					if (v != null && v > 0.0000001) {
						orderPrints
								.add((StringUtil.rightAdjust("EURO:"+
										EF.format(tender.value),16)+"\n")
										.getBytes());
					}
				}
			}
			orderPrints.add("\n".getBytes());
			Tax tax = null;
			if (ePOSApplication.currency.getCode().equalsIgnoreCase("SGD") && (tax = DataSource.GST)!=null&&tax.Rate!=null&& tax.Rate.doubleValue()>0){
				orderPrints.add("\n".getBytes());
				orderPrints.add(ESCUtil.fontSizeSetBig(1));
				orderPrints.add((DataSource.GST.Name+"("+DataSource.GST.Rate.intValue()+"%) Included").getBytes());
				
				orderPrints.add(ESCUtil.fontSizeSetBig(3));
				orderPrints.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
				
				orderPrints
				.add((StringUtil
						.rightAdjust("" + SGPUtils.getTaxString(order, DataSource.GST), PRICE_DIGIT)+"\n")
						.getBytes());

				orderPrints.add("\n".getBytes());
			}
			
			if (ePOSApplication.currency.getCode().equalsIgnoreCase("CAD")){
				orderPrints.add(new byte[]{0x1d, 0x21, 0x10});
				orderPrints.add(ESCUtil.alignLeft());
				orderPrints.add(ESCUtil.boldOn());
				double gstRate = DataSource.GST != null ? DataSource.GST.Rate.doubleValue() : 0.00;
				double qstRate = DataSource.QST != null ? DataSource.QST.Rate.doubleValue() : 0.00;
				double GST = 0.00;
				if (DataSource.GST != null) {
					GST = BeeScale.getValue(order.getVATTotal() * gstRate
							/ (qstRate + gstRate));
					}
				double QST = 0.00;
				if (DataSource.QST != null) {
					QST = BeeScale.getValue(order.getVATTotal() * qstRate
							/ (qstRate + gstRate));
					}
				orderPrints.add(("GST TAX :  " + StringUtil.rightAdjust(EF.format(GST), 9) + "\n").getBytes());
				orderPrints.add(("QST TAX :  " + StringUtil.rightAdjust(EF.format(QST), 9) + "\n").getBytes());
				orderPrints.add(("\n").getBytes());
				orderPrints.add(ESCUtil.boldOff());
			}
			
			if (ePOSApplication.PRINT_VAT_ON_BILL){
				if (ePOSApplication.currency.getCode().equalsIgnoreCase("JPY")){
					orderPrints.add(new byte[] { 0x1d, 0x21, 0x00 });
					orderPrints.add(ESCUtil.alignLeft());
					int vat = (int)ePOSApplication.vat;
					orderPrints
					.add(("Incl. Tax " + vat + "% :" + ePOSApplication.currency.getDF().format(BeeScale.getValue(order.getTotal()*ePOSApplication.vat/(ePOSApplication.vat+100))) + "\n")
							.getBytes());
					
				}else{
					orderPrints.add(new byte[]{0x1d, 0x21, 0x10});
					orderPrints.add(ESCUtil.alignLeft());
					orderPrints.add(ESCUtil.boldOn());
					
					orderPrints
							.add(("Vatable Amt :"
									+ StringUtil.rightAdjust(
											EF.format(order.getVatable()), 7) + "\n")
											.getBytes());
					orderPrints
							.add(("Net Total   :"
									+ StringUtil.rightAdjust(
											EF.format(order.getNetTotal()), 7) + "\n")
											.getBytes());
					orderPrints
							.add(("Vat/Tax     :"
									+ StringUtil.rightAdjust(
											EF.format(order.getVATTotal()), 7) + "\n")
											.getBytes());
					orderPrints.add(("\n").getBytes());
					orderPrints.add(ESCUtil.boldOff());
				}
			}
			
			orderPrints.add(ESCUtil.fontSizeSetBig(1));
			orderPrints.add(new byte[] { 0x1d, 0x21, 0x00 });
			orderPrints.add(ESCUtil.alignCenter());
			orderPrints.add(ESCUtil.fontSizeSetBig(1));

			orderPrints.add(ESCUtil.nextLine(1));
			orderPrints.add(ESCUtil.alignCenter());
			orderPrints.add(ESCUtil.fontSizeSetBig(1));
			if (sysPrinter != null&&sysPrinter.botMess1Text!=null&&sysPrinter.botMess1Text.length() > 0){
				orderPrints.add((sysPrinter.botMess1Text+"\n").getBytes());
			}
			
			if (sysPrinter != null&&sysPrinter.botMess2Text!=null&&sysPrinter.botMess2Text.length() > 0){
				orderPrints.add((sysPrinter.botMess2Text+"\n").getBytes());
			}
			if (sysPrinter != null&&sysPrinter.botMess3Text!=null&&sysPrinter.botMess3Text.length() > 0){
				orderPrints.add((sysPrinter.botMess3Text+"\n").getBytes());
			}
			if (sysPrinter != null&&sysPrinter.botMess4Text!=null&&sysPrinter.botMess4Text.length() > 0){
				orderPrints.add((sysPrinter.botMess4Text+"\n").getBytes());
			}
			if (sysPrinter != null&&sysPrinter.botMess5Text!=null&&sysPrinter.botMess5Text.length() > 0){
				orderPrints.add((sysPrinter.botMess5Text+"\n").getBytes());
			}
			if (sysPrinter != null&&sysPrinter.botMess6Text!=null&&sysPrinter.botMess6Text.length() > 0){
				orderPrints.add((sysPrinter.botMess6Text+"\n").getBytes());
			}
			if (sysPrinter != null&&sysPrinter.botMess7Text!=null&&sysPrinter.botMess7Text.length() > 0){
				orderPrints.add((sysPrinter.botMess7Text+"\n").getBytes());
			}
			if (sysPrinter != null&&sysPrinter.botMess8Text!=null&&sysPrinter.botMess8Text.length() > 0){
				orderPrints.add((sysPrinter.botMess8Text+"\n").getBytes());
			}
			if (sysPrinter != null&&sysPrinter.botMess9Text!=null&&sysPrinter.botMess9Text.length() > 0){
				orderPrints.add((sysPrinter.botMess9Text+"\n").getBytes());
			}
			orderPrints.add("\n".getBytes());
			
		} catch (Exception e) {
			LogUtils.e(TAG, "receipt build failed: " + e.getMessage());
			return;
		}
		

		HardwareManager.getHM(ePOSApplication.context).writeSlowly(orderPrints, "LP1");
	}
	
	
	public void printVoids(Order order, List<OrderVoidLog> logs)
    {
		HashMap<String, List<OrderVoidLog>> map = new HashMap<String, List<OrderVoidLog>>();
        
        for (int i = 0; i < logs.size(); i++)
        {
        	OrderVoidLog log = logs.get(i);
            if (log.voidType != 0L)
            {
            	PLU plu  = DataSource.getItem(log.itemID);
                if (plu == null)
                	continue;
                String voidReasonID = "" + log.voidReasonID;
                if (plu.printerDevice2 == 1)
                	handleQueue(map, log, "2", voidReasonID);
                if (plu.printerDevice3 == 1)
                	handleQueue(map, log, "3", voidReasonID);
                if (plu.printerDevice4 == 1)
                	handleQueue(map, log, "4", voidReasonID);
                if (plu.printerDevice5 == 1)
                	handleQueue(map, log, "5", voidReasonID);
                if (plu.printerDevice6 == 1)
                	handleQueue(map, log, "6", voidReasonID);
                if (plu.printerDevice7 == 1)
                	handleQueue(map, log, "7", voidReasonID);
                if (plu.printerDevice8 == 1)
                	handleQueue(map, log, "8", voidReasonID);
            }
        }

        for (String port : map.keySet())
        {
            if (map.get(port) == null)
                continue;
            List<OrderVoidLog> itemByPrinter = map.get(port);
            if (itemByPrinter != null)
            	genVoid(order, itemByPrinter, "LP"+port);
        }
    }
	
	private String getCallNO(Order order){
		if (order.callNo.length() > 0){
			return order.callNo;
		}
		long callID = SPIDUtils.getInstance().nextIDForTag(IDType.CALLNO);
		order.callNo = ""+ePOSApplication.termID +StringUtil.rightAdjust(""+callID, 3, "0");
		return order.callNo;
	}
	
	public void printCallNO(Order order){
		List<byte[]> orderPrints = new ArrayList<byte[]>();
		try {			
			orderPrints.add(ESCUtil.boldOff());
			orderPrints.add(ESCUtil.alignCenter());
			orderPrints.add("\u001D!\u0011".getBytes());
			orderPrints.add("\u001ba\0".getBytes());
			orderPrints.add((StringUtil.leftAdjust("-", 21, "-")+"\n").getBytes());
			orderPrints.add("\u001ba\u0001".getBytes());
			orderPrints.add(ESCUtil.boldOn());
			
			orderPrints.add((getCallNO(order)+"\n").getBytes());
			orderPrints.add("\u001ba\0".getBytes());
			orderPrints.add(ESCUtil.boldOff());
			orderPrints.add((StringUtil.leftAdjust("-", 21, "-")+"\n").getBytes());
			
			List<Orderitem> orderitems = order.orderitems;
			if (order.orderType == 11L&&(orderitems.size() == 0)){
				orderPrints.add(ESCUtil.fontSizeSetBig(1));
				orderPrints.add(ESCUtil.alignCenter());
				orderPrints.add(("Item(s) Voided!\n").getBytes());
				orderPrints.add(ESCUtil.alignLeft());
			}
			
			for (int i = 0; i < orderitems.size(); i++) {
				Orderitem item = orderitems.get(i);
				PLU plu = DataSource.getItem(item.itemID);
				if (item.modifierLevel > 0&&item.price == 0&&plu!=null&&!plu.spellIt&&!Boolean.TRUE.equals(plu.openPrice)){
					continue;
				}
				double qty = item.qty;
				
				orderPrints.add(ESCUtil.fontSizeSetBig(1));
				orderPrints.add(ESCUtil.alignLeft());
				if (item.modifierLevel == 0){
					orderPrints.add((getQty(qty)).getBytes());
				}
				orderPrints.add(BytesUtil.setCusorPosition(56));
				orderPrints.add((StringUtil.leftAdjust(item.name, 20)).getBytes(Charset.forName(encoding)));
				PRICE_POSITION = 360;
				orderPrints.add(BytesUtil.setCusorPosition(PRICE_POSITION));
				orderPrints
						.add((StringUtil.rightAdjust(
								ePOSApplication.currency.getDF().format(qty
										* item.price), PRICE_DIGIT)+"\n").getBytes());
				
				
				
				if (plu != null && plu.barCode != null) {
					orderPrints.add(BytesUtil.setCusorPosition(56));
					orderPrints.add((plu.barCode+"\n").getBytes());
				}
				if (item.discAmount != 0) {
					orderPrints.add(ESCUtil.fontSizeSetBig(1));
					orderPrints.add(ESCUtil.alignLeft());
					orderPrints.add(("").getBytes());
					orderPrints.add(BytesUtil.setCusorPosition(56));
					orderPrints.add(item.discName.getBytes(encoding));
					orderPrints.add(BytesUtil.setCusorPosition(PRICE_POSITION));
					orderPrints
							.add((StringUtil
									.rightAdjust("" + ePOSApplication.currency.getDF().format(item.discAmount), PRICE_DIGIT)+"\n")
									.getBytes());
				}

			}
			orderPrints.add(ESCUtil.fontSizeSetBig(3));
			orderPrints
					.add(StringUtil.centerAdjust("-", 21, "-")
							.getBytes());
			orderPrints.add(ESCUtil.boldOn());
			orderPrints.add(ESCUtil.nextLine(2));
			orderPrints.add("\u001D!\0".getBytes());
			orderPrints.add(ESCUtil.boldOff());
			orderPrints.add((order.id+" "+DFW.format(new Date())+"  T"+ePOSApplication.termID+" "+order.closeByStaffName+"\n").getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			
		} catch (Exception e) {
		}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(
					orderPrints, "LP1");
		} catch (Exception e) {
		}
		
		
	}
	
	private boolean hasOwnPrint(PLU plu){
		return plu.printerDevice2 == 1||plu.printerDevice3 == 1||
				plu.printerDevice4 == 1||plu.printerDevice5 == 1||
				plu.printerDevice6 == 1||plu.printerDevice7 == 1||
				plu.printerDevice8 == 1;
	}
	
	private void handlePLU(HashMap<String, List<Orderitem>> map, PLU plu, Orderitem item){
        if (plu.printerDevice2 == 1)
        	handleQueue(map, item, "2");
        if (plu.printerDevice3 == 1)
        	handleQueue(map, item, "3");
        if (plu.printerDevice4 == 1)
        	handleQueue(map, item, "4");
        if (plu.printerDevice5 == 1)
        	handleQueue(map, item, "5");
        if (plu.printerDevice6 == 1)
        	handleQueue(map, item, "6");
        if (plu.printerDevice7 == 1)
        	handleQueue(map, item, "7");
        if (plu.printerDevice8 == 1)
        	handleQueue(map, item, "8");
	}
	
	
	
	public void printWO2(Order order, String port){
        List<Orderitem> orderitems = this.consolidate(order.orderitems);
        List<byte[]> orderPrints = new ArrayList<byte[]>();
        
        try {
			orderPrints.add(ESCUtil.init_printer());
			orderPrints.add(ESCUtil.boldOn());
			
			
			orderPrints.add(ESCUtil.alignCenter());
			orderPrints.add("\u001B!1".getBytes());
			orderPrints.add(ESCUtil.alignCenter());
			orderPrints.add("\n\n\n".getBytes());
			orderPrints.add((DFW.format(new Date()) + "\n").getBytes(encoding));
			orderPrints.add((("CHK#:" + order.id + "\n")).getBytes());
			orderPrints.add((("Operator:" + ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "":ePOSApplication.employee.LastName) + "\n")).getBytes(encoding));
			
			
			orderPrints.add(ESCUtil.alignLeft());
			orderPrints.add("\u001B!1".getBytes());
			
			
			orderPrints.add((StringUtil.leftAdjust("-", 20, "-") + "\n")
					.getBytes());
			
			
			for (int j = 0; j < orderitems.size(); j++) {
				Orderitem item = orderitems.get(j);
				DataSource.getItem(item.itemID);
				
				if (ePOSApplication.KIOSK_MODE || KVS){
					
				}else{
					orderPrints.add(ESCUtil.alignLeft());
				}
				
				
				if (item.modifierLevel == 0){
					orderPrints.add((StringUtil.rightAdjust(((int)item.qty) + " ",4)).getBytes());
					orderPrints.add((item.name + "\n").getBytes(encoding));
					List<Orderitem> subs = item.getSubitem();
					for (int k = 0; k < subs.size(); k++) {
						Orderitem subItem = subs.get(k);
						orderPrints
								.add(("  "
										+ (StringUtil
												.rightAdjust(
														((subItem.qty > 1.0 ? (""+(int)subItem.qty) : ""))
														,3)
										)+" "+(subItem.name)+"\n").getBytes(encoding));

					}
				}
				
			}

			orderPrints.add((StringUtil.centerAdjust("-", 20, "-") + "\n")
					.getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
		} catch (Exception e) {
		}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(
					orderPrints, port);
		} catch (Exception e) {
		}
		
		
	}
	
	public void printWO(Order order, List<Orderitem> changed)
    {
		HashMap<String, List<Orderitem>> map = new HashMap<String, List<Orderitem>>();
        for (int i = 0; i < changed.size(); i++)
        {
        	Orderitem item = changed.get(i);
        	PLU plu  = DataSource.getItem(item.itemID);
        	if (item.modifierLevel > 0){
        		plu  = DataSource.getItem(item.itemID);
        		if (plu != null && hasOwnPrint(plu)){
        			item.own_print = true;
        		}else{
        			// modifiers without their own printer follow the parent item's printers
        			plu  = DataSource.getItem(item.getParent().itemID);
        		}
        	}
        	if (plu != null)
        		handlePLU(map, plu, item);
            
        }

        for (String port : map.keySet())
        {
            if (map.get(port) == null)
                continue;
            List<Orderitem> itemByPrinter = map.get(port);
            List<Orderitem> itemCombined = this.consolidate(itemByPrinter);
            if (itemByPrinter != null&&itemCombined.size()>0){
            	genWO(order, itemCombined, "LP"+port);
            }
            	
        }
    }
	
	private List<Orderitem> consolidate(List<Orderitem> orderitems){
		List<Orderitem> printItems = new ArrayList<Orderitem>();
		HashMap<Long, Orderitem> ls = new HashMap<Long, Orderitem>();
		for (int i = 0; i < orderitems.size(); i++) {
			Orderitem item = orderitems.get(i);
			Orderitem itemp = new Orderitem();
			ObjectUtils.fieldCopy(item, itemp);
			if (isCombinable(item)) {
				if (ls.containsKey(itemp.itemID)) {
					ls.get(itemp.itemID).qty = ls.get(itemp.itemID).qty
							+ itemp.qty;
				} else {
					ls.put(itemp.itemID, itemp);
					printItems.add(itemp);
				}
			} else {
				printItems.add(itemp);
			}
		}
		
		return printItems;
	}
	
	
	
	private void handleQueue(HashMap<String, List<Orderitem>> map, Orderitem item,
            String port)
    {
 
            if (map.get(port) == null)
            {
                List<Orderitem> printJob = new ArrayList<Orderitem>();
                printJob.add(item);
                map.put(port, printJob);
            }
            else
            {
                map.get(port).add(item);
            }

    }

    private void handleQueue(HashMap<String, List<OrderVoidLog>> map, OrderVoidLog log,
            String port, String hotGroup)
    {
            if (map.get(port) == null)
            {
                List<OrderVoidLog> printJob = new ArrayList<>();
                printJob.add(log);
                map.put(port, printJob);
            }
            else
            {
                map.get(port).add(log);
            }

    }
	
	public void genWO(Order order, List<Orderitem> orderitems, String port){
		if (SINGLE_TICKET){
			for(int i = 0; i < orderitems.size(); i++){
				Orderitem item = orderitems.get(i);
				if (item.modifierLevel == 0||item.own_print){
					if (HTML_MODE){
						try {
							HardwareManager.getHM(ePOSApplication.context).writeSlowly(
									printWOHtml(item, port), port);
						} catch (Exception e) {
						}
					}else{
						HardwareManager.getHM(ePOSApplication.context).writeSlowly(
								printWONormal(item, port), port);
					}
				}
				
				
			}
		}else{
				try {
					if (HTML_MODE){
						HardwareManager.getHM(ePOSApplication.context).writeSlowly(
								printWOHtmlCombine(orderitems), port);
					}else{
						HardwareManager.getHM(ePOSApplication.context).writeSlowly(
								printWONormalCombine(orderitems, port), port);
					}
					
				} catch (Exception e) {
				}	
				
		}
		
	}
	
	public void genVoid(Order order, List<OrderVoidLog> voids, String port){
		for(int i = 0; i < voids.size(); i++){
			OrderVoidLog item = voids.get(i);
			if (item.modifierLevel == 0L&&item.voidType == 1){
				if (HTML_MODE){
					try {
						HardwareManager.getHM(ePOSApplication.context).writeSlowly(
								printVoidHtml(item), port);
					} catch (Exception e) {
					}
				}else{
					HardwareManager.getHM(ePOSApplication.context).writeSlowly(
							printVoidNormal(item, port), port);
				}
			}
			
			
		}
		
	}
	
	private byte[] getWOTitle(String s1, String s2) throws Exception{
		return (s1+":"+s2).getBytes(encoding);
	}
	
	private byte[] writeLine() throws Exception{
		return (StringUtil.rightAdjust(
				"-", 16, "-")+"\n").getBytes(encoding);
	}
	
	
	private byte[] writeQty(String qty, String name) throws Exception{
		return (qty + " " + name + "\n").getBytes(encoding);
	}
	
	private byte[] writeName(String name) throws Exception{
		return (name+"\n").getBytes(encoding);
	}
	
	private byte[] writeLine(String s1, String s2) throws Exception{
		return (s1+" "+s2+"\n").getBytes(encoding);
	}
	
	public List<byte[]> printVoidNormal(OrderVoidLog item, String port){
		Order order = item.order;
	    List<byte[]> orderPrints = new ArrayList<byte[]>(); 
	
	    try {
			orderPrints.add(ESCUtil.init_printer());
			orderPrints.add(ESCUtil.boldOn());
			orderPrints.add("\u001Br\1".getBytes());
			orderPrints.add(ESCUtil.alignCenter());
			if (isThermal(port)){
				orderPrints.add(new byte[]{0x1d, 0x21, 0x11});
			}else{
				orderPrints.add(ESCUtil.fontSizeSetBig(10));
			}
			orderPrints.add("** 取 消 **\n".getBytes(encoding));
			orderPrints.add("\n".getBytes());
			orderPrints.add(("臺號:"+getTableName(item.order.tableID)+"\n").getBytes(encoding));
			
			orderPrints.add(ESCUtil.alignLeft());
				
			
			
			orderPrints.add(writeLine("時間：", HF.format(item.voidTime)));
			orderPrints.add(writeLine("員工：", item.voidByName));
			orderPrints.add(writeLine());
			
			orderPrints.add(writeLine(""+(int)item.qty, item.name.trim()));
			List<OrderVoidLog> subs = item.getSubitem();
			for (int j = 0; j < subs.size(); j++) {
				OrderVoidLog sitem = subs.get(j);
				if (sitem.voidType == 1){
					orderPrints.add(writeLine("", "  *"+sitem.name.trim()));
				}
			}

			
			
			orderPrints.add(writeLine());
			
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
			
        return orderPrints;
	}
	
	public List<byte[]> printVoidHtml(OrderVoidLog item){
		Order order = item.order;
	    List<byte[]> orderPrints = new ArrayList<byte[]>(); 
		orderPrints.add(ESCUtil.init_printer());
		orderPrints.add(ESCUtil.boldOn());
		try {
			orderPrints.add(draw2PxPoint(getBitmap(getVoidHtml(item))));
		} catch (Exception e) {
		}	
		
        return orderPrints;
	}
	
	
	
	public List<byte[]> printWOHtml(Orderitem item, String port){
		Order order = item.order;
	    List<byte[]> orderPrints = new ArrayList<byte[]>(); 
		orderPrints.add(ESCUtil.init_printer());
		orderPrints.add(ESCUtil.boldOn());
		try {
			orderPrints.add(draw2PxPoint(getBitmap(getWOHtml(item, port))));
		} catch (Exception e) {
		}	
        orderPrints.add("\n".getBytes());
		orderPrints.add("\n".getBytes());
		orderPrints.add("\n".getBytes());
		
        return orderPrints;
	}
	
	public  List<byte[]> printWOHtmlCombine(List<Orderitem> items){
		List<byte[]> orderPrints = new ArrayList<byte[]>(); 
		orderPrints.add(ESCUtil.init_printer());
		orderPrints.add(ESCUtil.boldOn());
		try {
			orderPrints.add(draw2PxPoint(getBitmap(getWOHtml(items))));
		} catch (Exception e) {
		}	
        orderPrints.add("\n".getBytes());
		orderPrints.add("\n".getBytes());
		orderPrints.add("\n".getBytes());
		
        return orderPrints;
	}

	
	public List<byte[]> printWONormalCombine(List<Orderitem> items, String port){
	    List<byte[]> orderPrints = new ArrayList<byte[]>(); 
	
	    try {
	    		
			Log.e("WEI", "port is "+port);
			orderPrints.add(ESCUtil.init_printer());
			orderPrints.add(ESCUtil.boldOn());
			orderPrints.add(ESCUtil.alignCenter());
			if (isThermal(port)){
				orderPrints.add(new byte[]{0x1d, 0x21, 0x11});
			}else{
				orderPrints.add(ESCUtil.fontSizeSetBig(10));
			}
			orderPrints.add(("臺號："+getTableName(items.get(0).order.tableID)+"\n").getBytes(encoding));
			orderPrints.add(("\n").getBytes());
			orderPrints.add(ESCUtil.alignLeft());
				
			
			
			orderPrints.add(writeLine("落單時間：", HF.format(items.get(0).recordTime)));
			orderPrints.add(writeLine("落單員工：", items.get(0).employee_name));
			orderPrints.add(writeLine("顧客人數：", ""+items.get(0).order.guests));
			orderPrints.add(writeLine());
			for (int i = 0; i < items.size(); i++){
				Orderitem item = items.get(i);
				try{
					if (item.modifierLevel > 0){
						orderPrints.add(writeLine(">>>",item.getParent().name));
					}
				}catch(Exception ee){
					ee.printStackTrace();
				}
				orderPrints.add(writeLine(""+(int)item.qty, item.name.trim()));
				List<Orderitem> subs = item.getSubitem();
				for (int j = 0; j < subs.size(); j++) {
					Orderitem sitem = subs.get(j);
					orderPrints.add(writeLine("", "*"+sitem.name.trim()));
					if (sitem.getSubitem().size() > 0){
						orderPrints.add(writeLine("", " >"+ModifierManager.getInstance().getTextMods(sitem)));
					}	
				}
			}

			orderPrints.add(writeLine());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
			
        return orderPrints;
	}
	
	public List<byte[]> printWONormal58(Orderitem item, String port){
		Order order = item.order;
	    List<byte[]> orderPrints = new ArrayList<byte[]>(); 
	
	    try {
	    		
			Log.e("WEI", "port is "+port);
			orderPrints.add(ESCUtil.init_printer());
			orderPrints.add(ESCUtil.boldOn());
			orderPrints.add(ESCUtil.alignLeft());
			orderPrints.add(new byte[]{0x1d, 0x21, 0x01});
			try{
				if (item.modifierLevel > 0){
					orderPrints.add(writeLine(">>>",item.getParent().name));
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}
			orderPrints.add(writeName(item.name.trim()));
			List<Orderitem> subs = item.getSubitem();
			for (int j = 0; j < subs.size(); j++) {
				Orderitem sitem = subs.get(j);
				orderPrints.add(writeName("*"+sitem.name.trim()));
				if (sitem.getSubitem().size() > 0){
					orderPrints.add(writeName(ModifierManager.getInstance().getTextMods(sitem)));
				}	
			}

			orderPrints.add("\n".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
			
        return orderPrints;
	}
	
	public List<byte[]> printWONormal(Orderitem item, String port){
		if (port.equalsIgnoreCase("LP8")){
			return printWONormal58(item, port);
		}else{
			return printWONormal80(item, port);
		}
	}
	
	public List<byte[]> printWONormal80(Orderitem item, String port){
		Order order = item.order;
	    List<byte[]> orderPrints = new ArrayList<byte[]>(); 
	
	    try {
	    		
			Log.e("WEI", "port is "+port);
			orderPrints.add(ESCUtil.init_printer());
			orderPrints.add(ESCUtil.boldOn());
			orderPrints.add(ESCUtil.alignCenter());
			if (isThermal(port)){
				orderPrints.add(new byte[]{0x1d, 0x21, 0x11});
			}else{
				orderPrints.add(ESCUtil.fontSizeSetBig(10));
			}
			orderPrints.add(("臺號："+getTableName(item.order.tableID)+"\n").getBytes(encoding));
			orderPrints.add(("\n").getBytes());
			orderPrints.add(ESCUtil.alignLeft());
				
			
			
			orderPrints.add(writeLine("落單時間：", HF.format(item.recordTime)));
			orderPrints.add(writeLine("落單員工：", item.employee_name));
			orderPrints.add(writeLine("顧客人數：", ""+item.order.guests));
			orderPrints.add(writeLine());
			try{
				if (item.modifierLevel > 0){
					orderPrints.add(writeLine(">>>",item.getParent().name));
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}
			orderPrints.add(writeLine(""+(int)item.qty, item.name.trim()));
			List<Orderitem> subs = item.getSubitem();
			for (int j = 0; j < subs.size(); j++) {
				Orderitem sitem = subs.get(j);
				orderPrints.add(writeLine("", "*"+sitem.name.trim()));
				if (sitem.getSubitem().size() > 0){
					orderPrints.add(writeLine("", " >"+ModifierManager.getInstance().getTextMods(sitem)));
				}	
			}

			
			
			orderPrints.add(writeLine());
			
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
			
        return orderPrints;
	}
	
	public List<byte[]> printVoidHtml(Orderitem item){
		Order order = item.order;
	    List<byte[]> orderPrints = new ArrayList<byte[]>(); 
		orderPrints.add(ESCUtil.init_printer());
		orderPrints.add(ESCUtil.boldOn());
		try {
			orderPrints.add(draw2PxPoint(getBitmap(getWOHtml(item))));
		} catch (Exception e) {
		}	
        orderPrints.add("\n".getBytes());
		orderPrints.add("\n".getBytes());
		orderPrints.add("\n".getBytes());
		
        return orderPrints;
	}
	
	
	
	public void printVoids2(Order order, List<OrderVoidLog> voids, String port){
		List<byte[]> orderPrints = new ArrayList<byte[]>();
		try {
			orderPrints.add("\u001B!1".getBytes());
			orderPrints.add(ESCUtil.boldOn());
			orderPrints.add(ESCUtil.alignCenter());
			orderPrints.add(ESCUtil.alignCenter());
			orderPrints.add("\n\n\n\n\n".getBytes());
			orderPrints.add("***VOID TICKET***\n\n".getBytes());
			
			if (order.tabName != null && order.tabName.length() > 0) {
				orderPrints.add(("Tab: " + order.tabName + "\n").getBytes());
			}
			if (order.tableName != null && order.tableName.length() > 0) {
				orderPrints
						.add(("Table: " + order.tableName + "\n").getBytes());
			}
			orderPrints.add((DFW.format(new Date()) + "\n").getBytes());
			orderPrints.add(("Guests: " + order.guests+"\n").getBytes());
			orderPrints
					.add(("Server:" + ePOSApplication.employee.FirstName
							+ " "
							+ (ePOSApplication.employee.LastName == null ? ""
									: ePOSApplication.employee.LastName) + "\n").getBytes());

			
			orderPrints.add((StringUtil.leftAdjust("-", 20, "-") + "\n")
					.getBytes());

			orderPrints.add(ESCUtil.nextLine(1));
			
			for (int j = 0; j < voids.size(); j++) {
				OrderVoidLog item = voids.get(j);
				DataSource.getItem(item.itemID);
				orderPrints.add(ESCUtil.alignCenter());
				orderPrints.add((item.voidReason+"\n").getBytes());
				orderPrints.add(ESCUtil.alignLeft());
				
				
				if (item.modifierLevel == 0){
					orderPrints.add((StringUtil.rightAdjust(((int)item.qty) + " ",4)).getBytes());
				}

					orderPrints.add(BytesUtil.setCusorPosition(56));
					orderPrints.add((item.name+"\n").getBytes(encoding));
			}

			orderPrints.add((StringUtil.centerAdjust("-", 20, "-") + "\n")
					.getBytes());
			orderPrints.add(ESCUtil.boldOn());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
			orderPrints.add("\n".getBytes());
		} catch (Exception e) {
		}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(
					orderPrints, port);
		} catch (Exception e) {
		}
	}
	
	 private String getQty(double v){
		int round = (int) v;
		if (v == round) {
			return "" + round;
		}
		return "" + v;
	}
	
	private boolean isThermal(String port){
		return true;
	}
	
	private void setPrintStatus(Order order) {

	}
	
	public String getEmptyLine(){
		return "<br/>";
	}

	
	
	public String getLine(){
		return "<hr style='border: 3px solid black;line-height:50%;'/>";
	}
	

}
