/*
 * Builds the point-of-sale touch screens inside a ScreenShowActivity and routes button presses to
 * functions. On a screen's first showing, showScreen creates an AbsoluteLayout from its Button
 * records, giving each view a position, size, caption, state background and touch listener, and
 * caches the layout in the activity's screens map by record ID. On later showings it reattaches
 * the cached layout and re-registers its views through registerButtons. Both paths publish special
 * views into the shared ePOSApplication.btns map under fixed string keys, and both fill the
 * activity's table and PLU maps and ePOSApplication.cards. Touches end in onButtonClick or
 * onButtonLongClick, which look up functions by button type or item link and may switch screens.
 */
package me.torvilix.epos.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.litesuits.common.utils.VibrateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.R;
import me.torvilix.epos.connect.como.ComoManager;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.Screen;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.event.OnUpdateButtonStatus;
import me.torvilix.epos.function.BaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.function.funcs.CreditCardMailOrderFunction;
import me.torvilix.epos.function.funcs.TableTypeFunction;
import me.torvilix.epos.hardware.CreditcardManager;
import me.torvilix.epos.security.SecListener;
import me.torvilix.epos.stock.QtyChanged;
import me.torvilix.epos.stock.StockManager;
import me.torvilix.epos.FunctionList;
import me.torvilix.epos.table.TableManager;
import me.torvilix.epos.table.ui.TableButton;
import me.torvilix.epos.tablegroup.TableGroupManager;
import me.torvilix.epos.ui.SecManager;
import me.torvilix.epos.ui.UIUtils;
import me.torvilix.epos.ui.automenu.AutoMenuManager;
import me.torvilix.epos.utils.DoubleClickCheck;

import org.greenrobot.eventbus.EventBus;

public class ScreenObserver {

    DateFormat DAYF = new SimpleDateFormat("yyyy-MM-dd");
    StateListDrawable drawables = new StateListDrawable();
    int statePressed = android.R.attr.state_pressed;
    Drawable yellowBack = new ColorDrawable(Color.YELLOW);
    /**
     * Hold time in milliseconds above which a release counts as a long press. The test is strict,
     * so a 5000 ms hold still runs the click path and a 5001 ms hold runs the long-press path.
     */
    long longPressTimeout = 5000L;

    /**
     * Activity the screens are drawn into. It can be null, and showScreen then tries to take it
     * from ePOSApplication.currentActivity.
     */
    ScreenShowActivity sa;

    public ScreenObserver(ScreenShowActivity sa) {
        this.sa = sa;
    }



    /**
     * One instance serves every long press on a table button and shows that table's seats.
     */
    public TableTypeFunction tableTypeFunction = new TableTypeFunction();

