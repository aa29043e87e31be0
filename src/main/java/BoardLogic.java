import java.util.Vector;

// Event handling, tree editing and layout for board nodes.
public final class BoardLogic
{      
    public static boolean handleInput(Node source, int code, int arg, Node this_)
    {
        boolean result = false;
        switch(this_.kind)
        {
            case 26:
                // -122 clears the flag; -121 and -120 set it.
                if(code >= -122 && code <= -120)
                {
                    if(arg == 5)
                    {
                        setFlag(code != -122, (Node)this_);
                        result = true;
                    }
                }
                break;
            case 0:
                switch(code) {
                    case -118:
                        Node current = getCurrent();
                        byte flag = (byte) Board.getShortAt(9, current);
                        Node n;
                        if (flag == 1) {
                            n = (Node) current.slots[7];
                        } else {
                            n = (Node) this_.slots[5];
                        }
                        if (n != null) {
                            Node linked = null;
                            //Release the tree if we are not already in the root tree.
                            if (Board.getLinkedNode(this_) == null) {
                                // Read before n is re-inserted or detached, so it reflects the
                                // links at entry.
                                linked = Board.getLinkedNode(n);
                            }

                            if (flag == 1) {
                                //Re-insert the actual node back into the tree
                                tryPlace(n, -117, -1, this_);
                                current.slots[7] = this_;
                            }
                            else if (flag == 2) {
                                Board.propagateUp(null, (Node)n);
                            }
                            if (linked != null) {
                                Board.propagateUp((Node)linked, (Node)this_);
                            }
                        }
                        // The reset runs even when n is null. Short 9 returns to 0, so the next
                        // -118 takes the slots[5] path.
                        resetValue(current);
                        resetLinks(this_);
                        Board.setShortAt(9, (short) 0, (Node)current);
                        result = true;
                    break;

                    case -119:
                        Board.propagateUp(null, (Node)source);
                        result = true;
                    break;


                    case -116:
                        // A node with a parent detaches itself and forwards the same event upward.
                        // Only a root node is placed in the holder.
                        if ((Node) this_.slots[5] != null) {
                            Board.propagateUp(null, (Node) this_);
                            tryPlace(source, code, arg, (Node) this_.slots[5]);
                        } else {
                            //Place this node into the current holder
                            Node holder = getCurrent();
                            // The node previously held gets its parent chain reconnected up to
                            // this_ before this_ replaces it.
                            tryPlace((Node) holder.slots[7], -117, -1, this_);
                            holder.slots[7] = this_;
                            Board.setShortAt(9,  (short)0, (Node)holder);

                            Node owner = getCurrent();
                            Node placed = (Node) owner.slots[7];
                            Node target = (Node) placed.slots[5];

                            if (target != null) {
                                Node active = getCurrent();
                                // Flag 1 makes a later -118 re-insert the held node instead of
                                // using slots[5].
                                Board.setShortAt(9,  (short)1, (Node)active);
                                resetLinks(active);
                                tryPlace((Node) active.slots[7], -118, -3, target);
                            }
                            else {
                                resetLinks(owner);
                                owner.slots[7] = null;
                                Board.propagateUp(null, (Node)placed);
                            }
                        }
                        result = true;
                    break;

                    // Precondition: following slots[5] from source must reach this_. Each link is
                    // cleared before -119 is sent, so the parent receives an already detached
                    // node.
                    case -117: //Connect Node Parents
                        Node q = source;
                        while (q != this_) {
                            Node next = (Node) q.slots[5];
                            q.slots[5] = null;
                            tryPlace(q, -119, -1, next);
                            q = next;
                        }
                        result = true;
                    break;


                }
            break;
            case 40:
            case 168:

                if(code == -115) {
                    updateScrollPosition(this_);
                    result = true;
                }
                else if(code == -128)
                {
                    if((Node) this_.slots[7] != null) {
                        Board.toggleFlag7(arg != 0, (Node) this_.slots[7]);
                        Board.toggleFlag7(arg != 0, (Node) this_.slots[8]);
                    }
                }
                else if(code >= -122 && code <= -120)
                {
                    int direction = 0;
                    // Short 5 selects which arg pair steps the selection: 1/2 when nonzero, 3/4
                    // otherwise.
                    if(Board.getShortAt(5, (Node)this_) != 0) {
                        if (arg == 1) {//Left
                            direction = -1;
                        } else if (arg == 2) {//Right
                            direction = 1;
                        }
                    }
                    else {
                        if (arg == 3) {//Left
                            direction = -1;
                        } else if (arg == 4) {//Right
                            direction = 1;
                        }
                    }

                    boolean confirmed = false;
                    if(direction != 0) {
                        // An empty list consumes the event without moving anything.
                        if(Board.getScoreAt(1, (Node)this_) <= 0) {
                            return true;
                        }

                        if((Node)this_.slots[7] != null)
                        {
                            // Slot 7 holds the right arrow and slot 8 the left one, as set in
                            // compileNode case 106.
                            Node arrow = direction == 1
                                    ? (Node)this_.slots[7]
                                    : (Node)this_.slots[8];
                            setFlag(code != -122, arrow);
                        }

                        // Only -120 moves the selection; -121 and -122 only change the arrow flag.
                        if(code == -120){ //Next Index
                            if (this_.kind != 168) {
                                moveSelection(direction, true, (Node)this_);
                            } else {
                                moveSelection(direction, true, (Node)this_);
                            }
                        }

                        confirmed = true;
                    }
                    else
                    {
                        // When short 8 of this_ is nonzero, only items with nonzero short 5 can
                        // match arg against the low byte of their short 9.
                        if(this_.kind == 168)
                        {
                            for(int i = 0; i < Board.getScoreAt(1, (Node)this_); i++) {
                                Node item = ((Node[])this_.slots[6])[i];
                                if(Board.getShortAt(5, item) != 0 || Board.getShortAt(8, (Node)this_) == 0) {
                                    if(arg == (byte) ((short)Board.getShortAt(9, item)))
                                    {
                                        Board.selectItem2(i, true, (Node)this_);
                                        setFlag(code != -122, item);
                                        confirmed = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // An event that neither steps nor matches an item returns false.
                    if(confirmed) {
                        result = true;
                    }
                }
            break;
        }
        return result;
    }
    public static void compileNode(Node source, Node this_) {
        switch(this_.kind)
        {
            case 14:
                refreshNode(source, (Node)this_);
                Board.updateToggles((Node)this_);
                break;
            case 89:
                this_.slots[5] = source;
                break;
            case 106:
                // Lay out a horizontal strip of items between two arrow nodes
                Node view = getNthChild(0, source);
                Node arrows = getNthChild(1, source);
                Node leftArrow = getNthChild(0, arrows);
                Node rightArrow = getNthChild(1, arrows);

                short width = getWidthValue(source);
                short h = Board.getY(source);
                short arrowWidth = getWidthValue(leftArrow);
                short arrowY = Board.getFlags(leftArrow);
                // Leaves a 1-pixel gap on each side of the view. Example: width 100 and arrow
                // width 10 give an inner width of 78 at x 11, with the right arrow at x 90.
                int innerWidth = width - 2 * arrowWidth - 2;
                setPosition((short)(arrowWidth + 1), (short)0, view);
                setExtent((short)innerWidth, h, view);
                // Arrows and view are cached here for handleInput and moveSelection.
                source.slots[7] = rightArrow;
                source.slots[8] = leftArrow;
                source.slots[9] = view;

                setExtent(width, h, arrows);
                setPosition((short)0, (short)0, arrows);
                setPosition((short)0, arrowY, leftArrow);
                setPosition((short)(width - arrowWidth), arrowY, rightArrow);


                int count = Board.getScoreAt(1, (Node)source);
                int xx = 0;
                for(int i = 0; i < count; i++)
                {
                    Node item = Board.getChild(i, (Node)source);
                    setExtent((short)innerWidth, Board.getY(item), (Node)item);

                    // Items sit side by side one inner width apart and are centred vertically in
                    // the view. Example: item 1 starts at x 78.
                    setPosition((short)xx, (short)((Board.getY(view) - Board.getY(item)) / 2), (Node)item);
                    Board.propagateUp(view, item);


                    Node q = (Node) getNthChild(0, item);
                    setExtent((short)innerWidth, Board.getY(item), q);
                    xx += innerWidth;
                }
                updateScrollPosition((Node)source);
                unsetFlag(0, (Node)source);


                break;

            case 167:
                this_.slots[3] = source;

                //Resize the Board
                boolean found = false;
                // Row-major scan for the first type-30 tile. Its coordinates plus 4 are stored:
                // (23,13) gives 27 and 17. If none is found, the values stay unchanged.
                for (int y = 13; y < 58 && !found; y++) {
                    for (int x = 23; x < 73 && !found; x++) {
                        if(!found && isTileType30(x, y, (Node)this_)) {
                            setValue(0, x + 5 - 1, (Node)this_);
                            setValue(1, y + 5 - 1, (Node)this_);
                            found = true;
                        }
                    }
                }

                //Reset the Board
                Board.reset((Node)this_.slots[5]);
                if(this_.mode != 0) {
                    Board.setMode((byte) 0, (Node)this_.slots[3]);
                }
                break;
            case 69:
                refreshNode(source, this_);
                Node target = (Node)this_.slots[25];
                attachPair(Board.getLinkedNode(((Node[])this_.slots[26])[1]), target);

                Board.setEnabled(false, (Node)this_.slots[18]);

                Node parent = (Node)this_.slots[19];
                Node cx = (Node)this_.slots[29];
                Node grid = (Node)parent.slots[1];
                Board.relink(cx, ((Node[]) grid.slots[2])[3]);
                Board.relink(cx, ((Node[]) grid.slots[2])[2]);
                Board.relink(cx, ((Node[]) grid.slots[2])[0]);
                Board.relink(cx, ((Node[]) grid.slots[2])[1]);
                Board.commitNode((Node) this_.slots[19]);

                Node stage = (Node)this_.slots[18];
                Board.moveIfDifferent(stage, (Node)stage.slots[2]);
                setFlagSix(true, (Node)getCurrent());
                break;

            case 57:
                this_.slots[6] = source;
                Board.setEnabled(true, this_);
                break;
            case 155:
                refreshNode(source, this_);

                source = (Node)this_.slots[14];
                attachSibling(new Node((Node)this_.slots[13], 10), source);
                source = (Node)this_.slots[14];
                Board.centerNode((short)0, (short)0, getWidthValue((Node)Board.getLinkedNode((Node)this_.slots[14])), Board.getY((Node)Board.getLinkedNode((Node)this_.slots[14])), (Node)source);
                break;
            default:
                refreshNode(source, this_);
            break;
        }
    }


    //Node Actions
    public static void performAction(byte id, Node this_) {
        if (this_.kind != 147) {
            return;
        }
        Node e = (Node)this_.slots[14];

        Node aa = Board.getSubtree(e);
        Node r = Board.getSecondary(Board.getSubtree(e));
        boolean refresh = false;

        switch(id) {
            case 0:
                Board.clearOverlay(this_);
                refresh = true;
                break;
            case 1:
                Node overlay = new Node(this_, Board.hasPendingChild(r), 7);
                this_.slots[9] = overlay;

                Board.appendChild((Node) this_.slots[9], this_);
                refresh = true;
                break;

            case 12:
            case 11:
            case 10:
                Board.clearOverlay(this_);
                // Maps id 10 to type 2, 11 to 0 and 12 to 1.
                byte type = id == 10 ? (byte) 2 : id == 11 ? (byte) 0 : id == 12 ? (byte) 1 : (byte) 3;
                overlay = new Node(this_, type, 79);
                this_.slots[16] = overlay;

                Board.appendChild((Node) this_.slots[16], this_);
                refresh = true;
                break;

            case 2:
                Board.clearOverlay(this_);
                createChild((byte) 0, null, this_);
                refresh = true;
                break;
            case 3:
                Board.clearOverlay(this_);
                Node f = getRoot(r);
                createChild((byte) 1, f, this_);
                refresh = true;
                break;
            case 4:
                e = getAltChild(Board.getSecondary2((Node)this_.slots[14]));
                e.mode = Board.getHeightBand(e);
                break;
            case 5:
                // Runs action 4 before the entry in slot 17 is removed and released.
                performAction((byte) 4, (Node) this_);

                Board.removeEntry((Node)this_.slots[17], (Node)this_);
                releaseChildren((Node)this_.slots[17]);
                this_.slots[17] = null;
                refresh = true;

                break;
            case 6:
                positionComponents(this_);
                break;
            case 7:
                detachChild((Node)this_);
                // Action 1 rebuilds the overlay and refreshes the layout after the detach.
                performAction((byte) 1, (Node)this_);
                break;
            case 8:
                if(Board.hasPendingChild(r)) {
                    Node q1 = (Node) Board.getPrimary(Board.getSecondary2(e));
                    Node q = getBuffer(q1);
                    if (isFlagged(q)) {
                        Node child = getRoot(r);
                        // The root position is read before validation and placement, so the tile
                        // lookup uses the position from before the buffer was placed.
                        int chl3 = Board.getX(child);
                        int chl4 = getExtent(child);
                        validateNode(q1);
                        placeBuffer(Board.getBufferData(getBuffer(q1)), chl3, chl4, q1);


                        // The buffer flag is cleared before the layout is committed.
                        q.flag = 0;
                        commitLayout(q);

                        //Reselect the board frame
                        Node result = Board.findTileAt(chl3, chl4, aa);

                        r.slots[2] = result;
                        setValue(0, Board.getX((Node) r.slots[2]), (Node) r);
                        setValue(1, getExtent((Node) r.slots[2]), (Node) r);
                    }
                }
                else {
                    Node s = (Node) aa.slots[5];
                    s.slots[2] = null;
                    s.mode = 1;

                    int dy = 0;
                    int pageSize = Board.getPageCount(s);
                    int dx;
                    boolean found;

                    // Search the page for the first free spot
                    do {
                        dx = 0;
                        do {
                            // Rows are searched outer and columns inner, so the lowest free row
                            // wins, then the lowest column in it. If no spot is found, both
                            // offsets end at pageSize, so lines 413-414 still shift the values by
                            // pageSize.
                            found = Board.canPlace(getValue(0, (Node)s) + dx, getValue(1, (Node)s) + dy, pageSize, (Node)s.slots[1]);
                        } while (!found && ++dx < pageSize);
                    } while (!found && ++dy < pageSize);
                    setValue(0, getValue(0, (Node)s) + dx, (Node)s);
                    setValue(1, getValue(1, (Node)s) + dy, (Node)s);

                    Board.updateSelection(false, this_);
                }
                break;
            case 9:
                detachChild((Node)this_);
                refresh = true;
                break;
        }
        if(refresh) {
            positionComponents(this_);
        }
    }


    public static Node getChildNode(int index, byte specialRule, Node this_) {
        int[] indices = new int[9];
        // At most 9 neighbour offsets fit in indices.
        int count = Board.getNeighborOffsets(index, indices, (Node) this_);
        Node registry = ((Node[]) this_.slots[2])[0];
        Node node = ((Node[])registry.slots[1])[index];


        // Nodes are cached per index in the registry, so a later call reuses them and only refills
        // their child array.
        if(node == null) {
            // Index 9 depends on specialRule (2 gives 0, otherwise 1). Any index outside 0-31 gets
            // 0.
            int mode = (index == 0 ? 0 : (index == 1 ? 21 : (index == 2 ? 20 : (index == 3 ? 22 : (index == 5 ? 26 : (index == 6 ? 23 : (index == 4 ? 27 : (index == 7 ? 24 : (index == 8 ? 25 : (index == 9 ? (specialRule == 2 ? 0 : 1) : (index == 10 ? 16 : (index == 11 ? 14 : (index == 12 ? 17 : (index == 13 ? 2 : (index == 14 ? 9 : (index == 15 ? 10 : (index == 16 ? 18 : (index == 17 ? 11 : (index == 18 ? 15 : (index == 19 ? 13 : (index == 20 ? 12 : (index == 21 ? 3 : (index == 22 ? 7 : (index == 23 ? 19 : (index == 24 ? 8 : (index == 25 ? 5 : (index == 26 ? 6 : (index == 27 ? 4 : (index == 28 ? 28 : (index == 29 ? 29 : (index == 30 ? 30 : (index == 31 ? 31 : 0))))))))))))))))))))))))))))))));
            Node owner = (Node) this_.slots[1];
            node = new Node(114);
            node.slots[1] = owner;
            node.mode = (short) (mode);
            Board.setLink(node, index, registry);
            setValue(5, count, node);
            node.slots[3] = new Node[getValue(5, node)];
        }
        for (int i = 0; i < count; i++) {
            Node child = getChildNode(indices[i], specialRule, this_);
            ((Node[])node.slots[3])[i] = child;
        }

        if(!isPure(node) && !isLocked(node)) {
            // A caller with flag 0 queues the node on the root's pending vector. Otherwise the
            // node is stepped immediately. In both cases it is marked with flag 1.
            boolean deferred = (this_.flag == 0);
            if (Board.lowMemory) {
                Runtime.getRuntime().gc();
            }
            // Either queue the node for later or process it right away
            if (deferred) {
                Vector pending = (Vector) Board.rootNode.slots[4];
                node.flag = 1;
                pending.addElement(node);
            } else {
                node.flag = 1;
                Board.step(node);
            }
        }

        incrementCount(index, this_);
        return node;
    }



    //Keep the board from displaying out of bounds
    public static void clampPosition(Node this_) {
        short[] quad = Board.copyQuad(getBounds((Node)getNthChild(0, (Node)this_.slots[7])));
        short anc_width = getWidthValue((Node)this_.slots[7]);
        short anc_height = Board.getY((Node)this_.slots[7]);
        if(Board.getShortAt(5, this_) != 0) {
            // Wrap mode shifts the content by a full anchor-plus-content span until it overlaps
            // the anchor. Example: anchor width 100, content width 20, x -25: the right edge -6 is
            // <= 0, so x becomes 95, which is < 100, and the loop stops.
            while ((short) (quad[0] + quad[2] - 1) <= 0) {
                Board.addOffset(anc_width + quad[2], 0, quad);
            }
            while (quad[0] >= anc_width) {
                Board.addOffset(-anc_width - quad[2], 0, quad);
            }
            while ((short) (quad[1] + quad[3] - 1) <= 0) {
                Board.addOffset(0, anc_height + quad[3], quad);
            }
            while (quad[1] >= anc_height) {
                Board.addOffset(0, -anc_height - quad[3], quad);
            }
        }
        else {
            boolean unmodified_x = (Board.getCountAt(0, (Node)this_) == 0);
            boolean unmodified_y = (Board.getCountAt(1, (Node)this_) == 0);
            // Clamp so the content covers the anchor. The right-edge check runs first, so content
            // narrower than the anchor ends pinned at 0. Example: anchor 100, width 80, x -10
            // becomes 20, then 0.
            if (quad[0] + quad[2] < anc_width) {
                quad[0] = (short) (anc_width - quad[2]);
                unmodified_x = unmodified_x || Board.getCountAt(0, (Node)this_) <= 0;
            }
            if (quad[0] > 0) {
                quad[0] = 0;
                unmodified_x = unmodified_x || Board.getCountAt(0, (Node)this_) >= 0;
            }
            if (quad[1] + quad[3] < anc_height) {
                quad[1] = (short) (anc_height - quad[3]);
                unmodified_y = unmodified_y || Board.getCountAt(1, (Node)this_) <= 0;
            }
            if (quad[1] > 0) {
                quad[1] = 0;
                unmodified_y = unmodified_y || Board.getCountAt(1, (Node)this_) >= 0;
            }

            // Reflow only when each axis either had a zero count or was clamped on the side
            // matching its count's sign.
            if(unmodified_x && unmodified_y) {
                reflowNode(this_);
            }
        }
        Board.applyQuad(quad, getNthChild(0, (Node)this_.slots[7]));
    }



    private static void moveSelection(int direction, boolean dispatchFlag, Node node) {
        if (node.kind != 168) {
            int index = -1;
            short[] extent = new short[2];
            Node[] family = (Node[])node.slots[6];
            // Forward picks the first enabled item with positive extent[1], backward the last
            // enabled item with negative extent[1].
            if (direction == 1) {
                for (int i = 0; i < Board.getScoreAt(1, (Node)node); i++) {
                    fillSlotBounds(extent, family[i], true, (Node)node.slots[9]);
                    if (extent[1] > 0 && isEnabled(family[i])) {
                        index = i;
                        break;
                    }
                }
            } else {
                for (int i = Board.getScoreAt(1, (Node)node) - 1; i >= 0; i--) {
                    fillSlotBounds(extent, family[i], false, (Node)node.slots[9]);
                    if (extent[1] < 0 && isEnabled(family[i])) {
                        index = i;
                        break;
                    }
                }
            }
            if (index >= 0) {
                if (family[index] instanceof Node && Board.isSubtype(family[index].kind, (short) 4)) {
                    Frame child_ = (Frame) family[index].slots[3];
                    Node anchor = (Node)node.slots[9];
                    int frameValue = getFrameValue(child_);
                    // Subtype 4 items scroll the anchor by their spacing plus the frame value, in
                    // the step direction.
                    Board.moveBy((short) 0, (short) (direction * (child_.spacing + frameValue)), anchor);
                }
                else {
                    Node anchor = (Node)node.slots[9];
                    Board.applyShortPair(family[index], direction == 1, anchor);
                }
                updateArrowStates(node);
                // Sends -112 to itself after the arrows are updated.
                tryPlace(node, -112, 0, node);
            }
        }
        else {
            int start = Board.getScoreAt(2, (Node)node);
            int dest = start;
            int max = Board.getScoreAt(1, (Node) node);
            short wrap = Board.getShortAt(7, (Node) node);
            short tmp = Board.getShortAt(8, (Node)node);

            // Step through the items, skipping disabled ones if requested
            do {
                dest+=direction;
                int destLast = dest;

                if (dest < 0) {
                    dest = max - 1;
                }
                if (dest >= max) {
                    dest = 0;
                }
                if (wrap != 0) {
                    if (dest == start) {
                        break;
                    }
                }
                else if(dest != destLast) {
                    dest = destLast - direction;
                    if(tmp != 0 && Board.getShortAt(5, ((Node[])node.slots[6])[dest]) == 0) {
                        dest = Board.getScoreAt(2, (Node)node);
                    }
                    break;
                }
            } while(tmp != 0 && Board.getShortAt(5, ((Node[])node.slots[6])[dest]) == 0);

            if (dispatchFlag) {
                // Score 3 is copied into score 2 before the new index is selected and -112 is
                // dispatched.
                if (Board.getScoreAt(3, (Node)node) != Board.getScoreAt(2, (Node)node)) {
                    Board.setScoreAt(2, Board.getScoreAt(3, (Node)node), (Node)node);
                }
                Board.selectItem2(dest, true, (Node)node);
                tryPlace(node, -112, 0, (Node)node);
                return;
            }
            // Without dispatch, only score 2 is updated.
            Board.setScoreAt(2, dest, (Node)node);
        }
    }
}
