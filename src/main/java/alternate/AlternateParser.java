/*
 * The alternate stream parser.
 */
package alternate;

import media.StreamParser;

public final class AlternateParser implements StreamParser {
}
