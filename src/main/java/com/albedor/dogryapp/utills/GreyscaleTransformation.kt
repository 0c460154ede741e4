/*
 * Makes a greyscale copy of a bitmap for a Glide load. transform draws the source onto a new
 * ARGB_8888 bitmap through a paint whose colour matrix has zero saturation, then returns that copy
 * through a BitmapResource built with the pool.
 */
package com.albedor.dogryapp.utills

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

internal class GreyscaleTransformation(context: Context) : BitmapTransformation(context) {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The copy keeps the source's size, and outWidth and outHeight are ignored, so no resizing
        // happens here.
        val bitmap = Bitmap.createBitmap(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply {
            val cm = ColorMatrix()
            cm.setSaturation(0f)
            colorFilter = ColorMatrixColorFilter(cm)
        }
        // toTransform stays with the loader, which recycles or pools it.
        Canvas(bitmap).drawBitmap(toTransform, 0f, 0f, paint)
        return BitmapResource.obtain(bitmap, pool).get()
    }

    override fun getId(): String {
        return "BlurTransformation"
    }
}
