package me.torvilix.epos.connect;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import me.torvilix.epos.SaleTest;
import me.torvilix.epos.connect.como.ComoManager;
import me.torvilix.epos.data.JobQueue;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.SettingsUtils;
import como.ComoStandIn;

/**
 * Como loyalty from the sample menu's Loyalty screen (SCR 19) against the Como stand-in: member
 * Ann (phone 0211234567, app code 4321) with a half-price Flat White asset and 20.00 credit.
 */
@RunWith(RobolectricTestRunner.class)
public class ComoTest {
    /**
     * Created and started only on the first open, then reused by the class's later tests; stop
     * shuts it once at class end.
     */
    static ComoStandIn como;
    /**
     * Rebuilt in every open, so each test sees credit 2000 in cents (20.00) whatever an earlier
     * test spent.
     */
    static ComoStandIn.Member ann;
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        if (como == null) {
            como = new ComoStandIn();
            como.start(21903);
        }
        // Clearing before adding leaves exactly one member, so lookups by phone or by app code
        // both reach this test's Ann object, whose credit the assertions read.
        como.members.clear();
        ann = new ComoStandIn.Member("0211234567", "ann@example.com", "4321", "Ann", "Lee", 2000);
        // 50 percent off item 101: half of 4.50 gives the -2.25 that the first test expects.
        ann.assets.add(new ComoStandIn.Rule("A-FW50", "Half price Flat White", 50, "101"));
        como.members.add(ann);
        SettingsUtils.setValue("COMOURL", "http://127.0.0.1:21903");
        SettingsUtils.setValue("ONLINECHECK", "127.0.0.1:21903");
        ePOSApplication.WBO_SITE_NAME = "globaltest"; // a site with its Como key and branch
        screen = SaleTest.orderScreen();
        dropManager(); // started on the fresh databases
        ePOSApplication.AUTO_CLOSE = true; // setting AUTOCLOSE: a paid check closes
        press(screen, 3, 101); // Flat White 4.50 + 0.68 VAT
        press(screen, 6, 19); // Loyalty
    }

    @AfterClass
    public static void stop() throws Exception {
        como.stop();
        dropManager(); // no later test's order close goes to Como
    }

    /** Takes the Como manager off the event bus and forgets it. */
    static void dropManager() throws Exception {
        Field instance = ComoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Unregister before nulling the field; otherwise the old instance stays subscribed on the
        // default bus and keeps receiving events such as order close.
        if (instance.get(null) != null) EventBus.getDefault().unregister(instance.get(null));
        instance.set(null, null);
    }

    /** Keys the code into the Como prompt and presses OK. */
    private static void keyIn(String code) throws Exception {
        // The prompt may appear only after the press has gone through the looper, so wait for it
        // before reading the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(d.getWindow().getDecorView())).setText(code);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null when the
     * tree holds none.
     */
    static android.view.View find(android.view.View v) {
        if (v instanceof EditText) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }

    private static MaterialDialog materialDialog() throws Exception {
        // Requiring isShowing skips an earlier MaterialDialog that is still the latest one but has
        // already been dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void memberByAppCodeRedeemsAssetAsDiscountOnTheOrder() throws Exception {
        press(screen, 1, 7002);
        // Ann's app code, so the member is looked up by code rather than by phone.
        keyIn("4321");
        MaterialDialog assets = materialDialog();
        // Index 0 is Ann's only asset, the half-price Flat White.
        assets.setSelectedIndices(new Integer[]{0});
        assets.getActionButton(DialogAction.POSITIVE).performClick();
        Order o = ePOSApplication.getCurrentOrder();
        // The item's remark is taken as the sign that the redemption has been applied; the
        // financial line is read only after it appears.
        waitFor(() -> o.orderitems.get(0).remark != null);
        OrderFinancial of = o.orderFinancials.get(0);
        assertEquals(OrderFinancial.FINANCIAL_COMO, of.type.longValue());
        // 50% of the 4.50 item price, negative as a discount; the VAT is not part of it.
        assertEquals(-2.25, of.total, 0.001);
        assertEquals("COMO:0211234567", o.vipID);
        assertTrue(o.orderitems.get(0).remark, o.orderitems.get(0).remark.contains("Half price Flat White"));
    }

    @Test
    public void creditPaysTheOrderWhichClosesAndTheQueuedPurchaseReachesComo() throws Exception {
        ePOSApplication.IS_FAST_FOOD = true; // setting FASTFOOD: a closed order is handed on
        Order o = ePOSApplication.getCurrentOrder();
        press(screen, 5, 700); // Como Credit
        keyIn("0211234567");
        MaterialDialog use = materialDialog();
        use.getActionButton(DialogAction.NEGATIVE).performClick(); // Use Credits
        waitFor(() -> Boolean.TRUE.equals(o.isClosed));
        // Order total 4.50 + 0.68 = 5.18, that is 518 cents, so the credit left is 2000 - 518 =
        // 1482.
        assertEquals(2000 - 518, ann.credit);
        // Up to 100 rounds of 200 ms, about 20 s, idling the main looper each round so that work
        // posted to the main thread can run.
        for (int i = 0; i < 100 && !como.purchases.containsKey(o.id + ""); i++) { // the queue's worker paces its calls
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        // Asserted after the loop so a timeout fails with a clear message.
        assertTrue(como.purchases.containsKey(o.id + ""));
        JSONObject payment = como.purchases.get(o.id + "").getJSONObject("purchase").getJSONArray("meansOfPayment").getJSONObject(0);
        assertEquals("memberCredit", payment.getString("type"));
        // Amounts sent to Como are in cents: 518 for the 5.18 order.
        assertEquals(518, payment.getIntValue("amount"));
    }

    @Test
    public void voucherCodeDiscountsItsItemThenVoidTakesItOffAndVoidsThePurchase() throws Exception {
        // Voucher FW10 takes 10% off item 101: 10% of 4.50 is the -0.45 asserted below.
        como.codes.put("FW10", new ComoStandIn.Rule("V-FW10", "10% off Flat White", 10, "101"));
        Order o = ePOSApplication.getCurrentOrder();
        press(screen, 1, 7003);
        keyIn("FW10");
        waitFor(() -> o.orderitems.get(0).remark != null);
        assertEquals(-0.45, o.orderFinancials.get(0).total, 0.001);
        press(screen, 1, 7004);
        waitFor(() -> como.voided.contains(o.id + ""));
        assertTrue(o.orderFinancials.isEmpty());
        // With the discount gone the total is back to 4.50 + 0.68 = 5.18.
        assertEquals(5.18, o.getTotal(), 0.001);
    }

    @Test
    public void creditShortOfTheTotalPaysOnlyTheCreditAndTheOrderStaysOpen() throws Exception {
        // 300 cents (3.00) is short of the 5.18 total.
        ann.credit = 300;
        Order o = ePOSApplication.getCurrentOrder();
        press(screen, 5, 700);
        keyIn("4321");
        materialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(() -> o.orderTenders.size() == 1);
        // The tender is only the 3.00 of credit, leaving a balance of 5.18 - 3.00 = 2.18 and a
        // credit of 0.
        assertEquals(3.00, o.orderTenders.get(0).total, 0.001);
        assertEquals(0, ann.credit);
        assertEquals(2.18, o.getBalance(), 0.001);
        // isClosed may still be null on an order that was never closed, so null and false both
        // pass.
        assertTrue(o.isClosed == null || !o.isClosed);
    }

    @Test
    public void purchaseLeftQueuedByAFailedRunIsRetriedWhenTheManagerStartsAgain() throws Exception {
        JobQueue jq = new JobQueue(); // as an earlier run left it after the network failed (the worker's catch)
        jq.id = 77L;
        jq.requestID = "77";
        jq.requestType = JobQueue.TYPE_JOB_COMO_SUBMIT;
        jq.request = "{\"purchase\":{\"transactionId\":\"77\",\"totalAmount\":518,\"meansOfPayment\":[]},\"customers\":[]}";
        jq.status = JobQueue.STATUS_FAILED;
        jq.retry = 3L;
        // createOrUpdate overwrites any row already stored under id 77.
        DAO.getInstance().getDao(JobQueue.class).createOrUpdate(jq);
        // With no manager held, the Loyalty screen's status button has to start a new one, and
        // that start is what picks up the failed job.
        dropManager();
        press(screen, 6, 0); // Main
        press(screen, 6, 19); // Loyalty again: its status button starts the manager
        waitFor(() -> como.purchases.containsKey("77"));
        waitFor(() -> { // saved once the worker's pace after the call is over
            try {
                return ((JobQueue) DAO.getInstance().getDao(JobQueue.class).queryForId(77L)).status == JobQueue.STATUS_DONE_OK;
            } catch (Exception e) {
                return false;
            }
        });
        waitFor(() -> "No Offline Sale".contentEquals(ePOSApplication.btns.get("7009").getText())); // the status button follows
    }
}
