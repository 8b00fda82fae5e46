/*
 * Builds a USB stick directory with a symbolic link at the path the app uses, makes one paid sale
 * and places a menu file. It then runs the backup screen's USB backup and checks that one backup
 * set was written with the menu file inside. Next it wipes the databases and the menu file, and
 * runs USB restore on that set under a new terminal id. It checks that the id, the menu file and
 * the one saved order came back. waitForJobs scans the JVM's thread stacks for a runJob frame to
 * tell when each job has started and ended.
 */
package me.torvilix.epos.ui.setting;

import static me.torvilix.epos.ui.setting.SettingsTest.deleteAll;
import static me.torvilix.epos.ui.setting.SettingsTest.editText;
import static me.torvilix.epos.ui.setting.SettingsTest.listItem;
import static me.torvilix.epos.ui.setting.SettingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import me.torvilix.epos.StartApp;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.db.DatabaseHelper;
import me.torvilix.epos.db.DatabaseMenuHelper;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.BaseActivity;

/**
 * The backup screen's USB backup and restore (RsyncUtils through the root shell, here this
 * machine's): the stick is /storage/AB12-CD34, which the app also sees as /storage/global-backup.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Test
    public void backupOnTheStickIsRestored() throws Exception {
        // Records whether /storage is absent now, so finally removes it only if this test had it
        // created.
        boolean noStorage = !new File("/storage").exists();
        File stick = new File("/storage/AB12-CD34");
        File backupStick = new File("/storage/global-backup");
        // A stick or link left by an earlier run is removed first, since createSymbolicLink fails
        // when the link path already exists.
        deleteAll(stick);
        backupStick.delete();
        stick.mkdirs();
        Files.createSymbolicLink(backupStick.toPath(), stick.toPath());
        // Saved so that finally can put back the activity that is cleared below.
        BaseActivity current = ePOSApplication.currentActivity;
        try {
            SettingsTest.payFlatWhite();
            new File("/sdcard/wbo/out").mkdirs(); // the menu files the back office sent
            Files.copy(new File("stubs/wbo/out/menu.upd").toPath(), new File("/sdcard/wbo/out/menu.upd").toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            BackupSettingFragment backup = SettingsTest.open(5);
            ePOSApplication.currentActivity = null; // the restart after a backup or restore would end the process
            tap(backup, "USBBACKUP");
            waitForJobs();
            File[] sets = stick.listFiles();
            // Exactly one set is expected, because the stick was emptied first.
            assertEquals(1, sets.length);
            assertTrue(sets[0].getName().startsWith("global.m-001-1-"));
            assertTrue(new File(sets[0], "wbo/out/menu.upd").exists());

            StartApp.freshDatabases(); // sales and menu gone
            new File("/sdcard/wbo/out/menu.upd").delete();
            tap(backup, "USBRESTORE");
            // Picks the first and only set in the list, then confirms it.
            listItem(0).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog termID = (AlertDialog) ShadowDialog.getLatestDialog();
            // The terminal id dialog offers the current id, 1. Typing 5 makes the restore's change
            // visible in TERMID.
            assertEquals("1", editText(termID.getWindow().getDecorView()).getText().toString());
            editText(termID.getWindow().getDecorView()).setText("5");
            termID.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // irreversible: OK
            shadowOf(Looper.getMainLooper()).idle();
            waitForJobs(); // the restore runs as a job, off the main thread

            assertEquals("5", PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context).getString("TERMID", ""));
            assertTrue(new File("/sdcard/wbo/out/menu.upd").exists());
            DAO.instance = null; // the databases as the restarted app opens them
            DatabaseMenuHelper.helper = null;
            // DatabaseHelper keeps its helper field private, so it is cleared by reflection. With
            // all three cleared, DAO.getInstance opens the databases again.
            Field helper = DatabaseHelper.class.getDeclaredField("helper");
            helper.setAccessible(true);
            helper.set(null, null);
            // The single order from payFlatWhite is back after the restore.
            assertEquals(1, DAO.getInstance().getDao(Order.class).countOf());
        } finally {
            ePOSApplication.currentActivity = current;
            backupStick.delete();
            deleteAll(stick);
            if (noStorage) new File("/storage").delete();
        }
    }

    /** Waits until RsyncUtils runs no job (it ends each with the app's restart). */
    private static void waitForJobs() throws Exception {
        // started stays true once any runJob frame has been seen, and the method returns at the
        // first poll after that with none running. It makes up to 1200 polls of 50 ms, about a
        // minute, and returns at that limit if no job ever shows.
        boolean started = false;
        for (int i = 0; i < 1200; i++) {
            // Matches by method name alone, across the stacks of every live thread.
            boolean running = Thread.getAllStackTraces().values().stream().anyMatch(st ->
                    Arrays.stream(st).anyMatch(f -> f.getMethodName().equals("runJob")));
            started |= running;
            if (started && !running) return;
            Thread.sleep(50);
        }
    }
}
