/*
 * Drives a customer-facing pole display in one of three modes read from preferences: a character
 * LCM written through a device file, a serial POSMEDIA link that carries framed JSON or base64
 * bitmaps, or a DUAL presentation. Callers pass orders and strings to addJob or addBitmapJob.
 * These go through RxRelay relays, where the regular order relay keeps only the last order per
 * second, into one bounded queue. A single worker thread takes each item and sends it to the
 * handler for the configured type. For LCM, each order shown starts a timer thread that later
 * posts to a second queue, and another thread then redraws the site name and date; the constructor
 * creates the relays and threads only when not running on an emulator or handheld.
 */
package me.torvilix.epos;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Base64;

import android_serialport_api.SerialPort;

import com.alibaba.fastjson.JSON;
import com.jakewharton.rxrelay2.PublishRelay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.utils.LogUtils;
import me.torvilix.epos.utils.ThreadUtils;

public class PiDisplayManager {

    String TAG = "PIDISPLAY";
    PublishRelay<String> bmRelay;

    /**
     * Seconds without a new job before the LCM returns to its idle text; converted to milliseconds
     * where the timer sleeps.
     */
    private final int TIMEOUT = 30;
    private int BAUD_RATE = 115200;
    /**
     * Always two decimals, with a minus sign for negatives: 1234.5 becomes "1234.50" and -3
     * becomes "-3.00".
     */
    public static DecimalFormat DF = new DecimalFormat("###0.00;-###0.00");
    /**
     * Loaded from settings in the constructor; while false, isMC also clears the MasterCard status
     * bit on every order it checks.
     */
    public static boolean SHOW_MASTER_CARD = false;


    /**
     * Default only; the constructor replaces it with the POSMEDIAPORT preference.
     */
    private static String POSMEIDA_PORT = "/dev/ttyPL0";
    /**
     * Opened lazily by reopenPort on the first POSMEDIA or bitmap job, and set back to null when
     * closed.
     */
    SerialPort mPort;
    OutputStream os;
    /**
     * The LCM idle timer that is currently pending; the worker interrupts it before handling each
     * new item.
     */
    Thread timeoutThread;

    /**
     * Separates the base64 image from the barcode URL inside a single bitmap job string.
     */
    private static String splitter = "PAYMENT";

    private static final String device_path = "/dev/cm402_dev";

    public static PiDisplayManager instance;

    private String POLE_TYPE = "";

    /**
     * Shared by all three relays; each subscriber checks for free room first, so an item that
     * finds the queue full is dropped instead of blocking the relay.
     */
    BlockingQueue<Object> queue = new ArrayBlockingQueue<>(1000);
    /**
     * Only the arrival of a token matters, never its text; each token triggers one redraw of the
     * idle screen.
     */
    BlockingQueue<String> timeoutqueue = new ArrayBlockingQueue<>(1000);

    public static PiDisplayManager getInstance() {
        if (instance == null)
            instance = new PiDisplayManager();
        return instance;
    }

    /**
     * Prefixes each line with its command word and writes both lines in one open of the device
     * file. Write errors are ignored and the result is always 0, but an IOException from close
     * still reaches the caller.
     */
    public int write_char(String line1, String line2) throws IOException {
        String l1 = "charline1" + line1;
        String l2 = "charline2" + line2;
        FileOutputStream fos = null;
        try {
            File device = new File(device_path);
            fos = new FileOutputStream(device);
            fos.write(l1.getBytes());
            fos.write(l2.getBytes());
        } catch (Exception e) {
        } finally {
            if (fos != null) fos.close();
        }

        return 0;
    }

