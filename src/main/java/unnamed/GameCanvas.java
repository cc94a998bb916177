package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import lq.game.GameMidlet;

public final class GameCanvas extends FullCanvas {

	// canvas
	public GameMidlet midlet;
	/**
	 * The target frame length in ms. setMidlet replaces the default of 10.
	 */
	private byte frameDelay = 10;
	private boolean started = false;
	private boolean paused = false;

	public long frameTime = 0L;
	public long startTime = 0L; // splash-screen
	// game
	public GameSession session;

	public PopupDialog dialog = null;
	public GamePanel panel = null;
	public GamePanel overlay = null;
	public GamePanel secondaryOverlay = null;
	public InputBox subPanel = null;
	public SelectList selectList = null;
	public NpcQuery effect = null;

	private byte menuIndexHolder;
	public byte pendingKey = -1;
	private long reconnectTime;
	private boolean reconnect_awaiting;
	private boolean worldReadyHolder;
	/**
	 * phase: 0 start loading, 1 waiting for the world, 2 playing, 3–14 sub menus (12 PK), -1 map
	 * transfer pending.
	 */
	public byte phase;
	private int offsetX;
	private int offsetY;
	private int startRow;
	private int endRow;
	private int startCol;
	private int endCol;
	private ScrollingText messageBox;
	private short pendingNpcId;
	public ChatPanel chatPanel;
	public boolean chatOpen;
	private String menuLabel;
	private long textTimer;
	public byte nextAction = 0;
	private byte dialogState;
	private long countdownStart;
	private int savedKey;
	private byte blinkFrame;
	public long blinkTime;
	private int scrollY = 0;
	/**
	 * Four slots filled by NewsFeed.next(): header, text, body, and the font number for the text.
	 */
	private String[] scrollLines = new String[4];
	private long flashTime = 0L;

	public GameCanvas() {
		super();

		// All layout in this class assumes a 176 x 208 screen.
		super.sizeChanged(176, 208);
		session = new GameSession();
	}

	public final void setMidlet(GameMidlet midletInstance, byte frameDelay) {
		this.midlet = midletInstance;
		this.frameDelay = frameDelay;
	}

	private void processStateFrame(Graphics g) throws Exception {
		switch (GameState.getScreenId()) {
		case 0: // splash
			paintSplash(g);
			return;
		case 1: // main menu
			paintBackground_(g);
			setBacklight(0, true);
			return;
		case 2: // game
			paintGame(g);
			setBacklight(1, true);
			checkIdle();
			break;
		default:
			break;
		}
	}

	private void paintSplash(Graphics g) {
		DrawUtil.fillRect(g, 6492176, 0, 0, 176, 208);
		g.drawImage(GameAssets.logoImage,
				(176 - GameAssets.logoImage.getWidth()) / 2,
				(208 - GameAssets.logoImage.getHeight()) / 2, 0);

		if (startTime == 0L) {
			startTime = frameTime;
		}

		// show the logo for 3 seconds
		if (frameTime - startTime > 3000L) {
			GameAssets.logoImage = null;
			frameTime = 0L;
			panel = new LoginPanel(this);
			GameState.setScreenId((byte) 1);
		}
	}

	private void paintBackground_(Graphics g) {
		g.drawImage(GameAssets.coverImage, 0, 0, 0);
		for (int i = 0; i < GameText.mainMenuItems.length; i++) {
			if (menuIndexHolder == i) {
				g.drawImage(GameAssets.menuCursorImage, 0, 80 + i * GameAssets.menuCursorImage.getHeight(), 0);
			}

			Fonts.menuFont.drawString(g, GameText.mainMenuItems[i], 25,
					80 + i * GameAssets.menuCursorImage.getHeight() +
					(GameAssets.menuCursorImage.getHeight() - Fonts.menuFont.height) / 2, 4);
		}

		Fonts.smallFont.drawString(g, "V0.3.1", 176, 208 - Fonts.smallFont.height, 8);
	}

	private void paintGame(Graphics g) {
		switch (phase) {
		case 0: // start loading the world in the background
			// The flag is cleared before the loader thread starts, so phase 1 cannot see the value
			// left by an earlier map.
			worldReadyHolder = false;
			(new Thread((new Runnable() {

				private final GameCanvas canvas;

				{
					canvas = GameCanvas.this;
				}

				public final void run() {
					startWorldLoad(canvas);
				}
			}))).start();
			// Moving to phase 1 at once means the loader thread is started only once per map.
			phase = 1;
			if (effect != null) {
				effect.close();
			}
			if (GameState.player != null) {
				GameState.player.resetState();
			}
			effect = null;
			GameState.pendingMapData = null;
			return;
		case 1: // waiting for the world
			paintWaiting(g);
			// loadWorld sets this on its own thread as its last step. If loading throws, the flag
			// stays false and this phase keeps painting WAITING.
			if (worldReadyHolder) {
				MapView.recycleImages();

				// With no player yet, one is built at the map's spawn point. Otherwise the
				// existing player is placed again with its old position, direction and transfer
				// mode.
				if (session.player == null) {
					// create the player at the map's spawn point
					SpawnPoint spawn = session.map.findSpawn(
							new TilePos(0, 0),
							session.transferMode,
							(byte) 0,
							session.targetPortal);
					AvatarData avatar = MapView.createAvatar((byte) 0, (byte) 0);
					GameCharacter character = new GameCharacter(GameState.player, avatar);
					character.canvas = this;
					character.direction = 0;
					character.setPosition(new TilePos(spawn.col, spawn.row));
					ActionInfo action = MapView.getActionInfo((short) 20001);
					character.stepX = action.stepX;
					character.stepY = action.stepY;
					session.setPlayer(character);
				} else {
					// place the existing player on the new map
					SpawnPoint spawn = session.map.findSpawn(
							session.player.getPosition(),
							session.transferMode,
							session.player.direction,
							session.targetPortal);
					// For an NPC transfer the portal target is applied first, and the spawn tile
					// set next is the final position.
					if (session.transferMode == 3) {
						session.player.setPosition(spawn.target);
					}
					session.player.setPosition(new TilePos(spawn.col, spawn.row));
					session.setPlayer(session.player);
				}
				EffectRenderer.load(
						session.player.getSpriteKey(),
						GameState.player.sprite.openData(),
						GameState.player.sprite.image);
				session.player.stop(true);
				GameSession.placeCharacter(
						MapView.getMap(),
						session.player,
						session.player.getPosition());
				// Phase 2 begins only after the player is placed on the loaded map.
				phase = 2;
				MapView.setViewSize(176, 208);
				request((byte) 0, false, false, (short) 1011, GameState.serverUrl);

				// scroll the map name when it does not fit
				if (Fonts.mapNameFont.charsWidth(session.mapInfo.name.toCharArray()) >
						80 - 2 * (GameAssets.paletteColors.length + 1)) {
					messageBox = new ScrollingText(
							Fonts.mapNameFont,
							session.mapInfo.name,
							176,
							208);
				} else {
					messageBox = null;
				}

				// A meeting left by the map loader opens only for a player who is alive.
				if (GameState.player.stats.hp > 0) {
					openNpcMeeting_2();
				}

				GameState.gaugeRefreshTime = System.currentTimeMillis();
				return;
			}
			break;
		case 2: // playing
			// The order matters here. Movement comes first, then the world update, then the camera
			// follows the new position, and the overlay is drawn over the world.
			clampOffsets();
			// The world only advances while the player is alive and no modal UI is open.
			if (canStartGame()) {
				session.update();
			}
			centerCamera();
			paintWorld(g, true);
			paintOverlay(g);
			// The gate check runs every frame while playing, so standing on a gate keeps asking
			// for confirmation.
			openNpcMeeting_();
			checkReconnect();
			handleRequest();
			// Dying with no notice shown starts the 120 s revive countdown.
			if (GameState.player.stats.hp <= 0 && dialogState == 0) {
				countdownStart = System.currentTimeMillis();
				dialogState = 4;
				return;
			}
			break;
		default:
			// Sub menus (phases 3–14) and a transfer in flight (-1) land here. The world is drawn
			// behind them only when no panel covers it.
			if (panel == null) {
				paintWorld(g, true);
			}
			checkReconnect();
			handleRequest();
			break;
		}
	}

	private boolean canStartGame() {
		// Unlike isBusy, overlays do not block world updates here, but a dead player does.
		if (GameState.player != null &&
			GameState.player.stats.hp > 0 &&
			effect == null &&
			!(chatOpen && chatPanel != null) &&
			dialog == null &&
			panel == null &&
			selectList == null) {
			return true;
		}
		return false;
	}

	public final boolean isBusy() {
		// True when any UI besides the bare map is open. handleRequest uses it to refuse
		// invitations.
		if ((chatOpen && chatPanel != null) ||
			selectList != null ||
			panel != null ||
			overlay != null ||
			secondaryOverlay != null) {
			return true;
		}
		if (effect == null &&
			dialog == null) {
			return false;
		}
		return true;
	}

	private void paintScroll(Graphics g, int paintHeight, int scrollSpeed) {
		if (GameState.getScreenId() != 2) {
			return;
		}

		// scrollLines holds a header in [0], text in [1] whose font is chosen by [3], and the body
		// in [2]. An empty header makes it fetch the next entry.
		if (StringUtil.isEmpty(scrollLines[0])) {
			scrollLines = NewsFeed.next();
			scrollY = 208;
		}

		if (!StringUtil.isEmpty(scrollLines[0])) {

			// The ticker band fills the bottom paintHeight pixels. With 48 that is y 160 to 208.
			int paintY = 208 - paintHeight;

			if (GameAssets.blankImage != null) {
				// This rounds up so the tiles cover the band. A width of 16 gives 11 tiles, and a
				// width of 15 gives 12.
				int countX = 176 % GameAssets.blankImage.getWidth() == 0 ?
						(176 / GameAssets.blankImage.getWidth()) : ((176 / GameAssets.blankImage.getWidth()) + 1);
				int countY = paintHeight % GameAssets.blankImage.getHeight() == 0 ?
						(paintHeight / GameAssets.blankImage.getHeight()) : ((paintHeight / GameAssets.blankImage.getHeight()) + 1);
				for (int i = 0; i < countX; i++) {
					for (int j = 0; j < countY; j++) {
						g.drawImage(
								GameAssets.blankImage,
								i * GameAssets.blankImage.getWidth(),
								paintY + j * GameAssets.blankImage.getHeight(),
								0);
					}
				}
			} else {
				DrawUtil.fillRect(g, 0,
					0, paintY,
					176, paintHeight);
			}
			// The header is drawn only while its top is still inside the band.
			if (scrollY >= paintY) {
				Fonts.smallFont.drawString(g, scrollLines[0],
						5, scrollY,
						4);

				// [3] must be numeric. Otherwise parseInt throws and the exception ends this paint
				// call.
				switch (Integer.parseInt(scrollLines[3])) {
				case 0:
					Fonts.chatFont.drawString(g, scrollLines[1],
							5 + Fonts.smallFont.charsWidth(scrollLines[0].toCharArray()) + 1, scrollY,
							4);
					break;
				case 1:
					Fonts.systemFont.drawString(g, scrollLines[1],
							5 + Fonts.smallFont.charsWidth(scrollLines[0].toCharArray()) + 1, scrollY,
							4);
					break;
				case 2:
					Fonts.noticeFont.drawString(g, scrollLines[1],
							5 + Fonts.smallFont.charsWidth(scrollLines[0].toCharArray()) + 1, scrollY,
							4);
					break;
				default:
					break;
				}
			}

			int topY = 0;
			// The body is never drawn above the top of the band.
			if ((topY = scrollY + Fonts.smallFont.height) < paintY) {
				topY = paintY;
			}
			int bottomY = 0;
			// While the drawn body still reaches below the band top, the text moves up by
			// scrollSpeed pixels each frame.
			if ((bottomY = Fonts.smallFont.drawClipped(g, scrollLines[2],
					5, scrollY + Fonts.smallFont.height,
					topY,
					176 - 10, 208 - (scrollY + Fonts.smallFont.height),
					4)) > paintY) {
				scrollY -= scrollSpeed;
				return;
			}
			// the line has scrolled out: fetch the next one after a short pause
			if (textTimer == 0L) {
				textTimer = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() - textTimer >= 50L) {
				scrollLines = NewsFeed.next();
				textTimer = 0L;
				scrollY = 208;
			}
		}
	}

	// asks for confirmation when the player stands on a gate
	private void openNpcMeeting_() {
		Gate gate = session.map.findGate(
				session.player.direction,
				session.player.getPosition().col,
				session.player.getPosition().row);
		// nextAction 1 tells finishAction to handle this answer as a gate entry.
		if (gate != null) {
			nextAction = 1;
			session.player.stop(true);
			dialog = new MessageBox(
					this,
					(new StringBuffer()).append(GameText.message((byte) 46)).append(gate.name).toString(),
					(byte) 2);
		}
	}

