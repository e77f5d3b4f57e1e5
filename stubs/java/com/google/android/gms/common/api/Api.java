// Stand-in for Google Sign-In (Play services auth, not served by any registry): API token.
package com.google.android.gms.common.api;

public final class Api<O> {
}
