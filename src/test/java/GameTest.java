import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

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
    public void keysToggleOverviewAndFastForward() {
        toAim();
        boolean wide = Game.wideLayout;
        boolean fast = Game.fastForward;
        game.keyPressed(Canvas.KEY_NUM1);
        game.keyPressed(Canvas.KEY_NUM3);
        game.tick();
        assertTrue(Game.wideLayout != wide);
        assertTrue(Game.fastForward != fast);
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
        assertEquals(angle, Game.aimAngle);
        assertEquals(power, Game.power);
        assertEquals(0, Game.shotMode);
        assertEquals(-1, Game.stage);
        assertEquals(wide, Game.wideLayout);
        assertEquals(fast, Game.fastForward);
        assertFalse(Game.paused);
        assertEquals(Game.STATE_AIM, Game.getState());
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
