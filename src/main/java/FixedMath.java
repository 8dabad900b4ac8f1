import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * The Canvas that Game extends, and the 14-bit fixed-point arithmetic every class uses:
 * 16384 is 1.0, and a full turn is 16384 angle units.
 */
public abstract class FixedMath extends Canvas {

    public static final int ONE = 16384;

    public static final int ROUND_BIAS = 8192;

    /** Length of the last frame in milliseconds. */
    public static int frameTime;

    private static final Random rng = new Random();

    /** Loads what the game needs; called once. */
    public abstract void setup();

    /** Puts the game on screen and runs it; called on every start and resume. */
    public abstract void activate();

    public static void onPause() {
        if (GloftRATS.canvas != null) {
            GloftRATS.canvas.pause();
        }
    }

    public static void onExit() {
        GloftRATS.canvas.exit();
    }

    /** Product of two 14-bit values, rounded to nearest. */
    public static int mul(int a, int b) {
        return (int) (((long) a * b + ROUND_BIAS) >> 14);
    }

    /** Quotient of two 14-bit values. */
    public static int div(int a, int b) {
        return (int) (((long) a << 14) / b);
    }

    public static int toInt(int v) {
        return v >> 14;
    }

    public static int round(int v) {
        return (v + ROUND_BIAS) >> 14;
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /** Square root of a 14-bit value. */
    public static int sqrt(int v) {
        if (v <= 0) {
            return 0;
        }
        long n = (long) v << 14;
        long r = (long) Math.sqrt(n);
        while (r * r > n) {
            r--;
        }
        while ((r + 1) * (r + 1) <= n) {
            r++;
        }
        return (int) r;
    }

    public static int length(int x, int y) {
        return (int) Math.sqrt((double) x * x + (double) y * y);
    }

    /** Sine of an angle in turn units (16384 a full turn), as a 14-bit value. */
    public static int sin(int angle) {
        return (int) Math.floor(Math.sin(angle * Math.PI / 8192) * ONE + 0.5);
    }

    public static int cos(int angle) {
        return (int) Math.floor(Math.cos(angle * Math.PI / 8192) * ONE + 0.5);
    }

    /** atan(2^-i) in turn units times 256, for the CORDIC steps of atan2. */
    private static final int[] ATAN_STEPS = { 524288, 309505, 163534, 83012, 41667, 20854, 10430,
            5215, 2608, 1304, 652, 326, 163, 81, 41, 20 };

    /**
     * The angle, in turn units between -8192 and 8192, of the vector (x, y). CLDC has no
     * Math.atan2, so the vector is rotated onto the x axis by CORDIC steps.
     */
    public static int atan2(int x, int y) {
        if (x == 0 && y == 0) {
            return 0;
        }
        long vx = (long) x << 16;
        long vy = (long) y << 16;
        int angle = 0;
        if (vx < 0) {
            vx = -vx;
            vy = -vy;
            angle = 8192 << 8;
        }
        for (int i = 0; i < ATAN_STEPS.length; i++) {
            long nx;
            if (vy > 0) {
                nx = vx + (vy >> i);
                vy -= vx >> i;
                angle += ATAN_STEPS[i];
            } else {
                nx = vx - (vy >> i);
                vy += vx >> i;
                angle -= ATAN_STEPS[i];
            }
            vx = nx;
        }
        angle = (angle + 128) >> 8;
        return angle > 8192 ? angle - 16384 : angle;
    }

    /** A random integer from lo up to hi, hi excluded. */
    public static int random(int lo, int hi) {
        return hi <= lo ? lo : lo + rng.nextInt(hi - lo);
    }

    /** Degrees to turn units, within half a turn either way as atan2 gives them (360 degrees is 0). */
    public static int degreesToAngle(int degrees) {
        degrees %= 360;
        return (degrees > 180 ? degrees - 360 : degrees <= -180 ? degrees + 360 : degrees) * ONE / 360;
    }

    /** Turn units to degrees. */
    public static int toDegrees(int angle) {
        return angle * 360 / ONE;
    }

    /** A 14-bit value written as a decimal number in the given radix. */
    public static String toRadixString(int v, int radix) {
        StringBuffer sb = new StringBuffer();
        if (v < 0) {
            sb.append('-');
            v = -v;
        }
        sb.append(Integer.toString(v >> 14, radix)).append('.');
        int frac = v & (ONE - 1);
        for (int i = 0; i < 4; i++) {
            frac *= radix;
            sb.append(Integer.toString(frac >> 14, radix));
            frac &= ONE - 1;
        }
        return sb.toString();
    }

    // Drawing

    /** The Graphics of the current paint: Game.paint sets it before drawing anything. */
    public static javax.microedition.lcdui.Graphics graphics;

    /** By effect id: whether it is on, and its parameters. */
    private static final boolean[] effectOn = new boolean[16];
    private static final int[][] effectParams = new int[16][2];

    public static int screenWidth() {
        return Game.SCREEN_W;
    }

    public static void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    public static void setColor(int rgb) {
        graphics.setColor(rgb);
    }

    public static void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    public static void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        graphics.fillArc(x, y, w, h, startAngle, arcAngle);
    }

    public static void drawImage(javax.microedition.lcdui.Graphics g, javax.microedition.lcdui.Image image, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }

    /**
     * Blits w by h ARGB pixels, cut to the clip and the screen (MIDP's drawRGB may refuse
     * pixels outside the target); nothing while no paint has set a Graphics. With alpha, fully
     * transparent pixels are skipped here, since the host's drawRGB into an off-screen Image
     * writes them as opaque black.
     */
    public static void drawRgb(javax.microedition.lcdui.Graphics g, int[] pixels, int offset, int scanLength, int x, int y, int w, int h, boolean alpha) {
        if (g != null) {
            int left = Math.max(x, Math.max(g.getClipX(), 0));
            int top = Math.max(y, Math.max(g.getClipY(), 0));
            int right = Math.min(x + w, Math.min(g.getClipX() + g.getClipWidth(), Game.SCREEN_W));
            int bottom = Math.min(y + h, Math.min(g.getClipY() + g.getClipHeight(), Game.SCREEN_H));
            if (right <= left || bottom <= top) {
                return;
            }
            if (!alpha) {
                g.drawRGB(pixels, offset + (left - x) + (top - y) * scanLength, scanLength, left, top, right - left, bottom - top, false);
                return;
            }
            for (int row = top; row < bottom; row++) {
                int base = offset + (row - y) * scanLength - x;
                int col = left;
                while (col < right) {
                    while (col < right && pixels[base + col] >>> 24 == 0) {
                        col++;
                    }
                    int run = col;
                    while (col < right && pixels[base + col] >>> 24 != 0) {
                        col++;
                    }
                    if (col > run) {
                        g.drawRGB(pixels, base + run, scanLength, run, row, col - run, 1, true);
                    }
                }
            }
        }
    }

    /** Turns effect id on; effect 11 scales what Config and Animator draw by its parameter 1, a percentage. */
    public static void beginEffect(int id) {
        effectOn[id] = true;
    }

    public static void setEffectParam(int id, int index, int value) {
        effectParams[id][index] = value;
    }

    public static void endEffect(int id) {
        effectOn[id] = false;
    }

    public static void resetEffects() {
        for (int i = 0; i < effectOn.length; i++) {
            effectOn[i] = false;
        }
    }

    /** The percentage drawing is scaled by: effect 11's while it is on, else 100. */
    static int drawScale() {
        return effectOn[11] ? effectParams[11][1] : 100;
    }
}
