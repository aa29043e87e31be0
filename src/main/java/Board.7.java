import java.util.Vector;

public final class Board {

    public static Node canvas;
    public static boolean enabled = true;
    public static GameScreen cursor;
    public static simcitysocieties focusObject;
    public static boolean dirty;
    public static Node hoverObject;
    public static Node level;
    public static Node cursorSprite;
    public static simcitysocieties city;
    public static short[] levelCounts;
    public static Vector queue;

    public static short[] shortQuad(short first, short second, short third, short fourth) {
        short[] quad = new short[4];
        quad[0] = first;
        quad[1] = second;
        quad[2] = third;
        quad[3] = fourth;
        return quad;
    }

    public static void resetFlags(Node node) {
        short visible = Core.getValue(0, node);
        layoutRow((Node) node.data[7], 0, 0, visible != 0);
        Core.refresh(node);
    }

    public static Node getChild(int index, Node node) {
        return ((Node[]) node.data[6])[index];
    }

    public static void clearHandler(Node node) {
        resetFrame((Frame) node.data[0]);
        // The frame is reset while the node still refers to it; only then is the reference
        // cleared.
        setSound((Frame) null, node);
    }

    /** Reads two big-endian shorts and combines them into one int. */
    public static int readInt(Node node) {
        // Java evaluates operands left to right, so the first short read becomes the high word.
        // The mask on the second short stops sign extension: shorts 0x0001 and -1 give 0x0001FFFF
        // (131071), not -1.
        return readShort(node) << 16 & ~0xffff | readShort(node) & 0xffff;
    }

    public static Node decodeBytes(Node node, Node node1) {
        return Core.appendBytes((byte[]) node.data[0], node1);
    }

    public static void setPosition2(int index, int value, Node node) {
        node.flag = (short) index;
        node.mode = (short) value;
    }

    public static boolean isInBounds(Node node) {
        Node node1 = (Node) node.data[3];
        return runCommand(Core.getCommandId(node), node1);
    }

    public static short computeEnd(Node node) {
        // This is the last index of a run that starts at state and holds getShortAt(0) items:
        // state 10 with length 3 gives 12. Length 0 gives state - 1, and the short cast wraps on
        // overflow.
        return (short) (node.state + getShortAt(0, node) - 1);
    }

    public static int lookupValue(short value, Node node) {
        return Core.lookup(value, 5, node);
    }

    /** Tiles are stored row by row, 96 per row. */
    public static byte getTile(int index, int index2, Node node) {
        // The first argument is the column and the second is the row: (5, 2) reads element 197.
        // The grid built by kind 167 holds 96 x 71 = 6816 tiles.
        return ((byte[]) node.data[2])[index + index2 * 96];
    }

    private static void setSlot(int index, int value, Node node) {
        Core.markDirty(node);
        ((short[]) node.data[9])[index] = (short) value;
    }

    private static Node findEntry(short value, Node node) {
        return findByOffset(value, 37, node);
    }

    private static int findValue(short value, Node node) {
        return Core.lookup(value, 1, node);
    }

    public static void initPanel(Node node) {
        createChildNode(node);
        Node node1 = new Node(23);
        node.data[12] = node1;
    }

    public static void initSidebar(Node node) {
        Core.initContainer(node);
        Node node1 = new Node(135);
        node.data[8] = node1;
    }

    public static void resetCounters2(Node node) {
        releaseChildren(node);
        setSlot(25, 0, Core.getRoot());
    }

    private static int getHighWord(Node node) {
        // The >> operator keeps the sign, so a packed value of 0xFFFF0000 yields -1.
        return Core.getPacked(1, node) >> 16;
    }

    /**
     * Returns true only for codes outside 0..27, which means negative codes and 28 upward.
     */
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

    public static void setLink(Node node, int index, Node node1) {
        ((Node[]) node1.data[1])[index] = node;
    }

    public static Node getSecondary2(Node node) {
        return (Node) node.data[2];
    }

