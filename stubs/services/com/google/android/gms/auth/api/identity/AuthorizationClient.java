/*
 * Stand-in for Play services' AuthorizationClient: no authorization, only the Context it is for.
 */
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public final class AuthorizationClient {
  public final Context context;

  public AuthorizationClient(Context context) {
    this.context = context;
  }
}
