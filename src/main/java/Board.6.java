import com.nokia.mid.sound.Sound;
import java.util.Vector;

public final class Board {
	public static Node root;
	public static boolean enabled = true;
	public static Renderer renderer;
	public static simcitysocieties app;
	public static Object lock;
	public static boolean ready;
	public static Node focus;
	public static Node hover;
	public static Node cursor;
	public static simcitysocieties game;
	public static short[] levelCounts;
	public static boolean dirty;
	public static Vector sounds;

	public static void detachChild(Node arg) {
		// Slot 2 is cleared in every case; fields are reset only when the child is pure or
		// updateFlags returns true.
		if ((Node)arg.slots[2] != null) {
			if (BoardLogic.isPure((Node)arg.slots[2])) {
				resetFields((Node)arg.slots[2]);
			} else {
				if (BoardLogic.updateFlags((Node)arg.slots[2])) {
					resetFields((Node)arg.slots[2]);
				}
			}
			arg.slots[2] = null;
		}
	}

	// Appends arg to the linked list of arg2 (head in slot 4, tail in slot 3).
	private static void appendToList(Node arg, Node arg2) {
		Node tail = (Node)arg2.slots[3];
		// Slot 1 is the next link; the new tail must not point anywhere.
		arg.slots[1] = null;
		if (tail != null) {
			tail.slots[1] = arg;
		} else {
			// An empty list gets arg as its head as well as its tail.
			arg2.slots[4] = arg;
		}
		arg2.slots[3] = arg;
		BoardLogic.markDirty(true, BoardLogic.getRoot());
	}

	public static void setSelected(boolean arg, Node arg2) {
		// Selection work runs only when the flag changes to true.
		if (getShortField(5, arg2) != (arg ? 1 : 0)) {
			setShortField(5, (short)(arg ? 1 : 0), arg2);
			if (arg) {
				select(getIntField(1, arg2), true, arg2);
				refreshSelection(arg2);
			}
		}
	}

	public static int getFrameValue(byte arg, boolean arg2, boolean arg3, Sprite arg4) {
		return lookupFrameValue(arg4.data, arg, arg2, arg3, true, arg4.base);
	}

	public static int getPercent(byte arg, Node arg2) {
		int value = BoardLogic.getStat(arg, arg2);
		int result = value;
		int total = BoardLogic.getStat((byte)0, arg2);
		// A zero total returns 0 before the switch, so no case ever divides by zero, and even case
		// 0 yields 0 rather than 100.
		if (total == 0) {
			return 0;
		}
		switch (arg) {
		case 0:
			result = 100;
			break;
		case 1:
			// Maps value from the range -100*total..100*total onto 0..100, e.g. total 2 and value
			// 0 gives (0+200)*100/400 = 50, value -200 gives 0 and value 200 gives 100.
			result = (value - -100 * total) * 100 / (total * 200);
			break;
		case 2:
			result = BoardLogic.getInt(2, arg2);
			break;
		case 3:
			result = BoardLogic.getInt(1, arg2);
			break;
		case 4:
			result = value * 100 / total;
			break;
		default:
			break;
		}
		return result;
	}

	// Increments the counter of cell arg and, recursively, of its neighbours.
	public static void incrementTree(int arg, Node arg2) {
		byte[] counts = (byte[])arg2.slots[0];
		byte old = counts[arg];
		counts[arg] = (byte)(old + 1);
		// onFirstVisit runs only on the change from 0 to 1, not on later increments.
		if (old == 0) {
			BoardLogic.onFirstVisit(arg, arg2);
		}
		int[] neighbors = new int[9];
		// getNeighbors may fill at most nine entries. The recursion has no visited check, so a
		// cell reachable by two paths is incremented twice, and it only ends if the neighbour
		// links contain no cycle.
		int count = getNeighbors(arg, neighbors, arg2);
		for (int i = 0; i < count; i++) {
			incrementTree(neighbors[i], arg2);
		}
	}

