package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.ESCUtil;
import me.torvilix.epos.R;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.connect.fiskaltrust.data.FtSaleResponse;
import me.torvilix.epos.connect.fiskaltrust.data.FtSignature;
import me.torvilix.epos.connect.fiskaly.data.tx.TxResponse;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.esc.BytesUtil;

/**
 * Builds ESC/POS byte chunks for receipt sections (fiscal signature blocks and tender lines) and
 * appends them, in order, to the caller's command list.
 */
public class ToPrintSTDHandler extends AbstractPrintHandler {
	private String encoding;
	private int PRICE_POSITION;

	public boolean needKickDrawer;
	
	private boolean FISKQR;
	
	/**
	 * Static scratch buffer shared by every instance. The fiscal printers overwrite it and then
	 * reset it to an empty array.
	 */
	public static byte[] logobyte = new byte[0];
	
	public DateFormat FDF;
	/**
	 * Two decimals with no grouping separator. For example, 1234.5 prints as "1234.50" and -3
	 * prints as "-3.00".
	 */
	public static DecimalFormat EF = new DecimalFormat("###0.00;-###0.00");

	
	/**
	 * Returns a size x size bitmap with one pixel per matrix cell, or null if zxing cannot encode
	 * the content.
	 */
	public Bitmap getQRCode(String content, int size) {
		QRCodeWriter writer = new QRCodeWriter();
		try {
			BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size);
			Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
			for(int x=0;x<size;x++) {
				for(int y=0;y<size;y++) {
					// black for set modules, white otherwise
					bmp.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
				}
			}
			return bmp;
		} catch(WriterException e) {
			return null;
		}
	}
	
	/**
	 * Prints the title at the current cursor position. The value is cut into 28-character pieces,
	 * and each piece goes at column PRICE_POSITION-120 followed by a newline. An empty value
	 * produces no pieces, so no newline follows the title.
	 */
	private void printLine(String title, String val, List<byte[]> cmds) {
		cmds.add(title.getBytes());
		List<String> qr = splitEqually(val, 28);
		for(int i=0;i<qr.size();i++) {
			String v = qr.get(i);
			cmds.add(BytesUtil.setCusorPosition(PRICE_POSITION-120));
			cmds.add((v+"\n").getBytes());
		}
	}
	
	/**
	 * Capacity is the ceiling of length/size. For example, 60 chars with size 28 gives 3 pieces of
	 * 28, 28 and 4 chars. Empty text returns an empty list. Size must be positive.
	 */
	public List<String> splitEqually(String text, int size) {
	    List<String> ret = new ArrayList<String>((text.length() + size - 1) / size);

	    for (int start = 0; start < text.length(); start += size) {
	        ret.add(text.substring(start, Math.min(text.length(), start + size)));
	    }
	    return ret;
	}	
	
	/**
	 * Does nothing unless fiskaly is active. Any exception appends the failure text after whatever
	 * this method already added, so partial output can come before it.
	 */
	private void printFiskaly(Order o, List<byte[]> cmds) {
		if(!ePOSApplication.isFiskaly)
			return;
		
		try {
			TxResponse r = JSON.parseObject(o.response, TxResponse.class);
			if(r!=null) {
				Log.e("FISKALY", "signature is "+o.response);
				// FISKQR chooses between a QR block and the labelled text lines.
				if(FISKQR) {
					cmds.add(ESCUtil.alignCenter());
					cmds.add("\n".getBytes());
					cmds.add(("TSS:"+r.getTss_id()+"\n").getBytes());
					cmds.add(("CLIENT:"+r.getClient_id()+"\n").getBytes());
					cmds.add("\n".getBytes());
					
					Bitmap bmp = getQRCode(r.getQr_code_data(), 350);
					bmp = compressPic(bmp);
					byte[] data = draw2PxPoint(bmp);
					bmp.recycle();
					cmds.add(data);
					cmds.add("\n".getBytes());
					cmds.add("\n".getBytes());
					cmds.add("\n".getBytes());
				} else {
					cmds.add(ESCUtil.alignLeft());
					cmds.add("\n\n".getBytes());
					printLine("TSE-Signatur", ""+r.getSignature().getValue(), cmds);
					printLine("TSE-Transaktion", ""+r.getNumber(), cmds);
					// The times are seconds; multiplying by 1000L gives the milliseconds Date
					// expects, in long arithmetic. For example, 90 s becomes 90000 ms.
					printLine("TSE-Start", FDF.format(new Date(r.getTime_start()*1000L)), cmds);
					printLine("TSE-Stop", FDF.format(new Date(r.getTime_end()*1000L)), cmds);
					printLine("TSE-Seriennummer", ""+r.getTss_serial_number(), cmds);
					printLine("TSE-Zeitformat", "unixTime", cmds);
					printLine("TSE-Hashalgorithmus", r.getSignature().getAlgorithm(), cmds);
					printLine("PublicKey", r.getSignature().getPublic_key(),cmds);
					printLine("ClientID", r.getClient_id(),cmds);
					printLine("TSE-Erstbestellung", "BLEEP", cmds);
				}
			} else {
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Fiscal upload failed!!\n\n".getBytes());
				cmds.add("Please Contact Manager!\n\n".getBytes());
			
			}
		} catch(Exception e) {
			try {
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Fiscal data upload failed!\n\n".getBytes());
				cmds.add("Please contact manager!\n\n".getBytes());				
			} catch(Exception ee) {
				
			}
		}
	}
	
	/**
	 * Unlike printFiskaly, this leaves centre alignment on after success and prints the raw
	 * response when it fails.
	 */
	private void printFiskalyOLD(Order o, List<byte[]> cmds) {
		if(!ePOSApplication.isFiskaly)
			return;
		try {
			TxResponse r = JSON.parseObject(o.response, TxResponse.class);

			if(r!=null) {
				cmds.add(ESCUtil.alignLeft());
				cmds.add("\n\n".getBytes());
				printLine("TSE-Signatur", ""+r.getSignature().getValue(), cmds);
				printLine("TSE-Transaktion", ""+r.getNumber(), cmds);
				printLine("TSE-Start", FDF.format(new Date(r.getTime_start()*1000L)), cmds);
				printLine("TSE-Stop", FDF.format(new Date(r.getTime_end()*1000L)), cmds);
				printLine("TSE-Seriennummer", ""+r.getTss_serial_number(), cmds);
				printLine("TSE-Zeitformat", "unixTime", cmds);
				printLine("TSE-Hashalgorithmus", r.getSignature().getAlgorithm(), cmds);
				printLine("PublicKey", r.getSignature().getPublic_key(),cmds);
				printLine("ClientID", r.getClient_id(),cmds);
				printLine("TSE-Erstbestellung", "BLEEP", cmds);
				cmds.add(ESCUtil.alignCenter());
			} else {
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Fiscal upload failed!!\n\n".getBytes());
				cmds.add("Please Contact Manager!\n\n".getBytes());
			
			}
		} catch(Exception e) {
			try {
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Fiscal date upload failed!\n\n".getBytes());
				cmds.add((o.response+"\n").getBytes());
				cmds.add("Please contact manager!\n\n".getBytes());				
			} catch(Exception ee) {
				ee.printStackTrace();
			}
		}
	}
	
	/**
	 * The first entry of ftSignatures is required; if it is missing, the failure text is printed
	 * through the catch. The second entry is optional.
	 */
	private void printFiskalTrust(Order o, List<byte[]> cmds) {
		if(!ePOSApplication.isFiskalTrust)
			return;
		try {
			Log.e("FTRUST", "before parese "+o.response);
			FtSaleResponse r = JSON.parseObject(o.response, FtSaleResponse.class);

			if(r!=null) {
				FtSignature ft0;
				FtSignature ft1;
				ft0 = r.ftSignatures.get(0);
				if(r.ftSignatures.size()>=2) {
					ft1 = r.ftSignatures.get(1);
				} else {
					ft1 = null;
				}				
				cmds.add(("\n\n"+ft0.caption+"\n").getBytes());
				cmds.add(ESCUtil.init_printer());

				Bitmap blogo = BitmapFactory.decodeResource(ePOSApplication.context.getResources(), R.drawable.blank);
				logobyte = draw2PxPoint(blogo);
				blogo.recycle();
			    
				// The list stores this array reference, so reassigning logobyte below does not
				// change what was already queued.
				cmds.add(logobyte);
				cmds.add(logobyte);
				
				Bitmap bmp = getQRCode(ft0.data, 400);
				bmp = compressPic(bmp);
				
			    logobyte = draw2PxPoint(bmp);
				bmp.recycle();				
				
				cmds.add(ESCUtil.alignCenter());
				cmds.add(logobyte);
				
			    logobyte = new byte[0];
			    
			    // Resets the printer after the raster image and before the left-aligned text
			    // lines.
			    cmds.add(ESCUtil.init_printer());
				cmds.add(ESCUtil.alignLeft());
				cmds.add("\n\n".getBytes());
				if(ft1!=null)
					printLine(ft1.caption, ""+ft1.data, cmds);
				printLine("CB Identi.", ""+r.ftCashBoxIdentification, cmds);
				printLine("Receipt Number", ""+r.ftReceiptIdentification, cmds);
				printLine("Date", ""+r.ftReceiptMoment, cmds);
				
			} else {
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Failed to obtain fiscal signature\n\n".getBytes());
			
			}
		} catch(Exception e) {
			try {
				Log.e("Ftrust", "error parse "+e.getMessage());
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Failed to obtain fiscal signature\n\n".getBytes());
			} catch(Exception ee) {
				Log.e("FTRUST", "std error "+ee.toString());
			}
		}
	}
	
	/**
	 * Produces the same output as printFiskalTrust; only the log text differs.
	 */
	private void printFiskalTrustIT(Order o, List<byte[]> cmds) {
		if(!ePOSApplication.isFiskalTrust)
			return;
		try {
			Log.e("FTRUST", "before parese pj "+o.response);
			FtSaleResponse r = JSON.parseObject(o.response, FtSaleResponse.class);

			if(r!=null) {
				FtSignature ft0;
				FtSignature ft1;
				ft0 = r.ftSignatures.get(0);
				if(r.ftSignatures.size()>=2) {
					ft1 = r.ftSignatures.get(1);
				} else {
					ft1 = null;
				}				
				cmds.add(("\n\n"+ft0.caption+"\n").getBytes());
				cmds.add(ESCUtil.init_printer());

				Bitmap blogo = BitmapFactory.decodeResource(ePOSApplication.context.getResources(), R.drawable.blank);
				logobyte = draw2PxPoint(blogo);
				blogo.recycle();
			    
				cmds.add(logobyte);
				cmds.add(logobyte);
				
				Bitmap bmp = getQRCode(ft0.data, 400);
				bmp = compressPic(bmp);
				
			    logobyte = draw2PxPoint(bmp);
				bmp.recycle();				
				
				cmds.add(ESCUtil.alignCenter());
				cmds.add(logobyte);
				
			    logobyte = new byte[0];
			    
			    cmds.add(ESCUtil.init_printer());
				cmds.add(ESCUtil.alignLeft());
				cmds.add("\n\n".getBytes());
				if(ft1!=null)
					printLine(ft1.caption, ""+ft1.data, cmds);
				printLine("CB Identi.", ""+r.ftCashBoxIdentification, cmds);
				printLine("Receipt Number", ""+r.ftReceiptIdentification, cmds);
				printLine("Date", ""+r.ftReceiptMoment, cmds);
				
			} else {
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Failed to obtain fiscal signature\n\n".getBytes());
			
			}
		} catch(Exception e) {
			try {
				Log.e("Ftrust", "error parse "+e.getMessage());
				cmds.add(ESCUtil.alignCenter());
				cmds.add("\n\n".getBytes());
				cmds.add("Failed to obtain fiscal signature\n\n".getBytes());
			} catch(Exception ee) {
				Log.e("FTRUST", "std error "+ee.toString());
			}
		}
	}	
	
	/**
	 * needKickDrawer is only ever set to true here, so it accumulates across tenders. A failed
	 * media lookup sets it back to false. Drawer kicks are never requested when isFiskaly is true.
	 */
	private void printTender(OrderTender tender, List<byte[]> cmds, boolean isFiskaly) {
		try {
			try {
				Media m = DataSource.getMedia(tender.payID);
				if(m!=null && !isFiskaly) {
					if(m.OpenDrawer !=null && m.OpenDrawer){
						needKickDrawer = true;
					}
				}
			} catch(Exception e) {
				needKickDrawer = false;
			}
			cmds.add(ESCUtil.fontSizeSetBig(3));
			
			int peu  = (int)tender.name.getBytes()[0];

			
			// The name is padded to 12 chars in the configured encoding. The amount is
			// right-adjusted to 11 chars at PRICE_POSITION-140.
			cmds.add(StringUtil.leftAdjust(tender.name+": ",12).getBytes(encoding));
			cmds.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
			cmds.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(tender.total),11)+"\n").getBytes());
			
			String accountnum = "";
			if(ePOSApplication.CARD_VENDOR.contains("PAX")) {
				// PAX: print each space-separated part of the card data on its own line
				if(tender.sn!=null && !tender.sn.isEmpty()) {
					String [] Sn = tender.sn.split(" ");
					for(String sn : Sn) {
						cmds.add((sn+"\n").getBytes());
					}
				}
			} else if(tender.sn!=null && tender.sn.length()>0) {
				String accountinf = tender.sn;
				// The marker must come after position 0. The number starts 7 chars after it,
				// skipping "PANSCH" plus one separator, and runs to the next comma. For example,
				// "A;PANSCH=1234,B" gives "1234".
				int index = accountinf.indexOf("PANSCH");
				if(index>0) {
					try {
						accountnum = accountinf.substring(index+7).split(",")[0];
						String prefix = accountinf.substring(0, index);
					} catch (Exception e) {
					}
				}
				String [] Sn = tender.sn.split(";");
				// When a PAN is found, only the first ';' segment and the PAN are printed.
				// Otherwise every segment gets its own line.
				if(!accountnum.isEmpty()) {
					cmds.add((Sn[0] +"\n").getBytes());
					cmds.add(("PAN:"+accountnum +"\n").getBytes());
				} else {
					for(String sn : Sn) {
						cmds.add((sn+"\n").getBytes());
					}							
				}
			}
			
			
			// Values at or below 1e-7, including zero and negatives, print no EURO line.
			if (tender.value!=null && tender.value > 0.0000001) {
				cmds.add((StringUtil.rightAdjust("EURO:"+EF.format(tender.value),16)+"\n").getBytes());
			}

			if(tender.vendor.equalsIgnoreCase("FORTRESS")) {
				cmds.add("FanCash Bal.:".getBytes(encoding));
				cmds.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
				cmds.add((StringUtil.rightAdjust(tender.response,11)+"\n").getBytes());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
