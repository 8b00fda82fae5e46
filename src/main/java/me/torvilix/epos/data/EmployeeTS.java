/*
 * Holds one time-stamped employee event row in the "employeets" table. The type field takes one of
 * the constants below, and compareTo sorts events by employee and then by time.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "employeets")
public class EmployeeTS implements Comparable<EmployeeTS>, Serializable {
    @DatabaseField(id = true)
    public Long id;

    @DatabaseField
    public Long employeeID;

    @DatabaseField
    public String name;

    @DatabaseField
    public Date recordTime;

    @DatabaseField
    public long status = 0;

    @DatabaseField
    public int termID;

    @DatabaseField
    public int type;

    /**
     * These are values for type. LOGIN is 9, so 4 to 8 are not used here.
     */
    public final static int CLOCK_IN = 0;
    public final static int CLOCK_OUT = 1;
    public final static int BREAK_TIME = 2;
    public final static int BREAK_BACK = 3;

    public final static int LOGIN = 9;

    @Override
    public int compareTo(EmployeeTS another) {
        // Groups rows by employee first; for example, employee 3 at 09:00 sorts before employee 5
        // at 08:00. A null employeeID or recordTime throws.
        if(this.employeeID.equals(another.employeeID)){
            return this.recordTime.compareTo(another.recordTime);
        }else{
            return this.employeeID.compareTo(another.employeeID);
        }
    }
}
