/*
 * Shows the mail held in GameState.currentMail: sender, date, remaining time, a scrollable message
 * body and any attached money or item. The constructor reads that mail, so it must be set before
 * the screen is built. The constructor fixes the remaining-time text and the body size once, and
 * creates a ScrollBar only when the wrapped message is taller than the body area. keyPressed then
 * moves scrollOffset one line at a time, and paint uses it to shift the clipped text. Choosing GET
 * sends request 3020; a success reply moves the mail's money into gold, drops the item and
 * rebuilds the REPLY/GET menu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MailScreen extends BaseScreen {

    /**
     * Menu entries handed to the ItemMenu opened on FIRE; rebuildMenu refills this Vector in
     * place, and reset sets it to null.
     */
    private Vector menuItems;
    /**
     * Exists only when the wrapped message is taller than bodyHeight; keyPressed also checks it
     * before scrolling down.
     */
    private ScrollBar scrollBar;
    /**
     * Status number followed by a unit picked by level (1 days, 2 hours, 3 minutes); any other
     * level leaves the bare number.
     */
    private String remainText;
    /**
     * Pixel height of the visible message area, fixed in the constructor.
     */
    private int bodyHeight;
    /**
     * Total pixel height of the wrapped message: line count times the white font's ascent plus
     * descent.
     */
    private int textHeight;
    /**
     * Pixels of message scrolled off the top, always a whole number of white-font lines.
     */
    private int scrollOffset;

    public MailScreen(GameCanvas hostCanvas) {
        super(hostCanvas);

        // For example, status 3 with level 2 gives "3 HOURS".
        remainText = String.valueOf(GameState.currentMail.status);

        switch (GameState.currentMail.level) {
            case 1:
                remainText = remainText + " DAYS";
                break;
            case 2:
                remainText = remainText + " HOURS";
                break;
            case 3:
                remainText = remainText + " MINUTES";
                break;
        }
        // The body gets whatever is left of 200 pixels after four text lines, the label image, two
        // button bars, the bag image and two line images.
        bodyHeight = 200 - (Fonts.white.ascent + Fonts.white.descent) * 4 - GameAssets.bgLabelImage.getHeight() - GameAssets.bgBtnImage.getHeight() * 2 - GameAssets.bgBagImage.getHeight() - GameAssets.bgLineImage.getHeight() * 2;
        // Wraps at the same width paint uses: 176 minus the column start (5 plus the width of
        // "Message:"), a 4-pixel margin and the scroll image width. This keeps the counted lines
        // equal to the drawn lines.
        textHeight = Fonts.white.layoutLines(GameState.currentMail.motto, 176 - (5 + Fonts.orange.textWidth("Message:".toCharArray())) - 4 - GameAssets.scrollImage.getWidth()).length * (Fonts.white.ascent + Fonts.white.descent);

        // For example, a 60-pixel body with five 15-pixel lines (75) gets a bar, while four lines
        // (60) do not.
        if (bodyHeight < textHeight) {
            scrollBar = new ScrollBar(bodyHeight, textHeight);
        }
        // Filled now so the first paint can already choose between the REPLY and MENU labels.
        rebuildMenu();
    }

    // 화면을 그림.
    public final void paint(Graphics g) {
        this.host.paintSelector(g, (byte) 3, (byte) 1);
        // Top of the attachment strip: above the bottom button bar, the bag image, a 4-pixel gap
        // and the separator line.
        int infoHeight = 208 - GameAssets.bgBtnImage.getHeight() - GameAssets.bgBagImage.getHeight() - 4 - GameAssets.bgLineImage.getHeight();
        // Fills the strip background from infoHeight down to the top of the bottom button bar.
        DrawUtil.fillRect(g, 2366742, 0, infoHeight, 176, 208 - infoHeight - GameAssets.bgBtnImage.getHeight());
        g.drawImage(GameAssets.bgLineImage, 0, infoHeight, 0);

        // experience holds the attached money; it is shown only when positive, as number icons
        // after the label.
        if (GameState.currentMail.experience > 0) {
            Fonts.orange.drawString(g, "MONEY: ", 5, 208 - GameAssets.bgBtnImage.getHeight() - Fonts.orange.ascent - 2, 4);
            GameCanvas.drawNumberIcons(g, 5 + Fonts.orange.textWidth("MONEY: ".toCharArray()), 208 - GameAssets.bgBtnImage.getHeight() - GameAssets.moneyImages[0].getHeight() - 2, GameState.currentMail.experience);
        }
        if (GameState.currentMail.item != null) {
            Fonts.orange.drawString(g, "ITEM: ", 176 - GameAssets.bgBagImage.getWidth() / 2 - 6, 208 - GameAssets.bgBtnImage.getHeight() - Fonts.orange.ascent - 2, 8);
            // Draws frame 0 of the bag image, clipped to half its width, as the item slot near the
            // right edge.
            DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, 176 - GameAssets.bgBagImage.getWidth() / 2 - 4, infoHeight + GameAssets.bgLineImage.getHeight() + 2, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);

            if (GameState.currentMail.item.icon != null) {
                // Centres the icon in that slot: x uses the slot centre 176 - bagWidth/4 - 4, and
                // y centres the icon height within the bag height.
                g.drawImage(GameState.currentMail.item.icon, 176 - GameAssets.bgBagImage.getWidth() / 4 - 4 - GameState.currentMail.item.icon.getWidth() / 2, infoHeight + GameAssets.bgLineImage.getHeight() + 2 + (GameAssets.bgBagImage.getHeight() - GameState.currentMail.item.icon.getHeight()) / 2, 0);
            }
            // Rank is drawn only above 1, as a small number at the slot's lower right.
            if (GameState.currentMail.item.rank > 1) {
                Fonts.small.drawString(g, String.valueOf(GameState.currentMail.item.rank), 176 - 8, infoHeight + GameAssets.bgLineImage.getHeight() + GameAssets.bgBagImage.getHeight() - 2 - Fonts.small.ascent, 8);
            }
        }
        // Used as an x coordinate. Labels are drawn right-anchored (8) ending here and values
        // left-anchored (4) starting here, so every value starts in one column.
        int textStartY = 5 + Fonts.orange.textWidth("Message:".toCharArray());
        // The first row starts below the label, button bar and line images, plus 2 pixels.
        int textY = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 2;
        Fonts.orange.drawString(g, "From: ", textStartY, textY, 8);
        Fonts.white.drawString(g, GameState.currentMail.name, textStartY, textY, 4);
        textY += Fonts.orange.ascent + Fonts.orange.descent;

        Fonts.orange.drawString(g, "Date: ", textStartY, textY, 8);
        String dateText = GameState.currentMail.note;
        Fonts.white.drawString(g, dateText, textStartY, textY, 4);
        textY += Fonts.orange.ascent + Fonts.orange.descent;

        Fonts.orange.drawString(g, "Remain: ", textStartY, textY, 8);
        Fonts.yellow.drawString(g, remainText, textStartY, textY, 4);
        textY += Fonts.orange.ascent + Fonts.orange.descent;

        Fonts.orange.drawString(g, "Message: ", textStartY, textY, 8);
        if (scrollBar != null) {
            scrollBar.drawBar(g, 174 - GameAssets.scrollImage.getWidth(), textY, scrollOffset);
        }
        // Text starts at textY - scrollOffset but is clipped to begin at textY and span
        // bodyHeight, so lines scrolled off are not drawn over the header rows.
        Fonts.white.drawWrappedClipped(g, GameState.currentMail.motto, textStartY, textY - scrollOffset, textY, 176 - textStartY - 4 - GameAssets.scrollImage.getWidth(), bodyHeight, 4);

        // An empty or missing menu labels the left key REPLY, otherwise MENU.
        if (menuItems == null || menuItems.isEmpty()) {
            this.host.paintButtons(g, "REPLY", "BACK", false);
        } else {
            this.host.paintButtons(g, "MENU", "BACK", false);
        }
    }

    // keyPressed() 메소드 재정의
    public final void keyPressed(int keyCode) {
        boolean fireKeyRepeat = false;
        // Every key test here is made with fireKeyRepeat false.
        if (Fonts.isUp(keyCode, fireKeyRepeat)) {
            // UP 키를 누름
            if (scrollOffset > 0) {
                // Offsets start at 0 and change only by whole lines, so stepping back from a
                // positive value stops exactly at 0.
                scrollOffset -= Fonts.white.ascent + Fonts.white.descent;
            }
        } else {
            if (Fonts.isDown(keyCode, fireKeyRepeat)) {
                // DOWN 키를 누름
                if (scrollBar != null && bodyHeight + scrollOffset < textHeight) {
                    scrollOffset += Fonts.white.ascent + Fonts.white.descent;
                }
            } else {
                if (Fonts.isFire(keyCode, fireKeyRepeat)) {
                    // 메뉴 열기
                    boolean drawItem = true;
                    boolean cyclic = true;
                    // The menu receives menuItems itself, which may be empty or null; onCommand
                    // reads its argument as an index into this Vector.
                    host.selectList = new ItemMenu(host, Fonts.white, null, menuItems, drawItem, cyclic);
                } else {
                    if (Fonts.isBack(keyCode)) {
                        // BACK 키를 누름
                        this.reset();
                    }
                }
            }
        }
    }

    public final void keyReleased(int keyCode) {
    }

    // 메뉴 항목을 선택했을 때 처리
    public final void onCommand(byte selectQueue) {
        byte requestGroupId;
        MenuItem menuItem;
        // Without a current mail, no command can apply.
        if (GameState.currentMail == null) {
            return;
        }
        // Any index outside the menu clears GameState.currentMail instead of running a command.
        if (menuItems != null && selectQueue < menuItems.size()) {
            menuItem = (MenuItem) menuItems.elementAt(selectQueue);
            switch (menuItem.commandId) {
                case -120:
                    // 이 메일에 답장을 보냅니다.
                    this.host.overlay = new MailComposeScreen(host, GameState.currentMail.count, GameState.currentMail.name);
                    return;
                case -119:
                    requestGroupId = 0;
                    // 화폐 또는 아이템을 가져옵니다.
                    this.host.request(requestGroupId, true, true, (short) 3020, GameState.serverUrl);
                    break;
                default:
                    break;
            }
            return;
        } else {
            GameState.currentMail = null;
        }
    }

    // 화면 상태 재설정
    public final void reset() {
        // Closes the overlay if one is shown, otherwise the panel; after that, the menu, scroll
        // state and current mail are dropped either way.
        if (host.overlay != null) {
            this.host.overlay = null;
        } else {
            if (host.panel != null) {
                host.panel = null;
            }
        }
        scrollBar = null;
        if (menuItems != null) {
            menuItems.removeAllElements();
        }
        menuItems = null;
        GameState.currentMail = null;
    }

    public final void onVisibilityChange(boolean visible) {
        byte requestGroupId;
        // Becoming visible sends request 3021; becoming hidden closes the current mail.
        if (visible) {
            requestGroupId = 0;
            this.host.request(requestGroupId, true, true, (short) 3021, GameState.serverUrl);
        } else {
            // 현재 메일을 닫음
            GameState.currentMail = null;
        }
    }

    public final void onMessage(ServerRequest request, byte responseCode) {
        if (request == null) {
            return;
        }
        // Only replies to 3020 are acted on.
        switch (request.protocolId) {
            case 3020:
                switch (responseCode) {
                    // On success the item is released and cleared, and the money is added to gold.
                    // online is set false so that rebuildMenu leaves out GET.
                    case 1:
                        // 돈 얻기
                        if (GameState.currentMail.item != null) {
                            GameState.currentMail.item.clear(true);
                            GameState.currentMail.item = null;
                        }
                        // 현재 메일 업데이트
                        GameState.currentScreen.stats.gold += GameState.currentMail.experience;
                        GameState.currentMail.experience = 0;
                        GameState.currentMail.online = false;
                        rebuildMenu();
                        break;
                    // Codes 2, 3 and 4 each show an error box with a different message; any other
                    // code does nothing.
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 24), (byte) 0);
                        break;
                    case 4:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) 10), (byte) 0);
                }
                return;
            default:
                break;
        }
    }

    // 메뉴를 작성함.
    private void rebuildMenu() {
        if (GameState.currentMail != null) {
            if (menuItems == null) {
                menuItems = new Vector();
            } else {
                menuItems.removeAllElements();
            }
            // REPLY is offered only for type 1, and GET only while online (an unclaimed attachment) holds. The same
            // Vector is reused, so an open menu holding it sees the change.
            if (GameState.currentMail.type == 1) {
                menuItems.addElement(new MenuItem("REPLY", (byte) -120, true));
            }
            if (GameState.currentMail.online) {
                menuItems.addElement(new MenuItem("GET", (byte) -119, true));
            }
        } else {
            // With no mail the menu is emptied but kept, so paint shows REPLY.
            if (menuItems != null) {
                menuItems.removeAllElements();
            }
        }
    }
}
