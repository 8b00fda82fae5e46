package me.torvilix.epos.connect.crypto;

import android.util.Log;

import me.torvilix.epos.data.Media;
import me.torvilix.epos.ui.UIManager;

/**
 * The crypto-currency payment client (its payment service is not in the tree): a media of
 * ServiceType 7 pays or refunds through it, and a scanned refund code comes back through
 * _refund. Without the payment service nothing is paid or refunded: each call tells the cashier
 * that the service is not connected.
 */
public class CryptoManager {
    private static final String TAG = "CRYPTO";
    private static CryptoManager instance;

    public static synchronized CryptoManager getInstance() {
        if (instance == null) {
            instance = new CryptoManager();
        }
        return instance;
    }

    public void payOrRefund(Media media) {
        Log.e(TAG, "payOrRefund: crypto payment service not connected");
        UIManager.alertUI("Crypto payment service not connected", 3000);
    }

    public void _refund(Object tx, String code) {
        Log.e(TAG, "refund " + code + ": crypto payment service not connected");
        UIManager.alertUI("Crypto payment service not connected", 3000);
    }
}
