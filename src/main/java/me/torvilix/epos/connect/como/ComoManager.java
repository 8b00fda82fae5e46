/*
 * Connects the point-of-sale order to a remote loyalty service: it looks up members, applies
 * returned deals and asset benefits as order financials, pays with member credit, and reports
 * closed or voided purchases. Each network step runs as a job on one single-thread executor, so
 * requests and their log tickets happen one at a time and in the order they were submitted.
 * checkMember stores the member's phone in checkPhoneNumber, and later payment and asset calls
 * send it; closing an order clears it. Closed purchases are not sent directly but saved as
 * JobQueue rows, which a background thread retries whenever a signal is put into needCheck.
 * Applied benefits are kept in the order itself, as tagged financials and JSON remarks that
 * getPurchase and _submitPurchase read back later.
 */
package me.torvilix.epos.connect.como;

import android.os.Environment;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.j256.ormlite.stmt.QueryBuilder;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.torvilix.epos.LogManager;
import me.torvilix.epos.OrderManager;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.connect.como.data.ComoLine;
import me.torvilix.epos.connect.como.data.CustomerEmail;
import me.torvilix.epos.connect.como.data.CustomerPhone;
import me.torvilix.epos.connect.como.data.CustomerQR;
import me.torvilix.epos.connect.como.data.ErrorResponseRoot;
import me.torvilix.epos.connect.como.data.ItemNet;
import me.torvilix.epos.connect.como.data.MeanOfPayment;
import me.torvilix.epos.connect.como.data.PaymentCard;
import me.torvilix.epos.connect.como.data.Purchase;
import me.torvilix.epos.connect.como.data.asset.RedeemCode;
import me.torvilix.epos.connect.como.data.deal.Benefit;
import me.torvilix.epos.connect.como.data.deal.Deal;
import me.torvilix.epos.connect.como.data.deal.ExtendedData;
import me.torvilix.epos.connect.como.data.deal.NonRedeemableCause;
import me.torvilix.epos.connect.como.data.deal.RedeemAsset;
import me.torvilix.epos.connect.como.data.member.Asset;
import me.torvilix.epos.connect.como.data.member.Balance;
import me.torvilix.epos.connect.como.data.member.GetMember;
import me.torvilix.epos.connect.como.data.member.Root;
import me.torvilix.epos.connect.como.data.payment.PaymentRequestRoot;
import me.torvilix.epos.connect.como.data.payment.PaymentResponseRoot;
import me.torvilix.epos.connect.como.data.submit.SubmitDeal;
import me.torvilix.epos.connect.como.data.submit.SubmitPurchaseRequestRoot;
import me.torvilix.epos.connect.como.data.submit.SubmitRedeemAsset;
import me.torvilix.epos.connect.como.data.voidpurchase.VoidPurchase;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.JobQueue;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.event.OnUpdateButtonStatus;
import me.torvilix.epos.event.OrderCloseEvent;
import me.torvilix.epos.function.funcs.ComoFunction;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.ui.ISetValue;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.OrderUIUpdateEvent;
import me.torvilix.epos.utils.NetworkUtils;
import me.torvilix.epos.utils.SettingsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * Used as a lazily created singleton from getInstance; the constructor loads the reference records
 * and starts the background upload thread.
 */
public class ComoManager {

	/**
	 * Log tag for android.util.Log; COMO_TAG with the same text is the prefix written into order
	 * data.
	 */
	String TAG = "COMO";
    /**
     * Asset key that checkAsset skips instead of sending as a redeemable asset.
     */
    String KEY_NO_ASSET ="NOKEY";
    String KEY_CODE = "VOUCHER_CODE";
    String KEY_PAY_CREDIT = "PAYCREDIT";
    /**
     * Middle segment of an OrderFinancial response ("COMO:TYPE_DEAL:key"), which tells
     * _submitPurchase whether the key goes into deals or redeemAssets.
     */
    String TYPE_DEAL = "TYPE_DEAL";
    String TYPE_ASSET = "TYPE_ASSET";
    String COMO_TAG = "COMO";
    /**
     * Prefix for a member-credit tender's sn and vendor, "COMOCONFIRM:<confirmation>";
     * _submitPurchase looks for it to report that tender as memberCredit.
     */
    String COMO_CONFIRM_TAG = "COMOCONFIRM";
    
	private static ComoManager instance;
	/**
	 * Discount record that processBenefit reuses as a template for each Como financial; its Amount
	 * and Name are overwritten before every addOF.
	 */
	Discount orderDiscount = null;
	/**
	 * Media used to name and group member-credit tenders; when it is null, processPayment falls
	 * back to fixed values.
	 */
	Media pointsMedia = null;
	Discount itemDiscount = null;
	Media balanceMedia = null;
	/**
	 * Identifier of the current loyalty customer, shared by checkMember, _payment and checkAsset,
	 * and reset to "" when an order closes.
	 */
	String checkPhoneNumber = "";
	
	/**
	 * Formats purchase open times as UTC timestamps; the constructor sets the time zone, so any
	 * use before construction would format in local time.
	 */
	private final DateFormat DF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	private ComoAPI mApi = null;
    private final List<String> plus = new ArrayList<>();
    /**
     * Wake-up signals for the upload thread; only whether an entry is present matters, and the
     * thread clears the queue after each wake-up, so many signals cause one pass.
     */
    private BlockingQueue<String> needCheck = new ArrayBlockingQueue<String>(100);
    /**
     * One worker thread, so member checks, payments, asset checks and submissions never overlap
     * and share logManager one ticket at a time.
     */
    ExecutorService mExecutorService;
    private static final String WORKING_FOLDER = Environment.getExternalStorageDirectory()+"/como/";
    public LogManager logManager;

