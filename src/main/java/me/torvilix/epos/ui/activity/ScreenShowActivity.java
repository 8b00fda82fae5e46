/*
 * Shows the point-of-sale sales screen: a configurable page of buttons loaded by screen ID, beside
 * a check window that lists the current order and its totals. Screen IDs pushed through showScreen
 * go into a PublishRelay. getScreen turns each ID into a Screen from the DataSource cache or the
 * database, and ScreenObserver draws it on the main thread. EventBus events, delivered between
 * onStart and onStop, refresh the order display, jump to other screens, update stock buttons or
 * raise printer alerts. updateOrder is the single place that redraws totals, labels and the order
 * list; scanned turns barcodes into added items. onResume reattaches the observer and reconnects
 * the card terminal, and onPause detaches and releases views and buttons.
 */
package me.torvilix.epos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jakewharton.rxrelay2.PublishRelay;
import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.OrderManager;
import me.torvilix.epos.PiDisplayManager;
import me.torvilix.epos.R;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.TabManager;
import me.torvilix.epos.Utils;
import me.torvilix.epos.area.AreaConfig;
import me.torvilix.epos.connect.crypto.CryptoManager;
import me.torvilix.epos.currency.SGPUtils;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.PriceLevelChangeUIEvent;
import me.torvilix.epos.data.Screen;
import me.torvilix.epos.db.CheckTableIDStatusTask;
import me.torvilix.epos.db.CheckTableStatusTask;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.db.InitOrder4ScreenTask;
import me.torvilix.epos.db.RecallOpenOrderTask;
import me.torvilix.epos.db.RecallSplitTask;
import me.torvilix.epos.db.RecallTableTask;
import me.torvilix.epos.db.WBODownloadTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.event.ClipboardEvent;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.function.funcs.PLUTypeFunction;
import me.torvilix.epos.hardware.CreditCardService4IP;
import me.torvilix.epos.hardware.CreditcardManager;
import me.torvilix.epos.hardware.clover.CreditCardService4Clover;
import me.torvilix.epos.hardware.evode.CreditCardService4EVODE;
import me.torvilix.epos.hardware.evopax.CreditCardService4EVOPAX;
import me.torvilix.epos.hardware.newcastles.NCSUtils;
import me.torvilix.epos.hardware.printing.PrinterErrorEvent;
import me.torvilix.epos.hardware.printing.ToTicket;
import me.torvilix.epos.hardware.scan.sunmi.SunmiScanUtils;
import me.torvilix.epos.module.wwl.BundleManager;
import me.torvilix.epos.report.ReportPrinter;
import me.torvilix.epos.stock.QtyChanged;
import me.torvilix.epos.stock.StockManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.UIUtils;
import me.torvilix.epos.ui.adapter.KioskOrderListAdapter;
import me.torvilix.epos.ui.adapter.OrderListAdapter;
import me.torvilix.epos.ui.adapter.OrderSplitListAdapter;
import me.torvilix.epos.ui.automenu.AutoMenuManager;
import me.torvilix.epos.ui.automenu.AutoModManager;
import me.torvilix.epos.ui.event.UpdateTSUI;
import me.torvilix.epos.utils.SettingsUtils;
import me.torvilix.epos.utils.UID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity that owns the check window views, the screen relay and the barcode entry path.
 */
public class ScreenShowActivity extends BaseActivity {
    
    /**
     * Either a KioskOrderListAdapter or an OrderListAdapter, chosen once in onCreate by
     * KIOSK_MODE. updateOrder and the supervisor menu cast it back to the matching type, so the
     * two must stay in step.
     */
    public RecyclerView.Adapter ola;
    
    RecyclerView lv;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * ADD_TO_BAR_TAB is also handed to RecallOpenOrderTask.
     */
    public static int SET_TABLE_ID_REQUEST = 111;
    public static int SET_TABLE_ID_REQUEST_ONLY = 112;
    public static int SET_BAR_TAB = 140;
    public static int ADD_TO_BAR_TAB = 160;
    public static int RECALL_BAR_TAB_OR_TABLE_ORDER = 150;
    public static long lastScreenID;
    ViewGroup parent;
    public ViewGroup vOrderList;
    public LinearLayout vAutoMenu;
    public LinearLayout vAutoMod;

    private TextView tvLine,tvLineLabel,tvTotal,tvVAT,tvVATLabel,tvSubtotal,tvTableLbl,tvTableID,tvCashier,
                     tvOrderID;

    private TextView tvPriceLevel, tvGuest;

    private TextView tvGP;

    private TextView tvGAmt;

    private final int voidCount = 0;

    private ScreenObserver screenObserver;
    /**
     * Screen views keyed by string; emptied in onPause.
     */
    public HashMap<String, ViewGroup> screens = new HashMap<>(10);

    /**
     * Looping red/transparent animation used as the price level label background when the level is
     * not 1. onPause sets it to null and onResume rebuilds it through buildFlash.
     */
    public AnimationDrawable flashDrawable = null;

    /**
     * updateTableStatus only starts a CheckTableStatusTask when this map holds at least one table
     * button.
     */
    public HashMap<String, View> tblBtns = new HashMap<>();
    /**
     * Handed as a whole to StockManager.updateBtns whenever a QtyChanged event arrives.
     */
    public HashMap<PLU, Button> pluBtns = new HashMap<>();

    RecyclerView splitRV;
    public OrderSplitListAdapter splitA;
    public Button displayButton = null;

    /**
     * True when the SCREENAUTOMENU setting is on or the logged-in employee's job code asks for it;
     * showScreen then pushes an extra -1 after the home screen ID.
     */
    public boolean IS_AUTO_MENU = false;

