// Stand-in for the app's card services whose terminal link is not in the tree (AXEPT, CRYPTO,
// IGSP, PCCW): CreditcardManager picks one by CARD_VENDOR. With no terminal to talk to it behaves
// as an unconnected terminal: every post is declined with a message and no tender is added.
package me.torvilix.epos.hardware;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;

public class UnconnectedCreditCardService implements ICreditCardService {
    private final String TAG;
    private Media media;

    protected UnconnectedCreditCardService(String tag) {
        TAG = tag;
    }

    private void notConnected(final Activity activity, String what) {
        Log.e(TAG, what + ": terminal not connected");
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, TAG + " terminal not connected", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void init(Media media) {
        if (media != null) this.media = media;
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
        notConnected(activity, "sale");
    }

    @Override
    public void postVoid(OrderTender ot) {
        notConnected(null, "void");
    }

    @Override
    public void postRefund(OrderTender ot) {
        notConnected(null, "refund");
    }

    @Override
    public void postXZ(String command, Activity activity) {
        notConnected(activity, command);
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
        return null;
    }

    @Override
    public String getLastTotal() {
        return null;
    }

    @Override
    public void updateBtns(String lastMsg, String lastTotal) {
    }
}
