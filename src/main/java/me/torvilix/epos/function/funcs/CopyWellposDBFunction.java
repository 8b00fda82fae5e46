/*
 * Copies two database files and two folders from external storage into the app's external
 * Downloads directory on a background thread, then shows a success or failure alert. The target
 * directory is resolved in register, so execute relies on register having run first.
 */
package me.torvilix.epos.function.funcs;

import android.os.Environment;
import android.view.View;

import com.litesuits.common.io.FileUtils;

import java.io.File;
import java.io.IOException;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;

public class CopyWellposDBFunction extends AbstractBaseFunction {
    private static final String WORKING_FOLDER = Environment
            .getExternalStorageDirectory() + "/cardticket/";

    String FROM_SALES = "/sdcard/wellpos-sales.db";
    String FROM_MENU = "/sdcard/wellpos-menu.db";
    String FROM_SALES_BACKUP = "/sdcard/salesbackup/";
    /**
     * Null until register runs; getExternalFilesDir itself returns null when shared storage is
     * unavailable.
     */
    File TO_DOWNLOAD = null;
	public void register(FunctionManager fm) {
        fm.registerFunction(Integer.valueOf(FunctionList.COPY_WELLPOS_DB), this);

        TO_DOWNLOAD = ePOSApplication.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}

	public void execute(Button b, View target) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The four copies run in order, and the first IOException skips the rest, so files
                // already copied stay in place while the failure alert shows.
                try {
                    FileUtils.copyFileToDirectory(new File(FROM_SALES), TO_DOWNLOAD);
                    FileUtils.copyFileToDirectory(new File(FROM_MENU), TO_DOWNLOAD);
                    FileUtils.copyDirectory(new File(WORKING_FOLDER), TO_DOWNLOAD);
                    FileUtils.copyDirectory(new File(FROM_SALES_BACKUP), TO_DOWNLOAD);
                    UIManager.alertUI("DB files copied!", 5000, true);
                } catch (IOException e) {
                    UIManager.alertUI("DB files not copied!", 5000, false);
                }
            }
        }).start();

	}

}
