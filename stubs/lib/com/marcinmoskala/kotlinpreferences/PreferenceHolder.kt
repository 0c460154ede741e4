// Stand-in for the KotlinPreferences library: properties of a PreferenceHolder object are stored in
// the default SharedPreferences, under the key given or else the property's name. Int, Long, Boolean,
// Float and String are stored as such; any other type goes through the Serializer as a string.
// testingMode keeps every value in memory and never touches SharedPreferences.
package com.marcinmoskala.kotlinpreferences

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

abstract class PreferenceHolder {

    @PublishedApi
    internal val fields = mutableListOf<PreferenceField<*>>()

    protected inline fun <reified T : Any> bindToPreferenceField(
        default: T,
        key: String? = null,
        caching: Boolean = true
    ): PreferenceField<T> =
        PreferenceField<T>(T::class, object : TypeCapture<T>() {}.type, default, key, caching)
            .also { fields += it }

    protected inline fun <reified T : Any> bindToPreferenceFieldNullable(
        key: String? = null,
        caching: Boolean = true
    ): PreferenceField<T?> =
        PreferenceField<T?>(T::class, object : TypeCapture<T>() {}.type, null, key, caching)
            .also { fields += it }

    /** Removes this holder's values from storage, so their properties read their defaults again. */
    fun clear() {
        if (testingMode) {
            fields.forEach { testingValues.remove(it.key) }
        } else {
            val editor = preferences.edit()
            fields.forEach { editor.remove(it.key) }
            editor.apply()
        }
        clearCache()
    }

    /** Forgets the values kept in memory, so the next reads go to storage. */
    fun clearCache() {
        fields.forEach { it.clearCache() }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var context: Context? = null
        private var serializer: Serializer? = null
        private val testingValues = mutableMapOf<String, Any?>()

        var testingMode: Boolean = false

        fun setContext(context: Context) {
            this.context = context.applicationContext ?: context
        }

        fun setSerializer(serializer: Serializer?) {
            this.serializer = serializer
        }

        internal val preferences: SharedPreferences
            get() = PreferenceManager.getDefaultSharedPreferences(
                context ?: throw IllegalStateException("PreferenceHolder.setContext was not called"))

        private fun requireSerializer(): Serializer =
            serializer ?: throw IllegalStateException("PreferenceHolder.setSerializer was not called")

        internal fun read(key: String, clazz: KClass<*>, type: Type): Any? {
            if (testingMode) return testingValues[key]
            val prefs = preferences
            if (!prefs.contains(key)) return null
            return when (clazz) {
                Int::class -> prefs.getInt(key, 0)
                Long::class -> prefs.getLong(key, 0L)
                Boolean::class -> prefs.getBoolean(key, false)
                Float::class -> prefs.getFloat(key, 0f)
                String::class -> prefs.getString(key, null)
                else -> prefs.getString(key, null)?.let { requireSerializer().deserialize<Any?>(it, type) }
            }
        }

        internal fun write(key: String, clazz: KClass<*>, value: Any?) {
            if (testingMode) {
                testingValues[key] = value
                return
            }
            val editor = preferences.edit()
            when {
                value == null -> editor.remove(key)
                clazz == Int::class -> editor.putInt(key, value as Int)
                clazz == Long::class -> editor.putLong(key, value as Long)
                clazz == Boolean::class -> editor.putBoolean(key, value as Boolean)
                clazz == Float::class -> editor.putFloat(key, value as Float)
                clazz == String::class -> editor.putString(key, value as String)
                else -> editor.putString(key, requireSerializer().serialize(value))
            }
            editor.apply()
        }
    }
}

/**
 * One stored property. Its key is the given key, or else the property's name, which it learns when
 * the property is declared (provideDelegate), so clear() knows every key even before a first read.
 */
class PreferenceField<T> @PublishedApi internal constructor(
    private val clazz: KClass<*>,
    private val type: Type,
    private val default: T,
    private var givenKey: String?,
    private val caching: Boolean
) : ReadWriteProperty<PreferenceHolder, T> {

    private var cached = false
    private var cache: T? = null

    internal val key: String
        get() = givenKey ?: throw IllegalStateException("Preference field has no key yet")

    operator fun provideDelegate(thisRef: PreferenceHolder, property: KProperty<*>): PreferenceField<T> {
        if (givenKey == null) givenKey = property.name
        return this
    }

    override fun getValue(thisRef: PreferenceHolder, property: KProperty<*>): T {
        if (caching && cached) {
            @Suppress("UNCHECKED_CAST")
            return cache as T
        }
        @Suppress("UNCHECKED_CAST")
        val value = (PreferenceHolder.read(key, clazz, type) ?: default) as T
        if (caching) {
            cache = value
            cached = true
        }
        return value
    }

    override fun setValue(thisRef: PreferenceHolder, property: KProperty<*>, value: T) {
        PreferenceHolder.write(key, clazz, value)
        if (caching) {
            cache = value
            cached = true
        }
    }

    internal fun clearCache() {
        cached = false
        cache = null
    }
}

/** Captures a full generic type (such as List<String>) from a subclass made in an inline function. */
@PublishedApi
internal abstract class TypeCapture<T> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}
