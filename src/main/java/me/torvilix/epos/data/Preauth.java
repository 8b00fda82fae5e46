/*
 * ORMLite entity for the "preauth" table, with one row per pre-authorisation. One set of fields
 * records the order, payment, table, staff member, time and total at creation. A matching set
 * records the same details at close. Indexes on createTableName, status and preauth_code support
 * lookups by those columns. Every column is a public field that also has a plain getter and setter
 * with no checks, so setting the field directly and calling the setter have the same effect.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "preauth")
public class Preauth {
    /**
     * The key uses id = true rather than generatedId, so the caller must assign it before creating
     * the row.
     */
    @DatabaseField(id = true)
    public Long id;
    @DatabaseField
    public Long createOrderID;
    @DatabaseField
    public Long createOrderPayID;
    /**
     * Indexed so that rows can be found by the table name they were created under.
     */
    @DatabaseField(index = true)
    public String createTableName;
    @DatabaseField
    public Long createStaffID;
    @DatabaseField
    public String createStaffName;
    @DatabaseField
    public Date createTime;
    @DatabaseField
    public Double createTotal;


    /**
     * The close fields mirror the create fields. They are boxed types, so they can hold null;
     * status and termID are primitives that default to 0.
     */
    @DatabaseField
    public Long closeStaffID;
    @DatabaseField
    public String closeStaffName;
    @DatabaseField
    public Date closeTime;
    @DatabaseField
    public Long closeOrderID;
    @DatabaseField
    public Long closeOrderPayID;
    @DatabaseField
    public Double closeTotal;
    @DatabaseField
    public String closeTableName;
    /**
     * Indexed integer status, defaulting to 0. Its values are defined by the callers that set it.
     */
    @DatabaseField(index = true)
    public int status;

    /**
     * Indexed so that a row can be looked up by its pre-auth code string.
     */
    @DatabaseField(index = true)
    public String preauth_code;

    /**
     * A primitive long, so an unset terminal reads as 0 rather than null.
     */
    @DatabaseField
    public long termID;

    /**
     * Returns the boxed key, which is null until setId or a database load fills it in.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCreateOrderID() {
        return createOrderID;
    }

    public void setCreateOrderID(Long createOrderID) {
        this.createOrderID = createOrderID;
    }

    public Long getCreateOrderPayID() {
        return createOrderPayID;
    }

    public void setCreateOrderPayID(Long createOrderPayID) {
        this.createOrderPayID = createOrderPayID;
    }

    public String getCreateTableName() {
        return createTableName;
    }

    public void setCreateTableName(String createTableName) {
        this.createTableName = createTableName;
    }

    public Long getCreateStaffID() {
        return createStaffID;
    }

    public void setCreateStaffID(Long createStaffID) {
        this.createStaffID = createStaffID;
    }

    public String getCreateStaffName() {
        return createStaffName;
    }

    public void setCreateStaffName(String createStaffName) {
        this.createStaffName = createStaffName;
    }

    public Date getCreateTime() { return createTime; }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Double getCreateTotal() {
        return createTotal;
    }

    public void setCreateTotal(Double createTotal) {
        this.createTotal = createTotal;
    }

    public Long getCloseStaffID() {
        return closeStaffID;
    }

    public void setCloseStaffID(Long closeStaffID) {
        this.closeStaffID = closeStaffID;
    }

    public String getCloseStaffName() {
        return closeStaffName;
    }

    public void setCloseStaffName(String closeStaffName) {
        this.closeStaffName = closeStaffName;
    }

    public Date getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(Date closeTime) {
        this.closeTime = closeTime;
    }

    public Long getCloseOrderID() {
        return closeOrderID;
    }

    public void setCloseOrderID(Long closeOrderID) {
        this.closeOrderID = closeOrderID;
    }

    public Long getCloseOrderPayID() {
        return closeOrderPayID;
    }

    public void setCloseOrderPayID(Long closeOrderPayID) {
        this.closeOrderPayID = closeOrderPayID;
    }

    public Double getCloseTotal() {
        return closeTotal;
    }

    public void setCloseTotal(Double closeTotal) {
        this.closeTotal = closeTotal;
    }

    public String getCloseTableName() {
        return closeTableName;
    }

    public void setCloseTableName(String closeTableName) {
        this.closeTableName = closeTableName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The accessor names keep the field's underscore, so getPreauth_code and setPreauth_code match
     * the preauth_code column.
     */
    public String getPreauth_code() {
        return preauth_code;
    }

    public void setPreauth_code(String preauth_code) {
        this.preauth_code = preauth_code;
    }

    public long getTermID() {
        return termID;
    }

    public void setTermID(long termID) {
        this.termID = termID;
    }
}
