/*
 * Constants of the semaphore segments: slots per segment and the marker of a taken slot.
 */
package semaphore;

public final class SemaphoreConstants {
  public static final int SEGMENT_SIZE = 16;

  public static final Object TAKEN = new Object() {
    @Override
    public String toString() {
      return "TAKEN";
    }
  };

  private SemaphoreConstants() {}
}
