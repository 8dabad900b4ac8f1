/**
 * The motion of a body's centre of mass over one step: centre and previousAngle at time startTime,
 * worldCenter and angle at the end of the step. localCenter is the centre of mass in body space.
 */
public final class Sweep {
    public Vec2 localCenter = Vec2.createEmpty();
    public Vec2 worldCenter = Vec2.createEmpty();
    public Vec2 center = Vec2.createEmpty();
    public int startTime;
    public int angle;
    public int previousAngle;

    /** Moves the start of the step forward to time t (a 14-bit fraction of the step). */
    public void advanceTo(int t) {
        if (startTime < t && startTime < FixedMath.ONE) {
            int alpha = FixedMath.div(t - startTime, FixedMath.ONE - startTime);
            center.xCoord += FixedMath.mul(alpha, worldCenter.xCoord - center.xCoord);
            center.yCoord += FixedMath.mul(alpha, worldCenter.yCoord - center.yCoord);
            previousAngle += FixedMath.mul(alpha, angle - previousAngle);
            startTime = t;
        }
    }
}
