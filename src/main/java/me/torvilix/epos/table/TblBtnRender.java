/*
 * Paints table buttons, either plain Buttons or TableButtons, from a TableStatus, and resets them
 * to the free look. setStatus stores the status under the R.id.table tag and draws an oval through
 * oldSetRound when the view's plain tag, a data Button, has round 1 and isHKNew holds; otherwise
 * it draws a rectangle through oldSetRectangel. resetStatus clears that tag and paints the free
 * colour. Each background is a StateListDrawable with a light grey pressed entry ahead of the
 * status colour, and captions come from the R.id.tblid and R.id.tbllbl tags.
 */
package me.torvilix.epos.table;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import me.torvilix.epos.R;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.table.ui.TableButton;
import me.torvilix.epos.tablegroup.TableGroupManager;

public class TblBtnRender {

    public static TblBtnRender render;

    /**
     * Creates the shared renderer on the first call and returns that same object afterwards.
     */
    public static TblBtnRender getInstance() {
        if (render == null)
            render = new TblBtnRender();
        return render;
    }

    public void setTableButton(View tx) {

        // Both tags are cast to String, so a tag of another type throws a ClassCastException here.
        String id = (String) tx.getTag(R.id.tblid);
        String lbl = (String) tx.getTag(R.id.tbllbl);

        // The group name is looked up only under isHKNew, and any failure in the lookup leaves it
        // empty, so the label is shown alone.
        String pretag = "";
        if (ePOSApplication.isHKNew()) {
            try {
                pretag = TableGroupManager.getInstance().getTGName(id);
            } catch (Exception e) {

            }
        }

        // A plain Button gets the group name appended with no separator, while a TableButton gets
        // only the label because setCaption adds the group itself; with label 12 and group A, a
        // Button shows 12A and a TableButton shows 12@A.
        if (tx instanceof Button) {
            if (pretag.length() > 0)
                ((Button) tx).setText(lbl + pretag);
            else
                ((Button) tx).setText(lbl);
        } else if (tx instanceof TableButton) {
            ((TableButton) tx).setCaption(lbl);
        }

    }

    public void resetStatus(final View txView){
        try{
            me.torvilix.epos.data.Button tag = (me.torvilix.epos.data.Button)txView.getTag();
            txView.setTag(R.id.table,null);

            // Only round 1 buttons under isHKNew get the oval free look; all other buttons get a
            // rectangle.
            if(tag.round == 1 && ePOSApplication.isHKNew()){
                if (ePOSApplication.isHKNew()) {
                    oldResetRound(txView);
                }else
                    oldResetRound(txView);
            }else{
                StateListDrawable states = new StateListDrawable();

                states.addState(new int[]{android.R.attr.state_pressed},
                        new ColorDrawable(Color.LTGRAY));
                // The free colour is dark grey when IS_GLOBAL holds without isHKNew, and green
                // otherwise.
                if (ePOSApplication.IS_GLOBAL() && !ePOSApplication.isHKNew())
                    states.addState(new int[]{},
                        new ColorDrawable(Color.rgb(0x55, 0x55, 0x55)));
                else
                    states.addState(new int[]{},
                        new ColorDrawable(Color.GREEN));
                txView.setBackground(states);

            }
            // The caption is rebuilt and the TableButton's time, tick, amount and guest fields are
            // cleared after the background is set. Any exception anywhere in the method is dropped
            // without logging, which can leave the view partly reset.
            setTableButton(txView);
            if(txView instanceof TableButton) {
                ((TableButton)txView).resetStatus();
            }
            if(txView instanceof TableButton)
                if(ePOSApplication.isHKNew())
                ((TableButton) txView).setTextColor(Color.BLACK);

        }catch (Exception e){

        }
    }

    /**
     * Paints the free state on an oval: light grey while pressed, green otherwise, with black
     * text. It reads the view's plain tag, so a view whose tag is not a data Button throws here.
     */
    public void oldResetRound(final View txView){
        me.torvilix.epos.data.Button tag = (me.torvilix.epos.data.Button)txView.getTag();
        int buttonColor = tag.buttonColor;

        StateListDrawable states = new StateListDrawable();

        ShapeDrawable bs = new ShapeDrawable(new OvalShape());
        ShapeDrawable bs2 = new ShapeDrawable(new OvalShape());

        bs.getPaint().setColor(Color.LTGRAY);
        bs2.getPaint().setColor(Color.GREEN);

        states.addState(new int[] {android.R.attr.state_pressed}, bs);
        states.addState(new int[]{}, bs2);
        txView.setBackground(states);
        if(txView instanceof Button)
            ((Button)txView).setTextColor(Color.BLACK);
        if(txView instanceof TableButton)
            if(ePOSApplication.isHKNew())
                ((TableButton) txView).setTextColor(Color.BLACK);
    }

