// Dispatcher for node opcodes and handling of input actions on nodes.
public final class BoardLogic {

    /**
     * Dispatches on node.kind. Kinds 42, 94 and 105 do nothing, and unlisted kinds fall through to
     * tick.
     */
    public static void runOpcode(Node node) {
        switch (node.kind) {
            case 2:
                Board.refreshView(node);
                return;
            case 6:
                {
                    Board.initBounds((short) 0, (short) 0, getWidthValue((Node) node.slots[13]), Board.getY((Node) node.slots[13]), node);
                    Node current = Board.getSecondary2(getSlot16(getCurrent()));
                    // The remainder keeps the index within 0..11 for non-negative values: 27 gives
                    // 3.
                    int index = getSecondary(current) % 12;
                    applyTo(((Node[]) node.slots[9])[index], (Node) node.slots[11]);
                    Board.updateBar(getValue(1, current), node);
                    int adjusted = getAdjustedValue(current);
                    Node target = (Node) node.slots[10];
                    applyTo(formatNumber(adjusted), target);
                    return;
                }
            case 16:
                Board.updateOverlay(node);
                return;
            case 17:
                // Requires the int array in slots[5] to hold at least five entries.
                for (int i = 0; i < 5; i++) {
                    ((int[]) node.slots[5])[i] = 0;
                }
                return;
            case 24:
                Board.rebuildMap(node);
                return;
            case 32:
            case 128:
                Board.releaseChildren(node);
                return;
            case 37:
                Board.rebuildMap(node);
                attachChild((Node) node.slots[8], (Node) node.slots[11]);
                propagateFlag(((Node) node.slots[9]).flag != 0, (Node) node.slots[11]);
                return;
            case 42:
            case 94:
            case 105:
                return;
            case 44:
                Board.updateOverlay(node);
                updateScrollPosition((Node) node.slots[7]);
                return;
            case 45:
                setValue(0, 0, node);
                // Value 0 is cleared on every run, but the setup below runs only while the mode
                // byte is 0.
                if ((byte) node.mode == 0) {
                    System.out.println("Disaster.InitializeEarthquake");
                    setValue(1, 2, node);
                    // Value 4 is 10 percent of the owner's second counter, rounded down, and value
                    // 5 is half of that. A counter of 57 gives 5 and 2.
                    setValue(4, Board.getSecondCounter(Board.findOwner(getSharedChild())) * 10 / 100, node);
                    setValue(5, getValue(4, node) / 2, node);
                    node.flag = 3;
                    setValue(2, -8, node);
                    Node current = getBuffer(getSharedChild());
                    int count;
                    // count is 10 percent of the matching cells, rounded down: 47 matches give 4.
                    int half = count = countMatches((byte) 0, current) * 10 / 100;
                    int total = countMatches((byte) 0, current);
                    int remaining = total;
                    if (half > total) {
                        count = total;
                    }
                    int[] order = new int[total];
                    for (int k = 0; k < total; k++) {
                        order[k] = k;
                    }
                    // Picks random slots without repetition until a passable one is found.
                    for (int k = 0; k < count; k++) {
                        int found = 0;
                        // remaining is shared by every outer pass, so each index is tried at most
                        // once overall. Once it reaches 0, the remaining passes do nothing, and
                        // fewer than count slots may be marked. The update still runs after a hit,
                        // so the marked slot also leaves the pool.
                        for (; found == 0 && remaining > 0; remaining--) {
                            int pos = randomShort((short) 0, (short) (remaining - 1));
                            if (Board.isPassable(Board.pickNextSlot(order[pos], current))) {
                                setMode((byte) 1, Board.pickNextSlot(order[pos], current));
                                found = 1;
                            }
                            // Shifts the tail left over the tried entry so positions
                            // 0..remaining-2 hold only untried indices.
                            for (; pos < remaining - 1; pos++) {
                                order[pos] = order[pos + 1];
                            }
                            order[remaining - 1] = -1;
                        }
                    }
                }
                return;
            case 50:
                Board.resetCounters2(node);
                registerItem((Node) node.slots[5]);
                playSound((byte) 0, false, Board.getHeaderBlock(getCurrent()));
                return;
            case 52:
                {
                    // slots[6] runs its own opcode before the subtree is compiled into slots[10]
                    // and slots[8].
                    runOpcode((Node) node.slots[6]);
                    Node current = Board.getSubtree(getSlot16(getCurrent()));
                    compileNode(current, (Node) node.slots[10]);
                    compileNode(current, (Node) node.slots[8]);
                    setParent((Node) node.slots[17], (Node) node.slots[10]);
                    setParent((Node) node.slots[17], (Node) node.slots[8]);
                    Board.setEnabled(false, (Node) node.slots[16]);
                    Board.setEnabled(false, (Node) node.slots[15]);
                    node.slots[14] = (Node) node.slots[16];
                    Node current2 = getSlot24(getCurrent());
                    // -1 in both coordinates means no stored position, and the owner is left where
                    // it is.
                    if (getValue(1, current2) != -1 || getValue(2, current2) != -1) {
                        Node owner = Board.getSecondary(Board.getSubtree(getSlot16(getCurrent())));
                        Board.setPosition(getValue(1, current2), getValue(2, current2), owner);
                    }
                    setParent((Node) node.slots[17], (Node) node.slots[7]);
                    return;
                }
            case 55:
            case 71:
                refresh(node);
                return;
            case 67:
                runOpcode((Node) node.slots[6]);
                return;
            case 74:
                processFrame(node);
                return;
            case 76:
                Board.refreshView(node);
                applyTo((Node) Board.popSlot(7, (Node) node.slots[4]), (Node) ((Node) node.slots[11]).slots[3]);
                updateFlag(-95, (Node) ((Node) node.slots[11]).slots[3]);
                Board.setEnabled(true, (Node) node.slots[13]);
                return;
            case 87:
                Board.releaseChildren(node);
                return;
            case 96:
                Board.updateOverlay(node);
                updateScrollPosition((Node) node.slots[7]);
                refreshTitle(node);
                propagateFlag(((Node) node.slots[8]).flag != 0, (Node) node.slots[9]);
                return;
            case 104:
                Board.resetCounters2(node);
                return;
            case 108:
                Board.updateOverlay(node);
                updateScrollPosition((Node) node.slots[7]);
                refreshTitle(node);
                return;
            case 113:
                updateChildren(node);
                return;
            case 121:
            case 150:
                {
                    Node first = (Node) node.slots[7];
                    // Aligns slots[7] vertically with the linked node by their difference in y.
                    setPosition((short) 0, (short) (Board.getY(Board.getLinkedNode((Node) node.slots[0])) - Board.getY((Node) node.slots[7])), first);
                    Node second = (Node) node.slots[4];
                    Node third = getNthChild(1, (Node) node.slots[7]);
                    second.slots[0] = third;
                    Node fourth = getNthChild(0, third);
                    second.slots[2] = fourth;
                    Node fifth = (Node) node.slots[3];
                    Node sixth = getNthChild(2, (Node) node.slots[7]);
                    fifth.slots[0] = sixth;
                    Node seventh = getNthChild(0, sixth);
                    fifth.slots[2] = seventh;
                    Node eighth = (Node) node.slots[4];
                    updateFlag(getCount(0, node), eighth);
                    Node ninth = (Node) node.slots[3];
                    updateFlag(getCount(2, node), ninth);
                    applyTo((Node) node.slots[5], (Node) node.slots[4]);
                    applyTo((Node) node.slots[6], (Node) node.slots[3]);
                    // slots[5] and slots[6] are applied once and then dropped, so a later run does
                    // not apply them again.
                    node.slots[5] = null;
                    node.slots[6] = null;
                    Node tenth = (Node) node.slots[7];
                    Board.propagateUp(Board.getLinkedNode((Node) node.slots[0]), tenth);
                    Node eleventh = (Node) node.slots[7];
                    Board.moveIfDifferent(eleventh, (Node) eleventh.slots[2]);
                    setFlagSix(true, getCurrent());
                    Board.setEnabled(true, (Node) node.slots[7]);
                    return;
                }
            case 122:
                {
                    Node n19 = new Node(115);
                    node.slots[19] = n19;
                    Node n20 = new Node(3);
                    node.slots[20] = n20;
                    Node n22 = new Node(162);
                    node.slots[22] = n22;
                    Node n15 = new Node(56);
                    node.slots[15] = n15;
                    Node n18 = new Node(34);
                    node.slots[18] = n18;
                    Node n11 = new Node(68);
                    node.slots[11] = n11;
                    Node n16 = new Node(126);
                    node.slots[16] = n16;
                    Node n24 = new Node(139);
                    node.slots[24] = n24;
                    Node n10 = new Node(11);
                    node.slots[10] = n10;
                    Node n21 = new Node(436, 116);
                    node.slots[21] = n21;
                    Node n17 = new Node(151);
                    node.slots[17] = n17;
                    Node n23 = new Node(91);
                    node.slots[23] = n23;
                    Node n14 = new Node(12);
                    node.slots[14] = n14;
                    // Six entries, of which five are filled below at the index each slot reports.
                    // Any entry left unfilled stays null, which the sequence matcher in
                    // applyAction skips.
                    node.slots[13] = new Node[6];
                    Node n12 = new Node(25);
                    node.slots[12] = n12;
                    int[] counts0 = new int[4];
                    counts0[0] = 10;
                    counts0[1] = 11;
                    counts0[2] = 10;
                    counts0[3] = 11;
                    Node slot0 = new Node(75);
                    // The count array passed holds exactly the 4 entries given as its length.
                    Board.initCounts((byte) 4, counts0, 4, 0, slot0);
                    ((Node[]) node.slots[13])[getSlotIndex(slot0)] = slot0;
                    int[] counts1 = new int[4];
                    counts1[0] = 8;
                    counts1[1] = 9;
                    counts1[2] = 8;
                    counts1[3] = 9;
                    Node slot1 = new Node(28);
                    Board.initCounts((byte) 0, counts1, 4, 0, slot1);
                    ((Node[]) node.slots[13])[getSlotIndex(slot1)] = slot1;
                    int[] counts2 = new int[4];
                    counts2[0] = 14;
                    counts2[1] = 15;
                    counts2[2] = 16;
                    counts2[3] = 13;
                    Node slot2 = new Node(28);
                    Board.initCounts((byte) 3, counts2, 4, 2, slot2);
                    ((Node[]) node.slots[13])[getSlotIndex(slot2)] = slot2;
                    int[] counts3 = new int[4];
                    counts3[0] = 11;
                    counts3[1] = 11;
                    counts3[2] = 12;
                    counts3[3] = 13;
                    Node slot3 = new Node(28);
                    Board.initCounts((byte) 1, counts3, 4, 2, slot3);
                    ((Node[]) node.slots[13])[getSlotIndex(slot3)] = slot3;
                    int[] counts4 = new int[4];
                    counts4[0] = 13;
                    counts4[1] = 13;
                    counts4[2] = 12;
                    counts4[3] = 11;
                    Node slot4 = new Node(28);
                    Board.initCounts((byte) 2, counts4, 4, 2, slot4);
                    ((Node[]) node.slots[13])[getSlotIndex(slot4)] = slot4;
                    Node n20b = new Node(10);
                    Node link1 = cloneState(createFromString("a1"), n20b);
                    Node link2 = cloneState(createFromString("a2"), n20b);
                    int[] extent = new int[2];
                    extent[0] = 7;
                    extent[1] = 1268;
                    Node n10b = (Node) node.slots[10];
                    allocateArrays(link1, extent, 2, 1099001908, (Node) n10b.slots[1]);
                    allocateArrays(link2, extent, 2, 1099001908, (Node) n10b.slots[2]);
                    initDefaults((Node) node.slots[23]);
                    registerItem(node);
                    return;
                }
            case 124:
                setSelection(getValue(0, getSlot24(getCurrent())), node);
                Board.setMarked(true, node);
                for (int i = 0; i < Board.getItemCount(2, node); i++) {
                    setEntry(i, 0, node);
                }
                Board.setIndex(0, node);
                selectRow(0, node);
                updateChildren(node);
                return;
            case 125:
                Board.resetCounters2(node);
                registerItem((Node) node.slots[5]);
                return;
            case 126:
                {
                    Node first = (Node) node.slots[1];
                    compileNode(getBuffer(Board.getPrimary((Node) node.slots[2])), first);
                    Node second = (Node) node.slots[2];
                    // The child's opcode runs only while flag is 0. The flag and mode are then
                    // reset whatever path was taken.
                    if (node.flag == 0) {
                        runOpcode((Node) second.slots[1]);
                        Board.updateState((byte) 0, second);
                    }
                    node.flag = 0;
                    node.mode = 4;
                    return;
                }
            case 130:
                {
                    if (getShortSlot(1, node) != 0) {
                        Node first = (Node) Board.popSlot(7, (Node) node.slots[4]);
                        setActive(false, first);
                        Board.setEnabled(false, first);
                    }
                    Board.updateStatusBar(node);
                    Node first = (Node) node.slots[10];
                    propagateFlag(getShortSlot(0, node) != 0, first);
                    return;
                }
            case 141:
                {
                    Board.resetFlags(node);
                    Node first = (Node) node.slots[10];
                    propagateFlag(getShortSlot(0, node) != 0, first);
                    return;
                }
            case 142:
                refresh(node);
                unsetFlag(0, (Node) node.slots[7]);
                Board.initBindings((Node) node.slots[9], ((Node[]) node.slots[12])[0], true, (Node) node.slots[14]);
                switchActiveItem(node);
                return;
            case 144:
                // The child is created only once. Later runs find slots[1] set and do nothing.
                if ((Node) node.slots[1] == null) {
                    Node first = new Node((Node) node.slots[7], node.mode != 0, node.flag != 0, 70);
                    node.slots[1] = first;
                    Board.unrollLoop(node);
                }
                return;
            case 145:
                {
                    layoutItems(node);
                    Node first = (Node) node.slots[11];
                    propagateFlag(getShortSlot(0, node) != 0, first);
                    int value;
                    if (Board.hasExtra(Board.getSlotNode(1, (Node) ((Node) getCurrent().slots[10]).slots[1]))) {
                        value = -100;
                    } else {
                        value = -98;
                    }
                    Board.setType((byte) value, (Node) node.slots[10]);
                    return;
                }
            case 147:
                {
                    closeAndFlush((Node) node.slots[11]);
                    ((short[]) node.slots[8])[0] = 0;
                    node.phase = 1;
                    Board.releaseChildren(node);
                    Node first = (Node) node.slots[13];
                    // slots[13] runs its own opcode before it is attached under slots[5] and
                    // rotated.
                    runOpcode(first);
                    Board.propagateUp((Node) node.slots[5], first);
                    rotateNode(first);
                    Board.updateSelection(true, node);
                    setState((byte) 5, Board.getSecondary(Board.getSubtree((Node) node.slots[14])));
                    Board.setFlag(false, node);
                    refreshDetails((Node) node.slots[11]);
                    if (isReady((Node) node.slots[13])) {
                        Board.updateToggles((Node) node.slots[11]);
                    }
                    registerItem(first);
                    positionComponents(node);
                    Board.refreshNode((Node) node.slots[13]);
                    return;
                }
            case 148:
                Board.resetFlags(node);
                return;
            case 157:
                Board.updateStatusBar(node);
                return;
            case 169:
                layoutItems(node);
                return;
            default:
                tick(0, 0, node);
                return;
        }
    }

