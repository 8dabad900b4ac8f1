import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class DrawingTest {

    private static final int RED = 0xffff0000;

    @BeforeClass
    public static void host() throws InterruptedException {
        TestHost.start();
    }

    private static Config set(String lines) {
        return Config.parse("T t 1\nS 0 0 ffff0000\n" + lines, "t")[0];
    }

    /** A white 176x220 screen that FixedMath draws on. */
    private static Image screen() {
        Image image = Image.createImage(176, 220);
        FixedMath.graphics = image.getGraphics();
        FixedMath.graphics.setColor(0xffffff);
        FixedMath.graphics.fillRect(0, 0, 176, 220);
        return image;
    }

    private static int pixel(Image image, int x, int y) {
        int[] p = new int[1];
        image.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0];
    }

    private static boolean red(Image image, int x, int y) {
        return pixel(image, x, y) == RED;
    }

    /** Red pixels as {count, minX, minY, maxX, maxY}. */
    private static int[] redBox(Image image) {
        int[] p = new int[176 * 220];
        image.getRGB(p, 0, 176, 0, 0, 176, 220);
        int[] box = {0, 999, 999, -1, -1};
        for (int i = 0; i < p.length; i++) {
            if (p[i] == RED) {
                box[0]++;
                box[1] = Math.min(box[1], i % 176);
                box[2] = Math.min(box[2], i / 176);
                box[3] = Math.max(box[3], i % 176);
                box[4] = Math.max(box[4], i / 176);
            }
        }
        return box;
    }

    @Test
    public void frameTurnedByTheCacheLandsWhereTheRotationPutsIt() {
        // A 20x4 bar whose anchor is the middle of its left end; its centre is 10 px right of it.
        Config bar = set("F 0 0 20 4 0 -2\n");
        Image image = screen();
        RotatedImageCache cache = new RotatedImageCache(bar.framePixels(0), 20, 4, 10, 0);
        cache.prepare(AffineMatrix.createRotation(4096), 50, 60); // a quarter turn: +x goes down
        cache.rasterize();
        cache.renderDefault();
        assertTrue(red(image, 50, 63));
        assertTrue(red(image, 50, 77));
        assertFalse(red(image, 60, 60)); // where the unturned bar would lie
        assertFalse(red(image, 50, 55));
        int[] box = redBox(image);
        assertTrue(box[0] >= 60 && box[0] <= 100);
        assertTrue(box[3] - box[1] <= 5 && box[4] - box[2] >= 18);
        // An eighth of a turn: the empty corners of the turned bar's box leave the screen as it was.
        image = screen();
        cache.prepare(AffineMatrix.createRotation(2048), 50, 60);
        cache.rasterize();
        cache.renderDefault();
        assertTrue(red(image, 57, 67));
        assertEquals(0xffffffff, pixel(image, 64, 60));
    }

    @Test
    public void animatorPlaysToItsEndAndLoops() {
        Config sprites = set("F 0 2 4 4\nA 0 0 0:100 1:100 2:100\n");
        Animator a = new Animator();
        a.setSprites(sprites);
        a.play(0, 1);
        a.advance(250);
        assertEquals(2, a.getSpriteFrame());
        assertFalse(a.isFinished());
        a.play(0, 1); // already playing: goes on
        a.advance(60);
        assertTrue(a.isFinished());
        a.play(0, -1);
        a.advance(310);
        assertEquals(0, a.getFrameIndex());
        a.advance(1000);
        assertFalse(a.isFinished());
        a.play(0, 2, true);
        a.advance(599);
        assertFalse(a.isFinished());
        a.advance(1);
        assertTrue(a.isFinished());
    }

    @Test
    public void effect11At25PercentDrawsAQuarterSizeFrame() {
        Config block = set("F 0 0 40 20\n");
        Image image = screen();
        FixedMath.beginEffect(11);
        FixedMath.setEffectParam(11, 1, 25);
        block.drawFrame(FixedMath.graphics, 0, 88, 110, 0);
        FixedMath.endEffect(11);
        int[] box = redBox(image);
        assertEquals(50, box[0]);
        assertEquals(83, box[1]);
        assertEquals(107, box[2]); // rows 107.5 to 112.5 of the anchor at 110
        // Queued in the hidden pass, a sprite keeps the effect's scale until its layer is drawn.
        image = screen();
        FixedMath.beginEffect(11);
        FixedMath.setEffectParam(11, 1, 25);
        Animator.drawSprite(0, block, 0, 88, 110, 0);
        FixedMath.endEffect(11);
        Animator.draw(FixedMath.graphics, 0);
        assertEquals(50, redBox(image)[0]);
    }
}
