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
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Extends Canvas and implements Runnable, but the code shown uses each instance as one game
 * object. The three constant interfaces supply the BalanceTables arrays and the SizeConstants and
 * FixedPointConstants values that configure reads.
 */
final class GameCanvas extends Canvas implements BalanceTables,
                                                  SizeConstants,
                                                  FixedPointConstants,
                                                  Runnable
{
    static GameCanvas[] registry;
    private static boolean suspended;
    static int[] offsetsX;
    static int[] offsetsY;
    static int[] widths;
    static int[] heights;
    static GameCanvas focusUnit;
    static GameCanvas activeScreen;
    static boolean dirty;
    GameCanvas partner;
    GameCanvas rival;
    /**
     * Shared source of fresh identifiers. configure takes frameTime++ as entityKey when no level
     * record is given. The spawn helpers and kind 29 write the current value into slot 0 of their
     * records and then increment it, so every caller gets a different number until the int wraps.
     */
    static int frameTime;
    /**
     * Multiplier that Utility.mul applies to the base health of kinds 2 and 28. Because it is
     * static, changing it affects every entity configured afterwards.
     */
    private static int healthScale;
    /**
     * The same kind of multiplier, used only for the four kind 3 health levels.
     */
    private static int plasmaHealthScale;
    /**
     * Shared by all instances; configuring any kind -4 entity sets it back to 0.
     */
    static int globeCounter;
    /**
     * Static value that configuring a kind 29 entity sets to -7.
     */
    private static int aimOffset;
    /**
     * Taken from values[0] when a level record is given, otherwise from the frameTime counter.
     */
    int entityKey;
    private int linkedId;
    int kind;
    /**
     * Holds level pixels while configure runs (kinds 5 and 6 overwrite it with body-space
     * centroids), then gains 14 fraction bits at the end of configure. Kind -5 returns before that
     * shift, so its values stay unshifted.
     */
    int posX;
    int posY;
    /**
     * Set to 4 by nearly every kind; only kind 4 takes it from values[5].
     */
    private int drawMode;
    /**
     * Copy of the first values of the level record. The length depends on the kind, for example 7
     * for kind 2, 13 for kind 11 and 14 for kind 12. It is only allocated when full is true.
     */
    int[] params;
    Animator animator;
    /**
     * Index of the animation passed to animator.play. Kind 27 uses -1 to mean no animation, which
     * clears the animator instead of playing.
     */
    int actionTimer;
    private int frame;
    /**
     * Records the spriteSets index that resources came from: charge = values[3] + 9 pairs with
     * spriteSets[values[3] + 9], and kind -4 stores 133 for spriteSets[133].
     */
    private int charge;
    /**
     * Sprite set that frames, outlines and sizes are read from. Each kind picks it by adding a
     * fixed base to values[3].
     */
    Config resources;
    private Image image;
    /**
     * Used as the current frame's width. Kinds -4, 18 and 19 set it here from
     * resources.frameWidth, and the other kinds read it after loadSprite to size their shapes.
     */
    int facing;
    private int frameH;
    /**
     * Four ints laid out as frame offset x, frame offset y, width and height, where kinds 4, 8 and
     * 19 fill it.
     */
    private int[] bounds;
    private int[] decorPoints;
    /**
     * Static, so the last kind 8 or kind 29 configured decides its contents for every instance. It
     * holds the point list of a sprite frame.
     */
    static int[] anchorPoints;
    /**
     * Main physics body. aimBody is a second body, created only by kind 14.
     */
    Body body;
    Body aimBody;
    /**
     * GameState handed to Game.world.createBody. Its owner is always set back to this instance.
     */
    GameState mover;
    private GameState auxMover;
    private Shape shape;
    private Shape shape2;
    /**
     * Fixed at 15 slots wherever a kind allocates it.
     */
    private GameCanvas[] attackers;
    AffineMatrix drawQuad;
    /**
     * Path anchors for the moving kinds 11 and 12. In modes 6 and 7 their coordinates can be
     * swapped so that the path runs from the lower to the upper corner.
     */
    private Vec2 pivot;
    private Vec2 endPoint;
    private Vec2 cameraOffset;
    int elapsed;
    /**
     * Starting hit points, with cachedCap keeping the same starting value. Integer.MAX_VALUE is
     * used for kinds that should not be worn down, 0 or -1 for kinds that have no health.
     */
    int health;
    private int cachedCap;
    int levelIndex;
    private int phase;
    /**
     * Sub-type inside a kind. Kind 9 reads it from values[3], kind 3 from values[4], kind 17 fixes
     * it at 7, and kind 27 reuses it as the sprite transform code.
     */
    int kind2;
    boolean engaged;
    private boolean attacking;
    private boolean hasDamaged;
    boolean alerted;
    int airTime;
    /**
     * Chooses the collision outline: 0 is a box, 1 a circle of radius halfWidth, 2 a triangle with
     * its apex centred at the top, and 3 a triangle whose right side is vertical.
     */
    private int layoutMode;
    int counter;
    int subPhase;
    int mode;
    /**
     * Extra rotation added in path modes 3 and 4. It is built from a level value times
     * Factors.STEP, or times Timing.STEP in kind 16.
     */
    private int bonus;
    /**
     * Position along a moving path. The wraps below treat 16384 as one full lap and 8192 as half a
     * lap.
     */
    private int angle;
    private int angleStep;
    private int tag;
    /**
     * A per-kind value loaded from the level record or from a constant. Its scale differs by kind:
     * shifted by 14, by 12, multiplied, or taken as is.
     */
    int pendingValue;
    boolean exploded;
    /**
     * Stays -1 unless the first frame of kinds 2 and 1 provides decor points, in which case it is
     * a random number drawn from 0 to 3.
     */
    private int variantRoll;
    int tick;
    int depth;
    boolean active;
    private Vector canvases;
    ProjectileGroup attack;
    /**
     * Cached rotated images used by the kind 8 and kind 29 set-ups; each is placed through an
     * AffineMatrix.
     */
    private RotatedImageCache groundLayer;
    private RotatedImageCache baseLayer;
    private RotatedImageCache effectLayer;
    private RotatedImageCache gauge;
    private AffineMatrix clipTransform;
    /**
     * Centre of the kind 8 frame, computed as the frame offset plus half its size, and passed as
     * the pivot of baseLayer.
     */
    private int labelX;
    private int labelY;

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
                // values[4] and values[5] go straight to ProjectileGroup.create; spawnAt fills
                // them with 0 and 4.
                attack = ProjectileGroup.create(Vec2.fromXY(posX, posY), Game.spriteSets[values[3]], values[4], values[5]);
                return;
            // Kind -4 plays animation 23 on sprite set 133, has unlimited health and a circular
            // body. It is placed beside the first unit when one exists.
            case -4:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 1;
                    elapsed = 0;
                    resources = Game.spriteSets[133];
                    health = Integer.MAX_VALUE;
                    alerted = false;
                    actionTimer = 23;
                    mode = 0;
                    // Configuring any kind -4 object resets this shared counter for all instances.
                    globeCounter = 0;
                    cameraOffset = Vec2.fromXY(0, 0);
                    if (full) {
                        params = new int[3];
                        params[0] = entityKey;
                        bounds = new int[4];
                        facing = resources.frameWidth(frame);
                        frameH = resources.frameHeight(frame);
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
                            // converted with the 682 factor. For facing 40, the second term adds
                            // 20 * 682 = 13640 to the leader's x.
                            mover.position = Vec2.fromXY(leaderPos.xCoord + Utility.mul(983040, 682) + facing / 2 * 682, leaderPos.yCoord);
                            posX = Utility.mul(mover.position.xCoord, FixedPointConstants.WORLD_TO_PIXEL);
                            posY = 5898240 - Utility.mul(mover.position.yCoord, FixedPointConstants.WORLD_TO_PIXEL);
                            params[1] = Utility.toInt(posX);
                            params[2] = Utility.toInt(posY);
                        }
                        mover.visible = false;
                        mover.active = true;
                        mover.level = 0;
                        mover.timer = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        charge = 133;
                        // The animator is only created when full is true, but the lines below use
                        // it on every call. A non-full call therefore relies on the animator left
                        // by an earlier full call.
                        animator = new Animator();
                    }
                    animator.setSprites(resources);
                    animator.play(actionTimer, -1, true);
                    // The frame is taken from the animator after play has started, so loadSprite
                    // loads the first frame of animation 23 rather than frame 0.
                    frame = animator.currentFrame();
                    loadSprite(frame);
                    if (full) {
                        // The radius is half of one pixel less than the frame width. For facing
                        // 33: (33 - 1) * 682 / 2 = 10912.
                        int radius = (facing - 1) * 682 / 2;
                        shape = Shape.circle();
                        shape.radius = radius;
                        shape.density = BalanceTables.cooldowns[8];
                        shape.friction = 16384;
                        shape.restitution = 8192;
                    }
                    // A new body is created on every call, full or not. Without full it reuses the
                    // mover and shape kept from the earlier full call.
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
                    body.actorInfo = this;
                    break;
                }
            // Kind -3 loops animation 0 of common sprite set 6, then runs initEffect; it creates
            // no body.
            case -3:
                resources = Game.commonSprites[6];
                animator = new Animator();
                animator.setSprites(resources);
                animator.play(0, 1, true);
                phase = 1;
                drawMode = 4;
                initEffect();
                break;
            // Kind -2 only sets phase to 0 and keeps the rest of the state as it was.
            case -2:
                phase = 0;
                break;
            // Kind -1 reads counter, subPhase and phase from values[3], values[4] and values[5].
            // spawnSprite fills exactly these slots.
            case -1:
                counter = values[3];
                subPhase = values[4];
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
                    elapsed = 0;
                    levelIndex = values[4];
                    resources = Game.spriteSets[values[3] + 9];
                    // Base health is sizes[levelIndex] shifted left by 14 and scaled by
                    // healthScale through Utility.mul. cachedCap keeps this starting value.
                    health = Utility.mul(BalanceTables.sizes[levelIndex] << 14, healthScale);
                    cachedCap = health;
                    layoutMode = values[6];
                    alerted = false;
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
                        mover.angle = Utility.degreesToAngle(360 - values[5]);
                        mover.visible = false;
                        mover.active = true;
                        mover.level = 819;
                        mover.timer = 8192;
                        mover.owner = this;
                        animator = new Animator();
                        // variantRoll stays -1 when the condition below is false or when the frame
                        // has no points.
                        variantRoll = -1;
                        if (Game.extrasEnabled && levelIndex == 0 || levelIndex == 1) {
                            decorPoints = resources.framePoints(frame);
                            if (decorPoints != null) {
                                variantRoll = Utility.randomInt(0, 3);
                                Utility.randomInt(0, decorPoints.length / 2);
                            }
                        }
                        drawQuad = AffineMatrix.obtain();
                        // charge and selectPalette are only set on a full call, so a non-full call
                        // keeps the palette chosen before.
                        charge = values[3] + 9;
                        resources.selectPalette(levelIndex);
                    }
                    loadSprite(frame);
                    if (full) {
                        // Unlike most other kinds, kind 2 sizes its shape from the full frame
                        // width and height with no pixel trimmed. For a 20 by 10 frame: halfWidth
                        // 6820, halfHeight 3410.
                        int halfWidth = facing * 682 / 2;
                        int halfHeight = frameH * 682 / 2;
                        // Any layoutMode outside 0 to 3 builds no new shape, so shape keeps
                        // whatever it held before.
                        if (layoutMode == 0) {
                            shape = Shape.polygon();
                            shape.setBox(halfWidth, halfHeight);
                        } else if (layoutMode == 1) {
                            shape = Shape.circle();
                            shape.radius = halfWidth;
                        } else if (layoutMode == 2) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(0, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        } else if (layoutMode == 3) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(halfWidth, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        }
                        // levelIndex picks the density from BalanceTables.cooldowns, the same
                        // index that picked the health size above.
                        shape.density = BalanceTables.cooldowns[levelIndex];
                        shape.friction = 16384;
                        shape.restitution = 819;
                        // In elastic mode the category and mask bits are both replaced by 32768,
                        // so the shape only pairs with shapes that use the same bit.
                        if (Game.elasticMode) {
                            shape.maskBits = 32768;
                            shape.categoryBits = 32768;
                        }
                    }
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
                    body.actorInfo = this;
                    // advance is called once after the shape is attached; kinds 3, 26 and 28
                    // (except value 10) make the same call.
                    body.advance();
                    break;
                }
            // Kind 3 is a block whose health comes from one of four fixed levels chosen by
            // values[4]. Its sprite set is values[3] + 108, and its body is an octagon.
            case 3:
                {
                    attacking = false;
                    phase = 2;
                    drawMode = 4;
                    elapsed = 0;
                    kind2 = values[4];
                    resources = Game.spriteSets[values[3] + 108];
                    alerted = false;
                    actionTimer = 0;
                    // kind2 0 to 3 pick increasing base values before scaling by
                    // plasmaHealthScale; any other kind2 gives 0 health.
                    switch (kind2) {
                        case 0:
                            health = Utility.mul(3276800, plasmaHealthScale);
                            break;
                        case 1:
                            health = Utility.mul(5734400, plasmaHealthScale);
                            break;
                        case 2:
                            health = Utility.mul(7372800, plasmaHealthScale);
                            break;
                        case 3:
                            health = Utility.mul(9830400, plasmaHealthScale);
                            break;
                        default:
                            health = 0;
                            break;
                    }
                    cachedCap = health;
                    // levelIndex is fixed at 8 so the density lookup below always uses the same
                    // BalanceTables.cooldowns entry.
                    levelIndex = 8;
                    counter = 0;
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
                        mover.visible = false;
                        mover.active = true;
                        mover.level = 0;
                        mover.timer = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                    }
                    animator.setSprites(resources);
                    animator.play(actionTimer, -1, true);
                    frame = animator.currentFrame();
                    loadSprite(frame);
                    if (full) {
                        // The default radius is used when frame 0 has no point list. Otherwise the
                        // first point's x, made positive and scaled by 682, becomes the radius.
                        int radius = 16368;
                        int[] outline;
                        if ((outline = resources.framePoints(0)) != null) {
                            radius = Utility.abs(outline[0]) * 682;
                        }
                        shape = Shape.polygon();
                        // eight corners around the centre
                        for (int corner = 0; corner < 8; corner++) {
                            // The corners are 2048 apart and start half a step off the axis. With
                            // 16384 as a full turn this gives corner 0 at 1024, corner 1 at 3072,
                            // and so on up to corner 7 at 15360.
                            int cornerAngle = corner * 2048 + 1024;
                            shape.addVertex(Vec2.fromXY(Utility.mul(radius, Utility.cos(cornerAngle)), Utility.mul(radius, Utility.sin(cornerAngle))));
                        }
                        shape.density = BalanceTables.cooldowns[levelIndex];
                        shape.friction = 16384;
                        shape.restitution = 819;
                        if (Game.elasticMode) {
                            shape.maskBits = 32768;
                            shape.categoryBits = 32768;
                        }
                    }
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
                    body.actorInfo = this;
                    body.advance();
                    break;
                }
            // Kind 4 is plain scenery: it loads one frame from sprite set values[3] + 67 and
            // records its bounds. No body or animator is created.
            case 4:
                charge = values[3] + 67;
                drawMode = 0 + values[5];
                resources = Game.spriteSets[charge];
                // phase is values[6] + 1, so level value 0 gives phase 1.
                phase = values[6] + 1;
                frame = values[4];
                resources.loadFrames(frame, frame);
                // bounds must be read after loadFrames so that the frame's offset and size are
                // available.
                bounds = new int[]{resources.frameOffsetX(frame), resources.frameOffsetY(frame), resources.frameWidth(frame), resources.frameHeight(frame)};
                break;
            // Kind 5 is a static triangle built from three level points. posX and posY become the
            // triangle's centroid in body space, and the vertices are stored relative to it.
            case 5:
                {
                    elapsed = 0;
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
                    body.addShape(shape);
                    body.actorInfo = this;
                    break;
                }
            // Kind 6 is the same as kind 5 with four level points. The body centre is the mean of
            // the four corners.
            case 6:
                {
                    elapsed = 0;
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
                    body.addShape(shape);
                    body.actorInfo = this;
                    break;
                }
            // Kind 7 only records the sprite set values[3] + 136 and the frame values[4]; no frame
            // is loaded and no body is built.
            case 7:
                charge = values[3] + 136;
                resources = Game.spriteSets[charge];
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
                    // The clip transform scales by the screen size from SizeConstants.
                    clipTransform = AffineMatrix.fromComponents(SizeConstants.WIDTH, 0, 0, SizeConstants.HEIGHT);
                    image = resources.createFrameImage(frame, 0);
                    resources.prepareFrames(0, frame, frame);
                    int width = resources.frameWidth(frame);
                    int height = resources.frameHeight(frame);
                    labelX = resources.frameOffsetX(frame) + width / 2;
                    labelY = resources.frameOffsetY(frame) + height / 2;
                    // The frame image rotates about its own centre, labelX and labelY, as worked
                    // out above.
                    baseLayer = new RotatedImageCache(resources.frameImage(frame), width, height, labelX, labelY, 1, 0);
                    // Frame 1 gets bounds enlarged by 40 pixels on each side, plus the gauge and
                    // effect layers built from frames 5 and 8, and it starts animation 5. Any
                    // other frame keeps its own bounds, publishes its points as anchorPoints and
                    // plays animation -1 from sprite set 1.
                    if (frame == 1) {
                        bounds[0] = resources.frameOffsetX(0) - 40;
                        bounds[1] = resources.frameOffsetY(0) - 40;
                        bounds[2] = resources.frameWidth(0) + 80;
                        bounds[3] = resources.frameHeight(0) + 80;
                        phase = 1;
                        int gaugeWidth = resources.frameWidth(5);
                        int gaugeHeight = resources.frameHeight(5);
                        gauge = new RotatedImageCache(resources.framePixels(5), gaugeWidth, gaugeHeight, 0, 0, 1, 0);
                        int effectWidth = resources.frameWidth(8);
                        int effectHeight = resources.frameHeight(8);
                        effectLayer = new RotatedImageCache(resources.framePixels(8), effectWidth, effectHeight, -10, 2, 1, 0);
                        animator = new Animator();
                        animator.setSprites(resources);
                        animator.start(5, -1);
                    } else {
                        bounds[0] = resources.frameOffsetX(frame);
                        bounds[1] = resources.frameOffsetY(frame);
                        bounds[2] = resources.frameWidth(frame);
                        bounds[3] = resources.frameHeight(frame);
                        anchorPoints = resources.framePoints(frame);
                        phase = 4;
                        animator = new Animator();
                        animator.setSprites(Game.spriteSets[1]);
                        animator.start(-1, 1);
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
                    elapsed = 0;
                    attacking = false;
                    hasDamaged = false;
                    alerted = false;
                    airTime = 0;
                    kind2 = values[3];
                    subPhase = 0;
                    pendingValue = 16384000;
                    depth = 0;
                    // Sub-type 8 shares sprite set 126 with sub-type 1, since the other sub-types
                    // use kind2 + 125.
                    if (kind2 == 8) {
                        resources = Game.spriteSets[126];
                    } else {
                        resources = Game.spriteSets[kind2 + 125];
                    }
                    engaged = false;
                    actionTimer = 0;
                    health = 24576000;
                    cachedCap = health;
                    mode = 0;
                    // Sub-types 0 and 7 start engaged. Sub-type 8 also starts engaged and
                    // additionally plays animation 3 in mode 2. All other sub-types start with
                    // engaged false.
                    if (kind2 != 0 && kind2 != 7) {
                        if (kind2 == 8) {
                            engaged = true;
                            actionTimer = 3;
                            mode = 2;
                        }
                    } else {
                        engaged = true;
                    }
                    if (full) {
                        // Sub-type 8 skips the params copy, so on a full call for that sub-type
                        // params keeps whatever it held before.
                        if (kind2 != 8) {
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
                        mover.visible = true;
                        mover.active = true;
                        mover.level = 0;
                        mover.timer = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        cameraOffset = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                    }
                    animator.setSprites(resources);
                    animator.play(actionTimer, -1, true);
                    // Only animation 0 is rewound, so an object restarted in that state always
                    // begins from its first frame.
                    if (actionTimer == 0) {
                        animator.rewind();
                    }
                    frame = animator.currentFrame();
                    loadSprite(frame);
                    if (full) {
                        int radius = 524288;
                        int[] outline;
                        if ((outline = resources.framePoints(0)) != null) {
                            radius = Utility.abs(outline[0]) * 682;
                        }
                        shape = Shape.circle();
                        shape.radius = radius;
                        shape.density = 81920;
                        shape.friction = 16384;
                        // Sub-type 7 uses PhysicsDefaults.BOUNCE, sub-type 2 does not bounce at
                        // all, and the rest use 819.
                        shape.restitution = kind2 == 7 ? PhysicsDefaults.BOUNCE : kind2 == 2 ? 0 : 819;
                        shape.categoryBits = 2;
                        if (Game.elasticMode) {
                            shape.maskBits = 32768;
                            shape.categoryBits = 32768;
                        }
                        // Sub-type 8 gets a negative group index, so it is kept apart from other
                        // shapes of group -2 by the physics world's group filtering.
                        if (kind2 == 8) {
                            shape.groupIndex = -2;
                        }
                    }
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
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
                    levelIndex = values[4];
                    mode = values[7];
                    // Both angles go through degreesToAngle. angleStep uses 360 - values[9],
                    // reversing the rotation direction to match the flipped y axis.
                    angleStep = Utility.degreesToAngle(360 - values[9]);
                    angle = Utility.degreesToAngle(values[10]);
                    layoutMode = values[11];
                    health = 0;
                    actionTimer = 0;
                    pivot = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                    endPoint = Vec2.fromXY(values[5] * 682, (360 - values[6]) * 682);
                    if (full) {
                        params = new int[13];
                        for (int index = 0; index < 13; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        animator = new Animator();
                        // bonus is only set on a full call, so modes 3 and 4 reuse the earlier
                        // value on a non-full call.
                        bonus = values[8] * Factors.STEP;
                        attackers = new GameCanvas[15];
                        drawQuad = AffineMatrix.obtain();
                        charge = values[3] + 9;
                        resources.selectPalette(levelIndex);
                        tag = values[12];
                    }
                    loadSprite(frame);
                    animator.setSprites(resources);
                    animator.play(actionTimer, -1, true);
                    if (full) {
                        // mover.active is false, so the body is driven by the syncPosition and
                        // moveTo calls below rather than left to move freely.
                        mover = new GameState();
                        mover.active = false;
                        mover.angle = Utility.degreesToAngle(360 - values[9]);
                        mover.position = Vec2.copyOf(pivot);
                        mover.owner = this;
                        // Two pixels are trimmed from the frame size here, whereas most other
                        // kinds trim one.
                        int halfWidth = (facing - 2) * 682 / 2;
                        int halfHeight = (frameH - 2) * 682 / 2;
                        if (layoutMode == 0) {
                            shape = Shape.polygon();
                            shape.setBox(halfWidth, halfHeight);
                        } else if (layoutMode == 1) {
                            shape = Shape.circle();
                            shape.radius = halfWidth;
                        } else if (layoutMode == 2) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(0, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        } else if (layoutMode == 3) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(halfWidth, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        }
                        shape.density = 81920;
                        shape.friction = 16384;
                        shape.restitution = 0;
                    }
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
                    body.actorInfo = this;
                    // Each mode places the body once at its starting point on the path; later
                    // updates are expected to advance angle and place it again.
                    if (mode == 0) {
                        // Mode 0 slides between the two points. Assuming Utility.cos gives values
                        // up to 16384, pivotWeight runs from 0 to 16384: cos 16384 puts the body
                        // on pivot, cos 0 gives weight 8192 each, which is the midpoint.
                        int pivotWeight = (Utility.cos(angle) >> 1) + 8192;
                        int endWeight = 16384 - pivotWeight;
                        Vec2 position = Vec2.acquire(Utility.mul(pivotWeight, pivot.xCoord) + Utility.mul(endWeight, endPoint.xCoord), Utility.mul(pivotWeight, pivot.yCoord) + Utility.mul(endWeight, endPoint.yCoord));
                        syncPosition(position);
                        position.release();
                    } else if (mode == 1) {
                        // Mode 1 turns the pivot point around endPoint by -angle, so endPoint is
                        // the centre of the circle. The body takes the fixed angle angleStep.
                        Vec2 offset = pivot.minus(endPoint);
                        AffineMatrix rotation = AffineMatrix.rotation(-angle);
                        Vec2 position = rotation.transformPoint(offset);
                        position.addInPlace(endPoint);
                        body.moveTo(position, angleStep);
                        position.release();
                        rotation.recycle();
                        offset.release();
                    } else if (mode == 2) {
                        // Mode 2 is the same circle walked the other way round, turning by +angle.
                        Vec2 offset = pivot.minus(endPoint);
                        AffineMatrix rotation = AffineMatrix.rotation(angle);
                        Vec2 position = rotation.transformPoint(offset);
                        position.addInPlace(endPoint);
                        body.moveTo(position, angleStep);
                        position.release();
                        rotation.recycle();
                        offset.release();
                    } else if (mode == 3) {
                        // Modes 3 and 4 add bonus to the orbit turn and set the body angle to
                        // angle - angleStep, so the body spins as it moves round.
                        Vec2 offset = pivot.minus(endPoint);
                        AffineMatrix rotation = AffineMatrix.rotation(-angle - bonus);
                        Vec2 position = rotation.transformPoint(offset);
                        position.addInPlace(endPoint);
                        body.moveTo(position, angle - angleStep);
                        position.release();
                        rotation.recycle();
                        offset.release();
                    } else if (mode == 4) {
                        Vec2 offset = pivot.minus(endPoint);
                        AffineMatrix rotation = AffineMatrix.rotation(angle + bonus);
                        Vec2 position = rotation.transformPoint(offset);
                        position.addInPlace(endPoint);
                        body.moveTo(position, angle - angleStep);
                        position.release();
                        rotation.recycle();
                        offset.release();
                    } else if (mode == 5) {
                        // Mode 5 swings like a pendulum. When cos(angle) is at its peak the swing
                        // is 0, and everywhere else it is negative, down to a sixteenth of a lap
                        // when cos is -16384.
                        int swing = (Utility.cos(angle) - 16384) / 8;
                        Vec2 offset = pivot.minus(endPoint);
                        AffineMatrix rotation = AffineMatrix.rotation(swing);
                        Vec2 position = rotation.transformPoint(offset);
                        position.addInPlace(endPoint);
                        body.moveTo(position, swing - angleStep);
                        position.release();
                        rotation.recycle();
                        offset.release();
                    } else if (mode == 6) {
                        // walk along the rectangle spanned by pivot and end point
                        int dx = endPoint.xCoord - pivot.xCoord;
                        // The path starts at the pivot corner and goes up the left side, along the
                        // top, down the right side and back. xShare and yShare are each side's
                        // part of the lap, so together they make 8192. For dx = 3w and dy = w:
                        // perimeter 8w, xShare 6144, yShare 2048.
                        int dy = endPoint.yCoord - pivot.yCoord;
                        int perimeter = 2 * (Utility.abs(dx) + Utility.abs(dy));
                        int xShare = Utility.div(Utility.abs(dx), perimeter);
                        int yShare = Utility.div(Utility.abs(dy), perimeter);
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
                            position.set(pivot.xCoord, pivot.yCoord + Utility.mul(dy, Utility.div(angle, yShare)));
                        } else if (angle < 8192) {
                            position.set(pivot.xCoord + Utility.mul(dx, Utility.div(angle - yShare, xShare)), endPoint.yCoord);
                        } else if (angle < yShare + 8192) {
                            position.set(endPoint.xCoord, endPoint.yCoord - Utility.mul(dy, Utility.div(angle - 8192, yShare)));
                        } else {
                            position.set(endPoint.xCoord - Utility.mul(dx, Utility.div(angle - 8192 - yShare, xShare)), pivot.yCoord);
                        }
                        syncPosition(position);
                        position.release();
                    } else if (mode == 7) {
                        // walk along the rectangle the other way round
                        int dx = endPoint.xCoord - pivot.xCoord;
                        // Same rectangle walked the other way: along the bottom first, then up the
                        // right side, back across the top and down the left side. So a swap of x
                        // adds xShare and a swap of y adds 16384 - yShare, which equals 8192 +
                        // xShare.
                        int dy = endPoint.yCoord - pivot.yCoord;
                        int perimeter = 2 * (Utility.abs(dx) + Utility.abs(dy));
                        int xShare = Utility.div(Utility.abs(dx), perimeter);
                        int yShare = Utility.div(Utility.abs(dy), perimeter);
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
                            position.set(pivot.xCoord + Utility.mul(dx, Utility.div(angle, xShare)), pivot.yCoord);
                        } else if (angle < 8192) {
                            position.set(endPoint.xCoord, pivot.yCoord + Utility.mul(dy, Utility.div(angle - xShare, yShare)));
                        } else if (angle < xShare + 8192) {
                            position.set(endPoint.xCoord - Utility.mul(dx, Utility.div(angle - 8192, xShare)), endPoint.yCoord);
                        } else {
                            position.set(pivot.xCoord, endPoint.yCoord - Utility.mul(dy, Utility.div(angle - 8192 - xShare, yShare)));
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
                    elapsed = 0;
                    resources = Game.spriteSets[values[3] + 153];
                    layoutMode = values[5];
                    // pendingValue is always the negation of the scaled values[6], so a positive
                    // level value gives a negative result.
                    pendingValue = -Utility.mul(values[6] << 14, 16384);
                    health = 0;
                    if (values[7] == 1) {
                        mode = values[10];
                        angleStep = Utility.degreesToAngle(360 - values[12]);
                        angle = Utility.degreesToAngle(values[13]);
                        pivot = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        endPoint = Vec2.fromXY(values[8] * 682, (360 - values[9]) * 682);
                    } else {
                        // Fixed blocks still get an endPoint, so later code that reads it finds a
                        // vector there.
                        endPoint = Vec2.create();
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
                            bonus = values[11] * Factors.STEP;
                            mover.active = false;
                            mover.angle = Utility.degreesToAngle(360 - values[12]);
                            mover.position = Vec2.copyOf(pivot);
                        } else {
                            mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                            mover.angle = Utility.degreesToAngle(360 - values[4]);
                            mover.visible = false;
                            mover.active = true;
                            mover.level = 0;
                            mover.timer = 8192;
                        }
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        charge = values[3] + 153;
                    }
                    loadSprite(frame);
                    if (full) {
                        // The shape trims one pixel from the frame. Unlike kind 11 it sets no
                        // density, and restitution 16384 is the highest value set in this method.
                        int halfWidth = (facing - 1) * 682 / 2;
                        int halfHeight = (frameH - 1) * 682 / 2;
                        if (layoutMode == 0) {
                            shape = Shape.polygon();
                            shape.setBox(halfWidth, halfHeight);
                        } else if (layoutMode == 1) {
                            shape = Shape.circle();
                            shape.radius = halfWidth;
                        } else if (layoutMode == 2) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(0, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        } else if (layoutMode == 3) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(halfWidth, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        }
                        shape.friction = 16384;
                        shape.restitution = 16384;
                    }
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
                    body.actorInfo = this;
                    // The path branches below mirror kind 11 mode for mode, reading pivot,
                    // endPoint, angle, angleStep and bonus set from this kind's own slots.
                    if (values[7] != 0) {
                        if (mode == 0) {
                            int pivotWeight = (Utility.cos(angle) >> 1) + 8192;
                            int endWeight = 16384 - pivotWeight;
                            Vec2 position = Vec2.acquire(Utility.mul(pivotWeight, pivot.xCoord) + Utility.mul(endWeight, endPoint.xCoord), Utility.mul(pivotWeight, pivot.yCoord) + Utility.mul(endWeight, endPoint.yCoord));
                            syncPosition(position);
                            position.release();
                        } else if (mode == 1) {
                            Vec2 offset = pivot.minus(endPoint);
                            AffineMatrix rotation = AffineMatrix.rotation(-angle);
                            Vec2 position = rotation.transformPoint(offset);
                            position.addInPlace(endPoint);
                            body.moveTo(position, angleStep);
                            position.release();
                            rotation.recycle();
                            offset.release();
                        } else if (mode == 2) {
                            Vec2 offset = pivot.minus(endPoint);
                            AffineMatrix rotation = AffineMatrix.rotation(angle);
                            Vec2 position = rotation.transformPoint(offset);
                            position.addInPlace(endPoint);
                            body.moveTo(position, angleStep);
                            position.release();
                            rotation.recycle();
                            offset.release();
                        } else if (mode == 3) {
                            Vec2 offset = pivot.minus(endPoint);
                            AffineMatrix rotation = AffineMatrix.rotation(-angle - bonus);
                            Vec2 position = rotation.transformPoint(offset);
                            position.addInPlace(endPoint);
                            body.moveTo(position, angle - angleStep);
                            position.release();
                            rotation.recycle();
                            offset.release();
                        } else if (mode == 4) {
                            Vec2 offset = pivot.minus(endPoint);
                            AffineMatrix rotation = AffineMatrix.rotation(angle + bonus);
                            Vec2 position = rotation.transformPoint(offset);
                            position.addInPlace(endPoint);
                            body.moveTo(position, angle - angleStep);
                            position.release();
                            rotation.recycle();
                            offset.release();
                        } else if (mode == 5) {
                            int swing = (Utility.cos(angle) - 16384) / 8;
                            Vec2 offset = pivot.minus(endPoint);
                            AffineMatrix rotation = AffineMatrix.rotation(swing);
                            Vec2 position = rotation.transformPoint(offset);
                            position.addInPlace(endPoint);
                            body.moveTo(position, swing - angleStep);
                            position.release();
                            rotation.recycle();
                            offset.release();
                        } else if (mode == 6) {
                            // walk along the rectangle spanned by pivot and end point
                            int dx = endPoint.xCoord - pivot.xCoord;
                            int dy = endPoint.yCoord - pivot.yCoord;
                            int perimeter = 2 * (Utility.abs(dx) + Utility.abs(dy));
                            int xShare = Utility.div(Utility.abs(dx), perimeter);
                            int yShare = Utility.div(Utility.abs(dy), perimeter);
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
                                position.set(pivot.xCoord, pivot.yCoord + Utility.mul(dy, Utility.div(angle, yShare)));
                            } else if (angle < 8192) {
                                position.set(pivot.xCoord + Utility.mul(dx, Utility.div(angle - yShare, xShare)), endPoint.yCoord);
                            } else if (angle < yShare + 8192) {
                                position.set(endPoint.xCoord, endPoint.yCoord - Utility.mul(dy, Utility.div(angle - 8192, yShare)));
                            } else {
                                position.set(endPoint.xCoord - Utility.mul(dx, Utility.div(angle - 8192 - yShare, xShare)), pivot.yCoord);
                            }
                            syncPosition(position);
                            position.release();
                        } else if (mode == 7) {
                            // walk along the rectangle the other way round
                            int dx = endPoint.xCoord - pivot.xCoord;
                            int dy = endPoint.yCoord - pivot.yCoord;
                            int perimeter = 2 * (Utility.abs(dx) + Utility.abs(dy));
                            int xShare = Utility.div(Utility.abs(dx), perimeter);
                            int yShare = Utility.div(Utility.abs(dy), perimeter);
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
                                position.set(pivot.xCoord + Utility.mul(dx, Utility.div(angle, xShare)), pivot.yCoord);
                            } else if (angle < 8192) {
                                position.set(endPoint.xCoord, pivot.yCoord + Utility.mul(dy, Utility.div(angle - xShare, yShare)));
                            } else if (angle < xShare + 8192) {
                                position.set(endPoint.xCoord - Utility.mul(dx, Utility.div(angle - 8192, xShare)), endPoint.yCoord);
                            } else {
                                position.set(pivot.xCoord, endPoint.yCoord - Utility.mul(dy, Utility.div(angle - 8192 - xShare, yShare)));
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
            // Kind 13 is a box with fixed 1228800 health, rotated by values[4]. pendingValue grows
            // with values[4]: 0 gives 12288000 and 1 gives 24576000. It stays within int range
            // while values[4] is at most 173.
            case 13:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 3;
                    elapsed = 0;
                    resources = Game.spriteSets[values[3] + 9];
                    pendingValue = (values[4] + 1) * 12288000;
                    health = 1228800;
                    cachedCap = 1228800;
                    alerted = false;
                    counter = 0;
                    if (full) {
                        params = new int[5];
                        for (int index = 0; index < 5; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        mover.angle = Utility.degreesToAngle(360 - values[4]);
                        mover.visible = false;
                        mover.active = true;
                        mover.level = 0;
                        mover.timer = 8192;
                        mover.owner = this;
                        charge = values[3] + 9;
                        drawQuad = AffineMatrix.obtain();
                    }
                    loadSprite(frame);
                    if (full) {
                        int halfWidth = (facing - 1) * 682 / 2;
                        int halfHeight = (frameH - 1) * 682 / 2;
                        shape = Shape.polygon();
                        shape.setBox(halfWidth, halfHeight);
                        shape.friction = 16384;
                        shape.restitution = 0;
                    }
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
                    body.actorInfo = this;
                    break;
                }
            // Kind 14 builds a main box plus a second body, aimBody, placed along the main body's
            // x axis, and creates a bridge group between two of the main body's vertices.
            case 14:
                {
                    actionTimer = 0;
                    frame = 0;
                    drawMode = 4;
                    phase = 3;
                    elapsed = 0;
                    resources = Game.spriteSets[values[3] + 144];
                    pendingValue = values[6] << 14;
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
                        mover.angle = Utility.degreesToAngle(360 - values[4]);
                        mover.visible = false;
                        mover.active = true;
                        mover.level = 0;
                        mover.timer = 8192;
                        mover.owner = this;
                        charge = values[3] + 144;
                        drawQuad = AffineMatrix.obtain();
                        canvases = new Vector<>();
                    }
                    animator.setSprites(resources);
                    animator.play(actionTimer, -1, true);
                    animator.rewind();
                    frame = animator.currentFrame();
                    loadSprite(frame);
                    if (full) {
                        int halfWidth = (facing - 1) * 682 / 2;
                        int halfHeight = (frameH - 1) * 682 / 2;
                        shape = Shape.polygon();
                        shape.setBox(halfWidth, halfHeight);
                        shape.friction = 16384;
                        shape.restitution = 0;
                    }
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
                    body.actorInfo = this;
                    if (full) {
                        int innerHalfWidth = (facing - 2) * 682 / 2;
                        int innerHalfHeight = (frameH - 2) * 682 / 2;
                        int halfSpan = span / 2;
                        // reach puts the second box just past the main body: the trimmed
                        // half-height plus half the span. For frameH 22 and values[5] 40:
                        // innerHalfHeight 6820, halfSpan 13640, reach 20460.
                        int reach = innerHalfHeight + halfSpan;
                        auxMover = new GameState();
                        // The second box is placed from the main body's current transform. It
                        // therefore has to come after createBody, which fills body.transform.
                        auxMover.position = Vec2.fromXY(body.transform.translation.xCoord + Utility.mul(body.transform.rotation.xAxis.xCoord, reach),
                                body.transform.translation.yCoord + Utility.mul(body.transform.rotation.xAxis.yCoord, reach));
                        auxMover.angle = Utility.degreesToAngle(360 - values[4]);
                        auxMover.owner = this;
                        shape2 = Shape.polygon();
                        shape2.setBox(innerHalfWidth, halfSpan);
                        // A mask of 0 makes the second shape collide with nothing; it is only used
                        // for its position and size.
                        shape2.maskBits = 0;
                    }
                    aimBody = Game.world.createBody(auxMover);
                    aimBody.addShape(shape2);
                    aimBody.actorInfo = this;
                    // The group runs between body vertices 2 and 3 moved into world space. Its
                    // direction vector is the body x axis scaled by a tenth of pendingValue.
                    attack = ProjectileGroup.createBridge(TransformMath.apply(body.transform, body.vertices[2]), TransformMath.apply(body.transform, body.vertices[3]),
                            Vec2.acquire(Utility.mul(body.transform.rotation.xAxis.xCoord, pendingValue / 10), Utility.mul(body.transform.rotation.xAxis.yCoord, pendingValue / 10)), span, null,
                            0);
                    // Clearing the list here means every configure call, full or not, starts kind
                    // 14 with no entries.
                    canvases.removeAllElements();
                    break;
                }
            // Kind 15 is a box with rotation values[4]. pendingValue is values[5] shifted by 12
            // rather than 14. Its mask of 32765 differs from all the other masks set in this
            // method.
            case 15:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 4;
                    elapsed = 0;
                    resources = Game.spriteSets[values[3] + 48];
                    pendingValue = values[5] << 12;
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
                        mover.angle = Utility.degreesToAngle(360 - values[4]);
                        mover.visible = false;
                        mover.active = true;
                        mover.level = 0;
                        mover.timer = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        canvases = new Vector<>();
                        charge = values[3] + 48;
                    }
                    loadSprite(frame);
                    if (full) {
                        int halfWidth = (facing - 1) * 682 / 2;
                        int halfHeight = (frameH - 1) * 682 / 2;
                        shape = Shape.polygon();
                        shape.setBox(halfWidth, halfHeight);
                        shape.friction = 16384;
                        shape.restitution = 0;
                        shape.maskBits = 32765;
                    }
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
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
                    mode = values[4];
                    // counter starts equal to angleStep, both taken from values[6], and angle
                    // starts at 0.
                    angleStep = values[6];
                    angle = 0;
                    counter = angleStep;
                    engaged = false;
                    health = 0;
                    if (full) {
                        params = new int[8];
                        for (int index = 0; index < 8; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        bonus = values[5] * Timing.STEP;
                        attackers = new GameCanvas[15];
                        drawQuad = AffineMatrix.obtain();
                        charge = values[3] + 9;
                    }
                    loadSprite(frame);
                    if (full) {
                        mover = new GameState();
                        mover.active = false;
                        mover.owner = this;
                        // pivot and mover.position refer to the same Vec2, so moving one moves the
                        // other.
                        pivot = mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        int halfWidth = (facing - 2) * 682 / 2;
                        int halfHeight = (frameH - 2) * 682 / 2;
                        if (mode == 0) {
                            endPoint = Vec2.fromXY(pivot.xCoord - halfWidth, pivot.yCoord - halfHeight);
                        } else {
                            endPoint = Vec2.fromXY(pivot.xCoord + halfWidth, pivot.yCoord - halfHeight);
                        }
                        shape = Shape.polygon();
                        shape.setBox(halfWidth, halfHeight);
                        shape.density = 81920;
                        shape.friction = 16384;
                        shape.restitution = 0;
                    }
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
                    body.actorInfo = this;
                    break;
                }
            // Kind 17 is an inactive round body with kind2 fixed at 7 and health -1. pendingValue
            // holds values[4] shifted by 14.
            case 17:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 2;
                    elapsed = 0;
                    kind2 = 7;
                    resources = Game.spriteSets[values[3] + 9];
                    pendingValue = values[4] << 14;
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
                        mover.visible = true;
                        mover.active = false;
                        mover.level = 819;
                        mover.timer = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        charge = values[3] + 9;
                    }
                    loadSprite(frame);
                    if (full) {
                        int radius = (facing - 1) * 682 / 2;
                        shape = Shape.circle();
                        shape.radius = radius;
                        // levelIndex is not assigned in this case, so the density uses whatever
                        // levelIndex already holds, which is 0 on a fresh instance.
                        shape.density = BalanceTables.cooldowns[levelIndex];
                        shape.friction = 16384;
                        shape.restitution = BalanceTables.spacing;
                    }
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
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
                    elapsed = 0;
                    resources = Game.commonSprites[2];
                    health = 1;
                    cachedCap = health;
                    layoutMode = values[6];
                    alerted = false;
                    engaged = false;
                    pendingValue = values[5];
                    if (full) {
                        params = new int[8];
                        for (int index = 0; index < 8; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        mover.visible = false;
                        mover.active = true;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        charge = values[3] + 9;
                        animator = new Animator();
                    }
                    // actionTimer is set outside the full block, so every call restarts animation
                    // 1 from its first frame.
                    actionTimer = 1;
                    animator.setSprites(resources);
                    animator.play(actionTimer, -1, true);
                    animator.rewind();
                    frame = animator.currentFrame();
                    if (full) {
                        // The size comes straight from the animator's current frame instead of
                        // loadSprite, which this kind never calls.
                        facing = resources.frameWidth(frame);
                        frameH = resources.frameHeight(frame);
                    }
                    if (full) {
                        int halfWidth = (facing - 1) * 682 / 2;
                        int halfHeight = (frameH - 1) * 682 / 2;
                        if (layoutMode == 0) {
                            shape = Shape.polygon();
                            shape.setBox(halfWidth, halfHeight);
                        } else if (layoutMode == 1) {
                            shape = Shape.circle();
                            shape.radius = halfWidth;
                        } else if (layoutMode == 2) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(0, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        } else if (layoutMode == 3) {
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
                    body.addShape(shape);
                    break;
                }
            // Kind 19 loads a single frame, records its bounds and makes itself Game.activeTarget.
            // No body is created, and a later kind 19 replaces the target.
            case 19:
                frame = 0;
                drawMode = 4;
                phase = 1;
                resources = Game.spriteSets[values[3] + 9];
                levelIndex = values[4];
                engaged = false;
                health = 0;
                if (full) {
                    params = new int[5];
                    for (int index = 0; index < 5; index++) {
                        params[index] = values[index];
                    }
                    charge = values[3] + 9;
                    resources.loadFrames(frame, frame);
                    facing = resources.frameWidth(frame);
                    frameH = resources.frameHeight(frame);
                    bounds = new int[4];
                    bounds[0] = resources.frameOffsetX(frame);
                    bounds[1] = resources.frameOffsetY(frame);
                    bounds[2] = facing;
                    bounds[3] = frameH;
                }
                Game.activeTarget = this;
                break;
            // Kind 20 is a box with 163840 health, an outline chosen by values[5] and a rotation
            // of values[4]. pendingValue is values[6] unscaled.
            case 20:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 2;
                    elapsed = 0;
                    resources = Game.spriteSets[values[3] + 9];
                    layoutMode = values[5];
                    health = 163840;
                    cachedCap = 163840;
                    alerted = false;
                    pendingValue = values[6];
                    if (full) {
                        params = new int[7];
                        for (int index = 0; index < 7; index++) {
                            params[index] = values[index];
                        }
                        bounds = new int[4];
                        attackers = new GameCanvas[15];
                        mover = new GameState();
                        mover.position = Vec2.fromXY(posX * 682, (360 - posY) * 682);
                        mover.angle = Utility.degreesToAngle(360 - values[4]);
                        mover.visible = false;
                        mover.active = true;
                        mover.level = 0;
                        mover.timer = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        endPoint = Vec2.create();
                        charge = values[3] + 9;
                    }
                    loadSprite(frame);
                    if (full) {
                        int halfWidth = (facing - 1) * 682 / 2;
                        int halfHeight = (frameH - 1) * 682 / 2;
                        if (layoutMode == 0) {
                            shape = Shape.polygon();
                            shape.setBox(halfWidth, halfHeight);
                        } else if (layoutMode == 1) {
                            shape = Shape.circle();
                            shape.radius = halfWidth;
                        } else if (layoutMode == 2) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(0, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        } else if (layoutMode == 3) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(halfWidth, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        }
                        shape.friction = 16384;
                        shape.restitution = 0;
                    }
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
                    body.actorInfo = this;
                    break;
                }
            // Kind 26 is a heavy block with unlimited health. It has fixed levelIndex 9 for
            // density and lower friction (12288) than the other kinds.
            case 26:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 2;
                    elapsed = 0;
                    levelIndex = 9;
                    resources = Game.spriteSets[values[3] + 9];
                    health = Integer.MAX_VALUE;
                    cachedCap = health;
                    layoutMode = values[5];
                    alerted = false;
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
                        mover.angle = Utility.degreesToAngle(360 - values[4]);
                        mover.visible = false;
                        mover.active = true;
                        mover.level = 0;
                        mover.timer = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        animator = new Animator();
                        charge = values[3] + 9;
                    }
                    loadSprite(frame);
                    if (full) {
                        int halfWidth = (facing - 1) * 682 / 2;
                        int halfHeight = (frameH - 1) * 682 / 2;
                        if (layoutMode == 0) {
                            shape = Shape.polygon();
                            shape.setBox(halfWidth, halfHeight);
                        } else if (layoutMode == 1) {
                            shape = Shape.circle();
                            shape.radius = halfWidth;
                        } else if (layoutMode == 2) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(0, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        } else if (layoutMode == 3) {
                            shape = Shape.polygon();
                            shape.addVertex(Vec2.fromXY(halfWidth, halfHeight));
                            shape.addVertex(Vec2.fromXY(-halfWidth, -halfHeight));
                            shape.addVertex(Vec2.fromXY(halfWidth, -halfHeight));
                        }
                        shape.friction = 12288;
                        shape.restitution = 0;
                        shape.density = BalanceTables.cooldowns[levelIndex];
                    }
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
                    body.actorInfo = this;
                    body.advance();
                    break;
                }
            // Kind 27 is a strip of length values[4] that either starts animating or stays still.
            // Its direction is the rotation values[10], which should be 0, 90, 180 or 270.
            case 27:
                {
                    frame = 0;
                    drawMode = 4;
                    phase = 1;
                    elapsed = 0;
                    resources = Game.spriteSets[values[3] + 147];
                    pendingValue = values[5] << 14;
                    health = 0;
                    int rotation = values[10];
                    // Sets the starting state from three level values. For values[6] 30, values[7]
                    // 60 and values[8] 10: mode 0, frame 0, no animation, counter 20. With
                    // values[8] 40: mode 2, frame 1, animation 4, counter 60 - 40 + 30 = 50.
                    if (values[8] >= values[6]) {
                        mode = 2;
                        frame = 1;
                        actionTimer = 4;
                        counter = values[7] - values[8] + values[6];
                    } else {
                        mode = 0;
                        frame = 0;
                        actionTimer = -1;
                        counter = values[6] - values[8];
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
                            // Any rotation other than the four listed leaves kind2 at its previous
                            // value.
                            kind2 = 0;
                        } else if (rotation == 90) {
                            kind2 = 5;
                        } else if (rotation == 180) {
                            kind2 = 3;
                        } else if (rotation == 270) {
                            kind2 = 6;
                        }
                        attackers = new GameCanvas[15];
                        // The level position is one end of the strip, so the centre is moved half
                        // a length along the rotation: up for 0, right for 90, down for 180, left
                        // for 270.
                        int centerX = posX * 682 + (rotation == 90 ? halfLength : rotation == 270 ? -halfLength : 0);
                        int centerY = (360 - posY) * 682 + (rotation == 0 ? halfLength : rotation == 180 ? -halfLength : 0);
                        mover = new GameState();
                        mover.position = Vec2.fromXY(centerX, centerY);
                        mover.visible = false;
                        mover.active = true;
                        mover.level = 0;
                        mover.timer = 8192;
                        // The body angle uses 360 - rotation, reversing the direction to match the
                        // flipped y axis.
                        mover.angle = Utility.degreesToAngle(360 - rotation);
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        canvases = new Vector<>();
                        charge = values[3] + 147;
                        animator = new Animator();
                    }
                    loadSprite(frame);
                    // Only the animated state gets sprites and the transform code; the still state
                    // empties the animator.
                    if (actionTimer != -1) {
                        animator.setSprites(resources);
                        animator.play(actionTimer, -1, true);
                        animator.setTransform(kind2);
                    } else {
                        animator.clear();
                    }
                    if (full) {
                        int halfWidth = (facing - 1) * 682 / 2;
                        shape = Shape.polygon();
                        // The box is the frame's trimmed half-width by half the level length. Mask
                        // 0 keeps it out of collisions.
                        shape.setBox(halfWidth, halfLength);
                        shape.friction = 16384;
                        shape.restitution = 0;
                        shape.maskBits = 0;
                    }
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
                    body.actorInfo = this;
                    canvases.removeAllElements();
                    break;
                }
            // Kind 28 has a polygon built from the chosen frame's point list, fixed levelIndex 10
            // for health and density, and sprite set values[3] + 105.
            case 28:
                {
                    frame = values[4];
                    drawMode = 4;
                    phase = 2;
                    elapsed = 0;
                    levelIndex = 10;
                    resources = Game.spriteSets[values[3] + 105];
                    health = Utility.mul(BalanceTables.sizes[levelIndex] << 14, healthScale);
                    cachedCap = health;
                    alerted = false;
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
                        mover.visible = false;
                        mover.active = true;
                        mover.level = 0;
                        mover.timer = 8192;
                        mover.owner = this;
                        drawQuad = AffineMatrix.obtain();
                        endPoint = Vec2.create();
                        charge = values[3] + 105;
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
                        shape.friction = 16384;
                        shape.restitution = 0;
                        shape.density = BalanceTables.cooldowns[levelIndex];
                    }
                    body = Game.world.createBody(mover);
                    body.addShape(shape);
                    body.actorInfo = this;
                    // Every frame except 10 gets the extra advance call after its shape is
                    // attached.
                    if (values[4] != 10) {
                        body.advance();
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
                    counter = 0;
                    // pendingValue is values[5] divided by 100 through Utility.div. It sets both
                    // the barrel's pull-back and the gauge turn below.
                    pendingValue = Utility.div(values[5], 100);
                    engaged = false;
                    aimOffset = -7;
                    tick = 0;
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
                    int baseY = posY + anchorPoints[1] + Utility.toInt(Game.groundOffset);
                    if (full) {
                        int barrelWidth = resources.frameWidth(81);
                        int barrelHeight = resources.frameHeight(81);
                        // The barrel rotates about the centre of frame 81: half its size plus its
                        // frame offset.
                        int barrelPivotX = barrelWidth / 2 + resources.frameOffsetX(81);
                        int barrelPivotY = barrelHeight / 2 + resources.frameOffsetY(81);
                        loadSprite(4);
                        baseLayer = new RotatedImageCache(resources.framePixels(81), barrelWidth, barrelHeight, barrelPivotX, barrelPivotY, 1, 0);
                        int gaugeWidth = resources.frameWidth(5);
                        int gaugeHeight = resources.frameHeight(5);
                        gauge = new RotatedImageCache(resources.framePixels(5), gaugeWidth, gaugeHeight, 0, 0, 1, 0);
                        int effectWidth = resources.frameWidth(8);
                        int effectHeight = resources.frameHeight(8);
                        effectLayer = new RotatedImageCache(resources.framePixels(8), effectWidth, effectHeight, -10, 2, 1, 0);
                    }
                    // The rotation uses values[4] degrees directly, without the 360 - angle
                    // reversal the body kinds apply.
                    drawQuad = AffineMatrix.createRotation(Utility.degreesToAngle(values[4]));
                    groundLayer.place(drawQuad, baseX, baseY);
                    // The muzzle point is a fixed distance along the barrel's x axis, turned by
                    // drawQuad. It is converted back to pixels with WORLD_TO_PIXEL before being
                    // added to the base point.
                    Vec2 muzzle = drawQuad.transformPoint(Vec2.acquire(19096, 0));
                    effectLayer.place(drawQuad, baseX + Utility.toInt(Utility.mul(muzzle.xCoord, FixedPointConstants.WORLD_TO_PIXEL)), baseY + Utility.toInt(Utility.mul(muzzle.yCoord, FixedPointConstants.WORLD_TO_PIXEL)));
                    if (full) {
                        int[] projectileValues = new int[4];
                        projectileValues[0] = frameTime;
                        // The launched entity starts at the muzzle in pixels, measured from the
                        // unshifted posX and posY plus the anchor point. Unlike baseX and baseY,
                        // it leaves out the ground offset.
                        projectileValues[1] = posX + anchorPoints[0] + Utility.toInt(Utility.mul(muzzle.xCoord, FixedPointConstants.WORLD_TO_PIXEL));
                        projectileValues[2] = posY + anchorPoints[1] + Utility.toInt(Utility.mul(muzzle.yCoord, FixedPointConstants.WORLD_TO_PIXEL));
                        // Level values above 5 are clamped to sub-type 3; 0 to 5 pass through
                        // unchanged.
                        projectileValues[3] = values[3] > 5 ? 3 : values[3];
                        (Game.launchedProjectile = new GameCanvas()).setup(9, projectileValues);
                        Game.launchedProjectile.linkedId = frameTime++;
                        Game.launchedProjectile.active = true;
                    }
                    // The barrel image is pulled back along its own axis in proportion to
                    // pendingValue, so a larger value pushes it further toward the base.
                    Vec2 recoil = drawQuad.transformPoint(Vec2.acquire(-Utility.mul(pendingValue, 34100), 0));
                    baseLayer.place(drawQuad, baseX + Utility.toInt(Utility.mul(recoil.xCoord, FixedPointConstants.WORLD_TO_PIXEL)), baseY + Utility.toInt(Utility.mul(recoil.yCoord, FixedPointConstants.WORLD_TO_PIXEL)));
                    int gaugeAngle;
                    // The gauge turns by -pendingValue scaled by 2048, then follows the barrel
                    // rotation, and is placed at the origin of that combined transform.
                    AffineMatrix gaugeTransform = AffineMatrix.rotation(gaugeAngle = -Utility.mul(pendingValue, 2048)).multiply(drawQuad);
                    gauge.place(gaugeTransform, 0, 0);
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
            groundLayer.refresh();
            groundLayer.commit();
        }
    }

    /**
     * Creates a kind -1 entity at the given pixel position that plays animation downAnim of
     * sprites once. Its key and initData[0] are the same frameTime value, and the counter is then
     * incremented.
     */
    private static GameCanvas spawnSprite(int x, int y,
                                           Config sprites, int downAnim,
                                           int lifespan, int direction)
    {
        int[] initData = new int[6];
        initData[0] = frameTime;
        initData[1] = x;
        initData[2] = y;
        // Slots 3 to 5 are the ones kind -1 in configure reads into counter, subPhase and phase.
        // counter starts at 255 and subPhase holds direction.
        initData[3] = 255;
        initData[4] = direction;
        // phase 1 is chosen only for animation 2 of sprite set 1; every other sprite and animation
        // gets phase 4.
        initData[5] = sprites == Game.spriteSets[1] && downAnim == 2 ? 1 : 4;
        GameCanvas gc = createCanvas(-1, 1, initData, frameTime++);
        gc.resources = sprites;
        // The sprite set is attached after createCanvas returns, replacing whatever set the
        // animator had, and starting the animation with a count of 1.
        gc.animator.setSprites(sprites);
        gc.animator.start(downAnim, 1);
        return gc;
    }

    /**
     * Creates a kind -5 entity at the given pixel position. Its record picks sprite set 5 and
     * passes 0 and 4 to ProjectileGroup.create; the key comes from frameTime as in spawnSprite.
     */
    public static final GameCanvas spawnAt(int x, int y, int spanX, int spanY, int style) {
        int[] initData = new int[6];
        initData[0] = frameTime;
        initData[1] = x;
        initData[2] = y;
        // Slot 3 picks spriteSets[5] in the kind -5 case of configure. Slots 4 and 5 go straight
        // to ProjectileGroup.create.
        initData[3] = 5;
        initData[4] = 0;
        initData[5] = 4;
        return createCanvas(-5, 1, initData, frameTime++);
    }
}