	public static void setChild(int arg, Node arg2, Node arg3) {
		((Node[])arg3.slots[6])[arg] = arg2;
		// Only the child at the index in int field 2 is made visible.
		if (getIntField(2, arg3) == arg) {
			setVisible(true, ((Node[])arg3.slots[6])[getIntField(2, arg3)]);
		}
	}

	public static void initList(byte arg, int[] arg2, int arg3, int arg4, Node arg5) {
		arg5.height = arg;
		arg5.slots[1] = new int[arg3];
		BoardLogic.setInt(0, arg3, arg5);
		BoardLogic.setInt(1, arg4, arg5);
		// arg2 must hold at least arg3 entries.
		for (int i = 0; i < arg3; i++) {
			((int[])arg5.slots[1])[i] = arg2[i];
		}
	}

	public static void exit(simcitysocieties arg) {
		arg.exiting = true;
		clearNode(cursor);
		Node cache = getCache();
		// Only the first sprite of the cache is unloaded.
		for (int i = 0; i < 1; i++) {
			unload(((Sprite[])cache.slots[0])[i]);
		}
		System.gc();
		if (arg.openUrl) {
			// A failed platform request is ignored so notifyDestroyed still runs.
			try {
				arg.platformRequest(arg.url);
			} catch (Exception e) {
			}
		}
		arg.notifyDestroyed();
	}

	public static void moveToColumn(byte arg, Node arg2) {
		arg2.x = arg;
		BoardLogic.refreshState(arg2);
		setShortField(0, ((short[])((Node)arg2.slots[2]).slots[1])[0], arg2);
	}

	private static void dropSelection(Node arg) {
		if ((Node)arg.slots[7] != null) {
			// The position of the selected node is saved in int field 5 before the reference is
			// dropped.
			BoardLogic.setInt(5, getIntField(2, (Node)arg.slots[7]), arg);
			arg.slots[7] = null;
		}
		releaseNode(arg);
	}

	public static void setBounds(short arg, short arg2, short arg3, short arg4, Node arg5) {
		BoardLogic.markDirty(true, BoardLogic.getRoot());
		arg5.x = arg;
		arg5.y = arg2;
		setShortField(0, arg3, arg5);
		arg5.height = arg4;
		BoardLogic.applyBounds(arg5);
		BoardLogic.markDirty(true, BoardLogic.getRoot());
	}

	public static void tickCounter(Slot arg) {
		setByte(1, (byte)(BoardLogic.getCounter(arg) + 1), arg.node);
		// Once the value read back reaches 50, byte 1 restarts at 1 and byte 0 is cleared.
		if (50 <= BoardLogic.getCounter(arg)) {
			setByte(1, (byte)1, arg.node);
			setByte(0, (byte)0, arg.node);
		}
	}

	// Sets the kind and allocates the slot array and the short, int and long arrays at the given slots.
	public static void allocate(short kind, int slotCount, int shortCount, int shortSlot, int intCount, int intSlot, int longCount, int longSlot, Node arg) {
		arg.kind = kind;
		// With slotCount 0 the existing slot array is kept, so it must already exist if any typed
		// array is requested.
		if (slotCount != 0) {
			arg.slots = new Object[slotCount];
		}
		if (shortCount != 0) {
			arg.slots[shortSlot] = new short[shortCount];
		}
		if (intCount != 0) {
			arg.slots[intSlot] = new int[intCount];
		}
		if (longCount != 0) {
			arg.slots[longSlot] = new long[longCount];
		}
	}

	public static void rebuildWithCursor(Node arg) {
		rebuild(arg);
		Node n = new Node((Node)((Node)arg.slots[13]).slots[6], 110);
		arg.slots[7] = n;
	}

