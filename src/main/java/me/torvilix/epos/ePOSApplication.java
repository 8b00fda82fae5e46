/*
 * Sets up the process and keeps its shared values. attachBaseContext stores the application
 * context first. onCreate then reads the default shared preferences into the static setting
 * fields, records the screen size and IP address, and starts the services. That order matters
 * because startServices reads IS_SERVER and PING_WBO_MINUTES, which loadSettings has just set.
 * Other code reads the public static fields directly and uses the static helpers for the current
 * order, the open order check, POS and hardware tests, battery level, reprint logging and logout.
 * Start-once flags, checked inside synchronized methods, allow only one menu server and one set of
 * back office jobs per process.
 */
package me.torvilix.epos;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.j256.ormlite.dao.Dao;

import org.jgroups.util.Triple;

import me.torvilix.epos.connect.fiskaly.APIBody;
import me.torvilix.epos.connect.fiskaly.TssidKt;
import me.torvilix.epos.connect.pxls.PxlsManager;
import me.torvilix.epos.currency.Currency;
import me.torvilix.epos.currency.NZD;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.Tax;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.db.WBOBGCheckMenuTask;
import me.torvilix.epos.db.WBOBGUpdateMenu;
import me.torvilix.epos.db.WBOBGUploadTask;
import me.torvilix.epos.promotion.PromotionManager;
import me.torvilix.epos.ktor.KtorUtilsKtKt;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.WSServer;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.LoginActivity;
import me.torvilix.epos.utils.NetworkUtils;
import me.torvilix.epos.utils.ThreadUtils;

/**
 * The application. All state the screens, tasks and printers share is static here: the settings
 * (loaded in onCreate), the logged in employee, the current order and the order screen's state.
 */
public class ePOSApplication extends Application {

    /**
     * Holds the Application instance itself, not an activity, so it stays valid for the whole
     * process.
     */
    public static Context context;
    /**
     * May be null, so showSystemUi checks it before use.
     */
    public static BaseActivity currentActivity;
    /**
     * Default currency, set when the class loads; nothing in this class changes it.
     */
    public static Currency currency = new NZD();
    public static String VERSION = Version.getVersion();

