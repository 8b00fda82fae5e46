/*
 * Maps the link between an employee and a job code, with a pay rate, to the "employeejobcode"
 * table and to positional CSV. Columns 1–4 are CSV-only, as in the other records of this kind.
 */
package me.torvilix.epos.data;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

import net.sf.jsefa.csv.annotation.CsvDataType;
import net.sf.jsefa.csv.annotation.CsvField;

@DatabaseTable(tableName = "employeejobcode")
@CsvDataType()
public class EmployeeJobCode implements WBOItem{



    @DatabaseField(id = true)
    @CsvField(pos = 5)
    public Long recordID;

    @DatabaseField
    @CsvField(pos = 6)
    public int EmployeeJobCodeIndex;

    /**
     * This holds a plain number, not a reference to a JobCode object.
     */
    @DatabaseField
    @CsvField(pos = 7)
    public int JobCode;

    @DatabaseField
    @CsvField(pos = 8)
    public BigDecimal PayRate;


    @CsvField(pos = 1)
    public String tableName;

    @CsvField(pos = 2)
    public String command;

    @CsvField(pos = 3)
    public String effectiveDate;

    @CsvField(pos = 4)
    public Boolean sendToNetwork;

    @Override
    public void debug(){
        // Dumps the record as id, index, job code and pay rate, joined by colons.
        Log.e("WEI", recordID+":"+EmployeeJobCodeIndex+":"+JobCode+":"+PayRate);
    }

    @Override
    public String getTag() {
        return "EJC";
    }


}
