package me.torvilix.epos;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Reflection copies between data objects (orders, items, tenders, void logs).
 */
public class ObjectUtils {

	/**
	 * Copies the value fields of src into dst of the same class. Lists and maps are left as dst
	 * has them, so the copy never shares child rows with the original. Failures are only logged.
	 */
	public static void restrictFieldCopy(Object src, Object dst) {
		try {
			copy(src, dst, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies every field of src whose name and type match a field of dst (the classes may differ,
	 * e.g. Orderitem into OrderVoidLog). Lists and maps are copied by reference.
	 */
	public static void fieldCopy(Object src, Object dst) {
		try {
			copy(src, dst, false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A full copy through Java serialization.
	 */
	public static Object makeDeepCopy(Object src) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(src);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return in.readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void copy(Object src, Object dst, boolean skipCollections) throws Exception {
		for (Class<?> c = dst.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field df : c.getDeclaredFields()) {
				int mod = df.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod))
					continue;
				if (skipCollections && (Collection.class.isAssignableFrom(df.getType())
						|| Map.class.isAssignableFrom(df.getType())))
					continue;
				Field sf = findField(src.getClass(), df.getName());
				if (sf == null || Modifier.isStatic(sf.getModifiers()))
					continue;
				if (!wrap(df.getType()).isAssignableFrom(wrap(sf.getType())))
					continue;
				sf.setAccessible(true);
				Object v = sf.get(src);
				if (v == null && df.getType().isPrimitive())
					continue;
				df.setAccessible(true);
				df.set(dst, v);
			}
		}
	}

	private static Field findField(Class<?> c, String name) {
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
			}
		}
		return null;
	}

	private static Class<?> wrap(Class<?> t) {
		if (!t.isPrimitive()) return t;
		if (t == int.class) return Integer.class;
		if (t == long.class) return Long.class;
		if (t == double.class) return Double.class;
		if (t == boolean.class) return Boolean.class;
		if (t == float.class) return Float.class;
		if (t == short.class) return Short.class;
		if (t == byte.class) return Byte.class;
		return Character.class;
	}
}
