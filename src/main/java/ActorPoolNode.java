/**
 * Pooled record of two bodies, three points, a count and a buffer. acquire pops a node from the
 * static free list, or allocates one when freeHead equals sentinel, then pushes it onto the used
 * list.
 */
public final class ActorPoolNode {
	public Body first;
	public Body second;
	public Vec2 leftPoint;
	public Vec2 rightPoint;
	public Vec2 origin;
	public int count;
	public Buffer buffer;

	public static ActorPoolNode freeHead; // free list head
	public static ActorPoolNode usedHead; // used list head
	public static ActorPoolNode sentinel;
	public static ActorPoolNode spare;

	public ActorPoolNode next;

	ActorPoolNode() {
		this.origin = new Vec2();
		this.buffer = new Buffer();
	}

	public static ActorPoolNode acquire() {
		ActorPoolNode node;

		if (freeHead == sentinel) {
			node = new ActorPoolNode();
		} else {
			node = freeHead;
			freeHead = node.next;
		}

		node.next = usedHead;
		usedHead = node;

		return node;
	}
}
