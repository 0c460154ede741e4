// Stand-in for Google Play services' Api: names an API (with options of type O) that a
// GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