	private static void setProgress(byte arg, int arg2, Node arg3) {
		// -1 means no value, and an empty kind-10 node is bound instead of a template copy.
		if (arg2 == -1) {
			bindTo(arg, new Node(10), arg3);
			return;
		}
		Node n = new Node(arg2 * 100 / 100, 10);
		copyFrom(newTemplate((byte)37), n);
		bindTo(arg, n, arg3);
	}

	public static boolean isIdle(Node arg) {
		if (arg.kind != 81) {
			if ((byte)arg.y != 0 && 1 != (byte)arg.y) {
				return false;
			}
			return true;
		}
		return arg.value != 0;
	}

	public static Node getEntry(short arg, int arg2, Node arg3) {
		return (Node)getItem(arg2 + arg * 2, (Node)((Node)arg3.slots[3]).slots[1]);
	}

	public static Node enableChild(int arg, Node arg2) {
		Node child = ((Node[])arg2.slots[2])[arg];
		if (1 != BoardLogic.getInt(1, child)) {
			BoardLogic.setInt(1, 1, child);
		}
		refresh(0, child);
		return ((Node[])arg2.slots[2])[arg];
	}

	public static Node disableChild(int arg, Node arg2) {
		Node child = ((Node[])arg2.slots[2])[arg];
		if (BoardLogic.getInt(1, child) != 0) {
			BoardLogic.setInt(1, 0, child);
		}
		refresh(0, child);
		return ((Node[])arg2.slots[2])[arg];
	}

	private static void closePopup(boolean arg, Node arg2) {
		if ((Node)arg2.slots[16] != null) {
			detach((Node)arg2.slots[16], arg2);
			BoardLogic.destroy((Node)arg2.slots[16]);
			arg2.slots[16] = null;
		}
		if (arg) {
			BoardLogic.onClosed(arg2);
		}
	}

	public static short[] copyRect(short[] arg) {
		short[] copy = new short[4];
		copy[0] = arg[0];
		copy[1] = arg[1];
		copy[2] = arg[2];
		copy[3] = arg[3];
		return copy;
	}

	public static boolean isEmpty(Node arg) {
		if (arg.kind != 10) {
			if (BoardLogic.getInt(1, arg) == 0) {
				return true;
			}
			return false;
		}
		if (((byte[])arg.slots[0])[0] == 0) {
			return true;
		}
		return false;
	}

	private static void attachTarget(Node arg) {
		Node inner = (Node)arg.slots[1];
		prepareNode(inner);
		Node target = BoardLogic.findTarget(inner);
		if (target != null) {
			BoardLogic.attach(target, (Node)arg.slots[2]);
		}
	}

	private static void releaseNode(Node arg) {
		// A nonzero y also clears panel slots 5 and 3 before the release.
		if (arg.y != 0) {
			Node panel = BoardLogic.getPanel(BoardLogic.getRoot());
			assign(null, (Node)panel.slots[5]);
			assign(null, (Node)panel.slots[3]);
		}
		BoardLogic.release(arg);
	}

	public static void setFlag(boolean arg, Node arg2) {
		if (arg2.kind != 3) {
			// Non-3 kinds forward to the root's owner and always set their own value to 1,
			// whatever arg is.
			setFlag(arg, getOwner(BoardLogic.getRoot()));
			arg2.value = 1;
			return;
		}
		arg2.value = (short)(arg ? 1 : 0);
	}

	public static void applyToChild(short arg, Node arg2) {
		Node child = BoardLogic.getChild(0, (Node)arg2.slots[7]);
		BoardLogic.applyValue(arg, BoardLogic.getAmount(arg2), child);
		BoardLogic.commit(arg2);
	}

	private static void configure(byte arg, int arg2, int arg3, int arg4, int arg5, Node arg6) {
		BoardLogic.setInt(1, arg2, arg6);
		arg6.height = arg;
		BoardLogic.setInt(8, arg3, arg6);
		BoardLogic.setInt(6, arg4, arg6);
		BoardLogic.setInt(7, arg5, arg6);
	}

