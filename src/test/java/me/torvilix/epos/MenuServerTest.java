package me.torvilix.epos;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.torvilix.epos.setting.SettingTools;
import me.torvilix.epos.utils.SettingsUtils;

import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * The menu and settings server (port 8282) that every till starts with the app, asked by another
 * till. In one Robolectric process the other till is this same app's server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuServerTest {

    private static String dialogText() {
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView() != null
                ? String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()) : "";
    }

    /**
     * Function 4002 asks the server for its menu version; the global menu's NETSETTING entry,
     * "Load All", copies the server's settings, then asks for its menu the same way.
     */
    @Test
    public void menuAndSettingsFromTheServerTill() throws Exception {
        ScreenShowActivity screen = SaleTest.orderScreen();
        SettingUtils.getInstance().setMenuVersion("1500");
        ePOSApplication.MENU_SERVER_IP = "127.0.0.1"; // setting SERVERSECCTIONFULL
        waitFor(() -> SaleTest.find(screen.getWindow().getDecorView(), 6, 14) != null);
        press(screen, 6, 14); // Back Office screen
        press(screen, 1, 4002); // Menu from Server
        waitFor(() -> dialogText().startsWith("Menu is already up-to-date"));
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();

        SettingTools.getInstance().showLoadSettingUI();
        shadowOf(Looper.getMainLooper()).idle();
        View form = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        String prefix = ((TextView) form.findViewById(R.id.prefix)).getText().toString().replace("Get Setting From IP ", "");
        String own = me.torvilix.epos.utils.NetworkUtils.getIPAddress(true); // the server till is this app
        if (own.isEmpty()) own = "127.0.0.1"; // no network but the loopback: the form has no prefix
        String rest = own.substring(prefix.length()); // the prefix is this till's own network
        ((EditText) form.findViewById(R.id.ip1)).setText(rest.substring(0, rest.lastIndexOf('.')));
        ((EditText) form.findViewById(R.id.ip2)).setText(rest.substring(rest.lastIndexOf('.') + 1));
        form.findViewById(R.id.btnAll).performClick();
        waitFor(() -> ShadowLog.getLogsForTag("KKTOR").stream().anyMatch(l -> l.msg.startsWith("total keys ")));
        assertEquals(own, SettingsUtils.getString("SERVERSECCTIONFULL", ""));
        assertTrue(ShadowLog.getLogsForTag("KKTOR").stream().anyMatch(l -> l.msg.startsWith("total keys ")));
        waitFor(() -> ShadowDialog.getLatestDialog() != first && dialogText().startsWith("Menu is already up-to-date"));
        assertTrue(dialogText().startsWith("Menu is already up-to-date")); // then the menu from that till
        java.net.HttpURLConnection prefs = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8282/prefs").openConnection();
        assertEquals(403, prefs.getResponseCode()); // not without the stations' key
    }

    /**
     * A client till in a JVM of its own, with its own /sdcard (a mount namespace: both tills' files
     * have the same fixed paths), takes this server till's menu with function 4002: menu database
     * and data.zip, unzipped, then the app's restart ends its process.
     */
    @Test
    public void aClientTillInItsOwnProcessDownloadsTheMenu() throws Exception {
        SaleTest.orderScreen();
        SettingUtils.getInstance().setMenuVersion("1500");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream("/sdcard/wbo/data.zip"))) {
            z.putNextEntry(new ZipEntry("menu.upd")); // the server's menu, as its back office download left it
            z.write("\"SERVER MENU\"\n".getBytes());
        }
        File own = Files.createTempDirectory("client-sdcard").toFile();
        ProcessBuilder pb = new ProcessBuilder("unshare", "--mount", "--propagation", "private", "sh", "-c",
                "mount --bind \"$OWN\" /sdcard && exec \"$JAVA\" -Drobolectric.usePreinstrumentedJars=false -cp \"$CP\" org.junit.runner.JUnitCore \"$TILL\"");
        pb.environment().put("OWN", own.getPath());
        pb.environment().put("JAVA", System.getProperty("java.home") + "/bin/java");
        pb.environment().put("CP", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        pb.environment().put("TILL", ClientTill.class.getName());
        Process client = pb.redirectErrorStream(true).redirectOutput(new File("target/client-till.log")).start();
        assertTrue(client.waitFor(3, TimeUnit.MINUTES));
        assertEquals(0, client.exitValue()); // the restart's exit; the client's test fails when it waits longer
        assertEquals("\"SERVER MENU\"\n", new String(Files.readAllBytes(new File(own, "wbo/out/menu.upd").toPath())));
        assertArrayEquals(Files.readAllBytes(new File("/sdcard/wellpos-menu.db").toPath()),
                Files.readAllBytes(new File(own, "wellpos-menu.db").toPath()));
    }

    /** The client till of the test above, run only in its own JVM. */
    @RunWith(RobolectricTestRunner.class)
    public static class ClientTill {
        @Test
        public void downloadsTheMenuAndRestarts() throws Exception {
            ScreenShowActivity screen = SaleTest.orderScreen();
            SettingUtils.getInstance().setMenuVersion("0");
            ePOSApplication.MENU_SERVER_IP = "127.0.0.1";
            waitFor(() -> SaleTest.find(screen.getWindow().getDecorView(), 6, 14) != null);
            press(screen, 6, 14); // Back Office screen
            press(screen, 1, 4002); // Menu from Server
            waitFor(() -> false); // the download ends in the app's restart (System.exit)
        }
    }
}
