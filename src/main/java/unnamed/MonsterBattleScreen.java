/*
 * Runs a turn-based fight between the session's player character and its current opponent on a 176
 * by 208 screen. Nothing moves until onMessage gets a successful 4001 reply. The next paint then
 * loads both sprites in beginBattle, and from phase 2 on each paint draws the field and then
 * advances updateTurn. Keys choose an action from a row of six panels, but only during the
 * player's input window. The action is resolved at once into shared pending fields (actionType,
 * actionResult, savedHp, pendingEffects, resultText, pendingPatch), and updateTurn plays them out
 * and commits them as the animations start; the enemy's turn reuses the same fields. When one
 * side's hp reaches 0 or the screen is interrupted, GameState.menuState records the outcome, step
 * -1 reports it with request 4002 when needed, and reset restores both characters and leaves for
 * the menu.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Battle state lives in two layers. The first is phase: 0 while waiting for the server's go-ahead,
 * 1 while loading, 2 while fighting. The second, inside phase 2, is steps, the turn step that
 * updateTurn advances. Each action is resolved in one call when it is chosen and committed later,
 * through the shared pending fields below.
 */
public final class MonsterBattleScreen extends BaseScreen {
    // Battle screen: handles card/unit rendering, turn resolution, and battle interaction.
    private byte savedPlayerType;
    /**
     * Phase 0 draws the field only. Phase 1 is set by onMessage on a 4001 success and makes the
     * next paint call beginBattle, which sets phase 2. Only phase 2 paints the fighters and runs
     * updateTurn.
     */
    private byte phase;
    /**
     * Turn step for updateTurn. Steps 0 to 3 are the player's half and 4 to 7 the enemy's, and -1
     * is the ending. Step -2 is set once the result request has been sent; no case handles it, so
     * updateTurn then does nothing until onMessage calls reset.
     */
    private byte steps;
    /**
     * The selected panel, 0 to 5, wrapping in both directions. Panel 0 is attack, panel 5 is
     * escape, and 1 to 4 hold the items and skills of the current row.
     */
    private byte cursorColumn;
    /**
     * The selected row, 0 to 2. It only moves to rows that hasRow reports for the player's card,
     * and it decides which items and skills paintField draws.
     */
    private byte cursorSlot;
    /**
     * Set to 1 once the player's half is over and the enemy's is running. isPlayerTurn(true) needs
     * it at 0, and steps 6 and 7 reset it when the round closes.
     */
    private byte waitingForResult;
    /**
     * Both sides are taken from the session at construction and set to null by reset, so nothing
     * may use this screen after reset.
     */
    private GameCharacter playerSide;
    private GameCharacter enemySide;
    /**
     * Scrolling description of the selected item or skill, rebuilt by refreshDetail; null when the
     * selection has no description.
     */
    private ScrollingText detailPanel;
    /**
     * The player's selected item, set by refreshDetail, or null. refreshDetail sets at most one of
     * this and pendingSkill, and chooseEnemyAction clears both before the enemy acts.
     */
    private Graphic pendingCard;
    /**
     * The skill's session template, not the character's own copy. confirmAction, applySkill and
     * computeSkillPower read it for whichever side is acting.
     */
    private SpriteTemplate pendingSkill;
    /**
     * Seeded with the current time. It drives the hit rolls in resolveAttack and applySkill and
     * the enemy's choice of action.
     */
    private Random random;
    /**
     * Key labels drawn on the six panels, in panel order; handleActionKey maps the matching key
     * codes to the same panels.
     */
    private String[] cursorLabels = {
        "1", "3", "7", "9", "*", "#"
    };
    /**
     * While true, step 6 adds mpRegen to the player. confirmAction sets it true after an attack or
     * an item and false after a skill, so casting skips that round's mp regeneration.
     */
    private boolean skipRegeneration = true;
    /**
     * The enemy's counterpart of skipRegeneration, read in step 2. chooseEnemyAction sets it true
     * after an attack and false after a skill, so the enemy's mp regeneration in the player's half
     * depends on what it did on its previous turn.
     */
    private boolean idleFlag = true;
    /**
     * Height of the map area between the two line images. It is sized so that the label, two
     * lines, two arrows, the panel row and two small text lines all fit in the 208-pixel screen.
     */
    private int bottomPanelY;
    /**
     * Asset icons per row in each status strip under the bars; rows are drawn 14 pixels apart.
     */
    private int cardsPerRow;
    /**
     * Kind of the pending action: 0 attack, 1 item, 2 skill. Steps 1 and 5 start the attack
     * animation only for 0, because items and skills start their own animation when they are
     * resolved.
     */
    private byte actionType = 0;
    /**
     * The target's reaction to the pending action: 0 none, 1 hit, 2 dodge, 3 counteraction. Both 2
     * and 3 play the evade animation.
     */
    private byte actionResult = 0;
    /**
     * Numbers to float over the target in step 1 or 5. The vector is created on first use and
     * emptied for reuse after it has been shown.
     */
    private Vector pendingEffects = null;
    /**
     * Text shown over the target together with pendingEffects, such as DODGE; it is cleared right
     * after it is shown.
     */
    private String resultText = null;
    /**
     * Skill animation that steps 1 and 5 put on the target. Skills aimed at the caster (flags 1)
     * set the caster's animation at once instead.
     */
    private AnimatedSprite pendingPatch = null;
    /**
     * The target's hp after the pending action. The resolvers leave the target's hp untouched and
     * store the result here; step 1 or 5 writes it into the target's stats when the reaction
     * plays, so the bar drops together with the animation.
     */
    private int savedHp;
    /**
     * Built only when the upper-case name is wider than the 48 pixels paintStats gives it;
     * otherwise it stays null and the name is drawn without scrolling.
     */
    private ScrollingText playerTitle;
    private ScrollingText enemyTitle;

    public MonsterBattleScreen(GameCanvas iCanvas) {
        super(iCanvas);
        this.bottomPanelY =
        208
        - GameAssets.bgLabelImage.getHeight()
        - 2 * GameAssets.bgLineImage.getHeight()
        - 2 * GameAssets.arrowSelImage.getWidth()
        - GameAssets.bgBagImage.getHeight()
        - 2 * Fonts.small.ascent;
        this.cardsPerRow = 7;
        this.playerSide = this.host.session.player;
        // Saved before beginBattle changes the mode, so that reset can restore it after a win.
        this.savedPlayerType = this.playerSide.mode;
        this.enemySide = this.host.session.getCharacter();
        this.phase = 0;
        // Marks the game as in battle and restarts the round count; reset clears the flag again.
        GameState.inBattle = true;
        GameState.roundNumber = 1;
        this.random = new Random(System.currentTimeMillis());
        // BattleFormula is prepared with the session here, before any formula below is called.
        BattleFormula.init(iCanvas.session);
        int titleWidth;
        // The 48-pixel limit matches the width paintStats passes to drawScroll. A shorter name
        // leaves playerTitle null.
        if ((titleWidth = Fonts.title.textWidth(this.playerSide.info.name.toUpperCase().toCharArray())) > 48) {
            this.playerTitle = new ScrollingText(Fonts.title, this.playerSide.info.name.toUpperCase(), 176, 208);
        }
        int titleWidth1;
        if ((titleWidth1 = Fonts.title.textWidth(this.enemySide.info.name.toUpperCase().toCharArray())) > 48) {
            this.enemyTitle = new ScrollingText(Fonts.title, this.enemySide.info.name.toUpperCase(), 176, 208);
        }
    }

