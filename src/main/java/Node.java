/*
 * Builds board nodes of many layouts through overloaded constructors, and compares text nodes in
 * equals. Each constructor picks a layout id from its arguments, and grouped ids can map to an
 * allocated id other than the one requested, such as Node(14) allocating 35. Many branches build
 * children by calling other constructors here, so one request can build a whole subtree: Node(139)
 * makes a 112 list, a 27 panel, two children anchored on that panel, a leaf anchored on each
 * child, and a 101 child. Several branches read or write static state, namely Board.boss,
 * Board.visible, Board.getCache, Board.getSharedInstance and the current scene, and that state
 * must be ready before those nodes are built.
 */
import java.util.Vector;

/**
 * A node whose slots and short fields are laid out by the id given to its constructor. Every
 * branch of every constructor starts with Board.allocate with this node last, then writes
 * slots by index. Each index used must therefore fit the layout that call set up. Many children
 * store a reference back to their owner, so node graphs contain cycles.
 */
public final class Node {
    /**
     * Only equals reads this field, where kind 10 switches from identity to the byte comparison.
     * No constructor here assigns it, so its value is whatever the helpers leave, or the default
     * 0.
     */
    public short kind;
    /**
     * Set directly to 0, 1, 5 or 6 by various branches, and to 1 or 0 from a boolean by the 144,
     * 70 and 167 layouts. Case 3 also forces the shared instance's flag to 1.
     */
    public short flag;
    /**
     * Holds small codes: 0 for 27 and 48, 1, 2 and 3 for the 104, 87 and 147 grids, 4 for 18, 5
     * for 120, the caller's byte for 79 and 107, and 0 or 1 from the sorted-insert check in the 7
     * layout.
     */
    public short state;
    /**
     * Per-node storage set up by Board.allocate. Branches put child Nodes, Frames, typed arrays,
     * Vectors or back references here, so each read must cast to the type its own layout stored,
     * or it throws ClassCastException.
     */
    public Object[] slots;
    /**
     * Set to 1 or 0 from a boolean by the 144, 167 and 70 layouts, to 6 by 28, 36 and 75, to 3 by
     * 126, and to the sign-extended byte in the 45 layout.
     */
    public short mode;
    /**
     * Written only by the 76 layout (0), the 7 layout (0 when pairMode is true, 1 otherwise) and
     * the 107 layout (3). Only the 7 layout reads it back, to decide whether the sorted insert
     * runs.
     */
    public short phase;

