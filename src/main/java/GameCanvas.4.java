/*
 * Draws one game object per frame, choosing the path by kind. Most drawable kinds place
 * groundLayer at the body's position, using the body's rotation transposed and scaled. Kind 8
 * instead draws the aiming launcher from tile coordinates, Game.aimAngle and Game.power, and it
 * also advances game state when Game.stage is 3. Positions combine the per-index tile tables with
 * cameraOffset, then get scaled by WIDTH/HEIGHT when Game.largeScale is set, or by
 * HALF_WIDTH/HALF_HEIGHT when Game.smallScale is set. The static origin, snap, range and aim
 * fields are written here for other code to read, so they hold the last kind-8 object's values.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Game canvas. Coordinates are 14-bit fixed point.
 */
final class GameCanvas extends Canvas implements BalanceTables, SizeConstants, FixedPointConstants, Runnable {
    /**
     * Indexed by the object's index, giving per-object tile offsets: x offsets are subtracted and
     * y offsets added. The small-scale launcher reads altTileX/altTileY instead.
     */
    static int[] tileX;
    static int[] tileY;
    static int[] altTileX;
    static int[] altTileY;
    /**
     * Selects the drawing path in updateFrame. Only kind 8 and the kinds that break out of the
     * switch ever draw.
     */
    int kind;
    int posX;
    int posY;
    private int index;
    int[] params;
    Animator animator;
    /**
     * Entry 0 is added to the launcher's start x and entry 1 to its start y.
     */
    static int[] cameraOffset;
    Body body;
    AffineMatrix drawQuad;
    private Vec2 endPoint;
    /**
     * Scratch bounds shared by every instance and filled by body.computeBounds, so its contents
     * hold only until the next such call.
     */
    static Bounds context;
    private int phase;
    int mode;
    private int angleStep;
    private RotatedImageCache groundLayer;
    private RotatedImageCache bottomLayer;
    private RotatedImageCache effectLayer;
    private RotatedImageCache gauge;
    private AffineMatrix clipTransform;
    /**
     * snapX/snapY keep the unscaled launcher start, while originX/originY are overwritten with the
     * scaled draw position when a scale flag is set.
     */
    static int snapX;
    static int originX;
    static int snapY;
    static int originY;
    private static int aimDX;
    private static int aimDY;
    /**
     * Copy of Game.power taken in phase 1; together with aimDX/aimDY it holds the last computed
     * aim.
     */
    static int range;
    private static int altOriginX;
    private static int altOriginY;

