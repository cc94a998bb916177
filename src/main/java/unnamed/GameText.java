/*
 * Maps menu positions and numeric codes to fixed uppercase English display strings for a game
 * client. Menus and option lists are public string arrays, where each entry's place in the array
 * is its index. Status, error, prompt and item codes go through switch lookups that return a
 * default string for any code without a case. The lookups share no state and can be called in any
 * order; the only link between members is getLearnRequirement reading professionNames. Several
 * returned strings end in a colon and space, the word TO, or begin with an apostrophe, and only
 * read as sentences once the caller joins another value to them.
 */
package unnamed;

// Static UI labels and message texts.
public final class GameText
{
    /**
     * Six entries at indexes 0 to 5. As with every array here, final fixes only the reference. Any
     * class can still reassign an element, and all readers share the one array instance, so such a
     * change is visible everywhere.
     */
    public static final String[] mainMenuItems = {
        "LOGIN", "REGISTER", "SETTINGS", "HELP", "ABOUT", "QUIT"
    };
    /**
     * Eleven entries. Inserting or removing one shifts the index of every later entry, so any code
     * that picks an entry by position has to change with it.
     */
    public static final String[] gameMenuItems = {
        "CHARACTER", "SPELL", "SKILL", "SOCIALIZE", "TEAM", "UNION", "MAP", "HOT KEY", "SHOP", "CHARGE", "SETTINGS"
    };
    /**
     * Four entries at indexes 0 to 3; the same rule about shifting positions applies.
     */
    public static final String[] characterMenuItems = {
        "STATUS", "EQUIP", "BAG", "QUESTS"
    };
    /**
     * Three entries at indexes 0 to 2. This table is separate from getSkillInfoText, whose codes 0
     * to 2 return unrelated texts.
     */
    public static final String[] skillTypeNames = {
        "INHERENT", "PASSIVE", "ACTIVE"
    };
    /**
     * Ten entries. The first nine are in the same order as the codes 1 to 9 of getProfessionName
     * and getProfessionDescription, so code c matches professionNames[c - 1]. The tenth, UNLOCK at
     * index 9, has no case in either method and can only be reached through this array, for
     * example by getLearnRequirement with index 10.
     */
    public static final String[] professionNames = {
        "HERBALISM", "MINING", "DRAWING", "BLACKSMITHING", "LEATHERWORKING",
        "TAILORING", "JEWELCRAFTING", "ALCHEMY", "ENCHANTING", "UNLOCK"
    };
    /**
     * Three entries at indexes 0 to 2.
     */
    public static final String[] friendMenuItems = {
        "FRIENDS", "MAIL", "SEARCH"
    };
    /** Entries of the CHARGE sub-menu; entry 0 opens the coin exchange (9004). */
    public static final String[] chargeItems = {
        "EXCHANGE"
    };
    public static final String[] teamTabNames = {
        "INFORMATION", "MEMBERS"
    };
    /**
     * Three map views at indexes 0 to 2, listed from the widest to the most detailed by their
     * wording.
     */
    public static final String[] mapTypeNames = {
        "WORLD MAP", "AREA MAP", "DETAILED MAP"
    };
    /**
     * Five entries. CHANGE CHARACTER and QUIT GAME are at indexes 3 and 4, after the settings and
     * call entries.
     */
    public static final String[] settingsMenuItems = {
        "GAME SETTINGS", "SYSTEM SETTINGS", "CALL GM", "CHANGE CHARACTER", "QUIT GAME"
    };
    public static final String[] marketTabNames = {
        "BROWSE", "SALE"
    };
    public static final String[] shopCategoryNames = {
        "CARDS", "MATERIALS", "MEDICAMENTS", "SCROLLS", "EQIPMENTS"
    };
    /**
     * Holds a single entry, so index 0 is the only valid position and a list built from it has one
     * row.
     */
    public static final String[] serverNames = {
        "LEMONLIVE"
    };
    /**
     * Four entries at indexes 0 to 3.
     */
    public static final String[] raceNames = {
        "HUMAN", "ELF", "DARKELF", "ORC"
    };
    public static final String[] sexNames = {
        "MALE", "FEMALE"
    };
    /**
     * Six entries at indexes 0 to 5.
     */
    public static final String[] classNames = {
        "WARRIOR", "MAGE", "THIEF", "PRIEST", "DRUID", "SHAMAN"
    };
    /**
     * Each label ends with a colon, so a chosen value or typed text follows it on the same line.
     */
    public static final String[] creationLabels = {
        "RACE:", "CLASSES:", "SEX:", "NICKNAME:"
    };
    /**
     * Eight labels, each ending with a colon so that a value can follow it.
     */
    public static final String[] profileLabels = {
        "CHARACTER NAME:", "GUILD NAME:", "WORLD:", "PRIVATE:", "TEAM:", "GUILD:", "OTHER PLAYERS:", "UI:"
    };

