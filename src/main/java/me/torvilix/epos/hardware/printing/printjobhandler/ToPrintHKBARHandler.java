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

public class ToPrintHKBARHandler extends AbstractPrintHandler {
	public static HashMap<String, String> tblBtns = new HashMap<String, String>();
	public static byte logobyte[] = {};
	public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static DateFormat HF = new SimpleDateFormat("HH:mm");
	public static DateFormat DFW = new SimpleDateFormat("dd/MM/yy HH:mm");
	public static DecimalFormat EF = new DecimalFormat("###0.00;-###0.00");

	public boolean KVS = true;
	public boolean needKickDrawer = false;
	public TextPaint textPaint = null;
	String TAG = "PJM";
	private int PRICE_POSITION = 400;
	private int PRICE_DIGIT = 11;
	public int BITMAP_WIDTH = 480;
	boolean PICTURE_MODE = false;
	boolean HTML_MODE = true;
	SystemPrinter sysPrinter = null;
	private String encoding = "SHIFT_JIS";

	public ToPrintHKBARHandler() {
		try {
			sysPrinter = (SystemPrinter) DAO.getInstance().getDao(SystemPrinter.class).queryForId(1);
		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage());
		}
		if (ePOSApplication.is3288()) {
			encoding = "GB18030";
		} else if (ePOSApplication.currency.getCode().equalsIgnoreCase("JPY")) {
			encoding = "SHIFT_JIS";
		} else if (ePOSApplication.currency.getCode().equalsIgnoreCase("GBP")) {
			encoding = "Cp1252";
		} else {
			encoding = "Big5";
		}
		encoding = "Big5";
		PICTURE_MODE = false;
		HTML_MODE = true;
		SINGLE_TICKET = SettingUtils.getInstance().getSetting("LPSINGLETICKET", true);
	}

	public String getLine(String qty, String name, String price) {
		return "<p>" +
				"<span class='f1 right'>" + qty + "</span>" +
				"<span class='f1 t1'>" + name + "</span>" +
				"<span class='f1 t2 right'>" + price + "</span>" +
				"</p>";
	}

	@Override
	public void handle(Object o) {
		try {
			encoding = "Big5";
			ToPrint to = (ToPrint) o;
			Order order = to.order;
			PrintMode mode = to.mode;
			if (mode == PrintMode.PRINT_BOTH || mode == PrintMode.PRINT_INVOICE) {
				if (ePOSApplication.IS_HAND_HELD && ! ePOSApplication.KIOSK_MODE)  {
					printOrder58(order);
					if (ePOSApplication.EXTRA_COPY > 0){
						for (int i=0;i<ePOSApplication.EXTRA_COPY;i++){
							printOrder58(order);
						}
					}
				} else {
					needKickDrawer = false;
					printOrderP(order);
					if (ePOSApplication.EXTRA_COPY > 0){
						needKickDrawer = false;
						for (int i=0;i<ePOSApplication.EXTRA_COPY;i++){
							printOrderP(order);
						}
					}
				}
			}
			if (to.mode == PrintMode.PRINT_CALLNO) {
				if (ePOSApplication.PRINT_CALL_NO_TICKET) {
					printCallNO(order);
				} else {
					getCallNO(order);
				}
			}
			if (mode == PrintMode.PRINT_BOTH || mode == PrintMode.PRINT_WORK_ORDER) {
				printWO(order, to.orderitems);
				printVoids(order, to.orderVoids);
			}
		} catch (Exception e) {
			Log.e(TAG, "print job failed", e);
		}
	}

	private void printOrderP(Order order) {

		try {
			ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
			arrayList.add(ESCUtil.init_printer());
			arrayList.add(ESCUtil.boldOn());
			// 进纸
			arrayList.add(ESCUtil.nextLine(5));
			arrayList.add(ESCUtil.alignCenter());
			File logoFile = new File("/sdcard/wbo/out/receiptlogo.jpg");
			File logoFile2 = new File("/sdcard/wbo/out/f1receiptlogo.jpg");
			logoFile =  logoFile.exists()?logoFile:(logoFile2.exists()?logoFile2:null);
			if (logoFile != null && logoFile.exists()) {
				Bitmap b = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
				if (b == null) {
					Log.e(TAG, "receipt logo could not be decoded");
				} else if (b.getWidth() > 450) {
					arrayList.add("Logo Too BIG\n".getBytes());
				} else {
					arrayList.add(draw2PxPoint(compressPic(b)));
				}
			}
			arrayList.add(ESCUtil.nextLine(2));
			Bitmap b = getBitmap(getHtmlPrint(order));
			b = compressPic(b);
			arrayList.add(draw2PxPoint(b));
			b.recycle();
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(arrayList, "LP1");

		} catch (Exception e) {
			Log.e(TAG, "receipt print failed", e);
		}
	}

	/**
	 * build center string in h2 tag
	 */
	public String centerString(String s) {
		return centerString("h2", s);
	}

	/**
	 * build center string
	 */
	public String centerString(String tag,String classname, String s) {
		return "<" + tag + " class='center " + classname + "'>" + s + "</" + tag + ">";
	}

	/**
	 * build center string
	 */
	public String centerString(String tag, String s) {
		return "<" + tag + " class='center'>" + s + "</" + tag + ">";
	}

	/**
	 * build left string
	 */
	public String normalString(String s) {
		return normalString("p", s);
	}

	/**
	 * build left string
	 */
	public String normalString(String tag, String s) {
		return "<" + tag + " class='left'>" + s + "</" + tag + ">";
	}

	public String getLine(String s) {
		return "<p><span class='f1'>  " + s + "</span></p>";
	}

	public String getLine(String table, String s) {
		return "<p>" +
				"<span class='f1 reverse'><b>" + table + "</b></span>" +
				"<span class='f1 t2 right'>  " + s + "</span>" +
				"</p>";
	}

	public String getBoldLine(String table, String s) {
		return "<p>" +
				"<span class='fb reverse'><b>" + table + "</b></span>" +
				"<span class='fb tb right'>  " + s + "</span>" +
				"</p>";
	}

	public String addBr(int bb){
		String s = "";
		for (int i=0;i<bb;i++){
			s = s + "<br/>";
		}
		return s;
	}

	public String getWOLineOLD(String mod, String name) {
		return "<p>" + "<span class='f1'>" + mod + "</span>" +
				"<span class='f1 t100'>" + name + "</span>" +
				"</p>" +
				"<p class='wall'/>";
	}

	public String getWOLine(String mod, String name) {
		return "<p>" + "<span class='f1'>" + mod + "</span>" +
				"<span class='f1 t100'>" + name + "</span>" +
				"<br />" +
				"</p>";
	}

	public String getWOTitleLine(String mod, String name) {
		return "<p>" + "<span class='f2'>" + mod + "</span>" +
				"<span class='f2 t250'>" + name + "</span>" +
				"</p>";
	}

	public String getWOModLine(String mod, String name) {
		return "<p>" + "<span class='f1'> " + mod + "</span>" +
				"<span class='f1 t100'>" + name + "</span>" +
				"<br/>" +
				"</p>";
	}

	public String getWOModLine2(String mod, String name) {
		return "<p>" + "<span class='f1 t100'>" + mod + "</span>" +
				"<span class='f1 t150'>" + name + "</span>" +
				"</p>";
	}

	private List<byte[]> getToPrint(String s) {
		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
		arrayList.add(ESCUtil.init_printer());
		arrayList.add(ESCUtil.nextLine(5));
		arrayList.add(ESCUtil.alignCenter());
		arrayList.add(draw2PxPoint(getBitmap(s)));
		arrayList.add("\n".getBytes());
		return arrayList;
	}
	boolean SINGLE_TICKET = true;
	public String getVoidHtml(OrderVoidLog vl) {
		String pvh = "";
		ArrayList<String> arl = new ArrayList<String>();
		try {
			arl.add("<html><head><style>h1 {color:black;}h2 {color:black;line-height:100%;}.reverse { background-color:black;color:white;}h3 {color:black;line-height:60%;font-size:100px}h4 {background-color:black;color:white;line-height:100%;font-size:100px}li {list-style:none;float:left;position:relative}p {color:black;font-size:40px}.f1 {font-size:60px;margin:5px 0px;}.f2 {font-size:40px;line-height:60%;color:black}.t50 {left:50px;}.t100 {left:70px;}.t150 {left:100px;}.t250 {left:200px;}.wall {clear:both;}.center {text-align:center;}.right {text-align:right;}</style><body>");
			arl.add(centerString("h4", "取 消"));
			arl.add(centerString("h3", "T" + getTableName(vl.order.tableID)));
			arl.add(getWOTitleLine("時間：", HF.format(vl.voidTime)));
			arl.add(getWOTitleLine("員工：", vl.voidByName));
			arl.add(getLine());
			arl.add(getLine((int) vl.qty + "", vl.name.trim()));
			List<OrderVoidLog> voids = vl.getSubitem();
			for (int i=0;i<voids.size();i++) {
				if (voids.get(i).voidType == 1) {
					arl.add(getWOLine("","*" + voids.get(i).name.trim()));
				}
			}
			arl.add(getLine());
		} catch (Exception ee) {

		}
		for (int i=0;i<arl.size();i++) {
			pvh = pvh + arl.get(i);
		}
		return pvh;
	}
	public String getTableName(String tid) {
		try {
			String name = tblBtns.get(tid);
			return name != null ? name : tid;
		} catch (Exception e) {
			return tid;
		}
	}
	public String getWOHtml58(Orderitem oi) {
		String pwh = "";
		ArrayList<String> arl = new ArrayList<String>();
		try {
			arl.add("<html><head><style>h1 {color:black;}h2 {color:black;line-height:100%;}.reverse { background-color:black;color:white;}h3 {color:black;line-height:60%;font-size:100px}li {list-style:none;float:left;position:relative}p {color:black;font-size:30px}.f1 {font-size:30px;margin:5px 0px;line-height:50%;}.f2 {font-size:40px;line-height:60%;}.t50 {left:50px;}.t100 {left:70px;}.t150 {left:100px;}.t250 {left:200px;}.wall {clear:both;}.center {text-align:center;}.right {text-align:right;}</style><body>");
			try {
				if (oi.modifierLevel > 0) {
					arl.add(getLine(">>>", oi.getParent().name));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			arl.add(getLine(oi.name.trim()));
			arl.add("<ul>");
			List<Orderitem> mods = oi.getSubitem();
			for (int i=0;i<mods.size();i++) {
				Orderitem m = mods.get(i);
				arl.add(getWOLine("", "*" + m.name.trim()));
				if (m.getSubitem().size() > 0) {
					arl.add(getWOLine("", " >" + ModifierManager.getInstance().getTextMods(m)));
				}
			}
			arl.add("</ul>");
		} catch (Exception ee) {

		}
		for (int i=0;i<arl.size();i++) {
			pwh = pwh + arl.get(i);
		}
		return pwh;
	}
	public String getWOHtml(Orderitem oi, String port) {
		if (port.equalsIgnoreCase("LP8")) {
			return getWOHtml58(oi);
		}
		return getWOHtml(oi);
	}
	public String getWOHtml(Orderitem oi) {
		String pwh = "";
		ArrayList<String> arl = new ArrayList<String>();
		try {
			arl.add("<html><head><style>h1 {color:black;}h2 {color:black;line-height:100%;}.reverse { background-color:black;color:white;}h3 {color:black;line-height:60%;font-size:80px}li {list-style:none;float:left;position:relative}p {color:black;font-size:40px}.f1 {font-size:60px;margin:5px 0px;}.f2 {font-size:40px;line-height:60%;}.t50 {left:50px;}.t100 {left:70px;}.t150 {left:100px;}.t250 {left:200px;}.wall {clear:both;}.center {text-align:center;}.right {text-align:right;}</style><body>");
			arl.add(centerString("h3", "T" + getTableName(oi.order.tableID)));
			arl.add(getWOTitleLine("落單時間：", HF.format(oi.recordTime)));
			arl.add(getWOTitleLine("落單員工：", oi.employee_name));
			arl.add(getWOTitleLine("顧客人數：", oi.order.guests + ""));
			arl.add(getLine());
			try {
				if (oi.modifierLevel > 0) {
					arl.add(getLine(">>>", oi.getParent().name));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			arl.add(getLine((int) oi.qty + "", oi.name.trim()));
			arl.add("<ul>");
			List<Orderitem> mods = oi.getSubitem();
			for (int i=0;i<mods.size();i++) {
				Orderitem m = mods.get(i);
				arl.add(getWOLine("", "*" + m.name.trim()));
				if (m.getSubitem().size() > 0) {
					arl.add(getWOLine("", " >" + ModifierManager.getInstance().getTextMods(m)));
				}
			}
			arl.add("</ul>");
			arl.add(getLine());
			arl.add(centerString("h3", "T" + getTableName(oi.order.tableID)));
		} catch (Exception ee) {

		}
		for (int i=0;i<arl.size();i++) {
			pwh = pwh + arl.get(i);
		}
		return pwh;
	}

	public String getWOHtml(List<Orderitem> items) {
		String pwh = "";
		ArrayList<String> arl = new ArrayList<String>();
		try {
			arl.add("<html><head><style>h1 {color:black;}h2 {color:black;line-height:100%;}.reverse { background-color:black;color:white;}h3 {color:black;line-height:60%;font-size:100px}li {list-style:none;float:left;position:relative}p {color:black;font-size:40px}.f1 {font-size:60px;margin:5px 0px;}.f2 {font-size:40px;line-height:60%;}.t50 {left:50px;}.t100 {left:70px;}.t150 {left:100px;}.t250 {left:200px;}.wall {clear:both;}.center {text-align:center;}.right {text-align:right;}</style><body>");
			arl.add(centerString("h3", "T" + getTableName(items.get(0).order.tableID)));
			arl.add(getWOTitleLine("落單時間：", HF.format(items.get(0).recordTime)));
			arl.add(getWOTitleLine("落單員工：", items.get(0).employee_name));
			arl.add(getWOTitleLine("顧客人數：", items.get(0).order.guests + ""));
			arl.add(getLine());
			for (int i=0;i<items.size();i++) {
				Orderitem oi = items.get(i);
				try {
					if (oi.modifierLevel > 0) {
						arl.add(getLine(">>>", oi.getParent().name));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				arl.add(getLine((int) oi.qty + "", oi.name.trim()));
				arl.add("<ul>");
				List<Orderitem> mods = oi.getSubitem();
				for (int si=0;si<mods.size();si++) {
					Orderitem m = mods.get(si);
					arl.add(getWOLine("", "*" + m.name.trim()));
					if (m.getSubitem().size() > 0) {
						arl.add(getWOLine("", " >" + ModifierManager.getInstance().getTextMods(m)));
					}

				}
				arl.add("</ul>");
			}
			arl.add(getLine());
			arl.add(centerString("h3", "T" + getTableName(items.get(0).order.tableID)));
		} catch (Exception ee) {

		}
		for (int i=0;i<arl.size();i++) {
			pwh = pwh + arl.get(i);
		}
		return pwh;
	}
	public String getHtmlPrint(Order order) {
		String ph = "";
		combineItem(order);
		ArrayList<String> arl = new ArrayList<String>();
		try {
			arl.add("<html><head><style>h1 {color:black;font-size:26px;font-family: Helvetica;}h2 {color:black;line-height:60%;font-size:30px;}p {color:black;line-height:60%;font-size:26px;}.fb {color:black;font-size:36px}.f1 {font-size:22px;}.t1 {position:absolute;left:50px;}.t2 {position:absolute;left:400px;}.t3 {position:absolute;left:200px;}.tb {position:absolute;left:350px;}.kv {position:absolute;left:120px;}.c0 {width: 110mm;}.c1 {width: 10mm;vertical-align: top;}.c2 {width: 100mm;}.c3 {width: 20mm;vertical-align: top;}.c4 {width: 120mm;}.cT1 {width: 10mm;}.ct2 {width: 140mm;}.ct3 {width: 80mm;horizontal-align:right;}.ct4 {width: 120mm;horizontal-align:right;}.tf20 {font-size:22px;font-family: Helvetica;}.tf18 {font-size:22px;font-family: Helvetica;}.tf25 {font-size:25px;font-family: Helvetica;}.tf30 {font-size:30px;font-family: Helvetica;}.tf34 {font-size:34px;font-family: Helvetica;}.tf45 {font-size:45px;font-family: Helvetica;}.tf60 {font-size:60px;font-family: Helvetica;}.center {text-align:center;}.right {text-align: right;}.left {text-align: left;}</style><body>");
			if (order.is_refund) {
				arl.add(getEmptyLine());
				arl.add(getEmptyLine());
				arl.add(centerString("h1", "REFUND"));
			}
			arl.add(getEmptyLine());
			if (sysPrinter != null && sysPrinter.topMess1Text != null && sysPrinter.topMess1Text.length() > 0) {
				arl.add(centerString("h1", sysPrinter.topMess1Text + ""));
			}
			if (sysPrinter != null && sysPrinter.topMess2Text != null && sysPrinter.topMess2Text.length() > 0) {
				arl.add(centerString(sysPrinter.topMess2Text + ""));
			}
			if (sysPrinter != null && sysPrinter.topMess3Text != null && sysPrinter.topMess3Text.length() > 0) {
				arl.add(centerString(sysPrinter.topMess3Text + ""));
			}
			if (sysPrinter != null && sysPrinter.topMess4Text != null && sysPrinter.topMess4Text.length() > 0) {
				arl.add(centerString(sysPrinter.topMess4Text + ""));
			}
			if (sysPrinter != null && sysPrinter.topMess5Text != null && sysPrinter.topMess5Text.length() > 0) {
				arl.add(centerString(sysPrinter.topMess5Text + ""));
			}
			if (sysPrinter != null && sysPrinter.topMess6Text != null && sysPrinter.topMess6Text.length() > 0) {
				arl.add(centerString(sysPrinter.topMess6Text + ""));
			}
			if (sysPrinter != null && sysPrinter.topMess7Text != null && sysPrinter.topMess7Text.length() > 0) {
				arl.add(centerString(sysPrinter.topMess7Text + ""));
			}
			if (sysPrinter != null && sysPrinter.topMess8Text != null && sysPrinter.topMess8Text.length() > 0) {
				arl.add(centerString(sysPrinter.topMess8Text + ""));
			}
			if (sysPrinter != null && sysPrinter.topMess9Text != null && sysPrinter.topMess9Text.length() > 0) {
				arl.add(centerString(sysPrinter.topMess9Text + ""));
			}

			if (order.tabName != null && order.tabName.length() > 0) {
				arl.add(normalString("Tab: " + order.tabName));
			}
			if (order.tableName != null && order.tableName.length() > 0) {
				arl.add(centerString("h1","Table: " + order.tableName));
			}
			if (order.closeTime != null) {
				arl.add(normalString(" Date:" + DF.format(order.closeTime)));
			} else {
				arl.add(normalString(" Date:" + DF.format(new Date())));
			}
			if (order.tableName != null || order.tabName != null) {
				arl.add(normalString(" Guests: " + order.guests));
			}
			arl.add(normalString(" Check:" + order.id));
			arl.add(normalString(" Server:" + ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName)));

			arl.add(getLine());
			arl.add(getEmptyLine());
			List<Orderitem> items = order.orderitems;
			if (order.orderType.longValue() == 11L && items.size() == 0) {
				arl.add(normalString("Item(s) Voided!"));
			}

			arl.add("<table>");
			for(int j=0;j<items.size();j++) {
				Orderitem oi = items.get(j);
				if (oi.price.doubleValue() != 0.0) {
					double qty = oi.qty;
					PLU i = null;
					if (this.isCombinable(oi)) {
						Double d = combined.get(oi.itemID);
						if (d > 0){
							qty = d.doubleValue();
							combined.put(oi.itemID, -1D);
						} else continue;
					}
					i = DataSource.getItem(oi.itemID);
					arl.add(getLineTRTitle30(getQty(qty), (order.language == 0 || i == null ? oi.name : i.barCode), ePOSApplication.currency.getDF().format(oi.price.doubleValue() * qty)));
					if (oi.discAmount.doubleValue() != 0.0) {
						arl.add(getLineTRTitle30("","",""));
						arl.add(getLineTRTitle30("", oi.discName, ePOSApplication.currency.getDF().format(oi.discAmount)));
					}

				}
			}
			arl.add("</table>");

			arl.add(getLine());
			arl.add("<table>");
			arl.add(getLineTRTitle2("Sub Total: ", ePOSApplication.currency.getDF().format(order.getSubTotal()), false));

			List<OrderFinancial> fins = order.orderFinancials;
			for (int i = 0; i < fins.size(); i++) {
				OrderFinancial fin = fins.get(i);
				arl.add(getLineTRTitle2(fin.name, ePOSApplication.currency.getDF().format(fin.getTotal(order)), false));
			}
			if (order.orderFinancials.size() != 0) {
				arl.add(getLineTRTitleBIG("Total: ",	ePOSApplication.currency.getDF().format(order.getTotal()), true));
			}
			List<OrderTender> tdrs = order.orderTenders;
			for (int i = 0; i < tdrs.size(); i++) {
				OrderTender td = tdrs.get(i);
				if (td.total.doubleValue() != 0.0) {
					try{
						byte b = td.name.getBytes(encoding)[0];
						arl.add(getLineTRTitleBIG(td.name, ePOSApplication.currency.getDF().format(td.total), true));
						if (td.sn != null && td.sn.length() > 0) {
							try {
								arl.add(getLineTRTitleBIG(td.sn, "", false));
							} catch (Exception e) {
							}
						}
					}catch(Exception ex){}
				}
			}
			arl.add("</table>");
			arl.add(getEmptyLine());

			if (ePOSApplication.PRINT_VAT_ON_BILL) {
				arl.add(normalString("Vatable Amt :" + StringUtil.rightAdjust(EF.format(order.getVatable()), 7)));
				arl.add(normalString("Net Total   :" + StringUtil.rightAdjust(EF.format(order.getNetTotal()), 7)));
				arl.add(normalString("Vat/Tax     :" + StringUtil.rightAdjust(EF.format(order.getVATTotal()), 7)));
				arl.add(getEmptyLine());
			}
			arl.add(getEmptyLine());
			arl.add(getEmptyLine());
			arl.add(getEmptyLine());
			if (sysPrinter != null && sysPrinter.botMess1Text != null && sysPrinter.botMess1Text.length() > 0) {
				arl.add(centerString(sysPrinter.botMess1Text + ""));
			}
			if (sysPrinter != null && sysPrinter.botMess2Text != null && sysPrinter.botMess2Text.length() > 0) {
				arl.add(centerString(sysPrinter.botMess2Text + ""));
			}
			if (sysPrinter != null && sysPrinter.botMess3Text != null && sysPrinter.botMess3Text.length() > 0) {
				arl.add(centerString(sysPrinter.botMess3Text + ""));
			}
			if (sysPrinter != null && sysPrinter.botMess4Text != null && sysPrinter.botMess4Text.length() > 0) {
				arl.add(centerString(sysPrinter.botMess4Text + ""));
			}
			if (sysPrinter != null && sysPrinter.botMess5Text != null && sysPrinter.botMess5Text.length() > 0) {
				arl.add(centerString(sysPrinter.botMess5Text + ""));
			}
			if (sysPrinter != null && sysPrinter.botMess6Text != null && sysPrinter.botMess6Text.length() > 0) {
				arl.add(centerString(sysPrinter.botMess6Text + ""));
			}
			if (sysPrinter != null && sysPrinter.botMess7Text != null && sysPrinter.botMess7Text.length() > 0) {
				arl.add(centerString(sysPrinter.botMess7Text + ""));
			}
			if (sysPrinter != null && sysPrinter.botMess8Text != null && sysPrinter.botMess8Text.length() > 0) {
				arl.add(centerString(sysPrinter.botMess8Text + ""));
			}
			if (sysPrinter != null && sysPrinter.botMess9Text != null && sysPrinter.botMess9Text.length() > 0) {
				arl.add(centerString(sysPrinter.botMess9Text + ""));
			}

			arl.add("</body></html>");
		} catch (Exception ee) {

		}
		for (int rr=0;rr<arl.size();rr++) {
			ph = ph + arl.get(rr);
		}
		return ph;
	}

	private Bitmap getBitmap(String html) {

		return new Html2Bitmap.Builder()
				.setContext(ePOSApplication.context)
				.setContent(WebViewContent.html(html))
				.setBitmapWidth(BITMAP_WIDTH)
				.build().getBitmap();
	}
	private HashMap<Long, Double> combined = new HashMap<Long, Double>();
	private void combineItem(Order order) {
		combined.clear();
		List<Orderitem> oits = order.orderitems;
		for (int i = 0; i < oits.size(); i++) {
			Orderitem oi = oits.get(i);
			if (this.isCombinable(oi)) {
				Double qty = combined.get(oi.itemID);
				if (qty == null)
					combined.put(oi.itemID, oi.qty);
				else {
					qty = oi.qty + qty;
					combined.put(oi.itemID, qty);
				}
			}
		}
	}

	public String getLineTRTitle(String tableNO, String Item, String Price) {
		return "<tr>" +
				"<td class='f1 left ct1 tf20'><b>" + tableNO + "</b></td>" +
				"<td class='f1 ct2 tf20'><b>" + Item + "</b></td>" +
				"<td class='f1 ct3 right tf20'><b>" + Price + "</b></td></tr>";
	}
	public String getLineTRTitle30(String tableNO, String Item, String Price) {
		return "<tr>" +
				"<td class='f1 left ct1 tf30'><b>" + tableNO + "</b></td>" +
				"<td class='f1 ct2 tf30'><b>" + Item + "</b></td>" +
				"<td class='f1 ct3 right tf30'><b>" + Price + "</b></td></tr>";
	}

	public String getLineTRTitle2(String Item, String Price, boolean fs) {
		String sf = fs?"tf34":"tf30";
		return "<tr>" +
				"<td class='f1 ct2 "+sf+"'><b>" + Item + "</b></td>" +
				"<td class='f1 ct4 right "+sf+"'><b>" + Price + "</b></td></tr>";
	}

	public String getLineTRTitleBIG(String Item, String Price, boolean fs) {
		return "<tr>" +
				"<td class='f1 ct2 tf60'><b>" + Item + "</b></td>" +
				"<td class='f1 ct4 right tf60'><b>" + Price + "</b></td></tr>";
	}


	private boolean isCombinable(Orderitem oi) {
        if (ePOSApplication.isHK()){
            return false;
        }
		PLU i = DataSource.getItem(oi.itemID);
		if (i != null && i.openPrice != null && i.openPrice)
			return false;
		return oi.modifierLevel == 0 && oi.discAmount.doubleValue() == 0.0
				&& oi.qty > 0 && oi.weight == 0
				&& oi.modifierLevel == 0 && oi.getSubitem().size() == 0;
	}

	private void printOrder58(Order order) {
		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
		try {
			if (ePOSApplication.IS_HAND_HELD) {
				encoding = "utf-8";
			}
			setPrintStatus(order);

			combineItem(order);

			// 初始化
			arrayList.add(ESCUtil.init_printer());
			arrayList.add(ESCUtil.boldOn());
			// 进纸
			arrayList.add(ESCUtil.nextLine(5));
			// 居中
			arrayList.add(ESCUtil.alignCenter());
			File logoFile =  new File("/sdcard/wbo/out/receiptlogo.jpg");
			File logoFile2 = new File("/sdcard/wbo/out/f1receiptlogo.jpg");
			logoFile =  logoFile.exists()?logoFile:(logoFile2.exists()?logoFile2:null);
			if (logoFile != null && logoFile.exists()) {
				Bitmap b = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
				if (b == null) {
					Log.e(TAG, "receipt logo could not be decoded");
				} else if (b.getWidth() > 450) {
					arrayList.add("Logo Too BIG\n".getBytes());
				} else {
					arrayList.add(draw2PxPoint(compressPic(b)));
				}
			}
			arrayList.add(new byte[]{0x1C, 0x26, 0x1C, 0x43, (byte) 0xFF});
			if (order.is_refund)
				arrayList.add("REFUND\n".getBytes());

			arrayList.add(ESCUtil.fontSizeSetBig(1));
			arrayList.add(ESCUtil.alignCenter());
			if (sysPrinter != null && sysPrinter.topMess1Text != null && sysPrinter.topMess1Text.length() > 0) {
				arrayList.add((sysPrinter.topMess1Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.topMess2Text != null && sysPrinter.topMess2Text.length() > 0) {
				arrayList.add((sysPrinter.topMess2Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.topMess3Text != null && sysPrinter.topMess3Text.length() > 0) {
				arrayList.add((sysPrinter.topMess3Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.topMess4Text != null && sysPrinter.topMess4Text.length() > 0) {
				arrayList.add((sysPrinter.topMess4Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.topMess5Text != null && sysPrinter.topMess5Text.length() > 0) {
				arrayList.add((sysPrinter.topMess5Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.topMess6Text != null && sysPrinter.topMess6Text.length() > 0) {
				arrayList.add((sysPrinter.topMess6Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.topMess7Text != null && sysPrinter.topMess7Text.length() > 0) {
				arrayList.add((sysPrinter.topMess7Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.topMess8Text != null && sysPrinter.topMess8Text.length() > 0) {
				arrayList.add((sysPrinter.topMess8Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.topMess9Text != null && sysPrinter.topMess9Text.length() > 0) {
				arrayList.add((sysPrinter.topMess9Text + "\n").getBytes());
			}
			arrayList.add(ESCUtil.alignCenter());
			if (order.tabName != null && order.tabName.length() > 0) {
				arrayList.add(ESCUtil.fontSizeSetBig(4));
				arrayList.add(("Tab: " + order.tabName + "\n").getBytes());
				arrayList.add(ESCUtil.fontSizeSetBig(1));
			}
			if (order.tableName != null && order.tableName.length() > 0) {
				arrayList.add(ESCUtil.fontSizeSetBig(4));
				arrayList.add(("Table: " + order.tableName + "\n").getBytes());
				arrayList.add(ESCUtil.fontSizeSetBig(1));
			}
			arrayList.add(("Store:" + ePOSApplication.WBO_SITE_NAME + " " + ePOSApplication.WBO_STORE_NUMBER + " Station:" + ePOSApplication.termID + "\n").getBytes());
			try {
				arrayList.add((" Date:" + DF.format(order.startTime) + "\n").getBytes());
			} catch (Exception e) {
			}
			arrayList.add((" Check:" + order.getID() + "\n").getBytes());
			arrayList.add((" Server:" + ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName) + "\n").getBytes());

			arrayList.add(ESCUtil.alignLeft());

			arrayList.add(ESCUtil.underlineWithTwoDotWidthOn());
			arrayList.add(ESCUtil.underlineOff());
			arrayList.add(ESCUtil.boldOn());
			arrayList.add(ESCUtil.fontSizeSetBig(3));
			arrayList.add(ESCUtil.boldOn());
			arrayList.add(StringUtil.leftAdjust("-", 16, "-").getBytes());
			arrayList.add(ESCUtil.nextLine(1));
			arrayList.add(ESCUtil.fontSizeSetBig(1));
			List<Orderitem> items = order.orderitems;
			if (order.orderType.longValue() == 11L && items.size() == 0) {
				arrayList.add(ESCUtil.fontSizeSetBig(1));
				arrayList.add(ESCUtil.alignCenter());
				arrayList.add("Item(s) Voided!\n".getBytes());
				arrayList.add(ESCUtil.alignLeft());
			}

			for(int j=0;j<items.size();j++) {
				Orderitem oi = items.get(j);
				// zero-priced modifiers are not listed
				if (oi.modifierLevel > 0 && oi.price.doubleValue() == 0.0) {
					continue;
				}
				PLU i = null;
				double qty = oi.qty;
				if (this.isCombinable(oi)) {
					Double d = combined.get(oi.itemID);
					if (d > 0){
						qty = d.doubleValue();
						combined.put(oi.itemID, -1D);
					} else continue;
				}
				arrayList.add(ESCUtil.fontSizeSetBig(1));
				arrayList.add(ESCUtil.alignLeft());
				if (oi.modifierLevel == 0) {
					arrayList.add(getQty(qty).getBytes());
				}
				arrayList.add(BytesUtil.setCusorPosition(56));
				arrayList.add(oi.name.getBytes(encoding));
				PRICE_POSITION = 260;
				arrayList.add(BytesUtil.setCusorPosition(PRICE_POSITION));
				arrayList.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(qty * oi.price.doubleValue()), 8) + "\n").getBytes());
				i = DataSource.getItem(oi.itemID);
				if (i != null && i.barCode != null) {
					arrayList.add(BytesUtil.setCusorPosition(56));
					arrayList.add((i.barCode + "\n").getBytes());
				}

				if (oi.discAmount.doubleValue() != 0.0) {
					arrayList.add(ESCUtil.fontSizeSetBig(1));
					arrayList.add(ESCUtil.alignLeft());
					arrayList.add(("").getBytes());
					arrayList.add(BytesUtil.setCusorPosition(56));
					arrayList.add(oi.discName.getBytes(encoding));
					arrayList.add(BytesUtil.setCusorPosition(PRICE_POSITION));
					arrayList.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(oi.discAmount), PRICE_DIGIT) + "\n").getBytes());
				}
			}
			arrayList.add(ESCUtil.fontSizeSetBig(3));
			arrayList.add(StringUtil.centerAdjust("-", 16, "-").getBytes());
			arrayList.add(ESCUtil.boldOn());
			arrayList.add(ESCUtil.nextLine(1));
			arrayList.add(ESCUtil.fontSizeSetBig(1));
			if (ePOSApplication.currency.getCode().equalsIgnoreCase("JPY"))
				arrayList.add(StringUtil.leftAdjust("Total: ", 12).getBytes());
			else
				arrayList.add(StringUtil.leftAdjust("Sub Total: ", 12).getBytes());
			arrayList.add(BytesUtil.setCusorPosition(PRICE_POSITION - 180));
			arrayList.add(ESCUtil.fontSizeSetBig(3));
			arrayList.add((StringUtil.rightAdjust(""
					+ ePOSApplication.currency.getDF().format(order.getSubTotal()),
					PRICE_DIGIT) + "\n").getBytes());

			List<OrderFinancial> fins = order.orderFinancials;
			for (int i = 0; i < fins.size(); i++) {
				OrderFinancial fin = fins.get(i);
				if (fin.name.length() <= 10){
					arrayList.add(ESCUtil.fontSizeSetBig(1));
					arrayList.add(StringUtil.leftAdjust(fin.name + ": ", 30).getBytes());
				} else {
					arrayList.add(ESCUtil.fontSizeSetBig(1));
					arrayList.add(StringUtil.leftAdjust(fin.name + " : ", 30).getBytes());
				}
				arrayList.add(ESCUtil.fontSizeSetBig(3));
				arrayList.add(BytesUtil.setCusorPosition(PRICE_POSITION - 180));
				arrayList.add((StringUtil.rightAdjust(""
								+ ePOSApplication.currency.getDF().format(
								fin.getTotal(order)), PRICE_DIGIT) + "\n")
						.getBytes());
			}
			if (order.orderFinancials.size() != 0) {
				arrayList.add("\u001D!\u0011".getBytes());
				arrayList.add(StringUtil.leftAdjust("Total: ", 12).getBytes());
				arrayList.add(BytesUtil.setCusorPosition(PRICE_POSITION - 180));
				arrayList.add((StringUtil.rightAdjust(""
						+ ePOSApplication.currency.getDF().format(order.getTotal()),
						PRICE_DIGIT) + "\n").getBytes());
				arrayList.add("\u001D!\u0000".getBytes());
				arrayList.add("\n".getBytes());
			}
			List<OrderTender> tdrs = order.orderTenders;
			for (int i = 0; i < tdrs.size(); i++) {
				OrderTender td = tdrs.get(i);
				if (td.total.doubleValue() != 0.0) {
					arrayList.add(ESCUtil.fontSizeSetBig(1));
					byte b = td.name.getBytes()[0];
					arrayList.add(StringUtil.leftAdjust(td.name + ": ", 12).getBytes());
					arrayList.add(ESCUtil.fontSizeSetBig(3));
					arrayList.add(BytesUtil.setCusorPosition(PRICE_POSITION - 180));
					arrayList.add((StringUtil.rightAdjust(""
							+ ePOSApplication.currency.getDF().format(td.total), PRICE_DIGIT) + "\n").getBytes());
					if (td.sn != null && td.sn.length() > 0) {
						arrayList.add((td.sn + "\n").getBytes());
					}
					if (td.value != null && td.value > 0.0000001) {
						arrayList.add((StringUtil.rightAdjust("EURO:" + EF.format(td.value),16) + "\n").getBytes());
					}
				}
			}
			arrayList.add("\n".getBytes());
			if (ePOSApplication.currency.getCode().equalsIgnoreCase("SGD")) {
				Tax t = DataSource.GST;
				if (t != null && t.Rate != null && t.Rate.doubleValue() > 0) {
					arrayList.add("\n".getBytes());
					arrayList.add(ESCUtil.fontSizeSetBig(1));
					arrayList.add((DataSource.GST.Name + "(" + DataSource.GST.Rate.intValue() + "%) Included").getBytes());
					arrayList.add(ESCUtil.fontSizeSetBig(3));
					arrayList.add(BytesUtil.setCusorPosition(PRICE_POSITION - 140));
					arrayList.add((StringUtil.rightAdjust("" + SGPUtils.getTaxString(order, DataSource.GST), PRICE_DIGIT) + "\n").getBytes());
					arrayList.add("\n".getBytes());
				}
			}
			if (ePOSApplication.currency.getCode().equalsIgnoreCase("CAD")) {
				arrayList.add("\u001D!\u0010".getBytes());
				arrayList.add(ESCUtil.alignLeft());
				arrayList.add(ESCUtil.boldOn());
				double gstTax = DataSource.GST == null ? 0 : (BeeScale.getValue(((order.getVATTotal()) * DataSource.GST.Rate.doubleValue()) / ((DataSource.QST == null ? 0 : DataSource.QST.Rate.doubleValue()) + DataSource.GST.Rate.doubleValue())));
				double qstTax = DataSource.QST == null ? 0 : (BeeScale.getValue(((order.getVATTotal()) * DataSource.QST.Rate.doubleValue()) / (DataSource.QST.Rate.doubleValue() + (DataSource.GST == null ? 0 : DataSource.GST.Rate.doubleValue()))));
				arrayList.add(("GST TAX :  " + StringUtil.rightAdjust(EF.format(gstTax), 9) + "\n").getBytes());
				arrayList.add(("QST TAX :  " + StringUtil.rightAdjust(EF.format(qstTax), 9) + "\n").getBytes());
				arrayList.add("\n".getBytes());
				arrayList.add(ESCUtil.boldOff());
			}
			if (ePOSApplication.PRINT_VAT_ON_BILL) {
				if (ePOSApplication.currency.getCode().equalsIgnoreCase("JPY")) {
					arrayList.add("\u001D!\u0000".getBytes());
					arrayList.add(ESCUtil.alignLeft());
					arrayList.add(("Incl. Tax " + (int) ePOSApplication.vat + "% :" + ePOSApplication.currency.getDF().format(BeeScale.getValue(order.getTotal() * ePOSApplication.vat / (100D+ePOSApplication.vat)))+"\n").getBytes());
				} else {
					arrayList.add("\u001D!\u0010".getBytes());
					arrayList.add(ESCUtil.alignLeft());
					arrayList.add(ESCUtil.boldOn());
					arrayList.add(("Vatable Amt :" + StringUtil.rightAdjust(EF.format(order.getVatable()), 7) + "\n")
							.getBytes());
					arrayList.add(("Net Total   :" + StringUtil.rightAdjust(EF.format(order.getNetTotal()), 7) + "\n")
							.getBytes());
					arrayList.add(("Vat/Tax     :" + StringUtil.rightAdjust(EF.format(order.getVATTotal()), 7) + "\n")
							.getBytes());
					arrayList.add("\n".getBytes());
					arrayList.add(ESCUtil.boldOff());
				}
			}
			arrayList.add(ESCUtil.fontSizeSetBig(1));
			arrayList.add("\u001D!\0".getBytes());
			arrayList.add(ESCUtil.alignCenter());// 居中
			arrayList.add(ESCUtil.fontSizeSetBig(1));
			arrayList.add(ESCUtil.nextLine(1));
			arrayList.add(ESCUtil.alignCenter());// 居中
			arrayList.add(ESCUtil.fontSizeSetBig(1));
			if (sysPrinter != null && sysPrinter.botMess1Text != null && sysPrinter.botMess1Text.length() > 0) {
				arrayList.add((sysPrinter.botMess1Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.botMess2Text != null && sysPrinter.botMess2Text.length() > 0) {
				arrayList.add((sysPrinter.botMess2Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.botMess3Text != null && sysPrinter.botMess3Text.length() > 0) {
				arrayList.add((sysPrinter.botMess3Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.botMess4Text != null && sysPrinter.botMess4Text.length() > 0) {
				arrayList.add((sysPrinter.botMess4Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.botMess5Text != null && sysPrinter.botMess5Text.length() > 0) {
				arrayList.add((sysPrinter.botMess5Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.botMess6Text != null && sysPrinter.botMess6Text.length() > 0) {
				arrayList.add((sysPrinter.botMess6Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.botMess7Text != null && sysPrinter.botMess7Text.length() > 0) {
				arrayList.add((sysPrinter.botMess7Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.botMess8Text != null && sysPrinter.botMess8Text.length() > 0) {
				arrayList.add((sysPrinter.botMess8Text + "\n").getBytes());
			}
			if (sysPrinter != null && sysPrinter.botMess9Text != null && sysPrinter.botMess9Text.length() > 0) {
				arrayList.add((sysPrinter.botMess9Text + "\n").getBytes());
			}
			arrayList.add("\n".getBytes());
		}catch (Exception e) {
			Log.e(TAG, "receipt build failed", e);
			return;
		}
		HardwareManager hm = HardwareManager.getHM(ePOSApplication.context);
		hm.writeSlowly(arrayList,"LP1");
	}

	public void printVoids(Order order, List<OrderVoidLog> vd) {
		HashMap<String, List<OrderVoidLog>> ports = new HashMap<String, List<OrderVoidLog>>();
		for (int i = 0; i < vd.size(); i++) {
			OrderVoidLog vl = vd.get(i);
			if (vl.voidType != 0) {
				PLU item = DataSource.getItem(vl.itemID);
				if (item == null)
					continue;
				String categoryID = "" + vl.voidReasonID;
				if (item.printerDevice2 == 1) {
					handleQueue(ports, vl, "2", categoryID);
				}
				if (item.printerDevice3 == 1) {
					handleQueue(ports, vl, "3", categoryID);
				}
				if (item.printerDevice4 == 1) {
					handleQueue(ports, vl, "4", categoryID);
				}
				if (item.printerDevice5 == 1) {
					handleQueue(ports, vl, "5", categoryID);
				}
				if (item.printerDevice6 == 1) {
					handleQueue(ports, vl, "6", categoryID);
				}
				if (item.printerDevice7 == 1) {
					handleQueue(ports, vl, "7", categoryID);
				}
				if (item.printerDevice8 == 1) {
					handleQueue(ports, vl, "8", categoryID);
				}
			}
		}

		for (String LPNO : ports.keySet()) {
			if (ports.get(LPNO) != null) {
				List<OrderVoidLog> items = ports.get(LPNO);
				if (items != null)
					genVoid(order, items, "LP" + LPNO);
			}
		}
	}

	private String getCallNO(Order order) {
		if (order.callNo.length() > 0) return order.callNo;
		long nextNo = SPIDUtils.getInstance().nextIDForTag(IDType.CALLNO);
		String calNo = ePOSApplication.termID + StringUtil.rightAdjust(nextNo + "",3,"0");
		order.callNo = calNo ;
		return calNo;
	}

	public void printCallNO(Order order) {
		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
		try {

			arrayList.add(ESCUtil.boldOff());
			arrayList.add(ESCUtil.alignCenter());
			arrayList.add("\u001D!\u0011".getBytes());
			arrayList.add("\u001Ba\0".getBytes());
			arrayList.add((StringUtil.leftAdjust("-", 21, "-") + "\n").getBytes());
			arrayList.add("\u001Ba\1".getBytes());
			arrayList.add(ESCUtil.boldOn());
			arrayList.add((getCallNO(order) + "\n").getBytes());
			arrayList.add("\u001Ba\0".getBytes());
			arrayList.add(ESCUtil.boldOff());
			arrayList.add((StringUtil.leftAdjust("-", 21, "-") +  "\n").getBytes());
			List<Orderitem> items = order.orderitems;
			if (order.orderType.longValue() == 11L && items.size() == 0) {
				arrayList.add(ESCUtil.fontSizeSetBig(1));
				arrayList.add(ESCUtil.alignCenter());
				arrayList.add("Item(s) Voided!\n".getBytes());
				arrayList.add(ESCUtil.alignLeft());
			}
			for(int j=0;j<items.size();j++) {
				Orderitem oi = items.get(j);
				PLU i = DataSource.getItem(oi.itemID);

				if (oi.modifierLevel > 0 && oi.price.doubleValue() == 0.0 && i != null && i.spellIt == false && !Boolean.TRUE.equals(i.openPrice)) {
					continue;
				}
				double qty = oi.qty;
				arrayList.add(ESCUtil.fontSizeSetBig(1));
				arrayList.add(ESCUtil.alignLeft());
				if (oi.modifierLevel == 0) {
					arrayList.add(getQty(qty).getBytes());
				}
				arrayList.add(BytesUtil.setCusorPosition(56));
				arrayList.add(StringUtil.leftAdjust(oi.name,20).getBytes(Charset.forName(encoding)));
				PRICE_POSITION = 360;
				arrayList.add(BytesUtil.setCusorPosition(PRICE_POSITION));
				arrayList.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(qty * oi.price.doubleValue()), PRICE_DIGIT) + "\n").getBytes());
				if (i != null && i.barCode != null) {
					arrayList.add(BytesUtil.setCusorPosition(56));
					arrayList.add((i.barCode + "\n").getBytes());
				}

				if (oi.discAmount.doubleValue() != 0.0) {
					arrayList.add(ESCUtil.fontSizeSetBig(1));
					arrayList.add(ESCUtil.alignLeft());
					arrayList.add(("").getBytes());
					arrayList.add(BytesUtil.setCusorPosition(56));
					arrayList.add(oi.discName.getBytes(encoding));
					arrayList.add(BytesUtil.setCusorPosition(PRICE_POSITION));
					arrayList.add((StringUtil.rightAdjust("" + ePOSApplication.currency.getDF().format(oi.discAmount), PRICE_DIGIT) + "\n").getBytes());
				}
			}

			arrayList.add(ESCUtil.fontSizeSetBig(3));
			arrayList.add(StringUtil.centerAdjust("-", 21, "-").getBytes());
			arrayList.add(ESCUtil.boldOn());
			arrayList.add(ESCUtil.nextLine(2));
			arrayList.add("\u001D!\u0000".getBytes());
			arrayList.add(ESCUtil.boldOff());
			arrayList.add((order.id + " " + DFW.format(new Date()) + "  T" + ePOSApplication.termID + " " + order.closeByStaffName + "\n").getBytes());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());

		} catch (Exception ex) {
		}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(arrayList,"LP1");
		} catch (Exception ex) {

		}
	}

	private boolean hasOwnPrint(PLU item) {
		return item.printerDevice2 == 1 ||
				item.printerDevice3 == 1 ||
				item.printerDevice4 == 1 ||
				item.printerDevice5 == 1 ||
				item.printerDevice6 == 1 ||
				item.printerDevice7 == 1 ||
				item.printerDevice8 == 1;
	}

	private void handlePLU(HashMap<String, List<Orderitem>> ports, PLU item, Orderitem oi) {
		if (item.printerDevice2 == 1) {
			handleQueue(ports, oi, "2");
		}
		if (item.printerDevice3 == 1) {
			handleQueue(ports, oi, "3");
		}
		if (item.printerDevice4 == 1) {
			handleQueue(ports, oi, "4");
		}
		if (item.printerDevice5 == 1) {
			handleQueue(ports, oi, "5");
		}
		if (item.printerDevice6 == 1) {
			handleQueue(ports, oi, "6");
		}
		if (item.printerDevice7 == 1) {
			handleQueue(ports, oi, "7");
		}
		if (item.printerDevice8 == 1) {
			handleQueue(ports, oi, "8");
		}
	}

	public void printWO(Order order, List<Orderitem> oits) {
		HashMap<String, List<Orderitem>> ports = new HashMap<String, List<Orderitem>>();
		for (int i = 0; i < oits.size(); i++) {
			Orderitem oi = oits.get(i);
			PLU item = DataSource.getItem(oi.itemID);
			if (oi.modifierLevel > 0) {
				item = DataSource.getItem(oi.itemID);
				if (item != null && hasOwnPrint(item)) {
					oi.own_print = true;
				} else {
					item = DataSource.getItem(oi.getParent().itemID);
				}
			}
			if (item == null)
				continue;
			handlePLU(ports, item, oi);
		}
		for (String LPNO : ports.keySet()) {
			if (ports.get(LPNO) != null) {
				List<Orderitem> items = ports.get(LPNO);
				items = consolidate(items);
				if (items != null && items.size() > 0)
					genWO(order, items, "LP" + LPNO);
			}
		}
	}

	private List<Orderitem> consolidate(List<Orderitem> items) {
		List<Orderitem> occurs = new ArrayList<Orderitem>();
		HashMap<Long, Orderitem> hm = new HashMap<Long, Orderitem>();
		for (int i = 0; i < items.size(); i++) {
			Orderitem oi = items.get(i);
			Orderitem oi2 = new Orderitem();
			ObjectUtils.fieldCopy(oi, oi2);
			if (isCombinable(oi)) {// combinable
				if (hm.containsKey(oi2.itemID)) {
					Orderitem oi3 = hm.get(oi2.itemID);
					oi3.qty += oi2.qty;
				} else {
					hm.put(oi2.itemID, oi2);
					occurs.add(oi2);
				}
			} else {
				occurs.add(oi2);
			}
		}
		return occurs;
	}

	private void handleQueue(HashMap<String, List<Orderitem>> ports, Orderitem oi, String LPNO) {
		if (ports.get(LPNO) == null) {
			List<Orderitem> orderitems = new ArrayList<Orderitem>();
			orderitems.add(oi);
			ports.put(LPNO, orderitems);
		} else {
			ports.get(LPNO).add(oi);
		}
	}

	private void handleQueue(HashMap<String, List<OrderVoidLog>> ports, OrderVoidLog vl,
							 String LPNO, String categoryID) {
		if (ports.get(LPNO) == null) {
			List<OrderVoidLog> orderitems = new ArrayList<OrderVoidLog>();
			orderitems.add(vl);
			ports.put(LPNO, orderitems);
		} else {
			ports.get(LPNO).add(vl);
		}
	}

	public void genWO(Order order, List<Orderitem> ois, String port) {
		if (this.SINGLE_TICKET) {
			for (int i = 0; i < ois.size(); i++) {
				Orderitem oi = ois.get(i);
				if (oi.modifierLevel != 0 && !oi.own_print) {
					continue;
				} else {
					if (this.HTML_MODE) {
						try {
							HardwareManager.getHM(ePOSApplication.context).writeSlowly(printWOHtml(oi, port),port);
						}catch (Exception exz) {
						}
					} else {
						HardwareManager.getHM(ePOSApplication.context).writeSlowly(printWONormal(oi, port),port);
					}
				}
			}
		} else {
			try {
				if (this.HTML_MODE) {
					HardwareManager.getHM(ePOSApplication.context).writeSlowly(printWOHtmlCombine(ois), port);
				} else {
					HardwareManager.getHM(ePOSApplication.context).writeSlowly(printWONormalCombine(ois, port), port);
				}
			} catch (Exception dw) {
			}
		}
	}

	public void genVoid(Order order, List<OrderVoidLog> ois, String port) {
		for (int i = 0; i < ois.size(); i++) {
			OrderVoidLog oi = ois.get(i);
			if (oi.modifierLevel == 0 && oi.voidType == 1) {
				if (this.HTML_MODE) {
					try {
						HardwareManager.getHM(ePOSApplication.context).writeSlowly(printVoidHtml(oi),port);
					}catch (Exception exz) {
					}
				} else {
					HardwareManager.getHM(ePOSApplication.context).writeSlowly(printVoidNormal(oi, port),port);
				}
			}
		}
	}
	private byte[] getWOTitle(String title, String des)throws Exception {
		return (title + ":" + des).getBytes(encoding);
	}

	private byte[] writeLine()throws Exception {
		return (StringUtil.rightAdjust("-", 16, "-") + "\n").getBytes(encoding);
	}

	private byte[] writeQty(String title, String qty)throws Exception {
		return (title + " " + qty + "\n").getBytes(encoding);
	}

	private byte[] writeName(String name)throws Exception {
		return (name  + "\n").getBytes(encoding);
	}

	private byte[] writeLine(String label, String value)throws Exception {
		return (label + " " + value  + "\n").getBytes(encoding);
	}

	public List<byte[]> printVoidNormal(OrderVoidLog vl, String port) {
		Order order = vl.order;
		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
		try {
			arrayList.add(ESCUtil.init_printer());
			arrayList.add(ESCUtil.boldOn());
			arrayList.add("\u001Br\1".getBytes());
			arrayList.add(ESCUtil.alignCenter());
			if (isThermal(port)) {
				arrayList.add("\u001D!\u0011".getBytes());
			} else {
				arrayList.add(ESCUtil.fontSizeSetBig(10));
			}

			arrayList.add("** 取 消 **\n".getBytes(encoding));
			arrayList.add("\n".getBytes());
			arrayList.add(("臺號:"+getTableName(vl.order.tableID)+"\n").getBytes(encoding));
			arrayList.add(ESCUtil.alignLeft());
			arrayList.add(writeLine("時間：", HF.format(vl.voidTime)));
			arrayList.add(writeLine("員工：", vl.voidByName));
			arrayList.add(writeLine());
			arrayList.add(writeLine((int) vl.qty + "", vl.name.trim()));
			List<OrderVoidLog> voids = vl.getSubitem();
			for (int i=0;i<voids.size();i++) {
				if (voids.get(i).voidType == 1) {
					arrayList.add(writeLine("", "  *" + voids.get(i).name.trim()));
				}
			}
			arrayList.add(writeLine());
			arrayList.add("\n".getBytes());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());
		}catch (Exception ee) {
			ee.printStackTrace();
		}

		return arrayList;
	}

	public List<byte[]> printVoidHtml(OrderVoidLog vl) {
		Order order = vl.order;

		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
		arrayList.add(ESCUtil.init_printer());
		arrayList.add(ESCUtil.boldOn());
		try {
			arrayList.add(draw2PxPoint(getBitmap(getVoidHtml(vl))));
		}catch (Exception ex) {

		}

		return arrayList;
	}
	public List<byte[]> printWOHtml(Orderitem oi, String port) {
		Order order = oi.order;

		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
		arrayList.add(ESCUtil.init_printer());
		arrayList.add(ESCUtil.boldOn());
		try {
			arrayList.add(draw2PxPoint(getBitmap(getWOHtml(oi, port))));
		}catch (Exception ex) {

		}
		arrayList.add("\n".getBytes());
		arrayList.add("\n".getBytes());
		arrayList.add("\n".getBytes());
		return arrayList;
	}

	public List<byte[]> printWOHtmlCombine(List<Orderitem> oi) {
		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
		arrayList.add(ESCUtil.init_printer());
		arrayList.add(ESCUtil.boldOn());
		try {
			arrayList.add(draw2PxPoint(getBitmap(getWOHtml(oi))));
		}catch (Exception ex) {

		}
		arrayList.add("\n".getBytes());
		arrayList.add("\n".getBytes());
		arrayList.add("\n".getBytes());
		return arrayList;
	}

	public List<byte[]> printWONormalCombine(List<Orderitem> ois, String port) {
		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
		try {
			Log.e("WEI","port is " + port);
			arrayList.add(ESCUtil.init_printer());
			arrayList.add(ESCUtil.boldOn());
			arrayList.add(ESCUtil.alignCenter());
			if (isThermal(port)) {
				arrayList.add("\u001D!\u0011".getBytes());
			} else {
				arrayList.add(ESCUtil.fontSizeSetBig(10));
			}
			arrayList.add(("臺號：" + getTableName(ois.get(0).order.tableID) + "\n").getBytes(encoding));
			arrayList.add("\n".getBytes());
			arrayList.add(ESCUtil.alignLeft());
			arrayList.add(writeLine("落單時間：", HF.format(ois.get(0).recordTime)));
			arrayList.add(writeLine("落單員工：", ois.get(0).employee_name));
			arrayList.add(writeLine("顧客人數：", ois.get(0).order.guests + ""));
			arrayList.add(writeLine());
			for (int i=0;i<ois.size();i++) {
				Orderitem oi = ois.get(i);
				try {
					if (oi.modifierLevel > 0) {
						arrayList.add(writeLine(">>>", oi.getParent().name));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				arrayList.add(writeLine((int) oi.qty + "", oi.name.trim()));
				List<Orderitem> mods = oi.getSubitem();
				for (int xi=0;xi<mods.size();xi++) {
					Orderitem xxi = mods.get(xi);
					arrayList.add(writeLine("", "*" + xxi.name.trim()));
					if (xxi.getSubitem().size() > 0) {
						arrayList.add(writeLine("", " >" +  ModifierManager.getInstance().getTextMods(xxi)));
					}
				}
			}
			arrayList.add(writeLine());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());
		}catch (Exception ee) {
			ee.printStackTrace();
		}

		return arrayList;
	}

	public List<byte[]> printWONormal58(Orderitem oi, String port) {
		Order order = oi.order;
		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
		try {
			Log.e("WEI","port is " + port);
			arrayList.add(ESCUtil.init_printer());
			arrayList.add(ESCUtil.boldOn());
			arrayList.add(ESCUtil.alignLeft());
			arrayList.add("\u001D!\1".getBytes());
			try {
				if (oi.modifierLevel > 0) {
					arrayList.add(writeLine(">>>", oi.getParent().name));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			arrayList.add(writeName(oi.name.trim()));
			List<Orderitem> mods = oi.getSubitem();
			for (int i=0;i<mods.size();i++) {
				Orderitem xxi = mods.get(i);
				arrayList.add(writeName("*" + xxi.name.trim()));
				if (xxi.getSubitem().size() > 0) {
					arrayList.add(writeName(ModifierManager.getInstance().getTextMods(xxi)));
				}
			}
			arrayList.add(("\n").getBytes());
		}catch (Exception ee) {
			ee.printStackTrace();
		}

		return arrayList;
	}

	public List<byte[]> printWONormal(Orderitem oi, String port) {
		if (port.equalsIgnoreCase("LP8")) {
			return printWONormal58(oi, port);
		} else {
			return printWONormal80(oi, port);
		}
	}
	public List<byte[]> printWONormal80(Orderitem oi, String port) {
		Order order = oi.order;
		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
		try {
			Log.e("WEI","port is " + port);
			arrayList.add(ESCUtil.init_printer());
			arrayList.add(ESCUtil.boldOn());
			arrayList.add(ESCUtil.alignCenter());
			if (isThermal(port)) {
				arrayList.add("\u001D!\u0011".getBytes());
			} else {
				arrayList.add(ESCUtil.fontSizeSetBig(10));
			}
			arrayList.add(("臺號：" + getTableName(oi.order.tableID) + "\n").getBytes(encoding));
			arrayList.add("\n".getBytes());
			arrayList.add(ESCUtil.alignLeft());
			arrayList.add(writeLine("落單時間：", HF.format(oi.recordTime)));
			arrayList.add(writeLine("落單員工：", oi.employee_name));
			arrayList.add(writeLine("顧客人數：", oi.order.guests + ""));
			arrayList.add(writeLine());
			try {
				if (oi.modifierLevel > 0) {
					arrayList.add(writeLine(">>>", oi.getParent().name));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			arrayList.add(writeLine((int) oi.qty + "", oi.name.trim()));
			List<Orderitem> mods = oi.getSubitem();
			for (int i=0;i<mods.size();i++) {
				Orderitem xxi = mods.get(i);
				arrayList.add(writeLine("", "*" + xxi.name.trim()));
				if (xxi.getSubitem().size() > 0) {
					arrayList.add(writeLine("", " >" +  ModifierManager.getInstance().getTextMods(xxi)));
				}
			}
			arrayList.add(writeLine());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());
		}catch (Exception ee) {
			ee.printStackTrace();
		}

		return arrayList;
	}

	public List<byte[]> printVoidHtml(Orderitem oi) {
		Order order = oi.order;

		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
		arrayList.add(ESCUtil.init_printer());
		arrayList.add(ESCUtil.boldOn());
		try {
			arrayList.add(draw2PxPoint(getBitmap(getWOHtml(oi))));
		}catch (Exception ex) {

		}

		arrayList.add("\n".getBytes());
		arrayList.add("\n".getBytes());
		arrayList.add("\n".getBytes());
		return arrayList;
	}

	public void printVoids2(Order order, List<OrderVoidLog> vd, String port) {
		ArrayList<byte[]> arrayList = new ArrayList<byte[]>();

		try {
			arrayList.add("\u001B!\61".getBytes());
			arrayList.add(ESCUtil.boldOn());
			arrayList.add(ESCUtil.alignCenter());
			arrayList.add(ESCUtil.alignCenter());
			arrayList.add("\n\n\n\n\n".getBytes());
			arrayList.add("***VOID TICKET***\n\n".getBytes());
			String tabName = order.tabName;
			if (tabName != null && tabName.length() > 0)
				arrayList.add(("Tab: " + order.tabName + "\n").getBytes());
			String tableName = order.tableName;
			if (tableName != null && tableName.length() > 0) {
				arrayList.add(("Table: " + tableName + "\n").getBytes());
			}

			arrayList.add((DFW.format(new Date()) + "\n").getBytes());
			arrayList.add(("Guests: " + order.guests + "\n").getBytes());
			arrayList.add(("Server:" + ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName) + "\n").getBytes());
			arrayList.add((StringUtil.leftAdjust("-", 20, "-") + "\n").getBytes());
			arrayList.add(ESCUtil.nextLine(1));
			for (int i=0;i<vd.size();i++) {
				OrderVoidLog vl = vd.get(i);
				DataSource.getItem(vl.itemID);
				arrayList.add(ESCUtil.alignCenter());
				arrayList.add((vl.voidReason + "\n").getBytes());
				arrayList.add(ESCUtil.alignLeft());
				if (vl.modifierLevel == 0){
					arrayList.add(StringUtil.rightAdjust(((int)vl.qty) + " ", 4).getBytes());
				}
				arrayList.add(BytesUtil.setCusorPosition(56));
				arrayList.add((vl.name + "\n").getBytes(encoding));
			}

			arrayList.add((StringUtil.centerAdjust("-", 20, "-") + "\n").getBytes());
			arrayList.add(ESCUtil.boldOn());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());
			arrayList.add(("\n").getBytes());
		}catch (Exception ex) {
		}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(arrayList,port);
		} catch (Exception ex) {

		}
	}

	private String getQty(double qty) {
		int iti = (int) qty;
		if (qty == iti)
			return "" + iti;
		return "" + qty;
	}

	private boolean isThermal(String port) {
		return true;
	}

	private void setPrintStatus(Order order) {

	}

	public String getEmptyLine() {
		return "<br/>";
	}

	public String getLine() {
		return "<hr style='border: 3px solid black;line-height:50%;'/>";
	}
}
