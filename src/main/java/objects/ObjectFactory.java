/*
 * Makes a new object on each call.
 */
package objects;

public interface ObjectFactory {
  Object construct();
}
