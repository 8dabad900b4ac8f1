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
		AffineMatrix listLock = frame.rotation.inverse();
		AffineMatrix array;
		array = this.transform;
		// product of the inverted frame orientation and this transform
		final int n1 = FixedMath.mul(listLock.xAxis.xCoord, array.xAxis.xCoord)
				+ FixedMath.mul(listLock.yAxis.xCoord, array.xAxis.yCoord);
		final int c1 = FixedMath.mul(listLock.xAxis.yCoord, array.xAxis.xCoord)
				+ FixedMath.mul(listLock.yAxis.yCoord, array.xAxis.yCoord);
		final AffineMatrix product = AffineMatrix.obtainComponents(n1,
				FixedMath.mul(listLock.xAxis.xCoord, array.yAxis.xCoord)
						+ FixedMath.mul(listLock.yAxis.xCoord, array.yAxis.yCoord),
				c1,
				FixedMath.mul(listLock.xAxis.yCoord, array.yAxis.xCoord)
						+ FixedMath.mul(listLock.yAxis.yCoord, array.yAxis.yCoord));
		final Vec2 vec = product.transformPoint(listCapacity);
		final boolean overlapping = vec.xCoord <= this.extent.xCoord
				&& vec.xCoord >= -this.extent.xCoord && vec.yCoord <= this.extent.yCoord
				&& vec.yCoord >= -this.extent.yCoord;
		listCount.release();
		listCapacity.release();
		vec.release();
		return overlapping;
	}
}
