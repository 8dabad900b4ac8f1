import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite set: frames (size, offset of the top-left corner from the anchor, ARGB pixels and an
 * optional list of x, y points) and animations (steps of frame, duration in ms and an anchor
 * shift). The sets are read from /sprites.txt. The repository holds no art, so every frame is a
 * rectangle of its size filled with the colour of the selected palette.
 */
public final class Config {

    private static final String RESOURCE = "/sprites.txt";

    /** Scratch buffer for transformed frames. */
    private static int[] scratch = new int[0];

    private int frameCount;
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    private int[] offsetsX = new int[0];
    private int[] offsetsY = new int[0];
    private int[][] points = new int[0][];
    /** Pixels of each frame in the palette pixelPalette; null until a frame is first read. */
    private int[][] pixels = new int[0][];
    private int pixelPalette;
    private int[] colours = {0xff808080};
    private int palette;
    /** Per animation: frame, ms, dx, dy for each step; null where the set has no such animation. */
    private int[][] animations = new int[0][];

    // Loading

    /**
     * Reads table `table` ("spriteSets", "commonSprites", "animations" or "panels") of
     * /sprites.txt. Indexes the file never mentions stay null.
     */
    public static Config[] load(String table) {
        return parse(readText(RESOURCE), table);
    }

    /** The whole text of a resource of the game. */
    static String readText(String resource) {
        InputStream in = Config.class.getResourceAsStream(resource);
        if (in == null) {
            throw new RuntimeException(resource + " missing");
        }
        StringBuffer text = new StringBuffer();
        try {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                text.append(new String(chunk, 0, n));
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(resource + ": " + e);
        }
        return text.toString();
    }

    /** The sets of table `table` in the sprite text (format: the header of /sprites.txt). */
    static Config[] parse(String text, String table) {
        Config[] sets = null;
        boolean inTable = false;
        int first = 0;
        int last = -1;
        Vector lines = lines(text);
        for (int l = 0; l < lines.size(); l++) {
            String[] w = (String[]) lines.elementAt(l);
            char op = w[0].charAt(0);
            if (op == 'T') {
                inTable = w[1].equals(table);
                if (inTable) {
                    sets = new Config[Integer.parseInt(w[2])];
                }
                continue;
            }
            if (!inTable) {
                continue;
            }
            if (op == 'S') {
                first = Integer.parseInt(w[1]);
                last = Integer.parseInt(w[2]);
                int[] colours = new int[w.length - 3];
                for (int i = 0; i < colours.length; i++) {
                    colours[i] = (int) Long.parseLong(w[3 + i], 16);
                }
                for (int s = first; s <= last; s++) {
                    if (sets[s] == null) {
                        sets[s] = new Config();
                    }
                    sets[s].colours = colours;
                }
                continue;
            }
            int from = Integer.parseInt(w[1]);
            int to = Integer.parseInt(w[2]);
            for (int s = first; s <= last; s++) {
                for (int i = from; i <= to; i++) {
                    if (op == 'F') {
                        int fw = Integer.parseInt(w[3]);
                        int fh = Integer.parseInt(w[4]);
                        sets[s].setFrame(i, fw, fh, w.length > 5 ? Integer.parseInt(w[5]) : -fw / 2,
                                w.length > 6 ? Integer.parseInt(w[6]) : -fh / 2);
                    } else if (op == 'P') {
                        int[] p = new int[w.length - 3];
                        for (int k = 0; k < p.length; k++) {
                            p[k] = Integer.parseInt(w[3 + k]);
                        }
                        sets[s].points[i] = p;
                    } else if (op == 'A') {
                        sets[s].setAnimation(i, w);
                    }
                }
            }
        }
        return sets;
    }

