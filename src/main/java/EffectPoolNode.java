/**
 * Pool node carrying a body, origin and size vectors and a buffer, linked by next; the constructor
 * allocates both vectors and the buffer.
 */
public final class EffectPoolNode {
	public Body head;

	public Vec2 origin;

	public Vec2 size;

	public Buffer buffer;

	public static EffectPoolNode freeHead;

	public static EffectPoolNode usedHead;

	public static EffectPoolNode sentinel;

	public static EffectPoolNode spare;

	public EffectPoolNode next;

	EffectPoolNode() {
		this.origin = new Vec2();
		this.size = new Vec2();
		this.buffer = new Buffer();
	}
}
