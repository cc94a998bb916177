/*
 * Holds the data of one item or unit together with its status flags and linked handles.
 * describeStatus builds a readable list of the active status names, and clear(true) releases the
 * linked handles and drops the references.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Graphic {

	/** Record id: the first int of every item and owner record. */
	public int id;

	public int category;

	public int cost;
	public String name;

	public byte kind;

	public byte tier;
	public byte sortOrder;
	public byte textIndex;
	public byte flags;

	public int experience;
	public int level;
	
	public int minValue;
	public int maxValue;
	
	public String description;
	
	public short typeCode;
	public byte slot;
	public byte quality;
	public short rank;
	public byte phase;

	public boolean poisoned;
	public boolean frozen;
	public boolean blinded;
	public boolean silenced;
	public boolean slowed;
	public boolean weakened;
	public boolean cursed;

	public boolean stunned;

	public boolean equipped;	
	public byte stack;
	public QuestFlags owner;
	public Image icon;
	public ItemData effectHandle;
	public String label;
	public ItemDetails soundHandle;
	
	public final String describeStatus() 
	{
		// Returns null when all six of these flags are set. Otherwise it joins the names of the
		// set flags with ", " in a fixed order, e.g. silenced and cursed give classNames[1] + ", "
		// + classNames[4]. It returns null when none are set, and poisoned and frozen never
		// appear.
		if( blinded && silenced && slowed && weakened && cursed && stunned)
			return null;
		
		String str = null;
		
		if(blinded) 
			str = GameText.classNames[0];
		
		if(silenced)
		{
			if( StringUtil.isEmpty(str) )
				str = GameText.classNames[1];
			else 
				str = str + ", " + GameText.classNames[1];
		}
		if(slowed)
		{
			if( StringUtil.isEmpty(str) )
				str = GameText.classNames[2];
			else 
				str = str + ", " + GameText.classNames[2];
		}
		if(weakened)
		{
			if( StringUtil.isEmpty(str) )
				str = GameText.classNames[3];
			else 
				str = str + ", " + GameText.classNames[3];
		}
		if(cursed)
		{
			if( StringUtil.isEmpty(str) )
				str = GameText.classNames[4];
			else 
				str = str + ", " + GameText.classNames[4];
		}
		if(stunned)
		{
			if( StringUtil.isEmpty(str) )
				str = GameText.classNames[5];
			else 
				str = str + ", " + GameText.classNames[5];
		}
		return str;
	}
	
	/**
	 * Does nothing when clear_list is false. Otherwise it lets the sound and effect handles
	 * release their resources before dropping them, then drops owner and icon.
	 */
	public final void clear(boolean clear_list)
	{
		if(clear_list) {
			if( soundHandle != null )
				soundHandle.releaseLists();

			soundHandle = null;
			
			if( effectHandle != null )
				effectHandle.release();

			effectHandle = null;
			
			owner = null;
			
			icon = null;	
		}
	}

	/** Count chosen on an item screen to buy, sell, drop, trade or mail (at most rank). */
	public short selectedCount;


	/** Key of the item's image in GameState.itemList (3015 reply: a material's second int and each image entry's int). */
	public int imageId;


	/** Days a market consignment runs (ConsignScreen; 3044 sends it). */
	public byte days;
}
