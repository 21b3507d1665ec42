/*
 * Handles a byte source and gives back a result for it.
 */
package streaming;

import bytesource.ByteSource;

public interface SourceHandler {
  Object handle(ByteSource source);
}
