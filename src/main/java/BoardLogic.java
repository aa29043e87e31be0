import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import com.nokia.mid.sound.Sound;

// Event handling, tree editing and layout for board nodes.
public final class BoardLogic
{      
    public static boolean handleInput(Node source, int code, int arg, Node handler)
    {
        boolean result = false;
        switch(handler.kind)
        {
            case 26:
                // -122 clears the flag; -121 and -120 set it.
                if(code >= -122 && code <= -120)
                {
                    if(arg == 5)
                    {
                        setFlag(code != -122, handler);
                        result = true;
                    }
                }
                break;
            case 0:
                switch(code) {
                    case -118:
                        Node current = current();
                        byte flag = (byte) Board.getShortAt(9, current);
                        Node n;
                        if (flag == 1) {
                            n = (Node) current.slots[7];
                        } else {
                            n = (Node) handler.slots[5];
                        }
                        if (n != null) {
                            Node linked = null;
                            //Release the tree if we are not already in the root tree.
                            if (Board.getParent(handler) == null) {
                                // Read before n is re-inserted or detached, so it reflects the
                                // links at entry.
                                linked = Board.getParent(n);
                            }

                            if (flag == 1) {
                                //Re-insert the actual node back into the tree
                                broadcast(n, -117, -1, handler);
                                current.slots[7] = handler;
                            }
                            else if (flag == 2) {
                                Board.propagateUp(null, n);
                            }
                            if (linked != null) {
                                Board.propagateUp(linked, handler);
                            }
                        }
                        // The reset runs even when n is null. Short 9 returns to 0, so the next
                        // -118 takes the slots[5] path.
                        resetValue(current);
                        markUnset(handler);
                        Board.setShortAt(9, (short) 0, current);
                        result = true;
                    break;

                    case -119:
                        Board.propagateUp(null, source);
                        result = true;
                    break;


                    case -116:
                        // A node with a parent detaches itself and forwards the same event upward.
                        // Only a root node is placed in the holder.
                        if ((Node) handler.slots[5] != null) {
                            Board.propagateUp(null, handler);
                            broadcast(source, code, arg, (Node) handler.slots[5]);
                        } else {
                            //Place this node into the current holder
                            Node holder = current();
                            // The node previously held gets its parent chain reconnected up to
                            // handler before handler replaces it.
                            broadcast((Node) holder.slots[7], -117, -1, handler);
                            holder.slots[7] = handler;
                            Board.setShortAt(9,  (short)0, holder);

                            Node owner = current();
                            Node placed = (Node) owner.slots[7];
                            Node target = (Node) placed.slots[5];

                            if (target != null) {
                                Node active = current();
                                // Flag 1 makes a later -118 re-insert the held node instead of
                                // using slots[5].
                                Board.setShortAt(9,  (short)1, active);
                                markUnset(active);
                                broadcast((Node) active.slots[7], -118, -3, target);
                            }
                            else {
                                markUnset(owner);
                                owner.slots[7] = null;
                                Board.propagateUp(null, placed);
                            }
                        }
                        result = true;
                    break;

                    // Precondition: following slots[5] from source must reach handler. Each link is
                    // cleared before -119 is sent, so the parent receives an already detached
                    // node.
                    case -117: //Connect Node Parents
                        Node node = source;
                        while (node != handler) {
                            Node next = (Node) node.slots[5];
                            node.slots[5] = null;
                            broadcast(node, -119, -1, next);
                            node = next;
                        }
                        result = true;
                    break;


                }
            break;
            case 40:
            case 168:

                if(code == -115) {
                    updateScrollPosition(handler);
                    result = true;
                }
                else if(code == -128)
                {
                    if((Node) handler.slots[7] != null) {
                        Board.setHighlighted(arg != 0, (Node) handler.slots[7]);
                        Board.setHighlighted(arg != 0, (Node) handler.slots[8]);
                    }
                }
                else if(code >= -122 && code <= -120)
                {
                    int direction = 0;
                    // Short 5 selects which arg pair steps the selection: 1/2 when nonzero, 3/4
                    // otherwise.
                    if(Board.getShortAt(5, handler) != 0) {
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
                        if(Board.getScoreAt(1, handler) <= 0) {
                            return true;
                        }

                        if((Node)handler.slots[7] != null)
                        {
                            // Slot 7 holds the right arrow and slot 8 the left one, as set in
                            // compileNode case 106.
                            Node arrow = direction == 1
                                    ? (Node)handler.slots[7]
                                    : (Node)handler.slots[8];
                            setFlag(code != -122, arrow);
                        }

                        // Only -120 moves the selection; -121 and -122 only change the arrow flag.
                        if(code == -120){ //Next Index
                            if (handler.kind != 168) {
                                moveSelection(direction, true, handler);
                            } else {
                                moveSelection(direction, true, handler);
                            }
                        }

                        confirmed = true;
                    }
                    else
                    {
                        // When short 8 of handler is nonzero, only items with nonzero short 5 can
                        // match arg against the low byte of their short 9.
                        if(handler.kind == 168)
                        {
                            for(int i = 0; i < Board.getScoreAt(1, handler); i++) {
                                Node item = ((Node[])handler.slots[6])[i];
                                if(Board.getShortAt(5, item) != 0 || Board.getShortAt(8, handler) == 0) {
                                    if(arg == (byte) (Board.getShortAt(9, item)))
                                    {
                                        Board.selectItem(i, true, handler);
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
    public static void compileNode(Node source, Node node) {
        switch(node.kind)
        {
            case 14:
                refreshNode(source, node);
                Board.updateToggles(node);
                break;
            case 89:
                node.slots[5] = source;
                break;
            case 106:
                // Lay out a horizontal strip of items between two arrow nodes
                Node view = nthChild(0, source);
                Node arrows = nthChild(1, source);
                Node leftArrow = nthChild(0, arrows);
                Node rightArrow = nthChild(1, arrows);

                short width = getWidth(source);
                short height = Board.getY(source);
                short arrowWidth = getWidth(leftArrow);
                short arrowY = Board.getTop(leftArrow);
                // Leaves a 1-pixel gap on each side of the view. Example: width 100 and arrow
                // width 10 give an inner width of 78 at x 11, with the right arrow at x 90.
                int innerWidth = width - 2 * arrowWidth - 2;
                setPosition((short)(arrowWidth + 1), (short)0, view);
                setSize((short)innerWidth, height, view);
                // Arrows and view are cached here for handleInput and moveSelection.
                source.slots[7] = rightArrow;
                source.slots[8] = leftArrow;
                source.slots[9] = view;

                setSize(width, height, arrows);
                setPosition((short)0, (short)0, arrows);
                setPosition((short)0, arrowY, leftArrow);
                setPosition((short)(width - arrowWidth), arrowY, rightArrow);


                int count = Board.getScoreAt(1, source);
                int itemX = 0;
                for(int i = 0; i < count; i++)
                {
                    Node item = Board.getChild(i, source);
                    setSize((short)innerWidth, Board.getY(item), item);

                    // Items sit side by side one inner width apart and are centred vertically in
                    // the view. Example: item 1 starts at x 78.
                    setPosition((short)itemX, (short)((Board.getY(view) - Board.getY(item)) / 2), item);
                    Board.propagateUp(view, item);


                    Node firstChild = nthChild(0, item);
                    setSize((short)innerWidth, Board.getY(item), firstChild);
                    itemX += innerWidth;
                }
                updateScrollPosition(source);
                clearFlagBit(0, source);


                break;

            case 167:
                node.slots[3] = source;

                //Resize the Board
                boolean found = false;
                // Row-major scan for the first type-30 tile. Its coordinates plus 4 are stored:
                // (23,13) gives 27 and 17. If none is found, the values stay unchanged.
                for (int y = 13; y < 58 && !found; y++) {
                    for (int x = 23; x < 73 && !found; x++) {
                        if(!found && isSpecialTile(x, y, node)) {
                            setValue(0, x + 5 - 1, node);
                            setValue(1, y + 5 - 1, node);
                            found = true;
                        }
                    }
                }

                //Reset the Board
                Board.reset((Node)node.slots[5]);
                if(node.mode != 0) {
                    Board.moveToColumn((byte) 0, (Node)node.slots[3]);
                }
                break;
            case 69:
                refreshNode(source, node);
                Node target = (Node)node.slots[25];
                Board.propagateUp(Board.getParent(((Node[])node.slots[26])[1]), target);

                Board.setEnabled(false, (Node)node.slots[18]);

                Node parent = (Node)node.slots[19];
                Node anchor = (Node)node.slots[29];
                Node grid = (Node)parent.slots[1];
                Board.relink(anchor, ((Node[]) grid.slots[2])[3]);
                Board.relink(anchor, ((Node[]) grid.slots[2])[2]);
                Board.relink(anchor, ((Node[]) grid.slots[2])[0]);
                Board.relink(anchor, ((Node[]) grid.slots[2])[1]);
                Board.commitNode((Node) node.slots[19]);

                Node stage = (Node)node.slots[18];
                Board.moveToEnd(stage, (Node)stage.slots[2]);
                setDirty(true, current());
                break;

            case 57:
                node.slots[6] = source;
                Board.setEnabled(true, node);
                break;
            case 155:
                refreshNode(source, node);

                source = (Node)node.slots[14];
                linkUnder(new Node((Node)node.slots[13], 10), source);
                source = (Node)node.slots[14];
                Board.center((short)0, (short)0, getWidth(Board.getParent((Node)node.slots[14])), Board.getY(Board.getParent((Node)node.slots[14])), source);
                break;
            default:
                refreshNode(source, node);
            break;
        }
    }


    //Node Actions
    public static void performAction(byte id, Node node) {
        if (node.kind != 147) {
            return;
        }
        Node e = (Node)node.slots[14];

        Node map = Board.getSubtree(e);
        Node preview = BoardLogic.secondaryOf(Board.getSubtree(e));
        boolean refresh = false;

        switch(id) {
            case 0:
                Board.closeOverlay(node);
                refresh = true;
                break;
            case 1:
                Node overlay = new Node(node, Board.hasPendingChild(preview), 7);
                node.slots[9] = overlay;

                Board.appendChild((Node) node.slots[9], node);
                refresh = true;
                break;

            case 12:
            case 11:
            case 10:
                Board.closeOverlay(node);
                Board.closePopup(false, node);
                // Maps id 10 to type 2, 11 to 0 and 12 to 1.
                byte type = id == 10 ? (byte) 2 : id == 11 ? (byte) 0 : id == 12 ? (byte) 1 : (byte) 3;
                overlay = new Node(node, type, 79);
                node.slots[16] = overlay;

                Board.appendChild((Node) node.slots[16], node);
                refresh = true;
                break;

            case 2:
                Board.closeOverlay(node);
                createChild((byte) 0, null, node);
                refresh = true;
                break;
            case 3:
                Board.closeOverlay(node);
                Node linked = getLinked(preview);
                createChild((byte) 1, linked, node);
                refresh = true;
                break;
            case 4:
                e = secondaryOf(Board.getCityState((Node)node.slots[14]));
                e.mode = Board.getHeightBand(e);
                break;
            case 5:
                // Runs action 4 before the entry in slot 17 is removed and released.
                performAction((byte) 4, node);

                Board.removeChild((Node)node.slots[17], node);
                releaseChildren((Node)node.slots[17]);
                node.slots[17] = null;
                refresh = true;

                break;
            case 6:
                positionComponents(node);
                break;
            case 7:
                detachChild(node);
                // Action 1 rebuilds the overlay and refreshes the layout after the detach.
                performAction((byte) 1, node);
                break;
            case 8:
                if(Board.hasPendingChild(preview)) {
                    Node board = Board.getPrimary(Board.getCityState(e));
                    Node buffer = getFirst(board);
                    if (isFlagSet(buffer)) {
                        Node child = getLinked(preview);
                        // The root position is read before validation and placement, so the tile
                        // lookup uses the position from before the buffer was placed.
                        int x = Board.getX(child);
                        int y = getHeight(child);
                        placeNodeAt(x, y, board);
                        addSprite(Board.getFirstValue(getFirst(board)), x, y, board);


                        // The buffer flag is cleared before the layout is committed.
                        buffer.flag = 0;
                        commitLayout(buffer);

                        //Reselect the board frame
                        Node result = Board.findAt(x, y, map);

                        preview.slots[2] = result;
                        setValue(0, Board.getX((Node) preview.slots[2]), preview);
                        setValue(1, getHeight((Node) preview.slots[2]), preview);
                    }
                }
                else {
                    Node mapPreview = (Node) map.slots[5];
                    mapPreview.slots[2] = null;
                    mapPreview.mode = 1;

                    int dy = 0;
                    int pageSize = Board.getItemCount(mapPreview);
                    int dx;
                    boolean found;

                    // Search the page for the first free spot
                    do {
                        dx = 0;
                        do {
                            // Rows are searched outer and columns inner, so the lowest free row
                            // wins, then the lowest column in it. If no spot is found, both
                            // offsets end at pageSize, so the two setValue calls below still
                            // shift the values by pageSize.
                            found = Board.canPlace(getValue(0, mapPreview) + dx, getValue(1, mapPreview) + dy, pageSize, (Node)mapPreview.slots[1]);
                        } while (!found && ++dx < pageSize);
                    } while (!found && ++dy < pageSize);
                    setValue(0, getValue(0, mapPreview) + dx, mapPreview);
                    setValue(1, getValue(1, mapPreview) + dy, mapPreview);

                    Board.updateSelection(false, node);
                }
                break;
            case 9:
                detachChild(node);
                refresh = true;
                break;
        }
        if(refresh) {
            positionComponents(node);
        }
    }


    public static Node getChildNode(int index, byte specialRule, Node tree) {
        int[] indices = new int[9];
        // At most 9 neighbour offsets fit in indices.
        int count = Board.getNeighborOffsets(index, indices, tree);
        Node registry = ((Node[]) tree.slots[2])[0];
        Node node = ((Node[])registry.slots[1])[index];


        // Nodes are cached per index in the registry, so a later call reuses them and only refills
        // their child array.
        if(node == null) {
            // Index 9 depends on specialRule (2 gives 0, otherwise 1). Any index outside 0-31 gets
            // 0.
            int mode = (index == 0 ? 0 : (index == 1 ? 21 : (index == 2 ? 20 : (index == 3 ? 22 : (index == 5 ? 26 : (index == 6 ? 23 : (index == 4 ? 27 : (index == 7 ? 24 : (index == 8 ? 25 : (index == 9 ? (specialRule == 2 ? 0 : 1) : (index == 10 ? 16 : (index == 11 ? 14 : (index == 12 ? 17 : (index == 13 ? 2 : (index == 14 ? 9 : (index == 15 ? 10 : (index == 16 ? 18 : (index == 17 ? 11 : (index == 18 ? 15 : (index == 19 ? 13 : (index == 20 ? 12 : (index == 21 ? 3 : (index == 22 ? 7 : (index == 23 ? 19 : (index == 24 ? 8 : (index == 25 ? 5 : (index == 26 ? 6 : (index == 27 ? 4 : (index == 28 ? 28 : (index == 29 ? 29 : (index == 30 ? 30 : (index == 31 ? 31 : 0))))))))))))))))))))))))))))))));
            Node owner = (Node) tree.slots[1];
            node = new Node(114);
            node.slots[1] = owner;
            node.mode = (short) (mode);
            Board.setLink(node, index, registry);
            setValue(5, count, node);
            node.slots[3] = new Node[getValue(5, node)];
        }
        for (int i = 0; i < count; i++) {
            Node child = getChildNode(indices[i], specialRule, tree);
            ((Node[])node.slots[3])[i] = child;
        }

        if(!isPure(node) && !isActive(node)) {
            // A caller with flag 0 queues the node on the root's pending vector. Otherwise the
            // node is stepped immediately. In both cases it is marked with flag 1.
            boolean deferred = (tree.flag == 0);
            if (Board.visible) {
                Runtime.getRuntime().gc();
            }
            // Either queue the node for later or process it right away
            if (deferred) {
                Vector pending = (Vector) Board.boss.slots[4];
                node.flag = 1;
                pending.addElement(node);
            } else {
                node.flag = 1;
                Board.loadData(node);
            }
        }

        incrementCount(index, tree);
        return node;
    }



    //Keep the board from displaying out of bounds
    public static void clampPosition(Node node) {
        short[] rect = Board.copyRect(getRect(nthChild(0, (Node)node.slots[7])));
        short anchorWidth = getWidth((Node)node.slots[7]);
        short anchorHeight = Board.getY((Node)node.slots[7]);
        if(Board.getShortAt(5, node) != 0) {
            // Wrap mode shifts the content by a full anchor-plus-content span until it overlaps
            // the anchor. Example: anchor width 100, content width 20, x -25: the right edge -6 is
            // <= 0, so x becomes 95, which is < 100, and the loop stops.
            while ((short) (rect[0] + rect[2] - 1) <= 0) {
                Board.offset(anchorWidth + rect[2], 0, rect);
            }
            while (rect[0] >= anchorWidth) {
                Board.offset(-anchorWidth - rect[2], 0, rect);
            }
            while ((short) (rect[1] + rect[3] - 1) <= 0) {
                Board.offset(0, anchorHeight + rect[3], rect);
            }
            while (rect[1] >= anchorHeight) {
                Board.offset(0, -anchorHeight - rect[3], rect);
            }
        }
        else {
            boolean unmodified_x = (Board.getCountAt(0, node) == 0);
            boolean unmodified_y = (Board.getCountAt(1, node) == 0);
            // Clamp so the content covers the anchor. The right-edge check runs first, so content
            // narrower than the anchor ends pinned at 0. Example: anchor 100, width 80, x -10
            // becomes 20, then 0.
            if (rect[0] + rect[2] < anchorWidth) {
                rect[0] = (short) (anchorWidth - rect[2]);
                unmodified_x = unmodified_x || Board.getCountAt(0, node) <= 0;
            }
            if (rect[0] > 0) {
                rect[0] = 0;
                unmodified_x = unmodified_x || Board.getCountAt(0, node) >= 0;
            }
            if (rect[1] + rect[3] < anchorHeight) {
                rect[1] = (short) (anchorHeight - rect[3]);
                unmodified_y = unmodified_y || Board.getCountAt(1, node) <= 0;
            }
            if (rect[1] > 0) {
                rect[1] = 0;
                unmodified_y = unmodified_y || Board.getCountAt(1, node) >= 0;
            }

            // Reflow only when each axis either had a zero count or was clamped on the side
            // matching its count's sign.
            if(unmodified_x && unmodified_y) {
                reflowNode(node);
            }
        }
        Board.setBoundsFrom(rect, nthChild(0, (Node)node.slots[7]));
    }



    private static void moveSelection(int direction, boolean dispatchFlag, Node list) {
        if (list.kind != 168) {
            int index = -1;
            short[] extent = new short[2];
            Node[] items = (Node[])list.slots[6];
            // Forward picks the first enabled item with positive extent[1], backward the last
            // enabled item with negative extent[1].
            if (direction == 1) {
                for (int i = 0; i < Board.getScoreAt(1, list); i++) {
                    computeScroll(extent, items[i], true, (Node)list.slots[9]);
                    if (extent[1] > 0 && isActive(items[i])) {
                        index = i;
                        break;
                    }
                }
            } else {
                for (int i = Board.getScoreAt(1, list) - 1; i >= 0; i--) {
                    computeScroll(extent, items[i], false, (Node)list.slots[9]);
                    if (extent[1] < 0 && isActive(items[i])) {
                        index = i;
                        break;
                    }
                }
            }
            if (index >= 0) {
                if (items[index] instanceof Node && Board.isLinked(items[index].kind, (short) 4)) {
                    Frame frame = (Frame) items[index].slots[3];
                    Node anchor = (Node)list.slots[9];
                    int frameValue = firstStat(frame);
                    // Subtype 4 items scroll the anchor by their spacing plus the frame value, in
                    // the step direction.
                    Board.moveBy((short) 0, (short) (direction * (frame.spacing + frameValue)), anchor);
                }
                else {
                    Node anchor = (Node)list.slots[9];
                    Board.moveRelative(items[index], direction == 1, anchor);
                }
                updateArrowStates(list);
                // Sends -112 to itself after the arrows are updated.
                broadcast(list, -112, 0, list);
            }
        }
        else {
            int start = Board.getScoreAt(2, list);
            int dest = start;
            int max = Board.getScoreAt(1, list);
            short wrap = Board.getShortAt(7, list);
            short skipDisabled = Board.getShortAt(8, list);

            // Step through the items, skipping disabled ones if requested
            do {
                dest+=direction;
                int unwrapped = dest;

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
                else if(dest != unwrapped) {
                    dest = unwrapped - direction;
                    if(skipDisabled != 0 && Board.getShortAt(5, ((Node[])list.slots[6])[dest]) == 0) {
                        dest = Board.getScoreAt(2, list);
                    }
                    break;
                }
            } while(skipDisabled != 0 && Board.getShortAt(5, ((Node[])list.slots[6])[dest]) == 0);

            if (dispatchFlag) {
                // Score 3 is copied into score 2 before the new index is selected and -112 is
                // dispatched.
                if (Board.getScoreAt(3, list) != Board.getScoreAt(2, list)) {
                    Board.setScoreAt(2, Board.getScoreAt(3, list), list);
                }
                Board.selectItem(dest, true, list);
                broadcast(list, -112, 0, list);
                return;
            }
            // Without dispatch, only score 2 is updated.
            Board.setScoreAt(2, dest, list);
        }
    }
    public static void wrapText(Node label) {
        short width = getWidth(label);
        if (width == 0) return;
        Frame frame = (Frame) label.slots[3];
        if (frame == null) return;
        // A zero short 1 records a single line and leaves the extent and line arrays as they were.
        if (Board.getShortAt(1, label) == 0) { Board.setShortAt(4, (short)1, label); return; }

        Node data = (Node) label.slots[4];

        int pos = 0;
        int lineWidth = 0;
        int lineEnd = -1;
        int lineEndWidth = 0;
        int tiedEnd = -1;
        int tiedEndWidth = 0;
        short lines = 1;
        // Every line holds at least one byte, so the capacity is the indexOfZero result plus one
        // line. The arrays are trimmed to the real count after the loop.
        int maxLines = Board.indexOfZero((byte[]) data.slots[0]) + 1;
        short[] lineStart = new short[maxLines];
        short[] lineLength = new short[maxLines];
        lineStart[0] = 0;

        do {
            byte c = ((byte[]) data.slots[0])[pos];
            if (c == 0) break;

            if (c == 13 || c == 32 || c == 29) {
                lineEnd = pos;
                lineEndWidth = lineWidth;
            } else if (c == 31) {
                tiedEnd = pos;
                tiedEndWidth = lineWidth;
            }

            // Code 13 always ends the line. The fit test measures with the third argument true,
            // while the running width adds the false variant.
            if (c != 13
                    && lineWidth + Board.getFrameValue(c, lineWidth == 0, true, frame) <= width) {
                lineWidth += Board.getFrameValue(c, lineWidth == 0, false, frame);
            } else {
                // Break at the last break character, else at the last tie character, else before this character
                byte prevEndChar = 0;
                // Code 31 is only a fallback split point, used when no 13, 32 or 29 was seen since
                // the last break.
                if (lineEnd == -1 && tiedEnd != -1) {
                    lineEnd = tiedEnd;
                    lineEndWidth = tiedEndWidth;
                }
                if (lineEnd == -1) {
                    lineEnd = pos - 1;
                    lineEndWidth = lineWidth;
                    prevEndChar = ((byte[]) data.slots[0])[lineEnd];
                } else if (lineEnd > 0) {
                    prevEndChar = ((byte[]) data.slots[0])[lineEnd - 1];
                }
                tiedEnd = -1;
                tiedEndWidth = 0;
                // The last character counted into the line was added with the false variant; this
                // swaps in the true variant so the stored width matches what the fit test
                // measured, as is also done for the final line below.
                lineEndWidth += Board.getFrameValue(prevEndChar, lineEndWidth == 0, true, frame)
                        - Board.getFrameValue(prevEndChar, lineEndWidth == 0, false, frame);
                lineLength[lines - 1] = (short)lineEndWidth;
                lineStart[lines++] = (short)(lineEnd + 1);
                // pos is incremented below, so scanning resumes at the new line start. A break or
                // tie character at the split is dropped from both lines, while a forced break
                // rescans the character that did not fit.
                pos = lineEnd;
                lineEnd = -1;

                lineWidth = 0;
            }

            pos++;
        } while (true);

        short[] trimmedLineStart = new short[lines + 1];
        short[] trimmedLineLength = new short[lines];
        for (int i = 0; i < lines; i++) {
            trimmedLineStart[i] = lineStart[i];
            trimmedLineLength[i] = lineLength[i];
        }
        lineStart = trimmedLineStart;
        lineLength = trimmedLineLength;
        if (pos > 0) {
            byte lastChar = ((byte[]) data.slots[0])[pos - 1];
            lineWidth += Board.getFrameValue(lastChar, lineWidth == 0, true, frame)
                    - Board.getFrameValue(lastChar, lineWidth == 0, false, frame);
        }
        // lineStart carries one extra entry, the text end, so line i spans lineStart[i] to
        // lineStart[i + 1].
        lineStart[lines] = (short)pos;
        lineLength[lines - 1] = (short)lineWidth;

        label.slots[5] = lineStart;
        label.slots[6] = lineLength;
        Board.setShortAt(4, lines, label);
        Board.setShortAt(5, width, label);

        // Spacing sits only between lines: 3 lines of height 10 with spacing 2 give 2 * 12 + 10 =
        // 34.
        short height = (short)((lines - 1) * (firstStat(frame) + frame.spacing) + firstStat(frame));
        setSize(width, height, label);
    }

    public static void positionComponents(Node scene) {
        Node preview = BoardLogic.secondaryOf(Board.getSubtree((Node) scene.slots[14]));
        int topPanel = 48;
        int bottomPanel = 53;

        // The first matching slot decides both panels; when none matches, panels 48 and 53 are
        // used.
        if ((Node) scene.slots[17] != null) {
            topPanel = 52;
            bottomPanel = 52;
        } else if ((Node) scene.slots[9] != null) {

            topPanel = 52;
            bottomPanel = 51;
        } else if ((Node) scene.slots[10] != null) {
            if (Board.isBuildMenu((Node) scene.slots[10])) {
                Node child = Board.getCityState((Node) scene.slots[14]);
                topPanel = (reachedLimit(child) && Board.hasExtra(child)) ? 54 : 52;
                bottomPanel = 51;
            } else {
                topPanel = 52;
                bottomPanel = 51;
            }
        } else if (Board.hasPendingChild(preview)) {

            topPanel = 54;
            if ((Node) scene.slots[16] != null) bottomPanel = 51;
        } else if (Board.isOn(Board.getSubtree((Node) scene.slots[14]))) {

            topPanel = Board.isEnclosed(preview) ? 50 : 52;
            bottomPanel = 49;
        } else if ((Node) scene.slots[16] != null) {
            topPanel = 54;
            bottomPanel = 51;
        }

        linkUnder((Node) Board.getItem(topPanel, (Node) scene.slots[4]),
                (Node) ((Node) scene.slots[12]).slots[4]);
        updateFlag(-109, (Node) ((Node) scene.slots[12]).slots[4]);

        linkUnder((Node) Board.getItem(bottomPanel, (Node) scene.slots[4]),
                (Node) ((Node) scene.slots[12]).slots[3]);
        updateFlag(-11, (Node) ((Node) scene.slots[12]).slots[3]);
    }

    public static void updateScrollPosition(Node panel) {
        if (Board.getScoreAt(1, panel) > 0) {
            Node first = findSlot(panel);
            Node last = Board.findCandidate(panel);
            Node view = (Node) panel.slots[9];
            boolean overflows = false;

            // A nonzero short 5 selects the vertical measures (Y, flags, end position); otherwise
            // the horizontal ones are used.
            if (Board.getShortAt(5, panel) != 0) {

                overflows = (bottom(last) - Board.getTop(first))
                        > Board.getY(view);
            } else {

                overflows = (Board.computeEnd(last) - Board.getLeft(first))
                        > getWidth(view);
            }
            short scrollX = Board.getShortAt(3, view);
            short scrollY = Board.getShortAt(4, view);

            // With short 6 set and the content fitting inside the view, the content is centred at
            // negative half the spare room, e.g. -(100 + 0 - 60) / 2 = -20. Otherwise it snaps to
            // the first item's start.
            if (Board.getShortAt(6, panel) != 0 && !overflows) {

                if (Board.getShortAt(5, panel) != 0) {

                    scrollY = (short) (-(Board.getY(view) + Board.getTop(first)
                            - bottom(last)) / 2);
                } else {

                    scrollX = (short) (-(getWidth(view) + Board.getLeft(first)
                            - Board.computeEnd(last)) / 2);
                }
            } else {

                if (Board.getShortAt(5, panel) != 0) {
                    scrollY = Board.getTop(first);
                } else {
                    scrollX = Board.getLeft(first);
                }
            }

            Board.setShortAt(3, scrollX, view);
            Board.setShortAt(4, scrollY, view);
            setDirty(true, current());
        }

        if ((Node) panel.slots[7] != null) {
            boolean arrowsEnabled = false;

            if (Board.getScoreAt(1, panel) > 0) {
                short[] position = new short[2];

                Node view = (Node) panel.slots[9];
                computeScroll(position, findSlot(panel), false, view);

                boolean startAligned = position[0] == 0 && position[1] == 0;

                computeScroll(position, Board.findCandidate(panel), true, view);

                boolean endAligned = position[0] == 0 && position[1] == 0;

                // Both arrows are enabled unless the first and last items both already sit at zero
                // offset.
                arrowsEnabled = !(startAligned && endAligned);
            }
            Board.setEnabled(arrowsEnabled, (Node) panel.slots[7]);
            Board.setEnabled(arrowsEnabled, (Node) panel.slots[8]);
        }
        updateArrowStates(panel);
    }

    public static void playSound(byte type, boolean b, Node node) {
        if (isActive(node)) {
            Board.clearHandler(node);
            Node scene = (Node) node.slots[1];
            Node themeNode = null;
            int theme = -1;

            switch (type) {
                case 0:
                case 1:
                case 2:
                    theme = 0;
                    break;
                case 3:
                    theme = 1;
                    break;
                case 4:
                    theme = 2;
                    break;
            }
            // Types outside 0 to 4 leave themeNode null and theme -1 for popSlot.
            if (type >= 0 && type < 1) themeNode = (Node) ((Node) scene.slots[1]).slots[1];
            else if (type >= 1 && type < 2) themeNode = (Node) ((Node) scene.slots[2]).slots[1];
            else if (type >= 2 && type < 5) themeNode = (Node) ((Node) scene.slots[0]).slots[1];

            Frame frame = (Frame) Board.getItem(theme, themeNode);
            Board.setSound(frame, node);
            frame = (Frame) node.slots[0];

            // A paused frame resumes instead of restarting, and the pause is cleared even when
            // nothing could be resumed.
            if (frame.paused) {
                Node mediaNode = Board.getSharedInstance();
                int idx = frame.linked.soundSlot;

                if (mediaNode.flag != 0 && isValidIndex(idx)) {
                    Sound mediaSound = (Sound) Board.entries.elementAt(idx);
                    if (mediaSound != null) {
                        mediaSound.resume();
                    }
                }
                frame.paused = false;
                return;
            }
            Node mediaNode = Board.getSharedInstance();
            int idx = frame.linked.soundSlot;
            int flags = frame.reversed ? -1 : 1;

            // A zero flag on the shared instance silences playback, though the frame was still
            // assigned above.
            if (mediaNode.flag == 0) return;
            if (!isValidIndex(idx)) return;
            Sound mediaSound = (Sound) Board.entries.elementAt(idx);
            if (mediaSound != null) {
                // In the Nokia Sound API a loop count of 0 repeats endlessly, so a reversed frame
                // loops and any other plays once.
                mediaSound.play(flags == -1 ? 0 : flags);
            }
        }
    }

    public static void updateArrowStates(Node scroller) {
        if (scroller.kind == 168) {
            if ((Node) scroller.slots[7] != null) {
                if (Board.getShortAt(7, scroller) != 0) {
                    setActive(true, (Node) scroller.slots[7]);
                    setActive(true, (Node) scroller.slots[8]);
                    return;
                }
                // When no item has short 5 set, both bounds stay -1, leaving slot 7 off and slot 8
                // on for any cursor of 0 or more.
                int cursor = Board.getScoreAt(2, scroller);
                int last = Board.getScoreAt(1, scroller) - 1;
                int i = last;
                int firstSelected = -1;
                int lastSelected = firstSelected;

                for (int j = 0; j < Board.getScoreAt(1, scroller); ++j, --i) {
                    if (firstSelected == -1 && Board.getShortAt(5, ((Node[]) scroller.slots[6])[j]) != 0) {
                        firstSelected = j;
                    }

                    if (lastSelected == -1 && Board.getShortAt(5, ((Node[]) scroller.slots[6])[i]) != 0) {
                        lastSelected = i;
                    }

                    // Since -1 has every bit set, the OR stays -1 while either end is still
                    // unfound, so the scan stops only once both the first and the last item with
                    // short 5 set are known.
                    if ((firstSelected | lastSelected) != -1) break;
                }
                setActive(cursor < lastSelected, (Node) scroller.slots[7]);
                setActive(cursor > firstSelected, (Node) scroller.slots[8]);
                return;
            }
            return;
        }

        if ((Node) scroller.slots[7] != null && Board.getScoreAt(1, scroller) > 0) {
            short[] scroll = new short[2];
            Node view = (Node) scroller.slots[9];
            computeScroll(scroll, findSlot(scroller), false, view);

            // An offset below zero on the start item means content lies before the view (slot 8).
            // An offset above zero on the end item means content lies after it (slot 7). The
            // scroll array is reused between the two calls.
            boolean hasPrev = scroll[1] < 0;

            setActive(hasPrev, (Node) scroller.slots[8]);

            computeScroll(scroll, Board.findCandidate(scroller), true, view);

            boolean hasNext = scroll[1] > 0;
            setActive(hasNext, (Node) scroller.slots[7]);
        }
    }

    public static Node createItem(int idx, Node context) {
        // Kind 136 contexts always get a prototype, whatever the index.
        if (context.kind == 136) return Board.createMenu(idx, context);

        Node item = null;

        switch (idx) {
            case -102: {
                boolean canPlayMoreGames = false;
                // Case -102 only stores the browser launch request and swallows any exception from
                // it. item stays null, so a prototype is still returned.
                if (Board.getMoreGamesMode(Board.game) == 2
                        || Board.getMoreGamesMode(Board.game) == 3) {
                    String mgURL = ((MIDlet) Board.game).getAppProperty("MoreGames-WAP-URI");
                    String strEnabled = ((MIDlet) Board.game).getAppProperty("Browser-Launch-Enabled");
                    if (strEnabled != null && strEnabled.equals("1") && mgURL != null) {
                        try {
                            Board.game.soundOn = true;
                            Board.game.label = mgURL;
                            Board.exit(Board.game);
                            canPlayMoreGames = true;
                        } catch (Throwable t) {}
                    }
                }
                break;
            }
            case -18:
                // Mode 1 gives the same item as case 13, any other mode the same as case 12.
                if (Board.getMoreGamesMode(Board.game) == 1) {
                    item = new Node(37);
                    initSizedNode((byte) 11, 16, 55, 54, 0, 2, -96, 1, item);
                } else {
                    item = new Node(2); Board.initSlot((byte) 18, 17, -102, -96, 20, 19, item);
                }
                break;
            case 12: item = new Node(2); Board.initSlot((byte) 18, 17, -102, -96, 20, 19, item); break;
            case 13: item = new Node(37); initSizedNode((byte) 11, 16, 55, 54, 0, 2, -96, 1, item); break;
            case 9: item = new Node(2); Board.initSlot((byte) 20, 17, -98, -96, 10, 11, item); break;
            case -9: item = new Node(145); setValue(1, 11, item); item.mode = 6; break;
            case -5: item = new Node(76); Board.initSlot((byte) 4, 17, -83, -84, 16, 17, item); break;
            case -15: item = new Node(2); Board.initSlot((byte) 13, 17, -95, -96, 12, 7, item); break;
            case -16: item = new Node(2); Board.initSlot((byte) 14, 17, -99, -96, 13, 9, item); break;
            case -17: item = new Node(2); Board.initSlot((byte) 15, 17, -100, -98, 14, 8, item); break;
            case -20: item = new Node(2); Board.initSlot((byte) 21, 17, -114, -96, 15, 9, item); break;
            case -21: item = new Node(true, 130); setValue(1, 14, item); item.mode = 9; break;
        }

        // Indices without a case fall back to the prototype.
        return item == null ? Board.createMenu(idx, context) : item;
    }

    public static void drawTiles(ImageDecoder layout, short gridX, short gridY, short cellW, short cellH,
                                 short baseOffsetX, short baseOffsetY, short tileW, short tileH,
                                 short originX, short originY, short width, short height, Node state) {
        short shiftX = Board.getShortAt(1, state);
        short shiftY = Board.getShortAt(2, state);
        short startX = (short)(originX + shiftX);
        short startY = (short)(originY + shiftY);
        // The drawn area is the intersection of the shifted target rectangle with the state's
        // rectangle (state, phase, short 0, mode). Nothing is drawn when it is empty.
        int endX = state.state + Board.getShortAt(0, state);
        int rightLimit = startX + width;
        int endY = state.phase + state.mode;
        int bottomLimit = startY + height;
        if (state.state > startX) startX = state.state;
        if (state.phase > startY) startY = state.phase;
        if (endX < rightLimit) rightLimit = endX;
        if (endY < bottomLimit) bottomLimit = endY;
        short drawW = (short)(rightLimit - startX);
        short drawH = (short)(bottomLimit - startY);
        if (drawW <= 0 || drawH <= 0) return;

        // Repeat the tile pattern over the clipped area, one tile piece at a time
        int baseX = startX - shiftX;
        int rightBound = baseX + drawW;
        int y = startY - shiftY;
        int bottomBound = y + drawH;
        int stepY;
        for (; y < bottomBound; y += stepY) {
            // Phase is the offset inside the gridY period. Each period begins with a cellH gap,
            // then at most tileH rows of image, and the step runs to the period end or the bound.
            // Horizontally, with gridX 20, cellW 4 and tileW 16, phase 0 draws 16 wide at dx 4, and
            // phase 10 draws 10 wide from srcX 6 at dx 0.
            int phaseY = (y - originY) % gridY;
            int spanY = bottomBound - y + phaseY;
            if (gridY < spanY) spanY = gridY;
            stepY = spanY - phaseY;
            int dy = cellH - phaseY;
            if (dy < 0) dy = 0;
            int srcY = phaseY - cellH;
            if (srcY < 0) srcY = 0;
            int visibleH = spanY - cellH;
            if (tileH < visibleH) visibleH = tileH;
            int clipH = visibleH - srcY;
            if (clipH < 0) clipH = 0;
            int stepX;
            for (int x = baseX; x < rightBound; x += stepX) {
                int phaseX = (x - originX) % gridX;
                int spanX = rightBound - x + phaseX;
                if (gridX < spanX) spanX = gridX;
                stepX = spanX - phaseX;
                int dx = cellW - phaseX;
                if (dx < 0) dx = 0;
                int srcX = phaseX - cellW;
                if (srcX < 0) srcX = 0;
                int visibleW = spanX - cellW;
                if (tileW < visibleW) visibleW = tileW;
                int clipW = visibleW - srcX;
                if (clipW < 0) clipW = 0;
                // state.flag is 1 only while tile pieces are drawn and is reset to 0 afterwards.
                state.flag = 1;
                paintCell(layout, (short)(x + dx), (short)(y + dy), (short)(baseOffsetX + srcX),
                        (short)(baseOffsetY + srcY), (short)clipW, (short)clipH, state);
            }
        }
        state.flag = 0;
    }

    private static void addSprite(short type, int x, int y, Node scene) {
        Node scope = Board.getSubtree((Node) scene.slots[2]);
        Node layer = (Node) scope.slots[4];
        Node sprite = null;

        // Only these three states produce a sprite. The cache bucket is chosen separately, from the
        // new sprite's own state and flags.
        if (Board.hasFieldValue(type, (byte) 0, layer)) {
            sprite = new Node(layer, type, x, y, 64);
        } else if (Board.hasFieldValue(type, (byte) 1, layer)) {
            sprite = new Node(layer, type, x, y, 172);
        } else if (Board.hasFieldValue(type, (byte) 2, layer)) {
            sprite = new Node(layer, type, x, y, 109);
        }

        Node cache = (Node) scope.slots[3];
        int index = 0;

        // The sprite is appended to bucket index of slots[3], and the fill count for that bucket in
        // slots[4] is raised by one.
        if (Board.hasFieldValue(sprite.state, (byte) 0, (Node) sprite.slots[3])) {
            index = 0;
        } else if (Board.isKindOne(sprite)) {
            index = 1;
        } else if (Board.isKindTwo(sprite)) {
            index = 2;
        }

        ((Node[][]) cache.slots[3])[index][((short[]) cache.slots[4])[index]] = sprite;
        ((short[]) cache.slots[4])[index] += 1;

        Board.linkNode(sprite, scope);
        // Counters 0 through 4 of the new sprite are added to the scene's first child.
        for (int i = 0; i < 5; i++) {
            Node parent = primaryOf(scene);
            addToCounter((byte) i, lookupOffset((byte) i, sprite), parent);
        }

        Node parent = secondaryOf(scene);
        int offset = Board.getOffsetFor(sprite);
        setValue(1, getValue(1, parent) + offset, parent);
    }

    private static void buildAboutText(Node scene) {
        Node combined = new Node(10);

        Board.decodeBytes((Node) Board.getItem(4, (Node) scene.slots[4]), combined);
        Board.decodeBytes((Node) Board.getItem(5, (Node) scene.slots[4]), combined);
        Board.decodeBytes(fromString(" "), combined);

        Node dot = new Node(fromString("."), 10);
        Node prefixScope = new Node((byte) 1, 10);
        Board.decodeBytes(dot, prefixScope);
        Board.decodeBytes(new Node((byte) 14, 10), prefixScope);
        Board.decodeBytes(dot, prefixScope);
        Board.decodeBytes(new Node((short) 8), prefixScope);

        Node middle = new Node(prefixScope, 10);

        Node propertyName = fromString("MIDlet-Version");
        String version = "NULL";
        try {
            // A null pointer anywhere in this lookup gives the same result as a missing property:
            // the comparison runs against the text NULL.
            version = ((simcitysocieties) Board.boss.slots[5]).getAppProperty(bytesToString(propertyName));
        } catch (NullPointerException ignored) {}

        if (version == null) version = "NULL";

        // Mark the built version when it differs from the one in the application descriptor
        if (!equalsBytes(middle, new Node(fromString(version), 10))) {
            Board.decodeBytes(fromString("-Error"), middle);
        }
        Board.decodeBytes(middle, combined);

        // Two code 13 cells, which wrapText treats as forced breaks, leave a blank line before the
        // remaining text.
        Board.decodeBytes(Board.makeCell((byte) 13), combined);
        Board.decodeBytes(Board.makeCell((byte) 13), combined);

        Board.decodeBytes((Node) Board.getItem(6, (Node) scene.slots[4]), combined);
        Board.decodeBytes((Node) Board.getItem(7, (Node) scene.slots[4]), combined);
        Board.layoutList((Node) scene.slots[7], combined, true, (Node) scene.slots[8]);
    }

    public static void drawFrame(Node context, Node node, Node state) {
        Node atlas = (Node) state.slots[4];
        int viewX = Board.getWidthWithPadding(atlas);
        int viewY = Board.getHeightWithPadding(atlas);
        int column = Board.getX(node);
        int row = getHeight(node);
        // Isometric screen position of the cell
        int isoX = column * 8 - row * 4;
        Node sprite = (Node) state.slots[3];
        short type = xOf(node);
        int x = isoX - viewX - 41;
        int y = column * 2 + row * 8 - viewY - 141;
        if (isBusy(node)) {
            int mapSize = Board.getSize(node);
            Table table = (Table) sprite.slots[0];
            for (int i = 0; i < mapSize; i++) {
                for (int k = 0; k < mapSize; k++) {
                    // Addition binds tighter than &, so the frame index is (k * 7 + i * 11) & 3,
                    // from 0 to 3; e.g. i = 1, k = 1 gives 18 & 3 = 2.
                    Board.drawFrame(k * 7 + i * 11 & 3, context, (short)(x - (k * 8 - i * 4)),
                            (short)(y - (k * 2 + i * 8)), (short)0, (short)0, false, false, table);
                }
            }
        } else {
            applyClip(context);
            Table table = ((Table[]) sprite.slots[1])[type];
            Node bounds = (Node) sprite.slots[4];
            int tileLeft = x + frameWidth(0, table);
            int tileTop = y + frameHeight(0, table);
            int tileRight = tileLeft + Board.getTableA(0, table) - 1;
            int tileBottom = tileTop + Board.getTableB(0, table) - 1;

            // The tile is drawn only when its inclusive box overlaps bounds.
            if (tileLeft <= Board.computeEnd(bounds) && tileTop <= bottom(bounds)
                    && tileRight >= Board.getLeft(bounds) && tileBottom >= Board.getTop(bounds)) {
                Board.drawFrame(0, context, (short)x, (short)y, (short)0, (short)0, false, false, table);
            }
        }
    }

    public static boolean placeNodeAt(int row, int col, Node board) {
        Node cell = Board.findAt(row, col, Board.getSubtree((Node) board.slots[2]));
        if (cell == null || isBusy(cell)) {
            return false;
        }
        if (baseValue(cell) != 1) {
            Board.removeItems(cell, Board.getCapacity(cell), (Node) board.slots[1]);
        }
        // Removes this cell's five third-counters from the first child's counters.
        for (int i = 0; i < 5; i++) {
            Node holder = primaryOf(board);
            addToCounter((byte) i, -lookupOffset((byte) i, cell), holder);
        }
        Node map = Board.getSubtree((Node) board.slots[2]);
        changeMode((byte) 2, cell);
        // Marks an offset-by-offset square reaching left and up from (getX, getExtent). Offset 2
        // marks 4 squares.
        for (int dr = 0; dr < Board.getSize(cell); dr++) {
            for (int dc = 0; dc < Board.getSize(cell); dc++) {
                setCellFlag(Board.getX(cell) - dc, getHeight(cell) - dr, true, map);
            }
        }
        Node preview = (Node) map.slots[5];
        // A preview rooted at this cell keeps the cell's position and lets go of the cell.
        if ((Node) preview.slots[2] != null && cell == getLinked(preview)) {
            setValue(0, getX(preview), preview);
            setValue(1, getY(preview), preview);
            preview.slots[2] = null;
            preview.mode = 0;
        }
        Node deal = secondaryOf(board);
        int delta = -Board.getOffsetFor(cell);
        setValue(1, getValue(1, deal) + delta, deal);
        return true;
    }

    public static boolean handleCommand(int cmd, Node node) {
        if (node.kind == 136) {
            return Board.handleCommand(cmd, node);
        }
        Node stage = current();
        Node board = getScene(stage);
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
                prepareNode(board);
                Node bar = getOverlay(stage);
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
                        Board.enableChild(1,
                                (Node) ((Node) current().slots[10]).slots[1]));
                Board.detachChild(board);
                handleCommand(-96, node);
                return true;
            default:
                return Board.handleCommand(cmd, node);
        }
    }

    public static void applyBindings(Node state) {
        Node subs = (Node) state.slots[4];
        Node b3 = (Node) Board.getItem(3, subs);
        Node b4 = (Node) Board.getItem(4, subs);
        Board.setType((byte) getValue(8, state), b3);
        Board.setType((byte) getValue(6, state), b4);

        Node chain = new Node(106);
        compileNode((Node) state.slots[7], chain);
        // Kind 74 binds from the tile at value 7 and the move in slot 6. Other kinds bind from the
        // hand at value 9.
        if (state.kind != 74) {
            Node deck = (Node) state.slots[4];
            Board.getItem(2, deck);
            Node hand = (Node) Board.getItem(getValue(9, state), deck);
            Board.initBindings((Node) state.slots[9], hand, true, (Node) state.slots[12]);
        } else {
            Node deck = (Node) state.slots[4];
            Node tile = (Node) Board.getItem(getValue(7, state), deck);
            Node move = (Node) Board.getItem(6, (Node) state.slots[4]);
            Board.initBindings(move, tile, false, new Node(135));
        }
        Board.runChildOpcodes(state);
    }

    /** Installs {@code state} into slot 7 of {@code chain}. */
    public static void attachTo(Node state, Node chain) {
        if (chain.kind != 61) {
            // Shorts 7 and 8 were saved by the previous attach, so the outgoing state is linked
            // and its command replayed before it is replaced.
            if ((Node) chain.slots[7] != null) {
                Board.applyToChild(Board.getShortAt(7, chain), chain);
                placeFirst(Board.getShortAt(8, chain), chain);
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
                Board.setShortAt(7, firstVariant(chain), chain);
                Board.setShortAt(8, firstCode(chain), chain);
                Board.setCountAt(2, 25, chain);
                Board.setCountAt(0, -1, chain);
                Board.setCountAt(1, 0, chain);

                int chainLen = Board.computeEnd(nthChild(0, (Node) chain.slots[7]));
                boolean fits = chainLen <= getWidth((Node) chain.slots[7]);
                // A chain longer than the state's width triggers vibrate with 1000.
                if (!fits) {
                    vibrate(1000, chain);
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
            Node stage = current();
            Node head = Board.resolveActive(currentState);
            Node previous = (Node) stage.slots[6];
            // The new head replaces the stage's chain before the old chain is measured. Both
            // counts include the first node, so each is at least 1.
            stage.slots[6] = head;
            Node cursor = head;
            int newLength = 0;
            do {
                newLength++;
                cursor = Board.getParent(cursor);
            } while (cursor != null);
            cursor = previous;
            int oldLength = 0;
            do {
                oldLength++;
                cursor = Board.getParent(cursor);
            } while (cursor != null);
            mergeRange(previous, head, newLength - oldLength);
            return;
        }
        // Slot 7 is filled from the stage's slot 6 only when it is empty.
        if ((Node) currentState.slots[7] == null) {
            Node stage = current();
            Node head = (Node) stage.slots[6];
            currentState.slots[7] = head;
        }
        int nextSlot = 11;
        switch (currentState.kind) {
            case 164: nextSlot = 13; break;
            case 69: {
                Node next = Board.getScoreAt(1, (Node) currentState.slots[18]) > 0 ? (Node) currentState.slots[18] : (Node) currentState.slots[27];
                linkInto(next);
                return;
            }
        }
        linkInto((Node) currentState.slots[nextSlot]);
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
                Node texts = (Node) stage.slots[10];

                Node a = (Node) Board.getItem(43, texts);
                Node b = (Node) Board.getItem(44, texts);
                Board.setType((byte) roundGap, a);
                Board.setType((byte) 18, b);

                Node chain = new Node(106);
                compileNode((Node) stage.slots[13], chain);

                Node entry = (Node) Board.getItem(slotIdx, (Node) stage.slots[10]);
                Node text = new Node(entry, 10);

                Node label = (Node) stage.slots[15];
                linkUnder(text, label);
                Node part = (Node) stage.slots[12];
                Board.setEnabled(true, part);
                return;
            }
            case 107: applyRecord(currentState); Board.updateLayout(currentState); return;
            case 138: runOpcode((Node) currentState.slots[1]); Board.setEnabled(false, currentState);
                setValue(1, 3000, currentState); resetScores(currentState); Board.updateLayout(currentState); return;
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
                    Node header = Board.getHeaderBlock(current());
                    Board.setEnabled(enabled, header);
                    Board.setVibrationOn(on, header);
                    target.flag = 0;
                }
                break;
            case 31:
                if (getValue(1, target) != 0) {
                    setValue(1, 0, target);
                }
                Board.seekTo(0, target);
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
                target.flag = Board.readByte(source);
                target.mode = Board.readByte(source);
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
                byte tensionLevel = (byte) valueAt(index, 4, spring);
                byte anchorIndex = Board.getHeightBand(secondaryOf(Board.getCityState(getScene(current()))));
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
                boolean isTrimmed = Board.hasFieldValue(index, (byte) 1, spring);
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
        navData = (Node) current().slots[18];
        panel = (Node) node.slots[2];
        // Value 1 is a stage. Stage 1 with a valid child moves through 2 to 3 in one call. Stage 1
        // without one, like any unlisted stage, falls to updateRow.
        if (getValue(1, node) == 0) {
            Board.detach(node);
            if (!Board.hasValidChild(node)) {
                Board.setEnabled(true, navData);
            }
        } else if (1 == getValue(1, node) && Board.hasValidChild(node)) {
            if (1 == getValue(1, node)) {
                Board.refreshParent(node);
                handleKind(node);
                Board.setEnabled(true, panel);
                Board.setEnabled(false, navData);
                Board.activate((Node) node.slots[1]);
                setValue(1, 2, node);
            }
            if (2 == getValue(1, node)) {
                setFlagOnChild(true, node);
                setValue(1, 3, node);
            }
        } else if (4 == getValue(1, node)) {
            // Steps 0 and 1 both move to stage 5 with step 3.
            int step = getValue(0, node);
            if (step == 0) {

                setFlagOnChild(false, node);
                setValue(1, 5, node);
                setValue(0, 3, node);
                return true;
            }
            if (step == 1) {
                setFlagOnChild(false, node);
                setValue(1, 5, node);
                setValue(0, 3, node);
                return true;
            }

        } else {
            tick(x, y, node);
        }

        // Non-container nodes always report that they acted.
        return true;
    }

    public static int clampByLevel(byte level, Node node) {
        int segment;
        int min;
        int max;
        if (level == 0) {
            // Slot 2 holds factors scaled by 65536, so the shift drops the fraction; 0x8000 (one
            // half) times 300, shifted, gives 150. The product must fit in an int before the
            // shift.
            segment = ((int[]) node.slots[2])[level] * ((int[]) node.slots[3])[0] >> 16;
            min = 0;
            max = 500;
        } else if (level == 1) {
            segment = ((int[]) node.slots[2])[level] * (getValue(3, node) * 200) >> 16;
            min = -100 * clampByLevel(((byte) 0), node);
            max = 100 * clampByLevel(((byte) 0), node);
        } else {
            segment = ((int[]) node.slots[2])[level] * getValue(3, node) >> 16;
            min = 0;
            max = clampByLevel(((byte) 0), node);
        }

        // The sum is clamped to 0..500 for level 0, to plus or minus 100 times the level-0 result
        // for level 1, and to 0..level-0 result otherwise. Only level 0 does not recurse, so the
        // depth is at most two.
        int value = segment + ((int[]) node.slots[3])[level];
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        return value;
    }

    public static void paintCell(ImageDecoder layout, short x, short y, short srcX,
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
            int clipLeft = nodeX > left ? nodeX : left;
            int clipTop = nodeY > top ? nodeY : top;
            int clipRight = nodeX + Board.getShortAt(0, node) < left + width
                    ? nodeX + Board.getShortAt(0, node)
                    : left + width;
            int clipBottom = nodeY + node.mode < top + height ? nodeY + node.mode
                    : top + height;
            clipW = (short) (clipRight - clipLeft);
            clipH = (short) (clipBottom - clipTop);
            clipX = (short) clipLeft;
            clipY = (short) clipTop;
        }

        // An empty intersection draws nothing and leaves the clip unchanged.
        if (clipW <= 0) {
            return;
        }
        if (clipH <= 0) {
            return;
        }
        Image image = layout.image;
        setClip(clipX, clipY, clipW, clipH, node);
        ((Graphics) node.slots[2]).drawImage(image,
                clipX - (srcX + (clipX - left)),
                clipY - (srcY + (clipY - top)), Graphics.TOP | Graphics.LEFT);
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
                        return true;
                    }
                }
                return false;
            case 17: return (Node) node.slots[3] != null && containsKind((Node) node.slots[3]);
            default: return (Node) node.slots[4] != null && containsKind((Node) node.slots[4]);
        }
    }

    public static boolean ensureTarget(Slot slot) {
        if (!(slot.pending != null)) {
            Node subtree = getFirst(getSharedChild());
            Node target = null;
            short startIndex = 0;
            // A random start rotates which candidate is tried first, and the modulo wraps the
            // scan. With no candidates the loop is skipped and the target stays null, so the
            // search runs again on the next call.
            startIndex = ((short[]) subtree.slots[4])[2] > 0
                    ? randomRange(((short) 0), (short) (((short[]) subtree.slots[4])[2] - 1))
                    : (short) 0;
            for (int i = 0; i < ((short[]) subtree.slots[4])[2] && target == null; i++) {
                Node candidate = ((Node[][]) subtree.slots[3])[2][(i + startIndex)
                        % ((short[]) subtree.slots[4])[2]];
                boolean hasRoom = false;
                if (Board.isIdle(candidate)) {
                    // Only passable candidates whose limit exceeds their second counter are taken.
                    if (computeLimit(candidate) > Board.getCapacity(candidate)) {
                        hasRoom = true;
                    }
                }
                if (hasRoom) {
                    target = candidate;
                }
            }

            if (target != null) {
                // The chosen target's alt value 1 counts how many slots claimed it.
                Board.setLevelAt(1, getExtra(1, target) + 1, target);
            }
            slot.pending = target;
        }
        return slot.pending != null;
    }

    public static void computeScroll(short[] result, Node node, boolean toEnd, Node container) {
        int deltaStartX = 0;
        int deltaStartY = 0;
        int deltaX = 0;
        int deltaY = 0;
        Node ancestor = Board.getParent(node);
        while (ancestor != null && ancestor != container) {
            deltaX += (xOf(ancestor) - Board.getShortAt(3, ancestor));
            deltaY += (Board.getTop(ancestor) - Board.getShortAt(4, ancestor));
            ancestor = Board.getParent(ancestor);
        }

        // When the chain ends before reaching the container, both results are 0.
        if (ancestor == null) {
            result[0] = (short) deltaStartX;
            result[1] = (short) deltaStartY;
            return;
        }

        deltaStartX += deltaX + (xOf(node) - Board.getShortAt(3, container));

        deltaStartY += deltaY + (Board.getTop(node) - Board.getShortAt(4, container));
        int deltaEndX = deltaStartX + (getWidth(node) - Board.getShortAt(0, container));
        int deltaEndY = deltaStartY + (Board.getY(node) - container.mode);
        boolean wider = getWidth(node) > Board.getShortAt(0, container);
        boolean taller = Board.getY(node) > container.mode;
        int scrollX = 0;
        int scrollY = 0;
        // Content that fits scrolls only when it sticks out. A positive end overflow overrides a
        // negative start because it is assigned second.
        if (!wider) {
            if (deltaStartX < 0) {
                scrollX = deltaStartX;
            }
            if (deltaEndX > 0) {
                scrollX = deltaEndX;
            }
        } else {
            // Content larger than the container aligns to its end when toEnd is set, otherwise to
            // its start.
            scrollX = toEnd ? deltaEndX : deltaStartX;
        }

        if (!taller) {
            if (deltaStartY < 0) {
                scrollY = deltaStartY;
            }
            if (deltaEndY > 0) {
                scrollY = deltaEndY;
            }
        } else {
            scrollY = toEnd ? deltaEndY : deltaStartY;
        }

        // Results are truncated to short.
        result[0] = (short) scrollX;
        result[1] = (short) scrollY;
    }

    public static void advanceTurn(Node node) {
        Node cell = Board.getPrimary(node);
        int tableScore = 0;
        Node table = (Node) cell.slots[0];
        tableScore = table.kind == 159 ? countActions(table) : computeTotal(table);
        addScore(tableScore, node);

        Node navStatusArea = secondaryOf(node);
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

	private static void refreshCycle(Node win) {
        if (Board.getMoreGamesMode(Board.game) == 0) {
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
            setFlag(false, animNode);
            Board.setEnabled(false, animNode);
            for (; curPos < total - 1; curPos++) {
                Board.setChild(curPos, Board.getChild(curPos + 1, cursor), cursor);
            }
            Board.setChild(total - 1, animNode, cursor);
        }

        short scale = getRemap(0, win);
        Board.layoutRow((Node) win.slots[7], 0, 7, scale != 0);
        Board.runChildOpcodes(win);
    }

    public static void linkUnder(Node item, Node label) {
        // Kind 153 forwards to the node in its slot 2, wrapped as kind 10, unless that node's slot
        // 4 already contains the item. The forwarding repeats until a node of another kind is
        // reached.
        if (label.kind != 153) {
            label.slots[4] = item;
            wrapText(label);
            if (Board.getShortAt(1, label) == 0) {
                computeCost(true, label);
            }

            short line;
            if (Board.getShortAt(3, label) >= Board.getShortAt(4, label) && Board.getShortAt(4, label) > 0) {
                line = (short) (Board.getShortAt(4, label) - 1);
            } else {
                line = 0;
            }

            Board.setShortAt(3, line, label);
            setDirty(true, current());
            return;
        }
        if (!equalsBytes((Node) ((Node) label.slots[2]).slots[4], item)) {
            Node parent = (Node) label.slots[2];
            linkUnder(new Node(item, 10), parent);
            syncState((Node) label.slots[1]);
        }
    }

    public static void refreshCounts(boolean skipBasic, Node grid) {
        int slotCount = getValue(3, grid);
        int totalCount = 0;
        int pendingCount = 0;
         int bit28Count = 0;

        int targetCount = 0;
        for (int i = 0; i < slotCount; i++) {
            Slot slot = ((Slot[])grid.slots[1])[i];
            totalCount += slot.value;

            if (slot.pending != null) ++pendingCount;
            if (hasBit(28, slot.node)) ++bit28Count;
            if (slot.target != null) ++targetCount;
        }

        // The counts array needs at least five entries: slot total, summed count, slots with a
        // target, slots without bit 28, slots with a link.
        int[] counts = (int[])grid.slots[3];
        counts[0] = slotCount;
        counts[1] = totalCount;
        counts[2] = pendingCount;
        counts[3] = slotCount - bit28Count;
        counts[4] = targetCount;

        int ratio1 = 0;
        int ratio2 = 0;
        // Percentages are truncated (3 of 7 gives 42), and slotCount of 0 leaves them at 0 instead of
        // dividing.
        if (slotCount > 0) {
            ratio1 = pendingCount * 100 / slotCount;
            ratio2 = counts[3] * 100 / slotCount;
        }

        // Unless skipBasic is set, stepToward moves from the stored value toward the new one
        // instead of jumping.
        if (!skipBasic) {
            ratio1 = Board.approach(getValue(2, grid), ratio1, grid);
            ratio2 = Board.approach(getValue(1, grid), ratio2, grid);
        }

        setValue(2, ratio1, grid);
        setValue(1, ratio2, grid);
    }
	public static void computeCost(boolean wrap, Node label) {
		Frame frame = (Frame)label.slots[3];
	    Node text = (Node)label.slots[4];
	    if((text == null) || (frame == null)) return; // something not properly set, abort
	    if(Board.getShortAt(1, label) == 0 || label.slots[5] != null) {
	    	// Short 4 must be at least 1, or storing into widths[0] fails.
	    	short[] widths = new short[Board.getShortAt(4, label)];
	    	widths[0] = (short)measureText(text, 0, Board.indexOfZero((byte[])text.slots[0]), wrap, frame);
	    	label.slots[6] = widths;
	    } else
	    	return;
	}

	private static void advanceTaskCounter(Slot slot) {
	    int gain = 0, bonus = 0;
	    Node pending = slot.pending;
	    if(isActive(pending)) {
	    	// Progress grows only on ticks when the countdown in value 2 is already at zero. Until
	    	// then it is decremented.
	    	if(getExtra(2, pending) > 0)
	    		Board.setLevelAt(2, getExtra(2, pending)-1, pending);
	    	else
	    		gain = 2;
	    } else
	    	gain = 0;
	    switch(levelOf(slot.value)) {
	    case 0: {
	    	break;
	    }
	    case 1: {
	    	break;
	    }
	    case 2: {
	    	break;
	    }
	    case 3: {
	    	break;
	    }
	    case 4: {
	    	bonus = 5;
	    	break;
	    }
	    case 5: {
	    	bonus = 10;
	    	break;
	    }
	    case 6: {
	    	bonus = 20;
	    	break;
	    }
	    }
	    slot.progress += gain + ((gain * bonus)/ 100);
	    Board.adjustValue(computeWidth(slot.pending), slot);
	}

	public static Node formatNumber(int number) {
		Node out = new Node(10);
		int rest = number;
		while(rest >= 1000) {
			Node group = new Node(rest % 1000, 10);
			// Pads each lower group with leading zeros to three digits, so a remainder of 5
			// becomes 005. The leading group below 1000 is never padded.
			while(Board.indexOfZero((byte[])group.slots[0]) < 3)
				insertByte(0, (byte)'0', group);
			Board.copyText(copyNode(out, group), out);
			insertByte(0, (byte)',', out);
			rest /= 1000;
		}
		Board.copyText(copyNode(out, new Node(rest, 10)), out);
		insertByte(0, (byte)'$', out);
		return out;
	}

	public static void resolveLink(Node preview) {
		Node map = (Node)preview.slots[1];
		Node cell = Board.findAt(getValue(0, preview), getValue(1, preview), map);
		preview.slots[2] = cell;
		if(((Node)preview.slots[2] != null) && isBusy((Node)preview.slots[2]))
			preview.slots[2] = null;
	}

	private static void initLayout(Node node) {
	    Node stage = getStage(current());
	    Node layer = Board.createLayer(Board.getCountAt(1, node), stage);
	    node.slots[9] = layer;
	    node.slots[10] = (Node)((Node)node.slots[9]).slots[1];
		for(int i = 0; i < Board.getCountAt(0, node); i++)
	      	prepareNode(((Node[])node.slots[8])[i]);
	}

	public static void releaseBuffer(Node node) {
		releaseLinks(node);
	    Node t = Board.getHeaderBlock(current());
	    t = (Node)t.slots[1];
	    if((Node)t.slots[2] != null) {
	    	Node stage = getStage(current());
	    	Board.markTree((Node)t.slots[2], stage);
			t.slots[2] = null;
	    }
	}

	public static void fillClippedRect(short x, short y, short width, short height, Node surface) {
		int right = surface.state + Board.getShortAt(0, surface);
		int bottom = surface.phase + surface.mode;
		// Width and height become right and bottom edges here, are intersected with the surface box,
		// and are turned back into sizes. A 100-wide rect at x 5 inside a 50-wide surface at x 10
		// comes out at x 10, width 50. With no overlap a size comes out zero or negative.
		width += x;
		height += y;
		if(surface.state > x) x = surface.state;
		if(surface.phase > y) y = surface.phase;
		if(right < width) width = (short)right;
		if(bottom < height) height = (short)bottom;
		width -= x;
		height -= y;
		setClip(x, y, width, height, surface);
		((Graphics)surface.slots[2]).fillRect(x, y, width, height);
	}

	/**
	 * Value 3 accumulates frames. Each call subtracts 4000 at most once, so 3990 plus 20 frames
	 * leaves 10 and returns true.
	 */
	public static boolean advanceClock(int nFrames, Node node) {
		if(Board.isVisibleNode(node)) {
			setValue(3, getValue(3, node) + nFrames, node);
			int ticksPassed = getValue(4, node) * nFrames;
			stepAgents(ticksPassed, Board.findOwner(node));
		  	if(getValue(3, node) >= 4000) {
				setValue(3, getValue(3, node) - 4000, node);
				Board.updateState(node);
				return true;
		  	}
		}
		return false;
	}

	// append child to the list of objects under parent
	public static void appendChild(Node child, Node parent) {
	    setValue(2, getValue(2, child) + 1, child); // increment count
	    if((Node)parent.slots[1] == null) { // if first child
	    	parent.slots[1] = child;
	    	parent.slots[2] = child;
	    } else {
	    	// The old tail must be read before slot 2 is overwritten. Each new child links back to
	    	// the previous tail, slot 1 of parent stays the head and slot 2 the tail.
	    	child.slots[1] = (Node)parent.slots[2];
	    	parent.slots[2] = child;
	    }
	    setValue(0, getValue(0, parent) + 1, parent);
	}

	public static void setState(byte flag, Node node) {
		if(node.kind != 30) {
			node.flag = flag;
			return;
		}
		node.flag = flag;
		setValue(2, 500, node);
		// step while the pending state stays unchanged
		boolean hadPending = Board.hasPendingChild(node);
		if(flag != 5) {
			// Runs at most one step, and not even that if the pending child changes first.
			for(int i = 0; i < 1 && hadPending == Board.hasPendingChild(node); i++)
				Board.moveCursor(flag, node);
		}
	}

	private static void refreshNode(Node subtree, Node node) {
		Board.setEnabled(false, node);
		setSize(getWidth((Node)node.slots[11]), Board.getY((Node)node.slots[11]), node);
	    Board.center((short)0, (short)0, getWidth(subtree), Board.getY(subtree), node);
	    Board.propagateUp(node, (Node)node.slots[11]);
	    Board.propagateUp(subtree, node);
	    for(int i = 0; i < Board.getCountAt(0, node); i++)
	    	runOpcode(((Node[])node.slots[8])[i]);
	}

	// returns true if the specified object is ready
	public static boolean isReady(Node node) {
		switch(node.kind) {
		case 52: {
			if(isActive((Node)node.slots[10]) && isReady((Node)node.slots[8]))
					return true;
			return false;
		}
		case 89: {
			return isReady((Node)node.slots[3]);
		}
		default: {
			if(((Table[])node.slots[1])[0] != null) 
				return true;
			return false;			
		}
		}
	}

	public static void writeByte(byte b, Node stream) {
		// Kind 31 writes directly at the offset in value 2. Other kinds send the byte through the
		// one-byte scratch buffer in slot 2.
		if(stream.kind == 31) {
			byte[] buffer = (byte[])stream.slots[1];
	        int offset = getValue(2, stream);
	        setValue(2, offset + 1, stream);
	        buffer[offset] = b;
	        stream.flag = 1;
		} else {
			((byte[])stream.slots[2])[0] = b;
			appendBytes((byte[])stream.slots[2], 1, stream);
		}
	}

	private static void detachChild(Node scene) {
	    Node buffer = getFirst(Board.getParent(Board.getCityState((Node)scene.slots[14])));
	    if(isFlagSet(buffer)) {
	      buffer.flag = 0;
	      commitLayout(buffer);
	    }
	    if((Node)scene.slots[10] != null) {
	      Board.removeChild((Node)scene.slots[10], scene);
	      releaseChildren((Node)scene.slots[10]);
	      scene.slots[10] = null;
	    }
	}

	public static String bytesToString(Node node) {
	    char[] chars = new char[Board.indexOfZero((byte[])node.slots[0])];
	    for(int i = 0; i < Board.indexOfZero((byte[])node.slots[0]); i++)
	    	chars[i] = (char)(((byte[])node.slots[0])[i] & 0xff);
	    return new String(chars);
	}

	// move to the front of its list
	public static void rotateNode(Node item) {
	    Node data = (Node)item.slots[2];
	    // Head and tail being the same node means there is nothing to move.
	    if((Node)data.slots[3] != (Node)data.slots[4]) {
	      unlinkNode(item, data);
	      item.slots[1] = (Node)data.slots[4];
	      data.slots[4] = item;
	    }
	    setDirty(true, current());
	}

	public static void registerItem(Node node) {
	    Node inv = (Node)current().slots[8];
	    // Vector.indexOf compares with equals, so an equal node counts as already present.
	    if(((Vector)inv.slots[1]).indexOf(node) >= 0) // don't add an item already in the list
	    	return;
	    ((Vector)inv.slots[1]).addElement(node);
	}

	public static int computeTotal(Node grid) {
	    int sum = 0;
	    for (int i = 0; i < getValue(3, grid); i++) {
	      Slot slot = ((Slot[])grid.slots[1])[i];
	      // Each slot's progress is drained to zero as it is counted, so a second call sees only
	      // progress added since.
	      int progress = slot.progress; slot.progress = 0;
	      sum += progress;
	    }
	    Node sysdata = primaryOf(Board.getCityState(getScene(current())));
	    // The total is scaled as a percentage and truncated: a sum of 250 at curve value 40 gives
	    // 100.
	    sum *= lookupCurveValue((byte)1, sysdata);
		sum /= 100;
		return sum;
	}

	// works inward from both ends, placing each end node on the way back
	private static void mergeRange(Node oldNode, Node newNode, int lengthDiff) {
		if(oldNode == newNode) return;
		int diff = lengthDiff;
		Node placed = null;
		if(lengthDiff <= 0) {
			broadcast(oldNode, -128, 0, oldNode);
			oldNode = Board.getParent(oldNode);
			diff++;
		}
		if(lengthDiff >= 0) {
			placed = newNode;
			newNode = Board.getParent(newNode);
			diff--;
		}
		mergeRange(oldNode, newNode, diff);
		if(placed != null)
			broadcast(placed, -128, 1, placed);
		return;
	}

	public static boolean equalsBytes(Node text, Node other) {
		int length = Board.indexOfZero((byte[])other.slots[0]);
		if(Board.indexOfZero((byte[])text.slots[0]) != length) return false;
		for(int i = 0; i < length; i++)
			if(((byte[])other.slots[0])[i] != ((byte[])text.slots[0])[i]) return false;
		return true;
	}

	public static int appendBytes(byte[] bytes, int len, Node stream) {
		// The target buffer must have room, or arraycopy throws.
		System.arraycopy(bytes, 0, (byte[])stream.slots[1], getValue(1, stream), len);
		setValue(1, getValue(1, stream) + len, stream);
	    // Value 1 is the write position. Values 2 and 3 follow it up as a high-water mark and
	    // never go down here.
	    if(getValue(1, stream) > getValue(2, stream)) {
	      setValue(2, getValue(1, stream), stream);
	      setValue(3, getValue(1, stream), stream);
	    }
	    return len;
	}

	private static void insertByte(int index, byte value, Node text) {
		int length = Board.indexOfZero((byte[])text.slots[0]);
	    if(index <= length) {
	    	// Capacity for one more character plus its terminator.
	    	ensureCapacity(length+1, text);
	      	// Starts at length+1 so the terminator moves up one place too. An index past the current
	      	// length leaves the content untouched.
	      	for(int i = length+1; i > index; i--)
	        	((byte[])text.slots[0])[i] = ((byte[])text.slots[0])[i-1];
	      	((byte[])text.slots[0])[index] = value;
	    }
	}

	public static void setParent(Node parent, Node child) {
		switch(child.kind) {
		case 171: {
			child.slots[4] = parent;
			break;
		}
		case 57: {
			child.slots[9] = parent;
			break;
		}
		case 89: {
			setParent(parent, (Node)child.slots[3]);
			break;
		}
		default: {
			child.slots[1] = parent;
			break;
		}
		}
	}

	private static void handleSignal(Node event, Node node) {
	    Node subEvent = nthChild(0, event);
	    if(Board.getShortAt(5, event) != 0) {
	      if(Board.getShortAt(6, event) != 0)
	        applyFrameState(1, subEvent);
	      else
	        applyFrameState(0, subEvent);
	    } else
	      applyFrameState(2, subEvent);
	}

	public static byte computeAngle(Node node) {
		if(node.kind != 159) return computeAngle((Node)node.slots[0]);
		Node buff = getFirst(getScene(current()));
		return (byte)valueAt(Board.getShortAt(0, node), 4, buff);
	}

	public static void setBounds(int[] vec, Node node) {
		int[] copy = new int[3];
		copy[0] = vec[0];
		copy[1] = vec[1];
		copy[2] = vec[2];
		short[] rect = Board.shortQuad((short)0, (short)0, (short)vec[0], (short)vec[1]);
		node.slots[1] = rect;
	}

	/**
	 * Java bytes are signed, so values above 127 arrive negative and fall through to 6. So do 31
	 * through 42.
	 */
	public static byte classifyChar(byte chr) {
	    if(0 <= chr && chr <= 27) return 0;
	    if((28 <= chr) && (chr <= 29) || ((44 <= chr) && (chr <= 94)))
	    	return 2;
	    if((30 <= chr) && (chr <= 30))
	    	return 1;
	    if((43 <= chr) && (chr <= 43))
	    	return 3;
	    return 6;
	}

	public static void readImageFields(Node source, Node node) {
		Board.readBounds(source,node);
		node.slots[3] = (ImageDecoder)Board.readNode((byte)-22, true, false, source);
		byte style = Board.readByte(source);
		Board.setShortAt(1, (short)((style & 1) != 0 ? 1 : 0), node);
		Board.setShortAt(2, (short)((style & 2) != 0 ? 1 : 0), node);
		return;
	}

	public static void updateEnabled(boolean on, Node node) {
		if(!isActive((Node)node.slots[13]) != on) {
		  Node subtree = Board.getSubtree((Node)node.slots[14]);
		  Node preview = secondaryOf(subtree);
		  preview.flag = 5;
		  Board.setFlag(on, node);
		}
	}

	public static void vibrate(int duration, Node node) {
		// Non-81 kinds store the length and queue themselves. Kind 81 vibrates only while its flag
		// is set.
		if(node.kind != 81) {
			Board.setShortAt(6, (short)1, node);
			Board.setCountAt(3, duration, node);
			registerItem(node);
		} else if(node.flag != 0) {
	        Display display = Display.getDisplay((simcitysocieties)Board.boss.slots[5]);
	        display.vibrate(duration);
			System.currentTimeMillis();
		}
	}

	private static void initDefaults(Node node) {
	    // The flag makes the preloading happen once.
	    if(node.flag == 0) {
	      Node stage = getStage(current());
	      Board.incrementTree(29, stage);
	      Board.incrementTree(28, stage);
	      Board.incrementTree(25, stage);
	      Board.incrementTree(19, stage);
	      Board.incrementTree(6, stage);
	      Board.incrementTree(7, stage);
	      Board.incrementTree(5, stage);
	      node.flag = 1;
		}
	}
	public static void refreshTarget(Node node) {
    	Board.next(node);
	    if(Board.getShortAt(5, (Node)node.slots[7]) != 0)
	    	((Node)node.slots[8]).slots[2] = (Node)node.slots[7];
	}

	public static void switchState(boolean on, Node node) {
		boolean state = isActive((Node)node.slots[14]);
		// The old node is disabled before the swap and its enabled state is carried over to the
		// new one.
		Board.setEnabled(false, (Node)node.slots[14]);
		node.slots[14] = (on) ? (Node)node.slots[15] : (Node)node.slots[16];
		Board.setEnabled(state, (Node)node.slots[14]);
	}
	/**
	 * Slot 4 of parent is the head and slot 3 the tail. A removed last node hands the tail to prev,
	 * and a removed first node hands the head to its successor.
	 */
	public static void unlinkNode(Node child, Node parent) {
		Node next = (Node)child.slots[1]; // next
		Node prev = Board.findPrevious(child, parent);
		if(next == null)
			parent.slots[3] = prev;
		if(prev != null)
			prev.slots[1] = next;
		else
			parent.slots[4] = next;
		child.slots[1] = null;
		setDirty(true, current());
	}

	private static void applyRecord(Node node) {
	    Node parent = (Node)((Node)((Node)node.slots[1]).slots[13]).slots[17];
	    setParent(parent, (Node)node.slots[2]);
	    setValue(1, 3, node);
	}

	private static void resetSlot(Node node) {
	    Board.setShortAt(0, (short)16, (Node)node.slots[3]);
	    Node link = (Node)node.slots[5];
	    link.slots[2] = null;
	    link.mode = 0;
	    resolveLink(link);
	}

	public static void incrementCount(int index, Node node) {
		Node[] children = (Node[])node.slots[2];
		byte[] counts = (byte[])children[0].slots[0];
		counts[index]++;
	}

	public static void addScore(int amount, Node node) {
	    int score = getValue(0, node);
	    // Larger scores earn less: at 45000 an amount of 100 adds only 50. The integer division
	    // can reduce small amounts to 0.
	    if(score >= 60000)
	      amount = amount * 25 / 100;
	    else if(score >= 40000)
	      amount = amount * 50 / 100;
	    else if(score >= 20000)
	      amount = amount * 75 / 100;
		setValue(0, getValue(0, node) + amount, node);
	    score = 99999;
	    // The score is capped at 99999.
	    if(99999 < getValue(0, node))
	      score = 99999;
	    else
	      score = getValue(0, node);
	    setValue(0, score, node);
	}

	public static boolean allChildrenDone(Node node) {
	    boolean allDone = ((Node)node.slots[4] != null) && isPure((Node)node.slots[4]);
	    for(int i = 0; i < getValue(0, node); i++)
	      if(!isPure(((Node[])node.slots[2])[i])) {
	        allDone = false;
	        break;
	      }
	    return allDone;
	}

	private static int countMatches(byte phase, Node node) {
	    int count = 0;
	    for(int i = 0; i < 3; i++)
	    	for(int j = 0; j < ((short[])node.slots[4])[i]; j++)
	    		if((byte)((Node[][])node.slots[3])[i][j].phase == phase)
	    			count++;
	    return count;
	}

	private static void dispatchEvent(Node event, int length, Node node) {
		if(event instanceof Node && Board.isLinked(event.kind, (short)26)) {
	    	byte eventstyle = (byte)Board.getShortAt(2, event);
	    	if(eventstyle == -5 || eventstyle == -6)
	    		handleSignal(event, node);
	    	else if(eventstyle == -4 || eventstyle == -7)
      			handleSignal(event, node);
		}
	}

	public static boolean hasPending(Node node) {
	    if(node.kind != 31) {
	      boolean hasPending = false;
	      for(int i = 0; i < getValue(0, node); i++)
	        hasPending = hasPending(((Node[])node.slots[2])[i]) || hasPending;
	      return hasPending;
	    }
		return (node.flag != 0);
	}

	private static boolean isFinished(Node node) {
	    boolean allComplete = true;
    	for(int i = 0; i < Board.getCountAt(0, node); i++)
    		if(!isPure(((Node[])node.slots[8])[i])) {
    			allComplete = false;
    			break;
    		}
	    if(allComplete && ((Node)node.slots[10] != null) && isPure((Node)node.slots[10]))
	    	return true;
		return false;
	}

	private static void clearEntry(byte index, Node node) {
	    if(node.kind != 17) {
	      int[] flags = (int[])node.slots[2];
	      flags[index] = 0;
	    } else {
	      int[] flags = (int[])node.slots[4];
	      flags[index] = 0;
	    }
	}

	/**
	 * Standard CRC-32 with the reflected polynomial 0xEDB88320, preset and final XOR of
	 * 0xFFFFFFFF. The table is rebuilt on every call. crc never exceeds 32 bits, so the signed
	 * shifts act as unsigned ones.
	 */
	public static long computeCrc32(byte[] buf, int off, int len) {
	  int i, j;
	  long crc;

	  long[] crc_table = new long[256];

	  for (i = 0; i < 256; i++) {
	    crc = i;
	    for (j = 0; j < 8; j++) {
	      if ((crc & 1L) != 0L)
	        crc = 0xEDB88320L ^ (crc >> 1);
	      else
	        crc >>= 1;
	   }
	   crc_table[i] = crc;
	  }

	  crc = 0xFFFFFFFFL;

	  for (i = 0; i < len; i++) {
	    // A negative byte sign-extends to a negative long, but the mask keeps only the low 8 bits
	    // of the XOR, so the table index is always 0..255.
	    crc = crc_table[(int)(crc ^ buf[i + off]) & 255] ^ (crc >> 8);
	  }

	  return crc ^ 0xFFFFFFFFL;
	}

	public static void removeNode(Node node) {
		Node next = (Node)node.slots[1];
		Node previous = (Node)node.slots[0];
		// The next node must be non-null, while the previous one may be null.
		next.slots[0] = previous;
		if(previous != null)
			previous.slots[1] = next;
		node.slots[1] = null;
		node.slots[0] = null;
		return;
	}

	// grows the buffer to a multiple of 16 and copies the zero-terminated content
	private static void ensureCapacity(int length, Node node) {
		if(length + 1 > getCapacity(node)) {
			Object[] slots = node.slots;
			byte[] old = (byte[])node.slots[0];
			// Rounds up past length+1 to the next multiple of 16, so there is always spare room:
			// length 14 gives 16 bytes, length 15 or 16 gives 32.
			slots[0] = new byte[(((((length+1) >> 4)+1)<<4))];
			byte[] copy = (byte[])node.slots[0];
		    int j = 0;
		    // The old buffer must hold a zero terminator, since copying stops only there.
		    while(true) {
		    	byte c = old[j];
		    	copy[j] = c;
		    	if (c == 0) return;
		    	j++;
		    }
		}
	}

	// sets whether the object is active or not
	public static void setActive(boolean active, Node node) {
		// Acts only on a real change, so tryPlace is not repeated for the same state.
		if((active ? 1 : 0) != Board.getShortAt(5, node)) {
			Board.setShortAt(5, (short)(active ? 1 : 0), node);
			broadcast(node, -126, active ? 1 : 0, node);
			if(Board.getShortAt(5, node) == 0 && Board.needsRefresh(node))
				setFlag(false, node);
		}
	}

	public static int measure(Node text, Frame frame) {
		return measureText(text, 0, Board.indexOfZero((byte[])text.slots[0]), true, frame);
	}

	private static void updateSlots(Node node) {
	    if(node.kind != 99)
	      for(int i = 0; i < getValue(0, node); i++)
	    	  updateFlags(false, ((Node[])node.slots[2])[i]);
	    else
	      setValue(1, 0, node);
	}

	public static void commitLayout(Node node) {
		updateSlots((Node)node.slots[2]);
		Board.insertSorted((Node)node.slots[2],
      		(byte)node.state,
      		node.flag != 0, node.phase, node);
	}

	public static void clearChildren(Node node) {
	    for(int i = 0; i < 3; i++)
	      for(int j = 0; j < ((short[])node.slots[4])[i]; j++) {
	        Node child = ((Node[][])node.slots[3])[i][j];
	        if(child.kind != 159)
	          Board.spendRemaining(child);
	        else
	          clearChildren(child);
	      }
	}

	public static void placeItem(Node text, Node info) {
		Node box = ((Node[])info.slots[26])[1];
		linkUnder(text, box);
		Board.updateAlign(box);
		setSize((short)measure(text, (Frame)box.slots[3]), Board.getY(box), box);
	}

	// first enabled page whose linked node matches the one in slot 9, else the first page
	private static Node findSlot(Node panel) {
		Node[] pages = (Node[])panel.slots[6];
		for(int i = 0; i < Board.getScoreAt(1, panel); i++) {
			if(isActive(pages[i])) {
				Node owner = (Node)panel.slots[9];
				if(isAncestor(owner, Board.getParent(pages[i])))
					return pages[i];
			}
		}
	    return pages[0];
	}

	public static int scaleHorizontal(int x, int y, Node node) {
	   // The product is shifted right 16 bits: a factor of 65536 with x=1, y=1 gives 8-2 = 6.
	   return ((((int[])node.slots[3])[0])*((y<<3) - (x<<1)))>>16;
	}

	public static Node appendString(byte[] bytes, Node node) {
		ensureCapacity(Board.indexOfZero((byte[])node.slots[0]) + Board.indexOfZero(bytes), node);
		byte[] content = (byte[])node.slots[0];
		// The count is one past the length of bytes, which covers its terminator.
		Board.copyString(content, bytes, Board.indexOfZero(content), 0, Board.indexOfZero(bytes)+1);
		return node;
	}

	public static int scaleVertical(int x, int y, Node node) {
	   // A factor of 32768 with x=2, y=3 gives (12+16)/2 = 14.
	   return ((((int[])node.slots[3])[0])*((y <<2)+(x <<3)))>>16;
	}

	public static void resetState(Node node) {
		switch(node.kind) {
		case 28:
			break;
		case 9: {
			node.flag = 0;
			Board.setEnabled(true, (Node)node.slots[0]);
			Board.removeFromList(node);
			break;
		}
		default: {
			node.flag = 0;
			break;
		}
		}
	}
	    
	public static void updateFlags(boolean invert, Node node) {
		boolean flag = false;
		// Flag is sticky: it stays set once set, and is also raised when the previous mode was 1
		// and this call does not invert.
		if((node.mode == 1) && (!invert))
			flag = true;
		flag = flag || (node.flag != 0);
		node.flag = (short)(flag ? 1 : 0);
		node.mode = (short)(invert ? 1 : 0);
	}

	public static void checkDirty(Node node) {
		if(node.kind != 4) return;
		// Wraps again only when wrapping is on and the cached width in short 5 differs from the
		// current one.
		if((Board.getShortAt(1, node) != 0)
			&& (Board.getShortAt(5, node) != getWidth(node)))
			wrapText(node);
		return;
	}

	public static int clampValue(short key, Node catalog) {
		int level = valueAt(key, 6, catalog);
		if(Board.hasFieldValue(key, (byte)1, catalog) && Board.isNegative(key, catalog)) {
			int limit = 3;
			// In the qualifying region the level is clamped to 1..3, so 5 becomes 3 and 0 becomes
			// 1.
			level = (limit < level) ? limit : level;
			limit = 1;
			level =  (limit > level) ? limit : level;
		}
		return level;
	}

	// remove all the links from a node
	public static void clearLinks(Node node) {
		((short[])node.slots[4])[0] = 0;
	    if((Node)node.slots[5] != null) {
	      // Recurses down the slot 5 chain, one level per linked node.
	      clearLinks((Node)node.slots[5]);
	      node.slots[5] = null;
	    }
	}

    /**
     * One extra byte holds the zero terminator written after the copy.
     */
    public static void setBytes(byte[] source, int offset, int length, Node node) {
        node.slots[0] = null;
        node.slots[0] = new byte[length + 1];
        Board.copyString((byte[]) node.slots[0], source, 0, offset, length);
        ((byte[]) node.slots[0])[getCapacity(node) - 1] = 0;
    }

    /**
     * Type 63 keeps its data in slot 1, and every other type in slot 3.
     */
    public static boolean hasData(Node node) {
        if (node.kind != 63) {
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
        Board.setEnabled(false, current());
        target.slots[1] = primary;
        target.slots[3] = secondary;
        target.slots[0] = null;
        registerItem((Node) target.slots[4]);
    }

    public static void initSlots(Node node) {
        node.slots[0] = new Node(111);
        node.slots[1] = new Node(90);
        node.slots[2] = new Node(13);
    }

    public static void attachBoth(Node node, Node source) {
        linkUnder(node, (Node) source.slots[1]);
        linkUnder(node, (Node) source.slots[2]);
    }

    /**
     * Extra 0 is zeroed first, so only mode 2 leaves a nonzero value in it.
     */
    public static void changeMode(byte mode, Node node) {
        Board.setLevelAt(0, 0, node);
        node.phase = mode;
        if (2 == mode) {
            Board.setLevelAt(0, getValue(1, Board.getPrimary(getScene(current()))), node);
        }
    }

    public static void placeFirst(short y, Node node) {
        Node first = nthChild(0, (Node) node.slots[7]);
        setPosition(firstVariant(node), y, first);
        clampPosition(node);
    }

    public static void resetAll(Node node) {
        if (node.kind != 103) {
            node.flag = 0;
            setValue(0, 0, node);
            refreshCounts(false, node);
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
            linkUnder(new Node(fromString(""), 10), node);
        }
        Board.setEnabled(enabled, (Node) node.slots[0]);
        changeMode((byte) mode, (Node) node.slots[0]);
    }

    public static int readInto(Node node, int length, byte[] buffer, int offset) {
        Board.readFully(buffer, offset, length, (Node) node.slots[2]);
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
        if (node.kind != 70) {
            setPanelSelected(selected, (Node) node.slots[1]);
            return;
        }
        Board.setEnabled(selected, ((Node[]) node.slots[2])[1]);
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
        int seed = getValue(0, Board.boss) * 214013 + 2531011;
        setValue(0, seed, Board.boss);
        return (short) (min + (seed >> 16 & 0x7fff) % (max - min + 1));
    }

    /**
     * Created once and kept in root slot 3, so later calls return the same cache.
     */
    public static Node getCache() {
        if (Board.boss.slots[3] == null) {
            Node cache = new Node(81);
            Board.boss.slots[3] = cache;
        }
        return (Node) Board.boss.slots[3];
    }

    public static void applyClip(Node node) {
        if (node.kind != 46) {
            return;
        }
        setClip(node.state, node.phase, Board.getShortAt(0, node), node.mode, node);
    }

    public static Node copyNode(Node node, Node source) {
        byte[] data = (byte[]) node.slots[0];
        Node copy = new Node((byte[]) source.slots[0]);
        appendString(data, copy);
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
        short type = node.kind;
        if (type != 158 && type != 65) {
            if ((byte) node.phase != 2 && (byte) node.phase != 3) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean containsTarget(Node node) {
        Node target = primaryOf(Board.findOwner((Node) node.slots[2]));
        return Board.containsPoint(getX(target), getY(target), node);
    }

    /**
     * Rows are 8 cells wide, and both coordinates are shifted by the offset minus one. Shift binds
     * looser than subtraction, so the row difference is multiplied by 8. Example: height 3, offset
     * 1 and flag 5 give 29.
     */
    public static int cellIndex(Node node) {
        return (node.mode - (Board.getSize(node) - 1) << 3) + (node.flag - (Board.getSize(node) - 1));
    }

    private static int lookupOffset(byte delta, Node node) {
        return valueAt(node.state, 7 + delta, (Node) node.slots[3]);
    }

    /**
     * Type 103 nodes forward to the session (slot 2) of their scene in slot 2, and recursion ends
     * at the first other type.
     */
    public static Node primaryOf(Node node) {
        if (node.kind != 103) {
            return (Node) node.slots[1];
        }
        return primaryOf(Board.getPrimary((Node) node.slots[2]));
    }

    /**
     * Same forwarding for type 103 as primaryOf, but reads slot 5.
     */
    public static Node secondaryOf(Node node) {
        if (node.kind != 103) {
            return (Node) node.slots[5];
        }
        return secondaryOf(Board.getPrimary((Node) node.slots[2]));
    }

    public static Node contentOf(Node node) {
        if (node.kind != 107) {
            return (Node) node.slots[5];
        }
        return (Node) node.slots[2];
    }

    public static byte[] readBlock(int length, Node node) {
        byte[] buffer = new byte[length];
        Board.readFully(buffer, 0, length, (Node) node.slots[2]);
        return buffer;
    }

    private static boolean needsLoad(Node node) {
        if (node.slots[0] == null && (hasData(node) || node.slots[3] != null)) {
            return true;
        }
        return false;
    }

    public static Node resolveTarget(Node node) {
        if (node.kind != 118) {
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
        String name = bytesToString(node);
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
        return (byte) valueAt(node.state, 0, (Node) node.slots[3]);
    }

    public static byte heightByte(Node node) {
        short type = node.kind;
        if (type != 36 && type != 28 && type != 75) {
            return (byte) node.mode;
        }
        return (byte) node.mode;
    }

    // Kind 147: a new turn has begun (phase back to 0 when the clock's count changed) and the
    // session (the scene's slot 2) is still at its first tick of it. Tick 147 then opens the
    // turn's popup in slot 17 and sets phase 1; tryRewrite takes no tag meanwhile.
    private static boolean isIdle(Node node) {
        if (node.phase == 0 && getValue(1, Board.getPrimary((Node) node.slots[14])) == 0) {
            return true;
        }
        return false;
    }

    public static void moveTo(int x, int y, int speed, boolean flag, Node node) {
        if (node.kind != 51) {
            if (node.mode == 0) {
                Board.scrollToTile(x, y, speed, flag, node);
            }
            return;
        }
        Board.scrollToTile(x, y, speed, flag, node);
    }

    public static boolean isFlagged(Node node) {
        if (node.kind != 124) {
            return isFlagged((Node) node.slots[1]);
        }
        return Board.getShortAt(5, node) != 0;
    }

    public static void addToCounter(byte index, int amount, Node node) {
        ((int[]) node.slots[5])[index] = ((int[]) node.slots[5])[index] + amount;
    }

    public static boolean isSoundOn(Node node) {
        if (node.kind != 3) {
            return isSoundOn(Board.getHeaderBlock(current()));
        }
        return node.flag != 0;
    }

    /**
     * Field 1 is the item count. Exactly the item at the index in field 0 ends up selected, and
     * the rest are deselected.
     */
    private static void updateSelection(Node node) {
        for (int index = 0; index < Board.getCountAt(1, node); index++) {
            Node item = ((Node[]) node.slots[7])[index];
            boolean selected;
            if (index == Board.getCountAt(0, node)) {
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
        if (Board.getShortAt(7, node) == 0) {
            Node overlay = (Node) node.slots[7];
            if (overlay != null) {
                broadcast(overlay, -116, -1, overlay);
            }
            Board.setShortAt(7, (short) 1, node);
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
        Board.setShortAt(0, width, node);
        node.mode = height;
        checkDirty(node);
        setDirty(true, current());
    }

    public static void setPosition(short x, short y, Node node) {
        setDirty(true, current());
        node.state = x;
        node.phase = y;
        checkDirty(node);
        setDirty(true, current());
    }

    public static boolean isActive(Node node) {
        if (node.kind != 34) {
            return node.flag != 0;
        }
        return node.flag != 0;
    }

    private static byte indexByte(Node node) {
        if (node.kind != 45) {
            return (byte) node.state;
        }
        return (byte) node.mode;
    }

    private static void toggleOff(byte index) {
        playSound(index, false, Board.getHeaderBlock(current()));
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
        if ((byte) node.mode == 4 && node.slots[5] != null && isPure((Node) node.slots[5])) {
            return true;
        }
        return false;
    }

    public static boolean isVibrationOn(Node node) {
        if (node.kind != 3) {
            return isVibrationOn(Board.getHeaderBlock(current()));
        }
        return Board.isIdle(getCache());
    }

    public static int primaryValue(Node node) {
        if (node.kind != 137) {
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
        tick(x, y, (Node) node.slots[5]);
        tick(x, y, (Node) node.slots[6]);
    }

    /**
     * Only tile 30 matches.
     */
    public static boolean isSpecialTile(int x, int y, Node node) {
        if (Board.isInRegion(x, y)) {
            byte tile = Board.getTile(x, y, node);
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
        Board.appendChild((Node) parent.slots[10], parent);
    }

    public static short firstCode(Node node) {
        return Board.getTop(nthChild(0, (Node) node.slots[7]));
    }

    public static void processActive(Node target, Node list) {
        for (Node item = (Node) list.slots[4]; item != null; item = (Node) item.slots[1]) {
            if (isActive(item)) {
                Board.drawObject(target, item);
            }
        }
    }

    private static short firstVariant(Node node) {
        return xOf(nthChild(0, (Node) node.slots[7]));
    }

    // The map cursor's (kind 30) column, and getY its row: while it holds a cell (slot 2) they
    // are the cell's (Board.getX, and the mode getHeight reads), otherwise its values 0 and 1.
    public static int getX(Node node) {
        if (Board.isAnchored(node)) {
            return Board.getX((Node) node.slots[2]);
        }
        return getValue(0, node);
    }

    private static int remaining(Node node) {
        int reserved = 0;
        if (isActive(Board.findOwner((Node) node.slots[4]))) {
            reserved = computeHeight(getLinked(node));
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
        return Board.shortQuad(node.state, node.phase, Board.getShortAt(0, node), node.mode);
    }

    public static void resetChildren(int count, Node node) {
        markUnset(node);
        node.slots[8] = null;
        Board.setCountAt(1, count, node);
        node.slots[8] = new Node[16];
    }

    /**
     * The target's count in extra slot 1 drops by one before the handle is detached and released.
     */
    public static void releaseHandle(Slot handle) {
        Node target = handle.pending;
        Board.setLevelAt(1, getExtra(1, target) - 1, target);
        handle.pending = null;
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
        for (int i = 0; i < Board.getCountAt(0, node); i++) {
            runOpcode(((Node[]) node.slots[8])[i]);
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

    public static void resetAndClearTargetBit(Node node) {
        Board.initGrid(node);
        Node target = (Node) node.slots[7];
        setBit(getValue(5, node), false, target);
    }

    public static void clearAll(Node node) {
        Board.createChild(node);
        ((short[]) node.slots[9])[0] = 0;
    }

    /**
     * Tiles 0 to 27 count as floor. Negative tiles do not.
     */
    public static boolean isFloor(int x, int y, Node node) {
        byte tile = Board.getTile(x, y, node);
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
        if (Board.isInRegion(x, y) && (Board.isCollapsed(node) || Board.isInRegion(x - Board.getItemCount(node) + 1, y - Board.getItemCount(node) + 1))) {
            return true;
        }
        return false;
    }

    private static void selectIndex(int index, Node node) {
        if (node.kind != 124) {
            changeSelection(index, node);
            return;
        }
        changeSelection(index, node);
        Board.setEnabled(false, node);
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
        Board.setBounds(kind, x, y, node);
        node.slots[3] = owner;
        node.phase = 0;
    }

    private static void decrementCounter(Node node) {
        setValue(2, getValue(2, node) - 1, node);
    }

    public static Node getLinked(Node node) {
        return (Node) node.slots[2];
    }

    public static void selectIn(int index, int value, Node node) {
        Board.selectItem(value, false, ((Node[]) node.slots[10])[index]);
    }

    /**
     * Reselecting the current index does nothing.
     */
    private static void changeSelection(int index, Node node) {
        if (index != Board.getCountAt(0, node)) {
            Board.setCountAt(0, index, node);
            updateSelection(node);
        }
    }

    public static void attachTarget(Node target, Node node) {
        setValue(0, 1, node);
        node.slots[5] = target;
        registerItem(node);
    }

    // Kind 144 label: drops the text attachTarget gave it (value 0 back to 0, slot 5 empty).
    public static void clear(Node node) {
        setValue(0, 0, node);
        node.slots[5] = null;
    }

    /**
     * The flag grid is stored row by row, 96 cells per row.
     */
    public static void setCellFlag(int x, int y, boolean value, Node node) {
        ((boolean[]) node.slots[1])[x + y * 96] = value;
    }

    public static void startWith(int value, Node node) {
        Board.initGrid(node);
        node.state = 1;
        setValue(5, value, node);
    }

    /**
     * Walks from node towards the root and stops at the first level where Board.dispatch or
     * handleEvent reports the event handled. Board.dispatch is tried first at each level.
     */
    public static void broadcast(Node source, int event, int argument, Node node) {
        do {
            if (Board.handleEvent(source, event, argument, node)) {
                return;
            }
            if (handleInput(source, event, argument, node)) {
                return;
            }
            node = Board.getParent(node);
        } while (node != null);
    }

    // A stage (kinds 7, 49, 79, 107, 120) that runs: visitSubtree's setFlagOnChild marks its mode
    // when it reaches stage 3. Not its flag, which the screen's tick takes (hasPendingChange).
    public static boolean isStageThree(Node node) {
        if (node.mode != 0 && 3 == getValue(1, node)) {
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
        return (short) (node.phase + node.mode - 1);
    }

    public static void resetPosition(Node node) {
        Board.initGrid(node);
        node.state = 2;
        node.phase = 1;
    }

    public static Node createDefault(short kind, Node node) {
        return Board.getEntry(kind, 36, node);
    }

    public static void setClip(int x, int y, int width, int height, Node node) {
        ((Graphics) node.slots[2]).setClip(x, y, width, height);
    }

    /**
     * Rejects indices past the end, negative indices and null entries.
     */
    public static boolean isValidIndex(int index) {
        if (Board.entries.size() <= index) {
            return false;
        }
        if (index < 0) {
            return false;
        }
        if (Board.entries.elementAt(index) == null) {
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

    public static int firstStat(Frame frame) {
        return frame.prefix.values[0];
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
        Board.setShortAt(6, (short) (dirty ? 1 : 0), node);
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
        Board.selectItem(bit, false, node);
    }

    private static Node getDetail(Node node) {
        return (Node) node.slots[17];
    }

    public static void markUnset(Node node) {
        setFlag(node);
        Board.setShortAt(2, (short) -1, node);
    }

    public static Node getStage(Node node) {
        return (Node) node.slots[15];
    }

    /**
     * The current node is whatever root slot 1 holds.
     */
    public static Node current() {
        return (Node) Board.boss.slots[1];
    }

    public static boolean isOverlayClosed(Node node) {
        return Board.getShortAt(7, node) != 0;
    }

    public static void rebind(Node target, Node node) {
        setFlag(node);
        bindTo(target, node);
        Board.commitNode(node);
    }

    public static void pushValue(int value, Node node) {
        Board.bindTo((byte) 0, new Node(value, 10), node);
    }

    public static boolean isFlagSet(Node node) {
        return node.flag != 0;
    }

    public static byte xByte(Node node) {
        return (byte) node.state;
    }

    public static boolean reachedLimit(Node node) {
        int limit = computeHeight(getLinked(node));
        if (getValue(0, node) >= limit) {
            return true;
        }
        return false;
    }

    public static void connect(Node node, Node other) {
        linkTo(other, node);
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
        for (level = 6; score < Board.getLevelValue((byte) 0, (byte) level); level--) {}
        return (byte) level;
    }

    public static int getHeight(Node node) {
        return node.mode;
    }

    public static short getWidth(Node node) {
        return Board.getShortAt(0, node);
    }

    private static int getSlotTwo(Node node) {
        return getValue(2, node);
    }

    private static int getSlotFour(Node node) {
        return getValue(4, node);
    }

    public static short getDepth(Node node) {
        return Board.getShortAt(1, node);
    }

    public static short xOf(Node node) {
        return node.state;
    }

    public static short idOf(Node node) {
        return Board.getY(node);
    }

    /**
     * Each frame takes 8 shorts, and entry 4 is read here. Example: frame 2 reads index 20.
     */
    public static short frameWidth(int frame, Table table) {
        return table.values[(frame << 3) + 4];
    }

    /**
     * Entry 5 of the frame's 8-short record: frame 2 reads index 21.
     */
    public static short frameHeight(int frame, Table table) {
        return table.values[(frame << 3) + 5];
    }

    public static byte ownerByte(Slot handle) {
        return Board.getByteAt(1, handle.node);
    }

    public static Node currentTarget() {
        return getLinked(Board.getPrimary(getScene(current())));
    }

    public static void clearSlot(Node node) {
        Board.setRemap(1, 0, node);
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
        for (; node != null; node = Board.getParent(node)) {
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

/**
 * Per-tick update logic dispatched on a node's kind; slots, values and counters are interpreted
 * separately for each kind.
 */

    /**
     * Advances one node by delta. Children get the same now, except the kind 62 timer and the
     * zero-time restarts in kind 122, while kind 132 substitutes its own scaled time.
     */
    public static void tick(int now, int delta, Node node) {
        switch (node.kind) {
            // These kinds only clear or hide themselves each tick.
            case 2:
            case 16:
            case 24:
            case 32:
            case 37:
            case 44:
            case 55:
            case 71:
            case 74:
            case 76:
            case 87:
            case 96:
            case 104:
            case 108:
            case 128:
            case 130:
            case 141:
            case 142:
            case 145:
            case 148:
            case 157:
            case 169:
                Board.clearOrHide(node);
                break;
            // These wrapper kinds forward the tick unchanged to slots[5].
            case 6:
            case 35:
            case 101:
            case 113:
            case 124:
            case 133:
                tick(now, delta, (Node) node.slots[5]);
                break;
            case 9:
                if (node.flag != 0) {
                    // With the flag set, a nonzero mode enables slot 0 and clears the mode. The
                    // next tick disables slot 0 and removes the node.
                    if (node.mode != 0) {
                        Board.setEnabled(true, (Node) node.slots[0]);
                        // Mode is nonzero here, so this always sets 0.
                        node.mode = node.mode == 0 ? (short) 1 : (short) 0;
                        break;
                    }
                    Board.setEnabled(false, (Node) node.slots[0]);
                    Board.removeFromList(node);
                }
                break;
            case 13:
                // Slot 0 holds the active target, 1 the target being loaded, 2 a queued
                // replacement, and 3 the loader of a finished switch.
                if (node.slots[3] != null) {
                    Node loader = (Node) node.slots[3];
                    // Counter 4 is promoted to 5 first, so both checks can run in the same tick.
                    if (Board.getValue(loader) == 4) {
                        Board.setValue(5, loader);
                    }
                    if (Board.getValue(loader) == 5) {
                        // A queued replacement releases the waiting target and takes its place.
                        if (node.slots[2] != null) {
                            decrementCounter((Node) node.slots[1]);
                            node.slots[1] = node.slots[2];
                            node.slots[2] = null;
                        }
                        Node next = (Node) node.slots[1];
                        Node overlay = (Node) current().slots[18];
                        // The loader is released only when nothing waits, the next target is
                        // loaded, or the overlay is active. Otherwise the overlay is enabled and
                        // the check repeats next tick.
                        if (next == null || isPure(next) || isActive(overlay)) {
                            Node finished = (Node) node.slots[3];
                            Board.propagateUp(null, finished);
                            Board.resetFields(finished);
                            Board.setValue(0, finished);
                            finished.slots[5] = null;
                            decrementCounter(finished);
                            node.slots[3] = null;
                        } else {
                            Board.setEnabled(true, overlay);
                        }
                    }
                }
                if (containsKind(node)) {
                    // A new target is advanced only while no loader from a previous switch
                    // remains.
                    boolean pending = node.slots[3] != null;
                    if (!pending) {
                        Node target = (Node) node.slots[1];
                        Node current = current();
                        // Counter steps the target through its loading stages 0..4
                        if (Board.getValue(target) == 0) {
                            // The zone flag is held at 1 while the zone is updated and cleared
                            // once the target is fixed up.
                            Node zone = getStage(current);
                            zone.flag = 1;
                            Node toggle = (Node) current().slots[23];
                            // A status other than 3 adds zone entries 2, 30 and 20; status 3
                            // removes them. Toggle mode records whether they are present, so
                            // repeated ticks never add or remove them twice.
                            if (xByte(target) != 3) {
                                if (toggle.mode == 0) {
                                    Node zoneRoot = getStage(current());
                                    Board.incrementTree(2, zoneRoot);
                                    Board.incrementTree(30, zoneRoot);
                                    Board.incrementTree(20, zoneRoot);
                                    toggle.mode = 1;
                                }
                            } else if (toggle.mode != 0) {
                                Node root = current();
                                Node rootZone = getStage(root);
                                Board.clearHandler(Board.getHeaderBlock(root));
                                Board.decrementCount(2, rootZone);
                                Node header = (Node) Board.getHeaderBlock(root).slots[1];
                                if (header.slots[1] != null) {
                                    Node destination = getStage(current());
                                    Board.markTree((Node) header.slots[1], destination);
                                    header.slots[1] = null;
                                }
                                Board.decrementCount(30, rootZone);
                                Board.decrementCount(20, rootZone);
                                toggle.mode = 0;
                            }
                            prepareNode(target);
                            Board.setValue(1, target);
                            zone.flag = 0;
                        }
                        // The stages are separate ifs, so a target can advance several stages in
                        // one tick; only stage 1 waits for the target to load.
                        if (Board.getValue(target) == 1 && isPure(target)) {
                            createChildNodes(target);
                            // The owner's slots[5] must point at the target before the opcode
                            // check and the state build.
                            contentOf(target).slots[5] = target;
                            Node owner = contentOf(target);
                            handleCommand(getOpcode(current()), owner);
                            Board.buildState(target);
                            Board.propagateUp(current(), target);
                            runOpcode(target);
                            Board.setValue(2, target);
                        }
                        if (Board.getValue(target) == 2) {
                            Board.setValue(3, target);
                            Board.setEnabled(false, (Node) current.slots[18]);
                        }
                        if (Board.getValue(target) == 3) {
                            initDefaults((Node) current.slots[23]);
                            node.slots[0] = target;
                            node.slots[1] = null;
                            Board.setValue(4, target);
                            // A queued target in slots[2] is attached to the new one. Without one,
                            // the key focus moves into the new target's focus list, by its kind.
                            if (node.slots[2] != null) {
                                install((Node) node.slots[2], target, node);
                                node.slots[2] = null;
                            } else {
                                switch (target.kind) {
                                    case 16:
                                    case 32:
                                    case 50:
                                    case 87:
                                    case 104:
                                    case 125:
                                    case 128:
                                        linkInto((Node) target.slots[5]);
                                        break;
                                    case 24:
                                    case 37:
                                    case 44:
                                    case 96:
                                    case 108:
                                        linkInto((Node) target.slots[5]);
                                        linkInto((Node) target.slots[7]);
                                        break;
                                    // This arms a kind 147 target, whose own tick stays idle while
                                    // this value is 0.
                                    case 147:
                                        linkInto((Node) target.slots[5]);
                                        ((short[]) target.slots[8])[0] = 1;
                                        break;
                                    default:
                                        {
                                            Node parent = (Node) target.slots[7];
                                            linkInto(Board.getChild(getValue(5, target), parent));
                                            break;
                                        }
                                }
                            }
                        }
                    }
                }
                // Slot 4 leaves the list whenever the node is not ready to run, even in the middle
                // of a load.
                if (!isReadyToRun(node)) {
                    Board.removeFromList((Node) node.slots[4]);
                }
                break;
            case 25:
                // A value 0 of 7 with the flag clear accumulates delta in value 1. At 3000 the
                // flag is set and values 2 and 3 restart; at delta 50 that takes 60 ticks.
                if (getValue(0, node) == 7 && node.flag == 0) {
                    setValue(1, getValue(1, node) + delta, node);
                    if (getValue(1, node) >= 3000) {
                        node.flag = 1;
                        setValue(3, 0, node);
                        setValue(2, 0, node);
                        break;
                    }
                } else {
                    // Any other value 0 with the flag clear removes slot 1 from the list. With the
                    // flag set, value 2 runs up to 3000 before resetInner.
                    if (getValue(0, node) != 7 && node.flag == 0) {
                        Board.removeFromList((Node) node.slots[1]);
                        break;
                    }
                    setValue(2, getValue(2, node) + delta, node);
                    if (getValue(2, node) >= 3000) {
                        Board.resetAll(node);
                    }
                }
                break;
            case 50:
            case 125:
                Board.clearOrHide(node);
                // Value 5 counts down by delta and is clamped to 0 before the -106 opcode is
                // emitted.
                setValue(5, getValue(5, node) - delta, node);
                if (getValue(5, node) <= 0) {
                    Board.removeFromList((Node) node.slots[5]);
                    setValue(5, 0, node);
                    handleCommand(-106, (Node) current().slots[14]);
                }
                break;
            case 52:
                if (isPure((Node) node.slots[8])) {
                    setBoth(now, delta, node);
                }
                setDirty(true, current());
                if (Board.getShortAt(7, node) != 0) {
                    Node current = current();
                    Node screen = Board.getCityState(getScene(current));
                    Node panel = (Node) screen.slots[3];
                    Node cursor = (Node) node.slots[7];
                    if (Board.isVisibleNode(screen) && panel.slots[2] != null && heightByte((Node) panel.slots[2]) == 0) {
                        // Short 6 latches the selection so cursor setup and vibration happen once
                        // while the screen stays eligible. It resets when the conditions fail.
                        if (Board.getShortAt(6, node) == 0) {
                            Board.setShortAt(6, (short) 1, node);
                            if (1 != (byte) cursor.state) {
                                cursor.state = 1;
                                setValue(6, 0, cursor);
                            }
                            Node buffer = getFirst(Board.getPrimary(screen));
                            // Find the first entry in the three rows whose phase is 1
                            Node selected = null;
                            search:
                            for (int row = 0; row < 3; row++) {
                                // Short array slot 4 gives the used length of each row; entries
                                // past it are not read.
                                short count = ((short[]) buffer.slots[4])[row];
                                for (int column = 0; column < count; column++) {
                                    if ((byte) ((Node[][]) buffer.slots[3])[row][column].phase == 1) {
                                        selected = ((Node[][]) buffer.slots[3])[row][column];
                                        // The labelled break leaves both loops at the first match,
                                        // so the earliest row wins.
                                        break search;
                                    }
                                }
                            }
                            if (selected != null) {
                                moveTo(Board.getX(selected), getHeight(selected), Board.getSize(selected), true, cursor);
                                cursor.mode = 1;
                            }
                            Node header = Board.getHeaderBlock(current);
                            if (isVibrationOn(header)) {
                                if (isVibrationOn(header)) {
                                    vibrate(1000, getCache());
                                }
                            }
                        }
                    } else {
                        Board.setShortAt(6, (short) 0, node);
                        cursor.state = 0;
                    }
                    refreshFocusState(node);
                    if (Board.updateAnimation(delta, (Node) node.slots[7])) {
                        setDirty(true, current());
                        setDirty(true, current());
                        Board.activate(node);
                    }
                }
                break;
            case 54:
            case 73:
            case 82:
            case 131:
            case 160:
                {
                    Node linked = Board.getParent(node);
                    // Without a linked node, the extent stays unchanged.
                    if (linked != null) {
                        short[] pair = pair(getWidth(linked), Board.getY(linked));
                        setSize(pair[0], pair[1], node);
                    }
                    break;
                }
            case 61:
            case 77:
                // Short 6 is the phase. States 0 and 1 count down the start delay in count 3,
                // state 2 steps repeatedly, and any other value does nothing.
                switch ((byte) Board.getShortAt(6, node)) {
                    case 0:
                    case 1:
                        if (Board.getCountAt(3, node) <= delta) {
                            Board.setShortAt(6, (short) 2, node);
                            break;
                        }
                        Board.setCountAt(3, Board.getCountAt(3, node) - delta, node);
                        return;
                    case 2:
                        break;
                    default:
                        return;
                }
                // Arriving here from state 0 or 1 means the delay ran out this tick. The same
                // delta is subtracted again, and the overshoot drives the stepping loop below.
                Board.setCountAt(3, Board.getCountAt(3, node) - delta, node);
                // Apply one step per elapsed interval
                while (Board.getCountAt(3, node) <= 0) {
                    int x = Board.getCountAt(0, node);
                    int y = Board.getCountAt(1, node);
                    // Each step offsets the current position once by count 0 and once by count 1.
                    Board.applyToChild((short) (x + firstVariant(node)), node);
                    placeFirst((short) (firstCode(node) + y), node);
                    // Count 2 is the interval added back after each step. It must be positive or
                    // this loop never ends. Example: count 3 at 10, delta 50 and interval 20 give
                    // 10 - 50 = -40; steps at -40, -20 and 0 leave 20, so three steps are applied.
                    Board.setCountAt(3, Board.getCountAt(3, node) + Board.getCountAt(2, node), node);
                }
                break;
            case 62:
                {
                    Node timer = (Node) node.slots[3];
                    // The timer is ticked with now set to 0; only delta reaches it.
                    tick(0, delta, timer);
                    // A value 1 of -1 disables the threshold. A negative value 1 on the timer
                    // counts as stopped and never fires.
                    if (-1 != getValue(1, node)) {
                        boolean stopped = getValue(1, timer) < 0;
                        if (!stopped && getValue(2, timer) >= getValue(1, node)) {
                            reflowNode(node);
                            if (node.slots[1] != null) {
                                Node listener = (Node) node.slots[1];
                                broadcast(null, 1, getValue(0, node), listener);
                            }
                        }
                    }
                    break;
                }
            case 67:
                setBoth(now, delta, node);
                break;
            case 70:
                refreshSelection(node);
                // Slot 0 must hold at least four non-null nodes, and exactly the first four are
                // ticked.
                for (int index = 0; index < 4; index++) {
                    tick(now, delta, ((Node[]) node.slots[0])[index]);
                }
                break;
            case 110:
                if (isPure((Node) node.slots[1])) {
                    int adjusted = primaryValue(Board.getCityState(getScene(current())));
                    // Values 0, 1 and 2 cache what is shown. Each is reloaded, with resources
                    // released, only when its source changes.
                    if (adjusted != getValue(0, node)) {
                        Node target = (Node) ((Node) node.slots[1]).slots[10];
                        linkUnder(formatNumber(adjusted), target);
                        setValue(0, adjusted, node);
                        Board.finishGuards((Node) node.slots[1]);
                    }
                    Node source = Board.getCityState(getScene(current()));
                    // Twelve frames cycle with the count, so count 27 shows frame 3. The count
                    // must not be negative.
                    int frame = getSlotTwo(source) % 12;
                    int index = getValue(1, source);
                    if (frame != getValue(2, node)) {
                        Node display = (Node) node.slots[1];
                        Node target = (Node) display.slots[11];
                        linkUnder(((Node[]) display.slots[9])[frame], target);
                        setValue(2, frame, node);
                        Board.finishGuards((Node) node.slots[1]);
                    }
                    if (index != getValue(1, node)) {
                        Board.updateBar(index, (Node) node.slots[1]);
                        setValue(1, index, node);
                        Board.finishGuards((Node) node.slots[1]);
                    }
                }
                break;
            case 120:
                setValue(3, getValue(3, node) - delta, node);
                // Value 3 counts down by delta and is clamped at 0 before the reset.
                if (getValue(3, node) <= 0) {
                    setValue(3, 0, node);
                    Board.resetState(node);
                }
                break;
            case 122:
                {
                    Node task = null;
                    if (node.slots[11] != null) {
                        task = (Node) node.slots[11];
                    }
                    // Kind 33 skips the staged work but still leaves the list once its flag is
                    // set.
                    if (task.kind != 33) {
                        Node current = current();
                        Node overlay = (Node) current.slots[18];
                        Node output = getPanel(current);
                        if (Board.getValue(task) == 0) {
                            prepareNode(overlay);
                            Board.setValue(1, task);
                        }
                        // Stage 0 can move to 1 in the same tick as stage 1's check, but stages 1
                        // and 2 are exclusive. Stage 3 is reached in the same tick that stage 2
                        // settles.
                        if (Board.getValue(task) == 1) {
                            if (isPure(overlay)) {
                                Board.setEnabled(true, overlay);
                                Board.setValue(2, task);
                            }
                        } else if (Board.getValue(task) == 2) {
                            Node match = (Node) current.slots[10];
                            Node left = (Node) match.slots[1];
                            Node right = (Node) match.slots[2];
                            // Match value 0 means: 3 starts a round, 2 runs it, 1 has a winner,
                            // and 0 ended without one.
                            if (getValue(0, match) == 3) {
                                // Each side restarts with value 1 set to 1 and value 2 set to 4.
                                // Its slots[1] child is then ticked with zero time so the new
                                // values apply at once.
                                resetValues(left);
                                setValue(1, 1, left);
                                setValue(2, 4, left);
                                tick(0, 0, (Node) left.slots[1]);
                                resetValues(right);
                                setValue(1, 1, right);
                                setValue(2, 4, right);
                                tick(0, 0, (Node) right.slots[1]);
                                setValue(0, 2, match);
                            }
                            if (getValue(0, match) == 2) {
                                int leftResult = getValue(2, left);
                                int rightResult = getValue(2, right);
                                // Result 4 on either side means undecided, so nothing changes this
                                // tick. Result 0 on either side ends the match with no winner.
                                if (leftResult != 4 && rightResult != 4) {
                                    if (leftResult != 0 && rightResult != 0) {
                                        // A decision needs both sides at 3 or either side at 2.
                                        // Otherwise, any side at 1 is restarted with value 1 set
                                        // to 2.
                                        if (leftResult == 3 && rightResult == 3 || leftResult == 2 || rightResult == 2) {
                                            Node first = (Node) match.slots[1];
                                            Node second = (Node) match.slots[2];
                                            Node winner = first;
                                            Node loser = second;
                                            int firstResult = getValue(2, first);
                                            int secondResult = getValue(2, second);
                                            // When both are at 3, the higher score wins and a tie
                                            // keeps the first side. First at 2 with second at 3
                                            // makes the second side the winner; every other
                                            // deciding mix keeps the first.
                                            if (firstResult == 3 && secondResult == 3) {
                                                if (getSlotFour(first) < getSlotFour(second)) {
                                                    winner = second;
                                                    loser = first;
                                                }
                                            } else if (firstResult == 2 && secondResult == 3) {
                                                winner = second;
                                                loser = first;
                                            }
                                            Board.copyText((Node) loser.slots[4], (Node) winner.slots[4]);
                                            match.slots[1] = winner;
                                            match.slots[2] = loser;
                                            match.slots[2] = null;
                                            setValue(0, 1, match);
                                        } else {
                                            if (leftResult == 1) {
                                                resetValues(left);
                                                setValue(1, 2, left);
                                                setValue(2, 4, left);
                                                tick(0, 0, (Node) left.slots[1]);
                                            }
                                            if (rightResult == 1) {
                                                resetValues(right);
                                                setValue(1, 2, right);
                                                setValue(2, 4, right);
                                                tick(0, 0, (Node) right.slots[1]);
                                            }
                                        }
                                    } else {
                                        setValue(0, 0, match);
                                    }
                                }
                            }
                            // Outcome 1 reads node 0 of the winner, now in match slot 1, into the
                            // output. Outcome 0 finishes with no link, and outcome 2 keeps the
                            // stage waiting.
                            int outcome = getValue(0, match);
                            if (outcome == 1) {
                                copyValues(Board.disableChild(0, (Node) ((Node) current.slots[10]).slots[1]), output);
                                Board.setValue(3, task);
                            } else if (outcome == 0) {
                                Board.setValue(3, task);
                            }
                        }
                        if (Board.getValue(task) == 3) {
                            resetNode((Node) current.slots[23]);
                            Board.handleCommand(-105, (Node) current.slots[14]);
                            task.flag = 1;
                        }
                    }
                    // Stage 3 sets the task flag, which removes this node and drops the task.
                    if (task.flag != 0) {
                        Board.removeFromList(node);
                        node.slots[11] = null;
                    }
                    break;
                }
            case 126:
                // Nothing runs until the node is loaded, so each mode step waits for it.
                if (isPure(node)) {
                    // Mode 0 goes to 3, which builds and runs this node directly. Mode 1 goes to
                    // 2, which compiles into slot 1 first. Both end by removing slot 3 from the
                    // list.
                    if (3 == (byte) node.mode) {
                        Board.buildState(node);
                        runOpcode(node);
                        Board.removeFromList((Node) node.slots[3]);
                        break;
                    }
                    if ((byte) node.mode == 0) {
                        Board.buildState((Node) node.slots[0]);
                        Board.buildState((Node) node.slots[1]);
                        // The flag chooses createLayout over a new kind 18 node for slot 2.
                        if (node.flag != 0) {
                            Board.createLayout(node);
                        } else {
                            node.slots[2] = new Node(node, true, 18);
                        }
                        prepareNode(node);
                        node.mode = 3;
                        break;
                    }
                    if (1 == (byte) node.mode) {
                        Board.buildState((Node) node.slots[0]);
                        Board.buildState((Node) node.slots[1]);
                        if (node.flag != 0) {
                            Board.createLayout(node);
                        } else {
                            node.slots[2] = new Node(node, true, 18);
                        }
                        prepareNode(node);
                        node.mode = 2;
                        break;
                    }
                    if (2 == (byte) node.mode) {
                        Board.buildState((Node) node.slots[2]);
                        Node destination = (Node) node.slots[1];
                        compileNode(getFirst(Board.getPrimary((Node) node.slots[2])), destination);
                        Node layout = (Node) node.slots[2];
                        if (node.flag == 0) {
                            runOpcode((Node) layout.slots[1]);
                            Board.updateState((byte) 0, layout);
                        }
                        // The flag is cleared only here, after it has chosen the layout path.
                        node.flag = 0;
                        node.mode = 4;
                        Board.removeFromList((Node) node.slots[3]);
                    }
                }
                break;
            case 132:
                {
                    // Scales the elapsed time by the node's rate and ticks every child
                    int step = delta;
                    // A nonzero mode or a zero rate pauses this node: value 2 does not advance and
                    // no child is ticked.
                    boolean paused = node.mode != 0 || getValue(1, node) == 0;
                    if (!paused) {
                        // An exact rate of 65536 skips the multiply and leaves the carried
                        // fraction in value 0 untouched.
                        boolean unscaled = getValue(1, node) == 65536;
                        if (!unscaled) {
                            // Rate value 1 is 16.16 fixed point, with 65536 meaning normal speed.
                            // The scaled delta plus the fraction carried in value 0 is split: the
                            // integer part becomes the child step and the remainder goes back to
                            // value 0, so no time is lost across ticks. Example: delta 33 at rate
                            // 32768 gives 1081344, which is a step of 16 with 32768 carried; the
                            // next such tick yields 17 and carries 0.
                            int scaled = (int) ((long) (delta << 16) * getValue(1, node) >> 16) + getValue(0, node);
                            setValue(0, scaled - ((step = scaled >> 16) << 16), node);
                        }
                        setValue(2, getValue(2, node) + step, node);
                        int elapsed = getValue(2, node);
                        // The loop re-reads the size on each pass, so children appended during a
                        // child's tick are still visited; this snapshot marks where they begin.
                        int size = ((Vector) node.slots[1]).size();
                        for (int index = 0; index < ((Vector) node.slots[1]).size(); index++) {
                            Node child = (Node) ((Vector) node.slots[1]).elementAt(index);
                            if (child != null) {
                                // Children added during this pass get no time yet
                                if (index >= size) {
                                    // Every later index is also past the snapshot, so step stays
                                    // zero for the rest of the pass.
                                    step = 0;
                                }
                                // Children receive the accumulated scaled time in value 2 as their
                                // now, not the caller's now.
                                tick(elapsed, step, child);
                            }
                        }
                    }
                    if (node.flag != 0) {
                        // Fill null holes with the last element
                        Vector children = (Vector) node.slots[1];
                        while (true) {
                            // The list shrinks by one on each pass, so the loop ends even when the
                            // moved last element is itself null. Element order is not kept.
                            int hole = children.indexOf(null);
                            if (hole == -1) {
                                break;
                            }
                            children.setElementAt((Node) children.elementAt(children.size() - 1), hole);
                            children.removeElementAt(children.size() - 1);
                        }
                        node.flag = 0;
                    }
                    break;
                }
            case 137:
                // Loads or saves the child nodes through a record store
                if (getValue(1, node) == 1) {
                    Node storeName = (Node) node.slots[4];
                    RecordStore store = null;
                    boolean exists = true;
                    try {
                        // Opening with create set to false throws when the store is absent, and
                        // that failure marks the store as missing.
                        store = RecordStore.openRecordStore(bytesToString(storeName), false);
                    } catch (Throwable error) {
                        exists = false;
                    }
                    try {
                        if (store != null) {
                            store.closeRecordStore();
                        }
                    } catch (Throwable error) {
                        exists = false;
                    }
                    if (exists) {
                        setValue(1, 3, node);
                        // Mode byte 0 is used on every path that reads afterwards; mode 1 is used
                        // only on the save path.
                        node.slots[3] = new Node((Node) node.slots[4], (byte) 0, Board.getItemCount(node), 63);
                    } else {
                        // Value 2 holds the outcome, and 1 means no store existed.
                        setValue(2, 1, node);
                        setValue(1, 0, node);
                        Board.removeFromList((Node) node.slots[1]);
                    }
                }
                if (getValue(1, node) == 2) {
                    setValue(1, 4, node);
                    node.slots[3] = new Node((Node) node.slots[4], (byte) 1, Board.getItemCount(node), 63);
                }
                if (getValue(1, node) == 3 && hasData((Node) node.slots[3])) {
                    setValue(1, 8, node);
                }
                if (getValue(1, node) == 8) {
                    if (((Node) node.slots[3]).flag != 0) {
                        // The record layout is a version int, then a save counter int, then value
                        // 0 nodes. These reads must stay in this order to match state 7.
                        int version = readInt((Node) node.slots[3]);
                        setValue(4, readInt((Node) node.slots[3]), node);
                        // A version that differs from value 3 discards the record and sets outcome
                        // 2 instead of loading the children.
                        if (version == getValue(3, node)) {
                            for (int index = 0; index < getValue(0, node); index++) {
                                copyValues((Node) node.slots[3], ((Node[]) node.slots[2])[index]);
                            }
                        } else {
                            resetValues(node);
                            setValue(2, 2, node);
                        }
                    } else {
                        resetValues(node);
                        setValue(2, 2, node);
                    }
                    Board.releaseBuffers((Node) node.slots[3]);
                    setValue(1, 6, node);
                }
                if (getValue(1, node) == 4 && hasData((Node) node.slots[3])) {
                    setValue(1, 7, node);
                }
                if (getValue(1, node) == 7) {
                    Node writer = (Node) node.slots[3];
                    Board.writeInt(getValue(3, node), writer);
                    Node counterWriter = (Node) node.slots[3];
                    // The save counter in value 4 grows by one per save and is written after the
                    // version.
                    int counter = getValue(4, node) + 1;
                    setValue(4, counter, node);
                    Board.writeInt(counter, counterWriter);
                    for (int index = 0; index < getValue(0, node); index++) {
                        Board.writeNode((Node) node.slots[3], ((Node[]) node.slots[2])[index]);
                    }
                    Board.releaseBuffers((Node) node.slots[3]);
                    setValue(1, 6, node);
                    node.slots[3] = null;
                    // The store is reopened for reading to check the write. If the reader's flag
                    // is zero, the store is deleted and the save ends idle with outcome 0.
                    node.slots[3] = new Node((Node) node.slots[4], (byte) 0, Board.getItemCount(node), 63);
                    short readable = ((Node) node.slots[3]).flag;
                    Board.releaseBuffers((Node) node.slots[3]);
                    if (readable == 0) {
                        Node storeName = (Node) node.slots[4];
                        try {
                            // A failed delete is ignored; the state is reset either way.
                            RecordStore.deleteRecordStore(bytesToString(storeName));
                        } catch (Throwable error) {
                        }
                        node.slots[3] = null;
                        setValue(2, 0, node);
                        setValue(1, 0, node);
                        Board.removeFromList((Node) node.slots[1]);
                    }
                }
                // State 6 ends once the stream's source is gone. Outcome 4 becomes 3 and the node
                // returns to idle.
                if (getValue(1, node) == 6 && !hasData((Node) node.slots[3])) {
                    if (getValue(2, node) == 4) {
                        setValue(2, 3, node);
                    }
                    node.slots[3] = null;
                    setValue(1, 0, node);
                    Board.removeFromList((Node) node.slots[1]);
                }
                break;
            case 138:
                if (!isFlagged(node)) {
                    // The countdown pauses while flag five is set.
                    setValue(1, getValue(1, node) - delta, node);
                    if (getValue(1, node) <= 0) {
                        Board.setExpanded(true, node);
                    }
                }
                break;
            case 139:
                {
                    Node root = getScene(current());
                    // The flag is recomputed every tick and is 1 while the root is incomplete,
                    // which selects a built preview instead of the root's subtree.
                    node.flag = !Board.isComplete(root) ? (short) 1 : (short) 0;
                    Node source = (Node) node.slots[1];
                    Node preview = (Node) node.slots[2];
                    Node frame = (Node) node.slots[5];
                    Node background = (Node) node.slots[3];
                    // Modes 1 to 4 take one tick each, except 3, which waits until all four parts
                    // are loaded.
                    switch ((byte) node.mode) {
                        case 1:
                            if (node.flag != 0) {
                                node.slots[2] = new Node(source, false, 167);
                            } else {
                                node.slots[2] = Board.getSubtree(root);
                            }
                            node.mode = 2;
                            break;
                        case 2:
                            prepareNode(source);
                            if (node.flag != 0) {
                                prepareNode(preview);
                            }
                            prepareNode(background);
                            prepareNode(frame);
                            node.mode = 3;
                            break;
                        case 3:
                            if (isPure(preview) && isPure(frame) && isPure(background) && isPure(source)) {
                                Board.buildState(source);
                                if (node.flag != 0) {
                                    Board.buildState(preview);
                                    compileNode(null, preview);
                                } else {
                                    Node cursor = BoardLogic.secondaryOf((Node) node.slots[2]);
                                    // Without a built preview, values 1 and 2 take the city
                                    // cursor's column and row.
                                    setValue(1, getX(cursor), node);
                                    setValue(2, getY(cursor), node);
                                    Board.reset(BoardLogic.secondaryOf(preview));
                                }
                                Board.buildState(background);
                                Board.buildState(frame);
                                Node bounds = BoardLogic.secondaryOf(preview);
                                Node target = (Node) node.slots[6];
                                moveTo(getX(bounds), getY(bounds), 1, true, target);
                                node.mode = 4;
                            }
                            break;
                        case 4:
                            Board.removeFromList((Node) node.slots[4]);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 147:
                {
                    int step = delta;
                    // This stays idle until the loader arms it by setting this short to 1.
                    if (((short[]) node.slots[8])[0] == 0) {
                        break;
                    }
                    // Delta is capped at 500 so one long frame cannot skip ahead; a delta of 1200
                    // advances by 500.
                    if (delta > 500) {
                        step = 500;
                    }
                    Node clockOwner = (Node) node.slots[14];
                    // When slot 15 reports done, slot 11 is flushed and the rest of the tick is
                    // skipped.
                    if (visitSubtree(now, step, (Node) node.slots[15])) {
                        Board.setFlag(true, node);
                        if (hasPendingChange((Node) node.slots[15])) {
                            Board.finishIfActive(false, (Node) node.slots[18]);
                            Board.activate((Node) node.slots[13]);
                        }
                        open((Node) node.slots[11]);
                        break;
                    }
                    tick(now, step, (Node) node.slots[11]);
                    Node clock = Board.getCityState(clockOwner);
                    if (isIdle(node)) {
                        node.slots[17] = new Node(node, (byte) 0, 120);
                        Board.appendChild((Node) node.slots[17], node);
                        node.phase = 1;
                        toggleOff((byte) 2);
                        positionComponents(node);
                    }
                    boolean remaining = getValue(0, (Node) node.slots[15]) > 0;
                    // This reads as (no time left and phase set) or clock flag set.
                    if (!remaining && node.phase != 0 || clock.flag != 0) {
                        if (clock.flag != 0) {
                            Board.refreshStats((Node) node.slots[11]);
                            node.phase = 1;
                            clock.flag = 0;
                        }
                        Board.setFlag(false, node);
                        if (isReady((Node) node.slots[13])) {
                            Board.refreshState((Node) node.slots[11]);
                        }
                    }
                    // The count is taken before the clock advances so that a change in it clears
                    // the phase.
                    int previousCount = getSlotTwo(clock);
                    if (advanceClock(step, (Node) clockOwner.slots[2])) {
                        if (getSlotTwo(clock) != previousCount) {
                            node.phase = 0;
                        }
                        Board.refreshStats((Node) node.slots[11]);
                    }
                    if (Board.updateAnimation(step, BoardLogic.secondaryOf(Board.getSubtree((Node) node.slots[14])))) {
                        Board.updateSelection(false, node);
                    }
                    Board.clearOrHide(node);
                    break;
                }
            default:
                break;
        }
    }

// Dispatcher for node opcodes and handling of input actions on nodes.

    /**
     * Dispatches on node.kind. Kinds 42, 94 and 105 do nothing, and unlisted kinds fall through to
     * tick.
     */
    public static void runOpcode(Node node) {
        switch (node.kind) {
            case 2:
                Board.refreshTitledScreen(node);
                return;
            case 6:
                {
                    Board.setBounds((short) 0, (short) 0, getWidth((Node) node.slots[13]), Board.getY((Node) node.slots[13]), node);
                    Node current = Board.getCityState(getScene(current()));
                    // The remainder keeps the index within 0..11 for non-negative values: 27 gives
                    // 3.
                    int index = getSlotTwo(current) % 12;
                    linkUnder(((Node[]) node.slots[9])[index], (Node) node.slots[11]);
                    Board.updateBar(getValue(1, current), node);
                    int adjusted = primaryValue(current);
                    Node target = (Node) node.slots[10];
                    linkUnder(formatNumber(adjusted), target);
                    return;
                }
            case 16:
                Board.runChildOpcodes(node);
                return;
            case 17:
                // Requires the int array in slots[5] to hold at least five entries.
                for (int i = 0; i < 5; i++) {
                    ((int[]) node.slots[5])[i] = 0;
                }
                return;
            case 24:
                Board.refreshView(node);
                return;
            case 32:
            case 128:
                Board.runChildOpcodes(node);
                return;
            case 37:
                Board.refreshView(node);
                attachTarget((Node) node.slots[8], (Node) node.slots[11]);
                setPanelSelected(((Node) node.slots[9]).flag != 0, (Node) node.slots[11]);
                return;
            case 42:
            case 94:
            case 105:
                return;
            case 44:
                Board.runChildOpcodes(node);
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
                    setValue(4, Board.getCapacity(Board.findOwner(getSharedChild())) * 10 / 100, node);
                    setValue(5, getValue(4, node) / 2, node);
                    node.flag = 3;
                    setValue(2, -8, node);
                    Node grid = getFirst(getSharedChild());
                    int count;
                    // count is 10 percent of the matching cells, rounded down: 47 matches give 4.
                    int wanted = count = countMatches((byte) 0, grid) * 10 / 100;
                    int total = countMatches((byte) 0, grid);
                    int remaining = total;
                    if (wanted > total) {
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
                            int pos = randomRange((short) 0, (short) (remaining - 1));
                            if (Board.isIdle(Board.pickNextSlot(order[pos], grid))) {
                                changeMode((byte) 1, Board.pickNextSlot(order[pos], grid));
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
                Board.runChildOpcodesAndUnmapKey25(node);
                registerItem((Node) node.slots[5]);
                playSound((byte) 0, false, Board.getHeaderBlock(current()));
                return;
            case 52:
                {
                    // slots[6] runs its own opcode before the subtree is compiled into slots[10]
                    // and slots[8].
                    runOpcode((Node) node.slots[6]);
                    Node subtree = Board.getSubtree(getScene(current()));
                    compileNode(subtree, (Node) node.slots[10]);
                    compileNode(subtree, (Node) node.slots[8]);
                    setParent((Node) node.slots[17], (Node) node.slots[10]);
                    setParent((Node) node.slots[17], (Node) node.slots[8]);
                    Board.setEnabled(false, (Node) node.slots[16]);
                    Board.setEnabled(false, (Node) node.slots[15]);
                    node.slots[14] = (Node) node.slots[16];
                    Node overlay = getOverlay(current());
                    // -1 in both coordinates means no stored position, and the owner is left where
                    // it is.
                    if (getValue(1, overlay) != -1 || getValue(2, overlay) != -1) {
                        Node owner = secondaryOf(Board.getSubtree(getScene(current())));
                        Board.setPair(getValue(1, overlay), getValue(2, overlay), owner);
                    }
                    setParent((Node) node.slots[17], (Node) node.slots[7]);
                    return;
                }
            case 55:
            case 71:
                Board.runChildOpcodes(node);
                return;
            case 67:
                runOpcode((Node) node.slots[6]);
                return;
            case 74:
                applyBindings(node);
                return;
            case 76:
                Board.refreshTitledScreen(node);
                linkUnder((Node) Board.getItem(7, (Node) node.slots[4]), (Node) ((Node) node.slots[11]).slots[3]);
                updateFlag(-95, (Node) ((Node) node.slots[11]).slots[3]);
                Board.setEnabled(true, (Node) node.slots[13]);
                return;
            case 87:
                Board.runChildOpcodes(node);
                return;
            case 96:
                Board.runChildOpcodes(node);
                updateScrollPosition((Node) node.slots[7]);
                refreshTitle(node);
                setPanelSelected(((Node) node.slots[8]).flag != 0, (Node) node.slots[9]);
                return;
            case 104:
                Board.runChildOpcodesAndUnmapKey25(node);
                return;
            case 108:
                Board.runChildOpcodes(node);
                updateScrollPosition((Node) node.slots[7]);
                refreshTitle(node);
                return;
            case 113:
                updateChildren(node);
                return;
            case 121:
            case 150:
                {
                    Node container = (Node) node.slots[7];
                    // Aligns slots[7] vertically with the linked node by their difference in y.
                    setPosition((short) 0, (short) (Board.getY(Board.getParent((Node) node.slots[0])) - Board.getY((Node) node.slots[7])), container);
                    Node firstLink = (Node) node.slots[4];
                    Node firstChild = nthChild(1, (Node) node.slots[7]);
                    firstLink.slots[0] = firstChild;
                    Node firstGrandchild = nthChild(0, firstChild);
                    firstLink.slots[2] = firstGrandchild;
                    Node secondLink = (Node) node.slots[3];
                    Node secondChild = nthChild(2, (Node) node.slots[7]);
                    secondLink.slots[0] = secondChild;
                    Node secondGrandchild = nthChild(0, secondChild);
                    secondLink.slots[2] = secondGrandchild;
                    Node firstTarget = (Node) node.slots[4];
                    updateFlag(getParam(0, node), firstTarget);
                    Node secondTarget = (Node) node.slots[3];
                    updateFlag(getParam(2, node), secondTarget);
                    linkUnder((Node) node.slots[5], (Node) node.slots[4]);
                    linkUnder((Node) node.slots[6], (Node) node.slots[3]);
                    // slots[5] and slots[6] are applied once and then dropped, so a later run does
                    // not apply them again.
                    node.slots[5] = null;
                    node.slots[6] = null;
                    Node attached = (Node) node.slots[7];
                    Board.propagateUp(Board.getParent((Node) node.slots[0]), attached);
                    Node reordered = (Node) node.slots[7];
                    Board.moveToEnd(reordered, (Node) reordered.slots[2]);
                    setDirty(true, current());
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
                    Node list0 = new Node(75);
                    // The count array passed holds exactly the 4 entries given as its length.
                    Board.initList((byte) 4, counts0, 4, 0, list0);
                    ((Node[]) node.slots[13])[heightByte(list0)] = list0;
                    int[] counts1 = new int[4];
                    counts1[0] = 8;
                    counts1[1] = 9;
                    counts1[2] = 8;
                    counts1[3] = 9;
                    Node list1 = new Node(28);
                    Board.initList((byte) 0, counts1, 4, 0, list1);
                    ((Node[]) node.slots[13])[heightByte(list1)] = list1;
                    int[] counts2 = new int[4];
                    counts2[0] = 14;
                    counts2[1] = 15;
                    counts2[2] = 16;
                    counts2[3] = 13;
                    Node list2 = new Node(28);
                    Board.initList((byte) 3, counts2, 4, 2, list2);
                    ((Node[]) node.slots[13])[heightByte(list2)] = list2;
                    int[] counts3 = new int[4];
                    counts3[0] = 11;
                    counts3[1] = 11;
                    counts3[2] = 12;
                    counts3[3] = 13;
                    Node list3 = new Node(28);
                    Board.initList((byte) 1, counts3, 4, 2, list3);
                    ((Node[]) node.slots[13])[heightByte(list3)] = list3;
                    int[] counts4 = new int[4];
                    counts4[0] = 13;
                    counts4[1] = 13;
                    counts4[2] = 12;
                    counts4[3] = 11;
                    Node list4 = new Node(28);
                    Board.initList((byte) 2, counts4, 4, 2, list4);
                    ((Node[]) node.slots[13])[heightByte(list4)] = list4;
                    Node n20b = new Node(10);
                    Node link1 = copyNode(fromString("a1"), n20b);
                    Node link2 = copyNode(fromString("a2"), n20b);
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
                selectIndex(getValue(0, getOverlay(current())), node);
                Board.setExpanded(true, node);
                for (int i = 0; i < Board.getCountAt(2, node); i++) {
                    selectIn(i, 0, node);
                }
                Board.setIndex(0, node);
                selectRow(0, node);
                updateChildren(node);
                return;
            case 125:
                Board.runChildOpcodesAndUnmapKey25(node);
                registerItem((Node) node.slots[5]);
                return;
            case 126:
                {
                    Node target = (Node) node.slots[1];
                    compileNode(getFirst(Board.getPrimary((Node) node.slots[2])), target);
                    Node source = (Node) node.slots[2];
                    // The child's opcode runs only while flag is 0. The flag and mode are then
                    // reset whatever path was taken.
                    if (node.flag == 0) {
                        runOpcode((Node) source.slots[1]);
                        Board.updateState((byte) 0, source);
                    }
                    node.flag = 0;
                    node.mode = 4;
                    return;
                }
            case 130:
                {
                    if (getRemap(1, node) != 0) {
                        Node item = (Node) Board.getItem(7, (Node) node.slots[4]);
                        setActive(false, item);
                        Board.setEnabled(false, item);
                    }
                    Board.updateToggles(node);
                    Node panel = (Node) node.slots[10];
                    setPanelSelected(getRemap(0, node) != 0, panel);
                    return;
                }
            case 141:
                {
                    Board.resetFlags(node);
                    Node panel = (Node) node.slots[10];
                    setPanelSelected(getRemap(0, node) != 0, panel);
                    return;
                }
            case 142:
                Board.runChildOpcodes(node);
                clearFlagBit(0, (Node) node.slots[7]);
                Board.initBindings((Node) node.slots[9], ((Node[]) node.slots[12])[0], true, (Node) node.slots[14]);
                switchActiveItem(node);
                return;
            case 144:
                // The child is created only once. Later runs find slots[1] set and do nothing.
                if ((Node) node.slots[1] == null) {
                    Node child = new Node((Node) node.slots[7], node.mode != 0, node.flag != 0, 70);
                    node.slots[1] = child;
                    Board.unrollLoop(node);
                }
                return;
            case 145:
                {
                    refreshCycle(node);
                    Node panel = (Node) node.slots[11];
                    setPanelSelected(getRemap(0, node) != 0, panel);
                    int type;
                    if (Board.hasExtra(Board.getSlotNode(1, (Node) ((Node) current().slots[10]).slots[1]))) {
                        type = -100;
                    } else {
                        type = -98;
                    }
                    Board.setType((byte) type, (Node) node.slots[10]);
                    return;
                }
            case 147:
                {
                    open((Node) node.slots[11]);
                    ((short[]) node.slots[8])[0] = 0;
                    node.phase = 1;
                    Board.runChildOpcodes(node);
                    Node child = (Node) node.slots[13];
                    // slots[13] runs its own opcode before it is attached under slots[5] and
                    // rotated.
                    runOpcode(child);
                    Board.propagateUp((Node) node.slots[5], child);
                    rotateNode(child);
                    Board.updateSelection(true, node);
                    setState((byte) 5, BoardLogic.secondaryOf(Board.getSubtree((Node) node.slots[14])));
                    Board.setFlag(false, node);
                    Board.refreshStats((Node) node.slots[11]);
                    if (isReady((Node) node.slots[13])) {
                        Board.refreshState((Node) node.slots[11]);
                    }
                    registerItem(child);
                    positionComponents(node);
                    Board.activate((Node) node.slots[13]);
                    return;
                }
            case 148:
                Board.resetFlags(node);
                return;
            case 157:
                Board.updateToggles(node);
                return;
            case 169:
                refreshCycle(node);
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
    public static boolean applyAction(Node node, int code, int action, Node owner) {
        boolean result = false;
        if (code == -127 || code == -126 || code == -128 || code == -125 || code == -123) {
            for (int index = 0; index < getValue(0, owner); index++) {
                Node child = ((Node[]) owner.slots[2])[index];
                if (child.kind == 42 && (Node) child.slots[2] != null && node instanceof Node && Board.isLinked((node).kind, (short) 26)) {
                    for (int k = 0; k < Board.getScoreAt(1, (Node) child.slots[2]); k++) {
                        if (Board.getChild(k, (Node) child.slots[2]) == node) {
                            if (Board.getShortAt(5, node) != 0) {
                                if (Board.getShortAt(7, node) != 0) {
                                    Board.propagateUp(null, (Node) child.slots[3]);
                                    // The width comes from the first element of the pair. left
                                    // keeps an 8-unit margin, so a width of 120 gives 112.
                                    short width = pair(getWidth(node), Board.getY(node))[0];
                                    short left = (short) (width - 8);
                                    short top = Board.getY(nthChild(0, (Node) child.slots[3]));
                                    setSize(left, top, nthChild(1, (Node) child.slots[3]));
                                    Node item2 = nthChild(2, (Node) child.slots[3]);
                                    Node item0 = nthChild(0, (Node) child.slots[3]);
                                    setPosition((short) (left + pair(getWidth(item0), Board.getY(item0))[0]), (short) 0, item2);
                                    setSize(width, top, (Node) child.slots[3]);
                                    Node shown = (Node) child.slots[3];
                                    Board.propagateUp(nthChild(0, (Node) child.slots[2]), shown);
                                    // Uses the distance of the node's y from 16 regardless of sign
                                    // and shifts by half of it. A y of 10 gives a distance of 6,
                                    // so the position moves up by 3.
                                    int delta = 16 - Board.getY(node);
                                    int absDelta = delta;
                                    if (delta < 0) {
                                        absDelta = -delta;
                                    }
                                    Node placed = (Node) child.slots[3];
                                    setPosition(Board.getLeft(node), (short) (Board.getTop(node) - absDelta / 2), placed);
                                    rotateNode((Node) child.slots[3]);
                                }
                                // Leaves only the search of this child's list once the node is
                                // found; other kind-42 children are still scanned.
                                break;
                            }
                            // A node whose short 5 is zero triggers propagateUp(null) only if no
                            // entry in the list has a nonzero short 5.
                            if (Board.reachesRoot((Node) child.slots[3])) {
                                int noneActive = 1;
                                if ((Node) child.slots[2] != null) {
                                    for (int j = 0; j < Board.getScoreAt(1, (Node) child.slots[2]); j++) {
                                        if (Board.getShortAt(5, Board.getChild(j, (Node) child.slots[2])) != 0) {
                                            noneActive = 0;
                                            break;
                                        }
                                    }
                                }
                                if (noneActive != 0) {
                                    Board.propagateUp(null, (Node) child.slots[3]);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // Every code in this group is forwarded after the scan, whatever the scan did.
            dispatchEvent(node, action, getDetail(current()));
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
                            byte status = (byte) Board.getShortAt(2, node);
                            if (status == -1 && code == -127) {
                                Node input = (Node) ((Node) owner.slots[11]).slots[4];
                                linkUnder(fromString(""), (Node) input.slots[2]);
                                Board.finishGuards((Node) input.slots[1]);
                                Node bar = nthChild(1, node);
                                Node firstControl = (Node) bar.slots[7];
                                boolean enableFirst;
                                if (action == 1) {
                                    enableFirst = true;
                                } else {
                                    enableFirst = false;
                                }
                                // Both controls are enabled only when action is 1, and disabled
                                // otherwise.
                                Board.setEnabled(enableFirst, firstControl);
                                Node secondControl = (Node) bar.slots[8];
                                boolean enableSecond;
                                if (action == 1) {
                                    enableSecond = true;
                                } else {
                                    enableSecond = false;
                                }
                                Board.setEnabled(enableSecond, secondControl);
                                Node detail = getDetail(current());
                                dispatchEvent(Board.getChild(Board.getScoreAt(2, bar), bar), action, detail);
                                handled = 1;
                            } else if (status == 0) {
                                linkUnder((Node) Board.getItem(6, (Node) owner.slots[4]), (Node) ((Node) owner.slots[11]).slots[4]);
                            }
                            boolean consumed;
                            if (handled == 0) {
                                consumed = false;
                            } else {
                                consumed = true;
                            }
                            result = consumed;
                            break;
                        }
                        // Kind 142 switches the active item and reports true only for action 1.
                        int handled = 0;
                        if (action == 1) {
                            switchActiveItem(owner);
                            handled = 1;
                        }
                        boolean consumed;
                        if (handled == 0) {
                            consumed = false;
                        } else {
                            consumed = true;
                        }
                        result = consumed;
                        break;
                    }
                case -125:
                    {
                        boolean found = false;
                        // Only action 0 is checked; any other action reports false.
                        if (action == 0) {
                            found = Board.handleKey((byte) Board.getShortAt(8, node), owner);
                        }
                        result = found;
                        break;
                    }
                case -122:
                case -121:
                case -120:
                    {
                        boolean consumed;
                        // A nonzero value 4 on owner blocks all three codes, and they report
                        // false.
                        if (getValue(4, owner) != 0) {
                            consumed = false;
                        } else {
                            int cancel;
                            if (code == -122) {
                                cancel = 1;
                            } else {
                                cancel = 0;
                            }
                            boolean handled = false;
                            if (code != -120) {
                                Node sequence = (Node) current().slots[12];
                                handled = false;
                                if (cancel == 0) {
                                    if (sequence.flag != 0) {
                                        setValue(2, 0, sequence);
                                        int discard = 1;
                                        l4: {
                                            // Only keys 7..16 are recorded. Value 3 of sequence is the
                                            // history length, and it grows by one per key.
                                            if (action >= 7 && action <= 16) {
                                                int[] history = (int[]) sequence.slots[2];
                                                int len = getValue(3, sequence);
                                                setValue(3, len + 1, sequence);
                                                history[len] = action;
                                                Node[] candidates = (Node[]) current().slots[13];
                                                // Candidates are the six slots built by opcode 122;
                                                // null entries are skipped.
                                                for (int k = 0; k < 6; k++) {
                                                    Node cand = candidates[(byte) k];
                                                    if (cand != null) {
                                                        int[] hist1 = (int[]) sequence.slots[2];
                                                        int len1 = getValue(3, sequence);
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
                                                        int idx = 0;
                                                        // 0: mismatch, 1: prefix matches, 2: complete sequence entered
                                                        int match;
                                                        while (true) {
                                                            if (idx >= lim) {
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
                                                                int[] hist3 = (int[]) sequence.slots[2];
                                                                int len3 = getValue(3, sequence);
                                                                int cLen3 = getValue(1, cand);
                                                                int value = 0;
                                                                // Keys 7..16 stand for the digits 0..9.
                                                                for (int r = cLen3 - 1; r >= 0; r--) {
                                                                    // Builds the number from the last cLen3 history
                                                                    // entries, oldest first. With cLen3 = 2 and final
                                                                    // keys 9 then 12, the digits are 2 then 5, giving
                                                                    // 25.
                                                                    int shifted = value * 10;
                                                                    int key = hist3[len3 - 1 - r];
                                                                    int digit;
                                                                    if (key >= 7 && key <= 16) {
                                                                        digit = key - 7;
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
                                                                } else if (Board.isComplete(getScene(current()))) {
                                                                    Node target = Board.getCityState(getScene(current()));
                                                                    byte slotIndex = heightByte(cand);
                                                                    switch (slotIndex) {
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
                                                                                int tens = value / 10;
                                                                                int units = value % 10 * 5;
                                                                                if (slotIndex == 2) {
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
                                                                                // Maps the entered number 0..99 onto -100..100 with
                                                                                // rounding: 0 gives 49/99 = 0, so -100; 50 gives
                                                                                // 10049/99 = 101, so 1; 99 gives 19849/99 = 200, so
                                                                                // 100.
                                                                                setValue(1, -100 + (value * 200 + 49) / 99, owner3);
                                                                                break;
                                                                            }
                                                                        default:
                                                                            break;
                                                                    }
                                                                }
                                                            }
                                                            // After a complete match the history is reset, and
                                                            // the labelled break skips the discard check below so it
                                                            // is not reset a second time.
                                                            Board.resetAll(sequence);
                                                            break l4;
                                                        }
                                                        // As long as any candidate still matches as a
                                                        // prefix, the history is kept so the next key can
                                                        // extend it.
                                                        if (match == 1) {
                                                            discard = 0;
                                                        }
                                                    }
                                                }
                                            }
                                            // The history is discarded when the key is outside
                                            // 7..16 or no candidate matches even as a prefix.
                                            if (discard != 0) {
                                                Board.resetAll(sequence);
                                            }
                                        }
                                        handled = true;
                                    } else if (action == 7 && getValue(0, sequence) == 0) {
                                        setValue(0, action, sequence);
                                        setValue(1, 0, sequence);
                                        registerItem((Node) sequence.slots[1]);
                                    }
                                } else {
                                    // Code -122 cancels any sequence start held in sequence.
                                    setValue(0, 0, sequence);
                                }
                            }
                            // Code -122 asks hasPending, -121 tries tryRewrite, and -120 skips the
                            // owner itself.
                            if (!handled) {
                                if (cancel != 0) {
                                    handled = Board.hasPending(action, owner);
                                } else if (code == -120) {
                                    handled = false;
                                } else {
                                    handled = tryRewrite(action, owner);
                                }
                            }
                            if (!handled) {
                                // Children are tried in order and the loop stops at the first that
                                // handles the key. For -120 cancel is 0, so the children still get
                                // tryRewrite even though the owner did not.
                                for (int k = 0; k < getValue(0, owner) && !handled; k++) {
                                    if (cancel != 0) {
                                        handled = Board.hasPending(action, ((Node[]) owner.slots[2])[k]);
                                    } else {
                                        handled = tryRewrite(action, ((Node[]) owner.slots[2])[k]);
                                    }
                                }
                            }
                            // Whenever value 4 of owner is zero, these codes report true even if
                            // nothing handled the key.
                            consumed = true;
                        }
                        result = consumed;
                        break;
                    }
                default:
                    break;
            }
        }
        return result;
    }

    /** Creates the child nodes that a node of the given kind needs before it can run. */
    public static void prepareNode(Node node) {
        // For kinds whose child comes from Board.createChild, the child goes in one slot and its
        // slots[1] is cached in the next one. isPure checks that cached slot, so the child must be
        // stored before the read. Keep these slot pairs in step with isPure.
        switch (node.kind) {
            case 6: {
                Node child = Board.createLayer(24, getStage(current()));
                node.slots[6] = child;
                node.slots[7] = (Node) ((Node) node.slots[6]).slots[1];
                return;
            }
            case 14:
            case 123:
            case 155:
            case 164:
                initLayout(node);
                return;
            case 17: {
                Node child = Board.createLayer(4, getStage(current()));
                node.slots[2] = child;
                node.slots[3] = (Node) ((Node) node.slots[2]).slots[1];
                return;
            }
            case 18:
                prepareNode((Node) node.slots[1]);
                return;
            case 32:
            case 104:
            case 125:
                Board.initLists(node);
                return;
            case 34: {
                Node child = Board.createLayer(0, getStage(current()));
                node.slots[0] = child;
                return;
            }
            case 42: {
                Node child = Board.createLayer(20, getStage(current()));
                node.slots[1] = child;
                return;
            }
            case 50: {
                Board.initLists(node);
                // The header's child is shared through the current node and is created only when
                // missing, so repeated calls keep it. isPure for kind 50 reads the same header
                // slot.
                Node header = (Node) Board.getHeaderBlock(current()).slots[1];
                if (header.slots[1] == null) {
                    Node child = Board.createLayer(1, getStage(current()));
                    header.slots[1] = child;
                }
                return;
            }
            case 52: {
                prepareNode((Node) node.slots[6]);
                prepareNode((Node) node.slots[10]);
                prepareNode((Node) node.slots[8]);
                Node child = Board.createLayer(18, getStage(current()));
                node.slots[11] = child;
                node.slots[12] = (Node) ((Node) node.slots[11]).slots[1];
                return;
            }
            case 57: {
                Node child = Board.createLayer(5, getStage(current()));
                node.slots[7] = child;
                node.slots[8] = (Node) ((Node) node.slots[7]).slots[1];
                return;
            }
            case 67:
                prepareNode((Node) node.slots[6]);
                return;
            case 69: {
                initLayout(node);
                Node child = Board.createLayer(7, getStage(current()));
                node.slots[16] = child;
                node.slots[17] = (Node) ((Node) node.slots[16]).slots[1];
                return;
            }
            case 87:
                Board.initLists(node);
                if (Board.getValue(node) != 4) {
                    Board.ensureChildren(node);
                }
                return;
            case 89: {
                // The new kind-171 node is prepared at once, which fills its slots[2] and
                // slots[3]. isPure for kind 89 then defers to it.
                Node child = new Node(171);
                node.slots[3] = child;
                prepareNode((Node) node.slots[3]);
                return;
            }
            case 94:
            case 105:
                return;
            case 112: {
                Node root = getStage(current());
                // slots[2] and slots[4] are filled only once, but slots[3] gets a fresh child on
                // every call.
                if (node.slots[2] == null) {
                    Node child = Board.createLayer(6, root);
                    node.slots[2] = child;
                    node.slots[4] = (Node) ((Node) node.slots[2]).slots[1];
                }
                Node child = Board.createLayer(31, root);
                node.slots[3] = child;
                return;
            }
            case 121:
            case 150: {
                Node child = Board.createLayer(19, getStage(current()));
                node.slots[2] = child;
                return;
            }
            case 124: {
                Node child = Board.createLayer(18, getStage(current()));
                node.slots[11] = child;
                return;
            }
            case 126:
                // Only children that are present and neither bound nor already pure are prepared.
                // A null child is skipped, which matches isPure treating absent children as ready.
                if (node.slots[0] != null && !isActive((Node) node.slots[0]) && !isPure((Node) node.slots[0])) {
                    prepareNode((Node) node.slots[0]);
                }
                if (node.slots[1] != null && !isActive((Node) node.slots[1]) && !isPure((Node) node.slots[1])) {
                    prepareNode((Node) node.slots[1]);
                }
                if (node.slots[2] != null && !isActive((Node) node.slots[2]) && !isPure((Node) node.slots[2])) {
                    prepareNode((Node) node.slots[2]);
                }
                // slots[3] is refreshed on every call and plays no part in the readiness check for
                // kind 126.
                registerItem((Node) node.slots[3]);
                return;
            case 128:
                Board.initLists(node);
                return;
            case 144: {
                Node child = Board.createLayer(28, getStage(current()));
                node.slots[3] = child;
                return;
            }
            case 147: {
                Node current = current();
                // The owner is reset and the config and header child are made ready before
                // slots[13] is handled.
                releaseNode(getOverlay(current));
                Node config = getScene(current);
                if (!Board.isComplete(config)) {
                    prepareNode(config);
                }
                Node header = (Node) Board.getHeaderBlock(current).slots[1];
                if (header.slots[0] == null) {
                    Node child = Board.createLayer(3, getStage(current()));
                    header.slots[0] = child;
                }
                prepareNode((Node) node.slots[13]);
                Node target = (Node) node.slots[13];
                // slots[13] is prepared first, then gets the current bounds and a back-link to
                // this node in its slots[5].
                Board.setBoundsFrom(getRect(current), target);
                ((Node) node.slots[13]).slots[5] = node;
                Board.detach((Node) node.slots[11]);
                Board.rebuildWithCursor(node);
                return;
            }
            case 167: {
                Node child = Board.createLayer(8, getStage(current()));
                node.slots[7] = child;
                node.slots[8] = (Node) ((Node) node.slots[7]).slots[1];
                return;
            }
            case 171: {
                Node child = Board.createLayer(7, getStage(current()));
                node.slots[2] = child;
                node.slots[3] = (Node) ((Node) node.slots[2]).slots[1];
                return;
            }
            default: {
                Board.initLists(node);
                if (Board.getValue(node) != 4) {
                    Board.ensureChildren(node);
                }
                Node owner = getOverlay(current());
                // This mirrors the default case of isPure. A node with a nonzero phase isn't ready
                // until isComplete passes, so here the owner is marked and its slots[4] refreshed.
                if (node.phase != 0 && !isComplete(owner)) {
                    owner.mode = 1;
                    registerItem((Node) owner.slots[4]);
                }
                return;
            }
        }
    }

    /**
     * Advances a share of the agents in node.slots[1] on each call. times is a 16.16 fraction of the
     * agent count from computeCount(3). computeCount(0) tracks how many were handled in the pass,
     * and computeCount(4) is a random start offset.
     */
    public static void stepAgents(int times, Node node) {
        int agentCount = getValue(3, node);
        // One-time setup on the first call only: marks a percentage of agents with bit 27 and
        // picks the start offset.
        if (node.flag == 0) {
            node.flag = 1;
            Node current = current();
            int count = getValue(3, node);
            // computeLevel gives a percentage, capped at the count. Example: 20 agents at level 15
            // gives 20*15/100 = 3 marked.
            int sick = count * lookupCurveValue((byte) 4, primaryOf(Board.getCityState(getScene(current)))) / 100;
            if (sick > count) {
                sick = count;
            }
            Node message = new Node(fromString("sim sick :"), 10);
            Board.decodeBytes(new Node(sick, 10), message);
            System.out.println(message);

            if (sick > 0) {
                // Marks a run of consecutive slots from a random start, wrapping round. With 10
                // agents, start 8 and 3 marked, slots 8, 9 and 0 get bit 27.
                short start = randomRange((short) 0, (short) (count - 1));
                for (int n = 0; n < sick; n++) {
                    int index = (n + start) % count;
                    setBit(27, true, ((Slot[]) node.slots[1])[index].node);
                }
            }
            if (agentCount > 0) {
                setValue(4, randomRange((short) 0, (short) (agentCount - 1)), node);
            }
        }
        // Ceiling of times*count/65536, using floor shifts on the negated product. Example: times
        // 32768 (0.5) with 5 agents gives 163840/65536 = 2.5, rounded up to 3. The product must
        // fit in an int.
        int steps = -(-(times * getValue(3, node)) >> 16 << 16) >> 16;
        // Never steps past the end of the pass. Once all agents are handled this is zero or
        // negative and the loop doesn't run.
        int remaining = getValue(3, node) - getValue(0, node);
        if (steps >= remaining) {
            steps = remaining;
        }

        for (int i = 0; i < steps; i++) {
            // Walks slots in order from the random offset, continuing from where the previous call
            // stopped.
            int slotIndex = (getValue(0, node) + i + getValue(4, node)) % agentCount;
            Slot slot = ((Slot[]) node.slots[1])[slotIndex];
            setBit(24, false, slot.node);
            setBit(28, false, slot.node);
            boolean untargeted = slot.target == null;
            if (!untargeted) {
                int width = computeWidth(slot.target);
                Board.adjustValue(width, slot);
            }

            if (slot.pending != null) {
                Board.tickCounter(slot);
                int level_ = Board.getLevelValue((byte) 1, levelOf(slot.value));
                // With bit 27 set, the lane-0 counter always grows. Otherwise a roll of 0–99 at or
                // above level_ grows it, and a lower roll advances the task instead.
                if (hasBit(27, slot.node) || randomRange((short) 0, (short) 99) >= level_ || hasBit(27, slot.node)) {
                    Board.setByte(0, (byte) (Board.getByteAt(0, slot.node) + 1), slot.node);
                    byte lane0 = Board.getByteAt(0, slot.node);
                    byte itemByte = ownerByte(slot);
                    // Lane-0 limits depend on the item byte. Up to 5 needs a count of 4, up to 30
                    // needs 7, up to 50 needs 10, and above 50 never removes. Example: item byte
                    // 20 with the counter at 7 removes the tail.
                    boolean remove = 5 >= itemByte ? 4 <= lane0 : 30 >= itemByte ? 7 <= lane0 : 50 >= itemByte ? 10 <= lane0 : false;
                    if (remove) {
                        releaseHandle(slot);
                    }
                    if (!hasBit(27, slot.node)) {
                        Board.tickLot(slot);
                    }
                } else {
                    advanceTaskCounter(slot);
                }
            } else {
                // level is a percent chance to apply a slot; agents with bit 27 never do.
                int level = Board.getLevelValue((byte) 2, levelOf(slot.value));
                if (!hasBit(27, slot.node) && randomRange((short) 0, (short) 99) < level) {
                    ensureTarget(slot);
                }
                if (slot.pending != null) {
                    Board.setByte(2, (byte) 0, slot.node);
                    Board.tickCounter(slot);
                    advanceTaskCounter(slot);
                } else {
                    // Lane 2 counts steps without a pending task, and it is reset to zero whenever
                    // a task starts.
                    Board.setByte(2, (byte) (Board.getByteAt(2, slot.node) + 1), slot.node);
                    Board.clampToThree(slot);
                    boolean noTarget = slot.target == null;
                    if (!noTarget) {
                        byte lane = Board.getByteAt(2, slot.node);
                        int threshold;
                        // Status codes 0, 1 and 2 release after 12, 8 and 5 idle steps. Any other
                        // code uses -1, so any non-negative count releases at once.
                        switch (Board.getLevel(slot.target)) {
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
                            Board.releaseChild(slot);
                        }
                    }
                    if (!hasBit(27, slot.node)) {
                        Board.tickLot(slot);
                    }
                }
            }
            // Bit 24 was cleared at the start of this slot's step, so only a set during this step
            // blocks scheduling.
            if (slot.pending != null && !hasBit(24, slot.node) && !hasBit(27, slot.node)) {
                Board.scheduleInstructions(slot);
            }
            // Per-step cleanup. Clearing bit 27 here means the one-time mark affects only the
            // first step each marked agent takes.
            Board.adjustValue(-(1), slot);
            slot.timer = (0);
            setBit(25, false, slot.node);
            setBit(27, false, slot.node);
            // Bit 26 moves value to another slot, searched from a random start. The slot with the
            // lowest timer is picked, but any slot with a pending task replaces the current pick,
            // and a pending slot with timer 0 ends the search. The current slot is never chosen,
            // so with a single agent nothing moves.
            if (hasBit(26, slot.node)) {
                int lastTimer = -1;
                int lastIndex = -1;
                boolean done = false;
                short start = randomRange((short) 0, (short) (getValue(3, node) - 1));
                for (int k = 0; k < getValue(3, node) && !done; k++) {
                    int index = (k + start) % getValue(3, node);
                    if (index != slotIndex) {
                        Slot other = ((Slot[]) node.slots[1])[index];
                        int timer = (other.timer);
                        boolean firstPick = lastTimer == (-1);
                        if (firstPick || timer < lastTimer || other.pending != null) {
                            lastIndex = index;
                            lastTimer = timer;
                            if (other.pending != null && timer == 0) {
                                done = true;
                            }
                        }
                    }
                }
                // The current slot gains 3 and loses bit 26. The chosen slot loses 1 unless its
                // level is already below -30.
                if (lastIndex != -1) {
                    Slot own = ((Slot[]) node.slots[1])[slotIndex];
                    Slot chosen = ((Slot[]) node.slots[1])[lastIndex];
                    setBit(26, false, own.node);
                    Board.adjustValue(3, own);
                    boolean low = chosen.value < -30;
                    if (!low) {
                        Board.adjustValue(-(1), chosen);
                    }
                }
            }
        }
        // Stores progress so the next call resumes after the last slot handled.
        setValue(0, getValue(0, node) + steps, node);
    }

    /**
     * Returns whether the node and the children prepareNode gives it are ready. Most kinds treat a
     * null child slot as not ready. Kind 126 treats absent children as ready, and kind 167 is
     * ready without its child whenever the first byte of slots[2] isn't 102.
     */
    public static boolean isPure(Node node) {
        switch (node.kind) {
            case 6:
                return (Node) node.slots[7] != null && isPure((Node) node.slots[7]);
            case 14:
                return isFinished(node);
            case 17:
                return (Node) node.slots[3] != null && isPure((Node) node.slots[3]);
            case 18:
                return isPure((Node) node.slots[1]);
            case 32:
                return allChildrenDone(node);
            case 34:
                return (Node) node.slots[0] != null && isPure((Node) node.slots[0]);
            case 42:
                return (Node) node.slots[1] != null && isPure((Node) node.slots[1]);
            case 50: {
                if (allChildrenDone(node)) {
                    Node header = (Node) Board.getHeaderBlock(current()).slots[1];
                    return header.slots[1] != null && isPure((Node) header.slots[1]);
                } else {
                    return false;
                }
            }
            case 52:
                return (Node) node.slots[6] != null && isPure((Node) node.slots[6])
                        && isPure((Node) node.slots[10])
                        && isPure((Node) node.slots[8])
                        && (Node) node.slots[12] != null && isPure((Node) node.slots[12]);
            case 57:
                return (Node) node.slots[8] != null && isPure((Node) node.slots[8]);
            case 58:
                return isPure((Node) node.slots[1]);
            case 67:
                return (Node) node.slots[6] != null && isPure((Node) node.slots[6]);
            case 69:
                return (Node) node.slots[17] != null && isPure((Node) node.slots[17])
                        && isFinished(node);
            case 87:
                return Board.canProceed(node);
            case 89:
                return (Node) node.slots[3] != null && isPure((Node) node.slots[3]);
            case 94:
                return true;
            case 104:
                return allChildrenDone(node);
            case 105:
                return true;
            case 112:
                return (Node) node.slots[4] != null && isPure((Node) node.slots[4])
                        && isPure((Node) node.slots[3]);
            case 114:
                // Only the low byte of flag is compared.
                return (byte) node.flag == 6;
            case 121:
                return (Node) node.slots[2] != null && isPure((Node) node.slots[2]);
            case 123:
                return isFinished(node);
            case 124:
                return (Node) node.slots[11] != null && isPure((Node) node.slots[11]);
            case 125:
                return allChildrenDone(node);
            case 126:
                return !((Node) node.slots[0] != null && !isPure((Node) node.slots[0])
                        || (Node) node.slots[2] != null && !isPure((Node) node.slots[2])
                        || (Node) node.slots[1] != null && !isPure((Node) node.slots[1]));
            case 128:
                return allChildrenDone(node);
            case 144:
                return (Node) node.slots[3] != null && isPure((Node) node.slots[3]);
            case 147: {
                Node current = current();
                if (allChildrenDone(node)) {
                    Node header = (Node) Board.getHeaderBlock(current).slots[1];
                    if (header.slots[0] != null && isPure((Node) header.slots[0])
                            && isPure((Node) node.slots[13])
                            && Board.hasValidChild((Node) node.slots[11])
                            && Board.isComplete(getScene(current))) {
                        return true;
                    }
                }
                return false;
            }
            case 150:
                return (Node) node.slots[2] != null && isPure((Node) node.slots[2]);
            case 155:
                return isFinished(node);
            case 164:
                return isFinished(node);
            case 167:
                return 102 != ((byte[]) node.slots[2])[0]
                        || (Node) node.slots[8] != null && isPure((Node) node.slots[8]);
            case 171:
                return (Node) node.slots[3] != null && isPure((Node) node.slots[3]);
            default: {
                return Board.canProceed(node)
                        && (node.phase == 0 || isComplete(getOverlay(current())));
            }
        }
    }

    /** Handles the input tag for the node; returns whether it was consumed. */
    private static boolean tryRewrite(int tag, Node node) {
        // true means the tag is consumed.
        switch (node.kind) {
            case 90: {
                // Children are asked in order, and the first to consume the tag stops the search.
                // With no children the result is false.
                boolean consumed = false;
                for (int i = 0; !consumed && i < getValue(0, node); i++) {
                    consumed = tryRewrite(tag, ((Node[]) node.slots[1])[i]);
                }
                return consumed;
            }
            case 7: {
                // Kind 7 consumes every tag, even while not running or without a valid child, and
                // then ignores it.
                if (!isStageThree(node) || !Board.hasValidChild(node) || (byte) ((short[]) node.slots[3])[0] != 0) {
                    return true;
                }
                if ((byte) node.phase == 1) {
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
                        setEnabled(false, node);
                        dispatchCommand(cmd, node);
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
                            if (node.state != 0) {
                                cmd = 6;
                            }
                            break;
                        default:
                            handled = false;
                            break;
                    }
                    if (cmd != 8) {
                        setEnabled(false, node);
                        dispatchCommand(cmd, node);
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
                            setEnabled(false, node);
                            performAction((byte) 0, (Node) node.slots[1]);
                            resetValue(current());
                            return true;
                        default:
                            break;
                    }
                    if (cmd != 8) {
                        setEnabled(false, node);
                        dispatchCommand(cmd, node);
                    }
                }
                return true;
            }
            case 150:
            case 121: {
                // The flag is set, but false is returned, so the tag still counts as unconsumed.
                switch (tag) {
                    case 6:
                        setFlag(true, (Node) node.slots[3]);
                        break;
                    case 5:
                        setFlag(true, (Node) node.slots[4]);
                        break;
                }
                return false;
            }
            case 147: {
                // slots[15] gets the tag first. Tags 8–10 pick index 0–2 only when slots[15]
                // didn't consume it and the selector flag is 0.
                boolean consumed = tryRewrite(tag, (Node) node.slots[15]);
                if (!consumed) {
                    Node selector = (Node) node.slots[11];
                    if (selector.flag == 0) {
                        switch (tag) {
                            case 8:
                            case 9:
                            case 10: {
                                int index = tag - 8;
                                // Picking the index already selected toggles the power state. A
                                // new index switches power off, checks that index and stores it in
                                // the owner.
                                if (index != Board.getCountAt(0, (Node) selector.slots[1])) {
                                    Board.setExpanded(false, selector);
                                    selectIndex(index, (Node) selector.slots[1]);
                                    setValue(0, index, getOverlay(current()));
                                } else {
                                    Board.setExpanded(!isFlagged(selector), selector);
                                }
                                consumed = true;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                Node secondary = (Node) node.slots[14];
                Node buffer = Board.getSubtree(secondary);
                Node scoreHolder = Board.getCityState(secondary);
                Node spriteLayer = Board.getPrimary(scoreHolder);
                Node firstSprite = getFirst(spriteLayer);
                Node target = secondaryOf(Board.getSubtree(secondary));
                boolean result;
                // When isIdle is true, every tag is reported consumed and no action is taken.
                if (!consumed && !isIdle(node)) {
                    boolean done = true;
                    switch (tag) {
                        case 1:
                        case 2:
                        case 3:
                        case 4: {
                            ((Node) ((Node) node.slots[13]).slots[7]).mode = 0;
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
                            setState((byte) direction, target);
                            Board.updateSelection(false, node);
                            positionComponents(node);
                            break;
                        }
                        case 5:
                            if (Board.isOn(buffer)) {
                                if (Board.isEnclosed(target)) {
                                    addScore(-computeHeight(Board.getPrimary(scoreHolder)), scoreHolder);
                                    addSprite(Board.getFirstValue(firstSprite), getX(target), getY(target), spriteLayer);
                                    resetSlot(buffer);
                                    positionComponents(node);
                                    toggleOff((byte) 3);
                                } else {
                                    toggleOff((byte) 4);
                                }
                            } else {
                                ((Node) ((Node) node.slots[13]).slots[7]).mode = 0;
                                performAction((byte) 1, node);
                            }
                            setDirty(true, current());
                            resetValue(current());
                            break;
                        case 6:
                            if (Board.isOn(buffer)) {
                                resetSlot(buffer);
                                setDirty(true, current());
                            } else {
                                // Without an active buffer, tag 6 counts as consumed only when
                                // slots[13] lacks flag seven, and only then is the current value
                                // reset.
                                done = !isOverlayClosed((Node) node.slots[13]);
                            }
                            positionComponents(node);
                            if (done) {
                                resetValue(current());
                            }
                            break;
                        default:
                            done = false;
                            break;
                    }
                    result = done;
                } else {
                    result = true;
                }
                return result;
            }
            case 49:
            case 120: {
                // Consumed only while running with a valid child, and no action is taken.
                return isStageThree(node) && Board.hasValidChild(node);
            }
            case 79: {
                if (isStageThree(node) && Board.hasValidChild(node)) {
                    switch (tag) {
                        case 6:
                            Board.handleKey(18, (Node) node.slots[1]);
                            break;
                    }
                }
                // Always consumed, whether or not the command was sent.
                return true;
            }
            case 107: {
                // Tag 6 halts only when phase isn't 1, but the tag is consumed either way.
                if (isStageThree(node) && Board.hasValidChild(node) && 1 != (byte) node.phase) {
                    switch (tag) {
                        case 6:
                            Board.resetState(node);
                            performAction((byte) 7, (Node) node.slots[1]);
                            break;
                    }
                }
                return true;
            }
        }
        return false;
    }
    public static int countActions(Node node) {
        int total = 0;

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < ((short[])node.slots[4])[row]; ++col) {
                Node item = ((Node[][])node.slots[3])[row][col];
                int value;
                switch (item.kind) {
                    case 41:
                        value = -1;
                        break;
                    case 64:
                        if (Board.isIdle(item)) {
                            value = 0;
                        } else {
                            value = 2 * getExtra(1, item);
                        }
                        break;
                    case 109:
                        if (!Board.isIdle(item)) {
                            value = 0;
                        } else {
                            value = 3;
                        }
                        break;
                    default:
                        if (!Board.isIdle(item)) {
                            value = 0;
                        } else {
                            value = 2;
                            if (!Board.isInBounds(item) && computeWidth(item) >= 0) {
                                Node source = primaryOf(Board.getCityState(getScene(current())));
                                value = 2 + lookupCurveValue((byte)5, source);
                            }

                            if (value < 0) {
                                value = 0;
                            }
                        }
                }

                total += value;
            }
        }

        return total;
    }

    private static int measureText(Node node, int start, int length, boolean flag, Frame frame) {
        Frame font = frame.prefix;
        Table metrics = frame.table;
        int remaining = length;
        int width = 0;
        int pos = start;
        if (length < 0) {
            remaining = Board.indexOfZero((byte[])node.slots[0]) - start;
        }

        if (remaining > 0) {
            boolean first = true;
            byte ch;
            // skip trailing terminators, newlines and unmapped characters
            do {
                ch = ((byte[])node.slots[0])[start + remaining - 1];
            } while ((ch == -1 || ch == 10 || Board.mapFrame(ch, font) == 255) && --remaining > 0);

            while (remaining-- > 0) {
                byte glyph = ((byte[])node.slots[0])[pos++];
                boolean last;
                if (remaining <= 0) {
                    last = true;
                } else {
                    last = false;
                }

                width += Board.lookupFrameValue(metrics, glyph, first, last, flag, font);
                first = false;
            }
        }

        return width;
    }

    public static void refreshFocusState(Node node) {
        Node current = current();
        Node owner = Board.getCityState(getScene(current));
        boolean visible;
        if ((Node)((Node)owner.slots[3]).slots[2] != null && Board.isVisibleNode(owner)) {
            visible = true;
        } else {
            visible = false;
        }

        if (isOverlayClosed(node) && (!isActive((Node)node.slots[14]) || visible)) {
            if (!isActive((Node)node.slots[14]) && visible) {
                Board.setEnabled(true, (Node)node.slots[14]);
            }
        } else if ((Node)node.slots[14] != null) {
            Board.setEnabled(false, (Node)node.slots[14]);
        }

    }

    public static void releaseChildren(Node node) {
        int index;
        switch (node.kind) {
            case 79:
                if ((Node)node.slots[2] != null) {
                    Board.resetFields((Node)node.slots[2]);
                    node.slots[2] = null;
                }

                setValue(1, 0, node);
                break;
            case 90:
                for (index = 0; index < getValue(0, node); ++index) {
                    releaseChildren(((Node[])node.slots[1])[index]);
                }
                break;
            case 138:
                Board.resetFields((Node)node.slots[1]);
                setValue(0, -101, node);
                break;
            default:
                if ((Node)node.slots[2] != null) {
                    Board.resetFields((Node)node.slots[2]);
                    node.slots[2] = null;
                }

                setValue(1, 0, node);
        }

    }

    public static void releaseNode(Node node) {
        if (node.kind != 126) {
            if ((Node)node.slots[2] != null) {
                Board.resetFields((Node)node.slots[5]);
                Board.resetFields((Node)node.slots[3]);
                Board.resetFields((Node)node.slots[1]);
                if (node.flag != 0) {
                    Board.resetFields((Node)node.slots[2]);
                    node.slots[2] = null;
                }
            }

            Board.removeFromList((Node)node.slots[4]);
            node.slots[2] = null;
            node.mode = 0;
        } else {
            if ((Node)node.slots[1] != null) {
                Board.resetFields((Node)node.slots[1]);
                node.slots[1] = null;
            }

        }
    }

    public static void initDecodeTables(Node node, Frame frame) {
        frame.prefix = (Frame)Board.readNode((byte)4, false, false, node);
        frame.table = (Table)Board.readNode((byte)12, true, false, node);
        frame.spacing = Board.readByte(node);
        frame.table.values = frame.prefix.data;
        short[] glyphs = frame.table.values;
        int glyphCount = frame.table.values.length >> 3;
        Frame font = frame.prefix;
        if (font.values[2] == 0) {
            // build the character-to-glyph lookup table
            int first = glyphs[7] & 255;
            int last = glyphs['\u0007' + (glyphCount - 1 << 3)] & 255;
            short[] lookup = font.values;

            int index;
            for (index = first; index <= last; ++index) {
                lookup[3 + index - first] = -1;
            }

            for (index = 0; index < glyphCount; ++index) {
                lookup[3 + (glyphs[index << 3 | 7] & 255) - first] = ((short)index);
            }

            lookup[1] = (short)first;
            lookup[2] = (short)(last - first + 1);
        }

    }

    public static void createChildNodes(Node node) {
        Node child;
        switch (node.kind) {
            case 7:
                boolean fresh;
                if ((byte)node.phase == 0) {
                    fresh = true;
                } else {
                    fresh = false;
                }

                boolean active;
                if (node.state != 0) {
                    active = true;
                } else {
                    active = false;
                }

                child = new Node(fresh, active, 14);
                node.slots[2] = child;
                break;
            case 79:
                child = new Node(164);
                node.slots[2] = child;
                break;
            case 107:
                child = new Node(69);
                node.slots[2] = child;
                break;
            case 120:
                child = new Node(getValue(2, node), 155);
                node.slots[2] = child;
                break;
            case 145:
                child = new Node(133);
                node.slots[5] = child;
                break;
            default:
                child = new Node(35);
                node.slots[5] = child;
        }

    }

    public static int computeWidth(Node node) {
        int width;
        if (node.kind != 172) {
            Node source = (Node)node.slots[3];
            width = clampValue(xOf(node), source);
            return width;
        } else {
            Node source = (Node)node.slots[3];
            width = clampValue(xOf(node), source);
            Node bonus = current();
            bonus = getScene(bonus);
            bonus = Board.getCityState(bonus);
            bonus = primaryOf(bonus);
            if (Board.isInBounds(node)) {
                width += lookupCurveValue((byte)3, bonus);
                if (3 < width) {
                    width = 3;
                }

                if (1 > width) {
                    width = 1;
                }
            } else {
                width += lookupCurveValue((byte)2, bonus);
            }

            return width;
        }
    }

    public static int computeHeight(Node node) {
        int clamped = 0;
        int height;
        if (node.kind != 159) {
            Node curve = primaryOf(node);
            height = computeHeight((Node)node.slots[0]);
            height = height * lookupCurveValue((byte)0, curve) / 100;
            return height;
        } else {
            Node pool = current();
            pool = getScene(pool);
            pool = getFirst(pool);
            height = valueAt(Board.getShortAt(0, node), 3, pool);
            if (isFlagSet(node)) {
                // reduce by 30% of the phase value, never below zero
                height -= valueAt(node.phase, 3, pool) * 30 / 100;
                if (height > 0) {
                    clamped = height;
                }

                height = clamped;
            }

            return height;
        }
    }

    public static void refreshSelection(Node node) {
        Node first;
        if (node.kind != 70) {
            refreshSelection((Node)node.slots[1]);
        } else {
            first = ((Node[])node.slots[0])[0];
            if (first.kind == 73) {
                if ((Node)first.slots[4] != null) {
                    Board.propagateUp(nthChild(0, nthChild(0, Board.getChild(Board.getScoreAt(2, (Node)first.slots[4]), (Node)first.slots[4]))), first);
                }

            }
        }
    }

    public static int readInt(Node node) {
        byte[] buffer;
        switch (node.kind) {
            case 63:
                buffer = (byte[])node.slots[1];
                int pos = getValue(1, node);
                int value = (buffer[pos] & 255) << 24 | (buffer[pos + 1] & 255) << 16 | (buffer[pos + 2] & 255) << 8 | buffer[pos + 3] & 255;
                setValue(1, getValue(1, node) + 4, node);
                return value;
            case 114:
                return readInt((Node)node.slots[2]);
            default:
                buffer = (byte[])node.slots[1];
                Board.readFully(buffer, 0, 4, node);
                return (buffer[0] & 255) << 24 | (buffer[1] & 255) << 16 | (buffer[2] & 255) << 8 | buffer[3] & 255;
        }
    }

    private static void allocateArrays(Node owner, int[] sizes, int count, int chunkSize, Node target) {
        Node child = new Node(owner, 10);
        target.slots[4] = child;
        setValue(0, (byte)count, target);
        setValue(3, chunkSize, target);
        child = new Node(101);
        target.slots[1] = child;
        child = (Node)target.slots[1];
        child.slots[5] = target;
        Node[] buffers = new Node[count];
        target.slots[2] = buffers;

        for (int index = 0; index < count; ++index) {
            ((Node[])target.slots[2])[index] = new Node(31);
            int size = sizes[index];
            Node buffer = ((Node[])target.slots[2])[index];
            setValue(0, size, buffer);
            buffer.slots[1] = new byte[size];
        }

    }

    public static void detachLinks(Node node) {
        Node link = (Node)node.slots[4];
        link.slots[0] = null;
        link.slots[2] = null;
        link = (Node)node.slots[3];
        link.slots[0] = null;
        link.slots[2] = null;
        if ((Node)node.slots[7] != null) {
            Board.propagateUp(null, (Node)node.slots[7]);
        }

        Node pool = current();
        pool = getStage(pool);
        Board.markTree((Node)node.slots[2], pool);
        node.slots[2] = null;
        node.slots[7] = null;
    }

    public static void releaseLinks(Node node) {
        if ((Node)node.slots[5] != null) {
            Board.removeFromList((Node)node.slots[5]);
        }

        if ((Node)node.slots[6] != null) {
            Board.propagateUp(null, (Node)node.slots[6]);
            node.slots[6] = null;
        }

        Node current = current();

        for (int index = 0; index < getValue(0, node); ++index) {
            Board.resetFields(((Node[])node.slots[2])[index]);
        }

        if ((Node)node.slots[4] != null) {
            Node pool = getStage(current);
            Board.markTree((Node)node.slots[3], pool);
            node.slots[3] = null;
            node.slots[4] = null;
        }

    }

    public static void reflowNode(Node node) {
        switch (node.kind) {
            case 62:
                Node target = (Node)node.slots[3];
                int offset = getValue(1, node);
                setValue(2, offset, target);
                tick(0, 0, target);
                reflowNode(target);
                Board.removeFromList((Node)node.slots[2]);
                break;
            case 81:
                vibrate(0, node);
                break;
            case 132:
                setValue(2, 0, node);
                node.mode = 1;
                break;
            default:
                int pending = Board.getShortAt(6, node);
                if ((byte)pending != 0) {
                    Board.setShortAt(6, (short)0, node);
                    Board.removeFromList(node);
                }
        }

    }

    private static void switchActiveItem(Node node) {
        int selected = Board.getScoreAt(2, (Node)node.slots[7]);
        if (selected != getValue(6, node)) {
            setValue(6, selected, node);
            Board.layoutList((Node)node.slots[9], ((Node[])node.slots[12])[selected], true, (Node)node.slots[14]);
            setPanelSelected(((Node)node.slots[14]).flag != 0, (Node)node.slots[11]);
            refreshSelection((Node)node.slots[11]);
        }

    }

    public static void loadHeader(Node node, Frame frame) {
        readInt(node);
        frame.bytes = readBlock(readInt(node), node);
    }

    public static int lookupCurveValue(byte stat, Node node) {
        byte curveIndex = 0;
        byte steps = 6;
        Node curve = ((Node[])node.slots[1])[stat];
        byte group;
        switch (stat) {
            case 0:
                group = curveIndex;
                break;
            case 1:
            case 2:
            case 3:
                group = 1;
                break;
            case 4:
                group = 2;
                break;
            case 5:
                group = 3;
                break;
            case 6:
                group = 4;
                break;
            default:
                group = steps;
        }

        // find the first threshold the stat sum reaches
        int step;
        for (step = 0; steps != step && Board.getClampedValue(group, node) < ((int[])((Node)node.slots[0]).slots[1])[step]; ++step) {
        }

        return ((int[])curve.slots[1])[(byte)step];
    }

    public static int mapKeyCode(int keyCode, GameCanvas canvas) {
        if (keyCode == 1) {
            return 1;
        } else if (keyCode == 6) {
            return 2;
        } else if (keyCode == 2) {
            return 3;
        } else if (keyCode == 5) {
            return 4;
        } else if (keyCode == 99999) {
            return 22;
        } else if (keyCode == 99999) {
            return 23;
        } else if (keyCode == Canvas.KEY_STAR) {
            return 17;
        } else if (keyCode == Canvas.KEY_POUND) {
            return 18;
        } else if (keyCode == -5) {
            return 20;
        } else if (keyCode == -6) {
            return 24;
        } else if (keyCode == -9996) {
            return 24;
        } else if (keyCode == -7) {
            return 25;
        } else if (keyCode == -9997) {
            return 25;
        } else if (keyCode == Canvas.KEY_STAR) {
            return 17;
        } else if (keyCode == Canvas.KEY_POUND) {
            return 18;
        } else if (keyCode == Canvas.KEY_NUM0) {
            return 7;
        } else if (keyCode == Canvas.KEY_NUM1) {
            return 8;
        } else if (keyCode == Canvas.KEY_NUM2) {
            return 9;
        } else if (keyCode == Canvas.KEY_NUM3) {
            return 10;
        } else if (keyCode == Canvas.KEY_NUM4) {
            return 11;
        } else if (keyCode == Canvas.KEY_NUM5) {
            return 12;
        } else if (keyCode == Canvas.KEY_NUM6) {
            return 13;
        } else if (keyCode == Canvas.KEY_NUM7) {
            return 14;
        } else if (keyCode == Canvas.KEY_NUM8) {
            return 15;
        } else if (keyCode == Canvas.KEY_NUM9) {
            return 16;
        } else if (keyCode == -10) {
            return 0;
        } else if (keyCode == 99999) {
            return 0;
        } else if (keyCode == 99999) {
            return 0;
        } else if (keyCode == 99999) {
            return 0;
        } else if (keyCode == 0) {
            return 0;
        } else {
            try {
                switch (canvas.getGameAction(keyCode)) {
                    case Canvas.UP:
                        return 1;
                    case Canvas.LEFT:
                        return 3;
                    case 3:
                    case 4:
                    case 7:
                    default:
                        return 0;
                    case Canvas.RIGHT:
                        return 4;
                    case Canvas.DOWN:
                        return 2;
                    case Canvas.FIRE:
                        return 20;
                }
            } catch (Exception e) {
                return 0;
            }
        }
    }

    public static void insertAfter(Node node, Node target) {
        if (target.flag == 0) {
            setValue(2, getValue(2, node) + 1, node);
            if (!isReadyToRun(target)) {
                Node parent = (Node)target.slots[0];
                install(node, parent, target);
            } else if ((Node)target.slots[2] != null) {
                decrementCounter((Node)target.slots[2]);
                target.slots[2] = node;
            } else {
                target.slots[2] = node;
            }
        } else {
            decrementCounter(node);
        }

    }

    public static void propagateVisibility(boolean visible, Node node) {
        switch (node.kind) {
            case 4:
            case 5:
            case 8:
            case 54:
            case 57:
            case 73:
            case 78:
            case 82:
            case 89:
            case 118:
            case 131:
            case 149:
            case 160:
                if (!visible) {
                    Node current = current();
                    if ((Node)current.slots[6] == node) {
                        linkInto(current);
                    }
                }
                break;
            default:
                if (!visible) {
                    Node current = current();
                    if ((Node)current.slots[6] == node) {
                        linkInto(current);
                    }
                }

                for (Node child = (Node)node.slots[4]; child != null; child = (Node)child.slots[1]) {
                    propagateVisibility(visible, child);
                }

                int value;
                if (visible) {
                    value = 1;
                } else {
                    value = 0;
                }

                broadcast(node, -123, value, node);
        }

    }

    public static void releaseSlot(int slot, byte count, Node node) {
        Node holder = ((Node[])node.slots[2])[0];
        Node entry = ((Node[])holder.slots[1])[slot];
        byte[] refCounts = (byte[])holder.slots[0];
        count = (byte)(refCounts[slot] - 1);
        refCounts[slot] = count;
        if (count == 0 && entry != null) {
            if (isPure(entry) || containsKind(entry)) {
                Board.resetFields(entry);
            }

            Board.setLink(null, slot, holder);
        }

    }

    private static void initSizedNode(byte type, int x, int y, int width, int height, int extra1, int extra2, int extra3, Node node) {
        if (node.kind != 24) {
            Board.setStats(type, x, y, width, height, extra1, extra2, extra3, node);
            Node child = new Node(true, true, 144);
            node.slots[11] = child;
            child = (Node)node.slots[11];
            Board.addChild(child, node);
            child = new Node(node, getValue(8, node), getValue(5, node), getValue(9, node), getValue(6, node), 150);
            node.slots[12] = child;
            child = (Node)node.slots[12];
            Board.addChild(child, node);
        } else {
            Board.setStats(type, x, y, width, height, extra1, extra2, extra3, node);
        }

    }

    public static void readBaseFields(Node source, Node target) {
        Board.readBounds(source, target);
        Board.setShortAt(3, Board.readShort(source), target);
        Board.setShortAt(4, Board.readShort(source), target);
        short value = 0;
        if (Board.hasValue(source)) {
            value = 1;
        }

        Board.setShortAt(1, value, target);
        Board.setShortAt(2, Board.readByte(source), target);
        value = Board.readShort(source);

        for (int index = 0; index < value; ++index) {
            Node child = (Node)Board.readNode((byte)-60, true, false, source);
            Board.propagateUp(target, child);
        }

    }

    public static void applyFrameState(int frameIndex, Node node) {
        Table cell = (Table)node.slots[5];
        if (cell != null) {
            int frame = frameIndex;
            frame %= (cell).values.length >> 3;
            ((int[])node.slots[4])[0] = frame;
            frameIndex = (cell).values[(frame << 3) + 6];
            frame = (cell).values[(frame << 3) + 7];
            if (Board.getShortAt(1, node) != 0) {
                frameIndex = getWidth(node);
            }

            if (Board.getShortAt(2, node) != 0) {
                frame = getHeight(node);
            }

            setSize((short)frameIndex, (short)frame, node);
        }

    }

    public static void setFlag(boolean enabled, Node node) {
        if (node.kind != 153) {
            int value = enabled ? 1 : 0;
            if (value != Board.getShortAt(6, node)) {
                short stored = enabled ? (short)1 : 0;
                Board.setShortAt(6, stored, node);
                byte state;
                if (enabled) {
                    state = 1;
                } else {
                    state = 0;
                }

                broadcast(node, -125, state, node);
            }
        } else if ((Node)node.slots[0] != null && Board.getShortAt(5, (Node)node.slots[0]) != 0) {
            setFlag(enabled, (Node)node.slots[0]);
        }

    }

    // Stops a stage (kinds 7, 49, 79, 107, 120) that visitSubtree started with setFlagOnChild:
    // one that runs hands the key focus back, as visitSubtree's stop steps do; any other only
    // takes the flag.
    public static void setEnabled(boolean enabled, Node node) {
        if (isStageThree(node)) {
            setFlagOnChild(enabled, node);
        } else {
            Board.setEnabled(enabled, node);
        }
    }

    public static void setFlagOnChild(boolean enabled, Node node) {
        node.mode = (short)(enabled ? 1 : 0);
        Board.setEnabled(enabled, (Node)node.slots[2]);
        if (enabled) {
            linkInto((Node)node.slots[2]);
        } else {
            Node child = (Node)node.slots[2];
            linkInto((Node)child.slots[7]);
            child.slots[7] = null;
        }

    }

    public static void setLevelRow(int row, byte level, int delta, Node node) {
        if (level == 6) {
            Board.setEnabled(false, ((Node[])node.slots[30])[row]);
        } else {
            Node indicator = ((Node[])node.slots[14])[row];
            byte frame;
            if (delta >= 15) {
                frame = 7;
            } else if (delta >= 6) {
                frame = 6;
            } else if (delta >= 1) {
                frame = 5;
            } else if (delta >= -5) {
                frame = 2;
            } else if (delta >= -14) {
                frame = 3;
            } else {
                frame = 4;
            }

            applyFrameState(frame, indicator);
            applyFrameState(level, ((Node[])node.slots[15])[row]);
            Board.setEnabled(true, ((Node[])node.slots[30])[row]);
        }
    }

    private static void dispatchCommand(int command, Node node) {
        Node current = current();
        current = getScene(current);
        Node subtree = Board.getSubtree(current);
        switch (command) {
            case 0:
                Board.selectColumn((byte)2, node);
                break;
            case 1:
                Board.selectColumn((byte)0, node);
                break;
            case 2:
                Board.selectColumn((byte)1, node);
                break;
            case 3:
                resetSlot(subtree);
                performAction((byte)10, (Node)node.slots[1]);
                break;
            case 4:
                resetSlot(subtree);
                performAction((byte)11, (Node)node.slots[1]);
                break;
            case 5:
                resetSlot(subtree);
                performAction((byte)3, (Node)node.slots[1]);
                break;
            case 6:
                resetSlot(subtree);
                performAction((byte)12, (Node)node.slots[1]);
        }

    }

    public static void loadResource(int index, Node node) {
        int chunkSize = getValue(3, node);
        if (chunkSize > 0) {
            int fullChunks = getValue(1, node) / chunkSize;
            // the last chunk holds only the remainder
            fullChunks = index < fullChunks ? chunkSize : getValue(1, node) - fullChunks * chunkSize;
            setValue(4, fullChunks, node);
        }

        setValue(2, 0, node);
        Node nameSource = (Node)node.slots[2];
        Node number = new Node(index, 10);
        Node name = copyNode(number, nameSource);
        String path = bytesToString(name);
        InputStream stream = BoardLogic.class.getResourceAsStream(path);
        if (stream == null) {
            node.slots[3] = null;
        } else {
            node.slots[3] = stream;
        }

    }

    public static void initPair(Node node, int entry, int type, boolean enabled) {
        Node template = new Node(106);
        compileNode(node, template);
        Board.selectItem(entry, false, node);
        Board.setType((byte)type, (Node)node.slots[7]);
        Board.setType((byte)type, (Node)node.slots[8]);
        Board.setEnabled(enabled, (Node)node.slots[7]);
        Board.setEnabled(enabled, (Node)node.slots[8]);
    }

    public static int computeValue(byte stat, Node node) {
        int value;
        if (stat >= 0 && stat <= 4) {
            value = Board.getClampedValue(stat, (Node)node.slots[1]);
            return value;
        } else if (5 <= stat && stat <= 9) {
            stat = (byte)(stat - 5);
            Node owner = Board.findOwner(node);
            if (stat != 0 && stat != 1) {
                value = Board.getPercent(stat, owner);
            } else {
                value = clampByLevel(stat, owner);
            }

            return value;
        } else {
            return 100;
        }
    }

    public static boolean hasPendingChange(Node node) {
        boolean changed = false;
        boolean result;
        if (node.kind != 90) {
            short flag = node.flag;
            node.flag = 0;
            if (flag != 0 || getValue(1, node) == 2 || getValue(1, node) == 4) {
                changed = true;
            }

            result = changed;
            return result;
        } else {
            result = false;

            for (int index = 0; index < getValue(0, node); ++index) {
                if (hasPendingChange(((Node[])node.slots[1])[index])) {
                    result = true;
                }
            }

            return result;
        }
    }

    // Reads the cell of a tile record from the save stream: x then y, one byte each. The loader
    // reads the tile's levels, state and phase right after.
    public static void assignChild(Node stream, Node tile) {
        int x = Board.readByte(stream);
        int y = Board.readByte(stream);
        Board.setCell(x, y, tile);
    }

    /**
     * Room in a text node's byte buffer (slot 0), terminator included; ensureCapacity grows the
     * buffer when a length + 1 exceeds it.
     */
    public static int getCapacity(Node node) {
        return ((byte[]) node.slots[0]).length;
    }

    /**
     * Stores the parent link of a kind 7/49/79/107/120 node in slot 1, where resetState and the
     * key and info handlers read it; slot 2 holds the child createChildNodes makes.
     */
    public static void linkTo(Node parent, Node node) {
        node.slots[1] = parent;
    }

    // Set-up of the container kinds 16, 44 and 55: as kind 87 (same layout as 16), the data is
    // reset and the state set to 2.
    public static void setStateTwo(Node node) {
        Board.initGrid(node);
        node.state = 2;
    }

    /** The label text: the template's text followed by value in digits. */
    public static Node formatWith(Node template, int value) {
        return copyNode(new Node(value, 10), template);
    }

    /**
     * The Table bank a tile draws from in the board's two banks (slot 4): tiles 0..29 use bank 0
     * and tiles 30..94 bank 1, whose frames Board.drawCell numbers from 30; any other tile gives
     * -1, which drawCell skips.
     */
    public static byte getBank(byte tile, Node board) {
        if (tile >= 0 && tile <= 29) {
            return 0;
        }
        if (tile >= 30 && tile <= 94) {
            return 1;
        }
        return -1;
    }

    /**
     * The command code a node carries in short 8 (setType writes it; the -125 dispatch emits it
     * the same way to the owner), cut to a byte.
     */
    public static byte getOpcode(Node node) {
        return (byte) Board.getShortAt(8, node);
    }

    /**
     * The city's road node (kind 103) under the current board: slot 0 holds the building grid
     * (kind 159), slot 1 the agents (kind 98). tickLot spells the same chain out.
     */
    public static Node getSharedChild() {
        return Board.getPrimary(Board.getCityState(getScene(current())));
    }

    /**
     * Raw count i of the agents node (kind 98): the int[5] in slot 3 that refreshCounts fills
     * (0 agents, 1 mood sum, 2 with a job, 3 without bit 28, 4 with a home).
     */
    public static int getStat(byte index, Node node) {
        return ((int[]) node.slots[3])[index];
    }

    // Kind 13 switcher (slot 0 active target, 1 target being loaded, 2 queued replacement,
    // 3 loader of a finished switch): true while a switch is under way. tick takes the ticker
    // in slot 4 off the list once it is false; insertAfter queues a new target in slot 2 while
    // it is true and attaches the target at once otherwise.
    public static boolean isReadyToRun(Node node) {
        return node.slots[1] != null || node.slots[3] != null;
    }

    // Kind 107 item list: the item source in slot 4 (a node whose short[] in slot 1 holds the
    // item ids) is present. resetState (halt) clears it; Board.handleEvent reads it next.
    public static boolean hasSelection(Node node) {
        return node.slots[4] != null;
    }

    /**
     * Binds a sprite holder (kinds 14, 69, 123, 155, 164) to its loaded layer once it is ready:
     * the counterpart of Board.unloadSprites, as Board.initChildLinks is of releaseLinks. The
     * layer's items are in slots[10] (set by initLayout); the item cursor is rewound and steps
     * past the first item, and each child in slots[8] (count 0) is bound in turn. Slots[7] is
     * left to linkInto, which keeps there the key focus that a stage's stop hands back.
     */
    public static void loadResources(Node node) {
        Node items = (Node) node.slots[10];
        setValue(1, 0, items);
        Board.getItem(-1, items);
        for (int i = 0; i < Board.getCountAt(0, node); i++) {
            Board.buildState(((Node[]) node.slots[8])[i]);
        }
    }

    /**
     * The top screen of a screen stack (a kind-90 node: Node[] in slots[1], count in value 0),
     * or null when the stack is empty; the entry popScreen removes.
     */
    public static Node peekTop(Node stack) {
        int count = getValue(0, stack);
        if (count > 0) {
            return ((Node[]) stack.slots[1])[count - 1];
        }
        return null;
    }

    /**
     * Pushes a new screen on the stack in screen.slots[1] and gives it the focus target in
     * screen.slots[2], as handleCommand's -105 case does by hand for each screen it stacks.
     */
    public static void openScreen(Node created, Node screen) {
        Board.appendChild(created, (Node) screen.slots[1]);
        insertAfter(created, (Node) screen.slots[2]);
    }

    // Undoes initDefaults on the kind-91 toggle (current slot 23) once the stage is done: each
    // resource initDefaults preloaded into the current node's slot-15 pool is released again
    // (decrementCount is the release twin of the ref-counted load), and the flag is cleared so
    // the next initDefaults loads them again.
    public static void resetNode(Node toggle) {
        if (toggle.flag != 0) {
            Node stage = getStage(current());
            Board.decrementCount(29, stage);
            Board.decrementCount(28, stage);
            Board.decrementCount(25, stage);
            Board.decrementCount(19, stage);
            Board.decrementCount(6, stage);
            Board.decrementCount(7, stage);
            Board.decrementCount(5, stage);
            toggle.flag = 0;
        }
    }

    // Sidebars 96/108 (initSidebar: the kind-135 marker in slot 8, the list panel in slot 7):
    // after the panel's scroll position is updated, the marker's flag is set to whether the
    // panel holds any item, so that kind 96 can pass it on to its title box in slot 9.
    public static void refreshTitle(Node node) {
        Node panel = (Node) node.slots[7];
        ((Node) node.slots[8]).flag = (short) (Board.getScoreAt(1, panel) > 0 ? 1 : 0);
    }

    // Kind 137 record-store node: when no record is loaded (store missing, version mismatch, or
    // before a fresh load), its value-0 children in slot 2 are put back to empty values, the
    // zero counterpart of what copyValues reads into them: a kind-31 buffer gets zero bytes and
    // no data mark, other kinds a zero flag and mode; kind 162 (header settings) keeps its state.
    public static void resetValues(Node node) {
        for (int index = 0; index < getValue(0, node); index++) {
            Node child = ((Node[]) node.slots[2])[index];
            if (child.kind == 162) {
                continue;
            }
            if (child.kind == 31) {
                byte[] bytes = (byte[]) child.slots[1];
                for (int i = 0; bytes != null && i < bytes.length; i++) {
                    bytes[i] = 0;
                }
                child.flag = 0;
                child.mode = 0;
            } else {
                child.flag = 0;
                child.mode = 0;
            }
        }
    }

    // Kind 122 screen: score 1 holds the key currently held (toggleSelection). Once an input
    // tag has been consumed, the held key is forgotten without the -122 release broadcast, so
    // it does not act again on the next screen.
    public static void resetValue(Node node) {
        Board.setScoreAt(1, 0, node);
    }


    // Sets the command code a soft-key button sends. A kind 153 key forwards to its button in
    // slot 0 (as setFlag does); the button keeps the code in short 8, which applyAction's -125
    // case reads back as (byte) getShortAt(8, node).
    public static void updateFlag(int code, Node node) {
        if (node.kind == 153) {
            if ((Node) node.slots[0] != null) {
                updateFlag(code, (Node) node.slots[0]);
            }
            return;
        }
        Board.setType((byte) code, node);
    }

    // loadData state 3: the header's skip count is followed by that many entries that are not
    // kept. Each is read as a length-prefixed block (the int-length form readNode's case 18
    // uses) and dropped, so the entry count that follows is read from the right place.
    public static void skipEntry(Node loader) {
        readBlock(readInt(loader), loader);
    }

    // After a text is linked in (Board.refreshTitledScreen's slot 10, linkUnder's kind-153 wrapper): the
    // screen is marked for repaint; the node itself is not touched.
    public static void syncState(Node list) {
        setDirty(true, current());
    }

    // Set-up of kinds 54/73/82/131/160 built on an anchor: enabled as the anchor-less
    // constructor does (setFlag), then linked under the anchor with Board.propagateUp, whose
    // default case stores the anchor in slot 2 (where Board.getParent and the tick read it) and
    // adds the node to the anchor's children. Board.resetFields undoes it with
    // propagateUp(null, node).
    public static void updateWith(Node anchor, Node node) {
        setFlag(node);
        Board.propagateUp(anchor, node);
    }

    /**
     * Offers an event to one node only (no walk up to its parents, unlike broadcast): Board's
     * kind handler first, then this class's kind handler (handleInput, the second handler that
     * broadcast tries at each level). True when either takes the event. Kinds 2, 76, 142 and 37
     * offer events to the child they hold in slot 9 / 10 this way before their default handling.
     */
    public static boolean dispatchEvent(Node source, int key, int action, Node node) {
        return Board.handleEvent(source, key, action, node) || handleInput(source, key, action, node);
    }

    /**
     * Kind 124 panel: list `row` of the lists in slot 10 (count 2 of them) gets the selected mark
     * (Board.setSelected: short 5, and its item re-selected) and the others lose it, the way
     * updateSelection marks the tab at count 0 among slot 7. runOpcode 124 calls it with 0 after
     * resetting every list to item 0 and the panel's index to 0.
     */
    public static void selectRow(int row, Node node) {
        for (int i = 0; i < Board.getCountAt(2, node); i++) {
            Board.setSelected(i == row, ((Node[]) node.slots[10])[i]);
        }
    }

    /**
     * The scene's building palette (kind 159): layout (slot 2) -> road pair (kind 103, slot 2)
     * -> palette (slot 0), the chain Board.scheduleInstructions and getSharedChild spell out.
     * Its state is the palette column, short 0 the chosen item, slot 2 the kind-99 list of item
     * ids, which is what Board.moveToColumn writes and reads.
     */
    public static Node getSelection(Node scene) {
        return getHead(Board.getPrimary(Board.getCityState(scene)));
    }

    // The placement preview of a city's map (slot 5 of the map that placeNodeAt reads); a game
    // node stands for its city.
    public static Node getSaveData(Node node) {
        if (node.kind == 122) {
            return getSaveData(getScene(node));
        }
        return (Node) Board.getSubtree(node).slots[5];
    }
}
