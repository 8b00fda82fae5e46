/*
 * Offers a digital receipt for each closed order and shows the receipt's link as a QR code.
 * Construction registers on the default EventBus, queues SDK setup on a single worker thread and
 * loads printer message lines into a CheckInfo. On each OrderCloseEvent the worker asks the user.
 * On OK, posttx serialises the CheckInfo and the order with fastjson and sends them to the receipt
 * SDK, whose success callback shows the returned URL in a QR dialog on the UI thread. The executor
 * has one thread, so setup, prompts and sends run strictly in the order they were submitted.
 */
package me.torvilix.epos.connect.pxls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvetra.platforms.android.Platform;
import com.lanvetra.receipt.DigitalReceipt;
import com.lanvetra.receipt.DigitalReceiptException;
import com.lanvetra.receipt.DigitalReceiptManager;
import com.lanvetra.receipt.IDRMInitCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.torvilix.epos.R;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.SystemPrinter;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.event.OrderCloseEvent;
import me.torvilix.epos.ui.UIManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PxlsManager {

    private final static String TAG = "PPPXXX";
    private String API_KEY = "YOUR_API_KEY";
    /**
     * Created by getInstance on first use. The constructor is public too, and each direct new
     * registers another subscriber and starts another worker.
     */
    private static PxlsManager instance;
    /**
     * Holds the dialog from the latest showQR call and is overwritten by each call.
     */
    private AlertDialog dialog = null;

    /**
     * Single-thread pool, so submitted tasks run one at a time in submission order.
     */
    ExecutorService executorService;
    /**
     * Built once in the constructor. If loading the printer fails, it keeps its identifiers but
     * its header and footer lines stay null.
     */
    private CheckInfo checkInfo;


    private DigitalReceipt lastEmvReceipt;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static PxlsManager getInstance() {
        if (instance == null) {
            instance = new PxlsManager();
        }
        return instance;
    }

    public PxlsManager() {
        Log.e(TAG, "new instance pxlsmanager");
        executorService = Executors.newFixedThreadPool(1);
        // From here on, every posted OrderCloseEvent reaches onOrderCloseEvent on this instance.
        EventBus.getDefault().register(this);
        // Setup is the first task queued on the worker, so any order-close task waits until setup
        // has returned.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                initSDK();
            }
        });
        try {
            checkInfo = new CheckInfo();
            // Printer messages are read from the row with id 1, and the cast expects that row to
            // be a SystemPrinter.
            checkInfo.build((SystemPrinter) DAO.getInstance().getDao(SystemPrinter.class).queryForId(1));
        }catch (Exception te){
            Log.e(TAG, te.getMessage());
        }
    }

    public void init() {
        Log.e(TAG, "pxlmanager started");

    }

    /**
     * Runs on the worker thread. It gives the SDK the application context, registers callbacks
     * that only log, starts initialisation, then sleeps 10 s before setting the API key and
     * another 10 s after. The worker is therefore held for about 20 s before any queued prompt
     * runs.
     */
    private void initSDK(){
        try{
            Log.e(TAG, "start initSDK");
            Platform.setContext(ePOSApplication.context);
            DigitalReceiptManager.registerInitCallback(new IDRMInitCallback() {
                @Override
                public void onDRMInitSuccess() {
                    try{
                        Log.e(TAG, "call back sdk inited");

                    }catch(Exception te){
                        Log.e(TAG, "set api key error " + te.getMessage());
                    }

                }

                @Override
                public void onDRMInitFailed() {
                    Log.e(TAG, "call back SDK initialization failed.");

                }

                @Override
                public void onDRMPreInit() {
                    Log.e(TAG, "call back SDK pre-initialized.");


                }
            });
            // Nothing here waits on the callbacks above. Only the fixed sleeps separate
            // initialize, setApiKey and later queued tasks.
            DigitalReceiptManager.initialize();
            Log.e(TAG, "method initialized");
            Thread.sleep(10000);
            DigitalReceiptManager.setApiKey(API_KEY);
            Thread.sleep(10000);
        }catch (Exception e){
            Log.e(TAG, "init sdk error " + e.getMessage());
        }
    }
    /**
     * EventBus calls this for each posted OrderCloseEvent, on the posting thread by default, so
     * the real work is handed to the worker.
     */
    @Subscribe
    public void onOrderCloseEvent(final OrderCloseEvent event) {
        // Runs on the worker thread, 1 s after close. Any exception is only logged.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    askForPrint(event.getOrder());
                }catch (Exception e){
                    Log.e(TAG, "ask for print error " + e.getMessage());
                }
            }
        });
    }

    /**
     * Called on the worker thread. It shows a confirm prompt on the current activity. A clicked
     * view tagged "OK" queues posttx for this order, and any other tag does nothing.
     */
    private void askForPrint(final Order order){
        UIManager.askConfirm(ePOSApplication.currentActivity, "Show digital receipt?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTag must be non-null here, because toString is called on it directly.
                if("OK".equals(v.getTag().toString())){
                    // The send is queued on the worker instead of running inside the click
                    // handler.
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            posttx(order);
                        }
                    });
                }
            }
        }, null);
    }


    /**
     * Must run on the UI thread, and posttx reaches it through UIManager.runUI. It inflates
     * dialog_qrcode, adds a Close button that only dismisses the dialog, and shows a 200-pixel QR
     * code of url.
     */
    private void showQR(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ePOSApplication.currentActivity);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        View v = ePOSApplication.currentActivity.getLayoutInflater().inflate(R.layout.dialog_qrcode, null);
        ImageView ivQr = (ImageView) v.findViewById(R.id.ivQr);
        TextView tvPayTitle = (TextView) v.findViewById(R.id.tvPay);
        builder.setView(v);
        tvPayTitle.setText("Scan QR for Digital Receipt Link");
        // If getQR returns null, the image view is given no bitmap.
        ivQr.setImageBitmap(getQR(url, 200));
        dialog = builder.show();
    }


    /**
     * Encodes contents as a QR matrix and copies it pixel by pixel into a d-by-d RGB_565 bitmap,
     * black for set cells and white otherwise. For d = 200 that makes 40,000 setPixel calls.
     * Returns null when zxing throws WriterException.
     */
    public static Bitmap getQR(String contents, int d) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            BitMatrix bitMatrix = writer.encode(contents, BarcodeFormat.QR_CODE, d, d);
            Bitmap bmp = Bitmap.createBitmap(d, d, Bitmap.Config.RGB_565);
            for (int x = 0; x < d; x++) {
                for (int y = 0; y < d; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;
        } catch (WriterException e) {
            return null;
        }

    }

    /**
     * Runs on the worker thread. It serialises a Print holding the shared checkInfo and this order
     * into one JSON string and asks the SDK to create a complete receipt from it. Failures
     * reported by the SDK reach onFailure and are only logged. Exceptions thrown while building
     * the request are caught and logged too.
     */
    public void posttx(Order order){


        try {
            Print print = new Print();
            print.checkInfo = checkInfo;
            print.order = order;
            // fastjson names the top-level keys after Print's fields, checkInfo and order.
            final String payload = JSON.toJSONString(print);
            Log.e(TAG, "sending payload " + " " + payload);
            DigitalReceiptManager.CreateOrUpdateCallback callback = new DigitalReceiptManager.CreateOrUpdateCallback() {
                @Override
                public void onSuccess(DigitalReceipt receipt) {
                    lastEmvReceipt = receipt;
                    // The URL is read on the callback's thread, and only the dialog work is passed
                    // to the UI thread.
                    final String preUrl = receipt.getUrl();
                    Log.e(TAG, "pre-generated URL: " + preUrl);
                    UIManager.runUI(new Runnable() {
                        @Override
                        public void run() {
                            showQR(preUrl);
                        }
                    });

                }

                @Override
                public void onFailure(DigitalReceiptException exception) {
                    Log.e(TAG, "failed with message - " + exception.getMessage());
                }
            };

            DigitalReceiptManager.create()
                    .setReceiptData(payload)
                    .setComplete(true)
                    .execute(callback);

        }catch (Exception ex){
            Log.e(TAG, "failed with message - " + ex.getMessage());
        }

    }
}
