/*
 * A callback that is handed one result object.
 */
package result;

public interface ResultCallback {
  void onResult(Object result);
}