	// Each mapped frame owns eight consecutive entries in the value table.
	public static int lookupFrameValue(SpriteData arg, byte arg2, boolean arg3, boolean arg4, boolean arg5, Sprite arg6) {
		int value = 0;
		short[] values = arg.values;
		int frame = mapFrame(arg2, arg6);
		// Ids -1 and 10, and ids the map rejects, always give 0.
		if (arg2 != -1 && arg2 != 10 && frame != 255) {
			// Eight entries per frame, so frame 3 starts at entry 24; only offsets 2, 4 and 6 are
			// read here.
			int base = frame << 3;
			if (arg4 && arg5) {
				value = values[base + 2];
			} else {
				value = values[base + 6];
			}
			if (!arg3) {
				value += values[base + 4];
			}
		}
		return value;
	}

	public static void offset(int arg, int arg2, short[] arg3) {
		arg3[0] = (short)(arg3[0] + arg);
		arg3[1] = (short)(arg3[1] + arg2);
	}

	public static Node getCache() {
		if ((Node)root.slots[2] == null) {
			Node owner = root;
			Node n = new Node(22);
			owner.slots[2] = n;
		}
		return (Node)root.slots[2];
	}

	public static void setBoundsFrom(short[] arg, Node arg2) {
		setBounds(arg[0], arg[1], arg[2], arg[3], arg2);
	}

	public static byte getLevel(Node arg) {
		Node data = (Node)arg.slots[3];
		int level;
		switch (BoardLogic.getField(BoardLogic.getFieldId(arg), 12, data)) {
		case 0:
			level = 0;
			break;
		case 1:
			level = 1;
			break;
		case 2:
			level = 2;
			break;
		default:
			// Any value other than 0, 1 or 2 maps to 4; level 3 is never returned.
			level = 4;
			break;
		}
		return (byte)level;
	}

	public static void center(short arg, short arg2, short arg3, short arg4, Node arg5) {
		// Centres on width (short field 0) and height, e.g. origin 10, span 100 and width 40 give
		// x 40. An item larger than the span gets a negative offset.
		arg5.x = (short)(arg + (arg3 - getShortField(0, arg5) >> 1));
		arg5.y = (short)(arg2 + (arg4 - arg5.height >> 1));
	}

	// Sum of the two value tables, clamped to [-100, 100].
	public static int getClampedValue(byte arg, Node arg2) {
		int value;
		if (100 < (value = ((int[])arg2.slots[5])[arg] + ((int[])arg2.slots[4])[arg])) {
			value = 100;
		}
		int result = value;
		if (-100 > value) {
			result = -100;
		}
		return result;
	}

	public static void initGrid(Node arg) {
		arg.slots[2] = new Node[16];
		BoardLogic.setInt(1, 32, arg);
		arg.x = 0;
		arg.height = 0;
		BoardLogic.setInt(3, 0, arg);
		BoardLogic.setInt(4, 0, arg);
	}

	public static boolean isOn(Node arg) {
		if (arg.kind != 30) {
			return isOn((Node)arg.slots[5]);
		}
		if (1 == (byte)arg.height) {
			return true;
		}
		return false;
	}

	public static void activate(Node arg) {
		short kind = arg.kind;
		if (kind != 52) {
			if (kind != 147) {
				return;
			}
			activate((Node)arg.slots[13]);
			return;
		}
		setShortField(5, (short)1, arg);
	}

	// Writes arg as four big-endian bytes.
	public static void writeInt(int arg, Node arg2) {
		// The buffer in slot 2 is reused and must hold at least four bytes; 0x01020304 is sent as
		// 01 02 03 04.
		byte[] buffer = (byte[])arg2.slots[2];
		buffer[0] = (byte)(0xff & arg >> 24);
		buffer[1] = (byte)(0xff & arg >> 16);
		buffer[2] = (byte)(0xff & arg >> 8);
		buffer[3] = (byte)(0xff & arg);
		BoardLogic.write(buffer, 4, arg2);
	}