    // settings
    public static int termID = 1;
    public static String stationName = "T1";
    public static String TID = "";
    public static String WBO_STORE_NUMBER = "001";
    public static String WBO_SITE_NAME = "global.m";
    public static String CARD_VENDOR = "GLOBAL";
    public static String POS = "GLOBAL";
    public static boolean IS_HAND_HELD = false;
    /**
     * Boxed Boolean, so startServices unboxes it. loadSettings always assigns a value through
     * getBoolean, so it is never null after onCreate.
     */
    public static Boolean IS_SERVER = Boolean.TRUE;
    public static String SERVER_IP = "";
    public static String MENU_SERVER_IP = "";
    public static String IP = "";
    public static String IPADDRESS = "";
    public static String MAC_ADDRESS = "";
    public static boolean KIOSK_MODE = false;
    public static boolean KIOSK_MODE_EMPLOYEE = false;
    public static long KIOSK_START_ID = 0;
    public static long KIOSK_THANK_ID = 0;
    public static int KIOSK_THANK_TIME = 5;
    public static long LOGIN_SCREEN_ID = 0;
    public static long WBO_SCREEN_ID = 1;
    /**
     * The table screen in use. TABLE_SCREEN_ID_ORIGINAL keeps the configured value in case this
     * field is reassigned.
     */
    public static long TABLE_SCREEN_ID = 100;
    public static long TABLE_SCREEN_ID_ORIGINAL = 100;
    /**
     * 1 means training mode (setting TRAIN) and 0 means live; isTraining tests for 1.
     */
    public static int DB_MODE = 0;
    public static long BASE_ID = 0;
    public static boolean recieptOn = true;
    public static int EXTRA_COPY = 0;
    public static boolean PRINT_VAT_ON_BILL = false;
    public static boolean PRINT_CALL_NO = false;
    public static boolean PRINT_CALL_NO_TICKET = false;
    public static boolean PRINT_CARD_RECIEPT = false;
    public static boolean WO_PRINT_JOB_BY_SERVER = false;
    public static boolean REPORT_SKIP_DATE_TIME = false;
    public static boolean isFiskalTrust = false;
    public static boolean isFiskaly = false;
    public static boolean hasFiscal = false;
    public static boolean isItaly = false;
    public static boolean WWL_MODE = false;
    public static int MAX_OI_LINE_CNT = 999;
    public static long MAX_QTY = 999;
    public static boolean skipUploadToWBO = false;
    public static boolean EXPORT_CSV_WHEN_HOLD = false;
    public static boolean SERVICE_AREA_PER_OI = false;
    public static boolean USE_TAX = false;
    public static boolean HAVE_COMBO = false;
    public static int SCGC = 0;
    public static int SEAT_PLAN = 0;
    public static int CARD_TIMEOUT = 60;
    public static boolean CLOVER_FLEX = false;
    public static boolean ENABLE_PARK = false;
    public static boolean FORCE_LOGOUT_AFTER_SALE = false;
    public static boolean NEED_BACK = false;
    public static boolean ALLOW_QUICK_PRICE_CHANGE = false;
    public static boolean AUTO_ADD_SC = false;
    public static boolean AUTO_CLOCK_OUT_EOD = false;
    public static boolean AUTO_CLOSE = false;
    public static boolean CHECK_ALLERGY = false;
    public static boolean CHECK_ORDER_CLOSE_BEFORE_UPDATE = false;
    public static boolean DELIVERY_INTEGRATION = false;
    public static boolean FORCE_BARCODE_LOWERCASE = false;
    public static boolean FORCE_VERSION = false;
    public static boolean GET_TID_WHEN_LOGIN = false;
    public static boolean IS_FAST_FOOD = false;
    public static boolean PLU_NOT_ALLOWED_AFTER_TENDER = false;
    public static boolean SC_FAST_TAB = false;
    public static boolean SC_TAB = false;
    public static boolean SC_TABLE = false;
    public static boolean USE_PRICE_LEVEL_TABLE = false;
    public static boolean beep = false;
    public static int BARTAB_TYPE = 0;
    public static int OT_MINUTES = 60;
    public static int PING_WBO_MINUTES = 5;
    public static int zipMinutes = 5;
    /**
     * Empty array when the setting is blank, never an array holding one empty string.
     */
    public static String[] SKIP_SC_DEPTS = new String[0];
    public static String BACKUP_PATH = "";

    // screen
    public static int WIDTH = 1280;
    public static int HEIGHT = 800;
    /**
     * Holds the display's dots per inch as copied in onCreate, for example 240.0, not the scale
     * factor.
     */
    public static float DENSITY = 1f;

    // menu values (filled when the menu is loaded)
    public static double vat = 0;
    public static Tax tax;
    public static Discount GST;
    public static Discount ROUNDING;
    public static Discount SERVICE_CHARGE;
    public static Discount CARD_TIPS;
    public static int PRICE_LEVEL = 1;

    // state
    public static boolean started = false;
    public static boolean WBO_IMPORTING = false;
    public static Employee employee;
    public static String qty = "";
    public static int mode = 0;
    public static PLU plu;
    public static PLU lastPLU;
    public static Orderitem lastOI;
    public static Order lastOrder;
    public static Long lastSplitID;
    public static List<Order> recallOrders = new ArrayList<Order>();
    public static List<Integer> selectedPositions = new ArrayList<Integer>();
    public static List<Object> selectedItems = new ArrayList<Object>();
    public static List<Orderitem> modifierCallingOI = new ArrayList<Orderitem>();
    public static Map<String, Button> btns = new HashMap<String, Button>();
    public static Button snButton;
    public static Button functionButton;
    public static List<Media> cards = new ArrayList<Media>();
    public static Media creditCard;
    public static int creditCardType;
    public static int functionID;
    public static boolean authorized = false;
    public static String sn = "";
    public static double pioAmount = 0;
    public static long currentScreenID = 0;
    public static long lastScreenID = 0;
    public static int exitAfter = 99999;
    public static int currentClick = 0;
    public static int COMO_JOBS = 0;
    public static String PAX_DEFFER_AMOUNT = "";
    public static String PAX_DEFFER_COUNT = "";
    /**
     * Unbounded queue of upload job names that wakes the sales upload task started in
     * startBackOfficeJobs.
     */
    public static BlockingQueue<String> exportJobs = new LinkedBlockingQueue<String>();
    /** Next id of a data.Button built from the menu. */
    public static long id = 1;

