import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game started behind the start-up check (init, resume), driven by key codes through the
 * Canvas key methods and by frames through Game.tick.
 */
public class GameTest {

    private GloftRATS midlet;
    private Game game;

    @BeforeClass
    public static void host() throws InterruptedException {
        TestHost.start();
    }

    @Before
    public void start() {
        Game.stepByHand = true;
        GloftRATS.canvas = null;
        midlet = new GloftRATS();
        midlet.init();
        midlet.resume();
        game = GloftRATS.canvas;
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            game.tick();
        }
    }

    /** Ticks until the game is in state s; fails after max frames. */
    private void until(int s, int max) {
        for (int i = 0; i < max && Game.getState() != s; i++) {
            game.tick();
        }
        assertEquals("state", s, Game.getState());
    }

    private void key(int action) {
        int code = game.getKeyCode(action);
        game.keyPressed(code);
        game.tick();
        game.keyReleased(code);
    }

    /** Skips the scene and waits for the first unit on the launcher. */
    private void toAim() {
        key(Canvas.FIRE);
        until(Game.STATE_AIM, 400);
    }

    /** Turns the aim to angle (a multiple of Game.AIM_STEP away) with LEFT or RIGHT held. */
    private void aim(int angle) {
        int code = game.getKeyCode(angle < Game.aimAngle ? Canvas.LEFT : Canvas.RIGHT);
        game.keyPressed(code);
        while (Game.aimAngle != angle) {
            game.tick();
        }
        game.keyReleased(code);
    }

    /** Loads a level, waits for the first unit on the launcher and fires it; returns the unit. */
    private GameCanvas fire(int level, int angle, int pullFrames) {
        Game.loadLevel(level);
        until(Game.STATE_AIM, 400);
        aim(angle);
        shoot(pullFrames);
        return Game.currentUnit;
    }

    private void shoot(int pullFrames) {
        int fire = game.getKeyCode(Canvas.FIRE);
        game.keyPressed(fire);
        ticks(pullFrames);
        game.keyReleased(fire);
        game.tick();
    }

    @Test
    public void sceneRunsUntilDoneThenFirstLevel() {
        assertEquals(Game.STATE_SCENE, Game.getState());
        assertTrue(Game.elasticMode);
        int frames = 0;
        for (; frames < 400 && Game.getState() == Game.STATE_SCENE; frames++) {
            game.tick();
        }
        // The scene's arm record ends it after 3 + 2 seconds.
        assertTrue(frames >= 5000 / Game.FRAME_MS);
        assertEquals(Game.STATE_LOAD, Game.getState());
        assertFalse(Game.elasticMode);
        assertEquals(0, Game.levelIndex);
    }

    @Test
    public void aimAndReleaseLaunchesAUnitThatFliesAndLands() {
        toAim();
        int angle = Game.aimAngle;
        int left = game.getKeyCode(Canvas.LEFT);
        game.keyPressed(left);
        ticks(3);
        game.keyReleased(left);
        assertTrue(Game.aimAngle < angle);

        int fire = game.getKeyCode(Canvas.FIRE);
        game.keyPressed(fire);
        ticks(8);
        assertTrue(Game.shotMode != 0);
        assertTrue(Game.power > Game.minPower() && Game.power <= Game.maxPower());
        game.keyReleased(fire);
        assertEquals(3, Game.stage);
        game.tick();

        assertEquals(Game.STATE_FLIGHT, Game.getState());
        assertEquals(1, Game.unitIndex);
        GameCanvas unit = Game.currentUnit;
        assertTrue(unit == Game.units[0]);
        assertTrue(Game.stage < 3);
        int x = unit.posX;
        ticks(5);
        assertTrue("flies forward", unit.posX > x);
        int highest = unit.posY;
        for (int i = 0; i < 300 && Game.isAlive(unit) && unit.posY <= highest + (20 << 14); i++) {
            highest = Math.min(highest, unit.posY);
            game.tick();
        }
        assertTrue("comes down again", unit.posY > highest);
        until(Game.STATE_LOAD, 600);
        assertEquals(1, Game.currentIndex);
        assertEquals(1, Game.turnCount);
    }

    @Test
    public void fireInFlightUsesTheAbility() {
        toAim();
        shoot(10);
        ticks(10);
        assertFalse(Game.currentUnit.engaged);
        key(Canvas.FIRE);
        assertTrue(Game.currentUnit.engaged);
    }

    @Test
    public void hitOnEnemyRaisesScoreAndKillCount() {
        toAim();
        shoot(10);
        GameCanvas enemy = firstEnemy();
        int score = Game.score;
        int kills = Game.killCount;
        for (int i = 0; i < 100 && enemy.health > 0; i++) {
            enemy.applyDamage(Game.currentUnit, 40 << 14, Vec2.fromXY(0, 16384), Vec2.fromXY(0, 0));
        }
        assertEquals(0, enemy.health);
        game.tick();
        assertTrue(Game.score >= score + 5000);
        assertEquals(kills + 1, Game.killCount);
    }

    @Test
    public void lastEnemyGoneLoadsNextLevel() {
        toAim();
        GameCanvas[] first = Game.units;
        Game.maxFallTime = 500;
        for (GameCanvas e = firstEnemy(); e != null; e = firstEnemy()) {
            e.health = 0;
            game.tick();
        }
        shoot(5);
        // Level 1's scene plays in mode 0: the hint caption shows before the arm lets go.
        until(Game.STATE_SCENE, 200);
        assertEquals(0, Game.cutscene);
        boolean hint = false;
        for (int i = 0; i < 400 && !Game.projectileFired; i++) {
            game.tick();
            hint |= Game.getText(120).equals(Game.caption);
        }
        assertTrue(hint);
        until(Game.STATE_LOAD, 600);
        assertEquals(1, Game.levelIndex);
        assertNotSame(first, Game.units);
        assertTrue(Game.enemiesLeft() > 0);
    }

    @Test
    public void unitsRunningOutRestartsTheLevel() {
        toAim();
        GameCanvas[] first = Game.units;
        int score = Game.score;
        for (int shot = 0; shot < first.length; shot++) {
            Game.maxFallTime = 500;
            shoot(2);
            assertEquals(Game.STATE_FLIGHT, Game.getState());
            until(Game.STATE_LOAD, 600);
            if (shot < first.length - 1) {
                until(Game.STATE_AIM, 400);
            }
        }
        assertEquals(0, Game.levelIndex);
        assertNotSame(first, Game.units);
        assertEquals(0, Game.unitIndex);
        assertEquals(score, Game.score);
        assertTrue(Game.team == Game.units && Game.turnOrder == Game.units);
    }

    @Test
    public void panelOpensAndChangesTab() {
        toAim();
        game.keyPressed(-6);
        assertTrue(Game.paused && Game.ready);
        assertEquals(0, Game.currentTab);
        key(Canvas.RIGHT);
        assertEquals(1, Game.currentTab);
        key(Canvas.LEFT);
        key(Canvas.LEFT);
        assertEquals(Game.panels.length - 1, Game.currentTab);
        key(Canvas.FIRE);
        assertFalse(Game.paused || Game.ready);
    }

    @Test
    public void pauseAndResumeKeepState() {
        toAim();
        int right = game.getKeyCode(Canvas.RIGHT);
        game.keyPressed(right);
        ticks(4);
        game.keyReleased(right);
        int angle = Game.aimAngle;
        int x = Game.units[1].posX;
        int y = Game.units[1].posY;
        midlet.pauseApp();
        assertTrue(Game.paused);
        ticks(20);
        midlet.resume();
        assertTrue(game == GloftRATS.canvas);
        int fire = game.getKeyCode(Canvas.FIRE);
        game.keyPressed(fire);
        game.keyReleased(fire);
        assertFalse(Game.paused);
        assertEquals(Game.STATE_AIM, Game.getState());
        assertEquals(angle, Game.aimAngle);
        assertEquals(x, Game.units[1].posX);
        assertEquals(y, Game.units[1].posY);
    }

    @Test
    public void keyOneTogglesOverview() {
        toAim();
        boolean wide = Game.wideLayout;
        game.keyPressed(Canvas.KEY_NUM1);
        game.tick();
        assertTrue(Game.wideLayout != wide);
    }

    /** The panel opened from the wide overview draws the level's units and enemies in its miniature. */
    @Test
    public void panelAfterOverviewShowsTheMiniature() {
        toAim();
        int[] panel = miniature();
        assertTrue(count(panel, 0xe03030) > 0 && count(panel, 0x4cc040) > 0);
    }

    /** Opens the panel from the wide overview; returns the pixels of its miniature. */
    private int[] miniature() {
        Game.wideLayout = false;
        game.keyPressed(Canvas.KEY_NUM1);
        game.tick();
        game.keyPressed(-6);
        game.tick();
        Image screen = Image.createImage(Game.SCREEN_W, Game.SCREEN_H);
        game.paint(screen.getGraphics());
        int[] panel = new int[147 * 72];
        screen.getRGB(panel, 0, 147, 13, 19, 147, 72);
        return panel;
    }

    private static int count(int[] pixels, int rgb) {
        int n = 0;
        for (int i = 0; i < pixels.length; i++) {
            n += (pixels[i] & 0xffffff) == rgb ? 1 : 0;
        }
        return n;
    }

    @Test
    public void unmappedKeyChangesNothing() {
        toAim();
        int angle = Game.aimAngle;
        int power = Game.power;
        boolean wide = Game.wideLayout;
        boolean fast = Game.fastForward;
        game.keyPressed(Canvas.KEY_NUM0);
        game.keyReleased(Canvas.KEY_NUM0);
        game.keyPressed(Canvas.KEY_NUM9);
        game.keyReleased(Canvas.KEY_NUM9);
        game.keyPressed(Canvas.KEY_NUM3);
        game.keyReleased(Canvas.KEY_NUM3);
        assertEquals(angle, Game.aimAngle);
        assertEquals(power, Game.power);
        assertEquals(0, Game.shotMode);
        assertEquals(-1, Game.stage);
        assertEquals(wide, Game.wideLayout);
        assertEquals(fast, Game.fastForward);
        assertFalse(Game.paused);
        assertEquals(Game.STATE_AIM, Game.getState());
    }

    @Test
    public void walkInAndCompanionRunWithNoKey() {
        key(Canvas.FIRE);
        GameCanvas companion = actor(-4);
        int x = companion.posX;
        for (int i = 0; i < 105 && !Game.landed; i++) {
            // The aim waits for the companion, whose jump crosses the line of fire.
            assertTrue(Game.getState() != Game.STATE_AIM);
            game.tick();
        }
        assertTrue(Game.landed);
        assertTrue(Game.player.animator.getAnimation() != 5);
        assertTrue(companion.posX != x);
    }

    /** Sub-type 2 (level 1's first unit) stops in the air on FIRE, then drops once its animation ends. */
    @Test
    public void stoppedUnitFallsAgainAfterItsAnimation() {
        GameCanvas unit = fire(1, -2944, 25);
        ticks(12);
        key(Canvas.FIRE);
        assertTrue(unit.engaged);
        int y = unit.posY;
        ticks(3);
        assertEquals(y, unit.posY);
        boolean landed = false;
        for (int i = 0; i < 30 && !landed; i++) {
            game.tick();
            landed = unit.body != null && unit.posY > y + (40 << 14) && unit.body.linearVelocity.yCoord >= 0;
        }
        // It falls under gravity onto what lies below, and stops there.
        assertTrue(landed && unit.posY < 300 << 14);
    }

    /** Sub-type 4 (level 1's second unit): FIRE, in flight or once it has landed, sets it off once; then it dies. */
    @Test
    public void blastUnitGoesOffOnceAndDies() {
        for (int landed = 0; landed < 2; landed++) {
            fire(1, -2944, 25);
            until(Game.STATE_AIM, 600);
            shoot(25);
            GameCanvas unit = Game.currentUnit;
            ticks(12);
            for (int i = 0; i < 100 && landed == 1 && !(unit.body.inContact && unit.body.onGround); i++) {
                game.tick();
            }
            assertTrue(landed == 0 || unit.body.onGround);
            key(Canvas.FIRE);
            assertTrue(unit.engaged);
            int blasts = 0;
            for (int i = 0; i < 40 && Game.isAlive(unit); i++) {
                game.tick();
                blasts += unit.health == 0 && unit.animator.getAnimation() == 6 ? 1 : 0;
            }
            assertEquals(1, blasts);
            assertFalse(Game.isAlive(unit));
        }
    }

    /** The multi-kill bonus (1000) counts the kills of one shot only. */
    @Test
    public void multiKillBonusCountsOneShot() {
        toAim();
        Game.maxFallTime = 500;
        shoot(2);
        int score = Game.score;
        firstEnemy().health = 0;
        game.tick();
        firstEnemy().health = 0;
        game.tick();
        assertEquals(score + 11000, Game.score);
        until(Game.STATE_AIM, 600);
        Game.maxFallTime = 500;
        shoot(2);
        score = Game.score;
        firstEnemy().health = 0;
        game.tick();
        assertEquals(score + 5000, Game.score);
    }

    /** The ball (level 1) is set moving by a unit fired at it (short of the companion above it). */
    @Test
    public void ballMovesWhenHit() {
        fire(1, -3200, 2);
        GameCanvas ball = actor(17);
        int x = ball.posX;
        for (int i = 0; i < 40 && ball.posX == x; i++) {
            game.tick();
        }
        assertTrue(ball.posX != x);
    }

    /** A unit leaves the bumper (level 1) faster than it came, pushed away from the bumper. */
    @Test
    public void bumperPushesTheUnitAway() {
        GameCanvas unit = fire(1, -3072, 20);
        GameCanvas bumper = actor(12);
        int before = 0;
        for (int i = 0; i < 40 && !bumper.hasAttacker(unit); i++) {
            before = -away(unit, bumper);
            game.tick();
        }
        game.tick();
        assertTrue(before > 0 && away(unit, bumper) > before * 6 / 5);
    }

    /** Speed of unit away from other's centre (world units, 14-bit; y up). */
    private static int away(GameCanvas unit, GameCanvas other) {
        long dx = unit.posX - other.posX;
        long dy = other.posY - unit.posY;
        long length = (long) Math.sqrt((double) (dx * dx + dy * dy));
        return (int) ((unit.body.linearVelocity.xCoord * dx + unit.body.linearVelocity.yCoord * dy) / length);
    }

    /** A unit in the blower's zone (level 1) is carried along its stream, away from the blower. */
    @Test
    public void blowerCarriesAUnitAlongItsStream() {
        GameCanvas unit = fire(1, -2944, 25);
        GameCanvas blower = actor(14);
        Vec2 zone = blower.areaBody.transform.position;
        unit.body.tryMove(zone, 0);
        unit.body.linearVelocity.reset();
        ticks(10);
        long dx = zone.xCoord - blower.body.transform.position.xCoord;
        long dy = zone.yCoord - blower.body.transform.position.yCoord;
        assertTrue(unit.body.linearVelocity.xCoord * dx + unit.body.linearVelocity.yCoord * dy > 0);
    }

    /** Level 1's platform 53 turns in path mode 4 at 2 degrees a frame; its body turns with it. */
    @Test
    public void modeFourPlatformTurnsWithItsPath() {
        Game.loadLevel(1);
        GameCanvas platform = null;
        for (GameCanvas a = GameCanvas.instances[1]; a != null; a = a.nextActor) {
            platform = a.kind == 11 && a.posX < 150 << 14 ? a : platform;
        }
        for (int frame = 1; frame <= 300; frame++) {
            game.tick();
            assertTrue(Math.abs(platform.body.sweep.angle - frame * 2 * Factors.STEP) < 16384);
        }
    }

    /** Watching a flying unit, the companion takes the pose of its angle: at 45 degrees, one pair out from 14. */
    @Test
    public void companionWatchesTheUnitAtItsAngle() {
        toAim();
        shoot(10);
        ticks(3);
        GameCanvas companion = actor(-4);
        GameCanvas unit = Game.currentUnit;
        Vec2 at = companion.body.transform.position;
        unit.body.tryMove(Vec2.fromXY(at.xCoord + 30 * 682, at.yCoord + 30 * 682), 0);
        unit.body.linearVelocity.reset();
        game.tick();
        assertEquals(15, companion.animator.getAnimation());
    }

    /** A fan in the panel's miniature is drawn at the miniature's quarter scale: 20x20 becomes 5x5. */
    @Test
    public void fanInTheMiniatureIsDrawnAtItsScale() {
        Game.loadLevel(1);
        until(Game.STATE_AIM, 400);
        int fan = count(miniature(), 0x404080);
        assertTrue(fan > 0 && fan <= 25);
    }

    /** A particle burst whose first and last frame are the same flies and is drawn in that frame. */
    @Test
    public void singleFrameBurstFliesAndIsDrawn() {
        Image screen = Image.createImage(Game.SCREEN_W, Game.SCREEN_H);
        FixedMath.graphics = screen.getGraphics();
        ProjectileGroup burst = ProjectileGroup.createWave(Vec2.fromXY(60 * 682, -100 * 682), Game.spriteSets[5], 2, 2);
        burst.update();
        burst.draw(0, 0);
        int[] pixels = new int[Game.SCREEN_W * Game.SCREEN_H];
        screen.getRGB(pixels, 0, Game.SCREEN_W, 0, 0, Game.SCREEN_W, Game.SCREEN_H);
        assertTrue(count(pixels, 0xffa040) > 0);
    }

    private static GameCanvas actor(int kind) {
        for (GameCanvas a = GameCanvas.instances[1]; a != null; a = a.nextActor) {
            if (a.kind == kind) {
                return a;
            }
        }
        return null;
    }

    private static GameCanvas firstEnemy() {
        for (GameCanvas a = GameCanvas.instances[1]; a != null; a = a.nextActor) {
            if (a.kind == 3 && a.health > 0) {
                return a;
            }
        }
        return null;
    }
}
