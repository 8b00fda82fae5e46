package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.R;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.esc.BytesUtil;
import me.torvilix.epos.hardware.printing.ToTicket;
import me.torvilix.epos.module.wwl.BundleManager;

public class WWLTicketHandler extends AbstractPrintHandler {

	private static byte[] logobyte = new byte[] {};
	private static byte[] bottomLogobyte = new byte[] {};
	public static DateFormat FDF2 =  new SimpleDateFormat("EEE, dd-MMM-yy");
	public static DateFormat FDF3 =  new SimpleDateFormat("dd-MM-yy HH:mm:ss");
	DateFormat DAYF           =  new SimpleDateFormat("yyyy-MM-dd");
	boolean NEW_TICKET_PRINTER = true;
	private String PRINT_QUEUE = "LP2";
	private int ttlticket = 0;
	
	public WWLTicketHandler() {
		NEW_TICKET_PRINTER = SettingUtils.getInstance().getSetting("WWLTICKETNEW", true);
	}
	
	@Override
	public void handle(Object msg) {

		Order order = ((ToTicket) msg).order;

		int ttl = BundleManager.getInstance().getTokenCounts(order);
		List<Orderitem> ois = order.orderitems;
		int cnt = 1;
		for (int i = 0; i < ois.size(); i++) {
			Orderitem thisoi = ois.get(i);
			

			if (!BundleManager.getInstance().isNotToken(thisoi) && thisoi.name.toUpperCase().startsWith("BUNDLE")) {
				List<Orderitem> bois = BundleManager.getInstance().getOIs(thisoi.name, (int)thisoi.qty);
				for (int f = 0; f < bois.size(); f++) {
					Orderitem job = bois.get(f);
					for( int z =0; z < job.qty;z++ ){
						printOI(order, job, true, ttl, cnt);
						if(cnt == 1)
							HardwareManager.getHM(ePOSApplication.context).addWOJobs();
						cnt++;
					}
				}
			} else {
				if (!BundleManager.getInstance().isNotToken(thisoi)) {
					for( int z =0; z < thisoi.qty;z++ ){
						printOI(order, thisoi, false, ttl, cnt);
						if(cnt == 1)
							HardwareManager.getHM(ePOSApplication.context).addWOJobs();
						cnt++;
					}

				}
			}
		}
	}
	
	private void printOI(Order order, Orderitem oi,boolean isbundle, int ttl, int cnt){


		try {
			String decode = "cp1252";

			if(NEW_TICKET_PRINTER)
				decode = "GB18030";
			List<byte[]> bl = null;

			if(	order.cnts != null && order.cnts.size()>0 &&
					!order.cnts.contains(""+(cnt))) {
				return;
			}
			bl = new ArrayList<byte[]>();
			bl.add(ESCUtil.boldOff());
			bl.add(ESCUtil.alignCenter());
			if(!NEW_TICKET_PRINTER)
				bl.add(ESCUtil.SELECT_POUND_CODE);
			if (logobyte.length == 0) {
				File f = new File("/sdcard/wbo/out/wwlticket.jpg");
				if (f.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
					if(bitmap == null) {
						logobyte = ("Logo WRONG FORMAT\n").getBytes();
					}else if(bitmap.getWidth()>500) {
						logobyte = ("Logo Too BIG\n").getBytes();
					}else {		
						logobyte = draw2PxPoint(compressPic(bitmap));
					}
				}else {
					try {
						Bitmap bitmap = BitmapFactory.decodeResource(ePOSApplication.context.getResources(), R.drawable.party);
						if(bitmap.getWidth()>500) {
							logobyte = ("Logo Too BIG\n").getBytes();
						}else {		
							logobyte = draw2PxPoint(compressPic(bitmap));
						}
					}catch(Exception ee) {
						logobyte = ("Logo WRONG FORMAT\n").getBytes();
					}
				}
			}


			if(logobyte.length > 0) {
				bl.add(logobyte);
			}
			
			
			bl.add(ESCUtil.alignCenter());
			bl.add("\u001d!\u0011".getBytes());
			if(order.isReprint)
				bl.add(("*** REPRINT ***\n").getBytes());
			bl.add(("2024/25\n").getBytes());
			bl.add("\u001d!\u0011".getBytes());

			try {
				if(order.remark != null && order.remark.length() >= 10){
					bl.add((FDF2.format(DAYF.parse(order.remark)) + "\n\n").getBytes());
				}else{
					bl.add((FDF2.format(new Date()) + "\n\n").getBytes());
				}
			}catch(Exception ee){
				bl.add((FDF2.format(new Date()) + "\n\n").getBytes());
			}
			bl.add(ESCUtil.fontSizeSetBig(10));

			String nm = oi.name;
			if(isbundle){
				String[] temp = oi.name.split(" ");
				nm = temp[1]+" "+temp[0];
			}

			bl.add((nm+"\n").getBytes(decode));
			bl.add(("\n").getBytes());
			bl.add("\u001d!\0".getBytes());
			bl.add(("NO REFUND OR EXCHANGES\n").getBytes());
			bl.add(("TOKENS ARE VALID ON THE DAY OF PURCHASE ONLY\n").getBytes());
			bl.add(("NO CASH WILL BE ACCEPTED AT THE RIDES\n" ).getBytes());
			bl.add(me.torvilix.epos.esc.ESCUtil.boldOn());
			bl.add("\u001d!\0".getBytes());
			bl.add(BytesUtil.getPrintBarCode(StringUtil.rightAdjust(ePOSApplication.WBO_STORE_NUMBER, 3, "0")+ StringUtil.rightAdjust(order.id+"", 10, "0"), 4, 80, 2, 2));
			bl.add(me.torvilix.epos.esc.ESCUtil.boldOn());
			bl.add(("\n").getBytes());
			bl.add("\u001d!\0".getBytes());
			bl.add((FDF3.format(new Date())+" "+ePOSApplication.WBO_STORE_NUMBER+" "+ePOSApplication.termID+" "+ePOSApplication.stationName+"\n").getBytes());
			
			bl.add("\u001d!\u0011".getBytes());
			bl.add("\u001ba\u0001".getBytes());
			bl.add((cnt+"/"+ttl+"\n").getBytes());


			if(bottomLogobyte.length == 0) {
				File f = new File("/sdcard/wbo/out/wwlbottom.jpg");
				if (f.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
					if(bitmap == null) {
						bottomLogobyte = ("Logo WRONG FORMAT\n").getBytes();
					}else if(bitmap.getWidth()>500) {
						bottomLogobyte = ("Logo Too BIG\n").getBytes();
					}else {		
						bottomLogobyte = draw2PxPoint(compressPic(bitmap));
					}
				}else {
					try {
						Bitmap bitmap = BitmapFactory.decodeResource(ePOSApplication.context.getResources(), R.drawable.wwlbot);
						if(bitmap.getWidth()>500) {
							bottomLogobyte = ("Logo Too BIG\n").getBytes();
						}else {		
							bottomLogobyte = draw2PxPoint(compressPic(bitmap));
						}
					}catch(Exception ee) {
						bottomLogobyte = ("Logo WRONG FORMAT\n").getBytes();
					}
				}
			}

			bl.add(ESCUtil.alignCenter());
			if(bottomLogobyte.length > 0) {
				bl.add(("\n").getBytes());
				bl.add(bottomLogobyte);
			}
			try {
				HardwareManager.getHM(ePOSApplication.context).writeSlowly(bl, PRINT_QUEUE, true);
			}catch(Exception eeee) {
				eeee.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
