/*
 * Keeps the point-of-sale order that is on screen. It adds lines from PLUs, voids whole or partial
 * lines and payments, splits a check by item or by guest, and loads, locks or creates orders in
 * the local database. Most methods read or change ePOSApplication.getCurrentOrder() and the shared
 * selection state kept there (lastOI, modifierCallingOI, selectedPositions).
 * ePOSApplication.IS_SERVER decides the storage path: a server terminal writes through DBService
 * or DAO, while any other terminal sends the order through WSClient messages. getInstance builds
 * one instance on first use. Its constructor sets the static comparator that getMyParent sorts
 * with, so an instance must exist before getMyParent is called.
 */
package me.torvilix.epos;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.LruCache;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Department;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderPayVoidLog;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.Orderticket;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.PriceLevelManager;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.db.RecallTableTask;
import me.torvilix.epos.function.funcs.ExchangeitemFunction;
import me.torvilix.epos.function.funcs.RecallCheckFunction;
import me.torvilix.epos.function.funcs.SetRefundModeFunction;
import me.torvilix.epos.hardware.scale.ScaleOIEvent;
import me.torvilix.epos.modifier.ModifierManager;
import me.torvilix.epos.promotion.PromotionManager;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.data.LoginInfo;
import me.torvilix.epos.socketio.data.OrderInfo;
import me.torvilix.epos.socketio.data.OrderStatus;
import me.torvilix.epos.socketio.data.TableInfo;
import me.torvilix.epos.socketio.data.UpdateOrderInfo;
import me.torvilix.epos.stock.StockManager;
import me.torvilix.epos.tablegroup.TableGroupManager;
import me.torvilix.epos.ui.SecManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.utils.BitUtils;

import org.greenrobot.eventbus.EventBus;
import org.jgroups.util.Triple;

public class OrderManager {
	private static OrderManager instance;
	/**
	 * Static, but assigned only in the constructor. It stays null until the first OrderManager is
	 * built, and sorts lines by recordTime, oldest first.
	 */
	private static Comparator<Orderitem> orderItemComparator;
	/**
	 * Reused by every getLocalOrder call, which clears and refills it. Its contents always reflect
	 * the most recent load.
	 */
	private static final HashMap<String,Object> payMap = new HashMap<>();
	/**
	 * Screen that showOrderScreen opens on handheld terminals. Zero or less means no screen is
	 * opened.
	 */
	public static long ORDER_SCREEN_ID = 0;
	public static int closed_order_type = 2;
	/**
	 * Read again from the NEEDGUESTCOUNT setting each time the constructor runs. createOrder marks
	 * the guest cover as already set when this is false.
	 */
	public static boolean NEED_GUEST_COUNT = true;
	/**
	 * Caches up to ten share tables from getRatio, keyed as "total@div".
	 */
	private final LruCache<String,BigDecimal[]> ratioMaps = new LruCache<String,BigDecimal[]>(10);
	/**
	 * Set back to zero each time addItem(PLU, ...) finds its PLU.
	 */
	private int voidCount = 0;
	/**
	 * A PLU id that sets Order.TS_STATUS_SET1 on the current order when it is added. Zero turns
	 * the check off. Loaded from the PLUMAINOF setting.
	 */
	public long PLU_MAIN_OFF = 0;

	/**
	 * Loads both settings and replaces the shared static comparator. Building a second instance
	 * rebinds the comparator and also resets NEED_GUEST_COUNT.
	 */
	public OrderManager(){
		NEED_GUEST_COUNT = SettingUtils.getInstance().getSetting("NEEDGUESTCOUNT", true);
		PLU_MAIN_OFF = SettingUtils.getInstance().getSetting("PLUMAINOF", 0l);
		orderItemComparator = new Comparator<Orderitem>(){
			@Override
			public int compare(Orderitem o1, Orderitem o2) {
				return o1.recordTime.compareTo(o2.recordTime);
			}};
	}
	/**
	 * Builds the single instance the first time it is asked for and returns that same object on
	 * every later call.
	 */
	public static OrderManager getInstance(){
		if(instance == null)
			instance = new OrderManager();
		return instance;
	}
	/**
	 * Only handheld terminals switch screens here, and only when an order screen id has been
	 * configured.
	 */
	public static void showOrderScreen(){
		if(ePOSApplication.IS_HAND_HELD){
			if(ORDER_SCREEN_ID > 0)
				UIManager.showScreen(ORDER_SCREEN_ID);
		}
	}
	
