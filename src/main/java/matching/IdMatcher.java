/*
 * Decides whether five ids match.
 */
package matching;

public interface IdMatcher {
  boolean matches(int first, int second, int third, int fourth, int fifth);
}
