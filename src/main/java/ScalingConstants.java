interface ScalingConstants {
   static final int negScale = -20 * FixedMath.mul(FixedPointConstants.MAX_RANGE, FixedPointConstants.MAX_RANGE);
   static final int quadScale = FixedPointConstants.MAX_RANGE << 2;
   static final int sextupleScale = FixedPointConstants.MAX_RANGE * 6;
   static final int zeroAngleValue = FixedMath.degreesToAngle(0);
   static final int angle25Value = FixedMath.degreesToAngle(25);
   static final int octupleScale = FixedPointConstants.MAX_RANGE << 3;
}