	private void paintOverlay(Graphics g) {
		// dialogState: 0 normal, 1 and 2 notices, 3 draws nothing, 4 revive countdown.
		switch (dialogState) {
		case 0:
			// Pending items are checked in a fixed order: first notice, second notice, event
			// panel, then death.
			if (GameState.firstNoticePending) {
				dialogState = 1;
			} else if (GameState.secondNoticePending) {
				dialogState = 2;
			} else if (GameState.eventPanelPending) {
				if (panel == null) {
					panel = new EventPanel(this);
					GameState.eventPanelPending = false;
				}
			} else if (GameState.deathState == 2) {
				countdownStart = System.currentTimeMillis();
				dialogState = 4;
			}
			// The MENU and CHAT labels appear only when nothing else is shown over the map.
			if (StringUtil.isEmpty(menuLabel) &&
				panel == null &&
				overlay == null &&
				secondaryOverlay == null &&
				dialog == null &&
				selectList == null) {
				paintButtons(g, "MENU", "CHAT", true);
				return;
			}
			break;
		case 1:
			paintBanner(g, GameText.message((byte) 10));
			paintButtons(g, "OK", null, true);
			return;
		case 2:
			paintBanner(g, GameText.message((byte) 9));
			paintButtons(g, "OK", null, true);
			return;
		case 3:
			return;
		case 4: // revive countdown
		{
			String s = GameText.message((byte) 12);
			// The timer row adds its height to the text height. For example, 2 lines of 12 px give
			// 20 + 24 + 5 + font height.
			int contentHeight = 10 + 10 + Fonts.dialogFont.wrap(s, 156).length * (Fonts.dialogFont.height + Fonts.dialogFont.lineSpacing);
			int height = contentHeight + (5 + Fonts.menuFont.height);
			int startY = (208 - height) / 2;
			DrawUtil.drawFrame(g, GameAssets.cornerMenuImage,
					GameAssets.paletteColors, 4405290,
					10, startY,
					156, height);
			Fonts.dialogFont.drawWrapped(
				g,
				s,
				20, startY + 10,
				136,
				4);

			int textY = startY + height - (10 + Fonts.menuFont.height);
			// Seconds left, rounded down. After 45.5 s this gives 75 and shows "1 Minutes", and
			// after 70 s it gives 50 and shows "50 Seconds".
			int remainSec =
				(int) (120L - (System.currentTimeMillis() - countdownStart) / 1000L);
			String s1 = new StringBuffer().append(remainSec / 60).append(" Minutes").toString();
			if (remainSec < 60) {
				s1 = new StringBuffer().append(remainSec).append(" Seconds").toString();
			}
			// When time runs out the player is sent to the return map with 1010. dialogState goes
			// back to 0, so this request is sent only once.
			if (remainSec <= 0) {
				GameState.deathState = 0;
				dialogState = 0;
				session.transferMode = 1;
				GameState.transferType = 1;
				GameState.account.targetMap = session.mapInfo.returnMap;
				request((byte) 0, true, true, (short) 1010, GameState.serverUrl);
			}
			Fonts.menuFont.drawString(g, s1, 88, textY, 1);
			if (StringUtil.isEmpty(menuLabel) &&
				panel == null &&
				overlay == null &&
				secondaryOverlay == null &&
				dialog == null &&
				selectList == null) {
				paintButtons(g, "RELIVE HERE", "RELIVE", true);
			}
			break;
		}
		default:
			break;
		}
	}

	private static void paintBanner(Graphics g, String content) {
		// 10 px padding above and below the text. 3 lines of 12 px give a height of 56 and startY
		// (208 - 56) / 2 = 76.
		int contentHeight = 20 + Fonts.dialogFont.wrap(content, 136).length * (Fonts.dialogFont.height + Fonts.dialogFont.lineSpacing);
		int startY = (208 - contentHeight) / 2;

		DrawUtil.drawFrame(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, 10, startY, 156, contentHeight);
		Fonts.noticeFont.drawWrapped(g, content, 20, startY + 10, 136, 4);
	}

	public static void paintWaiting(Graphics g) {
		// The 120 x 40 frame is centred: (176 - 120) / 2 = 28 and (208 - 40) / 2 = 84.
		DrawUtil.drawFrame(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, 28, 84,
				120, 40);
		Fonts.menuFont.drawString(g, "WAITING", 88, (208 - Fonts.menuFont.height) / 2, 1);
	}

	// draws a money value as gold/silver/copper icons from x to the right
	public static int drawNumberIcons(Graphics g, int x, int y, int money) {
		// Returns x unchanged when money is zero or negative. Otherwise returns the x just past
		// the last icon, so callers can keep drawing.
		if (money <= 0) {
			return x;
		}
		// 1234567 splits into 123 gold, 45 silver and 67 copper. Zero parts are skipped entirely.
		int coinValue = money / 10000;
		int silverValue = money % 10000 / 100;
		int copperValue = money % 100;
		if (coinValue > 0) {
			Fonts.smallFont.drawString(g, (new StringBuffer()).append(
					coinValue).append("").toString(), x, y
					+ (GameAssets.coinImages[0].getHeight() - Fonts.smallFont.height) / 2, 4);
			x += DrawUtil.stringWidth(Fonts.smallFont, (new StringBuffer()).append(
					coinValue).append("").toString());
			g.drawImage(GameAssets.coinImages[0], x + 2, y, 0);
			x += 5 + GameAssets.coinImages[0].getWidth();
		}
		if (silverValue > 0) {
			Fonts.smallFont.drawString(g, (new StringBuffer()).append(
					silverValue).append("").toString(), x, y
					+ (GameAssets.coinImages[1].getHeight() - Fonts.smallFont.height) / 2, 4);
			x += DrawUtil.stringWidth(Fonts.smallFont, (new StringBuffer()).append(
					silverValue).append("").toString());
			g.drawImage(GameAssets.coinImages[1], x + 2, y, 0);
			x += 5 + GameAssets.coinImages[1].getWidth();
		}
		if (copperValue > 0) {
			Fonts.smallFont.drawString(g, (new StringBuffer()).append(
					copperValue).append("").toString(), x, y
					+ (GameAssets.coinImages[2].getHeight() - Fonts.smallFont.height) / 2, 4);
			x += DrawUtil.stringWidth(Fonts.smallFont, (new StringBuffer()).append(
					copperValue).append("").toString());
			g.drawImage(GameAssets.coinImages[2], x + 2, y, 0);
			x += GameAssets.coinImages[2].getWidth();
		}
		return x;
	}

	// draws a money value as icons ending at x
	public static int drawNumberIconsRight(Graphics g, int x, int y, int money) {
		// The same split as drawNumberIcons, drawn leftwards from x in the order copper, silver,
		// gold. Returns the left edge.
		if (money <= 0) {
			return x;
		}
		int coinValue = money / 10000;
		int silverValue = money % 10000 / 100;
		int copperValue = money % 100;
		if (copperValue > 0) {
			x -= 2 + GameAssets.coinImages[2].getWidth();
			g.drawImage(GameAssets.coinImages[2], x, y, 0);
			Fonts.smallFont.drawString(g, (new StringBuffer()).append(
					copperValue).append("").toString(), x, y
					+ (GameAssets.coinImages[2].getHeight() - Fonts.smallFont.height) / 2, 8);
			x -= 2 + DrawUtil.stringWidth(Fonts.smallFont, (new StringBuffer()).append(
					copperValue).append("").toString());
		}
		if (silverValue > 0) {
			x -= 2 + GameAssets.coinImages[1].getWidth();
			g.drawImage(GameAssets.coinImages[1], x, y, 0);
			Fonts.smallFont.drawString(g, (new StringBuffer()).append(
					silverValue).append("").toString(), x, y
					+ (GameAssets.coinImages[1].getHeight() - Fonts.smallFont.height) / 2, 8);
			x -= 2 + DrawUtil.stringWidth(Fonts.smallFont, (new StringBuffer()).append(
					silverValue).append("").toString());
		}
		if (coinValue > 0) {
			x -= 2 + GameAssets.coinImages[0].getWidth();
			g.drawImage(GameAssets.coinImages[0], x, y, 0);
			Fonts.smallFont.drawString(g, (new StringBuffer()).append(
					coinValue).append("").toString(), x, y
					+ (GameAssets.coinImages[0].getHeight() - Fonts.smallFont.height) / 2, 8);
			x -= DrawUtil.stringWidth(Fonts.smallFont, (new StringBuffer()).append(
					coinValue).append("").toString());
		}
		return x;
	}

	// draws a money value as icons centered on x
	public static int drawNumberIconsCentered(Graphics g, int x, int y, int money) {
		if (money <= 0) {
			return x;
		}
		int coinValue = money / 10000;
		int silverValue = money % 10000 / 100;
		int copperValue = money % 100;
		int totalWidth = 0;
		if (coinValue > 0) {
			totalWidth = totalWidth
					+ Fonts.smallFont.charsWidth(String.valueOf(coinValue).toCharArray());
			totalWidth = totalWidth + (2 + GameAssets.coinImages[0].getWidth());
		}
		if (silverValue > 0) {
			totalWidth = totalWidth
					+ (2 + Fonts.smallFont.charsWidth(String.valueOf(silverValue).toCharArray()));
			totalWidth = totalWidth + (2 + GameAssets.coinImages[1].getWidth());
		}
		if (copperValue > 0) {
			totalWidth = totalWidth
					+ (2 + Fonts.smallFont.charsWidth(String.valueOf(copperValue).toCharArray()));
			totalWidth = totalWidth + GameAssets.coinImages[2].getWidth();
		}
		// The whole row is shifted left by half its precomputed width.
		x -= totalWidth / 2;
		if (coinValue > 0) {
			Fonts.smallFont.drawString(g, String.valueOf(coinValue), x, y
					+ (GameAssets.coinImages[0].getHeight() - Fonts.smallFont.height) / 2, 4);
			int tempWidth = DrawUtil.stringWidth(Fonts.smallFont, String.valueOf(coinValue));
			g.drawImage(GameAssets.coinImages[0], x + tempWidth, y, 0);
			x = x + tempWidth + (2 + GameAssets.coinImages[0].getWidth());
		}
		if (silverValue > 0) {
			Fonts.smallFont.drawString(g, String.valueOf(silverValue), x, y
					+ (GameAssets.coinImages[1].getHeight() - Fonts.smallFont.height) / 2, 4);
			int tempWidth =
					2 + DrawUtil.stringWidth(Fonts.smallFont, String.valueOf(silverValue));
			g.drawImage(GameAssets.coinImages[1], x + tempWidth, y, 0);
			x = x + tempWidth + (2 + GameAssets.coinImages[1].getWidth());
		}
		if (copperValue > 0) {
			Fonts.smallFont.drawString(g, String.valueOf(copperValue), x, y
					+ (GameAssets.coinImages[2].getHeight() - Fonts.smallFont.height) / 2, 4);
			int tempWidth =
					2 + DrawUtil.stringWidth(Fonts.smallFont, String.valueOf(copperValue));
			g.drawImage(GameAssets.coinImages[2], x + tempWidth, y, 0);
			x = x + tempWidth + (2 + GameAssets.coinImages[2].getWidth());
		}
		return x;
	}

	// opens the meeting left by the map loader (squad npc, shop npc or guild npc)
	private void openNpcMeeting_2() {
		// Only one meeting opens per call, checked in the order squad, shop, guild. Any previous
		// GameState.npcMeeting is disposed before it is replaced.
		if (session.map.squadNpc != null) {
			if (GameState.npcMeeting != null) {
				GameState.npcMeeting.dispose();
			}
			GameState.npcMeeting = new NpcMeeting();
			GameState.npcMeeting.id = session.map.squadNpc.id;
			GameState.npcMeeting.title = session.map.squadNpc.title;
			GameState.npcMeeting.name = session.map.squadNpc.name;
			GameState.npcMeeting.type = session.map.squadNpc.type;
			GameState.npcMeeting.text = session.map.squadNpc.text;
			GameState.npcMeeting.options = session.map.squadNpc.options;
			GameState.npcMeeting.x = session.map.squadNpc.x;
			GameState.npcMeeting.y = session.map.squadNpc.y;
			if (session.map.squadNpc.reward != null) {
				MeetingReward reward = new MeetingReward();
				reward.id = session.map.squadNpc.reward.id;
				reward.count = session.map.squadNpc.reward.count;
				reward.price = session.map.squadNpc.reward.price;
				reward.kind = session.map.squadNpc.reward.kind;
				reward.name = session.map.squadNpc.reward.name;
				GameState.npcMeeting.reward = reward;
			}
			panel = new NpcMeetingPanel(this, (byte) 1, true);
			// The map's entry is disposed and cleared, so the same meeting does not open again on
			// the next map load.
			session.map.squadNpc.dispose();
			session.map.squadNpc = null;
			return;
		}
		if (session.map.shopNpc != null) {
			if (GameState.npcMeeting != null) {
				GameState.npcMeeting.dispose();
			}
			GameState.npcMeeting = new NpcMeeting();
			GameState.npcMeeting.id = session.map.shopNpc.id;
			GameState.npcMeeting.name = session.map.shopNpc.name;
			GameState.npcMeeting.type = session.map.shopNpc.type;
			GameState.npcMeeting.goods = session.map.shopNpc.goods;
			GameState.npcMeeting.x = session.map.shopNpc.x;
			GameState.npcMeeting.y = session.map.shopNpc.y;
			if (session.map.shopNpc.reward != null) {
				MeetingReward reward = new MeetingReward();
				reward.id = session.map.shopNpc.reward.id;
				reward.count = session.map.shopNpc.reward.count;
				reward.price = session.map.shopNpc.reward.price;
				reward.kind = session.map.shopNpc.reward.kind;
				reward.name = session.map.shopNpc.reward.name;
				GameState.npcMeeting.reward = reward;
			}
			panel = new NpcMeetingPanel(this, (byte) 2, false);
			session.map.shopNpc.dispose();
			session.map.shopNpc = null;
			return;
		}
		// The guild entry is only a flag for a message and is cleared once shown.
		if (!StringUtil.isEmpty(session.map.guildNpc)) {
			session.map.guildNpc = null;
			dialog = new MessageBox(
					this,
					GameText.message((byte) 9),
					(byte) 0);
		}
	}

