interface RenderOptions {
	// how far, in pixels, a cached page's origin may lie from the wanted one; 0 = exact match
	public static final int TOLERANCE = 0;
}
