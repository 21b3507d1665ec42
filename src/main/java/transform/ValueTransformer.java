/*
 * Turns one value into another.
 */
package transform;

public interface ValueTransformer {
  Object apply(Object value);
}