    /**
     * Sends both clear commands through the same device file; errors are logged and the result is
     * always 0.
     */
    public int clear_screen() {
        FileOutputStream fos = null;
        try {
            File device = new File(device_path);
            fos = new FileOutputStream(device);
            fos.write("clearline1".getBytes());
            fos.write("clearline2".getBytes());
        } catch (IOException e) {
            LogUtils.e(TAG, "clear screen:" + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "clear screen:" + e);
                }
            }
        }

        return 0;
    }

    /**
     * Date followed by the abbreviated weekday, used as the second idle line; only the lcm thread
     * uses it.
     */
    SimpleDateFormat DAYF2 = new SimpleDateFormat("yyyy-MM-dd EEE");

    /**
     * Regular orders use the throttled subjectRelay. MasterCard orders use mcRelay, which has no
     * throttle, so they reach the queue at once.
     */
    PublishRelay<Order> subjectRelay;
    PublishRelay<Order> mcRelay;


    /**
     * Idle screen: the site name and today's date, each centred in 20 columns; any failure is
     * ignored.
     */
    public void handleLCMTimeout() {
        try {
            write_char(StringUtil.centerAdjust(ePOSApplication.WBO_SITE_NAME, 20), StringUtil.centerAdjust(DAYF2.format(new Date()), 20));
        } catch (Exception e) {

        }
    }

    /**
     * Picks the last item, the last tender and the tender before it, then chooses a layout. With
     * two tenders it shows both, the earlier one on top. With one tender it shows the total and
     * that tender. Otherwise it shows the last item and the total. If there are no items and no
     * tenders, both lines are empty and the screen is blanked.
     */
    public void handleLCM(Order order) {
        double total = order.getTotal(false);

        Orderitem item = null;
        OrderTender paidTender = null;
        OrderTender paidTender1 = null;

        if (order.orderitems != null && order.orderitems.size() > 0) {
            int index = order.orderitems.size() - 1;
            item = order.orderitems.get(index);
        }

        if (order.orderTenders != null && order.orderTenders.size() > 0) {
            int index = order.orderTenders.size() - 1;
            paidTender = order.orderTenders.get(index);
        }

        if (order.orderTenders != null && order.orderTenders.size() > 1) {
            int index = order.orderTenders.size() - 2;
            paidTender1 = order.orderTenders.get(index);
        }

        String secondLineV = "";
        String firstLine = "";
        try {


            if (paidTender != null && paidTender1 != null) {

                String p = "";
                String p1 = "";
                if (paidTender1.name != null && paidTender1.name.length() > 0) {
                    // 65533 is U+FFFD, the Unicode replacement character; a leading one is dropped
                    // before the name is shown.
                    if (paidTender1.name.charAt(0) == 65533)
                        p = paidTender1.name.substring(1);
                    else
                        p = paidTender1.name;
                }

                if (paidTender.name != null && paidTender.name.length() > 0) {
                    if (paidTender.name.charAt(0) == 65533) {
                        p1 = paidTender.name.substring(1);
                    } else {
                        p1 = paidTender.name;
                    }
                }

                // Column widths add up to 20 (13 + 7), the same line width used for the idle text.
                firstLine = StringUtil.leftAdjust(p, 13) + StringUtil.rightAdjust(DF.format(paidTender1.total), 7);
                secondLineV = StringUtil.leftAdjust(p1, 13) + StringUtil.rightAdjust(DF.format(paidTender.total), 7);

            } else if (paidTender != null) {
                String p1 = "";
                if (paidTender.name != null && paidTender.name.length() > 0) {
                    if (paidTender.name.charAt(0) == 65533) {
                        p1 = paidTender.name.substring(1);
                    } else {
                        p1 = paidTender.name;
                    }
                }

                // Both layouts also fill 20 columns: 6 + 14 on the first line and 10 + 10 on the
                // second.
                firstLine = StringUtil.leftAdjust("Total", 6) + StringUtil.rightAdjust(DF.format(total), 14);
                secondLineV = StringUtil.leftAdjust(p1, 10) + StringUtil.rightAdjust(DF.format(paidTender.total), 10);
            } else if (item != null) {
                // The quantity is cast to int, so fractional quantities are truncated.
                firstLine = "" + (int) item.qty;
                int qtyDigits = firstLine.length();
                String name = item.name;
                // The name field shrinks by the number of quantity digits so that name, "x" and
                // quantity always take 13 columns. For qty 12: 2 digits, a 10-column name plus
                // "x12" gives 13, and the 7-column line total brings the line to 20.
                firstLine = StringUtil.leftAdjust(name, 12 - qtyDigits) + "x" + (int) item.qty + StringUtil.rightAdjust(DF.format(item.linetotal), 7);
                secondLineV = StringUtil.leftAdjust("Total", 6) + StringUtil.rightAdjust(DF.format(total), 14);
            }

            write_char(firstLine, secondLineV);
        } catch (Exception e) {

        }

    }

    private void setupPMDisplay() {

    }

    /**
     * Pole type defaults to POSMEDIA. On an emulator or a handheld it returns before any relay or
     * thread is created.
     */
    public PiDisplayManager() {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context);
            POLE_TYPE = sharedPreferences.getString("POLEDISPLAYTYPE","POSMEDIA");
            POSMEIDA_PORT = sharedPreferences.getString("POSMEDIAPORT","/dev/ttyPL0");
            // The setting is read with a Long default and narrowed to int.
            BAUD_RATE = (int) SettingUtils.getInstance().getSetting("POSMEDIABR", 115200L);
            SHOW_MASTER_CARD = SettingUtils.getInstance().getSetting("PMSHOWMC", false);
            if(ePOSApplication.isAndroidEmulator())
                return;

            if(ePOSApplication.IS_HAND_HELD)
                return;

            subjectRelay = PublishRelay.create();
            // throttleLast emits only the latest order in each one-second window. For example,
            // three addJob calls within the same second queue only the third order.
            subjectRelay.throttleLast(1, TimeUnit.SECONDS).subscribe(order -> {
                if (queue.remainingCapacity() > 0)
                    queue.put(order);
            });

            mcRelay = PublishRelay.create();
            mcRelay.subscribe(order -> {
                if (queue.remainingCapacity() > 0)
                    queue.put(order);
            });

            bmRelay = PublishRelay.create();

            bmRelay.subscribe(order -> {
                if (queue.remainingCapacity() > 0)
                    queue.put(order);
            });

            // worker that sends queued orders and bitmaps to the pole display
            final Thread printerThread = ThreadUtils.newThread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // Blocks until a job arrives; only this thread consumes the queue, so
                            // jobs are handled one at a time in queue order.
                            Object obj = queue.take();
                            {
                                try {
                                    // Cancels the pending idle redraw so it cannot overwrite what
                                    // is about to be shown; the LCM branch below starts a fresh
                                    // timer.
                                    if (timeoutThread != null)
                                        timeoutThread.interrupt();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Orders go to the handler for the pole type. Strings always go to the
                            // serial bitmap path, whatever the pole type.
                            if(obj instanceof Order) {
                                // Any other pole type takes orders off the queue without output.
                                if (POLE_TYPE.equalsIgnoreCase("DUAL")) {
                                    handleDual((Order) obj);
                                } else if (POLE_TYPE.equalsIgnoreCase("POSMEDIA")) {
                                    handlePOSMEDIA((Order)obj);
                                } else if (POLE_TYPE.equalsIgnoreCase("LCM")) {
                                    handleLCM((Order) obj);
                                    // the idle text (site name and date) comes back after TIMEOUT seconds without a job
                                    timeoutThread = ThreadUtils.newThread(() -> {
                                        try {
                                            Thread.sleep(TIMEOUT * 1000L);
                                            // Reached only if no new job interrupted the sleep
                                            // during the full TIMEOUT.
                                            timeoutqueue.add("NOW");
                                        } catch (InterruptedException e) {
                                        }
                                    }, TAG + "timeout");
                                    timeoutThread.start();
                                }
                            } else if (obj instanceof String) {
                                handleBitMap((String)obj);
                            }

                        } catch (Exception e) {
                            // The loop keeps running after any failure, so one bad job does not
                            // stop the worker.
                            e.printStackTrace();
                        }
                    }
                }
            }, this.getClass().getName() + "pi");
            printerThread.start();
            // shows the LCM's idle text each time init or the timeout asks for it
            ThreadUtils.newThread(() -> {
                while (true) {
                    try {
                        // Blocks until init or an LCM timer posts a token.
                        timeoutqueue.take();
                        handleLCMTimeout();
                    } catch (Exception e) {
                    }
                }
            }, this.getClass().getName() + "lcm").start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleDual(Order order) {
        DualPresentation.getInsstance().updateOrder(order);
    }

    /**
     * Frames the order as !S!...!E!, sending a fixed MASTERCARD token instead of JSON when isMC is
     * true. On any failure the port is reopened for the next job; the failed message is not sent
     * again.
     */
    public void handlePOSMEDIA(Order order) {
        try {
            if(mPort == null) {
                reopenPort();
            }
            String msg = "";
            if(isMC(order)) {
                msg = "!S!" + "MASTERCARD" + "!E!";
            } else {
                msg = "!S!" + JSON.toJSONString(order) + "!E!";
            }
            os.write(msg.getBytes());
        } catch (Exception e) {
            reopenPort();
        }
    }

    /**
     * Closes any open stream and port, then opens the port again. If opening fails, mPort stays
     * null, so the next job tries to open it again.
     */
    public void reopenPort() {
        if(os != null) {
            try {
                os.close();
                os = null;
            } catch (Exception e) {
            }
        }

        if(mPort != null) {
            try {
                mPort.close();
                mPort = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            mPort = new SerialPort(new File(POSMEIDA_PORT), BAUD_RATE, 0);
            os = mPort.getOutputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * PNG is lossless, so the quality value has no effect. Base64.DEFAULT inserts line breaks into
     * the encoded text.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte [] b=baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


    /**
     * Uses the !B!...!E! frame for both images and plain commands such as HIDEQR.
     */
    public void handleBitMap(String s) {
        try {
            if(mPort == null) {
                reopenPort();
            }
            String msg = "!B!" + s + "!E!";
            os.write(msg.getBytes());
        } catch (Exception e) {
            reopenPort();
        }
    }

    /**
     * On an LCM, shows the idle text right away instead of waiting for the first timeout.
     */
    public void init() {
        if(POLE_TYPE.equalsIgnoreCase("LCM"))
            timeoutqueue.add("NOW");
    }

    private boolean isMCWRONG(Order order) {
        if(order != null && order.orderTenders != null && order.orderTenders.size() > 0) {
            for (int i = 0; i < order.orderTenders.size(); i++) {
                OrderTender tender = order.orderTenders.get(i);
                if (tender.name.toUpperCase().contains("MASTER") || tender.payID == 900) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Has a side effect: when SHOW_MASTER_CARD is off, it clears the MasterCard status bit on the
     * order it is given. When on, a vipID containing MASTER or the status bit marks the order.
     */
    private boolean isMC(Order order) {
        if(SHOW_MASTER_CARD) {
            return ((order.vipID != null && order.vipID.contains("MASTER")) ||
                    (order.status != null && order.getStatusBit(Order.STATUS_MASTER_CARD)));
        } else {
            order.setStatusBit(Order.STATUS_MASTER_CARD,false);
            return false;
        }
    }

    /**
     * Skips emulators and handhelds, matching the constructor, where these relays are never
     * created.
     */
    public void addJob(Order order) {
        try {

            if(ePOSApplication.isAndroidEmulator())
                return;

            if(ePOSApplication.IS_HAND_HELD)
                return;

            if(isMC(order)) {
                mcRelay.accept(order);
            } else {
                subjectRelay.accept(order);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "pidispaly failed " + e.getMessage());
        }
    }

    /**
     * Produces base64 image + "PAYMENT" + URL, which handleBitMap later wraps as !B!...!E!.
     */
    public void addBitmapJob(Bitmap bitmap, String BarcodeUrl) {
        addJob(BitMapToString(bitmap) + splitter + BarcodeUrl);
    }

    /**
     * Bitmaps and commands share bmRelay, which has no throttle, so each string is queued.
     */
    public void addJob(String cmd) {
        try {
            bmRelay.accept(cmd);
        } catch (Exception e) {
            LogUtils.e(TAG, "pidispaly failed " + e.getMessage());
        }
    }

    /**
     * Sent to the serial link as the frame !B!HIDEQR!E!.
     */
    public void hideQR() {
        try {
            addJob("HIDEQR");
        } catch (Exception e) {

        }
    }
}
