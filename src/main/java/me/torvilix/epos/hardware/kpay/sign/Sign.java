package me.torvilix.epos.hardware.kpay.sign;

// Main class to represent the JSON structure
public class Sign {
    /**
     * The id and secret default to fixed literals until they are assigned.
     */
    public String appId = "YOUR_APP_ID";
    public String appSecret="YOUR_APP_SECRET";
}