	// True when (arg, arg2) lies in the square of side getSize ending at (value, height).
	private static boolean hitTest(int arg, int arg2, Node arg3) {
		// The lower bounds are exclusive: size 4 and value 10 accept x from 7 to 10. For kinds
		// where getSize returns -1 the range is empty and the test is always false.
		if (arg > arg3.value - getSize(arg3) && arg <= arg3.value && arg2 > arg3.height - getSize(arg3) && arg2 <= arg3.height) {
			return true;
		}
		return false;
	}

	public static void closeOverlay(Node arg) {
		if ((Node)arg.slots[9] != null) {
			detach((Node)arg.slots[9], arg);
			BoardLogic.destroy((Node)arg.slots[9]);
			arg.slots[9] = null;
		}
	}

	public static void createPanel(boolean arg, Node arg2) {
		detachPanel(arg2);
		Node panel = new Node(119);
		arg2.slots[5] = panel;
		setShortField(5, (short)(arg ? 1 : 0), arg2);
	}

	public static Node copyText(Node arg, Node arg2) {
		BoardLogic.copyBytes((byte[])arg.slots[0], 0, textLength((byte[])arg.slots[0]), arg2);
		return arg2;
	}

	public static Node findOwner(Node arg) {
		if (arg.kind != 103) {
			return findOwner((Node)arg.slots[2]);
		}
		return (Node)arg.slots[1];
	}

	public static Node getDetail(Node arg) {
		if (arg.kind != 52) {
			return (Node)arg.slots[5];
		}
		return (Node)arg.slots[9];
	}

	private static void setTreeValue(int arg, byte arg2, Node arg3) {
		BoardLogic.setByteAt(arg, arg2, arg3);
		int[] neighbors = new int[9];
		// Same recursion as incrementTree, so the neighbour links must not form a cycle.
		int count = getNeighbors(arg, neighbors, arg3);
		for (int i = 0; i < count; i++) {
			setTreeValue(neighbors[i], arg2, arg3);
		}
	}

	public static int getSize(Node arg) {
		short kind = arg.kind;
		if (kind != 158 && kind != 65) {
			return getSizeFor(arg.x, (Node)arg.slots[3]);
		}
		return -1;
	}

	public static void clear(Node arg) {
		if (arg.kind != 138) {
			clearItem((Node)arg.slots[2]);
			return;
		}
		clearItem((Node)arg.slots[1]);
	}

	// Stores arg2 as byte number arg of the packed int field 0.
	public static void setByte(int arg, byte arg2, Node arg3) {
		// Byte 2 gives shift 16; the first write clears bits 16..23 and the second ORs in the new
		// byte. Java uses only the low five bits of an int shift count, so arg must stay within
		// 0..3.
		int shift = arg << 3;
		BoardLogic.setInt(0, ~(255 << shift) & BoardLogic.getInt(0, arg3), arg3);
		// Masking with 0xff keeps a negative byte from sign-extending into the higher bytes, e.g.
		// byte -128 at index 1 stores 0x8000.
		BoardLogic.setInt(0, (arg2 & 0xff) << shift | BoardLogic.getInt(0, arg3), arg3);
	}

	private static void setup(Node[] arg, int arg2, Node arg3, int arg4, Node arg5) {
		BoardLogic.setInt(0, arg2, arg5);
		arg5.slots[6] = arg;
		arg5.slots[4] = arg3;
		BoardLogic.setInt(1, arg4, arg5);
		register(arg5);
	}