    /**
     * Starts as an empty Order, so getCurrentOrder returns null only after setCurrentOrder(null).
     */
    private static Order currentOrder = new Order();

    /** The context is there before any component of the app (receivers included) is made. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs with the same preferences object before loadSettings copies them into the fields.
        SettingInit.init(prefs);
        loadSettings(prefs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WIDTH = dm.widthPixels;
        HEIGHT = dm.heightPixels;
        // densityDpi is an int, widened here to float.
        DENSITY = dm.densityDpi;
        // The true argument asks NetworkUtils for an IPv4 address.
        IPADDRESS = NetworkUtils.getIPAddress(true);
        // Must come after loadSettings, since the server or client choice and the ping interval
        // depend on the loaded settings.
        startServices();
    }

    /**
     * The server till serves the other tills (socket server), the others connect to it; every
     * till serves its menu and settings to the others (menu server on port 8282).
     */
    private static void startServices() {
        HardwareManager.getHM(context); // print job queue and one print queue per printer port
        RsyncUtils.getInstance().init(true); // the USB backup stick, if one is in
        RsyncUtils.getInstance().registerEvent(); // runs the backup and restore jobs posted as RsyncEvent
        // Server tills host the socket server; every other till connects to it as a client.
        if (IS_SERVER) {
            WSServer.startWSServer();
        } else {
            WSClient.getInstance().connect();
        }
        startMenuServer();
        startBackOfficeJobs();
    }

    private static boolean menuServerStarted = false;

