/*
 * Runs the game screen: a loop thread repaints at a fixed frame delay, and paint draws the splash,
 * main menu or game chosen by GameState's screen id, then stacks panel, overlays, a message band,
 * chat, subPanel, selectList and dialog on top. Keys go the other way, to the topmost set layer.
 * In the game, phase 0 starts loadWorld on its own thread and phase 1 polls worldReadyHolder
 * before placing the player; phase 2 moves, centers and paints the world. Server calls go through
 * request into three GameState slots, and processResponse hands each answer to the topmost taker
 * or to handleResponse.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import lq.game.GameMidlet;

/**
 * Extends Nokia's FullCanvas, which covers the whole display including the soft-key area; every
 * layout below uses the fixed 176 by 208 size the constructor reports instead of asking the canvas
 * for its size.
 */
public final class GameCanvas extends FullCanvas {

	// canvas
	public GameMidlet midlet;
	/**
	 * Target length of one frame in milliseconds; runLoop sleeps for whatever part of it the
	 * repaint did not use. setMidlet replaces the default of 10.
	 */
	private byte frameDelay = 10;
	/**
	 * Guards startLoopThread so the loop thread is created only once; later calls only resume
	 * sound.
	 */
	private boolean started = false;
	/**
	 * Set by pauseGame and cleared by startLoopThread when it is called with enableSound true.
	 */
	private boolean paused = false;

	/**
	 * Wall-clock time stamped by runLoop at the start of each frame and used as "now" for the
	 * splash timer, the minimap flash, the idle check and key timestamps.
	 */
	public long frameTime = 0L;
	/**
	 * Zero until the first splash frame copies frameTime into it.
	 */
	public long startTime = 0L; // splash-screen
	// game
	public GameSession session;

	/**
	 * The topmost layer: it gets keys before every other layer, is drawn last, and while it is set
	 * paint returns before checkTimeout. processResponse offers it an answer only when its
	 * goBack() returns true, and clears it after every answer when it is a LoadingScreen.
	 */
	public Screen dialog = null;
	/**
	 * Full-screen panel over the world; while it is set canStartGame stops world updates, and in
	 * the phases handled by paintGame's default branch the world is not drawn at all.
	 */
	public BaseScreen panel = null;
	/**
	 * Drawn over panel and offered keys and answers before it; isBusy counts it, but canStartGame
	 * does not, so the world keeps updating under it.
	 */
	public BaseScreen overlay = null;
	/**
	 * Sits above overlay in both drawing and key routing, with the same effect on isBusy and
	 * canStartGame.
	 */
	public BaseScreen secondaryOverlay = null;
	/**
	 * Drawn just under selectList and dialog; it gets keys after them and request answers right
	 * after a dialog, but heartbeat and reconnect answers never reach it.
	 */
	public BaseScreen subPanel = null;
	/**
	 * Option list over everything but the dialog; while it is set, paintButtons writes SELECT as
	 * the left label, key releases are dropped and canStartGame stops world updates.
	 */
	public ItemMenu selectList = null;
	/**
	 * ActionDispatcher left by openNpcTalk, openItemDialog and openSellMenu; while it is set the
	 * world does not update, and answers no screen layer takes go to it instead of handleResponse.
	 * Phase 0 resets its session and clears it when a map loads.
	 */
	public ActionDispatcher effect = null;

	/**
	 * Selected main-menu row; keyPressed wraps it at both ends of GameText.mainMenuItems.
	 */
	private byte menuIndexHolder;
	/**
	 * Result code passed to every response handler as its button argument. processResponse resets
	 * it to -1 once an answer has been dispatched, so whatever reports a result must set it before
	 * calling processResponse.
	 */
	public byte pendingKey = -1;
	/**
	 * Start of the 3-second wait in checkReconnect, zero while the wait has not begun; every
	 * heartbeat or reconnect answer resets it to zero.
	 */
	private long reconnectTime;
	/**
	 * True once a heartbeat or reconnect answer has arrived and that connection may be restarted;
	 * checkReconnect clears it when it restarts one, and request clears it whenever it opens slot
	 * 1 or 2.
	 */
	private boolean reconnect_awaiting;
	/**
	 * Written by the loader thread at the end of loadWorld and read by the paint thread in phase
	 * 1; phase 0 sets it false before starting the thread so an earlier finished load is not
	 * mistaken for this one.
	 */
	private boolean worldReadyHolder;
	/**
	 * Game sub-state: 0 starts a load, 1 waits for it, 2 is normal play, 3 to 11, 13 and 14 are
	 * the menu phases selectMenuItem sets, 12 is a battle, and -1 waits for a map transfer. Every
	 * value but 0, 1 and 2 goes to paintGame's default branch.
	 */
	public byte phase;
	/**
	 * Map scroll in pixels, zero or negative; an offsetX of -392 means the screen's left edge
	 * shows map pixel 392.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Tile window handed to drawObjects, recomputed by computeVisibleTiles from the offsets.
	 */
	private int startRow;
	private int endRow;
	private int startCol;
	private int endCol;
	/**
	 * Marquee for the map name, made in phase 1 only when the name is wider than the HUD box; null
	 * makes paintHud draw the name as still text.
	 */
	private ScrollingText messageBox;
	/**
	 * NPC whose transfer prompt is open; finishAction reads it when answering action 2 and then
	 * resets it to 0.
	 */
	private short pendingNpcId;
	public ChatScreen chatPanel;
	/**
	 * Chat counts as open only when this is true and chatPanel is set, in drawing, key routing and
	 * both busy checks.
	 */
	public boolean chatOpen;
	/**
	 * paintOverlay draws its soft keys only while this is empty.
	 */
	private String menuLabel;
	/**
	 * Start of the 50 ms pause after a scrolled message has left the band; zero means the pause
	 * has not begun.
	 */
	private long textTimer;
	/**
	 * Tells finishAction which confirmation is being answered: 1 gate entry, 2 NPC transfer, 3
	 * revive, 4 the prompt handleResponse opens for a transfer result of 4. finishAction sets it
	 * back to 0 after every answer.
	 */
	public byte nextAction = 0;
	/**
	 * Overlay state during play: 0 none, 1 and 2 the two notice banners, 3 nothing drawn, 4 the
	 * revive countdown. States 1 to 3 are left when handleKey sees key -6 pressed.
	 */
	private byte dialogState;
	/**
	 * Time the revive countdown began; paintOverlay counts 120 seconds from it.
	 */
	private long countdownStart;
	/**
	 * Sound level last passed to setBacklight with play true, so pauseGame and startLoopThread
	 * stop and resume that same level.
	 */
	private int savedKey;
	/**
	 * Which mail icon the blink shows, 0 or 1; blinkTime marks when that frame began.
	 */
	private byte blinkFrame;
	public long blinkTime;
	/**
	 * Baseline of the scrolling message header; each new message starts at 208, the bottom edge,
	 * and moves up by the scroll speed every frame.
	 */
	private int scrollY = 0;
	/**
	 * Four slots filled by ChatChannels.nextPendingMessage(): header, text, body, and the font number for the text.
	 */
	private String[] scrollLines = new String[4];
	/**
	 * Start of the minimap flash cycle. All flashing markers share it, so they change color
	 * together.
	 */
	private long flashTime = 0L;

	public GameCanvas() {
		super();

		// Reports the fixed 176 by 208 layout size to the canvas; the drawing code uses these
		// literal numbers throughout.
		super.sizeChanged(176, 208);
		// The session lives as long as the canvas; reset and shutdown work on this same object.
		session = new GameSession();
	}

	/**
	 * midlet must be set before a disconnect answer or exitGame, both of which call
	 * notifyDestroyed on it; frameDelay sets the loop's frame length in milliseconds.
	 */
	public final void setMidlet(GameMidlet midletInstance, byte frameDelay) {
		this.midlet = midletInstance;
		this.frameDelay = frameDelay;
	}

	/**
	 * Screen 0 draws only the splash, screen 1 the main menu, and screen 2 runs a game frame
	 * followed by the idle check. Screens 1 and 2 call setBacklight with play true on every frame,
	 * keeping savedKey at the current screen's level.
	 */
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

	/**
	 * Centers the logo on a solid fill and, after three seconds, switches to the main menu with
	 * the sound option screen as panel.
	 */
	private void paintSplash(Graphics g) {
		DrawUtil.fillRect(g, 6492176, 0, 0, 176, 208);
		g.drawImage(GameAssets.logoImage,
				(176 - GameAssets.logoImage.getWidth()) / 2,
				(208 - GameAssets.logoImage.getHeight()) / 2, 0);

		// startTime is taken from the first splash frame, so the three seconds count from when
		// drawing began rather than from construction.
		if (startTime == 0L) {
			startTime = frameTime;
		}

		// show the logo for 3 seconds
		if (frameTime - startTime > 3000L) {
			// The logo reference is dropped once the splash ends; frameTime is zeroed, but runLoop
			// stamps it again before the next frame.
			GameAssets.logoImage = null;
			frameTime = 0L;
			panel = new SoundOptionScreen(this);
			GameState.setScreenId((byte) 1);
		}
	}

	/**
	 * Rows start at y 80 and are as tall as the highlight image; only the selected row gets the
	 * highlight, and each label is centered in its row. With a 20-pixel highlight and a font
	 * ascent of 10, row 2's text sits at 80 + 40 + 5 = 125.
	 */
	private void paintBackground_(Graphics g) {
		g.drawImage(GameAssets.coverImage, 0, 0, 0);
		for (int i = 0; i < GameText.mainMenuItems.length; i++) {
			if (menuIndexHolder == i) {
				g.drawImage(GameAssets.menuSelImage, 0, 80 + i * GameAssets.menuSelImage.getHeight(), 0);
			}

			Fonts.white.drawString(g, GameText.mainMenuItems[i], 25,
					80 + i * GameAssets.menuSelImage.getHeight() +
					(GameAssets.menuSelImage.getHeight() - Fonts.white.ascent) / 2, 4);
		}

		Fonts.small.drawString(g, "V0.3.1", 176, 208 - Fonts.small.ascent, 8);
	}

	/**
	 * Phases 0 and 1 run once per map load, phase 2 on every playing frame, and the other phases
	 * only keep the connection and invitation checks running.
	 */
	private void paintGame(Graphics g) {
		switch (phase) {
		case 0: // start loading the world in the background
			// Cleared before the loader thread starts, so phase 1 waits for this load's result.
			worldReadyHolder = false;
			(new Thread((new Runnable() {

				// The anonymous Runnable captures the canvas in its initializer and hands it to
				// the static startWorldLoad.
				private final GameCanvas canvas;

				{
					canvas = GameCanvas.this;
				}

				public final void run() {
					startWorldLoad(canvas);
				}
			}))).start();
			// Phase 1 is entered at once; loading runs alongside the following frames, which show
			// WAITING.
			phase = 1;
			// Effects of the previous map are reset and dropped before the new one loads, together
			// with GameState's pending map data.
			if (effect != null) {
				effect.resetSession();
			}
			if (GameState.currentScreen != null) {
				GameState.currentScreen.resetEffects();
			}
			effect = null;
			GameState.pendingMapData = null;
			return;
		case 1: // waiting for the world
			paintWaiting(g);
			// Polled every frame until the loader thread reports success; after a failed load it
			// stays false and WAITING stays up.
			if (worldReadyHolder) {
				MapRenderer.refreshObjects();

				// No player yet means this is the first map: a new character is built at a spawn
				// picked from tile 0,0 with direction 0, taking kind and level from the fixity
				// record with id 20001.
				if (session.player == null) {
					// create the player at the map's spawn point
					TileData spawn = session.map.pickSpawn(
							new TilePos(0, 0),
							session.transferMode,
							(byte) 0,
							session.targetPortal);
					SlotBank avatar = MapRenderer.findGroup((byte) 0, (byte) 0);
					GameCharacter character = new GameCharacter(GameState.currentScreen, avatar);
					character.game = this;
					character.direction = 0;
					character.setPosition(new TilePos(spawn.level, spawn.type));
					ItemRecord action = MapRenderer.getFixity((short) 20001);
					character.kind = action.kind;
					character.level = action.level;
					session.setPlayer(character);
				} else {
					// place the existing player on the new map
					TileData spawn = session.map.pickSpawn(
							session.player.getPosition(),
							session.transferMode,
							session.player.direction,
							session.targetPortal);
					// For an NPC transfer the spawn tile is set twice, so the previous position
					// is the spawn tile as well.
					if (session.transferMode == 3) {
						session.player.setPosition(new TilePos(spawn.level, spawn.type));
					}
					session.player.setPosition(new TilePos(spawn.level, spawn.type));
					session.setPlayer(session.player);
				}
				// The player's sprite is loaded only now, after loadWorld has cleared
				// EffectRenderer's entries, from the current screen's sprite data.
				EffectRenderer.loadEntry(
						session.player.getSpriteKey(),
						GameState.currentScreen.sprite.openData(),
						GameState.currentScreen.sprite.image);
				// The player is stopped and put on the new map grid at its spawn tile before play
				// begins.
				session.player.stop(true);
				GameSession.placeCharacter(
						MapRenderer.getMapGrid(),
						session.player,
						session.player.getPosition());
				// Phase 2 is set before request 1011 goes out without a dialog or waiting screen;
				// processResponse does not pass that answer to any handler.
				phase = 2;
				MapRenderer.setViewSize(176, 208);
				request((byte) 0, false, false, (short) 1011, GameState.serverUrl);

				// scroll the map name when it does not fit
				if (Fonts.white.textWidth(session.mapInfo.label.toCharArray()) >
						80 - 2 * (GameAssets.paletteColors.length + 1)) {
					// The limit is the inside of the 80-pixel name box: with three palette colors
					// it is 80 - 2 × 4 = 72 pixels, and a wider name scrolls.
					messageBox = new ScrollingText(
							Fonts.white,
							session.mapInfo.label,
							176,
							208);
				} else {
					messageBox = null;
				}

				// A dead player gets no squad, shop or guild meeting after the load.
				if (GameState.currentScreen.stats.hp > 0) {
					openNpcMeeting_2();
				}

				GameState.gaugeRefreshTime = System.currentTimeMillis();
				return;
			}
			break;
		case 2: // playing
			// clampOffsets applies the held walk first and session.update runs only when no UI
			// blocks it; centerCamera comes after both so the scroll follows this frame's
			// position, and the world and overlay are painted before the gate, reconnect and
			// invitation checks.
			clampOffsets();
			if (canStartGame()) {
				session.update();
			}
			centerCamera();
			paintWorld(g, true);
			paintOverlay(g);
			openNpcMeeting_();
			checkReconnect();
			handleRequest();
			// Only from dialogState 0, so the countdown starts once; paintOverlay may already have
			// started it this frame for deathState 2.
			if (GameState.currentScreen.stats.hp <= 0 && dialogState == 0) {
				countdownStart = System.currentTimeMillis();
				dialogState = 4;
				return;
			}
			break;
		// Pending transfers (-1) and menu phases: no movement or update, and the world is drawn
		// only while no panel covers it.
		default:
			if (panel == null) {
				paintWorld(g, true);
			}
			checkReconnect();
			handleRequest();
			break;
		}
	}

