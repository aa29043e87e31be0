import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class BoardLogic {

    /**
     * One extra byte holds the zero terminator written after the copy.
     */
    public static void setBytes(byte[] source, int offset, int length, Node node) {
        node.slots[0] = null;
        node.slots[0] = new byte[length + 1];
        Board.copyBytes((byte[]) node.slots[0], source, 0, offset, length);
        ((byte[]) node.slots[0])[lengthOf(node) - 1] = 0;
    }

    /**
     * Type 63 keeps its data in slot 1, and every other type in slot 3.
     */
    public static boolean hasData(Node node) {
        if (node.type != 63) {
            if (node.slots[3] != null) {
                return true;
            }
            return false;
        }
        if (node.slots[1] != null) {
            return true;
        }
        return false;
    }

    /**
     * The current node is paused before the slots are rewired, and the target's slot 4 refreshed
     * only after.
     */
    private static void install(Node primary, Node secondary, Node target) {
        pause(current());
        target.slots[1] = primary;
        target.slots[3] = secondary;
        target.slots[0] = null;
        refresh((Node) target.slots[4]);
    }

    public static void initSlots(Node node) {
        Node first = new Node(111);
        node.slots[0] = first;
        node.slots[1] = (Node) node.slots[0];
        Node extra = new Node(13);
        node.slots[2] = extra;
    }

    public static void attachBoth(Node node, Node source) {
        attachPrimary(node, (Node) source.slots[1]);
        attachSecondary(node, (Node) source.slots[2]);
    }

    /**
     * Extra 0 is zeroed first, so only mode 2 leaves a nonzero value in it.
     */
    public static void changeMode(byte mode, Node node) {
        Board.setExtra(0, 0, node);
        node.y = mode;
        if (2 == mode) {
            Board.setExtra(0, getValue(1, Board.headOf(getScene(current()))), node);
        }
    }

    public static void placeFirst(short y, Node node) {
        Node first = nthChild(0, (Node) node.slots[7]);
        setPosition(firstVariant(node), y, first);
        invalidate(node);
    }

    public static void resetAll(Node node) {
        if (node.type != 103) {
            node.flag = 0;
            setValue(0, 0, node);
            setActive(false, node);
            return;
        }
        resetAll((Node) node.slots[1]);
    }

    /**
     * Mode 0 disables the child in slot 0 and appends an empty-text node first.
     */
    private static void configure(int mode, Node node) {
        boolean enabled = mode != 0;
        if (!enabled) {
            append(new Node(fromString(""), 10), node);
        }
        setEnabled(enabled, (Node) node.slots[0]);
        Board.applyMode((byte) mode, (Node) node.slots[0]);
    }

    public static int readInto(Node node, int length, byte[] buffer, int offset) {
        Board.readBytes(buffer, offset, length, (Node) node.slots[2]);
        return offset + length;
    }

    public static short[] copyRect(short[] source, short[] target) {
        target[0] = source[0];
        target[1] = source[1];
        target[2] = source[2];
        target[3] = source[3];
        return target;
    }

    public static void setPanelSelected(boolean selected, Node node) {
        if (node.type != 70) {
            setPanelSelected(selected, (Node) node.slots[1]);
            return;
        }
        Board.setSelected(selected, ((Node[]) node.slots[2])[1]);
    }

    /**
     * Equal bounds return early and do not advance the seed. Otherwise the result lies in min..max
     * inclusive: with min 3 and max 5, bits 16 to 30 of the new seed are taken modulo 3 and added
     * to 3.
     */
    public static short randomRange(short min, short max) {
        if (max == min) {
            return min;
        }
        // linear congruential step on the seed kept in the root node
        int seed = getValue(0, Board.root) * 214013 + 2531011;
        setValue(0, seed, Board.root);
        return (short) (min + (seed >> 16 & 0x7fff) % (max - min + 1));
    }

    /**
     * Created once and kept in root slot 3, so later calls return the same cache.
     */
    public static Node getCache() {
        if (Board.root.slots[3] == null) {
            Node root = Board.root;
            Node cache = new Node(81);
            root.slots[3] = cache;
        }
        return (Node) Board.root.slots[3];
    }

    public static void applyClip(Node node) {
        if (node.type != 46) {
            return;
        }
        setClip(node.x, node.y, Board.getShort(0, node), node.height, node);
    }

    public static Node copyNode(Node node, Node source) {
        byte[] data = (byte[]) node.slots[0];
        Node copy = new Node((byte[]) source.slots[0]);
        fill(data, copy);
        return copy;
    }

    /**
     * The bit is cleared before the new value is ORed in, so turning it off works too. The bit
     * must be 0 to 31.
     */
    public static void setBit(int bit, boolean on, Node node) {
        setValue(0, getValue(0, node) & ~(1 << bit), node);
        int bits = getValue(0, node);
        int value;
        if (on) {
            value = 1;
        } else {
            value = 0;
        }
        setValue(0, bits | value << bit, node);
    }

    public static boolean isBusy(Node node) {
        short type = node.type;
        if (type != 158 && type != 65) {
            if ((byte) node.y != 2 && (byte) node.y != 3) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean containsTarget(Node node) {
        Node target = Board.locate(Board.ownerOf((Node) node.slots[2]));
        return contains(getX(target), getY(target), node);
    }

    /**
     * Rows are 8 cells wide, and both coordinates are shifted by the offset minus one. Shift binds
     * looser than subtraction, so the row difference is multiplied by 8. Example: height 3, offset
     * 1 and flag 5 give 29.
     */
    public static int cellIndex(Node node) {
        return (node.height - (Board.getOffset(node) - 1) << 3) + (node.flag - (Board.getOffset(node) - 1));
    }

    private static int lookupOffset(byte delta, Node node) {
        return valueAt(node.x, 7 + delta, (Node) node.slots[3]);
    }

    /**
     * Type 103 nodes forward to the head of their slot 2 list, and recursion ends at the first
     * other type.
     */
    public static Node primaryOf(Node node) {
        if (node.type != 103) {
            return (Node) node.slots[1];
        }
        return primaryOf(Board.headOf((Node) node.slots[2]));
    }

    /**
     * Same forwarding for type 103 as primaryOf, but reads slot 5.
     */
    public static Node secondaryOf(Node node) {
        if (node.type != 103) {
            return (Node) node.slots[5];
        }
        return secondaryOf(Board.headOf((Node) node.slots[2]));
    }

    public static Node contentOf(Node node) {
        if (node.type != 107) {
            return (Node) node.slots[5];
        }
        return (Node) node.slots[2];
    }

    public static byte[] readBlock(int length, Node node) {
        byte[] buffer = new byte[length];
        Board.readBytes(buffer, 0, length, (Node) node.slots[2]);
        return buffer;
    }

    private static boolean needsLoad(Node node) {
        if (node.slots[0] == null && (hasSource(node) || node.slots[3] != null)) {
            return true;
        }
        return false;
    }

    public static Node resolveTarget(Node node) {
        if (node.type != 118) {
            return (Node) node.slots[2];
        }
        return resolveTarget((Node) node.slots[5]);
    }

    /**
     * A write replaces the whole store, so it holds only the new record, and a length of -1 means
     * all of data. A read returns the record with the highest id. Any failure is swallowed and the
     * data argument is returned unchanged.
     */
    public static byte[] store(Node node, byte[] data, int length, boolean write) {
        String name = storeName(node);
        RecordStore store = null;
        // fails here if the node has no store name
        name.length();
        if (write) {
            try {
                // Deleting first keeps the store at one record, and fails quietly if the store
                // does not yet exist.
                RecordStore.deleteRecordStore(name);
            } catch (Throwable ignored) {}
        }
        try {
            store = RecordStore.openRecordStore(name, write);
            if (write) {
                if (length == -1) {
                    length = data.length;
                }
                store.addRecord(data, 0, length);
            } else {
                // The last issued record id is one below the next id to be issued.
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Throwable ignored) {}
        // Closing runs after both paths, including after a swallowed failure, whenever the store
        // was opened.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable ignored) {}
        return data;
    }

    public static byte baseValue(Node node) {
        return (byte) valueAt(node.x, 0, (Node) node.slots[3]);
    }

    public static byte heightByte(Node node) {
        short type = node.type;
        if (type != 36 && type != 28 && type != 75) {
            return (byte) node.height;
        }
        return (byte) node.height;
    }

    private static boolean isIdle(Node node) {
        if (node.y == 0 && getValue(1, Board.headOf((Node) node.slots[14])) == 0) {
            return true;
        }
        return false;
    }

    public static void moveTo(int x, int y, int speed, boolean flag, Node node) {
        if (node.type != 51) {
            if (node.height == 0) {
                Board.move(x, y, speed, flag, node);
            }
            return;
        }
        Board.move(x, y, speed, flag, node);
    }

    public static boolean isFlagged(Node node) {
        if (node.type != 124) {
            return isFlagged((Node) node.slots[1]);
        }
        return Board.getShort(5, node) != 0;
    }

    public static void addToCounter(byte index, int amount, Node node) {
        ((int[]) node.slots[5])[index] = ((int[]) node.slots[5])[index] + amount;
    }

    public static boolean isOn(Node node) {
        if (node.type != 3) {
            return isOn(Board.getController(current()));
        }
        return node.flag != 0;
    }

    /**
     * Field 1 is the item count. Exactly the item at the index in field 0 ends up selected, and
     * the rest are deselected.
     */
    private static void updateSelection(Node node) {
        for (int index = 0; index < Board.getField(1, node); index++) {
            Node item = ((Node[]) node.slots[7])[index];
            boolean selected;
            if (index == Board.getField(0, node)) {
                selected = true;
            } else {
                selected = false;
            }
            Board.setSelected(selected, item);
        }
    }

    public static int valueAt(short row, int column, Node node) {
        return ((int[]) ((Node[]) node.slots[1])[row].slots[1])[column];
    }

    /**
     * Short 7 works as a closed marker, so the overlay gets its -116 event at most once until the
     * marker is cleared. It is set even when there is no overlay.
     */
    public static void closeOverlay() {
        Node node = current();
        if (Board.getShort(7, node) == 0) {
            Node overlay = (Node) node.slots[7];
            if (overlay != null) {
                broadcast(overlay, -116, -1, overlay);
            }
            Board.setShort(7, (short) 1, node);
        }
    }

    private static void clearState(Node node) {
        if (node.flag != 0) {
            node.flag = 0;
        }
        setValue(0, 0, node);
        Board.reset((Node) node.slots[1]);
    }

    public static void setSize(short width, short height, Node node) {
        setDirty(true, current());
        Board.setShort(0, width, node);
        node.height = height;
        layout(node);
        setDirty(true, current());
    }

    public static void setPosition(short x, short y, Node node) {
        setDirty(true, current());
        node.x = x;
        node.y = y;
        layout(node);
        setDirty(true, current());
    }

    public static boolean isActive(Node node) {
        if (node.type != 34) {
            return node.flag != 0;
        }
        return node.flag != 0;
    }

    private static byte indexByte(Node node) {
        if (node.type != 45) {
            return (byte) node.x;
        }
        return (byte) node.height;
    }

    private static void toggleOff(byte index) {
        toggle(index, false, Board.getController(current()));
    }

    /**
     * Needs at least 10 entries. The first five become 101 and the next five become -1.
     */
    public static void resetScores(Node node) {
        for (int i = 0; i <= 4; i++) {
            ((int[]) node.slots[3])[i] = 101;
        }
        for (int i = 5; i <= 9; i++) {
            ((int[]) node.slots[3])[i] = -1;
        }
    }

    private static boolean isComplete(Node node) {
        if ((byte) node.height == 4 && node.slots[5] != null && isDone((Node) node.slots[5])) {
            return true;
        }
        return false;
    }

    public static boolean isReady(Node node) {
        if (node.type != 3) {
            return isReady(Board.getController(current()));
        }
        return Board.isInitialized(getCache());
    }

    public static int primaryValue(Node node) {
        if (node.type != 137) {
            return getValue(0, node);
        }
        return getValue(2, node);
    }

    /**
     * Returns the first index whose entry exceeds value: [10, 20, 30] with 20 gives 2. No bound is
     * checked, so some entry must be greater than value.
     */
    public static int findIndex(Node node, int value) {
        int index;
        for (index = 0; ((int[]) node.slots[1])[index] <= value; index++) {}
        return index;
    }

    private static void open(Node node) {
        Board.setSelected(false, (Node) node.slots[1]);
        node.flag = 1;
        Board.activate((Node) node.slots[2]);
    }

    private static void setBoth(int x, int y, Node node) {
        setAt(x, y, (Node) node.slots[5]);
        setAt(x, y, (Node) node.slots[6]);
    }

    /**
     * Only tile 30 matches.
     */
    public static boolean isSpecialTile(int x, int y, Node node) {
        if (Board.inBounds(x, y)) {
            byte tile = Board.tileAt(x, y, node);
            if (30 <= tile && tile <= 30) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each point is added separately, so the total stops at 500 and never goes past it.
     */
    public static void addPoints(int count, Node node) {
        for (int i = 0; i < count; i++) {
            if (500 > getValue(3, node)) {
                setValue(3, getValue(3, node) + 1, node);
            }
        }
    }

    // Writes the decimal digits so that they end before index 15 and returns the first index.
    public static int formatInt(byte[] buffer, int value) {
        // Example: -42 gives '-' at 12, '4' at 13, '2' at 14 and the zero terminator at 15, and
        // returns 12. The buffer needs at least 16 bytes.
        int negative = 0;
        if (value < 0) {
            negative = 1;
            value = -value;
        }
        int position = 15;
        buffer[15] = 0;
        // The do-loop writes at least one digit, so zero becomes "0".
        do {
            position--;
            buffer[position] = (byte) (48 + value % 10);
            value /= 10;
        } while (value != 0);
        if (negative != 0) {
            position--;
            buffer[position] = 45;
        }
        return position;
    }

    public static void createChild(byte kind, Node source, Node parent) {
        Node child = new Node(parent, kind, getHead(currentTarget()), source);
        parent.slots[10] = child;
        Board.attach((Node) parent.slots[10], parent);
    }

    public static short firstCode(Node node) {
        return Board.codeOf(nthChild(0, (Node) node.slots[7]));
    }

    public static void processActive(Node target, Node list) {
        for (Node item = (Node) list.slots[4]; item != null; item = (Node) item.slots[1]) {
            if (isActive(item)) {
                Board.process(target, item);
            }
        }
    }

    private static short firstVariant(Node node) {
        return Board.variantOf(nthChild(0, (Node) node.slots[7]));
    }

    public static int getX(Node node) {
        if (Board.isAnchored(node)) {
            return Board.anchorX((Node) node.slots[2]);
        }
        return getValue(0, node);
    }

    private static int remaining(Node node) {
        int reserved = 0;
        if (Board.isEnabled(Board.ownerOf((Node) node.slots[4]))) {
            reserved = limitOf(Board.linkedOf(node));
        }
        return getValue(0, node) - reserved;
    }

    /**
     * Index 0 is the head in slot 4, and each step follows the sibling link in slot 1. There must
     * be at least index + 1 children.
     */
    public static Node nthChild(int index, Node node) {
        Node child = (Node) node.slots[4];
        for (int i = 0; i < index; i++) {
            child = (Node) child.slots[1];
        }
        return child;
    }

    public static int getY(Node node) {
        if (Board.isAnchored(node)) {
            return getHeight((Node) node.slots[2]);
        }
        return getValue(1, node);
    }

    public static short[] getRect(Node node) {
        return Board.rect(node.x, node.y, Board.getShort(0, node), node.height);
    }

    public static void resetChildren(int count, Node node) {
        markUnset(node);
        node.slots[8] = null;
        Board.setField(1, count, node);
        node.slots[8] = new Node[16];
    }

    /**
     * The target's count in extra slot 1 drops by one before the handle is detached and released.
     */
    public static void releaseHandle(Handle handle) {
        Node target = handle.target;
        Board.setExtra(1, getExtra(1, target) - 1, target);
        handle.target = null;
        Board.release(handle);
    }

    /**
     * Each char takes two bytes, high byte first, so the returned offset is offset plus twice the
     * text length. Example: "AB" at 0 fills 4 bytes and returns 4.
     */
    public static int writeChars(String text, byte[] buffer, int offset) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            buffer[offset] = (byte) (ch >>> 8);
            int next = offset + 1;
            offset = next + 1;
            buffer[next] = (byte) (ch & 0xff);
        }
        return offset;
    }

    /**
     * A failed close, or an empty slot, is printed rather than thrown, and the slot is cleared
     * either way.
     */
    public static void closeStream(Node node) {
        try {
            ((InputStream) node.slots[3]).close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        node.slots[3] = null;
    }

    public static void updateChildren(Node node) {
        for (int i = 0; i < Board.getField(0, node); i++) {
            Board.update(((Node[]) node.slots[8])[i]);
        }
    }

    /**
     * An entry of 0 means no mapping, so the index is returned as is.
     */
    public static int remap(int index, Node node) {
        if (((short[]) node.slots[9])[index] != 0) {
            index = ((short[]) node.slots[9])[index];
        }
        return index;
    }

    public static void bindTo(Node source, Node node) {
        node.slots[1] = source;
        setValue(1, 0, node);
        setValue(0, 3, node);
    }

    public static void prepareNode(Node node) {
        Board.prepare(node);
        Node target = (Node) node.slots[7];
        Board.setFlagBit(getValue(5, node), false, target);
    }

    public static void clearAll(Node node) {
        Board.clear(node);
        ((short[]) node.slots[9])[0] = 0;
    }

    /**
     * Tiles 0 to 27 count as floor. Negative tiles do not.
     */
    public static boolean isFloor(int x, int y, Node node) {
        byte tile = Board.tileAt(x, y, node);
        if (tile >= 0 && tile <= 27) {
            return true;
        }
        return false;
    }

    /**
     * Checks the given cell and, for nodes that are not single, the cell size minus one up and to
     * the left. Both must lie in bounds.
     */
    public static boolean fits(int x, int y, Node node) {
        if (Board.inBounds(x, y) && (Board.isSingle(node) || Board.inBounds(x - Board.sizeOf(node) + 1, y - Board.sizeOf(node) + 1))) {
            return true;
        }
        return false;
    }

    private static void selectIndex(int index, Node node) {
        if (node.type != 124) {
            changeSelection(index, node);
            return;
        }
        changeSelection(index, node);
        Board.setEnabledState(false, node);
    }

    /**
     * The high half is written before the low half: 0x12345678 writes 0x1234 and then 0x5678. The
     * arithmetic shift keeps the sign of negative values in the first short.
     */
    public static void writeInt(int value, Node node) {
        Board.writeShort((short) ((value & ~0xffff) >> 16), node);
        Board.writeShort((short) (value & 0xffff), node);
    }

    public static void initWith(Node owner, short kind, int x, int y, Node node) {
        Board.init(kind, x, y, node);
        node.slots[3] = owner;
        node.y = 0;
    }

    private static void decrementCounter(Node node) {
        setValue(2, getValue(2, node) - 1, node);
    }

    public static Node getLinked(Node node) {
        return (Node) node.slots[2];
    }

    public static void selectIn(int index, int value, Node node) {
        select(value, ((Node[]) node.slots[10])[index]);
    }

    /**
     * Reselecting the current index does nothing.
     */
    private static void changeSelection(int index, Node node) {
        if (index != Board.getField(0, node)) {
            Board.setField(0, index, node);
            updateSelection(node);
        }
    }

    public static void attachTarget(Node target, Node node) {
        setValue(0, 1, node);
        node.slots[5] = target;
        Board.register(node);
    }

    /**
     * The flag grid is stored row by row, 96 cells per row.
     */
    public static void setCellFlag(int x, int y, boolean value, Node node) {
        ((boolean[]) node.slots[1])[x + y * 96] = value;
    }

    public static void startWith(int value, Node node) {
        Board.resetState(node);
        node.x = 1;
        setValue(5, value, node);
    }

    /**
     * Walks from node towards the root and stops at the first level where Board.dispatch or
     * handleEvent reports the event handled. Board.dispatch is tried first at each level.
     */
    public static void broadcast(Node source, int event, int argument, Node node) {
        do {
            if (Board.dispatch(source, event, argument, node)) {
                return;
            }
            if (handleEvent(source, event, argument, node)) {
                return;
            }
            node = Board.parentOf(node);
        } while (node != null);
    }

    public static boolean isStageThree(Node node) {
        if (node.height != 0 && 3 == getValue(1, node)) {
            return true;
        }
        return false;
    }

    public static Node fromString(String text) {
        byte[] bytes = text.getBytes();
        Node node = new Node(10);
        setBytes(bytes, 0, bytes.length, node);
        return node;
    }

    /**
     * Level 3 maps through level 2, so it gives the same result as level 2.
     */
    public static byte levelFor(byte level, Node node) {
        switch (level) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return levelFor((byte) 2, node);
            default:
                return 3;
        }
    }

    /**
     * The last row covered, inclusive: y 10 with height 5 gives 14.
     */
    public static short bottom(Node node) {
        return (short) (node.y + node.height - 1);
    }

    public static void resetPosition(Node node) {
        Board.resetState(node);
        node.x = 2;
        node.y = 1;
    }

    public static Node createDefault(short kind, Node node) {
        return Board.create(kind, 36, node);
    }

    private static void setClip(int x, int y, int width, int height, Node node) {
        ((Graphics) node.slots[2]).setClip(x, y, width, height);
    }

    /**
     * Rejects indices past the end, negative indices and null entries.
     */
    public static boolean isValidIndex(int index) {
        if (Board.listeners.size() <= index) {
            return false;
        }
        if (index < 0) {
            return false;
        }
        if (Board.listeners.elementAt(index) == null) {
            return false;
        }
        return true;
    }

    /**
     * Masking with 1 after the shift keeps bit 31 correct despite sign extension.
     */
    public static boolean hasBit(int bit, Node node) {
        if ((getValue(0, node) >> bit & 1) == 1) {
            return true;
        }
        return false;
    }

    /**
     * The arithmetic shift sign-extends, so a negative value gives a negative high word.
     */
    public static int highWord(Node node) {
        return getValue(0, node) >> 16;
    }

    public static boolean isFull(Node node) {
        if (getValue(0, node) >= getValue(1, node)) {
            return true;
        }
        return false;
    }

    public static void initPanel(Node node) {
        resetPosition(node);
        Node panel = new Node(135);
        node.slots[9] = panel;
    }

    public static int firstStat(Entity entity) {
        return entity.info.values[0];
    }

    /**
     * Mode 0 gives 0, mode 1 gives half the leftover space, and any other mode gives all of it.
     * Example: size 100 and content 40 give 30 or 60. Content larger than size gives a negative
     * offset.
     */
    public static short align(byte mode, short size, short content) {
        int offset = 0;
        if (mode != 0) {
            offset = (short) (size - content);
            if (mode == 1) {
                offset >>= 1;
            }
        }
        return (short) offset;
    }

    public static void setDirty(boolean dirty, Node node) {
        Board.setShort(6, (short) (dirty ? 1 : 0), node);
    }

    public static Node getOverlay(Node node) {
        return (Node) node.slots[24];
    }

    public static Node getFirst(Node node) {
        return (Node) node.slots[0];
    }

    public static Node getPanel(Node node) {
        return (Node) node.slots[22];
    }

    public static Node getScene(Node node) {
        return (Node) node.slots[16];
    }

    public static Node getHead(Node node) {
        return (Node) node.slots[0];
    }

    public static void clearFlagBit(int bit, Node node) {
        Board.setFlagBit(bit, false, node);
    }

    private static Node getDetail(Node node) {
        return (Node) node.slots[17];
    }

    public static void markUnset(Node node) {
        setFlag(node);
        Board.setShort(2, (short) -1, node);
    }

    public static Node getStage(Node node) {
        return (Node) node.slots[15];
    }

    /**
     * The current node is whatever root slot 1 holds.
     */
    public static Node current() {
        return (Node) Board.root.slots[1];
    }

    public static boolean isOverlayClosed(Node node) {
        return Board.getShort(7, node) != 0;
    }

    public static void rebind(Node target, Node node) {
        setFlag(node);
        Board.bind(target, node);
        commit(node);
    }

    public static void pushValue(int value, Node node) {
        Board.push((byte) 0, new Node(value, 10), node);
    }

    public static boolean isFlagSet(Node node) {
        return node.flag != 0;
    }

    public static byte xByte(Node node) {
        return (byte) node.x;
    }

    public static boolean reachedLimit(Node node) {
        int limit = limitOf(Board.linkedOf(node));
        if (getValue(0, node) >= limit) {
            return true;
        }
        return false;
    }

    public static void connect(Node node, Node other) {
        link(node, other);
    }

    private static short[] pair(short first, short second) {
        short[] values = new short[2];
        values[0] = first;
        values[1] = second;
        return values;
    }

    /**
     * Counts down from 6 until the score reaches that level's threshold. No lower bound is
     * checked, so some level must have a threshold at or below the score.
     */
    public static byte levelOf(int score) {
        int level;
        for (level = 6; score < Board.threshold((byte) 0, (byte) level); level--) {}
        return (byte) level;
    }

    public static int getHeight(Node node) {
        return node.height;
    }

    public static short getWidth(Node node) {
        return Board.getShort(0, node);
    }

    private static int getSlotTwo(Node node) {
        return getValue(2, node);
    }

    private static int getSlotFour(Node node) {
        return getValue(4, node);
    }

    public static short getDepth(Node node) {
        return Board.getShort(1, node);
    }

    public static short xOf(Node node) {
        return node.x;
    }

    public static short idOf(Node node) {
        return Board.getId(node);
    }

    /**
     * Each frame takes 8 shorts, and entry 4 is read here. Example: frame 2 reads index 20.
     */
    public static short frameWidth(int frame, FrameTable table) {
        return table.data[(frame << 3) + 4];
    }

    /**
     * Entry 5 of the frame's 8-short record: frame 2 reads index 21.
     */
    public static short frameHeight(int frame, FrameTable table) {
        return table.data[(frame << 3) + 5];
    }

    public static byte ownerByte(Handle handle) {
        return Board.getByte(1, handle.owner);
    }

    public static Node currentTarget() {
        return Board.linkedOf(Board.headOf(getScene(current())));
    }

    public static void clearSlot(Node node) {
        Board.setSlot(1, 0, node);
    }

    public static void setValue(int index, int value, Node node) {
        ((int[]) node.slots[0])[index] = value;
    }

    public static void setFlag(Node node) {
        node.flag = 1;
    }

    /**
     * A node counts as its own ancestor, and null as node returns false.
     */
    public static boolean isAncestor(Node node, Node ancestor) {
        for (; node != null; node = Board.parentOf(node)) {
            if (node == ancestor) {
                return true;
            }
        }
        return false;
    }

    public static int getValue(int index, Node node) {
        return ((int[]) node.slots[0])[index];
    }

    public static int getExtra(int index, Node node) {
        return ((int[]) node.slots[2])[index];
    }

    public static int getParam(int index, Node node) {
        return ((int[]) node.slots[1])[index];
    }

    public static short getRemap(int index, Node node) {
        return ((short[]) node.slots[9])[index];
    }
}