    /**
     * With a null screen, all layout work is skipped and only the refresh steps at the end run. A
     * screen whose recordID is null or -1 only opens the auto menu.
     */
    public void showScreen(final Screen nextScreen) {
        // Recovers the activity when none was given. If the current activity is of another type,
        // sa stays null.
        if(sa == null) {
            Log.e("HKHK", "current screem "+ePOSApplication.currentActivity.getClass().getName());
            if(ePOSApplication.currentActivity instanceof ScreenShowActivity) {
                sa = (ScreenShowActivity) ePOSApplication.currentActivity;
            }
        }
        // A record ID of null or -1 marks the auto menu rather than a stored screen, so nothing
        // below runs, not even the refresh steps.
        if(nextScreen != null)
            if(nextScreen.recordID == null
                    || nextScreen.recordID == -1) {
                AutoMenuManager.getInstance().showMenu();
                return;
            }

        // The auto menu and modifier overlays are hidden before any stored screen is shown.
        if(sa != null && sa.vAutoMenu != null) sa.vAutoMenu.setVisibility(View.INVISIBLE);
        if(sa != null && sa.vAutoMod != null) sa.vAutoMod.setVisibility(View.INVISIBLE);

        if(nextScreen != null && nextScreen.buttons != null) {
            if(nextScreen.recordID != null) {

                // Bookkeeping runs only when switching to a different screen. Showing the current
                // screen again keeps its click count and exit limit.
                if(nextScreen.recordID != ePOSApplication.currentScreenID) {
                    // IDs strictly between TABLE_SCREEN_ID and TABLE_SCREEN_ID+5, meaning the four
                    // IDs after it, are table screens. They leave lastScreenID and currentScreenID
                    // untouched, so the screen that onButtonClick returns to stays the last
                    // non-table screen.
                    if(nextScreen.recordID > ePOSApplication.TABLE_SCREEN_ID
                        && nextScreen.recordID < (ePOSApplication.TABLE_SCREEN_ID+5))
                    {
                        //table screen
                    }else{
                        ePOSApplication.lastScreenID = ePOSApplication.currentScreenID;
                        ePOSApplication.currentScreenID = nextScreen.recordID;
                    }
                    // exitAfter is the click count at which onButtonClick returns to lastScreenID.
                    // A value of 0 is stored as 99999, so a screen without a limit needs 99999
                    // clicks before it returns.
                    ePOSApplication.exitAfter = nextScreen.exitAfter;
                    if(ePOSApplication.exitAfter == 0) ePOSApplication.exitAfter = 99999;
                    ePOSApplication.currentClick = 0;
                }
                sa.removeHolder();

                // Cached path: layouts are keyed by the record ID as a string, and reuse skips
                // view creation. Positions, captions and backgrounds therefore stay as they were
                // first built, and only the registrations are redone.
                if(sa.screens.containsKey(String.valueOf(nextScreen.recordID))) {
                    ViewGroup al = sa.screens.get(String.valueOf(nextScreen.recordID));
                    sa.parent.addView(al);
                    sa.showHideCheckWindow(nextScreen.showCheckWindow);
                    // Only the self-service check window is reapplied from the button list. The
                    // normal check window is restored below from checkWindowButton, which the
                    // build path recorded.
                    for (int i = 0; i < nextScreen.buttons.size(); i++) {
                        Button bo = nextScreen.buttons.get(i);
                        if ((bo.itemLink == FunctionList.SELF_SERVICE_CHECK_WINDOW) && (bo.buttonType != 3)) {
                            sa.setSelfCheckWindow(bo.tlCol, bo.tlRow, bo.width, bo.height);
                            sa.showHideCheckWindow(true);
                        }
                    }
                    // The table map is emptied so that registerButtons refills it with this
                    // screen's table views only.
                    sa.tblBtns.clear();

                    registerButtons(nextScreen, al);
                    if(nextScreen.checkWindowButton != null) {
                        sa.setCheckWindow(
                                nextScreen.checkWindowButton.tlCol, nextScreen.checkWindowButton.tlRow,
                                nextScreen.checkWindowButton.width, nextScreen.checkWindowButton.height
                        );
                    }
                }else {
                    // Build path: the card list is cleared here and refilled by regCardButton from
                    // this screen's media buttons.
                    AbsoluteLayout al = new AbsoluteLayout(sa);
                    ePOSApplication.cards.clear();
                    sa.showHideCheckWindow(nextScreen.showCheckWindow);
                    for (int i = 0; i < nextScreen.buttons.size(); i++) {
                        Button bo = nextScreen.buttons.get(i);
                        int xOffset = 0;
                        // Check window and self-service check window entries become window
                        // placements, not views. Type 3 PLU buttons are excluded, so a PLU whose
                        // item link equals one of these IDs still gets a button.
                        if ((bo.itemLink == FunctionList.CHECK_WINDOW) && (bo.buttonType != 3)) {
                            sa.setCheckWindow(bo.tlCol, bo.tlRow, bo.width, bo.height);
                            // Kept on the screen so the cached path can restore the check window
                            // without scanning the buttons.
                            nextScreen.checkWindowButton = bo;
                        }else if ((bo.itemLink == FunctionList.SELF_SERVICE_CHECK_WINDOW) && (bo.buttonType != 3)) {
                            sa.setSelfCheckWindow(bo.tlCol, bo.tlRow, bo.width, bo.height);
                            sa.showHideCheckWindow(true);
                        }
                        else {
                            View b;
                            // Table buttons (types 13 and 23) get a TableButton view only in
                            // global or HK mode. In other modes they are plain buttons.
                            if ((bo.buttonType == 13 || bo.buttonType == 23) && (ePOSApplication.IS_GLOBAL() || ePOSApplication.isHK()))
                                b = new TableButton(sa);
                            else
                                b = new android.widget.Button(sa);

                            // The view is added before it is sized because getLayoutParams returns
                            // null for a view without a parent. addView supplies default params
                            // that the sizing below then edits.
                            al.addView(b);


                            // Views without an image are shifted one pixel right, and only in the
                            // non-handheld layout.
                            if (bo.bitmapImage == null) {
                                xOffset = 1;
                            }
                            // Handheld coordinates treat the design grid as 280 units wide and 600
                            // tall and shift up by 120; for example, tlCol 140 on a 1080-wide
                            // display gives x 540. Otherwise x scales from a 1024-wide grid by
                            // ratio1, and y subtracts 50 rows, scales by ratio2 and adds 20; for
                            // example, tlRow 150 with ratio2 1.0 gives y 120.
                            if (ePOSApplication.IS_HAND_HELD) {
                                b.setX(bo.tlCol * ePOSApplication.WIDTH / 280);
                                b.setY(bo.tlRow * ePOSApplication.HEIGHT / 600 - 120);
                            } else {
                                b.setX((int) (bo.tlCol * sa.ratio1 * ePOSApplication.WIDTH / 1024) + xOffset);
                                b.setY((bo.tlRow - 50) * sa.ratio2 + 20);
                            }
                            try{
                                if(bo.caption != null) {

                                    // Replaces the Unicode replacement character with a pound
                                    // sign. The Button record itself is changed, and any exception
                                    // is ignored.
                                    bo.caption = bo.caption.replaceAll("\ufffd", "\u00a3");
                                }
                            }catch (Exception e) {

                            }
                            if (b instanceof TextView) {
                                ((TextView) b).setText(bo.caption);
                            }
                            if (b instanceof android.widget.Button) {
                                ((android.widget.Button) b).setText(bo.caption);
                            }
                            // Sizes use the same scale factors as the position, without the
                            // handheld 120 offset or the one-pixel shift.
                            if (ePOSApplication.IS_HAND_HELD) {
                                b.getLayoutParams().width = bo.width * ePOSApplication.WIDTH / 280;
                                b.getLayoutParams().height = bo.height * ePOSApplication.HEIGHT / 600;
                            } else {
                                b.getLayoutParams().width = (int) (bo.width * sa.ratio1 * ePOSApplication.WIDTH / 1024);
                                b.getLayoutParams().height = (int) (bo.height * sa.ratio2);
                            }

                            // A Button is a TextView, so plain buttons also receive the font size
                            // and colour here.
                            if (b instanceof TextView) {
                                ((TextView) b).setTextSize(bo.fontSize);
                                ((TextView) b).setTextColor(UIUtils.getColor(bo.fontColor));
                            }
                            // The Button record travels on the view as its main tag. The click
                            // handlers and registerButtons read it back from there.
                            b.setTag(bo);
                            if (bo.buttonType == 13
                                    || bo.buttonType == 23) {
                                regTableButton(bo, b);
                            }

                            // Fixed keys in ePOSApplication.btns let other code find a screen's
                            // special views. A later screen with the same kind of button
                            // overwrites the entry, and updateBtns reads the receipt toggle under
                            // this key.
                            if (bo.itemLink == FunctionList.TOGGLE_RECIPETON && (bo.buttonType != 3)) {
                                ePOSApplication.btns.put("2029", (android.widget.Button) b);
                            }

                            if (bo.itemLink == FunctionList.TOGGLE_COMBO) {
                                ePOSApplication.btns.put("6330", (android.widget.Button) b);
                            }

                            // Card media buttons (type 5) are registered per screen and per port
                            // by regCardButton.
                            if (bo.buttonType == 5) {
                                regCardButton(nextScreen, (android.widget.Button) b);
                            }

                            // The balance button is rotated 180 degrees and filled by the
                            // activity. Any exception from the cast or the update is ignored.
                            if (bo.itemLink == FunctionList.UPDATE_BALANCE) {
                                try {
                                    Log.e("BUTTON", "balance button registered!");
                                    ePOSApplication.btns.put("20207", (android.widget.Button) b);
                                    ((android.widget.Button) b).setTextSize(bo.fontSize);
                                    ((android.widget.Button) b).setTextColor(UIUtils.getColor(bo.fontColor));
                                    ((android.widget.Button) b).setRotation(180);
                                    sa.updateBalanceBtn();
                                } catch (Exception e) {
                                }
                            }

                            updateDisplayButton(bo, b);

                            if (bo.itemLink == 40001) {
                                ePOSApplication.btns.put("40001", (android.widget.Button) b);
                            }

                            // Each StateListDrawable lists the pressed state before the empty
                            // state set. The first matching entry wins and an empty set matches
                            // every state, so in the reverse order the grey pressed look would
                            // never show. Bitmaps are cached by image path plus size, colours by
                            // colour, and the drawable is also kept on the record as backGround.
                            if (bo.bitmapImage != null && bo.bitmapImage.length() != 0) {
                                String key = "BITMAP/sdcard/wbo/out/" + bo.bitmapImage + ".jpg@" + bo.width + ":" + bo.height;
                                StateListDrawable stateDrawable = new StateListDrawable();
                                stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                                        new ColorDrawable(Color.LTGRAY));
                                stateDrawable.addState(new int[0],
                                        UIUtils.getBitMapDrawable(key, bo.bitmapImage));

                                b.setBackground(stateDrawable);

                                bo.backGround = stateDrawable;

                            } else if (bo.round == 1) {
                                StateListDrawable stateDrawable = new StateListDrawable();
                                // LTGRAY
                                ShapeDrawable drawPressed = new ShapeDrawable(new OvalShape());
                                ShapeDrawable drawStatic = new ShapeDrawable(new OvalShape());
                                drawPressed.getPaint().setColor(Color.LTGRAY);
                                drawStatic.getPaint().setColor(UIUtils.getColor(bo.buttonColor));
                                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, drawPressed);
                                stateDrawable.addState(new int[0], drawStatic);
                                b.setBackground(stateDrawable);

                                bo.backGround = stateDrawable;

                                b.setTag(bo);

                            } else {
                                String key = "COLOR@" + bo.buttonColor;

                                StateListDrawable stateDrawable = new StateListDrawable();
                                stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                                        new ColorDrawable(Color.LTGRAY));
                                stateDrawable.addState(new int[0],
                                        UIUtils.getColorDrawable(key, bo.buttonColor));
                                b.setBackground(stateDrawable);

                                bo.backGround = stateDrawable;

                            }
                            final View buttonView = b;
                            // The listener always returns false, so the view's own touch handling
                            // still runs and keeps its pressed state. Views tagged untouchable or
                            // carrying a focus-change listener get no click from here.
                            b.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    if (buttonView.getTag(R.string.untouchable) != null) {
                                        return false;
                                    }

                                    if (buttonView.getOnFocusChangeListener() != null) {
                                        return false;
                                    }
                                    // Acts only on a release while the view reports pressed; the
                                    // hold time is the event time minus the down time.
                                    // DoubleClickCheck can drop a fast repeat on the click path
                                    // only, never on the long-press path.
                                    if (view.isPressed() && motionEvent.getAction() == MotionEvent.ACTION_UP) {

                                        long pressedTime = motionEvent.getEventTime() - motionEvent.getDownTime();
                                        if (pressedTime > longPressTimeout) {
                                            onButtonLongClick(view);
                                        } else {
                                            if (!DoubleClickCheck.isFastClick()) {
                                                onButtonClick(view);
                                            }
                                        }
                                    }
                                    return false;
                                }
                            });

