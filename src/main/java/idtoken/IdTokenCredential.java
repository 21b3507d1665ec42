/*
 * A credential that carries an ID token.
 */
package idtoken;

public final class IdTokenCredential {
  public final String idToken;

  public IdTokenCredential(String idToken) {
    this.idToken = idToken;
  }
}
