interface TimingConstants {

  /**
   * Multiplies as long so base squared cannot overflow int before the shift.
   */
  static int computeBaseOffset() {
    int base = TimingBase.base;
    int otherBase = TimingBase.base;
    int baseCopy = base;
    // Squares the base in 14-bit fixed point, rounded to nearest
    return -20 * (int) ((long) base * otherBase + 8192 >> 14);
  }

  int baseOffset = computeBaseOffset();

  int fourTimesBase =  TimingBase.base << 2;

  int sixTimesBase =  TimingBase.base * 6;

  int zeroAngle = 0 * AngleScale.scale / 360;

  /**
   * Degrees become AngleScale units, truncated; a scale of 65536 gives 4551.
   */
  int twentyFiveDegrees = 25 * AngleScale.scale / 360;

  int eightTimesBase = TimingBase.base << 3;
}
