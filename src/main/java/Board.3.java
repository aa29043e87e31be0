import java.io.IOException;
import java.io.InputStream;

public final class Board
{
	public static Node cursor;
	public static boolean enabled = true;
	public static SoundView dial;
	public static simcitysocieties midlet;
	public static Object context;
	public static boolean paused;
	public static Node hoverObject;
	public static Node selection;
	public static Node focusNode;
	public static simcitysocieties host;
	public static short[] scratch;
	public static boolean finished;

	/**
	 * Update the state bits of a slot from a random roll whose
	 * thresholds depend on the slot's lot.
	 *
	 * @param slot the slot to update
	 */
	public static void tickLot(Slot slot)
	{
		BoardLogic.setBit(24, true, slot.assignment);
		short random = BoardLogic.randomShort((short) 1,
											  (short) 100);
		byte screenLot = BoardLogic.positionComponents(slot.lot);
		// The roll starts at 1, so a bound of 0 never passes. Only lot 2 schedules instructions,
		// on rolls of 1 to 20.
		if ((((screenLot == 2) && (random <= 20)) ||
			 ((screenLot == 1) && (random <= 0)) ||
			 ((screenLot == 0) && (random <= 0))))
		{
			Board.scheduleInstructions(slot);
		}

		// Lot 2 passes on rolls of 30 or less, lot 1 on 80 or less, and lot 0 on every roll.
		if ((((screenLot == 2) && (random <= (20 + 10))) ||
			 ((screenLot == 1) && (random <= (0 + 80))) ||
			 ((screenLot == 0) && (random <= (0 + 100)))))
		{
			Node node = BoardLogic.getBuffer(
				Board.getSecondary2(
					Board.getPrimary(
						BoardLogic.getSlot16(
							BoardLogic.getCurrent()))));
			int x = 0;
			Node p = null;
			int leastMemories = -1;

			// start the scan at a random entry
			short memoryIndex = 0;
			if (((short[]) node.slots[4])[2] > 0)
				memoryIndex = BoardLogic.randomShort(
										   (short) 0,
										   (short) (((short[]) node.slots[4])[2] -
													1));
			// The scan keeps the passable entry with the fewest memories and stops early at one
			// with none. The random start offset spreads ties across entries.
			for (int t = 0; (t < ((short[]) node.slots[4])[2]) && (x == 0);
				 t++)
			{
				Node pp = ((Node[][]) node.slots[3])[2][(t + memoryIndex) % ((short[])
																			 node.slots[4])[2]];
				int memories = BoardLogic.getAltValue(2,
													  pp);
				if (Board.isPassable(pp) &&
					((-1 == leastMemories) ?
					 (true) : (memories < leastMemories)))
				{
					p = pp;
					leastMemories = memories;
					if (memories == 0)
						x = 1;
				}
			}
			if (p != null)
				Board.setLevelAt(2,
								 1 + BoardLogic.getAltValue(2, p), p);
			if (p != null)
			{
				BoardLogic.setBit(28, true, slot.assignment);
				Board.adjustValue(1, slot);
			}
		}

		// These bounds are strict. Lot 2 never passes, lot 1 passes on rolls of 1 to 49, and lot 0
		// on 1 to 99.
		if ((((screenLot == 2) && (random < 0)) ||
			 ((screenLot == 1) && (random < 50)) ||
			 ((screenLot == 0) && (random < 100))))
		{
			BoardLogic.setBit(26, true, slot.assignment);
			BoardLogic.setBit(28, true, slot.assignment);
		}
	}

