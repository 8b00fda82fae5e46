package me.torvilix.epos.hardware.kpay.sign;

import me.torvilix.epos.SettingUtils;

// Main class to represent the JSON structure
public class Sign {
    /** The deployer's app id and secret, from the settings. */
    public String appId = SettingUtils.getInstance().getSetting("KPAYAPPID", "");
    public String appSecret=SettingUtils.getInstance().getSetting("KPAYAPPSECRET", "");
}
