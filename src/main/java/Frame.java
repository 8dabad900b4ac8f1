/**
 * A rigid transform: a position and a rotation. World point = position + rotation * local point.
 */
public final class Frame {
    public Vec2 position;
    public AffineMatrix rotation;

    /** Next free scratch frame. */
    private Frame next;
    private static Frame freeList;

    private Frame() {
        position = Vec2.createEmpty();
        rotation = new AffineMatrix();
        rotation.setIdentity();
    }

    /** A frame kept across frames (its members are not pooled). */
    public static Frame create() {
        return new Frame();
    }

    /** A temporary identity frame; give it back with release(). */
    public static Frame createScratch() {
        Frame f = freeList;
        if (f == null) {
            return new Frame();
        }
        freeList = f.next;
        f.next = null;
        f.position.reset();
        f.rotation.setIdentity();
        return f;
    }

    public void release() {
        next = freeList;
        freeList = this;
    }

    /** position + rotation * v, as a pooled vector. */
    public static Vec2 localToWorld(Frame f, Vec2 v) {
        AffineMatrix r = f.rotation;
        return Vec2.acquire(
                f.position.xCoord + FixedMath.mul(r.xAxis.xCoord, v.xCoord) + FixedMath.mul(r.yAxis.xCoord, v.yCoord),
                f.position.yCoord + FixedMath.mul(r.xAxis.yCoord, v.xCoord) + FixedMath.mul(r.yAxis.yCoord, v.yCoord));
    }
}
