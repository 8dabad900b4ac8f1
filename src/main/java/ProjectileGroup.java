/**
 * Simulates and draws particles kept in parallel arrays of positions, velocities, timers and
 * optional frames, behaving by the mode its factory sets. createWave (mode 0) bursts particles
 * from a point, lets them drift under a constant acceleration while their timers run, then homes
 * each on a fixed screen point and retires it on arrival; the group finishes once all are retired.
 * createAimed (mode 2) adds particles at random spots on a segment every third update and respawns
 * each whose timer runs out.
 */
public final class ProjectileGroup implements ScalingConstants {
	private Vec2[] points;

	private Vec2[] velocities;

	/**
	 * Per-particle countdown: in mode 0 positive means still drifting, 0 means homing and negative
	 * means retired; in other modes a negative value triggers a respawn.
	 */
	private int[] timers;

	private int[] endpoints;

	/**
	 * Left null when maxFrame < minFrame, as createAimed arranges by passing -1; draw then uses
	 * minFrame for every particle.
	 */
	private int[] frameIndex;

	public boolean finished;

	public boolean fired;

	private Config sprite;

	private int minFrame, maxFrame;

	private int mode;

	private int capacity;

	private int count;

	private int tick;

	private Vec2 direction;

	private Vec2 acceleration;

	private int lifetime;

	private ProjectileGroup(int mode, int capacity, Config sprite, int minFrame, int maxFrame) {
		this.endpoints = new int[4];
		this.mode = mode;
		this.capacity = capacity;
		this.points = new Vec2[this.capacity];
		this.velocities = new Vec2[this.capacity];
		this.timers = new int[this.capacity];
		this.finished = false;

		if (maxFrame >= minFrame) {
			this.frameIndex = new int[this.capacity];
		}

		this.sprite = sprite;
		this.minFrame = minFrame;
		this.maxFrame = maxFrame;
		this.direction = new Vec2();
		this.acceleration = new Vec2();
		this.tick = 0;
		this.lifetime = 0;
	}

	/**
	 * Fills all 20 slots with particles at copies of origin, directions spaced i * 819 apart in
	 * the cos/sin argument, a random radius from quadScale / 4 up to quadScale, sextupleScale
	 * added to y, and timers from random(12, 19). It writes frameIndex, so it needs maxFrame >=
	 * minFrame.
	 */
	public static ProjectileGroup createWave(Vec2 origin, Config sprite,
			int minFrame, int maxFrame) {
		final int size = 20;
		final ProjectileGroup group = new ProjectileGroup(0, size, sprite, minFrame, maxFrame);
		for (int i = 0; i < size; ++i) {
			group.points[i] = Vec2.copyOf(origin);
			final int step = 819;
			final int radius = FixedMath.random(quadScale / 4, quadScale + 1);
			group.velocities[i] = Vec2.fromXY(FixedMath.mul(radius, FixedMath.cos(i * step)),
					FixedMath.mul(radius, FixedMath.sin(i * step)) + sextupleScale);
			group.timers[i] = FixedMath.random(12, 19);
			group.frameIndex[i] = FixedMath.random(minFrame, maxFrame + 1);
		}
		group.acceleration.set(0, negScale);
		group.count = size;
		return group;
	}

	/**
	 * Resizes the caller's direction vector to TIME_STEP in place, then turns lineLength into a
	 * step count, with capacity a third of it. Example: lineLength 300 with step length 10 gives
	 * lifetime 30 and room for 10 particles.
	 */
	public static ProjectileGroup createAimed(Vec2 from, Vec2 to, Vec2 direction,
			int lineLength, Config sprite, int maxFrame) {
		direction.setLength(FixedPointConstants.TIME_STEP);
		final int step = direction.length();
		final int noFrame = -1;
		final ProjectileGroup g = new ProjectileGroup(2,
				(lineLength /= step) / 3, null, 0, noFrame);
		g.endpoints[0] = from.xCoord;
		g.endpoints[1] = from.yCoord;
		g.endpoints[2] = to.xCoord;
		g.endpoints[3] = to.yCoord;
		g.direction.copyFrom(direction);
		g.lifetime = lineLength;
		return g;
	}

