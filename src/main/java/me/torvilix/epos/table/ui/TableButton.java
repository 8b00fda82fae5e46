/*
 * Builds a table tile from the view_table_btn layout, with text views for the table name, guest
 * count, amount, opened time and a tick. setCaption and setStatus fill these views, resetStatus
 * clears all of them except the name, and setTextColor recolours all five at once. Every
 * constructor runs initView first, because the other methods use the views it looks up.
 */
package me.torvilix.epos.table.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torvilix.epos.R;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.table.TableManager;
import me.torvilix.epos.tablegroup.TableGroupManager;

public class TableButton extends RelativeLayout {

  public TableButton(Context context) {
    super(context);
    initView(context);
  }

  public TableButton(Context context,
                     AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public TableButton(Context context,
                     AttributeSet attrs,
                     int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  TextView tvTbl = null;
  TextView tvGuest = null;
  TextView tvAmount = null;
  TextView tvTime = null;
  TextView tvTick = null;

  public void initView(Context context) {
    LayoutInflater.from(context).
        inflate(R.layout.view_table_btn, this, true);
    this.tvTbl = (TextView)findViewById(R.id.tvTableID);
    this.tvGuest = (TextView)findViewById(R.id.tvGuest);
    this.tvAmount = (TextView)findViewById(R.id.tvAmount);
    this.tvTime = (TextView)findViewById(R.id.tvTime);
    this.tvTick = (TextView)findViewById(R.id.tvTick);

    // Being clickable lets the tile take touches and enter the pressed state that its background
    // drawables use.
    this.setClickable(true);
  }

  public void setCaption(String cap){
    try {
       tvTbl.setText(getRealName(cap));
    } catch (Exception e) {
    }
  }

  public void resetStatus(){
    try {
      this.tvTime.setText("");
      this.tvTick.setVisibility(View.INVISIBLE);
      this.tvAmount.setText("");
      this.tvGuest.setText("");
    } catch (Exception e) {
    }
  }

  /**
   * Appends the group name after an @ when the group manager returns a non-empty one, so table 5
   * in group B gives 5@B, and an ungrouped table keeps its id.
   */
  public String getRealName(String id) {
    String pre = TableGroupManager.getInstance().getTGName(id);
    String prefix = id;
    if(pre.length() > 0)
      prefix = prefix + "@" + pre;
    return prefix;
  }

  public void setStatus(TableStatus ti, Button info) {
    try {
      String id = ti.tableID;
      // When button info is given, the table id comes from TableManager instead of from the
      // status.
      if(info != null)
        id = TableManager.getInstance().getTableIDFromButtonInfo(info);
      // A pre-authorised table gets a second line reading $$$. A failure here is printed, and the
      // remaining fields are still filled.
      this.tvTbl.setText(getRealName(id) +
          (ti.pre_auth?"\n$$$":""));
    } catch (Exception e) {
        e.printStackTrace();
    }
    this.tvGuest.setText(ti.guestCount + "");
    this.tvAmount.setText(
        ePOSApplication.currency.getSymbol() + ePOSApplication.currency.getDF().format(ti.ordTotal));
    try {
      this.tvTime.setText(ti.openedTime());
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The tick shows only while the table is closing.
    if (ti.isClosing())
      tvTick.setVisibility(View.VISIBLE);
    else
      tvTick.setVisibility(View.INVISIBLE);

    // Under IS_GLOBAL, text turns white only for isOT tables that are not closing, and black in
    // all other cases. Outside IS_GLOBAL, the colours stay as the caller set them.
    if(ePOSApplication.IS_GLOBAL()) {
      setTextColor(Color.BLACK);
      if(ti.isOT() && !ti.isClosing())
        setTextColor(Color.WHITE);
    }
  }

  public void setTextColor(int color){
    tvTbl.setTextColor(color);
    tvGuest.setTextColor(color);
    tvAmount.setTextColor(color);
    tvTime.setTextColor(color);
    tvTick.setTextColor(color);
  }


}
