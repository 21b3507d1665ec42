/*
 * The result of handling a byte source; DEFAULT is the one shared instance handlers give back.
 */
package bytesource;

public final class SourceResult {
  public static final SourceResult DEFAULT = new SourceResult();

  private SourceResult() {}
}
