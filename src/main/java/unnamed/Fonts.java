/*
 * Central lookup table that maps numeric game values onto a fixed set of shared TextFont instances
 * and normalizes raw input key codes. The static TextFont fields are plain shared slots that every
 * mapping method reads at call time, so they must be assigned before any mapping is used or the
 * caller gets null. Input handling is two-step: normalizeKey first collapses several raw codes
 * onto one canonical code, and the isUp/isDown/isLeft/isRight/isFire/isBack, isXxxCode and
 * toDigit helpers then test or convert only those canonical codes. All mappings are pure
 * switches or range checks with a default branch, so any input yields a defined result.
 */
package unnamed;

public final class Fonts {

    // the held walk direction (0 right, 1 up, 2 left, 3 down); 4 = standing, as on arrival
    public static byte mode = 4;

    public static TextFont title;
    public static TextFont common;
    public static TextFont uncommon;
    public static TextFont rare;
    public static TextFont epic;
    public static TextFont legendary;
    public static TextFont small;
    public static TextFont blue;
    public static TextFont brown;
    public static TextFont gray;
    public static TextFont green;
    public static TextFont orange;
    public static TextFont purple;
    public static TextFont red;
    public static TextFont white;
    public static TextFont yellow;

    /**
     * Returns the font's ascent, plus 4 when active is true, e.g. an ascent of 10 gives 14 when
     * active and 10 otherwise; a null base throws a NullPointerException before active is checked.
     */
    public static int statWithBonus(TextFont base, boolean active) {
        int result;
        if (active) {
            result = base.ascent + 4;
        } else {
            result = base.ascent;
        }
        return result;
    }

    /**
     * Collapses each group of equivalent raw codes onto one canonical code, which is always the
     * group member that toDigitValue or the isXxx helpers recognise. For example 112 and 111 both
     * become -7, and 32 becomes 48. Any code not listed falls to -8, the same value an explicit -8
     * produces, so callers cannot tell an unknown key from -8.
     */
    public static int normalizeKey(int keyCode) {
        int result;

        switch (keyCode) {
            case 48:
            case 32:
                result = 48;
                break;
            case -8:
                result = -8;
                break;
            case 35:
                result = 35;
                break;
            case 42:
                result = 42;
                break;
            case -7:
            case 111:
            case 112:
                result = -7;
                break;
            case 57:
            case 109:
            case 110:
                result = 57;
                break;
            case 56:
            case 98:
            case 118:
                result = 56;
                break;
            case 103:
            case 104:
            case 53:
                result = 53;
                break;
            case 54:
            case 106:
            case 107:
                result = 54;
                break;
            case 51:
            case 105:
            case 117:
                result = 51;
                break;
            case 100:
            case 102:
            case 52:
                result = 52;
                break;
            case -6:
            case 113:
            case 119:
                result = -6;
                break;
            case 121:
            case 50:
            case 116:
                result = 50;
                break;
            case -5:
                result = -5;
                break;
            case 49:
            case 101:
            case 114:
                result = 49;
                break;
            case 120:
            case 55:
            case 99:
                result = 55;
                break;
            case -4:
                result = -4;
                break;
            case -3:
                result = -3;
                break;
            case -2:
                result = -2;
                break;
            case -1:
                result = -1;
                break;
            default:
                result = -8;
        }

        return result;
    }

