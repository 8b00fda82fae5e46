package me.torvilix.epos.utils;

/**
 * Status flags kept as bits of a long; a position p stands for the value 2^p.
 */
public class BitUtils {

	public static boolean getBit(long value, int position) {
		return (value & (1L << position)) != 0;
	}

	public static long setBit(long value, int position) {
		return setBit(value, position, true);
	}

	public static long setBit(long value, int position, boolean on) {
		return on ? value | (1L << position) : value & ~(1L << position);
	}
}
