/*
 * Paints a seat view's background from a table status: light grey while pressed, otherwise yellow
 * when closing, light grey when locked, red when isOT holds and green in every other case.
 * setStatus records the status on the view under the R.id.table tag and then paints, and
 * getInstance hands out one shared renderer.
 */
package me.torvilix.epos.table;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;

import me.torvilix.epos.R;
import me.torvilix.epos.data.TableStatus;

public class SeatBtnRender{

   public static SeatBtnRender render;
  public static SeatBtnRender getInstance(){
    if(render==null)
      render = new SeatBtnRender();
    return render;
  }

  public void oldSetRectangel(final View txView, final TableStatus ti){

    // A StateListDrawable uses the first entry whose states match, and the empty state set matches
    // every state, so the pressed entry must be added before it.
    StateListDrawable states = new StateListDrawable();
    states.addState(new int[] {android.R.attr.state_pressed},
      new ColorDrawable(Color.LTGRAY));

    if(ti.isClosing()){
      states.addState(new int[] {  },
          new ColorDrawable(Color.YELLOW));
    }else{
      if(ti.isLocked()) {
        states.addState(new int[]{},
                new ColorDrawable(Color.LTGRAY));
      } else {
          if(ti.isOT()){
            states.addState(new int[]{},
                    new ColorDrawable(Color.RED));
          }else{
              Log.e("HKHK" , "should be green");
              states.addState(new int[]{},
                      new ColorDrawable(Color.GREEN));
          }
      }
    }

    txView.setBackground(states);

  }

    public void setStatus(final View txView, final TableStatus ti){
        try{
            // If the plain tag is not a me.torvilix.epos.data.Button, this throws before anything
            // is painted, and the error is only logged.
            me.torvilix.epos.data.Button tag = (me.torvilix.epos.data.Button)txView.getTag();

            // The status is stored before painting, so it stays on the view even if painting
            // throws.
            txView.setTag(R.id.table, ti);

            oldSetRectangel(txView, ti);
        }catch (Exception e){
            Log.e("HKHK" , "error set status " + e.getMessage());
        }


    }
}
