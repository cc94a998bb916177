/*
 * Loads and holds the game's shared media as static fields. loadAssets starts SoundManager and
 * loads two MIDI tracks, then sprite sheets, the back buffer, a translucent blank tile, saved
 * settings, the Fonts set and the UI and game images, all as resources of the given class. A
 * static initializer fills three fixed tables (a four-colour palette, tile offsets and a tile map)
 * when the class is first used, and getMarImage loads and caches one image on demand. Every other
 * image field stays null until loadAssets reaches it, so loadAssets must run before code that
 * reads them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class GameAssets {

	/**
	 * Filled once by the static initializer below, so these tables are ready even if loadAssets
	 * never runs.
	 */
	public static final int[] paletteColors;
	public static final byte[][] tileOffsets;
	public static final byte[][] tileMap;

	/**
	 * Each is null until loadAssets reaches its line; an IOException earlier in loadAssets leaves
	 * the later ones null.
	 */
	public static Image logoImage, coverImage, menuSelImage, actionImage, npcImage, backBuffer, blankImage, bgLabelImage, bgLineImage, bgBtnImage, bgBagImage,
			bgTabImage, cornerMenuImage, cornerBarImage, arrowSelImage, arrowLabelImage, scrollImage, bgLabelIconImage, iconActorImage, iconSpellsImage, iconSkillsImage,
			iconSocialityImage, iconHotkeyImage, iconTeamImage, iconConsignImage, iconGuildImage, iconMapImage, iconSetImage, iconShopImage, iconChargeImage, iconHpImage,
			iconMpImage, iconAttackImage, iconEscapeImage, questClassImage, questOkImage, realMoneyImage, minusImage, mailAdjunctImage, mailUnreadImage, mailReadImage,
			flagOlImage, flagCaptainImage, statusImage, mapWorldImage, mapTImage, mapCityImage, mapFieldImage, mapArrowImage, mail2Image, mail1Image, mapHotkeyImage,
			keyBuffeImage;
	/** Picture sent by the server (HeaderSaveState) and drawn by MainMenu in its content area. */
	public static Image titleImage;
	/**
	 * Cache for getMarImage; stays null until that method first loads the image without error.
	 */
	private static Image marImage;
	/**
	 * moneyImages holds gold, silver and copper at 0, 1 and 2, questImages three quest pictures,
	 * and npcIconImages 23 icons where index 0 is NPC1.
	 */
	public static Image[] moneyImages, questImages, npcIconImages;

	/**
	 * Everything loads in a fixed order inside one try block, so an IOException from any step ends
	 * the method and only the assets before it are set. The Class argument supplies
	 * getResourceAsStream, which is why the paths start with a slash.
	 */
	public static final void loadAssets(Class midlet) {
		try {
			// SoundManager is set up here, before the two loadSound calls below that fill slots 0
			// and 1 with MIDI streams.
			SoundManager.init(2, (byte) 0);

			SoundManager.loadSound(0, midlet.getResourceAsStream("/sound/cover.mid"), "audio/midi");
			SoundManager.loadSound(1, midlet.getResourceAsStream("/sound/in_map.mid"), "audio/midi");

			logoImage = Image.createImage(midlet.getResourceAsStream("/img/cover/logo.png"));
			coverImage = Image.createImage(midlet.getResourceAsStream("/img/cover/cover.png"));
			// Goes through loadAlphaImage, which reads the file by path and raises its pixels'
			// alpha; a failure there leaves menuSelImage null without stopping the rest.
			menuSelImage = loadAlphaImage("/img/cover/menu_sel.png");
			actionImage = Image.createImage(midlet.getResourceAsStream("/img/animal/action.png"));
			npcImage = Image.createImage(midlet.getResourceAsStream("/img/animal/npc.png"));
			// Built after the sprite sheets and before the fonts. Its size depends only on
			// TilePos's tile size and the fixed 176x208 view.
			createBackBuffer();
			// A 32x32 translucent black tile; if creating it fails the field is null and loading
			// carries on.
			blankImage = createBlankImage(32, 32);

			SaveManager.loadSettings();

			// Each of the 16 TextFonts is built from its own .ssf stream wrapped in a
			// DataInputStream.
			Fonts.title = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/titles.ssf")));
			Fonts.common = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/q_inferior.ssf")));
			Fonts.uncommon = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/q_normal.ssf")));
			Fonts.rare = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/q_excellent.ssf")));
			Fonts.epic = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/q_advanced.ssf")));
			Fonts.legendary = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/q_epic.ssf")));
			Fonts.blue = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/text_blue.ssf")));
			Fonts.brown = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/text_brown.ssf")));
			Fonts.gray = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/text_gray.ssf")));
			Fonts.green = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/text_green.ssf")));
			Fonts.orange = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/text_orange.ssf")));
			Fonts.purple = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/text_purple.ssf")));
			Fonts.red = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/text_red.ssf")));
			Fonts.white = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/text_white.ssf")));
			Fonts.yellow = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/text_yellow.ssf")));
			Fonts.small = new TextFont(new DataInputStream(midlet.getResourceAsStream("/font/word_small.ssf")));

			bgLabelImage = Image.createImage(midlet.getResourceAsStream("/img/ui/bg_label.png"));
			bgLineImage = Image.createImage(midlet.getResourceAsStream("/img/ui/bg_line.png"));
			bgBtnImage = Image.createImage(midlet.getResourceAsStream("/img/ui/bg_btn.png"));
			bgBagImage = Image.createImage(midlet.getResourceAsStream("/img/ui/bg_bag.png"));
			cornerMenuImage = Image.createImage(midlet.getResourceAsStream("/img/ui/corner_menu.png"));
			cornerBarImage = Image.createImage(midlet.getResourceAsStream("/img/ui/corner_bar.png"));
			arrowSelImage = Image.createImage(midlet.getResourceAsStream("/img/ui/arrow_sel.png"));
			arrowLabelImage = Image.createImage(midlet.getResourceAsStream("/img/ui/arrow_label.png"));
			scrollImage = Image.createImage(midlet.getResourceAsStream("/img/ui/scroll.png"));
			bgLabelIconImage = Image.createImage(midlet.getResourceAsStream("/img/ui/bg_label_icon.png"));
			iconActorImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_actor.png"));
			iconSpellsImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_spells.png"));
			iconSkillsImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_skills.png"));
			iconSocialityImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_sociality.png"));
			iconHotkeyImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_hotkey.png"));
			iconTeamImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_team.png"));
			iconConsignImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_consign.png"));
			iconGuildImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_guild.png"));
			iconMapImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_map.png"));
			iconSetImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_set.png"));
			iconShopImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_shop.png"));
			iconChargeImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_charge.png"));
			iconHpImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_hp.png"));
			iconMpImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_mp.png"));
			iconAttackImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_attack.png"));
			iconEscapeImage = Image.createImage(midlet.getResourceAsStream("/img/ui/icon_escape.png"));
			questClassImage = Image.createImage(midlet.getResourceAsStream("/img/ui/quest_class.png"));
			questOkImage = Image.createImage(midlet.getResourceAsStream("/img/ui/quest_ok.png"));
			// The order is gold, silver, copper; index 0's height is what UnionCreateScreen uses
			// to centre money rows.
			moneyImages = new Image[3];
			moneyImages[0] = Image.createImage(midlet.getResourceAsStream("/img/ui/m_gold.png"));
			moneyImages[1] = Image.createImage(midlet.getResourceAsStream("/img/ui/m_silver.png"));
			moneyImages[2] = Image.createImage(midlet.getResourceAsStream("/img/ui/m_copper.png"));
			realMoneyImage = Image.createImage(midlet.getResourceAsStream("/img/ui/realmoney.png"));
			Image.createImage(midlet.getResourceAsStream("/img/ui/+.png"));
			minusImage = Image.createImage(midlet.getResourceAsStream("/img/ui/-.png"));
			mailAdjunctImage = Image.createImage(midlet.getResourceAsStream("/img/ui/mailadjunct.png"));
			mailUnreadImage = Image.createImage(midlet.getResourceAsStream("/img/ui/mailunread.png"));
			mailReadImage = Image.createImage(midlet.getResourceAsStream("/img/ui/mailread.png"));
			flagOlImage = Image.createImage(midlet.getResourceAsStream("/img/ui/flag_ol.png"));
			flagCaptainImage = Image.createImage(midlet.getResourceAsStream("/img/ui/flag_captain.png"));
			Image.createImage(midlet.getResourceAsStream("/img/ui/flag_buffe.png"));

			statusImage = Image.createImage(midlet.getResourceAsStream("/img/game/status.png"));
			questImages = new Image[3];
			questImages[0] = Image.createImage(midlet.getResourceAsStream("/img/game/quest1.png"));
			questImages[1] = Image.createImage(midlet.getResourceAsStream("/img/game/quest2.png"));
			questImages[2] = Image.createImage(midlet.getResourceAsStream("/img/game/quest3.png"));
			mapWorldImage = Image.createImage(midlet.getResourceAsStream("/img/game/map_world.png"));
			mapCityImage = Image.createImage(midlet.getResourceAsStream("/img/game/map_city.png"));
			mapFieldImage = Image.createImage(midlet.getResourceAsStream("/img/game/map_field.png"));
			mapArrowImage = Image.createImage(midlet.getResourceAsStream("/img/game/map_arrow.png"));
			mail2Image = Image.createImage(midlet.getResourceAsStream("/img/game/mail2.png"));
			mail1Image = Image.createImage(midlet.getResourceAsStream("/img/game/mail1.png"));
			mapHotkeyImage = Image.createImage(midlet.getResourceAsStream("/img/game/maphotkey.png"));
			Image.createImage(midlet.getResourceAsStream("/img/game/uibag.png"));
			keyBuffeImage = Image.createImage(midlet.getResourceAsStream("/img/game/key_buffe.png"));

			// The loop appends i + 1 because the files are numbered from 1, so index 0 holds
			// NPC1.png and index 22 holds NPC23.png.
			npcIconImages = new Image[23];

			for (int i = 0; i < npcIconImages.length; ++i)
				npcIconImages[i] = Image.createImage(midlet.getResourceAsStream(new StringBuffer().append("/img/npcicon/NPC").append((i + 1)).append(".png").toString()));

		}
		catch (IOException e) {
			// Only IOException is caught; its trace is printed and the method returns normally
			// with the remaining fields unset.
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the off-screen buffer as a whole number of tiles covering the fixed 176x208 view, with
	 * tile sizes taken from TilePos.
	 */
	private static final void createBackBuffer() {
		int viewWidth = 176;
		int viewHeight = 208;

		// One spare tile when the view divides evenly, two when it does not. With 16-pixel tiles,
		// 176 % 16 = 0 gives 11 + 1 = 12 columns (192 px); with 24-pixel tiles, 176 % 24 = 8 gives
		// 7 + 2 = 9 columns (216 px). Either way the span is at least the view plus one tile,
		// enough to cover the view at any offset inside a tile.
		int tilesWide = viewWidth % TilePos.tileWidth() == 0 ? (viewWidth / TilePos.tileWidth()) + 1 : (viewWidth / TilePos.tileWidth()) + 2;
		int tilesHigh = viewHeight % TilePos.tileHeight() == 0 ? (viewHeight / TilePos.tileHeight()) + 1 : (viewHeight / TilePos.tileHeight()) + 2;

		// createImage(width, height) returns a mutable image, so other code can draw into the
		// buffer through getGraphics.
		backBuffer = Image.createImage(tilesWide * TilePos.tileWidth(), tilesHigh * TilePos.tileHeight());
	}

	/**
	 * Every pixel gets the same ARGB value, 0x65000000: black with partial alpha. Any exception
	 * prints a message and returns null.
	 */
	private static Image createBlankImage(int width, int height) {
		try {
			int alpha = 0x65000000;
			int[] rgba = new int[width * height];

			// The new array is all zero, so adding alpha sets each pixel to exactly that value.
			for (int i = 0, len = rgba.length; i < len; i++)
				rgba[i] += alpha;

			// processAlpha true keeps the alpha byte; with false every pixel would be drawn fully
			// opaque.
			return Image.createRGBImage(rgba, width, height, true);
		}
		catch (Exception e) {
			System.out.println("create Alpha Image fail!!");
			return null;
		}
	}

	/**
	 * The first call loads mar.png and later calls return the cached image; kind is not read.
	 * After an IOException it prints the trace and returns null, and because the cache stays null
	 * the next call tries again.
	 */
	public static final Image getMarImage(Class midlet, byte kind) {
		try {
			if (marImage == null) marImage = Image.createImage(midlet.getResourceAsStream("/img/animal/mar.png"));

			return marImage;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads a resource image by path, copies its pixels out with getRGB and adds 0x66000000 to
	 * every ARGB value before rebuilding it with alpha processing on. A fully transparent pixel
	 * (alpha 0) comes out with alpha 0x66. Any exception prints a message and returns null.
	 */
	private static Image loadAlphaImage(String path) {
		try {
			Image img = Image.createImage(path);
			int width = img.getWidth();
			int height = img.getHeight();

			int[] rgba = new int[width * height];
			// scanlength equals width, so row y of the image starts at rgba[y * width].
			img.getRGB(rgba, 0, width, 0, 0, width, height);

			int alpha = 0x66000000;

			for (int i = 0, len = rgba.length; i < len; i++)
				rgba[i] += alpha;

			return Image.createRGBImage(rgba, width, height, true);
		}
		catch (Exception e) {
			System.out.println("create Alpha Image fail!!");
			return null;
		}
	}

	static {
		// Four RGB values with a zero alpha byte; entries 0 and 3 are equal. UnionCreateScreen
		// writes the same four values as a decimal array.
		int[] colors = new int[4];
		colors[0] = 0x002F241C;
		colors[1] = 0x005E5242;
		colors[2] = 0x00594A38;
		colors[3] = 0x002F241C;
		paletteColors = colors;

		// Four rows of five byte values each.
		byte[][] offsets = new byte[4][];
		byte[] tileOffsetRows0 = new byte[5];
		tileOffsetRows0[0] = 0x14;
		tileOffsetRows0[1] = 0x14;
		tileOffsetRows0[2] = 0x14;
		tileOffsetRows0[3] = 0x14;
		tileOffsetRows0[4] = 0x14;
		offsets[0] = tileOffsetRows0;
		byte[] tileOffsetRows1 = new byte[5];
		tileOffsetRows1[0] = 0x10;
		tileOffsetRows1[1] = 0x1A;
		tileOffsetRows1[2] = 0x14;
		tileOffsetRows1[3] = 0x12;
		tileOffsetRows1[4] = 0x14;
		offsets[1] = tileOffsetRows1;
		byte[] tileOffsetRows2 = new byte[5];
		tileOffsetRows2[0] = 0x15;
		tileOffsetRows2[1] = 0x11;
		tileOffsetRows2[2] = 0x12;
		tileOffsetRows2[3] = 0x1A;
		tileOffsetRows2[4] = 0x12;
		offsets[2] = tileOffsetRows2;
		byte[] tileOffsetRows3 = new byte[5];
		tileOffsetRows3[0] = 0x19;
		tileOffsetRows3[1] = 0x10;
		tileOffsetRows3[2] = 0x10;
		tileOffsetRows3[3] = 0x16;
		tileOffsetRows3[4] = 0x15;
		offsets[3] = tileOffsetRows3;

		tileOffsets = offsets;

		// Six rows of five entries, each between 0 and 4; rows 3 and 5 hold the same values.
		byte[][] map = new byte[6][];
		byte[] mapRow0 = new byte[5];
		mapRow0[0] = 3;
		mapRow0[1] = 0;
		mapRow0[2] = 0;
		mapRow0[3] = 2;
		mapRow0[4] = 0;
		map[0] = mapRow0;
		byte[] mapRow1 = new byte[5];
		mapRow1[0] = 0;
		mapRow1[1] = 0;
		mapRow1[2] = 3;
		mapRow1[3] = 0;
		mapRow1[4] = 2;
		map[1] = mapRow1;
		byte[] mapRow2 = new byte[5];
		mapRow2[0] = 1;
		mapRow2[1] = 4;
		mapRow2[2] = 0;
		mapRow2[3] = 0;
		mapRow2[4] = 0;
		map[2] = mapRow2;
		byte[] mapRow3 = new byte[5];
		mapRow3[0] = 0;
		mapRow3[1] = 0;
		mapRow3[2] = 2;
		mapRow3[3] = 1;
		mapRow3[4] = 2;
		map[3] = mapRow3;
		byte[] mapRow4 = new byte[5];
		mapRow4[0] = 1;
		mapRow4[1] = 1;
		mapRow4[2] = 1;
		mapRow4[3] = 1;
		mapRow4[4] = 1;
		map[4] = mapRow4;
		byte[] mapRow5 = new byte[5];
		mapRow5[0] = 0;
		mapRow5[1] = 0;
		mapRow5[2] = 2;
		mapRow5[3] = 1;
		mapRow5[4] = 2;
		map[5] = mapRow5;

		tileMap = map;
	}

	/**
	 * Returns the same resource path whatever kind is passed.
	 */
	public static final String getMarDataPath(byte kind) {
		return "/data/mar.dat";
	}
}
