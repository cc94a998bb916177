package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A character or actor: the hero (GameState.currentScreen), an NPC (state 1) or monster template
 * (state 2) of the level, another player on the map (state 3), or a battle opponent. Plain public
 * fields; every list is created on first add and counts 0 while it is null.
 */
public final class Card {
	/** Card id: the level key of NPCs and templates, and the sprite key; 20001 for humans. */
	public short id;
	/** Unit id of another player on the map. */
	public int unitId;
	public String name;
	public String text;
	public String title;
	public byte level;
	/** Race and class, both 1-based (GameText.raceNames / classNames). Class 1 uses rage and 3 thew. */
	public byte raceId;
	public byte classId;
	public byte type;
	public byte count;
	public byte size;
	public Image icon;
	public byte flags;
	/** 0 = the player, 1 = NPC with menu actions, 2 = monster template, 3 = other player. */
	public byte state;
	public byte kind;
	public byte tier;
	public byte rank;
	public byte rarity;
	public byte cost;
	public byte attack;
	public byte defense;
	public byte health;
	public byte speed;
	public byte range;
	public int price;
	/** Monster sprite kind (the mar data/image pick). */
	public byte imageType;
	/** Another player's cell, from its 1012 row: row (hp) and column (mp). */
	public byte hp;
	public byte mp;
	public boolean equipped;
	/** Quest kill objective (a monster card in a quest's member list): killed so far and needed. */
	public byte current;
	public byte max;
	/** Monster spawn table: parallel tile x, tile y and value arrays. */
	public byte[] statKeys;
	public byte[] statLevels;
	public long[] statValues;
	public ItemStats stats;
	/** Sprite data and image. */
	public DataResource sprite;

	private Vector texts;
	private Vector actions;
	private Vector unions;
	private Vector items;
	private Vector sprites;
	private Vector assets;
	private Vector slots;
	private Vector mails;
	private Vector effectTypes;

	public final void setResource(DataResource resource) {
		this.sprite = resource;
	}

	public final void addText(TypedText text) {
		if (texts == null) texts = new Vector();
		texts.addElement(text);
	}

	public final void clearText() {
		if (texts != null) texts.removeAllElements();
	}

	/** Menu actions of an NPC (null while it has none). */
	public final Vector getActions() {
		return actions;
	}

	public final void addAction(MenuItem action) {
		if (actions == null) actions = new Vector();
		actions.addElement(action);
	}

	/** Puts an action at the given place of the menu (a "QUEST" entry goes first). */
	public final void insertAction(int index, MenuItem action) {
		if (actions == null) actions = new Vector();
		actions.insertElementAt(action, index);
	}

	/** Drops the menu actions with this command id. */
	public final void removeAction(byte commandId) {
		if (actions == null) return;
		for (int i = actions.size() - 1; i >= 0; i--) {
			if (((MenuItem) actions.elementAt(i)).commandId == commandId) actions.removeElementAt(i);
		}
	}

	public final void addUnion(UnionData union) {
		if (unions == null) unions = new Vector();
		unions.addElement(union);
	}

	public final int getUnionCount() {
		return unions == null ? 0 : unions.size();
	}

	public final UnionData getUnion(int index) {
		if (unions == null || index < 0 || index >= unions.size()) return null;
		return (UnionData) unions.elementAt(index);
	}

	/** Drops the quests (unions) with this id. */
	public final void removeUnion(int id) {
		if (unions == null) return;
		for (int i = unions.size() - 1; i >= 0; i--) {
			if (((UnionData) unions.elementAt(i)).id == id) unions.removeElementAt(i);
		}
	}

	public final void removeUnionAt(int index) {
		if (unions != null && index >= 0 && index < unions.size()) unions.removeElementAt(index);
	}

	/** Empties the quest (union) list, releasing each entry's lists. */
	public final void clearUnions() {
		if (unions == null) return;
		for (int i = 0; i < unions.size(); i++) {
			((UnionData) unions.elementAt(i)).clearLists();
		}
		unions.removeAllElements();
	}