	public ComoManager() {
		// Set before anything else so every later DF.format call yields the UTC time that the 'Z'
		// suffix in the pattern claims.
		DF.setTimeZone(TimeZone.getTimeZone("UTC"));
	    // If any step in this block throws, the error is only logged and the later steps are
	    // skipped; for example, a failing discount query leaves both discounts, both media, the
	    // upload thread and the EventBus registration unset.
	    try {
	        logManager = new LogManager(WORKING_FOLDER);
			mExecutorService = Executors.newSingleThreadExecutor();
			// The base URL comes from the COMOURL setting, with a built-in default when it is
			// unset.
			mApi = ComoApiHelper.getInstance(SettingsUtils.getString("COMOURL", "https://api.prod.bcomo.com")).createService(ComoAPI.class);
			// Picks two discount records by fixed record IDs; if several match, the last one in
			// the list wins.
			List<Discount> lds = DAO.getInstance().getDao(Discount.class).queryForAll();
			for(int i=0;i<lds.size();i++) {
				Discount d = lds.get(i);
				if(d.recordID.longValue()==3002) orderDiscount = d;
				if(d.recordID.longValue()==3000) itemDiscount = d;
			}
			List<Media> lms = DAO.getInstance().getDao(Media.class).queryForAll();
			for(int i=0;i<lms.size();i++) {
				Media m = lms.get(i);
				// A media whose name starts with "Como Payment" becomes balanceMedia, and because
				// of the else it is never also taken as pointsMedia, even when its record ID
				// matches.
				if(m.Name.startsWith("Como Payment")) balanceMedia = m;
				else if(m.recordID.longValue() == 700) pointsMedia = m;
			}
			// Starts the upload thread, then sends one signal so that jobs still pending from
			// earlier runs are retried right away.
			uploadJQ();
			addToQueue();
	        // Registration lets onOrderClose and onUpdateButtonStatus receive their events.
	        EventBus.getDefault().register(this);
        }catch (Exception e) {
			Log.e(TAG,"error init "+e.getMessage());
		}
	}

    private void addToQueue() {
        // ArrayBlockingQueue.add throws when the queue is full, so the capacity check turns a full
        // queue into a no-op; a pending signal already guarantees another pass.
        if(needCheck.remainingCapacity() >0)
            needCheck.add("");
    }


    /**
     * Removes loyalty from the current order: the customer link is cleared, so a later close
     * submits no customer, every Como discount financial is removed, and a void is sent to the
     * service.
     */
    public void voidPurchase() {
	    Order o = ePOSApplication.getCurrentOrder();
		o.vipID = "";

		List<OrderFinancial> ofs = o.orderFinancials;
		// Como financials are first copied into tmp so that removePayment, which may change
		// orderFinancials, does not disturb the loop that scans it.
		List<OrderFinancial> tmp = new ArrayList<>();
		for(int i=0;i<ofs.size();i++) {
			OrderFinancial of = ofs.get(i);
			if(of.type.longValue()==OrderFinancial.FINANCIAL_COMO) tmp.add(of);
		}

		for(int i=0;i<tmp.size();i++)
		OrderManager.getInstance().removePayment(tmp.get(i),null);

		_submitVoidPurchase(o);
	}

	/**
	 * Records a discount on the order line whose itemIndex, as text, equals lineID ignoring case,
	 * keeping a running ComoLine JSON in that line's remark.
	 */
	private void processOI(String lineID, double disc, String name) {
		List<Orderitem> ol = ePOSApplication.getCurrentOrder().orderitems;
		for(int i=0;i<ol.size();i++) {
			Orderitem oi = ol.get(i);
			if((oi.itemIndex+"")
					.equalsIgnoreCase(lineID)) {
			    try {
                    String remark = oi.remark;
                    ComoLine cl;
                    // A remark that already holds Como data is extended: for example name "A" with
                    // total 2.0 plus a discount of 1.5 named "B" gives name "A,B" and total 3.5.
                    if (remark != null && remark.contains("COMO")) {
                        cl = JSON.parseObject(oi.remark, ComoLine.class);
                        cl.name += ","+ name;
                        cl.discID = 3000;
                        cl.total += disc;
                    } else {
                        cl = new ComoLine();
                        cl.name = name;
                        cl.discID = 3000;
                        cl.total = disc;
                    }
                    // If parsing the old remark fails, the exception is swallowed and the remark
                    // stays as it was.
                    oi.remark = JSON.toJSONString(cl);
                }catch (Exception e) {
			        //ignore
                }
			}
		}

	}

	/**
	 * Converts one benefit's per-line details into ItemNet entries, marks each affected order line
	 * through processOI, and returns the list as JSON for the financial's vendor field, which
	 * mapNetDiscountForEachId parses back later.
	 */
	public String processNetDiscount(Benefit b, String name) {

		List<ExtendedData> eds = b.extendedData;
		List<ItemNet> ins = new ArrayList<>();
		for(int i=0;i<eds.size();i++) {
			ExtendedData ed = eds.get(i);
			ItemNet in = new ItemNet();
			in.discount = ed.discount;
			in.lineId = ed.item.lineId;
			in.netAmount = ed.item.netAmount;
			ins.add(in);
			// The discount comes in cents: it passes through BeeScale.getValue and is divided by
			// 100, so a raw 250 reaches processOI as 2.5 if the scaling leaves it unchanged.
			double disc = Double.parseDouble(ed.discount+"");
			disc = BeeScale.getValue(disc)/100;
			processOI(ed.item.lineId, disc, name);
		}

		return JSON.toJSONString(ins);
	}

	/**
	 * Adds up the cent discounts of all Como financials per line id into map; for example, two
	 * financials holding -200 and -100 for line "3" leave map["3"] = -300.
	 */
	public void mapNetDiscountForEachId(HashMap<String, Integer> map, Order lo) {
		List<OrderFinancial> ofs = lo.orderFinancials;
		for(int i=0;i<ofs.size();i++) {
			OrderFinancial of = ofs.get(i);
			try {
				// A financial with a missing type or vendor, or vendor text that is not an ItemNet
				// array, throws inside the try and is skipped.
				if(of.type.longValue()==OrderFinancial.FINANCIAL_COMO) {
					String v = of.vendor;
					List<ItemNet> itemNets = JSON.parseArray(v, ItemNet.class);
					for(int j=0;j<itemNets.size();j++) {
						ItemNet itemNet = itemNets.get(j);
						if(map.containsKey(itemNet.lineId)) {
							int k = map.get(itemNet.lineId);
							map.put(itemNet.lineId, k+itemNet.discount);
						}else {
							map.put(itemNet.lineId, itemNet.discount);
						}
					}
				}
			}catch (Exception e) {}
		}
	}