	/**
	 * World updates need a current screen with a living player and no effect, chat, dialog, panel
	 * or selectList; overlays and subPanel do not block them.
	 */
	private boolean canStartGame() {
		if (GameState.currentScreen != null &&
			GameState.currentScreen.stats.hp > 0 &&
			effect == null &&
			!(chatOpen && chatPanel != null) &&
			dialog == null &&
			panel == null &&
			selectList == null) {
			return true;
		}
		return false;
	}

	/**
	 * Answers whether another screen could be opened now; unlike canStartGame it counts both
	 * overlays and ignores subPanel and the player's health. handleRequest uses it to refuse
	 * invitations.
	 */
	public final boolean isBusy() {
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

	/**
	 * Draws the bottom message band, paintHeight pixels tall, and scrolls one message at a time
	 * through it by scrollSpeed pixels a frame; paint calls it with 48 and 1, so the band spans y
	 * 160 to 208.
	 */
	private void paintScroll(Graphics g, int paintHeight, int scrollSpeed) {
		if (GameState.getScreenId() != 2) {
			return;
		}

		// An empty header means no message is showing; a fresh one is fetched and starts at the
		// bottom edge.
		if (StringUtil.isEmpty(scrollLines[0])) {
			scrollLines = ChatChannels.nextPendingMessage();
			scrollY = 208;
		}

		if (!StringUtil.isEmpty(scrollLines[0])) {

			int paintY = 208 - paintHeight;

			// The band is tiled with blankImage when it exists, otherwise filled with plain color.
			if (GameAssets.blankImage != null) {
				// Tile counts round up so partial tiles cover the edges: a 32-pixel tile gives 176
				// / 32 = 5 with remainder 16, so 6 columns.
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
			// Header and text are drawn only while the baseline is still inside the band.
			if (scrollY >= paintY) {
				Fonts.small.drawString(g, scrollLines[0],
						5, scrollY,
						4);

				// scrollLines[3] picks the text's font: 0 green, 1 yellow, 2 white; any other
				// number leaves the text undrawn. A value that is not a number throws, and paint's
				// catch then skips the layers still to be drawn that frame.
				switch (Integer.parseInt(scrollLines[3])) {
				case 0:
					// The text starts one pixel after the header, measured in the small font.
					Fonts.green.drawString(g, scrollLines[1],
							5 + Fonts.small.textWidth(scrollLines[0].toCharArray()) + 1, scrollY,
							4);
					break;
				case 1:
					Fonts.yellow.drawString(g, scrollLines[1],
							5 + Fonts.small.textWidth(scrollLines[0].toCharArray()) + 1, scrollY,
							4);
					break;
				case 2:
					Fonts.white.drawString(g, scrollLines[1],
							5 + Fonts.small.textWidth(scrollLines[0].toCharArray()) + 1, scrollY,
							4);
					break;
				default:
					break;
				}
			}

			// topY keeps the body from being drawn above the band: it starts below the header line
			// but never above paintY.
			int topY = 0;
			if ((topY = scrollY + Fonts.small.ascent) < paintY) {
				topY = paintY;
			}
			int bottomY = 0;
			// While the value drawWrappedClipped returns is still below the band top, the message
			// moves up by scrollSpeed and this frame ends here.
			if ((bottomY = Fonts.small.drawWrappedClipped(g, scrollLines[2],
					5, scrollY + Fonts.small.ascent,
					topY,
					176 - 10, 208 - (scrollY + Fonts.small.ascent),
					4)) > paintY) {
				scrollY -= scrollSpeed;
				return;
			}
			// the line has scrolled out: fetch the next one after a short pause
			if (textTimer == 0L) {
				// Once the whole body has passed the band top, the next message waits 50 ms;
				// textTimer marks the start of that wait.
				textTimer = System.currentTimeMillis();
			}
			// After the pause the next message is fetched and the timer reset; an empty result
			// leaves the band undrawn until a later frame fetches one.
			if (System.currentTimeMillis() - textTimer >= 50L) {
				scrollLines = ChatChannels.nextPendingMessage();
				textTimer = 0L;
				scrollY = 208;
			}
		}
	}

	// asks for confirmation when the player stands on a gate
	private void openNpcMeeting_() {
		// Runs every playing frame and looks up a gate zone for the player's direction and tile.
		ProfileData gate = session.map.findZone(
				session.player.direction,
				session.player.getPosition().col,
				session.player.getPosition().row);
		// nextAction 1 tells finishAction to handle this answer as a gate entry. A box already up
		// (a refused transfer's) is left to be read first.
		if (gate != null && dialog == null) {
			nextAction = 1;
			// The held walk ends here: the key's release comes while the prompt swallows it.
			Fonts.mode = 4;
			session.player.stop(true);
			dialog = new MessageBox(
					this,
					(new StringBuffer()).append(GameText.getPromptMessage((byte) 46)).append(gate.label).toString(),
					(byte) 2);
		}
	}

	/**
	 * Chooses what to show over the world during play: pending notices, a level-up panel or the
	 * revive countdown, plus the MENU and CHAT soft keys when nothing else is open.
	 */
	private void paintOverlay(Graphics g) {
		switch (dialogState) {
		case 0:
			// At most one pending item is taken per frame, in the order first notice, second
			// notice, event panel, death.
			if (GameState.firstNoticePending) {
				dialogState = 1;
			} else if (GameState.secondNoticePending) {
				dialogState = 2;
			} else if (GameState.eventPanelPending) {
				// The event flag is cleared only when the panel can open, so it waits while
				// another panel is up.
				if (panel == null) {
					panel = new LevelUpScreen(this);
					GameState.eventPanelPending = false;
				}
			} else if (GameState.deathState == 2) {
				countdownStart = System.currentTimeMillis();
				dialogState = 4;
			}
			// In state 0 the soft keys show only when no other layer is open.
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
		// The banners stay until handleKey sees key -6 pressed; the OK label stands for that key.
		case 1:
			paintBanner(g, GameText.getPromptMessage((byte) 10));
			paintButtons(g, "OK", null, true);
			return;
		case 2:
			paintBanner(g, GameText.getPromptMessage((byte) 9));
			paintButtons(g, "OK", null, true);
			return;
		// State 3 draws nothing.
		case 3:
			return;
		case 4: // revive countdown
		{
			String s = GameText.getPromptMessage((byte) 12);
			// Height of the countdown box: 10 pixels of padding above and below the text, the
			// wrapped lines, and one more line for the timer. With 3 lines, ascent 10 and descent
			// 2: 20 + 36 = 56, plus 15 gives 71, so startY = (208 - 71) / 2 = 68.
			int contentHeight = 10 + 10 + Fonts.white.layoutLines(s, 156).length * (Fonts.white.ascent + Fonts.white.descent);
			int height = contentHeight + (5 + Fonts.white.ascent);
			int startY = (208 - height) / 2;
			DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage,
					GameAssets.paletteColors, 4405290,
					10, startY,
					156, height);
			Fonts.white.drawWrappedAt(
				g,
				s,
				20, startY + 10,
				136,
				4);

			// The timer sits one ascent plus 10 pixels above the box's bottom edge.
			int textY = startY + height - (10 + Fonts.white.ascent);
			// Seconds left of the 120-second wait, by integer division: after 45 s it is 75, shown
			// as 75 / 60 = 1 Minutes; after 100 s it is 20, shown as 20 Seconds.
			int remainSec =
				(int) (120L - (System.currentTimeMillis() - countdownStart) / 1000L);
			String s1 = new StringBuffer().append(remainSec / 60).append(" Minutes").toString();
			if (remainSec < 60) {
				s1 = new StringBuffer().append(remainSec).append(" Seconds").toString();
			}
			// At zero the player is sent back with transfer mode 1 to the map's tag, the same
			// request key -7 and a refused revive send; dialogState returns to 0 so this fires
			// once.
			if (remainSec <= 0) {
				GameState.deathState = 0;
				dialogState = 0;
				session.transferMode = 1;
				GameState.transferType = 1;
				GameState.targetMap = session.mapInfo.tag;
				request((byte) 0, true, true, (short) 1010, GameState.serverUrl);
			}
			Fonts.white.drawString(g, s1, 88, textY, 1);
			if (StringUtil.isEmpty(menuLabel) &&
				panel == null &&
				overlay == null &&
				secondaryOverlay == null &&
				dialog == null &&
				selectList == null) {
				// The two labels stand for handleKey's choices in state 4: key -6 asks to revive
				// in place with request 5010, key -7 makes the same transfer as the timeout.
				paintButtons(g, "RELIVE HERE", "RELIVE", true);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Centers a wrapped message in a 156-pixel panel at x 10; the height is 20 plus one line
	 * height per line wrapped at 136 pixels.
	 */
	private static void paintBanner(Graphics g, String content) {
		int contentHeight = 20 + Fonts.white.layoutLines(content, 136).length * (Fonts.white.ascent + Fonts.white.descent);
		int startY = (208 - contentHeight) / 2;

		DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, 10, startY, 156, contentHeight);
		Fonts.white.drawWrappedAt(g, content, 20, startY + 10, 136, 4);
	}

	/**
	 * A fixed 120 by 40 box centered on the screen: (176 - 120) / 2 = 28 and (208 - 40) / 2 = 84.
	 */
	public static void paintWaiting(Graphics g) {
		DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290, 28, 84,
				120, 40);
		Fonts.white.drawString(g, "WAITING", 88, (208 - Fonts.white.ascent) / 2, 1);
	}

	// draws a money value as gold/silver/copper icons from x to the right
	public static int drawNumberIcons(Graphics g, int x, int y, int money) {
		// Zero or negative amounts draw nothing and return x unchanged.
		if (money <= 0) {
			return x;
		}
		// Splits the amount in base 100: 123456 gives 12, 34 and 56. Parts equal to zero are left
		// out.
		int coinValue = money / 10000;
		int silverValue = money % 10000 / 100;
		int copperValue = money % 100;
		if (coinValue > 0) {
			Fonts.small.drawString(g, (new StringBuffer()).append(
					coinValue).append("").toString(), x, y
					+ (GameAssets.moneyImages[0].getHeight() - Fonts.small.ascent) / 2, 4);
			x += DrawUtil.getTextWidth(Fonts.small, (new StringBuffer()).append(
					coinValue).append("").toString());
			// Each icon goes 2 pixels after its number, and x then advances 5 pixels plus the icon
			// width, leaving 3 pixels before the next part; the third part advances x by its icon
			// width only.
			g.drawImage(GameAssets.moneyImages[0], x + 2, y, 0);
			x += 5 + GameAssets.moneyImages[0].getWidth();
		}
		if (silverValue > 0) {
			Fonts.small.drawString(g, (new StringBuffer()).append(
					silverValue).append("").toString(), x, y
					+ (GameAssets.moneyImages[1].getHeight() - Fonts.small.ascent) / 2, 4);
			x += DrawUtil.getTextWidth(Fonts.small, (new StringBuffer()).append(
					silverValue).append("").toString());
			g.drawImage(GameAssets.moneyImages[1], x + 2, y, 0);
			x += 5 + GameAssets.moneyImages[1].getWidth();
		}
		if (copperValue > 0) {
			Fonts.small.drawString(g, (new StringBuffer()).append(
					copperValue).append("").toString(), x, y
					+ (GameAssets.moneyImages[2].getHeight() - Fonts.small.ascent) / 2, 4);
			x += DrawUtil.getTextWidth(Fonts.small, (new StringBuffer()).append(
					copperValue).append("").toString());
			g.drawImage(GameAssets.moneyImages[2], x + 2, y, 0);
			x += GameAssets.moneyImages[2].getWidth();
		}
		return x;
	}

	// draws a money value as icons ending at x
	public static int drawNumberIconsRight(Graphics g, int x, int y, int money) {
		// Zero or negative amounts draw nothing and return x unchanged.
		if (money <= 0) {
			return x;
		}
		int coinValue = money / 10000;
		int silverValue = money % 10000 / 100;
		int copperValue = money % 100;
		// Works right to left from x, lowest part first: each icon is placed 2 pixels plus its
		// width left of x, its number is drawn with anchor 8 at the icon's left edge, and x then
		// moves left past the number and a 2-pixel gap.
		if (copperValue > 0) {
			x -= 2 + GameAssets.moneyImages[2].getWidth();
			g.drawImage(GameAssets.moneyImages[2], x, y, 0);
			Fonts.small.drawString(g, (new StringBuffer()).append(
					copperValue).append("").toString(), x, y
					+ (GameAssets.moneyImages[2].getHeight() - Fonts.small.ascent) / 2, 8);
			x -= 2 + DrawUtil.getTextWidth(Fonts.small, (new StringBuffer()).append(
					copperValue).append("").toString());
		}
		if (silverValue > 0) {
			x -= 2 + GameAssets.moneyImages[1].getWidth();
			g.drawImage(GameAssets.moneyImages[1], x, y, 0);
			Fonts.small.drawString(g, (new StringBuffer()).append(
					silverValue).append("").toString(), x, y
					+ (GameAssets.moneyImages[1].getHeight() - Fonts.small.ascent) / 2, 8);
			x -= 2 + DrawUtil.getTextWidth(Fonts.small, (new StringBuffer()).append(
					silverValue).append("").toString());
		}
		if (coinValue > 0) {
			x -= 2 + GameAssets.moneyImages[0].getWidth();
			g.drawImage(GameAssets.moneyImages[0], x, y, 0);
			Fonts.small.drawString(g, (new StringBuffer()).append(
					coinValue).append("").toString(), x, y
					+ (GameAssets.moneyImages[0].getHeight() - Fonts.small.ascent) / 2, 8);
			x -= DrawUtil.getTextWidth(Fonts.small, (new StringBuffer()).append(
					coinValue).append("").toString());
		}
		return x;
	}

	// draws a money value as icons centered on x
	public static int drawNumberIconsCentered(Graphics g, int x, int y, int money) {
		// Zero or negative amounts draw nothing and return x unchanged.
		if (money <= 0) {
			return x;
		}
		int coinValue = money / 10000;
		int silverValue = money % 10000 / 100;
		int copperValue = money % 100;
		// The row's width is summed first, then x moves back by half of it so the row is centered
		// on the given x; a 60-pixel row around x 88 starts at 58.
		int totalWidth = 0;
		if (coinValue > 0) {
			totalWidth = totalWidth
					+ Fonts.small.textWidth(String.valueOf(coinValue).toCharArray());
			totalWidth = totalWidth + (2 + GameAssets.moneyImages[0].getWidth());
		}
		if (silverValue > 0) {
			totalWidth = totalWidth
					+ (2 + Fonts.small.textWidth(String.valueOf(silverValue).toCharArray()));
			totalWidth = totalWidth + (2 + GameAssets.moneyImages[1].getWidth());
		}
		if (copperValue > 0) {
			totalWidth = totalWidth
					+ (2 + Fonts.small.textWidth(String.valueOf(copperValue).toCharArray()));
			totalWidth = totalWidth + GameAssets.moneyImages[2].getWidth();
		}
		x -= totalWidth / 2;
		if (coinValue > 0) {
			Fonts.small.drawString(g, String.valueOf(coinValue), x, y
					+ (GameAssets.moneyImages[0].getHeight() - Fonts.small.ascent) / 2, 4);
			int tempWidth = DrawUtil.getTextWidth(Fonts.small, String.valueOf(coinValue));
			g.drawImage(GameAssets.moneyImages[0], x + tempWidth, y, 0);
			x = x + tempWidth + (2 + GameAssets.moneyImages[0].getWidth());
		}
		if (silverValue > 0) {
			Fonts.small.drawString(g, String.valueOf(silverValue), x, y
					+ (GameAssets.moneyImages[1].getHeight() - Fonts.small.ascent) / 2, 4);
			int tempWidth =
					2 + DrawUtil.getTextWidth(Fonts.small, String.valueOf(silverValue));
			g.drawImage(GameAssets.moneyImages[1], x + tempWidth, y, 0);
			x = x + tempWidth + (2 + GameAssets.moneyImages[1].getWidth());
		}
		if (copperValue > 0) {
			Fonts.small.drawString(g, String.valueOf(copperValue), x, y
					+ (GameAssets.moneyImages[2].getHeight() - Fonts.small.ascent) / 2, 4);
			int tempWidth =
					2 + DrawUtil.getTextWidth(Fonts.small, String.valueOf(copperValue));
			g.drawImage(GameAssets.moneyImages[2], x + tempWidth, y, 0);
			x = x + tempWidth + (2 + GameAssets.moneyImages[2].getWidth());
		}
		return x;
	}

	// opens the meeting left by the map loader (squad npc, shop npc or guild npc)
	private void openNpcMeeting_2() {
		// Only one meeting opens per call, checked in the order squad, shop, guild. Any previous
		// GameState.currentQuest is disposed before it is replaced.
		if (session.map.startPoint != null) {
			// Fields are copied into a new UnionData because the map's start point is cleared and
			// dropped right after.
			if (GameState.currentQuest != null) {
				GameState.currentQuest.clearLists();
			}
			GameState.currentQuest = new UnionData();
			GameState.currentQuest.id = session.map.startPoint.id;
			GameState.currentQuest.active = session.map.startPoint.active;
			GameState.currentQuest.rank = session.map.startPoint.rank;
			GameState.currentQuest.title = session.map.startPoint.title;
			GameState.currentQuest.leader = session.map.startPoint.leader;
			GameState.currentQuest.notice = session.map.startPoint.notice;
			GameState.currentQuest.score = session.map.startPoint.score;
			GameState.currentQuest.level = session.map.startPoint.level;
			// The owner is copied into a new Graphic too, only when the start point has one.
			if (session.map.startPoint.owner != null) {
				Graphic reward = new Graphic();
				reward.id = session.map.startPoint.owner.id;
				reward.rank = session.map.startPoint.owner.rank;
				reward.icon = session.map.startPoint.owner.icon;
				reward.kind = session.map.startPoint.owner.kind;
				reward.name = session.map.startPoint.owner.name;
				GameState.currentQuest.owner = reward;
			}
			panel = new QuestDialog(this, (byte) 1, true);
			// Clearing and dropping the start point makes this meeting open once per load.
			session.map.startPoint.clearLists();
			session.map.startPoint = null;
			return;
		}
		// The end point carries motto instead of the active flag, leader and notice, and opens
		// QuestDialog in mode 2.
		if (session.map.endPoint != null) {
			if (GameState.currentQuest != null) {
				GameState.currentQuest.clearLists();
			}
			GameState.currentQuest = new UnionData();
			GameState.currentQuest.id = session.map.endPoint.id;
			GameState.currentQuest.rank = session.map.endPoint.rank;
			GameState.currentQuest.title = session.map.endPoint.title;
			GameState.currentQuest.motto = session.map.endPoint.motto;
			GameState.currentQuest.score = session.map.endPoint.score;
			GameState.currentQuest.level = session.map.endPoint.level;
			if (session.map.endPoint.owner != null) {
				Graphic reward = new Graphic();
				reward.id = session.map.endPoint.owner.id;
				reward.rank = session.map.endPoint.owner.rank;
				reward.icon = session.map.endPoint.owner.icon;
				reward.kind = session.map.endPoint.owner.kind;
				reward.name = session.map.endPoint.owner.name;
				GameState.currentQuest.owner = reward;
			}
			panel = new QuestDialog(this, (byte) 2, false);
			session.map.endPoint.clearLists();
			session.map.endPoint = null;
			return;
		}
		// A non-empty map name shows prompt 9 once, then is cleared.
		if (!StringUtil.isEmpty(session.map.mapName)) {
			session.map.mapName = null;
			dialog = new MessageBox(
					this,
					GameText.getPromptMessage((byte) 9),
					(byte) 0);
		}
	}

	// moves the player with the held direction and keeps the view inside the map
	private void clampOffsets() {
		// Walk codes are 0 right, 2 up, 4 left and 6 down, matching the Fonts.mode values handleKey
		// sets. 4 stops the player.
		switch (Fonts.mode) {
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

		// Without a back buffer there is nothing to clamp against; otherwise offsets stay between
		// the screen size minus the buffer size and 0, so a 400-pixel-high buffer allows offsetY
		// from -192 to 0.
		if (GameAssets.backBuffer == null) {
			return;
		}
		int paintY = 208 - GameAssets.backBuffer.getHeight();
		if (offsetY > 0) {
			offsetY = 0;
		} else if (offsetY < paintY) {
			offsetY = paintY;
		}
		int paintX = 176 - GameAssets.backBuffer.getWidth();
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
		// The player's pixel position is its tile index times the tile size plus the walk's
		// in-tile offset; the offsets then put that point at the screen center, 88 by 104.
		int pixelX = session.player.getPosition().col * TilePos.tileWidth() +
				session.player.pixelOffsetX;
		int pixelY = session.player.getPosition().row * TilePos.tileHeight() +
				session.player.pixelOffsetY;

		// With 16-pixel tiles, column 30 and no walk offset, pixelX is 480 and offsetX is -392;
		// near the left edge, column 3 gives pixelX 48 and a result of 40, clamped to 0.
		offsetX = -(pixelX - 88);
		offsetY = -(pixelY - 104);
		if (offsetX > 0) {
			offsetX = 0;
		}
		if (offsetY > 0) {
			offsetY = 0;
		}
		// The most negative scroll shows the map's last column at the right edge: a 40-column map
		// of 16-pixel tiles gives -(640 - 176) = -464.
		int minX = -(MapRenderer.getMapGrid().cols * TilePos.tileWidth() - 176);
		int minY = -(MapRenderer.getMapGrid().rows * TilePos.tileHeight() - 208);
		if (offsetX < minX) {
			offsetX = minX;
		}
		if (offsetY < minY) {
			offsetY = minY;
		}
		// The tile window is recomputed from the final offsets.
		computeVisibleTiles();
	}

	private void computeVisibleTiles() {
		// The window starts two tiles before the first visible row and column and is clamped to
		// the map: with 16-pixel tiles and offsetY -392, startRow is 392 / 16 - 2 = 22 and endRow
		// 22 + 13 + 2 = 37.
		startRow = Math.abs(offsetY) / TilePos.tileHeight() - 2;
		endRow = startRow + 208 / TilePos.tileHeight() + 2;
		startCol = Math.abs(offsetX) / TilePos.tileWidth() - 2;
		endCol = startCol + 176 / TilePos.tileWidth() + 2;
		if (startRow < 0) {
			startRow = 0;
		}
		if (endRow > MapRenderer.getMapGrid().rows) {
			endRow = MapRenderer.getMapGrid().rows;
		}
		if (startCol < 0) {
			startCol = 0;
		}
		if (endCol > MapRenderer.getMapGrid().cols) {
			endCol = MapRenderer.getMapGrid().cols;
		}
	}

	private void paintWorld(Graphics g, boolean updateEffects) {
		g.setClip(0, 0, 176, 208);
		// drawMap gets the scroll as positive pixel distances; drawObjects gets the signed
		// offsets, the tile window, frameTime and updateEffects.
		MapRenderer.drawMap(
				g,
				GameAssets.backBuffer,
				Math.abs(offsetX), Math.abs(offsetY));
		MapRenderer.drawObjects(
				g,
				offsetX, offsetY,
				startRow, endRow,
				startCol, endCol,
				frameTime,
				updateEffects);
		// The clip is set again after the renderers so the HUD draws over the full screen.
		g.setClip(0, 0, 176, 208);

		// slotFlags[7] switches the HUD and the money bar in paintButtons.
		if (Settings.slotFlags[7]) {
			paintHud(g);
		}
	}

	/**
	 * Draws the HUD in two blocks placed by the player's tile: the left status block is left out
	 * while the player is in columns below 22 and rows 0 to 8, the right name and minimap block
	 * while it is in columns above 22 and rows 0 to 12. Column 22 gets both.
	 */
	private void paintHud(Graphics g) {
		if (session.player.getPosition().col >= 22 ||
			session.player.getPosition().row > 8) {
			g.drawImage(GameAssets.statusImage, 0, 0, 0);

			if (GameState.hasActiveGame()) {
				g.drawImage(GameAssets.flagCaptainImage, 30, 0, 0);
			}

			// hp bar
			int hpWidth = 0;
			if (GameState.currentScreen.stats.maxHp > 0) {
				// Bars are 47 pixels when full: hp 30 of 120 gives 30 × 47 / 120 = 11 pixels. A
				// maximum of 0 leaves the bar empty instead of dividing by zero.
				hpWidth = GameState.currentScreen.stats.hp *
					47 / GameState.currentScreen.stats.maxHp;
			}
			// Each bar is three one-pixel rows in different colors.
			DrawUtil.fillRect(g, 14199692, 17, 11, hpWidth, 1);
			DrawUtil.fillRect(g, 16724736, 17, 12, hpWidth, 1);
			DrawUtil.fillRect(g, 13369395, 17, 13, hpWidth, 1);

			// mp bar
			int mpWidth;
			if (GameState.currentScreen.stats.maxMp > 0) {
				mpWidth = GameState.currentScreen.stats.mp *
					47 / GameState.currentScreen.stats.maxMp;
			} else {
				mpWidth = 0;
			}
			// Class 1 always gets an empty second bar and class 3 a full one; every other class is
			// scaled like hp. Reviving with 5010 also sets class 1's value to 0.
			if (GameState.currentScreen.classId == 1) {
				DrawUtil.fillRect(g, 15714443, 17, 17, 0, 1);
				DrawUtil.fillRect(g, 16753152, 17, 18, 0, 1);
				DrawUtil.fillRect(g, 11957250, 17, 19, 0, 1);
			} else if (GameState.currentScreen.classId == 3) {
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
			if (GameState.currentScreen.stats.maxExp > 0) {
				expWidth = GameState.currentScreen.stats.experience *
					47 / GameState.currentScreen.stats.maxExp;
			} else {
				expWidth = 0;
			}
			DrawUtil.fillRect(g, 11786635, 17, 23, expWidth, 1);
			DrawUtil.fillRect(g, 8503358, 17, 24, expWidth, 1);
			DrawUtil.fillRect(g, 6855218, 17, 25, expWidth, 1);

			Fonts.white.drawString(g,
				(new StringBuffer())
					.append("LV ")
					.append(GameState.currentScreen.level)
					.toString(),
				4, 2, 4);

			// teammates
			int extHudy = GameAssets.statusImage.getHeight() + 2;
			// One row per entry in GameState.activeGames, each 15 pixels taller than the flag
			// image: the left frame of flagOlImage, the captain flag when the entry is equipped,
			// and the level taken from the entry's type.
			for (int i = 0; i < GameState.activeGames.size(); i++) {
				ListEntry teammate = (ListEntry) GameState.activeGames.elementAt(i);
				DrawUtil.drawClippedFrame(
					g, GameAssets.flagOlImage, 5, extHudy, 2,
					GameAssets.flagOlImage.getWidth() / 2,
					GameAssets.flagOlImage.getHeight(), 0);
				if (teammate.equipped) {
					g.drawImage(
						GameAssets.flagCaptainImage,
						5 + GameAssets.flagOlImage.getWidth() / 2,
						extHudy, 0);
				}
				Fonts.white.drawString(g,
					(new StringBuffer())
						.append("LV ")
						.append(teammate.type).toString(),
					5 + GameAssets.flagOlImage.getWidth() / 2,
					extHudy + GameAssets.flagOlImage.getHeight() - Fonts.white.ascent,
					4);
				extHudy += GameAssets.flagOlImage.getHeight() + 15;
			}
			// blinking mail icon
			if (GameState.hasNewMail) {
				// With new mail the two icons swap every 300 ms; blinkTime is reset to 0 on each
				// swap and taken again on the next frame, so each blink frame lasts 300 ms plus
				// one frame.
				if (blinkTime == 0L) {
					blinkTime = System.currentTimeMillis();
				}
				switch (blinkFrame) {
				case 0:
					g.drawImage(
						GameAssets.mail2Image,
						0, GameAssets.statusImage.getHeight() - GameAssets.mail2Image.getHeight(),
						0);
					if (System.currentTimeMillis() - blinkTime >= 300L) {
						blinkFrame = 1;
						blinkTime = 0L;
					}
					break;
				case 1:
					g.drawImage(
						GameAssets.mail1Image,
						0, GameAssets.statusImage.getHeight() - GameAssets.mail1Image.getHeight(),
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
				// Without new mail mail1Image stays still.
				g.drawImage(
					GameAssets.mail1Image,
					0, GameAssets.statusImage.getHeight() - GameAssets.mail1Image.getHeight(),
					0);
			}
			g.drawImage(GameAssets.keyBuffeImage, 0, 30, 0);
		}

		if (session.player.getPosition().col <= 22 ||
			session.player.getPosition().row > 12) {
			DrawUtil.drawPanelWithBorder(
				g, GameAssets.cornerMenuImage,
				GameAssets.paletteColors, 4405290,
				96, 0, 80, 24);
			// The box spans x 96 to 176; a scrolling name gets the inner width less the border,
			// and a short one is drawn at x 136, the box's middle.
			if (messageBox != null) {
				messageBox.drawScroll(g,
					96 + GameAssets.paletteColors.length + 2,
					(24 - Fonts.white.ascent) / 2,
					80 - 2 * (GameAssets.paletteColors.length + 2));
			} else {
				Fonts.white.drawString(g, session.mapInfo.label, 136, (24 - Fonts.white.ascent) / 2,
						1);
			}
			paintMinimap(g, 30, 40);
		}
	}

	private void paintMinimap(Graphics g, int width, int height) {
		// The 30 by 40 map ends 4 pixels from the right edge, from x 142, inside a frame 4 pixels
		// wider on each side starting at y 24.
		int paintX = 176 - width - 4;

		DrawUtil.drawFramedPanel(
			g, GameAssets.cornerMenuImage,
			GameAssets.paletteColors,
			paintX - 4, 24,
			width + 8, height + 8);
		// Every character in the session gets a 2 by 2 dot colored by its relation: 0, 1, 2 and 3
		// have fixed colors, any other relation stays black.
		Enumeration keys = session.characters.keys();

		while (keys.hasMoreElements()) {
			Object nameKey = keys.nextElement();
			GameCharacter character = (GameCharacter) session.characters.get(nameKey);
			Card info = character.info;
			byte state = info.state;
			int color = 0;
			switch (character.getRelation()) {
			case 0:
				color = 65280;
				break;
			case 1:
				color = 255;
				// For relation 1, only characters whose info state is 0 or 2 flash; others keep
				// the first color.
				if (state != 0 && state != 2) {
					break;
				}
				// The cycle shows the first color for 300 ms after flashTime and the second up to
				// 600 ms; then flashTime is reset and that frame shows the first color.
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
			// Column 22 lands at 22 × 30 / 44 = 15 pixels and row 30 at 30 × 40 / 60 = 20.
			DrawUtil.fillRect(g,
					color,
					paintX + tilePos.col * width / 44,
					28 + tilePos.row * height / 60,
					2, 2);
		}
		Level mapObject = session.map;

		// Zones are drawn as rectangles from (level, slot) to (rank, flags) in tile units, scaled
		// the same way as the dots.
		for (int i = 0; i < mapObject.zoneCount(); i++) {
			ProfileData gate = mapObject.getZone(i);
			if (gate != null) {
				int localX = gate.level * width / 44;
				int localY = gate.slot * height / 60;
				int sizeX = (gate.rank - gate.level) * width / 44;
				int sizeY = (gate.flags - gate.slot) * height / 60;
				int shiftX = 0;
				int shiftY = 0;
				// A zero size grows to 2 so thin zones stay visible, and a size over 6 is cut to 6
				// and centered: a size of 10 becomes 6 shifted by (10 - 6) >> 1 = 2.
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
		// Anchor 24 is Graphics.RIGHT plus Graphics.TOP, so the image's right edge is at 172 and,
		// with y taken as height less the image height, its bottom lines up with the map's bottom
		// at 28 + height.
		g.drawImage(
			GameAssets.mapHotkeyImage,
			172,
			28 + height - GameAssets.mapHotkeyImage.getHeight(),
			24);
	}

	// loads the map data and its sprites
	private void loadWorld() {
		// Runs on the loader thread while the paint thread shows WAITING; session.level and
		// session.mapNode must already hold the parsed map.
		try {
			// The Level object is reused across maps, cleared instead of replaced.
			if (session.map == null) {
				session.map = new Level();
			} else {
				session.map.clear();
			}
			session.level.copyTo(session.map);
			// The parsed level is cleared and dropped once copied, so handleResponse treats a non-null
			// level as a new map to load.
			session.level.clear();
			session.level = null;
			if (session.mapInfo == null) {
				session.mapInfo = new MapNode();
			}
			session.mapNode.copyTo(session.mapInfo);
			session.mapNode = null;
			// MapRenderer is given the canvas and then the map's four config and data streams, in
			// this order.
			MapRenderer.setContext(this);
			MapRenderer.loadTileGroups(session.map.openHumanConfigStream());
			MapRenderer.loadAreas(session.map.openFixityConfigStream());
			MapRenderer.loadFixities(session.map.openHumanDataStream());
			MapRenderer.loadShortData(session.map.openFixityDataStream());
			// Sprite entries from the previous map are dropped before this map's NPCs, NPC
			// templates, items and action sprite are loaded.
			EffectRenderer.clearEntries();
			if (session.map.hasNpcs()) {
				Enumeration keys = session.map.npcs.keys();
				while (keys.hasMoreElements()) {
					Short idx = (Short) keys.nextElement();
					Card npc = session.map.getNpc(idx.shortValue());
					// Every NPC loads from its own stream over the same npc.dat and from npcImage,
					// keyed by its id; templates below choose data and image by imageType.
					EffectRenderer.loadEntry(
						npc.id,
						new DataInputStream(getClass().getResourceAsStream("/data/npc.dat")),
						GameAssets.npcImage);
				}
			}
			if (session.map.hasNpcTemplates()) {
				Enumeration keys = session.map.npcTemplates.keys();
				while (keys.hasMoreElements()) {
					Short idx = (Short) keys.nextElement();
					Card monster = session.map.getNpcTemplate(idx.shortValue());
					EffectRenderer.loadEntry(
						monster.id,
						new DataInputStream(getClass().getResourceAsStream(
							GameAssets.getMarDataPath(monster.imageType))),
						GameAssets.getMarImage(getClass(), monster.imageType));
				}
			}
			if (session.map.hasItems()) {
				Enumeration keys = session.map.itemsById.keys();
				while (keys.hasMoreElements()) {
					GameState2 object = session.map.getItem(((Short) keys.nextElement()).shortValue());
					// Items are keyed by typeId and use their owner's data and image.
					EffectRenderer.loadEntry(
							object.typeId,
							object.owner.openData(),
							object.owner.image);
				}
			}
			// The shared action sprite goes under key -1.
			EffectRenderer.loadEntry(
					-1,
					new DataInputStream(getClass().getResourceAsStream("/data/action.dat")),
					GameAssets.actionImage);
			// Set last, because it is the signal phase 1 polls. It is true only if loadMapData
			// succeeds.
			worldReadyHolder = MapRenderer.loadMapData(session.map.openRawStream());
			session.map.rawData = null;
		} catch (Exception eX) {
			// Any failure is printed and swallowed, which leaves worldReadyHolder false, so phase
			// 1 keeps waiting.
			eX.printStackTrace();
		}
	}

	/**
	 * Sets phase 0 so the next game frame starts a new load, and empties the scroll and tile
	 * window before the session is reset.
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

	/**
	 * Centers a framed panel on the screen: 120 by 40 lands at 28, 84.
	 */
	public static void paintCenteredFrame(Graphics g, int width, int height) {
		DrawUtil.drawPanelWithBorder(g, GameAssets.cornerMenuImage, GameAssets.paletteColors, 4405290,
				(176 - width) / 2, (208 - height) / 2, width, height);
	}

	// soft key labels at the bottom of the screen, with the money display between them
	public final void paintButtons(Graphics g, String labelLeft, String labelRight, boolean background) {
		// paintX and paintWidth track the middle strip left between the two labels; the money
		// panel fills it.
		int paintWidth = 176;
		int paintX = 0;
		// The bar is one text line plus a corner's height above and below, and paintY moves it one
		// corner height down so its bottom border falls below the screen.
		int paintHeight = GameAssets.cornerMenuImage.getHeight() * 2 +
				Fonts.white.ascent + Fonts.white.descent;
		int paintY = 208 - paintHeight + GameAssets.cornerMenuImage.getHeight();

		if (!StringUtil.isEmpty(labelLeft)) {
			if (background) {
				// With 4-pixel corners and a 28-pixel label the left panel is 44 wide; it starts
				// at -4 so its left border is off screen, leaving the middle strip at x 40 and 136
				// wide.
				int barWidth = GameAssets.cornerMenuImage.getWidth() * 2 + 8 +
						DrawUtil.getTextWidth(Fonts.white, labelLeft);
				DrawUtil.drawPanelWithBorder(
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

			// While a list is open the left label always reads SELECT.
			if (selectList != null) {
				labelLeft = "SELECT";
			}

			Fonts.white.drawString(
				g,
				labelLeft,
				4, paintY + GameAssets.cornerMenuImage.getHeight() +
						Fonts.white.descent / 2,
				4);
		}

		if (!StringUtil.isEmpty(labelRight)) {
			int barWidth = GameAssets.cornerMenuImage.getWidth() * 2 + 8 +
					DrawUtil.getTextWidth(Fonts.white, labelRight);
			// The right label narrows the middle strip even without background: another 44-pixel
			// panel, at rightX 176 - 44 + 4 = 136, leaves it 96 wide, from 40 to 136.
			paintWidth -= barWidth - GameAssets.cornerMenuImage.getWidth();
			int rightX = 176 - barWidth + GameAssets.cornerMenuImage.getWidth();

			if (background) {
				DrawUtil.drawPanelWithBorder(
					g,
					GameAssets.cornerMenuImage,
					GameAssets.paletteColors,
					4405290,
					rightX,
					paintY,
					barWidth,
					paintHeight);
			}

			Fonts.white.drawString(
				g,
				labelRight,
				rightX + GameAssets.cornerMenuImage.getWidth() + 4,
				paintY + GameAssets.cornerMenuImage.getHeight() +
					Fonts.white.descent / 2,
				4);
		}

		// The money panel appears only with background and when slotFlags[7] is on, with the
		// amount right-aligned 6 pixels inside it.
		if (background &&
			Settings.slotFlags[7]) {
			DrawUtil.drawPanelWithBorder(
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
				208 - GameAssets.moneyImages[0].getHeight() - 2,
				GameState.currentScreen.stats.gold);
		}
	}

	/**
	 * Full-screen backgrounds: 0 and 2 differ only in fill color; 1 puts the label image on top
	 * and fills just the body with color; 3 fills the whole screen first and leaves the body
	 * unfilled.
	 */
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
			// The body fill spans from under the line image to the top of the bottom button strip.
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
		// Scene 10 uses background 3, every other scene background 1.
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

			DrawUtil.drawTransformedImage(g, GameAssets.arrowLabelImage, 174 -
					GameAssets.arrowLabelImage.getWidth(),
					(GameAssets.bgLabelImage.getHeight() - GameAssets.arrowLabelImage
							.getHeight()) / 2, DrawUtil.FLIP_HORIZONTAL);

			// Page numbers 1 and 3 are drawn beside the arrows; the right arrow is the left one
			// flipped.
			Fonts.yellow.drawString(
				g, "1",
				GameAssets.arrowLabelImage.getWidth() - DrawUtil.getTextWidth(Fonts.yellow, "1"),
				(GameAssets.bgLabelImage.getHeight() - Fonts.yellow.ascent) / 2,
				4);

			Fonts.yellow.drawString(g, "3",
					176 - GameAssets.arrowLabelImage.getWidth(),
					(GameAssets.bgLabelImage.getHeight() - Fonts.yellow.ascent) / 2,
					4);
		}

		// The slot background holds two frames side by side, so one slot is half its width; the
		// count is how many slots fit between the arrows. With 10-pixel arrows and a 60-pixel
		// image: (176 - 28) / 30 = 4 slots, spaced 148 / 4 = 37 pixels from x 14.
		byte iconRadioWidth =
			(byte) ((176 - (4 + GameAssets.arrowLabelImage.getWidth()) * 2) /
				(GameAssets.bgLabelIconImage.getWidth() / 2));
		int intervalWidth = (176 - (4 + GameAssets.arrowLabelImage.getWidth()) * 2) /
			iconRadioWidth;
		int startX = 4 + GameAssets.arrowLabelImage.getWidth();
		switch (sceneID) {
		case 0: // attribute
		{
			// startPos becomes positive once currentIndex reaches past the number of slots, and
			// icons are placed relative to it.
			byte startPos = 0;
			if (currentIndex + 1 > iconRadioWidth) {
				startPos = (byte) (currentIndex + 1 - iconRadioWidth);
			}
			for (byte i = startPos; i < (GameText.characterMenuItems.length <= iconRadioWidth ? GameText.characterMenuItems.length
					: (int) iconRadioWidth); i++) {
				// The current entry gets frame 1 of the slot background, the others frame 0.
				if (i == currentIndex) {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				// The scene's icon sheet is split into one frame per entry, and frame i is
				// centered in its slot.
				DrawUtil.drawClippedFrame(g, GameAssets.iconActorImage,
						startX + (i - startPos) * intervalWidth
							+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconActorImage.getWidth() / GameText.characterMenuItems.length) / 2,
						1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconActorImage.getHeight()) / 2,
						GameText.characterMenuItems.length,
						GameAssets.iconActorImage.getWidth() / GameText.characterMenuItems.length,
						GameAssets.iconActorImage.getHeight(), i);
			}
			paintLabel(g, GameText.characterMenuItems[currentIndex]);
			return;
		}
		case 1: // skill
		{
			byte startPos = 0;
			if (currentIndex + 1 > iconRadioWidth) {
				startPos = (byte) (currentIndex + 1 - iconRadioWidth);
			}
			for (byte i = startPos; i < (GameText.skillTypeNames.length <= iconRadioWidth ? GameText.skillTypeNames.length
					: (int) iconRadioWidth); i++) {
				if (i == currentIndex) {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawClippedFrame(g, GameAssets.iconSpellsImage,
						startX + (i - startPos) * intervalWidth
							+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconSpellsImage.getWidth() / GameText.skillTypeNames.length) / 2,
						1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconSpellsImage.getHeight()) / 2,
						GameText.skillTypeNames.length,
						GameAssets.iconSpellsImage.getWidth() / GameText.skillTypeNames.length,
						GameAssets.iconSpellsImage.getHeight(), i);
			}
			paintLabel(g, GameText.skillTypeNames[currentIndex]);
			return;
		}
		case 2: // skill grade
		{
			byte startPos = 0;
			if (currentIndex + 1 > iconRadioWidth) {
				startPos = (byte) (currentIndex + 1 - iconRadioWidth);
			}
			// Skill-grade slots come from the current screen; each icon's frame is the slot's
			// first value minus 1, the same index its label uses.
			for (byte i = startPos; i < (GameState.currentScreen.getSlotCount() <= iconRadioWidth ? GameState.currentScreen.getSlotCount()
					: (int) iconRadioWidth); i++) {
				short[] paramSkills = GameState.currentScreen.getSlot(i);
				if (i == currentIndex) {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawClippedFrame(g, GameAssets.iconSkillsImage,
						startX + (i - startPos) * intervalWidth
							+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconSkillsImage.getWidth() / GameText.professionNames.length) / 2,
						1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconSkillsImage.getHeight()) / 2,
						GameText.professionNames.length,
						GameAssets.iconSkillsImage.getWidth() / GameText.professionNames.length,
						GameAssets.iconSkillsImage.getHeight(), paramSkills[0] - 1);
			}
			short[] params = GameState.currentScreen.getSlot(currentIndex);
			// A missing slot leaves the label out.
			if (params != null) {
				paintLabel(g, GameText.professionNames[params[0] - 1]);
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
			for (byte i = startPos; i < (GameText.friendMenuItems.length <= iconRadioWidth ? GameText.friendMenuItems.length
					: (int) iconRadioWidth); i++) {
				if (i == currentIndex) {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawClippedFrame(g, GameAssets.iconSocialityImage,
						startX + (i - startPos) * intervalWidth
							+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconSocialityImage.getWidth() / GameText.friendMenuItems.length) / 2,
						1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconSocialityImage.getHeight()) / 2,
						GameText.friendMenuItems.length,
						GameAssets.iconSocialityImage.getWidth() / GameText.friendMenuItems.length,
						GameAssets.iconSocialityImage.getHeight(), i);
			}
			paintLabel(g, GameText.friendMenuItems[currentIndex]);
			return;
		}
		// Team and hotkey scenes show one fixed highlighted icon with a fixed label from
		// gameMenuItems.
		case 4: // team
			DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX, 1, 2,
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
			for (byte i = startPos; i < (GameText.teamTabNames.length <= iconRadioWidth ? GameText.teamTabNames.length
					: (int) iconRadioWidth); i++) {
				if (i == currentIndex) {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawClippedFrame(g, GameAssets.iconGuildImage,
						startX + (i - startPos) * intervalWidth
							+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconGuildImage.getWidth() / GameText.teamTabNames.length) / 2,
						1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconGuildImage.getHeight()) / 2,
						GameText.teamTabNames.length,
						GameAssets.iconGuildImage.getWidth() / GameText.teamTabNames.length,
						GameAssets.iconGuildImage.getHeight(), i);
			}
			paintLabel(g, GameText.teamTabNames[currentIndex]);
			return;
		}
		case 6: // map
		{
			byte startPos = 0;
			if (currentIndex + 1 > iconRadioWidth) {
				startPos = (byte) (currentIndex + 1 - iconRadioWidth);
			}
			for (byte i = startPos; i < (GameText.mapTypeNames.length <= iconRadioWidth ? GameText.mapTypeNames.length
					: (int) iconRadioWidth); i++) {
				if (i == currentIndex) {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + (i - startPos) * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2, GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawClippedFrame(g, GameAssets.iconMapImage,
						startX + (i - startPos) * intervalWidth
							+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconMapImage.getWidth() / GameText.mapTypeNames.length) / 2,
						1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconMapImage.getHeight()) / 2,
						GameText.mapTypeNames.length,
						GameAssets.iconMapImage.getWidth() / GameText.mapTypeNames.length,
						GameAssets.iconMapImage.getHeight(), i);
			}
			paintLabel(g, GameText.mapTypeNames[currentIndex]);
			return;
		}
		case 7: // hotkey
			DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX, 1, 2,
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
			// Shop, charge, settings and consign draw all their entries at fixed positions, with
			// no startPos.
			for (byte i = 0; i < GameText.shopCategoryNames.length; i++) {
				if (i == currentIndex) {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + i * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2,
							GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + i * intervalWidth, 1, 2,
							GameAssets.bgLabelIconImage.getWidth() / 2,
							GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawClippedFrame(g, GameAssets.iconShopImage, startX + i * intervalWidth
					+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconShopImage.getWidth() / GameText.shopCategoryNames.length) / 2,
					1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconShopImage.getHeight()) / 2,
					GameText.shopCategoryNames.length, GameAssets.iconShopImage.getWidth() / GameText.shopCategoryNames.length,
					GameAssets.iconShopImage.getHeight(), i);
			}
			paintLabel(g, GameText.shopCategoryNames[currentIndex]);
			return;
		case 9: // charge
			for (byte i = 0; i < GameText.chargeItems.length; i++) {
				if (i == currentIndex) {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + i * intervalWidth, 1, 2,
						GameAssets.bgLabelIconImage.getWidth() / 2,
						GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + i * intervalWidth, 1, 2,
						GameAssets.bgLabelIconImage.getWidth() / 2,
						GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawClippedFrame(g, GameAssets.iconChargeImage,
					startX + i * intervalWidth
					+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconChargeImage.getWidth() / GameText.chargeItems.length) / 2,
					1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconChargeImage.getHeight()) / 2,
					GameText.chargeItems.length,
					GameAssets.iconChargeImage.getWidth() / GameText.chargeItems.length,
					GameAssets.iconChargeImage.getHeight(), i);
			}
			paintLabel(g, GameText.chargeItems[currentIndex]);
			return;
		case 10: // settings, the last two entries have no icon
			for (byte i = 0; i < GameText.settingsMenuItems.length - 2; i++) {
				if (i == currentIndex) {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage,
						startX + i * intervalWidth, 1, 2,
						GameAssets.bgLabelIconImage.getWidth() / 2,
						GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage,
						startX + i * intervalWidth, 1, 2,
						GameAssets.bgLabelIconImage.getWidth() / 2,
						GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawClippedFrame(
					g,
					GameAssets.iconSetImage,
					startX + i * intervalWidth
						+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconSetImage.getWidth() / (GameText.settingsMenuItems.length - 2)) / 2,
					1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconSetImage.getHeight()) / 2,
					GameText.settingsMenuItems.length - 2,
					GameAssets.iconSetImage.getWidth() / (GameText.settingsMenuItems.length - 2),
					GameAssets.iconSetImage.getHeight(),
					i);
			}
			paintLabel(g, GameText.settingsMenuItems[currentIndex]);
			return;
		case 11: // consign
			for (byte i = 0; i < GameText.marketTabNames.length; i++) {
				if (i == currentIndex) {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + i * intervalWidth, 1, 2,
						GameAssets.bgLabelIconImage.getWidth() / 2,
						GameAssets.bgLabelIconImage.getHeight(), 1);
				} else {
					DrawUtil.drawClippedFrame(g, GameAssets.bgLabelIconImage, startX + i * intervalWidth, 1, 2,
						GameAssets.bgLabelIconImage.getWidth() / 2,
						GameAssets.bgLabelIconImage.getHeight(), 0);
				}
				DrawUtil.drawClippedFrame(g, GameAssets.iconConsignImage,
					startX + i * intervalWidth
						+ (GameAssets.bgLabelIconImage.getWidth() / 2 - GameAssets.iconConsignImage.getWidth() / GameText.marketTabNames.length) / 2,
					1 + (GameAssets.bgLabelIconImage.getHeight() - GameAssets.iconConsignImage.getHeight()) / 2,
					GameText.marketTabNames.length,
					GameAssets.iconConsignImage.getWidth() / GameText.marketTabNames.length,
					GameAssets.iconConsignImage.getHeight(), i);
			}
			paintLabel(g, GameText.marketTabNames[currentIndex]);
			break;
		default:
			break;
		}
	}

