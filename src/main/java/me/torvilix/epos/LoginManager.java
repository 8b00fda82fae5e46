package me.torvilix.epos;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.EmployeeJobCode;
import me.torvilix.epos.data.EmployeeTS;
import me.torvilix.epos.data.JobCode;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.db.LoginTask;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.data.ClockInOutInfo;
import me.torvilix.epos.ui.UIManager;

/**
 * Clock in/out and breaks. A shift is the employee's time sheet rows (employeets) not yet closed
 * by a clock out (status 99); the last of them tells whether the employee must clock in or come
 * back from a break before logging in. The server till keeps the time sheet; other tills ask it.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    private static LoginManager lm;

    public static synchronized LoginManager getLM() {
        if (lm == null) {
            lm = new LoginManager();
        }
        return lm;
    }

    /** Gives the employee his job code (rights, logout after a sale, auto menu) from the menu. */
    public void loadJobCode(Employee u) {
        if (u == null || u.jobCode != null) return;
        try {
            Dao<EmployeeJobCode, Long> ejcDao = DAO.getInstance().getDao(EmployeeJobCode.class);
            EmployeeJobCode ejc = ejcDao.queryForId(u.recordID);
            if (ejc != null) {
                Dao<JobCode, Long> jcDao = DAO.getInstance().getDao(JobCode.class);
                u.jobCode = jcDao.queryForId((long) ejc.JobCode);
            }
        } catch (Exception e) {
            Log.e(TAG, "job code " + e.getMessage());
        }
    }

    /** Makes the manager; the login screen calls it at start. */
    public void doNothing() {
    }

    public boolean needClockIn(Employee u) {
        EmployeeTS ts = getTimeSheet(u.recordID);
        return ts == null || ts.type == EmployeeTS.CLOCK_OUT;
    }

    public boolean needBackToBreak(Employee u) {
        EmployeeTS ts = getTimeSheet(u.recordID);
        return ts != null && ts.type == EmployeeTS.BREAK_TIME;
    }

    private EmployeeTS getTimeSheet(Long staffID) {
        if (ePOSApplication.IS_SERVER) {
            return getLocalTimeSheet(staffID);
        }
        return WSClient.getInstance().execClient("EMPLOYEE_GET_TIMESHEET", staffID, EmployeeTS.class);
    }

    /** The last time sheet row of the employee's open shift, or null. */
    public EmployeeTS getLocalTimeSheet(Long staffID) {
        try {
            Dao<EmployeeTS, Long> dao = DAO.getInstance().getDao(EmployeeTS.class);
            QueryBuilder<EmployeeTS, Long> qb = dao.queryBuilder();
            qb.where().eq("employeeID", staffID).and().ne("status", 99L);
            qb.orderBy("recordTime", false).orderBy("id", false);
            return qb.queryForFirst();
        } catch (Exception e) {
            Log.e(TAG, "time sheet " + e.getMessage());
            return null;
        }
    }

    /** Records the clock action (EmployeeTS type) of the employee on this till. */
    public Long updateLocalDB(Long staffID, int type) {
        try {
            Employee u = DataSource.getUserByID(staffID);
            if (u == null) return null;
            List<Employee> list = new ArrayList<Employee>();
            list.add(u);
            return (Long) DBService.getInstance().execute(DBServiceType.UPDATE_EMPLOYEE_TS,
                    new Pair<List<Employee>, Integer>(list, type));
        } catch (Exception e) {
            Log.e(TAG, "update time sheet " + e.getMessage());
            return null;
        }
    }

    /** The employee confirmed the clock in (0) or the back from break (3): record it and log in. */
    public void updateUserAction(final Employee u, final int type) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                if (ePOSApplication.IS_SERVER) {
                    return updateLocalDB(u.recordID, type);
                }
                return WSClient.getInstance().execClient("EMPLOYEE_UPDATE_TIMESHEET",
                        new ClockInOutInfo(u.recordID, type), Long.class);
            }

            @Override
            protected void onPostExecute(Long result) {
                if (result == null) {
                    UIManager.alertUI("Time Sheet Not Updated! Try Later", 5000);
                    return;
                }
                ePOSApplication.employee = u;
                new LoginTask().execute();
            }
        }.execute();
    }

    /** Clocks out everyone whose shift is still open (end of day). */
    public void clockAllOut() {
        try {
            Dao<EmployeeTS, Long> dao = DAO.getInstance().getDao(EmployeeTS.class);
            QueryBuilder<EmployeeTS, Long> qb = dao.queryBuilder();
            qb.selectColumns("employeeID").distinct().where().ne("status", 99L);
            List<Employee> list = new ArrayList<Employee>();
            for (EmployeeTS row : qb.query()) {
                EmployeeTS last = getLocalTimeSheet(row.employeeID);
                Employee u = DataSource.getUserByID(row.employeeID);
                if (last != null && last.type != EmployeeTS.CLOCK_OUT && u != null) {
                    list.add(u);
                }
            }
            if (list.size() > 0) {
                DBService.getInstance().execute(DBServiceType.UPDATE_EMPLOYEE_TS,
                        new Pair<List<Employee>, Integer>(list, EmployeeTS.CLOCK_OUT));
            }
        } catch (Exception e) {
            Log.e(TAG, "clock all out " + e.getMessage());
        }
    }
}