    /** Reads two bytes as a big-endian short. */
    private static short readShort(Node node) {
        // The first byte read is the high byte. The low byte is masked so its sign does not
        // spread: bytes 0x12 and 0xFF give 0x12FF, not -1.
        return (short) ((short) (readByte(node) << 8 & 0xff00) | readByte(node) & 0xff);
    }

    public static void resetPointers(Node node) {
        Core.initNode(node);
        setShortAt(6, (short) 0, node);
        setShortAt(5, (short) 1, node);
    }

    public static Node getHeaderBlock(Node node) {
        return (Node) node.data[20];
    }

    public static Node getSubtree(Node node) {
        return (Node) node.data[1];
    }

    public static Node createLayer(int index, Node node) {
        return new Node(index, Core.createLayerData(index, (byte) 1, node));
    }

    private static int getBlockSize() {
        return 4;
    }

    public static Node getPrimary(Node node) {
        return (Node) node.data[2];
    }

    public static byte getByteAt(int index, Node node) {
        // index << 3 turns a byte index into a bit shift. Index 0 is the lowest byte; index 2
        // shifts by 16.
        return (byte) (Core.getPacked(0, node) >> (index << 3) & 0xff);
    }

    public static void clampToTwo(Slot slot) {
        // This only narrows: a state with 2 or fewer components is left unchanged.
        if (Core.positionComponents(slot.state) > 2) {
            slot.state = getValueForLevel((byte) 0, (byte) 2);
        }
    }

    public static void clampToThree(Slot slot) {
        if (Core.positionComponents(slot.state) > 3) {
            slot.state = getValueForLevel((byte) 0, (byte) 3);
        }
    }

