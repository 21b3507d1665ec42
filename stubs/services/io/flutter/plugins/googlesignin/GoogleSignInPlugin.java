/*
 * Stand-in for the Flutter google_sign_in plugin: no sign-in. Its factory interfaces, and statics
 * that make the clients for a Context and turn a stored credential into an ID token credential.
 */
package io.flutter.plugins.googlesignin;

import android.content.Context;
import com.google.android.gms.auth.api.identity.AuthorizationClient;
import credentials.CredentialClient;
import credentials.StoredCredential;
import idtoken.IdTokenCredential;

public class GoogleSignInPlugin {
  public interface CredentialManagerFactory {
    CredentialClient create_2(Context context);
  }

  public interface AuthorizationClientFactory {
    AuthorizationClient create(Context context);
  }

  public interface GoogleIdCredentialConverter {
    IdTokenCredential createFrom(StoredCredential credential);
  }

  public static AuthorizationClient a(Context context) {
    return new AuthorizationClient(context);
  }

  public static CredentialClient b(Context context) {
    return new CredentialClient(context);
  }

  public static IdTokenCredential c(StoredCredential credential) {
    return new IdTokenCredential(credential.data);
  }
}
