package me.torvilix.epos.hardware.printing.printjobhandler;
import android.util.Log;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.ObjectUtils;
import me.torvilix.epos.R;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.area.Area;
import me.torvilix.epos.area.AreaConfig;
import me.torvilix.epos.area.AreaManager;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.esc.BytesUtil;
import me.torvilix.epos.hardware.printing.BarcodeMap;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.ui.LocaleManager;
import me.torvilix.epos.utils.BitUtils;
import me.torvilix.epos.utils.SettingsUtils;

/**
 * Builds ESC/POS byte lists for kitchen, void and call-number slips and sends them through
 * HardwareManager.writeSlowly; build and send errors are swallowed, so nothing is reported to the
 * caller.
 */
public class ToPrintSTDHandler extends AbstractPrintHandler {
	
	public static DateFormat DFW = new SimpleDateFormat("dd/MM/yy HH:mm");
	
	/**
	 * Added to the 1-based printer number to get the id stored in an area's "printer_id" list,
	 * e.g. printer "3" is checked as 51.
	 */
	public static int FIRST_AREA_PRINTER_ID = 48;
		
	/**
	 * Assigned 360 only inside printCallNO; printTender58 reads it and puts the amount 180 dots to
	 * the left of it.
	 */
	private int PRICE_POSITION;

	/**
	 * No grouping separator and always two decimals, e.g. 1234.5 prints "1234.50" and -3 prints
	 * "-3.00".
	 */
	public static DecimalFormat EF = new DecimalFormat("###0.00;-###0.00");
	public boolean KVS = false;

	private String encoding;
	