                            // PLU buttons (type 3) are registered only when the item is found and
                            // either its stock is tracked or local stock is on.
                            if (bo.buttonType == 3) {
                                PLU plu = DataSource.getItem(Long.valueOf(bo.itemLink));
                                if (plu != null) {
                                    if (StockManager.getInstance().isStock(plu.id)
                                            || (StockManager.HAS_LOCAL_STOCK)) {
                                        regPLUButton(plu, (android.widget.Button) b, bo);
                                    }

                                }
                            }
                            b.invalidate();
                        }
                    }

                    // The new layout is cached under the same string key that the cached path
                    // looks up. The table-button map is attached as the layout's tag.
                    sa.screens.put(String.valueOf(nextScreen.recordID), al);
                    al.setTag(sa.tblBtns);
                    sa.parent.addView(al);
                }

                sa.parent.invalidate();
            }
        }
        // With a null fallback, only toggle buttons already registered in btns are refreshed.
        updateBtns(null);
        // These refresh steps run after every display, including a null screen: table status, a
        // stock quantity event, the card message when parking is on, and the kiosk total.
        sa.updateTableStatus();
        EventBus.getDefault().post(new QtyChanged());

        if (ePOSApplication.ENABLE_PARK) {
            CreditcardManager.getCM().updateMessage();
        }

        sa.updateKioskTotal();
        sa.showMessage("", false, false);

    }

    private Drawable buildDrawable(String image) {
        String key = "BITMAP/sdcard/wbo/out/" + image + ".jpg@card";
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.LTGRAY));
        stateDrawable.addState(new int[0],
                UIUtils.getBitMapDrawable(key, image));
        return stateDrawable;
    }

    /**
     * Media with ServiceType above 0 join the card list; ports 2, 4, 26 and 27 are keyed as
     * "9000@screenID@port". The last of these card buttons registered becomes cardButton.
     */
    private void regCardButton(Screen screen, android.widget.Button b) {
        // Repeats the caller's type 5 check against the record on the view's tag.
        Button bi = (Button) b.getTag();
        if (bi.buttonType == 5) {
            Media m = DataSource.getMedia(new Long(bi.itemLink));
            // The image name is kept under R.id.display so that registerButtons can later rebuild
            // this view's background with buildDrawable.
            b.setTag(R.id.display, bi.bitmapImage);
            if (m != null) {
                if (m.ServiceType > 0) {
                    ePOSApplication.cards.add(m);
                }
                if ("2".equalsIgnoreCase(m.getPort()) || "4".equalsIgnoreCase(m.getPort())) {//register the card button by screen and port
                    String key = "9000" + "@" + screen.recordID + "@" + m.getPort();
                    ePOSApplication.btns.put(key, b);
                }
                if ("26".equals(m.getPort()) ||
                        "27".equals(m.getPort())) {
                    ePOSApplication.btns.put("9000" + "@" + screen.recordID + "@" + m.getPort(), b);
                }

                // String.matches needs the whole port to match, so "2" qualifies but "24" or "12"
                // does not.
                if (m.getPort() != null && m.getPort().matches("2|4|26|27")) CreditCardMailOrderFunction.cardButton = b; // a card terminal's media
            }
        }
    }

    /**
     * Each toggle reads ON or OFF from a global flag: ON shows green with black text, OFF shows
     * red with white text. The fallback stands in for whichever toggle is not registered.
     */
    private void updateBtns(android.widget.Button fallback) {
        android.widget.Button e = ePOSApplication.btns.get("2029");
        if(e == null)
            e = fallback;

        if (e != null) {
            e.setText("RECEIPT " + (ePOSApplication.recieptOn ? "ON" : "OFF"));
            e.setBackgroundColor(ePOSApplication.recieptOn ? Color.GREEN : Color.RED);
            e.setTextColor(ePOSApplication.recieptOn ? Color.BLACK : Color.WHITE);
        }
        e = ePOSApplication.btns.get("6330");
        if(e == null)
            e = fallback;
        if (e != null) {
            e.setText("COMBO " + (ePOSApplication.HAVE_COMBO ? "ON" : "OFF"));
            e.setBackgroundColor(ePOSApplication.HAVE_COMBO ? Color.GREEN : Color.RED);
            e.setTextColor(ePOSApplication.HAVE_COMBO ? Color.BLACK : Color.WHITE);
        }
    }

    /**
     * A null caption is stored as an empty label.
     */
    private void regPLUButton(PLU plu, android.widget.Button b, Button bo) {
        try {
            // Keeps the button's colour and caption on the view next to its registration in
            // pluBtns, keyed by the PLU. Any exception is ignored, which can leave the view tagged
            // but missing from pluBtns.
            b.setTag(R.id.display, UIUtils.getColor(bo.buttonColor));
            b.setTag(R.id.tvPLU,
                    bo.caption != null ? bo.caption : "");

            sa.pluBtns.put(plu, b);

        } catch (Exception e) {

        }
    }

    private void regTableButton(Button bo, View tv) {
        // The table ID is derived from the Button record, and the view is stored in tblBtns under
        // it. Plain buttons show the caption followed by the table group name when there is one;
        // TableButton views get the bare caption.
        String tgname = TableGroupManager.getInstance().getTGName(TableManager.getInstance().getTableIDFromButtonInfo(bo));
        sa.tblBtns.put(TableManager.getInstance().getTableIDFromButtonInfo(bo), tv);
        tv.setTag(bo);
        tv.setTag(R.id.tblid, TableManager.getInstance().getTableIDFromButtonInfo(bo));
        tv.setTag(R.id.tbllbl, bo.caption + "");
        if (tv instanceof android.widget.Button) {
            if (tgname.length() > 0)
                ((android.widget.Button) tv).setText(bo.caption + tgname);
            else
                ((android.widget.Button) tv).setText(bo.caption + "");
        } else {
            // A failed cast or setCaption is ignored, and the view keeps its previous caption.
            try {
                ((TableButton) tv).setCaption(bo.caption);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Re-registers a reused layout by walking its child views instead of the screen's button list
     * and reading each view's Button record from its tag. The registrations are repeated because
     * cards and tblBtns are cleared on every show and btns is shared by all screens. Children
     * without a Button record are skipped, and backgrounds and listeners are left as they were
     * built.
     */
    private void registerButtons(Screen screen, ViewGroup al) {

        int childCount = al.getChildCount();
        ePOSApplication.cards.clear();
        for(int i = 0; i < childCount; i++)  {
            View b = al.getChildAt(i);
            if(b == null) continue;
            if (b instanceof TableButton
                    || b instanceof android.widget.Button) {
                if(b.getTag() == null) continue;
                Object tag = b.getTag();
                if ((tag instanceof Button)) {
                    Button bi = (Button)tag;

                    if (bi.buttonType == 13
                            || bi.buttonType == 23) {
                        regTableButton(bi, b);
                    }
                    Log.e("PAXZ", ""+bi.itemLink);
                    if (bi.buttonType == 5) {
                        Media m = DataSource.getMedia(new Long(bi.itemLink));


                        if(m != null) {
                            if(m.ServiceType > 0) ePOSApplication.cards.add(m);
                            if (m.getPort() != null && m.getPort().matches("2|4|26|27")) CreditCardMailOrderFunction.cardButton = (android.widget.Button) b;
                            // If another view already holds this screen-and-port key, that view
                            // gets the card background, has its untouchable tag cleared, is made
                            // non-clickable and loses its click and focus listeners before this
                            // view takes the key. A missing display tag ends in the catch and is
                            // only printed.
                            if ("2".equalsIgnoreCase(m.getPort()) || "4".equalsIgnoreCase(m.getPort())) {//register the card button by screen and port
                                String key = "9000" + "@" + screen.recordID + "@" + m.getPort();
                                View obtn = ePOSApplication.btns.get(key);
                                if(obtn != null) {
                                    try {
                                        obtn.setBackground(buildDrawable(obtn.getTag(R.id.display).toString()));
                                        obtn.setTag(R.string.untouchable, null);
                                        obtn.setClickable(false);
                                        obtn.setOnClickListener(null);
                                        obtn.setOnFocusChangeListener(null);
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                ePOSApplication.btns.put(key, (android.widget.Button) b);
                            }

                            // Ports 26 and 27 simply overwrite the key, with no restyling of the
                            // earlier holder.
                            if ("26".equals(m.getPort())
                                    || "27".equals(m.getPort())) {
                                ePOSApplication.btns.put("9000" + "@" + screen.recordID + "@" + m.getPort(), (android.widget.Button) b);
                            }
                        }
                    }

                    // Unlike the build path, the balance button is not restyled here. Its rotation
                    // and font were set when the view was created.
                    if (bi.itemLink == FunctionList.UPDATE_BALANCE) {
                        try {
                            ePOSApplication.btns.put("20207", (android.widget.Button) b);
                            sa.updateBalanceBtn();
                        } catch (Exception e) {
                        }
                    }

                    if (bi.itemLink == FunctionList.TOGGLE_RECIPETON && (bi.buttonType != 3)) ePOSApplication.btns.put("2029", (android.widget.Button) b);
                    if (bi.itemLink == FunctionList.TOGGLE_COMBO) ePOSApplication.btns.put("6330", (android.widget.Button) b);
                    if (bi.itemLink == 40001) ePOSApplication.btns.put("40001", (android.widget.Button) b);
                    // Same stock condition as the build path: without tracked or local stock, the
                    // PLU view stays out of pluBtns.
                    if (bi.buttonType == 3) {
                        PLU plu = DataSource.getItem(Long.valueOf(bi.itemLink));
                        if (plu != null && (StockManager.getInstance().isStock(plu.id) || StockManager.HAS_LOCAL_STOCK))
                            regPLUButton(plu, (android.widget.Button) b, bi);
                    }

                    updateDisplayButton(bi, b);
                }
            }
        }
    }

    /**
     * Registers the PAX deferred-status button under "20252" and the Como one under "7009", and
     * ignores a failed cast. The status event is posted on every call, so each button on a screen
     * produces one event per showing.
     */
    private void updateDisplayButton(Button bi, View b) {
        int itemLink = bi.itemLink;
        try {
            if (itemLink == FunctionList.PAX_DEFFER_STATUS_BUTTON) {
                ePOSApplication.btns.put("20252", (android.widget.Button) b);
            } else if (itemLink == FunctionList.COMO_DEFFER_STATUS_BUTTON) {
                ComoManager.getInstance(); // the Como status button: the manager sends the queued purchases
                ePOSApplication.btns.put("7009", (android.widget.Button) b);
            }
        }catch (Exception e) {

        }
        EventBus.getDefault().post(new OnUpdateButtonStatus());
    }

    /**
     * Runs the function registered under "L" plus the button type, then adds type-specific
     * actions. A PLU shows the allergy prompt when allergy checking is on and the item has
     * allergens, and otherwise shows the stock choice when local stock is on; a table button shows
     * its seats. Exceptions in the allergy path are ignored.
     */
    public void onButtonLongClick(View v) {
        final Button bInfo = (Button) v.getTag();
        BaseFunction bf = FunctionManager.getInstance().getFunction("L" + bInfo.buttonType);
        if (bf != null)
            bf.execute(bInfo, v);

        if (bInfo.buttonType == 3) {//plu
            if(ePOSApplication.CHECK_ALLERGY) {
                try {
                    PLU p = DataSource.getItem(new Long(bInfo.itemLink));
                    if (p != null && p.hasAllergy)
                        OrderManager.getInstance().showAllergy(bInfo.itemLink);
                } catch (Exception e) {

                }
            } else if(StockManager.HAS_LOCAL_STOCK)
                StockManager.getInstance().chooseStockChoice(bInfo.itemLink);
        }

        if (bInfo.buttonType == 13
                || bInfo.buttonType == 23) {//table button
            tableTypeFunction.showSeat(bInfo);
        }
    }

    /**
     * Type 1 buttons run their function only from the security callback, after resetAuthorized
     * clears any earlier approval; screen links for type 1 are followed there and never in HK
     * mode. Other types use the "T" plus type function. An exception in the click path is
     * logged and shown as a message.
     */
    public void onButtonClick(final View v) {
        try {
            // Counted before anything else, so a click that then fails still moves toward the
            // exitAfter limit.
            ePOSApplication.currentClick += 1;
            final Button bInfo = (Button) v.getTag();
            Log.e("BUTTON", "button type :" + bInfo.buttonType + " itemLink " + bInfo.itemLink + " screenlink " + bInfo.screenLink);

            if (ePOSApplication.beep) {
                VibrateUtil.vibrate(50);
            }


            // For type 1 buttons the function is found by item link. ok() looks it up again and
            // executes only if it is still found. Type 1 buttons without a function act as table
            // functions: cancel, OK, or a pending function.
            if (bInfo.buttonType == 1) {
                BaseFunction bf = FunctionManager.getInstance().getFunction(new Integer(bInfo.itemLink));
                if (bf != null) {
                    bf.resetAuthorized();
                    SecManager.getInstance().checkSecuirtyFunction(bInfo.itemLink, new SecListener() {
                        @Override
                        public void ok() {
                            BaseFunction bf = FunctionManager.getInstance().getFunction(new Integer(bInfo.itemLink));
                            if (bf != null) {
                                bf.setAuthorized(SecManager.approvedBy);
                                bf.execute(bInfo, v);
                                if(!ePOSApplication.isHK()) {
                                    if (bInfo.screenLink > 0) {
                                        sa.showScreen(new Long(bInfo.screenLink));
                                    }
                                }
                            }

                        }
                    });
                } else if (bInfo.itemLink == FunctionList.TABLE_FUNCTION_CANCEL) {
                    TableManager.getInstance().cancelTableFuntion();
                } else if (bInfo.itemLink == FunctionList.TABLE_FUNCTION_OK2) {
                    TableManager.getInstance().execOK();
                } else {
                    TableManager.getInstance().setFunction(bInfo.itemLink); // a table function's id: its handler takes the next table tap
                }
            } else {
                // Types other than 1 resolve their function by the string "T" plus the type, for
                // example "T3" for PLU buttons.
                BaseFunction bf = FunctionManager.getInstance().getFunction("T" + bInfo.buttonType);
                if (bf != null)
                    bf.execute(bInfo, v);
            }

            // PLU buttons follow their screen link only when it is positive. Type 6 buttons show
            // their link without that check.
            if (bInfo.buttonType == 3) {//plu
                if (bInfo.screenLink > 0) {
                    sa.showScreen(new Long(bInfo.screenLink));
                }
            }

            if (bInfo.buttonType == 6) {
                sa.showScreen(new Long(bInfo.screenLink));
            }

            // Bar tab button: item link 1 turns a bar-tab order back into a table order, and any
            // other value starts a bar tab.
            if (bInfo.buttonType == 7) {//bar tab button
                if (bInfo.itemLink == 1) {
                    Order order = ePOSApplication.getCurrentOrder();
                    if (order.orderType.longValue() == Order.BAR_TAB_TYPE)
                        order.orderType = new Long(Order.TABLE_TYPE);

                } else {
                    sa.startBarTab();
                }
            }

            // Returns after a set number of clicks; for example, with exitAfter 3 the third
            // counted click shows lastScreenID, while a screen stored with 0 waits for 99999
            // clicks.
            if (ePOSApplication.currentClick >= ePOSApplication.exitAfter) {
                sa.showScreen(ePOSApplication.lastScreenID);
            }
        }catch (Exception e) {
            Log.e("BUTTON", "button click failed", e);
            sa.showMessage(e.toString(), false, false);
        }

    }
}
