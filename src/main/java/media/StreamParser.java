/*
 * A parser for a media stream; the factories here only create them.
 */
package media;

public interface StreamParser {
}