    /**
     * Returns the same literal on every call. Java interns string literals, so each call yields
     * the same String instance.
     */
    public static final String getSoundPrompt() {
        return "DO YOU WANT TO ACTIVATE SOUND?";
    }
    public static final String getIntroStory()
    {
        return "One month ago, the earth started quaking violently."
            + " There was also a distinct smell of death that clung to the air."
            + " People said that it all foreshadowed the great Evil Dragon\u2019s return."
            + " The whole world began to fear and panic."
            + " You have heard the legend of Adair from the earth-priest of Iglion."
            + " And now you know of the conspiracy planned by the insatiable wizard Pirlara."
            + " So, you have decided to try and stop the dark awakening ceremony in order to save Iglion? I commend you, brave lad."
            + " Do you think you can do it?";
    }
    /**
     * Builds a form-validation message from a field name, a length range and a type code from 0 to
     * 5. Only types 0, 1 and 2 use field, and only type 2 uses min and max. Types 3 to 5 ignore
     * all three arguments. Any other type, negative ones included, falls through to the generic
     * retry text.
     */
    public static final String getValidationMessage(String field, int min, int max, byte type)
    {
        switch(type)
        {
            case 0:
                return field + " IS A REQUIRED FIELD.";
            case 1:
                return field + " CONTAINS INVALID CHARACTERS.";
            case 2:
                {
                    // min chooses between two wordings. With field PASSWORD, min 4 and max 12, the
                    // result is PASSWORD LENGTH MUST BE BETWEEN 4-12 CHARACTERS. With min 0, or
                    // any negative min, the result is PASSWORD LENGTH CAN'T BE LONGER THAN 12
                    // CHARACTERS. and the lower bound is dropped. The numbers are inserted exactly
                    // as given, so a max below min is not rejected here.
                    if(min > 0)
                        return field + " LENGTH MUST BE BETWEEN " + min + "-" + max + " CHARACTERS.";
                    return field + " LENGTH CAN'T BE LONGER THAN " + max + " CHARACTERS.";
                }
            case 3:
                // Returns a fixed text that starts with a space and never includes field, whatever
                // field was passed.
                return " PASSWORDS DO NOT MATCH.";
            case 4:
                return "PLEASE INPUT NUMBER.";
            case 5:
                return "YOUR EMAIL IS ERROR, PLEASE INPUT AGAIN.";
        }
        // Reached only for type values outside 0 to 5. Every case returns, so no matched case ever
        // falls through to this line.
        return "CHANGE AND TRY AGAIN.";
    }
    /**
     * Turns a one-byte result code into a message. Cases cover -4 to -2 and 0 to 99. Code -1 and
     * every other unlisted byte, from -128 to -5 and from 100 to 127, get the fallback at the end.
     * That fallback differs from case 0 only in ending with AGAIN instead of AGAIN LATER. Failures
     * and successes such as 21, 25, 28 and 32 share this one table, so only the code, not the
     * method, tells whether an outcome was good.
     */
    public static final String getErrorMessage(byte code)
    {
        switch(code)
        {
            // Each of the three negative codes tells the player to quit or leave the game, while
            // the non-negative codes allow a retry or simply report.
            case -4:
                return "CONNECTION OVERTIME. PLEASE QUIT THE GAME.";
            case -3:
                return "THIS ACCOUNT LOGIN AT THE OTHER PLACE. YOU HAVE TO QUIT.";
            case -2:
                return "DOWNLOAD MAP DATA ERROR! YOU HAVE TO LEAVE AND RESTART THE GAME.";
            case 0:
                return "SERVER ERROR. PLEASE TRY AGAIN LATER.";
            case 1:
                return "THE NAME HAS ALREADY BEEN REGISTERED. PLEASE TRY A NEW ONE.";
            case 2:
                return "THE PHONE NUMBER HAS ALREADY BEEN REGISTERED. PLEASE ENTER A NEW ONE.";
            case 3:
                return "THE NAME YOU INPUT IS INVALID. PLEASE MAKE A NEW ONE.";
            case 4:
                return "THE USERNAME DOESN'T EXIST OR THE PASSWORD IS INCORRECT. PLEASE RETRY.";
            case 5:
                return "SORRY, THE MAP IS UNAVAILABLE NOW.";
            case 6:
                return "SORRY, YOUR LEVEL IS NOT ENOUGH TO ACCESS THIS AREA.";
            case 7:
                return "THIS MAP IS PREMIUM-ACCESS ONLY. YOU CAN GET ACCESS ENTER IT BY BUYING A PAY-MAP SCROLL AT THE SHOP AND USING IT.";
            case 8:
                return "YOUR QUEST BOOK IS FULL. YOU CAN NOT ACCEPT MORE.";
            case 9:
                return "YOU HAVE NOT ACCOMPLISHED THE QUEST OBJECTIVE YET.";
            // Codes 10, 11 and 69 all report a full bag in different wording, while 52 reports the
            // other trader's bag. Choosing the wrong one changes only the text shown.
            case 10:
                return "YOUR BAG IS FULL.";
            case 11:
                return "NO MORE SPACE IN YOUR BAG.";
            case 12:
                return "THE QUEST HAS ALREADY EXISTED. YOU CAN NOT ACCEPT AGAIN. ";
            case 13:
                return "YOU HAVE LEARNED IT.";
            case 14:
                return "YOUR LEVEL IS LOWER THAN THE REQUIRED LEVEL.";
            case 15:
                return "YOU DON'T HAVE ENOUGH MONEY.";
            case 16:
                return "YOU MUST LEARN A LOWER SPELL FIRST.";
            case 17:
                return "YOU HAVE LEARNED TWO SKILL-TYPES. YOU CAN NOT LEARN MORE.";
            case 18:
                return "YOU DIDN'T REACH THE REQUIRED POINT.";
            case 19:
                return "YOU CAN'T LEARN THIS KIND OF SKILL.";
            case 20:
                return "THE SKILL DOESN'T EXIST.";
            case 21:
                return "CONGRATULATIONS! YOU'VE LEARNED IT!";
            case 22:
                return "YOU DO NOT HAVE ENOUGH MATERIALS.";
            case 23:
                return "YOU CAN'T MAKE ITEMS WITH YOUR CURRENT SKILL.";
            case 24:
                return "NO ATTACHMENT IN THE MAIL.";
            case 25:
                return "MAIL HAS BEEN SENT.";
            case 26:
                return "THE ITEM IS FASTENED WITH YOU.";
            case 27:
                return "THE ACCOUNT DOESN'T EXIST.";
            case 28:
                return "CONGRATULATIONS! THE PLAYER AND YOU ARE FRIENDS NOW.";
            case 29:
                return "THE PLAYER IS ALREADY YOUR FRIEND.";
            case 30:
                return "YOU CAN'T SEND MAIL TO YOURSELF.";
            case 31:
                return "YOU CAN'T ADD YOURSELF AS A FRIEND.";
            case 32:
                return "CONGRATULATIONS. YOU BOUGHT THE ITEM.";
            case 33:
                return "THE ITEM DOESN'T EXIST.";
            case 34:
                return "YOU DON'T HAVE ENOUGH ITEMS.";
            case 35:
                return "THIS ITEM CAN'T BE GIVE UP.";
            case 36:
                return "THIS ITEM CAN'T BE SOLD.";
            case 37:
                return "THIS ITEM CAN'T BE USED IN THE MAP.";
            case 38:
                return "THIS ITEM CAN'T BE USED.";
            case 39:
                return "YOU HAVE LEARNED A HIGHER LEVEL SPELL.";
            case 40:
                return "YOU DON'T HAVE THE KEY TO OPEN THIS BOX.";
            case 41:
                return "YOUR UNLOCKING SKILL IS NOT HIGHER ENOUGH TO UNLOCK THIS BOX.";
            // Codes 40 and 41 both cover opening a box but separate a missing key from a skill
            // that is too low.
            case 42:
                return "CONGRATULATIONS. THE HOT KEY CAN WORKS.";
            case 43:
                return "THE PLAYER IS OFFLINE.";
            case 44:
                return "THE PLAY IS BUSY NOW.";
            case 45:
                return "YOUR INVITATION IS CANCELLED BY THE OTHERS.";
            case 46:
                return "THE TRADE HAS BEEN CONFIRMED. YOU CAN'T CHANGE IT ANYMORE.";
            case 47:
                return "THE ITEM HAS BEEN PLACED.";
            case 48:
                return "YOU CAN'T TRADE THIS ITEM.";
            case 49:
                return "THE TRADE HAS BEEN CHANGED. PLEASE CHECK IT.";
            case 50:
                return "YOU CAN'T CANCEL THE TRADE NOW.";
            case 51:
                return "HERE IS A TRADE REQUEST FOR YOU.";
            case 52:
                return "THE OPPONENT'S BAG IS FULL.";
            case 53:
                return "THE TRADE WAS CANCELED.";
            case 54:
                return "THE ITEM HAS BEEN PUT IN THE LIST.";
            case 55:
                return "THE TEAM HAS BEEN DISBANDED.";
            case 56:
                return "THE TEAM CAN'T ACCEPT MORE MEMBERS.";
            case 57:
                return "THE PLAYER HAS JOINED A TEAM.";
            case 58:
                return "YOU CAN'T INVITE YOURSELF TO A TEAM.";
            case 59:
                return "YOU CAN'T DO THIS, YOU AREN'T THE TEAM CAPTAIN.";
            case 60:
                return "YOUR INVITATION HAS BEEN SENT.";
            case 61:
                return "THE PLAYER ISN'T IN YOUR TEAM.";
            case 62:
                return "THE ITEM CAN BE SOLD WITH YOUR DEFINED PRICE.";
            case 63:
                return "THE ITEM HAS BEEN BOUGHT.";
            case 64:
                return "THE ITEM IS NOT YOURS.";
            case 65:
                return "THE EQUIPMENT IS BROKEN.";
            case 66:
                return "THIS ITEM CAN'T BE USED ON THAT BODY PART.";
            case 67:
                return "YOU CAN'T EQUIP THIS ITEM.";
            case 68:
                return "THIS OBJECT CAN'T BE OPENED.";
            case 69:
                return "YOUR BAG IS FULL. YOU CAN'T TAKE THE ITEM OFF.";
            case 70:
                return "CONGRATULATIONS! YOUR UNION HAS BEEN ESTABLISHED.";
            case 71:
                return "YOU HAS ALREADY BEEN A MEMBER OF AN UNION. YOU CAN NOT ESTABLISH A NEW ONE.";
            case 72:
                return "THERE ARE SOME CHARACTERS CAN'T BE USED IN NAME.";
            case 73:
                return "SORRY, YOU CAN'T DO THIS.";
            case 74:
                return "THIS PLAYER ISN'T IN YOUR UNION.";
            case 75:
                return "THE PLAYER CAN NOT JOIN YOUR UNION BECAUSE HE HAS ALREADY JOINED THE OTHERS.";
            case 76:
                return "THE MEMBER IS AN OFFICER.";
            case 77:
                return "THE MEMBER IS NOT AN OFFICER.";
            case 78:
                return "YOUR GUILD IS FULL.";
            case 79:
                return "YOUR EQUIPMENT DOESN'T NEED TO BE REPAIRED.";
            case 80:
                return "THE COMBAT IS BEGINNING. THE INVITATION CAN'T BE CANCELLED.";
            case 81:
                return "THE PLAYER IS NOT IN THE SAME AREA OF THE MAP AS YOU.";
            case 82:
                return "YOU WIN";
            case 83:
                return "YOU LOSE";
            case 84:
                return "YOUR ENEMY ESCAPED";
            case 85:
                return "THE SKILL IS NOT ENCHANTING SKILL.";
            case 86:
                return "THE ITEM CAN NOT BE ENCHANTED.";
            case 87:
                return "YOU HAVE NOT LEARNED THE SPELL.";
            case 88:
                return "THE SPELL CAN NOT USE IN MAP.";
            // Begins with an apostrophe and S, so it only forms a sentence once a name is placed
            // in front of it, giving for example NAME'S NUMBER IS NOT ENOUGH.
            case 89:
                return "'S NUMBER IS NOT ENOUGH.";
            case 90:
                return "THE SPELL IS ONLY FOR ENEMIES.";
            case 91:
                return "THE PLAYER IS DEAD, YOU CAN NOT USE SPELL ON HIM.";
            case 92:
                return "THE PLAYER IS NOT DEAD, HE DOES NOT NEED TO BE RELIVED.";
            case 93:
                return "THE SPELL CAN NOT TRANSMIT ANYONE TO THE MAP.";
            case 94:
                return "YOUR PROFESSION CAN'T LET YOU LEARN THIS SPELL.";
            // Ends with a colon and a space, so the required skill-type name has to be added after
            // it to complete the sentence.
            case 95:
                return "YOU MUST LEARN THE SKILL-TYPE: ";
            case 96:
                return "YOU HAVE LEARNED THE SKILL.";
            case 97:
                return "NO CITY CAN BE TRANSMITTED TO.";
            case 98:
                return "YOU DON'T HAVE ANY RELIVE-MEDICAMENT. YOU CAN BUY IT IN THE SHOP.";
            case 99:
                return "ALL PAY-MAPS ARE OPENED FOR YOU NOW.";
        }
        // Returned for every byte that has no case above, code -1 included.
        return "SERVER ERROR. PLEASE TRY AGAIN.";
    }
    /**
     * Returns connection, confirmation and notice texts for codes -1 to 49. Any other byte returns
     * PLEASE WAITING..., so an unknown code shows up as a wait notice rather than as an error.
     * Many entries are yes/no questions, for example 4, 5, 7, 13 to 15 and 17 to 20.
     */
    public static final String getPromptMessage(byte code)
    {
        switch(code)
        {
            // Code -1 here is a failed connection, while getErrorMessage has no case for -1 and
            // sends it to its fallback. The same number means different things in the two tables.
            case -1:
                return "CONNECTING SERVER WAS FAILED. PLEASE TRY AGAIN.";
            case 0:
                return "ALL SERVERS ARE DOWN FOR MAINTENANCE. PLEASE LOGIN AGAIN LATER.";
            case 1:
                return "THE SERVER IS CLOSED. PLEASE CHOOSE ANOTHER ONE.";
            case 2:
                return "THE SERVER IS OVERLOAD. PLEASE CHOOSE ANOTHER ONE.";
            case 3:
                return "CREATE A CHARACTER.";
            case 4:
                return "ARE YOU SURE TO DELETE THE CHARACTER?";
            case 5:
                return "DO YOU WANT TO QUIT?";
            case 6:
                return "ALL SERVERS ARE CLOSED. PLEASE TRY AGAIN LATER.";
            case 7:
                return "ARE YOU SURE TO ABANDON THE QUEST?";
            // Returns the literal word NOTHING rather than an empty string, so the word itself
            // appears if the result is displayed.
            case 8:
                return "NOTHING";
            case 9:
                return "THE OBJECTIVE OF QUEST IS REACHED.";
            case 10:
                return "YOUR EQUIPMENTS NEED TO BE REPAIRED.";
            case 11:
                return "LEVEL UP!";
            case 12:
                return "YOU DIED, DO YOU WANT TO PLAY AGAIN NOW?";
            case 13:
                return "ARE YOU SURE TO GIVE UP THIS ITEM?";
            case 14:
                return "ARE YOU SURE TO SELL THIS ITEM?";
            case 15:
                return "ARE YOU SURE TO ESCAPE?";
            case 16:
                return "YOU HAVEN'T LEARNED ANY SKILL YET.";
            case 17:
                return "ARE YOU SURE TO DELETE THE MAIL?";
            case 18:
                return "ARE YOU SURE TO REMOVE THIS FRIEND?";
            case 19:
                return "ARE YOU SURE TO REPLACE THE HOT KEY?";
            case 20:
                return "ARE YOU SURE TO REMOVE THE HOT KEY?";
            case 21:
                return "YOUR INVITATION HAS BEEN REFUSED BY THE OTHERS.";
            case 22:
                return "THE OTHER SIDE WANTS TO TRADE WITH YOU. DO YOU ACCEPT?";
            case 23:
                return "THE TRADE IS DONE.";
            case 24:
                return "THE OTHER SIDE STOPPED THE TRADE.";
            case 25:
                return "THE OTHER SIDE REFUSED TO FINISH THE TRADE.";
            case 26:
                return "THE TRADE REQUEST HAS BEEN SENT. WAITING FOR THE OTHER SIDE TO RESPOND.";
            case 27:
                return "THE TEAM IS FULL.";
            case 28:
                return "YOU HAVEN'T JOINED ANY TEAM YET.";
            case 29:
                return "ARE YOU SURE TO REMOVE THIS MEMBER?";
            case 30:
                return "ARE YOU SURE TO LEAVE THE TEAM?";
            case 31:
                return "ARE YOU SURE TO DISBAND THE TEAM?";
            case 32:
                return "ARE YOU SURE TO TAKE BACK THE ITEM WHICH BEING SOLD?";
            case 33:
                return "ARE YOU SURE TO REPLACE THE EQUIPMENT?";
            case 34:
                return "YOU CAN'T USE THIS ITEM.";
            case 35:
                return "YOU CAN'T USE THIS SPELL.";
            case 36:
                return "YOU CAN'T JOIN A UNION.";
            case 37:
                return "ARE YOU SURE TO PROMOTE THIS MEMBER AS AN OFFICER?";
            case 38:
                return "ARE YOU SURE TO DEMOTE THIS MEMBER FROM HIS OFFICER POSITION?";
            case 39:
                return "ARE YOU SURE TO DISBAND THE UNION?";
            case 40:
                return "ARE YOU SURE TO LEAVE THE UNION?";
            case 41:
                return "THIS EQUIPMENT WILL BE FASTENED WITH YOU, DO YOU AGREE?";
            case 42:
                return "SORRY, I CAN'T TEACH YOU ANYTHING RIGHT NOW.";
            case 43:
                return "THE QUEST WILL BE ABANDONED, ARE YOU SURE?";
            case 44:
                return "NO RESPONSE FROM THE OTHER SIDE.";
            case 45:
                return "THE OTHER SIDE CANCELED THE TRADE.";
            // Codes 46 and 47 end with a space after a colon or after the word TO, so a map name
            // or a point value has to be appended to complete them.
            case 46:
                return "ENTER MAP: ";
            case 47:
                return "YOUR SKILL POINT REACHED TO ";
            case 48:
                return "THE PRICE OF ITEM MUST BE HIGHER THAN ZERO.";
            case 49:
                return "DO YOU WANT TO CHANGE TO ANOTHER CHARACTER?";
        }
        // Every byte outside -1 to 49 reaches this line.
        return "PLEASE WAITING...";
    }
    /**
     * Tag codes 0 to 4 name item restrictions or roles, and any other byte returns the empty
     * string. Callers can therefore append the result without a null check, but an unknown tag
     * shows nothing. The numbering differs from getItemKindName, where KEY is 3 and QUEST ITEM is
     * 4, the reverse of the codes here.
     */
    public static String getItemTag(byte tag)
    {
        switch(tag)
        {
            case 0:
                return "CAN'T SELL";
            case 1:
                return "CAN'T GIVE UP";
            case 2:
                return "TRIGGER ONE QUEST.";
            case 3:
                return "QUEST ITEM";
            case 4:
                return "KEY";
        }
        return "";
    }
    /**
     * Type 0 is a complete text. Types 1 and 2 are labels ending in a colon and a space, so a fee
     * or point value follows them. Other types return the empty string.
     */
    public static String getSkillInfoText(byte type)
    {
        switch(type)
        {
            case 0:
                return "NO QUEST";
            case 1:
                return "LEARN FEE: ";
            case 2:
                return "REQUIRED POINT: ";
        }
        return "";
    }
    /**
     * Hints for codes 0 to 4, with the empty string for all other bytes. Codes 0 and 2 end with a
     * colon and a space, so more content follows them, while code 3 is a single word with no
     * punctuation.
     */
    public static final String getCreationHint(byte type)
    {
        switch(type)
        {
            case 0:
                return "TO START PLAYING WORLD OF DRAGONS YOU NEED TO CREATE A PLAYER ACCOUNT, COMPLETE THIS FROM: ";
            case 1:
                return "YOU CAN CREATE UP TO THREE DIFFERENT CHARACTER. PLEASE, CHOOSE A SLOT TO START CREATING YOUR HERO.";
            case 2:
                return "PLEASE, PICK UP A SERVER TO START PLAYING: ";
            case 3:
                return "CONNECTING";
            case 4:
                // The member limit of 100 is written into the text itself. Nothing here ties it to
                // a constant or a check, so changing the real limit leaves this wording as it is.
                return "YOU CAN ESTABLISH YOUR OWN GUILD, MAXINUM MEMBER IS 100 PEOPLES. PLEASE ENTER THE NAME OF YOUR GUILD.";
        }
        return "";
    }
    /**
     * Codes 0 to 7, with the empty string otherwise. Codes 5 to 7 name the same three resources,
     * in the same order, as codes 1 to 3 of getResourceLabel, so battle code c matches resource
     * code c - 4.
     */
    public static final String getBattleStatus(byte type)
    {
        switch(type)
        {
            case 0:
                return "NORMAL ATTACK";
            case 1:
                return "ESCAPE";
            case 2:
                return "WAITING";
            case 3:
                return "YOUR TURN";
            case 4:
                return "ENEMY TURN";
            case 5:
                return "NOT ENOUGH MANA";
            case 6:
                return "NOT ENOUGH RAGE";
            case 7:
                return "NOT ENOUGH THEW";
        }
        return "";
    }
    /**
     * Cases start at 1. The fallback returns STOP, the same as case 1, so 0, negative bytes and
     * anything above 5 all display as STOP.
     */
    public static final String getGuildStatus(byte type)
    {
        switch(type)
        {
            case 1:
                return "STOP";
            case 2:
                return "VACANCY";
            case 3:
                return "NORMAL";
            case 4:
                return "BUSY";
            case 5:
                return "FULL";
        }
        return "STOP";
    }
    /**
     * Slot codes start at 1. Codes 4 and 5 both return HAND, so the text alone cannot tell the two
     * apart. Unknown codes return N/A rather than the empty string that most other lookups here
     * use.
     */
    public static final String getEquipSlotName(byte slot)
    {
        switch(slot)
        {
            case 1:
                return "HEAD";
            case 2:
                return "NECK";
            case 3:
                return "CHEST";
            case 4:
            case 5:
                return "HAND";
            case 6:
                return "WAIST";
            case 7:
                return "LEGS";
            case 8:
                return "FEET";
            case 9:
                return "FINGER";
        }
        return "N/A";
    }
    /**
     * Only 1 and 2 have texts; every other value, 0 included, returns the empty string.
     */
    public static final String getWeaponGripName(byte grip)
    {
        switch(grip)
        {
            case 1:
                return "ONE HAND";
            case 2:
                return "DOUBLE HAND";
        }
        return "";
    }
    /**
     * Takes an int and uses its own 0-based numbering, which differs from getEquipSlotName. Code 1
     * is CHEST here but HEAD there, and the hands are 5 and 6 here, split into left and right,
     * instead of a shared HAND. Codes 8 and 9 both give RING and 10 and 11 both give BAG, so
     * paired slots share one label.
     */
    public static final String getSlotName(int slot)
    {
        switch(slot)
        {
            case 0:
                return "HEAD";
            case 1:
                return "CHEST";
            case 2:
                return "WAIST";
            case 3:
                return "LEGS";
            case 4:
                return "FEET";
            case 5:
                return "L-HAND";
            case 6:
                return "R-HAND";
            case 7:
                return "NECK";
            case 8:
            case 9:
                return "RING";
            case 10:
            case 11:
                return "BAG";
        }
        return "";
    }
    /**
     * Codes 1 to 5; 0 and all other values return the empty string.
     */
    public static final String getWeaponTypeName(byte type)
    {
        switch(type)
        {
            case 1:
                return "DAGGER";
            case 2:
                return "SWORD";
            case 3:
                return "AXE";
            case 4:
                return "HAMMER";
            case 5:
                return "STAFF";
        }
        return "";
    }
    /**
     * Codes 1 to 4, with SHIELD counted as armor type 1. Unknown values return the empty string.
     */
    public static final String getArmorTypeName(byte type)
    {
        switch(type)
        {
            case 1:
                return "SHIELD";
            case 2:
                return "CLOTH";
            case 3:
                return "LEATHER";
            case 4:
                return "ARMOUR";
        }
        return "";
    }
    /**
     * Codes 1 to 4, else the empty string. See getItemTag for a different numbering of KEY and
     * QUEST ITEM.
     */
    public static final String getItemKindName(byte type)
    {
        switch(type)
        {
            case 1:
                return "TRASH";
            case 2:
                return "BOOK";
            case 3:
                return "KEY";
            case 4:
                return "QUEST ITEM";
        }
        return "";
    }
    /**
     * Codes 1, 2 and 3 all return MEDICAMENT, so the label cannot show which of the three was
     * passed. Codes 4 to 8 each have a distinct label.
     */
    public static final String getItemCategoryName(byte type)
    {
        switch(type)
        {
            case 1:
            case 2:
            case 3:
                return "MEDICAMENT";
            case 4:
                return "SKILL BOOK";
            case 5:
                return "SPELL BOOK";
            case 6:
                return "TOWN SCROLL";
            case 7:
                return "BOX";
            case 8:
                return "PAYMAP SCROLL";
        }
        return "";
    }
    /**
     * Returns a fixed label with no code parameter. Neither getItemKindName nor
     * getItemCategoryName ever returns this text.
     */
    public static final String getMaterialLabel()
    {
        return "MATERIAL";
    }
    public static final String getQuestTriggerLabel()
    {
        return "QUEST TRIGGER";
    }
    /**
     * Only 1 and 2 have names; other values return the empty string.
     */
    public static final String getJewelryTypeName(byte type)
    {
        switch(type)
        {
            case 1:
                return "NECKLACE";
            case 2:
                return "RING";
        }
        return "";
    }
    /**
     * For codes 1 to 9 the result equals professionNames[code - 1], but the two are separate
     * copies. A spelling change must be made in both, or menus and item texts will disagree. Code
     * 10, which would be UNLOCK in the array, returns N/A here, as do 0 and negative bytes.
     */
    public static final String getProfessionName(byte type)
    {
        switch(type)
        {
            case 1:
                return "HERBALISM";
            case 2:
                return "MINING";
            case 3:
                return "DRAWING";
            case 4:
                return "BLACKSMITHING";
            case 5:
                return "LEATHERWORKING";
            case 6:
                return "TAILORING";
            case 7:
                return "JEWELCRAFTING";
            case 8:
                return "ALCHEMY";
            case 9:
                return "ENCHANTING";
        }
        return "N/A";
    }
    /**
     * Attribute codes run from 5 to 37, and anything outside that range returns the empty string.
     * The pairs 11 and 15, 12 and 16, 13 and 17, 14 and 18, and 27 and 28 each share one label, so
     * the text alone cannot tell the codes in a pair apart. Codes 23 and 24 have map variants only
     * for HP and MP.
     */
    public static final String getAttributeName(byte attr)
    {
        switch(attr)
        {
            case 5:
                return "B-LEVEL";
            case 6:
                return "STRENGTH ";
            case 7:
                return "AGILITY";
            case 8:
                return "INTELLECT";
            case 9:
                return "STAMINA";
            case 10:
                return "SPIRIT";
            case 11:
            case 15:
                return "HP";
            case 12:
            case 16:
                return "MP";
            case 13:
            case 17:
                return "RP";
            case 14:
            case 18:
                return "TP";
            case 19:
                return "RHP-COMBAT";
            case 20:
                return "RMP-COMBAT";
            case 21:
                return "RRP-COMBAT";
            case 22:
                return "RTP-COMBAT";
            case 23:
                return "RHP-MAP";
            case 24:
                return "RMP-MAP";
            case 25:
                return "A-POWER";
            case 26:
                return "ARMOR";
            case 27:
            case 28:
                return "DAMAGE";
            case 29:
                return "HIT";
            case 30:
                return "DODGE";
            case 31:
                return "STRIKE";
            case 32:
                return "D-REDUCTION";
            case 33:
                return "SPELL";
            case 34:
                return "HEALING";
            case 35:
                return "SPELL HIT";
            case 36:
                return "SPELL STRIKE";
            case 37:
                return "RESISTANCE";
        }
        return "";
    }
    /**
     * Codes 1 to 4 each return a label ending in a colon and a space, so a value follows it. Any
     * other value returns the empty string.
     */
    public static String getResourceLabel(byte type)
    {
        switch(type)
        {
            case 1:
                return "MANA: ";
            case 2:
                return "RAGE: ";
            case 3:
                return "THEW: ";
            case 4:
                return "HEALING: ";
        }
        return "";
    }