    /**
     * Receives PriceLevelChangeUIEvent on the main thread and only rewrites the label text; the
     * flashing background is left to updateOrder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPriceLevelChanged(PriceLevelChangeUIEvent puie) {
        // Uses the same text as updateOrder for the site type.
        if(tvPriceLevel != null) {
            // Global sites show "SA/level", others just the level number, e.g. level 2 shows "2".
            tvPriceLevel.setText(ePOSApplication.IS_GLOBAL()
                    ? AreaConfig.getSA() + "/" + ePOSApplication.PRICE_LEVEL
                    : ePOSApplication.PRICE_LEVEL + "");
        }
    }

    /**
     * Clipboard data goes through the same path as a scanned barcode, with source false so the
     * window focus check applies; any exception is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClipboardEvent(ClipboardEvent sou) {
        try {
            scanned(sou.data);
        } catch (Exception e) {}
    }

    /**
     * The whole set-up runs inside one try, so an exception at any step logs and leaves every
     * later step undone.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        try {
            super.onCreate(savedInstanceState);
            Log.e(TAG, "screen show activity created!");

            // A setting that is on wins; the job code is only consulted when the setting is off.
            IS_AUTO_MENU = SettingsUtils.getValue("SCREENAUTOMENU", false);
            // BARCODEFIX holds "prefix,suffix". For "AB,9", a scan of "123" that finds no item is
            // retried as "AB1239"; with no comma only the prefix is set.
            String pre = SettingsUtils.getString("BARCODEFIX", "");

            if (pre.length() > 0) {
                try {
                    String tk[] = pre.split(",");
                    barcodePrefix[0] = tk[0];
                    if (tk.length > 1) {
                        barcodePrefix[1] = tk[1];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // SUNMIRESULTCODE must parse as an int; a non-numeric value throws and the outer catch
            // ends onCreate here.
            SUNMI_RESULT_CODE = Integer.parseInt(SettingsUtils.getString("SUNMIRESULTCODE", "0"));

            if (!IS_AUTO_MENU) {
                IS_AUTO_MENU = ePOSApplication.employee.jobCode.isAutoMenu();
            }

            // Created fresh for each activity instance; showScreen calls accept on it.
            screenRelay = PublishRelay.create();

            // The relay has to exist and be subscribed before the first showScreen call below, because
            // showScreen pushes IDs into it and a PublishRelay drops what comes before its subscriber.
            // getScreen runs on the thread that pushes the ID and may hit the database; the
            // observer only runs on the main thread, where it can touch views.
            screenRelay.map(screenID -> {
                return getScreen(screenID);
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(screen -> {
                        screenObserver.showScreen(screen);
                    });

            ratio1 = ePOSApplication.WIDTH / 1024;
            ratio2 = ePOSApplication.HEIGHT / 600;



            // Fixed defaults, replaced right after by the branch that matches the screen size.
            ratio1 = 1.25f;
            ratio2 = 1.0f;

            List<String> labels = new ArrayList<>();
            // Branches are tried in order, so a 1024-wide device matches the first even if it is a
            // tablet. ratio1 scales x and width from the 1024-wide layout grid and ratio2 scales y
            // and height. For example a 1280-wide phone gets 1.25 and 1.33, and an unmatched size
            // gets 1.29 and 1.81, or 1.991 when the height is 1200.
            if (ePOSApplication.WIDTH == 1024) {
                ratio1 = 1.25f;
                ratio2 = 0.98f;

            } else if (UID.isTablet()) {
                ratio1 = 1.25f;
                ratio2 = 1.43f;
            } else if (ePOSApplication.WIDTH == 1280) {
                ratio1 = 1.25f;
                ratio2 = 1.33f;
            } else if (ePOSApplication.WIDTH == 1366) {
                ratio1 = 1.29f;
                ratio2 = 1.3f;
            } else if (ePOSApplication.WIDTH == 2560 && ePOSApplication.HEIGHT == 1600) {
                ratio1 = 1.29f;
                ratio2 = 2.66f;
            } else {
                ratio1 = 1.29f;
                ratio2 = 1.81f;
                if (ePOSApplication.HEIGHT == 1200) {
                    ratio2 = 1.991f;
                }
            }

            // Kiosk mode, BLEEP POS and every other POS each load their own layout; all three must
            // contain the ids looked up below.
            if (ePOSApplication.KIOSK_MODE) {
                setContentView(R.layout.activity_screen_show_kiosk);
            } else if ("BLEEP".equalsIgnoreCase(ePOSApplication.POS)) {
                setContentView(R.layout.activity_screen_show);
            } else {
                setContentView(R.layout.activity_screen_show_gp);
            }
            parent = findViewById(R.id.parent);
            tvSubtotal = findViewById(R.id.tvsubtotal);
            tvOrderID = findViewById(R.id.tvorderid);
            tvTableID = (TextView) findViewById(R.id.tblid);
            tvTableLbl = (TextView) findViewById(R.id.tbllbl);
            tvCashier = (TextView) findViewById(R.id.cashierName);
            tvVAT = (TextView) findViewById(R.id.tvvat);
            tvVATLabel = (TextView) findViewById(R.id.tvvatlabel);
            tvLineLabel = findViewById(R.id.tvLineLabel);

            // USE_TAX wins over currency; SGD shows GST, HKD shows PRINTED, and any other currency
            // keeps the layout's label.
            if(ePOSApplication.USE_TAX) {
                tvVATLabel.setText("TAX");
            } else if ("SGD".equalsIgnoreCase(ePOSApplication.currency.getCode())) {
                tvVATLabel.setText("GST");
            } else if ("HKD".equalsIgnoreCase(ePOSApplication.currency.getCode())) {
                tvVATLabel.setText("PRINTED");
            }

            tvTotal = findViewById(R.id.tvtotal);
            tvLine = findViewById(R.id.tvline);
            lv = findViewById(R.id.orderlist);
            vOrderList = (ViewGroup) findViewById(R.id.orderlistlayout);
            vAutoMenu = (LinearLayout)findViewById(R.id.automenulayout);
            vAutoMod = (LinearLayout)findViewById(R.id.automodlayout);

            // Kiosk orders use the kiosk adapter; updateOrder relies on this choice for its cast.
            if(ePOSApplication.KIOSK_MODE) {
                lv.setAdapter(ola = new KioskOrderListAdapter());
            }else {
                lv.setAdapter(ola = new OrderListAdapter());
            }

            // A vertical list; toBottom scrolls it to the newest line.
            lv.setLayoutManager(new LinearLayoutManager(this));

            tvPriceLevel = (TextView) findViewById(R.id.tvPriceLevel);
            tvGuest = (TextView) findViewById(R.id.tvGuest);

            splitRV = (RecyclerView) findViewById(R.id.splitlist);


            // Clears any keyed-in quantity and row selection left from an earlier screen.
            ePOSApplication.qty = "";
            ePOSApplication.selectedPositions.clear();
            // Must be assigned before the relay's subscriber runs, because that subscriber calls
            // screenObserver.showScreen.
            screenObserver = new ScreenObserver(this);
            // Opens on the configured home screen; with auto menu on this also pushes -1.
            showScreen(new Long(ePOSApplication.WBO_SCREEN_ID));

            // The welcome text names the employee and job; a failure there only logs.
            if (ePOSApplication.employee != null) {
                try {
                    showMessage(
                            "Welcome " + ePOSApplication.employee.FirstName
                                    + " " + ePOSApplication.employee.LastName
                                    + " " + ePOSApplication.employee.jobCode.Name, false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Starts the background task that prepares the order for the logged-in employee's
            // record.
            new InitOrder4ScreenTask(ePOSApplication.employee.recordID, false, true).execute();



            // When GET_TID_WHEN_LOGIN is set, the card manager is asked to post its state as the
            // screen opens.
            if(ePOSApplication.GET_TID_WHEN_LOGIN) {
                CreditcardManager.getCM().postState();
            }

            // Built last so updateOrder has an animation to attach for non-default price levels.
            buildFlash();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Tag for the lifecycle log lines.
     */
    String TAG = "WHYWHYWHY";

