/*
 * Base for dialog activities that reports the screen name passed by each subclass to Analytics on
 * every creation.
 */
package com.albedor.dogryapp.view.dialogs

import android.os.Bundle
import com.albedor.dogryapp.Analytics
import com.albedor.dogryapp.view.activities.BaseActivity

abstract class BaseDialog(val analyticsName: String): BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.setScreen(this, analyticsName)
    }
}
