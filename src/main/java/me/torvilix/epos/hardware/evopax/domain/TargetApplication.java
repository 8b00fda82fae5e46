/*
 * Lists target apps by package, component class, display name and component type, either activity
 * or broadcast receiver; getForDisplayName selects one from its display name.
 */
package me.torvilix.epos.hardware.evopax.domain;

import static me.torvilix.epos.hardware.evopax.domain.TargetApplicationType.ACTIVITY;
import static me.torvilix.epos.hardware.evopax.domain.TargetApplicationType.BROADCAST_RECEIVER;

public enum TargetApplication {

    EVO_PAYMENTS_APP("com.evopayments.payiso", "com.evopayments.payiso.MainActivity", "evoPaymentsApp", ACTIVITY),
    /**
     * Same package as EVO_PAYMENTS_APP but names a broadcast receiver class instead of the main
     * activity.
     */
    EVO_PAYMENTS_APP_BROADCAST("com.evopayments.payiso", "com.evopayments.payiso.IntentBroadcastReceiver", "evoPaymentsApp broadcast", BROADCAST_RECEIVER),
    /**
     * These two share one component class and differ only in package and display name.
     */
    ESERVICE_SOFT_POS("app.openmpos.eservice.eServiceSoftPOS", "com.mypinpad.openmpos.terminal.RootActivity", "eServiceSoftPOS", ACTIVITY),
    REVO_SOFT_POS("app.openmpos.eservice.RevoSoftPOS", "com.mypinpad.openmpos.terminal.RootActivity", "RevoSoftPOS", ACTIVITY);

    private final String packageName;
    private final String className;
    private final String displayName;
    private final TargetApplicationType type;

    private TargetApplication(String packageName, String className, String displayName, TargetApplicationType type) {
        this.packageName = packageName;
        this.className = className;
        this.displayName = displayName;
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getDisplayName() {
        return displayName;
    }

    public TargetApplicationType getType() {
        return type;
    }

    /**
     * Case-sensitive exact match on displayName; an unknown name gives EVO_PAYMENTS_APP instead of
     * null, while a null argument throws NullPointerException from contentEquals.
     */
    public static TargetApplication getForDisplayName(String targetAppNameDisplay) {

        for(TargetApplication appInfo : values()) {
            if(appInfo.displayName.contentEquals(targetAppNameDisplay)) {
                return appInfo;
            }
        }
        return EVO_PAYMENTS_APP;
    }
}
