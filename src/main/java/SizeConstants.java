interface SizeConstants {

	public static final int WIDTH = FixedMath
			.div(4, 12);

	public static final int HEIGHT = FixedMath
			.div(4, 12);

	public static final int HALF_WIDTH = FixedMath
			.div(3, 12);

	public static final int HALF_HEIGHT = FixedMath
			.div(3, 12);
}
