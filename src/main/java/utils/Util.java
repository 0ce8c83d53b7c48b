/*
 * Static helpers for fonts, US-locale formatting and console logging, value-sorted maps,
 * fixed-length combinations and colour blending. Both public sorts share one private method. It
 * copies the map's entries, sorts them in ascending order and can reverse the list, then rebuilds
 * an insertion-ordered map. getCombinationsOfLength drives a recursive helper that fills one
 * scratch array and copies it out each time every slot is chosen.
 */
package utils;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class Util {

	public static Font getDefaultFont(int size) {
		return new Font(Font.SANS_SERIF, Font.PLAIN, size);
	}

	/**
	 * Locale.US, so decimals always print with a dot.
	 */
	public static String format(String format, Object... args) {
		return String.format(Locale.US, format, args);
	}

	public static void log(String format, Object... args) {
		// Goes through format, so the US-locale rule holds for logged numbers too.
		System.out.println(format(format, args));
	}

	public static void log(Object o) {
		System.out.println(o);
	}

	/**
	 * The returned map iterates in ascending order of value.
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
		return sortByValue(map, false);
	}

	public static <K, V extends Comparable<? super V>> Map<K, V> sortByDescendingValue(Map<K, V> map) {
		return sortByValue(map, true);
	}

	private static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map, boolean descending) {
		List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
		// The sort is stable and ascending, so descending order is this list reversed, and entries
		// with equal values also come out in reverse.
		entries.sort(Map.Entry.comparingByValue());
		if (descending) {
			Collections.reverse(entries);
		}
		// A LinkedHashMap iterates in insertion order, so it keeps the sorted order when the
		// result is read.
		Map<K, V> sortedMap = new LinkedHashMap<>();
		for (Map.Entry<K, V> entry : entries) {
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}

	/**
	 * Every combination of length values, each keeping the values' order. None when length
	 * exceeds the number of values.
	 */
	public static double[][] getCombinationsOfLength(double[] values, int length) {
		ArrayList<double[]> combinations = new ArrayList<>();
		// The one scratch array is reused by every branch. A length of 0 yields exactly one empty
		// combination, and a negative length fails here with NegativeArraySizeException.
		addCombinations(values, new double[length], 0, 0, combinations);
		return combinations.toArray(new double[0][]);
	}

	private static void addCombinations(double[] values, double[] combination, int idValue, int nbChosen, ArrayList<double[]> combinations) {
		if (nbChosen == combination.length) {
			// The copy is needed because later iterations overwrite the scratch array; without it
			// every stored combination would be the same last one.
			combinations.add(Arrays.copyOf(combination, combination.length));
			return;
		}
		// The bound leaves enough values for the slots still empty. With 4 values and length 2,
		// the first slot takes indexes 0 to 2 only. When length exceeds the value count, the bound
		// is below idValue and nothing is added.
		for (int i = idValue; i <= values.length - (combination.length - nbChosen); i++) {
			combination[nbChosen] = values[i];
			addCombinations(values, combination, i + 1, nbChosen + 1, combinations);
		}
	}

	/**
	 * p = 1 gives c0, p = 0 gives c1.
	 */
	public static Color mergeColor(Color c0, Color c1, double p) {
		// With p = 0.25, reds of 200 and 0 give 50. A p outside 0 to 1 can push a component
		// outside 0 to 255, which makes the Color constructor throw.
		return new Color(
				(int) Math.round(p * c0.getRed() + (1 - p) * c1.getRed()),
				(int) Math.round(p * c0.getGreen() + (1 - p) * c1.getGreen()),
				(int) Math.round(p * c0.getBlue() + (1 - p) * c1.getBlue()));
	}

}
