/*
 * Builds the request and parses the reply for a player-state sync. write sends the main
 * character's identity, the player's grid position and, when slot flag 6 is set, the unit ids of
 * the session's party. read acts only when the owner's pendingKey is 1. It consumes a fixed-order
 * reply into GameState and the session: title, vital stats, experience, level, gold, a pending
 * invitation, the game list, chat messages and a rebuilt party. Each read advances the shared
 * stream, so order and field widths must match the reply exactly.
 */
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
		// Row and column go out as single bytes, so only their low 8 bits are sent.
		out.writeByte(owner.session.player.getPosition().row);
		out.writeByte(owner.session.player.getPosition().col);
		// The flag is written first so the reader knows whether a member block follows.
		out.writeBoolean(Settings.slotFlags[6]);
		if (Settings.slotFlags[6]) {
			out.writeInt(owner.session.getMemberCount());
			if (owner.session.getMemberCount() > 0) {
				Enumeration e = owner.session.members.elements();
				while (e.hasMoreElements()) {
					GameCharacter member = (GameCharacter) e.nextElement();
					// Null members and members without card info are sent as unit id 0, keeping
					// one int per enumerated member.
					if (member == null) {
						out.writeInt(0);
					} else {
						Card card = member.info;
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
			// A zero kind means no title and flag follow, so both are cleared instead of read.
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
			// All four values are consumed to keep the stream aligned, but during battle the live
			// stats are left untouched.
			if (!GameState.inBattle) {
				GameState.currentScreen.stats.hp = food;
				GameState.currentScreen.stats.maxHp = wood;
				GameState.currentScreen.stats.mp = stone;
				GameState.currentScreen.stats.maxMp = iron;
			}
			GameState.currentScreen.stats.experience = in.readInt();
			GameState.currentScreen.stats.maxExp = in.readInt();
			GameState.currentScreen.level = in.readByte();
			GameState.currentScreen.stats.gold = in.readInt();
			GameState.inviteType = in.readByte();
			// Types 1, 2 and 4 carry an id and inviter name, and type 3 carries inviter and guild
			// names. Any other type has no payload.
			switch (GameState.inviteType) {
			case 1:
			case 2:
			case 4:
				GameState.pendingId = in.readInt();
				GameState.inviterName = in.readUTF();
				break;
			case 3:
				GameState.inviterName = in.readUTF();
				GameState.guildName = in.readUTF();
				break;
			}
			// The existing list is emptied rather than replaced, so holders of the same Vector see
			// the new contents.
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
				ChatChannels.addMessage(channel, chat);
			}
			Vector members = new Vector();
			int memberCount = in.readInt();
			for (int i = 0; i < memberCount; i++) {
				boolean isPartner = in.readBoolean();
				int unitId = in.readInt();
				Card card;
				// Partner entries update the card already held by the session member with that
				// unit id. Other entries get a fresh card with extra fields.
				if (isPartner) {
					card = owner.session.getMember(unitId).info;
				} else {
					card = new Card();
				}
				card.unitId = unitId;
				card.level = in.readByte();
				card.rank = in.readByte();
				card.name = in.readUTF();
				card.text = in.readUTF();
				if (!isPartner) {
					card.id = 20001;
					card.state = 3;
					card.hp = in.readByte();
					card.mp = in.readByte();
					in.readByte();
					card.title = in.readUTF();
					card.speed = in.readByte();
					DataResource resource = new DataResource();
					int len;
					// Card data and image are each preceded by a length; zero or less means no
					// bytes follow and that resource field stays unset.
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
			owner.session.setMembers(owner, members);
			GameState.hasNewMail = in.readBoolean();
			in.readShort();
		}
	}
}
