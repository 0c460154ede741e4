/*
 * Base class for Gson adapters that store a value as a single JSON string. Subclasses supply only
 * the two conversions, and serialize and deserialize wrap them.
 */
package com.albedor.dogryapp.jodatime

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

abstract class StringJsonConverter<T> : JsonSerializer<T>, JsonDeserializer<T> {
    abstract fun toString(value: T): String
    abstract fun fromString(text: String): T

    override fun serialize(value: T, typeOfSrc: Type, jsonContext: JsonSerializationContext): JsonElement {
        return JsonPrimitive(toString(value))
    }

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, jsonContext: JsonDeserializationContext): T? {
        // A JSON null or an empty string becomes null without calling fromString, so blank fields
        // are never parsed.
        return if (json.isJsonNull || json.asString.isEmpty()) {
            null
        } else {
            fromString(json.asString)
        }
    }
}
