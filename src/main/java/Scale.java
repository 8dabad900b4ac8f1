/**
 * Whole-number factor, from FixedMath.div then toInt, that scales wide-layout coordinates in
 * ProjectileGroup.update.
 */
public interface Scale {
    public static final int scale = FixedMath
            .toInt(FixedMath.div(12, 4));
}
