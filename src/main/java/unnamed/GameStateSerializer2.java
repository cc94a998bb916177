package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameStateSerializer2 extends StoreRecord {

	public final void write(DataOutputStream out) throws IOException {
		out.writeUTF(StringUtil.orDefault(GameState.mainCharacter.status, ""));
		out.writeInt(GameState.mainCharacter.id);
		out.writeByte(owner.session.team.getLeader().row);
		out.writeByte(owner.session.team.getLeader().col);
		out.writeBoolean(Settings.flags[6]);
		if (Settings.flags[6]) {
			out.writeInt(owner.session.getMemberCount());
			if (owner.session.getMemberCount() > 0) {
				Enumeration e = owner.session.members.elements();
				while (e.hasMoreElements()) {
					CharacterRecord member = (CharacterRecord) e.nextElement();
					if (member == null) {
						out.writeInt(0);
					} else {
						Card card = member.card;
						if (card == null) {
							out.writeInt(0);
						} else {
							out.writeInt(card.unitId);
						}
					}
				}
			}
		}
	}

	public final void read(DataInputStream in, Long id) throws IOException {
		if (owner.pendingKey == 1) {
			int tmp;
			if ((tmp = in.readInt()) == 0) {
				GameState.mainCharacter.kind = 0;
				GameState.mainCharacter.title = null;
				GameState.mainCharacter.flag = 0;
			} else {
				GameState.mainCharacter.kind = tmp;
				GameState.mainCharacter.title = in.readUTF();
				GameState.mainCharacter.flag = in.readByte();
			}
			int food = in.readInt();
			int wood = in.readInt();
			int stone = in.readInt();
			int iron = in.readInt();
			if (!GameState.lockedStats) {
				GameState.currentScreen.town.food = food;
				GameState.currentScreen.town.wood = wood;
				GameState.currentScreen.town.stone = stone;
				GameState.currentScreen.town.iron = iron;
			}
			GameState.currentScreen.town.population = in.readInt();
			GameState.currentScreen.town.happiness = in.readInt();
			GameState.currentScreen.town.morale = in.readByte();
			GameState.currentScreen.town.gold = in.readInt();
			GameState.currentScreen.morale = GameState.currentScreen.town.morale;
			GameState.resultType = in.readByte();
			switch (GameState.resultType) {
			case 1:
			case 2:
			case 4:
				GameState.resultCode = in.readInt();
				GameState.resultText = in.readUTF();
				break;
			case 3:
				GameState.resultText = in.readUTF();
				GameState.resultDetail = in.readUTF();
				break;
			}
			if (GameState.activeGames == null) {
				GameState.activeGames = new Vector();
			} else {
				GameState.activeGames.removeAllElements();
			}
			int gameCount = in.readInt();
			for (int i = 0; i < gameCount; i++) {
				ListEntry game = new ListEntry();
				game.index = in.readInt();
				game.title = in.readUTF();
				game.type = in.readByte();
				game.equipped = in.readBoolean();
				GameState.activeGames.addElement(game);
			}
			int channelCount = in.readInt();
			for (int i = 0; i < channelCount; i++) {
				byte channel;
				// -1 marks an empty channel slot
				if ((channel = in.readByte()) == -1) {
					continue;
				}
				RecordInfo chat = new RecordInfo();
				chat.count = in.readInt();
				chat.label = in.readUTF();
				chat.hint = in.readUTF();
				ChatChannels.addEntry(channel, chat);
			}
			Vector members = new Vector();
			int memberCount = in.readInt();
			for (int i = 0; i < memberCount; i++) {
				boolean isPartner = in.readBoolean();
				int unitId = in.readInt();
				Card card;
				if (isPartner) {
					card = owner.session.getMember(unitId).card;
				} else {
					card = new Card();
				}
				card.unitId = unitId;
				card.level = in.readByte();
				card.rank = in.readByte();
				card.name = in.readUTF();
				card.subtitle = in.readUTF();
				if (!isPartner) {
					card.portraitId = 20001;
					card.cardType = 3;
					card.hp = in.readByte();
					card.mp = in.readByte();
					in.readByte();
					card.title = in.readUTF();
					card.speed = in.readByte();
					DataResource resource = new DataResource();
					int len;
					if ((len = in.readInt()) > 0) {
						byte[] cardData = readBytes(in, len);
						resource.data = cardData;
					}
					if ((len = in.readInt()) > 0) {
						byte[] imgData = readBytes(in, len);
						resource.image = Image.createImage(imgData, 0, imgData.length);
					}
					card.setResource(resource);
				}
				members.addElement(card);
			}
			owner.session.setMembers(host, members);
			GameState.pendingFlag = in.readBoolean();
			in.readShort();
		}
	}
}