    /**
     * In kiosk mode only, turns the button keyed "40001" into a display: "Total: " plus currency
     * symbol and formatted total, a newline, then the item count. It is made non-clickable and set
     * to text size 40. If no such button exists, nothing happens.
     */
    public void updateKioskTotal() {
        if (ePOSApplication.KIOSK_MODE) {
            Button b = ePOSApplication.btns
                    .get("40001");
            if (b != null) {
                Order order = ePOSApplication
                        .getCurrentOrder();
                b.setText("Total: "
                        + ePOSApplication.currency.getSymbol()
                        + ePOSApplication.currency.getDF().format(
                                order.getTotal())
                        + "\n" + order.getItemCount() + " item(s)");
                b.setClickable(false);

                b.setTextSize(40);
            }
        }
    }
    
    /**
     * Gives other code the ScreenObserver that draws screens for this activity.
     */
    public ScreenObserver getSob() {
        return screenObserver;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        try {
            Log.e(TAG, "screen show on start");

            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stock quantities changed; StockManager refreshes the PLU buttons in pluBtns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQtyChangedEvent(QtyChanged qc) {
        StockManager.getInstance().updateBtns(pluBtns);
    }
    
    /**
     * Resets the split list selection to its first entry before redrawing the order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderUIUpdate(OrderUIUpdateEvent ouie) {
        if(splitA !=  null) {
            splitA.selecledIdx = 0;
        }
        updateOrder();
    }
    
    /**
     * After a payment the current order leaves the tendering state before redraw; errors,
     * including a missing order, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentFinishedOrderUIUpdate(PaymentFinishOrderUIUpdateEvent ouie) {
        if(splitA !=  null) {
            splitA.selecledIdx = 0;
        }
        try {
            Order o = ePOSApplication.getCurrentOrder();
            if(o!=null) {
                o.is_tendering = false;
            }
            updateOrder();
        }catch(Exception e) {}
    }
    
    /**
     * IDs of zero or below are ignored, so an event without a target does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGotoScreen(ScreenPageGotoEvent action) {
        long gotoScreen = action.screen_id;
        if (gotoScreen > 0) {
            showScreen(gotoScreen);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            Log.e(TAG, "screen show on stop");
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the printer alert for 20000 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrinterErrorEvent(PrinterErrorEvent pee) {
        UIManager.alert("Check Printer Error", 20000);
    }
    
    /**
     * Places the check window like setCheckWindow but always keeps it visible. Handhelds map a 280
     * by 600 grid to the real screen, e.g. l=140 on a 720-wide screen gives 140*720/280 = 360, and
     * y is shifted up by 120. Other devices use ratio1/ratio2, e.g. t=140 with ratio2 1.33 gives
     * (140-40)*1.33 = 133.
     */
    public void setSelfCheckWindow(int l, int t, int w, int h) {
        vOrderList.setVisibility(View.VISIBLE);
        if (ePOSApplication.IS_HAND_HELD) {
            // Multiplying before dividing keeps integer precision: 140*720 = 100800, /280 = 360.
            vOrderList.setX(l * ePOSApplication.WIDTH / 280);
            vOrderList.setY(t * ePOSApplication.HEIGHT / 600 - 120);
            vOrderList.getLayoutParams().width = w * ePOSApplication.WIDTH / 280 - 18;
            vOrderList.getLayoutParams().height = h * ePOSApplication.HEIGHT / 600;
        } else {
            vOrderList.setX((int)(l * ratio1 * ePOSApplication.WIDTH / 1024));
            vOrderList.setY((t - 40) * ratio2);
            vOrderList.getLayoutParams().width = (int)(w * ratio1
                    * ePOSApplication.WIDTH / 1024);
            vOrderList.getLayoutParams().height = (int)(h * ratio2);
        }
    }

    /**
     * A null button resets the background to white. Otherwise the path string
     * "BITMAP/sdcard/wbo/out/<image>.jpg@<width>:<height>" and the image name are handed to
     * UIUtils.getBitMapDrawable.
     */
    public void setBG(me.torvilix.epos.data.Button btn) {
        if (btn == null) {
            parent.setBackground(new ColorDrawable(Color.WHITE));
        } else {
            String fn = new StringBuilder()
                    .append("BITMAP/sdcard/wbo/out/")
                    .append(btn.bitmapImage).append(".jpg").append("@")
                    .append(btn.width).append(":").append(btn.height)
                    .toString();
            
            // Pressed state is added first because a StateListDrawable uses the first matching
            // entry; the empty state set matches everything, so it must come last.
            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[] { android.R.attr.state_pressed },
                    new ColorDrawable(Color.LTGRAY));
            Drawable d = UIUtils.getBitMapDrawable(fn, btn.bitmapImage);
            stateDrawable.addState(new int[] {}, d);
            parent.setBackground(stateDrawable);
        }
    }

    /**
     * Widths below 50 hide the order list entirely; other sizes use the same scaling as
     * setSelfCheckWindow, e.g. w=400 on a 1280-wide non-handheld gives 400*1.25*1280/1024 = 625.
     */
    public void setCheckWindow(int l, int t, int w, int h) {
        if(w < 50) {
            vOrderList.setVisibility(View.INVISIBLE);
        }else {
            vOrderList.setVisibility(View.VISIBLE);
            if (ePOSApplication.IS_HAND_HELD) {
                vOrderList.setX(l * ePOSApplication.WIDTH / 280);
                vOrderList.setY(t * ePOSApplication.HEIGHT / 600 - 120);
                vOrderList.getLayoutParams().width = w * ePOSApplication.WIDTH / 280 - 18;
                vOrderList.getLayoutParams().height = h * ePOSApplication.HEIGHT / 600;
            } else {
                vOrderList.setX((int)(l * ratio1 * ePOSApplication.WIDTH / 1024));
                vOrderList.setY((t - 40) * ratio2);
                vOrderList.getLayoutParams().width = (int)(w * ratio1
                        * ePOSApplication.WIDTH / 1024);
                vOrderList.getLayoutParams().height = (int)(h * ratio2);
            }
        }
    }
    
    /**
     * Returns the first direct child of parent that is an AbsoluteLayout, or null when none is
     * present.
     */
    public AbsoluteLayout getLayoutHolder() {
        int number = parent.getChildCount();
        for (int i = 0; i < number; i++) {
            View v = parent.getChildAt(i);
            if (v instanceof AbsoluteLayout) {
                return (AbsoluteLayout) v;
            }
        }
        return null;
    }

    /**
     * Removes only the first AbsoluteLayout child; the break matters because removing shifts later
     * children while the loop still uses the old count.
     */
    public void removeHolder() {
        int number = parent.getChildCount();
        for (int i = 0; i < number; i++) {
            View v = parent.getChildAt(i);
            if (v instanceof AbsoluteLayout) {
                parent.removeView(v);
                break;
            }
        }
    }

    /**
     * UpdateTSUI events rerun the table status check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTSUI(UpdateTSUI ts) {
        updateTableStatus();
    }
    
    /**
     * Skips the database task when the current screen has no table buttons.
     */
    public void updateTableStatus() {
        if (tblBtns != null && tblBtns.size() > 0) {
            new CheckTableStatusTask(this).execute();
        }
    }
    
    /**
     * Waits KIOSK_THANK_TIME seconds on a background thread, then on the UI thread shows
     * KIOSK_START_ID. It uses ePOSApplication.currentActivity as it is at that moment, not this
     * instance, cast to ScreenShowActivity.
     */
    public void showKioskStart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ePOSApplication.KIOSK_THANK_TIME * 1000);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            (((ScreenShowActivity) ePOSApplication.currentActivity))
                                    .showScreen(new Long(
                                            ePOSApplication.KIOSK_START_ID));
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    /**
     * Null IDs are ignored. Each ID is pushed into the relay and handled asynchronously: getScreen
     * loads it and the observer draws it on the main thread. Showing the home screen while
     * IS_AUTO_MENU is true also pushes -1, which takes the same path right after.
     */
    public void showScreen(Long screenID) {
        
        Log.e("AUTO", "show screen " + screenID);
        if (screenID == null) {
            return;
        }
        PLU plu = ePOSApplication.plu;
        screenRelay.accept(screenID.longValue());
        if(screenID.longValue() == ePOSApplication.WBO_SCREEN_ID && IS_AUTO_MENU) {
            screenRelay.accept(-1l);
        }
    }

