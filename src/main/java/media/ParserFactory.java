/*
 * Makes the stream parsers to try, in order.
 */
package media;

public interface ParserFactory {
  StreamParser[] createParsers();
}
