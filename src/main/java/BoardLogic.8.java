public final class BoardLogic {

    /** Creates the child nodes that a node of the given kind needs before it can run. */
    public static void prepareNode(Node it) {
        // For kinds whose child comes from Board.createChild, the child goes in one slot and its
        // slots[1] is cached in the next one. isPure checks that cached slot, so the child must be
        // stored before the read. Keep these slot pairs in step with isPure.
        switch (it.kind) {
            case 6: {
                Node child = Board.createChild(24, getRoot(getCurrent()));
                it.slots[6] = child;
                it.slots[7] = (Node) ((Node) it.slots[6]).slots[1];
                return;
            }
            case 14:
            case 123:
            case 155:
            case 164:
                prepareTask(it);
                return;
            case 17: {
                Node child = Board.createChild(4, getRoot(getCurrent()));
                it.slots[2] = child;
                it.slots[3] = (Node) ((Node) it.slots[2]).slots[1];
                return;
            }
            case 18:
                prepareNode((Node) it.slots[1]);
                return;
            case 32:
            case 104:
            case 125:
                Board.prepareBase(it);
                return;
            case 34: {
                Node child = Board.createChild(0, getRoot(getCurrent()));
                it.slots[0] = child;
                return;
            }
            case 42: {
                Node child = Board.createChild(20, getRoot(getCurrent()));
                it.slots[1] = child;
                return;
            }
            case 50: {
                Board.prepareBase(it);
                // The header's child is shared through the current node and is created only when
                // missing, so repeated calls keep it. isPure for kind 50 reads the same header
                // slot.
                Node header = (Node) Board.getHeaderBlock(getCurrent()).slots[1];
                if (header.slots[1] == null) {
                    Node child = Board.createChild(1, getRoot(getCurrent()));
                    header.slots[1] = child;
                }
                return;
            }
            case 52: {
                prepareNode((Node) it.slots[6]);
                prepareNode((Node) it.slots[10]);
                prepareNode((Node) it.slots[8]);
                Node child = Board.createChild(18, getRoot(getCurrent()));
                it.slots[11] = child;
                it.slots[12] = (Node) ((Node) it.slots[11]).slots[1];
                return;
            }
            case 57: {
                Node child = Board.createChild(5, getRoot(getCurrent()));
                it.slots[7] = child;
                it.slots[8] = (Node) ((Node) it.slots[7]).slots[1];
                return;
            }
            case 67:
                prepareNode((Node) it.slots[6]);
                return;
            case 69: {
                prepareTask(it);
                Node child = Board.createChild(7, getRoot(getCurrent()));
                it.slots[16] = child;
                it.slots[17] = (Node) ((Node) it.slots[16]).slots[1];
                return;
            }
            case 87:
                Board.prepareBase(it);
                if (getStage(it) != 4) {
                    Board.prepareExtra(it);
                }
                return;
            case 89: {
                // The new kind-171 node is prepared at once, which fills its slots[2] and
                // slots[3]. isPure for kind 89 then defers to it.
                Node child = new Node(171);
                it.slots[3] = child;
                prepareNode((Node) it.slots[3]);
                return;
            }
            case 94:
            case 105:
                return;
            case 112: {
                Node root = getRoot(getCurrent());
                // slots[2] and slots[4] are filled only once, but slots[3] gets a fresh child on
                // every call.
                if (it.slots[2] == null) {
                    Node child = Board.createChild(6, root);
                    it.slots[2] = child;
                    it.slots[4] = (Node) ((Node) it.slots[2]).slots[1];
                }
                Node child = Board.createChild(31, root);
                it.slots[3] = child;
                return;
            }
            case 121:
            case 150: {
                Node child = Board.createChild(19, getRoot(getCurrent()));
                it.slots[2] = child;
                return;
            }
            case 124: {
                Node child = Board.createChild(18, getRoot(getCurrent()));
                it.slots[11] = child;
                return;
            }
            case 126:
                // Only children that are present and neither bound nor already pure are prepared.
                // A null child is skipped, which matches isPure treating absent children as ready.
                if (it.slots[0] != null && !isBound((Node) it.slots[0]) && !isPure((Node) it.slots[0])) {
                    prepareNode((Node) it.slots[0]);
                }
                if (it.slots[1] != null && !isBound((Node) it.slots[1]) && !isPure((Node) it.slots[1])) {
                    prepareNode((Node) it.slots[1]);
                }
                if (it.slots[2] != null && !isBound((Node) it.slots[2]) && !isPure((Node) it.slots[2])) {
                    prepareNode((Node) it.slots[2]);
                }
                // slots[3] is refreshed on every call and plays no part in the readiness check for
                // kind 126.
                refreshNode((Node) it.slots[3]);
                return;
            case 128:
                Board.commit(it);
                return;
            case 144: {
                Node child = Board.createChild(28, getRoot(getCurrent()));
                it.slots[3] = child;
                return;
            }
            case 147: {
                Node current = getCurrent();
                // The owner is reset and the config and header child are made ready before
                // slots[13] is handled.
                resetOwner(getSlot24(current));
                Node config = getSlot16(current);
                if (!Board.isComplete(config)) {
                    prepareNode(config);
                }
                Node header = (Node) Board.getHeaderBlock(current).slots[1];
                if (header.slots[0] == null) {
                    Node child = Board.createChild(3, getRoot(getCurrent()));
                    header.slots[0] = child;
                }
                prepareNode((Node) it.slots[13]);
                Node target = (Node) it.slots[13];
                // slots[13] is prepared first, then gets the current bounds and a back-link to
                // this node in its slots[5].
                Board.setBounds(getBounds(current), target);
                ((Node) it.slots[13]).slots[5] = it;
                Board.enable((Node) it.slots[11]);
                Board.commit(it);
                return;
            }
            case 167: {
                Node child = Board.createChild(8, getRoot(getCurrent()));
                it.slots[7] = child;
                it.slots[8] = (Node) ((Node) it.slots[7]).slots[1];
                return;
            }
            case 171: {
                Node child = Board.createChild(7, getRoot(getCurrent()));
                it.slots[2] = child;
                it.slots[3] = (Node) ((Node) it.slots[2]).slots[1];
                return;
            }
            default: {
                Board.prepareBase(it);
                if (getStage(it) != 4) {
                    Board.prepareExtra(it);
                }
                Node owner = getSlot24(getCurrent());
                // This mirrors the default case of isPure. A node with a nonzero phase isn't ready
                // until checkOwner passes, so here the owner is marked and its slots[4] refreshed.
                if (it.phase != 0 && !checkOwner(owner)) {
                    owner.marker = 1;
                    refreshNode((Node) owner.slots[4]);
                }
                return;
            }
        }
    }

    /**
     * Advances a share of the agents in it.slots[1] on each call. times is a 16.16 fraction of the
     * agent count from computeCount(3). computeCount(0) tracks how many were handled in the pass,
     * and computeCount(4) is a random start offset.
     */
    public static void stepAgents(int times, Node it) {
        int cnt = computeCount(3, it);
        // One-time setup on the first call only: marks a percentage of agents with bit 27 and
        // picks the start offset.
        if (it.flag == 0) {
            it.flag = 1;
            Node current = getCurrent();
            int count = computeCount(3, it);
            // computeLevel gives a percentage, capped at the count. Example: 20 agents at level 15
            // gives 20*15/100 = 3 marked.
            int sick = count * computeLevel((byte) 4, getFirstChild(Board.getSecondary2(getSlot16(current)))) / 100;
            if (sick > count) {
                sick = count;
            }
            int limit = sick;
            Node refInt = new Node(applyLabel("sim sick :"), 10);
            Board.updateStatusBar(new Node(sick, 10), refInt);
            System.out.println(refInt);

            if (sick > 0) {
                // Marks a run of consecutive slots from a random start, wrapping round. With 10
                // agents, start 8 and 3 marked, slots 8, 9 and 0 get bit 27.
                short clazz = randomShort((short) 0, (short) (count - 1));
                for (int n = 0; n < limit; n++) {
                    int iret = (n + clazz) % count;
                    setBit(27, true, ((Slot[]) it.slots[1])[iret].node);
                }
            }
            if (cnt > 0) {
                setValue(4, randomShort((short) 0, (short) (cnt - 1)), it);
            }
        }
        // Ceiling of times*count/65536, using floor shifts on the negated product. Example: times
        // 32768 (0.5) with 5 agents gives 163840/65536 = 2.5, rounded up to 3. The product must
        // fit in an int.
        int j = -(-(times * computeCount(3, it)) >> 16 << 16) >> 16;
        // Never steps past the end of the pass. Once all agents are handled this is zero or
        // negative and the loop doesn't run.
        int remaining = computeCount(3, it) - computeCount(0, it);
        if (j >= remaining) {
            j = remaining;
        }

        int boardCount = j;
        for (int i = 0; i < boardCount; i++) {
            // Walks slots in order from the random offset, continuing from where the previous call
            // stopped.
            int x = (computeCount(0, it) + i + computeCount(4, it)) % cnt;
            Slot ptr = ((Slot[]) it.slots[1])[x];
            setBit(24, false, ptr.node);
            setBit(28, false, ptr.node);
            boolean b = ptr.child == null;
            if (!b) {
                int width = computeWidth(ptr.child);
                Board.adjustValue(width, ptr);
            }

            if (ptr.pending != null) {
                Board.advanceTimer(ptr);
                int level_ = Board.updateState((byte) 1, computeLevelOf(ptr.level));
                // With bit 27 set, the lane-0 counter always grows. Otherwise a roll of 0–99 at or
                // above level_ grows it, and a lower roll advances the task instead.
                if (isBitSet(27, ptr.node) || randomShort((short) 0, (short) 99) >= level_ || isBitSet(27, ptr.node)) {
                    Board.setByteLane(0, (byte) (Board.getByteAt(0, ptr.node) + 1), ptr.node);
                    byte ubyte1 = Board.getByteAt(0, ptr.node);
                    byte b3 = getItemByte(ptr);
                    // Lane-0 limits depend on the item byte. Up to 5 needs a count of 4, up to 30
                    // needs 7, up to 50 needs 10, and above 50 never removes. Example: item byte
                    // 20 with the counter at 7 removes the tail.
                    boolean b2 = 5 >= b3 ? 4 <= ubyte1 : 30 >= b3 ? 7 <= ubyte1 : 50 >= b3 ? 10 <= ubyte1 : false;
                    if (b2) {
                        Board.removeTail(ptr);
                    }
                    if (!isBitSet(27, ptr.node)) {
                        Board.tickLot(ptr);
                    }
                } else {
                    advanceTask(ptr);
                }
            } else {
                // level is a percent chance to apply a slot; agents with bit 27 never do.
                int level = Board.updateState((byte) 2, computeLevelOf(ptr.level));
                if (!isBitSet(27, ptr.node) && randomShort((short) 0, (short) 99) < level) {
                    applySlot(ptr);
                }
                if (ptr.pending != null) {
                    Board.setByteLane(2, (byte) 0, ptr.node);
                    Board.advanceTimer(ptr);
                    advanceTask(ptr);
                } else {
                    // Lane 2 counts steps without a pending task, and it is reset to zero whenever
                    // a task starts.
                    Board.setByteLane(2, (byte) (Board.getByteAt(2, ptr.node) + 1), ptr.node);
                    Board.clampToThree(ptr);
                    boolean b3 = ptr.child == null;
                    if (!b3) {
                        byte lane = Board.getByteAt(2, ptr.node);
                        int threshold;
                        // Status codes 0, 1 and 2 release after 12, 8 and 5 idle steps. Any other
                        // code uses -1, so any non-negative count releases at once.
                        switch (Board.getStatusCode(ptr.child)) {
                            case 0:
                                threshold = 12;
                                break;
                            case 1:
                                threshold = 8;
                                break;
                            case 2:
                                threshold = 5;
                                break;
                            default:
                                threshold = -1;
                                break;
                        }
                        if (lane >= threshold) {
                            releaseItem(ptr);
                        }
                    }
                    if (!isBitSet(27, ptr.node)) {
                        Board.tickLot(ptr);
                    }
                }
            }
            // Bit 24 was cleared at the start of this slot's step, so only a set during this step
            // blocks scheduling.
            if (ptr.pending != null && !isBitSet(24, ptr.node) && !isBitSet(27, ptr.node)) {
                Board.scheduleInstructions(ptr);
            }
            // Per-step cleanup. Clearing bit 27 here means the one-time mark affects only the
            // first step each marked agent takes.
            Board.adjustValue(-(1), ptr);
            ptr.timer = (0);
            setBit(25, false, ptr.node);
            setBit(27, false, ptr.node);
            // Bit 26 moves value to another slot, searched from a random start. The slot with the
            // lowest timer is picked, but any slot with a pending task replaces the current pick,
            // and a pending slot with timer 0 ends the search. The current slot is never chosen,
            // so with a single agent nothing moves.
            if (isBitSet(26, ptr.node)) {
                int lastLevel = -1;
                int lastIndex = -1;
                boolean MIN_FOUND = false;
                short ref = randomShort((short) 0, (short) (computeCount(3, it) - 1));
                for (int k = 0; k < computeCount(3, it) && !MIN_FOUND; k++) {
                    int curr = (k + ref) % computeCount(3, it);
                    if (curr != x) {
                        Slot s = ((Slot[]) it.slots[1])[curr];
                        int level_ = (s.timer);
                        boolean b2 = lastLevel == (-1);
                        if (b2 || level_ < lastLevel || s.pending != null) {
                            lastIndex = curr;
                            lastLevel = level_;
                            if (s.pending != null && level_ == 0) {
                                MIN_FOUND = true;
                            }
                        }
                    }
                }
                // The current slot gains 3 and loses bit 26. The chosen slot loses 1 unless its
                // level is already below -30.
                if (lastIndex != -1) {
                    Slot s2 = ((Slot[]) it.slots[1])[x];
                    Slot larger = ((Slot[]) it.slots[1])[lastIndex];
                    setBit(26, false, s2.node);
                    Board.adjustValue(3, s2);
                    boolean b3 = larger.level < -30;
                    if (!b3) {
                        Board.adjustValue(-(1), larger);
                    }
                }
            }
        }
        // Stores progress so the next call resumes after the last slot handled.
        setValue(0, computeCount(0, it) + boardCount, it);
    }

    /**
     * Returns whether the node and the children prepareNode gives it are ready. Most kinds treat a
     * null child slot as not ready. Kind 126 treats absent children as ready, and kind 167 is
     * ready without its child whenever the first byte of slots[2] isn't 102.
     */
    public static boolean isPure(Node it) {
        switch (it.kind) {
            case 6:
                return (Node) it.slots[7] != null && isPure((Node) it.slots[7]);
            case 14:
                return isFinished(it);
            case 17:
                return (Node) it.slots[3] != null && isPure((Node) it.slots[3]);
            case 18:
                return isPure((Node) it.slots[1]);
            case 32:
                return allChildrenDone(it);
            case 34:
                return (Node) it.slots[0] != null && isPure((Node) it.slots[0]);
            case 42:
                return (Node) it.slots[1] != null && isPure((Node) it.slots[1]);
            case 50: {
                if (allChildrenDone(it)) {
                    Node header = (Node) Board.getHeaderBlock(getCurrent()).slots[1];
                    return header.slots[1] != null && isPure((Node) header.slots[1]);
                } else {
                    return false;
                }
            }
            case 52:
                return (Node) it.slots[6] != null && isPure((Node) it.slots[6])
                        && isPure((Node) it.slots[10])
                        && isPure((Node) it.slots[8])
                        && isPure((Node) it.slots[12]);
            case 57:
                return (Node) it.slots[8] != null && isPure((Node) it.slots[8]);
            case 58:
                return isPure((Node) it.slots[1]);
            case 67:
                return (Node) it.slots[6] != null && isPure((Node) it.slots[6]);
            case 69:
                return (Node) it.slots[17] != null && isPure((Node) it.slots[17])
                        && isFinished(it);
            case 87:
                return Board.isPlaceable(it);
            case 89:
                return isPure((Node) it.slots[3]);
            case 94:
                return true;
            case 104:
                return allChildrenDone(it);
            case 105:
                return true;
            case 112:
                return (Node) it.slots[4] != null && isPure((Node) it.slots[4])
                        && isPure((Node) it.slots[3]);
            case 114:
                // Only the low byte of flag is compared.
                return (byte) it.flag == 6;
            case 121:
                return (Node) it.slots[2] != null && isPure((Node) it.slots[2]);
            case 123:
                return isFinished(it);
            case 124:
                return (Node) it.slots[11] != null && isPure((Node) it.slots[11]);
            case 125:
                return allChildrenDone(it);
            case 126:
                return !((Node) it.slots[0] != null && !isPure((Node) it.slots[0])
                        || (Node) it.slots[2] != null && !isPure((Node) it.slots[2])
                        || (Node) it.slots[1] != null && !isPure((Node) it.slots[1]));
            case 128:
                return allChildrenDone(it);
            case 144:
                return (Node) it.slots[3] != null && isPure((Node) it.slots[3]);
            case 147: {
                Node current = getCurrent();
                if (allChildrenDone(it)) {
                    Node header = (Node) Board.getHeaderBlock(current).slots[1];
                    if (header.slots[0] != null && isPure((Node) header.slots[0])
                            && isPure((Node) it.slots[13])
                            && Board.hasValidChild((Node) it.slots[11])
                            && Board.isComplete(getSlot16(current))) {
                        return true;
                    }
                }
                return false;
            }
            case 150:
                return (Node) it.slots[2] != null && isPure((Node) it.slots[2]);
            case 155:
                return isFinished(it);
            case 164:
                return isFinished(it);
            case 167:
                return 102 != ((byte[]) it.slots[2])[0]
                        || (Node) it.slots[8] != null && isPure((Node) it.slots[8]);
            case 171:
                return (Node) it.slots[3] != null && isPure((Node) it.slots[3]);
            default: {
                return Board.isPlaceable(it)
                        && (it.phase == 0 || checkOwner(getSlot24(getCurrent())));
            }
        }
    }

    /** Handles the input tag for the node; returns whether it was consumed. */
    private static boolean tryRewrite(int tag, Node it) {
        // true means the tag is consumed.
        switch (it.kind) {
            case 90: {
                // Children are asked in order, and the first to consume the tag stops the search.
                // With no children the result is false.
                boolean z2 = false;
                for (int i = 0; !z2 && i < computeCount(0, it); i++) {
                    z2 = tryRewrite(tag, ((Node[]) it.slots[1])[i]);
                }
                return z2;
            }
            case 7: {
                // Kind 7 consumes every tag, even while not running or without a valid child, and
                // then ignores it.
                if (!isRunning(it) || !Board.hasValidChild(it) || (byte) ((short[]) it.slots[3])[0] != 0) {
                    return true;
                }
                if ((byte) it.phase == 1) {
                    boolean handled = true;
                    // 8 means no command. Every command is sent after disabling the node.
                    int cmd = 8;
                    switch (tag) {
                        case 1:
                            cmd = 0;
                            break;
                        case 3:
                            cmd = 1;
                            break;
                        case 4:
                            cmd = 2;
                            break;
                        default:
                            handled = false;
                            break;
                    }
                    if (cmd != 8) {
                        setEnabled(false, it);
                        dispatchCommand(cmd, it);
                    }
                    if (handled) {
                        return true;
                    }
                } else {
                    boolean handled = true;
                    int cmd = 8;
                    switch (tag) {
                        case 1:
                            cmd = 5;
                            break;
                        case 3:
                            cmd = 4;
                            break;
                        case 4:
                            // With state 0, tag 4 is still consumed but sends nothing.
                            if (it.state != 0) {
                                cmd = 6;
                            }
                            break;
                        default:
                            handled = false;
                            break;
                    }
                    if (cmd != 8) {
                        setEnabled(false, it);
                        dispatchCommand(cmd, it);
                    }
                    if (handled) {
                        return true;
                    }
                }
                {
                    // Only tags outside the phase's own set reach here. Tag 6 resets the current
                    // value after the action.
                    int cmd = 8;
                    switch (tag) {
                        case 2:
                            cmd = 3;
                            break;
                        case 6:
                            setEnabled(false, it);
                            performAction((byte) 0, (Node) it.slots[1]);
                            resetValue(getCurrent());
                            return true;
                        default:
                            break;
                    }
                    if (cmd != 8) {
                        setEnabled(false, it);
                        dispatchCommand(cmd, it);
                    }
                }
                return true;
            }
            case 150:
            case 121: {
                // The flag is set, but false is returned, so the tag still counts as unconsumed.
                switch (tag) {
                    case 6:
                        setFlag(true, (Node) it.slots[3]);
                        break;
                    case 5:
                        setFlag(true, (Node) it.slots[4]);
                        break;
                }
                return false;
            }
            case 147: {
                // slots[15] gets the tag first. Tags 8–10 pick index 0–2 only when slots[15]
                // didn't consume it and the selector flag is 0.
                boolean b = tryRewrite(tag, (Node) it.slots[15]);
                if (!b) {
                    Node selector = (Node) it.slots[11];
                    if (selector.flag == 0) {
                        switch (tag) {
                            case 8:
                            case 9:
                            case 10: {
                                int index = tag - 8;
                                // Picking the index already selected toggles the power state. A
                                // new index switches power off, checks that index and stores it in
                                // the owner.
                                if (index != Board.getIndex(0, (Node) selector.slots[1])) {
                                    Board.setPowerState(false, selector);
                                    setIndexChecked(index, (Node) selector.slots[1]);
                                    setValue(0, index, getSlot24(getCurrent()));
                                } else {
                                    Board.setPowerState(!hasFlagFive(selector), selector);
                                }
                                b = true;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                Node secondary = (Node) it.slots[14];
                Node buffer = Board.getBuffer(secondary);
                Node int2 = Board.getSecondary2(secondary);
                Node int11 = Board.getPrimary(int2);
                Node int12 = getAnchor(int11);
                Node target = Board.getSecondary(Board.getBuffer(secondary));
                boolean b4;
                // When zeroEmpty is true, every tag is reported consumed and no action is taken.
                if (!b && !zeroEmpty(it)) {
                    boolean done = true;
                    switch (tag) {
                        case 1:
                        case 2:
                        case 3:
                        case 4: {
                            ((Node) ((Node) it.slots[13]).slots[7]).marker = 0;
                            // Tags 1–4 map to directions 0, 2, 3 and 1. The initial 5 is never
                            // used.
                            int direction = 5;
                            switch (tag) {
                                case 1:
                                    direction = 0;
                                    break;
                                case 2:
                                    direction = 2;
                                    break;
                                case 3:
                                    direction = 3;
                                    break;
                                case 4:
                                    direction = 1;
                                    break;
                                default:
                                    break;
                            }
                            setDirection((byte) direction, target);
                            Board.updateSelection(false, it);
                            positionComponents(it);
                            break;
                        }
                        case 5:
                            if (Board.hasActiveFlag(buffer)) {
                                if (Board.isEnclosed(target)) {
                                    addScore(-computeHeight(Board.getPrimary(int2)), int2);
                                    applyRange(Board.getFirstValue(int12), getWidth(target), getHeight(target), int11);
                                    resetSlot(buffer);
                                    positionComponents(it);
                                    applyKind((byte) 3);
                                } else {
                                    applyKind((byte) 4);
                                }
                            } else {
                                ((Node) ((Node) it.slots[13]).slots[7]).marker = 0;
                                performAction((byte) 1, it);
                            }
                            setFlagSix(true, getCurrent());
                            resetValue(getCurrent());
                            break;
                        case 6:
                            if (Board.hasActiveFlag(buffer)) {
                                resetSlot(buffer);
                                setFlagSix(true, getCurrent());
                            } else {
                                // Without an active buffer, tag 6 counts as consumed only when
                                // slots[13] lacks flag seven, and only then is the current value
                                // reset.
                                done = !hasFlagSeven((Node) it.slots[13]);
                            }
                            positionComponents(it);
                            if (done) {
                                resetValue(getCurrent());
                            }
                            break;
                        default:
                            done = false;
                            break;
                    }
                    b4 = done;
                } else {
                    b4 = true;
                }
                return b4;
            }
            case 49:
            case 120: {
                // Consumed only while running with a valid child, and no action is taken.
                return isRunning(it) && Board.hasValidChild(it);
            }
            case 79: {
                if (isRunning(it) && Board.hasValidChild(it)) {
                    switch (tag) {
                        case 6:
                            Board.sendCommand(18, (Node) it.slots[1]);
                            break;
                    }
                }
                // Always consumed, whether or not the command was sent.
                return true;
            }
            case 107: {
                // Tag 6 halts only when phase isn't 1, but the tag is consumed either way.
                if (isRunning(it) && Board.hasValidChild(it) && 1 != (byte) it.phase) {
                    switch (tag) {
                        case 6:
                            Board.halt(it);
                            performAction((byte) 7, (Node) it.slots[1]);
                            break;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
