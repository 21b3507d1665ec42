/*
 * The base of a linked list of segments: each has an id and a link to the previous segment,
 * which cleanPrev drops. The pointers count (the references held to the segment) is not tracked.
 */
package segment;

import cancellation.Cancellable;

public abstract class Segment {
  public final long id;
  private volatile Segment prev;

  protected Segment(long id, Segment prev, int pointers) {
    this.id = id;
    this.prev = prev;
  }

  public abstract int getSize();

  public abstract void clearSlot(int index, Cancellable cancellationHandler);

  /** The previous segment, or null once unlinked. */
  public final Segment getPrev() {
    return prev;
  }

  /** Unlinks this segment from the previous one. */
  public final void cleanPrev() {
    prev = null;
  }
}
