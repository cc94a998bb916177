package unnamed;

/**
 * One animation node of an NPC.
 *
 * @see NpcActor
 */
public final class DialogNode {

	/** Name of this node, compared against requested node names. */
	public String text = "";

	/** When true, no action runs once the animation has finished. */
	public boolean closesDialog = false;

	/** Action type executed when the animation finishes (switch in handleNode()). */
	public byte actionType = 0;

	/** Name of the node played by action type 3. */
	public String actionArg;

	/** Animation index passed to the effect renderer. */
	public byte nextNode = 0;
}
