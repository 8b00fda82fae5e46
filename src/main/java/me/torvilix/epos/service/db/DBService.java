/*
 * Runs sales database jobs by type. The constructor registers one sample of each job class, and
 * every call builds a new job of that class, hands it the input and calls it. execute runs the job
 * on the calling thread under the service's lock. submit queues a call to execute on one
 * background thread, so jobs from the two paths never overlap.
 */
package me.torvilix.epos.service.db;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import me.torvilix.epos.service.db.callable.FunctionLogUpdater;
import me.torvilix.epos.service.db.callable.HoldOrderGetter;
import me.torvilix.epos.service.db.callable.NewOrderIDGetter;
import me.torvilix.epos.service.db.callable.OrderItemTransferUpdater;
import me.torvilix.epos.service.db.callable.OrderItemUpdater;
import me.torvilix.epos.service.db.callable.OrderOnlyUpdater;
import me.torvilix.epos.service.db.callable.OrderStatusUpdater;
import me.torvilix.epos.service.db.callable.OrderTableNoUpdater;
import me.torvilix.epos.service.db.callable.OrderUpdater;
import me.torvilix.epos.service.db.callable.OrderUpdaterServerCheck;
import me.torvilix.epos.service.db.callable.StockQtyUpdater;
import me.torvilix.epos.service.db.callable.SystemLogUpdater;
import me.torvilix.epos.service.db.callable.TimeSheetUpdater;

/**
 * The sales database jobs. Each DBServiceType has its IDBCallable; a fresh one is made per job,
 * given the input and run. execute runs the job on the caller's thread (one job at a time) and
 * returns its result; submit runs it on the background thread.
 */
public class DBService {

	/**
	 * Created when the class loads, so every job is registered before the first call.
	 */
	public static DBService instance = new DBService();

	/**
	 * Keyed by the type each sample reports; a second class reporting the same type would replace
	 * the first.
	 */
	private final Map<DBServiceType, Class<? extends IDBCallable>> callables = new HashMap<DBServiceType, Class<? extends IDBCallable>>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static DBService getInstance() {
		return instance;
	}

	private DBService() {
		register(new OrderUpdater());
		register(new OrderUpdaterServerCheck());
		register(new StockQtyUpdater());
		register(new TimeSheetUpdater());
		register(new NewOrderIDGetter());
		register(new HoldOrderGetter());
		register(new OrderItemUpdater());
		register(new OrderOnlyUpdater());
		register(new OrderStatusUpdater());
		register(new OrderTableNoUpdater());
		register(new OrderItemTransferUpdater());
		register(new FunctionLogUpdater());
		register(new SystemLogUpdater());
	}

	/**
	 * Only the class is kept and the sample is dropped, so each job class needs a no-argument
	 * constructor for build.
	 */
	private void register(IDBCallable callable) {
		callables.put(callable.getType(), callable.getClass());
	}

	@SuppressWarnings("unchecked")
	private Callable<Object> build(DBServiceType type, Object input) throws Exception {
		// A new instance per job keeps one job's input from reaching another.
		IDBCallable callable = callables.get(type).getDeclaredConstructor().newInstance();
		callable.setInput(input);
		return callable;
	}

	/**
	 * Synchronized, so a job that calls execute from inside its own call, as the item transfer
	 * does, re-enters the lock instead of blocking.
	 */
	public synchronized Object execute(DBServiceType type, Object input) throws Exception {
		return build(type, input).call();
	}

	public Future<Object> submit(final DBServiceType type, final Object input) {
		return executor.submit(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return execute(type, input);
			}
		});
	}
}
