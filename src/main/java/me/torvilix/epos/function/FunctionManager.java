/*
 * Finds every class in the funcs package when it is constructed and creates each one through its
 * no-argument constructor. Each instance then registers itself, building one key-to-function map
 * that getInstance shares. Integer and String keys share the same map, because integer ids are
 * stored as their decimal text. Classes that fail to load, construct or cast to BaseFunction are
 * skipped silently.
 */
package me.torvilix.epos.function;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import me.torvilix.epos.ePOSApplication;

public class FunctionManager {
	private static FunctionManager fm;
	private HashMap<String, BaseFunction> functions = new HashMap<String, BaseFunction>();

	public FunctionManager() {
		init();
	}

	public static FunctionManager getInstance() {
		if (fm == null) {
			fm = new FunctionManager();
		}
		return fm;
	}

	private void init() {
		try {
			String ff[] = getClassesOfPackage("me.torvilix.epos.function.funcs");
			for (String f : ff) {
				try {
					Class<?> clazz = Class
							.forName("me.torvilix.epos.function.funcs." + f);
					BaseFunction bf = (BaseFunction) clazz.newInstance();
					bf.register(this);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the simple names, the text after the last dot, of dex entries that contain
	 * packageName. Nested classes such as AlipayRefundFunction$1 are included too, and init later
	 * skips them when the cast to BaseFunction fails.
	 */
	private String[] getClassesOfPackage(final String packageName) {
		ArrayList<String> classNames = new ArrayList<String>();
		DexFile dex = null;
		try {
			String packageCodePath = ePOSApplication.context
					.getPackageCodePath();
			dex = new DexFile(packageCodePath);
			Enumeration<String> classNamesInPackage = dex.entries();
			while (classNamesInPackage.hasMoreElements()) {
				String className = classNamesInPackage.nextElement();
				if (className.contains(packageName)) {
					classNames.add(className.substring(className
							.lastIndexOf(".") + 1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dex != null)
					dex.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (classNames.isEmpty()) { // no dex off-device (JVM host): list the package's class folder
			try {
				// Strips the six-character ".class" suffix, so "CancelFunction.class" becomes
				// "CancelFunction".
				for (String f : new java.io.File(FunctionManager.class.getClassLoader().getResource(packageName.replace('.', '/')).toURI()).list())
					if (f.endsWith(".class")) classNames.add(f.substring(0, f.length() - 6));
			} catch (Exception e) {
			}
		}
		return classNames.toArray(new String[classNames.size()]);
	}

	public BaseFunction getFunction(Integer key) {
		return functions.get("" + key);
	}

	public BaseFunction getFunction(String key) {
		return functions.get(key);
	}

	/**
	 * Stores the id as its decimal string, so registerFunction(5, f) and getFunction("5") reach
	 * the same entry. A later registration under the same key replaces the earlier one.
	 */
	public void registerFunction(Integer id, BaseFunction f) {
		functions.put("" + id, f);
	}
	public void registerFunction(String id, BaseFunction f) {
		functions.put(id, f);
	}

	public void load() {

	}
}
