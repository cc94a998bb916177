package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A human on the map: the player (info.state 0), a human NPC (1), a monster template (2) or
 * another player (3). It stands on a cell, walks one cell at a time in one of the directions 0
 * right, 2 up, 4 left and 6 down, and is drawn with the "stand" and "walk" nodes of the group slot
 * of its direction.
 */
public final class GameCharacter implements Stackable {

	/** Pixels the drawing slides per step towards the current cell. */
	private static final int SLIDE = 4;

	/** The character's info (name, stats, sprite, options). */
	public Card info;
	/** The animation group: one node list per direction slot. */
	public SlotBank group;
	public GameCanvas game;
	/** Direction: 0 right, 2 up, 4 left, 6 down. */
	public byte direction = 0;
	/** Width in cells. */
	public byte kind = 1;
	/** Height in cells. */
	public byte level = 1;
	/**
	 * Pixel offset of the drawing from the current cell; after a step it starts one cell back and
	 * slides to 0.
	 */
	public int pixelOffsetX;
	public int pixelOffsetY;
	/** Where GameSession.placeCharacter last marked the character on the grid. */
	TilePos placedAt;

	private TilePos position = new TilePos();
	private TilePos previousPosition = new TilePos();
	/** The cell the character was placed on when the map was built. */
	private TilePos anchor = new TilePos();
	private boolean walking = false;
	private DialogNode currentNode = null;
	private byte ticks = 0;
	/** Session key; Short.MIN_VALUE until first taken. */
	private short key = Short.MIN_VALUE;

	public GameCharacter(Card info, SlotBank group) {
		this.info = info;
		this.group = group;
	}

	public final TilePos getPosition() {
		return this.position;
	}

	public final TilePos getPreviousPosition() {
		return this.previousPosition;
	}

	/** The old cell becomes the previous position. */
	public final void setPosition(TilePos pos) {
		this.previousPosition = this.position;
		this.position = new TilePos(pos.row, pos.col);
	}

	public final void setAnchor(TilePos pos) {
		this.anchor = new TilePos(pos.row, pos.col);
	}

	/** 0 the player, 1 human NPC, 2 monster template, 3 other player. */
	public final byte getState() {
		return this.info.state;
	}

	/** The minimap colour: the same four kinds as getState. */
	public final byte getRelation() {
		return this.info.state;
	}

	/**
	 * NPCs and templates share the sprite loaded under their card id; the player and other
	 * players have their own, under the session key.
	 */
	public final int getSpriteKey() {
		if (this.info.state == 1 || this.info.state == 2) {
			return this.info.id;
		}
		return getWeight();
	}

	/** Keeps walking in dir on every update until stop. */
	public final void walk(byte dir) {
		this.direction = dir;
		this.walking = true;
	}

	/** Stops walking; with now the drawing also jumps onto the current cell. */
	public final void stop(boolean now) {
		this.walking = false;
		if (now) {
			this.pixelOffsetX = 0;
			this.pixelOffsetY = 0;
		}
	}

	/**
	 * One world step. The grid is first brought to the current cell (setPosition alone does not
	 * touch it). A drawing still sliding moves on; otherwise a walking character steps one cell
	 * when TileMap.checkMove finds it free. A blocked step links the character to whatever stands
	 * there.
	 */
	public final void update() {
		TileMap grid = MapRenderer.getMapGrid();
		if (this.placedAt != this.position) {
			if (this.placedAt != null) {
				grid.fillArea(this.placedAt, this.level, this.kind);
			}
			GameSession.placeCharacter(grid, this, this.position);
		}
		if (this.pixelOffsetX != 0 || this.pixelOffsetY != 0) {
			this.pixelOffsetX -= this.pixelOffsetX > 0 ? SLIDE : (this.pixelOffsetX < 0 ? -SLIDE : 0);
			this.pixelOffsetY -= this.pixelOffsetY > 0 ? SLIDE : (this.pixelOffsetY < 0 ? -SLIDE : 0);
			return;
		}
		if (!this.walking) {
			return;
		}
		if (grid.checkMove(this, this.direction, this.position, this.kind, this.level, 1) != 0) {
			return;
		}
		int rowStep = 0;
		int colStep = 0;
		switch (this.direction) {
		case 0:
			colStep = 1;
			break;
		case 2:
			rowStep = -1;
			break;
		case 4:
			colStep = -1;
			break;
		case 6:
			rowStep = 1;
			break;
		default:
			return;
		}
		grid.fillArea(this.position, this.level, this.kind);
		setPosition(new TilePos(this.position.row + rowStep, this.position.col + colStep));
		GameSession.placeCharacter(grid, this, this.position);
		this.pixelOffsetX = -colStep * TilePos.tileWidth();
		this.pixelOffsetY = -rowStep * TilePos.tileHeight();
	}

	/**
	 * Draws the "walk" node of the direction's slot while the drawing slides and "stand"
	 * otherwise, centred on the character's width and standing on its lowest cell.
	 */
	public final void draw(Graphics g, int offsetX, int offsetY) {
		NamedEntryList slot = this.group.getSlot(this.direction);
		if (slot == null) {
			return;
		}
		DialogNode node = null;
		if (this.pixelOffsetX != 0 || this.pixelOffsetY != 0) {
			node = slot.findByName("walk");
		}
		if (node == null) {
			node = slot.findByName("stand");
		}
		if (node == null) {
			return;
		}
		if (node != this.currentNode) {
			this.currentNode = node;
			this.ticks = 0;
		}
		int spriteKey = getSpriteKey();
		EffectRenderer.updateEntry(spriteKey, node.nextNode, this.ticks);
		int drawX = this.position.col * TilePos.tileWidth() + (this.kind * TilePos.tileWidth()) / 2
				+ this.pixelOffsetX + offsetX;
		int drawY = this.position.row * TilePos.tileHeight() + this.level * TilePos.tileHeight()
				+ this.pixelOffsetY + offsetY;
		if (EffectRenderer.drawEntry(g, spriteKey, -drawX, -drawY)) {
			this.ticks = 0;
		} else {
			this.ticks++;
		}
	}

	/**
	 * The character walked into other: an NPC opens its talk, a human NPC or monster its option
	 * list or the PK request, another player the player option list.
	 */
	public final void link(Stackable other) {
		if (this.game == null) {
			return;
		}
		if (other instanceof NpcActor) {
			this.game.openNpcTalk(other.getWeight());
		} else if (other instanceof GameCharacter) {
			if (((GameCharacter) other).getState() == 3) {
				this.game.openSellMenu(other.getWeight());
			} else {
				this.game.openItemDialog(other.getWeight());
			}
		}
	}

	/** Another walker reached this character: handled as if this one had walked into it. */
	public final void attach(Stackable other) {
		link(other);
	}

	public final byte getKind() {
		return this.kind;
	}

	/** The walker kind TileMap switches on: the info state (0 for the player). */
	public final byte getLevel() {
		return this.info.state;
	}

	/** The session key (the hash code cut to a short), stored in the grid's layer 2. */
	public final short getWeight() {
		if (this.key == Short.MIN_VALUE) {
			this.key = (short) this.hashCode();
		}
		return this.key;
	}
}
