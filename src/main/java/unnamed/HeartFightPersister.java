package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class HeartFightPersister extends StoreRecord {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.mainCharacter.displayName, ""));
      stream.writeInt(GameState.mainCharacter.playerId);
      stream.writeInt(GameState.heartFight.index);
      stream.writeBoolean(GameState.heartFight.active);
   }

   public final void read(DataInputStream stream, Long value) throws IOException {
      if(this.owner.pendingKey == 1 && !GameState.heartFightLoaded) {
         GameState.fightType = stream.readByte();
         switch(GameState.fightType) {
         case 1:
         case 2:
         case 4:
            GameState.fightTarget = stream.readInt();
            GameState.fightName = stream.readUTF();
            break;
         case 3:
            GameState.fightName = stream.readUTF();
            GameState.fightSubtitle = stream.readUTF();
         }

         if(GameState.heartFight == null) {
            GameState.heartFight = new Unit();
         } else {
            GameState.heartFight.resetForBattle();
         }

         GameState.heartFight.state = stream.readByte();
         if(stream.readBoolean()) {
            GameState.heartFight.mode = stream.readByte();
            GameState.heartFight.stance = stream.readByte();
            GameState.heartFight.phase = stream.readByte();
            // two values sent by the server that are skipped
            stream.readInt();
            stream.readInt();
            switch(GameState.heartFight.mode) {
            case 1:
               GameState.heartFight.attack = stream.readInt();
               break;
            case 2:
               GameState.heartFight.defense = stream.readInt();
               GameState.heartFight.attack = stream.readInt();
               GameState.heartFight.experience = stream.readInt();
               GameState.heartFight.speed = stream.readInt();
               GameState.heartFight.rank = stream.readByte();
               break;
            case 3:
               GameState.heartFight.experience = stream.readInt();
               GameState.heartFight.element = stream.readByte();
            }

            StringBuffer message;
            (message = new StringBuffer()).append("HEART FIGHT ACTION 4 HEART: ");
            message.append(GameState.heartFight.mode);
            message.append("->");
            message.append(GameState.heartFight.stance);
            message.append(":");
            message.append(GameState.heartFight.phase);
            message.append("-->");
            message.append(GameState.heartFight.attack);
            message.append(":");
            message.append(GameState.heartFight.experience);
            System.out.println(message.toString());
            int[] skills;
            (skills = new int[2])[0] = stream.readInt();
            skills[1] = stream.readInt();
            GameState.heartFight.skills = skills;
            int buffCount = stream.readInt();

            for(int i = 0; i < buffCount; ++i) {
               GameState.heartFight.addBuff(stream.readInt());
            }

            int assetCount = stream.readInt();

            for(int i = 0; i < assetCount; ++i) {
               Asset asset;
               (asset = new Asset()).frameIndex = stream.readInt();
               int imageLength;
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
               GameState.heartFight.addItem(asset);
            }

            GameState.heartFightLoaded = true;
         }
      }

   }
}
