/*
 * Checks that SecManager runs a requested action at once when the logged-in employee's job code
 * level reaches the required level, and otherwise runs it only after a login code of an employee
 * whose level reaches it is entered. The fixture writes job codes, employees and their links into
 * fresh databases, then loads the cashier's job code and makes the cashier
 * ePOSApplication.employee. A one-element counter array records how often the action ran. A
 * cancelled request must stay cancelled.
 */
package me.torvilix.epos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.EmployeeJobCode;
import me.torvilix.epos.data.JobCode;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ui.SecManager;
import me.torvilix.epos.ui.activity.LoginActivity;

/** Security levels: the job code's level, or a manager's login code for more. */
@RunWith(RobolectricTestRunner.class)
public class SecManagerTest {

    /**
     * Writes three linked rows: a JobCode carrying the level, an Employee carrying the login code,
     * and an EmployeeJobCode whose recordID is the employee's id and whose JobCode is the job
     * code's id narrowed to int. createOrUpdate overwrites rows that already have these ids.
     */
    private static void employee(long id, int code, long jobCode, int level) throws Exception {
        JobCode jc = new JobCode();
        jc.recordID = jobCode;
        jc.SecurityLevel = level;
        Dao<JobCode, Long> jcs = DAO.getInstance().getDao(JobCode.class);
        jcs.createOrUpdate(jc);
        Employee e = new Employee();
        e.recordID = id;
        e.LoginCode = code;
        Dao<Employee, Long> es = DAO.getInstance().getDao(Employee.class);
        es.createOrUpdate(e);
        EmployeeJobCode ejc = new EmployeeJobCode();
        ejc.recordID = id;
        ejc.JobCode = (int) jobCode;
        Dao<EmployeeJobCode, Long> ejcs = DAO.getInstance().getDao(EmployeeJobCode.class);
        ejcs.createOrUpdate(ejc);
    }

    /** A cashier (code 1234, level 1) logged in, with a manager (code 9999, level 5) on the staff. */
    private static Employee cashierWithAManager() throws Exception {
        StartApp.freshDatabases();
        employee(1L, 1234, 1L, 1);
        employee(2L, 9999, 2L, 5);
        DataSource.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        Employee cashier = DataSource.getUserByID(1L);
        // Gives the cashier level 1, the level checkSecuirtyLevel compares against below.
        LoginManager.getLM().loadJobCode(cashier);
        ePOSApplication.employee = cashier;
        return cashier;
    }

    @Test
    public void aManagerApprovesWhatTheCashiersLevelDoesNotReach() throws Exception {
        Employee cashier = cashierWithAManager();
        // An array, because the lambdas may only capture effectively final locals yet must count.
        int[] ok = {0};

        // Required level 1 equals the cashier's level 1, so the action runs at once and the
        // cashier counts as approver.
        SecManager.getInstance().checkSecuirtyLevel(1, () -> ok[0]++);
        assertEquals(1, ok[0]);
        assertEquals(cashier, SecManager.approvedBy);

        // Level 5 is above the cashier's 1, so nothing runs yet; the cashier's own code 1234 is
        // refused and the count stays 1.
        SecManager.getInstance().checkSecuirtyLevel(5, () -> ok[0]++);
        assertFalse(SecManager.getInstance().codeEntered("1234"));
        assertEquals(1, ok[0]);

        SecManager.getInstance().checkSecuirtyLevel(5, () -> ok[0]++);
        // The manager's code 9999 carries level 5, so it is accepted, the waiting action runs
        // (count 2) and employee 2 becomes the approver.
        assertTrue(SecManager.getInstance().codeEntered("9999"));
        assertEquals(2, ok[0]);
        assertEquals(Long.valueOf(2), SecManager.approvedBy.recordID);
    }

    @Test
    public void aCancelledManagerCodeRunsNothingLater() throws Exception {
        cashierWithAManager();
        int[] ok = {0};

        SecManager.getInstance().checkSecuirtyLevel(5, () -> ok[0]++);
        ShadowDialog.getLatestDialog().cancel(); // the cashier backs out of the manager code
        // Idling lets the dialog's cancel handling run before the later code is typed.
        shadowOf(Looper.getMainLooper()).idle();
        // a manager's code typed later (the screen lock's dialog) must not run the cancelled work
        SecManager.getInstance().codeEntered("9999");
        assertEquals(0, ok[0]);
    }
}
