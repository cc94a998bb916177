package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Battle screen driven from paint(). phase steps through the opening request and sprite setup,
 * then updateTurnState() runs the turn state machine once per frame. Server replies come through
 * onMessage.
 */
public final class BattleScreen extends BaseScreen {
	private final static byte PHASE_IDLE = -1;
	private final static byte PHASE_REQ_ATTACK = 0;
	private final static byte PHASE_BATTLE_INIT = 1;
	private final static byte PHASE_BATTLE_GO = 2;
	
	private final static byte WAIT_BEGIN_BATTLE = -2;

	private final static byte WAIT_RETURN_RESULT = -1;
	
	private final static byte STATE_PLAYER_ATTACK = 0;
	private final static byte STATE_PLAYER_ACTION = 1;
	private final static byte STATE_INVADER_ACTION = 2;
	private final static byte STATE_INVADER_FINAL_ACTION = 3;
	private final static byte STATE_REQ_RESULT = 4;
	private final static byte STATE_GET_RESULT = 5;
	private final static byte STATE_FINAL_PLAYER_ACTION = 6;
	private final static byte STATE_FINAL_PLAYER_REACTION = 7;
	private final static byte STATE_END_ROUND = 8;

	private final static byte SUBMODE_ATTACK = 0;
	private final static byte SUBMODE_ITEM = 1;
	private final static byte SUBMODE_REWARD = 2;
	
	private final static byte RESULT_HIT = 1;
	private final static byte RESULT_MISS = 2;
	private final static byte RESULT_COUNTER = 3;
	
	private String keyLabels[] = {"1", "3", "7", "9", "*", "#"};
	private byte savedMode; // previous mode of player
	private boolean useBonus = true, useBonusOnReplay = true; // whether mp regeneration applies after the player's / opponent's action
	
	private int middleHeight; // height of middle portion
	private int cardsPerRow; // max number of effect icons per row
	
	private byte selectedColumn;
	private byte selectedRow;
	private byte subMode = SUBMODE_ATTACK; // kind of the last action (attack, item, skill)
	private byte resultType = 0; // outcome of the last action (hit, dodge, counteraction)
	private Vector pendingItems = null; // numbers to show on the target
	private String resultText = null; // text to show on the target
	private AnimatedSprite pendingAnimation = null; // skill animation to play on the target
	private int remainingHp; // target hp to apply once the animations are done
	
	private CharacterRecord playerSide;
	private CharacterRecord opponentSide;
	private ScrollingText descriptionLabel;
	private Graphic selectedCard;
	private SpriteTemplate selectedEntry;
	private Random random;
	private long stateStartTime;
	private byte phase;
	private byte state;
	private ScrollingText playerNameLabel;
	private ScrollingText opponentNameLabel;
	
	public BattleScreen(GameCanvas canvas){
		super(canvas);
		
		// Height left for the battle area on the 176x208 screen once the title, two divider lines,
		// both row arrows, the slot bar and two lines of small text are taken off.
		middleHeight = 208 - GameAssets.bgLabelImage.getHeight() - 2 * GameAssets.bgLineImage.getHeight() - 2 * GameAssets.arrowSelImage.getWidth() - GameAssets.bgBagImage.getHeight() - 2 * Fonts.smallFont.height;
		cardsPerRow = 7;
		playerSide = host.session.player;
		savedMode = playerSide.mode;
		this.phase = PHASE_IDLE;
		GameState.inBattle = true;
		GameState.roundNumber = 1;
		random = new Random(System.currentTimeMillis());
		BattleFormula.init(canvas.session);

		// Mode 6 starts by replaying the opponent's action. Mode 7 lets the player act first when
		// actionType is 0. In any other mode, state keeps its default 0 (STATE_PLAYER_ATTACK) and
		// stateStartTime stays 0.
		switch(GameState.battle.mode){
		case 6:
			state = STATE_GET_RESULT;
			stateStartTime = System.currentTimeMillis();
			break;
		case 7:
			if(GameState.battle.actionType == 0){
				state = STATE_PLAYER_ATTACK;
			}else
				state = STATE_GET_RESULT;
			stateStartTime = System.currentTimeMillis();
			break;
		}
		GameState.battlePending = false;
		// Only one connection is kept. A new 4007 connection is started only if none exists or the
		// current one serves another protocol.
		if(GameState.connection == null){
			GameState.connection = new ServerRequest(host, (byte)2, false, (short)4007, GameState.unionName);
			new Thread(GameState.connection).start();
		} else if(GameState.connection.protocolId != 4007){
			GameState.connection = new ServerRequest(host, (byte)2, false, (short)4007, GameState.unionName);
			new Thread(GameState.connection).start();
		}
		int textWidth = Fonts.nameFont.stringWidth(playerSide.data.name.toUpperCase().toCharArray()); 
		// Names wider than the 48-pixel label box scroll. Narrower ones are drawn directly in
		// drawStats.
		if(textWidth > 48){
			playerNameLabel = new ScrollingText(Fonts.nameFont, playerSide.data.name.toUpperCase(), 176, 208);
		}
	}

