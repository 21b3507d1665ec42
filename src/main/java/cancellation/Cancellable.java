/*
 * A cancellation handler; segments take one when a slot is cleared.
 */
package cancellation;

public interface Cancellable {
}
