/**
 * Fixed ratios built once by FixedMath.div; TIME_STEP sets aimed projectile speed and
 * WORLD_TO_PIXEL converts positions in ProjectileGroup.draw.
 */
interface FixedPointConstants {
	public static final int MASS_DAMAGE_SCALE = FixedMath.div(1, 5);

	public static final int BLAST_DAMAGE_SCALE = FixedMath.div(1, 128);

	public static final int TIME_STEP = FixedMath.div(16384, 344064);

	// converts world coordinates to screen pixels
	public static final int WORLD_TO_PIXEL = FixedMath.div(16384, 682);

	public static final int TURN_RATE = FixedMath.div(96, 100);
}
