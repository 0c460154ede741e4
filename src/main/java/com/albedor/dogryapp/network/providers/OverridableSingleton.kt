/*
 * Contract for holders that expose a mutable, nullable override instance of T.
 */
package com.albedor.dogryapp.network.providers

interface OverridableSingleton<T> {
    var override: T?
}
