/*
 * A Glide image target that sets the view's height so the bitmap keeps its aspect ratio at the
 * view's measured width.
 */
package com.albedor.dogryapp.utills

import android.graphics.Bitmap
import android.widget.ImageView

import com.bumptech.glide.request.target.BitmapImageViewTarget

internal class BitmapImageMatchHeight(val img: ImageView) : BitmapImageViewTarget(img) {
	override fun setResource(resource: Bitmap) {
		// This is integer math: a view 300 px wide showing a 600x400 bitmap gets a height of 200.
		img.layoutParams.height = img.measuredWidth * resource.height / resource.width
		img.setImageBitmap(resource)
	}
}
