package me.torvilix.epos.hardware.printing.printjobhandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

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
import me.torvilix.epos.R;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.currency.SGPUtils;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.PriceLevelManager;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.esc.BytesUtil;
import me.torvilix.epos.hardware.printing.BarcodeMap;
import me.torvilix.epos.hardware.printing.PrintConfig;
import me.torvilix.epos.promotion.PromotionManager;
import me.torvilix.epos.ui.LocaleManager;
import me.torvilix.epos.utils.BitUtils;

/**
 * Builds the ESC/POS byte stream for a customer receipt. The static flags are shared by every
 * instance.
 */
public class ToPrintSTDHandler extends AbstractPrintHandler{
	public static byte[] logobyte=new byte[0];
	public static DateFormat DF = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static boolean PRINT_QUICK_VOID=false;
	public static boolean PRINT_VOID=false;
	/**
	 * Two decimals with no grouping and an explicit minus: 1234.5 prints "1234.50" and -3.5 prints
	 * "-3.50".
	 */
	public static DecimalFormat EF = new DecimalFormat("###0.00;-###0.00");
    public static boolean SKIP_ZERO_ITEM = false;
    public static boolean PRINT_GRATUITY = false;
	public static boolean SKIP_ZERO_INVOICE = true;
	public static boolean PRINT_SPLIT_BOTTOM = false;

    public boolean needKickDrawer;

	protected HashMap<Long, Double> combined;
	String TAG;
	SystemPrinter sysPrinter;
	private String encoding;
	private int PRICE_POSITION;
	public boolean RECALC_SPLIT;

	private String qrcode;
	private String qrcode2;
	private String qrcode3;

    /**
     * A splitIndex below 0 prints every tender; 0 or more prints one split's tenders. When extra
     * is not empty, its lines are printed before the footer messages. isDup suppresses the drawer
     * kick.
     */
    protected void printOrderB(Order order, boolean isDup, List<String> extra, int splitIndex){
		// This returns before serviceRound is incremented, so a skipped zero-subtotal receipt does
		// not count as a print round.
		if(SKIP_ZERO_INVOICE && order.calcSubTotal() == 0) {
			return;
		}
		// The round is counted as soon as printing starts, even if building the receipt fails
		// later.
		order.serviceRound++;
        List<byte[]> tmpPrintJob = new ArrayList<>();
		try{
            setPrintStatus(order);
            combineItem(order);
			tmpPrintJob.add(ESCUtil.init_printer());
			if(ePOSApplication.currency.getCode().equalsIgnoreCase("EUR")){
			    tmpPrintJob.add(ESCUtil.SELECT_EURO_CODE);
            }else if(ePOSApplication.currency.getCode().equalsIgnoreCase("GBP")){
                tmpPrintJob.add(ESCUtil.SELECT_POUND_CODE);
            }
            tmpPrintJob.add(ESCUtil.boldOff());
			tmpPrintJob.add(ESCUtil.nextLine(5));
			// ESC p: drawer pulse
			tmpPrintJob.add("\u001bp\0dd".getBytes());

			tmpPrintJob.add(ESCUtil.alignCenter());

			// call number in double size
			if(ePOSApplication.PRINT_CALL_NO)
				try{
                    // GS ! 0x11 selects double width and height for the call number; the line
                    // after resets it with GS ! 0.
                    tmpPrintJob.add("\u001D!\u0011".getBytes());
					tmpPrintJob.add((getCallNO(order)+"\n").getBytes(encoding));
                    tmpPrintJob.add("\u001D!\0".getBytes());
				}catch(Exception e){
					e.printStackTrace();
				}
			// The logo is decoded once and cached in the static logobyte for all later receipts. A
			// logo wider than 500 is replaced by a text line, and that text is cached too. If
			// neither file exists, logobyte stays empty, so the files are checked again on every
			// print.
			if(logobyte.length == 0) {
				File file = new File("/sdcard/wbo/out/receiptlogo.jpg");
				File file2 = new File("/sdcard/wbo/out/f1receiptlogo.jpg");
				if(!file.exists()){
					if(file2.exists()){
						file=file2;
					}else{
						file = null;
					}
				}
					if(file != null && file.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
						if(bitmap.getWidth()>500){
							logobyte="Logo Too BIG\n".getBytes();
						}else
						{
							bitmap = compressPic(bitmap);
							logobyte = draw2PxPoint(bitmap);
							bitmap.recycle();
						}
					}
			}
			tmpPrintJob.add(logobyte);
			if(order.is_refund && order.getTotal()<0){
			    tmpPrintJob.add("\n\nREFUND\n".getBytes(encoding));
            }
			tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));

