package me.torvilix.epos.socketio.data;

/**
 * A clock action (EmployeeTS type) of a staff member, sent to the server that keeps the time
 * sheet (EMPLOYEE_UPDATE_TIMESHEET).
 */
public class ClockInOutInfo {
    public Long staffID;
    public int type;

    public ClockInOutInfo() {
    }

    public ClockInOutInfo(Long staffID, int type) {
        this.staffID = staffID;
        this.type = type;
    }
}
