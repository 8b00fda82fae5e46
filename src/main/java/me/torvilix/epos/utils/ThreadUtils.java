package me.torvilix.epos.utils;

/**
 * Background threads of the app: named, and not started here (the caller starts them).
 */
public class ThreadUtils {

	public static Thread newThread(Runnable runnable, String name) {
		return new Thread(runnable, name);
	}
}
