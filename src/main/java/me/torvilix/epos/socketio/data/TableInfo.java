/*
 * Carries a table open request: the table id, the asking terminal's number and the employee, read
 * back through plain getters.
 */
package me.torvilix.epos.socketio.data;

import me.torvilix.epos.data.Employee;

/**
 * A table open request sent from a terminal to the server (TBL_GET).
 */
public class TableInfo {
    public String tableID;
    /**
     * The no-argument constructor leaves this null, as it does the other fields.
     */
    public Integer termID;
    public Employee employee;

    public TableInfo() {
    }

    public TableInfo(String tableID, Integer termID, Employee employee) {
        this.tableID = tableID;
        this.termID = termID;
        this.employee = employee;
    }

    public String getTableID() {
        return tableID;
    }

    public Integer getTermID() {
        return termID;
    }

    public Employee getEmployee() {
        return employee;
    }
}