    /**
     * Expects a code already passed through normalizeKey. With arrowOnly set only -1 matches;
     * without it 50 also matches, so isUp(50, false) is true while isUp(50, true) is
     * false. isDown, isLeft, isRight and isFire follow the same pattern with their own codes.
     */
    public static boolean isUp(int code, boolean arrowOnly) {
        boolean result;
        if (arrowOnly) {
            if (code != -1) {
                result = false;
            } else {
                result = true;
            }
        } else if (code != -1 && code != 50) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public static boolean isDown(int code, boolean arrowOnly) {
        boolean result;
        if (arrowOnly) {
            if (code != -2) {
                result = false;
            } else {
                result = true;
            }
        } else if (code != -2 && code != 56) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public static boolean isLeft(int code, boolean arrowOnly) {
        boolean result;
        if (arrowOnly) {
            if (code != -3) {
                result = false;
            } else {
                result = true;
            }
        } else if (code != -3 && code != 52) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public static boolean isRight(int code, boolean arrowOnly) {
        boolean result;
        if (arrowOnly) {
            if (code != -4) {
                result = false;
            } else {
                result = true;
            }
        } else if (code != -4 && code != 54) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Unlike the other direction checks this accepts two negative codes, -6 and -5, in both modes,
     * and additionally 53 when arrowOnly is false.
     */
    public static boolean isFire(int code, boolean arrowOnly) {
        boolean result;
        if (arrowOnly) {
            if (code != -6 && code != -5) {
                result = false;
            } else {
                result = true;
            }
        } else if (code != -6 && code != -5 && code != 53) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public static boolean isBack(int code) {
        boolean result;
        if (code != -7) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public static boolean isStarCode(int code) {
        boolean result;
        if (code != 42) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public static boolean isHashCode(int code) {
        boolean result;
        if (code != 35) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public static boolean isOneCode(int code) {
        boolean result;
        if (code != 49) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public static boolean isThreeCode(int code) {
        boolean result;
        if (code != 51) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Maps 49..57 to 0..8, so the result is one less than toDigitValue for the same code. 48 is
     * not included and gives -1 here, while toDigitValue maps it to 0; every unlisted code also
     * gives -1.
     */
    public static byte toDigitIndex(int code) {
        byte result;

        switch (code) {
            case 49:
                result = 0;
                break;
            case 50:
                result = 1;
                break;
            case 51:
                result = 2;
                break;
            case 52:
                result = 3;
                break;
            case 53:
                result = 4;
                break;
            case 54:
                result = 5;
                break;
            case 55:
                result = 6;
                break;
            case 56:
                result = 7;
                break;
            case 57:
                result = 8;
                break;
            default:
                result = -1;
        }

        return result;
    }

    /**
     * Maps 48..57 to 0..9 in order, e.g. 53 gives 5; any other code gives -1, which callers must
     * check before using the result as a number.
     */
    public static byte toDigitValue(int code) {
        byte result;

        switch (code) {
            case 48:
                result = 0;
                break;
            case 49:
                result = 1;
                break;
            case 50:
                result = 2;
                break;
            case 51:
                result = 3;
                break;
            case 52:
                result = 4;
                break;
            case 53:
                result = 5;
                break;
            case 54:
                result = 6;
                break;
            case 55:
                result = 7;
                break;
            case 56:
                result = 8;
                break;
            case 57:
                result = 9;
                break;
            default:
                result = -1;
        }

        return result;
    }

    /**
     * True for -8 and -7 only, which means every code normalizeKey sends to its default branch
     * also counts here.
     */
    public static boolean isUnsetCode(int code) {
        boolean result;
        if (code != -8 && code != -7) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Levels 1 to 5 select the five tier fonts in order; any other level, including 0 and
     * negatives, gives uncommon, the same font as level 2.
     */
    public static TextFont tierForLevel(byte level) {
        TextFont result;

        switch (level) {
            case 1:
                result = common;
                break;
            case 2:
                result = uncommon;
                break;
            case 3:
                result = rare;
                break;
            case 4:
                result = epic;
                break;
            case 5:
                result = legendary;
                break;
            default:
                result = uncommon;
        }

        return result;
    }

    /**
     * Ranks 2, 3 and 4 get a bracketed tag; every other rank yields an empty suffix.
     */
    public static String suffixForRank(byte rank) {
        String result;

        switch (rank) {
            case 2:
                result = "(ELITE)";
                break;
            case 3:
                result = "(BOSS)";
                break;
            case 4:
                result = "(CAPTAIN)";
                break;
            default:
                result = "";
        }

        return result;
    }

    /**
     * Covers the whole byte range in five bands: 6 and up purple, 3..5 red, -2..2 orange, -5..-3 green,
     * -6 and below gray. Because the branches run in order, each lower bound check alone decides
     * the band; for example 4 gives red and -4 gives green.
     */
    public static TextFont sizeClassFor(byte size) {
        TextFont result;
        if (size >= 6) {
            result = purple;
        } else if (size <= 5 && size >= 3) {
            result = red;
        } else if (size <= 2 && size >= -2) {
            result = orange;
        } else if (size <= -3 && size >= -5) {
            result = green;
        } else {
            result = gray;
        }
        return result;
    }

    /**
     * Only groupA 1 looks at groupB: (1,1) gives green, (1,2) gives red and (1,any other) gives
     * blue. groupA 2 always gives blue, 3 and 4 give orange, and anything else gives white.
     */
    public static TextFont pairClass(byte groupA, byte groupB) {
        TextFont result;

        switch (groupA) {
            case 1:
                if (groupB == 1) {
                    result = green;
                } else if (groupB == 2) {
                    result = red;
                } else {
                    result = blue;
                }
                break;
            case 2:
                result = blue;
                break;
            case 3:
            case 4:
                result = orange;
                break;
            default:
                result = white;
        }

        return result;
    }

    /**
     * Only tiers 2 and 3 have their own fonts; every other tier, including 1, gives gray.
     */
    public static TextFont classByTier(byte tier) {
        TextFont result;

        switch (tier) {
            case 2:
                result = green;
                break;
            case 3:
                result = red;
                break;
            default:
                result = gray;
        }

        return result;
    }

    /**
     * Checks the bands in ascending order, so each upper bound alone decides: below 0 red, 0..24
     * orange, 25..49 yellow, 50..74 green, 75 and above gray. For example 30 falls past 24 and stops
     * at 49, giving yellow.
     */
    public static TextFont rankByScore(int score) {
        TextFont result;
        if (score < 0) {
            result = red;
        } else if (score <= 24) {
            result = orange;
        } else if (score <= 49) {
            result = yellow;
        } else if (score <= 74) {
            result = green;
        } else {
            result = gray;
        }
        return result;
    }

    /**
     * The isPlayer flag is checked first, so a non-player always gets gray whatever combatState
     * holds. For a player, 0 gives brown, 2 gives green, and 1 or any other state gives white.
     */
    public static TextFont pickByState(byte combatState, boolean isPlayer) {
        TextFont result;

        if (!isPlayer) {
            result = gray;
        } else {
            switch (combatState) {
                case 0:
                    result = brown;
                    break;
                case 1:
                    result = white;
                    break;
                case 2:
                    result = green;
                    break;
                default:
                    result = white;
            }
        }

        return result;
    }

    /**
     * Uses the same four ranges as rangeClassOf and returns their index, so band 0..3 lines up
     * with gray, green, yellow and red there; depth 3 gives band 2 and rangeClassOf(3) gives yellow.
     */
    public static byte bandOf(byte depth) {
        byte result;
        if (depth <= -5) {
            result = 0;
        } else if (depth >= -4 && depth <= 0) {
            result = 1;
        } else if (depth >= 1 && depth <= 4) {
            result = 2;
        } else {
            result = 3;
        }
        return result;
    }

    public static TextFont rangeClassOf(byte depth) {
        TextFont result;
        if (depth <= -5) {
            result = gray;
        } else if (depth >= -4 && depth <= 0) {
            result = green;
        } else if (depth >= 1 && depth <= 4) {
            result = yellow;
        } else {
            result = red;
        }
        return result;
    }

    /**
     * Kinds 4 and 5 share red, and any unlisted kind gives gray, the same as kind 1.
     */
    public static TextFont typeClassOf(byte kind) {
        TextFont result;

        switch (kind) {
            case 1:
                result = gray;
                break;
            case 2:
                result = green;
                break;
            case 3:
                result = yellow;
                break;
            case 4:
                result = red;
                break;
            case 5:
                result = red;
                break;
            default:
                result = gray;
        }

        return result;
    }

}
