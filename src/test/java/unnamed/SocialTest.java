package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 18-21 and 25 (game menu SOCIALIZE, TEAM, UNION, MAP, SETTINGS) for the player "anna" in the
 * real client; the second player "bobby" is driven straight through the stand-in with raw requests
 * laid out as the client's packet classes write them. Then the paged lists' page change.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialTest extends GameHarness {

	static Peer bob;

	@BeforeClass
	public static void start() throws Exception {
		startServerAndGame();
		press(SOFT_LEFT);
		waitFor("the main menu", new Callable<Boolean>() {
			public Boolean call() {
				return game.panel == null && GameState.getScreenId() == 1;
			}
		});
		enterWorld("anna");
		bob = new Peer("bobby");
	}

	/** Brings the game back to the map, also after a failed test, so the next job starts from there. */
	@After
	public void backToTheMap() throws Exception {
		for (int i = 0; i < 6 && !onTheMap().call().booleanValue(); i++) {
			press(game.dialog instanceof MessageBox ? FIRE : SOFT_RIGHT);
			Thread.sleep(300);
		}
	}

	/** Job 18: SEARCH finds bobby (3026), FIREND adds him (3024, then the refusal of a second add), FRIENDS lists and REMOVE drops him (3023, 3025). */
	@Test
	public void a1_searchAndFriends() throws Exception {
		openSearch();
		assertEquals("the first request asks for page 1", "1/1", GameState.currentPage + "/" + GameState.pageCount);
		assertEquals("bobby", ((ListEntry) GameState.players.elementAt(0)).title);
		press(FIRE);
		choose("FIREND");
		waitFor("the answer", boxShown());
		assertEquals("CONGRATULATIONS! THE PLAYER AND YOU ARE FRIENDS NOW.", boxText());
		dismissBox();
		assertEquals(bob.id, ((Integer) friendsOf(anna()).get(0)).intValue());
		press(FIRE);
		choose("FIREND");
		waitFor("the answer", boxShown());
		assertEquals("THE PLAYER IS ALREADY YOUR FRIEND.", boxText());
		dismissBox();
		// the search form: a name nobody has, then bobby again
		press(FIRE);
		choose("SEARCH");
		waitFor("the search form", overlayIs(SearchScreen.class));
		type("zq");
		press(SOFT_LEFT);
		waitFor("the empty list", new Callable<Boolean>() {
			public Boolean call() {
				return game.overlay == null && game.dialog == null && GameState.players.isEmpty();
			}
		});
		press(SOFT_LEFT);
		waitFor("the search form", overlayIs(SearchScreen.class));
		press(SOFT_RIGHT, SOFT_RIGHT);
		type("bo");
		press(SOFT_LEFT);
		waitFor("bobby found", new Callable<Boolean>() {
			public Boolean call() {
				return game.overlay == null && game.dialog == null && GameState.players.size() == 1;
			}
		});
		// tabs: 1 = MAIL, 1 again = FRIENDS
		press('1');
		waitFor("the mail list", panelIs(MailListScreen.class));
		press('1');
		waitFor("the friend list", panelIs(FriendMenu.class));
		assertEquals("1/1", GameState.currentPage + "/" + GameState.pageCount);
		assertEquals("bobby", ((ListEntry) GameState.friends.elementAt(0)).title);
		press(FIRE);
		choose("REMOVE");
		waitFor("the question", boxShown());
		press(SOFT_LEFT);
		waitFor("the emptied list", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.friends.isEmpty();
			}
		});
		assertTrue(friendsOf(anna()).isEmpty());
		backToMap();
	}

	/**
	 * Job 18: MAIL. WRITE with no recipient is refused; to bobby with 1 silver 5 copper and two
	 * potions (3001, 3022). bobby's mail with 7 copper is read (3018, 3019), taken (3020) and deleted (3021).
	 */
	@Test
	public void a2_mail() throws Exception {
		int gold = gold(anna());
		gameMenu(3, 1);
		waitFor("the mail list", panelIs(MailListScreen.class));
		press(SOFT_LEFT);
		waitFor("the mail form", overlayIs(MailComposeScreen.class));
		press(SOFT_LEFT);
		waitFor("the refusal", boxShown());
		assertTrue(boxText(), boxText().startsWith("Mail address IS A REQUIRED FIELD"));
		dismissBox();
		type("bobby");
		press(DOWN);
		type("hi");
		press(DOWN);
		type("a gift");
		press(DOWN, RIGHT, '1', RIGHT, '5', DOWN, FIRE);
		waitFor("the bag", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.secondaryOverlay instanceof InventoryMenu;
			}
		});
		press(SOFT_LEFT);
		waitFor("the count", new Callable<Boolean>() {
			public Boolean call() {
				return game.secondaryOverlay instanceof ItemMakeScreen;
			}
		});
		press(LEFT, SOFT_LEFT);
		waitFor("the item put", new Callable<Boolean>() {
			public Boolean call() {
				return game.secondaryOverlay == null && GameState.player.item != null;
			}
		});
		press(UP, SOFT_LEFT);
		waitFor("the answer", boxShown());
		assertEquals("MAIL HAS BEEN SENT.", boxText());
		dismissBox();
		Object mail = ((List<?>) get(bob.chara(), "mail")).get(0);
		assertEquals("hi", get(mail, "title"));
		assertEquals("a gift", get(mail, "body"));
		assertEquals(105, ((Integer) get(mail, "money")).intValue());
		assertEquals("HEALTH POTION x2", get(get(get(mail, "item"), "tpl"), "name") + " x" + get(get(mail, "item"), "count"));
		assertEquals(gold - 105, gold(anna()));
		backToMap();

		bob.send(3022, Integer.valueOf(0), "anna", "thanks", "for you", Integer.valueOf(7), Integer.valueOf(0), Integer.valueOf(0), Byte.valueOf((byte) 0));
		press('*');
		waitFor("the mail list", panelIs(MailListScreen.class));
		assertEquals("thanks", GameState.currentScreen.getMail(0).guild);
		press(FIRE);
		choose("VIEW");
		waitFor("the mail", overlayIs(MailScreen.class));
		assertEquals("for you", GameState.currentMail.motto);
		assertEquals(7, GameState.currentMail.experience);
		press(SOFT_LEFT);
		choose("GET");
		waitFor("the money taken", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.currentMail.experience == 0;
			}
		});
		assertEquals(gold - 105 + 7, gold(anna()));
		press(SOFT_RIGHT);
		waitFor("the list", panelIs(MailListScreen.class));
		press(FIRE);
		choose("DELETE");
		waitFor("the question", boxShown());
		press(SOFT_LEFT);
		waitFor("the emptied list", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.currentScreen.getMailCount() == 0;
			}
		});
		assertTrue(((List<?>) get(anna(), "mail")).isEmpty());
		backToMap();
	}

	/**
	 * Job 19: TEAM without a team is refused; anna invites bobby (3039), who answers yes (3040);
	 * the list (3042), REMOVE (3041, the team of two ends), DISSOLVE (3043); then anna agrees to
	 * bobby's invite in the dialog (3040) and LEAVEs his team (3043).
	 */
	@Test
	public void a3_team() throws Exception {
		gameMenu(4);
		waitFor("the refusal", boxShown());
		assertEquals("YOU HAVEN'T JOINED ANY TEAM YET.", boxText());
		dismissBox();

		inviteBobby("TEAM");
		bob.answer(3040);
		openTeam(2);
		selectRow(bob.id);
		press(FIRE);
		choose("REMOVE");
		waitFor("the question", boxShown());
		press(SOFT_LEFT);
		waitFor("the end of the team", boxShown());
		assertEquals("THE TEAM HAS BEEN DISBANDED.", boxText());
		dismissBox();
		assertNull(get(anna(), "team"));
		assertNull(get(bob.chara(), "team"));

		inviteBobby("TEAM");
		bob.answer(3040);
		openTeam(2);
		selectRow(GameState.mainCharacter.id);
		press(FIRE);
		choose("DISSOLVE");
		waitFor("the question", boxShown());
		press(SOFT_LEFT);
		waitFor("the map", onTheMap());
		assertNull(get(anna(), "team"));
		assertNull(get(bob.chara(), "team"));

		bob.send(3039, Integer.valueOf(GameState.mainCharacter.id));
		waitFor("the invitation", dialogIs(InviteDialog.class));
		press(FIRE);
		waitFor("anna in bobby's team", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.dialog == null && get(anna(), "team") != null;
			}
		});
		openTeam(2);
		selectRow(GameState.mainCharacter.id);
		press(FIRE);
		choose("LEAVE");
		waitFor("the question", boxShown());
		press(SOFT_LEFT);
		waitFor("the map", onTheMap());
		assertNull(get(anna(), "team"));
	}

	/**
	 * Job 20: CREATE UNION at the ELDER (2008; an empty and a short name refused), INFORMATION
	 * (3051) and its bulletin (3053), MEMBERS (3052), invite (3054, bobby answers 3057), officer
	 * (3055), REMOVE (3054), DISSOLVE (3056); then anna joins bobby's union through the dialog
	 * (3057) and LEAVEs it (3056).
	 */
	@Test
	public void a4_union() throws Exception {
		walkTo(5, 16);
		display().keyPressed(UP);
		waitFor("the ELDER's menu", menuShown());
		display().keyReleased(UP);
		choose("CREATE UNION");
		waitFor("the union form", panelIs(UnionCreateScreen.class));
		press(SOFT_LEFT);
		waitFor("the refusal", boxShown());
		assertEquals("UNION NAME:  IS A REQUIRED FIELD.", boxText());
		dismissBox();
		type("ab");
		press(SOFT_LEFT);
		waitFor("the server's refusal (status 7: name length 3-15)", boxShown());
		assertEquals("UNION NAME:  IS A REQUIRED FIELD.", boxText());
		dismissBox();
		assertNull(get(anna(), "union"));
		press(SOFT_RIGHT, SOFT_RIGHT);
		type("oaks");
		press(SOFT_LEFT);
		waitFor("the answer", boxShown());
		assertEquals("CONGRATULATIONS! YOUR UNION HAS BEEN ESTABLISHED.", boxText());
		dismissBox();
		Object union = get(anna(), "union");
		assertEquals("OAKS", get(union, "name"));
		assertEquals(get(union, "id"), Integer.valueOf(GameState.mainCharacter.kind));

		gameMenu(5, 0);
		waitFor("the union information", panelIs(UnionInfoScreen.class));
		assertEquals("OAKS anna 1/50", GameState.profile.name + " " + GameState.profile.address + " " + GameState.profile.port + "/" + GameState.profile.flags);
		press(SOFT_LEFT);
		type("hi all");
		press(SOFT_LEFT);
		waitFor("the bulletin saved", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && "hi all".equals(GameState.profile.description);
			}
		});
		assertEquals("hi all", get(union, "bulletin"));
		press('3');
		waitFor("the members", panelIs(TeamMembersScreen.class));
		assertEquals(1, GameState.memberList.size());
		backToMap();

		inviteBobby("UNION");
		bob.answer(3057);
		assertSame(union, get(bob.chara(), "union"));
		gameMenu(5, 1);
		waitFor("the members", panelIs(TeamMembersScreen.class));
		selectMember(bob.id);
		memberAction("CONFER OFFICER");
		assertEquals(2, role(union, bob.id));
		memberAction("DISMISS OFFICER");
		assertEquals(3, role(union, bob.id));
		memberAction("REMOVE");
		assertNull(get(bob.chara(), "union"));
		assertEquals(1, GameState.memberList.size());
		selectMember(GameState.mainCharacter.id);
		press(FIRE);
		choose("DISSOLVE");
		waitFor("the question", boxShown());
		press(SOFT_LEFT);
		waitFor("the map", onTheMap());
		assertNull(get(anna(), "union"));
		assertEquals(0, GameState.mainCharacter.kind);

		bob.send(2008, "elms");
		bob.send(3054, Integer.valueOf(GameState.mainCharacter.id), Byte.valueOf((byte) 1));
		waitFor("the invitation", dialogIs(InviteDialog.class));
		press(FIRE);
		waitFor("anna in ELMS", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.dialog == null && get(anna(), "union") != null && GameState.mainCharacter.flag == 3;
			}
		});
		gameMenu(5, 1);
		waitFor("the members", panelIs(TeamMembersScreen.class));
		selectMember(GameState.mainCharacter.id);
		press(FIRE);
		choose("LEAVE");
		waitFor("the question", boxShown());
		press(SOFT_LEFT);
		waitFor("anna out of ELMS", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.dialog == null && get(anna(), "union") == null;
			}
		});
		backToMap();
	}

	/** Job 21: MAP → WORLD (2009), fire → AREA (2010), 3 → DETAILED (2011), 1 → AREA, 1 → WORLD; `#` on the map → DETAILED. */
	@Test
	public void a5_maps() throws Exception {
		gameMenu(6, 0);
		waitFor("the world map", panelIs(PreviewScreen.class));
		assertEquals("STAND-IN TOWN", GameState.pendingUnionName);
		press(FIRE);
		waitFor("the area map", panelIs(MainMenu.class));
		assertNotNull(GameAssets.titleImage);
		assertEquals(2, GameState.shortArr.length);
		press('3');
		waitFor("the detailed map", panelIs(NodeMapScreen.class));
		assertTrue(GameState.mapNodes.size() >= 2);
		press('1');
		waitFor("the area map", panelIs(MainMenu.class));
		press('1');
		waitFor("the world map", panelIs(PreviewScreen.class));
		backToMap();
		press('#');
		waitFor("the detailed map", panelIs(NodeMapScreen.class));
		backToMap();
	}

	/**
	 * Job 25: GAME SETTINGS (WORLD chat OFF) and SYSTEM SETTINGS (SOUND OFF) saved to WOD_SETTING
	 * and read back; CALL GM (3059) refuses an empty title, then sends.
	 */
	@Test
	public void a6_settings() throws Exception {
		gameMenu(10, 0);
		waitFor("the game settings", panelIs(OptionsScreen.class));
		press(DOWN, DOWN, RIGHT, SOFT_LEFT);
		waitFor("the map", onTheMap());
		gameMenu(10, 1);
		waitFor("the system settings", panelIs(SoundSettingsScreen.class));
		press(LEFT, SOFT_LEFT);
		waitFor("the map", onTheMap());
		Settings.enabled = true;
		Settings.slotFlags[2] = true;
		SaveManager.loadSettings();
		assertFalse(Settings.enabled);
		assertEquals("true,true,false,true,true,true,true,true", flags());

		gameMenu(10, 2);
		waitFor("the GM form", panelIs(ComposeMessageScreen.class));
		press(SOFT_LEFT);
		waitFor("the refusal", boxShown());
		assertEquals("TITLE  IS A REQUIRED FIELD.", boxText());
		dismissBox();
		type("stuck");
		press(DOWN);
		type("in a wall");
		press(SOFT_LEFT);
		waitFor("the answer", boxShown());
		assertEquals("MAIL HAS BEEN SENT.", boxText());
		assertNull(GameState.otherPlayer);
		dismissBox();
	}

	/**
	 * The paged lists (10 rows a page): a page change shows that page's rows, also after a tab
	 * switch. Friends (3023, `#` then `*`), mail (3018, reached by the tab key) and union members
	 * (3052), 11 rows on two pages.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void b1_pageChangeShowsThePage() throws Exception {
		List<Object> friends = friendsOf(anna());
		for (int i = 0; i < 11; i++)
			friends.add(Integer.valueOf(bob.id));
		gameMenu(3, 0);
		waitFor("the friend list", panelIs(FriendMenu.class));
		assertEquals("1/2", GameState.currentPage + "/" + GameState.pageCount);
		assertEquals(10, ((Byte) get(game.panel, "friendCount")).intValue());
		press(DOWN, DOWN, DOWN, DOWN, DOWN, '#');
		waitFor("page 2", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.currentPage == 2;
			}
		});
		assertEquals(1, ((Byte) get(game.panel, "friendCount")).intValue());
		assertEquals(0, ((Byte) get(game.panel, "firstVisible")).intValue());
		press('*');
		waitFor("page 1", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.currentPage == 1;
			}
		});
		assertEquals(10, ((Byte) get(game.panel, "friendCount")).intValue());
		friends.clear();

		for (int i = 0; i < 11; i++)
			bob.send(3022, Integer.valueOf(0), "anna", "m" + i, "", Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Byte.valueOf((byte) 0));
		press('3');
		waitFor("the mail list", panelIs(MailListScreen.class));
		assertEquals(10, ((Byte) get(game.panel, "mailCount")).intValue());
		press('#');
		waitFor("page 2", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.currentPage == 2;
			}
		});
		assertEquals(1, ((Byte) get(game.panel, "mailCount")).intValue());
		assertEquals("m0", GameState.currentScreen.getMail(0).guild);
		backToMap();

		// union members (3052), `#` and `*` as the screen draws them
		Peer self = new Peer(GameState.mainCharacter.status, GameState.mainCharacter.id);
		assertEquals(1, self.send(2008, "pines"));
		Map<Object, Object> roles = (Map<Object, Object>) get(get(anna(), "union"), "roles");
		for (int i = 0; i < 10; i++)
			roles.put(Integer.valueOf(new Peer("member" + i, false).id), Integer.valueOf(3));
		waitFor("the union on the heartbeat", new Callable<Boolean>() {
			public Boolean call() {
				return GameState.mainCharacter.kind != 0;
			}
		});
		gameMenu(5, 1);
		waitFor("the members", panelIs(TeamMembersScreen.class));
		assertEquals("1/2", GameState.currentPage + "/" + GameState.pageCount);
		press('#');
		waitFor("page 2", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.currentPage == 2 && GameState.memberList.size() == 1;
			}
		});
		press('*');
		waitFor("page 1", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.currentPage == 1 && GameState.memberList.size() == 10;
			}
		});
		backToMap();
		assertEquals(1, self.send(3056));
	}

	// ---- helpers of this class ----

	/** The second player, straight through the stand-in (no client): each request as the client's packet class writes it. */
	static final class Peer {
		final String name;
		int id;
		String session = "";
		DataInputStream reply;

		/** Registers (1001), creates the character (1007) and enters the world (1010). */
		Peer(String name) throws Exception {
			this(name, true);
		}

		/** The client's own player (its session and character id), for setup only. */
		Peer(String session, int id) {
			this.name = null;
			this.session = session;
			this.id = id;
		}

		Peer(String name, boolean enter) throws Exception {
			this.name = name;
			call(1001, name, "adgj", "", "p@x");
			int account = reply.readInt();
			reply.readUTF();
			reply.readByte();
			int serverCode = reply.readInt();
			call(1007, Integer.valueOf(account), Integer.valueOf(serverCode), name, Byte.valueOf((byte) 1), Byte.valueOf((byte) 1), Byte.valueOf((byte) 1));
			id = reply.readInt();
			if (!enter)
				return;
			send(1010, name, Byte.valueOf((byte) 0));
			session = reply.readUTF();
			heartbeat();
		}

		/** 1012 from (19,1), off anna's ways; delivers the invitation waiting for this player. */
		void heartbeat() throws Exception {
			assertEquals(1, send(1012, Byte.valueOf((byte) 19), Byte.valueOf((byte) 1), Boolean.FALSE));
		}

		/** A request with the session header (UTF session, int character id) first. */
		int send(int protocolId, Object... fields) throws Exception {
			Object[] all = new Object[fields.length + 2];
			all[0] = session;
			all[1] = Integer.valueOf(id);
			System.arraycopy(fields, 0, all, 2, fields.length);
			return call(protocolId, all);
		}

		/** Takes the invitation waiting for this player (1012) and agrees to it (3040 team, 3057 union). */
		void answer(int protocolId) throws Exception {
			heartbeat();
			assertEquals(1, send(protocolId, Byte.valueOf((byte) 1)));
		}

		Object chara() throws Exception {
			return chars().get(Integer.valueOf(id));
		}

		int call(int protocolId, Object... fields) throws Exception {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(protocolId);
			for (Object f : fields) {
				if (f instanceof String)
					out.writeUTF((String) f);
				else if (f instanceof Integer)
					out.writeInt(((Integer) f).intValue());
				else if (f instanceof Byte)
					out.writeByte(((Byte) f).byteValue());
				else
					out.writeBoolean(((Boolean) f).booleanValue());
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/GameServer/servlet").openConnection(Proxy.NO_PROXY);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("GAME_PROTOCOL", "WOD");
			c.getOutputStream().write(bytes.toByteArray());
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			reply = new DataInputStream(new ByteArrayInputStream(body.toByteArray()));
			assertEquals(protocolId, reply.readShort());
			return reply.readByte();
		}
	}

	/** SOCIALIZE → SEARCH with the default search (players near), which lists bobby. */
	static void openSearch() throws Exception {
		gameMenu(3, 2);
		waitFor("the player list", panelIs(PlayerListScreen.class));
		waitFor("bobby listed", new Callable<Boolean>() {
			public Boolean call() {
				return GameState.players.size() == 1;
			}
		});
	}

	/** Invites bobby from the player list's menu (TEAM 3039, UNION 3054), then goes back to the map. */
	static void inviteBobby(String action) throws Exception {
		openSearch();
		press(FIRE);
		choose(action);
		waitFor("the answer", boxShown());
		assertEquals("YOUR INVITATION HAS BEEN SENT.", boxText());
		dismissBox();
		backToMap();
	}

	/** Waits for the heartbeat's team list, then TEAM (3042) with the given number of members. */
	static void openTeam(final int members) throws Exception {
		waitFor("the team on the HUD", new Callable<Boolean>() {
			public Boolean call() {
				return GameState.activeGames.size() == members;
			}
		});
		gameMenu(4);
		waitFor("the team list", panelIs(FriendListScreen.class));
		assertEquals(members, GameState.cardList.size());
	}

	static void selectRow(int unitId) throws Exception {
		for (int i = 0; ((Card) GameState.cardList.elementAt(i)).unitId != unitId; i++)
			press(DOWN);
	}

	static void selectMember(int id) throws Exception {
		while (((Byte) get(game.panel, "selectedIndex")).byteValue() > 0)
			press(UP);
		for (int i = 0; ((ListEntry) GameState.memberList.elementAt(i)).index != id; i++)
			press(DOWN);
	}

	/** An action of the selected union member, answered YES; waits for the stand-in's answer. */
	static void memberAction(String action) throws Exception {
		press(FIRE);
		choose(action);
		waitFor("the question", boxShown());
		press(SOFT_LEFT);
		waitFor("the answer", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.pendingRequest == null;
			}
		});
	}

	static int role(Object union, int id) throws Exception {
		return ((Integer) ((Map<?, ?>) get(union, "roles")).get(Integer.valueOf(id))).intValue();
	}

	/** Opens the game menu and picks the rows given, one per menu level. */
	static void gameMenu(int... rows) throws Exception {
		press(SOFT_LEFT);
		for (int row : rows) {
			waitFor("a menu", menuShown());
			for (int i = 0; i < row; i++)
				press(DOWN);
			press(FIRE);
		}
	}

	/** Picks the entry of the open menu by its label. */
	static void choose(String entry) throws Exception {
		waitFor("a menu", menuShown());
		Vector<?> items = (Vector<?>) get(game.selectList, "items");
		for (int i = 0; i < items.size(); i++) {
			if (((MenuItem) items.elementAt(i)).label.equals(entry)) {
				press('1' + i);
				return;
			}
		}
		fail(entry + " is not in the menu");
	}

	/** TOWN cells walking cannot enter: the NPCs, the objects, the slime, the portal and bobby. */
	static final int[][] BLOCKED = { { 4, 4 }, { 4, 8 }, { 4, 12 }, { 4, 16 }, { 8, 2 }, { 11, 4 }, { 11, 8 }, { 14, 4 }, { 14, 12 },
			{ 11, 15 }, { 19, 1 } };

	/** Walks anna over TOWN to (row, col), one cell at a time along a shortest free way. */
	static void walkTo(int row, int col) throws Exception {
		int[][] moves = { { -1, 0, UP }, { 1, 0, DOWN }, { 0, -1, LEFT }, { 0, 1, RIGHT } };
		for (int guard = 0; guard < 60; guard++) {
			TilePos at = game.session.player.getPosition();
			final int r = at.row, c = at.col;
			if (r == row && c == col)
				return;
			int[][] dist = new int[20][19];
			for (int[] d : dist)
				java.util.Arrays.fill(d, -1);
			java.util.LinkedList<int[]> queue = new java.util.LinkedList<int[]>();
			dist[row][col] = 0;
			queue.add(new int[] { row, col });
			while (!queue.isEmpty()) {
				int[] p = queue.removeFirst();
				next: for (int[] m : moves) {
					int nr = p[0] + m[0], nc = p[1] + m[1];
					if (nr < 0 || nc < 0 || nr >= 20 || nc >= 19 || dist[nr][nc] >= 0)
						continue;
					for (int[] b : BLOCKED)
						if (b[0] == nr && b[1] == nc)
							continue next;
					dist[nr][nc] = dist[p[0]][p[1]] + 1;
					queue.add(new int[] { nr, nc });
				}
			}
			int key = 0;
			for (int[] m : moves) {
				int nr = r + m[0], nc = c + m[1];
				if (nr >= 0 && nc >= 0 && nr < 20 && nc < 19 && dist[nr][nc] >= 0 && dist[nr][nc] < dist[r][c])
					key = m[2];
			}
			// held until the step starts: a short press can fall between two world steps
			display().keyPressed(key);
			waitFor("a step from " + r + "," + c, new Callable<Boolean>() {
				public Boolean call() {
					TilePos now = game.session.player.getPosition();
					return now.row != r || now.col != c;
				}
			});
			display().keyReleased(key);
			Thread.sleep(150);
		}
		fail("anna did not reach " + row + "," + col);
	}

	/** BACK until the map shows. */
	static void backToMap() throws Exception {
		for (int i = 0; i < 4 && !onTheMap().call().booleanValue(); i++) {
			press(SOFT_RIGHT);
			Thread.sleep(300);
		}
		waitFor("the map", onTheMap());
	}

	static Object anna() throws Exception {
		return chars().get(Integer.valueOf(GameState.mainCharacter.id));
	}

	static Map<?, ?> chars() throws Exception {
		return (Map<?, ?>) get(get(server, "world"), "chars");
	}

	@SuppressWarnings("unchecked")
	static List<Object> friendsOf(Object chara) throws Exception {
		return (List<Object>) get(chara, "friends");
	}

	static int gold(Object chara) throws Exception {
		return ((Integer) get(chara, "gold")).intValue();
	}

	static String flags() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < Settings.slotFlags.length; i++)
			s.append(i == 0 ? "" : ",").append(Settings.slotFlags[i]);
		return s.toString();
	}

	static Object get(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	static String boxText() throws Exception {
		return game.dialog instanceof MessageBox ? (String) get(game.dialog, "text") : "(no message box: " + game.dialog + ")";
	}

	static void dismissBox() throws Exception {
		press(FIRE);
		waitFor("the box to close", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null;
			}
		});
	}

	static Callable<Boolean> boxShown() {
		return dialogIs(MessageBox.class);
	}

	static Callable<Boolean> dialogIs(final Class<?> kind) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return kind.isInstance(game.dialog);
			}
		};
	}

	static Callable<Boolean> overlayIs(final Class<?> screen) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && screen.isInstance(game.overlay);
			}
		};
	}

	static Callable<Boolean> menuShown() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.selectList != null;
			}
		};
	}

	static Callable<Boolean> onTheMap() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && game.panel == null && game.overlay == null && game.selectList == null && game.phase == 2;
			}
		};
	}
}
