/**
 * Holds the geometry for drawing a width-by-height rectangle under an affine transform, and for
 * one row or column it finds the span of whole coordinates that maps back inside the rectangle.
 * configure must run first. It sets the rectangle's half extents as fixed-point u/v bounds,
 * transforms its four corners to get an integer bounding box, and caches reciprocals of the
 * inverse matrix entries. computeRangeU and computeRangeV then use those cached values, with the
 * same inverse matrix, to fill rangeMin and rangeMax, and each call overwrites the previous
 * result. The x and y given to configure are only stored; all corner and range arithmetic is
 * relative to the origin.
 */
final class RenderState {

    /**
     * Inset of one fixed-point unit applied to the u/v bounds in the general branch of
     * computeRangeU and computeRangeV, so each edge crossing is solved slightly inside the
     * rectangle before rounding.
     */
    private static int margin = FixedMath.ONE;
    /**
     * Transformed corners in fixed point: corner1 is (minU, minV), corner2 (minU, maxV), corner3
     * (maxU, maxV) and corner4 (maxU, minV), so they run around the rectangle in order.
     */
    public Vec2 corner1;
    private Vec2 corner2;
    private Vec2 corner3;
    private Vec2 corner4;
    /**
     * Integer bounding box of the four transformed corners, set by configure.
     */
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    /**
     * Result of the last computeRangeU or computeRangeV call: the smallest and largest accepted
     * edge crossing, or both 0 when no crossing fell inside the rectangle.
     */
    public int rangeMin;
    public int rangeMax;
    /**
     * Reciprocals of the inverse matrix entries, where 0x7fffffff (Integer.MAX_VALUE) marks a zero
     * entry. invX1 and invY1 serve rows, invX2 and invY2 serve columns.
     */
    private int invX1;
    private int invX2;
    private int invY1;
    private int invY2;
    /**
     * Rectangle bounds in u/v space, in fixed point and symmetric about zero.
     */
    public int minU;
    public int minV;
    private int maxU;
    private int maxV;
    /**
     * Copied from configure's x and y; the range arithmetic here does not read them.
     */
    public int centerX;
    public int centerY;

    /**
     * Debug dump: fixed-point fields go through FixedMath.toRadixString, while the integer
     * bounding box and centre print raw.
     */
    public final String toString()
    {
        return (new StringBuffer()).append("p1 = ").append(corner1).append(" p2 = ").append(corner2).append(" p3 = ").append(corner3).append(" p4 = ").append(corner4).append(" min_x = ").append(minX).append(" min_y = ").append(minY).append(" max_x = ").append(maxX).append(" max_y = ").append(maxY).append(" inv_x1 = ").append(FixedMath.toRadixString(invX1, 10)).append(" inv_x2 = ").append(FixedMath.toRadixString(invX2, 10)).append(" inv_y1 = ").append(FixedMath.toRadixString(invY1, 10)).append(" inv_y2 = ").append(FixedMath.toRadixString(invY2, 10)).append(" min_u = ").append(FixedMath.toRadixString(minU, 10)).append(" max_u = ").append(FixedMath.toRadixString(maxU, 10)).append(" min_v = ").append(FixedMath.toRadixString(minV, 10)).append(" max_v = ").append(FixedMath.toRadixString(maxV, 10)).append(" center_x = ").append(centerX).append(" center_y = ").append(centerY).toString();
    }

    /**
     * Used by configure to take the bounding box from the four corner coordinates.
     */
    private static int min4(int a, int b, int c, int d)
    {
        int min = a;
        if(b < min)
        {
            min = b;
        }
        if(c < min)
        {
            min = c;
        }
        if(d < min)
        {
            min = d;
        }
        return min;
    }

    private static int max4(int a, int b, int c, int d)
    {
        int max = a;
        if(b > max)
        {
            max = b;
        }
        if(c > max)
        {
            max = c;
        }
        if(d > max)
        {
            max = d;
        }
        return max;
    }

    public RenderState()
    {
        corner1 = Vec2.createEmpty();
        corner2 = Vec2.createEmpty();
        corner3 = Vec2.createEmpty();
        corner4 = Vec2.createEmpty();
    }

