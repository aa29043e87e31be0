/*
 * Builds and configures the program's generic node records. Every constructor first calls
 * BlockEncoder.initNodeArrays with a kind code and several sizes, then fills the untyped slots
 * array and the short fields for that kind, often through BlockEncoder or CityLogic helpers. Most
 * constructors pick the configuration from an integer selector, and several selector values can
 * fold into one stored kind. Children are built recursively through other constructors, kept at
 * fixed slot indices, and attached with CityLogic.addChild; some children also receive a
 * back-reference to their parent in slots[5]. A few branches touch shared state such as
 * CityLogic.activeNode, CityLogic.dirty2 or the node from BlockEncoder.getRoot, so the order of
 * construction matters.
 */
import java.util.Vector;

public final class GameEntity {

	/**
	 * Per-kind status value, set from literals or from a boolean as 0 or 1. For example, kinds 17,
	 * 152, 188 and 204 all start with state 8.
	 */
	public short state;
	/**
	 * Untyped per-kind storage. What each index holds (a child node, an array, a Vector, a Slot or
	 * a Handler) depends on the kind. Readers cast by index, so storing a different type at an
	 * index than a reader expects fails with ClassCastException.
	 */
	public Object[] slots;
	/**
	 * Never assigned directly in this class. equals and the queue-entry constructor read whatever
	 * value initNodeArrays or other helpers leave here.
	 */
	public short kind;
	/**
	 * Per-kind flag or small code. Some constructors copy a byte argument straight in, so it is
	 * not limited to 0 and 1.
	 */
	public short flag;
	/**
	 * Per-kind mode value. For example, kind 46 uses 12, and the kind 51 branch uses 0 or 1 from
	 * its boolean.
	 */
	public short mode;
	/**
	 * Per-kind phase value. Some kinds copy a byte argument into it; others use fixed values such
	 * as 1, 2, 3 or 39.
	 */
	public short phase;

	/**
	 * Kind 7 records compare by content: the other object must be a GameEntity whose kind passes
	 * CityLogic.kindMatches against 7, and whose bytes compare equal under CityLogic.bytesEqual.
	 * Every other kind falls back to identity through Object.equals.
	 */
	@Override
	public final boolean equals(Object other) {
		if (kind != 7) {
			return super.equals(other);
		}
		// The instanceof test runs first, so the two casts cannot throw, and a null argument
		// yields false.
		return other instanceof GameEntity && CityLogic.kindMatches(((GameEntity) other).kind, (short) 7)
				&& CityLogic.bytesEqual((GameEntity) other, this);
	}

	/**
	 * Only reachable inside this class. It builds a kind 190 node whose pair is set by
	 * CityLogic.setPair from the first two arguments. The kind 39 grid constructor creates two of
	 * these with -1, -1.
	 */
	private GameEntity(int budget, int cellX, int cellY) {
		BlockEncoder.initNodeArrays((short) 190, 2, 0, -1, 0, -1, 0, -1, this);
		CityLogic.setPair(budget, cellX, this);
	}

