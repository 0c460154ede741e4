// Stand-in for the KotlinPreferences library's Gson module: a Serializer that writes and reads JSON
// with the given Gson.
package com.marcinmoskala.kotlinpreferences.gson

import com.google.gson.Gson
import com.marcinmoskala.kotlinpreferences.Serializer
import java.lang.reflect.Type

class GsonSerializer(private val gson: Gson) : Serializer {

    override fun serialize(toSerialize: Any?): String = gson.toJson(toSerialize)

    override fun <T> deserialize(serialized: String, type: Type): T = gson.fromJson(serialized, type)
}
