import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Board
{
    public static Node mainNode;
    public static boolean active = true;
    public static MainCanvas canvas;
    public static simcitysocieties midlet;
    public static Object syncObject;
    public static boolean busy;
    public static Node rootNode;
    public static Node selectedNode;
    public static Node focusedNode;
    public static simcitysocieties application;
    public static short[] levelCounts;
    public static boolean ready;

    // Sounds in use; a released entry is set to null and reused later
    public static Vector listeners;

    /**
     * Draws count bytes of text from buf, starting at flag, with the glyph metrics of the font.
     * A negative count draws up to the end of the text. Line breaks and control bytes are skipped.
     */
    private static void drawText(Node context, Node buf,
            short px, short py, int flag, int count, Frame fontRes)
    {
        Frame charFont = fontRes.fontFrame;
        Table stateRes = fontRes.glyphTable;
        int first = 1, remaining = count;
        // This return is needed because the do-while would decrement 0 to -1 and run through the
        // whole buffer.
        if (count == 0) return;
        // A negative count means "to the end": the length runs from flag to the first zero byte.
        if (count < 0) remaining = indexOfZero((byte[])buf.slots[0]) - flag;
        do
        {
            byte ch = ((byte[])buf.slots[0])[flag++];
            // Skipped control bytes still count toward count.
            if (ch!=(byte)10 && ch!=(byte)13 && ch!=0x1F && ch!=0x1D)
            {
                int gi = indexOfChar(ch, charFont);
                // 0xFF means the font has no glyph for this byte; nothing is drawn and px does not
                // move.
                if (gi!=0xFF)
                {
                    short _physicalLen = px;
                    // Each glyph has 8 shorts of metrics, so glyph 2 uses sm[20] as offset and
                    // sm[22], sm[23] as size.
                    short[] sm = stateRes.metrics;
                    // the first glyph is shifted left by its own offset
                    if (first!=0) _physicalLen = (short)(px - sm[(gi << 3) + 4]);
                    drawFrame(gi, context, _physicalLen, py, sm[(gi << 3) + 6], sm[(gi << 3) + 7], false, false, stateRes);
                    // The first glyph is drawn at px - offset and later ones at px; e.g. px 10,
                    // offset 2, width 6 draws at 8 and moves px to 16.
                    px = (short)(_physicalLen + sm[(gi << 3) + 6] + sm[(gi << 3) + 4]);
                    first = 0;
                }
            }
        }
        while(--remaining!=0);
    }

    public static void loadIndex(Node r)
    {
        // Decode binary index data
        if ((Node)r.slots[0]!=null) return;
        Node dialog = new Node((Node)r.slots[1], 154);
        r.slots[0] = dialog;
        Node iterator = new Node(114);
        iterator.slots[2] = (Node)r.slots[0];
        // Two leading ints are read and discarded before the count.
        BoardLogic.readInt(iterator);
        BoardLogic.readInt(iterator);
        short count = BoardLogic.getWordValue(iterator);
        // One extra entry is allocated; the loop never writes it, so it stays 0.
        r.slots[2] = new int[count+1];
        for (int i = 0; i < count; i++)
        {
            int value = BoardLogic.readInt(iterator);
            ((int[])r.slots[2]) [(i)] = value;
        }
    }

    /**
     * Lays out the header, the indicator and the two content regions of the card.
     */
    public static void layoutRegions(Node arg0)
    {
        Node root = (Node)arg0.slots[1];
        short w = BoardLogic.getWidthValue(root);
        short h = getY(root);
        int headerX = 0;
        short headerW = 0;
        int headerH = 0;
        if (arg0.mode!=0) {
            BoardLogic.setPosition(getSize(root), getFlags(root), root);
            headerX = 12;
            // The header keeps a 12 px margin on each side.
            headerW = (short)(w - 24);
            headerH = 22;
        }
        int indW = 0, indH = 0;
        short indX = 0, indY = 0;
        if (arg0.flag!=0) {
            indW = 29;
            indH = 11;
            // The 29 px indicator is centred at the bottom, e.g. width 176 gives x 73.
            indX = (short)((w - 29) / 2);
            indY = (short)(h - 11);
        }
        short scrollY = (short)(headerH / 2);
        // Only half of header plus indicator height is subtracted: header 22 and indicator 11 give
        // scrollY 11 and scrollH h - 16.
        short scrollH = (short)(h - (headerH + indH) / 2);
        initBounds((short)headerX, (short)0, headerW, (short)headerH, ((Node[])arg0.slots[2])[0]);
        initBounds(indX, indY, (short)indW, (short)indH, ((Node[])arg0.slots[2])[1]);
        initBounds((short)0, scrollY, w, scrollH, ((Node[])arg0.slots[2])[3]);
        initBounds((short)0, scrollY, w, scrollH, ((Node[])arg0.slots[2])[2]);
    }

    /**
     * Releases the nodes held in slots 4, 5 and 6 and clears those slots.
     */
    private static void releaseResources(Node arg1) {
        Node slot0x16 = (Node) arg1.slots[6];
        if (slot0x16 != null)
        {
            BoardLogic.setChildLink(null, (Node)arg1.slots[6]);
            arg1.slots[6] = null;
        }
        slot0x16 = (Node) arg1.slots[5];
        if (slot0x16 != null)
        {
            propagateUp(null, (Node)arg1.slots[5]);
            arg1.slots[5] = null;
        }
        slot0x16 = (Node) arg1.slots[4];
        if (slot0x16 != null)
        {
            // The child count is read again on each pass and set to 0 afterwards.
            for (int i = 0; i < getScoreAt(1, (Node)arg1.slots[4]); i++)
                propagateUp(null, getChild(i, (Node)arg1.slots[4]));
            setScoreAt(1, 0, (Node)arg1.slots[4]);
            arg1.slots[4] = null;
        }
    }

    /**
     * Releases the detail of a collapsed panel, or updates the enabled state
     * of the buttons of a scroll card.
     */
    public static void refreshState(Node arg1) {
        if (arg1.kind != 14) // 0x0E = scroll card
        {
            if (arg1.flag!=0) {
                releaseDetail((Node)arg1.slots[1]);
                arg1.flag = 0;
                recalcLimits((Node)arg1.slots[2]);
            }
        } else {
            // Buttons 0 to 2 are enabled only while short 5 is 0, buttons 4 to 6 only while it is
            // not.
            for (int i = 0; i <= 2;i++)
            {
                Node slot = ((Node[])arg1.slots[12])[i];
                boolean flag;
                if ((flag=getShortAt(5, arg1)==(short)0)==true)
                    flag=true;
                else
                    flag=false;
                setEnabled(flag, slot);
            }
            for (int i=4; i<=6; i++)
                setEnabled(getShortAt(5, arg1)!=(short)0, ((Node[])arg1.slots[12])[i]);
            // Button 6 also needs short 6 to be non-zero; this overrides the loop above. Button 3
            // is left as is.
            setEnabled(getShortAt(5, arg1) != (short)0 && getShortAt(6, arg1) != (short)0, ((Node[])arg1.slots[12])[6]);
        }
    }

    public static void updateToggles(Node arg1) {
        Node slot = BoardLogic.getSlot22(BoardLogic.getCurrent());
        Node conn = getHeaderBlock(BoardLogic.getCurrent());
        Node shaDraw = (Node)popSlot(2, (Node)arg1.slots[4]);
        int n;
        if (BoardLogic.isActive(slot) == true)
            n = 1;
        else
            n = 0;
        BoardLogic.initPair(shaDraw, n, -82, false);
        clearHandler(conn);
        shaDraw = (Node)popSlot(3, (Node)arg1.slots[4]);
        if (BoardLogic.isVisible(slot) == true)
            n = 1;
        else
            n = 0;
        BoardLogic.initPair(shaDraw, n, -92, false);
        BoardLogic.reflowNode(BoardLogic.getCache());
        short empty=BoardLogic.getShortValue(0, arg1);
        layoutRow((Node)arg1.slots[7], 0, 14, empty!=(short)0);
        BoardLogic.refresh(arg1);
    }

    public static void refreshView(Node arg1) {
        rebuildOverlay(arg1);
        BoardLogic.updateScrollPosition((Node) arg1.slots[7]);
        Node dataCtx  = BoardLogic.getBuffer(BoardLogic.getCurrent());
        Node modeCtx  = modeSlot(30, dataCtx);
        Node pages    = (Node) modeCtx.slots[1];
        Node img      = (Node) popSlot(BoardLogic.getValue(10, arg1), pages);
        arg1.slots[8] = img;
        Node turnImg  = (Node) popSlot(BoardLogic.getValue(7, arg1), pages);
        // Slot 8 has to be set before the bindings are rebuilt.
        initBindings((Node)arg1.slots[7], turnImg, true, (Node)arg1.slots[9]);
        applyIfNonNull(modeCtx, dataCtx);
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
            int x;
            int step;
            if(index >= count)
            {
                // Past the end, seek to the end of the last page: count 25 and page size 10 give
                // page 2, step 5.
                x = (count-1)/pageSize;
                step = count - x * pageSize;
            } else {
                // E.g. page size 10 and index 23 give page 2, step 3.
                x = index / pageSize;
                step = index % pageSize;
            }
            // reuse the open page when the target lies ahead of the current position
            if(x == BoardLogic.getValue(0, ctx) && step >= BoardLogic.getValue(2, ctx))
            {
                step -= BoardLogic.getValue(2, ctx);
            }
            else
            {
                BoardLogic.setValue(0, x, ctx);
                BoardLogic.closeStream(ctx);
                BoardLogic.loadResource(BoardLogic.getValue(0, ctx), ctx);
            }

            int calcIndex = 0;
            int n = -1;
            try
            {
                while (calcIndex < step && n != 0)
                {
                    // skip() may skip fewer bytes than asked; a result of 0 ends the loop so a
                    // stalled stream cannot spin forever.
                    n = (int)((InputStream)ctx.slots[3]).skip(step - calcIndex);
                    calcIndex += n;
                }
            }
            catch(Exception arg0)
            {
                arg0.printStackTrace();
            }
            // Only the bytes actually skipped are added to the position.
            BoardLogic.setValue(2, BoardLogic.getValue(2, ctx) + calcIndex, ctx);
        }
    }

    public static boolean toggleSelection(int content, boolean arg1, Node arg2)
    {
        // 0 stands for "nothing", so it can be neither selected nor deselected.
        if(content == 0) return false;
        int x = BoardLogic.resolveIndex(content, arg2);
        int cached = getScoreAt(1, arg2);
        Node self = (Node)arg2.slots[6];
        // arg1 true deselects; score 1 holds the current selection.
        if(arg1)
        {
            if(cached == content)
            {
                setScoreAt(1, 0, arg2);
                BoardLogic.tryPlace(self, -122, x, self);
            }
            else if(getShortAt(8, arg2) != 0)
                toggleSelection(cached, true, arg2);
        }
        else if (cached != 0)
        {
            // The current selection is dropped first; the new one is then selected only when short
            // 8 is 0, so recursion is at most two levels.
            toggleSelection(cached, true, arg2);
            if(getShortAt(8, arg2) == 0)
                toggleSelection(content, false, arg2);
        }
        else
        {
            setScoreAt(1, content, arg2);
            // Selecting resets score 0 to the largest int.
            setScoreAt(0, Integer.MAX_VALUE, arg2);
            BoardLogic.tryPlace(self, -121, x, self);
            // -120 is only sent if the -121 handler left slot 6 unchanged.
            if((Node)arg2.slots[6] == self)
                BoardLogic.tryPlace(self, -120, x, self);
        }
        return true;
    }

    /**
     * Removes arg0 from the child list of a list node (kind 90), filling the gap
     * with the last child; other nodes pass the call on and refresh themselves.
     */
    public static void removeChild(Node arg0, Node arg1)
    {
        Node sourceBuf;
        if(arg1.kind != 90)
        {
            removeChild(arg0, (Node)(arg1.slots[15]));
            sourceBuf = (Node)(arg1.slots[18]);
            BoardLogic.resetState(sourceBuf);
            sourceBuf = (Node)(arg1.slots[13]);
            refreshNode(sourceBuf);
            return;
        }
        // Value 0 is the child count; each match is replaced by the last child, so order is not
        // kept and the moved child is not compared again.
        for(int i = 0; i < BoardLogic.getValue(0, arg1); i++)
        {
            if(arg0== ((Node[])arg1.slots[1])[i])
            {
                BoardLogic.setValue(0, BoardLogic.getValue(0, arg1)-1, arg1);
                ((Node[])arg1.slots[1])[i] = ((Node[])arg1.slots[1])[BoardLogic.getValue(0, arg1)];
                ((Node[])arg1.slots[1])[BoardLogic.getValue(0, arg1)] = null;
            }
        }
    }

    public static void rebuildOverlay(Node arg1) {
        releaseChildren(arg1);

        // Children are released first, so phase 0 leaves the overlay empty.
        if(arg1.phase == 0) return;

        Node rctx     = BoardLogic.getLayerSet(BoardLogic.getCurrent());
        Node ncache   = getLinkedNode(arg1);

        BoardLogic.setParent(ncache, (Node)rctx.slots[3]);
        propagateUp(ncache, (Node)rctx.slots[3]);
        BoardLogic.rotateNode((Node)rctx.slots[3]);

        BoardLogic.setParent(ncache, (Node)rctx.slots[5]);
        propagateUp(ncache, (Node)rctx.slots[5]);
        Node olddy = (Node)rctx.slots[2];
        BoardLogic.addChild(olddy, (Node)rctx.slots[5]);
        BoardLogic.addChild(olddy, (Node)rctx.slots[3]);
        BoardLogic.rotateNode((Node)rctx.slots[5]);
        releaseDetail(rctx);
    }

    /**
     * Expands or collapses a panel (kind 124) by resizing its box, keeping its bottom edge;
     * other nodes pass the call on and release their detail.
     */
    public static void setExpanded(boolean arg0, Node arg1) {
        if(arg1.kind != 124)
        {
            setExpanded(arg0, (Node)(arg1.slots[1]));
            releaseDetail(arg1);
            recalcLimits((Node)(arg1.slots[2]));
            if(arg0 == false)
            {
                BoardLogic.setValue(1, 30000, arg1);
            }
            return;
        }
        // Nothing changes when the panel is already in the requested state.
        if((arg0 ? 1 : 0) != getShortAt(5, arg1))
        {
            Node box = getLinkedNode(((Node[])arg1.slots[7])[0]);
            setShortAt(5, (short)(arg0 ? 1 : 0), arg1);
            short x = getSize(box);
            short y = getFlags(box);
            short w = BoardLogic.getWidthValue(box);
            short h = getY(box);
            int newH;
            if(arg0)
                newH = 17;
            else
                newH = 44;
            BoardLogic.setSize(w, (short)newH, box);
            // The new top is y + h - newH so the bottom edge stays put, e.g. y 100, h 44, newH 17
            // gives y 127 and bottom 144.
            BoardLogic.setPosition(x, (short)(y + h - newH), box);
            setShortAt(1, (short)(arg0 ? 1 : 0), box);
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
        while (isValidAndActive(ctx) && hit == (Node)ctx.slots[2] && BoardLogic.isInBounds(col, row, ctx));
        int size = getItemCount(ctx);
        if (isSingle(ctx))
            size = 1;
        // The cursor only moves when the cell is in bounds and the item, or a single cell, fits
        // there.
        if (BoardLogic.isInBounds(col, row, ctx) && canPlace(col, row, size, (Node)ctx.slots[1]))
        {
            deferDispose(col, row, ctx);
            moved = true;
        }
        return moved;
    }

    /**
     * Returns the number of items of a node, depending on its kind.
     */
    public static int getItemCount(Node arg1) {
        short kind = arg1.kind;
        if (kind != 30) {
            if (kind != 31) {
                if (kind != 137) {
                    return BoardLogic.getValue(1, arg1);
                }
                // A kind 137 node counts 8 plus the items of each child.
                int slot2=8;
                for (int i = 0; i < BoardLogic.getValue(0, arg1); i++)
                    slot2 += getItemCount(((Node[])arg1.slots[2])[i]);
                return slot2;
            }
            // A kind 31 node counts one more than value 0.
            return 1 + BoardLogic.getValue(0, arg1);
        }
        int n;
        if (isLinked(arg1)) {
            Node sna = BoardLogic.getSaveData(BoardLogic.getSession());
            Node table = BoardLogic.getTable(BoardLogic.getOwner(BoardLogic.getCurrent()));
            n = findValue(getShortAt(0, sna), table);
        }
        else if(isValidAndActive(arg1))
            n = countEntries((Node)arg1.slots[2]);
        else
            n = 1;
        return n;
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
            // For an outline each 1 px edge is drawn only if it lies within the area state/phase
            // to state + short 0 / phase + mode.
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
        // Isometric projection: col 3, row 2 gives x 16 and y 22 before the offsets.
        int x = col * 8 - row * 4 - offsetX;
        int y = col * 2 + row * 8 - offsetY;
        byte tile = getTileAt(col, row, (Node)board.slots[6]);
        byte bank = BoardLogic.getBank(BoardLogic.toIndex(tile), board);
        int idx;
        // Bank 1 tiles are numbered from 30; tiles of any other bank are not drawn.
        if (bank == 0)
            idx = tile - 0;
        else if (1 == bank)
            idx = tile - 30;
        else
            idx = -1;
        if (idx != -1)
            drawFrame(idx, context, (short)x, (short)y, (short)0, (short)0, false, false, (Table)((Asset[])board.slots[4])[bank]);
    }

    /**
     * Replaces the sound attached to the node's frame, releasing the old one
     * and storing the new one in the first free entry of the sound list.
     */
    public static void setSound(Frame arg1, Node arg2) {
        Frame owner = (Frame)arg2.slots[0];
        if (owner.linked != null)
        {
            Frame old = owner.linked;
            // The old sound is released and its entry set to null so that entry can be reused.
            initSounds();
            int index = old.soundSlot;
            Sound sound = (Sound)listeners.elementAt(index);
            if (sound != null)
            {
                sound.release();
                listeners.setElementAt(null, index);
            }
        }
        owner.linked = arg1;
        if (owner.linked != null)
        {
            Frame current = owner.linked;
            initSounds();
            int index = -1;
            Sound sound = new Sound(current.data, 1);
            // The first free entry is reused, so indices stored in other frames stay valid.
            for(int n = 0;n<listeners.size();n++)
            {
                if (listeners.elementAt(n) == null)
                {
                    listeners.setElementAt(sound, n);
                    index = n;
                    break;
                }
            }
            if (index == -1)
            {
                listeners.addElement(sound);
                index = listeners.size() - 1;
            }
            // The frame remembers its entry so the next call can release it.
            current.soundSlot = index;
        }
    }

    /**
     * Returns the node that is actually shown for arg0: the selected child of a
     * progress bar (kind 168) or the alternative node of a divider (kind 26).
     */
    public static Node resolveActive(Node arg0)
    {
        short kind = arg0.kind;
        if(kind != 168) // 0xA8 = progress bar
        {
            if(kind != 26) // 0x1A = divider
            {
                return arg0;
            }
            // A divider shows its alternative only when short 5 is set and slot 5 holds a node.
            if(getShortAt(5, arg0) != 0 && (Node)arg0.slots[5] != null)
                arg0 = (Node)arg0.slots[5];
            return arg0;
        }
        // Score 2 is the index of the selected child, -1 when none is selected; the chosen child
        // is resolved in turn.
        if(getScoreAt(2, arg0) != -1)
        {
            int index = getScoreAt(2, arg0);
            arg0 = resolveActive(((Node[])arg0.slots[6])[index]);
        }
        return arg0;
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
            // Value 4 is the page length, value 2 the read position and value 0 the page number.
            int available = BoardLogic.getValue(4, src) - BoardLogic.getValue(2, src);
            if (available <= 0)
            {
                BoardLogic.closeStream(src);
                BoardLogic.setValue(0, BoardLogic.getValue(0, src) + 1, src);
                BoardLogic.loadResource(BoardLogic.getValue(0, src), src);
                available = BoardLogic.getValue(4, src);
            }
            // At most the rest of the current page is read per pass, e.g. len 30 with 12 bytes
            // left reads 12, then opens the next page.
            int lenMin = available;
            if (remaining < available)
                lenMin = remaining;
            read: {
                try {
                    int n = 0;
                    do {
                        // end - remaining is off plus the bytes already copied in earlier passes.
                        n += ((InputStream) src.slots[3]).read(buf, end - remaining + n, lenMin - n);
                        if (n == lenMin) break read;
                    } while (n >= 0);
                    throw new IOException();
                } catch (Exception e) {}
            }
            BoardLogic.setValue(2, BoardLogic.getValue(2, src) + lenMin, src);
            remaining -= lenMin;
        } while (remaining > 0);
        return len;
    }

    /**
     * Removes node from the one of the three lists of src it belongs to,
     * moving the last entry of that list into its place.
     */
    private static void removeFromList(Node node, Node src)
    {
        int treeIdx = 3;
        if (hasState(node.state, (byte)0, (Node)node.slots[3]))
            treeIdx = 0;
        else if (isPending(node))
            treeIdx = 1;
        else if (isQueued(node))
            treeIdx = 2;
        // The node must be in the chosen list; the scan stops only when it finds it.
        short overflowCount = ((short[])src.slots[4])[treeIdx];
        int i = 0;
        Node[][] lists = (Node[][])src.slots[3];
        for (; lists[treeIdx][i] != node; i++) {}
        short n2 = (short)(overflowCount - 1);
        // The last entry fills the gap and the count in slot 4 drops by one.
        lists[treeIdx][i] = lists[treeIdx][n2];
        lists[treeIdx][n2] = null;
        ((short[])src.slots[4])[treeIdx] = n2;
    }

    /**
     * Resets the level values of a node and, for containers, of all their children.
     */
    private static void resetDirtyFlags(Node arg1) {
        short kind = arg1.kind;
        if (kind != 159)
        {
            if (kind != 109)
            {
                if (kind != 103)
                {
                    if (kind != 172)
                        return;
                    // Kind 172 moves level 1 into level 2 and clears level 1.
                    setLevelAt(2, BoardLogic.getLevel(1, arg1), arg1);
                    setLevelAt(1, 0, arg1);
                    return;
                }
                resetDirtyFlags((Node)(arg1.slots[0]));
                return;
            }
            setLevelAt(2, 0, arg1);
            return;
        }
        // 159 = container palette
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < ((short[])arg1.slots[4])[i]; j++)
                resetDirtyFlags(((Node[][])arg1.slots[3])[i][j]);
        }
    }

    /**
     * Sizes arg1 to an even width and attaches a new scroller to ctx when it is
     * wider than its linked frame.
     */
    public static void fitContent(Node arg1, Node ctx) {
        // Any earlier scroller is detached and replaced on each call.
        if ((Node)ctx.slots[6] != null)
        {
            BoardLogic.setChildLink(null, (Node)ctx.slots[6]);
            ctx.slots[6] = null;
        }
        Node n = new Node(false, 77);
        ctx.slots[6] = n;
        Node ctxSprite = getLinkedNode(arg1);
        measure(arg1);
        short w = BoardLogic.getWidthValue(arg1);
        // Width is rounded up to even, 7 becomes 8; the fit test uses the width before rounding.
        BoardLogic.setSize((short)(w + w % 2), getY(arg1), arg1);
        if (w <= BoardLogic.getWidthValue(ctxSprite))
        {
            // When the content fits it takes the frame's size and the new scroller stays unlinked.
            setBounds((short)0, (short)0, BoardLogic.getWidthValue(ctxSprite), getY(ctxSprite), arg1);
            BoardLogic.setChildLink(null, (Node)ctx.slots[6]);
            return;
        }
        BoardLogic.setPosition((short)0, (short)0, arg1);
        BoardLogic.setChildLink(ctxSprite, (Node)ctx.slots[6]);
    }

    /**
     * Returns the node at (x, y), searching ctx and then its parents;
     * a node of kind 167 searches from its first child.
     */
    public static Node findAt(int x, int y, Node ctx) {
        if (ctx.kind != 167)
        {
            // The search climbs through parents in slot 0 and gives null when none contains the
            // point.
            if (containsPoint(x, y, ctx) == false)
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
        // An exit event (type 4) is taken even while paused or stopped; once exiting is set, every
        // later event is dropped.
        if (!app.paused && !app.stopped || type == 4) {
            if (app.exiting) {
                return;
            }
            switch (type) {
                case 0:
                case 1:
                    // On the first input a type 1 event is not queued when an earlier event was
                    // recorded; only lastEvent is updated.
                    if (app.firstInput) {
                        app.firstInput = false;
                        if (type == 1 && app.lastEvent != 0) {
                            app.lastEvent = type;
                            return;
                        }
                    }
                    break;
                case 2:
                    // Pausing empties the queue before the pause event itself is queued.
                    app.paused = true;
                    synchronized (app.eventQueue) {
                        app.eventCount = 0;
                    }
                    break;
                case 4:
                    app.exiting = true;
                    break;
                default:
                    break;
            }
            // Plain key events stop at 5 queued entries and others at 6, leaving room for pause
            // and exit (type 2 and 4) up to 8, so eventQueue must hold at least 8 entries.
            int accepted = 1;
            synchronized (app.eventQueue) {
                switch (type) {
                    case 0:
                        if (app.eventCount >= 5) {
                            accepted = 0;
                        }
                        break;
                    case 2:
                    case 4:
                        if (app.eventCount >= 8) {
                            accepted = 0;
                        }
                        break;
                    default:
                        if (app.eventCount >= 6) {
                            accepted = 0;
                        }
                        break;
                }
            }
            if (accepted != 0) {
                app.lastEvent = type;
                // The mask keeps a negative key code from sign-extending into the type bits, e.g.
                // key -5 with type 2 packs to 0x00000002FFFFFFFB.
                app.eventQueue[app.eventCount++] = keyCode & 0xffffffffL | (long) type << 32;
            }
        }
    }

    public static boolean canProceed(Node arg0) {
        int ok = 1;
        Node header = (Node)getHeaderBlock(BoardLogic.getCurrent()).slots[1];
        // With no node in header slot 2 only arg0 being enabled is checked.
        if ((Node)header.slots[2] != null)
        {
            if ((Node)header.slots[2] != null && BoardLogic.isReady((Node)header.slots[2]))
                ok = 1;
            else
                ok = 0;
        }
        if (BoardLogic.isEnabled(arg0) && ok != 0)
            return true;
        return false;
    }

    /**
     * Reads the position, size and visibility flag of target from src.
     */
    public static void readBounds(Node src, Node target) {
        // Fields are read in this order: x, y, width, height, then flags with bit 0 as visibility.
        target.state = BoardLogic.getWordValue(src);
        target.phase = BoardLogic.getWordValue(src);
        setShortAt(0, BoardLogic.getWordValue(src), target);
        target.mode = BoardLogic.getWordValue(src);
        int visible;
        if ((readFlags(src) & 1) != 0)
            visible = 1;
        else
            visible = 0;
        target.flag = (short)visible;
    }

    private static void bindSlots(Node arg0) {
        Node source = (Node)((Node)arg0.slots[2]).slots[1];
        Node first = (Node)popSlot(0, source);
        arg0.slots[7] = first;
        Node second = (Node)popSlot(BoardLogic.getIndexValue(1, arg0), source);
        arg0.slots[5] = second;
        Node third = (Node)popSlot(BoardLogic.getIndexValue(3, arg0), source);
        arg0.slots[6] = third;
    }

    /**
     * Frees the sprites and the nodes held by a closed context.
     */
    private static void unloadSprites(Node arg0)
    {
        for(int n = 0; n < getCountAt(0, arg0); n++)
            disposeSprite(((Node[])arg0.slots[8])[n]);
        if ((Node)arg0.slots[11] != null)
        {
            propagateUp(null, (Node)arg0.slots[11]);
            arg0.slots[11] = null;
        }
        propagateUp(null, arg0);
        Node objCache = BoardLogic.getBuffer(BoardLogic.getCurrent());
        // Slot 9 is handed to the current buffer before it is cleared.
        applyIfNonNull((Node)arg0.slots[9], objCache);
        arg0.slots[9] = null;
        arg0.slots[10] = null;
        arg0.slots[7] = null;
    }

    public static void initBindings(Node arg0, Node source, boolean flag, Node target) {
        Node first = BoardLogic.childAt(0, arg0);
        Node pair = BoardLogic.childAt(1, arg0);
        Node left = BoardLogic.childAt(0, pair);
        Node right = BoardLogic.childAt(1, pair);
        // Slots 7, 8 and 9 must be set before applyBindings runs.
        arg0.slots[7] = left;
        arg0.slots[8] = right;
        arg0.slots[9] = first;
        applyBindings(arg0, source, flag, target);
    }
}
