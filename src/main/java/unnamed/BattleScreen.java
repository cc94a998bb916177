/*
 * Runs one turn-based duel between the local player and an opponent supplied by the server. It
 * draws the battle board, both status panels and a six-column action grid, and advances the fight
 * from paint once per frame. paint sends request 4005 and waits for onMessage to store the
 * opponent; the sprites are then set up and updateTurnState takes over. The player's attack, card
 * or skill is worked out locally, written into GameState.unit for the server, and staged in
 * pendingItems, resultText, pendingAnimation and remainingHp, which the state machine applies once
 * the sprites go idle. After the opponent's effects tick, request 4006 is sent, its success
 * replays the opponent's recorded action on the player, and the ending paths in updateTurnState
 * and onMessage call reset to undo the setup and return to the menu.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Setup progress is kept in phase and turn progress in state. keyPressed, the action methods and
 * onMessage write them, but only paint, through updateTurnState, acts on them, so each change
 * takes effect on a later frame.
 */
public final class BattleScreen extends BaseScreen {
	/**
	 * paint moves IDLE to REQ_ATTACK when it sends request 4005. onMessage moves REQ_ATTACK to
	 * BATTLE_INIT when that request succeeds, and the next paint moves BATTLE_INIT to BATTLE_GO.
	 */
	private final static byte PHASE_IDLE = -1;
	private final static byte PHASE_REQ_ATTACK = 0;
	private final static byte PHASE_BATTLE_INIT = 1;
	private final static byte PHASE_BATTLE_GO = 2;
	
	/**
	 * Set once the result request 4008 has been sent. updateTurnState has no case for it, so the
	 * turn machine does nothing until onMessage handles the 4008 reply and calls reset.
	 */
	private final static byte WAIT_BEGIN_BATTLE = -2;

	/**
	 * Entered through goToResult or onVisibilityChange. From here the screen leaves once both
	 * sprites are idle.
	 */
	private final static byte WAIT_RETURN_RESULT = -1;
	
	/**
	 * A normal round runs PLAYER_ATTACK, PLAYER_ACTION, INVADER_ACTION, then INVADER_FINAL_ACTION
	 * if the opponent had effect numbers to show. It continues with REQ_RESULT, GET_RESULT,
	 * FINAL_PLAYER_ACTION and FINAL_PLAYER_REACTION, then END_ROUND if the player had effect
	 * numbers, and returns to PLAYER_ATTACK.
	 */
	private final static byte STATE_PLAYER_ATTACK = 0;
	private final static byte STATE_PLAYER_ACTION = 1;
	private final static byte STATE_INVADER_ACTION = 2;
	private final static byte STATE_INVADER_FINAL_ACTION = 3;
	private final static byte STATE_REQ_RESULT = 4;
	private final static byte STATE_GET_RESULT = 5;
	private final static byte STATE_FINAL_PLAYER_ACTION = 6;
	private final static byte STATE_FINAL_PLAYER_REACTION = 7;
	private final static byte STATE_END_ROUND = 8;

	/**
	 * Chooses the animation set in the action states. ITEM and REWARD share one set, which plays
	 * no attacker swing because the use or cast animation was already started by the action
	 * method.
	 */
	private final static byte SUBMODE_ATTACK = 0;
	private final static byte SUBMODE_ITEM = 1;
	private final static byte SUBMODE_REWARD = 2;
	
	/**
	 * Picks the target's reaction animation. Any value other than these three, such as 0 set after
	 * cards, self-heals and summons, plays no reaction at all.
	 */
	private final static byte RESULT_HIT = 1;
	private final static byte RESULT_MISS = 2;
	private final static byte RESULT_COUNTER = 3;
	
	/**
	 * Indexed by column. The labels match handleKey, which maps 1, 3, 7, 9, * and # to columns 0
	 * through 5.
	 */
	private String keyLabels[] = {"1", "3", "7", "9", "*", "#"};
	/**
	 * Written back to the player in reset. The constructor reads it before paint switches the
	 * player to battle mode 0.
	 */
	private byte savedMode; // previous mode of player
	/**
	 * useBonus is cleared after the player casts a skill, which skips the player's mp regeneration
	 * in FINAL_PLAYER_REACTION. useBonusOnReplay is cleared when the opponent's skill is replayed,
	 * which skips the opponent's mp regeneration in INVADER_ACTION.
	 */
	private boolean useBonus = true, useBonusOnReplay = true; // whether mp regeneration applies after the player's / opponent's action
	
	/**
	 * Height of the map strip between the two separator lines, worked out once in the constructor.
	 */
	private int middleHeight; // height of middle portion
	/**
	 * Buff icons wrap after this many per row. Rows are drawn 14 px apart in drawStats.
	 */
	private int cardsPerRow; // max number of effect icons per row
	
	/**
	 * Ranges from 0 to 5 and wraps at both ends. Column 0 is attack, 5 is escape, and 1 to 4 hold
	 * the cards and skills of the current row.
	 */
	private byte selectedColumn;
	/**
	 * Ranges from 0 to 2 and only moves onto a row for which hasRow returns true.
	 */
	private byte selectedRow;
	private byte subMode = SUBMODE_ATTACK; // kind of the last action (attack, item, skill)
	private byte resultType = 0; // outcome of the last action (hit, dodge, counteraction)
	/**
	 * Filled by the action methods and handed to showEffects in an action state, which then clears
	 * it.
	 */
	private Vector pendingItems = null; // numbers to show on the target
	private String resultText = null; // text to show on the target
	private AnimatedSprite pendingAnimation = null; // skill animation to play on the target
	/**
	 * Written by every action and replay method. It is copied into the target's hp only when the
	 * reaction animation starts, so the bar drops together with the hit.
	 */
	private int remainingHp; // target hp to apply once the animations are done
	
	private GameCharacter playerSide;
	private GameCharacter opponentSide;
	private ScrollingText descriptionLabel;
	/**
	 * updateSelection clears this field and selectedEntry before setting at most one of them. A
	 * card in a cell takes priority over a skill in the same cell.
	 */
	private Graphic selectedCard;
	private SpriteTemplate selectedEntry;
	private Random random;
	/**
	 * Start of the current waiting period. It drives the 55-second automatic attack in
	 * STATE_PLAYER_ATTACK.
	 */
	private long stateStartTime;
	private byte phase;
	private byte state;
	private ScrollingText playerNameLabel;
	private ScrollingText opponentNameLabel;
	
	/**
	 * Prepares the screen for a battle that is already recorded in GameState.unit. It chooses the
	 * first turn state and makes sure a background request 4007 is running.
	 */
	public BattleScreen(GameCanvas canvas){
		super(canvas);
		
		// Subtracts the top label, two separator lines, the up and down arrows (measured by width,
		// since they are drawn rotated), the action row and two small-font lines from the 208 px
		// screen height. What remains is the map strip.
		middleHeight = 208 - GameAssets.bgLabelImage.getHeight() - 2 * GameAssets.bgLineImage.getHeight() - 2 * GameAssets.arrowSelImage.getWidth() - GameAssets.bgBagImage.getHeight() - 2 * Fonts.small.ascent;
		cardsPerRow = 7;
		playerSide = host.session.player;
		savedMode = playerSide.mode;
		this.phase = PHASE_IDLE;
		GameState.inBattle = true;
		GameState.roundNumber = 1;
		random = new Random(System.currentTimeMillis());
		BattleFormula.init(canvas.session);

		// unit.state 6 means the opponent acts first, so the screen waits for the result. State 7
		// with mode 0 means the player picks the first action; any other mode goes to the replay.
		// Both cases start the timer.
		switch(GameState.unit.state){
		case 6:
			state = STATE_GET_RESULT;
			stateStartTime = System.currentTimeMillis();
			break;
		case 7:
			if(GameState.unit.mode == 0){
				state = STATE_PLAYER_ATTACK;
			}else
				state = STATE_GET_RESULT;
			stateStartTime = System.currentTimeMillis();
			break;
		}
		GameState.battlePending = false;
		// A new request 4007 is started on its own thread unless one with that protocol id already
		// exists. onMessage ends the battle when this request reports unit.state 9 or 10.
		if(GameState.retryRequest == null){
			GameState.retryRequest = new ServerRequest(host, (byte)2, false, (short)4007, GameState.serverUrl);
			new Thread(GameState.retryRequest).start();
		} else if(GameState.retryRequest.protocolId != 4007){
			GameState.retryRequest = new ServerRequest(host, (byte)2, false, (short)4007, GameState.serverUrl);
			new Thread(GameState.retryRequest).start();
		}
		// Names wider than 48 px, the width drawScroll gets in drawStats, get a scrolling label;
		// shorter names are drawn directly.
		int textWidth = Fonts.title.textWidth(playerSide.info.name.toUpperCase().toCharArray()); 
		if(textWidth > 48){
			playerNameLabel = new ScrollingText(Fonts.title, playerSide.info.name.toUpperCase(), 176, 208);
		}
	}

