/*
 * Lists the quests held as unions on GameState.currentScreen, one row per entry. Each row has a
 * class icon, a title (scrolling when selected) and either a completion mark or the entry's name
 * text. keyPressed moves selectedIndex, firstVisible and scrollOffset together so the selection
 * stays inside the window of visibleCount rows; a ScrollBar exists only while the list is longer
 * than that window. FIRE stores the selected entry in GameState.currentQuest and opens an
 * INFORMATION/ABANDON/CANCEL menu. Server replies 3001, 3004 and 3005 come back through onMessage,
 * where 3005 removes the selected entry, repairs the window and copies the quest into the current
 * character's info.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 퀘스트 목록 화면
public final class QuestListScreen extends BaseScreen {

    private Vector menuItems;
    private ScrollBar scrollBar;
    /**
     * Scrolling title of the selected row, rebuilt whenever the selection changes; its font
     * follows the entry's class.
     */
    private ScrollingText itemPreview;

    /**
     * Absolute index of the selected entry in the union list.
     */
    private byte selectedIndex = 0;
    /**
     * Index of the top drawn row; keyPressed keeps selectedIndex within firstVisible to
     * firstVisible + visibleCount - 1.
     */
    private byte firstVisible = 0;
    /**
     * Number of rows that fit between the header images and the bottom bar.
     */
    private byte visibleCount;
    /**
     * Cached entry count used for the scroll math; refreshed after a removal.
     */
    private byte itemCount;
    /**
     * Bar position in pixels, moved by scrollStep for each row the window shifts.
     */
    private int scrollOffset;
    /**
     * Bar movement per row: window height divided by entry count, at least 1.
     */
    private int scrollStep;
    /**
     * White font ascent plus 6, the same spacing paint uses for each row.
     */
    private int rowHeight;

    public QuestListScreen(GameCanvas hostCanvas) {
        super(hostCanvas);
        // All sizing happens only when entry 0 exists; with an empty list visibleCount and
        // rowHeight stay 0, and paint shows the empty message instead.
        if (GameState.currentScreen.getUnion(0) != null) {
            // Class is the entry's rank minus the current level; it picks the font and the icon
            // frame.
            byte selectedItemAttributeSet = (byte) (GameState.currentScreen.getUnion(0).rank - GameState.currentScreen.level);
            itemPreview = new ScrollingText(Fonts.rangeClassOf(selectedItemAttributeSet), GameState.currentScreen.getUnion(0).title, 176, 214);

            rowHeight = Fonts.white.ascent + 6;
            itemCount = (byte) GameState.currentScreen.getUnionCount();
            // For example, with 20-pixel button and label bars, a 4-pixel line and 16-pixel rows:
            // (208 - 40 - 20 - 4 - 10) / 16 = 134 / 16 = 8 rows.
            visibleCount = (byte) ((208 - 2 * GameAssets.bgBtnImage.getHeight() - GameAssets.bgLabelImage.getHeight() - GameAssets.bgLineImage.getHeight() - 10) / rowHeight);

            if (itemCount > visibleCount) {
                scrollBar = new ScrollBar(visibleCount * rowHeight, itemCount * rowHeight);
                // For example, 8 rows of 16 pixels over 20 entries gives 128 / 20 = 6 pixels per
                // step; with 200 entries the division gives 0, so it is raised to 1.
                scrollStep = (visibleCount * rowHeight) / itemCount;
                scrollStep = scrollStep < 1 ? 1 : scrollStep;
            }
        }
    }

    // 스크롤 상태를 다시 계산함.
    private void updateScrollBar() {
        // Acts only when a bar already exists. It rebuilds the bar for the new count, or drops it
        // once every entry fits, and derives scrollOffset again from firstVisible.
        if (scrollBar != null) {
            scrollOffset = 0;
            if (itemCount > visibleCount) {
                scrollBar = new ScrollBar(visibleCount * rowHeight, itemCount * rowHeight);
                scrollStep = (visibleCount * rowHeight) / itemCount;
                scrollStep = scrollStep < 1 ? 1 : scrollStep;
                scrollOffset = firstVisible * scrollStep;
            } else {
                scrollOffset = 0;
                scrollBar = null;
            }
        }
    }

    // 화면을 그림.
    public final void paint(Graphics g) {
        byte titleFont = 3;
        this.host.paintSelector(g, (byte) 0, titleFont);
        // An empty list shows a centred message and offers only BACK.
        if (GameState.currentScreen.getUnionCount() == 0) {
            // 목록이 비어 있음을 알림.
            String noItemText = GameText.getSkillInfoText((byte) 0);
            byte noItemFont = 4;
            Fonts.title.drawString(g, noItemText, DrawUtil.getCenteredX(Fonts.title, GameText.getSkillInfoText((byte) 0)), (208 - Fonts.title.ascent) / 2, noItemFont);

            this.host.paintButtons(g, null, "BACK", false);
            return;
        }
        int listStartY = GameAssets.bgLabelImage.getHeight() + GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() + 5;
        if (scrollBar != null) {
            scrollBar.drawBar(g, 174 - GameAssets.scrollImage.getWidth(), listStartY, scrollOffset);
        }
        // rarityX is the right clip edge for titles; completeX starts the column for the check
        // image and text, sized to fit "100%" before the scroll bar.
        int rarityX = 176 - (4 + GameAssets.questClassImage.getWidth() / 4) - 6 - GameAssets.scrollImage.getWidth() - GameAssets.questOkImage.getWidth() - Fonts.white.textWidth("100%".toCharArray());
        int completeX = 170 - GameAssets.scrollImage.getWidth() - GameAssets.questOkImage.getWidth() - Fonts.white.textWidth("100%".toCharArray());
        byte drawIndex = firstVisible;
        // Draws up to visibleCount rows from firstVisible and stops at the list end; for example,
        // first 15 with 8 rows over 20 entries draws 15 to 19.
        byte effectiveVisibleCount = (byte) (drawIndex + visibleCount <= GameState.currentScreen.getUnionCount() ? drawIndex + visibleCount : GameState.currentScreen.getUnionCount());
        for (byte currentIndex = drawIndex; currentIndex < effectiveVisibleCount; currentIndex++) {
            byte classAttributeSet = (byte) ((GameState.currentScreen.getUnion(currentIndex)).rank - GameState.currentScreen.level);
            if (selectedIndex == currentIndex) {
                // 선택된 항목에 배경 상자를 그림
                DrawUtil.fillRect(g, 4608894, 0, listStartY - 2, 172 - GameAssets.scrollImage.getWidth(), Fonts.rangeClassOf(classAttributeSet).ascent + 5);
                // 선택된 항목은 이름을 스크롤합니다.
                itemPreview.drawScroll(g, 4 + GameAssets.questClassImage.getWidth() / 4, listStartY, rarityX);
            } else {
                // 선택되지 않은 항목에 이름을 그림
                Fonts.rangeClassOf(classAttributeSet).drawStringClipped(g, GameState.currentScreen.getUnion(currentIndex).title, 4 + GameAssets.questClassImage.getWidth() / 4, listStartY, 4 + GameAssets.questClassImage.getWidth() / 4, rarityX, 4);
            }
            // 유형 아이콘을 그림
            DrawUtil.drawClippedFrame(g, GameAssets.questClassImage, 2, listStartY + (Fonts.rangeClassOf(classAttributeSet).ascent - GameAssets.questClassImage.getHeight()) / 2, 4, GameAssets.questClassImage.getWidth() / 4, GameAssets.questClassImage.getHeight(), Fonts.bandOf(classAttributeSet));
            // Locked entries show the check image and "100%"; other entries show their name field
            // in that column.
            if (GameState.currentScreen.getUnion(currentIndex).locked) {
                g.drawImage(GameAssets.questOkImage, completeX, listStartY, 0);
                Fonts.rangeClassOf(classAttributeSet).drawString(g, "100%", completeX + 2 + GameAssets.questOkImage.getWidth(), listStartY, 4);
            } else {
                Fonts.rangeClassOf(classAttributeSet).drawString(g, GameState.currentScreen.getUnion(currentIndex).name, completeX + GameAssets.questOkImage.getWidth(), listStartY, 4);
            }
            // Advances by the row font's ascent plus 6, so rows in a font with a different ascent
            // than white shift the rows below them.
            listStartY += Fonts.rangeClassOf(classAttributeSet).ascent + 6;
        }
        this.host.paintButtons(g, "MENU", "BACK", false);
    }

    public final void keyPressed(int keyCode) {
        byte requestGroupId = 0;
        // The 1 key (previous tab) does not leave directly. It sends 3001, and onMessage opens the inventory only on
        // response 1.
        if (Fonts.isOneCode(keyCode)) {
            // 나가기 키를 누르면 3001 요청을 보냄
            this.host.request(requestGroupId, true, true, (short) 3001, GameState.serverUrl);
            return;
        }
        boolean fireKeyRepeat = false;
        if (Fonts.isUp(keyCode, fireKeyRepeat)) {
            // UP 키를 누르면 이전 퀘스트로 이동함
            if (selectedIndex > 0) {
                selectedIndex--;

                UnionData selectedItem = GameState.currentScreen.getUnion(selectedIndex);
                byte rarity = (byte) (selectedItem.rank - GameState.currentScreen.level);
                String title = selectedItem.title;
                itemPreview = new ScrollingText(Fonts.rangeClassOf(rarity), title, 176, 214);

                // Moving up past the top row shifts the window and the bar up one step.
                if (selectedIndex < firstVisible) {
                    firstVisible--;
                    if (scrollBar != null) {
                        scrollOffset -= scrollStep;
                    }
                }
            }
        } else {
            if (Fonts.isDown(keyCode, fireKeyRepeat)) {
                // DOWN 키를 누르면 다음 퀘스트로 이동함
                if (selectedIndex < GameState.currentScreen.getUnionCount() - 1) {
                    selectedIndex++;

                    UnionData selectedItem = GameState.currentScreen.getUnion(selectedIndex);
                    byte rarity = (byte) (selectedItem.rank - GameState.currentScreen.level);
                    String title = selectedItem.title;
                    itemPreview = new ScrollingText(Fonts.rangeClassOf(rarity), title, 176, 214);

                    // Moving below the last visible row shifts the window and the bar down one
                    // step.
                    if (selectedIndex >= firstVisible + visibleCount) {
                        firstVisible++;
                        if (scrollBar != null) {
                            scrollOffset += scrollStep;
                        }
                    }
                }
            } else {
                if (Fonts.isFire(keyCode, fireKeyRepeat)) {
                    // FIRE 키를 누르면 선택한 퀘스트에서 메뉴를 엽니다.
                    if (GameState.currentScreen.getUnionCount() > 0) {
                        // The menu is built once and reused by every later open.
                        if (menuItems == null) {
                            buildMenu();
                        }
                        // Stored before the menu opens, because the handling of reply 3005 copies
                        // and then clears this quest.
                        GameState.currentQuest = GameState.currentScreen.getUnion(selectedIndex);
                        boolean drawItem = true;
                        boolean cyclic = true;
                        host.selectList = new ItemMenu(host, Fonts.white, null, menuItems, drawItem, cyclic);
                    }
                } else {
                    if (Fonts.isBack(keyCode)) {
                        // BACK 키를 누르면 메인 메뉴로 돌아감
                        reset();
                    }
                }
            }
        }
    }

    public final void keyReleased(int keyCode) {
    }

    // 메뉴 항목을 선택했을 때 처리
    public final void onCommand(byte commandId) {
        // Only 0 and 1 lead to an action; any other value does nothing.
        byte requestGroupId = 0;
        switch (commandId) {
            case 0:
                // 항목 세부 정보 표시를 요청함
                this.host.request(requestGroupId, true, true, (short) 3004, GameState.serverUrl);
                break;
            case 1:
                // 포기 확인 메시지 상자를 표시함.
                this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte) 7), (byte) 2);
                break;
        }
    }

    public final void reset() {
        // Sets the next state and step to 1, drops the quests and the chosen quest, closes the
        // panel and returns to the menu.
        GameState.nextState = 1;
        GameState.nextStep = 1;

        GameState.currentScreen.clearUnions();
        GameState.currentQuest = null;

        host.panel = null;
        host.returnToMenu();
    }

    public final void onVisibilityChange(boolean visible) {
        byte requestGroupId = 0;
        // Becoming visible sends request 3005; becoming hidden reopens the action menu.
        if (visible) {
            // 선택한 퀘스트의 포기를 요청함
            this.host.request(requestGroupId, true, true, (short) 3005, GameState.serverUrl);
        } else {
            if (menuItems == null) {
                // 메뉴 목록 초기화
                buildMenu();
            }
            // 메뉴 목록 표시
            boolean drawItem = true;
            boolean cyclic = true;
            host.selectList = new ItemMenu(host, Fonts.white, null, menuItems, drawItem, cyclic);
        }
    }

    public final void onMessage(ServerRequest request, byte responseCode) {
        if (request == null) {
            return;
        }
        switch (request.protocolId) {
            case 3001:
                switch (responseCode) {
                    case 1:
                        // 선택을 지우고 인벤토리 화면을 엶
                        GameState.currentScreen.clearUnions();
                        GameState.currentQuest = null;

                        host.panel = null;
                        // The inventory replaces whatever panel was shown.
                        host.panel = new InventoryMenu(host, (byte) 0);
                        return;
                    case 2:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                }
                return;
            // A 3004 success opens the detail panel as the overlay; any other code shows the
            // generic error.
            case 3004:
                switch (responseCode) {
                    case 1:
                        // 퀘스트 세부 정보 화면을 엶
                        this.host.overlay = new QuestDetailPanel(this.host, (byte) 2, false);
                        return;
                    default:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                }
            case 3005:
                switch (responseCode) {
                    case 1:
                        // On success the session is told to drop the entry by id before it is
                        // removed from the list.
                        UnionData item = GameState.currentScreen.getUnion(selectedIndex);
                        if (item != null) {
                            // 항목을 삭제하도록 요청함.
                            this.host.session.removeUnion(item.id);
                        }
                        GameState.currentScreen.removeUnionAt(selectedIndex);
                        itemCount = (byte) GameState.currentScreen.getUnionCount();
                        // The selection steps back only when the removed entry was the last one.
                        // For example, with 10 entries, 8 rows, window 2 and selection 9, the
                        // count becomes 9 and the selection 8. Since 9 - 2 = 7 is below 8, the
                        // window moves to 1 and shows entries 1 to 8.
                        if (selectedIndex > 0 && selectedIndex >= GameState.currentScreen.getUnionCount()) {
                            selectedIndex--;
                            // 올바른 위치 설정
                            if (selectedIndex < firstVisible) {
                                firstVisible--;
                            }
                            if (GameState.currentScreen.getUnionCount() - firstVisible < visibleCount) {
                                firstVisible -= visibleCount - (GameState.currentScreen.getUnionCount() - firstVisible);
                                firstVisible = firstVisible < 0 ? 0 : firstVisible;
                            }
                        }
                        // Uses the refreshed itemCount to rebuild or drop the bar.
                        updateScrollBar();
                        // Refreshes the preview for whichever entry now sits at the selection.
                        item = GameState.currentScreen.getUnion(selectedIndex);
                        if (item != null) {
                            byte rarity = (byte) (item.rank - GameState.currentScreen.level);
                            itemPreview = new ScrollingText(Fonts.rangeClassOf(rarity), item.title, 176, 214);
                        }
                        // 캐릭터의 퀘스트 메뉴에 포기한 퀘스트를 추가함
                        GameCharacter character;
                        // This relies on GameState.currentQuest set when the menu was opened. The
                        // "QUEST" header is inserted only into an empty menu, so it always comes
                        // before the first entry.
                        if (GameState.characterId != 0 && (character = this.host.session.findCharacter((short) GameState.characterId)) != null && character.info != null) {
                            if (character.info.getUnionCount() == 0) {
                                character.info.insertAction(0, new MenuItem("QUEST", (byte) 126, true));
                            }
                            // Copies id, title and rank into a new UnionData and takes its state
                            // from GameState.currentState.
                            UnionData newQuest = new UnionData();
                            newQuest.id = GameState.currentQuest.id;
                            newQuest.title = GameState.currentQuest.title;
                            newQuest.rank = GameState.currentQuest.rank;
                            newQuest.state = GameState.currentState;
                            character.info.addUnion(newQuest);
                        }
                        // Clears the quest's lists and the shared reference only after the copy
                        // above has read them.
                        if (GameState.currentQuest != null) {
                            GameState.currentQuest.clearLists();
                            GameState.currentQuest = null;
                        }
                        return;
                    default:
                        this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte) -1), (byte) 0);
                        return;
                }
            default:
                break;
        }
    }

    // 메뉴 항목을 만듦
    private void buildMenu() {
        // Called only while menuItems is null, from FIRE or on hiding, so the list is built once
        // per screen.
        menuItems = new Vector();
        menuItems.addElement(new MenuItem("INFORMATION", (byte) -127, true));
        menuItems.addElement(new MenuItem("ABANDON", (byte) -126, true));
        menuItems.addElement(new MenuItem("CANCEL", (byte) -128, true));
    }
}
