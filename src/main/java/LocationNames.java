/**
 * Default location value, chosen once by FixedMath.select when the interface is initialized.
 */
interface LocationNames {

	public static final int DEFAULT_LOCATION = FixedMath.select(2);
}
