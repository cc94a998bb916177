/*
 * Writes the character's name, player id and two layout numbers, and on load (version 1 only)
 * reads two shorts into GameState.shortArr (the map arrow) and an optional map image (titleImage).
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class HeaderSaveState extends StoreRecord {

    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
        out.writeInt(GameState.mainCharacter.id);
        out.writeInt(176);
        // Subtracts two button heights plus the label and line heights from 208; for example,
        // heights 20, 16 and 2 give 208 - 58 = 150.
        out.writeInt(208 - (GameAssets.bgBtnImage.getHeight() * 2 + GameAssets.bgLabelImage.getHeight() + GameAssets.bgLineImage.getHeight()));
    }

    public final void read(DataInputStream in, Long testLong) throws IOException {
        if (owner.pendingKey == 1) {
            GameState.shortArr = new short[2];
            GameState.shortArr[0] = in.readShort();
            GameState.shortArr[1] = in.readShort();
            int length;
            // A length of zero or less keeps the previous map image.
            if ((length = in.readInt()) > 0) {
                byte[] data = readBytes(in, length);
                GameAssets.titleImage = Image.createImage(data, 0, data.length);
            }
        }
    }
}
