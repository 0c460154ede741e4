/*
 * Shows a full-width startup dialog with a policy fragment and accept and decline buttons.
 * Accepting, either directly or from the decline confirmation, records the current time in
 * AppPrefs, dismisses the popup and then runs the callback from Creator. The decline
 * confirmation's negative button closes the popup and finishes the activity task. A popup created
 * without Creator has no callback and dismisses itself in onCreate.
 */
package com.albedor.dogryapp.policy.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.policy.Policies
import com.albedor.dogryapp.policy.PolicyWebViewFragment
import com.albedor.dogryapp.utills.getColor

import java.util.Date

class StartupPermissionPopup : DialogFragment() {

    /**
     * Set only through Creator. A popup that the system rebuilds (rotation, restored process) has
     * none and closes itself, and its activity shows a new one.
     */
    private lateinit var onAccepted: () -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this guard, an accept click would read onAccepted uninitialised and throw
        // UninitializedPropertyAccessException.
        if (!::onAccepted.isInitialized) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.startup_permission_popup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        childFragmentManager
            .beginTransaction()
            .replace(R.id.webViewHolder, PolicyWebViewFragment.Creator().createFragment(Policies.PERMISSION_POPUP_1))
            .commit()

        val btnAccept = view.findViewById<Button>(R.id.acceptButton)
        // The "\r\n" puts the description on a second line under the title.
        btnAccept.text = getString(R.string.privacy_explanation_btn_yes_title) + "\r\n" + getString(R.string.privacy_explanation_btn_yes_desc)
        btnAccept.setOnClickListener { permissionAccepted() }

        val btnDecline = view.findViewById<Button>(R.id.declineButton)
        btnDecline.text = getString(R.string.privacy_explanation_btn_no_title) + "\r\n" + getString(R.string.privacy_explanation_btn_no_desc)
        // Ask for confirmation; declining closes the app
        btnDecline.setOnClickListener {
            val alertBuilder = AlertDialog.Builder(view.context, R.style.AlertDialogDefault)
            alertBuilder.setMessage(R.string.privacy_confirm_popup_text)
            // Confirming here is treated as acceptance and takes the same path as the accept
            // button.
            alertBuilder.setPositiveButton(R.string.privacy_confirm_popup_btn_yes_label) { dlg, _ ->
                dlg.dismiss()
                permissionAccepted()
            }
            alertBuilder.setNegativeButton(R.string.privacy_confirm_popup_btn_no_label) { dlg, _ ->
                dlg.dismiss()
                this@StartupPermissionPopup.dismiss()
                // If the fragment is already detached, activity is null and nothing is finished.
                activity?.finishAffinity()
            }
            val dialog = alertBuilder.create()
            // The colour is set in the show listener because AlertDialog buttons only exist after
            // the dialog is shown.
            dialog.setOnShowListener {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getColor(R.color.startup_popup_negative_button))
            }
            dialog.show()
        }
    }

    fun permissionAccepted() {
        // Stored as epoch milliseconds.
        AppPrefs.startupPermissionDate = Date().time

        // The popup is dismissed before the callback runs.
        dismiss()
        onAccepted()
    }

    override fun onResume() {
        super.onResume()
        // The size is applied in onResume, once the dialog window exists. dialog is null when the
        // fragment is not shown as a dialog.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }

    class Creator {

        /**
         * This is the only place onAccepted is set. It is not saved in the Bundle, so it is lost
         * when the popup is recreated.
         */
        public fun createFragmentDialog(onAccepted: () -> Unit): StartupPermissionPopup {

            val dialog = StartupPermissionPopup()
            dialog.onAccepted = onAccepted

            return dialog
        }
    }
}
