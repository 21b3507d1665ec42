/*
 * Checks that a SemaphoreSegment is built with SEGMENT_SIZE slots and a link to the previous
 * segment, and that clearSlot with a Cancellable marks that slot TAKEN and drops the link.
 */
package semaphore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cancellation.Cancellable;
import org.junit.Test;

public class SemaphoreSegmentTest {
  @Test
  public void clearSlotTakesSlotAndUnlinksPrevious() {
    SemaphoreSegment first = new SemaphoreSegment(0, null, 0);
    SemaphoreSegment second = new SemaphoreSegment(1, first, 1);
    assertEquals(SemaphoreConstants.SEGMENT_SIZE, second.getSize());
    assertEquals(second.getSize(), second.slots.length());
    assertSame(first, second.getPrev());
    second.clearSlot(3, new Cancellable() {});
    assertSame(SemaphoreConstants.TAKEN, second.slots.get(3));
    assertNull(second.getPrev());
  }
}