	/**
	 * Process the list of worker slots for an individual pool item,
	 * attempting to assign a target to any unassigned entries. Returns
	 * <code>true</code> if all workers in the slot have been assigned.
	 *
	 * @param node the pool item node
	 * @return <code>true</code> if all workers are assigned
	 */
	private static boolean assignWorkers(Node node)
	{
		boolean result = true;
		for (int index = 0; index < BoardLogic.getValue(3, node); index++)
		{
			boolean deficit;
			Slot slot = ((Slot[])
						 node.slots[1])[index];
			// worker not yet assigned
			if (slot.target == null)
			{
				if ((slot.pending != null) ||
					(BoardLogic.isBitSet(25, slot.assignment)))
				{
					Node p = null;
					Node city = BoardLogic.getBuffer(
						BoardLogic.getSharedChild());

					// start the scan at a random entry
					short memoryIndex = 0;
					if (((short[]) city.slots[4])[0] > 0)
						memoryIndex = BoardLogic.randomShort(
												  (short) 0,
												  (short) (((short[]) city.slots[
														   4])[0] - 1));
					// The scan keeps the last passable entry in scan order that has spare capacity
					// (score minus second counter above 0). It stops early at one whose status
					// code is 0.
					for (int t = 0,
						 x = 0; (t < ((short[]) city.slots[4])[0]) && (x == 0); t++)
					{
						Node pp = ((Node[][]) city.slots[3])[0][(t + memoryIndex) % ((short[])
																					 city.slots[4])[0]];
						int memories = Board.getStatusCode(pp);
						int availableMemories = 0;
						if (Board.isPassable(pp))
							availableMemories = BoardLogic.getScore(
								pp) -
								Board.getSecondCounter(
									pp);
						if (availableMemories > 0)
						{
							p = pp;
							if (memories == 0)
								x = 1;
						}
					}
					if (p != null)
						Board.setLevelAt(1,
										 1 +
										 BoardLogic.getAltValue(1, p), p);
					slot.target = p;
					// A deficit arises only for a slot that was pending or had bit 25 set and
					// found no target. Slots that are assigned or idle never make the result
					// false.
					deficit = slot.target == null;
					if (deficit)
						Board.clampToTwo(slot);
				}
				else
				{
					deficit = false;
				}
			}
			else
			{
				deficit = false;
			}

			if (deficit)
				result = false;
		}
		return result;
	}

	public static void layoutRow(Node node, int pageCount, int windowHeight,
								 boolean flag)
	{
		Node debugNode = BoardLogic.getNthChild(0, node);
		Node hiddenNode = BoardLogic.getNthChild(1, node);
		Node downNode = BoardLogic.getNthChild(0, hiddenNode);
		Node upNode = BoardLogic.getNthChild(1, hiddenNode);

		short w = BoardLogic.getWidthValue(node);
		short h = Board.getY(node);
		short h2 = Board.getY(upNode);
		short hhh = Board.getY(hiddenNode);
		short w2 = BoardLogic.getWidthValue(Board.getChild(0,
															   node));

		int spaceAvailable = (h - windowHeight) - hhh;

		node.slots[7] = downNode;
		node.slots[8] = upNode;
		node.slots[9] = debugNode;

		int r = 0;
		for (int row = 0; row < Board.getScoreAt(1, node); row++)
		{
			Node r_node = Board.getChild(row,
											 node);
			if (Board.getShortAt(5,
									 r_node) != 0)
				r++;
		}

		int childHeight = Board.getY(Board.getChild(0,
													   node)) + pageCount;
		// childHeight must not be 0. When fewer whole rows fit than rows with a nonzero short 5,
		// the space is cut to whole rows. Example: 100 of space at height 30 holds 3 rows, so 90
		// is kept.
		boolean partialPage = (spaceAvailable / childHeight) < r;

		// Centres the up node, h2 tall, within 11 units.
		int offset = ((11 - h2) / 2);

		if (partialPage)
		{
			spaceAvailable = (spaceAvailable / childHeight) * childHeight;

			BoardLogic.setPosition(Board.getSize(
										   hiddenNode), (short) ((h - hhh) - offset),
										   hiddenNode);
		}

		BoardLogic.setExtent((short) w2,
								 (short) (spaceAvailable - pageCount),
								 debugNode);
		BoardLogic.setPosition((short) ((w - w2) / 2), (short) (windowHeight),
								   debugNode);

		int depth = 0;
		for (int row = 0,
			 numChildren = Board.getScoreAt(1, node);
			 row < numChildren; row++, depth += childHeight)
		{
			Node r_node =
				Board.getChild(row, node);

			BoardLogic.setPosition((short) 0, (short) depth, r_node);
			Board.propagateUp(debugNode, r_node);
		}

		BoardLogic.finishLayout(node);
	}

