/*
 * Marker for objects that listen to a source; it has no methods.
 */
package streaming;

public interface SourceListener {
}
