/*
 * Holds six profession flags, and getProfessionNames turns the flags that are set into an
 * upper-case label joined by commas.
 */
package unnamed;

public final class QuestFlags
{
    public boolean blacksmithing;
    public boolean leatherworking;
    public boolean tailoring;
    public boolean jewelcrafting;
    public boolean alchemy;
    public boolean enchanting;
    
    	// Comma-separated list of the set professions, or null when all are set
    	public final String getProfessionNames()
    	{
    		String professionNames = "";
    		// When all six flags are true, the method returns null rather than the full list, so
    		// callers must handle that case apart from a normal label.
    		if (alchemy && blacksmithing && enchanting && jewelcrafting && leatherworking && tailoring) {
    			return null;
    		} else {
    			// Names always come out in this fixed alphabetical order, whatever the order of
    			// the fields.
    			if (alchemy) {
    				professionNames += "ALCHEMY";
    			} if (blacksmithing) {
                    // An empty string so far means no separator is needed. Example: with alchemy
                    // and tailoring set, the result is "ALCHEMY, TAILORING".
                    if (StringUtil.isEmpty(professionNames)) {
                        professionNames += "BLACKSMITHING";
                    } else {
                        professionNames += ", BLACKSMITHING";
                    }
                } if (enchanting) {
                    if (StringUtil.isEmpty(professionNames)) {
                        professionNames += "ENCHANTING";
                    } else {
                        professionNames += ", ENCHANTING";
                    }
                } if (jewelcrafting) {
                    if (StringUtil.isEmpty(professionNames)) {
                        professionNames += "JEWELCRAFTING";
                    } else {
                        professionNames += ", JEWELCRAFTING";
                    }
                } if (leatherworking) {
                    if (StringUtil.isEmpty(professionNames)) {
                        professionNames += "LEATHERWORKING";
                    } else {
                        professionNames += ", LEATHERWORKING";
                    }
                } if (tailoring) {
                    if (StringUtil.isEmpty(professionNames)) {
                        professionNames += "TAILORING";
                    } else {
                        professionNames += ", TAILORING";
                    }
                }
    			// With no flag set, this returns an empty string, which is not the same as the
    			// null returned when all flags are set.
    			return professionNames;
    		}
    	}
}
