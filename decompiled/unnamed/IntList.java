/*
 * Abstract int list over a backing array whose first size slots are live, with subclasses filling
 * content and size. Reads, equality, hashing and printing look only at those slots, so any
 * capacity beyond size never affects results.
 */
package unnamed;

public abstract class IntList {
    public int[] content;
    public int size;

    public final int get(int index) {
        // Checked against size rather than the array length, so spare capacity past size is never
        // readable.
        if (index < 0 || index >= this.size) {
            Errors.indexOutOfBounds("Index must be between 0 and size");
            return 0;
        }
        return this.content[index];
    }

    public final int last() {
        int i = this.size;
        if (i != 0) {
            return this.content[i - 1];
        }
        Errors.noSuchElement("IntList is empty.");
        return 0;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof IntList)) {
            return false;
        }
        IntList intList = (IntList) obj;
        int i = intList.size;
        int i2 = this.size;
        if (i != i2) {
            return false;
        }
        int[] iArr = this.content;
        int[] iArr2 = intList.content;
        // Sizes already match here, so elements are compared pairwise and the loop stops at the
        // first difference; an empty range means the lists are equal.
        kotlin.ranges.b it = kotlin.ranges.d.i(0, i2);
        int iA = it.a();
        int iB = it.b();
        if (iA <= iB) {
            while (iArr[iA] == iArr2[iA]) {
                if (iA == iB) {
                    return true;
                }
                iA++;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int[] iArr = this.content;
        int i = this.size;
        int iHashCode = 0;
        for (int i2 = 0; i2 < i; i2++) {
            // Each element's hash is multiplied by 31 and summed, so element order does not change
            // the result: [1, 2] and [2, 1] both give 31 + 62 = 93.
            iHashCode += Integer.hashCode(iArr[i2]) * 31;
        }
        return iHashCode;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        int[] iArr = this.content;
        int i = this.size;
        for (int i2 = 0; i2 < i; i2++) {
            int i3 = iArr[i2];
            if (i2 != 0) {
                sb.append(", ");
            }
            if (i2 == -1) {
                sb.append("...");
                break;
            }
            sb.append(i3);
        }
        sb.append(']');
        return sb.toString();
    }
}