    /**
     * Must run before either range method. transform places the corners, and inverse supplies the
     * entries whose reciprocals the range methods multiply by.
     */
    public final void configure(AffineMatrix transform, AffineMatrix inverse, int width, int height, int x, int y)
    {
        // Half extents in 14-bit fixed point.
        int halfWidth = width >> 1;
        int halfHeight = height >> 1;
        // The shift drops an odd pixel: width 7 gives halfWidth 3, so minU is -3 << 14 = -49152
        // and maxU is 49152.
        minU = -halfWidth << 14;
        maxU = halfWidth << 14;
        minV = -halfHeight << 14;
        maxV = halfHeight << 14;
        centerX = x;
        centerY = y;
        // Each corner is transform applied to (u, v): x = xAxis.xCoord*u + yAxis.xCoord*v and y =
        // xAxis.yCoord*u + yAxis.yCoord*v, and the eight products are shared among the four
        // corners.
        int xOfMinU = FixedMath.mul(transform.xAxis.xCoord, minU);
        int xOfMaxU = FixedMath.mul(transform.xAxis.xCoord, maxU);
        int xOfMinV = FixedMath.mul(transform.yAxis.xCoord, minV);
        int xOfMaxV = FixedMath.mul(transform.yAxis.xCoord, maxV);
        int yOfMinU = FixedMath.mul(transform.xAxis.yCoord, minU);
        int yOfMaxU = FixedMath.mul(transform.xAxis.yCoord, maxU);
        int yOfMinV = FixedMath.mul(transform.yAxis.yCoord, minV);
        int yOfMaxV = FixedMath.mul(transform.yAxis.yCoord, maxV);
        corner1.set(xOfMinU + xOfMinV, yOfMinU + yOfMinV);
        corner2.set(xOfMinU + xOfMaxV, yOfMinU + yOfMaxV);
        corner3.set(xOfMaxU + xOfMaxV, yOfMaxU + yOfMaxV);
        corner4.set(xOfMaxU + xOfMinV, yOfMaxU + yOfMinV);
        // Rounding happens after the extreme is taken, so the box comes from the exact fixed-point
        // corners.
        minX = FixedMath.round(min4(corner1.xCoord, corner2.xCoord, corner3.xCoord, corner4.xCoord));
        minY = FixedMath.round(min4(corner1.yCoord, corner2.yCoord, corner3.yCoord, corner4.yCoord));
        maxX = FixedMath.round(max4(corner1.xCoord, corner2.xCoord, corner3.xCoord, corner4.xCoord));
        maxY = FixedMath.round(max4(corner1.yCoord, corner2.yCoord, corner3.yCoord, corner4.yCoord));
        // A zero entry has no reciprocal, and the sentinel steers the range methods to a branch
        // that does not use it. For an identity inverse the off-diagonal entries are zero, so
        // invY1 and invX2 get the sentinel, computeRangeU takes its second branch and
        // computeRangeV its first.
        if(inverse.xAxis.xCoord != 0)
        {
            invX1 = FixedMath.div(FixedMath.ONE, inverse.xAxis.xCoord);
        } else
        {
            invX1 = 0x7fffffff;
        }
        if(inverse.xAxis.yCoord != 0)
        {
            invY1 = FixedMath.div(FixedMath.ONE, inverse.xAxis.yCoord);
        } else
        {
            invY1 = 0x7fffffff;
        }
        if(inverse.yAxis.xCoord != 0)
        {
            invX2 = FixedMath.div(FixedMath.ONE, inverse.yAxis.xCoord);
        } else
        {
            invX2 = 0x7fffffff;
        }
        if(inverse.yAxis.yCoord != 0)
        {
            invY2 = FixedMath.div(FixedMath.ONE, inverse.yAxis.yCoord);
        } else
        {
            invY2 = 0x7fffffff;
        }
    }