    /** The lines of a data text that hold words, each split into its words; '#' starts a comment. */
    static Vector lines(String text) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash);
            }
            String[] w = words(line);
            if (w.length > 0) {
                lines.addElement(w);
            }
        }
        return lines;
    }

    /** The words of a line, split at blanks. */
    static String[] words(String line) {
        Vector v = new Vector();
        int i = 0;
        int n = line.length();
        while (i < n) {
            while (i < n && line.charAt(i) <= ' ') {
                i++;
            }
            int j = i;
            while (j < n && line.charAt(j) > ' ') {
                j++;
            }
            if (j > i) {
                v.addElement(line.substring(i, j));
            }
            i = j;
        }
        String[] w = new String[v.size()];
        v.copyInto(w);
        return w;
    }

    private void setFrame(int f, int w, int h, int ox, int oy) {
        if (f >= frameCount) {
            int n = f + 1;
            widths = grow(widths, n);
            heights = grow(heights, n);
            offsetsX = grow(offsetsX, n);
            offsetsY = grow(offsetsY, n);
            int[][] p = new int[n][];
            System.arraycopy(points, 0, p, 0, frameCount);
            points = p;
            pixels = new int[n][];
            frameCount = n;
        }
        widths[f] = w;
        heights[f] = h;
        offsetsX[f] = ox;
        offsetsY[f] = oy;
        pixels[f] = null;
    }

    private static int[] grow(int[] a, int n) {
        int[] b = new int[n];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /** Steps are words 3.. of an A line, each frame:ms or frame:ms:dx:dy. */
    private void setAnimation(int a, String[] w) {
        if (a >= animations.length) {
            int[][] b = new int[a + 1][];
            System.arraycopy(animations, 0, b, 0, animations.length);
            animations = b;
        }
        int[] steps = new int[(w.length - 3) * 4];
        for (int i = 3; i < w.length; i++) {
            String s = w[i];
            int k = (i - 3) * 4;
            int field = 0;
            int p = 0;
            while (p <= s.length()) {
                int q = s.indexOf(':', p);
                if (q < 0) {
                    q = s.length();
                }
                steps[k + field++] = Integer.parseInt(s.substring(p, q));
                p = q + 1;
            }
        }
        animations[a] = steps;
    }

    /**
     * frameTable for `count` sets from sets[first]: [set][palette][frame] gives that frame's
     * pixels in that palette. Palettes of the same colour share their arrays.
     */
    public static int[][][][] frameTable(Config[] sets, int first, int count, int palettes) {
        int[][][][] table = new int[count][palettes][][];
        for (int s = 0; s < count; s++) {
            Config c = sets[first + s];
            for (int p = 0; p < palettes; p++) {
                if (p > 0 && c.colour(p) == c.colour(0)) {
                    table[s][p] = table[s][0];
                    continue;
                }
                table[s][p] = new int[c.frameCount][];
                for (int f = 0; f < c.frameCount; f++) {
                    table[s][p][f] = c.makePixels(p, f);
                }
            }
        }
        return table;
    }

    /** Makes `palette` the palette frames are read and drawn in. */
    public void selectPalette(int palette) {
        this.palette = palette;
    }

    int palette() {
        return palette;
    }

    /** Selects `palette` and builds the pixels of frames first to last. */
    public void loadFrames(int palette, int first, int last) {
        selectPalette(palette);
        for (int f = first; f <= last; f++) {
            framePixels(f);
        }
    }

    private int colour(int palette) {
        return colours[palette % colours.length];
    }

    private int[] makePixels(int palette, int f) {
        int[] p = new int[widths[f] * heights[f]];
        int c = colour(palette);
        for (int i = 0; i < p.length; i++) {
            p[i] = c;
        }
        return p;
    }

    // Frames

    public int getFrameWidth(int f) {
        return widths[f];
    }

    public int getFrameHeight(int f) {
        return heights[f];
    }

    /** x of the frame's top-left corner relative to its anchor. */
    public int frameOffsetX(int f) {
        return offsetsX[f];
    }

    public int frameOffsetY(int f) {
        return offsetsY[f];
    }

    /** The frame's points as x, y pairs relative to the anchor, or null. */
    public int[] framePoints(int f) {
        return points[f];
    }

    /** The frame's ARGB pixels in the selected palette, width pixels a row. */
    public int[] framePixels(int f) {
        if (pixelPalette != palette) {
            pixels = new int[frameCount][];
            pixelPalette = palette;
        }
        if (pixels[f] == null) {
            pixels[f] = makePixels(palette, f);
        }
        return pixels[f];
    }

    /** The frame's rectangle: offset x, offset y, width, height. */
    public int[] getFrameRect(int f) {
        return new int[] {offsetsX[f], offsetsY[f], widths[f], heights[f]};
    }

    /** An Image of the frame in the given palette. */
    public Image createFrameImage(int f, int palette) {
        return Image.createRGBImage(makePixels(palette, f), widths[f], heights[f], true);
    }

    // Animations

    /** Steps of animation a (frame, ms, dx, dy each), or null. */
    int[] animation(int a) {
        return a >= 0 && a < animations.length ? animations[a] : null;
    }

    /** The anchor shift in x of step `step` of animation `anim`. */
    public int getAnchorX(int anim, int step) {
        int[] s = animation(anim);
        return s == null ? 0 : s[step * 4 + 2];
    }

    // Drawing

    /** Draws frame f with its anchor at (x, y), turned by the MIDP Sprite transform code. */
    public void drawFrame(Graphics g, int f, int x, int y, int transform) {
        paint(g, palette, f, x, y, transform, Integer.MAX_VALUE, Integer.MAX_VALUE, FixedMath.drawScale(), -1);
    }

    /** Draws frame f scaled to `percent` percent. */
    public void drawFrame(Graphics g, int f, int x, int y, int transform, int percent) {
        paint(g, palette, f, x, y, transform, Integer.MAX_VALUE, Integer.MAX_VALUE,
                percent * FixedMath.drawScale() / 100, -1);
    }

    /** Draws the top-left w by h pixels of frame f. */
    public void drawFrame(Graphics g, int f, int x, int y, int transform, int w, int h) {
        paint(g, palette, f, x, y, transform, w, h, FixedMath.drawScale(), -1);
    }

    /**
     * Draws the top-left w by h pixels of frame f in `palette`: each point p of the frame
     * (relative to the anchor) lands at (x, y) + R(angle) * percent/100 * T * p, where T is the
     * Sprite transform and angle is in turn units (-1: none).
     */
    void paint(Graphics g, int palette, int f, int x, int y, int transform, int w, int h, int percent, int angle) {
        if (g == null || f < 0 || f >= frameCount || percent <= 0) {
            return;
        }
        int stride = widths[f];
        w = w < stride ? w : stride;
        h = h < heights[f] ? h : heights[f];
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] src = palette == this.palette ? framePixels(f) : makePixels(palette, f);
        int ox = offsetsX[f];
        int oy = offsetsY[f];
        if (transform == 0 && percent == 100 && angle < 0) {
            FixedMath.drawRgb(g, src, 0, stride, x + ox, y + oy, w, h, true);
            return;
        }
        // T as (ta tb; tc td), for the codes of javax.microedition.lcdui.game.Sprite
        int ta = 1, tb = 0, tc = 0, td = 1;
        switch (transform) {
            case 1: ta = 1; tb = 0; tc = 0; td = -1; break;   // mirror, rot 180
            case 2: ta = -1; tb = 0; tc = 0; td = 1; break;   // mirror
            case 3: ta = -1; tb = 0; tc = 0; td = -1; break;  // rot 180
            case 4: ta = 0; tb = 1; tc = 1; td = 0; break;    // mirror, rot 270
            case 5: ta = 0; tb = -1; tc = 1; td = 0; break;   // rot 90
            case 6: ta = 0; tb = 1; tc = -1; td = 0; break;   // rot 270
            case 7: ta = 0; tb = -1; tc = -1; td = 0; break;  // mirror, rot 90
        }
        int cos = angle < 0 ? FixedMath.ONE : FixedMath.cos(angle);
        int sin = angle < 0 ? 0 : FixedMath.sin(angle);
        int s = percent * FixedMath.ONE / 100;
        int a = FixedMath.mul(s, cos * ta - sin * tc);
        int b = FixedMath.mul(s, cos * tb - sin * td);
        int c = FixedMath.mul(s, sin * ta + cos * tc);
        int d = FixedMath.mul(s, sin * tb + cos * td);
        // Screen box of the four corners
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int k = 0; k < 4; k++) {
            int u = (k & 1) == 0 ? ox : ox + w;
            int v = (k & 2) == 0 ? oy : oy + h;
            int px = a * u + b * v;
            int py = c * u + d * v;
            minX = px < minX ? px : minX;
            maxX = px > maxX ? px : maxX;
            minY = py < minY ? py : minY;
            maxY = py > maxY ? py : maxY;
        }
        int left = minX >> 14;
        int top = minY >> 14;
        int bw = (maxX + FixedMath.ONE - 1 >> 14) - left;
        int bh = (maxY + FixedMath.ONE - 1 >> 14) - top;
        if (bw <= 0 || bh <= 0) {
            return;
        }
        int det = FixedMath.mul(a, d) - FixedMath.mul(b, c);
        if (det == 0) {
            return;
        }
        long ia = FixedMath.div(d, det);
        long ib = FixedMath.div(-b, det);
        long ic = FixedMath.div(-c, det);
        long id = FixedMath.div(a, det);
        if (scratch.length < bw * bh) {
            scratch = new int[bw * bh];
        }
        int[] out = scratch;
        int i = 0;
        for (int row = 0; row < bh; row++) {
            long dy = ((long) (top + row) << 14) + FixedMath.ROUND_BIAS;
            for (int col = 0; col < bw; col++) {
                long dx = ((long) (left + col) << 14) + FixedMath.ROUND_BIAS;
                int u = (int) ((ia * dx + ib * dy) >> 28) - ox;
                int v = (int) ((ic * dx + id * dy) >> 28) - oy;
                out[i++] = u >= 0 && v >= 0 && u < w && v < h ? src[u + v * stride] : 0;
            }
        }
        FixedMath.drawRgb(g, out, 0, bw, x + left, y + top, bw, bh, true);
    }
}
