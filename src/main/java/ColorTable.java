interface ColorTable {
	public static final int[] COLORS = { -14650426, -4693958,
			-9017456, -10135936, -13492452, -9017456, -16777216 };

	// same colours as COLORS with alpha 0x3F
	public static final int[] TRANSLUCENT_COLORS = { 1059091398, 1069047866,
			1064724368, 1063605888, 1060249372, 1064724368, 1056964608 };
}
