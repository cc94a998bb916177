/*
 * Holds a signed modifier with its kind and a flag, and formats it for display.
 */
package unnamed;

public final class ModifierValue {
    private int value;
    public byte kind;
    public byte sign;
    private boolean flagged;

    public ModifierValue(int value, byte kind, boolean flagged) {
        this.value = value;
        // sign is 1 for zero or positive values and 2 for negative ones.
        if (this.value >= 0) {
            this.sign = 1;
        } else if (this.value < 0) {
            this.sign = 2;
        }
        this.kind = kind;
        this.flagged = flagged;
    }

    /**
     * Returns "+5" for 5, "-3" for -3 and null for 0.
     */
    public final String toSignedString() {
        String valueString = String.valueOf(value);
        if (value > 0) {
            valueString = new StringBuffer().append("+").append(valueString).toString();
        } else if (value == 0) {
            return null;
        }
        return valueString;
    }
}
