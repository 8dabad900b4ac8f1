interface Factors {
	// One degree in turn units: a level's speed value in degrees per frame times STEP is the
	// angle added every frame.
	public static final int STEP = FixedMath.degreesToAngle(1);
}
