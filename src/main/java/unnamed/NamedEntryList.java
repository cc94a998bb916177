/*
 * Keeps DialogNode entries in a Vector created on the first add, and returns the first entry whose
 * text equals the target, or null when none matches or nothing was added.
 */
package unnamed;

import java.util.Vector;

public final class NamedEntryList
{
	public byte type = 0;
	private Vector entries=null;
	
	public final void add(DialogNode node)
	{
		if(this.entries==null)
		{
			this.entries=new Vector();
		}
		this.entries.addElement(node);
	}
	
	public final DialogNode findByName(String target)
	{
		if(this.entries == null) return null;
		
		for(int a=0;a<this.entries.size();a++)
		{
			DialogNode node;
			node = (DialogNode)(this.entries.elementAt(a));
			if(target.equals(node.text))return node;
		}
		return null;
	}
}
