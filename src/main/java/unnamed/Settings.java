/*
 * Static defaults, assigned once when the class loads: mode 0, disabled, level 0, and eight slot
 * flags that all start true.
 */
package unnamed;

public final class Settings
{
    public static byte mode;
    public static boolean enabled;
    public static byte level;
    public static boolean[] slotFlags;
    
    static {
        Settings.mode = 0;
        Settings.enabled = false;
        Settings.level = 0;
        // Eight slots, each set to true explicitly.
        final boolean[] slotFlags = new boolean[8];
        slotFlags[0] = true;
        slotFlags[1] = true;
        slotFlags[2] = true;
        slotFlags[3] = true;
        slotFlags[4] = true;
        slotFlags[5] = true;
        slotFlags[6] = true;
        slotFlags[7] = true;
        Settings.slotFlags = slotFlags;
    }
}
