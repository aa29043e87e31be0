import java.util.Vector;
import javax.microedition.midlet.MIDlet;

public final class Board {
    public static Node mainNode;
    public static boolean enabled = true;
    public static GameCanvas canvas;
    public static simcitysocieties midlet;
    public static Object sharedObject;
    public static boolean dirty;
    public static Node activeNode;
    public static Node selectedNode;
    public static Node cachedNode;
    public static simcitysocieties owner;
    public static short[] levelCounts;
    public static boolean ready;

    /**
     * Kind 0 climbs from -100 to 86 across levels 0..6. Any kind other than 0 or 1 uses the last
     * column. A level outside 0..6 returns -1.
     */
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

    public static void releaseBuffers(Node targetRecord) {
        if ((byte)targetRecord.mode != 0) {
            // The CRC skips the first getBlockSize() bytes and runs up to value 2, the used
            // length. It is taken before value 1 is zeroed and the CRC written, so those writes do
            // not affect it.
            int crc = (int)BoardLogic.computeCrc32((byte[])targetRecord.slots[1], getBlockSize(), BoardLogic.getValue(2, targetRecord) - getBlockSize());

            BoardLogic.setValue(1, 0, targetRecord);
            writeInt(crc, targetRecord);
            BoardLogic.accessRecordStore((Node)targetRecord.slots[3], (byte[])targetRecord.slots[1], BoardLogic.getValue(2, targetRecord), true);
        }

        // Buffers are dropped in every mode. With mode 0 they are discarded without being written
        // to the store.
        targetRecord.slots[1] = null;
        targetRecord.slots[3] = null;
    }

    /**
     * slots[2] is the head and slots[1] the tail, and entries are chained through each node's
     * slots[1]. An empty list returns before either count changes.
     */
    private static final void removeHead(Node targetRecord) {
        Node currHead =  (Node)targetRecord.slots[2];

        if (currHead == null) {
            return;
        } else if (currHead == (Node)targetRecord.slots[1]) {
            // List will be empty
            targetRecord.slots[2] = null;
            targetRecord.slots[1] = null;
        } else {
            // List will have at least one more entry
            targetRecord.slots[2] = (Node)currHead.slots[1];
            currHead.slots[1] = null;
        }

        // Decrements the removed node's own value 2 and the list's entry count (value 0).
        BoardLogic.setValue(2, BoardLogic.getValue(2, currHead) - 1, currHead);
        BoardLogic.setValue(0, BoardLogic.getValue(0, targetRecord) - 1, targetRecord);
    }

    public static final void moveBy(short p_dx, short p_dy, Node obj) {
        short k;

        // Kinds 166 and 46 keep their position in shorts 1 and 2 and skip the dirty flag. Others
        // use shorts 3 and 4. Sums wrap on short overflow.
        if ((k = obj.kind) == 166 || k == 46) {
            setShortAt(1, (short)(getShortAt(1, obj) + p_dx), obj);
            setShortAt(2, (short)(getShortAt(2, obj) + p_dy), obj);
        } else {
            setShortAt(3, (short)(getShortAt(3, obj) + p_dx), obj);
            setShortAt(4, (short)(getShortAt(4, obj) + p_dy), obj);
            BoardLogic.setFlagSix(true, BoardLogic.getCurrent());
        }
    }

