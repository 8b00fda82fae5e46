package me.torvilix.epos.ui.setting;

import me.torvilix.epos.R;

/**
 * Backup settings screen (R.xml.backup_setting): the USB backup and restore entries, which
 * AbstractSettingFragment runs, and the sales upload switches.
 */
public class BackupSettingFragment extends AbstractSettingFragment {

    @Override
    public int getXml() {
        return R.xml.backup_setting;
    }
}
