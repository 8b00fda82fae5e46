/*
 * Keeps per-item stock quantities in one shared list and shows them on item buttons. When
 * ePOSApplication.IS_SERVER is set, init loads the list from the local database, and updates write
 * through DBService and rebroadcast all quantities with WSServer. Otherwise the list is fetched
 * with WSClient and changes are sent as STOCK_SET requests. An item counts as tracked only if it
 * exists in DataSource, has limitQty or local stock is on, and has an entry in stockList. Loads
 * and local updates post QtyChanged and OrderUIUpdateEvent so listeners can refresh.
 */
package me.torvilix.epos.stock;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.torvilix.epos.R;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.StockQty;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.WSServer;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.OrderUIUpdateEvent;

import org.greenrobot.eventbus.EventBus;

public class StockManager {
    /**
     * Read from the LQLOCAL setting whenever a StockManager is built. When true, items count as
     * tracked without their own limitQty flag, and the quantity dialog opens even for items with
     * no entry yet.
     */
    public static boolean HAS_LOCAL_STOCK = true;
    /**
     * Sentinel quantity: passing it to updateQty removes the item from stockList, ending its
     * tracking, instead of acting as an ordinary count.
     */
    public static long STOCK_TRACK_NO_MORE = 12345678;
    public static String TAG = "WEIWEIWEI";

    /**
     * Replaced as a whole by loadData and loadFromServer, the latter from a background thread;
     * every lookup scans it linearly by itemID.
     */
    private List<StockQty> stockList = new ArrayList<>();

    /**
     * Overwrites the static HAS_LOCAL_STOCK, so building any instance changes the flag for all
     * callers.
     */
    public StockManager() {
        HAS_LOCAL_STOCK = SettingUtils.getInstance().getSetting("LQLOCAL", false);
    }

    /**
     * Creates the shared instance on the first call; the instance field is declared at the end of
     * the class.
     */
    public static StockManager getInstance() {
        if (instance == null) {
            instance = new StockManager();
        }
        return instance;
    }

    public void updateNewQty() {
    }

