package me.torvilix.epos.service.db;

import java.util.concurrent.Callable;

/**
 * One database job of DBService: it takes its input through setInput, then call() writes or
 * reads the sales database and returns the result.
 */
public interface IDBCallable<I, O> extends Callable<O> {

	DBServiceType getType();

	void setInput(I input);
}