	/**
	 * Main factory constructor. The int picks a configuration, and many values collapse onto one
	 * stored kind; for example 4, 32, 68, 75, 83, 143, 161, 179 and 199 all become kind 4. Any
	 * value without a case becomes kind 207. Branches that build children call this and the other
	 * constructors recursively, so one call can create a whole subtree.
	 */
	public GameEntity(int kind) {
		switch (kind) {
			case 0: {
				// Kinds 0, 38 and 128 run the same sequence: setReady first, then short position 2
				// set to -1 after whatever setReady leaves there.
				BlockEncoder.initNodeArrays((short) (0), 6, 5, 0, 0, -1, 0, -1, this);
				BlockEncoder.setReady(this);
				CityLogic.setShortArr(2, (short) -1, this);
				break;
			}
			case 1: {
				// Kinds 1 and 130 both call initChildren2. Kind 130 also adds a kind 157 child.
				BlockEncoder.initNodeArrays((short) (1), 3, 0, -1, 0, -1, 0, -1, this);
				BlockEncoder.initChildren2(this);
				break;
			}
			case 2: {
				BlockEncoder.initNodeArrays((short) (2), 3, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 3: {
				BlockEncoder.initNodeArrays((short) (3), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 4:
			case 199:
			case 161:
			case 83:
			case 143:
			case 179:
			case 32:
			case 75:
			case 68: {
				// Nine selector values share this kind 4 setup, and resetBuffer runs only after
				// initNodeArrays has prepared the node.
				BlockEncoder.initNodeArrays((short) (4), 6, 5, 0, 0, -1, 0, -1, this);
				CityLogic.resetBuffer(this);
				break;
			}
			case 5:
			case 21:
			case 37:
			case 45:
			case 51:
			case 57:
			case 60:
			case 87:
			case 109:
			case 146:
			case 150:
			case 172:
			case 174:
			case 194: {
				// Fourteen selector values end up as kind 60, with zero sizes and no further
				// setup.
				BlockEncoder.initNodeArrays((short) (60), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 7: {
				// setBytes gets offset 0 and length 0, so no byte of the one-element buffer is
				// requested.
				byte[] data = {0};
				BlockEncoder.initNodeArrays((short) (7), 1, 0, -1, 0, -1, 0, -1, this);
				CityLogic.setBytes(data, 0, 0, this);
				break;
			}
			case 8: {
				BlockEncoder.initNodeArrays((short) (8), 3, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 10: {
				BlockEncoder.initNodeArrays((short) (10), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 11:
			case 12:
			case 76:
			case 101:
			case 177:
			case 185: {
				// Six selector values share kind 11, followed by setReady.
				BlockEncoder.initNodeArrays((short) 11, 0x04, 0x03, 0x00, 0, -1, 0, -1, this);
				BlockEncoder.setReady(this);
				break;
			}
			case 13:
			case 123: {
				// Selectors 13 and 123 both produce kind 123 with int position 0 set to -1.
				BlockEncoder.initNodeArrays((short) 123, 2, 0, -1, 1, 0, 0, -1, this);
				CityLogic.setIntAt(0, -1, this);
				break;
			}
			case 14: {
				BlockEncoder.initNodeArrays((short) (14), 1, 0, -1, 0, -1, 0, -1, this);
				// slots[0] is cleared before the shared CityLogic.activeNode gets this node at its
				// slots[2]. activeNode must be non-null here, or construction throws
				// NullPointerException.
				slots[0] = null;
				CityLogic.activeNode.slots[2] = this;
				{
					// A one-element Slot array whose only entry is new Slot(4).
					Slot[] tiles = new Slot[1];
					for (int q = 0; q < 1; q++) {
						tiles[q] = new Slot(4);
					}
					slots[0] = tiles;
				}
				break;
			}
			case 15:
			case 170: {
				// Selectors 15 and 170 give kind 170: initContainer, then phase 1. Kind 33 does
				// the same with phase 2, and kind 142 sets no phase.
				BlockEncoder.initNodeArrays((short) (170), 7, 0, -1, 5, 0, 0, -1, this);
				BlockEncoder.initContainer(this);
				phase = 1;
				break;
			}
			case 0x11: {
				// 0x11 is 17. Kinds 17, 152, 188 and 204 all clear slots[1] and set state to 8.
				BlockEncoder.initNodeArrays((short) (0x11), 2, 0, -1, 2, 0, 0, -1, this);
				slots[1] = null;
				state = 8;
				break;
			}
			case 0x12: {
				// 0x12 is 18. The eight booleans start false by Java's default.
				BlockEncoder.initNodeArrays((short) (0x12), 2, 0, -1, 0, -1, 0, -1, this);
				slots[0] = null;
				{
					boolean[] tiles = new boolean[8];
					slots[0] = tiles;
				}
				break;
			}
			case 19:
			case 102:
			case 141: {
				// Selectors 19, 102 and 141 all become kind 141 (0x8D), with zero sizes.
				BlockEncoder.initNodeArrays((short) (0x8D), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			// 3 + 0x11 is 20. This kind holds a script child in slots[1], a byte buffer in
			// slots[0] and six panels in slots[2].
			case 3 + 0x11: {
				BlockEncoder.initNodeArrays((short) (20), 3, 0, -1, 0, -1, 0, -1, this);
				slots[2] = null;
				slots[0] = null;
				{
					{
						// An empty kind 7 byte node used as the second argument to copyState2,
						// with a node made from the string "gamelib" as the first.
						GameEntity rootRef = new GameEntity(7);
						// 185 - 144 is 41. This goes to the kind 41 branch of the node-and-int
						// constructor, which copies the joined node's bytes into a fresh kind 7
						// node and then calls initFromBytes.
						GameEntity scriptData = new GameEntity(BlockEncoder.copyState2(CityLogic.toEntity("gamelib"), rootRef), 185 - 144);
						slots[1] = scriptData;
					}
					{
						GameEntity[] tiles = new GameEntity[6];
						slots[2] = tiles;
					}
					// 40 + 35 gives a 75-byte array.
					slots[0] = new byte[40 + 35];
					{
						// new GameEntity(27, 64) takes the 0x40 branch of the int-and-int
						// constructor: a 27-entry child array plus a 27-byte array. setByteValue
						// then gives it value 1, and it becomes panel 0.
						GameEntity rootRef = new GameEntity(27, 64);
						BlockEncoder.setByteValue((byte) 1, rootRef);
						((GameEntity[]) slots[2])[0] = rootRef;
					}
					// Reads a byte array from slots[0] of the root's slots[19] node. The loop uses
					// its first five bytes, one per remaining panel, so that array needs at least
					// five entries or ArrayIndexOutOfBoundsException follows. For example, panel 3
					// gets data[2].
					byte[] data = (byte[]) ((GameEntity) BlockEncoder.getRoot().slots[19]).slots[0];
					for (int i = 1; i < 6; i++) {
						// Each remaining panel also uses the 0x40 branch, sized 0x30 = 48.
						GameEntity rootRef = new GameEntity(0x30, 0x40);
						BlockEncoder.setByteValue(data[i - 1], rootRef);
						((GameEntity[]) slots[2])[i] = rootRef;
					}
				}
				break;
			}
			case 22: {
				// slots[2] is nulled and int position 0 set to 0. slots[2] is later replaced by a
				// twelve-int array once the kind 128 child exists.
				BlockEncoder.initNodeArrays((short) (22), 3, 0, -1, 4, 0, 0, -1, this);
				{
					GameEntity data = null;
					slots[2] = data;
				}
				CityLogic.setIntAt(0, 0, this);
				{
					// 0x80 is kind 128, which gets 6 as its second initNodeArrays argument.
					// Writing its slots[5] back to this node depends on that. Kinds 80, 118 and
					// 189 use the same pattern.
					GameEntity data = new GameEntity(0x80);
					slots[1] = data;
				}
				((GameEntity) slots[1]).slots[5] = this;
				{
					int[] data = new int[0x0C];
					slots[2] = data;
				}
				break;
			}
			case 23: {
				BlockEncoder.initNodeArrays((short) (23), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 26:
			case 27:
			case 55:
			case 97:
			case 163:
			case 180: {
				BlockEncoder.initNodeArrays((short) (55), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 28: {
				// 0x19 is 25. Kind 28 keeps four parallel nine-entry tables in slots 10, 19, 20
				// and 21, and three children at 16, 17 and 9, each added with addChild in that
				// order.
				BlockEncoder.initNodeArrays((short) (28), 0x19, 0, -1, 6, 0, 0, -1, this);
				CityLogic.initContainer(this);
				{
					Tile[] data = null;
					slots[10] = data;
				}
				{
					GameEntity[] data = null;
					slots[21] = data;
				}
				{
					GameEntity[] data = null;
					slots[20] = data;
				}
				{
					GameEntity[] data = null;
					slots[19] = data;
				}
				phase = 2;
				{
					Tile[] data = new Tile[9];
					slots[10] = data;
				}
				{
					GameEntity[] data = new GameEntity[9];
					slots[21] = data;
				}
				{
					GameEntity[] data = new GameEntity[9];
					slots[20] = data;
				}
				{
					GameEntity[] data = new GameEntity[9];
					slots[19] = data;
				}
				for (int i = 0; i < 9; i++) {
					((Tile[]) slots[10])[i] = null;
					((GameEntity[]) slots[21])[i] = null;
					((GameEntity[]) slots[20])[i] = null;
					((GameEntity[]) slots[19])[i] = null;
				}
				{
					// 55 + 108 is 163, so this is the kind 163 branch of the boolean, boolean, int
					// constructor, with state and flag both 1.
					GameEntity rootRef = new GameEntity(true, true, 55 + 108);
					{
						GameEntity data = rootRef;
						slots[16] = data;
					}
				}
				CityLogic.addChild((GameEntity) slots[16], this);
				{
					// Any kind other than 26 gives a kind 180 placement: offsets -109 and -103 and
					// a 9 by 1 size, passed to CityLogic.place with this node as owner.
					GameEntity rootRef = new GameEntity(this, -109, -103, 9, 1, 180);
					{
						GameEntity data = rootRef;
						slots[17] = data;
					}
				}
				CityLogic.addChild((GameEntity) slots[17], this);
				{
					// Kind 35 builds its own kind 71 child in slots[0], so this line creates two
					// nodes.
					GameEntity data = new GameEntity(35);
					slots[9] = data;
				}
				CityLogic.addChild((GameEntity) slots[9], this);
				break;
			}
			case 31: {
				// Kinds 31 and 135 are built identically, both calling buildNode(47).
				BlockEncoder.initNodeArrays((short) (31), 20, 5, 0, 4, 6, 0, -1, this);
				BlockEncoder.buildNode(47, this);
				break;
			}
			case 33: {
				BlockEncoder.initNodeArrays((short) (33), 7, 0, -1, 5, 0, 0, -1, this);
				BlockEncoder.initContainer(this);
				phase = 2;
				break;
			}
			case 34: {
				// Kind 34: setReady, then a three-short array in slots[3].
				BlockEncoder.initNodeArrays((short) (34), 4, 2, 0, 0, -1, 0, -1, this);
				BlockEncoder.setReady(this);
				{
					short[] tiles = new short[3];
					slots[3] = tiles;
				}
				break;
			}
			case 35: {
				BlockEncoder.initNodeArrays((short) (35), 2, 0, -1, 0, -1, 0, -1, this);
				{
					GameEntity data = new GameEntity(71);
					slots[0] = data;
				}
				break;
			}
			case 36:
			case 129: {
				// Selectors 36 and 129 give kind 36 with initAndZero. The kind 129 branch of the
				// node-and-int constructor adds more on top.
				BlockEncoder.initNodeArrays((short) (36), 7, 5, 0, 0, -1, 0, -1, this);
				CityLogic.initAndZero(this);
				break;
			}
			case 38: {
				BlockEncoder.initNodeArrays((short) (38), 5, 5, 0, 0, -1, 0, -1, this);
				BlockEncoder.setReady(this);
				CityLogic.setShortArr(2, (short) -1, this);
				break;
			}
			case 40: {
				BlockEncoder.initNodeArrays((short) (40), 2, 0, -1, 0, -1, 0, -1, this);
				// Always passes true. The boolean-and-int constructor's kind 40 branch lets the
				// caller choose.
				BlockEncoder.setActive(true, this);
				break;
			}
			case 42: {
				BlockEncoder.initNodeArrays((short) (42), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 43:
			case 91:
			case 205: {
				BlockEncoder.initNodeArrays((short) (43), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 44: {
				// Kinds 44, 81 and 198 all call initBase, with different initNodeArrays sizes.
				BlockEncoder.initNodeArrays((short) (44), 8, 0, -1, 6, 0, 0, -1, this);
				CityLogic.initBase(this);
				break;
			}
			case 46: {
				BlockEncoder.initNodeArrays((short) (46), 0, 0, -1, 0, -1, 0, -1, this);
				// Kind 46 has no helper setup, only the fixed values mode 12, state 5 and phase
				// 39.
				mode = 12;
				state = 5;
				phase = 39;
				break;
			}
			case 47: {
				BlockEncoder.initNodeArrays((short) (47), 3, 0, -1, 1, 0, 0, -1, this);
				break;
			}
			case 48: {
				// Kinds 48 and 137 (0x89) are built identically through resetDefaults.
				BlockEncoder.initNodeArrays((short) (48), 2, 0, -1, 20, 0, 0, -1, this);
				BlockEncoder.resetDefaults(this);
				break;
			}
			case 49: {
				// 66 - 30 is 36 for resetChildren. 147 + 16 is 163, giving a kind 163 child with
				// both flags 0.
				BlockEncoder.initNodeArrays((short) (49), 16, 5, 0, 2, 6, 0, -1, this);
				CityLogic.resetChildren(66 - 30, this);
				{
					GameEntity rootRef = new GameEntity(false, false, 147 + 16);
					{
						GameEntity data = rootRef;
						slots[14] = data;
					}
				}
				CityLogic.addChild((GameEntity) slots[14], this);
				break;
			}
			case 50: {
				// Kind 50 uses initCityState only. Kind 65 also clears dirty2 and registers the
				// node.
				BlockEncoder.initNodeArrays((short) (50), 10, 11, 0, 2, 5, 0, -1, this);
				CityLogic.initCityState(this);
				break;
			}
			case 52: {
				// Kinds 52, 84 and 195 all call initDetail; only kind 52 also resets mode to 0.
				BlockEncoder.initNodeArrays((short) (52), 14, 0, -1, 11, 0, 0, -1, this);
				CityLogic.initDetail(this);
				mode = 0;
				break;
			}
			case 54: {
				// 0x36 is 54. The three children built below follow the same layout as kind 82: a
				// kind 163 node with flags 1, a placement at 0, -96 sized 2 by 1, and a kind 8
				// node.
				BlockEncoder.initNodeArrays((short) (0x36), 11, 0, -1, 5, 0, 0, -1, this);
				CityLogic.initLists(this);
				{
					GameEntity rootRef = new GameEntity(true, true, 147 + 16);
					{
						GameEntity data = rootRef;
						slots[10] = data;
					}
				}
				CityLogic.addChild((GameEntity) slots[10], this);
				// This placement child is not stored in any slot of this node; addChild receives
				// it directly.
				CityLogic.addChild(new GameEntity(this, 0, -96, 2, 1, 180), this);
				{
					GameEntity data = new GameEntity(0x08);
					slots[9] = data;
				}
				CityLogic.addChild((GameEntity) slots[9], this);
				break;
			}
			case 56: {
				// Kinds 56 and 111 both start with resetState. Kind 111 then sets table and short
				// entries.
				BlockEncoder.initNodeArrays((short) (56), 10, 7, 0, 2, 5, 0, -1, this);
				CityLogic.resetState(this);
				break;
			}
			case 58: {
				BlockEncoder.initNodeArrays((short) (58), 6, 0, -1, 1, 0, 0, -1, this);
				{
					// Vector(0, 32) starts with capacity 0 and grows in steps of 32 elements.
					Vector data = new Vector(0x00, 32);
					slots[4] = data;
				}
				break;
			}
			case 59: {
				BlockEncoder.initNodeArrays((short) (59), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 61: {
				// Kind 61 holds a forty-entry child array. Kind 96 does the same with a Tile
				// array.
				BlockEncoder.initNodeArrays((short) (61), 5, 0, -1, 0, -1, 0, -1, this);
				slots[1] = null;
				{
					GameEntity[] tiles = new GameEntity[40];
					slots[1] = tiles;
				}
				break;
			}
			case 62: {
				// Kind 62 runs resetBuffer, then a twelve-entry child array in slots[9].
				BlockEncoder.initNodeArrays((short) (62), 15, 5, 0, 0, -1, 0, -1, this);
				CityLogic.resetBuffer(this);
				slots[9] = null;
				{
					GameEntity[] tiles = new GameEntity[12];
					slots[9] = tiles;
				}
				break;
			}
			case 63: {
				BlockEncoder.initNodeArrays((short) (63), 6, 5, 0, 0, -1, 0, -1, this);
				CityLogic.resetBuffer(this);
				break;
			}
			case 0x30 + 0x11: {
				// 0x30 + 0x11 is 65. After initCityState it clears the shared CityLogic.dirty2
				// flag and registers this node, so registration sees the state already set up.
				BlockEncoder.initNodeArrays((short) (65), 25, 11, 0, 2, 5, 0, -1, this);
				CityLogic.initCityState(this);
				CityLogic.dirty2 = false;
				CityLogic.register(this);
				break;
			}
			case 66: {
				BlockEncoder.initNodeArrays((short) (66), 7, 6, 0, 0, -1, 0, -1, this);
				// Short position 2 is set to 0, then 169 - 162 = 7 gives an empty byte node in
				// slots[4], then short position 4 is set to 1. The eight-argument constructor also
				// builds kind 66 with short 4 = 1.
				BlockEncoder.setReady(this);
				CityLogic.setShortArr(2, (short) 0, this);
				{
					GameEntity data = new GameEntity(169 - 162);
					slots[4] = data;
				}
				CityLogic.setShortArr(4, (short) 1, this);
				break;
			}
			case 69: {
				BlockEncoder.initNodeArrays((short) (69), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 70: {
				// Kind 70 always passes true to initMode. The boolean-and-int constructor passes
				// its own boolean.
				BlockEncoder.initNodeArrays((short) (70), 8, 9, 0, 4, 6, 0, -1, this);
				CityLogic.initMode(true, this);
				break;
			}
			case 71: {
				// Kind 71: clearAll, a kind 60 child in slots[5], setThree(75, 0, -1), then short
				// position 5 = 0.
				BlockEncoder.initNodeArrays((short) (71), 9, 8, 0, 4, 6, 0, -1, this);
				BlockEncoder.clearAll(this);
				{
					GameEntity data = new GameEntity(60);
					slots[5] = data;
				}
				CityLogic.setThree(75, 0, -1, this);
				CityLogic.setShortArr(5, (short) 0, this);
				break;
			}
			case 74: {
				// Kind 74: initGrid and three children. addChild receives the placement first,
				// then slots[11], then slots[10], which differs from the order they were created.
				BlockEncoder.initNodeArrays((short) (74), 12, 1, 9, 6, 0, 0, -1, this);
				BlockEncoder.initGrid(this);
				{
					GameEntity data = new GameEntity(false, true, 163);
					slots[11] = data;
				}
				CityLogic.addChild(new GameEntity(this, 0, -15, 9, 3, 180), this);
				CityLogic.addChild((GameEntity) slots[11], this);
				{
					GameEntity data = new GameEntity(8);
					slots[10] = data;
				}
				CityLogic.addChild((GameEntity) slots[10], this);
				break;
			}
			case 78: {
				// Kind 78 sets both short positions 2 and 9 to -1 after setReady.
				BlockEncoder.initNodeArrays((short) (78), 6, 10, 0, 0, -1, 0, -1, this);
				BlockEncoder.setReady(this);
				CityLogic.setShortArr(2, (short) -1, this);
				CityLogic.setShortArr(9, (short) -1, this);
				break;
			}
			case 79: {
				// Int position 1 gets 0x10000 (65536) and position 0 gets 0, followed by a
				// growable Vector in slots[1].
				BlockEncoder.initNodeArrays((short) (79), 2, 0, -1, 3, 0, 0, -1, this);
				CityLogic.setIntAt(1, 0x10000, this);
				CityLogic.setIntAt(0, 0, this);
				{
					Vector data = new Vector(0x00, 32);
					slots[1] = data;
				}
				break;
			}
			case 80: {
				BlockEncoder.initNodeArrays((short) (80), 5, 0, -1, 0, -1, 0, -1, this);
				{
					GameEntity data = new GameEntity(128);
					slots[4] = data;
				}
				((GameEntity) slots[4]).slots[5] = this;
				break;
			}
			case 81: {
				BlockEncoder.initNodeArrays((short) (81), 7, 0, -1, 5, 0, 0, -1, this);
				CityLogic.initBase(this);
				break;
			}
			case 82: {
				// Kind 82 sets int position 6 to -1 and builds two six-entry arrays. Only
				// slots[14] is filled, with six empty kind 7 nodes; slots[13] keeps six nulls.
				BlockEncoder.initNodeArrays((short) (82), 16, 0, -1, 7, 0, 0, -1, this);
				CityLogic.initContainer(this);
				slots[14] = null;
				slots[13] = null;
				CityLogic.setIntAt(6, -1, this);
				slots[14] = new GameEntity[6];
				slots[13] = new GameEntity[6];
				{
					GameEntity data = new GameEntity(115);
					slots[15] = data;
				}
				for (int i = 0; i < 6; i++) {
					((GameEntity[]) slots[14])[i] = new GameEntity(7);
				}
				{
					GameEntity data = new GameEntity(true, true, 163);
					slots[12] = data;
				}
				CityLogic.addChild((GameEntity) slots[12], this);
				CityLogic.addChild(new GameEntity(this, 0, -96, 2, 1, 180), this);
				{
					GameEntity data = new GameEntity(8);
					slots[9] = data;
				}
				CityLogic.addChild((GameEntity) slots[9], this);
				break;
			}
			case 84: {
				BlockEncoder.initNodeArrays((short) (84), 13, 0, -1, 11, 0, 0, -1, this);
				CityLogic.initDetail(this);
				break;
			}
			case 85: {
				BlockEncoder.initNodeArrays((short) (85), 9, 0, -1, 9, 0, 0, -1, this);
				CityLogic.initContainer(this);
				break;
			}
			case 0x56: {
				// 0x56 is 86. It creates three five-int arrays, zeroed, and 500 Scene objects, so
				// each kind 86 node allocates all 500 Scenes up front.
				BlockEncoder.initNodeArrays((short) (86), 5, 0, -1, 10, 0, 0, -1, this);
				slots[1] = null;
				slots[3] = null;
				slots[4] = null;
				slots[2] = null;
				{
					int[] data = new int[5];
					slots[3] = data;
				}
				{
					int[] data = new int[5];
					slots[4] = data;
				}
				{
					int[] data = new int[5];
					for (int i = 0; i < 5; i++) {
						data[i] = 0;
					}
					slots[2] = data;
				}
				{
					Scene[] data = new Scene[500];
					slots[1] = data;
				}
				for (int i = 0; i < 5; i++) {
					((int[]) slots[2])[i] = 0;
				}
				for (int i = 0; i < 500; i++) {
					((Scene[]) slots[1])[i] = new Scene();
				}
				break;
			}
			case 88:
			case 197: {
				// Selectors 88 and 197 give kind 197 with initView. The boolean-and-int
				// constructor's kind 88 branch builds a kind 88 node with children.
				BlockEncoder.initNodeArrays((short) (197), 10, 1, 9, 6, 0, 0, -1, this);
				CityLogic.initView(this);
				break;
			}
			case 93:
			case 156: {
				// Selectors 93 and 156 give kind 93 with resetAll. The boolean-and-int default
				// builds kind 156, also starting with resetAll.
				BlockEncoder.initNodeArrays((short) (93), 10, 2, 9, 6, 0, 0, -1, this);
				BlockEncoder.resetAll(this);
				break;
			}
			case 94: {
				BlockEncoder.initNodeArrays((short) (94), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 95: {
				BlockEncoder.initNodeArrays((short) (95), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 96: {
				BlockEncoder.initNodeArrays((short) (96), 5, 0, -1, 0, -1, 0, -1, this);
				slots[1] = null;
				{
					Tile[] tiles = new Tile[40];
					slots[1] = tiles;
				}
				break;
			}
			case 98: {
				BlockEncoder.initNodeArrays((short) (98), 3, 0, -1, 1, 0, 0, -1, this);
				// Kinds 98 and 124 both call allocIntBuf, with different initNodeArrays sizes.
				CityLogic.allocIntBuf(this);
				break;
			}
			case 99: {
				BlockEncoder.initNodeArrays((short) (99), 0, 0, -1, 0, -1, 0, -1, this);
				// Kind 99 sets both flag and state to 1.
				flag = 1;
				state = 1;
				break;
			}
			case 100:
			case 108: {
				// Selectors 100 and 108 give kind 100 with initContainer. The int-and-int
				// constructor's kind 108 branch adds children.
				BlockEncoder.initNodeArrays((short) (100), 9, 0, -1, 6, 0, 0, -1, this);
				CityLogic.initContainer(this);
				break;
			}
			case 103: {
				BlockEncoder.initNodeArrays((short) (103), 9, 0, -1, 5, 0, 0, -1, this);
				CityLogic.initLists(this);
				break;
			}
			case 104: {
				BlockEncoder.initNodeArrays((short) (104), 2, 0, -1, 1, 0, 0, -1, this);
				slots[1] = new GameEntity[5];
				break;
			}
			case 110: {
				// Entries 0, 2 and 3 are set to -1, state 0, phase 3 and short 0 = 41. Then come a
				// three-short array in slots[4], a 3 by 200 child grid of 600 null cells in
				// slots[3], and a kind 171 child in slots[2].
				BlockEncoder.initNodeArrays((short) (110), 5, 1, 0, 4, 1, 0, -1, this);
				slots[3] = (GameEntity[][]) null;
				slots[4] = null;
				BlockEncoder.setArrayEntry(0, -1, this);
				state = 0;
				phase = 3;
				CityLogic.setShortArr(0, (short) 41, this);
				BlockEncoder.setArrayEntry(2, -1, this);
				BlockEncoder.setArrayEntry(3, -1, this);
				slots[4] = new short[3];
				{
					GameEntity[][] tiles = new GameEntity[3][200];
					slots[3] = tiles;
				}
				{
					GameEntity data = new GameEntity(171);
					slots[2] = data;
				}
				break;
			}
			case 111: {
				BlockEncoder.initNodeArrays((short) (111), 10, 9, 0, 4, 5, 0, -1, this);
				CityLogic.resetState(this);
				BlockEncoder.setTableEntry(2, -1, this);
				BlockEncoder.setTableEntry(3, -1, this);
				CityLogic.setShortArr(8, (short) 1, this);
				CityLogic.setShortArr(5, (short) 0, this);
				break;
			}
			case 112: {
				BlockEncoder.initNodeArrays((short) (112), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 113: {
				BlockEncoder.initNodeArrays((short) (113), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 114: {
				// The local five-byte table is copied element by element into a fresh array in
				// slots[0].
				byte[] tiles = new byte[5];
				tiles[0] = 6 + 0x01;
				tiles[1] = 3;
				tiles[2] = 0 + 0x04;
				tiles[3] = 5;
				tiles[4] = 4 + 0x04;
				BlockEncoder.initNodeArrays((short) (114), 1, 0, -1, 0, -1, 0, -1, this);
				slots[0] = null;
				flag = 3;
				{
					byte[] data = new byte[5];
					slots[0] = data;
				}
				for (int q = 0; q < 5; q++) {
					((byte[]) slots[0])[q] = tiles[q];
				}
				break;
			}
			case 115: {
				BlockEncoder.initNodeArrays((short) (115), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 116:
			case 126:
			case 181:
			case 187: {
				// Four selector values share kind 116: initNodeArrays followed by setReady.
				BlockEncoder.initNodeArrays((short) (116), 3, 1, 0, 0, -1, 0, -1, this);
				BlockEncoder.setReady(this);
				break;
			}
			case 117: {
				BlockEncoder.initNodeArrays((short) (117), 1, 0, -1, 1, 0, 0, -1, this);
				break;
			}
			case 118: {
				BlockEncoder.initNodeArrays((short) (118), 10, 0, -1, 6, 0, 0, -1, this);
				// Int positions 1 to 5 all start at -1, with phase 0 and flag 1, before any child
				// exists.
				slots[9] = null;
				phase = 0;
				flag = 1;
				CityLogic.setIntAt(4, -1, this);
				CityLogic.setIntAt(5, -1, this);
				CityLogic.setIntAt(1, -1, this);
				CityLogic.setIntAt(2, -1, this);
				CityLogic.setIntAt(3, -1, this);
				{
					// 110 - 49 is 61, and 184 - 47 below is 137.
					GameEntity data = new GameEntity(110 - 49);
					slots[1] = data;
				}
				{
					GameEntity data = new GameEntity(184 - 47);
					slots[6] = data;
				}
				{
					// The kind 126 and 187 children both take slots[6] as their argument, so
					// slots[6] must be built first. The kind 19 wrappers after them need slots[5]
					// and slots[3] in turn.
					GameEntity parent1 = new GameEntity((GameEntity) slots[6], 126);
					{
						GameEntity data = parent1;
						slots[5] = data;
					}
				}
				{
					GameEntity parent1 = new GameEntity((GameEntity) slots[6], 187);
					{
						GameEntity data = parent1;
						slots[3] = data;
					}
				}
				{
					GameEntity data = new GameEntity((GameEntity) slots[5], 0x13);
					slots[7] = data;
				}
				{
					GameEntity data = new GameEntity((GameEntity) slots[3], 0x13);
					slots[8] = data;
				}
				{
					int[] tiles = new int[3];
					slots[9] = tiles;
				}
				{
					GameEntity data = new GameEntity(128);
					slots[4] = data;
				}
				((GameEntity) slots[4]).slots[5] = this;
				break;
			}
			case 119: {
				BlockEncoder.initNodeArrays((short) (119), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 120: {
				// 42 - 3 is 39 for resetChildren. 147 + 16 gives a kind 163 child with state 1 and
				// flag 0. 198 - 128 is 70 for the slots[27] child.
				BlockEncoder.initNodeArrays((short) (120), 36, 5, 0, 3, 6, 0, -1, this);
				CityLogic.resetChildren(42 - 3, this);
				slots[34] = null;
				slots[16] = null;
				slots[15] = null;
				slots[28] = null;
				slots[26] = null;
				{
					GameEntity[] data = new GameEntity[3];
					slots[34] = data;
				}
				{
					GameEntity[] data = new GameEntity[3];
					slots[16] = data;
				}
				{
					GameEntity[] data = new GameEntity[3];
					slots[15] = data;
				}
				{
					GameEntity[] data = new GameEntity[5];
					slots[28] = data;
				}
				{
					GameEntity data = new GameEntity(true, false, 147 + 16);
					slots[20] = data;
				}
				CityLogic.addChild((GameEntity) slots[20], this);
				{
					GameEntity data = new GameEntity(198 - 128);
					slots[27] = data;
				}
				break;
			}
			case 121: {
				BlockEncoder.initNodeArrays((short) (121), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 122: {
				BlockEncoder.initNodeArrays((short) (122), 27, 5, 0, 2, 6, 0, -1, this);
				// Kind 122 uses a fixed timer value of 50. The int-and-int constructor's kind 75
				// and 122 branch passes the caller's value. 102 - 67 below is 35.
				BlockEncoder.initTimer(50, this);
				slots[20] = null;
				slots[26] = null;
				slots[18] = null;
				slots[17] = null;
				slots[23] = null;
				slots[16] = null;
				slots[22] = null;
				{
					GameEntity[] data = new GameEntity[3];
					slots[20] = data;
				}
				{
					GameEntity[] data = new GameEntity[9];
					slots[26] = data;
				}
				{
					GameEntity[] data = new GameEntity[9];
					slots[18] = data;
				}
				{
					GameEntity[] data = new GameEntity[6];
					slots[17] = data;
				}
				{
					GameEntity[] data = new GameEntity[6];
					slots[23] = data;
				}
				{
					GameEntity[] data = new GameEntity[6];
					slots[16] = data;
				}
				{
					GameEntity[] data = new GameEntity[3];
					slots[22] = data;
				}
				{
					GameEntity data = new GameEntity(102 - 67);
					slots[15] = data;
				}
				CityLogic.addChild((GameEntity) slots[15], this);
				break;
			}
			case 124: {
				BlockEncoder.initNodeArrays((short) (124), 4, 0, -1, 1, 0, 0, -1, this);
				CityLogic.allocIntBuf(this);
				break;
			}
			case 128: {
				BlockEncoder.initNodeArrays((short) (128), 6, 5, 0, 0, -1, 0, -1, this);
				BlockEncoder.setReady(this);
				CityLogic.setShortArr(2, (short) -1, this);
				break;
			}
			case 130: {
				BlockEncoder.initNodeArrays((short) (130), 4, 0, -1, 0, -1, 0, -1, this);
				// Kind 130 adds a kind 157 child in slots[3] after initChildren2.
				BlockEncoder.initChildren2(this);
				{
					GameEntity data = new GameEntity(157);
					slots[3] = data;
				}
				break;
			}
			case 0x83: {
				// 0x83 is 131: slots[2] nulled, int positions 1 = 0 and 2 = 5.
				BlockEncoder.initNodeArrays((short) (131), 5, 0, -1, 5, 0, 0, -1, this);
				slots[2] = null;
				CityLogic.setIntAt(1, 0, this);
				CityLogic.setIntAt(2, 5, this);
				break;
			}
			case 0x84: {
				// 0x84 is 132: a 240-entry child array in slots[1].
				BlockEncoder.initNodeArrays((short) (132), 2, 0, -1, 2, 0, 0, -1, this);
				slots[1] = null;
				{
					GameEntity[] tiles = new GameEntity[240];
					slots[1] = tiles;
				}
				break;
			}
			case 134: {
				BlockEncoder.initNodeArrays((short) (134), 1, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 135: {
				BlockEncoder.initNodeArrays((short) (135), 20, 5, 0, 4, 6, 0, -1, this);
				BlockEncoder.buildNode(47, this);
				break;
			}
			case 0x88: {
				// 154 - 18 is 136. initZero runs, followed by a kind 163 child with flags 1 and a
				// placement at 0, -96 sized 9 by 1. Kind 145 runs initZero without children.
				BlockEncoder.initNodeArrays((short) (154 - 18), 11, 1, 9, 6, 0, 0, -1, this);
				CityLogic.initZero(this);
				{
					GameEntity data = new GameEntity(true, true, 163);
					slots[10] = data;
				}
				CityLogic.addChild((GameEntity) slots[10], this);
				CityLogic.addChild(new GameEntity(this, 0, -96, 9, 1, 180), this);
				break;
			}
			case 0x89: {
				BlockEncoder.initNodeArrays((short) (137), 2, 0, -1, 20, 0, 0, -1, this);
				BlockEncoder.resetDefaults(this);
				break;
			}
			case 0x8C: {
				// 0x8C is 140, with state 1.
				BlockEncoder.initNodeArrays((short) (140), 0, 0, -1, 0, -1, 0, -1, this);
				state = 1;
				break;
			}
			case 142: {
				BlockEncoder.initNodeArrays((short) (142), 7, 0, -1, 5, 0, 0, -1, this);
				BlockEncoder.initContainer(this);
				break;
			}
			case 0x90: {
				// 106 + 38 is 144, with zero sizes.
				BlockEncoder.initNodeArrays((short) (106 + 38), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 145: {
				BlockEncoder.initNodeArrays((short) (145), 10, 1, 9, 6, 0, 0, -1, this);
				CityLogic.initZero(this);
				break;
			}
			case 149: {
				BlockEncoder.initNodeArrays((short) (149), 1, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 151: {
				BlockEncoder.initNodeArrays((short) (151), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 0x98: {
				BlockEncoder.initNodeArrays((short) (152), 2, 0, -1, 2, 0, 0, -1, this);
				slots[1] = null;
				state = 8;
				break;
			}
			case 155: {
				BlockEncoder.initNodeArrays((short) (155), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 157: {
				BlockEncoder.initNodeArrays((short) (157), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 158: {
				// Kind 158 sets flag 0 explicitly after initNodeArrays.
				BlockEncoder.initNodeArrays((short) (158), 6, 0, -1, 6, 0, 0, -1, this);
				flag = 0;
				break;
			}
			case 160: {
				BlockEncoder.initNodeArrays((short) (160), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 162: {
				BlockEncoder.initNodeArrays((short) (162), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 164: {
				// Kinds 164 and 206 both call initShortBuf, with different sizes.
				BlockEncoder.initNodeArrays((short) (164), 10, 0, -1, 11, 0, 0, -1, this);
				CityLogic.initShortBuf(this);
				break;
			}
			case 165: {
				BlockEncoder.initNodeArrays((short) (165), 10, 1, 9, 6, 0, 0, -1, this);
				BlockEncoder.initGrid(this);
				break;
			}
			case 169: {
				// Kind 169: state 2, phase 2, int 0 = 3, int 1 = 1, and a one-byte array whose
				// only byte is 0, since the loop writes each index as its value.
				BlockEncoder.initNodeArrays((short) (169), 3, 0, -1, 2, 0, 0, -1, this);
				slots[1] = null;
				state = 2;
				phase = 2;
				CityLogic.setIntAt(0, 3, this);
				slots[1] = new byte[1];
				for (int i = 0; i < 1; i++) {
					((byte[]) slots[1])[i] = (byte) i;
				}
				CityLogic.setIntAt(1, 1, this);
				break;
			}
			case 171: {
				// Kinds 171 and 202 set int position 0 to 32. The kind 51 branch later builds a
				// kind 171 node to collect matches.
				BlockEncoder.initNodeArrays((short) (171), 2, 0, -1, 2, 0, 0, -1, this);
				slots[1] = null;
				CityLogic.setIntAt(0, 32, this);
				break;
			}
			case 173: {
				// Kind 173: clearAll only. Kind 71 also starts with clearAll.
				BlockEncoder.initNodeArrays((short) (173), 8, 7, 0, 4, 6, 0, -1, this);
				BlockEncoder.clearAll(this);
				break;
			}
			case 175: {
				BlockEncoder.initNodeArrays((short) (175), 16, 6, 0, 5, 6, 0, -1, this);
				CityLogic.resetBuffer(this);
				slots[7] = null;
				// 156 - 153 is 3. Positions 1 to 4 of the six-int table get 3, 6, 5 and 4.
				CityLogic.setIntArr6(1, 156 - 153, this);
				slots[10] = null;
				slots[9] = null;
				slots[13] = null;
				CityLogic.setIntArr6(3, 5, this);
				CityLogic.setIntArr6(2, 6, this);
				CityLogic.setIntArr6(4, 4, this);
				{
					// The two arrays are sized by reading positions 2 and 4 back, which were set
					// to 6 and 4 just above, so those setIntArr6 calls must come first.
					GameEntity[] tiles = new GameEntity[CityLogic.getIntAt6(2, this)];
					slots[10] = tiles;
				}
				{
					GameEntity[] tiles = new GameEntity[CityLogic.getIntAt6(4, this)];
					slots[13] = tiles;
				}
				{
					GameEntity[] tiles = new GameEntity[156 - 153];
					slots[9] = tiles;
				}
				break;
			}
			case 176: {
				BlockEncoder.initNodeArrays((short) (176), 3, 0, -1, 1, 0, 0, -1, this);
				// Kind 176: int 0 = 3 and two separate kind 131 children in slots[1] and slots[2].
				CityLogic.setIntAt(0, 0x03, this);
				{
					GameEntity data = new GameEntity(131);
					slots[1] = data;
				}
				{
					GameEntity data = new GameEntity(131);
					slots[2] = data;
				}
				break;
			}
			case 178: {
				BlockEncoder.initNodeArrays((short) (178), 2, 0, -1, 3, 0, 0, -1, this);
				slots[1] = null;
				flag = 1;
				CityLogic.setIntAt(1, 0, this);
				break;
			}
			case 182: {
				BlockEncoder.initNodeArrays((short) (182), 7, 0, -1, 6, 0, 0, -1, this);
				// Kind 182 resets with a fixed 3000. The int-and-int constructor's kind 15 and 182
				// branch passes the caller's value.
				CityLogic.resetWithKind(3000, this);
				break;
			}
			case 183: {
				// Kind 183: five five-int arrays and a seven-entry child array, set after all six
				// slots are nulled.
				BlockEncoder.initNodeArrays((short) (183), 9, 0, -1, 0, -1, 0, -1, this);
				slots[5] = null;
				slots[6] = null;
				slots[4] = null;
				slots[8] = null;
				slots[7] = null;
				slots[1] = null;
				slots[5] = new int[5];
				slots[6] = new int[5];
				{
					GameEntity[] tiles = new GameEntity[7];
					slots[1] = tiles;
				}
				slots[8] = new int[5];
				slots[7] = new int[5];
				slots[4] = new int[5];
				break;
			}
			case 184: {
				BlockEncoder.initNodeArrays((short) (184), 1, 0, -1, 1, 0, 0, -1, this);
				CityLogic.setIntAt(0, 0, this);
				break;
			}
			case 186: {
				BlockEncoder.initNodeArrays((short) (186), 0, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 188: {
				BlockEncoder.initNodeArrays((short) (188), 2, 0, -1, 2, 0, 0, -1, this);
				slots[1] = null;
				state = 8;
				break;
			}
			case 189: {
				BlockEncoder.initNodeArrays((short) (189), 6, 0, -1, 1, 0, 0, -1, this);
				// Kind 189: state 3, int 0 = 8, a kind 61 child, and a kind 128 child with a
				// back-reference.
				state = 3;
				CityLogic.setIntAt(0, 8, this);
				{
					GameEntity data = new GameEntity(61);
					slots[1] = data;
				}
				{
					GameEntity data = new GameEntity(128);
					slots[4] = data;
				}
				((GameEntity) slots[4]).slots[5] = this;
				break;
			}
			case 191: {
				// Kind 191: setReady, then a one-int array in slots[6].
				BlockEncoder.initNodeArrays((short) (191), 7, 3, 0, 1, 4, 0, -1, this);
				BlockEncoder.setReady(this);
				slots[6] = new int[0x01];
				break;
			}
			case 192: {
				BlockEncoder.initNodeArrays((short) (192), 1, 0, -1, 11, 0, 0, -1, this);
				BlockEncoder.resetState2(this);
				break;
			}
			case 193: {
				BlockEncoder.initNodeArrays((short) (193), 1, 0, -1, 2, 0, 0, -1, this);
				// Kind 193: state 0, int 0 = 3.
				state = 0;
				CityLogic.setIntAt(0, 3, this);
				break;
			}
			case 195: {
				BlockEncoder.initNodeArrays((short) (195), 13, 0, -1, 11, 0, 0, -1, this);
				CityLogic.initDetail(this);
				break;
			}
			case 196: {
				BlockEncoder.initNodeArrays((short) (196), 4, 0, -1, 0, -1, 0, -1, this);
				break;
			}
			case 198: {
				BlockEncoder.initNodeArrays((short) (198), 8, 0, -1, 5, 0, 0, -1, this);
				CityLogic.initBase(this);
				break;
			}
			case 201: {
				// Kind 201: initContainer, then phase 3.
				BlockEncoder.initNodeArrays((short) (201), 21, 2, 8, 5, 0, 0, -1, this);
				BlockEncoder.initContainer(this);
				phase = 3;
				{
					// Stores whatever CityLogic.getData16 returns for the root; no new node is
					// built for this slot.
					GameEntity data = CityLogic.getData16(BlockEncoder.getRoot());
					slots[14] = data;
				}
				{
					// 83 + 21 is 104: a node with a five-entry child array.
					GameEntity data = new GameEntity(83 + 21);
					slots[16] = data;
				}
				{
					// 0xAE is 174 and 0x81 below is 129, both from the node-and-int constructor
					// with this node as argument.
					GameEntity data = new GameEntity(this, 0xAE);
					slots[11] = data;
				}
				{
					GameEntity data = new GameEntity(this, 0x81);
					slots[13] = data;
				}
				{
					// Wraps slots[13] in a kind 19 node, then cancelAction is applied to that
					// wrapper.
					GameEntity data = new GameEntity((GameEntity) slots[13], 19);
					slots[20] = data;
				}
				CityLogic.cancelAction((GameEntity) slots[20]);
				{
					// Kind 26 placement gets 9 as its second initNodeArrays argument instead of
					// the 8 used by kind 180.
					GameEntity data = new GameEntity(this, -109, -11, 9, 8, 26);
					slots[12] = data;
				}
				CityLogic.addChild((GameEntity) slots[12], this);
				break;
			}
			case 202: {
				BlockEncoder.initNodeArrays((short) (202), 2, 0, -1, 2, 0, 0, -1, this);
				slots[1] = null;
				CityLogic.setIntAt(0, 32, this);
				break;
			}
			case 203: {
				BlockEncoder.initNodeArrays((short) (203), 2, 0, -1, 0, -1, 0, -1, this);
				flag = 1;
				{
					GameEntity data = new GameEntity(2);
					slots[1] = data;
				}
				// Takes the first Slot from the array in slots[0] of BlockEncoder.getInstance().
				// That array must have at least one entry.
				slots[0] = ((Slot[]) BlockEncoder.getInstance().slots[0])[0];
				BlockEncoder.setFlagValue(true, this);
				GameEntity dashboard = CityLogic.getCell();
				// Writes only when the value differs. Either way the cell ends with flag 1.
				if (dashboard.flag != 1) {
					dashboard.flag = 1;
				}
				break;
			}
			case 204: {
				BlockEncoder.initNodeArrays((short) (204), 2, 0, -1, 2, 0, 0, -1, this);
				slots[1] = null;
				state = 8;
				break;
			}
			case 206: {
				BlockEncoder.initNodeArrays((short) (206), 13, 0, -1, 11, 0, 0, -1, this);
				CityLogic.initShortBuf(this);
				break;
			}
			default: {
				// Any selector without a case becomes kind 207 with initContainer.
				BlockEncoder.initNodeArrays((short) (207), 8, 0, -1, 5, 0, 0, -1, this);
				BlockEncoder.initContainer(this);
				break;
			}
		}
	}

	/**
	 * Constructor whose int x is a value or size for the chosen kind. Unknown kinds become kind 32
	 * and pass x to buildNode.
	 */
	public GameEntity(int x, int kind) {
		switch (kind) {
			case 7: {
				BlockEncoder.initNodeArrays((short) (7), 1, 0, -1, 0, -1, 0, -1, this);
				byte[] data = new byte[16];
				// formatInt writes x into the 16-byte buffer and returns an index n. setBytes then
				// takes the 16 - n bytes from n to the end of the buffer.
				int n = CityLogic.formatInt(data, x);
				CityLogic.setBytes(data, n, 16 - n, this);
				break;
			}
			case 15:
			case 182: {
				BlockEncoder.initNodeArrays((short) (15), 7, 0, -1, 6, 0, 0, -1, this);
				CityLogic.resetWithKind(x, this);
				break;
			}
			case 49:
			case 120:
			case 161:
			case 199: {
				// Four selector values give kind 199, with resetChildren receiving x.
				BlockEncoder.initNodeArrays((short) (199), 12, 5, 0, 2, 6, 0, -1, this);
				CityLogic.resetChildren(x, this);
				break;
			}
			case 0x40: {
				// 0x40 is 64: a child array and a byte array, both of length x. A negative x
				// throws NegativeArraySizeException.
				BlockEncoder.initNodeArrays((short) (64), 2, 0, -1, 0, -1, 0, -1, this);
				slots[1] = null;
				slots[0] = null;
				flag = 0;
				{
					GameEntity[] data = new GameEntity[x];
					slots[1] = data;
				}
				{
					byte[] data = new byte[x];
					slots[0] = data;
				}
				break;
			}
			case 75:
			case 122: {
				BlockEncoder.initNodeArrays((short) (75), 13, 5, 0, 2, 6, 0, -1, this);
				BlockEncoder.initTimer(x, this);
				break;
			}
			case 83: {
				BlockEncoder.initNodeArrays((short) (83), 15, 5, 0, 3, 6, 0, -1, this);
				// Kind 83: resetChildren(41), x stored at position 2 of the six-int table, and a
				// kind 163 child with flags 0.
				CityLogic.resetChildren(41, this);
				CityLogic.setIntArr6(2, x, this);
				{
					GameEntity parent1 = new GameEntity(false, false, 163);
					{
						GameEntity data = parent1;
						slots[12] = data;
					}
				}
				CityLogic.addChild((GameEntity) slots[12], this);
				break;
			}
			case 0x5C: {
				BlockEncoder.initNodeArrays((short) (92), 0, 0, -1, 0, -1, 0, -1, this);
				// 0x5C is 92. Writes x into int position 0 of the shared CityLogic.activeNode, not
				// this node, so activeNode must be set before this call.
				CityLogic.setIntAt(0, x, CityLogic.activeNode);
				break;
			}
			case 108: {
				BlockEncoder.initNodeArrays((short) (108), 15, 0, -1, 7, 0, 0, -1, this);
				CityLogic.initContainer(this);
				// Kind 108 keeps x at int position 6. Kind 82 puts -1 there.
				CityLogic.setIntAt(6, x, this);
				{
					GameEntity data = new GameEntity(94);
					slots[14] = data;
				}
				phase = 2;
				{
					GameEntity data = new GameEntity(true, true, 163);
					slots[11] = data;
				}
				CityLogic.addChild((GameEntity) slots[11], this);
				{
					// Placement at -109, 11 sized 9 by 4, as a kind 180 node.
					GameEntity data = new GameEntity(this, -109, 11, 9, 4, 180);
					slots[12] = data;
				}
				CityLogic.addChild((GameEntity) slots[12], this);
				break;
			}
			case 175:
			case 179: {
				BlockEncoder.initNodeArrays((short) (179), 8, 5, 0, 2, 6, 0, -1, this);
				CityLogic.resetBuffer(this);
				slots[7] = null;
				// Kinds 175 and 179 give kind 179 with x at table position 1. The one-argument
				// kind 175 stores 3 there and builds more.
				CityLogic.setIntArr6(1, x, this);
				break;
			}
			default: {
				// The one-argument kinds 31 and 135 call buildNode(47); this default passes the
				// caller's x instead.
				BlockEncoder.initNodeArrays((short) (32), 19, 5, 0, 4, 6, 0, -1, this);
				BlockEncoder.buildNode(x, this);
				break;
			}
		}
	}

	/**
	 * Unknown kinds become kind 156, with mode taken from x.
	 */
	public GameEntity(boolean x, int kind) {
		switch (kind) {
			case 40: {
				BlockEncoder.initNodeArrays((short) (40), 2, 0, -1, 0, -1, 0, -1, this);
				BlockEncoder.setActive(x, this);
				break;
			}
			case 88: {
				BlockEncoder.initNodeArrays((short) (88), 13, 2, 9, 6, 0, 0, -1, this);
				CityLogic.initView(this);
				{
					GameEntity data = new GameEntity(true, true, 163);
					slots[11] = data;
				}
				CityLogic.addChild((GameEntity) slots[11], this);
				{
					GameEntity data = new GameEntity(this, 0, -96, 9, 1, 180);
					slots[12] = data;
				}
				CityLogic.addChild((GameEntity) slots[12], this);
				// Short position 1 is stored after both children are attached, as 1 for true and 0
				// for false.
				CityLogic.putShort(1, (short) (x ? 1 : 0), this);
				{
					GameEntity data = new GameEntity(8);
					slots[10] = data;
				}
				CityLogic.addChild((GameEntity) slots[10], this);
				break;
			}
			case 70: {
				BlockEncoder.initNodeArrays((short) (70), 8, 9, 0, 4, 6, 0, -1, this);
				CityLogic.initMode(x, this);
				break;
			}
			default: {
				BlockEncoder.initNodeArrays((short) (156), 14, 2, 9, 6, 0, 0, -1, this);
				BlockEncoder.resetAll(this);
				mode = (short) (x ? 1 : 0);
				{
					GameEntity data = new GameEntity(false, true, 163);
					slots[11] = data;
				}
				{
					GameEntity data = new GameEntity(this, 0, 0, 2, 2, 180);
					slots[13] = data;
				}
				CityLogic.addChild((GameEntity) slots[11], this);
				CityLogic.addChild((GameEntity) slots[13], this);
				{
					GameEntity data = new GameEntity(8);
					slots[10] = data;
				}
				CityLogic.addChild((GameEntity) slots[10], this);
				break;
			}
		}
	}

	/**
	 * Builds kind 102 with scriptData in slots[1]. It makes four kind 38 panels in slots[2] and
	 * one wrapper per panel in slots[0], then registers each wrapper and walks scriptData onto
	 * each panel.
	 */
	public GameEntity(GameEntity scriptData, boolean x, boolean y, int kind) {
		BlockEncoder.initNodeArrays((short) (102), 3, 0, -1, 0, -1, 0, -1, this);
		slots[2] = null;
		slots[0] = null;
		slots[1] = scriptData;
		state = (short) (x ? 1 : 0);
		flag = (short) (y ? 1 : 0);
		slots[2] = new GameEntity[4];
		slots[0] = new GameEntity[4];
		{
			GameEntity[] arr2 = (GameEntity[]) slots[2];
			GameEntity[] arr0 = (GameEntity[]) slots[0];
			GameEntity first = new GameEntity(38);
			// Only the first two panels take a flag from the arguments; the last two keep what the
			// kind 38 setup leaves.
			BlockEncoder.setFlag(x, first);
			arr2[0] = first;
			GameEntity second = new GameEntity(38);
			BlockEncoder.setFlag(y, second);
			arr2[1] = second;
			GameEntity third = new GameEntity(38);
			// third goes to index 3 and fourth to index 2. The wrappers below keep the same
			// crossing, so arr0[i] wraps arr2[i] at each index.
			arr2[3] = third;
			GameEntity fourth = new GameEntity(38);
			arr2[2] = fourth;
			// Runs after all four panels are in slots[2] and before any wrapper is built.
			BlockEncoder.layoutPanels(this);
			// Wrapper kinds 76, 185, 12 and 101 all call attachBoth on their panel. Only kind 76
			// passes 7 as initNodeArrays' second argument; the others pass 4.
			arr0[0] = new GameEntity(first, 76);
			arr0[1] = new GameEntity(second, 185);
			arr0[3] = new GameEntity(third, 12);
			arr0[2] = new GameEntity(fourth, 101);
			for (int i = 0; i < 4; i++) {
				CityLogic.register(arr0[i]);
				GameEntity panel = arr2[i];
				BlockEncoder.walkTree(scriptData, panel);
				// walkTree runs before rotateRight for each panel, in index order 0 to 3.
				BlockEncoder.rotateRight(panel);
			}
		}
	}

	/**
	 * Unknown kinds become kind 166, with state set to value and flag 6.
	 */
	public GameEntity(byte value, int kind) {
		switch (kind) {
			case 7: {
				byte[] data = new byte[16];
				BlockEncoder.initNodeArrays((short) (7), 1, 0, -1, 0, -1, 0, -1, this);
				// Formats a byte value the same way as the int-and-int kind 7 branch; negative
				// bytes are passed as negative ints.
				int n = CityLogic.formatInt(data, value);
				CityLogic.setBytes(data, n, 16 - n, this);
				break;
			}
			case 73: {
				BlockEncoder.initNodeArrays((short) (73), 0, 0, -1, 0, -1, 0, -1, this);
				flag = value;
				break;
			}
			default: {
				BlockEncoder.initNodeArrays((short) (166), 1, 0, -1, 6, 0, 0, -1, this);
				state = value;
				flag = 6;
				break;
			}
		}
	}

	public GameEntity(byte[] x) {
		BlockEncoder.initNodeArrays((short) (7), 1, 0, -1, 0, -1, 0, -1, this);
		// Copies as many bytes as CityLogic.byteLength reports for x, starting at offset 0.
		CityLogic.setBytes(x, 0, CityLogic.byteLength(x), this);
	}

	public GameEntity(int[] x, int kind) {
		// Any kind except 30 gives kind 107. Kind 30 differs only by passing 3 instead of 2 as the
		// second initNodeArrays argument.
		if (kind != 30) {
			BlockEncoder.initNodeArrays((short) (107), 2, 3, 0, 0, -1, 0, -1, this);
			CityLogic.copyCoords(x, this);
			return;
		}
		BlockEncoder.initNodeArrays((short) (30), 3, 3, 0, 0, -1, 0, -1, this);
		CityLogic.copyCoords(x, this);
	}

	public GameEntity(boolean x, boolean y, int kind) {
		if (kind != 163) {
			// Any kind other than 163 gives kind 161: resetChildren(36), short positions 5 and 6
			// from x and y as 0 or 1, and a seven-entry child array.
			BlockEncoder.initNodeArrays((short) (161), 13, 7, 0, 2, 6, 0, -1, this);
			CityLogic.resetChildren(36, this);
			slots[12] = null;
			CityLogic.setShortArr(5, (short) (x ? 1 : 0), this);
			CityLogic.setShortArr(6, (short) (y ? 1 : 0), this);
			slots[12] = new GameEntity[7];
			return;
		}
		// Kind 163 stores the two booleans in state and flag and zeroes int position 1.
		BlockEncoder.initNodeArrays((short) (163), 8, 0, -1, 2, 0, 0, -1, this);
		slots[6] = null;
		state = (short) (x ? 1 : 0);
		flag = (short) (y ? 1 : 0);
		CityLogic.setIntAt(1, 0, this);
	}

	public GameEntity(int x, GameEntity scriptData, byte flag) {
		// Kind 106 keeps scriptData in slots[1] and x at int position 0, and copies flag directly.
		BlockEncoder.initNodeArrays((short) (106), 2, 0, -1, 1, 0, 0, -1, this);
		slots[1] = scriptData;
		CityLogic.setIntAt(0, x, this);
		this.flag = flag;
	}

	public GameEntity(byte value, int x, int y) {
		// Kind 139: the pair is set from x and y, and phase holds value.
		BlockEncoder.initNodeArrays((short) (139), 2, 0, -1, 0, -1, 0, -1, this);
		CityLogic.setPair(x, y, this);
		phase = value;
	}

	public GameEntity(short value) {
		// Formats a short value as a kind 7 byte node, the same way the int and byte versions do.
		BlockEncoder.initNodeArrays((short) (7), 1, 0, -1, 0, -1, 0, -1, this);
		byte[] data = new byte[16];
		int n = CityLogic.formatInt(data, value);
		CityLogic.setBytes(data, n, 16 - n, this);
	}

	/**
	 * Kind 39 grid node with scriptData in slots[4].
	 */
	public GameEntity(int x, GameEntity scriptData, boolean y) {
		BlockEncoder.initNodeArrays((short) (39), 10, 0, -1, 3, 0, 0, -1, this);
		slots[2] = null;
		slots[1] = null;
		// Int position 0 holds 9 + x; for example x = 3 gives 12. Positions 1 and 2 start at -1.
		CityLogic.setIntAt(0, 9 + x, this);
		slots[4] = scriptData;
		CityLogic.setIntAt(1, -1, this);
		CityLogic.setIntAt(2, -1, this);
		state = (short) (y ? 1 : 0);
		flag = 1;
		// 6816 cells: each byte starts at 102 and each boolean at false.
		slots[2] = new byte[6816];
		slots[1] = new boolean[6816];
		for (int q = 0; q < 6816; q++) {
			((byte[]) slots[2])[q] = 102;
		}
		for (int q = 0; q < ((boolean[]) slots[1]).length; q++) {
			((boolean[]) slots[1])[q] = false;
		}
		{
			// The kind 154 child keeps this node in its slots[1], with ints 23, 13 and 500 and
			// flag 5.
			GameEntity data = new GameEntity(this, 154);
			slots[5] = data;
		}
		{
			// Two separate kind 190 nodes from the private constructor, each with -1, -1.
			GameEntity data = new GameEntity(-1, -1, 190);
			slots[6] = data;
		}
		{
			GameEntity data = new GameEntity(-1, -1, 190);
			slots[7] = data;
		}
	}

	/**
	 * Builds a node that wraps or links node x, with y choosing the kind. Unknown kinds become
	 * kind 38 and walkTree x onto the new node.
	 */
	public GameEntity(GameEntity x, int y) {
		switch (y) {
			case 5: {
				BlockEncoder.initNodeArrays((short) (5), 3, 0, -1, 2, 0, 0, -1, this);
				// Kinds 5, 37, 45, 146, 172 and 194, and the group that becomes kind 87, all call
				// linkChild2 after initNodeArrays.
				BlockEncoder.linkChild2(x, this);
				break;
			}
			case 6: {
				BlockEncoder.initNodeArrays((short) (6), 3, 0, -1, 0, -1, 0, -1, this);
				BlockEncoder.setOperands(x, true, this);
				break;
			}
			case 7: {
				BlockEncoder.initNodeArrays((short) (7), 1, 0, -1, 0, -1, 0, -1, this);
				// Copies x's byte array from its slots[0]. x must be a byte node, or the cast
				// fails.
				CityLogic.setBytes((byte[]) x.slots[0], 0, CityLogic.byteLength((byte[]) x.slots[0]), this);
				break;
			}
			case 12: {
				// Kinds 12, 76, 101, 177 and 185 all call attachBoth. Only kind 76 passes 7 as the
				// second initNodeArrays argument.
				BlockEncoder.initNodeArrays((short) (12), 4, 3, 0, 0, -1, 0, -1, this);
				BlockEncoder.attachBoth(x, this);
				break;
			}
			case 13: {
				BlockEncoder.initNodeArrays((short) (13), 4, 0, -1, 2, 0, 0, -1, this);
				// Passes -1 to initNode. The node, int and kind constructor passes its own y for
				// kind 13.
				BlockEncoder.initNode(x, -1, this);
				break;
			}
			case 19: {
				BlockEncoder.initNodeArrays((short) (19), 1, 0, -1, 0, -1, 0, -1, this);
				// Kind 19 only wraps x in slots[0] and sets flag 1.
				slots[0] = x;
				flag = 1;
				break;
			}
			case 21:
			case 51:
			case 57:
			case 87:
			case 150: {
				BlockEncoder.initNodeArrays((short) (87), 3, 0, -1, 2, 0, 0, -1, this);
				BlockEncoder.linkChild2(x, this);
				break;
			}
			case 26:
			case 97:
			case 180: {
				// Selectors 26, 97 and 180 give kind 97, which keeps x in slots[0]. Kind 27 does
				// the same with a larger initNodeArrays size.
				BlockEncoder.initNodeArrays((short) (97), 1, 0, -1, 0, -1, 0, -1, this);
				slots[0] = x;
				break;
			}
			case 27: {
				BlockEncoder.initNodeArrays((short) (27), 4, 0, -1, 0, -1, 0, -1, this);
				slots[0] = x;
				break;
			}
			case 37: {
				BlockEncoder.initNodeArrays((short) (37), 3, 0, -1, 2, 0, 0, -1, this);
				BlockEncoder.linkChild2(x, this);
				break;
			}
			case 41: {
				BlockEncoder.initNodeArrays((short) (41), 3, 0, -1, 0, -1, 0, -1, this);
				slots[2] = null;
				{
					// slots[1] gets a kind 7 copy of x's bytes, built before initFromBytes runs.
					GameEntity data = new GameEntity(x, 7);
					slots[1] = data;
				}
				BlockEncoder.initFromBytes(this);
				break;
			}
			case 45: {
				BlockEncoder.initNodeArrays((short) (45), 3, 0, -1, 2, 0, 0, -1, this);
				BlockEncoder.linkChild2(x, this);
				break;
			}
			case 68: {
				// Kind 68 keeps x in slots[21] and derives an index stored at table position 2.
				// The index is cached in int position 1 of the root's options node.
				BlockEncoder.initNodeArrays((short) (68), 23, 5, 0, 4, 6, 0, -1, this);
				BlockEncoder.buildNode(48, this);
				slots[20] = null;
				slots[19] = null;
				slots[21] = x;
				slots[20] = new Tile[8];
				slots[19] = new Tile[1];
				GameEntity root = BlockEncoder.getRoot();
				int index = -1;
				GameEntity childB = CityLogic.getChildB(CityLogic.getData16(root));
				GameEntity info = (GameEntity) childB.slots[4];
				GameEntity options = CityLogic.getOptions(root);
				// A stored value other than -1 is reused without looking at x.flag, so every later
				// kind 68 node gets the same index until something resets it.
				if (CityLogic.getIntAt(1, options) != -1) {
					index = CityLogic.getIntAt(1, options);
				} else {
					// Example: flag 3 with info.phase 2 gives 18 + 2 * 2 = 22, and flag 4 with
					// info.state 2 gives 18 + 4 + 1 = 23. A flag outside 0 to 5 leaves index at
					// -1.
					switch ((byte) x.flag) {
						case 0:
							index = 1;
							break;
						case 1:
							index = 3;
							break;
						case 2:
							index = 2;
							break;
						case 3:
							index = 18 + (byte) info.phase * 2;
							break;
						case 4:
							index = 18 + (byte) info.state * 2 + 1;
							break;
						case 5:
							// Picks 20 when getCount reports a positive count for childB's info,
							// otherwise 21.
							index = CityLogic.getCount(BlockEncoder.getInfo(childB)) > 0 ? 20 : 21;
							break;
						default:
							break;
					}
					// Writing -1 here, from an unmatched flag, keeps the cache empty, so the next
					// kind 68 node computes the index again.
					CityLogic.setIntAt(1, index, options);
				}
				CityLogic.setIntArr6(2, index, this);
				break;
			}
			case 76: {
				BlockEncoder.initNodeArrays((short) (76), 7, 3, 0, 0, -1, 0, -1, this);
				BlockEncoder.attachBoth(x, this);
				break;
			}
			case 90: {
				// Kinds 90 and 125 link to x with value -1 and zeros. The five-argument link
				// constructor passes caller values.
				BlockEncoder.initNodeArrays((short) (90), 5, 0, -1, 3, 2, 0, -1, this);
				BlockEncoder.initLink(x, (short) -1, 0, 0, this);
				break;
			}
			case 101: {
				BlockEncoder.initNodeArrays((short) (101), 4, 3, 0, 0, -1, 0, -1, this);
				BlockEncoder.attachBoth(x, this);
				break;
			}
			case 109: {
				BlockEncoder.initNodeArrays((short) (109), 2, 0, -1, 3, 0, 0, -1, this);
				// Int positions 0 to 2 start at -1. x then gets this node in its slots[5], so x
				// needs at least six slots.
				CityLogic.setIntAt(0, -1, this);
				CityLogic.setIntAt(2, -1, this);
				CityLogic.setIntAt(1, -1, this);
				slots[1] = x;
				x.slots[5] = this;
				break;
			}
			case 125: {
				BlockEncoder.initNodeArrays((short) (125), 7, 1, 5, 3, 2, 0, -1, this);
				BlockEncoder.initLink(x, (short) -1, 0, 0, this);
				break;
			}
			case 126: {
				BlockEncoder.initNodeArrays((short) (126), 10, 1, 0, 1, 3, 0, -1, this);
				BlockEncoder.setReady(this);
				slots[4] = null;
				slots[5] = x;
				((int[]) slots[3])[0] = 910;
				BlockEncoder.setFlag(false, this);
				slots[4] = new Handler[4];
				break;
			}
			case 129: {
				// Kind 129: initAndZero, short positions 7 and 5 set to 1, and a four-short array
				// in slots[18].
				BlockEncoder.initNodeArrays((short) (129), 19, 9, 0, 0, -1, 0, -1, this);
				CityLogic.initAndZero(this);
				CityLogic.setShortArr(7, (short) 1, this);
				CityLogic.setShortArr(5, (short) 1, this);
				{
					short[] tiles = new short[4];
					slots[18] = tiles;
				}
				{
					GameEntity data = new GameEntity(48);
					slots[7] = data;
				}
				{
					// Both children take the kind 48 node in slots[7] as argument, so slots[7] is
					// built first.
					GameEntity data = new GameEntity((GameEntity) slots[7], 126);
					slots[10] = data;
				}
				{
					GameEntity data = new GameEntity((GameEntity) slots[7], 187);
					slots[8] = data;
				}
				break;
			}
			case 133: {
				BlockEncoder.initNodeArrays((short) (133), 3, 0, -1, 0, -1, 0, -1, this);
				slots[1] = x;
				break;
			}
			case 143: {
				BlockEncoder.initNodeArrays((short) (143), 22, 5, 0, 4, 6, 0, -1, this);
				// Kind 143 calls buildNode(46), then keeps x in slots[19].
				BlockEncoder.buildNode(46, this);
				slots[19] = x;
				break;
			}
			case 146: {
				BlockEncoder.initNodeArrays((short) (146), 3, 0, -1, 2, 0, 0, -1, this);
				BlockEncoder.linkChild2(x, this);
				break;
			}
			case 154: {
				// Kind 154 keeps x in slots[1], with ints 23, 13 and 500, state 0 and flag 5.
				BlockEncoder.initNodeArrays((short) (154), 3, 0, -1, 3, 0, 0, -1, this);
				slots[1] = x;
				CityLogic.setIntAt(0, 23, this);
				CityLogic.setIntAt(1, 13, this);
				state = 0;
				flag = 5;
				CityLogic.setIntAt(2, 500, this);
				break;
			}
			case 168: {
				BlockEncoder.initNodeArrays((short) (168), 5, 0, -1, 2, 2, 0, -1, this);
				BlockEncoder.initLink(x, (short) -1, 0, 0, this);
				break;
			}
			case 172: {
				BlockEncoder.initNodeArrays((short) (172), 3, 0, -1, 2, 0, 0, -1, this);
				BlockEncoder.linkChild2(x, this);
				break;
			}
			case 174: {
				// Kind 174 keeps x in slots[2], int 0 = -101, flag 1 and an eleven-int array. The
				// kind 175 child gets 16 as its size, so its slots[5] back-reference fits.
				// setupChildren runs only after that link exists.
				BlockEncoder.initNodeArrays((short) (174), 4, 0, -1, 2, 0, 0, -1, this);
				slots[3] = null;
				slots[2] = x;
				CityLogic.setIntAt(0, -101, this);
				flag = 1;
				slots[3] = new int[11];
				{
					GameEntity data = new GameEntity(175);
					slots[1] = data;
				}
				((GameEntity) slots[1]).slots[5] = this;
				BlockEncoder.setupChildren(this);
				break;
			}
			case 177: {
				BlockEncoder.initNodeArrays((short) (177), 4, 3, 0, 0, -1, 0, -1, this);
				BlockEncoder.attachBoth(x, this);
				break;
			}
			case 185: {
				BlockEncoder.initNodeArrays((short) (185), 4, 3, 0, 0, -1, 0, -1, this);
				BlockEncoder.attachBoth(x, this);
				break;
			}
			case 187: {
				BlockEncoder.initNodeArrays((short) (187), 7, 1, 0, 0, -1, 0, -1, this);
				BlockEncoder.setReady(this);
				// Kind 187 runs setReady, then keeps x in slots[4].
				slots[4] = x;
				break;
			}
			case 194: {
				BlockEncoder.initNodeArrays((short) (194), 3, 0, -1, 2, 0, 0, -1, this);
				BlockEncoder.linkChild2(x, this);
				break;
			}
			case 205: {
				// Kind 205: a four-byte array, and an empty byte node in slots[2] that receives a
				// name. The name is built by joining x with a one-character node from byte 47,
				// then passing a byte 46 node and that result to copyState2.
				BlockEncoder.initNodeArrays((short) (205), 4, 0, -1, 5, 0, 0, -1, this);
				slots[1] = new byte[4];
				{
					GameEntity data = new GameEntity(7);
					slots[2] = data;
				}
				GameEntity buffer = (GameEntity) slots[2];
				GameEntity joined = BlockEncoder.copyState2(x, CityLogic.charEntity((byte) 47));
				CityLogic.copyInto(BlockEncoder.copyState2(CityLogic.charEntity((byte) 46), joined), buffer);
				BlockEncoder.prepareAt(0, this);
				// Runs only when CityLogic.isValid accepts the node after prepareAt. Otherwise the
				// int positions keep what initNodeArrays left.
				if (CityLogic.isValid(this)) {
					CityLogic.setIntAt(1, 4096, this);
					CityLogic.setIntAt(4, CityLogic.getIntAt(1, this), this);
					int first = CityLogic.readInt(this);
					int second = CityLogic.readInt(this);
					// Int position 2 grows by 8 after the two readInt calls.
					CityLogic.setIntAt(2, CityLogic.getIntAt(2, this) + 8, this);
					// Example: first 0 and second 300 give first 300; first 500 and second 200
					// give 200; first 100 and second 300 keep 100.
					if (first == 0 || second < first) {
						first = second;
					}
					CityLogic.setIntAt(4, first, this);
					CityLogic.setIntAt(1, second, this);
					CityLogic.setIntAt(3, first, this);
					BlockEncoder.applyAt(0, this);
				}
				break;
			}
			default: {
				// Same setup as kind 38 in the one-argument constructor, plus walkTree from x.
				BlockEncoder.initNodeArrays((short) (38), 5, 5, 0, 0, -1, 0, -1, this);
				BlockEncoder.setReady(this);
				CityLogic.setShortArr(2, (short) -1, this);
				BlockEncoder.walkTree(x, this);
				break;
			}
		}
	}

	/**
	 * Kind 181 keeps x in slots[6], y in slots[5] and the handler in slots[4]. It fills two 5 by 5
	 * offset tables in slots[7] and slots[8].
	 */
	public GameEntity(GameEntity x, GameEntity y, Handler flag) {
		BlockEncoder.initNodeArrays((short) (181), 9, 2, 0, 1, 3, 0, -1, this);
		BlockEncoder.setReady(this);
		{
			int[][] tiles = null;
			slots[7] = tiles;
		}
		{
			int[][] tiles = null;
			slots[8] = tiles;
		}
		{
			GameEntity rootRef = x;
			{
				GameEntity data = rootRef;
				slots[6] = data;
			}
		}
		{
			GameEntity rootRef = y;
			{
				GameEntity data = rootRef;
				slots[5] = data;
			}
		}
		{
			Handler rootRef = flag;
			{
				Handler data = rootRef;
				slots[4] = data;
			}
		}
		{
			int[][] tiles = new int[5][5];
			slots[7] = tiles;
		}
		{
			int[][] tiles = new int[5][5];
			slots[8] = tiles;
		}
		// For i = 2, n = 3, slots[7] gets -16 + 12 = -4 and slots[8] gets -4 - 24 = -28.
		for (int i = 0; i < 5; i++) {
			for (int n = 0; n < 5; n++) {
				((int[][]) slots[7])[i][n] = -i * 8 - -n * 4;
				((int[][]) slots[8])[i][n] = -i * 2 + -n * 8;
			}
		}
	}

	public GameEntity(GameEntity owner, int x, int y, int columns, int rows, int kind) {
		// Kind 26 differs from kind 180 only by passing 9 instead of 8 as the second
		// initNodeArrays argument; both hand the same values to CityLogic.place.
		if (kind != 26) {
			BlockEncoder.initNodeArrays((short) (180), 8, 0, -1, 4, 1, 0, -1, this);
			CityLogic.place(owner, x, y, columns, rows, this);
			return;
		}
		BlockEncoder.initNodeArrays((short) (26), 9, 0, -1, 4, 1, 0, -1, this);
		CityLogic.place(owner, x, y, columns, rows, this);
	}

	/**
	 * Kind 66: walkTree from x, geometry from the tile size and position, then the Slot, building
	 * and flag are applied.
	 */
	public GameEntity(GameEntity x, Slot slot, GameEntity scriptData, short tileW, short tileH, short px, short py, byte flag) {
		BlockEncoder.initNodeArrays((short) (66), 7, 6, 0, 0, -1, 0, -1, this);
		BlockEncoder.setReady(this);
		CityLogic.setShortArr(4, (short) 1, this);
		BlockEncoder.walkTree(x, this);
		CityLogic.setGeometry(tileW, tileH, px, py, this);
		// Text layout and computeBuffer run only when the Slot changes. computeBuffer runs only if
		// short position 1 is 0. The root is paused after either change.
		if ((Slot) slots[3] != slot) {
			slots[3] = slot;
			CityLogic.layoutText(this);
			if (CityLogic.getShortAt(1, this) == 0) {
				CityLogic.computeBuffer(true, this);
			}
			BlockEncoder.setPaused(true, BlockEncoder.getRoot());
		}
		CityLogic.attachBuilding(scriptData, this);
		// The flag is compared as the low byte of short position 2. It is written, and the root
		// paused, only when they differ.
		if ((byte) CityLogic.getShortAt(2, this) != flag) {
			CityLogic.setShortArr(2, (short) flag, this);
			BlockEncoder.setPaused(true, BlockEncoder.getRoot());
		}
	}

	/**
	 * Unknown kinds become kind 51, linked to x, with mode 0 when y is true and 1 otherwise.
	 */
	public GameEntity(GameEntity x, boolean y, int kind) {
		switch (kind) {
			case 6: {
				BlockEncoder.initNodeArrays((short) (6), 3, 0, -1, 0, -1, 0, -1, this);
				BlockEncoder.setOperands(x, y, this);
				break;
			}
			case 159: {
				BlockEncoder.initNodeArrays((short) (159), 8, 0, -1, 6, 0, 0, -1, this);
				// Kind 159 keeps x in slots[5], int 1 = 8000, int 5 = 16, phase 9 and state 1.
				slots[5] = x;
				CityLogic.setIntAt(1, 8000, this);
				phase = 9;
				state = 1;
				CityLogic.setIntAt(5, 16, this);
				// The six children in slots 1, 6, 7, 4, 2 and 3 are built only when y is true;
				// otherwise those slots keep what initNodeArrays left.
				if (y) {
					{
						GameEntity data = new GameEntity(183);
						slots[1] = data;
					}
					{
						GameEntity data = new GameEntity(193);
						slots[6] = data;
					}
					{
						GameEntity data = new GameEntity(132);
						slots[7] = data;
					}
					{
						GameEntity data = new GameEntity(169);
						slots[4] = data;
					}
					{
						GameEntity data = new GameEntity(x, 6);
						slots[2] = data;
					}
					{
						GameEntity data = new GameEntity(40);
						slots[3] = data;
					}
				}
				break;
			}
			default: {
				BlockEncoder.initNodeArrays((short) (51), 4, 1, 3, 2, 0, 0, -1, this);
				BlockEncoder.linkChild2(x, this);
				((short[]) slots[3])[0] = 0;
				mode = (short) (y ? 0 : 1);
				GameEntity rootRef = CityLogic.getData16(BlockEncoder.getRoot());
				GameEntity target = BlockEncoder.getTarget(CityLogic.getChildA(rootRef));
				new GameEntity(new GameEntity(79), 13);
				// Only when y was true (mode 0) is a match search run; otherwise phase stays
				// unchanged.
				if ((byte) mode == 0) {
					GameEntity last = CityLogic.findLastChild(target);
					GameEntity child = BlockEncoder.getChild0(CityLogic.getChild2(CityLogic.getChildB(rootRef)));
					short cState = CityLogic.getCState(last);
					int intField = BlockEncoder.getIntField(last);
					int e2 = CityLogic.getE2(last);
					// A kind 171 node, int 0 = 32, receives the results of fillMatches. phase
					// becomes 0 when CityLogic.isZero accepts it and 1 otherwise.
					GameEntity matches = new GameEntity(171);
					BlockEncoder.fillMatches(matches, (byte) 4, true, cState, intField, e2, child);
					phase = (short) (CityLogic.isZero(matches) ? 0 : 1);
				}
				break;
			}
		}
	}

	public GameEntity(GameEntity x, byte value, int kind) {
		// Any kind except 57 gives kind 150, with phase taken from value.
		if (kind != 57) {
			BlockEncoder.initNodeArrays((short) (150), 3, 0, -1, 2, 0, 0, -1, this);
			BlockEncoder.linkChild2(x, this);
			phase = value;
			return;
		}
		BlockEncoder.initNodeArrays((short) (57), 3, 0, -1, 4, 0, 0, -1, this);
		BlockEncoder.linkChild2(x, this);
		// phase is set to 15 and then overwritten with 6, so a kind 57 node ends with phase 6.
		phase = 15;
		CityLogic.setIntAt(2, -1, this);
		phase = 6;
		// value 0 gives int 3 = 2000 and int 2 = 2. value 1 gives 5000 and 3; value 2 gives 5000
		// and 4. Any other value leaves int 2 at -1 and int 3 unset.
		switch (value) {
			case 0:
				CityLogic.setIntAt(3, 2000, this);
				CityLogic.setIntAt(2, 2, this);
				break;
			case 1:
			case 2:
				CityLogic.setIntAt(3, 5000, this);
				CityLogic.setIntAt(2, value == 1 ? 3 : 4, this);
				break;
			default:
				break;
		}
	}

	public GameEntity(GameEntity x, byte value, GameEntity first, GameEntity second) {
		// Kind 21 linked to x, with mode 3, phase from value and short array entry 0 = -1.
		BlockEncoder.initNodeArrays((short) (21), 7, 1, 3, 2, 0, 0, -1, this);
		BlockEncoder.linkChild2(x, this);
		mode = 3;
		phase = value;
		((short[]) slots[3])[0] = -1;
		// second goes to slots[5] and first to slots[6].
		slots[5] = second;
		slots[6] = first;
	}

	public GameEntity(GameEntity x, int y, int kind) {
		// Any kind except 138 gives kind 13 through initNode with y. Kind 138 keeps x in slots[5],
		// flag 2 and int 0 = y.
		if (kind != 138) {
			BlockEncoder.initNodeArrays((short) (13), 4, 0, -1, 2, 0, 0, -1, this);
			BlockEncoder.initNode(x, y, this);
			return;
		}
		BlockEncoder.initNodeArrays((short) (138), 6, 0, -1, 1, 0, 0, -1, this);
		slots[5] = x;
		flag = 2;
		CityLogic.setIntAt(0, y, this);
	}

	public GameEntity(GameEntity x, byte value, byte stateValue, int y, boolean active, boolean deferred) {
		// Kind 53 entry: x, value, stateValue, y and active are stored first. Unless deferred, the
		// node is then handed to BlockEncoder.registerEntry or CityLogic.enqueue.
		BlockEncoder.initNodeArrays((short) (53), 2, 0, -1, 1, 0, 0, -1, this);
		slots[1] = x;
		phase = value;
		state = stateValue;
		CityLogic.setIntAt(0, y, this);
		flag = (short) (active ? 1 : 0);
		if (!deferred) {
			// Tests the kind field, not a parameter, so whatever initNodeArrays leaves there
			// decides which of the two calls receives the node.
			if (kind == 53) {
				BlockEncoder.registerEntry(this);
				return;
			}
			CityLogic.enqueue(this);
		}
	}

	public GameEntity(GameEntity x, byte value, int y, int unused) {
		BlockEncoder.initNodeArrays((short) (91), 4, 0, -1, 4, 0, 0, -1, this);
		// Kind 91 always passes true as initReference's fourth argument.
		BlockEncoder.initReference(x, value, y, true, this);
	}

	public GameEntity(GameEntity x, short value, int y, int z, int kind) {
		// Kinds 168, 153 and 90 pass the caller's link values to initLink. Any other kind becomes
		// kind 125, which gets 7 as its second initNodeArrays argument.
		switch (kind) {
			case 168: {
				BlockEncoder.initNodeArrays((short) (168), 5, 0, -1, 2, 2, 0, -1, this);
				BlockEncoder.initLink(x, value, y, z, this);
				break;
			}
			case 153: {
				BlockEncoder.initNodeArrays((short) (153), 5, 0, -1, 2, 2, 0, -1, this);
				BlockEncoder.initLink(x, value, y, z, this);
				break;
			}
			case 90: {
				BlockEncoder.initNodeArrays((short) (90), 5, 0, -1, 3, 2, 0, -1, this);
				BlockEncoder.initLink(x, value, y, z, this);
				break;
			}
			default: {
				BlockEncoder.initNodeArrays((short) (125), 7, 1, 5, 3, 2, 0, -1, this);
				BlockEncoder.initLink(x, value, y, z, this);
				break;
			}
		}
	}
}
