/*
 * Holds a tile grid in one flat int array and decides whether a rectangular object can move in one
 * of eight directions across it. load unpacks a packed int stream into a per-cell value section
 * and a three-layer section. getValue reads the layered section, and checkMove tests the strip of
 * cells the rectangle would enter. When a tested cell is blocked, applyEffect uses that cell's
 * layer 1 and 2 values to find a character or NPC through game.session and link it with the moving
 * Stackable. fill and fillArea write the layered section directly.
 */
package unnamed;

public final class TileMap {
    /**
     * MARKER holds Byte value 3.
     */
    public static final Byte MARKER;
    // One header cell, rows * cols grid cells, then three cells per tile
    private int[] cells;
    public int rows;
    public int cols;
    public int headerLength;
    public int gridLength;
    private int extraLength;
    /**
     * applyEffect needs this to look up characters and NPCs. It must be set before a move check
     * reaches a blocked cell whose layer 2 id is non-zero and whose kind is 1 or 2.
     */
    public GameCanvas game;

    static {
        new Byte((byte) 1);
        new Byte((byte) 2);
        MARKER = new Byte((byte) 3);
    }

    public TileMap() {
        this.cells = null;
    }

    /**
     * The header puts rows at data[1], cols at data[2], the header cell at data[5] and the grid
     * entry count at data[6]. data[0], data[3] and data[4] are not read, and grid entries start at
     * data[7].
     */
    public final void load(int[] data) {
        int index = 0;
        ++index;
        ++index;
        this.rows = data[1];
        ++index;
        this.cols = data[2];
        ++index;
        this.headerLength = 1;
        this.gridLength = this.rows * this.cols;
        this.extraLength = this.rows * this.cols * 3;
        // New Java int arrays are zeroed, so any cell not named in the stream reads as 0. Layer 2
        // of the layered section is set only later, by fill.
        this.cells = new int[this.headerLength + this.gridLength + this.extraLength];
        ++index;
        ++index;
        this.cells[0] = data[5];
        ++index;
        int gridCount = data[6];
        for (int n = 0; n < gridCount; ++n) {
            int packed = data[index++];
            int row;
            int col;
            int value;
            // In grid entries, a negative value marks the cell at position -packed with -1.
            // Otherwise packed is position * 40000 + value, where position is row * (cols + 1) +
            // col. With cols 10, 1240005 gives position 31 and value 5, so row 2 and col 9.
            if (packed < 0) {
                row = Math.abs(packed) / (this.cols + 1);
                col = Math.abs(packed) % (this.cols + 1);
                value = -1;
            }
            else {
                int position = packed / 40000;
                value = packed % 40000;
                row = position / (this.cols + 1);
                col = position % (this.cols + 1);
            }

            // The grid section is row-major with stride cols, unlike the cols + 1 used to pack
            // positions.
            int offset = this.headerLength + row * this.cols + col;
            this.cells[offset] = value;
        }

        // extraCount counts ints, not entries. Each entry consumes two ints and the loop steps n
        // by 2, so 6 means three entries.
        int extraCount = data[index++];
        for (int n = 0; n < extraCount; n += 2) {
            int packed = data[index++];
            int extra = data[index++];
            int value;
            int row;
            int col;
            // Here a negative packed value still carries the 40000 multiplier. position is
            // therefore packed / 40000 before its absolute value is taken, and layer 0 becomes -1.
            if (packed < 0) {
                int position = packed / 40000;
                value = -1;
                row = Math.abs(position) / (this.cols + 1);
                col = Math.abs(position) % (this.cols + 1);
            }
            else {
                int position = packed / 40000;
                value = packed % 40000;
                row = position / (this.cols + 1);
                col = position % (this.cols + 1);
            }

            // Each tile owns three consecutive cells. load writes layer 0 (value) and layer 1
            // (extra) and leaves layer 2 alone.
            int offset = this.headerLength + this.gridLength + (row * this.cols + col) * 3;
            this.cells[offset] = value;
            this.cells[offset + 1] = extra;
        }
    }

    public final int getCell(int index) {
        return this.cells[index];
    }

    public final void setCell(int index, int value) {
        this.cells[index] = value;
    }

