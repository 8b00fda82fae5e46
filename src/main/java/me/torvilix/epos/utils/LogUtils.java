/*
 * Collects timestamped log entries in a list and writes them out as text files in an r10log folder
 * on external storage. Each file name carries the site, store and terminal ID from ePOSApplication
 * plus the current milliseconds, so every write creates a new file.
 */
package me.torvilix.epos.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.ePOSApplication;

public class LogUtils {
	
	private static final boolean DEBUG = true;
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");  
	private static final String WORKING_FOLDER = Environment.getExternalStorageDirectory()+"/r10log/";
	private static File wbofolder = null;
	
	/**
	 * Joins the entries with a blank line between them and clears the list before writing, so the
	 * same list can collect the next batch.
	 */
	public static void finishLog(List<String> loginglist, String filename, String prefix) {
		String loggingstring = "";
		for(int i=0; i<loginglist.size(); i++) {
			loggingstring += loginglist.get(i) +"\n\n";
		}
		loginglist.clear();
		LogUtils.r10log(prefix + "-" + filename, loggingstring);
	}
	
	public static void appendLogging(List<String> loginglist, String log) {
		// Each entry is prefixed with a 17-digit timestamp (yyyyMMddHHmmssSSS) and two spaces.
		loginglist.add(dateFormat.format(new Date()) +"  "+ log);
	}
	
	public static void r10log(String filename, String content) {
		
		// The folder is checked once per process. mkdir creates only the last directory level.
		if(wbofolder==null) {
			wbofolder = new File(WORKING_FOLDER);
			if (!wbofolder.exists()) {
					   wbofolder.mkdir();
			}
		}
		
		final String _filename = WORKING_FOLDER+ "r10log-"+ filename + "-" + ePOSApplication.WBO_SITE_NAME +"-"+ePOSApplication.WBO_STORE_NUMBER+"-"+ ePOSApplication.termID 
				+ "-"+ System.currentTimeMillis() +".txt";
		
		// Any write error is swallowed and no file is produced.
		try {
	    	   Writer fw = new FileWriter(_filename);
	            try {
	                fw.append(content+"\n");
	            } finally {
	                fw.close();
	            }
	    } catch (Exception err) {
	    }
	
	}

    public static void e(String tag , String msg) {
	}

    public static void e(String tag , String msg , Throwable throwable) {
    }
}
