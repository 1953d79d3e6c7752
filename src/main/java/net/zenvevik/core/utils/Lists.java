/*
 * Static helpers that copy a collection into a typed array or build a new ArrayList from values,
 * and run callbacks over any Iterable. apply runs the callback for its side effects, map and
 * filter build new lists, and find, any and all stop at the first decisive item.
 */
package net.zenvevik.core.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.zenvevik.core.functions.Action1;
import net.zenvevik.core.functions.Function1;

@SuppressWarnings("unused")
public class Lists {

	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(Collection<T> collection, Class<T> cls) {
		// Array.newInstance creates a T[] of the runtime class and the exact size, so toArray
		// fills this array in place.
		T[] array = (T[]) Array.newInstance(cls, collection.size());
		collection.toArray(array);
		return array;
	}

	@SafeVarargs
	public static <T> List<T> wrap(T... items) {
		// Uses a new ArrayList rather than a fixed-size view, so the result can grow and shrink.
		List<T> list = new ArrayList<>();
		Collections.addAll(list, items);
		return list;
	}

	public static <T> void apply(Iterable<T> iterable, Action1<T> function) {
		for (T item : iterable) {
			function.run(item);
		}
	}

	public static <T1, R> List<R> map(Iterable<T1> iterable, Function1<T1, R> function) {
		List<R> list = new ArrayList<>();
		for (T1 item : iterable) {
			list.add(function.call(item));
		}
		return list;
	}

	public static <T> List<T> filter(Iterable<T> iterable, Function1<T, Boolean> function) {
		List<T> list = new ArrayList<>();
		for (T item : iterable) {
			// The Boolean result is unboxed, so a predicate that returns null throws
			// NullPointerException here and in find, any and all.
			if (function.call(item))
				list.add(item);
		}
		return list;
	}

	public static <T> T find(Iterable<T> iterable, Function1<T, Boolean> function) {
		for (T item : iterable) {
			if (function.call(item))
				return item;
		}
		// A null result means no match, and looks the same as a matching null item.
		return null;
	}

	public static <T> boolean any(Iterable<T> iterable, Function1<T, Boolean> function) {
		for (T item : iterable) {
			if (function.call(item))
				return true;
		}
		return false;
	}

	public static <T> boolean all(Iterable<T> iterable, Function1<T, Boolean> function) {
		for (T item : iterable) {
			if (!function.call(item))
				return false;
		}
		// An empty iterable gives true.
		return true;
	}
}
