public final class Bounds {
	public Vec2 min;
	public Vec2 max;

	public final String toString() {
		String localString = "";
		localString = new StringBuffer().append(localString).append(this.min)
				.append(" -> ").append(this.max).toString();
		return localString;
	}

	private Bounds(Vec2 from, Vec2 to) {
		this.min = from.copy();
		this.max = to.copy();
	}

	public Bounds(Bounds other) {
		this(other.min, other.max);
	}

	public Bounds() {
		this.min = Vec2.obtain(0, 0);
		this.max = Vec2.obtain(0, 0);
	}

	public final boolean contains(Vec2 point) {
		return point.x <= this.max.x && point.x >= this.min.x
				&& point.y <= this.max.y && point.y >= this.min.y;
	}
}