    /**
     * Measures press duration by hand from the touch events. Returning false lets the button's own
     * click handling still run. The menu only opens when the button has no focus-change listener.
     */
    public void setLongClick(final Long itemid, final View btn) {
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // holding the button for more than four seconds opens the stock menu
                if (btn.getOnFocusChangeListener() == null && v.isPressed()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Example: down at 1000 ms and up at 5500 ms gives 4500 > 4000, so the
                        // menu opens; a hold of exactly 4000 ms does not.
                        if (event.getEventTime() - event.getDownTime() > 4000) {
                            StockManager.this.chooseStockChoice(itemid);
                        }
                        v.setClickable(true);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setClickable(false);
                }
                return false;
            }
        });
    }

    /**
     * Index 0 opens the quantity dialog and index 1 cancels tracking. Index 2 ("Cancel") only
     * closes the dialog, since no branch handles it.
     */
    public void chooseStockChoice(final long itemID) {
        List<String> list = new ArrayList<>();
        list.add("Input Stock Qty");
        list.add("Cancel Stock Track");
        list.add("Cancel");

        UIManager.showItems("Choose Stock Control", list, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                dialog.dismiss();
                if (which == 0) {
                    StockManager.this.showInputPLUQtyDialog(itemID);
                }
                //cancel stock track
                else if (which == 1) {
                    // forceQty is true, so the sentinel is assigned rather than subtracted.
                    // updateQty does nothing if the item is not currently tracked.
                    StockManager.this.updateQty(itemID, STOCK_TRACK_NO_MORE, true, true);

                }
            }
        });
    }

    /**
     * Removes only the first entry whose itemID matches; does nothing if none does.
     */
    private void removeFromStockList(long itemId) {
        StockQty result = null;
        for (int i = 0; i < stockList.size(); i++) {
            StockQty qty = stockList.get(i);
            if (qty.itemID.longValue() == itemId) {
                result = qty;
                break;
            }
        }

        if (result != null) stockList.remove(result);
    }

    /**
     * Returns without showing anything when the item has no stock entry and local stock is off.
     * With local stock on, confirming creates the missing entry, which makes isStock true for an
     * item known to DataSource, so the later updateQty takes effect.
     */
    public void showInputPLUQtyDialog(final long itemid) {
        if(!isStock(itemid) && !HAS_LOCAL_STOCK){
            return;
        }
        final BaseActivity activity = ePOSApplication.currentActivity;
        final EditText taskEditText = new EditText(activity);
        taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        taskEditText.setTextSize(30);
        ViewGroup container = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 50;
        taskEditText.setLayoutParams(params);

        container.addView(taskEditText);

        ViewGroup group = new FrameLayout(activity);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 50;
        params.leftMargin = 50;

        TextView title = new TextView(activity);
        title.setTextSize(30);
        title.setText(UIManager.getString(R.string.input_qty));
        title.setLayoutParams(params);

        group.addView(title);

        final AlertDialog dialog = new AlertDialog.Builder(activity).setCustomTitle(group).setView(container).
                setPositiveButton(UIManager.getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = taskEditText.getText().toString();
                        // An empty field leaves stock unchanged, and the dialog still closes.
                        if (input.isEmpty()) {
                            return;
                        }
                        // The typed value replaces the current count because updateQty gets
                        // forceQty true; for example, entering 25 sets the count to 25 whatever it
                        // was before.
                        long qty = Long.parseLong(input);
                        if(!isStock(itemid)){
                            StockQty myStockQty = new StockQty(Long.valueOf(itemid), qty);
                            stockList.add(myStockQty);
                        }
                        updateQty(itemid, qty, true, true);
                    }
                }).setNegativeButton(UIManager.getString(R.string.CANCEL), null).create();
        // Lets the window resize to make room for the soft keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // getButton is used once the dialog is showing, when both buttons exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(30);
            }
        });
        taskEditText.requestFocus();
        dialog.show();

    }

    /**
     * On the server, the database query runs off the main thread and the events are posted from
     * onPostExecute on the main thread; clients use loadFromServer instead.
     */
    public void init() {
        if (ePOSApplication.IS_SERVER) {

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    loadData();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    StockManager.this.bcQtyEvent();
                }
            }.execute();


        } else {
            loadFromServer();
        }
    }

    public void updateStockFromServer(){
        loadFromServer();
    }

    /**
     * If the request throws, the error is logged and stockList keeps its previous value. Either
     * way, onPostExecute ensures a non-null list and posts the change events.
     */
    private void loadFromServer(){
        new AsyncTask<Void, Void, List<StockQty>>() {

            @Override
            protected List<StockQty> doInBackground(Void... voids) {
                try {
                    stockList = WSClient.getInstance().execClientList("STOCK_GET_ALL", "", StockQty.class);
                    if (stockList == null) {
                        stockList = new ArrayList<>();
                    }
                    Log.e(TAG, "get qty from server " + stockList.size());
                } catch (Exception e) {
                    Log.e(TAG, "error ws " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<StockQty> aVoid) {
                if (stockList == null) stockList = new ArrayList<>();
                StockManager.this.bcQtyEvent();
            }
        }.execute();
    }

    /**
     * Resets each button's background and caption from the data.Button in its tag, falling back to
     * the PLU description if reading the caption throws. Tracked items are then marked: a quantity
     * of 3.7 with caption Cola shows "3 Cola", zero or less turns the button red, and 9999 or more
     * leaves the caption plain.
     */
    public void updateBtns(HashMap<PLU, Button> btns) {
        Set<PLU> set = btns.keySet();
        Iterator<PLU> iter = set.iterator();

        while (iter.hasNext()) {
            PLU plu = iter.next();

            Button btn = btns.get(plu);
            me.torvilix.epos.data.Button oldItem = (me.torvilix.epos.data.Button) btn.getTag();
            try {
                // Exceptions here, such as a missing tag, are swallowed so one bad button does not
                // stop the loop.
                btn.setBackground(oldItem.backGround);
            } catch (Exception e) {
            }

            String text = null;
            try {
                text = oldItem.caption;
            } catch (Exception e) {
                text = plu.itemDesc;
            }

            btn.setText(text);

            if (isStock(plu.id)) {
                double itemQty;
                itemQty = getInstance().getQty(plu.id);
                if (itemQty > 0 && itemQty < 9999) {
                    int stockQty = (int) itemQty;
                    btn.setText(stockQty + " " + text);
                } else if (itemQty <= 0) {
                    btn.setBackgroundColor(Color.RED);
                }

            }
        }
    }

    /**
     * Needs all three: the PLU exists, its limitQty is true or local stock is on, and stockList
     * holds an entry with the same itemID. A null limitQty counts as false.
     */
    public boolean isStock(long itemId) {
        PLU plu = DataSource.getItem(itemId);
        if (plu != null) {
            Boolean limitqty = plu.limitQty;
            if ((limitqty != null && limitqty) || HAS_LOCAL_STOCK) {
                for (int i = 0; i < stockList.size(); i++) {
                    StockQty qty = stockList.get(i);
                    if (qty.itemID.longValue() == itemId) {
                        return true;
                    }
                }
            }
        }

        return false;

    }

    /**
     * Untracked items report Double.MAX_VALUE, which updateBtns never reaches because it checks
     * isStock first.
     */
    public double getQty(long itemId) {
        if (isStock(itemId)) {
            return getStockQty(itemId).itemQty;
        }
        return Double.MAX_VALUE;
    }

    /**
     * Serialises the whole list as a JSON array. An empty list first triggers a database reload on
     * the calling thread.
     */
    public String getAllStockQty() {
        if (stockList.size() == 0) {
            loadData();
        }
        return JSON.toJSONString(stockList);
    }

    /**
     * Returns the live list element, so changing its itemQty changes stockList directly. When
     * nothing matches, it returns a new placeholder with itemID 0 that is not in the list.
     */
    private StockQty getStockQty(long itemId) {
        for (int i = 0; i < stockList.size(); i++) {
            StockQty qty = stockList.get(i);
            if (qty.itemID.longValue() == itemId) {
                return qty;
            }
        }
        return new StockQty(0L, 0);

    }

    /**
     * Changes the entry in place: forceQty sets itemQty to qty, otherwise qty is subtracted, so 10
     * on hand less 3 leaves 7. The entry is then saved and broadcast. An exception is printed and
     * skips the remaining steps.
     */
    private void updateLocalServer(long itemId, double qty, boolean forceQty, boolean ifPostEvent) {
        try {
            StockQty newQty = getStockQty(itemId);
            if (forceQty) {
                newQty.itemQty = qty;
            } else {
                newQty.itemQty -= qty;
            }

            // When cancelling, the entry leaves the list, but the object, now holding the
            // sentinel, is still written to the database.
            if (qty == STOCK_TRACK_NO_MORE) {
                removeFromStockList(itemId);
            }

            DBService.getInstance().execute(DBServiceType.UPDATE_STOCK_QTY, newQty);

            WSServer.broadcastAllStockQty();

            if (ifPostEvent) StockManager.this.bcQtyEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the sentinel case changes the local list here; other changes reach stockList when a
     * later refresh replaces it.
     */
    private void updateNetServer(final long itemID, final double qty, final boolean forceQty, final boolean ifPostEvent) {
        if (qty == STOCK_TRACK_NO_MORE){
            removeFromStockList(itemID);
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The reply is requested as a String and discarded; failures are only logged.
                    WSClient.getInstance().execClient("STOCK_SET", new StockUpdate(itemID, qty, forceQty), String.class);
                } catch (Exception e) {
                    Log.e(TAG, "error ws " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();

    }

    /**
     * Subtracts qty (forceQty false) and posts the change events.
     */
    public void updateQty(long itemId, double qty) {
        Log.e(TAG, "update " + itemId + " to " + qty);
        updateQty(itemId, qty, false, true);
    }

    public void updateQty(long itemId, double qty, boolean ifPostEvent) {
        Log.e(TAG, "update " + itemId + " to " + qty);
        updateQty(itemId, qty, false, ifPostEvent);
    }

    /**
     * Items that isStock rejects are ignored. The server applies the change locally, and clients
     * send it to the server.
     */
    public void updateQty(long itemId, double qty, boolean forceQty, boolean ifPostEvent) {
        Log.e(TAG, "update " + itemId + " to " + qty);
        if (isStock(itemId)) {
            if (ePOSApplication.IS_SERVER) {
                updateLocalServer(itemId, qty, forceQty, ifPostEvent);
            } else {
                updateNetServer(itemId, qty, forceQty, ifPostEvent);
            }
        }
    }

    /**
     * Posts both events on the default EventBus.
     */
    public void bcQtyEvent() {
        EventBus.getDefault().post(new QtyChanged());
        EventBus.getDefault().post(new OrderUIUpdateEvent());
    }

    /**
     * Runs on the calling thread. A failure or null result leaves an empty list rather than null,
     * so scans elsewhere never meet null.
     */
    private void loadData() {
        try {
            stockList = DAO.getInstance().getDao(StockQty.class).queryForAll();
            if (stockList == null) {
                stockList = new ArrayList<>();
            }

            Log.e(TAG, "stock quantity is " + stockList.size());

        } catch (Exception e) {
            stockList = new ArrayList<>();
        }
    }

    private static StockManager instance;

}
