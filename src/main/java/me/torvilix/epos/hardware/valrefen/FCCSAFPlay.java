/*
 * Runs store-and-forward work for the card service on background threads made by ThreadUtils,
 * logging what it finds. A vendor flag set at construction picks the UK or the standard service,
 * and each task fetches that service's offlineConfig and replayEngine when it runs rather than
 * holding them. startPlay keeps one repeating loop that logs pending and completed record counts
 * every hour, while runMaintain and checkStatus each run once on their own thread. Only
 * runMaintain replays and maintains records; the other two make only count or status lookups and
 * log the results.
 */
package me.torvilix.epos.hardware.valrefen;

import android.util.Log;

import com.valrefen.network.freeway.saf.OfflineConfig;
import com.valrefen.network.freeway.saf.ReplayEngine;
import com.valrefen.network.freeway.saf.SafRecordCounts;

import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.utils.ThreadUtils;

/**
 * Runs ValreFen store-and-forward work on background threads: an hourly record-count loop,
 * one-shot maintenance and a one-shot status check.
 */
public class FCCSAFPlay {

    /**
     * Shared instance, created lazily by getInstance; the public constructor can still build
     * separate instances.
     */
    private static FCCSAFPlay instance;

    public static FCCSAFPlay getInstance(){
        if(instance==null){
            instance = new FCCSAFPlay();
        }
        return instance;
    }

    /**
     * Fixes the UK choice once: a CARD_VENDOR of "FCCUK" in any letter case selects the UK service
     * for every task here.
     */
    public FCCSAFPlay(){
        isUK = "FCCUK".equalsIgnoreCase(ePOSApplication.CARD_VENDOR);
    }
    /**
     * 3,600,000 ms between count checks.
     */
    private int ONE_HOUR = 60*60*1000;
    /**
     * Last loop started by startPlay, kept so a later call can interrupt it.
     */
    private Thread playThread = null;
    private boolean isUK=false;
    public void startPlay(){
        // Interrupting the previous loop makes its sleep throw InterruptedException, which ends
        // that loop, so a repeated call replaces the loop rather than adding a second one.
        if(playThread!=null){
            try {
                playThread.interrupt();
            }catch (Exception e){
            }
        }
        playThread = ThreadUtils.newThread(new Runnable() {
            @Override
            public void run() {
                Log.e("FCCFCC", "start replay");
                while (true) {
                    try {
                        // Service fields are fetched on each pass, so a service that appears or
                        // changes after the loop starts is picked up on the next pass.
                        OfflineConfig offlineConfig = isUK ? CreditcardService4ValreFenUK.Companion.getMyInstance().offlineConfig : CreditcardService4ValreFen.Companion.getMyInstance().offlineConfig;
                        Log.e("FCCFCC", "start play offline");
                        // Use the ReplayEngine to check the number of pending and completed offline records.
                        ReplayEngine replayEngine = isUK ? CreditcardService4ValreFenUK.Companion.getMyInstance().replayEngine : CreditcardService4ValreFen.Companion.getMyInstance().replayEngine;
                        // A missing engine skips the count but still waits the full hour.
                        if (replayEngine != null) {
                            SafRecordCounts safRecordCounts = replayEngine.getSafRecordCounts(offlineConfig);
                            Log.e("FCCFCC", safRecordCounts.getPendingReplay()+" "+safRecordCounts.getReplayComplete());
                        }
                        Thread.sleep(ONE_HOUR);
                    }catch (Exception e){
                        // Interruption ends the loop, whether it arrives during the hourly wait or
                        // during the retry pause below.
                        if (e instanceof InterruptedException) {
                            return;
                        }
                        // Any other failure, including a service not yet created, retries after 5
                        // seconds instead of an hour.
                        Log.e("FCC","play offline error "+e.getMessage());
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                            return;
                        }
                    }

                }
            }
        }, this.getClass().getName()+"PLAY");
        playThread.start();
    }

    /**
     * Replays queued offline requests and then runs engine maintenance once on a new thread,
     * reporting success on screen only when an engine exists.
     */
    public void runMaintain(){
        ThreadUtils.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    OfflineConfig offlineConfig = isUK ? CreditcardService4ValreFenUK.Companion.getMyInstance().offlineConfig : CreditcardService4ValreFen.Companion.getMyInstance().offlineConfig;
                    Log.e("FCC", "start play maintain");
                    ReplayEngine replayEngine = isUK ? CreditcardService4ValreFenUK.Companion.getMyInstance().replayEngine : CreditcardService4ValreFen.Companion.getMyInstance().replayEngine;
                    if (replayEngine != null) {
                        replayEngine.playOfflineRequests(offlineConfig);
                        replayEngine.performMaintenance(offlineConfig);
                        Log.e("FCC", "meaintainece executed");
                        UIManager.showMessageOnUI("SAF Maintainence Executed!",false,true);
                    }

                } catch (Exception e) {
                    Log.e("FCC", "play offline error " + e.getMessage());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, this.getClass().getName()+"MAIN").start();
    }

    /**
     * Looks up the replay status of one fixed record id and logs its response status; nothing is
     * returned to the caller.
     */
    public void checkStatus(){
        ThreadUtils.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    OfflineConfig offlineConfig = isUK ? CreditcardService4ValreFenUK.Companion.getMyInstance().offlineConfig : CreditcardService4ValreFen.Companion.getMyInstance().offlineConfig;
                    Log.e("FCC", "start check status");
                    ReplayEngine replayEngine = isUK ? CreditcardService4ValreFenUK.Companion.getMyInstance().replayEngine : CreditcardService4ValreFen.Companion.getMyInstance().replayEngine;
                    // Logged before the check so that a missing engine shows up in the log.
                    Log.e("FCC", "engine is null " + (replayEngine == null));
                    if (replayEngine != null) {
                        Log.e("FCCFCC", "status " + replayEngine.getReplayStatusById("00YKMT4XCC7F2C9R63DWM9QTDQBCDCQZ").getResponseStatus());
                    }

                } catch (Exception e) {
                    Log.e("FCC", "play offline error " + e.getMessage());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, this.getClass().getName()+"CHECK_STATE").start();
    }
}
