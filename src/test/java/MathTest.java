/*
 * Tests the fixed-point helpers, where 16384 is 1.0 and a full turn of angle is also 16384. They
 * check how mul rounds and div truncates, sqrt, and that sin, cos, atan2, rotation matrices and
 * their inverses agree. They also check that the per-frame pools of Vec2 and AffineMatrix hand
 * back recycled objects instead of allocating new ones.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathTest {

    @Test
    public void mulRoundsToNearestAndDivTruncates() {
        // 3 raw units times 0.5 is 1.5 units, which gives 2; the negative case, -1.5, gives -1, so
        // halves round upward.
        assertEquals(2, FixedMath.mul(3, 8192));
        assertEquals(-1, FixedMath.mul(-3, 8192));
        // 20.0 * 20.0 overflows an int product
        assertEquals(400 << 14, FixedMath.mul(20 << 14, 20 << 14));
        // dt = 1/21 and its use in the constants
        assertEquals(780, FixedMath.div(16384, 344064));
        assertEquals(780, FixedPointConstants.TIME_STEP);
        assertEquals(-740, ScalingConstants.negScale);
        // -1/3 is -5461.33 raw units, and the result -5461 shows truncation toward zero.
        assertEquals(-5461, FixedMath.div(-16384, 3 << 14));
        assertEquals(3, Scale.scale);
    }

    @Test
    public void sqrtIsFixedPoint() {
        assertEquals(2 << 14, FixedMath.sqrt(4 << 14));
        // The square root of 2.0 is 23170.47 raw units, truncated to 23170.
        assertEquals(23170, FixedMath.sqrt(2 << 14));
        assertEquals(10 << 14, FixedMath.sqrt(100 << 14));
        assertEquals(0, FixedMath.sqrt(0));
    }

    @Test
    public void rotationInverseAndAtan2AgreeWithSinCos() {
        int[] angles = { 0, 1000, 4096, 6000, 8000, -3000, -7000, -8191 };
        for (int i = 0; i < angles.length; i++) {
            int a = angles[i];
            int s = FixedMath.sin(a);
            int c = FixedMath.cos(a);
            // sin² + cos² must stay within 2 raw units of 1.0.
            assertTrue(Math.abs(FixedMath.mul(s, s) + FixedMath.mul(c, c) - 16384) <= 2);
            AffineMatrix m = AffineMatrix.obtainRotation(a);
            // The second atan2 argument acts as the sine part, as atan2(0, -5) = -4096 below
            // confirms.
            assertEquals(a, FixedMath.atan2(m.xAxis.xCoord, m.xAxis.yCoord), 2);
            Vec2 v = Vec2.fromXY(3 << 14, -2 << 14);
            Vec2 rotated = m.transformPoint(v);
            int turned = FixedMath.atan2(rotated.xCoord, rotated.yCoord) - FixedMath.atan2(v.xCoord, v.yCoord);
            // Wraps the difference into -8192..8192 so that a rotation crossing the half-turn
            // seam, for example by +8193, counts as -8191.
            turned = turned > 8192 ? turned - 16384 : turned < -8192 ? turned + 16384 : turned;
            assertEquals(a, turned, 2);
            Vec2 back = m.inverse().transformPoint(rotated);
            // The tolerance of 8 raw units allows for rounding in both the rotation and its
            // inverse.
            assertEquals(v.xCoord, back.xCoord, 8);
            assertEquals(v.yCoord, back.yCoord, 8);
        }
        assertEquals(8192, Math.abs(FixedMath.atan2(-16384, 0)), 1);
        assertEquals(-4096, FixedMath.atan2(0, -5));
        Vec2.releaseAll();
        AffineMatrix.releaseAll();
    }

    @Test
    public void perFrameReleaseRecyclesPools() {
        Vec2.releaseAll();
        int allocated = 0;
        for (int frame = 0; frame < 20; frame++) {
            for (int i = 0; i < 6; i++) {
                Vec2.acquire(i, -i).release();
                Vec2 v = Vec2.acquire(i, 7);
                assertEquals(i, v.xCoord);
                assertEquals(7, v.yCoord);
            }
            Vec2.releaseAll();
            if (frame == 0) {
                allocated = Vec2.allocatedCount;
            }
        }
        // After frame 0, the count stays fixed, so every later acquire is served from objects
        // freed by releaseAll.
        assertEquals(allocated, Vec2.allocatedCount);

        AffineMatrix m = AffineMatrix.obtainRotation(100);
        m.recycle();
        assertSame(m, AffineMatrix.obtainRotation(200));
        AffineMatrix.releaseAll();
        AffineMatrix.releaseAll();
        AffineMatrix identity = AffineMatrix.obtainComponents(16384, 0, 0, 16384);
        assertEquals(16384, identity.xAxis.xCoord);
        assertEquals(0, identity.yAxis.xCoord);
        AffineMatrix.releaseAll();
    }
}
