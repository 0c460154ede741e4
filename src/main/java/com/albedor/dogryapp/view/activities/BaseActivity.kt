/*
 * Gives activities a Toolbar-based action bar whose home/up button acts as a back press, while
 * other menu items fall through to the default handling.
 */
package com.albedor.dogryapp.view.activities

import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

abstract class BaseActivity : AppCompatActivity() {

    protected fun initToolbar(toolbar: Toolbar, showAdditionalHome: Boolean = true) {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            // One flag sets both the home icon and the up arrow.
            setDisplayShowHomeEnabled(showAdditionalHome)
            setDisplayHomeAsUpEnabled(showAdditionalHome)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            if (item.itemId == android.R.id.home) {
                super.onBackPressed()
                true
            } else super.onOptionsItemSelected(item)
}