	/**
	 * Append each qualifying entry of the current table to the end of
	 * the short list held by the node, growing the list as needed.
	 *
	 * @param node the node holding the list
	 * @param array the category an entry must match
	 * @param flag take entries in the same group as the value instead
	 * @param value the reference value used when flag is set
	 * @param x2 not used
	 */
	public static void insertSorted(Node node, byte array, boolean flag,
									short value,
									Node x2)
	{
		Node tmpshort = BoardLogic.getMainBuffer(
			BoardLogic.getSlot16(
				BoardLogic.getCurrent()));
		for (int i = 0; i < 15; i++)
		{
			short tmp = (short) ((int[]) ((Node) tmpshort.slots[0]).slots[
				1])[i];
			// Without flag, only entries in the given category are taken. With flag, the category
			// is ignored, and entries are taken that differ from value but share its findValue
			// group.
			if ((!Board.matchesCategory(tmp, array, tmpshort)) || (flag))
			{
				if (!flag)
					continue;
				Node x3 = BoardLogic.getMainBuffer(
					BoardLogic.getSlot16(
						BoardLogic.getCurrent()));
				if ((value == tmp) ||
					((Board.findValue(value, x3) !=
					  Board.findValue(tmp, x3))))
					continue;
			}
			int start = BoardLogic.getValue(1, node);
			if ((start < 0) || (start > BoardLogic.getValue(1,
													 node)))
				continue;
			int newLength = BoardLogic.getValue(1,
												node) + 1;
			// Grows by at least the step held in value 0. Example: capacity 10, length 10, step 4
			// gives 11, which is raised to 14.
			if (BoardLogic.getScore(node) < newLength)
			{
				if ((newLength - BoardLogic.getScore(node)) <
					BoardLogic.getValue(0, node))
					newLength = (BoardLogic.getScore(node) +
									 BoardLogic.getValue(0, node));
				short[] clone = new short[newLength];
				for (int x = 0; x < BoardLogic.getValue(1, node);
					 x++)
					clone[x] = ((short[])
								node.slots[1])[x];
				// assign clone to the node
				node.slots[1] = clone;
			}
			// move the entries up
			for (int x = BoardLogic.getValue(1, node);
				 x > start; x--)
				((short[])
				 node.slots[1])[x] = ((short[])
									  node.slots[1])[x - 1];
			// increase the length
			BoardLogic.setValue(1,
				 BoardLogic.getValue(1, node) + 1, node);
			// fill in the element within the list
			((short[])
			 node.slots[1])[start] = tmp;
		}
	}

	private static void drawLayer(Node node, Node child)
	{
		// The node is shifted by the child's offset for the draw and shifted back at the end, so
		// its position is unchanged on return.
		short dx = (short) (child.x -
							Board.getShortAt(3, child));
		short dy = (short) (child.y -
							Board.getShortAt(4, child));
		Board.moveBy((short) dx,
						 (short) dy, node);
		if (Board.getShortAt(1,
								 child) != 0)
		{
			// clip to the intersection of both bounds
			short ax1 = (short) (node.x -
								 BoardLogic.getHeightValue(node));
			short ay1 = (short) (node.y -
								 Board.getSize2(
									 node));
			short aw = Board.getShortAt(0, node);
			short ah = node.mode;
			// The bounds are inclusive. Example: 0..99 against 50..149 leaves 50..99, a width of
			// 50.
			int ax2 = ax1 + aw - 1;
			int ay2 = ay1 + ah - 1;
			short bx1 = Board.getShortAt(3,
											 child);
			short by1 = Board.getShortAt(4,
											 child);
			int bx2 = bx1 + Board.getShortAt(0, child) - 1;
			int by2 = by1 + child.mode - 1;

			if (ax1 > bx1)
				bx1 = ax1;
			if (ay1 > by1)
				by1 = ay1;
			if (ax2 < bx2)
				bx2 = ax2;
			if (ay2 < by2)
				by2 = ay2;
			short width = (short) (bx2 - bx1 + 1);
			short height = (short) (by2 - by1 + 1);
			// When the bounds do not overlap, the child is not drawn at all.
			if ((width > 0) && (height > 0))
			{
				// set the clip
				Board.placeNode((short)
									bx1, (short) by1, (short) width,
									(short) height,
									node);

				BoardLogic.notifyChildren(node, child);

				// reset the clip
				Board.placeNode((short)
									ax1, (short) ay1,
									aw,
									ah,
									node);
			}
		}
		else
		{
			BoardLogic.notifyChildren(node, child);
		}
		Board.moveBy((short) -dx,
						 (short) -dy, node);
	}

