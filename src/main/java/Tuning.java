interface Tuning {
	// Drag gain k of a fan (force -m*v*k): 21.0 = 1/dt, so the drag removes the velocity it
	// opposes within one physics step.
	public static final int impulseFactor = 344064;
}