	public final void update() {
		int xo = 0, yo = 0;
		if (this.finished)
			return;
		// Homing target built from tile 4's screen position plus fixed offsets, scaled by 682; the
		// wide layout rescales it by Scale.scale and shifts it by xo and yo.
		final Vec2 viewCenter = Vec2.acquire((156 + GameCanvas.tileX[4]) * 682,
				(-20 * (Game.wideLayout ? Scale.scale : 1) + GameCanvas.tileY[4]) * 682);
		boolean anyActive = false;
		if (Game.wideLayout) {
			xo = -6820 * Scale.scale;
			yo = 68200 * Scale.scale;
			viewCenter.xCoord = viewCenter.xCoord * Scale.scale - xo;
			viewCenter.yCoord = viewCenter.yCoord * Scale.scale - yo;
		}
		for (int i = 0; i < this.count; ++i) {
			this.points[i].addInPlace(this.velocities[i]);
			// Mode 0 applies acceleration and counts down only while the timer is positive; other
			// modes do so every update, letting their timers go negative to trigger a respawn.
			if (this.timers[i] > 0 || this.mode != 0) {
				this.velocities[i].addInPlace(this.acceleration);
				--this.timers[i];
			}
			if (this.mode == 0) {
				if (++this.frameIndex[i] > this.maxFrame) {
					this.frameIndex[i] = this.minFrame;
				}
				if (this.timers[i] < 0) {
					continue;
				}
				anyActive = true;
				// A timer held at 0 no longer counts down, so the particle re-aims at viewCenter
				// every update at speed 21824 until it is close.
				if (this.timers[i] != 0) {
					continue;
				}
				this.fired = true;
				this.velocities[i].set(viewCenter.xCoord - this.points[i].xCoord,
						viewCenter.yCoord - this.points[i].yCoord);
				// Within one step of the target: vibrate, play a sound and retire. Example: from
				// 30000 away one capped step leaves 8176, which passes this test on the next
				// update.
				if (this.velocities[i].length() <= 21824) {
					Game.vibrate(500);
					Game.playSound(34, 5);
					this.timers[i] = -1;
				} else {
					this.velocities[i].setLength(21824);
				}
			} else {
				if (this.timers[i] >= 0) {
					continue;
				}
				// Respawn at a random point on the segment: fromWeight weights the first endpoint
				// and toWeight, the rest of FixedMath.ONE, the second.
				if (this.mode == 2) {
					final int fromWeight = FixedMath.random(0, 16385);
					final int toWeight = FixedMath.ONE - fromWeight;
					this.points[i].set(
							FixedMath.mul(fromWeight, this.endpoints[0])
									+ FixedMath.mul(toWeight, this.endpoints[2]),
							FixedMath.mul(fromWeight, this.endpoints[1])
									+ FixedMath.mul(toWeight, this.endpoints[3]));
					this.timers[i] = this.lifetime;
					if (this.frameIndex != null) {
						this.frameIndex[i] = FixedMath.random(this.minFrame,
								this.maxFrame + 1);
					}
				} else if (this.mode == 1) {
					this.timers[i] = 50;
					this.points[i].set(this.endpoints[0], this.endpoints[1]);
					final int step = 0;
					final int angle = step
							* FixedMath.random(zeroAngleValue, angle25Value);
					this.velocities[i].set(
							FixedMath.mul(octupleScale,
									FixedMath.cos(angle)),
							FixedMath.mul(octupleScale,
									FixedMath.sin(angle)));
				}
			}
		}
		// Mode 0 ends only when no particle still has a non-negative timer.
		if (!anyActive && this.mode == 0) {
			this.finished = true;
		}
		++this.tick;
		if (this.mode == 1 && this.tick == 25) {
			this.tick = 0;
			if (this.count < this.capacity) {
				for (int j = this.count; j < this.count + 6; ++j) {
					this.points[j] = Vec2.fromXY(0, 0);
					final int step = 0;
					final int angle = step
							* FixedMath.random(zeroAngleValue, angle25Value);
					this.velocities[j] = Vec2.fromXY(
							FixedMath.mul(octupleScale,
									FixedMath.cos(angle)),
							FixedMath.mul(octupleScale,
									FixedMath.sin(angle)));
					this.timers[j] = 50;
				}
				this.count += 6;
			}
		}
		if (this.mode == 2 && this.tick == 3) {
			this.tick = 0;
			if (this.count < this.capacity) {
				final int fromWeight = FixedMath.random(0, 16385);
				final int toWeight = FixedMath.ONE - fromWeight;
				this.points[this.count] = Vec2.fromXY(
						FixedMath.mul(fromWeight, this.endpoints[0])
								+ FixedMath.mul(toWeight, this.endpoints[2]),
						FixedMath.mul(fromWeight, this.endpoints[1])
								+ FixedMath.mul(toWeight, this.endpoints[3]));
				// The slot holds the group's direction object itself, not a separate vector.
				this.velocities[this.count] = this.direction;
				this.timers[this.count] = this.lifetime;
				if (this.frameIndex != null) {
					this.frameIndex[this.count] = FixedMath.random(this.minFrame,
							this.maxFrame + 1);
				}
				++this.count;
			}
		}
	}

