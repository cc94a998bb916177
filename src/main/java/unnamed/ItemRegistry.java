/*
 * Builds one table from short message ids to StoreRecord handler objects, then hands them out by
 * id. The first getInstance call creates the single registry, and its constructor fills the table.
 * getHandler then boxes the requested id and looks it up. Each handler is created once, at
 * registration, so every lookup for an id returns the same shared object, and any state that
 * object holds carries over between uses.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Singleton lookup of the record handler registered for each message id.
 */
public final class ItemRegistry {
	/**
	 * Stays null until the first getInstance call. It is read and written only inside that
	 * synchronized method, so two threads cannot each build a registry.
	 */
	private static ItemRegistry instance = null;

	/**
	 * A raw table keyed by boxed Short ids, with handler objects as values. registerHandlers fills
	 * it, and in the shown code getHandler only reads it afterwards.
	 */
	private Hashtable handlers = null;

	/**
	 * Private, so the only instance comes from getInstance.
	 */
	private ItemRegistry() {
		if (handlers != null) {
			handlers.clear();
			handlers = null;
		}
		registerHandlers();
	}

	/**
	 * Replaces the table with a fresh Hashtable and puts one handler per id. Hashtable matches the
	 * boxed Short keys by Short.equals, so the separate Short built in getHandler finds the same
	 * entry. A second put for an id would silently replace the earlier handler, so each id in this
	 * list must stay unique. Every id here is at most 9006, which fits in a short, so the casts
	 * keep the values unchanged.
	 */
	private void registerHandlers() {
		handlers = new Hashtable<>();
		handlers.put(new Short((short) 1001), new SessionRecord());
		handlers.put(new Short((short) 1002), new SaveDataSerializer());
		handlers.put(new Short((short) 1005), new FriendListPacket());
		handlers.put(new Short((short) 1006), new ImagePacket2());
		handlers.put(new Short((short) 1007), new ItemListSaver());
		handlers.put(new Short((short) 1008), new IdSaveSection());
		handlers.put(new Short((short) 1010), new ProgressRecord());
		handlers.put(new Short((short) 1011), new ImageAssetSaveSection());
		handlers.put(new Short((short) 1012), new GameStateSerializer2());
		handlers.put(new Short((short) 1013), new RankListStore());
		handlers.put(new Short((short) 2001), new MapStateSerializer());
		handlers.put(new Short((short) 2002), new ImageListPacket());
		handlers.put(new Short((short) 2003), new ItemSearchStore());
		handlers.put(new Short((short) 2005), new PlayerSerializer());
		handlers.put(new Short((short) 2006), new TradeRecordWriter());
		handlers.put(new Short((short) 2007), new ItemListSaver2());
		handlers.put(new Short((short) 2008), new RenamePacket());
		handlers.put(new Short((short) 2009), new NameSaveData());
		handlers.put(new Short((short) 2010), new HeaderSaveState());
		handlers.put(new Short((short) 2011), new SaveRecordList());
		handlers.put(new Short((short) 2013), new ImagePacket());
		handlers.put(new Short((short) 2014), new RecordSaveBlock());
		handlers.put(new Short((short) 2015), new Record2015());
		handlers.put(new Short((short) 2016), new CounterPacket());
		handlers.put(new Short((short) 2017), new LabelSaveData());
		handlers.put(new Short((short) 2018), new PlayerListPacket());
		handlers.put(new Short((short) 2019), new SaveSlotSection());
		handlers.put(new Short((short) 2020), new QuestListStore());
		handlers.put(new Short((short) 2021), new MediumSaveRecord());
		handlers.put(new Short((short) 3001), new UnitListSaver());
		handlers.put(new Short((short) 3002), new QuestListRecord());
		handlers.put(new Short((short) 3004), new ProfileRecord());
		handlers.put(new Short((short) 3005), new SaveRecordShort());
		handlers.put(new Short((short) 3006), new StatusSaver());
		handlers.put(new Short((short) 3007), new MapSaveData());
		handlers.put(new Short((short) 3008), new SaveDataHandler());
		handlers.put(new Short((short) 3009), new PlayerStatsRecord());
		handlers.put(new Short((short) 3010), new BagSaver());
		handlers.put(new Short((short) 3011), new Record3011());
		handlers.put(new Short((short) 3012), new InventorySaveSection());
		handlers.put(new Short((short) 3013), new SaveWriter());
		handlers.put(new Short((short) 3014), new ItemListPacket());
		handlers.put(new Short((short) 3015), new TileSaveData());
		handlers.put(new Short((short) 3016), new SaveGameIo());
		handlers.put(new Short((short) 3017), new PlayerSaveSection());
		handlers.put(new Short((short) 3018), new SkillListPacket());
		handlers.put(new Short((short) 3019), new GuildPacket());
		handlers.put(new Short((short) 3020), new CounterSaveSection());
		handlers.put(new Short((short) 3021), new CounterRecord());
		handlers.put(new Short((short) 3022), new ProfileSaveRecord());
		handlers.put(new Short((short) 3023), new FriendListPacket2());
		handlers.put(new Short((short) 3024), new SettingsSaveRecord());
		handlers.put(new Short((short) 3025), new ShortSaveRecord());
		handlers.put(new Short((short) 3026), new SettingsStore());
		handlers.put(new Short((short) 3027), new ItemSaveData());
		handlers.put(new Short((short) 3028), new SelectionSaver());
		handlers.put(new Short((short) 3029), new ConnectionSaveRecord());
		handlers.put(new Short((short) 3030), new Record3030());
		handlers.put(new Short((short) 3031), new StatusPacket2());
		handlers.put(new Short((short) 3032), new TradeStateSerializer());
		handlers.put(new Short((short) 3033), new TradeOfferSerializer());
		handlers.put(new Short((short) 3034), new ProfileSaveData());
		handlers.put(new Short((short) 3036), new Record3036());
		handlers.put(new Short((short) 3037), new FlagsSaveSection());
		handlers.put(new Short((short) 3038), new ConfigPacket());
		handlers.put(new Short((short) 3039), new Record3039());
		handlers.put(new Short((short) 3040), new HeaderSaveSection());
		handlers.put(new Short((short) 3041), new PlayerSaveData());
		handlers.put(new Short((short) 3042), new InventorySaveState());
		handlers.put(new Short((short) 3043), new Record3043());
		handlers.put(new Short((short) 3044), new ExtendedSaveRecord());
		// Ids 3045 to 3048, which MarketScreen passes to host.request, are all registered in this
		// run.
		handlers.put(new Short((short) 3045), new ItemListSaveData());
		handlers.put(new Short((short) 3046), new Record3046());
		handlers.put(new Short((short) 3047), new StateSerializer());
		handlers.put(new Short((short) 3048), new Record3048());
		handlers.put(new Short((short) 3049), new WorldSaver());
		handlers.put(new Short((short) 3050), new CharacterInfoSerializer());
		handlers.put(new Short((short) 3051), new PlayerInfoRecord());
		handlers.put(new Short((short) 3052), new ListSaveRecord());
		// Example: id 3053 maps to the shared PlayerNameData instance. Its write sends the main
		// character's status string, its id and the pending union name.
		handlers.put(new Short((short) 3053), new PlayerNameData());
		handlers.put(new Short((short) 3054), new ScoreSaveData());
		handlers.put(new Short((short) 3055), new PlayerSaveRecord());
		handlers.put(new Short((short) 3056), new PlayerRecordWriter());
		handlers.put(new Short((short) 3057), new FlagSaveData());
		handlers.put(new Short((short) 3058), new QuestStorePayload());
		handlers.put(new Short((short) 3059), new ProfilePacket());
		handlers.put(new Short((short) 3060), new SpriteSaveData());
		handlers.put(new Short((short) 4001), new Record4001());
		handlers.put(new Short((short) 4002), new GameStateSection());
		handlers.put(new Short((short) 4003), new BasicSaveRecord());
		handlers.put(new Short((short) 4004), new CounterPersister());
		handlers.put(new Short((short) 4005), new SyncPacket());
		handlers.put(new Short((short) 4006), new PlayerStateData());
		handlers.put(new Short((short) 4007), new HeartFightPersister());
		handlers.put(new Short((short) 4008), new MainSaveSection());
		handlers.put(new Short((short) 5001), new GameStateSerializer());
		handlers.put(new Short((short) 5002), new Record5002());
		handlers.put(new Short((short) 5003), new StockSerializer());
		handlers.put(new Short((short) 5004), new PlayerStatsReader());
		handlers.put(new Short((short) 5005), new LoadReader());
		handlers.put(new Short((short) 5007), new ImageListSaver());
		handlers.put(new Short((short) 5008), new ItemListPersister());
		handlers.put(new Short((short) 5009), new Record5009());
		handlers.put(new Short((short) 5010), new ProfileSaver());
		handlers.put(new Short((short) 5011), new SaveStateWriter());
		handlers.put(new Short((short) 9000), new PlayerHeaderData());
		handlers.put(new Short((short) 9001), new ProfileLoader());
		handlers.put(new Short((short) 9002), new StatusPacket());
		handlers.put(new Short((short) 9003), new HeartbeatPacket());
		handlers.put(new Short((short) 9004), new SaveStateHandler());
		handlers.put(new Short((short) 9005), new SessionNameSerializer());
		handlers.put(new Short((short) 9006), new TextPersister());
	}

	/**
	 * Creates the registry lazily on the first call and returns that same object on every later
	 * call. It is synchronized so that concurrent first calls cannot run the constructor twice and
	 * leave two tables in use.
	 */
	public static synchronized ItemRegistry getInstance() {
		if (instance == null) {
			instance = new ItemRegistry();
		}
		return instance;
	}

	/**
	 * Returns the handler for msgId, or null when the id has no entry, because Hashtable.get
	 * yields null for a missing key; callers must check for that. The cast assumes every stored
	 * value is a StoreRecord, and any other type would throw ClassCastException here. For example,
	 * getHandler((short) 3053) returns the shared PlayerNameData, while getHandler((short) 1003)
	 * returns null because 1003 is never registered.
	 */
	public final StoreRecord getHandler(short msgId) {
		return (StoreRecord) handlers.get(new Short(msgId));
	}
}
