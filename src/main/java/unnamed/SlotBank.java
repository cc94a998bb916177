package unnamed;

public final class SlotBank {
    public byte kind;
    public byte size;
    public byte count;
    private NamedEntryList[] slots = new NamedEntryList[8];

    public final NamedEntryList getSlot(byte idx) {
        return this.slots[idx];
    }

    public final void setSlot(NamedEntryList item) {
        this.slots[item.type] = item;
    }

    // number of slots that hold a node list
    public final int activeCount() {
        int count = 0;
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null) {
                count++;
            }
        }
        return count;
    }

    // moves the entry into the empty slot, or copies the target's entry back into the source slot
    public final void shareSlot(int from, int to) {
        NamedEntryList left;
        if ((left = this.slots[to]) == null) {
            left = this.slots[from];
            this.slots[to] = left;
        } else {
            this.slots[from] = left;
        }

    }
}
