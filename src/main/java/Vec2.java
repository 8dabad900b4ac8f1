public final class Vec2 {

    public static int allocatedCount;
    public static Vec2 freeHead;
    public static Vec2 activeHead;
    public static Vec2 freeSentinel;
    public static Vec2 activeTail;
    public Vec2 prev;
    public Vec2 next;
    public int xCoord;
    public int yCoord;

    static {
        freeHead = freeSentinel = new Vec2();
        activeHead = activeTail = new Vec2();
    }

    Vec2() {
        this(0, 0);
    }

    private Vec2(int i, int j) {
        xCoord = i;
        yCoord = j;
    }

    public final void reset() {
        xCoord = 0;
        yCoord = 0;
    }

    public final void set(int i, int j) {
        xCoord = i;
        yCoord = j;
    }

    public final void copyFrom(Vec2 vec2) {
        xCoord = vec2.xCoord;
        yCoord = vec2.yCoord;
    }

    public final Vec2 plus(Vec2 vec2) {
        return acquire(xCoord + vec2.xCoord, yCoord + vec2.yCoord);
    }

    public final Vec2 minus(Vec2 vec2) {
        return acquire(xCoord - vec2.xCoord, yCoord - vec2.yCoord);
    }

    public final Vec2 scale(int i) {
        return acquire(FixedMath.mul(xCoord, i), FixedMath.mul(yCoord, i));
    }

    public final Vec2 negate() {
        return acquire(-xCoord, -yCoord);
    }

    public final Vec2 addInPlace(Vec2 vec2) {
        xCoord += vec2.xCoord;
        yCoord += vec2.yCoord;
        return this;
    }

    public final Vec2 scaleInPlace(int i) {
        xCoord = FixedMath.mul(xCoord, i);
        yCoord = FixedMath.mul(yCoord, i);
        return this;
    }

    /** Scales this vector in place so that its length becomes len. */
    public final void setLength(int len) {
        int l = length();
        if (l > 0) {
            xCoord = (int) ((long) xCoord * len / l);
            yCoord = (int) ((long) yCoord * len / l);
        }
    }

    public final int length() {
        return FixedMath.length(xCoord, yCoord);
    }

    public final int lengthSquared() {
        return FixedMath.mul(xCoord, xCoord) + FixedMath.mul(yCoord, yCoord);
    }

    public final int normalize() {
        int i;
        if ((i = length()) < 1) {
            return 0;
        }
        int j;
        int k = xCoord;
        int l = yCoord;
        j = FixedMath.div(16384, i);
        xCoord = FixedMath.mul(k, j);
        yCoord = FixedMath.mul(l, j);
        return i;
    }

    public final Vec2 copy() {
        return acquire(xCoord, yCoord);
    }

    public final String toString() {
        return (new StringBuffer()).append("(").append(FixedMath.toRadixString(xCoord, 10)).append(",").append(FixedMath.toRadixString(yCoord, 10)).append(")").toString();
    }

    public static final int dot(Vec2 vec2, Vec2 vec2_1) {
        return FixedMath.mul(vec2.xCoord, vec2_1.xCoord) + FixedMath.mul(vec2.yCoord, vec2_1.yCoord);
    }

    public static final int cross(Vec2 vec2, Vec2 vec2_1) {
        return FixedMath.mul(vec2.xCoord, vec2_1.yCoord) - FixedMath.mul(vec2.yCoord, vec2_1.xCoord);
    }

    public static final Vec2 perpendicular(Vec2 vec2, int i) {
        return acquire(FixedMath.mul(16384, vec2.yCoord), -FixedMath.mul(16384, vec2.xCoord));
    }

    public final void unlink() {
        next.prev = prev;
        if (this == activeHead) {
            activeHead = next;
        } else {
            prev.next = next;
        }
        next = null;
        prev = null;
    }

    // Removes this vector from the active list and pushes it onto the free list.
    public final void release() {
        if (this == activeHead) {
            activeHead = next;
            activeHead.prev = null;
        } else {
            next.prev = prev;
            prev.next = next;
        }
        next = freeHead;
        freeHead = this;
    }

    public static final void releaseLast() {
        if (activeHead != activeTail) {
            freeSentinel.next = activeHead.next;
            freeSentinel = activeTail;
            activeTail = activeHead;
            activeTail.next = null;
        }
    }

    public static final Vec2 createEmpty() {
        return new Vec2();
    }

    public static final Vec2 copyOf(Vec2 vec2) {
        return new Vec2(vec2.xCoord, vec2.yCoord);
    }

    public static final Vec2 fromXY(int i, int j) {
        return new Vec2(i, j);
    }

    public static final Vec2 zero() {
        return acquire(0, 0);
    }

    // Takes a vector from the free list (or allocates one) and pushes it onto the active list.
    public static final Vec2 acquire(int i, int j) {
        Vec2 vec2;
        int k = i;
        int l = j;
        if (freeHead == freeSentinel) {
            vec2 = new Vec2(k, l);
            allocatedCount++;
        } else {
            vec2 = freeHead;
            freeHead.set(k, l);
            freeHead = vec2.next;
        }
        vec2.next = activeHead;
        vec2.prev = null;
        activeHead.prev = vec2;
        activeHead = vec2;
        return vec2;
    }

}
