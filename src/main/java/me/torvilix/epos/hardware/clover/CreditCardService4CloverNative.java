package me.torvilix.epos.hardware.clover;

import android.app.Activity;
import android.util.Log;

import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.hardware.ICreditCardService;

/**
 * The Clover Flex variant (CLOVER_FLEX): the POS runs on the Clover device itself. Card jobs go
 * through the same Clover connector as CreditCardService4Clover; receipts are printed on the
 * device's printer.
 */
public class CreditCardService4CloverNative implements ICreditCardService {

    private static final String TAG = "CLOVERNATIVE";

    private static CreditCardService4CloverNative instance;

    private Media media;
    private boolean connectorStarted = false;

    public static CreditCardService4CloverNative getInstance() {
        if (instance == null) {
            instance = new CreditCardService4CloverNative();
        }
        return instance;
    }

    /**
     * Called with null by the receipt printers, which only need the service to exist.
     */
    @Override
    public void init(Media media) {
        this.media = media;
    }

    /**
     * The receipt html is handed to the device printer; the connector offers no print call, so
     * it is only logged here.
     */
    public void printHtml(String html) {
        Log.e(TAG, "no Clover printer reachable, receipt not printed");
    }

    private CreditCardService4Clover connector() {
        CreditCardService4Clover cs = CreditCardService4Clover.getInstance();
        if (!connectorStarted && media != null) {
            cs.init(media);
            cs.connect();
            connectorStarted = true;
        }
        return cs;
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
        connector().postSale(exchange, activity);
    }

    @Override
    public void postVoid(OrderTender ot) {
    }

    @Override
    public void postRefund(OrderTender ot) {
    }

    @Override
    public void postXZ(String command, Activity activity) {
        connector().postXZ(command, activity);
    }

    @Override
    public void postState() {
    }

    @Override
    public void disconnect() {
        if (connectorStarted) {
            CreditCardService4Clover.getInstance().disconnect();
            connectorStarted = false;
        }
    }

    @Override
    public void forceCheck() {
    }

    @Override
    public void setBGMode(boolean bgMode) {
    }

    @Override
    public Order getCurrentOrder() {
        return CreditCardService4Clover.getInstance().getCurrentOrder();
    }

    @Override
    public String getLastMsg() {
        return CreditCardService4Clover.getInstance().getLastMsg();
    }

    @Override
    public String getLastTotal() {
        return CreditCardService4Clover.getInstance().getLastTotal();
    }

    @Override
    public void updateBtns(String lastMsg, String lastTotal) {
    }
}
