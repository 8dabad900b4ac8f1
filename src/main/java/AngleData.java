interface AngleData {
	// Scales of the limit above 20.0 for the six angle limits (1.0 each); entries 1, 2 and 4 are
	// not read.
	public static final int[] angles = { 16384, 16384, 16384, 16384, 16384, 16384 };
}
