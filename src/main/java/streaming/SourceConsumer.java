/*
 * Takes one value from a source; reading may fail with an IOException.
 */
package streaming;

import java.io.IOException;

public interface SourceConsumer {
  void accept(Object value) throws IOException;
}
