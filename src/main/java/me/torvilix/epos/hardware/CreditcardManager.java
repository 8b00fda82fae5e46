/*
 * Sends end-of-day reports, sales, voids, refunds and status checks to a card-terminal service
 * chosen by currency and the configured vendor code. The constructor loads the card medias into
 * cards, with matching dialog labels in names. getCS picks one service, builds it and calls init,
 * caches it in currentCS, and gives it a media when it has none. Later calls reuse the cached
 * service until resetCurrentCS clears it. Serial terminals instead keep two services, cs1 and cs2,
 * split by port. postSales records the media that postVoid and postRefund reuse.
 */
package me.torvilix.epos.hardware;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.FunctionList;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.adyen.CreditCardService4Adyen;
import me.torvilix.epos.hardware.alipay.CreditCardService4AliPayPlus;
import me.torvilix.epos.hardware.axept.CreditCardService4Axept;
import me.torvilix.epos.hardware.axept.CreditCardService4Crypto;
import me.torvilix.epos.hardware.clover.CreditCardService4Clover;
import me.torvilix.epos.hardware.clover.CreditCardService4CloverNative;
import me.torvilix.epos.hardware.comercia.CreditCardService4Comercia;
import me.torvilix.epos.hardware.comerciacloud.CreditCardService4ComerciaCloud;
import me.torvilix.epos.hardware.evo.CreditCardService4EVOLane;
import me.torvilix.epos.hardware.evode.CreditCardService4EVODE;
import me.torvilix.epos.hardware.evopax.CreditCardService4EVOPAX;
import me.torvilix.epos.hardware.valrefen.CreditcardService4ValreFen;
import me.torvilix.epos.hardware.valrefen.CreditcardService4ValreFenUK;
import me.torvilix.epos.hardware.igspain.CreditCardService4IGSP;
import me.torvilix.epos.hardware.igtpv.CreditCardService4TPV;
import me.torvilix.epos.hardware.ingenico.CreditCardServiceIP;
import me.torvilix.epos.hardware.ingenico.CreditCardServiceSerial;
import me.torvilix.epos.hardware.kpay.CreditCardService4KPay;
import me.torvilix.epos.hardware.newcastles.CreditCardService4NewCastles;
import me.torvilix.epos.hardware.newcastles.NCSUtils;
import me.torvilix.epos.hardware.paxpositive.CreditCardService4PaxPositive;
import me.torvilix.epos.hardware.pccw.CreditCardService4PCCW;
import me.torvilix.epos.ui.SizeLabel;

public class CreditcardManager{
	/**
	 * Created on the first getCM call, and that call loads the card medias once; later media
	 * changes need an explicit loadAllCardMedias call.
	 */
	public static CreditcardManager instance; 
	/**
	 * cs1 and cs2 are set only by the serial branch of getCS, so hasHoldOrder and updateMessage
	 * see only those two services.
	 */
	public ICreditCardService cs1, cs2, japCS;
	/**
	 * Once set, getCS returns this same service for any media until resetCurrentCS sets it back to
	 * null.
	 */
	public ICreditCardService currentCS;
	private final List<Media> cards = new ArrayList<Media>();
	// display names of the card medias; the last entry is always "Cancel"
	private final List<Spanned> names = new ArrayList<Spanned>();
	/**
	 * Kept so that getFunction can map it when the card dialog fires later.
	 */
	public long eodFunctionID = 0;
	/**
	 * The last loaded media with a CardSchemeLink other than null or "0", whatever its
	 * ServiceType; post prefers it over the first card.
	 */
	private Media default_media = null;
	private Media current_media;
	/**
	 * When true, getCS uses CreditCardServiceIP and CreditCardServiceSerial instead of
	 * CreditCardService4IP and CreditCardService4SerialNew.
	 */
	private boolean NEW_INGENICO = true;

	public CreditcardManager() {
		loadAllCardMedias();
	}

	public static CreditcardManager getCM(){
		if(instance==null) {
			instance = new CreditcardManager();
		}
		return instance;
	}
	
	public Media getCurrentMedia() {
		return current_media;
	}