    /** Follows the parent chain from first until it reaches second or the end (-1). */
    public static boolean isLinked(short first, short second) {
        // If first equals second, the result is true at once, even when both are -1. A chain that
        // cycles without reaching second or -1 never returns.
        short[] levels = levelCounts;
        for (; first != second; first = levels[first]) {
            if (first == -1) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidAndActive(Node node) {
        if (isZeroState(node) && isActive(node)) {
            return true;
        }
        return false;
    }

    public static boolean reachesRoot(Node node) {
        Node previous;
        // The start node counts too, so a root with no link returns true. A cyclic link chain
        // never ends.
        do {
            previous = node;
            node = getLinkedNode(node);
        } while (node != null);
        if (previous == Core.getRoot()) {
            return true;
        }
        return false;
    }

    public static void setType(byte value, Node node) {
        setShortAt(8, (short) value, node);
    }

    public static boolean hasExtra(Node node) {
        return node.mode != 0;
    }

    public static void initBuffers(Node node) {
        Core.initNode(node);
        Node node1 = new Node(6);
        node.data[6] = node1;
    }

    public static void writeShort(short value, Node node) {
        // The high byte is written first, which is the order readShort reads back.
        Core.writeByte((byte) ((value & 0xff00) >> 8), node);
        Core.writeByte((byte) (value & 0xff), node);
    }

    public static void setBounds(short size, int index, int value, Node node) {
        setPosition2(index, value, node);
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

    public static short getFlags(Node node) {
        return node.phase;
    }

    public static boolean isEmpty(Node node) {
        // Only the low 8 bits of state are tested, so states 256 and 512 also count as empty.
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

    public static short getSize(Node node) {
        return node.state;
    }

    public static short getTableA(int index, Table table) {
        // Each entry spans 8 shorts. A is word 2 and B is word 3, so index 1 reads entries[10] and
        // entries[11].
        return table.entries[(index << 3) + 2];
    }

    public static short getTableB(int index, Table table) {
        return table.entries[(index << 3) + 3];
    }

    public static boolean isInRegion(int x, int y) {
        // The ranges are half-open: x 23..72 and y 13..57 are inside, while x = 73 or y = 58 is
        // not.
        if (23 <= x && x < 73 && 13 <= y && y < 58) {
            return true;
        }
        return false;
    }

    public static void setIntAt(int index, int value, Node node) {
        ((int[]) node.data[1])[index] = value;
    }

    public static void setShortAt(int index, short value, Node node) {
        ((short[]) node.data[0])[index] = value;
    }

    public static void setCountAt(int index, int value, Node node) {
        ((int[]) node.data[6])[index] = value;
    }

    public static void setLevelAt(int index, int value, Node node) {
        ((int[]) node.data[2])[index] = value;
    }

    public static void setScoreAt(int index, int value, Node node) {
        ((int[]) node.data[5])[index] = value;
    }

    public static final Node getSharedInstance() {
        // The node is created on the first call and reused afterwards. Every caller shares the
        // static level field, and resetting it to null makes the next call create a fresh node.
        if (level == null) {
            level = new Node(156);
        }
        return level;
    }

    public static int indexOfZero(byte[] bytes) {
        int index;
        // The array must contain a 0; otherwise the scan runs past the end and throws
        // ArrayIndexOutOfBoundsException. Returns 0 when bytes[0] is 0.
        for (index = 0; bytes[index] != 0; index++);
        return index;
    }

    public static short getShortAt(int index, Node node) {
        return ((short[]) node.data[0])[index];
    }

    public static int getCountAt(int index, Node node) {
        return ((int[]) node.data[6])[index];
    }

    public static int getScoreAt(int index, Node node) {
        return ((int[]) node.data[5])[index];
    }

    /**
     * Fills a node's fields from slots of its source node, chosen by kind. Kinds 18, 52, 67, 89
     * and 126 recurse into child nodes, 94 and 105 do nothing, and any unlisted kind falls to
     * Core.initDefault.
     */
    public static void buildState(Node node) {
        switch (node.kind) {
            case 2:
                linkPanels(node);
                return;
            case 6: {
                Node node1 = (Node) popSlot(2, (Node) node.data[7]);
                node.data[11] = node1;
                Node node2 = (Node) popSlot(3, (Node) node.data[7]);
                node.data[8] = node2;
                // Slots 5..16 fill the 12 entries of data[9]; slots 0..4 go to single fields.
                for (int index = 0; index < 12; index++) {
                    ((Node[]) node.data[9])[index] = (Node) popSlot(5 + index, (Node) node.data[7]);
                }
                Node node3 = (Node) popSlot(1, (Node) node.data[7]);
                node.data[10] = node3;
                Node node4 = (Node) popSlot(0, (Node) node.data[7]);
                node.data[13] = node4;
                // propagateUp receives data[13], so that field must be assigned just above.
                propagateUp(node, (Node) node.data[13]);
                Node node5 = (Node) popSlot(4, (Node) node.data[7]);
                node.data[12] = node5;
                // Any earlier wrapper is removed from its list before a new one replaces it, so
                // rebuilding does not leave the old one listed.
                if ((Node) node.data[14] != null) {
                    removeFromList((Node) node.data[14]);
                    node.data[14] = null;
                }
                Node node6 = new Node((Node) node.data[13], 9);
                node.data[14] = node6;
                return;
            }
            case 14: {
                Core.loadResources(node);
                Node node1 = (Node) popSlot(3, (Node) node.data[10]);
                node.data[11] = node1;
                for (int index = 0; index < 7; index++) {
                    ((Node[]) node.data[12])[index] = (Node) popSlot(4 + index, (Node) node.data[10]);
                }
                return;
            }
            case 16:
            case 87:
                initChildLinks(node);
                return;
            case 17: {
                for (int index = 0; index < 7; index++) {
                    ((Node[]) node.data[1])[index] = (Node) popSlot(0 + index, (Node) node.data[3]);
                }
                Node node1 = (Node) popSlot(7, (Node) node.data[3]);
                node.data[0] = node1;
                return;
            }
            case 18:
                buildState((Node) node.data[1]);
                return;
            case 24:
            case 44:
            case 108:
                refreshLinkedNode(node);
                return;
            case 32:
            case 50:
            case 104:
            case 125:
            case 128:
                initChildLinks(node);
                return;
            case 37: {
                refreshLinkedNode(node);
                Node node1 = (Node) node.data[4];
                Node node2 = (Node) popSlot(1, node1);
                node.data[10] = node2;
                Node node3 = (Node) popSlot(2, node1);
                ((Node) node.data[11]).data[7] = node3;
                return;
            }
            case 42: {
                Node node1 = (Node) popSlot(0, (Node) ((Node) node.data[1]).data[1]);
                node.data[3] = node1;
                return;
            }
            case 52: {
                buildState((Node) node.data[6]);
                buildState((Node) node.data[10]);
                buildState((Node) node.data[8]);
                Node node1 = (Node) popSlot(1, (Node) node.data[12]);
                node.data[17] = node1;
                Node node2 = (Node) popSlot(2, (Node) node.data[12]);
                node.data[13] = node2;
                Node node3 = (Node) popSlot(37, (Node) node.data[12]);
                node.data[16] = node3;
                Node node4 = (Node) popSlot(38, (Node) node.data[12]);
                node.data[15] = node4;
                return;
            }
            case 55:
                resetLinkedNode(node);
                return;
            case 57:
                for (int index = 0; index < 2; index++) {
                    ((Cell[]) node.data[4])[index] = (Cell) popSlot(0 + index, (Node) node.data[8]);
                }
                return;
            case 67:
                buildState((Node) node.data[6]);
                return;
            case 69: {
                Core.loadResources(node);
                Node node1 = (Node) node.data[10];
                Node node2 = (Node) popSlot(0, node1);
                // data[27] is read again at the end of this case, so it must be assigned here
                // first.
                node.data[27] = node2;
                Node node3 = (Node) popSlot(2, node1);
                node.data[18] = node3;
                Node node4 = (Node) popSlot(1, node1);
                node.data[29] = node4;
                Node node5 = (Node) popSlot(4, node1);
                node.data[28] = node5;
                Node node6 = (Node) popSlot(10, node1);
                node.data[20] = node6;
                Node node7 = (Node) popSlot(21, node1);
                node.data[13] = node7;
                for (int index = 0; index < 5; index++) {
                    ((Node[]) node.data[26])[index] = (Node) popSlot(5 + index, node1);
                }
                Node node8 = (Node) popSlot(11, node1);
                node.data[12] = node8;
                // This covers three interleaved ranges, 12..14, 15..17 and 18..20, so index 1
                // reads slots 13, 16 and 19.
                for (int index = 0; index < 3; index++) {
                    ((Node[]) node.data[30])[index] = (Node) popSlot(12 + index, node1);
                    ((Node[]) node.data[15])[index] = (Node) popSlot(15 + index, node1);
                    ((Node[]) node.data[14])[index] = (Node) popSlot(18 + index, node1);
                }
                Node node9 = (Node) popSlot(22, node1);
                node.data[11] = node9;
                Node node10 = (Node) popSlot(25, node1);
                node.data[21] = node10;
                Node node11 = (Node) popSlot(24, node1);
                node.data[22] = node11;
                Node node12 = (Node) popSlot(23, node1);
                node.data[23] = node12;
                ((Node) node.data[19]).data[7] = (Node) node.data[27];
                return;
            }
            case 76: {
                linkPanels(node);
                Node node1 = (Node) popSlot(21, (Node) node.data[4]);
                node.data[13] = node1;
                return;
            }
            case 89:
                buildState((Node) node.data[3]);
                return;
            case 94:
            case 105:
                return;
            case 96: {
                refreshLinkedNode(node);
                Node node1 = (Node) popSlot(2, (Node) node.data[4]);
                ((Node) node.data[9]).data[7] = node1;
                Core.setLabel((Node) popSlot(3, (Node) node.data[4]), (Node) node.data[9]);
                return;
            }
            case 112: {
                for (int index = 0; index < 15; index++) {
                    ((Node[]) node.data[1])[index] = (Node) popSlot(index, (Node) node.data[4]);
                }
                Node node1 = (Node) popSlot(15, (Node) node.data[4]);
                node.data[0] = node1;
                return;
            }
            case 121: {
                loadSprites(node);
                if ((Node) node.data[8] != null) {
                    removeFromList((Node) node.data[8]);
                    node.data[8] = null;
                }
                Node node1 = new Node((Node) node.data[7], 9);
                node.data[8] = node1;
                return;
            }
            case 123:
                Core.loadResources(node);
                return;
            case 124: {
                // Only data[7] is reallocated, to exactly count 1 entries. data[10] and data[13]
                // are reused and must already hold at least count 2 and count 4 entries.
                Node[] nodes = new Node[getCountAt(1, node)];
                node.data[7] = nodes;
                Node node1 = (Node) ((Node) node.data[11]).data[1];
                // Slots start at 12; more than 8 entries would reach slot 20, which the next loop
                // reads as well.
                for (int index = 0; index < getCountAt(1, node); index++) {
                    ((Node[]) node.data[7])[index] = (Node) popSlot(12 + index, node1);
                }
                for (int index = 0; index < getCountAt(2, node); index++) {
                    ((Node[]) node.data[10])[index] = (Node) popSlot(20 + index, node1);
                }
                for (int index = 0; index < getCountAt(4, node); index++) {
                    ((Node[]) node.data[13])[index] = (Node) popSlot(26 + index, node1);
                }
                Node node2 = (Node) popSlot(34, node1);
                node.data[12] = node2;
                for (int index = 0; index < 3; index++) {
                    ((Node[]) node.data[9])[index] = (Node) popSlot(30 + index, node1);
                }
                Node node3 = (Node) popSlot(35, node1);
                node.data[8] = node3;
                Node node4 = (Node) popSlot(33, (Node) ((Node) node.data[11]).data[1]);
                node.data[14] = node4;
                // As in kind 6, the previous wrapper leaves its list before a new one is made from
                // data[14].
                if ((Node) node.data[15] != null) {
                    removeFromList((Node) node.data[15]);
                    node.data[15] = null;
                }
                Node node5 = new Node((Node) node.data[14], 9);
                node.data[15] = node5;
                return;
            }
            case 126:
                buildState((Node) node.data[2]);
                return;
            case 130: {
                Core.initDefault(node);
                Node node1 = (Node) popSlot(4, (Node) node.data[4]);
                ((Node) node.data[10]).data[7] = node1;
                Core.setLabel((Node) popSlot(5, (Node) node.data[4]), (Node) node.data[10]);
                return;
            }
            case 141: {
                Core.initDefault(node);
                Node node1 = (Node) popSlot(2, (Node) node.data[4]);
                ((Node) node.data[10]).data[7] = node1;
                Core.setLabel((Node) popSlot(3, (Node) node.data[4]), (Node) node.data[10]);
                return;
            }
            case 142: {
                Core.initDefault(node);
                Node node1 = (Node) popSlot(1, (Node) node.data[4]);
                node.data[10] = node1;
                Node node2 = (Node) popSlot(2, (Node) node.data[4]);
                node.data[9] = node2;
                Node node3 = (Node) popSlot(4, (Node) node.data[4]);
                // Entry i uses the slot pair 5+2i and 6+2i: i = 2 reads slots 9 and 10, and the
                // last pair is 15 and 16.
                for (int index = 0; index < 6; index++) {
                    Node node4 = new Node(node3, 10);
                    // The entry text becomes " - " followed by the text from slot 5+2i.
                    decodeBytes(Core.createFromString(" - "), node4);
                    decodeBytes((Node) popSlot(5 + index * 2, (Node) node.data[4]), node4);
                    copyBytesTo(node4, ((Node[]) node.data[13])[index]);
                    ((Node[]) node.data[12])[index] = (Node) popSlot(5 + index * 2 + 1, (Node) node.data[4]);
                }
                Node node4 = (Node) popSlot(3, (Node) node.data[4]);
                ((Node) node.data[11]).data[7] = node4;
                // This runs after data[11].data[7] is assigned just above.
                initSlots((Node[]) node.data[13], 6, (Node) node.data[10], 0, (Node) node.data[11]);
                return;
            }
            case 144: {
                Frame frame = (Frame) popSlot(12, (Node) ((Node) node.data[3]).data[1]);
                node.data[2] = frame;
                return;
            }
            case 145: {
                Core.initDefault(node);
                Node node1 = (Node) popSlot(2, (Node) node.data[4]);
                ((Node) node.data[11]).data[7] = node1;
                Node node2 = getChild(0, (Node) popSlot(1, (Node) node.data[4]));
                node.data[10] = node2;
                return;
            }
            case 147: {
                initChildLinks(node);
                Cell cell = (Cell) popSlot(11, (Node) node.data[4]);
                Node node1 = (Node) node.data[13];
                Node node2 = getSecondary(getSubtree(Core.getSlot16(Core.getRoot())));
                Node node3 = (Node) node1.data[7];
                Node node4 = new Node(node2, node3, cell);
                // data[9] is set before data[13] is built below.
                node1.data[9] = node4;
                buildState((Node) node.data[13]);
                refreshParent((Node) node.data[11]);
                return;
            }
            case 150:
                loadSprites(node);
                return;
            case 155: {
                Core.loadResources(node);
                Node node1 = (Node) node.data[10];
                // The slot index comes from count 2 rather than a fixed number.
                Node node2 = (Node) popSlot(getCountAt(2, node), node1);
                node.data[13] = node2;
                Node node3 = (Node) popSlot(1, node1);
                node.data[14] = node3;
                Node node4 = (Node) popSlot(0, node1);
                node.data[11] = node4;
                ((Node) node.data[12]).data[7] = (Node) node.data[11];
                return;
            }
            case 164: {
                Core.loadResources(node);
                Node node1 = (Node) popSlot(39, (Node) node.data[10]);
                node.data[11] = node1;
                Node node2 = (Node) popSlot(40, (Node) node.data[10]);
                node.data[12] = node2;
                Node node3 = (Node) popSlot(42, (Node) node.data[10]);
                node.data[15] = node3;
                Node node4 = (Node) popSlot(41, (Node) node.data[10]);
                node.data[13] = node4;
                ((Node) node.data[14]).data[7] = (Node) node.data[12];
                return;
            }
            case 167: {
                // Copy the 96 x 71 tile grid, mapping some tile codes to 28 and
                // flagging every tile outside 0..27 and other than 30.
                byte[] bytes = (byte[]) popSlot(0, (Node) node.data[8]);
                for (int row = 0; row < 71; row++) {
                    int rowStart = row * 96;
                    for (int column = 0; column < 96; column++) {
                        int cellIndex = rowStart + column;
                        byte code = bytes[cellIndex];
                        // The ranges 95..97, 31..42 and 98..100 all become 28 before the flag
                        // test, so a source 96 is stored and flagged as 28.
                        if (95 <= code && code <= 97) {
                            code = 28;
                        } else if (31 <= code && code <= 42) {
                            code = 28;
                        } else if (98 <= code && code <= 100) {
                            code = 28;
                        }
                        ((byte[]) node.data[2])[cellIndex] = code;
                        boolean[] flags = (boolean[]) node.data[1];
                        byte code2 = code;
                        int flag;
                        // This is the isValidCode test: it is true for codes outside 0..27, and 30
                        // is then excluded. So 28 (including every remapped code) and negative
                        // bytes are flagged, while 5 and 30 are not.
                        if (code >= 0 && code <= 27) {
                            flag = 1;
                        } else {
                            flag = 0;
                        }
                        boolean value;
                        if (flag == 0) {
                            int flag2;
                            if (30 <= code2 && code2 <= 30) {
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
                Node node1 = Core.getSlot15(Core.getRoot());
                // This reads data[7], so it must run before data[7] is cleared below.
                applyIfNonNull((Node) node.data[7], node1);
                // Both source slots are dropped after use, so a second build of this node would
                // pass null to popSlot.
                node.data[8] = null;
                node.data[7] = null;
                return;
            }
            case 171: {
                for (int index = 0; index < 15; index++) {
                    ((Table[]) node.data[1])[index] = (Table) popSlot(index, (Node) node.data[3]);
                }
                Table table = (Table) popSlot(15, (Node) node.data[3]);
                node.data[0] = table;
                return;
            }
            default:
                Core.initDefault(node);
                return;
        }
    }
}