    /** The menu and settings server (port 8282), once per process as the back office's jobs. */
    private static synchronized void startMenuServer() {
        // Reading and setting the flag inside this synchronized method stops two callers from both
        // starting the server.
        if (menuServerStarted) return;
        // The flag is set before the thread runs, so a server that fails to start is not tried
        // again in this process.
        menuServerStarted = true;
        Thread menuServer = ThreadUtils.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception is printed and the thread ends; the app keeps running without
                    // the menu server.
                    KtorUtilsKtKt.startServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "menu-server");
        // A daemon thread does not keep the process alive on its own.
        menuServer.setDaemon(true);
        menuServer.start();
    }

    private static boolean backOfficeJobsStarted = false;

    /**
     * The back office's jobs, once per process: menu poll (also woken by CheckMenuNow) and ping
     * every PING_WBO_MINUTES, sales upload woken by exportJobs.
     */
    private static synchronized void startBackOfficeJobs() {
        if (backOfficeJobsStarted) return;
        backOfficeJobsStarted = true;
        // The ping interval comes from setting PINGWBO, so this relies on loadSettings having run
        // first.
        new WBOBGUpdateMenu(PING_WBO_MINUTES);
        // The cast holds because context is the Application set in attachBaseContext.
        new WBOBGCheckMenuTask((Application) context).startJob();
        new WBOBGUploadTask(context).startJob();
    }

    /** Reads the settings (numbers are kept as text, switches as booleans) into the fields. */
    public static void loadSettings(SharedPreferences p) {
        // Numeric settings are stored as text, so getInt parses them and falls back to the default
        // on any failure.
        termID = getInt(p, "TERMID", 1);
        // termID is read first so the default station name matches it, for example termID 3 gives
        // "T3".
        stationName = p.getString("STATIONNAME", "T" + termID);
        TID = p.getString("TID", "");
        WBO_STORE_NUMBER = p.getString("WBOSTORENO", "001");
        WBO_SITE_NAME = p.getString("WBOSITENAME", "global.m");
        CARD_VENDOR = p.getString("CREDITCARDVENDOR", "GLOBAL");
        POS = p.getString("POS", "GLOBAL");
        IS_HAND_HELD = p.getBoolean("HANDHELD", false);
        IS_SERVER = p.getBoolean("ISSERVER", true);
        SERVER_IP = p.getString("SERVERIP", "");
        MENU_SERVER_IP = p.getString("SERVERSECCTIONFULL", "");
        IP = p.getString("IP", "");
        KIOSK_MODE = p.getBoolean("KKMODE", false);
        KIOSK_START_ID = getInt(p, "KIOSKSTARTID", 0);
        KIOSK_THANK_ID = getInt(p, "KIOSKTHANKID", 0);
        KIOSK_THANK_TIME = getInt(p, "KIOSKTHANKTIME", 5);
        LOGIN_SCREEN_ID = getInt(p, "LOGINSCREENID", 0);
        WBO_SCREEN_ID = getInt(p, "SCREENID", 1);
        TABLE_SCREEN_ID = getInt(p, "TABLESCREENID", 100);
        // Keeps the configured value separate from TABLE_SCREEN_ID.
        TABLE_SCREEN_ID_ORIGINAL = TABLE_SCREEN_ID;
        DB_MODE = p.getBoolean("TRAIN", false) ? 1 : 0;
        BASE_ID = getInt(p, "BASEID", 0);
        recieptOn = p.getBoolean("RECIEPTON", true);
        EXTRA_COPY = getInt(p, "EXTRACOPY", 0);
        PRINT_VAT_ON_BILL = p.getBoolean("PRINTVAT", false);
        PRINT_CALL_NO = p.getBoolean("PRINTCALLNO", false);
        PRINT_CALL_NO_TICKET = p.getBoolean("PRINTCALLNOTICKET", false);
        PRINT_CARD_RECIEPT = p.getBoolean("CREDITCARDPRINT", false);
        WO_PRINT_JOB_BY_SERVER = p.getBoolean("WOPRINTBYSERVER", false);
        REPORT_SKIP_DATE_TIME = p.getBoolean("REPORTSKIPDATETIME", false);
        isFiskalTrust = p.getBoolean("FTSTART", false);
        isFiskaly = p.getBoolean("FISKALY", false);
        // fiskaly: the store's API key and secret, its TSS (first line of all_tss), this till's client
        APIBody.INSTANCE.setApi_key(p.getString("FISKALYKEY", ""));
        APIBody.INSTANCE.setApi_secret(p.getString("FISKALYSECRET", ""));
        // Takes the second comma-separated field of the first line, trimmed and upper-cased. For
        // example, a first line "x, abc" gives "ABC".
        APIBody.INSTANCE.setTss_id(TssidKt.getAll_tss().split("\n")[0].split(",")[1].trim().toUpperCase());
        APIBody.INSTANCE.setClient_id(p.getString("FISKALYCLIENT", ""));
        isItaly = p.getBoolean("ITALY", false);
        // Set only after all three fiscal switches have been read, so it reflects the settings
        // just loaded.
        hasFiscal = isFiskalTrust || isFiskaly || isItaly;
        // Turning the setting off does not undo an earlier init; this line only starts the digital
        // receipt.
        if (p.getBoolean("DIGITALRECEIPT", false)) PxlsManager.getInstance().init(); // offers the digital receipt after each close
        WWL_MODE = p.getBoolean("WWLMODE", false);
        MAX_OI_LINE_CNT = getInt(p, "MAXOILINE", 999);
        MAX_QTY = getInt(p, "MAXQTY", 999);
        skipUploadToWBO = p.getBoolean("SKIPUPLOADWBO", false);
        EXPORT_CSV_WHEN_HOLD = p.getBoolean("EXPORTCSVHOLD", false);
        SERVICE_AREA_PER_OI = p.getBoolean("SAPEROI", false);
        USE_TAX = p.getBoolean("USETAX", false);
        HAVE_COMBO = p.getBoolean("COMBO", false);
        // These two switches live on the PromotionManager singleton, not in this class.
        PromotionManager.getInstance().AUTO_PRINT_PROMOTION = p.getBoolean("AUTOPRINTPROMOTION", false);
        PromotionManager.getInstance().PRINT_PROMOTION_RETAIL = p.getBoolean("PRINTPROMOTIONRETAIL", false);
        SCGC = getInt(p, "SCGC", 0);
        SEAT_PLAN = getInt(p, "SEATPLAN", 0);
        CARD_TIMEOUT = getInt(p, "CARDTIMEOUT", 60);
        CLOVER_FLEX = p.getBoolean("CLOVERFLEX", false);
        ENABLE_PARK = p.getBoolean("PARK", false);
        FORCE_LOGOUT_AFTER_SALE = p.getBoolean("LOGOUTAFTERSALE", false);
        NEED_BACK = p.getBoolean("NEEDBACK", false);
        ALLOW_QUICK_PRICE_CHANGE = p.getBoolean("QUICKPRICECHANGE", false);
        AUTO_ADD_SC = p.getBoolean("AUTOSC", false);
        // Unlike the field's initial value, the loaded default here is true.
        AUTO_CLOCK_OUT_EOD = p.getBoolean("CLOCKOUTAUTO", true);
        AUTO_CLOSE = p.getBoolean("AUTOCLOSE", false);
        CHECK_ALLERGY = p.getBoolean("ALLERGY", false);
        CHECK_ORDER_CLOSE_BEFORE_UPDATE = p.getBoolean("CHECKCLOSE", false);
        DELIVERY_INTEGRATION = p.getBoolean("DELIVERY", false);
        FORCE_BARCODE_LOWERCASE = p.getBoolean("BARCODELOWERCASE", false);
        FORCE_VERSION = p.getBoolean("FORCEVERSION", false);
        GET_TID_WHEN_LOGIN = p.getBoolean("GETTID", false);
        IS_FAST_FOOD = p.getBoolean("FASTFOOD", false);
        PLU_NOT_ALLOWED_AFTER_TENDER = p.getBoolean("NOPLUAFTERTENDER", false);
        SC_FAST_TAB = p.getBoolean("SCFASTTAB", false);
        SC_TAB = p.getBoolean("SCTAB", false);
        SC_TABLE = p.getBoolean("SCTABLE", false);
        USE_PRICE_LEVEL_TABLE = p.getBoolean("PLTABLE", false);
        beep = p.getBoolean("BEEP", false);
        BARTAB_TYPE = getInt(p, "BARTABTYPE", 0);
        OT_MINUTES = getInt(p, "OTMINUTES", 60);
        PING_WBO_MINUTES = getInt(p, "PINGWBO", 5);
        zipMinutes = getInt(p, "ZIPMINUTES", 5);
        String depts = p.getString("SKIPSCDEPTS", "").trim();
        // "".split(",") would return one empty element, hence the length check. Entries are not
        // trimmed: "10, 20" gives "10" and " 20".
        SKIP_SC_DEPTS = depts.length() == 0 ? new String[0] : depts.split(",");
        PRICE_LEVEL = getInt(p, "PRICELEVEL", 1);
    }

    /**
     * Missing keys read as the default in text form. A non-number such as "abc", or any exception
     * from getString, returns def; " 12 " parses to 12. Long fields such as BASE_ID are limited to
     * the int range by this method.
     */
    private static int getInt(SharedPreferences p, String key, int def) {
        try {
            return Integer.parseInt(p.getString(key, "" + def).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static Order getCurrentOrder() {
        return currentOrder;
    }

    public static void setCurrentOrder(Order o) {
        currentOrder = o;
    }

    /**
     * Same as setCurrentOrder.
     */
    public static void setOrder(Order o) {
        setCurrentOrder(o);
    }

    /**
     * Counts orders with isclosed=0 in the ordermain table. Any database error makes it report
     * false, meaning no open order.
     */
    public static boolean hasOpenOrder() {
        try {
            Dao<Order, Long> dao = DAO.getInstance().getDao(Order.class);
            return dao.queryRawValue("select COUNT(id) from ordermain where isclosed=0") > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isTraining() {
        return DB_MODE == 1;
    }

    public static boolean IS_GLOBAL() {
        // Case-insensitive; a null POS gives false.
        return "GLOBAL".equalsIgnoreCase(POS);
    }

    public static boolean isHK() {
        // A prefix test, so it is also true for HKNEW, HK2 and HKD.
        return POS != null && POS.toUpperCase().startsWith("HK");
    }

    public static boolean isHKNew() {
        return "HKNEW".equalsIgnoreCase(POS);
    }

    public static boolean isHK2() {
        return "HK2".equalsIgnoreCase(POS);
    }

    public static boolean isHKD() {
        return "HKD".equalsIgnoreCase(POS);
    }

    public static boolean is3288() {
        // Matches the hardware name case-insensitively.
        return Build.HARDWARE != null && Build.HARDWARE.toLowerCase().contains("3288");
    }

    public static boolean isPAX() {
        return "PAX".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isAndroidEmulator() {
        // true for fingerprints starting with "generic" or containing "robolectric".
        return Build.FINGERPRINT != null && (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("robolectric"));
    }

    /** The back-office key appended to every back-office URL (setting WBOKEY). */
    public static String appendKey() {
        // Read from preferences on every call, so a changed key applies at once. The "&" assumes
        // the URL already has a query string; for example, key "abc" gives "&key=abc".
        String key = PreferenceManager.getDefaultSharedPreferences(context).getString("WBOKEY", "");
        return key.length() == 0 ? "" : "&key=" + key;
    }

    /** Number of sales files waiting in /sdcard/wboupload to go to the back office. */
    public static int hasWBOUploadFiles() {
        // listFiles returns null when the folder is missing, which gives 0; only names ending in
        // .csv are counted.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/wboupload/").listFiles();
        int n = 0;
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".csv")) n++;
            }
        }
        return n;
    }

    public static int getBatteryLevel() {
        // With a null receiver, registerReceiver registers nothing and returns the last sticky
        // battery broadcast.
        Intent i = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (i == null) return 100;
        int level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Unknown values report 100. Integer division rounds down: level 45 with scale 50 gives
        // 90.
        return (level < 0 || scale <= 0) ? 100 : level * 100 / scale;
    }

    /** The keypad quantity is used up. */
    public static void resetQty(BaseActivity activity) {
        qty = "";
    }

    public static void showSystemUi() {
        if (currentActivity != null) {
            // Makes the status and navigation bars visible on the current activity's window.
            currentActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /** A new shift starts (after end of day): the order screen state of the last one is dropped. */
    public static void resetShift1() {
        // Only these three fields are cleared; the current order and employee are left as they
        // are.
        lastOrder = null;
        lastSplitID = null;
        recallOrders.clear();
    }

    /** Logs a reprint of n tickets in the function log as RE_PRINT_CHECK (2007). */
    public static void startREPRINTLog(int n) {
        // The count is passed as a double in the third slot of the triple; the database service
        // writes the log entry.
        DBService.getInstance().submit(DBServiceType.UPDATE_FUNCTION_LOG,
                new Triple<Integer, String, Double>(FunctionList.RE_PRINT_CHECK, "Reprint", (double) n));
    }

    /** Back to the login screen. */
    public static void logout() {
        // The employee and keypad quantity are cleared before the login screen opens.
        employee = null;
        qty = "";
        Intent i = new Intent(context, LoginActivity.class);
        // NEW_TASK is required when starting from the application context. CLEAR_TASK removes the
        // old activities, so Back cannot return to the order screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }
}