	// moves the player with the held direction and keeps the view inside the map
	private void clampOffsets() {
		// Walk codes are 0 right, 2 up, 4 left and 6 down, matching the moveDir values handleKey
		// sets. 4 stops the player.
		switch (Fonts.moveDir) {
		case 0:
			session.player.walk((byte) 0);
			break;
		case 1:
			session.player.walk((byte) 2);
			break;
		case 2:
			session.player.walk((byte) 4);
			break;
		case 3:
			session.player.walk((byte) 6);
			break;
		case 4:
			session.player.stop(false);
			break;
		default:
			break;
		}

		if (GameAssets.mapImage == null) {
			return;
		}
		// Offsets stay between 0 and screen size minus map image size.
		int paintY = 208 - GameAssets.mapImage.getHeight();
		if (offsetY > 0) {
			offsetY = 0;
		} else if (offsetY < paintY) {
			offsetY = paintY;
		}
		int paintX = 176 - GameAssets.mapImage.getWidth();
		if (offsetX > 0) {
			offsetX = 0;
			return;
		}
		if (offsetX < paintX) {
			offsetX = paintX;
		}
	}

	// keeps the player in the center of the screen
	private void centerCamera() {
		// Puts the player at the screen centre (88, 104). For example, pixelX 300 gives offsetX
		// -212, and pixelX 50 gives +38, which is clamped to 0.
		int pixelX = session.player.getPosition().col * TilePos.tileWidth() +
				session.player.pixelOffsetX;
		int pixelY = session.player.getPosition().row * TilePos.tileHeight() +
				session.player.pixelOffsetY;

		offsetX = -(pixelX - 88);
		offsetY = -(pixelY - 104);
		if (offsetX > 0) {
			offsetX = 0;
		}
		if (offsetY > 0) {
			offsetY = 0;
		}
		// The far edge of the map. With 44 columns of 16 px, minX is -(704 - 176) = -528.
		int minX = -(MapView.getMap().cols * TilePos.tileWidth() - 176);
		int minY = -(MapView.getMap().rows * TilePos.tileHeight() - 208);
		if (offsetX < minX) {
			offsetX = minX;
		}
		if (offsetY < minY) {
			offsetY = minY;
		}
		computeVisibleTiles();
	}

	/**
	 * Two extra tiles are added at the low end. With 16 px tiles and offsetY -100, rows run from 4
	 * to 4 + 13 + 2 = 19, clamped to the map.
	 */
	private void computeVisibleTiles() {
		startRow = Math.abs(offsetY) / TilePos.tileHeight() - 2;
		endRow = startRow + 208 / TilePos.tileHeight() + 2;
		startCol = Math.abs(offsetX) / TilePos.tileWidth() - 2;
		endCol = startCol + 176 / TilePos.tileWidth() + 2;
		if (startRow < 0) {
			startRow = 0;
		}
		if (endRow > MapView.getMap().rows) {
			endRow = MapView.getMap().rows;
		}
		if (startCol < 0) {
			startCol = 0;
		}
		if (endCol > MapView.getMap().cols) {
			endCol = MapView.getMap().cols;
		}
	}

	private void paintWorld(Graphics g, boolean updateEffects) {
		// drawMap may change the clip, so it is reset before and after drawing the map.
		g.setClip(0, 0, 176, 208);
		MapView.drawBackground(
				g,
				GameAssets.mapImage,
				Math.abs(offsetX), Math.abs(offsetY));
		MapView.drawMap(
				g,
				offsetX, offsetY,
				startRow, endRow,
				startCol, endCol,
				frameTime,
				updateEffects);
		g.setClip(0, 0, 176, 208);

		// flags[7] switches the HUD and the money bar in paintButtons.
		if (Settings.flags[7]) {
			paintHud(g);
		}
	}

	private void paintHud(Graphics g) {
		// The header is hidden while the player is in the top-left area it would cover.
		if (session.player.getPosition().col >= 22 ||
			session.player.getPosition().row > 8) {
			g.drawImage(GameAssets.headerImage, 0, 0, 0);

			if (GameState.isCaptain()) {
				g.drawImage(GameAssets.flagCaptainImage, 30, 0, 0);
			}

			// hp bar
			int hpWidth = 0;
			// The bars are 47 px wide. 30 hp of 120 gives 30 * 47 / 120 = 11 px. A zero maximum
			// gives an empty bar.
			if (GameState.player.stats.maxHp > 0) {
				hpWidth = GameState.player.stats.hp *
					47 / GameState.player.stats.maxHp;
			}
			DrawUtil.fillRect(g, 14199692, 17, 11, hpWidth, 1);
			DrawUtil.fillRect(g, 16724736, 17, 12, hpWidth, 1);
			DrawUtil.fillRect(g, 13369395, 17, 13, hpWidth, 1);

			// mp bar
			int mpWidth;
			if (GameState.player.stats.maxMp > 0) {
				mpWidth = GameState.player.stats.mp *
					47 / GameState.player.stats.maxMp;
			} else {
				mpWidth = 0;
			}
			// For jobType 1 the mp bar is always empty and for jobType 3 always full; revive in
			// place likewise sets mp to 0 for jobType 1.
			if (GameState.player.jobType == 1) {
				DrawUtil.fillRect(g, 15714443, 17, 17, 0, 1);
				DrawUtil.fillRect(g, 16753152, 17, 18, 0, 1);
				DrawUtil.fillRect(g, 11957250, 17, 19, 0, 1);
			} else if (GameState.player.jobType == 3) {
				DrawUtil.fillRect(g, 15714443, 17, 17, 47, 1);
				DrawUtil.fillRect(g, 16753152, 17, 18, 47, 1);
				DrawUtil.fillRect(g, 11957250, 17, 19, 47, 1);
			} else {
				DrawUtil.fillRect(g, 9090522, 17, 17, mpWidth, 1);
				DrawUtil.fillRect(g, 4031681, 17, 18, mpWidth, 1);
				DrawUtil.fillRect(g, 3238555, 17, 19, mpWidth, 1);
			}

			// experience bar
			int expWidth;
			if (GameState.player.stats.maxExp > 0) {
				expWidth = GameState.player.stats.exp *
					47 / GameState.player.stats.maxExp;
			} else {
				expWidth = 0;
			}
			DrawUtil.fillRect(g, 11786635, 17, 23, expWidth, 1);
			DrawUtil.fillRect(g, 8503358, 17, 24, expWidth, 1);
			DrawUtil.fillRect(g, 6855218, 17, 25, expWidth, 1);

			Fonts.levelFont.drawString(g,
				(new StringBuffer())
					.append("LV ")
					.append(GameState.player.level)
					.toString(),
				4, 2, 4);

			// teammates
			int extHudy = GameAssets.headerImage.getHeight() + 2;
			// Teammates are stacked below the header, one flag height plus 15 px apart.
			for (int i = 0; i < GameState.teammates.size(); i++) {
				Teammate teammate = (Teammate) GameState.teammates.elementAt(i);
				DrawUtil.drawCell(
					g, GameAssets.flagOlImage, 5, extHudy, 2,
					GameAssets.flagOlImage.getWidth() / 2,
					GameAssets.flagOlImage.getHeight(), 0);
				if (teammate.isCaptain) {
					g.drawImage(
						GameAssets.flagCaptainImage,
						5 + GameAssets.flagOlImage.getWidth() / 2,
						extHudy, 0);
				}
				Fonts.levelFont.drawString(g,
					(new StringBuffer())
						.append("LV ")
						.append(teammate.level).toString(),
					5 + GameAssets.flagOlImage.getWidth() / 2,
					extHudy + GameAssets.flagOlImage.getHeight() - Fonts.levelFont.height,
					4);
				extHudy += GameAssets.flagOlImage.getHeight() + 15;
			}
			// blinking mail icon
			if (GameState.hasNewMail) {
				// The mail icon swaps images every 300 ms. blinkTime restarts at each swap.
				if (blinkTime == 0L) {
					blinkTime = System.currentTimeMillis();
				}
				switch (blinkFrame) {
				case 0:
					g.drawImage(
						GameAssets.mail2Image,
						0, GameAssets.headerImage.getHeight() - GameAssets.mail2Image.getHeight(),
						0);
					if (System.currentTimeMillis() - blinkTime >= 300L) {
						blinkFrame = 1;
						blinkTime = 0L;
					}
					break;
				case 1:
					g.drawImage(
						GameAssets.mail1Image,
						0, GameAssets.headerImage.getHeight() - GameAssets.mail1Image.getHeight(),
						0);
					if (System.currentTimeMillis() - blinkTime >= 300L) {
						blinkFrame = 0;
						blinkTime = 0L;
					}
					break;
				default:
					break;
				}
			} else {
				g.drawImage(
					GameAssets.mail1Image,
					0, GameAssets.headerImage.getHeight() - GameAssets.mail1Image.getHeight(),
					0);
			}
			g.drawImage(GameAssets.keyBuffeImage, 0, 30, 0);
		}

		// The map name frame and minimap hide only while the player is far right and near the top.
		if (session.player.getPosition().col <= 22 ||
			session.player.getPosition().row > 12) {
			DrawUtil.drawFrame(
				g, GameAssets.cornerMenuImage,
				GameAssets.paletteColors, 4405290,
				96, 0, 80, 24);
			if (messageBox != null) {
				// The scrolling name is inset two pixels past each border colour.
				messageBox.paint(g,
					96 + GameAssets.paletteColors.length + 2,
					(24 - Fonts.mapNameFont.height) / 2,
					80 - 2 * (GameAssets.paletteColors.length + 2));
			} else {
				Fonts.mapNameFont.drawString(g, session.mapInfo.name, 136, (24 - Fonts.mapNameFont.height) / 2,
						1);
			}
			paintMinimap(g, 30, 40);
		}
	}

	/**
	 * The minimap is right-aligned 4 px from the screen edge, just below the 24 px name frame.
	 */
	private void paintMinimap(Graphics g, int width, int height) {
		int paintX = 176 - width - 4;

		DrawUtil.drawPlainFrame(
			g, GameAssets.cornerMenuImage,
			GameAssets.paletteColors,
			paintX - 4, 24,
			width + 8, height + 8);
		Enumeration keys = session.characters.keys();

		while (keys.hasMoreElements()) {
			Object nameKey = keys.nextElement();
			GameCharacter character = (GameCharacter) session.characters.get(nameKey);
			CharacterInfo info = character.info;
			byte state = info.getState();
			int color = 0;
			// Each relation gets its own colour. Relation 1 in state 0 or 2 alternates colours
			// every 300 ms, and flashTime is shared by all such characters.
			switch (character.getRelation()) {
			case 0:
				color = 65280;
				break;
			case 1:
				color = 255;
				if (state != 0 && state != 2) {
					break;
				}
				if (flashTime == 0L) {
					flashTime = frameTime;
				}
				if (frameTime - flashTime < 300L) {
					color = 255;
					break;
				}
				if (frameTime - flashTime < 600L) {
					color = 16742400;
					break;
				}
				flashTime = 0L;
				break;
			case 2:
				color = 16711680;
				break;
			case 3:
				color = 16777215;
				break;
			default:
				break;
			}
			// the map is scaled down from 44 x 60 tiles
			TilePos tilePos = character.getPosition();
			// Tile positions are scaled to the minimap. With width 30 and height 40, tile (22, 30)
			// maps to (15, 20).
			DrawUtil.fillRect(g,
					color,
					paintX + tilePos.col * width / 44,
					28 + tilePos.row * height / 60,
					2, 2);
		}
		MapData mapObject = session.map;

		for (int i = 0; i < mapObject.gateCount(); i++) {
			Gate gate = mapObject.getGate(i);
			if (gate != null) {
				int localX = gate.left * width / 44;
				int localY = gate.top * height / 60;
				int sizeX = (gate.right - gate.left) * width / 44;
				int sizeY = (gate.bottom - gate.top) * height / 60;
				int shiftX = 0;
				int shiftY = 0;
				// Gates thinner than one pixel are shown 2 px wide, and larger ones are capped at
				// 6 px and centred. For example, a scaled size of 13 gives shift 3 and size 6.
				if (sizeX == 0) {
					sizeX = 2;
				} else if (sizeX > 6) {
					shiftX = sizeX - 6 >> 1;
					sizeX = 6;
				}
				if (sizeY == 0) {
					sizeY = 2;
				} else if (sizeY > 6) {
					shiftY = sizeY - 6 >> 1;
					sizeY = 6;
				}
				DrawUtil.fillRect(
					g,
					16773940,
					paintX + shiftX + localX,
					28 + shiftY + localY,
					sizeX,
					sizeY);
			}
		}
		// Anchor 24 is RIGHT | TOP, so the image ends at x 172.
		g.drawImage(
			GameAssets.mapHotkeyImage,
			172,
			28 + height - GameAssets.mapHotkeyImage.getHeight(),
			24);
	}