	private static void updateCategory(short component, Node node)
	{
		int offset = 7;
		short field = component;
		Node tmpShort = BoardLogic.getMainBuffer(
			BoardLogic.getSlot16(
				BoardLogic.getCurrent()));
		if (((Board.matchesCategory(field,
							(byte) 1,
							tmpShort)) &&
			 Board.hasEffect(field,
							  tmpShort)))
		{
			byte effect = (byte) BoardLogic.clampValue(
				field, tmpShort);
			int spin;
			switch (effect)
			{
				case 1:
					spin = 0;
					break;
				case 2:
				case 3:
					spin = 1;
					break;
				default:
					spin = -1;
			}
			BoardLogic.applyFrameState(
				spin, (Node) node.slots[12]);
		}
		else
		{
			int number = BoardLogic.clampValue(field, tmpShort);
			int image;
			Node current = ((Node)
							node.slots[12]);
			// Values of 5 and up map to 7, 3..4 to 6, 1..2 to 5, -2..0 to 2, -4..-3 to 3, and
			// anything lower to 4.
			if (number >= 5)
			{
				image = 7;
			}
			else if (number >= 3)
			{
				image = 6;
			}
			else if (number >= 1)
			{
				image = 5;
			}
			else if (number >= -2)
			{
				image = 2;
			}
			else if (number >= -4)
			{
				image = 3;
			}
			else
			{
				image = 4;
			}

			BoardLogic.applyFrameState(image, current);
		}

		int z = 0;
		// Reads cells 7 to 11. Each nonzero level takes the next display position.
		for (int category = 0; category < 5; category++)
		{
			// update the level information
			int level = BoardLogic.getCell(
				field, offset + (byte) category,
				tmpShort);
			if (level != 0)
				BoardLogic.updateLevel(
					z++, (byte) category, level, node);
		}

		// Fills the unused positions up to 3 with category 6 at level 0.
		while (z < 3)
			BoardLogic.updateLevel(z++, (byte) 6, 0, node);

		Node pos = ((Node)
					node.slots[25]);
		Board.setEnabledPanel(
			Board.getShortAt(7, pos), pos);
		BoardLogic.setFrame(
			Board.getShortAt(8, pos), pos);
		BoardLogic.vibrate2(1000, pos);
	}

	public static boolean isEnclosed(Node node)
	{
		Node tmpLastHrefs = (Node) node.slots[1];
		int x = BoardLogic.getValue(0, node);
		int y = BoardLogic.getValue(1, node);
		int ok = 0;
		int size = Board.getPageCount(node);
		check:
		{
			for (int offset = 0; offset < size; offset++)
			{
				// The square covers x-size+1..x and y-size+1..y. These tests look at the columns
				// and rows just outside it. A size of 0 returns false.
				if (BoardLogic.isInRange(x + 1, y - offset, tmpLastHrefs) || BoardLogic.isInRange(x - size, y - offset, tmpLastHrefs))
				{
					ok = 1;
					break check;
				}
			}
			for (int j = 0; j < size; j++)
			{
				if (BoardLogic.isInRange(x - j, y + 1, tmpLastHrefs) || BoardLogic.isInRange(x - j, y - size, tmpLastHrefs))
				{
					ok = 1;
					break check;
				}
			}
			ok = 0;
		}
		if (ok != 0)
		{
			for (int i = 0; i < size; i++)
			{
				for (int j = 0; j < size; j++)
				{
					int dx = x - j;
					int dy = y - i;
					// Every cell must lie in the region, be out of range, not be tile type 30, and
					// be flagged. The flags are kept row-major, 96 cells per row.
					boolean enclosed = ((Board.isInRegion(dx, dy)) &&
										!(BoardLogic.isInRange(dx, dy, tmpLastHrefs)) &&
										!(BoardLogic.isTileType30(dx, dy, tmpLastHrefs)) &&
										(((boolean[])
										  tmpLastHrefs.slots[1])[dx + (dy * 96)] !=
										 false));

					if (!enclosed)
						return false;
				}

			}

			return true;
		}
		return false;
	}

