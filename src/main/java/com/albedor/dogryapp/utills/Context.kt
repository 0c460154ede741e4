/*
 * A process-wide Context slot that throws IllegalStateException if it is read before anything
 * assigns it.
 */
package com.albedor.dogryapp.utills

import android.content.Context

import kotlin.properties.Delegates

var globalContext: Context by Delegates.notNull()
