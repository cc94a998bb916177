/*
 * Shows an incoming invite as a modal dialog with AGREE and REFUSE. The constructor builds the
 * prompt from GameState.inviterName, plus GameState.guildName for type 3. draw wraps the prompt in
 * a centred panel. keyPressed records the answer in GameState.replyFlag and sends the type's
 * protocol request. handleEvent then applies the server reply to shared GameState and to the
 * parent's dialog and panel slots. The inviter fields in GameState must stay set from construction
 * until the reply is handled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 邀请类型：
 *   1=组队, 2=交易, 3=加入门派, 4=PK对战
 * GameState 中:
 *   replyFlag = 回复值（1=接受, 0=拒绝）,
 *   pendingId = 邀请者 ID,
 *   inviterName = 邀请者名字
 */
public final class InviteDialog extends Screen {

    /**
     * Selects the protocol id for both the request and the reply: type 1 uses 3040, 2 uses 3031, 3
     * uses 3057 and 4 uses 4004.
     */
    private byte inviteType;
    private String prompt;
    /**
     * Set once an answer has been sent. handleEvent clears the parent's dialog only when this is
     * true and the slot still holds an InviteDialog, so a reply never removes a dialog of another
     * class placed there meanwhile.
     */
    private boolean answered;

    public InviteDialog(GameCanvas host, byte type) {
        super(host);
        this.inviteType = type;
        this.answered = false;
        // Any other type leaves prompt null.
        switch(type) {
            case 1:
                this.prompt = GameState.inviterName +
                    " INVITES YOU TO JOIN HIS TEAM, DO YOU AGREE?";
                break;
            case 2:
                this.prompt = GameState.inviterName + " INVITES YOU TO TRADE, DO YOU AGREE?";
                break;
            case 3:
                this.prompt = GameState.inviterName + " INVITES YOU TO JOIN [" +
                    GameState.guildName + "], DO YOU AGREE?";
                break;
            case 4:
                this.prompt = GameState.inviterName + " CHALLENGES YOU TO FIGHT, DO YOU AGREE?";
                break;
        }
    }

