package unnamed;

/**
 * Plain holder of stat values.
 */
public final class ItemStats {

	/** Attack value (low end of range). */
	public short attackLow;

	/** Attack value (high end of range). */
	public short attackHigh;

	/** Defense value. */
	public short defense;

	/** Accuracy bonus. */
	public short accuracy;

	/** Evasion bonus. */
	public short evasion;

	public byte tier;

	public byte slot;

	public byte element;

	public byte category;

	public byte rank;

	public short rangeMin;

	/**
	 * Loaded with the same value as maxHp.
	 */
	public int hp;

	public int maxHp;

	/**
	 * After loading this is 0 in screen mode 1, otherwise maxMp.
	 */
	public int mp;

	public int maxMp;

	public int experience;

	public int maxExp;

	/** Reduced by unit price times count after a successful buy. */
	public int gold;

	/** Reduced by craft cost times count after a successful buy of the second kind. */
	public int bloodCoin;

	public byte flagA;

	public byte flagB;

	public int timer;

	public short strength;

	public short agility;

	public short targetType;

	public short vitality;

	public short hitCount;

	public short intellect;

	public short cooldown;

	public short status;

	public short wisdom;

	public short luck;

	public short hpBonus;

	public short mpBonus;

	public short spBonus;

	public short resistPhysical;

	public short resistFire;

	public short resistIce;

	public short resistPoison;

	public short resistHoly;

	public short resistDark;

	public int cooldownTotal;

	public short rangeMax;

	public short castTime;

	public byte extraFlag;

	public short recoveryTime;

	public short critBonus;

	public byte statusFlag;

	public short dodgeBonus;

	public short statusChance;

	public byte kind;

	public short flagC;

	/** Stat sent by the stat records (SyncPacket, PlayerStatsRecord) and shown by BattleStatusScreen. */
	public short resistEarth;

	/** Stat sent by the stat records (SyncPacket, PlayerStatsRecord) and shown by BattleStatusScreen. */
	public short resistWater;

	/** Stat sent by the stat records (SyncPacket, PlayerStatsRecord) and shown by BattleStatusScreen. */
	public short resistLight;

	/** Stat sent by the stat records (SyncPacket, PlayerStatsRecord) and shown by BattleStatusScreen. */
	public short resistWind;
}
