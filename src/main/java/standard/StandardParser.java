/*
 * The standard stream parser.
 */
package standard;

import media.StreamParser;

public final class StandardParser implements StreamParser {
}