    public final void paint(Graphics g) {
        // Exceptions from any frame are printed and swallowed, so a failure in drawing or in the
        // turn logic never leaves paint.
        try {
        this.paintField(g);
        switch (this.phase) {
            case 0:
                return;

            case 1:
                // The waiting screen is drawn in the same call that loads the sprites. beginBattle
                // moves the phase to 2, so this branch runs once.
                GameCanvas.paintWaiting(g);
                this.beginBattle();
                return;

            case 2:
                this.paintHeader(g);
                this.paintStats(g);
                // Both fighters share one baseline taken from the map area height; the player
                // stands at x 48 and the enemy at x 128.
                int yOff = this.bottomPanelY + GameAssets.bgLabelImage.getHeight() - 20;
                this.playerSide.paint(g, 48, yOff, false);
                this.enemySide.paint(g, 128, yOff, false);
                // The turn advances after drawing, so each state change shows from the next frame
                // on.
                this.updateTurn();
                return;
        }
        } catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Clears the whole screen, then stacks from top to bottom: the label, a line, the map clipped
     * to bottomPanelY, a second line, an up arrow when a previous row exists, the six panels with
     * the current row's items and skills, and a down arrow when a next row exists.
     */
    private void paintField(Graphics graphics) {
        DrawUtil.fillRect(graphics, 0, 0, 0, 176, 208);
        graphics.drawImage(GameAssets.bgLabelImage, 0, 0, 0);
        int y = GameAssets.bgLabelImage.getHeight();
        graphics.drawImage(GameAssets.bgLineImage, 0, y, 0);
        y += GameAssets.bgLineImage.getHeight();
        if (GameAssets.mapTImage != null) {
            // The map image is clipped to the map area height so that a taller image cannot cover
            // the panel row; the full-screen clip is restored right after.
            graphics.setClip(0, y, 176, this.bottomPanelY);
            graphics.drawImage(GameAssets.mapTImage, 0, y, 0);
            graphics.setClip(0, 0, 176, 208);
        }

        y += this.bottomPanelY;
        graphics.drawImage(GameAssets.bgLineImage, 0, y, 0);
        y += GameAssets.bgLineImage.getHeight();
        // The row before the current one, wrapping from 0 to 2. The up arrow shows exactly when
        // the left key would move there, because both use the same hasRow test.
        int prevSlot = this.cursorSlot - 1 < 0 ? 2 : this.cursorSlot - 1;
        if (this.playerSide.info.hasRow((byte)prevSlot)) {
            DrawUtil.drawTransformedImage(graphics, GameAssets.arrowSelImage, 88 - GameAssets.arrowSelImage.getHeight() / 2, y, DrawUtil.ROTATE_90);
        }

        // x is the vertical position of the panel row. The row sits below the top arrow, whose
        // drawn height is the image width because the arrow is rotated by 90 degrees.
        int x = y + GameAssets.arrowSelImage.getWidth();

        // Each panel is half the bag image wide, starting at x -2. Frame 1 of the bag image marks
        // the selected column and frame 0 the rest. With a 60-pixel bag image, panel 3 starts at
        // -2 + 3 * 30 = 88.
        for (int panel = 0; panel < 6; panel++) {
            if (this.cursorColumn == panel) {
                DrawUtil.drawClippedFrame(graphics, GameAssets.bgBagImage, -2 + panel * (GameAssets.bgBagImage.getWidth() / 2), x, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 1);
            } else {
                DrawUtil.drawClippedFrame(graphics, GameAssets.bgBagImage, -2 + panel * (GameAssets.bgBagImage.getWidth() / 2), x, 2, GameAssets.bgBagImage.getWidth() / 2, GameAssets.bgBagImage.getHeight(), 0);
            }

            int index;
            SpriteTemplate st;
            SpriteTemplate st1;
            // A skill is drawn in this panel when its palette equals the current row and its layer
            // equals the panel. Its icon comes from the session template found by st.width and is
            // centred in the panel.
            for (index = 0; index < this.playerSide.info.getSpriteCount(); index++) {
                if ((st = this.playerSide.info.getSprite(index)) != null && (st1 = this.host.session.findTemplate(st.width)) != null && st.palette == this.cursorSlot && panel == st.layer && st1.image != null) {
                    graphics.drawImage(st1.image, -2 + panel * (GameAssets.bgBagImage.getWidth() / 2) + (GameAssets.bgBagImage.getWidth() / 2 - st1.image.getWidth()) / 2, x + (GameAssets.bgBagImage.getHeight() - st1.image.getHeight()) / 2, 0);
                    // A skill that canUseSkill rejects is covered by blankImage, clipped 4 pixels
                    // inside the panel edges.
                    if (!canUseSkill(st1, this.playerSide.info)) {
                        graphics.setClip(-2 + panel * (GameAssets.bgBagImage.getWidth() / 2) + 4, x + 4, GameAssets.bgBagImage.getWidth() / 2 - 8, GameAssets.bgBagImage.getHeight() - 8);
                        graphics.drawImage(GameAssets.blankImage, -2 + panel * (GameAssets.bgBagImage.getWidth() / 2) + 4, x + 4, 0);
                        graphics.setClip(0, 0, 176, 208);
                    }
                    // A positive direction blocks the skill, and its value is printed over the
                    // icon.
                    if (st.direction > 0) {
                        Fonts.yellow.drawString(graphics, String.valueOf(st.direction), -2 + panel * (GameAssets.bgBagImage.getWidth() / 2) + GameAssets.bgBagImage.getWidth() / 4, x + (GameAssets.bgBagImage.getHeight() - Fonts.yellow.ascent) / 2, 1);
                    }
                }
            }

            // Items follow the same rules as skills: type selects the row, quality the panel, and
            // slot is the blocking count printed over the icon.
            for (index = 0; index < this.playerSide.info.getItemCount(); index++) {
                Graphic card;
                ItemData card0;
                if ((card = this.playerSide.info.getItem(index)) != null && (card0 = card.effectHandle) != null && card0.type == this.cursorSlot && panel == card0.quality && card.icon != null) {
                    graphics.drawImage(card.icon, -2 + panel * (GameAssets.bgBagImage.getWidth() / 2) + (GameAssets.bgBagImage.getWidth() / 2 - card.icon.getWidth()) / 2, x + (GameAssets.bgBagImage.getHeight() - card.icon.getHeight()) / 2, 0);
                    if (!isCardUsable(card)) {
                        graphics.setClip(-2 + panel * (GameAssets.bgBagImage.getWidth() / 2) + 4, x + 4, GameAssets.bgBagImage.getWidth() / 2 - 8, GameAssets.bgBagImage.getHeight() - 8);
                        graphics.drawImage(GameAssets.blankImage, -2 + panel * (GameAssets.bgBagImage.getWidth() / 2) + 4, x + 4, 0);
                        graphics.setClip(0, 0, 176, 208);
                    }

                    if (card0.slot > 0) {
                        Fonts.yellow.drawString(graphics, String.valueOf(card0.slot), -2 + panel * (GameAssets.bgBagImage.getWidth() / 2) + GameAssets.bgBagImage.getWidth() / 4, x + (GameAssets.bgBagImage.getHeight() - Fonts.yellow.ascent) / 2, 1);
                    }
                }
            }

            // The key label goes at the panel's lower right.
            Fonts.small.drawString(graphics, this.cursorLabels[panel], -2 + (panel + 1) * (GameAssets.bgBagImage.getWidth() / 2) - 4, x + GameAssets.bgBagImage.getHeight() - 3, 40);
        }

        // The attack and escape icons go into panels 0 and 5. They are drawn after the loops, so
        // they sit on top of anything placed there.
        graphics.drawImage(GameAssets.iconAttackImage, -2 + (GameAssets.bgBagImage.getWidth() / 2 - GameAssets.iconAttackImage.getWidth()) / 2, x + (GameAssets.bgBagImage.getHeight() - GameAssets.iconAttackImage.getHeight()) / 2, 0);
        graphics.drawImage(GameAssets.iconEscapeImage, -2 + 5 * (GameAssets.bgBagImage.getWidth() / 2) + (GameAssets.bgBagImage.getWidth() / 2 - GameAssets.iconEscapeImage.getWidth()) / 2, x + (GameAssets.bgBagImage.getHeight() - GameAssets.iconEscapeImage.getHeight()) / 2, 0);
        // The row after the current one, wrapping from 2 to 0. The down arrow under the panel row
        // uses the same test as the right key.
        int nextSlot = this.cursorSlot + 1 > 2 ? 0 : this.cursorSlot + 1;
        if (this.playerSide.info.hasRow((byte)nextSlot)) {
            DrawUtil.drawTransformedImage(graphics, GameAssets.arrowSelImage, 88 - GameAssets.arrowSelImage.getHeight() / 2, x + GameAssets.bgBagImage.getHeight(), DrawUtil.ROTATE_270);
        }
    }

    /**
     * Draws the bottom text line at 208 minus the title ascent. Columns 0 and 5 show fixed battle
     * status texts. Other columns show the selected item's or skill's name: centred when there is
     * no description, otherwise followed by a colon one small line higher at the left, with the
     * scrolling description beneath.
     */
    private void paintHeader(Graphics graphics) {
        int y = 208 - Fonts.title.ascent;
        switch (this.cursorColumn) {
            case 0:
                Fonts.title.drawString(graphics, GameText.getBattleStatus((byte)0), 88, y, 1);
                return;

            case 5:
                Fonts.title.drawString(graphics, GameText.getBattleStatus((byte)1), 88, y, 1);
                return;

            default:
                // An item takes precedence over a skill here, the same order refreshDetail uses.
                if (this.pendingCard != null) {
                    if (!StringUtil.isEmpty(this.pendingCard.name)) {
                        String title = this.pendingCard.name;
                        if (StringUtil.isEmpty(this.pendingCard.description)) {
                            Fonts.small.drawString(graphics, title, 88, y, 1);
                        } else {
                            String text = new StringBuffer().append(title).append(":").toString();
                            Fonts.small.drawString(graphics, text, 5, y - Fonts.small.ascent, 4);
                        }
                    }

                    // The item branch checks the description itself, while the skill branch only
                    // checks that detailPanel exists.
                    if (!StringUtil.isEmpty(this.pendingCard.description)) {
                        this.detailPanel.drawScroll(graphics, 5, y, 166);
                    }
                } else if (this.pendingSkill != null) {
                    if (!StringUtil.isEmpty(this.pendingSkill.name)) {
                        String name = this.pendingSkill.name;
                        if (StringUtil.isEmpty(this.pendingSkill.description)) {
                            Fonts.small.drawString(graphics, name, 88, y, 1);
                        } else {
                            String text = new StringBuffer().append(name).append(":").toString();
                            Fonts.small.drawString(graphics, text, 5, y - Fonts.small.ascent, 4);
                        }
                    }

                    if (this.detailPanel != null) {
                        this.detailPanel.drawScroll(graphics, 5, y, 166);
                    }
                }
                return;
        }
    }

    /**
     * Draws both status panels: level, name, three bars and the strip of asset icons. The player's
     * figures come from GameState.currentScreen and the enemy's from enemySide.info. Each bar is
     * value * 47 / max pixels wide, or 0 when the max is 0; hp 30 of 120 gives 1410 / 120 = 11
     * pixels.
     */
    private void paintStats(Graphics graphics) {
        graphics.drawImage(GameAssets.statusImage, 0, 0, 0);
        int hpWidth = 0;
        if (GameState.currentScreen.stats.maxHp > 0) {
            hpWidth = GameState.currentScreen.stats.hp * 47 / GameState.currentScreen.stats.maxHp;
        }

        // Each bar is three one-pixel rows in fixed colours, starting at x 17.
        DrawUtil.fillRect(graphics, 14199692, 17, 11, hpWidth, 1);
        DrawUtil.fillRect(graphics, 16724736, 17, 12, hpWidth, 1);
        DrawUtil.fillRect(graphics, 13369395, 17, 13, hpWidth, 1);
        int mpWidth;
        if (GameState.currentScreen.stats.maxMp > 0) {
            mpWidth = GameState.currentScreen.stats.mp * 47 / GameState.currentScreen.stats.maxMp;
        } else {
            mpWidth = 0;
        }

        // Classes 1 and 3 share one colour set for the second bar; every other class gets another.
        if (GameState.currentScreen.classId == 1) {
            DrawUtil.fillRect(graphics, 15714443, 17, 17, mpWidth, 1);
            DrawUtil.fillRect(graphics, 16753152, 17, 18, mpWidth, 1);
            DrawUtil.fillRect(graphics, 11957250, 17, 19, mpWidth, 1);
        } else if (GameState.currentScreen.classId == 3) {
            DrawUtil.fillRect(graphics, 15714443, 17, 17, mpWidth, 1);
            DrawUtil.fillRect(graphics, 16753152, 17, 18, mpWidth, 1);
            DrawUtil.fillRect(graphics, 11957250, 17, 19, mpWidth, 1);
        } else {
            DrawUtil.fillRect(graphics, 9090522, 17, 17, mpWidth, 1);
            DrawUtil.fillRect(graphics, 4031681, 17, 18, mpWidth, 1);
            DrawUtil.fillRect(graphics, 3238555, 17, 19, mpWidth, 1);
        }

        int barWidth;
        if (GameState.currentScreen.stats.maxExp > 0) {
            barWidth = GameState.currentScreen.stats.experience * 47 / GameState.currentScreen.stats.maxExp;
        } else {
            barWidth = 0;
        }

        DrawUtil.fillRect(graphics, 11786635, 17, 23, barWidth, 1);
        DrawUtil.fillRect(graphics, 8503358, 17, 24, barWidth, 1);
        DrawUtil.fillRect(graphics, 6855218, 17, 25, barWidth, 1);
        // The level goes at the top left and the name at x 30, scrolled within 48 pixels when
        // playerTitle exists.
        Fonts.title.drawString(graphics, new StringBuffer().append("LV ").append(GameState.currentScreen.level).toString(), 4, 2, 4);
        if (this.playerTitle != null) {
            this.playerTitle.drawScroll(graphics, 30, 0, 48);
        } else {
            Fonts.title.drawString(graphics, GameState.currentScreen.name.toUpperCase(), 30, 0, 4);
        }

        int y = 0;
        int row = GameAssets.bgLabelImage.getHeight() + GameAssets.bgLineImage.getHeight() + 2;
        // Ceiling division of the asset count by cardsPerRow: 15 assets at 7 per row give 15 / 7 +
        // 1 = 3 rows, while 14 give exactly 2.
        int maxRows = GameState.currentScreen.getAssetCount() % this.cardsPerRow == 0 ? GameState.currentScreen.getAssetCount() / this.cardsPerRow : GameState.currentScreen.getAssetCount() / this.cardsPerRow + 1;

        for (int column = 0; column < maxRows; column++) {
            int i;
            for (int slot = 0; slot < this.cardsPerRow && (i = column * this.cardsPerRow + slot) < GameState.currentScreen.getAssetCount(); slot++) {
                Asset asset = GameState.currentScreen.getAsset(i);
                Asset asset1;
                // Each asset's icon comes from the session asset with the same frameIndex. A
                // positive position is printed at the icon's right edge, aligned with its bottom.
                if ((asset1 = this.host.session.findAsset(asset.frameIndex)).image != null) {
                    graphics.drawImage(asset1.image, y, row + column * 14, 0);
                    if (asset.position > 0) {
                        Fonts.title.drawString(graphics, String.valueOf(asset.position), y + asset1.image.getWidth(), row + column * 14 + asset1.image.getHeight() - Fonts.title.ascent, 8);
                    }
                    y += asset1.image.getWidth();
                }
            }
        }

        // The enemy's status panel is the same image flipped, placed at the right edge. Its bars
        // grow leftwards from x 159, so a 20-pixel bar starts at x 139.
        DrawUtil.drawTransformedImage(graphics, GameAssets.statusImage, 176 - GameAssets.statusImage.getWidth(), 0, DrawUtil.FLIP_HORIZONTAL);
        if (this.enemySide.info.stats.maxHp > 0) {
            barWidth = this.enemySide.info.stats.hp * 47 / this.enemySide.info.stats.maxHp;
        }

        DrawUtil.fillRect(graphics, 14199692, 159 - barWidth, 11, barWidth, 1);
        DrawUtil.fillRect(graphics, 16724736, 159 - barWidth, 12, barWidth, 1);
        DrawUtil.fillRect(graphics, 13369395, 159 - barWidth, 13, barWidth, 1);
        int enemyMpWidth = 0;
        if (this.enemySide.info.stats.maxMp > 0) {
            enemyMpWidth = this.enemySide.info.stats.mp * 47 / this.enemySide.info.stats.maxMp;
        }

        if (this.enemySide.info.classId == 1) {
            DrawUtil.fillRect(graphics, 15714443, 159 - enemyMpWidth, 17, enemyMpWidth, 1);
            DrawUtil.fillRect(graphics, 16753152, 159 - enemyMpWidth, 18, enemyMpWidth, 1);
            DrawUtil.fillRect(graphics, 11957250, 159 - enemyMpWidth, 19, enemyMpWidth, 1);
        } else if (this.enemySide.info.classId == 3) {
            DrawUtil.fillRect(graphics, 15714443, 159 - enemyMpWidth, 17, enemyMpWidth, 1);
            DrawUtil.fillRect(graphics, 16753152, 159 - enemyMpWidth, 18, enemyMpWidth, 1);
            DrawUtil.fillRect(graphics, 11957250, 159 - enemyMpWidth, 19, enemyMpWidth, 1);
        } else {
            DrawUtil.fillRect(graphics, 9090522, 159 - enemyMpWidth, 17, enemyMpWidth, 1);
            DrawUtil.fillRect(graphics, 4031681, 159 - enemyMpWidth, 18, enemyMpWidth, 1);
            DrawUtil.fillRect(graphics, 3238555, 159 - enemyMpWidth, 19, enemyMpWidth, 1);
        }

        // The level is right-aligned near x 172, and the name is drawn only when the enemy has
        // one.
        Fonts.title.drawString(graphics, new StringBuffer().append("LV ").append(this.enemySide.info.level).toString(), 172, 2, 8);
        if (!StringUtil.isEmpty(this.enemySide.info.name)) {
            if (this.enemyTitle != null) {
                this.enemyTitle.drawScroll(graphics, 98, 0, 48);
            } else {
                Fonts.title.drawString(graphics, this.enemySide.info.name.toUpperCase(), 146, 0, 8);
            }
        }

        // Enemy icons are packed leftwards from the right edge: x moves left by the icon's width
        // before each draw.
        y = 176;
        row = GameAssets.bgLabelImage.getHeight() + GameAssets.bgLineImage.getHeight() + 2;
        maxRows = this.enemySide.info.getAssetCount() % this.cardsPerRow == 0 ? this.enemySide.info.getAssetCount() / this.cardsPerRow : this.enemySide.info.getAssetCount() / this.cardsPerRow + 1;

        for (int column = 0; column < maxRows; column++) {
            int i;
            for (int slot = 0; slot < this.cardsPerRow && (i = column * this.cardsPerRow + slot) < this.enemySide.info.getAssetCount(); slot++) {
                Asset asset = this.enemySide.info.getAsset(i);
                Asset asset1;
                if ((asset1 = this.host.session.findAsset(asset.frameIndex)).image != null) {
                    y -= asset1.image.getWidth();
                    graphics.drawImage(asset1.image, y, row + column * 14, 0);
                    if (asset.position > 0) {
                        Fonts.title.drawString(graphics, String.valueOf(asset.position), y + asset1.image.getWidth(), row + column * 14 + asset1.image.getHeight() - Fonts.title.ascent, 8);
                    }
                }
            }
        }
    }

    /**
     * Runs once, from the phase 1 paint. It loads both fighters' sprite data into EffectRenderer
     * under their sprite keys, puts both in state 1 with modes 0 and 4 and directions 0 and 4, and
     * replaces the enemy's stats before entering phase 2.
     */
    private void beginBattle() {
        EffectRenderer.loadEntry(this.playerSide.getSpriteKey(), GameState.currentScreen.sprite.openData(), GameState.currentScreen.sprite.image);
        this.playerSide.setState((byte)1);
        this.playerSide.mode = 0;
        this.playerSide.setDirection((byte)0);
        EffectRenderer.loadEntry(this.enemySide.getSpriteKey(), this.host.session.getCharacter().info.sprite.openData(), this.host.session.getCharacter().info.sprite.image);
        this.enemySide.setState((byte)1);
        this.enemySide.mode = 4;
        this.enemySide.setDirection((byte)4);
        // The monster template (map data) brings no ItemStats, and every monster of its kind shares
        // that Card: each fight starts afresh from the template's own values, health as hp and max
        // hp, attack as the DAMAGE roll, defense as ARMOR and the byte after them (rarity) as HIT in
        // percent (stats keep hundredths of a percent).
        ItemStats enemyStats = new ItemStats();
        enemyStats.hp = enemyStats.maxHp = this.enemySide.info.health;
        enemyStats.strength = enemyStats.agility = this.enemySide.info.attack;
        enemyStats.timer = this.enemySide.info.defense;
        enemyStats.wisdom = (short) (this.enemySide.info.rarity * 100);
        this.enemySide.info.stats = enemyStats;
        // savedHp starts at the enemy's full hp, so it holds a value from this fight before any
        // action sets it.
        this.savedHp = this.enemySide.info.stats.hp;
        // Set last, so updateTurn and the phase 2 drawing never see the enemy without its new
        // stats.
        this.phase = 2;
    }

    /**
     * Rebuilds pendingCard, pendingSkill and detailPanel for the panel under the cursor. Columns 0
     * and 5 leave all three as they were. For columns 1 to 4, an item at this column and row wins
     * over a skill; a skill is replaced by its session template; and an item without effectHandle
     * selects nothing.
     */
    private void refreshDetail() {
        if (this.cursorColumn > 0 && this.cursorColumn < 5) {
            this.pendingSkill = null;
            this.pendingCard = null;
            Graphic equip;
            if ((equip = this.playerSide.info.findItemAt(this.cursorColumn, this.cursorSlot)) == null) {
                SpriteTemplate template;
                if ((template = this.playerSide.info.findSpriteAt(this.cursorColumn, this.cursorSlot)) == null) {
                    this.detailPanel = null;
                    return;
                }

                // The session template supplies the name, the description and the mp cost; the
                // character's own copy is only used for its id (width) here.
                this.pendingSkill = this.host.session.findTemplate(template.width);
                if (!StringUtil.isEmpty(this.pendingSkill.description)) {
                    this.detailPanel = new ScrollingText(Fonts.white, this.pendingSkill.description, 176, 208);
                } else {
                    this.detailPanel = null;
                }
            } else {
                ItemData itemData;
                if ((itemData = equip.effectHandle) != null) {
                    this.pendingCard = equip;
                    if (!StringUtil.isEmpty(equip.description)) {
                        this.detailPanel = new ScrollingText(Fonts.white, equip.description, 176, 208);
                        return;
                    }

                    this.detailPanel = null;
                    return;
                }

                this.detailPanel = null;
                return;
            }
        }
    }

    /**
     * Drives the turn sequence, advancing at most one step per paint. Steps 0, 1, 2, 3 are the
     * player's half (start-of-turn check, the action and the enemy's reaction, the enemy's
     * per-turn tick, settling). Steps 4, 5, 6, 7 mirror them for the enemy, and -1 ends the
     * battle. Most steps wait until both sides report isIdle, so an animation always finishes
     * before the next one starts.
     */
    private void updateTurn() {
        switch (this.steps) {
            case -1:
                // Waits until both fighters are idle. A menuState above 0 (win 1, loss 2,
                // interruption 3) is reported with request 4002 to GameState.serverUrl. Step -2
                // then stops a second request, and onMessage calls reset when the reply comes.
                // Otherwise the screen resets at once.
                if (this.playerSide.isIdle() && this.enemySide.isIdle()) {
                    if (GameState.menuState > 0) {
                        this.steps = -2;
                        this.host.request((byte)0, true, true, (short)4002, GameState.serverUrl);
                        return;
                    }

                    this.reset();
                    return;
                }
                break;

            // Player's start of turn. While BattleFormula.isDisabled is false for the player's card,
            // this step leaves steps at 0 and isPlayerTurn accepts keys. When it reports true, the
            // player gets no input: "SLEEP" is shown over the player and the turn moves on to the
            // enemy's tick.
            case 0:
                if (BattleFormula.isDisabled(this.playerSide.info)) {
                    if (this.enemySide.info.stats.hp <= 0) {
                        this.setPhase((byte)1);
                        return;
                    }

                    this.playerSide.showEffects("SLEEP", null);
                    // While the player sleeps, the enemy's own effects still run: applyEffects on
                    // the enemy plus its hp and mp regeneration, all summed before clamping.
                    int[] enemyDamages = BattleFormula.applyEffects(this.enemySide.info, this.playerSide.info);
                    int enemyHpBonus = BattleFormula.hpRegen(this.enemySide.info);
                    int enemyMpBonus = BattleFormula.mpRegen(this.enemySide.info);
                    int enemyHp = this.enemySide.info.stats.hp + enemyHpBonus;
                    int enemyMp = this.enemySide.info.stats.mp + enemyMpBonus;
                    // A null damage list means there is nothing to show. Both branches go on to
                    // settling at step 3.
                    if (enemyDamages == null) {
                        this.waitingForResult = 1;
                        this.steps = 3;
                    } else {
                        Vector vector = new Vector();

                        // Each non-zero entry changes hp and floats one number over the enemy. For
                        // example, {-5, 0, 3} changes hp by -2 and shows two numbers.
                        for (int i = 0; i < enemyDamages.length; i++) {
                            if (enemyDamages[i] != 0) {
                                enemyHp += enemyDamages[i];
                                vector.addElement(new ModifierValue(enemyDamages[i], (byte)1, false));
                            }
                        }

                        this.enemySide.showEffects(null, vector);
                        this.steps = 3;
                    }

                    // hp and mp are clamped to 0..maxHp and 0..maxMp before being stored. Death is
                    // not checked here; step 3 checks it after expiring effects.
                    if (enemyHp < 0) {
                        enemyHp = 0;
                    } else if (enemyHp > this.enemySide.info.stats.maxHp) {
                        enemyHp = this.enemySide.info.stats.maxHp;
                    }

                    if (enemyMp < 0) {
                        enemyMp = 0;
                    } else if (enemyMp > this.enemySide.info.stats.maxMp) {
                        enemyMp = this.enemySide.info.stats.maxMp;
                    }

                    this.enemySide.info.stats.hp = enemyHp;
                    this.enemySide.info.stats.mp = enemyMp;
                    return;
                }
                break;

            case 1:
                // Plays the player's action once the player is idle, then commits it. Only an
                // attack (actionType 0) starts an attack animation here. The enemy reacts with a
                // hit for result 1, an evade for 2 or 3, and nothing for 0.
                if (this.playerSide.isIdle()) {
                    switch (this.actionType) {
                        case 0:
                            this.playerSide.playAttack();
                            switch (this.actionResult) {
                                case 1:
                                    this.enemySide.playHit();
                                    break;

                                case 2:
                                case 3:
                                    this.enemySide.playEvade();
                                    break;
                            }
                            break;

                        case 1:
                        case 2:
                            switch (this.actionResult) {
                                case 1:
                                    this.enemySide.playHit();
                                    break;

                                case 2:
                                case 3:
                                    this.enemySide.playEvade();
                                    break;
                            }
                            break;
                    }

                    // The pending text and numbers are shown over the enemy, then both are emptied
                    // so the next action starts clean.
                    this.enemySide.showEffects(this.resultText, this.pendingEffects);
                    this.resultText = null;
                    if (this.pendingEffects != null) {
                        this.pendingEffects.removeAllElements();
                    }

                    if (this.pendingPatch != null) {
                        this.enemySide.animation = this.pendingPatch;
                    }

                    this.pendingPatch = null;
                    this.steps = 2;
                    // The enemy's hp changes only now, taking the value the resolver computed.
                    this.enemySide.info.stats.hp = this.savedHp;
                }
                // falls through

            case 2:
                // The enemy's per-turn step after the player's action, reached in the same call as
                // step 1 by fall-through; its idle check makes it wait while step 1's animations
                // run. A dead enemy ends the battle as a win through setPhase(1). The enemy's mp
                // regenerates only while idleFlag is true.
                if (this.playerSide.isIdle() && this.enemySide.isIdle()) {
                    if (this.enemySide.info.stats.hp <= 0) {
                        this.setPhase((byte)1);
                        return;
                    }

                    int[] damages = BattleFormula.applyEffects(this.enemySide.info, this.playerSide.info);
                    int hpBonus = BattleFormula.hpRegen(this.enemySide.info);
                    int mpBonus = 0;
                    if (this.idleFlag) {
                        mpBonus = BattleFormula.mpRegen(this.enemySide.info);
                    }

                    int hp = this.enemySide.info.stats.hp + hpBonus;
                    int mp = this.enemySide.info.stats.mp + mpBonus;
                    // A null damage list goes straight to the enemy's turn at step 4, skipping
                    // step 3 and its expireEffects. Otherwise the numbers are shown, and step 3
                    // runs after they finish.
                    if (damages == null) {
                        this.waitingForResult = 1;
                        this.steps = 4;
                    } else {
                        Vector v = new Vector();

                        for (int i = 0; i < damages.length; i++) {
                            if (damages[i] != 0) {
                                hp += damages[i];
                                v.addElement(new ModifierValue(damages[i], (byte)1, false));
                            }
                        }

                        this.enemySide.showEffects(null, v);
                        this.steps = 3;
                    }

                    if (hp < 0) {
                        hp = 0;
                    } else if (hp > this.enemySide.info.stats.maxHp) {
                        hp = this.enemySide.info.stats.maxHp;
                    }

                    if (mp < 0) {
                        mp = 0;
                    } else if (mp > this.enemySide.info.stats.maxMp) {
                        mp = this.enemySide.info.stats.maxMp;
                    }

                    this.enemySide.info.stats.hp = hp;
                    this.enemySide.info.stats.mp = mp;
                    return;
                }
                break;

            case 3:
                // Settles the player's half once the numbers have finished. The enemy's effects
                // are expired, the enemy is checked for death once more, and then input is locked
                // and the enemy's turn begins.
                if (this.playerSide.isIdle() && this.enemySide.isIdle()) {
                    BattleFormula.expireEffects(this.enemySide.info, false);
                    if (this.enemySide.info.stats.hp <= 0) {
                        this.setPhase((byte)1);
                        return;
                    }

                    this.waitingForResult = 1;
                    this.steps = 4;
                    return;
                }
                break;

            // Runs without waiting for readiness. Status is cleared first, so the isDisabled check
            // below sees this turn's state. While isDisabled reports true the enemy skips its action,
            // shows "SLEEP", and goes straight to the player's tick at step 6.
            case 4:
                BattleFormula.endRound(this.enemySide.info);
                if (!BattleFormula.isDisabled(this.enemySide.info)) {
                    this.chooseEnemyAction();
                    this.steps = 5;
                    return;
                }

                this.enemySide.showEffects("SLEEP", null);
                this.steps = 6;
                return;

            case 5:
                // Mirror of step 1 for the enemy's action: the player reacts, and the player's hp
                // takes savedHp. It falls into step 6 in the same way.
                if (this.enemySide.isIdle()) {
                    switch (this.actionType) {
                        case 0:
                            this.enemySide.playAttack();
                            switch (this.actionResult) {
                                case 1:
                                    this.playerSide.playHit();
                                    break;

                                case 2:
                                case 3:
                                    this.playerSide.playEvade();
                                    break;
                            }
                            break;

                        case 1:
                        case 2:
                            switch (this.actionResult) {
                                case 1:
                                    this.playerSide.playHit();
                                    break;

                                case 2:
                                case 3:
                                    this.playerSide.playEvade();
                                    break;
                            }
                            break;
                    }

                    this.playerSide.showEffects(this.resultText, this.pendingEffects);
                    this.resultText = null;
                    if (this.pendingEffects != null) {
                        this.pendingEffects.removeAllElements();
                    }

                    if (this.pendingPatch != null) {
                        this.playerSide.animation = this.pendingPatch;
                    }

                    this.pendingPatch = null;
                    this.steps = 6;
                    this.playerSide.info.stats.hp = this.savedHp;
                }
                // falls through

            case 6:
                // Player's per-turn tick. Player hp at 0 ends the battle through setPhase(2). A
                // null damage list skips expireEffects and closes the round at once.
                if (this.playerSide.isIdle() && this.enemySide.isIdle()) {
                    if (this.playerSide.info.stats.hp <= 0) {
                        this.setPhase((byte)2);
                        return;
                    }

                    // Mp regeneration is added only when skipRegeneration is true, that is, when
                    // the player attacked or used an item this round.
                    int playerHpBonus = BattleFormula.hpRegen(this.playerSide.info);
                    int playerMpBonus = 0;
                    if (this.skipRegeneration) {
                        playerMpBonus = BattleFormula.mpRegen(this.playerSide.info);
                    }

                    int playerHp = this.playerSide.info.stats.hp + playerHpBonus;
                    int playerMp = this.playerSide.info.stats.mp + playerMpBonus;
                    int[] playerDamages;
                    if ((playerDamages = BattleFormula.applyEffects(this.playerSide.info, this.enemySide.info)) == null) {
                        // The round ends here or in step 7. Both paths bump roundNumber, clear the
                        // player's status and return to step 0.
                        GameState.roundNumber++;
                        this.waitingForResult = 0;
                        this.steps = 0;
                        BattleFormula.endRound(this.playerSide.info);
                    } else {
                        Vector vector = new Vector();

                        for (int i = 0; i < playerDamages.length; i++) {
                            if (playerDamages[i] != 0) {
                                playerHp += playerDamages[i];
                                vector.addElement(new ModifierValue(playerDamages[i], (byte)1, false));
                            }
                        }

                        this.playerSide.showEffects(null, vector);
                        this.steps = 7;
                    }

                    if (playerHp < 0) {
                        playerHp = 0;
                    } else if (playerHp > this.playerSide.info.stats.maxHp) {
                        playerHp = this.playerSide.info.stats.maxHp;
                    }

                    if (playerMp < 0) {
                        playerMp = 0;
                    } else if (playerMp > this.playerSide.info.stats.maxMp) {
                        playerMp = this.playerSide.info.stats.maxMp;
                    }

                    this.playerSide.info.stats.hp = playerHp;
                    this.playerSide.info.stats.mp = playerMp;
                    return;
                }
                break;

            case 7:
                // Mirror of step 3 for the player. Effects are expired, a dead player loses
                // through setPhase(2), and otherwise the round closes as in step 6.
                if (this.playerSide.isIdle() && this.enemySide.isIdle()) {
                    BattleFormula.expireEffects(this.playerSide.info, false);
                    if (this.playerSide.info.stats.hp <= 0) {
                        this.setPhase((byte)2);
                        return;
                    }

                    GameState.roundNumber++;
                    this.waitingForResult = 0;
                    this.steps = 0;
                    BattleFormula.endRound(this.playerSide.info);
                }
        }
    }

    /**
     * Code 1 is a win (the enemy is at 0 hp) and 2 is a loss. Each records the code in
     * GameState.menuState, sends updateTurn to step -1 and calls enterIdle on the defeated side.
     * Code 3 only opens the escape prompt (message 15) and changes no battle state; any other code
     * does nothing.
     */
    private void setPhase(byte code) {
        switch (code) {
            case 1:
                GameState.menuState = code;
                this.steps = -1;
                this.enemySide.enterIdle();
                return;

            case 2:
                GameState.menuState = code;
                this.steps = -1;
                this.playerSide.enterIdle();
                return;

            case 3:
                this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte)15), (byte)2);
                return;

