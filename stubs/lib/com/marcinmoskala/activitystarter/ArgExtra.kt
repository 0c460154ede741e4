// Stand-in for the ActivityStarter library's argExtra delegate. The first read asks the target's
// <Target>Starter class: isFilledValueOf<Name>From(target), and if true getValueOf<Name>From(target)
// (for example SetNewPassActivityStarter.getValueOfEmailFrom). Otherwise the default is used, and a
// property without a default fails. A value set through the property's setter wins from then on.
package com.marcinmoskala.activitystarter

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun <T> argExtra(): ReadWriteProperty<Any, T> = ArgExtraDelegate(null, false)

fun <T> argExtra(default: T): ReadWriteProperty<Any, T> = ArgExtraDelegate(default, true)

private class ArgExtraDelegate<T>(
    private val default: T?,
    private val hasDefault: Boolean
) : ReadWriteProperty<Any, T> {

    private var filled = false
    private var value: T? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        if (!filled) {
            val name = property.name.replaceFirstChar { it.uppercaseChar() }
            value = when {
                callStarter(thisRef, "isFilledValueOf${name}From") == true ->
                    @Suppress("UNCHECKED_CAST")
                    (callStarter(thisRef, "getValueOf${name}From") as T)
                hasDefault -> default
                else -> throw IllegalStateException(
                    "No value passed for argument ${property.name} of ${thisRef.javaClass.simpleName}")
            }
            filled = true
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        this.value = value
        filled = true
    }

    /** Calls <class name>Starter.methodName(target) for the target's class or a superclass; null if there is none. */
    private fun callStarter(target: Any, methodName: String): Any? {
        var c: Class<*>? = target.javaClass
        while (c != null && c != Any::class.java) {
            val method = try {
                Class.forName(c.name + "Starter", true, c.classLoader).getMethod(methodName, c)
            } catch (e: ClassNotFoundException) {
                null
            } catch (e: NoSuchMethodException) {
                null
            }
            if (method != null) {
                try {
                    return method.invoke(null, target)
                } catch (e: java.lang.reflect.InvocationTargetException) {
                    throw e.cause ?: e
                }
            }
            c = c.superclass
        }
        return null
    }
}
