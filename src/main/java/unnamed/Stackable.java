/*
 * Contract for linkable objects that report kind, level and weight.
 */
package unnamed;

public abstract interface Stackable
{
	public abstract byte getKind();
	public abstract void link(Stackable link);
	public abstract byte getLevel();
	public abstract short getWeight();
};
