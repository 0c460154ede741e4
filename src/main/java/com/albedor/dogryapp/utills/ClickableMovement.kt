/*
 * A TextView movement method that lets clickable spans react to taps without making the text
 * selectable. Each touch is mapped to a character offset, and the first ClickableSpan at that
 * offset is highlighted. A callback is armed that the gesture detector fires only when a single
 * tap is confirmed, so the span's onClick runs on a real tap.
 */
package com.albedor.dogryapp.utills

import android.text.Selection
import android.text.Spannable
import android.text.method.BaseMovementMethod
import android.text.style.ClickableSpan
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.TextView

import com.albedor.dogryapp.App

class ClickableMovement : BaseMovementMethod() {
	/**
	 * This is cleared at the start of every touch event, so it only ever refers to the span under
	 * the latest touch.
	 */
	var onSingleTap: (() -> Unit)? = null

	private val gestureDetector = GestureDetector(App.instance, object : GestureDetector.SimpleOnGestureListener() {
		override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
			onSingleTap?.invoke()
			return true
		}
	})

	override fun canSelectArbitrarily(): Boolean = false

	override fun onTouchEvent(widget: TextView?, buffer: Spannable?, event: MotionEvent?): Boolean {
		onSingleTap = null
		if (event == null || widget == null || buffer == null) return false

		val action = event.actionMasked

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			var x = event.x.toInt()
			var y = event.y.toInt()

			// Converts view coordinates to layout coordinates. For example, a touch at x 120 with
			// 20 px of left padding and no scroll lands at layout x 100.
			x -= widget.totalPaddingLeft
			y -= widget.totalPaddingTop

			x += widget.scrollX
			y += widget.scrollY

			val layout = widget.layout
			val line = layout.getLineForVertical(y)
			val off = layout.getOffsetForHorizontal(line, x.toFloat())

			val spans = buffer.getSpans(off, off, ClickableSpan::class.java)
			if (spans.isNotEmpty()) {
				onSingleTap = { spans[0].onClick(widget) }
				gestureDetector.onTouchEvent(event)
				Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]))
				return true
			} else {
				Selection.removeSelection(buffer)
			}
		}
		return false
	}

	override fun initialize(widget: TextView, text: Spannable) {
		Selection.removeSelection(text)
		super.initialize(widget, text)
	}
}