			tmpPrintJob.add(("\n").getBytes(encoding));
			tmpPrintJob.add(ESCUtil.alignCenter());
			if(sysPrinter != null && sysPrinter.topMess1Text != null && sysPrinter.topMess1Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess1Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess2Text != null && sysPrinter.topMess2Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess2Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess3Text != null && sysPrinter.topMess3Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess3Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess4Text != null && sysPrinter.topMess4Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess4Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess5Text != null && sysPrinter.topMess5Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess5Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess6Text != null && sysPrinter.topMess6Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess6Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess7Text != null && sysPrinter.topMess7Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess7Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess8Text != null && sysPrinter.topMess8Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess8Text +"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.topMess9Text!= null && sysPrinter.topMess9Text.length() >0)
			tmpPrintJob.add((sysPrinter.topMess9Text +"\n").getBytes(encoding));
			tmpPrintJob.add(ESCUtil.alignCenter());
            if(order.tabName!= null && order.tabName.length()>0){
                tmpPrintJob.add(ESCUtil.fontSizeSetBig(4));
                tmpPrintJob.add(("Tab: "+order.tabName+"\n").getBytes(encoding));
                tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
            }
			if(order.tableName!= null && order.tableName.length()>0 && PrintConfig.PRINT_TABLE_NUMBER) {
				tmpPrintJob.add(ESCUtil.fontSizeSetBig(4));
				tmpPrintJob.add((LocaleManager.getLocaleString(R.string.msg_table)+": " + order.tableName + "\n").getBytes(encoding));
				tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
			}
			tmpPrintJob.add(("Store:"+ePOSApplication.WBO_SITE_NAME+" "+ePOSApplication.WBO_STORE_NUMBER+" Station:"+ePOSApplication.termID+"\n").getBytes());
			if(order.closeTime !=null)
				tmpPrintJob.add((" Date:"+DF.format(order.closeTime)+"\n").getBytes(encoding));
			else
				tmpPrintJob.add((" Date:"+DF.format(new Date())+"\n").getBytes(encoding));
			if((order.tableName != null || order.tabName != null ) && PrintConfig.PRINT_GUEST_NUMBER){
				tmpPrintJob.add((" Guests: "+order.guests+"\n").getBytes(encoding));
			}
			if(PrintConfig.PRINT_CHECK_NUMBER){
			tmpPrintJob.add((" Check:"+order.getID()+"\n").getBytes());
			}
			if(PrintConfig.PRINT_USER_NAME) {
				tmpPrintJob.add((" Server:" + ePOSApplication.employee.FirstName + " " + (ePOSApplication.employee.LastName == null ? "" : ePOSApplication.employee.LastName) + "\n").getBytes(encoding));
			}
			tmpPrintJob.add(ESCUtil.alignLeft());
				tmpPrintJob.add(ESCUtil.underlineWithTwoDotWidthOn());
			tmpPrintJob.add(ESCUtil.underlineOff());
			tmpPrintJob.add(ESCUtil.boldOn());
			tmpPrintJob.add(ESCUtil.fontSizeSetBig(3));
			tmpPrintJob.add(ESCUtil.boldOff());
			tmpPrintJob.add(StringUtil.leftAdjust("-",21,"-").getBytes());
			tmpPrintJob.add(ESCUtil.nextLine(1));
			tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
			List<Orderitem>orderitems = order.orderitems;
			// An orderType 11 order with no items prints a single notice in place of item lines.
			if(order.orderType == 11 && orderitems.size()==0){
				tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
				tmpPrintJob.add(ESCUtil.alignCenter());
				tmpPrintJob.add(("Item(s) Voided!"+"\n").getBytes(encoding));
				tmpPrintJob.add(ESCUtil.alignLeft());
			}
			for (int i = 0; i < orderitems.size(); i++) {
				Orderitem orderitem = orderitems.get(i);
				PLU plu = DataSource.getItem(orderitem.itemID);
				// A zero-total item is dropped only when SKIP_ZERO_ITEM is set, its PLU exists, it
				// has no subitems and it is not part of a promotion set.
				if(plu!=null && orderitem.linetotal == 0 && SKIP_ZERO_ITEM && orderitem.getSubitem().size()==0 && !BitUtils.getBit(orderitem.status, Orderitem.PROMOTION_SET))
					continue;
				// Items with modifierLevel above 0 are never printed as top-level lines.
				if(orderitem.modifierLevel>0)
					continue;

				// For HKD, zero-priced items are always dropped, regardless of SKIP_ZERO_ITEM.
				if(ePOSApplication.currency.getCode().equalsIgnoreCase("HKD") && orderitem.price==0){
					continue;
				}
                double qty = orderitem.qty;
				// The first line of a combinable item prints the quantity stored in combined for
				// its itemID, then stores -1.0 there. Every later line with the same itemID takes
				// the else branch and is skipped, so the merged quantity is printed once. This
				// relies on combineItem having filled the map at the start of the method.
				if(this.isCombinable(orderitem)) {
                    Double x = combined.get(orderitem.itemID);
                    if (x > 0) {
                            qty = x;
                            combined.put(orderitem.itemID, -1.0);
                    }else
                        continue;
                }

				tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
				tmpPrintJob.add(ESCUtil.alignLeft());
				if(orderitem.modifierLevel== 0)
				tmpPrintJob.add(getQty(qty).getBytes());


				// Column layout, given as absolute positions to setCusorPosition: 56 for item
				// text, 90 and 92 for subitem detail, 360 for item prices, 220 for totals.
				tmpPrintJob.add(BytesUtil.setCusorPosition(56));

				// When language is 0 or there is no PLU, the item name is printed; otherwise
				// plu.barCode is printed in the name column. Text is padded to 28 characters.
				tmpPrintJob.add((StringUtil.leftAdjust((order.language==0||plu==null?orderitem.name:plu.barCode),28)).getBytes(Charset.forName(encoding)));
				// PRICE_POSITION is set only here and inside the subitem loop, always to 360. The
				// total lines use PRICE_POSITION-140, which is 220.
				PRICE_POSITION = 360;
				if(PromotionManager.getInstance().HAVE_PROMOTION){
					// When promotions are on and retail printing is off, a promotion main item
					// prints getItemTotal() instead of price times quantity.
					if(!PromotionManager.getInstance().PRINT_PROMOTION_RETAIL && orderitem.checkStatus(Orderitem.PROMOTION_MAIN)){
						tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION));
						tmpPrintJob.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(orderitem.getItemTotal()),11)+"\n").getBytes(encoding));
					}else{
						tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION));
						// qty may be the merged quantity, so the price covers all combined lines.
						// For example, 2.50 x 3 prints 7.50.
						tmpPrintJob.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(orderitem.price * qty),11)+"\n").getBytes(encoding));
					}
				}else{
					tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION));
					tmpPrintJob.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(((orderitem.price * qty))),11)+"\n").getBytes(encoding));
				}
				List<Orderitem>subitem = orderitem.getSubitem();
				// The weight is taken from the parent before the subitem loop, so the weight line
				// describes the parent item.
				double weight = orderitem.weight;
				for(int j = 0; j< subitem.size(); j++){
					Orderitem orderitem2 = subitem.get(j);
					// plu is reassigned for each subitem. When an item has subitems, the weight
					// price and barcode lines after this loop use the PLU of the last subitem, not
					// the parent's.
					plu = DataSource.getItem(orderitem2.itemID);
					double p = orderitem2.price;
					double itemT = orderitem2.qty * p;
					if(!(itemT==0 && SKIP_ZERO_ITEM)){

						// The subitem quantity is printed as an int, so 1.5 prints as 1.
						tmpPrintJob.add(("    "+StringUtil.rightAdjust(""+(int)orderitem2.qty,3)+ " "
								+ (StringUtil.leftAdjust((order.language==0||plu==null?orderitem2.name:plu.barCode),28))).getBytes(Charset.forName(encoding)));
						if(PromotionManager.getInstance().HAVE_PROMOTION){
							// Promotion set components print without a price when retail printing
							// is off. The line ends with a bare newline instead.
							if(!PromotionManager.getInstance().PRINT_PROMOTION_RETAIL && orderitem2.checkStatus(Orderitem.PROMOTION_SET)){
								itemT = 0;
							}
						}
						if(itemT!=0) {
							PRICE_POSITION = 360;
							tmpPrintJob.add(BytesUtil.setCusorPosition(360));
							tmpPrintJob.add((StringUtil.rightAdjust((ePOSApplication.currency.getDF()).format(itemT), 11) + "\n").getBytes(encoding));
						}else
							tmpPrintJob.add("\n".getBytes(encoding));


					}
					// The subitem barcode line sits outside the zero-item check, so it prints even
					// when the subitem line itself was skipped. A BarcodeMap entry takes priority;
					// otherwise the text before the first ':' is used, and any exception falls
					// back to the full barCode.
					if(plu != null && plu.barCode != null && !ePOSApplication.currency.getCode().equalsIgnoreCase("HKD")) {
						tmpPrintJob.add(BytesUtil.setCusorPosition(92));
						try{
							if(BarcodeMap.pluMap.containsKey(plu.id))
								tmpPrintJob.add((BarcodeMap.pluMap.get(plu.id)+"\n").getBytes(encoding));
							else
								tmpPrintJob.add((plu.barCode.split(":")[0]+"\n").getBytes(encoding));
						}catch(Exception e){
							tmpPrintJob.add((plu.barCode + "\n").getBytes(encoding));
						}
					}
					Log.e("PCPC", "discamt > " + orderitem.name + " " + orderitem.discAmount);
					if(orderitem2.discAmount!=0){
						tmpPrintJob.add(BytesUtil.setCusorPosition(90));
						tmpPrintJob.add(orderitem2.discName.getBytes(encoding));
						tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION));
						tmpPrintJob.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(orderitem2.discAmount),11)+"\n").getBytes(encoding));
					}
					String subRemark = orderitem2.remark;
					if(subRemark != null && subRemark.length() >0 ){
						tmpPrintJob.add(BytesUtil.setCusorPosition(92));
						tmpPrintJob.add((subRemark+"\n").getBytes(encoding));
					}
				}

				if(weight > 0){
					tmpPrintJob.add(BytesUtil.setCusorPosition(56));
					// For example, a weight of 0.5 prints "( 0.5kg x 12.00)", where the price
					// comes from PriceLevelManager for plu.
					tmpPrintJob.add(("( "+weight+"kg x "+ePOSApplication.currency.getDF().format(PriceLevelManager.getInstance().getPrice(plu))+")\n").getBytes(encoding));
				}

				// Promotion main items never get a barcode line.
				if(PromotionManager.getInstance().HAVE_PROMOTION && orderitem.checkStatus(Orderitem.PROMOTION_MAIN)) {
					System.out.println("skip bar code");
				}else if(plu != null && plu.barCode != null && !ePOSApplication.currency.getCode().equalsIgnoreCase("HKD")) {
					tmpPrintJob.add(BytesUtil.setCusorPosition(56));
					try{
						if(BarcodeMap.pluMap.containsKey(plu.id))
							tmpPrintJob.add((BarcodeMap.pluMap.get(plu.id)+"\n").getBytes(encoding));
						else
							tmpPrintJob.add((plu.barCode.split(":")[0]+"\n").getBytes(encoding));
					}catch(Exception e){
						tmpPrintJob.add((plu.barCode + "\n").getBytes(encoding));
					}
				}

				if(orderitem.discAmount!=0){
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add(ESCUtil.alignLeft());
					tmpPrintJob.add(BytesUtil.setCusorPosition(56));
					tmpPrintJob.add(orderitem.discName.getBytes(encoding));
					tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION));
					tmpPrintJob.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(orderitem.discAmount),11)+"\n").getBytes(encoding));
				}


				String remark = orderitem.remark;
				if(remark != null && remark.length() >0 ){
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add(ESCUtil.alignLeft());
					tmpPrintJob.add(BytesUtil.setCusorPosition(56));
					tmpPrintJob.add((orderitem.remark+"\n").getBytes(encoding));
				}
				handleExchangeAndRefund(orderitem, tmpPrintJob, false);
			}
			tmpPrintJob.add(ESCUtil.fontSizeSetBig(3));
			tmpPrintJob.add(StringUtil.centerAdjust("-",21,"-").getBytes());
			tmpPrintJob.add(ESCUtil.boldOn());
			tmpPrintJob.add(ESCUtil.nextLine(1));
			tmpPrintJob.add(ESCUtil.fontSizeSetBig(3));
			// For JPY, the subtotal line is labelled "Total".
			if(ePOSApplication.currency.getCode().equalsIgnoreCase("JPY")) {
				tmpPrintJob.add(StringUtil.leftAdjust("Total: ", 12).getBytes());
			}else
				tmpPrintJob.add(StringUtil.leftAdjust("Sub Total: ", 12).getBytes());

			tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
			tmpPrintJob.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(order.calcSubTotal()),11)+"\n").getBytes());

			List<OrderFinancial> orderFinancials = order.orderFinancials;
			for (int i = 0; i < orderFinancials.size(); i++) {
				OrderFinancial orderFinancial = orderFinancials.get(i);
				tmpPrintJob.add(("\u001D!\0").getBytes());
				if(orderFinancial.name.length() <=10){
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add((orderFinancial.name+": ").getBytes(encoding));
				}else{
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add((orderFinancial.name+" : ").getBytes(encoding));
				}
				tmpPrintJob.add(ESCUtil.fontSizeSetBig(3));
					tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
				tmpPrintJob.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(orderFinancial.calcTotal(order)),11)+"\n").getBytes());
				if(orderFinancial.sn != null && orderFinancial.sn.length() >0){
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add((orderFinancial.sn+"\n").getBytes());
				}
			}
			List<OrderTax> ordertaxs = order.ordertaxs;
			double totaltax = 0;
			for(int i =0;i<ordertaxs.size();i++){
				OrderTax ordertax = ordertaxs.get(i);
				totaltax+=ordertax.getCalcTotal();
			}

			// Total Tax appears only when the summed tax is positive.
			if(totaltax > 0) {
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(2));
					tmpPrintJob.add("\u001D!\0".getBytes());
					tmpPrintJob.add(StringUtil.leftAdjust("Total Tax: ", 30).getBytes(encoding));
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(3));
					tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
					tmpPrintJob.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(totaltax),11)+"\n").getBytes());
			}



			// The Total line appears only when there are financial lines; otherwise Sub Total is
			// the last amount printed.
			if(order.orderFinancials.size()!=0){
				tmpPrintJob.add("\u001D!\u0011".getBytes());
				tmpPrintJob.add(StringUtil.leftAdjust("Total: ", 12).getBytes(encoding));
				tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
				tmpPrintJob.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(order.calcTotal()),11)+"\n").getBytes());
				tmpPrintJob.add("\u001D!\0".getBytes(encoding));
				tmpPrintJob.add(("\n").getBytes());
			}

			double splitT = 0.0d;
			// With splitIndex 0 or more, only that tender is printed, plus the next one when its
			// total is not positive. splitIndex must be below orderTenders.size(). splitT collects
			// the printed tender totals for the VAT-by-split section.
			if(splitIndex >= 0) {


				tmpPrintJob.add(ESCUtil.fontSizeSetBig(3));
				tmpPrintJob.add(ESCUtil.alignCenter());
				tmpPrintJob.add(("*** Split " + (splitIndex + 1) + " ***\n").getBytes());
				tmpPrintJob.add(ESCUtil.alignLeft());
				OrderTender orderTender = order.orderTenders.get(splitIndex);
				printTender(orderTender, tmpPrintJob, isDup);
				splitT+=orderTender.total;
				// a following non-positive tender is printed with this split
				int s = splitIndex + 1;
				if(s <= order.orderTenders.size() -1 ){
					orderTender = order.orderTenders.get(s);
					if(orderTender.total <= 0){
						printTender(orderTender, tmpPrintJob, isDup);
						splitT+=orderTender.total;
					}
				}

			}else { //for non split
				for (int i = 0; i < order.orderTenders.size(); i++) {
					if(order.getStatusBit(Order.STATUS_SPLIT_PAY)){
						tmpPrintJob.add(ESCUtil.alignCenter());
						tmpPrintJob.add(("\u001D!\0").getBytes());
						tmpPrintJob.add(("\n").getBytes());
						tmpPrintJob.add(("*** Split " + (i+1) + " ***\n").getBytes());
						tmpPrintJob.add(ESCUtil.alignLeft());
					}
					OrderTender orderTender = order.orderTenders.get(i);
					// A CRYPTO tender's response is kept in qrcode3; with several such tenders,
					// the last one wins.
					if(orderTender.vendor.equalsIgnoreCase("CRYPTO")) {
						qrcode3 = orderTender.response;
					}
					printTender(orderTender, tmpPrintJob, isDup);
				}
			}

			// The small threshold keeps floating-point leftovers from printing a zero balance.
			if(order.calcBalance() >0.00001){
				tmpPrintJob.add(("\n").getBytes());
				tmpPrintJob.add("\u001D!\u0011".getBytes());
				tmpPrintJob.add(StringUtil.leftAdjust("Balance: ", 12).getBytes(encoding));
				tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
				tmpPrintJob.add((StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(order.calcBalance()),11)+"\n").getBytes());
				tmpPrintJob.add("\u001D!\0".getBytes(encoding));
				tmpPrintJob.add(("\n").getBytes());
			}
			tmpPrintJob.add(("\n").getBytes());
				if (!order.isClosed && PRINT_GRATUITY)
					printGratuity(tmpPrintJob, order.calcBalance());

			if(ePOSApplication.currency.getCode().equalsIgnoreCase("SGD")) {
				if(DataSource.GST  != null && DataSource.GST.Rate != null && DataSource.GST.Rate.doubleValue() > 0) {
					tmpPrintJob.add(("\n").getBytes());
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add((DataSource.GST.Name+"("+ DataSource.GST.Rate.intValue()+"%) Included").getBytes());
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(3));
					tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION - 140));
					tmpPrintJob.add((StringUtil.rightAdjust("" + SGPUtils.getTaxString(order, DataSource.GST), 11) + "\n").getBytes());
					tmpPrintJob.add(("\n").getBytes());
				}
			}
			if(ePOSApplication.currency.getCode().equalsIgnoreCase("CAD")) {
				tmpPrintJob.add("\u001D!\u0010".getBytes());
				tmpPrintJob.add(ESCUtil.alignLeft());
				tmpPrintJob.add(ESCUtil.boldOn());
				double gst=0;
				if (DataSource.GST != null) {
					// The CAD VAT total is divided between GST and QST in proportion to their
					// rates. With rates 5 and 9.975 and a VAT total of 14.98, gst is about 5.00
					// and qst is about 9.98.
					gst = BeeScale.getValue((order.getVATTotal() * DataSource.GST.Rate.doubleValue()) / (DataSource.QST.Rate.doubleValue()+DataSource.GST.Rate.doubleValue()));
				}
				double qst=0;
				if (DataSource.QST != null) {
					qst = BeeScale.getValue((order.getVATTotal() * DataSource.QST.Rate.doubleValue()) / (DataSource.QST.Rate.doubleValue()+DataSource.GST.Rate.doubleValue()));
				}
				tmpPrintJob.add(("GST TAX :  " + StringUtil.rightAdjust(EF.format(gst), 9) + "\n").getBytes());
				tmpPrintJob.add(("QST TAX :  " + StringUtil.rightAdjust(EF.format(qst), 9) + "\n").getBytes());
				tmpPrintJob.add(("\n").getBytes());
				tmpPrintJob.add(ESCUtil.boldOff());
			}

			// Errors in the guest split section are logged and the rest of the receipt is still
			// printed.
			try{
				if(!order.isClosed && PRINT_SPLIT_BOTTOM && order.splitinput>0){
					tmpPrintJob.add(("\n").getBytes());
					tmpPrintJob.add(("\n").getBytes());
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add(ESCUtil.alignLeft());
					tmpPrintJob.add(("Split by : "+order.splitinput+" guest(s)\n").getBytes());
					tmpPrintJob.add(("\n").getBytes());
					int guest = order.splitinput;
					// Each guest gets the amount rounded to two places, and the last guest absorbs
					// the difference. For example, 100.00 split 3 ways prints 33.33, 33.33, 33.34.
					double each = BeeScale.getValue(order.getSplitAmt()/order.splitinput,2);
					double dTotal = 0;
					for(int i =1;i<=guest;i++){
						tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
						// last guest takes the rounding remainder
						if(i==guest)
							each = BeeScale.getValue(order.getSplitAmt()-dTotal,2);
						else
							dTotal+=each;
						tmpPrintJob.add(("Guest "+i+" : "+ StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(each),9)+"\n").getBytes());
					}
					tmpPrintJob.add(("\n").getBytes());
				}
				// The guest-count split is printed only when no explicit splitinput was given and
				// this is not a single-split receipt. The guest count must be greater than 1.
				if((!order.isClosed) && PRINT_SPLIT_BOTTOM && (order.guests >1 && splitIndex < 0 && order.splitinput==0)){
					tmpPrintJob.add(("\n").getBytes());
					tmpPrintJob.add(("\n").getBytes());
					tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
					tmpPrintJob.add(ESCUtil.alignLeft());
					tmpPrintJob.add(("Split by : "+order.guests+" guest(s)\n").getBytes());
					tmpPrintJob.add(("\n").getBytes());
					int guest = order.guests.intValue();
					// RECALC_SPLIT divides the outstanding balance; otherwise the full order total
					// is divided among the guests.
					double balance = RECALC_SPLIT?order.calcBalance():order.calcTotal();
					double each = BeeScale.getValue(balance/order.guests.intValue(),2);
					double dTotal = 0;
					for(int i =1;i<=guest;i++){
						tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
						if(i==guest)
							each = BeeScale.getValue(balance-dTotal,2);
						else
							dTotal+=each;
						tmpPrintJob.add(("Guest "+i+" : "+ StringUtil.rightAdjust(""+ePOSApplication.currency.getDF().format(each),9)+"\n").getBytes());
					}
					tmpPrintJob.add(("\n").getBytes());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			if(ePOSApplication.PRINT_VAT_ON_BILL){
				if(ePOSApplication.currency.getCode().equalsIgnoreCase("JPY")){
					tmpPrintJob.add("\u001D!\0".getBytes());
					tmpPrintJob.add(ESCUtil.alignLeft());
					tmpPrintJob.add(("Incl. Tax "+(int)ePOSApplication.vat+"% :").getBytes());
					tmpPrintJob.add(BytesUtil.setCusorPosition(PRICE_POSITION-140));
					tmpPrintJob.add(("\u001D!\u0010").getBytes());
					// The included tax is taken out of a tax-inclusive total. For example, 1100 at
					// 10% gives 1100*10/110 = 100.
					tmpPrintJob.add((StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(BeeScale.getValue(order.calcTotal()*ePOSApplication.vat/(100+ePOSApplication.vat))),11) + "\n").getBytes());
				}else {
					double vatable = order.getVatable();
					double netTotal = order.getNetTotal();
					double vatTotal = order.getVATTotal();
					tmpPrintJob.add(("\u001D!\u0010").getBytes());
					tmpPrintJob.add(ESCUtil.alignLeft());
					tmpPrintJob.add(ESCUtil.boldOn());
					if (splitIndex >= 0) {

						tmpPrintJob.add(("*** VAT By Splits ***\n").getBytes());
						double total = order.getTotal(false);
						// On a split receipt, VAT figures are scaled by this split's share of the
						// order total. For example, splitT 40 of total 100 gives k = 0.4, so
						// vatable 100 prints as 40.00.
						double k = (splitT / total);
						vatable = BeeScale.getValue(vatable * k);
						netTotal = BeeScale.getValue(netTotal * k);
						vatTotal = BeeScale.getValue(vatTotal * k);
					}
					if (ePOSApplication.currency.getCode().equalsIgnoreCase("EUR")) {
					tmpPrintJob.add(("Total       :" + StringUtil.rightAdjust(EF.format(vatable), 7) + "\n").getBytes());
					}else
						tmpPrintJob.add(("Vatable Amt :" + StringUtil.rightAdjust(EF.format(vatable), 7) + "\n").getBytes());

					tmpPrintJob.add(("Net Total   :" + StringUtil.rightAdjust(EF.format(netTotal), 7) + "\n").getBytes());
					tmpPrintJob.add(("Vat/Tax     :" + StringUtil.rightAdjust(EF.format(vatTotal), 7) + "\n").getBytes());
					tmpPrintJob.add(("\n").getBytes());
					tmpPrintJob.add(ESCUtil.boldOff());
				}
			}

			Log.e("VOIDVOID",PRINT_QUICK_VOID+" "+order.voids.size());

			if((PRINT_QUICK_VOID && order.getVoidCount(true) > 0) ||
					(PRINT_VOID && order.getVoidCount(false) > 0 )  ){
				tmpPrintJob.add(ESCUtil.alignCenter());
				tmpPrintJob.add(("*** VOIDS ***\n").getBytes());
				tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
				List<OrderVoidLog> voids = order.voids;
				Log.e("VOIDVOID","total void "+order.voids.size());
				tmpPrintJob.add(ESCUtil.alignLeft());
				for(int i =0;i<voids.size();i++){
					try{
						OrderVoidLog log = voids.get(i);
						Log.e("VOIDVOID",log.voidType+" "+log.name);
						// Void logs with voidType 0 are printed only when PRINT_QUICK_VOID is set.
						if(log.voidType!=0 || PRINT_QUICK_VOID){
							tmpPrintJob.add((log.voidReason+"\n").getBytes());
							tmpPrintJob.add(("Void By:"+log.voidByName+" "+DF.format(log.voidTime)+"\n").getBytes());
							tmpPrintJob.add((log.name + " x "+(int)log.qty+" "+ePOSApplication.currency.getDF().format(log.linetotal)+ "\n").getBytes());
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
			tmpPrintJob.add("\u001D!\0".getBytes());
			tmpPrintJob.add(ESCUtil.alignCenter());
            if(extra != null && extra.size() > 0) {
                tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
                tmpPrintJob.add(ESCUtil.nextLine(1));
                tmpPrintJob.add(ESCUtil.alignLeft());
                for (int i = 0; i < extra.size(); i++) {
                    tmpPrintJob.add((extra.get(i) + "\n").getBytes());
                }

                tmpPrintJob.add(ESCUtil.nextLine(1));
            }
            tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
            tmpPrintJob.add(ESCUtil.nextLine(1));
			tmpPrintJob.add(ESCUtil.alignCenter());
			tmpPrintJob.add(ESCUtil.fontSizeSetBig(1));
			if(sysPrinter != null &&  sysPrinter.botMess1Text != null && sysPrinter.botMess1Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess1Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess2Text != null && sysPrinter.botMess2Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess2Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess3Text != null && sysPrinter.botMess3Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess3Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess4Text != null && sysPrinter.botMess4Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess4Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess5Text != null && sysPrinter.botMess5Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess5Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess6Text != null && sysPrinter.botMess6Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess6Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess7Text != null && sysPrinter.botMess7Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess7Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess8Text != null && sysPrinter.botMess8Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess8Text+"\n").getBytes(encoding));
			if(sysPrinter != null && sysPrinter.botMess9Text != null && sysPrinter.botMess9Text.length() >0)
			tmpPrintJob.add((sysPrinter.botMess9Text+"\n").getBytes(encoding));
			printFiskaly(order, tmpPrintJob);
			printFiskalTrust(order, tmpPrintJob);
			printQRCode(qrcode, qrcode2,  tmpPrintJob);
		}catch(Exception ex){
			Log.e(TAG, "print order b error " + ex.getMessage());
		}
		HardwareManager.getHM(ePOSApplication.context).writeSlowly(tmpPrintJob, this.getLPQ());
		// The drawer is kicked only on a first print, not a duplicate or reprint, and only without
		// a fiscal device and when needKickDrawer is set. It is also skipped under FiskalTrust and
		// when orderTotal is zero.
		if(!order.isReprint && !ePOSApplication.hasFiscal && !isDup && needKickDrawer){
			if(!ePOSApplication.isFiskalTrust  && order.orderTotal != 0){
				HardwareManager.getHM(ePOSApplication.context).kickDrawer();
			}
		}
	}

}
