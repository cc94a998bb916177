/*
 * Builds and parses a polling exchange: write sends the main character's status and id plus the
 * current unit's index and active flag, and read parses the reply into GameState. Parsing happens
 * only when owner.pendingKey is 1 and no battle is pending; it reads an invite section, then the
 * unit state, then an optional action block. Once an action block is read, battlePending is set,
 * so later replies are not parsed while it stays true. Fields must be read in exactly the order
 * the server writes them, since each read consumes the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class HeartFightPersister extends StoreRecord {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
      stream.writeInt(GameState.mainCharacter.id);
      stream.writeInt(GameState.unit.index);
      stream.writeBoolean(GameState.unit.active);
   }

   public final void read(DataInputStream stream, Long value) throws IOException {
      if(this.owner.pendingKey == 1 && !GameState.battlePending) {
         GameState.inviteType = stream.readByte();
         // Invite types 1, 2 and 4 carry pendingId and the inviter's name, type 3 carries the
         // inviter's and the guild's names, and any other type carries nothing more.
         switch(GameState.inviteType) {
         case 1:
         case 2:
         case 4:
            GameState.pendingId = stream.readInt();
            GameState.inviterName = stream.readUTF();
            break;
         case 3:
            GameState.inviterName = stream.readUTF();
            GameState.guildName = stream.readUTF();
         }

         if(GameState.unit == null) {
            // A missing unit is created so the state byte has a place to go.
            GameState.unit = new Unit();
         }

         GameState.unit.state = stream.readByte();
         // Only an arriving action replaces the unit's: a poll without one leaves the player's own
         // action, recorded but not yet sent with 4006, as it is.
         if(stream.readBoolean()) {
            // Clears the unit before the action's fields are filled in.
            GameState.unit.resetForBattle();
            GameState.unit.mode = stream.readByte();
            GameState.unit.stance = stream.readByte();
            GameState.unit.phase = stream.readByte();
            // two values sent by the server that are skipped
            stream.readInt();
            stream.readInt();
            // Mode 1 sends attack only, mode 2 sends four ints and a rank byte, mode 3 sends
            // experience and element; other modes send no extra fields here.
            switch(GameState.unit.mode) {
            case 1:
               GameState.unit.attack = stream.readInt();
               break;
            case 2:
               GameState.unit.defense = stream.readInt();
               GameState.unit.attack = stream.readInt();
               GameState.unit.experience = stream.readInt();
               GameState.unit.speed = stream.readInt();
               GameState.unit.rank = stream.readByte();
               break;
            case 3:
               GameState.unit.experience = stream.readInt();
               GameState.unit.element = stream.readByte();
            }

            StringBuffer message;
            (message = new StringBuffer()).append("HEART FIGHT ACTION 4 HEART: ");
            message.append(GameState.unit.mode);
            message.append("->");
            message.append(GameState.unit.stance);
            message.append(":");
            message.append(GameState.unit.phase);
            message.append("-->");
            message.append(GameState.unit.attack);
            message.append(":");
            message.append(GameState.unit.experience);
            // Console trace only; it reads nothing from the stream.
            System.out.println(message.toString());
            int[] skills;
            (skills = new int[2])[0] = stream.readInt();
            skills[1] = stream.readInt();
            GameState.unit.skills = skills;
            int buffCount = stream.readInt();

            for(int i = 0; i < buffCount; ++i) {
               GameState.unit.addBuff(stream.readInt());
            }

            int assetCount = stream.readInt();

            for(int i = 0; i < assetCount; ++i) {
               Asset asset;
               (asset = new Asset()).frameIndex = stream.readInt();
               int imageLength;
               // Image bytes are length-prefixed; a length of 0 or less means the asset has no
               // image and no bytes follow.
               if((imageLength = stream.readInt()) > 0) {
                  byte[] imageData = readBytes(stream, imageLength);
                  asset.image = Image.createImage(imageData, 0, imageData.length);
               }

               asset.kind = stream.readByte();
               asset.delay = stream.readShort();
               asset.count = stream.readByte();
               asset.flags = stream.readByte();
               asset.offset = stream.readInt();
               asset.group = stream.readByte();
               asset.priority = stream.readByte();
               asset.width = stream.readShort();
               asset.alpha = stream.readByte();
               asset.label = stream.readUTF();
               GameState.unit.addItem(asset);
            }

            // Set only after the whole action block has been read.
            GameState.battlePending = true;
         }
      }

   }
}
