/**
 * Mutable 2D vector of fixed-point ints with a pool behind it. plus, minus, scale, negate, copy,
 * zero and perpendicular all return vectors from acquire, which reuses a node from the free list
 * or allocates one, then pushes it on the head of the active list. release moves one node back to
 * the free list, and releaseAll hands over the whole active list at once. createEmpty, copyOf,
 * fromXY and the constructors build vectors outside both lists. Each list ends in a sentinel node
 * made in the static block, and prev/next link whichever list a node is on.
 */
public final class Vec2 {

    /**
     * Counts vectors that acquire had to allocate because the free list was empty; reuse leaves it
     * unchanged.
     */
    public static int allocatedCount;
    /**
     * Free list: singly linked through next from freeHead, and empty when freeHead reaches
     * freeSentinel.
     */
    public static Vec2 freeHead;
    /**
     * Active list: doubly linked from activeHead down to the activeTail sentinel.
     */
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

    private Vec2(int x, int y) {
        xCoord = x;
        yCoord = y;
    }

    public final void reset() {
        xCoord = 0;
        yCoord = 0;
    }

    public final void set(int x, int y) {
        xCoord = x;
        yCoord = y;
    }

    public final void copyFrom(Vec2 source) {
        xCoord = source.xCoord;
        yCoord = source.yCoord;
    }

    /**
     * These return a new pooled vector and leave both operands alone, unlike addInPlace and
     * scaleInPlace.
     */
    public final Vec2 plus(Vec2 other) {
        return acquire(xCoord + other.xCoord, yCoord + other.yCoord);
    }

    public final Vec2 minus(Vec2 other) {
        return acquire(xCoord - other.xCoord, yCoord - other.yCoord);
    }

    public final Vec2 scale(int factor) {
        return acquire(FixedMath.mul(xCoord, factor), FixedMath.mul(yCoord, factor));
    }

    public final Vec2 negate() {
        return acquire(-xCoord, -yCoord);
    }

    public final Vec2 addInPlace(Vec2 other) {
        xCoord += other.xCoord;
        yCoord += other.yCoord;
        return this;
    }

    public final Vec2 scaleInPlace(int factor) {
        xCoord = FixedMath.mul(xCoord, factor);
        yCoord = FixedMath.mul(yCoord, factor);
        return this;
    }

    /** Scales this vector in place so that its length becomes len. */
    public final void setLength(int len) {
        // Scales by len/current using a 64-bit product; a zero or negative length leaves the
        // vector as is. If length() returns 5 for (3,4), len 10 gives (6,8).
        int current = length();
        if (current > 0) {
            xCoord = (int) ((long) xCoord * len / current);
            yCoord = (int) ((long) yCoord * len / current);
        }
    }

    public final int length() {
        return FixedMath.length(xCoord, yCoord);
    }

    public final int lengthSquared() {
        return FixedMath.mul(xCoord, xCoord) + FixedMath.mul(yCoord, yCoord);
    }

    /**
     * Returns the length before scaling. Below 1 it returns 0 and leaves the vector unchanged;
     * otherwise it multiplies both components by one reciprocal.
     */
    public final int normalize() {
        int len;
        if ((len = length()) < 1) {
            return 0;
        }
        int inverse;
        int x = xCoord;
        int y = yCoord;
        inverse = FixedMath.div(FixedMath.ONE, len);
        xCoord = FixedMath.mul(x, inverse);
        yCoord = FixedMath.mul(y, inverse);
        return len;
    }

    public final Vec2 copy() {
        return acquire(xCoord, yCoord);
    }

    public final String toString() {
        return (new StringBuffer()).append("(").append(FixedMath.toRadixString(xCoord, 10)).append(",").append(FixedMath.toRadixString(yCoord, 10)).append(")").toString();
    }

    public static final int dot(Vec2 a, Vec2 b) {
        return FixedMath.mul(a.xCoord, b.xCoord) + FixedMath.mul(a.yCoord, b.yCoord);
    }

    public static final int cross(Vec2 a, Vec2 b) {
        return FixedMath.mul(a.xCoord, b.yCoord) - FixedMath.mul(a.yCoord, b.xCoord);
    }

    /**
     * Components are (v.y, -v.x), each passed through FixedMath.mul with ONE.
     */
    public static final Vec2 perpendicular(Vec2 v, int i) {
        return acquire(FixedMath.mul(FixedMath.ONE, v.yCoord), -FixedMath.mul(FixedMath.ONE, v.xCoord));
    }

    /**
     * Detaches this node from the active list without putting it on the free list. It writes
     * next.prev unconditionally, so the node must have a successor, which the tail sentinel
     * provides for acquired nodes.
     */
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
        // In the head case the new head's prev is cleared, matching the null prev that acquire
        // gives the head.
        if (this == activeHead) {
            activeHead = next;
            activeHead.prev = null;
        } else {
            next.prev = prev;
            prev.next = next;
        }
        // Pushed at the free head, so the next acquire reuses this node first.
        next = freeHead;
        freeHead = this;
    }

    /**
     * Recycles the active list in constant time by rotating sentinels. The current head becomes
     * the sentinel of the new, empty active list, and the nodes after it through the old active
     * sentinel are chained after the old free sentinel. The old active sentinel then becomes the
     * free sentinel, and the old free sentinel becomes an ordinary free node. Vectors from acquire
     * before this call may be handed out again.
     */
    public static final void releaseAll() {
        // With nothing acquired, head and tail are the same sentinel and nothing moves.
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

    public static final Vec2 copyOf(Vec2 source) {
        return new Vec2(source.xCoord, source.yCoord);
    }

    public static final Vec2 fromXY(int x, int y) {
        return new Vec2(x, y);
    }

    public static final Vec2 zero() {
        return acquire(0, 0);
    }

    // Takes a vector from the free list (or allocates one) and pushes it onto the active list.
    public static final Vec2 acquire(int x, int y) {
        Vec2 vec2;
        // Allocation happens only when the free list is empty.
        if (freeHead == freeSentinel) {
            vec2 = new Vec2(x, y);
            allocatedCount++;
        } else {
            vec2 = freeHead;
            freeHead.set(x, y);
            freeHead = vec2.next;
        }
        // The new node becomes the active head, and the old head, at least the tail sentinel,
        // links back to it.
        vec2.next = activeHead;
        vec2.prev = null;
        activeHead.prev = vec2;
        activeHead = vec2;
        return vec2;
    }

}