	public void paint(Graphics g) {
		try{
			drawBoard(g);
			switch(phase){
			case PHASE_IDLE:
				// The opening request is sent once. The phase then stays at PHASE_REQ_ATTACK until
				// a 4005 reply with code 1 sets PHASE_BATTLE_INIT.
				host.request((byte)0, true, true, (short)4005, GameState.unionName);
				phase = PHASE_REQ_ATTACK;
				break;
			case PHASE_REQ_ATTACK:
				break;
			// Runs for a single frame. It puts both sprites into battle frames, with the opponent
			// facing the player, before PHASE_BATTLE_GO.
			case PHASE_BATTLE_INIT:
				GameCanvas.paintWaiting(g);
				resetSides();
				playerSide.mode = 0;
				playerSide.reloadSprite(true);
				opponentSide.mode = 4;
				opponentSide.reloadSprite(true);
				phase = PHASE_BATTLE_GO;
				break;
			case PHASE_BATTLE_GO:
				drawTitle(g);
				drawStats(g);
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

	private void drawBoard(Graphics g){
		DrawUtil.fillRect(g, 0, 0, 0, 176, 208);
	
		g.drawImage(GameAssets.bgLabelImage, 0, 0, 0);
		int currentY = GameAssets.bgLabelImage.getHeight();
		g.drawImage(GameAssets.bgLineImage, 0, currentY, 0);
		currentY += GameAssets.bgLineImage.getHeight();
		if(GameAssets.backgroundImage != null){
			g.setClip(0, currentY, 176, middleHeight);
			g.drawImage(GameAssets.backgroundImage, 0, currentY, 0);
			g.setClip(0, 0, 176, 208);
		}
		currentY += middleHeight;
		g.drawImage(GameAssets.bgLineImage, 0, currentY, 0);
		currentY += GameAssets.bgLineImage.getHeight();
		
		// Rows wrap over 0..2. The arrow appears only when the wrapped neighbour row exists, the
		// same rule keyPressed uses to move.
		int prevRow = (selectedRow - 1) < 0 ? 2 : (selectedRow - 1);
		if(playerSide.data.hasRow((byte)prevRow)){
			DrawUtil.drawTransformed(g, GameAssets.arrowSelImage, 88 - GameAssets.arrowSelImage.getHeight()/2, currentY, DrawUtil.TRANSFORM_UP);
		}
		currentY += GameAssets.arrowSelImage.getWidth();
		// Six slots: 0 is attack, 1-4 hold items or skills of the selected row, and 5 is escape.
		// Each slot is half the width of bgBagImage. Frame 1 marks the selected slot.
		for(int i = 0; i < 6; i++){
			if(selectedColumn == i){
				DrawUtil.drawFrame(g, GameAssets.bgBagImage, -2 + i * (GameAssets.bgBagImage.getWidth()/2), currentY, 2, GameAssets.bgBagImage.getWidth()/2, GameAssets.bgBagImage.getHeight(), 1);
			}else
				DrawUtil.drawFrame(g, GameAssets.bgBagImage, -2 + i * (GameAssets.bgBagImage.getWidth()/2), currentY, 2, GameAssets.bgBagImage.getWidth()/2, GameAssets.bgBagImage.getHeight(), 0);
			
			SpriteTemplate temp;
			SpriteTemplate sprite;
			for(int j = 0; j < playerSide.data.skillCount(); j++){
				if((temp = playerSide.data.getSkillAt(j)) != null){
					if((sprite = host.session.getSkill(temp.id)) != null){
						if(temp.row == selectedRow && i == temp.column){
							if(sprite.icon != null){
								g.drawImage(sprite.icon, -2 + i * (GameAssets.bgBagImage.getWidth()/2) + (GameAssets.bgBagImage.getWidth()/2 - sprite.icon.getWidth())/2, currentY + (GameAssets.bgBagImage.getHeight() - sprite.icon.getHeight())/2, 0);
								if(!isSkillUsable(sprite, playerSide.data)){
									// The blank overlay is clipped 4 pixels inside the slot so the
									// frame border stays visible. The clip is then reset to the
									// full screen.
									g.setClip(-2 + i * (GameAssets.bgBagImage.getWidth()/2) + 4, currentY + 4, GameAssets.bgBagImage.getWidth()/2 - 8, GameAssets.bgBagImage.getHeight() - 8);
									g.drawImage(GameAssets.blankImage, -2 + i * (GameAssets.bgBagImage.getWidth()/2) + 4, currentY + 4, 0);
									g.setClip(0, 0, 176, 208);
								}
								// direction holds the skill's remaining cooldown. It is drawn over
								// the icon while above 0.
								if(temp.direction > 0){
									Fonts.numberFont.drawString(g, String.valueOf(temp.direction), -2 + i * (GameAssets.bgBagImage.getWidth()/2) + GameAssets.bgBagImage.getWidth()/4, currentY + (GameAssets.bgBagImage.getHeight() - Fonts.numberFont.height)/2, Graphics.HCENTER);
								}
							}
						}
					}
				}
			}
			
			Graphic card;
			ItemData temp2;
			for(int j = 0; j < playerSide.data.itemCount(); j++){
				if((card = playerSide.data.getItemAt(j)) != null){
					if((temp2 = card.data) != null){
						if(temp2.row == selectedRow && i == temp2.column){
							if(card.icon != null){
								g.drawImage(card.icon, -2 + i * (GameAssets.bgBagImage.getWidth()/2) + (GameAssets.bgBagImage.getWidth()/2 - card.icon.getWidth())/2, currentY + (GameAssets.bgBagImage.getHeight() - card.icon.getHeight())/2, 0);
								if(!isItemUsable(card)){
									g.setClip(-2 + i * (GameAssets.bgBagImage.getWidth()/2) + 4, currentY + 4, GameAssets.bgBagImage.getWidth()/2 - 8, GameAssets.bgBagImage.getHeight() - 8);
									g.drawImage(GameAssets.blankImage, -2 + i * (GameAssets.bgBagImage.getWidth()/2) + 4, currentY + 4, 0);
									g.setClip(0, 0, 176, 208);
								}
								if(temp2.cooldown > 0){
									Fonts.numberFont.drawString(g, String.valueOf(temp2.cooldown), -2 + i * (GameAssets.bgBagImage.getWidth()/2) + GameAssets.bgBagImage.getWidth()/4, currentY + (GameAssets.bgBagImage.getHeight() - Fonts.numberFont.height)/2, Graphics.HCENTER);
								}
							}
						}
					}
				}
			}
			// keyLabels[i] is the shortcut key for slot i, matching the cases in handleKey.
			Fonts.smallFont.drawString(g, keyLabels[i], -2 + (i+1)* (GameAssets.bgBagImage.getWidth()/2) - 4, currentY + GameAssets.bgBagImage.getHeight() - 3, Graphics.RIGHT | Graphics.BOTTOM);
		}
		// The attack and escape icons are drawn after the loop, on top of slots 0 and 5.
		g.drawImage(GameAssets.iconAttackImage, -2 + (GameAssets.bgBagImage.getWidth()/2 - GameAssets.iconAttackImage.getWidth())/2, currentY + (GameAssets.bgBagImage.getHeight()-GameAssets.iconAttackImage.getHeight())/2, 0);
		g.drawImage(GameAssets.iconEscapeImage, -2 + 5*(GameAssets.bgBagImage.getWidth()/2) + (GameAssets.bgBagImage.getWidth()/2 - GameAssets.iconEscapeImage.getWidth())/2, currentY + (GameAssets.bgBagImage.getHeight()-GameAssets.iconEscapeImage.getHeight())/2, 0);
		
		int nextRow = (selectedRow + 1) > 2 ? 0 : (selectedRow + 1);
		if(playerSide.data.hasRow((byte)nextRow)){
			DrawUtil.drawTransformed(g, GameAssets.arrowSelImage, 88 - GameAssets.arrowSelImage.getHeight()/2, currentY + GameAssets.bgBagImage.getHeight(), DrawUtil.TRANSFORM_DOWN);
		}
	}
	
	private void drawTitle(Graphics g){
		int textY = 208 - Fonts.titleFont.height;
		switch(selectedColumn){
		case 0:
			Fonts.titleFont.drawString(g, GameText.getBattleStatus((byte)0), 88, textY, Graphics.HCENTER);
			break;
		case 5:
			Fonts.titleFont.drawString(g, GameText.getBattleStatus((byte)1), 88, textY, Graphics.HCENTER);
			break;
		default:
			// updateSelection creates descriptionLabel whenever the card's description is
			// non-empty. This branch relies on that and does not check it for null.
			if(selectedCard != null){
				if(!StringUtil.isEmpty(selectedCard.name)){
					String temp = selectedCard.name;
					if(StringUtil.isEmpty(selectedCard.description)){
						Fonts.smallFont.drawString(g, temp, 88, textY, Graphics.HCENTER);
					}else{
						temp += ":";
						Fonts.smallFont.drawString(g, temp, 5, textY - Fonts.smallFont.height, Graphics.LEFT);
					}
				}
				if(!StringUtil.isEmpty(selectedCard.description)){
					descriptionLabel.drawScroll(g, 5, textY, 166);
				}
			}else if(selectedEntry != null){
				if(!StringUtil.isEmpty(selectedEntry.name)){
					String temp = selectedEntry.name;
					if(StringUtil.isEmpty(selectedEntry.description)){
						Fonts.smallFont.drawString(g, temp, 88, textY, Graphics.HCENTER);
					}else{
						temp += ":";
						Fonts.smallFont.drawString(g, temp, 5, textY - Fonts.smallFont.height, Graphics.LEFT);
					}
				}
				if(descriptionLabel != null)
					descriptionLabel.drawScroll(g, 5, textY, 166);
			}
			break;
		}
	}
	
	private void drawStats(Graphics g){
		g.drawImage(GameAssets.statusFrameImage, 0, 0, 0);
		
		int gauge = 0; // hp
		if(GameState.currentScreen.stats.maxHp > 0){
			// Gauges are 47 pixels at full value. For example, hp 30 of 60 gives 30*47/60 = 23
			// pixels.
			gauge = GameState.currentScreen.stats.hp * 47/GameState.currentScreen.stats.maxHp;
		}
		DrawUtil.fillRect(g, 14199692, 17, 11, gauge, 1);
		DrawUtil.fillRect(g, 16724736, 17, 12, gauge, 1);
		DrawUtil.fillRect(g, 13369395, 17, 13, gauge, 1);

		if(GameState.currentScreen.stats.maxMp > 0){
			gauge = GameState.currentScreen.stats.mp * 47/GameState.currentScreen.stats.maxMp;
		}else
			gauge = 0;
		if(GameState.currentScreen.status == 1){
			DrawUtil.fillRect(g, 15714443, 17, 17, gauge, 1);
			DrawUtil.fillRect(g, 16753152, 17, 18, gauge, 1);
			DrawUtil.fillRect(g, 11957250, 17, 19, gauge, 1);
		}else if(GameState.currentScreen.status == 3){
			DrawUtil.fillRect(g, 15714443, 17, 17, gauge, 1);
			DrawUtil.fillRect(g, 16753152, 17, 18, gauge, 1);
			DrawUtil.fillRect(g, 11957250, 17, 19, gauge, 1);
		}else{
			DrawUtil.fillRect(g, 9090522, 17, 17, gauge, 1);
			DrawUtil.fillRect(g, 4031681, 17, 18, gauge, 1);
			DrawUtil.fillRect(g, 3238555, 17, 19, gauge, 1);
		}
		
		if(GameState.currentScreen.stats.maxExp > 0){
			gauge = GameState.currentScreen.stats.exp * 47/GameState.currentScreen.stats.maxExp;
		}else
			gauge = 0;
		DrawUtil.fillRect(g, 11786635, 17, 23, gauge, 1);
		DrawUtil.fillRect(g, 8503358, 17, 24, gauge, 1);
		DrawUtil.fillRect(g, 6855218, 17, 25, gauge, 1);
		
		Fonts.nameFont.drawString(g, "LV " + GameState.currentScreen.level, 4, 2, Graphics.LEFT);
		if(playerNameLabel != null){
			playerNameLabel.drawScroll(g, 30, 0, 48);
			
		}else{
			Fonts.nameFont.drawString(g, GameState.currentScreen.name.toUpperCase(), 30, 0, Graphics.LEFT);
		}
		int currentX = 0, currentY = 0;
		currentX = 0;
		currentY = GameAssets.bgLabelImage.getHeight() + GameAssets.bgLineImage.getHeight() + 2;
		Asset item, temp;
		// Number of icon rows is effectCount / cardsPerRow, rounded up. For example, 9 effects
		// with 7 per row give 2 rows, 14 pixels apart.
		for(int i = 0; i < (GameState.currentScreen.effectCount()%cardsPerRow != 0 ? GameState.currentScreen.effectCount()/cardsPerRow + 1 : GameState.currentScreen.effectCount()/cardsPerRow); i++){
			for(int j = 0; j < cardsPerRow; j++){
				if((i*cardsPerRow+j) < GameState.currentScreen.effectCount()){
					item = GameState.currentScreen.getEffect(i*cardsPerRow+j);
					// Every effect id must be registered with host.session.getAsset. applyItems,
					// applyReward and addBattleItem ensure or require that.
					if((temp = host.session.getAsset(item.id)).icon != null){
						currentX -= temp.icon.getWidth();
						g.drawImage(temp.icon, currentX, currentY + (i * 14), 0);
						if(item.remaining > 0)
							Fonts.nameFont.drawString(g, String.valueOf(item.remaining), currentX + temp.icon.getWidth(), currentY + (i * 14) + temp.icon.getHeight() - Fonts.nameFont.height, Graphics.RIGHT);
					}
				}
			}
		}
		
		DrawUtil.drawTransformed(g, GameAssets.statusFrameImage, 176 - GameAssets.statusFrameImage.getWidth(), 0, DrawUtil.TRANSFORM_MIRROR);
		if(opponentSide.data.stats.maxHp > 0){
			gauge = opponentSide.data.stats.hp * 47/opponentSide.data.stats.maxHp;
		}
		// The opponent's gauges grow leftward from x = 159, mirroring the player's frame.
		DrawUtil.fillRect(g, 14199692, 159 - gauge, 11, gauge, 1);
		DrawUtil.fillRect(g, 16724736, 159 - gauge, 12, gauge, 1);
		DrawUtil.fillRect(g, 13369395, 159 - gauge, 13, gauge, 1);
		
		if(opponentSide.data.stats.maxMp > 0){
			gauge = opponentSide.data.stats.mp * 47/opponentSide.data.stats.maxMp;
		}else
			gauge = 0;
		if(opponentSide.data.status == 1){
			DrawUtil.fillRect(g, 15714443, 159 - gauge, 17, gauge, 1);
			DrawUtil.fillRect(g, 16753152, 159 - gauge, 18, gauge, 1);
			DrawUtil.fillRect(g, 11957250, 159 - gauge, 19, gauge, 1);
		}else if(opponentSide.data.status == 3){
			DrawUtil.fillRect(g, 15714443, 159 - gauge, 17, gauge, 1);
			DrawUtil.fillRect(g, 16753152, 159 - gauge, 18, gauge, 1);
			DrawUtil.fillRect(g, 11957250, 159 - gauge, 19, gauge, 1);
		}else {
			DrawUtil.fillRect(g, 9090522, 159 - gauge, 17, gauge, 1);
			DrawUtil.fillRect(g, 4031681, 159 - gauge, 18, gauge, 1);
			DrawUtil.fillRect(g, 3238555, 159 - gauge, 19, gauge, 1);
		}
		Fonts.nameFont.drawString(g, "LV " + opponentSide.data.level, 172, 2, Graphics.RIGHT);
		if(!StringUtil.isEmpty(opponentSide.data.name)){
			if(opponentNameLabel != null)
				opponentNameLabel.drawScroll(g, 98, 0, 48);
			else
				Fonts.nameFont.drawString(g, opponentSide.data.name.toUpperCase(), 146, 0, Graphics.RIGHT);
		}
		currentX = 176;
		currentY = GameAssets.bgLabelImage.getHeight() + GameAssets.bgLineImage.getHeight() + 2;
		for(int i = 0; i < (opponentSide.data.effectCount()%cardsPerRow != 0 ? opponentSide.data.effectCount()/cardsPerRow + 1 : opponentSide.data.effectCount()/cardsPerRow); i++){
			for(int j = 0; j < cardsPerRow; j++){
				if((i*cardsPerRow+j) < opponentSide.data.effectCount()){
					item = opponentSide.data.getEffect(i*cardsPerRow+j);
					if((temp = host.session.getAsset(item.id)).icon != null){
						currentX -= temp.icon.getWidth();
						g.drawImage(temp.icon, currentX, currentY + (i * 14), 0);
						if(item.remaining > 0)
							Fonts.nameFont.drawString(g, String.valueOf(item.remaining), currentX + temp.icon.getWidth(), currentY + (i * 14) + temp.icon.getHeight() - Fonts.nameFont.height, Graphics.RIGHT);
					}
				}
			}
		}		
	}
	
	private void resetSides(){
		EffectRenderer.rebuild(playerSide.getSprite(), GameState.currentScreen.appearance.getBattleFrames(), 
				GameState.currentScreen.appearance.battlePalette);
		playerSide.setState((byte)1);
		playerSide.setDirection((byte)0);
		EffectRenderer.rebuild(opponentSide.getSprite(), 
				opponentSide.data.appearance.getBattleFrames(), 
				opponentSide.data.appearance.battlePalette);
		opponentSide.setState((byte)1);
		opponentSide.setDirection((byte)4);
	}

	private void updateSelection(){
		// Only slots 1-4 carry a selection. Both fields are cleared first, so at most one of
		// selectedCard and selectedEntry is set. An item in a slot takes precedence over a skill
		// there.
		if(selectedColumn > 0 && selectedColumn < 5){
			selectedEntry = null;
			selectedCard = null;
			Graphic card;
			if((card = playerSide.data.getItem(selectedColumn, selectedRow)) == null){
				// check for skills
				SpriteTemplate temp;
				if((temp = playerSide.data.getSkill(selectedColumn, selectedRow)) == null){
					descriptionLabel = null;
					return;
				}
				selectedEntry = host.session.getSkill(temp.id);
				// selectedEntry comes from host.session.getSkill and is used without a null check.
				// The session must know every skill the player holds.
				if(!StringUtil.isEmpty(selectedEntry.description)){
					descriptionLabel = new ScrollingText(Fonts.textFont, selectedEntry.description, 176, 208);
				}else
					descriptionLabel = null;
			}else{
				ItemData temp;
				if((temp = card.data) != null){
					selectedCard = card;
					if(!StringUtil.isEmpty(card.description))
						descriptionLabel = new ScrollingText(Fonts.textFont, card.description, 176, 208);
					else
						descriptionLabel = null;
				}else
					descriptionLabel = null;
			}
		}
	}
	
	private void updateTurnState(){
		switch(state){
		// Reached once the battle is over. Both sprites must be idle before leaving. With a result
		// above 0 the outcome is sent as 4008, and the screen waits in WAIT_BEGIN_BATTLE until
		// onMessage resets it. With 0 it resets directly.
		case WAIT_RETURN_RESULT:
			if(playerSide.isIdle() && opponentSide.isIdle()){
				if(GameState.battleResult > 0){
					state = WAIT_BEGIN_BATTLE;
					host.request((byte)0, true, true, (short)4008, GameState.unionName);
					return;
				}
				reset();
				return;
			}
			break;
		// If the player cannot act, its turn is skipped and the opponent's end-of-turn tick runs
		// at once. This matches STATE_INVADER_ACTION without the useBonusOnReplay check.
		case STATE_PLAYER_ATTACK:
			if(BattleFormula.isDisabled(playerSide.data)){
				if(opponentSide.data.stats.hp <= 0){
					goToResult((byte)1);
					return;
				}
				int[] itemEffects = BattleFormula.applyEffects(opponentSide.data, playerSide.data);
				int mod1 = BattleFormula.hpRegen(opponentSide.data);
				int mod2 = BattleFormula.mpRegen(opponentSide.data);
				int newHp = opponentSide.data.stats.hp + mod1;
				int newMp = opponentSide.data.stats.mp + mod2;
				// Effects that changed hp are shown as floating numbers.
				// STATE_INVADER_FINAL_ACTION then waits for them before expiring the opponent's
				// effects. With no effects, the result is requested right away.
				if(itemEffects != null){
					Vector items = new Vector();
					for(int i = 0; i < itemEffects.length; i++){
						if(itemEffects[i] != 0){
							newHp += itemEffects[i];
							items.addElement(new FloatingNumber(itemEffects[i], (byte)1, false));
						}
					}
					opponentSide.showEffects(null, items);
					state = STATE_INVADER_FINAL_ACTION;
				}
				// hp is kept within 0..maxHp. For example, hp 50 with regen 5 and an effect of -20
				// becomes 35.
				if(newHp < 0){
					newHp = 0;
				} else if(newHp > opponentSide.data.stats.maxHp){
					newHp = opponentSide.data.stats.maxHp;
				}
				if(newMp < 0){
					newMp = 0;
				}else if(newMp > opponentSide.data.stats.maxMp){
					newMp = opponentSide.data.stats.maxMp;
				}
				opponentSide.data.stats.hp = newHp;
				opponentSide.data.stats.mp = newMp;
				if(itemEffects == null){
					if(opponentSide.data.stats.hp <= 0){
						goToResult((byte)1);
						break;
					}
					state = STATE_REQ_RESULT;
					host.request((byte)0, true, false, (short)4006, GameState.unionName);
				}
				return;
			}
			// After 55 seconds without input, the default attack is used so the turn is not held
			// up.
			if(System.currentTimeMillis() - stateStartTime >= 55000L){
				// the player took too long: attack automatically
				confirmSelection((byte)0);
				return;
			}
			break;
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
				// The target's hp changes only here, after the hit or evade animation has been
				// started, so the opponent's bar does not drop before the blow is shown. attack(),
				// applyCard() and applyEntry() only store the result in remainingHp.
				opponentSide.data.stats.hp = remainingHp;
			}
			// falls through
		case STATE_INVADER_ACTION:
			if(playerSide.isIdle() && opponentSide.isIdle()){
				if(opponentSide.data.stats.hp <= 0){
					goToResult((byte)1);
					return;
				}
				int[] itemEffects = BattleFormula.applyEffects(opponentSide.data, playerSide.data);
				int mod1 = BattleFormula.hpRegen(opponentSide.data);
				int mod2 = 0;
				if(useBonusOnReplay)
					mod2 = BattleFormula.mpRegen(opponentSide.data);
				int newHp = opponentSide.data.stats.hp + mod1;
				int newMp = opponentSide.data.stats.mp + mod2;
				if(itemEffects != null){
					Vector items = new Vector();
					for(int i = 0; i < itemEffects.length; i++){
						if(itemEffects[i] != 0){
							newHp += itemEffects[i];
							items.addElement(new FloatingNumber(itemEffects[i], (byte)1, false));
						}
					}
					opponentSide.showEffects(null, items);
					state = STATE_INVADER_FINAL_ACTION;
				}
				if(newHp < 0){
					newHp = 0;
				} else if(newHp > opponentSide.data.stats.maxHp){
					newHp = opponentSide.data.stats.maxHp;
				}
				if(newMp < 0){
					newMp = 0;
				}else if(newMp > opponentSide.data.stats.maxMp){
					newMp = opponentSide.data.stats.maxMp;
				}
				opponentSide.data.stats.hp = newHp;
				opponentSide.data.stats.mp = newMp;
				if(itemEffects == null){
					if(opponentSide.data.stats.hp <= 0){
						goToResult((byte)1);
						break;
					}
					state = STATE_REQ_RESULT;
					host.request((byte)0, true, false, (short)4006, GameState.unionName);
				}
				return;
			}
			break;
		case STATE_INVADER_FINAL_ACTION:
			if(playerSide.isIdle() && opponentSide.isIdle()){
				BattleFormula.expireEffects(opponentSide.data, false);
				if(opponentSide.data.stats.hp <= 0){
					goToResult((byte)1);
					return;
				}
				state = STATE_REQ_RESULT;
				host.request((byte)0, true, false, (short)4006, GameState.unionName);
				return;
			}
			break;
		// Nothing happens while the 4006 request is open. onMessage moves on to STATE_GET_RESULT
		// when code 1 arrives.
		case STATE_REQ_RESULT:
			return;
		// Modes 7, 11 and 12 replay the opponent's action as recorded in GameState.battle. For any
		// other mode, including 6 set when a result request succeeds, the state stays here and is
		// re-checked every frame until the mode becomes one of those three.
		case STATE_GET_RESULT:
			switch(GameState.battle.mode){
			case 7:
			case 11:
			case 12:
				// actionType 1 is an attack, 2 a skill and 3 an item. useBonusOnReplay records
				// whether the opponent's last action was a skill. That decides its mp regeneration
				// in STATE_INVADER_ACTION after the player's next action.
				switch(GameState.battle.actionType){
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
				// No known action: the player's hp is kept as it is, and only the attack animation
				// is played.
				default:
					subMode = SUBMODE_ATTACK;
					useBonusOnReplay = true;
					remainingHp = playerSide.data.stats.hp;
					break;
				}
				state = STATE_FINAL_PLAYER_ACTION;
				break;
			}
			return;
		// Only the opponent needs to be idle here, because the opponent plays the action.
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
				// Mirrors the step after the player's action: the player's hp takes the value
				// prepared by the replay methods only once the opponent's action is being
				// animated.
				playerSide.data.stats.hp = remainingHp;
			}
			// falls through
		case STATE_FINAL_PLAYER_REACTION:
			// The player's mp regeneration is skipped when its own last action was a skill
			// (useBonus false).
			if(playerSide.isIdle() && opponentSide.isIdle()){
				int mod1 = BattleFormula.hpRegen(playerSide.data);
				int mod2 = 0;
				if(useBonus)
					mod2 = BattleFormula.mpRegen(playerSide.data);
				int newHp = playerSide.data.stats.hp + mod1;
				int newMp = playerSide.data.stats.mp + mod2;
				int[] itemEffects;
				if((itemEffects = BattleFormula.applyEffects(playerSide.data, opponentSide.data)) != null){
					Vector items = new Vector();
					for(int i = 0; i < itemEffects.length; i++){
						if(itemEffects[i] != 0){
							newHp += itemEffects[i];
							items.addElement(new FloatingNumber(itemEffects[i], (byte)1, false));
						}
					}
					playerSide.showEffects(null, items);
					state = STATE_END_ROUND;
				}
				if(newHp < 0){
					newHp = 0;
				} else if(newHp > playerSide.data.stats.maxHp){
					newHp = playerSide.data.stats.maxHp;
				}
				if(newMp < 0){
					newMp = 0;
				}else if(newMp > playerSide.data.stats.maxMp){
					newMp = playerSide.data.stats.maxMp;
				}
				playerSide.data.stats.hp = newHp;
				playerSide.data.stats.mp = newMp;
				// Without effects to animate, the round ends here. In modes 11 and 12 the battle
				// closes after the player's tick.
				if(itemEffects == null){
					switch(GameState.battle.mode){
					case 11:
						host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)82), (byte)0);
						reset();
						return;
					case 12:
						host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)83), (byte)0);
						reset();
						return;
					// Next round: the turn timer restarts so the 55-second limit counts from now.
					default:
						GameState.roundNumber++;
						state = STATE_PLAYER_ATTACK;
						GameState.battle.nextRound();
						BattleFormula.endRound(playerSide.data);
						stateStartTime = System.currentTimeMillis();
						break;
					}
				}
				return;
			}
			break;
		// Reached only when the player's tick showed effect numbers. This is the same round end,
		// after those effects expire.
		case STATE_END_ROUND:
			if(playerSide.isIdle() && opponentSide.isIdle()){
				BattleFormula.expireEffects(playerSide.data, true);
				switch(GameState.battle.mode){
				case 11:
					host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)82), (byte)0);
					reset();
					break;
				case 12:
					host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)83), (byte)0);
					reset();
					break;
				default:
					GameState.roundNumber++;
					state = STATE_PLAYER_ATTACK;
					GameState.battle.nextRound();
					BattleFormula.endRound(playerSide.data);
					stateStartTime = System.currentTimeMillis();
					break;
				}
				// Skill ids recorded through GameState.battle.addSkill (cards with target 3) are
				// learned here.
				for(int i = 0; i < GameState.battle.skillCount(); i++){
					int skillId = GameState.battle.getSkill(i);
					playerSide.data.learnSkill(skillId);
				}
			}
			break;
		}
	}
	
	private void goToResult(byte result){
		switch(result){
		case 1:
			GameState.battleResult = result;
			state = WAIT_RETURN_RESULT;
			host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)82), (byte)0);
			return;
		case 2:
			GameState.battleResult = result;
			state = WAIT_RETURN_RESULT;
			playerSide.runAway();
			host.dialog = new MessageBox(host, GameText.getErrorMessage((byte)83), (byte)0);
			return;
		case 3:
			host.dialog = new MessageBox(host, GameText.getPromptMessage((byte)15), (byte)2);
			break;
		}
	
	}
	
	/**
	 * Input is accepted only during the player's own turn in mode 7, after setup, and while the
	 * player is not disabled.
	 */
	private boolean isPlayerTurn(){
		if(GameState.battle.mode == 7 && phase == PHASE_BATTLE_GO 
				&& state == STATE_PLAYER_ATTACK && !BattleFormula.isDisabled(playerSide.data))
			return true;
		return false;
	}

	public void keyPressed(int keyCode) {
		if(!isPlayerTurn())
			return;
		 if(Fonts.isLeftKey(keyCode, false)){
			selectedColumn--;
			if(selectedColumn < 0)
				selectedColumn = 5;
			updateSelection();
			return;
		}else if(Fonts.isRightKey(keyCode, false)){
			selectedColumn++;
			if(selectedColumn > 5)
				selectedColumn = 0;
			updateSelection();
			return;
		}else if(Fonts.isUpKey(keyCode, false)){
			int prevRow = (selectedRow - 1) < 0 ? 2 : (selectedRow - 1);
			if(playerSide.data.hasRow((byte)prevRow)){
				selectedRow--;
				if(selectedRow < 0)
					selectedRow = 2;
				updateSelection();
			}
			return;
		}else if(Fonts.isDownKey(keyCode, false)){
			int nextRow = (selectedRow + 1) > 2 ? 0 : (selectedRow + 1);
			if(playerSide.data.hasRow((byte)nextRow)){
				selectedRow++;
				if(selectedRow > 2)
					selectedRow = 0;
				updateSelection();
			}
			return;
		}else if(Fonts.isFireKey(keyCode, true)){
			confirmSelection(selectedColumn);
			return;
		}
		handleKey(keyCode);
	}
	
	private void handleKey(int keyCode){
		switch(keyCode){
		// Slots 0 and 5 do not read the selection, so no updateSelection call is needed before
		// confirming them. Slots 1-4 need it, because confirmSelection reads selectedCard and
		// selectedEntry.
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
	 * The parameter shadows the field of the same name.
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
				// A card in cooldown clears the selection and only shows a prompt. The turn is not
				// used, and the selection stays empty until the cursor moves.
				if(selectedCard.data.cooldown > 0){ // if in cooldown
					selectedCard = null;
					host.dialog = new MessageBox(host, GameText.getPromptMessage((byte)34), (byte)0);
					return;
				}
				applyCard(playerSide, opponentSide);
				useBonus = true;
				state = STATE_PLAYER_ACTION;
			}else if(selectedEntry != null){ // attack with skill
				// selectedEntry was taken from the player's own skill list, so findSkill is
				// expected to find it.
				if(playerSide.data.findSkill(selectedEntry.id).direction > 0){ // if in cooldown
					selectedEntry = null;
					host.dialog = new MessageBox(host, GameText.getPromptMessage((byte)35), (byte)0);
					return;
				}
				// spriteId is the skill's mp cost. A skill is refused when mp would go below 0,
				// with a message that depends on the player's status 1 or 3.
				int newMp = playerSide.data.stats.mp - selectedEntry.spriteId;
				String msgCode = GameText.getBattleStatus((byte)5);
				switch(playerSide.data.status){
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
				// A skill turn gets no mp regeneration in the player's next tick.
				useBonus = false;
				state = STATE_PLAYER_ACTION;
			}
			break;
		}
	}
	
	public void keyReleased(int keyCode) {}
	public void onCommand(byte command) {}
	/**
	 * Ends the battle and returns to the menu. The world sprite and the mode saved in the
	 * constructor are restored first, then everything held for the battle is released.
	 */
	public void reset(){
		GameState.battlePending = false;
		EffectRenderer.rebuild(playerSide.getSprite(), playerSide.data.appearance.getFrames(), playerSide.data.appearance.palette);
		playerSide.setState((byte)0);
		playerSide.setMode(savedMode);
		// Status 1 leaves the battle with 0 mp, status 3 with full mp.
		switch(playerSide.data.status){
		case 1:
			playerSide.data.stats.mp = 0;
			break;
		case 3:
			playerSide.data.stats.mp = playerSide.data.stats.maxMp;
			break;
		}
		// The player never leaves with 0 hp. It is raised to 1.
		if(playerSide.data.stats.hp <= 0){
			playerSide.data.stats.hp = 1;
		}
		
		playerSide.data.resetItems();
		playerSide.data.resetSkills();
		playerSide.data.resetEffects();
		playerSide.data.appearance.release();
		opponentSide.data.appearance.release();
		host.session.clearBattleData();
		host.session.clearEffects();
		host.session.clearCache();
		if(host.effect != null)
			host.effect.stop();
		host.session.battleState = 0;
		// playerSide and opponentSide are null after this, so no turn state may run later.
		playerSide = null;
		opponentSide = null;
		GameState.inBattle = false;
		GameState.battle.clear();
		GameState.battle = null;
		if(GameState.connection != null){
			GameState.connection.cancel();
			GameState.connection = null;
		}
		host.returnToMenu();
		host.panel = null;
		GameState.lastBattleTime = System.currentTimeMillis();
	}
	/**
	 * Becoming visible ends the battle: result 3 and WAIT_RETURN_RESULT send it as 4008 once both
	 * sprites are idle. Hiding sets the result to 0, which resets without a request.
	 */
	public void onVisibilityChange(boolean visible){	     
		if(visible){
			GameState.battleResult = 3;
			state = WAIT_RETURN_RESULT;
		}
		else
			GameState.battleResult = 0;
	}
	public void onMessage(ServerRequest sender, byte code){
		if(sender == null) return;
		switch(sender.protocolId){
		case 4005:
			switch(code){
			case 1:
				// The opponent is known only from here on. Paint code that reads opponentSide runs
				// only after PHASE_BATTLE_INIT is set below.
				opponentSide = host.session.opponent;
				int textWidth = Fonts.nameFont.stringWidth(opponentSide.data.name.toUpperCase().toCharArray());
				if(textWidth > 48){
					opponentNameLabel = new ScrollingText(Fonts.nameFont, opponentSide.data.name.toUpperCase(), 176, 208);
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
		case 4006:
			switch(code){
			case 1:
				// A result arrived: the opponent's action is replayed through mode 6 and
				// STATE_GET_RESULT. Code 2 keeps waiting in STATE_REQ_RESULT.
				GameState.battle.nextRound();
				GameState.battle.mode = 6;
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
		case 4007:
			switch(code){
			case 1:
				// On the 4007 channel, modes 9 and 10 end the battle with the same message.
				switch(GameState.battle.mode){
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
		case 4008:
			// The 4008 reply always resets. Code 2 also reports an error.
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
	 * A skill cannot be used while in cooldown (direction above 0) or when mp is below its cost
	 * (spriteId). The card must hold the skill, since findSkill's result is used without a check.
	 */
	private static boolean isSkillUsable(SpriteTemplate sprite, Card card){
		if(sprite != null){
			SpriteTemplate temp;
			if((temp = card.findSkill(sprite.id)).direction > 0 || card.stats.mp < sprite.spriteId)
					return false;
		}
		return true;
	}
	
	private static boolean isItemUsable(Graphic card){
		if(card != null && card.data != null){
			if(card.data.cooldown > 0)
				return false;
		}
		return true;
	}
	
	/**
	 * Rolls the player's basic attack and records it in GameState.battle for the server. The
	 * target's new hp is only stored in remainingHp; STATE_PLAYER_ACTION applies it.
	 */
	private void attack(CharacterRecord invader, CharacterRecord invadee){
		subMode = SUBMODE_ATTACK;
		GameState.battle.actionType = 1;
		int hitChance = BattleFormula.hitChance(invader.data, invadee.data);
		int counterActionChance = BattleFormula.criticalChance(invader.data, invadee.data);
		
		int rng;
		// rng is in 0..999. With hitChance 800 and counterActionChance 50, values 0-800 hit,
		// 801-850 are critical, and 851-999 are dodged.
		if((rng = Math.abs(random.nextInt()%1000)) <= hitChance){
			invader.startAttack(false);
			resultType = RESULT_HIT;
			int damage = BattleFormula.attackDamage(invader.data, invadee.data);
			// Bonuses may lower the damage, but at least 1 point is always dealt.
			damage += BattleFormula.defenseBonus(invadee.data, damage) + BattleFormula.attackBonus(invader.data, damage);
			if(damage < 1)
				damage = 1;
			int newHp = invadee.data.stats.hp - damage;
			if(newHp < 0){
				newHp = 0;
			} else if(newHp > invadee.data.stats.maxHp){
				newHp = invadee.data.stats.maxHp;
			}
			remainingHp = newHp;
			if(pendingItems == null){
				pendingItems = new Vector();
			}else
				pendingItems.removeAllElements();
			pendingItems.addElement(new FloatingNumber(-damage, (byte)1, false));
			// Both sides gain mp from the damage dealt or taken. Each is kept within 0..maxMp.
			int mp = BattleFormula.mpFromDamage(invader.data, true, damage);
			mp += invader.data.stats.mp;
			if(mp < 0){
				mp = 0;
			}else if(mp > invader.data.stats.maxMp){
				mp = invader.data.stats.maxMp;
			}
			invader.data.stats.mp = mp;
			
			mp = BattleFormula.mpFromDamage(invadee.data, false, damage);
			mp += invadee.data.stats.mp;
			if(mp < 0){
				mp = 0;
			}else if(mp > invadee.data.stats.maxMp){
				mp = invadee.data.stats.maxMp;
			}
			invadee.data.stats.mp = mp;
			GameState.battle.damage = damage;
			// hitResult 1 is a normal result and 2 a critical one. hitType 3 marks damage and 0 a
			// dodge.
			GameState.battle.hitResult = 1;
			GameState.battle.hitType = 3;
		}else if(rng <= (hitChance + counterActionChance)){ // critical hit
			invader.startAttack(true);
			resultType = RESULT_HIT;
			// A critical hit doubles the base damage before the bonuses are added.
			int damage = BattleFormula.attackDamage(invader.data, invadee.data) * 2;
			damage += BattleFormula.defenseBonus(invadee.data, damage) + BattleFormula.attackBonus(invader.data, damage);
			if(damage < 1)
				damage = 1;
			int newHp = invadee.data.stats.hp - damage;
			if(newHp < 0){
				newHp = 0;
			} else if(newHp > invadee.data.stats.maxHp){
				newHp = invadee.data.stats.maxHp;
			}
			remainingHp = newHp;
			if(pendingItems == null){
				pendingItems = new Vector();
			}else
				pendingItems.removeAllElements();
			pendingItems.addElement(new FloatingNumber(-damage, (byte)1, false));
			int mp = BattleFormula.mpFromDamage(invader.data, true, damage);
			mp += invader.data.stats.mp;
			if(mp < 0){
				mp = 0;
			}else if(mp > invader.data.stats.maxMp){
				mp = invader.data.stats.maxMp;
			}
			invader.data.stats.mp = mp;
			
			mp = BattleFormula.mpFromDamage(invadee.data, false, damage);
			mp += invadee.data.stats.mp;
			if(mp < 0){
				mp = 0;
			}else if(mp > invadee.data.stats.maxMp){
				mp = invadee.data.stats.maxMp;
			}
			invadee.data.stats.mp = mp;
			GameState.battle.damage = damage;
			GameState.battle.hitResult = 2;
			GameState.battle.hitType = 3;
		}else{
			invader.startAttack(false);
			resultType = RESULT_MISS;
			resultText = "DODGE";
			remainingHp = invadee.data.stats.hp;
			GameState.battle.damage = 0;
			GameState.battle.hitResult = 1;
			GameState.battle.hitType = 0;
		}
	}

	/**
	 * Replays the opponent's attack from GameState.battle. hitType 2 plays the critical animation.
	 * hitResult 3 is a hit for the recorded damage, already final, so no bonuses or mp changes are
	 * applied. Anything else is a dodge.
	 */
	private void replayAttack(CharacterRecord invader, CharacterRecord invadee){
		switch(GameState.battle.hitType){
		case 2:
			invader.startAttack(true);
			break;
		default:
			invader.startAttack(false);
			break;
		}
		switch(GameState.battle.hitResult){
		case 3:
			resultType = RESULT_HIT;
			int damage = GameState.battle.damage;
			int newHp = invadee.data.stats.hp - damage;
			if(newHp < 0){
				newHp = 0;
			} else if(newHp > invadee.data.stats.maxHp){
				newHp = invadee.data.stats.maxHp;
			}
			remainingHp = newHp;
			if(pendingItems == null){
				pendingItems = new Vector();
			}else
				pendingItems.removeAllElements();
			pendingItems.addElement(new FloatingNumber(-damage, (byte)1, false));
			break;
		default:
			resultType = RESULT_MISS;
			resultText = "DODGE";
			remainingHp = invadee.data.stats.hp;
			break;
		}
		
	}
	
	/**
	 * Uses the selected card on the player. Self effects take hold at once. The effect type and
	 * value are recorded in GameState.battle so the other side can replay them through applyItems.
	 */
	private void applyCard(CharacterRecord invader, CharacterRecord invadee){
		GameState.battle.actionType = 3;
		GameState.battle.hitResult = 1;
		GameState.battle.hitType = 0;
		ItemData card;
		if((card = selectedCard.data) != null){
			invader.startUseItem();
			switch(card.target){
			case 1:
				switch(card.operator){
				case 11:
				// Heals hp by the computed amount, capped at maxHp.
				case 15:{
					int damage = computeValue(card.formula, card.value, invader.data.stats.maxHp);
					Vector items = new Vector();
					items.addElement(new FloatingNumber(damage, (byte)1, false));
					invader.showEffects(null, items);
					GameState.battle.effectValue = damage;
					GameState.battle.effectType = 4;
					damage += invader.data.stats.hp;
					if(damage > invader.data.stats.maxHp){
						damage = invader.data.stats.maxHp;
					}
					invader.data.stats.hp = damage;
					break;
				}
				case 12:
				case 16:
					switch(invader.data.status){
					case 2:
					case 4:
					case 5:
					case 6:{
						int mp = computeValue(card.formula, card.value, invader.data.stats.maxMp);
						Vector items = new Vector();
						items.addElement(new FloatingNumber(mp, (byte)2, false));
						invader.showEffects(null, items);
						GameState.battle.effectValue = mp;
						GameState.battle.effectType = 1;
						mp += invader.data.stats.mp;
						if(mp > invader.data.stats.maxMp){
							mp = invader.data.stats.maxMp;
						}
						invader.data.stats.mp = mp;
						break;
					}
					}
					// falls through
				case 13:
				case 17:
					if(invader.data.status == 1){
						int mp = computeValue(card.formula, card.value, invader.data.stats.maxMp);
						Vector items = new Vector();
						items.addElement(new FloatingNumber(mp, (byte)3, false));
						invader.showEffects(null,items);
						GameState.battle.effectValue = mp;
						GameState.battle.effectType = 2;
						mp += invader.data.stats.mp;
						if(mp > invader.data.stats.maxMp){
							mp = invader.data.stats.maxMp;
						}
						invader.data.stats.mp = mp;
					}
					break;
				case 14:
				case 18:
					if(invader.data.status == 1){
						int mp = computeValue(card.formula, card.value, invader.data.stats.maxMp);
						Vector items = new Vector();
						items.addElement(new FloatingNumber(mp, (byte)4, false));
						invader.showEffects(null, items);
						GameState.battle.effectValue = mp;
						GameState.battle.effectType = 3;
						mp += invader.data.stats.mp;
						if(mp > invader.data.stats.maxMp){
							mp = invader.data.stats.maxMp;
						}
						invader.data.stats.mp = mp;
					}
					break;
				}
				// Effects from cards with target 1 or 2 are added through addBattleItem, which
				// needs the asset to be registered with the session.
				addBattleItem(invader, invadee, card.assetId);
				break;
			case 2:
				addBattleItem(invader, invadee, card.assetId);
				break;
			case 3:
				int skillId = invader.data.unlockSkill(card.skillRef);
				GameState.battle.addSkill(skillId);
				break;
			}
			Graphic owned;
			if((owned = GameState.findItem(selectedCard.id)) == null){
				owned = new Graphic();
				owned.id = selectedCard.id;
				owned.count = 1;
				GameState.addItem(owned);
			}else{
				owned.count = (short)(byte)(owned.count + 1);
			}
			// One card of this type is removed, and every remaining card of the same type enters
			// full cooldown.
			invader.data.removeItem(selectedCard.typeId, 1, true);
			ItemData temp;
			Graphic temp2;
			for(int i = 0; i < invader.data.itemCount(); i++){
				temp2 = invader.data.getItemAt(i);
				if((temp = temp2.data) != null){
					if(temp2.typeId == selectedCard.typeId)
						temp.cooldown = temp.cooldownMax;
				}
			}
			subMode = SUBMODE_ITEM;
			// resultType 0 plays no hit or evade animation, and the target's hp is unchanged.
			resultType = 0;
			remainingHp = invadee.data.stats.hp;
		}
	}
	/**
	 * Replays an item used by the opponent. Here target is the one using the item and source is
	 * its enemy. Effect types 1-3 add mp with different number styles, and 4 adds hp, each capped
	 * at the maximum.
	 */
	private void applyItems(CharacterRecord target, CharacterRecord source){
		target.startUseItem();
		int value;
		Vector items;
		switch(GameState.battle.effectType){
		case 1:
			value = GameState.battle.effectValue;
			items = new Vector();
			items.addElement(new FloatingNumber(value, (byte)2, false));
			target.showEffects(null, items);
			value += target.data.stats.mp;
			if(value > target.data.stats.maxMp){
				value = target.data.stats.maxMp;
			}
			target.data.stats.mp = value;
			break;
		case 2:
			value = GameState.battle.effectValue;
			items = new Vector();
			items.addElement(new FloatingNumber(value, (byte)3, false));
			target.showEffects(null, items);
			value += target.data.stats.mp;
			if(value > target.data.stats.maxMp){
				value = target.data.stats.maxMp;
			}
			target.data.stats.mp = value;
			break;
		case 3:
			value = GameState.battle.effectValue;
			items = new Vector();
			items.addElement(new FloatingNumber(value, (byte)4, false));
			target.showEffects(null, items);
			value += target.data.stats.mp;
			if(value > target.data.stats.maxMp){
				value = target.data.stats.maxMp;
			}
			target.data.stats.mp = value;
			break;
		case 4:
			value = GameState.battle.effectValue;
			items = new Vector();
			items.addElement(new FloatingNumber(value, (byte)1, false));
			target.showEffects(null, items);
			value += target.data.stats.hp;
			if(value > target.data.stats.maxHp){
				value = target.data.stats.maxHp;
			}
			target.data.stats.hp = value;
			break;
		}
		Asset item;
		for(int i = 0; i < GameState.battle.assetCount(); i++){
			if((item = GameState.battle.getAsset(i)) != null){
				// Each received effect is copied with remaining reset to its full duration. Side 1
				// goes on the user and side 2 on the enemy.
				Asset temp = new Asset();
				temp.id = item.id;
				temp.icon = item.icon;
				temp.label = item.label;
				temp.effectType = item.effectType;
				temp.operator = item.operator;
				temp.side = item.side;
				temp.duration = item.duration; 
				temp.remaining = item.duration;
				temp.cooldown = item.cooldown;
				temp.cooldownMax = item.cooldownMax;
				temp.level = item.level;
				temp.filter = item.filter;
				temp.value = item.value;
				temp.active = true;
				switch(temp.side){
				case 1: // affects user
					target.data.addEffectType(temp.effectType);
					target.data.addEffect(temp);
					break;
				case 2: // affects enemy
					source.data.addEffectType(temp.effectType);
					source.data.addEffect(temp);
					break;
				}
				// The asset is registered so drawStats can look up its icon.
				if(host.session.getAsset(temp.id) == null)
					host.session.addAsset(temp);
			}
		}
		subMode = SUBMODE_ITEM;
		resultType = 0;
		remainingHp = source.data.stats.hp;
	}

	/**
	 * Casts the selected skill: pays its mp cost, rolls success, and records the outcome in
	 * GameState.battle. Target damage goes to pendingItems and remainingHp; self effects are
	 * applied at once.
	 */
	private void applyEntry(CharacterRecord invader, CharacterRecord invadee){
		GameState.battle.actionType = 2;
		GameState.battle.skillId = selectedEntry.id;
		GameState.battle.skillCost = selectedEntry.spriteId; // mp cost
		GameState.battle.skillParam = selectedEntry.param; 
		int mp = invader.data.stats.mp - selectedEntry.spriteId;
		
		if(mp < 0)
			mp = 0;
		invader.data.stats.mp = mp;
		
		Vector items = new Vector();
		if(pendingItems == null){
			pendingItems = new Vector();
		}else
			pendingItems.removeAllElements();
		if(selectedEntry.animFrames != null && selectedEntry.animData != null){
			AnimatedSprite animation = new AnimatedSprite(selectedEntry.animFrames, selectedEntry.animData);
			// Animations with animTarget 1 play on the caster at once. The others wait in
			// pendingAnimation for the target's turn to react.
			if(selectedEntry.animTarget == 1){ // played on the user
				invader.animation = animation;
			}else{
				pendingAnimation = animation;
			}
		}
		// Filter 58 takes the summon path: no roll and no damage.
		if(selectedEntry.filter == 58){
			invader.data.summon(selectedEntry.summonId); // for summons
			resultType = 0;
		}else{ // regular skill
			int successChance1 = 0, successChance2 = 0;
			switch(selectedEntry.targetKind){
			case 0:
			case 1:
				successChance1 = BattleFormula.hitChance(invader.data, invadee.data);
				successChance2 = BattleFormula.criticalChance(invader.data, invadee.data);
				break;
			case 2:
				successChance1 = BattleFormula.supportHitChance(invader.data, invadee.data);
				successChance2 = BattleFormula.supportCriticalChance(invader.data, invadee.data);
				break;
			}
			int rng;
			if((rng = Math.abs(random.nextInt()%1000)) <= successChance1){ // skill success
				invader.startCast(false);
				int damage = computeDamage(invader, invadee) + StatBonus.get(invader.data.stats, selectedEntry.bonusStat);
				// Damage skills deal at least 1 point after bonuses. Self-target skills with
				// statTarget 2 may end at 0.
				switch(selectedEntry.targetKind){ 
				case 0: // invader effect on invadee
				case 1:
					GameState.battle.hitResult = 1;
					GameState.battle.hitType = 3;
					resultType = RESULT_HIT;
					damage += BattleFormula.defenseBonus(invadee.data, damage) + BattleFormula.attackBonus(invader.data, damage);
					if(damage < 1)
						damage = 1;
					GameState.battle.damage = damage;
					pendingItems.addElement(new FloatingNumber(-damage, (byte)1, false)); // damage on target
					damage = invadee.data.stats.hp - damage;
					if(damage < 0){
						damage = 0;
					}
					remainingHp = damage;
					break;
				// statTarget 1 heals the caster, and the amount is kept in effectValue for the
				// replay. statTarget 2 damages the target only when the computed value is above 0.
				case 2: // invader effect on self
					switch(selectedEntry.statTarget){
					case 1:
						GameState.battle.hitResult = 1;
						GameState.battle.hitType = 0;
						resultType = 0;
						GameState.battle.effectValue = damage;
						items.addElement(new FloatingNumber(damage, (byte)1, false));
						damage += invader.data.stats.hp;
						if(damage > invader.data.stats.maxHp)
							damage = invader.data.stats.maxHp;
						invader.data.stats.hp = damage;
						GameState.battle.damage = 0;
						remainingHp = invadee.data.stats.hp;
						break;
					case 2:
						GameState.battle.hitResult = 1;
						if(damage > 0){
							GameState.battle.hitType = 3;
							resultType = RESULT_HIT;
							damage += BattleFormula.defenseBonus(invadee.data, damage) + BattleFormula.attackBonus(invader.data, damage);
							if(damage < 0){
								damage = 0;
							}					
							GameState.battle.damage = damage;
							pendingItems.addElement(new FloatingNumber(-damage, (byte)1, false)); // damage on target
							damage = invadee.data.stats.hp - damage;
							if(damage < 0){
								damage = 0;
							}
							remainingHp = damage;
						}else{
							GameState.battle.hitType = 0;
							resultType = 0;
							GameState.battle.damage = 0;
							remainingHp = invadee.data.stats.hp;
						}
						break;
					}
					break;
				}
				for(int i = 0; i < selectedEntry.assetCount(); i++){
					Asset temp;
					if((temp =  selectedEntry.getAsset(i)) != null)
						addBattleItem(invader, invadee, temp.id);
				}
			}else if(rng <= successChance2){ // critical
				invader.startCast(true);
				int damage = 2 * (computeDamage(invader, invadee) + StatBonus.get(invader.data.stats, selectedEntry.bonusStat));
				switch(selectedEntry.targetKind){ 
				case 0:
				case 1: // invader effect on invadee
					GameState.battle.hitResult = 2;
					GameState.battle.hitType = 3;
					resultType = RESULT_HIT;
					damage += BattleFormula.defenseBonus(invadee.data, damage) + BattleFormula.attackBonus(invader.data, damage);
					if(damage < 1)
						damage = 1;
					GameState.battle.damage = damage;
					pendingItems.addElement(new FloatingNumber(-damage, (byte)1, true)); // damage on target
					damage = invadee.data.stats.hp - damage;
					if(damage < 0){
						damage = 0;
					}
					remainingHp = damage;
					break;
				case 2: // invader effect on self
					switch(selectedEntry.statTarget){
					case 1:
						GameState.battle.hitResult = 2;
						GameState.battle.hitType = 0;
						GameState.battle.effectValue = damage;
						items.addElement(new FloatingNumber(damage, (byte)1, true));
						damage += invader.data.stats.hp;
						if(damage > invader.data.stats.maxHp)
							damage = invader.data.stats.maxHp;
						invader.data.stats.hp = damage;
						resultType = 0;
						remainingHp = invadee.data.stats.hp;
						break;
					case 2:
						GameState.battle.hitResult = 2;
						if(damage > 0){
							GameState.battle.hitType = 3;
							resultType = RESULT_HIT;
							damage += BattleFormula.defenseBonus(invadee.data, damage) + BattleFormula.attackBonus(invader.data, damage);
							if(damage < 0){
								damage = 0;
							}					
							GameState.battle.damage = damage;
							pendingItems.addElement(new FloatingNumber(-damage, (byte)1, false)); // damage on target
							damage = invadee.data.stats.hp - damage;
							if(damage < 0){
								damage = 0;
							}
							remainingHp = damage;
						}else{
							GameState.battle.hitType = 0;
							resultType = 0;
							GameState.battle.damage = 0;
							remainingHp = invadee.data.stats.hp;
						}
						break;
					}
					break;
				}
				for(int i = 0; i < selectedEntry.assetCount(); i++){
					Asset temp;
					if((temp =  selectedEntry.getAsset(i)) != null)
						addBattleItem(invader, invadee, temp.id);
				}
			}else{ // dodge, or counteraction for support skills
				invader.startCast(false);
				GameState.battle.hitResult = 1;
				GameState.battle.hitType = 0;
				GameState.battle.damage = 0;
				switch(selectedEntry.targetKind){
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
				remainingHp = invadee.data.stats.hp; // no damage
			}
			// Success or not, the skill is marked used and put into full cooldown.
			SpriteTemplate temp;
			if((temp = invader.data.findSkill(selectedEntry.id)) != null){
				temp.used = true;
				temp.direction = selectedEntry.cooldownMax;
			}
		}
		invader.showEffects(null, items);
	}

	/**
	 * Replays a skill cast by the opponent: pays the recorded cost, plays its animation, and
	 * prepares the result. hitResult 0 heals the caster, 3 damages the target, and 4 is a dodge,
	 * or a counteraction for support skills.
	 */
	private void applyReward(CharacterRecord invader, CharacterRecord invadee){
		int mp = invader.data.stats.mp - GameState.battle.skillCost;
		if(mp < 0)
			mp = 0;
		invader.data.stats.mp = mp;
		SpriteTemplate temp;
		Vector items = new Vector();
		if((temp = host.session.getSkill(GameState.battle.skillId)) != null && temp.animFrames != null && temp.animData != null){
			AnimatedSprite animation = new AnimatedSprite(temp.animFrames, temp.animData);
			if(temp.animTarget == 1){ // played on the user
				invader.animation = animation;
			}else{
				pendingAnimation = animation;
			}
		}
		if(pendingItems == null){
			pendingItems = new Vector();
		}else
			pendingItems.removeAllElements();
		switch(GameState.battle.hitType){
		case 2:
			invader.startCast(true);
			break;
		default:
			invader.startCast(false);
			break;
		}
		switch(GameState.battle.hitResult){
		case 0:
			int value = GameState.battle.effectValue;
			GameState.battle.effectValue = value;
			items.addElement(new FloatingNumber(value, (byte)1, true));
			value += invader.data.stats.hp;
			if(value > invader.data.stats.maxHp){
				value = invader.data.stats.maxHp;
			}
			invader.data.stats.hp = value;
			resultType = 0;
			remainingHp = invadee.data.stats.hp;
			break;
		case 3:
			int damage = GameState.battle.damage;
			pendingItems.addElement(new FloatingNumber(-damage, (byte)1, false)); // damage on target
			damage = invadee.data.stats.hp - damage;
			remainingHp = damage;
			resultType = RESULT_HIT;
			break;
		case 4:
			if(temp != null){
				switch(temp.targetKind){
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
			remainingHp = invadee.data.stats.hp;
			break;
		}
		Asset item;
		for(int i = 0; i < GameState.battle.assetCount(); i++){
			if((item = GameState.battle.getAsset(i)) != null){
				Asset temp2 = new Asset();
				temp2.id = item.id;
				temp2.icon = item.icon;
				temp2.label = item.label;
				temp2.effectType = item.effectType;
				temp2.operator = item.operator;
				temp2.side = item.side;
				temp2.duration = item.duration; 
				temp2.remaining = item.duration;
				temp2.cooldown = item.cooldown;
				temp2.cooldownMax = item.cooldownMax;
				temp2.level = item.level;
				temp2.filter = item.filter;
				temp2.value = item.value;
				temp2.active = true;
				switch(temp2.side){
				case 1: // affects user
					invader.data.addEffectType(temp2.effectType);
					invader.data.addEffect(temp2);
					break;
				case 2: // affects enemy
					invadee.data.addEffectType(temp2.effectType);
					invadee.data.addEffect(temp2);
					break;
				}
				if(host.session.getAsset(temp2.id) == null)
					host.session.addAsset(temp2);
			}
		}
		invader.showEffects(null, items);
	}

	/**
	 * targetKind 0 gives 0 here, so only the stat bonus counts. Kinds 1 and 2 give at least 1.
	 */
	private int computeDamage(CharacterRecord invader, CharacterRecord invadee){
		int damage = 0;
		switch(selectedEntry.targetKind){
		case 1:
			damage = BattleFormula.attackDamage(invader.data, invadee.data);
			if(damage < 1) damage = 1;
			break;
		case 2:
			switch(selectedEntry.statTarget){
			case 1:
				damage = BattleFormula.healValue(invader.data, selectedEntry);
				if(damage < 1) damage = 1;
				break;
			case 2:
				damage = BattleFormula.skillDamage(invader.data, invadee.data, selectedEntry);
				if(damage < 1) damage = 1;
				break;
			}
			break;
		}
		return damage;
	}

	/**
	 * Does nothing when the asset is not registered with the session. Otherwise the new effect is
	 * also recorded in GameState.battle for the other side.
	 */
	private void addBattleItem(CharacterRecord invader, CharacterRecord invadee, int itemId){
		Asset command;
		if((command = host.session.getAsset(itemId)) != null){
			Asset temp = new Asset();
			temp.id = command.id;
			temp.effectType = command.effectType;
			temp.remaining = command.duration;
			temp.active = true;
			switch(command.side){
			case 1: // affects user
				invader.data.addEffectType(command.effectType);
				invader.data.addEffect(temp);
				break;
			case 2: // affects enemy
				invadee.data.addEffectType(command.effectType);
				invadee.data.addEffect(temp);
				break;
			}
			GameState.battle.addAsset(temp);
		}
	}
	
	
	
	/**
	 * Formula 1 is a flat value. Formula 2 is per mille of max: max 500 and value 200 give 100.
	 * Any other formula gives 0.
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
