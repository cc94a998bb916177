package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameStateSerializer2 extends SaveData {

	public final void write(DataOutputStream out) throws IOException {
		out.writeUTF(StringUtil.orDefault(GameData.mainCharacter.name, ""));
		out.writeInt(GameData.mainCharacter.id);
		out.writeByte(host.session.team.getLeader().row);
		out.writeByte(host.session.team.getLeader().col);
		out.writeBoolean(Settings.flags[6]);
		if (Settings.flags[6]) {
			out.writeInt(host.session.getMemberCount());
			if (host.session.getMemberCount() > 0) {
				Enumeration e = host.session.members.elements();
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
		if (host.pendingKey == 1) {
			int tmp;
			if ((tmp = in.readInt()) == 0) {
				GameData.mainCharacter.guildId = 0;
				GameData.mainCharacter.guildName = null;
				GameData.mainCharacter.guildRank = 0;
			} else {
				GameData.mainCharacter.guildId = tmp;
				GameData.mainCharacter.guildName = in.readUTF();
				GameData.mainCharacter.guildRank = in.readByte();
			}
			int food = in.readInt();
			int wood = in.readInt();
			int stone = in.readInt();
			int iron = in.readInt();
			if (!GameData.lockedStats) {
				GameData.currentScreen.town.food = food;
				GameData.currentScreen.town.wood = wood;
				GameData.currentScreen.town.stone = stone;
				GameData.currentScreen.town.iron = iron;
			}
			GameData.currentScreen.town.population = in.readInt();
			GameData.currentScreen.town.happiness = in.readInt();
			GameData.currentScreen.town.morale = in.readByte();
			GameData.currentScreen.town.gold = in.readInt();
			GameData.currentScreen.morale = GameData.currentScreen.town.morale;
			GameData.resultType = in.readByte();
			switch (GameData.resultType) {
			case 1:
			case 2:
			case 4:
				GameData.resultCode = in.readInt();
				GameData.resultText = in.readUTF();
				break;
			case 3:
				GameData.resultText = in.readUTF();
				GameData.resultDetail = in.readUTF();
				break;
			}
			if (GameData.activeGames == null) {
				GameData.activeGames = new Vector();
			} else {
				GameData.activeGames.removeAllElements();
			}
			int gameCount = in.readInt();
			for (int i = 0; i < gameCount; i++) {
				ListEntry game = new ListEntry();
				game.index = in.readInt();
				game.title = in.readUTF();
				game.type = in.readByte();
				game.equipped = in.readBoolean();
				GameData.activeGames.addElement(game);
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
					card = host.session.getMember(unitId).card;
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
			host.session.setMembers(host, members);
			GameData.pendingFlag = in.readBoolean();
			in.readShort();
		}
	}
}
