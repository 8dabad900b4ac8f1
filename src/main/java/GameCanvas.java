/*
 * Keeps game actors in four doubly linked lists whose heads sit in the static instances array, and
 * drives them through update and draw passes each frame. insertActor places an actor in its list
 * by that list's sort key, and unlink takes it out again, with nextActor as the forward link and
 * previousActor as the back link. The update loops walk lists 0 to 2, or only the active actors of list 1,
 * and the render loops draw the same lists in several passes around the Animator layer and an
 * overlay panel. The static block loads a bundled resource into a byte array once, when the class
 * is first used.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class GameCanvas extends Canvas implements BalanceTables, SizeConstants, ObjectTypes, FixedPointConstants, Runnable {
    /**
     * List heads indexed by listIndex: 0 to 2 are updated and drawn, and list 3 is only filled by
     * insertActor and emptied by removeAll.
     */
    static GameCanvas[] instances;
    /**
     * Shared by every actor. When set, most kinds skip painting, but kind 7 in the wide layout and
     * kind 4 in some cases paint only while it is set.
     */
    private static boolean hidden;
    /**
     * Per-tile offsets indexed by drawMode. In the default layout, tileX is subtracted from the x
     * pixel and tileY is added to the y pixel, for actors and buffered points alike.
     */
    static int[] tileX;
    static int[] tileY;
    static int[] altTileX;
    static int[] altTileY;
    /**
     * The trail actors (kind -3) of this shot and the last. updateState only uses currentTrail for
     * rotateList and accept; kind 9 actors call rotateList when they first wake, and also when they
     * die without ever having woken.
     */
    static GameCanvas currentTrail;
    static GameCanvas lastTrail;
    /**
     * While set, a player-controlled kind -4 actor in mode 0 turns its pose toward
     * Game.targetActor on every draw.
     */
    static boolean aiming;
    /**
     * fireAction copies a body origin into currentTrail.buffers[bufferIndex], keeps that index in
     * selectedUnit, then advances bufferIndex.
     */
    private Vec2[] buffers;
    private int bufferIndex;
    /**
     * Index into buffers of the point that also carries the animated sprite. The test is
     * selectedUnit > 0, so index 0 never gets the sprite.
     */
    private int selectedUnit;
    private int countA;
    GameCanvas partner;
    GameCanvas rival;
    GameCanvas slotC;
    private int countB;
    private int countC;
    /**
     * Shared source of fresh identifiers. configure takes frameTime++ as entityKey when no level
     * record is given. The spawn helpers and kind 29 write the current value into slot 0 of their
     * records and then increment it, so every caller gets a different number until the int wraps.
     */
    static int frameTime;
    /**
     * Multiplier that FixedMath.mul applies to the base health of kinds 2 and 28. Because it is
     * static, changing it affects every entity configured afterwards.
     */
    private static int baseScale;
    /**
     * The same kind of multiplier, used only for the four kind 3 health levels.
     */
    private static int speedScale;
    /**
     * Shared by all instances; configuring any kind -4 entity sets it back to 0.
     */
    static int dodgeCount;
    /**
     * Shared countdown for the kind 29 release: it is reloaded from params[8] every frame while
     * the arm unwinds, and it fires Game.projectile when it is decremented to exactly 0. It stops
     * decrementing once it reaches -7.
     */
    private static int releaseDelay;
    /**
     * Link to the following actor in the same list; null ends the walk.
     */
    GameCanvas nextActor;
    // previous actor in the same list
    private GameCanvas previousActor;
    /**
     * Index into instances of the list holding this actor, or -1 while it is in no list.
     */
    private int listIndex;
    /**
     * Taken from values[0] when a level record is given, otherwise from the frameTime counter.
     */
    int entityKey;
    /**
     * Sort key used only when the actor is in list 3.
     */
    private int layer;
    /**
     * Selects the drawing path in updateFrame. Only kind 8 and the kinds that break out of the
     * switch ever draw.
     */
    int kind;
    /**
     * Holds level pixels while configure runs (kinds 5 and 6 overwrite it with body-space
     * centroids), then gains 14 fraction bits at the end of configure. Kind -5 returns before that
     * shift, so its values stay unshifted.
     */
    int posX;
    int posY;
    /**
     * Recomputed at the start of every draw from posX/posY, so values written elsewhere do not
     * persist. Kind 27 shifts them further in place for the current frame.
     */
    private int screenX;
    private int screenY;
    /**
     * Picks the tile offset in the default layout. Kind 4 also treats tiles 0, 1, 4 and 5 as
     * special cases.
     */
    private int drawMode;
    /**
     * Per-actor parameters. Kind 27 uses params[7] as its on time and params[6] as its off time,
     * kind 12 stops moving while params[7] is 0, and kind 29 reads params[4] through params[8].
     * Kind -4 writes its landing position into params[1] and params[2].
     */
    int[] params;
    Animator animator;
    /**
     * Cached animation id that is compared with the animator's each frame to decide whether
     * loadSprite must run. Writing -1 makes the next comparison differ, which forces a sprite
     * reload.
     */
    int animation;
    /**
     * Last sprite frame passed to loadSprite. Kind 27 reuses it as a one-frame delay flag, and
     * kind 28 uses it to pick which smash counter to increase.
     */
    private int frame;
    /**
     * Records the spriteSets index that resources came from: spriteSetIndex = values[3] + 9 pairs with
     * spriteSets[values[3] + 9], and kind -4 stores 133 for spriteSets[133].
     */
    private int spriteSetIndex;
    /**
     * Sprite set that frames, outlines and sizes are read from. Each kind picks it by adding a
     * fixed base to values[3].
     */
    Config resources;
    private Image image;
    private int[] pixels;
    /**
     * Used as the current frame's width. Kinds -4, 18 and 19 set it here from
     * resources.frameWidth, and the other kinds read it after loadSprite to size their shapes.
     */
    int frameW;
    private int frameH;
    private int drawX;
    private int drawY;
    /**
     * Box used by kind 4. bounds[0] and bounds[1] offset its top-left corner from the screen
     * position, and bounds[2] and bounds[3] give its width and height. All four are scaled by
     * WIDE_SCALE_X/WIDE_SCALE_Y in the wide layout.
     */
    private int[] bounds;
    /**
     * Offsets that kind -4 reads from the player; they are shifted left by 14 before being added
     * to posX/posY. Kind 8 reloads them from resources entry 55.
     */
    private int[] decorPoints;
    /**
     * Shared pixel offsets: kind 29 adds them to its screen position, and kind 9 adds
     * anchorPoints[1] to the player's y when aiming its launch.
     */
    static int[] anchorPoints;
    /**
     * Main physics body. areaBody is a second body, created only by kind 14.
     */
    Body body;
    /**
     * Second body whose frame and collider define the push region for kind 14.
     */
    Body areaBody;
    /**
     * GameState handed to Game.world.createBody. Its owner is always set back to this instance.
     */
    GameState mover;
    private GameState auxMover;
    private Shape shape;
    private Shape shape2;
    /**
     * addAttacker marks the list full at 15 entries, so this array needs at least 15 slots.
     */
    private GameCanvas[] attackers;
    private boolean listFull;
    /**
     * Rotation rebuilt each frame by kind 29 from params[4] and progress; it orients the drawn
     * parts and the projectile's launch velocity.
     */
    AffineMatrix drawQuad;
    /**
     * Path anchors for the moving kinds 11 and 12. In modes 6 and 7 their coordinates can be
     * swapped so that the path runs from the lower to the upper corner.
     */
    private Vec2 pivot;
    private Vec2 endPoint;
    /**
     * Point where the flight states snap the body and fix it in place once it arrives.
     */
    private Vec2 target;
    /**
     * Scratch bounds shared by every instance and filled by body.computeBounds, so its contents
     * hold only until the next such call.
     */
    static Bounds scratchBounds;
    /**
     * Kind 9 in state 2 only loses health or wakes when contacts is positive and airTime is at
     * least 1.
     */
    int attackerCount;
    /**
     * Positive or -1 means alive for the off-level check, and 0 starts a kind's dying sequence.
     * Kind 9 drains it by frame time, and kind 18 treats a value of 1 as "not collected yet".
     */
    int health;
    /**
     * Used as the full-health reference: thirds pick damage sprites for kind 2, and one sixth caps
     * the loss per hit for kind 9.
     */
    private int fullHealth;
    int material;
    /**
     * Value written just before insertActor(this, 1): 1 for kind -4 after its landing animation, 3
     * when an exit is requested, and 4 for actors that have started dying.
     */
    private int phase;
    /**
     * Sub-type inside a kind. Kind 9 reads it from values[3], kind 3 from values[4], kind 17 fixes
     * it at 7, and kind 27 reuses it as the sprite transform code.
     */
    int subType;
    boolean engaged;
    /**
     * Set on the first hit, first push or fall-off. The first time it is set,
     * currentTrail.rotateList runs once, and kind 9 then switches to its hit animations.
     */
    private boolean awake;
    /**
     * When true, a kind 9 actor falling off the level earns no achievement.
     */
    private boolean hasDamaged;
    /**
     * Marks that the one-time death actions (score, sound, animation swap) have run. Later frames
     * only wait for the animation to end or for the next frame before moving the actor to list 3.
     */
    boolean dying;
    /**
     * Accumulates frame time while the body has positive weight; kind 9 dies when it passes
     * Game.maxFallTime, and it needs at least 1 before contact damage applies.
     */
    int airTime;
    /**
     * Launches of this unit; the kind 8 launch pass adds one each time the unit is fired.
     */
    int shotCount;
    /**
     * Chooses the collision outline: 0 is a box, 1 a circle of radius halfWidth, 2 a triangle with
     * its apex centred at the top, and 3 a triangle whose right side is vertical.
     */
    private int outlineType;
    int lastWorldX;
    int lastWorldY;
    int timer;
    /**
     * Kind -1 subtracts it from timer each frame; kind 9 with subtype 7 dies once it reaches 9.
     */
    int step;
    GameCanvas[] neighbors;
    int state;
    /**
     * Added to angle each frame. Kinds 11 and 12 wrap angle back by 16384 once it passes 16384,
     * and kind 16 clamps it between 0 and 4096.
     */
    private int angleSpeed;
    /**
     * Position along a moving path. The wraps below treat 16384 as one full lap and 8192 as half a
     * lap.
     */
    private int angle;
    /**
     * Base body angle that the rotating path states steer toward, and the hold time that kind 16
     * reloads into timer.
     */
    private int angleStep;
    private int attackType;
    /**
     * Per-kind strength: push magnitude for kinds 14, 15 and 27, speed cap for kind 17, score
     * value for kinds 18 and 20, and arm tension for kind 29, which counts down to 0 on release.
     */
    int power;
    /**
     * Forces health to 0 every frame while a body exists.
     */
    boolean exploded;
    /**
     * Stays -1 unless the first frame of kinds 2 and 1 provides decor points, in which case it is
     * a random number drawn from 0 to 3.
     */
    private int variantRoll;
    /**
     * Kind 8 advances and clamps it against posX; kind 29 ramps it between 0 and 800 or 500 to
     * tilt the arm by progress / 60.
     */
    int progress;
    /**
     * While positive, the animator is not advanced at the end of updateState; kind 9 in state 0
     * counts it down by frame time.
     */
    int pauseTime;
    boolean active;
    boolean started;
    /**
     * Actors tested each frame by the area kinds 14, 15 and 27. Null entries and actors without a
     * body are skipped.
     */
    private Vector canvases;
    ProjectileGroup projectiles;
    /**
     * Image parts drawn by kind 29: the base, the tip and arm placed along rotation, and the pivot
     * drawn with an extra tension rotation.
     */
    private RotatedImageCache groundLayer;
    private RotatedImageCache bottomLayer;
    private RotatedImageCache effectLayer;
    private RotatedImageCache gauge;
    private AffineMatrix clipTransform;
    /**
     * Centre of the kind 8 frame, computed as the frame offset plus half its size, and passed as
     * the pivot of bottomLayer.
     */
    private int frameCenterX;
    private int frameCenterY;
    /**
     * snapX/snapY keep the unscaled launcher start, while originX/originY are overwritten with the
     * scaled draw position when a scale flag is set.
     */
    static int snapX;
    /**
     * Fixed-point start of the kind 8 aim dots; dot n is placed at origin plus n steps.
     */
    static int originX;
    static int snapY;
    static int originY;
    /**
     * Aim vector; the dots step by its negation divided by 18, so they run opposite to it.
     */
    private static int aimDX;
    private static int aimDY;
    /**
     * The kind 8 gauge is drawn only when range exceeds a base reach, and aim power blends between
     * range and that base.
     */
    static int range;
    /**
     * Shared by every kind 8 actor: it cycles from 0 to 1500 only while Game.gameMode is 1, and is
     * held at 0 otherwise.
     */
    private static int blinkTimer;
    /**
     * Start point of the two extra line segments drawn in the compact layout.
     */
    private static int altOriginX;
    private static int altOriginY;
    private static String[] strings;
    private static byte[] data;
    private int paintCount = 0;
    private int frameDelay;
    private long limit;
    private static long elapsed;
    /**
     * Static and shared by every instance, yet the constructor sets it through this; startGame and
     * notifyDestroyed depend on it.
     */
    private static MIDlet midlet;
    private Image splash;
    /**
     * The only first payload byte that decrypt accepts.
     */
    private byte magic = 2;
    /**
     * RC4 permutation; rc4I and rc4J keep the stream position between rc4Crypt calls.
     */
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    // Message length in bits, 512 per processed block.
    private long byteCount;
    private int bufferLen;
    /**
     * Holds up to 63 pending bytes between sha1Update calls; sha1Finish sets it and schedule to
     * null.
     */
    private byte[] block;
    private int[] schedule;
    /**
     * Stays 0 during the splash and becomes 1 when run calls markStarted; several methods return
     * null, 0 or nothing until it is at least 1.
     */
    private static int startCount;
    private static int seed0 = -624049017;
    private static long seed1 = 1121050167;
    private static int seed2 = -353283240;
    private static long seed3 = -37735316;
    private static int expectedA = -270746416;
    private static long seed5 = 1788025160;
    private static int seed6 = 1545012694;
    private static long seed7 = 286419467;
    private static int seed8 = 872905187;
    private static long expectedB = 286419467;
    private static int seed10 = -2058878450;
    private static long seed11 = 317723113;
    private static int seed12 = 872905187;
    private static long expectedC = -2036665408;
    private static int seed14 = 298962123;
    private static long seed15 = -779149751;
    private static int seed16 = 1333439271;
    private static long seed17 = -37735316;
    private static int seed18 = 317504385;
    private static long seed19 = 19526;

    static {
        // Runs once, on first use of the class, before any list is touched.
        strings = new String[20];
        data = new byte[510];
        startCount = 0;
        instances = new GameCanvas[4];
        frameTime = 31337;
        baseScale = 16384;
        speedScale = 16384;
        Object key = null;
        byte[] scratch = new byte[510];
        InputStream in;
        try {
            in = "".getClass().getResourceAsStream("/_bb");
            in.read(data);
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * A new actor starts unlinked; insertActor sets the real list index.
     */
    GameCanvas() {
        this.listIndex = -1;
    }

    /**
     * The following actor is saved before updateState, so an actor may unlink itself during its update
     * without breaking the walk.
     */
    static final void updateAll() {
        for(int i = 0; i < 3; ++i) {
            GameCanvas following;
            for(GameCanvas actor = instances[i]; actor != null; actor = following) {
                following = actor.nextActor;
                actor.updateState();
            }
        }

    }

    /**
     * Walks only list 1; unlike updateAll, the next link is read after updateFrame returns.
     */
    static final void lateUpdateAll() {
        for(GameCanvas actor = instances[1]; actor != null; actor = actor.nextActor) {
            actor.updateFrame();
        }

    }

    /**
     * Draws lists 0 to 2 once with hidden set, then the Animator layer, then again with hidden
     * cleared, and, when the game is ready and not loading, a third time inside the panel clip
     * with Game.compactLayout set.
     */
    static final void render() {
        hidden = true;

        int y;
        for(y = 0; y < 3; ++y) {
            drawList(y);
        }

        Animator.draw(FixedMath.graphics, 0);
        hidden = false;

        for(y = 0; y < 3; ++y) {
            drawList(y);
        }

        if (!Game.loading && Game.ready) {
            Game.compactLayout = true;
            FixedMath.setColor(0);
            // The black rectangle covers rows 18 to 91 and the white one rows 19 to 90, so a
            // one-pixel black line stays above and below the white panel.
            FixedMath.fillRect(11, 18, 151, 74);
            // Clips to x 13 to 159, so later drawing stays inside the panel.
            FixedMath.setClip(13, 19, 147, 72);
            FixedMath.setColor(16777215);
            FixedMath.fillRect(11, 19, 151, 72);
            if (Game.panels[Game.currentTab] != null) {
                // Panel content starts at y 16 on tabs 0 and 2 and at y 19 on every other tab.
                y = 16;
                if (Game.currentTab != 0 && Game.currentTab != 2) {
                    y += 3;
                }

                Game.panels[Game.currentTab].drawFrame(FixedMath.graphics, 0, 11, y, 0);
            }

            for(y = 0; y < 3; ++y) {
                drawList(y);
            }

            // Restores the full 176 by 220 clip for the next frame.
            FixedMath.setClip(0, 0, Game.SCREEN_W, Game.SCREEN_H);
            Game.compactLayout = false;
        }

    }

    /**
     * Draws only the active actors of list 1, inside a clip inset 10 pixels from each side and
     * starting at y 50.
     */
    static final void renderScene() {
        FixedMath.setClip(10, 50, FixedMath.screenWidth() - 20, 220);

        GameCanvas actor;
        for(actor = instances[1]; actor != null; actor = actor.nextActor) {
            if (actor.active) {
                // In state 0, an idle kind 9 actor first has the scene's effect layer rasterized
                // and drawn, so that layer lies beneath it.
                if (actor.kind == 9 && !actor.dying && Game.getState() == 0) {
                    Game.scene.effectLayer.rasterize();
                    Game.scene.effectLayer.renderDefault();
                }

                // Kind 29 actors are drawn only in state 0; all other kinds are drawn in any
                // state.
                if (actor.kind != 29 || Game.getState() == 0) {
                    actor.draw();
                }
            }
        }

        FixedMath.setClip(0, 0, Game.SCREEN_W, Game.SCREEN_H);
    }

    /**
     * Like updateAll but limited to active actors of list 1, and it also saves the link first so
     * an actor may unlink itself.
     */
    static final void updateActive() {
        GameCanvas following;
        for(GameCanvas actor = instances[1]; actor != null; actor = following) {
            following = actor.nextActor;
            if (actor.active) {
                actor.updateState();
            }
        }

    }

    static final void lateUpdateActive() {
        for(GameCanvas actor = instances[1]; actor != null; actor = actor.nextActor) {
            if (actor.active) {
                actor.updateFrame();
            }
        }

    }

    /**
     * Only the hidden pass of render, with no Animator layer and no overlay.
     */
    static final void renderPass() {
        hidden = true;

        for(int list = 0; list < 3; ++list) {
            drawList(list);
        }

        hidden = false;
    }

    /**
     * Both branches walk the given list the same way; each draw is wrapped so that an exception in one
     * actor is printed and the rest of the list is still drawn.
     */
    private static void drawList(int list) {
        GameCanvas actor = instances[list];
        if (list == 1) {
            while(actor != null) {
                try {
                    actor.draw();
                } catch (Exception e) {
                    System.out.println("Actor.draw exception");
                }

                actor = actor.nextActor;
            }
        } else {
            while(actor != null) {
                try {
                    actor.draw();
                } catch (Exception e) {
                    System.out.println("Actor.draw exception");
                }

                actor = actor.nextActor;
            }
        }

    }

    /**
     * For each list it keeps unlinking the head until the head is null; this relies on each head's
     * listIndex equal to its list, since unlink uses listIndex to reset the head.
     */
    static final void removeAll() {
        for(int i = 0; i < 4; ++i) {
            for(int j = i; instances[j] != null; instances[i].unlink()) {
            }
        }

    }

    /**
     * Walks from the head past every actor whose key is less than or equal to actor's, so equal keys
     * keep their insertion order; with keys 1, 3, 3, 5, a new 3 goes between the second 3 and 5.
     * The actor must not already be in a list, as it is not unlinked first.
     */
    static final void insertActor(GameCanvas actor, int list) {
        actor.listIndex = list;
        GameCanvas prev = null;
        GameCanvas curr = instances[list];

        // each list is kept sorted by its own key
        if (list == 3) {
            for(; curr != null && actor.layer >= curr.layer; curr = curr.nextActor) {
                prev = curr;
            }
        } else if (list != 1) {
            for(; curr != null && actor.drawMode >= curr.drawMode; curr = curr.nextActor) {
                prev = curr;
            }
        } else {
            for(; curr != null && actor.phase >= curr.phase; curr = curr.nextActor) {
                prev = curr;
            }
        }

        // previousActor is the back link, so actor points back to prev and ahead to curr.
        actor.previousActor = prev;
        actor.nextActor = curr;
        if (prev == null) {
            instances[list] = actor;
        } else {
            prev.nextActor = actor;
        }

        if (curr != null) {
            curr.previousActor = actor;
        }

        // Actors moved into list 3 take their Body out of the world and drop the reference.
        if (list == 3 && actor.body != null) {
            Game.world.removeBody(actor.body);
            actor.body = null;
        }

    }

    /**
     * Only valid while linked: with listIndex -1 and no back link, the head update would index
     * instances at -1.
     */
    final void unlink() {
        if (previousActor != null) {
            previousActor.nextActor = nextActor;
        } else {
            instances[listIndex] = nextActor;
        }

        if (nextActor != null) {
            nextActor.previousActor = previousActor;
        }

        listIndex = -1;
        nextActor = null;
        previousActor = null;
    }

    /**
     * Calls configure with the same arguments and the flag set to true.
     */
    private void configureFull(int type, int[] values) {
        configure(type, values, true);
    }

    /*
     * Builds every kind of level object from a numeric kind and a level record. configure switches on
     * the kind to pick sprites, starting health, animation and, for most kinds, a physics body: a
     * GameState mover plus a Shape, registered through Game.world.createBody and linked back through
     * actorInfo and owner. Level coordinates come in as pixels; bodies get them multiplied by 682 with
     * y flipped against 360, and posX and posY are shifted left by 14 bits once the switch ends. The
     * full flag separates first-time allocation from re-setup: with full false, the params, mover,
     * shape and animator from an earlier full call are reused and only a new body is created. The
     * shared counter frameTime hands out fresh keys, and the two static spawn helpers build
     * short-lived entities through createCanvas.
     */

    // Sets the entity up from its kind and level data; full also allocates its physics objects
    public final void configure(int type, int[] values, boolean full) {
        kind = type;
        // Every kind starts with active matching Game.elasticMode. The same flag also switches
        // many shapes to category and mask 32768 further down.
        active = Game.elasticMode;
        if (values != null) {
            entityKey = values[0];
            posX = values[1];
            posY = values[2];
        } else {
            // Without a level record the key comes from the shared counter, and posX and posY keep
            // their earlier values.
            entityKey = frameTime++;
        }
        exploded = false;
        switch (kind) {
            // Kind -5 returns straight from the switch. It therefore skips the shift of posX and
            // posY by 14 and the groundLayer refresh that every other kind reaches after the
            // switch.
            case -5:
                drawMode = 4;
                phase = 4;
                // The group is built at the raw level position, with sprite set values[3].
                // values[4] and values[5] go straight to ProjectileGroup.createWave; spawnAt fills
                // them with 0 and 4.
                projectiles = ProjectileGroup.createWave(Vec2.fromXY(posX, posY), Game.spriteSets[values[3]], values[4], values[5]);
                return;
            // Kind -4 plays animation 23 on sprite set 133, has unlimited health and a circular
            // body. It is placed beside the first unit when one exists.
            case -4:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 1;
                    attackerCount = 0;
                    resources = Game.spriteSets[133];
                    health = Integer.MAX_VALUE;
                    dying = false;
                    animation = 23;
                    state = 0;
                    // Configuring any kind -4 object resets this shared counter for all instances.
                    dodgeCount = 0;
                    target = Vec2.fromXY(0, 0);
                    if (full) {
                        params = new int[3];
                        params[0] = entityKey;
                        bounds = new int[4];
                        bounds[0] = resources.frameOffsetX(frame);
                        bounds[1] = resources.frameOffsetY(frame);
                        frameW = resources.getFrameWidth(frame);
                        frameH = resources.getFrameHeight(frame);
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        // With no units yet the body starts at the origin. Otherwise it is placed
                        // to the right of Game.units[0] at the same height, and posX, posY and
                        // params[1..2] are worked back from that body position.
                        if (Game.unitCount == 0) {
                            mover.position = Vec2.fromXY(0, 0);
                        } else {
                            Vec2 leaderPos = Game.units[0].mover.position;
                            // The x offset is a fixed amount plus half the frame width, each
                            // converted with the 682 factor. For frameW 40, the second term adds
                            // 20 * 682 = 13640 to the leader's x.
                            mover.position = Vec2.fromXY(leaderPos.xCoord + FixedMath.mul(983040, 682) + frameW / 2 * 682, leaderPos.yCoord);
                            posX = FixedMath.mul(mover.position.xCoord, FixedPointConstants.WORLD_TO_PIXEL);
                            posY = 5898240 - FixedMath.mul(mover.position.yCoord, FixedPointConstants.WORLD_TO_PIXEL);
                            params[1] = FixedMath.toInt(posX);
                            params[2] = FixedMath.toInt(posY);
                        }
                        mover.staticBody = false;
                        mover.allowSleep = true;
                        mover.linearDamping = 0;
                        mover.angularDamping = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        spriteSetIndex = 133;
                        // The animator is only created when full is true, but the lines below use
                        // it on every call. A non-full call therefore relies on the animator left
                        // by an earlier full call.
                        animator = new Animator();
                    }
                    animator.setSprites(resources);
                    animator.play(animation, -1, true);
                    // The frame is taken from the animator after play has started, so loadSprite
                    // loads the first frame of animation 23 rather than frame 0.
                    frame = animator.getSpriteFrame();
                    loadSprite(frame);
                    if (full) {
                        // The radius is half of one pixel less than the frame width. For frameW
                        // 33: (33 - 1) * 682 / 2 = 10912.
                        int radius = (frameW - 1) * 682 / 2;
                        shape = Shape.circle();
                        shape.radius = radius;
                        shape.density = BalanceTables.DENSITY[8];
                        shape.friction = FixedMath.ONE;
                        shape.restitution = 8192;
                    }
                    // A new body is created on every call, full or not. Without full it reuses the
                    // mover and shape kept from the earlier full call.
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    break;
                }
            // Kind -3 loops animation 0 of common sprite set 6, then runs initBuffers; it creates
            // no body.
            case -3:
                resources = Game.commonSprites[6];
                animator = new Animator();
                animator.setSprites(resources);
                animator.play(0, 1, true);
                phase = 1;
                drawMode = 4;
                initBuffers();
                break;
            // Kind -2 only sets phase to 0 and keeps the rest of the state as it was.
            case -2:
                phase = 0;
                break;
            // Kind -1 reads timer, step and phase from values[3], values[4] and values[5].
            // spawnSprite fills exactly these slots.
            case -1:
                timer = values[3];
                step = values[4];
                animator = new Animator();
                drawMode = 4;
                phase = values[5];
                break;
            // Kind 2 is a health-bearing block. Its sprite set and palette come from values[3] and
            // values[4], its outline from values[6] and its rotation from values[5].
            case 2:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 2;
                    attackerCount = 0;
                    material = values[4];
                    resources = Game.spriteSets[values[3] + 9];
                    // Base health is HEALTH[material] shifted left by 14 and scaled by
                    // baseScale through FixedMath.mul. fullHealth keeps this starting value.
                    health = FixedMath.mul(BalanceTables.HEALTH[material] << 14, baseScale);
                    fullHealth = health;
                    outlineType = values[6];
                    dying = false;
                    if (full) {
                        params = new int[7];
                        for (int index = 0; index < 7; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        // Converts level pixels to body space: x is multiplied by 682, and y is
                        // flipped against 360 before scaling. For posX 100 and posY 60 the body
                        // starts at (68200, 204600).
                        mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        // Rotating by 360 - values[5] degrees reverses the direction of the level
                        // rotation, to match the flipped y axis.
                        mover.angle = FixedMath.degreesToAngle(360 - values[5]);
                        mover.staticBody = false;
                        mover.allowSleep = true;
                        mover.linearDamping = 819;
                        mover.angularDamping = 8192;
                        mover.owner = this;
                        animator = new Animator();
                        // variantRoll stays -1 when the condition below is false or when the frame
                        // has no points.
                        variantRoll = -1;
                        if (Game.extrasEnabled && material == 0 || material == 1) {
                            decorPoints = resources.framePoints(frame);
                            if (decorPoints != null) {
                                variantRoll = FixedMath.random(0, 3);
                                FixedMath.random(0, decorPoints.length / 2);
                            }
                        }
                        drawQuad = AffineMatrix.obtain();
                        // spriteSetIndex and selectPalette are only set on a full call, so a non-full call
                        // keeps the palette chosen before.
                        spriteSetIndex = values[3] + 9;
                        resources.selectPalette(material);
                    }
                    loadSprite(frame);
                    if (full) {
                        // Unlike most other kinds, kind 2 sizes its shape from the full frame
                        // width and height with no pixel trimmed. For a 20 by 10 frame: halfWidth
                        // 6820, halfHeight 3410.
                        int halfWidth = frameW * 682 / 2;
                        int halfHeight = frameH * 682 / 2;
                        // Any outlineType outside 0 to 3 builds no new shape, so shape keeps
                        // whatever it held before.
                        if (outlineType == 0) {
                            shape = Shape.polygon();
                            shape.setBox(halfWidth, halfHeight);
                        } else if (outlineType == 1) {
                            shape = Shape.circle();
                            shape.radius = halfWidth;
                        } else if (outlineType == 2) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(0, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        } else if (outlineType == 3) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(halfWidth, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        }
                        // material picks the density from BalanceTables.DENSITY, the same
                        // index that picked the health size above.
                        shape.density = BalanceTables.DENSITY[material];
                        shape.friction = FixedMath.ONE;
                        shape.restitution = 819;
                        // In elastic mode the category and mask bits are both replaced by 32768,
                        // so the shape only pairs with shapes that use the same bit.
                        if (Game.elasticMode) {
                            shape.maskBits = 32768;
                            shape.categoryBits = 32768;
                        }
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    // computeMass is called once after the shape is attached; kinds 3, 26 and 28
                    // (except value 10) make the same call.
                    body.computeMass();
                    break;
                }
            // Kind 3 is a block whose health comes from one of four fixed levels chosen by
            // values[4]. Its sprite set is values[3] + 108, and its body is an octagon.
            case 3:
                {
                    awake = false;
                    phase = 2;
                    drawMode = 4;
                    attackerCount = 0;
                    subType = values[4];
                    resources = Game.spriteSets[values[3] + 108];
                    dying = false;
                    animation = 0;
                    // subType 0 to 3 pick increasing base values before scaling by
                    // speedScale; any other subType gives 0 health.
                    switch (subType) {
                        case 0:
                            health = FixedMath.mul(3276800, speedScale);
                            break;
                        case 1:
                            health = FixedMath.mul(5734400, speedScale);
                            break;
                        case 2:
                            health = FixedMath.mul(7372800, speedScale);
                            break;
                        case 3:
                            health = FixedMath.mul(9830400, speedScale);
                            break;
                        default:
                            health = 0;
                            break;
                    }
                    fullHealth = health;
                    // material is fixed at 8 so the density lookup below always uses the same
                    // BalanceTables.DENSITY entry.
                    material = 8;
                    timer = 0;
                    if (full) {
                        params = new int[5];
                        for (int index = 0; index < 5; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        animator = new Animator();
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        mover.staticBody = false;
                        mover.allowSleep = true;
                        mover.linearDamping = 0;
                        mover.angularDamping = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                    }
                    animator.setSprites(resources);
                    animator.play(animation, -1, true);
                    frame = animator.getSpriteFrame();
                    loadSprite(frame);
                    if (full) {
                        // The default radius is used when frame 0 has no point list. Otherwise the
                        // first point's x, made positive and scaled by 682, becomes the radius.
                        int radius = 16368;
                        int[] outline;
                        if ((outline = resources.framePoints(0)) != null) {
                            radius = FixedMath.abs(outline[0]) * 682;
                        }
                        shape = Shape.polygon();
                        // eight corners around the centre
                        for (int corner = 0; corner < 8; corner++) {
                            // The corners are 2048 apart and start half a step off the axis. With
                            // 16384 as a full turn this gives corner 0 at 1024, corner 1 at 3072,
                            // and so on up to corner 7 at 15360.
                            int cornerAngle = corner * 2048 + 1024;
                            shape.addVertex(Vec2.fromXY(FixedMath.mul(radius, FixedMath.cos(cornerAngle)), FixedMath.mul(radius, FixedMath.sin(cornerAngle))));
                        }
                        shape.density = BalanceTables.DENSITY[material];
                        shape.friction = FixedMath.ONE;
                        shape.restitution = 819;
                        if (Game.elasticMode) {
                            shape.maskBits = 32768;
                            shape.categoryBits = 32768;
                        }
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    body.computeMass();
                    break;
                }
            // Kind 4 is plain scenery: it loads one frame from sprite set values[3] + 67 and
            // records its bounds. No body or animator is created.
            case 4:
                spriteSetIndex = values[3] + 67;
                drawMode = 0 + values[5];
                resources = Game.spriteSets[spriteSetIndex];
                // phase is values[6] + 1, so level value 0 gives phase 1.
                phase = values[6] + 1;
                frame = values[4];
                resources.loadFrames(0, frame, frame);
                // bounds must be read after loadFrames so that the frame's offset and size are
                // available.
                bounds = new int[]{resources.frameOffsetX(frame), resources.frameOffsetY(frame), resources.getFrameWidth(frame), resources.getFrameHeight(frame)};
                break;
            // Kind 5 is a static triangle built from three level points. posX and posY become the
            // triangle's centroid in body space, and the vertices are stored relative to it.
            case 5:
                {
                    attackerCount = 0;
                    drawMode = 4;
                    if (full) {
                        params = new int[9];
                        for (int index = 0; index < 9; index++) {
                            params[index] = values[index];
                        }
                        int x1 = values[3] * 682;
                        int y1 = (360 - values[4]) * 682;
                        int x2 = values[5] * 682;
                        int y2 = (360 - values[6]) * 682;
                        int x3 = values[7] * 682;
                        int y3 = (360 - values[8]) * 682;
                        // Integer division rounds toward zero. Points (0,0), (10,0) and (0,10)
                        // give x values 0, 6820 and 0 and a centroid x of 2273.
                        posX = (x1 + x2 + x3) / 3;
                        posY = (y1 + y2 + y3) / 3;
                        attackers = new GameCanvas[15];
                        shape = Shape.polygon();
                        shape.addVertex(Vec2.fromXY(x1 - posX, y1 - posY));
                        shape.addVertex(Vec2.fromXY(x2 - posX, y2 - posY));
                        shape.addVertex(Vec2.fromXY(x3 - posX, y3 - posY));
                        if (Game.elasticMode) {
                            shape.maskBits = 32768;
                            shape.categoryBits = 32768;
                        }
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX, posY);
                        mover.owner = this;
                    }
                    // For a non-full call, the body is rebuilt from the kept mover and shape, and
                    // posX and posY keep their pixel values.
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    break;
                }
            // Kind 6 is the same as kind 5 with four level points. The body centre is the mean of
            // the four corners.
            case 6:
                {
                    attackerCount = 0;
                    drawMode = 4;
                    if (full) {
                        params = new int[11];
                        for (int index = 0; index < 11; index++) {
                            params[index] = values[index];
                        }
                        int x1 = values[3] * 682;
                        int y1 = (360 - values[4]) * 682;
                        int x2 = values[5] * 682;
                        int y2 = (360 - values[6]) * 682;
                        int x3 = values[7] * 682;
                        int y3 = (360 - values[8]) * 682;
                        int x4 = values[9] * 682;
                        int y4 = (360 - values[10]) * 682;
                        posX = (x1 + x2 + x3 + x4) / 4;
                        posY = (y1 + y2 + y3 + y4) / 4;
                        attackers = new GameCanvas[15];
                        shape = Shape.polygon();
                        shape.addVertex(Vec2.fromXY(x1 - posX, y1 - posY));
                        shape.addVertex(Vec2.fromXY(x2 - posX, y2 - posY));
                        shape.addVertex(Vec2.fromXY(x3 - posX, y3 - posY));
                        shape.addVertex(Vec2.fromXY(x4 - posX, y4 - posY));
                        if (Game.elasticMode) {
                            shape.maskBits = 32768;
                            shape.categoryBits = 32768;
                        }
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX, posY);
                        mover.owner = this;
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    break;
                }
            // Kind 7 only records the sprite set values[3] + 136 and the frame values[4]; no frame
            // is loaded and no body is built.
            case 7:
                spriteSetIndex = values[3] + 136;
                resources = Game.spriteSets[spriteSetIndex];
                frame = values[4];
                drawMode = 4;
                phase = 1;
                break;
            // Kind 8 prepares the frame values[12] of sprite set values[3] + 150 as a rotatable
            // image. It also moves the camera so this object is near the left edge of the view.
            case 8:
                {
                    bounds = new int[4];
                    frame = values[12];
                    drawMode = 4;
                    resources = Game.spriteSets[values[3] + 150];
                    // The frame two ahead of values[12] is the one loaded here, while frame itself
                    // is used for the image and sizes below.
                    loadSprite(frame + 2);
                    // The clip transform scales both axes by a third (SizeConstants WIDE_SCALE_X and WIDE_SCALE_Y).
                    clipTransform = AffineMatrix.createScale(SizeConstants.WIDE_SCALE_X, 0, 0, SizeConstants.WIDE_SCALE_Y);
                    image = resources.createFrameImage(frame, 0);
                    resources.loadFrames(0, frame, frame);
                    int width = resources.getFrameWidth(frame);
                    int height = resources.getFrameHeight(frame);
                    frameCenterX = resources.frameOffsetX(frame) + width / 2;
                    frameCenterY = resources.frameOffsetY(frame) + height / 2;
                    // The frame image rotates about its own centre, frameCenterX and frameCenterY, as worked
                    // out above.
                    bottomLayer = new RotatedImageCache(resources.framePixels(frame), width, height, frameCenterX, frameCenterY, 1, 0);
                    // Frame 1 gets bounds enlarged by 40 pixels on each side, plus the gauge and
                    // effect layers built from frames 5 and 8, and it starts animation 5. Any
                    // other frame keeps its own bounds, publishes its points as anchorPoints and
                    // plays animation -1 from sprite set 1.
                    if (frame == 1) {
                        bounds[0] = resources.frameOffsetX(0) - 40;
                        bounds[1] = resources.frameOffsetY(0) - 40;
                        bounds[2] = resources.getFrameWidth(0) + 80;
                        bounds[3] = resources.getFrameHeight(0) + 80;
                        phase = 1;
                        int gaugeWidth = resources.getFrameWidth(5);
                        int gaugeHeight = resources.getFrameHeight(5);
                        gauge = new RotatedImageCache(resources.framePixels(5), gaugeWidth, gaugeHeight, 0, 0, 1, 0);
                        int effectWidth = resources.getFrameWidth(8);
                        int effectHeight = resources.getFrameHeight(8);
                        effectLayer = new RotatedImageCache(resources.framePixels(8), effectWidth, effectHeight, -10, 2, 1, 0);
                        animator = new Animator();
                        animator.setSprites(resources);
                        animator.play(5, -1, true);
                    } else {
                        bounds[0] = resources.frameOffsetX(frame);
                        bounds[1] = resources.frameOffsetY(frame);
                        bounds[2] = resources.getFrameWidth(frame);
                        bounds[3] = resources.getFrameHeight(frame);
                        anchorPoints = resources.framePoints(frame);
                        phase = 4;
                        animator = new Animator();
                        animator.setSprites(Game.spriteSets[1]);
                        animator.play(-1, 1, true);
                    }
                    // Shift binds looser than minus, so this is (posX - 50) << 14. For posX 120
                    // that is 70 << 14 = 1146880. Any posX below 50 gives a negative scroll, which
                    // the next check clamps to 0. posX is still in pixels here because the shift
                    // by 14 comes after the switch.
                    Game.scrollX = posX - 50 << 14;
                    Game.scrollTargetX = posX - 50 << 14;
                    if (Game.scrollX < 0) {
                        Game.scrollX = 0;
                    }
                    Game.scrollY = Game.defaultScrollY;
                    break;
                }
            // Kind 9 is a circular body with 24576000 health. values[3] picks its sub-type, which
            // decides the sprite set, the starting animation, bounciness and whether it starts
            // engaged.
            case 9:
                {
                    phase = 2;
                    drawMode = 4;
                    attackerCount = 0;
                    awake = false;
                    hasDamaged = false;
                    dying = false;
                    airTime = 0;
                    subType = values[3];
                    step = 0;
                    power = 16384000;
                    pauseTime = 0;
                    // Sub-type 8 shares sprite set 126 with sub-type 1, since the other sub-types
                    // use subType + 125.
                    if (subType == 8) {
                        resources = Game.spriteSets[126];
                    } else {
                        resources = Game.spriteSets[subType + 125];
                    }
                    engaged = false;
                    animation = 0;
                    health = 24576000;
                    fullHealth = health;
                    state = 0;
                    // Sub-types 0 and 7 start engaged. Sub-type 8 also starts engaged and
                    // additionally plays animation 3 in mode 2. All other sub-types start with
                    // engaged false.
                    if (subType != 0 && subType != 7) {
                        if (subType == 8) {
                            engaged = true;
                            animation = 3;
                            state = 2;
                        }
                    } else {
                        engaged = true;
                    }
                    if (full) {
                        // Sub-type 8 skips the params copy, so on a full call for that sub-type
                        // params keeps whatever it held before.
                        if (subType != 8) {
                            params = new int[4];
                            for (int index = 0; index < 4; index++) {
                                params[index] = values[index];
                            }
                        }
                        bounds = new int[4];
                        animator = new Animator();
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        mover.staticBody = true;
                        mover.allowSleep = true;
                        mover.linearDamping = 0;
                        mover.angularDamping = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        target = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                    }
                    animator.setSprites(resources);
                    animator.play(animation, -1, true);
                    // Only animation 0 is rewound, so an object restarted in that state always
                    // begins from its first frame.
                    if (animation == 0) {
                        animator.rewind();
                    }
                    frame = animator.getSpriteFrame();
                    loadSprite(frame);
                    if (full) {
                        int radius = 524288;
                        int[] outline;
                        if ((outline = resources.framePoints(0)) != null) {
                            radius = FixedMath.abs(outline[0]) * 682;
                        }
                        shape = Shape.circle();
                        shape.radius = radius;
                        shape.density = 81920;
                        shape.friction = FixedMath.ONE;
                        // Sub-type 7 uses BalanceTables.BOUNCE, sub-type 2 does not bounce at
                        // all, and the rest use 819.
                        shape.restitution = subType == 7 ? BalanceTables.BOUNCE : subType == 2 ? 0 : 819;
                        shape.categoryBits = 2;
                        if (Game.elasticMode) {
                            shape.maskBits = 32768;
                            shape.categoryBits = 32768;
                        }
                        // Sub-type 8 gets a negative group index, so it is kept apart from other
                        // shapes of group -2 by the physics world's group filtering.
                        if (subType == 8) {
                            shape.group = -2;
                        }
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    break;
                }
            // Kind 11 is a moving platform. It moves between pivot (the level position) and
            // endPoint (values[5], values[6]) by one of modes 0 to 7 from values[7], starting at
            // the path position given by values[10].
            case 11:
                {
                    phase = 2;
                    drawMode = 4;
                    resources = Game.spriteSets[values[3] + 51];
                    frame = 0;
                    material = values[4];
                    state = values[7];
                    // Both angles go through degreesToAngle. angleStep uses 360 - values[9],
                    // reversing the rotation direction to match the flipped y axis.
                    angleStep = FixedMath.degreesToAngle(360 - values[9]);
                    angle = FixedMath.degreesToAngle(values[10]);
                    outlineType = values[11];
                    health = 0;
                    animation = 0;
                    pivot = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                    endPoint = Vec2.fromXY(values[5] * 682, (360 - values[6]) * 682);
                    if (full) {
                        params = new int[13];
                        for (int index = 0; index < 13; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        animator = new Animator();
                        // angleSpeed is only set on a full call, so modes 3 and 4 reuse the earlier
                        // value on a non-full call.
                        angleSpeed = values[8] * Factors.STEP;
                        attackers = new GameCanvas[15];
                        drawQuad = AffineMatrix.obtain();
                        spriteSetIndex = values[3] + 9;
                        resources.selectPalette(material);
                        attackType = values[12];
                    }
                    loadSprite(frame);
                    animator.setSprites(resources);
                    animator.play(animation, -1, true);
                    if (full) {
                        // mover.allowSleep is false, so the body is driven by the syncPosition and
                        // moveTo calls below rather than left to move freely.
                        mover = new GameState();
                        mover.allowSleep = false;
                        mover.angle = FixedMath.degreesToAngle(360 - values[9]);
                        mover.position = Vec2.copyOf(pivot);
                        mover.owner = this;
                        // Two pixels are trimmed from the frame size here, whereas most other
                        // kinds trim one.
                        int halfWidth = (frameW - 2) * 682 / 2;
                        int halfHeight = (frameH - 2) * 682 / 2;
                        if (outlineType == 0) {
                            shape = Shape.polygon();
                            shape.setBox(halfWidth, halfHeight);
                        } else if (outlineType == 1) {
                            shape = Shape.circle();
                            shape.radius = halfWidth;
                        } else if (outlineType == 2) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(0, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        } else if (outlineType == 3) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(halfWidth, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        }
                        shape.density = 81920;
                        shape.friction = FixedMath.ONE;
                        shape.restitution = 0;
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    // Each mode places the body once at its starting point on the path; later
                    // updates are expected to advance angle and place it again.
                    if (state == 0) {
                        // Mode 0 slides between the two points. Assuming FixedMath.cos gives values
                        // up to 16384, pivotWeight runs from 0 to 16384: cos 16384 puts the body
                        // on pivot, cos 0 gives weight 8192 each, which is the midpoint.
                        int pivotWeight = (FixedMath.cos(angle) >> 1) + 8192;
                        int endWeight = FixedMath.ONE - pivotWeight;
                        Vec2 position = Vec2.acquire(FixedMath.mul(pivotWeight, pivot.xCoord) + FixedMath.mul(endWeight, endPoint.xCoord), FixedMath.mul(pivotWeight, pivot.yCoord) + FixedMath.mul(endWeight, endPoint.yCoord));
                        syncPosition(position);
                        position.release();
                    } else if (state == 1) {
                        // Mode 1 turns the pivot point around endPoint by -angle, so endPoint is
                        // the centre of the circle. The body takes the fixed angle angleStep.
                        Vec2 offset = pivot.minus(endPoint);
                        AffineMatrix rotation = AffineMatrix.obtainRotation(-angle);
                        Vec2 position = rotation.transformPoint(offset);
                        position.addInPlace(endPoint);
                        body.tryMove(position, angleStep);
                        position.release();
                        rotation.recycle();
                        offset.release();
                    } else if (state == 2) {
                        // Mode 2 is the same circle walked the other way round, turning by +angle.
                        Vec2 offset = pivot.minus(endPoint);
                        AffineMatrix rotation = AffineMatrix.obtainRotation(angle);
                        Vec2 position = rotation.transformPoint(offset);
                        position.addInPlace(endPoint);
                        body.tryMove(position, angleStep);
                        position.release();
                        rotation.recycle();
                        offset.release();
                    } else if (state == 3) {
                        // Modes 3 and 4 add angleSpeed to the orbit turn and set the body angle to
                        // angle - angleStep, so the body spins as it moves round.
                        Vec2 offset = pivot.minus(endPoint);
                        AffineMatrix rotation = AffineMatrix.obtainRotation(-angle - angleSpeed);
                        Vec2 position = rotation.transformPoint(offset);
                        position.addInPlace(endPoint);
                        body.tryMove(position, angle - angleStep);
                        position.release();
                        rotation.recycle();
                        offset.release();
                    } else if (state == 4) {
                        Vec2 offset = pivot.minus(endPoint);
                        AffineMatrix rotation = AffineMatrix.obtainRotation(angle + angleSpeed);
                        Vec2 position = rotation.transformPoint(offset);
                        position.addInPlace(endPoint);
                        body.tryMove(position, angle - angleStep);
                        position.release();
                        rotation.recycle();
                        offset.release();
                    } else if (state == 5) {
                        // Mode 5 swings like a pendulum. When cos(angle) is at its peak the swing
                        // is 0, and everywhere else it is negative, down to a sixteenth of a lap
                        // when cos is -16384.
                        int swing = (FixedMath.cos(angle) - FixedMath.ONE) / 8;
                        Vec2 offset = pivot.minus(endPoint);
                        AffineMatrix rotation = AffineMatrix.obtainRotation(swing);
                        Vec2 position = rotation.transformPoint(offset);
                        position.addInPlace(endPoint);
                        body.tryMove(position, swing - angleStep);
                        position.release();
                        rotation.recycle();
                        offset.release();
                    } else if (state == 6) {
                        // walk along the rectangle spanned by pivot and end point
                        int dx = endPoint.xCoord - pivot.xCoord;
                        // The path starts at the pivot corner and goes up the left side, along the
                        // top, down the right side and back. xShare and yShare are each side's
                        // part of the lap, so together they make 8192. For dx = 3w and dy = w:
                        // perimeter 8w, xShare 6144, yShare 2048.
                        int dy = endPoint.yCoord - pivot.yCoord;
                        int perimeter = 2 * (FixedMath.abs(dx) + FixedMath.abs(dy));
                        int xShare = FixedMath.div(FixedMath.abs(dx), perimeter);
                        int yShare = FixedMath.div(FixedMath.abs(dy), perimeter);
                        // Swapping corners makes dx and dy positive. The angle is moved so the
                        // body keeps its place: swapping both corners adds half a lap, swapping x
                        // adds 16384 - xShare (the same as 8192 + yShare), and swapping y adds
                        // yShare.
                        if (dx < 0 && dy < 0) {
                            dx = -dx;
                            dy = -dy;
                            angle += 8192;
                            int swapX = pivot.xCoord;
                            pivot.xCoord = endPoint.xCoord;
                            endPoint.xCoord = swapX;
                            int swapY = pivot.yCoord;
                            pivot.yCoord = endPoint.yCoord;
                            endPoint.yCoord = swapY;
                        } else if (dx < 0) {
                            dx = -dx;
                            angle += 16384 - xShare;
                            int swapX = pivot.xCoord;
                            pivot.xCoord = endPoint.xCoord;
                            endPoint.xCoord = swapX;
                        } else if (dy < 0) {
                            dy = -dy;
                            angle += yShare;
                            int swapY = pivot.yCoord;
                            pivot.yCoord = endPoint.yCoord;
                            endPoint.yCoord = swapY;
                        }
                        // After the shift, angle can go past one lap once, so a single subtraction
                        // is enough.
                        if (angle > 16384) {
                            angle -= 16384;
                        }
                        Vec2 position = Vec2.zero();
                        // With yShare 2048 and xShare 6144: below 2048 the body climbs the left
                        // side, below 8192 it crosses the top, below 10240 it descends the right
                        // side, and otherwise it runs back along the bottom.
                        if (angle < yShare) {
                            position.set(pivot.xCoord, pivot.yCoord + FixedMath.mul(dy, FixedMath.div(angle, yShare)));
                        } else if (angle < 8192) {
                            position.set(pivot.xCoord + FixedMath.mul(dx, FixedMath.div(angle - yShare, xShare)), endPoint.yCoord);
                        } else if (angle < yShare + 8192) {
                            position.set(endPoint.xCoord, endPoint.yCoord - FixedMath.mul(dy, FixedMath.div(angle - 8192, yShare)));
                        } else {
                            position.set(endPoint.xCoord - FixedMath.mul(dx, FixedMath.div(angle - 8192 - yShare, xShare)), pivot.yCoord);
                        }
                        syncPosition(position);
                        position.release();
                    } else if (state == 7) {
                        // walk along the rectangle the other way round
                        int dx = endPoint.xCoord - pivot.xCoord;
                        // Same rectangle walked the other way: along the bottom first, then up the
                        // right side, back across the top and down the left side. So a swap of x
                        // adds xShare and a swap of y adds 16384 - yShare, which equals 8192 +
                        // xShare.
                        int dy = endPoint.yCoord - pivot.yCoord;
                        int perimeter = 2 * (FixedMath.abs(dx) + FixedMath.abs(dy));
                        int xShare = FixedMath.div(FixedMath.abs(dx), perimeter);
                        int yShare = FixedMath.div(FixedMath.abs(dy), perimeter);
                        if (dx < 0 && dy < 0) {
                            dx = -dx;
                            dy = -dy;
                            angle += 8192;
                            int swapX = pivot.xCoord;
                            pivot.xCoord = endPoint.xCoord;
                            endPoint.xCoord = swapX;
                            int swapY = pivot.yCoord;
                            pivot.yCoord = endPoint.yCoord;
                            endPoint.yCoord = swapY;
                        } else if (dx < 0) {
                            dx = -dx;
                            angle += xShare;
                            int swapX = pivot.xCoord;
                            pivot.xCoord = endPoint.xCoord;
                            endPoint.xCoord = swapX;
                        } else if (dy < 0) {
                            dy = -dy;
                            angle += 16384 - yShare;
                            int swapY = pivot.yCoord;
                            pivot.yCoord = endPoint.yCoord;
                            endPoint.yCoord = swapY;
                        }
                        if (angle > 16384) {
                            angle -= 16384;
                        }
                        Vec2 position = Vec2.zero();
                        // With xShare 6144 and yShare 2048: below 6144 the body moves along the
                        // bottom, below 8192 up the right side, below 14336 back across the top,
                        // and otherwise down the left side.
                        if (angle < xShare) {
                            position.set(pivot.xCoord + FixedMath.mul(dx, FixedMath.div(angle, xShare)), pivot.yCoord);
                        } else if (angle < 8192) {
                            position.set(endPoint.xCoord, pivot.yCoord + FixedMath.mul(dy, FixedMath.div(angle - xShare, yShare)));
                        } else if (angle < xShare + 8192) {
                            position.set(endPoint.xCoord - FixedMath.mul(dx, FixedMath.div(angle - 8192, xShare)), endPoint.yCoord);
                        } else {
                            position.set(pivot.xCoord, endPoint.yCoord - FixedMath.mul(dy, FixedMath.div(angle - 8192 - xShare, yShare)));
                        }
                        syncPosition(position);
                        position.release();
                    }
                    // Ensures the stored angle is within one lap for whatever the mode branch
                    // left, including modes that never wrapped it.
                    if (angle > 16384) {
                        angle -= 16384;
                    }
                    break;
                }
            // Kind 12 is a block that is either fixed (values[7] of 0) or moves along the same
            // paths as kind 11, with the path data shifted to values[8] to values[13].
            case 12:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 2;
                    attackerCount = 0;
                    resources = Game.spriteSets[values[3] + 153];
                    outlineType = values[5];
                    // power is always the negation of the scaled values[6], so a positive
                    // level value gives a negative result.
                    power = -FixedMath.mul(values[6] << 14, FixedMath.ONE);
                    health = 0;
                    if (values[7] == 1) {
                        state = values[10];
                        angleStep = FixedMath.degreesToAngle(360 - values[12]);
                        angle = FixedMath.degreesToAngle(values[13]);
                        pivot = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        endPoint = Vec2.fromXY(values[8] * 682, (360 - values[9]) * 682);
                    } else {
                        // Fixed blocks still get an endPoint, so later code that reads it finds a
                        // vector there.
                        endPoint = Vec2.createEmpty();
                    }
                    if (full) {
                        params = new int[14];
                        for (int index = 0; index < 14; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        // A moving block gets an inactive mover starting at pivot. A fixed one
                        // gets an active mover at its level position with rotation values[4].
                        if (values[7] == 1) {
                            angleSpeed = values[11] * Factors.STEP;
                            mover.allowSleep = false;
                            mover.angle = FixedMath.degreesToAngle(360 - values[12]);
                            mover.position = Vec2.copyOf(pivot);
                        } else {
                            mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                            mover.angle = FixedMath.degreesToAngle(360 - values[4]);
                            mover.staticBody = false;
                            mover.allowSleep = true;
                            mover.linearDamping = 0;
                            mover.angularDamping = 8192;
                        }
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        spriteSetIndex = values[3] + 153;
                    }
                    loadSprite(frame);
                    if (full) {
                        // The shape trims one pixel from the frame. Unlike kind 11 it sets no
                        // density, and restitution 16384 is the highest value set in this method.
                        int halfWidth = (frameW - 1) * 682 / 2;
                        int halfHeight = (frameH - 1) * 682 / 2;
                        if (outlineType == 0) {
                            shape = Shape.polygon();
                            shape.setBox(halfWidth, halfHeight);
                        } else if (outlineType == 1) {
                            shape = Shape.circle();
                            shape.radius = halfWidth;
                        } else if (outlineType == 2) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(0, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        } else if (outlineType == 3) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(halfWidth, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        }
                        shape.friction = FixedMath.ONE;
                        shape.restitution = FixedMath.ONE;
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    // The path branches below mirror kind 11 mode for mode, reading pivot,
                    // endPoint, angle, angleStep and angleSpeed set from this kind's own slots.
                    if (values[7] != 0) {
                        if (state == 0) {
                            int pivotWeight = (FixedMath.cos(angle) >> 1) + 8192;
                            int endWeight = FixedMath.ONE - pivotWeight;
                            Vec2 position = Vec2.acquire(FixedMath.mul(pivotWeight, pivot.xCoord) + FixedMath.mul(endWeight, endPoint.xCoord), FixedMath.mul(pivotWeight, pivot.yCoord) + FixedMath.mul(endWeight, endPoint.yCoord));
                            syncPosition(position);
                            position.release();
                        } else if (state == 1) {
                            Vec2 offset = pivot.minus(endPoint);
                            AffineMatrix rotation = AffineMatrix.obtainRotation(-angle);
                            Vec2 position = rotation.transformPoint(offset);
                            position.addInPlace(endPoint);
                            body.tryMove(position, angleStep);
                            position.release();
                            rotation.recycle();
                            offset.release();
                        } else if (state == 2) {
                            Vec2 offset = pivot.minus(endPoint);
                            AffineMatrix rotation = AffineMatrix.obtainRotation(angle);
                            Vec2 position = rotation.transformPoint(offset);
                            position.addInPlace(endPoint);
                            body.tryMove(position, angleStep);
                            position.release();
                            rotation.recycle();
                            offset.release();
                        } else if (state == 3) {
                            Vec2 offset = pivot.minus(endPoint);
                            AffineMatrix rotation = AffineMatrix.obtainRotation(-angle - angleSpeed);
                            Vec2 position = rotation.transformPoint(offset);
                            position.addInPlace(endPoint);
                            body.tryMove(position, angle - angleStep);
                            position.release();
                            rotation.recycle();
                            offset.release();
                        } else if (state == 4) {
                            Vec2 offset = pivot.minus(endPoint);
                            AffineMatrix rotation = AffineMatrix.obtainRotation(angle + angleSpeed);
                            Vec2 position = rotation.transformPoint(offset);
                            position.addInPlace(endPoint);
                            body.tryMove(position, angle - angleStep);
                            position.release();
                            rotation.recycle();
                            offset.release();
                        } else if (state == 5) {
                            int swing = (FixedMath.cos(angle) - FixedMath.ONE) / 8;
                            Vec2 offset = pivot.minus(endPoint);
                            AffineMatrix rotation = AffineMatrix.obtainRotation(swing);
                            Vec2 position = rotation.transformPoint(offset);
                            position.addInPlace(endPoint);
                            body.tryMove(position, swing - angleStep);
                            position.release();
                            rotation.recycle();
                            offset.release();
                        } else if (state == 6) {
                            // walk along the rectangle spanned by pivot and end point
                            int dx = endPoint.xCoord - pivot.xCoord;
                            int dy = endPoint.yCoord - pivot.yCoord;
                            int perimeter = 2 * (FixedMath.abs(dx) + FixedMath.abs(dy));
                            int xShare = FixedMath.div(FixedMath.abs(dx), perimeter);
                            int yShare = FixedMath.div(FixedMath.abs(dy), perimeter);
                            if (dx < 0 && dy < 0) {
                                dx = -dx;
                                dy = -dy;
                                angle += 8192;
                                int swapX = pivot.xCoord;
                                pivot.xCoord = endPoint.xCoord;
                                endPoint.xCoord = swapX;
                                int swapY = pivot.yCoord;
                                pivot.yCoord = endPoint.yCoord;
                                endPoint.yCoord = swapY;
                            } else if (dx < 0) {
                                dx = -dx;
                                angle += 16384 - xShare;
                                int swapX = pivot.xCoord;
                                pivot.xCoord = endPoint.xCoord;
                                endPoint.xCoord = swapX;
                            } else if (dy < 0) {
                                dy = -dy;
                                angle += yShare;
                                int swapY = pivot.yCoord;
                                pivot.yCoord = endPoint.yCoord;
                                endPoint.yCoord = swapY;
                            }
                            if (angle > 16384) {
                                angle -= 16384;
                            }
                            Vec2 position = Vec2.zero();
                            if (angle < yShare) {
                                position.set(pivot.xCoord, pivot.yCoord + FixedMath.mul(dy, FixedMath.div(angle, yShare)));
                            } else if (angle < 8192) {
                                position.set(pivot.xCoord + FixedMath.mul(dx, FixedMath.div(angle - yShare, xShare)), endPoint.yCoord);
                            } else if (angle < yShare + 8192) {
                                position.set(endPoint.xCoord, endPoint.yCoord - FixedMath.mul(dy, FixedMath.div(angle - 8192, yShare)));
                            } else {
                                position.set(endPoint.xCoord - FixedMath.mul(dx, FixedMath.div(angle - 8192 - yShare, xShare)), pivot.yCoord);
                            }
                            syncPosition(position);
                            position.release();
                        } else if (state == 7) {
                            // walk along the rectangle the other way round
                            int dx = endPoint.xCoord - pivot.xCoord;
                            int dy = endPoint.yCoord - pivot.yCoord;
                            int perimeter = 2 * (FixedMath.abs(dx) + FixedMath.abs(dy));
                            int xShare = FixedMath.div(FixedMath.abs(dx), perimeter);
                            int yShare = FixedMath.div(FixedMath.abs(dy), perimeter);
                            if (dx < 0 && dy < 0) {
                                dx = -dx;
                                dy = -dy;
                                angle += 8192;
                                int swapX = pivot.xCoord;
                                pivot.xCoord = endPoint.xCoord;
                                endPoint.xCoord = swapX;
                                int swapY = pivot.yCoord;
                                pivot.yCoord = endPoint.yCoord;
                                endPoint.yCoord = swapY;
                            } else if (dx < 0) {
                                dx = -dx;
                                angle += xShare;
                                int swapX = pivot.xCoord;
                                pivot.xCoord = endPoint.xCoord;
                                endPoint.xCoord = swapX;
                            } else if (dy < 0) {
                                dy = -dy;
                                angle += 16384 - yShare;
                                int swapY = pivot.yCoord;
                                pivot.yCoord = endPoint.yCoord;
                                endPoint.yCoord = swapY;
                            }
                            if (angle > 16384) {
                                angle -= 16384;
                            }
                            Vec2 position = Vec2.zero();
                            if (angle < xShare) {
                                position.set(pivot.xCoord + FixedMath.mul(dx, FixedMath.div(angle, xShare)), pivot.yCoord);
                            } else if (angle < 8192) {
                                position.set(endPoint.xCoord, pivot.yCoord + FixedMath.mul(dy, FixedMath.div(angle - xShare, yShare)));
                            } else if (angle < xShare + 8192) {
                                position.set(endPoint.xCoord - FixedMath.mul(dx, FixedMath.div(angle - 8192, xShare)), endPoint.yCoord);
                            } else {
                                position.set(pivot.xCoord, endPoint.yCoord - FixedMath.mul(dy, FixedMath.div(angle - 8192 - xShare, yShare)));
                            }
                            syncPosition(position);
                            position.release();
                        }
                        if (angle > 16384) {
                            angle -= 16384;
                        }
                    }
                    break;
                }
            // Kind 13 is a box with fixed 1228800 health, rotated by values[4]. power grows
            // with values[4]: 0 gives 12288000 and 1 gives 24576000. It stays within int range
            // while values[4] is at most 173.
            case 13:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 3;
                    attackerCount = 0;
                    resources = Game.spriteSets[values[3] + 9];
                    power = (values[4] + 1) * 12288000;
                    health = 1228800;
                    fullHealth = 1228800;
                    dying = false;
                    timer = 0;
                    if (full) {
                        params = new int[5];
                        for (int index = 0; index < 5; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        mover.angle = FixedMath.degreesToAngle(360 - values[4]);
                        mover.staticBody = false;
                        mover.allowSleep = true;
                        mover.linearDamping = 0;
                        mover.angularDamping = 8192;
                        mover.owner = this;
                        spriteSetIndex = values[3] + 9;
                        drawQuad = AffineMatrix.obtain();
                    }
                    loadSprite(frame);
                    if (full) {
                        int halfWidth = (frameW - 1) * 682 / 2;
                        int halfHeight = (frameH - 1) * 682 / 2;
                        shape = Shape.polygon();
                        shape.setBox(halfWidth, halfHeight);
                        shape.friction = FixedMath.ONE;
                        shape.restitution = 0;
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    break;
                }
            // Kind 14 builds a main box plus a second body, areaBody, placed along the main body's
            // x axis, and creates a bridge group between two of the main body's vertices.
            case 14:
                {
                    animation = 0;
                    frame = 0;
                    drawMode = 4;
                    phase = 3;
                    attackerCount = 0;
                    resources = Game.spriteSets[values[3] + 144];
                    power = values[6] << 14;
                    health = 0;
                    // span is the level length values[5] converted to body units. Half of it sets
                    // the height of the second box and its distance from the main body.
                    int span = values[5] * 682;
                    if (full) {
                        params = new int[7];
                        for (int index = 0; index < 7; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        animator = new Animator();
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        mover.angle = FixedMath.degreesToAngle(360 - values[4]);
                        mover.staticBody = false;
                        mover.allowSleep = true;
                        mover.linearDamping = 0;
                        mover.angularDamping = 8192;
                        mover.owner = this;
                        spriteSetIndex = values[3] + 144;
                        drawQuad = AffineMatrix.obtain();
                        canvases = new Vector<>();
                    }
                    animator.setSprites(resources);
                    animator.play(animation, -1, true);
                    animator.rewind();
                    frame = animator.getSpriteFrame();
                    loadSprite(frame);
                    if (full) {
                        int halfWidth = (frameW - 1) * 682 / 2;
                        int halfHeight = (frameH - 1) * 682 / 2;
                        shape = Shape.polygon();
                        shape.setBox(halfWidth, halfHeight);
                        shape.friction = FixedMath.ONE;
                        shape.restitution = 0;
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    if (full) {
                        int innerHalfWidth = (frameW - 2) * 682 / 2;
                        int innerHalfHeight = (frameH - 2) * 682 / 2;
                        int halfSpan = span / 2;
                        // reach puts the second box just past the main body along its y axis:
                        // the trimmed half-height plus half the span. For frameH 22 and values[5]
                        // 40: innerHalfHeight 6820, halfSpan 13640, reach 20460.
                        int reach = innerHalfHeight + halfSpan;
                        auxMover = new GameState();
                        // The second box is placed from the main body's current transform. It
                        // therefore has to come after createBody, which fills body.transform.
                        auxMover.position = Vec2.fromXY(body.transform.position.xCoord + FixedMath.mul(body.transform.rotation.yAxis.xCoord, reach),
                                body.transform.position.yCoord + FixedMath.mul(body.transform.rotation.yAxis.yCoord, reach));
                        auxMover.angle = FixedMath.degreesToAngle(360 - values[4]);
                        auxMover.owner = this;
                        shape2 = Shape.polygon();
                        shape2.setBox(innerHalfWidth, halfSpan);
                        // A mask of 0 makes the second shape collide with nothing; it is only used
                        // for its position and size.
                        shape2.maskBits = 0;
                    }
                    areaBody = Game.world.createBody(auxMover);
                    areaBody.setup(shape2);
                    areaBody.actorInfo = this;
                    // The group runs between body vertices 2 and 3 moved into world space. Its
                    // direction vector is the body y axis scaled by a tenth of power.
                    projectiles = ProjectileGroup.createAimed(Frame.localToWorld(body.transform, body.vertices[2]), Frame.localToWorld(body.transform, body.vertices[3]),
                            Vec2.acquire(FixedMath.mul(body.transform.rotation.yAxis.xCoord, power / 10), FixedMath.mul(body.transform.rotation.yAxis.yCoord, power / 10)), span, null,
                            0);
                    // Clearing the list here means every configure call, full or not, starts kind
                    // 14 with no entries.
                    canvases.removeAllElements();
                    break;
                }
            // Kind 15 is a box with rotation values[4]. power is values[5] shifted by 12
            // rather than 14. Its mask of 32765 differs from all the other masks set in this
            // method.
            case 15:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 4;
                    attackerCount = 0;
                    resources = Game.spriteSets[values[3] + 48];
                    power = values[5] << 12;
                    health = 0;
                    if (full) {
                        params = new int[6];
                        for (int index = 0; index < 6; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        mover.angle = FixedMath.degreesToAngle(360 - values[4]);
                        mover.staticBody = false;
                        mover.allowSleep = true;
                        mover.linearDamping = 0;
                        mover.angularDamping = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        canvases = new Vector<>();
                        spriteSetIndex = values[3] + 48;
                    }
                    loadSprite(frame);
                    if (full) {
                        int halfWidth = (frameW - 1) * 682 / 2;
                        int halfHeight = (frameH - 1) * 682 / 2;
                        shape = Shape.polygon();
                        shape.setBox(halfWidth, halfHeight);
                        shape.friction = FixedMath.ONE;
                        shape.restitution = 0;
                        shape.maskBits = 32765;
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    canvases.removeAllElements();
                    break;
                }
            // Kind 16 is a box that does not move, with a second point at one of its lower
            // corners. mode picks the corner: 0 takes the one at minus halfWidth, anything else
            // the one at plus halfWidth.
            case 16:
                {
                    phase = 1;
                    drawMode = 4;
                    resources = Game.spriteSets[values[3] + 9];
                    frame = 0;
                    state = values[4];
                    // timer starts equal to angleStep, both taken from values[6], and angle
                    // starts at 0.
                    angleStep = values[6];
                    angle = 0;
                    timer = angleStep;
                    engaged = false;
                    health = 0;
                    if (full) {
                        params = new int[8];
                        for (int index = 0; index < 8; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        angleSpeed = values[5] * Factors.STEP;
                        attackers = new GameCanvas[15];
                        drawQuad = AffineMatrix.obtain();
                        spriteSetIndex = values[3] + 9;
                    }
                    loadSprite(frame);
                    if (full) {
                        mover = new GameState();
                        mover.allowSleep = false;
                        mover.owner = this;
                        // pivot and mover.position refer to the same Vec2, so moving one moves the
                        // other.
                        pivot = mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        int halfWidth = (frameW - 2) * 682 / 2;
                        int halfHeight = (frameH - 2) * 682 / 2;
                        if (state == 0) {
                            endPoint = Vec2.fromXY(pivot.xCoord - halfWidth, pivot.yCoord - halfHeight);
                        } else {
                            endPoint = Vec2.fromXY(pivot.xCoord + halfWidth, pivot.yCoord - halfHeight);
                        }
                        shape = Shape.polygon();
                        shape.setBox(halfWidth, halfHeight);
                        shape.density = 81920;
                        shape.friction = FixedMath.ONE;
                        shape.restitution = 0;
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    break;
                }
            // Kind 17 is an inactive round body with subType fixed at 7 and health -1. power
            // holds values[4] shifted by 14.
            case 17:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 2;
                    attackerCount = 0;
                    subType = 7;
                    resources = Game.spriteSets[values[3] + 9];
                    power = values[4] << 14;
                    health = -1;
                    if (full) {
                        params = new int[5];
                        for (int index = 0; index < 5; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        mover.staticBody = true;
                        mover.allowSleep = false;
                        mover.linearDamping = 819;
                        mover.angularDamping = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        spriteSetIndex = values[3] + 9;
                    }
                    loadSprite(frame);
                    if (full) {
                        int radius = (frameW - 1) * 682 / 2;
                        shape = Shape.circle();
                        shape.radius = radius;
                        // material is not assigned in this case, so the density uses whatever
                        // material already holds, which is 0 on a fresh instance.
                        shape.density = BalanceTables.DENSITY[material];
                        shape.friction = FixedMath.ONE;
                        shape.restitution = BalanceTables.BOUNCE;
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    break;
                }
            // Kind 18 uses common sprite set 2 with animation 1. It has one hit point, and its
            // shape's mask of 0 keeps it out of collisions.
            case 18:
                {
                    frame = values[4];
                    drawMode = 4;
                    phase = 2;
                    attackerCount = 0;
                    resources = Game.commonSprites[2];
                    health = 1;
                    fullHealth = health;
                    outlineType = values[6];
                    dying = false;
                    engaged = false;
                    power = values[5];
                    if (full) {
                        params = new int[8];
                        for (int index = 0; index < 8; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        mover.staticBody = false;
                        mover.allowSleep = true;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        spriteSetIndex = values[3] + 9;
                        animator = new Animator();
                    }
                    // animation is set outside the full block, so every call restarts animation
                    // 1 from its first frame.
                    animation = 1;
                    animator.setSprites(resources);
                    animator.play(animation, -1, true);
                    animator.rewind();
                    frame = animator.getSpriteFrame();
                    if (full) {
                        // The size comes straight from the animator's current frame instead of
                        // loadSprite, which this kind never calls.
                        frameW = resources.getFrameWidth(frame);
                        frameH = resources.getFrameHeight(frame);
                    }
                    if (full) {
                        int halfWidth = (frameW - 1) * 682 / 2;
                        int halfHeight = (frameH - 1) * 682 / 2;
                        if (outlineType == 0) {
                            shape = Shape.polygon();
                            shape.setBox(halfWidth, halfHeight);
                        } else if (outlineType == 1) {
                            shape = Shape.circle();
                            shape.radius = halfWidth;
                        } else if (outlineType == 2) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(0, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        } else if (outlineType == 3) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(halfWidth, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        }
                        shape.maskBits = 0;
                    }
                    body = Game.world.createBody(mover);
                    // actorInfo is set before the shape is added, the reverse of the other kinds;
                    // both links exist once the case ends.
                    body.actorInfo = this;
                    body.setup(shape);
                    break;
                }
            // Kind 19 loads a single frame, records its bounds and makes itself Game.activeTarget.
            // No body is created, and a later kind 19 replaces the target.
            case 19:
                frame = 0;
                drawMode = 4;
                phase = 1;
                resources = Game.spriteSets[values[3] + 9];
                material = values[4];
                engaged = false;
                health = 0;
                if (full) {
                    params = new int[5];
                    for (int index = 0; index < 5; index++) {
                        params[index] = values[index];
                    }
                    spriteSetIndex = values[3] + 9;
                    resources.loadFrames(0, frame, frame);
                    frameW = resources.getFrameWidth(frame);
                    frameH = resources.getFrameHeight(frame);
                    bounds = new int[4];
                    bounds[0] = resources.frameOffsetX(frame);
                    bounds[1] = resources.frameOffsetY(frame);
                    bounds[2] = frameW;
                    bounds[3] = frameH;
                }
                Game.activeTarget = this;
                break;
            // Kind 20 is a box with 163840 health, an outline chosen by values[5] and a rotation
            // of values[4]. power is values[6] unscaled.
            case 20:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 2;
                    attackerCount = 0;
                    resources = Game.spriteSets[values[3] + 9];
                    outlineType = values[5];
                    health = 163840;
                    fullHealth = 163840;
                    dying = false;
                    power = values[6];
                    if (full) {
                        params = new int[7];
                        for (int index = 0; index < 7; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        mover.angle = FixedMath.degreesToAngle(360 - values[4]);
                        mover.staticBody = false;
                        mover.allowSleep = true;
                        mover.linearDamping = 0;
                        mover.angularDamping = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        endPoint = Vec2.createEmpty();
                        spriteSetIndex = values[3] + 9;
                    }
                    loadSprite(frame);
                    if (full) {
                        int halfWidth = (frameW - 1) * 682 / 2;
                        int halfHeight = (frameH - 1) * 682 / 2;
                        if (outlineType == 0) {
                            shape = Shape.polygon();
                            shape.setBox(halfWidth, halfHeight);
                        } else if (outlineType == 1) {
                            shape = Shape.circle();
                            shape.radius = halfWidth;
                        } else if (outlineType == 2) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(0, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        } else if (outlineType == 3) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(halfWidth, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        }
                        shape.friction = FixedMath.ONE;
                        shape.restitution = 0;
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    break;
                }
            // Kind 26 is a heavy block with unlimited health. It has fixed material 9 for
            // density and lower friction (12288) than the other kinds.
            case 26:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 2;
                    attackerCount = 0;
                    material = 9;
                    resources = Game.spriteSets[values[3] + 9];
                    health = Integer.MAX_VALUE;
                    fullHealth = health;
                    outlineType = values[5];
                    dying = false;
                    engaged = false;
                    if (full) {
                        params = new int[6];
                        for (int index = 0; index < 6; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        mover.angle = FixedMath.degreesToAngle(360 - values[4]);
                        mover.staticBody = false;
                        mover.allowSleep = true;
                        mover.linearDamping = 0;
                        mover.angularDamping = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        animator = new Animator();
                        spriteSetIndex = values[3] + 9;
                    }
                    loadSprite(frame);
                    if (full) {
                        int halfWidth = (frameW - 1) * 682 / 2;
                        int halfHeight = (frameH - 1) * 682 / 2;
                        if (outlineType == 0) {
                            shape = Shape.polygon();
                            shape.setBox(halfWidth, halfHeight);
                        } else if (outlineType == 1) {
                            shape = Shape.circle();
                            shape.radius = halfWidth;
                        } else if (outlineType == 2) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(0, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        } else if (outlineType == 3) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(halfWidth, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        }
                        shape.friction = 12288;
                        shape.restitution = 0;
                        shape.density = BalanceTables.DENSITY[material];
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    body.computeMass();
                    break;
                }
            // Kind 27 is a strip of length values[4] that either starts animating or stays still.
            // Its direction is the rotation values[10], which should be 0, 90, 180 or 270.
            case 27:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 1;
                    attackerCount = 0;
                    resources = Game.spriteSets[values[3] + 147];
                    power = values[5] << 14;
                    health = 0;
                    int rotation = values[10];
                    // Sets the starting state from three level values. For values[6] 30, values[7]
                    // 60 and values[8] 10: mode 0, frame 0, no animation, timer 20. With
                    // values[8] 40: mode 2, frame 1, animation 4, timer 60 - 40 + 30 = 50.
                    if (values[8] >= values[6]) {
                        state = 2;
                        frame = 1;
                        animation = 4;
                        timer = values[7] - values[8] + values[6];
                    } else {
                        state = 0;
                        frame = 0;
                        animation = -1;
                        timer = values[6] - values[8];
                    }
                    // Half the strip length in body units. For values[4] 40 this is 13640.
                    int halfLength = values[4] * 682 / 2;
                    if (full) {
                        params = new int[11];
                        for (int index = 0; index < 11; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        // sprite transform matching the rotation
                        if (rotation == 0) {
                            // Any rotation other than the four listed leaves subType at its previous
                            // value.
                            subType = 0;
                        } else if (rotation == 90) {
                            subType = 5;
                        } else if (rotation == 180) {
                            subType = 3;
                        } else if (rotation == 270) {
                            subType = 6;
                        }
                        attackers = new GameCanvas[15];
                        // The level position is one end of the strip, so the centre is moved half
                        // a length along the rotation: up for 0, right for 90, down for 180, left
                        // for 270.
                        int centerX = posX * 682 + (rotation == 90 ? halfLength : rotation == 270 ? -halfLength : 0);
                        int centerY = (360 - posY) * 682 + (rotation == 0 ? halfLength : rotation == 180 ? -halfLength : 0);
                        mover = new GameState();
                        mover.position = Vec2.fromXY(centerX, centerY);
                        mover.staticBody = false;
                        mover.allowSleep = true;
                        mover.linearDamping = 0;
                        mover.angularDamping = 8192;
                        // The body angle uses 360 - rotation, reversing the direction to match the
                        // flipped y axis.
                        mover.angle = FixedMath.degreesToAngle(360 - rotation);
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        canvases = new Vector<>();
                        spriteSetIndex = values[3] + 147;
                        animator = new Animator();
                    }
                    loadSprite(frame);
                    // Only the animated state gets sprites and the transform code; the still state
                    // empties the animator.
                    if (animation != -1) {
                        animator.setSprites(resources);
                        animator.play(animation, -1, true);
                        animator.setTransform(subType);
                    } else {
                        animator.clear();
                    }
                    if (full) {
                        int halfWidth = (frameW - 1) * 682 / 2;
                        shape = Shape.polygon();
                        // The box is the frame's trimmed half-width by half the level length. Mask
                        // 0 keeps it out of collisions.
                        shape.setBox(halfWidth, halfLength);
                        shape.friction = FixedMath.ONE;
                        shape.restitution = 0;
                        shape.maskBits = 0;
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    canvases.removeAllElements();
                    break;
                }
            // Kind 28 has a polygon built from the chosen frame's point list, fixed material 10
            // for health and density, and sprite set values[3] + 105.
            case 28:
                {
                    frame = values[4];
                    drawMode = 4;
                    phase = 2;
                    attackerCount = 0;
                    material = 10;
                    resources = Game.spriteSets[values[3] + 105];
                    health = FixedMath.mul(BalanceTables.HEALTH[material] << 14, baseScale);
                    fullHealth = health;
                    dying = false;
                    engaged = false;
                    if (full) {
                        params = new int[5];
                        for (int index = 0; index < 5; index++) {
                            params[index] = values[index];
                        }
                        attackers = new GameCanvas[15];
                        bounds = new int[4];
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        mover.staticBody = false;
                        mover.allowSleep = true;
                        mover.linearDamping = 0;
                        mover.angularDamping = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        endPoint = Vec2.createEmpty();
                        spriteSetIndex = values[3] + 105;
                        animator = new Animator();
                    }
                    loadSprite(frame);
                    if (full) {
                        shape = Shape.polygon();
                        int[] outline = resources.framePoints(frame);
                        // The points come in x, y pairs. Each y is negated to match the flipped
                        // axis, and both are scaled by 682.
                        for (int index = 0; index < outline.length; index += 2) {
                            shape.addVertex(Vec2.fromXY(outline[index] * 682, -(outline[index + 1] * 682)));
                        }
                        shape.friction = FixedMath.ONE;
                        shape.restitution = 0;
                        shape.density = BalanceTables.DENSITY[material];
                    }
                    body = Game.world.createBody(mover);
                    body.setup(shape);
                    body.actorInfo = this;
                    // Every frame except 10 gets the extra computeMass call after its shape is
                    // attached.
                    if (values[4] != 10) {
                        body.computeMass();
                    }
                    break;
                }
            // Kind 29 places a rotated barrel, a gauge and an effect image around an anchor point
            // of sprite set 150. On a full call it also launches one new entity from the barrel's
            // end.
            case 29:
                {
                    bounds = new int[4];
                    frame = 80;
                    drawMode = 4;
                    resources = Game.spriteSets[150];
                    phase = 4;
                    timer = 0;
                    // power is values[5] divided by 100 through FixedMath.div. It sets both
                    // the barrel's pull-back and the gauge turn below.
                    power = FixedMath.div(values[5], 100);
                    engaged = false;
                    releaseDelay = -7;
                    progress = 0;
                    params = new int[9];
                    for (int index = 0; index < 9; index++) {
                        params[index] = values[index];
                    }
                    // anchorPoints is static, so this overwrites the points any earlier kind 8 or
                    // 29 left there.
                    anchorPoints = resources.framePoints(2);
                    int baseX = posX + anchorPoints[0];
                    // The base point adds the first anchor point and the ground offset, converted
                    // to whole pixels, to the level position.
                    int baseY = posY + anchorPoints[1] + FixedMath.toInt(Game.groundOffset);
                    if (full) {
                        int barrelWidth = resources.getFrameWidth(81);
                        int barrelHeight = resources.getFrameHeight(81);
                        // The barrel rotates about the centre of frame 81: half its size plus its
                        // frame offset.
                        int barrelPivotX = barrelWidth / 2 + resources.frameOffsetX(81);
                        int barrelPivotY = barrelHeight / 2 + resources.frameOffsetY(81);
                        loadSprite(4);
                        bottomLayer = new RotatedImageCache(resources.framePixels(81), barrelWidth, barrelHeight, barrelPivotX, barrelPivotY, 1, 0);
                        int gaugeWidth = resources.getFrameWidth(5);
                        int gaugeHeight = resources.getFrameHeight(5);
                        gauge = new RotatedImageCache(resources.framePixels(5), gaugeWidth, gaugeHeight, 0, 0, 1, 0);
                        int effectWidth = resources.getFrameWidth(8);
                        int effectHeight = resources.getFrameHeight(8);
                        effectLayer = new RotatedImageCache(resources.framePixels(8), effectWidth, effectHeight, -10, 2, 1, 0);
                    }
                    // The rotation uses values[4] degrees directly, without the 360 - angle
                    // reversal the body kinds apply.
                    drawQuad = AffineMatrix.createRotation(FixedMath.degreesToAngle(values[4]));
                    groundLayer.prepare(drawQuad, baseX, baseY);
                    // The muzzle point is a fixed distance along the barrel's x axis, turned by
                    // drawQuad. It is converted back to pixels with WORLD_TO_PIXEL before being
                    // added to the base point.
                    Vec2 muzzle = drawQuad.transformPoint(Vec2.acquire(19096, 0));
                    effectLayer.prepare(drawQuad, baseX + FixedMath.toInt(FixedMath.mul(muzzle.xCoord, FixedPointConstants.WORLD_TO_PIXEL)), baseY + FixedMath.toInt(FixedMath.mul(muzzle.yCoord, FixedPointConstants.WORLD_TO_PIXEL)));
                    if (full) {
                        int[] projectileValues = new int[4];
                        projectileValues[0] = frameTime;
                        // The launched entity starts at the muzzle in pixels, measured from the
                        // unshifted posX and posY plus the anchor point. Unlike baseX and baseY,
                        // it leaves out the ground offset.
                        projectileValues[1] = posX + anchorPoints[0] + FixedMath.toInt(FixedMath.mul(muzzle.xCoord, FixedPointConstants.WORLD_TO_PIXEL));
                        projectileValues[2] = posY + anchorPoints[1] + FixedMath.toInt(FixedMath.mul(muzzle.yCoord, FixedPointConstants.WORLD_TO_PIXEL));
                        // Level values above 5 are clamped to sub-type 3; 0 to 5 pass through
                        // unchanged.
                        projectileValues[3] = values[3] > 5 ? 3 : values[3];
                        (Game.projectile = new GameCanvas()).configureFull(9, projectileValues);
                        Game.projectile.layer = frameTime++;
                        Game.projectile.active = true;
                    }
                    // The barrel image is pulled back along its own axis in proportion to
                    // power, so a larger value pushes it further toward the base.
                    Vec2 recoil = drawQuad.transformPoint(Vec2.acquire(-FixedMath.mul(power, 34100), 0));
                    bottomLayer.prepare(drawQuad, baseX + FixedMath.toInt(FixedMath.mul(recoil.xCoord, FixedPointConstants.WORLD_TO_PIXEL)), baseY + FixedMath.toInt(FixedMath.mul(recoil.yCoord, FixedPointConstants.WORLD_TO_PIXEL)));
                    // The gauge turns by -power scaled by 2048, then follows the barrel
                    // rotation, and is placed at the origin of that combined transform.
                    AffineMatrix gaugeTransform = AffineMatrix.obtainRotation(-FixedMath.mul(power, 2048)).multiply(drawQuad);
                    gauge.prepare(gaugeTransform, 0, 0);
                    break;
                }
            // An unknown kind is turned into kind 0 with phase 2 and gets no sprites or body.
            default:
                kind = 0;
                phase = 2;
                break;
        }
        // Adds 14 fraction bits to the stored position; for example posX 100 becomes 1638400.
        // Every kind except -5 reaches this point.
        posX <<= 14;
        posY <<= 14;
        // Only runs when both a ground layer and a body exist; kinds without a body skip the frame
        // update.
        if (groundLayer != null && body != null) {
            updateFrame();
            groundLayer.rasterize();
            groundLayer.renderDefault();
        }
    }

    /**
     * Creates a kind -1 entity at the given pixel position that plays animation animationId of
     * sprites once. Its key and initData[0] are the same frameTime value, and the counter is then
     * incremented.
     */
    private static GameCanvas spawnSprite(int x, int y,
                                           Config sprites, int animationId,
                                           int lifespan, int direction)
    {
        int[] initData = new int[6];
        initData[0] = frameTime;
        initData[1] = x;
        initData[2] = y;
        // Slots 3 to 5 are the ones kind -1 in configure reads into timer, step and phase.
        // timer starts at 255 and step holds direction.
        initData[3] = 255;
        initData[4] = direction;
        // phase 1 is chosen only for animation 2 of sprite set 1; every other sprite and animation
        // gets phase 4.
        initData[5] = sprites == Game.spriteSets[1] && animationId == 2 ? 1 : 4;
        GameCanvas gc = createCanvas(-1, 1, initData, frameTime++);
        gc.resources = sprites;
        // The sprite set is attached after createCanvas returns, replacing whatever set the
        // animator had, and starting the animation with a count of 1.
        gc.animator.setSprites(sprites);
        gc.animator.play(animationId, 1, true);
        return gc;
    }

    /**
     * Creates a kind -5 entity at the given pixel position. Its record picks sprite set 5 and
     * passes 0 and 4 to ProjectileGroup.createWave; the key comes from frameTime as in spawnSprite.
     */
    public static final GameCanvas spawnAt(int x, int y, int spanX, int spanY, int style) {
        int[] initData = new int[6];
        initData[0] = frameTime;
        initData[1] = x;
        initData[2] = y;
        // Slot 3 picks spriteSets[5] in the kind -5 case of configure. Slots 4 and 5 go straight
        // to ProjectileGroup.createWave.
        initData[3] = 5;
        initData[4] = 0;
        initData[5] = 4;
        return createCanvas(-5, 1, initData, frameTime++);
    }

    /*
     * Runs one frame of behaviour for an actor, chosen by its kind and state. updateState first copies
     * the physics body's position into screen-space posX/posY and kills any actor that leaves the
     * level rectangle. It then runs a per-kind state machine, and finally advances the animator. The
     * kinds cover bodies that fly an arc to a target point and snap there, path followers, areas that
     * push nearby bodies, timed fans, pickups, breakables, and a scripted arm that holds and then
     * releases Game.projectile. Actors sit on doubly linked lists joined through nextActor/previousActor, and they
     * change list through unlink followed by insertActor, usually after phase has been set. Static
     * fields such as anchorPoints, blinkTimer and releaseDelay are shared by every actor. Pooled Vec2
     * and AffineMatrix values are obtained and released within the same step.
     */

    /**
     * Runs one simulation frame for this actor. It syncs position from the body, applies the
     * off-level kill, runs the kind's branch, then advances the animator by FixedMath.frameTime
     * unless the branch returned early or pauseTime is still positive. Branches that return (kinds
     * 0, 5, 6, 16, unknown kinds and some death paths) therefore leave the animation frozen for
     * that frame.
     */
    final void updateState() {
        // Set to 1 only on the frame the actor leaves the level, so kind 9 subtype 4 does not
        // clamp its health back to 1 while falling off.
        int fellOff = 0;
        if (this.body != null) {
            Vec2 position = this.body.getPosition();
            // lastWorldX/lastWorldY keep this position after the body is removed, so death scores
            // are still placed where the actor was.
            lastWorldX = posX = FixedMath.mul(position.xCoord, FixedPointConstants.WORLD_TO_PIXEL);
            lastWorldY = posY = 5898240 - FixedMath.mul(position.yCoord, FixedPointConstants.WORLD_TO_PIXEL);
            // The position vector is handed back with release once its coordinates have been
            // copied.
            position.release();
            // Leaving the level area kills the actor
            if ((health > 0 || health == -1) && (lastWorldY > 5898240 || lastWorldX > 36044800 || lastWorldX < -6553600)) {
                health = 0;
                fellOff = 1;
                // A kind 9 actor that falls off before ever being hit, while in its physics state
                // 2, counts as woken. It rotates the active list and awards an achievement unless
                // it has subtype 8, the game is in practice mode, or hasDamaged is set.
                if (kind == 9 && !awake && state == 2) {
                    awake = true;
                    currentTrail.rotateList();
                    if (subType != 8 && !Game.practiceMode && !hasDamaged) {
                        Game.awardAchievement(2108);
                    }
                }
            }
            if (exploded) {
                health = 0;
            }
        }
        // Each case is one actor kind. A case that breaks falls through to the animator advance
        // below, while a case that returns skips it.
        switch (kind) {
            case -5:
                // Once the projectile group reports finished the actor drops off its list; until
                // then the group is stepped every frame.
                if (projectiles.finished) {
                    unlink();
                    break;
                }
                projectiles.update();
                break;
            case -4:
                // State 0 is the resting state. Game phases 5/6 play a one-shot animation 21 and
                // call dodge with a fresh sequence number, phases 7/8 loop animation 22, and
                // otherwise the actor follows the player and the current team member's target
                // until Game.landed is set.
                if (state == 0) {
                    if (Game.phase != 5 && Game.phase != 6) {
                        if (Game.phase != 7 && Game.phase != 8) {
                            if (!Game.landed) {
                                // While the player isn't in animation 5, the actor is placed at
                                // the player's frame offset. It is then sent over 1200 toward the
                                // current team member's target, converted to screen space and
                                // shifted right by 983040 plus half its width.
                                if (Game.player.animator.getAnimation() != 5) {
                                    setScreenPos((Game.player.decorPoints[0] << 14) + Game.player.posX, (Game.player.decorPoints[1] << 14) + Game.player.posY);
                                    moveTo(FixedMath.mul(Game.team[Game.currentIndex].target.xCoord, FixedPointConstants.WORLD_TO_PIXEL) + 983040 + (frameW / 2 << 14),
                                            5898240 - FixedMath.mul(Game.team[Game.currentIndex].target.yCoord, FixedPointConstants.WORLD_TO_PIXEL), 1200);
                                    animation = 24;
                                    animator.play(animation, -1);
                                }
                                break;
                            }
                            // After landing, an exit request moves the actor into list slot 1 with
                            // phase 3, unless it is already marked dying (phase 4).
                            if (aiming && phase != 4) {
                                unlink();
                                phase = 3;
                                insertActor(this, 1);
                                break;
                            }
                            // Animations 9 to 19 are replaced by a single play of 20, and the
                            // actor is reinserted with phase 1; otherwise the idle loop 7
                            // restarts whenever the current animation ends.
                            if (animation >= 9 && animation <= 19) {
                                animation = 20;
                                animator.play(animation, 1);
                                unlink();
                                phase = 1;
                                insertActor(this, 1);
                                break;
                            }
                            if (animator.isFinished()) {
                                animator.play(7, -1);
                            }
                            break;
                        }
                        animation = 22;
                        animator.play(animation, -1);
                        break;
                    }
                    animation = 21;
                    animator.play(animation, 1);
                    dodge(700, dodgeCount++);
                    engaged = !engaged;
                    break;
                }
                // Flight toward target. It continues while the horizontal gap is at least 64 and
                // the body still moves toward it: dx * sign(vx) >= 0. For example, dx = 100 with
                // vx > 0 keeps flying, while dx = 100 with vx < 0 has passed the target and snaps.
                if (state == 1) {
                    int dx;
                    if (FixedMath.abs(dx = target.xCoord - this.body.transform.position.xCoord) >= 64 && dx * (this.body.linearVelocity.xCoord < 0 ? -1 : 1) >= 0) {
                        // If this step would overshoot horizontally, both velocity components are
                        // set proportional to the remaining offset so the body closes in;
                        // otherwise vy keeps losing 327680 * TIME_STEP per step.
                        if (FixedMath.abs(dx) < FixedMath.abs(FixedMath.mul(this.body.linearVelocity.xCoord, FixedPointConstants.TIME_STEP))) {
                            this.body.linearVelocity.xCoord = FixedMath.mul(dx, 344064);
                            this.body.linearVelocity.yCoord = FixedMath.mul(target.yCoord - this.body.transform.position.yCoord, 344064);
                            break;
                        }
                        this.body.linearVelocity.yCoord -= FixedMath.mul(327680, FixedPointConstants.TIME_STEP);
                        break;
                    }
                    // Arrival: the body is snapped to target, stopped and fixed, and the landing
                    // screen position is stored in params[1] and params[2]. Setting Game.landed
                    // moves the resting state into its post-landing branch.
                    this.body.tryMove(target, 0);
                    this.body.linearVelocity.reset();
                    this.body.angularVelocity = 0;
                    this.body.setFixed(true);
                    state = 0;
                    animation = 7;
                    animator.play(animation, -1);
                    params[1] = FixedMath.toInt(posX);
                    params[2] = FixedMath.toInt(posY);
                    Game.landed = true;
                    break;
                }
                // Vertical settle onto target. It snaps once the body is falling (vy < 0) and sits
                // less than 64 above the target or below it; otherwise the same overshoot test as
                // the flight branch is applied to y only.
                if (state == 4) {
                    int dy = target.yCoord - this.body.transform.position.yCoord;
                    if (this.body.linearVelocity.yCoord < 0 && dy > -64) {
                        this.body.tryMove(target, 0);
                        this.body.linearVelocity.reset();
                        this.body.angularVelocity = 0;
                        this.body.setFixed(true);
                        state = 0;
                        break;
                    }
                    int stepY;
                    if ((stepY = FixedMath.mul(this.body.linearVelocity.yCoord, FixedPointConstants.TIME_STEP)) < 0 && dy > stepY) {
                        this.body.linearVelocity.yCoord = FixedMath.mul(target.yCoord - this.body.transform.position.yCoord, 344064);
                    } else {
                        this.body.linearVelocity.yCoord -= FixedMath.mul(327680, FixedPointConstants.TIME_STEP);
                    }
                    int spriteFrame;
                    // The sprite is reloaded only when the animator moves to a different sprite
                    // frame, and frame caches the last one loaded.
                    if ((spriteFrame = animator.getSpriteFrame()) != frame) {
                        frame = spriteFrame;
                        loadSprite(spriteFrame);
                    }
                }
                break;
            case -3:
                break;
            case -1:
                // Counts timer down by step and floors it at 0. Removal takes two frames: the
                // frame the animation ends sets dying, and the next frame unlinks.
                timer = 0 < timer - step ? timer - step : 0;
                if (dying) {
                    unlink();
                    break;
                }
                if (animator.isFinished()) {
                    dying = true;
                }
                break;
            case 0:
                // Kind 0 has no behaviour of its own. It leaves its list once its body is gone and
                // never advances its animator.
                if (this.body == null) {
                    unlink();
                }
                return;
            case 2:
                // Death on the first frame health is 0: 500 points at the last position, and an
                // explosion chosen by material / 2. material 0 and 1 use animations[42] and
                // sound 19, while 2 and 3 use animations[43] and sound 20. The actor then moves to
                // slot 1 as phase 4.
                if (health == 0 && !dying) {
                    Game.addScore(500, FixedMath.toInt(lastWorldX), FixedMath.toInt(lastWorldY));
                    dying = true;
                    animator.setSprites(Game.animations[41 + material / 2 + 1]);
                    animator.play(0, 1);
                    unlink();
                    phase = 4;
                    insertActor(this, 1);
                    Game.playSound(19 + material / 2, 3);
                    break;
                }
                // When the death animation ends, the actor is moved to list 3.
                if (dying && animator.isFinished()) {
                    unlink();
                    insertActor(this, 3);
                }
                break;
            case 3:
                if (health > 0) {
                    // An awake actor with animation below 1 starts a hit animation: 1 when
                    // FixedMath.random(0, 2) returns 0, otherwise 3, plus a sound picked by
                    // subtype. When that one-shot ends, the matching loop 2 or 4 takes over.
                    if (awake) {
                        if (animation < 1) {
                            animation = -1;
                            if (FixedMath.random(0, 2) == 0) {
                                animator.play(1, 1, true);
                            } else {
                                animator.play(3, 1, true);
                            }
                            if (subType == 0) {
                                Game.playSound(26, 3);
                            }
                            if (subType == 1) {
                                Game.playSound(25, 3);
                            }
                            if (subType == 2) {
                                Game.playSound(25, 3);
                            }
                            if (subType == 3) {
                                Game.playSound(24, 3);
                            }
                        } else if (animation == 1 && animator.isFinished()) {
                            animation = -1;
                            animator.play(2, -1, true);
                        } else if (animation == 3 && animator.isFinished()) {
                            animation = -1;
                            animator.play(4, -1, true);
                        }
                    }
                    // animation and frame mirror the animator; the sprite is only rebuilt when
                    // either differs from the cached value.
                    if (animation == animator.getAnimation() && frame == animator.getSpriteFrame()) {
                        break;
                    }
                    animation = animator.getAnimation();
                    frame = animator.getSpriteFrame();
                    loadSprite(frame);
                    break;
                }
                if (health == 0) {
                    // One-time death: 5000 points plus a multi-kill bonus of 1000, drawn 25
                    // higher, once killCount passes 1. A further achievement is given once it
                    // passes 2. killCount is not incremented in practice mode, but the bonus still
                    // checks its current value.
                    if (!dying) {
                        Game.addScore(5000, FixedMath.toInt(lastWorldX), FixedMath.toInt(lastWorldY));
                        if (!Game.practiceMode) {
                            Game.killCount++;
                        }
                        if (Game.killCount > 1) {
                            Game.addScore(1000, FixedMath.toInt(lastWorldX), FixedMath.toInt(lastWorldY) - 25);
                            if (Game.killCount > 2) {
                                Game.awardAchievement(2096);
                            }
                        }
                        animator.setSprites(Game.animations[1]);
                        animator.play(1, 1);
                        dying = true;
                        unlink();
                        phase = 4;
                        insertActor(this, 1);
                        Game.playSound(28, 6);
                        if (Game.challengeMode) {
                            Game.awardAchievement(2114);
                        }
                        break;
                    }
                    // After the shared death animation ends, the actor is moved to list 3 and
                    // returns, so the animator is not advanced again.
                    if (animator.isFinished()) {
                        unlink();
                        insertActor(this, 3);
                        return;
                    }
                }
                break;
            case 5:
                return;
            case 6:
                return;
            case 8:
                // In slot 1, landing stops the animation with play(-1, 1). Before landing and
                // during animation 5, fast-forward adds 65536 to progress each frame; once
                // progress passes posX it is clamped there and the one-shot 6 starts.
                if (phase == 1) {
                    if (Game.landed) {
                        animator.play(-1, 1);
                    } else if (!Game.landed && animator.getAnimation() == 5) {
                        if (Game.fastForward) {
                            progress += 65536;
                        }
                        decorPoints = resources.getFrameRect(55);
                        if (progress > posX) {
                            progress = posX;
                            animator.play(6, 1);
                        }
                    }
                } else if (phase == 4 && animator.isFinished()) {
                    animation = -1;
                }
                if (Game.gameMode != 1) {
                    blinkTimer = 0;
                    break;
                }
                // Wraps from above 1500 back to 0, so the cycle restarts about every 1500 of frame
                // time.
                if ((blinkTimer += FixedMath.frameTime) > 1500) {
                    blinkTimer = 0;
                }
                break;
            case 9:
                // Kind 9 runs its physics states only with a body and while the game isn't paused.
                // States 1, 3 and 4 move the body kinematically toward target, while state 2
                // leaves it to the physics world and applies damage.
                if (this.body != null && !Game.paused) {
                    if (state == 0) {
                        if (pauseTime > 0) {
                            pauseTime -= FixedMath.frameTime;
                            if (pauseTime < 0) {
                                pauseTime = 0;
                            }
                        }
                    } else if (state == 1) {
                        int dx;
                        if (FixedMath.abs(dx = target.xCoord - this.body.transform.position.xCoord) >= 64 && dx * (this.body.linearVelocity.xCoord < 0 ? -1 : 1) >= 0) {
                            if (FixedMath.abs(dx) < FixedMath.abs(FixedMath.mul(this.body.linearVelocity.xCoord, FixedPointConstants.TIME_STEP))) {
                                this.body.linearVelocity.xCoord = FixedMath.mul(dx, 344064);
                                this.body.linearVelocity.yCoord = FixedMath.mul(target.yCoord - this.body.transform.position.yCoord, 344064);
                            } else {
                                this.body.linearVelocity.yCoord -= FixedMath.mul(327680, FixedPointConstants.TIME_STEP);
                            }
                        } else {
                            this.body.tryMove(target, 0);
                            this.body.linearVelocity.reset();
                            this.body.angularVelocity = 0;
                            this.body.setFixed(true);
                            state = 0;
                            if (Game.team[Game.currentIndex] == this) {
                                animation = 1;
                                Game.turnDone = true;
                                Game.cameraFollow = true;
                                Game.cameraSpeed = FixedMath.mul(19096, FixedPointConstants.WORLD_TO_PIXEL);
                                if (Game.turnCount == 0) {
                                    Game.firstTurn = true;
                                }
                                animator.play(1, -1);
                            } else {
                                animator.play(0, -1);
                                pauseTime = 0 > FixedMath.random(0, 450) - FixedMath.frameTime ? 0 : FixedMath.random(0, 450) - FixedMath.frameTime;
                            }
                        }
                    } else if (state == 3) {
                        int dx;
                        if (FixedMath.abs(dx = target.xCoord - this.body.transform.position.xCoord) >= 64 && dx * (this.body.linearVelocity.xCoord < 0 ? -1 : 1) >= 0) {
                            if (FixedMath.abs(dx) < FixedMath.abs(FixedMath.mul(this.body.linearVelocity.xCoord, FixedPointConstants.TIME_STEP))) {
                                this.body.linearVelocity.xCoord = FixedMath.mul(dx, 344064);
                                this.body.linearVelocity.yCoord = FixedMath.mul(target.yCoord - this.body.transform.position.yCoord, 344064);
                            } else {
                                this.body.linearVelocity.yCoord -= FixedMath.mul(327680, FixedPointConstants.TIME_STEP);
                            }
                        } else {
                            // While waiting at target, the actor starts the launcher's animation 8
                            // and launches on the frame that animation reaches its last frame.
                            this.body.tryMove(target, 0);
                            if (Game.launcher.animator.getAnimation() != 8) {
                                Game.launcher.animator.play(8, 1);
                            } else if (Game.launcher.animator.getAnimation() == 8 && Game.launcher.animator.getFrameIndex() >= Game.launcher.animator.getFrameCount() - 1) {
                                // Launch towards the player on a ballistic arc
                                target.xCoord = FixedMath.mul(Game.player.posX + 458752, 682);
                                // The aim point is the player's screen position, shifted by 458752
                                // in x and by anchorPoints[1] in y, flipped vertically and
                                // multiplied by 682 to return to body coordinates.
                                target.yCoord = FixedMath.mul(5898240 - (Game.player.posY + (anchorPoints[1] << 14)), 682);
                                int offsetX = target.xCoord - this.body.transform.position.xCoord;
                                int offsetY;
                                // offsetY is forced to be zero or negative, so the square root
                                // argument -2 * 327680 * offsetY is never negative, whichever side
                                // of the target the body is on.
                                if ((offsetY = target.yCoord - this.body.transform.position.yCoord) > 0) {
                                    offsetY = -offsetY;
                                }
                                // vy is the speed needed to rise a height of |offsetY| against the
                                // same 327680 decrement the flight branch applies, less half a
                                // step's decrement. vx is then 327680 * offsetX / vy, and
                                // flightTime = offsetX / vx is the matching time, which spreads
                                // Physics.angularFactor of rotation over the flight.
                                this.body.linearVelocity.yCoord = FixedMath.sqrt(-2 * FixedMath.mul(327680, offsetY)) - FixedMath.mul(327680, FixedPointConstants.TIME_STEP) / 2;
                                this.body.linearVelocity.xCoord = FixedMath.div(FixedMath.mul(327680, offsetX), this.body.linearVelocity.yCoord);
                                int flightTime = FixedMath.div(offsetX, this.body.linearVelocity.xCoord);
                                this.body.angularVelocity = FixedMath.div(Physics.angularFactor, flightTime);
                                // The body is woken and released from its fixed state before
                                // entering flight state 1, so that it actually moves.
                                this.body.wakeUp();
                                this.body.setFixed(false);
                                state = 1;
                                animator.play(9, 1);
                            }
                        }
                    } else if (state == 4) {
                        // Same vertical settle as kind -4. On arrival the current team member
                        // plays animation 1, and others play 0.
                        int dy = target.yCoord - this.body.transform.position.yCoord;
                        if (this.body.linearVelocity.yCoord < 0 && dy > -64) {
                            this.body.tryMove(target, 0);
                            this.body.linearVelocity.reset();
                            this.body.angularVelocity = 0;
                            this.body.setFixed(true);
                            state = 0;
                            if (Game.team[Game.currentIndex] == this) {
                                animator.play(1, -1);
                            } else {
                                animator.play(0, -1);
                            }
                        } else {
                            int stepY;
                            if ((stepY = FixedMath.mul(this.body.linearVelocity.yCoord, FixedPointConstants.TIME_STEP)) < 0 && dy > stepY) {
                                this.body.linearVelocity.yCoord = FixedMath.mul(target.yCoord - this.body.transform.position.yCoord, 344064);
                            } else {
                                this.body.linearVelocity.yCoord -= FixedMath.mul(327680, FixedPointConstants.TIME_STEP);
                            }
                        }
                    } else if (state == 2) {
                        // State 2 is free physics: a force against y proportional to weight is
                        // applied each frame, and accept hands this actor to the active list.
                        this.body.applyImpulse(Vec2.acquire(0, -FixedMath.mul(49152, this.body.mass)));
                        Vec2 currentVelocity = this.body.getVelocity();
                        currentTrail.accept(this);
                        if (attackerCount > 0 && airTime >= 1) {
                            if (!awake) {
                                awake = true;
                                currentTrail.rotateList();
                            }
                            // Damage ticks only while the body is nearly still (squared speed
                            // under 164) or resting on the ground, at 3276 per unit of frame time,
                            // and never on a dead actor (health 0), which goes on to its death
                            // branch. For example, a frame time of 50 removes 163800 health.
                            if (health != 0 && (currentVelocity.lengthSquared() < 164 || this.body.inContact && this.body.onGround)) {
                                health -= 3276 * FixedMath.frameTime;
                            }
                        }
                        // Subtype 4 drains at twice the rate once awake and alive. Unless it is
                        // dead (health 0, as after falling off or its blast), it is held at 1
                        // health while it plays animation 3 at speed 1 and spawns an effect, so its
                        // own death animation can finish later.
                        if (subType == 4) {
                            if (awake && health != 0) {
                                health -= 3276 * FixedMath.frameTime << 1;
                            }
                            if (health <= 1 && health != 0 && fellOff == 0) {
                                health = 1;
                                if (animation == 4) {
                                    animator.play(3, 1);
                                    animator.setSpeed(1);
                                }
                                engaged = true;
                                spawnSprite(FixedMath.toInt(posX), FixedMath.toInt(posY), Game.animations[1], 2, 255, 0);
                            }
                        }
                        if (subType == 7 && step >= 9) {
                            health = 0;
                        }
                        // Subtype 2, once triggered, is kicked free with a downward velocity when its
                        // animation has ended while fireAction keeps it fixed, and is pushed with a
                        // force at the bottom of its bounding circle; the same push applies to an
                        // awake untriggered subtype 2.
                        if (subType == 2 && engaged) {
                            if (animator.isFinished() && this.body.isFixed()) {
                                this.body.linearVelocity.set(0, -327680);
                                this.body.active = 1;
                            }
                            Vec2 force = Vec2.acquire(0, -163840);
                            Vec2 localBottom = Vec2.acquire(0, -this.body.radius);
                            Vec2 worldBottom = Frame.localToWorld(this.body.transform, localBottom);
                            this.body.applyForce(force, worldBottom);
                            force.release();
                            localBottom.release();
                            worldBottom.release();
                        } else if (!awake && currentVelocity.lengthSquared() > 164) {
                            currentVelocity.normalize();
                            this.body.tryMove(this.body.transform.position, FixedMath.atan2(currentVelocity.xCoord, currentVelocity.yCoord));
                        } else if (subType == 2 && awake) {
                            Vec2 force = Vec2.acquire(0, -163840);
                            Vec2 localBottom = Vec2.acquire(0, -this.body.radius);
                            Vec2 worldBottom = Frame.localToWorld(this.body.transform, localBottom);
                            this.body.applyForce(force, worldBottom);
                            force.release();
                            localBottom.release();
                            worldBottom.release();
                        }
                        // Subtype 5 in animation 3 counts timer down per frame and gets a fixed
                        // diagonal velocity on the frame it reaches 0; after the one-shot
                        // animation it loops animation 2. The dash frees the body fireAction fixed.
                        if (subType == 5 && animation == 3) {
                            timer--;
                            if (timer == 0) {
                                this.body.linearVelocity.set(229376, 229376);
                                this.body.active = 1;
                            }
                            if (animator.isFinished()) {
                                animator.play(2, -1);
                            }
                        }
                        // Triggered subtype 3 is lifted by a force proportional to weight while
                        // timer lasts, and its timer is cut to 0 as soon as vx falls below 311296.
                        if (subType == 3 && engaged && timer > 0) {
                            timer--;
                            this.body.applyImpulse(Vec2.acquire(0, FixedMath.mul(147456, this.body.mass)));
                            if (this.body.linearVelocity.xCoord < 311296) {
                                timer = 0;
                            }
                        }
                        if (this.body.mass > 0) {
                            airTime += FixedMath.frameTime;
                            if (airTime > Game.maxFallTime) {
                                health = 0;
                            }
                        }
                        // Negative health is clamped to 0 and the frame ends here, so the death
                        // branch below first runs on the next frame.
                        if (health < 0) {
                            health = 0;
                            return;
                        }
                    }
                }
                if (health > 0) {
                    if (awake) {
                        // A triggered subtype 2 leaving animation 3 records Game.lastHitTime,
                        // loops animation 4, spawns effect 5 from its own resource and plays sound
                        // 12.
                        if (subType == 2 && engaged) {
                            if (animator.getAnimation() == 3) {
                                animation = -1;
                                Game.lastHitTime = now();
                                animator.play(4, -1, true);
                                spawnSprite(FixedMath.toInt(posX), FixedMath.toInt(posY), resources, 5, 255, 20);
                                Game.playSound(12, 4);
                            }
                        } else if (animation < 4 && (subType != 4 || health != 1) && (subType != 5 || animation != 3)) {
                            Game.lastHitTime = now();
                            animation = -1;
                            animator.play(4, -1, true);
                        }
                    }
                    if (animation != animator.getAnimation() || frame != animator.getSpriteFrame()) {
                        animation = animator.getAnimation();
                        frame = animator.getSpriteFrame();
                        loadSprite(frame);
                    }
                    // When subtype 4 finishes animation 3 or 6 it dies and engageTargets runs,
                    // before the death branch on the next frame.
                    if (subType == 4 && (animation == 3 || animation == 6) && animator.isFinished()) {
                        health = 0;
                        engageTargets();
                    }
                    break;
                }
                if (health == 0) {
                    if (!dying) {
                        // Triggered subtype 1 and subtype 4 play their own animation 5 with no
                        // death sound; all others swap to the shared animations[1] and play sound
                        // 28.
                        if (subType == 1 && engaged || subType == 4) {
                            animator.play(5, 1);
                            animation = 5;
                        } else {
                            animator.setSprites(Game.animations[1]);
                            animator.play(1, 1);
                        }
                        dying = true;
                        unlink();
                        phase = 4;
                        insertActor(this, 1);
                        if (subType != 4 && (subType != 1 || !engaged)) {
                            Game.playSound(28, 6);
                        }
                        break;
                    }
                    // When the death animation ends, an actor that was never hit while in physics
                    // state 2 rotates the list once more. Subtype 8 leaves its list without being
                    // reinserted into list 3.
                    if (animator.isFinished()) {
                        if (!awake && subType != 1 && state == 2) {
                            currentTrail.rotateList();
                        }
                        unlink();
                        if (subType != 8) {
                            insertActor(this, 3);
                        }
                        return;
                    }
                }
                break;
            case 11:
                // Moves the body along a path spanned by pivot and endPoint
                if (!Game.paused) {
                    // Every path state sets the velocity to (desired point - current position) *
                    // 344064, so the body chases a point that moves with angle. State 0 blends the
                    // two ends with weights that always sum to FixedMath.ONE, sliding between pivot
                    // and endPoint as the cosine of angle changes.
                    if (state == 0) {
                        int startWeight = (FixedMath.cos(this.angle) >> 1) + 8192;
                        int endWeight = FixedMath.ONE - startWeight;
                        Vec2 point;
                        Vec2 delta;
                        (delta = (point = Vec2.acquire(FixedMath.mul(startWeight, pivot.xCoord) + FixedMath.mul(endWeight, endPoint.xCoord), FixedMath.mul(startWeight, pivot.yCoord) + FixedMath.mul(endWeight, endPoint.yCoord)))
                                .minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                    } else if (state == 1) {
                        // States 1 and 2 rotate the arm pivot - endPoint about endPoint by
                        // -angle and +angle, giving circular motion in opposite directions.
                        Vec2 arm = pivot.minus(endPoint);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.obtainRotation(-this.angle)).transformPoint(arm)).addInPlace(endPoint);
                        Vec2 delta;
                        (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                        rot.recycle();
                        arm.release();
                    } else if (state == 2) {
                        Vec2 arm = pivot.minus(endPoint);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.obtainRotation(this.angle)).transformPoint(arm)).addInPlace(endPoint);
                        Vec2 delta;
                        (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                        rot.recycle();
                        arm.release();
                    } else if (state == 3) {
                        Vec2 arm = pivot.minus(endPoint);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.obtainRotation(-this.angle)).transformPoint(arm)).addInPlace(endPoint);
                        Vec2 delta;
                        (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        // States 3 and 4 also steer the body's rotation toward angleStep minus or
                        // plus angle. The difference is wrapped into -8192..8192 so it turns the
                        // short way; for example, a raw difference of 10000 becomes -6384.
                        int bodyAngle = FixedMath.atan2(-this.body.transform.rotation.xAxis.xCoord, -this.body.transform.rotation.xAxis.yCoord);
                        int angleDiff;
                        if ((angleDiff = angleStep - this.angle - bodyAngle) > 8192) {
                            angleDiff -= 16384;
                        } else if (angleDiff < -8192) {
                            angleDiff += 16384;
                        }
                        this.body.setAngularVelocity(FixedMath.mul(FixedMath.mul(angleDiff, 344064), Physics.angularFactor));
                        delta.release();
                        point.release();
                        rot.recycle();
                        arm.release();
                    } else if (state == 4) {
                        Vec2 arm = pivot.minus(endPoint);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.obtainRotation(this.angle)).transformPoint(arm)).addInPlace(endPoint);
                        Vec2 delta;
                        (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        int bodyAngle = FixedMath.atan2(-this.body.transform.rotation.xAxis.xCoord, -this.body.transform.rotation.xAxis.yCoord);
                        int angleDiff;
                        if ((angleDiff = angleStep + this.angle - bodyAngle) > 8192) {
                            angleDiff -= 16384;
                        } else if (angleDiff < -8192) {
                            angleDiff += 16384;
                        }
                        this.body.setAngularVelocity(FixedMath.mul(FixedMath.mul(angleDiff, 344064), Physics.angularFactor));
                        delta.release();
                        point.release();
                        rot.recycle();
                        arm.release();
                    } else if (state == 5) {
                        // State 5 is a pendulum: swing is (cos(angle) - FixedMath.ONE) / 8. It is used
                        // both to rotate the arm and as the body's target angle offset.
                        int swing = (FixedMath.cos(this.angle) - FixedMath.ONE) / 8;
                        Vec2 arm = pivot.minus(endPoint);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.obtainRotation(swing)).transformPoint(arm)).addInPlace(endPoint);
                        Vec2 delta;
                        (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        int bodyAngle = FixedMath.atan2(this.body.transform.rotation.xAxis.xCoord, this.body.transform.rotation.xAxis.yCoord);
                        int angleDiff;
                        if ((angleDiff = angleStep + swing - bodyAngle) > 8192) {
                            angleDiff -= 16384;
                        }
                        if (angleDiff < -8192) {
                            angleDiff += 16384;
                        }
                        this.body.setAngularVelocity(FixedMath.mul(FixedMath.mul(angleDiff, 344064), Physics.angularFactor));
                        delta.release();
                        point.release();
                        rot.recycle();
                        arm.release();
                    } else if (state == 6) {
                        // States 6 and 7 trace the rectangle with corners pivot and endPoint.
                        // shareX + shareY is always half of the cycle, so the first two sides fill
                        // angle 0..8192 and the opposite sides fill 8192..16384; state 6 starts
                        // with a vertical side and state 7 with a horizontal one.
                        int spanX = endPoint.xCoord - pivot.xCoord;
                        int spanY = endPoint.yCoord - pivot.yCoord;
                        int perimeter = 2 * (spanX + spanY);
                        int shareX = FixedMath.div(spanX, perimeter);
                        int shareY = FixedMath.div(spanY, perimeter);
                        Vec2 point = Vec2.zero();
                        if (this.angle < shareY) {
                            point.set(pivot.xCoord, pivot.yCoord + FixedMath.mul(spanY, FixedMath.div(this.angle, shareY)));
                        } else if (this.angle < 8192) {
                            point.set(pivot.xCoord + FixedMath.mul(spanX, FixedMath.div(this.angle - shareY, shareX)), endPoint.yCoord);
                        } else if (this.angle < shareY + 8192) {
                            point.set(endPoint.xCoord, endPoint.yCoord - FixedMath.mul(spanY, FixedMath.div(this.angle - 8192, shareY)));
                        } else {
                            point.set(endPoint.xCoord - FixedMath.mul(spanX, FixedMath.div(this.angle - 8192 - shareY, shareX)), pivot.yCoord);
                        }
                        Vec2 delta;
                        (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                    } else if (state == 7) {
                        int spanX = endPoint.xCoord - pivot.xCoord;
                        int spanY = endPoint.yCoord - pivot.yCoord;
                        int perimeter = 2 * (spanX + spanY);
                        int shareX = FixedMath.div(spanX, perimeter);
                        int shareY = FixedMath.div(spanY, perimeter);
                        Vec2 point = Vec2.zero();
                        // Worked example: spanX = 3 and spanY = 1 give a perimeter of 8, so shareX
                        // is 3/8 and shareY 1/8 in the same units as the 8192 split. State 7 then
                        // moves along the bottom while angle is below shareX, and up the far side
                        // until 8192.
                        if (this.angle < shareX) {
                            point.set(pivot.xCoord + FixedMath.mul(spanX, FixedMath.div(this.angle, shareX)), pivot.yCoord);
                        } else if (this.angle < 8192) {
                            point.set(endPoint.xCoord, pivot.yCoord + FixedMath.mul(spanY, FixedMath.div(this.angle - shareX, shareY)));
                        } else if (this.angle < shareX + 8192) {
                            point.set(endPoint.xCoord - FixedMath.mul(spanX, FixedMath.div(this.angle - 8192, shareX)), endPoint.yCoord);
                        } else {
                            point.set(pivot.xCoord, endPoint.yCoord - FixedMath.mul(spanY, FixedMath.div(this.angle - 8192 - shareX, shareY)));
                        }
                        Vec2 delta;
                        (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                    }
                    // angle wraps by 16384, which is one full cycle of every path state.
                    this.angle += angleSpeed;
                    if (this.angle > 16384) {
                        this.angle -= 16384;
                    }
                }
                if (animation != 0 && animator.isFinished()) {
                    animator.play(0, -1);
                }
                if (animation != animator.getAnimation()) {
                    animation = animator.getAnimation();
                }
                if (frame != animator.getSpriteFrame()) {
                    frame = animator.getSpriteFrame();
                    // Only the rotating states 3, 4 and 5 rebuild the sprite, because they show
                    // the body turning; the translating states keep their current image.
                    if (state != 0 && state != 1 && state != 2 && state != 6 && state != 7) {
                        loadSprite(frame);
                    }
                }
                break;
            case 12:
                // Kind 12 repeats the kind 11 path motion, but while params[7] is 0 it does not
                // move and instead scales endPoint each frame.
                if (params[7] == 0) {
                    endPoint.scaleInPlace(8192);
                    break;
                }
                if (!Game.paused) {
                    if (state == 0) {
                        int startWeight = (FixedMath.cos(this.angle) >> 1) + 8192;
                        int endWeight = FixedMath.ONE - startWeight;
                        Vec2 point;
                        Vec2 delta;
                        (delta = (point = Vec2.acquire(FixedMath.mul(startWeight, pivot.xCoord) + FixedMath.mul(endWeight, endPoint.xCoord), FixedMath.mul(startWeight, pivot.yCoord) + FixedMath.mul(endWeight, endPoint.yCoord)))
                                .minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                    } else if (state == 1) {
                        Vec2 arm = pivot.minus(endPoint);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.obtainRotation(-this.angle)).transformPoint(arm)).addInPlace(endPoint);
                        Vec2 delta;
                        (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                        rot.recycle();
                        arm.release();
                    } else if (state == 2) {
                        Vec2 arm = pivot.minus(endPoint);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.obtainRotation(this.angle)).transformPoint(arm)).addInPlace(endPoint);
                        Vec2 delta;
                        (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                        rot.recycle();
                        arm.release();
                    } else if (state == 3) {
                        Vec2 arm = pivot.minus(endPoint);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.obtainRotation(-this.angle)).transformPoint(arm)).addInPlace(endPoint);
                        Vec2 delta;
                        (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        int bodyAngle = FixedMath.atan2(-this.body.transform.rotation.xAxis.xCoord, -this.body.transform.rotation.xAxis.yCoord);
                        int angleDiff;
                        if ((angleDiff = angleStep - this.angle - bodyAngle) > 8192) {
                            angleDiff -= 16384;
                        } else if (angleDiff < -8192) {
                            angleDiff += 16384;
                        }
                        this.body.setAngularVelocity(FixedMath.mul(FixedMath.mul(angleDiff, 344064), Physics.angularFactor));
                        delta.release();
                        point.release();
                        rot.recycle();
                        arm.release();
                    } else if (state == 4) {
                        Vec2 arm = pivot.minus(endPoint);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.obtainRotation(this.angle)).transformPoint(arm)).addInPlace(endPoint);
                        Vec2 delta;
                        (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        int bodyAngle = FixedMath.atan2(-this.body.transform.rotation.xAxis.xCoord, -this.body.transform.rotation.xAxis.yCoord);
                        int angleDiff;
                        if ((angleDiff = angleStep + this.angle - bodyAngle) > 8192) {
                            angleDiff -= 16384;
                        } else if (angleDiff < -8192) {
                            angleDiff += 16384;
                        }
                        this.body.setAngularVelocity(FixedMath.mul(FixedMath.mul(angleDiff, 344064), Physics.angularFactor));
                        delta.release();
                        point.release();
                        rot.recycle();
                        arm.release();
                    } else if (state == 5) {
                        int swing = (FixedMath.cos(this.angle) - FixedMath.ONE) / 8;
                        Vec2 arm = pivot.minus(endPoint);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.obtainRotation(swing)).transformPoint(arm)).addInPlace(endPoint);
                        Vec2 delta;
                        (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        int bodyAngle = FixedMath.atan2(this.body.transform.rotation.xAxis.xCoord, this.body.transform.rotation.xAxis.yCoord);
                        int angleDiff;
                        if ((angleDiff = angleStep + swing - bodyAngle) > 8192) {
                            angleDiff -= 16384;
                        }
                        if (angleDiff < -8192) {
                            angleDiff += 16384;
                        }
                        this.body.setAngularVelocity(FixedMath.mul(FixedMath.mul(angleDiff, 344064), Physics.angularFactor));
                        delta.release();
                        point.release();
                        rot.recycle();
                        arm.release();
                    } else if (state == 6) {
                        int spanX = endPoint.xCoord - pivot.xCoord;
                        int spanY = endPoint.yCoord - pivot.yCoord;
                        int perimeter = 2 * (spanX + spanY);
                        int shareX = FixedMath.div(spanX, perimeter);
                        int shareY = FixedMath.div(spanY, perimeter);
                        Vec2 point = Vec2.zero();
                        if (this.angle < shareY) {
                            point.set(pivot.xCoord, pivot.yCoord + FixedMath.mul(spanY, FixedMath.div(this.angle, shareY)));
                        } else if (this.angle < 8192) {
                            point.set(pivot.xCoord + FixedMath.mul(spanX, FixedMath.div(this.angle - shareY, shareX)), endPoint.yCoord);
                        } else if (this.angle < shareY + 8192) {
                            point.set(endPoint.xCoord, endPoint.yCoord - FixedMath.mul(spanY, FixedMath.div(this.angle - 8192, shareY)));
                        } else {
                            point.set(endPoint.xCoord - FixedMath.mul(spanX, FixedMath.div(this.angle - 8192 - shareY, shareX)), pivot.yCoord);
                        }
                        Vec2 delta;
                        (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                    } else if (state == 7) {
                        int spanX = endPoint.xCoord - pivot.xCoord;
                        int spanY = endPoint.yCoord - pivot.yCoord;
                        int perimeter = 2 * (spanX + spanY);
                        int shareX = FixedMath.div(spanX, perimeter);
                        int shareY = FixedMath.div(spanY, perimeter);
                        Vec2 point = Vec2.zero();
                        if (this.angle < shareX) {
                            point.set(pivot.xCoord + FixedMath.mul(spanX, FixedMath.div(this.angle, shareX)), pivot.yCoord);
                        } else if (this.angle < 8192) {
                            point.set(endPoint.xCoord, pivot.yCoord + FixedMath.mul(spanY, FixedMath.div(this.angle - shareX, shareY)));
                        } else if (this.angle < shareX + 8192) {
                            point.set(endPoint.xCoord - FixedMath.mul(spanX, FixedMath.div(this.angle - 8192, shareX)), endPoint.yCoord);
                        } else {
                            point.set(pivot.xCoord, endPoint.yCoord - FixedMath.mul(spanY, FixedMath.div(this.angle - 8192 - shareX, shareY)));
                        }
                        Vec2 delta;
                        (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                    }
                    this.angle += angleSpeed;
                    if (this.angle > 16384) {
                        this.angle -= 16384;
                    }
                }
                break;
            case 13:
                // timer counts down in frames and kills the actor on reaching 0. Removing the body
                // stops the position sync above, and the actor moves to list 3 on the next frame.
                if (timer > 0) {
                    timer--;
                    if (timer == 0) {
                        health = 0;
                    }
                }
                if (health == 0 && !dying) {
                    dying = true;
                    engageTargets();
                    Game.addScore(500, FixedMath.toInt(lastWorldX), FixedMath.toInt(lastWorldY));
                    Game.world.removeBody(this.body);
                    this.body = null;
                    break;
                }
                if (dying) {
                    unlink();
                    insertActor(this, 3);
                }
                break;
            case 14:
                {
                    // Pushes every target inside the area body's region
                    projectiles.update();
                    // push follows the area's second rotation column times power. The sideways
                    // push follows the first column at power / 16, scaled by side, which is the
                    // target's offset along that column divided by checker.extent.x. A target on
                    // the area's centre line gets no sideways push, one at the edge gets the full
                    // amount, and the sign points outward.
                    Frame areaFrame = areaBody.transform;
                    CollisionChecker checker = areaBody.shape;
                    Vec2 push = Vec2.acquire(FixedMath.mul(areaFrame.rotation.yAxis.xCoord, power), FixedMath.mul(areaFrame.rotation.yAxis.yCoord, power));
                    Vec2 sideDirection = Vec2.acquire(FixedMath.mul(areaFrame.rotation.xAxis.xCoord, power / 16), FixedMath.mul(areaFrame.rotation.xAxis.yCoord, power / 16));
                    Vec2 sidePush = Vec2.zero();
                    for (int index = 0; index < canvases.size(); index++) {
                        GameCanvas other;
                        if ((other = (GameCanvas) canvases.elementAt(index)) != null && other.body != null && !other.body.isFixed()) {
                            Frame otherFrame = other.body.transform;
                            // Circular targets (shapeType 1) are tested at their centre. If the
                            // centre is outside the area, the rim point facing the area's centre
                            // is used and forces are applied there, which also adds torque.
                            if (other.body.shapeType == 1) {
                                Body otherBody = other.body;
                                if (checker.overlaps(otherFrame.position, areaFrame)) {
                                    int side = FixedMath.div(FixedMath.mul(areaFrame.rotation.xAxis.xCoord, otherFrame.position.xCoord - areaFrame.position.xCoord)
                                            + FixedMath.mul(areaFrame.rotation.xAxis.yCoord, otherFrame.position.yCoord - areaFrame.position.yCoord), checker.extent.xCoord);
                                    sidePush.set(FixedMath.mul(sideDirection.xCoord, side), FixedMath.mul(sideDirection.yCoord, side));
                                    otherBody.applyImpulse(push);
                                    otherBody.applyImpulse(sidePush);
                                } else {
                                    // edge starts as the vector to the area centre, is scaled to
                                    // the body's bounding radius, and is moved back by the body
                                    // position, which places it on the near rim.
                                    Vec2 edge;
                                    (edge = areaFrame.position.minus(otherFrame.position)).scaleInPlace(FixedMath.div(otherBody.radius, edge.length()));
                                    edge.addInPlace(otherFrame.position);
                                    if (checker.overlaps(edge, areaFrame)) {
                                        int side = FixedMath.div(FixedMath.mul(areaFrame.rotation.xAxis.xCoord, edge.xCoord - areaFrame.position.xCoord)
                                                + FixedMath.mul(areaFrame.rotation.xAxis.yCoord, edge.yCoord - areaFrame.position.yCoord), checker.extent.xCoord);
                                        sidePush.set(FixedMath.mul(sideDirection.xCoord, side), FixedMath.mul(sideDirection.yCoord, side));
                                        otherBody.applyForce(push, edge);
                                        otherBody.applyForce(sidePush, edge);
                                    }
                                    edge.release();
                                }
                            } else {
                                Body otherBody = other.body;
                                // Polygon targets are tested at shape.offset. Failing that,
                                // the vertex closest to the area position is found, and only that
                                // winning vertex is kept; the others are released during the
                                // search.
                                if (checker.overlaps(otherBody.shape.offset, areaFrame)) {
                                    int side = FixedMath.div(FixedMath.mul(areaFrame.rotation.xAxis.xCoord, otherBody.shape.offset.xCoord - areaFrame.position.xCoord)
                                            + FixedMath.mul(areaFrame.rotation.xAxis.yCoord, otherBody.shape.offset.yCoord - areaFrame.position.yCoord), checker.extent.xCoord);
                                    sidePush.set(FixedMath.mul(sideDirection.xCoord, side), FixedMath.mul(sideDirection.yCoord, side));
                                    otherBody.applyImpulse(push);
                                    otherBody.applyImpulse(sidePush);
                                } else {
                                    int closest = Integer.MAX_VALUE;
                                    int vertexCount = otherBody.getVertexCount();
                                    Vec2[] vertices = otherBody.getVertices();
                                    Vec2 nearest = null;
                                    for (int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
                                        Vec2 worldVertex;
                                        Vec2 toArea;
                                        int distance;
                                        if ((distance = (toArea = (worldVertex = Frame.localToWorld(otherFrame, vertices[vertexIndex])).minus(areaFrame.position)).lengthSquared()) < closest) {
                                            closest = distance;
                                            if (nearest != null) {
                                                nearest.release();
                                            }
                                            nearest = worldVertex;
                                        } else {
                                            worldVertex.release();
                                        }
                                        toArea.release();
                                    }
                                    if (checker.overlaps(nearest, areaFrame)) {
                                        int side = FixedMath.div(FixedMath.mul(areaFrame.rotation.xAxis.xCoord, nearest.xCoord - areaFrame.position.xCoord)
                                                + FixedMath.mul(areaFrame.rotation.xAxis.yCoord, nearest.yCoord - areaFrame.position.yCoord), checker.extent.xCoord);
                                        sidePush.set(FixedMath.mul(sideDirection.xCoord, side), FixedMath.mul(sideDirection.yCoord, side));
                                        otherBody.applyForce(push, nearest);
                                        otherBody.applyForce(sidePush, nearest);
                                    }
                                    nearest.release();
                                }
                            }
                        }
                    }
                    push.release();
                    sideDirection.release();
                    sidePush.release();
                    // The sprite is reloaded only when the animator changes frame.
                    if (frame != animator.getSpriteFrame()) {
                        frame = animator.getSpriteFrame();
                        loadSprite(frame);
                    }
                    break;
                }
            case 15:
                // After a launch, timer holds off further scans until 500 of frame time has
                // passed; the scan runs on the first frame after it reaches 0 or below.
                if (timer > 0) {
                    timer -= FixedMath.frameTime;
                    break;
                }
                for (int index = 0; index < canvases.size(); index++) {
                    GameCanvas other;
                    // Only targets with positive weight are considered. Each one's mass centre is
                    // moved into world space, then into this body's local frame by projecting onto
                    // its rotation columns.
                    if ((other = (GameCanvas) canvases.elementAt(index)) != null && other.body != null && other.body.mass > 0) {
                        Frame ownFrame = this.body.transform;
                        Frame otherFrame = other.body.transform;
                        Vec2 localCenter = other.body.sweep.localCenter;
                        int centerX = otherFrame.position.xCoord + FixedMath.mul(otherFrame.rotation.xAxis.xCoord, localCenter.xCoord) + FixedMath.mul(otherFrame.rotation.yAxis.xCoord, localCenter.yCoord);
                        int centerY = otherFrame.position.yCoord + FixedMath.mul(otherFrame.rotation.xAxis.yCoord, localCenter.xCoord) + FixedMath.mul(otherFrame.rotation.yAxis.yCoord, localCenter.yCoord);
                        int relativeX = centerX - ownFrame.position.xCoord;
                        int relativeY = centerY - ownFrame.position.yCoord;
                        int localX = FixedMath.mul(relativeX, ownFrame.rotation.xAxis.xCoord) + FixedMath.mul(relativeY, ownFrame.rotation.xAxis.yCoord);
                        int localY = FixedMath.mul(relativeX, ownFrame.rotation.yAxis.xCoord) + FixedMath.mul(relativeY, ownFrame.rotation.yAxis.yCoord);
                        int maxSeparation = Integer.MIN_VALUE;
                        int otherRadius = other.body.getRadius();
                        int vertexCount = this.body.getVertexCount();
                        Vec2[] vertices = this.body.getVertices();
                        Vec2[] normals = this.body.getEdges();
                        // maxSeparation is the largest signed distance of that point from this
                        // polygon's edges. It is negative only when the point is inside every
                        // edge, so a more negative value means deeper inside.
                        for (int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
                            Vec2 normal = normals[vertexIndex];
                            Vec2 vertex = vertices[vertexIndex];
                            int separation;
                            if ((separation = FixedMath.mul(normal.xCoord, localX - vertex.xCoord) + FixedMath.mul(normal.yCoord, localY - vertex.yCoord)) > maxSeparation) {
                                maxSeparation = separation;
                            }
                        }
                        // The other body's center lies well inside this polygon
                        if (maxSeparation < -otherRadius / 2) {
                            // The captured body gets a fresh velocity of power along this body's
                            // second rotation column, and syncPosition moves it to this body's
                            // position.
                            other.body.linearVelocity.set(FixedMath.mul(this.body.transform.rotation.yAxis.xCoord, power), FixedMath.mul(this.body.transform.rotation.yAxis.yCoord, power));
                            other.syncPosition(this.body.transform.position);
                            Game.playSound(32, 2);
                            timer = 500;
                        }
                    }
                }
                break;
            case 16:
                {
                    if (Game.paused) {
                        return;
                    }
                    int moved = 0;
                    int previousAngle = this.angle;
                    // A gate that opens while triggered: angle rises by angleSpeed to 4096, holds
                    // until timer reaches 0 (reloaded from angleStep), then engaged clears and
                    // angle falls back to 0.
                    if (!engaged) {
                        if (this.angle > 0) {
                            this.angle -= angleSpeed;
                            if (this.angle < 0) {
                                this.angle = 0;
                            }
                            moved = 1;
                        }
                    } else if (this.angle < 4096) {
                        this.angle += angleSpeed;
                        if (this.angle > 4096) {
                            this.angle = 4096;
                        }
                        moved = 1;
                    } else {
                        if (timer > 0) {
                            timer--;
                        }
                        if (timer == 0) {
                            timer = angleStep;
                            engaged = false;
                        }
                    }
                    // While angle changes, the body chases the rotated arm point and spins at a
                    // rate taken from the change in angle; state 0 turns one way and state 1 the
                    // other. The body is stopped when angle does not change.
                    if (moved != 0) {
                        if (state == 0) {
                            Vec2 arm = pivot.minus(endPoint);
                            AffineMatrix rot;
                            Vec2 point;
                            (point = (rot = AffineMatrix.obtainRotation(-this.angle)).transformPoint(arm)).addInPlace(endPoint);
                            Vec2 delta;
                            (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                            this.body.setVelocity(delta);
                            this.body.setAngularVelocity(-FixedMath.mul(FixedMath.mul(this.angle - previousAngle, 344064), Physics.angularFactor));
                            delta.release();
                            point.release();
                            rot.recycle();
                            arm.release();
                            return;
                        }
                        if (state == 1) {
                            Vec2 arm = pivot.minus(endPoint);
                            AffineMatrix rot;
                            Vec2 point;
                            (point = (rot = AffineMatrix.obtainRotation(this.angle)).transformPoint(arm)).addInPlace(endPoint);
                            Vec2 delta;
                            (delta = point.minus(this.body.transform.position)).scaleInPlace(344064);
                            this.body.setVelocity(delta);
                            this.body.setAngularVelocity(FixedMath.mul(FixedMath.mul(this.angle - previousAngle, 344064), Physics.angularFactor));
                            delta.release();
                            point.release();
                            rot.recycle();
                            arm.release();
                            return;
                        }
                    } else {
                        this.body.linearVelocity.reset();
                        this.body.angularVelocity = 0;
                    }
                    // Kind 16 always returns, so its animator is never advanced.
                    return;
                }
            case 17:
                if (this.body != null) {
                    // A fixed body (configure makes it with no mass) is given its mass and woken
                    // on this frame only. Later frames cap its speed at power by scaling the
                    // velocity by power / speed; for example, a speed of twice power is halved.
                    if (this.body.isFixed()) {
                        this.body.reset();
                        break;
                    }
                    int speed = this.body.linearVelocity.length();
                    if (this.body.linearVelocity.length() > power) {
                        this.body.linearVelocity.scaleInPlace(FixedMath.div(power, speed));
                    }
                }
                break;
            case 18:
                // Collection happens on the first frame it is triggered with health 1: power
                // points, sound 34, Game.bonusCount increased, and the shared animation 2. Health
                // 0 ensures this runs once.
                if (engaged && health == 1) {
                    Game.addScore(power, FixedMath.toInt(lastWorldX), FixedMath.toInt(lastWorldY));
                    Game.playSound(34, 5);
                    Game.bonusCount++;
                    health = 0;
                    animator.setSprites(Game.animations[2]);
                    animator.play(0, 1);
                    break;
                }
                // The actor moves to list 3 once its current animation has finished.
                if (animator.isFinished()) {
                    unlink();
                    insertActor(this, 3);
                }
                break;
            case 20:
                // On death, power points are awarded only when positive and the body is removed
                // from the world. The actor moves to list 3 on the next frame.
                if (health == 0 && !dying) {
                    dying = true;
                    if (power > 0) {
                        Game.addScore(power, FixedMath.toInt(lastWorldX), FixedMath.toInt(lastWorldY));
                    }
                    Game.world.removeBody(this.body);
                    this.body = null;
                    break;
                }
                if (dying) {
                    unlink();
                    insertActor(this, 3);
                }
                break;
            case 27:
                if (!Game.paused) {
                    // timer keeps falling every unpaused frame, in every state.
                    timer -= FixedMath.frameTime;
                    switch (state) {
                        case 0:
                            // Off state: after timer expires, frame is set to 1 and the fan starts
                            // one frame later with startup animation 3. The on time is params[7].
                            if (timer <= 0) {
                                if (frame == 1) {
                                    animator.setSprites(resources);
                                    animator.play(3, 1);
                                    animator.setVariant(subType);
                                    state = 1;
                                    timer = params[7];
                                    break;
                                }
                                frame = 1;
                            }
                            break;
                        // Startup animation 3 hands over to the looping animation 4 in state 2.
                        case 1:
                            if (animator.isFinished()) {
                                animator.play(4, -1);
                                animator.setVariant(subType);
                                state = 2;
                            }
                            break;
                        case 2:
                            // After the on time, wind-down animation 5 runs for the off time
                            // params[6]. If params[6] is 0 or less, the fan stays on.
                            if (timer <= 0 && params[6] > 0) {
                                animator.play(5, 1);
                                animator.setVariant(subType);
                                state = 3;
                                frame = 0;
                                timer = params[6];
                            }
                            break;
                        case 3:
                            // When wind-down ends, the animator is stopped and the cycle returns
                            // to state 0 with frame still 0, which adds the one-frame delay before
                            // restarting.
                            if (animator.isFinished()) {
                                animator.stop();
                                state = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    // Bodies are pushed only in states 1 and 2.
                    if (state != 1 && state != 2) {
                        break;
                    }
                    // Blows every target inside the bounds in the facing direction
                    Frame ownFrame = this.body.transform;
                    Bounds area = new Bounds();
                    this.body.computeBounds(area, ownFrame);
                    Vec2 push = Vec2.zero();
                    // Subtype 0 pushes toward +y, 5 toward +x, 3 toward -y, and every other
                    // subtype toward -x.
                    if (subType == 0) {
                        push.yCoord = power;
                    } else if (subType == 5) {
                        push.xCoord = power;
                    } else if (subType == 3) {
                        push.yCoord = -power;
                    } else {
                        push.xCoord = -power;
                    }
                    Vec2 drag = Vec2.zero();
                    for (int index = 0; index < canvases.size(); index++) {
                        GameCanvas other;
                        if ((other = (GameCanvas) canvases.elementAt(index)) != null && other.body != null && !other.body.isFixed()) {
                            Frame otherFrame = other.body.transform;
                            if (other.body.shapeType == 1) {
                                Body otherBody = other.body;
                                if (area.contains(otherFrame.position)) {
                                    // drag opposes the target's x velocity in proportion to mass
                                    // times Tuning.impulseFactor, so targets inside the area do
                                    // not keep sliding across it.
                                    drag.set(-FixedMath.mul(other.body.mass, FixedMath.mul(other.body.linearVelocity.xCoord, Tuning.impulseFactor)), 0);
                                    otherBody.applyImpulse(push);
                                    otherBody.applyImpulse(drag);
                                } else {
                                    Vec2 edge;
                                    (edge = ownFrame.position.minus(otherFrame.position)).scaleInPlace(FixedMath.div(otherBody.radius, edge.length()));
                                    edge.addInPlace(otherFrame.position);
                                    if (subType != 0 && subType != 3) {
                                        drag.set(0, -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.linearVelocity.yCoord, Tuning.impulseFactor)));
                                        drag.yCoord += (otherFrame.position.yCoord > ownFrame.position.yCoord ? 1 : -1) * power / 3;
                                    } else {
                                        // For vertical fans, a circle above area.min.y has its
                                        // drag scaled by (radius - (y - min.y)) / radius. At y =
                                        // min.y the full drag applies, and at half a radius above
                                        // it half the drag applies.
                                        if (otherFrame.position.yCoord > area.min.yCoord) {
                                            drag.set(-FixedMath.mul(other.body.mass,
                                                    FixedMath.mul(FixedMath.mul(other.body.linearVelocity.xCoord, Tuning.impulseFactor),
                                                    FixedMath.div(otherBody.radius - otherFrame.position.yCoord + area.min.yCoord, otherBody.radius))), 0);
                                        } else {
                                            drag.set(-FixedMath.mul(other.body.mass, FixedMath.mul(other.body.linearVelocity.xCoord, Tuning.impulseFactor)), 0);
                                        }
                                        drag.xCoord += (otherFrame.position.xCoord > ownFrame.position.xCoord ? 1 : -1) * power / 3;
                                    }
                                    otherBody.applyForce(push, edge);
                                    otherBody.applyForce(drag, edge);
                                    edge.release();
                                }
                                // Any pushed kind 9 actor counts as woken, rotating the list the
                                // first time, and a subtype 2 among them gets an extra fixed push.
                                if (other.kind == 9) {
                                    if (!other.awake) {
                                        other.awake = true;
                                        currentTrail.rotateList();
                                    }
                                    if (other.subType == 2) {
                                        drag.set(0, 163840);
                                        otherBody.applyImpulse(drag);
                                    }
                                }
                            } else {
                                Body otherBody = other.body;
                                // Polygons are pushed at their centre if it is inside the bounds;
                                // otherwise their vertex closest to this body is tried. Horizontal
                                // fans use the x velocity for drag on the y axis.
                                if (area.contains(otherBody.shape.offset)) {
                                    if (subType != 0 && subType != 3) {
                                        drag.set(0, -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.linearVelocity.xCoord, Tuning.impulseFactor)));
                                    } else {
                                        drag.set(-FixedMath.mul(other.body.mass, FixedMath.mul(other.body.linearVelocity.xCoord, Tuning.impulseFactor)), 0);
                                    }
                                    otherBody.applyImpulse(push);
                                    otherBody.applyImpulse(drag);
                                } else {
                                    int closest = Integer.MAX_VALUE;
                                    int vertexCount = otherBody.getVertexCount();
                                    Vec2[] vertices = otherBody.getVertices();
                                    Vec2 nearest = null;
                                    for (int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
                                        Vec2 worldVertex;
                                        Vec2 toOwn;
                                        int distance;
                                        if ((distance = (toOwn = (worldVertex = Frame.localToWorld(otherFrame, vertices[vertexIndex])).minus(ownFrame.position)).lengthSquared()) < closest) {
                                            closest = distance;
                                            if (nearest != null) {
                                                nearest.release();
                                            }
                                            nearest = worldVertex;
                                        } else {
                                            worldVertex.release();
                                        }
                                        toOwn.release();
                                    }
                                    if (area.contains(nearest)) {
                                        if (subType != 0 && subType != 3) {
                                            drag.set(0, -FixedMath.mul(other.body.mass, FixedMath.mul(other.body.linearVelocity.xCoord, Tuning.impulseFactor)));
                                            drag.yCoord += (otherFrame.position.yCoord > ownFrame.position.yCoord ? 1 : -1) * power / 3;
                                        } else {
                                            drag.set(-FixedMath.mul(other.body.mass, FixedMath.mul(other.body.linearVelocity.xCoord, Tuning.impulseFactor)), 0);
                                            drag.xCoord += (otherFrame.position.xCoord > ownFrame.position.xCoord ? 1 : -1) * power / 3;
                                        }
                                        otherBody.applyForce(push, nearest);
                                        otherBody.applyForce(drag, nearest);
                                    }
                                    nearest.release();
                                }
                            }
                        }
                    }
                    push.release();
                    drag.release();
                }
                break;
            case 28:
                if (health == 0) {
                    if (!dying) {
                        Game.addScore(500, FixedMath.toInt(lastWorldX), FixedMath.toInt(lastWorldY));
                        animator.setSprites(Game.animations[2]);
                        animator.play(0, 1);
                        dying = true;
                        // Each smashed type 10, 11 or 12 raises its own counter. The counters stop
                        // at 13, 27 and 51, and the matching achievement is awarded on the
                        // increment that reaches the cap.
                        if (frame == 10 && Game.smashedTen < 13) {
                            if (++Game.smashedTen == 13) {
                                Game.awardAchievement(2129);
                            }
                        } else if (frame == 12 && Game.smashedTwelve < 27) {
                            if (++Game.smashedTwelve == 27) {
                                Game.awardAchievement(2132);
                            }
                        } else if (frame == 11 && Game.smashedEleven < 51 && ++Game.smashedEleven == 51) {
                            Game.awardAchievement(2135);
                        }
                        // The actor joins slot 1 as phase 4 and its body is removed, so the
                        // position sync stops while the smash animation plays.
                        unlink();
                        phase = 4;
                        insertActor(this, 1);
                        Game.playSound(35, 3);
                        if (this.body != null) {
                            Game.world.removeBody(this.body);
                            this.body = null;
                        }
                        break;
                    }
                    // When the smash animation finishes, the actor is moved to list 3.
                    if (animator.isFinished()) {
                        unlink();
                        insertActor(this, 3);
                    }
                }
                break;
            case 29:
                // timer here counts up from the scene start and drives every scripted step below.
                timer += FixedMath.frameTime;
                if (Game.cutscene == 0) {
                    params[6] = 7;
                }
                // Fires Game.projectile when the shared countdown reaches 0. Because the countdown
                // is reloaded during unwinding, this happens params[8] frames after power reaches
                // 0.
                if (releaseDelay > -7 && --releaseDelay == 0) {
                    Game.projectile.fireAction();
                    if (Game.cutscene != -1) {
                        Game.setSceneSprite(22, 9, 6, 25);
                    }
                }
                if (Game.cutscene != -1) {
                    // Cutscene variant 0 first ramps progress up to 800 between 1000 and 2500, and
                    // back down after 2500. It then swaps scene sprites in the 3800 to 5300 and
                    // 5500 to 7500 windows; the other variant uses 500 and different captions.
                    if (Game.cutsceneVariant == 0) {
                        if (timer > 2500 && progress > 0) {
                            Game.setSceneSprite(22, 10, 6, 19);
                            progress -= FixedMath.frameTime;
                            if (progress <= 0) {
                                progress = 0;
                                Game.setSceneSprite(22, 10, 6, 18);
                            }
                        } else if (timer > 1000 && timer <= 2500 && progress < 800) {
                            Game.setSceneSprite(22, 11, 6, 23);
                            progress += FixedMath.frameTime;
                            if (progress >= 800) {
                                progress = 800;
                                Game.setSceneSprite(22, 11, 6, 22);
                            }
                        }
                        if (timer >= 3800 && timer <= 5300) {
                            if (timer >= 3800 && timer <= 4300) {
                                Game.setSceneSprite(22, 8, 6, 30);
                            } else {
                                Game.setSceneSprite(22, 13, 6, 32);
                            }
                            Game.setSceneSprite(22, 9, 6, 0);
                        } else if (timer >= 5500 && timer <= 7500) {
                            if (timer >= 5500 && timer <= 6500) {
                                Game.setSceneSprite(22, 12, 6, 41);
                            } else {
                                Game.setSceneSprite(22, 12, 6, 42);
                            }
                            Game.setSceneSprite(22, 8, 6, 34);
                        }
                    } else if (timer > 1500 && progress > 0) {
                        Game.caption = Game.getText(185);
                        Game.showCaption(22);
                        Game.setSceneSprite(22, 10, 6, 19);
                        progress -= FixedMath.frameTime;
                        if (progress <= 0) {
                            progress = 0;
                            Game.setSceneSprite(22, 10, 6, 18);
                        }
                    } else if (timer > 62 && timer <= 1500 && progress < 500) {
                        Game.setSceneSprite(22, 11, 6, 23);
                        progress += FixedMath.frameTime;
                        if (progress >= 500) {
                            progress = 500;
                            Game.setSceneSprite(22, 11, 6, 22);
                        }
                    } else if (timer >= 2500 && timer <= 4500) {
                        if (timer >= 2500 && timer <= 3500) {
                            Game.setSceneSprite(22, 13, 6, 39);
                            Game.setSceneSprite(22, 8, 6, 28);
                        } else if (timer >= 3500 && timer <= 4500) {
                            Game.caption = Game.getText(123);
                            Game.showCaption(22);
                            Game.setSceneSprite(22, 13, 6, 40);
                            Game.setSceneSprite(22, 12, 6, 41);
                            Game.setSceneSprite(22, 8, 6, 36);
                        }
                    }
                    // The arm tilts by params[4] minus progress / 60, and the tip and arm images
                    // are placed by rotating fixed offsets and scaling them to pixels.
                    drawQuad.setAngle(FixedMath.degreesToAngle(params[4] - progress / 60));
                    groundLayer.prepare(drawQuad, groundLayer.renderState.centerX, groundLayer.renderState.centerY);
                    int screenX = FixedMath.toInt(posX) + anchorPoints[0];
                    int screenY = FixedMath.toInt(posY + Game.scrollY) + anchorPoints[1];
                    Vec2 tip = drawQuad.transformPoint(Vec2.acquire(19096, 0));
                    effectLayer.prepare(drawQuad, screenX + FixedMath.toInt(FixedMath.mul(tip.xCoord, FixedPointConstants.WORLD_TO_PIXEL)), screenY + FixedMath.toInt(FixedMath.mul(tip.yCoord, FixedPointConstants.WORLD_TO_PIXEL)));
                    // Until release, the projectile is placed at the tip each frame. Its velocity
                    // is a blend of Game.LAUNCH_SPEED and 131072, weighted by power and
                    // FixedMath.ONE - power, and rotated to the arm.
                    if (!engaged) {
                        // Keep the projectile attached to the arm until it is released
                        Vec2 launchPoint = Vec2.acquire(screenX * 682, (360 - screenY + FixedMath.toInt(Game.scrollY)) * 682);
                        Body projectileBody = Game.projectile.body;
                        tip.yCoord = -tip.yCoord;
                        int launchSpeed = FixedMath.mul(power, Game.LAUNCH_SPEED) + FixedMath.mul(FixedMath.ONE - power, 131072);
                        projectileBody.setVelocity(drawQuad.transformTransposed(Vec2.acquire(launchSpeed, 0)));
                        projectileBody.tryMove(launchPoint.plus(tip), FixedMath.degreesToAngle(360 - params[4] + progress / 60));
                    }
                    Vec2 armOffset = drawQuad.transformPoint(Vec2.acquire(-FixedMath.mul(power, 34100), 0));
                    bottomLayer.prepare(drawQuad, screenX + FixedMath.toInt(FixedMath.mul(armOffset.xCoord, FixedPointConstants.WORLD_TO_PIXEL)), screenY + FixedMath.toInt(FixedMath.mul(armOffset.yCoord, FixedPointConstants.WORLD_TO_PIXEL)));
                    AffineMatrix pivotRotation = AffineMatrix.obtainRotation(-FixedMath.mul(power, 2048)).multiply(drawQuad);
                    gauge.prepare(pivotRotation, 0, 0);
                }
                // The scene ends once timer passes params[6] + params[7] seconds' worth of
                // thousands.
                if (timer > (params[6] + params[7]) * 1000) {
                    Game.sceneDone = true;
                    break;
                }
                // In cutscene 0, a hint caption is shown from 5000 until 300 before the release
                // time, while the arm has not yet been released.
                if (Game.cutscene == 0 && timer >= 5000 && timer + 300 < params[6] * 1000 && !engaged && progress == 0) {
                    Game.caption = Game.getText(120);
                    Game.showCaption(22);
                    break;
                }
                // At params[6] * 1000 the arm is released: engaged is set once, and the
                // unwinding below starts on the next frame.
                if (timer >= params[6] * 1000 && !engaged && progress == 0) {
                    engaged = true;
                    if (Game.cutscene != -1) {
                        Game.setSceneSprite(22, 9, 6, 0);
                    }
                    break;
                }
                if (engaged && power > 0) {
                    // Each frame, power drops by params[5] / 100 / 5. When it reaches 0, the
                    // projectile is given its mass and woken, set to state 2 with animation 2, and
                    // Game.projectileFired is set.
                    int releaseStep = FixedMath.div(params[5], 100);
                    power -= releaseStep / 5;
                    if (power <= 0) {
                        power = 0;
                        Game.projectile.body.reset();
                        Game.projectile.state = 2;
                        Game.projectile.animator.play(2, -1);
                        Game.projectileFired = true;
                        if (Game.cutscene != -1) {
                            Game.setSceneSprite(22, 9, 6, 26);
                        }
                    }
                    AffineMatrix pivotRotation = AffineMatrix.obtainRotation(-FixedMath.mul(power, 2048)).multiply(drawQuad);
                    gauge.prepare(pivotRotation, 0, 0);
                    int screenX = FixedMath.toInt(posX) + anchorPoints[0];
                    int screenY = FixedMath.toInt(posY + Game.scrollY) + anchorPoints[1];
                    Vec2 armOffset = drawQuad.transformPoint(Vec2.acquire(-FixedMath.mul(power, 34100), 0));
                    bottomLayer.prepare(drawQuad, screenX + FixedMath.toInt(FixedMath.mul(armOffset.xCoord, FixedPointConstants.WORLD_TO_PIXEL)), screenY + FixedMath.toInt(FixedMath.mul(armOffset.yCoord, FixedPointConstants.WORLD_TO_PIXEL)));
                    releaseDelay = params[8];
                }
                break;
            default:
                return;
        }
        // Shared end of every branch that breaks: the animation advances by one frame time unless
        // pauseTime is still positive.
        if (animator != null && pauseTime <= 0) {
            animator.advance(FixedMath.frameTime);
        }
    }

    /*
     * Draws one game object per frame, choosing the path by kind. Most drawable kinds place
     * groundLayer at the body's position, using the body's rotation transposed and scaled. Kind 8
     * instead draws the aiming launcher from tile coordinates, Game.aimAngle and Game.power, and it
     * also advances game state when Game.stage is 3. Positions combine the per-index tile tables with
     * anchorPoints, then get scaled by WIDE_SCALE_X/WIDE_SCALE_Y when Game.wideLayout is set, or by
     * COMPACT_SCALE_X/COMPACT_SCALE_Y when Game.compactLayout is set. The static origin, snap, range and aim
     * fields are written here for other code to read, so they hold the last kind-8 object's values.
     */

    /** Positions and draws this object's layers for the current scale mode. */
    final void updateFrame() {
        // Cases that break fall through to the shared body-drawing code after the switch; every
        // other case returns from inside it.
        switch (kind) {
            // Kind -4 takes the shared body path only while mode is 4.
            case -4:
                if (state == 4) {
                    break;
                }
                return;
            case 2:
            case 3:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 20:
            case 21:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
                break;
            case 5:
            case 6:
            case 22:
                body.computeBounds(scratchBounds, body.transform);
                if (scratchBounds.max.yCoord > 20460 && Game.wideLayout) {
                    return;
                }
                return;
            case 7:
                return;
            case 8:
                // The launcher draws nothing while Game.launcherVisible is false.
                if (Game.launcherVisible) {
                    // shift nudges some launcher draws by one pixel, and only in large scale.
                    int shift = Game.wideLayout ? 1 : 0;
                    int scale = FixedMath.ONE;
                    // Shift binds looser than minus, so the integer difference is moved into fixed
                    // point before adding posX. For example, anchorPoints[0]=50 and tileX=20 give
                    // 30<<14 = 491520, plus posX.
                    int startX = (anchorPoints[0] - tileX[drawMode] << 14) + posX;
                    originX = startX;
                    snapX = startX;
                    int drawX = startX;
                    int startY = (anchorPoints[1] + tileY[drawMode] - 360 << 14) + posY;
                    originY = startY;
                    snapY = startY;
                    int drawY = startY;
                    // These bounds drive both the pull distance and the mapping of power onto the
                    // gauge angle.
                    int minPower = FixedMath.mul(19096, WORLD_TO_PIXEL);
                    int maxPower = FixedMath.mul(53196, WORLD_TO_PIXEL);
                    if (Game.wideLayout) {
                        scale = WIDE_SCALE_X;
                        int scaledX = FixedMath.mul(drawX, WIDE_SCALE_X);
                        int scaledY = FixedMath.mul(drawY, WIDE_SCALE_Y);
                        // 163840 is 10 and 1638400 is 100 in 14-bit fixed point, matching the -10
                        // and +100 pixel offsets on baseX/baseY.
                        drawX = scaledX - 163840;
                        drawY = scaledY + 1638400;
                        originX = drawX;
                        originY = drawY;
                        // bottomLayer's pixel position comes from posX/posY and the tile offset
                        // only, without anchorPoints.
                        int baseX = FixedMath.toInt(FixedMath.mul(posX - (tileX[drawMode] << 14), WIDE_SCALE_X)) - 10;
                        int baseY = FixedMath.toInt(FixedMath.mul(posY + (tileY[drawMode] - 360 << 14), WIDE_SCALE_Y)) + 100;
                        this.clipTransform = AffineMatrix.obtainComponents(WIDE_SCALE_X, 0, 0, WIDE_SCALE_Y);
                        bottomLayer.prepare(this.clipTransform, baseX, baseY);
                    } else if (Game.compactLayout) {
                        scale = COMPACT_SCALE_X;
                        int scaledX = FixedMath.mul(drawX, COMPACT_SCALE_X);
                        int scaledY = FixedMath.mul(drawY, COMPACT_SCALE_Y);
                        // Small scale adds a camera scroll term plus an 11-pixel margin in whole
                        // pixels, then shifts the sum back into fixed point. The scroll term is
                        // camera x relative to scrollBaseX, and camera y, both scaled.
                        drawX = scaledX + (11 + FixedMath.toInt(FixedMath.mul(Game.cameraX() - (Game.scrollBaseX << 14), COMPACT_SCALE_X)) << 14);
                        drawY = scaledY + (11 - FixedMath.toInt(FixedMath.mul(Game.cameraY(), COMPACT_SCALE_X)) << 14);
                        originX = drawX;
                        originY = drawY;
                        // The alt origins are set only on the small-scale path.
                        altOriginX = drawX;
                        altOriginY = drawY;
                        int baseX = FixedMath.toInt(FixedMath.mul(posX - (altTileX[drawMode] << 14), COMPACT_SCALE_X)) + 11;
                        int baseY = FixedMath.toInt(FixedMath.mul(posY + (altTileY[drawMode] - 72 << 14), COMPACT_SCALE_Y)) + 11;
                        this.clipTransform = AffineMatrix.obtainComponents(COMPACT_SCALE_X, 0, 0, COMPACT_SCALE_Y);
                        bottomLayer.prepare(this.clipTransform, baseX, baseY);
                    }
                    // Each axis component of the aim rotation is multiplied by scale, so every
                    // layer drawn with it is rotated and sized together. scale stays 16384 (1.0)
                    // when neither scale flag is set.
                    this.clipTransform = AffineMatrix.obtainRotation(Game.aimAngle);
                    AffineMatrix matrix = this.clipTransform;
                    matrix.xAxis.xCoord = FixedMath.mul(matrix.xAxis.xCoord, scale);
                    matrix.xAxis.yCoord = FixedMath.mul(matrix.xAxis.yCoord, scale);
                    matrix.yAxis.xCoord = FixedMath.mul(matrix.yAxis.xCoord, scale);
                    matrix.yAxis.yCoord = FixedMath.mul(matrix.yAxis.yCoord, scale);
                    // In phase 1 the layers are laid out along the aim direction according to the
                    // current power.
                    if (phase == 1) {
                        Vec2 direction;
                        (direction = this.clipTransform.transformPoint(Vec2.acquire(FixedMath.ONE, 0))).normalize();
                        range = Game.power;
                        aimDX = FixedMath.mul(direction.xCoord, FixedMath.mul(scale, range));
                        aimDY = FixedMath.mul(direction.yCoord, FixedMath.mul(scale, range));
                        // Stage 3 launches the next unit in order by post-incrementing unitIndex,
                        // so unitIndex must stay below Game.units.length.
                        if (Game.stage == 3) {
                            Game.currentUnit = Game.units[Game.unitIndex];
                            Game.unitIndex++;
                            Game.currentUnit.body.reset();
                            Game.currentUnit.shotCount++;
                            Game.unitLaunched = true;
                            Game.currentUnit.animator.play(2, -1);
                            Game.turnStarted = true;
                            Game.turnTimer = 0;
                            Game.shotMode = 0;
                            Game.currentUnit.state = 2;
                            Game.setState(3);
                            Game.queueEvent(32, 2);
                            Game.aimLocked = false;
                        }
                        // how far the layer is pulled back along the aim direction
                        int pull;
                        // Integer division makes this a fifth of the excess power times (stage-1).
                        // Stage 1 gives 0; an excess of 50000 at stage 3 gives 10000*2 = 20000
                        // before scaling.
                        if (Game.stage > 0) {
                            pull = FixedMath.mul(scale, (range - minPower) / 5 * (Game.stage - 1));
                        } else if (Game.stage != -1 && Game.shotMode != 0) {
                            pull = FixedMath.mul(scale, range - minPower);
                        } else {
                            pull = 0;
                        }
                        int pullX = FixedMath.mul(direction.xCoord, pull);
                        int pullY = FixedMath.mul(direction.yCoord, pull);
                        // Subtracting the pull moves groundLayer backward, against the aim
                        // direction.
                        groundLayer.prepare(this.clipTransform, FixedMath.toInt(drawX - pullX), FixedMath.toInt(drawY - pullY));
                        // effectLayer sits a fixed distance out along the aim: the min-power
                        // length plus 32768 (2.0), scaled.
                        int tipOffset = FixedMath.mul(scale, FixedMath.mul(19096, WORLD_TO_PIXEL) + 32768);
                        effectLayer.prepare(this.clipTransform, FixedMath.toInt(drawX + FixedMath.mul(direction.xCoord, tipOffset)) + shift, FixedMath.toInt(drawY + FixedMath.mul(direction.yCoord, tipOffset)) - shift);
                        if (Game.power > 0) {
                            // Power maps linearly from minPower..maxPower onto 0..-2048, so
                            // minPower gives 0 and maxPower gives -2048. Composing with
                            // clipTransform makes the gauge follow both aim and scale.
                            int angle = -FixedMath.mul(FixedMath.div(Game.power - minPower, maxPower - minPower), 2048);
                            AffineMatrix gaugeMatrix = AffineMatrix.obtainRotation(angle).multiply(this.clipTransform);
                            gauge.prepare(gaugeMatrix, 0, 0);
                            return;
                        }
                        return;
                    }
                    // Outside phase 1, groundLayer has no pull, and the animator, if any, goes to
                    // the same tip point effectLayer uses in phase 1.
                    groundLayer.prepare(this.clipTransform, FixedMath.toInt(drawX) + shift, FixedMath.toInt(drawY) - shift);
                    if (animator != null) {
                        Vec2 direction;
                        (direction = this.clipTransform.transformPoint(Vec2.acquire(FixedMath.ONE, 0))).normalize();
                        int tipOffset = FixedMath.mul(scale, FixedMath.mul(19096, WORLD_TO_PIXEL) + 32768);
                        animator.setPosition(FixedMath.toInt(drawX + FixedMath.mul(direction.xCoord, tipOffset)), FixedMath.toInt(drawY + FixedMath.mul(direction.yCoord, tipOffset)));
                        // Large scale passes 100 times WIDE_SCALE_X converted to an integer; otherwise
                        // -1.
                        animator.setScale(Game.wideLayout ? FixedMath.toInt(100 * WIDE_SCALE_X) : -1);
                        return;
                    }
                }
                return;
            case 19:
                return;
            default:
                return;
        }
        // Both groundLayer and body are required; without either, nothing is drawn.
        if (groundLayer != null && body != null) {
            Frame frame;
            // The body position is scaled by WORLD_TO_PIXEL into pixels. y is flipped (tile minus
            // position), so a larger body y lands higher on screen.
            int x = FixedMath.toInt(FixedMath.mul((frame = body.transform).position.xCoord, WORLD_TO_PIXEL)) - tileX[drawMode];
            int y = tileY[drawMode] - FixedMath.toInt(FixedMath.mul(frame.position.yCoord, WORLD_TO_PIXEL));
            // Kind 12 with params[7] zero is shifted by endPoint, using the same y flip.
            if (kind == 12 && params[7] == 0) {
                x += FixedMath.toInt(FixedMath.mul(endPoint.xCoord, WORLD_TO_PIXEL));
                y -= FixedMath.toInt(FixedMath.mul(endPoint.yCoord, WORLD_TO_PIXEL));
            }
            // the drawing matrix is the transpose of the body's rotation
            if (!Game.wideLayout) {
                // With neither scale flag set, the transpose is copied unscaled.
                if (!Game.compactLayout) {
                    drawQuad.xAxis.xCoord = frame.rotation.xAxis.xCoord;
                    drawQuad.xAxis.yCoord = frame.rotation.yAxis.xCoord;
                    drawQuad.yAxis.xCoord = frame.rotation.xAxis.yCoord;
                    drawQuad.yAxis.yCoord = frame.rotation.yAxis.yCoord;
                } else {
                    // x and y are whole pixels here, so multiplying by the fixed-point factor and
                    // converting back scales them. The camera term and 11-pixel margin then match
                    // the launcher path.
                    int scaledX = FixedMath.toInt(x * COMPACT_SCALE_X);
                    int scaledY = FixedMath.toInt(y * COMPACT_SCALE_Y);
                    x = scaledX + (11 + FixedMath.toInt(FixedMath.mul(Game.cameraX() - (Game.scrollBaseX << 14), COMPACT_SCALE_X)));
                    y = scaledY + (11 - FixedMath.toInt(FixedMath.mul(Game.cameraY(), COMPACT_SCALE_X)));
                    drawQuad.xAxis.xCoord = FixedMath.mul(frame.rotation.xAxis.xCoord, COMPACT_SCALE_X);
                    drawQuad.xAxis.yCoord = FixedMath.mul(frame.rotation.yAxis.xCoord, COMPACT_SCALE_X);
                    drawQuad.yAxis.xCoord = FixedMath.mul(frame.rotation.xAxis.yCoord, COMPACT_SCALE_Y);
                    drawQuad.yAxis.yCoord = FixedMath.mul(frame.rotation.yAxis.yCoord, COMPACT_SCALE_Y);
                }
            } else {
                // Large scale applies the same -10/+100 pixel offsets as the launcher's
                // bottomLayer.
                x = FixedMath.toInt(x * WIDE_SCALE_X);
                y = FixedMath.toInt(y * WIDE_SCALE_Y);
                x -= 10;
                y += 100;
                drawQuad.xAxis.xCoord = FixedMath.mul(frame.rotation.xAxis.xCoord, WIDE_SCALE_X);
                drawQuad.xAxis.yCoord = FixedMath.mul(frame.rotation.yAxis.xCoord, WIDE_SCALE_X);
                drawQuad.yAxis.xCoord = FixedMath.mul(frame.rotation.xAxis.yCoord, WIDE_SCALE_Y);
                drawQuad.yAxis.yCoord = FixedMath.mul(frame.rotation.yAxis.yCoord, WIDE_SCALE_Y);
            }
            groundLayer.prepare(drawQuad, x, y);
            // Bodies of shapeType 1 refresh the shared scratchBounds after drawing.
            if (body.shapeType == 1) {
                body.computeBounds(scratchBounds, frame);
                if (Game.wideLayout) {
                    return;
                }
            }
        }
    }

    /*
     * Positions and paints game actors, each of which is an instance of this class linked into chains
     * through nextActor. draw turns an actor's fixed-point position into a screen position for one of
     * three layouts: wide, compact, or the default layout that uses tile offsets. It then switches on
     * kind to choose how to paint: through the Animator, through a Config frame, or through
     * RotatedImageCache layers. Static fields such as hidden, aiming, tileX/tileY, the aim origin and
     * range are shared by every actor and are read, not set, during draw. Most branches put the clip,
     * scale and effect state back after drawing, so the next actor starts from the full 176 by 220
     * screen.
     */

    // Per-frame drawing of an actor: works out its screen position for the current layout,
    // then paints its sprite, effects, aiming gauge and layers according to its kind.
    private void draw() {
        if (Game.wideLayout) {
            // Wide layout: scale the fixed-point position by WIDE_SCALE_X/WIDE_SCALE_Y, then move it 100 pixels
            // down. Every actor except a kind 4 actor off tile 4 is also moved 10 pixels left.
            if (kind == 4 && drawMode != 4) {
                screenX = FixedMath.toInt(FixedMath.mul(posX, SizeConstants.WIDE_SCALE_X));
                screenY = FixedMath.toInt(FixedMath.mul(posY, SizeConstants.WIDE_SCALE_Y)) + 100;
            } else {
                screenX = FixedMath.toInt(FixedMath.mul(posX, SizeConstants.WIDE_SCALE_X)) - 10;
                screenY = FixedMath.toInt(FixedMath.mul(posY, SizeConstants.WIDE_SCALE_Y)) + 100;
            }
        } else if (Game.compactLayout) {
            // Compact layout: half scale plus an 11-pixel margin on both axes.
            screenX = FixedMath.toInt(FixedMath.mul(posX, SizeConstants.COMPACT_SCALE_X)) + 11;
            screenY = FixedMath.toInt(FixedMath.mul(posY, SizeConstants.COMPACT_SCALE_Y)) + 11;
        } else {
            int tile = drawMode;
            // Default layout: whole pixels moved by the tile offset. For example, posY worth 400
            // pixels on a tile with tileY 20 gives screenY 400 + 20 - 360 = 60.
            screenX = FixedMath.toInt(posX) - tileX[tile];
            screenY = FixedMath.toInt(posY) + tileY[tile] - 360;
        }
        // Kinds that leave the switch through break paint their ground layer in the shared code
        // after it; every other case returns from inside.
        switch (kind) {
            case 2:
            case 3:
            case 9:
            case 21:
            case 23:
            case 24:
            case 25:
            case 28:
                if (!hidden) {
                    // An attacking actor paints its Animator until the animation finishes.
                    // Otherwise it falls through to the ground layer, but only when it has a body.
                    if (!dying || animator.isFinished()) {
                        if (body == null) {
                            return;
                        }
                        break;
                    }
                    if (Game.wideLayout) {
                        // Effect 11 gets the layout scale, 100 times the factor converted to an
                        // integer, as parameter 1. Each beginEffect(11) here is paired with
                        // endEffect(11) in the same branch.
                        FixedMath.beginEffect(11);
                        FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * WIDE_SCALE_X));
                        animator.setPosition(screenX, screenY);
                        animator.draw();
                        FixedMath.endEffect(11);
                    } else if (Game.compactLayout) {
                        FixedMath.beginEffect(11);
                        FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * COMPACT_SCALE_X));
                        // Confines the attack drawing to the compact play window, then restores
                        // the full 176 by 220 clip before ending the effect.
                        FixedMath.setClip(13, 19, 147, 72);
                        animator.setPosition(screenX, screenY);
                        animator.draw();
                        FixedMath.setClip(0, 0, Game.SCREEN_W, Game.SCREEN_H);
                        FixedMath.endEffect(11);
                    } else {
                        animator.setPosition(screenX, screenY);
                        animator.draw();
                    }
                    // Kinds 21, 24 and 25 also paint the ground layer after the attack animation;
                    // the other kinds stop here.
                    if (kind != 21 && kind != 24 && kind != 25) {
                        return;
                    }
                    break;
                }
                return;
            case -5:
                if (projectiles != null) {
                    // The projectiles are drawn with the raw tile offsets whatever the layout.
                    projectiles.draw(tileX[drawMode], tileY[drawMode]);
                    return;
                }
                return;
            case -4:
                if (!hidden) {
                    if (state == 0) {
                        // Under AI control, a kind -4 actor rides on the current actor's animation
                        // 5. It is placed at that animator's position plus decorPoints and the anchor
                        // of the current frame, with the offset scaled into the active layout.
                        if (!Game.playerControl && Game.player.animator.getAnimation() == 5) {
                            int offsetX = Game.player.decorPoints[0] + Game.player.resources.getAnchorX(5, Game.player.animator.getFrameIndex());
                            int offsetY = Game.player.decorPoints[1];
                            if (Game.wideLayout) {
                                offsetX = FixedMath.toInt(offsetX * WIDE_SCALE_X);
                                offsetY = FixedMath.toInt(offsetY * WIDE_SCALE_Y);
                            }
                            if (Game.compactLayout) {
                                offsetX = FixedMath.toInt(offsetX * COMPACT_SCALE_X);
                                offsetY = FixedMath.toInt(offsetY * COMPACT_SCALE_Y);
                            }
                            animator.setPosition(Game.player.animator.x + offsetX, Game.player.animator.y + offsetY);
                        } else if (Game.playerControl) {
                            // Under player control, the actor stays at its own screen position and
                            // only its pose changes.
                            boolean compact = Game.compactLayout;
                            animator.setPosition(screenX, screenY);
                            if (aiming) {
                                // Pick the aiming pose from the sine of the angle towards the target.
                                int deltaX = Game.targetActor.screenX - screenX << 14;
                                // The x difference is moved into fixed point, and multiplying it
                                // by the reciprocal of the vector length gives the x share. For a
                                // target 3 pixels right and 4 down, the length is 5 and sine is
                                // 0.6; a positive sign picks the right-hand pose of each pair.
                                int sine = FixedMath.mul(deltaX, FixedMath.div(FixedMath.ONE, FixedMath.length(deltaX, Game.targetActor.screenY - screenY << 14)));
                                // Each threshold maps to a pair of animation indices mirrored
                                // around 14: the lower one for a target on the left, the higher
                                // one for a target on the right, and 14 when no test passes. The
                                // highest threshold is tested first, so the wider the angle, the
                                // farther the pair lies from 14. animation holds the chosen index.
                                if (FixedMath.abs(sine) >= FixedMath.sin(FixedMath.degreesToAngle(80))) {
                                    animation = sine < 0 ? 9 : 19;
                                } else if (FixedMath.abs(sine) >= FixedMath.sin(FixedMath.degreesToAngle(70))) {
                                    animation = sine < 0 ? 10 : 18;
                                } else if (FixedMath.abs(sine) >= FixedMath.sin(FixedMath.degreesToAngle(60))) {
                                    animation = sine < 0 ? 11 : 17;
                                } else if (FixedMath.abs(sine) >= FixedMath.sin(FixedMath.degreesToAngle(50))) {
                                    animation = sine < 0 ? 12 : 16;
                                } else if (FixedMath.abs(sine) >= FixedMath.sin(FixedMath.degreesToAngle(40))) {
                                    animation = sine < 0 ? 13 : 15;
                                } else {
                                    animation = 14;
                                }
                                animator.play(animation, -1);
                            }
                        }
                    } else if (state == 1) {
                        animator.setPosition(screenX, screenY);
                    }
                    if (Game.wideLayout) {
                        // Scale is applied only for this draw; setScale(-1) after animator.draw
                        // puts back the unscaled state.
                        animator.setScale(FixedMath.toInt(100 * WIDE_SCALE_X));
                    }
                    // Mode 4 renders the ground layer in place of the sprite.
                    if (state == 4) {
                        groundLayer.rasterize();
                        groundLayer.renderDefault();
                        return;
                    }
                    if (Game.compactLayout) {
                        animator.setScale(FixedMath.toInt(100 * COMPACT_SCALE_X));
                    }
                    animator.draw();
                    animator.setScale(-1);
                    return;
                }
                return;
            case -3:
                if (!hidden) {
                    if (Game.compactLayout) {
                        // The compact layout confines the points to the lower band of the screen,
                        // 128 rows from y 92, and restores the full clip afterwards.
                        FixedMath.setClip(0, 92, Game.SCREEN_W, 128);
                    }
                    if (!hidden) {
                        // Every point is drawn with the size of the actor's current frame.
                        int frameWidth = this.resources.getFrameWidth(this.frame);
                        int frameHeight = this.resources.getFrameHeight(this.frame);
                        for (int index = 0; index < this.bufferIndex; ++index) {
                            if (!Game.wideLayout) {
                                // Buffered coordinates are scaled by WORLD_TO_PIXEL and y is negated,
                                // so positive y runs up the screen. The tile offset is then
                                // applied as for actor positions.
                                int drawX = FixedMath.toInt(FixedMath.mul(this.buffers[index].xCoord, FixedPointConstants.WORLD_TO_PIXEL)) - tileX[this.drawMode];
                                int drawY = -FixedMath.toInt(FixedMath.mul(this.buffers[index].yCoord, FixedPointConstants.WORLD_TO_PIXEL)) + tileY[this.drawMode];
                                this.resources.drawFrame(FixedMath.graphics, this == currentTrail ? 14 : 1, drawX, drawY, 0, frameWidth, frameHeight);
                            } else if (Game.wideLayout) {
                                // Wide layout: work out the default pixel position first, then
                                // scale it by WIDE_SCALE_X/WIDE_SCALE_Y and add the same -10/+100 shift used
                                // for actor positions.
                                int drawX = FixedMath.toInt((FixedMath.toInt(FixedMath.mul(this.buffers[index].xCoord, FixedPointConstants.WORLD_TO_PIXEL)) - tileX[this.drawMode]) * WIDE_SCALE_X);
                                int drawY = FixedMath.toInt((-FixedMath.toInt(FixedMath.mul(this.buffers[index].yCoord, FixedPointConstants.WORLD_TO_PIXEL)) + tileY[this.drawMode]) * WIDE_SCALE_Y);
                                drawX -= 10;
                                drawY += 100;
                                this.resources.drawFrame(FixedMath.graphics, this == currentTrail ? 15 : 7, drawX, drawY, 0, frameWidth, frameHeight);
                            }
                        }
                        if (this.selectedUnit > 0) {
                            if (!Game.wideLayout) {
                                int drawX = FixedMath.toInt(FixedMath.mul(this.buffers[this.selectedUnit].xCoord, FixedPointConstants.WORLD_TO_PIXEL)) - tileX[this.drawMode];
                                int drawY = -FixedMath.toInt(FixedMath.mul(this.buffers[this.selectedUnit].yCoord, FixedPointConstants.WORLD_TO_PIXEL)) + tileY[this.drawMode];
                                // Forcing animation 0 (1 in the wide layout) while keeping the
                                // current frame number means the animation does not restart each
                                // time it is switched.
                                if (this.animator.getAnimation() != 0) {
                                    int currentFrame = this.animator.getFrameIndex();
                                    this.animator.play(0, 1);
                                    this.animator.setFrame(currentFrame);
                                }
                                this.animator.setPosition(drawX, drawY);
                                this.animator.draw();
                            } else {
                                int drawX = FixedMath.toInt((FixedMath.toInt(FixedMath.mul(this.buffers[this.selectedUnit].xCoord, FixedPointConstants.WORLD_TO_PIXEL)) - tileX[this.drawMode]) * WIDE_SCALE_X);
                                int drawY = FixedMath.toInt((-FixedMath.toInt(FixedMath.mul(this.buffers[this.selectedUnit].yCoord, FixedPointConstants.WORLD_TO_PIXEL)) + tileY[this.drawMode]) * WIDE_SCALE_Y);
                                drawX -= 10;
                                drawY += 100;
                                if (this.animator.getAnimation() != 1) {
                                    int currentFrame = this.animator.getFrameIndex();
                                    this.animator.play(1, 1);
                                    this.animator.setFrame(currentFrame);
                                }
                                this.animator.setPosition(drawX, drawY);
                                this.animator.draw();
                            }
                        }
                    }
                    if (Game.compactLayout) {
                        FixedMath.setClip(0, 0, Game.SCREEN_W, Game.SCREEN_H);
                        return;
                    }
                }
                return;
            case -2:
                if (!hidden && !Game.wideLayout) {
                    return;
                }
                return;
            case -1:
                // Kind -1 is scaled in the wide and compact layouts and rotated by timer only in
                // the default layout. Scale, rotation and effects are all reset after the draw.
                if (!hidden && animator != null) {
                    if (Game.wideLayout) {
                        animator.setPosition(screenX, screenY);
                        animator.setScale(FixedMath.toInt(100 * WIDE_SCALE_X));
                    } else if (Game.compactLayout) {
                        animator.setPosition(screenX, screenY);
                        animator.setScale(FixedMath.toInt(100 * COMPACT_SCALE_X));
                    } else {
                        animator.setPosition(screenX, screenY);
                        animator.setRotation(timer);
                    }
                    animator.draw();
                    animator.setScale(-1);
                    animator.setRotation(-1);
                    FixedMath.resetEffects();
                    return;
                }
                return;
            // Kinds listed here, and any kind not listed, are not painted by draw.
            case 0:
            case 1:
            case 5:
            case 6:
            case 10:
            case 22:
            default:
                return;
            case 4:
                if (Game.wideLayout) {
                    // Wide layout: a kind 4 actor on tile 4 with spriteSetIndex above 104 is painted with
                    // the scaling effect, and only while visible.
                    if (spriteSetIndex > 104 && drawMode == 4) {
                        if (!hidden) {
                            FixedMath.beginEffect(11);
                            FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * WIDE_SCALE_X));
                            resources.drawFrame(FixedMath.graphics, frame, screenX, screenY, 0, resources.getFrameWidth(frame), resources.getFrameHeight(frame));
                            FixedMath.endEffect(11);
                            return;
                        }
                        return;
                    }
                    // While hidden is set, the sprite is still painted through Animator.drawSprite
                    // with the scaling effect.
                    if (hidden) {
                        FixedMath.beginEffect(11);
                        FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * WIDE_SCALE_X));
                        Animator.drawSprite(0, resources, frame, screenX, screenY, 0);
                        FixedMath.endEffect(11);
                        return;
                    }
                    if (drawMode == 5) {
                        // Redraw the sprite only where it overlaps the ground layer of another actor.
                        GameCanvas other = instances[1];
                        // The sprite box is bounds scaled by the layout factors. The ground layer
                        // of any other actor (kind 7 excluded) that intersects it gets the sprite
                        // redrawn, clipped to the intersection. For a sprite spanning x 10 to 30
                        // and a layer spanning 20 to 50, the clip runs from 20 to 30: 11 pixels,
                        // since both edges are inclusive.
                        int left = screenX + FixedMath.toInt(bounds[0] * WIDE_SCALE_X);
                        int top = screenY + FixedMath.toInt(bounds[1] * WIDE_SCALE_Y);
                        int right = left + FixedMath.toInt(bounds[2] * WIDE_SCALE_X);
                        int bottom = top + FixedMath.toInt(bounds[3] * WIDE_SCALE_Y);
                        while (other != null) {
                            // Both branches advance to nextActor, so the loop ends at the null
                            // tail of the list.
                            if (other.kind == 7) {
                                other = other.nextActor;
                            } else {
                                if (other.groundLayer != null) {
                                    // A layer's screen box is its render centre plus its min and
                                    // max extents.
                                    int otherLeft = other.groundLayer.renderState.centerX + other.groundLayer.renderState.minX;
                                    int otherTop = other.groundLayer.renderState.centerY + other.groundLayer.renderState.minY;
                                    int otherRight = other.groundLayer.renderState.centerX + other.groundLayer.renderState.maxX;
                                    int otherBottom = other.groundLayer.renderState.centerY + other.groundLayer.renderState.maxY;
                                    if (otherLeft <= right && otherTop <= bottom && otherRight >= left && otherBottom >= top) {
                                        int clipLeft = otherLeft > left ? otherLeft : left;
                                        int clipTop = otherTop > top ? otherTop : top;
                                        int clipRight = otherRight < right ? otherRight : right;
                                        int clipBottom = otherBottom < bottom ? otherBottom : bottom;
                                        FixedMath.setClip(clipLeft, clipTop, clipRight - clipLeft + 1, clipBottom - clipTop + 1);
                                        FixedMath.beginEffect(11);
                                        FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * WIDE_SCALE_X));
                                        resources.drawFrame(FixedMath.graphics, frame, screenX, screenY, 0, resources.getFrameWidth(frame), resources.getFrameHeight(frame));
                                        FixedMath.endEffect(11);
                                    }
                                }
                                other = other.nextActor;
                            }
                        }
                        // The overlap clips are cleared once every actor has been checked.
                        FixedMath.setClip(0, 0, Game.SCREEN_W, Game.SCREEN_H);
                        return;
                    }
                    return;
                } else {
                    if (Game.compactLayout) {
                        if (!hidden && drawMode != 5) {
                            return;
                        }
                        return;
                    }
                    // Default layout: on tiles other than 0 and 1 the frame is drawn normally. In
                    // game state 4 or scene types 2, 6 and 8, the sprite is instead drawn through
                    // drawSprite at the unshifted pixel position, whether or not hidden is set.
                    if (drawMode != 0 && drawMode != 1) {
                        if (Game.gameState != 4 && Game.sceneType != 2 && Game.sceneType != 8 && Game.sceneType != 6) {
                            if (!hidden) {
                                resources.drawFrame(FixedMath.graphics, frame, screenX, screenY, 0, resources.getFrameWidth(frame), resources.getFrameHeight(frame));
                                return;
                            }
                            return;
                        }
                        Animator.drawSprite(0, resources, frame, FixedMath.toInt(posX), FixedMath.toInt(posY), 0);
                        return;
                    }
                    // On tiles 0 and 1 the sprite is painted only while hidden is set.
                    if (hidden) {
                        Animator.drawSprite(0, resources, frame, FixedMath.toInt(posX), FixedMath.toInt(posY), 0);
                        return;
                    }
                    return;
                }
            case 7:
                // Kind 7 uses the scaling effect in the compact layout, a plain frame in the
                // default layout, and drawSprite in the wide layout only while hidden.
                if (Game.compactLayout) {
                    if (!hidden) {
                        FixedMath.beginEffect(11);
                        FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * COMPACT_SCALE_X));
                        resources.drawFrame(FixedMath.graphics, frame, screenX, screenY, 0);
                        FixedMath.endEffect(11);
                        return;
                    }
                    return;
                }
                if (!Game.wideLayout) {
                    if (!hidden) {
                        resources.drawFrame(FixedMath.graphics, frame, screenX, screenY, 0, resources.getFrameWidth(frame), resources.getFrameHeight(frame));
                        return;
                    }
                    return;
                }
                if (hidden) {
                    FixedMath.beginEffect(11);
                    FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * WIDE_SCALE_X));
                    Animator.drawSprite(0, resources, frame, screenX, screenY, 0);
                    FixedMath.endEffect(11);
                    return;
                }
                return;
            case 8:
                if (!hidden) {
                    // The gauge needs a range above the base reach, and either a non-zero aim mode
                    // or some aim power.
                    if (gauge != null && range > FixedMath.mul(19096, FixedPointConstants.WORLD_TO_PIXEL) && (Game.aimMode != 0 || Game.aimPower > 0)) {
                        gauge.rasterize();
                        // Dots 3 to 14 are spaced by one eighteenth of the reversed aim vector.
                        // Starting at 3 leaves a gap of two steps next to the origin.
                        int stepX = -aimDX / 18;
                        int stepY = -aimDY / 18;
                        if (Game.aimPower > 0) {
                            // Power from 1 to 5 blends the step length: (range*p/5 + base*(5-p)/5)
                            // divided by the larger constant. At p=5 only range counts; at p=1 the
                            // result is one fifth range and four fifths base.
                            int ratio = FixedMath.div(range * Game.aimPower / 5 + FixedMath.mul(19096, FixedPointConstants.WORLD_TO_PIXEL) * (5 - Game.aimPower) / 5, FixedMath.mul(53196, FixedPointConstants.WORLD_TO_PIXEL));
                            stepX = FixedMath.mul(stepX, ratio);
                            stepY = FixedMath.mul(stepY, ratio);
                        }
                        for (int dot = 3; dot <= 14; ++dot) {
                            // The wide layout joins consecutive dot positions with black lines;
                            // the other layouts stamp the gauge image at each dot.
                            if (Game.wideLayout) {
                                FixedMath.graphics.setColor(0);
                                FixedMath.graphics.drawLine(FixedMath.toInt(originX + stepX * (dot - 1)), FixedMath.toInt(originY + stepY * (dot - 1)), FixedMath.toInt(originX + stepX * dot), FixedMath.toInt(originY + stepY * dot));
                            } else {
                                gauge.render(FixedMath.toInt(originX + stepX * dot), FixedMath.toInt(originY + stepY * dot));
                            }
                        }
                        if (Game.compactLayout) {
                            // The compact layout adds lines from the alternate origin, each
                            // running from dot-3 to dot, so the two segments cover steps 0 to 3
                            // and 1 to 4.
                            for (int dot = 3; dot <= 4; ++dot) {
                                FixedMath.graphics.setColor(0);
                                FixedMath.graphics.drawLine(FixedMath.toInt(altOriginX + stepX * (dot - 3)), FixedMath.toInt(altOriginY + stepY * (dot - 3)), FixedMath.toInt(altOriginX + stepX * dot), FixedMath.toInt(altOriginY + stepY * dot));
                            }
                        }
                    }
                    // The sprite is drawn while its animation runs, and always when the player is
                    // not in control.
                    if (!animator.isFinished() || !Game.playerControl) {
                        if (Game.wideLayout) {
                            animator.setScale(FixedMath.toInt(100 * WIDE_SCALE_X));
                        } else if (Game.compactLayout) {
                            animator.setScale(FixedMath.toInt(100 * COMPACT_SCALE_X));
                        }
                        // Phase 1 uses progress in place of posX, converted by the same per-layout
                        // rules as the actor position.
                        if (phase == 1) {
                            if (Game.wideLayout) {
                                int drawX = FixedMath.toInt(FixedMath.mul(progress, WIDE_SCALE_X)) - 10;
                                int drawY = FixedMath.toInt(FixedMath.mul(posY, WIDE_SCALE_Y)) + 100;
                                animator.setPosition(drawX, drawY);
                            } else if (Game.compactLayout) {
                                int drawX = FixedMath.toInt(FixedMath.mul(progress, COMPACT_SCALE_X)) + 11;
                                int drawY = FixedMath.toInt(FixedMath.mul(posY, COMPACT_SCALE_Y)) + 11;
                                animator.setPosition(drawX, drawY);
                            } else {
                                int drawX = FixedMath.toInt(progress) - tileX[drawMode];
                                int drawY = FixedMath.toInt(posY) - 360 + tileY[drawMode];
                                animator.setPosition(drawX, drawY);
                            }
                        }
                        animator.draw();
                        animator.setScale(-1);
                    }
                    // The remaining layers are drawn only under player control.
                    if (!Game.playerControl) {
                        return;
                    }
                    // The effect layer appears only in the default layout.
                    if (effectLayer != null && !Game.compactLayout && !Game.wideLayout) {
                        effectLayer.rasterize();
                        effectLayer.renderDefault();
                    }
                    if (Game.compactLayout) {
                        // As in every compact ground-layer draw, updateFrame runs before the layer
                        // is rasterized.
                        updateFrame();
                    }
                    groundLayer.rasterize();
                    groundLayer.renderDefault();
                    // The default layout draws the label image centred at its offset; the wide and
                    // compact layouts draw the bottom layer instead.
                    if (!Game.wideLayout && !Game.compactLayout) {
                        if (!Game.wideLayout) {
                            int labelDrawX = screenX + frameCenterX;
                            int labelDrawY = screenY + frameCenterY;
                            FixedMath.drawImage(FixedMath.graphics, image, labelDrawX, labelDrawY, 3);
                        }
                    } else {
                        bottomLayer.rasterize();
                        bottomLayer.renderDefault();
                    }
                    if (Game.aimMode == 1 && phase == 4) {
                        GameCanvas target = null;
                        if (Game.turnIndex < Game.turnCount) {
                            target = Game.turnOrder[Game.turnIndex];
                        }
                        if (target == null || target.body == null) {
                            return;
                        }
                    }
                    return;
                }
                return;
            case 11:
            case 12:
            case 13:
            case 20:
                if (!hidden) {
                    // A kind 11 actor with a bonus is clipped at Game.clipY, converted by the
                    // layout rules, so only the part above that line shows. A negative clipY
                    // disables the cut.
                    if (kind == 11 && angleSpeed != 0 && Game.clipY >= 0) {
                        int clipHeight;
                        if (Game.wideLayout) {
                            clipHeight = FixedMath.toInt(FixedMath.mul(Game.clipY, WIDE_SCALE_Y)) + 100;
                        } else if (Game.compactLayout) {
                            clipHeight = FixedMath.toInt(FixedMath.mul(Game.clipY, COMPACT_SCALE_Y)) + 11;
                        } else {
                            clipHeight = FixedMath.toInt(Game.clipY) - 360 + tileY[drawMode];
                        }
                        FixedMath.setClip(0, 0, Game.SCREEN_W, clipHeight);
                    }
                    // A layer and a body are both needed before anything is painted.
                    if (groundLayer != null && body != null) {
                        if (Game.compactLayout) {
                            updateFrame();
                        }
                        groundLayer.rasterize();
                        groundLayer.renderDefault();
                    }
                    // The clip is reset whenever clipY is non-negative, which covers every case
                    // where it was narrowed above.
                    if (Game.clipY >= 0) {
                        FixedMath.setClip(0, 0, Game.SCREEN_W, Game.SCREEN_H);
                    }
                    return;
                }
                return;
            case 14:
                if (!hidden) {
                    if (Game.compactLayout) {
                        updateFrame();
                    }
                    // The ground layer goes first, and the projectiles are drawn on top at the tile
                    // offset.
                    groundLayer.rasterize();
                    groundLayer.renderDefault();
                    projectiles.draw(tileX[drawMode], tileY[drawMode]);
                    return;
                }
                return;
            case 15:
            case 16:
            case 17:
            case 26:
                // These kinds paint only the ground layer, in the shared code after the switch.
                break;
            case 18:
                // Kind 18 is drawn scaled in the wide and compact layouts and plain in the default
                // layout, and never while hidden.
                if (Game.wideLayout && !hidden) {
                    animator.setPosition(screenX, screenY);
                    animator.setScale(FixedMath.toInt(100 * WIDE_SCALE_X));
                    animator.draw();
                    animator.setScale(-1);
                    return;
                }
                if (!Game.wideLayout && !hidden && Game.compactLayout) {
                    animator.setPosition(screenX, screenY);
                    animator.setScale(FixedMath.toInt(100 * COMPACT_SCALE_X));
                    animator.draw();
                    animator.setScale(-1);
                    return;
                }
                if (!Game.wideLayout && !hidden) {
                    animator.setPosition(screenX, screenY);
                    animator.draw();
                    return;
                }
                return;
            case 19:
                if (!hidden) {
                    // A ground layer, when present, replaces the frame. Otherwise the frame is
                    // drawn at the layout's scale.
                    if (groundLayer != null) {
                        groundLayer.rasterize();
                        groundLayer.renderDefault();
                        return;
                    }
                    if (Game.wideLayout) {
                        resources.drawFrame(FixedMath.graphics, frame, screenX, screenY, 0, FixedMath.toInt(100 * WIDE_SCALE_X));
                        return;
                    }
                    if (Game.compactLayout) {
                        resources.drawFrame(FixedMath.graphics, frame, screenX, screenY, 0, FixedMath.toInt(100 * COMPACT_SCALE_X));
                        return;
                    }
                    if (!Game.wideLayout) {
                        resources.drawFrame(FixedMath.graphics, frame, screenX, screenY, 0, resources.getFrameWidth(frame), resources.getFrameHeight(frame));
                        return;
                    }
                }
                return;
            case 27:
                if (!hidden) {
                    int shiftX = 0;
                    int shiftY = 0;
                    // The shift is params[4] along the direction chosen by subType, halved before
                    // drawing. For example, subType 5 with params[4] 20 moves the frame 10 pixels
                    // left in the default layout.
                    if (subType == 0) {
                        shiftY = params[4];
                    } else if (subType == 5) {
                        shiftX = -params[4];
                    } else if (subType == 3) {
                        shiftY = -params[4];
                    } else {
                        shiftX = params[4];
                    }
                    if (!Game.wideLayout) {
                        if (Game.compactLayout) {
                            screenX += FixedMath.toInt((shiftX >> 1) * COMPACT_SCALE_X);
                            screenY += FixedMath.toInt((shiftY >> 1) * COMPACT_SCALE_X);
                            FixedMath.beginEffect(11);
                            FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * COMPACT_SCALE_X));
                            // params[9] offsets the frame index, while the size is still taken
                            // from the base frame.
                            resources.drawFrame(FixedMath.graphics, frame + params[9], screenX, screenY, subType, resources.getFrameWidth(frame), resources.getFrameHeight(frame));
                            FixedMath.endEffect(11);
                        } else {
                            screenX += shiftX >> 1;
                            screenY += shiftY >> 1;
                            resources.drawFrame(FixedMath.graphics, frame + params[9], screenX, screenY, subType, resources.getFrameWidth(frame), resources.getFrameHeight(frame));
                        }
                    } else {
                        screenX += FixedMath.toInt((shiftX >> 1) * WIDE_SCALE_X);
                        screenY += FixedMath.toInt((shiftY >> 1) * WIDE_SCALE_X);
                        FixedMath.beginEffect(11);
                        FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * WIDE_SCALE_X));
                        resources.drawFrame(FixedMath.graphics, frame + params[9], screenX, screenY, subType, resources.getFrameWidth(frame), resources.getFrameHeight(frame));
                        FixedMath.endEffect(11);
                    }
                    // The Animator sprite sits 75 minus params[4] away from the frame along the
                    // subType direction, scaled by the layout factor.
                    if (animator.getSprite() != null) {
                        if (subType == 0) {
                            int extent;
                            if (Game.wideLayout) {
                                extent = FixedMath.toInt((75 - params[4]) * WIDE_SCALE_X);
                            } else {
                                extent = 75 - params[4];
                            }
                            if (Game.compactLayout) {
                                extent = FixedMath.toInt((75 - params[4]) * COMPACT_SCALE_X);
                            }
                            // A positive extent puts the sprite below the frame, and clipping to
                            // rows 0 through screenY hides it. A negative extent in mode 1 or 2
                            // fills a bar across the gap: with params[4] 80 in the default layout,
                            // extent is -5 and the bar starts 3 pixels left of screenX at
                            // screenY-5, 7 wide and 6 tall.
                            if (extent > 0) {
                                FixedMath.setClip(0, 0, Game.SCREEN_W, screenY + 1);
                            } else if ((state == 1 || state == 2) && extent < 0) {
                                FixedMath.setColor(-12007176);
                                int barOffset;
                                int barWidth;
                                if (Game.wideLayout) {
                                    barOffset = FixedMath.toInt(-4 * WIDE_SCALE_X) + 1;
                                    barWidth = FixedMath.toInt(7 * WIDE_SCALE_X);
                                } else {
                                    barOffset = -3;
                                    barWidth = 7;
                                    if (Game.compactLayout) {
                                        barOffset = FixedMath.toInt(-4 * COMPACT_SCALE_X) + 1;
                                        barWidth = FixedMath.toInt(7 * COMPACT_SCALE_X);
                                    }
                                }
                                FixedMath.fillRect(screenX + barOffset, screenY + extent, barWidth, -extent + 1);
                            }
                            animator.setPosition(screenX, screenY + extent);
                            if (Game.wideLayout) {
                                animator.setScale(FixedMath.toInt(100 * WIDE_SCALE_X));
                            } else if (Game.compactLayout) {
                                animator.setScale(FixedMath.toInt(100 * COMPACT_SCALE_X));
                            }
                        } else if (subType == 5) {
                            int extent;
                            if (Game.wideLayout) {
                                extent = -FixedMath.toInt((75 - params[4]) * WIDE_SCALE_X);
                            } else {
                                extent = -(75 - params[4]);
                            }
                            if (Game.compactLayout) {
                                extent = -FixedMath.toInt((75 - params[4]) * COMPACT_SCALE_X);
                            }
                            // Mirror of the +y case for -x: a negative extent puts the sprite left
                            // of the frame, where the clip hides it. A positive extent draws a bar
                            // rightward from screenX, extent-1 pixels long.
                            if (extent < 0) {
                                FixedMath.setClip(screenX - 1, 0, Game.SCREEN_W - screenX + 1, Game.SCREEN_H);
                            } else if ((state == 1 || state == 2) && extent > 0) {
                                FixedMath.setColor(-12007176);
                                int barOffset;
                                int barWidth;
                                if (Game.wideLayout) {
                                    barOffset = FixedMath.toInt(-4 * WIDE_SCALE_X) + 1;
                                    barWidth = FixedMath.toInt(7 * WIDE_SCALE_X);
                                } else {
                                    barOffset = -3;
                                    barWidth = 7;
                                    if (Game.compactLayout) {
                                        barOffset = FixedMath.toInt(-4 * COMPACT_SCALE_X) + 1;
                                        barWidth = FixedMath.toInt(7 * COMPACT_SCALE_X);
                                    }
                                }
                                FixedMath.fillRect(screenX, screenY + barOffset, extent - 1, barWidth);
                            }
                            // The wide and compact layouts place the sprite one pixel off the
                            // default position on both axes.
                            if (Game.wideLayout) {
                                animator.setScale(FixedMath.toInt(100 * WIDE_SCALE_X));
                                animator.setPosition(screenX + extent - 1, screenY + 1);
                            } else if (Game.compactLayout) {
                                animator.setScale(FixedMath.toInt(100 * COMPACT_SCALE_X));
                                animator.setPosition(screenX + extent - 1, screenY + 1);
                            } else {
                                animator.setPosition(screenX + extent, screenY);
                            }
                        } else if (subType == 3) {
                            int extent;
                            if (Game.wideLayout) {
                                extent = -FixedMath.toInt((75 - params[4]) * WIDE_SCALE_X);
                            } else {
                                extent = -(75 - params[4]);
                            }
                            if (Game.compactLayout) {
                                extent = -FixedMath.toInt((75 - params[4]) * COMPACT_SCALE_X);
                            }
                            // Mirror for -y: a negative extent hides the sprite above screenY, and
                            // a positive extent draws a bar downward extent+1 rows tall.
                            if (extent < 0) {
                                FixedMath.setClip(0, screenY - 1, Game.SCREEN_W, Game.SCREEN_H - screenY + 1);
                            } else if ((state == 1 || state == 2) && extent > 0) {
                                FixedMath.setColor(-12007176);
                                int barOffset;
                                int barWidth;
                                if (Game.wideLayout) {
                                    barOffset = FixedMath.toInt(-4 * WIDE_SCALE_X) + 1;
                                    barWidth = FixedMath.toInt(7 * WIDE_SCALE_X);
                                } else {
                                    barOffset = -3;
                                    barWidth = 7;
                                    if (Game.compactLayout) {
                                        barOffset = FixedMath.toInt(-4 * COMPACT_SCALE_X) + 1;
                                        barWidth = FixedMath.toInt(7 * COMPACT_SCALE_X);
                                    }
                                }
                                FixedMath.fillRect(screenX + barOffset, screenY, barWidth, extent + 1);
                            }
                            if (Game.wideLayout) {
                                animator.setScale(FixedMath.toInt(100 * WIDE_SCALE_X));
                                animator.setPosition(screenX, screenY + extent - 1);
                            } else if (Game.compactLayout) {
                                animator.setScale(FixedMath.toInt(100 * COMPACT_SCALE_X));
                                animator.setPosition(screenX, screenY + extent - 1);
                            } else {
                                animator.setPosition(screenX, screenY + extent);
                            }
                        } else {
                            int extent;
                            if (Game.wideLayout) {
                                extent = FixedMath.toInt((75 - params[4]) * WIDE_SCALE_X);
                            } else {
                                extent = 75 - params[4];
                            }
                            if (Game.compactLayout) {
                                extent = FixedMath.toInt((75 - params[4]) * COMPACT_SCALE_X);
                            }
                            // Default +x direction: a positive extent hides the sprite right of
                            // screenX, and a negative extent draws a bar to the left covering the
                            // gap.
                            if (extent > 0) {
                                FixedMath.setClip(0, 0, screenX + 1, Game.SCREEN_H);
                            } else if ((state == 1 || state == 2) && extent < 0) {
                                FixedMath.setColor(-12007176);
                                int barOffset;
                                int barWidth;
                                if (Game.wideLayout) {
                                    barOffset = FixedMath.toInt(-4 * WIDE_SCALE_X) + 1;
                                    barWidth = FixedMath.toInt(7 * WIDE_SCALE_X);
                                } else {
                                    barOffset = -3;
                                    barWidth = 7;
                                    if (Game.compactLayout) {
                                        barOffset = FixedMath.toInt(-4 * COMPACT_SCALE_X) + 1;
                                        barWidth = FixedMath.toInt(7 * COMPACT_SCALE_X);
                                    }
                                }
                                FixedMath.fillRect(screenX + extent, screenY + barOffset, -extent + 1, barWidth);
                            }
                            if (Game.wideLayout) {
                                animator.setScale(FixedMath.toInt(100 * WIDE_SCALE_X));
                                animator.setPosition(screenX + extent - 1, screenY + 1);
                            } else if (Game.compactLayout) {
                                animator.setScale(FixedMath.toInt(100 * COMPACT_SCALE_X));
                                animator.setPosition(screenX + extent - 1, screenY + 1);
                            } else {
                                animator.setPosition(screenX + extent, screenY);
                            }
                        }
                        animator.draw();
                        animator.setScale(-1);
                        // The compact layout restores its play-window clip rather than the full
                        // screen.
                        if (Game.compactLayout) {
                            FixedMath.setClip(13, 19, 147, 72);
                            return;
                        }
                        FixedMath.setClip(0, 0, Game.SCREEN_W, Game.SCREEN_H);
                        return;
                    }
                }
                return;
            case 29:
                if (power > 0) {
                    // The base point is the position plus the camera offset shifted into fixed
                    // point, plus the vertical scroll.
                    int baseX = posX + (anchorPoints[0] << 14);
                    int baseY = posY + (anchorPoints[1] << 14) + Game.scrollY;
                    gauge.rasterize();
                    // Reach grows linearly with power. One eighteenth of it, as a leftward
                    // vector turned by drawQuad, is the dot spacing, and dots 3 to 14 are stamped
                    // from the base point.
                    int reach = FixedMath.mul(FixedMath.mul(power, 34100) + 19096, FixedPointConstants.WORLD_TO_PIXEL);
                    Vec2 step = drawQuad.transformPoint(Vec2.fromXY(-reach / 18, 0));
                    for (int dot = 3; dot <= 14; dot++) {
                        gauge.render(FixedMath.toInt(baseX + step.xCoord * dot), FixedMath.toInt(baseY + step.yCoord * dot));
                    }
                }
                // The effect layer shows when no unit is active or when the active unit is
                // attacking.
                if (Game.activeUnit == null || Game.activeUnit.dying) {
                    effectLayer.rasterize();
                    effectLayer.renderDefault();
                }
                // Layers are painted ground first, then bottom, with the frame on top of both.
                groundLayer.rasterize();
                groundLayer.renderDefault();
                bottomLayer.rasterize();
                bottomLayer.renderDefault();
                resources.drawFrame(FixedMath.graphics, frame, screenX, screenY, 0, resources.getFrameWidth(frame), resources.getFrameHeight(frame));
                return;
        }
        // Shared tail for kinds that broke out of the switch: paint the ground layer, clipped to
        // the compact play window in that layout and then restored to the full screen.
        if (!hidden) {
            try {
                if (!Game.compactLayout) {
                    groundLayer.rasterize();
                    groundLayer.renderDefault();
                    return;
                }
                updateFrame();
                groundLayer.rasterize();
                FixedMath.setClip(13, 19, 147, 72);
                groundLayer.renderDefault();
                FixedMath.setClip(0, 0, Game.SCREEN_W, Game.SCREEN_H);
                return;
            } catch (NullPointerException caught) {
                throw caught;
            }
        }
    }

    /*
     * Runs a game actor that is also the drawing Canvas. Actors form linked lists through
     * previousActor/nextActor with heads in instances, and the static walks use the list at instances[1]. Screen
     * coordinates posX/posY are mapped into physics-body space and back. loadSprite fills pixels and
     * bounds and passes them to groundLayer for rotated drawing. engageTargets pushes nearby bodies
     * outward and damages them, applyDamage settles a contact from another actor using the balance
     * tables, and fireAction and the move methods launch the body. currentTrail is shared: fireAction
     * writes into its buffers, and applyDamage can call its rotateList.
     */

    /**
     * The loop runs in ascending order, so entry 0 is filled before entries 1 and 2 copy it. With
     * wide set, every computed entry gets offsets 0 and 360. Otherwise entry 4 converts scrollX
     * directly, and the rest scale AngleData.parallax[x] by scrollX-327680.
     */
    public static final void placeLayers(int scrollX, int scrollY, boolean wide) {
        for( int x = 0; x < 6; ++x ) {
            if(x!=1&&x!=2) {
                if(wide) {// the whole level
                    tileX[x]=0;
                    tileY[x]=360;
                } else if(x!=4) {
                    tileX[x]=FixedMath.toInt(
                            FixedMath.mul(AngleData.parallax[x],scrollX-327680)
                    );
                    tileY[x]=360+FixedMath.toInt(scrollY);
                } else {
                    tileX[x]=FixedMath.toInt(scrollX);
                    tileY[x]=360+FixedMath.toInt(scrollY);
                }
            } else {
                tileX[x] = tileX[0];
                tileY[x] = tileY[0];
            }
            // With low quality, altTileX drops to 0 and altTileY becomes 72 for every index,
            // whatever the other branches chose.
            if(Game.lowQuality) {
                altTileX[x] = 0;
                altTileY[x] = 72;
            }
        }
    }
    /**
     * x is scaled by 682, and y is first flipped against 5898240 so screen-down maps to body-up.
     * The body keeps its current angle, and the pooled vector is released once tryMove is done.
     */
    public final void setScreenPos(int x, int y) {
        posX=x;
        posY=y;
        if(body!=null) {
            Vec2 pt = 
                    Vec2.acquire(
                            FixedMath.mul(posX,682),
                            FixedMath.mul(5898240-posY, 682)
                    );
            body.tryMove(pt,body.getAngle());
            pt.release();
        }
    }
    /**
     * Does the reverse of setScreenPos: it scales body coordinates by WORLD_TO_PIXEL, flips y against
     * 5898240, and moves the body to v as given.
     */
    private final void syncPosition(Vec2 v) {
        posX = FixedMath.mul(v.xCoord,FixedPointConstants.WORLD_TO_PIXEL);
        posY = 5898240
                -FixedMath.mul(v.yCoord,FixedPointConstants.WORLD_TO_PIXEL);
        if(body!=null) {
            body.tryMove(v,body.getAngle());
        }
    }
    private void loadSprite(int frameIndex) {
        try {
            // These kinds take ready-made frames from Game.frameTable, indexed by spriteSetIndex-9,
            // material and frame, and skip config loading.
            if(kind==2
                    ||kind==16
                    ||kind==17
                    ||kind==20
                    ||kind==22
                    ||kind==23) {
                pixels = Game.frameTable[spriteSetIndex-9][material][frameIndex];
            } else {
                // Kind 11 reloads its level data before every frame read.
                if(kind==11) {
                    resources.selectPalette(material);
                    resources.loadFrames(0,frameIndex,frameIndex);
                }
                pixels=resources.framePixels(frameIndex);
                // A frame that is not cached yet is loaded on demand and then read again.
                if(pixels==null) {
                    resources.loadFrames(0,frameIndex,frameIndex);
                    pixels = resources.framePixels(frameIndex);
                }
            }
            // Routes a frame that still failed to load into the checkerboard fallback below.
            if(pixels==null) {
                throw new NullPointerException();
            }
            int w=resources.getFrameWidth(frameIndex);
            int h=resources.getFrameHeight(frameIndex);
            // Offsets are copied only when the size changes, so a new frame with the same size but
            // different offsets keeps the old bounds[0] and bounds[1].
            if(w!=frameW||h!=frameH) {
                bounds[0] = resources.frameOffsetX(frameIndex);
                bounds[1] = resources.frameOffsetY(frameIndex);
                bounds[2] = frameW = w;
                bounds[3] = frameH = h;
            }
            // Centre of the frame relative to its origin. For example, bounds[0]=-33 with width 64
            // gives drawX=-1, which is snapped to 0 unless kind is 9 or 28.
            drawX=bounds[0]+frameW/2;
            drawY=bounds[1]+frameH/2;
            if(kind!=9
                    && kind!=28) {
                if(FixedMath.abs(drawX)<3) drawX=0;
                if(FixedMath.abs(drawY)<3) drawY=0;
            }
        } catch(Exception e) {
            e.printStackTrace();
            // checkerboard placeholder for a frame that could not be loaded
            if(frameW<=0||frameH<=0) frameW=frameH=64;
            pixels = new int[frameW*frameH];
            for(int x=0;x<frameW;x++) {
                for(int y=0;y<frameH;y++) {
                    pixels[x+y*frameW]=(
                            (((x%16)<8)
                                    ^((y%16)>=8))
                    )?0xffffffff:0xff000000;
                }
            }
            // Centres the placeholder; drawX and drawY are not recomputed here and keep their
            // previous values.
            bounds[0]=-frameW/2;
            bounds[1]=-frameH/2;
            bounds[2]=(frameW+1)/2;
            bounds[3]=(frameH+1)/2;
        }
        // The first call builds the cache, with the extra arguments 1,0 for the listed kinds.
        // Later calls reuse it with the x offset scaled by two thirds and truncated, so drawX=9
        // gives 6 and drawX=-4 gives -2.
        if(groundLayer==null) {
            if(kind==8
                    || kind==11
                    || kind==12
                    || kind==9
                    || kind==16
                    || kind==29
                    ) {
                groundLayer=new RotatedImageCache(
                        pixels, frameW, frameH, drawX, drawY,1,0
                );
            } else {
                groundLayer=new RotatedImageCache(
                        pixels, frameW, frameH, drawX, drawY
                );
            }
        } else {
            groundLayer.reconfigure(pixels, frameW, frameH, 2*drawX/3, drawY);
        }
    }
    /**
     * Both radii come from power, and the squared radius is compared with squared
     * distances. explosionForce is negative and one fifth as large, and it drives only the polygon
     * branch. skipped records whether this actor has already been passed in the list.
     */
    private void engageTargets() {
        Game.playEffect(32, 2);
        boolean skipped=false;
        final int superDamageRadius=FixedMath.mul(power,54);
        final int explosionRadius=FixedMath.mul(superDamageRadius,superDamageRadius);
        int explosionForce=-power/5;
        Vec2 us = body.getPosition();
        Vec2 vd = Vec2.acquire(0,0);
        Vec2 vertex = Vec2.acquire(0,0);
        Vec2 vertex2 = Vec2.acquire(0,0);
        Vec2 side = Vec2.acquire(0,0);
        for(GameCanvas e = instances[1]; e != null; e = e.nextActor) {
            if(e==this) {
                skipped=true;
                continue;
            }
            // Only actors with a body on the same active side take part.
            if(e.body==null || e.active!=active) {
                continue;
            }
            // Kind 13 actors in range get no force; timer becomes 3 if they come after this actor
            // in the list, else 2.
            if(e.kind==13) {
                vd.set(
                        body.transform.position.xCoord - e.body.transform.position.xCoord,
                        body.transform.position.yCoord - e.body.transform.position.yCoord
                );
                if(vd.lengthSquared()<explosionRadius) {
                    e.timer=2+(skipped?1:0)
                    ;
                }
                continue;
            }
            // Fixed bodies are skipped, except kind 28, which still takes force and damage.
            if(e.body.isFixed()&&e.kind!=28) {
                continue;
            }
            int lineForce=0;
            // side is targetBody.vertices[x] rotated without translation, so it is used as a direction.
            // vertex is targetBody.edges[x] rotated and moved into world space. A negative dot product
            // with the offset from the centre selects the edges that are pushed.
            if(e.body.shapeType==2&&e.kind!=28) {
                Body targetBody=e.body;
                Frame transform = targetBody.transform;
                for(int x=0;x<targetBody.vertexCount;++x) {
                    side.copyFrom(targetBody.vertices[x]);
                    side.set(
                            FixedMath.mul(transform.rotation.xAxis.xCoord,side.xCoord)
                                    +FixedMath.mul(transform.rotation.yAxis.xCoord,side.yCoord),
                            FixedMath.mul(transform.rotation.xAxis.yCoord,side.xCoord)
                                    +FixedMath.mul(transform.rotation.yAxis.yCoord,side.yCoord)
                    );
                    vertex.copyFrom(targetBody.edges[x]);
                    vertex.set(
                            transform.position.xCoord
                                    +FixedMath.mul(transform.rotation.xAxis.xCoord,vertex.xCoord)
                                    +FixedMath.mul(transform.rotation.yAxis.xCoord,vertex.yCoord),
                            transform.position.yCoord
                                    +FixedMath.mul(transform.rotation.xAxis.yCoord,vertex.xCoord)
                                    +FixedMath.mul(transform.rotation.yAxis.yCoord,vertex.yCoord)
                    );
                    vd.set(
                            vertex.xCoord-us.xCoord,
                            vertex.yCoord-us.yCoord
                    );
                    final int facingDot = Vec2.dot(side,vd);
                    if(facingDot<0) {
                        // The next point wraps to index 0 after the last one.
                        int i=(x+1)%targetBody.vertexCount;
                        vertex2.copyFrom(targetBody.edges[i]);
                        vertex2.set(
                                transform.position.xCoord
                                        +FixedMath.mul(transform.rotation.xAxis.xCoord,vertex2.xCoord)
                                        +FixedMath.mul(transform.rotation.yAxis.xCoord,vertex2.yCoord),
                                transform.position.yCoord
                                        +FixedMath.mul(transform.rotation.xAxis.yCoord,vertex2.xCoord)
                                        +FixedMath.mul(transform.rotation.yAxis.yCoord,vertex2.yCoord)
                        );
                        int stepX = vertex2.xCoord-vertex.xCoord;
                        int stepY = vertex2.yCoord-vertex.yCoord;
                        // The scaled edge step is applied at s=0 to 4 from the first point, and
                        // each sample takes its own force.
                        stepX = FixedMath.mul(stepX,4096);
                        stepY = FixedMath.mul(stepY,4096);
                        // push the facing edge at five points along it
                        for(int s=0;s<5;++s) {
                            vertex2.set(
                                    vertex.xCoord+s*stepX,
                                    vertex.yCoord+s*stepY
                            );
                            vd.set(
                                    vertex2.xCoord-us.xCoord,
                                    vertex2.yCoord-us.yCoord
                            );
                            final int dist = vd.normalize();
                            // Force falls off with squared distance and is weighted by how
                            // directly side faces the centre. The sum in lineForce later sets the
                            // damage.
                            final int forceScale = FixedMath.div(explosionForce,FixedMath.mul(dist,dist));
                            final int force = FixedMath.mul(Vec2.dot(side,vd),forceScale);
                            lineForce+=force;
                            vd.scaleInPlace(force);
                            e.body.applyForce(vd,vertex2);
                        }
                    }
                }
            } else {
                // Other shapes get one impulse at the centre that uses power directly.
                // Bodies closer than 1 are skipped, which avoids dividing by zero.
                Vec2 them=e.body.getPosition();
                vd.set(them.xCoord-us.xCoord,them.yCoord-us.yCoord);
                final int dist = vd.normalize();
                if(dist<1) continue;
                final int distance = FixedMath.mul(dist,dist);
                lineForce = FixedMath.div(power,distance);
                vd.scaleInPlace(lineForce);
                e.body.applyImpulse(vd);
            }
            // Only kinds 3, 2 and 28 within the squared radius lose health, in proportion to
            // lineForce, and health stops at 0.
            if(e.kind==3 || e.kind==2
                    || e.kind==28) {
                int diffX = us.xCoord-e.body.transform.position.xCoord;
                int diffY = us.yCoord-e.body.transform.position.yCoord;
                final int distance=FixedMath.mul(diffX,diffX)+FixedMath.mul(diffY,diffY);
                if(distance<=explosionRadius) {
                    final int prevHP=e.health;
                    e.health-=abilityDamage[4][e.material]
                            *FixedMath.mul(lineForce,FixedPointConstants.BLAST_DAMAGE_SCALE);
                    if(e.health<=0)
                        e.health=0;
                    else if(e.kind==2) {
                        // Lower threshold first. With fullHealth 300, third is 100: 250 to 180 crosses
                        // 200 and shows frame 1, while 250 to 90 jumps straight to frame 2. Each
                        // crossing adds 50 score only when Game.remote is false.
                        int third=e.fullHealth/3;
                        if(prevHP>third && e.health<=third && e.health>0) {
                            e.loadSprite(2);
                            if(!Game.remote)
                                Game.score+=50;
                        }
                        else if(prevHP>third*2 && e.health<=third*2 && e.health>third) {
                            e.loadSprite(1);
                            if(!Game.remote)
                                Game.score+=50;
                        }
                    }
                }
            }
        }
        // vd, vertex, vertex2 and side go back to the pool.
        vd.release();
        vertex.release();
        vertex2.release();
        side.release();
    }
    /**
     * Kind2 4 may attack even after being alerted; every other condition applies to all kinds.
     */
    public final boolean canAttack() {
        return !engaged&&((subType==4)||!awake)

                &&(health!=0)
                &&(body!=null)&&(airTime>300)

                ;
    }
    /**
     * engaged is set before anything else, so a second call fails canAttack. On the first,
     * unalerted activation, the body origin is stored as currentTrail's next buffer entry. The
     * spawn and pending flag go to the primary slots locally and to the secondary slots when
     * Game.remote. A subType outside the cases returns false after all of this has already been
     * done.
     */
    public final boolean fireAction() {
        if(!canAttack())
            return false;
        engaged=true;
        if(!awake) {
            currentTrail.buffers[currentTrail.bufferIndex].copyFrom(body.transform.position);
            currentTrail.selectedUnit=currentTrail.bufferIndex++;
            currentTrail.animator.play(0,1,true);
        }
        if(subType!=4) {
            if(!Game.remote) {
                Game.primarySpawn=
                        spawnSprite(
                                FixedMath.toInt(posX),FixedMath.toInt(posY),
                                Game.commonSprites[6],0,255,0);
                Game.primaryPending=true;
            } else {
                Game.secondarySpawn=spawnSprite(
                        FixedMath.toInt(posX),FixedMath.toInt(posY),
                        Game.commonSprites[6],0,255,0);
                Game.secondarySpawn.active=true;
                Game.secondaryPending=true;
            }
        }
        switch(subType) {
            case 0:
                return true;
            case 1:
                Game.playEffect(14,4);
                return true;
            case 2:
                // Stops and straightens the body and sets its active field to 0.
                body.linearVelocity.reset();
                body.angularVelocity=0;
                body.transform.rotation.setIdentity();
                body.active=0;
                animator.play(3,1);
                return true;
            case 3:
                // Sets a constant horizontal velocity and sets timer to 12.
                body.linearVelocity.set(622592,0);
                animator.play(3,-1);
                timer=12;
                Game.playEffect(12,4);
                return true;
            case 4: {
                // Leaves the actor at 1 health with a 6-tick action timer.
                health=1;
                animator.play(6,1);
                animation =6;
                Game.playEffect(32,4);
                return true;
            }
            case 5:
                animator.play(3,1);
                animation =3;
                timer=1;
                body.linearVelocity.reset();
                body.angularVelocity=0;
                body.active=0;
                Game.playEffect(11,4);
                return true;
            case 7:
                return true;
        }
        return false;
    }
    /**
     * The target uses the same mapping as setScreenPos. The duration in ms becomes (t<<14)/1000,
     * so 500 gives 8192. Velocity is distance over that time, y gets an extra mul(163840, time)
     * term, and spin is set against gravity. body and target must be non-null.
     */
    public final void moveTo(final int x, final int y,int ms) {
        state=1;
        target.xCoord=FixedMath.mul(x,682);
        target.yCoord=FixedMath.mul(5898240-y,682);
        final int deltaX=target.xCoord-body.transform.position.xCoord;
        ms=(ms<<14)/1000;
        body.linearVelocity.xCoord=FixedMath.div(deltaX,ms);
        final int deltaY = (target.yCoord-body.transform.position.yCoord);
        body.linearVelocity.yCoord=FixedMath.div(deltaY,ms)
                +FixedMath.mul(163840,ms);
        body.angularVelocity=-FixedMath.div(Physics.angularFactor,ms);
        body.wakeUp();
        body.setAllowSleep(false);
        animator.play(8, 1);
    }
    /**
     * Always flies for 500 ms whatever ms is, and then mode 3 replaces the 1 that moveTo
     * set.
     */
    public final void moveSlow(final int x, final int y,int ms) {
        moveTo(x,y,500);
        state=3;
    }
    /**
     * Sides above 3 are ignored. Sides 1 and 2 move left at -16384 and other sides move right. The
     * landing x is the current screen x plus that velocity times the fixed flight time 11468, and
     * the sprite is refreshed at once from the animator's frame.
     */
    private void dodge(final int xx, int side) {
        if(side>3)
            return;
        state=4;
        int dir=((side==1||side==2)?1:(-1));
        body.linearVelocity.xCoord=dir*-16384;
        target.xCoord=FixedMath.mul(posX,682)
                +FixedMath.mul(11468,body.linearVelocity.xCoord);
        target.yCoord=FixedMath.mul(5898240-posY,682);
        
        body.linearVelocity.yCoord=FixedMath.div(target.yCoord-body.transform.position.yCoord,11468)
                +FixedMath.mul(163840,11468);
        body.angularVelocity=dir*FixedMath.div(Physics.angularFactor,
                11468+FixedPointConstants.TIME_STEP);
        body.wakeUp();
        body.setAllowSleep(false);
        animator.play(8, 1);
        frame=animator.getSpriteFrame();
        loadSprite(animator.getSpriteFrame());
    }
    /**
     * Flies straight up and down back to the stored screen position over a fixed 5734, with no
     * horizontal velocity.
     */
    public final void goHome(final int ms) {
        state=4;
        target.xCoord=FixedMath.mul(posX,682);
        target.yCoord=FixedMath.mul(5898240-posY,682);
        body.linearVelocity.xCoord = 0;
        body.linearVelocity.yCoord=FixedMath.div(target.yCoord-body.transform.position.yCoord,5734)
                +FixedMath.mul(163840,5734);
        body.angularVelocity=-FixedMath.div(Physics.angularFactor,
                5734+FixedPointConstants.TIME_STEP);
        body.wakeUp();
        body.setAllowSleep(false);
        animator.play(8, 1);
    }
    /**
     * Clears every actor's attacker list so a new round of attacks can be recorded.
     */
    public static final void resetAttackers() {
        for(GameCanvas e = instances[1]; e != null; e = e.nextActor) {
            e.attackerCount=0;
            e.listFull=false;
        }
    }
    /**
     * Linear scan of the current entries only.
     */
    public final boolean hasAttacker(GameCanvas attacker) {
        for(int x=0;x<attackerCount;++x) {
            if(attackers[x]==attacker)
                return true;
        }
        return false;
    }
    /**
     * Does not check for duplicates, so callers use hasAttacker first. It refuses once 15 entries
     * are stored.
     */
    public final boolean addAttacker(GameCanvas attacker) {
        if(listFull)
            return false;
        attackers[attackerCount]=attacker;
        ++attackerCount;
        if(attackerCount >= 15)
            listFull =true;
        return true;
    }
    /**
     * Works only within the same active side. Kind 15 tracks kind 9, and kinds 14 and 27 track any
     * non-fixed body. Kind 18 touched by kind 9 or 3 engages itself and marks the other as
     * hasDamaged instead.
     */
    public final void trackNearby(GameCanvas e) {
        if(active!=e.active)
            return;
        if((kind== 15&& e.kind== 9)
                        ||((kind== 14||kind==27)&&!e.body.isFixed())
        )
            canvases.addElement(e);
        else if(kind==18&&(e.kind==9||e.kind==3))
        { engaged=true;e.hasDamaged=true; }
    }
    /**
     * Mirrors trackNearby's list rules so additions and removals stay paired; the kind 18 case
     * adds nothing to undo.
     */
    public final void untrackNearby(GameCanvas e) {
        if(active!=e.active)
            return;
        if(((kind== 15&& e.kind== 9)
                ||((kind== 14||kind==27)&&!e.body.isFixed()))
        )
            canvases.removeElement(e);
    }
    /**
     * Returns the health this actor lost to a contact from attacker at the given speed. Kind -4
     * halts the game and then still takes normal damage.
     */
    public final int applyDamage(GameCanvas attacker, int speed, Vec2 normal, Vec2 point) {
        if(kind== 11)
            return 0;
        if(kind==5||kind==6||kind==17)
            return 0;
        else if(kind==-4) {
            Game.halted=true;
        } else if(kind==16) {
            // Contact from kind 9 engages this actor and its first neighbor, and kind 16 actors
            // copy angleStep into timer.
            if((attacker.kind== 9)) {
                engaged=true;
                timer=angleStep;
                if(neighbors!=null&&neighbors[0]!=null) {
                    neighbors[0].engaged=true;
                    if(neighbors[0].kind== 16)
                        neighbors[0].timer=neighbors[0].angleStep;
                }
            }
            return 0;
        } else if(kind== 22) {
            if((attacker.kind== 9)) {
                if(!canvases.contains(attacker)) {
                    for(int x = 0; x<neighbors.length; ++x) {
                        GameCanvas head;
                        if((head=neighbors[x])!=null
                                &&head.body!=null
                                &&!head.engaged) {
                            head.engaged=true;
                            if(head.kind== 16)
                                head.timer=head.angleStep;
                            if(params[12]!= 1)
                                break;
                        }
                    }
                    canvases.addElement(attacker);
                }
            }
            return 0;
        } else if(kind==12) {
            if(params[7]==0)
                endPoint.set(
                        FixedMath.mul(normal.xCoord,-2048),
                        FixedMath.mul(normal.yCoord,-2048)
                );
            Game.playEffect(23,6);
            normal = normal.scale(power);
            attacker.body.applyForce(normal,point);
            normal.release();
            return 0;
        }
        // A piercing contact, meaning type 2 or type 1 aligned with attacker's y axis, removes all
        // health at once. A kind 9 actor hit this way for the first time also makes currentTrail
        // call rotateList.
        if(attacker.attackType==2
                ||(attacker.attackType==1
                    &&Vec2.dot(normal,attacker.body.transform.rotation.yAxis)
                    >1)) {
            final int hp=health;
            health=0;
            if(kind== 9&&!awake) {
                awake=true;
                currentTrail.rotateList();
            }
            return hp;
        }
        // Contacts slower than 4096 do nothing, and a flagged body needs at least 8192.
        if(speed<4096
                ||!Game.hitsEnabled)
        { return 0; }
        if(body.flagged
                &&speed<8192) {
            return 0;
        }
        // Kind 9 is immune before airTime reaches 1 or while fixed. A sound plays when two kind 9
        // actors with different subType meet, except for the 1 and 8 pair.
        if(kind== 9) {
            if(airTime<1) return 0;
            if(body.isFixed()) return 0;
            Game.playEffect(-1,5);
            if(attacker.kind== 9) {
                if(subType!=attacker.subType
                        &&!(subType== 1&&attacker.subType== 8)
                        &&!(subType== 8&&attacker.subType== 1)
                )
                    Game.playSound(2138);
            }
        }
        else if(!awake) {
            awake=true;
        }
        final int hp=health;
        // Damage is looked up by attacker kind: mass-scaled materialDamage for kinds 3, 2 and 26,
        // abilityDamage or unitDamage for kind 9 depending on whether it is engaged, and
        // otherDamage otherwise.
        if(attacker.kind== 3
                ||attacker.kind== 2
                ||attacker.kind== 26)
            health -=
                    materialDamage[attacker.material][material]
                            *FixedMath.mul(speed,FixedMath
                            .mul(attacker.body.mass,FixedPointConstants.MASS_DAMAGE_SCALE))
        ;
        else if(attacker.kind== 9) {
            if(attacker.engaged&&attacker.subType!=4)
                health-=abilityDamage[attacker.subType][material]*FixedMath.mul(speed,attacker.body.mass);
            else
                health-=unitDamage[attacker.subType][material]*FixedMath.mul(speed,attacker.body.mass);
        }
        else
            health-=otherDamage[material]*speed;
        if(kind==2)
            Game.playEffect(15+material/2,5);
        else if(kind== 9) {
            // One hit costs kind 9 at most a sixth of fullHealth and cannot kill it from positive
            // health. With cap 600, hp 500 and a computed 350, the loss is cut to 100, leaving
            // 400; hp 50 would fall below 0 and is held at 1.
            if(hp-health>fullHealth/6)
                health=hp-fullHealth/6;
            if(hp>0&&health<=0)
                health=1;
        }
        // Clamping to 0 keeps the returned loss no larger than the health this actor had.
        if(health<0)
            health=0;
        return hp-health;
    }

    /*
     * Shows a black splash screen for a fixed number of timed frames, then marks the game as started
     * and hands control to the MIDlet. At construction it decrypts the static payload with an RC4
     * keystream whose key is a SHA-1 digest, checks a trailing SHA-1 digest, turns the leading words
     * into strings and builds the splash image from the bytes after them. The static startCount gates
     * now, openResource, currentDisplayable and paint, so those only act once run has finished.
     * Instances also serve as linked actors whose slot counters record positions into a Vec2 pool, and
     * the static verify methods compare string hashes with stored values.
     */
    /**
     * Does nothing while all three slots are filled and any of them is not alerted. Otherwise it
     * swaps lastTrail and currentTrail, resets the old last trail and relinks the
     * previousActor/nextActor chain: the new last trail takes the old one's previousActor, the new
     * current trail takes the new last trail's old nextActor, and the two then point at each other. Both static slots must already hold
     * distinct units.
     */
    private void rotateList() {
        if(this.partner != null && this.rival != null && this.slotC != null
                && (!this.partner.awake || !this.rival.awake || !this.slotC.awake)) {
            return;
        }
        GameCanvas temp = lastTrail;
        lastTrail = currentTrail;
        currentTrail = temp;
        temp.reset();
        lastTrail.previousActor = currentTrail.previousActor;
        if(lastTrail.previousActor != null) {
            lastTrail.previousActor.nextActor = lastTrail;
        }
        currentTrail.nextActor = lastTrail.nextActor;
        if(currentTrail.nextActor != null) {
            currentTrail.nextActor.previousActor = currentTrail;
        }
        lastTrail.nextActor = currentTrail;
        currentTrail.previousActor = lastTrail;
        return;
    }
    /**
     * Allocates the 200-entry position pool once; reset then returns bufferIndex to 0, so later
     * writes start again at the first entry.
     */
    private void initBuffers() {
        buffers = new Vec2[200];
        for(int idx = 0; idx < buffers.length; idx++) {
            buffers[idx] = new Vec2();
        }
        reset();
    }
    /**
     * Clears the slots, countA and the pool index but leaves countB and countC untouched, so their
     * counts carry over to the next round.
     */
    public final void reset() {
        this.aiming = false;
        this.bufferIndex = 0;
        this.selectedUnit = 0;
        this.countA = 0;
        this.partner = this.rival = this.slotC = null;
    }
    /**
     * Only counts actors that are not alerted and have positive mass. A subType of 8 fills partner,
     * then rival, then slotC: an actor already in a slot, or an empty slot, takes that slot first.
     * Each slot has its own counter, and every second hit records the actor's position in the next
     * pool entry. Example: the same kind-8 actor accepted twice makes countA 1 and then 2, so it
     * resets to 0 and one position is stored. Other kinds share countA with partner.
     */
    private void accept(GameCanvas actor) {
        if(!actor.awake && actor.body.getMass() > 0) {
            this.aiming = true;
            if(actor.subType == 8) {
                if(actor != this.partner && this.partner != null) {
                    if(actor != this.rival && this.rival != null) {
                        this.slotC = actor;
                        countC++;
                        if(countC >= 2) {
                            countC = 0;
                            this.buffers[this.bufferIndex++].copyFrom(actor.body.transform.position);
                        }
                    } else {
                        this.rival = actor;
                        this.countB++;
                        if(this.countB >= 2) {
                            this.countB = 0;
                            this.buffers[this.bufferIndex++].copyFrom(actor.body.transform.position);
                        }
                    }
                } else {
                    this.partner = actor;
                    this.countA++;
                    if(this.countA >= 2) {
                        this.countA = 0;
                        this.buffers[this.bufferIndex++].copyFrom(actor.body.transform.position);
                    }
                }
            } else {
                this.countA++;
                if(this.countA >= 2) {
                    this.countA = 0;
                    this.buffers[this.bufferIndex++].copyFrom(actor.body.transform.position);
                }
            }
        }
    }
    /**
     * Configures the new actor with the flag set to true, stores its layer and inserts it with
     * extraData before returning it.
     */
    public static GameCanvas createCanvas(int id, int extraData, int[] config, int layer) {
        GameCanvas actor = new GameCanvas();
        actor.configure(id, config, true);
        actor.layer = layer;
        insertActor(actor, extraData);
        return actor;
    }
    /**
     * Standard RC4 key schedule. Adding signed bytes and masking with 0xFF still gives the sum mod
     * 256. An empty key throws ArithmeticException at the modulo.
     */
    private void rc4Init(byte[] key) {
        for (int i = 0; i < 256; i++) {
            this.rc4State[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + this.rc4State[i] + key[i % key.length]) & 0xFF;
            byte t = this.rc4State[i];
            this.rc4State[i] = this.rc4State[j];
            this.rc4State[j] = t;
        }
        this.rc4I = 0;
        this.rc4J = 0;
    }
    /**
     * Walks the bytes from last to first, multiplying by 0x93 and XORing in each signed byte.
     * Example: a one-byte array holding 65 gives 147*147 ^ 65 = 21609 ^ 65 = 21544.
     */
    private static final int hashString(String s) {
        byte[] data = s.getBytes();
        int hash = 0x93;
        try {
            for (int i = data.length; i > 0; ) {
                i--;
                hash = hash * 0x93 ^ data[i];
            }
        } catch (Exception e) {}
        return hash;
    }
    /**
     * The loop body runs at most once: it returns the clock when startCount is at least 1 and
     * otherwise falls through to 0.
     */
    public static long now() {
        int i, r;
        for (i = startCount, r = 1; i >= r; ) {
            return System.currentTimeMillis();
        }
        return 0;
    }
    /**
     * Returns null until startCount is at least 1. With no class given, it prefixes a slash so the
     * lookup is made from the root of the class path.
     */
    public static InputStream openResource(Class clazz, String name) {
        int i, r;
        for (i = startCount, r = 1; i >= r; ) {
            if (clazz != null) {
                return clazz.getResourceAsStream(name);
            }
            if (!name.startsWith("/")) name = new StringBuffer().append("/").append(name).toString();
            return "".getClass().getResourceAsStream(name);
        }
        return null;
    }
    // Subtracts one from each char and XORs it with its index.
    private String xorString(String in) {
        char[] chars = new char[in.length()];
        in.getChars(0, in.length(), chars, 0);
        char seed = 0;
        // The loop counter is a char and doubles as the XOR value, so each position is combined
        // with its own index.
        for (char c, xor = seed; xor < chars.length; xor++) {
            c = xor;
            chars[xor] = (char)((chars[xor] - 1) ^ c);
        }
        return new String(chars);
    }
    /**
     * Carries on from the saved i and j, so successive calls continue one keystream; the source
     * and target may share an array.
     */
    private void rc4Crypt(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        int i = this.rc4I;
        int j = this.rc4J;
        for (int n = 0; n < length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + this.rc4State[i]) & 0xFF;
            byte t = this.rc4State[i];
            this.rc4State[i] = this.rc4State[j];
            this.rc4State[j] = t;
            int k = (this.rc4State[i] + this.rc4State[j]) & 0xFF;
            target[targetOffset + n] = (byte) (source[sourceOffset + n] ^ this.rc4State[k]);
        }
        this.rc4I = i;
        this.rc4J = j;
    }
    /**
     * Loads the standard SHA-1 start values; the later assignment to h4 replaces the 0 set just
     * above it.
     */
    private final void initSha() {
        this.h0 = 0x67452301;
        this.h1 = 0xEFCDAB89;
        this.h2 = 0x98BADCFE;
        this.h3 = 0x10325476;
        this.h4 = 0;
        this.byteCount = 0;
        this.bufferLen = 0;
        this.h4 = -1009589776;
        this.block = new byte[64];
        this.schedule = new int[80];
    }
    /**
     * Writes value big-endian: the most significant byte goes first.
     */
    private static void putInt(byte[] target, int offset, int value) {
        target[offset] = (byte)(value >>> 24);
        target[offset + 1] = (byte)(value >>> 16);
        target[offset + 2] = (byte)(value >>> 8);
        target[offset + 3] = (byte)value;
    }
    /**
     * Standard SHA-1 compression of 64 bytes at offset. The first loop builds 16 big-endian words,
     * and the second expands them to 80 with a one-bit left rotation. The four 20-round loops use
     * their own mixing function and constant, and the masked shifts act as 5- and 30-bit
     * rotations. Each call adds 512 to byteCount.
     */
    private void sha1Block(byte[] input, int offset) {
        int[] x = this.schedule;
        int i = 0, j = 0;
        for (int i3 = 16; j < i3; ) {
            x[j] = (input[offset] << 24) | ((input[offset + 1] & 0xFF) << 16) | ((input[offset + 2] & 0xFF) << 8) | (input[offset + 3] & 0xFF);
            j += 1;
            offset += 4;
        }
        i = 16;
        j = i;
        for (i = 80; j < i; ) {
            int t = x[j - 3] ^ x[j - 8] ^ x[j - 14] ^ x[j - 16];
            x[j] = (t << 1) | ((t >>> 31) & 0x1);
            j += 1;
        }
        int va = this.h0, vb = this.h1, vc = this.h2, vd = this.h3, ve = this.h4, t;
        for (j = 0, i = 20; j < i; ) {
            t = ((va << 5) | ((va >>> 27) & 0x1F)) + (vb & vc | ~vb & vd) + ve + x[j] + 0x5A827999;
            ve = vd; vd = vc;
            vc = (vb << 30) | ((vb >>> 2) & 0x3FFFFFFF);
            vb = va; va = t;
            j += 1;
        }
        for (i = 40; j < i; ) {
            t = ((va << 5) | ((va >>> 27) & 0x1F)) + (vb ^ vc ^ vd) +
                    ve + x[j] + 0x6ED9EBA1;
            ve = vd; vd = vc;
            vc = (vb << 30) | ((vb >>> 2) & 0x3FFFFFFF);
            vb = va; va = t;
            j += 1;
        }
        for (i = 60; j < i; ) {
            t = ((va << 5) | ((va >>> 27) & 0x1F)) +
                    ((vb & vc) | (vb & vd) | (vc & vd)) +
                    ve + x[j] + 0x8F1BBCDC;
            ve = vd; vd = vc;
            vc = (vb << 30) | ((vb >>> 2) & 0x3FFFFFFF);
            vb = va; va = t;
            j += 1;
        }
        for (i = 80; j < i; ) {
            t = ((va << 5) | ((va >>> 27) & 0x1F)) + (vb ^ vc ^ vd) + ve + x[j] + 0xCA62C1D6;
            ve = vd; vd = vc;
            vc = (vb << 30) | ((vb >>> 2) & 0x3FFFFFFF);
            vb = va; va = t;
            j += 1;
        }
        this.h0 += va; this.h1 += vb; this.h2 += vc;
        this.h3 += vd; this.h4 += ve; this.byteCount += 0x200;
    }
    /**
     * Appends 0x80, zero padding and the 64-bit bit length. Example: with 60 bytes pending, pos
     * becomes 61, which exceeds 56, so the block is zero-filled and compressed, and a second block
     * holds only zeros and the length. Once block is null, later calls only write the stored state
     * again.
     */
    private final void sha1Finish(byte[] target, int offset) {
        if(this.block != null) {
            int pos = this.bufferLen;
            long bitCount = this.byteCount + (pos << 3);
            this.block[pos++] = -128;
            if(pos > 56) {
                while(pos < 64) {
                    this.block[pos++] = 0;
                }

                this.sha1Block(this.block, 0);
                pos = 0;
            }

            while(pos < 56) {
                this.block[pos++] = 0;
            }

            putInt(this.block, 56, (int)(bitCount >> 32));
            putInt(this.block, 60, (int)bitCount);
            this.sha1Block(this.block, 0);
            this.block = null;
            this.schedule = null;
        }

        putInt(target, offset, this.h0);
        putInt(target, offset + 4, this.h1);
        putInt(target, offset + 8, this.h2);
        putInt(target, offset + 12, this.h3);
        putInt(target, offset + 16, this.h4);
    }
    private final byte[] digest() {
        byte[] result = new byte[20];
        this.sha1Finish(result, 0);
        return result;
    }
    /**
     * First tops up a partly filled block; if the input cannot fill it, the full-block loop is
     * skipped and the bytes are appended. Whole 64-byte blocks are then hashed straight from
     * input. initSha must have run first.
     */
    private final void sha1Update(byte[] input, int offset, int length) {
        if(this.bufferLen > 0) {
            int free = 64 - this.bufferLen;
            if(length >= free) {
                System.arraycopy(input, offset, this.block, this.bufferLen, free);
                this.sha1Block(this.block, 0);
                this.bufferLen = 0;
                offset += free;
                length -= free;
            }
        }

        while(length >= 64) {
            this.sha1Block(input, offset);
            offset += 64;
            length -= 64;
        }

        System.arraycopy(input, offset, this.block, this.bufferLen, length);
        this.bufferLen += length;
    }
    public static Displayable currentDisplayable() {
        // Returns null when nothing is current and also before the splash has finished.
        return (Display.getDisplay(midlet)).getCurrent() == null?null:(startCount < 1?null:(Display.getDisplay(midlet)).getCurrent());
    }

    private void markStarted() {
        startCount += 1;
    }

    private static int readInt(byte[] bytes, int offset) {
        // Reads four bytes as a big-endian int, masking each byte so it is treated as unsigned.
        return (bytes[offset] & 255) << 24 | (bytes[offset + 1] & 255) << 16 | (bytes[offset + 2] & 255) << 8 | bytes[offset + 3] & 255;
    }

    // The RC4 key is the SHA-1 of header bytes 1..7 and the key material; the decrypted body
    // ends in a SHA-1 of the 8 header bytes and the rest of the body.
    private byte[] decrypt(byte[] keyMaterial, byte[] blob) {
        // Layout: byte 0 is magic, bytes 1..7 feed the key and the rest is encrypted. In the
        // decrypted body, bytes 0..3 hold the result length, bytes 4..7 must be -1, and the last
        // 20 bytes are the digest. At least 36 bytes are required: an 8-byte header, 8 body header
        // bytes and 20 digest bytes. Example: a 136-byte blob gives a 128-byte body with the
        // digest at 108..127 and content at 8..107, which is 100 bytes. A declared length below
        // 100 makes arraycopy throw; a larger one leaves zeros at the end.
        int length = blob.length;
        if(length >= 36 && blob[0] == magic) {

            this.initSha();
            this.sha1Update(blob, 1, 7);
            this.sha1Update(keyMaterial, 0, keyMaterial.length);
            byte[] hash;
            this.rc4Init(hash = this.digest());
            byte[] body = new byte[length - 8];
            this.rc4Crypt(blob, 8, body, 0, length - 8);
            this.initSha();
            this.sha1Update(blob, 0, 8);
            this.sha1Update(body, 0, length - 8 - 20);
            hash = this.digest();

            for(int i = 0; i < 20; ++i) {
                if(hash[i] != body[length - 8 - 20 + i]) {
                    throw new IllegalArgumentException();
                }
            }
            int plainLength = readInt(body, 0);
            int marker = readInt(body, 4);
            byte[] result = new byte[plainLength];
            if(marker == -1) {
                System.arraycopy(body, 8, result, 0, length - 8 - 28);
                return result;
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    private byte[] loadPayload() {
        try {
            byte[] keyMaterial = new byte[16];
            // Each half is 8 bytes from getBytes of a string decoded by xorString; fewer bytes
            // would throw, and the catch below then returns null.
            System.arraycopy(this.xorString("8:41ggac").getBytes(), 0, keyMaterial, 0, 8);
            System.arraycopy(this.xorString("92882553").getBytes(), 0, keyMaterial, 8, 8);
            // Reads the static data field, so the encrypted bytes must be in place before the
            // constructor runs.
            return this.decrypt(keyMaterial, data);
        } catch (Exception e) {
            return null;
        }
    }
    private void loadSplash() {
        int i, r;
        try {
            // A null result makes the indexing below throw, and the catch then ends the MIDlet.
            data = loadPayload();
            int offset = 0;
            for (i = 0, r = strings.length; i < r; i++) {
                // Each string is first set to the decimal text of a big-endian word taken from
                // consecutive 4-byte slots; paint later runs xorString on the first 20 of them.
                strings[i] = new StringBuffer().append("").append((data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF).toString();
                offset += 4;
            }
            // The image is read from byte 80 onward, past the twenty 4-byte slots, and the
            // decrypted buffer is then released.
            splash = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (splash == null) midlet.notifyDestroyed();
        } catch (Exception e) {
            data = null;
            midlet.notifyDestroyed();
        }
    }
    /**
     * Draws the text in black at four one-pixel offsets and then in white on top, which gives an
     * outline. Anchor 20 is TOP|LEFT.
     */
    private static final void DrawEffect(Graphics g, String txt, int x, int y) {
        g.setColor(0);
        g.drawString(txt, x, y - 1, 20);
        g.drawString(txt, x - 1, y, 20);
        g.drawString(txt, x + 1, y, 20);
        g.drawString(txt, x, y + 1, 20);
        g.setColor(0xFFFFFF);
        g.drawString(txt, x, y, 20);
    }
    /**
     * Casts the MIDlet to the application's own subclass and calls init before resume.
     */
    public void startGame() throws Exception {
        ((GloftRATS)this.midlet).init();
        ((GloftRATS) midlet).resume();
    }
    private void update() {}
    /**
     * A 64 ms frame and a 2048 ms limit give 32 shown splash frames. The payload is loaded before
     * the canvas becomes current.
     */
    public GameCanvas(MIDlet midlet) {
        frameDelay = 64;
        limit = 2048L;
        elapsed = 0L;
        this.midlet = midlet;
        loadSplash();
        this.setFullScreenMode(true);
        Display.getDisplay(this.midlet).setCurrent(this);
    }
    /**
     * elapsed only grows while the canvas is shown, and each frame adds frameDelay whatever the
     * real time was, so the splash lasts exactly 32 shown frames. The start count is raised before
     * startGame, and any exception from startGame is swallowed.
     */
    public void run() {
        while(elapsed < limit) {
            if(this.isShown()) {
                long startTime = System.currentTimeMillis();
                this.update();
                this.repaint();
                this.serviceRepaints();
                int spent = (int)(System.currentTimeMillis() - startTime);
                if(spent < this.frameDelay) {
                    try { Thread.sleep((long) (this.frameDelay - spent)); } catch(Exception e) {}
                    elapsed += this.frameDelay;
                } else {
                    elapsed += (long) this.frameDelay;
                }
            }
        }
        markStarted();
        try { startGame(); } catch(Exception e) {}
    }
    /**
     * Starts the splash loop on a new thread.
     */
    public void start2() {
        new Thread(this).start();
    }
    /**
     * Before the start count is raised, each call decodes one more of the first 20 strings in
     * place, clears the screen to black and draws the splash with anchor 0. Once started, it draws
     * nothing.
     */
    public void paint(Graphics g) {
        if (startCount < 1) {
            if(paintCount < 0x14) {
                strings[paintCount] = xorString(strings[paintCount]);
                paintCount++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            if(splash != null) { g.drawImage(splash, getWidth() * 2, getHeight() * 2, 0); }
            return;
        }
    }
    /**
     * Returns true when the hash differs from the stored value. After the splash, elapsed is 2048,
     * since it grows from 0 in steps of 64.
     */
    public static boolean verifyA()
    {
        return expectedA != hashString(strings[4]) - elapsed;
    }
    /**
     * Works like verifyA, using strings[9] and a long constant.
     */
    public static boolean verifyB()
    {
        return expectedB != hashString(strings[9]) - elapsed;
    }
    /**
     * Works like verifyA, using strings[13].
     */
    public static boolean verifyC()
    {
        return expectedC != hashString(strings[13]) - elapsed;
    }
}
