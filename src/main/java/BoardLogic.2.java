import com.nokia.mid.sound.Sound;
import javax.microedition.midlet.MIDlet;

public final class BoardLogic {
    public static void wrapText(Node board) {
        short width = getWidthValue(board);
        if (width == 0) return;
        Frame frame = (Frame) board.slots[3];
        if (frame == null) return;
        // A zero short 1 records a single line and leaves the extent and line arrays as they were.
        if (Board.getShortAt(1, board) == 0) { Board.setShortAt(4, (short)1, board); return; }

        Node data = (Node) board.slots[4];

        int pos = 0;
        int lineWidth = 0;
        int lineEnd = -1;
        int lineEndWidth = 0;
        int tiedEnd = -1;
        int tiedEndWidth = 0;
        short lines = 1;
        // Capacity is the indexOfZero result over eight plus 32, e.g. 80 gives 42 lines. The
        // arrays are trimmed to the real count after the loop.
        int maxLines = (Board.indexOfZero((byte[]) data.slots[0]) >> 3) + 32;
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
                    && lineWidth + Board.lookupWidth(c, lineWidth == 0, true, frame) <= width) {
                lineWidth += Board.lookupWidth(c, lineWidth == 0, false, frame);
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
                lineEndWidth += Board.lookupWidth(prevEndChar, lineEndWidth == 0, true, frame)
                        - Board.lookupWidth(prevEndChar, lineEndWidth == 0, false, frame);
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
            lineWidth += Board.lookupWidth(lastChar, lineWidth == 0, true, frame)
                    - Board.lookupWidth(lastChar, lineWidth == 0, false, frame);
        }
        // lineStart carries one extra entry, the text end, so line i spans lineStart[i] to
        // lineStart[i + 1].
        lineStart[lines] = (short)pos;
        lineLength[lines - 1] = (short)lineWidth;

        board.slots[5] = lineStart;
        board.slots[6] = lineLength;
        Board.setShortAt(4, lines, board);
        Board.setShortAt(5, width, board);

