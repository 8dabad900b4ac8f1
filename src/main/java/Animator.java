import javax.microedition.lcdui.Graphics;

/**
 * Plays the animations of a Config: each step shows one frame for its duration, and the
 * animation runs a number of times (-1: for ever). Draws the current frame at its position,
 * scaled and turned as set. The statics queue sprites into layers that draw(Graphics, layer)
 * paints later.
 */
public final class Animator {

    /** Screen position of the anchor. */
    public int x;
    public int y;

    private Config sprites;
    private int animation = -1;
    private int step;
    private int time;
    private int loops;
    private int loopsLeft;
    private boolean finished = true;
    private int spriteFrame;
    private int speed = 1;
    private int scale = -1;
    private int rotation = -1;
    private int transform;
    private int variant = -1;

    public void setSprites(Config sprites) {
        this.sprites = sprites;
    }

    public Config getSprite() {
        return sprites;
    }

    /** Plays animation anim `loops` times (-1: for ever), unless it is already playing. */
    public void play(int anim, int loops) {
        play(anim, loops, false);
    }

    /**
     * Plays animation anim `loops` times (-1: for ever) from its first step. Unless restart is
     * set, an animation that is already playing only takes the new loop count. Animation -1
     * shows nothing.
     */
    public void play(int anim, int loops, boolean restart) {
        if (!restart && anim == animation && !finished) {
            this.loops = loops;
            loopsLeft = loops;
            return;
        }
        animation = anim;
        this.loops = loops;
        rewind();
    }

    /** Starts the current animation again from its first step. */
    public void rewind() {
        step = 0;
        time = 0;
        loopsLeft = loops;
        int[] s = steps();
        finished = s == null || s.length == 0;
        if (!finished) {
            spriteFrame = s[0];
        }
    }

    /** Shows nothing until the next play. */
    public void stop() {
        animation = -1;
        finished = true;
    }

    /** Drops the sprites and the animation. */
    public void clear() {
        sprites = null;
        stop();
    }

    private int[] steps() {
        return sprites == null ? null : sprites.animation(animation);
    }

    /** Moves the animation on by ms milliseconds times the speed. */
    public void advance(int ms) {
        int[] s = steps();
        if (finished || s == null) {
            return;
        }
        time += ms * speed;
        int count = s.length / 4;
        int duration;
        while (time >= (duration = s[step * 4 + 1] > 0 ? s[step * 4 + 1] : 1)) {
            time -= duration;
            if (step + 1 < count) {
                step++;
            } else if (loopsLeft < 0 || --loopsLeft > 0) {
                step = 0;
            } else {
                finished = true;
                time = 0;
                break;
            }
        }
        spriteFrame = s[step * 4];
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /** True once the animation has run its loops, and while none plays. */
    public boolean isFinished() {
        return finished;
    }

    public int getAnimation() {
        return animation;
    }

    /** The sprite frame now shown (the last one shown when none plays). */
    public int getSpriteFrame() {
        return spriteFrame;
    }

    /** The current step of the animation. */
    public int getFrameIndex() {
        return step;
    }

    /** The number of steps of the animation. */
    public int getFrameCount() {
        int[] s = steps();
        return s == null ? 0 : s.length / 4;
    }

    /** Moves to step i of the animation. */
    public void setFrame(int i) {
        int[] s = steps();
        if (s == null || s.length == 0) {
            return;
        }
        step = i < 0 ? 0 : i < s.length / 4 ? i : s.length / 4 - 1;
        time = 0;
        spriteFrame = s[step * 4];
    }

    /** The palette the frames are drawn in (-1: the one the Config selects). */
    public void setVariant(int variant) {
        this.variant = variant;
    }

    /** The MIDP Sprite transform code the frames are drawn with. */
    public void setTransform(int transform) {
        this.transform = transform;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Draws at `percent` percent of the size; -1 turns the scaling off. */
    public void setScale(int percent) {
        scale = percent;
    }

    /** Draws turned by `angle` turn units; -1 turns the rotation off. */
    public void setRotation(int angle) {
        rotation = angle;
    }

    /** Draws the current frame at the position, shifted by the step's anchor shift. */
    public void draw() {
        int[] s = steps();
        if (s == null || s.length == 0) {
            return;
        }
        int percent = (scale < 0 ? 100 : scale) * FixedMath.drawScale() / 100;
        int dx = s[step * 4 + 2] * percent / 100;
        int dy = s[step * 4 + 3] * percent / 100;
        sprites.paint(FixedMath.graphics, variant < 0 ? sprites.palette() : variant, spriteFrame, x + dx, y + dy, transform,
                Integer.MAX_VALUE, Integer.MAX_VALUE, percent, rotation);
    }

    // Layers

    private static final int QUEUE_SIZE = 256;
    private static final Config[] queuedSprites = new Config[QUEUE_SIZE];
    /** layer, frame, x, y, transform, percent of each queued sprite */
    private static final int[] queued = new int[QUEUE_SIZE * 6];
    private static int queueLength;

    /**
     * Queues frame `frame` of `sprites` at (x, y) for draw(Graphics, layer), at the scale
     * effect 11 gives now. A full queue drops it.
     */
    public static void drawSprite(int layer, Config sprites, int frame, int x, int y, int transform) {
        if (queueLength == QUEUE_SIZE) {
            return;
        }
        queuedSprites[queueLength] = sprites;
        int k = queueLength++ * 6;
        queued[k] = layer;
        queued[k + 1] = frame;
        queued[k + 2] = x;
        queued[k + 3] = y;
        queued[k + 4] = transform;
        queued[k + 5] = FixedMath.drawScale();
    }

    /** Draws the sprites queued in `layer`, in order, and takes them off the queue. */
    public static void draw(Graphics g, int layer) {
        int kept = 0;
        for (int i = 0; i < queueLength; i++) {
            int k = i * 6;
            Config c = queuedSprites[i];
            if (queued[k] == layer) {
                c.paint(g, c.palette(), queued[k + 1], queued[k + 2], queued[k + 3], queued[k + 4],
                        Integer.MAX_VALUE, Integer.MAX_VALUE, queued[k + 5], -1);
            } else {
                queuedSprites[kept] = c;
                System.arraycopy(queued, k, queued, kept * 6, 6);
                kept++;
            }
        }
        for (int i = kept; i < queueLength; i++) {
            queuedSprites[i] = null;
        }
        queueLength = kept;
    }
}