	public final void addItem(Graphic item) {
		if (items == null) items = new Vector();
		items.addElement(item);
	}

	public final int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public final Graphic getItem(int index) {
		if (items == null || index < 0 || index >= items.size()) return null;
		return (Graphic) items.elementAt(index);
	}

	public final void addSprite(SpriteTemplate template) {
		if (sprites == null) sprites = new Vector();
		sprites.addElement(template);
	}

	public final int getSpriteCount() {
		return sprites == null ? 0 : sprites.size();
	}

	public final SpriteTemplate getSprite(int index) {
		if (sprites == null || index < 0 || index >= sprites.size()) return null;
		return (SpriteTemplate) sprites.elementAt(index);
	}

	public final void clearSprites() {
		if (sprites != null) sprites.removeAllElements();
	}

	public final void addAsset(Asset asset) {
		if (assets == null) assets = new Vector();
		assets.addElement(asset);
	}

	public final int getAssetCount() {
		return assets == null ? 0 : assets.size();
	}

	public final Asset getAsset(int index) {
		if (assets == null || index < 0 || index >= assets.size()) return null;
		return (Asset) assets.elementAt(index);
	}

	/** Skill grade slots: {grade, value, value}. */
	public final void addSlot(short[] slot) {
		if (slots == null) slots = new Vector();
		slots.addElement(slot);
	}

	public final int getSlotCount() {
		return slots == null ? 0 : slots.size();
	}

	public final short[] getSlot(int index) {
		if (slots == null || index < 0 || index >= slots.size()) return null;
		return (short[]) slots.elementAt(index);
	}

	public final void addMail(PlayerData mail) {
		if (mails == null) mails = new Vector();
		mails.addElement(mail);
	}

	public final int getMailCount() {
		return mails == null ? 0 : mails.size();
	}

	public final PlayerData getMail(int index) {
		if (mails == null || index < 0 || index >= mails.size()) return null;
		return (PlayerData) mails.elementAt(index);
	}

	public final void removeMail(int index) {
		if (mails != null && index >= 0 && index < mails.size()) mails.removeElementAt(index);
	}

	public final void clearMail() {
		if (mails != null) mails.removeAllElements();
	}

	/** Skill with the given id, or null. */
	public final SpriteTemplate findSprite(int id) {
		for (int i = 0; i < getSpriteCount(); i++) {
			SpriteTemplate template = (SpriteTemplate) sprites.elementAt(i);
			if (template.width == id) return template;
		}
		return null;
	}

	/** Skill placed in the battle bar at this column (layer) and row (palette), or null. */
	public final SpriteTemplate findSpriteAt(byte column, byte row) {
		for (int i = 0; i < getSpriteCount(); i++) {
			SpriteTemplate template = (SpriteTemplate) sprites.elementAt(i);
			if (template.layer == column && template.palette == row) return template;
		}
		return null;
	}

	/** Item placed in the battle bar at this column (quality) and row (type), or null. */
	public final Graphic findItemAt(byte column, byte row) {
		for (int i = 0; i < getItemCount(); i++) {
			Graphic item = (Graphic) items.elementAt(i);
			if (item.effectHandle != null && item.effectHandle.quality == column && item.effectHandle.type == row) return item;
		}
		return null;
	}

	/** True when a skill or a usable item is placed in the given battle bar row. */
	public final boolean hasRow(byte row) {
		for (int i = 0; i < getSpriteCount(); i++) {
			if (((SpriteTemplate) sprites.elementAt(i)).palette == row) return true;
		}
		for (int i = 0; i < getItemCount(); i++) {
			Graphic item = (Graphic) items.elementAt(i);
			if (item.effectHandle != null && item.effectHandle.type == row) return true;
		}
		return false;
	}