        // Spacing sits only between lines: 3 lines of height 10 with spacing 2 give 2 * 12 + 10 =
        // 34.
        short height = (short)((lines - 1) * (getFrameValue(frame) + frame.spacing) + getFrameValue(frame));
        setExtent(width, height, board);
    }

    public static void positionComponents(Node scene) {
        Node area = Board.getSecondary(Board.getSubtree((Node) scene.slots[14]));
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
            if (Board.isEmpty((Node) scene.slots[10])) {
                Node child = Board.getSecondary2((Node) scene.slots[14]);
                topPanel = (hasEnough(child) && Board.isOrdered(child)) ? 54 : 52;
                bottomPanel = 51;
            } else {
                topPanel = 52;
                bottomPanel = 51;
            }
        } else if (Board.hasPendingChild(area)) {

            topPanel = 54;
            if ((Node) scene.slots[16] != null) bottomPanel = 51;
        } else if (Board.hasActiveFlag(Board.getSubtree((Node) scene.slots[14]))) {

            topPanel = Board.isEnclosed(area) ? 50 : 52;
            bottomPanel = 49;
        } else if ((Node) scene.slots[16] != null) {
            topPanel = 54;
            bottomPanel = 51;
        }

        alignTo((Node) Board.popSlot(topPanel, (Node) scene.slots[4]),
                (Node) ((Node) scene.slots[12]).slots[4]);
        updateFlag(-109, (Node) ((Node) scene.slots[12]).slots[4]);

        alignTo((Node) Board.popSlot(bottomPanel, (Node) scene.slots[4]),
                (Node) ((Node) scene.slots[12]).slots[3]);
        updateFlag(-11, (Node) ((Node) scene.slots[12]).slots[3]);
    }

    public static void updateScrollPosition(Node panel) {
        if (Board.getScoreAt(1, panel) > 0) {
            Node group = findSlot(panel);
            Node node = Board.findCandidate(panel);
            Node thumb = (Node) panel.slots[9];
            boolean layoutChanged = false;

            // A nonzero short 5 selects the vertical measures (Y, flags, end position); otherwise
            // the horizontal ones are used.
            if (Board.getShortAt(5, panel) != 0) {

                layoutChanged = (getEndPosition(node) - Board.getFlags(group))
                        > Board.getY(thumb);
            } else {

                layoutChanged = (Board.computeEnd(node) - Board.getSize(group))
                        > getWidthValue(thumb);
            }
            short newThumbX = Board.getShortAt(3, thumb);
            short newThumbY = Board.getShortAt(4, thumb);

            // With short 6 set and the content fitting inside the thumb, the content is centred at
            // negative half the spare room, e.g. -(100 + 0 - 60) / 2 = -20. Otherwise it snaps to
            // the group's start.
            if (Board.getShortAt(6, panel) != 0 && !layoutChanged) {

                if (Board.getShortAt(5, panel) != 0) {

                    newThumbY = (short) (-(Board.getY(thumb) + Board.getFlags(group)
                            - getEndPosition(node)) / 2);
                } else {

                    newThumbX = (short) (-(getWidthValue(thumb) + Board.getSize(group)
                            - Board.computeEnd(node)) / 2);
                }
            } else {

                if (Board.getShortAt(5, panel) != 0) {
                    newThumbY = Board.getFlags(group);
                } else {
                    newThumbX = Board.getSize(group);
                }
            }

            Board.setShortAt(3, newThumbX, thumb);
            Board.setShortAt(4, newThumbY, thumb);
            setFlagSix(true, getCurrent());
        }

        if ((Node) panel.slots[7] != null) {
            boolean state = false;

            if (Board.getScoreAt(1, panel) > 0) {
                short[] position = new short[2];

                Node group = (Node) panel.slots[9];
                fillExtent(position, findSlot(panel), false, group);

                boolean startAligned = position[0] == 0 && position[1] == 0;

                fillExtent(position, Board.findCandidate(panel), true, group);

                boolean endAligned = position[0] == 0 && position[1] == 0;

                // Both arrows are enabled unless the first and last items both already sit at zero
                // offset.
                state = !(startAligned && endAligned);
            }
            Board.setEnabled(state, (Node) panel.slots[7]);
            Board.setEnabled(state, (Node) panel.slots[8]);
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

            Frame frame = (Frame) Board.popSlot(theme, themeNode);
            Board.setSound(frame, node);
            frame = (Frame) node.slots[0];

            // A paused frame resumes instead of restarting, and the pause is cleared even when
            // nothing could be resumed.
            if (frame.paused) {
                Node mediaNode = Board.getSharedInstance();
                int idx = frame.track.soundIndex;

                if (mediaNode.flag != 0 && hasSoundAt(idx)) {
                    Sound mediaSound = (Sound) Board.listeners.elementAt(idx);
                    if (mediaSound != null) {
                        mediaSound.resume();
                    }
                }
                frame.paused = false;
                return;
            }
            Node mediaNode = Board.getSharedInstance();
            int idx = frame.track.soundIndex;
            int flags = frame.reversed ? -1 : 1;

            // A zero flag on the shared instance silences playback, though the frame was still
            // assigned above.
            if (mediaNode.flag == 0) return;
            if (!hasSoundAt(idx)) return;
            Sound mediaSound = (Sound) Board.listeners.elementAt(idx);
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
            Node bar = (Node) scroller.slots[9];
            fillExtent(scroll, findSlot(scroller), false, bar);

            // An offset below zero on the start item means content lies before the view (slot 8).
            // An offset above zero on the end item means content lies after it (slot 7). The
            // scroll array is reused between the two calls.
            boolean hasPrev = scroll[1] < 0;

            setActive(hasPrev, (Node) scroller.slots[8]);

            fillExtent(scroll, Board.findCandidate(scroller), true, bar);

            boolean hasNext = scroll[1] > 0;
            setActive(hasNext, (Node) scroller.slots[7]);
        }
    }

    public static Node createItem(int idx, Node context) {
        // Kind 136 contexts always get a prototype, whatever the index.
        if (context.kind == 136) return Board.createPrototype(idx, context);

        Node item = null;

        switch (idx) {
            case -102: {
                boolean canPlayMoreGames = false;
                // Case -102 only stores the browser launch request and swallows any exception from
                // it. item stays null, so a prototype is still returned.
                if (Board.getMoreGamesMode(Board.city) == 2
                        || Board.getMoreGamesMode(Board.city) == 3) {
                    String mgURL = ((MIDlet) Board.city).getAppProperty("MoreGames-WAP-URI");
                    String strEnabled = ((MIDlet) Board.city).getAppProperty("Browser-Launch-Enabled");
                    if (strEnabled != null && strEnabled.equals("1") && mgURL != null) {
                        try {
                            Board.city.browserLaunchPending = true;
                            Board.city.browserUrl = mgURL;
                            Board.updateValues(Board.city);
                            canPlayMoreGames = true;
                        } catch (Throwable t) {}
                    }
                }
                break;
            }
            case -18:
                // Mode 1 gives the same item as case 13, any other mode the same as case 12.
                if (Board.getMoreGamesMode(Board.city) == 1) {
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
        Node created = item == null ? Board.createPrototype(idx, context) : item;

        return created;
    }

    public static void drawTiles(Layout layout, short gridX, short gridY, short cellW, short cellH,
                                 short baseOffsetX, short baseOffsetY, short minX, short maxX,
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
            // then at most maxX rows of image, and the step runs to the period end or the bound.
            // Horizontally, with gridX 20, cellW 4 and minX 16, phase 0 draws 16 wide at dx 4, and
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
            if (maxX < visibleH) visibleH = maxX;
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
                if (minX < visibleW) visibleW = minX;
                int clipW = visibleW - srcX;
                if (clipW < 0) clipW = 0;
                // state.flag is 1 only while tile pieces are drawn and is reset to 0 afterwards.
                state.flag = 1;
                drawTile(layout, (short)(x + dx), (short)(y + dy), (short)(baseOffsetX + srcX),
                        (short)(baseOffsetY + srcY), (short)clipW, (short)clipH, state);
            }
        }
        state.flag = 0;
    }

    private static void addSprite(short type, int x, int y, Node scene) {
        Node scope = Board.getSubtree((Node) scene.slots[2]);
        Node layer = (Node) scope.slots[4];
        Node child = null;

        // Only these three states produce a child. The cache bucket is chosen separately, from the
        // new node's own state and flags.
        if (Board.matchesState(type, (byte) 0, layer)) {
            child = new Node(layer, type, x, y, 64);
        } else if (Board.matchesState(type, (byte) 1, layer)) {
            child = new Node(layer, type, x, y, 172);
        } else if (Board.matchesState(type, (byte) 2, layer)) {
            child = new Node(layer, type, x, y, 109);
        }
        Node sprite = child;

        Node cache = (Node) scope.slots[3];
        Node node = child;
        int index = 0;

        // The node is appended to bucket index of slots[3], and the fill count for that bucket in
        // slots[4] is raised by one.
        if (Board.matchesState(node.state, (byte) 0, (Node) node.slots[3])) {
            index = 0;
        } else if (Board.hasFlag1(node)) {
            index = 1;
        } else if (Board.hasFlag2(node)) {
            index = 2;
        }

        ((Node[][]) cache.slots[3])[index][((short[]) cache.slots[4])[index]] = node;
        ((short[]) cache.slots[4])[index] += 1;

        Board.linkNode(sprite, scope);
        // Counters 0 through 4 of the new sprite are added to the scene's first child.
        for (int i = 0; i < 5; i++) {
            Node parent = getFirstChild(scene);
            addToCounter((byte) i, getCountAt((byte) i, sprite), parent);
        }

        Node parent = getAltChild(scene);
        int offset = Board.getOffsetFor(sprite);
        setValue(1, getValue(1, parent) + offset, parent);
    }

    private static void buildAboutText(Node scene) {
        Node combined = new Node(10);

        Board.decodeBytes((Node) Board.popSlot(4, (Node) scene.slots[4]), combined);
        Board.decodeBytes((Node) Board.popSlot(5, (Node) scene.slots[4]), combined);
        Board.decodeBytes(createFromString(" "), combined);

        Node dot = new Node(createFromString("."), 10);
        Node prefixScope = new Node((byte) 1, 10);
        Board.decodeBytes(dot, prefixScope);
        Board.decodeBytes(new Node((byte) 14, 10), prefixScope);
        Board.decodeBytes(dot, prefixScope);
        Board.decodeBytes(new Node((short) 8), prefixScope);

        Node middle = new Node(prefixScope, 10);

        Node prefix = createFromString("MIDlet-Version");
        String version = "NULL";
        try {
            // A null pointer anywhere in this lookup gives the same result as a missing property:
            // the comparison runs against the text NULL.
            version = ((simcitysocieties) Board.cursor.slots[5]).getAppProperty(bytesToString(prefix));
        } catch (NullPointerException ignored) {}

        if (version == null) version = "NULL";

        // Mark the built version when it differs from the one in the application descriptor
        if (!equalsBytes(middle, new Node(createFromString(version), 10))) {
            Board.decodeBytes(createFromString("-Error"), middle);
        }
        Board.decodeBytes(middle, combined);

        // Two code 13 cells, which wrapText treats as forced breaks, leave a blank line before the
        // remaining text.
        Board.decodeBytes(Board.makeCell((byte) 13), combined);
        Board.decodeBytes(Board.makeCell((byte) 13), combined);

        Board.decodeBytes((Node) Board.popSlot(6, (Node) scene.slots[4]), combined);
        Board.decodeBytes((Node) Board.popSlot(7, (Node) scene.slots[4]), combined);
        Board.fillCellFromLevel((Node) scene.slots[7], combined, true, (Node) scene.slots[8]);
    }

    public static void drawFrame(Node context, Node node, Node state) {
        Node atlas = (Node) state.slots[4];
        int viewX = Board.getHeightSum(atlas);
        int viewY = Board.getWidthSum(atlas);
        int column = Board.getX(node);
        int row = getExtent(node);
        // Isometric screen position of the cell
        int isoX = column * 8 - row * 4;
        Node sprite = (Node) state.slots[3];
        short type = getXValue(node);
        int x = isoX - viewX - 41;
        int y = column * 2 + row * 8 - viewY - 141;
        if (isPassable(node)) {
            int mapSize = Board.getOffset(node);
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
            updateIfReady(context);
            Table table = ((Table[]) sprite.slots[1])[type];
            Node temp = (Node) sprite.slots[4];
            int tileLeft = x + getShortAt4(0, table);
            int tileTop = y + getShortAt5(0, table);
            int tileRight = tileLeft + Board.getTableA(0, table) - 1;
            int tileBottom = tileTop + Board.getTableB(0, table) - 1;

            // The tile is drawn only when its inclusive box overlaps the bounds of temp.
            if (tileLeft <= Board.computeEnd(temp) && tileTop <= getEndPosition(temp)
                    && tileRight >= Board.getSize(temp) && tileBottom >= Board.getFlags(temp)) {
                Board.drawFrame(0, context, (short)x, (short)y, (short)0, (short)0, false, false, table);
            }
        }
    }
}