    /**
     * Returns true only when one of the handlers below reports that it consumed the action. The
     * scan in the first block never sets the result, and the second block runs only for owners
     * isPure accepts.
     */
    public static boolean applyAction(Node node, int code, int arg, Node owner) {
        boolean result = false;
        if (code == -127 || code == -126 || code == -128 || code == -125 || code == -123) {
            for (int index = 0; index < getValue(0, owner); index++) {
                Node child = ((Node[]) owner.slots[2])[index];
                if (child.kind == 42 && (Node) child.slots[2] != null && node instanceof Node && Board.isLinked(((Node) node).kind, (short) 26)) {
                    for (int k = 0; k < Board.getScoreAt(1, (Node) child.slots[2]); k++) {
                        if (Board.getChild(k, (Node) child.slots[2]) == node) {
                            if (Board.getShortAt(5, node) != 0) {
                                if (Board.getShortAt(7, node) != 0) {
                                    Board.propagateUp(null, (Node) child.slots[3]);
                                    // The width comes from the first element of the pair. left
                                    // keeps an 8-unit margin, so a width of 120 gives 112.
                                    short width = makePair(getWidthValue(node), Board.getY(node))[0];
                                    short left = (short) (width - 8);
                                    short top = Board.getY(getNthChild(0, (Node) child.slots[3]));
                                    setExtent(left, top, getNthChild(1, (Node) child.slots[3]));
                                    Node third = getNthChild(2, (Node) child.slots[3]);
                                    Node fourth = getNthChild(0, (Node) child.slots[3]);
                                    setPosition((short) (left + makePair(getWidthValue(fourth), Board.getY(fourth))[0]), (short) 0, third);
                                    setExtent(width, top, (Node) child.slots[3]);
                                    Node fifth = (Node) child.slots[3];
                                    Board.propagateUp(getNthChild(0, (Node) child.slots[2]), fifth);
                                    // Uses the distance of the node's y from 16 regardless of sign
                                    // and shifts by half of it. A y of 10 gives a distance of 6,
                                    // so the position moves up by 3.
                                    int delta = 16 - Board.getY(node);
                                    int absDelta = delta;
                                    if (delta < 0) {
                                        absDelta = -delta;
                                    }
                                    Node sixth = (Node) child.slots[3];
                                    setPosition(Board.getSize(node), (short) (Board.getFlags(node) - absDelta / 2), sixth);
                                    rotateNode((Node) child.slots[3]);
                                }
                                // Leaves only the search of this child's list once the node is
                                // found; other kind-42 children are still scanned.
                                break;
                            }
                            // A node whose short 5 is zero triggers propagateUp(null) only if no
                            // entry in the list has a nonzero short 5.
                            if (Board.hasEnough((Node) child.slots[3])) {
                                int flag = 1;
                                if ((Node) child.slots[2] != null) {
                                    for (int j = 0; j < Board.getScoreAt(1, (Node) child.slots[2]); j++) {
                                        if (Board.getShortAt(5, Board.getChild(j, (Node) child.slots[2])) != 0) {
                                            flag = 0;
                                            break;
                                        }
                                    }
                                }
                                if (flag != 0) {
                                    Board.propagateUp(null, (Node) child.slots[3]);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // Every code in this group is forwarded after the scan, whatever the scan did.
            dispatchEvent(node, arg, getSlot17(getCurrent()));
        }
        if (isPure(owner)) {
            switch (code) {
                case -127:
                    {
                        // Only kinds 142 and 130 handle -127; any other kind reports false.
                        short kind = owner.kind;
                        if (kind != 142) {
                            if (kind != 130) {
                                result = false;
                                break;
                            }
                            int handled = 0;
                            // A byte of -1 opens the selection and reports true, and 0 restores
                            // the popped entry but reports false.
                            byte b1 = (byte) Board.getShortAt(2, node);
                            if (b1 == -1 && code == -127) {
                                Node n4 = (Node) ((Node) owner.slots[11]).slots[4];
                                applyTo(createFromString(""), (Node) n4.slots[2]);
                                Board.releaseResources2((Node) n4.slots[1]);
                                Node n3 = getNthChild(1, node);
                                Node n3a = (Node) n3.slots[7];
                                boolean on1;
                                if (arg == 1) {
                                    on1 = true;
                                } else {
                                    on1 = false;
                                }
                                // Both controls are enabled only when arg is 1, and disabled
                                // otherwise.
                                Board.setEnabled(on1, n3a);
                                Node n3b = (Node) n3.slots[8];
                                boolean on2;
                                if (arg == 1) {
                                    on2 = true;
                                } else {
                                    on2 = false;
                                }
                                Board.setEnabled(on2, n3b);
                                Node n5 = getSlot17(getCurrent());
                                dispatchEvent(Board.getChild(Board.getScoreAt(2, n3), n3), arg, n5);
                                handled = 1;
                            } else if (b1 == 0) {
                                applyTo((Node) Board.popSlot(6, (Node) owner.slots[4]), (Node) ((Node) owner.slots[11]).slots[4]);
                            }
                            boolean on3;
                            if (handled == 0) {
                                on3 = false;
                            } else {
                                on3 = true;
                            }
                            result = on3;
                            break;
                        }
                        // Kind 142 switches the active item and reports true only for arg 1.
                        int handled = 0;
                        if (arg == 1) {
                            switchActiveItem(owner);
                            handled = 1;
                        }
                        boolean on4;
                        if (handled == 0) {
                            on4 = false;
                        } else {
                            on4 = true;
                        }
                        result = on4;
                        break;
                    }
                case -125:
                    {
                        boolean found = false;
                        // Only arg 0 is checked; any other arg reports false.
                        if (arg == 0) {
                            found = Board.isValidCode((int) (byte) Board.getShortAt(8, node), owner);
                        }
                        result = found;
                        break;
                    }
                case -122:
                case -121:
                case -120:
                    {
                        boolean on;
                        // A nonzero value 4 on owner blocks all three codes, and they report
                        // false.
                        if (getValue(4, owner) != 0) {
                            on = false;
                        } else {
                            int isAdd;
                            if (code == -122) {
                                isAdd = 1;
                            } else {
                                isAdd = 0;
                            }
                            int mode = isAdd;
                            boolean handled = false;
                            if (code != -120) {
                                Node n2 = (Node) getCurrent().slots[12];
                                handled = false;
                                if (isAdd == 0) {
                                    if (n2.flag != 0) {
                                        setValue(2, 0, n2);
                                        int ok = 1;
                                        l4: {
                                            // Only keys 7..16 are recorded. Value 3 of n2 is the
                                            // history length, and it grows by one per key.
                                            if (arg >= 7 && arg <= 16) {
                                                int[] history = (int[]) n2.slots[2];
                                                int len = getValue(3, n2);
                                                setValue(3, len + 1, n2);
                                                history[len] = arg;
                                                Node[] candidates = (Node[]) getCurrent().slots[13];
                                                // Candidates are the six slots built by opcode 122;
                                                // null entries are skipped.
                                                for (int k = 0; k < 6; k++) {
                                                    Node cand = candidates[(byte) k];
                                                    if (cand != null) {
                                                        int[] hist1 = (int[]) n2.slots[2];
                                                        int len1 = getValue(3, n2);
                                                        int[] hist2 = (int[]) cand.slots[1];
                                                        int cLen = getValue(0, cand);
                                                        int cLen2 = getValue(1, cand);
                                                        int lim = cLen;
                                                        if (len1 < cLen) {
                                                            lim = len1;
                                                        }
                                                        // Compares only the candidate's fixed prefix (cLen
                                                        // entries) against what has been typed so far. The
                                                        // cLen2 entries after it are free digits, so a match
                                                        // is complete only once the history length equals
                                                        // cLen + cLen2.
                                                        int cmp = lim;
                                                        int idx = 0;
                                                        // 0: mismatch, 1: prefix matches, 2: complete sequence entered
                                                        int match;
                                                        while (true) {
                                                            if (idx >= cmp) {
                                                                if (len1 == cLen + cLen2) {
                                                                    match = 2;
                                                                } else {
                                                                    match = 1;
                                                                }
                                                                break;
                                                            }
                                                            if (hist1[idx] != hist2[idx]) {
                                                                match = 0;
                                                                break;
                                                            }
                                                            idx++;
                                                        }
                                                        if (match == 2) {
                                                            if (cand.flag != 0) {
                                                                resetState(cand);
                                                            } else {
                                                                int[] hist3 = (int[]) n2.slots[2];
                                                                int len3 = getValue(3, n2);
                                                                int cLen3 = getValue(1, cand);
                                                                int value = 0;
                                                                // Keys 7..16 stand for the digits 0..9.
                                                                for (int r = cLen3 - 1; r >= 0; r--) {
                                                                    // Builds the number from the last cLen3 history
                                                                    // entries, oldest first. With cLen3 = 2 and final
                                                                    // keys 9 then 12, the digits are 2 then 5, giving
                                                                    // 25.
                                                                    int shifted = value * 10;
                                                                    int item = hist3[len3 - 1 - r];
                                                                    int digit;
                                                                    if (item >= 7 && item <= 16) {
                                                                        digit = item - 7;
                                                                    } else {
                                                                        digit = -1;
                                                                    }
                                                                    value = shifted + digit;
                                                                }
                                                                // Candidates of any kind other than 28 are only
                                                                // flagged here. Only kind 28 applies the entered
                                                                // number, and only when the current board reports
                                                                // complete.
                                                                if (cand.kind != 28) {
                                                                    cand.flag = 1;
                                                                } else if (Board.isComplete(getSlot16(getCurrent()))) {
                                                                    Node target = Board.getSecondary2(getSlot16(getCurrent()));
                                                                    byte kindB = getSlotIndex(cand);
                                                                    int v2 = value;
                                                                    switch (kindB) {
                                                                        case 0:
                                                                            addScore(20000, target);
                                                                            break;
                                                                        case 1:
                                                                        case 2:
                                                                            {
                                                                                // The tens digit picks the counter and the units
                                                                                // digit scales by 5. Entering 37 gives counter 3 and
                                                                                // +35, or -35 when the slot index is 2. Tens of 5 or
                                                                                // more go to the owner's counters at tens - 5.
                                                                                int tens = v2 / 10;
                                                                                int units = v2 % 10 * 5;
                                                                                if (kindB == 2) {
                                                                                    units = -units;
                                                                                }
                                                                                if (tens < 5) {
                                                                                    // A units digit of 0 clears the entry rather than
                                                                                    // adding zero to it.
                                                                                    if (units != 0) {
                                                                                        Board.addCounter((byte) tens, units, (Node) target.slots[1]);
                                                                                        break;
                                                                                    }
                                                                                    clearEntry((byte) tens, (Node) target.slots[1]);
                                                                                    break;
                                                                                }
                                                                                int rest = tens - 5;
                                                                                Node owner2 = Board.findOwner(target);
                                                                                if (units != 0) {
                                                                                    // The long shift gives units * 2^32, and 6553600 is
                                                                                    // 100 * 65536, so the counter gets units/100 as a
                                                                                    // 16.16 fixed-point number. The int shift by 16
                                                                                    // cannot overflow because units stays within
                                                                                    // -45..45. For example, units 35 gives 2293760 / 100
                                                                                    // = 22937, and -35 gives -22937 because the division
                                                                                    // truncates toward zero.
                                                                                    Board.addCounter((byte) rest,
                                                                                            (int) (((long) (units << 16) << 16)
                                                                                            / 6553600), owner2);
                                                                                    break;
                                                                                }
                                                                                clearEntry((byte) rest, owner2);
                                                                                break;
                                                                            }
                                                                        case 3:
                                                                            {
                                                                                Node owner3 = (Node) target.slots[5];
                                                                                int v3 = value;
                                                                                int unusedA = 0;
                                                                                int unusedB = 0;
                                                                                // Maps the entered number 0..99 onto -100..100 with
                                                                                // rounding: 0 gives 49/99 = 0, so -100; 50 gives
                                                                                // 10049/99 = 101, so 1; 99 gives 19849/99 = 200, so
                                                                                // 100.
                                                                                setValue(1, -100 + ((v3 - 0) * 200 + 49) / 99, owner3);
                                                                                break;
                                                                            }
                                                                        default:
                                                                            break;
                                                                    }
                                                                }
                                                            }
                                                            // After a complete match the history is reset, and
                                                            // the labelled break skips the ok check below so it
                                                            // is not reset a second time.
                                                            resetInner(n2);
                                                            break l4;
                                                        }
                                                        // As long as any candidate still matches as a
                                                        // prefix, the history is kept so the next key can
                                                        // extend it.
                                                        if (match == 1) {
                                                            ok = 0;
                                                        }
                                                    }
                                                }
                                            }
                                            // The history is discarded when the key is outside
                                            // 7..16 or no candidate matches even as a prefix.
                                            if (ok != 0) {
                                                resetInner(n2);
                                            }
                                        }
                                        handled = true;
                                    } else if (arg == 7 && getValue(0, n2) == 0) {
                                        setValue(0, arg, n2);
                                        setValue(1, 0, n2);
                                        registerItem((Node) n2.slots[1]);
                                    }
                                } else {
                                    // Code -122 cancels any sequence start held in n2.
                                    setValue(0, 0, n2);
                                }
                            }
                            // Code -122 asks hasPending, -121 tries tryRewrite, and -120 skips the
                            // owner itself.
                            if (!handled) {
                                if (mode != 0) {
                                    handled = Board.hasPending(arg, owner);
                                } else if (code == -120) {
                                    handled = false;
                                } else {
                                    handled = tryRewrite(arg, owner);
                                }
                            }
                            if (!handled) {
                                // Children are tried in order and the loop stops at the first that
                                // handles the key. For -120 mode is 0, so the children still get
                                // tryRewrite even though the owner did not.
                                for (int k = 0; k < getValue(0, owner) && !handled; k++) {
                                    if (mode != 0) {
                                        handled = Board.hasPending(arg, ((Node[]) owner.slots[2])[k]);
                                    } else {
                                        handled = tryRewrite(arg, ((Node[]) owner.slots[2])[k]);
                                    }
                                }
                            }
                            // Whenever value 4 of owner is zero, these codes report true even if
                            // nothing handled the key.
                            on = true;
                        }
                        result = on;
                        break;
                    }
                default:
                    break;
            }
        }
        return result;
    }

}
