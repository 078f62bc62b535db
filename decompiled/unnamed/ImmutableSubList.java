/*
 * Read-only window over another ReadOnlyList, defined by an offset and a length, that reads each
 * element from the source on demand.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

final class ImmutableSubList<E> extends ReadOnlyList<E> implements RandomAccess {
    public final ReadOnlyList source;
    public final int offset;
    public final int length;

    public ImmutableSubList(ReadOnlyList source, int i, int i2) {
        super(0);
        this.source = source;
        this.offset = i;
        // The range is checked against the source size before length is derived; for example i=2
        // and i2=5 give length 3.
        CommonUtils.checkRangeIndexes(i, i2, source.getSize());
        this.length = i2 - i;
    }

    @Override
    public final int getSize() {
        return this.length;
    }

    @Override // java.util.List
    public final Object get(int i) {
        int i2 = this.length;
        if (i >= 0 && i < i2) {
            // A view index is shifted by offset, so with offset 2 index 0 reads source index 2.
            return this.source.get(this.offset + i);
        }
        Errors.indexOutOfBounds(StringConcat.concat("index: ", i, ", size: ", i2));
        return null;
    }

    @Override // java.util.List
    public final List subList(int i, int i2) {
        CommonUtils.checkRangeIndexes(i, i2, this.length);
        int i3 = this.offset;
        // Nested views map straight back to the original source: a view at offset 2 asked for
        // subList(1, 3) covers source indexes 3 up to 5 exclusive.
        return new ImmutableSubList(this.source, i + i3, i3 + i2);
    }
}
