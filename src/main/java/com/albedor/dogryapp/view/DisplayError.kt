/*
 * Throwable carrying a string resource id used as its error message.
 */
package com.albedor.dogryapp.view

class DisplayError(val stringId: Int) : Throwable()
