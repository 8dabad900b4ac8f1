/**
 * Tests whether a point falls in an oriented box. The box centre is offset plus the frame
 * position; the point is taken relative to that centre, mapped through the inverted frame rotation
 * combined with transform, and compared with plus and minus extent on each axis. The temporary
 * vectors made for the centre, the relative point and the mapped point are released before the
 * result returns.
 */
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
		final Vec2 center = this.offset.plus(frame.position);
		Vec2 relative = loc.minus(center);
		AffineMatrix inverseRotation = frame.rotation.inverse();
		AffineMatrix axes;
		axes = this.transform;
		// product of the inverted frame orientation and this transform
		final int xAxisX = FixedMath.mul(inverseRotation.xAxis.xCoord, axes.xAxis.xCoord)
				+ FixedMath.mul(inverseRotation.yAxis.xCoord, axes.xAxis.yCoord);
		final int xAxisY = FixedMath.mul(inverseRotation.xAxis.yCoord, axes.xAxis.xCoord)
				+ FixedMath.mul(inverseRotation.yAxis.yCoord, axes.xAxis.yCoord);
		final AffineMatrix product = AffineMatrix.obtainComponents(xAxisX,
				FixedMath.mul(inverseRotation.xAxis.xCoord, axes.yAxis.xCoord)
						+ FixedMath.mul(inverseRotation.yAxis.xCoord, axes.yAxis.yCoord),
				xAxisY,
				FixedMath.mul(inverseRotation.xAxis.yCoord, axes.yAxis.xCoord)
						+ FixedMath.mul(inverseRotation.yAxis.yCoord, axes.yAxis.yCoord));
		final Vec2 vec = product.transformPoint(relative);
		// Inclusive on both sides, so extent acts as half the box size on each axis.
		final boolean overlapping = vec.xCoord <= this.extent.xCoord
				&& vec.xCoord >= -this.extent.xCoord && vec.yCoord <= this.extent.yCoord
				&& vec.yCoord >= -this.extent.yCoord;
		center.release();
		relative.release();
		vec.release();
		return overlapping;
	}
}
