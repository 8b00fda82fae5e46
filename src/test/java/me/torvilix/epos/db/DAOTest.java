/*
 * Checks that the DAO singleton opens menu classes and sales classes from separate SQLite files
 * under /sdcard, and that a DatabaseHelper in MODE_TRAIN opens a training file of its own. Each
 * test first gives the app the Robolectric context and creates /sdcard, so the helpers can open
 * their files there.
 */
package me.torvilix.epos.db;

import static org.junit.Assert.assertEquals;

import java.io.File;

import me.torvilix.epos.data.EmployeeTS;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.ePOSApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Menu classes live in /sdcard/wellpos-menu.db, sales classes in /sdcard/wellpos-sales.db, and
 * training mode writes its sales to a file of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class DAOTest {

    @Before
    public void setUp() {
        // The helpers need the context before any database opens.
        ePOSApplication.context = RuntimeEnvironment.getApplication();
        // Creates the folder the database files live in.
        new File("/sdcard").mkdirs();
    }

    @Test
    public void routesMenuAndSalesClassesToTheirDatabases() throws Exception {
        DAO dao = DAO.getInstance();
        assertEquals("/sdcard/wellpos-menu.db", dao.getHelper(PLU.class).getReadableDatabase().getPath());
        assertEquals("/sdcard/wellpos-sales.db", dao.getHelper(EmployeeTS.class).getReadableDatabase().getPath());
    }

    @Test
    public void trainingModeUsesTheTrainingFile() {
        DatabaseHelper train = new DatabaseHelper(ePOSApplication.context, DatabaseHelper.MODE_TRAIN);
        try {
            assertEquals("/sdcard/wellpos-train.db", train.getWritableDatabase().getPath());
        } finally {
            // Closed in finally so the training file isn't left open when the assertion fails.
            train.close();
        }
    }
}
