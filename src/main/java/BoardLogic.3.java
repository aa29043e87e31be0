import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardLogic {

    public static boolean placeNodeAt(int row, int col, Node board) {
        Node cell = Board.findTileAt(row, col, Board.getSubtree((Node) board.slots[2]));
        if (cell == null || isPassable(cell)) {
            return false;
        }
        if (getIndex(cell) != 1) {
            Board.clearByPlayer(cell, Board.getSecondCounter(cell), (Node) board.slots[1]);
        }
        // Removes this cell's five third-counters from the first child's counters.
        for (int i = 0; i < 5; i++) {
            Node holder = getFirstChild(board);
            addToCounter((byte) i, -getThirdCounter((byte) i, cell), holder);
        }
        Node map = Board.getSubtree((Node) board.slots[2]);
        setMode((byte) 2, cell);
        // Marks an offset-by-offset square reaching left and up from (getX, getExtent). Offset 2
        // marks 4 squares.
        for (int dr = 0; dr < Board.getOffset(cell); dr++) {
            for (int dc = 0; dc < Board.getOffset(cell); dc++) {
                setCell(Board.getX(cell) - dc, getExtent(cell) - dr, true, map);
            }
        }
        Node preview = (Node) map.slots[5];
        // A preview rooted at this cell is reset to its width and height.
        if ((Node) preview.slots[2] != null && cell == getRoot(preview)) {
            setValue(0, getWidth(preview), preview);
            setValue(1, getHeight(preview), preview);
            preview.slots[2] = null;
            preview.mode = 0;
        }
        Node deal = getAltChild(board);
        int delta = -Board.getOffsetFor(cell);
        setValue(1, getValue(1, deal) + delta, deal);
        return true;
    }

    public static boolean handleCommand(int cmd, Node node) {
        if (node.kind == 136) {
            return Board.runCommand(cmd, node);
        }
        Node stage = getCurrent();
        Node board = getSlot16(stage);
        switch (cmd) {
            case -100:
            case -98: {
                // -100 and -98 both rebuild the board. -100 sets flag 1, and -98 also sets bar
                // values 1 and 2 to -1.
                boolean myTurn = -100 == cmd;
                board.flag = (short) (myTurn ? 1 : 0);
                Board.detachChild(board);
                board.mode = 0;
                releaseNode(board);
                // Slot 1 gets a fresh node only after releaseNode.
                board.slots[1] = new Node((Node) board.slots[0], true, 167);
                fixupNode(board);
                Node bar = getSlot24(stage);
                setValue(0, 0, bar);
                if (!myTurn) {
                    setValue(1, -1, bar);
                    setValue(2, -1, bar);
                }
                for (int i = 0; i < ((int[]) bar.slots[9]).length; i++) {
                    ((int[]) bar.slots[9])[i] = 0;
                }
                // -104 is not a case here, so the recursion goes to runCommand and stops after one
                // level.
                handleCommand(-104, node);
                return true;
            }
            case -114:
                updateFlags(false,
                        Board.activateCell(1,
                                (Node) ((Node) getCurrent().slots[10]).slots[1]));
                Board.detachChild(board);
                handleCommand(-96, node);
                return true;
            default:
                return Board.runCommand(cmd, node);
        }
    }

    public static void applyBindings(Node state) {
        Node subs = (Node) state.slots[4];
        Node b3 = (Node) Board.popSlot(3, subs);
        Node b4 = (Node) Board.popSlot(4, subs);
        Board.setType((byte) getValue(8, state), b3);
        Board.setType((byte) getValue(6, state), b4);

        Node chain = new Node(106);
        compileNode((Node) state.slots[7], chain);
        // Kind 74 binds from the tile at value 7 and the move in slot 6. Other kinds bind from the
        // hand at value 9.
        if (state.kind != 74) {
            Node deck = (Node) state.slots[4];
            Board.popSlot(2, deck);
            Node hand = (Node) Board.popSlot(getValue(9, state), deck);
            Board.initBindings((Node) state.slots[9], hand, true, (Node) state.slots[12]);
        } else {
            Node deck = (Node) state.slots[4];
            Node tile = (Node) Board.popSlot(getValue(7, state), deck);
            Node move = (Node) Board.popSlot(6, (Node) state.slots[4]);
            Board.initBindings(move, tile, false, new Node(135));
        }
        refresh(state);
    }

    /** Installs {@code state} into slot 7 of {@code chain}. */
    public static void attachTo(Node state, Node chain) {
        if (chain.kind != 61) {
            // Shorts 7 and 8 were saved by the previous attach, so the outgoing state is linked
            // and its command replayed before it is replaced.
            if ((Node) chain.slots[7] != null) {
                Board.linkNode(Board.getShortAt(7, chain), chain);
                handleCommand(Board.getShortAt(8, chain), chain);
            }
            boolean hadPrevious = (Node) chain.slots[7] != null;
            // Reflow happens only when a state is removed or installed. Passing null detaches the
            // current one.
            if (hadPrevious || state != null) {
                reflowNode(chain);
                chain.slots[7] = state;
            }
            if (state != null) {
                // These saved shorts are what the next replacement replays.
                Board.setSlot(7, getSmallValue(chain), chain);
                Board.setSlot(8, getShortValue(chain), chain);
                Board.setCountAt(2, 25, chain);
                Board.setCountAt(0, -1, chain);
                Board.setCountAt(1, 0, chain);

                int chainLen = Board.computeEnd(getNthChild(0, (Node) chain.slots[7]));
                boolean fits = chainLen <= getWidthValue((Node) chain.slots[7]);
                // A chain longer than the state's width triggers vibrate2 with 1000.
                if (!fits) {
                    vibrate2(1000, chain);
                }
            }
        } else {
            // Kind 61 installs without replaying or saving anything.
            reflowNode(chain);
            chain.slots[7] = state;
        }
    }

    public static void linkInto(Node currentState) {
        short kind = currentState.kind;
        // Kinds outside this list end the recursion. Other kinds follow slot 13 for 164, slot 18
        // or 27 for 69, and slot 11 otherwise.
        if (kind != 123 && kind != 14 && kind != 69 && kind != 155 && kind != 164) {
            Node stage = getCurrent();
            Node head = Board.getHead(currentState);
            Node previous = (Node) stage.slots[6];
            // The new head replaces the stage's chain before the old chain is measured. Both
            // counts include the first node, so each is at least 1.
            stage.slots[6] = head;
            Node cursor = head;
            int newLength = 0;
            do {
                newLength++;
                cursor = Board.getLinkedNode(cursor);
            } while (cursor != null);
            cursor = previous;
            int oldLength = 0;
            do {
                oldLength++;
                cursor = Board.getLinkedNode(cursor);
            } while (cursor != null);
            shiftChain(previous, head, newLength - oldLength);
            return;
        }
        // Slot 7 is filled from the stage's slot 6 only when it is empty.
        if ((Node) currentState.slots[7] == null) {
            Node stage0 = getCurrent();
            Node tag = (Node) stage0.slots[6];
            currentState.slots[7] = tag;
        }
        int goalCode = 11;
        switch (currentState.kind) {
            case 164: goalCode = 13; break;
            case 69: {
                Node d = Board.getScoreAt(1, (Node) currentState.slots[18]) > 0 ? (Node) currentState.slots[18] : (Node) currentState.slots[27];
                linkInto(d);
                return;
            }
        }
        linkInto((Node) currentState.slots[goalCode]);
    }

    private static void handleKind(Node currentState) {
        switch (currentState.kind) {
            case 79: {
                applyRecord(currentState);
                int slotIdx;
                int roundGap = 0;
                // States outside 0..2 pop slot 0 and use round gap 0.
                switch ((byte) currentState.state) {
                    case 0: slotIdx = 45; roundGap = 17; break;
                    case 1: slotIdx = 47; roundGap = 20; break;
                    case 2: slotIdx = 46; roundGap = 19; break;
                    default: slotIdx = 0; break;
                }
                Node stage = (Node) currentState.slots[2];
                Node st = (Node) stage.slots[10];

                Node a = (Node) Board.popSlot(43, st);
                Node b = (Node) Board.popSlot(44, st);
                Board.setType((byte) roundGap, a);
                Board.setType((byte) 18, b);

                Node chain = new Node(106);
                compileNode((Node) stage.slots[13], chain);

                Node r = (Node) Board.popSlot(slotIdx, (Node) stage.slots[10]);
                Node wrap = new Node(r, 10);

                Node col = (Node) stage.slots[15];
                linkUnder(wrap, col);
                Node part = (Node) stage.slots[12];
                showPanel(part);
                return;
            }
            case 107: applyRecord(currentState); Board.updateLayout(currentState); return;
            case 138: runOpcode((Node) currentState.slots[1]); Board.setEnabled(false, currentState);
                setValue(1, 3000, currentState); resetTable(currentState); Board.applyState(currentState); return;
        }
        applyRecord(currentState);
    }

    public static void copyValues(Node source, Node target) {
        switch (target.kind) {
            case 162:
                // The reads must match the writer's order. The int and the last byte are read only
                // to keep the stream position.
                if (Board.hasExtra(source)) {
                    boolean enabled = Board.readByte(source) == 1;
                    boolean on = Board.readByte(source) == 1;
                    Board.readInt(source);
                    Board.readByte(source);
                    Node st = Board.getHeaderBlock(getCurrent());
                    Board.setEnabledState(enabled, st);
                    Board.setVisible(on, st);
                    target.flag = 0;
                }
                break;
            case 31:
                if (getValue(1, target) != 0) {
                    setValue(1, 0, target);
                }
                Board.resetSlot(0, target);
                boolean buffered = Board.readByte(source) == 1;
                updateFlags(buffered, target);
                byte[] dst = (byte[]) target.slots[1];
                int len = getValue(0, target);
                // Copies len bytes from the source's read position (its value 1) and advances it
                // by len. dst must hold len bytes.
                System.arraycopy((byte[]) source.slots[1], getValue(1, source), dst, 0, len);
                setValue(1, getValue(1, source) + len, source);
                target.flag = 0;
                break;
            default:
                // Other kinds take two bytes: flag first, then mode.
                target.flag = (short) Board.readByte(source);
                target.mode = (short) Board.readByte(source);
        }
    }

    public static int computeLimit(Node node) {
        switch (node.kind) {
            case 10:
                return ((byte[]) node.slots[0]).length;
            case 99:
                // A missing short array counts as length 0.
                return (short[]) node.slots[1] == null ? 0 : ((short[]) node.slots[1]).length;
            default:
                Node spring = (Node) node.slots[3];
                short index = node.state;
                int baseVal = Board.lookupValue(index, spring);
                byte tensionLevel = (byte) getCell(index, 4, spring);
                byte anchorIndex = Board.getHeightBand(getAltChild(Board.getLayer(getSlot16(getCurrent()))));
                // Every branch keeps offset at zero or below, and tension levels not listed give
                // 0. For example, tension 2 and anchor 0 give -2, a trimmed spring turns that into
                // -40, and a base of 30 is then floored to 1.
                int offset = 0;
				int boost;
				switch(tensionLevel) {
                case -1: 
                    if ((offset = tensionLevel - anchorIndex + 1) > 0) {
                        offset = 0;
                    }
                    break;
                case 2: 
                case 3: 
                    if ((offset = anchorIndex - tensionLevel) > 0) {
                        offset = 0;
                    }
                    break;
                case -3: 
                case -2: 
                    if ((offset = tensionLevel - anchorIndex) > 0) {
                        offset = 0;
                    }
                    break;
                case 1:{
                        boost = anchorIndex - tensionLevel + 1;
                        if (boost > 0) {
                            boost = 0;
                        }
                        offset = boost;
                    }
                    break;
                }
                boolean isTrimmed = Board.matchesState(index, (byte) 1, spring);
                if (isTrimmed) {
                    offset *= 20;
                }
                int result = baseVal + offset;
                // The limit is never below 1.
                if (result < 1) {
                    result = 1;
                }
                return result;
        }
    }

    private static boolean visitSubtree(int x, int y, Node node) {
        Node navData;
        Node panel;
        // A container stops at the first child that acts.
        if (node.kind == 90) {
            for (int i = 0; i < getValue(0, node); i++) {
                Node child = ((Node[]) node.slots[1])[i];
                boolean acted = visitSubtree(x, y, child);
                if (acted) {
                    return true;
                }
            }
            return false;
        }
        navData = (Node) getCurrent().slots[18];
        panel = (Node) node.slots[2];
        // Value 1 is a stage. Stage 1 with a valid child moves through 2 to 3 in one call. Stage 1
        // without one, like any unlisted stage, falls to updateRow.
        if (getValue(1, node) == 0) {
            Board.detach(node);
            if (!Board.hasValidChild(node)) {
                Board.setActive(true, navData);
            }
        } else if (1 == getValue(1, node) && Board.hasValidChild(node)) {
            if (1 == getValue(1, node)) {
                Board.refreshParent(node);
                handleKind(node);
                Board.setActive(true, panel);
                Board.setActive(false, navData);
                Board.refreshNode((Node) node.slots[1]);
                setValue(1, 2, node);
            }
            if (2 == getValue(1, node)) {
                setEnabledOrFlag(true, node);
                setValue(1, 3, node);
            }
        } else if (4 == getValue(1, node)) {
            // Steps 0 and 1 both move to stage 5 with step 3.
            int step = getValue(0, node);
            if (step == 0) {

                setEnabledOrFlag(false, node);
                setValue(1, 5, node);
                setValue(0, 3, node);
                return true;
            }
            if (step == 1) {
                setEnabledOrFlag(false, node);
                setValue(1, 5, node);
                setValue(0, 3, node);
                return true;
            }

        } else {
            updateRow(x, y, node);
        }

        // Non-container nodes always report that they acted.
        return true;
    }

    public static int clampByLevel(byte level, Node node) {
        int segment;
        int num1;
        int num2;
        if (level == 0) {
            // Slot 2 holds factors scaled by 65536, so the shift drops the fraction; 0x8000 (one
            // half) times 300, shifted, gives 150. The product must fit in an int before the
            // shift.
            segment = ((int[]) node.slots[2])[level] * ((int[]) node.slots[3])[0] >> 16;
            num1 = 0;
            num2 = 500;
        } else if (level == 1) {
            segment = ((int[]) node.slots[2])[level] * (getValue(3, node) * 200) >> 16;
            num1 = -100 * clampByLevel(((byte) 0), node);
            num2 = 100 * clampByLevel(((byte) 0), node);
        } else {
            segment = ((int[]) node.slots[2])[level] * getValue(3, node) >> 16;
            num1 = 0;
            num2 = clampByLevel(((byte) 0), node);
        }

        // The sum is clamped to 0..500 for level 0, to plus or minus 100 times the level-0 result
        // for level 1, and to 0..level-0 result otherwise. Only level 0 does not recurse, so the
        // depth is at most two.
        int num5 = segment + ((int[]) node.slots[3])[level];
        if (num5 < num1) {
            num5 = num1;
        }
        if (num5 > num2) {
            num5 = num2;
        }
        return num5;
    }

    public static void paintCell(Layout layout, short x, short y, short srcX,
            short srcY, short width, short height, Node node) {
        short clipW = width;
        short clipH = height;
        short left = (short) (x + Board.getShortAt(1, node));
        short top = (short) (y + Board.getShortAt(2, node));
        short clipX = left;
        short clipY = top;
        // Flag 0 limits the area to the node's own rectangle: origin (state, phase), width from
        // short 0, height from mode.
        if (node.flag == 0) {
            short nodeX = node.state;
            short nodeY = node.phase;
            // Intersect the requested area with the node's own bounds
            int n = nodeX > left ? nodeX : left;
            int n2 = nodeY > top ? nodeY : top;
            int n3 = nodeX + Board.getShortAt(0, node) < left + width
                    ? nodeX + Board.getShortAt(0, node)
                    : left + width;
            int n4 = nodeY + node.mode < top + height ? nodeY + node.mode
                    : top + height;
            clipW = (short) (n3 - n);
            clipH = (short) (n4 - n2);
            clipX = (short) n;
            clipY = (short) n2;
        }

        // An empty intersection draws nothing and leaves the clip unchanged.
        if (clipW <= 0) {
            return;
        }
        if (clipH <= 0) {
            return;
        }
        Image image = ((ImageNode) layout).image;
        setClipRect((int) clipX, (int) clipY, (int) clipW, (int) clipH, node);
        ((Graphics) node.slots[2]).drawImage(image,
                clipX - (srcX + (clipX - left)),
                clipY - (srcY + (clipY - top)), 20);
    }

    public static boolean containsKind(Node node) {
        switch (node.kind) {
            case 167: return (Node) node.slots[8] != null && containsKind((Node) node.slots[8]);
            case 18: return (Node) node.slots[1] != null && containsKind((Node) node.slots[1]);
            case 13: return (Node) node.slots[1] != null;
            case 114:
                // Kind 114 is true only when its flag byte is neither 6 nor 0.
                if ((byte) node.flag != 6) {
                    if ((byte) node.flag != 0) {
                        return !false ? true : false;
                    }
                }
                return false ? true : false;
            case 17: return (Node) node.slots[3] != null && containsKind((Node) node.slots[3]);
            default: return (Node) node.slots[4] != null && containsKind((Node) node.slots[4]);
        }
    }

    public static boolean ensureTarget(Slot slot) {
        if (!(slot.target != null)) {
            Node subtree = getBuffer(getSharedChild());
            Node target = null;
            short startIndex = 0;
            // A random start rotates which candidate is tried first, and the modulo wraps the
            // scan. With no candidates the loop is skipped and the target stays null, so the
            // search runs again on the next call.
            startIndex = ((short[]) subtree.slots[4])[2] > 0
                    ? randomShort(((short) 0), (short) (((short[]) subtree.slots[4])[2] - 1))
                    : (short) 0;
            for (int i = 0; i < ((short[]) subtree.slots[4])[2] && target == null; i++) {
                Node candidate = ((Node[][]) subtree.slots[3])[2][(i + startIndex)
                        % ((short[]) subtree.slots[4])[2]];
                boolean hasRoom = false;
                if (Board.isPassable(candidate)) {
                    // Only passable candidates whose limit exceeds their second counter are taken.
                    if (computeLimit(candidate) > Board.getSecondCounter(candidate)) {
                        hasRoom = true;
                    }
                }
                if (hasRoom) {
                    target = candidate;
                }
            }

            if (target != null) {
                // The chosen target's alt value 1 counts how many slots claimed it.
                Board.setAltValue(1, getAltValue(1, target) + 1, target);
            }
            slot.target = target;
        }
        return slot.target != null;
    }

    public static void computeScroll(short[] result, Node node, boolean toEnd, Node container) {
        int currentCost = 0;
        int currentHeat = 0;
        int deltaX = 0;
        int deltaY = 0;
        Node ahead = Board.getLinkedNode(node);
        while (ahead != null && ahead != container) {
            deltaX += (int) (Board.getWidthSum(ahead) - Board.getShortAt(3, ahead));
            deltaY += (int) (Board.getHeightSum(ahead) - Board.getShortAt(4, ahead));
            ahead = Board.getLinkedNode(ahead);
        }

        // When the chain ends before reaching the container, both results are 0.
        if (ahead == null) {
            result[0] = (short) currentCost;
            result[1] = (short) currentHeat;
            return;
        }

        currentCost += deltaX + (int) (Board.getWidthSum(node) - Board.getShortAt(3, container));

        currentHeat += deltaY + (int) (Board.getHeightSum(node) - Board.getShortAt(4, container));
        int deltaEndX = currentCost + (int) (getWidthValue(node) - Board.getShortAt(0, container));
        int deltaEndY = currentHeat + (int) (Board.getYValue(node) - container.mode);
        boolean widthAtLeastOffsetAtZero = getWidthValue(node) > Board.getShortAt(0, container);
        boolean yValueAtLeastModeValue = Board.getYValue(node) > container.mode;
        int adjustedCost = 0;
        int adjustedHeat = 0;
        // Content that fits scrolls only when it sticks out. A positive end overflow overrides a
        // negative start because it is assigned second.
        if (!widthAtLeastOffsetAtZero) {
            if (currentCost < 0) {
                adjustedCost = currentCost;
            }
            if (deltaEndX > 0) {
                adjustedCost = deltaEndX;
            }
        } else {
            // Content larger than the container aligns to its end when toEnd is set, otherwise to
            // its start.
            adjustedCost = toEnd ? deltaEndX : currentCost;
        }

        if (!yValueAtLeastModeValue) {
            if (currentHeat < 0) {
                adjustedHeat = currentHeat;
            }
            if (deltaEndY > 0) {
                adjustedHeat = deltaEndY;
            }
        } else {
            adjustedHeat = toEnd ? deltaEndY : currentHeat;
        }

        // Results are truncated to short.
        result[0] = (short) adjustedCost;
        result[1] = (short) adjustedHeat;
    }

    public static void advanceTurn(Node node) {
        Node cell = Board.getPrimary(node);
        int tableScore = 0;
        Node table = (Node) cell.slots[0];
        tableScore = table.kind == 159 ? countActions(table) : computeTotal(table);
        addScore(tableScore, node);

        Node navStatusArea = getAltChild(node);
        if (navStatusArea.kind != 72) {
            // Walks alt children until reaching kind 72.
            advanceTurn(navStatusArea);
        } else {
            int cut = getValue(1, navStatusArea) * 0 / 100;
            setValue(1, getValue(1, navStatusArea) - cut, navStatusArea);
        }

        setValue(2, getValue(2, node) + 1, node);
        Node freeSellArea = (Node) node.slots[3];
        // The free-sell count never goes below 0.
        if (getValue(0, freeSellArea) > 0) {
            setValue(0, getValue(0, freeSellArea) - 1, freeSellArea);
        }

        if (node.mode == 0) {
            // The flag is set only when mode is 0, never cleared.
            node.flag = 1;
        }
    }

	private static void refreshCycle(Node aWin) {
        Node win = aWin;
        if (Board.unrollLoop(Board.city) == 0) {
            Node cursor = (Node) win.slots[7];
            Node table = (Node) win.slots[7];
            int count = Board.getScoreAt(1, table);

            // Find the entry marked -18 and move it to the end of the row
            int curPos = 0;
            while (true) {
                if (curPos >= count) {
                    curPos = -1;
                    break;
                }
                // Finds the entry whose short 8 is -18 as a byte, then shifts the entries after it
                // left so it ends up last.
                if ((byte) Board.getShortAt(8, Board.getChild(curPos, table)) == -18) {
                    break;
                }
                curPos++;
            }

            int total = Board.getScoreAt(1, cursor);
            Node animNode = Board.getChild(curPos, cursor);
            setHighlighted(false, animNode);
            Board.setActive(false, animNode);
            for (; curPos < total - 1; curPos++) {
                Board.putChild(curPos, Board.getChild(curPos + 1, cursor), cursor);
            }
            Board.putChild(total - 1, animNode, cursor);
        }

        short scale = getShortSlot(0, win);
        Board.layoutRow((Node) win.slots[7], 0, 7, scale != 0);
        refresh(win);
    }

    public static void linkUnder(Node item, Node dur) {
        // Kind 153 forwards to the node in its slot 2, wrapped as kind 10, unless that node's slot
        // 4 already contains the item. The forwarding repeats until a node of another kind is
        // reached.
        if (dur.kind != 153) {
            dur.slots[4] = item;
            layoutNode(dur);
            if (Board.getShortAt(1, dur) == 0) {
                buildShortResult(true, dur);
            }

            short num;
            if (0 >= Board.getShortAt(4, dur) && Board.getShortAt(4, dur) > 0) {
                num = (short) (Board.getShortAt(4, dur) - 1);
            } else {
                num = 0;
            }

            Board.setSlot(3, num, dur);
            setFlagSix(true, getCurrent());
            return;
        }
        if (!containsCard((Node) ((Node) dur.slots[2]).slots[4], item)) {
            Node parent = (Node) dur.slots[2];
            linkUnder(new Node(item, 10), parent);
            Board.invalidate((Node) dur.slots[1]);
        }
    }

    public static void refreshCounts(boolean skipBasic, Node grid) {
        int n = getValue(3, grid);
        int totalCount = 0;
        int linkedN1 = 0;
         int linkedN2 = 0;

        int canBorrowCount = 0;
        for (int i = 0; i < n; i++) {
            Slot slot = ((Slot[])grid.slots[1])[i];
            totalCount += slot.count;

            if (slot.target != null) ++linkedN1;
            if (isBitSet(28, slot.item)) ++linkedN2;
            if (slot.link != null) ++canBorrowCount;
        }

        // The counts array needs at least five entries: slot total, summed count, slots with a
        // target, slots without bit 28, slots with a link.
        int[] counts = (int[])grid.slots[3];
        counts[0] = n;
        counts[1] = totalCount;
        counts[2] = linkedN1;
        counts[3] = n - linkedN2;
        counts[4] = canBorrowCount;

        int ratio1 = 0;
        int ratio2 = 0;
        // Percentages are truncated (3 of 7 gives 42), and n of 0 leaves them at 0 instead of
        // dividing.
        if (n > 0) {
            ratio1 = linkedN1 * 100 / n;
            ratio2 = counts[3] * 100 / n;
        }

        // Unless skipBasic is set, stepToward moves from the stored value toward the new one
        // instead of jumping.
        if (!skipBasic) {
            ratio1 = Board.stepToward(getValue(2, grid), ratio1, grid);
            ratio2 = Board.stepToward(getValue(1, grid), ratio2, grid);
        }

        setValue(2, ratio1, grid);
        setValue(1, ratio2, grid);
    }
}
