// Damage tables, by attacker and target material: materialDamage by the attacker's material (kinds
// 2, 3, 26), unitDamage by unit sub-type, abilityDamage by unit sub-type once its ability is used,
// otherDamage for other attackers.
interface ObjectTypes {
	public static final int[][] materialDamage = BalanceTables.MATERIAL_DAMAGE;

	public static final int[][] unitDamage = BalanceTables.UNIT_DAMAGE;

	public static final int[][] abilityDamage = BalanceTables.ABILITY_DAMAGE;

	public static final int[] otherDamage = BalanceTables.OTHER_DAMAGE;
}
