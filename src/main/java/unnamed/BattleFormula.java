package unnamed;

/**
 * Battle math shared by both battle screens. Chances are per mille (the screens roll 0..999).
 * Stats come from the character's ItemStats, read under the meanings BattleStatusScreen shows:
 * vitality A-POWER, timer ARMOR, strength..agility DAMAGE, wisdom HIT, intellect STRIKE, hpBonus
 * DODGE, luck D-REDUCTION, resistFire RESISTANCE, mpBonus SPELL, spBonus HEALING, resistIce SPELL
 * HIT, resistPhysical SPELL STRIKE, resistDark RHP-COMBAT, resistEarth RMP-COMBAT (percentages with
 * two decimals, so 1000 is 10.00%).
 *
 * An effect on a character is a copy of a session asset: frameIndex names the session asset,
 * delay its effect type, position the turns left. The session asset gives the amount (width) and
 * how it applies (kind 1 flat, 2 per mille). The effect type is a GameText.getAttributeName code
 * (11/15 HP, 19 RHP-COMBAT, 20 RMP-COMBAT, 25 A-POWER, 26 ARMOR, 27 DAMAGE, 29 HIT, 30 DODGE, 31
 * STRIKE, 32 D-REDUCTION, 33 SPELL, 34 HEALING, 35 SPELL HIT, 36 SPELL STRIKE, 37 RESISTANCE);
 * type 1 keeps the character from acting.
 */
public final class BattleFormula {
	/** Effect type that keeps a character from acting ("SLEEP"). */
	public static final short EFFECT_SLEEP = 1;

	private static GameSession session;

	public static void init(GameSession s) {
		session = s;
	}

	/** True when the character cannot act this turn. */
	public static boolean isDisabled(Card card) {
		return card.hasEffectType(EFFECT_SLEEP);
	}

	/**
	 * The hp change each effect makes this turn, in the order of the character's effects, or null
	 * when it has no effect. Effects of other types give 0.
	 */
	public static int[] applyEffects(Card target, Card other) {
		if (target.getAssetCount() == 0) return null;
		int[] changes = new int[target.getAssetCount()];
		for (int i = 0; i < changes.length; i++) {
			Asset effect = target.getAsset(i);
			if (effect.delay == 11 || effect.delay == 15) {
				changes[i] = effectAmount(effect, target.stats.maxHp);
			}
		}
		return changes;
	}

	/** Hp regained per turn in battle. */
	public static int hpRegen(Card card) {
		return card.stats.resistDark + statBonus(card, 19, card.stats.resistDark);
	}

	/** Mp (rage, thew) regained per turn in battle. */
	public static int mpRegen(Card card) {
		return card.stats.resistEarth + statBonus(card, 20, card.stats.resistEarth);
	}

	/** Counts every effect down by one turn and drops those that ran out. */
	public static void expireEffects(Card card, boolean own) {
		for (int i = card.getAssetCount() - 1; i >= 0; i--) {
			Asset effect = card.getAsset(i);
			effect.position--;
			if (effect.position <= 0) {
				card.removeEffectType(effect.delay);
				card.removeAsset(effect);
			}
		}
	}

	/** Counts the skill cooldowns (direction) and item cooldowns (ItemData.slot) down by one turn. */
	public static void endRound(Card card) {
		for (int i = 0; i < card.getSpriteCount(); i++) {
			SpriteTemplate skill = card.getSprite(i);
			if (skill.direction > 0) skill.direction--;
		}
		for (int i = 0; i < card.getItemCount(); i++) {
			Graphic item = card.getItem(i);
			if (item.effectHandle != null && item.effectHandle.slot > 0) item.effectHandle.slot--;
		}
	}

	public static int hitChance(Card attacker, Card defender) {
		return chance((attacker.stats.wisdom + statBonus(attacker, 29, attacker.stats.wisdom)
				- defender.stats.hpBonus - statBonus(defender, 30, defender.stats.hpBonus)) / 10);
	}

	public static int criticalChance(Card attacker, Card defender) {
		return chance((attacker.stats.intellect + statBonus(attacker, 31, attacker.stats.intellect)) / 10);
	}

	public static int supportHitChance(Card attacker, Card defender) {
		return chance((attacker.stats.resistIce + statBonus(attacker, 35, attacker.stats.resistIce)
				- defender.stats.resistFire - statBonus(defender, 37, defender.stats.resistFire)) / 10);
	}

	public static int supportCriticalChance(Card attacker, Card defender) {
		return chance((attacker.stats.resistPhysical + statBonus(attacker, 36, attacker.stats.resistPhysical)) / 10);
	}

	/** Base damage of a plain attack: the DAMAGE roll plus a tenth of A-POWER less a tenth of ARMOR. */
	public static int attackDamage(Card attacker, Card defender) {
		return StatRoller.rollStat(attacker.stats, (byte) 2)
				+ (attacker.stats.vitality + statBonus(attacker, 25, attacker.stats.vitality)) / 10
				- (defender.stats.timer + statBonus(defender, 26, defender.stats.timer)) / 10;
	}

	/** Damage change on the defender's side: D-REDUCTION takes its share off (0 or less). */
	public static int defenseBonus(Card defender, int damage) {
		return -(damage * (defender.stats.luck + statBonus(defender, 32, defender.stats.luck)) / 10000);
	}

	/** Damage change on the attacker's side from its DAMAGE effects. */
	public static int attackBonus(Card attacker, int damage) {
		return statBonus(attacker, 27, damage);
	}

	/** Rage (class 1) grows with damage: by half of it for the attacker, a quarter for the defender. */
	public static int mpFromDamage(Card card, boolean attacker, int damage) {
		if (card.classId != 1) return 0;
		return attacker ? damage / 2 : damage / 4;
	}

	/** Amount a self-healing skill restores: HEALING. */
	public static int healValue(Card attacker, SpriteTemplate skill) {
		return attacker.stats.spBonus + statBonus(attacker, 34, attacker.stats.spBonus);
	}

	/** Damage of a spell: SPELL less a tenth of the defender's RESISTANCE. */
	public static int skillDamage(Card attacker, Card defender, SpriteTemplate skill) {
		return attacker.stats.mpBonus + statBonus(attacker, 33, attacker.stats.mpBonus)
				- (defender.stats.resistFire + statBonus(defender, 37, defender.stats.resistFire)) / 10;
	}

	/** Power of a physical skill: the skill's price less a tenth of the defender's ARMOR. */
	public static int skillAttack(Card defender, SpriteTemplate skill) {
		return skill.price - (defender.stats.timer + statBonus(defender, 26, defender.stats.timer)) / 10;
	}

	/** Sum of the character's effects of this type, per mille ones taken of base. */
	private static int statBonus(Card card, int type, int base) {
		int bonus = 0;
		for (int i = 0; i < card.getAssetCount(); i++) {
			Asset effect = card.getAsset(i);
			if (effect.delay == type) {
				bonus += effectAmount(effect, base);
			}
		}
		return bonus;
	}

	private static int effectAmount(Asset effect, int base) {
		Asset source = session == null ? null : session.findAsset(effect.frameIndex);
		if (source == null) return 0;
		switch (source.kind) {
		case 1:
			return source.width;
		case 2:
			return base * source.width / 1000;
		}
		return 0;
	}

	private static int chance(int value) {
		if (value < 0) return 0;
		if (value > 1000) return 1000;
		return value;
	}
}
