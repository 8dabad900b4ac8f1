/*
 * Exercises the fixed-point rigid-body world by building bodies from shapes, stepping it at the
 * fixed time step, and asserting on positions, velocities, contact flags and sleep state. Each
 * test gets a fresh Physics from makeWorld. Every step goes through the step helper, which calls
 * releaseAll on Vec2 and AffineMatrix after the world step. The last test instead runs the whole
 * game, with TestHost started before any Canvas exists, and checks that a contact between two game
 * objects lowers a target's health.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class PhysicsTest {
    /**
     * Fixed-point 1.0: ONE / 2 is 0.5, and the ONE / 32 tolerances used below are 1/32 of a unit.
     */
    private static final int ONE = 16384;
    private static final int DT = FixedPointConstants.TIME_STEP;

    private Physics world;

    @Before
    public void makeWorld() {
        world = new Physics();
    }

    /**
     * The position goes in through the GameState before createBody. Only dynamic bodies get
     * computeMass, so ground and the wall skip it.
     */
    private Body body(int x, int y, Shape shape, boolean dynamic) {
        GameState def = new GameState();
        def.position = Vec2.fromXY(x, y);
        Body b = world.createBody(def);
        b.setup(shape);
        if (dynamic) b.computeMass();
        return b;
    }

    private Body ground() {
        Shape s = Shape.polygon();
        // Half-extents 10 by 0.5 around the origin put the ground's top at y = 0.5, so a ball of
        // radius 0.5 rests at y = ONE.
        s.setBox(10 * ONE, ONE / 2);
        return body(0, 0, s, false);
    }

    private static Shape ball(int restitution) {
        Shape s = Shape.circle();
        s.radius = ONE / 2;
        s.density = ONE;
        s.restitution = restitution;
        return s;
    }

    private static Shape box(int hw, int hh) {
        Shape s = Shape.polygon();
        s.setBox(hw, hh);
        s.density = ONE;
        return s;
    }

    private void step() {
        world.step(DT);
        Vec2.releaseAll();
        AffineMatrix.releaseAll();
    }

    /** A body set up twice and then removed leaves nothing of itself in the world: a ball falls through where it was. */
    @Test
    public void bodySetUpTwiceIsGoneOnceRemoved() {
        Body ground = ground();
        Shape s = Shape.polygon();
        s.setBox(10 * ONE, ONE / 2);
        // A second setup on the same body before removal, so removal must clear what both setups
        // added.
        ground.setup(s);
        world.removeBody(ground);
        Body ball = body(0, 2 * ONE, ball(0), true);
        for (int i = 0; i < 40; i++) {
            step();
        }
        // Starting at y = 2, the ball must pass y = -1 within 40 steps, well through the ground's
        // former top at 0.5.
        assertTrue(ball.transform.position.yCoord < -ONE);
    }

    @Test
    public void ballBouncesLowerEachTimeAndSleeps() {
        ground();
        Body ball = body(0, 5 * ONE, ball(ONE / 2), true);
        int lowest = Integer.MAX_VALUE;
        int bounces = 0;
        int lastApex = 5 * ONE;
        int previousVy = 0;
        int previousY = 5 * ONE;
        int steps = 0;
        // Stops once the ball sleeps or after 21 * 20 = 420 steps.
        while (!ball.isAsleep() && steps++ < 21 * 20) {
            step();
            int y = ball.transform.position.yCoord;
            int vy = ball.linearVelocity.yCoord;
            lowest = Math.min(lowest, y);
            // Vertical velocity going from negative to positive marks a bounce, checked against
            // the height of the step before.
            if (previousVy < 0 && vy > 0) {
                // It turns back on the ground, not before it.
                assertEquals(ONE, previousY, ONE / 32);
                bounces++;
            }
            // Positive to non-positive marks an apex, and each must be lower than the last,
            // starting from the drop height of 5.
            if (previousVy > 0 && vy <= 0) {
                assertTrue("apex " + y + " not below " + lastApex, y < lastApex);
                lastApex = y;
            }
            previousVy = vy;
            previousY = y;
        }
        assertTrue("bounces " + bounces, bounces >= 2);
        assertTrue("sleeps", ball.isAsleep());
        // Resting on the ground's top (0.5) by its radius (0.5), and never deep in it.
        assertEquals(ONE, ball.transform.position.yCoord, ONE / 32);
        // ONE - ONE / 8 = 14336, so the ball may sink less than 1/8 unit into the ground.
        assertTrue("lowest " + lowest, lowest > ONE - ONE / 8);
        assertTrue(ball.inContact && ball.onGround);
    }

    @Test
    public void boxLandsFlatAndRests() {
        ground();
        // A 1 by 0.5 box resting on the top at 0.5 has its centre at 0.5 + 0.25 = 3 * ONE / 4, and
        // x must stay at 0.25, so no sliding.
        Body b = body(ONE / 4, 3 * ONE, box(ONE / 2, ONE / 4), true);
        for (int i = 0; i < 21 * 10 && !b.isAsleep(); i++) step();
        assertTrue("sleeps", b.isAsleep());
        assertEquals(3 * ONE / 4, b.transform.position.yCoord, ONE / 32);
        assertEquals(ONE / 4, b.transform.position.xCoord, ONE / 32);
        // The tolerance 16384 / 360 is 45 raw angle units.
        assertEquals(0, b.getAngle(), 16384 / 360);
    }

    @Test
    public void polygonsCollideAndSeparate() {
        // Centres start 4 apart and the boxes are 1 wide, so a gap of ONE is touching and the
        // assert allows at most 1/8 overlap.
        Body left = body(-2 * ONE, 5 * ONE, box(ONE / 2, ONE / 2), true);
        Body right = body(2 * ONE, 5 * ONE, box(ONE / 2, ONE / 2), true);
        left.setVelocity(Vec2.fromXY(6 * ONE, 0));
        right.setVelocity(Vec2.fromXY(-6 * ONE, 0));
        boolean touched = false;
        for (int i = 0; i < 21; i++) {
            step();
            int gap = right.transform.position.xCoord - left.transform.position.xCoord;
            assertTrue("overlap " + gap, gap > ONE - ONE / 8);
            touched |= left.inContact;
        }
        assertTrue(touched);
        assertTrue(left.linearVelocity.xCoord <= 0);
        assertTrue(right.linearVelocity.xCoord >= 0);
        // Equal masses, so the velocities after impact must nearly cancel.
        assertEquals(0, left.linearVelocity.xCoord + right.linearVelocity.xCoord, ONE / 16);
    }

    /**
     * A ball heading for another one closes the gap within the step, yet a wall turns it back
     * in that step: the other ball, never touched, stays still.
     */
    @Test
    public void pairTurnedAwayBeforeTouchingDoesNotBounce() {
        ground();
        Body still = body(0, ONE, ball(ONE), true);
        // The thrown ball's right edge at -0.1 meets the wall's left face, 0.4 - 0.5, and it sits
        // 0.1 above the resting ball's top at 1.5.
        Body thrown = body(-3 * ONE / 5, 2 * ONE + ONE / 10, ball(ONE / 2), true);
        body(2 * ONE / 5, 2 * ONE + ONE / 10, box(ONE / 2, ONE / 2), false);
        step();
        thrown.setVelocity(Vec2.fromXY(10 * ONE, 0));
        for (int i = 0; i < 3; i++) {
            step();
            assertEquals(0, still.linearVelocity.xCoord);
        }
        assertTrue(thrown.linearVelocity.xCoord < 0);
    }

    @Test
    public void filteredPairPassesThrough() {
        Body floor = ground();
        Shape s = ball(0);
        // The mask clears the floor's category bits within the low 16 bits, so the pair is
        // filtered out.
        s.maskBits = 0xFFFF & ~floor.categoryBits;
        Body ball = body(0, 3 * ONE, s, true);
        for (int i = 0; i < 42; i++) step();
        assertTrue(ball.transform.position.yCoord < -ONE);
        assertFalse(ball.inContact);
    }

    @Test
    public void removedBodyLeavesContacts() {
        Body floor = ground();
        Body ball = body(0, 2 * ONE, ball(0), true);
        for (int i = 0; i < 21 * 3 && !ball.isAsleep(); i++) step();
        assertTrue(ball.isAsleep());
        assertNotNull(ball.contactInfo);
        // Removing the floor must clear contactInfo on both bodies and wake the ball. It then has
        // to fall more than a quarter unit in 10 steps.
        world.removeBody(floor);
        assertNull(ball.contactInfo);
        assertNull(floor.contactInfo);
        assertFalse("woken", ball.isAsleep());
        int y = ball.transform.position.yCoord;
        for (int i = 0; i < 10; i++) step();
        assertTrue(ball.transform.position.yCoord < y - ONE / 4);
    }

    @Test
    public void polygonMassAndCentroid() {
        // Right triangle (0,0),(2,0),(0,2): area 2, centroid (2/3, 2/3).
        Shape s = Shape.polygon();
        s.addVertex(Vec2.fromXY(0, 0));
        s.addVertex(Vec2.fromXY(2 * ONE, 0));
        s.addVertex(Vec2.fromXY(0, 2 * ONE));
        s.density = 3 * ONE;
        Body b = body(ONE, ONE, s, true);
        // Mass is area 2 times density 3 = 6, within 8 raw units. The world centre on x is the
        // body position 1 plus 2/3.
        assertEquals(6 * ONE, b.getMass(), 8);
        assertEquals(2 * ONE / 3, b.sweep.localCenter.xCoord, 8);
        assertEquals(2 * ONE / 3, b.sweep.localCenter.yCoord, 8);
        assertEquals(ONE + 2 * ONE / 3, b.sweep.worldCenter.xCoord, 8);
        assertFalse(b.isFixed());
    }

    /** In the running game, a block thrown at another one hurts it through their contact. */
    @Test
    public void contactBetweenActorsDamagesABreakable() throws InterruptedException {
        TestHost.start();
        Game.stepByHand = true;
        // Cleared so that the Game read back after init and resume is the one this run built.
        GloftRATS.canvas = null;
        GloftRATS midlet = new GloftRATS();
        midlet.init();
        midlet.resume();
        Game game = GloftRATS.canvas;
        // One FIRE press and release, then up to 400 ticks until the game reaches STATE_AIM.
        int fire = game.getKeyCode(Canvas.FIRE);
        game.keyPressed(fire);
        game.tick();
        game.keyReleased(fire);
        for (int i = 0; i < 400 && Game.getState() != Game.STATE_AIM; i++) game.tick();
        Game.hitsEnabled = true; // as in play, from the first launch on
        // Two blocks high above the level, 100 px apart.
        GameCanvas thrown = GameCanvas.createCanvas(2, 1, new int[] {900, 100, 40, 0, 0, 0, 0}, 900);
        GameCanvas target = GameCanvas.createCanvas(2, 1, new int[] {901, 200, 40, 0, 0, 0, 0}, 901);
        thrown.body.setVelocity(Vec2.fromXY(20 * ONE, 0));
        int health = target.health;
        // Health must stay unchanged on every tick until the target records the thrown block as an
        // attacker, for at most 21 ticks.
        for (int i = 0; i < 21 && !target.hasAttacker(thrown); i++) {
            assertEquals(health, target.health);
            game.tick();
        }
        assertTrue(target.hasAttacker(thrown));
        assertTrue(target.health < health);
    }
}
