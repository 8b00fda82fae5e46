/*
 * Sends requests as broadcast Intents, each carrying an event Parcelable under the "ServiceEvent"
 * extra and extra flags as further extras. The shorter transaction overloads chain down to the
 * five-argument form, filling in a null language, a null preauth code and false for Amex. Before a
 * transaction broadcast it checks whether the calling package has a foreground process and whether
 * the device is idle or power saving. If it is not foreground, or is idle or power saving, it adds
 * a 1000 ms sleep-recovery delay extra. All sending goes through sendBroadcastImpl, which picks
 * explicit or implicit delivery by API level.
 */
package com.brivaro.libpositive.messages;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.brivaro.libpositive.events.PositiveEvent;
import com.brivaro.libpositive.events.PositiveTransEvent;

import java.util.List;

public class Messages implements IMessages
{
    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static IMessages m_Instance;

    public static IMessages getInstance()
    {
        if (m_Instance == null)
        {
            m_Instance = new Messages();
        }

        return m_Instance;
    }

    /**
     * Resolves the receivers that match the Intent and sends one copy to each by setting the
     * Intent's component to that receiver before each send. If no receiver matches, the Intent is
     * sent once as an implicit broadcast.
     */
    private void sendBroadCastToMatchingReceivers(Context context, Intent broadcastMessage) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryBroadcastReceivers(broadcastMessage, 0);

        boolean distributed = false;
        for (ResolveInfo resolveInfo : list)
        {
            // Send to specific matching package.
            broadcastMessage.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            context.sendBroadcast(broadcastMessage);
            distributed = true;
        }

        if (!distributed) // no receivers at all
        {
            context.sendBroadcast(broadcastMessage);
        }
    }

    private void sendBroadcastImpl(Context context, Intent broadcastMessage)
    {
        // From API 26 the platform stops delivering most implicit broadcasts to manifest-declared
        // receivers, so each matching receiver is addressed explicitly.
        if (Build.VERSION.SDK_INT >= 26) {
            sendBroadCastToMatchingReceivers(context, broadcastMessage);
        }
        else
        {
            context.sendBroadcast(broadcastMessage);
        }
    }

    @Override
    public void sendTransactionRequest(Context context, PositiveTransEvent transEvent, String language, String lastPreauthCode, boolean isAmex) {

        Intent broadcastMessage = new Intent();
        broadcastMessage.setAction("com.brivaro.TRANSACTION_REQUEST");
        // The event is flattened by PositiveTransEvent.writeToParcel, so any field that method
        // does not write has to travel as a separate extra, as below.
        broadcastMessage.putExtra("ServiceEvent", transEvent);

        // Added only when the mode is on; the flag itself is not part of the parcelled event.
        if (transEvent.isAccessibilityMode())
        {
            broadcastMessage.putExtra("isAccessibilityMode", true);
        }

        if (language != null)
        {
            // The key is spelled "languae", and the receiver must read that exact key.
            broadcastMessage.putExtra("languae", language);
        }

        if (lastPreauthCode != null) {
            broadcastMessage.putExtra("lastPreauthCode", lastPreauthCode);
        }

        // The Amex extra is always present and comes from the parameter, not from the event's own
        // isAmex field.
        broadcastMessage.putExtra("isAmex", isAmex);

        Log.e("Messages", "Send Transaction Request -> " + transEvent.getType());

        if (!isAppInForeground(context) || isDeviceInLowPowerState(context)) {
            Log.w("Messages", "sleepy device");
            broadcastMessage.putExtra("com.brivaro.RECOVER_FROM_SLEEP_DELAY_MS", 1000);
        }
        else {
            Log.w("Messages", "device shiny" );
        }

        sendBroadcastImpl(context, broadcastMessage);
    }

    private boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as background, which leads the caller to add the delay
        // extra.
        if (appProcesses == null) {
            Log.w("Messages", "isAppInForeground false can't get process list");
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // A process counts only if its name equals the package name exactly, so a process with
            // a suffixed name does not count.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                Log.w("Messages", "isAppInForeground true");
                return true;
            }
        }
        Log.w("Messages", "isAppInForeground false");
        return false;
    }

    private boolean isDeviceInLowPowerState(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean lowPowerState = pm.isDeviceIdleMode() || pm.isPowerSaveMode();
        Log.w("Messages", "isDeviceInLowPowerState " + lowPowerState);
        return lowPowerState;
    }

    public void sendTransactionRequest(Context context, PositiveTransEvent transEvent, String language, String lastPreauthCode) {
        sendTransactionRequest(context, transEvent, language, lastPreauthCode, false);
    }

    public void sendTransactionRequest(Context context, PositiveTransEvent transEvent, String language) {
        // This overload is not in IMessages, so it is reachable only through the Messages type; it
        // passes a null preauth code.
        sendTransactionRequest(context, transEvent, language, null);
    }

    @Override
    public void sendTransactionRequest(Context context, PositiveTransEvent transEvent) {
        sendTransactionRequest(context, transEvent, null);
    }

    @Override
    public void sendBatchUploadRequest(Context context) {

        // Only the base event is sent, with forceStartPayment true, under the "com.brivaro.EVENT"
        // action rather than the transaction action, and no sleep check is made.
        PositiveEvent event = new PositiveEvent(PositiveEvent.EventType.BATCH_UPLOAD, true);

        Intent broadcastMessage = new Intent();
        broadcastMessage.setAction("com.brivaro.EVENT");
        broadcastMessage.putExtra("ServiceEvent", event);

        Log.i("Messages", "Send Batch Upload Request");

        sendBroadcastImpl(context, broadcastMessage);
    }
}