	/**
	 * Only medias with ServiceType above 0 enter cards, and each adds its label to names at the
	 * same index. The dialog position therefore equals the card index.
	 */
	public void loadAllCardMedias(){
		try {
			cards.clear();
			names.clear();
			List<Media> allMedia = ePOSApplication.cards;
			for(int i=0; i< allMedia.size(); i++) {
				Media m = allMedia.get(i);
				if (m.CardSchemeLink != null && !m.CardSchemeLink.equalsIgnoreCase("0")) {
					default_media = m;
				}
				if (m.ServiceType>0) {
					cards.add(m);
					names.add(getBiggerHtml(m.Name));
				}
			}

			// Added after the loop so "Cancel" sits at index cards.size(); for example, two cards
			// give names of size 3.
			names.add(getBiggerHtml("Cancel"));

			// fall back to the database when the application holds no card medias
			if(cards.size()==0) {
				// Drops the "Cancel" added above so that it is added again after the database
				// medias.
				names.clear();
				List<Media> list = DAO.getInstance().getDao(Media.class).queryForAll();
				if (null != list) {
					for(int i=0; i< list.size(); i++) {
						Media m = list.get(i);
						if (m.CardSchemeLink != null && !m.CardSchemeLink.equalsIgnoreCase("0")) {
							default_media = m;
						}
						if (m.ServiceType>0) {
							cards.add(m);
							names.add(getBiggerHtml(m.Name));
						}
					}
					names.add(getBiggerHtml("Cancel"));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Spanned getBiggerHtml(String str){
		return Html.fromHtml("<size>"+str+"<size>", null, new SizeLabel(130));
	}

	/**
	 * Needs at least one card on the path it takes, because each path except currentCS reuse reads
	 * cards.get(0) or an existing media. With no cards and no NCS, nothing is sent.
	 */
	public void post(long eodFunctionID, final Activity context){

		this.eodFunctionID = eodFunctionID;
		// The NCS check makes the first card carry the report, with no dialog or media choice.
		if(NCSUtils.isNCS()) {
			getCS(cards.get(0)).postXZ(getFunction().second, context);
			return;
		}
		if (cards.size()>1){
			if(currentCS != null) {
				// A cached service is reused as is; the null media keeps resetMedia from changing
				// its media.
				getCS(null).postXZ(getFunction().second, context);
			}
			else
			{
				if(default_media != null)
					getCS(default_media).postXZ(getFunction().second, context);
				else
					getCS(cards.get(0)).postXZ(getFunction().second, context);
				// Clearing the media lets the next getCS call with a real media attach that media
				// through resetMedia.
				currentCS.setMedia(null);
			}
		} else if (cards.size()==1) {
			getCS(cards.get(0)).postXZ(getFunction().second, context);
		}
	}

	public void forceCheck() {
		getCS(cards.get(0)).forceCheck();
	}

	/**
	 * Because of autoDismiss(false) the selection callback must dismiss the dialog itself, and
	 * cancelable(false) forces the user to choose an item.
	 */
	public void buildChooseCardDialog(final Activity context){
		new MaterialDialog.Builder(context)
				.title(getFunction().first+" For Card Machine")
				.theme(Theme.LIGHT)
				.autoDismiss(false)
				.items(names)
				.itemsCallback(new MaterialDialog.ListCallback() {

			@Override
			public void onSelection(MaterialDialog dialog, View itemView,
									int position, CharSequence text) {
				dialog.dismiss();
				// The last item is "Cancel", so it only closes the dialog; any other position is a
				// card index and sends the command to that card's service.
				if (position!=names.size()-1) {
					getCS(cards.get(position)).postXZ(getFunction().second,context);
				}
			}

		}).cancelable(false).build().show();
	}


	// maps the end-of-day function id to (dialog label, terminal command)
	private Pair<String,String> getFunction(){
		// For example, CREDITCARD_X gives the dialog title "X For Card Machine" and sends "XBAL".
		// Any id not listed yields empty strings for both title and command.
		if(eodFunctionID==FunctionList.CREDITCARD_REPRINT || eodFunctionID == 115)
			return new Pair<String, String>("REPRINT", "LASTTICKET");
		else
		if(eodFunctionID==FunctionList.CREDITCARD_DUPLIC)
			return new Pair<String, String>("RECHECK", "CHECKTICKET");
		else
		if(eodFunctionID==FunctionList.CASTLE_TX_DETAIL)
			return new Pair<String, String>("TX", "TX");
		else
		if(eodFunctionID==FunctionList.CREDITCARD_EOD_BANKING)
			return new Pair<String, String>("ZEOD", "EOD");
		else
		if(eodFunctionID==FunctionList.CREDITCARD_X)
			return new Pair<String, String>("X", "XBAL");
		else
		if(eodFunctionID==FunctionList.CREDITCARD_Z)
			return new Pair<String, String>("Z", "ZBAL");
		else
		if(eodFunctionID==FunctionList.CREDITCARD_BREAK_TIMEOUT)
			return new Pair<String, String>("TO", "TO");
		else
			return new Pair<String, String>("", "");
	}

	/**
	 * True if either serial service currently holds an order whose id equals order_id. Services
	 * held only in currentCS are not checked.
	 */
	public boolean hasHoldOrder(final long order_id){
		if(cs1!=null)
			if(hasHoldOrder(cs1,order_id)) return true;
		if(cs2!=null)
			if(hasHoldOrder(cs2,order_id)) return true;
		return false;
	}

	private boolean hasHoldOrder(ICreditCardService cs, final long order_id){

		// The null checks come first because the order, or its id, may be absent on a service that
		// is idle.
		if (cs!=null&&cs.getCurrentOrder()!=null&&cs.getCurrentOrder().id!=null&&
				cs.getCurrentOrder().id==order_id) return true;
		return false;
	}

	public void updateMessage(){
		// Does nothing unless parking is enabled. A service with no message or an empty one is
		// left unchanged.
		if(ePOSApplication.ENABLE_PARK) {
			if (cs1 != null && cs1.getLastMsg() != null && cs1.getLastMsg().length() > 0)
				cs1.updateBtns(cs1.getLastMsg(), cs1.getLastTotal());

			if (cs2 != null && cs2.getLastMsg() != null && cs2.getLastMsg().length() > 0)
				cs2.updateBtns(cs2.getLastMsg(), cs2.getLastTotal());
		}
	}

	public void postSales(final Media t, final double total, final Activity context){
		// Stored so that postVoid, postRefund and updatePAL later reach the service of the same
		// media.
		current_media = t;
		getCS(t).postSale(total, context);
	}

	public void postVoid(final OrderTender ot){
		getCS(current_media).postVoid(ot);
	}

	public void postRefund(final OrderTender ot){
		getCS(current_media).postRefund(ot);
	}

	public void updatePAL() {
		((CreditcardService4ValreFen)getCS(current_media)).updatePAL();
	}

	public void disconnect(){
		// Needs a service cached in currentCS; with none, this throws NullPointerException.
		currentCS.disconnect();
	}

	public void postState(){
		// In the vendor branches every card maps to the same cached service, so that service gets
		// postState once per card.
		for(int i = 0; i<cards.size(); i++){
			getCS(cards.get(i)).postState();
		}
	}

	public void setBGMode(){
		currentCS.setBGMode(true);
	}

	public void resetCurrentCS() {
		// The next getCS call builds or fetches the service again and calls init on it.
		currentCS =null;
	}

	private void resetMedia(Media t) {
		// Sets the media only when the service has none, so a media already attached is kept even
		// when t differs.
		if(currentCS != null && currentCS.getMedia() == null && t != null) {
			currentCS.setMedia(t);
		}
	}

	public ICreditCardService getCS(final Media t){
		// The "JPY" currency check comes before the vendor code, so it wins whatever vendor is
		// set.
		if("JPY".equalsIgnoreCase(ePOSApplication.currency.getCode())){
			if (this.currentCS==null){
				currentCS = new CreditCardService4JAP(ePOSApplication.context);
				currentCS.init(t);
			}
		}else
		if("IGIP".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				if(NEW_INGENICO)
					currentCS = CreditCardServiceIP.getInstance();
				else
					currentCS = CreditCardService4IP.getInstance();
				currentCS.init(t);
			}
		} else
		if("IGSP".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				currentCS = CreditCardService4IGSP.getInstance();
				currentCS.init(t);
			}
		} else
		if("ADYEN".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				currentCS = CreditCardService4Adyen.getInstance();
				currentCS.init(t);
			}
		} else
		if("AXEPT".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				currentCS = CreditCardService4Axept.getInstance();
				currentCS.init(t);
			}
		} else
		if("TPV".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				currentCS = CreditCardService4TPV.getInstance();
				currentCS.init(t);
			}
		} else
		if("KPAY".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				currentCS = CreditCardService4KPay.getInstance();
				currentCS.init(t);
			}
		} else
		if("GPPAXMP".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				currentCS = CreditCardService4PaxPositive.getInstance();
				currentCS.init(t);
			}
		} else
		if("ALIPAYPLUS".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				currentCS = CreditCardService4AliPayPlus.getInstance();
				currentCS.init(t);
			}
		} else
		if("EVOLANE".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				currentCS = CreditCardService4EVOLane.getInstance();
				currentCS.init(t);
			}
		} else
		if("EVODE".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				currentCS = CreditCardService4EVODE.getInstance();
				currentCS.init(t);
			}
		} else
		if("COMERCIA".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			// This choice is read once, when the service is first created; changing CMCADEVICE
			// later has no effect until resetCurrentCS.
			if (this.currentCS==null){
				// a Comercia device id (CMCADEVICE) pays through the Comercia payment app's service
				currentCS = SettingUtils.getInstance().getSetting("CMCADEVICE", "").isEmpty()
						? CreditCardService4Comercia.getInstance() : CreditCardService4ComerciaCloud.getInstance();
				currentCS.init(t);
			}
		} else
		if("EVOPAX".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				currentCS = CreditCardService4EVOPAX.getInstance();
				currentCS.init(t);
			}
		} else
		if("FCC".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				try {
					currentCS = CreditcardService4ValreFen.Companion.getMyInstance();
					currentCS.init(t);
				} catch (Exception ex) {
					// On failure currentCS may stay null, and getCS then returns null.
					Log.e("CARD","FCC FAILED " + ex.getMessage());
				}

			} else {
				// ValreFen services replace their media on every call where t is not null,
				// unlike the other vendors.
				if (t!=null) {
					currentCS.setMedia(t);
				}
			}
		} else
		if("FCCUK".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				try {
					currentCS = CreditcardService4ValreFenUK.Companion.getMyInstance();
					currentCS.init(t);
				} catch (Exception ex) {
					Log.e("CARD","FCC FAILED " + ex.getMessage());
				}

			} else {
				if (t!=null) {
					currentCS.setMedia(t);
				}
			}
		} else
		if("PCCW".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				try {
					currentCS = CreditCardService4PCCW.getInstance();
					currentCS.init(t);
				} catch (Exception ex) {
					Log.e("CARD", "error " + ex);
				}
			}
		} else
		if("ALIPAYPLUS".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				try {
					currentCS = CreditCardService4AliPayPlus.getInstance();
					currentCS.init(t);
				} catch (Exception ex) {
					Log.e("CARD", "error " + ex);
				}
			}
		} else
		if("CRYPTO".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			if (this.currentCS==null){
				try {
					currentCS = CreditCardService4Crypto.getInstance();
					currentCS.init(t);
				} catch (Exception ex) {
					Log.e("CARD", "error " + ex);
				}
			}
		} else
		if("NCS".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)){
			// This branch only sets the media and does not call init.
			if (this.currentCS==null){
				try {
					currentCS = CreditCardService4NewCastles.getInstance();
					currentCS.setMedia(t);
				} catch (Exception ex) {
				}
			}
		} else
		if("CLOVER".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)) {
			if (this.currentCS == null) {
				if (ePOSApplication.CLOVER_FLEX)
					currentCS =  CreditCardService4CloverNative.getInstance();
				else
					currentCS =  CreditCardService4Clover.getInstance();
				currentCS.init(t);
			}
		}else
		if (t!=null) {
			// serial terminals: port "4" or totals media 26 use cs1, everything else cs2
			if (!"4".equalsIgnoreCase(t.getPort())&&t.TotalsMediaID!=26){
				if (cs2==null) {
					if(NEW_INGENICO)
						cs2 = new CreditCardServiceSerial();
					else
						cs2 = new CreditCardService4SerialNew(ePOSApplication.context);
					cs2.init(t);
				}
				currentCS = cs2;
			} else {
				if (cs1==null) {
					cs1 = new CreditCardServiceSerial();
					cs1.init(t);
				}
				currentCS = cs1;
			}

		}

		// When no branch matched (an unknown vendor code with a null media), currentCS keeps its
		// earlier value, which may be null.
		resetMedia(t);
		
		return currentCS;

	}
}
