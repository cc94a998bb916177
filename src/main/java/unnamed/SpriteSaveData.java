/*
 * Requests data for the current sprite, sending the main character's id when no sprite is set. On
 * a reply with pendingKey 1, it reloads that sprite's image and refills GameState.frames. The
 * reply holds an image length and its bytes, an asset count, then for each asset a frame index, an
 * optional image, a layer, a position and a label.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SpriteSaveData extends StoreRecord {
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      out.writeInt(GameState.mainCharacter.id);
      if (GameState.currentSprite == null) {
         out.writeInt(GameState.mainCharacter.id);
      } else {
         out.writeInt(GameState.currentSprite.spriteId);
      }
   }

   public final void read(DataInputStream in, Long key) throws IOException {
      if (this.owner.pendingKey == 1) {
         // The vector is reused and emptied before the new assets are added.
         if (GameState.frames == null) {
            GameState.frames = new Vector();
         } else {
            GameState.frames.removeAllElements();
         }

         // The image bytes are consumed even when there is no current sprite to receive them.
         int length = in.readInt();
         if (length > 0) {
            byte[] bytes = this.readBytes(in, length);
            if (GameState.currentSprite != null) {
               GameState.currentSprite.image = Image.createImage(bytes, 0, bytes.length);
            }
         }

         int count = in.readInt();

         for(int i = 0; i < count; ++i) {
            Asset asset;
            (asset = new Asset()).frameIndex = in.readInt();
            int size = in.readInt();
            // A size of zero leaves asset.image null, but the fields after it are still read.
            if (size > 0) {
               byte[] bytes = this.readBytes(in, size);
               asset.image = Image.createImage(bytes, 0, bytes.length);
            }

            asset.layer = in.readByte();
            asset.position = in.readInt();
            asset.label = in.readUTF();
            GameState.frames.addElement(asset);
         }

      }
   }
}
