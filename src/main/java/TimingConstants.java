interface TimingConstants {

  /**
   * Multiplies as long so base squared cannot overflow int before the shift.
   */
  static int computeBaseOffset() {
    int base = FixedPointConstants.TIME_STEP;
    // Squares the base in 14-bit fixed point, rounded to nearest
    return -20 * (int) ((long) base * base + FixedMath.ROUND_BIAS >> 14);
  }

  int baseOffset = computeBaseOffset();

  int fourTimesBase =  FixedPointConstants.TIME_STEP << 2;

  int sixTimesBase =  FixedPointConstants.TIME_STEP * 6;

  int zeroAngle = FixedMath.degreesToAngle(0);

  /**
   * Degrees become turn units (16384 a full turn), truncated: 1137.
   */
  int twentyFiveDegrees = FixedMath.degreesToAngle(25);

  int eightTimesBase = FixedPointConstants.TIME_STEP << 3;
}
