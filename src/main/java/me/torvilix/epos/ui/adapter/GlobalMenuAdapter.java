/*
 * Backs a global menu list with a fixed set of rows built once in the constructor. These are a
 * version line with screen width, height and density, an IP line, then command rows for settings,
 * network settings, server change, menu sync, reports, software update, about and exit. getView
 * binds each row's label and icon, stores the row's command string as the view's plain tag and
 * attaches the single shared click listener, so the listener tells commands apart by that tag.
 * Rows flagged as dividers get a separate layout and are reported as disabled.
 */
package me.torvilix.epos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.R;
import me.torvilix.epos.Version;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.LocaleManager;
import me.torvilix.epos.utils.NetworkUtils;

public class GlobalMenuAdapter extends ArrayAdapter<GlobalMenuAdapter.GlobalMenuItem> {


    private final LayoutInflater inflater;
    /**
     * The adapter's own item store; the superclass is given no items, so count, item lookup and
     * view types are all answered from this list.
     */
    private final List<GlobalMenuItem> menuItems = new ArrayList<>();
    private static final int TYPE_MENU_ITEM = 0;
    private static final int TYPE_DIVIDER = 1;
    private View.OnClickListener listener;

    public GlobalMenuAdapter(Context context, View.OnClickListener listener) {
        super(context, 0);
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        setupMenuItems();
    }

    private void setupMenuItems() {
        // Info rows pass icon 0, which getView turns into a hidden icon; they still carry a
        // command and get the click listener.
        menuItems.add( new GlobalMenuItem(0, LocaleManager.getLocaleString(R.string.lbl_version) + " : " + Version.getVersion() + " " + ePOSApplication.WIDTH+ "x" + ePOSApplication.HEIGHT + "x" + ePOSApplication.DENSITY,"VERSION"));
        menuItems.add( new GlobalMenuItem(0, "IP : " + NetworkUtils.getIPAddress(true),"IP"));
        menuItems.add( new GlobalMenuItem(R.drawable.ic_settings_black_24dp,
                LocaleManager.getLocaleString(R.string.lbl_settings), "Settings"));
        menuItems.add( new GlobalMenuItem(R.drawable.ic_settings_black_24dp,
                LocaleManager.getLocaleString(R.string.lbl_copysettingfromnetwork), "NETSETTING"));
        menuItems.add( new GlobalMenuItem(R.drawable.ic_settings_black_24dp,
                LocaleManager.getLocaleString(R.string.lbl_changeserver), "SERVER"));
        menuItems.add( new GlobalMenuItem(R.drawable.ic_sync_black_24dp,
                LocaleManager.getLocaleString(R.string.lbl_receivemenuupdates), "Sync"));
        menuItems.add( new GlobalMenuItem(R.drawable.ic_report_black_24dp,
                LocaleManager.getLocaleString(R.string.lbl_reports), "REPORT"));
        menuItems.add( new GlobalMenuItem(R.drawable.ic_system_update_black_24dp,
                LocaleManager.getLocaleString(R.string.lbl_newsoftwareversion), "Update"));


        menuItems.add( new GlobalMenuItem(R.drawable.version_black_24dp,
                LocaleManager.getLocaleString(R.string.lbl_about), "About"));
        menuItems.add( new GlobalMenuItem(R.drawable.ic_exit_to_app_black_24dp,
                LocaleManager.getLocaleString(R.string.lbl_exit), "Exit"));
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public GlobalMenuItem getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return menuItems.get(position).isDivider ? TYPE_DIVIDER : TYPE_MENU_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Dividers cannot be clicked or selected; every other row can.
     */
    @Override
    public boolean isEnabled(int position) {
        return !menuItems.get(position).isDivider;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemViewHolder menuItemViewHolder;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_MENU_ITEM:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_global_menu, parent, false);
                    menuItemViewHolder = new MenuItemViewHolder(convertView);
                    // This plain tag is overwritten with the command string further down; the
                    // holder is also stored under R.id.expanded_menu, which is where a recycled
                    // view's holder is read back.
                    convertView.setTag(menuItemViewHolder);
                } else {
                    menuItemViewHolder = (MenuItemViewHolder) convertView.getTag(R.id.expanded_menu);
                }
                GlobalMenuItem menuItem = getItem(position);
                menuItemViewHolder.tvLabel.setText(menuItem.label);
                menuItemViewHolder.ivIcon.setImageResource(menuItem.iconResId);
                // Icon 0 hides the image view with GONE, so it takes no space beside the label.
                menuItemViewHolder.ivIcon.setVisibility(menuItem.iconResId == 0 ? View.GONE : View.VISIBLE);
                convertView.setTag(menuItem.cmd);
                convertView.setOnClickListener(listener);
                convertView.setTag(R.id.expanded_menu, menuItemViewHolder);
                break;
            case TYPE_DIVIDER:
                // Divider views are inflated fresh on every call, never reused from convertView.
                convertView = inflater.inflate(R.layout.item_menu_divider, parent, false);
                break;
        }
        return convertView;
    }

    /**
     * Fields are filled by ButterKnife from the row view in the constructor.
     */
    public static class MenuItemViewHolder{

        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.tvLabel)
        TextView tvLabel;

        public MenuItemViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }
    
    public static class GlobalMenuItem {

        public int iconResId;
        public String label;
        public String cmd;
        public boolean isDivider;

        /**
         * Used only by dividerMenuItem, so a divider has no icon, label or command.
         */
        private GlobalMenuItem() {
        }

        public GlobalMenuItem(int iconResId, String label, String cmd) {
            this.iconResId = iconResId;
            this.label = label;
            this.cmd = cmd;
            this.isDivider = false;
        }

        /**
         * Builds a divider row, which getItemViewType maps to TYPE_DIVIDER and isEnabled reports
         * as disabled.
         */
        public static GlobalMenuItem dividerMenuItem() {
            GlobalMenuItem item = new GlobalMenuItem();
            item.isDivider = true;
            return item;
        }
    }
}
