import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class BoardLogic {
	public static void computeCost(boolean wrap, Node a) {
		Frame buff = (Frame)a.slots[3];
	    Node s = (Node)a.slots[4];
	    if((s == null) || (buff == null)) return; // something not properly set, abort
	    if(Board.getShortAt(1, a) == 0 || a.slots[5] != null) {
	    	// Short 4 must be at least 1, or storing into r[0] fails.
	    	short[] r = new short[Board.getShortAt(4, a)];
	    	r[0] = (short)measureText(s, 0, Board.indexOfZero((byte[])s.slots[0]), wrap, buff);
	    	a.slots[6] = r;
	    } else
	    	return;
	}

	private static void advanceTaskCounter(Slot form) {
	    int inc1 = 0, inc2 = 0;
	    Node a = form.node;
	    if(Board.isActive(a)) {
	    	// Progress grows only on ticks when the countdown in value 2 is already at zero. Until
	    	// then it is decremented.
	    	if(getOffset(2, a) > 0)
	    		Board.setValueAt(2, getOffset(2, a)-1, a);
	    	else
	    		inc1 = 2;
	    } else
	    	inc1 = 0;
	    switch(getPercentageIndex(form.speed)) {
	    case 0: {
	    	break;
	    }
	    case 1: {
	    	break;
	    }
	    case 2: {
	    	break;
	    }
	    case 3: {
	    	break;
	    }
	    case 4: {
	    	inc2 = 5;
	    	break;
	    }
	    case 5: {
	    	inc2 = 10;
	    	break;
	    }
	    case 6: {
	    	inc2 = 20;
	    	break;
	    }
	    }
	    form.progress += inc1 + ((inc1 * inc2)/ 100);
	    Board.applyTask(computeWidth(form.node), form);
	}

	public static Node formatNumber(int number) {
		Node out = new Node(10);
		int cnt = number;
		while(cnt >= 1000) {
			Node tmpout = new Node(cnt % 1000, 10);
			// Pads each lower group with leading zeros to three digits, so a remainder of 5
			// becomes 005. The leading group below 1000 is never padded.
			while(Board.indexOfZero((byte[])tmpout.slots[0]) < 3)
				insertByte(0, (byte)'0', tmpout);
			Board.copyInto(cloneState(out, tmpout), out);
			insertByte(0, (byte)',', out);
			cnt /= 1000;
		}
		Board.copyInto(cloneState(out, new Node(cnt, 10)), out);
		insertByte(0, (byte)'$', out);
		return out;
	}

	public static void resolveLink(Node form) {
		Node t = (Node)form.slots[1];
		Node a = Board.attachPair(getValue(0, form), getValue(1, form), t);
		form.slots[2] = a;
		if(((Node)form.slots[2] != null) && isPassable((Node)form.slots[2]))
			form.slots[2] = null;
	}

	private static void initLayout(Node form) {
	    Node t = getSlot15(getCurrent());
	    Node ctx = Board.getSecondary(Board.getCountAt(1, form), t);
	    form.slots[9] = ctx;
	    form.slots[10] = (Node)((Node)form.slots[9]).slots[1];
		for(int i = 0; i < Board.getCountAt(0, form); i++)
	      	fixupNode(((Node[])form.slots[8])[i]);
	}

	public static void releaseBuffer(Node form) {
		releaseLinks(form);
	    Node t = Board.getSubtree(getCurrent());
	    t = (Node)t.slots[1];
	    if((Node)t.slots[2] != null) {
	    	Node s1 = getSlot15(getCurrent());
	    	Board.applyIfNonNull((Node)t.slots[2], s1);
			t.slots[2] = null;
	    }
	}

	public static void fillClippedRect(short tx, short ty, short tx1, short ty1, Node form1) {
		int tx2 = form1.state + Board.getShortAt(0, form1);
		int ty2 = form1.phase + form1.mode;
		// Width and height become right and bottom edges here, are intersected with the form box,
		// and are turned back into sizes. A 100-wide rect at x 5 inside a 50-wide form at x 10
		// comes out at x 10, width 50. With no overlap a size comes out zero or negative.
		tx1 += tx;
		ty1 += ty;
		if(form1.state > tx) tx = form1.state;
		if(form1.phase > ty) ty = form1.phase;
		if(tx2 < tx1) tx1 = (short)tx2;
		if(ty2 < ty1) ty1 = (short)ty2;
		tx1 -= tx;
		ty1 -= ty;
		setClipRect(tx, ty, tx1, ty1, form1);
		((Graphics)form1.slots[2]).fillRect(tx, ty, tx1, ty1);
	}

	/**
	 * Value 3 accumulates frames. Each call subtracts 4000 at most once, so 3990 plus 20 frames
	 * leaves 10 and returns true.
	 */
	public static boolean advanceClock(int nFrames, Node form) {
		if(Board.isVisibleNode(form)) {
			setValue(3, getValue(3, form) + nFrames, form);
			int ticksPassed = getValue(4, form) * nFrames;
			stepAgents(ticksPassed, Board.findOwner(form));
		  	if(getValue(3, form) >= 4000) {
				setValue(3, getValue(3, form) - 4000, form);
				Board.updateState(form);
				return true;
		  	}
		}
		return false;
	}

	// append a to the list of objects under b
	public static void appendChild(Node a, Node b) {
	    setValue(2, getValue(2, a) + 1, a); // increment count
	    if((Node)b.slots[1] == null) { // if first child
	    	b.slots[1] = a;
	    	b.slots[2] = a;
	    } else {
	    	// The old tail must be read before slot 2 is overwritten. Each new child links back to
	    	// the previous tail, slot 1 of b stays the head and slot 2 the tail.
	    	a.slots[1] = (Node)b.slots[2];
	    	b.slots[2] = a;
	    }
	    setValue(0, getValue(0, b) + 1, b);
	}

	public static void setState(byte s, Node form) {
		if(form.kind != 30) {
			form.flag = s;
			return;
		}
		form.flag = s;
		setValue(2, 500, form);
		// step while the pending state stays unchanged
		boolean oldst = Board.hasPendingChild(form);
		if(s != 5) {
			// Runs at most one step, and not even that if the pending child changes first.
			for(int i = 0; i < 1 && oldst == Board.hasPendingChild(form); i++)
				Board.stepCursor(s, form);
		}
	}

	private static void refreshNode(Node subtree, Node form1) {
		Board.setEnabled(false, form1);
		setCell(getWidthValue((Node)form1.slots[11]), Board.getY((Node)form1.slots[11]), form1);
	    Board.centerNode((short)0, (short)0, getWidthValue(subtree), Board.getY(subtree), form1);
	    Board.propagateUp(form1, (Node)form1.slots[11]);
	    Board.propagateUp(subtree, form1);
	    for(int i = 0; i < Board.getCountAt(0, form1); i++)
	    	runOpcode(((Node[])form1.slots[8])[i]);
	}

	// returns true if the specified object is ready
	public static boolean isReady(Node a) {
		switch(a.kind) {
		case 52: {
			if(isEnabled((Node)a.slots[10]) && isReady((Node)a.slots[8]))
					return true;
			return false;
		}
		case 89: {
			return isReady((Node)a.slots[3]);
		}
		default: {
			if(((Binding[])a.slots[1])[0] != null) 
				return true;
			return false;			
		}
		}
	}

	public static void writeByte(byte b, Node form) {
		// Kind 31 writes directly at the offset in value 2. Other kinds send the byte through the
		// one-byte scratch buffer in slot 2.
		if(form.kind == 31) {
			byte[] ba = (byte[])form.slots[1];
	        int offs = getValue(2, form);
	        setValue(2, offs + 1, form);
	        ba[offs] = b;
	        form.flag = 1;
		} else {
			((byte[])form.slots[2])[0] = b;
			appendBytes((byte[])form.slots[2], 1, form);
		}
	}

	private static void detachChild(Node a) {
	    Node prgrs = getPrimary(Board.getParentNode(Board.getSecondary2((Node)a.slots[14])));
	    if(isFlagged(prgrs)) {
	      prgrs.flag = 0;
	      commitLayout(prgrs);
	    }
	    if((Node)a.slots[10] != null) {
	      Board.removeEntry((Node)a.slots[10], a);
	      releaseChildren((Node)a.slots[10]);
	      a.slots[10] = null;
	    }
	}

	public static String bytesToString(Node node) {
	    char[] carr = new char[Board.indexOfZero((byte[])node.slots[0])];
	    for(int cur = 0; cur < Board.indexOfZero((byte[])node.slots[0]); cur++)
	    	carr[cur] = (char)(((byte[])node.slots[0])[cur] & 0xff);
	    String out = new String(carr);
	    return out;
	}

	// move to the front of its list
	public static void rotateNode(Node form) {
	    Node data = (Node)form.slots[2];
	    // Head and tail being the same node means there is nothing to move.
	    if((Node)data.slots[3] != (Node)data.slots[4]) {
	      unlinkNode(form, data);
	      form.slots[1] = (Node)data.slots[4];
	      data.slots[4] = form;
	    }
	    markDirty(true, getCurrent());
	}

	public static void registerItem(Node node) {
	    Node inv = (Node)getCurrent().slots[8];
	    // Vector.indexOf compares with equals, so an equal node counts as already present.
	    if(((Vector)inv.slots[1]).indexOf(node) >= 0) // don't add an item already in the list
	    	return;
	    ((Vector)inv.slots[1]).addElement(node);
	}

	public static int computeTotal(Node form) {
	    int sum = 0;
	    for (int i = 0; i < getValue(3, form); i++) {
	      Slot si = ((Slot[])form.slots[1])[i];
	      // Each slot's progress is drained to zero as it is counted, so a second call sees only
	      // progress added since.
	      int deficit = si.progress; si.progress = 0;
	      sum += deficit;
	    }
	    Node sysdata = getFirstChild(Board.getSecondary2(getSlot16(getCurrent())));
	    // The total is scaled as a percentage and truncated: a sum of 250 at curve value 40 gives
	    // 100.
	    sum *= lookupCurveValue((byte)1, sysdata);
		sum /= 100;
		return sum;
	}

	// works inward from both ends, placing each end node on the way back
	private static void mergeRange(Node s, Node e, int l) {
		if(s == e) return;
		int len = l;
		Node out = null;
		if(l <= 0) {
			tryPlace(s, -128, 0, s);
			s = Board.getLinkedNode(s);
			len++;
		}
		if(l >= 0) {
			out = e;
			e = Board.getLinkedNode(e);
			len--;
		}
		mergeRange(s, e, len);
		if(out != null)
			tryPlace(out, -128, 1, out);
		return;
	}

	public static boolean equalsBytes(Node s, Node s1) {
		int l1 = Board.indexOfZero((byte[])s1.slots[0]);
		if(Board.indexOfZero((byte[])s.slots[0]) != l1) return false;
		for(int i = 0; i < l1; i++)
			if(((byte[])s1.slots[0])[i] != ((byte[])s.slots[0])[i]) return false;
		return true;
	}

	public static int appendBytes(byte[] ba, int len, Node form) {
		// The target buffer must have room, or arraycopy throws.
		System.arraycopy(ba, 0, (byte[])form.slots[1], getValue(1, form), len);
		setValue(1, getValue(1, form) + len, form);
	    // Value 1 is the write position. Values 2 and 3 follow it up as a high-water mark and
	    // never go down here.
	    if(getValue(1, form) > getValue(2, form)) {
	      setValue(2, getValue(1, form), form);
	      setValue(3, getValue(1, form), form);
	    }
	    return len;
	}

	private static void insertByte(int idx, byte b, Node form) {
		int orgl = Board.indexOfZero((byte[])form.slots[0]);
	    if(idx <= orgl) {
	    	// Capacity for one more character plus its terminator.
	    	ensureCapacity(orgl+1, form);
	      	// Starts at orgl+1 so the terminator moves up one place too. An idx past the current
	      	// length leaves the content untouched.
	      	for(int i = orgl+1; i > idx; i--)
	        	((byte[])form.slots[0])[i] = ((byte[])form.slots[0])[i-1];
	      	((byte[])form.slots[0])[idx] = b;
	    }
	}

	public static void setParent(Node parent, Node form) {
		switch(form.kind) {
		case 171: {
			form.slots[4] = parent;
			break;
		}
		case 57: {
			form.slots[9] = parent;
			break;
		}
		case 89: {
			setParent(parent, (Node)form.slots[3]);
			break;
		}
		default: {
			form.slots[1] = parent;
			break;
		}
		}
	}

	private static void handleSignal(Node event, Node form) {
	    Node subEvent = getNthChild(0, event);
	    if(Board.getShortAt(5, event) != 0) {
	      if(Board.getShortAt(6, event) != 0)
	        applyFrameState(1, subEvent);
	      else
	        applyFrameState(0, subEvent);
	    } else
	      applyFrameState(2, subEvent);
	}

	public static byte computeAngle(Node node) {
		if(node.kind != 159) return computeAngle((Node)node.slots[0]);
		Node buff = getMainBuffer(getSlot16(getCurrent()));
		return (byte)lookupLevel(Board.getShortAt(0, node), 4, buff);
	}

	public static void setBounds(int[] vec, Node form) {
		int[] copy = new int[3];
		copy[0] = vec[0];
		copy[1] = vec[1];
		copy[2] = vec[2];
		short[] rect = Board.makeRect((short)0, (short)0, (short)vec[0], (short)vec[1]);
		form.slots[1] = rect;
	}

	/**
	 * Java bytes are signed, so values above 127 arrive negative and fall through to 6. So do 31
	 * through 42.
	 */
	public static byte classifyChar(byte chr) {
	    if(0 <= chr && chr <= 27) return 0;
	    if((28 <= chr) && (chr <= 29) || ((44 <= chr) && (chr <= 94)))
	    	return 2;
	    if((30 <= chr) && (chr <= 30))
	    	return 1;
	    if((43 <= chr) && (chr <= 43))
	    	return 3;
	    return 6;
	}

	public static void copyStyle2(Node s, Node form) {
		Board.readHeader(s,form);
		form.slots[3] = (Style)Board.getSharedInstance((byte)-22, true, false, s);
		byte b = Board.readByte(s);
		Board.setShortAt(1, (short)((b & 1) != 0 ? 1 : 0), form);
		Board.setShortAt(2, (short)((b & 2) != 0 ? 1 : 0), form);
		return;
	}

	public static void updateEnabled(boolean e, Node form) {
		if(!isSelected((Node)form.slots[13]) != e) {
		  Node ds = Board.getDataSource((Node)form.slots[14]);
		  Node dlg = Board.getDialog(ds);
		  dlg.flag = 5;
		  Board.setFlag(e, form);
		}
	}

	public static void vibrate2(int len, Node form) {
		// Non-81 kinds store the length and queue themselves. Kind 81 vibrates only while its flag
		// is set.
		if(form.kind != 81) {
			Board.setShortAt(6, (short)1, form);
			Board.setIntAt(3, len, form);
			registerItem(form);
		} else if(form.flag != 0) {
	        Display display = Display.getDisplay((simcitysocieties)Board.cursor.slots[5]);
	        display.vibrate(len);
			System.currentTimeMillis();
		}
	}

	private static void initDefaults(Node form) {
	    // The flag makes the preloading happen once.
	    if(form.flag == 0) {
	      Node sys = getSlot15(getCurrent());
	      Board.preload(29, sys);
	      Board.preload(28, sys);
	      Board.preload(25, sys);
	      Board.preload(19, sys);
	      Board.preload(6, sys);
	      Board.preload(7, sys);
	      Board.preload(5, sys);
	      form.flag = 1;
		}
	}
	public static void refreshTarget(Node a) {
    	Board.resetLinkedNode(a);
	    if(Board.getShortAt(5, (Node)a.slots[7]) != 0)
	    	((Node)a.slots[8]).slots[2] = (Node)a.slots[7];
	}

	public static void switchState(boolean on, Node form) {
		boolean state = isEnabled((Node)form.slots[14]);
		// The old node is disabled before the swap and its enabled state is carried over to the
		// new one.
		Board.setEnabled(false, (Node)form.slots[14]);
		form.slots[14] = (on) ? (Node)form.slots[15] : (Node)form.slots[16];
		Board.setEnabled(state, (Node)form.slots[14]);
	}
	/**
	 * Slot 4 of form is the head and slot 3 the tail. A removed last node hands the tail to prev,
	 * and a removed first node hands the head to its successor.
	 */
	public static void unlinkNode(Node root, Node form) {
		Node n1 = (Node)root.slots[1]; // next
		Node prev = Board.readVarInt(root, form);
		if(n1 == null)
			form.slots[3] = prev;
		if(prev != null)
			prev.slots[1] = n1;
		else
			form.slots[4] = n1;
		root.slots[1] = null;
		markDirty(true, getCurrent());
	}

	private static void applyRecord(Node data) {
	    Node si = (Node)((Node)((Node)data.slots[1]).slots[13]).slots[17];
	    setPairNodes(si, (Node)data.slots[2]);
	    setValue(1, 3, data);
	}

	private static void resetSlot(Node form) {
	    Board.setShortAt(0, (short)16, (Node)form.slots[3]);
	    Node v = (Node)form.slots[5];
	    v.slots[2] = null;
	    v.mode = 0;
	    resolveLink(v);
	}

	public static void incrementCount(int idx, Node node) {
		Node[] vars = (Node[])node.slots[2];
		byte[] countArr = (byte[])vars[0].slots[0];
		countArr[idx]++;
	}

	public static void addScore(int lamount, Node tm) {
	    int score = getValue(0, tm);
	    // Larger scores earn less: at 45000 an amount of 100 adds only 50. The integer division
	    // can reduce small amounts to 0.
	    if(score >= 60000)
	      lamount = lamount * 25 / 100;
	    else if(score >= 40000)
	      lamount = lamount * 50 / 100;
	    else if(score >= 20000)
	      lamount = lamount * 75 / 100;
		setValue(0, getValue(0, tm) + lamount, tm);
	    score = 99999;
	    // The score is capped at 99999.
	    if(99999 < getValue(0, tm))
	      score = 99999;
	    else
	      score = getValue(0, tm);
	    setValue(0, score, tm);
	}

	public static boolean allChildrenDone(Node form) {
	    boolean allDone = ((Node)form.slots[4] != null) && isPure((Node)form.slots[4]);
	    for(int i = 0; i < getValue(0, form); i++)
	      if(!isPure(((Node[])form.slots[2])[i])) {
	        allDone = false;
	        break;
	      }
	    return allDone;
	}

	private static int countMatches(byte s, Node form) {
	    int cnt = 0;
	    for(int i = 0; i < 3; i++)
	    	for(int j = 0; j < ((short[])form.slots[4])[i]; j++)
	    		if((byte)((Node[][])form.slots[3])[i][j].phase == s)
	    			cnt++;
	    return cnt;
	}

	private static void dispatchEvent(Node cursor, int length, Node form) {
		Node event = cursor;
		if(cursor instanceof Node && Board.matchesState(event.kind, (short)26)) {
	    	byte eventstyle = (byte)Board.getShortAt(2, event);
	    	if(eventstyle == -5 || eventstyle == -6)
	    		handleSignal(event, form);
	    	else if(eventstyle == -4 || eventstyle == -7)
      			handleSignal(event, form);
		}
	}

	public static boolean hasPending(Node engine) {
	    if(engine.kind != 31) {
	      boolean hasPending = false;
	      for(int i = 0; i < getValue(0, engine); i++)
	        hasPending = hasPending(((Node[])engine.slots[2])[i]) || hasPending;
	      return hasPending;
	    }
		return (engine.flag != 0);
	}

	private static boolean isFinished(Node cursor) {
	    boolean allcompl = true;
    	for(int i = 0; i < Board.getCountAt(0, cursor); i++)
    		if(!isPure(((Node[])cursor.slots[8])[i])) {
    			allcompl = false;
    			break;
    		}
	    if(allcompl && ((Node)cursor.slots[10] != null) && isPure((Node)cursor.slots[10]))
	    	return true;
		return false;
	}

	private static void clearEntry(byte entry, Node form) {
	    if(form.kind != 17) {
	      int[] flags = (int[])form.slots[2];
	      flags[entry] = 0;
	    } else {
	      int[] flags = (int[])form.slots[4];
	      flags[entry] = 0;
	    }
	}

	/**
	 * Standard CRC-32 with the reflected polynomial 0xEDB88320, preset and final XOR of
	 * 0xFFFFFFFF. The table is rebuilt on every call. crc never exceeds 32 bits, so the signed
	 * shifts act as unsigned ones.
	 */
	public static long computeCrc32(byte[] buf, int off, int len) {
	  int i, j;
	  long crc;

	  long[] crc_table = new long[256];

	  for (i = 0; i < 256; i++) {
	    crc = i;
	    for (j = 0; j < 8; j++) {
	      if ((crc & 1L) != 0L)
	        crc = 0xEDB88320L ^ (crc >> 1);
	      else
	        crc >>= 1;
	   }
	   crc_table[i] = crc;
	  }

	  crc = 0xFFFFFFFFL;

	  for (i = 0; i < len; i++) {
	    // A negative byte sign-extends to a negative long, but the mask keeps only the low 8 bits
	    // of the XOR, so the table index is always 0..255.
	    crc = crc_table[(int)(crc ^ buf[i + off]) & 255] ^ (crc >> 8);
	  }

	  return crc ^ 0xFFFFFFFFL;
	}

	public static void removeNode(Node n) {
		Node nxt = (Node)n.slots[1];
		Node pre = (Node)n.slots[0];
		// The next node must be non-null, while the previous one may be null.
		nxt.slots[0] = pre;
		if(pre != null)
			pre.slots[1] = nxt;
		n.slots[1] = null;
		n.slots[0] = null;
		return;
	}

	// grows the buffer to a multiple of 16 and copies the zero-terminated content
	private static void ensureCapacity(int orgl, Node form) {
		if(orgl + 1 > getCapacity(form)) {
			Object[] slots = form.slots;
			byte[] org = (byte[])form.slots[0];
			// Rounds up past orgl+1 to the next multiple of 16, so there is always spare room:
			// orgl 14 gives 16 bytes, orgl 15 or 16 gives 32.
			slots[0] = new byte[(((((orgl+1) >> 4)+1)<<4))];
			byte[] cpy = (byte[])form.slots[0];
		    int j = 0;
		    // The old buffer must hold a zero terminator, since copying stops only there.
		    while(true) {
		    	byte c = org[j];
		    	cpy[j] = c;
		    	if (c == 0) return;
		    	j++;
		    }
		}
	}

	// sets whether the object is active or not
	public static void setActive(boolean active, Node form1) {
		// Acts only on a real change, so tryPlace is not repeated for the same state.
		if((active ? 1 : 0) != Board.getShortAt(5, form1)) {
			Board.setShortAt(5, (short)(active ? 1 : 0), form1);
			tryPlace(form1, -126, active ? 1 : 0, form1);
			if(Board.getShortAt(5, form1) == 0 && Board.needsRefresh(form1))
				refreshLayout(form1);
		}
	}

	public static int measure(Node text, Frame form2) {
		return measureText(text, 0, Board.indexOfZero((byte[])text.slots[0]), true, form2);
	}

	private static void updateSlots(Node call) {
	    if(call.kind != 99)
	      for(int i = 0; i < getValue(0, call); i++)
	    	  updateFlags(false, ((Node[])call.slots[2])[i]);
	    else
	      setValue(1, 0, call);
	}

	public static void commitLayout(Node call) {
		updateSlots((Node)call.slots[2]);
		Board.applyLayout((Node)call.slots[2],
      		(byte)call.state,
      		(call.flag != 0) ? true : false, call.phase, call);
	}

	public static void clearChildren(Node form) {
	    for(int i = 0; i < 3; i++)
	      for(int j = 0; j < ((short[])form.slots[4])[i]; j++) {
	        Node n2 = ((Node[][])form.slots[3])[i][j];
	        if(n2.kind != 159)
	          Board.clearNode(n2);
	        else
	          clearChildren(n2);
	      }
	}

	public static void placeItem(Node form1, Node form2) {
		Node n = ((Node[])form2.slots[26])[1];
		attachLink(form1, n);
		Board.updateAlign(n);
		setCell((short)measure(form1, (Frame)n.slots[3]), Board.getY(n), n);
	}

	// first enabled page whose linked node matches the one in slot 9, else the first page
	private static Node findSlot(Node function) {
		Node[] pages = (Node[])function.slots[6];
		for(int i = 0; i < Board.getScoreAt(1, function); i++) {
			if(isEnabled(pages[i])) {
				Node owner = (Node)function.slots[9];
				if(matchesOwner(Board.getLinkedNode(pages[i]), owner))
					return pages[i];
			}
		}
	    return pages[0];
	}

	public static int scaleHorizontal(int a, int b, Node form) {
	   // The product is shifted right 16 bits: a factor of 65536 with a=1, b=1 gives 8-2 = 6.
	   return ((((int[])form.slots[3])[0])*((b<<3) - (a<<1)))>>16;
	}

	public static Node appendString(byte[] ba, Node form) {
		ensureCapacity(Board.indexOfZero((byte[])form.slots[0]) + Board.indexOfZero(ba), form);
		byte[] content = (byte[])form.slots[0];
		// The count is one past the length of ba, which covers its terminator.
		Board.copyUntilZero(content, ba, Board.indexOfZero(content), 0, Board.indexOfZero(ba)+1);
		return form;
	}

	public static int scaleVertical(int a, int b, Node form) {
	   // A factor of 32768 with a=2, b=3 gives (12+16)/2 = 14.
	   return ((((int[])form.slots[3])[0])*((b <<2)+(a <<3)))>>16;
	}

	public static void resetState(Node s) {
		switch(s.kind) {
		case 28:
			break;
		case 9: {
			s.flag = 0;
			Board.setEnabled(true, (Node)s.slots[0]);
			Board.flushQueue(s);
			break;
		}
		default: {
			s.flag = 0;
			break;
		}
		}
	}
	    
	public static void updateFlags(boolean invert, Node dt) {
		boolean flag = false;
		// Flag is sticky: it stays set once set, and is also raised when the previous mode was 1
		// and this call does not invert.
		if((dt.mode == 1) && (!invert))
			flag = true;
		flag = flag || (dt.flag != 0);
		dt.flag = (short)(flag ? 1 : 0);
		dt.mode = (short)(invert ? 1 : 0);
	}

	public static void checkDirty(Node form) {
		if(form.kind != 4) return;
		// Wraps again only when wrapping is on and the cached width in short 5 differs from the
		// current one.
		if((Board.getShortAt(1, form) != 0)
			&& (Board.getShortAt(5, form) != getWidthValue(form)))
			wrapText(form);
		return;
	}

	public static int clampValue(short chave, Node lc) {
		int p1 = lookupLevel(chave, 6, lc);
		if(Board.isInRegion(chave, (byte)1, lc) && Board.isLinked(chave, lc)) {
			int p2 = 3;
			// In the qualifying region the level is clamped to 1..3, so 5 becomes 3 and 0 becomes
			// 1.
			p1 = (p2 < p1) ? p2 : p1;
			p2 = 1;
			p1 =  (p2 > p1) ? p2 : p1;
		}
		return p1;
	}

	// remove all the links from a node
	public static void clearLinks(Node a) {
		((short[])a.slots[4])[0] = 0;
	    if((Node)a.slots[5] != null) {
	      // Recurses down the slot 5 chain, one level per linked node.
	      clearLinks((Node)a.slots[5]);
	      a.slots[5] = null;
	    }
	}

}