    /**
     * Maps 0 to the pressed image and 1 to 4 to drawable resources loaded from the current
     * activity; any other index gives a plain yellow drawable. If currentActivity is null, indexes
     * 0 to 4 throw a NullPointerException.
     */
    public Drawable getDrawable(int pos){
        Context context = ePOSApplication.currentActivity;

        switch (pos){
            case 0: return context.getDrawable(R.drawable.tpress);
            case 1: return context.getDrawable(R.drawable.ta);
            case 2: return context.getDrawable(R.drawable.to);
            case 3: return context.getDrawable(R.drawable.tp);
            case 4: return context.getDrawable(R.drawable.tl);
            default: return new ColorDrawable(Color.YELLOW);
        }

    }

    /**
     * Paints from image resources rather than colours: index 0 while pressed, and at rest index 3
     * when closing, 4 when locked and 2 otherwise. Text on a plain Button is black when locked and
     * white otherwise, while a TableButton keeps its current colours.
     */
    public void setRound(final View txView, final TableStatus ti){
        me.torvilix.epos.data.Button tag = (me.torvilix.epos.data.Button)txView.getTag();
        int buttonColor = tag.buttonColor;
        StateListDrawable states = new StateListDrawable();

        Drawable pressedBG = getDrawable(0);
        getDrawable(1);
        Drawable bs = pressedBG;
        Drawable bs2;
        if (ti.isClosing())
            bs2 = getDrawable(3);
        else if(ti.isLocked())
            bs2 = getDrawable(4);
        else
            bs2 = getDrawable(2);

        states.addState(new int[]{android.R.attr.state_pressed}, bs);
        states.addState(new int[]{}, bs2);
        txView.setBackground(states);

        if (txView instanceof Button) {
            if (ti.isLocked())
                ((Button) txView).setTextColor(Color.BLACK);
            else
                ((Button) txView).setTextColor(Color.WHITE);
        }else if(txView instanceof TableButton) {
            TableButton b = ((TableButton) txView);
        }
    }
    /**
     * Used under isHKNew for an ordinary open table that belongs to a table group.
     */
    int PINK = Color.rgb(232,84,138);
    /**
     * Paints the oval status look. Under isHKNew the resting colour is yellow when closing, light
     * grey when locked, 0xffff4500 when isOT holds, and otherwise PINK for grouped tables or red.
     * Without isHKNew, the isOT and default cases swap to red and 0xffff4500.
     */
    public void oldSetRound(final View txView, final TableStatus ti){
        me.torvilix.epos.data.Button tag = (me.torvilix.epos.data.Button)txView.getTag();
        int buttonColor = tag.buttonColor;
        StateListDrawable states = new StateListDrawable();

        ShapeDrawable bs = new ShapeDrawable(new OvalShape());
        ShapeDrawable bs2 = new ShapeDrawable(new OvalShape());

        bs.getPaint().setColor(Color.LTGRAY);

        if(ePOSApplication.isHKNew()) {
            if (ti.isClosing()) {
                bs2.getPaint().setColor(Color.YELLOW);
                if (txView instanceof TableButton)
                    ((TableButton) txView).setTextColor(Color.BLACK);
            } else {
                if (ti.isLocked()) {
                    bs2.getPaint().setColor(Color.LTGRAY);
                    if (txView instanceof TableButton)
                        ((TableButton) txView).setTextColor(Color.WHITE);

                } else if (ti.isOT()) {
                    bs2.getPaint().setColor(0xffff4500);
                    if (txView instanceof TableButton)
                        ((TableButton) txView).setTextColor(Color.WHITE);
                } else {
                    if(TableGroupManager.getInstance().getTG(ti.tableID) != null)
                        bs2.getPaint().setColor(PINK);
                    else
                        bs2.getPaint().setColor(Color.RED);
                    if (txView instanceof TableButton)
                        ((TableButton) txView).setTextColor(Color.WHITE);
                }
            }
        }else {
            if (ti.isClosing())
                bs2.getPaint().setColor(Color.YELLOW);
            else if (ti.isLocked())
                bs2.getPaint().setColor(Color.LTGRAY);
            else if (ti.isOT())
                bs2.getPaint().setColor(Color.RED);
            else
                bs2.getPaint().setColor(0xffff4500);
        }
        states.addState(new int[] {android.R.attr.state_pressed}, bs);
        states.addState(new int[]{}, bs2);
        txView.setBackground(states);


        // These final steps override the text colours picked above. A plain Button always ends
        // black, and a TableButton first gets setStatus, whose colours apply under IS_GLOBAL, and
        // then black under isHKNew.
        if(txView instanceof Button)
            ((Button)txView).setTextColor(Color.BLACK);
        else
        if(txView instanceof TableButton) {
            ((TableButton) txView).setStatus(ti, tag);
            if(ePOSApplication.isHKNew())
                ((TableButton) txView).setTextColor(Color.BLACK);
        }

        // Rebuilding the caption last makes the label from the R.id.tbllbl tag replace the table
        // name and any pre-auth marker that setStatus wrote into a TableButton.
        setTableButton(txView);
    }

