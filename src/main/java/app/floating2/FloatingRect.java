package app.floating2;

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
     * Each set mask bit keeps the source field instead of the passed value: 1 keeps x, 2 keeps y,
     * 4 keeps width, 8 keeps height. For example, mask 12 takes the new x and y and keeps width
     * and height.
     */
    public static FloatingRect copy$default(FloatingRect floatingRect, int i, int i2, int i3, int i4, int i5) {
        if ((i5 & 1) != 0) {
            i = floatingRect.x;
        }
        if ((i5 & 2) != 0) {
            i2 = floatingRect.y;
        }
        if ((i5 & 4) != 0) {
            i3 = floatingRect.width;
        }
        if ((i5 & 8) != 0) {
            i4 = floatingRect.height;
        }
        // With mask 0 no field is read, so this call is what makes a null source throw.
        floatingRect.getClass();
        return new FloatingRect(i, i2, i3, i4);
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
