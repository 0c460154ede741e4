/*
 * Pairs two Int ids, one for a title and one for text.
 */
package com.albedor.dogryapp.model

class HelpPoint(val titleId: Int, val textId: Int)
