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
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Each instance is one actor in a linked list. The implemented interfaces let WIDTH, HEIGHT,
 * HALF_WIDTH, HALF_HEIGHT and HALF_RANGE be used without qualification below.
 */
final class GameCanvas extends Canvas implements BalanceTables, SizeConstants, FixedPointConstants, Runnable {

    /**
     * Heads of actor chains; draw walks actorLists[1] through nextActor to find other actors'
     * ground layers that overlap a sprite.
     */
    static GameCanvas[] actorLists;
    /**
     * Shared by every actor. When set, most kinds skip painting, but kind 7 in the wide layout and
     * kind 4 in some cases paint only while it is set.
     */
    private static boolean hidden;
    /**
     * Per-tile offsets indexed by tileIndex. In the default layout, tileX is subtracted from the x
     * pixel and tileY is added to the y pixel, for actors and buffered points alike.
     */
    static int[] tileX;
    static int[] tileY;
    static int[] altTileX;
    static int[] altTileY;
    /**
     * The actor whose buffered points use frame 14 (15 in the wide layout) instead of 1 (7 in the
     * wide layout).
     */
    static GameCanvas highlighted;
    /**
     * While set, a player-controlled kind -4 actor in mode 0 turns its pose toward
     * Game.targetActor on every draw.
     */
    static boolean aiming;
    /**
     * Points drawn by kind -3 actors; only entries below bufferIndex are painted.
     */
    private Vec2[] buffers;
    private int bufferIndex;
    /**
     * Index into buffers of the point that also carries the animated sprite. The test is
     * selectedUnit > 0, so index 0 never gets the sprite.
     */
    private int selectedUnit;
    GameCanvas partner;
    GameCanvas rival;
    static int frameTime;
    /**
     * Link to the following actor in the same list; null ends the walk.
     */
    GameCanvas nextActor;
    private GameCanvas next;
    int entityKey;
    int kind;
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
    private int tileIndex;
    /**
     * Kind 27 reads params[4] as a distance measured against 75, and params[9] as an offset added
     * to the frame index.
     */
    int[] params;
    Animator animator;
    int actionTimer;
    /**
     * Frame index into resources, for kinds drawn through Config rather than through the Animator.
     */
    private int frame;
    private int charge;
    Config resources;
    private Image image;
    private int[] pixels;
    int facing;
    /**
     * Box used by kind 4. bounds[0] and bounds[1] offset its top-left corner from the screen
     * position, and bounds[2] and bounds[3] give its width and height. All four are scaled by
     * WIDTH/HEIGHT in the wide layout.
     */
    private int[] bounds;
    /**
     * Read from Game.currentActor as part of the offset when a kind -4 actor follows that actor's
     * animation 5.
     */
    private int[] cellPos;
    /**
     * Shifted left by 14 before being added to posX/posY in kind 29, so it is stored in whole
     * units while positions are fixed-point.
     */
    static int[] cameraOffset;
    Body body;
    AffineMatrix drawQuad;
    /**
     * For kind 8, phase 1 moves the sprite so that ammo is used as its x position instead of posX.
     */
    private int phase;
    /**
     * Direction code for kind 27: 0, 5 and 3 pick +y, -x and -y, and any other value picks +x. It
     * is also passed to drawFrame as the transform.
     */
    int kind2;
    boolean attacking;
    int angle2;
    int mode;
    /**
     * When non-zero on a kind 11 actor, Game.clipY cuts off the lower part of its layer.
     */
    private int bonus;
    private int angleStep;
    /**
     * For kind 29, a positive value draws the aim dots, with their reach growing linearly with the
     * value.
     */
    int pendingValue;
    /**
     * Used by kind 8 in phase 1 as the fixed-point x position of the sprite.
     */
    int ammo;
    ProjectileGroup collider;
    /**
     * Rotated image layers; draw always calls rasterize on a layer just before rendering it.
     */
    private RotatedImageCache groundLayer;
    private RotatedImageCache bottomLayer;
    private RotatedImageCache effectLayer;
    private RotatedImageCache gauge;
    /**
     * Offset of the label image from the screen position, used by kind 8 in the default layout.
     */
    private int labelX;
    private int labelY;
    /**
     * Fixed-point start of the kind 8 aim dots; dot n is placed at origin plus n steps.
     */
    static int originX;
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
     * Start point of the two extra line segments drawn in the compact layout.
     */
    private static int altOriginX;
    private static int altOriginY;

