package me.torvilix.epos.hardware.printing.printjobhandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.R;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.esc.BytesUtil;
import me.torvilix.epos.ui.LocaleManager;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Builds kitchen and void tickets as a list of ESC/POS byte chunks and sends the whole list to the
 * given printer target through writeSlowly.
 */
public class ToPrintSTDHandler extends AbstractPrintHandler {
	public static DateFormat DFW = new SimpleDateFormat("dd/MM/yy HH:mm");
	/**
	 * Static, so it applies to every handler instance; when true, printWONonEPSON prints a
	 * department heading each time the department changes.
	 */
	public static boolean ORDER_BY_COURSE = false;
	/**
	 * Only the first entry is consulted; an empty array means no target gets the bottom summary.
	 */
	public static String[] SUMMARY_AT_BOTTOM_PORTS = new String[]{};

	public boolean KVS = false;
	private String encoding;

	/**
	 * In kiosk or KVS mode the header, area, check number and server lines are left out, and only
	 * the order id is printed above the summary.
	 */
	public void printWOSummary(Order order, List<Orderitem> items, String target){
		List<byte[]> toPrint = new ArrayList<>();
		try {
			if(!ePOSApplication.KIOSK_MODE && !KVS){
				toPrint.add(ESCUtil.init_printer());
				toPrint.add(ESCUtil.boldOn());
				toPrint.add(ESCUtil.alignCenter());
				// The mode byte here is the character '1' (0x31), not the value 1.
				toPrint.add("\u001b!1".getBytes());
				toPrint.add(ESCUtil.alignCenter());
				toPrint.add("\n\n\n\n\n".getBytes());
				prrintArea(order, toPrint);
			}
			String tableName = order.tabName;
			if(tableName!=null && tableName.length()>0){
				// Free text such as tab, table and staff names goes through this.encoding, while
				// fixed ASCII text uses the platform default charset.
				toPrint.add(("Tab: " + order.tabName + "\n").getBytes(this.encoding));
			}
			tableName = order.tableName;
			if(tableName!=null && tableName.length()>0){
				toPrint.add((LocaleManager.getLocaleString(R.string.msg_table) + ": "+ order.tableName + "\n").getBytes(this.encoding));
			}
			toPrint.add((DFW.format(new Date())+"\n").getBytes(this.encoding));
			if(!ePOSApplication.KIOSK_MODE && !KVS){
				if(ePOSApplication.PRINT_CALL_NO){
					toPrint.add((getCallNO(order)+"\n").getBytes());
				}else{
					toPrint.add(("CHK#:"+order.id+"\n").getBytes());
				}
				toPrint.add(("G:"+order.guests+ " Svr:" + ePOSApplication.employee.FirstName+" "
						+ (ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)+"\n").getBytes(this.encoding));
				toPrint.add(ESCUtil.alignLeft());
				toPrint.add("\u001b!1".getBytes());
			} else {
				toPrint.add((order.id+"\n").getBytes());
			}

			toPrint.add(ESCUtil.alignCenter());
			toPrint.add("=== Summary ===\n".getBytes());
			toPrint.add(ESCUtil.alignLeft());
			toPrint.add((StringUtil.leftAdjust("-", 20, "-")+"\n").getBytes());
			List<Orderitem> itemList = summary(items);
			for (int i = 0; i < itemList.size(); i++) {
				final Orderitem item = itemList.get(i);
				// The quantity is cast to int, so 2.5 prints as 2, then padded to 4 columns ahead
				// of the name.
				toPrint.add((StringUtil.rightAdjust(((int)item.qty)+" ", 4)
						+item.name+"\n").getBytes());

			}
			toPrint.add((StringUtil.leftAdjust("-", 20, "-")+"\n").getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
		}catch(Exception e){}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(
					toPrint,
					target);
		}catch (Exception e) {}
	}

	/**
	 * Matches case-insensitively against "LP" plus the first port, so a port "2" matches target
	 * "lp2".
	 */
	private boolean needPrintSummary(String target) {
		if (SUMMARY_AT_BOTTOM_PORTS.length>0) {
			return target.equalsIgnoreCase("LP"+SUMMARY_AT_BOTTOM_PORTS[0]);
		}
		return false;
	}

