/*
 * Generic helpers: a shuffle that copies the list, composition of two callbacks, dispatch to the
 * main thread, and removal of null values from a map.
 */
package com.albedor.dogryapp.utills

import android.os.Handler
import android.os.Looper

/**
 * The receiver is left unchanged, and a new shuffled list is returned.
 */
fun <T> List<T>.shuffle(): List<T> = this.toMutableList().apply { java.util.Collections.shuffle(this) }.toList()

infix fun <T> ((T) -> Unit).and(f: (T) -> Unit): (T) -> Unit = {
	this(it)
	f(it)
}

fun runOnUiThread(action: () -> Unit) {
	val mainLooper = Looper.getMainLooper()
	// On the main thread the action runs at once. On any other thread it is posted to the main
	// looper and runs later.
	val isUIThread = Looper.myLooper() == mainLooper
	if (isUIThread) {
		action()
	} else {
		with(Handler(mainLooper)) {
			post { action() }
		}
	}
}

fun <K, V: Any> Map<K, V?>.filterValueIsNotNull(): Map<K,V> {
	// LinkedHashMap keeps the source map's iteration order for the remaining entries.
	val result = LinkedHashMap<K,V>()
	this.forEach { (k, v) ->
		if (v != null) {
			result[k] = v
		}
	}

	return result
}
