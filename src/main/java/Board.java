/*
 * Holds the engine's static logic over generic Node objects whose kind field picks each behaviour.
 * Scene objects are decoded from paged resource streams with back-references, and a city is saved
 * to and rebuilt from a record store behind a CRC32 header, with the write and read orders
 * mirroring each other. Keys, commands and widget events are routed through kind switches;
 * updateState ticks the city, its buildings and agent Slots; layout and draw methods size widgets
 * and paint text, frames and the isometric map. Nodes keep typed arrays in fixed slots, and most
 * methods reach the running game through BoardLogic.current().
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import com.nokia.mid.sound.Sound;

public final class Board {
    /**
     * Root holder node: getCache creates the kind-22 cache and keeps it in its slot 2, initialize
     * stores the screen node it sets up in slot 1, and resetFields removes kind-114 readers from
     * the Vector in its slot 4.
     */
    public static Node boss;
    public static boolean enabled = true;
    public static GameCanvas renderer;
    public static simcitysocieties game;
    public static Object lock;
    public static boolean paused;
    /**
     * initialize copies a screen's bounds from the short[4] in slot 1 of this node, so it must be
     * set before that call.
     */
    public static Node primaryNode;
    /**
     * Created on first use by getSharedInstance as a kind-156 node; unload passes it to stopSound,
     * which does nothing while its flag is 0.
     */
    public static Node secondaryNode;
    /**
     * exit runs refreshWorker on this node, which only acts when it has kind 122.
     */
    public static Node tertiaryNode;
    public static simcitysocieties savedGame;
    /**
     * Chain table read by isLinked: each entry holds the next index of a chain, and entries of
     * 0xffff become -1 as shorts, which ends a chain.
     */
    public static short[] levelCounts;
    /**
     * When true, loadData asks the runtime for a garbage collection at the end of each call.
     */
    public static boolean visible;
    // Sounds in use; a released entry is set to null and reused later
    public static Vector entries;
    // The back buffer that the canvas paints into.
    public static Image icon;

    static {
        byte[] bs = new byte[5];
        bs[0] = -1;
        bs[1] = -1;
        bs[2] = -1;
        bs[3] = -1;
        bs[4] = -1;
        lock = new Object();
        paused = false;
        visible = true;
        // Starts with room for three sounds; setSound fills null entries first and only then grows
        // the Vector.
        entries = new Vector(3);
        // 173 chain entries; isLinked indexes this array with every value it follows, so each
        // stored value other than -1 must stay below 173.
        short[] counts = new short[173];
        counts[0] = 0x0035;
        counts[1] = (short) 0xffff;
        counts[2] = 0x004a;
        counts[3] = (short) 0xffff;
        counts[4] = 0x0008;
        counts[5] = 0x0008;
        counts[6] = 0x0023;
        counts[7] = 0x0031;
        counts[8] = 0x0001;
        counts[9] = 0x0001;
        counts[10] = (short) 0xffff;
        counts[11] = (short) 0xffff;
        counts[12] = 0x0088;
        counts[13] = 0x0077;
        counts[14] = 0x007b;
        counts[15] = (short) 0xffff;
        counts[16] = 0x0057;
        counts[17] = (short) 0xffff;
        counts[18] = (short) 0xffff;
        counts[19] = (short) 0xffff;
        counts[20] = (short) 0xffff;
        counts[21] = (short) 0xffff;
        counts[22] = (short) 0xffff;
        counts[23] = 0x0087;
        counts[24] = 0x002c;
        counts[25] = 0x0077;
        counts[26] = 0x0035;
        counts[27] = 0x0030;
        counts[28] = 0x0024;
        counts[29] = (short) 0xffff;
        counts[30] = (short) 0xffff;
        counts[31] = (short) 0xffff;
        counts[32] = 0x0077;
        counts[33] = (short) 0xffff;
        counts[34] = (short) 0xffff;
        counts[35] = 0x0065;
        counts[36] = (short) 0xffff;
        counts[37] = 0x0018;
        counts[38] = (short) 0xffff;
        counts[39] = (short) 0xffff;
        counts[40] = 0x0035;
        counts[41] = 0x0041;
        counts[42] = 0x005e;
        counts[43] = (short) 0xffff;
        counts[44] = 0x0010;
        counts[45] = (short) 0xffff;
        counts[46] = 0x00a6;
        counts[47] = (short) 0xffff;
        counts[48] = 0x0033;
        counts[49] = 0x0077;
        counts[50] = 0x007d;
        counts[51] = (short) 0xffff;
        counts[52] = 0x0043;
        counts[53] = 0x0008;
        counts[54] = 0x0005;
        counts[55] = 0x0010;
        counts[56] = (short) 0xffff;
        counts[57] = 0x0008;
        counts[58] = (short) 0xffff;
        counts[59] = (short) 0xffff;
        counts[60] = (short) 0xffff;
        counts[61] = 0x0023;
        counts[62] = 0x00a1;
        counts[63] = 0x0056;
        counts[64] = 0x0029;
        counts[65] = 0x009e;
        counts[66] = (short) 0xffff;
        counts[67] = 0x0023;
        counts[68] = 0x0021;
        counts[69] = 0x007b;
        counts[70] = 0x0001;
        counts[71] = 0x0037;
        counts[72] = (short) 0xffff;
        counts[73] = 0x0036;
        counts[74] = 0x0047;
        counts[75] = 0x0024;
        counts[76] = 0x0002;
        counts[77] = 0x003d;
        counts[78] = 0x0005;
        counts[79] = 0x0031;
        counts[80] = 0x0035;
        counts[81] = (short) 0xffff;
        counts[82] = 0x0036;
        counts[83] = (short) 0xffff;
        counts[84] = (short) 0xffff;
        counts[85] = (short) 0xffff;
        counts[86] = (short) 0xffff;
        counts[87] = 0x0020;
        counts[88] = (short) 0xffff;
        counts[89] = 0x0008;
        counts[90] = (short) 0xffff;
        counts[91] = (short) 0xffff;
        counts[92] = (short) 0xffff;
        counts[93] = (short) 0xffff;
        counts[94] = 0x0069;
        counts[95] = (short) 0xffff;
        counts[96] = 0x006c;
        counts[97] = (short) 0xffff;
        counts[98] = (short) 0xffff;
        counts[99] = (short) 0xffff;
        counts[100] = (short) 0xffff;
        counts[101] = 0x0035;
        counts[102] = (short) 0xffff;
        counts[103] = (short) 0xffff;
        counts[104] = 0x0020;
        counts[105] = (short) 0xffff;
        counts[106] = (short) 0xffff;
        counts[107] = 0x0031;
        counts[108] = 0x002c;
        counts[109] = 0x0029;
        counts[110] = 0x0077;
        counts[111] = (short) 0xffff;
        counts[112] = (short) 0xffff;
        counts[113] = 0x0023;
        counts[114] = (short) 0xffff;
        counts[115] = (short) 0xffff;
        counts[116] = (short) 0xffff;
        counts[117] = (short) 0xffff;
        counts[118] = 0x0008;
        counts[119] = (short) 0xffff;
        counts[120] = 0x0031;
        counts[121] = 0x0096;
        counts[122] = 0x0050;
        counts[123] = 0x0023;
        counts[124] = 0x0071;
        counts[125] = 0x0068;
        counts[126] = 0x0077;
        counts[127] = (short) 0xffff;
        counts[128] = 0x0020;
        counts[129] = (short) 0xffff;
        counts[130] = 0x009d;
        counts[131] = 0x0036;
        counts[132] = 0x0001;
        counts[133] = 0x0023;
        counts[134] = (short) 0xffff;
        counts[135] = (short) 0xffff;
        counts[136] = (short) 0xffff;
        counts[137] = 0x0077;
        counts[138] = 0x0077;
        counts[139] = 0x0077;
        counts[140] = (short) 0xffff;
        counts[141] = 0x0094;
        counts[142] = 0x0047;
        counts[143] = (short) 0xffff;
        counts[144] = 0x0069;
        counts[145] = 0x00a9;
        counts[146] = (short) 0xffff;
        counts[147] = 0x0080;
        counts[148] = 0x0047;
        counts[149] = 0x0008;
        counts[150] = 0x005e;
        counts[151] = (short) 0xffff;
        counts[152] = (short) 0xffff;
        counts[153] = (short) 0xffff;
        counts[154] = 0x0056;
        counts[155] = 0x007b;
        counts[156] = (short) 0xffff;
        counts[157] = 0x0047;
        counts[158] = (short) 0xffff;
        counts[159] = (short) 0xffff;
        counts[160] = 0x0036;
        counts[161] = 0x0077;
        counts[162] = (short) 0xffff;
        counts[163] = (short) 0xffff;
        counts[164] = 0x007b;
        counts[165] = (short) 0xffff;
        counts[166] = (short) 0xffff;
        counts[167] = (short) 0xffff;
        counts[168] = 0x0028;
        counts[169] = 0x0047;
        counts[170] = (short) 0xffff;
        counts[171] = (short) 0xffff;
        counts[172] = 0x0029;
        levelCounts = counts;
    }

    /**
     * Fills node from the stream parent by node.kind. Every field is read in a fixed order with
     * nothing marking where one ends, so this order must match the data byte for byte; nested
     * objects come through readNode and may be back-references to objects read earlier.
     */
    private static void readNodeFields(Node parent, Node node) {
        switch (node.kind) {
            // Frame view: its style slot 3 is cleared before the image fields, then a table object
            // (type code read from the stream) goes to slot 5, and the frame number is stored in
            // int[] slot 4 and applied at once.
            case 78:
                node.slots[3] = null;
                BoardLogic.readImageFields(parent, node);
                node.slots[5] = (Table) readNode((byte) -59, true, false, parent);
                ((int[]) node.slots[4])[0] = BoardLogic.readInt(parent);
                BoardLogic.applyFrameState(((int[]) node.slots[4])[0], node);
                break;
            // Selector: the shared list fields of initComponent, then the selected index and two
            // flags. The flags arrive in stream order, short 8 before short 7; a negative index
            // means nothing is selected and skips selectItem, which would otherwise index slot 6
            // with it.
            case 168:
                initComponent(parent, node);
                int selected = BoardLogic.readInt(parent);
                setShortAt(8, (short) (hasValue(parent) ? 1 : 0), node);
                setShortAt(7, (short) (hasValue(parent) ? 1 : 0), node);
                if (selected >= 0) {
                    selectItem(selected, false, node);
                }
                break;
            case 73:
            case 160:
                BoardLogic.readImageFields(parent, node);
                break;
            // Divider: base fields, the alternative node in slot 5 that resolveActive shows while
            // short 5 is set, three flags in stream order for shorts 5, 7 and 6, and two bytes for
            // shorts 9 and 8.
            case 26:
                BoardLogic.readBaseFields(parent, node);
                node.slots[5] = (Node) readNode((byte) -60, true, false, parent);
                setShortAt(5, (short) (hasValue(parent) ? 1 : 0), node);
                setShortAt(7, (short) (hasValue(parent) ? 1 : 0), node);
                setShortAt(6, (short) (hasValue(parent) ? 1 : 0), node);
                setShortAt(9, readByte(parent), node);
                setShortAt(8, readByte(parent), node);
                break;
            // Text: bounds, the text node (fixed type 16, no type byte in the stream), the font
            // frame (fixed type 13), an alignment byte in short 2, one short that is read only to
            // keep the stream aligned, and the multi-line flag in short 1.
            case 4:
                readBounds(parent, node);
                node.slots[4] = null;
                node.slots[4] = (Node) readNode((byte) 16, false, false, parent);
                node.slots[3] = (Frame) readNode((byte) 13, false, false, parent);
                setShortAt(2, readByte(parent), node);
                readShort(parent);
                setShortAt(1, (short) (!hasValue(parent) ? 0 : 1), node);
                // wrapText runs once the flag is known; a single-line text (short 1 clear) also
                // gets computeCost, and both branches end the method.
                BoardLogic.wrapText(node);
                if (getShortAt(1, node) == 0) {
                    BoardLogic.computeCost(true, node);
                    break;
                } else {
                    return;
                }
            case 40:
                initComponent(parent, node);
                break;
            // Label: a length short followed by that many raw bytes, which become the text buffer
            // in slot 0.
            case 10:
                short length = readShort(parent);
                node.slots[0] = null;
                node.slots[0] = BoardLogic.readBlock(length, parent);
                break;
            // These kinds carry nothing beyond position, size and the visible bit.
            case 8:
            case 57:
            case 89:
            case 118:
                readBounds(parent, node);
                break;
            case 5:
            case 54:
            case 82:
            case 131:
                BoardLogic.readImageFields(parent, node);
                break;
            // Word list: the count goes to value 0, then count four-byte values are read as one
            // block straight from the stream in parent's slot 2 and assembled below.
            case 127:
                BoardLogic.setValue(0, BoardLogic.readInt(parent), node);
                int count = BoardLogic.getValue(0, node);
                byte[] bytes = new byte[(count * 4)];
                readFully(bytes, 0, count * 4, (Node) parent.slots[2]);
                int[] words = new int[count];
                int byteCount = count << 2;
                int offset = 0;
                int wordIndex = 0;
                // four bytes per value, most significant first
                while (offset < byteCount) {
                    int offset1 = offset + 1;
                    int offset2 = offset1 + 1;
                    int offset3 = offset2 + 1;
                    // Example: bytes 0x12 0x34 0x56 0x78 give 0x12345678; masking each byte with
                    // 255 keeps a negative byte from spreading its sign into the higher bits.
                    words[wordIndex] = (((bytes[offset1] & 255) << 16) | ((bytes[offset] << 24) & 0xFF000000) | ((bytes[offset2] & 255) << 8) | (bytes[offset3] & 255));
                    wordIndex++;
                    offset = offset3 + 1;
                }
                node.slots[1] = words;
                break;
            case 149:
                readBounds(parent, node);
                setShortAt(1, (short) (!hasValue(parent) ? 0 : 1), node);
                short rgb = readShort(parent);
                // split an RGB565 word into its three colour channels
                ((short[]) node.slots[3])[0] = (short) (((rgb & 0xf800) >> 8) | 7);
                ((short[]) node.slots[3])[1] = (short) (((rgb & 0x7e0) >> 3) | 3);
                ((short[]) node.slots[3])[2] = (short) (((rgb & 31) << 3) | 7);
                break;
            default:
                BoardLogic.readBaseFields(parent, node);
                break;
        }
    }

    /**
     * Returns true when the key was used. Kinds without a case, and keys a case does not consume,
     * are handed to isUnlocked.
     */
    public static boolean handleKey(int key, Node node) {
        switch (node.kind) {
            case 76: {
                boolean handled = false;
                if (key == -83 || key == -84) {
                    // For -83 and -84 the key is passed to isUnlocked first, then -106 decides the
                    // result. If -106 is not handled, the original key is tried again below, so
                    // isUnlocked can see it twice.
                    isUnlocked(key);
                    handled = isUnlocked(-106);
                }
                return handled || isUnlocked(key);
            }
            case 79:
                switch (key) {
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        BoardLogic.setEnabled(false, node);
                        break;
                    default:
                        break;
                }
                return false;
            case 107: {
                boolean used = true;
                if (key == 16) {
                    Node secondary = getCityState(BoardLogic.getScene(BoardLogic.current()));
                    if (isBuildMenu(node)) {
                        boolean ready;
                        if (BoardLogic.reachedLimit(secondary) && hasExtra(secondary)) {
                            if (BoardLogic.isFlagSet(BoardLogic.getFirst((Node) secondary.slots[2]))) {
                                BoardLogic.addScore(-BoardLogic.computeHeight(getPrimary(secondary)), secondary);
                            }
                            ready = true;
                        } else {
                            ready = false;
                        }
                        if (ready) {
                            BoardLogic.performAction((byte) 8, (Node) node.slots[1]);
                            resetState(node);
                            BoardLogic.performAction((byte) 9, (Node) node.slots[1]);
                        }
                    } else {
                        BoardLogic.performAction((byte) 8, (Node) node.slots[1]);
                        resetState(node);
                        BoardLogic.performAction((byte) 9, (Node) node.slots[1]);
                    }
                } else {
                    used = false;
                }
                return used;
            }
            case 130:
            case 157: {
                int mapped = key;
                if (key == -82) {
                    mapped = getCount(2, node);
                }
                if (key == -92) {
                    mapped = getCount(3, node);
                }
                boolean handled = isUnlocked(mapped);
                Node headerBlock = getHeaderBlock(BoardLogic.current());
                if (key == -82) {
                    if (mapped == -83) {
                        BoardLogic.playSound((byte) 1, false, headerBlock);
                    } else {
                        clearHandler(headerBlock);
                    }
                }
                if (key == -92 && mapped == -93 && BoardLogic.isVibrationOn(headerBlock)) {
                    BoardLogic.vibrate(700, BoardLogic.getCache());
                }
                return handled;
            }
            case 147: {
                boolean handled;
                if (node.slots[10] != null && handleKey(key, (Node) node.slots[10])) {
                    handled = true;
                } else {
                    handled = false;
                }
                boolean consumed = handled || (node.slots[16] != null && handleKey(key, (Node) node.slots[16]));
                if (!consumed) {
                    Node child = getPrimary(getCityState((Node) node.slots[14]));
                    switch (key) {
                        case 17:
                            closePopup(true, node);
                            activate(node);
                            break;
                        case 18:
                            closePopup(true, node);
                            BoardLogic.performAction((byte) 1, node);
                            break;
                        case 19:
                            closePopup(true, node);
                            BoardLogic.setValue(4, 22, node);
                            setEnabled(true, (Node) BoardLogic.current().slots[18]);
                            node.flag = 1;
                            break;
                        case 20: {
                            closePopup(false, node);
                            short x = BoardLogic.xOf(BoardLogic.resolveTarget(BoardLogic.secondaryOf(getSubtree((Node) node.slots[14]))));
                            Node firstChild = BoardLogic.getFirst(child);
                            moveToColumn((byte) BoardLogic.valueAt(x, 0, BoardLogic.getFirst(BoardLogic.getScene(BoardLogic.current()))), firstChild);
                            firstChild.flag = 1;
                            firstChild.phase = x;
                            BoardLogic.commitLayout(firstChild);
                            byte slotIndex = (byte) BoardLogic.valueAt(x, 0, BoardLogic.getFirst((Node) node.slots[14]));
                            ((int[]) BoardLogic.getOverlay(BoardLogic.current()).slots[9])[slotIndex] = 0;
                            BoardLogic.createChild((byte) 0, null, node);
                            BoardLogic.positionComponents(node);
                            break;
                        }
                        case 22: {
                            node.phase = 0;
                            Node secondary = getCityState(BoardLogic.getScene(BoardLogic.current()));
                            secondary.mode = 0;
                            secondary.flag = 0;
                            while (secondary.flag == 0) {
                                if (!BoardLogic.advanceClock(4000, secondary)) {
                                    secondary.flag = 1;
                                }
                            }
                            secondary.mode = 1;
                            break;
                        }
                        default:
                            consumed = !BoardLogic.isOverlayClosed((Node) node.slots[13]);
                            break;
                    }
                }
                return consumed || isUnlocked(key);
            }
            default:
                return isUnlocked(key);
        }
    }

    public static void unrollLoop(Node node) {
        if (node.slots[1] != null && BoardLogic.getValue(0, node) > 0) {
            if (node.slots[5] != null) {
                Node container = (Node) node.slots[1];
                Node content = (Node) node.slots[5];
                Frame sampleFrame = (Frame) node.slots[2];
                Node firstChild = ((Node[]) container.slots[0])[0];
                if (firstChild.kind != 73) {
                    return;
                }
                Node box = new Node(getParent(firstChild), 53);
                setBounds((short) 4, (short) 5, (short) 86, (short) 12, box);
                setShortAt(1, (short) 1, box);
                releaseResources(firstChild);
                firstChild.slots[5] = new Node(box, sampleFrame, content, (short) 0, (short) 0, (short) 86, (short) 12, (byte) 1);
                fitContent((Node) firstChild.slots[5], firstChild);
                return;
            }
            Node container = (Node) node.slots[1];
            Node[] items = (Node[]) node.slots[6];
            int count = BoardLogic.getValue(0, node);
            Frame sampleFrame = (Frame) node.slots[2];
            Node newList = (Node) node.slots[4];
            int type = BoardLogic.getValue(1, node);
            Node firstChild = ((Node[]) container.slots[0])[0];
            if (firstChild.kind != 73) {
                return;
            }
            releaseResources(firstChild);
            firstChild.slots[4] = newList;
            Node list = (Node) firstChild.slots[4];
            setScoreAt(0, count, list);
            Node[] children = new Node[getScoreAt(0, list)];
            int length = getScoreAt(0, list) < getScoreAt(1, list) ? getScoreAt(0, list) : getScoreAt(1, list);
            for (int i = 0; i < length; i++) {
                children[i] = ((Node[]) list.slots[6])[i];
            }
            list.slots[6] = children;
            setScoreAt(1, count, (Node) firstChild.slots[4]);
            // Reads items[0..count-1], so slots[6] must hold at least count nodes.
            for (int i = 0; i < count; i++) {
                Node cell = new Node(26);
                BoardLogic.setFlag(true, cell);
                BoardLogic.setSize((short) 60, (short) 12, cell);
                setType((byte) type, cell);
                setShortAt(2, (short) 3, cell);
                Node cellBox = new Node(cell, 53);
                setBounds((short) 0, (short) 0, (short) 60, (short) 12, cellBox);
                setShortAt(1, (short) 1, cellBox);
                new Node(cellBox, sampleFrame, new Node(items[i], 10), (short) 0, (short) 0, (short) 60, (short) 12, (byte) 1);
                setChild(i, cell, (Node) firstChild.slots[4]);
            }
            Node compiled = new Node(106);
            BoardLogic.compileNode((Node) firstChild.slots[4], compiled);
        }
    }

    public static void updateState(byte state, Node node) {
        node.state = state;
        switch (state) {
            case 0:
                return;
            case 1: {
                Node disaster = (Node) node.slots[3];
                Node current = BoardLogic.current();
                if (disaster.flag == 0) {
                    short bonus = ((Node[]) current.slots[13])[4].flag;
                    // With the bonus flag set, this branch is always entered, the inner chance is
                    // 100 and value 0 is forced to -1. Otherwise a roll of at most 20 out of
                    // 1..100 gates entry, value 0 counts down by one and the inner chance is 50.
                    if (bonus != 0 || BoardLogic.randomRange((short) 1, (short) 100) <= 20) {
                        int chance;
                        if (bonus != 0) {
                            chance = 100;
                        } else {
                            chance = 50;
                        }
                        int value;
                        if (bonus != 0) {
                            value = -1;
                        } else {
                            value = BoardLogic.getValue(0, disaster) - 1;
                        }
                        BoardLogic.setValue(0, value, disaster);
                        // An entry is drawn only while value 1 (the remaining count) is positive
                        // and value 0 has run down to zero or below. The drawn byte becomes the
                        // new state and leaves the list, and the count drops by one.
                        if (BoardLogic.getValue(1, disaster) > 0 && BoardLogic.getValue(0, disaster) <= 0 && BoardLogic.randomRange((short) 1, (short) 100) <= chance) {
                            disaster.flag = 1;
                            int last = BoardLogic.getValue(1, disaster) - 1;
                            int index = BoardLogic.randomRange((short) 0, (short) last);
                            byte drawn = ((byte[]) disaster.slots[1])[index];
                            int next = index + 1;
                            for (; index < last; index++) {
                                ((byte[]) disaster.slots[1])[index] = ((byte[]) disaster.slots[1])[next++];
                            }
                            ((byte[]) disaster.slots[1])[last] = 2;
                            BoardLogic.setValue(1, last, disaster);
                            disaster.state = drawn;
                        } else {
                            disaster.state = (byte) BoardLogic.randomRange((short) 0, (short) 0);
                        }
                    }
                } else {
                    disaster.flag = 0;
                    if ((byte) disaster.state != 2) {
                        Node effect = new Node((byte) disaster.state, 45);
                        disaster.slots[2] = effect;
                        BoardLogic.runOpcode((Node) disaster.slots[2]);
                        disaster.mode = (byte) disaster.state;
                        disaster.state = 2;
                    }
                    getCityState(BoardLogic.getScene(BoardLogic.current())).flag = 1;
                    BoardLogic.setValue(0, 7, disaster);
                }
                updateState((byte) 0, node);
                return;
            }
            case 2:
                updateState((byte) 0, node);
                return;
            default:
                return;
        }
    }

    public static void scheduleInstructions(Slot slot) {
        byte status = slot.target == null ? (byte) 4 : getLevel(slot.target);
        boolean allowLevel2 = status == 2;
        int base;
        if (slot.pending != null) {
            base = BoardLogic.hasBit(24, slot.node) ? 1 : 2;
        } else {
            base = 3;
        }
        int rounds = base + BoardLogic.lookupCurveValue((byte) 6, BoardLogic.primaryOf(getCityState(BoardLogic.getScene(BoardLogic.current()))));
        Node head = null;
        for (int round = 0; round < rounds; round++) {
            Node buffer = BoardLogic.getFirst(getPrimary(getCityState(BoardLogic.getScene(BoardLogic.current()))));
            short start = 0;
            if (((short[]) buffer.slots[4])[1] > 0) {
                start = BoardLogic.randomRange((short) 0, (short) (((short[]) buffer.slots[4])[1] - 1));
            }
            Node picked = null;
            int n = 0;
            // search from a random start for the first free, eligible entry
            while (true) {
                if (n >= ((short[]) buffer.slots[4])[1]) {
                    break;
                }
                Node entry = ((Node[][]) buffer.slots[3])[1][(n + start) % ((short[]) buffer.slots[4])[1]];
                if (((short[]) entry.slots[4])[0] == 0 && isIdle(entry) && (allowLevel2 || 2 != getLevel(entry)) && getCapacity(entry) < BoardLogic.computeWidth(entry)) {
                    picked = entry;
                    break;
                }
                n++;
            }
            if (picked != null) {
                if (head == null) {
                    head = picked;
                    incrementCount(picked);
                } else {
                    incrementCount(picked);
                    picked.slots[5] = (Node) head.slots[5];
                    head.slots[5] = picked;
                }
                int width = BoardLogic.computeWidth(picked);
                if (isInBounds(picked)) {
                    byte widthByte = (byte) width;
                    int factor;
                    if (1 == widthByte) {
                        factor = 49152;
                    } else if (2 == widthByte) {
                        factor = 32768;
                    } else if (3 == widthByte) {
                        factor = 16384;
                    } else {
                        factor = 0;
                    }
                    slot.value = factor * slot.value >> 16;
                    if (slot.pending == null) {
                        clampToThree(slot);
                    }
                    if (slot.target == null) {
                        clampToTwo(slot);
                    }
                } else {
                    adjustValue(width, slot);
                }
            }
        }
        if (head != null) {
            BoardLogic.clearLinks(head);
        }
    }

	public static boolean handleEvent(Node source, int key, int action, Node target)
	{
		switch (target.kind)
		{
			case 2:
			case 76:
				if ((Node) target.slots[9] != null && BoardLogic.dispatchEvent(source, key, action, (Node) target.slots[9]) || BoardLogic.applyAction(source, key, action, target))
				{
					return true;
				}
				return false;
			case 6:
			case 35:
			case 52:
			case 61:
			case 67:
			case 77:
			case 101:
			case 113:
			case 124:
			case 133:
				return handleEvent(source, key, action, (Node) target.slots[5]);
			case 14:
			case 69:
			case 123:
			case 155:
			case 164:
				{
					if (handleEvent(source, key, action, (Node) target.slots[5]))
					{
						return true;
					}
					return false;
				}
			case 16:
			case 24:
			case 32:
			case 44:
			case 50:
			case 55:
			case 71:
			case 74:
			case 87:
			case 96:
			case 104:
			case 108:
			case 125:
			case 128:
			case 130:
			case 141:
			case 145:
			case 147:
			case 148:
			case 157:
			case 169:
				return BoardLogic.applyAction(source, key, action, target);
			case 37:
				if ((Node) target.slots[10] != null && BoardLogic.dispatchEvent(source, key, action, (Node) target.slots[10]) || BoardLogic.applyAction(source, key, action, target))
				{
					return true;
				}
				return false;
			case 107:
				if (key == -127 && 1 == action && BoardLogic.hasSelection(target) && isIdle(target))
				{
					int index = getScoreAt(2, (Node) BoardLogic.contentOf(target).slots[18]);
					short item = ((short[]) ((Node) target.slots[4]).slots[1])[index];
					Node list = (Node) target.slots[6];
					if (!BoardLogic.isActive(list))
					{
						byte slot = BoardLogic.heightByte(list);
						((int[]) BoardLogic.getOverlay(BoardLogic.current()).slots[9])[slot] = index;
					}
					// only refresh the details when another item got selected
					if (item != ((short[]) target.slots[3])[0])
					{
						showItemInfo(item, target);
					}
				}
				return false;
			case 122:
				{
					boolean handled;
					if (key == -110)
					{
						BoardLogic.closeOverlay();
						setEnabled(true, BoardLogic.current());
						handled = true;
					}
					else
					{
						handled = false;
					}
					return handled;
				}
			case 142:
				if ((Node) target.slots[9] != null && BoardLogic.dispatchEvent(source, key, action, (Node) target.slots[9]) || BoardLogic.applyAction(source, key, action, target))
				{
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	public static boolean handleCommand(int command, Node screen)
	{
		boolean handled = true;
		Node stack = (Node) screen.slots[1];
		// Command -97 dismisses the top screen. When the new top is screen 22 (its mode, the game
		// scene of menu -10), it stacks screen -11 on it and focuses that screen.
		if (command == -97)
		{
			Node top = BoardLogic.peekTop(stack);
			if (top != null)
			{
				popScreen(stack);
			}
			int pushed = 0;
			Node stack2 = (Node) screen.slots[1];
			Node top2 = BoardLogic.peekTop(stack2);
			if (top2 != null && BoardLogic.idOf(top2) == 22)
			{
				appendChild(BoardLogic.createItem(-11, screen), stack2);
				pushed = 1;
			}
			if (pushed != 0)
			{
				BoardLogic.insertAfter(BoardLogic.peekTop(stack), (Node) screen.slots[2]);
			}
		}
		else
		{
			handled = false;
		}
		boolean result = handled;
		if (!handled)
		{
			boolean found = true;
			Node screens = (Node) screen.slots[1];
			switch (command)
			{
				case -106:
					goBack(screen);
					break;
				case -105:
					{
						// zero-terminated list of screens to stack up
						int[] ids = new int[5];
						ids[0] = -9;
						ids[1] = -8;
						ids[2] = 2;
						ids[3] = -5;
						ids[4] = 0;
						for (int n = 0; ids[n] != 0; n++)
						{
							Node created = BoardLogic.createItem(ids[n], screen);
							if (created != null)
							{
								appendChild(created, (Node) screen.slots[1]);
							}
						}
						BoardLogic.insertAfter(BoardLogic.peekTop((Node) screen.slots[1]), (Node) screen.slots[2]);
						break;
					}
				case -104:
					do
					{
						popScreen(screens);
					}
					while (BoardLogic.peekTop(screens) != null);
					BoardLogic.openScreen(BoardLogic.createItem(-10, screen), screen);
					break;
				case -103:
					do
					{
						popScreen(screens);
					}
					while (BoardLogic.peekTop(screens) != null);
					BoardLogic.openScreen(BoardLogic.createItem(-9, screen), screen);
					break;
				case -101:
					{
						Node top = BoardLogic.peekTop((Node) screen.slots[1]);
						if (top != null)
						{
							BoardLogic.insertAfter(top, (Node) screen.slots[2]);
						}
						break;
					}
				case -96:
					goBack(screen);
					break;
				default:
					{
						Node created = BoardLogic.createItem(command, screen);
						if (created != null)
						{
							BoardLogic.openScreen(created, screen);
							break;
						}
						found = false;
						break;
					}
			}
			result = found;
		}
		if (!result)
		{
			Node game = BoardLogic.current();
			Node city = BoardLogic.getScene(game);
			Node settings = BoardLogic.getPanel(game);
			boolean found = true;
			switch (command)
			{
				case -99:
					{
						refreshWorker(game);
						handleCommand(-103, screen);
						break;
					}
				case -95:
					if (BoardLogic.primaryValue((Node) game.slots[10]) == 1 && city != null)
					{
						cancelPlacement(city);
					}
					BoardLogic.closeOverlay();
					setEnabled(true, game);
					break;
				case -94:
					setVibrationOn(false, settings);
					break;
				case -93:
					setVibrationOn(true, settings);
					break;
				case -84:
					setSoundOn(false, settings);
					break;
				case -83:
					setSoundOn(true, settings);
					break;
				default:
					found = false;
					break;
			}
			result = found;
		}
		return result;
	}

	public static void refreshStats(Node panel)
	{
		int changed = 0;
		for (int n = 0; n <= 4; n++)
		{
			int value = BoardLogic.computeValue((byte) n, getCityState(BoardLogic.getScene(BoardLogic.current())));
			if (value != ((int[]) panel.slots[3])[n])
			{
				Node labels = (Node) panel.slots[1];
				BoardLogic.linkUnder(BoardLogic.formatWith(((Node[]) labels.slots[9])[0], value), ((Node[]) labels.slots[10])[n]);
				((int[]) panel.slots[3])[n] = value;
				changed = 1;
			}
		}
		if (changed != 0)
		{
			finishGuards(panel);
		}
		int updated = 0;
		Node stats = getCityState(BoardLogic.getScene(BoardLogic.current()));
		int total = BoardLogic.computeValue((byte) 5, stats);
		int totalChanged;
		if (total != ((int[]) panel.slots[3])[5])
		{
			totalChanged = 1;
		}
		else
		{
			totalChanged = 0;
		}
		if (totalChanged != 0)
		{
			BoardLogic.pushValue(total, (Node) panel.slots[1]);
			((int[]) panel.slots[3])[5] = total;
		}
		int sum = BoardLogic.computeValue((byte) 6, stats);
		if (totalChanged != 0 || sum != ((int[]) panel.slots[3])[6])
		{
			Node labels = (Node) panel.slots[1];
			int average;
			if (total == 0)
			{
				average = 0;
			}
			else
			{
				average = sum / total;
			}
			BoardLogic.linkUnder(BoardLogic.formatWith(((Node[]) labels.slots[9])[1], average), ((Node[]) labels.slots[10])[getCountAt(3, labels)]);
			((int[]) panel.slots[3])[6] = sum;
			updated = 1;
		}
		for (int n = 7; n <= 9; n++)
		{
			int value = BoardLogic.computeValue((byte) n, stats);
			if (totalChanged != 0 || value != ((int[]) panel.slots[3])[n] || total == 0)
			{
				if (total > 0)
				{
					setProgress((byte) (n - 5), value, (Node) panel.slots[1]);
				}
				else
				{
					setProgress((byte) (n - 5), 0, (Node) panel.slots[1]);
				}
				((int[]) panel.slots[3])[n] = value;
				updated = 1;
			}
		}
		if (updated != 0)
		{
			finishGuards(panel);
		}
		int mood = BoardLogic.getValue(1, BoardLogic.secondaryOf(getCityState(BoardLogic.getScene(BoardLogic.current()))));
		// keep the mood within -100..100
		int clamped = mood;
		if (mood < -100)
		{
			clamped = -100;
		}
		else if (mood > 100)
		{
			clamped = 100;
		}
		if (clamped != BoardLogic.getValue(0, panel))
		{
			updateLevel(clamped, (Node) panel.slots[1]);
			BoardLogic.setValue(0, clamped, panel);
			finishGuards(panel);
		}
	}

	public static void loadData(Node loader)
	{
		Node source = (Node) loader.slots[1];
		loadIndex(source);
		Node stream = (Node) source.slots[0];
		// Loading runs as a state machine: 1 seeks and picks 2 or 3, 3 reads the header, 4 reads
		// the entries, and 6 is finished. State 2 is not advanced here. A source whose resource
		// is missing has no offset table: nothing is sought, and the loader parks in state 2.
		if ((byte) loader.flag == 1 && source.slots[2] != null)
		{
			seekTo(((int[]) source.slots[2])[loader.mode], stream);
		}
		loader.slots[2] = stream;
		if ((byte) loader.flag == 1)
		{
			int next;
			if (needsDecode(loader))
			{
				next = 2;
			}
			else
			{
				next = 3;
			}
			loader.flag = (short) next;
		}
		int count = 0;
		if ((byte) loader.flag == 3)
		{
			int skip = BoardLogic.readInt(loader);
			for (int n = 0; n < skip; n++)
			{
				BoardLogic.skipEntry(loader);
			}
			int entryCount = BoardLogic.readInt(loader);
			count = entryCount;
			BoardLogic.setValue(3, entryCount, loader);
			loader.slots[4] = new Object[entryCount];
			BoardLogic.setValue(4, BoardLogic.readInt(loader), loader);
			Object[] extra = new Object[BoardLogic.getValue(4, loader)];
			loader.slots[5] = extra;
			BoardLogic.setValue(2, 0, loader);
			BoardLogic.setValue(0, 0, loader);
			loader.flag = 4;
		}
		if ((byte) loader.flag == 4)
		{
			while (BoardLogic.getValue(0, loader) < count)
			{
				((Object[]) loader.slots[4])[BoardLogic.getValue(0, loader)] = readNode((byte) 0, true, true, loader);
				BoardLogic.setValue(0, BoardLogic.getValue(0, loader) + 1, loader);
			}
			BoardLogic.setValue(1, 0, loader);
			loader.slots[5] = null;
			loader.flag = 6;
		}
		loader.slots[2] = null;
		if (visible)
		{
			Runtime.getRuntime().gc();
		}
	}

	public static void scrollToTile(int tileX, int tileY, int size, boolean immediate, Node camera)
	{
		int left = differenceIndex(tileX - (size - 1), tileY + 1);
		int top = combineIndex(tileX - (size - 1), tileY - size + 1);
		int right = differenceIndex(tileX + 1, tileY - size + 1);
		int bottom = combineIndex(tileX + 1, tileY + 1);
		// target position in 16.16 fixed point
		int targetX = left + (right - left) / 2 - 64 << 16;
		int targetY = top + (bottom - top) / 2 - 31 - 12 << 16;
		int needsScroll;
		if (camera.kind != 48)
		{
			needsScroll = 1;
		}
		else if (right - BoardLogic.highWord(camera) < 124 && left - BoardLogic.highWord(camera) > 4 && bottom - getHighWord(camera) < BoardLogic.bottom((Node) camera.slots[1]) - 4
				&& top - getHighWord(camera) > getTop((Node) camera.slots[1]) + 4)
		{
			needsScroll = 0;
		}
		else
		{
			needsScroll = 1;
		}
		if (immediate)
		{
			BoardLogic.setValue(0, targetX, camera);
			BoardLogic.setValue(1, targetY, camera);
			return;
		}
		if (needsScroll != 0)
		{
			BoardLogic.setValue(2, BoardLogic.getValue(0, camera) + (targetX - BoardLogic.getValue(0, camera) >> 1), camera);
			BoardLogic.setValue(3, BoardLogic.getValue(1, camera) + (targetY - BoardLogic.getValue(1, camera) >> 1), camera);
			BoardLogic.setFlag(camera);
		}
	}

	public static void layoutList(Node panel, Node content, boolean withFooter, Node options)
	{
		Node list = BoardLogic.nthChild(0, panel);
		Node footer = BoardLogic.nthChild(1, panel);
		Node text = ((Node[]) panel.slots[6])[0];
		copyStyle(list, text);
		BoardLogic.linkUnder(content, text);
		BoardLogic.setSize(BoardLogic.getWidth(panel), (short) BoardLogic.getHeight(panel), text);
		if (options.kind != 23)
		{
			short width = BoardLogic.getWidth(panel);
			short height = (short) BoardLogic.getHeight(panel);
			short footerHeight = (short) BoardLogic.getHeight(footer);
			short reserved;
			if (withFooter)
			{
				reserved = footerHeight;
			}
			else
			{
				reserved = 0;
			}
			int available = height - reserved;
			int lineHeight = BoardLogic.firstStat((Frame) text.slots[3]);
			int visibleLines = available / lineHeight;
			short lines = getShortAt(4, text);
			BoardLogic.setSize(width, (short) (lines * lineHeight), text);
			int overflow;
			if (lines > visibleLines)
			{
				overflow = 1;
			}
			else
			{
				overflow = 0;
			}
			options.state = (short) overflow;
			if (options.state != 0)
			{
				if (!withFooter)
				{
					visibleLines = (available - footerHeight) / lineHeight;
				}
				available = lineHeight * visibleLines;
				BoardLogic.setPosition(getLeft(footer), (short) (height - footerHeight), footer);
			}
			BoardLogic.setSize(width, (short) available, list);
			BoardLogic.checkDirty(panel);
			return;
		}
		short width = BoardLogic.getWidth(panel);
		short height = (short) BoardLogic.getHeight(panel);
		short footerHeight = (short) BoardLogic.getHeight(footer);
		short reserved;
		if (withFooter)
		{
			reserved = footerHeight;
		}
		else
		{
			reserved = 0;
		}
		int lineHeight = BoardLogic.firstStat((Frame) text.slots[3]);
		int available = height - reserved - (44 + (lineHeight - footerHeight));
		int visibleLines = available / lineHeight - 1;
		short lines = getShortAt(4, text);
		BoardLogic.setSize(width, (short) (lines * lineHeight), text);
		int overflow;
		if (lines > visibleLines)
		{
			overflow = 1;
		}
		else
		{
			overflow = 0;
		}
		options.state = (short) overflow;
		int offsetY = 22;
		if (options.state != 0)
		{
			if (!withFooter)
			{
				available -= footerHeight;
			}
			int space = available;
			available = visibleLines * lineHeight;
			// center the visible lines in the remaining space
			offsetY = 22 + (space - available) / 2;
			BoardLogic.setPosition(getLeft(footer), (short) (height - footerHeight - 2), footer);
		}
		BoardLogic.setPosition(getLeft(list), (short) (getTop(list) + offsetY), list);
		BoardLogic.setSize(width, (short) available, list);
		BoardLogic.checkDirty(panel);
	}

	public static void openRecord(Node source, byte mode, int size, boolean flag, Node record)
	{
		record.slots[2] = new byte[4];
		record.mode = mode;
		BoardLogic.setValue(3, -1, record);
		Node name = new Node(source, 10);
		record.slots[3] = name;
		switch ((byte) record.mode)
		{
			case 0:
				{
					if (BoardLogic.getValue(3, record) < 0)
					{
						Node storeName = (Node) record.slots[3];
						int recordSize = 0;
						RecordStore store = null;
						try
						{
							store = RecordStore.openRecordStore(BoardLogic.bytesToString(storeName), true);
							recordSize = store.getRecordSize(store.getNextRecordID() - 1);
						}
						catch (Throwable t) {}
						try
						{
							if (store != null)
							{
								store.closeRecordStore();
							}
						}
						catch (Throwable t) {}
						BoardLogic.setValue(3, recordSize, record);
					}
					BoardLogic.setValue(0, BoardLogic.getValue(3, record), record);
					byte[] buffer = new byte[BoardLogic.getValue(0, record)];
					record.slots[1] = buffer;
					byte[] data = BoardLogic.store((Node) record.slots[3], (byte[]) record.slots[1], 0, false);
					record.slots[1] = data;
					int length;
					if ((byte[]) record.slots[1] == null)
					{
						length = -1;
					}
					else
					{
						BoardLogic.setValue(0, ((byte[]) record.slots[1]).length, record);
						BoardLogic.setValue(3, BoardLogic.getValue(0, record), record);
						length = BoardLogic.getValue(0, record);
						BoardLogic.setValue(2, length, record);
						BoardLogic.setValue(1, getBlockSize(), record);
					}
					if (length == -1)
					{
						record.flag = 0;
						return;
					}
					// the header holds a checksum of the payload behind it
					int valid;
					if (BoardLogic.getValue(3, record) > getBlockSize())
					{
						int checksum = (int) BoardLogic.computeCrc32((byte[]) record.slots[1], getBlockSize(), BoardLogic.getValue(2, record) - getBlockSize());
						BoardLogic.setValue(1, 0, record);
						int stored = BoardLogic.readInt(record);
						BoardLogic.setValue(1, getBlockSize(), record);
						if (checksum == stored)
						{
							valid = 1;
						}
						else
						{
							valid = 0;
						}
					}
					else
					{
						valid = 0;
					}
					record.flag = (short) valid;
					return;
				}
			case 1:
			case 2:
				{
					int header = getBlockSize();
					BoardLogic.setValue(0, size + header, record);
					byte[] buffer = new byte[BoardLogic.getValue(0, record)];
					record.slots[1] = buffer;
					BoardLogic.setValue(3, header, record);
					BoardLogic.setValue(1, header, record);
					BoardLogic.setValue(2, header, record);
					record.flag = 1;
					break;
				}
			default:
				break;
		}
	}

	private static void showItemInfo(short item, Node panel)
	{
		setFirst(item, (Node) panel.slots[6]);
		Node info = BoardLogic.contentOf(panel);
		Node city = BoardLogic.getScene(BoardLogic.current());
		Node stats = getCityState(city);
		Node catalog = BoardLogic.getFirst(city);
		BoardLogic.clear((Node) info.slots[19]);
		fillItemDetails(item, info);
		int amount = BoardLogic.getValue(0, getFunds(stats));
		Node fundsLabel = ((Node[]) info.slots[26])[0];
		BoardLogic.linkUnder(BoardLogic.formatNumber(amount), fundsLabel);
		setEnabled(true, (Node) info.slots[28]);
		if (!hasExtra(stats))
		{
			if ((byte) BoardLogic.valueAt(item, 4, catalog) > 0)
			{
				BoardLogic.placeItem(new Node((Node) info.slots[22], 10), info);
			}
			else
			{
				BoardLogic.placeItem(new Node((Node) info.slots[23], 10), info);
			}
		}
		else if (!BoardLogic.reachedLimit(stats))
		{
			BoardLogic.placeItem(new Node((Node) info.slots[21], 10), info);
		}
		else
		{
			BoardLogic.placeItem(new Node(getCostNode(item, catalog), 10), info);
		}
		byte category = (byte) BoardLogic.valueAt(item, 0, catalog);
		int level = BoardLogic.clampValue(item, catalog);
		Node[] labels = (Node[]) info.slots[26];
		Node levelLabel = labels[3];
		BoardLogic.linkUnder(new Node(level, 10), levelLabel);
		setEnabled(true, labels[3]);
		setEnabled(false, labels[2]);
		setEnabled(false, labels[4]);
		setEnabled(false, (Node) info.slots[20]);
		switch (category)
		{
			case 0:
				BoardLogic.applyFrameState(9, (Node) info.slots[13]);
				break;
			case 1:
				BoardLogic.applyFrameState(12, (Node) info.slots[13]);
				break;
			case 2:
				BoardLogic.applyFrameState(11, (Node) info.slots[13]);
				break;
			default:
				break;
		}
		((short[]) panel.slots[3])[0] = item;
		BoardLogic.performAction((byte) 6, (Node) panel.slots[1]);
	}

	public static boolean updateAnimation(int elapsed, Node sprite)
	{
		if (sprite.kind != 30)
		{
			boolean changed = false;
			if ((byte) sprite.flag != 0)
			{
				BoardLogic.setValue(0, BoardLogic.getValue(2, sprite), sprite);
				BoardLogic.setValue(1, BoardLogic.getValue(3, sprite), sprite);
				if (sprite.kind != 51)
				{
					sprite.flag = 0;
				}
				else
				{
					sprite.flag = 0;
				}
				changed = true;
			}
			int moved;
			if (sprite.kind != 51)
			{
				if ((byte) sprite.mode != 0)
				{
					switch ((byte) sprite.mode)
					{
						case 1:
							// pick a new random drift once the timer runs out
							BoardLogic.setValue(6, BoardLogic.getValue(6, sprite) - elapsed, sprite);
							if (BoardLogic.getValue(6, sprite) <= 0)
							{
								BoardLogic.setValue(4, BoardLogic.randomRange((short) -8, (short) 8), sprite);
								BoardLogic.setValue(5, BoardLogic.randomRange((short) -8, (short) 8), sprite);
								BoardLogic.setValue(6, 50, sprite);
							}
							break;
						default:
							break;
					}
					moved = 1;
				}
				else
				{
					moved = 0;
				}
			}
			else
			{
				moved = 0;
			}
			if (moved != 0)
			{
				changed = true;
			}
			return changed;
		}
		boolean changed;
		if ((byte) sprite.flag == 5)
		{
			changed = false;
		}
		else
		{
			BoardLogic.setValue(2, BoardLogic.getValue(2, sprite) - elapsed, sprite);
			boolean stepped = false;
			while (BoardLogic.getValue(2, sprite) <= 0)
			{
				moveCursor((byte) sprite.flag, sprite);
				BoardLogic.setValue(2, BoardLogic.getValue(2, sprite) + 200, sprite);
				stepped = true;
			}
			changed = stepped;
		}
		return changed;
	}

	public static Node createMenu(int id, Node owner)
	{
		Node menu = null;
		Node dialog = null;
		switch (id)
		{
			case -17:
				{
					Node created = new Node(74);
					dialog = created;
					configure((byte) 15, 17, -100, -98, 50, created);
					break;
				}
			case -16:
				{
					Node created = new Node(74);
					dialog = created;
					configure((byte) 14, 17, -99, -96, 49, created);
					break;
				}
			case -14:
				{
					Node created = new Node(96);
					menu = created;
					BoardLogic.setValue(1, 13, created);
					created.mode = 7;
					break;
				}
			case -13:
				{
					Node created = new Node(142);
					menu = created;
					BoardLogic.setValue(1, 12, created);
					created.mode = 8;
					break;
				}
			case -12:
				{
					Node created = new Node(false, 130);
					menu = created;
					BoardLogic.setValue(1, 14, created);
					created.mode = 9;
					break;
				}
			case -11:
				{
					Node created = new Node(141);
					menu = created;
					BoardLogic.setValue(1, 15, created);
					created.mode = 10;
					break;
				}
			case -10:
				{
					Node created = new Node(147);
					menu = created;
					BoardLogic.setValue(1, 18, created);
					created.mode = 22;
					break;
				}
			case -9:
				{
					Node created = new Node(169);
					menu = created;
					BoardLogic.setValue(1, 11, created);
					created.mode = 6;
					break;
				}
			case -8:
				{
					Node created = new Node(50);
					menu = created;
					BoardLogic.setValue(1, 10, created);
					created.mode = 3;
					break;
				}
			case 2:
				{
					Node created = new Node(3000, 125);
					menu = created;
					BoardLogic.setValue(1, 22, created);
					created.mode = 2;
					break;
				}
			default:
				break;
		}
		if (dialog != null)
		{
			menu = dialog;
		}
		return menu;
	}

	/**
	 * Update the state bits of a slot from a random roll whose
	 * thresholds depend on the slot's lot.
	 *
	 * @param slot the slot to update
	 */
	public static void tickLot(Slot slot)
	{
		BoardLogic.setBit(24, true, slot.node);
		short random = BoardLogic.randomRange((short) 1,
											  (short) 100);
		byte screenLot = BoardLogic.levelOf(slot.value);
		if ((((screenLot == 2) && (random <= 20)) ||
			 ((screenLot == 1) && (random <= 0)) ||
			 ((screenLot == 0) && (random <= 0))))
		{
			Board.scheduleInstructions(slot);
		}

		if ((((screenLot == 2) && (random <= (20 + 10))) ||
			 ((screenLot == 1) && (random <= 80)) ||
			 ((screenLot == 0) && (random <= 100))))
		{
			Node pool = BoardLogic.getFirst(
				Board.getCityState(
					Board.getPrimary(
						BoardLogic.getScene(
							BoardLogic.current()))));
			int done = 0;
			Node chosen = null;
			int leastMemories = -1;

			// start the scan at a random entry
			short start = 0;
			if (((short[]) pool.slots[4])[2] > 0)
				start = BoardLogic.randomRange(
										   (short) 0,
										   (short) (((short[]) pool.slots[4])[2] -
													1));
			for (int t = 0; (t < ((short[]) pool.slots[4])[2]) && (done == 0);
				 t++)
			{
				Node entry = ((Node[][]) pool.slots[3])[2][(t + start) % ((short[])
																			 pool.slots[4])[2]];
				int memories = BoardLogic.getExtra(2,
													  entry);
				if (Board.isIdle(entry) &&
					((-1 == leastMemories) ?
					 (true) : (memories < leastMemories)))
				{
					chosen = entry;
					leastMemories = memories;
					if (memories == 0)
						done = 1;
				}
			}
			if (chosen != null)
				Board.setLevelAt(2,
								 1 + BoardLogic.getExtra(2, chosen), chosen);
			if (chosen != null)
			{
				BoardLogic.setBit(28, true, slot.node);
				Board.adjustValue(1, slot);
			}
		}

		if ((((screenLot == 2) && (random < 0)) ||
			 ((screenLot == 1) && (random < 50)) ||
			 ((screenLot == 0) && (random < 100))))
		{
			BoardLogic.setBit(26, true, slot.node);
			BoardLogic.setBit(28, true, slot.node);
		}
	}

	/**
	 * Process the list of worker slots for an individual pool item,
	 * attempting to assign a target to any unassigned entries. Returns
	 * <code>true</code> if all workers in the slot have been assigned.
	 *
	 * @param node the pool item node
	 * @return <code>true</code> if all workers are assigned
	 */
	private static boolean assignWorkers(Node node)
	{
		boolean result = true;
		for (int index = 0; index < BoardLogic.getValue(3, node); index++)
		{
			boolean deficit;
			Slot slot = ((Slot[])
						 node.slots[1])[index];
			// worker not yet assigned
			if (slot.target == null)
			{
				if ((slot.pending != null) ||
					(BoardLogic.hasBit(25, slot.node)))
				{
					Node chosen = null;
					Node city = BoardLogic.getFirst(
						BoardLogic.getSharedChild());

					// start the scan at a random entry
					short start = 0;
					if (((short[]) city.slots[4])[0] > 0)
						start = BoardLogic.randomRange(
												  (short) 0,
												  (short) (((short[]) city.slots[
														   4])[0] - 1));
					for (int t = 0,
						 done = 0; (t < ((short[]) city.slots[4])[0]) && (done == 0); t++)
					{
						Node entry = ((Node[][]) city.slots[3])[0][(t + start) % ((short[])
																					 city.slots[4])[0]];
						int memories = Board.getLevel(entry);
						int availableMemories = 0;
						if (Board.isIdle(entry))
							availableMemories = BoardLogic.computeLimit(
								entry) -
								Board.getCapacity(
									entry);
						if (availableMemories > 0)
						{
							chosen = entry;
							if (memories == 0)
								done = 1;
						}
					}
					if (chosen != null)
						Board.setLevelAt(1,
										 1 +
										 BoardLogic.getExtra(1, chosen), chosen);
					slot.target = chosen;
					deficit = slot.target == null;
					if (deficit)
						Board.clampToTwo(slot);
				}
				else
				{
					deficit = false;
				}
			}
			else
			{
				deficit = false;
			}

			if (deficit)
				result = false;
		}
		return result;
	}

	public static void layoutRow(Node panel, int spacing, int top,
								 boolean flag)
	{
		Node viewport = BoardLogic.nthChild(0, panel);
		Node arrows = BoardLogic.nthChild(1, panel);
		Node downNode = BoardLogic.nthChild(0, arrows);
		Node upNode = BoardLogic.nthChild(1, arrows);

		short w = BoardLogic.getWidth(panel);
		short h = Board.getY(panel);
		short upHeight = Board.getY(upNode);
		short arrowsHeight = Board.getY(arrows);
		short rowWidth = BoardLogic.getWidth(Board.getChild(0,
															   panel));

		int spaceAvailable = (h - top) - arrowsHeight;

		panel.slots[7] = downNode;
		panel.slots[8] = upNode;
		panel.slots[9] = viewport;

		int markedRows = 0;
		for (int row = 0; row < Board.getScoreAt(1, panel); row++)
		{
			Node rowNode = Board.getChild(row,
											 panel);
			if (Board.getShortAt(5,
									 rowNode) != 0)
				markedRows++;
		}

		int childHeight = Board.getY(Board.getChild(0,
													   panel)) + spacing;
		boolean partialPage = (spaceAvailable / childHeight) < markedRows;

		// Centres the up node, upHeight tall, within 11 units.
		int offset = ((11 - upHeight) / 2);

		if (partialPage)
		{
			spaceAvailable = (spaceAvailable / childHeight) * childHeight;

			BoardLogic.setPosition(Board.getLeft(
										   arrows), (short) ((h - arrowsHeight) - offset),
										   arrows);
		}

		BoardLogic.setSize(rowWidth,
								 (short) (spaceAvailable - spacing),
								 viewport);
		BoardLogic.setPosition((short) ((w - rowWidth) / 2), (short) (top),
								   viewport);

		int depth = 0;
		for (int row = 0,
			 numChildren = Board.getScoreAt(1, panel);
			 row < numChildren; row++, depth += childHeight)
		{
			Node rowNode =
				Board.getChild(row, panel);

			BoardLogic.setPosition((short) 0, (short) depth, rowNode);
			Board.propagateUp(viewport, rowNode);
		}

		BoardLogic.updateScrollPosition(panel);
	}

	/**
	 * Append each qualifying entry of the current table to the end of
	 * the short list held by the node, growing the list as needed.
	 *
	 * @param node the node holding the list
	 * @param category the category an entry must match
	 * @param flag take entries in the same group as the value instead
	 * @param value the reference value used when flag is set
	 * @param x2 not used
	 */
	public static void insertSorted(Node node, byte category, boolean flag,
									short value,
									Node x2)
	{
		Node catalog = BoardLogic.getFirst(
			BoardLogic.getScene(
				BoardLogic.current()));
		for (int i = 0; i < 15; i++)
		{
			short item = (short) ((int[]) ((Node) catalog.slots[0]).slots[
				1])[i];
			if ((!Board.hasFieldValue(item, category, catalog)) || (flag))
			{
				if (!flag)
					continue;
				Node groups = BoardLogic.getFirst(
					BoardLogic.getScene(
						BoardLogic.current()));
				if ((value == item) ||
					((Board.findValue(value, groups) !=
					  Board.findValue(item, groups))))
					continue;
			}
			int start = BoardLogic.getValue(1, node);
			if ((start < 0) || (start > BoardLogic.getValue(1,
													 node)))
				continue;
			int newLength = BoardLogic.getValue(1,
												node) + 1;
			if (BoardLogic.computeLimit(node) < newLength)
			{
				if ((newLength - BoardLogic.computeLimit(node)) <
					BoardLogic.getValue(0, node))
					newLength = (BoardLogic.computeLimit(node) +
									 BoardLogic.getValue(0, node));
				short[] grown = new short[newLength];
				for (int j = 0; j < BoardLogic.getValue(1, node);
					 j++)
					grown[j] = ((short[])
								node.slots[1])[j];
				// assign grown to the node
				node.slots[1] = grown;
			}
			// move the entries up
			for (int j = BoardLogic.getValue(1, node);
				 j > start; j--)
				((short[])
				 node.slots[1])[j] = ((short[])
									  node.slots[1])[j - 1];
			// increase the length
			BoardLogic.setValue(1,
				 BoardLogic.getValue(1, node) + 1, node);
			// fill in the element within the list
			((short[])
			 node.slots[1])[start] = item;
		}
	}

	private static void drawLayer(Node node, Node child)
	{
		short dx = (short) (child.state -
							Board.getShortAt(3, child));
		short dy = (short) (child.phase -
							Board.getShortAt(4, child));
		Board.moveBy(dx,
						 dy, node);
		if (Board.getShortAt(1,
								 child) != 0)
		{
			// clip to the intersection of both bounds
			short ax1 = (short) (node.state -
								 BoardLogic.getDepth(node));
			short ay1 = (short) (node.phase -
								 Board.getThirdValue(
									 node));
			short nodeWidth = Board.getShortAt(0, node);
			short nodeHeight = node.mode;
			int ax2 = ax1 + nodeWidth - 1;
			int ay2 = ay1 + nodeHeight - 1;
			short bx1 = Board.getShortAt(3,
											 child);
			short by1 = Board.getShortAt(4,
											 child);
			int bx2 = bx1 + Board.getShortAt(0, child) - 1;
			int by2 = by1 + child.mode - 1;

			if (ax1 > bx1)
				bx1 = ax1;
			if (ay1 > by1)
				by1 = ay1;
			if (ax2 < bx2)
				bx2 = ax2;
			if (ay2 < by2)
				by2 = ay2;
			short width = (short) (bx2 - bx1 + 1);
			short height = (short) (by2 - by1 + 1);
			if ((width > 0) && (height > 0))
			{
				// set the clip
				Board.placeRelative(
									bx1, by1, width,
									height,
									node);

				BoardLogic.processActive(node, child);

				// reset the clip
				Board.placeRelative(
									ax1, ay1,
									nodeWidth,
									nodeHeight,
									node);
			}
		}
		else
		{
			BoardLogic.processActive(node, child);
		}
		Board.moveBy((short) -dx,
						 (short) -dy, node);
	}

	private static void updateCategory(short item, Node node)
	{
		int offset = 7;
		Node catalog = BoardLogic.getFirst(
			BoardLogic.getScene(
				BoardLogic.current()));
		if (((Board.hasFieldValue(item,
							(byte) 1,
							catalog)) &&
			 Board.isNegative(item,
							  catalog)))
		{
			byte effect = (byte) BoardLogic.clampValue(
				item, catalog);
			int spin;
			switch (effect)
			{
				case 1:
					spin = 0;
					break;
				case 2:
				case 3:
					spin = 1;
					break;
				default:
					spin = -1;
			}
			BoardLogic.applyFrameState(
				spin, (Node) node.slots[12]);
		}
		else
		{
			int number = BoardLogic.clampValue(item, catalog);
			int image;
			Node iconNode = ((Node)
							node.slots[12]);
			if (number >= 5)
			{
				image = 7;
			}
			else if (number >= 3)
			{
				image = 6;
			}
			else if (number >= 1)
			{
				image = 5;
			}
			else if (number >= -2)
			{
				image = 2;
			}
			else if (number >= -4)
			{
				image = 3;
			}
			else
			{
				image = 4;
			}

			BoardLogic.applyFrameState(image, iconNode);
		}

		int row = 0;
		for (int category = 0; category < 5; category++)
		{
			// update the level information
			int level = BoardLogic.valueAt(
				item, offset + (byte) category,
				catalog);
			if (level != 0)
				BoardLogic.setLevelRow(
					row++, (byte) category, level, node);
		}

		while (row < 3)
			BoardLogic.setLevelRow(row++, (byte) 6, 0, node);

		Node pos = ((Node)
					node.slots[25]);
		Board.applyToChild(
			Board.getShortAt(7, pos), pos);
		BoardLogic.placeFirst(
			Board.getShortAt(8, pos), pos);
		BoardLogic.vibrate(1000, pos);
	}

	public static boolean isEnclosed(Node node)
	{
		Node map = (Node) node.slots[1];
		int x = BoardLogic.getValue(0, node);
		int y = BoardLogic.getValue(1, node);
		int ok = 0;
		int size = Board.getItemCount(node);
		check:
		{
			for (int offset = 0; offset < size; offset++)
			{
				if (BoardLogic.isFloor(x + 1, y - offset, map) || BoardLogic.isFloor(x - size, y - offset, map))
				{
					ok = 1;
					break check;
				}
			}
			for (int j = 0; j < size; j++)
			{
				if (BoardLogic.isFloor(x - j, y + 1, map) || BoardLogic.isFloor(x - j, y - size, map))
				{
					ok = 1;
					break check;
				}
			}
			ok = 0;
		}
		if (ok != 0)
		{
			for (int i = 0; i < size; i++)
			{
				for (int j = 0; j < size; j++)
				{
					int dx = x - j;
					int dy = y - i;
					boolean enclosed = ((Board.isInRegion(dx, dy)) &&
										!(BoardLogic.isFloor(dx, dy, map)) &&
										!(BoardLogic.isSpecialTile(dx, dy, map)) &&
										(((boolean[])
										  map.slots[1])[dx + (dy * 96)] !=
										 false));

					if (!enclosed)
						return false;
				}

			}

			return true;
		}
		return false;
	}

	public static Node pickNextSlot(int steps, Node node)
	{
		node.mode = 0;
		Board.setIntAt(0, 0, node);
		int total = 0;
		for (int space = 0; space < 3; space++)
			total += ((short[]) node.slots[4])[(byte) space];
		if (total > 0)
		{
			Board.setIntAt(0,
								BoardLogic.getParam(0, node) + steps, node);
			// The loop ends only because total is positive. It walks steps entries forward across the
			// three counted lists, skipping empty ones and wrapping from list 2 back to list 0.
			// Example: counts {2, 0, 3} and steps = 4 give 4-2 = 2 in list 1, then list 2 index 2.
			while (BoardLogic.getParam(0, node) >=
				   ((short[]) node.slots[4])[(byte) node.mode])
			{
				Board.setIntAt(0,
									BoardLogic.getParam(
										0, node) -
									((short[]) node.slots[4])[
										(byte) node.mode],
									node);
				node.mode = (byte) ((byte) node.mode + 1);
				if (3 <= (byte) node.mode)
					node.mode = (byte) 0;
			}

		}
		return ((Node[][])
				node.slots[3])[(byte) node.mode][BoardLogic.getParam(0, node)];
	}

	private static void finishPartGuards(Node node)
	{
		switch (node.kind)
		{
			case 80:
			case 32:
			case 87:
			case 104:
			case 125:
			case 50:
				break;

			case 122:
				Board.handleCommand(
					-97,
					(Node) node.slots[14]);
				break;

			case 128:
				if (node.slots[7] != null)
					Board.finishGuards(
						(Node) node.slots[7]);
				break;

			case 147:
				Board.finishGuards(
					(Node) node.slots[12]);
				Board.finishGuards(
					(Node) node.slots[11]);
				Board.finishIfActive(false, (Node) node.slots[18]);
				Board.activate(
					(Node) node.slots[13]);
				if (node.slots[7] != null)
					Board.finishGuards(
						(Node) node.slots[7]);
				break;

			default:
				Board.finishGuards(
					BoardLogic.getScene(
						BoardLogic.current()));
				break;
		}
	}

	private static void initComponent(Node parent, Node component)
	{
		BoardLogic.readBaseFields(parent, component);

		Node child = (Node) Board.readNode(
			(byte) 8, true, false,
			parent);
		component.slots[7] = child;

		child = (Node) Board.readNode(
			(byte) 8, true, false,
			parent);
		component.slots[8] = child;

		child = (Node) Board.readNode(
			(byte) 6, true, false,
			parent);
		component.slots[9] = child;

		Board.setShortAt(5,
							 (short) (Board.hasValue(parent) ? 1 : 0),
							 component);
		Board.setShortAt(6,
							 (short) (Board.hasValue(parent) ? 1 : 0),
							 component);
		Board.setScoreAt(1,
								BoardLogic.readInt(parent), component);
		Board.setScoreAt(0,
								BoardLogic.readInt(parent), component);
		Node[] children = new Node[Board.getScoreAt(0,
											  component)];
		component.slots[6] = children;

		for (int i = 0; i < Board.getScoreAt(1,
												  component); i++)
		{
			child = (Node) Board.readNode((byte) -60, true, false,
									   parent);
			((Node[])
			 component.slots[6])[i] = child;
		}

		BoardLogic.updateScrollPosition(component);
	}

	public static void linkNode(Node node, Node map)
	{
		// remove any node occupying the cells of the new one
		for (int dx = 0; dx < Board.getSize(node); dx++)
		{
			for (int dy = 0; dy < Board.getSize(node); dy++)
			{
				int cellX = Board.getX(node) - dx;
				int cellY = BoardLogic.getHeight(node) -
						 dy;
				Node foundNode = Board.findAt(
					cellX, cellY, map);
				if (foundNode != null)
				{
					Board.removeFromList(
						foundNode, (Node) map.slots[3]);
					BoardLogic.removeNode(foundNode);
				}
			}
		}

		// insert the node into the list ordered by sort key
		Node prev = (Node) map.slots[6];
		Node cur = (Node) prev.slots[0];
		int key = BoardLogic.cellIndex(node);
		for (; (cur != null) &&
			 (key >= BoardLogic.cellIndex(cur)); cur = (Node) cur.slots[0])
			prev = cur;
		prev.slots[0] = node;
		node.slots[1] = prev;
		if (cur != null)
		{
			cur.slots[1] = node;
			node.slots[0] = cur;
		}

		if ((byte) node.phase != 2)
		{
			for (int dx = 0; dx < Board.getSize(node); dx++)
			{
				for (int dy = 0; dy < Board.getSize(node); dy++)
				{
					int cellX = Board.getX(node) - dy;
					int cellY = BoardLogic.getHeight(node) -
							 dx;
					BoardLogic.setCellFlag(cellX, cellY, false, map);
				}
			}
		}

		// mark the list as changed
		map.flag = 1;
	}

	private static void removeItems(int count, Node node)
	{
		for (int n = 0; n < count; n++)
		{
			// Needs at least one live slot on every pass, so count must not exceed value 3.
			int index = BoardLogic.randomRange(
				(short) 0,
				(short) (BoardLogic.getValue(3, node) - 1));
			Slot slot = ((Slot[])
						 node.slots[1])[index];
			if (slot.pending != null)
				BoardLogic.releaseHandle(slot);
			boolean free = (slot.target == null);
			if (!free)
				Board.releaseChild(slot);
			((Slot[])
			 node.slots[1])[index] = null;
			BoardLogic.setValue(3,
								   (BoardLogic.getValue(3, node) - 1),
								   node);
			for (int i = index; i < BoardLogic.getValue(3, node); i++)
			{
				((Slot[])
				 node.slots[1])[i] = ((Slot[])
									  node.slots[1])[i + 1];
			}
			((Slot[])
			 node.slots[1])[BoardLogic.getValue(3, node)] = (new Slot());
			if ((index + 1) >= BoardLogic.getValue(
					0, node))
				BoardLogic.setValue(0,
									   (BoardLogic.getValue(0, node) - 1),
									   node);
		}
	}

	public static boolean hasPending(int bottom, Node node)
	{
		switch (node.kind)
		{
			case 7:
			case 49:
			case 79:
			case 120:
				if (BoardLogic.isStageThree(node) &&
					Board.hasValidChild(
						node))
				{
					return true;
				}

				return false;

			case 50:
			case 104:
			case 125:
				return false;

			case 90:
				// pending if any child is pending
				for (int index = 0; index < BoardLogic.getValue(0, node); index++)
				{
					if (Board.hasPending(bottom,
										 ((Node[]) node.slots[1])[index]))
						return true;
				}
				return false;

			case 107:
				return true;

			case 121:
			case 150:
				switch (bottom)
				{
					case 6:
						BoardLogic.setFlag(false, (Node) node.slots[3]);
						return true;
					case 5:
						BoardLogic.setFlag(false, (Node) node.slots[4]);
						return true;
					default:
						return false;
				}

			case 147:
				if (Board.hasPending(bottom,
									 (Node) node.slots[15]))
					return true;
				BoardLogic.secondaryOf(Board.getSubtree((Node) node.slots[14])).flag = 5;
				return false;

			default:
				return false;
		}
	}

	public static byte readByte(Node node)
	{
		if (node.kind == (short) 114)
		{
			return readByte((Node) node.slots[2]);
		}
		else if (node.kind == (short) 31)
		{
			byte[] bytes = ((byte[]) node.slots[1]);
			int index = BoardLogic.getValue(2, node);
			BoardLogic.setValue(2, index + 1, node);
			return bytes[index];
		}
		else if (node.kind == (short) 63)
		{
			byte[] bytes = ((byte[]) node.slots[1]);
			int index = BoardLogic.getValue(1, node);
			BoardLogic.setValue(1, index + 1, node);
			return bytes[index];
		}
		else
		{
			// open the next resource when the current one is used up
			if (BoardLogic.getValue(
					2, node) >= BoardLogic.getValue(
					4, node))
			{
				BoardLogic.closeStream(node);
				BoardLogic.setValue(0,
									   (BoardLogic.getValue(0,
															node) + 1),
									   node);
				BoardLogic.loadResource(
					BoardLogic.getValue(
						0, node), node);
			}

			// get a byte from the input stream
			byte[] buffer = ((byte[])
						   node.slots[1]);
			try
			{
				int count;
				do
				{
					count = ((InputStream)
							 node.slots[3]).read(buffer, 0, 1);
				}
				while (count == 0);
				if (count < 0)
				{
					throw new IOException();
				}
			}
			catch (Exception exception)
			{}

			// count the byte read from the stream
			BoardLogic.setValue(2,
								   (BoardLogic.getValue(2, node) + 1),
								   node);
			return buffer[0];
		}
	}

	/**
	 * Resize the first element of the node to fit its content.
	 */
	public static void recalcLimits(Node node)
	{
		Node element = (Node) getItem(
			1, (Node) node.slots[4]);

		boolean noFlags = false;
		int bottom;
		if (((Node) node.slots[11]).flag != 0)
		{
			bottom = 100 + 17;
		}
		else if (BoardLogic.isFlagged(
			(Node) node.slots[11]))
		{
			bottom = 100;
			BoardLogic.switchState(true,
									(Node) node.slots[13]);
		}
		else
		{
			bottom = 73;
			BoardLogic.switchState(false,
									(Node) node.slots[13]);
			noFlags = true;
		}

		short end;
		end = computeEnd(element);
		BoardLogic.setDirty(
			true, BoardLogic.current());
		Board.setShortAt(0, (short) (end + 1 - element.state),
							 element);
		// Example: y 20 and a bottom of 100 give a height of 81.
		element.mode = (short) ((short) bottom + 1 - element.phase);

		BoardLogic.checkDirty(element);
		BoardLogic.setDirty(
			true, BoardLogic.current());
		if (noFlags)
			Board.updateSelection(false,
									  node);
	}

	/**
	 * Release the resources held by the node.
	 */
	public static void finishGuards(Node node)
	{
		switch (node.kind)
		{
			// free the child node/subtree
			case 110:
				finishGuards(
					(Node) node.slots[1]);
				break;

			// free the child node
			case 138:
				if (node.flag == 0)
					finishGuards(
						(Node) node.slots[1]);
				break;

			case 124:
				if ((Node) node.slots[15] != null)
					finishIfActive(
						true, (Node) node.slots[15]);
				break;

			case 6:
				Board.finishIfActive(false, (Node) node.slots[14]);
				break;

			case 121:
				if ((Node) node.slots[8] != null)
					Board.finishIfActive(
						false, (Node) node.slots[8]);
				break;

			case 150:
				break;

			default:
				Board.setEnabled(false, (Node) node.slots[3]);
				Board.setEnabled(false, (Node) node.slots[5]);
				Board.finishIfActive(false, (Node) node.slots[7]);
				Board.finishIfActive(false, (Node) node.slots[8]);
		}
	}

	/**
	 * Apply the pending changes of the node, if there are any.
	 *
	 * @param node the node
	 */
	public static void refreshWorker(Node node)
	{
		if (node.kind != (short) 122)
		{
			return;
		}
		else if (BoardLogic.primaryValue((Node) BoardLogic.current()
														.slots[10]) != 1)
		{
			return;
		}
		else
		{
			Node changes = ((Node)
							((Node)
							 node.slots[10]).slots[1]);
			if (BoardLogic.primaryValue(changes) != 0)
			{
				Node panel = BoardLogic.getPanel(node);
				writeNode(enableChild(0, changes), panel);
				Board.applyConnection(
					BoardLogic.getScene(node));
				if (BoardLogic.hasPending(changes))
				{
					BoardLogic.setValue(2,
										   4, changes);
					BoardLogic.setValue(1,
										   4, changes);
					Node buffer = new Node((Node) changes.slots[4], (byte) 1,
												  Board.getItemCount(
													  changes), 63);
					changes.slots[3] = buffer;
					BoardLogic.tick(0, 0, (Node) changes.slots[1]);
				}
				else
				{
					BoardLogic.setValue(2, 3, changes);
				}
				return;
			}
		}
		return;
	}

	/**
	 * Initialize the node.
	 */
	public static void initialize(Node node)
	{
		BoardLogic.setFlag(node);
		Board.setShortAt(2, (short) -1, node);

		// scratch buffer
		node.slots[9] = (new short[26]);

		Board.setShortAt(6, (short) 1, node);
		Board.setScoreAt(1, 0, node);

		Board.setShortAt(8, (short) 1, node);
		Board.setShortAt(9, (short) 0, node);

		Node data = new Node(
			132);
		node.slots[8] = data;
		boss.slots[1] =
			node;
		node.slots[6] = node;

		short[] bounds = (short[]) primaryNode
								.slots[1];
		Board.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], node);

		Board.setRemap(22, 6,
							   node);
		Board.setRemap(23, 6, node);
		Board.setRemap(20, 5, node);
		Board.setRemap(24, 5, node);
		Board.setRemap(25, 6, node);
	}

	public static void setEnabled(boolean flag, Node node)
	{
		switch (node.kind)
		{
			case 34:
				Node instruction = (Node)
								   getItem(
									   0, (Node) ((Node)
												  node.slots[0]).slots[1]);
				if (flag)
					Board.propagateUp(
						BoardLogic.current(), instruction);
				else
					Board.propagateUp(null, instruction);
				node.flag = (short) (flag ? 1 : 0);
				break;

			case 124:
				Board.setEnabled(flag,
									 (Node) node.slots[14]);
				break;

			default:
				if (node.flag != (flag ? 1 : 0))
				{
					node.flag = (short) (flag ? 1 : 0);
					if ((node.kind == 4) &&
						(BoardLogic.isActive(node)) &&
						(getShortAt(1, node) != 0))
					{
						BoardLogic.setDirty(
							true, BoardLogic.current());
					}
					BoardLogic.setDirty(
						true, BoardLogic.current());
				}
				break;
		}
	}

    /**
     * Draws count bytes of text from buf, starting at start, with the glyph metrics of the font.
     * A negative count draws up to the end of the text. Line breaks and control bytes are skipped.
     */
    private static void drawText(Node context, Node buf,
            short px, short py, int start, int count, Frame fontRes)
    {
        Frame charFont = fontRes.prefix;
        Table stateRes = fontRes.table;
        int first = 1, remaining = count;
        // A negative count means "to the end": the length runs from start to the first zero byte.
        if (count < 0) remaining = indexOfZero((byte[])buf.slots[0]) - start;
        if (remaining == 0) return;
        do
        {
            byte ch = ((byte[])buf.slots[0])[start++];
            if (ch!=(byte)10 && ch!=(byte)13 && ch!=0x1F && ch!=0x1D)
            {
                int glyph = mapFrame(ch, charFont);
                if (glyph!=0xFF)
                {
                    short drawX = px;
                    // Each glyph has 8 shorts of metrics, so glyph 2 uses metrics[20] as offset and
                    // metrics[22], metrics[23] as size.
                    short[] metrics = stateRes.values;
                    // the first glyph is shifted left by its own offset
                    if (first!=0) drawX = (short)(px - metrics[(glyph << 3) + 4]);
                    drawFrame(glyph, context, drawX, py, metrics[(glyph << 3) + 6], metrics[(glyph << 3) + 7], false, false, stateRes);
                    px = (short)(drawX + metrics[(glyph << 3) + 6] + metrics[(glyph << 3) + 4]);
                    first = 0;
                }
            }
        }
        while(--remaining!=0);
    }

    public static void loadIndex(Node source)
    {
        // Decode binary index data
        if ((Node)source.slots[0]!=null) return;
        Node dialog = new Node((Node)source.slots[1], 154);
        source.slots[0] = dialog;
        // A missing resource has no table; loadData then seeks nothing and parks its loaders.
        if (!BoardLogic.hasData(dialog)) return;
        Node reader = new Node(114);
        reader.slots[2] = (Node)source.slots[0];
        BoardLogic.readInt(reader);
        BoardLogic.readInt(reader);
        short count = readShort(reader);
        source.slots[2] = new int[count+1];
        for (int i = 0; i < count; i++)
        {
            int value = BoardLogic.readInt(reader);
            ((int[])source.slots[2]) [(i)] = value;
        }
    }

    /**
     * Lays out the header, the indicator and the two content regions of the card.
     */
    public static void layoutRegions(Node card)
    {
        Node root = (Node)card.slots[1];
        short w = BoardLogic.getWidth(root);
        short h = getY(root);
        int headerX = 0;
        short headerW = 0;
        int headerH = 0;
        if (card.mode!=0) {
            BoardLogic.setPosition(getLeft(root), getTop(root), root);
            headerX = 12;
            headerW = (short)(w - 24);
            headerH = 22;
        }
        int indicatorW = 0, indicatorH = 0;
        short indicatorX = 0, indicatorY = 0;
        if (card.flag!=0) {
            indicatorW = 29;
            indicatorH = 11;
            indicatorX = (short)((w - 29) / 2);
            indicatorY = (short)(h - 11);
        }
        short scrollY = (short)(headerH / 2);
        short scrollH = (short)(h - (headerH + indicatorH) / 2);
        setBounds((short)headerX, (short)0, headerW, (short)headerH, ((Node[])card.slots[2])[0]);
        setBounds(indicatorX, indicatorY, (short)indicatorW, (short)indicatorH, ((Node[])card.slots[2])[1]);
        setBounds((short)0, scrollY, w, scrollH, ((Node[])card.slots[2])[3]);
        setBounds((short)0, scrollY, w, scrollH, ((Node[])card.slots[2])[2]);
    }

    /**
     * Releases the nodes held in slots 4, 5 and 6 and clears those slots.
     */
    private static void releaseResources(Node page) {
        Node held = (Node) page.slots[6];
        if (held != null)
        {
            BoardLogic.attachTo(null, (Node)page.slots[6]);
            page.slots[6] = null;
        }
        held = (Node) page.slots[5];
        if (held != null)
        {
            propagateUp(null, (Node)page.slots[5]);
            page.slots[5] = null;
        }
        held = (Node) page.slots[4];
        if (held != null)
        {
            for (int i = 0; i < getScoreAt(1, (Node)page.slots[4]); i++)
                propagateUp(null, getChild(i, (Node)page.slots[4]));
            setScoreAt(1, 0, (Node)page.slots[4]);
            page.slots[4] = null;
        }
    }

    /**
     * Releases the detail of a collapsed panel, or updates the enabled state
     * of the buttons of a scroll card.
     */
    public static void refreshState(Node panel) {
        if (panel.kind != 14) // 0x0E = scroll card
        {
            if (panel.flag!=0) {
                finishGuards((Node)panel.slots[1]);
                panel.flag = 0;
                recalcLimits((Node)panel.slots[2]);
            }
        } else {
            for (int i = 0; i <= 2;i++)
            {
                Node button = ((Node[])panel.slots[12])[i];
                boolean flag;
                if ((flag=getShortAt(5, panel)==(short)0)==true)
                    flag=true;
                else
                    flag=false;
                setEnabled(flag, button);
            }
            for (int i=4; i<=6; i++)
                setEnabled(getShortAt(5, panel)!=(short)0, ((Node[])panel.slots[12])[i]);
            setEnabled(getShortAt(5, panel) != (short)0 && getShortAt(6, panel) != (short)0, ((Node[])panel.slots[12])[6]);
        }
    }

    public static void updateToggles(Node page) {
        Node panel = BoardLogic.getPanel(BoardLogic.current());
        Node header = getHeaderBlock(BoardLogic.current());
        Node toggle = (Node)getItem(2, (Node)page.slots[4]);
        int state;
        if (BoardLogic.isSoundOn(panel) == true)
            state = 1;
        else
            state = 0;
        BoardLogic.initPair(toggle, state, -82, false);
        clearHandler(header);
        toggle = (Node)getItem(3, (Node)page.slots[4]);
        if (BoardLogic.isVibrationOn(panel) == true)
            state = 1;
        else
            state = 0;
        BoardLogic.initPair(toggle, state, -92, false);
        BoardLogic.reflowNode(BoardLogic.getCache());
        short empty=BoardLogic.getRemap(0, page);
        layoutRow((Node)page.slots[7], 0, 14, empty!=(short)0);
        runChildOpcodes(page);
    }

    public static void refreshView(Node page) {
        rebuildOverlay(page);
        BoardLogic.updateScrollPosition((Node) page.slots[7]);
        Node stage  = BoardLogic.getStage(BoardLogic.current());
        Node layer  = createLayer(30, stage);
        Node pages    = (Node) layer.slots[1];
        Node img      = (Node) getItem(BoardLogic.getValue(10, page), pages);
        page.slots[8] = img;
        Node turnImg  = (Node) getItem(BoardLogic.getValue(7, page), pages);
        initBindings((Node)page.slots[7], turnImg, true, (Node)page.slots[9]);
        markTree(layer, stage);
    }

    /**
     * Moves the read position of a paged resource stream to the given item.
     * An index past the end moves to the end of the last page.
     */
    public static void seekTo(int index, Node ctx) {
        if(ctx.kind == 31) // 0x1F = frame element (destination)
        {
            BoardLogic.setValue(2, (short)index, ctx);
        } else {
            int count = getItemCount(ctx);
            int pageSize = BoardLogic.getValue(3, ctx);
            int pageIndex;
            int step;
            if(index >= count)
            {
                pageIndex = (count-1)/pageSize;
                step = count - pageIndex * pageSize;
            } else {
                pageIndex = index / pageSize;
                step = index % pageSize;
            }
            // reuse the open page when the target lies ahead of the current position
            if(pageIndex == BoardLogic.getValue(0, ctx) && step >= BoardLogic.getValue(2, ctx))
            {
                step -= BoardLogic.getValue(2, ctx);
            }
            else
            {
                BoardLogic.setValue(0, pageIndex, ctx);
                BoardLogic.closeStream(ctx);
                BoardLogic.loadResource(BoardLogic.getValue(0, ctx), ctx);
            }

            int skippedCount = 0;
            int n = -1;
            try
            {
                while (skippedCount < step && n != 0)
                {
                    n = (int)((InputStream)ctx.slots[3]).skip(step - skippedCount);
                    skippedCount += n;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            BoardLogic.setValue(2, BoardLogic.getValue(2, ctx) + skippedCount, ctx);
        }
    }

    public static boolean toggleSelection(int content, boolean deselect, Node list)
    {
        if(content == 0) return false;
        int mapped = BoardLogic.remap(content, list);
        int cached = getScoreAt(1, list);
        Node focused = (Node)list.slots[6];
        // deselect true deselects; score 1 holds the current selection.
        if(deselect)
        {
            if(cached == content)
            {
                setScoreAt(1, 0, list);
                BoardLogic.broadcast(focused, -122, mapped, focused);
            }
            else if(getShortAt(8, list) != 0)
                toggleSelection(cached, true, list);
        }
        else if (cached != 0)
        {
            toggleSelection(cached, true, list);
            if(getShortAt(8, list) == 0)
                toggleSelection(content, false, list);
        }
        else
        {
            setScoreAt(1, content, list);
            setScoreAt(0, Integer.MAX_VALUE, list);
            BoardLogic.broadcast(focused, -121, mapped, focused);
            if((Node)list.slots[6] == focused)
                BoardLogic.broadcast(focused, -120, mapped, focused);
        }
        return true;
    }

    /**
     * Removes child from the child list of a list node (kind 90), filling the gap
     * with the last child; other nodes pass the call on and refresh themselves.
     */
    public static void removeChild(Node child, Node list)
    {
        Node part;
        if(list.kind != 90)
        {
            removeChild(child, (Node)(list.slots[15]));
            part = (Node)(list.slots[18]);
            BoardLogic.resetState(part);
            part = (Node)(list.slots[13]);
            activate(part);
            return;
        }
        for(int i = 0; i < BoardLogic.getValue(0, list); i++)
        {
            if(child== ((Node[])list.slots[1])[i])
            {
                BoardLogic.setValue(0, BoardLogic.getValue(0, list)-1, list);
                ((Node[])list.slots[1])[i] = ((Node[])list.slots[1])[BoardLogic.getValue(0, list)];
                ((Node[])list.slots[1])[BoardLogic.getValue(0, list)] = null;
            }
        }
    }

    public static void rebuildOverlay(Node page) {
        runChildOpcodes(page);

        if(page.phase == 0) return;

        Node overlay     = BoardLogic.getOverlay(BoardLogic.current());
        Node parent   = getParent(page);

        BoardLogic.setParent(parent, (Node)overlay.slots[3]);
        propagateUp(parent, (Node)overlay.slots[3]);
        BoardLogic.rotateNode((Node)overlay.slots[3]);

        BoardLogic.setParent(parent, (Node)overlay.slots[5]);
        propagateUp(parent, (Node)overlay.slots[5]);
        Node compiler = (Node)overlay.slots[2];
        BoardLogic.compileNode(compiler, (Node)overlay.slots[5]);
        BoardLogic.compileNode(compiler, (Node)overlay.slots[3]);
        BoardLogic.rotateNode((Node)overlay.slots[5]);
        finishIfActive(true, (Node)overlay.slots[7]);
        finishIfActive(true, (Node)overlay.slots[8]);
    }

    /**
     * Expands or collapses a panel (kind 124) by resizing its box, keeping its bottom edge;
     * other nodes pass the call on and release their detail.
     */
    public static void setExpanded(boolean collapsed, Node panel) {
        if(panel.kind != 124)
        {
            setExpanded(collapsed, (Node)(panel.slots[1]));
            finishGuards(panel);
            recalcLimits((Node)(panel.slots[2]));
            if(collapsed == false)
            {
                BoardLogic.setValue(1, 30000, panel);
            }
            return;
        }
        if((collapsed ? 1 : 0) != getShortAt(5, panel))
        {
            Node box = getParent(((Node[])panel.slots[7])[0]);
            setShortAt(5, (short)(collapsed ? 1 : 0), panel);
            short x = getLeft(box);
            short y = getTop(box);
            short w = BoardLogic.getWidth(box);
            short h = getY(box);
            int newH;
            if(collapsed)
                newH = 17;
            else
                newH = 44;
            BoardLogic.setSize(w, (short)newH, box);
            BoardLogic.setPosition(x, (short)(y + h - newH), box);
            setShortAt(1, (short)(collapsed ? 1 : 0), box);
        }
    }

    /**
     * Moves the cursor one step in the given direction (0 up, 1 right, 2 down, 3 left),
     * skipping cells of the node already selected, and places it if the cell is free.
     */
    public static boolean moveCursor(byte dir, Node ctx) {
        int col = BoardLogic.getValue(0, ctx);
        int row = BoardLogic.getValue(1, ctx);
        boolean moved = false;
        Node hit = null;
        do
        {
            switch (dir)
            {
                case 0:  row--; break;
                case 1:  col += 1; break;
                case 2:  row++; break;
                case 3: col -= 1; break;
                default:
                    break;
            }
            if (isValidAndActive(ctx))
                hit = findAt(col, row, (Node)ctx.slots[1]);
        }
        while (isValidAndActive(ctx) && hit == (Node)ctx.slots[2] && BoardLogic.fits(col, row, ctx));
        int size = getItemCount(ctx);
        if (isCollapsed(ctx))
            size = 1;
        if (BoardLogic.fits(col, row, ctx) && canPlace(col, row, size, (Node)ctx.slots[1]))
        {
            setPair(col, row, ctx);
            moved = true;
        }
        return moved;
    }

    /**
     * Returns the number of items of a node, depending on its kind.
     */
    public static int getItemCount(Node node) {
        short kind = node.kind;
        if (kind != 30) {
            if (kind != 31) {
                if (kind != 137) {
                    return BoardLogic.getValue(1, node);
                }
                int total=8;
                for (int i = 0; i < BoardLogic.getValue(0, node); i++)
                    total += getItemCount(((Node[])node.slots[2])[i]);
                return total;
            }
            return 1 + BoardLogic.getValue(0, node);
        }
        int count;
        if (isOn(node)) {
            Node selection = BoardLogic.getSelection(BoardLogic.getScene(BoardLogic.current()));
            Node table = BoardLogic.getFirst(BoardLogic.getScene(BoardLogic.current()));
            count = findValue(getShortAt(0, selection), table);
        }
        else if(isValidAndActive(node))
            count = getSize((Node)node.slots[2]);
        else
            count = 1;
        return count;
    }

    /**
     * Fills a rectangle, or only its edges that lie inside the clip area;
     * x/y are offset by getShortAt(1,ctx)/getShortAt(2,ctx).
     */
    private static void fillClippedRect(short x, short y, short w, short h,
            boolean filled, int red, int green, int blue, Node ctx)
    {
        ((Graphics)ctx.slots[2]).setColor(red, green, blue);
        x = (short)(x + getShortAt(1, ctx));
        y = (short)(y + getShortAt(2, ctx));
        if (!filled) {
            if (ctx.phase <= y) {
                BoardLogic.fillClippedRect(x, y, w, (short)1, ctx);
            }
            if (ctx.state <= x) {
                BoardLogic.fillClippedRect(x, y, (short)1, h, ctx);
            }
            if (ctx.phase + ctx.mode >= y + h) {
                BoardLogic.fillClippedRect(x, (short)(y + h - 1), w, (short)1, ctx);
            }
            if (ctx.state + getShortAt(0, ctx) >= x + w) {
                BoardLogic.fillClippedRect((short)(x + w - 1), y, (short)1, h, ctx);
                return;
            }
        } else {
            BoardLogic.fillClippedRect(x, y, w, h, ctx);
        }
    }

    /**
     * Draws the tile at (col, row) of the isometric grid with the frame table of its bank.
     */
    private static void drawCell(Node context, int col, int row, int offsetX, int offsetY, Node board) {
        int x = col * 8 - row * 4 - offsetX;
        int y = col * 2 + row * 8 - offsetY;
        byte tile = getTile(col, row, (Node)board.slots[6]);
        byte bank = BoardLogic.getBank(tile, board);
        int idx;
        if (bank == 0)
            idx = tile - 0;
        else if (1 == bank)
            idx = tile - 30;
        else
            idx = -1;
        if (idx != -1)
            drawFrame(idx, context, (short)x, (short)y, (short)0, (short)0, false, false, ((Table[])board.slots[4])[bank]);
    }

    /**
     * Replaces the sound attached to the node's frame, releasing the old one
     * and storing the new one in the first free entry of the sound list.
     */
    public static void setSound(Frame clip, Node node) {
        Frame owner = (Frame)node.slots[0];
        if (owner.linked != null)
        {
            Frame old = owner.linked;
            initSounds();
            int index = old.soundSlot;
            Sound sound = (Sound)entries.elementAt(index);
            if (sound != null)
            {
                sound.release();
                entries.setElementAt(null, index);
            }
        }
        owner.linked = clip;
        if (owner.linked != null)
        {
            Frame current = owner.linked;
            initSounds();
            int index = -1;
            Sound sound = new Sound(current.bytes, 1);
            for(int n = 0;n<entries.size();n++)
            {
                if (entries.elementAt(n) == null)
                {
                    entries.setElementAt(sound, n);
                    index = n;
                    break;
                }
            }
            if (index == -1)
            {
                entries.addElement(sound);
                index = entries.size() - 1;
            }
            current.soundSlot = index;
        }
    }

    /**
     * Returns the node that is actually shown for node: the selected child of a
     * progress bar (kind 168) or the alternative node of a divider (kind 26).
     */
    public static Node resolveActive(Node node)
    {
        short kind = node.kind;
        if(kind != 168) // 0xA8 = progress bar
        {
            if(kind != 26) // 0x1A = divider
            {
                return node;
            }
            if(getShortAt(5, node) != 0 && (Node)node.slots[5] != null)
                node = (Node)node.slots[5];
            return node;
        }
        if(getScoreAt(2, node) != -1)
        {
            int index = getScoreAt(2, node);
            node = resolveActive(((Node[])node.slots[6])[index]);
        }
        return node;
    }

    /**
     * Reads len bytes into buf at off, moving on to the next page of the resource
     * whenever the current one is used up.
     */
    public static int readFully(byte[] buf, int off, int len, Node src) {
        int remaining = len;
        int end = off + len;
        do
        {
            int available = BoardLogic.getValue(4, src) - BoardLogic.getValue(2, src);
            if (available <= 0)
            {
                BoardLogic.closeStream(src);
                BoardLogic.setValue(0, BoardLogic.getValue(0, src) + 1, src);
                BoardLogic.loadResource(BoardLogic.getValue(0, src), src);
                available = BoardLogic.getValue(4, src);
            }
            int chunk = available;
            if (remaining < available)
                chunk = remaining;
            read: {
                try {
                    int copied = 0;
                    do {
                        copied += ((InputStream) src.slots[3]).read(buf, end - remaining + copied, chunk - copied);
                        if (copied == chunk) break read;
                    } while (copied >= 0);
                    throw new IOException();
                } catch (Exception e) {}
            }
            BoardLogic.setValue(2, BoardLogic.getValue(2, src) + chunk, src);
            remaining -= chunk;
        } while (remaining > 0);
        return len;
    }

    /**
     * Removes node from the one of the three lists of src it belongs to,
     * moving the last entry of that list into its place.
     */
    private static void removeFromList(Node node, Node src)
    {
        int listIndex = 3;
        if (hasFieldValue(node.state, (byte)0, (Node)node.slots[3]))
            listIndex = 0;
        else if (isKindOne(node))
            listIndex = 1;
        else if (isKindTwo(node))
            listIndex = 2;
        short count = ((short[])src.slots[4])[listIndex];
        int i = 0;
        Node[][] lists = (Node[][])src.slots[3];
        for (; lists[listIndex][i] != node; i++) {}
        short last = (short)(count - 1);
        lists[listIndex][i] = lists[listIndex][last];
        lists[listIndex][last] = null;
        ((short[])src.slots[4])[listIndex] = last;
    }

    /**
     * Resets the level values of a node and, for containers, of all their children.
     */
    private static void resetDirtyFlags(Node node) {
        short kind = node.kind;
        if (kind != 159)
        {
            if (kind != 109)
            {
                if (kind != 103)
                {
                    if (kind != 172)
                        return;
                    setLevelAt(2, BoardLogic.getExtra(1, node), node);
                    setLevelAt(1, 0, node);
                    return;
                }
                resetDirtyFlags((Node)(node.slots[0]));
                return;
            }
            setLevelAt(2, 0, node);
            return;
        }
        // 159 = container palette
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < ((short[])node.slots[4])[i]; j++)
                resetDirtyFlags(((Node[][])node.slots[3])[i][j]);
        }
    }

    /**
     * Sizes content to an even width and attaches a new scroller to ctx when it is
     * wider than its linked frame.
     */
    public static void fitContent(Node content, Node ctx) {
        if ((Node)ctx.slots[6] != null)
        {
            BoardLogic.attachTo(null, (Node)ctx.slots[6]);
            ctx.slots[6] = null;
        }
        Node scroller = new Node(false, 77);
        ctx.slots[6] = scroller;
        Node frame = getParent(content);
        updateAlign(content);
        short w = BoardLogic.getWidth(content);
        BoardLogic.setSize((short)(w + w % 2), getY(content), content);
        if (w <= BoardLogic.getWidth(frame))
        {
            setBounds((short)0, (short)0, BoardLogic.getWidth(frame), getY(frame), content);
            BoardLogic.attachTo(null, (Node)ctx.slots[6]);
            return;
        }
        BoardLogic.setPosition((short)0, (short)0, content);
        BoardLogic.attachTo(frame, (Node)ctx.slots[6]);
    }

    /**
     * Returns the node at (x, y), searching ctx and then its parents;
     * a node of kind 167 searches from its first child.
     */
    public static Node findAt(int x, int y, Node ctx) {
        if (ctx.kind != 167)
        {
            if (hitTest(x, y, ctx) == false)
            {
                if ((Node)ctx.slots[0] == null)
                    ctx = null;
                else
                    ctx = findAt(x, y, (Node)ctx.slots[0]);
            }
            return ctx;
        }
        Node first = (Node)((Node)ctx.slots[6]).slots[0];
        Node result;
        if (first != null)
            result = findAt(x, y, first);
        else
            result = null;
        return result;
    }

    /**
     * Queues an input event of the given type, the key code in the low 32 bits
     * and the type in the high ones, unless the queue is full.
     */
    public static void queueEvent(int keyCode, int type, simcitysocieties app) {
        // A resume event (type 4) is taken even while paused or suspended; once one is pending
        // (busy), every later event is dropped.
        if (!app.paused && !app.suspended || type == 4) {
            if (app.busy) {
                return;
            }
            switch (type) {
                case 0:
                case 1:
                    if (app.pauseRequested) {
                        app.pauseRequested = false;
                        if (type == 1 && app.pendingId != 0) {
                            app.pendingId = type;
                            return;
                        }
                    }
                    break;
                case 2:
                    app.paused = true;
                    synchronized (app.eventQueue) {
                        app.queueSize = 0;
                    }
                    break;
                case 4:
                    app.busy = true;
                    break;
                default:
                    break;
            }
            // Plain key events stop at 5 queued entries and others at 6, leaving room for pause
            // and resume (type 2 and 4) up to 8, so eventQueue must hold at least 8 entries.
            int accepted = 1;
            synchronized (app.eventQueue) {
                switch (type) {
                    case 0:
                        if (app.queueSize >= 5) {
                            accepted = 0;
                        }
                        break;
                    case 2:
                    case 4:
                        if (app.queueSize >= 8) {
                            accepted = 0;
                        }
                        break;
                    default:
                        if (app.queueSize >= 6) {
                            accepted = 0;
                        }
                        break;
                }
                if (accepted != 0) {
                    app.pendingId = type;
                    app.eventQueue[app.queueSize++] = keyCode & 0xffffffffL | (long) type << 32;
                }
            }
        }
    }

    public static boolean canProceed(Node node) {
        int ok = 1;
        Node header = (Node)getHeaderBlock(BoardLogic.current()).slots[1];
        // With no node in header slot 2 only node's own layer and children are checked.
        if ((Node)header.slots[2] != null)
        {
            if ((Node)header.slots[2] != null && BoardLogic.isPure((Node)header.slots[2]))
                ok = 1;
            else
                ok = 0;
        }
        if (BoardLogic.allChildrenDone(node) && ok != 0)
            return true;
        return false;
    }

    /**
     * Reads the position, size and visibility flag of target from src.
     */
    public static void readBounds(Node src, Node target) {
        target.state = readShort(src);
        target.phase = readShort(src);
        setShortAt(0, readShort(src), target);
        target.mode = readShort(src);
        int visible;
        if ((readByte(src) & 1) != 0)
            visible = 1;
        else
            visible = 0;
        target.flag = (short)visible;
    }

    private static void bindSlots(Node node) {
        Node source = (Node)((Node)node.slots[2]).slots[1];
        Node first = (Node)getItem(0, source);
        node.slots[7] = first;
        Node second = (Node)getItem(BoardLogic.getParam(1, node), source);
        node.slots[5] = second;
        Node third = (Node)getItem(BoardLogic.getParam(3, node), source);
        node.slots[6] = third;
    }

    /**
     * Frees the sprites and the nodes held by a closed context.
     */
    private static void unloadSprites(Node context)
    {
        for(int n = 0; n < getCountAt(0, context); n++)
            resetFields(((Node[])context.slots[8])[n]);
        if ((Node)context.slots[11] != null)
        {
            propagateUp(null, (Node)context.slots[11]);
            context.slots[11] = null;
        }
        propagateUp(null, context);
        Node stage = BoardLogic.getStage(BoardLogic.current());
        markTree((Node)context.slots[9], stage);
        context.slots[9] = null;
        context.slots[10] = null;
        context.slots[7] = null;
    }

    public static void initBindings(Node list, Node source, boolean flag, Node target) {
        Node first = BoardLogic.nthChild(0, list);
        Node pair = BoardLogic.nthChild(1, list);
        Node left = BoardLogic.nthChild(0, pair);
        Node right = BoardLogic.nthChild(1, pair);
        list.slots[7] = left;
        list.slots[8] = right;
        list.slots[9] = first;
        layoutList(list, source, flag, target);
    }

    public static int getLevelValue(byte kind, byte level) {
        int value = -1;

        switch (level) {
        case 0:
            if (kind == 0)
                value = -100;
            else if (kind == 1)
                value = 0;
            else
                value = 0;
            break;
        case 1:
            if (kind == 0)
                value = -85;
            else if (kind == 1)
                value = 50;
            else
                value = 5;
            break;
        case 2:
            if (kind == 0)
                value = -55;
            else if (kind == 1)
                value = 70;
            else
                value = 10;
            break;
        case 3:
            if (kind == 0)
                value = -20;
            else if (kind == 1)
                value = 90;
            else
                value = 90;
            break;
        case 4:
            if (kind == 0)
                value = 21;
            else if (kind == 1)
                value = 100;
            else
                value = 100;
            break;
        case 5:
            if (kind == 0)
                value = 56;
            else if (kind == 1)
                value = 100;
            else
                value = 100;
            break;
        case 6:
            if (kind == 0)
                value = 86;
            else if (kind == 1)
                value = 100;
            else
                value = 100;
            break;
        default:
            break;
        }

        return value;
    }

    public static void releaseBuffers(Node record) {
        if ((byte)record.mode != 0) {
            int crc = (int)BoardLogic.computeCrc32((byte[])record.slots[1], getBlockSize(), BoardLogic.getValue(2, record) - getBlockSize());

            BoardLogic.setValue(1, 0, record);
            writeInt(crc, record);
            BoardLogic.store((Node)record.slots[3], (byte[])record.slots[1], BoardLogic.getValue(2, record), true);
        }

        record.slots[1] = null;
        record.slots[3] = null;
    }

    private static final void removeHead(Node list) {
        Node head =  (Node)list.slots[2];

        if (head == null) {
            return;
        } else if (head == (Node)list.slots[1]) {
            // List will be empty
            list.slots[2] = null;
            list.slots[1] = null;
        } else {
            // List will have at least one more entry
            list.slots[2] = (Node)head.slots[1];
            head.slots[1] = null;
        }

        BoardLogic.setValue(2, BoardLogic.getValue(2, head) - 1, head);
        BoardLogic.setValue(0, BoardLogic.getValue(0, list) - 1, list);
    }

    public static final void moveBy(short dx, short dy, Node node) {
        short kind;

        if ((kind = node.kind) == 166 || kind == 46) {
            setShortAt(1, (short)(getShortAt(1, node) + dx), node);
            setShortAt(2, (short)(getShortAt(2, node) + dy), node);
        } else {
            setShortAt(3, (short)(getShortAt(3, node) + dx), node);
            setShortAt(4, (short)(getShortAt(4, node) + dy), node);
            BoardLogic.setDirty(true, BoardLogic.current());
        }
    }

    public static final int getNeighborOffsets(int cellType, int[] offsets, Node dummy) {
        int count = 0;

        switch (cellType) {
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 20:
        case 22:
            offsets[0] = 28;
            offsets[1] = 30;
            count = 3;
            offsets[2] = 26;
            break;
        case 18:
            offsets[0] = 28;
            offsets[1] = 31;
            count = 3;
            offsets[2] = 27;
            break;
        case 19:
            offsets[0] = 28;
            count = 2;
            offsets[1] = 29;
            break;
        case 21:
            offsets[0] = 28;
            offsets[1] = 27;
            offsets[2] = 7;
            offsets[3] = 28;
            offsets[4] = 31;
            count = 6;
            offsets[5] = 27;
            break;
        case 23:
        case 24:
            offsets[0] = 28;
            count = 2;
            offsets[1] = 31;
            break;
        case 25:
            break;
        case 26:
        case 27:
            count = 1;
            offsets[0] = 25;
            break;
        case 28:
            count = 1;
            offsets[0] = 9;
            break;
        case 30:
            count = 1;
            offsets[0] = 29;
            break;
        case 31:
            count = 1;
            offsets[0] = 29;
            break;
        default:
            return 0;
        }

        return count;
    }

    public static final void relink(Node target, Node node) {
        Node list = (Node)node.slots[2];

        if (((Node)list.slots[3]) != ((Node)list.slots[4])) {
            if (node != target)  {
                // Unlinking first keeps findPredecessor from landing on node itself.
                BoardLogic.unlinkNode(node, list);
                Node previous = findPrevious(target, list);
                // Insert before the target
                node.slots[1] = target;
                if (previous != null)
                    previous.slots[1] = node;
                else
                    // Target was first element
                    list.slots[4] = node;
            }
        }

        BoardLogic.setDirty(true, BoardLogic.current());
    }

    public static final void selectItem(int index, boolean fromUser, Node list) {
        int previous;
        Node entry;

        if ((previous = getScoreAt(2, list)) == index) {
            return;
        }

        setScoreAt(2, index, list);

        if (previous >= 0) {
            entry = ((Node[])list.slots[6])[previous];
            setHighlighted(false, entry);
        }

        entry = ((Node[])list.slots[6])[index];
        moveRelative(entry, false, (Node)list.slots[9]);
        setHighlighted(true, entry);
        BoardLogic.updateArrowStates(list);

        if (fromUser) {
            BoardLogic.linkInto(entry);
        }

        setScoreAt(3, getScoreAt(2, list), list);
    }

    public static final void refreshTitledScreen(Node list) {
        int offset = BoardLogic.getValue(10, list);
        Node item = (Node)getItem(offset,(Node)list.slots[4]);

        BoardLogic.attachTarget(item,(Node)list.slots[10]);
        runChildOpcodes(list);

        BoardLogic.syncState(list);
        BoardLogic.setPanelSelected(((Node)list.slots[12]).flag != 0, (Node)list.slots[10]);
    }

    public static final void appendChild(Node newChild, Node parent) {
        short kind = parent.kind;

        if (kind == 90) {
            Node[] children = (Node[])parent.slots[1];
            int i = BoardLogic.getValue(0, parent);

            BoardLogic.setValue(0, i + 1, parent);
            children[i] = newChild;
        } else {
            appendChild(newChild,(Node)parent.slots[15]);
            updateLayout((Node)parent.slots[18]);
            finishIfActive(false, (Node)parent.slots[18]);
        }
    }

    public static void initLists(Node list) {
        Node stage = BoardLogic.getStage(BoardLogic.current());
        Node layer;

        layer = createLayer(BoardLogic.getValue(1, list), stage);

        list.slots[3] = layer;
        list.slots[4] = (Node)((Node)list.slots[3]).slots[1];

        for (int i = 0; i < BoardLogic.getValue(0, list); i++) {
            BoardLogic.prepareNode(((Node[])
                        list.slots[2])[i]);
        }
    }

    private static final void setChild(Node newChild, Node outer) {
        Node inner = (Node)outer.slots[2];

        if (inner != null) {
            if (reachesRoot(outer)) {
                BoardLogic.setDirty(true, BoardLogic.current());
                BoardLogic.propagateVisibility(false, outer);
            }

            BoardLogic.unlinkNode(outer,inner);
        }

        outer.slots[2] = newChild;

        if (newChild != null) {
            appendToList(outer, newChild);
            if (reachesRoot(outer)) {
                BoardLogic.setDirty(true, BoardLogic.current());
                BoardLogic.propagateVisibility(true, outer);
            }
        }
    }

    private static void applyConnection(Node node) {
        Node container =
            (Node)((Node)BoardLogic.current().slots[10]).slots[1];

        if (isComplete(node))
            if ((Node)node.slots[2] != null) {
                Node child = enableChild(1, container);

                writeNode(child, (Node)node.slots[2]);
                BoardLogic.updateFlags(true, child);
            }
    }

    public static void ensureChildren(Node node) {
        switch (node.kind) {
        case 24:
        case 37:
            break;
        case 19:
            if ((Node)node.slots[2] == null) {
                Node layer = createLayer(2, BoardLogic.getStage(BoardLogic.current()));

                node.slots[2] = layer;
            }
            break;
        default:
            ensureChildren((Node)getHeaderBlock(BoardLogic.current()).slots[1]);
        }
    }

    public static final void updateSelection(boolean active, Node view) {
        Node selection = BoardLogic.secondaryOf(getSubtree((Node)view.slots[14]));
        Node target = (Node)((Node)view.slots[13]).slots[7];

        BoardLogic.moveTo(BoardLogic.getX(selection), BoardLogic.getY(selection), getItemCount(selection), active, target);

        BoardLogic.setDirty(true, BoardLogic.current());
    }

    // Variable-length value: the low bit of each byte says another byte follows
    public static short readVarInt(Node source) {
        byte b1;
        int value = (b1 = readByte(source)) >> 1;

        if ((b1 & 1) != 0) {
            byte b2;
            value = (value & 127) |
                (b2 = readByte(source)) << 6 & ~127;

            if ((b2 & 1) != 0)
                value = (value & 16383) |
                    (readByte(source)) << 13 & ~16383;
        }

        return (short)value;
    }

    public static void reset(Node node) {
        BoardLogic.setValue(0, BoardLogic.getValue(0, (Node)node.slots[1]), node);
        BoardLogic.setValue(1, BoardLogic.getValue(1, (Node)node.slots[1]), node);
        node.slots[2] = null;
        node.mode = 0;
    }

    public static final void drawFrame(int frame, Node context, short x, short y, short w, short h, boolean pxs, boolean token, Table table) {
        int off;

        off = frame << 3;

        short[] a = table.values;
        short x2 = (short)(x + a[1 + off + 3]);
        short y2 = (short)(y + a[1 + off + 4]);

        if (!pxs && !token) {
            BoardLogic.paintCell(table.image, x2, y2, a[off + 0], a[off + 1],
                          a[off + 2], a[off + 3], context);
        } else {
            // Passes the frame offset relative to x/y and the extra pair a[off + 6], a[off +
            // 7] so the clipped draw can place the region inside the x, y, w, h box.
            BoardLogic.drawTiles(table.image, a[off + 6], a[off + 7], (short) (x2 - x),
                           (short) (y2 - y), a[off + 0], a[off + 1],
                           a[off + 2], a[off + 3], x, y, w, h, context);
        }
    }

    public static boolean isComplete(Node node) {
        if (((Node)node.slots[0]) != null) {
            if (BoardLogic.isPure((Node)node.slots[0])) {
                if (((Node)node.slots[1]) != null) {
                    if (BoardLogic.isPure((Node)node.slots[1])) {
                        if (((Node)node.slots[2]) != null) {
                            if (BoardLogic.isPure((Node)node.slots[2])) {
                                if (4 == (byte)node.mode)
                                    return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    public static final void addCounter(byte index, int amount, Node node) {
        if (node.kind != 17) {
            ((int[])node.slots[2])[index] += amount;
            return;
        } else {
            ((int[])node.slots[4])[index] +=  amount;
            return;
        }
    }

    public static void initSlot(byte type, int x, int y, int w, int h, int flags, Node node) {
        configure(type, x, y, w, h, node);
        BoardLogic.setValue(10, flags, node);
        BoardLogic.setValue(9, h, node);

        node.slots[10] =
            new Node(true, true, 144);
        addChild((Node)node.slots[10], node);
        node.slots[11] =
            new Node(node, 0, -96, 9, 1, 150);
        addChild((Node)node.slots[11], node);
    }

    public static final void addChild(Node newChild, Node parent) {
        short kind;

        if ((kind = parent.kind) == 123 || kind == 14
               || kind == 69 || kind == 155 || kind == 164) {
            Node[] children = (Node[])parent.slots[8];
            int count = getCountAt(0, parent);

            setCountAt(0, count + 1, parent);
            children[count] = newChild;
        } else {
            Node[] children = (Node[])parent.slots[2];
            int count = BoardLogic.getValue(0, parent);

            BoardLogic.setValue(0, count + 1, parent);
            children[count] = newChild;
        }
    }

    public static final void setFlag(boolean flag, Node node) {
        Node target = (Node)node.slots[13];

        setEnabled(flag, (Node)target.slots[13]);
        activate(target);
        // Short 7 stores the inverse of flag.
        setShortAt(7, (short)(!flag ? 1 : 0), (Node)node.slots[13]);
        BoardLogic.refreshFocusState((Node)node.slots[13]);
    }

    public static final void updateLevel(int level, Node node) {
        Node item = (Node)node.slots[12];
        Node scale = (Node)node.slots[8];

        // Maps the level to an index before it is used on scale.slots[1].
        level = BoardLogic.findIndex(((Node[])
                    node.slots[9])[2], level);

        BoardLogic.setPosition((short)((int[])scale.slots[1])[level], getTop((Node)node.slots[12]), item);
    }

    private static final void loadTargets(Node node) {
        BoardLogic.refreshTarget(node);
        Node source = (Node)node.slots[4];

        Node item = (Node)getItem(6, source);
        node.slots[9] = item;

        item = (Node)getItem(5, source);
        ((Node)node.slots[10]).slots[7] = item;
    }

    public static void detach(Node node) {
        if (node.kind != 138) {
            BoardLogic.createChildNodes(node);

            // Re-link node
            ((Node)node.slots[2]).slots[5] = node;
            BoardLogic.prepareNode((Node)node.slots[2]);
            BoardLogic.setValue(1, 1, node);
        } else {
            BoardLogic.prepareNode((Node)node.slots[1]);
        }
    }

    public static boolean hasPendingChild(Node node) {
        if (((Node)node.slots[2]) != null) {
            Node child = (Node)node.slots[2];

            switch (child.kind) {
            case 158:
            case 65:
                if (!BoardLogic.isBusy(child))
                    return true;

                break;
            default:
                if (!BoardLogic.isBusy(child))
                    return true;

                break;
            }
        }

        return false;
    }

    public static boolean hasValidChild(Node node) {
        if (node.kind != 138) {
            if (((Node)node.slots[2]) != null)
                if (BoardLogic.isPure((Node)node.slots[2]))
                    return true;
        } else {
            if (((Node)node.slots[1]) != null)
                if (BoardLogic.isPure((Node)node.slots[1]))
                    return true;
        }

        return false;
    }

    public static void initChildLinks(Node node) {
        Node source = (Node)node.slots[4];

        // Value 1 is reset before popSlot reads from source.
        BoardLogic.setValue(1, 0, source);
        Node item = (Node)getItem(-1, source);

        node.slots[6] = item;

        for (int i = 0; i < BoardLogic.getValue(0, node); i++)
            buildState(((Node[])node.slots[2])[i]);
    }

    public static final void setVibrationOn(boolean visible, Node node) {
        if (node.kind != 3) {
            setVibrationOn(visible, getHeaderBlock(BoardLogic.current()));
            node.flag = (short)1;
        } else {
            Node cache = BoardLogic.getCache();

            if (cache.flag != (visible ? 1 : 0)) {
                cache.flag = (short)(visible ? 1 : 0);
                if (!visible) BoardLogic.reflowNode(cache);
            }
        }
    }

    public static final void commitNode(Node node) {
        if (node.kind != 70) {
            commitNode((Node)node.slots[1]);
            return;
        } else {
            node = ((Node[])
                  node.slots[2])[0];
            moveToEnd(node, (Node)node.slots[2]);

            BoardLogic.setDirty(true, BoardLogic.current());
        }
    }

    public static final Node findCandidate(Node list) {
        Node[] items = (Node[])list.slots[6];

        for (int i = getScoreAt(1, list) - 1; i >= 0; i--)
            if (BoardLogic.isActive(items[i]))
                if (BoardLogic.isAncestor((Node)list.slots[9], getParent(items[i])))
                    return items[i];

        return
               ((Node[])
                list.slots[6])[
                    getScoreAt(1, list)
                    - 1];
    }

    public static void initRect(Node parent, int x, int y, int w, int h, Node node) {
        node.slots[0] = parent;

        setIntAt(0, x, node);
        setIntAt(2, y, node);
        setIntAt(1, w, node);
        setIntAt(3, h, node);

        node.slots[4] =
            new Node(node, 153);
        node.slots[3] =
            new Node(node, 153);
    }

    public static void clearOrHide(Node node) {
        if (node.flag != (short)0) {
            node.flag = (short)0;
            return;
        }

        if (BoardLogic.getValue(4, node) != 0) {
            handleKey(BoardLogic.getValue(4, node), node);
            BoardLogic.setValue(4, 0, node);

            setEnabled(false, (Node)BoardLogic.current().slots[18]);
        }
    }

    public static final void removeFromList(Node node) {
        Node holder = (Node)BoardLogic.current().slots[8];
        int index = ((Vector)holder.slots[1]).indexOf(node);

        if (index >= 0) {
            ((Vector)holder.slots[1]).setElementAt(null, index);
            holder.flag = (short)1;
        }
    }

    public static void setStats(byte newMode, int maxSteps, int movesDone, int value7, int value8, int value9, int value5, int value6, Node node) {
        BoardLogic.setValue(1, maxSteps, node);
        node.mode = newMode;
        BoardLogic.setValue(10, movesDone, node);
        BoardLogic.setValue(7, value7, node);
        BoardLogic.setValue(8, value8, node);
        BoardLogic.setValue(5, value5, node);
        BoardLogic.setValue(9, value9, node);
        BoardLogic.setValue(6, value6, node);
    }

    private static final int getCount(int index, Node node) {
        node = (Node)getItem(index,(Node)node.slots[4]);
        Node child = getChild(getScoreAt(2, node),node);

        return (byte)getShortAt(8, child);
    }

    public static void attachTo(Node source, int index, Node node) {
        // Value 0 starts at -1. The new child links back to node through slots[5].
        BoardLogic.setValue(0, -1, node);
        node.slots[3] = source;
        BoardLogic.setValue(1, index, node);
        node.slots[2] =
            new Node(101);
        ((Node)node.slots[2]).slots[5] = node;
    }

    public static final byte getHeightBand(Node node) {
        int band = 0;

        if (BoardLogic.getValue(1, node) > 70)
            band = -3;
        else if (BoardLogic.getValue(1, node) > 30)
            band = -2;
        else if (BoardLogic.getValue(1, node) > 15)
            band = -1;
        else if (BoardLogic.getValue(1, node) < -70)
            band = 3;
        else if (BoardLogic.getValue(1, node) < -30)
            band = 2;
        else if (BoardLogic.getValue(1, node) < -15)
            band = 1;

        return (byte)band;
    }

    public static void decrementCount(int cellType, Node node) {
        ((byte[])node.slots[0])[cellType]--;

        if (((byte[])node.slots[0])[cellType] == 0)
            BoardLogic.releaseSlot(cellType, (byte)1,node);

        int[] offsets = new int[9];
        int count = getNeighborOffsets(cellType, offsets, node);

        for (int i = 0; i < count; i++) {
            decrementCount(offsets[i], node);
        }
    }

    public static final int getOffsetFor(Node node) {
        int band = (byte)
            BoardLogic.valueAt(node.state, 4, (Node)node.slots[3]);

        switch (band) {
        case -1:
            return 5;
        case -2:
            return 5;
        case -3:
            return 5;
        case 1:
            return -5;
        case 2:
            return -5;
        case 3:
            return -5;
        default:
            return 0;
        }
    }

    public static final void resetAll(Node node) {
        BoardLogic.setValue(0, 0, node);
        BoardLogic.setValue(1, 0, node);
        BoardLogic.setValue(2, 0, node);
        BoardLogic.setValue(3, 0, node);
        node.flag = (short)0;
    }

    public static final boolean canPlace(int x, int y, int size, Node map) {
        int dx; int dy;
        boolean free;

        // Checks a size square reaching up and left from (x, y). It fails on any cell
        // outside the region or of class 3. A size of 0 passes.
        for (dy = 0; dy < size; dy++)
            for (dx = 0; dx < size; dx++) {
                if (isInRegion(x - dx,
                               y - dy)) {
                    if (3 == BoardLogic.classifyChar(getTile(x - dx, y - dy, map)))
                        free = false;
                    else
                        free = true;
                } else
                    free = false;

                if (!free)
                    return false;
            }

        return true;
    }

    public static final void updateBar(int value, Node node) {
        // Equals (value + 1) * 2. For example, value 4 gives 10, and the cell is set 2 to the
        // left of that, at 8.
        short width = (short)((value + 1) * 30 / 15);
        Node item = (Node)node.slots[8];

        BoardLogic.setSize((short)((value + 1) * 30 / 15 - 2), getY((Node)node.slots[8]), item);
        BoardLogic.setSize(width, (short)3, (Node)node.slots[12]);
    }

    public static final int getMoreGamesMode(simcitysocieties midlet) {
        String mode = ((MIDlet)midlet).getAppProperty("MoreGames-Impl");

        if (mode == null) return 0;

        mode = mode.toLowerCase();

        if (!mode.equals("static") && !mode.equals("wap") && !mode.equals("wapstatic"))
            return 0;

        if (mode.equals("static"))
            return 1;

        String uri = ((MIDlet)midlet).getAppProperty("MoreGames-WAP-URI");

        if (mode.equals("wap") && (uri == null || uri.trim().equals("")))
            return 0;

        if (mode.equals("wapstatic")) {
            if (uri == null || uri.trim().equals(""))
                return 1;
            else
                return 3;
        }

        return 2;
    }

    public static final void resetState(Node node) {
        if (node.kind != 120) {
            BoardLogic.setEnabled(false, node);
            node.slots[4] = null;
            node.phase = (byte)3;
            node.state = (short)3;
        } else {
            BoardLogic.setEnabled(false, node);
            BoardLogic.performAction((byte)node.state, (Node)node.slots[1]);
        }
    }

    public static void adjustValue(int delta, Slot slot) {
        short value = (short)slot.value;

        value += delta;
        if (-100 > value) value = -100;
        if (100 < value) value = 100;

        slot.value = value;

        // Runs when slot.pending is null.
        if (!(slot.pending != null))
            clampToThree(slot);
        // Runs when slot.target is null.
        if (!(slot.target != null))
            clampToTwo(slot);
    }

    public static final void propagateUp(Node child, Node node) {
        switch (node.kind) {
        case 67:
        case 52:
            setChild(child, node);
            propagateUp(child, (Node)node.slots[6]);
            return;
        case 2:
        case 16:
        case 24:
        case 32:
        case 37:
        case 44:
        case 50:
        case 55:
        case 71:
        case 74:
        case 76:
        case 87:
        case 96:
        case 104:
        case 108:
        case 125:
        case 128:
        case 130:
        case 141:
        case 142:
        case 145:
        case 147:
        case 148:
        case 157:
        case 169:
            if (((Node)node.slots[5]) != null)
                propagateUp(child, (Node)node.slots[5]);
            break;
        default:
            setChild(child, node);
            break;
        }
    }

    public static void removeItems(Node target, int count, Node owner) {
        for (int i = 0; count > 0; i++) {
            Slot item = ((Slot[])owner.slots[1])[i];
            boolean found = false;

            if (item.target == target) {
                releaseChild(item);
                found = true;
            } else if (item.pending == target) {
                BoardLogic.releaseHandle(item);
                found = true;
            }

            if (found)
                count--;
        }
    }

    public static void updateAlign(Node node) {
        int width = BoardLogic.measure((Node)node.slots[4],
                        (Frame)node.slots[3]);

        BoardLogic.setSize((short)width,
                  getY(node), node);
    }

    public static final void runChildOpcodes(Node node) {
        if (((Node)node.slots[6]) != null)
            propagateUp((Node)node.slots[5], (Node)node.slots[6]);

        for (int i = 0; i < BoardLogic.getValue(0, node); i++) {
            BoardLogic.runOpcode(((Node[])
                         node.slots[2])[i]);
        }
    }

	public static void detachChild(Node node) {
		if ((Node)node.slots[2] != null) {
			if (BoardLogic.isPure((Node)node.slots[2])) {
				resetFields((Node)node.slots[2]);
			} else {
				if (BoardLogic.containsKind((Node)node.slots[2])) {
					resetFields((Node)node.slots[2]);
				}
			}
			node.slots[2] = null;
		}
	}

	// Appends entry to the linked list of list (head in slot 4, tail in slot 3).
	private static void appendToList(Node entry, Node list) {
		Node tail = (Node)list.slots[3];
		entry.slots[1] = null;
		if (tail != null) {
			tail.slots[1] = entry;
		} else {
			// An empty list gets entry as its head as well as its tail.
			list.slots[4] = entry;
		}
		list.slots[3] = entry;
		BoardLogic.setDirty(true, BoardLogic.current());
	}

	public static void setSelected(boolean selected, Node list) {
		if (getShortAt(5, list) != (selected ? 1 : 0)) {
			setShortAt(5, (short)(selected ? 1 : 0), list);
			if (selected) {
				selectItem(getScoreAt(1, list), true, list);
				BoardLogic.refreshSelection(list);
			}
		}
	}

	public static int getFrameValue(byte id, boolean arg2, boolean arg3, Frame frame) {
		return lookupFrameValue(frame.table, id, arg2, arg3, true, frame.prefix);
	}

	public static int getPercent(byte stat, Node node) {
		int value = BoardLogic.getStat(stat, node);
		int result = value;
		int total = BoardLogic.getStat((byte)0, node);
		if (total == 0) {
			return 0;
		}
		switch (stat) {
		case 0:
			result = 100;
			break;
		case 1:
			result = (value - -100 * total) * 100 / (total * 200);
			break;
		case 2:
			result = BoardLogic.getValue(2, node);
			break;
		case 3:
			result = BoardLogic.getValue(1, node);
			break;
		case 4:
			result = value * 100 / total;
			break;
		default:
			break;
		}
		return result;
	}

	// Increments the counter of cellType and, recursively, of its neighbours.
	public static void incrementTree(int cellType, Node node) {
		byte[] counts = (byte[])node.slots[0];
		byte old = counts[cellType];
		counts[cellType] = (byte)(old + 1);
		// getChildNode runs only on the change from 0 to 1, not on later increments.
		if (old == 0) {
			BoardLogic.getChildNode(cellType, (byte) 1, node);
		}
		int[] neighbors = new int[9];
		// getNeighbors may fill at most nine entries. The recursion has no visited check, so a
		// cellType reachable by two paths is incremented twice, and it only ends if the neighbour
		// links contain no cycle.
		int count = getNeighborOffsets(cellType, neighbors, node);
		for (int i = 0; i < count; i++) {
			incrementTree(neighbors[i], node);
			// Each entry keeps one load per pin, as decrementCount releases it: the neighbours
			// getChildNode loaded with this entry give that load back once they hold their own.
			if (old == 0) {
				setTreeValue(neighbors[i], (byte) 1, node);
			}
		}
	}

	public static void setChild(int index, Node child, Node list) {
		((Node[])list.slots[6])[index] = child;
		if (getScoreAt(2, list) == index) {
			setHighlighted(true, ((Node[])list.slots[6])[getScoreAt(2, list)]);
		}
	}

	public static void initList(byte mode, int[] values, int count, int arg4, Node node) {
		node.mode = mode;
		node.slots[1] = new int[count];
		BoardLogic.setValue(0, count, node);
		BoardLogic.setValue(1, arg4, node);
		// values must hold at least count entries.
		for (int i = 0; i < count; i++) {
			((int[])node.slots[1])[i] = values[i];
		}
	}

	public static void exit(simcitysocieties midlet) {
		midlet.destroyed = true;
		refreshWorker(tertiaryNode);
		Node cache = getCache();
		for (int i = 0; i < 1; i++) {
			unload(((Frame[])cache.slots[0])[i]);
		}
		System.gc();
		if (midlet.soundOn) {
			try {
				midlet.platformRequest(midlet.label);
			} catch (Exception e) {
			}
		}
		midlet.notifyDestroyed();
	}

	public static void moveToColumn(byte column, Node node) {
		node.state = column;
		BoardLogic.commitLayout(node);
		setShortAt(0, ((short[])((Node)node.slots[2]).slots[1])[0], node);
	}

	private static void dropSelection(Node node) {
		if ((Node)node.slots[7] != null) {
			BoardLogic.setValue(5, getScoreAt(2, (Node)node.slots[7]), node);
			node.slots[7] = null;
		}
		releaseNode(node);
	}

	public static void setBounds(short x, short y, short w, short h, Node node) {
		BoardLogic.setDirty(true, BoardLogic.current());
		node.state = x;
		node.phase = y;
		setShortAt(0, w, node);
		node.mode = h;
		BoardLogic.checkDirty(node);
		BoardLogic.setDirty(true, BoardLogic.current());
	}

	public static void tickCounter(Slot slot) {
		setByte(1, (byte)(BoardLogic.ownerByte(slot) + 1), slot.node);
		if (50 <= BoardLogic.ownerByte(slot)) {
			setByte(1, (byte)1, slot.node);
			setByte(0, (byte)0, slot.node);
		}
	}

	// Sets the kind and allocates the slot array and the short, int and long arrays at the given slots.
	public static void allocate(short kind, int slotCount, int shortCount, int shortSlot, int intCount, int intSlot, int longCount, int longSlot, Node node) {
		node.kind = kind;
		if (slotCount != 0) {
			node.slots = new Object[slotCount];
		}
		if (shortCount != 0) {
			node.slots[shortSlot] = new short[shortCount];
		}
		if (intCount != 0) {
			node.slots[intSlot] = new int[intCount];
		}
		if (longCount != 0) {
			node.slots[longSlot] = new long[longCount];
		}
	}

	public static void rebuildWithCursor(Node node) {
		initLists(node);
		Node cursor = new Node((Node)((Node)node.slots[13]).slots[6], 110);
		node.slots[7] = cursor;
	}

	private static void setProgress(byte index, int value, Node node) {
		if (value == -1) {
			bindTo(index, new Node(10), node);
			return;
		}
		Node cell = new Node(value * 100 / 100, 10);
		decodeBytes(makeCell((byte)37), cell);
		bindTo(index, cell, node);
	}

	public static boolean isIdle(Node node) {
		if (node.kind != 81) {
			if ((byte)node.phase != 0 && 1 != (byte)node.phase) {
				return false;
			}
			return true;
		}
		return node.flag != 0;
	}

	public static Node getEntry(short group, int index, Node node) {
		return (Node)getItem(index + group * 2, (Node)((Node)node.slots[3]).slots[1]);
	}

	public static Node enableChild(int index, Node node) {
		Node child = ((Node[])node.slots[2])[index];
		if (1 != BoardLogic.getValue(1, child)) {
			BoardLogic.setValue(1, 1, child);
		}
		seekTo(0, child);
		return ((Node[])node.slots[2])[index];
	}

	public static Node disableChild(int index, Node node) {
		Node child = ((Node[])node.slots[2])[index];
		if (BoardLogic.getValue(1, child) != 0) {
			BoardLogic.setValue(1, 0, child);
		}
		seekTo(0, child);
		return ((Node[])node.slots[2])[index];
	}

	public static void closePopup(boolean relayout, Node node) {
		if ((Node)node.slots[16] != null) {
			removeChild((Node)node.slots[16], node);
			BoardLogic.releaseChildren((Node)node.slots[16]);
			node.slots[16] = null;
		}
		if (relayout) {
			BoardLogic.positionComponents(node);
		}
	}

	public static short[] copyRect(short[] rect) {
		short[] copy = new short[4];
		copy[0] = rect[0];
		copy[1] = rect[1];
		copy[2] = rect[2];
		copy[3] = rect[3];
		return copy;
	}

	public static boolean isEmpty(Node node) {
		if (node.kind != 10) {
			if (BoardLogic.getValue(1, node) == 0) {
				return true;
			}
			return false;
		}
		if (((byte[])node.slots[0])[0] == 0) {
			return true;
		}
		return false;
	}

	private static void attachTarget(Node node) {
		Node inner = (Node)node.slots[1];
		BoardLogic.prepareNode(inner);
		Node target = BoardLogic.resolveTarget(inner);
		if (target != null) {
			BoardLogic.attachTarget(target, (Node)node.slots[2]);
		}
	}

	public static void releaseNode(Node node) {
		if (node.phase != 0) {
			Node panel = BoardLogic.getPanel(BoardLogic.current());
			propagateUp(null, (Node)panel.slots[5]);
			propagateUp(null, (Node)panel.slots[3]);
		}
		BoardLogic.releaseNode(node);
	}

	public static void setSoundOn(boolean flag, Node node) {
		if (node.kind != 3) {
			// Non-3 kinds forward to the root's owner and always set their own value to 1,
			// whatever flag is.
			setSoundOn(flag, getHeaderBlock(BoardLogic.current()));
			node.flag = 1;
			return;
		}
		node.flag = (short)(flag ? 1 : 0);
	}

	public static void applyToChild(short x, Node node) {
		Node child = BoardLogic.nthChild(0, (Node)node.slots[7]);
		BoardLogic.setPosition(x, BoardLogic.firstCode(node), child);
		BoardLogic.clampPosition(node);
	}

	private static void configure(byte type, int x, int y, int w, int h, Node node) {
		BoardLogic.setValue(1, x, node);
		node.mode = type;
		BoardLogic.setValue(8, y, node);
		BoardLogic.setValue(6, w, node);
		BoardLogic.setValue(7, h, node);
	}

	// Each mapped frame owns eight consecutive entries in the value table.
	public static int lookupFrameValue(Table table, byte id, boolean arg3, boolean arg4, boolean arg5, Frame source) {
		int value = 0;
		short[] values = table.values;
		int frame = mapFrame(id, source);
		if (id != -1 && id != 10 && frame != 255) {
			int base = frame << 3;
			if (arg4 && arg5) {
				value = values[base + 2];
			} else {
				value = values[base + 6];
			}
			if (!arg3) {
				value += values[base + 4];
			}
		}
		return value;
	}

	public static void offset(int dx, int dy, short[] point) {
		point[0] = (short)(point[0] + dx);
		point[1] = (short)(point[1] + dy);
	}

	public static Node getCache() {
		if ((Node)boss.slots[2] == null) {
			Node owner = boss;
			Node cache = new Node(22);
			owner.slots[2] = cache;
		}
		return (Node)boss.slots[2];
	}

	public static void setBoundsFrom(short[] rect, Node node) {
		setBounds(rect[0], rect[1], rect[2], rect[3], node);
	}

	public static byte getLevel(Node node) {
		Node data = (Node)node.slots[3];
		int level;
		switch (BoardLogic.valueAt(BoardLogic.xOf(node), 12, data)) {
		case 0:
			level = 0;
			break;
		case 1:
			level = 1;
			break;
		case 2:
			level = 2;
			break;
		default:
			level = 4;
			break;
		}
		return (byte)level;
	}

	public static void center(short x, short y, short w, short h, Node node) {
		node.state = (short)(x + (w - getShortAt(0, node) >> 1));
		node.phase = (short)(y + (h - node.mode >> 1));
	}

	// Sum of the two value tables, clamped to [-100, 100].
	public static int getClampedValue(byte index, Node node) {
		int value;
		if (100 < (value = ((int[])node.slots[5])[index] + ((int[])node.slots[4])[index])) {
			value = 100;
		}
		int result = value;
		if (-100 > value) {
			result = -100;
		}
		return result;
	}

	public static void initGrid(Node grid) {
		grid.slots[2] = new Node[16];
		BoardLogic.setValue(1, 32, grid);
		grid.state = 0;
		grid.mode = 0;
		BoardLogic.setValue(3, 0, grid);
		BoardLogic.setValue(4, 0, grid);
	}

	public static boolean isOn(Node node) {
		if (node.kind != 30) {
			return isOn((Node)node.slots[5]);
		}
		if (1 == (byte)node.mode) {
			return true;
		}
		return false;
	}

	public static void activate(Node node) {
		short kind = node.kind;
		if (kind != 52) {
			if (kind != 147) {
				return;
			}
			activate((Node)node.slots[13]);
			return;
		}
		setShortAt(5, (short)1, node);
	}

	// Writes value as four big-endian bytes.
	public static void writeInt(int value, Node node) {
		byte[] buffer = (byte[])node.slots[2];
		buffer[0] = (byte)(0xff & value >> 24);
		buffer[1] = (byte)(0xff & value >> 16);
		buffer[2] = (byte)(0xff & value >> 8);
		buffer[3] = (byte)(0xff & value);
		BoardLogic.appendBytes(buffer, 4, node);
	}

	// True when (x, y) lies in the square of side getSize ending at (value, height).
	private static boolean hitTest(int x, int y, Node node) {
		if (x > node.flag - getSize(node) && x <= node.flag && y > node.mode - getSize(node) && y <= node.mode) {
			return true;
		}
		return false;
	}

	public static void closeOverlay(Node node) {
		if ((Node)node.slots[9] != null) {
			removeChild((Node)node.slots[9], node);
			BoardLogic.releaseChildren((Node)node.slots[9]);
			node.slots[9] = null;
		}
	}

	public static void createPanel(boolean arg, Node node) {
		resetPointers(node);
		Node panel = new Node(119);
		node.slots[5] = panel;
		setShortAt(5, (short)(arg ? 1 : 0), node);
	}

	public static Node copyText(Node source, Node target) {
		BoardLogic.setBytes((byte[])source.slots[0], 0, indexOfZero((byte[])source.slots[0]), target);
		return target;
	}

	public static Node findOwner(Node node) {
		if (node.kind != 103) {
			return findOwner((Node)node.slots[2]);
		}
		return (Node)node.slots[1];
	}

	public static Node getDetail(Node node) {
		if (node.kind != 52) {
			return (Node)node.slots[5];
		}
		return (Node)node.slots[9];
	}

	private static void setTreeValue(int cellType, byte value, Node node) {
		BoardLogic.releaseSlot(cellType, value, node);
		int[] neighbors = new int[9];
		int count = getNeighborOffsets(cellType, neighbors, node);
		for (int i = 0; i < count; i++) {
			setTreeValue(neighbors[i], value, node);
		}
	}

	public static int getSize(Node node) {
		short kind = node.kind;
		if (kind != 158 && kind != 65) {
			return findValue(node.state, (Node)node.slots[3]);
		}
		return -1;
	}

	public static void clear(Node node) {
		if (node.kind != 138) {
			resetFields((Node)node.slots[2]);
			return;
		}
		resetFields((Node)node.slots[1]);
	}

	// Stores value as byte number index of the packed int field 0.
	public static void setByte(int index, byte value, Node node) {
		// Byte 2 gives shift 16; the first write clears bits 16..23 and the second ORs in the new
		// byte. Java uses only the low five bits of an int shift count, so index must stay within
		// 0..3.
		int shift = index << 3;
		BoardLogic.setValue(0, ~(255 << shift) & BoardLogic.getValue(0, node), node);
		BoardLogic.setValue(0, (value & 0xff) << shift | BoardLogic.getValue(0, node), node);
	}

	private static void setup(Node[] children, int count, Node source, int arg4, Node node) {
		BoardLogic.setValue(0, count, node);
		node.slots[6] = children;
		node.slots[4] = source;
		BoardLogic.setValue(1, arg4, node);
		BoardLogic.registerItem(node);
	}

	// These kinds keep their parent in slot 6, all others in slot 2.
	public static Node getParent(Node node) {
		switch (node.kind) {
		case 2:
		case 16:
		case 24:
		case 32:
		case 37:
		case 44:
		case 50:
		case 55:
		case 71:
		case 74:
		case 76:
		case 87:
		case 96:
		case 104:
		case 108:
		case 125:
		case 128:
		case 130:
		case 141:
		case 142:
		case 145:
		case 147:
		case 148:
		case 157:
		case 169:
			return (Node)node.slots[6];
		default:
			return (Node)node.slots[2];
		}
	}

	// Moves value a third of the way towards target, at least one step.
	public static int approach(int value, int target, Node node) {
		int diff = target - value;
		int distance = diff;
		if (diff < 0) {
			distance = -diff;
		}
		int step;
		if (1 > (step = distance / 3)) {
			step = 1;
		}
		int delta;
		if (value == target) {
			delta = 0;
		} else if (value < target) {
			delta = step;
		} else {
			delta = -step;
		}
		return value + delta;
	}

	public static void moveRelative(Node entry, boolean toEnd, Node view) {
		short[] offset = new short[2];
		BoardLogic.computeScroll(offset, entry, toEnd, view);
		BoardLogic.setPosition(offset[0], offset[1], view);
	}

	public static void setHighlighted(boolean shown, Node node) {
		if ((shown ? 1 : 0) != getShortAt(7, node)) {
			setShortAt(7, (short)(shown ? 1 : 0), node);
			int value;
			if (shown) {
				value = 1;
			} else {
				value = 0;
			}
			BoardLogic.broadcast(node, -127, value, node);
		}
	}

	public static void markTree(Node layer, Node stage) {
		if (layer != null) {
			setTreeValue(BoardLogic.getValue(0, layer), (byte)1, stage);
		}
	}

	private static void advance(Node node) {
		initChildLinks(node);
		Node item = (Node)getItem(-1, (Node)node.slots[4]);
		node.slots[7] = item;
	}

	public static void next(Node node) {
		initChildLinks(node);
		Node item = (Node)getItem(-1, (Node)node.slots[4]);
		node.slots[7] = item;
	}

	public static void setSource(Node source, boolean arg2, Node node) {
		node.slots[2] = source;
		if (arg2) {
			Node first = new Node(159);
			node.slots[0] = first;
			Node second = new Node(98);
			node.slots[1] = second;
		}
	}

	public static void close(boolean arg, Node node) {
		if (node.flag != 0) {
			if (arg) {
				BoardLogic.setActive(true, (Node)node.slots[0]);
			}
			BoardLogic.resetState(node);
			node.mode = 1;
		}
	}

	public static void setValue(int value, Node node) {
		if (node.kind != 68) {
			BoardLogic.setValue(3, value, node);
			return;
		}
		BoardLogic.setValue(0, value, node);
	}

	public static void moveToEnd(Node entry, Node list) {
		if ((Node)list.slots[3] != (Node)list.slots[4]) {
			BoardLogic.unlinkNode(entry, list);
			appendToList(entry, list);
		}
	}

	public static int getValue(Node node) {
		if (node.kind != 68) {
			return BoardLogic.getValue(3, node);
		}
		return BoardLogic.getValue(0, node);
	}

	public static void bindTo(byte index, Node child, Node node) {
		Node target;
		if (1 < index) {
			target = ((Node[])node.slots[13])[index - 1];
		} else {
			target = ((Node[])node.slots[13])[index];
		}
		BoardLogic.linkUnder(child, target);
	}

	/**
	 * How many agents a node holds. The agents node (kind 98) counts its agents in value 3, as
	 * addPoints fills it; a building counts the agents living or working there in its int 1 of
	 * slot 2, which assignWorkers / ensureTarget raise and releaseHandle lowers.
	 */
	public static int getCapacity(Node node) {
		if (node.kind != 98) {
			return BoardLogic.getExtra(1, node);
		}
		return BoardLogic.getValue(3, node);
	}

	public static void place(short x, short y, short w, short h, Node node) {
		node.state = x;
		node.phase = y;
		setShortAt(0, w, node);
		node.mode = h;
	}

	private static void incrementCount(Node node) {
		setLevelAt(1, BoardLogic.getExtra(1, node) + 1, node);
		((short[])node.slots[4])[0] = 1;
	}

	// An index of -1 takes the next item and advances the cursor in int field 1.
	public static Object getItem(int index, Node list) {
		if (index == -1) {
			int next = BoardLogic.getValue(1, list);
			BoardLogic.setValue(1, next + 1, list);
			index = next;
		}
		return ((Object[])list.slots[4])[index];
	}

	public static void spendRemaining(Node node) {
		int remaining = BoardLogic.getExtra(1, node) - BoardLogic.computeLimit(node);
		// Category 1 and a remainder of zero or less consume nothing.
		if (BoardLogic.baseValue(node) != 1 && remaining > 0) {
			removeItems(node, remaining, findOwner(BoardLogic.getScene(BoardLogic.current())));
		}
	}

	public static boolean hasFieldValue(short cell, byte value, Node grid) {
		if ((byte)BoardLogic.valueAt(cell, 0, grid) == value) {
			return true;
		}
		return false;
	}

	private static boolean isUnlocked(int command) {
		return BoardLogic.handleCommand(command, (Node)BoardLogic.current().slots[14]);
	}

	public static boolean isNegative(short cell, Node grid) {
		if ((byte)BoardLogic.valueAt(cell, 4, grid) < 0) {
			return true;
		}
		return false;
	}

	public static Node findPrevious(Node entry, Node list) {
		Node previous = null;
		// Returns null both when entry is the head and when entry is not in the list.
		for (Node current = (Node)list.slots[4]; current != null && entry != current; current = (Node)current.slots[1]) {
			previous = current;
		}
		return previous;
	}

	public static boolean isInScene(Node node) {
		return BoardLogic.isAncestor(node, (Node)BoardLogic.current().slots[6]);
	}

	// Maps a frame id through the table: [1] is the first id, [2] the count, entries start at [3]; 255 when out of range.
	public static int mapFrame(byte id, Frame frame) {
		short index = (short)((id & 0xff) - (frame.values[1] & 0xff));
		if (index >= 0 && index < (frame.values[2] & 0xff)) {
			return frame.values[3 + index] & 0xff;
		}
		return 255;
	}

	private static void unload(Frame frame) {
		frame.paused = false;
		if (frame.linked == null) {
			return;
		}
		Node queue = getSharedInstance();
		stopSound(frame.linked.soundSlot, queue);
	}

	public static int getWidthWithPadding(Node node) {
		if (node.kind != 51) {
			return BoardLogic.highWord(node) + BoardLogic.getValue(5, node);
		}
		return BoardLogic.highWord(node);
	}

	public static int getHeightWithPadding(Node node) {
		if (node.kind != 51) {
			return getHighWord(node) + BoardLogic.getValue(4, node);
		}
		return getHighWord(node);
	}

	public static boolean isCollapsed(Node node) {
		if ((byte)node.mode == 0) {
			return true;
		}
		return false;
	}

	public static boolean isFacing(Node node) {
		byte facing = BoardLogic.heightByte(BoardLogic.secondaryOf(node));
		byte direction = getHeightBand(node);
		if (facing != 0 && (facing != 1 || direction < 0) && (facing != -1 || direction > 0) && (facing >= -1 || direction > facing) && (facing <= 1 || direction < facing)) {
			return false;
		}
		return true;
	}

	public static void placeRelative(short x, short y, short w, short h, Node node) {
		place((short)(x + BoardLogic.getDepth(node)), (short)(y + getThirdValue(node)), w, h, node);
	}

	public static void createChild(Node node) {
		initGrid(node);
		Node child = new Node(node, 42);
		node.slots[8] = child;
		addChild((Node)node.slots[8], node);
	}

	public static void releaseChild(Slot slot) {
		Node child = slot.target;
		setLevelAt(1, BoardLogic.getExtra(1, child) - 1, child);
		slot.target = null;
		clampToTwo(slot);
	}

	// Copies up to length bytes, stopping after the terminating zero.
	public static void copyString(byte[] target, byte[] source, int targetOffset, int sourceOffset, int length) {
		// The terminating zero is copied too; if length bytes pass without a zero, none is written.
		for (int i = 0; i < length; i++) {
			target[targetOffset + i] = source[sourceOffset + i];
			if (source[sourceOffset + i] == 0) {
				return;
			}
		}
	}

	public static boolean isKindOne(Node node) {
		return hasFieldValue(node.state, (byte)1, (Node)node.slots[3]);
	}

	public static boolean isKindTwo(Node node) {
		return hasFieldValue(node.state, (byte)2, (Node)node.slots[3]);
	}

	public static boolean canAct(Node node) {
		if (!isOn(resolveActive((Node)node.slots[4])) && (byte)node.state == 0) {
			return true;
		}
		return false;
	}

	public static void stopSound(int index, Node queue) {
		if (queue.flag == 0) {
			return;
		}
		if (!BoardLogic.isValidIndex(index)) {
			return;
		}
		Sound sound = (Sound)entries.elementAt(index);
		if (sound != null) {
			sound.stop();
		}
	}

	public static void resetSelection(Node node) {
		BoardLogic.setFlag(node);
		setShortAt(2, (short)-1, node);
		node.slots[6] = null;
		setShortAt(5, (short)1, node);
	}

	public static void initChild(Node node) {
		createChild(node);
		((short[])node.slots[9])[0] = 0;
	}

	public static void openChild(Node node) {
		createChild(node);
		((short[])node.slots[9])[0] = 0;
	}

	public static void setPair(int col, int row, Node node) {
		BoardLogic.setValue(0, col, node);
		BoardLogic.setValue(1, row, node);
		if (isCollapsed(node)) {
			BoardLogic.resolveLink(node);
		}
	}

	public static void selectColumn(byte column, Node node) {
		moveToColumn(column, BoardLogic.getSelection(BoardLogic.getScene(BoardLogic.current())));
		BoardLogic.performAction((byte)2, (Node)node.slots[1]);
	}

	private static int differenceIndex(int col, int row) {
		return col * 8 - row * 4;
	}

	private static int combineIndex(int col, int row) {
		return col * 2 + row * 8;
	}

    public static short[] shortQuad(short first, short second, short third, short fourth) {
        short[] quad = new short[4];
        quad[0] = first;
        quad[1] = second;
        quad[2] = third;
        quad[3] = fourth;
        return quad;
    }

    public static void resetFlags(Node node) {
        int visible = BoardLogic.getValue(0, node);
        layoutRow((Node) node.slots[7], 0, 0, visible != 0);
        runChildOpcodes(node);
    }

    public static Node getChild(int index, Node node) {
        return ((Node[]) node.slots[6])[index];
    }

    public static void clearHandler(Node node) {
        unload((Frame) node.slots[0]);
        setSound(null, node);
    }

    /** Reads two big-endian shorts and combines them into one int. */
    public static int readInt(Node node) {
        return readShort(node) << 16 & ~0xffff | readShort(node) & 0xffff;
    }

    public static Node decodeBytes(Node text, Node target) {
        return BoardLogic.appendString((byte[]) text.slots[0], target);
    }

    public static void setCell(int index, int value, Node node) {
        node.flag = (short) index;
        node.mode = (short) value;
    }

    public static boolean isInBounds(Node node) {
        Node node1 = (Node) node.slots[3];
        return isNegative(BoardLogic.xOf(node), node1);
    }

    public static short computeEnd(Node node) {
        return (short) (node.state + getShortAt(0, node) - 1);
    }

    public static int lookupValue(short value, Node node) {
        return BoardLogic.valueAt(value, 5, node);
    }

    /** Tiles are stored row by row, 96 per row. */
    public static byte getTile(int index, int index2, Node node) {
        return ((byte[]) node.slots[2])[index + index2 * 96];
    }

    public static void setRemap(int index, int value, Node node) {
        BoardLogic.setDirty(true, node);
        ((short[]) node.slots[9])[index] = (short) value;
    }

    private static Node findEntry(short value, Node node) {
        return getEntry(value, 37, node);
    }

    private static int findValue(short value, Node node) {
        return BoardLogic.valueAt(value, 1, node);
    }

    public static void initPanel(Node node) {
        createChild(node);
        Node node1 = new Node(23);
        node.slots[12] = node1;
    }

    public static void initSidebar(Node node) {
        BoardLogic.resetPosition(node);
        Node node1 = new Node(135);
        node.slots[8] = node1;
    }

    public static void runChildOpcodesAndUnmapKey25(Node node) {
        runChildOpcodes(node);
        setRemap(25, 0, BoardLogic.current());
    }

    private static int getHighWord(Node node) {
        return BoardLogic.getValue(1, node) >> 16;
    }

    private static boolean isValidCode(byte code) {
        int flag;
        if (code >= 0 && code <= 27) {
            flag = 1;
        } else {
            flag = 0;
        }
        if (flag == 0) {
            return true;
        }
        return false;
    }

    public static Node makeCell(byte code) {
        byte[] bytes = new byte[2];
        bytes[0] = code;
        bytes[1] = 0;
        return new Node(bytes);
    }

    public static void setLink(Node link, int index, Node owner) {
        ((Node[]) owner.slots[1])[index] = link;
    }

    public static Node getCityState(Node node) {
        return (Node) node.slots[2];
    }

    /** Reads two bytes as a big-endian short. */
    public static short readShort(Node node) {
        return (short) ((short) (readByte(node) << 8 & 0xff00) | readByte(node) & 0xff);
    }

    public static void resetPointers(Node node) {
        BoardLogic.markUnset(node);
        setShortAt(6, (short) 0, node);
        setShortAt(5, (short) 1, node);
    }

    public static Node getHeaderBlock(Node node) {
        return (Node) node.slots[20];
    }

    public static Node getSubtree(Node node) {
        return (Node) node.slots[1];
    }

    public static Node createLayer(int index, Node node) {
        return new Node(index, BoardLogic.getChildNode(index, (byte) 1, node));
    }

    private static int getBlockSize() {
        return 4;
    }

    public static Node getPrimary(Node node) {
        return (Node) node.slots[2];
    }

    public static byte getByteAt(int index, Node node) {
        return (byte) (BoardLogic.getValue(0, node) >> (index << 3) & 0xff);
    }

    public static void clampToTwo(Slot slot) {
        if (BoardLogic.levelOf(slot.value) > 2) {
            slot.value = getLevelValue((byte) 0, (byte) 2);
        }
    }

    public static void clampToThree(Slot slot) {
        if (BoardLogic.levelOf(slot.value) > 3) {
            slot.value = getLevelValue((byte) 0, (byte) 3);
        }
    }

    /** Follows the parent chain from first until it reaches second or the end (-1). */
    public static boolean isLinked(short first, short second) {
        short[] levels = levelCounts;
        for (; first != second; first = levels[first]) {
            if (first == -1) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidAndActive(Node node) {
        if (isBuildMenu(node) && node.slots[2] != null) {
            return true;
        }
        return false;
    }

    public static boolean reachesRoot(Node node) {
        Node previous;
        do {
            previous = node;
            node = getParent(node);
        } while (node != null);
        if (previous == BoardLogic.current()) {
            return true;
        }
        return false;
    }

    public static void setType(byte value, Node node) {
        setShortAt(8, value, node);
    }

    public static boolean hasExtra(Node node) {
        return node.mode != 0;
    }

    public static void initBuffers(Node node) {
        BoardLogic.markUnset(node);
        Node node1 = new Node(6);
        node.slots[6] = node1;
    }

    public static void writeShort(short value, Node node) {
        BoardLogic.writeByte((byte) ((value & 0xff00) >> 8), node);
        BoardLogic.writeByte((byte) (value & 0xff), node);
    }

    public static void setBounds(short size, int index, int value, Node node) {
        setCell(index, value, node);
        node.state = size;
    }

    private static void setFirst(short value, Node node) {
        setShortAt(0, value, node);
    }

    public static boolean hasValue(Node node) {
        if (readByte(node) != 0) {
            return true;
        }
        return false;
    }

    public static int getX(Node node) {
        return node.flag;
    }

    public static short getTop(Node node) {
        return node.phase;
    }

    public static boolean isBuildMenu(Node node) {
        if ((byte) node.state == 0) {
            return true;
        }
        return false;
    }

    public static short getY(Node node) {
        return node.mode;
    }

    public static short getFirstValue(Node node) {
        return getShortAt(0, node);
    }

    private static short getThirdValue(Node node) {
        return getShortAt(2, node);
    }

    public static short getLeft(Node node) {
        return node.state;
    }

    public static short getTableA(int index, Table table) {
        return table.values[(index << 3) + 2];
    }

    public static short getTableB(int index, Table table) {
        return table.values[(index << 3) + 3];
    }

    public static boolean isInRegion(int x, int y) {
        if (23 <= x && x < 73 && 13 <= y && y < 58) {
            return true;
        }
        return false;
    }

    public static void setIntAt(int index, int value, Node node) {
        ((int[]) node.slots[1])[index] = value;
    }

    public static void setShortAt(int index, short value, Node node) {
        ((short[]) node.slots[0])[index] = value;
    }

    public static void setCountAt(int index, int value, Node node) {
        ((int[]) node.slots[6])[index] = value;
    }

    public static void setLevelAt(int index, int value, Node node) {
        ((int[]) node.slots[2])[index] = value;
    }

    public static void setScoreAt(int index, int value, Node node) {
        ((int[]) node.slots[5])[index] = value;
    }

    public static final Node getSharedInstance() {
        if (secondaryNode == null) {
            secondaryNode = new Node(156);
        }
        return secondaryNode;
    }

    public static int indexOfZero(byte[] bytes) {
        int index;
        for (index = 0; bytes[index] != 0; index++);
        return index;
    }

    public static short getShortAt(int index, Node node) {
        return ((short[]) node.slots[0])[index];
    }

    public static int getCountAt(int index, Node node) {
        return ((int[]) node.slots[6])[index];
    }

    public static int getScoreAt(int index, Node node) {
        return ((int[]) node.slots[5])[index];
    }

    /**
     * Fills a node's fields from slots of its source node, chosen by kind. Kinds 18, 52, 67, 89
     * and 126 recurse into child nodes, 94 and 105 do nothing, and any unlisted kind falls to
     * BoardLogic.refreshTarget.
     */
    public static void buildState(Node node) {
        switch (node.kind) {
            case 2:
                loadTargets(node);
                return;
            case 6: {
                Node node1 = (Node) getItem(2, (Node) node.slots[7]);
                node.slots[11] = node1;
                Node node2 = (Node) getItem(3, (Node) node.slots[7]);
                node.slots[8] = node2;
                for (int index = 0; index < 12; index++) {
                    ((Node[]) node.slots[9])[index] = (Node) getItem(5 + index, (Node) node.slots[7]);
                }
                Node node3 = (Node) getItem(1, (Node) node.slots[7]);
                node.slots[10] = node3;
                Node node4 = (Node) getItem(0, (Node) node.slots[7]);
                node.slots[13] = node4;
                propagateUp(node, (Node) node.slots[13]);
                Node node5 = (Node) getItem(4, (Node) node.slots[7]);
                node.slots[12] = node5;
                if ((Node) node.slots[14] != null) {
                    removeFromList((Node) node.slots[14]);
                    node.slots[14] = null;
                }
                Node node6 = new Node((Node) node.slots[13], 9);
                node.slots[14] = node6;
                return;
            }
            case 14: {
                BoardLogic.loadResources(node);
                Node node1 = (Node) getItem(3, (Node) node.slots[10]);
                node.slots[11] = node1;
                for (int index = 0; index < 7; index++) {
                    ((Node[]) node.slots[12])[index] = (Node) getItem(4 + index, (Node) node.slots[10]);
                }
                return;
            }
            case 16:
            case 87:
                initChildLinks(node);
                return;
            case 17: {
                for (int index = 0; index < 7; index++) {
                    ((Node[]) node.slots[1])[index] = (Node) getItem(index, (Node) node.slots[3]);
                }
                Node node1 = (Node) getItem(7, (Node) node.slots[3]);
                node.slots[0] = node1;
                return;
            }
            case 18:
                buildState((Node) node.slots[1]);
                return;
            case 24:
            case 44:
            case 108:
                advance(node);
                return;
            case 32:
            case 50:
            case 104:
            case 125:
            case 128:
                initChildLinks(node);
                return;
            case 37: {
                advance(node);
                Node items = (Node) node.slots[4];
                Node node2 = (Node) getItem(1, items);
                node.slots[10] = node2;
                Node node3 = (Node) getItem(2, items);
                ((Node) node.slots[11]).slots[7] = node3;
                return;
            }
            case 42: {
                Node node1 = (Node) getItem(0, (Node) ((Node) node.slots[1]).slots[1]);
                node.slots[3] = node1;
                return;
            }
            case 52: {
                buildState((Node) node.slots[6]);
                buildState((Node) node.slots[10]);
                buildState((Node) node.slots[8]);
                Node node1 = (Node) getItem(1, (Node) node.slots[12]);
                node.slots[17] = node1;
                Node node2 = (Node) getItem(2, (Node) node.slots[12]);
                node.slots[13] = node2;
                Node node3 = (Node) getItem(37, (Node) node.slots[12]);
                node.slots[16] = node3;
                Node node4 = (Node) getItem(38, (Node) node.slots[12]);
                node.slots[15] = node4;
                return;
            }
            case 55:
                next(node);
                return;
            case 57:
                for (int index = 0; index < 2; index++) {
                    ((Table[]) node.slots[4])[index] = (Table) getItem(index, (Node) node.slots[8]);
                }
                return;
            case 67:
                buildState((Node) node.slots[6]);
                return;
            case 69: {
                BoardLogic.loadResources(node);
                Node items = (Node) node.slots[10];
                Node node2 = (Node) getItem(0, items);
                node.slots[27] = node2;
                Node node3 = (Node) getItem(2, items);
                node.slots[18] = node3;
                Node node4 = (Node) getItem(1, items);
                node.slots[29] = node4;
                Node node5 = (Node) getItem(4, items);
                node.slots[28] = node5;
                Node node6 = (Node) getItem(10, items);
                node.slots[20] = node6;
                Node node7 = (Node) getItem(21, items);
                node.slots[13] = node7;
                for (int index = 0; index < 5; index++) {
                    ((Node[]) node.slots[26])[index] = (Node) getItem(5 + index, items);
                }
                Node node8 = (Node) getItem(11, items);
                node.slots[12] = node8;
                for (int index = 0; index < 3; index++) {
                    ((Node[]) node.slots[30])[index] = (Node) getItem(12 + index, items);
                    ((Node[]) node.slots[15])[index] = (Node) getItem(15 + index, items);
                    ((Node[]) node.slots[14])[index] = (Node) getItem(18 + index, items);
                }
                Node node9 = (Node) getItem(22, items);
                node.slots[11] = node9;
                Node node10 = (Node) getItem(25, items);
                node.slots[21] = node10;
                Node node11 = (Node) getItem(24, items);
                node.slots[22] = node11;
                Node node12 = (Node) getItem(23, items);
                node.slots[23] = node12;
                ((Node) node.slots[19]).slots[7] = (Node) node.slots[27];
                return;
            }
            case 76: {
                loadTargets(node);
                Node node1 = (Node) getItem(21, (Node) node.slots[4]);
                node.slots[13] = node1;
                return;
            }
            case 89:
                buildState((Node) node.slots[3]);
                return;
            case 94:
            case 105:
                return;
            case 96: {
                advance(node);
                Node node1 = (Node) getItem(2, (Node) node.slots[4]);
                ((Node) node.slots[9]).slots[7] = node1;
                fitContent((Node) getItem(3, (Node) node.slots[4]), (Node) node.slots[9]);
                return;
            }
            case 112: {
                for (int index = 0; index < 15; index++) {
                    ((Node[]) node.slots[1])[index] = (Node) getItem(index, (Node) node.slots[4]);
                }
                Node node1 = (Node) getItem(15, (Node) node.slots[4]);
                node.slots[0] = node1;
                return;
            }
            case 121: {
                bindSlots(node);
                if ((Node) node.slots[8] != null) {
                    removeFromList((Node) node.slots[8]);
                    node.slots[8] = null;
                }
                Node node1 = new Node((Node) node.slots[7], 9);
                node.slots[8] = node1;
                return;
            }
            case 123:
                BoardLogic.loadResources(node);
                return;
            case 124: {
                Node[] nodes = new Node[getCountAt(1, node)];
                node.slots[7] = nodes;
                Node items = (Node) ((Node) node.slots[11]).slots[1];
                for (int index = 0; index < getCountAt(1, node); index++) {
                    ((Node[]) node.slots[7])[index] = (Node) getItem(12 + index, items);
                }
                for (int index = 0; index < getCountAt(2, node); index++) {
                    ((Node[]) node.slots[10])[index] = (Node) getItem(20 + index, items);
                }
                for (int index = 0; index < getCountAt(4, node); index++) {
                    ((Node[]) node.slots[13])[index] = (Node) getItem(26 + index, items);
                }
                Node node2 = (Node) getItem(34, items);
                node.slots[12] = node2;
                for (int index = 0; index < 3; index++) {
                    ((Node[]) node.slots[9])[index] = (Node) getItem(30 + index, items);
                }
                Node node3 = (Node) getItem(35, items);
                node.slots[8] = node3;
                Node node4 = (Node) getItem(33, (Node) ((Node) node.slots[11]).slots[1]);
                node.slots[14] = node4;
                if ((Node) node.slots[15] != null) {
                    removeFromList((Node) node.slots[15]);
                    node.slots[15] = null;
                }
                Node node5 = new Node((Node) node.slots[14], 9);
                node.slots[15] = node5;
                return;
            }
            case 126:
                buildState((Node) node.slots[2]);
                return;
            case 130: {
                BoardLogic.refreshTarget(node);
                Node node1 = (Node) getItem(4, (Node) node.slots[4]);
                ((Node) node.slots[10]).slots[7] = node1;
                fitContent((Node) getItem(5, (Node) node.slots[4]), (Node) node.slots[10]);
                return;
            }
            case 141: {
                BoardLogic.refreshTarget(node);
                Node node1 = (Node) getItem(2, (Node) node.slots[4]);
                ((Node) node.slots[10]).slots[7] = node1;
                fitContent((Node) getItem(3, (Node) node.slots[4]), (Node) node.slots[10]);
                return;
            }
            case 142: {
                BoardLogic.refreshTarget(node);
                Node node1 = (Node) getItem(1, (Node) node.slots[4]);
                node.slots[10] = node1;
                Node node2 = (Node) getItem(2, (Node) node.slots[4]);
                node.slots[9] = node2;
                Node node3 = (Node) getItem(4, (Node) node.slots[4]);
                for (int index = 0; index < 6; index++) {
                    Node label = new Node(node3, 10);
                    decodeBytes(BoardLogic.fromString(" - "), label);
                    decodeBytes((Node) getItem(5 + index * 2, (Node) node.slots[4]), label);
                    copyText(label, ((Node[]) node.slots[13])[index]);
                    ((Node[]) node.slots[12])[index] = (Node) getItem(5 + index * 2 + 1, (Node) node.slots[4]);
                }
                Node node4 = (Node) getItem(3, (Node) node.slots[4]);
                ((Node) node.slots[11]).slots[7] = node4;
                setup((Node[]) node.slots[13], 6, (Node) node.slots[10], 0, (Node) node.slots[11]);
                return;
            }
            case 144: {
                Frame frame = (Frame) getItem(12, (Node) ((Node) node.slots[3]).slots[1]);
                node.slots[2] = frame;
                return;
            }
            case 145: {
                BoardLogic.refreshTarget(node);
                Node node1 = (Node) getItem(2, (Node) node.slots[4]);
                ((Node) node.slots[11]).slots[7] = node1;
                Node node2 = getChild(0, (Node) getItem(1, (Node) node.slots[4]));
                node.slots[10] = node2;
                return;
            }
            case 147: {
                initChildLinks(node);
                Table cell = (Table) getItem(11, (Node) node.slots[4]);
                Node node1 = (Node) node.slots[13];
                Node basePose = BoardLogic.secondaryOf(getSubtree(BoardLogic.getScene(BoardLogic.current())));
                Node nextPose = (Node) node1.slots[7];
                Node pose = new Node(basePose, nextPose, cell);
                node1.slots[9] = pose;
                buildState((Node) node.slots[13]);
                refreshParent((Node) node.slots[11]);
                return;
            }
            case 150:
                bindSlots(node);
                return;
            case 155: {
                BoardLogic.loadResources(node);
                Node items = (Node) node.slots[10];
                Node node2 = (Node) getItem(getCountAt(2, node), items);
                node.slots[13] = node2;
                Node node3 = (Node) getItem(1, items);
                node.slots[14] = node3;
                Node node4 = (Node) getItem(0, items);
                node.slots[11] = node4;
                ((Node) node.slots[12]).slots[7] = (Node) node.slots[11];
                return;
            }
            case 164: {
                BoardLogic.loadResources(node);
                Node node1 = (Node) getItem(39, (Node) node.slots[10]);
                node.slots[11] = node1;
                Node node2 = (Node) getItem(40, (Node) node.slots[10]);
                node.slots[12] = node2;
                Node node3 = (Node) getItem(42, (Node) node.slots[10]);
                node.slots[15] = node3;
                Node node4 = (Node) getItem(41, (Node) node.slots[10]);
                node.slots[13] = node4;
                ((Node) node.slots[14]).slots[7] = (Node) node.slots[12];
                return;
            }
            case 167: {
                // Copy the 96 x 71 tile grid, mapping some tile codes to 28 and
                // flagging every tile outside 0..27 and other than 30.
                byte[] bytes = (byte[]) getItem(0, (Node) node.slots[8]);
                for (int row = 0; row < 71; row++) {
                    int rowStart = row * 96;
                    for (int column = 0; column < 96; column++) {
                        int cellIndex = rowStart + column;
                        byte code = bytes[cellIndex];
                        if (95 <= code && code <= 97) {
                            code = 28;
                        } else if (31 <= code && code <= 42) {
                            code = 28;
                        } else if (98 <= code && code <= 100) {
                            code = 28;
                        }
                        ((byte[]) node.slots[2])[cellIndex] = code;
                        boolean[] flags = (boolean[]) node.slots[1];
                        int flag;
                        if (code >= 0 && code <= 27) {
                            flag = 1;
                        } else {
                            flag = 0;
                        }
                        boolean value;
                        if (flag == 0) {
                            int flag2;
                            if (30 <= code && code <= 30) {
                                flag2 = 1;
                            } else {
                                flag2 = 0;
                            }
                            if (flag2 == 0) {
                                value = true;
                            } else {
                                value = false;
                            }
                        } else {
                            value = false;
                        }
                        flags[cellIndex] = value;
                    }
                }
                Node stage = BoardLogic.getStage(BoardLogic.current());
                markTree((Node) node.slots[7], stage);
                node.slots[8] = null;
                node.slots[7] = null;
                return;
            }
            case 171: {
                for (int index = 0; index < 15; index++) {
                    ((Table[]) node.slots[1])[index] = (Table) getItem(index, (Node) node.slots[3]);
                }
                Table table = (Table) getItem(15, (Node) node.slots[3]);
                node.slots[0] = table;
                return;
            }
            default:
                BoardLogic.refreshTarget(node);
                return;
        }
    }

    public static void drawObject(Node target, Node node) {
        switch (node.kind) {
            case 4: {
                Node value = (Node) node.slots[4];
                Frame layout = (Frame) node.slots[3];
                if (!isEmpty(value)) {
                    if (layout == null) {
                        return;
                    }
                    if (getShortAt(1, node) != 0 && getShortAt(4, node) > 1) {
                        // multi-line text: only rows inside the target's clip are drawn
                        short[] indices = (short[]) node.slots[5];
                        short rowCount = getShortAt(4, node);
                        short x = node.state;
                        short y = node.phase;
                        short width = getShortAt(0, node);
                        short height = node.mode;
                        short firstRow = getShortAt(3, node);
                        byte align = (byte) getShortAt(2, node);
                        short[] payloads = (short[]) node.slots[6];
                        if (layout == null) {
                            return;
                        }
                        int rowSize = BoardLogic.firstStat(layout);
                        int firstRowHeight = rowSize;
                        int rowStride = rowSize + layout.spacing;
                        short drawX = (short) (x + getShortAt(1, target));
                        short offsetY = getShortAt(2, target);
                        short drawY = (short) (y + offsetY);
                        boolean fitsHorizontally = drawX >= target.state
                                && (short) (drawX + width - 1) <= (short) (target.state + getShortAt(0, target) - 1);
                        short clipTop = target.phase;
                        short clipBottom = (short) (target.phase + target.mode - 1);
                        short textBottom = (short) (drawY + height - 1);
                        int topSkip = clipTop - drawY;
                        int row = firstRow;
                        int visibleTop = drawY;
                        if (topSkip > 0) {
                            visibleTop = drawY + topSkip;
                            if (topSkip > rowSize) {
                                row = firstRow + 1 + (topSkip - rowSize) / rowStride;
                                firstRowHeight = rowStride;
                            }
                        }
                        if (row > rowCount - 1) {
                            return;
                        }
                        short visibleBottom = textBottom;
                        if (textBottom > clipBottom) {
                            visibleBottom = clipBottom;
                        }
                        int skipped = (row - firstRow) * rowStride;
                        short textY = (short) (drawY - getShortAt(2, target) + skipped);
                        int hitTop = visibleTop - offsetY;
                        int hitBottom = visibleBottom - offsetY;
                        int rowTop = y + skipped;
                        int rowBottom = rowTop + firstRowHeight;
                        do {
                            boolean inside = fitsHorizontally && rowTop >= hitTop && rowBottom - 1 <= hitBottom;
                            target.flag = (short) (inside ? 1 : 0);
                            int length = indices[row + 1] - indices[row];
                            drawText(target, value, (short) (x + BoardLogic.align(align, width, payloads[row])),
                                    textY, indices[row], length, layout);
                            textY += rowStride;
                            row++;
                            rowTop = rowBottom;
                            rowBottom += rowStride;
                        } while (row < rowCount && rowTop <= hitBottom);
                        target.flag = 0;
                        return;
                    }
                    short x = node.state;
                    short y = node.phase;
                    short width = getShortAt(0, node);
                    short height = node.mode;
                    byte align = (byte) getShortAt(2, node);
                    int length = indexOfZero((byte[]) ((Node) node.slots[4]).slots[0]);
                    short lineWidth = ((short[]) node.slots[6])[0];
                    if (((byte[]) value.slots[0])[0] == 0) {
                        return;
                    }
                    short drawX = (short) (x + getShortAt(1, target));
                    short drawY = (short) (y + getShortAt(2, target));
                    short targetX = target.state;
                    short targetY = target.phase;
                    short targetW = getShortAt(0, target);
                    short targetH = target.mode;
                    if (drawX >= targetX && drawY >= targetY && (short) (drawX + width - 1) <= (short) (targetX + targetW - 1)
                            && (short) (drawY + height - 1) <= (short) (targetY + targetH - 1)) {
                        target.flag = 1;
                    } else if (!(drawX + width >= targetX && drawY + height >= targetY && targetX + targetW >= drawX
                            && targetY + targetH >= drawY)) {
                        // completely outside the target
                        return;
                    }
                    drawText(target, value, (short) (x + BoardLogic.align(align, width, lineWidth)), y, 0, length,
                            layout);
                    target.flag = 0;
                }
                return;
            }
            case 5: {
                ImageDecoder sprite = (ImageDecoder) node.slots[3];
                if (sprite == null) {
                    return;
                }
                if (getShortAt(1, node) == 0 && getShortAt(2, node) == 0) {
                    BoardLogic.paintCell(sprite, getLeft(node), getTop(node), (short) 0, (short) 0, BoardLogic.getWidth(node),
                            getY(node), target);
                    return;
                }
                BoardLogic.drawTiles(sprite, sprite.width, sprite.height, (short) 0, (short) 0, (short) 0, (short) 0,
                        sprite.width, sprite.height, node.state, node.phase, getShortAt(0, node), node.mode, target);
                return;
            }
            case 57: {
                int xOffset = getWidthWithPadding((Node) node.slots[5]);
                int yOffset = getHeightWithPadding((Node) node.slots[5]);
                Node value = (Node) node.slots[9];
                short x = getLeft(value);
                short y = getTop(value);
                short right = computeEnd(value);
                short bottom = BoardLogic.bottom(value);
                fillClippedRect(x, y, BoardLogic.getWidth(value), getY(value), true, 124, 138, 77, target);
                int startX = BoardLogic.scaleVertical(xOffset + x, yOffset + y, node) - 1;
                int startY = BoardLogic.scaleHorizontal(xOffset + right, yOffset + y, node) - 1;
                int endX = BoardLogic.scaleVertical(xOffset + right, yOffset + bottom, node) + 1;
                int endY = BoardLogic.scaleHorizontal(xOffset + x, yOffset + bottom, node) + 1;
                int left = (startX < 0) ? 0 : startX;
                int top = (startY < 0) ? 0 : startY;
                int rightTile = (endX > 95) ? 95 : endX;
                int bottomTile = (endY > 70) ? 70 : endY;
                for (int tileY = top; tileY < bottomTile; ++tileY)
                    for (int tileX = left; tileX < rightTile; ++tileX)
                        if (isForegroundTile(getTile(tileX, tileY, (Node) node.slots[6])))
                            drawCell(target, tileX, tileY, xOffset, yOffset, node);
                for (; top < bottomTile; ++top)
                    for (int tileX = left; tileX < rightTile; ++tileX)
                        if (!isForegroundTile(getTile(tileX, top, (Node) node.slots[6])))
                            drawCell(target, tileX, top, xOffset, yOffset, node);
                return;
            }
            case 52: {
                if (!BoardLogic.isOverlayClosed(node)) {
                    return;
                }
                Node subTree = getSubtree(BoardLogic.getScene(BoardLogic.current()));
                short viewHeight = getY((Node) node.slots[17]);
                boolean forceClip = viewHeight != getShortAt(8, node);
                setShortAt(8, viewHeight, node);
                // nothing changed: only the area around the cursor is redrawn
                boolean canCull = getShortAt(5, node) == 0 && subTree.flag == 0 && !forceClip;
                setShortAt(5, (short) 0, node);
                subTree.flag = 0;
                Node child9 = (Node) node.slots[9];
                Node child18 = (Node) child9.slots[5];
                int gridX = BoardLogic.getX(child18);
                int gridY = BoardLogic.getY(child18);
                int count = getItemCount((Node) child9.slots[5]) - 1;
                int[][] fracX = (int[][]) child9.slots[6];
                int[][] fracY = (int[][]) child9.slots[7];
                int dx = gridX * 8 - gridY * 4 - getWidthWithPadding((Node) child9.slots[4]) - 41;
                int dy = gridY * 8 + gridX * 2 - getHeightWithPadding((Node) child9.slots[4]) - 141;
                Table table = (Table) child9.slots[3];
                short baseX = (short) (dx + fracX[count][0] + BoardLogic.frameWidth(2, table));
                short baseY = (short) (dy + fracY[count][count] + BoardLogic.frameHeight(1, table));
                short[] quadAtCursor = copyRect(shortQuad(baseX, baseY,
                        (short) (dx + fracX[0][count] + BoardLogic.frameWidth(0, table) + getTableA(0, table) - baseX),
                        (short) (dy + fracY[0][0] + BoardLogic.frameHeight(3, table) + getTableB(3, table) - baseY)));
                Node cursor = BoardLogic.resolveTarget((Node) node.slots[9]);
                if (cursor != null) {
                    Node child8 = (Node) node.slots[8];
                    int x = getWidthWithPadding((Node) child8.slots[4]);
                    int y = getHeightWithPadding((Node) child8.slots[4]);
                    int nx = getX(cursor);
                    int ny = BoardLogic.getHeight(cursor);
                    int isoX = nx * 8 - ny * 4;
                    Node frames = (Node) child8.slots[3];
                    short frameIndex = BoardLogic.xOf(cursor);
                    Table cursorTable = ((Table[]) frames.slots[1])[frameIndex];
                    short[] quadCorner = copyRect(shortQuad((short) (BoardLogic.frameWidth(0, cursorTable) + (isoX - x - 41)),
                            (short) (nx * 2 + ny * 8 - y - 141 + BoardLogic.frameHeight(0, cursorTable)),
                            getTableA(0, cursorTable), getTableB(0, cursorTable)));
                    short left = quadAtCursor[0];
                    short top = quadAtCursor[1];
                    short width = quadAtCursor[2];
                    short height = quadAtCursor[3];
                    short left2 = quadCorner[0];
                    short top2 = quadCorner[1];
                    short width2 = quadCorner[2];
                    short height2 = quadCorner[3];
                    short mergedLeft = left < left2 ? left : left2;
                    short mergedTop = top < top2 ? top : top2;
                    short right = (short) (left + width);
                    short mergedRight;
                    if (right > (mergedRight = (short) (left2 + width2))) {
                        mergedRight = right;
                    }
                    short mergedWidth = (short) (mergedRight - mergedLeft);
                    short bottom = (short) (top + height);
                    short mergedBottom;
                    if (bottom > (mergedBottom = (short) (top2 + height2))) {
                        mergedBottom = bottom;
                    }
                    BoardLogic.copyRect(shortQuad(mergedLeft, mergedTop, mergedWidth, (short) (mergedBottom - mergedTop)),
                            quadAtCursor);
                }
                short[] oldQuad = copyRect(quadAtCursor);
                short[] targetQuad = copyRect(BoardLogic.getRect((Node) node.slots[17]));
                if (canCull) {
                    Node child17 = (Node) node.slots[17];
                    short[] previousQuad = (short[]) node.slots[18];
                    short left = oldQuad[0];
                    short top = oldQuad[1];
                    short width = oldQuad[2];
                    short height = oldQuad[3];
                    short left2 = previousQuad[0];
                    short top2 = previousQuad[1];
                    short width2 = previousQuad[2];
                    short height2 = previousQuad[3];
                    short mergedLeft = left < left2 ? left : left2;
                    short mergedTop = top < top2 ? top : top2;
                    short right = (short) (left + width);
                    short mergedRight;
                    if (right > (mergedRight = (short) (left2 + width2))) {
                        mergedRight = right;
                    }
                    short mergedWidth = (short) (mergedRight - mergedLeft);
                    short bottom = (short) (top + height);
                    short mergedBottom;
                    if (bottom > (mergedBottom = (short) (top2 + height2))) {
                        mergedBottom = bottom;
                    }
                    // clip the dirty area to the view's bounds
                    Node lastChild = (Node) node.slots[17];
                    short cx = getLeft(lastChild);
                    short cy = getTop(lastChild);
                    int cr = cx + BoardLogic.getWidth(lastChild);
                    int tempR = mergedLeft + mergedWidth;
                    int cb = cy + getY(lastChild);
                    int tempB = mergedTop + (short) (mergedBottom - mergedTop);
                    if (cx > mergedLeft) {
                        mergedLeft = cx;
                    }
                    if (cy > mergedTop) {
                        mergedTop = cy;
                    }
                    if (cr < tempR) {
                        tempR = cr;
                    }
                    if (cb < tempB) {
                        tempB = cb;
                    }
                    setBoundsFrom(shortQuad(mergedLeft, mergedTop, (short) (tempR - mergedLeft), (short) (tempB - mergedTop)),
                            child17);
                }
                BoardLogic.copyRect(oldQuad, (short[]) node.slots[18]);
                Node view = (Node) node.slots[17];
                place(getLeft(view), getTop(view), BoardLogic.getWidth(view), getY(view), target);
                BoardLogic.applyClip(target);
                drawObject(target, (Node) node.slots[10]);
                drawObject(target, (Node) node.slots[8]);
                drawObject(target, (Node) node.slots[9]);
                Node focus = BoardLogic.resolveTarget((Node) node.slots[9]);
                if (focus != null) {
                    BoardLogic.drawFrame(target, focus, (Node) node.slots[8]);
                }
                place((short) 0, (short) 0, (short) 128, (short) 128, target);
                if (canCull) {
                    setBoundsFrom(targetQuad, (Node) node.slots[17]);
                }
                drawLayer(target, node);
                return;
            }
            case 73: {
                short height = BoardLogic.getRect(node)[3];
                short width = BoardLogic.getRect(node)[2];
                fillClippedRect((short) 0, (short) 0, width, height, true, 222, 222, 220, target);
                int innerWidth = width - 6;
                int innerHeight = height - 6;
                fillClippedRect((short) 3, (short) 3, (short) innerWidth, (short) innerHeight, true, 85, 143, 227, target);
                fillClippedRect((short) 4, (short) 5, (short) (innerWidth - 2), (short) (innerHeight - 6), true, 141, 191, 242,
                        target);
                return;
            }
            case 78: {
                if ((Table) node.slots[5] == null) {
                    return;
                }
                Table table = (Table) node.slots[5];
                drawFrame(((int[]) node.slots[4])[0], target, node.state, node.phase, getShortAt(0, node), node.mode,
                        getShortAt(1, node) != 0, getShortAt(2, node) != 0, table);
                return;
            }
            case 82:
            case 160: {
                short[] quadSize = BoardLogic.getRect(node);
                fillClippedRect((short) 0, (short) 0, quadSize[2], quadSize[3], true, 222, 222, 220, target);
                return;
            }
            case 89: {
                Node child5 = (Node) node.slots[5];
                Node first = (Node) ((Node) child5.slots[6]).slots[0];
                Node focus = BoardLogic.resolveTarget(BoardLogic.secondaryOf(child5));
                while (first != null) {
                    if (first != focus) {
                        BoardLogic.drawFrame(target, first, node);
                    }
                    first = (Node) first.slots[0];
                }
                return;
            }
            case 118: {
                Node child8 = (Node) node.slots[5];
                int gridX = BoardLogic.getX(child8);
                int gridY = BoardLogic.getY(child8);
                int sz = getItemCount((Node) node.slots[5]);
                int count = sz - 1;
                int[][] fracX = (int[][]) node.slots[6];
                int[][] fracY = (int[][]) node.slots[7];
                int dx = gridX * 8 - gridY * 4 - getWidthWithPadding((Node) node.slots[4]) - 41;
                int dy = gridX * 2 + gridY * 8 - getHeightWithPadding((Node) node.slots[4]) - 141;
                int tileVariant;
                if ((byte) child8.mode == 0) {
                    tileVariant = 23;
                } else if (isEnclosed(child8)) {
                    tileVariant = 20;
                } else {
                    tileVariant = 21;
                }
                Table cell = (Table) node.slots[3];

                int base = (byte) child8.mode == 0 ? 1 : 0;
                int tableOffset = base != 0 ? 0 : tileVariant == 21 ? 12 : 4;   int column=0;
                while (column < sz) {
                    drawFrame(tableOffset, target, (short) (dx + fracX[column][count]), (short) (dy + fracY[column][count]), (short) 0, (short) 0, false, false, cell);
                    drawFrame(tableOffset + 1, target, (short) (dx + fracX[count][column]), (short) (dy + fracY[count][column]), (short) 0, (short) 0, false, false, cell);
                    drawFrame(tableOffset + 2, target, (short) (dx + fracX[column][0]), (short) (dy + fracY[column][0]), (short) 0, (short) 0, false, false, cell);
                    drawFrame(tableOffset + 3, target, (short) (dx + fracX[0][column]), (short) (dy + fracY[0][column]), (short) 0, (short) 0, false, false, cell);
                    // Variant 23 is mode 0, which draws only edges. The other variants also fill
                    // every interior cell of the column.
                    if (tileVariant != 23) {
                        for (int row = 0; row < sz; ++row) {
                            drawFrame(tileVariant, target, (short) (dx + fracX[column][row]), (short) (dy + fracY[column][row]), (short) 0, (short) 0, false, false, cell);
                        }
                    }
                    ++column;
                }
                return;
            }
            case 131: {
                short[] quadSize = BoardLogic.getRect(node);
                short width = quadSize[2];
                int innerHeight = quadSize[3] - 6;
                int innerWidth = width - 6;
                fillClippedRect((short) 3, (short) 3, (short) innerWidth, (short) innerHeight, true, 77, 137, 225, target);
                fillClippedRect((short) 4, (short) 4, (short) (innerWidth - 2), (short) (innerHeight - 2), true, 104, 160, 237,
                        target);
                return;
            }
            case 149: {
                boolean filled = getShortAt(1, node) != 0;
                fillClippedRect(node.state, node.phase, getShortAt(0, node), node.mode, filled, ((short[]) node.slots[3])[0], ((short[]) node.slots[3])[1], ((short[]) node.slots[3])[2], target);
                return;
            }
            default:
                drawLayer(target, node);
                return;
        }
    }


	
	// Drops the references a node holds, depending on its kind.
	public static void resetFields(Node node) {
		Node flowPanel;
		switch (node.kind) {
			case 6: {
				node.slots[11] = null;
				node.slots[8] = null;
				node.slots[12] = null;
				if ((Node) node.slots[14] != null) {
					removeFromList((Node) node.slots[14]);
					node.slots[14] = null;
				}
				if ((Node) node.slots[13] != null) {
					propagateUp(null, (Node) node.slots[13]);
					node.slots[13] = null;
				}
				for (int i = 0; i < ((Node[]) node.slots[9]).length; i++) {
					((Node[]) node.slots[9])[i] = null;
				}
				if ((Node) node.slots[6] != null) {
					flowPanel = BoardLogic.getStage(BoardLogic.current());
					markTree((Node) node.slots[6], flowPanel);
				}
				node.slots[7] = null;
				node.slots[6] = null;
				break;
			}
			case 14: {
				for (int i = 0; i < ((Node[]) node.slots[12]).length; i++) {
					((Node[]) node.slots[12])[i] = null;
				}
				unloadSprites(node);
				break;
			}
			case 16: {
				BoardLogic.releaseLinks(node);
				break;
			}
			case 17: {
				for (int i = 0; i < ((Node[]) node.slots[1]).length; i++) {
					((Node[]) node.slots[1])[i] = null;
				}
				node.slots[0] = null;
				flowPanel = BoardLogic.getStage(BoardLogic.current());
				markTree((Node) node.slots[2], flowPanel);
				node.slots[3] = null;
				node.slots[2] = null;
				break;
			}
			case 42: {
				if ((Node) node.slots[3] != null) {
					propagateUp(null, (Node) node.slots[3]);
				}
				node.slots[3] = null;
				node.slots[2] = null;
				flowPanel = BoardLogic.getStage(BoardLogic.current());
				markTree((Node) node.slots[1], flowPanel);
				node.slots[1] = null;
				break;
			}
			case 52: {
				resetFields((Node) node.slots[6]);
				resetFields((Node) node.slots[10]);
				resetFields((Node) node.slots[8]);
				node.slots[17] = null;
				node.slots[13] = null;
				node.slots[14] = null;
				node.slots[16] = null;
				node.slots[15] = null;
				flowPanel = BoardLogic.getStage(BoardLogic.current());
				markTree((Node) node.slots[11], flowPanel);
				node.slots[12] = null;
				node.slots[11] = null;
				node.slots[9] = null;
				BoardLogic.setParent(null, (Node) node.slots[7]);
				break;
			}
			case 18: {
				resetFields((Node) node.slots[1]);
				break;
			}
			case 57: {
				for (int i = 0; i < ((Table[]) node.slots[4]).length; i++) {
					((Table[]) node.slots[4])[i] = null;
				}
				flowPanel = BoardLogic.getStage(BoardLogic.current());
				markTree((Node) node.slots[7], flowPanel);
				node.slots[7] = null;
				node.slots[8] = null;
				node.slots[9] = null;
				node.slots[6] = null;
				propagateUp(null, node);
				removeFromList(node);
				break;
			}
			case 67: {
				resetFields((Node) node.slots[6]);
				break;
			}
			case 32: {
				BoardLogic.releaseLinks(node);
				break;
			}
			case 124: {
				node.slots[7] = null;
				for (int i = 0; i < ((Node[]) node.slots[10]).length; i++) {
					((Node[]) node.slots[10])[i] = null;
				}
				for (int i = 0; i < ((Node[]) node.slots[13]).length; i++) {
					((Node[]) node.slots[13])[i] = null;
				}
				for (int i = 0; i < ((Node[]) node.slots[9]).length; i++) {
					((Node[]) node.slots[9])[i] = null;
				}
				node.slots[8] = null;
				node.slots[12] = null;
				flowPanel = BoardLogic.getStage(BoardLogic.current());
				markTree((Node) node.slots[11], flowPanel);
				node.slots[11] = null;
				if ((Node) node.slots[15] != null) {
					removeFromList((Node) node.slots[15]);
					node.slots[15] = null;
				}
				node.slots[14] = null;
				break;
			}
			case 160:
			case 54:
			case 82:
			case 131: {
				propagateUp(null, node);
				break;
			}
			case 69: {
				if (getScoreAt(1, (Node) node.slots[18]) > 0) {
					BoardLogic.clearFlagBit(0, (Node) node.slots[18]);
				}
				node.slots[18] = null;
				propagateUp(null, (Node) node.slots[25]);
				node.slots[25] = null;
				node.slots[27] = null;
				node.slots[29] = null;
				node.slots[28] = null;
				node.slots[20] = null;
				node.slots[12] = null;
				for (int i = 0; i < ((Node[]) node.slots[30]).length; i++) {
					((Node[]) node.slots[30])[i] = null;
				}
				for (int i = 0; i < ((Node[]) node.slots[15]).length; i++) {
					((Node[]) node.slots[15])[i] = null;
				}
				for (int i = 0; i < ((Node[]) node.slots[14]).length; i++) {
					((Node[]) node.slots[14])[i] = null;
				}
				for (int i = 0; i < ((Node[]) node.slots[26]).length; i++) {
					((Node[]) node.slots[26])[i] = null;
				}
				node.slots[21] = null;
				node.slots[22] = null;
				node.slots[23] = null;
				node.slots[13] = null;
				flowPanel = BoardLogic.getStage(BoardLogic.current());
				markTree((Node) node.slots[16], flowPanel);
				node.slots[17] = null;
				node.slots[16] = null;
				unloadSprites(node);
				break;
			}
			case 96: 
			case 24:
			case 108:
			case 37:
			case 44: {
				node.slots[7] = null;
				BoardLogic.releaseLinks(node);
				if (node.kind == 37) {
					node.slots[10] = null;
				}
				break;
			}
			case 121: {
				if ((Node) node.slots[8] != null) {
					removeFromList((Node) node.slots[8]);
					node.slots[8] = null;
				}
				BoardLogic.detachLinks(node);
				break;
			}
			case 114: {
				if (BoardLogic.containsKind(node)) {
					((Vector) boss.slots[4]).removeElement(node);
					node.flag = 0;
				} else {
					node.slots[4] = null;
					node.flag = 0;
				}
				break;
			}
			case 150: {
				BoardLogic.detachLinks(node);
				break;
			}
			case 73: {
				releaseResources(node);
				propagateUp(null, node);
				break;
			}
			case 76: {
				if ((Node) node.slots[13] != null) {
					setEnabled(false, (Node) node.slots[13]);
				}
				BoardLogic.releaseBuffer(node);
				break;
			}
			case 155: {
				node.slots[14] = null;
				node.slots[13] = null;
				unloadSprites(node);
				break;
			}
			case 125: 
			case 50:
			case 104: {
				BoardLogic.releaseLinks(node);
				setRemap(25, 6, BoardLogic.current());
				break;
			}
			case 128: {
				node.slots[7] = null;
				BoardLogic.releaseLinks(node);
				break;
			}
			case 87: {
				BoardLogic.releaseBuffer(node);
				break;
			}
			case 105:
			case 94: {
				break;
			}
			case 142: {
				node.slots[10] = null;
				node.slots[9] = null;
				BoardLogic.releaseBuffer(node);
				break;
			}
			case 70: {
				for (int i = 0; i < 4; i++) {
					Node n = ((Node[]) node.slots[0])[i];
					if (n != null) {
						resetFields(n);
						((Node[]) node.slots[0])[i] = null;
					}
					n = ((Node[]) node.slots[2])[i];
					if (n != null) {
						propagateUp(null, n);
						((Node[]) node.slots[2])[i] = null;
					}
				}
				break;
			}
			case 167: {
				for (int i = 0; i < ((byte[]) node.slots[2]).length; i++) {
					((byte[]) node.slots[2])[i] = (byte) 102;
				}
				if ((Node) node.slots[8] != null) {
					flowPanel = BoardLogic.getStage(BoardLogic.current());
					markTree((Node) node.slots[7], flowPanel);
					node.slots[8] = null;
					node.slots[7] = null;
				}
				node.slots[3] = null;
				break;
			}
			case 89: {
				if ((Node) node.slots[3] != null) {
					resetFields((Node) node.slots[3]);
				}
				node.slots[3] = null;
				node.slots[5] = null;
				break;
			}
			case 123: {
				unloadSprites(node);
				break;
			}
			case 164: {
				node.slots[12] = null;
				node.slots[15] = null;
				node.slots[13] = null;
				unloadSprites(node);
				break;
			}
			case 144: {
				if ((Node) node.slots[1] != null) {
					resetFields((Node) node.slots[1]);
					node.slots[1] = null;
				}
				node.slots[2] = null;
				node.slots[7] = null;
				node.slots[4] = null;
				node.slots[5] = null;
				node.slots[6] = null;
				flowPanel = BoardLogic.getStage(BoardLogic.current());
				markTree((Node) node.slots[3], flowPanel);
				node.slots[3] = null;
				break;
			}
			case 171: {
				node.slots[0] = null;
				for (int i = 0; i < ((Table[]) node.slots[1]).length; i++) {
					((Table[]) node.slots[1])[i] = null;
				}
				node.slots[4] = null;
				flowPanel = BoardLogic.getStage(BoardLogic.current());
				markTree((Node) node.slots[2], flowPanel);
				node.slots[2] = null;
				node.slots[3] = null;
				break;
			}
			case 157:
			case 130: {
				clearHandler(getHeaderBlock(BoardLogic.current()));
				BoardLogic.reflowNode(BoardLogic.getCache());
				BoardLogic.releaseBuffer(node);
				break;
			}
			case 147:
				if ((Node) node.slots[13] != null) {
					if (BoardLogic.isPure((Node) node.slots[13]) && isComplete((Node) node.slots[14])) {
						BoardLogic.updateEnabled(false, node);
					}
					removeFromList((Node) node.slots[13]);
					resetFields((Node) node.slots[13]);
					propagateUp(null, (Node) node.slots[13]);
				}
				closeOverlay(node);
				if ((Node) node.slots[10] != null) {
					Board.removeChild((Node) node.slots[10], node);
					BoardLogic.releaseChildren((Node) node.slots[10]);
					node.slots[10] = null;
				}
				if ((Node) node.slots[17] != null) {
					Board.removeChild((Node) node.slots[17], node);
					BoardLogic.releaseChildren((Node) node.slots[17]);
					node.slots[17] = null;
				}
				closePopup(false, node);
				BoardLogic.releaseChildren((Node) node.slots[15]);
				BoardLogic.releaseChildren((Node) node.slots[11]);
				Node header = getHeaderBlock(BoardLogic.current());
				clearHandler(header);
				Node backwardLink = (Node) header.slots[1];
				if ((Node) backwardLink.slots[0] != null) {
					Node panel = BoardLogic.getStage(BoardLogic.current());
					markTree((Node) backwardLink.slots[0], panel);
					backwardLink.slots[0] = null;
				}
				BoardLogic.reflowNode(BoardLogic.getCache());
				node.slots[7] = null;
				BoardLogic.releaseLinks(node);
				break;
			case 112:
				for (int i = 0; i < ((Node[]) node.slots[1]).length; i++) {
					((Node[]) node.slots[1])[i] = null;
				}
				Node panel = BoardLogic.getStage(BoardLogic.current());
				if ((Node) node.slots[2] != null) {
					markTree((Node) node.slots[2], panel);
					node.slots[2] = null;
					node.slots[4] = null;
				}
				if ((Node) node.slots[3] != null) {
					markTree((Node) node.slots[3], panel);
					node.slots[3] = null;
				}
				node.slots[0] = null;
				break;
			default: {
				BoardLogic.releaseBuffer(node);
			}
		}
	}
	
	// Advances a node by one tick, depending on its kind.
	public static void updateState(Node node) {
		Node propC;
		Node panelInst;
		switch (node.kind) {
			case 45: {
				propC = BoardLogic.getScene(BoardLogic.current());
				propC = getCityState(propC);
				panelInst = findOwner(propC);
				BoardLogic.setValue(0, BoardLogic.getValue(0, node)+1, node);
				if (6 != (byte) node.flag && BoardLogic.getValue(2, node) != 0) {
					BoardLogic.addToCounter((byte) node.flag, BoardLogic.getValue(2, node), BoardLogic.primaryOf(propC));
				}
				if (BoardLogic.isFull(node)) {
					removeItems(BoardLogic.getValue(4, node), panelInst);
					if (6 != (byte) node.flag && BoardLogic.getValue(3, node) != 0) {
						BoardLogic.addToCounter((byte) node.flag, -BoardLogic.getValue(3, node), BoardLogic.primaryOf(propC));
					}
				} else {
					BoardLogic.setValue(4, BoardLogic.getValue(4, node) - BoardLogic.getValue(5, node), node);
					removeItems(BoardLogic.getValue(5, node), panelInst);
				}
				break;
			}
			case 103: {
				updateState((Node) node.slots[1]);
				Node listNode = (Node) node.slots[0];
				if (listNode.kind != 159) {
					spendRemaining(listNode);
				} else {
					BoardLogic.clearChildren(listNode);
				}
				boolean staffed = assignWorkers((Node) node.slots[1]);
				int staffPerTick = 0;
				if (staffed) {
					int nTicks = getCapacity((Node) node.slots[1]);
					int nSlots = 500 - nTicks;
					panelInst = (Node) node.slots[0];
					int trials = 0;
					for (int i = 0; i < ((short[]) panelInst.slots[4])[0]; i++) {
						if (isIdle(((Node[][]) panelInst.slots[3])[0][i])) {
							trials += BoardLogic.computeLimit(((Node[][]) panelInst.slots[3])[0][i]) - getCapacity(((Node[][]) panelInst.slots[3])[0][i]);
						}
					}
					if(nSlots < trials) trials = nSlots;
					int chance = 100;
					if (nTicks >= 20) {
						propC = (Node) node.slots[0];
						int comSlots = 0;
						for (int i = 0; i < ((short[]) propC.slots[4])[2]; i++) {
							if (isIdle(((Node[][]) propC.slots[3])[2][i])) {
								comSlots += BoardLogic.computeLimit(((Node[][]) propC.slots[3])[2][i]) - getCapacity(((Node[][]) propC.slots[3])[2][i]);
							}
						}
						propC = (Node) node.slots[1];
						int highLevelStaff = 0;
						for (int i = 0; i < BoardLogic.getValue(3, propC); i++) {
							if (!(((Slot[]) propC.slots[1])[i].pending != null)) {
								highLevelStaff++;
							}
						}
						chance = ((comSlots - highLevelStaff) * 100) / nTicks;
						if (chance < 10) {
							chance = chance;
						} else {
							chance = 10;
						}
						chance += 20 - (100 - getPercent((byte) 3, (Node) node.slots[1]));
						panelInst = BoardLogic.primaryOf(node);
						chance += (getClampedValue((byte) 0, panelInst) * 2 + getClampedValue((byte) 1, panelInst) * 2 + getClampedValue((byte) 2, panelInst) * 2 + getClampedValue((byte) 4, panelInst) * 2 + getClampedValue((byte) 3, panelInst) * 2) / 500;
					} else {
						int limit = 20 - nTicks;
						if (trials < limit) {
							limit = trials;
						}
						trials = limit;
					}
					int hires = 0;
					for (int i = 0; i < trials; i++) {
						if (chance > 0) {
							if (BoardLogic.randomRange((short) 1, (short) 100) <= chance) {
								hires++;
							}
						}
					}
					staffPerTick = hires;
				}
				if (staffPerTick > 0) {
					propC = (Node) node.slots[1];
					BoardLogic.addPoints(staffPerTick, propC);
					assignWorkers(propC);
					for (int i = 0; i < BoardLogic.getValue(3, propC); i++) {
						if (!BoardLogic.ensureTarget(((Slot[]) propC.slots[1])[i])) {
							break;
						}
					}
				}
				panelInst = (Node) node.slots[0];
				for (int i = 0; i < 3; i++) {
					int j = 0;
					while (j < ((short[]) panelInst.slots[4])[i]) {
						Node member = ((Node[][]) panelInst.slots[3])[i][j];
						updateState(member);
						if (3 == (byte) member.phase) {
							removeFromList(member, panelInst);
							propC = BoardLogic.getScene(BoardLogic.current());
							propC = getSubtree(propC);
							propC = (Node) propC.slots[6];
							int x = getX(member);
							int extent = BoardLogic.getHeight(member);
							Node entry = (Node) propC.slots[0];
							while (entry != null) {
								if (hitTest(x, extent, entry)) {
									Node removed = entry;
									entry = (Node) entry.slots[0];
									BoardLogic.removeNode(removed);
									continue;
								}
								entry = (Node) entry.slots[0];
							}
						} else {
							j++;
						}
					}
				}
				break;
			}
			case 98: {
				if (BoardLogic.getValue(0, node) < BoardLogic.getValue(3, node)) {
					BoardLogic.stepAgents(65536, node);
				}
				break;
			}
			case 117: {
				if ((Node) node.slots[2] != null) {
					updateState((Node) node.slots[2]);
					if (BoardLogic.isFull((Node) node.slots[2])) {
						node.slots[2] = null;
					}
				}
				break;
			}
			case 18: {
				BoardLogic.setValue(1, BoardLogic.getValue(1, node)+1, node);
				resetDirtyFlags(getPrimary(node));
				updateState((Node) node.slots[3]);
				updateState(getPrimary(node));
				Node child = (Node) getPrimary(node).slots[1];
				int utValue;
				if (child.kind != 159) {
					utValue = BoardLogic.computeTotal(child);
				} else {
					utValue = BoardLogic.countActions(child);
				}
				BoardLogic.addScore(utValue, node);
				BoardLogic.resetAll(getPrimary(node));
				if (BoardLogic.getValue(1, node) == 5) {
					updateState((byte) 1, node);
				}
				if (BoardLogic.getValue(1, node) == 10) {
					updateState((byte) 2, node);
				}
				if (BoardLogic.getValue(1, node) >= 15) {
					if (node.kind != 72) {
						BoardLogic.advanceTurn(node);
					} else {
						utValue = BoardLogic.getValue(1, node) * 0 / 100;
						BoardLogic.setValue(1, BoardLogic.getValue(1, node) - utValue, node);
					}
					BoardLogic.setValue(1, 0, node);
					BoardLogic.setValue(3, 0, node);
				}
				break;
			}
			default: {
				if (BoardLogic.isBusy(node) || 1 == (byte) node.phase) {
					setLevelAt(0, BoardLogic.getExtra(0, node)+1, node);
				}
				propC = BoardLogic.getScene(BoardLogic.current());
				propC = getCityState(propC);
				if (1 == (byte) node.phase && BoardLogic.getExtra(0, node) >= BoardLogic.randomRange((short) 0, (short) 2)) {
					propC = getPrimary(propC);
					BoardLogic.placeNodeAt(getX(node), BoardLogic.getHeight(node), propC);
				}
				if (BoardLogic.isBusy(node) && 45 <= BoardLogic.getExtra(0, node)) {
					BoardLogic.changeMode((byte) 3, node);
				}
			}
		}
	}

    /**
     * Reads a layout node (kind 18) from the current save stream and stores it in slot 2 of the given node.
     *
     * @param node
     */
    public static void createLayout(Node node) {
        Node stream = disableChild(1, (Node) ((Node) BoardLogic.current().slots[10]).slots[1]);
        Node node2 = (Node) node.slots[1];

        Node layout=new Node(node,false,18);
        int funds=readInt(stream);
        BoardLogic.setValue(0,funds,layout);
        int ticks=readByte(stream);
        BoardLogic.setValue(1,ticks,layout);
        int turns=readInt(stream);
        BoardLogic.setValue(2,turns,layout);
        byte stage=readByte(stream);
        layout.state=stage;

        Node lineSpacing=new Node(17);
        for(int i=0; i < 5; i++)
        {
            int num=readShort(stream);
            ((int[])lineSpacing.slots[5])[i] = num;

        }
        layout.slots[1]=lineSpacing;

        Node areaSize=new Node(72);
        short mood= readShort(stream);
        BoardLogic.setValue(1,mood,areaSize);
        byte moodBand=readByte(stream);
        areaSize.mode=moodBand;
        short onfoc;
        if (readByte(stream) == 0x01) {
            onfoc=1;
        }
        else {
            onfoc=0;
        }
        areaSize.flag=onfoc;

        int visi=readByte(stream);
        BoardLogic.setValue(0,visi,areaSize);
        layout.slots[5]=areaSize;

        Node yard=new Node(117);
        if (readByte(stream) == 0x01) {
            Node effect=new Node(readByte(stream),45);
            short remaining= readShort(stream);
            BoardLogic.setValue(4,remaining,effect);

            short decrement= readShort(stream);
            BoardLogic.setValue(5,decrement,effect);

            byte counter=readByte(stream);
            effect.flag=counter;

            int stepAmount=readByte(stream);
            BoardLogic.setValue(2,stepAmount,effect);

            int endAmount=readByte(stream);
            BoardLogic.setValue(3,endAmount,effect);

            int duration=readByte(stream);
            BoardLogic.setValue(1,duration,effect);

            int elapsed=readByte(stream);
            BoardLogic.setValue(0,elapsed,effect);

            yard.slots[2]=effect;
        }
        else {
            // no sub-node stored: skip its 10 bytes
            for (int i = 0; i < 10; i++) {
                readByte(stream);
            }

        }
        for (int i = 0; i < 1; i++) {
            byte st = readByte(stream);
            ((byte[]) yard.slots[1])[i] = st;

        }
        byte lastDisaster=readByte(stream);
        yard.mode=lastDisaster;
        byte drawnDisaster=readByte(stream);
        yard.state=drawnDisaster;
        int disasterCount=readByte(stream);
        BoardLogic.setValue(1,disasterCount,yard);
        short focus;
        if (readByte(stream) == 0x01) {
            focus=1;
        }
        else {
            focus=0;
        }
        yard.flag=focus;
        byte countdown=readByte(stream);
        BoardLogic.setValue(0,countdown,yard);
        layout.slots[3]=yard;

        Node road=new Node(node,false,103);
        Node groups=new Node(159);
        int total=0;
        for(int i=0;i<3;i++)
        {
            short count=readShort(stream);
            (((short[])groups.slots[4]))[i]=count;
            Node member=null;
            for (int index = 0; index < count; index++) {
                switch(i)
                {
                    case 0:
                        member=new Node(BoardLogic.getFirst(BoardLogic.getScene(BoardLogic.current())), 64);
                        break;
                    case 1:
                        member=new Node(BoardLogic.getFirst(BoardLogic.getScene(BoardLogic.current())), 172);
                        break;
                    case 2:
                        member=new Node(BoardLogic.getFirst(BoardLogic.getScene(BoardLogic.current())), 109);
                        break;
                }
                BoardLogic.assignChild(stream,member);

                int spriteTile=readByte(stream);
                setLevelAt(1,spriteTile,member);

                short state=readByte(stream);
                member.state=state;

                byte phase=readByte(stream);
                member.phase=phase;

                int age=readByte(stream);
                setLevelAt(0,age,member);

                (((Node[][])groups.slots[3]))[i][index] = member;

               linkNode(member,node2);
            }
            total+=count;
        }
        // the stream always holds 200 entries of 6 bytes; skip the unused ones
        int unusedCount=200-total;
        if(!(total == 200)) {
            for (int i=0;i<unusedCount; i++) {
                for (int e = 0; e < 6; e++) {
                    readByte(stream);
                }
            }
        }
        road.slots[0]=groups;

        Node groupsNode=(Node) road.slots[0];
        Node signal=new Node(98);
        short slotCount=readShort(stream);
        short pendingCount=readShort(stream);
        int bit28Count=slotCount-readShort(stream);
        int[] counts=new int[7];
        for(int i=0;i<counts.length; i++) {
            counts[i] = readShort(stream);
        }

        BoardLogic.addPoints(slotCount,signal);
        Node[][] lanes=(Node[][])groupsNode.slots[3];
        Node[] lane=lanes[2];
        short laneCount=((short[])groupsNode.slots[4])[2];
        int pendingIndex=0;

        for (int i=0; i < laneCount; i++) {
            Node member=lane[i];
            for (int h = 0; h < getCapacity(member); h++) {
                Slot[] slot=(Slot[])signal.slots[1];
                slot[pendingIndex].pending=member;
                pendingIndex++;
            }
        }
        lane=lanes[0];
        laneCount=((short[])groupsNode.slots[4])[0];
        int targetIndex=0;

        for (int i=0; i < laneCount; i++) {
            Node member=lane[i];
            for (int h = 0; h < getCapacity(member); h++) {
                Slot[] slot=(Slot[])signal.slots[1];
                slot[targetIndex].target=member;
                targetIndex++;
            }
        }
        int valueIndex=0;
        for (int i=0; i < 7; i++) {
            for (int h=0;h<counts[i];h++)
            {
                Slot[] slot=(Slot[])signal.slots[1];
                Slot entry=slot[valueIndex];
                byte value;
                byte code=(byte)i;
                switch(code)
                {
                    case 0:
                        value=-92;
                        break;
                    case 1:
                        value=-70;
                        break;
                    case 2:
                        value=-38;
                        break;
                    case 3:
                        value=0;
                        break;
                    case 4:
                        value=38;
                        break;
                    case 5:
                        value=71;
                        break;
                    case 6:
                        value=93;
                        break;
                    default:
                        value=-1;
                        break;
                }
                entry.value=value;
                valueIndex++;

                boolean employed;
                if (entry.pending != null) {
                    employed = true;
                }
                else {
                    employed = false;
                }
                if (employed == false) {
                    clampToThree(entry);
                }
                if (!(entry.target != null)) {
                    clampToTwo(entry);
                }

            }
        }
        // flag the last entries, counted from the end
        for(int u = 0; u < pendingCount; u++)
        {
            int i = (getCapacity(signal) - u) - 1;
            Slot[] slot=(Slot[])signal.slots[1];
            Slot entry=slot[i];
            if(entry.pending != null)
            {
                BoardLogic.setBit(24,true,entry.node);
            }
        }

        for(int u = 0; u < bit28Count; u++)
        {
            int i = (getCapacity(signal) - u) - 1;
            Slot[] slot=(Slot[])signal.slots[1];
            Slot entry=slot[i];
            BoardLogic.setBit(28,true, entry.node);
        }

        BoardLogic.refreshCounts(true, signal);

        road.slots[1]=signal;
        layout.slots[2]=road;
        node.slots[2]=layout;

    }

    /**
     * Writes the given node to the output node, in the format chosen by the node's kind.
     * @param stream the output
     * @param node the node to write
     */
    public static void writeNode(Node stream,Node node) {
        switch(node.kind)
        {
            case 18:
                BoardLogic.writeInt(BoardLogic.getValue(0,node), stream);
                BoardLogic.writeByte((byte)BoardLogic.getValue(1,node), stream);
                BoardLogic.writeInt(BoardLogic.getValue(2,node), stream);
                BoardLogic.writeByte((byte)node.state, stream);

                writeNode(stream,(Node)node.slots[1]);
                writeNode(stream,(Node)node.slots[5]);
                writeNode(stream,(Node)node.slots[3]);
                writeNode(stream,(Node)node.slots[2]);
                break;
            case 17:
                for(int i = 0; i < 5; i++)
                {
                    writeShort((short) ((int[]) node.slots[5])[i], stream);
                }
                break;
            case 31:
                if(1!=BoardLogic.getValue(1,node))
                {
                    BoardLogic.setValue(1,1,node);
                }
                seekTo(0,node);
                int conditionalValue;
                if(hasExtra(node))
                {
                    conditionalValue=1;
                }
                else
                {
                    conditionalValue=0;
                }
                BoardLogic.writeByte((byte)conditionalValue, stream);

                BoardLogic.appendBytes((byte[])node.slots[1],BoardLogic.getValue(0,node), stream);
                node.flag=0;


                break;
            case 65:
                BoardLogic.writeByte((byte)node.flag, stream);
                BoardLogic.writeByte((byte)node.mode, stream);
                break;
            case 117:
                int present;
                if(( (Node)node.slots[2]) != null)
                {
                    present=1;
                }
                else
                {
                    present=0;
                }
                if(present!=0){

                    BoardLogic.writeByte((byte)1, stream);

                }
                else
                {
                    BoardLogic.writeByte((byte)0, stream);
                }
                if(present!=0)
                {
                    Node child=(Node)node.slots[2];
                    writeNode(stream,child);

                }
                else
                {
                    for(int i = 0; i<10; i++)
                    {
                        BoardLogic.writeByte((byte)0, stream);
                    }
                }
                for(int i = 0; i<1; i++)
                {
                    BoardLogic.writeByte(((byte[])node.slots[1])[i], stream);

                }
                BoardLogic.writeByte((byte)node.mode,stream);
                BoardLogic.writeByte((byte)node.state,stream);
                BoardLogic.writeByte((byte)BoardLogic.getValue(1,node),stream);
                if(node.flag!=0)
                {
                    BoardLogic.writeByte((byte)1, stream);
                }
                else
                {
                    BoardLogic.writeByte((byte)0, stream);
                }
                BoardLogic.writeByte((byte)BoardLogic.getValue(0,node),stream);
                break;

            case 45:
                BoardLogic.writeByte((byte)node.mode, stream);
                writeShort((short)BoardLogic.getValue(4,node), stream);
                writeShort((short)BoardLogic.getValue(5,node), stream);
                BoardLogic.writeByte((byte)node.flag, stream);
                BoardLogic.writeByte((byte)BoardLogic.getValue(2,node), stream);
                BoardLogic.writeByte((byte)BoardLogic.getValue(3,node), stream);
                BoardLogic.writeByte((byte)BoardLogic.getValue(1,node), stream);
                BoardLogic.writeByte((byte)BoardLogic.getValue(0,node), stream);
                break;
            case 72:
                writeShort((short)BoardLogic.getValue(1,node), stream);
                BoardLogic.writeByte((byte)node.mode, stream);
                if(node.flag != 0)
                {
                    BoardLogic.writeByte((byte)1, stream);
                }
                else
                {
                    BoardLogic.writeByte((byte)0, stream);
                }
                BoardLogic.writeByte((byte)BoardLogic.getValue(0,node), stream);
                break;
            case 158:
                BoardLogic.writeByte((byte)node.flag, stream);
                BoardLogic.writeByte((byte)node.mode, stream);
                break;
            case 98:
                writeShort((short)BoardLogic.getValue(3,node), stream);
                writeShort((short)((int[])node.slots[3])[2], stream);
                writeShort((short)((int[])node.slots[3])[3], stream);
                // count of entries per type code 0..6
                for(int code=0; code < 7; code++)
                {
                    int count=0;
                    for(int r=0;r<BoardLogic.getValue(3,node);r++)
                    {
                        Slot[] slot=(Slot[])node.slots[1];
                        byte byteCode=(byte)code;
                        Slot entry=slot[r];
                        byte level=BoardLogic.levelOf(entry.value);
                        if(level==byteCode) {


                            count++;
                        }
                    }
                    writeShort((short)count, stream);
                }
                break;
            case 103:
                Node groups=(Node)node.slots[0];
                writeNode(stream,groups);
                writeNode(stream,(Node)node.slots[1]);
                break;
            case 162:
                if(node.flag != 0)
                {
                    Node current=getHeaderBlock(BoardLogic.current());
                    if(BoardLogic.isActive(current))
                    {
                        BoardLogic.writeByte((byte)1, stream);
                    }
                    else
                    {
                        BoardLogic.writeByte((byte)0, stream);
                    }
                    if(BoardLogic.isVibrationOn(current))
                    {
                        BoardLogic.writeByte((byte)1, stream);

                    }
                    else
                    {
                        BoardLogic.writeByte((byte)0, stream);
                    }
                    BoardLogic.writeInt(3, stream);
                    BoardLogic.writeByte((byte)1,stream);
                    node.flag=0;
                    BoardLogic.updateFlags(true,stream);
                }
                break;
            case 159:
                int total=0;
                for(byte group = 0; group<3; group++)
                {
                    short count= ((short[])node.slots[4])[group];
                    int live=0;
                    for(int index=0;index<count;index++)
                    {
                        Node[][] lanes=(Node[][])node.slots[3];
                        Node[] lane=lanes[group];
                        Node member=lane[index];
                        if((byte)member.phase!=3)
                        {
                            live++;
                        }
                    }
                    writeShort((short)live, stream);
                    int written=0;
                    for(int index=0;index<((short[])node.slots[4])[group];index++)
                    {
                        Node[][] lanes=(Node[][])node.slots[3];
                        Node[] lane=lanes[group];
                        Node member=lane[index];
                        if((byte)member.phase!=3)
                        {
                            writeNode(stream,member);
                            written++;
                        }
                    }
                    total=total+written;

                }
                // pad up to 200 entries of 6 bytes
                for(int r=0; r < 200-total; r++)
                {
                    for(int i=0; i < 6; i++)
                    {
                        BoardLogic.writeByte((byte)0, stream);
                    }
                }
                break;
            default:
                BoardLogic.writeByte((byte)node.flag, stream);
                BoardLogic.writeByte((byte)node.mode, stream);
                BoardLogic.writeByte((byte)BoardLogic.getExtra(1,node), stream);
                BoardLogic.writeByte((byte)node.state, stream);
                BoardLogic.writeByte((byte)node.phase, stream);
                BoardLogic.writeByte((byte)BoardLogic.getExtra(0,node), stream);
                break;

        }

    }


    /**
     * Reads one object from the stream. A leading word of 0 introduces a new object of the given
     * (or stored) type code, 1 stands for null, and any other value refers to an object read before.
     * @param type the type code used when it is not read from the stream
     * @param readType whether the type code is read from the stream
     * @param topLevel
     * @param stream the stream
     * @return the object read
     */
    public static Object readNode(byte type,boolean readType, boolean topLevel, Node stream) {
        Object result = null;
        short ref=readShort(stream);
        if(ref==0)
        {
            byte code=type;
            if (readType)
            {
                code=readByte(stream);
            }
            int sequence=BoardLogic.getValue(2,stream);
            BoardLogic.setValue(2, sequence+1,stream);
            Object[] objects=(Object[])stream.slots[5];
            Object returnValue=null;
            switch(code)
            {
                case -6:
                    returnValue=new Integer(BoardLogic.readInt(stream));
                    break;
                case -4:
                    short shortValue=readShort(stream);
                    returnValue=new Short(shortValue);
                    break;
                case -3:
                    byte byteValue=readByte(stream);
                    returnValue=new Byte(byteValue);
                    break;
                case -2:
                    boolean flag=hasValue(stream);
                    returnValue=new Boolean(flag);
                    break;
                case 1:
                    returnValue=new Node(5);
                    Node imageView=(Node)returnValue;
                    readNodeFields(stream,imageView);
                    break;
                case 2:
                    // rebuilds an image file in memory from the stored parts
                    ImageDecoder sprite=new ImageDecoder();

                    returnValue=sprite;

                    int ticks=BoardLogic.readInt(stream);
                    int spritewise=ticks;
                    short tileslice=readShort(stream);
                    short firstData=readShort(stream);
                    hasValue(stream);

                    int headerLength=33;
                    int masterLength=tileslice*3;
                    if(tileslice>0)
                    {
                        masterLength=masterLength+12;
                        headerLength=33+masterLength;
                    }
                    if(firstData>0)
                    {
                        headerLength=headerLength+firstData+12;
                        spritewise=ticks-(firstData+4);
                    }

                    byte[] fileBytes=new byte[headerLength+(4+spritewise-21+10+4)];

                    int position=BoardLogic.readInto(stream,17,fileBytes,BoardLogic.writeChars("",fileBytes,0))+masterLength;

                    if(firstData > 0)
                    {
                        fileBytes[position++]=0x0;
                        fileBytes[position++]=0x0;
                        fileBytes[position++]=(byte)(firstData>>>8);
                        fileBytes[position++]=(byte)(firstData & 0xff);

                        position=BoardLogic.readInto(stream,firstData+4,fileBytes,BoardLogic.writeChars("",fileBytes,position));
                    }
                    BoardLogic.writeChars("",fileBytes,
                            BoardLogic.readInto(stream,spritewise-21,fileBytes,BoardLogic.writeChars("",fileBytes,BoardLogic.readInto(stream,4,fileBytes,position))));
                    byte[] returned=(byte[])readNode((byte)3,false,false,stream);
                    int firstlength=returned.length-4;
                    fileBytes[33]=0x0;
                    fileBytes[34]=0x0;
                    fileBytes[35]=(byte)(firstlength>>>8);
                    fileBytes[36]=(byte)(firstlength & 0xff);

                    BoardLogic.writeChars("",fileBytes,37);
                    System.arraycopy(returned,0,fileBytes,41,returned.length);

                    Image image=Image.createImage(fileBytes,0,fileBytes.length);

                    sprite.width=(short)image.getWidth();
                    sprite.height=(short)image.getHeight();
                    sprite.image=image;

                    break;
                case 3:
                    int size=readShort(stream)*3;

                    int crcLength=4;


                    byte[] block=BoardLogic.readBlock(size+crcLength,stream);

                    returnValue=block;
                    break;
                case 4:
                    Frame glyphIndex=new Frame(4);
                    glyphIndex.data=(short[])readNode((byte)5,false,false,stream);

                    int valueCount=BoardLogic.readInt(stream);

                    short[] lookup=new short[valueCount];
                    short lineHeight=readShort(stream);
                    lookup[0]=lineHeight;
                    glyphIndex.values=lookup;
                    returnValue=glyphIndex;
                    break;
                case 5:
                    int count=readShort(stream);
                    int length=count<<3;
                    short[] values=new short[length];
                    for(int index=0;index<length;index++)
                    {
                        short value=readVarInt(stream);
                        values[index]=value;
                    }
                    returnValue=values;
                    break;
                case 6:
                    Node box=new Node(53);
                    returnValue=box;
                    readNodeFields(stream,box);
                    break;
                case 7:
                    Node list=new Node(40);
                    returnValue=list;
                    readNodeFields(stream,list);
                    break;
                case 8:
                    Node entry=new Node(26);
                    returnValue=entry;
                    readNodeFields(stream,entry);
                    break;
                case 9:
                    Node frameView=new Node(78);
                    returnValue=frameView;
                    readNodeFields(stream,frameView);
                    break;
                case 10:
                    Node text=new Node(4);
                    returnValue=text;
                    readNodeFields(stream,text);
                    break;
                case 11:
                    Node rect=new Node(149);
                    returnValue=rect;
                    readNodeFields(stream,rect);
                    break;
                case 12:
                    Table table=new Table();
                    returnValue=table;
                    Object tableValues=readNode((byte)5,false,false,stream);
                    table.values=(short[])tableValues;
                    table.image=(ImageDecoder)readNode((byte)-22,true,false,stream);
                    break;

                case 13:
                    Frame font=new Frame(3);
                    returnValue=font;
                    if (font.kind == 3) {
                        BoardLogic.initDecodeTables(stream,font);
                    }
                    else {
                        BoardLogic.loadHeader(stream,font);
                    }
                    break;
                case 14:
                    Node selector=new Node(168);
                    returnValue=selector;
                    readNodeFields(stream,selector);
                    break;
                case 15:
                    Node words=new Node(127);
                    returnValue=words;
                    readNodeFields(stream,words);
                    break;
                case 16:
                    Node label=new Node(10);
                    returnValue=label;
                    readNodeFields(stream,label);
                    break;
                case 17:
                    Frame sound=new Frame(1);
                    returnValue=sound;
                    if(sound.kind==3)
                    {
                        BoardLogic.initDecodeTables(stream,sound);
                    }
                    else
                    {
                        BoardLogic.loadHeader(stream,sound);
                    }
                    break;
                case 18:
                    int byteCount=BoardLogic.readInt(stream);
                    Object bytes=BoardLogic.readBlock(byteCount,stream);
                    returnValue=bytes;
                    break;

            }
            objects[sequence]=returnValue;
            result = objects[sequence];
        }
        else if(ref==1)
        {
            result=null;
        }
        else
        {
            // reference to an object read before: look it up in the attached tables first, then in this one
            ref=(short)(ref-2);
            int tableCount=BoardLogic.getValue(5,stream);
            for(int e=0;e<tableCount;e++)
            {
                Node attached = ((Node[])stream.slots[3])[e];
                if(attached !=null)
                {
                    int count=BoardLogic.getValue(3,attached);
                    if(ref < count)
                    {
                        result=((Object[]) attached.slots[4])[ref];
                        return result;
                    }
                    ref=(short)(ref-count);
                }
            }
            int ownCount=BoardLogic.getValue(4,stream);
            if(ref<ownCount)
            {
                result=((Object[]) stream.slots[5])[ref];
            }

        }
        return result;
    }

    /**
     * Refreshes the display for the given node: kind 9 only marks it and hides its first slot,
     * otherwise either the tile list or the selected item's details are shown.
     * @param node
     */
    public static void updateLayout(Node node) {
        if(node.kind == 9)
        {
            node.flag=1;
            Node target=(Node)node.slots[0];
            setEnabled(false,target);
        }
        else
        {
            Node info = BoardLogic.contentOf(node);


            node.phase=0;


            if(isBuildMenu(node) == true)
            {
                Node tiler=(Node)node.slots[6];
                node.slots[4]=(Node)tiler.slots[2];
                byte index=BoardLogic.heightByte(tiler);
                Node overlay=BoardLogic.getOverlay(BoardLogic.current());

                int[] bits=(int[])overlay.slots[9];
                int word=bits[index];

                Node tiles=(Node)node.slots[4];
                Node catalog=BoardLogic.getFirst(BoardLogic.getScene(BoardLogic.current()));

                boolean active=false;
                Node list=(Node)info.slots[18];
                if(isInScene(list))
                {
                    active=true;
                }

                Node[] oldEntries=(Node[])info.slots[24];
                for(int r=0;r<getCountAt(2,info);r++)
                {
                    oldEntries[r]=null;
                }
                info.slots[24]=null;

                setCountAt(2,0,info);
                int tileCount=BoardLogic.getValue(1,tiles);
                setCountAt(2,tileCount,info);

                int count=getCountAt(2,info);
                info.slots[24]=new Node[count];

                for(int e=0;e<count;e++)
                {

                    Node name=new Node(BoardLogic.createDefault(((short[])tiles.slots[1])[e], catalog),10);
                    Node[] newEntries=(Node[])info.slots[24];
                    newEntries[e]=name;
                }

                Node tileList=(Node)info.slots[18];
                Node names=(Node)info.slots[19];
                setup((Node[])info.slots[24],count,tileList,16,names);

                BoardLogic.clearFlagBit(word,(Node)info.slots[18]);

                Node shownList=(Node)info.slots[18];
                setEnabled(true,shownList);
                if(active==true)
                {
                    Node activeList=(Node)info.slots[18];
                    propagateUp(null, activeList);
                }
                Node up=(Node)node.slots[4];
                Node menuList=(Node)info.slots[18];
                int sel=getScoreAt(2,menuList);
                short[] codes=(short[])up.slots[1];
                setFirst(codes[sel],tiler);
                showItemInfo(getFirstValue(tiler),node);
            }
            else
            {
                Node displayBlock=(Node)node.slots[5];
                short item=getLeft(displayBlock);
                Node catalog=BoardLogic.getFirst(BoardLogic.getScene(BoardLogic.current()));

                if(isKindTwo(displayBlock)==true)
                {
                    BoardLogic.applyFrameState(11,(Node)info.slots[13]);
                }
                else
                {
                    if(isKindOne(displayBlock)==true)
                    {
                        BoardLogic.applyFrameState(12,(Node)info.slots[13]);
                    }
                    else
                    {
                        BoardLogic.applyFrameState(9,(Node)info.slots[13]);
                    }
                }
                updateCategory(item,info);
                Node name=new Node(BoardLogic.createDefault(item, catalog),10);
                BoardLogic.attachTarget(name,(Node)info.slots[19]);
                Node sliceSo=(Node)info.slots[28];

                setEnabled(false,sliceSo);

                int itemPos1=getCapacity(displayBlock);
                if(isKindOne(displayBlock)==true)
                {
                    itemPos1=BoardLogic.getExtra(2,displayBlock);
                }

                int itemPos2=BoardLogic.computeWidth(displayBlock);

                Node[] addedBoardManager=(Node[])info.slots[26];

                Node newBoardHeader=addedBoardManager[2];
                Node emptyBuffer=addedBoardManager[3];
                Node score=addedBoardManager[4];

                Node firstLabel=new Node(itemPos1,10);
                BoardLogic.linkUnder(firstLabel,newBoardHeader);
                updateAlign(newBoardHeader);

                Node secondLabel=new Node(itemPos2,10);
                BoardLogic.linkUnder(secondLabel,score);
                updateAlign(score);


                Node grid=(Node)info.slots[20];
                short gridWidth=BoardLogic.getWidth(grid);

                short headerWidth=BoardLogic.getWidth(newBoardHeader);
                short scoreWidth=BoardLogic.getWidth(score);

                short widest=(headerWidth>scoreWidth)?headerWidth:scoreWidth;
                Node boardView=(Node)info.slots[20];

                // centre the two labels in the space left of the grid's right edge
                short left=(short)(getLeft(boardView)+gridWidth-widest);


                Node sizedView=(Node)info.slots[20];
                BoardLogic.setSize(widest,getY((Node)info.slots[20]),sizedView);


                Node movedView=(Node)info.slots[20];
                BoardLogic.setPosition(left,getTop((Node)info.slots[20]),movedView);


                BoardLogic.setPosition((short)(left+(widest-BoardLogic.getWidth(newBoardHeader))/2),getTop(newBoardHeader),newBoardHeader);

                BoardLogic.setPosition((short)(left+(widest-BoardLogic.getWidth(score))/2),getTop(score),score);


                setEnabled(false,emptyBuffer);
                setEnabled(true,newBoardHeader);
                setEnabled(true,score);

                Node shownView=(Node)info.slots[20];
                setEnabled(true,shownView);

                Node label=new Node(findEntry(item,catalog),10);

                BoardLogic.placeItem(label,info);
                short noItem=-1;
                short[] shown=(short[])node.slots[3];
                shown[0]=noItem;
            }
        }
    }

    // Rect nodes (kinds 121 and 150) keep x, w, y, h as ints 0..3 in slot 1 (see initRect).
    public static boolean containsPoint(int x, int y, Node node) {
        int left = BoardLogic.getParam(0, node);
        int top = BoardLogic.getParam(2, node);
        return x >= left && x < left + BoardLogic.getParam(1, node)
                && y >= top && y < top + BoardLogic.getParam(3, node);
    }

    // Gives the target the source's text style: the style object both keep in slot 3 (readImageFields
    // stores it there, layoutList reads the target's slot 3 right after this call).
    public static void copyStyle(Node source, Node target) {
        target.slots[3] = source.slots[3];
    }

    /** Sounds are kept in entries, which the static initializer makes; nothing is left to prepare. */
    public static void initSounds() {
    }

    /**
     * Tiles drawn in the first map pass: every class but 2 (tiles 28-29 and 44-94, the raised
     * ones), which are drawn afterwards so they overlap their neighbours.
     */
    public static boolean isForegroundTile(byte tile) {
        return BoardLogic.classifyChar(tile) != 2;
    }

    /** A node is anchored when it holds a parent link in slot 2; its position is then taken from there. */
    public static boolean isAnchored(Node node) {
        return node.slots[2] != null;
    }

    // Pops the top screen of a kind-90 screen stack (Node[] in slots[1], count in value 0; the
    // stack appendChild fills). An empty stack is left unchanged.
    public static void popScreen(Node stack) {
        Node top = BoardLogic.peekTop(stack);
        if (top != null) {
            removeChild(top, stack);
        }
    }

    /**
     * Ends a kind-9 show/hide guard that is still armed (flag set; updateLayout arms it and hides
     * its target, tick case 9 would otherwise finish it later): disarms it, leaves its target
     * (slot 0) enabled as given and takes the guard off the current node's tick list. The same
     * steps as BoardLogic.resetState's kind-9 case, which always enables.
     */
    public static void finishIfActive(boolean enable, Node guard) {
        if (guard.flag != 0) {
            guard.flag = 0;
            setEnabled(enable, (Node) guard.slots[0]);
            removeFromList(guard);
        }
    }

    /**
     * The node that holds the player's money: the kind-18 city state in slot 2 of the current
     * scene, whose value 0 starts at 8000, gets each turn's income through addScore and loses an
     * item's cost when it is placed. showItemInfo passes this same node as its stats, so the
     * argument is not read.
     */
    public static Node getFunds(Node stats) {
        return getCityState(BoardLogic.getScene(BoardLogic.current()));
    }

    /**
     * The cost of catalog item as "$" text: column 3 of its catalog row, the price that placing
     * it subtracts (BoardLogic.computeHeight, kind 159).
     */
    public static Node getCostNode(short item, Node catalog) {
        return BoardLogic.formatNumber(BoardLogic.valueAt(item, 3, catalog));
    }

    /**
     * Entry index of the Node[] in slot 2 (a save node's parts), read without the
     * enableChild / disableChild side effects.
     */
    public static Node getSlotNode(int index, Node node) {
        return ((Node[]) node.slots[2])[index];
    }

    // Back command (-106, -96): drops the top screen of the stack in slot 1 with popScreen and
    // focuses the screen now on top, as command -101 does.
    public static void goBack(Node screen) {
        Node stack = (Node) screen.slots[1];
        popScreen(stack);
        Node top = BoardLogic.peekTop(stack);
        if (top != null) {
            BoardLogic.insertAfter(top, (Node) screen.slots[2]);
        }
    }

    // Kind 18 session clock: runs while its flag is clear. updateState raises the flag on an
    // event, tick case 147 handles it and clears it again, and key 22 of kind 147 clears it and
    // advances whole days until the next event sets it (advanceClock then reports false).
    public static boolean isVisibleNode(Node node) {
        return !BoardLogic.isActive(node);
    }

    /**
     * loadData's choice after the seek: true parks the loader in state 2 (not advanced by
     * loadData) instead of reading the entry, when its stream (slots[2]) has no open data, i.e.
     * the resource page is missing; reading on would fail on the null stream.
     */
    public static boolean needsDecode(Node loader) {
        return !BoardLogic.hasData((Node) loader.slots[2]);
    }

    /**
     * True while the widget's pressed flag (short 6, the one BoardLogic.setFlag(boolean, Node)
     * keeps and announces with event -125) is set; BoardLogic.setActive checks it when the
     * widget goes inactive, and then releases the press.
     */
    public static boolean needsRefresh(Node node) {
        return getShortAt(6, node) != 0;
    }

    // A stage (kinds 49/79/107/120; 138 keeps its child in slot 1, the others in slot 2) whose
    // child has loaded (hasValidChild tests the same child) resolves that child's links before
    // handleKind reads them; kind 147's buildState does the same for its kind-138 slot 11.
    public static void refreshParent(Node node) {
        if (node.kind != 138) {
            buildState((Node) node.slots[2]);
        } else {
            buildState((Node) node.slots[1]);
        }
    }

    // After an agent lost its job (pending) or home (target): the mood is narrowed the way
    // adjustValue and the load code do it whenever either of them is missing.
    public static void release(Slot slot) {
        if (slot.pending == null) {
            clampToThree(slot);
        }
        if (slot.target == null) {
            clampToTwo(slot);
        }
    }

    // Kind 124 selector: index of the entry in focus in its list of slot 10, set back to 0 when
    // the selector is (re)built after all entries are cleared. Kept in the node's state, which
    // kind 124 uses for nothing else (its flag and counts are taken).
    public static void setIndex(int index, Node node) {
        node.state = (short) index;
    }

    /**
     * Fills the item part of the info panel (slot 2 of a kind-107 list) for catalog item
     * `item`: the effect icon and level rows (updateCategory) and the item's name in slot 19,
     * which showItemInfo clears just before. The same two steps updateLayout takes for a
     * placed building (updateCategory(item, info) then attachTarget(name, info.slots[19])).
     */
    public static void fillItemDetails(short item, Node info) {
        updateCategory(item, info);
        Node catalog = BoardLogic.getFirst(BoardLogic.getScene(BoardLogic.current()));
        BoardLogic.attachTarget(new Node(BoardLogic.createDefault(item, catalog), 10), (Node) info.slots[19]);
    }

    // Drops the placement preview of the city's map: the preview lets go of its cell and is
    // switched off, as placeNodeAt does when the previewed cell goes.
    public static void cancelPlacement(Node city) {
        Node preview = BoardLogic.getSaveData(city);
        preview.slots[2] = null;
        preview.mode = 0;
    }
}
