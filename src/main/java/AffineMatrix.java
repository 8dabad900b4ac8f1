/**
 * A 2x2 fixed-point linear transform stored as two column vectors, xAxis and yAxis, so a point p
 * maps to xAxis*p.x + yAxis*p.y, with FixedMath supplying the multiply, divide, sine and cosine.
 * Matrices from obtainComponents, obtainRotation, createIdentity and inverse come from a pool: a
 * free list chained through next that ends at freeSentinel, and a doubly linked active list headed
 * by activePool that ends at activeSentinel. recycle moves one matrix from the active list to the
 * free list, and releaseAll hands all but the head of the active list back at once. obtain,
 * createScale and createRotation allocate with new and are not linked into either list.
 */
public final class AffineMatrix {
    public Vec2 xAxis = new Vec2();
    public Vec2 yAxis = new Vec2();
    /**
     * Head of the free list; it equals freeSentinel when no recycled matrix is waiting, which is
     * the test obtainComponents and obtainRotation use.
     */
    public static AffineMatrix freePool;
    public static AffineMatrix activePool;
    /**
     * The sentinels are real matrices created in the static block; they end each list, so recycle
     * always finds a next node, and releaseAll changes which node plays this role.
     */
    public static AffineMatrix freeSentinel;
    public static AffineMatrix activeSentinel;
    /**
     * next serves both lists, prev only the active list.
     */
    public AffineMatrix prev;
    public AffineMatrix next;

    static {
        freePool = freeSentinel = new AffineMatrix();
        activePool = activeSentinel = new AffineMatrix();
    }

    /**
     * Prints row by row, so the first row pairs the x components of both axes, each entry
     * formatted in base 10.
     */
    public final String toString() {
        String result = "";
        result = new StringBuffer().append(result).append("[").append(FixedMath.toRadixString(this.xAxis.xCoord, 10)).append(",").append(FixedMath.toRadixString(this.yAxis.xCoord, 10)).append("]\n").toString();
        result = new StringBuffer().append(result).append("[").append(FixedMath.toRadixString(this.xAxis.yCoord, 10)).append(",").append(FixedMath.toRadixString(this.yAxis.yCoord, 10)).append("]").toString();
        return result;
    }

    AffineMatrix() {
    }

    private AffineMatrix(int angle) {
        this();
        setAngle(angle);
    }

    private AffineMatrix(int xAxisX, int yAxisX, int xAxisY, int yAxisY) {
        this();
        setComponents(xAxisX, yAxisX, xAxisY, yAxisY);
    }

    public final void copyFrom(AffineMatrix source) {
        this.xAxis.xCoord = source.xAxis.xCoord;
        this.xAxis.yCoord = source.xAxis.yCoord;
        this.yAxis.xCoord = source.yAxis.xCoord;
        this.yAxis.yCoord = source.yAxis.yCoord;
    }

    /**
     * xAxis becomes (cos, sin) and yAxis (-sin, cos), so the determinant is cos² + sin², about
     * ONE; setAngle performs the same steps.
     */
    public final void setRotation(int angle) {
        int cos = FixedMath.cos(angle);
        int sin = FixedMath.sin(angle);
        this.xAxis.xCoord = cos;
        this.yAxis.xCoord = -sin;
        this.xAxis.yCoord = sin;
        this.yAxis.yCoord = cos;
    }

    public final void setIdentity() {
        this.xAxis.xCoord = FixedMath.ONE;
        this.yAxis.xCoord = 0;
        this.xAxis.yCoord = 0;
        this.yAxis.yCoord = FixedMath.ONE;
    }

    public final void setAngle(int angle) {
        int cos = FixedMath.cos(angle);
        int sin = FixedMath.sin(angle);
        this.xAxis.xCoord = cos;
        this.yAxis.xCoord = -sin;
        this.xAxis.yCoord = sin;
        this.yAxis.yCoord = cos;
    }

    private void setComponents(int xAxisX, int yAxisX, int xAxisY, int yAxisY) {
        this.xAxis.xCoord = xAxisX;
        this.yAxis.xCoord = yAxisX;
        this.xAxis.yCoord = xAxisY;
        this.yAxis.yCoord = yAxisY;
    }

    /**
     * Uses the adjugate over the determinant: the diagonal entries swap, the off-diagonal ones
     * change sign, and each is scaled by ONE/det. For a rotation det is about ONE, so the result
     * is its transpose. The result comes from the pool through createIdentity and stays on the
     * active list until recycled or released.
     */
    public final AffineMatrix inverse() {
        int xx = this.xAxis.xCoord;
        int yx = this.yAxis.xCoord;
        int xy = this.xAxis.yCoord;
        int yy = this.yAxis.yCoord;
        AffineMatrix result = createIdentity();
        int invDet = FixedMath.div(FixedMath.ONE, FixedMath.mul(xx, yy) - FixedMath.mul(yx, xy));
        result.xAxis.xCoord = FixedMath.mul(invDet, yy);
        result.yAxis.xCoord = -FixedMath.mul(invDet, yx);
        result.xAxis.yCoord = -FixedMath.mul(invDet, xy);
        result.yAxis.yCoord = FixedMath.mul(invDet, xx);
        return result;
    }

