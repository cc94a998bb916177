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
		// The held walk ends here: the key's release comes while the list it opens swallows it,
		// and a fight (phase 12) does not stop the walker on its own.
		Fonts.mode = 4;
		stop(false);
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

	/**
	 * The session key, stored in the grid's layer 2: a human NPC's card id (the quest replies 3005
	 * and 3006 name the giver by it), otherwise the hash code cut to a short.
	 */
	public final short getWeight() {
		if (this.key == Short.MIN_VALUE) {
			this.key = this.info != null && this.info.state == 1 ? this.info.id : (short) this.hashCode();
		}
		return this.key;
	}

	// ---- Battle (added by H8 for BattleScreen / MonsterBattleScreen) ----
	/** Battle stance: BattleScreen saves it on entry and restores it with setMode on leaving. */
	public byte mode;
	/** Skill overlay played over the character; dropped once it has run once. */
	public AnimatedSprite animation;
	/** 1 while the character stands in a battle, 0 on the map. */
	private byte fightState;
	private boolean visible = true;
	/** Battle action of the sprite (BATTLE_*), -1 while standing. */
	private int battleAction = -1;
	private boolean battleActionSet;
	/** Text and floating numbers (ModifierValue) shown over the character, and since when. */
	private String effectText;
	private java.util.Vector effectNumbers;
	private long effectStart;

	/** Sprite actions of the battle sprite (after the 16 stand/walk actions). */
	public static final int BATTLE_ATTACK = 16, BATTLE_CRITICAL = 17, BATTLE_RETURN = 18, BATTLE_HIT = 19,
			BATTLE_EVADE = 20, BATTLE_CAST = 21, BATTLE_CRITICAL_CAST = 22, BATTLE_USE_ITEM = 23, BATTLE_FALL = 24;
	/** How long effect texts and numbers stay up, in ms. */
	private static final int EFFECT_TIME = 800;

	/** 1 when the character enters a battle, 0 when it leaves. */
	public final void setState(byte state) {
		this.fightState = state;
		this.battleAction = -1;
		this.battleActionSet = false;
	}

	public final void setMode(byte mode) {
		this.mode = mode;
	}

	public final void setDirection(byte direction) {
		this.direction = direction;
		this.battleActionSet = false;
	}

	/** The cell the character was placed on (its start position). */
	public final TilePos getAnchor() {
		return this.anchor;
	}

	/** A monster hidden after its defeat also leaves the grid, so it is no longer drawn or met. */
	public final void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible && this.placedAt != null) {
			MapRenderer.getMapGrid().fillArea(this.placedAt, this.level, this.kind);
			this.placedAt = null;
		}
	}

	private void startBattleAction(int action) {
		this.battleAction = action;
		this.battleActionSet = false;
	}

	/** Runs forward and strikes; critical plays the strong blow. */
	public final void startAttack(boolean critical) {
		startBattleAction(critical ? BATTLE_CRITICAL : BATTLE_ATTACK);
	}

	/** Casts a skill; critical plays the strong cast. */
	public final void startCast(boolean critical) {
		startBattleAction(critical ? BATTLE_CRITICAL_CAST : BATTLE_CAST);
	}

	public final void startUseItem() {
		startBattleAction(BATTLE_USE_ITEM);
	}

	/** Goes back to its place after an attack. */
	public final void playAttack() {
		startBattleAction(BATTLE_RETURN);
	}

	public final void playHit() {
		startBattleAction(BATTLE_HIT);
	}

	public final void playEvade() {
		startBattleAction(BATTLE_EVADE);
	}

	/** The losing side falls and stays down. */
	public final void enterIdle() {
		startBattleAction(BATTLE_FALL);
	}

	/** Shows a text and a list of ModifierValue numbers over the character (either may be null). */
	public final void showEffects(String text, java.util.Vector numbers) {
		this.effectText = text;
		this.effectNumbers = null;
		if (numbers != null && !numbers.isEmpty()) {
			this.effectNumbers = new java.util.Vector();
			for (int i = 0; i < numbers.size(); i++) {
				this.effectNumbers.addElement(numbers.elementAt(i));
			}
		}
		this.effectStart = System.currentTimeMillis();
	}

	/** True when no battle action, overlay, text or number is still playing. */
	public final boolean isIdle() {
		if (this.battleAction >= 0 && this.battleAction != BATTLE_FALL) return false;
		if (this.animation != null) return false;
		if ((this.effectText != null || this.effectNumbers != null)
				&& System.currentTimeMillis() - this.effectStart < EFFECT_TIME) return false;
		return true;
	}

	/** Draws the character in battle at (x, y), mirrored when flip is set, with its overlay and texts. */
	public final void paint(Graphics g, int x, int y, boolean flip) {
		if (!this.visible) return;
		int key = getSpriteKey();
		int action = this.battleAction >= 0 ? this.battleAction : this.direction;
		if (!this.battleActionSet) {
			EffectRenderer.updateEntry(key, action, 0);
			this.battleActionSet = true;
		}
		if (EffectRenderer.drawEntryFull(g, key, -x, -y, flip, false)
				&& this.battleAction >= 0 && this.battleAction != BATTLE_FALL) {
			this.battleAction = -1;
			this.battleActionSet = false;
		}
		g.setClip(0, 0, 176, 208);
		if (this.animation != null && this.animation.drawFrame(g, x, y)) {
			this.animation = null;
		}
		if (System.currentTimeMillis() - this.effectStart < EFFECT_TIME) {
			int textY = y - 40;
			if (this.effectText != null) {
				Fonts.white.drawString(g, this.effectText, x, textY, Graphics.HCENTER);
				textY -= Fonts.white.ascent + Fonts.white.descent;
			}
			if (this.effectNumbers != null) {
				for (int i = 0; i < this.effectNumbers.size(); i++) {
					ModifierValue number = (ModifierValue) this.effectNumbers.elementAt(i);
					String text = number.toSignedString();
					if (text == null) continue;
					TextFont font = number.sign == 2 ? Fonts.red : Fonts.green;
					font.drawString(g, text, x, textY, Graphics.HCENTER);
					textY -= font.ascent + font.descent;
				}
			}
		} else {
			this.effectText = null;
			this.effectNumbers = null;
		}
	}
}