	/**
	 * Each void prints its reason centred, then the quantity for top-level lines only, then the
	 * name at a fixed cursor offset.
	 */
	public void printVoids(Order order, List<OrderVoidLog> items, String target){
		List<byte[]> toPrint = new ArrayList<>();
		try {
			toPrint.add("\u001b!1".getBytes());
			toPrint.add(ESCUtil.boldOn());
			toPrint.add(ESCUtil.alignCenter());
				toPrint.add(ESCUtil.alignCenter());
				toPrint.add("\n\n\n\n\n".getBytes());
				toPrint.add("***VOID TICKET***\n\n".getBytes());
			String tableName = order.tabName;
			if(tableName!=null && tableName.length()>0){
				toPrint.add(("Tab: " + order.tabName + "\n").getBytes());
			}
			tableName = order.tableName;
			if(tableName!=null && tableName.length()>0){
				toPrint.add((LocaleManager.getLocaleString(R.string.msg_table) + ": "+ order.tableName + "\n").getBytes());
			}
			toPrint.add((DFW.format(new Date())+"\n").getBytes());
			toPrint.add(("Guests: "+order.guests+"\n").getBytes());
			toPrint.add(("Server:" + ePOSApplication.employee.FirstName+" "
					+ (ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)+"\n").getBytes());

			toPrint.add((StringUtil.leftAdjust("-", 20, "-")+"\n").getBytes());
			toPrint.add(ESCUtil.nextLine(1));

			for (int i = 0; i < items.size(); i++) {
				final OrderVoidLog item = items.get(i);
				DataSource.getItem(item.itemID);
				toPrint.add(ESCUtil.alignCenter());
				toPrint.add((item.voidReason+"\n").getBytes());
				toPrint.add(ESCUtil.alignLeft());
				if(item.modifierLevel==0){
					toPrint.add((StringUtil.rightAdjust(((int)item.qty)+" ", 4)).getBytes());
				}
				// 7*8 = 56; the fixed offset keeps names aligned whether or not a quantity was
				// printed.
				toPrint.add(BytesUtil.setCusorPosition(7*8));
				toPrint.add((""+item.name+"\n").getBytes(encoding));

			}
			toPrint.add((StringUtil.centerAdjust("-", 20, "-")+"\n").getBytes());
			toPrint.add(ESCUtil.boldOn());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
		}catch(Exception e){}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(
					toPrint,
					target);
		}catch (Exception e) {}
	}

	/**
	 * GS ! sets character size: 0x10 is double width, 0x11 double width and height, 0 normal. The
	 * sequence below leaves double width in effect.
	 */
	public void printWONonEPSON(Order order, List<Orderitem> items, String target){
		List<byte[]> toPrint = new ArrayList<>();
		try {
			toPrint.add(ESCUtil.init_printer());
			toPrint.add(ESCUtil.boldOn());
			toPrint.add(ESCUtil.alignCenter());
			toPrint.add("\u001d!\u0010".getBytes());
			toPrint.add("\u001d!\0".getBytes());
			toPrint.add("\u001d!\u0010".getBytes());
			toPrint.add(ESCUtil.alignCenter());
			prrintArea(order, toPrint);
			toPrint.add("\n\n\n\n\n".getBytes());
			String tableName = order.tabName;
			if(tableName!=null && tableName.length()>0){
				toPrint.add(ESCUtil.fontSizeSetBig(4));
				toPrint.add(("Tab: " + order.tabName + "\n").getBytes());
				toPrint.add(ESCUtil.fontSizeSetBig(1));
			}
			tableName = order.tableName;
			if(tableName!=null && tableName.length()>0){
				toPrint.add(ESCUtil.fontSizeSetBig(4));
				toPrint.add((LocaleManager.getLocaleString(R.string.msg_table) + ": "+ order.tableName + "\n").getBytes());
				toPrint.add(ESCUtil.fontSizeSetBig(1));
			}
			toPrint.add("\u001d!\u0011".getBytes());
			toPrint.add((DFW.format(new Date())+"\n").getBytes());
			if(ePOSApplication.PRINT_CALL_NO){
				toPrint.add((getCallNO(order)+"\n").getBytes());
			}else {
				toPrint.add(("CHK#:" + order.id + "\n").getBytes());
			}
			// callNo must not be null here; the guest and server line is printed only when no call
			// number is set.
			if(order.callNo.length()==0) {
				toPrint.add(("G:" + order.guests + " Svr:" + ePOSApplication.employee.FirstName + " "
						+ (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName) + "\n").getBytes(this.encoding));
			}
			toPrint.add(ESCUtil.alignLeft());
			toPrint.add(ESCUtil.underlineWithTwoDotWidthOn());
			toPrint.add(ESCUtil.underlineOff());
			toPrint.add(ESCUtil.boldOn());
			toPrint.add(ESCUtil.fontSizeSetBig(3));
			toPrint.add((StringUtil.leftAdjust("-", 21, "-")).getBytes());
			toPrint.add(ESCUtil.nextLine(1));
			toPrint.add("\u001d!\u0011".getBytes());

			// Starts at -1 so the first top-level item always opens a heading. Headings follow
			// changes between neighbouring items, so an unsorted list repeats departments.
			long curCLevel = -1;
			for (int i = 0; i < items.size(); i++) {
				final Orderitem item = items.get(i);
				if(ORDER_BY_COURSE && item.modifierLevel==0 &&
						item.department_id!=curCLevel){
					toPrint.add(ESCUtil.alignCenter());
					toPrint.add(("*** "+StringUtil.centerAdjust(item.department_name, 5)+" ***\n").getBytes());
					curCLevel = item.department_id;
				}
				DataSource.getItem(item.itemID);
				toPrint.add(ESCUtil.alignLeft());
				// Entries with a non-zero modifierLevel are skipped here; modifiers are printed
				// only through their parent's getSubitem list.
				if(item.modifierLevel==0){
					toPrint.add(("" + (int)item.qty).getBytes());
					toPrint.add(BytesUtil.setCusorPosition(7*8));
					// Decodes HTML entities in the name, e.g. "&amp;" becomes "&".
					toPrint.add((StringEscapeUtils.unescapeHtml4(item.name)+"\n").getBytes(this.encoding));
					final List<Orderitem> optsList = item.getSubitem();
					for (int j = 0; j < optsList.size(); j++) {
						final Orderitem opt = optsList.get(j);
						// A modifier quantity shows only when above 1, right-aligned in 3 columns;
						// qty 1 leaves the field blank.
						toPrint.add(("  "+StringUtil.rightAdjust(opt.qty>1?("" + ((int) opt.qty)):"",3)+" "+opt.name+"\n").getBytes(this.encoding));
					}
				}
			}
			toPrint.add(ESCUtil.fontSizeSetBig(3));
			toPrint.add((StringUtil.centerAdjust("-", 21, "-")).getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add("\n".getBytes());
			toPrint.add(ESCUtil.nextLine(1));
		}catch(Exception e){}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(
					toPrint,
					target);
		}catch (Exception e) {}
	}

	/**
	 * Whole values drop the decimal part: 2.0 gives "2", 2.5 gives "2.5".
	 */
	protected String getQty(double i){
		if(i==(int)i){
			return ""+((int)i);
		}
		return ""+i;
	}

	/**
	 * Unlike printWONonEPSON, this does not send init_printer first, so earlier printer state
	 * carries over.
	 */
	public void printVoidsNonEPSON(Order order, List<OrderVoidLog> items, String target){
		List<byte[]> toPrint = new ArrayList<>();
		try {
			toPrint.add(ESCUtil.boldOn());
			toPrint.add(ESCUtil.alignCenter());
			toPrint.add("\u001d!\u0010".getBytes());
			toPrint.add("\u001d!\0".getBytes());
			toPrint.add("\u001d!\u0010".getBytes());
			toPrint.add(ESCUtil.alignCenter());
			toPrint.add("\n\n\n\n\n".getBytes());
			toPrint.add("\u001d!\u0011".getBytes());
			toPrint.add("***VOID TICKET***\n\n".getBytes());
			String tableName = order.tabName;
			if(tableName!=null && tableName.length()>0){
				toPrint.add(ESCUtil.fontSizeSetBig(4));
				toPrint.add(("Tab: " + order.tabName + "\n").getBytes());
				toPrint.add(ESCUtil.fontSizeSetBig(1));
			}
			tableName = order.tableName;
			if(tableName!=null && tableName.length()>0){
				toPrint.add(ESCUtil.fontSizeSetBig(4));
				toPrint.add((LocaleManager.getLocaleString(R.string.msg_table) + ": "+ order.tableName + "\n").getBytes());
				toPrint.add(ESCUtil.fontSizeSetBig(1));
			}
			toPrint.add("\u001d!\u0011".getBytes());
			toPrint.add((DFW.format(new Date())+"\n").getBytes());
			toPrint.add(("Guests: "+order.guests+"\n").getBytes());
			toPrint.add(("Server:" + ePOSApplication.employee.FirstName+" "
					+ (ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)+"\n").getBytes());

			toPrint.add(ESCUtil.alignLeft());
			toPrint.add(ESCUtil.underlineWithTwoDotWidthOn());
			toPrint.add(ESCUtil.underlineOff());
			toPrint.add(ESCUtil.boldOn());
			toPrint.add(ESCUtil.fontSizeSetBig(3));
			toPrint.add((StringUtil.leftAdjust("-", 21, "-")).getBytes());
			toPrint.add(ESCUtil.nextLine(1));

			toPrint.add("\u001d!\u0011".getBytes());

			for (int i = 0; i < items.size(); i++) {
				final OrderVoidLog item = items.get(i);
				DataSource.getItem(item.itemID);
				toPrint.add(ESCUtil.alignCenter());
				toPrint.add((item.voidReason+"\n").getBytes());
				toPrint.add(ESCUtil.alignLeft());
				if(item.modifierLevel==0){
					toPrint.add(("" + (int)item.qty).getBytes());
				}
				toPrint.add(BytesUtil.setCusorPosition(7*8));
				toPrint.add((""+item.name+"\n").getBytes(encoding));

			}
			toPrint.add(ESCUtil.fontSizeSetBig(3));
			toPrint.add((StringUtil.centerAdjust("-", 21, "-")).getBytes());
			toPrint.add(ESCUtil.boldOn());
			toPrint.add(ESCUtil.nextLine(1));
		}catch(Exception e){}
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(
					toPrint,
					target);
		}catch (Exception e) {}
	}

	/**
	 * Returns HTML markup, not printer bytes.
	 */
	public String getEmptyLine(){
		return "<br/>";
	}

	public String getLine(){
		return "<hr style='border: 1px solid black;line-height:50%;'/>";
	}

	/**
	 * Leaves the order's print status unchanged.
	 */
	protected void setPrintStatus(Order order) {

	}

}
