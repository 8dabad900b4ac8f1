public final class AffineMatrix {
    public Vec2 xAxis = new Vec2();
    public Vec2 yAxis = new Vec2();
    public static AffineMatrix freePool;
    public static AffineMatrix activePool;
    public static AffineMatrix freeSentinel;
    public static AffineMatrix activeSentinel;
    public AffineMatrix prev;
    public AffineMatrix next;

    public final String toString() {
        String result = "";
        result = new StringBuffer().append(result).append("[").append(FixedMath.toRadixString(this.xAxis.x, 10)).append(",").append(FixedMath.toRadixString(this.yAxis.x, 10)).append("]\n").toString();
        result = new StringBuffer().append(result).append("[").append(FixedMath.toRadixString(this.xAxis.y, 10)).append(",").append(FixedMath.toRadixString(this.yAxis.y, 10)).append("]").toString();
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
        this.xAxis.x = source.xAxis.x;
        this.xAxis.y = source.xAxis.y;
        this.yAxis.x = source.yAxis.x;
        this.yAxis.y = source.yAxis.y;
    }

    public final void setRotation(int angle) {
        int cos = FixedMath.cos(angle);
        int sin = FixedMath.sin(angle);
        this.xAxis.x = cos;
        this.yAxis.x = -sin;
        this.xAxis.y = sin;
        this.yAxis.y = cos;
    }

    // 16384 is 1.0 in the 14-bit fixed-point format
    public final void setIdentity() {
        this.xAxis.x = 16384;
        this.yAxis.x = 0;
        this.xAxis.y = 0;
        this.yAxis.y = 16384;
    }

    public final void setAngle(int angle) {
        int cos = FixedMath.cos(angle);
        int sin = FixedMath.sin(angle);
        this.xAxis.x = cos;
        this.yAxis.x = -sin;
        this.xAxis.y = sin;
        this.yAxis.y = cos;
    }

    private void setComponents(int xAxisX, int yAxisX, int xAxisY, int yAxisY) {
        this.xAxis.x = xAxisX;
        this.yAxis.x = yAxisX;
        this.xAxis.y = xAxisY;
        this.yAxis.y = yAxisY;
    }

    public final AffineMatrix inverse() {
        int xx = this.xAxis.x;
        int yx = this.yAxis.x;
        int xy = this.xAxis.y;
        int yy = this.yAxis.y;
        AffineMatrix result = createIdentity();
        int invDet = FixedMath.divide(16384, FixedMath.multiply(xx, yy) - FixedMath.multiply(yx, xy));
        result.xAxis.x = FixedMath.multiply(invDet, yy);
        result.yAxis.x = -FixedMath.multiply(invDet, yx);
        result.xAxis.y = -FixedMath.multiply(invDet, xy);
        result.yAxis.y = FixedMath.multiply(invDet, xx);
        return result;
    }

    public final Vec2 transformPoint(Vec2 point) {
        return Vec2.of(FixedMath.multiply(this.xAxis.x, point.x) + FixedMath.multiply(this.yAxis.x, point.y), FixedMath.multiply(this.xAxis.y, point.x) + FixedMath.multiply(this.yAxis.y, point.y));
    }

    public final AffineMatrix multiply(AffineMatrix other) {
        int nxx = FixedMath.multiply(this.xAxis.x, other.xAxis.x) + FixedMath.multiply(this.yAxis.x, other.xAxis.y);
        int nxy = FixedMath.multiply(this.xAxis.y, other.xAxis.x) + FixedMath.multiply(this.yAxis.y, other.xAxis.y);
        int nyx = FixedMath.multiply(this.xAxis.x, other.yAxis.x) + FixedMath.multiply(this.yAxis.x, other.yAxis.y);
        int nyy = FixedMath.multiply(this.xAxis.y, other.yAxis.x) + FixedMath.multiply(this.yAxis.y, other.yAxis.y);
        this.xAxis.x = nxx;
        this.xAxis.y = nxy;
        this.yAxis.x = nyx;
        this.yAxis.y = nyy;
        return this;
    }

    public final Vec2 transformVector(Vec2 vector) {
        return Vec2.of(Vec2.dot(vector, this.xAxis), Vec2.dot(vector, this.yAxis));
    }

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

    public static void compactPool() {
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
        return obtainComponents(16384, 0, 0, 16384);
    }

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