    /** Positions and draws this object's layers for the current scale mode. */
    final void updateFrame() {
        // Cases that break fall through to the shared body-drawing code after the switch; every
        // other case returns from inside it.
        switch (kind) {
            // Kind -4 takes the shared body path only while mode is 4.
            case -4:
                if (mode == 4) {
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
                body.computeBounds(context, body.transform);
                if (context.max.yCoord > 20460 && Game.largeScale) {
                    return;
                }
                return;
            case 7:
                return;
            case 8:
                // The launcher draws nothing while Game.launcherVisible is false.
                if (Game.launcherVisible) {
                    // shift nudges some launcher draws by one pixel, and only in large scale.
                    int shift = Game.largeScale ? 1 : 0;
                    int scale = 16384;
                    // Shift binds looser than minus, so the integer difference is moved into fixed
                    // point before adding posX. For example, cameraOffset[0]=50 and tileX=20 give
                    // 30<<14 = 491520, plus posX.
                    int startX = (cameraOffset[0] - tileX[index] << 14) + posX;
                    originX = startX;
                    snapX = startX;
                    int drawX = startX;
                    int startY = (cameraOffset[1] + tileY[index] - 360 << 14) + posY;
                    originY = startY;
                    snapY = startY;
                    int drawY = startY;
                    // These bounds drive both the pull distance and the mapping of power onto the
                    // gauge angle.
                    int minPower = FixedMath.mul(19096, HALF_RANGE);
                    int maxPower = FixedMath.mul(53196, HALF_RANGE);
                    if (Game.largeScale) {
                        scale = WIDTH;
                        int scaledX = FixedMath.mul(drawX, WIDTH);
                        int scaledY = FixedMath.mul(drawY, HEIGHT);
                        // 163840 is 10 and 1638400 is 100 in 14-bit fixed point, matching the -10
                        // and +100 pixel offsets on baseX/baseY.
                        drawX = scaledX - 163840;
                        drawY = scaledY + 1638400;
                        originX = drawX;
                        originY = drawY;
                        // bottomLayer's pixel position comes from posX/posY and the tile offset
                        // only, without cameraOffset.
                        int baseX = FixedMath.toInt(FixedMath.mul(posX - (tileX[index] << 14), WIDTH)) - 10;
                        int baseY = FixedMath.toInt(FixedMath.mul(posY + (tileY[index] - 360 << 14), HEIGHT)) + 100;
                        this.clipTransform = AffineMatrix.of(WIDTH, 0, 0, HEIGHT);
                        bottomLayer.draw(this.clipTransform, baseX, baseY);
                    } else if (Game.smallScale) {
                        scale = HALF_WIDTH;
                        int scaledX = FixedMath.mul(drawX, HALF_WIDTH);
                        int scaledY = FixedMath.mul(drawY, HALF_HEIGHT);
                        // Small scale adds a camera scroll term plus an 11-pixel margin in whole
                        // pixels, then shifts the sum back into fixed point. The scroll term is
                        // camera x relative to scrollBaseX, and camera y, both scaled.
                        drawX = scaledX + (11 + FixedMath.toInt(FixedMath.mul(Game.cameraX() - (Game.scrollBaseX << 14), HALF_WIDTH)) << 14);
                        drawY = scaledY + (11 - FixedMath.toInt(FixedMath.mul(Game.cameraY(), HALF_WIDTH)) << 14);
                        originX = drawX;
                        originY = drawY;
                        // The alt origins are set only on the small-scale path.
                        altOriginX = drawX;
                        altOriginY = drawY;
                        int baseX = FixedMath.toInt(FixedMath.mul(posX - (altTileX[index] << 14), HALF_WIDTH)) + 11;
                        int baseY = FixedMath.toInt(FixedMath.mul(posY + (altTileY[index] - 72 << 14), HALF_HEIGHT)) + 11;
                        this.clipTransform = AffineMatrix.of(HALF_WIDTH, 0, 0, HALF_HEIGHT);
                        bottomLayer.draw(this.clipTransform, baseX, baseY);
                    }
                    // Each axis component of the aim rotation is multiplied by scale, so every
                    // layer drawn with it is rotated and sized together. scale stays 16384 (1.0)
                    // when neither scale flag is set.
                    this.clipTransform = AffineMatrix.rotation(Game.aimAngle);
                    AffineMatrix matrix = this.clipTransform;
                    matrix.xAxis.xCoord = FixedMath.mul(matrix.xAxis.xCoord, scale);
                    matrix.xAxis.yCoord = FixedMath.mul(matrix.xAxis.yCoord, scale);
                    matrix.yAxis.xCoord = FixedMath.mul(matrix.yAxis.xCoord, scale);
                    matrix.yAxis.yCoord = FixedMath.mul(matrix.yAxis.yCoord, scale);
                    // In phase 1 the layers are laid out along the aim direction according to the
                    // current power.
                    if (phase == 1) {
                        Vec2 direction;
                        (direction = this.clipTransform.transform(Vec2.of(16384, 0))).normalize();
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
                            Game.currentUnit.mode = 2;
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
                        groundLayer.draw(this.clipTransform, FixedMath.toInt(drawX - pullX), FixedMath.toInt(drawY - pullY));
                        // effectLayer sits a fixed distance out along the aim: the min-power
                        // length plus 32768 (2.0), scaled.
                        int tipOffset = FixedMath.mul(scale, FixedMath.mul(19096, HALF_RANGE) + 32768);
                        effectLayer.draw(this.clipTransform, FixedMath.toInt(drawX + FixedMath.mul(direction.xCoord, tipOffset + shift)), FixedMath.toInt(drawY + FixedMath.mul(direction.yCoord, tipOffset)));
                        if (Game.power > 0) {
                            // Power maps linearly from minPower..maxPower onto 0..-2048, so
                            // minPower gives 0 and maxPower gives -2048. Composing with
                            // clipTransform makes the gauge follow both aim and scale.
                            int angle = -FixedMath.mul(FixedMath.div(Game.power - minPower, maxPower - minPower), 2048);
                            AffineMatrix gaugeMatrix = AffineMatrix.rotation(angle).multiply(this.clipTransform);
                            gauge.draw(gaugeMatrix, 0, 0);
                            return;
                        }
                        return;
                    }
                    // Outside phase 1, groundLayer has no pull, and the animator, if any, goes to
                    // the same tip point effectLayer uses in phase 1.
                    groundLayer.draw(this.clipTransform, FixedMath.toInt(drawX) + shift, FixedMath.toInt(drawY) - shift);
                    if (animator != null) {
                        Vec2 direction;
                        (direction = this.clipTransform.transform(Vec2.of(16384, 0))).normalize();
                        int tipOffset = FixedMath.mul(scale, FixedMath.mul(19096, HALF_RANGE) + 32768);
                        animator.setPosition(FixedMath.toInt(drawX + FixedMath.mul(direction.xCoord, tipOffset)), FixedMath.toInt(drawY + FixedMath.mul(direction.yCoord, tipOffset)));
                        // Large scale passes 100 times WIDTH converted to an integer; otherwise
                        // -1.
                        animator.setScale(Game.largeScale ? FixedMath.toInt(100 * WIDTH) : -1);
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
            // The body position is scaled by HALF_RANGE into pixels. y is flipped (tile minus
            // position), so a larger body y lands higher on screen.
            int x = FixedMath.toInt(FixedMath.mul((frame = body.transform).position.xCoord, HALF_RANGE)) - tileX[index];
            int y = tileY[index] - FixedMath.toInt(FixedMath.mul(frame.position.yCoord, HALF_RANGE));
            // Kind 12 with params[7] zero is shifted by endPoint, using the same y flip.
            if (kind == 12 && params[7] == 0) {
                x += FixedMath.toInt(FixedMath.mul(endPoint.xCoord, HALF_RANGE));
                y -= FixedMath.toInt(FixedMath.mul(endPoint.yCoord, HALF_RANGE));
            }
            // the drawing matrix is the transpose of the body's rotation
            if (!Game.largeScale) {
                // With neither scale flag set, the transpose is copied unscaled.
                if (!Game.smallScale) {
                    drawQuad.xAxis.xCoord = frame.rotation.xAxis.xCoord;
                    drawQuad.xAxis.yCoord = frame.rotation.yAxis.xCoord;
                    drawQuad.yAxis.xCoord = frame.rotation.xAxis.yCoord;
                    drawQuad.yAxis.yCoord = frame.rotation.yAxis.yCoord;
                } else {
                    // x and y are whole pixels here, so multiplying by the fixed-point factor and
                    // converting back scales them. The camera term and 11-pixel margin then match
                    // the launcher path.
                    int scaledX = FixedMath.toInt(x * HALF_WIDTH);
                    int scaledY = FixedMath.toInt(y * HALF_HEIGHT);
                    x = scaledX + (11 + FixedMath.toInt(FixedMath.mul(Game.cameraX() - (Game.scrollBaseX << 14), HALF_WIDTH)));
                    y = scaledY + (11 - FixedMath.toInt(FixedMath.mul(Game.cameraY(), HALF_WIDTH)));
                    drawQuad.xAxis.xCoord = FixedMath.mul(frame.rotation.xAxis.xCoord, HALF_WIDTH);
                    drawQuad.xAxis.yCoord = FixedMath.mul(frame.rotation.yAxis.xCoord, HALF_WIDTH);
                    drawQuad.yAxis.xCoord = FixedMath.mul(frame.rotation.xAxis.yCoord, HALF_HEIGHT);
                    drawQuad.yAxis.yCoord = FixedMath.mul(frame.rotation.yAxis.yCoord, HALF_HEIGHT);
                }
            } else {
                // Large scale applies the same -10/+100 pixel offsets as the launcher's
                // bottomLayer.
                x = FixedMath.toInt(x * WIDTH);
                y = FixedMath.toInt(y * HEIGHT);
                x -= 10;
                y += 100;
                drawQuad.xAxis.xCoord = FixedMath.mul(frame.rotation.xAxis.xCoord, WIDTH);
                drawQuad.xAxis.yCoord = FixedMath.mul(frame.rotation.yAxis.xCoord, WIDTH);
                drawQuad.yAxis.xCoord = FixedMath.mul(frame.rotation.xAxis.yCoord, HEIGHT);
                drawQuad.yAxis.yCoord = FixedMath.mul(frame.rotation.yAxis.yCoord, HEIGHT);
            }
            groundLayer.draw(drawQuad, x, y);
            // Bodies of shapeType 1 refresh the shared context bounds after drawing.
            if (body.shapeType == 1) {
                body.computeBounds(context, frame);
                if (Game.largeScale) {
                    return;
                }
            }
        }
    }
}
