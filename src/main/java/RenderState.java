final class RenderState {

    private static int margin = FixedMath.ONE;
    public Vec2 corner1;
    private Vec2 corner2;
    private Vec2 corner3;
    private Vec2 corner4;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    public int rangeMin;
    public int rangeMax;
    private int invX1;
    private int invX2;
    private int invY1;
    private int invY2;
    public int minU;
    public int minV;
    private int maxU;
    private int maxV;
    public int centerX;
    public int centerY;

    public final String toString()
    {
        return (new StringBuffer()).append("p1 = ").append(corner1).append(" p2 = ").append(corner2).append(" p3 = ").append(corner3).append(" p4 = ").append(corner4).append(" min_x = ").append(minX).append(" min_y = ").append(minY).append(" max_x = ").append(maxX).append(" max_y = ").append(maxY).append(" inv_x1 = ").append(FixedMath.toRadixString(invX1, 10)).append(" inv_x2 = ").append(FixedMath.toRadixString(invX2, 10)).append(" inv_y1 = ").append(FixedMath.toRadixString(invY1, 10)).append(" inv_y2 = ").append(FixedMath.toRadixString(invY2, 10)).append(" min_u = ").append(FixedMath.toRadixString(minU, 10)).append(" max_u = ").append(FixedMath.toRadixString(maxU, 10)).append(" min_v = ").append(FixedMath.toRadixString(minV, 10)).append(" max_v = ").append(FixedMath.toRadixString(maxV, 10)).append(" center_x = ").append(centerX).append(" center_y = ").append(centerY).toString();
    }

    private static int min4(int i, int j, int k, int l)
    {
        int i2 = i;
        if(j < i2)
        {
            i2 = j;
        }
        if(k < i2)
        {
            i2 = k;
        }
        if(l < i2)
        {
            i2 = l;
        }
        return i2;
    }

    private static int max4(int i, int j, int k, int l)
    {
        int i2 = i;
        if(j > i2)
        {
            i2 = j;
        }
        if(k > i2)
        {
            i2 = k;
        }
        if(l > i2)
        {
            i2 = l;
        }
        return i2;
    }

    public RenderState()
    {
        corner1 = Vec2.createEmpty();
        corner2 = Vec2.createEmpty();
        corner3 = Vec2.createEmpty();
        corner4 = Vec2.createEmpty();
    }

    public final void configure(AffineMatrix affinematrix, AffineMatrix affinematrix1, int i, int j, int k, int l)
    {
        // Half extents in 14-bit fixed point.
        int i1 = i >> 1;
        int j1 = j >> 1;
        minU = -i1 << 14;
        maxU = i1 << 14;
        minV = -j1 << 14;
        maxV = j1 << 14;
        centerX = k;
        centerY = l;
        int k1 = FixedMath.mul(affinematrix.xAxis.xCoord, minU);
        int l1 = FixedMath.mul(affinematrix.xAxis.xCoord, maxU);
        int i2 = FixedMath.mul(affinematrix.yAxis.xCoord, minV);
        int j2 = FixedMath.mul(affinematrix.yAxis.xCoord, maxV);
        int k2 = FixedMath.mul(affinematrix.xAxis.yCoord, minU);
        int l2 = FixedMath.mul(affinematrix.xAxis.yCoord, maxU);
        int i3 = FixedMath.mul(affinematrix.yAxis.yCoord, minV);
        int j3 = FixedMath.mul(affinematrix.yAxis.yCoord, maxV);
        corner1.set(k1 + i2, k2 + i3);
        corner2.set(k1 + j2, k2 + j3);
        corner3.set(l1 + j2, l2 + j3);
        corner4.set(l1 + i2, l2 + i3);
        minX = FixedMath.round(min4(corner1.xCoord, corner2.xCoord, corner3.xCoord, corner4.xCoord));
        minY = FixedMath.round(min4(corner1.yCoord, corner2.yCoord, corner3.yCoord, corner4.yCoord));
        maxX = FixedMath.round(max4(corner1.xCoord, corner2.xCoord, corner3.xCoord, corner4.xCoord));
        maxY = FixedMath.round(max4(corner1.yCoord, corner2.yCoord, corner3.yCoord, corner4.yCoord));
        if(affinematrix1.xAxis.xCoord != 0)
        {
            invX1 = FixedMath.div(FixedMath.ONE, affinematrix1.xAxis.xCoord);
        } else
        {
            invX1 = 0x7fffffff;
        }
        if(affinematrix1.xAxis.yCoord != 0)
        {
            invY1 = FixedMath.div(FixedMath.ONE, affinematrix1.xAxis.yCoord);
        } else
        {
            invY1 = 0x7fffffff;
        }
        if(affinematrix1.yAxis.xCoord != 0)
        {
            invX2 = FixedMath.div(FixedMath.ONE, affinematrix1.yAxis.xCoord);
        } else
        {
            invX2 = 0x7fffffff;
        }
        if(affinematrix1.yAxis.yCoord != 0)
        {
            invY2 = FixedMath.div(FixedMath.ONE, affinematrix1.yAxis.yCoord);
        } else
        {
            invY2 = 0x7fffffff;
        }
    }

    public final void computeRangeU(int i, AffineMatrix affinematrix)
    {
        rangeMin = 0x7fffffff;
        rangeMax = 0x80000000;
        if(invX1 == 0x7fffffff)
        {
            int j = FixedMath.round((int)(((long)(-affinematrix.yAxis.yCoord * i + minV) * (long)invY1 + FixedMath.ROUND_BIAS) >> 14));
            int l = FixedMath.round((int)(((long)(-affinematrix.yAxis.yCoord * i + maxV) * (long)invY1 + FixedMath.ROUND_BIAS) >> 14));
            int j1;
            if((j1 = j * affinematrix.xAxis.xCoord + i * affinematrix.yAxis.xCoord) >= minU && j1 <= maxU)
            {
                rangeMin = j;
                rangeMax = j;
            }
            int k1;
            if((k1 = l * affinematrix.xAxis.xCoord + i * affinematrix.yAxis.xCoord) >= minU && k1 <= maxU)
            {
                if(l < rangeMin)
                {
                    rangeMin = l;
                }
                if(l > rangeMax)
                {
                    rangeMax = l;
                }
            }
        } else
        if(invY1 == 0x7fffffff)
        {
            int k = FixedMath.round((int)(((long)(-affinematrix.yAxis.xCoord * i + minU) * (long)invX1 + FixedMath.ROUND_BIAS) >> 14));
            int i1 = FixedMath.round((int)(((long)(-affinematrix.yAxis.xCoord * i + maxU) * (long)invX1 + FixedMath.ROUND_BIAS) >> 14));
            int l1;
            if((l1 = k * affinematrix.xAxis.yCoord + i * affinematrix.yAxis.yCoord) >= minV && l1 <= maxV)
            {
                rangeMin = k;
                rangeMax = k;
            }
            int i2;
            if((i2 = i1 * affinematrix.xAxis.yCoord + i * affinematrix.yAxis.yCoord) >= minV && i2 <= maxV)
            {
                if(i1 < rangeMin)
                {
                    rangeMin = i1;
                }
                if(i1 > rangeMax)
                {
                    rangeMax = i1;
                }
            }
        } else
        {
            int l2 = FixedMath.round((int)(((long)(-affinematrix.yAxis.xCoord * i + minU + margin) * (long)invX1 + FixedMath.ROUND_BIAS) >> 14));
            int i3 = FixedMath.round((int)(((long)(-affinematrix.yAxis.yCoord * i + minV + margin) * (long)invY1 + FixedMath.ROUND_BIAS) >> 14));
            int j3 = FixedMath.round((int)(((long)(-affinematrix.yAxis.xCoord * i + maxU - margin) * (long)invX1 + FixedMath.ROUND_BIAS) >> 14));
            int k3 = FixedMath.round((int)(((long)(-affinematrix.yAxis.yCoord * i + maxV - margin) * (long)invY1 + FixedMath.ROUND_BIAS) >> 14));
            int j2;
            if((j2 = l2 * affinematrix.xAxis.yCoord + i * affinematrix.yAxis.yCoord) >= minV && j2 <= maxV)
            {
                rangeMin = l2;
                rangeMax = l2;
            }
            int k2;
            if((k2 = i3 * affinematrix.xAxis.xCoord + i * affinematrix.yAxis.xCoord) >= minU && k2 <= maxU)
            {
                if(i3 < rangeMin)
                {
                    rangeMin = i3;
                }
                if(i3 > rangeMax)
                {
                    rangeMax = i3;
                }
            }
            int i4;
            if((i4 = j3 * affinematrix.xAxis.yCoord + i * affinematrix.yAxis.yCoord) >= minV && i4 <= maxV)
            {
                if(j3 < rangeMin)
                {
                    rangeMin = j3;
                }
                if(j3 > rangeMax)
                {
                    rangeMax = j3;
                }
            }
            int j4;
            if((j4 = k3 * affinematrix.xAxis.xCoord + i * affinematrix.yAxis.xCoord) >= minU && j4 <= maxU)
            {
                if(k3 < rangeMin)
                {
                    rangeMin = k3;
                }
                if(k3 > rangeMax)
                {
                    rangeMax = k3;
                }
            }
        }
        if(rangeMax == 0x80000000)
        {
            rangeMin = 0;
            rangeMax = 0;
        }
    }

    public final void computeRangeV(int i, AffineMatrix affinematrix)
    {
        rangeMin = 0x7fffffff;
        rangeMax = 0x80000000;
        if(invX2 == 0x7fffffff)
        {
            int j = FixedMath.round((int)(((long)(-affinematrix.xAxis.yCoord * i + minV) * (long)invY2 + FixedMath.ROUND_BIAS) >> 14));
            int l = FixedMath.round((int)(((long)(-affinematrix.xAxis.yCoord * i + maxV) * (long)invY2 + FixedMath.ROUND_BIAS) >> 14));
            int j1;
            if((j1 = i * affinematrix.xAxis.xCoord + j * affinematrix.yAxis.xCoord) >= minU && j1 <= maxU)
            {
                rangeMin = j;
                rangeMax = j;
            }
            int k1;
            if((k1 = i * affinematrix.xAxis.xCoord + l * affinematrix.yAxis.xCoord) >= minU && k1 <= maxU)
            {
                if(l < rangeMin)
                {
                    rangeMin = l;
                }
                if(l > rangeMax)
                {
                    rangeMax = l;
                }
            }
        } else
        if(invY2 == 0x7fffffff)
        {
            int k = FixedMath.round((int)(((long)(-affinematrix.xAxis.xCoord * i + minU) * (long)invX2 + FixedMath.ROUND_BIAS) >> 14));
            int i1 = FixedMath.round((int)(((long)(-affinematrix.xAxis.xCoord * i + maxU) * (long)invX2 + FixedMath.ROUND_BIAS) >> 14));
            int l1;
            if((l1 = i * affinematrix.xAxis.yCoord + k * affinematrix.yAxis.yCoord) >= minV && l1 <= maxV)
            {
                rangeMin = k;
                rangeMax = k;
            }
            int i2;
            if((i2 = i * affinematrix.xAxis.yCoord + i1 * affinematrix.yAxis.yCoord) >= minV && i2 <= maxV)
            {
                if(i1 < rangeMin)
                {
                    rangeMin = i1;
                }
                if(i1 > rangeMax)
                {
                    rangeMax = i1;
                }
            }
        } else
        {
            int l2 = FixedMath.round((int)(((long)(-affinematrix.xAxis.xCoord * i + minU + margin) * (long)invX2 + FixedMath.ROUND_BIAS) >> 14));
            int i3 = FixedMath.round((int)(((long)(-affinematrix.xAxis.yCoord * i + minV + margin) * (long)invY2 + FixedMath.ROUND_BIAS) >> 14));
            int j3 = FixedMath.round((int)(((long)(-affinematrix.xAxis.xCoord * i + maxU - margin) * (long)invX2 + FixedMath.ROUND_BIAS) >> 14));
            int k3 = FixedMath.round((int)(((long)(-affinematrix.xAxis.yCoord * i + maxV - margin) * (long)invY2 + FixedMath.ROUND_BIAS) >> 14));
            int j2;
            if((j2 = i * affinematrix.xAxis.yCoord + l2 * affinematrix.yAxis.yCoord) >= minV && j2 <= maxV)
            {
                rangeMin = l2;
                rangeMax = l2;
            }
            int k2;
            if((k2 = i * affinematrix.xAxis.xCoord + i3 * affinematrix.yAxis.xCoord) >= minU && k2 <= maxU)
            {
                if(i3 < rangeMin)
                {
                    rangeMin = i3;
                }
                if(i3 > rangeMax)
                {
                    rangeMax = i3;
                }
            }
            int i4;
            if((i4 = i * affinematrix.xAxis.yCoord + j3 * affinematrix.yAxis.yCoord) >= minV && i4 <= maxV)
            {
                if(j3 < rangeMin)
                {
                    rangeMin = j3;
                }
                if(j3 > rangeMax)
                {
                    rangeMax = j3;
                }
            }
            int j4;
            if((j4 = i * affinematrix.xAxis.xCoord + k3 * affinematrix.yAxis.xCoord) >= minU && j4 <= maxU)
            {
                if(k3 < rangeMin)
                {
                    rangeMin = k3;
                }
                if(k3 > rangeMax)
                {
                    rangeMax = k3;
                }
            }
        }
        if(rangeMax == 0x80000000)
        {
            rangeMin = 0;
            rangeMax = 0;
        }
    }
}
