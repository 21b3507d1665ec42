/*
 * A semaphore segment whose slots live in an atomic array of SemaphoreConstants.SEGMENT_SIZE
 * entries; clearing a slot overwrites it with the TAKEN marker, ignores the cancellation handler,
 * then calls the inherited cleanPrev.
 */
package semaphore;

import cancellation.Cancellable;

import segment.Segment;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends Segment {

    /**
     * The array length and getSize() both read SEGMENT_SIZE, so they stay equal.
     */
    public final AtomicReferenceArray slots = new AtomicReferenceArray(SemaphoreConstants.SEGMENT_SIZE);

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public final int getSize() {
        return SemaphoreConstants.SEGMENT_SIZE;
    }

    @Override
    public final void clearSlot(int index, Cancellable cancellationHandler) {
        slots.set(index, SemaphoreConstants.TAKEN);
        cleanPrev();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + "]";
    }
}
