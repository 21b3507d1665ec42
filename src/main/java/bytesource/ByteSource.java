/*
 * A source of bytes, handed to handlers and consumers.
 */
package bytesource;

public class ByteSource {
}
