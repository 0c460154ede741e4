/*
 * Builds a TextView's text from an optional string resource followed by inline points and gems
 * values, each preceded by an icon. Only the resource text before the pattern is kept, and
 * anything after the pattern is dropped. The public function builds the prefix, then calls the
 * private helper once for points and once for gems, with spacesBetween spaces between them. For
 * example, text "You won {points}" with points 5, gems null and one space gives "You won ", the
 * points icon, a turquoise " 5 ", one space, the gems icon and a red " ? ".
 */
package com.albedor.dogryapp.view

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat

import com.albedor.dogryapp.R

/**
 * Shows the text of [textId] up to [pattern], followed by the points and gems values with their icons.
 * If [pattern] is not found, only the text is shown.
 */
fun TextView.setPointsText(@StringRes textId: Int? = null, pattern: String = "{points}", points: Int?, gems: Int?, spacesBetween: Int = 0) {
    // When textId is null, the builder starts empty and only the values are shown.
    val builder: SpannableStringBuilder

    if (textId == null) {
        builder = SpannableStringBuilder()
    } else {
        val fullText = context.getString(textId)
        //set points
        val patternIndex = fullText.indexOf(pattern)
        if (patternIndex == -1) {
            text = fullText
            return
        }
        //cut before value pattern
        builder = SpannableStringBuilder(fullText, 0, patternIndex)
    }

    addPointsType(this, builder, points, R.drawable.points, R.color.turquoise)

    // The range is empty for spacesBetween 0 or less, so no spaces are added.
    for (i in 1..spacesBetween) {
        builder.append(" ")
    }

    addPointsType(this, builder, gems, R.drawable.gems, R.color.red)

    text = builder
}

private fun addPointsType(view: TextView, builder: SpannableStringBuilder, value: Int?, @DrawableRes imageId: Int, @ColorRes colorId: Int) {
    // A zero value is left out entirely, icon included, while a null value is shown as "?".
    if (value != null && value == 0) {
        return
    }

    //image
    //get drawable
    val img = ResourcesCompat.getDrawable(view.resources, imageId, null)!!
    // The icon is a square as tall as one text line, so it lines up with the text.
    img.setBounds(0, 0, view.lineHeight, view.lineHeight)
    builder.append("   ")
    // The span covers only the middle of the three appended spaces, leaving a space on each side
    // of the icon.
    builder.setSpan(ImageSpan(img), builder.length - 2, builder.length - 1, 0)

    //value
    val start = builder.length
    val valueText = " ${value ?: "?"} "
    builder.append(valueText)
    val color = ResourcesCompat.getColor(view.resources, colorId, null)
    builder.setSpan(ForegroundColorSpan(color), start, start + valueText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}
