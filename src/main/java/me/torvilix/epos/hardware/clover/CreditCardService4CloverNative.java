package me.torvilix.epos.hardware.clover;

import android.app.Activity;
import android.text.Html;
import android.util.Log;

import com.calvotro.remote.client.CloverConnector;
import com.calvotro.remote.client.ICloverConnector;

import java.util.Arrays;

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
    private ICloverConnector printer;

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
     * Prints the receipt html as text lines (a table row a line) on the device's printer, through
     * a connector of its own.
     */
    public void printHtml(String html) {
        if (printer == null) {
            printer = new CloverConnector(CreditCardService4Clover.getUSBConfiguration());
            printer.initializeConnection();
        }
        String text = Html.fromHtml(html.replace("</tr>", "<br>").replace("</td>", " ")).toString();
        printer.printText(Arrays.asList(text.split("\n")));
        Log.i(TAG, "printed on the device: " + text);
    }

    /**
     * Started on the first card job (the order screen connects only the USB variant); waits up to
     * 3 seconds for the device to report ready.
     */
    private CreditCardService4Clover connector() {
        CreditCardService4Clover cs = CreditCardService4Clover.getInstance();
        if (!connectorStarted && media != null) {
            cs.init(media);
            cs.connect();
            try {
                for (int i = 0; i < 30 && !cs.deviceReady.get(); i++) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
            }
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
