public final class GameState {
	public GameCanvas owner;

	public Vec2 position;

	public int health;

	public int level;

	public int timer;

	public boolean active;

	public boolean paused;

	public boolean dead;

	public boolean visible;

	public GameState() {
		this.owner = null;
		this.position = Vec2.fromXY(0, 0);
		this.health = 0;
		this.level = 0;
		this.timer = 0;
		this.active = true;
		this.paused = false;
		this.dead = false;
		this.visible = false;
	}
}