	public static Node pickNextSlot(int x, Node node)
	{
		node.mode = 0;
		Board.setIntAt(0, 0, node);
		int total = 0;
		for (int space = 0; space < 3; space++)
			total += ((short[]) node.slots[4])[(byte) space];
		if (total > 0)
		{
			Board.setIntAt(0,
								BoardLogic.getCount(0, node) + x, node);
			// The loop ends only because total is positive. It walks x entries forward across the
			// three counted lists, skipping empty ones and wrapping from list 2 back to list 0.
			// Example: counts {2, 0, 3} and x = 4 give 4-2 = 2 in list 1, then list 2 index 2.
			while (BoardLogic.getCount(0, node) >=
				   ((short[]) node.slots[4])[(byte) node.mode])
			{
				Board.setIntAt(0,
									BoardLogic.getCount(
										0, node) -
									((short[]) node.slots[4])[
										(byte) node.mode],
									node);
				node.mode = (byte) ((byte) node.mode + 1);
				if (3 <= (byte) node.mode)
					node.mode = (byte) 0;
			}

			Object o = null;
		}
		return ((Node[][])
				node.slots[3])[(byte) node.mode][BoardLogic.getCount(0, node)];
	}

	private static void releaseChildren2(Node node)
	{
		switch (node.kind)
		{
			case (short) 80:
			case (short) 32:
			case (short) 87:
			case (short) 104:
			case (short) 125:
			case (short) 50:
				break;

			case 122:
				BoardLogic.setSlot22(
					-97,
					(Node) node.slots[14]);
				break;

			case (short) 128:
				if (node.slots[7] != null)
					Board.releaseResources2(
						(Node) node.slots[7]);
				break;

			case (short) 147:
				Board.releaseResources2(
					(Node) node.slots[12]);
				Board.releaseResources2(
					(Node) node.slots[11]);
				Board.finishIfActive(false, (Node) node.slots[18]);
				Board.refreshNode(
					(Node) node.slots[13]);
				if (node.slots[7] != null)
					Board.releaseResources2(
						(Node) node.slots[7]);
				break;

			// Any kind not listed releases the current scene instead of its own children.
			default:
				Board.releaseResources2(
					BoardLogic.getScene(
						BoardLogic.getCurrent()));
				break;
		}
	}

	private static void initComponent(Node node, Node x)
	{
		BoardLogic.copyStyle(node, x);

		// The reads must stay in this order to match the stream: two type-8 nodes, a type-6 node,
		// two flags, two counts, then the children.
		Node y = (Node) Board.readNode(
			(byte) 8, true, false,
			node);
		x.slots[7] = y;

		y = (Node) Board.readNode(
			(byte) 8, true, false,
			node);
		x.slots[8] = y;

		y = (Node) Board.readNode(
			(byte) 6, true, false,
			node);
		x.slots[9] = y;

		Board.setShortAt(5,
							 (short) (Board.hasValue(node) ? 1 : 0),
							 x);
		Board.setShortAt(6,
							 (short) (Board.hasValue(node) ? 1 : 0),
							 x);
		Board.setScoreAt(1,
								BoardLogic.readInt(node), x);
		Board.setScoreAt(0,
								BoardLogic.readInt(node), x);
		// The array is sized from the second count, but the loop fills as many entries as the
		// first count, so the first must not exceed the second.
		Node[] z = new Node[Board.getScoreAt(0,
											  x)];
		x.slots[6] = z;

		for (int child = 0; child < Board.getScoreAt(1,
												  x); child++)
		{
			y = (Node) Board.readNode((byte) -60, true, false,
									   node);
			((Node[])
			 x.slots[6])[child] = y;
		}

		BoardLogic.finishLayout(x);
	}

