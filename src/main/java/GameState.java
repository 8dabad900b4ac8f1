/**
 * Settings record whose constructor gives each field a default: no owner, position (0, 0), zero
 * angle and damping, sleep allowed, and paused, dead and staticBody false.
 */
public final class GameState {
	public GameCanvas owner;

	public Vec2 position;

	public int angle;

	public int linearDamping;

	public int angularDamping;

	public boolean allowSleep;

	public boolean paused;

	public boolean dead;

	public boolean staticBody;

	public GameState() {
		this.owner = null;
		this.position = Vec2.fromXY(0, 0);
		this.angle = 0;
		this.linearDamping = 0;
		this.angularDamping = 0;
		this.allowSleep = true;
		this.paused = false;
		this.dead = false;
		this.staticBody = false;
	}
}
