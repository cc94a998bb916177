/*
 * Turns a picked menu row into a game action and turns server replies into screens and dialogs.
 * handleSelection finds a MenuItem through the list chosen by listType, and dispatchByListType
 * passes its action id to one of four command handlers. Most handlers then send a numbered request
 * through session.request. handleServerEvent later gets the reply as a protocolId plus a result
 * code and opens a panel, a MessageBox or a follow-up request. Commands and replies share
 * GameState fields such as listEntry, recordInfo and trade: a command fills one
 * before its request, and the matching reply reads or clears it. resetSession returns the menu to
 * its top.
 */
package unnamed;

import java.util.Vector;

/**
 * Each instance serves one list kind, fixed when it is built. The canvas passed in receives every
 * screen, dialog, overlay and request this class creates.
 */
public final class ActionDispatcher
{
    /**
     * The canvas's inner session field holds the selected NPC, character and other player.
     * Every handler writes its result onto this object's panel, dialog, subPanel or overlay
     * fields.
     */
    private GameCanvas session;

    /**
     * Decides both where handleSelection looks up the picked row and which handler gets its action
     * id. 0 has no list, 1 uses the selected NPC owner's entries, 2 and 3 use the character's action
     * list, and 4 uses the GameSession.sellOptions list.
     */
    private byte listType;

    /**
     * Text shown in a MessageBox by menu action -60 and store action 120.
     */
    private String todoMessage = "TODO: Need add codes to get some props.";

    /**
     * When true, handleSelection skips the list lookup and passes idx straight to the character's
     * info.getUnion.
     */
    private boolean fallbackMode = false;

    /**
     * listType is stored as given. Any value outside 0 to 4 makes every selection end in
     * resetSession.
     */
    public ActionDispatcher(GameCanvas session, byte listType)
    {
        this.session = session;
        this.listType = listType;
    }

    /**
     * Turns a picked row index into an action. In the normal path idx must be below the size of
     * the chosen Vector; if it is not, or the list cannot be found, the menu is reset. Example:
     * with listType 2, three actions and idx 1, elementAt(1) is taken. If its
     * commandId is 119, handleStoreCommand sends request 2002.
     */
    public final void handleSelection(byte idx)
    {
        // The fallback path returns at its end whether or not a union was found, so it never
        // reaches the list lookup or the resetSession below.
        if (fallbackMode)
        {
            GameCharacter character = session.session
                    .getCharacter();

            // getUnion gets idx itself. A null result leaves GameState.currentQuest as it was and
            // sends nothing.
            UnionData selectedUnion = character.info
                    .getUnion(idx);

            if (selectedUnion != null)
            {
                // The previous union's lists are cleared before the reference is dropped, so only
                // one union's data is kept at a time.
                if (GameState.currentQuest != null)
                {
                    GameState.currentQuest.clearLists();

                    GameState.currentQuest = null;
                }

                // A new UnionData object gets only id, title and rank copied from the info's
                // union entry.
                GameState.currentQuest = new UnionData();
                GameState.currentQuest.id = selectedUnion.id;
                GameState.currentQuest.title = selectedUnion.title;
                GameState.currentQuest.rank = selectedUnion.rank;

                // The entry's state picks the request: 1 sends 3004, 2 and 3 send 3007, and any
                // other state sends nothing. The replies come back through handleServerEvent,
                // which opens a QuestDetailPanel on result 1.
                switch (selectedUnion.state)
                {
                    case 1:
                        session
                                .request(
                                        (byte) 0,
                                        true,
                                        true,
                                        (short) 3004,
                                        GameState.serverUrl);
                        return;
                    case 2:
                    case 3:
                        session
                                .request(
                                        (byte) 0,
                                        true,
                                        true,
                                        (short) 3007,
                                        GameState.serverUrl);
                        break;
                    default:
                        break;
                }
            }

            return;
        }

        // Stays null for listType 0, for unknown types and when a required object is missing,
        // which sends control to the final resetSession.
        Vector availableActions = null;

        switch (listType)
        {
            case 0:
            {
                // Type 0 has no list. This reset runs, and because availableActions stays null,
                // the reset after the switch runs as well.
                resetSession();

                break;
            }
            case 1:
            {
                NpcActor npc;

                // Both the selected NPC and its owner must exist before owner.entries can be
                // read; if either is missing the menu is reset.
                if ((npc = session.session
                        .getSelectedNpc()) != null
                        && npc.owner != null)
                {
                    availableActions = npc.owner.entries;

                    break;
                }

                resetSession();

                break;
            }
            case 2:
            case 3:
            {
                GameCharacter character = session.session
                        .getCharacter();

                // The info must exist because its action Vector is the list for both type 2 and
                // type 3.
                if (character != null
                        && character.info != null)
                {
                    availableActions = character.info.getActions();

                    break;
                }

                resetSession();

                break;
            }
            case 4:
            {
                // Type 4 checks the active character's info but takes its list from
                // GameSession.sellOptions. The info check only decides whether that list is used.
                GameCharacter character = session.session
                        .getActiveCharacter();

                if (character != null
                        && character.info != null)
                {
                    availableActions = GameSession
                            .sellOptions();

                    break;
                }

                resetSession();

                break;
            }
            default:
                break;
        }

        // idx is checked against the list size. Each element is cast to MenuItem, so the chosen
        // list must hold MenuItem objects.
        if (availableActions != null
                && idx < availableActions.size())
        {
            dispatchByListType(((MenuItem) availableActions
                    .elementAt(idx)).commandId);

            return;
        }

        // Reached when no list was found or idx is at or past the end, e.g. idx 3 against a list
        // of three entries.
        resetSession();
    }

