/*
 * Shows one numbered button per result page and reloads closed orders for the page tapped.
 * setTotal sets the page count, with a minimum of one, and returns to the first page. Each button
 * click stores its zero-based position in currentIndex and runs RecallClosedOrderTask with the
 * current search text, that position and the isClosed flag.
 */
package me.torvilix.epos.ui.adapter;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import me.torvilix.epos.R;
import me.torvilix.epos.db.RecallClosedOrderTask;

public class ClosedOrderListPagerAdapter extends RecyclerView.Adapter{

    private int total = 0;
    public int currentIndex = 0;
    public TextView tvSearch;
    boolean isClosed;

    public ClosedOrderListPagerAdapter(TextView tvSearch, boolean isClosed) {
        this.tvSearch = tvSearch;
        this.isClosed = isClosed;
    }

    public Object getItem(int position) { return position; }

    public void setTotal(int total) {
        // A total of zero still yields one button, so the pager is never empty.
        if (total == 0) {
            this.total = 1;
        } else {
            this.total = total;
        }
        this.currentIndex = 0;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pager_button_view, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Button btn = holder.btnIndex;

        if (position == currentIndex) {
            btn.setBackgroundColor(0xFFFFFF00);
        } else {
            btn.setBackground(ContextCompat.getDrawable(tvSearch.getContext(), R.drawable.btnstate));
        }

        // Labels are one-based: position 0 shows "1".
        btn.setText("" + (position + 1));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No rebind is requested here, so the yellow highlight follows currentIndex only
                // when the buttons are next bound.
                currentIndex = position;
                // The search text is read when the button is clicked, not when it was bound.
                RecallClosedOrderTask rt = new RecallClosedOrderTask(tvSearch.getText().toString(), position, isClosed);
                rt.execute();
            }
        });


    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return total;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public Button btnIndex;
        public ViewHolder(View view){
            super(view);
            btnIndex = (Button) view.findViewById(R.id.btnIndex);

        }
    }



}
