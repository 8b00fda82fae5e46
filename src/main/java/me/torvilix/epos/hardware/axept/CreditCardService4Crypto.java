package me.torvilix.epos.hardware.axept;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import me.torvilix.epos.hardware.TerminalCardService;
import me.torvilix.epos.ui.UIManager;

/**
 * The crypto-currency payment service: CreditcardManager picks it when CARD_VENDOR is "CRYPTO",
 * and CryptoManager pays a crypto media (ServiceType 7) through it. A refund's reference is
 * scanned: the camera scanner answers ScreenShowActivity's request 9998, which hands the code on
 * through CryptoManager._refund.
 */
public class CreditCardService4Crypto extends TerminalCardService {
    public static final int SCAN_REFUND = 9998;
    private static CreditCardService4Crypto instance;

    private CreditCardService4Crypto() {
        super("CRYPTO");
    }

    public static synchronized CreditCardService4Crypto getInstance() {
        if (instance == null) instance = new CreditCardService4Crypto();
        return instance;
    }

    /** Opens the camera scanner; without one the code is typed. */
    @Override
    protected void askReference(Activity activity) {
        try {
            Activity a = activity != null ? activity : UIManager.getActivity();
            a.startActivityForResult(new Intent("com.summi.scan").setPackage("com.sunmi.sunmiqrcodescanner"), SCAN_REFUND);
        } catch (ActivityNotFoundException e) {
            super.askReference(activity);
        }
    }
}
