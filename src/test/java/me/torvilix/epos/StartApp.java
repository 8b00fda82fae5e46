package me.torvilix.epos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import me.torvilix.epos.db.DAO;
import me.torvilix.epos.db.DatabaseMenuHelper;
import me.torvilix.epos.db.WBOImportTask;
import me.torvilix.epos.ui.activity.LoginActivity;

/**
 * The start command (README "Start"): imports the sample menu, starts the app in Robolectric from
 * the manifest's launcher, logs Alice in with her code from the sample menu and opens the order
 * screen. Each screen is saved as target/<name>.png and its texts are printed. The helpers below
 * also serve the login tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {
    /** Alice's login code in the sample menu. */
    static final String CASHIER_PIN = "1111";

    /** The sample menu (stubs/wbo/out/menu.upd) goes where the back office download leaves it and
     *  the app's import reads it into the menu database. */
    static void importSampleMenu(Application app) throws Exception {
        File out = new File(Environment.getExternalStorageDirectory(), "wbo/out");
        out.mkdirs();
        Files.copy(new File("stubs/wbo/out/menu.upd").toPath(), new File(out, "menu.upd").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        AsyncTask<Void, Integer, Boolean> task = new WBOImportTask(app).execute();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void start() throws Exception {
        freshDatabases();
        Application app = RuntimeEnvironment.getApplication();
        importSampleMenu(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        waitFor(() -> ePOSApplication.started);
        shot(login, "login-screen");
        ((LoginActivity) login).login(CASHIER_PIN);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Activity screen = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        waitFor(() -> ePOSApplication.getCurrentOrder() != null);
        shot(screen, "start-screen");
    }

    /** Saves the activity's window as target/<name>.png and prints its visible texts. */
    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        File f = new File("target", name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + a.getClass().getSimpleName() + " (" + f.getAbsolutePath() + ")");
        System.out.println("title: " + a.getTitle());
        for (String t : texts(v)) System.out.println(t);
    }

    /** The texts of the shown text views (buttons included) under root. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Clicks the shown view whose text is text. */
    static void click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) click(g.getChildAt(i), text);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks run on their own threads), up to 5 minutes. */
    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 300_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits until the AsyncTasks have ended and their results have reached the main thread. */
    public static void tasksDone() {
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Empty databases under /sdcard (plain host files here), opened anew. */
    public static void freshDatabases() throws Exception {
        tasksDone(); // a save of the test before (SaveOrderTask) ends first
        java.lang.reflect.Field f = me.torvilix.epos.db.DatabaseHelper.class.getDeclaredField("helper");
        f.setAccessible(true);
        for (Object helper : new Object[]{DatabaseMenuHelper.helper, f.get(null)})
            if (helper != null) ((android.database.sqlite.SQLiteOpenHelper) helper).close(); // its open files
        new File("/sdcard").mkdirs();
        File[] uploads = new File("/sdcard/wboupload").listFiles(); // each app start sends them all again
        for (File upload : uploads == null ? new File[0] : uploads) upload.delete();
        for (String db : new String[]{"wellpos-menu.db", "wellpos-sales.db", "wellpos-train.db"}) {
            new File("/sdcard/" + db).delete();
            new File("/sdcard/" + db + "-journal").delete();
        }
        DAO.instance = null;
        me.torvilix.epos.id.CheckID.instance = null; // holds a table of the databases closed above
        DatabaseMenuHelper.helper = null;
        f.set(null, null);
    }
}