    /**
     * Sends the action id on by listType. Types 0 and unknown types never get here, because
     * handleSelection finds no list for them.
     */
    private void dispatchByListType(byte action)
    {
        switch (listType)
        {
            case 1:
                handleMenuCommand(action);
                return;
            case 2:
                handleStoreCommand(action);
                return;
            case 3:
                // Type 3 uses the same action list as type 2, but every pick only resets the menu.
                handleNoop(action);
                return;
            case 4:
                handleTradeCommand(action);
                break;
            default:
                break;
        }
    }

    /**
     * Handles actions from the selected NPC's menu. -59 and -58 send requests 2005 and 2007 and
     * leave the menu as it is; the reply handler resets it later. Unknown ids reset the menu.
     */
    private void handleMenuCommand(byte action)
    {
        switch (action)
        {
            // The reset runs before the dialog is set, so the message appears over a menu that is
            // already back at its top level.
            case -60:
            {
                resetSession();

                session.dialog = new MessageBox(session,
                        todoMessage, (byte) 0);

                return;
            }
            case -59:
            {
                session.request((byte) 0, true, true,
                        (short) 2005, GameState.serverUrl);

                return;
            }
            case -58:
            {
                session
                        .request(
                                (byte) 0,
                                true,
                                true,
                                (short) 2007,
                                GameState.serverUrl);

                return;
            }
            default:
            {
                resetSession();

                return;
            }
        }
    }

