/*
 * Plain item stats plus three optional resources; release frees whichever of animation, effect and
 * overlay are set and skips null ones.
 */
package unnamed;

public final class ItemData {
	public byte kind, tier, rarity;
	public short health, weight;
	public byte level;
	public int price;
	public byte slot;
	public byte stack;
	public byte quality;
	public byte type;
	public Inventory animation;
	public SpriteTemplate effect;
	private Asset overlay;
	
	public final void release() {
		if (animation != null)
			animation.clear();
		if (effect != null)
			effect.release();
		if (overlay != null)
			overlay.release();
	}
}
