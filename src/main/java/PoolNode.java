/**
 * Pooled point-and-buffer node: acquire reuses the free list head unless freeHead equals sentinel,
 * in which case it allocates, and then pushes the node onto the used list.
 */
public class PoolNode {
	Vec2 point;
	Buffer buffer;
	public static PoolNode freeHead; // free list head
	public static PoolNode usedHead; // used list head
	public static PoolNode sentinel;
	public static PoolNode spare;

	public PoolNode next;

	PoolNode() {
		this.point = new Vec2();
		this.buffer = new Buffer();
	}

	public static PoolNode acquire() {
		PoolNode node;

		if (freeHead == sentinel) {
			node = new PoolNode();
		} else {
			node = freeHead;
			freeHead = node.next;
		}

		node.next = usedHead;
		usedHead = node;

		return node;
	}
}