    /**
     * Uses the same 1 to 9 numbering as getProfessionName, and returns N/A outside it. Only code 3
     * mixes upper and lower case; every other text is fully uppercase.
     */
    public static String getProfessionDescription(byte profession)
    {
        switch(profession)
        {
            case 1:
                return "HERBALISM ALLOWS YOU TO COLLECT HERBS ON THE MAP.";
            case 2:
                return "MINING ALLOWS YOU TO COLLECT MINES ON THE MAP.";
            case 3:
                return "DRAWING allows you to draw sealed soul from Soul Rock on the map.";
            case 4:
                return "BLACKSMITHING ALLOW YOU TO MAKE WEAPONS AND ARMORS.";
            case 5:
                return "LEATHERWORKING ALLOWS YOU TO MAKE LEATHER GOODS.";
            case 6:
                return "TAILORING ALLOWS YOU TO MAKE BEAUTIFUL CLOTHES.";
            case 7:
                return "WHEN YOU LEARN IT, YOU CAN MAKE FINGER RING OR NECKLACE.";
            case 8:
                return "ALCHEMY ALLOWS YOU TO MAKE MEDICINES.";
            case 9:
                return "ENCHANTING ALLOWS YOU TO ADD MAGIC EFFECTS ON YOUR EQUIPMENTS.";
        }
        return "N/A";
    }
    // index is 1-based into professionNames
    public static String getLearnRequirement(byte type, byte index, String pro)
    {
        // Type 0 reads only index, and type 1 reads only pro. Any other type returns the empty
        // string without touching either argument, so an invalid index causes no error there.
        switch(type)
        {
            case 0:
                // With index 2, index - 1 is 1 and the result is NEED MINING. With index 10 it is
                // NEED UNLOCK. Index 0, any negative byte, or anything above 10 puts index - 1
                // outside the ten-entry array, and the access throws
                // ArrayIndexOutOfBoundsException.
                return "NEED " + GameText.professionNames[index - 1];
            case 1:
                // pro is appended as given. Java string concatenation turns a null pro into the
                // word null at the end of the message instead of throwing.
                return "YOU DIDN'T REACH THE REQUIRED POINT. REQUIRED POINT: " + pro;
        }
        return "";
    }
}
