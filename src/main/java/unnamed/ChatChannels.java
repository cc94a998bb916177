/*
 * Keeps four static chat histories (world, private, team and guild, chosen by type codes 0 to 3)
 * plus an unread flag for each channel. addMessage appends to a channel and raises its flag.
 * clearUnread lowers the flag and reports the history size, and getMessage reads by position.
 * nextPendingMessage walks all channels for the first message whose enabled field is still false.
 * All state is static and shared, so every caller sees the same histories.
 */
package unnamed;

import java.util.Vector;

public final class ChatChannels {

    /**
     * One flag per type code, with the index equal to the code; 1 means messages arrived since the
     * last clearUnread for that channel.
     */
    public static byte[] unread = new byte[4];
    /**
     * The initial capacity of 10 also serves as the history cap: addMessage only appends while
     * size is below capacity, so these appends never grow the Vector.
     */
    public static Vector worldMessages = new Vector(10);
    public static Vector privateMessages = new Vector(10);
    public static Vector teamMessages = new Vector(10);
    public static Vector guildMessages = new Vector(10);

    // Each channel keeps a bounded history; once full, the oldest message is dropped.
    public static void addMessage(byte type, RecordInfo message) {
        // Type -1 and null messages are ignored, and codes outside 0 to 3 fall through the switch
        // with no effect.
        if (type == -1 || message == null) {
            return;
        }
        switch (type) {
            case 0:
                unread[0] = 1;
                if (worldMessages.size() < worldMessages.capacity()) {
                    worldMessages.addElement(message);
                } else {
                    // Removing index 0 first keeps size at capacity; with 10 stored, the oldest
                    // goes and the new message becomes element 9.
                    worldMessages.removeElementAt(0);
                    worldMessages.addElement(message);
                }
                break;
            case 1:
                unread[1] = 1;
                if (privateMessages.size() < privateMessages.capacity()) {
                    privateMessages.addElement(message);
                } else {
                    privateMessages.removeElementAt(0);
                    privateMessages.addElement(message);
                }
                break;
            case 2:
                unread[2] = 1;
                if (teamMessages.size() < teamMessages.capacity()) {
                    teamMessages.addElement(message);
                } else {
                    teamMessages.removeElementAt(0);
                    teamMessages.addElement(message);
                }
                break;
            case 3:
                unread[3] = 1;
                if (guildMessages.size() < worldMessages.capacity()) {
                    guildMessages.addElement(message);
                } else {
                    guildMessages.removeElementAt(0);
                    guildMessages.addElement(message);
                }
        }
    }

    /**
     * Lowers the unread flag of the given channel and returns how many messages it holds, such as
     * 10 for a full world history; unknown codes return 0 and change nothing.
     */
    public static int clearUnread(byte type) {
        switch (type) {
            case 0:
                unread[0] = 0;
                return worldMessages.size();
            case 1:
                unread[1] = 0;
                return privateMessages.size();
            case 2:
                unread[2] = 0;
                return teamMessages.size();
            case 3:
                unread[3] = 0;
                return guildMessages.size();
            default:
                return 0;
        }
    }

    // Marks the first not yet shown message as shown and, if its channel is enabled,
    // returns it as {channel tag, heading, text, kind}; otherwise the entries stay null.
    public static String[] nextPendingMessage() {
        String[] message = new String[4];
        // Channels are scanned in the fixed order world, private, team, guild, and each from
        // oldest to newest, so older pending messages surface first.
        for (int i = 0; i < worldMessages.size(); i++) {
            RecordInfo rec;
            if (!(rec = (RecordInfo)worldMessages.elementAt(i)).enabled) {
                // The message is marked shown before the slot flag is checked, so when its channel
                // is switched off it is consumed silently and the scan moves on.
                rec.enabled = true;
                if (Settings.slotFlags[2]) {
                    message[0] = "[WORLD]";
                    message[1] = rec.label + ":";
                    message[2] = rec.hint;
                    // Kind 0 marks a message whose count is -1, and kind 1 marks any other.
                    if (rec.count == -1) {
                        message[3] = "0";
                    } else {
                        message[3] = "1";
                    }
                    return message;
                }
            }
        }
        for (int i = 0; i < privateMessages.size(); i++) {
            RecordInfo rec;
            if (!(rec = (RecordInfo)privateMessages.elementAt(i)).enabled) {
                rec.enabled = true;
                if (Settings.slotFlags[3]) {
                    // A count equal to the main character's id means the player sent it: the
                    // heading names the recipient from description and the kind is 2; otherwise
                    // the sender's label is used with kind 1.
                    if (rec.count == GameState.mainCharacter.id) {
                        message[0] = "[PRIVATE]";
                        message[1] = "You tell " + rec.description + ":";
                        message[2] = rec.hint;
                        message[3] = "2";
                        return message;
                    }
                    message[0] = "[PRIVATE]";
                    message[1] = rec.label + " tell you:";
                    message[2] = rec.hint;
                    message[3] = "1";
                    return message;
                }
            }
        }
        for (int i = 0; i < teamMessages.size(); i++) {
            RecordInfo rec;
            if (!(rec = (RecordInfo)teamMessages.elementAt(i)).enabled) {
                rec.enabled = true;
                if (Settings.slotFlags[4]) {
                    message[0] = "[TEAM]";
                    message[1] = rec.label + ":";
                    message[2] = rec.hint;
                    if (rec.count == -1) {
                        message[3] = "0";
                    } else {
                        message[3] = "1";
                    }
                    return message;
                }
            }
        }
        for (int i = 0; i < guildMessages.size(); i++) {
            RecordInfo rec;
            if (!(rec = (RecordInfo)guildMessages.elementAt(i)).enabled) {
                rec.enabled = true;
                if (Settings.slotFlags[5]) {
                    message[0] = "[GUILD]";
                    message[1] = rec.label + ":";
                    message[2] = rec.hint;
                    if (rec.count == -1) {
                        message[3] = "0";
                    } else {
                        message[3] = "1";
                    }
                    return message;
                }
            }
        }
        // Reached when nothing is pending or every pending message sat in a disabled channel;
        // callers then get an array of four nulls, never null itself.
        return message;
    }

    /**
     * Dispatches on the type code to the matching history; unknown codes return null.
     */
    public static RecordInfo getMessage(byte type, int index) {
        switch (type) {
            case 0:
                return getWorldMessage(index);
            case 1:
                return getPrivateMessage(index);
            case 2:
                return getTeamMessage(index);
            case 3:
                return getGuildMessage(index);
        }
        return null;
    }

    private static RecordInfo getWorldMessage(int index) {
        // Indexes at or past the end return null, but a negative index reaches elementAt, which
        // throws ArrayIndexOutOfBoundsException.
        if (index >= worldMessages.size()) {
            return null;
        }
        return (RecordInfo)worldMessages.elementAt(index);
    }

    private static RecordInfo getPrivateMessage(int index) {
        if (index >= privateMessages.size()) {
            return null;
        }
        return (RecordInfo)privateMessages.elementAt(index);
    }

    private static RecordInfo getTeamMessage(int index) {
        if (index >= teamMessages.size()) {
            return null;
        }
        return (RecordInfo)teamMessages.elementAt(index);
    }

    private static RecordInfo getGuildMessage(int index) {
        if (index >= guildMessages.size()) {
            return null;
        }
        return (RecordInfo)guildMessages.elementAt(index);
    }
}
