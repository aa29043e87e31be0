import java.util.Vector;

/**
 * Static board state, plus per-kind teardown (resetFields) and per-tick update (updateState) for
 * nodes, dispatched on Node.kind.
 */
public final class Board {
	
	public static Node cursor;
	public static boolean enabled = true;
	public static Renderer renderer;
	public static simcitysocieties city;
	public static boolean dirty;
	public static Node hoverObject;
	public static Node cursorSprite;
	public static Node focusObject;
	public static simcitysocieties canvas;
	public static short[] levelCounts;
	public static Vector listeners;
	
	// Drops the references a node holds, depending on its kind.
	public static void resetFields(Node pageNode) {
		Node flowPanel;
		// Recursive cases (52, 18, 67) pass their child slot without a null check, so those slots
		// must be set. Cases 70, 89, 144 and 147 check for null first.
		switch (pageNode.kind) {
			case 6: {
				pageNode.slots[11] = null;
				pageNode.slots[8] = null;
				pageNode.slots[12] = null;
				// Slot 14 is released before it is cleared; clearing it first would lose the only
				// reference passed to releaseSubtree.
				if ((Node) pageNode.slots[14] != null) {
					releaseSubtree((Node) pageNode.slots[14]);
					pageNode.slots[14] = null;
				}
				if ((Node) pageNode.slots[13] != null) {
					propagateUp((Node) null, (Node) pageNode.slots[13]);
					pageNode.slots[13] = null;
				}
				// The array in slot 9 must exist. Only its elements are cleared, and the array
				// itself is kept.
				for (int i = 0; i < ((Node[]) pageNode.slots[9]).length; i++) {
					((Node[]) pageNode.slots[9])[i] = null;
				}
				if ((Node) pageNode.slots[6] != null) {
					// The panel is fetched from the current node each time rather than cached, and
					// applied before slots 6 and 7 are cleared.
					flowPanel = BoardLogic.getSlot15(BoardLogic.getCurrent());
					applyIfNonNull((Node) pageNode.slots[6], flowPanel);
				}
				pageNode.slots[7] = null;
				pageNode.slots[6] = null;
				break;
			}
			case 14: {
				for (int i = 0; i < ((Node[]) pageNode.slots[12]).length; i++) {
					((Node[]) pageNode.slots[12])[i] = null;
				}
				unloadSprites(pageNode);
				break;
			}
			case 16: {
				disposeNode(pageNode);
				break;
			}
			case 17: {
				for (int i = 0; i < ((Node[]) pageNode.slots[1]).length; i++) {
					((Node[]) pageNode.slots[1])[i] = null;
				}
				pageNode.slots[0] = null;
				flowPanel = BoardLogic.getSlot15(BoardLogic.getCurrent());
				// Slot 2 is passed without a null check here, unlike in cases 6, 167 and 112.
				applyIfNonNull((Node) pageNode.slots[2], flowPanel);
				pageNode.slots[3] = null;
				pageNode.slots[2] = null;
				break;
			}
			case 42: {
				if ((Node) pageNode.slots[3] != null) {
					propagateUp((Node) null, (Node) pageNode.slots[3]);
				}
				// Slot 3 is cleared whether or not it was set.
				pageNode.slots[3] = null;
				pageNode.slots[2] = null;
				flowPanel = BoardLogic.getSlot15(BoardLogic.getCurrent());
				applyIfNonNull((Node) pageNode.slots[1], flowPanel);
				pageNode.slots[1] = null;
				break;
			}
			case 52: {
				resetFields((Node) pageNode.slots[6]);
				resetFields((Node) pageNode.slots[10]);
				resetFields((Node) pageNode.slots[8]);
				pageNode.slots[17] = null;
				pageNode.slots[13] = null;
				pageNode.slots[14] = null;
				pageNode.slots[16] = null;
				pageNode.slots[15] = null;
				flowPanel = BoardLogic.getSlot15(BoardLogic.getCurrent());
				applyIfNonNull((Node) pageNode.slots[11], flowPanel);
				pageNode.slots[12] = null;
				pageNode.slots[11] = null;
				pageNode.slots[9] = null;
				BoardLogic.setParent((Node) null, (Node) pageNode.slots[7]);
				break;
			}
			case 18: {
				resetFields((Node) pageNode.slots[1]);
				break;
			}
			case 57: {
				for (int i = 0; i < ((Cell[]) pageNode.slots[4]).length; i++) {
					((Cell[]) pageNode.slots[4])[i] = null;
				}
				// Five rules fix the number of hires this tick. Room is 500 minus the current
				// count, capped by free capacity across passable members of group 0.
				flowPanel = BoardLogic.getSlot15(BoardLogic.getCurrent());
				applyIfNonNull((Node) pageNode.slots[7], flowPanel);
				pageNode.slots[7] = null;
				pageNode.slots[8] = null;
				pageNode.slots[9] = null;
				pageNode.slots[6] = null;
				// The node itself is propagated and then released, in that order, after its own
				// slots are cleared.
				propagateUp((Node) null, pageNode);
				releaseSubtree(pageNode);
				break;
			}
			case 67: {
				resetFields((Node) pageNode.slots[6]);
				break;
			}
			case 32: {
				BoardLogic.releaseLinks(pageNode);
				break;
			}
			case 124: {
				pageNode.slots[7] = null;
				for (int i = 0; i < ((Node[]) pageNode.slots[10]).length; i++) {
					((Node[]) pageNode.slots[10])[i] = null;
				}
				for (int i = 0; i < ((Node[]) pageNode.slots[13]).length; i++) {
					((Node[]) pageNode.slots[13])[i] = null;
				}
				for (int i = 0; i < ((Node[]) pageNode.slots[9]).length; i++) {
					((Node[]) pageNode.slots[9])[i] = null;
				}
				pageNode.slots[8] = null;
				pageNode.slots[12] = null;
				flowPanel = BoardLogic.getSlot15(BoardLogic.getCurrent());
				applyIfNonNull((Node) pageNode.slots[11], flowPanel);
				pageNode.slots[11] = null;
				if ((Node) pageNode.slots[15] != null) {
					releaseSubtree((Node) pageNode.slots[15]);
					pageNode.slots[15] = null;
				}
				pageNode.slots[14] = null;
				break;
			}
			case 160:
			case 54:
			case 82:
			case 131: {
				propagateUp((Node) null, pageNode);
				break;
			}
			case 69: {
				if (getScoreAt(1, (Node) pageNode.slots[18]) > 0) {
					BoardLogic.unsetFlag(0, (Node) pageNode.slots[18]);
				}
				pageNode.slots[18] = null;
				BoardLogic.epilogue((Node) null, (Node) pageNode.slots[25]);
				pageNode.slots[25] = null;
				pageNode.slots[27] = null;
				pageNode.slots[29] = null;
				pageNode.slots[28] = null;
				pageNode.slots[20] = null;
				pageNode.slots[12] = null;
				for (int i = 0; i < ((Node[]) pageNode.slots[30]).length; i++) {
					((Node[]) pageNode.slots[30])[i] = null;
				}
				for (int i = 0; i < ((Node[]) pageNode.slots[15]).length; i++) {
					((Node[]) pageNode.slots[15])[i] = null;
				}
				for (int i = 0; i < ((Node[]) pageNode.slots[14]).length; i++) {
					((Node[]) pageNode.slots[14])[i] = null;
				}
				for (int i = 0; i < ((Node[]) pageNode.slots[26]).length; i++) {
					((Node[]) pageNode.slots[26])[i] = null;
				}
				pageNode.slots[21] = null;
				pageNode.slots[22] = null;
				pageNode.slots[23] = null;
				pageNode.slots[13] = null;
				flowPanel = BoardLogic.getSlot15(BoardLogic.getCurrent());
				applyIfNonNull((Node) pageNode.slots[16], flowPanel);
				pageNode.slots[17] = null;
				pageNode.slots[16] = null;
				unloadSprites(pageNode);
				break;
			}
			case 96: 
			case 24:
			case 108:
			case 37:
			case 44: {
				pageNode.slots[7] = null;
				disposeNode(pageNode);
				// Shared teardown for five kinds; only kind 37 also clears slot 10.
				if (pageNode.kind == 37) {
					pageNode.slots[10] = null;
				}
				break;
			}
			case 121: {
				if ((Node) pageNode.slots[8] != null) {
					releaseSubtree((Node) pageNode.slots[8]);
					pageNode.slots[8] = null;
				}
				BoardLogic.detachLinks(pageNode);
				break;
			}
			case 114: {
				// An attached node is taken out of the cursor's list and its slot 4 is left alone.
				// A detached one has slot 4 cleared. Both end with flag 0.
				if (BoardLogic.isAttached(pageNode)) {
					((Vector) cursor.slots[4]).removeElement(pageNode);
					pageNode.flag = 0;
				} else {
					pageNode.slots[4] = null;
					pageNode.flag = 0;
				}
				break;
			}
			case 150: {
				BoardLogic.detachLinks(pageNode);
				break;
			}
			case 73: {
				releaseResources(pageNode);
				propagateUp((Node) null, pageNode);
				break;
			}
			case 76: {
				if ((Node) pageNode.slots[13] != null) {
					setEnabled(false, (Node) pageNode.slots[13]);
				}
				releaseBuffer(pageNode);
				break;
			}
			case 155: {
				pageNode.slots[14] = null;
				pageNode.slots[13] = null;
				unloadSprites(pageNode);
				break;
			}
			case 125: 
			case 50:
			case 104: {
				BoardLogic.releaseLinks(pageNode);
				// These three kinds also set slot 25 of the current node to 6 after releasing
				// links.
				setSlot(25, 6, BoardLogic.getCurrent());
				break;
			}
			case 128: {
				pageNode.slots[7] = null;
				BoardLogic.releaseLinks(pageNode);
				break;
			}
			case 87: {
				BoardLogic.releaseBuffer(pageNode);
				break;
			}
			case 105:
			// These kinds hold nothing to release.
			case 94: {
				break;
			}
			case 142: {
				pageNode.slots[10] = null;
				pageNode.slots[9] = null;
				releaseBuffer(pageNode);
				break;
			}
			case 70: {
				// Both arrays must hold at least 4 entries; only the first 4 are visited.
				for (int i = 0; i < 4; i++) {
					Node n = ((Node[]) pageNode.slots[0])[i];
					if (n != null) {
						resetFields(n);
						((Node[]) pageNode.slots[0])[i] = null;
					}
					n = ((Node[]) pageNode.slots[2])[i];
					if (n != null) {
						propagateUp((Node) null, n);
						((Node[]) pageNode.slots[2])[i] = null;
					}
				}
				break;
			}
			case 167: {
				// Every byte is set to 102 instead of being dropped; the array stays in slot 2.
				for (int i = 0; i < ((byte[]) pageNode.slots[2]).length; i++) {
					((byte[]) pageNode.slots[2])[i] = (byte) 102;
				}
				if ((Node) pageNode.slots[8] != null) {
					flowPanel = BoardLogic.getSlot15(BoardLogic.getCurrent());
					applyIfNonNull((Node) pageNode.slots[7], flowPanel);
					pageNode.slots[8] = null;
					pageNode.slots[7] = null;
				}
				pageNode.slots[3] = null;
				break;
			}
			case 89: {
				if ((Node) pageNode.slots[3] != null) {
					resetFields((Node) pageNode.slots[3]);
				}
				pageNode.slots[3] = null;
				pageNode.slots[5] = null;
				break;
			}
			case 123: {
				unloadSprites(pageNode);
				break;
			}
			case 164: {
				pageNode.slots[12] = null;
				pageNode.slots[15] = null;
				pageNode.slots[13] = null;
				unloadSprites(pageNode);
				break;
			}
			case 144: {
				if ((Node) pageNode.slots[1] != null) {
					resetFields((Node) pageNode.slots[1]);
					pageNode.slots[1] = null;
				}
				pageNode.slots[2] = null;
				pageNode.slots[7] = null;
				pageNode.slots[4] = null;
				pageNode.slots[5] = null;
				pageNode.slots[6] = null;
				flowPanel = BoardLogic.getSlot15(BoardLogic.getCurrent());
				applyIfNonNull((Node) pageNode.slots[3], flowPanel);
				pageNode.slots[3] = null;
				break;
			}
			case 171: {
				pageNode.slots[0] = null;
				for (int i = 0; i < ((Table[]) pageNode.slots[1]).length; i++) {
					((Table[]) pageNode.slots[1])[i] = null;
				}
				pageNode.slots[4] = null;
				flowPanel = BoardLogic.getSlot15(BoardLogic.getCurrent());
				applyIfNonNull((Node) pageNode.slots[2], flowPanel);
				pageNode.slots[2] = null;
				pageNode.slots[3] = null;
				break;
			}
			case 157:
			case 130: {
				clearHandler(getHeaderBlock(BoardLogic.getCurrent()));
				BoardLogic.reflowNode(BoardLogic.getCache());
				releaseBuffer(pageNode);
				break;
			}
			case 147:
				if ((Node) pageNode.slots[13] != null) {
					// The pure and complete test runs before slot 13 is released, while its state
					// is still intact.
					if (BoardLogic.isPure((Node) pageNode.slots[13]) && isComplete((Node) pageNode.slots[14])) {
						BoardLogic.updateEnabled(false, pageNode);
					}
					releaseSubtree((Node) pageNode.slots[13]);
					resetFields((Node) pageNode.slots[13]);
					propagateUp((Node) null, (Node) pageNode.slots[13]);
				}
				clearOverlay(pageNode);
				if ((Node) pageNode.slots[10] != null) {
					removeEntry((Node) pageNode.slots[10], pageNode);
					BoardLogic.releaseChildren((Node) pageNode.slots[10]);
					pageNode.slots[10] = null;
				}
				if ((Node) pageNode.slots[17] != null) {
					removeEntry((Node) pageNode.slots[17], pageNode);
					BoardLogic.releaseChildren((Node) pageNode.slots[17]);
					pageNode.slots[17] = null;
				}
				clearPending(false, pageNode);
				BoardLogic.releaseChildren((Node) pageNode.slots[15]);
				BoardLogic.releaseChildren((Node) pageNode.slots[11]);
				Node forwardLink = getHeaderBlock(BoardLogic.getCurrent());
				clearHandler(forwardLink);
				// The header block from getCurrent must be non-null and hold a node in slot 1. Its
				// slot 0 is applied and cleared before the cache reflows.
				Node backwardLink = (Node) forwardLink.slots[1];
				if ((Node) backwardLink.slots[0] != null) {
					Node cl15 = BoardLogic.getSlot15(BoardLogic.getCurrent());
					applyIfNonNull((Node) backwardLink.slots[0], cl15);
					backwardLink.slots[0] = null;
				}
				BoardLogic.reflowNode(BoardLogic.getCache());
				pageNode.slots[7] = null;
				BoardLogic.releaseLinks(pageNode);
				break;
			case 112:
				for (int i = 0; i < ((Node[]) pageNode.slots[1]).length; i++) {
					((Node[]) pageNode.slots[1])[i] = null;
				}
				// One panel lookup serves both slot 2 and slot 3. Slot 4 is cleared only together
				// with slot 2.
				Node cl15 = BoardLogic.getSlot15(BoardLogic.getCurrent());
				if ((Node) pageNode.slots[2] != null) {
					applyIfNonNull((Node) pageNode.slots[2], cl15);
					pageNode.slots[2] = null;
					pageNode.slots[4] = null;
				}
				if ((Node) pageNode.slots[3] != null) {
					applyIfNonNull((Node) pageNode.slots[3], cl15);
					pageNode.slots[3] = null;
				}
				pageNode.slots[0] = null;
				break;
			default: {
				// Kinds without a case only have their buffer released.
				releaseBuffer(pageNode);
			}
		}
	}
	
