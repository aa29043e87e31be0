public final class Board {
    public static Node cursor;
    public static boolean enabled = true;
    public static Renderer renderer;
    public static simcitysocieties city;
    public static Object lock;
    public static boolean dirty;
    public static Node hoverObject;
    public static Node focusObject;
    public static simcitysocieties canvas;

    /**
     * Dispatches on node.kind. Kinds without a case fall through to drawLayer, and kind 52 calls
     * back into this method for its children.
     */
    public static void drawObject(Node target, Node node) {
        switch (node.kind) {
            case 4: {
                Node value = (Node) node.slots[4];
                Layout layout = (Layout) node.slots[3];
                if (!isEmptyNode(value)) {
                    if (layout == null) {
                        return;
                    }
                    // The per-row path runs only when short 1 is set and there is more than one
                    // row. Otherwise the text is drawn as a single line whose width is
                    // payloads[0].
                    if (getShortAt(1, node) != 0 && getShortAt(4, node) > 1) {
                        // multi-line text: only rows inside the target's clip are drawn
                        short[] indices = (short[]) node.slots[5];
                        short rowCount = getShortAt(4, node);
                        short x3 = node.state;
                        short y3 = node.phase;
                        short inset2 = getShortAt(0, node);
                        short extra2 = node.mode;
                        short firstRow = getShortAt(3, node);
                        byte align2 = (byte) getShortAt(2, node);
                        short[] payloads = (short[]) node.slots[6];
                        if (layout == null) {
                            return;
                        }
                        int rowSize = Engine.lineHeight(layout);
                        int firstRowHeight = rowSize;
                        int rowStride = rowSize + layout.lineSpacing;
                        short x4 = (short) (x3 + getShortAt(1, target));
                        short offsetY = getShortAt(2, target);
                        short y4 = (short) (y3 + offsetY);
                        boolean fitsHorizontally = x4 >= target.state
                                && (short) (x4 + inset2 - 1) <= (short) (target.state + getShortAt(0, target) - 1);
                        short clipTop = target.phase;
                        short clipBottom = (short) (target.phase + target.mode - 1);
                        short textBottom = (short) (y4 + extra2 - 1);
                        int topSkip = clipTop - y4;
                        int row = firstRow;
                        int visibleTop = y4;
                        if (topSkip > 0) {
                            visibleTop = y4 + topSkip;
                            if (topSkip > rowSize) {
                                // Rows whose top lies above the clip are skipped whole. With a row
                                // height of 10 and line spacing of 2 the stride is 12, so a 30
                                // pixel overlap skips the first row plus 20 / 12 = 1 more and
                                // starts at firstRow + 2. The first drawn row is then a full
                                // stride tall.
                                row = firstRow + 1 + (topSkip - rowSize) / rowStride;
                                firstRowHeight = rowStride;
                            }
                        }
                        // When the clip starts below the last row, nothing is drawn.
                        if (row > rowCount - 1) {
                            return;
                        }
                        short visibleBottom = textBottom;
                        if (textBottom > clipBottom) {
                            visibleBottom = clipBottom;
                        }
                        int skipped = (row - firstRow) * rowStride;
                        short textY = (short) (y4 - getShortAt(2, target) + skipped);
                        int hitTop = visibleTop - offsetY;
                        int hitBottom = visibleBottom - offsetY;
                        int rowTop = y3 + skipped;
                        int rowBottom = rowTop + firstRowHeight;
                        // The loop always draws at least one row. It stops after the last row or
                        // once a row's top passes the visible bottom.
                        do {
                            boolean inside = fitsHorizontally && rowTop >= hitTop && rowBottom - 1 <= hitBottom;
                            // The flag is 1 only for a row that lies entirely inside the target.
                            // It is cleared after the loop, so it never stays set past this call.
                            target.flag = (short) (inside ? 1 : 0);
                            // The indices array needs rowCount + 1 entries, because each row's
                            // text runs up to the next row's start index.
                            int length = indices[row + 1] - indices[row];
                            drawText(target, value, (short) (x3 + Engine.alignOffset(align2, inset2, payloads[row])),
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
                    short inset = getShortAt(0, node);
                    short extra = node.mode;
                    byte align = (byte) getShortAt(2, node);
                    int length = getTextLength((byte[]) ((Node) node.slots[4]).slots[0]);
                    short lineWidth = ((short[]) node.slots[6])[0];
                    // A zero first byte means the text is empty, so nothing is drawn.
                    if (((byte[]) value.slots[0])[0] == 0) {
                        return;
                    }
                    short x2 = (short) (x + getShortAt(1, target));
                    short y2 = (short) (y + getShortAt(2, target));
                    short targetX = target.state;
                    short targetY = target.phase;
                    short targetW = getShortAt(0, target);
                    short targetH = target.mode;
                    if (x2 >= targetX && y2 >= targetY && (short) (x2 + inset - 1) <= (short) (targetX + targetW - 1)
                            && (short) (y2 + extra - 1) <= (short) (targetY + targetH - 1)) {
                        // Text fully inside the target is drawn with the flag set. Partial overlap
                        // is drawn with it clear, and text entirely outside is not drawn. Edges
                        // that only touch still count as overlap.
                        target.flag = 1;
                    } else if (!(x2 + inset >= targetX && y2 + extra >= targetY && targetX + targetW >= x2
                            && targetY + targetH >= y2)) {
                        // completely outside the target
                        return;
                    }
                    drawText(target, value, (short) (x + Engine.alignOffset(align, inset, lineWidth)), y, 0, length,
                            layout);
                    target.flag = 0;
                }
                return;
            }
            case 5: {
                Sprite sprite = (Sprite) node.slots[3];
                if (sprite == null) {
                    return;
                }
                // When shorts 1 and 2 are both zero the whole image is drawn by drawImage.
                // Otherwise the full sprite is drawn into the node's rectangle.
                if (getShortAt(1, node) == 0 && getShortAt(2, node) == 0) {
                    Engine.drawImage(sprite, getSize(node), getFlags(node), (short) 0, (short) 0, Engine.getWidth(node),
                            getY(node), target);
                    return;
                }
                Engine.drawImageRegion(sprite, sprite.width, sprite.height, (short) 0, (short) 0, (short) 0, (short) 0,
                        sprite.width, sprite.height, node.state, node.phase, getShortAt(0, node), node.mode, target);
                return;
            }
            case 57: {
                int xOffset = getWidthSum((Node) node.slots[5]);
                int yOffset = getHeightSum((Node) node.slots[5]);
                Node value = (Node) node.slots[9];
                short x = getSize(value);
                short y = getFlags(value);
                short right = getRight(value);
                short bottom = Engine.getBottom(value);
                fillRect(x, y, Engine.getWidth(value), getY(value), true, 124, 138, 77, target);
                // Each tile bound is taken from a different corner of the view and widened by one
                // tile, so edge tiles that are only partly visible still draw. The results are
                // clamped to columns 0..94 and rows 0..69.
                int startX = Engine.toTileX(xOffset + x, yOffset + y, node) - 1;
                int startY = Engine.toTileY(xOffset + right, yOffset + y, node) - 1;
                int endX = Engine.toTileX(xOffset + right, yOffset + bottom, node) + 1;
                int endY = Engine.toTileY(xOffset + x, yOffset + bottom, node) + 1;
                int left = (startX < 0) ? 0 : startX;
                int top = (startY < 0) ? 0 : startY;
                int rightTile = (endX > 95) ? 95 : endX;
                int bottomTile = (endY > 70) ? 70 : endY;
                for (int tileY = top; tileY < bottomTile; ++tileY)
                    for (int tileX = left; tileX < rightTile; ++tileX)
                        if (isForegroundTile(getTile(tileX, tileY, (Node) node.slots[6])))
                            drawTile(target, tileX, tileY, xOffset, yOffset, node);
                // The second pass reuses top as its counter, so it must stay after the first.
                // Tiles failing isForegroundTile are drawn after the others and overlap them.
                for (; top < bottomTile; ++top)
                    for (int tileX = left; tileX < rightTile; ++tileX)
                        if (!isForegroundTile(getTile(tileX, top, (Node) node.slots[6])))
                            drawTile(target, tileX, top, xOffset, yOffset, node);
                return;
            }
            case 52: {
                if (!Engine.isVisible(node)) {
                    return;
                }
                Node subTree = getSubtree(Engine.getRootNode(Engine.getScreen()));
                short height17 = getY((Node) node.slots[17]);
                boolean forceClip = height17 != getShortAt(8, node);
                setShortAt(8, height17, node);
                // nothing changed: only the area around the cursor is redrawn
                boolean canCull = getShortAt(5, node) == 0 && subTree.flag == 0 && !forceClip;
                setShortAt(5, (short) 0, node);
                subTree.flag = 0;
                Node child9 = (Node) node.slots[9];
                Node child18 = (Node) child9.slots[5];
                int gridX = Engine.getGridX(child18);
                int gridY = Engine.getGridY(child18);
                int count = getPageCount((Node) child9.slots[5]) - 1;
                int[][] fracX = (int[][]) child9.slots[6];
                int[][] fracY = (int[][]) child9.slots[7];
                int dx = gridX * 8 - gridY * 4 - getWidthSum((Node) child9.slots[4]) - 41;
                int dy = gridY * 8 + gridX * 2 - getHeightSum((Node) child9.slots[4]) - 141;
                Table table = (Table) (Cell) child9.slots[3];
                short baseX = (short) (dx + fracX[count][0] + Engine.frameOffsetX(2, table));
                short baseY = (short) (dy + fracY[count][count] + Engine.frameOffsetY(1, table));
                short[] quadAtCursor = copyQuad(shortQuad(baseX, baseY,
                        (short) (dx + fracX[0][count] + Engine.frameOffsetX(0, table) + getTableA(0, table) - baseX),
                        (short) (dy + fracY[0][0] + Engine.frameOffsetY(3, table) + getTableB(3, table) - baseY)));
                Node cursor = Engine.findCursor((Node) node.slots[9]);
                if (cursor != null) {
                    Node child8 = (Node) node.slots[8];
                    int x = getWidthSum((Node) child8.slots[4]);
                    int y = getHeightSum((Node) child8.slots[4]);
                    int nx = getX(cursor);
                    int ny = Engine.getCellY(cursor);
                    int a = nx * 8 - ny * 4;
                    Node frames = (Node) child8.slots[3];
                    short frameIndex = Engine.getFrameIndex(cursor);
                    Table cursorTable = ((Table[]) frames.slots[1])[frameIndex];
                    short[] quadCorner = copyQuad(shortQuad((short) (Engine.frameOffsetX(0, cursorTable) + (a - x - 41)),
                            (short) (nx * 2 + ny * 8 - y - 141 + Engine.frameOffsetY(0, cursorTable)),
                            getTableA(0, cursorTable), getTableB(0, cursorTable)));
                    short left = quadAtCursor[0];
                    short top = quadAtCursor[1];
                    short width = quadAtCursor[2];
                    short height = quadAtCursor[3];
                    short left2 = quadCorner[0];
                    short top2 = quadCorner[1];
                    short width2 = quadCorner[2];
                    short height2 = quadCorner[3];
                    // Bounding box of the two rectangles. For example, left 10 width 20 with left
                    // 25 width 15 gives left 10, right 40, width 30.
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
                    Engine.copyQuadInto(shortQuad(mergedLeft, mergedTop, mergedWidth, (short) (mergedBottom - mergedTop)),
                            quadAtCursor);
                }
                short[] oldQuad = copyQuad(quadAtCursor);
                // Copied before culling so the view's own bounds can be put back after drawing.
                short[] targetQuad = copyQuad(Engine.getBounds((Node) node.slots[17]));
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
                    short cx = getSize(lastChild);
                    short cy = getFlags(lastChild);
                    int cr = cx + Engine.getWidth(lastChild);
                    int tempR = mergedLeft + mergedWidth;
                    int cb = cy + getY(lastChild);
                    int tempB = mergedTop + (short) (mergedBottom - mergedTop);
                    // Intersection with the view: the larger left and top, the smaller right and
                    // bottom. No check is made that the width or height stays positive.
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
                    applyQuad(shortQuad(mergedLeft, mergedTop, (short) (tempR - mergedLeft), (short) (tempB - mergedTop)),
                            child17);
                }
                // The stored area is this frame's union before it is merged with the previous one.
                // The next frame's redraw therefore covers both where the content is now and where
                // it was before.
                Engine.copyQuadInto(oldQuad, (short[]) node.slots[18]);
                Node cursor17 = (Node) node.slots[17];
                setRect(getSize(cursor17), getFlags(cursor17), Engine.getWidth(cursor17), getY(cursor17), target);
                Engine.applyClip(target);
                // Children are drawn in slot order 10, 8, 9, each over the previous one. The item
                // at the cursor is drawn last, on top.
                drawObject(target, (Node) node.slots[10]);
                drawObject(target, (Node) node.slots[8]);
                drawObject(target, (Node) node.slots[9]);
                Node careCursor = Engine.findCursor((Node) node.slots[9]);
                if (careCursor != null) {
                    Engine.drawItem(target, careCursor, (Node) node.slots[8]);
                }
                // The clip is reset to a fixed 128 by 128 rectangle before the remaining layer is
                // drawn.
                setRect((short) 0, (short) 0, (short) 128, (short) 128, target);
                if (canCull) {
                    // Restores the bounds saved before culling. The narrowed rectangle set above
                    // only applies while this frame's children draw.
                    applyQuad(targetQuad, (Node) node.slots[17]);
                }
                drawLayer(target, node);
                return;
            }
            case 73: {
                short height = Engine.getBounds(node)[3];
                short width = Engine.getBounds(node)[2];
                fillRect((short) 0, (short) 0, width, height, true, 222, 222, 220, target);
                int innerWidth = width - 6;
                int innerHeight = height - 6;
                // Inset by 3 on every side. For a 100 by 40 box this gives 94 by 34 at (3,3), then
                // an inner 92 by 28 at (4,5) that leaves 1 pixel at the sides, 2 at the top and 4
                // at the bottom.
                fillRect((short) 3, (short) 3, (short) innerWidth, (short) innerHeight, true, 85, 143, 227, target);
                fillRect((short) 4, (short) 5, (short) (innerWidth - 2), (short) (innerHeight - 6), true, 141, 191, 242,
                        target);
                return;
            }
            case 78: {
                if ((Cell) node.slots[5] == null) {
                    return;
                }
                Table table = (Table) (Cell) node.slots[5];
                drawFrame(((int[]) node.slots[4])[0], target, node.state, node.phase, getShortAt(0, node), node.mode,
                        getShortAt(1, node) != 0, getShortAt(2, node) != 0, table);
                return;
            }
            case 82:
            case 160: {
                short[] quadSize = Engine.getBounds(node);
                fillRect((short) 0, (short) 0, quadSize[2], quadSize[3], true, 222, 222, 220, target);
                return;
            }
            case 89: {
                Node child5 = (Node) node.slots[5];
                Node first = (Node) ((Node) child5.slots[6]).slots[0];
                Node focus = Engine.findCursor(getSecondary(child5));
                // Walks the list through slots[0]. The node that findCursor returns is skipped in
                // this walk.
                while (first != null) {
                    if (first != focus) {
                        Engine.drawItem(target, first, node);
                    }
                    first = (Node) first.slots[0];
                }
                return;
            }
            case 118: {
                Node child8 = (Node) node.slots[5];
                int gridX = Engine.getGridX(child8);
                int gridY = Engine.getGridY(child8);
                int sz = getPageCount((Node) node.slots[5]);
                int count = sz - 1;
                int[][] fracX = (int[][]) node.slots[6];
                int[][] fracY = (int[][]) node.slots[7];
                int dx = gridX * 8 - gridY * 4 - getWidthSum((Node) node.slots[4]) - 41;
                int dy = gridX * 2 + gridY * 8 - getHeightSum((Node) node.slots[4]) - 141;
                int tileVariant;
                if ((byte) child8.mode == 0) {
                    tileVariant = 23;
                } else if (isEnclosed(child8)) {
                    tileVariant = 20;
                } else {
                    tileVariant = 21;
                }
                Cell cell = (Cell) node.slots[3];

                int base = (byte) child8.mode == 0 ? 1 : 0;
                // Edge frames start at 0 for mode 0, at 12 for variant 21 and at 4 for variant 20.
                // The four consecutive indices cover the four sides.
                int tableOffset = base != 0 ? 0 : tileVariant == 21 ? 12 : 4;   int _s=0;
                while (_s < sz) {
                    drawFrame(tableOffset, target, (short) (dx + fracX[_s][count]), (short) (dy + fracY[_s][count]), (short) 0, (short) 0, false, false, (Table) cell);
                    drawFrame(tableOffset + 1, target, (short) (dx + fracX[count][_s]), (short) (dy + fracY[count][_s]), (short) 0, (short) 0, false, false, (Table) cell);
                    drawFrame(tableOffset + 2, target, (short) (dx + fracX[_s][0]), (short) (dy + fracY[_s][0]), (short) 0, (short) 0, false, false, (Table) cell);
                    drawFrame(tableOffset + 3, target, (short) (dx + fracX[0][_s]), (short) (dy + fracY[0][_s]), (short) 0, (short) 0, false, false, (Table) cell);
                    // Variant 23 is mode 0, which draws only edges. The other variants also fill
                    // every interior cell of column _s.
                    if (tileVariant != 23) {
                        for (int row = 0; row < sz; ++row) {
                            drawFrame(tileVariant, target, (short) (dx + fracX[_s][row]), (short) (dy + fracY[_s][row]), (short) 0, (short) 0, false, false, (Table) cell);
                        }
                    }
                    ++_s;
                }
                return;
            }
            case 131: {
                short[] quadSize = Engine.getBounds(node);
                short width = quadSize[2];
                int innerHeight = quadSize[3] - 6;
                int innerWidth = width - 6;
                // Same 3 pixel inset, with an inner fill leaving a uniform 1 pixel border.
                fillRect((short) 3, (short) 3, (short) innerWidth, (short) innerHeight, true, 77, 137, 225, target);
                fillRect((short) 4, (short) 4, (short) (innerWidth - 2), (short) (innerHeight - 2), true, 104, 160, 237,
                        target);
                return;
            }
            case 149: {
                boolean filled = getShortAt(1, node) != 0;
                // slots[3] holds the three color components, and short 1 selects filled or not.
                fillRect(node.state, node.phase, getShortAt(0, node), node.mode, filled, ((short[]) node.slots[3])[0], ((short[]) node.slots[3])[1], ((short[]) node.slots[3])[2], target);
                return;
            }
            default:
                drawLayer(target, node);
                return;
        }
    }

}
