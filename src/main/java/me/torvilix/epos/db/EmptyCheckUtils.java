/*
 * Creates zero-value placeholder checks for missing order ids so the back office receives an
 * unbroken id sequence; only the server terminal does this. The placeholders are written locally
 * and exported before the end-of-day reset clears the tables.
 */
package me.torvilix.epos.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

import java.util.Date;
import java.util.List;

import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.service.db.callable.WBOExportUtils;

public class EmptyCheckUtils {

	public static EmptyCheckUtils instance;
	
	public static EmptyCheckUtils getInstance(){
		if(instance == null)
			instance = new EmptyCheckUtils();
		
		return instance;
	}
	
	public void processingMissingID()throws InterruptedException{
		if(ePOSApplication.IS_SERVER == false)
			return;
		
		boolean sc = false;
		try{
			String sql = "SELECT DISTINCT id +1 FROM ordermain WHERE id + 1 NOT IN (SELECT DISTINCT id FROM ordermain)";
			// Each result is an id plus one that has no order. For ids 1, 2, 4 the rows are 3 and
			// 5. The highest id always produces a row, so a single row means no gap.
			GenericRawResults<Object[]> r = DAO.getInstance().getDao(Order.class).queryRaw(sql, new DataType[]{DataType.LONG});
			List<Object[]> results = r.getResults();
			Log.e("MISSING", "missing " + results.size());
			if(results.size() > 1){
				// The final row is left out, and each placeholder's failure is ignored so the
				// others still go through.
				for(int i = 0 ; i< results.size() -1 ; i++){
					sc = true;
					try{
						Object[] o = results.get(i);
						long orderID = (Long)o[0];
						Order eo = createEmptyOrder(orderID);
						DAO.getInstance().getDao(Order.class).createOrUpdate(eo);
						OrderTender oT = createEmptyOT(eo);
						DAO.getInstance().getDao(OrderTender.class).createOrUpdate(oT);
						eo.orderTenders.add(oT);
						WBOExportUtils.getInstance().export(eo);
					}catch(Exception e){
					}				
				}
			}
			r.close();
		}catch(Exception e){
			
		}finally{
			// When at least one placeholder was made and uploads are enabled, pending export jobs
			// are dropped and a single empty entry is queued.
			if(ePOSApplication.skipUploadToWBO == false && sc){
				ePOSApplication.exportJobs.clear();
				try{
					ePOSApplication.exportJobs.put("");
				}catch(InterruptedException e){
				}
			}
		}
	}
	
	private Order createEmptyOrder(long orderID){
		Order order = new Order();
		order.newOrder();
		order.id = orderID;
		order.startTime = new Date();
		order.startByTermID = ePOSApplication.termID;
		order.usingTermID = ePOSApplication.termID;
		order.lastTime = new Date();
		// Closes the order under the logged-in employee, so the order is saved already closed.
		order.closeOrder(ePOSApplication.employee);
		return order;
	}
	
	private OrderTender createEmptyOT(Order order){
		OrderTender oT = new OrderTender();
		oT.order = order;
		// Requires a logged-in employee; a null one throws, and the caller catches that and skips
		// this id.
		Employee employee = ePOSApplication.employee;
		oT.employee_id = employee.recordID;
		oT.employee_name = employee.FirstName;
		oT.isTender = true;
		oT.termID = ePOSApplication.termID;
		oT.name = "EMPTY CHECK";
		// Pay id and report group are both 999 with a zero total, so the check adds no takings.
		oT.reportGroup = oT.payID = 999l;
		oT.total = 0.00d;
		oT.orderTime = new Date();
		oT.isPercent = false;
		return oT;		
	}
	
}