    /**
     * Returns 0 when the move is allowed, 1 when the rectangle would pass a map edge, and 2 when a
     * target cell is blocked. Even directions test one side: 0 the column past the right edge, 2
     * the row at a lower index, 4 the column to the left, and 6 the row at a higher index. Odd
     * directions test a column side, then a row side, then the corner cell between them. Any other
     * direction returns 0 without a check.
     */
    public final byte checkMove(Stackable stackable, byte direction, TilePos pos, int width, int height, int distance) {
        switch (direction) {
            case 0: {
                // Edge test: with cols 20 and width 2, a rectangle whose col exceeds 17 cannot
                // move this way.
                if (pos.col > this.cols - width - 1) {
                    return 1;
                }

                if (this.checkLine(stackable, true, pos, width, height, distance)) {
                    return 0;
                }

                return 2;
            }
            case 1: {
                if (pos.col > this.cols - width - 1) {
                    return 1;
                }

                if (pos.row < 1) {
                    return 1;
                }

                if (this.checkLine(stackable, true, pos, width, height, distance)) {
                    if (!this.checkColumn(stackable, true, pos, width, height, distance)) {
                        return 2;
                    }

                    if (!this.checkDiagonal(stackable, 1, pos, width, height, distance)) {
                        return 2;
                    }

                    return 0;
                }

                return 2;
            }
            case 2: {
                if (pos.row < 1) {
                    return 1;
                }

                if (this.checkColumn(stackable, true, pos, width, height, distance)) {
                    return 0;
                }

                return 2;
            }
            case 3: {
                if (pos.row < 1) {
                    return 1;
                }

                if (pos.col < 1) {
                    return 1;
                }

                if (this.checkLine(stackable, false, pos, width, height, distance)) {
                    if (!this.checkColumn(stackable, true, pos, width, height, distance)) {
                        return 2;
                    }

                    if (!this.checkDiagonal(stackable, 2, pos, width, height, distance)) {
                        return 2;
                    }

                    return 0;
                }

                return 2;
            }
            case 4: {
                if (pos.col < 1) {
                    return 1;
                }

                if (this.checkLine(stackable, false, pos, width, height, distance)) {
                    return 0;
                }

                return 2;
            }
            case 5: {
                if (pos.row > this.rows - height - 2) {
                    return 1;
                }

                if (pos.col < 1) {
                    return 1;
                }

                if (this.checkLine(stackable, false, pos, width, height, distance)) {
                    if (!this.checkColumn(stackable, false, pos, width, height, distance)) {
                        return 2;
                    }

                    if (!this.checkDiagonal(stackable, 3, pos, width, height, distance)) {
                        return 2;
                    }

                    return 0;
                }

                return 2;
            }
            case 6: {
                if (pos.row > this.rows - height - 1) {
                    return 1;
                }

                if (this.checkColumn(stackable, false, pos, width, height, distance)) {
                    return 0;
                }

                return 2;
            }
            case 7: {
                if (pos.row > this.rows - height - 2) {
                    return 1;
                }

                if (pos.col > this.cols - width - 1) {
                    return 1;
                }

                if (this.checkLine(stackable, true, pos, width, height, distance)) {
                    if (!this.checkColumn(stackable, false, pos, width, height, distance)) {
                        return 2;
                    }

                    if (!this.checkDiagonal(stackable, 4, pos, width, height, distance)) {
                        return 2;
                    }

                    return 0;
                }

                return 2;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Tests height cells in one column, distance cells beyond the rectangle. Forward means the
     * right side at col + width + distance - 1; otherwise the column is col - distance. It stops
     * at the first blocked cell, so only that cell's effect fires.
     */
    private boolean checkLine(Stackable stackable, boolean forward, TilePos pos, int width, int height, int distance) {
        int offset = 0;
        while (offset < height) {
            int row = pos.row + offset;
            int col = forward ? pos.col + width + (distance - 1) : pos.col - distance;
            int value = this.getValue(row, col, 0);
            if (!this.checkCell(stackable, value, row, col)) {
                return false;
            }

            ++offset;
        }

        return true;
    }

    /**
     * A cell is passable only when layer 0 is 0, or negative but not -1. The -100 that getValue
     * returns off the map therefore passes, and map edges are handled only by checkMove's own
     * bounds tests. A blocking cell triggers applyEffect before false is returned. A null
     * stackable is blocked with no effect applied.
     */
    private boolean checkCell(Stackable stackable, int value, int row, int col) {
        if (stackable == null) {
            return false;
        }

        if (value == -1) {
            this.applyEffect(stackable, row, col);
            return false;
        }

        if (value > 0) {
            this.applyEffect(stackable, row, col);
            return false;
        }

        return true;
    }

    /**
     * Uses the same passability rule as checkCell but has no side effects and needs no TileMap
     * instance.
     */
    public static boolean isFree(Stackable stackable, int value) {
        if (stackable == null) {
            return false;
        }

        if (value == -1) {
            return false;
        }

        if (value > 0) {
            return false;
        }

        return true;
    }

    /**
     * Layer 1 gives the kind (1 for a character, 2 for an NPC) and layer 2 the id. An id of 0,
     * which is what fillArea leaves, does nothing. A missing target is only logged.
     */
    private void applyEffect(Stackable stackable, int row, int col) {
        short kind = (short) this.getValue(row, col, 1);
        short id = (short) this.getValue(row, col, 2);
        if (id == 0) {
            return;
        }

        if (kind == 1) {
            GameCharacter character = this.game.session.findCharacter(id);
            if (character == null) {
                System.out.println(new StringBuffer().append("Class MapArray:Human is Null(Hashcode:").append(id).append(") ").toString());
                return;
            }

            // Level 0 links the Stackable to the character. Level 2 attaches it to the character
            // only when the character's info.state is 0. Other levels do nothing.
            switch (stackable.getLevel()) {
                case 0: {
                    stackable.link(character);
                    return;
                }
                case 2: {
                    if (character.info.state == 0) {
                        character.attach(stackable);
                    }

                    break;
                }
                default: {
                    break;
                }
            }
        }
        else if (kind == 2) {
            NpcActor npc = this.game.session.findNpc(id);
            if (npc == null) {
                System.out.println(new StringBuffer().append("Class MapArray:Fixity is Null(Hashcode:").append(id).append(") ").toString());
                GameCharacter character = this.game.session.findCharacter(id);
                if (character != null) {
                    System.out.println(new StringBuffer().append("Class MapArray:Fixity should be Human(Hashcode:").append(id).append(") ").toString());
                }
                return;
            }

            // NPCs react only at level 0.
            switch (stackable.getLevel()) {
                case 0: {
                    stackable.link(npc);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * The index simplifies to header + grid + (row * cols + col) * 3 + layer, matching load. Rows
     * or columns outside the map return -100 instead of throwing.
     */
    public final int getValue(int row, int col, int layer) {
        if (row < this.rows && col < this.cols && row >= 0 && col >= 0) {
            int header = this.headerLength;
            int grid = this.gridLength;
            return this.getCell(grid + header + ((row * this.cols + (col + 1)) * 3 - 3) + layer);
        }

        return -100;
    }

    /**
     * Tests width cells across one row. Backward means the row at row - distance; otherwise the
     * row is row + height + distance - 1. Like checkLine, it stops at the first blocked cell.
     */
    private boolean checkColumn(Stackable stackable, boolean backward, TilePos pos, int width, int height, int distance) {
        int offset = 0;
        while (offset < width) {
            int row = backward ? pos.row - distance : pos.row + height + (distance - 1);
            int col = pos.col + offset;
            int value = this.getValue(row, col, 0);
            if (!this.checkCell(stackable, value, row, col)) {
                return false;
            }

            ++offset;
        }

        return true;
    }

    /**
     * Tests the single cell diagonally beyond one corner of the rectangle: corner 1 is
     * lower-row/right, 2 lower-row/left, 3 higher-row/left and 4 higher-row/right. Any other
     * corner checks cell (0, 0).
     */
    private boolean checkDiagonal(Stackable stackable, int corner, TilePos pos, int width, int height, int distance) {
        int row;
        int col;
        switch (corner) {
            case 1: {
                row = pos.row - distance;
                col = pos.col + width + (distance - 1);
                break;
            }
            case 2: {
                row = pos.row - distance;
                col = pos.col - distance;
                break;
            }
            case 3: {
                row = pos.row + height + (distance - 1);
                col = pos.col - distance;
                break;
            }
            case 4: {
                row = pos.row + height + (distance - 1);
                col = pos.col + width + (distance - 1);
                break;
            }
            default: {
                row = 0;
                col = 0;
                break;
            }
        }

        int value = this.getValue(row, col, 0);
        if (!this.checkCell(stackable, value, row, col)) {
            return false;
        }

        return true;
    }

    /**
     * Writes one layer in a rowCount by colCount block whose top-left cell is (row, col). That one
     * cell gets firstValue and the rest get otherValue. Indexes are not range-checked: a block
     * past the right edge wraps into the next row, and one past the last row throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void fill(int row, int col, int layer, short firstValue, int rowCount, int colCount, short otherValue) {
        int base = this.headerLength + this.gridLength;
        int rowOffset = 0;
        while (true) {
            if (rowOffset >= rowCount) {
                return;
            }

            int colOffset = 0;
            while (colOffset < colCount) {
                int index = base + (((row + rowOffset) * this.cols + (col + colOffset + 1)) * 3 - 3) + layer;
                if (rowOffset == 0 && colOffset == 0) {
                    this.setCell(index, firstValue);
                }
                else {
                    this.setCell(index, otherValue);
                }

                ++colOffset;
            }

            ++rowOffset;
        }
    }

    /**
     * Resets all three layers of the block: layers 0 and 2 to 0 and layer 1 to -1. The cells then
     * read as free, and applyEffect ignores them.
     */
    public final void fillArea(TilePos pos, int rowCount, int colCount) {
        int layer = 0;
        while (true) {
            if (layer >= 3) {
                return;
            }

            int value = 0;
            if (layer == 1) {
                value = -1;
            }

            this.fill(pos.row, pos.col, layer, ((short) value), rowCount, colCount, ((short) value));
            ++layer;
        }
    }
}