    public static final int getNeighborOffsets(int obj, int[] offsets, Node dummy) {
        int count = 0;

        switch (obj) {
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
        // Lists 28 and 27 twice each, so callers decrement them twice. This case fills six
        // entries, which sets the minimum size of offsets.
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
        // Has no entries, so it ends a decrementCount chain.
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

    public static final void relink(Node targetSlot, Node innerObject) {
        Node outerObject = (Node)innerObject.slots[2];

        // When slots[3] and slots[4] are the same node, nothing is moved, but the dirty flag is
        // still set.
        if (((Node)outerObject.slots[3]) != ((Node)outerObject.slots[4])) {
            if (innerObject != targetSlot)  {
                // Unlinking first keeps findPredecessor from landing on innerObject itself.
                BoardLogic.unlinkNode(innerObject, outerObject);
                Node rightNeighbor = findPredecessor(targetSlot, outerObject);
                // Insert before the target
                innerObject.slots[1] = (Node)targetSlot;
                if (rightNeighbor != null)
                    rightNeighbor.slots[1] = (Node)innerObject;
                else
                    // Target was first element
                    outerObject.slots[4] = (Node)innerObject;
            }
        }

        BoardLogic.setFlagSix(true, BoardLogic.getCurrent());
    }

    public static final void selectItem(int p_index, boolean p_sel, Node obj) {
        int l;
        Node obj2;

        // Choosing the current index again returns here without any refresh.
        if ((l = getScoreAt(2, obj)) == p_index) {
            return;
        }

        setScoreAt(2, p_index, obj);

        // A negative previous index means nothing was selected, so there is nothing to clear.
        if (l >= 0) {
            obj2 = ((Node[])obj.slots[6])[l];
            toggleFlag7(false, obj2);
        }

        obj2 = ((Node[])obj.slots[6])[p_index];
        applyShortPair(obj2, false, (Node)obj.slots[9]);
        toggleFlag7(true, obj2);
        BoardLogic.updateArrowStates(obj);

        if (p_sel) {
            BoardLogic.ensureVisible(obj2);
        }

        setScoreAt(3, getScoreAt(2, obj), obj);
    }

    public static final void refreshView(Node list) {
        int offset = BoardLogic.getValue(10, list);
        Node targetIndex = (Node)popSlot(offset,(Node)list.slots[4]);

        BoardLogic.drawLayer(targetIndex,(Node)list.slots[10]);

        BoardLogic.syncState(list);
        BoardLogic.propagateFlag(((Node)list.slots[12]).flag != 0, (Node)list.slots[10]);
    }

    public static final void appendChild(Node newChild, Node self) {
        short k = self.kind;

        // Kind 90 stores the child directly at the current count. The array must already have
        // room, because no bound is checked.
        if (k == 90) {
            Node[] a = (Node[])self.slots[1];
            int i = BoardLogic.getValue(0, self);

            BoardLogic.setValue(0, i + 1, self);
            a[i] = newChild;
        } else {
            // Other kinds hand the child to slots[15] and then relayout slots[18].
            appendChild(newChild,(Node)self.slots[15]);
            updateLayout((Node)self.slots[18]);
            finishIfActive(false, (Node)self.slots[18]);
        }
    }

    public static void initLists(Node targetList) {
        Node targetRecord = BoardLogic.getSlot15(BoardLogic.getCurrent());
        Node suspectBlock;

        suspectBlock = createLayer(BoardLogic.getValue(1, targetList), targetRecord);

        targetList.slots[3] = suspectBlock;
        // Must follow the slots[3] assignment, because it reads the new layer's slots[1].
        targetList.slots[4] = (Node)((Node)targetList.slots[3]).slots[1];

        for (int cnt = 0; cnt < BoardLogic.getValue(0, targetList); cnt++) {
            BoardLogic.fixupNode(((Node[])
                        targetList.slots[2])[cnt]);
        }
    }

    private static final void setChild(Node newChild, Node outer) {
        Node inner = (Node)outer.slots[2];

        // Any old child is unlinked before the new one is stored. A null newChild just clears the
        // link.
        if (inner != null) {
            // Dirty marking and visibility changes apply only when outer reaches the root.
            if (reachesRoot(outer)) {
                BoardLogic.setFlagSix(true, BoardLogic.getCurrent());
                BoardLogic.propagateVisibility(false, outer);
            }

            BoardLogic.unlinkNode(outer,inner);
        }

        outer.slots[2] = (Node)newChild;

        if (newChild != null) {
            attachChild(outer,newChild);
            if (reachesRoot(outer)) {
                BoardLogic.setFlagSix(true, BoardLogic.getCurrent());
                BoardLogic.propagateVisibility(true, outer);
            }
        }
    }

    private static void applyConnection(Node targetObject) {
        Node targetSlot =
            (Node)((Node)BoardLogic.getCurrent().slots[10]).slots[1];

        if (isComplete(targetObject))
            if ((Node)targetObject.slots[2] != null) {
                Node targetNode = getChild(1, targetSlot);

                writeNode(targetNode, (Node)targetObject.slots[2]);
                BoardLogic.updateFlags(true, (Node)targetNode);
            }
    }

    public static void ensureChildren(Node outerNode) {
        switch (outerNode.kind) {
        case 24:
        case 37:
            break;
        // Creates the two-entry layer on first use only.
        case 19:
            if ((Node)outerNode.slots[2] == null) {
                Node newBlock = createLayer(2, BoardLogic.getSlot15(BoardLogic.getCurrent()));

                outerNode.slots[2] = (Node)newBlock;
            }
            break;
        default:
            ensureChildren((Node)getHeaderBlock(BoardLogic.getCurrent()).slots[1]);
        }
    }

    public static final void updateSelection(boolean p_enabled, Node obj) {
        Node x = getSecondary(getSubtree((Node)obj.slots[14]));
        Node target = (Node)((Node)obj.slots[13]).slots[7];

        BoardLogic.applyCond(BoardLogic.getWidth(x), BoardLogic.getHeight(x), getPageCount(x), p_enabled, target);

        BoardLogic.setFlagSix(true, BoardLogic.getCurrent());
    }

    // Variable-length value: the low bit of each byte says another byte follows
    public static short readVarInt(Node keyRef) {
        byte b1;
        // The last byte read is sign-extended, so a value whose final byte has its high bit set
        // comes out negative. One byte alone covers -64..63.
        int i = (b1 = readByte(keyRef)) >> 1;

        if ((b1 & 1) != 0) {
            byte b2;
            // Keeps the first byte's seven bits and places the second byte's data bits at 7..13.
            // For example, bytes 0x05 then 0x04 give 2 | 256 = 258.
            i = (i & 127) |
                (b2 = readByte(keyRef)) << 6 & ~127;

            if ((b2 & 1) != 0)
                i = (i & 16383) |
                    (readByte(keyRef)) << 13 & ~16383;
        }

        return (short)i;
    }

    public static void reset(Node targetSlot) {
        BoardLogic.setValue(0, BoardLogic.getValue(0, (Node)targetSlot.slots[1]), targetSlot);
        BoardLogic.setValue(1, BoardLogic.getValue(1, (Node)targetSlot.slots[1]), targetSlot);
        targetSlot.slots[2] = null;
        targetSlot.mode = 0;
    }

    public static final void drawFrame(int p_frame, Node targetSlot, short p_x, short p_y, short p_w, short p_h, boolean pxs, boolean token, Table table) {
        int off;

        // Each frame takes eight shorts. For example, frame 2 reads a[16..23], with its draw
        // offset in a[20] and a[21].
        off = p_frame << 3;

        short[] a = table.frames;
        short x2 = (short)(p_x + a[1 + off + 3]);
        short y2 = (short)(p_y + a[1 + off + 4]);

        if (!pxs && !token) {
            BoardLogic.drawRegion(table.image, x2, y2, a[off + 0], a[off + 1],
                          a[off + 2], a[off + 3], targetSlot);
        } else {
            // Passes the frame offset relative to p_x/p_y and the extra pair a[off + 6], a[off +
            // 7] so the clipped draw can place the region inside the p_x, p_y, p_w, p_h box.
            BoardLogic.drawRegionClipped(table.image, a[off + 6], a[off + 7], (short) (x2 - p_x),
                           (short) (y2 - p_y), a[off + 0], a[off + 1],
                           a[off + 2], a[off + 3], p_x, p_y, p_w, p_h, targetSlot);
        }
    }

    public static boolean isComplete(Node targetNode) {
        if (((Node)targetNode.slots[0]) != null) {
            if (BoardLogic.isPure((Node)targetNode.slots[0])) {
                if (((Node)targetNode.slots[1]) != null) {
                    if (BoardLogic.isPure((Node)targetNode.slots[1])) {
                        if (((Node)targetNode.slots[2]) != null) {
                            if (BoardLogic.isPure((Node)targetNode.slots[2])) {
                                // Needs all three child slots present and pure, and mode 4.
                                if (4 == (byte)targetNode.mode)
                                    return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    public static final void addCounter(byte p_index, int p_val, Node obj) {
        // Kind 17 keeps its counters in slots[4], and every other kind in slots[2].
        if (obj.kind != 17) {
            ((int[])obj.slots[2])[p_index] += p_val;
            return;
        } else {
            ((int[])obj.slots[4])[p_index] +=  p_val;
            return;
        }
    }

    public static void initSlot(byte p_type, int p_x, int p_y, int p_w, int p_h, int p_flags, Node targetSlot) {
        initNodeFields(p_type, p_x, p_y, p_w, p_h, targetSlot);
        BoardLogic.setValue(10, p_flags, targetSlot);
        BoardLogic.setValue(9, p_h, targetSlot);

        // Both sub-nodes are added as children in this order, after any children initNodeFields
        // adds.
        targetSlot.slots[10] =
            (Node)new Node(true, true, 144);
        addChild((Node)targetSlot.slots[10], targetSlot);
        targetSlot.slots[11] =
            (Node)new Node(targetSlot, 0, -96, 9, 1, 150);
        addChild((Node)targetSlot.slots[11], targetSlot);
    }

    public static final void addChild(Node newChild, Node targetNode) {
        short k;

        // These kinds keep children in slots[8] counted by count 0; all others use slots[2]
        // counted by value 0. Neither path checks array size.
        if ((k = targetNode.kind) == 123 || k == 14
               || k == 69 || k == 155 || k == 164) {
            Node[] a = (Node[])targetNode.slots[8];
            int n = getCountAt(0, targetNode);

            setCountAt(0, n + 1, targetNode);
            a[n] = (Node)newChild;
        } else {
            Node[] a = (Node[])targetNode.slots[2];
            int n = BoardLogic.getValue(0, targetNode);

            BoardLogic.setValue(0, n + 1, targetNode);
            a[n] = (Node)newChild;
        }
    }

    public static final void setFlag(boolean p_flag, Node targetNode) {
        Node o = (Node)targetNode.slots[13];

        setEnabled(p_flag, (Node)o.slots[13]);
        refreshNode(o);
        // Short 7 stores the inverse of p_flag.
        setShortAt(7, (short)(!p_flag ? 1 : 0), (Node)targetNode.slots[13]);
        BoardLogic.refreshFocusState((Node)targetNode.slots[13]);
    }

    public static final void updateLevel(int p_level, Node obj) {
        Node item = (Node)obj.slots[12];
        Node a = (Node)obj.slots[8];

        // Maps the level to an index before it is used on a.slots[1].
        p_level = BoardLogic.findIndex(((Node[])
                    obj.slots[9])[2], p_level);

        BoardLogic.setPosition((short)((int[])a.slots[1])[p_level], getFlags((Node)obj.slots[12]), (Node)item);
    }

    private static final void loadTargets(Node obj) {
        BoardLogic.refreshTarget(obj);
        Node source = (Node)obj.slots[4];

        Node obj2 = (Node)popSlot(6, source);
        obj.slots[9] = (Node)obj2;

        obj2 = (Node)popSlot(5, source);
        ((Node)obj.slots[10]).slots[7] = (Node)obj2;
    }

    public static void detach(Node targetList) {
        if (targetList.kind != 138) {
            BoardLogic.createChildNodes(targetList);

            // Re-link node
            ((Node)targetList.slots[2]).slots[5] = (Node)targetList;
            BoardLogic.fixupNode((Node)targetList.slots[2]);
            BoardLogic.setValue(1, 1, targetList);
        } else {
            BoardLogic.fixupNode((Node)targetList.slots[1]);
        }
    }

    public static boolean hasPendingChild(Node targetNode) {
        if (((Node)targetNode.slots[2]) != null) {
            Node childNode = (Node)targetNode.slots[2];

            switch (childNode.kind) {
            case 158:
            case 65:
                if (!BoardLogic.isPassable(childNode))
                    return true;

                break;
            default:
                if (!BoardLogic.isPassable(childNode))
                    return true;

                break;
            }
        }

        return false;
    }

    public static boolean hasValidChild(Node targetNode) {
        // Kind 138 keeps its child in slots[1] and other kinds in slots[2].
        if (targetNode.kind != 138) {
            if (((Node)targetNode.slots[2]) != null)
                if (BoardLogic.isPure((Node)targetNode.slots[2]))
                    return true;
        } else {
            if (((Node)targetNode.slots[1]) != null)
                if (BoardLogic.isPure((Node)targetNode.slots[1]))
                    return true;
        }

        return false;
    }

    private static void initChildLinks(Node targetNode) {
        Node obj = (Node)targetNode.slots[4];

        // Value 1 is reset before popSlot reads from obj.
        BoardLogic.setValue(1, 0, obj);
        Node cs = (Node)popSlot(-1, obj);

        targetNode.slots[6] = (Node)cs;

        for (int i = 0; i < BoardLogic.getValue(0, targetNode); i++)
            buildState(((Node[])targetNode.slots[2])[i]);
    }

    public static final void setVisible(boolean visible, Node targetNode) {
        // Other kinds forward to the header block and mark themselves. Kind 3 acts on the cache
        // flag, only when it changes, and reflows only when hiding.
        if (targetNode.kind != 3) {
            setVisible(visible, getHeaderBlock(BoardLogic.getCurrent()));
            targetNode.flag = (short)1;
        } else {
            Node targetSlot = BoardLogic.getCache();

            if (targetSlot.flag != (visible ? 1 : 0)) {
                targetSlot.flag = (short)(visible ? 1 : 0);
                if (!visible) BoardLogic.reflowNode(targetSlot);
            }
        }
    }

    public static final void commitNode(Node s) {
        // Follows slots[1] until a kind 70 node is reached.
        if (s.kind != 70) {
            commitNode((Node)s.slots[1]);
            return;
        } else {
            s = ((Node[])
                  s.slots[2])[0];
            moveIfDifferent(s, (Node)s.slots[2]);

            BoardLogic.setFlagSix(true, BoardLogic.getCurrent());
        }
    }

    public static final Node findCandidate(Node o) {
        Node[] a = (Node[])o.slots[6];

        // Scans from the last entry down and takes the first enabled one whose linked node holds
        // slots[9]. If none match, it falls back to the last entry. A score 1 of 0 would index -1.
        for (int i = getScoreAt(1, o) - 1; i >= 0; i--)
            if (BoardLogic.isEnabled(a[i]))
                if (BoardLogic.containsNode(getLinkedNode(a[i]), (Node)o.slots[9]))
                    return a[i];

        return (Node)
               ((Node[])
                o.slots[6])[
                    getScoreAt(1, o)
                    - 1];
    }

    public static void initRect(Node parent, int x, int y, int w, int h, Node s) {
        s.slots[0] = (Node)parent;

        // Int indices are x = 0, w = 1, y = 2, h = 3, which is not argument order.
        setIntAt(0, x, s);
        setIntAt(2, y, s);
        setIntAt(1, w, s);
        setIntAt(3, h, s);

        s.slots[4] =
            (Node)new Node(s, 153);
        s.slots[3] =
            (Node)new Node(s, 153);
    }

    public static void clearOrHide(Node p0) {
        // A set flag is only cleared here, so a pending value 4 waits for the next call.
        if (p0.flag != (short)0) {
            p0.flag = (short)0;
            return;
        }

        if (BoardLogic.getValue(4, p0) != 0) {
            handlePending(BoardLogic.getValue(4, p0), p0);
            BoardLogic.setValue(4, 0, p0);

            setEnabled(false, (Node)((Node)BoardLogic.getCurrent()).slots[18]);
        }
    }

    public static final void removeFromList(Node p_obj) {
        Node targetIndex = (Node)BoardLogic.getCurrent().slots[8];
        // Only the first occurrence is cleared. The entry is set to null rather than removed so
        // that other indices stay valid, and the flag records that the vector has holes.
        int p_index = ((Vector)targetIndex.slots[1]).indexOf(p_obj);

        if (p_index >= 0) {
            ((Vector)targetIndex.slots[1]).setElementAt(null, p_index);
            targetIndex.flag = (short)1;
        }
    }

    public static void setStats(byte newMode, int maxSteps, int movesDone, int value7, int value8, int value9, int value5, int value6, Node targetSlot) {
        BoardLogic.setValue(1, maxSteps, targetSlot);
        targetSlot.mode = newMode;
        BoardLogic.setValue(10, movesDone, targetSlot);
        BoardLogic.setValue(7, value7, targetSlot);
        BoardLogic.setValue(8, value8, targetSlot);
        BoardLogic.setValue(5, value5, targetSlot);
        BoardLogic.setValue(9, value9, targetSlot);
        BoardLogic.setValue(6, value6, targetSlot);
    }

    private static final int getCount(int store, Node n) {
        n = (Node)popSlot(store,(Node)n.slots[4]);
        Node targetNode = getItem(getScoreAt(2, n),n);

        // The short is cut to a byte.
        return (byte)getShortAt(8, targetNode);
    }

    public static void attachTo(Node o, int p_idx, Node targetSlot) {
        // Value 0 starts at -1. The new child links back to targetSlot through slots[5].
        BoardLogic.setValue(0, -1, targetSlot);
        targetSlot.slots[3] = o;
        BoardLogic.setValue(1, p_idx, targetSlot);
        targetSlot.slots[2] =
            (Node)new Node(101);
        ((Node)targetSlot.slots[2]).slots[5] = (Node)targetSlot;
    }

    /**
     * Value 1 maps to a band with the sign flipped. For example, 40 gives -2, and anything from
     * -15 to 15 gives 0. Boundary values fall into the milder band: 30 gives -1.
     */
    public static final byte getHeightBand(Node targetSlot) {
        int i = 0;

        if (BoardLogic.getValue(1, targetSlot) > 70)
            i = -3;
        else if (BoardLogic.getValue(1, targetSlot) > 30)
            i = -2;
        else if (BoardLogic.getValue(1, targetSlot) > 15)
            i = -1;
        else if (BoardLogic.getValue(1, targetSlot) < -70)
            i = 3;
        else if (BoardLogic.getValue(1, targetSlot) < -30)
            i = 2;
        else if (BoardLogic.getValue(1, targetSlot) < -15)
            i = 1;

        return (byte)i;
    }

    public static void decrementCount(int cellType, Node targetNode) {
        ((byte[])targetNode.slots[0])[cellType]--;

        // Release happens only on the step that reaches exactly zero. Further decrements take the
        // byte count below zero without another release.
        if (((byte[])targetNode.slots[0])[cellType] == 0)
            BoardLogic.releaseSlot(cellType, (byte)1,targetNode);

        int[] offsets = new int[9];
        int count = getNeighborOffsets(cellType, offsets, targetNode);

        for (int i = 0; i < count; i++) {
            // Recursion ends because every chain runs out at a kind with no entries (9, 25, 29 or
            // an unlisted kind). Repeated entries are decremented once per occurrence. For
            // example, 21 decrements 28, 9, 27 and 25 twice each.
            decrementCount(offsets[i], targetNode);
        }
    }

    public static final int getOffsetFor(Node obj) {
        int offset = (byte)
            BoardLogic.getCell(obj.state, 4, (Node)obj.slots[3]);

        // Bands -3..-1 map to +5 and 1..3 map to -5. Every other cell value gives 0.
        switch (offset) {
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

    public static final void resetAll(Node obj) {
        BoardLogic.setValue(0, 0, obj);
        BoardLogic.setValue(1, 0, obj);
        BoardLogic.setValue(2, 0, obj);
        BoardLogic.setValue(3, 0, obj);
        obj.flag = (short)0;
    }

    public static final boolean canPlace(int p_x, int p_y, int p_size, Node obj) {
        int x; int y;
        boolean b;

        // Checks a p_size square reaching up and left from (p_x, p_y). It fails on any cell
        // outside the region or of class 3. A size of 0 passes.
        for (y = 0; y < p_size; y++)
            for (x = 0; x < p_size; x++) {
                if (isInRegion(p_x - x,
                               p_y - y)) {
                    if (3 == BoardLogic.classifyChar(getTile(p_x - x, p_y - y, obj)))
                        b = false;
                    else
                        b = true;
                } else
                    b = false;

                if (!b)
                    return false;
            }

        return true;
    }

    public static final void updateBar(int p_stat, Node obj) {
        // Equals (p_stat + 1) * 2. For example, p_stat 4 gives 10, and the cell is set 2 to the
        // left of that, at 8.
        short x = (short)((p_stat + 1) * 30 / 15);
        Node item = (Node)obj.slots[8];

        BoardLogic.getCell((short)((p_stat + 1) * 30 / 15 - 2), getY((Node)obj.slots[8]), item);
        BoardLogic.setExtent(x, (short)3, (Node)obj.slots[12]);
    }

    /**
     * Returns 0 for none or unusable, 1 for static, 2 for wap with a URI, and 3 for wapstatic with
     * a URI. The mode text is compared without case but is not trimmed.
     */
    public static final int getMoreGamesMode(simcitysocieties p_midl) {
        String s = ((MIDlet)p_midl).getAppProperty("MoreGames-Impl");

        if (s == null) return 0;

        s = s.toLowerCase();

        if (!s.equals("static") && !s.equals("wap") && !s.equals("wapstatic"))
            return 0;

        if (s.equals("static"))
            return 1;

        String uri = ((MIDlet)p_midl).getAppProperty("MoreGames-WAP-URI");

        // A URI that is blank or only spaces counts as missing. wap then gives 0, while wapstatic
        // falls back to 1.
        if (s.equals("wap") && (uri == null || uri.trim().equals("")))
            return 0;

        if (s.equals("wapstatic")) {
            if (uri == null || uri.trim().equals(""))
                return 1;
            else
                return 3;
        }

        return 2;
    }

    public static final void resetState(Node obj) {
        if (obj.kind != 120) {
            BoardLogic.setEnabled(false, obj);
            obj.slots[4] = null;
            obj.phase = (byte)3;
            obj.state = (short)3;
        } else {
            BoardLogic.setEnabled(false, obj);
            BoardLogic.performAction((byte)obj.state, (Node)obj.slots[1]);
        }
    }

    public static void adjustValue(int delta, Slot slot) {
        short n = (short)slot.value;

        // The compound add narrows to short before clamping, so delta must stay within short range
        // for the result to land in -100..100.
        n += delta;
        if (-100 > n) n = -100;
        if (100 < n) n = 100;

        slot.value = n;

        // Runs when slot.tail is null.
        if (!(slot.tail != null))
            clampToThree(slot);
        // Runs when slot.head is null.
        if (!(slot.head != null))
            clampToTwo(slot);
    }

    /**
     * Kinds 67 and 52 take the child and pass it on to slots[6]. The listed kinds pass through to
     * slots[5] without taking it. Any other kind takes it and stops the walk.
     */
    public static final void propagateUp(Node p_list, Node outerNode) {
        switch (outerNode.kind) {
        case 67:
        case 52:
            setChild(p_list, outerNode);
            propagateUp(p_list, (Node)outerNode.slots[6]);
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
            if (((Node)outerNode.slots[5]) != null)
                propagateUp(p_list, (Node)outerNode.slots[5]);
            break;
        default:
            setChild(p_list, outerNode);
            break;
        }
    }

    public static void removeItems(Node targetNode, int count, Node targetSlot) {
        // The loop stops only after count matches. If fewer items match, i runs past the end of
        // the array.
        for (int i = 0; count > 0; i++) {
            Slot item = ((Slot[])targetSlot.slots[1])[i];
            boolean found = false;

            // A head match releases the item and skips the tail test.
            if (item.head == targetNode) {
                BoardLogic.releaseItem(item);
                found = true;
            } else if (item.tail == targetNode) {
                removeTail(item);
                found = true;
            }

            if (found)
                count--;
        }
    }

    public static void updateAlign(Node targetParam) {
        int j = BoardLogic.measure((Node)targetParam.slots[4],
                        (Frame)targetParam.slots[3]);

        BoardLogic.getCell((short)j,
                  getY(targetParam), targetParam);
    }

    public static final void releaseChildren(Node targetSlot) {
        if (((Node)targetSlot.slots[6]) != null)
            propagateUp((Node)targetSlot.slots[5], (Node)targetSlot.slots[6]);

        for (int i = 0; i < BoardLogic.getValue(0, targetSlot); i++) {
            BoardLogic.runOpcode(((Node[])
                         targetSlot.slots[2])[i]);
        }
    }

}
