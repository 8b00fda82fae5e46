/*
 * Rings up cash sales on the order screen, then picks an X or Z report from the login screen's
 * drawer menu and checks what LP1 printed. It uses ReceiptPrintTest's printers through
 * startPrinters and stopPrinters. Z tests also check what the day close leaves behind: emptied
 * order tables, a new sales backup, a Z counter of 1, a clocked-out employee and export files.
 * Other tests draw report rows directly to check the 58 mm columns, terminal and employee filters,
 * and a JSON round trip. payCash clears LP1 after each receipt, so report reads see only the
 * report.
 */
package me.torvilix.epos.hardware.printing;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static me.torvilix.epos.hardware.printing.ReceiptPrintTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.j256.ormlite.dao.Dao;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.LoginManager;
import me.torvilix.epos.OrderManager;
import me.torvilix.epos.R;
import me.torvilix.epos.SaleTest;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.EmployeeTS;
import me.torvilix.epos.data.MediaDeclare;
import me.torvilix.epos.data.MediaDeclareItem;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.report.EODReport;
import me.torvilix.epos.report.ReportPrinter;
import me.torvilix.epos.report.ReportType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.SecManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.LoginActivity;
import me.torvilix.epos.ui.activity.MultipleItem;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * The reports of the login screen's global menu (REPORT) over orders rung up on the order screen,
 * printed on the receipt printer LP1 (ReceiptPrintTest's printer stand-ins).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportPrintTest {
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        // The printers and the rebuilt print manager must exist before the order screen opens.
        ReceiptPrintTest.startPrinters();
        try {
            screen = SaleTest.orderScreen();
        } catch (AssertionError slowFirstStart) { // the first order screen of a busy machine
            waitFor(() -> ePOSApplication.getCurrentOrder() != null);
            screen = UIManager.getSA();
        }
        ePOSApplication.AUTO_CLOSE = true; // setting AUTOCLOSE: a paid check closes
        ePOSApplication.IS_FAST_FOOD = true; // setting FASTFOOD: a new check follows a closed one
    }

    @AfterClass
    public static void stopPrinters() throws Exception {
        ReceiptPrintTest.stopPrinters();
    }

    @Test
    public void xReportPrintsTheDaysFigures() throws Exception {
        press(screen, 3, 101);
        press(screen, 3, 103);
        // Items 101 and 103 are Flat White 4.50 and Food 8.00, with 10% off the check.
        press(screen, 4, 1); // 10% off: 12.50 + 1.88 - 1.25 = 13.13
        payCash("2000");
        press(screen, 3, 102);
        press(screen, 3, 101);
        // The user with login code 1111 is set as approver before the line is removed.
        SecManager.approvedBy = DataSource.getUserByLoginCode("1111");
        // Index 1 is the Flat White added second, so only the Tea remains on this check.
        OrderManager.getInstance().removeItem(ePOSApplication.getCurrentOrder().orderitems.get(1));
        payCash("500"); // Tea 3.50 + 0.53 VAT
        String x = report(0);
        // Drinks 7.55 is the Flat White 4.50 less its 0.45 share of the discount, plus Tea 3.50.
        // Food 7.20 is 8.00 less 0.80. VAT 2.41 is 1.88 plus 0.53.
        assertTrue(x, x.matches("(?s).*Cash Out Report\n.*Z No: 0\n.*"
                + "Drinks +2 +7\\.55 *\nFood +1 +7\\.20 *\n-+\nGross Sales +14\\.75 *\n" // after the order discount
                + ".*10% OFF 10\\.0% +1 +-1\\.25 *\n"
                + ".*VAT +2 +2\\.41 *\n.*CASH +2 +17\\.16 *\n" // 13.13 + 4.03
                + ".*Cash In Drawer +17\\.16 *\n"
                + ".*Quick Void\n\nBob Cashier +-1 +-4\\.50 *\n.*")); // the Flat White taken off the second check
    }

    @Test
    public void zReportClosesTheDay() throws Exception {
        press(screen, 3, 101);
        payCash("1000"); // 4.50 + 0.68 VAT
        // A declared cash count of 5.00 against a sale of 5.18 gives the Cash line's -0.18
        // difference.
        MediaDeclare count = new MediaDeclare(); // the drawer count that the cash declaration saves
        count.id = 1L;
        count.recordTime = new Date();
        count.termID = 1;
        count.employeeID = 2;
        dao(MediaDeclare.class).create(count);
        MediaDeclareItem cash = new MediaDeclareItem();
        cash.id = 1L;
        cash.mdid = count;
        cash.payID = 1;
        cash.name = "Cash";
        cash.total = 5.00;
        dao(MediaDeclareItem.class).create(cash);
        // Clocking Bob in lets the test check that the Z clocks him out.
        LoginManager.getLM().updateLocalDB(2L, EmployeeTS.CLOCK_IN); // Bob's shift
        File backups = new File("/sdcard/salesbackup"), uploads = new File(Environment.getExternalStorageDirectory(), "wboupload");
        // The backup folder may not exist before the first Z, which counts as zero backups.
        int backupsBefore = backups.exists() ? backups.list().length : 0;
        String z = report(1);
        assertTrue(z, z.matches("(?s).*Z No: 0\n.*CASH +1 +5\\.18 *\n.*\nCash +5\\.18 +5\\.00 +-0\\.18\n.*"));
        // The day close runs after the report prints, so the test waits for the orders to be
        // deleted and the Z counter to reach 1.
        waitFor(() -> count(Order.class) == 0);
        waitFor(() -> SPIDUtils.getInstance().getIDForTag("Z") == 1L);
        // A sum of zero proves all three tables were emptied.
        assertEquals(0, count(Orderitem.class) + count(OrderTender.class) + count(MediaDeclare.class));
        assertEquals(backupsBefore + 1, backups.list().length);
        File backup = newestFile(backups, "wellpos-sales-");
        // The newest backup is opened read-only and must hold the single order of the day.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "ordermain")); // the day's order
        }
        assertEquals(null, LoginManager.getLM().getLocalTimeSheet(2L)); // clocked out (setting CLOCKOUTAUTO)
        assertTrue(newest(uploads, "CASHDECLARE-").contains("CASH_DECLARE,1,1,Cash,5.0,"));
        ReceiptPrintTest.printers.file("LP1").delete();
        // After the close, the X report shows the next Z number and no CASH line.
        String next = report(0);
        assertTrue(next, next.contains("Z No: 1\n") && !next.contains("CASH "));
    }

    @Test
    public void hk2DayClosePrintsTheStockStatusAndExportsTheCount() throws Exception {
        press(screen, 3, 101);
        // The quantity 2 applies to the next item pressed, so Tea is sold twice.
        ePOSApplication.qty = "2";
        press(screen, 3, 102);
        payCash("2000");
        ePOSApplication.POS = "HK2"; // setting POS
        try {
            ePOSApplication.logout(); // the Z from the login screen: nobody is logged in
            // pickReport is used instead of report, because this Z is awaited through the
            // stock-take export.
            pickReport(1);
            waitFor(() -> count(Order.class) == 0); // the day close after the Z
            String csv = newest(new File(Environment.getExternalStorageDirectory(), "wboupload"), "STOCK_TAKE-CLOSE-");
            assertTrue(csv, csv.contains("\n101,Flat White,1.00,\n") && csv.contains("\n102,Tea,2.00,\n"));
            String lp1 = "";
            // Each pass waits up to the 300 s of waitForText, for at most 6 passes, and stops once
            // STOCK STATUS is printed.
            for (int i = 0; i < 6 && !lp1.contains("STOCK STATUS"); i++) // behind the Z's tall HK layout image
                lp1 = waitForText("LP1", "STOCK STATUS");
            // Either order of the two stock lines is accepted.
            assertTrue(lp1, lp1.matches("(?s).*STOCK STATUS\n.*Flat White +1\n.*Tea +2\n.*")
                    || lp1.matches("(?s).*STOCK STATUS\n.*Tea +2\n.*Flat White +1\n.*"));
        } finally {
            // POS is static, so it is put back even when a check fails.
            ePOSApplication.POS = "GLOBAL";
        }
    }

    @Test
    public void handHeldTillPrintsThe58mmLayout() throws Exception {
        press(screen, 3, 101);
        payCash("1000");
        // The finally resets the static flag, so the later 80 mm report draws with its own widths.
        ePOSApplication.IS_HAND_HELD = true; // setting HANDHELD
        try {
            String x = report(0);
            assertTrue(x, x.contains("\nTerminal : T1\n") // the station name line
                    && x.contains("\nDrinks           1     4.50    \n")); // columns 14, 4, 9 and 4
        } finally {
            ePOSApplication.IS_HAND_HELD = false;
        }
        ReceiptPrintTest.printers.file("LP1").delete();
        assertTrue(report(0).contains("\nDrinks                 1      4.50        \n")); // 80 mm: 18, 6, 10 and 8
    }

    @Test
    public void terminalAndEmployeeFiltersLimitTheSales() throws Exception {
        press(screen, 3, 101);
        payCash("1000"); // Bob on terminal 1
        ReportPrinter rp = ReportPrinter.getInstance();
        // Terminal 1 made the sale, so its X rows include Drinks.
        assertTrue(text(rp.getReportData(new ReportType(ReportType.X, 1))).contains("\nDrinks "));
        String t2 = text(rp.getReportData(new ReportType(ReportType.X, 2))); // what a client till 2 asks (REPORT_XZ)
        assertTrue(t2, t2.contains("Terminals 2\n") && !t2.contains("\nDrinks "));
        // EODReport.emp is a static filter. getReportData(null) clears it after one run, as the
        // next assertion checks.
        EODReport.emp = DataSource.getUserByLoginCode("1111"); // Alice sold nothing
        assertTrue(!text(rp.getReportData(null)).contains("\nDrinks "));
        assertTrue(EODReport.emp == null); // the filter holds for one run
        // Login code 2222 is Bob, who made the sale, so Drinks appears.
        EODReport.emp = DataSource.getUserByLoginCode("2222");
        assertTrue(text(rp.getReportData(null)).contains("\nDrinks "));
    }

    @Test
    public void cashInDrawerCountsTheCashOfEveryTerminal() throws Exception {
        press(screen, 3, 101);
        payCash("1000"); // 4.50 + 0.68 VAT on terminal 1
        // termID is static and is put back in the finally.
        ePOSApplication.termID = 2; // setting TERMID: the next check closes on till 2
        try {
            press(screen, 3, 101);
            payCash("1000");
        } finally {
            ePOSApplication.termID = 1;
        }
        String x = report(0);
        // Two sales of 5.18 on two terminals give 10.36 cash in the drawer.
        assertTrue(x, x.matches("(?s).*Media By Terminal.*Cash In Drawer +10\\.36 *\n.*"));
    }

    @Test
    public void rowsSentToAClientTillPrintAsOnTheServer() throws Exception {
        press(screen, 3, 101);
        payCash("1000");
        List<MultipleItem> rows = ReportPrinter.getInstance().getReportData(new ReportType(ReportType.X, 1));
        String json = JSON.toJSONString(rows); // REPORT_XZ's answer, as the client till reads it
        // Rows read back from the JSON must draw the same text as the rows the server built.
        assertEquals(text(rows), text(JSON.parseArray(json, MultipleItem.class)));
        ePOSApplication.IS_HAND_HELD = true;
        try {
            // The 58 mm widths come from IS_HAND_HELD when the rows are drawn, not from the rows
            // themselves.
            assertTrue(text(JSON.parseArray(json, MultipleItem.class)).contains("\nDrinks           1     4.50    \n"));
        } finally {
            ePOSApplication.IS_HAND_HELD = false;
        }
    }

    @Test
    public void openOrdersAreListedAndStayThroughTheDayClose() throws Exception {
        press(screen, 3, 101);
        payCash("1000");
        press(screen, 3, 102);
        Order open = ePOSApplication.getCurrentOrder();
        // The false flag saves the Tea check as a held order, so two orders exist before the Z.
        new SaveOrderTask(open, ePOSApplication.employee, false).execute(); // held: 3.50 + 0.53 VAT
        waitFor(() -> count(Order.class) == 2);
        String z = report(1);
        // The Still Opened section lists the held check by id with 1 item at 4.03, which is 3.50
        // plus 0.53 VAT.
        assertTrue(z, z.matches("(?s).*Still Opened\n2 Bob Cashier[^\n]*\n" + open.id + " +1 +4\\.03.*"));
        waitFor(() -> SPIDUtils.getInstance().getIDForTag("Z") == 1L);
        // The day close deletes the paid order and leaves the held one and its line.
        waitFor(() -> count(Order.class) == 1);
        assertEquals(1, count(Orderitem.class)); // the held Tea
    }

    private static String text(List rows) {
        // Draws the rows as report lines, strips their formatting and joins them with newlines for
        // text matching.
        return String.join("\n", new EODReport().removeFormat(new EODReport().drawReport(rows)));
    }

    private static long count(Class c) {
        try {
            return dao(c).countOf();
        } catch (Exception e) {
            // Returning -1 on failure keeps waitFor conditions false instead of throwing.
            return -1;
        }
    }

    private static Dao dao(Class c) throws Exception {
        return DAO.getInstance().getDao(c);
    }

    private static String newest(File dir, String prefix) throws Exception {
        // Reads the newest file with the given prefix as text in the default charset.
        return new String(Files.readAllBytes(newestFile(dir, prefix).toPath()));
    }

    private static File newestFile(File dir, String prefix) {
        File last = null;
        // Keeps the file with the latest lastModified among those with the prefix. With >=, a tie
        // goes to the later file in the listing, and the result is null when no name matches.
        for (File f : dir.listFiles()) {
            if (f.getName().startsWith(prefix) && (last == null || f.lastModified() >= last.lastModified())) last = f;
        }
        return last;
    }

    private void payCash(String keyed) throws Exception {
        SaleTest.payCash(screen, keyed);
        // Waits for the receipt's cut and the drawer kick, then deletes LP1 so the next report
        // read starts empty.
        waitForText("LP1", "[cut]\n[drawer]"); // the receipt and the cash drawer's kick
        ReceiptPrintTest.printers.file("LP1").delete();
        // With FASTFOOD set, a new empty check replaces the paid one. This wait keeps the next
        // press off the closed check.
        waitFor(() -> ePOSApplication.getCurrentOrder().orderitems.isEmpty());
    }

    /** Picks the report at that place of the global menu's REPORT list and returns what LP1 printed. */
    public static String report(int which) throws Exception {
        pickReport(which);
        // Waits for the Average Turn Time line, which stands for a finished report.
        return waitForText("LP1", "Average Turn Time");
    }

    private static void pickReport(int which) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The drawer is the first child of the content view, and its second child is the menu
        // list.
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // Opening without animation, then idling, builds the menu's views right away.
        drawer.openDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) drawer.getChildAt(1);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            // Every menu item tagged REPORT is clicked, which opens the report list dialog.
            if ("REPORT".equals(item.getTag())) item.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        var list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the list out
        // The report at position which is clicked: 0 is X and 1 is Z in these tests.
        list.findViewHolderForAdapterPosition(which).itemView.performClick();
    }
}
