/*
 * Saves the main character's name and player id, and on load rebuilds GameState.cardList from a
 * stream of card records, each carrying its stats and a list of image assets. Loading only happens
 * when owner.pendingKey is 1; any other version leaves both the stream and the card list
 * untouched.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class InventorySaveState extends StoreRecord {

    public final void write(DataOutputStream out) throws IOException {
        // The name goes through orDefault with "" as its fallback before writeUTF.
        out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        out.writeInt(GameState.mainCharacter.id);
    }

    public final void read(DataInputStream in, Long testLong) throws IOException {
        if (owner.pendingKey == 1) {
            // The list is reused and emptied, or created, so loading replaces earlier cards
            // instead of appending to them.
            if (GameState.cardList == null) {
                GameState.cardList = new Vector();
            } else {
                GameState.cardList.removeAllElements();
            }
            int cardCount = in.readInt();
            for (int i = 0; i < cardCount; i++) {
                Card card = new Card();
                card.unitId = in.readInt();
                card.name = in.readUTF();
                card.classId = in.readByte();
                card.level = in.readByte();
                // This string is read and dropped so that the fields after it stay aligned with
                // the record layout.
                in.readUTF();
                card.text = in.readUTF();
                ItemStats stats = new ItemStats();
                stats.hp = in.readInt();
                stats.maxHp = in.readInt();
                stats.mp = in.readInt();
                stats.maxMp = in.readInt();
                card.stats = stats;
                card.equipped = in.readBoolean();
                int assetCount = in.readInt();
                for (int j = 0; j < assetCount; j++) {
                    Asset asset = new Asset();
                    asset.frameIndex = in.readInt();
                    int length;
                    // An image block is a length followed by that many bytes; a length of zero or
                    // less means the asset gets no image and no bytes are read for it.
                    if ((length = in.readInt()) > 0) {
                        byte[] data = readBytes(in, length);
                        asset.image = Image.createImage(data, 0, data.length);
                    }
                    asset.position = in.readInt();
                    asset.label = in.readUTF();
                    card.addAsset(asset);
                }
                GameState.cardList.addElement(card);
            }
        }
    }
}