	private void printTender58(OrderTender tender, List<byte[]> byteList){
		byteList.add(ESCUtil.fontSizeSetBig(1));
		byte first = tender.name.getBytes()[0];
		
		byteList.add(StringUtil.leftAdjust(tender.name + ": ", 12).getBytes());
		byteList.add(ESCUtil.fontSizeSetBig(3));
		byteList.add(BytesUtil.setCusorPosition((PRICE_POSITION-180))); 
		byteList.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(tender.total), 11)+"\n").getBytes());
		
		if(tender.sn != null && tender.sn.length()>0){
			byteList.add(ESCUtil.fontSizeSetBig(1));
			byteList.add((tender.sn+"\n").getBytes());		
		}
		// The tiny threshold treats floating-point residue as zero, so a zero euro value prints no
		// line.
		if(tender.value != null && tender.value>0.0000001){
			byteList.add((StringUtil.rightAdjust("EURO:" + EF.format(tender.value), 16)+"\n").getBytes());
		}
	}

	public static boolean ORDER_BY_COURSE = false;
	private Comparator<Orderitem> cbycourse ;


	
	public static boolean SKIP_ZERO_ITEM = false;
	
	/**
	 * Only logs with a non-zero voidType are printed. A log joins the queue of every printer 2 to
	 * 8 flagged on its item, so it can print on several printers. HashMap order decides which
	 * printer gets its slip first.
	 */
	public void printVoids(Order o, List<OrderVoidLog> orls) {
		HashMap<String, List<OrderVoidLog>> queue = new HashMap<String, List<OrderVoidLog>>();
		for(int i=0; i<orls.size(); i++ ){
			OrderVoidLog orl = orls.get(i);
			Log.e("HKHK", "voidtype is " + orl.voidType);
			if(orl.voidType == 0)
				continue;

			PLU item = DataSource.getItem(orl.itemID);
			String reason = orl.voidReasonID+"";
			
			if(item.printerDevice2 == (byte)1){
				handleQueue(queue, orl, "2", reason);
			}
			if(item.printerDevice3 == (byte)1){
				handleQueue(queue, orl, "3", reason);
			}
			if(item.printerDevice4 == (byte)1){
				handleQueue(queue, orl, "4", reason);
			}
			if(item.printerDevice5 == (byte)1){
				handleQueue(queue, orl, "5", reason);
			}
			if(item.printerDevice6 == (byte)1){
				handleQueue(queue, orl, "6", reason);
			}
			if(item.printerDevice7 == (byte)1){
				handleQueue(queue, orl, "7", reason);
			}
			if(item.printerDevice8 == (byte)1){
				handleQueue(queue, orl, "8", reason);
			}
		}
		
		Iterator<String> keys = queue.keySet().iterator();
		while(keys.hasNext()){
			String key = keys.next();
			List<OrderVoidLog> l = queue.get(key);
			if(l != null){
				List<OrderVoidLog> lkey = queue.get(key);
				if(lkey != null){
					if(HardwareManager.IS_EPSON_MODE)
						printVoids(o, lkey, "LP" +key);
					else
						printVoidsNonEPSON(o, lkey, "LP" +key);
				}
			}
		}
	}

	/**
	 * An order that already has a call number keeps it, so reprints match. Otherwise the next
	 * CALLNO id is padded to three digits after the terminal id, e.g. terminal 2 and id 7 give
	 * "2007". The result is written back onto the order.
	 */
	private String getCallNO(Order o){
		if(o.callNo.length()>0){
			return o.callNo;
		}
		long idx = 1;
		String sno = "";
		idx = SPIDUtils.getInstance().nextIDForTag(IDType.CALLNO);
		sno = ePOSApplication.termID + StringUtil.rightAdjust(idx + "", 3, "0");
		return o.callNo =  sno;		
	}
	
	public void printCallNO(Order o){
		List<byte[]> list = new ArrayList<byte[]>();
		try {
			List<Orderitem> ois = o.orderitems;
			list.add(ESCUtil.boldOff());			
			list.add(ESCUtil.alignCenter());			
			// GS ! 0x11 selects double width and height. ESC a 0 and ESC a 1 set left and centre
			// alignment.
			list.add(new byte[]{0x1D, 0x21, (char)0x11});
			list.add(new byte[]{0x1B, 0x61, 0x00});
			list.add((StringUtil.leftAdjust("-", 21,"-")+"\n").getBytes());			
			list.add(new byte[]{0x1B, 0x61, 0x01});			
			list.add(ESCUtil.boldOn());
			list.add((getCallNO(o)+"\n").getBytes());
			list.add(new byte[]{0x1B, 0x61, 0x00});			
			list.add(ESCUtil.boldOff());			
			list.add((StringUtil.leftAdjust("-", 21,"-")+"\n").getBytes());
			
			// An order of type 11 with no items still prints a slip, marked as voided.
			if(o.orderType.longValue() == 11L && ois.size() == 0){
				list.add(ESCUtil.fontSizeSetBig(1));
				list.add(ESCUtil.alignCenter());
				list.add("Item(s) Voided!\n".getBytes());				
				list.add(ESCUtil.alignLeft());
			}
			
			for(int i=0; i<ois.size(); i++){
				Orderitem oi = ois.get(i);	
				PLU item = DataSource.getItem(oi.itemID);

				// zero priced modifiers are skipped unless they are open price or part of a promotion
				if( (oi.modifierLevel>0) && (oi.price==0) && item!=null && !item.openPrice && SKIP_ZERO_ITEM && !(BitUtils.getBit(oi.status, Orderitem.PROMOTION_SET)))
					continue;
				
				double qty = oi.qty;
				list.add(ESCUtil.fontSizeSetBig(1));
				list.add(ESCUtil.alignLeft());
				// Only top-level lines show a quantity. Modifiers start at the same 56-dot name
				// column without one.
				if(oi.modifierLevel==0){
					list.add(getQty(qty).getBytes());
				}
				list.add(BytesUtil.setCusorPosition(56)); 
				list.add((StringUtil.leftAdjust(oi.name, 20).getBytes(Charset.forName(encoding))));
				PRICE_POSITION  =  360;
				list.add(BytesUtil.setCusorPosition((PRICE_POSITION))); 
				// Prints the line total, quantity times unit price, not the unit price.
				list.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(qty*oi.price), 11)+"\n").getBytes());
				if(item!=null && item.barCode != null){
					list.add(BytesUtil.setCusorPosition(56)); 
					try {
						// A BarcodeMap entry overrides the PLU barcode. Otherwise only the text
						// before the first ':' prints, or the whole value if there is no ':'.
						if(BarcodeMap.pluMap.containsKey(item.id)){
							list.add((BarcodeMap.pluMap.get(item.id)+"\n").getBytes(encoding));
						}else{
							list.add((item.barCode.split(":")[0]+"\n").getBytes(encoding));
						}	
					} catch (Exception e) {
						list.add((item.barCode+"\n").getBytes(encoding));
					}
				}
				
				if(oi.discAmount != 0d){
					list.add(ESCUtil.fontSizeSetBig(1));
					list.add(ESCUtil.alignLeft());
					list.add("".getBytes());
					list.add(BytesUtil.setCusorPosition(56)); 
					list.add((oi.discName.getBytes(encoding)));
					list.add(BytesUtil.setCusorPosition((PRICE_POSITION))); 
					list.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(oi.discAmount), 11)+"\n").getBytes());
				}
			}

			list.add(ESCUtil.fontSizeSetBig(3));
			list.add((StringUtil.centerAdjust("-", 21,"-")).getBytes());
			list.add(ESCUtil.boldOn());
			list.add(ESCUtil.nextLine(2));
			list.add(new byte[]{0x1D, 0x21, (char)0x00});
			list.add(ESCUtil.boldOff());
			list.add((o.id+" "+DFW.format(new Date())+"  T"+ePOSApplication.termID + " " +o.closeByStaffName+ "\n").getBytes());
			list.add(("\n").getBytes());
			list.add(("\n").getBytes());
		} catch (Exception e) {
		}	
		
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(list, getLPQ());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Routes each line to printers 2 to 8 by its PLU flags. Modifiers follow their parent's flags
	 * so they print with it. Keys are "areaID:printerID" in per-area mode, otherwise just the
	 * printer number.
	 */
	public void printWO(Order o, List<Orderitem> ois){
		Log.e("PJMM", "checking print WO " + ois.size());
		try
		{
			HashMap<String, List<Orderitem>> queue = new HashMap<String, List<Orderitem>>();
			for(int i=0; i<ois.size(); i++ ){
				Orderitem oi = ois.get(i);
				PLU item = DataSource.getItem(oi.itemID);
				if(oi.modifierLevel > 0){
					item = DataSource.getItem(oi.getParent().itemID);
				}

				if(item.printerDevice2 == (byte)1){
					handleQueue(queue, oi, "2");
				}
				if(item.printerDevice3 == (byte)1){
					handleQueue(queue, oi, "3");
				}
				if(item.printerDevice4 == (byte)1){
					handleQueue(queue, oi, "4");
				}
				if(item.printerDevice5 == (byte)1){
					handleQueue(queue, oi, "5");
				}
				if(item.printerDevice6 == (byte)1){
					handleQueue(queue, oi, "6");
				}
				if(item.printerDevice7 == (byte)1){
					handleQueue(queue, oi, "7");
				}
				if(item.printerDevice8 == (byte)1){
					handleQueue(queue, oi, "8");
				}
			}
			
			
			Iterator<String> keys = queue.keySet().iterator();
			while(keys.hasNext()){
				String key = keys.next();
				// In per-area mode handleQueue has already checked the area and printer. The other
				// branch checks the printer against the current area below.
				if(ePOSApplication.SERVICE_AREA_PER_OI){
					// keys are "areaID:printerID"
					String areaid_printerid[] = key.split(":");
					// Two areas routed to the same printer give two separate slips on that
					// printer.
					String pid = areaid_printerid[1];
				
					List<Orderitem> l = queue.get(key);
					if(l != null){
						List<Orderitem> lkey = queue.get(key);
						List<Orderitem> clkey = new ArrayList<Orderitem>();
						// Works on copies from consolidate, so merging quantities and sorting
						// leave the order's own items unchanged.
						clkey.addAll(consolidate(lkey));
						if(ORDER_BY_COURSE){
							try
							{
								if(cbycourse == null)
									cbycourse = new OrderByCourse();
								Collections.sort(clkey, cbycourse);
							}
							catch(Exception e)
							{	
								e.printStackTrace();
							}
						}
						if(lkey != null && clkey.size()>0){
							Log.e("PJMM", "print EPSON " + HardwareManager.IS_EPSON_MODE);
							if(needPrintSummary("LP" +pid))
								printWOSummary(o, clkey, "LP" +pid);
							else
								if(HardwareManager.IS_EPSON_MODE)
									printWO(o, clkey, "LP" +pid);
								else
									printWONonEPSON(o, clkey, "LP" +pid);
						}
					}					
				}
				else
				{
					if(queue.get(key)!=null && isPrinterEnabled(key)){
						List<Orderitem> l = queue.get(key);
						List<Orderitem> clkey = new ArrayList<Orderitem>();
						clkey.addAll(consolidate(l));
						if(ORDER_BY_COURSE){
							try
							{
								if(cbycourse == null)
									cbycourse = new OrderByCourse();
								Collections.sort(clkey, cbycourse);
							}
							catch(Exception e)
							{	
								e.printStackTrace();
							}
						}
						if(l != null && clkey.size()>0){
							Log.e("PJMM", "print EPSON " + HardwareManager.IS_EPSON_MODE);
							if(needPrintSummary("LP" +key))
								printWOSummary(o, clkey, "LP" +key);
							else
								if(HardwareManager.IS_EPSON_MODE)
									printWO(o, clkey, "LP" +key);
								else
									printWONonEPSON(o, clkey, "LP" +key);
						}
					}
					
				}
			}
		}		
		catch(Exception e)
		{
			Log.e("PJMM", "print wo error 1" + e.getMessage());
		}
		
	}
	
	private boolean isPrinterEnabled(String pid){		
		return isPrinterEnabled(AreaConfig.currentArea, pid);
	}
	
	/**
	 * If an area is given and it has no "printer_id" key, every printer is allowed. Otherwise the
	 * area must list 48 plus the printer number. Without an area, only a setting "LP<n>" equal to
	 * "N" in any case disables the printer, and a missing setting means enabled.
	 */
	private boolean isPrinterEnabled(Area a, String pid){
		if(a != null)
		{
			int printerid = FIRST_AREA_PRINTER_ID + Integer.parseInt(pid);
			Log.e("PJMM", "checking pid 4 " + a.ID + " "+ pid + " " + printerid);
			if(!a.existsKey("printer_id"))
				return true;
			return a.exists("printer_id", printerid+"");
		}
		return !SettingsUtils.getString("LP" + pid, "").equalsIgnoreCase("N");
	}
	
	/**
	 * Combinable copies sharing an itemID, plus the area in per-area mode, merge into the first
	 * occurrence by summing qty; other fields come from that first line. Quantities 1 and 2 of
	 * item 10 print as one line of 3. Non-combinable lines stay separate, in their original order.
	 */
	private List<Orderitem> consolidate(List<Orderitem> l){
		List<Orderitem> clist = new ArrayList<Orderitem>();
		HashMap<String , Orderitem> consolidated = new HashMap<String,Orderitem>();
		
		for(int i=0;i<l.size();i++){
			Orderitem oi = l.get(i);
			Orderitem newoi = new Orderitem();
			ObjectUtils.fieldCopy(oi,newoi);
			String key = newoi.itemID+"";
			if(ePOSApplication.SERVICE_AREA_PER_OI)
				key = newoi.itemID + "_" + newoi.areaID;
			if(isCombinable(oi)){
				if(consolidated.containsKey(key)){
					Orderitem oee = consolidated.get(key);
					oee.qty += newoi.qty;
				}else{
					consolidated.put(key, newoi);
					clist.add(newoi);
				}
			}else{
				clist.add(newoi);
			}						
		}
		return clist;
	}
	
	private void handleQueue(HashMap<String , List<Orderitem>> queue, Orderitem oi, String pid){
		if(ePOSApplication.SERVICE_AREA_PER_OI){
			String key = oi.areaID + ":" + pid;
			Area a = AreaManager.getInstance().getArea((int)oi.areaID);
			if(a == null)
			{
				Log.e("PJMM", "area not defined " + oi.areaID);
				return;
			}
			else
			{
				Log.e("PJMM", "area found !!");
			}
			if(!isPrinterEnabled(a, pid))
				return;
			if(queue.get(key) == null){
				List<Orderitem> newlist = new ArrayList<Orderitem>();
				newlist.add(oi);
				queue.put(key, newlist);
			}else{
				queue.get(key).add(oi);
			}
		}
		else
		{
			if(queue.get(pid) == null){
				List<Orderitem> newlist = new ArrayList<Orderitem>();
				newlist.add(oi);
				queue.put(pid, newlist);
			}else{
				queue.get(pid).add(oi);
			}
		}
	}
	
	/**
	 * Keeps only top-level lines and merges them by itemID alone, ignoring area and combinability.
	 * Modifiers are dropped.
	 */
	private List<Orderitem> summary(List<Orderitem> l) {
		List<Orderitem> clist = new ArrayList<Orderitem>();
		HashMap<Long , Orderitem> consolidated = new HashMap<Long,Orderitem>();
		
		for(int i=0;i<l.size();i++){
			Orderitem oi = l.get(i);
			if(oi.modifierLevel == 0){
				Orderitem newoi = new Orderitem();
				ObjectUtils.fieldCopy(oi,newoi);
				if(consolidated.containsKey(newoi.itemID)){
					Orderitem oee = consolidated.get(newoi.itemID);
					oee.qty += newoi.qty;
				}else{
					consolidated.put(newoi.itemID, newoi);
					clist.add(newoi);
				}
			}
		}
		return clist;
	}

	/**
	 * Void queues are keyed by printer number only, with no area or enabled check.
	 */
	private void handleQueue(HashMap<String, List<OrderVoidLog>> queue, OrderVoidLog orl, String pid, String reason) {
		if(queue.get(pid) == null){
			List<OrderVoidLog> newlist = new ArrayList<OrderVoidLog>();
			newlist.add(orl);
			queue.put(pid, newlist);
		}else{
			queue.get(pid).add(orl);
		}
	}
	
	/**
	 * Prints nothing when areaID is 0 or less or the area cannot be found.
	 */
	public void prrintArea(Order o, List<byte[]> list){
		if(o.areaID > 0){
			Area a = AreaManager.getInstance().getArea(o.areaID);
			
			if(a != null){
				list.add(a.getName().getBytes());
				list.add("\n\n".getBytes());
			}
		}
	}
	
	public void printWO(Order o, List<Orderitem> ois, String lpt){
		List<byte[]> list = new ArrayList<byte[]>();
		try {
			// Kiosk and KVS slips skip the printer reset, feed and staff header and show only the
			// bare order id.
			if(!ePOSApplication.KIOSK_MODE && !KVS){
				list.add(ESCUtil.init_printer());				
				list.add(ESCUtil.boldOn());
				list.add(ESCUtil.alignCenter());
				list.add(new byte[]{0x1B,0x21,'1'});				
				list.add(ESCUtil.alignCenter());
				list.add("\n\n\n\n\n".getBytes());
				prrintArea(o, list);
			}
			
			if(o.tabName != null && o.tabName.length() > 0)
				list.add(("Tab: " + o.tabName + "\n").getBytes(encoding));

			if(o.tableName != null && o.tableName.length() > 0)
				list.add((LocaleManager.getLocaleString(R.string.msg_table) + ": " + o.tableName + "\n").getBytes(encoding));

			list.add((DFW.format(new Date())+"\n").getBytes(encoding));
			if(!ePOSApplication.KIOSK_MODE && !KVS){
				
				if(ePOSApplication.PRINT_CALL_NO)
					list.add((getCallNO(o)+"\n").getBytes());
				else
					list.add(("CHK#:"+o.id+"\n").getBytes());

				list.add(("G:"+o.guests+" Svr:"+ePOSApplication.employee.FirstName+" "+(ePOSApplication.employee.LastName==null?"":ePOSApplication.employee.LastName)+"\n").getBytes(encoding));
				list.add(ESCUtil.alignLeft());
				list.add(new byte[]{0x1B,0x21,'1'});
			}
			else
				list.add((o.id+"\n").getBytes());
			
			list.add((StringUtil.leftAdjust("-", 20,"-")+"\n").getBytes());
			// -1 makes the first course header print. A header prints on every department change,
			// so each department gets a single header only if the list is sorted by course.
			long lastDeptID = -1;
			for(int i=0; i<ois.size(); i++){
				Orderitem oi = ois.get(i);
				
				if(ORDER_BY_COURSE && oi.modifierLevel == 0 && oi.department_id != lastDeptID){
					list.add(ESCUtil.alignCenter());
					list.add(("*** "+ StringUtil.centerAdjust(oi.department_name, 5) + " ***\n").getBytes());
					lastDeptID = oi.department_id;
				}
				
				DataSource.getItem(oi.itemID);
				
				if(!ePOSApplication.KIOSK_MODE && !KVS){

					list.add(ESCUtil.alignLeft());
				}
				// Modifiers are printed through their parent's getSubitem list, so their own
				// entries are skipped to avoid printing them twice. The quantity is truncated, so
				// 1.5 prints as 1.
				if(oi.modifierLevel == 0){	
					list.add((StringUtil.rightAdjust((int)(oi.qty)+" ",4)).getBytes());	
					list.add((oi.name+"\n").getBytes(encoding));
					List<Orderitem> oil = oi.getSubitem();
					for(int j=0; j<oil.size(); j++){
						Orderitem oii = oil.get(j);
						// A sub-item quantity shows only above 1, e.g. 3 prints "    3 name". A
						// quantity of 1 leaves the column blank.
						list.add(("  "+StringUtil.rightAdjust(oii.qty>1?(int)oii.qty +"":"",3)+" " + oii.name+"\n").getBytes(encoding));
					}
				}
			}
			list.add((StringUtil.centerAdjust("-",20,"-")+"\n").getBytes());
			list.add(("\n").getBytes());
			list.add(("\n").getBytes());
			list.add(("\n").getBytes());
			list.add(("\n").getBytes());
		} catch (Exception e) {
		}	
		
		// Sends whatever was built, even after a build error. A send failure is ignored.
		try {
			HardwareManager.getHM(ePOSApplication.context).writeSlowly(list, lpt);
		} catch (Exception e) {
		}		
	}
}
