package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Game menu SOCIALIZE, TEAM, UNION, MAP and SETTINGS for the player "anna" in the
 * real client; the second player "bobby" is driven straight through the stand-in with raw requests
 * laid out as the client's packet classes write them. Then the paged lists' page change.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialTest extends GameHarness {

	static Peer bob;

	@BeforeClass
	public static void start() throws Exception {
		startInWorld("anna");
		bob = new Peer("bobby");
		bob.enter(19, 1);
	}

	/** Brings the game back to the map, also after a failed test, so the next job starts from there. */
	@After
	public void backToTheMap() throws Exception {
		closeToTheMap();
	}

	/** SEARCH finds bobby (3026), FIREND adds him (3024, then the refusal of a second add), FRIENDS lists and REMOVE drops him (3023, 3025). */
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
		assertEquals(bob.id, ((Integer) friendsOf(heroRecord()).get(0)).intValue());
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
		assertTrue(friendsOf(heroRecord()).isEmpty());
		backToMap();
	}

	/**
	 * MAIL. WRITE with no recipient is refused; to bobby with 1 silver 5 copper and two
	 * potions (3001, 3022). bobby's mail with 7 copper is read (3018, 3019), taken (3020) and deleted (3021).
	 */
	@Test
	public void a2_mail() throws Exception {
		int gold = gold(heroRecord());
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
		assertEquals(gold - 105, gold(heroRecord()));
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
		assertEquals(gold - 105 + 7, gold(heroRecord()));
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
		assertTrue(((List<?>) get(heroRecord(), "mail")).isEmpty());

		// a refused send puts the focus on gold with gold's own text, not the silver typed before it
		press(SOFT_LEFT);
		waitFor("the mail form", overlayIs(MailComposeScreen.class));
		press(DOWN, DOWN, DOWN, RIGHT, '7', SOFT_LEFT);
		waitFor("the refusal", boxShown());
		dismissBox();
		press(UP);
		int[] amounts = (int[]) get(game.overlay, "amounts");
		assertEquals("0 7", amounts[0] + " " + amounts[1]);
		backToMap();
	}

	/**
	 * TEAM without a team is refused; anna invites bobby (3039), who answers yes (3040);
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
		answer(3040);
		openTeam(2);
		selectRow(bob.id);
		press(FIRE);
		choose("REMOVE");
		waitFor("the question", boxShown());
		press(SOFT_LEFT);
		waitFor("the end of the team", boxShown());
		assertEquals("THE TEAM HAS BEEN DISBANDED.", boxText());
		dismissBox();
		assertNull(get(heroRecord(), "team"));
		assertNull(get(bob.chara(), "team"));

		inviteBobby("TEAM");
		answer(3040);
		openTeam(2);
		selectRow(GameState.mainCharacter.id);
		press(FIRE);
		choose("DISSOLVE");
		waitFor("the question", boxShown());
		press(SOFT_LEFT);
		waitFor("the map", onTheMap());
		assertNull(get(heroRecord(), "team"));
		assertNull(get(bob.chara(), "team"));

		bob.send(3039, Integer.valueOf(GameState.mainCharacter.id));
		waitFor("the invitation", dialogIs(InviteDialog.class));
		press(FIRE);
		waitFor("anna in bobby's team", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.dialog == null && get(heroRecord(), "team") != null;
			}
		});
		openTeam(2);
		selectRow(GameState.mainCharacter.id);
		press(FIRE);
		choose("LEAVE");
		waitFor("the question", boxShown());
		press(SOFT_LEFT);
		waitFor("the map", onTheMap());
		assertNull(get(heroRecord(), "team"));
	}

	/**
	 * CREATE UNION at the ELDER (2008; an empty and a short name refused), INFORMATION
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
		assertNull(get(heroRecord(), "union"));
		press(SOFT_RIGHT, SOFT_RIGHT);
		type("oaks");
		press(SOFT_LEFT);
		waitFor("the answer", boxShown());
		assertEquals("CONGRATULATIONS! YOUR UNION HAS BEEN ESTABLISHED.", boxText());
		dismissBox();
		Object union = get(heroRecord(), "union");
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
		// an emptied bulletin shows no SAVE and is not sent
		press(SOFT_LEFT);
		for (int i = 0; i < "hi all".length(); i++)
			press(SOFT_RIGHT);
		press(SOFT_LEFT);
		waitFor("the key handled", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.pendingRequest == null;
			}
		});
		assertEquals("hi all", get(union, "bulletin"));
		press(SOFT_RIGHT);
		press('3');
		waitFor("the members", panelIs(TeamMembersScreen.class));
		assertEquals(1, GameState.memberList.size());
		backToMap();

		inviteBobby("UNION");
		answer(3057);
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
		assertNull(get(heroRecord(), "union"));
		assertEquals(0, GameState.mainCharacter.kind);

		bob.send(2008, "elms");
		bob.send(3054, Integer.valueOf(GameState.mainCharacter.id), Byte.valueOf((byte) 1));
		waitFor("the invitation", dialogIs(InviteDialog.class));
		press(SOFT_RIGHT);
		waitFor("the refusal sent", new Callable<Boolean>() {
			public Boolean call() {
				return game.dialog == null && GameState.pendingRequest == null;
			}
		});
		assertNull(GameState.mainCharacter.title);
		bob.send(3054, Integer.valueOf(GameState.mainCharacter.id), Byte.valueOf((byte) 1));
		waitFor("the invitation", dialogIs(InviteDialog.class));
		press(FIRE);
		waitFor("anna in ELMS", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return game.dialog == null && get(heroRecord(), "union") != null && GameState.mainCharacter.flag == 3;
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
				return game.dialog == null && get(heroRecord(), "union") == null;
			}
		});
		assertFalse(game.panel instanceof TeamMembersScreen);
		backToMap();
	}

	/** MAP → WORLD (2009), fire → AREA (2010), 3 → DETAILED (2011), 1 → AREA, 1 → WORLD; `#` on the map → DETAILED. */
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
	 * GAME SETTINGS (WORLD chat OFF) and SYSTEM SETTINGS (SOUND OFF) saved to WOD_SETTING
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
		List<Object> friends = friendsOf(heroRecord());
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
		Map<Object, Object> roles = (Map<Object, Object>) get(get(heroRecord(), "union"), "roles");
		for (int i = 0; i < 10; i++)
			roles.put(Integer.valueOf(new Peer("member" + i).id), Integer.valueOf(3));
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

	/** bobby takes the invitation waiting for him (1012) and agrees to it (3040 team, 3057 union). */
	static void answer(int protocolId) throws Exception {
		bob.heartbeat();
		assertEquals(1, bob.send(protocolId, Byte.valueOf((byte) 1)));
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

	/** BACK until the map shows. */
	static void backToMap() throws Exception {
		for (int i = 0; i < 4 && !onTheMap().call().booleanValue(); i++) {
			press(SOFT_RIGHT);
			Thread.sleep(300);
		}
		waitFor("the map", onTheMap());
	}

	@SuppressWarnings("unchecked")
	static List<Object> friendsOf(Object chara) throws Exception {
		return (List<Object>) get(chara, "friends");
	}

	static String flags() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < Settings.slotFlags.length; i++)
			s.append(i == 0 ? "" : ",").append(Settings.slotFlags[i]);
		return s.toString();
	}

}