	/**
	 * Gives every direct subitem the same quantity as the parent and recomputes each subitem total
	 * before the parent's. Deeper levels of the tree are left unchanged.
	 */
	public void changeQty(Orderitem oi,double qty){
		oi.qty = qty;
		List<Orderitem> subs = oi.getSubitem();
		for(int i=0;i<subs.size();i++){
			Orderitem si = subs.get(i);
			si.qty=qty;
			si.updateLineTotal();
		}
		oi.updateLineTotal();
	}
	
	
	/**
	 * Splits total into div shares rounded half-even to two places, and the last share absorbs the
	 * rounding. Example: total 10 with div 3 gives d = 3.333…, so the first two shares are 3.33,
	 * accum reaches 6.66, and the last share is 10 − 6.66 = 3.34. The cache hands back the same
	 * array object for a repeated key, so callers must not change its elements. With div 0 the
	 * loop never runs, and an empty array is cached and returned.
	 */
	public BigDecimal[] getRatio(Double total,int div){
		String key = total+"@"+div;
		BigDecimal[] r = ratioMaps.get(key);
		BigDecimal b = new BigDecimal(total);
		if(r!=null)
			return r;
		r = new BigDecimal[div];
		double d = total/div;
		BigDecimal accum = BigDecimal.ZERO;
		accum.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		for(int i=0;i<div;i++){
			// Every share except the last is the same rounded quotient, so the rounding error
			// lands in the last share.
			BigDecimal brd = new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_EVEN);
			// the last share takes the rounding remainder
			if(i==div-1){
				// The last share is not rounded again. It is the exact total minus the two-place
				// shares before it.
				brd = b.subtract(accum);
			}
			else
				accum = accum.add(brd);
			r[i]=brd;
		}
		ratioMaps.put(key, r);
		return r;
	}
	
	
	/**
	 * A check may be split only when it and every one of its lines already have database ids.
	 * splitByItemAll matches lines by id, and getOI unboxes each line id.
	 */
	public boolean canSplit(){
		Order o = ePOSApplication.getCurrentOrder();
		if(o.id==null)
			return false;
		List<Orderitem> ois = o.orderitems;
		for(int i=0;i<ois.size();i++){
			Orderitem oi = ois.get(i);
			if(oi.id==null){
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the lowest id among open orders that carry this split id. It returns null when there
	 * is no such order, when splitID is null, or when the query fails. The finally block closes
	 * the result set even after the early return from inside the loop.
	 */
	public Long getFirstSplits(Long splitID){
		if(splitID==null)
			return null;
		String sql = "select id from ordermain where isclosed = 0 AND splitid = "+splitID+" ORDER BY id";
		GenericRawResults<Object[]> rawData =null;
		try {
			rawData = 	DAO.getInstance().getDao(Order.class).queryRaw(sql, new DataType[]{DataType.LONG});
			for (Object[] resultsArray : rawData) {
				return (Long) resultsArray[0];
			}
		}catch(Exception e){	
			return null;
		}
		finally {
			if(rawData!=null) {
				try {
					rawData.close();
				}
				catch(Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Runs splitByItemAll off the UI thread. The result is applied on the UI thread, and only when
	 * it is not null. A failed split leaves the screen's current order unchanged.
	 */
	public void splitByItem(final Long _orderID,final List<Orderitem> ois){
		new AsyncTask<Void,Void,Order>(){
			@Override
			protected Order doInBackground(Void... arg0) {
				return splitByItemAll(_orderID,ois);
			}
			@Override
			protected void onPostExecute(Order order) {
				if(order!=null) {
					// The new order becomes the current one, so the screen moves to the part that
					// just received the lines.
					ePOSApplication.setOrder(order);
					UIManager.updateSplitIndex();
				}
			}
		}.execute();
	}
	
	/**
	 * Attaches two levels of children from all: the line's subitems, and then each subitem's own
	 * subitems. The split code relies on these items lists and on nothing deeper.
	 */
	private void processOI(Orderitem oi,List<Orderitem> all){
		oi.items=oi.getSubitem(all);
		for(int i=0;i<oi.items.size();i++) {
			Orderitem cur = oi.items.get(i);
			cur.items=cur.getSubitem(all);
		}
	}
	
	/**
	 * Finds the line with this id in o and stamps the requested split quantity on it. Each line id
	 * is unboxed for the comparison, so every line in o must have an id, which canSplit checks.
	 * Returns null when no line matches.
	 */
	private Orderitem getOI(long id,Order o,double qty){
		List<Orderitem> ois = o.orderitems;
		for(int i=0;i<ois.size();i++){
			Orderitem oi = ois.get(i);
			if(oi.id==id){
				oi.splitQty = qty;
				return oi;
			}
		}
		return null;
	}

	/**
	 * Moves the chosen lines from the current order into the order with id _orderID and returns
	 * that order. The target comes from the local database on a server, or from the server on a
	 * client. Each root line is either moved whole with its subtree, or copied with the split
	 * quantity while the original keeps the rest. Both orders are then stored or sent, and any
	 * exception yields null.
	 */
	public Order splitByItemAll(Long _orderID,final List<Orderitem> ois){
		try {
			boolean splitAll = true;
			Order oldOrder = ePOSApplication.getCurrentOrder();
			Order newOrder = null;
			if(ePOSApplication.IS_SERVER.booleanValue())
				newOrder = getLocalOrder(""+_orderID, new Long(ePOSApplication.termID));
			else {
			    newOrder = getNetOrder(_orderID);
			}
			// A null target order fails here on newOrder.id and falls through to the catch, which
			// returns null.
			Log.e("SSP","split test "+newOrder.id);
			for(int i=0;i<ois.size();i++) {
				Orderitem roi = ois.get(i);
				// Lines the user did not pick carry splitQty 0 and stay in the old order.
				if(roi.splitQty==0)
					continue;
				// Only lines with a negative parent_index are treated as roots. Their children
				// move through processOI together with them.
				if(roi.parent_index>=0)
					continue;
				// The entries in ois are matched to the live lines of the current order by id. If
				// no line matches, oi is null, processOI throws, and the method returns null.
				Orderitem oi = getOI(roi.id, oldOrder, roi.splitQty);
				processOI(oi,oldOrder.orderitems);

				// Partial split. Example: a line of qty 3 with splitQty 1 becomes a new line of
				// qty 1 in the new order, and the old line keeps 2.
				if(oi.splitQty != oi.qty){
					Orderitem newParent = new Orderitem();
					ObjectUtils.restrictFieldCopy(oi, newParent);
					// Copies lose their id so they are stored as new rows, and the copied root is
					// marked top-level with parent_index -1.
					newParent.id=null;
					newParent.order = newOrder;
					newParent.parent_index = -1l;
					newParent.qty = oi.splitQty;
					newParent.itemIndex = newOrder.getLastIndex();
					oi.qty -= newParent.qty;
					newOrder.orderitems.add(newParent);
					// Children are numbered from one past newOrder.getLastIndex(), read after the
					// new root was added, and each grandchild takes the next number. Their
					// parent_index values then point at the copies, not at the original lines.
					long lastIndex = newOrder.getLastIndex()+1;
					for(int j=0;j<oi.items.size();j++) {
						Orderitem sub = oi.items.get(j);
						Orderitem newsub = new Orderitem();
						ObjectUtils.restrictFieldCopy(sub, newsub);
						newsub.id=null;
						newsub.order = newOrder;
						// Every child copy and grandchild copy takes the root's split quantity,
						// and the matching original is reduced by that same amount, not in
						// proportion to its own qty.
						newsub.qty = oi.splitQty;
						newsub.itemIndex = lastIndex;
						newsub.parent_index = newParent.itemIndex;
						sub.qty -= oi.splitQty;
						newOrder.orderitems.add(newsub);
						for(int k=0;k<sub.items.size();k++) {
							Orderitem xsub = sub.items.get(k);
							Orderitem nxsub = new Orderitem();
							ObjectUtils.restrictFieldCopy(xsub, nxsub);
							nxsub.id=null;
							nxsub.order = newOrder;
							nxsub.qty = oi.splitQty;
							nxsub.itemIndex = ++lastIndex;
							nxsub.parent_index = newsub.itemIndex;
							xsub.qty -= oi.splitQty;
							newOrder.orderitems.add(nxsub);
						}
						// Moves past the last number used by this child's subtree, so the next
						// child gets a fresh index.
						lastIndex++;
					}
					Log.e("SSP", "end of for " + oi.name + " " + oi.qty);
					// Any partial split leaves items in the old order that must be saved as well.
					splitAll = false;
				}
				else {
					// Whole move. The line objects themselves change owner: they are added to the
					// new order and removed from the old one, and the root is renumbered as
					// top-level.
					oi.order = newOrder;
					oi.itemIndex = newOrder.getLastIndex();
					oi.parent_index=-1l;
					Log.e("SSP","oi "+oi.items.size()+" "+oi.name);
					newOrder.orderitems.add(oi);
					oldOrder.orderitems.remove(oi);

					// Children and grandchildren are renumbered one after another from the root's
					// new index, and each keeps its link to its renumbered parent.
					long maxIndex = oi.itemIndex+1;
					for(int j1=0;j1<oi.items.size();j1++) {
						Orderitem ois_subi = oi.items.get(j1);
						ois_subi.order = newOrder;
						ois_subi.itemIndex = maxIndex;
						ois_subi.parent_index = oi.itemIndex;
						newOrder.orderitems.add(ois_subi);
						oldOrder.orderitems.remove(ois_subi);
						maxIndex++;
						for(int k1=0;k1<ois_subi.items.size();k1++) {
							Orderitem ois_subi_subi = ois_subi.items.get(k1);
							ois_subi_subi.order = newOrder;
							ois_subi_subi.itemIndex = maxIndex;
							ois_subi_subi.parent_index = ois_subi.itemIndex;
							newOrder.orderitems.add(ois_subi_subi);
							oldOrder.orderitems.remove(ois_subi_subi);
							maxIndex++;
						}
					}
				}
			}
			// Totals are taken again on both orders now that lines have moved, before either order
			// is stored or sent.
			oldOrder.getTotal();
			newOrder.getTotal();
			if(ePOSApplication.IS_SERVER){
				// the old order's tax rows change with its lines, so it is stored whole
				DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_TO_DB, new Triple<Order, Employee, Boolean>(oldOrder, ePOSApplication.employee, false));
				DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_TO_DB, new Triple<Order, Employee, Boolean>(newOrder, ePOSApplication.employee, false));
			}
			else {

				// If every chosen line moved whole, the old order is sent with ORDER_ONLY_UPDATE.
				// Any partial split sends it as a full ORDER_UPDATE with the employee.
				if(splitAll)
					WSClient.getInstance().execClient("ORDER_ONLY_UPDATE", oldOrder, Long.class);
				else {

					UpdateOrderInfo src = new UpdateOrderInfo();
					src.order = oldOrder;
					src.employee = ePOSApplication.employee;
					src.close = false;
					WSClient.getInstance().execClient("ORDER_UPDATE", src, Long.class);		
				}
				UpdateOrderInfo src = new UpdateOrderInfo();
				src.order = newOrder;
				src.employee = ePOSApplication.employee;
				src.close = false;
				// The id returned for the new order is used to fetch it back, so the returned
				// order carries the rows as the server stored them. If that fetch fails, the
				// result is null.
				long newOrderID = WSClient.getInstance().execClient("ORDER_UPDATE", src, Long.class);
				Log.e("HKHK", "new Order ID is " + newOrderID);
				newOrder = getNetOrder(newOrderID);
				Log.e("HKHK", "new Order fetched ");
			}
			// Selection state may still point at lines that have moved, so it is reset before the
			// new order is returned.
			ePOSApplication.selectedPositions.clear();
			ePOSApplication.lastOI = null;
			ePOSApplication.modifierCallingOI.clear();
			return newOrder;
		} catch (Exception e) {
			Log.e("HKHK", "split error  "+e.getMessage());
			return null;
		}
	}

	/**
	 * Asks the server for an order with ORDER_GET, sending this terminal's id. A null reply, or
	 * one without a tax list, fails when the tax count is logged and yields null.
	 */
	private Order getNetOrder(Long orderID){
		try {
			OrderInfo thatOrderSrc = new OrderInfo(orderID,new Long(ePOSApplication.termID));
			Order newOrder = WSClient.getInstance().execClient("ORDER_GET", thatOrderSrc,Order.class);
			Log.e("HKHK","order taxs "+newOrder.ordertaxs.size());
			return newOrder;
		} catch (Exception e) {
			Log.e("HKHK","fetech net order failed "+e.getMessage());
			return null;
		}
	}

	/**
	 * Client-only, single-level variant of the item split. Subitems are not followed, and the
	 * returned order is not fetched back from the server. Every failure returns null.
	 */
	public Order splitByItemNet(Long _orderID,final List<Orderitem> ois){
		try {
			Order oldOrder = ePOSApplication.getCurrentOrder();
			Order newOrder = getNetOrder(_orderID);
			for(int i=0;i<ois.size();i++) {
				Orderitem oi = ois.get(i);
				if(oi.splitQty==0)
					continue;
				// A line taken whole changes owner. Otherwise a copy without an id carries
				// splitQty into the new order, and the reduced original is sent right away with
				// ORDER_ITEM_UPDATE.
				if(oi.splitQty == oi.qty){
					oi.order = newOrder;
					oi.itemIndex = oi.getLastIndex();
					newOrder.orderitems.add(oi);
					oldOrder.orderitems.remove(oi);
				}
				else {
					Orderitem newoi = new Orderitem();
					ObjectUtils.restrictFieldCopy(oi, newoi);
					newoi.id=null;
					newoi.order = newOrder;
					newoi.qty = oi.splitQty;
					newoi.itemIndex = newoi.getLastIndex();

					oi.qty -= oi.splitQty;
					newOrder.orderitems.add(newoi);

					WSClient.getInstance().execClient("ORDER_ITEM_UPDATE", oi, Long.class);
				}
			}
			newOrder.getTotal();
			oldOrder.getTotal();
			// After the loop the old order is sent with ORDER_ONLY_UPDATE and the new one with a
			// full ORDER_UPDATE.
			WSClient.getInstance().execClient("ORDER_ONLY_UPDATE", oldOrder, Long.class);
			UpdateOrderInfo src = new UpdateOrderInfo();
			src.order = newOrder;
			src.employee = ePOSApplication.employee;
			src.close = false;
			WSClient.getInstance().execClient("ORDER_UPDATE", src, Long.class);

			ePOSApplication.selectedPositions.clear();
			ePOSApplication.lastOI = null;
			ePOSApplication.modifierCallingOI.clear();
			return newOrder;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Stores one line through DBService and returns the id it reports, or -1 when the call throws.
	 */
	public Long updateOrderItem(Orderitem orderitem)  {
		try {
			return (Long)DBService.getInstance().execute(DBServiceType.UPDATE_ORDERITEM_TO_DB,orderitem);
		}catch(Exception e){
		}
		return -1l;
	}

	/**
	 * Server terminals read their own database. Clients ask the server with ORDER_GET_SPLIT_ORDER.
	 */
	public List<Long> hasSplits(Long orderID){
		if(ePOSApplication.IS_SERVER)
			return getSplitsLocal(orderID);
		return WSClient.getInstance().execClientList("ORDER_GET_SPLIT_ORDER", orderID,Long.class);
	}
	/**
	 * Lists the ids of open orders whose splitid equals orderID. The list is empty for a null id
	 * or on a query failure, and rows read before an error during iteration are kept.
	 */
	public List<Long> getSplitsLocal(Long orderID){
		List<Long> r = new ArrayList<Long>();
		if(orderID==null)
			return r;
		try {

			Dao<Order,Long> dao = DAO.getInstance().getDao(Order.class);
			String sql = "select id from ordermain where isclosed = 0 AND splitid = "+orderID;
			Log.e("TSTS","get split "+sql);
			GenericRawResults<Object[]> rawData =  dao.queryRaw(sql, new DataType[]{DataType.LONG});			
			try {
				for (Object[] resultsArray : rawData) {
					r.add((Long) resultsArray[0]);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally {
				if(rawData!=null) {
					try {
						rawData.close();
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}
	
	/**
	 * Shows progress, runs splitByGuestAll off the UI thread, then hides progress and reloads the
	 * current order through RecallTableTask. Errors from the progress calls are only logged.
	 */
	public void splitByGuest(final int count,final boolean _byguest){
		new AsyncTask<Void,Void,Void>(){
			protected void onPreExecute() { 
				try {
					ePOSApplication.currentActivity.showProgressNew();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			protected Void doInBackground(Void... arg0) {
				splitByGuestAll(count,_byguest);
				return null;
			}
			@Override
			protected void onPostExecute(Void v) {
				try {
					ePOSApplication.currentActivity.hideProgressNew();
				}
				catch(Exception e){
					e.printStackTrace();
				}
				Order o = ePOSApplication.getCurrentOrder();
				RecallTableTask rtt = new RecallTableTask(o.id,0l,null);
				rtt.execute();
				
			}
		}.execute();
	}
	/**
	 * Builds count orders from the current one. Part 0 keeps the check's id and the others are new
	 * rows. The parts are saved one at a time, and a failure is logged and the loop moves on, so
	 * earlier parts stay stored even if a later one fails. With count 0 no part is made, but the
	 * original's tax totals are still recomputed.
	 */
	public void splitByGuestAll(final int count,final boolean _byguest){
		Order[] newOrders = new Order[count];
		Order o = ePOSApplication.getCurrentOrder();
		// The split id is given once, before any part is copied from o.
		if(o.splitID==null)
			o.splitID=System.currentTimeMillis();
		for(int i=0;i<count;i++){
			Order no = new Order();
			ObjectUtils.restrictFieldCopy(o, no);
			// Parts after the first lose their id and start from status 0, so they are stored as
			// new orders. Every part is marked unlocked and starts with an empty line list.
			if(i!=0){
				no.id=null;
				no.status = 0l;
				no.setStatusBit(Order.STATUS_GUEST_COVER_SET, true);
			}
			    no.setStatusBit(Order.STATUS_GUEST_COVER_SET, true);
				no.setStatusBit(Order.TS_IS_LOCKED, false);
				no.orderitems = new ArrayList<Orderitem>();
			
			// Each part records an equal share of the guest count.
			no.guests = no.guests/count;
			List<Orderitem> ois = o.orderitems;
			// By guest, every line is copied into every part with the quantity share from getRatio
			// at that part's position. Example: qty 1 split three ways gives 0.33, 0.33 and 0.34.
			// Only part 0's copies keep line ids.
			if(_byguest) {
				for (int j = 0; j < ois.size(); j++) {
					Orderitem _oi = ois.get(j);
					Orderitem oi = new Orderitem();
					ObjectUtils.restrictFieldCopy(_oi, oi);
					// getRatio is keyed by quantity and count, so lines with the same qty share
					// one cached table.
					BigDecimal[] qty = getRatio(new Double(oi.qty), count);
					oi.qty = BeeScale.getValue(qty[i].doubleValue());
					oi.updateLineTotal();
					if (i != 0)
						oi.id = null;
					no.orderitems.add(oi);
				}
			}
			else{
				// Not by guest, part 0 takes the original line objects and the other parts start
				// with no lines.
				if(i==0){
					no.orderitems.addAll(ois);
					no.updateItems();
				}
			}
			// The first part keeps the check's id and so its tax rows (the copy above takes no lists).
			if(i==0)
				no.ordertaxs = o.ordertaxs;
			// Parts after the first get their own copy of each service-charge financial, without
			// an id and linked to that part. Other financials stay with part 0.
			if(i!=0){
				List<OrderFinancial> orderFinancials = o.orderFinancials;
				for(int j3=0;j3<orderFinancials.size();j3++){
					OrderFinancial orderFinancial = orderFinancials.get(j3);
					if(orderFinancial.type.longValue()==OrderFinancial.FINANCIAL_SERVICE_CHARGE){
						OrderFinancial newFi = new OrderFinancial();
						ObjectUtils.restrictFieldCopy(orderFinancial, newFi);
						newFi.id=null;
						newFi.order = no;
						no.orderFinancials.add(newFi);
					}
				}
			}
			// Parts after the first get a copy of each tax row, linked to the part before its
			// total is recomputed with getCalcTotal.
			if(i!=0){
				List<OrderTax> taxs = o.ordertaxs;
				if(taxs!=null && taxs.size()>0){
					for(int j2=0;j2<taxs.size();j2++){
						OrderTax otax = taxs.get(j2);
						OrderTax newtax = new OrderTax();
						ObjectUtils.restrictFieldCopy(otax, newtax);
						newtax.id=null;
						newtax.order = no;
						newtax.total = newtax.getCalcTotal();
						no.ordertaxs.add(newtax);
					}
				}
			}
			no.getTotal();

			try {
				if(ePOSApplication.IS_SERVER){
					DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_TO_DB, new Triple<Order,Employee,Boolean>(no,ePOSApplication.employee,false));
				}
				else{	
					UpdateOrderInfo src = new UpdateOrderInfo();
					src.order = no;
					src.employee = ePOSApplication.employee;
					src.close=false;
					WSClient.getInstance().execClient("ORDER_UPDATE", src,Long.class);
				}
			}
			catch(Exception e){
				Log.e("SSP", "new order error "+e.getMessage());
			}
			
		}
		// Part 0 holds this same tax list, so the totals recomputed here after the loop are the
		// ones its in-memory rows show.
		List<OrderTax> taxs = o.ordertaxs;
		if(taxs!=null && taxs.size()>0){
			for(int j2=0;j2<taxs.size();j2++) {
				OrderTax otax = taxs.get(j2);
				otax.total = otax.getCalcTotal();
			}
		}
	}
	
	/**
	 * Same flow as splitByGuestAll with three differences: part 0 is not given o.ordertaxs, the
	 * tax copy loop has no null or empty check, and the original's tax totals are not recomputed
	 * afterwards. On a server it also logs each part's financial count before saving.
	 */
	public void splitByGuestAllOLD(final int count,final boolean _byguest){
		Order[] newOrders = new Order[count];
		Order o = ePOSApplication.getCurrentOrder();
		if(o.splitID==null)
			o.splitID=System.currentTimeMillis();
		for(int i=0;i<count;i++){
			Order no = new Order();
			ObjectUtils.restrictFieldCopy(o, no);
			if(i!=0){
				no.id=null;
				no.status = 0l;
				no.setStatusBit(Order.STATUS_GUEST_COVER_SET, true);
			}
			    no.setStatusBit(Order.STATUS_GUEST_COVER_SET, true);
				no.setStatusBit(Order.TS_IS_LOCKED, false);
				no.orderitems = new ArrayList<Orderitem>();
			
			no.guests = no.guests/count;
			List<Orderitem> ois = o.orderitems;
			if(_byguest) {
				for (int j = 0; j < ois.size(); j++) {
					Orderitem _oi = ois.get(j);
					Orderitem oi = new Orderitem();
					ObjectUtils.restrictFieldCopy(_oi, oi);
					BigDecimal[] qty = getRatio(new Double(oi.qty), count);
					oi.qty = BeeScale.getValue(qty[i].doubleValue());
					oi.updateLineTotal();
					if (i != 0)
						oi.id = null;
					no.orderitems.add(oi);
				}
			}
			else{
				if(i==0){
					no.orderitems.addAll(ois);
					no.updateItems();
				}
			}
			if(i!=0){
				List<OrderFinancial> orderFinancials = o.orderFinancials;
				for(int j3=0;j3<orderFinancials.size();j3++){
					OrderFinancial orderFinancial = orderFinancials.get(j3);
					if(orderFinancial.type.longValue()==OrderFinancial.FINANCIAL_SERVICE_CHARGE){
						OrderFinancial newFi = new OrderFinancial();
						ObjectUtils.restrictFieldCopy(orderFinancial, newFi);
						newFi.id=null;
						newFi.order = no;
						no.orderFinancials.add(newFi);
					}
				}
			}
			if(i!=0){
				List<OrderTax> taxs = o.ordertaxs;
				for(int j2=0;j2<taxs.size();j2++){
					OrderTax otax = taxs.get(j2);
					OrderTax newtax = new OrderTax();
					ObjectUtils.restrictFieldCopy(otax, newtax);
					newtax.id=null;
					newtax.order = no;
					newtax.total = newtax.getCalcTotal();
					no.ordertaxs.add(newtax);
				}
			}
			no.getTotal();

			try {
				if(ePOSApplication.IS_SERVER){
					Log.e("SSP", "of  "+i+" "+no.orderFinancials.size());
					DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_TO_DB, new Triple<Order,Employee,Boolean>(no,ePOSApplication.employee,false));
					}
				else{	
					UpdateOrderInfo src = new UpdateOrderInfo();
					src.order = no;
					src.employee = ePOSApplication.employee;
					src.close=false;
					WSClient.getInstance().execClient("ORDER_UPDATE", src,Long.class);
				}
			}
			catch(Exception e){
				Log.e("SSP", "new order error "+e.getMessage());
			}
			
		}
	}
	/**
	 * Voids the line at this position in the current order, with the default reason. The index
	 * must be within the line list.
	 */
	public void removeItem(int index){
		removeItem(ePOSApplication.getCurrentOrder().orderitems.get(index));		
	}
	/**
	 * Voiding is refused, with an alert, while hasVoucher finds any non-percentage financial on
	 * the current order.
	 */
	public boolean isVoidAllowed(){
		if(hasVoucher()){
			UIManager.alert("Void The Voucher Or Amount Discount First!");
			return false;
		}

		return true;
	}
	
	/**
	 * True as soon as any financial on the current order has isPercent false. Percentage entries
	 * never block.
	 */
	private boolean hasVoucher(){
		List<OrderFinancial> oos = ePOSApplication.getCurrentOrder().orderFinancials;
		for(int i=0;i<oos.size();i++){
			OrderFinancial oo = oos.get(i);
			if(!oo.isPercent)
				return true;
		}
		return false;
	}

	/**
	 * Returns the id of the first open order on this table, or -1 when the table has none or the
	 * query throws.
	 */
	public Long isTableEmptyID(String tableId){
		Long result = -1l;
		List<Order> orderList = null;
		try{
			QueryBuilder<Order, Long> qb = DAO.getInstance().getDao(Order.class).queryBuilder();
			qb.where().ne("isclosed", true).and().eq("tableid", tableId);
			orderList = qb.query();
		}
		catch(Exception e){ return -1l;	}
		if(orderList!=null && !orderList.isEmpty()){
			result = orderList.get(0).id;
		}
		return result;
	}

	public void removePayment(Object obj){
		removePayment(obj,null);
	}
	/**
	 * Handles three payment kinds on the current order, and any other object is ignored. A removed
	 * tender or financial that was already stored (id not null) is kept in its void list, so
	 * storage can account for it.
	 */
	public void removePayment(Object obj,Pair<Integer,String> voidOption){
		Order o = ePOSApplication.getCurrentOrder();
		if(obj instanceof OrderTender){
			OrderTender t = (OrderTender) obj;
			o.orderTenders.remove(obj);
			if(t.id!=null){
				o.orderTenderVoids.add(t);
			}
			
		}
		else if(obj instanceof OrderFinancial){
			OrderFinancial t = (OrderFinancial) obj;
			o.orderFinancials.remove(obj);
			// Removing a financial also clears any discount the order attached for it as a
			// department discount.
			o.clearDiscountWhenDeptDiscRemove(t);
			if(t.id!=null){
				o.orderFinancialVoids.add(t);
			}
			// A void log is written only for a non-tender financial with a positive amount when
			// the order total, taken after removal, is still above zero. Example: removing a 5.00
			// discount from a 20.00 order logs it, while on a zero total nothing is logged.
			if(!t.isTender && t.total > 0 && o.getTotal()>0){
				OrderPayVoidLog log = buildPayVoidLog(t);
				// A caller-supplied reason replaces the default "VOIDED". When
				// SecManager.approvedBy is set, that employee replaces the voider as approver.
				if(voidOption!=null && log!=null){
					log.voidReason = voidOption.second;
					log.voidReasonID = new Long(voidOption.first);
					Employee fa = SecManager.approvedBy;
					if(fa!=null){
						log.approvedByID = fa.recordID;
						log.approvedByName = SecManager.approvedBy.FirstName+" "+SecManager.approvedBy.LastName;
					}
				}
				if(log!=null)
					o.payVoids.add(log);
			}
				
		}
		else if(obj instanceof Orderticket){
			o.ordertickets.remove(obj);
		}
	}
	
	/**
	 * Copies the financial's fields into a pay-void log, then stamps the current order, the
	 * logged-in employee as voider and approver, the current time, reason 1 "VOIDED" and type 1. A
	 * failed copy is only printed and a log is still returned, so this never returns null.
	 */
	private OrderPayVoidLog buildPayVoidLog(OrderFinancial fi){
		OrderPayVoidLog out = new OrderPayVoidLog();
		try {
			ObjectUtils.fieldCopy(fi, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		out.order = ePOSApplication.getCurrentOrder();
		out.void_by_id = ePOSApplication.employee.recordID;
		out.void_by_name = ePOSApplication.employee.FirstName+" "+ePOSApplication.employee.LastName;
		// A financial without an employee is charged to the employee who voids it.
		if(out.employee_id==null){
			out.employee_id = out.void_by_id;
			out.employee_name = out.void_by_name;
		}
		out.voidTime = new Date();
		out.voidReasonID = 1l;
		out.voidReason = "VOIDED";
		out.voidID = null;
		out.voidType = 1l;
		out.approvedByID = out.void_by_id;
		out.approvedByName = out.void_by_name;
		return out;		
	}
	
	/**
	 * Tender counterpart of the financial overload, with the same fields and defaults.
	 */
	private OrderPayVoidLog buildPayVoidLog(OrderTender fi){
		OrderPayVoidLog out = new OrderPayVoidLog();
		try {
			ObjectUtils.fieldCopy(fi, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		out.order = ePOSApplication.getCurrentOrder();
		out.void_by_id = ePOSApplication.employee.recordID;
		out.void_by_name = ePOSApplication.employee.FirstName+" "+ePOSApplication.employee.LastName;
		if(out.employee_id==null){
			out.employee_id = out.void_by_id;
			out.employee_name = out.void_by_name;
		}
		out.voidTime = new Date();
		out.voidReasonID = 1l;
		out.voidReason = "VOIDED";
		out.voidID = null;
		out.voidType = 1l;
		out.approvedByID = out.void_by_id;
		out.approvedByName = out.void_by_name;
		return out;		
	}
	/**
	 * Builds an item void log from a copy of the line. The price is negated, the log is left
	 * unprinted, and the voider is the logged-in employee, who is also the default approver.
	 * voidType ends as 0 for a line not yet stored and 1 for a stored one.
	 */
	private OrderVoidLog buildVoidLog(Orderitem oi){
		OrderVoidLog out = new OrderVoidLog();
		try {
			ObjectUtils.fieldCopy(oi, out);
		} catch (Exception e) {
			Log.e("CCHK","field copy error "+e.getMessage());
		}
		out.order = ePOSApplication.getCurrentOrder();
		out.price = out.price * -1;
		out.isPrinted = false;
		out.voidByID = ePOSApplication.employee.recordID;
		out.voidByName = ePOSApplication.employee.FirstName+" "+ePOSApplication.employee.LastName;
		out.voidTime = new Date();
		out.voidReasonID = 1l;
		out.voidReason = "VOID";
		out.voidID = null;
		out.voidType = 1l;
		if(oi.id==null)
			out.voidType = 0l;
		else out.voidType = 1l;
		out.approvedByID = out.voidByID;
		out.approvedByName = out.voidByName;
		return out;
	}
	/**
	 * Voids a line with the default reason, id 1 "VOID".
	 */
	public void removeItem(Orderitem oi){
		removeItem(oi,new Pair<Integer,String>(1,"VOID"));
	}
	
	/**
	 * The loop does not stop at a match, so the last tender whose serial starts with sn is the one
	 * removed. sn must not be null once any tender has a serial. The log is built before removal
	 * but is kept, with the tender, only when the tender was already stored.
	 */
	public void removeTender(String sn){
		Order o = ePOSApplication.getCurrentOrder();
		OrderTender foundOT=null;
		for(int i=0;i<o.orderTenders.size();i++){
			OrderTender otender = o.orderTenders.get(i); 
			if(otender.sn!=null && otender.sn.startsWith(sn)){
				foundOT = otender;
			}
		}
		if(foundOT!=null ){
			OrderPayVoidLog log = buildPayVoidLog(foundOT);
			o.orderTenders.remove(foundOT);
			if(foundOT.id!=null){
				o.orderTenderVoids.add(foundOT);
				o.payVoids.add(log);
			}

		}
	}
	
	/**
	 * Voids oi.splitQty units of a line but keeps the line. Example: qty 3 with splitQty 1 leaves
	 * 2 and logs a void for 1. Stock is adjusted by minus the voided amount, and a top-level line
	 * reduces each child by the same amount.
	 */
	public void removePartialItem(Orderitem oi,Pair<Integer,String> voidReason){
		if(oi==null)
			return;
		Order o = ePOSApplication.getCurrentOrder();
		List<Orderitem> ois = new ArrayList<Orderitem>(3);
		Orderitem oicopy = new Orderitem();		
		ObjectUtils.restrictFieldCopy(oi, oicopy);
		oicopy.qty = oi.splitQty;
		oi.qty = oi.qty - oicopy.qty;
		// The log is built from a copy that carries only the voided quantity, so the log records
		// that part and not the whole line.
		OrderVoidLog log = buildVoidLog(oicopy);

		if(voidReason!=null && log!=null){
			log.voidReason = voidReason.second;
			log.voidReasonID = new Long(voidReason.first);
			Employee fa = SecManager.approvedBy;
			if(fa!=null){
				log.approvedByID = fa.recordID;
				log.approvedByName = SecManager.approvedBy.FirstName+" "+SecManager.approvedBy.LastName;
			}
		}
		StockManager.getInstance().updateQty(oi.itemID, oi.splitQty*-1,false);		
		if(log!=null)
			o.voids.add(log);
		// Only top-level lines pass the partial void on to children, matched by parent_index. A
		// child gets a void log only if it is already stored.
		if(oi.modifierLevel==0){
			for(int i=0;i<o.orderitems.size();i++){
				Orderitem testOI = o.orderitems.get(i);
				if(testOI.parent_index==oi.itemIndex){
					Orderitem tobeVoid = new Orderitem();		
					ObjectUtils.restrictFieldCopy(testOI, tobeVoid);
					tobeVoid.qty = oi.splitQty;
					testOI.qty = testOI.qty - tobeVoid.qty;
					OrderVoidLog logSub=null;
					if(testOI.id!=null){
						logSub = buildVoidLog(tobeVoid);;
					}
					StockManager.getInstance().updateQty(testOI.itemID, oi.splitQty*-1,false);					
					if(logSub!=null){
						o.voids.add(logSub);
					}
				}
			}
		}
		// One stock broadcast after all adjustments, not one per line.
		StockManager.getInstance().bcQtyEvent();
	}
	
	/**
	 * Removes a line from the current order together with, for a top-level line, every line whose
	 * parent_index equals its itemIndex. Each removed line gets a void log and has minus its
	 * quantity applied to stock. voidReason must not be null for a top-level line, because each
	 * child log reads it directly.
	 */
	public void removeItem(Orderitem oi,Pair<Integer,String> voidReason){
		if(oi==null)
			return;
		Order o = ePOSApplication.getCurrentOrder();
		List<Orderitem> ois = new ArrayList<Orderitem>(3);		
		OrderVoidLog log = buildVoidLog(oi);
		
		if(voidReason!=null && log!=null){
			log.voidReason = voidReason.second;
			log.voidReasonID = new Long(voidReason.first);
			Employee fa = SecManager.approvedBy;
			if(fa!=null){
				log.approvedByID = fa.recordID;
				log.approvedByName = SecManager.approvedBy.FirstName+" "+SecManager.approvedBy.LastName;
			}
		}
		ois.add(oi);		
		StockManager.getInstance().updateQty(oi.itemID, oi.qty*-1,false);
		if(log!=null) {
			o.voids.add(log);
			Log.e("CCHK","voids added "+o.voids.size());
		}
		if(oi.modifierLevel==0){
			for(int i=0;i<o.orderitems.size();i++){
				Orderitem testOI = o.orderitems.get(i);
				// A log is built for every line in the order, but only those of matching children
				// are kept.
				OrderVoidLog logSub = buildVoidLog(testOI);
				logSub.voidReason = voidReason.second;
				logSub.voidReasonID = new Long(voidReason.first);
				if(testOI.parent_index==oi.itemIndex){
					ois.add(testOI);
					StockManager.getInstance().updateQty(testOI.itemID, testOI.qty*-1,false);					
					o.voids.add(logSub);					
				}
			}
		}
		// ois always holds at least oi here, so the removal and the "Voided!" message always
		// happen.
		if(ois.size()>0){
			o.orderitems.removeAll(ois);
			BaseActivity activity = 	ePOSApplication.currentActivity;
			
			// The instanceof test also skips the message when no activity is current.
			if(activity instanceof BaseActivity) {
				activity.showMessage(oi.name + " Voided!", false,true);
			}
		}
		StockManager.getInstance().bcQtyEvent();
	}
	
	/**
	 * Looks for a discount line whose itemType begins with the department-discount header and
	 * whose second ':'-separated field equals deptID, compared as text without regard to case.
	 */
	public boolean isDepartmentDiscountAlreadyApplied(Order order, long deptID){
		List<Orderitem> ois = order.orderitems;
		for(int i=0;i<ois.size();i++){
			Orderitem oi = ois.get(i); 
			if(oi.itemType.startsWith(OrderFinancial.ORDERITEM_DISC_CSV_CALC_HEADER)){
				if(oi.itemType.split(":")[1].equalsIgnoreCase(""+deptID))
					return true;
			}
		}
		return false;
	}

	/**
	 * A subitem under a parent with negative quantity is made negative too. Example: qty 2 under a
	 * parent of -1 becomes -2. Any error, such as a missing parent, is swallowed and the quantity
	 * is kept.
	 */
	private void checkSubitemRefund(Orderitem oi){
		try {
			Log.e("PLUPLU","check refund "+oi.parent_index);
			if(oi.parent_index>0){
				Orderitem  parentItem = oi.getParent();
				Log.e("PLUPLU","check refund "+parentItem.qty);
				if(parentItem.qty<0)
					oi.qty = Math.abs(oi.qty)*-1;
			}
		}
		catch(Exception e){}
		
	}
	
	/**
	 * Same as the full overload with myIndex 0, which keeps the line's default itemIndex.
	 */
	public void addItem(Order o,PLU plu,long qty,String itemCode,Double openPrice,String jsonModifier,long parentIndex){
		addItem(o,plu,qty,itemCode,openPrice,jsonModifier,parentIndex,0l);
	}
	
	/**
	 * Adds a PLU line using o for start time, parent lookup and the refund flag, but appends the
	 * line to ePOSApplication.getCurrentOrder(). This overload does not set the line's employee,
	 * terminal, area, price level or order link. It does not touch stock, tax or scale. Refund
	 * mode sets STATUS_REFUND here.
	 */
	public void addItem(Order o,PLU plu,long qty,String itemCode,Double openPrice,String jsonModifier,long parentIndex,long myIndex){
		BaseActivity activity = 	ePOSApplication.currentActivity;
		// A quantity of 0 means the keypad value in ePOSApplication.qty. If that is not an
		// integer, the quantity is 1.
		if(qty==0L){
			try {
				qty = Integer.parseInt(ePOSApplication.qty);
			} catch (Exception e) {
				qty=1;
			}
		}
		PLU plu_item = plu;
		Orderitem oi ;
		if(plu_item!=null){
			ePOSApplication.lastOI = null;
			ePOSApplication.modifierCallingOI.clear();

			// The first line added starts the order's clock.
			if(o.orderitems.size()==0){
				o.startTime = new Date();
			}
			oi = new Orderitem();
			if(myIndex!=0) {
				oi.itemIndex = myIndex;
			}
			oi.itemID = plu_item.id;
			oi.isNewItem = true;
			if(!plu_item.isDiscountable()){
				oi.status = BitUtils.setBit(oi.status, Orderitem.PLU_NOT_DISCOUNTABLE, true);
			}
			
			oi.department_id = plu_item.department;
			oi.majorgroup_id = plu_item.majorGroup;
			Department dept = DataSource.getDepartment(plu_item.department);

			oi.majorgroup_name = DataSource.getMajorGroup(plu_item.majorGroup).groupName;
			oi.department_name = dept.departmentDesc;
			oi.setVat(plu_item, ePOSApplication.vat);
			// item exchange mode
			if(ePOSApplication.mode==10){
				oi.serviceRound = ExchangeitemFunction.EXCHANGE_ID;
				if(ExchangeitemFunction.instance.getAuthorized()!=null){
					oi.void_by_id = ExchangeitemFunction.instance.getAuthorized().recordID;
					// A void_by_id of 0 means no employee name is looked up.
					if(oi.void_by_id!=0) {
						Employee emp = DataSource.getUserByID(oi.void_by_id);
						oi.void_by_name = emp.FirstName + " " + emp.LastName;
					}
				}
				else{
					oi.void_by_id = oi.employee_id;
					if(oi.void_by_id!=0) {
						Employee emp = DataSource.getUserByID(oi.employee_id);
						oi.void_by_name = emp.FirstName + " " + emp.LastName;
					}
				}
			}
			// item refund mode
			else if(ePOSApplication.mode==100){
				oi.serviceRound = SetRefundModeFunction.REFUND_FUNCTION;
				oi.setStatus(Orderitem.STATUS_REFUND, true);
				if(SetRefundModeFunction.instance.getAuthorized()!=null){
					oi.void_by_id = SetRefundModeFunction.instance.getAuthorized().recordID;
					if(oi.void_by_id!=0) {
						Employee emp = DataSource.getUserByID(oi.void_by_id);
						oi.void_by_name = emp.FirstName + " " + emp.LastName;
					}
				}
				else{
					oi.void_by_id = oi.employee_id;
					if(oi.void_by_id!=0) {
						Employee emp = DataSource.getUserByID(oi.employee_id);
						oi.void_by_name = emp.FirstName + " " + emp.LastName;
					}
				}
			}
			// In Canadian dollars, departments flagged TaxTable3 carry no VAT, and this overrides
			// the rate just set by setVat.
			if(ePOSApplication.currency.getCode().equalsIgnoreCase("CAD")){
				Boolean tag3 = dept.TaxTable3;
				if(tag3!=null && tag3){
					oi.vat=0d;
				}
			}
			if(plu_item.itemDesc!=null){
				oi.name = plu_item.itemDesc;
				oi.modifierLevel = 0l;
			}
			else oi.name = "";

            // A modifier text from the caller replaces the PLU description as the line name.
            if(jsonModifier !=null)
                oi.name = jsonModifier;


			// Departments with categoryUsage above zero add modifier lines. They attach to the
			// newest top-level line of o by recordTime and take its quantity, cut to a whole
			// number. With no parent the line still goes in, with parent_index 0.
			if(dept.categoryUsage>0){
				oi.modifierLevel = 1l;
				Orderitem myparent = getMyParent(o);
				if(myparent!=null ){
					oi.parent_index = myparent.itemIndex;
					qty = (long)myparent.qty;
				}
				else
					oi.parent_index = 0l;
					}
			// Open-price PLUs use the price given by the caller, or 0 when none is given. Other
			// PLUs use the current price level, and 0 if that lookup throws.
			if(plu.openPrice){
				if(openPrice!=null){
					oi.price = openPrice;
					
				}
				else{
					oi.price =0d;
				}
			}
			else
				try {
					oi.price = PriceLevelManager.getInstance().getPrice(plu_item);
				}
				catch(Exception e){
					oi.price=0d;
				}
			oi.qty = qty;
			// The refund flag turns the quantity negative. It is cleared after the line unless the
			// terminal is in refund mode.
			if(o.is_refund)
				oi.qty = (-1) * qty;
			// A caller-given parent index replaces the one found by the modifier lookup.
			if(parentIndex>0){
				oi.parent_index = parentIndex;
			}
			// Runs after the parent index is final, so the refund sign follows the parent actually
			// linked.
			checkSubitemRefund(oi);
			oi.updateLineTotal();
			ePOSApplication.getCurrentOrder().orderitems.add(oi);
			ePOSApplication.lastOI = oi;
			try {
				PriceLevelManager.getInstance().getPrice(plu).doubleValue();
			}
			catch (Exception e){}
			try {
				ePOSApplication.lastPLU = plu;
				// The message shows the quantity as a whole number, the description padded to 25
				// characters and the formatted line total.
				activity.showMessage( (int) oi.qty + "    "+ StringUtil.leftAdjust(plu.itemDesc, 25) + "   "
						+ ePOSApplication.currency.getDF().format(oi.linetotal), false, true,ePOSApplication.getCurrentOrder().orderitems.size());
			}
			catch(Exception e2){
				e2.printStackTrace();
			}
			// A PLU with mealCount above zero adds the PLU whose id is mealCount as a child of
			// this line with the same quantity. Promotion, combo, display and exchange handling
			// are then left to that recursive call.
			if(plu.mealCount>0){
				PLU new_plu = DataSource.getItem(new Long(plu.mealCount));
				if(new_plu!=null){
                    addItem(o, new_plu,qty,""+new_plu.id,null, null,oi.itemIndex);
				}
			}
			else {
				// Promotions are rechecked only for main items, not for lines from modifier
				// departments. Combos are rechecked for every non-meal line.
				if(!isModsForPromotion(plu))
					PromotionManager.getInstance().checkPromotion();
				ComboManager.getInstance().checkCombo();
			try {
				PiDisplayManager.getInstance().addJob(o);

			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			// After an exchange line the mode returns to normal, with a vibration and a 20-second
			// prompt for the replacement scan.
			if(ePOSApplication.mode==10){
				ePOSApplication.mode = 0;
				VibrateUtil.vibrate(400);
				Alerter.create(activity)
					    .setTitle("Please Scan Replacement Item")
					    .setDuration(20000)
				        .setBackgroundColorRes(R.color.material_green_800)
				        .setIcon(R.drawable.ic_error_white_24dp)
					    .show();
			}
			else{
				Alerter.hide();
			}
			}
			// Outside refund mode the refund flag covers only the one line just added.
			if(ePOSApplication.mode!=100)
				o.is_refund = false;
		}

		else {
			activity.showMessage("Item " + itemCode + " Not Found!", true,true,0);
			}
	}
	

public void addItem(PLU plu,long qty,String itemCode,Double openPrice,String jsonModifier,long parentIndex){
	addItem(plu,qty,itemCode,openPrice,jsonModifier,parentIndex,0l);
}

// openprice means input price
public void addItem(PLU plu,long qty,String itemCode,Double openPrice,String jsonModifier,long parentIndex,long myIndex){
	// Adds a PLU line to the current order: it checks tendering and the modifier parent, prices
	// the line, signs it for refunds, updates stock, tags exchange or refund mode, and appends it.
	// Meal PLUs add their linked PLU recursively. Each found PLU then runs the tax check, the
	// modifier check on HK terminals, and, for scaleable PLUs, a ScaleOIEvent.
	Order o = ePOSApplication.getCurrentOrder();
// Adding the configured PLU marks the order with TS_STATUS_SET1 before any other check, even if
// the line is later refused.
if(PLU_MAIN_OFF !=0) {
	if(plu != null && plu.id == PLU_MAIN_OFF)
		o.setStatusBit(Order.TS_STATUS_SET1, true);
}
	// With PLU_NOT_ALLOWED_AFTER_TENDER set, nothing is added while the check is being tendered.
	if(o.is_tendering && ePOSApplication.PLU_NOT_ALLOWED_AFTER_TENDER){
		UIManager.alertUI("No new item when check is tendering!",1000);
		return;
	}
	if(qty==0L){
		try {
			qty = Integer.parseInt(ePOSApplication.qty);
		} catch (Exception e) {
			qty=1;
		}
	}
	PLU plu_item = plu;
	Orderitem oi ;
	if(plu_item!=null){
		voidCount =0;

		ePOSApplication.lastOI = null;
		ePOSApplication.modifierCallingOI.clear();

		if(o.orderitems.size()==0){
			o.startTime = new Date();
		}
		oi = new Orderitem();
		if(myIndex!=0) {
			oi.itemIndex = myIndex;
		}
		// Unlike the addItem(Order, ...) overload, this line records its order, employee,
		// terminal, area and price level.
		oi.order = ePOSApplication.getCurrentOrder();
		oi.itemID = plu_item.id;
		oi.employee_id = ePOSApplication.employee.recordID;
		oi.employee_name = ePOSApplication.employee.FirstName;
		oi.termID = ePOSApplication.termID;
		oi.isNewItem = true;
		if(!plu_item.isDiscountable()){
			oi.status = BitUtils.setBit(oi.status, Orderitem.PLU_NOT_DISCOUNTABLE, true);
		}
		
		oi.department_id = plu_item.department;
		oi.majorgroup_id = plu_item.majorGroup;
		Department dept = DataSource.getDepartment(plu_item.department);

		oi.majorgroup_name = DataSource.getMajorGroup(plu_item.majorGroup).groupName;
		oi.department_name = dept.departmentDesc;
		oi.setVat(plu_item, ePOSApplication.vat);
			if(ePOSApplication.currency.getCode().equalsIgnoreCase("CAD")){
			Boolean tag3 = dept.TaxTable3;
			if(tag3!=null && tag3){
				oi.vat=0d;
			}
		}
		if(plu_item.itemDesc!=null){
			oi.name = plu_item.itemDesc;
			oi.modifierLevel = 0l;
		}
		else oi.name = "";
		if(jsonModifier!=null)
			oi.name = jsonModifier;


		oi.areaID = ePOSApplication.getCurrentOrder().areaID;
		oi.priceLevel = ePOSApplication.PRICE_LEVEL;
		Log.e("PLU",plu.itemDesc+"  depart "+dept.departmentDesc+" "+dept.categoryUsage+" "+qty);
		// A modifier needs a main line. Its quantity is multiplied by the parent's quantity cut to
		// a whole number when that is above 1. Example: 1 under a parent of 3 gives 3, and 1 under
		// 2.5 gives 2. With no parent the add stops with an alert after lastOI and
		// modifierCallingOI were already cleared.
		if(dept.categoryUsage>0){
			oi.modifierLevel = 1l;
			Orderitem myparent = getMyParent();
			if(myparent!=null ){
				oi.parent_index = myparent.itemIndex;
				double pQty = myparent.qty;
				if((long)pQty>1)
					qty*=(long)pQty;
			}
			else {
				UIManager.alert("Order Main item first");
				return;
			}
		}
		Log.e("PLU","checking plu false "+plu.itemDesc+oi.itemIndex+" "+oi.parent_index);
		// Open prices come from the caller. PLUs flagged negativePrice flip that price to
		// negative, and no price given means 0.
		if(plu.openPrice){
			if(openPrice!=null){
				oi.price = openPrice;
				if (plu.negativePrice) {
					oi.price = oi.price * -1.0;
				}
			}
			else{
				oi.price =0d;
			}
			
		}
		else
			try {
				oi.price = PriceLevelManager.getInstance().getPrice(plu_item);
			}
			catch(Exception e){
				oi.price=0d;
			}
		oi.qty = qty;
		if(o.is_refund)
			oi.qty = (-1) * qty;
		
		
		// Stock moves by the signed quantity, so refunds with negative quantity move it the other
		// way. This happens before the line is appended.
		StockManager.getInstance().updateQty(plu.id,oi.qty);

		// item exchange mode
		if(ePOSApplication.mode==10){
			oi.serviceRound = ExchangeitemFunction.EXCHANGE_ID;
			if(ExchangeitemFunction.instance.getAuthorized()!=null){
				oi.void_by_id = ExchangeitemFunction.instance.getAuthorized().recordID;
				if(oi.void_by_id!=0) {
					Employee emp = DataSource.getUserByID(oi.void_by_id);
					oi.void_by_name = emp.FirstName + " " + emp.LastName;
				}
			}
			else{
				oi.void_by_id = oi.employee_id;
				if(oi.void_by_id!=0) {
					Employee emp = DataSource.getUserByID(oi.employee_id);
					oi.void_by_name = emp.FirstName + " " + emp.LastName;
				}
			}
		}
		// item refund mode
		else if(ePOSApplication.mode==100){
			// Refund mode here tags the service round and approver but does not set
			// Orderitem.STATUS_REFUND.
			oi.serviceRound = SetRefundModeFunction.REFUND_FUNCTION;
			if(SetRefundModeFunction.instance.getAuthorized()!=null){
				oi.void_by_id = SetRefundModeFunction.instance.getAuthorized().recordID;
				if(oi.void_by_id!=0) {
					Employee emp = DataSource.getUserByID(oi.void_by_id);
					oi.void_by_name = emp.FirstName + " " + emp.LastName;
				}
			}
			else{
				oi.void_by_id = oi.employee_id;
				if(oi.void_by_id!=0) {
					Employee emp = DataSource.getUserByID(oi.employee_id);
					oi.void_by_name = emp.FirstName + " " + emp.LastName;
				}
			}
		}
		checkSubitemRefund(oi);
		oi.updateLineTotal();
		// A caller-given parent index also makes the line a modifier, so getMyParent never picks
		// it as a parent.
		if(parentIndex>0){
			oi.parent_index = parentIndex;
			oi.modifierLevel = 1l;
		}
		ePOSApplication.getCurrentOrder().orderitems.add(oi);
		ePOSApplication.lastOI = oi;
		try {
			PriceLevelManager.getInstance().getPrice(plu).doubleValue();
		}
		catch (Exception e){}
		try {
			ePOSApplication.lastPLU = plu;
			ePOSApplication.currentActivity.showMessage( (int) oi.qty + "    "+ StringUtil.leftAdjust(plu.itemDesc, 25) + "   "
					+ ePOSApplication.currency.getDF().format(oi.linetotal), false, true,ePOSApplication.getCurrentOrder().orderitems.size());
		}
		catch(Exception e2){
			e2.printStackTrace();
		}
		if(plu.mealCount>0){
			// The linked PLU is added as a child of this line.
			PLU new_plu = DataSource.getItem(new Long(plu.mealCount));
			if(new_plu!=null){
                addItem(new_plu,qty,""+new_plu.id,null, null,oi.itemIndex);
			}
		}
		else {
			if(!isModsForPromotion(plu))
				PromotionManager.getInstance().checkPromotion();
			ComboManager.getInstance().checkCombo();
		try {
			PiDisplayManager.getInstance().addJob(o);

		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		// Exchange mode ends after one line, and the prompt here is a plain alert rather than the
		// Alerter banner.
		if(ePOSApplication.mode==10){
			ePOSApplication.mode = 0;
			UIManager.alert("Please Scan Replacement Item");
		}
		else{
			Alerter.hide();
		}
		}
		if(ePOSApplication.mode!=100)
			o.is_refund = false;
		// Runs for every PLU that was found, including the main line of a meal.
		TaxManager.getInstance().checkTax(plu_item);
		if(ePOSApplication.isHKNew()) {
			ModifierManager.getInstance().checkMods(oi, false);
		}

		// Scaleable PLUs post the new line on the default EventBus for subscribers to handle.
		if(plu_item.scaleable!=null && plu_item.scaleable){
			EventBus.getDefault().post(new ScaleOIEvent(oi));
		}
	}

	else {
		ePOSApplication.currentActivity.showMessage("Item " + itemCode + " Not Found!", true,true,0);
		}
}
	/**
	 * True only when the PLU's department is found and has categoryUsage above zero. A null PLU or
	 * an unknown department gives false.
	 */
	private boolean isModsForPromotion(PLU plu){
		boolean isMods = false;
		if(plu!=null){
			Department dept = 	DataSource.getDepartment(plu.department);
			if( dept!=null && dept.categoryUsage>0 ){
				isMods = true;
			}
		}
		return isMods;
		
	}
	
/**
 * Sorts a copy so the order's own line order is untouched, then scans from the newest recordTime
 * for the first line with modifierLevel 0. Returns null when the order has no top-level line.
 */
public Orderitem getMyParent(){
	List<Orderitem> l = ePOSApplication.getCurrentOrder().orderitems;
	List<Orderitem> list = new ArrayList<Orderitem>();
	list.addAll(l);
	Collections.sort(list, orderItemComparator);
	for(int i= list.size()-1;i>=0;i--){
		Orderitem oi = list.get(i);
		if(oi.modifierLevel==0l)
			return oi;
	}
	return null;
}
/**
 * Same search as getMyParent(), over the lines of o.
 */
public Orderitem getMyParent(Order o){
	List<Orderitem> l = o.orderitems;
	List<Orderitem> list = new ArrayList<Orderitem>();
	list.addAll(l);
	Collections.sort(list, orderItemComparator);
	for(int i= list.size()-1;i>=0;i--){
		Orderitem oi = list.get(i);
		if(oi.modifierLevel==0l)
			return oi;
	}
	return null;
}
/**
 * JSON form of checkLocalOrderID for a table request.
 */
public String checkOrderID(TableInfo tbl) {
	
	return JSON.toJSONString(checkLocalOrderID(tbl));
	
}
/**
 * Finds the open order on a table, or on every table of its group on HK terminals. It sets the
 * order's lock bit, writes it back with the stored usingTermID, and reports NORMAL. With no open
 * order it creates one and reports NEW. A failed query returns null, and a failure while reading
 * rows falls back to creating an order.
 */
public OrderInfo checkLocalOrderID(TableInfo tbl){
	OrderInfo out;

	GenericRawResults<Object[]> rawData = null;
	try {
		long orderID = -1;
		Long status = 0l;
		Long usingTermID = 0l;
		try {
			Dao<Order, Long> orderDAO = DAO.getInstance().getDao(Order.class);
			String sql = "select id,status,usingTermID from ordermain where isclosed = 0 AND  tableid  = ?";
			String[] args = new String[]{String.valueOf(tbl.getTableID())};
			if(ePOSApplication.isHKNew()){
				String tbl_ids = TableGroupManager.getInstance().getTGTblIDs(tbl.getTableID());
				if(tbl_ids.length()>0) {
					// The group's table ids are placed in the SQL text, so no bound argument
					// remains.
					sql = "select id,status,usingTermID from ordermain where isclosed = 0 AND  tableid IN ("+tbl_ids+")";
					args = new String[0];
				}
				else sql = "select id,status,usingTermID from ordermain where isclosed = 0 AND  tableid  = ?";
			}


			rawData = orderDAO.queryRaw(sql,new DataType[]{DataType.LONG,DataType.LONG,DataType.LONG},args);
		} catch (Exception e) {
			return null;
		}

		try {
			// With several open orders on the table or group, the last row read wins.
			for (Object[] resultsArray : rawData) {
				orderID = (Long)resultsArray[0];
				status = (Long)resultsArray[1];
				usingTermID = (Long)resultsArray[2];
				}
			// The lock bit is added to whatever status the row held, with null read as 0.
			if(orderID>0){
				status = (status==null)?0l:status;
				usingTermID = (usingTermID==null)?0l:usingTermID;
				status = BitUtils.setBit(status, Order.TS_IS_LOCKED);
				DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_STATUS_TO_DB,new Triple<Long,Long,Long>(orderID,status,usingTermID));
				out = new OrderInfo(orderID, OrderStatus.NORMAL);
			}
			else {
				// createOrder returns -1 rather than throwing when saving fails, so NEW can carry
				// the id -1.
				Long newID = createOrder(tbl);
				out = new OrderInfo(newID, OrderStatus.NEW);
			}		
		} catch (Exception e) {
			try {
				Long newID = createOrder(tbl);
				out = new OrderInfo(newID, OrderStatus.NEW);
			}
			catch (Exception e2){
						return null;
			}
		}
	}
	finally {
		if(rawData!=null) {
			try {
				rawData.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	return out;
} 

/**
 * Builds a locked table order for the requesting employee and terminal, adds the service charge
 * with addSC, and saves it through DBService. Returns the stored id, or -1 when saving throws.
 */
private Long createOrder(TableInfo tbl){
	Order o = new Order();
	o.startTime = new Date();
	o.tableID = tbl.getTableID();
	o.tableName = tbl.getTableID();
	o.startByStaffID = tbl.getEmployee().recordID;
	o.startByStaffName = tbl.getEmployee().FirstName;
	o.orderType = new Long(Order.TABLE_TYPE);
	o.startByTermID = tbl.getTermID().intValue();
	o.isClosed = false;
	o.status = 0l;
	o.usingTermID = tbl.termID;
	o.status = BitUtils.setBit(o.status, Order.TS_IS_LOCKED);
	// When guest counts are not required, the cover is marked as already set, so no guest count is
	// asked for.
	o.setStatusBit(Order.STATUS_GUEST_COVER_SET, !NEED_GUEST_COUNT);
	if(ePOSApplication.isHKNew()){
		String tgname = TableGroupManager.getInstance().getTGName(tbl.getTableID());
		// On HK terminals a table-group name becomes the tab name, and an empty name leaves it
		// unset.
		if(tgname.length()>0)
			o.tabName = tgname;
	}
	o.addSC();
	Long newID= -1l;
	try {
		newID = (Long)DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_TO_DB,new Triple<Order,Employee,Boolean>(o,tbl.getEmployee(),false));
	} catch (Exception e2) {
		return -1l;					
	}
	return newID;

}

/**
 * JSON form of getLocalOrder with the default byAdmin true, which locks the order for termID when
 * that is above zero.
 */
public String getOrder(String ordId,Long termID) {
	return JSON.toJSONString(getLocalOrder(ordId,termID));
}
public String getOrder(String ordId,Long termID,boolean byAdmin) {
	return JSON.toJSONString(getLocalOrder(ordId,termID,byAdmin));
}

public String getHoldOrder(LoginInfo loginInfo) {
	return JSON.toJSONString(getLocalHoldOrder(loginInfo));
}

/**
 * Loads the staff member's held order, locks it for the login terminal, and refreshes its lines
 * with updateItems. Returns null when there is no held order or on any error.
 */
public Order getLocalHoldOrder(LoginInfo loginInfo){
	try {
	Order o = (Order)DBService.getInstance().execute(DBServiceType.GET_HOLD_ORDER,loginInfo.staffID);
	if(o!=null){
		o.setStatusBit(Order.TS_IS_LOCKED, true);
		DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_STATUS_TO_DB,new Triple<Long,Long,Long>(o.id,o.status,loginInfo.termID));
		o.updateItems();
	}
	return o;
	}
	catch(Exception e){
		return null;
	}
}

	/**
	 * Shows the allergy image stored for this fast-click id in a dialog. When the file is missing,
	 * the dialog opens with an empty image view.
	 */
	public  void showAllergy(long fastClickID){
		View dialoglayout = ePOSApplication.currentActivity.getLayoutInflater().inflate(R.layout.dialog_allergy, null);
	    ImageView iv = (ImageView)dialoglayout.findViewById(R.id.ivAllergy);
		File f = new File("/sdcard/wbo/out/"+fastClickID+"a.jpg");
		if(f.exists()){
			iv.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
		}
		final AlertDialog dialog = new AlertDialog.Builder(ePOSApplication.currentActivity)
				.setView(dialoglayout)
		        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
		            }
		        }).create();
			// AlertDialog buttons exist only once the dialog is shown, so the close button is
			// centered, stretched and restyled from the show listener.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			    @Override
			    public void onShow(DialogInterface dialog2) {
					try {
						Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
						final LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) b.getLayoutParams();
						parms.gravity = Gravity.CENTER;
						parms.weight = 1;
						b.setLayoutParams(parms);
						b.setTextColor(Color.BLACK);
						b.setTextSize(30);
					}
					catch(Exception e){
						Log.e("KKKK",e.getMessage());
					}
			    }
			});
		dialog.show();
	}
/**
 * Asks the server for open orders of this type, sent as text. The list is empty when the reply is
 * null or empty, or when the call throws.
 */
public List<Order> getNetAllOrders(int type){
	List<Order> r = new ArrayList<Order>();
	try {
			List<Order> vt = WSClient.getInstance().execClientList("ORDER_GET_TYPE_OPEN",""+type,Order.class);
			if(vt!=null && vt.size()>0)
				r.addAll(vt);

	} catch (Exception e1) {
		e1.printStackTrace();
	}
	return r;
}
/**
 * Adds the stored line counts of two orders, and either count is 0 when its query fails.
 */
public int getMergedPLUCount(long id1,long id2){
	return getPLULineCount(id1)
			+getPLULineCount(id2);
}
/**
 * Returns the isclosed value as text. An unknown id or a failed query gives "0", which reads the
 * same as an open order.
 */
public String isOrderClosed(long orderID){
	String sql = "select isclosed from ordermain where id = "+orderID;
	int closed=0;
	GenericRawResults<Object[]> rawData =null;
	try {
		rawData =	DAO.getInstance().getDao(Order.class).queryRaw(sql,new DataType[]{DataType.INTEGER});
		for (Object[] resultsArray : rawData) {
		   	closed = (int)resultsArray[0];
		}
	}
	catch(Exception e){
	
	}
	finally {
		if(rawData!=null) {
			try {
				rawData.close();
			}
			catch(Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	

	return ""+closed;
}
/**
 * Counts stored lines for the order through a raw query. Lines not yet saved are not counted, and
 * a failure gives 0.
 */
public int getPLULineCount(long orderID){
	String sql = "select COUNT(id) from orderitem where orderid = "+orderID;
	int count=0;
	GenericRawResults<Object[]> rawData =null;
	try {
		rawData =	DAO.getInstance().getDao(Order.class).queryRaw(sql,new DataType[]{DataType.INTEGER});
		for (Object[] resultsArray : rawData) {
		   	count = (int)resultsArray[0];
		}
	}
	catch(Exception e){
		
	}
	finally {
		
		if(rawData!=null) {
			try {
				rawData.close();
			}
			catch(Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	return count;
}
// local 
public List<Order> getAllOrders(int type){				
	List<Order> r = new ArrayList<Order>();
	try {
    QueryBuilder<Order, Long> qb = DAO.getInstance().getDao(Order.class).queryBuilder();
    if(!ePOSApplication.isHKNew() && type!=RecallCheckFunction.RECALL_ALL_TYPE) {
		qb.where().isNotNull("tabname")
    		  .and().eq("ordertype", Order.BAR_TAB_TYPE).and().eq("isClosed", false);
    }
    else {
		qb.where().eq("isClosed", false);
	}
	r.addAll(qb.query());
	} catch (Exception e1) {
	}
	return r;
}
/**
 * Loads an order by id and, when termID is above zero, locks it for that terminal.
 */
public Order getLocalOrder(String ordId,Long termID) {
	return getLocalOrder(ordId,termID,true);
}
/**
 * Loads the order row and then each child list by orderid. Tenders and financials are read from
 * their own tables, each filtered on isTender. Returns null on a non-numeric id, on a missing
 * order (queryForId gives null) or on any query error.
 */
public Order getLocalOrder(String ordId,Long termID,Boolean byAdmin){
	try {
		Order o = (Order) DAO.getInstance().getDao(Order.class).queryForId(Long.valueOf(ordId));			
		o.orderitems = DAO.getInstance().getDao(Orderitem.class).queryForEq("orderid", o.id);
		o.ordertaxs = DAO.getInstance().getDao(OrderTax.class).queryForEq("orderid", o.id);
		o.ordertickets = DAO.getInstance().getDao(Orderticket.class).queryForEq("orderid", o.id);
		// Status is set to 0 when null before any status bit is changed or updateItems runs.
		if(o.status == null)
			o.status = 0l;

		o.voids = DAO.getInstance().getDao(OrderVoidLog.class).queryForEq("orderid", o.id);
		o.payVoids = DAO.getInstance().getDao(OrderPayVoidLog.class).queryForEq("orderid", o.id);
		payMap.clear();
		payMap.put("orderid", o.id);
		payMap.put("isTender",new Boolean(true));
		o.orderTenders = DAO.getInstance().getDao(OrderTender.class).queryForFieldValues(payMap);
		payMap.put("isTender",new Boolean(false));
		o.orderFinancials = DAO.getInstance().getDao(OrderFinancial.class).queryForFieldValues(payMap);

		// Only admin loads with a positive terminal id lock the order and write the lock, so other
		// loads leave the stored status as it is.
		if(termID!=null && termID > 0&& byAdmin) {
			o.setStatusBit(Order.TS_IS_LOCKED, true);
			DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_STATUS_TO_DB,new Triple<Long,Long,Long>(Long.valueOf(ordId),o.status,termID));
        }
		o.updateItems();
		return o;
	}catch(Exception e){
	return null;
	}
}


private void updateMJGDisc(){

}

}
