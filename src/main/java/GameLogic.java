import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

public final class GameLogic {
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
                        if (Board.isPassable(item)) {
                            value = 0;
                        } else {
                            value = 2 * getAltValue(1, item);
                        }
                        break;
                    case 109:
                        if (!Board.isPassable(item)) {
                            value = 0;
                        } else {
                            value = 3;
                        }
                        break;
                    default:
                        if (!Board.isPassable(item)) {
                            value = 0;
                        } else {
                            value = 2;
                            if (!Board.isInBounds(item) && computeWidth(item) >= 0) {
                                Node source = getFirstChild(Board.getSecondary2(getSlot16(getCurrent())));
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
            } while ((ch == -1 || ch == 10 || Board.indexOfChar(ch, font) == 255) && --remaining > 0);

            while (remaining-- > 0) {
                byte current = ((byte[])node.slots[0])[pos++];
                boolean last;
                if (remaining <= 0) {
                    last = true;
                } else {
                    last = false;
                }

                width += Board.lookupMetric(metrics, current, first, last, flag, font);
                first = false;
            }
        }

        return width;
    }

    public static void refreshFocusState(Node node) {
        Node current = getCurrent();
        Node owner = Board.getSecondary2(getSlot16(current));
        boolean visible;
        if ((Node)((Node)owner.slots[3]).slots[2] != null && Board.isVisibleNode(owner)) {
            visible = true;
        } else {
            visible = false;
        }

        if (hasFlagSeven(node) && (!isEnabled((Node)node.slots[14]) || visible)) {
            if (!isEnabled((Node)node.slots[14]) && visible) {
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
                    releaseChildren((Node)((Node[])node.slots[1])[index]);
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

    private static void releaseNode(Node node) {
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
        frame.count = Board.readByte(node);
        frame.table.values = frame.prefix.data;
        short[] glyphs = frame.table.values;
        int glyphCount = frame.table.values.length >> 3;
        Frame font = frame.prefix;
        if (font.index[2] == 0) {
            // build the character-to-glyph lookup table
            int first = glyphs[7] & 255;
            int last = glyphs['\u0007' + (glyphCount - 1 << 3)] & 255;
            short[] lookup = font.index;

            int index;
            for (index = first; index <= last; ++index) {
                lookup[3 + index - first] = -1;
            }

            for (index = 0; index < glyphCount; ++index) {
                lookup[3 + (glyphs[index << 3 | 7] & 255) - first] = (short)((short)index);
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
            width = measureWidth(getMeasureKey(node), source);
            return width;
        } else {
            Node source = (Node)node.slots[3];
            width = measureWidth(getMeasureKey(node), source);
            Node bonus = getCurrent();
            bonus = getSlot16(bonus);
            bonus = Board.getSecondary2(bonus);
            bonus = getFirstChild(bonus);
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
            Node curve = getFirstChild(node);
            height = computeHeight((Node)node.slots[0]);
            height = height * lookupCurveValue((byte)0, curve) / 100;
            return height;
        } else {
            Node pool = getCurrent();
            pool = getSlot16(pool);
            pool = getSlot15(pool);
            height = computeStat(Board.getShortAt(0, node), 3, pool);
            if (hasPenalty(node)) {
                // reduce by 30% of the phase value, never below zero
                height -= computeStat(node.phase, 3, pool) * 30 / 100;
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
                    Board.tickTimer(getNthChild(0, getNthChild(0, Board.readInt(Board.getScoreAt(2, (Node)first.slots[4]), (Node)first.slots[4]))), first);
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
                Board.readBytes(buffer, 0, 4, node);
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

        Node pool = getCurrent();
        pool = getPool(pool);
        Board.applyIfNonNull((Node)node.slots[2], pool);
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

        Node current = getCurrent();

        for (int index = 0; index < getValue(0, node); ++index) {
            Board.resetFields((Node)((Node[])node.slots[2])[index]);
        }

        if ((Node)node.slots[4] != null) {
            Node pool = getPool(current);
            Board.applyIfNonNull((Node)node.slots[3], pool);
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
                resetState(0, node);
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
            Board.layoutColumns((Node)node.slots[9], ((Node[])node.slots[12])[selected], true, (Node)node.slots[14]);
            propagateFlag(((Node)node.slots[14]).flag != 0, (Node)node.slots[11]);
            refreshSelection((Node)node.slots[11]);
        }

    }

    public static void loadHeader(Node node, Frame frame) {
        readInt(node);
        frame.kind = decodeKind(readInt(node), node);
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
        for (step = 0; steps != step && Board.clampedSum(group, node) < ((int[])((Node)node.slots[0]).slots[1])[step]; ++step) {
        }

        return ((int[])curve.slots[1])[(byte)step];
    }

    public static int mapKeyCode(int keyCode, Renderer canvas) {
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
        } else if (keyCode == 42) {
            return 17;
        } else if (keyCode == 35) {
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
        } else if (keyCode == 42) {
            return 17;
        } else if (keyCode == 35) {
            return 18;
        } else if (keyCode == 48) {
            return 7;
        } else if (keyCode == 49) {
            return 8;
        } else if (keyCode == 50) {
            return 9;
        } else if (keyCode == 51) {
            return 10;
        } else if (keyCode == 52) {
            return 11;
        } else if (keyCode == 53) {
            return 12;
        } else if (keyCode == 54) {
            return 13;
        } else if (keyCode == 55) {
            return 14;
        } else if (keyCode == 56) {
            return 15;
        } else if (keyCode == 57) {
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
                switch (((Canvas)canvas).getGameAction(keyCode)) {
                    case 1:
                        return 1;
                    case 2:
                        return 3;
                    case 3:
                    case 4:
                    case 7:
                    default:
                        return 0;
                    case 5:
                        return 4;
                    case 6:
                        return 2;
                    case 8:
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
                attachTo(node, parent, target);
            } else if ((Node)target.slots[2] != null) {
                decrementTwo((Node)target.slots[2]);
                target.slots[2] = node;
            } else {
                target.slots[2] = node;
            }
        } else {
            decrementTwo(node);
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
                    Node current = getCurrent();
                    if ((Node)current.slots[6] == node) {
                        clearLinks(current);
                    }
                }
                break;
            default:
                if (!visible) {
                    Node current = getCurrent();
                    if ((Node)current.slots[6] == node) {
                        clearLinks(current);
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

                tryPlace(node, -123, value, node);
        }

    }

    public static void releaseSlot(int slot, byte count, Node node) {
        Node holder = ((Node[])node.slots[2])[0];
        Node entry = ((Node[])holder.slots[1])[slot];
        byte[] refCounts = (byte[])holder.slots[0];
        count = (byte)(refCounts[slot] - 1);
        refCounts[slot] = (byte)count;
        if (count == 0 && entry != null) {
            if (isPure(entry) || hasActiveChild(entry)) {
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

    public static void copyStyle(Node source, Node target) {
        Board.readHeader(source, target);
        Board.setShortAt(3, getWordValue(source), target);
        Board.setShortAt(4, getWordValue(source), target);
        short value = 0;
        if (Board.hasValue(source)) {
            value = 1;
        }

        Board.setShortAt(1, value, target);
        Board.setShortAt(2, (short)Board.readByte(source), target);
        value = getWordValue(source);

        for (int index = 0; index < value; ++index) {
            Node child = (Node)Board.readNode((byte)-60, true, false, source);
            Board.propagateUp(target, child);
        }

    }

    public static void applyFrameState(int frameIndex, Node node) {
        Cell cell = (Cell)node.slots[5];
        if (cell != null) {
            int frame = frameIndex;
            Cell source = cell;
            frame %= ((Table)source).values.length >> 3;
            ((int[])node.slots[4])[0] = frame;
            frameIndex = ((Table)cell).values[(frame << 3) + 6];
            frame = ((Table)cell).values[(frame << 3) + 7];
            if (Board.getShortAt(1, node) != 0) {
                frameIndex = getWidthValue(node);
            }

            if (Board.getShortAt(2, node) != 0) {
                frame = Board.markActive(node);
            }

            setExtent((short)frameIndex, (short)frame, node);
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

                tryPlace(node, -125, state, node);
            }
        } else if ((Node)node.slots[0] != null && Board.getShortAt(5, (Node)node.slots[0]) != 0) {
            setFlag(enabled, (Node)node.slots[0]);
        }

    }

    public static void setFlagOnChild(boolean enabled, Node node) {
        node.mode = (short)(enabled ? 1 : 0);
        Board.setEnabled(enabled, (Node)node.slots[2]);
        if (enabled) {
            clearLinks((Node)node.slots[2]);
        } else {
            Node child = (Node)node.slots[2];
            clearLinks((Node)child.slots[7]);
            child.slots[7] = null;
        }

    }

    public static void setLevelRow(int row, byte level, int delta, Node node) {
        if (level == 6) {
            Board.setEnabled(false, ((Node[])node.slots[30])[row]);
        } else {
            int levelFrame = (byte)(level + 0) - 0;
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
            applyFrameState(levelFrame, ((Node[])node.slots[15])[row]);
            Board.setEnabled(true, ((Node[])node.slots[30])[row]);
        }
    }

    private static void dispatchCommand(int command, Node node) {
        Node current = getCurrent();
        current = getSlot16(current);
        Node subtree = Board.getSubtree(current);
        switch (command) {
            case 0:
                Board.setDirection((byte)2, node);
                break;
            case 1:
                Board.setDirection((byte)0, node);
                break;
            case 2:
                Board.setDirection((byte)1, node);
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
        Node name = cloneState(number, nameSource);
        String path = bytesToString(name);
        InputStream stream = System.out.getClass().getResourceAsStream(path);
        if (stream == null) {
            node.slots[3] = null;
        } else {
            node.slots[3] = stream;
        }

    }

    public static void initPair(Node node, int entry, int type, boolean enabled) {
        Node template = new Node(106);
        compileNode(node, template);
        selectEntry(entry, node);
        Board.setType((byte)type, (Node)node.slots[7]);
        Board.setType((byte)type, (Node)node.slots[8]);
        Board.setEnabled(enabled, (Node)node.slots[7]);
        Board.setEnabled(enabled, (Node)node.slots[8]);
    }

    public static int computeValue(byte stat, Node node) {
        int value;
        if (stat >= 0 && stat <= 4) {
            value = Board.clampedSum((byte)(stat - 0), (Node)node.slots[1]);
            return value;
        } else if (5 <= stat && stat <= 9) {
            stat = (byte)(stat - 5);
            Node owner = Board.findOwner(node);
            if (stat != 0 && stat != 1) {
                value = Board.getPercentage(stat, owner);
            } else {
                value = lookupLinearValue(stat, owner);
            }

            return value;
        } else {
            return 100;
        }
    }

    private static boolean hasPendingChange(Node node) {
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
}
