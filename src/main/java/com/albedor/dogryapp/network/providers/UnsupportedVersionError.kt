package com.albedor.dogryapp.network.providers

/**
 * Thrown when a response carries Albedor-Update-Required: true. It extends Throwable, not
 * Exception.
 */
class UnsupportedVersionError : Throwable("Version not supported")
