interface AngleData {
	// Scales of the camera's x scroll beyond 20.0 for the six layers (1.0 each); entries 1, 2 and 4
	// are not read.
	public static final int[] parallax = { 16384, 16384, 16384, 16384, 16384, 16384 };
}
