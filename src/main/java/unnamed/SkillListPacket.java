/*
 * Requests a page of player entries by sending the status, the character id, currentPage and a
 * fixed byte 10. When owner.pendingKey is 1, the reply sets GameState.pageCount and then replaces
 * the current screen's mail list with count-prefixed player records.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SkillListPacket extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeByte(GameState.currentPage);
        dos.writeByte((byte) 10);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
        if (owner.pendingKey == 1) {
            GameState.pageCount = dis.readByte();
            // Clearing happens before the count is read, so an empty reply leaves no entries.
            GameState.currentScreen.clearMail();
            for (int int1 = dis.readInt(), i = 0; i < int1; ++i) {
                final PlayerData playerData;
                (playerData = new PlayerData()).id = dis.readInt();
                playerData.count = dis.readInt();
                playerData.name = dis.readUTF();
                playerData.type = dis.readByte();
                playerData.guild = dis.readUTF();
                playerData.note = dis.readUTF();
                playerData.status = dis.readByte();
                playerData.level = dis.readByte();
                playerData.rank = dis.readByte();
                playerData.online = dis.readBoolean();
                // Each record is added in wire order once all ten of its fields have been read.
                GameState.currentScreen.addMail(playerData);
            }
        }
    }
}
