public final class CollisionChecker {
	public AffineMatrix transform;
	public Vec2 offset;
	public Vec2 extent;

	public CollisionChecker() {
		this.transform = AffineMatrix.obtain();
		this.offset = new Vec2();
		this.extent = new Vec2();
	}

	public final boolean overlaps(Vec2 loc, Frame frame) {
		final Vec2 listCount = this.offset.plus(frame.position);
		Vec2 listCapacity = loc.minus(listCount);
		AffineMatrix listLock = frame.orientation.inverse();
		AffineMatrix array;
		array = this.transform;
		// product of the inverted frame orientation and this transform
		final int n1 = FixedMath.mul(listLock.xAxis.x, array.xAxis.x)
				+ FixedMath.mul(listLock.yAxis.x, array.xAxis.y);
		final int c1 = FixedMath.mul(listLock.xAxis.y, array.xAxis.x)
				+ FixedMath.mul(listLock.yAxis.y, array.xAxis.y);
		final AffineMatrix product = AffineMatrix.obtainComponents(n1,
				FixedMath.mul(listLock.xAxis.x, array.yAxis.x)
						+ FixedMath.mul(listLock.yAxis.x, array.yAxis.y),
				c1,
				FixedMath.mul(listLock.xAxis.y, array.yAxis.x)
						+ FixedMath.mul(listLock.yAxis.y, array.yAxis.y));
		final Vec2 vec = product.apply(listCapacity);
		final boolean overlapping = vec.x <= this.extent.x
				&& vec.x >= -this.extent.x && vec.y <= this.extent.y
				&& vec.y >= -this.extent.y;
		listCount.release();
		listCapacity.release();
		vec.release();
		return overlapping;
	}
}
