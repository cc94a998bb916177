/*
 * Rolls a random stat value from an ItemStats range chosen by statCode, and for some codes scales
 * the roll by a fixed percentage.
 */
package unnamed;

import java.util.Random;

public final class StatRoller {

    /**
     * Each roll lands in [low, low + |high - low|), so the high bound is never returned; equal
     * bounds return the low bound without a random draw. Codes outside 1 to 5 give 0.
     */
    public static int rollStat(ItemStats stats, byte statCode) {
        int random = new Random().nextInt();
        int minValue = stats.rangeMin;
        int maxValue = stats.rangeMax;
        int magnitude;

        switch (statCode) {
            case 1:
                magnitude = maxValue - minValue;
                if (magnitude == 0) {
                    return minValue;
                }

                // Math.abs keeps the offset non-negative even when random is negative or maxValue
                // is below minValue; for example, min 10 and max 20 give 10 to 19.
                return minValue + Math.abs(random % magnitude);

            case 2:
                // Codes 2 and 3 roll between strength and agility rather than rangeMin and
                // rangeMax.
                magnitude = stats.agility - stats.strength;
                if (magnitude == 0) {
                    return stats.strength;
                } else {
                    return stats.strength + Math.abs(random % magnitude);
                }

            case 3:
                magnitude = stats.agility - stats.strength;

                if (magnitude == 0) {
                    return (125 * stats.strength) / 100;
                } else {
                    // Scaling is applied after the roll with integer truncation: a roll of 13
                    // gives 1625 / 100 = 16.
                    return (stats.strength + Math.abs(random % magnitude)) * 125 / 100;
                }

            case 4:
                magnitude = maxValue - minValue;

                if (magnitude == 0) {
                    // Code 4 scales by 2.5 and code 5 by 1.5, so a flat minValue of 10 gives 25 or
                    // 15.
                    return (250 * minValue) / 100;
                } else {
                    return (minValue + Math.abs(random % magnitude)) * 250 / 100;
                }

            case 5:
                magnitude = maxValue - minValue;

                if (magnitude == 0) {
                    return (150 * minValue) / 100;
                } else {
                    return (minValue + Math.abs(random % magnitude)) * 150 / 100;
                }

            default:
                return 0;
        }
    }
}
