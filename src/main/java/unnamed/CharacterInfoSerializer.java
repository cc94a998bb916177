/*
 * Sends the player name, characterId, the main character's nickname, then three fields of
 * GameState.recordInfo: kind as a byte, level as an int and hint as a string. read takes
 * nothing from the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CharacterInfoSerializer extends
        StoreRecord
{
    public final void write(DataOutputStream stream) throws IOException
    {
        stream
                .writeUTF(StringUtil
                        .orDefault(
                                GameState.mainCharacter.status,
                                ""));

        stream.writeInt(GameState.mainCharacter.id);

        stream.writeUTF(StringUtil
                .orDefault(
                        GameState.mainCharacter.label,
                        ""));
        // recordInfo must be set. Its hint is written with no default, so it must be non-null
        // too. Trade action -118 is one place that fills level.
        stream.writeByte(GameState.recordInfo.kind);
        stream
                .writeInt(GameState.recordInfo.level);
        stream.writeUTF(GameState.recordInfo.hint);
    }

    public final void read(DataInputStream stream, Long keyReordId) throws IOException
    {
    }
}