    /**
     * For row y, finds the smallest and largest x whose inverse image lies in the rectangle. With
     * u = x*xAxis.xCoord + y*yAxis.xCoord and v = x*xAxis.yCoord + y*yAxis.yCoord from inverse, an
     * edge is crossed at x = (bound - y*coefficient) * reciprocal. A crossing is kept only if the
     * other coordinate there lies within its bounds.
     */
    public final void computeRangeU(int y, AffineMatrix inverse)
    {
        // Starting inverted lets the first accepted crossing set both ends. If rangeMax is still
        // Integer.MIN_VALUE at the end, nothing was accepted.
        rangeMin = 0x7fffffff;
        rangeMax = 0x80000000;
        // xAxis.xCoord is zero here, so u does not vary along the row and only the two v edges can
        // bound it.
        if(invX1 == 0x7fffffff)
        {
            // The long product of a fixed value and a fixed reciprocal is rounded by adding
            // ROUND_BIAS and shifting out 14 fraction bits, then reduced with FixedMath.round.
            int atMinV = FixedMath.round((int)(((long)(-inverse.yAxis.yCoord * y + minV) * (long)invY1 + FixedMath.ROUND_BIAS) >> 14));
            int atMaxV = FixedMath.round((int)(((long)(-inverse.yAxis.yCoord * y + maxV) * (long)invY1 + FixedMath.ROUND_BIAS) >> 14));
            int uAtMinV;
            // The rounded x times a raw fixed coefficient gives u in fixed point, which is
            // compared directly with minU and maxU.
            if((uAtMinV = atMinV * inverse.xAxis.xCoord + y * inverse.yAxis.xCoord) >= minU && uAtMinV <= maxU)
            {
                rangeMin = atMinV;
                rangeMax = atMinV;
            }
            int uAtMaxV;
            if((uAtMaxV = atMaxV * inverse.xAxis.xCoord + y * inverse.yAxis.xCoord) >= minU && uAtMaxV <= maxU)
            {
                if(atMaxV < rangeMin)
                {
                    rangeMin = atMaxV;
                }
                if(atMaxV > rangeMax)
                {
                    rangeMax = atMaxV;
                }
            }
        } else
        if(invY1 == 0x7fffffff)
        {
            // xAxis.yCoord is zero here, so v does not vary along the row and only the two u edges
            // apply.
            int atMinU = FixedMath.round((int)(((long)(-inverse.yAxis.xCoord * y + minU) * (long)invX1 + FixedMath.ROUND_BIAS) >> 14));
            int atMaxU = FixedMath.round((int)(((long)(-inverse.yAxis.xCoord * y + maxU) * (long)invX1 + FixedMath.ROUND_BIAS) >> 14));
            int vAtMinU;
            if((vAtMinU = atMinU * inverse.xAxis.yCoord + y * inverse.yAxis.yCoord) >= minV && vAtMinU <= maxV)
            {
                rangeMin = atMinU;
                rangeMax = atMinU;
            }
            int vAtMaxU;
            if((vAtMaxU = atMaxU * inverse.xAxis.yCoord + y * inverse.yAxis.yCoord) >= minV && vAtMaxU <= maxV)
            {
                if(atMaxU < rangeMin)
                {
                    rangeMin = atMaxU;
                }
                if(atMaxU > rangeMax)
                {
                    rangeMax = atMaxU;
                }
            }
        } else
        {
            // General case: all four edges are used, each pulled one margin unit inward (minU +
            // margin, maxU - margin) before solving for x.
            int atMinU = FixedMath.round((int)(((long)(-inverse.yAxis.xCoord * y + minU + margin) * (long)invX1 + FixedMath.ROUND_BIAS) >> 14));
            int atMinV = FixedMath.round((int)(((long)(-inverse.yAxis.yCoord * y + minV + margin) * (long)invY1 + FixedMath.ROUND_BIAS) >> 14));
            int atMaxU = FixedMath.round((int)(((long)(-inverse.yAxis.xCoord * y + maxU - margin) * (long)invX1 + FixedMath.ROUND_BIAS) >> 14));
            int atMaxV = FixedMath.round((int)(((long)(-inverse.yAxis.yCoord * y + maxV - margin) * (long)invY1 + FixedMath.ROUND_BIAS) >> 14));
            int vAtMinU;
            // Acceptance tests the full bounds, not the inset ones.
            if((vAtMinU = atMinU * inverse.xAxis.yCoord + y * inverse.yAxis.yCoord) >= minV && vAtMinU <= maxV)
            {
                rangeMin = atMinU;
                rangeMax = atMinU;
            }
            int uAtMinV;
            if((uAtMinV = atMinV * inverse.xAxis.xCoord + y * inverse.yAxis.xCoord) >= minU && uAtMinV <= maxU)
            {
                if(atMinV < rangeMin)
                {
                    rangeMin = atMinV;
                }
                if(atMinV > rangeMax)
                {
                    rangeMax = atMinV;
                }
            }
            int vAtMaxU;
            if((vAtMaxU = atMaxU * inverse.xAxis.yCoord + y * inverse.yAxis.yCoord) >= minV && vAtMaxU <= maxV)
            {
                if(atMaxU < rangeMin)
                {
                    rangeMin = atMaxU;
                }
                if(atMaxU > rangeMax)
                {
                    rangeMax = atMaxU;
                }
            }
            int uAtMaxV;
            if((uAtMaxV = atMaxV * inverse.xAxis.xCoord + y * inverse.yAxis.xCoord) >= minU && uAtMaxV <= maxU)
            {
                if(atMaxV < rangeMin)
                {
                    rangeMin = atMaxV;
                }
                if(atMaxV > rangeMax)
                {
                    rangeMax = atMaxV;
                }
            }
        }
        // No crossing was accepted, meaning the row misses the rectangle; this is reported as
        // rangeMin = rangeMax = 0.
        if(rangeMax == 0x80000000)
        {
            rangeMin = 0;
            rangeMax = 0;
        }
    }