	// loads the map data and its sprites
	private void loadWorld() {
		// Runs on the loader thread started in phase 0. Any exception is printed and leaves
		// worldReadyHolder false.
		try {
			if (session.map == null) {
				session.map = new MapData();
			} else {
				session.map.reset();
			}
			session.mapLoader.readInto(session.map);
			// The map loader is closed and dropped once read, so handleResponse treats a non-null
			// mapLoader as a new map to load.
			session.mapLoader.close();
			session.mapLoader = null;
			if (session.mapInfo == null) {
				session.mapInfo = new MapInfo();
			}
			session.infoLoader.readInto(session.mapInfo);
			session.infoLoader = null;
			MapView.setCanvas(this);
			MapView.setGroundLayer(session.map.getGroundLayer());
			MapView.setObjectLayer(session.map.getObjectLayer());
			MapView.setTileset(session.map.getTileset());
			MapView.setCollision(session.map.getCollision());
			// The sprite cache is emptied before this map's NPC, monster and object sprites are
			// loaded.
			EffectRenderer.clear();
			if (session.map.hasNpcs()) {
				Enumeration keys = session.map.npcs.keys();
				while (keys.hasMoreElements()) {
					Short idx = (Short) keys.nextElement();
					CharacterInfo npc = session.map.getNpc(idx.shortValue());
					// Each NPC opens its own stream on /data/npc.dat.
					EffectRenderer.load(
						npc.spriteId,
						new DataInputStream(getClass().getResourceAsStream("/data/npc.dat")),
						GameAssets.npcImage);
				}
			}
			if (session.map.hasMonsters()) {
				Enumeration keys = session.map.monsters.keys();
				while (keys.hasMoreElements()) {
					Short idx = (Short) keys.nextElement();
					CharacterInfo monster = session.map.getMonster(idx.shortValue());
					EffectRenderer.load(
						monster.spriteId,
						new DataInputStream(getClass().getResourceAsStream(
							GameAssets.getMarDataPath(monster.resourceName))),
						GameAssets.getMarImage(getClass(), monster.resourceName));
				}
			}
			if (session.map.hasObjects()) {
				Enumeration keys = session.map.objects.keys();
				while (keys.hasMoreElements()) {
					MapObject object = session.map.getObject(((Short) keys.nextElement()).shortValue());
					EffectRenderer.load(
							object.spriteId,
							object.sprite.openData(),
							object.sprite.image);
				}
			}
			// Action sprites are stored under key -1.
			EffectRenderer.load(
					-1,
					new DataInputStream(getClass().getResourceAsStream("/data/action.dat")),
					GameAssets.actionImage);
			// Set last, because it is the signal phase 1 polls. It is true only if loadImages
			// succeeds.
			worldReadyHolder = MapView.loadImages(session.map.getImageNames());
			session.map.imageNames = null;
		} catch (Exception eX) {
			eX.printStackTrace();
		}
	}

	/**
	 * Phase 0 makes the next frame start loading the world again.
	 */
	public final void reset() {
		phase = 0;
		offsetX = 0;
		offsetY = 0;
		startRow = 0;
		endRow = 0;
		startCol = 0;
		endCol = 0;
		session.reset();
	}

	public static void paintCenteredFrame(Graphics g, int width, int height) {
		DrawUtil.drawFrame(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290,
				(176 - width) / 2, (208 - height) / 2, width, height);
	}

	// soft key labels at the bottom of the screen, with the money display between them
	public final void paintButtons(Graphics g, String labelLeft, String labelRight, boolean background) {
		int paintWidth = 176;
		int paintX = 0;
		// The frame is one corner height taller than the part on screen, so its bottom border sits
		// below the screen. With corner 4, font 12 and spacing 2 the height is 22 and paintY is
		// 190.
		int paintHeight = GameAssets.cornerMenuImage.getHeight() * 2 +
				Fonts.menuFont.height + Fonts.menuFont.lineSpacing;
		int paintY = 208 - paintHeight + GameAssets.cornerMenuImage.getHeight();

		if (!StringUtil.isEmpty(labelLeft)) {
			if (background) {
				// The left bar starts one corner width off screen. With corner 4 and a 30 px
				// label, barWidth is 46 and the money area starts at x 42.
				int barWidth = GameAssets.cornerMenuImage.getWidth() * 2 + 8 +
						DrawUtil.stringWidth(Fonts.menuFont, labelLeft);
				DrawUtil.drawFrame(
						g,
						GameAssets.cornerMenuImage,
						GameAssets.paletteColors,
						4405290,
						-GameAssets.cornerMenuImage.getWidth(),
						paintY,
						barWidth,
						paintHeight);
				paintWidth = 176 - (barWidth - GameAssets.cornerMenuImage.getWidth());
				paintX = barWidth - GameAssets.cornerMenuImage.getWidth();
			}

			// While a select list is open the left label always reads SELECT.
			if (selectList != null) {
				labelLeft = "SELECT";
			}

			Fonts.menuFont.drawString(
				g,
				labelLeft,
				4, paintY + GameAssets.cornerMenuImage.getHeight() +
						Fonts.menuFont.lineSpacing / 2,
				4);
		}

		if (!StringUtil.isEmpty(labelRight)) {
			int barWidth = GameAssets.cornerMenuImage.getWidth() * 2 + 8 +
					DrawUtil.stringWidth(Fonts.menuFont, labelRight);
			// The money area shrinks by each bar's visible width. Two 46 px bars leave 176 - 42 -
			// 42 = 92 px.
			paintWidth -= barWidth - GameAssets.cornerMenuImage.getWidth();
			int rightX = 176 - barWidth + GameAssets.cornerMenuImage.getWidth();

			if (background) {
				DrawUtil.drawFrame(
					g,
					GameAssets.cornerMenuImage,
					GameAssets.paletteColors,
					4405290,
					rightX,
					paintY,
					barWidth,
					paintHeight);
			}

			Fonts.menuFont.drawString(
				g,
				labelRight,
				rightX + GameAssets.cornerMenuImage.getWidth() + 4,
				paintY + GameAssets.cornerMenuImage.getHeight() +
					Fonts.menuFont.lineSpacing / 2,
				4);
		}

		// The money frame fills the space between the two labels.
		if (background &&
			Settings.flags[7]) {
			DrawUtil.drawFrame(
				g,
				GameAssets.cornerMenuImage,
				GameAssets.paletteColors,
				4405290,
				paintX,
				paintY,
				paintWidth,
				paintHeight);
			drawNumberIconsRight(
				g,
				paintX + paintWidth - 6,
				208 - GameAssets.coinImages[0].getHeight() - 2,
				GameState.player.stats.money);
		}
	}

	public static void paintBackground(Graphics g, byte type) {
		switch (type) {
		case 0:
			DrawUtil.fillRect(g, 2168857, 0, 0, 176, 208);
			g.drawImage(GameAssets.bgBtnImage, 0, 0, 0);
			g.drawImage(GameAssets.bgLineImage, 0, GameAssets.bgBtnImage.getHeight(), 0);
			g.drawImage(GameAssets.bgBtnImage, 0, 208
					- GameAssets.bgBtnImage.getHeight(), 0);
			return;
		case 1:
			g.drawImage(GameAssets.bgLabelImage, 0, 0, 0);
			g.drawImage(
					GameAssets.bgBtnImage,
					0,
					GameAssets.bgLabelImage.getHeight(),
					0);
			g.drawImage(
					GameAssets.bgLineImage,
					0,
					GameAssets.bgLabelImage.getHeight() +
						GameAssets.bgBtnImage.getHeight(),
					0);
			DrawUtil.fillRect(
					g,
					3813155,
					0,
					GameAssets.bgLabelImage.getHeight() +
						GameAssets.bgBtnImage.getHeight() +
						GameAssets.bgLineImage.getHeight(),
					176,
					208 - GameAssets.bgLabelImage.getHeight() -
						2 * GameAssets.bgBtnImage.getHeight() -
						GameAssets.bgLineImage.getHeight());
			g.drawImage(
					GameAssets.bgBtnImage,
					0,
					208 - GameAssets.bgBtnImage.getHeight(),
					0);
			return;
		case 2:
			DrawUtil.fillRect(g, 2366742, 0, 0, 176, 208);
			g.drawImage(GameAssets.bgBtnImage, 0, 0, 0);
			g.drawImage(GameAssets.bgLineImage, 0, GameAssets.bgBtnImage.getHeight(), 0);
			g.drawImage(GameAssets.bgBtnImage, 0, 208
					- GameAssets.bgBtnImage.getHeight(), 0);
			return;
		case 3:
			DrawUtil.fillRect(g, 2168857, 0, 0, 176, 208);
			g.drawImage(GameAssets.bgLabelImage, 0, 0, 0);
			g.drawImage(
					GameAssets.bgBtnImage,
					0,
					GameAssets.bgLabelImage.getHeight(),
					0);
			g.drawImage(
					GameAssets.bgLineImage,
					0,
					GameAssets.bgLabelImage.getHeight() +
						GameAssets.bgBtnImage.getHeight(),
					0);
			g.drawImage(
					GameAssets.bgBtnImage,
					0,
					208 - GameAssets.bgBtnImage.getHeight(),
					0);
			break;
		default:
			break;
		}
	}