	/**
	 * Arrows are left out for team and hotkey, and for skill grade when there is at most one slot.
	 */
	private static boolean hasPageArrows(byte type) {
		switch (type) {
		case 2: // skill grade
			if (GameState.currentScreen.getSlotCount() <= 1) {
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

	/**
	 * The label sits below the header image, centered in the strip of the button and line images.
	 */
	private static void paintLabel(Graphics g, String content) {
		Fonts.white.drawString(g, content, 5, GameAssets.bgLabelImage.getHeight() +
			(GameAssets.bgBtnImage.getHeight() + GameAssets.bgLineImage.getHeight() - Fonts.white.ascent) / 2, 4);
	}

	@Override
	public final void keyPressed(int keyCode) {
		// Every press and release stamps lastTick, which checkIdle compares with frameTime to find
		// 5 idle minutes.
		GameState.lastTick = frameTime;
		int keyEvent = Fonts.normalizeKey(keyCode);
		// Each key goes to exactly one receiver: the first set layer in the order dialog,
		// selectList, subPanel, chat, secondaryOverlay, overlay, panel, the reverse of the drawing
		// order; only with none of them set does the screen's own handling run.
		if (dialog != null) {
			dialog.keyPressed(keyEvent);
		} else if (selectList != null) {
			selectList.handleKey(keyEvent);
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
				// Up from row 0 wraps to the last row, and down from the last wraps to 0.
				if (Fonts.isUp(keyEvent, false)) {
					--menuIndexHolder;
					if (menuIndexHolder < 0) {
						menuIndexHolder = (byte) (GameText.mainMenuItems.length - 1);
					}
				} else if (Fonts.isDown(keyEvent, false)) {
					++menuIndexHolder;
					if (menuIndexHolder > GameText.mainMenuItems.length - 1) {
						menuIndexHolder = 0;
					}
				} else if (Fonts.isFire(keyEvent, false)) {
					// Fire opens the panel for the selected row; row 0 loads the saved player info
					// before the login screen.
					switch (menuIndexHolder) {
					case 0:
						SaveManager.loadPlayerInfo();
						panel = new LoginScreen(this);
						break;
					case 1:
						panel = new RegisterScreen(this);
						break;
					case 2:
						panel = new SettingsScreen(this);
						break;
					case 3:
						panel = new ControlsHelpScreen(this);
						break;
					case 4:
						panel = new InfoPanel(this);
						break;
					case 5:
						panel = new ConfirmMenu(this, (byte) 2);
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
		GameState.lastTick = frameTime;
		int keyEvent = Fonts.normalizeKey(keyCode);
		// Releases are dropped while a dialog or selectList is open, so handleKey never learns
		// that a held direction was let go; handleKey sets Fonts.mode to 4 before each menu or
		// request it opens.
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
		// Only the game screen handles releases itself.
		switch (GameState.getScreenId()) {
		case 2:
			handleKey(keyEvent, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only in phase 2. While a notice or the countdown is up only their keys count; otherwise
	 * directions steer the walk through Fonts.mode and other keys open the menu, chat or requests.
	 */
	private void handleKey(int keyEvent, boolean keyPressed) {
		switch (phase) {
		case 2:
			switch (dialogState) {
			case 1:
				// Only a press of key -6 dismisses; its release is ignored.
				if (keyEvent == -6 && keyPressed) {
					dialogState = 0;
					GameState.firstNoticePending = false;
				}
				return;
			case 2:
				if (keyEvent == -6 && keyPressed) {
					dialogState = 0;
					GameState.secondNoticePending = false;
					// The second notice is followed by the quest dialog when a current quest
					// exists.
					if (GameState.currentQuest != null) {
						panel = new QuestDialog(this, (byte) 1, false);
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
				// Key -6 also sets nextAction to 3, the revive case of finishAction.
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
					GameState.targetMap = session.mapInfo.tag;
					request((byte) 0, true, true, (short) 1010, GameState.serverUrl);
				}
				return;
			default:
				// A press sets the walk direction (3 down, 1 up, 2 left, 0 right), and the release
				// of any direction key sets 4, stopping the walk even while another direction is
				// still held.
				if (Fonts.isDown(keyEvent, false)) {
					if (keyPressed) {
						Fonts.mode = 3;
						return;
					}
					Fonts.mode = 4;
					return;
				}
				if (Fonts.isUp(keyEvent, false)) {
					if (keyPressed) {
						Fonts.mode = 1;
						return;
					}
					Fonts.mode = 4;
					return;
				}
				if (Fonts.isLeft(keyEvent, false)) {
					if (keyPressed) {
						Fonts.mode = 2;
						return;
					}
					Fonts.mode = 4;
					return;
				}
				if (Fonts.isRight(keyEvent, false)) {
					if (keyPressed) {
						Fonts.mode = 0;
						return;
					}
					Fonts.mode = 4;
					return;
				}
				if (keyEvent == 35 && keyPressed) {
					Fonts.mode = 4;
					request((byte) 0, true, true, (short) 2011, GameState.serverUrl);
					return;
				}
				// Key -6 opens the in-game menu as a selectList built from gameMenuItems.
				if (keyEvent == -6 && keyPressed) {
					Fonts.mode = 4;
					Vector menuItems = new Vector();
					for (int i = 0; i < GameText.gameMenuItems.length; i++) {
						menuItems.addElement(new MenuItem(GameText.gameMenuItems[i], (byte) 0, true));
					}
					selectList = new ItemMenu(this, Fonts.white, null, menuItems, false, false);
					return;
				}
				if (keyEvent == -7 && keyPressed) {
					Fonts.mode = 4;
					// The chat screen is built on first use; later openings reuse the same
					// chatPanel with only its layout reset.
					if (!chatOpen) {
						chatPanel = new ChatScreen(this);
					} else {
						chatPanel.resetLayout();
					}
					chatOpen = true;
					return;
				}
				if (keyEvent == 42 && keyPressed) {
					Fonts.mode = 4;
					request((byte) 0, true, true, (short) 3018, GameState.serverUrl);
					return;
				}
				if (keyEvent == 48 && keyPressed) {
					Fonts.mode = 4;
					request((byte) 0, true, true, (short) 3001, GameState.serverUrl);
					return;
				}
				if (keyEvent == 48 && keyPressed) {
					Fonts.mode = 4;
					request((byte) 0, true, true, (short) 3001, GameState.serverUrl);
					return;
				}
				if (keyEvent == 49 && keyPressed) {
					Fonts.mode = 4;
					request((byte) 0, true, true, (short) 3060, GameState.serverUrl);
				}
				return;
			}
		default:
			break;
		}
	}

	/**
	 * In phase 2 the choice comes from the in-game menu: it moves to a menu phase and either opens
	 * that phase's list or sends a request. In the menu phases the choice picks a request whose
	 * answer the open layer or handleResponse handles.
	 */
	public final void selectMenuItem(byte selectedMenuId) {
		switch (phase) {
		case 2:
			switch (selectedMenuId) {
			case 0: // attribute
			{
				phase = 3;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.characterMenuItems.length; i++) {
					vector.addElement(new MenuItem(GameText.characterMenuItems[i], (byte) 0, true));
				}
				selectList = new ItemMenu(this, Fonts.white, null, vector, false, false);
				return;
			}
			case 1: // skill
			{
				phase = 4;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.skillTypeNames.length; i++) {
					vector.addElement(new MenuItem(GameText.skillTypeNames[i], (byte) 0, true));
				}
				selectList = new ItemMenu(this, Fonts.white, null, vector, false, false);
				return;
			}
			case 2: // skill grade
			{
				// The skill-grade list has one entry per slot; with none, the message 16 box opens
				// and the phase stays at 2.
				Vector vector = new Vector();
				for (byte i = 0; i < GameState.currentScreen.getSlotCount(); i++) {
					short[] skillInfo = GameState.currentScreen.getSlot(i);
					vector.addElement(new MenuItem(GameText.professionNames[skillInfo[0] - 1], (byte) 0, true));
				}
				if (vector.isEmpty()) {
					dialog = new MessageBox(this, GameText.getPromptMessage((byte) 16), (byte) 0);
					return;
				}
				phase = 5;
				selectList = new ItemMenu(this, Fonts.white, null, vector, false, false);
				return;
			}
			case 3: // sociality
			{
				phase = 6;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.friendMenuItems.length; i++) {
					vector.addElement(new MenuItem(GameText.friendMenuItems[i], (byte) 0, true));
				}
				selectList = new ItemMenu(this, Fonts.white, null, vector, false, false);
				return;
			}
			case 4: // team
				// Team needs at least one active game; otherwise message 28 is shown.
				if (GameState.activeGames.isEmpty()) {
					dialog = new MessageBox(this, GameText.getPromptMessage((byte) 28), (byte) 0);
					return;
				}
				phase = 7;
				request((byte) 0, true, true, (short) 3042, GameState.serverUrl);
				return;
			case 5: // guild
			{
				// A character with kind 0 gets message 36, the same message shown when a guild
				// answer reports leaving.
				if (GameState.mainCharacter.kind == 0) {
					dialog = new MessageBox(this, GameText.getPromptMessage((byte) 36), (byte) 0);
					return;
				}
				phase = 8;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.teamTabNames.length; i++) {
					vector.addElement(new MenuItem(GameText.teamTabNames[i], (byte) 0, true));
				}
				selectList = new ItemMenu(this, Fonts.white, null, vector, false, false);
				return;
			}
			case 6: // map
			{
				phase = 9;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.mapTypeNames.length; i++) {
					vector.addElement(new MenuItem(GameText.mapTypeNames[i], (byte) 0, true));
				}
				selectList = new ItemMenu(this, Fonts.white, null, vector, false, false);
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
				for (int i = 0; i < GameText.shopCategoryNames.length; i++) {
					vector.addElement(new MenuItem(GameText.shopCategoryNames[i], (byte) 0, true));
				}
				selectList = new ItemMenu(this, Fonts.white, null, vector, false, false);
				return;
			}
			case 9: // charge
			{
				phase = 14;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.chargeItems.length; i++) {
					vector.addElement(new MenuItem(GameText.chargeItems[i], (byte) 0, true));
				}
				selectList = new ItemMenu(this, Fonts.white, null, vector, false, false);
				return;
			}
			case 10: // settings
			{
				phase = 11;
				Vector vector = new Vector();
				for (int i = 0; i < GameText.settingsMenuItems.length; i++) {
					vector.addElement(new MenuItem(GameText.settingsMenuItems[i], (byte) 0, true));
				}
				selectList = new ItemMenu(this, Fonts.white, null, vector, false, false);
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
			// The chosen skill page is stored in GameState before request 3014 goes out; phase 13
			// does the same with cardIndex for 2020.
			GameState.skillPage = selectedMenuId;
			request((byte) 0, true, true, (short) 3014, GameState.serverUrl);
			return;
		case 5:
		{
			// skillGradeId is reset first, so a missing slot leaves it at -1; that case also
			// returns to phase 2.
			GameState.skillGradeId = -1;
			short[] params;
			if ((params = GameState.currentScreen.getSlot(selectedMenuId)) == null) {
				phase = 2;
				dialog = new MessageBox(this, GameText.getPromptMessage((byte) 16), (byte) 0);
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
				// The fourth sociality entry just returns to play.
				returnToMenu();
				return;
			default:
				break;
			}
			return;
		// Phase 7 ignores choices.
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
				panel = new OptionsScreen(this);
				return;
			case 1:
				panel = new SoundSettingsScreen(this);
				return;
			case 2:
				panel = new ComposeMessageScreen(this);
				return;
			case 3:
				panel = new ConfirmMenu(this, (byte) 3);
				return;
			case 4:
				panel = new ConfirmMenu(this, (byte) 1);
				return;
			default:
				break;
			}
			return;
		case 13:
			GameState.cardIndex = selectedMenuId;
			request((byte) 0, true, true, (short) 2020, GameState.serverUrl);
			return;
		// Only the first charge entry sends anything.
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
		// Phases 3 to 14 go back to 2; phases -1 to 2 are left alone, so a pending transfer or
		// load is not disturbed.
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
		// nextAction is cleared after every answer, including unknown ones, so each confirmation
		// is handled once.
		switch (nextAction) {
		case 1: // enter a gate
			if (confirmed) {
				// The gate is looked up again at the player's tile; if none is found nothing is
				// sent.
				ProfileData gate = session.map.findZone(
						session.player.direction,
						session.player.getPosition().col,
						session.player.getPosition().row);
				if (gate != null) {
					// Phase -1 keeps the player from moving and from being asked again while the
					// transfer runs; handleResponse, or finishAction for result 4, puts it back to
					// 0 or 2.
					phase = -1;
					session.transferMode = 2;
					GameState.transferType = 0;
					GameState.targetMap = gate.title;
					session.player.stop(true);
					request((byte) 0, true, true, (short) 1010, GameState.serverUrl);
				}
				break;
			}
			// Refusing moves the player back to its previous tile, so the gate check, which runs
			// every frame on the current tile, does not ask again at once.
			session.player.setPosition(session.player.getPreviousPosition());
			break;
		case 2: // npc transfer
			if (confirmed) {
				NpcActor npc = session.findNpc(pendingNpcId);
				// Only an NPC with a target map in owner.body transfers; transfer mode 3 and
				// targetPortal steer the spawn choice in phase 1.
				if (!StringUtil.isEmpty(npc.owner.body)) {
					phase = -1;
					session.transferMode = 3;
					session.targetPortal = npc.owner.typeId;
					GameState.transferType = 0;
					GameState.targetMap = npc.owner.body;
					request((byte) 0, true, true, (short) 1010, GameState.serverUrl);
				}
			} else {
				session.player.setPosition(session.player.getPreviousPosition());
			}
			pendingNpcId = 0;
			break;
		case 3: // revive
			// Accepting sends 2020 with cardIndex 2; refusing makes the same return transfer as
			// the end of the countdown.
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
			GameState.targetMap = session.mapInfo.tag;
			request((byte) 0, true, true, (short) 1010, GameState.serverUrl);
			break;
		case 4:
			// Accepting sends 2020 with cardIndex 3; either way play resumes in phase 2.
			if (confirmed) {
				GameState.cardIndex = 3;
				request((byte) 0, true, true, (short) 2020, GameState.serverUrl);
			}
			phase = 2;
			break;
		default:
			break;
		}
		nextAction = 0;
	}

	/**
	 * button carries the result code from pendingKey; in most protocols 1 opens the matching
	 * screen and 2 shows the general error message.
	 */
	private void handleResponse(ServerRequest request, byte button) {
		if (request == null) {
			return;
		}
		switch (request.protocolId) {
		case 1010: // map transfer
		case 5009: // town scroll: TransporterScreen closes itself before sending it
			switch (button) {
			case 1:
				// A non-null session.level means a new map was parsed: reset clears offsets and
				// sets phase 0, so the next frame loads it. Without one the player is turned
				// around and play resumes.
				if (session.level != null) {
					reset();
					phase = 0;
				} else {
					// turn the player around
					phase = 2;
					// 0 and 4 swap, as do 2 and 6; other directions stay.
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
				// Both queues are emptied and dropped after result 1 in either branch.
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
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) 5), (byte) 0);
				// The transfer did not happen: back to playing (a gate or portal set phase -1), where
				// a gate asks again once the box is closed.
				phase = 2;
				break;
			case 3:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) 6), (byte) 0);
				phase = 2;
				break;
			case 4:
				nextAction = 4;
				// nextAction 4 ties the answer to this box to finishAction's case 4.
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) 7), (byte) 5);
				break;
			default:
				break;
			}
			return;
		// From here on most codes map to one screen: result 1 opens it as panel, result 2 shows
		// the general error.
		case 2009:
			switch (button) {
			case 1:
				panel = new PreviewScreen(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 2010:
			switch (button) {
			case 1:
				panel = new MainMenu(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 2011:
			switch (button) {
			case 1:
				panel = new NodeMapScreen(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 2020:
			switch (button) {
			case 1:
				panel = new InventoryScreen(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3001:
			switch (button) {
			case 1:
				panel = new InventoryMenu(this, (byte) 0);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3002:
			switch (button) {
			case 1:
				panel = new QuestListScreen(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3008:
			switch (button) {
			case 1:
				panel = new BattleStatusScreen(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3010:
			switch (button) {
			case 1:
				panel = new EquipMenuScreen(this, (byte) 1);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3014:
			switch (button) {
			case 1:
				panel = new SpellListScreen(this, (byte) 0);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3015:
			switch (button) {
			case 1:
				panel = new RecipeScreen(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3018:
			switch (button) {
			case 1:
				panel = new MailListScreen(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3023:
			switch (button) {
			case 1:
				panel = new FriendMenu(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3026:
			switch (button) {
			case 1:
				panel = new PlayerListScreen(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3027:
			switch (button) {
			case 1:
				panel = new MainMenuScreen(this, (byte) 0);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3030: // trade finished
			switch (button) {
			case 1:
				// Without a trade object a warning is printed and nothing else happens.
				if (GameState.trade == null) {
					System.out.println("-----Alert: you forget to create trade-data object.-----");
					break;
				}
				// A finished trade drops the trade object and stops the reconnect connection.
				GameState.trade = null;
				if (GameState.retryRequest != null) {
					GameState.retryRequest.cancel();
					GameState.retryRequest = null;
				}
				break;
			default:
				break;
			}
			return;
		case 3032: // trade state
			switch (button) {
			case 1:
				if (GameState.trade == null) {
					System.out.println("-----Alert: you forget to create trade-data object.-----");
					break;
				}
				// Modes 1 to 3 end the trade with a message and stop the reconnect connection;
				// mode 4 opens the trade screen.
				switch (GameState.trade.mode) {
				case 1:
					GameState.trade = null;
					if (GameState.retryRequest != null) {
						GameState.retryRequest.cancel();
						GameState.retryRequest = null;
					}
					dialog = new MessageBox(this, GameText.getErrorMessage((byte) 44), (byte) 0);
					return;
				case 2:
					GameState.trade = null;
					if (GameState.retryRequest != null) {
						GameState.retryRequest.cancel();
						GameState.retryRequest = null;
					}
					dialog = new MessageBox(this, GameText.getPromptMessage((byte) 21), (byte) 0);
					return;
				case 3:
					GameState.trade = null;
					if (GameState.retryRequest != null) {
						GameState.retryRequest.cancel();
						GameState.retryRequest = null;
					}
					dialog = new MessageBox(this, GameText.getPromptMessage((byte) 44), (byte) 0);
					return;
				case 4:
					// The dialog is cleared so the trade screen gets keys; a different panel still
					// open is reset and replaced.
					dialog = null;
					if (panel == null) {
						panel = new TradeScreen(this);
						return;
					}
					if (panel != null && !(panel instanceof TradeScreen)) {
						System.out.println("-----Alert: one gamepanel don't be closed.-----");
						panel.reset();
						panel = new TradeScreen(this);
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
				panel = new FriendListScreen(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 3051:
			switch (button) {
			case 1:
				panel = new UnionInfoScreen(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			case 3: // no longer in a guild
				GameState.mainCharacter.kind = 0;
				GameState.mainCharacter.flag = 0;
				dialog = new MessageBox(this, GameText.getPromptMessage((byte) 36), (byte) 0);
				returnToMenu();
				break;
			default:
				break;
			}
			return;
		case 3052:
			switch (button) {
			case 1:
				panel = new TeamMembersScreen(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			case 3: // no longer in a guild
				GameState.mainCharacter.kind = 0;
				GameState.mainCharacter.flag = 0;
				dialog = new MessageBox(this, GameText.getPromptMessage((byte) 36), (byte) 0);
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
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			return;
		case 4003:
			switch (button) {
			case 1:
				// With replyFlag 0 the pk state is dropped and the reconnect connection stopped;
				// pkRequest is cleared after every 4003 answer.
				if (GameState.replyFlag == 0) {
					GameState.unit = null;
					GameState.pkRequest = null;
					if (GameState.retryRequest != null) {
						GameState.retryRequest.cancel();
						GameState.retryRequest = null;
					}
				}
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) 43), (byte) 0);
				break;
			case 4:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) 81), (byte) 0);
				break;
			default:
				break;
			}
			GameState.pkRequest = null;
			return;
		case 4007: // pk state
			switch (button) {
			case 1:
				if (GameState.unit == null) {
					System.out.println("-----Alert: you forget to init pk-data object.-----");
					break;
				}
				// States 1, 2, 3 and 12 end the fight with a message and stop the reconnect
				// connection; 6 and 7 open BattleScreen in phase 12, replacing another panel.
				switch (GameState.unit.state) {
				case 1:
					GameState.unit = null;
					if (GameState.retryRequest != null) {
						GameState.retryRequest.cancel();
						GameState.retryRequest = null;
					}
					dialog = new MessageBox(this, GameText.getErrorMessage((byte) 44), (byte) 0);
					break;
				case 2:
					GameState.unit = null;
					if (GameState.retryRequest != null) {
						GameState.retryRequest.cancel();
						GameState.retryRequest = null;
					}
					dialog = new MessageBox(this, GameText.getPromptMessage((byte) 21), (byte) 0);
					break;
				case 3:
					GameState.unit = null;
					if (GameState.retryRequest != null) {
						GameState.retryRequest.cancel();
						GameState.retryRequest = null;
					}
					dialog = new MessageBox(this, GameText.getPromptMessage((byte) 44), (byte) 0);
					break;
				case 6:
				case 7:
					dialog = null;
					if (panel == null) {
						phase = 12;
						panel = new BattleScreen(this);
						break;
					}
					if (panel != null && !(panel instanceof BattleScreen)) {
						System.out.println("-----Alert: one gamepanel don't be closed.-----");
						panel.reset();
						phase = 12;
						panel = new BattleScreen(this);
					}
					break;
				case 12:
					GameState.unit = null;
					if (GameState.retryRequest != null) {
						GameState.retryRequest.cancel();
						GameState.retryRequest = null;
					}
					dialog = new MessageBox(this, GameText.getErrorMessage((byte) 84), (byte) 0);
					break;
				default:
					break;
				}
				break;
			case 2:
				System.out.println("-----Alert: to pk heart is fault-----");
				break;
			// Result 3 drops the unit and resets the effect's session but leaves effect set.
			case 3:
				GameState.unit = null;
				if (effect != null) {
					effect.resetSession();
				}
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) 43), (byte) 1);
				break;
			default:
				break;
			}
			GameState.pkRequest = null;
			return;
		case 5010: // revive in place
			switch (button) {
			case 1:
				// Reviving clears death and countdown, returns to play with full hp, and refills
				// the second gauge except for class 1, whose HUD bar is always drawn empty.
				GameState.deathState = 0;
				dialogState = 0;
				phase = 2;
				GameState.gaugeRefreshTime = System.currentTimeMillis();
				GameState.currentScreen.stats.hp = GameState.currentScreen.stats.maxHp;
				switch (GameState.currentScreen.classId) {
				case 1:
					GameState.currentScreen.stats.mp = 0;
					break;
				default:
					GameState.currentScreen.stats.mp = GameState.currentScreen.stats.maxMp;
					break;
				}
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 1);
				break;
			case 3:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) 98), (byte) 4);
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
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 1);
				break;
			case 3:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -4), (byte) 1);
				break;
			case 4:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -3), (byte) 1);
				break;
			case 5:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -2), (byte) 1);
				break;
			default:
				break;
			}
			return;
		case 9003:
			switch (button) {
			case 1:
				// The panel is dropped and sound stopped through setBacklight(1, false), which
				// stops only when SoundManager reports state 0, before the character select screen
				// opens.
				panel = null;
				setBacklight(1, false);
				panel = new CharacterSelectScreen(this);
				break;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 1);
				break;
			default:
				break;
			}
			return;
		case 9004:
			switch (button) {
			case 1:
				// An open panel is reset before the coin exchange screen replaces it.
				if (panel != null) {
					panel.reset();
					panel = null;
				}
				panel = new CoinExchangeScreen(this);
				return;
			case 2:
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				return;
			case 3:
				// Result 3 shows the server's own message in capitals when there is one, else the
				// general error.
				if (!StringUtil.isEmpty(GameState.errorMessage)) {
					dialog = new MessageBox(this, GameState.errorMessage.toUpperCase(), (byte) 0);
					return;
				}
				dialog = new MessageBox(this, GameText.getErrorMessage((byte) -1), (byte) 0);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts on owner.level: 1 nothing, 2 a text box, 3 to 8 an option list, 9 a transfer prompt; an
	 * unknown NPC or one without owner does nothing.
	 */
	public final void openNpcTalk(short npcId) {
		NpcActor npc = session.findNpc(npcId);
		if (npc != null && npc.owner != null) {
			switch (npc.owner.level) {
			case 1:
				return;
			case 2:
				dialog = new MessageBox(this, npc.owner.label, (byte) 0);
				return;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				// Without entries no list opens; session.npcId records whose options are shown.
				if (npc.owner.entries == null) {
					return;
				}
				session.npcId = npcId;
				selectList = new ItemMenu(this, Fonts.yellow, npc.owner.url, npc.owner.entries, true, true);
				// The ActionDispatcher effect of kind 1 stays set while the option list is open, which
				// blocks world updates.
				effect = new ActionDispatcher(this, (byte) 1);
				return;
			case 9: // transfer to another map
				if (!StringUtil.isEmpty(npc.owner.body)) {
					// pendingNpcId and nextAction 2 let finishAction find the NPC once the prompt
					// is answered, and the player is stopped before the prompt opens.
					pendingNpcId = npcId;
					nextAction = 2;
					session.player.stop(true);
					dialog = new MessageBox(this,
						new StringBuffer().append(GameText.getPromptMessage((byte) 46)).append(npc.owner.title).toString(),
						(byte) 2);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Looks the character up in the session: info state 1 opens its action list with effect kind
	 * 2, state 2 starts a monster battle.
	 */
	public final void openItemDialog(short itemId) {
		GameCharacter item = session.findCharacter(itemId);
		if (item != null && item.info != null) {
			switch (item.info.state) {
			case 1:
				if (item.info.getActions() == null) {
					return;
				}
				session.characterId = itemId;
				selectList = new ItemMenu(this, Fonts.yellow, item.info.name, item.info.getActions(), true, true);
				effect = new ActionDispatcher(this, (byte) 2);
				return;
			case 2:
				session.characterId = itemId;
				// The battle screen is set and phase 12 entered before request 4001, which goes
				// out with showDialog false and the waiting screen on.
				panel = new MonsterBattleScreen(this);
				phase = 12;
				request((byte) 0, false, true, (short) 4001, GameState.serverUrl);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Vendors get the session's sell options and effect kind 4; session.vendorId keeps the choice.
	 */
	public final void openSellMenu(short itemId) {
		GameCharacter item = session.findVendor(itemId);
		if (item != null && item.info != null) {
			session.vendorId = itemId;
			selectList = new ItemMenu(this, Fonts.yellow, item.info.name, GameSession.sellOptions(), true, true);
			effect = new ActionDispatcher(this, (byte) 4);
		}
	}

	// handles an invitation from another player; refused automatically while busy
	private void handleRequest() {
		// Runs every playing frame but acts only when inviteType is set; the player is stopped
		// first.
		if (GameState.inviteType == 0) {
			return;
		}
		session.player.stop(true);
		switch (GameState.inviteType) {
		case 1: // team
			// While busy the invitation is refused at once with replyFlag 2 and the refusal
			// request for that type; otherwise an InviteDialog of that type opens.
			if (isBusy()) {
				GameState.replyFlag = 2;
				request((byte) 0, false, false, (short) 3040, GameState.serverUrl);
				break;
			}
			dialog = new InviteDialog(this, (byte) 1);
			break;
		case 2: // squad
			if (isBusy()) {
				GameState.replyFlag = 2;
				// Types 2 and 4 send their refusal with showDialog true, types 1 and 3 with false.
				request((byte) 0, true, false, (short) 3031, GameState.serverUrl);
				break;
			}
			dialog = new InviteDialog(this, (byte) 2);
			break;
		case 3: // guild
			if (isBusy()) {
				GameState.replyFlag = 2;
				request((byte) 0, false, false, (short) 3057, GameState.serverUrl);
				break;
			}
			dialog = new InviteDialog(this, (byte) 3);
			break;
		case 4:
			if (isBusy()) {
				GameState.replyFlag = 2;
				request((byte) 0, true, false, (short) 4004, GameState.serverUrl);
				break;
			}
			dialog = new InviteDialog(this, (byte) 4);
			break;
		default:
			break;
		}
		// inviteType is cleared either way, so each invitation is handled once.
		GameState.inviteType = 0;
	}

	/**
	 * A LoadingScreen as dialog takes every key until processResponse clears it.
	 */
	public final void showLoading() {
		dialog = new LoadingScreen(this);
	}

	/**
	 * Paints one frame: the screen or game phase, then the layers from the bottom up. checkTimeout
	 * runs only on frames with no dialog, and any exception is printed and ends the frame early.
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
			// The message band goes between the overlays and the chat, so chat, subPanel, list and
			// dialog draw over it.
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
				dialog.draw(g);
				return;
			}
			checkTimeout();
		} catch (Exception eX) {
			eX.printStackTrace();
		}
	}

	/**
	 * Never returns: each pass stamps frameTime, repaints, waits for paint with serviceRepaints,
	 * then sleeps the rest of frameDelay. With a 10 ms delay, a 4 ms frame sleeps 6 ms and a 15 ms
	 * frame does not sleep.
	 */
	private void runLoop() {
		while (true) {
			try {
				frameTime = System.currentTimeMillis();
				super.repaint();
				super.serviceRepaints();

				long startupDelay = frameDelay - (System.currentTimeMillis() - frameTime);
				if (startupDelay > 0L) {
					Thread.sleep(startupDelay);
				}
			} catch (Exception eX) {
				// Exceptions are printed and the loop carries on.
				eX.printStackTrace();
			}
		}
	}

	public final void startLoopThread(boolean enableSound) {
		// The first call starts the loop thread; later calls only resume sound, and only after a
		// pause and with enableSound true.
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
		// setBacklight with play false stops sound only when SoundManager.getState2() is 0.
		setBacklight(savedKey, false);
		paused = true;
	}

	/**
	 * Called by MIDP when the canvas leaves the screen; it only pauses sound, and the loop thread
	 * keeps running.
	 */
	public final void hideNotify() {
		pauseGame();
	}

	public final void setBacklight(int level, boolean play) {
		// With play, the level is remembered in savedKey and played when Settings.enabled is on,
		// or sound is stopped when it is off.
		if (play) {
			savedKey = level;
			if (Settings.enabled) {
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
		// Does nothing while a request is pending or a ConfirmMenu is the panel.
		if (GameState.pendingRequest != null || panel instanceof ConfirmMenu) {
			return;
		}
		// With no heartbeat yet, one is started in slot 1 with request 1012.
		if (GameState.currentRequest == null) {
			request((byte) 1, false, false, (short) 1012, GameState.serverUrl);
			return;
		}
		// The reconnect connection takes precedence over the heartbeat; either is copied and
		// restarted 3 seconds after its last answer, once per answer since reconnect_awaiting is
		// then cleared.
		if (GameState.retryRequest != null) {
			// The wait begins at the first check after the answer, because processResponse set
			// reconnectTime to 0.
			if (reconnectTime == 0L) {
				reconnectTime = System.currentTimeMillis();
			}
			if (reconnect_awaiting && System.currentTimeMillis() - reconnectTime >= 3000L) {
				reconnect_awaiting = false;
				GameState.retryRequest = GameState.retryRequest.copy();
				new Thread(GameState.retryRequest).start();
			}
		} else if (reconnect_awaiting && GameState.currentRequest != null) {
			if (reconnectTime == 0L) {
				reconnectTime = System.currentTimeMillis();
			}
			if (reconnect_awaiting && System.currentTimeMillis() - reconnectTime >= 3000L) {
				reconnect_awaiting = false;
				GameState.currentRequest = GameState.currentRequest.copy();
				new Thread(GameState.currentRequest).start();
			}
		}
	}

	// disconnects after 5 idle minutes, sends a keep-alive after 15 silent seconds
	private void checkIdle() {
		// Only in the game and with no request pending, so at most one of these requests is out at
		// a time.
		if (GameState.pendingRequest != null || GameState.getScreenId() != 2) {
			return;
		}
		// 300000 ms is 5 minutes since the last key; the return keeps the keep-alive from also
		// going out in the same frame.
		if (frameTime - GameState.lastTick > 300000L) {
			GameState.replyFlag = 0;
			request((byte) 0, false, false, (short) 9002, GameState.serverUrl);
			return;
		}
		// 15000 ms past the time held in GameState.lastTimeObj sends keep-alive 9000.
		if (frameTime - GameState.lastTimeObj.longValue() > 15000L) {
			request((byte) 0, false, false, (short) 9000, GameState.serverUrl);
		}
	}

	/**
	 * Each call replaces the connection held in its slot and starts it on its own thread.
	 * showDialog goes to the ServerRequest, and showWaiting puts a LoadingScreen over any open
	 * dialog.
	 */
	public final void request(byte connectionType, boolean showDialog, boolean showWaiting, short requestCode, String url) {
		// Slot 0 is GameState.pendingRequest, 1 currentRequest and 2 retryRequest; the new object
		// overwrites whatever the slot held.
		switch (connectionType) {
		case 0: // request
			GameState.pendingRequest = new ServerRequest(this, (byte) 0, showDialog, requestCode, url);
			(new Thread(GameState.pendingRequest)).start();
			break;
		case 1: // heartbeat
			// Clearing reconnect_awaiting makes checkReconnect wait for this connection's answer
			// before restarting it.
			reconnect_awaiting = false;
			GameState.currentRequest = new ServerRequest(this, (byte) 1, showDialog, requestCode, url);
			(new Thread(GameState.currentRequest)).start();
			break;
		case 2: // reconnect heartbeat
			reconnect_awaiting = false;
			GameState.retryRequest = new ServerRequest(this, (byte) 2, showDialog, requestCode, url);
			(new Thread(GameState.retryRequest)).start();
			break;
		default:
			break;
		}
		// The waiting screen replaces any dialog; processResponse closes it once the answer is
		// handled.
		if (showWaiting) {
			dialog = new LoadingScreen(this);
		}
	}

	private void checkTimeout() {
		// A pending request past 20000 by its own timer is cancelled and handed to retryRequest.
		if (GameState.pendingRequest != null && GameState.pendingRequest.isTimedOut(20000)) {
			GameState.pendingRequest.cancel();
			retryRequest();
		}
	}

	/**
	 * Called once an answer has arrived; connectionType tells which slot it came on.
	 */
	public final void processResponse(byte connectionType) {
		switch (connectionType) {
		case 0: // request
			if (GameState.pendingRequest != null) {
				switch (GameState.pendingRequest.protocolId) {
				// 1011 answers are not dispatched; 9002 always goes to handleResponse, whatever is
				// open.
				case 1011:
					break;
				case 9002:
					handleResponse(GameState.pendingRequest, pendingKey);
					break;
				default:
					// Otherwise the first taker wins, in the order dialog (only when goBack is
					// true), subPanel, chat, secondaryOverlay, overlay, panel, effect, and finally
					// handleResponse.
					if (dialog != null && dialog.goBack()) {
						dialog.handleEvent(GameState.pendingRequest, pendingKey);
					} else if (subPanel != null) {
						subPanel.onMessage(GameState.pendingRequest, pendingKey);
					} else if (chatOpen && chatPanel != null) {
						chatPanel.onMessage(GameState.pendingRequest, pendingKey);
					} else if (secondaryOverlay != null) {
						secondaryOverlay.onMessage(GameState.pendingRequest, pendingKey);
					} else if (overlay != null) {
						overlay.onMessage(GameState.pendingRequest, pendingKey);
					} else if (panel != null) {
						panel.onMessage(GameState.pendingRequest, pendingKey);
					} else if (effect != null) {
						effect.handleServerEvent(GameState.pendingRequest, pendingKey);
					} else {
						handleResponse(GameState.pendingRequest, pendingKey);
					}
					break;
				}
				// Cleared only after dispatch, so handlers still see the finished connection in
				// GameState.pendingRequest while they run. checkIdle, checkReconnect and
				// checkTimeout stay idle while this slot is set.
				GameState.pendingRequest = null;
			}
			break;
		case 1: // heartbeat
			// Heartbeat answers re-arm checkReconnect and go through the same chain without
			// subPanel and chat; the slot stays set so it can be copied and restarted.
			reconnectTime = 0L;
			reconnect_awaiting = true;
			if (GameState.currentRequest != null) {
				if (GameState.currentRequest.protocolId == 9002) {
					handleResponse(GameState.currentRequest, pendingKey);
				} else if (dialog != null && dialog.goBack()) {
					dialog.handleEvent(GameState.currentRequest, pendingKey);
				} else if (secondaryOverlay != null) {
					secondaryOverlay.onMessage(GameState.currentRequest, pendingKey);
				} else if (overlay != null) {
					overlay.onMessage(GameState.currentRequest, pendingKey);
				} else if (panel != null) {
					panel.onMessage(GameState.currentRequest, pendingKey);
				} else if (effect != null) {
					effect.handleServerEvent(GameState.currentRequest, pendingKey);
				} else {
					handleResponse(GameState.currentRequest, pendingKey);
				}
			}
			break;
		case 2: // reconnect heartbeat
			reconnectTime = 0L;
			reconnect_awaiting = true;
			if (GameState.retryRequest != null) {
				// Only a log line; dispatch continues as usual.
				if (GameState.retryRequest.protocolId == 4007 && effect != null) {
					System.out.println("Waring: the collison don't clear.");
				}
				// Reconnect answers use the heartbeat chain, and 9002 or an answer no layer takes
				// falls through to handleResponse.
				if (GameState.retryRequest.protocolId != 9002) {
					if (dialog != null && dialog.goBack()) {
						dialog.handleEvent(GameState.retryRequest, pendingKey);
						break;
					}
					if (secondaryOverlay != null) {
						secondaryOverlay.onMessage(GameState.retryRequest, pendingKey);
						break;
					}
					if (overlay != null) {
						overlay.onMessage(GameState.retryRequest, pendingKey);
						break;
					}
					if (panel != null) {
						panel.onMessage(GameState.retryRequest, pendingKey);
						break;
					}
					if (effect != null) {
						effect.handleServerEvent(GameState.retryRequest, pendingKey);
						break;
					}
				}
				handleResponse(GameState.retryRequest, pendingKey);
			}
			break;
		default:
			break;
		}
		// Only a LoadingScreen is closed when a response arrives. A message dialog opened by a
		// handler stays open.
		if (dialog instanceof LoadingScreen) {
			dialog = null;
		}
		// pendingKey goes back to -1 so a stale result code is not handed to the next answer.
		pendingKey = -1;
	}

	public final void retryRequest() {
		// A pending request is restarted from a fresh copy when shouldRetry allows, and the retry
		// is counted.
		if (GameState.pendingRequest != null && GameState.pendingRequest.shouldRetry()) {
			GameState.pendingRequest.cancel();
			GameState.pendingRequest.countRetry();
			GameState.pendingRequest = GameState.pendingRequest.copy();
			new Thread(GameState.pendingRequest).start();
			// A LoadingScreen replaces the current dialog only when a dialog is already shown.
			if (dialog != null) {
				dialog = new LoadingScreen(this);
			}
		}
		// The reconnect or heartbeat slot is restarted only when no request is pending, the
		// heartbeat only while no panel is open.
		if (GameState.pendingRequest == null && GameState.retryRequest != null) {
			GameState.retryRequest.cancel();
			GameState.retryRequest.countRetry();
			GameState.retryRequest = GameState.retryRequest.copy();
			new Thread(GameState.retryRequest).start();
		} else if (GameState.pendingRequest == null && GameState.currentRequest != null
			&& panel == null) {
			GameState.currentRequest.cancel();
			GameState.currentRequest.countRetry();
			GameState.currentRequest = GameState.currentRequest.copy();
			new Thread(GameState.currentRequest).start();
		}
	}

	public final void showTimeoutError() {
		dialog = new MessageBox(
				this,
				GameText.getPromptMessage((byte) 6),
				(byte) 1);
		// Clearing the slot lets checkIdle, checkReconnect and checkTimeout run again.
		GameState.pendingRequest = null;
	}

	public final void exitGame() {
		// The request slot and any waiting screen are cleared after the MIDlet is told to end.
		midlet.notifyDestroyed();
		GameState.pendingRequest = null;
		if (dialog instanceof LoadingScreen) {
			dialog = null;
		}
	}

	public final void showDisconnect() {
		dialog = new MessageBox(
			this,
			GameText.getPromptMessage((byte) -1),
			(byte) 3);
	}

	/**
	 * Disposes the session and releases GameState's shared state.
	 */
	public final void shutdown() {
		session.dispose();
		GameState.release();
	}

	/**
	 * Static entry used by the loop thread's Runnable.
	 */
	public static void startLoop(GameCanvas canvas) {
		canvas.runLoop();
	}

	/**
	 * Static entry used by the loader thread's Runnable started in phase 0.
	 */
	public static void startWorldLoad(GameCanvas canvas) {
		canvas.loadWorld();
	}
}
