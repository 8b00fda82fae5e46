package me.torvilix.epos.connect.crypto;

import me.torvilix.epos.data.Media;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.axept.CreditCardService4Crypto;

/**
 * The crypto-currency payment client: a media of ServiceType 7 pays, or on a negative balance
 * refunds, the order through CreditCardService4Crypto; the refund's scanned code comes back
 * through _refund.
 */
public class CryptoManager {
    private static CryptoManager instance;

    public static synchronized CryptoManager getInstance() {
        if (instance == null) {
            instance = new CryptoManager();
        }
        return instance;
    }

    public void payOrRefund(Media media) {
        CreditCardService4Crypto.getInstance().setMedia(media);
        CreditCardService4Crypto.getInstance().postSale(1.0, ePOSApplication.currentActivity);
    }

    /** The scanned code of the payment to refund (tx is not used: the scan names it). */
    public void _refund(Object tx, String code) {
        CreditCardService4Crypto.getInstance().refund(code);
    }
}
