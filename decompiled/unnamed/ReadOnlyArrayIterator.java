/*
 * Base iterator over a slice of an object array that subclasses advance; it starts on MapNode's
 * empty buffer and rejects removal.
 */
package unnamed;

import java.util.Iterator;

public abstract class ReadOnlyArrayIterator implements Iterator, ReadOnlyMarker {
    public Object[] array = MapNode.EMPTY.buffer;
    public int end;
    public int index;

    /**
     * The second argument becomes end and the third the starting index, so hasNext holds while
     * index < end.
     */
    public final void reset(Object[] objectArr, int i, int i2) {
        this.array = objectArr;
        this.end = i;
        this.index = i2;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.index < this.end;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
