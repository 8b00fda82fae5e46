package eft.com.eftservicelib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.pax.dal.IDAL;
import com.pax.dal.ISys;
import com.pax.dal.entity.ENavigationKey;
import com.pax.neptunelite.api.NeptuneLiteUser;

public class AirplaneActivity extends Activity
{
    IDAL iPaxDal;
    public boolean airplaneModeEnabled = false;

    private boolean backEnabled = false;
    private boolean homeEnabled = false;
    private boolean recentEnabled = false;
    private boolean navBarVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // If this throws, iPaxDal stays null. Every navigation helper below then catches the
            // resulting exception and reports false, so the settings screen still opens.
            iPaxDal = NeptuneLiteUser.getInstance().getDal(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Only back is made available while the settings screen is up. This call also snapshots
        // the current key and bar state that resetNavBar later restores.
        tempEnableNavBar(true, false, false);
        Intent aIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        aIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1 must match the check in onActivityResult, or the bar is never restored
        // and this activity never finishes.
        startActivityForResult(aIntent, 1); // Start the intent and wait for the airplane mode settings to return
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored. The bar is restored and the activity closes however the
        // settings screen was left.
        if (requestCode == 1)
        {
            resetNavBar();
            finish();
        }
    }
//======================================== Navigation Bar ============================================

    /**
     * Check the current status.
     *
     * @param aKey Key to check.
     * @return true if enabled, false if not.
     */
    private boolean checkNavigationKey(ENavigationKey aKey)
    {
        boolean ret = false;

        try
        {
            ret = iPaxDal.getSys().isNavigationKeyEnabled(aKey);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Enable or Disable a navigation key.
     *
     * @param aKey    Key to change.
     * @param aState  true to enable, false to disable.
     * @return true on success, false if failed.
     */
    private boolean enableNavigationKey(ENavigationKey aKey, boolean aState)
    {
        try
        {
            iPaxDal.getSys().enableNavigationKey(aKey, aState);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Enables the navigation bar and shows the nav bar.
     *
     * @return true on success, false if failed.
     */
    public boolean showNavigationBar()
    {
        try
        {
            ISys iSys = iPaxDal.getSys();
            iSys.enableNavigationBar(true);
            iSys.showNavigationBar(true);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Disables the navigation bar and hides the nav bar.
     *
     * @return true on success, false if failed.
     */
    public boolean hideNavigationBar()
    {
        try
        {
            ISys iSys = iPaxDal.getSys();
            iSys.enableNavigationBar(false);
            iSys.showNavigationBar(false);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Check to see if the navigation bar is visible.
     *
     * @return true if visible, false if not or on failure.
     */
    private boolean checkNavigationBar()
    {
        try
        {
            return iPaxDal.getSys().isNavigationBarVisible();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Enable temporary navigational keys.
     *
     * @param backEnable   Enable the back key or not.
     * @param homeEnable   Enable the home key or not.
     * @param recentEnable Enable the recent button or not.
     * @return true.
     */
    public boolean tempEnableNavBar(boolean backEnable, boolean homeEnable, boolean recentEnable)
    {
        // The snapshot must be taken before any change below, or resetNavBar would restore the
        // temporary state instead of the original one.
        backEnabled = checkNavigationKey(ENavigationKey.BACK);
        homeEnabled = checkNavigationKey(ENavigationKey.HOME);
        recentEnabled = checkNavigationKey(ENavigationKey.RECENT);
        navBarVisible = checkNavigationBar();

        // Keys passed as false are left as they were, not disabled.
        if(backEnable) enableNavigationKey(ENavigationKey.BACK, true);
        if(homeEnable) enableNavigationKey(ENavigationKey.HOME, true);
        if(recentEnable) enableNavigationKey(ENavigationKey.RECENT, true);

        // The bar is shown if any key was requested and hidden otherwise. Both calls change
        // enabled and visible together.
        if((backEnable)|(homeEnable)|(recentEnable)) showNavigationBar();
        else hideNavigationBar();

        return true;
    }

    /**
     * Used to restore the keys and nav bar after tempEnableNavBar is called.
     *
     * @return true.
     */
    public boolean resetNavBar()
    {

        // Without a prior tempEnableNavBar the saved fields are still false, so this disables all
        // three keys and hides the bar.
        enableNavigationKey(ENavigationKey.BACK, backEnabled);
        enableNavigationKey(ENavigationKey.HOME, homeEnabled);
        enableNavigationKey(ENavigationKey.RECENT, recentEnabled);
        if(navBarVisible) showNavigationBar();
        else hideNavigationBar();

        return true;
    }
}
