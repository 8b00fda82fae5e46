/*
 * Keeps the local menu in step with a menu server through one worker thread that reads string
 * commands from a bounded queue. The worker asks SyncFromMenuServerManager for the server's menu
 * version. The answer comes back through onCallStringResult, which queues a download when it
 * differs from the stored version and a sleep when it matches. A downloaded data.zip is unpacked
 * by processDataZip, which then stores the new version and resets DataSource. A CheckMenuNow event
 * interrupts the current sleep so that a version check is queued right away.
 */
package me.torvilix.epos.db;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.SyncFromMenuServerManager;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.ktor.KtorCallback;
import me.torvilix.epos.ui.event.CheckMenuNow;
import me.torvilix.epos.utils.DecompressFast;
import me.torvilix.epos.utils.ThreadUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WBOBGUpdateFromMenuServer  implements KtorCallback {
    private Thread checkMenuThread = null;
    /**
     * Minutes between checks; with zero or less, no thread starts until the first CheckMenuNow.
     */
    private long CHECK_MNIUTES = 0L;
    private String QUEUE_SLEEP = "sleep";
    private String QUEUE_FILE = "file";
    private String QUEUE_MENU_VERSION = "menu_version";
    private String QUEDUE_STATUS = "status";
    /**
     * Holds at most ten commands; add throws IllegalStateException when it is full.
     */
    private BlockingQueue<String> queue = new ArrayBlockingQueue<String>(10);


    public WBOBGUpdateFromMenuServer(long minutes){
        CHECK_MNIUTES = minutes;
        if(CHECK_MNIUTES > 0)
            startThread();
    }

    /**
     * Runs on the thread that posts the event. If the worker is sleeping, the interrupt ends the
     * sleep and a version check is queued. If no worker exists yet, startThread creates one, which
     * queues its own first check.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void checkMenuNow(CheckMenuNow event){
        try{
            if(checkMenuThread != null){
                checkMenuThread.interrupt();
            }else{
                startThread();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * "sleep" waits the interval and then queues a version check. "file" downloads and
     * "menu_version" checks the version. Unknown commands are ignored and a failed step is
     * followed by a sleep. With zero or negative minutes the sleep lasts until CheckMenuNow. One
     * version check is queued right after start.
     */
    private void startThread(){
        checkMenuThread = ThreadUtils.newThread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    try {
                        String action = queue.take();
                        if(action.equals(QUEUE_SLEEP)){
                            try {
                                // For example, 15 minutes gives 15 * 60 * 1000 = 900000 ms.
                                Thread.sleep( CHECK_MNIUTES > 0 ? CHECK_MNIUTES * 60 * 1000 : Long.MAX_VALUE );
                            } catch (InterruptedException ie) {
                            }
                            queue.add(QUEUE_MENU_VERSION);
                        }else if(action.equals(QUEUE_FILE)){
                            // Neither call queues anything itself; the loop only gets its next
                            // command when onCallStringResult answers, and until then it blocks on
                            // take.
                            SyncFromMenuServerManager.getInstance().dlFile(WBOBGUpdateFromMenuServer.this);
                        }else if(action.equals(QUEUE_MENU_VERSION)){
                            SyncFromMenuServerManager.getInstance().checkVersion(WBOBGUpdateFromMenuServer.this);
                        }
                    }catch (InterruptedException e){

                    }catch (Exception e){
                        // Any other failure falls back to a sleep, so checking resumes after the
                        // interval.
                        queue.add(QUEUE_SLEEP);
                    }
                }
            }
        }, this.getClass().getName()+"CHECKMENU");
        checkMenuThread.start();
        // Queued after start; the new thread may already be blocked on take and picks this up at
        // once.
        queue.add(QUEUE_MENU_VERSION);
    }

    /**
     * The server version from the last version check. It is written to settings only after
     * processDataZip has unpacked the matching file.
     */
    private String MENU_TIME_STAMP = "";

    @Override
    public void onCallStringResult(String action, String result) {
        if(action.equals(SyncFromMenuServerManager.ACTION_MENU_VERSION)){
           String currentMenuVersion = SettingUtils.getInstance().getMenuVersion();
           MENU_TIME_STAMP = result;
           if(result.equals(currentMenuVersion)){
                queue.add(QUEUE_SLEEP);
           }else{
               queue.add(QUEUE_FILE);
           }
        }else if(action.equals(SyncFromMenuServerManager.ACTION_FILE)){
            processDataZip(result);
            queue.add(QUEUE_SLEEP);
        }

    }

    /**
     * Acts only on results ending in "data.zip", and always reads the fixed path in WORKING_FOLDER
     * rather than the path it is given. Exceptions are swallowed, so on failure the stored version
     * stays unchanged.
     */
    public void processDataZip(String dataFile){

        if(dataFile.endsWith("data.zip")) {
            try {
                File f = new File(WBOBGUpdateMenu.WORKING_FOLDER + "/data.zip");

                // OUTPUT_FOLDER lies inside WORKING_FOLDER, so this also removes the previously
                // extracted output before unpacking.
                WBOBGUpdateMenu.cleanDirectoryExceptDL(new File(WBOBGUpdateMenu.WORKING_FOLDER), "data.zip");

                DecompressFast dzip = new DecompressFast(WBOBGUpdateMenu.WORKING_FOLDER + "/data.zip",
                        WBOBGUpdateMenu.OUTPUT_FOLDER);

                dzip.unzip();
                // Saved only after unzip succeeds; otherwise the next version check still sees a
                // difference and downloads again.
                SettingUtils.getInstance().setMenuVersion(this.MENU_TIME_STAMP);
                DataSource.reset();

            } catch (Exception e) {
            }
        }
    }
}