	/**
	 * Appends a non-tender Como financial, copied from discount d, to the current order; the
	 * response tag "COMO:<type>:<key>" is what _submitPurchase later splits to report the deal or
	 * asset.
	 */
	public void addOF(Discount d, String type, String key, Benefit b){
		try {
			Order o = ePOSApplication.getCurrentOrder();
			OrderFinancial orderFinancial = new OrderFinancial();
			orderFinancial.reportGroup = orderFinancial.payID = d.recordID;

			orderFinancial.value = d.Amount;
			orderFinancial.name = d.Name;
			orderFinancial.isTender = false;
			orderFinancial.isPercent = false;
			orderFinancial.orderTime = new Date();
			orderFinancial.termID = ePOSApplication.termID;
			orderFinancial.type = OrderFinancial.FINANCIAL_COMO;
			orderFinancial.order = o;
			// Creates the financials list on first use, so the first discount can be added to an
			// order that has none yet.
			if (o.orderFinancials == null)
				o.orderFinancials = new ArrayList<>();
			orderFinancial.total = d.Amount;
			o.orderFinancials.add(orderFinancial);
			orderFinancial.response = COMO_TAG+":"+type+":"+key;
			orderFinancial.employee_id = ePOSApplication.employee.recordID;
			orderFinancial.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
			orderFinancial.orderTime = new Date();
			// This is computed after the financial is already in the list; if processNetDiscount
			// throws, the entry stays in the order with vendor unset, and the catch below only
			// logs it.
			orderFinancial.vendor = processNetDiscount(b,d.Name);
		}catch (Exception e) {
			Log.e("CHG", "add discount error "+e.getMessage());
		}

		Log.e("CHG","discunt added");
	}
	
	
	/**
	 * Creates the single instance on first call; every caller shares the fields above, including
	 * checkPhoneNumber and the executor.
	 */
	public static ComoManager getInstance() {
		if(instance == null) instance = new ComoManager();
		return instance;
	}

	public void checkPoints() {
		ComoFunction.getInstance().checkPoints(ePOSApplication.currentActivity);
	}

	@Subscribe
	public void onOrderClose(OrderCloseEvent e) {
		Log.e(TAG,"on order closed");
		checkPhoneNumber = "";
		Order order = e.getOrder();
		String vipID = order.vipID;
		_submitPurchase(vipID != null && vipID.startsWith(COMO_TAG)?order.vipID.substring(5):null, order);
	}

	/**
	 * Runs after a member-credit tender has been added: an order with no balance left is saved at
	 * once, otherwise the screen is refreshed and the user is told the credit was taken.
	 */
	private void handleClose() {
		Order currentOrder = ePOSApplication.getCurrentOrder();
		if(currentOrder.isZeroBalance()) {
			new SaveOrderTask(currentOrder,ePOSApplication.employee, true).execute();
		}else
		{
			EventBus.getDefault().post(new OrderUIUpdateEvent());
			UIManager.alertUI("Points Deduct Successfully", 5000,true);
		}
	}

	/**
	 * Entry point from the confirm dialog in checkMember; it sends the amount through _payment,
	 * which reads the customer from the checkPhoneNumber field instead of the parameter.
	 */
	private void usePoints(double v, String checkPhoneNumber) {
		_payment(v);
	}


