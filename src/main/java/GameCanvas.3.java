/*
 * Runs one frame of behaviour for an actor, chosen by its kind and state. updateState first copies
 * the physics body's position into screen-space posX/posY and kills any actor that leaves the
 * level rectangle. It then runs a per-kind state machine, and finally advances the animator. The
 * kinds cover bodies that fly an arc to a target point and snap there, path followers, areas that
 * push nearby bodies, timed fans, pickups, breakables, and a scripted arm that holds and then
 * releases Game.projectile. Actors sit on doubly linked lists joined through next/prev, and they
 * change list through unlink followed by insertActor, usually after listState has been set. Static
 * fields such as drawOffset, blinkTimer and releaseDelay are shared by every actor. Pooled Vec2
 * and AffineMatrix values are obtained and released within the same step.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

final class GameCanvas extends Canvas implements BalanceTables, SizeConstants, FixedPointConstants, Runnable {
    static GameCanvas[] actorTable;
    private static boolean globalFlag;
    static int[] spawnData;
    static int[] typeData;
    static int[] stateData;
    static int[] frameData;
    /**
     * List head that updateState only uses for rotateList and accept; kind 9 actors call
     * rotateList when they first wake, and also when they die without ever having woken.
     */
    static GameCanvas activeList;
    static GameCanvas inactiveList;
    static boolean exitRequested;
    private Vec2[] points;
    /**
     * Neighbour links of the list the actor is in; unlink and insertActor rewrite them whenever an
     * actor changes list.
     */
    GameCanvas next;
    GameCanvas prev;
    static int globalCounter;
    static int sequence;
    /**
     * Shared countdown for the kind 29 release: it is reloaded from params[8] every frame while
     * the arm unwinds, and it fires Game.projectile when it is decremented to exactly 0. It stops
     * decrementing once it reaches -7.
     */
    private static int releaseDelay;
    GameCanvas owner;
    int id;
    int kind;
    /**
     * Screen-space position rebuilt from the body every frame while a body exists. The y value is
     * 5898240 minus the scaled world y, so the vertical axis is flipped relative to the physics
     * world.
     */
    int posX;
    int posY;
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
    Config animResource;
    int width;
    /**
     * Offsets that kind -4 reads from the player; they are shifted left by 14 before being added
     * to posX/posY. Kind 8 reloads them from animResource entry 55.
     */
    private int[] frameRect;
    /**
     * Shared pixel offsets: kind 29 adds them to its screen position, and kind 9 adds
     * drawOffset[1] to the player's y when aiming its launch.
     */
    static int[] drawOffset;
    Body body;
    /**
     * Second body whose frame and collider define the push region for kind 14.
     */
    Body areaBody;
    private Shape shape;
    /**
     * Rotation rebuilt each frame by kind 29 from params[4] and progress; it orients the drawn
     * parts and the projectile's launch velocity.
     */
    AffineMatrix rotation;
    /**
     * Path endpoints. For kinds 11, 12 and 16 pathEnd is the pivot and pathStart - pathEnd is the
     * arm; in the rectangle states they are opposite corners.
     */
    private Vec2 pathStart;
    private Vec2 pathEnd;
    /**
     * Point where the flight states snap the body and fix it in place once it arrives.
     */
    private Vec2 target;
    static Bounds bounds;
    /**
     * Kind 9 in state 2 only loses health or wakes when contacts is positive and fallTime is at
     * least 1.
     */
    int contacts;
    /**
     * Positive or -1 means alive for the off-level check, and 0 starts a kind's dying sequence.
     * Kind 9 drains it by frame time, and kind 18 treats a value of 1 as "not collected yet".
     */
    int health;
    int variant;
    /**
     * Value written just before insertActor(this, 1): 1 for kind -4 after its landing animation, 3
     * when an exit is requested, and 4 for actors that have started dying.
     */
    private int listState;
    int subtype;
    boolean triggered;
    /**
     * Set on the first hit, first push or fall-off. The first time it is set,
     * activeList.rotateList runs once, and kind 9 then switches to its hit animations.
     */
    private boolean awake;
    /**
     * When true, a kind 9 actor falling off the level earns no achievement.
     */
    private boolean noAward;
    /**
     * Marks that the one-time death actions (score, sound, animation swap) have run. Later frames
     * only wait for the animation to end or for the next frame before moving the actor to list 3.
     */
    boolean dying;
    /**
     * Accumulates frame time while the body has positive weight; kind 9 dies when it passes
     * Game.maxFallTime, and it needs at least 1 before contact damage applies.
     */
    int fallTime;
    int lastWorldX;
    int lastWorldY;
    int timer;
    /**
     * Kind -1 subtracts it from timer each frame; kind 9 with subtype 7 dies once it reaches 9.
     */
    int step;
    int state;
    /**
     * Added to angle each frame. Kinds 11 and 12 wrap angle back by 16384 once it passes 16384,
     * and kind 16 clamps it between 0 and 4096.
     */
    private int angleSpeed;
    private int angle;
    /**
     * Base body angle that the rotating path states steer toward, and the hold time that kind 16
     * reloads into timer.
     */
    private int extraParam;
    /**
     * Per-kind strength: push magnitude for kinds 14, 15 and 27, speed cap for kind 17, score
     * value for kinds 18 and 20, and arm tension for kind 29, which counts down to 0 on release.
     */
    int power;
    /**
     * Forces health to 0 every frame while a body exists.
     */
    boolean doomed;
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
    /**
     * Actors tested each frame by the area kinds 14, 15 and 27. Null entries and actors without a
     * body are skipped.
     */
    private Vector targets;
    ProjectileGroup projectiles;
    /**
     * Image parts drawn by kind 29: the base, the tip and arm placed along rotation, and the pivot
     * drawn with an extra tension rotation.
     */
    private RotatedImageCache baseImage;
    private RotatedImageCache armImage;
    private RotatedImageCache tipImage;
    private RotatedImageCache pivotImage;
    private static int cooldown;
    /**
     * Shared by every kind 8 actor: it cycles from 0 to 1500 only while Game.gameMode is 1, and is
     * held at 0 otherwise.
     */
    private static int blinkTimer;
    private int _n;

    /**
     * Runs one simulation frame for this actor. It syncs position from the body, applies the
     * off-level kill, runs the kind's branch, then advances the animator by MathUtil.frameTime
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
            lastWorldX = posX = MathUtil.mul(position.x, FixedPointConstants.WORLD_SCALE);
            lastWorldY = posY = 5898240 - MathUtil.mul(position.y, FixedPointConstants.WORLD_SCALE);
            // The position vector is handed back with release once its coordinates have been
            // copied.
            position.release();
            // Leaving the level area kills the actor
            if ((health > 0 || health == -1) && (lastWorldY > 5898240 || lastWorldX > 36044800 || lastWorldX < -6553600)) {
                health = 0;
                fellOff = 1;
                // A kind 9 actor that falls off before ever being hit, while in its physics state
                // 2, counts as woken. It rotates the active list and awards an achievement unless
                // it has subtype 8, the game is in practice mode, or noAward is set.
                if (kind == 9 && !awake && state == 2) {
                    awake = true;
                    activeList.rotateList();
                    if (subtype != 8 && !Game.practiceMode && !noAward) {
                        Game.awardAchievement(2108);
                    }
                }
            }
            if (doomed) {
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
                                    setScreenPos((Game.player.frameRect[0] << 14) + Game.player.posX, (Game.player.frameRect[1] << 14) + Game.player.posY);
                                    moveTo(MathUtil.mul(Game.team[Game.currentIndex].target.x, FixedPointConstants.WORLD_SCALE) + 983040 + (width / 2 << 14),
                                            5898240 - MathUtil.mul(Game.team[Game.currentIndex].target.y, FixedPointConstants.WORLD_SCALE), 1200);
                                    animation = 24;
                                    animator.play(animation, -1);
                                }
                                break;
                            }
                            // After landing, an exit request moves the actor into list slot 1 with
                            // listState 3, unless it is already marked dying (listState 4).
                            if (exitRequested && listState != 4) {
                                unlink();
                                listState = 3;
                                insertActor(this, 1);
                                break;
                            }
                            // Animations 9 to 19 are replaced by a single play of 20, and the
                            // actor is reinserted with listState 1; otherwise the idle loop 7
                            // restarts whenever the current animation ends.
                            if (animation >= 9 && animation <= 19) {
                                animation = 20;
                                animator.play(animation, 1);
                                unlink();
                                listState = 1;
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
                    dodge(700, sequence++);
                    triggered = !triggered;
                    break;
                }
                // Flight toward target. It continues while the horizontal gap is at least 64 and
                // the body still moves toward it: dx * sign(vx) >= 0. For example, dx = 100 with
                // vx > 0 keeps flying, while dx = 100 with vx < 0 has passed the target and snaps.
                if (state == 1) {
                    int dx;
                    if (MathUtil.abs(dx = target.x - this.body.frame.position.x) >= 64 && dx * (this.body.velocity.x < 0 ? -1 : 1) >= 0) {
                        // If this step would overshoot horizontally, both velocity components are
                        // set proportional to the remaining offset so the body closes in;
                        // otherwise vy keeps losing 327680 * TIME_STEP per step.
                        if (MathUtil.abs(dx) < MathUtil.abs(MathUtil.mul(this.body.velocity.x, FixedPointConstants.TIME_STEP))) {
                            this.body.velocity.x = MathUtil.mul(dx, 344064);
                            this.body.velocity.y = MathUtil.mul(target.y - this.body.frame.position.y, 344064);
                            break;
                        }
                        this.body.velocity.y -= MathUtil.mul(327680, FixedPointConstants.TIME_STEP);
                        break;
                    }
                    // Arrival: the body is snapped to target, stopped and fixed, and the landing
                    // screen position is stored in params[1] and params[2]. Setting Game.landed
                    // moves the resting state into its post-landing branch.
                    this.body.setTransform(target, 0);
                    this.body.velocity.setZero();
                    this.body.angularVelocity = 0;
                    this.body.setFixed(true);
                    state = 0;
                    animation = 7;
                    animator.play(animation, -1);
                    params[1] = MathUtil.toInt(posX);
                    params[2] = MathUtil.toInt(posY);
                    Game.landed = true;
                    break;
                }
                // Vertical settle onto target. It snaps once the body is falling (vy < 0) and sits
                // less than 64 above the target or below it; otherwise the same overshoot test as
                // the flight branch is applied to y only.
                if (state == 4) {
                    int dy = target.y - this.body.frame.position.y;
                    if (this.body.velocity.y < 0 && dy > -64) {
                        this.body.setTransform(target, 0);
                        this.body.velocity.setZero();
                        this.body.angularVelocity = 0;
                        this.body.setFixed(true);
                        state = 0;
                        break;
                    }
                    int stepY;
                    if ((stepY = MathUtil.mul(this.body.velocity.y, FixedPointConstants.TIME_STEP)) < 0 && dy > stepY) {
                        this.body.velocity.y = MathUtil.mul(target.y - this.body.frame.position.y, 344064);
                    } else {
                        this.body.velocity.y -= MathUtil.mul(327680, FixedPointConstants.TIME_STEP);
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
                // explosion chosen by variant / 2. Variants 0 and 1 use animations[42] and sound
                // 19, while variants 2 and 3 use animations[43] and sound 20. The actor then moves
                // to slot 1 as listState 4.
                if (health == 0 && !dying) {
                    Game.addScore(500, MathUtil.toInt(lastWorldX), MathUtil.toInt(lastWorldY));
                    dying = true;
                    animator.setResource(Game.animations[41 + variant / 2 + 1]);
                    animator.play(0, 1);
                    unlink();
                    listState = 4;
                    insertActor(this, 1);
                    Game.playSound(19 + variant / 2, 3);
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
                    // MathUtil.random(0, 2) returns 0, otherwise 3, plus a sound picked by
                    // subtype. When that one-shot ends, the matching loop 2 or 4 takes over.
                    if (awake) {
                        if (animation < 1) {
                            animation = -1;
                            if (MathUtil.random(0, 2) == 0) {
                                animator.playAnimation(1, 1, true);
                            } else {
                                animator.playAnimation(3, 1, true);
                            }
                            if (subtype == 0) {
                                Game.playSound(26, 3);
                            }
                            if (subtype == 1) {
                                Game.playSound(25, 3);
                            }
                            if (subtype == 2) {
                                Game.playSound(25, 3);
                            }
                            if (subtype == 3) {
                                Game.playSound(24, 3);
                            }
                        } else if (animation == 1 && animator.isFinished()) {
                            animation = -1;
                            animator.playAnimation(2, -1, true);
                        } else if (animation == 3 && animator.isFinished()) {
                            animation = -1;
                            animator.playAnimation(4, -1, true);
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
                        Game.addScore(5000, MathUtil.toInt(lastWorldX), MathUtil.toInt(lastWorldY));
                        if (!Game.practiceMode) {
                            Game.killCount++;
                        }
                        if (Game.killCount > 1) {
                            Game.addScore(1000, MathUtil.toInt(lastWorldX), MathUtil.toInt(lastWorldY) - 25);
                            if (Game.killCount > 2) {
                                Game.awardAchievement(2096);
                            }
                        }
                        animator.setResource(Game.animations[1]);
                        animator.play(1, 1);
                        dying = true;
                        unlink();
                        listState = 4;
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
                if (listState == 1) {
                    if (Game.landed) {
                        animator.play(-1, 1);
                    } else if (!Game.landed && animator.getAnimation() == 5) {
                        if (Game.fastForward) {
                            progress += 65536;
                        }
                        frameRect = animResource.getData(55);
                        if (progress > posX) {
                            progress = posX;
                            animator.play(6, 1);
                        }
                    }
                } else if (listState == 4 && animator.isFinished()) {
                    animation = -1;
                }
                if (Game.gameMode != 1) {
                    blinkTimer = 0;
                    break;
                }
                // Wraps from above 1500 back to 0, so the cycle restarts about every 1500 of frame
                // time.
                if ((blinkTimer += MathUtil.frameTime) > 1500) {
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
                            pauseTime -= MathUtil.frameTime;
                            if (pauseTime < 0) {
                                pauseTime = 0;
                            }
                        }
                    } else if (state == 1) {
                        int dx;
                        if (MathUtil.abs(dx = target.x - this.body.frame.position.x) >= 64 && dx * (this.body.velocity.x < 0 ? -1 : 1) >= 0) {
                            if (MathUtil.abs(dx) < MathUtil.abs(MathUtil.mul(this.body.velocity.x, FixedPointConstants.TIME_STEP))) {
                                this.body.velocity.x = MathUtil.mul(dx, 344064);
                                this.body.velocity.y = MathUtil.mul(target.y - this.body.frame.position.y, 344064);
                            } else {
                                this.body.velocity.y -= MathUtil.mul(327680, FixedPointConstants.TIME_STEP);
                            }
                        } else {
                            this.body.setTransform(target, 0);
                            this.body.velocity.setZero();
                            this.body.angularVelocity = 0;
                            this.body.setFixed(true);
                            state = 0;
                            if (Game.team[Game.currentIndex] == this) {
                                animation = 1;
                                Game.turnDone = true;
                                Game.cameraFollow = true;
                                Game.cameraSpeed = MathUtil.mul(19096, FixedPointConstants.WORLD_SCALE);
                                if (Game.turnCount == 0) {
                                    Game.firstTurn = true;
                                }
                                animator.play(1, -1);
                            } else {
                                animator.play(0, -1);
                                pauseTime = 0 > MathUtil.random(0, 450) - MathUtil.frameTime ? 0 : MathUtil.random(0, 450) - MathUtil.frameTime;
                            }
                        }
                    } else if (state == 3) {
                        int dx;
                        if (MathUtil.abs(dx = target.x - this.body.frame.position.x) >= 64 && dx * (this.body.velocity.x < 0 ? -1 : 1) >= 0) {
                            if (MathUtil.abs(dx) < MathUtil.abs(MathUtil.mul(this.body.velocity.x, FixedPointConstants.TIME_STEP))) {
                                this.body.velocity.x = MathUtil.mul(dx, 344064);
                                this.body.velocity.y = MathUtil.mul(target.y - this.body.frame.position.y, 344064);
                            } else {
                                this.body.velocity.y -= MathUtil.mul(327680, FixedPointConstants.TIME_STEP);
                            }
                        } else {
                            // While waiting at target, the actor starts the launcher's animation 8
                            // and launches on the frame that animation reaches its last frame.
                            this.body.setTransform(target, 0);
                            if (Game.launcher.animator.getAnimation() != 8) {
                                Game.launcher.animator.play(8, 1);
                            } else if (Game.launcher.animator.getAnimation() == 8 && Game.launcher.animator.getFrameIndex() >= Game.launcher.animator.getFrameCount() - 1) {
                                // Launch towards the player on a ballistic arc
                                target.x = MathUtil.mul(Game.player.posX + 458752, 682);
                                // The aim point is the player's screen position, shifted by 458752
                                // in x and by drawOffset[1] in y, flipped vertically and
                                // multiplied by 682 to return to body coordinates.
                                target.y = MathUtil.mul(5898240 - (Game.player.posY + (drawOffset[1] << 14)), 682);
                                int offsetX = target.x - this.body.frame.position.x;
                                int offsetY;
                                // offsetY is forced to be zero or negative, so the square root
                                // argument -2 * 327680 * offsetY is never negative, whichever side
                                // of the target the body is on.
                                if ((offsetY = target.y - this.body.frame.position.y) > 0) {
                                    offsetY = -offsetY;
                                }
                                // vy is the speed needed to rise a height of |offsetY| against the
                                // same 327680 decrement the flight branch applies, less half a
                                // step's decrement. vx is then 327680 * offsetX / vy, and
                                // flightTime = offsetX / vx is the matching time, which spreads
                                // Physics.angularFactor of rotation over the flight.
                                this.body.velocity.y = MathUtil.sqrt(-2 * MathUtil.mul(327680, offsetY)) - MathUtil.mul(327680, FixedPointConstants.TIME_STEP) / 2;
                                this.body.velocity.x = MathUtil.div(MathUtil.mul(327680, offsetX), this.body.velocity.y);
                                int flightTime = MathUtil.div(offsetX, this.body.velocity.x);
                                this.body.angularVelocity = MathUtil.div(Physics.angularFactor, flightTime);
                                // The body is woken and released from its fixed state before
                                // entering flight state 1, so that it actually moves.
                                this.body.activate();
                                this.body.setFixed(false);
                                state = 1;
                                animator.play(9, 1);
                            }
                        }
                    } else if (state == 4) {
                        // Same vertical settle as kind -4. On arrival the current team member
                        // plays animation 1, and others play 0.
                        int dy = target.y - this.body.frame.position.y;
                        if (this.body.velocity.y < 0 && dy > -64) {
                            this.body.setTransform(target, 0);
                            this.body.velocity.setZero();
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
                            if ((stepY = MathUtil.mul(this.body.velocity.y, FixedPointConstants.TIME_STEP)) < 0 && dy > stepY) {
                                this.body.velocity.y = MathUtil.mul(target.y - this.body.frame.position.y, 344064);
                            } else {
                                this.body.velocity.y -= MathUtil.mul(327680, FixedPointConstants.TIME_STEP);
                            }
                        }
                    } else if (state == 2) {
                        // State 2 is free physics: a force against y proportional to weight is
                        // applied each frame, and accept hands this actor to the active list.
                        this.body.applyForce(Vec2.obtain(0, -MathUtil.mul(49152, this.body.getWeight())));
                        Vec2 currentVelocity = this.body.getVelocity();
                        activeList.accept(this);
                        if (contacts > 0 && fallTime >= 1) {
                            if (!awake) {
                                awake = true;
                                activeList.rotateList();
                            }
                            // Damage ticks only while the body is nearly still (squared speed
                            // under 164) or resting on the ground, at 3276 per unit of frame time.
                            // For example, a frame time of 50 removes 163800 health.
                            if (currentVelocity.lengthSquared() < 164 || this.body.inContact && this.body.onGround) {
                                health -= 3276 * MathUtil.frameTime;
                            }
                        }
                        // Subtype 4 drains at twice the rate once awake. Unless it fell off this
                        // frame, it is held at 1 health while it plays animation 3 at speed 1 and
                        // spawns an effect, so its own death animation can finish later.
                        if (subtype == 4) {
                            if (awake) {
                                health -= 3276 * MathUtil.frameTime << 1;
                            }
                            if (health <= 1 && fellOff == 0) {
                                health = 1;
                                if (animation == 4) {
                                    animator.play(3, 1);
                                    animator.setSpeed(1);
                                }
                                triggered = true;
                                spawnAt(MathUtil.toInt(posX), MathUtil.toInt(posY), Game.animations[1], 2, 255, 0);
                            }
                        }
                        if (subtype == 7 && step >= 9) {
                            health = 0;
                        }
                        // Subtype 2, once triggered, is kicked awake with a downward velocity when
                        // its animation has ended and it sleeps, and is pushed with a force at the
                        // bottom of its bounding circle; the same push applies to an awake
                        // untriggered subtype 2.
                        if (subtype == 2 && triggered) {
                            if (animator.isFinished() && this.body.isSleeping()) {
                                this.body.velocity.set(0, -327680);
                                this.body.sleepState = 1;
                            }
                            Vec2 force = Vec2.obtain(0, -163840);
                            Vec2 localBottom = Vec2.obtain(0, -this.body.boundingRadius);
                            Vec2 worldBottom = Frame.toWorld(this.body.frame, localBottom);
                            this.body.applyForceAt(force, worldBottom);
                            force.release();
                            localBottom.release();
                            worldBottom.release();
                        } else if (!awake && currentVelocity.lengthSquared() > 164) {
                            currentVelocity.normalize();
                            this.body.setTransform(this.body.frame.position, MathUtil.atan2(currentVelocity.x, currentVelocity.y));
                        } else if (subtype == 2 && awake) {
                            Vec2 force = Vec2.obtain(0, -163840);
                            Vec2 localBottom = Vec2.obtain(0, -this.body.boundingRadius);
                            Vec2 worldBottom = Frame.toWorld(this.body.frame, localBottom);
                            this.body.applyForceAt(force, worldBottom);
                            force.release();
                            localBottom.release();
                            worldBottom.release();
                        }
                        // Subtype 5 in animation 3 counts timer down per frame and gets a fixed
                        // diagonal velocity on the frame it reaches 0; after the one-shot
                        // animation it loops animation 2.
                        if (subtype == 5 && animation == 3) {
                            timer--;
                            if (timer == 0) {
                                this.body.velocity.set(229376, 229376);
                                this.body.sleepState = 1;
                            }
                            if (animator.isFinished()) {
                                animator.play(2, -1);
                            }
                        }
                        // Triggered subtype 3 is lifted by a force proportional to weight while
                        // timer lasts, and its timer is cut to 0 as soon as vx falls below 311296.
                        if (subtype == 3 && triggered && timer > 0) {
                            timer--;
                            this.body.applyForce(Vec2.obtain(0, MathUtil.mul(147456, this.body.getWeight())));
                            if (this.body.velocity.x < 311296) {
                                timer = 0;
                            }
                        }
                        if (this.body.getWeight() > 0) {
                            fallTime += MathUtil.frameTime;
                            if (fallTime > Game.maxFallTime) {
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
                        if (subtype == 2 && triggered) {
                            if (animator.getAnimation() == 3) {
                                animation = -1;
                                Object unusedObject = null;
                                long unusedValue = 0L;
                                Object unusedHolder = null;
                                Game.lastHitTime = _n();
                                animator.playAnimation(4, -1, true);
                                spawnAt(MathUtil.toInt(posX), MathUtil.toInt(posY), animResource, 5, 255, 20);
                                Game.playSound(12, 4);
                            }
                        } else if (animation < 4 && (subtype != 4 || health != 1) && (subtype != 5 || animation != 3)) {
                            Object unusedObject = null;
                            long unusedValue = 0L;
                            Object unusedHolder = null;
                            Game.lastHitTime = _n();
                            animation = -1;
                            animator.playAnimation(4, -1, true);
                        }
                    }
                    if (animation != animator.getAnimation() || frame != animator.getSpriteFrame()) {
                        animation = animator.getAnimation();
                        frame = animator.getSpriteFrame();
                        loadSprite(frame);
                    }
                    // When subtype 4 finishes animation 3 or 6 it dies and engageTargets runs,
                    // before the death branch on the next frame.
                    if (subtype == 4 && (animation == 3 || animation == 6) && animator.isFinished()) {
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
                        if (subtype == 1 && triggered || subtype == 4) {
                            animator.play(5, 1);
                            animation = 5;
                        } else {
                            animator.setResource(Game.animations[1]);
                            animator.play(1, 1);
                        }
                        dying = true;
                        unlink();
                        listState = 4;
                        insertActor(this, 1);
                        if (subtype != 4 && (subtype != 1 || !triggered)) {
                            Game.playSound(28, 6);
                        }
                        break;
                    }
                    // When the death animation ends, an actor that was never hit while in physics
                    // state 2 rotates the list once more. Subtype 8 leaves its list without being
                    // reinserted into list 3.
                    if (animator.isFinished()) {
                        if (!awake && subtype != 1 && state == 2) {
                            activeList.rotateList();
                        }
                        unlink();
                        if (subtype != 8) {
                            insertActor(this, 3);
                        }
                        return;
                    }
                }
                break;
            case 11:
                // Moves the body along a path spanned by pathStart and pathEnd
                if (!Game.paused) {
                    // Every path state sets the velocity to (desired point - current position) *
                    // 344064, so the body chases a point that moves with angle. State 0 blends the
                    // two ends with weights that always sum to 16384, sliding between pathStart
                    // and pathEnd as the cosine of angle changes.
                    if (state == 0) {
                        int startWeight = (MathUtil.cos(this.angle) >> 1) + 8192;
                        int endWeight = 16384 - startWeight;
                        Vec2 point;
                        Vec2 delta;
                        (delta = (point = Vec2.obtain(MathUtil.mul(startWeight, pathStart.x) + MathUtil.mul(endWeight, pathEnd.x), MathUtil.mul(startWeight, pathStart.y) + MathUtil.mul(endWeight, pathEnd.y)))
                                .minus(this.body.frame.position)).scale(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                    } else if (state == 1) {
                        // States 1 and 2 rotate the arm pathStart - pathEnd about pathEnd by
                        // -angle and +angle, giving circular motion in opposite directions.
                        Vec2 arm = pathStart.minus(pathEnd);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.rotation(-this.angle)).transform(arm)).add(pathEnd);
                        Vec2 delta;
                        (delta = point.minus(this.body.frame.position)).scale(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                        rot.release();
                        arm.release();
                    } else if (state == 2) {
                        Vec2 arm = pathStart.minus(pathEnd);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.rotation(this.angle)).transform(arm)).add(pathEnd);
                        Vec2 delta;
                        (delta = point.minus(this.body.frame.position)).scale(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                        rot.release();
                        arm.release();
                    } else if (state == 3) {
                        Vec2 arm = pathStart.minus(pathEnd);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.rotation(-this.angle)).transform(arm)).add(pathEnd);
                        Vec2 delta;
                        (delta = point.minus(this.body.frame.position)).scale(344064);
                        this.body.setVelocity(delta);
                        // States 3 and 4 also steer the body's rotation toward extraParam minus or
                        // plus angle. The difference is wrapped into -8192..8192 so it turns the
                        // short way; for example, a raw difference of 10000 becomes -6384.
                        int bodyAngle = MathUtil.atan2(-this.body.frame.rotation.column1.x, -this.body.frame.rotation.column1.y);
                        int angleDiff;
                        if ((angleDiff = extraParam - this.angle - bodyAngle) > 8192) {
                            angleDiff -= 16384;
                        } else if (angleDiff < -8192) {
                            angleDiff += 16384;
                        }
                        this.body.setAngularVelocity(MathUtil.mul(MathUtil.mul(angleDiff, 344064), Physics.angularFactor));
                        delta.release();
                        point.release();
                        rot.release();
                        arm.release();
                    } else if (state == 4) {
                        Vec2 arm = pathStart.minus(pathEnd);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.rotation(this.angle)).transform(arm)).add(pathEnd);
                        Vec2 delta;
                        (delta = point.minus(this.body.frame.position)).scale(344064);
                        this.body.setVelocity(delta);
                        int bodyAngle = MathUtil.atan2(-this.body.frame.rotation.column1.x, -this.body.frame.rotation.column1.y);
                        int angleDiff;
                        if ((angleDiff = extraParam + this.angle - bodyAngle) > 8192) {
                            angleDiff -= 16384;
                        } else if (angleDiff < -8192) {
                            angleDiff += 16384;
                        }
                        this.body.setAngularVelocity(MathUtil.mul(MathUtil.mul(angleDiff, 344064), Physics.angularFactor));
                        delta.release();
                        point.release();
                        rot.release();
                        arm.release();
                    } else if (state == 5) {
                        // State 5 is a pendulum: swing is (cos(angle) - 16384) / 8. It is used
                        // both to rotate the arm and as the body's target angle offset.
                        int swing = (MathUtil.cos(this.angle) - 16384) / 8;
                        Vec2 arm = pathStart.minus(pathEnd);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.rotation(swing)).transform(arm)).add(pathEnd);
                        Vec2 delta;
                        (delta = point.minus(this.body.frame.position)).scale(344064);
                        this.body.setVelocity(delta);
                        int bodyAngle = MathUtil.atan2(this.body.frame.rotation.column1.x, this.body.frame.rotation.column1.y);
                        int angleDiff;
                        if ((angleDiff = extraParam + swing - bodyAngle) > 8192) {
                            angleDiff -= 16384;
                        }
                        if (angleDiff < -8192) {
                            angleDiff += 16384;
                        }
                        this.body.setAngularVelocity(MathUtil.mul(MathUtil.mul(angleDiff, 344064), Physics.angularFactor));
                        delta.release();
                        point.release();
                        rot.release();
                        arm.release();
                    } else if (state == 6) {
                        // States 6 and 7 trace the rectangle with corners pathStart and pathEnd.
                        // shareX + shareY is always half of the cycle, so the first two sides fill
                        // angle 0..8192 and the opposite sides fill 8192..16384; state 6 starts
                        // with a vertical side and state 7 with a horizontal one.
                        int spanX = pathEnd.x - pathStart.x;
                        int spanY = pathEnd.y - pathStart.y;
                        int perimeter = 2 * (spanX + spanY);
                        int shareX = MathUtil.div(spanX, perimeter);
                        int shareY = MathUtil.div(spanY, perimeter);
                        Vec2 point = Vec2.obtainZero();
                        if (this.angle < shareY) {
                            point.set(pathStart.x, pathStart.y + MathUtil.mul(spanY, MathUtil.div(this.angle, shareY)));
                        } else if (this.angle < 8192) {
                            point.set(pathStart.x + MathUtil.mul(spanX, MathUtil.div(this.angle - shareY, shareX)), pathEnd.y);
                        } else if (this.angle < shareY + 8192) {
                            point.set(pathEnd.x, pathEnd.y - MathUtil.mul(spanY, MathUtil.div(this.angle - 8192, shareY)));
                        } else {
                            point.set(pathEnd.x - MathUtil.mul(spanX, MathUtil.div(this.angle - 8192 - shareY, shareX)), pathStart.y);
                        }
                        Vec2 delta;
                        (delta = point.minus(this.body.frame.position)).scale(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                    } else if (state == 7) {
                        int spanX = pathEnd.x - pathStart.x;
                        int spanY = pathEnd.y - pathStart.y;
                        int perimeter = 2 * (spanX + spanY);
                        int shareX = MathUtil.div(spanX, perimeter);
                        int shareY = MathUtil.div(spanY, perimeter);
                        Vec2 point = Vec2.obtainZero();
                        // Worked example: spanX = 3 and spanY = 1 give a perimeter of 8, so shareX
                        // is 3/8 and shareY 1/8 in the same units as the 8192 split. State 7 then
                        // moves along the bottom while angle is below shareX, and up the far side
                        // until 8192.
                        if (this.angle < shareX) {
                            point.set(pathStart.x + MathUtil.mul(spanX, MathUtil.div(this.angle, shareX)), pathStart.y);
                        } else if (this.angle < 8192) {
                            point.set(pathEnd.x, pathStart.y + MathUtil.mul(spanY, MathUtil.div(this.angle - shareX, shareY)));
                        } else if (this.angle < shareX + 8192) {
                            point.set(pathEnd.x - MathUtil.mul(spanX, MathUtil.div(this.angle - 8192, shareX)), pathEnd.y);
                        } else {
                            point.set(pathStart.x, pathEnd.y - MathUtil.mul(spanY, MathUtil.div(this.angle - 8192 - shareX, shareY)));
                        }
                        Vec2 delta;
                        (delta = point.minus(this.body.frame.position)).scale(344064);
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
                // move and instead scales pathEnd each frame.
                if (params[7] == 0) {
                    pathEnd.scale(8192);
                    break;
                }
                if (!Game.paused) {
                    if (state == 0) {
                        int startWeight = (MathUtil.cos(this.angle) >> 1) + 8192;
                        int endWeight = 16384 - startWeight;
                        Vec2 point;
                        Vec2 delta;
                        (delta = (point = Vec2.obtain(MathUtil.mul(startWeight, pathStart.x) + MathUtil.mul(endWeight, pathEnd.x), MathUtil.mul(startWeight, pathStart.y) + MathUtil.mul(endWeight, pathEnd.y)))
                                .minus(this.body.frame.position)).scale(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                    } else if (state == 1) {
                        Vec2 arm = pathStart.minus(pathEnd);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.rotation(-this.angle)).transform(arm)).add(pathEnd);
                        Vec2 delta;
                        (delta = point.minus(this.body.frame.position)).scale(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                        rot.release();
                        arm.release();
                    } else if (state == 2) {
                        Vec2 arm = pathStart.minus(pathEnd);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.rotation(this.angle)).transform(arm)).add(pathEnd);
                        Vec2 delta;
                        (delta = point.minus(this.body.frame.position)).scale(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                        rot.release();
                        arm.release();
                    } else if (state == 3) {
                        Vec2 arm = pathStart.minus(pathEnd);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.rotation(-this.angle)).transform(arm)).add(pathEnd);
                        Vec2 delta;
                        (delta = point.minus(this.body.frame.position)).scale(344064);
                        this.body.setVelocity(delta);
                        int bodyAngle = MathUtil.atan2(-this.body.frame.rotation.column1.x, -this.body.frame.rotation.column1.y);
                        int angleDiff;
                        if ((angleDiff = extraParam - this.angle - bodyAngle) > 8192) {
                            angleDiff -= 16384;
                        } else if (angleDiff < -8192) {
                            angleDiff += 16384;
                        }
                        this.body.setAngularVelocity(MathUtil.mul(MathUtil.mul(angleDiff, 344064), Physics.angularFactor));
                        delta.release();
                        point.release();
                        rot.release();
                        arm.release();
                    } else if (state == 4) {
                        Vec2 arm = pathStart.minus(pathEnd);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.rotation(this.angle)).transform(arm)).add(pathEnd);
                        Vec2 delta;
                        (delta = point.minus(this.body.frame.position)).scale(344064);
                        this.body.setVelocity(delta);
                        int bodyAngle = MathUtil.atan2(-this.body.frame.rotation.column1.x, -this.body.frame.rotation.column1.y);
                        int angleDiff;
                        if ((angleDiff = extraParam + this.angle - bodyAngle) > 8192) {
                            angleDiff -= 16384;
                        } else if (angleDiff < -8192) {
                            angleDiff += 16384;
                        }
                        this.body.setAngularVelocity(MathUtil.mul(MathUtil.mul(angleDiff, 344064), Physics.angularFactor));
                        delta.release();
                        point.release();
                        rot.release();
                        arm.release();
                    } else if (state == 5) {
                        int swing = (MathUtil.cos(this.angle) - 16384) / 8;
                        Vec2 arm = pathStart.minus(pathEnd);
                        AffineMatrix rot;
                        Vec2 point;
                        (point = (rot = AffineMatrix.rotation(swing)).transform(arm)).add(pathEnd);
                        Vec2 delta;
                        (delta = point.minus(this.body.frame.position)).scale(344064);
                        this.body.setVelocity(delta);
                        int bodyAngle = MathUtil.atan2(this.body.frame.rotation.column1.x, this.body.frame.rotation.column1.y);
                        int angleDiff;
                        if ((angleDiff = extraParam + swing - bodyAngle) > 8192) {
                            angleDiff -= 16384;
                        }
                        if (angleDiff < -8192) {
                            angleDiff += 16384;
                        }
                        this.body.setAngularVelocity(MathUtil.mul(MathUtil.mul(angleDiff, 344064), Physics.angularFactor));
                        delta.release();
                        point.release();
                        rot.release();
                        arm.release();
                    } else if (state == 6) {
                        int spanX = pathEnd.x - pathStart.x;
                        int spanY = pathEnd.y - pathStart.y;
                        int perimeter = 2 * (spanX + spanY);
                        int shareX = MathUtil.div(spanX, perimeter);
                        int shareY = MathUtil.div(spanY, perimeter);
                        Vec2 point = Vec2.obtainZero();
                        if (this.angle < shareY) {
                            point.set(pathStart.x, pathStart.y + MathUtil.mul(spanY, MathUtil.div(this.angle, shareY)));
                        } else if (this.angle < 8192) {
                            point.set(pathStart.x + MathUtil.mul(spanX, MathUtil.div(this.angle - shareY, shareX)), pathEnd.y);
                        } else if (this.angle < shareY + 8192) {
                            point.set(pathEnd.x, pathEnd.y - MathUtil.mul(spanY, MathUtil.div(this.angle - 8192, shareY)));
                        } else {
                            point.set(pathEnd.x - MathUtil.mul(spanX, MathUtil.div(this.angle - 8192 - shareY, shareX)), pathStart.y);
                        }
                        Vec2 delta;
                        (delta = point.minus(this.body.frame.position)).scale(344064);
                        this.body.setVelocity(delta);
                        delta.release();
                        point.release();
                    } else if (state == 7) {
                        int spanX = pathEnd.x - pathStart.x;
                        int spanY = pathEnd.y - pathStart.y;
                        int perimeter = 2 * (spanX + spanY);
                        int shareX = MathUtil.div(spanX, perimeter);
                        int shareY = MathUtil.div(spanY, perimeter);
                        Vec2 point = Vec2.obtainZero();
                        if (this.angle < shareX) {
                            point.set(pathStart.x + MathUtil.mul(spanX, MathUtil.div(this.angle, shareX)), pathStart.y);
                        } else if (this.angle < 8192) {
                            point.set(pathEnd.x, pathStart.y + MathUtil.mul(spanY, MathUtil.div(this.angle - shareX, shareY)));
                        } else if (this.angle < shareX + 8192) {
                            point.set(pathEnd.x - MathUtil.mul(spanX, MathUtil.div(this.angle - 8192, shareX)), pathEnd.y);
                        } else {
                            point.set(pathStart.x, pathEnd.y - MathUtil.mul(spanY, MathUtil.div(this.angle - 8192 - shareX, shareY)));
                        }
                        Vec2 delta;
                        (delta = point.minus(this.body.frame.position)).scale(344064);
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
                    Game.addScore(500, MathUtil.toInt(lastWorldX), MathUtil.toInt(lastWorldY));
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
                    // target's offset along that column divided by checker.halfSize.x. A target on
                    // the area's centre line gets no sideways push, one at the edge gets the full
                    // amount, and the sign points outward.
                    Frame areaFrame = areaBody.frame;
                    CollisionChecker checker = areaBody.collider;
                    Vec2 push = Vec2.obtain(MathUtil.mul(areaFrame.rotation.column2.x, power), MathUtil.mul(areaFrame.rotation.column2.y, power));
                    Vec2 sideDirection = Vec2.obtain(MathUtil.mul(areaFrame.rotation.column1.x, power / 16), MathUtil.mul(areaFrame.rotation.column1.y, power / 16));
                    Vec2 sidePush = Vec2.obtainZero();
                    for (int index = 0; index < targets.size(); index++) {
                        GameCanvas other;
                        if ((other = (GameCanvas) targets.elementAt(index)) != null && other.body != null && !other.body.isSleeping()) {
                            Frame otherFrame = other.body.frame;
                            // Circular targets (shapeType 1) are tested at their centre. If the
                            // centre is outside the area, the rim point facing the area's centre
                            // is used and forces are applied there, which also adds torque.
                            if (other.body.shapeType == 1) {
                                Body otherBody = other.body;
                                if (checker.contains(otherFrame.position, areaFrame)) {
                                    int side = MathUtil.div(MathUtil.mul(areaFrame.rotation.column1.x, otherFrame.position.x - areaFrame.position.x)
                                            + MathUtil.mul(areaFrame.rotation.column1.y, otherFrame.position.y - areaFrame.position.y), checker.halfSize.x);
                                    sidePush.set(MathUtil.mul(sideDirection.x, side), MathUtil.mul(sideDirection.y, side));
                                    otherBody.applyForce(push);
                                    otherBody.applyForce(sidePush);
                                } else {
                                    // edge starts as the vector to the area centre, is scaled to
                                    // the body's bounding radius, and is moved back by the body
                                    // position, which places it on the near rim.
                                    Vec2 edge;
                                    (edge = areaFrame.position.minus(otherFrame.position)).scale(MathUtil.div(otherBody.boundingRadius, edge.length()));
                                    edge.add(otherFrame.position);
                                    if (checker.contains(edge, areaFrame)) {
                                        int side = MathUtil.div(MathUtil.mul(areaFrame.rotation.column1.x, edge.x - areaFrame.position.x)
                                                + MathUtil.mul(areaFrame.rotation.column1.y, edge.y - areaFrame.position.y), checker.halfSize.x);
                                        sidePush.set(MathUtil.mul(sideDirection.x, side), MathUtil.mul(sideDirection.y, side));
                                        otherBody.applyForceAt(push, edge);
                                        otherBody.applyForceAt(sidePush, edge);
                                    }
                                    edge.release();
                                }
                            } else {
                                Body otherBody = other.body;
                                // Polygon targets are tested at shapeInfo.center. Failing that,
                                // the vertex closest to the area position is found, and only that
                                // winning vertex is kept; the others are released during the
                                // search.
                                if (checker.contains(otherBody.shapeInfo.center, areaFrame)) {
                                    int side = MathUtil.div(MathUtil.mul(areaFrame.rotation.column1.x, otherBody.shapeInfo.center.x - areaFrame.position.x)
                                            + MathUtil.mul(areaFrame.rotation.column1.y, otherBody.shapeInfo.center.y - areaFrame.position.y), checker.halfSize.x);
                                    sidePush.set(MathUtil.mul(sideDirection.x, side), MathUtil.mul(sideDirection.y, side));
                                    otherBody.applyForce(push);
                                    otherBody.applyForce(sidePush);
                                } else {
                                    int closest = Integer.MAX_VALUE;
                                    int vertexCount = otherBody.getVertexCount();
                                    Vec2[] vertices = otherBody.getVertices();
                                    Vec2 nearest = null;
                                    for (int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
                                        Vec2 worldVertex;
                                        Vec2 toArea;
                                        int distance;
                                        if ((distance = (toArea = (worldVertex = Frame.toWorld(otherFrame, vertices[vertexIndex])).minus(areaFrame.position)).lengthSquared()) < closest) {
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
                                    if (checker.contains(nearest, areaFrame)) {
                                        int side = MathUtil.div(MathUtil.mul(areaFrame.rotation.column1.x, nearest.x - areaFrame.position.x)
                                                + MathUtil.mul(areaFrame.rotation.column1.y, nearest.y - areaFrame.position.y), checker.halfSize.x);
                                        sidePush.set(MathUtil.mul(sideDirection.x, side), MathUtil.mul(sideDirection.y, side));
                                        otherBody.applyForceAt(push, nearest);
                                        otherBody.applyForceAt(sidePush, nearest);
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
                    timer -= MathUtil.frameTime;
                    break;
                }
                for (int index = 0; index < targets.size(); index++) {
                    GameCanvas other;
                    // Only targets with positive weight are considered. Each one's mass centre is
                    // moved into world space, then into this body's local frame by projecting onto
                    // its rotation columns.
                    if ((other = (GameCanvas) targets.elementAt(index)) != null && other.body != null && other.body.getWeight() > 0) {
                        Frame ownFrame = this.body.frame;
                        Frame otherFrame = other.body.frame;
                        Vec2 localCenter = other.body.getLocalCenter();
                        int centerX = otherFrame.position.x + MathUtil.mul(otherFrame.rotation.column1.x, localCenter.x) + MathUtil.mul(otherFrame.rotation.column2.x, localCenter.y);
                        int centerY = otherFrame.position.y + MathUtil.mul(otherFrame.rotation.column1.y, localCenter.x) + MathUtil.mul(otherFrame.rotation.column2.y, localCenter.y);
                        int relativeX = centerX - ownFrame.position.x;
                        int relativeY = centerY - ownFrame.position.y;
                        int localX = MathUtil.mul(relativeX, ownFrame.rotation.column1.x) + MathUtil.mul(relativeY, ownFrame.rotation.column1.y);
                        int localY = MathUtil.mul(relativeX, ownFrame.rotation.column2.x) + MathUtil.mul(relativeY, ownFrame.rotation.column2.y);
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
                            if ((separation = MathUtil.mul(normal.x, localX - vertex.x) + MathUtil.mul(normal.y, localY - vertex.y)) > maxSeparation) {
                                maxSeparation = separation;
                            }
                        }
                        // The other body's center lies well inside this polygon
                        if (maxSeparation < -otherRadius / 2) {
                            // The captured body gets a fresh velocity of power along this body's
                            // second rotation column, and syncPosition moves it to this body's
                            // position.
                            other.body.velocity.set(MathUtil.mul(this.body.frame.rotation.column2.x, power), MathUtil.mul(this.body.frame.rotation.column2.y, power));
                            other.syncPosition(this.body.frame.position);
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
                    // until timer reaches 0 (reloaded from extraParam), then triggered clears and
                    // angle falls back to 0.
                    if (!triggered) {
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
                            timer = extraParam;
                            triggered = false;
                        }
                    }
                    // While angle changes, the body chases the rotated arm point and spins at a
                    // rate taken from the change in angle; state 0 turns one way and state 1 the
                    // other. The body is stopped when angle does not change.
                    if (moved != 0) {
                        if (state == 0) {
                            Vec2 arm = pathStart.minus(pathEnd);
                            AffineMatrix rot;
                            Vec2 point;
                            (point = (rot = AffineMatrix.rotation(-this.angle)).transform(arm)).add(pathEnd);
                            Vec2 delta;
                            (delta = point.minus(this.body.frame.position)).scale(344064);
                            this.body.setVelocity(delta);
                            this.body.setAngularVelocity(-MathUtil.mul(MathUtil.mul(this.angle - previousAngle, 344064), Physics.angularFactor));
                            delta.release();
                            point.release();
                            rot.release();
                            arm.release();
                            return;
                        }
                        if (state == 1) {
                            Vec2 arm = pathStart.minus(pathEnd);
                            AffineMatrix rot;
                            Vec2 point;
                            (point = (rot = AffineMatrix.rotation(this.angle)).transform(arm)).add(pathEnd);
                            Vec2 delta;
                            (delta = point.minus(this.body.frame.position)).scale(344064);
                            this.body.setVelocity(delta);
                            this.body.setAngularVelocity(MathUtil.mul(MathUtil.mul(this.angle - previousAngle, 344064), Physics.angularFactor));
                            delta.release();
                            point.release();
                            rot.release();
                            arm.release();
                            return;
                        }
                    } else {
                        this.body.velocity.setZero();
                        this.body.angularVelocity = 0;
                    }
                    // Kind 16 always returns, so its animator is never advanced.
                    return;
                }
            case 17:
                if (this.body != null) {
                    // A sleeping body is only woken on this frame. Later frames cap its speed at
                    // power by scaling the velocity by power / speed; for example, a speed of
                    // twice power is halved.
                    if (this.body.isSleeping()) {
                        this.body.wakeUp();
                        break;
                    }
                    int speed = this.body.velocity.length();
                    if (this.body.velocity.length() > power) {
                        this.body.velocity.scale(MathUtil.div(power, speed));
                    }
                }
                break;
            case 18:
                // Collection happens on the first frame it is triggered with health 1: power
                // points, sound 34, Game.bonusCount increased, and the shared animation 2. Health
                // 0 ensures this runs once.
                if (triggered && health == 1) {
                    Game.addScore(power, MathUtil.toInt(lastWorldX), MathUtil.toInt(lastWorldY));
                    Game.playSound(34, 5);
                    Game.bonusCount++;
                    health = 0;
                    animator.setResource(Game.animations[2]);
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
                        Game.addScore(power, MathUtil.toInt(lastWorldX), MathUtil.toInt(lastWorldY));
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
                    timer -= MathUtil.frameTime;
                    switch (state) {
                        case 0:
                            // Off state: after timer expires, frame is set to 1 and the fan starts
                            // one frame later with startup animation 3. The on time is params[7].
                            if (timer <= 0) {
                                if (frame == 1) {
                                    animator.setResource(animResource);
                                    animator.play(3, 1);
                                    animator.setVariant(subtype);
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
                                animator.setVariant(subtype);
                                state = 2;
                            }
                            break;
                        case 2:
                            // After the on time, wind-down animation 5 runs for the off time
                            // params[6]. If params[6] is 0 or less, the fan stays on.
                            if (timer <= 0 && params[6] > 0) {
                                animator.play(5, 1);
                                animator.setVariant(subtype);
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
                    Frame ownFrame = this.body.frame;
                    Bounds area = new Bounds();
                    this.body.computeBounds(area, ownFrame);
                    Vec2 push = Vec2.obtainZero();
                    // Subtype 0 pushes toward +y, 5 toward +x, 3 toward -y, and every other
                    // subtype toward -x.
                    if (subtype == 0) {
                        push.y = power;
                    } else if (subtype == 5) {
                        push.x = power;
                    } else if (subtype == 3) {
                        push.y = -power;
                    } else {
                        push.x = -power;
                    }
                    Vec2 drag = Vec2.obtainZero();
                    for (int index = 0; index < targets.size(); index++) {
                        GameCanvas other;
                        if ((other = (GameCanvas) targets.elementAt(index)) != null && other.body != null && !other.body.isSleeping()) {
                            Frame otherFrame = other.body.frame;
                            if (other.body.shapeType == 1) {
                                Body otherBody = other.body;
                                if (area.contains(otherFrame.position)) {
                                    // drag opposes the target's x velocity in proportion to mass
                                    // times Tuning.impulseFactor, so targets inside the area do
                                    // not keep sliding across it.
                                    drag.set(-MathUtil.mul(other.body.mass, MathUtil.mul(other.body.velocity.x, Tuning.impulseFactor)), 0);
                                    otherBody.applyForce(push);
                                    otherBody.applyForce(drag);
                                } else {
                                    Vec2 edge;
                                    (edge = ownFrame.position.minus(otherFrame.position)).scale(MathUtil.div(otherBody.boundingRadius, edge.length()));
                                    edge.add(otherFrame.position);
                                    if (subtype != 0 && subtype != 3) {
                                        drag.set(0, -MathUtil.mul(other.body.mass, MathUtil.mul(other.body.velocity.y, Tuning.impulseFactor)));
                                        drag.y += (otherFrame.position.y > ownFrame.position.y ? 1 : -1) * power / 3;
                                    } else {
                                        // For vertical fans, a circle above area.min.y has its
                                        // drag scaled by (radius - (y - min.y)) / radius. At y =
                                        // min.y the full drag applies, and at half a radius above
                                        // it half the drag applies.
                                        if (otherFrame.position.y > area.min.y) {
                                            drag.set(-MathUtil.mul(other.body.mass,
                                                    MathUtil.mul(MathUtil.mul(other.body.velocity.x, Tuning.impulseFactor),
                                                    MathUtil.div(otherBody.boundingRadius - otherFrame.position.y + area.min.y, otherBody.boundingRadius))), 0);
                                        } else {
                                            drag.set(-MathUtil.mul(other.body.mass, MathUtil.mul(other.body.velocity.x, Tuning.impulseFactor)), 0);
                                        }
                                        drag.x += (otherFrame.position.x > ownFrame.position.x ? 1 : -1) * power / 3;
                                    }
                                    otherBody.applyForceAt(push, edge);
                                    otherBody.applyForceAt(drag, edge);
                                    edge.release();
                                }
                                // Any pushed kind 9 actor counts as woken, rotating the list the
                                // first time, and a subtype 2 among them gets an extra fixed push.
                                if (other.kind == 9) {
                                    if (!other.awake) {
                                        other.awake = true;
                                        activeList.rotateList();
                                    }
                                    if (other.subtype == 2) {
                                        drag.set(0, 163840);
                                        otherBody.applyForce(drag);
                                    }
                                }
                            } else {
                                Body otherBody = other.body;
                                // Polygons are pushed at their centre if it is inside the bounds;
                                // otherwise their vertex closest to this body is tried. Horizontal
                                // fans use the x velocity for drag on the y axis.
                                if (area.contains(otherBody.shapeInfo.center)) {
                                    if (subtype != 0 && subtype != 3) {
                                        drag.set(0, -MathUtil.mul(other.body.mass, MathUtil.mul(other.body.velocity.x, Tuning.impulseFactor)));
                                    } else {
                                        drag.set(-MathUtil.mul(other.body.mass, MathUtil.mul(other.body.velocity.x, Tuning.impulseFactor)), 0);
                                    }
                                    otherBody.applyForce(push);
                                    otherBody.applyForce(drag);
                                } else {
                                    int closest = Integer.MAX_VALUE;
                                    int vertexCount = otherBody.getVertexCount();
                                    Vec2[] vertices = otherBody.getVertices();
                                    Vec2 nearest = null;
                                    for (int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++) {
                                        Vec2 worldVertex;
                                        Vec2 toOwn;
                                        int distance;
                                        if ((distance = (toOwn = (worldVertex = Frame.toWorld(otherFrame, vertices[vertexIndex])).minus(ownFrame.position)).lengthSquared()) < closest) {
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
                                        if (subtype != 0 && subtype != 3) {
                                            drag.set(0, -MathUtil.mul(other.body.mass, MathUtil.mul(other.body.velocity.x, Tuning.impulseFactor)));
                                            drag.y += (otherFrame.position.y > ownFrame.position.y ? 1 : -1) * power / 3;
                                        } else {
                                            drag.set(-MathUtil.mul(other.body.mass, MathUtil.mul(other.body.velocity.x, Tuning.impulseFactor)), 0);
                                            drag.x += (otherFrame.position.x > ownFrame.position.x ? 1 : -1) * power / 3;
                                        }
                                        otherBody.applyForceAt(push, nearest);
                                        otherBody.applyForceAt(drag, nearest);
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
                        Game.addScore(500, MathUtil.toInt(lastWorldX), MathUtil.toInt(lastWorldY));
                        animator.setResource(Game.animations[2]);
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
                        // The actor joins slot 1 as listState 4 and its body is removed, so the
                        // position sync stops while the smash animation plays.
                        unlink();
                        listState = 4;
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
                timer += MathUtil.frameTime;
                if (Game.cutscene == 0) {
                    params[6] = 7;
                }
                // Fires Game.projectile when the shared countdown reaches 0. Because the countdown
                // is reloaded during unwinding, this happens params[8] frames after power reaches
                // 0.
                if (releaseDelay > -7 && --releaseDelay == 0) {
                    Game.projectile.fire();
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
                            progress -= MathUtil.frameTime;
                            if (progress <= 0) {
                                progress = 0;
                                Game.setSceneSprite(22, 10, 6, 18);
                            }
                        } else if (timer > 1000 && timer <= 2500 && progress < 800) {
                            Game.setSceneSprite(22, 11, 6, 23);
                            progress += MathUtil.frameTime;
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
                        progress -= MathUtil.frameTime;
                        if (progress <= 0) {
                            progress = 0;
                            Game.setSceneSprite(22, 10, 6, 18);
                        }
                    } else if (timer > 62 && timer <= 1500 && progress < 500) {
                        Game.setSceneSprite(22, 11, 6, 23);
                        progress += MathUtil.frameTime;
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
                    rotation.setAngle(MathUtil.toAngle(params[4] - progress / 60));
                    baseImage.draw(rotation, baseImage.source.pivotX, baseImage.source.pivotY);
                    int screenX = MathUtil.toInt(posX) + drawOffset[0];
                    int screenY = MathUtil.toInt(posY + Game.scrollY) + drawOffset[1];
                    Vec2 tip = rotation.transform(Vec2.obtain(19096, 0));
                    tipImage.draw(rotation, screenX + MathUtil.toInt(MathUtil.mul(tip.x, FixedPointConstants.WORLD_SCALE)), screenY + MathUtil.toInt(MathUtil.mul(tip.y, FixedPointConstants.WORLD_SCALE)));
                    // Until release, the projectile is placed at the tip each frame. Its velocity
                    // is a blend of 311296 and 131072, weighted by power and 16384 - power, and
                    // rotated to the arm.
                    if (!triggered) {
                        // Keep the projectile attached to the arm until it is released
                        Vec2 launchPoint = Vec2.obtain(screenX * 682, (360 - screenY + MathUtil.toInt(Game.scrollY)) * 682);
                        Body projectileBody = Game.projectile.body;
                        tip.y = -tip.y;
                        int launchSpeed = MathUtil.mul(power, 311296) + MathUtil.mul(16384 - power, 131072);
                        projectileBody.setVelocity(rotation.transformVector(Vec2.obtain(launchSpeed, 0)));
                        projectileBody.setTransform(launchPoint.plus(tip), MathUtil.toAngle(360 - params[4] + progress / 60));
                    }
                    Vec2 armOffset = rotation.transform(Vec2.obtain(-MathUtil.mul(power, 34100), 0));
                    armImage.draw(rotation, screenX + MathUtil.toInt(MathUtil.mul(armOffset.x, FixedPointConstants.WORLD_SCALE)), screenY + MathUtil.toInt(MathUtil.mul(armOffset.y, FixedPointConstants.WORLD_SCALE)));
                    int pivotAngle;
                    AffineMatrix pivotRotation = AffineMatrix.rotation(pivotAngle = -MathUtil.mul(power, 2048)).multiply(rotation);
                    pivotImage.draw(pivotRotation, 0, 0);
                }
                // The scene ends once timer passes params[6] + params[7] seconds' worth of
                // thousands.
                if (timer > (params[6] + params[7]) * 1000) {
                    Game.sceneDone = true;
                    break;
                }
                // In cutscene 0, a hint caption is shown from 5000 until 300 before the release
                // time, while the arm has not yet been released.
                if (Game.cutscene == 0 && timer >= 5000 && timer + 300 < params[6] * 1000 && !triggered && progress == 0) {
                    Game.caption = Game.getText(120);
                    Game.showCaption(22);
                    break;
                }
                // At params[6] * 1000 the arm is released: triggered is set once, and the
                // unwinding below starts on the next frame.
                if (timer >= params[6] * 1000 && !triggered && progress == 0) {
                    triggered = true;
                    if (Game.cutscene != -1) {
                        Game.setSceneSprite(22, 9, 6, 0);
                    }
                    break;
                }
                if (triggered && power > 0) {
                    // Each frame, power drops by params[5] / 100 / 5. When it reaches 0, the
                    // projectile is woken, set to state 2 with animation 2, and
                    // Game.projectileFired is set.
                    int releaseStep = MathUtil.div(params[5], 100);
                    power -= releaseStep / 5;
                    if (power <= 0) {
                        power = 0;
                        Game.projectile.body.wakeUp();
                        Game.projectile.state = 2;
                        Game.projectile.animator.play(2, -1);
                        Game.projectileFired = true;
                        if (Game.cutscene != -1) {
                            Game.setSceneSprite(22, 9, 6, 26);
                        }
                    }
                    int pivotAngle;
                    AffineMatrix pivotRotation = AffineMatrix.rotation(pivotAngle = -MathUtil.mul(power, 2048)).multiply(rotation);
                    pivotImage.draw(pivotRotation, 0, 0);
                    int screenX = MathUtil.toInt(posX) + drawOffset[0];
                    int screenY = MathUtil.toInt(posY + Game.scrollY) + drawOffset[1];
                    Vec2 armOffset = rotation.transform(Vec2.obtain(-MathUtil.mul(power, 34100), 0));
                    armImage.draw(rotation, screenX + MathUtil.toInt(MathUtil.mul(armOffset.x, FixedPointConstants.WORLD_SCALE)), screenY + MathUtil.toInt(MathUtil.mul(armOffset.y, FixedPointConstants.WORLD_SCALE)));
                    releaseDelay = params[8];
                }
                break;
            default:
                return;
        }
        // Shared end of every branch that breaks: the animation advances by one frame time unless
        // pauseTime is still positive.
        if (animator != null && pauseTime <= 0) {
            animator.advance(MathUtil.frameTime);
        }
    }
}