	// These kinds keep their parent in slot 6, all others in slot 2.
	public static Node getParent(Node arg) {
		switch (arg.kind) {
		case 2:
		case 16:
		case 24:
		case 32:
		case 37:
		case 44:
		case 50:
		case 55:
		case 71:
		case 74:
		case 76:
		case 87:
		case 96:
		case 104:
		case 108:
		case 125:
		case 128:
		case 130:
		case 141:
		case 142:
		case 145:
		case 147:
		case 148:
		case 157:
		case 169:
			return (Node)arg.slots[6];
		default:
			return (Node)arg.slots[2];
		}
	}

	// Moves arg a third of the way towards arg2, at least one step.
	public static int approach(int arg, int arg2, Node arg3) {
		int diff = arg2 - arg;
		int distance = diff;
		if (diff < 0) {
			distance = -diff;
		}
		int step;
		// The step is at least 1 so the value still reaches the target when closer than 3, and it
		// never exceeds the distance, so it never overshoots. E.g. 0 towards 10 gives 3; 9 towards
		// 10 gives 10.
		if (1 > (step = distance / 3)) {
			step = 1;
		}
		int delta;
		if (arg == arg2) {
			delta = 0;
		} else if (arg < arg2) {
			delta = step;
		} else {
			delta = -step;
		}
		return arg + delta;
	}

	public static void moveRelative(Node arg, boolean arg2, Node arg3) {
		short[] offset = new short[2];
		BoardLogic.computeOffset(offset, arg, arg2, arg3);
		moveTo(offset[0], offset[1], arg3);
	}

	public static void setVisible(boolean arg, Node arg2) {
		// Acts only on a change, so the -127 event is posted once per transition.
		if ((arg ? 1 : 0) != getShortField(7, arg2)) {
			setShortField(7, (short)(arg ? 1 : 0), arg2);
			int value;
			if (arg) {
				value = 1;
			} else {
				value = 0;
			}
			BoardLogic.postEvent(arg2, -127, value, arg2);
		}
	}

	public static void markTree(Node arg, Node arg2) {
		if (arg != null) {
			setTreeValue(BoardLogic.getInt(0, arg), (byte)1, arg2);
		}
	}

	private static void advance(Node arg) {
		dropCurrent(arg);
		Node n = (Node)getItem(-1, (Node)arg.slots[4]);
		arg.slots[7] = n;
	}

	public static void next(Node arg) {
		dropCurrent(arg);
		Node n = (Node)getItem(-1, (Node)arg.slots[4]);
		arg.slots[7] = n;
	}

	public static void setSource(Node arg, boolean arg2, Node arg3) {
		arg3.slots[2] = arg;
		if (arg2) {
			Node first = new Node(159);
			arg3.slots[0] = first;
			Node second = new Node(98);
			arg3.slots[1] = second;
		}
	}

	public static void close(boolean arg, Node arg2) {
		// A zero value makes this a no-op; after closing, height is set to 1.
		if (arg2.value != 0) {
			if (arg) {
				setActive(true, (Node)arg2.slots[0]);
			}
			BoardLogic.close(arg2);
			arg2.height = 1;
		}
	}

	public static void setValue(int arg, Node arg2) {
		if (arg2.kind != 68) {
			BoardLogic.setInt(3, arg, arg2);
			return;
		}
		BoardLogic.setInt(0, arg, arg2);
	}

	public static void moveToEnd(Node arg, Node arg2) {
		// Equal head and tail means an empty or one-element list, where there is nothing to move.
		if ((Node)arg2.slots[3] != (Node)arg2.slots[4]) {
			BoardLogic.unlink(arg, arg2);
			appendToList(arg, arg2);
		}
	}

	public static int getValue(Node arg) {
		if (arg.kind != 68) {
			return BoardLogic.getInt(3, arg);
		}
		return BoardLogic.getInt(0, arg);
	}

	public static void bindTo(byte arg, Node arg2, Node arg3) {
		Node target;
		// Indexes above 1 shift down by one: 0 reads entry 0, both 1 and 2 read entry 1, and 3
		// reads entry 2.
		if (1 < arg) {
			target = ((Node[])arg3.slots[13])[arg - 1];
		} else {
			target = ((Node[])arg3.slots[13])[arg];
		}
		BoardLogic.bind(arg2, target);
	}