    public final void draw(Graphics g) {
        // The wrap width 136 is the panel width 156 minus 10 px padding on each side, the same
        // width drawWrapped uses below, so the counted lines match the drawn ones.
        short[][] lines = Fonts.white.layoutLines(this.prompt,
            136);
        // Panel height is the wrapped text plus 20 px padding, a 5 px gap and one button row. For
        // example, 3 lines with font height 12 and leading 2 give 62; a 12 px button font then
        // makes the total 79, so panelY is (208 - 79) / 2 = 64.
        int contentHeight = lines.length * (Fonts.white.ascent + Fonts.white.descent) + 20;
        int totalHeight = contentHeight + 5 + Fonts.white.ascent;
        int panelWidth = 156;
        int panelX = 10;
        int panelY = (208 - totalHeight) / 2;
        DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage,
            GameAssets.paletteColors, 0x43382A, panelX, panelY, panelWidth, totalHeight);
        Fonts.white.drawWrappedAt(g, this.prompt, panelX + 10, panelY + 10,
            panelWidth - 20, 4);
        // Places the button row 10 px above the panel's bottom edge.
        int btnY = panelY + (totalHeight - 10 - Fonts.white.ascent);
        Fonts.white.drawString(g, "AGREE",
            panelX + 10, btnY, 4);
        Fonts.white.drawString(g, "REFUSE",
            panelX + panelWidth - 10, btnY, 8);
    }

    /**
     * The isFire key agrees and the isBack key refuses, and both send the type's
     * protocol with GameState.serverUrl. True is returned for every key, including ignored ones.
     */
    public final boolean keyPressed(int keyCode) {
        if(Fonts.isFire(keyCode, false)) {
            switch(this.inviteType) {
                case 1:
                    this.answered = true;
                    // replyFlag is set before the request because the trade and fight reply
                    // handling reads it to decide whether to open a new screen.
                    GameState.replyFlag = 1;
                    this.parent.request((byte) 0, false, false,
                        (short) 3040, GameState.serverUrl);
                    break;
                case 2:
                    this.answered = true;
                    GameState.replyFlag = 1;
                    this.parent.request((byte) 0, false, false,
                        (short) 3031, GameState.serverUrl);
                    break;
                case 3:
                    this.answered = true;
                    GameState.replyFlag = 1;
                    this.parent.request((byte) 0, false, false,
                        (short) 3057, GameState.serverUrl);
                    break;
                case 4:
                    this.answered = true;
                    GameState.replyFlag = 1;
                    this.parent.request((byte) 0, false, false,
                        (short) 4004, GameState.serverUrl);
                    break;
            }
        } else if(Fonts.isBack(keyCode)) {
            switch(this.inviteType) {
                case 1:
                    this.answered = true;
                    // Refusing sends the same protocol as agreeing; only replyFlag 0 tells the
                    // two apart.
                    GameState.replyFlag = 0;
                    this.parent.request((byte) 0, false, false,
                        (short) 3040, GameState.serverUrl);
                    break;
                case 2:
                    this.answered = true;
                    GameState.replyFlag = 0;
                    this.parent.request((byte) 0, false, false,
                        (short) 3031, GameState.serverUrl);
                    break;
                case 3:
                    this.answered = true;
                    GameState.replyFlag = 0;
                    this.parent.request((byte) 0, false, false,
                        (short) 3057, GameState.serverUrl);
                    break;
                case 4:
                    this.answered = true;
                    GameState.replyFlag = 0;
                    this.parent.request((byte) 0, false, false,
                        (short) 4004, GameState.serverUrl);
                    break;
            }
        }
        return true;
    }

    /**
     * Event type 1 applies the reply. Other listed types replace the parent's dialog with a
     * MessageBox showing a GameText error for a fixed code. Unlisted protocols or event types do
     * nothing.
     */
    public final void handleEvent(ServerRequest req, byte eventType) {
        if(req == null) return;
        switch(req.protocolId) {
            case 3040:
                switch(eventType) {
                    case 1:
                        // The team reply clears the inviter data whether the invite was accepted
                        // or refused.
                        GameState.pendingId = 0;
                        GameState.inviterName = null;
                        if(this.answered && this.parent.dialog != null &&
                            this.parent.dialog instanceof InviteDialog) {
                            this.parent.dialog = null;
                        }
                        break;
                    case 2:
                        this.parent.dialog = new MessageBox(
                            this.parent, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        this.parent.dialog = new MessageBox(
                            this.parent, GameText.getErrorMessage((byte) 45), (byte) 0);
                        break;
                    case 4:
                        this.parent.dialog = new MessageBox(
                            this.parent, GameText.getErrorMessage((byte) 55), (byte) 0);
                        break;
                    case 5:
                        this.parent.dialog = new MessageBox(
                            this.parent, GameText.getErrorMessage((byte) 56), (byte) 0);
                        break;
                }
                break;
            case 3031:
                switch(eventType) {
                    case 1:
                        if(GameState.replyFlag == 1) {
                            // Any running trade session is cleared before a new one takes the
                            // inviter's id as weight and name as label. This must happen before
                            // pendingId and inviterName are reset below.
                            if(GameState.trade != null) {
                                GameState.trade.clearAll();
                                GameState.trade = null;
                            }
                            GameState.trade = new TradeSession();
                            GameState.trade.weight = GameState.pendingId;
                            GameState.trade.label = GameState.inviterName;
                            this.parent.panel = new TradeScreen(this.parent);
                        }
                        GameState.pendingId = 0;
                        GameState.inviterName = null;
                        if(this.answered && this.parent.dialog != null &&
                            this.parent.dialog instanceof InviteDialog) {
                            this.parent.dialog = null;
                        }
                        break;
                    case 2:
                        this.parent.dialog = new MessageBox(
                            this.parent, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        this.parent.dialog = new MessageBox(
                            this.parent, GameText.getErrorMessage((byte) 45), (byte) 0);
                        break;
                }
                break;
            case 3057:
                switch(eventType) {
                    case 1:
                        // When accepted, the pending guild name is copied to the main character
                        // before GameState.guildName is cleared.
                        if(GameState.replyFlag == 1) {
                            GameState.mainCharacter.title = GameState.guildName;
                        }
                        GameState.inviterName = null;
                        GameState.guildName = null;
                        if(this.answered && this.parent.dialog != null &&
                            this.parent.dialog instanceof InviteDialog) {
                            this.parent.dialog = null;
                        }
                        break;
                    case 2:
                        this.parent.dialog = new MessageBox(
                            this.parent, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                }
                break;
            case 4004:
                switch(eventType) {
                    case 1:
                        if(GameState.replyFlag == 1) {
                            // An accepted fight builds a new inactive Unit in state 7 pointing at
                            // the challenger id, then switches the parent to phase 12 with a
                            // BattleScreen. pendingId is read here, before it is zeroed below.
                            GameState.unit = new Unit();
                            GameState.unit.state = 7;
                            GameState.unit.index = GameState.pendingId;
                            GameState.unit.active = false;
                            this.parent.phase = 12;
                            this.parent.panel = new BattleScreen(this.parent);
                        }
                        GameState.pendingId = 0;
                        GameState.inviterName = null;
                        if(this.answered && this.parent.dialog != null &&
                            this.parent.dialog instanceof InviteDialog) {
                            this.parent.dialog = null;
                        }
                        break;
                    case 2:
                        this.parent.dialog = new MessageBox(
                            this.parent, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        this.parent.dialog = new MessageBox(
                            this.parent, GameText.getErrorMessage((byte) 45), (byte) 0);
                        break;
                }
                break;
        }
    }

    public final boolean goBack() {
        return true;
    }
}
