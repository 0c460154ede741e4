/*
 * Subclasses supply create(), and get() returns the override if one is set, else a cached instance
 * built once by create(); getter() wraps get() as a property delegate.
 */
package com.albedor.dogryapp.network.providers

import android.util.Log
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

abstract class Provider<T : Any> : OverridableSingleton<T> {
    override var override: T? = null
    private var original: T? = null

    // The override wins; otherwise the cached instance is used, created lazily on first access.
    fun get() = override ?: original ?: create().also {
        Log.i("Provider", "Just created an $it by ${this::class.qualifiedName}")
        original = it
    }

    /**
     * Each property read calls get() again, so a later override or recreation takes effect.
     */
    fun getter() = object : ReadOnlyProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return this@Provider.get()
        }
    }

    fun forceRecreation() {
        // Only the cache is cleared, so a set override still wins.
        original = null
    }

    abstract fun create(): T
}
