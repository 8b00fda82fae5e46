/*
 * Robolectric tests start the app at the login activity and check what a typed, swiped or restore
 * code does. menu gives each test fresh databases, clears the static flags, and seeds one job code
 * with three employees: a plain code 1234, 2222, who must clock in, and 3333, whose password is
 * 42. launch builds the activity from the launcher intent and waits for the started flag. type
 * clicks keypad keys by their first character and ends with "E" for Enter. waitForNextActivity
 * polls the application shadow for the intent of the screen that a login opens.
 */
package me.torvilix.epos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.EmployeeJobCode;
import me.torvilix.epos.data.EmployeeTS;
import me.torvilix.epos.hardware.printing.ReceiptLayoutTest;
import me.torvilix.epos.data.JobCode;
import me.torvilix.epos.data.PriceLevel;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ui.activity.LoginActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/** The start of the app: the login screen and what a code typed on its keypad does. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The Robolectric application, whose shadow records the activities that are started.
     */
    private Application app;

    @Before
    public void menu() throws Exception {
        // Static state is reset so each test starts with no menu loaded, no one logged in and the
        // app not started.
        StartApp.freshDatabases();
        app = RuntimeEnvironment.getApplication();
        DataSource.inited = false;
        ePOSApplication.employee = null;
        ePOSApplication.started = false;
        JobCode jc = new JobCode();
        jc.recordID = 1L;
        jc.Name = "Cashier";
        // Job code 1, "Cashier"; each seeded employee's EmployeeJobCode refers to job code 1.
        dao(JobCode.class).createOrUpdate(jc);
        // Arguments are id, login code, password and whether clock-in is required.
        employee(1L, 1234, 0, false);
        employee(2L, 2222, 0, true);
        employee(3L, 3333, 42, false);
    }

    /**
     * Narrows the DAO's DAO to a Long-keyed type for the seeded tables.
     */
    private static <T> Dao<T, Long> dao(Class<T> c) throws Exception {
        return DAO.getInstance().getDao(c);
    }

    /**
     * The card number is "4455" followed by the id, so employee 1 carries 44551, which
     * cardReaderLogsIn swipes.
     */
    private static void employee(long id, int code, int password, boolean clockIn) throws Exception {
        Employee e = new Employee();
        e.recordID = id;
        e.FirstName = "Emp";
        e.LastName = "" + id;
        e.LoginCode = code;
        e.Password = password;
        e.RequireClockIn = clockIn;
        e.CardNumber = "4455" + id;
        dao(Employee.class).createOrUpdate(e);
        EmployeeJobCode ejc = new EmployeeJobCode();
        // The link row takes the employee's id as its recordID.
        ejc.recordID = id;
        ejc.JobCode = 1;
        dao(EmployeeJobCode.class).createOrUpdate(ejc);
    }

    /** Starts the manifest's launcher and waits until the menu is loaded behind it. */
    private LoginActivity launch() {
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity a = (LoginActivity) Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        // The menu loads in the background; the test holds here until the app sets started.
        StartApp.waitFor(() -> ePOSApplication.started);
        return a;
    }

    /** Types the code on the login keypad and presses Enter. */
    private static void type(LoginActivity a, String code) {
        GridView pad = a.findViewById(R.id.keypad);
        // The grid's buttons exist only after the main looper has run, so it is idled before any
        // child is read.
        shadowOf(Looper.getMainLooper()).idle();
        // For example, "1234" clicks 1, 2, 3 and 4, then the key whose label starts with "E".
        for (char c : (code + "E").toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                String key = ((android.widget.Button) pad.getChildAt(i)).getText().toString();
                if (key.charAt(0) == c) {
                    pad.getChildAt(i).performClick();
                    // Only the first key that matches is clicked, so each character is one press.
                    break;
                }
            }
        }
        // Runs the work that the Enter key posted, such as an alert or a started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent waitForNextActivity() {
        // The lambda cannot assign a local, so a one-element array carries the intent out of it.
        final Intent[] next = new Intent[1];
        // Each poll removes an intent from the shadow, so the one found is kept rather than read
        // again.
        StartApp.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void appStartsToTheLoginScreen() {
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        LoginActivity a = launch();
        assertTrue(app instanceof ePOSApplication);
        assertEquals(a, ePOSApplication.currentActivity);
        assertTrue("Login".equalsIgnoreCase(a.getTitle().toString()));
        // The keypad adapter is expected to hold 12 keys.
        assertEquals(12, ((GridView) a.findViewById(R.id.keypad)).getAdapter().getCount());
        assertTrue(DataSource.inited);
    }

    @Test
    public void priceLevelTableShowsTheLevelInForceWithItsName() throws Exception {
        PriceLevel pl = new PriceLevel();
        pl.recordID = 2L;
        pl.Name = "Happy Hour";
        dao(PriceLevel.class).createOrUpdate(pl);
        ePOSApplication.USE_PRICE_LEVEL_TABLE = true; // setting PLTABLE
        ePOSApplication.PRICE_LEVEL = 2; // setting PRICELEVEL
        try {
            LoginActivity a = launch();
            // The price level line is appended to the ip text view, with the level number and the
            // name stored for it.
            StartApp.waitFor(() -> ((android.widget.TextView) a.findViewById(R.id.ip)).getText().toString().endsWith("\nPrice Level 2 Happy Hour"));
        } finally {
            ePOSApplication.USE_PRICE_LEVEL_TABLE = false;
            ePOSApplication.PRICE_LEVEL = 1;
        }
    }

    @Test
    public void goodPinOpensTheOrderScreen() {
        LoginActivity a = launch();
        type(a, "1234");
        Intent next = waitForNextActivity();
        assertEquals(ScreenShowActivity.class.getName(), next.getComponent().getClassName());
        // Code 1234 is employee 1, whose job code resolves to the "Cashier" record.
        assertEquals(Long.valueOf(1), ePOSApplication.employee.recordID);
        assertEquals("Cashier", ePOSApplication.employee.jobCode.Name);
    }

    @Test
    public void wrongPinStaysWithTheAlert() {
        LoginActivity a = launch();
        type(a, "9999");
        StartApp.waitFor(() -> StartApp.texts(a.getWindow().getDecorView()).contains("Employee Not Found!"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ePOSApplication.employee);
        // The wrong code is cleared from the shared display.
        assertEquals("", LoginActivity.display.getText().toString());
    }

    @Test
    public void loginBeforeTheMenuIsLoadedIsRefused() {
        // Only create runs, so no setup or resume; inited is then forced false so the menu counts
        // as not loaded.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).create().get();
        DataSource.inited = false;
        a.login("1234");
        assertTrue(StartApp.texts(a.getWindow().getDecorView()).contains("Initing... Try Later"));
        assertNull(ePOSApplication.employee);
    }

    @Test
    public void employeeWhoMustClockInIsAskedAndClockedIn() throws Exception {
        LoginActivity a = launch();
        type(a, "2222");
        StartApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.texts(d.getWindow().getDecorView()).toString().contains("Clock In TIME"));
        // Confirming the clock-in prompt lets the login go on to the order screen.
        StartApp.click(d.getWindow().getDecorView(), "OK");
        Intent next = waitForNextActivity();
        assertEquals(ScreenShowActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one timesheet row of type CLOCK_IN is written for employee 2.
        List<EmployeeTS> ts = dao(EmployeeTS.class).queryForEq("employeeID", 2L);
        assertEquals(1, ts.size());
        assertEquals(EmployeeTS.CLOCK_IN, ts.get(0).type);
        // and the clock-in slip is spooled for the receipt printer
        StartApp.waitFor(() -> ReceiptLayoutTest.spooled().contains("CLOCK IN"));
        // The slip names the employee from the seeded first name "Emp" and last name "2".
        assertTrue(ReceiptLayoutTest.spooled().contains("Employee: Emp 2 (2)"));
        // once clocked in, the next login goes straight in
        assertTrue(!LoginManager.getLM().needClockIn(DataSource.getUserByID(2L)));
    }

    @Test
    public void employeeOnABreakIsAskedBackFromBreak() throws Exception {
        // A stored break record is what makes the next login of employee 2 ask for the return from
        // break.
        EmployeeTS brk = new EmployeeTS();
        brk.id = 77L;
        brk.employeeID = 2L;
        brk.type = EmployeeTS.BREAK_TIME;
        brk.recordTime = new java.util.Date();
        dao(EmployeeTS.class).create(brk);
        LoginActivity a = launch();
        type(a, "2222");
        StartApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString()
                .contains("Back From Break TIME"));
    }

    @Test
    public void passwordIsCheckedAfterTheLoginCode() {
        LoginActivity a = launch();
        type(a, "3333");
        // The login code alone is held in user until the password is typed.
        assertNotNull(a.user);
        type(a, "41");
        StartApp.waitFor(() -> StartApp.texts(a.getWindow().getDecorView())
                .contains("Wrong Password,Input Login Code again!"));
        // A wrong password (41 instead of 42) clears the pending user, so the code has to be typed
        // again.
        assertNull(a.user);
        assertNull(shadowOf(app).getNextStartedActivity());
        type(a, "3333");
        type(a, "42");
        Intent next = waitForNextActivity();
        assertEquals(ScreenShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Long.valueOf(3), ePOSApplication.employee.recordID);
    }

    @Test
    public void logoutGoesBackToTheLoginScreen() {
        LoginActivity a = launch();
        type(a, "1234");
        waitForNextActivity();
        // Logout clears the employee and starts the login activity, read below from the shadow.
        ePOSApplication.logout();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ePOSApplication.employee);
    }

    @Test
    public void cardReaderLogsIn() {
        LoginActivity a = launch();
        // The key events spell 44551 and then Enter, the card number of employee 1.
        for (int key : new int[]{KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5,
                KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_ENTER}) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        Intent next = waitForNextActivity();
        assertEquals(ScreenShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Long.valueOf(1), ePOSApplication.employee.recordID);
    }

    @Test
    public void loginScreenFromTheMenuLogsIn() throws Exception {
        StartApp.importSampleMenu(app);
        // Without launch, nothing sets started, so it is set by hand after the sample menu is
        // imported.
        ePOSApplication.started = true;
        // Set to 100 before the activity is built; the keys below are then found by their labels
        // under the parent view rather than on the keypad grid.
        ePOSApplication.LOGIN_SCREEN_ID = 100;
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = a.findViewById(R.id.parent);
        // Four 1 keys and then the Login button.
        for (String key : new String[]{"1", "1", "1", "1", "Login"}) {
            StartApp.click(screen, key);
        }
        Intent next = waitForNextActivity();
        assertEquals(ScreenShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Alice", ePOSApplication.employee.FirstName);
    }

    @Test
    public void restoreCodeOnTheKeypadPutsTheSalesDatabaseBack() throws Exception {
        LoginActivity a = launch();
        byte[] yesterday = "sales database of yesterday".getBytes();
        // The zip holds one entry named after the sales database file, with known bytes to compare
        // afterwards.
        File zip = new File(me.torvilix.epos.net.RestoreSalesDB.ZIP);
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            z.putNextEntry(new java.util.zip.ZipEntry("wellpos-sales.db"));
            z.write(yesterday);
        }
        ePOSApplication.currentActivity = null; // no restart: it ends the process (System.exit)
        // The nine-digit code starts the restore, which writes the zip's entry over the sales
        // database.
        type(a, "999999999");
        zip.delete();
        // The sales database file now holds exactly the zipped bytes.
        assertEquals(new String(yesterday), new String(java.nio.file.Files.readAllBytes(new File("/sdcard/wellpos-sales.db").toPath())));
        // The restore logs no one in.
        assertNull(ePOSApplication.employee);
    }
}
