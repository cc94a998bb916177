package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A visible NPC entity in the game world.
 */
public final class NpcActor implements Stackable {

	public GameState2 owner = null;
	/** Source of the nodes looked up by name. */
	private NameRegistry listener = null;

	/** Horizontal offset in half tiles. */
	public byte direction = 1;
	/** Vertical offset in tiles. */
	public byte frame = 1;

	/** Currently played node. */
	private DialogNode currentNode = null;

	public TilePos position = new TilePos();

	/** Cached session key (the hash code cut to a short). */
	private short cachedHeight = Short.MIN_VALUE;

	/** Whether this NPC is currently visible. */
	private boolean visible = true;

	/** Ticks spent in the current animation; reset when it finishes. */
	private byte idleTicks = 0;
	private int offsetX;
	private int offsetY;


	public NpcActor(GameState2 owner, NameRegistry listener) {
		this.owner = owner;
		this.listener = listener;
	}

	/** Returns the session key: the grid's flag slot and the session table hold it. */
	public final short getWeight() {
		// Short.MIN_VALUE marks the key as not yet taken. A key of exactly that value is taken
		// again on every call.
		if (this.cachedHeight == Short.MIN_VALUE)

			this.cachedHeight = (short) this.hashCode();
		return this.cachedHeight;
	}

	public final byte getLevel() {
		return this.owner.level;
	}

	/** Sprite type identifier. */
	public final short getSpriteId() {
		return this.owner.typeId;
	}

	/**
	 * Switches to a named node's animation, or keeps playing it if it is already current.
	 *
	 * @param nodeName node name
	 */
	private void playNode(String nodeName) {
		// Replaying the current node passes idleTicks, so the animation continues. A new node
		// starts at tick 0.
		if (currentNode != null && currentNode.text.equals(nodeName)) {

			EffectRenderer.updateEntry(this.owner.typeId, this.currentNode.nextNode, idleTicks);
			return;
		}
		currentNode = this.listener.find(nodeName);

		EffectRenderer.updateEntry(this.owner.typeId, this.currentNode.nextNode, 0);
	}

	public final void draw(Graphics graphics, int translateX, int translateY) {
		if (!visible) {
			return;
		}
		if (currentNode == null) {
			playNode("stand");
		} else {
			playNode(this.currentNode.text);
		}

		// Direction counts half tiles. With col = 3, direction = 1 and 16-pixel tiles: 3 * 16 + 16 /
		// 2 = 56, plus offsets.
		int drawX = ((this.position.col * TilePos.tileWidth()) + ((this.direction * TilePos.tileWidth()) / 2))
				+ this.offsetX + translateX;
		int drawY = ((this.position.row * TilePos.tileHeight()) + (this.frame * TilePos.tileHeight())) + this.offsetY
				+ translateY;

		boolean isDone;
		// The renderer gets negated coordinates. It returns true when the animation has finished,
		// which resets idleTicks.
		if (!(isDone = EffectRenderer.drawEntry(graphics, this.owner.typeId, -drawX, -drawY))) {
			this.idleTicks++;
		} else {
			this.idleTicks = 0;
		}
		
		// Node actions run only after the tick count is updated for this frame.
		handleNode(this.currentNode, isDone);

        // Restores the full 176x208 screen clip after every draw.
        graphics.setClip(0, 0, 176, 208);
	}

	/**
	 * Runs the node's action once its animation has finished.
	 *
	 * Action types:
	 * <ul>
	 * <li>0 — nothing
	 * <li>1, 4 — clear the NPC's cells on the map grid
	 * <li>2 — hide the NPC
	 * <li>3 — play the node named by actionArg
	 * </ul>
	 */
	private void handleNode(DialogNode node, boolean isDone) {

		if (!isDone) {
			return;
		}
		if (node.closesDialog) {
			return;
		}

		switch (node.actionType) {
			case (byte) 0:
				return;

			case 1:
				sendMoveFlags();
				return;

			case 2:
				this.visible = false;
				return;

			case 3:
				playNode(node.actionArg);
				return;

			case 4:
				sendMoveFlags();
				return;

			default:
				break;
		}
	}

	public final byte getKind() {
		return (byte) 1;
	}

	public final void link(Stackable prev) {
	}
	
	public final void sendMoveFlags()
	{
    	// Fills the three grid layers 0, 1 and 2 over the NPC's cells. Only layer 1 gets -1; the
    	// others get 0.
    	for (byte index = 0; index < 3; index ++) {
    		int flags = 0;
    		if (index == 1) {
    			flags = -1;
    		}
    		MapRenderer.getMapGrid().fill(this.position.row, this.position.col, index, (short)flags, this.frame, this.direction, (short)flags);
    	}
	}

}
