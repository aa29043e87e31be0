import java.util.Vector;

/**
 * Holds shared board state in static fields and decodes and drives nodes by their kind. Each node
 * kind has its own layout of slots and counters, so the slot indices used below only hold for that
 * kind.
 */
public final class Board {
    public static Node boss;
    public static boolean enabled = true;
    public static Renderer renderer;
    public static simcitysocieties game;
    public static Object lock;
    public static boolean paused;
    public static Node primaryNode;
    public static Node secondaryNode;
    public static Node tertiaryNode;
    public static simcitysocieties savedGame;
    /**
     * Indexed table of 173 entries. Slots set to (short) 0xffff read back as -1, so readers must
     * compare signed.
     */
    public static short[] levelCounts;
    public static boolean visible;
    public static Vector entries;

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
        // Starts with room for three entries; the Vector grows past that on its own.
        entries = new Vector(3);
        short[] ss = new short[173];
        ss[0] = 0x0035;
        short[] ss2 = ss;
        ss2[1] = (short) 0xffff;
        ss2[2] = 0x004a;
        ss2[3] = (short) 0xffff;
        ss2[4] = 0x0008;
        ss2[5] = 0x0008;
        ss2[6] = 0x0023;
        ss2[7] = 0x0031;
        ss2[8] = 0x0001;
        ss2[9] = 0x0001;
        ss2[10] = (short) 0xffff;
        ss2[11] = (short) 0xffff;
        ss2[12] = 0x0088;
        ss2[13] = 0x0077;
        ss2[14] = 0x007b;
        ss2[15] = (short) 0xffff;
        ss2[16] = 0x0057;
        ss2[17] = (short) 0xffff;
        ss2[18] = (short) 0xffff;
        ss2[19] = (short) 0xffff;
        ss2[20] = (short) 0xffff;
        ss2[21] = (short) 0xffff;
        ss2[22] = (short) 0xffff;
        ss2[23] = 0x0087;
        ss2[24] = 0x002c;
        ss2[25] = 0x0077;
        ss2[26] = 0x0035;
        ss2[27] = 0x0030;
        ss2[28] = 0x0024;
        ss2[29] = (short) 0xffff;
        ss2[30] = (short) 0xffff;
        ss2[31] = (short) 0xffff;
        ss2[32] = 0x0077;
        ss2[33] = (short) 0xffff;
        ss2[34] = (short) 0xffff;
        ss2[35] = 0x0065;
        ss2[36] = (short) 0xffff;
        ss2[37] = 0x0018;
        ss2[38] = (short) 0xffff;
        ss2[39] = (short) 0xffff;
        ss2[40] = 0x0035;
        ss2[41] = 0x0041;
        ss2[42] = 0x005e;
        ss2[43] = (short) 0xffff;
        ss2[44] = 0x0010;
        ss2[45] = (short) 0xffff;
        ss2[46] = 0x00a6;
        ss2[47] = (short) 0xffff;
        ss2[48] = 0x0033;
        ss2[49] = 0x0077;
        ss2[50] = 0x007d;
        ss2[51] = (short) 0xffff;
        ss2[52] = 0x0043;
        ss2[53] = 0x0008;
        ss2[54] = 0x0005;
        ss2[55] = 0x0010;
        ss2[56] = (short) 0xffff;
        ss2[57] = 0x0008;
        ss2[58] = (short) 0xffff;
        ss2[59] = (short) 0xffff;
        ss2[60] = (short) 0xffff;
        ss2[61] = 0x0023;
        ss2[62] = 0x00a1;
        ss2[63] = 0x0056;
        ss2[64] = 0x0029;
        ss2[65] = 0x009e;
        ss2[66] = (short) 0xffff;
        ss2[67] = 0x0023;
        ss2[68] = 0x0021;
        ss2[69] = 0x007b;
        ss2[70] = 0x0001;
        ss2[71] = 0x0037;
        ss2[72] = (short) 0xffff;
        ss2[73] = 0x0036;
        ss2[74] = 0x0047;
        ss2[75] = 0x0024;
        ss2[76] = 0x0002;
        ss2[77] = 0x003d;
        ss2[78] = 0x0005;
        ss2[79] = 0x0031;
        ss2[80] = 0x0035;
        ss2[81] = (short) 0xffff;
        ss2[82] = 0x0036;
        ss2[83] = (short) 0xffff;
        ss2[84] = (short) 0xffff;
        ss2[85] = (short) 0xffff;
        ss2[86] = (short) 0xffff;
        ss2[87] = 0x0020;
        ss2[88] = (short) 0xffff;
        ss2[89] = 0x0008;
        ss2[90] = (short) 0xffff;
        ss2[91] = (short) 0xffff;
        ss2[92] = (short) 0xffff;
        ss2[93] = (short) 0xffff;
        ss2[94] = 0x0069;
        ss2[95] = (short) 0xffff;
        ss2[96] = 0x006c;
        ss2[97] = (short) 0xffff;
        ss2[98] = (short) 0xffff;
        ss2[99] = (short) 0xffff;
        ss2[100] = (short) 0xffff;
        ss2[101] = 0x0035;
        ss2[102] = (short) 0xffff;
        ss2[103] = (short) 0xffff;
        ss2[104] = 0x0020;
        ss2[105] = (short) 0xffff;
        ss2[106] = (short) 0xffff;
        ss2[107] = 0x0031;
        ss2[108] = 0x002c;
        ss2[109] = 0x0029;
        ss2[110] = 0x0077;
        ss2[111] = (short) 0xffff;
        ss2[112] = (short) 0xffff;
        ss2[113] = 0x0023;
        ss2[114] = (short) 0xffff;
        ss2[115] = (short) 0xffff;
        ss2[116] = (short) 0xffff;
        ss2[117] = (short) 0xffff;
        ss2[118] = 0x0008;
        ss2[119] = (short) 0xffff;
        ss2[120] = 0x0031;
        ss2[121] = 0x0096;
        ss2[122] = 0x0050;
        ss2[123] = 0x0023;
        ss2[124] = 0x0071;
        ss2[125] = 0x0068;
        ss2[126] = 0x0077;
        ss2[127] = (short) 0xffff;
        ss2[128] = 0x0020;
        ss2[129] = (short) 0xffff;
        ss2[130] = 0x009d;
        ss2[131] = 0x0036;
        ss2[132] = 0x0001;
        ss2[133] = 0x0023;
        ss2[134] = (short) 0xffff;
        ss2[135] = (short) 0xffff;
        ss2[136] = (short) 0xffff;
        ss2[137] = 0x0077;
        ss2[138] = 0x0077;
        ss2[139] = 0x0077;
        ss2[140] = (short) 0xffff;
        ss2[141] = 0x0094;
        ss2[142] = 0x0047;
        ss2[143] = (short) 0xffff;
        ss2[144] = 0x0069;
        ss2[145] = 0x00a9;
        ss2[146] = (short) 0xffff;
        ss2[147] = 0x0080;
        ss2[148] = 0x0047;
        ss2[149] = 0x0008;
        ss2[150] = 0x005e;
        ss2[151] = (short) 0xffff;
        ss2[152] = (short) 0xffff;
        ss2[153] = (short) 0xffff;
        ss2[154] = 0x0056;
        ss2[155] = 0x007b;
        ss2[156] = (short) 0xffff;
        ss2[157] = 0x0047;
        ss2[158] = (short) 0xffff;
        ss2[159] = (short) 0xffff;
        ss2[160] = 0x0036;
        ss2[161] = 0x0077;
        ss2[162] = (short) 0xffff;
        ss2[163] = (short) 0xffff;
        ss2[164] = 0x007b;
        ss2[165] = (short) 0xffff;
        ss2[166] = (short) 0xffff;
        ss2[167] = (short) 0xffff;
        ss2[168] = 0x0028;
        ss2[169] = 0x0047;
        ss2[170] = (short) 0xffff;
        ss2[171] = (short) 0xffff;
        ss2[172] = 0x0029;
        levelCounts = ss;
    }

    /**
     * Fills a freshly created node from the stream held by parent. The reads in each case must
     * stay in this order, because each call consumes the next field. Swapping two reads shifts
     * every later field. Kinds without a case fall back to the generic style copy.
     */
    private static void rewriteInstruction(Node parent, Node node) {
        switch (node.kind) {
            case 78:
                node.slots[3] = null;
                BoardLogic.copyStyle2(parent, node);
                // slots[3] is cleared before the style copy and the nested read, so nothing
                // earlier is left in it if the read fails.
                node.slots[5] = (Cell) readNode((byte) -59, true, false, parent);
                ((int[]) node.slots[4])[0] = BoardLogic.readInt(parent);
                // The frame state is applied from the int just stored, so slots[4] must already
                // hold an int[] of at least one element.
                BoardLogic.applyFrameState(((int[]) node.slots[4])[0], node);
                break;
            case 168:
                initComponent(parent, node);
                int intAt1 = BoardLogic.readInt(parent);
                setShortAt(8, (short) (hasValue(parent) ? 1 : 0), node);
                setShortAt(7, (short) (hasValue(parent) ? 1 : 0), node);
                // A negative index means there is no child to attach.
                if (intAt1 >= 0) {
                    BoardLogic.attachChild(intAt1, node);
                }
                break;
            case 73:
            case 160:
                BoardLogic.copyStyle2(parent, node);
                break;
            case 26:
                BoardLogic.copyStyle(parent, node);
                node.slots[5] = (Node) readNode((byte) -60, true, false, parent);
                // Flags are read into slots 5, 7, 6 and then bytes into 9, 8. The stream order,
                // not the index order, decides which value goes where.
                setShortAt(5, (short) (hasValue(parent) ? 1 : 0), node);
                setShortAt(7, (short) (hasValue(parent) ? 1 : 0), node);
                setShortAt(6, (short) (hasValue(parent) ? 1 : 0), node);
                setShortAt(9, (short) readByte(parent), node);
                setShortAt(8, (short) readByte(parent), node);
                break;
            case 4:
                readHeader(parent, node);
                node.slots[4] = null;
                node.slots[4] = (Node) readNode((byte) 16, false, false, parent);
                node.slots[3] = (Frame) readNode((byte) 13, false, false, parent);
                setShortAt(2, (short) readByte(parent), node);
                // The returned word is not used. The call only consumes it before the flag that
                // follows.
                BoardLogic.getWordValue(parent);
                setShortAt(1, (short) (!hasValue(parent) ? 0 : 1), node);
                BoardLogic.wrapText(node);
                // Both paths leave the method. Only the path where flag 1 is zero builds the short
                // result first.
                if (getShortAt(1, node) == 0) {
                    BoardLogic.buildShortResult(true, node);
                    break;
                } else {
                    return;
                }
            case 40:
                initComponent(parent, node);
                break;
            case 10:
                short wordVal1 = BoardLogic.getWordValue(parent);
                node.slots[0] = null;
                // The word read just before gives the byte count, so the length prefix must come
                // first.
                node.slots[0] = BoardLogic.readBytes(wordVal1, parent);
                break;
            case 8:
            case 57:
            case 89:
            case 118:
                readHeader(parent, node);
                break;
            case 5:
            case 54:
            case 82:
            case 131:
                BoardLogic.copyStyle2(parent, node);
                break;
            case 127:
                BoardLogic.setValue(0, BoardLogic.readInt(parent), node);
                int value3 = BoardLogic.getValue(0, node);
                // The count read above sets both the number of words and the byte count (count *
                // 4). A count of 3 reads 12 bytes into 3 ints. A negative count makes the array
                // allocation throw.
                byte[] bArr = new byte[(value3 * 4)];
                readBytes(bArr, 0, value3 * 4, (Node) parent.slots[2]);
                int[] words = new int[value3];
                int i3 = value3 << 2;
                int i4 = 0;
                int i5 = 0;
                // four bytes per value, most significant first
                while (i4 < i3) {
                    int i6 = i4 + 1;
                    int i7 = i6 + 1;
                    int i8 = i7 + 1;
                    // Example: bytes 0x12 0x34 0x56 0x78 give 0x12345678. The top byte is masked
                    // after the shift, so a negative first byte still lands only in bits 24..31.
                    words[i5] = (((bArr[i6] & 255) << 16) | ((bArr[i4] << 24) & 0xFF000000) | ((bArr[i7] & 255) << 8) | (bArr[i8] & 255));
                    i5++;
                    i4 = i8 + 1;
                }
                node.slots[1] = words;
                break;
            case 149:
                readHeader(parent, node);
                setShortAt(1, (short) (!hasValue(parent) ? 0 : 1), node);
                short wordVal2 = BoardLogic.getWordValue(parent);
                // split an RGB565 word into its three colour channels
                ((short[]) node.slots[3])[0] = (short) (((wordVal2 & 0xf800) >> 8) | 7);
                ((short[]) node.slots[3])[1] = (short) (((wordVal2 & 0x7e0) >> 3) | 3);
                ((short[]) node.slots[3])[2] = (short) (((wordVal2 & 31) << 3) | 7);
                break;
            default:
                BoardLogic.copyStyle(parent, node);
                break;
        }
    }

    /**
     * Returns true when the key was used. Kinds without a case, and keys a case does not consume,
     * are handed to checkMask.
     */
    public static boolean handleKey(int key, Node node) {
        switch (node.kind) {
            case 76: {
                boolean handled = false;
                if (key == -83 || key == -84) {
                    // For -83 and -84 the key is passed to checkMask first, then -106 decides the
                    // result. If -106 is not handled, the original key is tried again below, so
                    // checkMask can see it twice.
                    checkMask(key);
                    handled = checkMask(-106);
                }
                return handled || checkMask(key);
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
                boolean z = true;
                // Only key 16 is consumed by this kind. It reports true even when the ready check
                // fails and nothing changes.
                if (key == 16) {
                    Node secondary = getSecondary2(BoardLogic.getSlot16(BoardLogic.getCurrent()));
                    if (isEmpty(node)) {
                        boolean ready;
                        // When the node is not empty, the reset runs at once. When it is empty,
                        // the secondary node must pass both checks first, and its offset may be
                        // moved up by its primary's height.
                        if (BoardLogic.hasEnough(secondary) && isOrdered(secondary)) {
                            if (BoardLogic.isFlagged(BoardLogic.getBuffer((Node) secondary.slots[2]))) {
                                BoardLogic.setOffset(-BoardLogic.computeHeight(getPrimary(secondary)), secondary);
                            }
                            ready = true;
                        } else {
                            ready = false;
                        }
                        if (ready) {
                            // Actions 8 and 9 bracket the reset. Keep the reset between them.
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
                    z = false;
                }
                return z;
            }
            case 130:
            case 157: {
                int mapped = key;
                if (key == -82) {
                    // -82 and -92 are remapped before the mask check. The raw key is still used
                    // below to pick the follow-up effect.
                    mapped = resolveKey(2, node);
                }
                if (key == -92) {
                    mapped = resolveKey(3, node);
                }
                boolean zCheckMask = checkMask(mapped);
                Node headerBlock = getHeaderBlock(BoardLogic.getCurrent());
                if (key == -82) {
                    if (mapped == -83) {
                        BoardLogic.playSound((byte) 1, false, headerBlock);
                    } else {
                        clearHandler(headerBlock);
                    }
                }
                if (key == -92 && mapped == -93 && BoardLogic.isVisible(headerBlock)) {
                    BoardLogic.vibrate2(700, BoardLogic.getCache());
                }
                return zCheckMask;
            }
            case 147: {
                boolean handled;
                // Nested handlers in slots 10 and 16 get the key first, in that order. This node's
                // own keys run only when neither consumes it.
                if (node.slots[10] != null && handleKey(key, (Node) node.slots[10])) {
                    handled = true;
                } else {
                    handled = false;
                }
                boolean consumed = handled || (node.slots[16] != null && handleKey(key, (Node) node.slots[16]));
                if (!consumed) {
                    Node child = getPrimary(getSecondary2((Node) node.slots[14]));
                    switch (key) {
                        case 17:
                            clearPending(true, node);
                            BoardLogic.activate(child);
                            break;
                        case 18:
                            clearPending(true, node);
                            BoardLogic.performAction((byte) 1, node);
                            break;
                        case 19:
                            clearPending(true, node);
                            BoardLogic.setValue(4, 22, node);
                            setEnabled(true, (Node) BoardLogic.getCurrent().slots[18]);
                            node.enabled = 1;
                            break;
                        case 20: {
                            clearPending(false, node);
                            short s = BoardLogic.getEntryId(BoardLogic.lookupEntry(resolveTarget(getOrigin((Node) node.slots[14]))));
                            Node node2 = BoardLogic.getBuffer(child);
                            setMode((byte) BoardLogic.getCell(s, 0, BoardLogic.getMainBuffer(BoardLogic.getSlot16(BoardLogic.getCurrent()))), node2);
                            node2.enabled = 1;
                            node2.frame = s;
                            BoardLogic.commitLayout(node2);
                            byte b = (byte) BoardLogic.getCell(s, 0, BoardLogic.getMainBuffer((Node) node.slots[14]));
                            ((int[]) BoardLogic.getStatsNode(BoardLogic.getCurrent()).slots[9])[b] = 0;
                            BoardLogic.postAction((byte) 0, null, node);
                            BoardLogic.positionComponents(node);
                            break;
                        }
                        case 22: {
                            node.frame = 0;
                            Node secondary2 = getSecondary2(BoardLogic.getSlot16(BoardLogic.getCurrent()));
                            secondary2.mode = 0;
                            secondary2.enabled = 0;
                            // Spins until advanceClock reports false. mode stays 0 for the whole
                            // wait and becomes 1 only afterwards.
                            while (secondary2.enabled == 0) {
                                if (!BoardLogic.advanceClock(4000, secondary2)) {
                                    secondary2.enabled = 1;
                                }
                            }
                            secondary2.mode = 1;
                            break;
                        }
                        default:
                            // Unlisted keys count as consumed unless the node in slots[13] has
                            // flag seven set.
                            consumed = !BoardLogic.hasFlagSeven((Node) node.slots[13]);
                            break;
                    }
                }
                return consumed || checkMask(key);
            }
            default:
                return checkMask(key);
        }
    }

    /**
     * Does nothing unless slots[1] is set, value 0 is positive, and the first child of slots[1] is
     * kind 73. With slots[5] set, it builds one 86x12 cell. Otherwise it builds one 60x12 cell per
     * entry.
     */
    public static void unrollLoop(Node node) {
        if (node.slots[1] != null && BoardLogic.getValue(0, node) > 0) {
            if (node.slots[5] != null) {
                Node node2 = (Node) node.slots[1];
                Node node3 = (Node) node.slots[5];
                Frame sampleFrame = (Frame) node.slots[2];
                Node node4 = ((Node[]) node2.slots[0])[0];
                if (node4.kind != 73) {
                    return;
                }
                Node concatenationNode = new Node(getLinkedNode(node4), 53);
                initBounds((short) 4, (short) 5, (short) 86, (short) 12, concatenationNode);
                setShortAt(1, (short) 1, concatenationNode);
                releaseResources(node4);
                node4.slots[5] = new Node(concatenationNode, sampleFrame, node3, (short) 0, (short) 0, (short) 86, (short) 12, (byte) 1);
                rebuildLayout((Node) node4.slots[5], node4);
                return;
            }
            Node node5 = (Node) node.slots[1];
            Node[] nodeArr = (Node[]) node.slots[6];
            int value = BoardLogic.getValue(0, node);
            Frame sampleFrame2 = (Frame) node.slots[2];
            Node node6 = (Node) node.slots[4];
            int value2 = BoardLogic.getValue(1, node);
            Node node7 = ((Node[]) node5.slots[0])[0];
            if (node7.kind != 73) {
                return;
            }
            releaseResources(node7);
            node7.slots[4] = node6;
            Node node8 = (Node) node7.slots[4];
            setRange(0, value, node8);
            // The child array is resized to the new count. Only the first min(count 0, count 1)
            // old children are kept. For example, with counts 5 and 3, slots 0..2 are copied and
            // 3..4 stay null.
            Node[] nodeArr2 = new Node[getCount(0, node8)];
            int length = getCount(0, node8) < getCount(1, node8) ? getCount(0, node8) : getCount(1, node8);
            for (int i2 = 0; i2 < length; i2++) {
                nodeArr2[i2] = ((Node[]) node8.slots[6])[i2];
            }
            node8.slots[6] = nodeArr2;
            setRange(1, value, (Node) node7.slots[4]);
            // Reads nodeArr[0..value-1], so slots[6] must hold at least value nodes.
            for (int i3 = 0; i3 < value; i3++) {
                Node concatenationNode2 = new Node(26);
                BoardLogic.setFlag(true, concatenationNode2);
                BoardLogic.setExtent((short) 60, (short) 12, concatenationNode2);
                setType((byte) value2, concatenationNode2);
                setShortAt(2, (short) 3, concatenationNode2);
                Node concatenationNode3 = new Node(concatenationNode2, 53);
                initBounds((short) 0, (short) 0, (short) 60, (short) 12, concatenationNode3);
                setShortAt(1, (short) 1, concatenationNode3);
                new Node(concatenationNode3, sampleFrame2, new Node(nodeArr[i3], 10), (short) 0, (short) 0, (short) 60, (short) 12, (byte) 1);
                setSlot(i3, concatenationNode2, (Node) node7.slots[4]);
            }
            Node node9 = new Node(106);
            BoardLogic.compileNode((Node) node7.slots[4], node9);
        }
    }

    /**
     * Stores the new state. States 1 and 2 do their work and then fall back to state 0 through the
     * recursive call, which returns at once.
     */
    public static void updateState(byte state, Node node) {
        node.state = state;
        switch (state) {
            case 0:
                return;
            case 1: {
                Node node2 = (Node) node.slots[3];
                Node current = BoardLogic.getCurrent();
                if (node2.enabled == 0) {
                    short bonus = ((Node[]) current.slots[13])[4].enabled;
                    // With the bonus flag set, this branch is always entered, the inner chance is
                    // 100 and value 0 is forced to -1. Otherwise a roll of at most 20 out of
                    // 1..100 gates entry and the inner chance is 50.
                    if (bonus != 0 || BoardLogic.randomShort((short) 1, (short) 100) <= 20) {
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
                            value = BoardLogic.getValue(0, node2);
                        }
                        BoardLogic.setValue(0, value, node2);
                        // An entry is drawn only while value 1 (the remaining count) is positive
                        // and value 0 has run down to zero or below. The drawn byte becomes the
                        // new state and the count drops by one.
                        if (BoardLogic.getValue(1, node2) > 0 && BoardLogic.getValue(0, node2) <= 0 && BoardLogic.randomShort((short) 1, (short) 100) <= chance) {
                            node2.enabled = 1;
                            int index = BoardLogic.randomShort((short) 0, (short) (BoardLogic.getValue(1, node2) - 1));
                            byte b = ((byte[]) node2.slots[1])[index];
                            int next = index + 1;
                            for (; index < 0; index++) {
                                ((byte[]) node2.slots[1])[index] = ((byte[]) node2.slots[1])[next++];
                            }
                            ((byte[]) node2.slots[1])[0] = 2;
                            BoardLogic.setValue(1, BoardLogic.getValue(1, node2) - 1, node2);
                            node2.state = b;
                        } else {
                            node2.state = (byte) BoardLogic.randomShort((short) 0, (short) 0);
                        }
                    }
                } else {
                    node2.enabled = 0;
                    // A node leaving the enabled phase with a state other than 2 gets a kind-45
                    // node built from that state. The old state moves to mode and the state parks
                    // at 2.
                    if ((byte) node2.state != 2) {
                        Node node3 = new Node((byte) node2.state, 45);
                        node2.slots[2] = node3;
                        BoardLogic.prepareNode((Node) node2.slots[2]);
                        node2.mode = (byte) node2.state;
                        node2.state = 2;
                    }
                    getSecondary2(BoardLogic.getSlot16(BoardLogic.getCurrent())).enabled = 1;
                    // Value 0 is reset to 7 and must count down to zero or below before the next
                    // draw above.
                    BoardLogic.setValue(0, 7, node2);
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

    /**
     * Picks up to `rounds` eligible entries from the current buffer and links them into one chain.
     * It scales slot.amount for each pick that is in bounds.
     */
    public static void scheduleInstructions(Slot slot) {
        byte status = slot.target == null ? (byte) 4 : getStatusCode(slot.target);
        // A target with status 2 lets entries that also have status 2 be picked. Any other target
        // status, or no target (4), excludes them.
        boolean z = status == 2;
        int base;
        if (slot.source != null) {
            // Base rounds: 1 with a source and bit 24 set, 2 with a source alone, 3 with no
            // source. The curve value is then added.
            base = BoardLogic.isBitSet(24, slot.flags) ? 1 : 2;
        } else {
            base = 3;
        }
        int rounds = base + BoardLogic.lookupCurveValue((byte) 6, BoardLogic.getFirstChild(getSecondary2(BoardLogic.getSlot16(BoardLogic.getCurrent()))));
        Node node = null;
        for (int i2 = 0; i2 < rounds; i2++) {
            Node buffer = BoardLogic.getBuffer(getPrimary(getSecondary2(BoardLogic.getSlot16(BoardLogic.getCurrent()))));
            short sRandomShort = 0;
            // An empty buffer skips the random start and the search. The round then picks nothing.
            if (((short[]) buffer.slots[4])[1] > 0) {
                sRandomShort = BoardLogic.randomShort((short) 0, (short) (((short[]) buffer.slots[4])[1] - 1));
            }
            Node node2 = null;
            int i3 = 0;
            // search from a random start for the first free, eligible entry
            while (true) {
                if (i3 >= ((short[]) buffer.slots[4])[1]) {
                    break;
                }
                Node node3 = ((Node[][]) buffer.slots[3])[1][(i3 + sRandomShort) % ((short[]) buffer.slots[4])[1]];
                if (((short[]) node3.slots[4])[0] == 0 && isPassable(node3) && (z || 2 != getStatusCode(node3)) && getSecondCounter(node3) < BoardLogic.getHeightValue(node3)) {
                    node2 = node3;
                    break;
                }
                i3++;
            }
            if (node2 != null) {
                // The first pick heads the chain. Later picks are spliced in directly after the
                // head, so entries after the head appear in reverse pick order.
                if (node == null) {
                    node = node2;
                    incrementCount(node2);
                } else {
                    incrementCount(node2);
                    node2.slots[5] = (Node) node.slots[5];
                    node.slots[5] = node2;
                }
                int width = BoardLogic.computeWidth(node2);
                if (isInBounds(node2)) {
                    byte b = (byte) width;
                    int factor;
                    if (1 == b) {
                        // Fixed point with 16 fraction bits: 49152, 32768 and 16384 are 0.75, 0.5
                        // and 0.25. An amount of 200 at width 1 becomes 150. A width other than
                        // 1..3 zeroes it.
                        factor = 49152;
                    } else if (2 == b) {
                        factor = 32768;
                    } else if (3 == b) {
                        factor = 16384;
                    } else {
                        factor = 0;
                    }
                    // The scaling repeats for every in-bounds pick, so two picks at width 2 leave
                    // a quarter of the amount.
                    slot.amount = factor * slot.amount >> 16;
                    if (slot.source == null) {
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
        if (node != null) {
            // Only the head is passed on, and only when at least one entry was picked.
            BoardLogic.clearLinks(node);
        }
    }
}
