package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Starts a fight with the monster the player walked into (session.characterId). The reply is laid
 * out as the duel start's (4005, SyncPacket): the arena, the own battle sprite, stats and battle
 * bar (spells and items on their hot keys), the monster in the opponent's place, then the spell
 * and effect registries; MonsterBattleScreen starts the local battle on status 1.
 */
public final class Record4001 extends StoreRecord
{
    public final void write(final DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        dos.writeInt(GameState.mainCharacter.id);
        dos.writeShort(owner.session.characterId);
    }
    
    public final void read(final DataInputStream dis, final Long n) throws IOException {
        if (owner.pendingKey != 1) {
            return;
        }
        // the battle bar of the last fight or list goes first
        GameState.currentScreen.refresh();
        GameState.currentScreen.clearSprites();
        final SyncPacket battle = new SyncPacket();
        battle.owner = owner;
        battle.read(dis, n);
    }
}