    /**
     * Column counterpart of computeRangeU. For column x it solves for y with invX2 and invY2,
     * since u's y-coefficient is yAxis.xCoord and v's is yAxis.yCoord.
     */
    public final void computeRangeV(int x, AffineMatrix inverse)
    {
        rangeMin = 0x7fffffff;
        rangeMax = 0x80000000;
        // yAxis.xCoord is zero, so u is fixed along the column and only the v edges apply.
        if(invX2 == 0x7fffffff)
        {
            int atMinV = FixedMath.round((int)(((long)(-inverse.xAxis.yCoord * x + minV) * (long)invY2 + FixedMath.ROUND_BIAS) >> 14));
            int atMaxV = FixedMath.round((int)(((long)(-inverse.xAxis.yCoord * x + maxV) * (long)invY2 + FixedMath.ROUND_BIAS) >> 14));
            int uAtMinV;
            if((uAtMinV = x * inverse.xAxis.xCoord + atMinV * inverse.yAxis.xCoord) >= minU && uAtMinV <= maxU)
            {
                rangeMin = atMinV;
                rangeMax = atMinV;
            }
            int uAtMaxV;
            if((uAtMaxV = x * inverse.xAxis.xCoord + atMaxV * inverse.yAxis.xCoord) >= minU && uAtMaxV <= maxU)
            {
                if(atMaxV < rangeMin)
                {
                    rangeMin = atMaxV;
                }
                if(atMaxV > rangeMax)
                {
                    rangeMax = atMaxV;
                }
            }
        } else
        if(invY2 == 0x7fffffff)
        {
            // yAxis.yCoord is zero here, so v is fixed along the column and the u edges bound it.
            int atMinU = FixedMath.round((int)(((long)(-inverse.xAxis.xCoord * x + minU) * (long)invX2 + FixedMath.ROUND_BIAS) >> 14));
            int atMaxU = FixedMath.round((int)(((long)(-inverse.xAxis.xCoord * x + maxU) * (long)invX2 + FixedMath.ROUND_BIAS) >> 14));
            int vAtMinU;
            if((vAtMinU = x * inverse.xAxis.yCoord + atMinU * inverse.yAxis.yCoord) >= minV && vAtMinU <= maxV)
            {
                rangeMin = atMinU;
                rangeMax = atMinU;
            }
            int vAtMaxU;
            if((vAtMaxU = x * inverse.xAxis.yCoord + atMaxU * inverse.yAxis.yCoord) >= minV && vAtMaxU <= maxV)
            {
                if(atMaxU < rangeMin)
                {
                    rangeMin = atMaxU;
                }
                if(atMaxU > rangeMax)
                {
                    rangeMax = atMaxU;
                }
            }
        } else
        {
            // As in computeRangeU, the general case insets every edge by margin and checks the
            // full bounds.
            int atMinU = FixedMath.round((int)(((long)(-inverse.xAxis.xCoord * x + minU + margin) * (long)invX2 + FixedMath.ROUND_BIAS) >> 14));
            int atMinV = FixedMath.round((int)(((long)(-inverse.xAxis.yCoord * x + minV + margin) * (long)invY2 + FixedMath.ROUND_BIAS) >> 14));
            int atMaxU = FixedMath.round((int)(((long)(-inverse.xAxis.xCoord * x + maxU - margin) * (long)invX2 + FixedMath.ROUND_BIAS) >> 14));
            int atMaxV = FixedMath.round((int)(((long)(-inverse.xAxis.yCoord * x + maxV - margin) * (long)invY2 + FixedMath.ROUND_BIAS) >> 14));
            int vAtMinU;
            if((vAtMinU = x * inverse.xAxis.yCoord + atMinU * inverse.yAxis.yCoord) >= minV && vAtMinU <= maxV)
            {
                rangeMin = atMinU;
                rangeMax = atMinU;
            }
            int uAtMinV;
            if((uAtMinV = x * inverse.xAxis.xCoord + atMinV * inverse.yAxis.xCoord) >= minU && uAtMinV <= maxU)
            {
                if(atMinV < rangeMin)
                {
                    rangeMin = atMinV;
                }
                if(atMinV > rangeMax)
                {
                    rangeMax = atMinV;
                }
            }
            int vAtMaxU;
            if((vAtMaxU = x * inverse.xAxis.yCoord + atMaxU * inverse.yAxis.yCoord) >= minV && vAtMaxU <= maxV)
            {
                if(atMaxU < rangeMin)
                {
                    rangeMin = atMaxU;
                }
                if(atMaxU > rangeMax)
                {
                    rangeMax = atMaxU;
                }
            }
            int uAtMaxV;
            if((uAtMaxV = x * inverse.xAxis.xCoord + atMaxV * inverse.yAxis.xCoord) >= minU && uAtMaxV <= maxU)
            {
                if(atMaxV < rangeMin)
                {
                    rangeMin = atMaxV;
                }
                if(atMaxV > rangeMax)
                {
                    rangeMax = atMaxV;
                }
            }
        }
        // Same empty-result convention as computeRangeU.
        if(rangeMax == 0x80000000)
        {
            rangeMin = 0;
            rangeMax = 0;
        }
    }
}