	/**
	 * Every frame redraws the board first, then advances the setup phase. Only in PHASE_BATTLE_GO
	 * does it draw the panels and fighters and run one step of updateTurnState.
	 */
	public void paint(Graphics g) {
		try{
			drawBoard(g);
			switch(phase){
			case PHASE_IDLE:
				// The phase changes in the same frame so the request is sent only once.
				// PHASE_REQ_ATTACK then does nothing until onMessage handles the reply.
				host.request((byte)0, true, true, (short)4005, GameState.serverUrl);
				phase = PHASE_REQ_ATTACK;
				break;
			case PHASE_REQ_ATTACK:
				break;
			case PHASE_BATTLE_INIT:
				// Setup finishes within this single frame. The waiting box is shown while the
				// battle sprite data loads, then both fighters are stopped in their battle modes,
				// 0 for the player and 4 for the opponent.
				GameCanvas.paintWaiting(g);
				resetSides();
				playerSide.mode = 0;
				playerSide.stop(true);
				opponentSide.mode = 4;
				opponentSide.stop(true);
				phase = PHASE_BATTLE_GO;
				break;
			case PHASE_BATTLE_GO:
				drawTitle(g);
				drawStats(g);
				// Both fighters stand 20 px above the bottom of the map strip, the player at x 48
				// and the opponent mirrored at x 128.
				int imageY = GameAssets.bgLabelImage.getHeight() + middleHeight - 20;
				playerSide.paint(g, 48, imageY, false);
				opponentSide.paint(g, 128, imageY, true);
				updateTurnState();
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Draws from the top down: the label, a separator, the map clipped to middleHeight, another
	 * separator, an up arrow, the six action cells, and a down arrow below them. currentY carries
	 * the running offset between these pieces.
	 */
	private void drawBoard(Graphics g){
		DrawUtil.fillRect(g, 0, 0, 0, 176, 208);
	
		g.drawImage(GameAssets.bgLabelImage, 0, 0, 0);
		int currentY = GameAssets.bgLabelImage.getHeight();
		g.drawImage(GameAssets.bgLineImage, 0, currentY, 0);
		currentY += GameAssets.bgLineImage.getHeight();
		if(GameAssets.mapTImage != null){
			g.setClip(0, currentY, 176, middleHeight);
			g.drawImage(GameAssets.mapTImage, 0, currentY, 0);
			g.setClip(0, 0, 176, 208);
		}
		currentY += middleHeight;
		g.drawImage(GameAssets.bgLineImage, 0, currentY, 0);
		currentY += GameAssets.bgLineImage.getHeight();
		
		// Row wrap matches keyPressed, so 0 goes up to 2. The arrow is drawn only when that row
		// exists.
		int prevRow = (selectedRow - 1) < 0 ? 2 : (selectedRow - 1);
		if(playerSide.info.hasRow((byte)prevRow)){
			DrawUtil.drawTransformedImage(g, GameAssets.arrowSelImage, 88 - GameAssets.arrowSelImage.getHeight()/2, currentY, DrawUtil.ROTATE_90);
		}
		currentY += GameAssets.arrowSelImage.getWidth();
		// Each cell is half the bag image wide and starts at x = -2 + i * cellWidth. The last
		// argument of drawClippedFrame picks frame 1 for the selected column and frame 0 for the
		// others.
		for(int i = 0; i < 6; i++){
			if(selectedColumn == i){
				DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, -2 + i * (GameAssets.bgBagImage.getWidth()/2), currentY, 2, GameAssets.bgBagImage.getWidth()/2, GameAssets.bgBagImage.getHeight(), 1);
			}else
				DrawUtil.drawClippedFrame(g, GameAssets.bgBagImage, -2 + i * (GameAssets.bgBagImage.getWidth()/2), currentY, 2, GameAssets.bgBagImage.getWidth()/2, GameAssets.bgBagImage.getHeight(), 0);
			
			SpriteTemplate temp;
			SpriteTemplate sprite;
			// Skills sit in the cell whose column equals their layer, on the row equal to their
			// palette. The icon is looked up through the session template whose id is the skill's
			// width.
			for(int j = 0; j < playerSide.info.getSpriteCount(); j++){
				if((temp = playerSide.info.getSprite(j)) != null){
					if((sprite = host.session.findTemplate(temp.width)) != null){
						if(temp.palette == selectedRow && i == temp.layer){
							if(sprite.image != null){
								g.drawImage(sprite.image, -2 + i * (GameAssets.bgBagImage.getWidth()/2) + (GameAssets.bgBagImage.getWidth()/2 - sprite.image.getWidth())/2, currentY + (GameAssets.bgBagImage.getHeight() - sprite.image.getHeight())/2, 0);
								// Unusable skills are covered by the blank image, clipped 4 px
								// inside the cell. A nonzero direction, the remaining cooldown, is
								// written in yellow over the icon.
								if(!isSkillUsable(sprite, playerSide.info)){
									g.setClip(-2 + i * (GameAssets.bgBagImage.getWidth()/2) + 4, currentY + 4, GameAssets.bgBagImage.getWidth()/2 - 8, GameAssets.bgBagImage.getHeight() - 8);
									g.drawImage(GameAssets.blankImage, -2 + i * (GameAssets.bgBagImage.getWidth()/2) + 4, currentY + 4, 0);
									g.setClip(0, 0, 176, 208);
								}
								if(temp.direction > 0){
									Fonts.yellow.drawString(g, String.valueOf(temp.direction), -2 + i * (GameAssets.bgBagImage.getWidth()/2) + GameAssets.bgBagImage.getWidth()/4, currentY + (GameAssets.bgBagImage.getHeight() - Fonts.yellow.ascent)/2, Graphics.HCENTER);
								}
							}
						}
					}
				}
			}
			
			Graphic card;
			ItemData temp2;
			// Cards follow the same layout: effectHandle.type gives the row, quality gives the
			// column, and a nonzero slot is the cooldown count drawn over the icon.
			for(int j = 0; j < playerSide.info.getItemCount(); j++){
				if((card = playerSide.info.getItem(j)) != null){
					if((temp2 = card.effectHandle) != null){
						if(temp2.type == selectedRow && i == temp2.quality){
							if(card.icon != null){
								g.drawImage(card.icon, -2 + i * (GameAssets.bgBagImage.getWidth()/2) + (GameAssets.bgBagImage.getWidth()/2 - card.icon.getWidth())/2, currentY + (GameAssets.bgBagImage.getHeight() - card.icon.getHeight())/2, 0);
								if(!isItemUsable(card)){
									g.setClip(-2 + i * (GameAssets.bgBagImage.getWidth()/2) + 4, currentY + 4, GameAssets.bgBagImage.getWidth()/2 - 8, GameAssets.bgBagImage.getHeight() - 8);
									g.drawImage(GameAssets.blankImage, -2 + i * (GameAssets.bgBagImage.getWidth()/2) + 4, currentY + 4, 0);
									g.setClip(0, 0, 176, 208);
								}
								if(temp2.slot > 0){
									Fonts.yellow.drawString(g, String.valueOf(temp2.slot), -2 + i * (GameAssets.bgBagImage.getWidth()/2) + GameAssets.bgBagImage.getWidth()/4, currentY + (GameAssets.bgBagImage.getHeight() - Fonts.yellow.ascent)/2, Graphics.HCENTER);
								}
							}
						}
					}
				}
			}
			// Labels each cell with its shortcut key, at the bottom right 4 px inside the cell.
			Fonts.small.drawString(g, keyLabels[i], -2 + (i+1)* (GameAssets.bgBagImage.getWidth()/2) - 4, currentY + GameAssets.bgBagImage.getHeight() - 3, Graphics.RIGHT | Graphics.BOTTOM);
		}
		// These icons are drawn after the loop, so they appear over anything placed in columns 0
		// and 5.
		g.drawImage(GameAssets.iconAttackImage, -2 + (GameAssets.bgBagImage.getWidth()/2 - GameAssets.iconAttackImage.getWidth())/2, currentY + (GameAssets.bgBagImage.getHeight()-GameAssets.iconAttackImage.getHeight())/2, 0);
		g.drawImage(GameAssets.iconEscapeImage, -2 + 5*(GameAssets.bgBagImage.getWidth()/2) + (GameAssets.bgBagImage.getWidth()/2 - GameAssets.iconEscapeImage.getWidth())/2, currentY + (GameAssets.bgBagImage.getHeight()-GameAssets.iconEscapeImage.getHeight())/2, 0);
		
		// Same wrap rule going down, so row 2 goes to row 0.
		int nextRow = (selectedRow + 1) > 2 ? 0 : (selectedRow + 1);
		if(playerSide.info.hasRow((byte)nextRow)){
			DrawUtil.drawTransformedImage(g, GameAssets.arrowSelImage, 88 - GameAssets.arrowSelImage.getHeight()/2, currentY + GameAssets.bgBagImage.getHeight(), DrawUtil.ROTATE_270);
		}
	}
	
	/**
	 * Writes the bottom line of the screen. Columns 0 and 5 show fixed status texts; other columns
	 * show the selected card's or skill's name and scrolling description.
	 */
	private void drawTitle(Graphics g){
		int textY = 208 - Fonts.title.ascent;
		switch(selectedColumn){
		case 0:
			Fonts.title.drawString(g, GameText.getBattleStatus((byte)0), 88, textY, Graphics.HCENTER);
			break;
		case 5:
			Fonts.title.drawString(g, GameText.getBattleStatus((byte)1), 88, textY, Graphics.HCENTER);
			break;
		default:
			if(selectedCard != null){
				if(!StringUtil.isEmpty(selectedCard.name)){
					String temp = selectedCard.name;
					if(StringUtil.isEmpty(selectedCard.description)){
						Fonts.small.drawString(g, temp, 88, textY, Graphics.HCENTER);
					}else{
						// When there is a description, the name takes a colon and moves one
						// small-font line higher, left aligned, so the description can scroll
						// along the bottom line.
						temp += ":";
						Fonts.small.drawString(g, temp, 5, textY - Fonts.small.ascent, Graphics.LEFT);
					}
				}
				if(!StringUtil.isEmpty(selectedCard.description)){
					descriptionLabel.drawScroll(g, 5, textY, 166);
				}
			}else if(selectedEntry != null){
				if(!StringUtil.isEmpty(selectedEntry.name)){
					String temp = selectedEntry.name;
					if(StringUtil.isEmpty(selectedEntry.description)){
						Fonts.small.drawString(g, temp, 88, textY, Graphics.HCENTER);
					}else{
						temp += ":";
						Fonts.small.drawString(g, temp, 5, textY - Fonts.small.ascent, Graphics.LEFT);
					}
				}
				// Skill descriptions are checked through the label itself, which updateSelection
				// leaves null when the description is empty.
				if(descriptionLabel != null)
					descriptionLabel.drawScroll(g, 5, textY, 166);
			}
			break;
		}
	}
	
	/**
	 * Draws the player panel at the top left and a mirrored copy for the opponent at the top
	 * right. Each panel has hp, mp and experience bars, level, name and buff icons.
	 */
	private void drawStats(Graphics g){
		g.drawImage(GameAssets.statusImage, 0, 0, 0);
		
		// Bars are at most 47 px long, using gauge = value * 47 / max. For example, hp 30 of 60
		// gives 1410 / 60 = 23 px.
		int gauge = 0; // hp
		if(GameState.currentScreen.stats.maxHp > 0){
			gauge = GameState.currentScreen.stats.hp * 47/GameState.currentScreen.stats.maxHp;
		}
		// Each bar is three one-pixel rows, each in its own colour.
		DrawUtil.fillRect(g, 14199692, 17, 11, gauge, 1);
		DrawUtil.fillRect(g, 16724736, 17, 12, gauge, 1);
		DrawUtil.fillRect(g, 13369395, 17, 13, gauge, 1);

		if(GameState.currentScreen.stats.maxMp > 0){
			gauge = GameState.currentScreen.stats.mp * 47/GameState.currentScreen.stats.maxMp;
		}else
			gauge = 0;
		// Classes 1 and 3 share one mp bar colouring; every other class uses the second set.
		if(GameState.currentScreen.classId == 1){
			DrawUtil.fillRect(g, 15714443, 17, 17, gauge, 1);
			DrawUtil.fillRect(g, 16753152, 17, 18, gauge, 1);
			DrawUtil.fillRect(g, 11957250, 17, 19, gauge, 1);
		}else if(GameState.currentScreen.classId == 3){
			DrawUtil.fillRect(g, 15714443, 17, 17, gauge, 1);
			DrawUtil.fillRect(g, 16753152, 17, 18, gauge, 1);
			DrawUtil.fillRect(g, 11957250, 17, 19, gauge, 1);
		}else{
			DrawUtil.fillRect(g, 9090522, 17, 17, gauge, 1);
			DrawUtil.fillRect(g, 4031681, 17, 18, gauge, 1);
			DrawUtil.fillRect(g, 3238555, 17, 19, gauge, 1);
		}
		
		if(GameState.currentScreen.stats.maxExp > 0){
			gauge = GameState.currentScreen.stats.experience * 47/GameState.currentScreen.stats.maxExp;
		}else
			gauge = 0;
		DrawUtil.fillRect(g, 11786635, 17, 23, gauge, 1);
		DrawUtil.fillRect(g, 8503358, 17, 24, gauge, 1);
		DrawUtil.fillRect(g, 6855218, 17, 25, gauge, 1);
		
		Fonts.title.drawString(g, "LV " + GameState.currentScreen.level, 4, 2, Graphics.LEFT);
		if(playerNameLabel != null){
			playerNameLabel.drawScroll(g, 30, 0, 48);
			
		}else{
			Fonts.title.drawString(g, GameState.currentScreen.name.toUpperCase(), 30, 0, Graphics.LEFT);
		}
		// Player buff icons run left to right below the header, one row for every cardsPerRow
		// icons, rounded up. For example, 9 icons with 7 per row make 2 rows.
		int currentX = 0, currentY = 0;
		currentX = 0;
		currentY = GameAssets.bgLabelImage.getHeight() + GameAssets.bgLineImage.getHeight() + 2;
		Asset item, temp;
		for(int i = 0; i < (GameState.currentScreen.getAssetCount()%cardsPerRow != 0 ? GameState.currentScreen.getAssetCount()/cardsPerRow + 1 : GameState.currentScreen.getAssetCount()/cardsPerRow); i++){
			for(int j = 0; j < cardsPerRow; j++){
				if((i*cardsPerRow+j) < GameState.currentScreen.getAssetCount()){
					item = GameState.currentScreen.getAsset(i*cardsPerRow+j);
					// The icon image comes from the session asset with the same frameIndex. Images
					// that are missing are skipped and do not advance x.
					if((temp = host.session.findAsset(item.frameIndex)).image != null){
						g.drawImage(temp.image, currentX, currentY + (i * 14), 0);
						// A nonzero position is drawn as a number at the icon's bottom right.
						if(item.position > 0)
							Fonts.title.drawString(g, String.valueOf(item.position), currentX + temp.image.getWidth(), currentY + (i * 14) + temp.image.getHeight() - Fonts.title.ascent, Graphics.RIGHT);
						currentX += temp.image.getWidth();
					}
				}
			}
		}
		
		// The opponent's bars grow leftward from x 159, so each bar starts at 159 - gauge.
		DrawUtil.drawTransformedImage(g, GameAssets.statusImage, 176 - GameAssets.statusImage.getWidth(), 0, DrawUtil.FLIP_HORIZONTAL);
		if(opponentSide.info.stats.maxHp > 0){
			gauge = opponentSide.info.stats.hp * 47/opponentSide.info.stats.maxHp;
		}
		DrawUtil.fillRect(g, 14199692, 159 - gauge, 11, gauge, 1);
		DrawUtil.fillRect(g, 16724736, 159 - gauge, 12, gauge, 1);
		DrawUtil.fillRect(g, 13369395, 159 - gauge, 13, gauge, 1);
		
		if(opponentSide.info.stats.maxMp > 0){
			gauge = opponentSide.info.stats.mp * 47/opponentSide.info.stats.maxMp;
		}else
			gauge = 0;
		if(opponentSide.info.classId == 1){
			DrawUtil.fillRect(g, 15714443, 159 - gauge, 17, gauge, 1);
			DrawUtil.fillRect(g, 16753152, 159 - gauge, 18, gauge, 1);
			DrawUtil.fillRect(g, 11957250, 159 - gauge, 19, gauge, 1);
		}else if(opponentSide.info.classId == 3){
			DrawUtil.fillRect(g, 15714443, 159 - gauge, 17, gauge, 1);
			DrawUtil.fillRect(g, 16753152, 159 - gauge, 18, gauge, 1);
			DrawUtil.fillRect(g, 11957250, 159 - gauge, 19, gauge, 1);
		}else {
			DrawUtil.fillRect(g, 9090522, 159 - gauge, 17, gauge, 1);
			DrawUtil.fillRect(g, 4031681, 159 - gauge, 18, gauge, 1);
			DrawUtil.fillRect(g, 3238555, 159 - gauge, 19, gauge, 1);
		}
		Fonts.title.drawString(g, "LV " + opponentSide.info.level, 172, 2, Graphics.RIGHT);
		if(!StringUtil.isEmpty(opponentSide.info.name)){
			if(opponentNameLabel != null)
				opponentNameLabel.drawScroll(g, 98, 0, 48);
			else
				Fonts.title.drawString(g, opponentSide.info.name.toUpperCase(), 146, 0, Graphics.RIGHT);
		}
		// Opponent icons are placed right to left starting at the screen edge, x 176. x moves
		// before each draw so every icon ends where the previous one began.
		currentX = 176;
		currentY = GameAssets.bgLabelImage.getHeight() + GameAssets.bgLineImage.getHeight() + 2;
		for(int i = 0; i < (opponentSide.info.getAssetCount()%cardsPerRow != 0 ? opponentSide.info.getAssetCount()/cardsPerRow + 1 : opponentSide.info.getAssetCount()/cardsPerRow); i++){
			for(int j = 0; j < cardsPerRow; j++){
				if((i*cardsPerRow+j) < opponentSide.info.getAssetCount()){
					item = opponentSide.info.getAsset(i*cardsPerRow+j);
					if((temp = host.session.findAsset(item.frameIndex)).image != null){
						currentX -= temp.image.getWidth();
						g.drawImage(temp.image, currentX, currentY + (i * 14), 0);
						if(item.position > 0)
							Fonts.title.drawString(g, String.valueOf(item.position), currentX + temp.image.getWidth(), currentY + (i * 14) + temp.image.getHeight() - Fonts.title.ascent, Graphics.RIGHT);
					}
				}
			}
		}		
	}
	
	/**
	 * Loads each side's alternate sprite data for battle, puts both in state 1, and faces the
	 * player with direction 0 and the opponent with direction 4. reset loads the normal data back
	 * for the player.
	 */
	private void resetSides(){
		EffectRenderer.loadEntry(playerSide.getSpriteKey(), GameState.currentScreen.sprite.openAltData(), 
				GameState.currentScreen.sprite.altImage);
		playerSide.setState((byte)1);
		playerSide.setDirection((byte)0);
		EffectRenderer.loadEntry(opponentSide.getSpriteKey(), 
				opponentSide.info.sprite.openAltData(), 
				opponentSide.info.sprite.altImage);
		opponentSide.setState((byte)1);
		opponentSide.setDirection((byte)4);
	}

	/**
	 * Only columns 1 to 4 change the selection. In columns 0 and 5 the old fields stay set, but
	 * drawTitle and confirmSelection check the column first and ignore them.
	 */
	private void updateSelection(){
		if(selectedColumn > 0 && selectedColumn < 5){
			selectedEntry = null;
			selectedCard = null;
			Graphic card;
			if((card = playerSide.info.findItemAt(selectedColumn, selectedRow)) == null){
				// check for skills
				SpriteTemplate temp;
				// With neither a card nor a skill in the cell, both selections stay null and no
				// description is shown.
				if((temp = playerSide.info.findSpriteAt(selectedColumn, selectedRow)) == null){
					descriptionLabel = null;
					return;
				}
				selectedEntry = host.session.findTemplate(temp.width);
				if(!StringUtil.isEmpty(selectedEntry.description)){
					descriptionLabel = new ScrollingText(Fonts.white, selectedEntry.description, 176, 208);
				}else
					descriptionLabel = null;
			}else{
				ItemData temp;
				// A card counts as selected only when it has an effectHandle; otherwise the cell
				// behaves as empty.
				if((temp = card.effectHandle) != null){
					selectedCard = card;
					if(!StringUtil.isEmpty(card.description))
						descriptionLabel = new ScrollingText(Fonts.white, card.description, 176, 208);
					else
						descriptionLabel = null;
				}else
					descriptionLabel = null;
			}
		}
	}
	
	/**
	 * Runs one step of the turn per frame. Most states wait until the sprites involved report
	 * isIdle, so an animation finishes before the next effect or request starts.
	 */
	private void updateTurnState(){
		switch(state){
		// Reached once the battle is over. Both sprites must be idle before leaving. With a result
		// above 0 the outcome is sent as 4008, and the screen waits in WAIT_BEGIN_BATTLE until
		// onMessage resets it. With 0 it resets directly. The waiting box replaces only the escape
		// question (result 3); YOU WIN and YOU LOSE stay up over the map until OK.
		case WAIT_RETURN_RESULT:
			if(playerSide.isIdle() && opponentSide.isIdle()){
				if(GameState.menuState > 0){
					state = WAIT_BEGIN_BATTLE;
					host.request((byte)0, true, GameState.menuState == 3, (short)4008, GameState.serverUrl);
					return;
				}
				reset();
				return;
			}
			break;
		// A disabled player loses the turn. The opponent's effects tick here exactly as in
		// STATE_INVADER_ACTION, except that mp regeneration always applies, and the round goes
		// straight on to the 4006 request.
		case STATE_PLAYER_ATTACK:
			if(BattleFormula.isDisabled(playerSide.info)){
				if(opponentSide.info.stats.hp <= 0){
					goToResult((byte)1);
					return;
				}
				// applyEffects returns one hp change per active effect, or null. Nonzero entries
				// are added to hp and shown as numbers. For example, hp 40, regeneration 5 and
				// effects {-20, 0} give 25, with one -20 number shown.
				int[] itemEffects = BattleFormula.applyEffects(opponentSide.info, playerSide.info);
				int mod1 = BattleFormula.hpRegen(opponentSide.info);
				int mod2 = BattleFormula.mpRegen(opponentSide.info);
				int newHp = opponentSide.info.stats.hp + mod1;
				int newMp = opponentSide.info.stats.mp + mod2;
				// When there are effect numbers, the next state is STATE_INVADER_FINAL_ACTION, so
				// the numbers can play before expireEffects runs and the result is requested.
				if(itemEffects != null){
					Vector items = new Vector();
					for(int i = 0; i < itemEffects.length; i++){
						if(itemEffects[i] != 0){
							newHp += itemEffects[i];
							items.addElement(new ModifierValue(itemEffects[i], (byte)1, false));
						}
					}
					opponentSide.showEffects(null, items);
					state = STATE_INVADER_FINAL_ACTION;
				}
				// hp and mp are clamped into 0 to max before they are stored.
				if(newHp < 0){
					newHp = 0;
				} else if(newHp > opponentSide.info.stats.maxHp){
					newHp = opponentSide.info.stats.maxHp;
				}
				if(newMp < 0){
					newMp = 0;
				}else if(newMp > opponentSide.info.stats.maxMp){
					newMp = opponentSide.info.stats.maxMp;
				}
				opponentSide.info.stats.hp = newHp;
				opponentSide.info.stats.mp = newMp;
				// With no effect numbers there is nothing to wait for. The opponent's death is
				// checked, and otherwise request 4006 goes out at once; its reply moves the state
				// on.
				if(itemEffects == null){
					if(opponentSide.info.stats.hp <= 0){
						goToResult((byte)1);
						break;
					}
					state = STATE_REQ_RESULT;
					host.request((byte)0, true, false, (short)4006, GameState.serverUrl);
				}
				return;
			}
			// After 55000 ms without a choice, a basic attack is made as if column 0 had been
			// confirmed.
			if(System.currentTimeMillis() - stateStartTime >= 55000L){
				// the player took too long: attack automatically
				confirmSelection((byte)0);
				return;
			}
			break;
		// Starts the animations for the player's action once the player is idle. The staged
		// numbers, text and target animation are then moved onto the opponent and the staging
		// fields cleared for the next action.
		case STATE_PLAYER_ACTION:
			if(playerSide.isIdle()){ // play appropriate animations
				switch (subMode) {
				case SUBMODE_ATTACK:
					playerSide.playAttack();
					switch(resultType){
					case RESULT_HIT:
						opponentSide.playHit();
						break;
					case RESULT_MISS:
					case RESULT_COUNTER:
						opponentSide.playEvade();
						break;
					}
					break;
				case SUBMODE_ITEM:
				case SUBMODE_REWARD:
					switch(resultType){
					case RESULT_HIT:
						opponentSide.playHit();
						break;
					case RESULT_MISS:
					case RESULT_COUNTER:
						opponentSide.playEvade();
						break;
					}
					break;
				}
				opponentSide.showEffects(resultText, pendingItems);
				resultText = null;
				if(pendingItems != null) pendingItems.removeAllElements();
				if(pendingAnimation != null){
					opponentSide.animation = pendingAnimation;
				}
				pendingAnimation = null;
				state = STATE_INVADER_ACTION;
				// The new hp takes effect only here, as the reaction starts, not when the action
				// was resolved.
				opponentSide.info.stats.hp = remainingHp;
			}
			// falls through
		case STATE_INVADER_ACTION:
			// Runs only after both the player's action and the opponent's reaction have finished
			// playing. A dead opponent ends the battle as a win with result 1.
			if(playerSide.isIdle() && opponentSide.isIdle()){
				if(opponentSide.info.stats.hp <= 0){
					goToResult((byte)1);
					return;
				}
				int[] itemEffects = BattleFormula.applyEffects(opponentSide.info, playerSide.info);
				int mod1 = BattleFormula.hpRegen(opponentSide.info);
				int mod2 = 0;
				// useBonusOnReplay comes from the last replayed opponent action; after a replayed
				// skill the opponent gets no mp regeneration.
				if(useBonusOnReplay)
					mod2 = BattleFormula.mpRegen(opponentSide.info);
				int newHp = opponentSide.info.stats.hp + mod1;
				int newMp = opponentSide.info.stats.mp + mod2;
				if(itemEffects != null){
					Vector items = new Vector();
					for(int i = 0; i < itemEffects.length; i++){
						if(itemEffects[i] != 0){
							newHp += itemEffects[i];
							items.addElement(new ModifierValue(itemEffects[i], (byte)1, false));
						}
					}
					opponentSide.showEffects(null, items);
					state = STATE_INVADER_FINAL_ACTION;
				}
				if(newHp < 0){
					newHp = 0;
				} else if(newHp > opponentSide.info.stats.maxHp){
					newHp = opponentSide.info.stats.maxHp;
				}
				if(newMp < 0){
					newMp = 0;
				}else if(newMp > opponentSide.info.stats.maxMp){
					newMp = opponentSide.info.stats.maxMp;
				}
				opponentSide.info.stats.hp = newHp;
				opponentSide.info.stats.mp = newMp;
				if(itemEffects == null){
					if(opponentSide.info.stats.hp <= 0){
						goToResult((byte)1);
						break;
					}
					state = STATE_REQ_RESULT;
					host.request((byte)0, true, false, (short)4006, GameState.serverUrl);
				}
				return;
			}
			break;
		// Runs after the opponent's effect numbers have played. Those effects are expired, and
		// unless the opponent died, the result is requested.
		case STATE_INVADER_FINAL_ACTION:
			if(playerSide.isIdle() && opponentSide.isIdle()){
				BattleFormula.expireEffects(opponentSide.info, false);
				if(opponentSide.info.stats.hp <= 0){
					goToResult((byte)1);
					return;
				}
				state = STATE_REQ_RESULT;
				host.request((byte)0, true, false, (short)4006, GameState.serverUrl);
				return;
			}
			break;
		// Waits for the 4006 reply. onMessage moves to STATE_GET_RESULT on code 1; code 2 leaves
		// the screen here.
		case STATE_REQ_RESULT:
			return;
		// Modes 7, 11 and 12 replay the opponent's action as recorded in GameState.unit. For any
		// other mode, including 6 set when a result request succeeds, the state stays here and is
		// re-checked every frame until the mode becomes one of those three.
		case STATE_GET_RESULT:
			// Mode 1 replays an attack, 2 a skill through applyReward, and 3 an item through
			// applyItems. Any other mode plays no effect and keeps the player's hp, since
			// remainingHp is set to it.
			switch(GameState.unit.state){
			case 7:
			case 11:
			case 12:
				switch(GameState.unit.mode){
				case 1:
					replayAttack(opponentSide, playerSide);
					subMode = SUBMODE_ATTACK;
					useBonusOnReplay = true;
					break;
				case 2:
					applyReward(opponentSide, playerSide);
					subMode = SUBMODE_REWARD;
					useBonusOnReplay = false;
					break;
				case 3:
					applyItems(opponentSide, playerSide);
					subMode = SUBMODE_ITEM;
					useBonusOnReplay = true;
					break;
				default:
					subMode = SUBMODE_ATTACK;
					useBonusOnReplay = true;
					remainingHp = playerSide.info.stats.hp;
					break;
				}
				state = STATE_FINAL_PLAYER_ACTION;
				break;
			}
			return;
		// Mirrors STATE_PLAYER_ACTION with the roles swapped. It waits only for the opponent to be
		// idle, because the opponent is the one acting.
		case STATE_FINAL_PLAYER_ACTION:
			if(opponentSide.isIdle()){
				switch (subMode) {
				case SUBMODE_ATTACK:
					opponentSide.playAttack();
					switch(resultType){
					case RESULT_HIT:
						playerSide.playHit();
						break;
					case RESULT_MISS:
					case RESULT_COUNTER:
						playerSide.playEvade();
						break;
					}
					break;
				case SUBMODE_ITEM:
				case SUBMODE_REWARD:
					switch(resultType){
					case RESULT_HIT:
						playerSide.playHit();
						break;
					case RESULT_MISS:
					case RESULT_COUNTER:
						playerSide.playEvade();
						break;
					}
					break;
				}
				playerSide.showEffects(resultText, pendingItems);
				resultText = null;
				if(pendingItems != null) pendingItems.removeAllElements();
				if(pendingAnimation != null){
					playerSide.animation = pendingAnimation;
				}
				pendingAnimation = null;
				state = STATE_FINAL_PLAYER_REACTION;
				playerSide.info.stats.hp = remainingHp;
			}
			// falls through
		case STATE_FINAL_PLAYER_REACTION:
			// Ticks the player's regeneration and effects at the end of the round. mp regeneration
			// is skipped when the player's own action this round was a skill.
			if(playerSide.isIdle() && opponentSide.isIdle()){
				int mod1 = BattleFormula.hpRegen(playerSide.info);
				int mod2 = 0;
				if(useBonus)
					mod2 = BattleFormula.mpRegen(playerSide.info);
				int newHp = playerSide.info.stats.hp + mod1;
				int newMp = playerSide.info.stats.mp + mod2;
				int[] itemEffects;
				if((itemEffects = BattleFormula.applyEffects(playerSide.info, opponentSide.info)) != null){
					Vector items = new Vector();
					for(int i = 0; i < itemEffects.length; i++){
						if(itemEffects[i] != 0){
							newHp += itemEffects[i];
							items.addElement(new ModifierValue(itemEffects[i], (byte)1, false));
						}
					}
					playerSide.showEffects(null, items);
					state = STATE_END_ROUND;
				}
				if(newHp < 0){
					newHp = 0;
				} else if(newHp > playerSide.info.stats.maxHp){
					newHp = playerSide.info.stats.maxHp;
				}
				if(newMp < 0){
					newMp = 0;
				}else if(newMp > playerSide.info.stats.maxMp){
					newMp = playerSide.info.stats.maxMp;
				}
				playerSide.info.stats.hp = newHp;
				playerSide.info.stats.mp = newMp;
				// With no effect numbers to play, the round ends here. unit.state 11 shows message
				// 82 and 12 shows message 83, each followed by reset; otherwise the round counter,
				// the unit record, the round formulas and the timer are all renewed for the next
				// turn.
				if(itemEffects == null){
					switch(GameState.unit.state){
					case 11:
						host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)82), (byte)0);
						reset();
						return;
					case 12:
						host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)83), (byte)0);
						reset();
						return;
					default:
						GameState.roundNumber++;
						state = STATE_PLAYER_ATTACK;
						GameState.unit.resetForBattle();
						BattleFormula.endRound(playerSide.info);
						stateStartTime = System.currentTimeMillis();
						break;
					}
				}
				return;
			}
			break;
		// Runs after the player's effect numbers have played. Player effects expire, then the
		// round ends with the same three outcomes as the no-effects path above.
		case STATE_END_ROUND:
			if(playerSide.isIdle() && opponentSide.isIdle()){
				BattleFormula.expireEffects(playerSide.info, true);
				switch(GameState.unit.state){
				case 11:
					host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)82), (byte)0);
					reset();
					return;
				case 12:
					host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)83), (byte)0);
					reset();
					return;
				default:
					GameState.roundNumber++;
					state = STATE_PLAYER_ATTACK;
					GameState.unit.resetForBattle();
					BattleFormula.endRound(playerSide.info);
					stateStartTime = System.currentTimeMillis();
					break;
				}
				// Skill ids recorded through GameState.unit.addBuff (cards with target 3) are
				// learned here.
				for(int i = 0; i < GameState.unit.getBuffCount(); i++){
					int skillId = GameState.unit.getBuff(i);
					playerSide.info.addEffectType((short) skillId);
				}
			}
			break;
		}
	}
	
	/**
	 * Result 1 records a win in menuState and result 2 a loss; both show their message and wait in
	 * WAIT_RETURN_RESULT until the sprites idle. Result 3 only opens the escape prompt and leaves
	 * state unchanged.
	 */
	private void goToResult(byte result){
		switch(result){
		case 1:
			GameState.menuState = result;
			state = WAIT_RETURN_RESULT;
			host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)82), (byte)0);
			return;
		case 2:
			GameState.menuState = result;
			state = WAIT_RETURN_RESULT;
			playerSide.enterIdle();
			host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)83), (byte)0);
			return;
		case 3:
			host.dialog = new MessageBox(host, GameText.getPromptMessage((byte)15), (byte)2);
			break;
		}
	
	}
	
	/**
	 * Input counts only in PHASE_BATTLE_GO, while STATE_PLAYER_ATTACK waits for a choice,
	 * unit.state is 7, and the player is not disabled.
	 */
	private boolean isPlayerTurn(){
		if(GameState.unit.state == 7 && phase == PHASE_BATTLE_GO 
				&& state == STATE_PLAYER_ATTACK && !BattleFormula.isDisabled(playerSide.info))
			return true;
		return false;
	}

	/**
	 * Left and right wrap the column from 0 to 5. Up and down change the row only onto rows that
	 * exist. Fire confirms the current column, and any other key is passed to handleKey.
	 */
	public void keyPressed(int keyCode) {
		if(!isPlayerTurn())
			return;
		 if(Fonts.isLeft(keyCode, false)){
			selectedColumn--;
			if(selectedColumn < 0)
				selectedColumn = 5;
			updateSelection();
			return;
		}else if(Fonts.isRight(keyCode, false)){
			selectedColumn++;
			if(selectedColumn > 5)
				selectedColumn = 0;
			updateSelection();
			return;
		}else if(Fonts.isUp(keyCode, false)){
			// prevRow uses the same wrap as the arrow in drawBoard, so the arrow shows exactly
			// when this move is allowed.
			int prevRow = (selectedRow - 1) < 0 ? 2 : (selectedRow - 1);
			if(playerSide.info.hasRow((byte)prevRow)){
				selectedRow--;
				if(selectedRow < 0)
					selectedRow = 2;
				updateSelection();
			}
			return;
		}else if(Fonts.isDown(keyCode, false)){
			int nextRow = (selectedRow + 1) > 2 ? 0 : (selectedRow + 1);
			if(playerSide.info.hasRow((byte)nextRow)){
				selectedRow++;
				if(selectedRow > 2)
					selectedRow = 0;
				updateSelection();
			}
			return;
		}else if(Fonts.isFire(keyCode, true)){
			confirmSelection(selectedColumn);
			return;
		}
		handleKey(keyCode);
	}
	
	/**
	 * Each shortcut key selects and confirms in one press. Columns 0 and 5 skip updateSelection
	 * because neither uses a card or skill.
	 */
	private void handleKey(int keyCode){
		switch(keyCode){
		case Canvas.KEY_POUND:
			selectedColumn = 5;
			confirmSelection(selectedColumn);
			break;
		case Canvas.KEY_STAR:
			selectedColumn = 4;
			updateSelection();
			confirmSelection(selectedColumn);
			break;
		case Canvas.KEY_NUM1:
			selectedColumn = 0;
			confirmSelection(selectedColumn);
			break;
		case Canvas.KEY_NUM3:
			selectedColumn = 1;
			updateSelection();
			confirmSelection(selectedColumn);
			break;
		case Canvas.KEY_NUM7:
			selectedColumn = 2;
			updateSelection();
			confirmSelection(selectedColumn);
			break;
		case Canvas.KEY_NUM9:
			selectedColumn = 3;
			updateSelection();
			confirmSelection(selectedColumn);
			break;
		}
	}
	
	/**
	 * The parameter hides the field of the same name. Cooldowns and mp are checked before anything
	 * is recorded, so a rejected choice leaves the turn waiting for another key.
	 */
	private void confirmSelection(byte selectedColumn){
		switch(selectedColumn){
		case 0: // attack
			attack(playerSide, opponentSide);
			useBonus = true;
			state = STATE_PLAYER_ACTION;
			break;
		case 5: // escape
			goToResult((byte)3);
			break;
		default:
			if(selectedCard != null){
				// A card in cooldown, meaning its slot is above 0, is deselected and prompt 34 is
				// shown.
				if(selectedCard.effectHandle.slot > 0){ // if in cooldown
					selectedCard = null;
					host.dialog = new MessageBox(host, GameText.getPromptMessage((byte)34), (byte)0);
					return;
				}
				applyCard(playerSide, opponentSide);
				useBonus = true;
				state = STATE_PLAYER_ACTION;
			}else if(selectedEntry != null){ // attack with skill
				// The skill is in cooldown when the player's copy has a direction above 0; prompt
				// 35 is shown.
				if(playerSide.info.findSprite(selectedEntry.width).direction > 0){ // if in cooldown
					selectedEntry = null;
					host.dialog = new MessageBox(host, GameText.getPromptMessage((byte)35), (byte)0);
					return;
				}
				// spriteId is the mp cost. With mp 10 and cost 15, newMp is -5 and the skill is
				// refused with a message that depends on class: status 6 for class 1, 7 for class
				// 3, and 5 otherwise.
				int newMp = playerSide.info.stats.mp - selectedEntry.spriteId;
				String msgCode = GameText.getBattleStatus((byte)5);
				switch(playerSide.info.classId){
				case 1:
					msgCode = GameText.getBattleStatus((byte)6);
					break;
				case 3:
					msgCode = GameText.getBattleStatus((byte)7);
					break;
				}
				if(newMp < 0){
					selectedEntry = null;
					host.dialog = new MessageBox(host, msgCode, (byte)0);
					return;
				}
				applyEntry(playerSide, opponentSide);
				useBonus = false;
				state = STATE_PLAYER_ACTION;
			}
			break;
		}
	}
	
	public void keyReleased(int keyCode) {}
	public void onCommand(byte command) {}
	/**
	 * Undoes the battle setup. It restores the player's normal sprite and saved mode, adjusts mp
	 * by class, keeps the player alive, clears battle items, skills, effects and session caches,
	 * cancels request 4007 and returns to the menu. The fighter fields are null afterwards.
	 */
	public void reset(){
		GameState.battlePending = false;
		EffectRenderer.loadEntry(playerSide.getSpriteKey(), playerSide.info.sprite.openData(), playerSide.info.sprite.image);
		playerSide.setState((byte)0);
		playerSide.setMode(savedMode);
		// On leaving, class 1 ends with empty mp and class 3 with full mp; other classes keep
		// their current mp.
		switch(playerSide.info.classId){
		case 1:
			playerSide.info.stats.mp = 0;
			break;
		case 3:
			playerSide.info.stats.mp = playerSide.info.stats.maxMp;
			break;
		}
		// A player at 0 hp leaves the battle with 1 hp.
		if(playerSide.info.stats.hp <= 0){
			playerSide.info.stats.hp = 1;
		}
		
		playerSide.info.resetItems();
		playerSide.info.resetSkills();
		playerSide.info.resetEffects();
		playerSide.info.sprite.releaseAltData();
		opponentSide.info.sprite.releaseAltData();
		host.session.clearBattleData();
		host.session.clearEffects();
		host.session.clearCache();
		if(host.effect != null)
			host.effect.resetSession();
		host.session.battleState = 0;
		playerSide = null;
		opponentSide = null;
		GameState.inBattle = false;
		GameState.unit.resetAll();
		GameState.unit = null;
		if(GameState.retryRequest != null){
			GameState.retryRequest.cancel();
			GameState.retryRequest = null;
		}
		host.returnToMenu();
		host.panel = null;
		GameState.lastBattleTime = System.currentTimeMillis();
	}
	/**
	 * Becoming visible records result 3 and moves to WAIT_RETURN_RESULT, so the next idle frame
	 * sends 4008 with the waiting box. Becoming hidden sets menuState to 0, so that state would
	 * reset without a request.
	 */
	public void onVisibilityChange(boolean visible){	     
		if(visible){
			GameState.menuState = 3;
			state = WAIT_RETURN_RESULT;
		}
		else
			GameState.menuState = 0;
	}
	/**
	 * Replies are routed by protocol id. Replies with a null sender and codes not listed here are
	 * ignored.
	 */
	public void onMessage(ServerRequest sender, byte code){
		if(sender == null) return;
		switch(sender.protocolId){
		// Code 1 stores the opponent and starts setup on the next paint. Code 2 resets and then
		// shows the generic error -1. Code 3 shows message 82 and then resets.
		case 4005:
			switch(code){
			case 1:
				opponentSide = host.session.opponent;
				int textWidth = Fonts.title.textWidth(opponentSide.info.name.toUpperCase().toCharArray());
				if(textWidth > 48){
					opponentNameLabel = new ScrollingText(Fonts.title, opponentSide.info.name.toUpperCase(), 176, 208);
				}
				phase = PHASE_BATTLE_INIT;
				break;
			case 2:
				reset();
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
				break;
			case 3:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)82), (byte)0);
				reset();
				break;
			}
			break;
		// Code 1 clears the unit record, marks it with state 6 and waits for the opponent's action
		// in STATE_GET_RESULT. Code 2 changes nothing; codes 3 and 4 show message 82 or 84 and
		// reset.
		case 4006:
			switch(code){
			case 1:
				GameState.unit.resetForBattle();
				GameState.unit.state = 6;
				state = STATE_GET_RESULT;
				stateStartTime = System.currentTimeMillis();
				break;
			case 2:
				break;
			case 3:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)82), (byte)0);
				reset();
				break;
			case 4:
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)84), (byte)0);
				reset();
				break;
			}
			break;
		// Only code 1 is handled, and it ends the battle with message 84 when unit.state is 9 or
		// 10.
		case 4007:
			switch(code){
			case 1:
				switch(GameState.unit.state){
				case 9:
					host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)84), (byte)0);
					reset();
					break;
				case 10:
					host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)84), (byte)0);
					reset();
					break;
				}
				break;
			}
			break;
		// Any reply to the result request ends the battle. Code 2 also shows the generic error
		// after reset.
		case 4008:
			switch(code){
			case 1:
				reset();
				break;
			case 2:
				reset();
				host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)-1), (byte)0);
				break;
			}
			break;
		}
	}
	
	/**
	 * A skill is greyed out while the player's copy is in cooldown or when mp is below its cost.
	 * For example, mp 8 with cost 10 is unusable. A null sprite counts as usable.
	 */
	private static boolean isSkillUsable(SpriteTemplate sprite, Card card){
		if(sprite != null){
			SpriteTemplate temp;
			if((temp = card.findSprite(sprite.width)).direction > 0 || card.stats.mp < sprite.spriteId)
					return false;
		}
		return true;
	}
	
	/**
	 * Only a card whose effect slot is above 0 counts as unusable.
	 */
	private static boolean isItemUsable(Graphic card){
		if(card != null && card.effectHandle != null){
			if(card.effectHandle.slot > 0)
				return false;
		}
		return true;
	}
	
	/**
	 * Rolls the player's basic attack and records it in GameState.unit for the server. The
	 * target's new hp is only stored in remainingHp; STATE_PLAYER_ACTION applies it.
	 */
	private void attack(GameCharacter invader, GameCharacter invadee){
		subMode = SUBMODE_ATTACK;
		GameState.unit.mode = 1;
		int hitChance = BattleFormula.hitChance(invader.info, invadee.info);
		int counterActionChance = BattleFormula.criticalChance(invader.info, invadee.info);
		
		int rng;
		// The roll is 0 to 999 and is split into three bands. With hitChance 700 and
		// criticalChance 100, a roll of 650 is a normal hit, 750 a critical, and 900 a dodge.
		if((rng = Math.abs(random.nextInt()%1000)) <= hitChance){
			invader.startAttack(false);
			resultType = RESULT_HIT;
			int damage = BattleFormula.attackDamage(invader.info, invadee.info);
			// Defense and attack bonuses are computed from the base damage and added to it, and
			// the total is at least 1.
			damage += BattleFormula.defenseBonus(invadee.info, damage) + BattleFormula.attackBonus(invader.info, damage);
			if(damage < 1)
				damage = 1;
			int newHp = invadee.info.stats.hp - damage;
			if(newHp < 0){
				newHp = 0;
			} else if(newHp > invadee.info.stats.maxHp){
				newHp = invadee.info.stats.maxHp;
			}
			remainingHp = newHp;
			if(pendingItems == null){
				pendingItems = new Vector();
			}else
				pendingItems.removeAllElements();
			pendingItems.addElement(new ModifierValue(-damage, (byte)1, false));
			// The attacker gains mp for damage dealt and the target for damage taken. Each total
			// is clamped into 0 to max.
			int mp = BattleFormula.mpFromDamage(invader.info, true, damage);
			mp += invader.info.stats.mp;
			if(mp < 0){
				mp = 0;
			}else if(mp > invader.info.stats.maxMp){
				mp = invader.info.stats.maxMp;
			}
			invader.info.stats.mp = mp;
			
			mp = BattleFormula.mpFromDamage(invadee.info, false, damage);
			mp += invadee.info.stats.mp;
			if(mp < 0){
				mp = 0;
			}else if(mp > invadee.info.stats.maxMp){
				mp = invadee.info.stats.maxMp;
			}
			invadee.info.stats.mp = mp;
			GameState.unit.attack = damage;
			// stance 1 is a normal result and 2 a critical one. phase 3 marks damage and 0 a
			// dodge.
			GameState.unit.stance = 1;
			GameState.unit.phase = 3;
		}else if(rng <= (hitChance + counterActionChance)){ // critical hit
			invader.startAttack(true);
			resultType = RESULT_HIT;
			// Critical damage is doubled before the bonuses, so bonuses that scale with damage are
			// computed from the doubled value.
			int damage = BattleFormula.attackDamage(invader.info, invadee.info) * 2;
			damage += BattleFormula.defenseBonus(invadee.info, damage) + BattleFormula.attackBonus(invader.info, damage);
			if(damage < 1)
				damage = 1;
			int newHp = invadee.info.stats.hp - damage;
			if(newHp < 0){
				newHp = 0;
			} else if(newHp > invadee.info.stats.maxHp){
				newHp = invadee.info.stats.maxHp;
			}
			remainingHp = newHp;
			if(pendingItems == null){
				pendingItems = new Vector();
			}else
				pendingItems.removeAllElements();
			pendingItems.addElement(new ModifierValue(-damage, (byte)1, false));
			int mp = BattleFormula.mpFromDamage(invader.info, true, damage);
			mp += invader.info.stats.mp;
			if(mp < 0){
				mp = 0;
			}else if(mp > invader.info.stats.maxMp){
				mp = invader.info.stats.maxMp;
			}
			invader.info.stats.mp = mp;
			
			mp = BattleFormula.mpFromDamage(invadee.info, false, damage);
			mp += invadee.info.stats.mp;
			if(mp < 0){
				mp = 0;
			}else if(mp > invadee.info.stats.maxMp){
				mp = invadee.info.stats.maxMp;
			}
			invadee.info.stats.mp = mp;
			GameState.unit.attack = damage;
			GameState.unit.stance = 2;
			GameState.unit.phase = 3;
		}else{
			// A dodge changes neither hp nor mp. unit.phase 0 tells replayAttack on the other side
			// to show a dodge.
			invader.startAttack(false);
			resultType = RESULT_MISS;
			resultText = "DODGE";
			remainingHp = invadee.info.stats.hp;
			GameState.unit.attack = 0;
			GameState.unit.stance = 1;
			GameState.unit.phase = 0;
		}
	}

	/**
	 * Replays the opponent's attack from GameState.unit. stance 2 plays the critical animation.
	 * phase 3 is a hit for the recorded damage, already final, so no bonuses or mp changes are
	 * applied. Anything else is a dodge.
	 */
	private void replayAttack(GameCharacter invader, GameCharacter invadee){
		switch(GameState.unit.stance){
		case 2:
			invader.startAttack(true);
			break;
		default:
			invader.startAttack(false);
			break;
		}
		// Only phase 3 counts as a hit. Every other phase, including the 4 written by skills,
		// replays as a dodge.
		switch(GameState.unit.phase){
		case 3:
			resultType = RESULT_HIT;
			int damage = GameState.unit.attack;
			int newHp = invadee.info.stats.hp - damage;
			if(newHp < 0){
				newHp = 0;
			} else if(newHp > invadee.info.stats.maxHp){
				newHp = invadee.info.stats.maxHp;
			}
			remainingHp = newHp;
			if(pendingItems == null){
				pendingItems = new Vector();
			}else
				pendingItems.removeAllElements();
			pendingItems.addElement(new ModifierValue(-damage, (byte)1, false));
			break;
		default:
			resultType = RESULT_MISS;
			resultText = "DODGE";
			remainingHp = invadee.info.stats.hp;
			break;
		}
		
	}
	
	/**
	 * Uses the selected card on the player. Self effects take hold at once. The effect type and
	 * value are recorded in GameState.unit so the other side can replay them through applyItems.
	 */
	private void applyCard(GameCharacter invader, GameCharacter invadee){
		// Mode 3 makes the other side replay this turn through applyItems. The default phase 0
		// with stance 1 marks no hit.
		GameState.unit.mode = 3;
		GameState.unit.stance = 1;
		GameState.unit.phase = 0;
		ItemData card;
		if((card = selectedCard.effectHandle) != null){
			invader.startUseItem();
			// Kind 1 cards restore stats: rarity 11 and 15 restore hp, 12 and 16 restore mp for
			// classes 2, 4, 5 and 6, and 13, 17, 14 and 18 affect class 1. unit.element records
			// which one was applied (4 for hp, 1, 2 or 3 for mp), so applyItems can show the same
			// kind of number.
			switch(card.kind){
			case 1:
				switch(card.rarity){
				case 11:
				case 15:{
					// card.level selects the formula in computeValue. For example, level 2 with
					// health 250 and maxHp 400 restores 100.
					int damage = computeValue(card.level, card.health, invader.info.stats.maxHp);
					Vector items = new Vector();
					items.addElement(new ModifierValue(damage, (byte)1, false));
					invader.showEffects(null, items);
					GameState.unit.experience = damage;
					GameState.unit.element = 4;
					damage += invader.info.stats.hp;
					if(damage > invader.info.stats.maxHp){
						damage = invader.info.stats.maxHp;
					}
					invader.info.stats.hp = damage;
					break;
				}
				case 12:
				case 16:
					switch(invader.info.classId){
					case 2:
					case 4:
					case 5:
					case 6:{
						int mp = computeValue(card.level, card.health, invader.info.stats.maxMp);
						Vector items = new Vector();
						items.addElement(new ModifierValue(mp, (byte)2, false));
						invader.showEffects(null, items);
						GameState.unit.experience = mp;
						GameState.unit.element = 1;
						mp += invader.info.stats.mp;
						if(mp > invader.info.stats.maxMp){
							mp = invader.info.stats.maxMp;
						}
						invader.info.stats.mp = mp;
						break;
					}
					}
					// falls through
				case 13:
				case 17:
					if(invader.info.classId == 1){
						int mp = computeValue(card.level, card.health, invader.info.stats.maxMp);
						Vector items = new Vector();
						items.addElement(new ModifierValue(mp, (byte)3, false));
						invader.showEffects(null,items);
						GameState.unit.experience = mp;
						GameState.unit.element = 2;
						mp += invader.info.stats.mp;
						if(mp > invader.info.stats.maxMp){
							mp = invader.info.stats.maxMp;
						}
						invader.info.stats.mp = mp;
					}
					break;
				case 14:
				case 18:
					if(invader.info.classId == 1){
						int mp = computeValue(card.level, card.health, invader.info.stats.maxMp);
						Vector items = new Vector();
						items.addElement(new ModifierValue(mp, (byte)4, false));
						invader.showEffects(null, items);
						GameState.unit.experience = mp;
						GameState.unit.element = 3;
						mp += invader.info.stats.mp;
						if(mp > invader.info.stats.maxMp){
							mp = invader.info.stats.maxMp;
						}
						invader.info.stats.mp = mp;
					}
					break;
				}
				// Kind 1 and kind 2 cards also attach the effect asset given by price. Kind 3 only
				// records a skill id.
				addBattleItem(invader, invadee, card.price);
				break;
			case 2:
				addBattleItem(invader, invadee, card.price);
				break;
			case 3:
				int skillId = card.weight;
				GameState.unit.addBuff(skillId);
				break;
			}
			Graphic owned;
			// Counts uses of this card in GameState. The byte cast keeps the count within byte
			// range, so 127 + 1 becomes -128.
			if((owned = GameState.findItem(selectedCard.id)) == null){
				owned = new Graphic();
				owned.id = selectedCard.id;
				owned.rank = 1;
				GameState.addItem(owned);
			}else{
				owned.rank = (short)(byte)(owned.rank + 1);
			}
			invader.info.consumeItem(selectedCard.level, 1, true);
			ItemData temp;
			Graphic temp2;
			// Every card that shares the used card's level has its slot set to its stack value.
			// This starts one shared cooldown for the group.
			for(int i = 0; i < invader.info.getItemCount(); i++){
				temp2 = invader.info.getItem(i);
				if((temp = temp2.effectHandle) != null){
					if(temp2.level == selectedCard.level)
						temp.slot = temp.stack;
				}
			}
			subMode = SUBMODE_ITEM;
			// The target is untouched, so remainingHp is set to its current hp and no reaction
			// animation plays.
			resultType = 0;
			remainingHp = invadee.info.stats.hp;
		}
	}
	/**
	 * Replays a card used by the other side. target is the card user, the opponent in
	 * STATE_GET_RESULT, and source is the player. The recorded element picks which stat the
	 * recorded value restores.
	 */
	private void applyItems(GameCharacter target, GameCharacter source){
		target.startUseItem();
		int value;
		Vector items;
		switch(GameState.unit.element){
		case 1:
			value = GameState.unit.experience;
			items = new Vector();
			items.addElement(new ModifierValue(value, (byte)2, false));
			target.showEffects(null, items);
			value += target.info.stats.mp;
			if(value > target.info.stats.maxMp){
				value = target.info.stats.maxMp;
			}
			target.info.stats.mp = value;
			break;
		case 2:
			value = GameState.unit.experience;
			items = new Vector();
			items.addElement(new ModifierValue(value, (byte)3, false));
			target.showEffects(null, items);
			value += target.info.stats.mp;
			if(value > target.info.stats.maxMp){
				value = target.info.stats.maxMp;
			}
			target.info.stats.mp = value;
			break;
		case 3:
			value = GameState.unit.experience;
			items = new Vector();
			items.addElement(new ModifierValue(value, (byte)4, false));
			target.showEffects(null, items);
			value += target.info.stats.mp;
			if(value > target.info.stats.maxMp){
				value = target.info.stats.maxMp;
			}
			target.info.stats.mp = value;
			break;
		case 4:
			value = GameState.unit.experience;
			items = new Vector();
			items.addElement(new ModifierValue(value, (byte)1, false));
			target.showEffects(null, items);
			value += target.info.stats.hp;
			if(value > target.info.stats.maxHp){
				value = target.info.stats.maxHp;
			}
			target.info.stats.hp = value;
			break;
		}
		Asset item;
		// Each recorded effect asset is copied, with position taken from offset, and attached to
		// the user or the enemy by its flags. Copies unknown to the session are registered so
		// drawStats can find their images.
		for(int i = 0; i < GameState.unit.getItemCount(); i++){
			if((item = GameState.unit.getItem(i)) != null){
				Asset temp = new Asset();
				temp.frameIndex = item.frameIndex;
				temp.image = item.image;
				temp.label = item.label;
				temp.delay = item.delay;
				temp.count = item.count;
				temp.flags = item.flags;
				temp.offset = item.offset; 
				temp.position = item.offset;
				temp.group = item.group;
				temp.priority = item.priority;
				temp.width = item.width;
				temp.alpha = item.alpha;
				temp.kind = item.kind;
				temp.visible = true;
				switch(temp.flags){
				case 1: // affects user
					target.info.addEffectType(temp.delay);
					target.info.addAsset(temp);
					break;
				case 2: // affects enemy
					source.info.addEffectType(temp.delay);
					source.info.addAsset(temp);
					break;
				}
				if(host.session.findAsset(temp.frameIndex) == null)
					host.session.addAsset(temp);
			}
		}
		subMode = SUBMODE_ITEM;
		resultType = 0;
		// The player, the source, keeps the same hp, because FINAL_PLAYER_ACTION writes
		// remainingHp to the player.
		remainingHp = source.info.stats.hp;
	}

	/**
	 * Casts the selected skill: pays its mp cost, rolls success, and records the outcome in
	 * GameState.unit. Target damage goes to pendingItems and remainingHp; self effects are
	 * applied at once.
	 */
	private void applyEntry(GameCharacter invader, GameCharacter invadee){
		// Mode 2 makes the other side replay this cast through applyReward. The skill id goes in
		// defense, the mp cost in speed, and the tier in rank.
		GameState.unit.mode = 2;
		GameState.unit.defense = selectedEntry.width;
		GameState.unit.speed = selectedEntry.spriteId; // mp cost
		GameState.unit.rank = selectedEntry.tier; 
		int mp = invader.info.stats.mp - selectedEntry.spriteId;
		
		// The cost was checked in confirmSelection, so mp here is the player's mp minus a cost
		// that fits.
		if(mp < 0)
			mp = 0;
		invader.info.stats.mp = mp;
		
		Vector items = new Vector();
		if(pendingItems == null){
			pendingItems = new Vector();
		}else
			pendingItems.removeAllElements();
		// An animation with flags 1 plays on the caster at once. Any other animation waits in
		// pendingAnimation and moves to the target in the action state.
		if(selectedEntry.imageData != null && selectedEntry.mask != null){
			AnimatedSprite animation = new AnimatedSprite(selectedEntry.imageData, selectedEntry.mask);
			if(selectedEntry.flags == 1){ // played on the user
				invader.animation = animation;
			}else{
				pendingAnimation = animation;
			}
		}
		// A skill with offsetX 58 only adds the effect type given by offsetY. It does not roll and
		// does not start a cooldown, because the cooldown step sits in the else branch.
		if(selectedEntry.offsetX == 58){
			invader.info.addEffectType(selectedEntry.offsetY); // for summons
			resultType = 0;
		}else{ // regular skill
			int successChance1 = 0, successChance2 = 0;
			// hitY 0 and 1 use the attack chances and hitY 2 the support chances. Any other hitY
			// leaves both at 0, so only a roll of exactly 0 succeeds.
			switch(selectedEntry.hitY){
			case 0:
			case 1:
				successChance1 = BattleFormula.hitChance(invader.info, invadee.info);
				successChance2 = BattleFormula.criticalChance(invader.info, invadee.info);
				break;
			case 2:
				successChance1 = BattleFormula.supportHitChance(invader.info, invadee.info);
				successChance2 = BattleFormula.supportCriticalChance(invader.info, invadee.info);
				break;
			}
			int rng;
			if((rng = Math.abs(random.nextInt()%1000)) <= successChance1){ // skill success
				invader.startCast(false);
				// computeDamage gives the base and rollStat adds a roll on the skill's stat. For
				// hitY 0 the base is 0, so the roll alone sets the value.
				int damage = computeDamage(invader, invadee) + StatRoller.rollStat(invader.info.stats, selectedEntry.statType);
				switch(selectedEntry.hitY){ 
				case 0: // invader effect on invadee
				case 1:
					GameState.unit.stance = 1;
					GameState.unit.phase = 3;
					resultType = RESULT_HIT;
					damage += BattleFormula.defenseBonus(invadee.info, damage) + BattleFormula.attackBonus(invader.info, damage);
					if(damage < 1)
						damage = 1;
					GameState.unit.attack = damage;
					pendingItems.addElement(new ModifierValue(-damage, (byte)1, false)); // damage on target
					damage = invadee.info.stats.hp - damage;
					if(damage < 0){
						damage = 0;
					}
					remainingHp = damage;
					break;
				case 2: // invader effect on self
					// Level 1 heals the caster by the computed value, recorded in unit.experience
					// with phase 0. Level 2 hits the target only when the value is above 0.
					switch(selectedEntry.level){
					case 1:
						GameState.unit.stance = 1;
						GameState.unit.phase = 0;
						resultType = 0;
						GameState.unit.experience = damage;
						items.addElement(new ModifierValue(damage, (byte)1, false));
						damage += invader.info.stats.hp;
						if(damage > invader.info.stats.maxHp)
							damage = invader.info.stats.maxHp;
						invader.info.stats.hp = damage;
						GameState.unit.attack = 0;
						remainingHp = invadee.info.stats.hp;
						break;
					case 2:
						GameState.unit.stance = 1;
						if(damage > 0){
							GameState.unit.phase = 3;
							resultType = RESULT_HIT;
							damage += BattleFormula.defenseBonus(invadee.info, damage) + BattleFormula.attackBonus(invader.info, damage);
							// In this self-skill branch the total after bonuses is floored at 0,
							// not 1.
							if(damage < 0){
								damage = 0;
							}					
							GameState.unit.attack = damage;
							pendingItems.addElement(new ModifierValue(-damage, (byte)1, false)); // damage on target
							damage = invadee.info.stats.hp - damage;
							if(damage < 0){
								damage = 0;
							}
							remainingHp = damage;
						}else{
							GameState.unit.phase = 0;
							resultType = 0;
							GameState.unit.attack = 0;
							remainingHp = invadee.info.stats.hp;
						}
						break;
					}
					break;
				}
				// Each frame of a successful skill names an effect asset by its width, and that
				// asset is attached through addBattleItem.
				for(int i = 0; i < selectedEntry.frameCount(); i++){
					Asset temp;
					if((temp =  selectedEntry.getFrame(i)) != null)
						addBattleItem(invader, invadee, temp.width);
				}
			}else if(rng <= (successChance1 + successChance2)){ // critical
				invader.startCast(true);
				// The sum of base and roll is doubled before bonuses. Target damage on hitY 0 and
				// 1 is shown with the critical flag set.
				int damage = 2 * (computeDamage(invader, invadee) + StatRoller.rollStat(invader.info.stats, selectedEntry.statType));
				switch(selectedEntry.hitY){ 
				case 0:
				case 1: // invader effect on invadee
					GameState.unit.stance = 2;
					GameState.unit.phase = 3;
					resultType = RESULT_HIT;
					damage += BattleFormula.defenseBonus(invadee.info, damage) + BattleFormula.attackBonus(invader.info, damage);
					if(damage < 1)
						damage = 1;
					GameState.unit.attack = damage;
					pendingItems.addElement(new ModifierValue(-damage, (byte)1, true)); // damage on target
					damage = invadee.info.stats.hp - damage;
					if(damage < 0){
						damage = 0;
					}
					remainingHp = damage;
					break;
				case 2: // invader effect on self
					switch(selectedEntry.level){
					case 1:
						GameState.unit.stance = 2;
						GameState.unit.phase = 0;
						GameState.unit.experience = damage;
						items.addElement(new ModifierValue(damage, (byte)1, true));
						damage += invader.info.stats.hp;
						if(damage > invader.info.stats.maxHp)
							damage = invader.info.stats.maxHp;
						invader.info.stats.hp = damage;
						resultType = 0;
						remainingHp = invadee.info.stats.hp;
						break;
					case 2:
						GameState.unit.stance = 2;
						if(damage > 0){
							GameState.unit.phase = 3;
							resultType = RESULT_HIT;
							damage += BattleFormula.defenseBonus(invadee.info, damage) + BattleFormula.attackBonus(invader.info, damage);
							if(damage < 0){
								damage = 0;
							}					
							GameState.unit.attack = damage;
							pendingItems.addElement(new ModifierValue(-damage, (byte)1, false)); // damage on target
							damage = invadee.info.stats.hp - damage;
							if(damage < 0){
								damage = 0;
							}
							remainingHp = damage;
						}else{
							GameState.unit.phase = 0;
							resultType = 0;
							GameState.unit.attack = 0;
							remainingHp = invadee.info.stats.hp;
						}
						break;
					}
					break;
				}
				for(int i = 0; i < selectedEntry.frameCount(); i++){
					Asset temp;
					if((temp =  selectedEntry.getFrame(i)) != null)
						addBattleItem(invader, invadee, temp.width);
				}
			}else{ // dodge, or counteraction for support skills
				invader.startCast(false);
				GameState.unit.stance = 1;
				GameState.unit.phase = 4;
				GameState.unit.attack = 0;
				switch(selectedEntry.hitY){
				case 0:
				case 1:
					resultText = "DODGE";
					resultType = RESULT_MISS;
					break;
				case 2:
					resultType = RESULT_COUNTER;
					resultText = "COUNTERACTION";
					break;
				}
				remainingHp = invadee.info.stats.hp; // no damage
			}
			// The cooldown starts only for rolled skills. The player's copy gets direction set to
			// the skill's speed, and drawBoard, isSkillUsable and confirmSelection read it from
			// there.
			SpriteTemplate temp;
			if((temp = invader.info.findSprite(selectedEntry.width)) != null){
				temp.solid = true;
				temp.direction = selectedEntry.speed;
			}
		}
		// items holds only the self-heal number, so it is empty for other outcomes.
		invader.showEffects(null, items);
	}

	/**
	 * Replays a skill cast by the opponent: pays the recorded cost, plays its animation, and
	 * prepares the result. phase 0 heals the caster, 3 damages the target, and 4 is a dodge,
	 * or a counteraction for support skills.
	 */
	private void applyReward(GameCharacter invader, GameCharacter invadee){
		// The recorded cost is paid again on this side, so both sides' mp stays in step. The
		// result is floored at 0.
		int mp = invader.info.stats.mp - GameState.unit.speed;
		if(mp < 0)
			mp = 0;
		invader.info.stats.mp = mp;
		SpriteTemplate temp;
		Vector items = new Vector();
		// The template is looked up by the recorded skill id. Without it there is no animation,
		// and a phase 4 result falls back to a dodge.
		if((temp = host.session.findTemplate(GameState.unit.defense)) != null && temp.imageData != null && temp.mask != null){
			AnimatedSprite animation = new AnimatedSprite(temp.imageData, temp.mask);
			if(temp.flags == 1){ // played on the user
				invader.animation = animation;
			}else{
				pendingAnimation = animation;
			}
		}
		if(pendingItems == null){
			pendingItems = new Vector();
		}else
			pendingItems.removeAllElements();
		switch(GameState.unit.stance){
		case 2:
			invader.startCast(true);
			break;
		default:
			invader.startCast(false);
			break;
		}
		switch(GameState.unit.phase){
		case 0:
			int value = GameState.unit.experience;
			GameState.unit.experience = value;
			items.addElement(new ModifierValue(value, (byte)1, true));
			value += invader.info.stats.hp;
			if(value > invader.info.stats.maxHp){
				value = invader.info.stats.maxHp;
			}
			invader.info.stats.hp = value;
			resultType = 0;
			remainingHp = invadee.info.stats.hp;
			break;
		case 3:
			// The recorded damage is already final, so no bonuses or rolls are applied here.
			int damage = GameState.unit.attack;
			pendingItems.addElement(new ModifierValue(-damage, (byte)1, false)); // damage on target
			damage = invadee.info.stats.hp - damage;
			remainingHp = damage;
			resultType = RESULT_HIT;
			break;
		case 4:
			if(temp != null){
				switch(temp.hitY){
				case 2:
					resultType = RESULT_COUNTER;
					resultText = "COUNTERACTION";
					break;
				default:
					resultText = "DODGE";
					resultType = RESULT_MISS;
					break;
				}
			}else{
				resultType = RESULT_MISS;
				resultText = "DODGE";
			}
			remainingHp = invadee.info.stats.hp;
			break;
		}
		Asset item;
		// Recorded effect assets are copied and attached exactly as in applyItems, with caster and
		// target in the roles used here.
		for(int i = 0; i < GameState.unit.getItemCount(); i++){
			if((item = GameState.unit.getItem(i)) != null){
				Asset temp2 = new Asset();
				temp2.frameIndex = item.frameIndex;
				temp2.image = item.image;
				temp2.label = item.label;
				temp2.delay = item.delay;
				temp2.count = item.count;
				temp2.flags = item.flags;
				temp2.offset = item.offset; 
				temp2.position = item.offset;
				temp2.group = item.group;
				temp2.priority = item.priority;
				temp2.width = item.width;
				temp2.alpha = item.alpha;
				temp2.kind = item.kind;
				temp2.visible = true;
				switch(temp2.flags){
				case 1: // affects user
					invader.info.addEffectType(temp2.delay);
					invader.info.addAsset(temp2);
					break;
				case 2: // affects enemy
					invadee.info.addEffectType(temp2.delay);
					invadee.info.addAsset(temp2);
					break;
				}
				if(host.session.findAsset(temp2.frameIndex) == null)
					host.session.addAsset(temp2);
			}
		}
		invader.showEffects(null, items);
	}

	/**
	 * Base value for the selected skill. hitY 1 uses attack damage. hitY 2 uses the heal value at
	 * level 1 and skill damage at level 2. Each is raised to at least 1, and every other
	 * combination returns 0.
	 */
	private int computeDamage(GameCharacter invader, GameCharacter invadee){
		int damage = 0;
		switch(selectedEntry.hitY){
		case 1:
			damage = BattleFormula.attackDamage(invader.info, invadee.info);
			if(damage < 1) damage = 1;
			break;
		case 2:
			switch(selectedEntry.level){
			case 1:
				damage = BattleFormula.healValue(invader.info, selectedEntry);
				if(damage < 1) damage = 1;
				break;
			case 2:
				damage = BattleFormula.skillDamage(invader.info, invadee.info, selectedEntry);
				if(damage < 1) damage = 1;
				break;
			}
			break;
		}
		return damage;
	}

	/**
	 * Does nothing when the asset is not registered with the session. Otherwise the new effect is
	 * also recorded in GameState.unit for the other side.
	 */
	private void addBattleItem(GameCharacter invader, GameCharacter invadee, int itemId){
		Asset command;
		if((command = host.session.findAsset(itemId)) != null){
			// Only frameIndex, delay and offset, stored as position, are copied from the session
			// asset. The same new instance is attached to a character and added to the unit
			// record.
			Asset temp = new Asset();
			temp.frameIndex = command.frameIndex;
			temp.delay = command.delay;
			temp.position = command.offset;
			temp.visible = true;
			switch(command.flags){
			case 1: // affects user
				invader.info.addEffectType(command.delay);
				invader.info.addAsset(temp);
				break;
			case 2: // affects enemy
				invadee.info.addEffectType(command.delay);
				invadee.info.addAsset(temp);
				break;
			}
			GameState.unit.addItem(temp);
		}
	}
	
	
	
	/**
	 * Formula 1 returns value unchanged and formula 2 returns value per mille of max; any other
	 * formula returns 0. For example, formula 2 with value 250 and max 400 gives 100000 / 1000 =
	 * 100.
	 */
	private static int computeValue(byte formula, int value, int max){
		int result = 0;
		switch(formula){
		case 1:
			result = value;
			break;
		case 2:
			result = (max * value) / 1000;
			break;
		}
		return result;
	}
}