	/**
	 * Takes count from the stack of the first item of this type (Graphic.level). With remove, an
	 * emptied stack leaves the list.
	 */
	public final void consumeItem(int typeId, int count, boolean remove) {
		for (int i = 0; i < getItemCount(); i++) {
			Graphic item = (Graphic) items.elementAt(i);
			if (item.level == typeId) {
				item.rank = (short) (item.rank - count);
				if (remove && item.rank <= 0) items.removeElementAt(i);
				return;
			}
		}
	}

	/** Ends every item cooldown (ItemData.slot). */
	public final void resetItems() {
		for (int i = 0; i < getItemCount(); i++) {
			Graphic item = (Graphic) items.elementAt(i);
			if (item.effectHandle != null) item.effectHandle.slot = 0;
		}
	}

	/** Ends every skill cooldown (direction) and clears the used marks. */
	public final void resetSkills() {
		for (int i = 0; i < getSpriteCount(); i++) {
			SpriteTemplate template = (SpriteTemplate) sprites.elementAt(i);
			template.direction = 0;
			template.solid = false;
		}
	}

	/** Active effect type codes (several entries may repeat a code). */
	public final void addEffectType(short type) {
		if (effectTypes == null) effectTypes = new Vector();
		effectTypes.addElement(new Short(type));
	}

	public final boolean hasEffectType(short type) {
		return effectTypes != null && effectTypes.contains(new Short(type));
	}

	public final void removeEffectType(short type) {
		if (effectTypes != null) effectTypes.removeElement(new Short(type));
	}

	public final void removeAsset(Asset asset) {
		if (assets != null) assets.removeElement(asset);
	}

	/** Drops every battle effect and effect type. */
	public final void resetEffects() {
		if (assets != null) assets.removeAllElements();
		if (effectTypes != null) effectTypes.removeAllElements();
	}

	/** Releases the lists and the sprite data. */
	public final void dispose() {
		resetEffects();
		if (texts != null) texts.removeAllElements();
		if (actions != null) actions.removeAllElements();
		if (unions != null) unions.removeAllElements();
		if (items != null) items.removeAllElements();
		if (sprites != null) sprites.removeAllElements();
		if (slots != null) slots.removeAllElements();
		if (mails != null) mails.removeAllElements();
		if (sprite != null) {
			sprite.releaseData();
			sprite.releaseAltData();
		}
	}


	/** Skill grade slot whose profession id ([0]) is id, or null. */
	public final short[] findSlot(int id) {
		for (int i = 0; i < getSlotCount(); i++) {
			short[] slot = (short[]) slots.elementAt(i);
			if (slot[0] == id) return slot;
		}
		return null;
	}

	/** Position of the skill grade slot whose profession id ([0]) is id, or 0 when none has it. */
	public final byte indexOfSlot(int id) {
		for (int i = 0; i < getSlotCount(); i++) {
			if (((short[]) slots.elementAt(i))[0] == id) return (byte) i;
		}
		return 0;
	}


	/** Recipe or trainee entries (Inventory): the hero's recipes of the open skill grade (3015), an NPC's trainee list (2003). */
	private Vector entries;

	public final void addEntry(Inventory entry) {
		if (entries == null) entries = new Vector();
		entries.addElement(entry);
	}

	public final int getEntryCount() {
		return entries == null ? 0 : entries.size();
	}

	public final Inventory getEntry(int index) {
		if (entries == null || index < 0 || index >= entries.size()) return null;
		return (Inventory) entries.elementAt(index);
	}

	public final void removeEntry(int index) {
		if (entries != null && index >= 0 && index < entries.size()) entries.removeElementAt(index);
	}

	public final void clearEntries() {
		if (entries != null) entries.removeAllElements();
	}

	/** Bag capacity in slots (the short of the 3001 reply). */
	public short slotCount;

	/** Empties the item list: before a 3001 page is read, and when the bag closes. */
	public final void refresh() {
		if (items != null) items.removeAllElements();
	}


