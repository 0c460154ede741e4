// Stand-in for the KotlinAndroidViewBindings library: properties of an Activity or a Fragment bound
// to one of its views, found by id at each access (activity.findViewById / fragment.requireView()),
// so a view that is created again is followed.
package com.marcinmoskala.kotlinandroidviewbindings

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** true shows the progress view and hides the content view (GONE), false the reverse. */
fun Activity.bindToLoading(@IdRes progressViewId: Int, @IdRes contentViewId: Int): ReadWriteProperty<Any?, Boolean> =
    LoadingBinding({ viewById<View>(progressViewId) }, { viewById<View>(contentViewId) })

fun Fragment.bindToLoading(@IdRes progressViewId: Int, @IdRes contentViewId: Int): ReadWriteProperty<Any?, Boolean> =
    LoadingBinding({ viewById<View>(progressViewId) }, { viewById<View>(contentViewId) })

/** The text of an EditText. */
fun Activity.bindToEditText(@IdRes viewId: Int): ReadWriteProperty<Any?, String> =
    TextBinding { viewById<EditText>(viewId) }

fun Fragment.bindToEditText(@IdRes viewId: Int): ReadWriteProperty<Any?, String> =
    TextBinding { viewById<EditText>(viewId) }

/** The text of a TextView. */
fun Activity.bindToText(@IdRes viewId: Int): ReadWriteProperty<Any?, String> =
    TextBinding { viewById<TextView>(viewId) }

fun Fragment.bindToText(@IdRes viewId: Int): ReadWriteProperty<Any?, String> =
    TextBinding { viewById<TextView>(viewId) }

/** A string resource id shown as the TextView's error; null clears the error. */
fun Activity.bindToErrorId(@IdRes viewId: Int): ReadWriteProperty<Any?, Int?> =
    ErrorIdBinding { viewById<TextView>(viewId) }

fun Fragment.bindToErrorId(@IdRes viewId: Int): ReadWriteProperty<Any?, Int?> =
    ErrorIdBinding { viewById<TextView>(viewId) }

/** A function that moves the focus to the view. */
fun Activity.bindToRequestFocus(@IdRes viewId: Int): ReadOnlyProperty<Any?, () -> Unit> =
    RequestFocusBinding { viewById<View>(viewId) }

fun Fragment.bindToRequestFocus(@IdRes viewId: Int): ReadOnlyProperty<Any?, () -> Unit> =
    RequestFocusBinding { viewById<View>(viewId) }

/** The function called when the view is clicked; setting it sets the view's click listener. */
fun Activity.bindToClick(@IdRes viewId: Int): ReadWriteProperty<Any?, () -> Unit> =
    ClickBinding { viewById<View>(viewId) }

fun Fragment.bindToClick(@IdRes viewId: Int): ReadWriteProperty<Any?, () -> Unit> =
    ClickBinding { viewById<View>(viewId) }

/** true is VISIBLE, false GONE. */
fun Activity.bindToVisibility(@IdRes viewId: Int): ReadWriteProperty<Any?, Boolean> =
    VisibilityBinding { viewById<View>(viewId) }

fun Fragment.bindToVisibility(@IdRes viewId: Int): ReadWriteProperty<Any?, Boolean> =
    VisibilityBinding { viewById<View>(viewId) }

/** Whether the SwipeRefreshLayout shows its refreshing indicator. */
fun Activity.bindToSwipeRefresh(@IdRes viewId: Int): ReadWriteProperty<Any?, Boolean> =
    SwipeRefreshBinding { viewById<SwipeRefreshLayout>(viewId) }

fun Fragment.bindToSwipeRefresh(@IdRes viewId: Int): ReadWriteProperty<Any?, Boolean> =
    SwipeRefreshBinding { viewById<SwipeRefreshLayout>(viewId) }

private fun <T : View> Activity.viewById(@IdRes id: Int): T = findViewById<T>(id)!!

private fun <T : View> Fragment.viewById(@IdRes id: Int): T = requireView().findViewById<T>(id)!!

private class LoadingBinding(
    private val progressView: () -> View,
    private val contentView: () -> View
) : ReadWriteProperty<Any?, Boolean> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean =
        progressView().visibility == View.VISIBLE

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        progressView().visibility = if (value) View.VISIBLE else View.GONE
        contentView().visibility = if (value) View.GONE else View.VISIBLE
    }
}

private class TextBinding(private val view: () -> TextView) : ReadWriteProperty<Any?, String> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): String = view().text.toString()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        view().text = value
    }
}

private class ErrorIdBinding(private val view: () -> TextView) : ReadWriteProperty<Any?, Int?> {
    private var errorId: Int? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): Int? = errorId

    override fun setValue(thisRef: Any?, property: KProperty<*>, @StringRes value: Int?) {
        errorId = value
        val view = view()
        view.error = value?.let { view.context.getString(it) }
    }
}

private class RequestFocusBinding(private val view: () -> View) : ReadOnlyProperty<Any?, () -> Unit> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): () -> Unit = { view().requestFocus() }
}

private class ClickBinding(private val view: () -> View) : ReadWriteProperty<Any?, () -> Unit> {
    private var onClick: () -> Unit = {}

    override fun getValue(thisRef: Any?, property: KProperty<*>): () -> Unit = onClick

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: () -> Unit) {
        onClick = value
        view().setOnClickListener { value() }
    }
}

private class VisibilityBinding(private val view: () -> View) : ReadWriteProperty<Any?, Boolean> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = view().visibility == View.VISIBLE

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        view().visibility = if (value) View.VISIBLE else View.GONE
    }
}

private class SwipeRefreshBinding(private val view: () -> SwipeRefreshLayout) : ReadWriteProperty<Any?, Boolean> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = view().isRefreshing

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        view().isRefreshing = value
    }
}
