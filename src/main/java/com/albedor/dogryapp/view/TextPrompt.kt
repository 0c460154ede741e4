/*
 * Builds and shows an alert dialog holding a single text field prefilled with initial: accepting
 * passes the field's text to onAccept, while cancelling closes the dialog and then calls onCancel.
 */
package com.albedor.dogryapp.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

inline fun Context.showTextPrompt(
        title: String,
        initial: String = "",
        acceptButtonText: String = "Ok",
        cancelButtonText: String = "Cancel",
        noinline onAccept: (text: String) -> Unit = {},
        crossinline onCancel: () -> Unit = {}) {
    val builder = AlertDialog.Builder(this)
    builder.setTitle(title)
    val input = EditText(this)
    input.setText(initial)
    builder.setView(input)
    // The text is read when the button is pressed, so the user's edits are included.
    builder.setPositiveButton(acceptButtonText) { _, _ ->
        onAccept(input.text.toString())
    }
    builder.setNegativeButton(cancelButtonText) { dialog, _ ->
        dialog.cancel()
        onCancel()
    }
    builder.show()
}
