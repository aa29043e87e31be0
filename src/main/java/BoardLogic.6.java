import java.util.Vector;
import javax.microedition.rms.RecordStore;

/**
 * Per-tick update logic dispatched on a node's kind; slots, values and counters are interpreted
 * separately for each kind.
 */
public final class BoardLogic {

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
                    if (Board.getCounter(loader) == 4) {
                        Board.setCounter(5, loader);
                    }
                    if (Board.getCounter(loader) == 5) {
                        // A queued replacement releases the waiting target and takes its place.
                        if (node.slots[2] != null) {
                            releaseNode((Node) node.slots[1]);
                            node.slots[1] = node.slots[2];
                            node.slots[2] = null;
                        }
                        Node next = (Node) node.slots[1];
                        Node overlay = (Node) getCurrent().slots[18];
                        // The loader is released only when nothing waits, the next target is
                        // loaded, or the overlay is active. Otherwise the overlay is enabled and
                        // the check repeats next tick.
                        if (next == null || isLoaded(next) || isActive(overlay)) {
                            Node finished = (Node) node.slots[3];
                            Board.propagateUp(null, finished);
                            Board.resetFields(finished);
                            Board.setCounter(0, finished);
                            finished.slots[5] = null;
                            releaseNode(finished);
                            node.slots[3] = null;
                        } else {
                            Board.setEnabled(true, overlay);
                        }
                    }
                }
                if (needsUpdate(node)) {
                    // A new target is advanced only while no loader from a previous switch
                    // remains.
                    boolean pending = node.slots[3] != null;
                    if (!pending) {
                        Node target = (Node) node.slots[1];
                        Node current = getCurrent();
                        // Counter steps the target through its loading stages 0..4
                        if (Board.getCounter(target) == 0) {
                            // The zone flag is held at 1 while the zone is updated and cleared
                            // once the target is fixed up.
                            Node zone = getZoneRoot(current);
                            zone.flag = 1;
                            Node toggle = (Node) getCurrent().slots[23];
                            // A status other than 3 adds zone entries 2, 30 and 20; status 3
                            // removes them. Toggle mode records whether they are present, so
                            // repeated ticks never add or remove them twice.
                            if (getStatus(target) != 3) {
                                if (toggle.mode == 0) {
                                    Node zoneRoot = getZoneRoot(getCurrent());
                                    Board.updateZone(2, zoneRoot);
                                    Board.updateZone(30, zoneRoot);
                                    Board.updateZone(20, zoneRoot);
                                    toggle.mode = 1;
                                }
                            } else if (toggle.mode != 0) {
                                Node root = getCurrent();
                                Node rootZone = getZoneRoot(root);
                                Board.clearHandler(Board.getHeaderBlock(root));
                                Board.decrementCount(2, rootZone);
                                Node header = (Node) Board.getHeaderBlock(root).slots[1];
                                if (header.slots[1] != null) {
                                    Node destination = getZoneRoot(getCurrent());
                                    Board.applyIfNonNull((Node) header.slots[1], destination);
                                    header.slots[1] = null;
                                }
                                Board.decrementCount(30, rootZone);
                                Board.decrementCount(20, rootZone);
                                toggle.mode = 0;
                            }
                            fixupNode(target);
                            Board.setCounter(1, target);
                            zone.flag = 0;
                        }
                        // The stages are separate ifs, so a target can advance several stages in
                        // one tick; only stage 1 waits for the target to load.
                        if (Board.getCounter(target) == 1 && isLoaded(target)) {
                            prepareNode(target);
                            // The owner's slots[5] must point at the target before the opcode
                            // check and the state build.
                            getOwner(target).slots[5] = target;
                            Node owner = getOwner(target);
                            Board.canEmitOpcode(getOpcode(getCurrent()), owner);
                            Board.buildState(target);
                            Board.propagateUp(getCurrent(), target);
                            runOpcode(target);
                            Board.setCounter(2, target);
                        }
                        if (Board.getCounter(target) == 2) {
                            Board.setCounter(3, target);
                            Board.setEnabled(false, (Node) current.slots[18]);
                        }
                        if (Board.getCounter(target) == 3) {
                            initDefaults(current);
                            node.slots[0] = target;
                            node.slots[1] = null;
                            Board.setCounter(4, target);
                            // A queued target in slots[2] is attached to the new one. Without one,
                            // children of the new target are cleared according to its kind.
                            if (node.slots[2] != null) {
                                attachTo((Node) node.slots[2], target, node);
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
                                        clearChild((Node) target.slots[5]);
                                        break;
                                    case 24:
                                    case 37:
                                    case 44:
                                    case 96:
                                    case 108:
                                        clearChild((Node) target.slots[5]);
                                        clearChild((Node) target.slots[7]);
                                        break;
                                    // This arms a kind 147 target, whose own tick stays idle while
                                    // this value is 0.
                                    case 147:
                                        clearChild((Node) target.slots[5]);
                                        ((short[]) target.slots[8])[0] = 1;
                                        break;
                                    default:
                                        {
                                            Node parent = (Node) target.slots[7];
                                            clearChild(Board.getChild(getValue(5, target), parent));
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
                        resetInner(node);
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
                    Board.canEmitOpcode(-106, node);
                }
                break;
            case 52:
                if (isLoaded((Node) node.slots[8])) {
                    applyToBoth(now, delta, node);
                }
                setFlagSix(true, getCurrent());
                if (Board.getShortAt(7, node) != 0) {
                    Node current = getCurrent();
                    Node screen = Board.getSecondary2(getSlot16(current));
                    Node panel = (Node) screen.slots[3];
                    Node cursor = (Node) node.slots[7];
                    if (Board.isVisibleNode(screen) && panel.slots[2] != null && getStatus((Node) panel.slots[2]) == 0) {
                        // Short 6 latches the selection so cursor setup and vibration happen once
                        // while the screen stays eligible. It resets when the conditions fail.
                        if (Board.getShortAt(6, node) == 0) {
                            Board.setShortAt(6, (short) 1, node);
                            if (1 != (byte) cursor.state) {
                                cursor.state = 1;
                                setValue(6, 0, cursor);
                            }
                            Node buffer = getBuffer(Board.getPrimary(screen));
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
                                applyCond(Board.getX(selected), getExtent(selected), Board.getOffset(selected), true, cursor);
                                cursor.mode = 1;
                            }
                            Node header = Board.getHeaderBlock(current);
                            if (isVisible(header)) {
                                if (isVisible(header)) {
                                    vibrate2(1000, getCache());
                                }
                            }
                        }
                    } else {
                        Board.setShortAt(6, (short) 0, node);
                        cursor.state = 0;
                    }
                    refreshFocusState(node);
                    if (Board.advanceTimer(delta, (Node) node.slots[7])) {
                        setFlagSix(true, getCurrent());
                        setFlagSix(true, getCurrent());
                        Board.refreshNode(node);
                    }
                }
                break;
            case 54:
            case 73:
            case 82:
            case 131:
            case 160:
                {
                    Node linked = Board.getLinkedNode(node);
                    // Without a linked node, the extent stays unchanged.
                    if (linked != null) {
                        short[] pair = makePair(getWidthValue(linked), Board.getY(linked));
                        setExtent(pair[0], pair[1], node);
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
                    Board.updateChildPos((short) (x + getSmallValue(node)), node);
                    applyShort((short) (getShortValue(node) + y), node);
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
                        boolean stopped = getValue(1, timer) << 0 < 0;
                        if (!stopped && getValue(2, timer) >= getValue(1, node)) {
                            reflowNode(node);
                            if (node.slots[1] != null) {
                                Node listener = (Node) node.slots[1];
                                Board.attachTo((Node) null, 1, getValue(0, node), listener);
                            }
                        }
                    }
                    break;
                }
            case 67:
                applyToBoth(now, delta, node);
                break;
            case 70:
                Board.drawFrame(node);
                // Slot 0 must hold at least four non-null nodes, and exactly the first four are
                // ticked.
                for (int index = 0; index < 4; index++) {
                    tick(now, delta, ((Node[]) node.slots[0])[index]);
                }
                break;
            case 110:
                if (isLoaded((Node) node.slots[1])) {
                    int adjusted = getAdjustedValue(Board.getSecondary2(getSlot16(getCurrent())));
                    // Values 0, 1 and 2 cache what is shown. Each is reloaded, with resources
                    // released, only when its source changes.
                    if (adjusted != getValue(0, node)) {
                        Node target = (Node) ((Node) node.slots[1]).slots[10];
                        loadResource(formatNumber(adjusted), target);
                        setValue(0, adjusted, node);
                        Board.releaseResources2((Node) node.slots[1]);
                    }
                    Node source = Board.getSecondary2(getSlot16(getCurrent()));
                    // Twelve frames cycle with the count, so count 27 shows frame 3. The count
                    // must not be negative.
                    int frame = getCount(source) % 12;
                    int index = getValue(1, source);
                    if (frame != getValue(2, node)) {
                        Node display = (Node) node.slots[1];
                        Node target = (Node) display.slots[11];
                        loadResource(((Node[]) display.slots[9])[frame], target);
                        setValue(2, frame, node);
                        Board.releaseResources2((Node) node.slots[1]);
                    }
                    if (index != getValue(1, node)) {
                        Board.setIndexAt(index, (Node) node.slots[1]);
                        setValue(1, index, node);
                        Board.releaseResources2((Node) node.slots[1]);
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
                        Node stage = task;
                        Node current = getCurrent();
                        Node overlay = (Node) current.slots[18];
                        Node output = getSlot22(current);
                        if (Board.getCounter(task) == 0) {
                            fixupNode(overlay);
                            Board.setCounter(1, task);
                        }
                        // Stage 0 can move to 1 in the same tick as stage 1's check, but stages 1
                        // and 2 are exclusive. Stage 3 is reached in the same tick that stage 2
                        // settles.
                        if (Board.getCounter(stage) == 1) {
                            if (isLoaded(overlay)) {
                                Board.setEnabled(true, overlay);
                                Board.setCounter(2, stage);
                            }
                        } else if (Board.getCounter(stage) == 2) {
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
                                int leftResult = getResult(left);
                                int rightResult = getResult(right);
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
                                            int firstResult = getResult(first);
                                            int secondResult = getResult(second);
                                            // When both are at 3, the higher score wins and a tie
                                            // keeps the first side. First at 2 with second at 3
                                            // makes the second side the winner; every other
                                            // deciding mix keeps the first.
                                            if (firstResult == 3 && secondResult == 3) {
                                                if (getScore(first) < getScore(second)) {
                                                    winner = second;
                                                    loser = first;
                                                }
                                            } else if (firstResult == 2 && secondResult == 3) {
                                                winner = second;
                                                loser = first;
                                            }
                                            Board.copyBytesTo((Node) loser.slots[4], (Node) winner.slots[4]);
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
                            // Outcome 1 links node 0 of the winner, now in match slot 1, into the
                            // output. Outcome 0 finishes with no link, and outcome 2 keeps the
                            // stage waiting.
                            int outcome = getValue(0, match);
                            if (outcome == 1) {
                                linkChildren(Board.getNodeAt(0, (Node) ((Node) current.slots[10]).slots[1]), output);
                                Board.setCounter(3, stage);
                            } else if (outcome == 0) {
                                Board.setCounter(3, stage);
                            }
                        }
                        if (Board.getCounter(stage) == 3) {
                            resetNode((Node) current.slots[23]);
                            applyDelta(-105, (Node) current.slots[14]);
                            stage.flag = 1;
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
                if (isLoaded(node)) {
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
                        fixupNode(node);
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
                        fixupNode(node);
                        node.mode = 2;
                        break;
                    }
                    if (2 == (byte) node.mode) {
                        Board.buildState((Node) node.slots[2]);
                        Node destination = (Node) node.slots[1];
                        compileNode(getBuffer(Board.getPrimary((Node) node.slots[2])), destination);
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
                        node.slots[3] = new Node((Node) node.slots[4], (byte) 0, Board.getPageCount(node), 63);
                    } else {
                        // Value 2 holds the outcome, and 1 means no store existed.
                        setValue(2, 1, node);
                        setValue(1, 0, node);
                        Board.removeFromList((Node) node.slots[1]);
                    }
                }
                if (getValue(1, node) == 2) {
                    setValue(1, 4, node);
                    node.slots[3] = new Node((Node) node.slots[4], (byte) 1, Board.getPageCount(node), 63);
                }
                if (getValue(1, node) == 3 && hasSource((Node) node.slots[3])) {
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
                                linkChildren((Node) node.slots[3], ((Node[]) node.slots[2])[index]);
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
                if (getValue(1, node) == 4 && hasSource((Node) node.slots[3])) {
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
                    node.slots[3] = new Node((Node) node.slots[4], (byte) 0, Board.getPageCount(node), 63);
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
                if (getValue(1, node) == 6 && !hasSource((Node) node.slots[3])) {
                    if (getValue(2, node) == 4) {
                        setValue(2, 3, node);
                    }
                    node.slots[3] = null;
                    setValue(1, 0, node);
                    Board.removeFromList((Node) node.slots[1]);
                }
                break;
            case 138:
                if (!hasFlagFive(node)) {
                    // The countdown pauses while flag five is set.
                    setValue(1, getValue(1, node) - delta, node);
                    if (getValue(1, node) <= 0) {
                        Board.setPowerState(true, node);
                    }
                }
                break;
            case 139:
                {
                    Node root = getSlot16(getCurrent());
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
                            fixupNode(source);
                            if (node.flag != 0) {
                                fixupNode(preview);
                            }
                            fixupNode(background);
                            fixupNode(frame);
                            node.mode = 3;
                            break;
                        case 3:
                            if (isLoaded(preview) && isLoaded(frame) && isLoaded(background) && isLoaded(source)) {
                                Board.buildState(source);
                                if (node.flag != 0) {
                                    Board.buildState(preview);
                                    compileNode((Node) null, preview);
                                } else {
                                    Node size = Board.getSecondary((Node) node.slots[2]);
                                    // Without a built preview, values 1 and 2 take the subtree's
                                    // size.
                                    setValue(1, getWidth(size), node);
                                    setValue(2, getHeight(size), node);
                                    Board.reset(Board.getSecondary(preview));
                                }
                                Board.buildState(background);
                                Board.buildState(frame);
                                Node bounds = Board.getSecondary(preview);
                                Node target = (Node) node.slots[6];
                                applyCond(getWidth(bounds), getHeight(bounds), 1, true, target);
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
                    if (advanceBoth(now, step, (Node) node.slots[15])) {
                        setFlagLocal(true, node);
                        if (hasPendingChange((Node) node.slots[15])) {
                            Board.setFlagOnChildren(false, (Node) node.slots[18]);
                            Board.refreshNode((Node) node.slots[13]);
                        }
                        closeAndFlush((Node) node.slots[11]);
                        break;
                    }
                    tick(now, step, (Node) node.slots[11]);
                    Node clock = Board.getSecondary2(clockOwner);
                    if (isZeroAndEmpty(node)) {
                        node.slots[17] = new Node(node, (byte) 0, 120);
                        Board.appendChild((Node) node.slots[17], node);
                        node.phase = 1;
                        applyKind((byte) 2);
                        positionComponents(node);
                    }
                    boolean remaining = getValue(0, (Node) node.slots[15]) > 0;
                    // This reads as (no time left and phase set) or clock flag set.
                    if (!remaining && node.phase != 0 || clock.flag != 0) {
                        if (clock.flag != 0) {
                            Board.updateValues((Node) node.slots[11]);
                            node.phase = 1;
                            clock.flag = 0;
                        }
                        setFlagLocal(false, node);
                        if (isReady((Node) node.slots[13])) {
                            Board.updateStatusBar((Node) node.slots[11]);
                        }
                    }
                    // The count is taken before the clock advances so that a change in it clears
                    // the phase.
                    int previousCount = getCount(clock);
                    if (advanceClock(step, (Node) clockOwner.slots[2])) {
                        if (getCount(clock) != previousCount) {
                            node.phase = 0;
                        }
                        Board.updateValues((Node) node.slots[11]);
                    }
                    if (Board.advanceTimer(step, Board.getSecondary(Board.getSubtree((Node) node.slots[14])))) {
                        Board.updateSelection(false, node);
                    }
                    Board.clearOrHide(node);
                    break;
                }
            default:
                break;
        }
    }
}