    /**
     * For a node whose kind is not 10, Object.equals decides, so two distinct nodes are never
     * equal. For a kind 10 node, the other object must be a Node whose kind passes Board.isLinked
     * against 10, and BoardLogic.equalsBytes then gets the other node first and this node second.
     * Anything else, null included, gives false.
     */
    public final boolean equals(Object other) {
        if (this.kind != 10) {
            return super.equals(other);
        }

        boolean result;
        if (other instanceof Node && Board.isLinked(((Node) other).kind, (short) 10)) {
            result = BoardLogic.equalsBytes((Node) other, this);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Called by the 167 layout with (-1, -1). It uses the 158 layout, and Board.setCell registers
     * the node at cell (x, y) only after allocate has run, so the board sees a node that is
     * already laid out.
     */
    private Node(int x, int y, int kindValue) {
        Board.allocate((short) 158, 2, 0, -1, 0, -1, 0, -1, this);
        Board.setCell(x, y, this);
    }

    /**
     * Ids grouped on one case share a layout, and the allocated id can differ from the requested
     * one: 7, 49, 79, 107, 110, 119, 120 and 138 all allocate 119, and 14, 35, 113, 123 and 155
     * all allocate 35. Ids not listed, such as 15 or 21, fall to the default 171 layout. A child
     * built inside a branch runs its whole constructor before the parent branch continues.
     */
    public Node(int kindValue) {
        switch (kindValue) {
            case 0: {
                // Short 2 is written only after setFlag has run, and it ends at -1, the same start
                // value the 26, 53 and 101 layouts give it.
                Board.allocate((short) 0, 6, 5, 0, 0, -1, 0, -1, this);
                BoardLogic.setFlag(this);
                Board.setShortAt(2, (short) -1, this);
                break;
            }
            case 1:
            case 9:
            case 70: {
                // Ids 1, 9 and 70 share the 1 layout, and nothing is written after allocate. The
                // anchored constructor and the four-card constructor build different 9 and 70
                // layouts.
                Board.allocate((short) 1, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 2: {
                // Board.initPanel fills this layout, and also 37 and 76, while the 24 layout goes
                // through BoardLogic.initPanel. These are methods of two different classes, so
                // swapping one for the other changes which code fills the panel.
                Board.allocate((short) 2, 13, 0, -1, 11, 0, 0, -1, this);
                Board.initPanel(this);
                break;
            }
            case 3: {
                // Order matters here. The flag is set and slot 1 gets a fresh 19 node before slot
                // 0 gets the cache's first Frame, and Board.setEnabled runs only after both slots
                // are filled.
                Board.allocate((short) 3, 2, 0, -1, 0, -1, 0, -1, this);
                this.flag = 1;

                Node child = new Node(19);
                this.slots[1] = child;
                // The cache's slot 0 must hold a Frame array with at least one entry. Otherwise
                // the cast or the index throws before the node is enabled.
                Frame[] frames = (Frame[]) Board.getCache().slots[0];
                Frame frame = frames[0];
                this.slots[0] = frame;

                Board.setEnabled(true, this);

                // getSharedInstance must return a node. Its flag is forced to 1 along with this node's.
                Node current = Board.getSharedInstance();
                if (current.flag != 1) {
                    current.flag = 1;
                }
                break;
            }
            case 4: {
                // Short 2 is set to 0 before the child exists, and short 4 is set to 1 only after
                // slot 4 holds it. The child is a blank text node made by case 10.
                Board.allocate((short) 4, 7, 6, 0, 0, -1, 0, -1, this);
                BoardLogic.setFlag(this);
                Board.setShortAt(2, (short) 0, this);

                Node child = new Node(10);
                this.slots[4] = child;

                Board.setShortAt(4, (short) 1, this);
                break;
            }
            case 5:
            case 54:
            case 73:
            case 82:
            case 131:
            case 160: {
                // Six ids share the 5 layout. With an anchor, 54, 73, 82, 131 and 160 each build
                // their own layout through BoardLogic.updateWith instead.
                Board.allocate((short) 5, 4, 3, 0, 0, -1, 0, -1, this);
                BoardLogic.setFlag(this);
                break;
            }
            case 6: {
                // markUnset runs before slot 9 gets its 12-entry Node array, whose entries all
                // start null.
                Board.allocate((short) 6, 15, 5, 0, 0, -1, 0, -1, this);
                BoardLogic.markUnset(this);
                this.slots[9] = null;
                this.slots[9] = new Node[12];
                break;
            }
            case 7:
            case 49:
            case 79:
            case 107:
            case 110:
            case 119:
            case 120:
            case 138: {
                Board.allocate((short) 119, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 8:
            case 57:
            case 89:
            case 118: {
                // Ids 8, 57, 89 and 118 share the 8 layout here. The anchored 57 and 89 branches
                // and the three-node constructor, which allocates 118, build other layouts.
                Board.allocate((short) 8, 3, 1, 0, 0, -1, 0, -1, this);
                BoardLogic.setFlag(this);
                break;
            }
            case 10: {
                // Makes an empty text node: a one-byte buffer goes to setBytes with 0 and 0 as its
                // other arguments. Cases 4 and 142 and the anchored 154 branch use this for blank
                // text children.
                Board.allocate((short) 10, 1, 0, -1, 0, -1, 0, -1, this);
                byte[] text = new byte[1];
                BoardLogic.setBytes(text, 0, 0, this);
                break;
            }
            case 11: {
                // Value 0 becomes 3 before the two 137 children exist. Each child is built
                // separately, so slots 1 and 2 never hold the same node.
                Board.allocate((short) 11, 3, 0, -1, 1, 0, 0, -1, this);
                BoardLogic.setValue(0, 3, this);

                Node child = new Node(137);
                this.slots[1] = child;

                Node other = new Node(137);
                this.slots[2] = other;
                break;
            }
            case 12: {
                // initSlots runs before slot 3 receives the 47 child, so it sees slot 3 as
                // allocate left it.
                Board.allocate((short) 12, 4, 0, -1, 0, -1, 0, -1, this);
                BoardLogic.initSlots(this);

                Node child = new Node(47);
                this.slots[3] = child;
                break;
            }
            case 13: {
                // The 101 child gets this node in its slot 5, so parent and child reference each
                // other. The 25, 126 and 139 layouts pair with a 101 child the same way, keeping
                // it in slots 1, 3 and 4.
                Board.allocate((short) 13, 5, 0, -1, 0, -1, 0, -1, this);

                Node child = new Node(101);
                this.slots[4] = child;
                ((Node) this.slots[4]).slots[5] = this;
                break;
            }
            case 14:
            case 35:
            case 113:
            case 123:
            case 155: {
                Board.allocate((short) 35, 6, 5, 0, 0, -1, 0, -1, this);
                BoardLogic.markUnset(this);
                break;
            }
            case 16: {
                // The 16, 44 and 55 layouts all end with BoardLogic.setStateTwo and differ only in
                // their allocate arguments.
                Board.allocate((short) 16, 7, 0, -1, 5, 0, 0, -1, this);
                BoardLogic.setStateTwo(this);
                break;
            }
            case 17: {
                // Slots 1, 4 and 5 are cleared and then refilled: two five-int arrays, starting at
                // zero, go in slots 4 and 5, and a seven-entry Node array goes in slot 1. Slots 0,
                // 2 and 3 stay as allocate set them.
                Board.allocate((short) 17, 6, 0, -1, 0, -1, 0, -1, this);
                this.slots[5] = null;
                this.slots[4] = null;
                this.slots[1] = null;

                this.slots[5] = new int[5];
                this.slots[1] = new Node[7];
                this.slots[4] = new int[5];
                break;
            }
            case 19: {
                // This is the child layout that the 3 layout keeps in its slot 1.
                Board.allocate((short) 19, 3, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 20: {
                Board.allocate((short) 20, 1, 0, -1, 1, 0, 0, -1, this);
                break;
            }
            case 22: {
                Board.allocate((short) 22, 1, 0, -1, 0, -1, 0, -1, this);

                this.slots[0] = null;
                // Board.boss must be set. This node is registered there while its slot 0 is
                // still null, and its single Frame arrives only afterwards.
                Board.boss.slots[2] = this;

                // The array has length 1, so the loop makes a single Frame(0), and slot 0 ends
                // holding a one-element Frame array.
                Frame[] frames = new Frame[1];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = new Frame(0);
                }
                this.slots[0] = frames;
                break;
            }
            case 23: {
                Board.allocate((short) 23, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 24: {
                Board.allocate((short) 24, 10, 0, -1, 11, 0, 0, -1, this);
                BoardLogic.initPanel(this);
                break;
            }
            case 25: {
                // Slot 2 stays null until the end, after the 101 child has been stored in slot 1
                // and given this node as its slot 5. Only then does slot 2 get a twelve-int array.
                Board.allocate((short) 25, 3, 0, -1, 4, 0, 0, -1, this);
                this.slots[2] = null;
                BoardLogic.setValue(0, 0, this);

                Node child = new Node(101);
                this.slots[1] = child;
                ((Node) this.slots[1]).slots[5] = this;

                this.slots[2] = new int[12];
                break;
            }
            case 26: {
                // After setFlag, shorts 2 and 9 both start at -1.
                Board.allocate((short) 26, 6, 10, 0, 0, -1, 0, -1, this);
                BoardLogic.setFlag(this);
                Board.setShortAt(2, (short) -1, this);
                Board.setShortAt(9, (short) -1, this);
                break;
            }
            case 27: {
                Board.allocate((short) 27, 2, 0, -1, 7, 0, 0, -1, this);
                // The 27 and 48 layouts are built the same way. The state is written after
                // resetAll, so it ends at 0 whatever resetAll left.
                Board.resetAll(this);
                this.state = 0;
                break;
            }
            case 28: {
                Board.allocate((short) 28, 2, 0, -1, 2, 0, 0, -1, this);
                // The 28, 36 and 75 layouts are built the same way: slot 1 is cleared and mode is
                // set to 6.
                this.slots[1] = null;
                this.mode = 6;
                break;
            }
            case 31: {
                Board.allocate((short) 31, 2, 0, -1, 3, 0, 0, -1, this);
                // Slot 1 is cleared, flag becomes 1 and value 1 becomes 0.
                this.slots[1] = null;
                this.flag = 1;
                BoardLogic.setValue(1, 0, this);
                break;
            }
            case 32: {
                Board.allocate((short) 32, 7, 0, -1, 5, 0, 0, -1, this);
                // Layouts 32, 87, 104, 128 and 147 all start with Board.initGrid. Only 87, 104 and
                // 147 then set state, to 2, 1 and 3.
                Board.initGrid(this);
                break;
            }
            case 33: {
                Board.allocate((short) 33, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 34: {
                Board.allocate((short) 34, 1, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 36: {
                Board.allocate((short) 36, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.mode = 6;
                break;
            }
            case 37: {
                Board.allocate((short) 37, 13, 0, -1, 11, 0, 0, -1, this);
                BoardLogic.initPanel(this);
                break;
            }
            case 38: {
                Board.allocate((short) 38, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 40: {
                // The 40 and 168 layouts share resetSelection, and 168 then overrides some scores
                // and shorts.
                Board.allocate((short) 40, 10, 7, 0, 2, 5, 0, -1, this);
                Board.resetSelection(this);
                break;
            }
            case 42:
            case 94:
            case 105:
            case 121:
            case 144:
            case 150: {
                // Ids 42, 94, 105, 121, 144 and 150 share the 105 layout. Two-argument and other
                // constructors give 94, 121, 144 and 150 their own layouts.
                Board.allocate((short) 105, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 44: {
                Board.allocate((short) 44, 8, 0, -1, 5, 0, 0, -1, this);
                BoardLogic.setStateTwo(this);
                break;
            }
            case 47: {
                Board.allocate((short) 47, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 48: {
                Board.allocate((short) 48, 2, 0, -1, 7, 0, 0, -1, this);
                Board.resetAll(this);
                this.state = 0;
                break;
            }
            case 50: {
                Board.allocate((short) 50, 7, 0, -1, 6, 0, 0, -1, this);
                // Node(50) gets the 50 layout with 3000. The two-int constructor's 125 and 50
                // variants build the 125 layout with startWith(length) instead.
                BoardLogic.startWith(3000, this);
                break;
            }
            case 51: {
                Board.allocate((short) 51, 1, 0, -1, 4, 0, 0, -1, this);
                Board.resetAll(this);
                break;
            }
            case 52:
            case 67: {
                // Both ids allocate 67. The anchored 52 branch builds a larger 52 layout with
                // three child nodes.
                Board.allocate((short) 67, 7, 5, 0, 0, -1, 0, -1, this);
                Board.initBuffers(this);
                break;
            }
            case 53: {
                // The anchored default branch builds this same 53 layout, and the four-card
                // constructor makes its cards with it. Only the anchored form then calls
                // propagateUp.
                Board.allocate((short) 53, 5, 5, 0, 0, -1, 0, -1, this);
                BoardLogic.setFlag(this);
                Board.setShortAt(2, (short) -1, this);
                break;
            }
            case 55: {
                Board.allocate((short) 55, 8, 0, -1, 6, 0, 0, -1, this);
                BoardLogic.setStateTwo(this);
                break;
            }
            case 56: {
                // Slots 0 and 2 are cleared first and refilled last. Slot 1 gets a 165 holder,
                // slot 2 a one-entry seed array, and slot 0 a 32-byte buffer.
                Board.allocate((short) 56, 3, 0, -1, 0, -1, 0, -1, this);

                this.slots[2] = null;
                this.slots[0] = null;

                Node parsed = new Node(10);
                // The string node and the empty text node are combined by copyNode. The 165 holder
                // then makes its own text node from the result's slot 0, so that slot must hold a
                // byte array.
                Node source = BoardLogic.copyNode(BoardLogic.fromString("gamelib"), parsed);
                Node holder = new Node(source, 165);
                this.slots[1] = holder;

                Node[] seeds = new Node[1];
                this.slots[2] = seeds;

                byte[] buffer = new byte[32];
                this.slots[0] = buffer;

                // Node(32, 15) takes the 15 variant of the two-int constructor. The seed therefore
                // holds a 32-entry Node array in slot 1 and a 32-byte array in slot 0, the same
                // size as this node's own buffer.
                Node seed = new Node(32, 15);
                seeds[0] = seed;
                break;
            }
            case 59: {
                Board.allocate((short) 59, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 61: {
                Board.allocate((short) 61, 8, 7, 0, 4, 6, 0, -1, this);
                Board.resetPointers(this);
                break;
            }
            case 62:
            case 161: {
                // Value 0 starts at -1. With an anchor, 62 instead builds a 62 layout attached
                // through Board.attachTo.
                Board.allocate((short) 161, 2, 0, -1, 1, 0, 0, -1, this);
                BoardLogic.setValue(0, -1, this);
                break;
            }
            case 63:
            case 86:
            case 154: {
                // Ids 63, 86 and 154 share the 86 layout. The anchored 154 branch and the record
                // constructor, which allocates 63, build other layouts.
                Board.allocate((short) 86, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 68: {
                Board.allocate((short) 68, 1, 0, -1, 1, 0, 0, -1, this);
                BoardLogic.setValue(0, 0, this);
                break;
            }
            case 69: {
                // resetChildren gets 21 here, 18 for the 164 and 14 layouts, and 23 for the 155
                // variant. Slot 24 is cleared and not refilled, while slots 14, 15, 26 and 30 get
                // fresh Node arrays of sizes 3, 3, 5 and 3.
                Board.allocate((short) 69, 31, 5, 0, 3, 6, 0, -1, this);
                BoardLogic.resetChildren(21, this);

                this.slots[30] = null;
                this.slots[15] = null;
                this.slots[14] = null;
                this.slots[26] = null;
                this.slots[24] = null;

                this.slots[30] = new Node[3];
                this.slots[15] = new Node[3];
                this.slots[14] = new Node[3];
                this.slots[26] = new Node[5];

                // The 144 child, with mode 1 and flag 0, is stored in slot 19 before addChild sees
                // it. The 77 panel in slot 25 is made last and is not passed to addChild.
                Node child = new Node(true, false, 144);
                this.slots[19] = child;

                Board.addChild((Node) this.slots[19], this);

                Node other = new Node(77);
                this.slots[25] = other;
                break;
            }
            case 71: {
                Board.allocate((short) 71, 9, 0, -1, 6, 0, 0, -1, this);
                // The 71, 74 and 142 layouts all begin with Board.createChild and differ in their
                // allocate arguments.
                Board.createChild(this);
                break;
            }
            case 72: {
                // Mode is set to 0 before value 0 becomes 3. The 18 layout keeps one of these
                // nodes in slot 5.
                Board.allocate((short) 72, 1, 0, -1, 2, 0, 0, -1, this);
                this.mode = 0;
                BoardLogic.setValue(0, 3, this);
                break;
            }
            case 74: {
                Board.allocate((short) 74, 9, 0, -1, 9, 0, 0, -1, this);
                Board.createChild(this);
                break;
            }
            case 75: {
                Board.allocate((short) 75, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                this.mode = 6;
                break;
            }
            case 76: {
                Board.allocate((short) 76, 14, 0, -1, 11, 0, 0, -1, this);
                Board.initPanel(this);
                this.phase = 0;
                break;
            }
            case 77: {
                // The boolean constructor builds this same 77 layout when its variant is not 130,
                // passing its own flag to createPanel instead of true.
                Board.allocate((short) 77, 8, 9, 0, 4, 6, 0, -1, this);
                Board.createPanel(true, this);
                break;
            }
            case 78: {
                Board.allocate((short) 78, 6, 3, 0, 1, 4, 0, -1, this);
                BoardLogic.setFlag(this);
                break;
            }
            case 80: {
                // The 80 and 122 layouts share Board.initialize. Only 122 then hides the board and
                // runs an opcode.
                Board.allocate((short) 80, 10, 10, 0, 2, 5, 0, -1, this);
                Board.initialize(this);
                break;
            }
            case 81: {
                Board.allocate((short) 81, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 83: {
                Board.allocate((short) 83, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 84: {
                Board.allocate((short) 84, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 85: {
                Board.allocate((short) 85, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 87: {
                Board.allocate((short) 87, 7, 0, -1, 5, 0, 0, -1, this);
                Board.initGrid(this);
                this.state = 2;
                break;
            }
            case 88: {
                Board.allocate((short) 88, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 90: {
                // Slot 1 gets an empty five-entry Node array. The 147 layout keeps one of these
                // nodes in slot 15.
                Board.allocate((short) 90, 2, 0, -1, 1, 0, 0, -1, this);
                this.slots[1] = new Node[5];
                break;
            }
            case 91: {
                Board.allocate((short) 91, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 96: {
                Board.allocate((short) 96, 10, 0, -1, 5, 0, 0, -1, this);
                // The 96 and 108 layouts share initSidebar. Only 96 then adds an option node and a
                // rectangle child.
                Board.initSidebar(this);

                Node child = new Node(true, true, 144);
                this.slots[9] = child;

                Board.addChild((Node) this.slots[9], this);

                // Node(this, 0, -96, 2, 1, 150) reaches the six-argument constructor with variant
                // 150, so it gets the 150 layout and initRect(this, 0, -96, 2, 1). It is passed to
                // addChild but is not kept in any slot of this node, unlike the 144 child in slot
                // 9.
                Node other = new Node(this, 0, -96, 2, 1, 150);
                Board.addChild(other, this);
                break;
            }
            case 97: {
                Board.allocate((short) 97, 6, 0, -1, 1, 0, 0, -1, this);
                // Vector(0, 32) starts with zero capacity and grows by 32 elements each time it
                // fills. The 132 layout uses the same settings in its slot 1.
                Vector vec = new Vector(0, 32);
                this.slots[4] = vec;
                break;
            }
            case 98: {
                // Slots 1, 2 and 3 are cleared and then refilled: five keys in slot 3, five
                // offsets in slot 2 and 500 Slot objects in slot 1. Every offset ends at zero.
                Board.allocate((short) 98, 4, 0, -1, 5, 0, 0, -1, this);

                this.slots[1] = null;
                this.slots[3] = null;
                this.slots[2] = null;

                int[] keys = new int[5];
                this.slots[3] = keys;

                int[] offsets = new int[5];
                for (int i = 0; i < offsets.length; i++) {
                    offsets[i] = 0;
                }
                this.slots[2] = offsets;

                // Each of the 500 entries gets its own Slot object, so after construction slot 1
                // holds no null entry and no two entries share an object.
                Slot[] slots = new Slot[500];
                this.slots[1] = slots;

                int i;
                for (i = 0; i < offsets.length; i++) {
                    ((int[]) this.slots[2])[i] = 0;
                }

                for (i = 0; i < slots.length; i++) {
                    slots[i] = new Slot();
                }
                break;
            }
            case 99: {
                // Slot 1 is cleared and value 0 becomes 32. The 159 layout keeps one of these
                // nodes as a helper, and the 7 layout uses one as the scratch target of its sorted
                // insert.
                Board.allocate((short) 99, 2, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;
                BoardLogic.setValue(0, 32, this);
                break;
            }
            case 101: {
                Board.allocate((short) 101, 6, 5, 0, 0, -1, 0, -1, this);
                BoardLogic.setFlag(this);
                Board.setShortAt(2, (short) -1, this);
                break;
            }
            case 104:
            case 125: {
                // Ids 104 and 125 share the 104 layout with state 1. The two-int constructor's 125
                // variant builds a 125 layout instead.
                Board.allocate((short) 104, 7, 0, -1, 5, 0, 0, -1, this);
                Board.initGrid(this);
                this.state = 1;
                break;
            }
            case 106: {
                Board.allocate((short) 106, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 108: {
                Board.allocate((short) 108, 9, 0, -1, 5, 0, 0, -1, this);
                Board.initSidebar(this);
                break;
            }
            case 111: {
                Board.allocate((short) 111, 3, 0, -1, 1, 0, 0, -1, this);
                break;
            }
            case 112: {
                // Slot 1 gets an empty fifteen-entry Node array. The 126 and 139 layouts each keep
                // one of these nodes.
                Board.allocate((short) 112, 5, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = null;

                Node[] list = new Node[15];
                this.slots[1] = list;
                break;
            }
            case 114: {
                Board.allocate((short) 114, 6, 0, -1, 6, 0, 0, -1, this);
                this.flag = 0;
                break;
            }
            case 115: {
                Board.allocate((short) 115, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 117: {
                // Value 0 becomes 3 before the buffer exists, and value 1 becomes 1 after it. The
                // buffer has one entry, so the loop runs once and leaves that entry at 0.
                Board.allocate((short) 117, 3, 0, -1, 2, 0, 0, -1, this);
                this.slots[1] = null;

                this.mode = 2;
                this.state = 2;
                BoardLogic.setValue(0, 3, this);

                byte[] buf = new byte[1];
                this.slots[1] = buf;

                for (int i = 0; i < buf.length; i++) {
                    buf[i] = (byte) i;
                }

                BoardLogic.setValue(1, 1, this);
                break;
            }
            case 122: {
                // Board.visible is static, so building a 122 node hides the board for every reader
                // of that field. This happens after initialize and before runOpcode runs on the
                // new node.
                Board.allocate((short) 122, 25, 10, 0, 2, 5, 0, -1, this);
                Board.initialize(this);
                Board.visible = false;
                BoardLogic.runOpcode(this);
                break;
            }
            case 124: {
                Board.allocate((short) 124, 16, 6, 0, 5, 6, 0, -1, this);
                BoardLogic.markUnset(this);

                this.slots[7] = null;
                Board.setCountAt(1, 3, this);
                this.slots[10] = null;
                this.slots[9] = null;
                this.slots[13] = null;
                Board.setCountAt(3, 5, this);
                Board.setCountAt(2, 6, this);
                Board.setCountAt(4, 4, this);

                // The two list sizes are read back from counts 2 and 4, which were just set to 6
                // and 4. If those setCountAt calls moved below, the arrays would be sized from
                // whatever the counts held before.
                Node[] listA = new Node[Board.getCountAt(2, this)];
                this.slots[10] = listA;

                Node[] listB = new Node[Board.getCountAt(4, this)];
                this.slots[13] = listB;

                // Slot 9 gets its own three-entry Node array. Slot 7 stays cleared.
                Node[] overflow = new Node[3];
                this.slots[9] = overflow;
                break;
            }
            case 126: {
                // Mode becomes 3. Slot 0 holds a 112 list, and slot 3 holds a 101 child that
                // points back through its slot 5.
                Board.allocate((short) 126, 4, 0, -1, 0, -1, 0, -1, this);
                this.mode = 3;

                Node child = new Node(112);
                this.slots[0] = child;

                Node other = new Node(101);
                this.slots[3] = other;
                ((Node) this.slots[3]).slots[5] = this;
                break;
            }
            case 127: {
                Board.allocate((short) 127, 2, 0, -1, 1, 0, 0, -1, this);
                this.slots[1] = null;
                break;
            }
            case 128: {
                Board.allocate((short) 128, 8, 0, -1, 5, 0, 0, -1, this);
                Board.initGrid(this);
                break;
            }
            case 129: {
                Board.allocate((short) 129, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 130:
            case 157: {
                // Ids 130 and 157 share the 157 layout through openChild. The boolean constructor
                // with variant 130 builds a separate 130 layout.
                Board.allocate((short) 157, 10, 1, 9, 6, 0, 0, -1, this);
                Board.openChild(this);
                break;
            }
            case 132: {
                // Value 1 is written before value 0. 65536 is 2 to the 16th.
                Board.allocate((short) 132, 2, 0, -1, 3, 0, 0, -1, this);

                BoardLogic.setValue(1, 65536, this);
                BoardLogic.setValue(0, 0, this);

                Vector list = new Vector(0, 32);
                this.slots[1] = list;
                break;
            }
            case 133: {
                Board.allocate((short) 133, 6, 5, 0, 0, -1, 0, -1, this);
                BoardLogic.markUnset(this);
                break;
            }
            case 134: {
                Board.allocate((short) 134, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 135: {
                Board.allocate((short) 135, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 136: {
                Board.allocate((short) 136, 3, 0, -1, 0, -1, 0, -1, this);
                BoardLogic.initSlots(this);
                break;
            }
            case 137: {
                // Slot 2 is cleared, value 1 becomes 0 and value 2 becomes 5. The 11 layout keeps
                // two of these nodes in slots 1 and 2.
                Board.allocate((short) 137, 5, 0, -1, 5, 0, 0, -1, this);
                this.slots[2] = null;
                BoardLogic.setValue(1, 0, this);
                BoardLogic.setValue(2, 5, this);
                break;
            }
            case 139: {
                // Slot 9 is cleared and later refilled with three ints. Mode becomes 0, flag
                // becomes 1, and values 1 and 2 start at -1, all before any child is made.
                Board.allocate((short) 139, 10, 0, -1, 3, 0, 0, -1, this);
                this.slots[9] = null;
                this.mode = 0;
                this.flag = 1;

                BoardLogic.setValue(1, -1, this);
                BoardLogic.setValue(2, -1, this);

                Node listNode = new Node(112);
                this.slots[1] = listNode;

                Node panelNode = new Node(27);
                this.slots[6] = panelNode;

                // The panel children are built against slot 6 and the leaves against slots 5 and
                // 3. Each anchor slot must therefore be filled before the node that reads it;
                // reordering these lines would pass whatever those slots held before.
                Node panelChild1 = new Node((Node) this.slots[6], 57);
                this.slots[5] = panelChild1;

                Node panelChild2 = new Node((Node) this.slots[6], 89);
                this.slots[3] = panelChild2;

                Node panelLeaf1 = new Node((Node) this.slots[5], 9);
                this.slots[7] = panelLeaf1;

                Node panelLeaf2 = new Node((Node) this.slots[3], 9);
                this.slots[8] = panelLeaf2;

                this.slots[9] = new int[3];

                Node child = new Node(101);
                this.slots[4] = child;
                ((Node) this.slots[4]).slots[5] = this;
                break;
            }
            case 141: {
                Board.allocate((short) 141, 11, 1, 9, 6, 0, 0, -1, this);
                // The 141 and 148 layouts share clearAll. Only 141 then adds an option node and a
                // rectangle child.
                BoardLogic.clearAll(this);

                Node child = new Node(true, true, 144);
                this.slots[10] = child;
                Board.addChild((Node) this.slots[10], this);

                // This rectangle is built like the one in 96, but with 9 in place of 2 as the
                // fourth argument, and it is likewise kept in no slot.
                Node tail = new Node(this, 0, -96, 9, 1, 150);
                Board.addChild(tail, this);
                break;
            }
            case 142: {
                // setValue(6, -1) runs after createChild and after slots 12 and 13 are cleared.
                // Slot 13 then gets six blank text nodes, one per entry, while the six entries of
                // slot 12 stay null.
                Board.allocate((short) 142, 15, 0, -1, 7, 0, 0, -1, this);
                Board.createChild(this);
                this.slots[13] = null;
                this.slots[12] = null;

                BoardLogic.setValue(6, -1, this);

                this.slots[13] = new Node[6];
                this.slots[12] = new Node[6];

                Node child = new Node(135);
                this.slots[14] = child;

                for (int i = 0; i < ((Node[]) this.slots[13]).length; i++) {
                    ((Node[]) this.slots[13])[i] = new Node(10);
                }

                Node option = new Node(true, true, 144);
                this.slots[11] = option;
                Board.addChild((Node) this.slots[11], this);

                Node tail = new Node(this, 0, -96, 2, 1, 150);
                Board.addChild(tail, this);
                break;
            }
            case 143: {
                Board.allocate((short) 143, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 145: {
                Board.allocate((short) 145, 12, 1, 9, 6, 0, 0, -1, this);
                // Unlike 141 and 142, this layout adds the rectangle before the option node, so
                // addChild sees them in that order. The option node is built with mode 0 and flag
                // 1.
                Board.initChild(this);

                Node option = new Node(false, true, 144);
                this.slots[11] = option;

                Node tail = new Node(this, 0, -15, 9, 3, 150);
                Board.addChild(tail, this);

                Board.addChild((Node) this.slots[11], this);
                break;
            }
            case 146: {
                Board.allocate((short) 146, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 147: {
                // State is set to 3 after initGrid. The slots are then filled in this order: 14,
                // 15, 11, 13, 18 and 12, and only slot 12 is also added as a child.
                Board.allocate((short) 147, 19, 1, 8, 5, 0, 0, -1, this);
                Board.initGrid(this);

                this.state = 3;

                // Slot 14 keeps the scene of BoardLogic.current(), so a current scene must exist
                // when a 147 node is built.
                Node current = BoardLogic.getScene(BoardLogic.current());
                this.slots[14] = current;

                Node choice = new Node(90);
                this.slots[15] = choice;

                Node options = new Node(this, 138);
                this.slots[11] = options;

                // The anchored 52 branch never reads its anchor, so this node is not stored in the
                // list. The 138 options node does keep this node in its slot 2.
                Node list = new Node(this, 52);
                this.slots[13] = list;

                Node leaf = new Node((Node) this.slots[13], 9);
                this.slots[18] = leaf;

                BoardLogic.resetState((Node) this.slots[18]);

                // Variant 121 gives the tail the 121 layout rather than 150. It is kept in slot 12
                // as well as added as a child.
                Node tail = new Node(this, -109, -11, 9, 8, 121);
                this.slots[12] = tail;

                Board.addChild((Node) this.slots[12], this);
                break;
            }
            case 148: {
                Board.allocate((short) 148, 10, 1, 9, 6, 0, 0, -1, this);
                BoardLogic.clearAll(this);
                break;
            }
            case 149: {
                // After setFlag, slot 3 gets a three-short array.
                Board.allocate((short) 149, 4, 2, 0, 0, -1, 0, -1, this);
                BoardLogic.setFlag(this);
                this.slots[3] = new short[3];
                break;
            }
            case 151: {
                Board.allocate((short) 151, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 152: {
                Board.allocate((short) 152, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            case 156: {
                Board.allocate((short) 156, 0, 0, -1, 0, -1, 0, -1, this);
                this.flag = 1;
                this.mode = 1;
                break;
            }
            case 159: {
                // Int 0 starts at -1 and short 0 at 16. Slot 3 gets a 3-by-200 Node grid whose 600
                // entries start null, and slot 4 gets a three-short array.
                Board.allocate((short) 159, 5, 1, 0, 1, 1, 0, -1, this);

                this.slots[3] = null;
                this.slots[4] = null;

                Board.setIntAt(0, -1, this);
                this.mode = 0;
                this.state = 3;

                Board.setShortAt(0, (short) 16, this);
                this.slots[4] = new short[3];

                Node[][] grid = new Node[3][200];
                this.slots[3] = grid;

                Node helper = new Node(99);
                this.slots[2] = helper;
                break;
            }
            case 162: {
                Board.allocate((short) 162, 0, 0, -1, 0, -1, 0, -1, this);
                this.flag = 1;
                break;
            }
            case 164: {
                // resetChildren gets 18. The 144 child, with mode 0 and flag 0, is stored in slot
                // 14 before addChild sees it.
                Board.allocate((short) 164, 16, 5, 0, 2, 6, 0, -1, this);
                BoardLogic.resetChildren(18, this);

                Node child = new Node(false, false, 144);
                this.slots[14] = child;

                Board.addChild((Node) this.slots[14], this);
                break;
            }
            case 168: {
                // Scores 2 and 3 start at -1, and shorts 8 and 5 are set to 1 and 0. All of these
                // writes come after resetSelection, so they override whatever it set.
                Board.allocate((short) 168, 10, 9, 0, 4, 5, 0, -1, this);
                Board.resetSelection(this);

                Board.setScoreAt(2, -1, this);
                Board.setScoreAt(3, -1, this);
                Board.setShortAt(8, (short) 1, this);
                Board.setShortAt(5, (short) 0, this);
                break;
            }
            case 169: {
                Board.allocate((short) 169, 10, 1, 9, 6, 0, 0, -1, this);
                Board.initChild(this);
                break;
            }
            case 170: {
                Board.allocate((short) 170, 0, 0, -1, 0, -1, 0, -1, this);
                break;
            }
            default: {
                // Any unlisted id gets the 171 layout, whose slot 1 ends holding an empty
                // fifteen-entry Table array.
                Board.allocate((short) 171, 5, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = null;

                Table[] tableSet = new Table[15];
                this.slots[1] = tableSet;
                break;
            }
        }
    }

    /**
     * Variant 10 stores the decimal text of length. Variant 15 makes a Node array and a byte
     * array, both of size length. Variant 116 writes only value 0 of Board.boss. Variants 113
     * and 124 share one layout, 125 and 50 another, and 155 has its own. Any other variant uses
     * the 123 layout with resetSlots(length).
     */
    public Node(int length, int variant) {
        if (variant != 10) {
            if (variant != 15) {
                if (variant != 116) {
                    if (variant != 113 && variant != 124) {
                        if (variant != 125 && variant != 50) {
                            if (variant != 155) {
                                // Here resetChildren receives the caller's length directly. The
                                // 155 branch always passes 23 and keeps length as count 2 instead.
                                Board.allocate((short) 123, 12, 5, 0, 2, 6, 0, -1, this);
                                BoardLogic.resetChildren(length, this);
                            } else {
                                Board.allocate((short) 155, 15, 5, 0, 3, 6, 0, -1, this);
                                BoardLogic.resetChildren(23, this);

                                int countIndex = 2;
                                Board.setCountAt(countIndex, length, this);

                                Node lastChild = new Node(false, false, 144);
                                this.slots[12] = lastChild;

                                Board.addChild((Node) this.slots[12], this);
                            }
                        } else {
                            Board.allocate((short) 125, 7, 0, -1, 6, 0, 0, -1, this);
                            BoardLogic.startWith(length, this);
                        }
                    } else {
                        // Count 1 holds length, and slot 7 is cleared after markUnset. The 113 and
                        // 124 variants produce the same node.
                        Board.allocate((short) 113, 8, 5, 0, 2, 6, 0, -1, this);
                        BoardLogic.markUnset(this);

                        this.slots[7] = null;

                        int countIndex = 1;
                        Board.setCountAt(countIndex, length, this);
                    }
                } else {
                    Board.allocate((short) 116, 0, 0, -1, 0, -1, 0, -1, this);
                    // The value lands on Board.boss, not on this node, so boss must be set
                    // beforehand.
                    BoardLogic.setValue(0, length, Board.boss);
                }
            } else {
                // A negative length makes the first array throw NegativeArraySizeException, and
                // zero gives two empty arrays.
                Board.allocate((short) 15, 2, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = null;
                this.slots[0] = null;

                Node[] nodes = new Node[length];
                this.slots[1] = nodes;

                byte[] flags = new byte[length];
                this.slots[0] = flags;
            }
        } else {
            Board.allocate((short) 10, 1, 0, -1, 0, -1, 0, -1, this);

            // Sixteen bytes hold any int's decimal text, the longest being -2147483648 at eleven
            // characters. count and 16 - count always add up to the full buffer.
            byte[] digits = new byte[16];
            int count = BoardLogic.formatInt(digits, length);
            BoardLogic.setBytes(digits, count, 16 - count, this);
        }
    }

    public Node(byte[] data) {
        Board.allocate((short) 10, 1, 0, -1, 0, -1, 0, -1, this);

        // setBytes gets offset 0 and Board.indexOfZero(data) as its length. The anchored 10 branch
        // and the 165 holder take their text from another node's byte array in the same way.
        int offset = 0;
        int length = Board.indexOfZero(data);
        BoardLogic.setBytes(data, offset, length, this);
    }

    public Node(int[] bounds, int variant) {
        // Variant 46 gets the 46 layout. Any other variant gets 166 with a smaller second allocate
        // argument, and both call setBounds with the same array.
        if (variant != 46) {
            Board.allocate((short) 166, 2, 3, 0, 0, -1, 0, -1, this);
            BoardLogic.setBounds(bounds, this);
        } else {
            Board.allocate((short) 46, 3, 3, 0, 0, -1, 0, -1, this);
            BoardLogic.setBounds(bounds, this);
        }
    }

    public Node(boolean flag, int variant) {
        // Only variant 130 builds children. Any other variant gives the same 77 layout as
        // Node(77), but with the caller's flag passed to createPanel.
        if (variant != 130) {
            Board.allocate((short) 77, 8, 9, 0, 4, 6, 0, -1, this);
            Board.createPanel(flag, this);
        } else {
            Board.allocate((short) 130, 12, 2, 9, 6, 0, 0, -1, this);
            Board.openChild(this);

            Node option = new Node(true, true, 144);
            this.slots[10] = option;

            Board.addChild((Node) this.slots[10], this);

            Node tail = new Node(this, 0, -96, 9, 1, 150);
            this.slots[11] = tail;

            Board.addChild((Node) this.slots[11], this);

            // Slot 9 must already hold a short array of at least two entries from the allocate
            // call. Entry 1 records the boolean as 1 or 0, and it is written only after both
            // children are linked.
            short[] flagValues = (short[]) this.slots[9];
            flagValues[1] = (short) (flag ? 1 : 0);
        }
    }

    public Node(boolean mode, boolean flag, int variant) {
        // With 144, mode comes from mode and flag comes from flag, so (true, false, 144) gives
        // mode 1 and flag 0. Any other variant uses the 14 layout: shorts 5 and 6 come from the
        // same two flags, and seven child places are added.
        if (variant != 144) {
            Board.allocate((short) 14, 13, 7, 0, 2, 6, 0, -1, this);
            BoardLogic.resetChildren(18, this);

            this.slots[12] = null;

            int valueIndex = 5;
            Board.setShortAt(valueIndex, (short) (mode ? 1 : 0), this);

            valueIndex = 6;
            Board.setShortAt(valueIndex, (short) (flag ? 1 : 0), this);

            Node[] children = new Node[7];
            this.slots[12] = children;
        } else {
            Board.allocate((short) 144, 8, 0, -1, 2, 0, 0, -1, this);

            // Slot 6 is cleared and value 1 starts at 0. Nodes of this layout are the option nodes
            // that several panel layouts pass to addChild.
            this.slots[6] = null;
            int lengthValue = 1;

            this.mode = (short) (mode ? 1 : 0);
            this.flag = (short) (flag ? 1 : 0);

            BoardLogic.setValue(lengthValue, 0, this);
        }
    }

    /**
     * With variant 10, stores the decimal text of value, which is -128 to 127. Any other variant makes
     * a 45 node with mode set to value, sign-extended, and flag 6.
     */
    public Node(byte value, int variant) {
        if (variant != 10) {
            // Example: value (byte) -3 leaves mode at -3. Flag is always 6 here.
            Board.allocate((short) 45, 1, 0, -1, 6, 0, 0, -1, this);

            this.mode = value;
            this.flag = 6;
        } else {
            Board.allocate((short) 10, 1, 0, -1, 0, -1, 0, -1, this);

            byte[] digits = new byte[16];
            int count = BoardLogic.formatInt(digits, value);
            BoardLogic.setBytes(digits, count, 16 - count, this);
        }
    }

    /**
     * Uses the same 16-byte decimal scheme as the int and byte forms, for values from -32768 to
     * 32767.
     */
    public Node(short value) {
        Board.allocate((short) 10, 1, 0, -1, 0, -1, 0, -1, this);

        byte[] digits = new byte[16];
        int count = BoardLogic.formatInt(digits, value);
        BoardLogic.setBytes(digits, count, 16 - count, this);
    }

    public Node(Node basePose, Node nextPose, Table env) {
        // The two pose nodes and the Table go in slots 5, 4 and 3. Slots 6 and 7 are then refilled
        // with two 5-by-5 int tables.
        Board.allocate((short) 118, 8, 1, 0, 0, -1, 0, -1, this);
        BoardLogic.setFlag(this);

        this.slots[6] = null;
        this.slots[7] = null;

        this.slots[5] = basePose;
        this.slots[4] = nextPose;
        this.slots[3] = env;

        this.slots[6] = new int[5][5];
        this.slots[7] = new int[5][5];

        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                // rowValue is 4x - 8y and colValue is -2y - 8x. Example: at y 1, x 2, row is -8 +
                // 8 = 0 and col is -2 - 16 = -18. At y 4, x 0, row is -32 and col is -8.
                int rowValue = -y * 8 - -x * 4;
                int colValue = -y * 2 + -x * 8;

                ((int[][]) this.slots[6])[y][x] = rowValue;
                ((int[][]) this.slots[7])[y][x] = colValue;
            }
        }
    }

    public Node(Node rect, int x0, int y0, int x1, int y1, int variant) {
        // Variant 121 gets the 121 layout. Any other variant, 150 included, gets 150 with one
        // fewer slot argument, and both run initRect on the same five values.
        if (variant != 121) {
            Board.allocate((short) 150, 8, 0, -1, 4, 1, 0, -1, this);
            Board.initRect(rect, x0, y0, x1, y1, this);
        } else {
            Board.allocate((short) 121, 9, 0, -1, 4, 1, 0, -1, this);
            Board.initRect(rect, x0, y0, x1, y1, this);
        }
    }

    public Node(Node parent, boolean pairMode, int variant) {
        // Variant 103 links to a source, 18 builds a holder that can carry four children, 167
        // builds a large byte buffer with marks, and any other variant builds the 7 layout.
        if (variant != 103) {
            if (variant != 18) {
                if (variant != 167) {
                    Board.allocate((short) 7, 4, 1, 3, 2, 0, 0, -1, this);
                    BoardLogic.linkTo(parent, this);

                    // Slot 3 must already hold a short array from allocate. Entry 0 is reset to 0
                    // after linkTo.
                    short[] pairValues = (short[]) this.slots[3];
                    short firstValue = 0;
                    pairValues[firstValue] = 0;

                    this.phase = (short) (pairMode ? 0 : 1);

                    // These lookups run for both phases, but only phase 0 uses reader, so the
                    // current scene must exist whatever pairMode is.
                    Node current = BoardLogic.getScene(BoardLogic.current());
                    Node reader = BoardLogic.secondaryOf(Board.getSubtree(current));

                    // clock and valueHolder are built for both phases and kept in no slot. The 62
                    // holder is attached to clock through Board.attachTo with delta -1.
                    Node clock = new Node(132);
                    Node valueHolder = new Node(clock, 62);

                    if ((byte) this.phase == 0) {
                        Node root = BoardLogic.getLinked(reader);
                        Node stream = Board.getCityState(current);
                        Node secondary = Board.getPrimary(stream);
                        Node buffer = BoardLogic.getFirst(secondary);

                        short needed = BoardLogic.xOf(root);
                        byte tag = 4;
                        Node scratch = new Node(99);

                        // The sorted insert targets a fresh 99 scratch node with tag 4 and the x
                        // value of the linked root. Only whether scratch ends up empty is kept.
                        Board.insertSorted(scratch, tag, true, needed, buffer);

                        int resultCode;
                        // state becomes 1 when scratch is not empty after the insert and 0 when it
                        // is. A phase 1 node skips the check and keeps state as allocate left it.
                        if (!Board.isEmpty(scratch)) {
                            resultCode = 1;
                        } else {
                            resultCode = 0;
                        }

                        this.state = (short) resultCode;
                    }
                } else {
                    Board.allocate((short) 167, 9, 0, -1, 2, 0, 0, -1, this);
                    this.slots[2] = null;
                    this.slots[1] = null;
                    this.slots[4] = parent;

                    int firstIndex = 0;
                    BoardLogic.setValue(firstIndex, -1, this);

                    int secondIndex = 1;
                    BoardLogic.setValue(secondIndex, -1, this);

                    this.mode = (short) (pairMode ? 1 : 0);
                    this.flag = 1;

                    // The 6816 bytes are all set to 102 and the 6816 marks all end false. Values 0
                    // and 1 were set to -1 before.
                    byte[] buffer = new byte[6816];
                    this.slots[2] = buffer;

                    boolean[] marks = new boolean[6816];
                    this.slots[1] = marks;

                    for (int idx = 0; idx < 6816; idx++) {
                        int value = 102;
                        buffer[idx] = (byte) value;
                    }

                    for (int idx = 0; idx < marks.length; idx++) {
                        marks[idx] = false;
                    }

                    // The 30 child keeps this node in its slot 1. The probe goes through the
                    // private constructor, which registers it at cell (-1, -1).
                    Node child = new Node(this, 30);
                    this.slots[5] = child;

                    Node probe = new Node(-1, -1, 158);
                    this.slots[6] = probe;
                }
            } else {
                // Values 0 and 4 become 8000 and 16, state 4 and mode 1. When pairMode is false,
                // slots 1, 2, 3 and 5 stay as allocate left them.
                Board.allocate((short) 18, 6, 0, -1, 5, 0, 0, -1, this);
                this.slots[4] = parent;

                int query = 0;
                BoardLogic.setValue(query, 8000, this);

                this.state = 4;
                this.mode = 1;

                int level = 4;
                BoardLogic.setValue(level, 16, this);

                if (pairMode) {
                    Node state = new Node(17);
                    this.slots[1] = state;

                    Node history = new Node(72);
                    this.slots[5] = history;

                    Node watcher = new Node(117);
                    this.slots[3] = watcher;

                    // Node(parent, 103) takes the anchored 103 branch, which calls setSource with
                    // true. The three-argument 103 branch passes pairMode, which is also true
                    // here.
                    Node nested = new Node(parent, 103);
                    this.slots[2] = nested;
                }
            }
        } else {
            Board.allocate((short) 103, 3, 0, -1, 0, -1, 0, -1, this);
            Board.setSource(parent, pairMode, this);
        }
    }

    public Node(Node parent, byte bits, int variant) {
        if (variant != 120) {
            // Any variant other than 120 gets the 79 layout, which stores bits directly as state.
            Board.allocate((short) 79, 3, 0, -1, 2, 0, 0, -1, this);
            BoardLogic.linkTo(parent, this);
            this.state = bits;
        } else {
            Board.allocate((short) 120, 3, 0, -1, 4, 0, 0, -1, this);
            BoardLogic.linkTo(parent, this);

            // State is written twice, 14 then 5, so a 120 node always ends with state 5. Value 2
            // starts at -1 and becomes 2 only when bits is 0, which also sets value 3 to 2000.
            int initValue = 14;
            int startIndex = -1;
            this.state = (byte) initValue;
            BoardLogic.setValue(2, startIndex, this);

            initValue = 5;
            this.state = (byte) initValue;
            switch (bits) {
                case 0: {
                    int limit = 2000;
                    int capacity = 3;
                    BoardLogic.setValue(capacity, limit, this);
                    BoardLogic.setValue(2, 2, this);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Tokens 7, 49, 79, 107 and 120 share the 49 layout here, although in Node(int) those ids map
     * to 119. Tokens 94, 121 and 150 share the 94 layout. Any token not listed gets the 53 layout
     * and is pushed up to anchor.
     */
    public Node(Node anchor, int token) {
        switch (token) {
            case 7:
            case 49:
            case 79:
            case 107:
            case 120: {
                Board.allocate((short) 49, 3, 0, -1, 2, 0, 0, -1, this);
                BoardLogic.linkTo(anchor, this);
                break;
            }
            case 9: {
                Board.allocate((short) 9, 1, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = anchor;
                this.flag = 1;
                break;
            }
            case 10: {
                // anchor's slot 0 must hold a byte array. Its text is copied with offset 0 and
                // length indexOfZero, as in the byte array constructor.
                Board.allocate((short) 10, 1, 0, -1, 0, -1, 0, -1, this);

                int offset = 0;
                Object source = anchor.slots[0];

                BoardLogic.setBytes((byte[]) source, offset, Board.indexOfZero((byte[]) source), this);
                break;
            }
            case 30: {
                // Slot 1 keeps anchor. Values 0, 1 and 2 become 23, 13 and 500, and mode and flag
                // are 0 and 5.
                Board.allocate((short) 30, 3, 0, -1, 3, 0, 0, -1, this);
                this.slots[1] = anchor;

                int thresholdA = 23;
                int thresholdB = 13;

                BoardLogic.setValue(0, thresholdA, this);
                BoardLogic.setValue(1, thresholdB, this);

                this.mode = 0;
                this.flag = 5;

                int limit = 500;
                int target = 2;
                BoardLogic.setValue(target, limit, this);
                break;
            }
            case 42: {
                Board.allocate((short) 42, 4, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = anchor;
                break;
            }
            case 52: {
                // Shorts 7 and 5 become 1 after initBuffers, and slot 18 gets four shorts. A 48
                // origin goes in slot 7, and its 57 and 89 children go in slots 10 and 8, so slot
                // 7 must be filled first. anchor is not used here.
                Board.allocate((short) 52, 19, 9, 0, 0, -1, 0, -1, this);
                Board.initBuffers(this);

                int capacity = 7;
                Board.setShortAt(capacity, (short) 1, this);

                int offset = 5;
                Board.setShortAt(offset, (short) 1, this);

                this.slots[18] = new short[4];

                Node origin = new Node(48);
                this.slots[7] = origin;

                Node probe = new Node((Node) this.slots[7], 57);
                this.slots[10] = probe;

                Node tail = new Node((Node) this.slots[7], 89);
                this.slots[8] = tail;
                break;
            }
            case 54: {
                Board.allocate((short) 54, 4, 3, 0, 0, -1, 0, -1, this);
                BoardLogic.updateWith(anchor, this);
                break;
            }
            case 57: {
                Board.allocate((short) 57, 10, 1, 0, 1, 3, 0, -1, this);
                boolean moving = false;

                BoardLogic.setFlag(this);
                this.slots[4] = null;
                this.slots[5] = anchor;

                ((int[]) this.slots[3])[0] = 910;

                // Slot 3 must already be an int array from the allocation, and its entry 0 now
                // holds 910. The node is then disabled and gets two Table places in slot 4.
                Board.setEnabled(moving, this);

                this.slots[4] = new Table[2];
                break;
            }
            case 62: {
                // The node is attached to anchor through Board.attachTo with delta -1, the same
                // link the 7 layout gives its value holder.
                Board.allocate((short) 62, 4, 0, -1, 2, 0, 0, -1, this);
                int delta = -1;

                Board.attachTo(anchor, delta, this);
                break;
            }
            case 64: {
                // Tokens 64, 109 and 172 match the five-argument constructor called with type -1,
                // x 0 and y 0.
                Board.allocate((short) 64, 4, 0, -1, 2, 2, 0, -1, this);
                BoardLogic.initWith(anchor, (short) -1, 0, 0, this);
                break;
            }
            case 73: {
                Board.allocate((short) 73, 7, 3, 0, 0, -1, 0, -1, this);
                BoardLogic.updateWith(anchor, this);
                break;
            }
            case 82: {
                Board.allocate((short) 82, 4, 3, 0, 0, -1, 0, -1, this);
                BoardLogic.updateWith(anchor, this);
                break;
            }
            case 89: {
                Board.allocate((short) 89, 6, 1, 0, 0, -1, 0, -1, this);
                BoardLogic.setFlag(this);
                this.slots[4] = anchor;
                break;
            }
            case 94:
            case 121:
            case 150: {
                Board.allocate((short) 94, 1, 0, -1, 0, -1, 0, -1, this);
                this.slots[0] = anchor;
                break;
            }
            case 103: {
                Board.allocate((short) 103, 3, 0, -1, 0, -1, 0, -1, this);

                boolean enabled = true;
                Board.setSource(anchor, enabled, this);
                break;
            }
            case 109: {
                Board.allocate((short) 109, 4, 0, -1, 3, 2, 0, -1, this);
                BoardLogic.initWith(anchor, (short) -1, 0, 0, this);
                break;
            }
            case 110: {
                // Values 0, 2 and 1 all end at -1. The node keeps anchor in slot 1 and writes
                // itself into anchor's slot 5, so anchor's slots must have at least six entries.
                Board.allocate((short) 110, 2, 0, -1, 3, 0, 0, -1, this);

                int first = 0;
                int second = -1;
                int third = -1;
                Node host = this;

                BoardLogic.setValue(first, second, host);
                BoardLogic.setValue(2, -1, host);
                first = 1;
                BoardLogic.setValue(first, third, host);

                this.slots[1] = anchor;

                host = anchor;
                host.slots[5] = this;
                break;
            }
            case 131: {
                Board.allocate((short) 131, 4, 3, 0, 0, -1, 0, -1, this);
                BoardLogic.updateWith(anchor, this);
                break;
            }
            case 138: {
                // Slot 2 keeps anchor, value 0 starts at -101 and flag is 1. Slot 3 gets ten ints
                // before the listener is made.
                Board.allocate((short) 138, 4, 0, -1, 2, 0, 0, -1, this);

                this.slots[3] = null;
                this.slots[2] = anchor;

                int minimum = -101;
                BoardLogic.setValue(0, minimum, this);

                this.flag = 1;

                this.slots[3] = new int[10];

                // The 124 listener keeps this node in its slot 5. resetTable runs only after the
                // listener and the ten-int array are in place.
                Node listener = new Node(124);
                this.slots[1] = listener;
                ((Node) this.slots[1]).slots[5] = this;

                BoardLogic.resetScores(this);
                break;
            }
            case 153: {
                Board.allocate((short) 153, 3, 0, -1, 0, -1, 0, -1, this);
                this.slots[1] = anchor;
                break;
            }
            case 154: {
                // Slot 1 gets four control bytes and slot 2 a blank text node. That text node is
                // then filled from anchor before the resource is loaded.
                Board.allocate((short) 154, 4, 0, -1, 5, 0, 0, -1, this);

                byte[] control = new byte[4];
                this.slots[1] = control;

                Node seed = new Node(10);
                this.slots[2] = seed;

                Node fallback = (Node) this.slots[2];
                int tokenA = 47;
                // The anchor text is combined with a cell made from byte 47, and that result with
                // a cell made from byte 46. The final text is copied into the blank node in slot
                // 2.
                Node prefixed = BoardLogic.copyNode(anchor, Board.makeCell((byte) tokenA));

                int tokenB = 46;
                Node copy = BoardLogic.copyNode(Board.makeCell((byte) tokenB), prefixed);
                Board.copyText(copy, fallback);

                int index = 0;

                BoardLogic.loadResource(index, this);

                // Everything below runs only when hasData reports data after loading resource 0.
                // Otherwise the node keeps only the text and control setup.
                if (BoardLogic.hasData(this)) {
                    int scale = 4096;
                    int slot = 1;
                    BoardLogic.setValue(slot, scale, this);

                    slot = 4;
                    int copyValue = BoardLogic.getValue(1, this);
                    BoardLogic.setValue(slot, copyValue, this);

                    int left = BoardLogic.readInt(this);
                    int right = BoardLogic.readInt(this);

                    // Value 2 is raised by 8 from whatever loadResource or the two reads left it.
                    slot = 2;
                    int baseVal = BoardLogic.getValue(slot, this);
                    int delta = 8;
                    BoardLogic.setValue(slot, baseVal + delta, this);

                    // take the smaller of the two reads, or the second one when the first is zero
                    if (left != 0) {
                        if (right < left) {
                            left = right;
                        }
                    } else {
                        left = right;
                    }

                    // Example: reads of 0 and 7 give 7, reads of 5 and 3 give 3, and reads of 5
                    // and 9 give 5. Value 4 was first copied from value 1 and is now replaced by
                    // this result, value 1 takes the second read, and value 3 matches value 4.
                    slot = 4;
                    BoardLogic.setValue(slot, left, this);

                    slot = 1;
                    BoardLogic.setValue(slot, right, this);
                    slot = 3;
                    BoardLogic.setValue(slot, left, this);
                    Board.seekTo(0, this);
                }
                break;
            }
            case 160: {
                Board.allocate((short) 160, 4, 3, 0, 0, -1, 0, -1, this);
                BoardLogic.updateWith(anchor, this);
                break;
            }
            case 165: {
                // Slot 2 stays cleared. Slot 1 gets a text node taken from anchor's slot 0, and
                // loadIndex runs only after that.
                Board.allocate((short) 165, 3, 0, -1, 0, -1, 0, -1, this);
                this.slots[2] = null;

                Node helper = new Node(anchor, 10);
                this.slots[1] = helper;

                Board.loadIndex(this);
                break;
            }
            case 172: {
                Board.allocate((short) 172, 6, 1, 4, 3, 2, 0, -1, this);

                int type = -1;

                BoardLogic.initWith(anchor, (short) type, 0, 0, this);
                break;
            }
            default: {
                // Any unlisted token builds the same 53 layout as Node(53), then runs propagateUp
                // with anchor as the first argument.
                Board.allocate((short) 53, 5, 5, 0, 0, -1, 0, -1, this);

                BoardLogic.setFlag(this);

                Board.setShortAt(2, (short) -1, this);

                Board.propagateUp(anchor, this);
                break;
            }
        }
    }

    public Node(Node parent, byte state, Node left, Node right) {
        // Builds the 107 layout under parent, with phase 3 and the caller's state. Entry 0 of the
        // short array in slot 3 becomes -1. right is stored in slot 5 and left in slot 6, in that
        // crossed order.
        Board.allocate((short) 107, 7, 1, 3, 2, 0, 0, -1, this);
        BoardLogic.linkTo(parent, this);

        this.phase = 3;
        this.state = state;

        short[] values = (short[]) this.slots[3];
        short first = 0;
        values[first] = (short) -1;

        this.slots[5] = right;
        this.slots[6] = left;
    }

    public Node(Node parent, boolean vertical, boolean horizontal, int layout) {
        // Slot 1 keeps parent, and slots 0 and 2 are each refilled with a four-entry Node array.
        // Mode and flag come from vertical and horizontal.
        Board.allocate((short) 70, 3, 0, -1, 0, -1, 0, -1, this);

        this.slots[2] = null;
        this.slots[0] = null;

        this.slots[1] = parent;
        this.mode = (short) (vertical ? 1 : 0);
        this.flag = (short) (horizontal ? 1 : 0);

        this.slots[2] = new Node[4];
        this.slots[0] = new Node[4];

        Node[] hosts = (Node[]) this.slots[2];
        Node[] variants = (Node[]) this.slots[0];

        // Only cards 0 and 1 are enabled or disabled from the two booleans. Cards 2 and 3 keep
        // whatever the 53 layout set.
        Node card0 = new Node(53);
        Board.setEnabled(vertical, card0);
        hosts[0] = card0;

        Node card1 = new Node(53);
        Board.setEnabled(horizontal, card1);
        hosts[1] = card1;

        Node card3 = new Node(53);
        hosts[3] = card3;

        Node card2 = new Node(53);
        hosts[2] = card2;

        // layoutRegions runs after all four cards are in slot 2 and before any anchored variant
        // exists.
        Board.layoutRegions(this);

        // The cards map to anchored tokens 73, 160, 131 and 82 for indexes 0, 1, 2 and 3. Each of
        // these runs updateWith on its card.
        variants[0] = new Node(card0, 73);
        variants[1] = new Node(card1, 160);
        variants[3] = new Node(card3, 82);
        variants[2] = new Node(card2, 131);

        // For each index, runOpcode runs on the variant before its card is pushed up under parent.
        for (int idx = 0; idx < 4; idx++) {
            BoardLogic.runOpcode(variants[idx]);

            Node card = hosts[idx];

            Board.propagateUp(parent, card);
        }
    }

    public Node(Node parent, Frame owner, Node prev, short left, short top, short right, short bottom, byte kind) {
        // Builds the 4 layout like Node(4), but without its blank text child. Short 4 becomes 1,
        // the node is pushed up under parent, and then the four bounds are applied.
        Board.allocate((short) 4, 7, 6, 0, 0, -1, 0, -1, this);
        BoardLogic.setFlag(this);
        int setIndex = 4;

        short flagValue = 1;
        Board.setShortAt(setIndex, flagValue, this);

        Board.propagateUp(parent, this);

        Board.setBounds(left, top, right, bottom, this);

        Object ownerRef = this.slots[3];
        Frame ownerFrame = (Frame) ownerRef;

        Node ref;
        // initBounds may already have left owner in slot 3. In that case the text wrap, the
        // optional computeCost and the setFlagSix mark on the current node are all skipped.
        if (ownerFrame != owner) {
            int slotIndex = 3;
            this.slots[slotIndex] = owner;

            BoardLogic.wrapText(this);

            ref = this;
            int read = Board.getShortAt(1, ref);

            // computeCost runs only when short 1 reads 0 right after wrapText.
            if (read == 0) {
                boolean withBuffer = true;
                BoardLogic.computeCost(withBuffer, this);
            }

            boolean value = true;
            ref = BoardLogic.current();
            BoardLogic.setDirty(value, ref);
        }

        ref = this;
        BoardLogic.linkUnder(prev, ref);

        int current = Board.getShortAt(2, ref);

        // Only the low byte of short 2 is compared. Example: if short 2 reads 300, (byte) 300 is
        // 44, so a kind of 44 counts as equal and nothing is written.
        if ((byte) current != kind) {
            int valueSlot = 2;
            Board.setShortAt(valueSlot, kind, ref);

            boolean flag = true;

            ref = BoardLogic.current();
            BoardLogic.setDirty(flag, ref);
        }
    }

    public Node(int containerIndex, Node listNode) {
        // Slot 1 keeps listNode, and value 0 holds containerIndex.
        Board.allocate((short) 58, 2, 0, -1, 1, 0, 0, -1, this);

        this.slots[1] = listNode;
        BoardLogic.setValue(0, containerIndex, this);
    }

    public Node(Node storeName, byte mode, int itemCount, int variant) {
        int size = 4;

        // The size of 4 is passed both as allocate's second and fifth argument. openRecord then
        // always receives true.
        Board.allocate((short) 63, size, 0, -1, size, 0, 0, -1, this);

        boolean enabled = true;
        Board.openRecord(storeName, mode, itemCount, enabled, this);
    }

    public Node(Node owner, short type, int x, int y, int kind) {
        // Kinds 41, 64 and 109 get their own layouts with a second allocate argument of 4. Any
        // other kind gets 172 with 6, and every branch calls initWith with the same arguments.
        if (kind != 41) {
            if (kind != 64) {
                if (kind != 109) {
                    Board.allocate((short) 172, 6, 1, 4, 3, 2, 0, -1, this);
                    BoardLogic.initWith(owner, type, x, y, this);
                } else {
                    int dimension = 4;
                    Board.allocate((short) 109, dimension, 0, -1, 3, 2, 0, -1, this);
                    BoardLogic.initWith(owner, type, x, y, this);
                }
            } else {
                Board.allocate((short) 64, 4, 0, -1, 2, 2, 0, -1, this);
                BoardLogic.initWith(owner, type, x, y, this);
            }
        } else {
            Board.allocate((short) 41, 4, 0, -1, 2, 2, 0, -1, this);
            BoardLogic.initWith(owner, type, x, y, this);
        }
    }
}