	// Advances a node by one tick, depending on its kind.
	public static void updateState(Node pageNode) {
		Node propC;
		Node panelInst;
		switch (pageNode.kind) {
			case 45: {
				propC = BoardLogic.getSlot16(BoardLogic.getCurrent());
				propC = getSecondary2(propC);
				panelInst = findOwner(propC);
				BoardLogic.setValue(0, BoardLogic.getValue(0, pageNode)+1, pageNode);
				// Kind 45: a flag of 6 never touches the counter. Both the add here and the
				// subtraction below are skipped for it.
				if (6 != (byte) pageNode.flag && BoardLogic.getValue(2, pageNode) != 0) {
					BoardLogic.addToCounter((byte) pageNode.flag, BoardLogic.getValue(2, pageNode), BoardLogic.getFirstChild(propC));
				}
				// Once the threshold is reached, the remaining value-4 amount is removed in one
				// go. Otherwise value 4 drops by value 5 and only that much is removed.
				if (BoardLogic.isAtLeast(pageNode)) {
					removeItems(BoardLogic.getValue(4, pageNode), panelInst);
					if (6 != (byte) pageNode.flag && BoardLogic.getValue(3, pageNode) != 0) {
						BoardLogic.addToCounter((byte) pageNode.flag, -BoardLogic.getValue(3, pageNode), BoardLogic.getFirstChild(propC));
					}
				} else {
					BoardLogic.setValue(4, BoardLogic.getValue(4, pageNode) - BoardLogic.getValue(5, pageNode), pageNode);
					removeItems(BoardLogic.getValue(5, pageNode), panelInst);
				}
				break;
			}
			case 103: {
				updateState((Node) pageNode.slots[1]);
				Node listNode = (Node) pageNode.slots[0];
				if (listNode.kind != 159) {
					refreshTotals(listNode);
				} else {
					BoardLogic.refreshActions(listNode);
				}
				boolean staffed = assignWorkers((Node) pageNode.slots[1]);
				int staffPerTick = 0;
				if (staffed) {
					int nTicks = getSecondCounter((Node) pageNode.slots[1]);
					int nSlots = 500 - nTicks;
					panelInst = (Node) pageNode.slots[0];
					int xnSlots = 0;
					for (int i = 0; i < ((short[]) panelInst.slots[4])[0]; i++) {
						if (isPassable((Node) ((Node[][]) panelInst.slots[3])[0][i])) {
							xnSlots += BoardLogic.getCapacity((Node) ((Node[][]) panelInst.slots[3])[0][i]) - getSecondCounter((Node) ((Node[][]) panelInst.slots[3])[0][i]);
						}
					}
					// With a count of 490, nSlots is 10, so 30 free group-0 places still allow
					// only 10 trials. Past 500 the cap goes negative and no trial runs.
					if(nSlots < xnSlots) xnSlots = nSlots;
					int chance = 100;
					// Only the first branch divides by nTicks, and it runs only when nTicks is at
					// least 20, so it never divides by zero.
					if (nTicks >= 20) {
						propC = (Node) pageNode.slots[0];
						int comSlots = 0;
						for (int i = 0; i < ((short[]) propC.slots[4])[2]; i++) {
							if (isPassable((Node) ((Node[][]) propC.slots[3])[2][i])) {
								comSlots += BoardLogic.getCapacity((Node) ((Node[][]) propC.slots[3])[2][i]) - getSecondCounter((Node) ((Node[][]) propC.slots[3])[2][i]);
							}
						}
						propC = (Node) pageNode.slots[1];
						int highLevelStaff = 0;
						for (int i = 0; i < BoardLogic.getValue(3, propC); i++) {
							if (!(((Slot[]) propC.slots[1])[i].phase != null)) {
								highLevelStaff++;
							}
						}
						// Worked example: 7 free group-2 places, 2 staff slots with no phase and
						// nTicks 25 give 5*100/25 = 20, which is then capped at 10.
						chance = ((comSlots - highLevelStaff) * 100) / nTicks;
						if (chance < 10) {
							chance = chance;
						} else {
							chance = 10;
						}
						// A percentage of 90 adds 20 - 10 = 10; below 80 it subtracts. Then five
						// clamped sums of 100 each add (5*200)/500 = 2, so the example ends at 22.
						chance += 20 - (100 - getPercentage((byte) 3, (Node) pageNode.slots[1]));
						panelInst = BoardLogic.getFirstChild((Node) pageNode);
						chance += (clampedSum((byte) 0, panelInst) * 2 + clampedSum((byte) 1, panelInst) * 2 + clampedSum((byte) 2, panelInst) * 2 + clampedSum((byte) 4, panelInst) * 2 + clampedSum((byte) 3, panelInst) * 2) / 500;
					} else {
						// Below 20 the trials are capped at 20 - nTicks. With 15 and 8 free places
						// that is 5, and chance stays 100.
						int ciComSlots = 20 - nTicks;
						if (xnSlots < ciComSlots) {
							ciComSlots = xnSlots;
						}
						xnSlots = ciComSlots;
					}
					int setTerrain = 0;
					for (int i = 0; i < xnSlots; i++) {
						// A chance of zero or below skips every draw, so no hires come from it.
						if (chance > 0) {
							if (BoardLogic.randomShort((short) 1, (short) 100) <= chance) {
								setTerrain++;
							}
						}
					}
					staffPerTick = setTerrain;
				}
				if (staffPerTick > 0) {
					propC = (Node) pageNode.slots[1];
					BoardLogic.advanceCounter(staffPerTick, propC);
					assignWorkers(propC);
					for (int i = 0; i < BoardLogic.getValue(3, propC); i++) {
						// Slots tick in order and stop at the first one that returns false; later
						// slots wait for the next tick.
						if (!BoardLogic.tickSlot(((Slot[]) propC.slots[1])[i])) {
							break;
						}
					}
				}
				panelInst = (Node) pageNode.slots[0];
				for (int i = 0; i < 3; i++) {
					int j = 0;
					// The count is read again on every pass, and j moves on only when the member
					// stays. After a removal the same index is checked again.
					while (j < ((short[]) panelInst.slots[4])[i]) {
						Node member = ((Node[][]) panelInst.slots[3])[i][j];
						updateState(member);
						if (3 == (byte) member.phase) {
							removeFromList(member, panelInst);
							propC = BoardLogic.getSlot16(BoardLogic.getCurrent());
							propC = getSubtree(propC);
							propC = (Node) propC.slots[6];
							int x = getX(member);
							int extent = BoardLogic.getExtent(member);
							Node entry = (Node) propC.slots[0];
							// The next link is read before removeNode, so the walk goes on past
							// the removed entry.
							while (entry != null) {
								if (containsPoint(x, extent, entry)) {
									Node removed = entry;
									entry = (Node) entry.slots[0];
									BoardLogic.removeNode(removed);
									continue;
								}
								entry = (Node) entry.slots[0];
							}
						} else {
							j++;
						}
					}
				}
				break;
			}
			case 98: {
				if (BoardLogic.getValue(0, pageNode) < BoardLogic.getValue(3, pageNode)) {
					BoardLogic.stepAgents(65536, pageNode);
				}
				break;
			}
			case 117: {
				// The child is advanced until it reaches its threshold. After that the slot is
				// cleared, so it is not advanced again.
				if ((Node) pageNode.slots[2] != null) {
					updateState((Node) pageNode.slots[2]);
					if (BoardLogic.isAtLeast((Node) pageNode.slots[2])) {
						pageNode.slots[2] = null;
					}
				}
				break;
			}
			case 18: {
				// Value 1 counts ticks. Stage 1 fires at 5, stage 2 at 10, and at 15 or more both
				// value 1 and value 3 go back to 0, so the cycle repeats.
				BoardLogic.setValue(1, BoardLogic.getValue(1, pageNode)+1, pageNode);
				resetDirtyFlags(getPrimary(pageNode));
				updateState((Node) pageNode.slots[3]);
				updateState(getPrimary(pageNode));
				Node child = (Node) getPrimary(pageNode).slots[1];
				int utValue;
				if (child.kind != 159) {
					utValue = BoardLogic.computeTotal(child);
				} else {
					utValue = BoardLogic.countActions(child);
				}
				BoardLogic.setTotal(utValue, pageNode);
				BoardLogic.resetState2(getPrimary(pageNode));
				if (BoardLogic.getValue(1, pageNode) == 5) {
					advanceStage((byte) 1, pageNode);
				}
				if (BoardLogic.getValue(1, pageNode) == 10) {
					advanceStage((byte) 2, pageNode);
				}
				if (BoardLogic.getValue(1, pageNode) >= 15) {
					if (pageNode.kind != 72) {
						BoardLogic.clearEntries(pageNode);
					} else {
						utValue = BoardLogic.getValue(1, pageNode) * 0 / 100;
						BoardLogic.setValue(1, BoardLogic.getValue(1, pageNode) - utValue, pageNode);
					}
					BoardLogic.setValue(1, 0, pageNode);
					BoardLogic.setValue(3, 0, pageNode);
				}
				break;
			}
			default: {
				// The age in alt value 0 grows only for passable nodes or phase 1. A passable node
				// at 45 or more switches to mode 3.
				if (BoardLogic.isPassable(pageNode) || 1 == (byte) pageNode.phase) {
					setLevelAt(0, BoardLogic.getAltValue(0, pageNode)+1, pageNode);
				}
				propC = BoardLogic.getSlot16(BoardLogic.getCurrent());
				propC = getSecondary2(propC);
				if (1 == (byte) pageNode.phase && BoardLogic.getAltValue(0, pageNode) >= BoardLogic.randomShort((short) 0, (short) 2)) {
					propC = getPrimary(propC);
					BoardLogic.applyRange(getX(pageNode), BoardLogic.getExtent(pageNode), propC);
				}
				if (BoardLogic.isPassable(pageNode) && 45 <= BoardLogic.getAltValue(0, pageNode)) {
					BoardLogic.setMode((byte) 3, pageNode);
				}
			}
		}
	}
	
}