    private PublishRelay<Long> screenRelay;

    /**
     * Kiosk mode only; showing the list also redraws the order so it is current when it appears.
     */
    public void showHideCheckWindow(boolean action) {
        if (ePOSApplication.KIOSK_MODE) {
            vOrderList.setVisibility(
                    action ? View.VISIBLE : View.INVISIBLE);
            if(action) {
                updateOrder();
            }
        }
    }
    
    /**
     * Looks in the DataSource cache first. On a miss it loads the Screen row by ID and its buttons
     * whose recordid equals the screen ID, then caches both. If no row exists, the buttons
     * assignment throws. Any exception returns a new empty Screen that is not cached, so the next
     * call queries again.
     */
    public Screen getScreen(long screenID) {
        try {
            Screen s = DataSource.getScreen(screenID);

            if (s == null) {
                s = (Screen) DAO.getInstance().getDao(Screen.class)
                        .queryForId(screenID);
                s.buttons = DAO.getInstance()
                        .getDao(me.torvilix.epos.data.Button.class)
                        .queryForEq("recordid", screenID);
                DataSource.putScreen(screenID, s);
            }
            return s;
        } catch (Exception e) {
            return new Screen();
        }

    }

    /**
     * Reprints chosen tickets of the last order. The grid has one cell per token, labelled "1/N"
     * to "N/N", where N comes from BundleManager. Tapping a cell toggles its 1-based index as a
     * string in selected; selected cells turn red. OK stores the selection on the order, limits
     * output to tickets and queues a ToTicket print job.
     */
    public void showPrintTokenDialog() {
        Order o = ePOSApplication.lastOrder;
        // Marked as a reprint as soon as the dialog opens, even if the user cancels.
        o.isReprint = true;
        List<String> selected = new ArrayList();
        ViewGroup layout=new LinearLayout(this);
        ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(30,30,30,30);
        final GridView gd=new GridView(this);
        int limit = BundleManager.getInstance().getTokenCounts(o);
        gd.setLayoutParams(lp);
        ArrayList<String> labels = new ArrayList();
        for(int i = 1; i <= limit; i++) {
            labels.add(i + "/" + limit);
        }
        gd.setAdapter(new ArrayAdapter(this, R.layout.view_ticket, labels));
        gd.setNumColumns(4);
        gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions start at 0 but labels at 1; e.g. tapping the second cell adds
                // "2", and tapping it again removes it.
                int index = position + 1;
                if(selected.contains(""+index)) {
                    selected.remove("" + index);
                }else {
                    selected.add("" + index);
                }
                // Colour is chosen after the toggle, so it always shows the new state.
                if(selected.contains(""+index)) {
                    view.setBackgroundColor(Color.RED);
                }else {
                    view.setBackgroundColor(Color.WHITE);
                }
            }
        });

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        layout.addView(gd);
        dlg.setView(layout);
        dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                o.cnts = selected;
                o.onlyTicket = true;
                o.onlyReciept = false;

                try {
                    // A failure in the reprint log is only printed and does not stop the print
                    // job.
                    ePOSApplication.startREPRINTLog(selected.size());
                }catch(Exception e) {
                    e.printStackTrace();
                }
                HardwareManager.getHM(ePOSApplication.context).addJob(ToTicket.getToPrint(o));
                dialog.dismiss();
            }
        });

        dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dlg.setTitle("Choose Ticket(s) to Reprint For Check " + o.id);
        dlg.show();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Scrolls the order list so the last line is visible.
     */
    private void toBottom() {
        lv.scrollToPosition(lv.getAdapter().getItemCount() - 1);
    }
    
    /**
     * The tab name chosen there comes back to onActivityResult under SET_BAR_TAB.
     */
    public void startBarTab() {
        startActivityForResult(new Intent(ScreenShowActivity.this,
                BarTabActivity.class), SET_BAR_TAB);
    }
    
    public boolean checkIsEmpty() {
        return ePOSApplication.getCurrentOrder().isEmpty();
    }
    
    /**
     * Looks up open bar tab orders; the ADD_TO_BAR_TAB code routes the chosen order back through
     * onActivityResult.
     */
    public void addToOpenTab() {
        new RecallOpenOrderTask(ePOSApplication.BARTAB_TYPE, ADD_TO_BAR_TAB).execute();
    }
    
    /**
     * Read from the SUNMIRESULTCODE setting in onCreate.
     */
    private int SUNMI_RESULT_CODE = 0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        ePOSApplication.currentActivity = this;
        Log.e("HKHK", "current act on result" + ePOSApplication.currentActivity);
        if(requestCode == 9999) {
            if(hasWindowFocus()) {
                scanned(SunmiScanUtils.getBarcode(data), true);
            }
            return;
        }else if(requestCode == 9998) {
            CryptoManager.getInstance()._refund(null, SunmiScanUtils.getBarcode(data));
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == SET_TABLE_ID_REQUEST) {
                // TABLEID must be present in the extras; CMD_SAVE and CMD_CHANGE_ONLY select what
                // CheckTableIDStatusTask does with it.
                String tid = data.getExtras().get("TABLEID").toString();
                new CheckTableIDStatusTask(this, tid, CheckTableIDStatusTask.CMD_SAVE).execute();
            } else if (requestCode == SET_TABLE_ID_REQUEST_ONLY) {
                String tid = data.getExtras().get("TABLEID").toString();
                new CheckTableIDStatusTask(this, tid, CheckTableIDStatusTask.CMD_CHANGE_ONLY).execute();
            } else if (requestCode == SET_BAR_TAB) {
                String tab = data.getExtras().get("TAB").toString();
                Order order = ePOSApplication.getCurrentOrder();
                // The current order becomes a bar tab under the chosen name; splitID is cleared,
                // and updateOrder then shows the tab label.
                order.orderType = new Long(Order.BAR_TAB_TYPE);
                order.tabName = tab;
                order.splitID = null;
                updateOrder();
            } else if (requestCode == RECALL_BAR_TAB_OR_TABLE_ORDER) {
                if(data != null) {
                    // ORDERID must be stored as a Long in the extras for this cast.
                    Long id = (Long) data.getExtras().get("ORDERID");
                    new RecallTableTask(id,0l, null).execute();
                }
            } else if (requestCode == ADD_TO_BAR_TAB) {
                if(data != null) {
                    Long id = (Long) data.getExtras().get("ORDERID");
                    String tab = (String) data.getExtras().get("TAB");
                    // The chosen open order ID and tab name are passed to TabManager.
                    TabManager.addToTab(id, tab);
                }
            }
        }
    }
    
    /**
     * Applies the configured rounding discount; with no ROUNDING set the order is left unchanged.
     */
    private void updateRounding(Order order) {
        final Discount d = ePOSApplication.ROUNDING;
        if(d==null) return;
        order.updateRounding(d);
    }

    /**
     * Only saved, open orders are checked; a null order, a null ID or a null or true isClosed
     * returns at once. A background task fetches the IDs sharing the order's splitID. With at most
     * one ID the split bar is hidden. Otherwise it becomes a grid with one column per split, e.g.
     * three IDs give three columns, and the first split is recalled.
     */
    public void updateSplits(Order order) {

        Log.e("HKHK", "order is " + (order == null));

        if(order == null ||
                order.id == null ||
                order.isClosed == null || order.isClosed) {
            return;
        }


        new AsyncTask<Void, Void, List<Long>> () {


            @Override
            protected List<Long> doInBackground(Void... voids) {
                List<Long> ids = new ArrayList();
                // A layout without the split list, or an order without a splitID, yields an empty
                // list and so hides nothing.
                if(splitRV == null) {
                    return ids;
                }

                if(order.splitID == null) {
                    return ids;
                }

                ids = OrderManager.getInstance().hasSplits(order.splitID);
                if(ids == null) {
                    return ids;
                }

                Log.e("HKHK", "got splits ids" + ids.size());

                return ids;
            }

            @Override
            protected void onPostExecute(List<Long> longs) {
                if(splitRV == null) {
                    return;
                }else if(longs == null || longs.size() <= 1) {
                    splitRV.setVisibility(View.GONE);
                    return;
                }

                Log.e("TSTS", "has orders " + longs.size());

                splitRV.setLayoutManager(new GridLayoutManager(ePOSApplication.currentActivity, longs.size()));
                // The adapter is reused across calls so its selected index survives refreshes.
                if(splitA == null) {
                    splitA = new OrderSplitListAdapter();
                }
                splitA.updateList(longs);
                splitRV.setAdapter(splitA);
                splitRV.setVisibility(View.VISIBLE);

                // Always loads the first split ID into the screen after the list is shown.
                new RecallSplitTask(longs.get(0)).execute();
            }
        }.execute();


    }

    /**
     * Redraws the whole check window from the current order: totals, tax field, price level and
     * guests, line count, order and table labels, and the list itself. It also pushes the order to
     * the customer display and refreshes the kiosk and balance buttons. Any exception stops the
     * redraw part way and is only logged.
     */
    public void updateOrder() {
        try {
            Order order = ePOSApplication.getCurrentOrder();

            // SGD rounding is applied before totals are read so the balance below includes it.
            if ("SGD".equalsIgnoreCase(ePOSApplication.currency.getCode())) {
                updateRounding(order);
            }
            tvSubtotal.setText(ePOSApplication.currency.getDF().format(order.getSubTotal()));
            // The big total shows the balance, not the gross total.
            tvTotal.setText(ePOSApplication.currency.getDF().format(order.getBalance()));

            try {
                // The tax field shows the tax total when USE_TAX is set. Otherwise SGD with a
                // positive GST rate gets the SGPUtils string, HKD gets serviceRound, and anything
                // else the VAT total.
                if(ePOSApplication.USE_TAX) {
                    tvVAT.setText(ePOSApplication.currency.getDF().format(order.getTaxTotal()));
                }else {
                    if ("SGD".equalsIgnoreCase(ePOSApplication.currency.getCode())
                            && DataSource.GST != null
                            && DataSource.GST.Rate != null && DataSource.GST.Rate.doubleValue() > 0) {
                        tvVAT.setText(SGPUtils.getTaxString(order, DataSource.GST));
                    } else if ("HKD".equalsIgnoreCase(ePOSApplication.currency.getCode())) {
                        tvVAT.setText("" + ePOSApplication.getCurrentOrder().serviceRound);
                    } else {
                        tvVAT.setText(ePOSApplication.currency.getDF().format(order.getVATTotal()));
                    }
                }
            }catch(Exception e) {
                e.printStackTrace();
            }

            // Global sites show "SA/level" for price level; guests are shown either way.
            if (ePOSApplication.IS_GLOBAL()) {
                try {
                    tvPriceLevel.setText(AreaConfig.getSA() + "/" + ePOSApplication.PRICE_LEVEL);
                    tvGuest.setText(order.guests + "");
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                tvGuest.setText(order.guests + "");
                tvPriceLevel.setText(ePOSApplication.PRICE_LEVEL + "");
            }

            // The animation is stopped first so it restarts cleanly, or stays stopped when the
            // level returns to 1.
            if(flashDrawable != null) {
                flashDrawable.stop();
            }
            if (ePOSApplication.PRICE_LEVEL != 1) {
                // price level other than 1 - flash
                tvPriceLevel.setBackground(flashDrawable);
                if(flashDrawable != null) {
                    flashDrawable.start();
                }
            }else {
                tvPriceLevel.setBackgroundColor(Color.TRANSPARENT);
            }


            if (ePOSApplication.WWL_MODE) {
                try {
                    tvLineLabel.setText("Token(s)");
                    tvLine.setText(BundleManager.getInstance().getTokenCounts(order) + "");
                }catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    tvLineLabel.setText("Item(s)");
                    tvLine.setText(order.getTotalItemCount() + "");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            // Unsaved orders show "NEW"; saved IDs go through StringUtil.rightAdjust with width 5
            // and fill "0".
            if (order.getID() == null) {
                tvOrderID.setText("NEW");
            } else {
                tvOrderID.setText(StringUtil.rightAdjust(order.getID() + "", 5,"0"));
            }
            tvCashier.setText(order.startByStaffName);
            
            // Table orders show the table ID under "Sale", others show the tab name under "Tab". A
            // non-empty tableName then overrides both with "Table" and the name.
            if (order.orderType == Order.TABLE_TYPE) {
                if(order.tableID!=null) {
                    tvTableID.setText(order.tableID);
                }else {
                    tvTableID.setText("");
                }
                tvTableLbl.setText("Sale");
            } else {
                tvTableLbl.setText("Tab");
                tvTableID.setText(order.tabName);
            }
            
            if(order.tableName!=null && order.tableName.length()>0) {
                tvTableLbl.setText("Table");
                tvTableID.setText(order.tableName);
            }

            // The list is rebuilt below, so selections by position would point at the wrong rows.
            ePOSApplication.selectedItems.clear();
            ePOSApplication.selectedPositions.clear();

            // The cast matches the adapter type created in onCreate from KIOSK_MODE.
            if(ePOSApplication.KIOSK_MODE) {
                ((KioskOrderListAdapter)ola).updateList();
            }else {
                ((OrderListAdapter)ola).updateList();
            }

            ola.notifyDataSetChanged();
            // A keyed-in quantity is used up by each redraw.
            ePOSApplication.qty = "";
            if (!ePOSApplication.KIOSK_MODE) {
                // Refund orders get the purple background so they stand apart from sales.
                if (order.is_refund) {
                    vOrderList.setBackgroundResource(R.color.bill_purple);
                } else {
                    vOrderList.setBackgroundResource(R.color.bill_back);
                }
            }

            toBottom();

            // The customer display job is skipped on the emulator.
            if (!ePOSApplication.isAndroidEmulator()) {
                PiDisplayManager.getInstance().addJob(order);
            }

            AutoMenuManager.getInstance().resetSize();
            updateKioskTotal();
            updateBalanceBtn();
        }catch(Exception e) {
            Log.e("HKHK", "screen show resume error " + e.getMessage());
        }
    }

    /**
     * Writes "Total: <symbol><total>" plus the item count onto the button keyed "20207" when the
     * current screen has one; a formatting error is only logged.
     */
    public void updateBalanceBtn() {
        Button b = ePOSApplication.btns
                .get("20207");
        Order order = ePOSApplication.getCurrentOrder();
        Log.e("BUTTON", "update balance " + (b == null));

        if (b != null) {
            try {
                b.setText("Total: " + ePOSApplication.currency.getSymbol()
                        + ePOSApplication.currency.getDF().format(order.getTotal()) + "\n"
                        + order.getItemCount() + " item(s)");

            } catch (Exception e) {
                Log.e("BUTTON", "update balance error " + e.getMessage());
            }
        }
    }

    /**
     * Detaches the activity from the ScreenObserver, drops cached screen views and the flash
     * animation, releases the auto menu and modifier managers, and clears the button map. It also
     * strips listeners from the function and SN buttons so they no longer act on this activity.
     * onResume reattaches and rebuilds the flash.
     */
    @Override
    protected void onPause() {
        super.onPause();
        screenObserver.sa = null;
        screens.clear();

        if(flashDrawable != null) {
            flashDrawable.stop();
            flashDrawable = null;
        }

        if(vAutoMenu!=null) {
            vAutoMenu.setTag(null);
            AutoMenuManager.getInstance().reset();
            AutoMenuManager.getInstance().release();
        }
        if(vAutoMod!=null) {
            vAutoMod.setTag(null);
            AutoModManager.getInstance().release();
        }

        ePOSApplication.btns.clear();

        releaseButton(ePOSApplication.functionButton);
        ePOSApplication.functionButton = null;
        releaseButton(ePOSApplication.snButton);
        ePOSApplication.snButton = null;

        hideProgress();

        if(flashDrawable!=null) {
            flashDrawable.stop();
        }

    }

    /**
     * Null buttons are skipped; the button view itself is left in place.
     */
    private void releaseButton(Button b) {
        if(b==null) return;
        b.setOnTouchListener(null);
        b.setOnClickListener(null);
        b.setOnLongClickListener(null);
    }
    
    /**
     * Two 1000 ms frames, transparent then red, looping, so the label blinks on a two-second
     * cycle.
     */
    private void buildFlash() {
        flashDrawable = new AnimationDrawable();
        flashDrawable.addFrame(new ColorDrawable(Color.TRANSPARENT),
                1000);
        flashDrawable.addFrame(new ColorDrawable(Color.RED),
                1000);
        flashDrawable.setOneShot(false);
    }
    
    /**
     * Only checked when isHKNew is true. When more than one PLU shares the barcode, it shows their
     * descriptions joined by commas in an alert for 15000 ms and returns true so the scan adds
     * nothing. Zero or one match, or a query error, returns false.
     */
    private boolean duplicateBarcode(String barcode) {
        if(!ePOSApplication.isHKNew()) return false;
        try {
            List plus = DAO.getInstance().getDao(PLU.class).queryForEq("barcode", barcode);

            if(plus.size()>1) {
                String desc = "";
                for(int pluIdx=0;pluIdx<plus.size();pluIdx++) {
                    PLU p = (PLU) plus.get(pluIdx);
                    desc = desc + (pluIdx==0?"":",") + p.itemDesc;
                }
                UIManager.alert(desc + " 条码重复！", 15000);
                return true;
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    
    /**
     * Keeps only ASCII letters, digits and spaces; e.g. "12-34,5" becomes "12345". Null becomes an
     * empty string.
     */
    public String removeComma(String val) {
        if(val == null) return "";
        val  =  val.replaceAll("[^a-zA-Z0-9 ]", "");
        return val; 
    }

    /**
     * Index 0 is the prefix and index 1 the suffix, both empty unless BARCODEFIX is set.
     */
    public String[] barcodePrefix = new String[] {"", ""};

    /**
     * Scanner input from BaseActivity, treated as source false.
     */
    @Override
    public void scanned(String val) {
        scanned(val, false);
    }

    /**
     * Works only while this window has focus or on an NCS device. In kiosk mode, a card number
     * that matches a user opens the supervisor menu instead of adding an item. Otherwise,
     * duplicates are rejected, the line limit is checked, and the barcode is looked up and added
     * through the T3 function. The progress text is hidden on every path.
     */
    public void scanned(String val, boolean source) {
        try {
            if (this.hasWindowFocus() || NCSUtils.isNCS()) {
                Log.e("HKHK",  "scan " +val + "focus " + this.hasWindowFocus());
                if(!source) {
                    if (!this.hasWindowFocus() && !NCSUtils.isNCS()){
                        return;
                    }
                }
                Log.e("HKHK", "kiosk mode " + ePOSApplication.KIOSK_MODE);
                // Menu positions map by index: 0 enters void mode, 1 clears the order and returns
                // to the kiosk start screen, 2 leaves void mode, 3 downloads menu updates, 4 turns
                // kiosk mode off and restarts, 5 runs the card terminal Z, and 6 prints the POS Z.
                if(ePOSApplication.KIOSK_MODE && DataSource.getUserByCardNumber(val) != null){
                    Log.e("HKHK", false + "");
                    List<String> items = new ArrayList<String>();
                    items.add("Void item");
                    items.add("Cancel Transaction");
                    items.add("Exit Void Mode");
                    items.add("Receive Menu Updates");
                    items.add("Turn Kiosk Mode Off");
                    items.add("EOD PED Z");
                    items.add("POS Z");

                    UIManager.showItems("Supervisor Options", items,
                            new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    if (which == 0) {
                                        ePOSApplication.KIOSK_MODE_EMPLOYEE = true;
                                        ((KioskOrderListAdapter) ola).notifyDataSetChanged();
                                    } else if (which == 1) {
                                        ePOSApplication.KIOSK_MODE_EMPLOYEE = false;
                                        ePOSApplication.getCurrentOrder().orderitems.clear();
                                        updateOrder();
                                        showScreen(new Long(ePOSApplication.KIOSK_START_ID));
                                    } else if (which == 2) {
                                        ePOSApplication.KIOSK_MODE_EMPLOYEE = false;
                                        ((KioskOrderListAdapter) ola).notifyDataSetChanged();
                                    } else if (which == 3) {
                                        new WBODownloadTask(ePOSApplication.currentActivity, -1L).execute();
                                    } else if (which == 4) {
                                        SettingUtils.getInstance().putSetting("KKMODE", false);
                                        Utils.restart();
                                    } else if (which == 5) {
                                        CreditcardManager.getCM().post(FunctionList.CREDITCARD_Z, ePOSApplication.currentActivity);
                                    } else if (which == 6) {
                                        ReportPrinter.getInstance().printZ();
                                    }
                                    dialog.dismiss();
                                }
                            });

                    return;
                }

                if(duplicateBarcode(val)) {
                    return;
                }

                // New items are accepted while the item count is at most MAX_OI_LINE_CNT.
                if (ePOSApplication.getCurrentOrder()
                        .getItemCount() <= ePOSApplication.MAX_OI_LINE_CNT) {

                    // When FORCE_BARCODE_LOWERCASE is set, the barcode is reduced to letters,
                    // digits and spaces before lookup.
                    if(ePOSApplication.FORCE_BARCODE_LOWERCASE) {
                        val = removeComma(val);
                    }
                    // Exact lookup first; only when it fails and a prefix is configured is the
                    // wrapped code tried, e.g. prefix "AB" and scan "123" give "AB123".
                    PLU p = DataSource.getItem(val);
                    if(p == null && barcodePrefix[0].length() > 0) {
                        p = DataSource.getItem(barcodePrefix[0] + val + barcodePrefix[1]);
                    }

                    // An empty or "0" quantity becomes 1.
                    if (ePOSApplication.qty.length() == 0
                            || "0".equalsIgnoreCase(ePOSApplication.qty)) {
                        ePOSApplication.qty = "1";
                    }

                    int myQty = 0;
                    try {
                        myQty = Integer.parseInt(ePOSApplication.qty);
                    } catch (Exception e) {
                    }

                    // The PLU is added through the function registered as "T3", which must be a
                    // PLUTypeFunction. The quantity is then cleared and the check window redrawn.
                    if (p != null) {
                        ((PLUTypeFunction)FunctionManager.getInstance().getFunction("T3")).addPLU(p.id, 0L, 0L);

                        ePOSApplication.qty = "";
                        updateOrder();
                        return;
                    } else {
                        // Unknown barcodes clear the quantity, show a red alert naming the code
                        // and vibrate for 400 ms.
                        ePOSApplication.qty = "";
                        Alerter.create(this)
                                .setTitle("PLU for " + val + " not found!")
                                .setBackgroundColorRes(R.color.material_red_600)
                                .setIcon(R.drawable.ic_error_white_24dp)
                                .show();
                        VibrateUtil.vibrate(400);
                        return;
                    }
                } else {
                    UIManager.alert(
                            "Exceed maximum " + ePOSApplication.MAX_OI_LINE_CNT
                                    + " lines allowed!",
                            5000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after the early returns above, so the progress text never stays up after a
            // scan.
            UIManager.hideProgressTextInUI();
        }
    }
    
    /**
     * Reattaches the observer and rebuilds the flash that onPause dropped. It re-reads the auto
     * menu flag, refreshes tables, order and splits, and connects the configured card vendor. On
     * handhelds it also shows any pending screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(screenObserver!=null) {
            screenObserver.sa = this;
        }
        buildFlash();
        
        // Read again here so a setting or employee change made while paused takes effect.
        IS_AUTO_MENU = SettingsUtils.getValue("SCREENAUTOMENU", false);
        if (!IS_AUTO_MENU) {
            IS_AUTO_MENU = ePOSApplication.employee.jobCode.isAutoMenu();
        }

        updateTableStatus();
        updateOrder();
        
        updateSplits(ePOSApplication.getCurrentOrder());

        // Each vendor has its own start call: Clover connects only when not a Flex, IGIP starts
        // the IP server only while NEW_INGENICO is false, EVOPAX connects and EVODE initialises
        // its device.
        if ("CLOVER".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)) {
            if(!ePOSApplication.CLOVER_FLEX) {
                CreditCardService4Clover.getInstance().connect();
            }
        } else if ("IGIP".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)) {
            if(!NEW_INGENICO) {
                CreditCardService4IP.getInstance().startServer();
            }
        } else if ("EVOPAX".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)) {
            CreditCardService4EVOPAX.getInstance().connect();
        } else if ("EVODE".equalsIgnoreCase(ePOSApplication.CARD_VENDOR)) {
            CreditCardService4EVODE.getInstance().initDev();
        }

        // A pending handheld screen is shown once and then reset to 0 so later resumes do not
        // repeat it.
        if(ePOSApplication.IS_HAND_HELD) {
            if(SHOW_SCREEN_ID_FOR_HANDHELD > 0) {
                showScreen(SHOW_SCREEN_ID_FOR_HANDHELD);
                SHOW_SCREEN_ID_FOR_HANDHELD = 0;
            }
        }
    }
    
    public void goScreen() {
        
    }
    
    @Override
    public boolean isBackAllowed() {
        return false;
    }

    @Override
    protected boolean shouldInstallDrawer() {
        return false;
    }
    /**
     * Screen ID to show on the next handheld resume; values of zero or below mean none.
     */
    public static long SHOW_SCREEN_ID_FOR_HANDHELD;

    Long screenID = null;
    /**
     * Decides whether onResume starts the Ingenico IP server; it is true as declared.
     */
    private static boolean NEW_INGENICO = true;

    /**
     * Acts only when the current activity is a ScreenShowActivity. Kiosk mode shows the thank-you
     * screen now and schedules the kiosk start screen through showKioskStart; otherwise it goes to
     * the home screen. Errors are only logged.
     */
    public static void returnHome() {
        try {
            Log.e("HKHK", "return home start");
            if(ePOSApplication.currentActivity instanceof ScreenShowActivity) {
                Log.e("HKHK", "returning home");
                ScreenShowActivity ss = (ScreenShowActivity) ePOSApplication.currentActivity;
                Long id = null;
                if(ePOSApplication.KIOSK_MODE) {
                    id = new Long(ePOSApplication.KIOSK_THANK_ID);
                    ss.showKioskStart();
                }else {
                    id = new Long(ePOSApplication.WBO_SCREEN_ID);
                }

                Log.e("HKHK", "return home " + id);
                ss.showScreen(id);
            }
        }catch(Exception e){
            Log.e("HKHK", "return home error");
        }

    }

    /**
     * Static and shared by every instance; set in onCreate from the screen size and read by
     * setCheckWindow and setSelfCheckWindow.
     */
    public static float ratio1 = 1;

    public static float ratio2 = 1;


    // shallow copy of all declared fields via reflection
    private static Object cloneObject(Object obj){
        // Needs a public no-argument constructor. Only fields declared by the object's own class
        // are copied, not inherited ones, and any failure returns null.
        try{
            Object clone = obj.getClass().newInstance();
            for (Field field : obj.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                field.set(clone, field.get(obj));
            }
            return clone;
        }catch(Exception e){ return null; }
    }

    public static boolean NO_NEED_UPDATE = false;
}
