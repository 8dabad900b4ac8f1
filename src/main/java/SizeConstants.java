/**
 * Ratios from FixedMath.div; ProjectileGroup.draw multiplies wide-layout pixel positions and sizes
 * by the WIDE pair.
 */
interface SizeConstants {

	public static final int WIDE_SCALE_X = FixedMath
			.div(4, 12);

	public static final int WIDE_SCALE_Y = FixedMath
			.div(4, 12);

	public static final int COMPACT_SCALE_X = FixedMath
			.div(3, 12);

	public static final int COMPACT_SCALE_Y = FixedMath
			.div(3, 12);
}
