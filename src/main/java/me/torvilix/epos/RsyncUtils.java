/*
 * Backs up and restores the app's data to a folder named global-backup on removable storage, using
 * root shell commands that copy the default preferences XML, the epos and wbo folders and two
 * database files. Jobs arrive as RsyncEvent posts on the EventBus. addSyncJob puts them in a
 * bounded queue, and registerEvent starts a single worker loop that takes them one at a time and
 * hands each to runJob. checkUSB sets ePOSApplication.BACKUP_PATH, and buildFolder derives the
 * backup folder under it from site, store, terminal ID and MAC. A restore starts in updateFromUSB,
 * passes through the folder choice, terminal ID and confirm dialogs, then posts a RESTORE event
 * that restoreNow carries out. execCmds blocks until each root command batch ends and records a
 * shell failure in a thread-local flag, which restoreNow checks.
 */
package me.torvilix.epos;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Command;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.torvilix.epos.event.RsyncEvent;
import me.torvilix.epos.ui.DialogUtils;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.SettingsActivity;
import me.torvilix.epos.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RsyncUtils {
    private static final String TAG = "RSYNCUTIL";
    /**
     * Shared static results of the last buildFolder call; the rsync branch of runJob writes into
     * FULL_BACKUP_FOLDER as it was last built.
     */
    public static String BACKUP_FOLDER = "";
    public static String FULL_BACKUP_FOLDER = "";

    private static RsyncUtils instance;

    /**
     * Lazily creates the shared instance on first call; the constructor is public, so other
     * instances can still be made directly.
     */
    public static RsyncUtils getInstance() {
        if (instance == null) {
            instance=new RsyncUtils();
        }
        return instance;
    }

    /**
     * Field initializers run before the constructor body, so hasRsyncExe keeps this result despite
     * its "= false" initializer declared further down.
     */
    public RsyncUtils(){
        RootTools.debugMode=true;
        hasRsyncExe = hasRsync();
    }

    private boolean hasRsync() {
        File f = new File("/system/xbin/rsync");
        return f.exists();
    }

    private void deleteSuperSU() {
        try {
            File f = new File("/system/app/SuperSU");
            LogUtils.e(TAG, "SuperSU exits " + f.exists());
            if (f.exists()) {
                Command c= new Command(0,"mount -o rw,remount /system","rm -rf /system/app/SuperSU"){
                    @Override
                    public void commandOutput(int id, String line) {
                        LogUtils.e(TAG, "output " +line);
                    }
                    @Override
                    public void commandTerminated(int id, String reason) {
                        LogUtils.e(TAG, "terminated " +reason);
                    }
                    @Override
                    public void commandCompleted(int id, int exitCode) {
                        LogUtils.e(TAG, "completed " +id +" "+exitCode);
                    }
                };
                RootTools.getShell(true).add(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean hasRsyncExe =false;
    /**
     * Returns at once without the rsync binary; otherwise the thread writes the pwd and rsyncd
     * resources to /sdcard, starts the daemon through a non-root shell, then sleeps
     * Long.MAX_VALUE, so the loop body effectively runs once.
     */
    public void startRsyncServerNoRootREMOVE(){
        if (!hasRsyncExe) return;
        new Thread(new Runnable(){

            @Override 
            public void run() {
                try {
                    while (true) {
                        copyResources(R.raw.pwd);
                        copyResources(R.raw.rsyncd);
                        Command c= new Command(0, new String[]{"rm /sdcard/rsync.log",
                                "rsync --daemon --verbose --config=/sdcard/rsyncd --log-file=/sdcard/rsync.log"}) {
                        	@Override
                            public void commandOutput(int id, String line) {
                                LogUtils.e(TAG, "output " +line);
                            }
                            @Override
                            public void commandTerminated(int id, String reason) {
                                LogUtils.e(TAG, "terminated " +reason);
                            }
                            @Override
                            public void commandCompleted(int id, int exitCode) {
                                LogUtils.e(TAG, "completed " +id +" "+exitCode);
                            }
                        };
                        Log.e(TAG,"before start rsync");
                        RootTools.getShell(false).add(c);

                        Log.e(TAG,"rsync daemon started");

                        Thread.sleep(Long.MAX_VALUE);
                    }
                } catch (Exception e) {
                    Log.e(TAG,"start rsync "+e.getMessage());	
                }
            }
            
        }).start();
    }

    /**
     * onlyUSB is ignored; this only refreshes the backup path.
     */
    public void init(boolean onlyUSB){
        checkUSB();
    }

    /**
     * A backup is possible only once checkUSB has found a backup directory and root is available.
     */
    private boolean isUSBBackupAllowed() {
        return ePOSApplication.BACKUP_PATH.length()>0
            && RootTools.isRootAvailable();
    }

    /**
     * Produces a 14-digit timestamp suffix that makes each BACKUP run write a new folder.
     */
    private DateFormat SF = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Example: site "S", store "12", termID "3" and MAC "AA:BB:CC:DD:EE:FF" give
     * "S-12-3-AABBCCDDEEFF", plus "-" and the timestamp when bTimeStamp is set, placed under
     * BACKUP_PATH.
     */
    private void buildFolder(boolean bTimeStamp) {
        String mac = ePOSApplication.MAC_ADDRESS.replaceAll(":","");
        BACKUP_FOLDER = ePOSApplication.WBO_SITE_NAME+"-"+ePOSApplication.WBO_STORE_NUMBER
                +"-"+ePOSApplication.termID+"-"+mac;
        if (bTimeStamp) {
            BACKUP_FOLDER+="-"+SF.format(new Date());
        }

        FULL_BACKUP_FOLDER = ePOSApplication.BACKUP_PATH
                +"/"+ BACKUP_FOLDER;

        
        // mkdir without -p creates only the last level, so BACKUP_PATH must already exist, as it
        // does when checkUSB found it.
        if (!new File(FULL_BACKUP_FOLDER).exists()) {

            execCmds(new String[]{
                    "mkdir "+shellQuote(FULL_BACKUP_FOLDER)
            });
        }
    }

    String BACK_DIR = "global-backup";

    /**
     * Holds at most 5000 pending jobs; addSyncJob drops events once it is full instead of waiting.
     */
    BlockingQueue<RsyncEvent> inQueuue = new ArrayBlockingQueue<RsyncEvent>(5000);

    /**
     * Runs on the thread that posted the event. The RESTORE event posted by showInputTermIDDialog
     * passes the permission check even when no backup path is set.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void addSyncJob(RsyncEvent event){
        LogUtils.e(TAG,"got "+event.getEvent());
        try{
            if (!isUSBBackupAllowed()&&event.getEvent()!="RESTORE")
                return;

            if (inQueuue.remainingCapacity()>0) {
                LogUtils.e(TAG, "remain "+inQueuue.remainingCapacity() +" "+event.getEvent());
                inQueuue.put(event);
            }
            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void syncDBNoMore() {}

    /**
     * When /system/xbin/rsync is missing, the bundled binary is written to /sdcard/rsync and
     * copied into /system/xbin under a read-write remount. /system is set back to read-only
     * afterwards. In both branches the binary is made executable with mode 755.
     */
    public void checkRsync() {
        LogUtils.e(TAG, "check has Rsync");
        File f = new File("/system/xbin/rsync");
        if (!f.exists()) {
            LogUtils.e(TAG, "not has rsync");
            copyResources(R.raw.rsync);
            copyResources(R.raw.pwd);
            execCmds(new String[]{"su", "mount -o rw,remount /system",
                    "cp /sdcard/rsync /system/xbin/rsync",
                    "chmod 755 /system/xbin/rsync", "mount -o ro,remount /system"});
            f = new File("/system/xbin/rsync");
            LogUtils.e(TAG, "rsync installed ?" + f.exists());
        } else {
            execCmds(new String[]{"su", "mount -o rw,remount /system",
                    "chmod 755 /system/xbin/rsync", "mount -o ro,remount /system"});
            LogUtils.e(TAG, "has rsync already");
        }
    }

    /**
     * BACKUP_PATH is cleared first, so it stays empty unless a /storage child named global-backup
     * (any case) exists now. If listing /storage fails, the exception is only logged.
     */
    public void checkUSB() {
        try{
            ePOSApplication.BACKUP_PATH="";
            File dir = new File("/storage");
            File files[] = dir.listFiles();
            for(int i=0;i<files.length;i++){
                File nextFile = files[i];
                if (!"self".equalsIgnoreCase(nextFile.getName())
                        && !"emulated".equalsIgnoreCase(nextFile.getName())
                        && nextFile.isDirectory()) {
                    Log.e("HKHK", "backup folder is "+nextFile.getName());
                    if (nextFile.getName().equalsIgnoreCase(BACK_DIR)) {
                        LogUtils.e(TAG, "path found! "+nextFile.getAbsolutePath());
                        ePOSApplication.BACKUP_PATH=nextFile.getAbsolutePath();
                        break;
                    }
                }
            }
            LogUtils.e(TAG, ePOSApplication.BACKUP_PATH);
        }catch(Exception e){
            LogUtils.e(TAG, e.getMessage());
        }
    }

    public void startRsyncServer(){}



    /**
     * Copies a raw resource to /sdcard under its resource entry name in 1024-byte chunks. Errors
     * are logged rather than thrown, and the finally block closes both streams again on every
     * path.
     */
    public void copyResources(int id){
        Context ctx = ePOSApplication.context;
        InputStream in = ctx.getResources().openRawResource(id);
        String fname = ctx.getResources().getResourceEntryName(id);
        if (!new File(fname).exists()) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(
                        new File("/sdcard", fname));
                byte[] buff = new byte[1024];
                int read = 0;

                while ((read = in.read(buff, 0, buff.length)) != -1) {
                    out.write(buff, 0, read);
                }
                in.close();
                out.close();
            } catch (FileNotFoundException e) {
                LogUtils.e(TAG,
                        "Setup::copyResources - " + e.getMessage());
            } catch (IOException e) {
                LogUtils.e(TAG,
                        "Setup::copyResources - " + e.getMessage());
            } finally {
                try { in.close(); } catch (IOException e) {}
                try { if (out != null) out.close(); } catch (IOException e) {}
            }
        }
    }

    /**
     * Collects, from each storage volume, the directories whose names hold at least three hyphens,
     * which fits the site-store-termID-mac names that buildFolder creates. It then shows them in a
     * chooser dialog.
     */
    public void updateFromUSB(final Context context) {

        List list = new ArrayList();

        File dir = new File("/storage");
        if (dir.exists()) {
            File files[] = dir.listFiles();
            for(int i=0;files!=null && i<files.length;i++){
                File nextFile = files[i];
            	LogUtils.e(TAG, nextFile.getAbsolutePath());
                // removable volumes are named like XXXX-XXXX
                if (nextFile.isDirectory() && nextFile.getName().length() == 9 && nextFile.getName().charAt(4) == '-') {
                    File files2[] = nextFile.listFiles();
                    for(int j=0;files2!=null && j<files2.length;j++){
                        File f_set = files2[j];
                        LogUtils.e(TAG,f_set.getAbsolutePath());
                        if (f_set.isDirectory() && countMatches(f_set.getName(), "-") >= 3) {
                            LogUtils.e(TAG, "adding "+f_set.getAbsolutePath());
                            list.add(f_set.getAbsolutePath());
                        }
                    }
                }
            }
        }
        
        // The array is final so the dialog callback can index it by the chosen position.
        final String[] jobs = new String[list.size()];
        for (int x = 0; x < list.size(); x++) {
        	jobs[x] = (String) list.get(x);
        }

        // -1 means nothing is preselected; picking an entry opens the terminal ID prompt straight
        // away.
        new MaterialDialog.Builder(context)
                .title("Choose Backup")
                .items(jobs)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The volume name's hyphen shifts the fields by one.
                        // "/storage/ABCD-1234/S-12-3-MAC" splits into "/storage/ABCD", "1234/S",
                        // "12", "3", "MAC", so index 3 is the terminal ID.
                        if (which>=0) {
                            // backup folder name is site-store-termID-mac[-timestamp]
                        	String termID = jobs[which].split("-")[3];
                        	
                        	showInputTermIDDialog(context, jobs[which], termID);
                        }                        
                        return true;
                    }
                })
                .positiveText("OK")
                .negativeText("Cancel")
                .show();
    }

    // sub is used as a regular expression
    public static int countMatches(String str, String sub) {
        // Example: "S-12-3-MAC" loses three characters when "-" is removed, so 3 / 1 = 3.
        String tmp = str.replaceAll(sub, "");
        return (str.length() - tmp.length()) / sub.length();
    }
    
    /**
     * Prompts for a numeric terminal ID prefilled with the one from the folder name, then asks for
     * a second confirmation before posting the RESTORE job.
     */
    private void showInputTermIDDialog(final Context context, final String path, String oldTermID) {
		final EditText et = new EditText(context);
	   	et.setInputType(InputType.TYPE_CLASS_NUMBER);
	   	et.setTextSize(30);
	   	et.setText(oldTermID);
	   	ViewGroup container = new FrameLayout(context);
	   	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		    	FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
	   	params.leftMargin = 50;
	   	params.rightMargin= 200;
	   	et.setLayoutParams(params);
	   	container.addView(et);
	   	
	   	ViewGroup titleContainer = new FrameLayout(context);
	   	FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
	   			FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
	   	titleParams.topMargin = 50;
	   	TextView tv = new TextView(context);
	   	tv.setTextSize(30);
	   	tv.setText("     Input New Terminal ID");
	   	tv.setLayoutParams(titleParams);
	   	titleContainer.addView(tv);
 
	   	final AlertDialog show = new AlertDialog.Builder(context)
		   	.setCustomTitle(titleContainer)
		   	.setView(container)
		   	.setPositiveButton("OK", null)
		   	.setNegativeButton("Cancel", null)
		   	.create();
	   
	   	show.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);	   
    	// The OK listener is replaced after the dialog is shown, so the default auto-dismiss is
    	// bypassed and an empty entry keeps the dialog open.
    	show.setOnShowListener(new DialogInterface.OnShowListener() {
    		@Override
    		public void onShow(DialogInterface dialog) {
    			final AlertDialog alertDialog = (AlertDialog)dialog;
    			Button okBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    			okBtn.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					final String newTermID = et.getText().toString();

    					if (newTermID.length() == 0) {
    						UIManager.alertUI("Invalid Input", 3000);
    						return;
    					}
    					alertDialog.dismiss();
                    	
                    	// Only an OK button is given; dismissing the dialog any other way posts
                    	// nothing.
                    	AlertDialog oneMoreConfirmDialog = new AlertDialog.Builder(context)
                    			.setTitle("WARNING !!!")
                    			.setMessage("This action is irreversible")
	            			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            			        public void onClick(DialogInterface dialog, int which) { 
	            			        	showProgress();
	            			        	// Goes through addSyncJob and the worker queue to runJob,
	            			        	// which calls restoreNow with the folder path and the new
	            			        	// ID.
	            			        	EventBus.getDefault().post(new RsyncEvent("RESTORE", path, newTermID));
	            			        }
	            			     }).create();
	            		oneMoreConfirmDialog.show();   
    				}	    				
    			});
    	    }
    	});
	   	
	show.show();
    }
	
	/**
	 * Registers only once. A single task is submitted that takes queued jobs forever. A
	 * RuntimeException from a job is logged and the loop goes on; interruption ends it.
	 */
	public void registerEvent() {
		if (!EventBus.getDefault().isRegistered(this)) {
			LogUtils.e(TAG, "resiter rsynctuils");
			EventBus.getDefault().register(this);
			executor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						while (true) {
							try {
								runJob(inQueuue.take());
							} catch (RuntimeException e) {
								LogUtils.e(TAG, "job failed "+e.getMessage());
							}
						}
					} catch (InterruptedException e) {
					}
				}
			});
		}
	}
	
	/**
	 * Any exception, such as one from a missing settings activity, is ignored, so a restore still
	 * proceeds without the progress dialog.
	 */
	public void showProgress() {
		try {					
			DialogUtils.getProgressDialog(SettingsActivity.instance).show();
		} catch(Exception e) {

		}
	}
	
	
    /**
     * Existing jpg files in /sdcard/wbo/out are deleted before the recursive copy, which otherwise
     * merges with what is there.
     */
    private void restoreNow(String restoreFolder, String termID) {
        execCmds(new String[]{
            "cp -f "+shellQuote(restoreFolder+"/"+SP_NAME)+" "+shellQuote(SP_PATH),
            "cp -f -R "+shellQuote(restoreFolder+"/epos")+" /sdcard",
            "rm /sdcard/wbo/out/*.jpg",
            "cp -f -R "+shellQuote(restoreFolder+"/wbo")+" /sdcard",
            "cp -f "+shellQuote(restoreFolder+"/wellpos-sales.db")+" /sdcard",
            "cp -f "+shellQuote(restoreFolder+"/wellpos-menu.db")+" /sdcard"
        });
        // The flag is set by execCmds on this same worker thread and becomes true only when
        // running the shell threw.
        if (Boolean.TRUE.equals(execFailed.get())) {
            LogUtils.e(TAG, "restore not completed");
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context);
        // Example: termID "7" stores TERMID "7" and STATIONNAME "T7" before the restart.
        prefs.edit().putString("TERMID", termID).apply();
        prefs.edit().putString("STATIONNAME", "T"+termID).apply();
        Utils.restart();
    }
	
	/**
	 * Event names are matched ignoring case. RESTORE and BACKUP use plain cp; any other event name
	 * syncs with rsync into the last built FULL_BACKUP_FOLDER.
	 */
	public void runJob(RsyncEvent jobEvent){
        LogUtils.e(TAG,"Execute "+jobEvent.getEvent());
        if (jobEvent.getEvent().equalsIgnoreCase("RESTORE")) {
               restoreNow(jobEvent.getData1(), jobEvent.getData2());
        } else
        if (jobEvent.getEvent().equalsIgnoreCase("BACKUP")){
            // The path is rescanned before building the timestamped folder, so the backup targets
            // the drive mounted now.
            checkUSB();
            buildFolder(true);
            execCmds(new String[]{
                "cp -f "+shellQuote(SP_PATH+"/"+SP_NAME)+" "+shellQuote(FULL_BACKUP_FOLDER), "cp -f -R /sdcard/epos "+shellQuote(FULL_BACKUP_FOLDER), "cp -f -R /sdcard/epos /sdcard", "cp -f -R /sdcard/wbo "+shellQuote(FULL_BACKUP_FOLDER), "cp -f /sdcard/wellpos-sales.db "+shellQuote(FULL_BACKUP_FOLDER), "cp -f /sdcard/wellpos-menu.db "+shellQuote(FULL_BACKUP_FOLDER)
            });
            Utils.restart();
        } else{
            // options starts and ends with a space, so each concatenated command keeps its
            // arguments separate.
            execCmds(new String[]{
                "rsync "+options+shellQuote(SP_PATH+"/"+SP_NAME)+" "+shellQuote(FULL_BACKUP_FOLDER), "rsync "+options+"/sdcard/epos "+shellQuote(FULL_BACKUP_FOLDER), "rsync "+options+"/sdcard/epos /sdcard", "rsync "+options+"/sdcard/wbo "+shellQuote(FULL_BACKUP_FOLDER), "rsync "+options+"/sdcard/wellpos-sales.db "+shellQuote(FULL_BACKUP_FOLDER), "rsync "+options+"/sdcard/wellpos-menu.db "+shellQuote(FULL_BACKUP_FOLDER)
            });
        }

    }

    // wraps a value in single quotes so the shell passes it as one literal argument
    private static String shellQuote(String s) {
        // Example: O'Brien becomes 'O'\''Brien'. The quote is closed, an escaped quote is added,
        // and the quote is reopened.
        return "'" + s.replace("'", "'\\''") + "'";
    }

    // runs the commands in a root shell and blocks until they finish
    private void execCmds(String[] cmds) {
        for (int i = 0; i < cmds.length; i++) {
            LogUtils.e(TAG, "need execute "+cmds[i]);
        }
        // The callbacks only log output, termination and exit codes; a nonzero exit code does not
        // set execFailed.
        Command cc = new Command(0, false, cmds){
                @Override
                public void commandOutput(int id, String line) {
                    LogUtils.e(TAG, " cmd "+id+" "+line);
                }

                @Override
                public void commandTerminated(int id, String reason) {
                    LogUtils.e(TAG, " cmd terminaed "+id+" "+reason);
                }

                @Override
                public void commandCompleted(int id, int exitCode) {
                    LogUtils.e(TAG, " cmd completed "+id+" "+exitCode);
                }
            
        };
        // Reset before every run, so a failure from an earlier batch on this thread does not carry
        // over.
        execFailed.set(false);
        try {
            RootTools.getShell(true).add(cc);
            // Polls once per second, so the caller's thread is held until the whole batch ends.
            while (!cc.isFinished()) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e2) {
            execFailed.set(true);
            LogUtils.e(TAG, "cmd failed "+e2.getMessage());
            
        }
    }

    /**
     * Matches the file name that getDefaultSharedPreferences uses for this package.
     */
    String SP_NAME =  Utils.getPackageName()+"_preferences.xml";
    String SP_PATH = "/data/data/"+Utils.getPackageName()+"/shared_prefs";
    String options = " --recursive --delete ";
    /**
     * Ten threads are created, but registerEvent submits only the one queue-consuming task.
     */
    ExecutorService executor = Executors.newFixedThreadPool(10);
    /**
     * Thread-local because execCmds and the restoreNow check both run on the calling thread, and
     * they read and write only that thread's value.
     */
    private final ThreadLocal<Boolean> execFailed = new ThreadLocal<Boolean>();
    
}