            default:
                return;
        }
    }

    /**
     * With forInput true, this is true only in phase 2 at step 0 with no result pending and
     * BattleFormula.isDisabled false for the player. That is the only time keys are acted on.
     */
    private boolean isPlayerTurn(boolean forInput) {
        if (this.phase != 2) {
            return false;
        } else if (forInput) {
            if (this.waitingForResult == 0 && this.steps == 0 && !BattleFormula.isDisabled(this.playerSide.info)) {
                return true;
            }

            return false;
        } else {
            // With forInput false, the result is true only at step 3 with waitingForResult at 1.
            if (this.waitingForResult == 1 && this.steps == 3) {
                return true;
            }

            return false;
        }
    }

    /**
     * Ignores every key outside the player's input window. Up and down step through the six panels
     * with wrap-around, and left and right change the row only when the target row exists. Fire
     * confirms the panel under the cursor, and any other key is tried as a direct panel key.
     */
    public final void keyPressed(int keyCode) {
        if (this.isPlayerTurn(true)) {
            if (Fonts.isUp(keyCode, false)) {
                this.cursorColumn = (byte)(this.cursorColumn - 1);
                if (this.cursorColumn < 0) {
                    this.cursorColumn = 5;
                }

                this.refreshDetail();
            } else if (Fonts.isDown(keyCode, false)) {
                this.cursorColumn = (byte)(this.cursorColumn + 1);
                if (this.cursorColumn > 5) {
                    this.cursorColumn = 0;
                }

                this.refreshDetail();
            } else if (Fonts.isLeft(keyCode, false)) {
                int prevSlot = this.cursorSlot - 1 < 0 ? 2 : this.cursorSlot - 1;
                if (this.playerSide.info.hasRow((byte)prevSlot)) {
                    this.cursorSlot = (byte)(this.cursorSlot - 1);
                    if (this.cursorSlot < 0) {
                        this.cursorSlot = 2;
                    }

                    this.refreshDetail();
                }
            } else if (Fonts.isRight(keyCode, false)) {
                int nextSlot = this.cursorSlot + 1 > 2 ? 0 : this.cursorSlot + 1;
                if (this.playerSide.info.hasRow((byte)nextSlot)) {
                    this.cursorSlot = (byte)(this.cursorSlot + 1);
                    if (this.cursorSlot > 2) {
                        this.cursorSlot = 0;
                    }

                    this.refreshDetail();
                }
            } else if (Fonts.isFire(keyCode, false)) {
                // The detail is rebuilt before confirming, so that pendingCard and pendingSkill
                // match the current column and row rather than an earlier selection or the enemy's
                // last skill.
                this.refreshDetail();
                this.confirmAction(this.cursorColumn);
            } else {
                this.handleActionKey(keyCode);
            }
        }
    }

    /**
     * Key codes are the character codes of the labels in cursorLabels: 49 '1' is panel 0, 51 '3'
     * panel 1, 55 '7' panel 2, 57 '9' panel 3, 42 '*' panel 4 and 35 '#' panel 5. One press both
     * selects and confirms the panel. Panels 0 and 5 skip refreshDetail because neither uses the
     * pending item or skill.
     */
    private void handleActionKey(int keyCode) {
        switch (keyCode) {
            case 35:
                this.cursorColumn = 5;
                this.confirmAction(this.cursorColumn);
                return;

            case 42:
                this.cursorColumn = 4;
                this.refreshDetail();
                this.confirmAction(this.cursorColumn);
                return;

            case 49:
                this.cursorColumn = 0;
                this.confirmAction(this.cursorColumn);
                return;

            case 51:
                this.cursorColumn = 1;
                this.refreshDetail();
                this.confirmAction(this.cursorColumn);
                return;

            case 55:
                this.cursorColumn = 2;
                this.refreshDetail();
                this.confirmAction(this.cursorColumn);
                return;

            case 57:
                this.cursorColumn = 3;
                this.refreshDetail();
                this.confirmAction(this.cursorColumn);
                return;
        }
    }

    /**
     * Column 0 attacks and column 5 asks to escape. Columns 1 to 4 act on pendingCard first and
     * then pendingSkill; with neither set, nothing happens. Each refusal opens a message box and
     * leaves steps at 0, so the turn is not spent.
     */
    private void confirmAction(byte column) {
        switch (column) {
            case 0:
                this.resolveAttack(this.playerSide, this.enemySide);
                this.skipRegeneration = true;
                this.steps = 1;
                return;

            case 5:
                this.setPhase((byte)3);
                return;

            default:
                if (this.pendingCard != null) {
                    // A positive slot blocks the item, and message 34 is shown instead.
                    if (this.pendingCard.effectHandle.slot > 0) {
                        this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte)34), (byte)0);
                        return;
                    }

                    this.applyCard(this.playerSide, this.enemySide);
                    this.skipRegeneration = true;
                    this.steps = 1;
                    return;
                }

                if (this.pendingSkill != null) {
                    // The cooldown is read from the player's own copy of the skill, found by the
                    // template's width, and message 35 is shown while it is positive.
                    if (this.playerSide.info.findSprite(this.pendingSkill.width).direction > 0) {
                        this.host.dialog = new MessageBox(this.host, GameText.getPromptMessage((byte)35), (byte)0);
                        return;
                    }

                    // spriteId is the mp cost. With 10 mp and a cost of 12, mpLeft is -2 and a
                    // class-specific shortage text is shown: status 6 for class 1, 7 for class 3,
                    // 5 otherwise.
                    int mpLeft = this.playerSide.info.stats.mp - this.pendingSkill.spriteId;
                    String text = GameText.getBattleStatus((byte)5);
                    switch (this.playerSide.info.classId) {
                        case 1:
                            text = GameText.getBattleStatus((byte)6);
                            break;

                        case 3:
                            text = GameText.getBattleStatus((byte)7);
                            break;
                    }

                    if (mpLeft < 0) {
                        this.host.dialog = new MessageBox(this.host, text, (byte)0);
                        return;
                    }

                    this.applySkill(this.playerSide, this.enemySide);
                    // Casting turns off the player's mp regeneration in this round's step 6.
                    this.skipRegeneration = false;
                    this.steps = 1;
                    return;
                }
        }
    }

    /**
     * Resolves a basic attack for either side with one roll of 0 to 999 against chances in
     * thousandths. A roll up to hitChance is a hit, up to hitChance plus the criticalChance value
     * a double hit, and anything higher a dodge. With chances 800 and 50, rolls 0 to 800 hit, 801
     * to 850 double and 851 to 999 miss. Mp changes apply to both sides at once, while the
     * defender's hp only goes into savedHp.
     */
    private void resolveAttack(GameCharacter attacker, GameCharacter defender) {
        int hitChance = BattleFormula.hitChance(attacker.info, defender.info);
        int dodgeChance = BattleFormula.criticalChance(attacker.info, defender.info);
        this.actionType = 0;
        int roll;
        // Math.abs of nextInt() % 1000 lies in 0..999, so a hitChance of 999 or more always hits.
        if ((roll = Math.abs(this.random.nextInt() % 1000)) <= hitChance) {
            attacker.startAttack(false);
            this.actionResult = 1;
            int baseDamage = BattleFormula.attackDamage(attacker.info, defender.info);
            int damage;
            // Damage is the base plus the defender's and the attacker's bonuses for that base, and
            // it is never below 1.
            if ((damage = baseDamage + (BattleFormula.defenseBonus(defender.info, baseDamage) + BattleFormula.attackBonus(attacker.info, baseDamage))) < 1) {
                damage = 1;
            }

            int defenderHp;
            // The clamped result goes to savedHp; the defender's stats keep their hp until step 1
            // or 5 commits it.
            if ((defenderHp = defender.info.stats.hp - damage) < 0) {
                defenderHp = 0;
            } else if (defenderHp > defender.info.stats.maxHp) {
                defenderHp = defender.info.stats.maxHp;
            }

            this.savedHp = defenderHp;
            // The vector is reused across actions: created on first use, emptied otherwise, then
            // given the single negative damage number.
            if (this.pendingEffects == null) {
                this.pendingEffects = new Vector();
            } else {
                this.pendingEffects.removeAllElements();
            }

            this.pendingEffects.addElement(new ModifierValue(-damage, (byte)1, false));
            // mpFromDamage is asked once for the attacker (true) and once for the defender
            // (false), and each result is clamped to that side's 0..maxMp.
            int attackerMpDelta = BattleFormula.mpFromDamage(attacker.info, true, damage);
            int attackerMpAfter;
            if ((attackerMpAfter = attacker.info.stats.mp + attackerMpDelta) < 0) {
                attackerMpAfter = 0;
            } else if (attackerMpAfter > attacker.info.stats.maxMp) {
                attackerMpAfter = attacker.info.stats.maxMp;
            }
            attacker.info.stats.mp = attackerMpAfter;

            int defenderMpDelta = BattleFormula.mpFromDamage(defender.info, false, damage);
            int defenderMpAfter;
            if ((defenderMpAfter = defender.info.stats.mp + defenderMpDelta) < 0) {
                defenderMpAfter = 0;
            } else if (defenderMpAfter > defender.info.stats.maxMp) {
                defenderMpAfter = defender.info.stats.maxMp;
            }
            defender.info.stats.mp = defenderMpAfter;
            return;
        }

        // The second window: the base damage is doubled by the shift before the bonuses are added,
        // and startAttack gets true.
        if (roll <= dodgeChance + hitChance) {
            attacker.startAttack(true);
            this.actionResult = 1;
            int baseDamage = BattleFormula.attackDamage(attacker.info, defender.info) << 1;
            int damage;
            if ((damage = baseDamage + (BattleFormula.defenseBonus(defender.info, baseDamage) + BattleFormula.attackBonus(attacker.info, baseDamage))) < 1) {
                damage = 1;
            }

            int defenderHp;
            if ((defenderHp = defender.info.stats.hp - damage) < 0) {
                defenderHp = 0;
            } else if (defenderHp > defender.info.stats.maxHp) {
                defenderHp = defender.info.stats.maxHp;
            }

            this.savedHp = defenderHp;
            if (this.pendingEffects == null) {
                this.pendingEffects = new Vector();
            } else {
                this.pendingEffects.removeAllElements();
            }

            this.pendingEffects.addElement(new ModifierValue(-damage, (byte)1, false));
            int attackerMpDelta = BattleFormula.mpFromDamage(attacker.info, true, damage);
            int attackerMpAfter;
            if ((attackerMpAfter = attacker.info.stats.mp + attackerMpDelta) < 0) {
                attackerMpAfter = 0;
            } else if (attackerMpAfter > attacker.info.stats.maxMp) {
                attackerMpAfter = attacker.info.stats.maxMp;
            }
            attacker.info.stats.mp = attackerMpAfter;

            int defenderMpDelta = BattleFormula.mpFromDamage(defender.info, false, damage);
            int defenderMpAfter;
            if ((defenderMpAfter = defender.info.stats.mp + defenderMpDelta) < 0) {
                defenderMpAfter = 0;
            } else if (defenderMpAfter > defender.info.stats.maxMp) {
                defenderMpAfter = defender.info.stats.maxMp;
            }
            defender.info.stats.mp = defenderMpAfter;
            return;
        }

        // A miss still plays the attack. The DODGE text goes to the defender, and savedHp keeps
        // the defender's current hp, so the later write-back changes nothing.
        attacker.startAttack(false);
        this.actionResult = 2;
        this.resultText = "DODGE";
        this.savedHp = defender.info.stats.hp;
    }

    /**
     * Applies pendingCard for user against target, and only when the item has effect data. Kind 1
     * restores hp or mp according to the sub-kind in rarity, then applies the effect numbered by
     * price. Kind 2 only applies that effect, and kind 3 adds effect type weight to the user.
     * Afterwards the use is counted in GameState, the item is consumed, the cooldown is restarted
     * and the action is marked as an item with no target reaction.
     */
    private void applyCard(GameCharacter user, GameCharacter target) {
        ItemData itemData;
        if ((itemData = this.pendingCard.effectHandle) != null) {
            user.startUseItem();
            switch (itemData.kind) {
                case 1:
                    applied: {
                        switch (itemData.rarity) {
                            case 11:
                            case 15: {
                                // scaleEffect with level 1 gives health as it is, and with level 2
                                // gives health per mille of maxHp, so 250 on a maxHp of 400 heals
                                // 100. The result is capped at maxHp.
                                int amount = scaleEffect(itemData.level, itemData.health, user.info.stats.maxHp);
                                Vector vector;
                                (vector = new Vector()).addElement(new ModifierValue(amount, (byte)1, false));
                                user.showEffects(null, vector);
                                int hp;
                                if ((hp = amount + user.info.stats.hp) > user.info.stats.maxHp) {
                                    hp = user.info.stats.maxHp;
                                }

                                user.info.stats.hp = hp;
                                break applied;
                            }

                            case 12:
                            case 16:
                                // Only classes 2, 4, 5 and 6 gain mp here. The plain break then
                                // reaches the block after the switch, so class 1 also gains mp
                                // from the same item, with modifier type 3.
                                switch (user.info.classId) {
                                    case 2:
                                    case 4:
                                    case 5:
                                    case 6: {
                                        int amount = scaleEffect(itemData.level, itemData.health, user.info.stats.maxMp);
                                        Vector vector;
                                        (vector = new Vector()).addElement(new ModifierValue(amount, (byte)2, false));
                                        user.showEffects(null, vector);
                                        int mp;
                                        if ((mp = amount + user.info.stats.mp) > user.info.stats.maxMp) {
                                            mp = user.info.stats.maxMp;
                                        }

                                        user.info.stats.mp = mp;
                                        break;
                                    }
                                }
                                break;

                            // Rarities 13 and 17 do nothing of their own and only reach the class
                            // 1 block after the switch.
                            case 13:
                            case 17:
                                break;

                            case 14:
                            case 18:
                                // Class 1 gains mp shown with modifier type 4, and the labelled
                                // break skips the block after the switch.
                                if (user.info.classId == 1) {
                                    int amount = scaleEffect(itemData.level, itemData.health, user.info.stats.maxMp);
                                    Vector vector;
                                    (vector = new Vector()).addElement(new ModifierValue(amount, (byte)4, false));
                                    user.showEffects(null, vector);
                                    int mp;
                                    if ((mp = amount + user.info.stats.mp) > user.info.stats.maxMp) {
                                        mp = user.info.stats.maxMp;
                                    }

                                    user.info.stats.mp = mp;
                                }
                                break applied;

                            // Any other rarity changes nothing before the item effect.
                            default:
                                break applied;
                        }

                        // Reached from the mana and neutral kinds only
                        if (user.info.classId == 1) {
                            int amount = scaleEffect(itemData.level, itemData.health, user.info.stats.maxMp);
                            Vector vector;
                            (vector = new Vector()).addElement(new ModifierValue(amount, (byte)3, false));
                            user.showEffects(null, vector);
                            int mp;
                            if ((mp = amount + user.info.stats.mp) > user.info.stats.maxMp) {
                                mp = user.info.stats.maxMp;
                            }

                            user.info.stats.mp = mp;
                        }
                    }

                    // price is passed to applyItemEffect as a session asset id.
                    this.applyItemEffect(user, target, itemData.price);
                    break;

                case 2:
                    this.applyItemEffect(user, target, itemData.price);
                    break;

                case 3:
                    user.info.addEffectType(itemData.weight);
                    break;
            }

            Graphic usedItem;
            // The use count is kept in GameState per item id. A new entry starts at rank 1, and an
            // existing one counts up through a byte cast, so 127 becomes -128.
            if ((usedItem = GameState.findItem(this.pendingCard.id)) == null) {
                (usedItem = new Graphic()).id = this.pendingCard.id;
                usedItem.rank = 1;
                GameState.addItem(usedItem);
            } else {
                usedItem.rank = (short)(byte)(usedItem.rank + 1);
            }

            user.info.consumeItem(this.pendingCard.level, 1, true);

            // Put every equip of the same group back on cooldown
            for (int i = 0; i < user.info.getItemCount(); i++) {
                Graphic equip;
                ItemData equipData;
                if ((equipData = (equip = user.info.getItem(i)).effectHandle) != null && equip.level == this.pendingCard.level) {
                    equipData.slot = equipData.stack;
                }
            }

            // An item never triggers a target reaction, and savedHp takes the target's current hp,
            // so the write-back in step 1 or 5 leaves it unchanged.
            this.actionType = 1;
            this.actionResult = 0;
            this.savedHp = target.info.stats.hp;
        }
    }

    /**
     * Resolves pendingSkill for either side, paying the mp cost first with a floor of 0. A skill
     * with offsetX 58 only adds an effect type to the caster. Any other skill rolls like
     * resolveAttack, deals damage or heals by hitY and level, applies each frame's effect and puts
     * the caster's copy of the skill on cooldown. Numbers for the caster collect in statusVector
     * and are shown at the end, while numbers for the target go to pendingEffects.
     */
    private void applySkill(GameCharacter attacker, GameCharacter defender) {
        int mpLeft = attacker.info.stats.mp - this.pendingSkill.spriteId;
        attacker.info.stats.mp = mpLeft < 0 ? 0 : mpLeft;
        this.actionType = 2;
        Vector statusVector = new Vector();
        if (this.pendingEffects == null) {
            this.pendingEffects = new Vector();
        } else {
            this.pendingEffects.removeAllElements();
        }

        if (this.pendingSkill.imageData != null && this.pendingSkill.mask != null) {
            AnimatedSprite spritePatch = new AnimatedSprite(this.pendingSkill.imageData, this.pendingSkill.mask);
            // flags 1 marks a skill aimed at the caster: its animation goes on at once, it always
            // hits (hitChance 1000), and it never causes a target reaction.
            if (this.pendingSkill.flags == 1) {
                attacker.animation = spritePatch;
            } else {
                this.pendingPatch = spritePatch;
            }
        }

        if (this.pendingSkill.offsetX == 58) {
            attacker.info.addEffectType(this.pendingSkill.offsetY);
            this.actionResult = 0;
        } else {
            int hitChance = 0;
            int dodgeChance = 0;
            if (this.pendingSkill.flags == 1) {
                hitChance = 1000;
            } else {
                // hitY 0 and 1 use the attack chances and hitY 2 the support chances. Any other
                // value leaves both at 0, so only a roll of 0 succeeds.
                switch (this.pendingSkill.hitY) {
                    case 0:
                    case 1:
                        hitChance = BattleFormula.hitChance(attacker.info, defender.info);
                        dodgeChance = BattleFormula.criticalChance(attacker.info, defender.info);
                        break;

                    case 2:
                        hitChance = BattleFormula.supportHitChance(attacker.info, defender.info);
                        dodgeChance = BattleFormula.supportCriticalChance(attacker.info, defender.info);
                }
            }

            int roll;
            if ((roll = Math.abs(this.random.nextInt() % 1000)) <= hitChance) {
                attacker.startCast(false);
                if (this.pendingSkill.flags != 1) {
                    this.actionResult = 1;
                } else {
                    this.actionResult = 0;
                }

                // Power is computeSkillPower plus a roll on the stat named by statType. For hitY
                // 0, computeSkillPower gives 0, so the roll alone sets the power.
                int power = this.computeSkillPower(attacker, defender) + StatRoller.rollStat(attacker.info.stats, this.pendingSkill.statType);

                switch (this.pendingSkill.hitY) {
                    case 0:
                    case 1: {
                        int damage;
                        // Damage for hitY 0 and 1 can fall to 0 here, while the other damage paths
                        // keep at least 1.
                        if ((damage = power + (BattleFormula.defenseBonus(defender.info, power) + BattleFormula.attackBonus(attacker.info, power))) < 0) {
                            damage = 0;
                        }

                        this.pendingEffects.addElement(new ModifierValue(-damage, (byte)1, false));
                        int defHpAfter = defender.info.stats.hp - damage;
                        this.savedHp = defHpAfter < 0 ? 0 : defHpAfter;
                        break;
                    }

                    case 2:
                        // hitY 2 at level 1 heals the caster up to maxHp and leaves the target's
                        // hp as it is; at level 2 it damages the target with a floor of 1.
                        switch (this.pendingSkill.level) {
                            case 1: {
                                statusVector.addElement(new ModifierValue(power, (byte)1, false));
                                int hp;
                                if ((hp = attacker.info.stats.hp + power) > attacker.info.stats.maxHp) {
                                    hp = attacker.info.stats.maxHp;
                                }

                                attacker.info.stats.hp = hp;
                                this.actionResult = 0;
                                this.savedHp = defender.info.stats.hp;
                                break;
                            }

                            case 2: {
                                int damage;
                                if ((damage = power + (BattleFormula.defenseBonus(defender.info, power) + BattleFormula.attackBonus(attacker.info, power))) < 1) {
                                    damage = 1;
                                }

                                this.pendingEffects.addElement(new ModifierValue(-damage, (byte)1, false));
                                int defHpAfter = defender.info.stats.hp - damage;
                                this.savedHp = defHpAfter < 0 ? 0 : defHpAfter;
                                break;
                            }
                        }
                        break;
                }

                // Each non-null frame applies its effect through applyItemEffect, and the effect's
                // own flags decide whether it lands on the caster or the target.
                for (int i = 0; i < this.pendingSkill.frameCount(); i++) {
                    Asset frame;
                    if ((frame = this.pendingSkill.getFrame(i)) != null) {
                        this.applyItemEffect(attacker, defender, frame.frameIndex);
                    }
                }

            } else if (roll <= hitChance + dodgeChance) {
                attacker.startCast(true);
                if (this.pendingSkill.flags != 1) {
                    this.actionResult = 1;
                } else {
                    this.actionResult = 0;
                }

                // The double hit doubles the whole power, stat bonus included, and marks each
                // ModifierValue with true.
                int power = (this.computeSkillPower(attacker, defender) + StatRoller.rollStat(attacker.info.stats, this.pendingSkill.statType)) * 2;

                switch (this.pendingSkill.hitY) {
                    case 0:
                    case 1: {
                        int dmg;
                        if ((dmg = power + (BattleFormula.defenseBonus(defender.info, power) + BattleFormula.attackBonus(attacker.info, power))) < 1) {
                            dmg = 1;
                        }

                        this.pendingEffects.addElement(new ModifierValue(-dmg, (byte)1, true));
                        int hpAfter = defender.info.stats.hp - dmg;
                        this.savedHp = hpAfter < 0 ? 0 : hpAfter;
                        break;
                    }

                    case 2:
                        switch (this.pendingSkill.level) {
                            case 1: {
                                statusVector.addElement(new ModifierValue(power, (byte)1, true));
                                int hp;
                                if ((hp = attacker.info.stats.hp + power) > attacker.info.stats.maxHp) {
                                    hp = attacker.info.stats.maxHp;
                                }

                                attacker.info.stats.hp = hp;
                                this.actionResult = 0;
                                this.savedHp = defender.info.stats.hp;
                                break;
                            }

                            case 2: {
                                int dmg;
                                if ((dmg = power + (BattleFormula.defenseBonus(defender.info, power) + BattleFormula.attackBonus(attacker.info, power))) < 1) {
                                    dmg = 1;
                                }

                                this.pendingEffects.addElement(new ModifierValue(-dmg, (byte)1, true));
                                int hpAfter = defender.info.stats.hp - dmg;
                                this.savedHp = hpAfter < 0 ? 0 : hpAfter;
                                break;
                            }
                        }
                        break;
                }

                for (int i = 0; i < this.pendingSkill.frameCount(); i++) {
                    Asset frame;
                    if ((frame = this.pendingSkill.getFrame(i)) != null) {
                        this.applyItemEffect(attacker, defender, frame.frameIndex);
                    }
                }

            } else {
                // On a miss, hitY 0 and 1 show DODGE with reaction 2, and hitY 2 shows
                // COUNTERACTION with reaction 3. No frame effects are applied and the target's hp
                // is kept.
                attacker.startCast(false);
                switch (this.pendingSkill.hitY) {
                    case 0:
                    case 1:
                        this.resultText = "DODGE";
                        this.actionResult = 2;
                        break;

                    case 2:
                        this.actionResult = 3;
                        this.resultText = "COUNTERACTION";
                }

                this.savedHp = defender.info.stats.hp;
            }

            SpriteTemplate usage;
            // The cooldown is stored on the caster's own copy: direction becomes the skill's
            // speed, and a positive direction blocks the skill in confirmAction, canUseSkill and
            // computeActionWeights. It is set on hit and on miss alike.
            if ((usage = attacker.info.findSprite(this.pendingSkill.width)) != null) {
                usage.solid = true;
                usage.direction = this.pendingSkill.speed;
            }
        }

        // statusVector stays empty unless the skill healed the caster.
        attacker.showEffects(null, statusVector);
    }

    /**
     * Base power by hitY. hitY 1 uses skillAttack against the defender, floored at 0. hitY 2 uses
     * healValue at level 1 or skillDamage at level 2, floored at 1. Any other case gives 0.
     */
    private int computeSkillPower(GameCharacter attacker, GameCharacter defender) {
        int result = 0;
        switch (this.pendingSkill.hitY) {
            case 1:
                if ((result = BattleFormula.skillAttack(defender.info, this.pendingSkill)) < 0) {
                    result = 0;
                }
                break;

            case 2:
                switch (this.pendingSkill.level) {
                    case 1:
                        if ((result = BattleFormula.healValue(attacker.info, this.pendingSkill)) < 1) {
                            result = 1;
                        }
                        break;

                    case 2:
                        if ((result = BattleFormula.skillDamage(attacker.info, defender.info, this.pendingSkill)) < 1) {
                            result = 1;
                        }
                        break;
                }
        }

        return result;
    }

    /**
     * Looks up the asset numbered effectId in the session; when none is found, nothing happens.
     * When found, a fresh copy goes to one side, together with effect type delay: flags 1 to the
     * attacker, flags 2 to the defender, and any other flags to neither. The copy takes frameIndex
     * and delay, takes offset as the position that paintStats prints, and is visible.
     */
    private void applyItemEffect(GameCharacter attacker, GameCharacter defender, int effectId) {
        Asset item;
        if ((item = this.host.session.findAsset(effectId)) != null) {
            Asset effectCopy = new Asset();
            effectCopy.frameIndex = item.frameIndex;
            effectCopy.delay = item.delay;
            effectCopy.position = item.offset;
            effectCopy.visible = true;

            switch (item.flags) {
                case 1:
                    attacker.info.addEffectType(item.delay);
                    attacker.info.addAsset(effectCopy);
                    break;

                case 2:
                    defender.info.addEffectType(item.delay);
                    defender.info.addAsset(effectCopy);
                    break;
            }
        }
    }

    /**
     * Kind 1 returns baseValue unchanged. Kind 2 treats it as per mille of scale, so 150 of 200
     * gives 30. Any other kind gives 0.
     */
    private static int scaleEffect(byte kind, int baseValue, int scale) {
        int result = 0;
        switch (kind) {
            case 1:
                result = baseValue;
                break;

            case 2:
                result = scale * baseValue / 1000;
        }

        return result;
    }

    public final void keyReleased(int keyCode) {
    }

    public final void onCommand(byte command) {
    }

    /**
     * Ends the battle according to GameState.menuState. On 1 (win), the player's mode is restored,
     * the enemy is hidden and a BagScreen opens. On 2 (loss), the enemy returns to its anchor. On
     * any other value, the player gets mode 2 on a spawn tile and the enemy returns to its anchor.
     * The sprites are then reloaded for the field, and both sides' battle effects and skills are
     * reset before the session is updated.
     */
    public final void reset() {
        EffectRenderer.loadEntry(this.playerSide.getSpriteKey(), this.playerSide.info.sprite.openData(), this.playerSide.info.sprite.image);
        this.playerSide.setState((byte)0);
        switch (GameState.menuState) {
            case 1:
                this.playerSide.setMode(this.savedPlayerType);
                EffectRenderer.loadEntry(this.enemySide.getSpriteKey(), new DataInputStream(this.getClass().getResourceAsStream(GameAssets.getMarDataPath(this.enemySide.info.imageType))), GameAssets.getMarImage(this.getClass(), this.enemySide.info.imageType));
                this.enemySide.setState((byte)0);
                this.enemySide.setVisible(false);
                this.host.panel = null;
                this.host.panel = new BagScreen(this.host, true);
                break;

            case 2:
                EffectRenderer.loadEntry(this.enemySide.getSpriteKey(), new DataInputStream(this.getClass().getResourceAsStream(GameAssets.getMarDataPath(this.enemySide.info.imageType))), GameAssets.getMarImage(this.getClass(), this.enemySide.info.imageType));
                this.enemySide.setState((byte)0);
                this.enemySide.setPosition(this.enemySide.getAnchor());
                this.enemySide.setVisible(true);
                this.host.panel = null;
                break;

            default:
                this.playerSide.setMode((byte)2);
                // pickSpawn chooses a tile from the session map, and its level and type fields
                // build the player's new TilePos.
                TileData tile = this.host.session.map.pickSpawn(new TilePos(0, 0), (byte)1, (byte)0, (short)0);
                this.playerSide.setPosition(new TilePos(tile.level, tile.type));
                EffectRenderer.loadEntry(this.enemySide.getSpriteKey(), new DataInputStream(this.getClass().getResourceAsStream(GameAssets.getMarDataPath(this.enemySide.info.imageType))), GameAssets.getMarImage(this.getClass(), this.enemySide.info.imageType));
                this.enemySide.setState((byte)0);
                this.enemySide.setPosition(this.enemySide.getAnchor());
                this.enemySide.setVisible(true);
                this.host.panel = null;
        }

        // Class 1 leaves battle with 0 mp and class 3 with full mp; other classes keep what they
        // have.
        switch (this.playerSide.info.classId) {
            case 1:
                this.playerSide.info.stats.mp = 0;
                break;

            case 3:
                this.playerSide.info.stats.mp = this.playerSide.info.stats.maxMp;
        }

        this.playerSide.info.resetEffects();
        this.playerSide.info.resetItems();
        this.playerSide.info.resetSkills();
        this.playerSide.info.sprite.releaseAltData();
        this.enemySide.info.resetEffects();
        this.enemySide.info.resetSkills();
        this.enemySide.info.sprite.releaseAltData();
        this.host.session.battleState = 0;
        this.host.session.update();
        this.host.session.clearBattleData();
        // Both sides are dropped here, so reset must be the last use of this screen. inBattle is
        // cleared before returnToMenu, and the end time is recorded after it.
        this.playerSide = null;
        this.enemySide = null;
        GameState.inBattle = false;
        this.host.returnToMenu();
        GameState.lastBattleTime = System.currentTimeMillis();
    }

    /**
     * A true argument ends the battle as an interruption: menuState becomes 3 and steps -1, so
     * once both fighters are idle, updateTurn reports it with request 4002. A false argument sets
     * menuState to 0.
     */
    public final void onVisibilityChange(boolean interrupted) {
        if (interrupted) {
            GameState.menuState = 3;
            this.steps = -1;
        } else {
            GameState.menuState = 0;
        }
    }

    /**
     * Handles the two battle requests. 4001 answers the battle start: success starts loading
     * through phase 1, and failure resets and shows the generic error. 4002 answers the result
     * report sent from step -1: both outcomes reset, and failure also shows the error. Other
     * results and protocols are ignored.
     */
    public final void onMessage(ServerRequest request, byte result) {
        if (request != null) {
            switch (request.protocolId) {
                case 4001:
                    switch (result) {
                        case 1:
                            this.phase = 1;
                            return;

                        case 2:
                            this.reset();
                            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
                        default:
                    }
                    return;

                case 4002:
                    switch (result) {
                        case 1:
                            this.reset();
                            // reset has already read menuState. An interruption's 3 is cleared
                            // afterwards unless GameState.battlePending is set.
                            if (GameState.menuState == 3 && !GameState.battlePending) {
                                GameState.menuState = 0;
                            }
                            return;
                        case 2:
                            this.reset();
                            this.host.dialog = new MessageBox(this.host, GameText.getErrorMessage((byte)-1), (byte)0);
                        default:
                    }
                    return;

                default:
            }
        }
    }

    /**
     * Picks and resolves the enemy's action for step 5. Classes 1 and 3 always attack. If the
     * enemy has skills, classes 2, 4 and 6 try one when the roll is 25 or more (75 of 100 rolls),
     * and class 5 when it is 10 or more (90 of 100). A second roll of 0 to 99 then walks the
     * weights from computeActionWeights. With no kind chosen or no matching skill, the enemy
     * attacks, and idleFlag records an attack (true) or a skill (false).
     */
    private void chooseEnemyAction() {
        // Clearing both also drops the player's last selection, so applySkill sees only a skill
        // chosen here.
        this.pendingCard = null;
        this.pendingSkill = null;
        int roll = Math.abs(this.random.nextInt() % 100);
        switch (this.enemySide.info.classId) {
            case 1:
            case 3:
                this.resolveAttack(this.enemySide, this.playerSide);
                this.idleFlag = true;
                break;

            case 2:
            case 4:
            case 6:
                if (this.enemySide.info.getSpriteCount() != 0 && roll >= 25) {
                    int pick = Math.abs(this.random.nextInt() % 100);
                    byte[] weights = this.computeActionWeights();
                    int total = 0;

                    // The first kind whose running total exceeds pick wins. With weights {45, 35,
                    // 10, 10} and pick 50, the totals are 45 and then 80, so kind 1 is chosen.
                    // When the weights sum to less than 100, high picks match nothing and the
                    // enemy falls back to an attack.
                    for (byte kind = 0; kind < weights.length; kind++) {
                        if (pick < (total += weights[kind])) {
                            this.pendingSkill = this.findSkillTarget(kind);
                            break;
                        }
                    }

                    if (this.pendingSkill == null) {
                        this.resolveAttack(this.enemySide, this.playerSide);
                        this.idleFlag = true;
                    } else {
                        this.applySkill(this.enemySide, this.playerSide);
                        this.idleFlag = false;
                    }
                    return;
                }

                this.resolveAttack(this.enemySide, this.playerSide);
                this.idleFlag = true;
                break;

            case 5:
                if (this.enemySide.info.getSpriteCount() != 0 && roll >= 10) {
                    int pick = Math.abs(this.random.nextInt() % 100);
                    byte[] weights = this.computeActionWeights();
                    int total = 0;

                    for (byte kind = 0; kind < weights.length; kind++) {
                        if (pick < (total += weights[kind])) {
                            this.pendingSkill = this.findSkillTarget(kind);
                            break;
                        }
                    }

                    if (this.pendingSkill == null) {
                        this.resolveAttack(this.enemySide, this.playerSide);
                        this.idleFlag = true;
                    } else {
                        this.applySkill(this.enemySide, this.playerSide);
                        this.idleFlag = false;
                    }
                    return;
                }

                this.resolveAttack(this.enemySide, this.playerSide);
                this.idleFlag = true;
        }
    }

    /**
     * Returns percent weights for four kinds of action the enemy could take now. A skill counts
     * only while its copy is off cooldown (direction 0 or less) and the enemy has the mp for it.
     * Rarity 1 skills of level 2 enable kind 0 and those of level 1 enable kind 1. Rarity 3 skills
     * enable kind 3 or kind 2 when one of their frames' assets has count 1 or 2.
     */
    private byte[] computeActionWeights() {
        // Percent weight per action kind, and which kinds the enemy can use right now
        byte[] resultWeights = new byte[4];
        byte[] actionFlags = new byte[4];

        // Scan enemy's templates to determine available actions
        for (int templateIndex = 0; templateIndex < this.enemySide.info.getSpriteCount(); templateIndex++) {
            SpriteTemplate template;
            if ((template = this.enemySide.info.getSprite(templateIndex)).direction <= 0) {
                SpriteTemplate actionTemplate = this.host.session.findTemplate(template.width);
                // Check if enemy has enough MP for this action
                if (this.enemySide.info.stats.mp >= actionTemplate.spriteId) {
                    if (actionTemplate.rarity == 1) {
                        if (actionTemplate.level == 1) {
                            actionFlags[1] = 1;
                        } else if (actionTemplate.level == 2) {
                            actionFlags[0] = 1;
                        }
                    } else if (actionTemplate.rarity == 3) {
                        for (int itemIndex = 0; itemIndex < actionTemplate.frameCount(); itemIndex++) {
                            Asset itemAsset;
                            if ((itemAsset = this.host.session.findAsset((itemAsset = actionTemplate.getFrame(itemIndex)).frameIndex)).count == 1) {
                                actionFlags[3] = 1;
                            } else if (itemAsset.count == 2) {
                                actionFlags[2] = 1;
                            }
                        }
                    }
                }
            }
        }

        // Calculate enemy's current health percentage
        int healthPercent = 0;
        // Stays 0 when maxHp is 0, which counts as low health below.
        if (this.enemySide.info.stats.maxHp > 0) {
            healthPercent = this.enemySide.info.stats.hp * 100 / this.enemySide.info.stats.maxHp;
        }

        // Determine action priority based on health and available actions
        if (actionFlags[1] == 1) {
            // Kind 1 weighs in only below half health. Alone it takes all 100; otherwise it gets
            // half of the missing percent, at most 50. At 30% health that is 70 * 50 / 100 = 35.
            if (healthPercent < 50) {
                if (actionFlags[0] == 0 && actionFlags[2] == 0 && actionFlags[3] == 0) {
                    resultWeights[1] = 100;
                } else {
                    resultWeights[1] = (byte)((100 - healthPercent) * 50 / 100);
                    if (resultWeights[1] > 50) {
                        resultWeights[1] = 50;
                    }
                }
            } else {
                resultWeights[1] = 0;
            }
        } else {
            resultWeights[1] = 0;
        }

        // Allocate remaining weight
        byte remainingWeight = (byte)(100 - resultWeights[1]);
        // The rest, 65 in that example, goes to kind 0: 70 percent of it (45) when kind 2 or 3 is
        // also available, and all of it otherwise.
        if (actionFlags[0] == 1) {
            if (actionFlags[2] == 1 || actionFlags[3] == 1) {
                resultWeights[0] = (byte)(remainingWeight * 70 / 100);
            } else {
                resultWeights[0] = remainingWeight;
            }
        } else {
            resultWeights[0] = 0;
        }

        // Split what is left between the two item-based kinds
        byte itemWeight = (byte)(remainingWeight - resultWeights[0]);
        // Kinds 2 and 3 share what is left, 20 here. Kind 2 takes half rounded down (10) when both
        // exist, and kind 3 takes the remainder (10), so the weights add up to 100. When no kind
        // is available, or only kind 1 at half health or more, all four weights stay 0.
        if (actionFlags[2] == 1) {
            if (actionFlags[3] == 1) {
                resultWeights[2] = (byte)(itemWeight / 2);
            } else {
                resultWeights[2] = itemWeight;
            }
        } else {
            resultWeights[2] = 0;
        }

        if (actionFlags[3] == 1) {
            resultWeights[3] = (byte)(itemWeight - resultWeights[2]);
        } else {
            resultWeights[3] = 0;
        }

        return resultWeights;
    }

    /**
     * Returns the enemy's first skill, as its session template, whose rarity and level or frame
     * asset counts this code accepts for actionType, or null when none does. Rarity 1 skills with
     * a level other than 1 or 2 are skipped, and mp and cooldown are not looked at here.
     */
    private SpriteTemplate findSkillTarget(byte actionType) {
        // Find a skill template that matches the requested action type
        for (int templateIndex = 0; templateIndex < this.enemySide.info.getSpriteCount(); templateIndex++) {
            SpriteTemplate currentTemplate = this.host.session.findTemplate(this.enemySide.info.getSprite(templateIndex).width);

            switch (currentTemplate.rarity) {
                case 1:
                    switch (currentTemplate.level) {
                        case 1:
                            break;
                        case 2:
                            if (actionType == 0) {
                                return currentTemplate;
                            }
                            break;
                        default:
                            continue;
                    }

                    if (actionType == 1) {
                        return currentTemplate;
                    }
                    break;
                case 3:
                    for (int itemIndex = 0; itemIndex < currentTemplate.frameCount(); itemIndex++) {
                        Asset itemAsset = this.host.session.findAsset(currentTemplate.getFrame(itemIndex).frameIndex);
                        switch (itemAsset.count) {
                            case 1:
                                if (actionType == 3) {
                                    return currentTemplate;
                                }
                                break;
                            case 2:
                                if (actionType == 2) {
                                    return currentTemplate;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return null;
    }

    /**
     * An item is unusable only while its effect data has a positive slot; a null item, or one
     * without effect data, counts as usable.
     */
    private static boolean isCardUsable(Graphic card) {
        if (card != null && card.effectHandle != null && card.effectHandle.slot > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A skill is unusable while the character's copy has a positive direction or the character's
     * mp is below its cost (spriteId); a null template counts as usable.
     */
    private static boolean canUseSkill(SpriteTemplate template, Card card) {
        if (template != null && (card.findSprite(template.width).direction > 0 || card.stats.mp < template.spriteId)) {
            return false;
        } else {
            return true;
        }
    }
}
