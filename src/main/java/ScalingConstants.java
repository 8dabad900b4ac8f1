/**
 * Fixed-point constants derived from TIME_STEP: four, six and eight times it, minus twenty times
 * its fixed-point square, plus 0 and 25 degrees converted to FixedMath angle units.
 */
interface ScalingConstants {
   static final int negScale = -20 * FixedMath.mul(FixedPointConstants.TIME_STEP, FixedPointConstants.TIME_STEP);
   static final int quadScale = FixedPointConstants.TIME_STEP << 2;
   static final int sextupleScale = FixedPointConstants.TIME_STEP * 6;
   static final int zeroAngleValue = FixedMath.degreesToAngle(0);
   static final int angle25Value = FixedMath.degreesToAngle(25);
   static final int octupleScale = FixedPointConstants.TIME_STEP << 3;
}
