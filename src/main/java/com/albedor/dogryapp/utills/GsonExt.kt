/*
 * Converts objects to and from JSON through the shared globalGson. Both parse variants return null
 * on a JsonSyntaxException, but only fromJson logs it.
 */
package com.albedor.dogryapp.utills

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import kotlin.reflect.KClass

/**
 * This is a var, so replacing it changes every conversion below.
 */
var globalGson: Gson = GsonBuilder()
    .create()

fun Any.toJson(): String = globalGson.toJson(this)

inline fun <reified T: Any> String.fromJson(): T? = fromJson(T::class)

fun <T: Any> String.fromJson(clazz: KClass<T>): T? {
    try {
        return globalGson.fromJson(this, clazz.java)
    } catch (e: JsonSyntaxException) {
        // The message includes the whole input string.
        logError(e, "Error in parsing \"$this\" to ${clazz.java}")
    }
    return null
}

inline fun <reified T: Any> String.fromJsonOrNull(): T? = fromJsonOrNull(T::class)

fun <T: Any> String.fromJsonOrNull(clazz: KClass<T>): T? {
    try {
        return globalGson.fromJson(this, clazz.java)
    } catch (e: JsonSyntaxException) {
    }
    return null
}
