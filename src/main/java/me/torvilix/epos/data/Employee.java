/*
 * Maps one employee record to the "employee" database table through ORMLite and to a positional
 * CSV row through JSefa. CSV columns 1–4 carry tableName, command, effectiveDate and
 * sendToNetwork, which have no database column, and the employee data starts at column 5. jobCode
 * and userPassword are neither stored nor written to JSON, so they hold values only in memory.
 */
package me.torvilix.epos.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

@DatabaseTable(tableName = "employee")
@CsvDataType()
public class Employee implements WBOItem, Serializable {


    /**
     * Primary key. Its CSV column is 5, directly after the four CSV-only columns.
     */
    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long recordID;

    @DatabaseField
    @CsvField(pos = 6)
    public String LastName;

    @DatabaseField
    @CsvField(pos = 7)
    public String FirstName;

    /**
     * Columns 1–4 exist only in the CSV row and are lost when the object is stored.
     */
    @CsvField(pos = 1)
    public String tableName;

    @CsvField(pos = 2)
    public String command;

    @CsvField(pos = 3)
    public String effectiveDate;

    @CsvField(pos = 4)
    public Boolean sendToNetwork;

    /**
     * This is not a database column and is left out of JSON, so it stays null until code sets it
     * after loading.
     */
    @JSONField(serialize = false)
    public JobCode jobCode = null;


    @DatabaseField
    @CsvField(pos = 8)
    public int LoginCode;

    @DatabaseField
    @CsvField(pos = 9)
    public int Password;

    @JSONField(serialize = false)
    public boolean needPassword(){
        // A Password of 0 means no password is required; for example, 1234 gives true and 0 gives
        // false.
        return Password != 0;
    }

    @DatabaseField
    @CsvField(pos = 10)
    public String CardNumber;

    @DatabaseField
    @CsvField(pos = 11)
    public Long SSN;

    @DatabaseField
    @CsvField(pos = 12)
    public String BirthDate;

    @DatabaseField
    @CsvField(pos = 13)
    public Boolean HourlyPay;

    @DatabaseField
    @CsvField(pos = 14)
    public Boolean RequireClockIn;

    @DatabaseField
    @CsvField(pos = 15)
    public Boolean ClockInOnly;

    @DatabaseField
    @CsvField(pos = 16)
    public Boolean OneTouchLogin;

    @DatabaseField
    @CsvField(pos = 17)
    public Boolean TrainingMode;


    @DatabaseField
    @CsvField(pos = 18)
    public int CashDrawerPort;

    @DatabaseField
    @CsvField(pos = 19)
    public String LastUpdateTime;

    /**
     * This is stored but has no CSV position, so a CSV import leaves it at 0.
     */
    @DatabaseField
    public int orderType = 0;

    @Override
    public String toString(){
        // If either name part is null, the literal text "null" appears in the result.
        return this.FirstName +" "+this.LastName;
    }

    @Override
    public void debug(){
    }

    @Override
    @JSONField(serialize = false)
    public String getTag(){
        return "EMP";
    }

    /**
     * This is held only in memory; it has no database column and is left out of JSON.
     */
    @JSONField(serialize = false)
    public long userPassword = 0;
}