	/**
	 * Looks up a member from a typed or scanned code on the worker thread; with _needDebitPoints
	 * it offers to pay with the member's credit, otherwise it lists the member's assets for
	 * redemption through checkAsset.
	 */
	public void checkMember(String code, boolean _needDebitPoints) {
		UIManager.showProgressTextInUI("Processing...");
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					logManager.start();
                // Without a connection the job stops at once, but the finally below still writes
                // the CHECK_MEMBER ticket.
                if(!NetworkUtils.isOnline())
                {
                    UIManager.hideProgressTextInUI();
                    logManager.add("error","No internet connection");
                    UIManager.alertUI("Loyalty not available, please try later!", 5000);
                    return;
                }
				// a trailing "q" marks a scanned code
				checkPhoneNumber = code.endsWith("q") ? code.substring(0, code.length()-1) : code;

				Root r;

				Log.e(TAG,"check member "+checkPhoneNumber);
				GetMember gm;
				if(checkPhoneNumber.length()<=5) gm = new GetMember(new CustomerQR(checkPhoneNumber));
				else if(checkPhoneNumber.contains("@")) gm = new GetMember(new CustomerEmail(checkPhoneNumber)); 
				else gm = new GetMember(new CustomerPhone(checkPhoneNumber));
				Log.e(TAG,"to check "+JSON.toJSONString(gm));
                Order currentOrder = ePOSApplication.getCurrentOrder();
                // The current basket is attached, so the service can judge the member's deals
                // against it.
                Purchase purchase = getPurchase(currentOrder);
				gm.purchase = purchase;
				String s = JSON.toJSONString(gm);
                logManager.add(s);
				// Building a separate call just to read its URL leaves the call that is actually
				// sent untouched, because a Retrofit call may be executed only once.
				logManager.add(mApi.checkMember(s).request().url().toString());
                logManager.add(s);
                Response<String> checkMember = null;
                try {
                    checkMember = mApi.checkMember(s).execute();
                    UIManager.hideProgressTextInUI();
                    // A non-200 status, an empty body or a body that does not parse all leave r
                    // null and lead to "Member not found".
                    if(checkMember.code() == 200
                            && checkMember.body()!=null) {
                       try {
                           r = JSON.parseObject(checkMember.body(), Root.class);
                       }catch (Exception e) {
                           r = null;
                       }
                    }else
                    {
                        r= null;
                    }

					if(r!=null && r.membership!=null) {
                        logManager.add("RESPONSE",checkMember.body(),"","","",
                                JSON.toJSONString(r,SerializerFeature.PrettyFormat,SerializerFeature.WriteMapNullValue));
						// The order is linked to the member's phone, and the stored customer
						// switches from the typed code to that phone for later payment and asset
						// calls.
						currentOrder.vipID = COMO_TAG+":"+r.membership.phoneNumber;
						checkPhoneNumber = r.membership.phoneNumber;
						if(_needDebitPoints) {
							Balance b = r.membership.creditBalance.balance;
                            // Credit arrives in cents: nonMonetary 2500 gives a score of 25.0.
                            double score = b.nonMonetary * 1.0 / 100;

                            int i = b.monetary;
                            double maxUse = currentOrder.getBalance();

                            // Caps the use at whichever is smaller, the score or the order
                            // balance: with a score of 25.0 and a balance of 18.40 the offer is
                            // 18.40.
                            maxUse = maxUse > score?score:maxUse;

							// An order with nothing left to pay, or a member with no credit, gives
							// maxUse 0, and the job ends with an alert before any dialog appears.
							if (maxUse == 0) {
								UIManager.alertUI("No balance to use!", 5000);
								return;
							}
                            NumberFormat df = ePOSApplication.currency.getDF();
                            // Copied into a final local because the dialog callback is an
                            // anonymous class and needs an effectively final value.
                            double finalMaxUse = maxUse;
                            UIManager.showMessageInUI(ePOSApplication.currentActivity,
                                    r.membership.firstName+" "+r.membership.lastName+"\n",
                                    "Credit Balance     : "+df.format(score)+"\n" +
                                            "Sale Amount        : "+df.format(currentOrder.getBalance())+"\n" +
                                            "Credits to be used : "+df.format(maxUse)+"\n" , "Use Credits ",
                                    new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            usePoints(finalMaxUse,checkPhoneNumber);
                                        }
                                    });
						}else {
							// Shown only as the dialog's header line; the list entries are the
							// member's assets.
							String  score = "Credit               : "+ePOSApplication.currency.getDF().format(BeeScale.getValue(r.membership.creditBalance.balance.nonMonetary * 1.0 / 100));
							ArrayList<Asset> assets = r.membership.assets;
							UIManager.showItemsMultipleChoice(
									ePOSApplication.currentActivity, "Choose Asset", score, assets,
									new MaterialDialog.ListCallbackMultiChoice() {
										@Override
										public boolean onSelection(MaterialDialog dialog,
																   Integer[] which, CharSequence[] text) {
											// Chosen indices are mapped back to asset keys in
											// selection order and sent as one asset request; an
											// empty selection only closes the dialog.
											if (which.length >0 ) {
												List<String> al = new ArrayList<>();
												for(int k=0;k<which.length;k++) al.add(assets.get(which[k]).key);
												checkAsset(al,false);
											}
											dialog.dismiss();
											return false;
										}
									},
									false
							);
						}
					}else
					{
                        logManager.add("RESPONSE","Member Not Found!");
                        UIManager.alertUI("Member not found",5000);
                    }
                }catch(Exception e) {
					Log.e(TAG,"error "+e.getMessage());
					UIManager.hideProgressTextInUI();
					UIManager.alertUI("Loyalty not available, please try later!", 5000);
				}

				}catch (Exception e) {
					Log.e(TAG,"error "+e.getMessage());
					logManager.add("error "+e.getMessage());
				}finally {
					logManager.logTicket("CHECK_MEMBER");
				}
			}
		});
	}
	
	/**
	 * Turns a cent amount into currency units: 1250 becomes 12.5 before BeeScale.getValue.
	 */
	public double getDouble(long balance) {
		return BeeScale.getValue(balance * 1.0 / 100);
	}

	/**
	 * Only the first redeemed asset is read; an empty redeemAssets list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public String getReason(me.torvilix.epos.connect.como.data.deal.Root root) {
		NonRedeemableCause nonRedeemableCause = root.redeemAssets.get(0).nonRedeemableCause;
		if (nonRedeemableCause != null)
			return nonRedeemableCause.message;
		return "";
	}
	
	/**
	 * Falls back to "DISC" when the first entry of redeemAssets is null; as in getReason, an empty
	 * list throws.
	 */
	public String getDiscName(me.torvilix.epos.connect.como.data.deal.Root root) {
		RedeemAsset a = root.redeemAssets.get(0);
		if (a!=null)
			return a.name;
		return "DISC";
	}
	
	/**
	 * Shows one alert at the first non-redeemable asset and stops looking; processComo still goes
	 * on to apply the benefits that did come back.
	 */
	private void showError(ArrayList<me.torvilix.epos.connect.como.data.deal.RedeemAsset> as) {
		if(as!=null && !as.isEmpty()) {
			for(int i=0;i<as.size();i++) {
				RedeemAsset a = as.get(i);
				if(!a.redeemable) {
					UIManager.alertUI("Error - Items in offer not in the basket!",5000,false);
					return;
				}
			}
		}
	}
	
	/**
	 * Applies a service response to the current order: every benefit of every deal, then of every
	 * redeemed asset, goes through processBenefit, tagged TYPE_DEAL or TYPE_ASSET with the owner's
	 * key and name.
	 */
	private void processComo(me.torvilix.epos.connect.como.data.deal.Root root) {
		List<Deal> ds = root.deals;
		if(ds!=null && !ds.isEmpty()) {
			for(int i=0;i<ds.size();i++) {
				Deal deal = ds.get(i);
				List<Benefit> bs = deal.benefits;
				if(bs!=null && !bs.isEmpty()) {
					for(int j=0;j<bs.size();j++)
						processBenefit(bs.get(j), TYPE_DEAL, deal.key, deal.name);
				}
			}
		}
		
		
		ArrayList<me.torvilix.epos.connect.como.data.deal.RedeemAsset> as = root.redeemAssets;


		showError(as);


		if(as!=null && !as.isEmpty()) {
			for(int i=0;i<as.size();i++) {
				RedeemAsset asset = as.get(i);
				List<Benefit> bs = asset.benefits;
				if(bs!=null && !bs.isEmpty()) {
					for(int j=0;j<bs.size();j++) {
						processBenefit(bs.get(j), TYPE_ASSET, asset.key, asset.name);
					}
				}
			}
		}
	}

	/**
	 * Turns a successful payment response into a member-credit tender on the current order; a null
	 * response or any status other than "ok" changes nothing.
	 */
	private void processPayment(PaymentResponseRoot prr) {
		if (prr!=null && prr.status.equalsIgnoreCase("ok")) {
			double total = 0;
			try {
				// The first payment's amount comes back as negative cents, so -1840 becomes 18.40;
				// the tiny constant shifts the value upward before BeeScale.getValue. If the list
				// is missing or empty the tender total stays 0.
				total = BeeScale.getValue(prr.payments.get(0).amount * -1.0/100+0.000001);
			}catch (Exception e) {
			}


			OrderTender orderTender = new OrderTender();

			if(pointsMedia!= null) {
				orderTender.payID = pointsMedia.recordID;
				orderTender.reportGroup = pointsMedia.TotalsMediaID;
				orderTender.value = 0.0;
				orderTender.name = pointsMedia.Name;
			}else
			{
				orderTender.payID = 700L;
				orderTender.reportGroup = 1L;
				orderTender.value = 0.0;
				orderTender.name = "Loyalty Cash";
			}
			orderTender.isTender = true;
			orderTender.isPercent = false;
			orderTender.orderTime = new Date();
			orderTender.termID = ePOSApplication.termID;
			Order currentOrder = ePOSApplication.getCurrentOrder();
			orderTender.order = currentOrder;

			orderTender.total = total;
			currentOrder.orderTenders.add(orderTender);

			// Both sn and vendor carry the confirmation, which _submitPurchase later reads from
			// vendor as the memberCredit details.
			orderTender.sn = COMO_CONFIRM_TAG+":"+prr.confirmation;
			orderTender.employee_id = ePOSApplication.employee.recordID;
			orderTender.employee_name= ePOSApplication.employee.FirstName+" "+ePOSApplication.employee.LastName;
			orderTender.orderTime = new Date();
			orderTender.vendor = COMO_CONFIRM_TAG+":"+prr.confirmation;
			orderTender.response = JSON.toJSONString(prr);
			// Runs only when the payment succeeded. A zero-balance order is saved; otherwise the
			// screen is refreshed and an alert is shown.
			handleClose();
		}
	}


	/**
	 * Turns one benefit into a Como financial when its cent sum is non-zero; it relies on
	 * orderDiscount having been found in the constructor.
	 */
	private void processBenefit(Benefit b, String type,String key, String name) {
		double a = getDouble(b.sum);
		if (a!=0) {
			// The shared orderDiscount is changed before each addOF, which copies Amount and Name
			// into a new financial, so earlier financials keep their own values.
			orderDiscount.Amount = a;
			if (name!=null)
				orderDiscount.Name = name;
			else
				orderDiscount.Name = b.type;
			// The benefit's own name is used when given, otherwise its type, padded or cut by
			// leftAdjust to 22 characters.
			orderDiscount.Name = StringUtil.leftAdjust(orderDiscount.Name, 22);
			addOF(orderDiscount, type, key, b);
		}
	}

	
	
	/**
	 * Returns the current order's id as text, asking for a new id when the order has none: from
	 * the local DBService on the server terminal, otherwise from the server through WSClient.
	 */
	public String getTXID() {
		Order currentOrder = ePOSApplication.getCurrentOrder();
		if(currentOrder.id!=null) return currentOrder.id+"";
		if(ePOSApplication.IS_SERVER) {
			try {
				// A failure to get an id is swallowed; the id stays null and the method returns
				// the text "null".
				currentOrder.id = (Long)DBService.getInstance().execute(DBServiceType.NEW_ORDER_ID, null);
			}catch(Exception e) {
			}
		}else {
			try {
				currentOrder.id = WSClient.getInstance().execClient("ORDER_ONLY_UPDATE", currentOrder, Long.class);
			}catch(Exception e) {
			}
		}
		return currentOrder.id+"";
		
	}

	public void init() {
	}

	/**
	 * Asks the cashier for a credit amount and pays it through _payment; text that is not a number
	 * ends in the catch with "Invalid Amount".
	 */
	public void inputPayCredit() {
		UIManager.askAmount(ePOSApplication.currentActivity, "Input Credit Payment Amount", new ISetValue() {
			@Override
			public void setValue(String v) {
				try {
					double amt = Double.parseDouble(v);
					amt = BeeScale.getValue(amt);
					amt = amt*100;
					// The amount is rounded to whole cents, so an amount below half a cent after
					// scaling is rejected.
					if (Math.round(amt)<=0) {
						UIManager.alertUI("Invalid Amount",5000);
						return;
					}
					// _payment expects currency units, not cents
					_payment(Math.round(amt) / 100.0);
				}catch (Exception e) {
					UIManager.alertUI("Invalid Amount",5000);
				}
			}
		});
	}
	
	


	/**
	 * Charges v currency units of member credit for the stored customer, sending the current
	 * basket with it; a 200 reply becomes a tender through processPayment, and any other status
	 * shows the service's first error message.
	 */
	public void _payment(double v) {

		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
			try {
				Order currentOrder = ePOSApplication.getCurrentOrder();
				logManager.start();
				PaymentRequestRoot paymentRequestRoot = new PaymentRequestRoot();
				paymentRequestRoot.customer = (new CustomerPhone(checkPhoneNumber));

				paymentRequestRoot.purchase = getPurchase(currentOrder);

				// Converted to whole cents: 18.4 becomes 1840.
				paymentRequestRoot.amount = (int) Math.round(v * 100);
                String body = JSON.toJSONString(paymentRequestRoot);


                logManager.add(mApi.payment(body).request().url().toString());
                logManager.add("REQUEST","", JSON.toJSONString(paymentRequestRoot,
						SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue));
				try {
					Response<String> r = mApi.payment(body).execute();
					logManager.add("RESPONSE",r.code()+"");
					if (r.code() ==200) {
						PaymentResponseRoot prr = JSON.parseObject(r.body(), PaymentResponseRoot.class);
						logManager.add("","", JSON.toJSONString(prr,
								SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue));
						processPayment(prr);
					}else {
						// The error body is parsed as the service's error format; if it is missing
						// or different, the inner catch only logs, with no alert.
						String eb = r.errorBody().string();
						logManager.add("",eb);
						ErrorResponseRoot err = JSON.parseObject(eb, ErrorResponseRoot.class);
						UIManager.alertUI(err.errors.get(0).message,5000);
					}
				}catch(Exception e) {
					Log.e(TAG,"error "+e.getMessage());
				}
			}catch(Exception e1) {
				Log.e(TAG,"ft error"+e1.getMessage());
			}finally {
				logManager.logTicket("PAYMENT");
                // The order screen is refreshed on every outcome, success or failure.
                EventBus.getDefault().post(new OrderUIUpdateEvent());
			}
			}
		});
	}

    /**
     * Same payment flow as _payment, but v is already in cents and the basket is built inline,
     * with each line's net taken from linetotal rather than from stored Como discounts.
     */
    public void _paymentOLD(final int v) {

        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Order currentOrder = ePOSApplication.getCurrentOrder();
                    logManager.start();
                    PaymentRequestRoot paymentRequestRoot = new PaymentRequestRoot();
                    paymentRequestRoot.customer = (new CustomerPhone(checkPhoneNumber));

                    Purchase purchase = new Purchase();

                    purchase.openTime = DF.format(currentOrder.startTime);

                    purchase.transactionId = getTXID();
                    purchase.relatedTransactionId = purchase.transactionId;

                    purchase.totalAmount = (int) BeeScale.getValue(currentOrder.getTotal() * 100);
                    purchase.orderType = "DINEIN";
                    purchase.employee = "BLEEP";
                    purchase.items = new ArrayList<>();

                    for(int i=0;i<currentOrder.orderitems.size();i++) {
                        Orderitem oi = currentOrder.orderitems.get(i);
                        me.torvilix.epos.connect.como.data.asset.Item item = new me.torvilix.epos.connect.como.data.asset.Item();
                        item.lineId = oi.itemIndex+"";
                        item.code = oi.itemID+"";
                        item.name = oi.name;
                        item.departmentCode = oi.department_id+"";
                        item.departmentName = oi.department_name;
                        item.quantity = (int)oi.qty;
                        item.grossAmount = (int)(oi.price * oi.qty *100);
                        item.netAmount = (int)(oi.linetotal * 100);
                        item.tags = new ArrayList<>();
                        purchase.items.add(item);

                    }


                    paymentRequestRoot.purchase = purchase;
                    paymentRequestRoot.amount = v;
                    String body = JSON.toJSONString(paymentRequestRoot);


                    logManager.add(mApi.payment(body).request().url().toString());
                    logManager.add("REQUEST","", JSON.toJSONString(paymentRequestRoot,SerializerFeature.PrettyFormat,SerializerFeature.WriteMapNullValue));
                    try {
                        Response<String> r = mApi.payment(body).execute();
                        logManager.add("RESPONSE",r.code()+"");
                        if (r.code() ==200) {
                            PaymentResponseRoot prr = JSON.parseObject(r.body(), PaymentResponseRoot.class);
                            logManager.add("","", JSON.toJSONString(prr,SerializerFeature.PrettyFormat,SerializerFeature.WriteMapNullValue));
                            processPayment(prr);
                        }else {
                            String eb = r.errorBody().string();
                            logManager.add("",eb);
                            ErrorResponseRoot err = JSON.parseObject(eb, ErrorResponseRoot.class);
                            UIManager.alertUI(err.errors.get(0).message,5000);
                        }
                    }catch(Exception e) {
                        Log.e(TAG,"error "+e.getMessage());
                    }
                }catch(Exception e1) {
                    Log.e(TAG,"ft error"+e1.getMessage());
                }finally {
                    logManager.logTicket("PAYMENT");
                    EventBus.getDefault().post(new OrderUIUpdateEvent());
                }
            }
        });
    }

	/**
	 * Wraps a submit request as a new pending job: its id is the current time in milliseconds, it
	 * starts at status 0 with no retries, and it is keyed by the order id.
	 */
	private JobQueue newJQ(String json, Order currentOrder) {
		JobQueue jq = new JobQueue();
		jq.id = System.currentTimeMillis();
		jq.requestID = currentOrder.id + "";
		jq.request = json;
		jq.requestType = JobQueue.TYPE_JOB_COMO_SUBMIT;
		jq.status = 0l;
		jq.setSubmitTime(new Date());
		jq.setLastTime(new Date());
		jq.setRetry(0L);
		return jq;
	}

	/**
	 * Returns the text after the last colon when s contains "TOKEN": "TOKEN:ab:cd" gives "cd".
	 * Anything else, including null, gives "".
	 */
	private String getToken(String s) {
		if (s != null && s.contains("TOKEN")) {
			String tmp[] = s.split(":");
			return tmp[tmp.length - 1];
		}
		return "";
	}

    /**
     * Builds the closing report for an order (customer, basket, payments and applied deals and
     * assets) and saves it as a JobQueue row for the upload thread to send instead of sending it
     * here.
     */
    public void _submitPurchase(String vipID, Order order) {
	    mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
					logManager.start();
                    SubmitPurchaseRequestRoot root = new SubmitPurchaseRequestRoot();
                    root.customers = new ArrayList<>();
                    if (vipID!=null) root.customers.add(new CustomerPhone(vipID));

                    Purchase purchase = getPurchase(order);
                    purchase.meansOfPayment = new ArrayList<>();
                    List<OrderTender> tenders = order.orderTenders;
                    for (int i = 0; i < tenders.size(); i++) {
                        OrderTender orderTender = tenders.get(i);
                        MeanOfPayment mp = new MeanOfPayment();
                        // Tender total in cents, rounded to the nearest cent.
                        mp.amount = (int) Math.round(orderTender.total * 100);
                        mp.type = orderTender.name;
						logManager.add(orderTender.sn);
                        // A member-credit tender is reported as "memberCredit" with its
                        // confirmation taken from the part after the first colon of vendor; if
                        // there is no colon the details stay unset.
                        if (orderTender.vendor != null && orderTender.vendor.contains(COMO_CONFIRM_TAG)) {
                            mp.type = "memberCredit";
                            try
                            {

                            mp.details = orderTender.vendor.split(":")[1];
                            }catch (Exception e) {
                            }
                        } else if (orderTender.sn != null && orderTender.sn.contains("TOKEN")) {
                            PaymentCard pc = new PaymentCard();
                            pc.token = orderTender.vendor.split(":")[1];
                            pc.identificationToken = getToken(orderTender.sn);
                            mp.paymentCard = pc;
                            mp.type = "credit_card";
                        }


                        purchase.meansOfPayment.add(mp);
                    }

                    root.purchase = purchase;
                    root.deals = new ArrayList<>();
                    root.redeemAssets = new ArrayList<>();
                    List<OrderFinancial> ofs = order.orderFinancials;
                    int discount = 0;
                    for (int i = 0; i < ofs.size(); i++) {
                        OrderFinancial of = ofs.get(i);
                        try {
                            if (of.type.longValue() == OrderFinancial.FINANCIAL_COMO) {
                                // The response "COMO:TYPE_ASSET:k1" splits into type "TYPE_ASSET"
                                // and key "k1"; a key that itself holds a colon would keep only
                                // its first segment.
                                String tmp[] = of.response.split(":");
                                if (tmp[1].equalsIgnoreCase(TYPE_DEAL)) {
                                    SubmitDeal sd = new SubmitDeal();
                                    sd.key = tmp[2];
                                    sd.appliedAmount = Math.abs((int) Math.round(of.total * 100));
                                    root.deals.add(sd);
                                } else if (tmp[1].equalsIgnoreCase(TYPE_ASSET)) {
                                    SubmitRedeemAsset sd = new SubmitRedeemAsset();
                                    sd.key = tmp[2];
                                    sd.appliedAmount = Math.abs((int) Math.round(of.total * 100));
                                    root.redeemAssets.add(sd);
                                }
                            } else {
                                // Every non-Como financial counts toward the general discount in
                                // absolute cents: -1.50 and -0.75 add up to 225.
                                discount += Math.abs((int) Math.round(of.total * 100));
                            }
                        } catch (Exception e) {
							logManager.add("error\n",e.getMessage());
                        }
                    }
                    purchase.totalGeneralDiscount = discount;
                    String s = JSON.toJSONString(root);

                    logManager.add(mApi.cancelPurchase(s).request().url().toString());
                    logManager.add("REQUEST","",JSON.toJSONString(root, SerializerFeature.PrettyFormat,SerializerFeature.WriteMapNullValue));

					JobQueue jq = newJQ(s, order);
					// createOrUpdate stores the job before addToQueue wakes the thread, so the
					// worker's query already finds it.
					DAO.getInstance().getDao(JobQueue.class).createOrUpdate(jq);
					addToQueue();

                } catch (Exception e1) {
                    Log.e(TAG, "ft error" + e1.getMessage());
					logManager.add("error\n"+e1.getMessage());
                } finally {
					logManager.logTicket("SUBMIT_PURCHASE");
				}
            }
        });
    }

    /**
     * Starts the thread that sends queued submissions; the query it reruns on each wake-up is
     * built once here and selects submit jobs whose status is below STATUS_DONE_OK.
     */
    private void uploadJQ() {
        try {

            final QueryBuilder qry = DAO.getInstance().getDao(JobQueue.class).queryBuilder();
            qry.where().eq("requestType", JobQueue.TYPE_JOB_COMO_SUBMIT).and().lt("status", JobQueue.STATUS_DONE_OK);
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean active = true;
                    while (active) {
                        try {
                            // Blocks until some signal arrives, then clear drops any extra signals
                            // so that a burst leads to a single pass over the jobs.
                            String signal = needCheck.take();
                            needCheck.clear();
                            List<JobQueue> jqs = qry.query();
                            // Sets the pending-job count shown elsewhere; each successful send
                            // lowers it by one.
                            ePOSApplication.COMO_JOBS = jqs.size();
                            for (int i = 0; i < jqs.size(); i++) {
                                JobQueue jobQueue = jqs.get(i);
                                try {
									Response<String> rs = null;
									// A request body containing "confirmation" goes to the
									// cancelPurchase endpoint, any other body to submitPurchase.
									if(jobQueue.request.contains("confirmation")) rs = mApi.cancelPurchase(jobQueue.request).execute();
									else rs = mApi.submitPurchase(jobQueue.request).execute();
									if(rs.code() == 200) {
										jobQueue.result = rs.body();
										jobQueue.resultCode = "200";
										jobQueue.status = JobQueue.STATUS_DONE_OK;
										ePOSApplication.COMO_JOBS--;
									}else
                                    {
                                        jobQueue.result = rs.errorBody().string();
                                        jobQueue.status = JobQueue.STATUS_DONE_FAILED;
                                        jobQueue.resultCode = ""+rs.code();
                                    }

									// A 5-second pause after each reply, success or not, spaces
									// out the requests.
									Thread.sleep(5000);
                                } catch (Exception e){
                                    // Network or parsing errors count as retries: at 100 the job
                                    // is marked STATUS_DONE_FAILED for good, otherwise
                                    // STATUS_FAILED with the error message, and the thread pauses
                                    // 60 seconds before the next job.
                                    jobQueue.retry++;
                                    if(jobQueue.retry>=100) {
                                        jobQueue.status = JobQueue.STATUS_DONE_FAILED;
                                        jobQueue.result = "TWO MANY RETRY";
                                    }else{
                                        jobQueue.status = JobQueue.STATUS_FAILED;
                                        jobQueue.result = e.getMessage();
                                    }
                                    Thread.sleep(60000);
                                } finally {
									// Each job's new state is saved whatever the outcome, and the
									// event lets the deferred-submission button refresh its
									// status.
									DAO.getInstance().getDao(JobQueue.class).createOrUpdate(jobQueue);
                                    EventBus.getDefault().post(new OnUpdateButtonStatus());
                                }
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            });
            th.start();
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void onUpdateButtonStatus(OnUpdateButtonStatus e) {
	    DeferrComoButtonUpdator.updateStatusButton();
    }

    /**
     * Asks the service for deals that apply to the current basket without any customer or asset; a
     * 200 reply is applied through processComo, and other replies are ignored without an alert.
     */
    public void checkNonMember() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
            try {
                Order currentOrder = ePOSApplication.getCurrentOrder();
                logManager.start();
                me.torvilix.epos.connect.como.data.asset.Root aroot = new me.torvilix.epos.connect.como.data.asset.Root();
                aroot.customers = new ArrayList<>();

                aroot.redeemAssets = new ArrayList<>();

                Purchase purchase = new Purchase();
                purchase.openTime = DF.format(currentOrder.startTime);

                purchase.transactionId = getTXID();
                purchase.relatedTransactionId = purchase.transactionId;

                // Totals and line amounts are cast to int, which cuts off fractions of a cent
                // instead of rounding.
                purchase.totalAmount = (int) BeeScale.getValue(currentOrder.getTotal() * 100);

                purchase.orderType = "DINEIN";
                purchase.employee = "BLEEP";
                purchase.items = new ArrayList<>();

                for (int i = 0; i < currentOrder.orderitems.size(); i++) {
                    Orderitem oi = currentOrder.orderitems.get(i);
                    me.torvilix.epos.connect.como.data.asset.Item item = new me.torvilix.epos.connect.como.data.asset.Item();
                    item.lineId = oi.itemIndex + "";
                    item.code = oi.itemID + "";
                    item.name = oi.name;
                    item.departmentCode = oi.department_id + "";
                    item.departmentName = oi.department_name;
                    item.quantity = (int) oi.qty;
                    item.grossAmount = (int) (oi.price * oi.qty * 100);
                    item.netAmount = (int) (oi.linetotal * 100);
                    item.tags = new ArrayList<>();
                    purchase.items.add(item);

                }

                aroot.purchase = purchase;
                String body = JSON.toJSONString(aroot);
                logManager.add(mApi.getAssets(body).request().url().toString());
                logManager.add(body);
                try {
                    Response<String> response = mApi.getAssets(body).execute();
                    if (response.code() == 200) {
                        me.torvilix.epos.connect.como.data.deal.Root dealRoot = JSON.parseObject(response.body(), me.torvilix.epos.connect.como.data.deal.Root.class);
                        processComo(dealRoot);
                        logManager.add("RESPONSE",response.body(),"","","", JSON.toJSONString(dealRoot,SerializerFeature.PrettyFormat,SerializerFeature.WriteMapNullValue));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error " + e.getMessage());
                }
            } catch (Exception e1) {
                Log.e(TAG, "ft error" + e1.getMessage());
            }finally {
		        logManager.logTicket("CHECK_ASSET");
            }
            }
        });
    }

    /**
     * Sends a void for the current order to the service; a non-200 reply shows its HTTP message,
     * and the screen is refreshed either way.
     */
    private void _submitVoidPurchase(Order o) {
	    mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Order currentOrder = ePOSApplication.getCurrentOrder();
					logManager.start();


					me.torvilix.epos.connect.como.data.voidpurchase.Root
					root = new me.torvilix.epos.connect.como.data.voidpurchase.Root();
					VoidPurchase purchase = new VoidPurchase();
					purchase.openTime = DF.format(currentOrder.startTime);
					purchase.transactionId = getTXID();
					purchase.totalAmount = (int) BeeScale.getValue(currentOrder.getTotal() * 100);
					root.purchase = purchase;
					String body = JSON.toJSONString(root);
					logManager.add(mApi.voidPurchase(body).request().url().toString());
					logManager.add(body);
					try {
						Response<String> response = mApi.voidPurchase(body).execute();
						if(response.code() == 200) {
							logManager.add("RESPONSE",response.body());
						}else {
							logManager.add("RESPONSE", response.message());
							UIManager.alertUI(response.message(),5000);
						}
					}catch(Exception e) {
						logManager.add("RESPONSE","error\n",e.getMessage());
						Log.e(TAG, "error " + e.getMessage());
					}
									
                	
                } catch (Exception e1) {
                    Log.e(TAG, "ft error" + e1.getMessage());
                }finally {
                	logManager.logTicket("VOID_PURCHASE");
                	EventBus.getDefault().post(new OrderUIUpdateEvent());
                }
            }
        });
    }

    private void proceesRedeemAsset(me.torvilix.epos.connect.como.data.deal.Root dealRoot) {
    }


    /**
     * Builds the basket from the order with each line's net taken from linetotal, without the
     * stored Como discounts that getPurchase uses.
     */
    private Purchase getPurchase1(Order currentOrder) {
        Purchase purchase = new Purchase();
        purchase.openTime = DF.format(currentOrder.startTime);

        purchase.transactionId = getTXID();
        purchase.relatedTransactionId = purchase.transactionId;

        purchase.totalAmount = (int) BeeScale.getValue(currentOrder.getTotal() * 100);
        purchase.orderType = "DINEIN";
        purchase.employee = "BLEEP";
        purchase.items = new ArrayList<>();
        for (int i = 0; i < currentOrder.orderitems.size(); i++) {
            Orderitem oi = currentOrder.orderitems.get(i);
            me.torvilix.epos.connect.como.data.asset.Item item = new me.torvilix.epos.connect.como.data.asset.Item();
            item.lineId = oi.itemIndex+ "";
            item.code = oi.itemID + "";
            item.name = oi.name;
            item.departmentCode = oi.department_id + "";
            item.departmentName = oi.department_name;
            item.quantity = (int) oi.qty;
            item.grossAmount = (int) (oi.price * oi.qty * 100);
            item.netAmount = (int) (oi.linetotal * 100);
            item.tags = new ArrayList<>();
            purchase.items.add(item);
        }
        return purchase;
    }
    /**
     * Builds the basket sent with member, payment, asset and submit requests: each line's net is
     * its gross plus the Como discounts already recorded for that line.
     */
    private Purchase getPurchase(Order currentOrder) {
        Purchase purchase = new Purchase();
        purchase.openTime = DF.format(currentOrder.startTime);

        // A closed order's purchase keeps its own id: the next check may already be current.
        purchase.transactionId = currentOrder.id != null ? currentOrder.id + "" : getTXID();
        purchase.relatedTransactionId = purchase.transactionId;

        purchase.totalAmount = (int) BeeScale.getValue(currentOrder.getTotal() * 100);
        purchase.orderType = "DINEIN";
        purchase.employee = "BLEEP";

        // Como discounts already applied, summed per line id
        HashMap<String,Integer> map = new HashMap<>();
        // Line discounts come from the ItemNet JSON saved in each Como financial's vendor field by
        // addOF.
        mapNetDiscountForEachId(map,currentOrder);
        purchase.items = new ArrayList<>();
        for (int i = 0; i < currentOrder.orderitems.size(); i++) {
            Orderitem oi = currentOrder.orderitems.get(i);
            me.torvilix.epos.connect.como.data.asset.Item item = new me.torvilix.epos.connect.como.data.asset.Item();
            item.lineId = oi.itemIndex+ "";
            item.code = oi.itemID + "";
            item.name = oi.name;
            item.departmentCode = oi.department_id + "";
            item.departmentName = oi.department_name;
            item.quantity = (int) oi.qty;
            item.grossAmount = (int) BeeScale.getValue(oi.price *  oi.qty * 100);
			int disc = 0;
			if (map.containsKey(item.lineId)) {
				disc = map.get(item.lineId);
			}
            // A line with gross 1000 and stored discount -250 is sent with net 750; a stored
            // discount of -1200 would give -200, which the next line raises to 0.
            item.netAmount = disc + item.grossAmount;
			if(item.netAmount <= 0) item.netAmount = 0;
            item.tags = new ArrayList<>();
            purchase.items.add(item);
        }
        return purchase;
    }


	/**
	 * Requests the benefits for a list of asset keys or voucher codes against the current basket
	 * and applies them through processComo; the stored customer is added only when checkMember has
	 * set one.
	 */
	public void checkAsset(List<String> asset, boolean _isCode) {

		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					Order currentOrder = ePOSApplication.getCurrentOrder();
					logManager.start();
					me.torvilix.epos.connect.como.data.asset.Root aroot = new me.torvilix.epos.connect.como.data.asset.Root();
					aroot.customers = new ArrayList<>();
					if (checkPhoneNumber != null && !checkPhoneNumber.isEmpty()) {
						aroot.customers.add(new CustomerPhone(checkPhoneNumber));
					}
					aroot.redeemAssets = new ArrayList<>();
					for (int i = 0; i < asset.size(); i++) {
						String a = asset.get(i);
						// With _isCode every string is sent as a redeem code; otherwise each is an
						// asset key, and entries equal to KEY_NO_ASSET, ignoring case, are left
						// out.
						if (_isCode) {
							aroot.redeemAssets.add(new RedeemCode(a));
						} else {
							if (!a.equalsIgnoreCase(KEY_NO_ASSET)) {
								aroot.redeemAssets.add(new me.torvilix.epos.connect.como.data.asset.RedeemAsset(a));
							}
						}
					}

					aroot.purchase = getPurchase(currentOrder);
					String body = JSON.toJSONString(aroot);
					logManager.add(mApi.getAssets(body).request().url().toString());
					logManager.add(body);
					try {
						Response<String> response = mApi.getAssets(body).execute();
						if (response.code() == 200) {
							me.torvilix.epos.connect.como.data.deal.Root dealRoot = JSON.parseObject(response.body(), me.torvilix.epos.connect.como.data.deal.Root.class);
							processComo(dealRoot);
							logManager.add("RESPONSE", response.body(), "", "", "", JSON.toJSONString(dealRoot, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue));
						} else {
							logManager.add("RESPONSE", response.message());
							UIManager.alertUI(response.message(), 5000);
						}
					} catch (Exception e) {
						logManager.add("RESPONSE", "error\n", e.getMessage());
						Log.e(TAG, "error " + e.getMessage());
					}

				} catch (Exception e1) {
					Log.e(TAG, "ft error" + e1.getMessage());
				} finally {
					// The log ticket is named by request kind, and the screen is refreshed whether
					// the call succeeded or failed.
					if (_isCode)
						logManager.logTicket("CHECK_VOUCHER");
					else
						logManager.logTicket("CHECK_ASSET");
					EventBus.getDefault().post(new OrderUIUpdateEvent());
				}
			}
		});
	}
}