	/**
	 * Converts each live particle to pixels with WORLD_TO_PIXEL, subtracting xo on x and flipping
	 * y around yo; the wide layout also scales by the WIDE factors, shifts by -10 and +100, and
	 * scales sprite and circle sizes to match.
	 */
	public final void draw(final int xo, final int yo) {
		final ProjectileGroup g = this;
		FixedMath.setColor(-4128786);
		for (int i = 0; i < g.count; ++i) {
			if (g.timers[i] >= 0) {
				int u, v;
				if (Game.wideLayout) {
					u = FixedMath.toInt((FixedMath.toInt(FixedMath
							.mul(g.points[i].xCoord, FixedPointConstants.WORLD_TO_PIXEL)) - xo)
							* SizeConstants.WIDE_SCALE_X);
					v = FixedMath.toInt((yo - FixedMath.toInt(FixedMath.mul(
							g.points[i].yCoord, FixedPointConstants.WORLD_TO_PIXEL))) * SizeConstants.WIDE_SCALE_Y);
					u -= 10;
					v += 100;
					if (g.sprite != null) {
						g.sprite.drawFrame(FixedMath.graphics,
								(g.frameIndex == null) ? g.minFrame
										: g.frameIndex[i], u, v, 0,
								FixedMath.toInt(100
										* SizeConstants.WIDE_SCALE_X));
					} else {
						final int size = 8;
						FixedMath.fillArc(u - 2, v - 2,
								FixedMath.toInt(size * SizeConstants.WIDE_SCALE_X),
								FixedMath.toInt(size * SizeConstants.WIDE_SCALE_X), 0, 360);
					}
				} else {
					u = FixedMath.toInt(FixedMath.mul(g.points[i].xCoord,
							FixedPointConstants.WORLD_TO_PIXEL)) - xo;
					v = yo - FixedMath.toInt(FixedMath.mul(g.points[i].yCoord, FixedPointConstants.WORLD_TO_PIXEL));
					if (g.sprite != null) {
						g.sprite.drawFrame(
								FixedMath.graphics,
								(g.frameIndex == null) ? g.minFrame : g.frameIndex[i],
								u, v, 0);
					} else {
						FixedMath.fillArc(u - 4, v - 4, 8, 8, 0, 360);
					}
				}
			}
		}
	}
}
