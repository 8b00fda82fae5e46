/*
 * Pings a back-office server over HTTPS with this terminal's status and records each outcome as a
 * system log row. startJob starts a background thread that runs bgJob forever. Each cycle builds
 * the query string with getURL, sends a POST and passes either the response code or the exception
 * text to logResult. It then sleeps for ePOSApplication.PING_WBO_MINUTES minutes. isWorkingOnit is
 * shared by every loop on this instance: it is set during a ping and cleared in finally, and a
 * loop that finds it set skips its ping for that cycle.
 */
package me.torvilix.epos.db;

import android.app.Application;
import android.util.Log;

import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.Version;
import me.torvilix.epos.data.FunctionLog;
import me.torvilix.epos.data.SystemLog;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.newcastles.CreditCardService4NewCastles;
import me.torvilix.epos.hardware.newcastles.NCSUtils;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.ui.activity.LoginActivity;
import me.torvilix.epos.utils.ThreadUtils;

public class WBOBGCheckMenuTask {

    /**
     * Always two decimals, with a leading minus for negatives; for example a battery level of 85
     * becomes 85 * 1.0 / 100 = 0.85 and is sent as "0.85", while 100 is sent as "1.00".
     */
    public static DecimalFormat DF = new DecimalFormat("###0.00;-###0.00");
    /**
     * Starts with a dot because getURL puts the site name directly in front of it to form the
     * host.
     */
    private String wbourl = ".backoffice.example/api/pos/ping";
    private Application context;
    public AtomicBoolean isWorkingOnit = new AtomicBoolean(false);

    /**
     * pendingFlag is either "true" or "false" from hasWBOUploadFiles, or the SAF pending value
     * when bgJob overrides it.
     */
    private String getURL(String url, String pendingFlag) {
        String path = "https://" +
                ePOSApplication.WBO_SITE_NAME +
                url + "?store=" + ePOSApplication.WBO_STORE_NUMBER +
                "&terminal=" + ePOSApplication.termID +
                "&files_pending=" + pendingFlag +
                "&battery_level=" + DF.format(ePOSApplication.getBatteryLevel()*1.0/100) +
                "&tid="+ePOSApplication.TID+
                "&serial_number="+ePOSApplication.MAC_ADDRESS+
                "&device_type=R10&version="+ Version.getVersion();


        return path;
    }

    public WBOBGCheckMenuTask(Application context) {
        this.context = context;
    }

    public void startJob(){
        ThreadUtils.newThread(new Runnable() {
            @Override
            public void run() {
                bgJob();
            }
        }, this.getClass().getName()+"CHECK").start();
    }

    /**
     * Exceptions are swallowed so that a logging failure can never break the ping loop. checkID is
     * the current epoch milliseconds as text, and DAYTIMEF is an instance field, so it is already
     * set when this runs.
     */
    public void logResult(String info, String rst) {
        try {
            SystemLog log = new SystemLog();
            log.checkID = System.currentTimeMillis() + "";
            log.postTotal = 0.0;
            log.terminal = ePOSApplication.WBO_SITE_NAME + "-" + ePOSApplication.WBO_STORE_NUMBER + "-" + ePOSApplication.termID;
            log.info = DAYTIMEF.format(new Date()) + " " + info;
            log.result = rst;
            log.logType = 919;
            log.recordTime = new Date();
            DBService.getInstance().execute(DBServiceType.UPDATE_SYSTEM_LOG, log);
        } catch (Exception e) {
        }
    }
    /**
     * Never returns. The thread started by startJob stays in this loop for the life of the
     * process.
     */
    private void bgJob(){
       // Declared outside the loop, so if a cycle fails before the URL is rebuilt, the log entry
       // carries the previous cycle's URL, or an empty string on the first cycle.
       String url = "";
        while (true) {
            HttpsURLConnection urlConnection = null;
            URL _url = null;
            if(!isWorkingOnit.get()) {
                try {
                    isWorkingOnit.set(true);
                    String files_pending = "";
                    files_pending = ePOSApplication.hasWBOUploadFiles()+"";
                    // Only on NCS hardware that needs a pending report, and only while the login
                    // screen is in front. The SAF status is posted first, and its pending value
                    // replaces the upload flag.
                    if(NCSUtils.isNCS() && NCSUtils.needReportPending() &&  ePOSApplication.currentActivity instanceof LoginActivity){
                        CreditCardService4NewCastles.getInstance().postSAFStatus();
                        files_pending = CreditCardService4NewCastles.SAF_PENDING;
                    }

                    url = getURL(wbourl, files_pending);
                    Log.e("HKHKHKPING", "checking url " + url);
                    _url = new URL(url);
                    // The cast holds because getURL always builds an https URL.
                    urlConnection = (HttpsURLConnection) _url.openConnection();
                    urlConnection.setConnectTimeout(5 * 1000);
                    urlConnection.setReadTimeout(5 * 1000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.connect();
                    // getResponseCode waits for the server's answer, so the logged result is the
                    // HTTP status as text, for example "200". A timeout at this point lands in the
                    // catch instead.
                    logResult(url, urlConnection.getResponseCode()+"");
                } catch (Exception e){
                    // Any failure, including the five-second timeouts, is logged with the
                    // exception text in place of a status code.
                    logResult(url, e.toString());
                }finally {
                    if (urlConnection != null) {
                        try {
                            urlConnection.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (_url != null) {
                        _url = null;
                    }
                    // Cleared in finally so that a failed ping does not block later cycles.
                    isWorkingOnit.set(false);
                }
            }
            try {
                // Sleeps whether or not a ping ran; for example, 5 minutes gives 5 * 60 * 1000 =
                // 300000 ms. An interrupt only prints a stack trace and starts the next cycle
                // early.
                Thread.sleep(ePOSApplication.PING_WBO_MINUTES * 60 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String lastZ = null;
    private String lastZNo = null;

    private String getLastZTime() {
        if(lastZ != null) return lastZ;
        try {
            List list = DAO.getInstance().getDao(FunctionLog.class)
                    .queryForEq("functionID", FunctionList.Z);
            if(list != null && list.size() > 0){
                lastZ = DAYTIMEF.format((((FunctionLog) list.get( list.size() - 1)).recordTime));
            }else{
                lastZ = "2019-06-01-01-01-01";
            }
        } catch (Exception e) {
            lastZ = "2019-06-01-01-01-01";
        }
        return lastZ;
    }

    private String getLastZNo() {
        if(lastZNo != null) return lastZNo;
        try {
            List list = DAO.getInstance().getDao(FunctionLog.class)
                    .queryForEq("functionID", FunctionList.Z);
            if(list != null && list.size() > 0){
                lastZNo = (((FunctionLog) list.get( list.size() - 1)).remark);
            }else{
                lastZNo = "0";
            }
        } catch (Exception e) {
            lastZNo = "0";
        }
        return lastZNo;
    }


    DateFormat DAYTIMEF = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
}
