import javax.microedition.rms.RecordStore;

public final class Board
{
	public static Node mainNode;
	public static boolean firstRun = true;
	public static GameView view;
	public static simcitysocieties midlet;
	public static Object sharedObject;
	public static boolean dirty;
	public static Node menuNode;
	public static Node popupNode;
	public static Node overlayNode;
	public static simcitysocieties app;
	public static short[] shortTable;
	public static boolean forceGc;

	public static boolean handleEvent(Node source, int key, int action, Node target)
	{
		switch (target.kind)
		{
			case 2:
			case 76:
				// Kinds 2, 76 and 142 offer the event to the child in slot 9 first. They fall back
				// to the default handler only when that child does not take it; kind 37 does the
				// same with slot 10.
				if ((Node) target.slots[9] != null && BoardLogic.dispatchEvent(source, key, action, (Node) target.slots[9]) || BoardLogic.handleDefaultEvent(source, key, action, target))
				{
					return true;
				}
				return false;
			case 6:
			case 35:
			case 52:
			case 61:
			case 67:
			case 77:
			case 101:
			case 113:
			case 124:
			case 133:
				// These kinds forward to the child in slot 5, so the call recurses until it
				// reaches a kind that handles or rejects the event.
				return handleEvent(source, key, action, (Node) target.slots[5]);
			case 14:
			case 69:
			case 123:
			case 155:
			case 164:
				{
					int first = 0;
					int second = 0;
					Object found = null;
					int count = 0;
					if (handleEvent(source, key, action, (Node) target.slots[5]))
					{
						return true;
					}
					return false;
				}
			case 16:
			case 24:
			case 32:
			case 44:
			case 50:
			case 55:
			case 71:
			case 74:
			case 87:
			case 96:
			case 104:
			case 108:
			case 125:
			case 128:
			case 130:
			case 141:
			case 145:
			case 147:
			case 148:
			case 157:
			case 169:
				return BoardLogic.handleDefaultEvent(source, key, action, target);
			case 37:
				if ((Node) target.slots[10] != null && BoardLogic.dispatchEvent(source, key, action, (Node) target.slots[10]) || BoardLogic.handleDefaultEvent(source, key, action, target))
				{
					return true;
				}
				return false;
			case 107:
				// Only key -127 with action 1 on a selectable item reacts, and the event is always
				// reported as unhandled.
				if (key == -127 && 1 == action && BoardLogic.hasSelection(target) && isSelectable(target))
				{
					int index = findIndex(2, (Node) BoardLogic.getOwner(target).slots[18]);
					short item = ((short[]) ((Node) target.slots[4]).slots[1])[index];
					Node list = (Node) target.slots[6];
					// A locked list does not write the selection index into the profile.
					if (!BoardLogic.isLocked(list))
					{
						byte slot = BoardLogic.getSlotIndex(list);
						((int[]) BoardLogic.getProfile(BoardLogic.getGame()).slots[9])[slot] = index;
					}
					// only refresh the details when another item got selected
					if (item != ((short[]) target.slots[3])[0])
					{
						showItemInfo(item, target);
					}
					int done = 0;
				}
				return false;
			case 122:
				{
					boolean handled;
					// Only key -110 closes the menu and resumes; other keys pass on.
					if (key == -110)
					{
						BoardLogic.closeMenu();
						resumeGame(midlet);
						handled = true;
					}
					else
					{
						handled = false;
					}
					return handled;
				}
			case 142:
				if ((Node) target.slots[9] != null && BoardLogic.dispatchEvent(source, key, action, (Node) target.slots[9]) || BoardLogic.handleDefaultEvent(source, key, action, target))
				{
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	public static boolean handleCommand(int command, Node screen)
	{
		boolean handled = true;
		Node stack = (Node) screen.slots[1];
		// Command -97 dismisses the top screen. When the new top has kind 22, it stacks screen -11
		// on it and focuses that screen.
		if (command == -97)
		{
			Node top = BoardLogic.peekTop(stack);
			if (top != null)
			{
				dismissScreen(top);
			}
			int pushed = 0;
			Node stack2 = (Node) screen.slots[1];
			Node top2 = BoardLogic.peekTop(stack2);
			if (top2 != null && BoardLogic.getKindOf(top2) == 22)
			{
				BoardLogic.pushScreen(BoardLogic.createScreen(-11, screen), stack2);
				pushed = 1;
			}
			if (pushed != 0)
			{
				BoardLogic.focusScreen(BoardLogic.peekTop(stack), (Node) screen.slots[2]);
			}
		}
		else
		{
			handled = false;
		}
		// Navigation commands are tried first. The default case treats any other command as a
		// screen id, so the game commands below run only when createScreen returns null for them.
		boolean result = handled;
		if (!handled)
		{
			boolean found = true;
			Node current = (Node) screen.slots[1];
			switch (command)
			{
				case -106:
					goBack(screen);
					break;
				case -105:
					{
						// zero-terminated list of screens to stack up
						int[] ids = new int[5];
						ids[0] = -9;
						ids[1] = -8;
						ids[2] = 2;
						ids[3] = -5;
						ids[4] = 0;
						// Ids for which createScreen returns null are skipped without stopping the
						// loop.
						for (int n = 0; ids[n] != 0; n++)
						{
							Node created = BoardLogic.createScreen(ids[n], screen);
							if (created != null)
							{
								BoardLogic.pushScreen(created, (Node) screen.slots[1]);
							}
						}
						BoardLogic.focusScreen(BoardLogic.peekTop((Node) screen.slots[1]), (Node) screen.slots[2]);
						break;
					}
				case -104:
					// The do-while pops at least once, then keeps popping until the stack is
					// empty, before the new root screen opens.
					do
					{
						popScreen(current);
					}
					while (BoardLogic.peekTop(current) != null);
					BoardLogic.openScreen(BoardLogic.createScreen(-10, screen), screen);
					break;
				case -103:
					do
					{
						popScreen(current);
					}
					while (BoardLogic.peekTop(current) != null);
					BoardLogic.openScreen(BoardLogic.createScreen(-9, screen), screen);
					break;
				case -101:
					{
						Node top = BoardLogic.peekTop((Node) screen.slots[1]);
						if (top != null)
						{
							BoardLogic.focusScreen(top, (Node) screen.slots[2]);
						}
						break;
					}
				case -96:
					goBack(screen);
					break;
				default:
					{
						Node created = BoardLogic.createScreen(command, screen);
						if (created != null)
						{
							BoardLogic.openScreen(created, screen);
							break;
						}
						found = false;
						break;
					}
			}
			result = found;
		}
		if (!result)
		{
			Node game = BoardLogic.getGame();
			Node city = BoardLogic.getCity(game);
			Node settings = BoardLogic.getSettings(game);
			boolean found = true;
			switch (command)
			{
				case -99:
					{
						storeState(game);
						// After storing, -103 clears the screen stack and opens screen -9.
						BoardLogic.sendCommand(-103, screen);
						break;
					}
				case -95:
					// A placement is cancelled only when game slot 10 holds exactly one entry and
					// a city exists.
					if (BoardLogic.getCount((Node) game.slots[10]) == 1 && city != null)
					{
						cancelPlacement(city);
					}
					BoardLogic.closeMenu();
					resumeGame(midlet);
					break;
				case -94:
					setPaused(false, settings);
					break;
				case -93:
					setPaused(true, settings);
					break;
				case -84:
					setOverlay(false, settings);
					break;
				case -83:
					setOverlay(true, settings);
					break;
				default:
					found = false;
					break;
			}
			result = found;
		}
		return result;
	}

	public static void refreshStats(Node panel)
	{
		int changed = 0;
		for (int n = 0; n <= 4; n++)
		{
			int value = BoardLogic.getStat((byte) n, getStatistics(BoardLogic.getCity(BoardLogic.getGame())));
			// Slot 3 caches the last shown value of each stat 0..9. Labels are rewritten, and the
			// panel marked changed, only when a value differs.
			if (value != ((int[]) panel.slots[3])[n])
			{
				Node labels = (Node) panel.slots[1];
				BoardLogic.setLabel((byte) n, BoardLogic.formatWith(((Node[]) labels.slots[9])[0], value), labels);
				((int[]) panel.slots[3])[n] = value;
				changed = 1;
			}
		}
		if (changed != 0)
		{
			markChanged(panel);
		}
		int updated = 0;
		Node stats = getStatistics(BoardLogic.getCity(BoardLogic.getGame()));
		int total = BoardLogic.getStat((byte) 5, stats);
		int totalChanged;
		if (total != ((int[]) panel.slots[3])[5])
		{
			totalChanged = 1;
		}
		else
		{
			totalChanged = 0;
		}
		int totalDiffers = totalChanged;
		if (totalChanged != 0)
		{
			BoardLogic.setMeter(total, (Node) panel.slots[1]);
			((int[]) panel.slots[3])[5] = total;
		}
		int sum = BoardLogic.getStat((byte) 6, stats);
		// A changed total also changes the average, so it forces a redraw even when the sum is the
		// same.
		if (totalDiffers != 0 || sum != ((int[]) panel.slots[3])[6])
		{
			Node labels = (Node) panel.slots[1];
			int average;
			if (total == 0)
			{
				average = 0;
			}
			else
			{
				// With a total of 0 the average shows as 0 instead of dividing by zero.
				average = sum / total;
			}
			BoardLogic.setLabel(getLabelId(3, labels), BoardLogic.formatWith(((Node[]) labels.slots[9])[1], average), labels);
			((int[]) panel.slots[3])[6] = sum;
			updated = 1;
		}
		for (int n = 7; n <= 9; n++)
		{
			int value = BoardLogic.getStat((byte) n, stats);
			// With no total, the bars are redrawn at zero every time, whatever their cached
			// values.
			if (totalDiffers != 0 || value != ((int[]) panel.slots[3])[n] || total == 0)
			{
				if (total > 0)
				{
					// Stats 7..9 feed bars 2..4.
					setBar((byte) (n - 5), value, (Node) panel.slots[1]);
				}
				else
				{
					setBar((byte) (n - 5), 0, (Node) panel.slots[1]);
				}
				((int[]) panel.slots[3])[n] = value;
				updated = 1;
			}
		}
		if (updated != 0)
		{
			markChanged(panel);
		}
		int mood = BoardLogic.getValue(1, BoardLogic.getMoodStats(getStatistics(BoardLogic.getCity(BoardLogic.getGame()))));
		// keep the mood within -100..100
		int clamped = mood;
		if (mood < -100)
		{
			clamped = -100;
		}
		else if (mood > 100)
		{
			clamped = 100;
		}
		if (clamped != BoardLogic.getValue(0, panel))
		{
			setMood(clamped, (Node) panel.slots[1]);
			BoardLogic.setValue(0, clamped, panel);
			markChanged(panel);
		}
	}

	public static void loadData(Node loader)
	{
		Node source = (Node) loader.slots[1];
		prepareLoad(source);
		Node stream = (Node) source.slots[0];
		// Loading runs as a state machine: 1 seeks and picks 2 or 3, 3 reads the header, 4 reads
		// the entries, and 6 is finished. State 2 is not advanced here.
		if ((byte) loader.state == 1)
		{
			seekTo(((int[]) source.slots[2])[loader.tag], stream);
		}
		loader.slots[2] = stream;
		if ((byte) loader.state == 1)
		{
			int next;
			if (needsDecode(loader))
			{
				next = 2;
			}
			else
			{
				next = 3;
			}
			loader.state = (short) next;
		}
		int count = 0;
		if ((byte) loader.state == 3)
		{
			// The header is read in a fixed order: a skip count, the entry count, then the size of
			// the extra table. Reordering these reads desynchronises the stream.
			int skip = BoardLogic.readInt(loader);
			for (int n = 0; n < skip; n++)
			{
				BoardLogic.skipEntry(loader);
			}
			int entries = BoardLogic.readInt(loader);
			count = entries;
			BoardLogic.setValue(3, entries, loader);
			loader.slots[4] = new Object[entries];
			BoardLogic.setValue(4, BoardLogic.readInt(loader), loader);
			Object[] extra = new Object[BoardLogic.getValue(4, loader)];
			loader.slots[5] = extra;
			BoardLogic.setValue(2, 0, loader);
			BoardLogic.setValue(0, 0, loader);
			loader.state = 4;
		}
		if ((byte) loader.state == 4)
		{
			// Value 0 is the index of the next entry to read. The extra table in slot 5 is dropped
			// once all entries are in.
			while (BoardLogic.getValue(0, loader) < count)
			{
				((Object[]) loader.slots[4])[BoardLogic.getValue(0, loader)] = readObject((byte) 0, true, true, loader);
				BoardLogic.setValue(0, BoardLogic.getValue(0, loader) + 1, loader);
			}
			BoardLogic.setValue(1, 0, loader);
			loader.slots[5] = null;
			loader.state = 6;
		}
		// Slot 2 holds the stream only while loading, so it is released even when the state did
		// not reach 6.
		loader.slots[2] = null;
		if (forceGc)
		{
			Runtime.getRuntime().gc();
		}
	}

	public static void scrollToTile(int tileX, int tileY, int size, boolean immediate, Node camera)
	{
		int left = toScreenX(tileX - (size - 1), tileY + 1);
		int top = toScreenY(tileX - (size - 1), tileY - size + 1);
		int right = toScreenX(tileX + 1, tileY - size + 1);
		int bottom = toScreenY(tileX + 1, tileY + 1);
		// target position in 16.16 fixed point
		int targetX = left + (right - left) / 2 - 64 << 16;
		int targetY = top + (bottom - top) / 2 - 31 - 12 << 16;
		int needsScroll;
		if (camera.kind != 48)
		{
			needsScroll = 1;
		}
		else if (right - getScrollX(camera) < 124 && left - getScrollX(camera) > 4 && bottom - getScrollY(camera) < BoardLogic.getBottom((Node) camera.slots[1]) - 4
				&& top - getScrollY(camera) > getY((Node) camera.slots[1]) + 4)
		{
			needsScroll = 0;
		}
		else
		{
			needsScroll = 1;
		}
		// An immediate jump sets the position even when the tile is already in view; needsScroll
		// only gates the eased move.
		if (immediate)
		{
			BoardLogic.setValue(0, targetX, camera);
			BoardLogic.setValue(1, targetY, camera);
			return;
		}
		if (needsScroll != 0)
		{
			// Moves only halfway toward the target each call. From 0 with a target of 100 << 16,
			// the pending value is 50 << 16. Values 2 and 3 are the pending position that
			// updateAnimation copies into 0 and 1 while the state is nonzero.
			BoardLogic.setValue(2, BoardLogic.getValue(0, camera) + (targetX - BoardLogic.getValue(0, camera) >> 1), camera);
			BoardLogic.setValue(3, BoardLogic.getValue(1, camera) + (targetY - BoardLogic.getValue(1, camera) >> 1), camera);
			BoardLogic.setFlag((byte) 1, camera);
		}
	}

	public static void layoutList(Node panel, Node content, boolean withFooter, Node options)
	{
		Node list = BoardLogic.getChild(0, panel);
		Node footer = BoardLogic.getChild(1, panel);
		Node text = ((Node[]) panel.slots[6])[0];
		copyStyle(list, text);
		BoardLogic.setContent(content, text);
		BoardLogic.setSize(BoardLogic.getWidth(panel), getHeight(panel), text);
		if (options.kind != 23)
		{
			short width = BoardLogic.getWidth(panel);
			short height = getHeight(panel);
			short footerHeight = getHeight(footer);
			short reserved;
			if (withFooter)
			{
				reserved = footerHeight;
			}
			else
			{
				reserved = 0;
			}
			int available = height - reserved;
			int lineHeight = BoardLogic.getLineHeight((TextFont) text.slots[3]);
			// Integer division drops a partial line: 80 pixels at 12 per line give 6 visible
			// lines.
			int visibleLines = available / lineHeight;
			short lines = getShortValue(4, text);
			BoardLogic.setSize(width, (short) (lines * lineHeight), text);
			int overflow;
			if (lines > visibleLines)
			{
				overflow = 1;
			}
			else
			{
				overflow = 0;
			}
			// options.state records 1 when the text has more lines than fit, 0 otherwise.
			options.state = (short) overflow;
			if (options.state != 0)
			{
				if (!withFooter)
				{
					// When the footer was not reserved up front but the text overflows, its height
					// is taken from the space now.
					visibleLines = (available - footerHeight) / lineHeight;
				}
				// The list height is snapped to whole lines, so 80 pixels at 12 per line become
				// 72.
				available = lineHeight * visibleLines;
				BoardLogic.setPosition(getX(footer), (short) (height - footerHeight), footer);
			}
			BoardLogic.setSize(width, (short) available, list);
			BoardLogic.layout(panel);
			return;
		}
		short width = BoardLogic.getWidth(panel);
		short height = getHeight(panel);
		short footerHeight = getHeight(footer);
		short reserved;
		if (withFooter)
		{
			reserved = footerHeight;
		}
		else
		{
			reserved = 0;
		}
		int lineHeight = BoardLogic.getLineHeight((TextFont) text.slots[3]);
		int available = height - reserved - (44 + (lineHeight - footerHeight));
		int visibleLines = available / lineHeight - 1;
		short lines = getShortValue(4, text);
		BoardLogic.setSize(width, (short) (lines * lineHeight), text);
		int overflow;
		if (lines > visibleLines)
		{
			overflow = 1;
		}
		else
		{
			overflow = 0;
		}
		options.state = (short) overflow;
		int offsetY = 22;
		if (options.state != 0)
		{
			if (!withFooter)
			{
				available -= footerHeight;
			}
			int space = available;
			// Snapping to whole lines: a space of 90 with 7 lines of 12 leaves 84, so offsetY
			// becomes 22 + 3 = 25.
			available = visibleLines * lineHeight;
			// center the visible lines in the remaining space
			offsetY = 22 + (space - available) / 2;
			BoardLogic.setPosition(getX(footer), (short) (height - footerHeight - 2), footer);
		}
		BoardLogic.setPosition(getX(list), (short) (getY(list) + offsetY), list);
		BoardLogic.setSize(width, (short) available, list);
		BoardLogic.layout(panel);
	}

	public static void openRecord(Node source, byte mode, int size, boolean flag, Node record)
	{
		record.slots[2] = new byte[4];
		record.tag = mode;
		BoardLogic.setValue(3, -1, record);
		Node name = new Node(source, 10);
		record.slots[3] = name;
		// Modes other than 0, 1 and 2 leave the buffers unset.
		switch ((byte) record.tag)
		{
			case 0:
				{
					if (BoardLogic.getValue(3, record) < 0)
					{
						Node storeName = (Node) record.slots[3];
						int recordSize = 0;
						RecordStore store = null;
						try
						{
							store = RecordStore.openRecordStore(BoardLogic.getStoreName(storeName), true);
							// The newest record's size comes from getNextRecordID() - 1. Any
							// failure, including an empty store, leaves the size at 0.
							recordSize = store.getRecordSize(store.getNextRecordID() - 1);
						}
						catch (Throwable t) {}
						// Closing has its own try, so a failure while reading the size still
						// closes a store that was opened.
						try
						{
							if (store != null)
							{
								store.closeRecordStore();
							}
						}
						catch (Throwable t) {}
						BoardLogic.setValue(3, recordSize, record);
					}
					BoardLogic.setValue(0, BoardLogic.getValue(3, record), record);
					byte[] buffer = new byte[BoardLogic.getValue(0, record)];
					record.slots[1] = buffer;
					byte[] data = BoardLogic.loadRecord((Node) record.slots[3], null, 0, false);
					record.slots[1] = data;
					int length;
					// State 0 means no data could be loaded; state 1 means the stored checksum
					// matched the payload.
					if ((byte[]) record.slots[1] == null)
					{
						length = -1;
					}
					else
					{
						BoardLogic.setValue(0, ((byte[]) record.slots[1]).length, record);
						BoardLogic.setValue(3, BoardLogic.getValue(0, record), record);
						length = BoardLogic.getValue(0, record);
						BoardLogic.setValue(2, length, record);
						BoardLogic.setValue(1, headerSize(), record);
					}
					if (length == -1)
					{
						record.state = 0;
						return;
					}
					// the header holds a checksum of the payload behind it
					int valid;
					// A record no longer than the header has no payload and counts as invalid.
					if (BoardLogic.getValue(3, record) > headerSize())
					{
						int checksum = (int) BoardLogic.checksum((byte[]) record.slots[1], headerSize(), BoardLogic.getValue(2, record) - headerSize());
						// The read position moves to 0 to read the stored checksum, then goes back
						// to just after the header.
						BoardLogic.setValue(1, 0, record);
						int stored = BoardLogic.readInt(record);
						BoardLogic.setValue(1, headerSize(), record);
						if (checksum == stored)
						{
							valid = 1;
						}
						else
						{
							valid = 0;
						}
					}
					else
					{
						valid = 0;
					}
					record.state = (short) valid;
					return;
				}
			case 1:
			case 2:
				{
					int header = headerSize();
					// Writing reserves room for the header in front of the payload, so all
					// positions start at headerSize().
					BoardLogic.setValue(0, size + header, record);
					byte[] buffer = new byte[BoardLogic.getValue(0, record)];
					record.slots[1] = buffer;
					BoardLogic.setValue(3, header, record);
					BoardLogic.setValue(1, header, record);
					BoardLogic.setValue(2, header, record);
					record.state = 1;
					break;
				}
			default:
				break;
		}
	}

	private static void showItemInfo(short item, Node panel)
	{
		selectItem(item, (Node) panel.slots[6]);
		Node info = BoardLogic.getOwner(panel);
		Node city = BoardLogic.getCity(BoardLogic.getGame());
		Node stats = getStatistics(city);
		Node catalog = BoardLogic.getCatalog(city);
		BoardLogic.clear((Node) info.slots[19]);
		fillItemDetails(item, info);
		int amount = BoardLogic.getAmount(getFunds(stats));
		Node fundsLabel = ((Node[]) info.slots[26])[0];
		BoardLogic.setContent(BoardLogic.formatNumber(amount), fundsLabel);
		setVisible(true, (Node) info.slots[28]);
		// Status text priority is: cannot build, then no funds, then the item's cost. An attribute
		// 4 above 0 picks the message in slot 22 over the one in slot 23.
		if (!canBuild(stats))
		{
			if ((byte) BoardLogic.getItemAttribute(item, 4, catalog) > 0)
			{
				BoardLogic.setStatusText(new Node((Node) info.slots[22], 10), info);
			}
			else
			{
				BoardLogic.setStatusText(new Node((Node) info.slots[23], 10), info);
			}
		}
		else if (!BoardLogic.hasFunds(stats))
		{
			BoardLogic.setStatusText(new Node((Node) info.slots[21], 10), info);
		}
		else
		{
			BoardLogic.setCostText(new Node(getCostNode(item, catalog), 10), info);
		}
		byte category = (byte) BoardLogic.getItemAttribute(item, 0, catalog);
		int level = getItemLevel(item, catalog);
		Node[] labels = (Node[]) info.slots[26];
		Node levelLabel = labels[3];
		BoardLogic.setContent(new Node(level, 10), levelLabel);
		setVisible(true, labels[3]);
		setVisible(false, labels[2]);
		setVisible(false, labels[4]);
		setVisible(false, (Node) info.slots[20]);
		// Categories other than 0..2 keep whatever icon slot 13 already shows.
		switch (category)
		{
			case 0:
				BoardLogic.setIcon(9, (Node) info.slots[13]);
				break;
			case 1:
				BoardLogic.setIcon(12, (Node) info.slots[13]);
				break;
			case 2:
				BoardLogic.setIcon(11, (Node) info.slots[13]);
				break;
			default:
				break;
		}
		((short[]) panel.slots[3])[0] = item;
		BoardLogic.sendEvent((byte) 6, (Node) panel.slots[1]);
	}

	public static boolean updateAnimation(int elapsed, Node sprite)
	{
		if (sprite.kind != 30)
		{
			boolean changed = false;
			// A nonzero state commits the pending values 2 and 3 as the current 0 and 1. Kind 51
			// clears its state instead of setting flag 0.
			if ((byte) sprite.state != 0)
			{
				BoardLogic.setValue(0, BoardLogic.getValue(2, sprite), sprite);
				BoardLogic.setValue(1, BoardLogic.getValue(3, sprite), sprite);
				if (sprite.kind != 51)
				{
					BoardLogic.setFlag((byte) 0, sprite);
				}
				else
				{
					sprite.state = 0;
				}
				changed = true;
			}
			int moved;
			if (sprite.kind != 51)
			{
				if ((byte) sprite.mode != 0)
				{
					switch ((byte) sprite.mode)
					{
						case 1:
							// pick a new random drift once the timer runs out
							BoardLogic.setValue(6, BoardLogic.getValue(6, sprite) - elapsed, sprite);
							if (BoardLogic.getValue(6, sprite) <= 0)
							{
								BoardLogic.setValue(4, BoardLogic.randomRange((short) -8, (short) 8), sprite);
								BoardLogic.setValue(5, BoardLogic.randomRange((short) -8, (short) 8), sprite);
								BoardLogic.setValue(6, 50, sprite);
							}
							break;
						default:
							break;
					}
					// Any nonzero mode counts as a change on every call, even when the drift stays
					// the same.
					moved = 1;
				}
				else
				{
					moved = 0;
				}
			}
			else
			{
				moved = 0;
			}
			if (moved != 0)
			{
				changed = true;
			}
			return changed;
		}
		boolean changed;
		// State 5 freezes the timer; nothing steps and false is returned.
		if ((byte) sprite.state == 5)
		{
			changed = false;
		}
		else
		{
			BoardLogic.setValue(2, BoardLogic.getValue(2, sprite) - elapsed, sprite);
			boolean stepped = false;
			// Catches up on every 200-unit period that passed. A timer of 50 with elapsed 470 runs
			// three steps and leaves 180.
			while (BoardLogic.getValue(2, sprite) <= 0)
			{
				stepAnimation((byte) sprite.state, sprite);
				BoardLogic.setValue(2, BoardLogic.getValue(2, sprite) + 200, sprite);
				stepped = true;
			}
			changed = stepped;
		}
		return changed;
	}

	public static Node createMenu(int id, Node owner)
	{
		Node menu = null;
		Node dialog = null;
		switch (id)
		{
			case -17:
				{
					Node created = new Node(74);
					dialog = created;
					initDialog((byte) 15, 17, -100, -98, 50, created);
					break;
				}
			case -16:
				{
					Node created = new Node(74);
					dialog = created;
					initDialog((byte) 14, 17, -99, -96, 49, created);
					break;
				}
			case -14:
				{
					Node created = new Node(96);
					menu = created;
					BoardLogic.setValue(1, 13, created);
					created.tag = 7;
					break;
				}
			case -13:
				{
					Node created = new Node(142);
					menu = created;
					BoardLogic.setValue(1, 12, created);
					created.tag = 8;
					break;
				}
			case -12:
				{
					Node created = new Node(false, 130);
					menu = created;
					BoardLogic.setValue(1, 14, created);
					created.tag = 9;
					break;
				}
			case -11:
				{
					Node created = new Node(141);
					menu = created;
					BoardLogic.setValue(1, 15, created);
					created.tag = 10;
					break;
				}
			case -10:
				{
					Node created = new Node(147);
					menu = created;
					BoardLogic.setValue(1, 18, created);
					created.tag = 22;
					break;
				}
			case -9:
				{
					Node created = new Node(169);
					menu = created;
					BoardLogic.setValue(1, 11, created);
					created.tag = 6;
					break;
				}
			case -8:
				{
					Node created = new Node(50);
					menu = created;
					BoardLogic.setValue(1, 10, created);
					created.tag = 3;
					break;
				}
			case 2:
				{
					Node created = new Node(3000, 125);
					menu = created;
					BoardLogic.setValue(1, 22, created);
					created.tag = 2;
					break;
				}
			default:
				break;
		}
		// A dialog takes precedence over a menu; unknown ids return null.
		if (dialog != null)
		{
			menu = dialog;
		}
		return menu;
	}
}
