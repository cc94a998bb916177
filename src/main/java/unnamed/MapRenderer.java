/*
 * Keeps the map's static lookup tables and tile grid, and draws the map through a wrap-around tile
 * buffer. setContext must run first because it clears the tables; the loaders then fill them from
 * binary streams, and loadMapData hands an int array to the shared TileMap. refreshObjects walks
 * that grid's per-cell object triples to spawn heroes and monsters into the session. drawMap and
 * then drawObjects render the map each frame. All state is static, so every method shares one
 * grid, one set of tables and one set of buffer bookkeeping.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {
   /**
    * Lookup tables filled by the loaders: areas keyed by Byte typeId, groups by Byte kind and
    * fixities by Short code; a duplicate key replaces the earlier entry.
    */
   private static Hashtable areaTable = new Hashtable();
   private static Hashtable groupTable = new Hashtable();
   private static Hashtable fixityTable = new Hashtable();
   private static short[] shortData = null;
   /**
    * Number of ints read by the last loadMapData; after a failed read it holds how many arrived
    * before the error.
    */
   public static int loadedCount = 0;
   private static TileMap mapGrid = new TileMap();
   private static GameCanvas gameContext;
   /**
    * Forces drawMap to redraw the whole buffer; it starts true and setViewSize sets it again.
    */
   private static boolean dirty = true;
   /**
    * Tile columns and rows currently held in the buffer, so drawMap can redraw only what scrolled
    * in.
    */
   private static int viewStartX;
   private static int viewEndX;
   private static int viewStartY;
   private static int viewEndY;
   /**
    * Buffer size in tiles, set by setViewSize; tile (col, row) lives at buffer slot (col %
    * tilesAcross, row % tilesDown).
    */
   private static int tilesAcross;
   private static int tilesDown;
   /**
    * Grid index where drawObjects starts reading object triples; only drawMap sets it, so until
    * drawMap has run once drawObjects reads from index 0.
    */
   private static int drawOffset = 0;

   /**
    * Clears the three tables and the loaded count but leaves shortData and the grid contents, so
    * it must come before the loaders or their results are lost.
    */
   public static void setContext(GameCanvas context) {
      gameContext = context;
      mapGrid.game = context;
      areaTable.clear();
      groupTable.clear();
      fixityTable.clear();
      loadedCount = 0;
   }

   public static TileMap getMapGrid() {
      return mapGrid;
   }

   public static void loadTileGroups(DataInputStream stream) throws IOException {
      // Stream layout: an int group count, then per group a kind byte, a size byte, a skipped
      // string, a count byte and an int slot count; a negative group count reads nothing.
      int groupCount = stream.readInt();

      for(int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
         SlotBank group = new SlotBank();
         group.kind = stream.readByte();
         group.size = stream.readByte();
         stream.readUTF();
         group.count = stream.readByte();
         int slotCount = stream.readInt();
         if (slotCount < 0) {
            throw new IOException("Invalid slot count: " + slotCount);
         }

         byte[] slotTypes = new byte[slotCount];
         byte[] slotTargets = new byte[slotCount];
         // Slots with a non-negative target are only recorded here; shareCount never exceeds
         // slotCount, so the two arrays cannot overflow.
         int shareCount = 0;

         for(int slotIndex = 0; slotIndex < slotCount; ++slotIndex) {
            NamedEntryList entries = new NamedEntryList();
            entries.type = stream.readByte();
            byte target = stream.readByte();
            if (target >= 0) {
               slotTypes[shareCount] = entries.type;
               slotTargets[shareCount++] = target;
            } else {
               // a negative target means the slot carries its own dialog nodes
               int nodeCount = stream.readInt();

               // Each node is a next-node byte, a string, two booleans and an action byte, in
               // exactly this order.
               for(int nodeIndex = 0; nodeIndex < nodeCount; ++nodeIndex) {
                  DialogNode node = new DialogNode();
                  node.nextNode = stream.readByte();
                  node.text = stream.readUTF();
                  node.closesDialog = stream.readBoolean();
                  // Read only to keep the stream aligned; the value is dropped.
                  stream.readBoolean();
                  node.actionType = stream.readByte();
                  // Action type 3 is the only one followed by a string argument; for other types
                  // the node ends here.
                  if (node.actionType == 3) {
                     node.actionArg = stream.readUTF();
                  }

                  entries.add(node);
               }

               group.setSlot(entries);
            }
         }

         // Shares run only after every slot of the group has been read and set, in the order they
         // appeared in the stream.
         for(int shareIndex = 0; shareIndex < shareCount; ++shareIndex) {
            group.shareSlot(slotTypes[shareIndex], slotTargets[shareIndex]);
         }

         // Stored by kind, while findGroup matches on size and count instead.
         groupTable.put(new Byte(group.kind), group);
      }

   }

   /**
    * Same node layout as loadTileGroups: per area a typeId byte, a subType byte, a skipped string,
    * an int node count, then the nodes registered in order.
    */
   public static void loadAreas(DataInputStream stream) throws IOException {
      int areaCount = stream.readInt();

      for(int areaIndex = 0; areaIndex < areaCount; ++areaIndex) {
         NameRegistry area = new NameRegistry();
         area.typeId = stream.readByte();
         area.subType = stream.readByte();
         stream.readUTF();
         int nodeCount = stream.readInt();

         for(int nodeIndex = 0; nodeIndex < nodeCount; ++nodeIndex) {
            DialogNode node = new DialogNode();
            node.nextNode = stream.readByte();
            node.text = stream.readUTF();
            node.closesDialog = stream.readBoolean();
            stream.readBoolean();
            node.actionType = stream.readByte();
            if (node.actionType == 3) {
               node.actionArg = stream.readUTF();
            }

            area.register(node);
         }

         // Stored by typeId, but findArea looks areas up by subType.
         areaTable.put(new Byte(area.typeId), area);
      }

   }

   /**
    * Each record is a short code, a level byte and a kind byte; the drawing and spawning code uses
    * kind as the object's width and level as its height in cells.
    */
   public static void loadFixities(DataInputStream stream) throws IOException {
      int fixityCount = stream.readInt();

      for(int fixityIndex = 0; fixityIndex < fixityCount; ++fixityIndex) {
         ItemRecord record = new ItemRecord();
         record.code = stream.readShort();
         record.level = stream.readByte();
         record.kind = stream.readByte();
         fixityTable.put(new Short(record.code), record);
      }

   }

   /**
    * Reads an int length and then that many shorts into a fresh array that replaces any earlier
    * one; a negative length throws before allocating.
    */
   public static void loadShortData(DataInputStream stream) throws IOException {
      int length = stream.readInt();
      if (length < 0) {
         throw new IOException("Invalid data length: " + length);
      }

      shortData = new short[length];

      for(int index = 0; index < length; ++index) {
         shortData[index] = stream.readShort();
      }

   }

   private static Image loadImage(short id) {
      return gameContext.session.map.getImage(id);
   }

   /**
    * Returns null when no record has that code.
    */
   public static ItemRecord getFixity(short id) {
      return (ItemRecord)fixityTable.get(new Short(id));
   }

   /**
    * Builds an actor from the world's item state and the first area whose subType matches,
    * returning null if either is missing. A missing fixity only logs a warning, and the actor's
    * direction and frame are then not copied; refreshObjects uses these two values as the width
    * and height in cells.
    */
   private static NpcActor createItemArea(short id, byte areaType) {
      NameRegistry area = findArea(areaType);
      GameState2 state = gameContext.session.map.getItem(id);
      if (area != null && state != null) {
         NpcActor actor = new NpcActor(state, area);
         ItemRecord record;
         if ((record = getFixity(id)) == null) {
            System.out.println("-------------WARNING-------------");
            System.out.println("Fixity : " + id + " can not set item area.");
         } else {
            actor.direction = record.kind;
            actor.frame = record.level;
         }

         return actor;
      } else {
         return null;
      }
   }

   /**
    * Type 1 takes the human sprite and type 2 the alternate one. Any other type leaves the sprite
    * null, so null is returned. Null is also returned when no group matches the size with the type
    * used as its count.
    */
   private static GameCharacter createHuman(short id, byte groupSize, byte humanType) {
      SlotBank group = findGroup(groupSize, humanType);
      Card sprite = null;
      switch(humanType) {
      case 1:
         sprite = gameContext.session.map.getNpc(id);
         break;
      case 2:
         sprite = gameContext.session.map.getNpcTemplate(id);
      }

      if (group != null && sprite != null) {
         GameCharacter human = new GameCharacter(sprite, group);
         ItemRecord record;
         if ((record = getFixity(id)) == null) {
            System.out.println("-------------WARNING-------------");
            System.out.println("Human : " + id + " can not set item area.");
         } else {
            human.kind = record.kind;
            human.level = record.level;
         }

         return human;
      } else {
         return null;
      }
   }

   /**
    * Linear scan of the table. Hashtable enumeration order is unspecified, so when several groups
    * match, which one is returned is not defined; returns null when none match.
    */
   public static SlotBank findGroup(byte size, byte count) {
      Enumeration groups = groupTable.elements();

      SlotBank group;
      do {
         if (!groups.hasMoreElements()) {
            return null;
         }
      } while(!((group = (SlotBank)groups.nextElement()).size == size && group.count == count));

      return group;
   }

   /**
    * Returns an area with the given subType or null, with the same unspecified order as findGroup.
    */
   private static NameRegistry findArea(byte subType) {
      Enumeration areas = areaTable.elements();

      NameRegistry area;
      do {
         if (!areas.hasMoreElements()) {
            return null;
         }
      } while((area = (NameRegistry)areas.nextElement()).subType != subType);

      return area;
   }

   /**
    * Reads an int count, then that many ints, and hands them to the grid. On any IOException,
    * including a negative count, the stack trace is printed, false is returned and the grid is
    * left as it was.
    */
   public static boolean loadMapData(DataInputStream stream) {
      try {
         int valueCount = stream.readInt();
         if (valueCount < 0) {
            throw new IOException("Invalid map length: " + valueCount);
         }

         int[] values = new int[valueCount];
         loadedCount = 0;

         for(int index = 0; index < values.length; ++index) {
            values[index] = stream.readInt();
            ++loadedCount;
         }

         mapGrid.load(values);
         return true;
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Scans the object layer in row-major order, three ints per cell (id, object type, flag),
    * starting after the grid and header. Only cells with a positive id and flag 0 are acted on:
    * type 1 spawns a hero and type 2 a monster. The level's encounter and monster lists are always
    * cleared, and the result says whether any cell was handled.
    */
   public static boolean refreshObjects() {
      // Example: with 10 columns, the triple for row 2, col 3 starts at this base + (2*10+3)*3 =
      // base + 69.
      int index = mapGrid.gridLength + mapGrid.headerLength;
      boolean changed = false;

      for(int row = 0; row < mapGrid.rows; ++row) {
         for(int col = 0; col < mapGrid.cols; ++col) {
            short id = (short)mapGrid.getCell(index++);
            short objectType = (short)mapGrid.getCell(index++);
            short flag = (short)mapGrid.getCell(index++);
            if (id > 0 && objectType == 1 && flag == 0) {
               ItemRecord record = getFixity(id);
               TilePos cell = new TilePos(row, col);
               // Group size 0 is passed, so only groups of size 0 can match; if no hero can be
               // built, the cell just fills the fixity's area.
               GameCharacter human = createHuman(id, (byte)0, gameContext.session.map.getHumanType(id));
               if (human == null) {
                  mapGrid.fillArea(cell, record.level, record.kind);
               } else {
                  human.game = gameContext;
                  human.setPosition(cell);
                  human.setAnchor(cell);
                  long tag;
                  // A positive tag means the world already tracks this hero at this column and
                  // row, so the human is bound to the session instead of being placed anew.
                  if ((tag = gameContext.session.map.getMonsterValue(id, col, row)) > 0L) {
                     gameContext.session.bindHero(tag, human);
                     mapGrid.fillArea(cell, record.level, record.kind);
                  } else {
                     GameSession.placeCharacter(getMapGrid(), human, human.getPosition());
                     if (human.getState() == 2) {
                        gameContext.session.releaseHero(human);
                     } else if (human.getState() == 1) {
                        gameContext.session.releaseHero(human);
                     }
                  }
               }

               changed = true;
            } else if (id > 0 && objectType == 2 && flag == 0) {
               ItemRecord record = getFixity(id);
               TilePos cell = new TilePos(row, col);
               // If a monster is already recorded at this position, the cell only reserves its
               // area; otherwise a new monster, if one can be built, is added to the session.
               NpcActor monster;
               if ((gameContext.session.map.findEncounter(id, col, row)) != null) {
                  mapGrid.fillArea(cell, record.level, record.kind);
               } else if ((monster = createItemArea(id, (byte)0)) != null) {
                  monster.position = cell;
                  gameContext.session.addMonster(monster);

                  // write into the flag slot of every cell the item covers
                  for(int dy = 0; dy < monster.frame; ++dy) {
                     for(int dx = 0; dx < monster.direction; ++dx) {
                        // index already points past this cell's triple, so index - 1 is its own
                        // flag, and each (dx, dy) step moves dx cells right and dy rows down. With
                        // 10 columns and a 2 by 2 monster, the writes land at offsets -1, 2, 29
                        // and 32. Covered cells later in the scan then read this weight as their
                        // flag and are skipped when it is nonzero.
                        mapGrid.setCell(index + (dx + mapGrid.cols * dy) * 3 - 1, monster.getWeight());
                     }
                  }
               }

               changed = true;
            }
         }
      }

      gameContext.session.map.clearEncounters();
      gameContext.session.map.clearMonsters();
      return changed;
   }

   /**
    * Uses ceil(size / cell) + 1 tiles so a view scrolled to any pixel offset is still covered.
    * Example with 16-pixel cells: width 176 gives 11 + 1 = 12, and width 170 gives 10 + 2 = 12.
    */
   public static void setViewSize(int width, int height) {
      tilesAcross = width % TilePos.tileWidth() == 0 ? width / TilePos.tileWidth() + 1 : width / TilePos.tileWidth() + 2;
      tilesDown = height % TilePos.tileHeight() == 0 ? height / TilePos.tileHeight() + 1 : height / TilePos.tileHeight() + 2;
      dirty = true;
   }

   /**
    * x and y are the scroll position in pixels. Tile slots wrap with %, which keeps the sign in
    * Java, so the wrapping holds only for non-negative x and y.
    */
   public static void drawMap(Graphics graphics, Image buffer, int x, int y) {
      int startX = x / TilePos.tileWidth();
      int endX = startX + tilesAcross - 1;
      int startY = y / TilePos.tileHeight();
      int endY = startY + tilesDown - 1;
      if (dirty) {
         dirty = false;
         drawTiles(buffer.getGraphics(), startX, endX, startY, endY);
         viewStartX = startX;
         viewEndX = endX;
         viewStartY = startY;
         viewEndY = endY;
      }

      // only redraw the columns and rows that scrolled into view
      if (startX != viewStartX) {
         // Moving right draws only the columns past viewEndX, whose slots wrap onto the columns
         // that left the view. Example: with tilesAcross 12, moving from columns 5..16 to 6..17
         // draws column 17 into slot 5. All rows of the new range are drawn.
         if (startX > viewStartX) {
            drawTiles(buffer.getGraphics(), viewEndX + 1, endX, startY, endY);
         } else {
            drawTiles(buffer.getGraphics(), startX, viewStartX - 1, startY, endY);
         }

         viewStartX = startX;
         viewEndX = endX;
      }

      // Runs after the column update, so it uses the new startX..endX and also covers the corner
      // when both axes scrolled.
      if (startY != viewStartY) {
         if (startY > viewStartY) {
            drawTiles(buffer.getGraphics(), startX, endX, viewEndY + 1, endY);
         } else {
            drawTiles(buffer.getGraphics(), startX, endX, startY, viewStartY - 1);
         }

         viewStartY = startY;
         viewEndY = endY;
      }

      // the buffer wraps around, so draw it four times to cover the screen
      int bufferWidth = tilesAcross * TilePos.tileWidth();
      int bufferHeight = tilesDown * TilePos.tileHeight();
      // World pixel x sits at x % bufferWidth in the buffer, so the four copies put the wrap seam
      // at bufferWidth - offsetX. Example: bufferWidth 192 and x 200 give offsetX 8, so the copies
      // land at -8 and 184.
      int offsetX = x % bufferWidth;
      int offsetY = y % bufferHeight;
      graphics.drawImage(buffer, -offsetX, -offsetY, 0);
      graphics.drawImage(buffer, bufferWidth - offsetX, -offsetY, 0);
      graphics.drawImage(buffer, -offsetX, bufferHeight - offsetY, 0);
      graphics.drawImage(buffer, bufferWidth - offsetX, bufferHeight - offsetY, 0);
      drawOffset = mapGrid.gridLength + 1;
   }

   /**
    * Draws each tile into its wrapped buffer slot, clipped to that cell: first the base tile, then
    * the overlay layer.
    */
   private static void drawTiles(Graphics graphics, int fromCol, int toCol, int fromRow, int toRow) {
      for(int row = fromRow; row <= toRow; ++row) {
         int wrappedRow = row % tilesDown;
         int py = wrappedRow * TilePos.tileHeight();

         for(int col = fromCol; col <= toCol; ++col) {
            int wrappedCol = col % tilesAcross;
            int px = wrappedCol * TilePos.tileWidth();
            graphics.setClip(px, py, TilePos.tileWidth(), TilePos.tileHeight());
            // The base tile is one id, read from grid cell 0, for the whole map. Its fixity must
            // exist with nonzero kind and level, since both are used as divisors below.
            short baseId = (short)mapGrid.getCell(0);
            ItemRecord baseRecord = getFixity(baseId);
            Image baseImage = loadImage(baseId);
            byte baseKind = baseRecord.kind;
            byte baseLevel = baseRecord.level;
            if (baseImage != null) {
               // Off-pattern cells shift the base image one cell left and/or up so the clip shows
               // a different part. Example: with kind 2 and level 2, row 3, col 4 draws the image
               // one cell up, showing its lower-left quarter.
               if (row % baseLevel == 0) {
                  if (col % baseKind == 0) {
                     graphics.drawImage(baseImage, px, py, 0);
                  } else {
                     graphics.drawImage(baseImage, px - TilePos.tileWidth(), py, 0);
                  }
               } else if (col % baseKind == 0) {
                  graphics.drawImage(baseImage, px, py - TilePos.tileHeight(), 0);
               } else {
                  graphics.drawImage(baseImage, px - TilePos.tileWidth(), py - TilePos.tileHeight(), 0);
               }
            } else {
               graphics.setColor(0);
               graphics.fillRect(px, py, TilePos.tileWidth(), TilePos.tileHeight());
            }

            short cols = (short)mapGrid.cols;
            short overlayId;
            Image overlay;
            // The overlay layer starts at index 1, one int per cell in row-major order. A positive
            // id is drawn at this cell, -1 marks a cell covered by a bigger tile, and 0 is empty.
            if ((overlayId = (short)mapGrid.getCell(1 + cols * row + col)) > 0) {
               getFixity(overlayId);
               if ((overlay = loadImage(overlayId)) != null) {
                  graphics.drawImage(overlay, px, py, 0);
               }
            } else if (overlayId == -1) {
               // cell is covered by a larger tile: search up and to the left for its origin
               boolean found = false;

               // For each distance d from 1 to 3, the first leg walks column col - d upward over
               // rows row..row - d. The second leg walks row row - d over columns col - d +
               // 1..col. A positive id is the origin: it is drawn and the whole search stops. A 0,
               // including off-grid, ends that leg, and -1 continues. Example at (5,5): d 1 checks
               // (5,4) and (4,4), then (4,5).
               for(int distance = 1; distance < 4; ++distance) {
                  for(int up = 0; up < distance + 1; ++up) {
                     short neighbourId;
                     if (col - distance >= 0 && row - up >= 0) {
                        neighbourId = (short)mapGrid.getCell(1 + (row - up) * mapGrid.cols + col - distance);
                     } else {
                        neighbourId = 0;
                     }

                     if (neighbourId > 0) {
                        getFixity(neighbourId);
                        if ((overlay = loadImage(neighbourId)) != null) {
                           graphics.drawImage(overlay, px - distance * TilePos.tileWidth(), py - up * TilePos.tileHeight(), 0);
                        }

                        found = true;
                        break;
                     }

                     if (neighbourId == 0) {
                        break;
                     }
                  }

                  if (found) {
                     break;
                  }

                  for(int step = 1; step <= distance; ++step) {
                     short neighbourId;
                     if (row - distance >= 0 && col - distance + step >= 0) {
                        neighbourId = (short)mapGrid.getCell(1 + (row - distance) * mapGrid.cols + col - distance + step);
                     } else {
                        neighbourId = 0;
                     }

                     if (neighbourId > 0) {
                        getFixity(neighbourId);
                        if ((overlay = loadImage(neighbourId)) != null) {
                           graphics.drawImage(overlay, px - (distance - step) * TilePos.tileWidth(), py - distance * TilePos.tileHeight(), 0);
                        }

                        found = true;
                        break;
                     }

                     if (neighbourId == 0) {
                        break;
                     }
                  }

                  if (found) {
                     break;
                  }
               }
            }
         }
      }

   }

   /**
    * Pads the requested rows and columns by 12 cells each way and clamps them to the grid, with
    * exclusive end bounds, so objects anchored just outside the range are still drawn. Example:
    * fromRow 3 and toRow 20 on a 25-row grid scan rows 0 to 24.
    */
   public static void drawObjects(Graphics graphics, int offsetX, int offsetY, int fromRow, int toRow, int fromCol, int toCol, long time, boolean drawHeroes) {
      int startRow = fromRow - 12;
      int endRow = toRow + 12;
      if (startRow < 0) {
         startRow = 0;
      }

      if (endRow > mapGrid.rows) {
         endRow = mapGrid.rows;
      }

      int startCol = fromCol - 12;
      int endCol = toCol + 12;
      if (startCol < 0) {
         startCol = 0;
      }

      if (endCol > mapGrid.cols) {
         endCol = mapGrid.cols;
      }

      for(int row = startRow; row < endRow; ++row) {
         for(int col = startCol; col < endCol; ++col) {
            // Same three-int-per-cell layout as refreshObjects, but based at drawOffset from
            // drawMap.
            int index = drawOffset + mapGrid.cols * 3 * row + 3 * col;
            short id;
            if ((id = (short)mapGrid.getCell(index)) > 0) {
               int objectType = mapGrid.getCell(index + 1);
               ItemRecord record = getFixity(id);
               switch(objectType) {
               case 0:
                  Image image;
                  if ((image = loadImage(id)) != null) {
                     // The image is centred on its kind by level span and bottom-aligned to it.
                     // Example: a 48 by 40 image with kind 2, level 1 and 16-pixel cells gives
                     // anchorX 24 - 16 = 8 and anchorY 40 - 16 = 24, so it is drawn 8 pixels left
                     // and 24 up of the cell.
                     int spanWidth = record.kind * TilePos.tileWidth();
                     int spanHeight = record.level * TilePos.tileHeight();
                     int anchorX = image.getWidth() / 2 - spanWidth / 2;
                     int anchorY = image.getHeight() - spanHeight;
                     graphics.drawImage(image, col * TilePos.tileWidth() - anchorX + offsetX, row * TilePos.tileHeight() - anchorY + offsetY, 0);
                  }
                  break;
               case 1:
                  if (drawHeroes) {
                     // For heroes and monsters, the third slot holds the session id used for the
                     // lookup.
                     short heroId = (short)mapGrid.getCell(index + 2);
                     GameCharacter hero;
                     if ((hero = gameContext.session.findCharacter(heroId)) != null) {
                        // Heroes in state 0 are drawn only while their group has active slots;
                        // every other state is always drawn.
                        switch(hero.getState()) {
                        case 0:
                           if (hero.group.activeCount() > 0) {
                              hero.draw(graphics, offsetX, offsetY);
                           }
                           break;
                        default:
                           hero.draw(graphics, offsetX, offsetY);
                        }
                     }

                     // The clip is reset to a fixed rectangle after each hero or monster, whatever
                     // their draw left, so later images are not cut off.
                     graphics.setClip(0, 0, 176, 208);
                  }
                  break;
               case 2:
                  short monsterId = (short)mapGrid.getCell(index + 2);
                  NpcActor monster;
                  if ((monster = gameContext.session.findNpc(monsterId)) != null) {
                     monster.draw(graphics, offsetX, offsetY);
                  }

                  graphics.setClip(0, 0, 176, 208);
               }
            }
         }
      }

   }
}
