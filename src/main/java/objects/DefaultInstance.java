/*
 * An empty default instance that keeps the flag it was built with.
 */
package objects;

public final class DefaultInstance {
  public final boolean flag;

  public DefaultInstance(boolean flag) {
    this.flag = flag;
  }
}