	public static int getCapacity(Node arg) {
		if (arg.kind != 98) {
			return BoardLogic.getCount(1, arg);
		}
		return BoardLogic.getInt(3, arg);
	}

	private static void place(short arg, short arg2, short arg3, short arg4, Node arg5) {
		arg5.x = arg;
		arg5.y = arg2;
		setShortField(0, arg3, arg5);
		arg5.height = arg4;
	}

	private static void incrementCount(Node arg) {
		setCount(1, BoardLogic.getCount(1, arg) + 1, arg);
		((short[])arg.slots[4])[0] = 1;
	}

	// An index of -1 takes the next item and advances the cursor in int field 1.
	public static Object getItem(int arg, Node arg2) {
		// Post-increments the cursor: with cursor 3 this returns item 3 and leaves the cursor at
		// 4. There is no bounds check, so reading past the end throws
		// ArrayIndexOutOfBoundsException.
		if (arg == -1) {
			int next = BoardLogic.getInt(1, arg2);
			BoardLogic.setInt(1, next + 1, arg2);
			arg = next;
		}
		return ((Object[])arg2.slots[4])[arg];
	}

	public static void spendRemaining(Node arg) {
		int remaining = BoardLogic.getCount(1, arg) - BoardLogic.getUsed(arg);
		// Mode 1 and a remainder of zero or less consume nothing.
		if (BoardLogic.getMode(arg) != 1 && remaining > 0) {
			consume(arg, remaining, findOwner(BoardLogic.getScene()));
		}
	}

	public static boolean hasFieldValue(short arg, byte arg2, Node arg3) {
		if ((byte)BoardLogic.getField(arg, 0, arg3) == arg2) {
			return true;
		}
		return false;
	}

	private static boolean isUnlocked(int arg) {
		return BoardLogic.hasFlag(arg, (Node)BoardLogic.getRoot().slots[14]);
	}

	public static boolean isNegative(short arg, Node arg2) {
		if ((byte)BoardLogic.getField(arg, 4, arg2) < 0) {
			return true;
		}
		return false;
	}

	public static Node findPrevious(Node arg, Node arg2) {
		Node previous = null;
		// Returns null both when arg is the head and when arg is not in the list.
		for (Node current = (Node)arg2.slots[4]; current != null && arg != current; current = (Node)current.slots[1]) {
			previous = current;
		}
		return previous;
	}

	public static boolean isInScene(Node arg) {
		return BoardLogic.contains((Node)BoardLogic.getRoot().slots[6], arg);
	}

	// Maps a frame id through the table: [1] is the first id, [2] the count, entries start at [3]; 255 when out of range.
	public static int mapFrame(byte arg, Sprite arg2) {
		// The masks read the bytes as unsigned, so id -1 counts as 255. With first id 5 and count
		// 3, id 6 gives index 1 and reads frameMap[4]; ids below 5 give a negative index and
		// return 255.
		short index = (short)((arg & 0xff) - (arg2.frameMap[1] & 0xff));
		if (index >= 0 && index < (arg2.frameMap[2] & 0xff)) {
			return arg2.frameMap[3 + index] & 0xff;
		}
		return 255;
	}

	private static void unload(Sprite arg) {
		arg.loaded = false;
		if (arg.resource == null) {
			return;
		}
		Node queue = getQueue();
		enqueue(arg.resource.node, queue);
	}

	public static int getWidthWithPadding(Node arg) {
		if (arg.kind != 51) {
			return getBaseWidth(arg) + BoardLogic.getInt(5, arg);
		}
		return getBaseWidth(arg);
	}

	public static int getHeightWithPadding(Node arg) {
		if (arg.kind != 51) {
			return BoardLogic.getBaseHeight(arg) + BoardLogic.getInt(4, arg);
		}
		return BoardLogic.getBaseHeight(arg);
	}

