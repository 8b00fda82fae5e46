/*
 * Lists orders in a RecyclerView with one blank row on top, and recalls an order when its row is
 * tapped. updateList fills the list and clears the selection. onBindViewHolder writes each order's
 * id, table, tab name, total, closing staff and terminal, and open and close times, and tags the
 * row with its position and order id. onClick reads that tag, stores the position in idx for the
 * yellow highlight and runs RecallFullOrderTask with the order id.
 */
package me.torvilix.epos.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.R;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.RecallFullOrderTask;
import me.torvilix.epos.ePOSApplication;

public class ClosedOrderListAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    public String TAG = "ListADAPTER";
    /**
     * After updateList, index 0 always holds null, which binds as the blank row.
     */
    private List<Order> datas = new ArrayList<>(10);


    DateFormat DAY = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    /**
     * Position of the highlighted row; -1 means none.
     */
    private int idx = -1;
    boolean SHOW_OPEN_ORDER = false;
    public ClosedOrderListAdapter() {
    }

    public void updateList(List<Order> _datas){
        datas.clear();
        idx = -1;
        // The null placeholder shifts every order down by one: with three orders, getItemCount is
        // 4 and the first order binds at position 1.
        datas.add(null);
        datas.addAll(_datas);
        notifyDataSetChanged();
    }


    public Object getItem(int position) {
        return datas.get(position);
    }


    @Override
    public void onClick(View v) {


        // The blank row and orders without an id carry a null tag, so reading tag.first throws and
        // is caught; no row is highlighted and no task runs.
        try{
            Pair<String,Long> tag = (Pair<String,Long>) v.getTag();
            idx = Integer.parseInt(tag.first);
            notifyDataSetChanged();
            RecallFullOrderTask rt = new RecallFullOrderTask(tag.second);
            rt.execute();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.closedorderlistwide, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // On hand-held devices the shared formatter is replaced with a time-only pattern on every
        // bind, so all rows drop the date.
        if (ePOSApplication.IS_HAND_HELD)
            DAY = new SimpleDateFormat("HH:mm:ss");

        Order o = datas.get(position);
        ViewHolder holder = (ViewHolder) viewHolder;
        // Views are recycled, so every field is rewritten on each bind, including in the blank-row
        // branch.
        holder.id.setBackgroundResource(R.color.white);

        holder.main.setOnClickListener(this);

        if(o != null) {
            holder.id.setText(""+o.id);
            holder.id.setBackgroundResource(R.color.white);

            holder.totalAmount.setText(StringUtil.rightAdjust(
                    "" + ePOSApplication.currency.getDF().format(o.orderTotal), 10));

            holder.tableNumber.setText(" ");

            if (o.tableID != null)
                holder.tableNumber.setText(o.tableID + "");

            if (o.tabName != null)
                holder.tabName.setText(o.tabName + "");
            else
                holder.tabName.setText(" ");

            String closedBy = o.closeByStaffName;
            if (closedBy != null)
                holder.closedBy.setText(closedBy);
            else
                holder.closedBy.setText(" ");

            holder.closedTermID.setText(o.closeByTermID+"");

            // Any exception while formatting leaves a single-space placeholder instead of failing
            // the bind.
            try {
                holder.openTime.setText(DAY.format(o.startTime));
            } catch (Exception e) {
                holder.openTime.setText(" ");
            }

            try {
                holder.closeTime.setText(DAY.format(o.closeTime));
            } catch (Exception e) {
                holder.closeTime.setText(" ");
            }
        }else{
            holder.id.setText("");
            holder.closeTime.setText("");
            holder.openTime.setText("");
            holder.closedBy.setText("");
            holder.closedTermID.setText("");
            holder.tabName.setText("");
            holder.tableNumber.setText("");
            holder.totalAmount.setText("");
        }

        if(o != null && o.id != null)
            holder.main.setTag(new Pair<String, Long>(position+"", o.id));
        else
            holder.main.setTag(null);

        // Both branches set the color so a recycled view never keeps an earlier highlight.
        if (position == idx) {
            holder.main.setBackgroundColor(0xFFFFFF00);
        } else {
            holder.main.setBackgroundColor(0x00000000);
        }
        // Fixes the row height at 50 pixels regardless of the layout file.
        holder.main.getLayoutParams().height = (50);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the row's nine views, looked up once by id when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView id;
        public TextView tableNumber;
        public ViewGroup main;
        public TextView tabName;
        public TextView totalAmount;
        public TextView closedBy;
        public TextView closedTermID;
        public TextView openTime;
        public TextView closeTime;


        public ViewHolder(View view){
            super(view);
            id = (TextView) view.findViewById(R.id.oid);
            tableNumber = (TextView) view.findViewById(R.id.tableNumber);
            main = (ViewGroup) view.findViewById(R.id.main);
            tabName = (TextView) view.findViewById(R.id.tabName);
            totalAmount = (TextView) view.findViewById(R.id.totalAmt);
            closedBy = (TextView) view.findViewById(R.id.closedBy);
            closedTermID = (TextView) view.findViewById(R.id.closedTerm);
            openTime = (TextView) view.findViewById(R.id.openTime);
            closeTime = (TextView) view.findViewById(R.id.closeTime);

        }
    }



}
