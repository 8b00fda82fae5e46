package me.torvilix.epos.hardware;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps the orders whose cash drawer was opened at payment. The printer side, which reads the
 * drawer state, takes them from jobs and posts a DrawerCloseEvent with the order id once the
 * drawer is shut.
 */
public class DrawerManager {
	private static DrawerManager instance;
	public final BlockingQueue<Long> jobs = new LinkedBlockingQueue<Long>();

	public static synchronized DrawerManager getInstance() {
		if (instance == null)
			instance = new DrawerManager();
		return instance;
	}

	/**
	 * An order without an id (the id fetch failed) is not queued.
	 */
	public void addJob(Long orderID) {
		if (orderID != null)
			jobs.offer(orderID);
	}
}
