/*
 * Describes one request for the Alipay gateway: a job type constant plus the merchant trade
 * number, order id, gateway transaction id and amount text. The static factories fill only the
 * fields their job type uses. Trade numbers start with a 17-digit timestamp down to the
 * millisecond, so jobs for the same order built at different moments get different numbers.
 */
package me.torvilix.epos.hardware.alipay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Order;

public class AlipayJob {
    public static final String JOB_CANCEL = "CANCEL";
    public static final String JOB_REFUND = "REFUND";
    public static final String JOB_PRECREATE = "PRECREATE";
    public static final String JOB_QUERY = "QUERY";
    public String job_type = "";
    public String out_trade_no = "";
    public long orderID = 0;
    public String ali_tx_id = "";
    public String total = "";
    public static AlipayJob createCancelJob(String tx_id){
        AlipayJob job = new AlipayJob();
        job.job_type = JOB_CANCEL;
        job.out_trade_no = tx_id;
        return job;
    }

    public static AlipayJob createQueryJob(String tx_id){
        AlipayJob job = new AlipayJob();
        job.job_type = JOB_QUERY;
        job.out_trade_no = tx_id;
        return job;
    }
    public static AlipayJob createPrecreateJob(Order order, double postTotal){
        AlipayJob job = new AlipayJob();
        job.job_type = JOB_PRECREATE;
        // Clearing the order's gateway transaction id marks it unpaid, which callCancelJob checks
        // before sending a cancel.
        order.ALI_TX_ID = "";
        job.orderID = order.id;
        // Gives a trade number like "<timestamp>-42" for order 42; the part after the dash is read
        // back as the order id when a cancel is decided.
        job.out_trade_no =getOutTradePrefix()+ "-" + order.id;
        // The amount is rounded by BeeScale and its sign dropped, so a total of -5.00 is sent as
        // 5.0.
        job.total = "" + Math.abs(BeeScale.getValue(postTotal));
        return job;
    }
    public static AlipayJob createRefundJob(long order_id, String TX_ID, double amount){
        // Unlike the precreate number, the prefix and order id are joined with no dash here.
        return new AlipayJob(JOB_REFUND, getOutTradePrefix()+ order_id,TX_ID, amount);
    }
    public AlipayJob(String job_type, String out_trade_no, String ali_tx_id, double total){
        this.job_type = job_type;
        this.total = "" + Math.abs(BeeScale.getValue(total));
        this.out_trade_no = out_trade_no;
        this.ali_tx_id = ali_tx_id;
    }

    public AlipayJob(){
    }

    private static final DateFormat DF = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    public static String getOutTradePrefix(){
        return DF.format(new Date());
    }
}