	public static void linkNode(Node node, Node x)
	{
		// remove any node occupying the cells of the new one
		for (int dx = 0; dx < Board.getOffset(node); dx++)
		{
			for (int dy = 0; dy < Board.getOffset(node); dy++)
			{
				int x2 = Board.getX(node) - dx;
				int y2 = BoardLogic.getFirstChildOffset(node) -
						 dy;
				Node foundNode = Board.findNodeAt(
					x2, y2, x);
				if (foundNode != null)
				{
					Board.removeFromList(
						foundNode, (Node) x.slots[3]);
					BoardLogic.removeNode(foundNode);
				}
			}
		}

		// insert the node into the list ordered by sort key
		Node prev = (Node) x.slots[6];
		Node cur = (Node) prev.slots[0];
		int v = BoardLogic.getSortKey(node);
		// Inserts after the last node whose key is equal or smaller, so equal keys keep their
		// insertion order. The walk starts at the head held in slots[6].
		for (; (cur != null) &&
			 (v >= BoardLogic.getSortKey(cur)); cur = (Node) cur.slots[0])
			prev = cur;
		prev.slots[0] = node;
		node.slots[1] = prev;
		if (cur != null)
		{
			cur.slots[1] = node;
			node.slots[0] = cur;
		}

		if ((byte) node.y != 2)
		{
			for (int dx = 0; dx < Board.getOffset(node); dx++)
			{
				for (int dy = 0; dy < Board.getOffset(node); dy++)
				{
					// dx and dy are swapped compared with the first loop, but over a square the
					// same cells are cleared.
					int x2 = Board.getX(node) - dy;
					int y2 = BoardLogic.getFirstChildOffset(node) -
							 dx;
					BoardLogic.setCell(x2, y2, false, x);
				}
			}
		}

		// mark the list as changed
		x.flag = 1;
	}

	private static void removeItems(int length, Node node)
	{
		for (int t = 0; t < length; t++)
		{
			// Needs at least one live slot on every pass, so length must not exceed value 3.
			int cur = BoardLogic.randomShort(
				(short) 0,
				(short) (BoardLogic.getValue(3, node) - 1));
			Slot slot = ((Slot[])
						 node.slots[1])[cur];
			if (slot.pending != null)
				Board.removeTail(slot);
			boolean free = (slot.target == null);
			if (!free)
				BoardLogic.releaseItem(slot);
			((Slot[])
			 node.slots[1])[cur] = null;
			BoardLogic.setValue(3,
								   (BoardLogic.getValue(3, node) - 1),
								   node);
			// Shifts the later slots down one and puts a fresh Slot in the freed last position, so
			// the array has no null gaps.
			for (int x = cur; x < BoardLogic.getValue(3, node); x++)
			{
				((Slot[])
				 node.slots[1])[x] = ((Slot[])
									  node.slots[1])[x + 1];
			}
			((Slot[])
			 node.slots[1])[BoardLogic.getValue(3, node)] = (new Slot());
			if ((cur + 1) >= BoardLogic.getValue(
					0, node))
				BoardLogic.setValue(0,
									   (BoardLogic.getValue(0, node) - 1),
									   node);
		}
	}

	public static boolean hasPending(int bottom, Node node)
	{
		switch (node.kind)
		{
			case 7:
			case 49:
			case 79:
			case 120:
				if (BoardLogic.isRunning(node) &&
					Board.hasValidChild(
						node))
				{
					return true;
				}

				return false;

			case 50:
			case 104:
			case 125:
				return false;

			case 90:
				// pending if any child is pending
				for (int index = 0; index < BoardLogic.getValue(0, node); index++)
				{
					if (Board.hasPending(bottom,
										 ((Node[]) node.slots[1])[index]))
						return true;
				}
				return false;

			case 107:
				return true;

			case 121:
			case 150:
				switch (bottom)
				{
					// Bottom values 6 and 5 are consumed here by clearing the matching child's
					// flag.
					case 6:
						BoardLogic.setFlag(false, (Node) node.slots[3]);
						return true;
					case 5:
						BoardLogic.setFlag(false, (Node) node.slots[4]);
						return true;
					default:
						return false;
				}

			case 147:
				if (Board.hasPending(bottom,
									 (Node) node.slots[15]))
					return true;
				// When nothing under slots[15] is pending, this also sets flag 5 on the owner's
				// root before returning false.
				Board.getRoot(Board.getOwner((Node) node.slots[14])).flag = 5;
				return false;

			default:
				return false;
		}
	}