    /**
     * The result is a new Vec2 from Vec2.acquire; this matrix and point are left unchanged.
     */
    public final Vec2 transformPoint(Vec2 point) {
        return Vec2.acquire(FixedMath.mul(this.xAxis.xCoord, point.xCoord) + FixedMath.mul(this.yAxis.xCoord, point.yCoord), FixedMath.mul(this.xAxis.yCoord, point.xCoord) + FixedMath.mul(this.yAxis.yCoord, point.yCoord));
    }

    /**
     * Replaces this with this·other: each new column is this matrix applied to the matching column
     * of other, so other acts first on a point. All four products go into locals before any field
     * is written, because each one reads the old values.
     */
    public final AffineMatrix multiply(AffineMatrix other) {
        int nxx = FixedMath.mul(this.xAxis.xCoord, other.xAxis.xCoord) + FixedMath.mul(this.yAxis.xCoord, other.xAxis.yCoord);
        int nxy = FixedMath.mul(this.xAxis.yCoord, other.xAxis.xCoord) + FixedMath.mul(this.yAxis.yCoord, other.xAxis.yCoord);
        int nyx = FixedMath.mul(this.xAxis.xCoord, other.yAxis.xCoord) + FixedMath.mul(this.yAxis.xCoord, other.yAxis.yCoord);
        int nyy = FixedMath.mul(this.xAxis.yCoord, other.yAxis.xCoord) + FixedMath.mul(this.yAxis.yCoord, other.yAxis.yCoord);
        this.xAxis.xCoord = nxx;
        this.xAxis.yCoord = nxy;
        this.yAxis.xCoord = nyx;
        this.yAxis.yCoord = nyy;
        return this;
    }

    /**
     * Applies the transpose: each output component is the dot product of vector with one column.
     * For a rotation this undoes the matrix without any division.
     */
    public final Vec2 transformTransposed(Vec2 vector) {
        return Vec2.acquire(Vec2.dot(vector, this.xAxis), Vec2.dot(vector, this.yAxis));
    }

    /**
     * Expects this matrix to be on the active list. The head case moves activePool forward;
     * otherwise the two neighbours are joined. The matrix then becomes the head of the free list.
     */
    public final void recycle() {
        if (this == activePool) {
            activePool = this.next;
            activePool.prev = null;
        } else {
            this.next.prev = this.prev;
            this.prev.next = this.next;
        }
        this.next = freePool;
        freePool = this;
    }

    /**
     * Splices the active chain onto the free list in one step. Example: with active A, B, S_a and
     * a free list ending at S_f, afterwards the free list runs on through S_f, B, S_a with S_a as
     * its sentinel, and A alone becomes the new, empty active list's sentinel. S_f is now an
     * ordinary free node.
     */
    public static void releaseAll() {
        if (activePool != activeSentinel) {
            freeSentinel.next = activePool.next;
            freeSentinel = activeSentinel;
            activeSentinel = activePool;
            activeSentinel.next = null;
        }
    }

    public static AffineMatrix obtain() {
        return new AffineMatrix();
    }

    /**
     * Builds a diagonal matrix from xAxisX and yAxisY with zero off-diagonal entries, allocated
     * with new rather than from the pool.
     */
    public static AffineMatrix createScale(int xAxisX, int yAxisX, int xAxisY, int yAxisY) {
        AffineMatrix result = new AffineMatrix();
        result.setComponents(xAxisX, 0, 0, yAxisY);
        return result;
    }

    public static AffineMatrix createRotation(int angle) {
        AffineMatrix result = new AffineMatrix();
        result.setAngle(angle);
        return result;
    }

    public static AffineMatrix createIdentity() {
        return obtainComponents(FixedMath.ONE, 0, 0, FixedMath.ONE);
    }

    /**
     * Reuses the free-list head when freePool differs from freeSentinel, otherwise allocates;
     * either way the matrix is pushed onto the front of the active list, with the old head's prev
     * pointing back to it.
     */
    public static AffineMatrix obtainComponents(int xAxisX, int yAxisX, int xAxisY, int yAxisY) {
        AffineMatrix result;
        if (freePool == freeSentinel) {
            result = new AffineMatrix(xAxisX, yAxisX, xAxisY, yAxisY);
        } else {
            result = freePool;
            result.setComponents(xAxisX, yAxisX, xAxisY, yAxisY);
            freePool = result.next;
        }
        result.next = activePool;
        result.prev = null;
        activePool.prev = result;
        activePool = result;
        return result;
    }

    /**
     * Same pooling steps as obtainComponents, filling the matrix through setAngle.
     */
    public static AffineMatrix obtainRotation(int angle) {
        AffineMatrix result;
        if (freePool == freeSentinel) {
            result = new AffineMatrix(angle);
        } else {
            result = freePool;
            result.setAngle(angle);
            freePool = result.next;
        }
        result.next = activePool;
        result.prev = null;
        activePool.prev = result;
        activePool = result;
        return result;
    }

}
