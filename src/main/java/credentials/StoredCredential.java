/*
 * A credential as stored: its data string (for a Google ID credential, the ID token).
 */
package credentials;

public final class StoredCredential {
  public final String data;

  public StoredCredential(String data) {
    this.data = data;
  }
}