    /**
     * Handles actions from the character's action list. Most ids send one request whose reply opens a
     * screen, some open a screen directly, and 120 and unknown ids reset the menu. Every request
     * passes GameState.serverUrl as its last argument.
     */
    private void handleStoreCommand(byte action)
    {
        switch (action)
        {
            // 116 asks for 2018. Its reply opens TransporterScreen and then resets the menu.
            case 116:
            {
                session.request((byte) 0, true, true,
                        (short) 2018, GameState.serverUrl);

                return;
            }
            // 117 and 127 both end at HelpScreen. With a blank info text, the screen comes
            // from the 2017 reply on result 1; otherwise it opens at once with no request.
            case 117:
            case 127:
            {
                // getCharacter() and its info are read with no null check here;
                // handleSelection already required both before list type 2 could reach this
                // handler.
                if (StringUtil.isBlank(session.session.getCharacter().info.text))
                {
                    session.request((byte) 0, true, true,
                            (short) 2017,
                            GameState.serverUrl);

                    return;
                }

                session.panel = new HelpScreen(
                        session);

                return;
            }
            // 118 and 126 open their screens directly, with no server round trip.
            case 118:
            {
                session.panel = new UnionCreateScreen(
                        session);

                return;
            }
            // 119 sends 2002. The reply opens ItemListScreen only when the info holds at least
            // one skill template.
            case 119:
            {
                session.request((byte) 0, true, true,
                        (short) 2002, GameState.serverUrl);

                return;
            }
            case 120:
            {
                // Same order as menu action -60: the reset runs first, then the message box is
                // set.
                resetSession();

                session.dialog = new MessageBox(session,
                        todoMessage, (byte) 0);

                return;
            }
            // 121 sends 3045, and the reply opens MarketScreen on result 1.
            case 121:
            {
                session.request((byte) 0, true, true,
                        (short) 3045, GameState.serverUrl);

                return;
            }
            // 122 sends 2003. To open TraineeListScreen, the reply needs a member count or a
            // pending trainee count above zero.
            case 122:
            {
                session.request((byte) 0, true, true,
                        (short) 2003, GameState.serverUrl);

                return;
            }
            // 123 sends 3010, and its success opens EquipMenuScreen with mode 3.
            case 123:
            {
                session.request((byte) 0, true, true,
                        (short) 3010, GameState.serverUrl);

                return;
            }
            // 124 sends 2001, answered by ShopScreen on result 1.
            case 124:
            {
                session.request((byte) 0, true, true,
                        (short) 2001,
                        GameState.serverUrl);

                return;
            }
            // 125 sends 3001, answered by InventoryMenu with mode 2 on result 1.
            case 125:
            {
                session.request((byte) 0, true, true,
                        (short) 3001,
                        GameState.serverUrl);

                return;
            }
            case 126:
            {
                session.panel = new NpcQuestListScreen(
                        session);

                return;
            }
            default:
            {
                resetSession();

                return;
            }
        }
    }

    /**
     * Every type 3 selection ends here. The action id is ignored and the menu is reset.
     */
    private void handleNoop(byte action)
    {
        resetSession();
    }

