/*
 * Fetches a new menu from a menu server on port 8282 through a chain of KtorClient callbacks:
 * menu_version, then status, then file. The server version is compared with the stored one, and a
 * match only proceeds after the user confirms. A READY status triggers the data.zip download,
 * which is unzipped into the menu output folder before the version is saved and the app restarts.
 * MENU_SERVER_IP and MENU_TIME_STAMP carry the server and version between these asynchronous
 * steps.
 */
package me.torvilix.epos;

import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.Arrays;

import me.torvilix.epos.db.WBOBGUpdateMenu;
import me.torvilix.epos.ktor.KtorCallback;
import me.torvilix.epos.ktor.KtorClient;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.utils.DecompressFast;

public class SyncFromMenuServerManager implements KtorCallback {

    private static SyncFromMenuServerManager instance;

    public static SyncFromMenuServerManager getInstance(){
        if(instance == null){
            instance = new SyncFromMenuServerManager();
        }
        return instance;
    }

    public void getNewMenuFromServer(){
        try{
            // Addresses of six characters or fewer are rejected, e.g. "1.2.3"; exceptions are
            // ignored.
            if(ePOSApplication.MENU_SERVER_IP.length() > 6){
                startLoadMenu(ePOSApplication.MENU_SERVER_IP);
            }else{
                UIManager.alertUI("Menu Server IP Not Set Properly",5000);
            }
        }catch(Exception ex){}
    }


    public static String ACTION_MENU_VERSION = "menu_version";
    public static String ACTION_STATUS = "status";
    public static String ACTION_FILE = "file";


    private String MENU_SERVER_IP = "";
    private String MENU_TIME_STAMP = "";

    /**
     * Keeps the address for the later status and download steps, which use this field instead of
     * the application setting.
     */
    public void startLoadMenu(String ip){
        MENU_SERVER_IP = ip;
        KtorClient.INSTANCE.getData(ip+":8282",ACTION_MENU_VERSION,this);
    }

    @Override
    public void onCallStringResult(String action, String result) {
        Log.e("HKHK","on result "+action+ " "+result);
        try{
            if(action.equalsIgnoreCase(ACTION_MENU_VERSION)){
                String myID = SettingUtils.getInstance().getMenuVersion();
                Log.e("HKHK","myid "+myID+" result "+result);
                // An identical version asks the user first; the OK tag continues to the status
                // check with the same version.
                if(myID.equalsIgnoreCase(result)){
                    UIManager.askConfirm(ePOSApplication.currentActivity,
                            "Menu is already up-to-date, force update?",
                            new View.OnClickListener(){
                                @Override
                                public void onClick(View v){
                                    if(v.getTag().toString()=="OK"){
                                        checkStatus(result);
                                    }
                                }
                            }, dialog -> {

                    });
                    return;
                }else{
                    checkStatus(result);
                }
            }else if(action.equalsIgnoreCase(ACTION_STATUS)){
                if(result.equalsIgnoreCase("READY")){
                    Log.e("HKHK","proceed to download file "+MENU_SERVER_IP);
                    dlFile(this);
                }else{
                    UIManager.alertUI("Menu Server Busy!", 5000);
                }
            }else if(action.equalsIgnoreCase(ACTION_FILE)){
                Log.e("HKHK","proceed to import file "+MENU_SERVER_IP);
                processDataZip(result);
            }
        }catch(Exception ex){
            Log.e("HKHK","on result error "+ex.getMessage());
        }
    }

    /**
     * Results not ending in data.zip are ignored. The working folder is cleared except for
     * data.zip before unzipping. The version is saved only after the unzip succeeds, so a failed
     * import leaves the old version and can be retried.
     */
    public void processDataZip(String datazip){
        Log.e("HKHK","process file "+datazip);
        if(datazip.endsWith("data.zip") == false){
            return;
        }
        try{
            File zip = new File(WBOBGUpdateMenu.WORKING_FOLDER+"/data.zip");
            WBOBGUpdateMenu.cleanDirectoryExceptDL(new File(WBOBGUpdateMenu.WORKING_FOLDER),"data.zip");
            DecompressFast df = new DecompressFast(WBOBGUpdateMenu.WORKING_FOLDER+"/data.zip", WBOBGUpdateMenu.OUTPUT_FOLDER);
            df.unzip();
            SettingUtils.getInstance().setMenuVersion(MENU_TIME_STAMP);
            Thread.sleep(1000);
            Utils.restart();
        }catch(Exception ex){
            Log.e("HKHK","process file error "+ex.getMessage());
            UIManager.alertUI("Menu Import Failed!", 5000);
        }
    }

    /**
     * Uses the application's configured address and hands the reply to the caller's callback
     * rather than this manager.
     */
    public void checkVersion(KtorCallback callback){
        KtorClient.INSTANCE.getData(ePOSApplication.MENU_SERVER_IP+":8282",ACTION_MENU_VERSION, callback);
    }


    /**
     * Requests the menu/datazip path from the stored server; the result comes back as the file
     * action.
     */
    public void dlFile(KtorCallback callback){
        KtorClient.INSTANCE.dlFile(MENU_SERVER_IP+":8282",Arrays.asList(new String[]{"menu", "datazip"}), callback);
    }


    /**
     * The version is stored only if the status request is issued without throwing; processDataZip
     * saves it once the import succeeds.
     */
    private void checkStatus(String timeStamp){
        try{
            Log.e("HKHK","proceed to check status "+MENU_SERVER_IP);
            KtorClient.INSTANCE.getData(MENU_SERVER_IP+":8282",ACTION_STATUS, this);
            MENU_TIME_STAMP = timeStamp;
        }catch(Exception ex){
            Log.e("HKHK","get status error "+ex.getMessage());
        }
    }


}
