/*
 * Writes one time-sheet entry per employee for a clock event and passes the entries on to hardware
 * jobs and export. setInput must run first, since it takes the employee list and the event type
 * from the Pair. call stores each EmployeeTS and queues it with HardwareManager, then exports the
 * whole batch through WBOExportUtils.
 */
package me.torvilix.epos.service.db.callable;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.EmployeeTS;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.service.db.IDBCallable;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;

public class TimeSheetUpdater implements IDBCallable<Pair<List<Employee>, Integer>, Long>{
    private List<Employee> employees;
    private int type;
    @Override
    public DBServiceType getType() {
        return DBServiceType.UPDATE_EMPLOYEE_TS;
    }

    @Override
    public void setInput(Pair<List<Employee>, Integer> input) {
        this.employees = input.first;
        this.type = input.second;
    }

    @Override
    public Long call() throws Exception {
        List<EmployeeTS> ts = new ArrayList<EmployeeTS>();
        for(int i=0; i<this.employees.size(); i++) {
            Employee employee = this.employees.get(i);
            EmployeeTS employeeTS = new EmployeeTS();
            employeeTS.type = type;
            employeeTS.employeeID = employee.recordID;
            employeeTS.name = employee.FirstName + " " + employee.LastName;
            employeeTS.termID = ePOSApplication.termID;
            employeeTS.recordTime = new Date();
            // The id comes from the SPIDUtils EMPLOYEE_TS sequence, not from the database.
            employeeTS.id = SPIDUtils.getInstance().nextIDForTag(IDType.EMPLOYEE_TS);;

            DAO.getInstance().getDao(EmployeeTS.class).createOrUpdate(employeeTS);
            // This runs after the insert, so on clock-out every row for this employee gets status
            // 99, the new one included.
            if(this.type == EmployeeTS.CLOCK_OUT) {
                String SQL = "UPDATE employeets SET status = 99 WHERE employeeID = "+employee.recordID;
                DAO.getInstance().getDao(EmployeeTS.class).executeRaw(SQL);
            }
            HardwareManager.getHM(ePOSApplication.context).addJob(employeeTS);
            ts.add(employeeTS);
        }
        // Export happens once for the batch after the loop; an exception inside the loop
        // propagates from call and skips it.
        WBOExportUtils.getInstance().exportTS(ts);
        if (!ePOSApplication.skipUploadToWBO) {
            // Unless uploads are skipped, pending export jobs are dropped and a single new entry
            // is queued.
            ePOSApplication.exportJobs.clear();
            ePOSApplication.exportJobs.put("");
        }
        return System.currentTimeMillis();
    }
}
