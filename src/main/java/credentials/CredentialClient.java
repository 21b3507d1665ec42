/*
 * A client for stored credentials, bound to the Context it was made for.
 */
package credentials;

import android.content.Context;

public final class CredentialClient {
  public final Context context;

  public CredentialClient(Context context) {
    this.context = context;
  }
}