    /**
     * Handles actions from the GameSession.sellOptions list for the active character. Each branch
     * first copies the info's unitId, and often its name, into a GameState holder,
     * then sends a request or opens a screen. The matching reply in handleServerEvent reads or
     * clears that holder. Only -118 checks getActiveCharacter() for null; every other branch needs
     * it to be non-null.
     */
    private void handleTradeCommand(byte action)
    {
        switch (action)
        {
            // -120 opens the mail composer as an overlay. panel and dialog stay as they are, and
            // nothing is sent.
            case -120:
            {
                session.overlay = new MailComposeScreen(
                        session, session.session.getActiveCharacter().info.unitId,
                        session.session.getActiveCharacter().info.name);

                return;
            }
            // With no active character this case breaks out with no screen and no reset, so the
            // menu stays on screen.
            case -118:
            {
                if (session.session.getActiveCharacter() != null)
                {
                    // recordInfo gets count and label from mainCharacter's id and
                    // label, and level and description from the info's unitId and
                    // name. The 3050 reply hands it to ChatChannels, and
                    // CharacterInfoSerializer writes its level field.
                    GameState.recordInfo = new RecordInfo();
                    GameState.recordInfo.count = GameState.mainCharacter.id;
                    GameState.recordInfo.label = GameState.mainCharacter.label;
                    GameState.recordInfo.level = session.session.getActiveCharacter().info.unitId;
                    GameState.recordInfo.description = session.session.getActiveCharacter().info.name;

                    // The composer starts with the text "[PRIVATE:" plus the description plus "]
                    // ". For a label abc, that text is "[PRIVATE:abc] ".
                    session.subPanel = new MessageComposerScreen(
                            session,
                            (byte) 1,
                            (new StringBuffer())
                                    .append("[PRIVATE:")
                                    .append(GameState.recordInfo.description)
                                    .append("] ").toString(),
                            (byte) 0);

                    return;
                }

                break;
            }
            // -116 stores index and label in listEntry and sends 3024. The reply clears
            // listEntry only on result 1.
            case -116:
            {
                GameState.listEntry = new ListEntry();
                GameState.listEntry.index = session.session
                        .getActiveCharacter().info.unitId;
                GameState.listEntry.title = session.session
                        .getActiveCharacter().info.name;

                session.request((byte) 0, true, true,
                        (short) 3024,
                        GameState.serverUrl);

                return;
            }
            // Action 3 starts a trade. replyFlag becomes 1, and any earlier trade session is
            // emptied with clearAll and replaced, so only one TradeSession is live.
            case 3:
            {
                GameState.replyFlag = 1;

                if (GameState.trade != null)
                {
                    System.out
                            .println("-----Alert: you forget to clear last trade data.-----");

                    GameState.trade.clearAll();

                    GameState.trade = null;
                }

                // The new session is enabled and takes its weight and label from the info's
                // unitId and name. TradeStateSerializer and TradeOfferSerializer later
                // write its weight and enabled fields.
                GameState.trade = new TradeSession();
                GameState.trade.enabled = true;
                GameState.trade.weight = session.session
                        .getActiveCharacter().info.unitId;
                GameState.trade.label = (session.session
                        .getActiveCharacter().info.name);

                // Request 3030. Its success resets trade state and chains request 3032.
                session.request((byte) 0, true, true,
                        (short) 3030,
                        GameState.serverUrl);

                return;
            }
            // Action 4 sets only listEntry.index and leaves replyFlag unchanged, unlike actions
            // 5 and 10.
            case 4:
            {
                GameState.listEntry = new ListEntry();
                GameState.listEntry.index = session.session
                        .getActiveCharacter().info.unitId;

                session.request((byte) 0, true, true,
                        (short) 3039,
                        GameState.serverUrl);

                return;
            }
            // Action 5 must set listEntry before request 4003, because the 4003 success handler
            // copies listEntry.index into a new Unit.
            case 5:
            {
                GameState.listEntry = new ListEntry();
                GameState.listEntry.index = session.session
                        .getActiveCharacter().info.unitId;

                GameState.replyFlag = 1;

                session.request((byte) 0, true, true,
                        (short) 4003,
                        GameState.serverUrl);

                return;
            }
            // Action 10 takes the same steps as action 5 but sends 3054, whose result 1 clears
            // listEntry.
            case 10:
            {
                GameState.listEntry = new ListEntry();
                GameState.listEntry.index = session.session
                        .getActiveCharacter().info.unitId;

                GameState.replyFlag = 1;

                session
                        .request(
                                (byte) 0,
                                true,
                                true,
                                (short) 3054,
                                GameState.serverUrl);

                return;
            }
            // Unknown trade ids reset the menu.
            default:
            {
                resetSession();

                break;
            }
        }
    }

