/*
 * Keeps game actors in four doubly linked lists whose heads sit in the static instances array, and
 * drives them through update and draw passes each frame. insertActor places an actor in its list
 * by that list's sort key, and unlink takes it out again, with nextActor as the forward link and
 * next as the back link. The update loops walk lists 0 to 2, or only the active actors of list 1,
 * and the render loops draw the same lists in several passes around the Animator layer and an
 * overlay panel. The static block loads a bundled resource into a byte array once, when the class
 * is first used.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class GameCanvas extends Canvas implements BalanceTables, SizeConstants, FixedPointConstants, Runnable {
    /**
     * List heads indexed by listIndex: 0 to 2 are updated and drawn, and list 3 is only filled by
     * insertActor and emptied by removeAll.
     */
    static GameCanvas[] instances;
    /**
     * Set to true for the first draw pass of render and renderPass and false afterwards, so each
     * actor's draw runs once with each value.
     */
    private static boolean hidden;
    static int[] tileX;
    static int[] tileY;
    static int[] altTileX;
    static int[] altTileY;
    static GameCanvas activeScreen;
    static GameCanvas focusUnit;
    static boolean aiming;
    private Vec2[] buffers;
    private int bufferIndex;
    private int selectedUnit;
    private int countA;
    GameCanvas partner;
    GameCanvas rival;
    GameCanvas slotC;
    private int countB;
    private int countC;
    static int frameTime;
    private static int baseScale;
    private static int speedScale;
    static int elapsed2;
    private static int offsetBias;
    /**
     * Forward link in the list given by listIndex, null at the tail.
     */
    GameCanvas nextActor;
    // previous actor in the same list
    private GameCanvas next;
    /**
     * Index into instances of the list holding this actor, or -1 while it is in no list.
     */
    private int listIndex;
    int entityKey;
    /**
     * Sort key used only when the actor is in list 3.
     */
    private int layer;
    int kind;
    int posX;
    int posY;
    private int screenX;
    private int screenY;
    /**
     * Sort key used in lists 0 and 2.
     */
    private int sortKey;
    int[] params;
    Animator animator;
    int actionTimer;
    private int frame;
    private int charge;
    Config resources;
    private Image image;
    private int[] pixels;
    int facing;
    private int frameH;
    private int drawX;
    private int drawY;
    private int[] bounds;
    private int[] cellPos;
    static int[] cameraOffset;
    Body body;
    Body aimBody;
    GameState mover;
    private GameState auxMover;
    private Shape shape;
    private Shape hud;
    private GameCanvas[] attackers;
    private boolean listFull;
    AffineMatrix drawQuad;
    private Vec2 pivot;
    private Vec2 endPoint;
    private Vec2 targetPoint;
    static Bounds context;
    int attackerCount;
    int health;
    private int cachedCap;
    int levelIndex;
    /**
     * Sort key used in list 1.
     */
    private int phase;
    int kind2;
    boolean engaged;
    private boolean alerted;
    private boolean hasDamaged;
    boolean attacking;
    int airTime;
    private int layoutMode;
    int lastWorldX;
    int lastWorldY;
    int angle2;
    int damage;
    GameCanvas[] neighbors;
    int mode;
    private int bonus;
    private int angle;
    private int angleStep;
    private int attackType;
    int pendingValue;
    boolean exploded;
    private int variantRoll;
    int ammo;
    int depth;
    boolean active;
    boolean started;
    private Vector canvases;
    ProjectileGroup collider;
    private RotatedImageCache groundLayer;
    private RotatedImageCache bottomLayer;
    private RotatedImageCache effectLayer;
    private RotatedImageCache gauge;
    private AffineMatrix clipTransform;
    private int labelX;
    private int labelY;
    static int snapX;
    static int originX;
    static int snapY;
    static int originY;
    private static int aimDX;
    private static int aimDY;
    static int range;
    private static int idleTicks;
    private static int altOriginX;
    private static int altOriginY;
    private static String[] strings;
    private static byte[] data;
    private int paintCount = 0;
    private int frameDelay;
    private long limit;
    private static long elapsed;
    private static MIDlet midlet;
    private Image splash;
    private byte magic = 2;
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    private long byteCount;
    private int bufferLen;
    private byte[] block;
    private int[] schedule;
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
     * The following actor is saved before update2, so an actor may unlink itself during its update
     * without breaking the walk.
     */
    static final void updateAll() {
        for(int i = 0; i < 3; ++i) {
            GameCanvas following;
            for(GameCanvas actor = instances[i]; actor != null; actor = following) {
                following = actor.nextActor;
                actor.update2();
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
     * with Game.drawingOverlay set.
     */
    static final void render() {
        hidden = true;

        int y;
        for(y = 0; y < 3; ++y) {
            drawList(y);
        }

        Animator.draw(Screen.graphics, 0);
        hidden = false;

        for(y = 0; y < 3; ++y) {
            drawList(y);
        }

        if (!Game.loading && Game.ready) {
            Game.drawingOverlay = true;
            Screen.setColor(0);
            // The black rectangle covers rows 18 to 91 and the white one rows 19 to 90, so a
            // one-pixel black line stays above and below the white panel.
            Screen.fillRect(11, 18, 151, 74);
            // Clips to x 13 to 159, so later drawing stays inside the panel.
            Screen.setClip(13, 19, 147, 72);
            Screen.setColor(16777215);
            Screen.fillRect(11, 19, 151, 72);
            if (Game.panels[Game.currentTab] != null) {
                // Panel content starts at y 16 on tabs 0 and 2 and at y 19 on every other tab.
                y = 16;
                if (Game.currentTab != 0 && Game.currentTab != 2) {
                    y += 3;
                }

                Game.panels[Game.currentTab].draw(Screen.graphics, 0, 11, y, 0);
            }

            for(y = 0; y < 3; ++y) {
                drawList(y);
            }

            // Restores the full 176 by 220 clip for the next frame.
            Screen.setClip(0, 0, 176, 220);
            Game.drawingOverlay = false;
        }

    }

    /**
     * Draws only the active actors of list 1, inside a clip inset 10 pixels from each side and
     * starting at y 50.
     */
    static final void renderScene() {
        Screen.setClip(10, 50, Screen.screenWidth() - 20, 220);

        GameCanvas actor;
        for(actor = instances[1]; actor != null; actor = actor.nextActor) {
            if (actor.active) {
                // In state 0, an idle kind 9 actor first has the scene's effect layer rasterized
                // and drawn, so that layer lies beneath it.
                if (actor.kind == 9 && !actor.attacking && Game.getState() == 0) {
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

        Screen.setClip(0, 0, 176, 220);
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
                actor.update2();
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

        for(int y = 0; y < 3; ++y) {
            drawList(y);
        }

        hidden = false;
    }

    /**
     * Both branches walk list y the same way; each draw is wrapped so that an exception in one
     * actor is printed and the rest of the list is still drawn.
     */
    private static void drawList(int y) {
        GameCanvas actor = instances[y];
        if (y == 1) {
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
     * Walks from the head past every actor whose key is less than or equal to o's, so equal keys
     * keep their insertion order; with keys 1, 3, 3, 5, a new 3 goes between the second 3 and 5.
     * The actor must not already be in a list, as it is not unlinked first.
     */
    static final void insertActor(GameCanvas o, int layer) {
        o.listIndex = layer;
        GameCanvas prev = null;
        GameCanvas curr = instances[layer];

        // each list is kept sorted by its own key
        if (layer == 3) {
            for(; curr != null && o.layer >= curr.layer; curr = curr.nextActor) {
                prev = curr;
            }
        } else if (layer != 1) {
            for(; curr != null && o.sortKey >= curr.sortKey; curr = curr.nextActor) {
                prev = curr;
            }
        } else {
            for(; curr != null && o.phase >= curr.phase; curr = curr.nextActor) {
                prev = curr;
            }
        }

        // next is the back link, so o points back to prev and ahead to curr.
        o.next = prev;
        o.nextActor = curr;
        if (prev == null) {
            instances[layer] = o;
        } else {
            prev.nextActor = o;
        }

        if (curr != null) {
            curr.next = o;
        }

        // Actors moved into list 3 give their Body back to the pool and drop the reference.
        if (layer == 3 && o.body != null) {
            Game.bodyPool.release(o.body);
            o.body = null;
        }

    }

    /**
     * Only valid while linked: with listIndex -1 and no back link, the head update would index
     * instances at -1.
     */
    final void unlink() {
        if (next != null) {
            next.nextActor = nextActor;
        } else {
            instances[listIndex] = nextActor;
        }

        if (nextActor != null) {
            nextActor.next = next;
        }

        listIndex = -1;
        nextActor = null;
        next = null;
    }

    /**
     * Calls configure with the same arguments and the flag set to true.
     */
    private void applyFrames(int i, int[] ar) {
        configure(i, ar, true);
    }

}