    // Per-frame drawing of an actor: works out its screen position for the current layout,
    // then paints its sprite, effects, aiming gauge and layers according to its kind.
    private void draw() {
        if (Game.wideLayout) {
            // Wide layout: scale the fixed-point position by WIDTH/HEIGHT, then move it 100 pixels
            // down. Every actor except a kind 4 actor off tile 4 is also moved 10 pixels left.
            if (kind == 4 && tileIndex != 4) {
                screenX = FixedMath.toInt(FixedMath.mul(posX, SizeConstants.WIDTH));
                int scaledY = FixedMath.toInt(FixedMath.mul(posY, SizeConstants.HEIGHT));
                screenY = scaledY + 100;
            } else {
                screenX = FixedMath.toInt(FixedMath.mul(posX, SizeConstants.WIDTH)) - 10;
                screenY = FixedMath.toInt(FixedMath.mul(posY, SizeConstants.HEIGHT)) + 100;
            }
        } else if (Game.compactLayout) {
            // Compact layout: half scale plus an 11-pixel margin on both axes.
            screenX = FixedMath.toInt(FixedMath.mul(posX, SizeConstants.HALF_WIDTH)) + 11;
            screenY = FixedMath.toInt(FixedMath.mul(posY, SizeConstants.HALF_HEIGHT)) + 11;
        } else {
            int tile = tileIndex;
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
                    if (!attacking || animator.isFinished()) {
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
                        FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * WIDTH));
                        animator.setPosition(screenX, screenY);
                        animator.draw();
                        FixedMath.endEffect(11);
                    } else if (Game.compactLayout) {
                        FixedMath.beginEffect(11);
                        FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * HALF_WIDTH));
                        // Confines the attack drawing to the compact play window, then restores
                        // the full 176 by 220 clip before ending the effect.
                        FixedMath.setClip(13, 19, 147, 72);
                        animator.setPosition(screenX, screenY);
                        animator.draw();
                        FixedMath.setClip(0, 0, 176, 220);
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
                if (collider != null) {
                    // The collider is drawn with the raw tile offsets whatever the layout.
                    collider.draw(tileX[tileIndex], tileY[tileIndex]);
                    return;
                }
                return;
            case -4:
                if (!hidden) {
                    if (mode == 0) {
                        // Under AI control, a kind -4 actor rides on the current actor's animation
                        // 5. It is placed at that animator's position plus cellPos and the anchor
                        // of the current frame, with the offset scaled into the active layout.
                        if (!Game.playerControl && Game.currentActor.animator.getAnimation() == 5) {
                            int offsetX = Game.currentActor.cellPos[0] + Game.currentActor.resources.getAnchorX(5, Game.currentActor.animator.getFrame());
                            int offsetY = Game.currentActor.cellPos[1];
                            if (Game.wideLayout) {
                                offsetX = FixedMath.toInt(offsetX * WIDTH);
                                offsetY = FixedMath.toInt(offsetY * HEIGHT);
                            }
                            if (Game.compactLayout) {
                                offsetX = FixedMath.toInt(offsetX * HALF_WIDTH);
                                offsetY = FixedMath.toInt(offsetY * HALF_HEIGHT);
                            }
                            animator.setPosition(Game.currentActor.animator.x + offsetX, Game.currentActor.animator.y + offsetY);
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
                                int sine = FixedMath.mul(deltaX, FixedMath.div(16384, FixedMath.length(deltaX, Game.targetActor.screenY - screenY << 14)));
                                // Each threshold maps to a pair of animation indices mirrored
                                // around 14: the lower one for a target on the left, the higher
                                // one for a target on the right, and 14 when no test passes.
                                // actionTimer holds the chosen index.
                                if (FixedMath.abs(sine) >= FixedMath.sin(FixedMath.toRadians(40))) {
                                    actionTimer = sine < 0 ? 9 : 19;
                                } else if (FixedMath.abs(sine) >= FixedMath.sin(FixedMath.toRadians(50))) {
                                    actionTimer = sine < 0 ? 10 : 18;
                                } else if (FixedMath.abs(sine) >= FixedMath.sin(FixedMath.toRadians(60))) {
                                    actionTimer = sine < 0 ? 11 : 17;
                                } else if (FixedMath.abs(sine) >= FixedMath.sin(FixedMath.toRadians(70))) {
                                    actionTimer = sine < 0 ? 12 : 16;
                                } else if (FixedMath.abs(sine) >= FixedMath.sin(FixedMath.toRadians(80))) {
                                    actionTimer = sine < 0 ? 13 : 15;
                                } else {
                                    actionTimer = 14;
                                }
                                animator.setAnimation(actionTimer, -1);
                            }
                        }
                    } else if (mode == 1) {
                        animator.setPosition(screenX, screenY);
                    }
                    if (Game.wideLayout) {
                        // Scale is applied only for this draw; setScale(-1) after animator.draw
                        // puts back the unscaled state.
                        animator.setScale(FixedMath.toInt(100 * WIDTH));
                    }
                    // Mode 4 renders the ground layer in place of the sprite.
                    if (mode == 4) {
                        groundLayer.rasterize();
                        groundLayer.renderDefault();
                        return;
                    }
                    if (Game.compactLayout) {
                        animator.setScale(FixedMath.toInt(100 * HALF_WIDTH));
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
                        FixedMath.setClip(0, 92, 176, 128);
                    }
                    GameCanvas self = this;
                    if (!hidden) {
                        // Every point is drawn with the size of the actor's current frame.
                        int frameWidth = self.resources.getFrameWidth(self.frame);
                        int frameHeight = self.resources.getFrameHeight(self.frame);
                        for (int index = 0; index < self.bufferIndex; ++index) {
                            if (!Game.wideLayout) {
                                // Buffered coordinates are scaled by HALF_RANGE and y is negated,
                                // so positive y runs up the screen. The tile offset is then
                                // applied as for actor positions.
                                int drawX = FixedMath.toInt(FixedMath.mul(self.buffers[index].xCoord, FixedPointConstants.HALF_RANGE)) - tileX[self.tileIndex];
                                int drawY = -FixedMath.toInt(FixedMath.mul(self.buffers[index].yCoord, FixedPointConstants.HALF_RANGE)) + tileY[self.tileIndex];
                                self.resources.drawFrame(FixedMath.graphics, self == highlighted ? 14 : 1, drawX, drawY, 0, frameWidth, frameHeight);
                            } else if (Game.wideLayout) {
                                // Wide layout: work out the default pixel position first, then
                                // scale it by WIDTH/HEIGHT and add the same -10/+100 shift used
                                // for actor positions.
                                int drawX = FixedMath.toInt((FixedMath.toInt(FixedMath.mul(self.buffers[index].xCoord, FixedPointConstants.HALF_RANGE)) - tileX[self.tileIndex]) * WIDTH);
                                int drawY = FixedMath.toInt((-FixedMath.toInt(FixedMath.mul(self.buffers[index].yCoord, FixedPointConstants.HALF_RANGE)) + tileY[self.tileIndex]) * HEIGHT);
                                drawX -= 10;
                                drawY += 100;
                                self.resources.drawFrame(FixedMath.graphics, self == highlighted ? 15 : 7, drawX, drawY, 0, frameWidth, frameHeight);
                            }
                        }
                        if (self.selectedUnit > 0) {
                            if (!Game.wideLayout) {
                                int drawX = FixedMath.toInt(FixedMath.mul(self.buffers[self.selectedUnit].xCoord, FixedPointConstants.HALF_RANGE)) - tileX[self.tileIndex];
                                int drawY = -FixedMath.toInt(FixedMath.mul(self.buffers[self.selectedUnit].yCoord, FixedPointConstants.HALF_RANGE)) + tileY[self.tileIndex];
                                // Forcing animation 0 (1 in the wide layout) while keeping the
                                // current frame number means the animation does not restart each
                                // time it is switched.
                                if (self.animator.getAnimation() != 0) {
                                    int currentFrame = self.animator.getFrame();
                                    self.animator.setAnimation(0, 1);
                                    self.animator.setFrame(currentFrame);
                                }
                                self.animator.setPosition(drawX, drawY);
                                self.animator.draw();
                            } else {
                                int drawX = FixedMath.toInt((FixedMath.toInt(FixedMath.mul(self.buffers[self.selectedUnit].xCoord, FixedPointConstants.HALF_RANGE)) - tileX[self.tileIndex]) * WIDTH);
                                int drawY = FixedMath.toInt((-FixedMath.toInt(FixedMath.mul(self.buffers[self.selectedUnit].yCoord, FixedPointConstants.HALF_RANGE)) + tileY[self.tileIndex]) * HEIGHT);
                                drawX -= 10;
                                drawY += 100;
                                if (self.animator.getAnimation() != 1) {
                                    int currentFrame = self.animator.getFrame();
                                    self.animator.setAnimation(1, 1);
                                    self.animator.setFrame(currentFrame);
                                }
                                self.animator.setPosition(drawX, drawY);
                                self.animator.draw();
                            }
                        }
                    }
                    if (Game.compactLayout) {
                        FixedMath.setClip(0, 0, 176, 220);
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
                // Kind -1 is scaled in the wide and compact layouts and rotated by angle2 only in
                // the default layout. Scale, rotation and effects are all reset after the draw.
                if (!hidden && animator != null) {
                    if (Game.wideLayout) {
                        animator.setPosition(screenX, screenY);
                        animator.setScale(FixedMath.toInt(100 * WIDTH));
                    } else if (Game.compactLayout) {
                        animator.setPosition(screenX, screenY);
                        animator.setScale(FixedMath.toInt(100 * HALF_WIDTH));
                    } else {
                        animator.setPosition(screenX, screenY);
                        animator.setRotation(angle2);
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
                    // Wide layout: a kind 4 actor on tile 4 with charge above 104 is painted with
                    // the scaling effect, and only while visible.
                    if (charge > 104 && tileIndex == 4) {
                        if (!hidden) {
                            FixedMath.beginEffect(11);
                            FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * WIDTH));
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
                        FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * WIDTH));
                        Animator.drawSprite(0, resources, frame, screenX, screenY, 0, false);
                        FixedMath.endEffect(11);
                        return;
                    }
                    if (tileIndex == 5) {
                        // Redraw the sprite only where it overlaps the ground layer of another actor.
                        GameCanvas other = actorLists[1];
                        // The sprite box is bounds scaled by the layout factors. The ground layer
                        // of any other actor (kind 7 excluded) that intersects it gets the sprite
                        // redrawn, clipped to the intersection. For a sprite spanning x 10 to 30
                        // and a layer spanning 20 to 50, the clip runs from 20 to 30: 11 pixels,
                        // since both edges are inclusive.
                        int left = screenX + FixedMath.toInt(bounds[0] * WIDTH);
                        int top = screenY + FixedMath.toInt(bounds[1] * HEIGHT);
                        int right = left + FixedMath.toInt(bounds[2] * WIDTH);
                        int bottom = top + FixedMath.toInt(bounds[3] * HEIGHT);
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
                                        FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * WIDTH));
                                        resources.drawFrame(FixedMath.graphics, frame, screenX, screenY, 0, resources.getFrameWidth(frame), resources.getFrameHeight(frame));
                                        FixedMath.endEffect(11);
                                    }
                                }
                                other = other.nextActor;
                            }
                        }
                        // The overlap clips are cleared once every actor has been checked.
                        FixedMath.setClip(0, 0, 176, 220);
                        return;
                    }
                    return;
                } else {
                    if (Game.compactLayout) {
                        if (!hidden && tileIndex != 5) {
                            return;
                        }
                        return;
                    }
                    // Default layout: on tiles other than 0 and 1 the frame is drawn normally. In
                    // game state 4 or scene types 2, 6 and 8, the sprite is instead drawn through
                    // drawSprite at the unshifted pixel position, whether or not hidden is set.
                    if (tileIndex != 0 && tileIndex != 1) {
                        if (Game.gameState != 4 && Game.sceneType != 2 && Game.sceneType != 8 && Game.sceneType != 6) {
                            if (!hidden) {
                                resources.drawFrame(FixedMath.graphics, frame, screenX, screenY, 0, resources.getFrameWidth(frame), resources.getFrameHeight(frame));
                                return;
                            }
                            return;
                        }
                        Animator.drawSprite(0, resources, frame, FixedMath.toInt(posX), FixedMath.toInt(posY), 0, false);
                        return;
                    }
                    // On tiles 0 and 1 the sprite is painted only while hidden is set.
                    if (hidden) {
                        Animator.drawSprite(0, resources, frame, FixedMath.toInt(posX), FixedMath.toInt(posY), 0, false);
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
                        FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * HALF_WIDTH));
                        resources.drawFrameDefault(FixedMath.graphics, frame, screenX, screenY, 0);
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
                    FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * WIDTH));
                    Animator.drawSprite(0, resources, frame, screenX, screenY, 0, false);
                    FixedMath.endEffect(11);
                    return;
                }
                return;
            case 8:
                if (!hidden) {
                    // The gauge needs a range above the base reach, and either a non-zero aim mode
                    // or some aim power.
                    if (gauge != null && range > FixedMath.mul(19096, FixedPointConstants.HALF_RANGE) && (Game.aimMode != 0 || Game.aimPower > 0)) {
                        gauge.rasterize();
                        // Dots 3 to 14 are spaced by one eighteenth of the reversed aim vector.
                        // Starting at 3 leaves a gap of two steps next to the origin.
                        int stepX = -aimDX / 18;
                        int stepY = -aimDY / 18;
                        if (Game.aimPower > 0) {
                            // Power from 1 to 5 blends the step length: (range*p/5 + base*(5-p)/5)
                            // divided by the larger constant. At p=5 only range counts; at p=1 the
                            // result is one fifth range and four fifths base.
                            int ratio = FixedMath.div(range * Game.aimPower / 5 + FixedMath.mul(19096, FixedPointConstants.HALF_RANGE) * (5 - Game.aimPower) / 5, FixedMath.mul(53196, FixedPointConstants.HALF_RANGE));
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
                            animator.setScale(FixedMath.toInt(100 * WIDTH));
                        } else if (Game.compactLayout) {
                            animator.setScale(FixedMath.toInt(100 * HALF_WIDTH));
                        }
                        // Phase 1 uses ammo in place of posX, converted by the same per-layout
                        // rules as the actor position.
                        if (phase == 1) {
                            if (Game.wideLayout) {
                                int drawX = FixedMath.toInt(FixedMath.mul(ammo, WIDTH)) - 10;
                                int drawY = FixedMath.toInt(FixedMath.mul(posY, HEIGHT)) + 100;
                                animator.setPosition(drawX, drawY);
                            } else if (Game.compactLayout) {
                                int drawX = FixedMath.toInt(FixedMath.mul(ammo, HALF_WIDTH)) + 11;
                                int drawY = FixedMath.toInt(FixedMath.mul(posY, HALF_HEIGHT)) + 11;
                                animator.setPosition(drawX, drawY);
                            } else {
                                int drawX = FixedMath.toInt(ammo) - tileX[tileIndex];
                                int drawY = FixedMath.toInt(posY) - 360 + tileY[tileIndex];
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
                            int labelDrawX = screenX + labelX;
                            int labelDrawY = screenY + labelY;
                            FixedMath.drawImage(FixedMath.graphics, image, labelDrawX, labelDrawY, 3, false);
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
                    if (kind == 11 && bonus != 0 && Game.clipY >= 0) {
                        int clipHeight;
                        if (Game.wideLayout) {
                            clipHeight = FixedMath.toInt(FixedMath.mul(Game.clipY, HEIGHT)) + 100;
                        } else if (Game.compactLayout) {
                            clipHeight = FixedMath.toInt(FixedMath.mul(Game.clipY, HALF_HEIGHT)) + 11;
                        } else {
                            clipHeight = FixedMath.toInt(Game.clipY) - 360 + tileY[tileIndex];
                        }
                        FixedMath.setClip(0, 0, 176, clipHeight);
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
                        FixedMath.setClip(0, 0, 176, 220);
                    }
                    return;
                }
                return;
            case 14:
                if (!hidden) {
                    if (Game.compactLayout) {
                        updateFrame();
                    }
                    // The ground layer goes first, and the collider is drawn on top at the tile
                    // offset.
                    groundLayer.rasterize();
                    groundLayer.renderDefault();
                    collider.draw(tileX[tileIndex], tileY[tileIndex]);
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
                    animator.setScale(FixedMath.toInt(100 * WIDTH));
                    animator.draw();
                    animator.setScale(-1);
                    return;
                }
                if (!Game.wideLayout && !hidden && Game.compactLayout) {
                    animator.setPosition(screenX, screenY);
                    animator.setScale(FixedMath.toInt(100 * HALF_WIDTH));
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
                        resources.drawFrameScaled(FixedMath.graphics, frame, screenX, screenY, 0, FixedMath.toInt(100 * WIDTH));
                        return;
                    }
                    if (Game.compactLayout) {
                        resources.drawFrameScaled(FixedMath.graphics, frame, screenX, screenY, 0, FixedMath.toInt(100 * HALF_WIDTH));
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
                    // The shift is params[4] along the direction chosen by kind2, halved before
                    // drawing. For example, kind2 5 with params[4] 20 moves the frame 10 pixels
                    // left in the default layout.
                    if (kind2 == 0) {
                        shiftY = params[4];
                    } else if (kind2 == 5) {
                        shiftX = -params[4];
                    } else if (kind2 == 3) {
                        shiftY = -params[4];
                    } else {
                        shiftX = params[4];
                    }
                    if (!Game.wideLayout) {
                        if (Game.compactLayout) {
                            screenX += FixedMath.toInt((shiftX >> 1) * HALF_WIDTH);
                            screenY += FixedMath.toInt((shiftY >> 1) * HALF_WIDTH);
                            FixedMath.beginEffect(11);
                            FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * WIDTH));
                            // params[9] offsets the frame index, while the size is still taken
                            // from the base frame.
                            resources.drawFrame(FixedMath.graphics, frame + params[9], screenX, screenY, kind2, resources.getFrameWidth(frame), resources.getFrameHeight(frame));
                            FixedMath.endEffect(11);
                        } else {
                            screenX += shiftX >> 1;
                            screenY += shiftY >> 1;
                            resources.drawFrame(FixedMath.graphics, frame + params[9], screenX, screenY, kind2, resources.getFrameWidth(frame), resources.getFrameHeight(frame));
                        }
                    } else {
                        screenX += FixedMath.toInt((shiftX >> 1) * WIDTH);
                        screenY += FixedMath.toInt((shiftY >> 1) * WIDTH);
                        FixedMath.beginEffect(11);
                        FixedMath.setEffectParam(11, 1, FixedMath.toInt(100 * WIDTH));
                        resources.drawFrame(FixedMath.graphics, frame + params[9], screenX, screenY, kind2, resources.getFrameWidth(frame), resources.getFrameHeight(frame));
                        FixedMath.endEffect(11);
                    }
                    // The Animator sprite sits 75 minus params[4] away from the frame along the
                    // kind2 direction, scaled by the layout factor.
                    if (animator.getSprite() != null) {
                        if (kind2 == 0) {
                            int extent;
                            if (Game.wideLayout) {
                                extent = FixedMath.toInt((75 - params[4]) * WIDTH);
                            } else {
                                extent = 75 - params[4];
                            }
                            if (Game.compactLayout) {
                                extent = FixedMath.toInt((75 - params[4]) * HALF_WIDTH);
                            }
                            // A positive extent puts the sprite below the frame, and clipping to
                            // rows 0 through screenY hides it. A negative extent in mode 1 or 2
                            // fills a bar across the gap: with params[4] 80 in the default layout,
                            // extent is -5 and the bar starts 3 pixels left of screenX at
                            // screenY-5, 7 wide and 6 tall.
                            if (extent > 0) {
                                FixedMath.setClip(0, 0, 176, screenY + 1);
                            } else if ((mode == 1 || mode == 2) && extent < 0) {
                                FixedMath.setColor(-12007176);
                                int barOffset;
                                int barWidth;
                                if (Game.wideLayout) {
                                    barOffset = FixedMath.toInt(-4 * WIDTH) + 1;
                                    barWidth = FixedMath.toInt(7 * WIDTH);
                                } else {
                                    barOffset = -3;
                                    barWidth = 7;
                                    if (Game.compactLayout) {
                                        barOffset = FixedMath.toInt(-4 * HALF_WIDTH) + 1;
                                        barWidth = FixedMath.toInt(7 * HALF_WIDTH);
                                    }
                                }
                                FixedMath.fillRect(screenX + barOffset, screenY + extent, barWidth, -extent + 1);
                            }
                            animator.setPosition(screenX, screenY + extent);
                            if (Game.wideLayout) {
                                animator.setScale(FixedMath.toInt(100 * WIDTH));
                            } else if (Game.compactLayout) {
                                animator.setScale(FixedMath.toInt(100 * HALF_WIDTH));
                            }
                        } else if (kind2 == 5) {
                            int extent;
                            if (Game.wideLayout) {
                                extent = -FixedMath.toInt((75 - params[4]) * WIDTH);
                            } else {
                                extent = -(75 - params[4]);
                            }
                            if (Game.compactLayout) {
                                extent = -FixedMath.toInt((75 - params[4]) * HALF_WIDTH);
                            }
                            // Mirror of the +y case for -x: a negative extent puts the sprite left
                            // of the frame, where the clip hides it. A positive extent draws a bar
                            // rightward from screenX, extent-1 pixels long.
                            if (extent < 0) {
                                FixedMath.setClip(screenX - 1, 0, 176 - screenX + 1, 220);
                            } else if ((mode == 1 || mode == 2) && extent > 0) {
                                FixedMath.setColor(-12007176);
                                int barOffset;
                                int barWidth;
                                if (Game.wideLayout) {
                                    barOffset = FixedMath.toInt(-4 * WIDTH) + 1;
                                    barWidth = FixedMath.toInt(7 * WIDTH);
                                } else {
                                    barOffset = -3;
                                    barWidth = 7;
                                    if (Game.compactLayout) {
                                        barOffset = FixedMath.toInt(-4 * HALF_WIDTH) + 1;
                                        barWidth = FixedMath.toInt(7 * HALF_WIDTH);
                                    }
                                }
                                FixedMath.fillRect(screenX, screenY + barOffset, extent - 1, barWidth);
                            }
                            // The wide and compact layouts place the sprite one pixel off the
                            // default position on both axes.
                            if (Game.wideLayout) {
                                animator.setScale(FixedMath.toInt(100 * WIDTH));
                                animator.setPosition(screenX + extent - 1, screenY + 1);
                            } else if (Game.compactLayout) {
                                animator.setScale(FixedMath.toInt(100 * HALF_WIDTH));
                                animator.setPosition(screenX + extent - 1, screenY + 1);
                            } else {
                                animator.setPosition(screenX + extent, screenY);
                            }
                        } else if (kind2 == 3) {
                            int extent;
                            if (Game.wideLayout) {
                                extent = -FixedMath.toInt((75 - params[4]) * WIDTH);
                            } else {
                                extent = -(75 - params[4]);
                            }
                            if (Game.compactLayout) {
                                extent = -FixedMath.toInt((75 - params[4]) * HALF_WIDTH);
                            }
                            // Mirror for -y: a negative extent hides the sprite above screenY, and
                            // a positive extent draws a bar downward extent+1 rows tall.
                            if (extent < 0) {
                                FixedMath.setClip(0, screenY - 1, 176, 220 - screenY + 1);
                            } else if ((mode == 1 || mode == 2) && extent > 0) {
                                FixedMath.setColor(-12007176);
                                int barOffset;
                                int barWidth;
                                if (Game.wideLayout) {
                                    barOffset = FixedMath.toInt(-4 * WIDTH) + 1;
                                    barWidth = FixedMath.toInt(7 * WIDTH);
                                } else {
                                    barOffset = -3;
                                    barWidth = 7;
                                    if (Game.compactLayout) {
                                        barOffset = FixedMath.toInt(-4 * HALF_WIDTH) + 1;
                                        barWidth = FixedMath.toInt(7 * HALF_WIDTH);
                                    }
                                }
                                FixedMath.fillRect(screenX + barOffset, screenY, barWidth, extent + 1);
                            }
                            if (Game.wideLayout) {
                                animator.setScale(FixedMath.toInt(100 * WIDTH));
                                animator.setPosition(screenX, screenY + extent - 1);
                            } else if (Game.compactLayout) {
                                animator.setScale(FixedMath.toInt(100 * HALF_WIDTH));
                                animator.setPosition(screenX, screenY + extent - 1);
                            } else {
                                animator.setPosition(screenX, screenY + extent);
                            }
                        } else {
                            int extent;
                            if (Game.wideLayout) {
                                extent = FixedMath.toInt((75 - params[4]) * WIDTH);
                            } else {
                                extent = 75 - params[4];
                            }
                            if (Game.compactLayout) {
                                extent = FixedMath.toInt((75 - params[4]) * HALF_WIDTH);
                            }
                            // Default +x direction: a positive extent hides the sprite right of
                            // screenX, and a negative extent draws a bar to the left covering the
                            // gap.
                            if (extent > 0) {
                                FixedMath.setClip(0, 0, screenX + 1, 220);
                            } else if ((mode == 1 || mode == 2) && extent < 0) {
                                FixedMath.setColor(-12007176);
                                int barOffset;
                                int barWidth;
                                if (Game.wideLayout) {
                                    barOffset = FixedMath.toInt(-4 * WIDTH) + 1;
                                    barWidth = FixedMath.toInt(7 * WIDTH);
                                } else {
                                    barOffset = -3;
                                    barWidth = 7;
                                    if (Game.compactLayout) {
                                        barOffset = FixedMath.toInt(-4 * HALF_WIDTH) + 1;
                                        barWidth = FixedMath.toInt(7 * HALF_WIDTH);
                                    }
                                }
                                FixedMath.fillRect(screenX + extent, screenY + barOffset, -extent + 1, barWidth);
                            }
                            if (Game.wideLayout) {
                                animator.setScale(FixedMath.toInt(100 * WIDTH));
                                animator.setPosition(screenX + extent - 1, screenY + 1);
                            } else if (Game.compactLayout) {
                                animator.setScale(FixedMath.toInt(100 * HALF_WIDTH));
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
                        FixedMath.setClip(0, 0, 176, 220);
                        return;
                    }
                }
                return;
            case 29:
                if (pendingValue > 0) {
                    // The base point is the position plus the camera offset shifted into fixed
                    // point, plus the vertical scroll.
                    int baseX = posX + (cameraOffset[0] << 14);
                    int baseY = posY + (cameraOffset[1] << 14) + Game.scrollY;
                    gauge.rasterize();
                    // Reach grows linearly with pendingValue. One eighteenth of it, as a leftward
                    // vector turned by drawQuad, is the dot spacing, and dots 3 to 14 are stamped
                    // from the base point.
                    int reach = FixedMath.mul(FixedMath.mul(pendingValue, 34100) + 19096, FixedPointConstants.HALF_RANGE);
                    Vec2 step = drawQuad.transform(Vec2.create(-reach / 18, 0));
                    for (int dot = 3; dot <= 14; dot++) {
                        gauge.render(FixedMath.toInt(baseX + step.xCoord * dot), FixedMath.toInt(baseY + step.yCoord * dot));
                    }
                }
                // The effect layer shows when no unit is active or when the active unit is
                // attacking.
                if (Game.activeUnit == null || Game.activeUnit.attacking) {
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
                FixedMath.setClip(0, 0, 176, 220);
                return;
            } catch (NullPointerException caught) {
                NullPointerException rethrown = caught;
                throw caught;
            }
        }
    }
}
