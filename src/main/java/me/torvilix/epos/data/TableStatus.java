/*
 * Serializable snapshot of a table's order state: order, terminal, guests, total and timing
 * strings. Helper methods derive overtime, elapsed open time and lock, closing and first flags
 * from these fields. The helpers are excluded from fastjson output.
 */
package me.torvilix.epos.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import me.torvilix.epos.StringUtil;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.utils.BitUtils;

public class TableStatus implements Serializable {
    public String tableID = "";
    public long orderID = 0;
    public Long status = 0L;
    public Long termID = 0L;
    public Long guestCount = 1L;
    public Double ordTotal = 0.0;
    public String time = null;
    public String startTime = null;
    public long startedBy = 0;
    public boolean pre_auth = false;
    public String tab = "";

    /**
     * Parses time and startTime. It is excluded from JSON so that only the data fields are
     * serialised.
     */
    @JSONField(serialize = false)
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");


    public TableStatus(){

    }

    @JSONField(serialize=false)
    public boolean noStatus(){
        return status == null || status == 0;
    }

    @JSONField(serialize=false)
    public boolean isOT(){
        boolean isOT = false;
        try{
            long start = df.parse(time).getTime();
            long mins = (System.currentTimeMillis() - start) / (60*1000);
            if( mins >= ePOSApplication.OT_MINUTES)
                isOT = true;
        }catch(Exception e){

        }
        return isOT;
    }

    @JSONField(serialize=false)
    public boolean isLocked(){
        if(this.status == null) return false;
        return BitUtils.getBit(status, Order.TS_IS_LOCKED);
    }

    @JSONField(serialize=false)
    public String openedTime(){
        long s = 0;
        long m = 0;
        String rtn = "00:00";
        try{
            long start = df.parse(startTime).getTime();
            long secs = (System.currentTimeMillis() - start) / (1000);
            s = secs / (60*60);
            m = (secs - s * 60 * 60) / 60;
            rtn = StringUtil.rightAdjust(s+"", 2, "0") + ":" + StringUtil.rightAdjust(m+"", 2, "0");
        }catch(Exception e){

        }
        return rtn;
    }

    @JSONField(serialize=false)
    public boolean isClosing(){
        return BitUtils.getBit(status, Order.TS_IS_CLOSING);
    }

    @JSONField(serialize=false)
    public boolean isFirst(){
        return BitUtils.getBit(status, Order.TS_STATUS_SET1);
    }
}