	// header with one icon per entry of the current menu
	public final void paintSelector(Graphics g, byte sceneID, byte currentIndex) {
		// The settings header (scene 10) uses background type 3; every other scene uses type 1.
		if (sceneID == 10) {
			paintBackground(g, (byte) 3);
		} else {
			paintBackground(g, (byte) 1);
		}

		if (hasPageArrows(sceneID)) {
			g.drawImage(
				GameAssets.arrowLabelImage,
				2,
				(GameAssets.bgLabelImage.getHeight() -
					GameAssets.arrowLabelImage.getHeight()) / 2,
				0);

			DrawUtil.drawTransformed(g, GameAssets.arrowLabelImage, 174 -
					GameAssets.arrowLabelImage.getWidth(),
					(GameAssets.bgLabelImage.getHeight() - GameAssets.arrowLabelImage
							.getHeight()) / 2, DrawUtil.mirrorTransform);

			Fonts.labelFont.drawString(
				g, "1",
				GameAssets.arrowLabelImage.getWidth() - DrawUtil.stringWidth(Fonts.labelFont, "1"),
				(GameAssets.bgLabelImage.getHeight() - Fonts.labelFont.height) / 2,
				4);

			Fonts.labelFont.drawString(g, "3",
					176 - GameAssets.arrowLabelImage.getWidth(),
					(GameAssets.bgLabelImage.getHeight() - Fonts.labelFont.height) / 2,
					4);
		}

		// The number of icon slots that fit between the arrows. With 10 px arrows and 20 px cells
		// this is (176 - 28) / 20 = 7, and intervalWidth is 148 / 7 = 21.
		byte iconRadioWidth =
			(byte) ((176 - (4 + GameAssets.arrowLabelImage.getWidth()) * 2) /
				(GameAssets.bgLabelIconImage.getWidth() / 2));
		int intervalWidth = (176 - (4 + GameAssets.arrowLabelImage.getWidth()) * 2) /
			iconRadioWidth;
		int startX = 4 + GameAssets.arrowLabelImage.getWidth();
		switch (sceneID) {
		case 0: // attribute
		{
			byte startPos = 0;
			// The window scrolls so the current entry sits in the last slot. With 7 slots, index 8
			// gives startPos 2.
			if (currentIndex + 1 > iconRadioWidth) {
				startPos = (byte) (currentIndex + 1 - iconRadioWidth);
			}
			for (byte i = startPos; i < (GameText.attributeItems.length <= iconRadioWidth ? GameText.attributeItems.length
					: (int) iconRadioWidth); i++) {
				if (i == currentIndex) {
					// bgLabelIconImage holds two cells: 1 for the selected entry, 0 for the
					// others.
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				// The icon strip is split into one equal cell per menu entry.
				DrawUtil.drawCell(g, GameAssets.iconActorImage,
						startX + (i - startPos) * intervalWidth
							+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconActorImage.getWidth() / GameText.attributeItems.length) / 2,
						1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconActorImage.getHeight()) / 2,
						GameText.attributeItems.length,
						GameAssets.iconActorImage.getWidth() / GameText.attributeItems.length,
						GameAssets.iconActorImage.getHeight(), i);
			}
			paintLabel(g, GameText.attributeItems[currentIndex]);
			return;
		}
		case 1: // skill
		{
			byte startPos = 0;
			if (currentIndex + 1 > iconRadioWidth) {
				startPos = (byte) (currentIndex + 1 - iconRadioWidth);
			}
			for (byte i = startPos; i < (GameText.skillItems.length <= iconRadioWidth ? GameText.skillItems.length
					: (int) iconRadioWidth); i++) {
				if (i == currentIndex) {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawCell(g, GameAssets.iconSpellsImage,
						startX + (i - startPos) * intervalWidth
							+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconSpellsImage.getWidth() / GameText.skillItems.length) / 2,
						1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconSpellsImage.getHeight()) / 2,
						GameText.skillItems.length,
						GameAssets.iconSpellsImage.getWidth() / GameText.skillItems.length,
						GameAssets.iconSpellsImage.getHeight(), i);
			}
			paintLabel(g, GameText.skillItems[currentIndex]);
			return;
		}
		case 2: // skill grade
		{
			byte startPos = 0;
			if (currentIndex + 1 > iconRadioWidth) {
				startPos = (byte) (currentIndex + 1 - iconRadioWidth);
			}
			// Skill icons are picked by grade, using params[0] - 1.
			for (byte i = startPos; i < (GameState.player.getSkillCount() <= iconRadioWidth ? GameState.player.getSkillCount()
					: (int) iconRadioWidth); i++) {
				short[] paramSkills = GameState.player.getSkill(i);
				if (i == currentIndex) {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawCell(g, GameAssets.iconSkillsImage,
						startX + (i - startPos) * intervalWidth
							+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconSkillsImage.getWidth() / GameText.skillGradeItems.length) / 2,
						1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconSkillsImage.getHeight()) / 2,
						GameText.skillGradeItems.length,
						GameAssets.iconSkillsImage.getWidth() / GameText.skillGradeItems.length,
						GameAssets.iconSkillsImage.getHeight(), paramSkills[0] - 1);
			}
			// A missing skill at currentIndex leaves the label empty.
			short[] params = GameState.player.getSkill(currentIndex);
			if (params != null) {
				paintLabel(g, GameText.skillGradeItems[params[0] - 1]);
				return;
			}
			break;
		}
		case 3: // sociality
		{
			byte startPos = 0;
			if (currentIndex + 1 > iconRadioWidth) {
				startPos = (byte) (currentIndex + 1 - iconRadioWidth);
			}
			for (byte i = startPos; i < (GameText.socialItems.length <= iconRadioWidth ? GameText.socialItems.length
					: (int) iconRadioWidth); i++) {
				if (i == currentIndex) {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawCell(g, GameAssets.iconSocialityImage,
						startX + (i - startPos) * intervalWidth
							+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconSocialityImage.getWidth() / GameText.socialItems.length) / 2,
						1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconSocialityImage.getHeight()) / 2,
						GameText.socialItems.length,
						GameAssets.iconSocialityImage.getWidth() / GameText.socialItems.length,
						GameAssets.iconSocialityImage.getHeight(), i);
			}
			paintLabel(g, GameText.socialItems[currentIndex]);
			return;
		}
		case 4: // team
			DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX, 1, 2,
					GameAssets.bgLabelIconImage.getWidth() / 2,
					GameAssets.bgLabelIconImage.getHeight(), 1);
			g.drawImage(
					GameAssets.iconTeamImage,
					startX + (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconTeamImage.getWidth()) / 2,
					1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconTeamImage.getHeight()) / 2,
					0);
			paintLabel(g, GameText.gameMenuItems[4]);
			return;
		case 5: // guild
		{
			byte startPos = 0;
			if (currentIndex + 1 > iconRadioWidth) {
				startPos = (byte) (currentIndex + 1 - iconRadioWidth);
			}
			for (byte i = startPos; i < (GameText.guildItems.length <= iconRadioWidth ? GameText.guildItems.length
					: (int) iconRadioWidth); i++) {
				if (i == currentIndex) {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawCell(g, GameAssets.iconGuildImage,
						startX + (i - startPos) * intervalWidth
							+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconGuildImage.getWidth() / GameText.guildItems.length) / 2,
						1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconGuildImage.getHeight()) / 2,
						GameText.guildItems.length,
						GameAssets.iconGuildImage.getWidth() / GameText.guildItems.length,
						GameAssets.iconGuildImage.getHeight(), i);
			}
			paintLabel(g, GameText.guildItems[currentIndex]);
			return;
		}
		case 6: // map
		{
			byte startPos = 0;
			if (currentIndex + 1 > iconRadioWidth) {
				startPos = (byte) (currentIndex + 1 - iconRadioWidth);
			}
			for (byte i = startPos; i < (GameText.mapItems.length <= iconRadioWidth ? GameText.mapItems.length
					: (int) iconRadioWidth); i++) {
				if (i == currentIndex) {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawCell(g, GameAssets.iconMapImage,
						startX + (i - startPos) * intervalWidth
							+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconMapImage.getWidth() / GameText.mapItems.length) / 2,
						1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconMapImage.getHeight()) / 2,
						GameText.mapItems.length,
						GameAssets.iconMapImage.getWidth() / GameText.mapItems.length,
						GameAssets.iconMapImage.getHeight(), i);
			}
			paintLabel(g, GameText.mapItems[currentIndex]);
			return;
		}
		case 7: // hotkey
			DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX, 1, 2,
					GameAssets.bgLabelIconImage.getWidth() / 2,
					GameAssets.bgLabelIconImage.getHeight(), 1);
			g.drawImage(
					GameAssets.iconHotkeyImage,
					startX + (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconHotkeyImage.getWidth()) / 2,
					1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconHotkeyImage.getHeight()) / 2,
					0);
			paintLabel(g, GameText.gameMenuItems[7]);
			return;
		case 8: // shop
			for (byte i = 0; i < GameText.shopItems.length; i++) {
				if (i == currentIndex) {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + i * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2,
							GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + i * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2,
							GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawCell(g, GameAssets.iconShopImage, startX + i * intervalWidth
					+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconShopImage.getWidth() / GameText.shopItems.length) / 2,
					1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconShopImage.getHeight()) / 2,
					GameText.shopItems.length, GameAssets.iconShopImage.getWidth() / GameText.shopItems.length,
					GameAssets.iconShopImage.getHeight(), i);
			}
			paintLabel(g, GameText.shopItems[currentIndex]);
			return;
		case 9: // charge
			for (byte i = 0; i < GameText.chargeItems.length; i++) {
				if (i == currentIndex) {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + i * intervalWidth, 1, 2,
						GameAssets.bgLabelIconImage.getWidth() / 2,
						GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + i * intervalWidth, 1, 2,
						GameAssets.bgLabelIconImage.getWidth() / 2,
						GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawCell(g, GameAssets.iconChargeImage,
					startX + i * intervalWidth
					+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconChargeImage.getWidth() / GameText.chargeItems.length) / 2,
					1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconChargeImage.getHeight()) / 2,
					GameText.chargeItems.length,
					GameAssets.iconShopImage.getWidth() / GameText.chargeItems.length,
					GameAssets.iconShopImage.getHeight(), i);
			}
			paintLabel(g, GameText.chargeItems[currentIndex]);
			return;
		case 10: // settings, the last two entries have no icon
			for (byte i = 0; i < GameText.settingItems.length - 2; i++) {
				if (i == currentIndex) {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage,
						startX + i * intervalWidth, 1, 2,
						GameAssets.bgLabelIconImage.getWidth() / 2,
						GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage,
						startX + i * intervalWidth, 1, 2,
						GameAssets.bgLabelIconImage.getWidth() / 2,
						GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawCell(
					g,
					GameAssets.iconSetImage,
					startX + i * intervalWidth
						+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconSetImage.getWidth() / (GameText.settingItems.length - 2)) / 2,
					1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconSetImage.getHeight()) / 2,
					GameText.settingItems.length - 2,
					GameAssets.iconSetImage.getWidth() / (GameText.settingItems.length - 2),
					GameAssets.iconSetImage.getHeight(),
					i);
			}
			paintLabel(g, GameText.settingItems[currentIndex]);
			return;
		case 11: // consign
			for (byte i = 0; i < GameText.consignItems.length; i++) {
				if (i == currentIndex) {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + i * intervalWidth, 1, 2,
						GameAssets.bgLabelIconImage.getWidth() / 2,
						GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawCell(g, GameAssets.bgLabelIconImage, startX + i * intervalWidth, 1, 2,
						GameAssets.bgLabelIconImage.getWidth() / 2,
						GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawCell(g, GameAssets.iconConsignImage,
					startX + i * intervalWidth
						+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconConsignImage.getWidth() / GameText.consignItems.length) / 2,
					1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconConsignImage.getHeight()) / 2,
					GameText.consignItems.length,
					GameAssets.iconConsignImage.getWidth() / GameText.consignItems.length,
					GameAssets.iconConsignImage.getHeight(), i);
			}
			paintLabel(g, GameText.consignItems[currentIndex]);
			break;
		default:
			break;
		}
	}

	private static boolean hasPageArrows(byte type) {
		switch (type) {
		case 2: // skill grade
			// Arrows appear for skill grades only when there is more than one skill.
			if (GameState.player.getSkillCount() <= 1) {
				return false;
			}
			return true;
		case 4: // team
		case 7: // hotkey
			return false;
		default:
			return true;
		}
	}

	private static void paintLabel(Graphics g, String content) {
		Fonts.menuFont.drawString(g, content, 5, GameAssets.bgLabelImage.getHeight() +
			(GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() - Fonts.menuFont.height) / 2, 4);
	}

	@Override
	public final void keyPressed(int keyCode) {
		// Every key resets the idle timer checkIdle uses.
		GameState.lastInputTime = frameTime;
		int keyEvent = Fonts.mapKey(keyCode);
		// Keys go to the topmost UI only: dialog, select list, sub panel, chat, overlays, panel,
		// and then the screen itself.
		if (dialog != null) {
			dialog.keyPressed(keyEvent);
		} else if (selectList != null) {
			selectList.keyPressed(keyEvent);
		} else if (subPanel != null) {
			subPanel.keyPressed(keyEvent);
		} else if (chatOpen && chatPanel != null) {
			chatPanel.keyPressed(keyEvent);
		} else if (secondaryOverlay != null) {
			secondaryOverlay.keyPressed(keyEvent);
		} else if (overlay != null) {
			overlay.keyPressed(keyEvent);
		} else if (panel != null) {
			panel.keyPressed(keyEvent);
		} else {
			switch (GameState.getScreenId()) {
			case 0:
				break;
			case 1:
				if (Fonts.isUp(keyEvent, false)) {
					--menuIndexHolder;
					// The main menu selection wraps at both ends.
					if (menuIndexHolder < 0) {
						menuIndexHolder = (byte) (GameText.mainMenuItems.length - 1);
					}
				} else if (Fonts.isDown(keyEvent, false)) {
					++menuIndexHolder;
					if (menuIndexHolder > GameText.mainMenuItems.length - 1) {
						menuIndexHolder = 0;
					}
				} else if (Fonts.isFire(keyEvent, false)) {
					switch (menuIndexHolder) {
					case 0:
						StartupTask.prepare();
						panel = new StartGamePanel(this);
						break;
					case 1:
						panel = new SettingsPanel(this);
						break;
					case 2:
						panel = new HelpPanel(this);
						break;
					case 3:
						panel = new WebsitePanel(this);
						break;
					case 4:
						panel = new HallOfFamePanel(this);
						break;
					case 5:
						panel = new ExitPanel(this, (byte) 2);
						break;
					default:
						break;
					}
				}
				break;
			case 2:
				handleKey(keyEvent, true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public final void keyReleased(int keyCode) {
		GameState.lastInputTime = frameTime;
		int keyEvent = Fonts.mapKey(keyCode);
		// Releases are swallowed while a dialog or select list is open.
		if (dialog != null) {
			return;
		}
		if (selectList != null) {
			return;
		}
		if (subPanel != null) {
			subPanel.keyReleased(keyEvent);
			return;
		}
		if (chatOpen && chatPanel != null) {
			chatPanel.keyReleased(keyEvent);
			return;
		}
		if (secondaryOverlay != null) {
			secondaryOverlay.keyReleased(keyEvent);
			return;
		}
		if (overlay != null) {
			overlay.keyReleased(keyEvent);
			return;
		}
		if (panel != null) {
			panel.keyReleased(keyEvent);
			return;
		}
		switch (GameState.getScreenId()) {
		case 2:
			handleKey(keyEvent, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Keys reach the map only in phase 2. Sub menus receive them through their own select lists
	 * and panels.
	 */
	private void handleKey(int keyEvent, boolean keyPressed) {
		switch (phase) {
		case 2:
			switch (dialogState) {
			case 1:
				// -6 answers the left label and -7 the right label, matching the buttons
				// paintOverlay draws.
				if (keyEvent == -6 && keyPressed) {
					dialogState = 0;
					GameState.firstNoticePending = false;
				}
				return;
			case 2:
				if (keyEvent == -6 && keyPressed) {
					dialogState = 0;
					GameState.secondNoticePending = false;
					if (GameState.npcMeeting != null) {
						panel = new NpcMeetingPanel(this, (byte) 1, false);
					}
				}
				return;
			case 3:
				if (keyEvent == -6 && keyPressed) {
					dialogState = 0;
					GameState.eventPanelPending = false;
				}
				return;
			case 4: // revive countdown
				// Revive in place sends 5010 with nextAction 3, so the later confirmation reaches
				// finishAction.
				if (keyEvent == -6 && keyPressed) {
					dialogState = 0;
					GameState.deathState = 0;
					nextAction = 3;
					request((byte) 0, true, true, (short) 5010, GameState.serverUrl);
					return;
				}
				if (keyEvent == -7 && keyPressed) {
					dialogState = 0;
					GameState.deathState = 0;
					session.transferMode = 1;
					GameState.transferType = 1;
					GameState.account.targetMap = session.mapInfo.returnMap;
					request((byte) 0, true, true, (short) 1010, GameState.serverUrl);
				}
				return;
			default:
				// Releasing any direction stops the player, even if another direction is still
				// held.
				if (Fonts.isDown(keyEvent, false)) {
					if (keyPressed) {
						Fonts.moveDir = 3;
						return;
					}
					Fonts.moveDir = 4;
					return;
				}
				if (Fonts.isUp(keyEvent, false)) {
					if (keyPressed) {
						Fonts.moveDir = 1;
						return;
					}
					Fonts.moveDir = 4;
					return;
				}
				if (Fonts.isLeft(keyEvent, false)) {
					if (keyPressed) {
						Fonts.moveDir = 2;
						return;
					}
					Fonts.moveDir = 4;
					return;
				}
				if (Fonts.isRight(keyEvent, false)) {
					if (keyPressed) {
						Fonts.moveDir = 0;
						return;
					}
					Fonts.moveDir = 4;
					return;
				}
				// 35, 42, 48 and 49 equal Canvas.KEY_POUND, KEY_STAR, KEY_NUM0 and KEY_NUM1.
				if (keyEvent == 35 && keyPressed) {
					Fonts.moveDir = 4;
					request((byte) 0, true, true, (short) 2011, GameState.serverUrl);
					return;
				}
				if (keyEvent == -6 && keyPressed) {
					Fonts.moveDir = 4;
					Vector menuItems = new Vector();
					for (int i = 0; i < GameText.gameMenuItems.length; i++) {
						menuItems.addElement(new MenuItem(GameText.gameMenuItems[i], (byte) 0, true));
					}
					selectList = new SelectList(this, Fonts.menuFont, null, menuItems, false, false);
					return;
				}
				if (keyEvent == -7 && keyPressed) {
					Fonts.moveDir = 4;
					// The chat panel is created on first use and reopened afterwards.
					if (!chatOpen) {
						chatPanel = new ChatPanel(this);
					} else {
						chatPanel.reopen();
					}
					chatOpen = true;
					return;
				}
				if (keyEvent == 42 && keyPressed) {
					Fonts.moveDir = 4;
					request((byte) 0, true, true, (short) 3018, GameState.serverUrl);
					return;
				}
				if (keyEvent == 48 && keyPressed) {
					Fonts.moveDir = 4;
					request((byte) 0, true, true, (short) 3001, GameState.serverUrl);
					return;
				}
				if (keyEvent == 48 && keyPressed) {
					Fonts.moveDir = 4;
					request((byte) 0, true, true, (short) 3001, GameState.serverUrl);
					return;
				}
				if (keyEvent == 49 && keyPressed) {
					Fonts.moveDir = 4;
					request((byte) 0, true, true, (short) 3060, GameState.serverUrl);
				}
				return;
			}
		default:
			break;
		}
	}

	public final void selectMenuItem(byte selectedMenuId) {
		// phase records which sub menu is open, so the same menu id means something different in
		// each phase.
		switch (phase) {
		case 2:
			switch (selectedMenuId) {
			case 0: // attribute
			{
				phase = 3;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.attributeItems.length; i++) {
					vector.addElement(new MenuItem(GameText.attributeItems[i], (byte) 0, true));
				}
				selectList = new SelectList(this, Fonts.menuFont, null, vector, false, false);
				return;
			}
			case 1: // skill
			{
				phase = 4;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.skillItems.length; i++) {
					vector.addElement(new MenuItem(GameText.skillItems[i], (byte) 0, true));
				}
				selectList = new SelectList(this, Fonts.menuFont, null, vector, false, false);
				return;
			}
			case 2: // skill grade
			{
				Vector vector = new Vector();
				for (byte i = 0; i < GameState.player.getSkillCount(); i++) {
					short[] skillInfo = GameState.player.getSkill(i);
					vector.addElement(new MenuItem(GameText.skillGradeItems[skillInfo[0] - 1], (byte) 0, true));
				}
				// With no skills, the menu is not opened and phase stays 2.
				if (vector.isEmpty()) {
					dialog = new MessageBox(this, GameText.message((byte) 16), (byte) 0);
					return;
				}
				phase = 5;
				selectList = new SelectList(this, Fonts.menuFont, null, vector, false, false);
				return;
			}
			case 3: // sociality
			{
				phase = 6;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.socialItems.length; i++) {
					vector.addElement(new MenuItem(GameText.socialItems[i], (byte) 0, true));
				}
				selectList = new SelectList(this, Fonts.menuFont, null, vector, false, false);
				return;
			}
			case 4: // team
				// The team menu needs at least one teammate, and the guild menu a guildId other
				// than 0.
				if (GameState.teammates.isEmpty()) {
					dialog = new MessageBox(this, GameText.message((byte) 28), (byte) 0);
					return;
				}
				phase = 7;
				request((byte) 0, true, true, (short) 3042, GameState.serverUrl);
				return;
			case 5: // guild
			{
				if (GameState.account.guildId == 0) {
					dialog = new MessageBox(this, GameText.message((byte) 36), (byte) 0);
					return;
				}
				phase = 8;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.guildItems.length; i++) {
					vector.addElement(new MenuItem(GameText.guildItems[i], (byte) 0, true));
				}
				selectList = new SelectList(this, Fonts.menuFont, null, vector, false, false);
				return;
			}
			case 6: // map
			{
				phase = 9;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.mapItems.length; i++) {
					vector.addElement(new MenuItem(GameText.mapItems[i], (byte) 0, true));
				}
				selectList = new SelectList(this, Fonts.menuFont, null, vector, false, false);
				return;
			}
			case 7: // hotkey
				phase = 10;
				request((byte) 0, true, true, (short) 3027, GameState.serverUrl);
				return;
			case 8: // shop
			{
				phase = 13;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.shopItems.length; i++) {
					vector.addElement(new MenuItem(GameText.shopItems[i], (byte) 0, true));
				}
				selectList = new SelectList(this, Fonts.menuFont, null, vector, false, false);
				return;
			}
			case 9: // charge
			{
				phase = 14;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.chargeItems.length; i++) {
					vector.addElement(new MenuItem(GameText.chargeItems[i], (byte) 0, true));
				}
				selectList = new SelectList(this, Fonts.menuFont, null, vector, false, false);
				return;
			}
			case 10: // settings
			{
				phase = 11;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.settingItems.length; i++) {
					vector.addElement(new MenuItem(GameText.settingItems[i], (byte) 0, true));
				}
				selectList = new SelectList(this, Fonts.menuFont, null, vector, false, false);
				return;
			}
			default:
				break;
			}
			return;
		case 3:
			switch (selectedMenuId) {
			case 0:
				request((byte) 0, true, true, (short) 3008, GameState.serverUrl);
				return;
			case 1:
				request((byte) 0, true, true, (short) 3010, GameState.serverUrl);
				return;
			case 2:
				request((byte) 0, true, true, (short) 3001, GameState.serverUrl);
				return;
			case 3:
				request((byte) 0, true, true, (short) 3002, GameState.serverUrl);
				return;
			default:
				break;
			}
			return;
		case 4:
			GameState.skillPage = selectedMenuId;
			request((byte) 0, true, true, (short) 3014, GameState.serverUrl);
			return;
		case 5:
		{
			GameState.skillGradeId = -1;
			short[] params;
			if ((params = GameState.player.getSkill(selectedMenuId)) == null) {
				phase = 2;
				dialog = new MessageBox(this, GameText.message((byte) 16), (byte) 0);
				return;
			}
			GameState.skillGradeId = (byte) params[0];
			request((byte) 0, true, true, (short) 3015, GameState.serverUrl);
			return;
		}
		case 6:
			switch (selectedMenuId) {
			case 0:
				request((byte) 0, true, true, (short) 3023, GameState.serverUrl);
				return;
			case 1:
				request((byte) 0, true, true, (short) 3018, GameState.serverUrl);
				return;
			case 2:
				request((byte) 0, true, true, (short) 3026, GameState.serverUrl);
				return;
			case 3:
				returnToMenu();
				return;
			default:
				break;
			}
			return;
		case 7:
			return;
		case 8:
			switch (selectedMenuId) {
			case 0:
				request((byte) 0, true, true, (short) 3051, GameState.serverUrl);
				return;
			case 1:
				request((byte) 0, true, true, (short) 3052, GameState.serverUrl);
				return;
			default:
				break;
			}
			return;
		case 9:
			switch (selectedMenuId) {
			case 0:
				request((byte) 0, true, true, (short) 2009, GameState.serverUrl);
				return;
			case 1:
				request((byte) 0, true, true, (short) 2010, GameState.serverUrl);
				return;
			case 2:
				request((byte) 0, true, true, (short) 2011, GameState.serverUrl);
				return;
			default:
				break;
			}
			return;
		case 11:
			switch (selectedMenuId) {
			case 0:
				panel = new OptionsPanel(this);
				return;
			case 1:
				panel = new KeySettingsPanel(this);
				return;
			case 2:
				panel = new DisplaySettingsPanel(this);
				return;
			case 3:
				panel = new ExitPanel(this, (byte) 3);
				return;
			case 4:
				panel = new ExitPanel(this, (byte) 1);
				return;
			default:
				break;
			}
			return;
		case 13:
			GameState.cardIndex = selectedMenuId;
			request((byte) 0, true, true, (short) 2020, GameState.serverUrl);
			return;
		case 14:
			switch (selectedMenuId) {
			case 0:
				request((byte) 0, true, true, (short) 9004, GameState.serverUrl);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	// leaves a sub menu and goes back to the map
	public final void returnToMenu() {
		// Only sub menu phases 3–14 return to the map. Loading, playing and transfer phases are
		// left as they are.
		switch (phase) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			phase = 2;
			break;
		default:
			break;
		}
	}

	// result of a confirmation dialog
	public final void finishAction(boolean confirmed) {
		// nextAction: 1 gate, 2 NPC transfer, 3 revive, 4 card purchase after a transfer answer.
		// It is always reset at the end.
		switch (nextAction) {
		case 1: // enter a gate
			if (confirmed) {
				// The gate is looked up again at the current tile before the transfer is sent.
				Gate gate = session.map.findGate(
						session.player.direction,
						session.player.getPosition().col,
						session.player.getPosition().row);
				if (gate != null) {
					// -1 keeps the world painted and connections serviced while the transfer
					// request is pending.
					phase = -1;
					session.transferMode = 2;
					GameState.transferType = 0;
					GameState.account.targetMap = gate.targetMap;
					session.player.stop(true);
					request((byte) 0, true, true, (short) 1010, GameState.serverUrl);
				}
				break;
			}
			// Declining steps the player back off the gate; otherwise the per-frame gate check
			// would ask again at once.
			session.player.setPosition(session.player.getPreviousPosition());
			break;
		case 2: // npc transfer
			if (confirmed) {
				NpcEntry npc = session.findNpc(pendingNpcId);
				if (!StringUtil.isEmpty(npc.script.targetMap)) {
					phase = -1;
					session.transferMode = 3;
					session.targetPortal = npc.script.targetPortal;
					GameState.transferType = 0;
					GameState.account.targetMap = npc.script.targetMap;
					request((byte) 0, true, true, (short) 1010, GameState.serverUrl);
				}
			} else {
				session.player.setPosition(session.player.getPreviousPosition());
			}
			// The pending NPC is forgotten whether or not the player agreed.
			pendingNpcId = 0;
			break;
		case 3: // revive
			if (confirmed) {
				dialogState = 0;
				GameState.deathState = 0;
				GameState.cardIndex = 2;
				request((byte) 0, true, true, (short) 2020, GameState.serverUrl);
				break;
			}
			dialogState = 0;
			GameState.deathState = 0;
			session.transferMode = 1;
			GameState.transferType = 1;
			GameState.account.targetMap = session.mapInfo.returnMap;
			request((byte) 0, true, true, (short) 1010, GameState.serverUrl);
			break;
		case 4:
			if (confirmed) {
				GameState.cardIndex = 3;
				request((byte) 0, true, true, (short) 2020, GameState.serverUrl);
			}
			phase = 2;
			break;
		default:
			break;
		}
		// Reset here so a later confirmation dialog is not taken for this action.
		nextAction = 0;
	}

	private void handleResponse(Connection request, byte button) {
		if (request == null) {
			return;
		}
		switch (request.requestCode) {
		case 1010: // map transfer
			switch (button) {
			case 1:
				// A loaded mapLoader means the server sent a new map, which is then reloaded from
				// phase 0. Otherwise the transfer did not happen and the player is turned to face
				// the other way.
				if (session.mapLoader != null) {
					reset();
					phase = 0;
				} else {
					// turn the player around
					phase = 2;
					switch (session.player.direction) {
					case 0:
						session.player.direction = 4;
						break;
					case 2:
						session.player.direction = 6;
						break;
					case 4:
						session.player.direction = 0;
						break;
					case 6:
						session.player.direction = 2;
						break;
					default:
						break;
					}
				}
				// Queued loads and events belong to the old map and are dropped.
				if (GameState.loadQueue != null) {
					GameState.loadQueue.removeAllElements();
					GameState.loadQueue = null;
				}
				if (GameState.eventQueue != null) {
					GameState.eventQueue.removeAllElements();
					GameState.eventQueue = null;
				}
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) 5), (byte) 0);
				break;
			case 3:
				dialog = new MessageBox(this, GameText.serverMessage((byte) 6), (byte) 0);
				break;
			case 4:
				// Result 4 asks for confirmation, and finishAction then buys card index 3.
				nextAction = 4;
				dialog = new MessageBox(this, GameText.serverMessage((byte) 7), (byte) 5);
				break;
			default:
				break;
			}
			return;
		case 2009:
			switch (button) {
			case 1:
				panel = new GatePanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 2010:
			switch (button) {
			case 1:
				panel = new ObtainPanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 2011:
			switch (button) {
			case 1:
				panel = new ItemPanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 2020:
			switch (button) {
			case 1:
				panel = new CardPanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3001:
			switch (button) {
			case 1:
				panel = new InfoPanel(this, (byte) 0);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3002:
			switch (button) {
			case 1:
				panel = new TeamIntroPanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3008:
			switch (button) {
			case 1:
				panel = new TeamConfirmPanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3010:
			switch (button) {
			case 1:
				panel = new TeamJoinPanel(this, (byte) 1);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3014:
			switch (button) {
			case 1:
				panel = new SquadHistoryPanel(this, (byte) 0);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3015:
			switch (button) {
			case 1:
				panel = new SkillGradePanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3018:
			switch (button) {
			case 1:
				panel = new SquadInvitePanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3023:
			switch (button) {
			case 1:
				panel = new SquadIntroPanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3026:
			switch (button) {
			case 1:
				panel = new SquadConfirmPanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3027:
			switch (button) {
			case 1:
				panel = new HotkeyPanel(this, (byte) 0);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3030: // trade finished
			switch (button) {
			case 1:
				if (GameState.tradeData == null) {
					System.out.println("-----Alert: you forget to create trade-data object.-----");
					break;
				}
				GameState.tradeData = null;
				if (GameState.reconnectConnection != null) {
					GameState.reconnectConnection.abort();
					GameState.reconnectConnection = null;
				}
				break;
			default:
				break;
			}
			return;
		case 3032: // trade state
			switch (button) {
			case 1:
				if (GameState.tradeData == null) {
					System.out.println("-----Alert: you forget to create trade-data object.-----");
					break;
				}
				// States 1–3 end the trade: the data is dropped and the reconnect heartbeat
				// aborted. State 4 opens the trade panel, replacing any other panel.
				switch (GameState.tradeData.state) {
				case 1:
					GameState.tradeData = null;
					if (GameState.reconnectConnection != null) {
						GameState.reconnectConnection.abort();
						GameState.reconnectConnection = null;
					}
					dialog = new MessageBox(this, GameText.serverMessage((byte) 44), (byte) 0);
					return;
				case 2:
					GameState.tradeData = null;
					if (GameState.reconnectConnection != null) {
						GameState.reconnectConnection.abort();
						GameState.reconnectConnection = null;
					}
					dialog = new MessageBox(this, GameText.message((byte) 21), (byte) 0);
					return;
				case 3:
					GameState.tradeData = null;
					if (GameState.reconnectConnection != null) {
						GameState.reconnectConnection.abort();
						GameState.reconnectConnection = null;
					}
					dialog = new MessageBox(this, GameText.message((byte) 44), (byte) 0);
					return;
				case 4:
					dialog = null;
					if (panel == null) {
						panel = new TradePanel(this);
						return;
					}
					if (panel != null && !(panel instanceof TradePanel)) {
						System.out.println("-----Alert: one gamepanel don't be closed.-----");
						panel.close();
						panel = new TradePanel(this);
					}
					break;
				default:
					break;
				}
				break;
			case 2:
				System.out.println("-----Alert: to get trade data is fault-----");
				break;
			default:
				break;
			}
			return;
		case 3042:
			switch (button) {
			case 1:
				panel = new SquadSettingPanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3051:
			switch (button) {
			case 1:
				panel = new GoodsPanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			case 3: // no longer in a guild
				GameState.account.guildId = 0;
				GameState.account.guildRank = 0;
				dialog = new MessageBox(this, GameText.message((byte) 36), (byte) 0);
				returnToMenu();
				break;
			default:
				break;
			}
			return;
		case 3052:
			switch (button) {
			case 1:
				panel = new GoodsStatePanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			case 3: // no longer in a guild
				GameState.account.guildId = 0;
				GameState.account.guildRank = 0;
				dialog = new MessageBox(this, GameText.message((byte) 36), (byte) 0);
				returnToMenu();
				break;
			default:
				break;
			}
			return;
		case 3060:
			switch (button) {
			case 1:
				panel = new GuildMemberPanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 4003:
			switch (button) {
			case 1:
				if (GameState.replyState == 0) {
					GameState.pkData = null;
					GameState.pkRequest = null;
					if (GameState.reconnectConnection != null) {
						GameState.reconnectConnection.abort();
						GameState.reconnectConnection = null;
					}
				}
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			case 3:
				dialog = new MessageBox(this, GameText.serverMessage((byte) 43), (byte) 0);
				break;
			case 4:
				dialog = new MessageBox(this, GameText.serverMessage((byte) 81), (byte) 0);
				break;
			default:
				break;
			}
			// The pending PK request is cleared whatever the result.
			GameState.pkRequest = null;
			return;
		case 4007: // pk state
			switch (button) {
			case 1:
				if (GameState.pkData == null) {
					System.out.println("-----Alert: you forget to init pk-data object.-----");
					break;
				}
				switch (GameState.pkData.state) {
				case 1:
					GameState.pkData = null;
					if (GameState.reconnectConnection != null) {
						GameState.reconnectConnection.abort();
						GameState.reconnectConnection = null;
					}
					dialog = new MessageBox(this, GameText.serverMessage((byte) 44), (byte) 0);
					break;
				case 2:
					GameState.pkData = null;
					if (GameState.reconnectConnection != null) {
						GameState.reconnectConnection.abort();
						GameState.reconnectConnection = null;
					}
					dialog = new MessageBox(this, GameText.message((byte) 21), (byte) 0);
					break;
				case 3:
					GameState.pkData = null;
					if (GameState.reconnectConnection != null) {
						GameState.reconnectConnection.abort();
						GameState.reconnectConnection = null;
					}
					dialog = new MessageBox(this, GameText.message((byte) 44), (byte) 0);
					break;
				case 6:
				case 7:
					dialog = null;
					// Phase 12 is the PK phase that returnToMenu can leave.
					if (panel == null) {
						phase = 12;
						panel = new PkPanel(this);
						break;
					}
					if (panel != null && !(panel instanceof PkPanel)) {
						System.out.println("-----Alert: one gamepanel don't be closed.-----");
						panel.close();
						phase = 12;
						panel = new PkPanel(this);
					}
					break;
				case 12:
					GameState.pkData = null;
					if (GameState.reconnectConnection != null) {
						GameState.reconnectConnection.abort();
						GameState.reconnectConnection = null;
					}
					dialog = new MessageBox(this, GameText.serverMessage((byte) 84), (byte) 0);
					break;
				default:
					break;
				}
				break;
			case 2:
				System.out.println("-----Alert: to pk heart is fault-----");
				break;
			case 3:
				GameState.pkData = null;
				if (effect != null) {
					effect.close();
				}
				dialog = new MessageBox(this, GameText.serverMessage((byte) 43), (byte) 1);
				break;
			default:
				break;
			}
			GameState.pkRequest = null;
			return;
		case 5010: // revive in place
			switch (button) {
			case 1:
				GameState.deathState = 0;
				dialogState = 0;
				phase = 2;
				GameState.gaugeRefreshTime = System.currentTimeMillis();
				// Revive in place refills hp; mp is refilled except for jobType 1, where it is set
				// to 0.
				GameState.player.stats.hp = GameState.player.stats.maxHp;
				switch (GameState.player.jobType) {
				case 1:
					GameState.player.stats.mp = 0;
					break;
				default:
					GameState.player.stats.mp = GameState.player.stats.maxMp;
					break;
				}
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 1);
				break;
			case 3:
				dialog = new MessageBox(this, GameText.serverMessage((byte) 98), (byte) 4);
				break;
			default:
				break;
			}
			return;
		case 9002: // disconnect
			switch (button) {
			case 1:
				// A successful disconnect ends the MIDlet.
				midlet.notifyDestroyed();
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 1);
				break;
			case 3:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -4), (byte) 1);
				break;
			case 4:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -3), (byte) 1);
				break;
			case 5:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -2), (byte) 1);
				break;
			default:
				break;
			}
			return;
		case 9003:
			switch (button) {
			case 1:
				panel = null;
				setBacklight(1, false);
				panel = new CharacterPanel(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 1);
				break;
			default:
				break;
			}
			return;
		case 9004:
			switch (button) {
			case 1:
				// Any open panel is closed before the shop replaces it.
				if (panel != null) {
					panel.close();
					panel = null;
				}
				panel = new ShopPanel(this);
				return;
			case 2:
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				return;
			case 3:
				if (!StringUtil.isEmpty(GameState.errorMessage)) {
					dialog = new MessageBox(this, GameState.errorMessage.toUpperCase(), (byte) 0);
					return;
				}
				dialog = new MessageBox(this, GameText.serverMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public final void openNpcTalk(short npcId) {
		NpcEntry npc = session.findNpc(npcId);
		if (npc != null && npc.script != null) {
			// Script types: 1 does nothing, 2 shows a message, 3–8 list options, 9 offers a map
			// transfer.
			switch (npc.script.type) {
			case 1:
				return;
			case 2:
				dialog = new MessageBox(this, npc.script.message, (byte) 0);
				return;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				if (npc.script.options == null) {
					return;
				}
				session.npcId = npcId;
				selectList = new SelectList(this, Fonts.labelFont, npc.script.title, npc.script.options, true, true);
				// The NpcQuery effect of kind 1 stays set while the option list is open, which
				// blocks world updates.
				effect = new NpcQuery(this, (byte) 1);
				return;
			case 9: // transfer to another map
				if (!StringUtil.isEmpty(npc.script.targetMap)) {
					pendingNpcId = npcId;
					nextAction = 2;
					session.player.stop(true);
					dialog = new MessageBox(this,
						new StringBuffer().append(GameText.message((byte) 46)).append(npc.script.name).toString(),
						(byte) 2);
				}
				break;
			default:
				break;
			}
		}
	}

	public final void openItemDialog(short itemId) {
		GameCharacter item = session.findCharacter(itemId);
		if (item != null && item.info != null) {
			switch (item.info.interactType) {
			case 1:
				if (item.info.options == null) {
					return;
				}
				session.characterId = itemId;
				selectList = new SelectList(this, Fonts.labelFont, item.info.title, item.info.options, true, true);
				effect = new NpcQuery(this, (byte) 2);
				return;
			case 2:
				session.characterId = itemId;
				panel = new PkRequestPanel(this);
				phase = 12;
				// The PK request panel opens right away. The request is sent without a waiting
				// dialog, and phase 12 lets returnToMenu leave it.
				request((byte) 0, false, true, (short) 4001, GameState.serverUrl);
				break;
			default:
				break;
			}
		}
	}

	public final void openSellMenu(short itemId) {
		GameCharacter item = session.findVendor(itemId);
		if (item != null && item.info != null) {
			session.vendorId = itemId;
			selectList = new SelectList(this, Fonts.labelFont, item.info.title, GameSession.sellOptions(), true, true);
			effect = new NpcQuery(this, (byte) 4);
		}
	}

	// handles an invitation from another player; refused automatically while busy
	private void handleRequest() {
		// Each invitation is handled once. While busy it is refused with replyState 2; otherwise a
		// dialog asks the player.
		if (GameState.inviteType == 0) {
			return;
		}
		// The player is stopped for any invitation, whether or not it is refused.
		session.player.stop(true);
		switch (GameState.inviteType) {
		case 1: // team
			if (isBusy()) {
				GameState.replyState = 2;
				request((byte) 0, false, false, (short) 3040, GameState.serverUrl);
				break;
			}
			dialog = new InviteDialog(this, (byte) 1);
			break;
		case 2: // squad
			if (isBusy()) {
				GameState.replyState = 2;
				request((byte) 0, true, false, (short) 3031, GameState.serverUrl);
				break;
			}
			dialog = new InviteDialog(this, (byte) 2);
			break;
		case 3: // guild
			if (isBusy()) {
				GameState.replyState = 2;
				request((byte) 0, false, false, (short) 3057, GameState.serverUrl);
				break;
			}
			dialog = new InviteDialog(this, (byte) 3);
			break;
		case 4:
			if (isBusy()) {
				GameState.replyState = 2;
				request((byte) 0, true, false, (short) 4004, GameState.serverUrl);
				break;
			}
			dialog = new InviteDialog(this, (byte) 4);
			break;
		default:
			break;
		}
		GameState.inviteType = 0;
	}

	public final void showLoading() {
		dialog = new LoadingDialog(this);
	}

	/**
	 * Layers are painted bottom to top, in the reverse of the key priority, so the dialog always
	 * ends up on top.
	 */
	public final void paint(Graphics g) {
		try {
			processStateFrame(g);

			if (panel != null) {
				panel.paint(g);
			}
			if (overlay != null) {
				overlay.paint(g);
			}
			if (secondaryOverlay != null) {
				secondaryOverlay.paint(g);
			}
			// The ticker is a 48 px band that moves 1 px per frame, drawn over the panels but
			// under chat and dialogs.
			paintScroll(g, 48, 1);
			if (chatOpen && chatPanel != null) {
				chatPanel.paint(g);
			}
			if (subPanel != null) {
				subPanel.paint(g);
			}
			if (selectList != null) {
				selectList.paint(g);
			}
			if (dialog != null) {
				dialog.paint(g);
				// With a dialog open the frame ends here, which also skips checkTimeout.
				return;
			}
			checkTimeout();
		} catch (Exception eX) {
			eX.printStackTrace();
		}
	}

	private void runLoop() {
		while (true) {
			// Exceptions are printed and the loop continues, so one failing frame does not stop
			// the game.
			try {
				// frameTime is the clock for everything painted in this frame: splash timeout, map
				// effects and minimap flashing.
				frameTime = System.currentTimeMillis();
				super.repaint();
				super.serviceRepaints();

				// The sleep fills the rest of frameDelay. For example, frameDelay 10 and a 4 ms
				// frame sleep 6 ms, while a 15 ms frame does not sleep at all.
				long startupDelay = frameDelay - (System.currentTimeMillis() - frameTime);
				if (startupDelay > 0L) {
					Thread.sleep(startupDelay);
				}
			} catch (Exception eX) {
				eX.printStackTrace();
			}
		}
	}

	public final void startLoopThread(boolean enableSound) {
		// Only the first call starts the loop thread. Later calls resume sound only after
		// pauseGame, and only when enableSound is set.
		if (!started) {
			(new Thread(new Runnable() {

				private final GameCanvas canvas;

				{
					canvas = GameCanvas.this;
				}

				public final void run() {
					startLoop(canvas);
				}
			})).start();
			started = true;
			return;
		}
		if (paused && enableSound) {
			paused = false;
			setBacklight(savedKey, true);
		}
	}

	public final void pauseGame() {
		setBacklight(savedKey, false);
		paused = true;
	}

	public final void hideNotify() {
		pauseGame();
	}

	public final void setBacklight(int level, boolean play) {
		if (play) {
			// With play set, the level is remembered in savedKey so the same track resumes after a
			// pause.
			savedKey = level;
			if (Settings.soundOn) {
				SoundManager.play(level, -1);
				return;
			}
			SoundManager.stop2();
			return;
		}
		// Without play, sound is stopped only when SoundManager.getState2() reports 0.
		if (SoundManager.getState2() == 0) {
			SoundManager.stop2();
		}
	}

	// restarts the heartbeat connections a few seconds after their last answer
	private void checkReconnect() {
		// No heartbeat is restarted while a request is pending or the exit panel is open. The
		// first call with no heartbeat starts one with 1012.
		if (GameState.requestConnection != null || panel instanceof ExitPanel) {
			return;
		}
		if (GameState.heartbeatConnection == null) {
			request((byte) 1, false, false, (short) 1012, GameState.serverUrl);
			return;
		}
		// The reconnect heartbeat takes precedence over the plain one. Both are rerun as copies
		// once 3000 ms have passed since the first check after their last answer.
		if (GameState.reconnectConnection != null) {
			if (reconnectTime == 0L) {
				reconnectTime = System.currentTimeMillis();
			}
			if (reconnect_awaiting && System.currentTimeMillis() - reconnectTime >= 3000L) {
				reconnect_awaiting = false;
				GameState.reconnectConnection = GameState.reconnectConnection.duplicate();
				new Thread(GameState.reconnectConnection).start();
			}
		} else if (reconnect_awaiting && GameState.heartbeatConnection != null) {
			if (reconnectTime == 0L) {
				reconnectTime = System.currentTimeMillis();
			}
			if (reconnect_awaiting && System.currentTimeMillis() - reconnectTime >= 3000L) {
				reconnect_awaiting = false;
				GameState.heartbeatConnection = GameState.heartbeatConnection.duplicate();
				new Thread(GameState.heartbeatConnection).start();
			}
		}
	}

	// disconnects after 5 idle minutes, sends a keep-alive after 15 silent seconds
	private void checkIdle() {
		// Runs only on the game screen and only while no request is pending.
		if (GameState.requestConnection != null || GameState.getScreenId() != 2) {
			return;
		}
		// 300000 ms is 5 minutes without a key; lastInputTime is set by keyPressed and
		// keyReleased. 9002 is sent, and a success answer ends the MIDlet in handleResponse.
		if (frameTime - GameState.lastInputTime > 300000L) {
			GameState.replyState = 0;
			request((byte) 0, false, false, (short) 9002, GameState.serverUrl);
			return;
		}
		// 15000 ms without any response sends 9000 as a keep-alive.
		if (frameTime - GameState.lastResponseTime > 15000L) {
			request((byte) 0, false, false, (short) 9000, GameState.serverUrl);
		}
	}

	/**
	 * Each call replaces the connection held in its slot and starts it on its own thread.
	 * showDialog goes to the Connection, and showWaiting puts a WaitingDialog over any open
	 * dialog.
	 */
	public final void request(byte connectionType, boolean showDialog, boolean showWaiting, short requestCode, String url) {
		switch (connectionType) {
		case 0: // request
			GameState.requestConnection = new Connection(this, (byte) 0, showDialog, requestCode, url);
			(new Thread(GameState.requestConnection)).start();
			break;
		case 1: // heartbeat
			// Cleared so checkReconnect does not start a second copy while this heartbeat is in
			// flight.
			reconnect_awaiting = false;
			GameState.heartbeatConnection = new Connection(this, (byte) 1, showDialog, requestCode, url);
			(new Thread(GameState.heartbeatConnection)).start();
			break;
		case 2: // reconnect heartbeat
			reconnect_awaiting = false;
			GameState.reconnectConnection = new Connection(this, (byte) 2, showDialog, requestCode, url);
			(new Thread(GameState.reconnectConnection)).start();
			break;
		default:
			break;
		}
		if (showWaiting) {
			dialog = new WaitingDialog(this);
		}
	}

	/**
	 * A request is aborted and retried after 20000 ms. This check runs only from paint, and paint
	 * returns before reaching it while any dialog is shown.
	 */
	private void checkTimeout() {
		if (GameState.requestConnection != null && GameState.requestConnection.isTimedOut(20000)) {
			GameState.requestConnection.abort();
			retryRequest();
		}
	}

	/**
	 * Hands a finished connection to the topmost open UI, in the same priority order keys use:
	 * dialog, sub panel, chat, overlays, panel, effect, and then the canvas itself. connectionType
	 * selects the slot: 0 request, 1 heartbeat, 2 reconnect heartbeat.
	 */
	public final void processResponse(byte connectionType) {
		switch (connectionType) {
		case 0: // request
			if (GameState.requestConnection != null) {
				switch (GameState.requestConnection.requestCode) {
				// The 1011 request is sent with no dialog when a map is entered, and its answer is
				// dropped here on purpose.
				case 1011:
					break;
				// 9002 always reaches handleResponse, whatever UI is open, so a disconnect answer
				// cannot be swallowed by a panel.
				case 9002:
					handleResponse(GameState.requestConnection, pendingKey);
					break;
				default:
					if (dialog != null && dialog.acceptsResponse()) {
						dialog.onResponse(GameState.requestConnection, pendingKey);
					} else if (subPanel != null) {
						subPanel.onResponse(GameState.requestConnection, pendingKey);
					} else if (chatOpen && chatPanel != null) {
						chatPanel.onResponse(GameState.requestConnection, pendingKey);
					} else if (secondaryOverlay != null) {
						secondaryOverlay.onResponse(GameState.requestConnection, pendingKey);
					} else if (overlay != null) {
						overlay.onResponse(GameState.requestConnection, pendingKey);
					} else if (panel != null) {
						panel.onResponse(GameState.requestConnection, pendingKey);
					} else if (effect != null) {
						effect.onResponse(GameState.requestConnection, pendingKey);
					} else {
						handleResponse(GameState.requestConnection, pendingKey);
					}
					break;
				}
				// Cleared only after dispatch, so handlers still see the finished connection in
				// GameState.requestConnection while they run. checkIdle, checkReconnect and
				// checkTimeout stay idle while this slot is set.
				GameState.requestConnection = null;
			}
			break;
		case 1: // heartbeat
			// A heartbeat answer arms checkReconnect: the timer is cleared, and the next heartbeat
			// starts 3 s after the first check that follows.
			reconnectTime = 0L;
			reconnect_awaiting = true;
			if (GameState.heartbeatConnection != null) {
				if (GameState.heartbeatConnection.requestCode == 9002) {
					handleResponse(GameState.heartbeatConnection, pendingKey);
				} else if (dialog != null && dialog.acceptsResponse()) {
					dialog.onResponse(GameState.heartbeatConnection, pendingKey);
				} else if (secondaryOverlay != null) {
					secondaryOverlay.onResponse(GameState.heartbeatConnection, pendingKey);
				} else if (overlay != null) {
					overlay.onResponse(GameState.heartbeatConnection, pendingKey);
				} else if (panel != null) {
					panel.onResponse(GameState.heartbeatConnection, pendingKey);
				} else if (effect != null) {
					effect.onResponse(GameState.heartbeatConnection, pendingKey);
				} else {
					handleResponse(GameState.heartbeatConnection, pendingKey);
				}
			}
			break;
		case 2: // reconnect heartbeat
			reconnectTime = 0L;
			reconnect_awaiting = true;
			if (GameState.reconnectConnection != null) {
				if (GameState.heartbeatConnection.requestCode == 4007 && effect != null) {
					System.out.println("Waring: the collison don't clear.");
				}
				// Apart from 9002, the first UI that matches takes the answer and the break skips
				// handleResponse. Sub panel and chat are not asked here, unlike for requests.
				if (GameState.reconnectConnection.requestCode != 9002) {
					if (dialog != null && dialog.acceptsResponse()) {
						dialog.onResponse(GameState.reconnectConnection, pendingKey);
						break;
					}
					if (secondaryOverlay != null) {
						secondaryOverlay.onResponse(GameState.reconnectConnection, pendingKey);
						break;
					}
					if (overlay != null) {
						overlay.onResponse(GameState.reconnectConnection, pendingKey);
						break;
					}
					if (panel != null) {
						panel.onResponse(GameState.reconnectConnection, pendingKey);
						break;
					}
					if (effect != null) {
						effect.onResponse(GameState.reconnectConnection, pendingKey);
						break;
					}
				}
				handleResponse(GameState.reconnectConnection, pendingKey);
			}
			break;
		default:
			break;
		}
		// Only a WaitingDialog is closed when a response arrives. A message dialog opened by a
		// handler stays open.
		if (dialog instanceof WaitingDialog) {
			dialog = null;
		}
		// pendingKey is the result code passed to the handlers, and each response uses it once. -1
		// means no result.
		pendingKey = -1;
	}

	/**
	 * Each retry aborts the request and runs a fresh copy on a new thread, but only while canRetry
	 * allows it. If no request is pending, the reconnect heartbeat is retried instead, or failing
	 * that the plain heartbeat, and the plain heartbeat only when no panel is open.
	 */
	public final void retryRequest() {
		if (GameState.requestConnection != null && GameState.requestConnection.canRetry()) {
			GameState.requestConnection.abort();
			GameState.requestConnection.countRetry();
			GameState.requestConnection = GameState.requestConnection.duplicate();
			new Thread(GameState.requestConnection).start();
			// A WaitingDialog replaces the current dialog only when a dialog is already shown.
			if (dialog != null) {
				dialog = new WaitingDialog(this);
			}
		}
		if (GameState.requestConnection == null && GameState.reconnectConnection != null) {
			GameState.reconnectConnection.abort();
			GameState.reconnectConnection.countRetry();
			GameState.reconnectConnection = GameState.reconnectConnection.duplicate();
			new Thread(GameState.reconnectConnection).start();
		} else if (GameState.requestConnection == null && GameState.heartbeatConnection != null
			&& panel == null) {
			GameState.heartbeatConnection.abort();
			GameState.heartbeatConnection.countRetry();
			GameState.heartbeatConnection = GameState.heartbeatConnection.duplicate();
			new Thread(GameState.heartbeatConnection).start();
		}
	}

	public final void showTimeoutError() {
		dialog = new MessageBox(
				this,
				GameText.message((byte) 6),
				(byte) 1);
		// Clearing the slot lets checkIdle and checkReconnect run again.
		GameState.requestConnection = null;
	}

	public final void exitGame() {
		midlet.notifyDestroyed();
		GameState.requestConnection = null;
		if (dialog instanceof WaitingDialog) {
			dialog = null;
		}
	}

	public final void showDisconnect() {
		dialog = new MessageBox(
			this,
			GameText.message((byte) -1),
			(byte) 3);
	}

	public final void shutdown() {
		// Releases the session first, then all shared game state.
		session.dispose();
		GameState.release();
	}

	public static void startLoop(GameCanvas canvas) {
		canvas.runLoop();
	}

	public static void startWorldLoad(GameCanvas canvas) {
		canvas.loadWorld();
	}
}
