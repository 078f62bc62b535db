/*
 * Value object for a relative quadratic path command holding two offset pairs, (dx1, dy1) and
 * (dx2, dy2), with equality and hashing over all four floats.
 */
package unnamed;

public final class RelativeQuadTo extends PathCommand {
    public final float dx1;
    public final float dx2;
    public final float dy1;
    public final float dy2;

    public RelativeQuadTo(float f, float f2, float f3, float f4) {
        super(1);
        this.dx1 = f;
        this.dy1 = f2;
        this.dx2 = f3;
        this.dy2 = f4;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RelativeQuadTo)) {
            return false;
        }
        RelativeQuadTo relativeQuadTo = (RelativeQuadTo) obj;
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which keeps equals
        // consistent with Float.hashCode.
        if (Float.compare(this.dx1, relativeQuadTo.dx1) != 0 || Float.compare(this.dy1, relativeQuadTo.dy1) != 0 || Float.compare(this.dx2, relativeQuadTo.dx2) != 0 || Float.compare(this.dy2, relativeQuadTo.dy2) != 0) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Mixes the fields in the order dx1, dy1, dx2, dy2, passing 31 to each HashCodes.mix step.
        return Float.hashCode(this.dy2) + HashCodes.mix(this.dx2, HashCodes.mix(this.dy1, Float.hashCode(this.dx1) * 31, 31), 31);
    }

    public final String toString() {
        return "RelativeQuadTo(dx1=" + this.dx1 + ", dy1=" + this.dy1 + ", dx2=" + this.dx2 + ", dy2=" + this.dy2 + ")";
    }
}