	public static byte readByte(Node node)
	{
		if (node.kind == (short) 114)
		{
			// Kind 114 only forwards to the reader it wraps.
			return readByte((Node) node.slots[2]);
		}
		else if (node.kind == (short) 31)
		{
			byte[] bytes = ((byte[]) node.slots[1]);
			// Kinds 31 and 63 read from an in-memory array, using value 2 and value 1 as their
			// cursors.
			int index = BoardLogic.getValue(2, node);
			BoardLogic.setValue(2, index + 1, node);
			return bytes[index];
		}
		else if (node.kind == (short) 63)
		{
			byte[] bytes = ((byte[]) node.slots[1]);
			int index = BoardLogic.getValue(1, node);
			BoardLogic.setValue(1, index + 1, node);
			return bytes[index];
		}
		else
		{
			// open the next resource when the current one is used up
			if (BoardLogic.getValue(
					2, node) >= BoardLogic.getValue(
					4, node))
			{
				BoardLogic.closeStream(node);
				BoardLogic.setValue(0,
									   (BoardLogic.getValue(0,
															node) + 1),
									   node);
				BoardLogic.loadResource(
					BoardLogic.getValue(
						0, node), node);
			}

			// get a byte from the input stream
			byte[] temp = ((byte[])
						   node.slots[1]);
			try
			{
				int count;
				// Retries while read returns 0 bytes.
				do
				{
					count = ((InputStream)
							 node.slots[3]).read(temp, 0, 1);
				}
				while (count == 0);
				if (count < 0)
				{
					throw new IOException();
				}
			}
			catch (Exception exception)
			{}

			// count the byte read from the stream
			BoardLogic.setValue(2,
								   (BoardLogic.getValue(2, node) + 1),
								   node);
			return temp[0];
		}
	}

	/**
	 * Resize the first element of the node to fit its content.
	 */
	public static void recalcLimits(Node node)
	{
		Node etc = (Node) getElement(
			1, (Node) node.slots[4]);

		boolean noFlags = false;
		int counter;
		if (((Node) node.slots[11]).flag != 0)
		{
			// The bottom edge ends up at this row: 117, 100 or 73, depending on the flags.
			counter = 100 + 17;
		}
		else if (BoardLogic.hasFlagFive(
			(Node) node.slots[11]))
		{
			counter = 100;
			BoardLogic.switchState(true,
									(Node) node.slots[13]);
		}
		else
		{
			counter = 73;
			BoardLogic.switchState(false,
									(Node) node.slots[13]);
			noFlags = true;
		}

		short end;
		end = computeEnd(etc);
		BoardLogic.setFlagSix(
			true, BoardLogic.getCurrent());
		// The width makes the right edge land on end inclusive. Example: x 10 and end 59 give a
		// width of 50.
		Board.setShortAt(0, (short) (end + 1 - etc.x),
							 etc);
		// Example: y 20 and a counter of 100 give a height of 81.
		etc.mode = (short) ((short) counter + 1 - etc.y);

		BoardLogic.checkDirty(etc);
		BoardLogic.setFlagSix(
			true, BoardLogic.getCurrent());
		if (noFlags)
			Board.updateSelection(false,
									  node);
	}

	/**
	 * Release the resources held by the node.
	 */
	public static void releaseResources2(Node node)
	{
		switch (node.kind)
		{
			// free the child node/subtree
			case 110:
				releaseResources2(
					(Node) node.slots[1]);
				break;

			// free the child node
			case 138:
				if (node.flag == 0)
					releaseResources2(
						(Node) node.slots[1]);
				break;

			case 124:
				if ((Node) node.slots[15] != null)
					finishIfActive(
						true, (Node) node.slots[15]);
				break;

			case 6:
				Board.finishIfActive(false, (Node) node.slots[14]);
				break;

			case 121:
				if ((Node) node.slots[8] != null)
					Board.finishIfActive(
						false, (Node) node.slots[8]);
				break;

			case 150:
				break;

			default:
				Board.setEnabled(false, (Node) node.slots[3]);
				Board.setEnabled(false, (Node) node.slots[5]);
				Board.finishIfActive(false, (Node) node.slots[7]);
				Board.finishIfActive(false, (Node) node.slots[8]);
		}
	}

