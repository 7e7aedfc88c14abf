/*
 * Immutable rectangle value with position and size, with equality based on its fields. The copy
 * method builds a variant that takes new values, or keeps source values, field by field.
 */
package app.floating2;

import java.util.Objects;

public final class FloatingRect {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public FloatingRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Each set bit of keepMask keeps the source field instead of the passed value: 1 keeps x, 2
     * keeps y, 4 keeps width, 8 keeps height. For example, mask 12 takes the new x and y and keeps
     * width and height.
     */
    public static FloatingRect copy(FloatingRect source, int x, int y, int width, int height, int keepMask) {
        if ((keepMask & 1) != 0) {
            x = source.x;
        }
        if ((keepMask & 2) != 0) {
            y = source.y;
        }
        if ((keepMask & 4) != 0) {
            width = source.width;
        }
        if ((keepMask & 8) != 0) {
            height = source.height;
        }
        // With mask 0 the source is never read above, so this check still rejects a null source.
        Objects.requireNonNull(source);
        return new FloatingRect(x, y, width, height);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FloatingRect)) {
            return false;
        }
        FloatingRect floatingRect = (FloatingRect) obj;
        return this.x == floatingRect.x && this.y == floatingRect.y && this.width == floatingRect.width && this.height == floatingRect.height;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the order x, y, width, height with factor 31, matching equals.
        // For example (1,2,3,4) gives ((1*31+2)*31+3)*31+4 = 31810.
        return Integer.hashCode(this.height) + ((Integer.hashCode(this.width) + ((Integer.hashCode(this.y) + (Integer.hashCode(this.x) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("FloatingRectV8(x=");
        sb.append(this.x);
        sb.append(", y=");
        sb.append(this.y);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(")");
        return sb.toString();
    }
}
