/* Stand-in for Google Play services base (com.google.android.gms.common.api): names an API added to a GoogleApiClient. */
package com.google.android.gms.common.api;

public final class Api<O> {
    public Api() {
    }
}
