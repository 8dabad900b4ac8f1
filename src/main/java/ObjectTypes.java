// Damage tables, by attacker and target material: A by the attacker's material (kinds 2, 3, 26),
// B by unit sub-type, C by unit sub-type once its ability is used, ranges for other attackers.
interface ObjectTypes {
	public static final int[][] levelTableA = BalanceTables.B1;

	public static final int[][] levelTableB = BalanceTables.B2;

	public static final int[][] levelTableC = BalanceTables.B3;

	public static final int[] ranges = BalanceTables.RD;
}
