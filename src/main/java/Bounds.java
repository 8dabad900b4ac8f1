/**
 * Axis-aligned box from min and max corners; the private constructor takes both through
 * Vec2.copyOf, which the copy constructor reuses, and toString prints them as min -> max.
 */
public final class Bounds {
	public Vec2 min;
	public Vec2 max;

	public final String toString() {
		return new StringBuffer().append(this.min)
				.append(" -> ").append(this.max).toString();
	}

	private Bounds(Vec2 from, Vec2 to) {
		this.min = Vec2.copyOf(from);
		this.max = Vec2.copyOf(to);
	}

	public Bounds(Bounds other) {
		this(other.min, other.max);
	}

	// The corners are not pooled, so a box may outlive the frame.
	public Bounds() {
		this.min = Vec2.createEmpty();
		this.max = Vec2.createEmpty();
	}

	public final boolean contains(Vec2 point) {
		// Edges count as inside.
		return point.xCoord <= this.max.xCoord && point.xCoord >= this.min.xCoord
				&& point.yCoord <= this.max.yCoord && point.yCoord >= this.min.yCoord;
	}
}