	/** Item kind the bag lists for an equip pick (InventoryMenu.matchesFilter); 0 lists all. */
	public byte filterMode;
	/** Equipped items (3010 reply); each sits in the equip slot soundHandle.position (0..11). */
	private Vector equipment;

	public final void equipItem(Graphic item) {
		if (equipment == null) equipment = new Vector();
		equipment.addElement(item);
	}

	public final int getEquipCount() {
		return equipment == null ? 0 : equipment.size();
	}

	public final Graphic getEquip(int index) {
		if (equipment == null || index < 0 || index >= equipment.size()) return null;
		return (Graphic) equipment.elementAt(index);
	}

	/** Item equipped in the given slot (0..11), or null. */
	public final Graphic getItemAt(int slot) {
		for (int i = 0; i < getEquipCount(); i++) {
			Graphic item = (Graphic) equipment.elementAt(i);
			if (item.soundHandle != null && item.soundHandle.position == slot) return item;
		}
		return null;
	}

	/** Takes the equipped item with this key (Graphic.level) off; release frees its data. */
	public final void unequipItem(int key, boolean release) {
		for (int i = 0; i < getEquipCount(); i++) {
			Graphic item = (Graphic) equipment.elementAt(i);
			if (item.level == key) {
				item.clear(release);
				equipment.removeElementAt(i);
				return;
			}
		}
	}

	/** Takes the bag item with this key (Graphic.level) out; release frees its data. */
	public final void removeItem(int key, boolean release) {
		for (int i = 0; i < getItemCount(); i++) {
			Graphic item = (Graphic) items.elementAt(i);
			if (item.level == key) {
				item.clear(release);
				items.removeElementAt(i);
				return;
			}
		}
	}

	/** Drops the loaded equipped items. */
	public final void clearEquipment() {
		if (equipment != null) equipment.removeAllElements();
	}

	/** True when a bag or equipped item has lost durability (REPAIR ALL is offered). */
	public final boolean needsRepair() {
		for (int i = 0; i < getItemCount(); i++) {
			ItemDetails details = ((Graphic) items.elementAt(i)).soundHandle;
			if (details != null && details.weight < details.durability) return true;
		}
		for (int i = 0; i < getEquipCount(); i++) {
			ItemDetails details = ((Graphic) equipment.elementAt(i)).soundHandle;
			if (details != null && details.weight < details.durability) return true;
		}
		return false;
	}

	/** Restores the durability of every bag and equipped item (3013 repair all). */
	public final void repairAll() {
		for (int i = 0; i < getItemCount(); i++) {
			ItemDetails details = ((Graphic) items.elementAt(i)).soundHandle;
			if (details != null) details.weight = details.durability;
		}
		for (int i = 0; i < getEquipCount(); i++) {
			ItemDetails details = ((Graphic) equipment.elementAt(i)).soundHandle;
			if (details != null) details.weight = details.durability;
		}
	}


	public final void removeSprite(int index) {
		if (sprites != null && index >= 0 && index < sprites.size()) sprites.removeElementAt(index);
	}

	/**
	 * A level-up block was read into stats (3007 and 4002 replies): the level goes up by one and
	 * GameCanvas shows LevelUpScreen on its next frame.
	 */
	public final void refreshStats() {
		++level;
		GameState.eventPanelPending = true;
	}

	/** Orders the recipe entries by required level (Inventory.level), lowest first (3015 reply). */
	public final void sort() {
		if (entries == null) return;
		for (int i = 1; i < entries.size(); i++) {
			Inventory entry = (Inventory) entries.elementAt(i);
			int j = i - 1;
			while (j >= 0 && ((Inventory) entries.elementAt(j)).level > entry.level) {
				j--;
			}
			if (j + 1 != i) {
				entries.removeElementAt(i);
				entries.insertElementAt(entry, j + 1);
			}
		}
	}
}