    /**
     * Paints the rectangular status look. Under isHKNew the resting colour is yellow when closing
     * and light grey when locked; otherwise it is blue when isFirst holds, red when isOT holds,
     * and PINK for grouped tables or red for the rest. Without isHKNew the colour is yellow, light
     * grey, red for isOT, or green.
     */
    public void oldSetRectangel(final View txView, final TableStatus ti){
        me.torvilix.epos.data.Button tag = (me.torvilix.epos.data.Button)txView.getTag();
        int buttonColor = tag.buttonColor;
        if(ePOSApplication.isHKNew()) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(Color.LTGRAY));

            if (ti.isClosing()) {
                states.addState(new int[]{}, new ColorDrawable(Color.YELLOW));
                if (txView instanceof TableButton)
                    ((TableButton) txView).setTextColor(Color.BLACK);

            } else {
                if (ti.isLocked()) {
                    states.addState(new int[]{}, new ColorDrawable(Color.LTGRAY));

                    if (txView instanceof TableButton)
                        ((TableButton) txView).setTextColor(Color.WHITE);
                }
            }

            // These entries are added only when the table is neither closing nor locked, so the
            // entry and text colour set above stand.
            if (ti.isClosing() || ti.isLocked()) {
            } else if(ti.isFirst()) {
                states.addState(new int[]{}, new ColorDrawable(Color.BLUE));
                if (txView instanceof TableButton)
                    ((TableButton) txView).setTextColor(Color.WHITE);
            }else if(ti.isOT()){
                states.addState(new int[]{}, new ColorDrawable(Color.RED));
                if(txView instanceof TableButton)
                    ((TableButton)txView).setTextColor(Color.WHITE);
            }else{
                // A table counts as grouped when TableGroupManager returns a group for its
                // tableID.
                if(TableGroupManager.getInstance().getTG(ti.tableID) != null)
                    states.addState(new int[]{}, new ColorDrawable(PINK));
                else
                    states.addState(new int[]{}, new ColorDrawable(Color.RED));
                if(txView instanceof TableButton)
                    ((TableButton)txView).setTextColor(Color.WHITE);
            }

            txView.setBackground(states);

            // setStatus runs after the colours above are chosen, so under IS_GLOBAL its black or
            // white text replaces them. This method does not rebuild the caption, so a TableButton
            // keeps the name that setStatus writes.
            if(txView instanceof TableButton)
                ((TableButton)txView).setStatus(ti, tag);

        }else {
            StateListDrawable states = new StateListDrawable();

            states.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(Color.LTGRAY));
            if (ti.isClosing())
                states.addState(new int[]{}, new ColorDrawable(Color.YELLOW));
            else if(ti.isLocked()){
                states.addState(new int[] {  }, new ColorDrawable(Color.LTGRAY));
            }else if(ti.isOT()){
                states.addState(new int[] {  }, new ColorDrawable(Color.RED));
            }else{
                states.addState(new int[]{}, new ColorDrawable(Color.GREEN));
            }
            txView.setBackground(states);
            if(txView instanceof TableButton)
                ((TableButton)txView).setStatus(ti, tag);
        }
    }

    /**
     * Any exception, including one from a plain tag that is not a data Button, is caught and
     * logged with its message, so callers never see it.
     */
    public void setStatus(final View txView, final TableStatus ti){
        try{
            me.torvilix.epos.data.Button tag = (me.torvilix.epos.data.Button)txView.getTag();

            txView.setTag(R.id.table, ti);

            if(tag.round == 1 && ePOSApplication.isHKNew()){
                oldSetRound(txView, ti);
            }else{
                oldSetRectangel(txView, ti);
            }
        }catch (Exception e){
            Log.e("HKHK" , "error set status " + e.getMessage());
        }


    }

}