	public static boolean isCollapsed(Node arg) {
		if ((byte)arg.height == 0) {
			return true;
		}
		return false;
	}

	public static boolean isFacing(Node arg) {
		byte facing = BoardLogic.getDirection(getTarget(arg));
		byte direction = toDirection(BoardLogic.getDelta(arg));
		// Facing 0 always matches. Facing 1 matches a direction of 0 or more, facing -1 one of 0
		// or less, a facing below -1 a direction at or below it, and a facing above 1 a direction
		// at or above it.
		if (facing != 0 && (facing != 1 || direction < 0) && (facing != -1 || direction > 0) && (facing >= -1 || direction > facing) && (facing <= 1 || direction < facing)) {
			return false;
		}
		return true;
	}

	public static void placeRelative(short arg, short arg2, short arg3, short arg4, Node arg5) {
		place((short)(arg + BoardLogic.getOffsetX(arg5)), (short)(arg2 + getOffsetY(arg5)), arg3, arg4, arg5);
	}

	public static void createChild(Node arg) {
		BoardLogic.prepare(arg);
		Node child = new Node(arg, 42);
		arg.slots[8] = child;
		attachChild((Node)arg.slots[8], arg);
	}

	public static void releaseChild(Slot arg) {
		Node child = arg.child;
		setCount(1, BoardLogic.getCount(1, child) - 1, child);
		arg.child = null;
		finish(arg);
	}

	// Copies up to arg5 bytes, stopping after the terminating zero.
	public static void copyString(byte[] arg, byte[] arg2, int arg3, int arg4, int arg5) {
		// The terminating zero is copied too; if arg5 bytes pass without a zero, none is written.
		for (int i = 0; i < arg5; i++) {
			arg[arg3 + i] = arg2[arg4 + i];
			if (arg2[arg4 + i] == 0) {
				return;
			}
		}
	}

	public static boolean isKindOne(Node arg) {
		return hasFieldValue(arg.x, (byte)1, (Node)arg.slots[3]);
	}

	public static boolean isKindTwo(Node arg) {
		return hasFieldValue(arg.x, (byte)2, (Node)arg.slots[3]);
	}

	public static boolean canAct(Node arg) {
		if (!isOn(resolveOwner((Node)arg.slots[4])) && (byte)arg.x == 0) {
			return true;
		}
		return false;
	}

	public static void stopSound(int arg, Node arg2) {
		if (arg2.value == 0) {
			return;
		}
		if (!BoardLogic.hasSound(arg)) {
			return;
		}
		Sound sound = (Sound)sounds.elementAt(arg);
		if (sound != null) {
			sound.stop();
		}
	}

	public static void resetSelection(Node arg) {
		BoardLogic.reset(arg);
		setShortField(2, (short)-1, arg);
		arg.slots[6] = null;
		setShortField(5, (short)1, arg);
	}

	public static void initChild(Node arg) {
		createChild(arg);
		((short[])arg.slots[9])[0] = 0;
	}

	public static void openChild(Node arg) {
		createChild(arg);
		((short[])arg.slots[9])[0] = 0;
	}

	public static void setPair(int arg, int arg2, Node arg3) {
		BoardLogic.setInt(0, arg, arg3);
		BoardLogic.setInt(1, arg2, arg3);
		if (isCollapsed(arg3)) {
			BoardLogic.show(arg3);
		}
	}

	public static void selectColumn(byte arg, Node arg2) {
		moveToColumn(arg, BoardLogic.getSelection(BoardLogic.getScene()));
		BoardLogic.setMode((byte)2, (Node)arg2.slots[1]);
	}

	private static int differenceIndex(int arg, int arg2) {
		return arg * 8 - arg2 * 4;
	}

	private static int combineIndex(int arg, int arg2) {
		return arg * 2 + arg2 * 8;
	}
}