	/**
	 * Apply the pending changes of the node, if there are any.
	 *
	 * @param node the node
	 */
	public static void refreshWorker(Node node)
	{
		// Acts only on kind 122 while the current node's state is 1.
		if (node.kind != (short) 122)
		{
			return;
		}
		else if (BoardLogic.getState((Node) BoardLogic.getCurrent()
														.slots[10]) != 1)
		{
			return;
		}
		else
		{
			Node changes = ((Node)
							((Node)
							 node.slots[10]).slots[1]);
			if (BoardLogic.getState(changes) != 0)
			{
				Node ptr = BoardLogic.getSlot22(node);
				writeNode(activateCell(0, changes), ptr);
				Board.applyConnection(
					BoardLogic.getSlot16(node));
				if (BoardLogic.hasPendingChange(changes))
				{
					// Cursors are set to 4 before the kind-63 buffer is made. readByte uses value
					// 1 as that kind's cursor.
					BoardLogic.setValue(2,
										   4, changes);
					BoardLogic.setValue(1,
										   4, changes);
					Node buffer = new Node((Node) changes.slots[4], (byte) 1,
												  Board.getPageCount(
													  changes), 63);
					changes.slots[3] = buffer;
					BoardLogic.tick(0, 0, (Node) changes.slots[1]);
				}
				else
				{
					BoardLogic.setValue(2, 3, changes);
				}
				return;
			}
		}
		return;
	}

	/**
	 * Initialize the node.
	 */
	public static void initialize(Node node)
	{
		BoardLogic.markActive(node);
		Board.setShortAt(2, (short) -1, node);

		// scratch buffer
		node.slots[9] = (new short[26]);

		Board.setShortAt(6, (short) 1, node);
		Board.setScoreAt(1, 0, node);

		Board.setShortAt(8, (short) 1, node);
		Board.setShortAt(9, (short) 0, node);

		Node data = new Node(
			132);
		node.slots[8] = data;
		// cursor and hoverObject must already be set. hoverObject.slots[1] must hold at least four
		// bounds.
		cursor.slots[1] =
			node;
		node.slots[6] = node;

		short[] bounds = (short[]) hoverObject
								.slots[1];
		Board.initBounds(bounds[0], bounds[1], bounds[2], bounds[3], node);

		Board.setSlot(22, 6,
							   node);
		Board.setSlot(23, 6, node);
		Board.setSlot(20, 5, node);
		Board.setSlot(24, 5, node);
		Board.setSlot(25, 6, node);
	}

	public static void setEnabled(boolean flag, Node node)
	{
		switch (node.kind)
		{
			case 34:
				Node instruction = (Node)
								   getElement(
									   0, (Node) ((Node)
												  node.slots[0]).slots[1]);
				// Disabling detaches the instruction by propagating it to null.
				if (flag)
					Board.propagateUp(
						BoardLogic.getCurrent(), instruction);
				else
					Board.propagateUp(null, instruction);
				node.flag = (short) (flag ? 1 : 0);
				break;

			case 124:
				Board.setEnabled(flag,
									 (Node) node.slots[14]);
				break;

			default:
				// Does nothing when the state is unchanged. Otherwise it marks the current node
				// with flag six.
				if (node.flag != (flag ? 1 : 0))
				{
					node.flag = (short) (flag ? 1 : 0);
					if ((node.kind == 4) &&
						(BoardLogic.isEnabled(node)) &&
						(getShortAt(1, node) != 0))
					{
						BoardLogic.setFlagSix(
							true, BoardLogic.getCurrent());
					}
					BoardLogic.setFlagSix(
						true, BoardLogic.getCurrent());
				}
				break;
		}
	}
}