    /**
     * Gets the reply to a request as its protocolId and a dataCode result. For the ids handled
     * here, code 1 opens the result screen or applies the result, and code 2 shows the generic
     * text from getErrorMessage(-1). Higher codes pick a specific error or prompt. Branches that
     * break before a trailing resetSession reset the menu for every dataCode, unknown ones too.
     * Branches that return at once leave the menu untouched.
     */
    public final void handleServerEvent(ServerRequest request, byte dataCode)
    {
        // A null request is ignored, so no state changes.
        if (request == null)
        {
            return;
        }

        // Ids not listed fall to default and change nothing.
        switch (request.protocolId)
        {
            // 2001, 2017 and 3001 return with no reset, so the menu state stays under the new
            // screen or error box. dataCodes other than 1 and 2 do nothing.
            case 2001:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        session.panel = new ShopScreen(
                                session);

                        return;
                    }
                    case 2:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        return;
                    }
                }

                return;
            }
            case 2002:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        // An info with no skill templates gets prompt 42 instead of the list
                        // screen. A getSpriteCount() of 0 resets and shows the prompt; 1 or more
                        // opens ItemListScreen.
                        if (session.session
                                .getCharacter().info
                                .getSpriteCount() > 0)
                        {
                            session.panel = new ItemListScreen(
                                    session);

                            return;
                        }

                        resetSession();

                        session
                                .dialog = new MessageBox(
                                session,
                                GameText
                                        .getPromptMessage((byte) 42),
                                (byte) 0);

                        return;
                    }
                    case 2:
                    {
                        resetSession();

                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        return;
                    }
                }

                return;
            }
            case 2003:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        // The prompt is shown only when both values are zero or less. An entry
                        // count of 0 with selectedUnit 2 still opens TraineeListScreen.
                        if (session.session
                                .getCharacter().info
                                .getEntryCount() <= 0
                                && GameState.selectedUnit <= 0)
                        {
                            resetSession();

                            session
                                    .dialog = new MessageBox(
                                    session,
                                    GameText
                                            .getPromptMessage((byte) 42),
                                    (byte) 0);

                            return;
                        }

                        session.panel = new TraineeListScreen(
                                session);

                        return;
                    }
                    case 2:
                    {
                        resetSession();

                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        return;
                    }
                }

                return;
            }
            // 2005 sets its screen or dialog first and then resets the menu, whatever the
            // dataCode.
            case 2005:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        // If the selected NPC's owner is enabled, the same NPC is passed back
                        // into setSelectedNpc, running that setter again before BagScreen opens.
                        // getSelectedNpc() and its owner must be non-null here.
                        if (session.session.getSelectedNpc().owner.enabled)
                        {
                            session.session
                                    .setSelectedNpc(session.session
                                            .getSelectedNpc());
                        }

                        session.panel = new BagScreen(
                                session, false);

                        break;
                    }
                    case 2:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        break;
                    }
                    // Result 3 opens BagScreen just like result 1, but without the setSelectedNpc
                    // step.
                    case 3:
                    {
                        session.panel = new BagScreen(
                                session, false);

                        break;
                    }
                }

                resetSession();

                return;
            }
            case 2007:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        if (session.session.getSelectedNpc().owner.enabled)
                        {
                            session.session
                                    .setSelectedNpc(session.session
                                            .getSelectedNpc());
                        }

                        session.panel = new BagScreen(
                                session, false);

                        break;
                    }
                    case 2:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        break;
                    }
                    // Results 3 to 6 pass 0 and a second byte (2, 1, 3 or 10) to
                    // getLearnRequirement. Result 7 passes 1 and -1 with the current elapsed value
                    // as a decimal string; 250 becomes "250".
                    case 3:
                    {
                        session.dialog = new MessageBox(
                                session,
                                GameText
                                        .getLearnRequirement(
                                                (byte) 0,
                                                (byte) 2,
                                                null), (byte) 0);

                        break;
                    }
                    case 4:
                    {
                        session.dialog = new MessageBox(
                                session,
                                GameText
                                        .getLearnRequirement(
                                                (byte) 0,
                                                (byte) 1,
                                                null), (byte) 0);

                        break;
                    }
                    case 5:
                    {
                        session.dialog = new MessageBox(
                                session,
                                GameText
                                        .getLearnRequirement(
                                                (byte) 0,
                                                (byte) 3,
                                                null), (byte) 0);

                        break;
                    }
                    case 6:
                    {
                        session.dialog = new MessageBox(
                                session,
                                GameText
                                        .getLearnRequirement(
                                                (byte) 0,
                                                (byte) 10,
                                                null), (byte) 0);

                        break;
                    }
                    case 7:
                    {
                        session.dialog = new MessageBox(
                                session,
                                GameText
                                        .getLearnRequirement(
                                                (byte) 1,
                                                (byte) -1,
                                                String
                                                        .valueOf(GameState.elapsed)),
                                (byte) 0);

                        break;
                    }
                    case 8:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 40),
                                (byte) 0);

                        break;
                    }
                    case 9:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 68),
                                (byte) 0);

                        break;
                    }
                }

                resetSession();

                return;
            }
            // 2013, 2015 and 3006 go to the current panel's onMessage. With no panel, the reply is
            // dropped and the menu is not reset.
            case 2013:
            {
                if (session.panel != null)
                {
                    session.panel.onMessage(request, dataCode);

                    return;
                }

                break;
            }
            case 2015:
            {
                if (session.panel != null)
                {
                    session.panel.onMessage(request, dataCode);

                    return;
                }

                break;
            }
            // 2017 follows store actions 117 and 127 when the leader name is blank. Result 1 opens
            // the same HelpScreen those actions open directly.
            case 2017:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        session.panel = new HelpScreen(
                                session);

                        return;
                    }
                    case 2:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        return;
                    }
                }

                return;
            }
            // Unlike 2001, this success path opens TransporterScreen and then also resets the menu.
            case 2018:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        session.panel = new TransporterScreen(
                                session, (byte) 0);

                        break;
                    }
                    case 2:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        break;
                    }
                }

                resetSession();

                return;
            }
            case 3001:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        session.panel = new InventoryMenu(
                                session, (byte) 2);

                        return;
                    }
                    case 2:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        return;
                    }
                }

                return;
            }
            // 3004 and 3007 answer the union states chosen in handleSelection's fallback path.
            // Both open a QuestDetailPanel, 3004 with mode 1 and true, 3007 with mode 3 and false,
            // and both reset only on failure.
            case 3004:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        session.panel = new QuestDetailPanel(
                                session, (byte) 1, true);

                        return;
                    }
                    case 2:
                    {
                        resetSession();

                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        return;
                    }
                    case 3:
                    {
                        resetSession();

                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 8),
                                (byte) 0);

                        return;
                    }
                }

                return;
            }
            case 3006:
            {
                if (session.panel != null)
                {
                    session.panel.onMessage(request, dataCode);

                    return;
                }

                break;
            }
            case 3007:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        session.panel = new QuestDetailPanel(
                                session, (byte) 3, false);

                        return;
                    }
                    case 2:
                    {
                        resetSession();

                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        return;
                    }
                    case 3:
                    {
                        resetSession();

                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 9),
                                (byte) 0);

                        return;
                    }
                }

                return;
            }
            // 3010 resets the menu after opening either EquipMenuScreen or the error box.
            case 3010:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        session.panel = new EquipMenuScreen(
                                session, (byte) 3);

                        break;
                    }
                    case 2:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        break;
                    }
                }

                resetSession();

                return;
            }
            // Only result 1 clears listEntry. Other results leave it in place until the next
            // trade action overwrites it.
            case 3024:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        GameState.listEntry = null;
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 28),
                                (byte) 0);

                        break;
                    }
                    case 2:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        break;
                    }
                    case 3:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 29),
                                (byte) 0);

                        break;
                    }
                    case 4:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 27),
                                (byte) 0);

                        break;
                    }
                    case 5:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 31),
                                (byte) 0);

                        break;
                    }
                }

                resetSession();

                return;
            }
            // 3030 answers trade action 3.
            case 3030:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        // Success clears trade progress. replyFlag and pendingCount go to 0, and
                        // chatLog is emptied but kept as the same object, so
                        // TradeStateSerializer reuses it with its capacity. pendingList is emptied
                        // before its reference is dropped.
                        GameState.replyFlag = 0;
                        GameState.pendingCount = 0;

                        if (GameState.chatLog != null)
                        {
                            GameState.chatLog
                                    .removeAllElements();
                        }

                        if (GameState.pendingList != null)
                        {
                            GameState.pendingList
                                    .removeAllElements();
                        }

                        GameState.pendingList = null;
                        GameState.pendingDetail = null;
                        GameState.listEntry = null;

                        // A WaitingAlert replaces the dialog before the chained request. That
                        // request passes (byte) 2 and false for both flags, unlike the menu-driven
                        // requests, which pass 0, true and true.
                        session.dialog = new WaitingAlert(
                                session, (byte) 1);

                        session.request((byte) 2, false, false,
                                (short) 3032,
                                GameState.serverUrl);

                        break;
                    }
                    case 2:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        break;
                    }
                    case 3:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 43),
                                (byte) 0);

                        break;
                    }
                }

                resetSession();

                return;
            }
            // 3039 answers trade action 4. Result 1 clears listEntry, and every other known
            // code picks its own error text.
            case 3039:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        GameState.listEntry = null;
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 60),
                                (byte) 0);

                        break;
                    }
                    case 2:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        break;
                    }
                    case 3:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 43),
                                (byte) 0);

                        break;
                    }
                    case 4:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 57),
                                (byte) 0);

                        break;
                    }
                    case 5:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 56),
                                (byte) 0);

                        break;
                    }
                    case 6:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 27),
                                (byte) 0);

                        break;
                    }
                    case 7:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 58),
                                (byte) 0);

                        break;
                    }
                    case 8:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 59),
                                (byte) 0);

                        break;
                    }
                }

                resetSession();

                return;
            }
            // 3045 keeps the menu state on success and resets only on result 2.
            case 3045:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        session.panel = new MarketScreen(
                                session);

                        return;
                    }
                    case 2:
                    {
                        resetSession();

                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        return;
                    }
                }

                return;
            }
            // On result 1, recordInfo (built by trade action -118) goes to ChatChannels with
            // byte 1 and is then dropped. On failure, recordInfo stays set.
            case 3050:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        ChatChannels.addMessage(
                                (byte) 1,
                                GameState.recordInfo);

                        GameState.recordInfo = null;

                        break;
                    }
                    case 2:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        break;
                    }
                }

                resetSession();

                return;
            }
            // 3054 answers trade action 10. Result 3 shows a prompt text rather than an error
            // text.
            case 3054:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        GameState.listEntry = null;
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 60),
                                (byte) 0);

                        break;
                    }
                    case 2:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        break;
                    }
                    case 3:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getPromptMessage((byte) 36),
                                (byte) 0);

                        break;
                    }
                    case 4:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 73),
                                (byte) 0);

                        break;
                    }
                    case 5:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 75),
                                (byte) 0);

                        break;
                    }
                    case 6:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 74),
                                (byte) 0);

                        break;
                    }
                    case 7:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 78),
                                (byte) 0);

                        break;
                    }
                }

                resetSession();

                return;
            }
            // 4003 answers trade action 5.
            case 4003:
            {
                switch (dataCode)
                {
                    case 1:
                    {
                        // Success turns listEntry.index into an active Unit with state 0 and
                        // then clears listEntry. listEntry must still hold the value set by
                        // action 5 at this point.
                        GameState.unit = new Unit();
                        GameState.unit.index = GameState.listEntry.index;
                        GameState.unit.active = true;
                        GameState.unit.state = 0;
                        GameState.listEntry = null;

                        // As with 3030, a WaitingAlert is shown and request 4007 is chained with
                        // (byte) 2 and false flags.
                        session.dialog = new WaitingAlert(
                                session, (byte) 2);

                        session
                                .request(
                                        (byte) 2,
                                        false,
                                        false,
                                        (short) 4007,
                                        GameState.serverUrl);

                        break;
                    }
                    case 2:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) -1),
                                (byte) 0);

                        break;
                    }
                    case 3:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 43),
                                (byte) 0);

                        break;
                    }
                    case 4:
                    {
                        session.dialog = new MessageBox(
                                session, GameText
                                        .getErrorMessage((byte) 81),
                                (byte) 0);

                        break;
                    }
                }

                // Runs for every 4003 dataCode, after the Unit setup or the error box.
                resetSession();

                break;
            }
            default:
                break;
        }
    }

    /**
     * Ends the menu: the selected NPC, character and other player are cleared and the canvas
     * drops this dispatcher. Handlers call it before setting a dialog or after setting a panel;
     * it never touches panel or dialog.
     */
    public final void resetSession()
    {
        session.session.npcId = 0;
        session.session.characterId = 0;
        session.session.vendorId = 0;
        session.effect = null;
    }
}
