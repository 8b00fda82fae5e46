package me.torvilix.epos.hardware;

import android.app.Activity;
import android.content.Context;

import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The card service CreditcardManager uses whenever the currency is JPY, whatever CARD_VENDOR
 * says. No terminal link for it exists in the app, so a card sale is refused with a message and
 * the order stays open for another media.
 */
public class CreditCardService4JAP implements ICreditCardService {

    private static final String NO_TERMINAL = "No card terminal for JPY";

    private final Context context;
    private Media media;

    public CreditCardService4JAP(Context context) {
        this.context = context;
    }

    @Override
    public void init(Media media) {
        this.media = media;
    }

    @Override
    public void setMedia(Media media) {
        this.media = media;
    }

    @Override
    public Media getMedia() {
        return media;
    }

    @Override
    public void postSale(double exchange, Activity activity) {
        UIManager.alertUI(NO_TERMINAL, 5000);
        EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());
    }

    @Override
    public void postVoid(OrderTender ot) {
    }

    @Override
    public void postRefund(OrderTender ot) {
    }

    @Override
    public void postXZ(String command, Activity activity) {
        UIManager.alertUI(NO_TERMINAL, 5000);
    }

    @Override
    public void postState() {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void forceCheck() {
    }

    @Override
    public void setBGMode(boolean bgMode) {
    }

    @Override
    public Order getCurrentOrder() {
        return null;
    }

    @Override
    public String getLastMsg() {
        return "";
    }

    @Override
    public String getLastTotal() {
        return "";
    }

    @Override
    public void updateBtns(String lastMsg, String lastTotal) {
    }
}
