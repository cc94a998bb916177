package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * With another player: chat (3050, received through 1012), trade (3030-3038) and the
 * duel (4003-4008). The player "alfa" runs in the real client; the other player "beta" is driven
 * straight through the stand-in with raw requests laid out as the client's packet classes write
 * them, so its side reaches alfa's client as another client's would. Then the chat history rules.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OtherPlayerTest extends GameHarness {

	static Beta beta;

	@BeforeClass
	public static void start() throws Exception {
		startInWorld("alfa");
		// beta stands two cells beside alfa, on the side away from the map's right edge (its gate);
		// alfa's client places another player where its row first says, so alfa does not look
		// for other players (GAME SETTINGS, OTHER PLAYERS) until beta has said where it stands
		TilePos at = game.session.player.getPosition();
		Settings.slotFlags[6] = false;
		Thread.sleep(500);
		beta = new Beta("beta", at.row, at.col > 10 ? at.col - 2 : at.col + 2);
		Settings.slotFlags[6] = true;
	}

	/** WORLD, PRIVATE, TEAM and GUILD lines both ways, and the composer's own checks. */
	@Test
	public void a_chat() throws Exception {
		press(SOFT_RIGHT);
		waitFor("the chat", chatShown());
		// WORLD: an empty line is not sent; "hey" reaches beta through its heartbeat
		press('0');
		waitFor("the composer", composerShown());
		Object request = GameState.pendingRequest;
		press(FIRE);
		assertTrue(game.subPanel instanceof MessageComposerScreen);
		assertSame(request, GameState.pendingRequest);
		say("hey");
		assertEquals("hey", last(ChatChannels.worldMessages).hint);
		beta.waitForLine(0, "hey");
		// PRIVATE: with no line to answer, key 0 opens nothing
		press(DOWN);
		press('0');
		assertNull(game.subPanel);
		assertNull(GameState.recordInfo);
		assertEquals(1, beta.send(3050, "beta", b(1), i(GameState.mainCharacter.id), "psst"));
		waitFor("beta's private line on the screen", new Callable<Boolean>() {
			public Boolean call() {
				return ChatChannels.privateMessages.size() == 1 && ChatChannels.unread[1] == 0;
			}
		});
		RecordInfo line = last(ChatChannels.privateMessages);
		assertEquals("beta", line.label);
		assertEquals(beta.id, line.count);
		// MENU -> TALK answers it
		press(FIRE);
		choose("TALK");
		waitFor("the composer", composerShown());
		say("yes");
		assertEquals("beta", last(ChatChannels.privateMessages).description);
		beta.waitForLine(1, "yes");
		// TEAM without a team: the stand-in refuses it
		press(DOWN, '0');
		waitFor("the composer", composerShown());
		type("team");
		press(FIRE);
		waitFor("the refusal", boxShown());
		assertEquals(GameText.getErrorMessage((byte) -1), boxText());
		dismissBox();
		for (int k = 0; k < 8 && game.subPanel != null; k++)
			press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
		// beta takes alfa into its team and its union (alfa agrees in the invitation boxes)
		assertEquals(1, beta.send(3039, i(GameState.mainCharacter.id)));
		agree();
		assertEquals(1, beta.send(2008, "order"));
		assertEquals(1, beta.send(3054, i(GameState.mainCharacter.id), b(1)));
		agree();
		waitFor("the team and the union", new Callable<Boolean>() {
			public Boolean call() {
				return GameState.activeGames.size() == 2 && GameState.mainCharacter.kind != 0;
			}
		});
		press(SOFT_RIGHT);
		waitFor("the chat", chatShown());
		press(DOWN, DOWN, '0');
		waitFor("the composer", composerShown());
		say("team");
		beta.waitForLine(2, "team");
		press(DOWN, '0');
		waitFor("the composer", composerShown());
		say("guild");
		beta.waitForLine(3, "guild");
		assertEquals(1, beta.send(3050, "beta", b(3), i(0), "welcome"));
		waitFor("beta's guild line", new Callable<Boolean>() {
			public Boolean call() {
				return ChatChannels.guildMessages.size() == 2;
			}
		});
		assertEquals("welcome", last(ChatChannels.guildMessages).hint);
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	/**
	 * A refused request, then a trade: alfa puts 2 potions (not the quest letter) and 30
	 * copper (not more than it has), beta 50 copper, a chat line each way, beta locks, alfa
	 * confirms; then a trade alfa cancels.
	 */
	@Test
	public void b_trade() throws Exception {
		final int alfa = GameState.mainCharacter.id;
		assertEquals(1, beta.send(3030, i(alfa)));
		waitFor("the trade request", dialogIs(InviteDialog.class));
		press(SOFT_RIGHT);
		waitFor("the answer", onTheMap());
		assertEquals(2, beta.tradePoll(alfa).state);
		// asked again: alfa agrees and the trade screen opens
		openTrade();
		assertEquals("beta", GameState.trade.label);
		// PUT ITEM: the bag (3001), the quest letter cannot be put, 2 of the 3 potions can (3033)
		press(FIRE);
		choose("PUT ITEM");
		waitFor("the bag", overlayIs(InventoryMenu.class));
		press(RIGHT, RIGHT, FIRE);
		assertEquals(401, GameState.selectedItem.id);
		assertNull(game.secondaryOverlay);
		press(LEFT, LEFT, FIRE);
		assertTrue(game.secondaryOverlay instanceof ItemMakeScreen);
		assertEquals(3, GameState.selectedItem.selectedCount);
		press(LEFT, FIRE);
		waitFor("the answer", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 54), boxText());
		dismissBox();
		press(SOFT_RIGHT);
		waitFor("the trade screen", new Callable<Boolean>() {
			public Boolean call() {
				return game.overlay == null && game.dialog == null && game.panel instanceof TradeScreen;
			}
		});
		assertEquals(101, GameState.trade.getItem(0).id);
		assertEquals(2, GameState.trade.getItem(0).selectedCount);
		// PUT MONEY: 1 gold is more than alfa has; 30 copper goes (3034)
		press(RIGHT, FIRE);
		choose("PUT MONEY");
		waitFor("the money form", overlayIs(CodeInputScreen.class));
		press('1', FIRE);
		waitFor("the refusal", boxShown());
		assertEquals(GameText.getErrorMessage((byte) 15), boxText());
		dismissBox();
		press(SOFT_RIGHT, DOWN, DOWN, '3', '0', FIRE);
		waitFor("the money put", new Callable<Boolean>() {
			public Boolean call() {
				return game.overlay == null && game.dialog == null && GameState.trade.score == 30;
			}
		});
		// beta sees both; beta puts 50 copper and says "hi"
		Trade seen = beta.tradePoll(alfa);
		assertEquals(4, seen.state);
		assertEquals(30, seen.money);
		assertEquals("101x2", seen.items.get(0));
		assertEquals(1, beta.send(3034, i(alfa), Boolean.TRUE, i(50)));
		assertEquals(1, beta.send(3038, i(alfa), Boolean.TRUE, "hi"));
		waitFor("beta's money and line", new Callable<Boolean>() {
			public Boolean call() {
				return GameState.trade.rank == 50 && GameState.chatLog != null && GameState.chatLog.size() == 1;
			}
		});
		NamedValue line = (NamedValue) GameState.chatLog.elementAt(0);
		assertEquals("beta", line.name);
		assertEquals("hi", line.description);
		// the CHAT tab (key 3): alfa answers "ok" (3038)
		press('3', FIRE);
		waitFor("the composer", composerShown());
		type("ok");
		press(FIRE);
		waitFor("the line sent", new Callable<Boolean>() {
			public Boolean call() {
				return game.subPanel == null && GameState.chatLog.size() == 2;
			}
		});
		assertEquals(alfa, ((NamedValue) GameState.chatLog.elementAt(1)).value);
		assertEquals("[alfa: ok]", beta.tradePoll(alfa).chat.toString());
		press('1');
		// beta locks (3036 lock); alfa is asked and confirms (3036 confirm): the trade is settled
		final int gold = GameState.currentScreen.stats.gold;
		int betaGold = gold(beta.chara());
		int betaPotions = owned(beta.chara(), 101);
		assertEquals(1, beta.send(3036, i(alfa), Boolean.TRUE, b(1)));
		waitFor("the question", new Callable<Boolean>() {
			public Boolean call() {
				return GameState.trade.mode == 6 && !GameState.trade.locked;
			}
		});
		press(FIRE);
		waitFor("the trade done", boxShown());
		assertEquals(GameText.getPromptMessage((byte) 23), boxText());
		assertNull(game.panel);
		assertNull(GameState.trade);
		assertEquals(gold + 20, GameState.currentScreen.stats.gold);
		assertEquals(gold + 20, gold(heroRecord()));
		assertEquals(betaGold - 20, gold(beta.chara()));
		assertEquals(betaPotions + 2, owned(beta.chara(), 101));
		assertEquals(1, owned(heroRecord(), 101));
		dismissBox();
		// a trade alfa cancels (3037): beta reads that it stopped
		openTrade();
		press(SOFT_RIGHT);
		waitFor("the cancel", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog instanceof MessageBox && GameState.trade == null;
			}
		});
		assertEquals(GameText.getErrorMessage((byte) 53), boxText());
		dismissBox();
		waitFor("the map", onTheMap());
		assertEquals(5, beta.tradePoll(alfa).state);
	}

	/**
	 * Alfa refuses beta's challenge; then alfa walks into beta and challenges it (PK),
	 * beta agrees, hits alfa for 20, alfa attacks, and beta's final blow ends the duel: YOU LOSE.
	 */
	@Test
	public void c_duel() throws Exception {
		final int alfa = GameState.mainCharacter.id;
		assertEquals(1, beta.send(4003, i(alfa), b(1)));
		waitFor("the challenge", dialogIs(InviteDialog.class));
		press(SOFT_RIGHT);
		waitFor("the answer", onTheMap());
		assertEquals(2, beta.duelPoll().state);
		// alfa walks up to beta and into it: the player menu, PK (4003)
		final TilePos to = game.session.getMember(beta.id).getPosition();
		TilePos at = game.session.player.getPosition();
		assertEquals(to.row, at.row);
		int key = to.col < at.col ? LEFT : RIGHT;
		// held until alfa has walked into beta and beta's menu opens
		display().keyPressed(key);
		waitFor("beta's menu", new Callable<Boolean>() {
			public Boolean call() {
				return game.selectList != null;
			}
		});
		display().keyReleased(key);
		assertEquals(1, Math.abs(game.session.player.getPosition().col - to.col));
		choose("PK");
		waitFor("the wait for beta", dialogIs(WaitingAlert.class));
		Beat beat = beta.beat();
		assertEquals(4, beat.inviteType);
		assertEquals(alfa, beat.inviterId);
		assertEquals(1, beta.send(4004, i(alfa), b(1)));
		waitFor("the duel", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.panel instanceof BattleScreen && ((Byte) get(game.panel, "phase")).byteValue() == 2;
			}
		});
		assertEquals("beta", game.session.opponent.info.name);
		// beta acts first: a hit for 20 (4006), replayed by alfa's client, then alfa's turn
		final Card hero = game.session.player.info;
		int hp = hero.stats.hp;
		int expected = Math.min(hero.stats.maxHp, hp - 20 + BattleFormula.hpRegen(hero));
		assertEquals(1, beta.send(4006, i(0), Boolean.FALSE, attack(20)));
		waitFor("alfa's turn", myTurn());
		assertEquals(expected, hero.stats.hp);
		press(FIRE);
		waitFor("alfa's attack sent", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Byte) get(game.panel, "state")).byteValue() == 5;
			}
		});
		Duel turn = beta.duelPoll();
		assertEquals(7, turn.state);
		assertEquals(1, turn.mode);
		// beta's final blow (4008, won): alfa reads it as 12
		assertEquals(1, beta.send(4008, i(0), Boolean.FALSE, b(1), s(2), i(100), i(0), i(0), i(0), attack(1000)));
		waitFor("the result", resultShown());
		assertEquals(GameText.getErrorMessage((byte) 83), boxText());
		dismissBox();
		waitFor("the map", onTheMap());
		assertTrue(((Map<?, ?>) get(get(server, "world"), "duels")).isEmpty());
	}

	/** The duel's other side: alfa takes beta's challenge (4004) and beta escapes (4008, result 3). */
	@Test
	public void c_duelEnemyEscapes() throws Exception {
		takeChallenge();
		assertEquals(1, beta.send(4008, i(0), Boolean.FALSE, b(3), s(1), i(100), i(0), i(0), i(0), new Object[] { b(4), b(0), b(0) }));
		waitFor("the result", resultShown());
		assertEquals(GameText.getErrorMessage((byte) 84), boxText());
		dismissBox();
		waitFor("the map", onTheMap());
	}

	/** The duel won: alfa's blow (a sure hit) ends beta's last hp; YOU WIN stays up over the map, beta reads 12. */
	@Test
	public void c_duelWon() throws Exception {
		takeChallenge();
		game.session.opponent.info.stats.hp = 1;
		set(game.panel, "random", new java.util.Random() {
			public int nextInt() {
				return 0;
			}
		});
		press(FIRE);
		waitFor("the result", resultShown());
		assertEquals(GameText.getErrorMessage((byte) 82), boxText());
		Duel last = beta.duelPoll();
		assertEquals(12, last.state);
		assertEquals(1, last.mode);
		dismissBox();
		waitFor("the map", onTheMap());
	}

	/**
	 * The chat history: a channel keeps its newest 10 lines (ChatChannels), and lines arriving
	 * while the chat is open move the selection to the newest and scroll the page to it; left
	 * moves the selection up.
	 */
	@Test
	public void d_chatHistory() throws Exception {
		press(SOFT_RIGHT);
		waitFor("the chat", chatShown());
		for (int n = 0; n < 11; n++)
			assertEquals(1, beta.send(3050, "beta", b(0), i(0), "line " + n + " of a long talk on the world channel"));
		waitFor("the newest line selected", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return last(ChatChannels.worldMessages).hint.startsWith("line 10 ") && ChatChannels.unread[0] == 0
						&& ((Byte) get(game.chatPanel, "currentIndex")).byteValue() == 9;
			}
		});
		assertEquals(10, ChatChannels.worldMessages.size());
		assertTrue(((RecordInfo) ChatChannels.worldMessages.elementAt(0)).hint.startsWith("line 1 "));
		assertTrue(((Byte) get(game.chatPanel, "firstVisible")).byteValue() > 0);
		press(LEFT);
		assertEquals(8, ((Byte) get(game.chatPanel, "currentIndex")).byteValue());
		press(SOFT_RIGHT);
		waitFor("the map", onTheMap());
	}

	// ---- alfa's side ----

	/** Types the text into the open composer and sends it (3050), waiting for it to close. */
	static void say(String text) throws Exception {
		type(text);
		press(FIRE);
		waitFor("the line sent", new Callable<Boolean>() {
			public Boolean call() {
				return game.subPanel == null && game.dialog == null;
			}
		});
	}

	/** beta asks for a trade (3030) and alfa agrees in the box (3031): the trade screen. */
	static void openTrade() throws Exception {
		assertEquals(1, beta.send(3030, i(GameState.mainCharacter.id)));
		waitFor("the trade request", dialogIs(InviteDialog.class));
		press(FIRE);
		waitFor("the trade screen", panelIs(TradeScreen.class));
	}

	/** beta challenges alfa (4003) and alfa agrees (4004): alfa's turn in the duel. */
	static void takeChallenge() throws Exception {
		assertEquals(1, beta.send(4003, i(GameState.mainCharacter.id), b(1)));
		waitFor("the challenge", dialogIs(InviteDialog.class));
		press(FIRE);
		waitFor("alfa's turn", myTurn());
	}

	/** Agrees in the invitation box that alfa's next heartbeat opens. */
	static void agree() throws Exception {
		waitFor("the invitation", dialogIs(InviteDialog.class));
		press(FIRE);
		waitFor("the answer", onTheMap());
	}

	static RecordInfo last(Vector lines) {
		return (RecordInfo) lines.lastElement();
	}

	static RecordInfo line(int sender, String name, String text) {
		RecordInfo r = new RecordInfo();
		r.count = sender;
		r.label = name;
		r.hint = text;
		return r;
	}

	/** The duel's result box over the map (BattleScreen.reset has run). */
	static Callable<Boolean> resultShown() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog instanceof MessageBox && game.panel == null && !GameState.inBattle;
			}
		};
	}

	static Callable<Boolean> chatShown() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return game.chatOpen && game.chatPanel != null && game.subPanel == null && game.dialog == null;
			}
		};
	}

	static Callable<Boolean> composerShown() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return game.subPanel instanceof MessageComposerScreen;
			}
		};
	}

	static Callable<Boolean> myTurn() {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Method m = BattleScreen.class.getDeclaredMethod("isPlayerTurn");
				m.setAccessible(true);
				return game.panel instanceof BattleScreen && ((Boolean) m.invoke(game.panel)).booleanValue();
			}
		};
	}

	// ---- beta's side: requests as the client's packet classes write them ----

	static Integer i(int v) {
		return Integer.valueOf(v);
	}

	static Byte b(int v) {
		return Byte.valueOf((byte) v);
	}

	static Short s(int v) {
		return Short.valueOf((short) v);
	}

	/** ACTION of 4006/4008 (PlayerStateData, MainSaveSection): a normal attack (stance 1) that hits for damage (phase 3). */
	static Object[] attack(int damage) {
		return new Object[] { b(1), b(1), b(3), i(100), i(0), i(damage), i(0), i(0), i(0), i(0) };
	}

	/** What beta's heartbeat (1012, GameStateSerializer2's layout) brought: the invitation and the chat lines. */
	static final class Beat {
		int inviteType, inviterId;
		List<String> lines = new ArrayList<String>();
	}

	/** What beta's trade poll (3032, TradeStateSerializer's layout) read. */
	static final class Trade {
		int state, money;
		List<String> items = new ArrayList<String>(), chat = new ArrayList<String>();
	}

	/** What beta's duel poll (4007, HeartFightPersister's layout) read. */
	static final class Duel {
		int state, mode;
	}

	/** beta: the chat lines its heartbeats bring, and its trade and duel polls. */
	static final class Beta extends Peer {
		/** Chat lines its heartbeats brought, "channel:name:text". */
		List<String> heard = new ArrayList<String>();

		/** Registers, creates the character and enters the world at (row, col). */
		Beta(String name, int row, int col) throws Exception {
			super(name);
			enter(row, col);
		}

		/** 1012 without the player list. */
		Beat beat() throws Exception {
			heartbeat();
			Beat beat = new Beat();
			if (reply.readInt() != 0) {
				reply.readUTF();
				reply.readByte();
			}
			for (int k = 0; k < 6; k++)
				reply.readInt();
			reply.readByte();
			reply.readInt();
			beat.inviteType = reply.readByte();
			if (beat.inviteType == 3) {
				reply.readUTF();
				reply.readUTF();
			} else if (beat.inviteType != 0) {
				beat.inviterId = reply.readInt();
				reply.readUTF();
			}
			for (int n = reply.readInt(); n > 0; n--) {
				reply.readInt();
				reply.readUTF();
				reply.readByte();
				reply.readBoolean();
			}
			for (int n = reply.readInt(); n > 0; n--) {
				int channel = reply.readByte();
				reply.readInt();
				heard.add(channel + ":" + reply.readUTF() + ":" + reply.readUTF());
			}
			return beat;
		}

		/** Heartbeats until the line alfa wrote on the channel arrives. */
		void waitForLine(int channel, String text) throws Exception {
			final String line = channel + ":alfa:" + text;
			waitFor("beta hearing " + line, new Callable<Boolean>() {
				public Boolean call() throws Exception {
					beat();
					return heard.contains(line);
				}
			});
		}

		/** 3032 as the one who asked. */
		Trade tradePoll(int partner) throws Exception {
			assertEquals(1, send(3032, i(partner), b(0), Boolean.TRUE, Boolean.FALSE));
			Trade t = new Trade();
			assertEquals(0, reply.readByte());
			t.state = reply.readByte();
			if (reply.readBoolean()) {
				reply.readUTF();
				t.money = reply.readInt();
				for (int n = reply.readInt(); n > 0; n--) {
					reply.readInt();
					int item = reply.readInt();
					reply.skipBytes(reply.readInt());
					reply.readUTF();
					reply.readByte();
					t.items.add(item + "x" + reply.readByte());
				}
				for (int n = reply.readInt(); n > 0; n--)
					t.chat.add(reply.readUTF() + ": " + reply.readUTF());
			}
			return t;
		}

		/** 4007: the state and the mode of the other side's action, if one came. */
		Duel duelPoll() throws Exception {
			assertEquals(1, send(4007, i(0), Boolean.FALSE));
			Duel d = new Duel();
			assertEquals(0, reply.readByte());
			d.state = reply.readByte();
			if (reply.readBoolean())
				d.mode = reply.readByte();
			return d;
		}
	}
}
