interface FixedPointConstants {
	public static final int SHIFT = FixedMath.div(1, 5);

	public static final int MAX_SPEED = FixedMath.div(1, 128);

	public static final int MAX_RANGE = FixedMath.div(16384, 344064);

	// converts world coordinates to screen pixels
	public static final int WORLD_TO_PIXEL = FixedMath.div(16384, 682);

	public static final int TURN_RATE = FixedMath.div(96, 100);
}
