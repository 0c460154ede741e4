// Stand-in for the KotlinPreferences library: turns values of other types than Int, Long, Boolean,
// Float and String into the string that PreferenceHolder stores, and back.
package com.marcinmoskala.kotlinpreferences

import java.lang.reflect.Type

interface Serializer {
    fun serialize(toSerialize: Any?): String
    fun <T> deserialize(serialized: String, type: Type): T
}
