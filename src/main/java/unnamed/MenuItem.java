package unnamed;

/**
 * Data model for a single selectable option in a menu.
 */
public final class MenuItem
{

	//display text shown in the menu
	public String label;
	//command id passed to the screen's onCommand() on confirmation
	public byte commandId;


	/**
	 * Creates a new menu item.
	 *
	 * @param label     display text shown on screen
	 * @param commandId command id dispatched on selection
	 * @param enabled   not stored
	 */
	public MenuItem(String label, byte commandId, boolean enabled)
	{
		// The enabled flag is dropped, so every item built here behaves the same whatever is
		// passed.
		this.label = label;
		this.commandId = commandId;
	}

}
