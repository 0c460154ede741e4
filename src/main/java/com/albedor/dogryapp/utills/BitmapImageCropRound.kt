/*
 * A Glide image target that shows the loaded bitmap clipped to a circle.
 */
package com.albedor.dogryapp.utills

import android.graphics.Bitmap
import android.widget.ImageView

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.bumptech.glide.request.target.BitmapImageViewTarget

internal class BitmapImageCropRound(val img: ImageView) : BitmapImageViewTarget(img) {
	override fun setResource(resource: Bitmap) {
		// Wrapping the bitmap in a circular RoundedBitmapDrawable makes the view draw it inside a
		// circle instead of as a plain rectangle.
		val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(img.context.resources, resource)
		circularBitmapDrawable.isCircular = true
		img.setImageDrawable(circularBitmapDrawable)
	}
}
