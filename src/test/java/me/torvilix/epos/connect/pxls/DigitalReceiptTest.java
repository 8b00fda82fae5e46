package me.torvilix.epos.connect.pxls;

import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import me.torvilix.epos.R;
import me.torvilix.epos.SaleTest;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.printing.FiscalSigningTest;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.SettingsUtils;
import receipt.ReceiptStandIn;

/**
 * The digital receipt (setting DIGITALRECEIPT) after a fast-food cash close: the receipt SDK's
 * stand-in uploads it to the receipt service stand-in and the QR of its URL shows. The manager's
 * SDK start waits 2 x 10 s before a close is handled.
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalReceiptTest {
    static ReceiptStandIn service;

    @Test
    public void closedSaleUploadedAndItsQrShown() throws Exception {
        service = new ReceiptStandIn();
        service.start(21952);
        SettingsUtils.setValue("DIGITALRECEIPT", true);
        SettingsUtils.setValue("DIGITALRECEIPTURL", "http://127.0.0.1:21952");
        // Reloading after both values are written lets the app see them before the order screen
        // opens.
        ePOSApplication.loadSettings(PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context));
        ScreenShowActivity screen = SaleTest.orderScreen();
        ePOSApplication.IS_FAST_FOOD = true; // setting FASTFOOD: a closed order is handed on
        ePOSApplication.AUTO_CLOSE = true;
        FiscalSigningTest.cashSale(screen);

        // This wait covers the manager's SDK start, which the class describes as two 10 s waits.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Show digital receipt?", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Bitmap qr = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.ivQr)).getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel with a row stride of the bitmap width, which is
        // the layout RGBLuminanceSource reads.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The URL is the service base plus /r/ and receipt id 1.
        assertEquals("http://127.0.0.1:21952/r/1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
        assertEquals(1, service.receipts.size());
        assertTrue(service.complete.get("1"));
        JSONArray items = service.receipts.get("1").getJSONObject("order").getJSONArray("orderitems");
        assertEquals("Flat White", items.getJSONObject(0).getString("name"));
        assertEquals("Ham Sandwich", items.getJSONObject(1).getString("name"));
    }

    @AfterClass
    public static void stop() throws Exception {
        // service is set only inside the test, so it may still be null here.
        if (service != null) service.stop();
        SettingsUtils.setValue("DIGITALRECEIPT", false); // SettingUtils may keep these preferences
        Field instance = PxlsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        PxlsManager m = (PxlsManager) instance.get(null);
        if (m != null) {
            EventBus.getDefault().unregister(m);
            // shutdownNow stops the executor taking queued work and interrupts tasks that are
            // running.
            m.executorService.shutdownNow();
            // The field is cleared only after the unregister and shutdown, so no manager is left
            // reachable while still active.
            instance.set(null, null);
        }
    }
}
