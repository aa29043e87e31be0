import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Menus, screens, text, panels and the settings, through the program's own code: the screen
 * context (kind 12) that the root keeps in slot 14, its stack (slot 1) and holder (slot 2).
 */
public class ScreensTest {
    private static Node context;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /** A fresh screen context in the root's slot 14, as runOpcode 122 builds it. */
    @Before
    public void freshContext() {
        synchronized (Board.lock) {
            context = new Node(12);
            BoardLogic.current().slots[14] = context;
        }
    }

    private static Node stack() {
        return (Node) context.slots[1];
    }

    private static Node holder() {
        return (Node) context.slots[2];
    }

    /** A font of 6-pixel glyphs for codes 32..127, line height 10 and spacing 2. */
    private static Frame font() {
        Frame index = new Frame(4);
        index.values = new short[3 + 96];
        index.values[0] = 10;
        index.values[1] = 32;
        index.values[2] = 96;
        Frame font = new Frame(3);
        font.prefix = index;
        font.table = new Table();
        font.table.values = new short[] {0, 0, 6, 0, 0, 0, 6, 0};
        font.spacing = 2;
        return font;
    }

    @Test
    public void aTextJoinsItsCardAndWrapsWordsIntoLines() {
        synchronized (Board.lock) {
            // A list cell as unrollLoop builds it: a kind-26 cell, a card, and the text on the card.
            Node cell = new Node(26);
            Node card = new Node(cell, 53);
            Node text = new Node(card, font(), BoardLogic.fromString("aa bb cc"), (short) 0, (short) 0,
                    (short) 30, (short) 12, (byte) 1);
            assertSame(card, BoardLogic.nthChild(0, cell));
            assertSame(text, BoardLogic.nthChild(0, card));
            assertSame(card, Board.getParent(text));
            // One line (short 1 clear): its width for the alignment, eight glyphs.
            assertArrayEquals(new short[] {48}, (short[]) text.slots[6]);

            // With wrapping on, a new value is broken at the spaces into the 30-pixel width.
            Board.setShortAt(1, (short) 1, text);
            BoardLogic.linkUnder(BoardLogic.fromString("aa bb cc"), text);
            assertArrayEquals(new short[] {0, 6, 8}, (short[]) text.slots[5]);
            assertArrayEquals(new short[] {30, 12}, (short[]) text.slots[6]);
            assertEquals(2, Board.getShortAt(4, text));
            assertEquals(10 + 2 + 10, text.mode);
            // Each forced break starts a line, and a first row past the new lines goes to the last.
            StringBuffer breaks = new StringBuffer();
            for (int i = 0; i < 60; i++) {
                breaks.append("a\r");
            }
            Board.setShortAt(3, (short) 99, text);
            BoardLogic.linkUnder(BoardLogic.fromString(breaks.toString()), text);
            assertEquals(61, Board.getShortAt(4, text));
            assertEquals(60, Board.getShortAt(3, text));
        }
    }

    @Test
    public void bTwoScreensOpenAndBackReturnsToTheFirst() {
        synchronized (Board.lock) {
            // Menu -14 (the sidebar, kind 96) opens and starts loading; splash -8 (kind 50) queues.
            assertTrue(BoardLogic.handleCommand(-14, context));
            Node first = BoardLogic.peekTop(stack());
            assertEquals(96, first.kind);
            assertSame(first, holder().slots[1]);
            assertTrue(BoardLogic.handleCommand(-8, context));
            Node second = BoardLogic.peekTop(stack());
            assertEquals(50, second.kind);
            assertEquals(2, BoardLogic.getValue(0, stack()));
            assertSame(second, holder().slots[2]);

            // Back is a key no screen consumes, so isUnlocked hands it to the screen context.
            assertTrue(Board.handleKey(-96, second));
            assertEquals(1, BoardLogic.getValue(0, stack()));
            assertSame(first, BoardLogic.peekTop(stack()));
            assertSame(first, holder().slots[2]);
            assertEquals(0, BoardLogic.getValue(2, second));
        }
    }

    @Test
    public void cSplashGoesBackWhenItsTimeRunsOut() {
        synchronized (Board.lock) {
            BoardLogic.handleCommand(-15, context);
            BoardLogic.handleCommand(2, context);
            Node splash = BoardLogic.peekTop(stack());
            assertEquals(125, splash.kind);
            BoardLogic.tick(0, 2999, splash);
            assertEquals(2, BoardLogic.getValue(0, stack()));
            BoardLogic.tick(0, 1, splash);
            assertEquals(1, BoardLogic.getValue(0, stack()));
            assertEquals(2, BoardLogic.peekTop(stack()).kind);
        }
    }

    @Test
    public void dSoundAndVibrationCommandsSwitchTheirOwnFlag() {
        synchronized (Board.lock) {
            BoardLogic.handleCommand(-83, context);
            BoardLogic.handleCommand(-94, context);
            assertTrue(BoardLogic.isSoundOn(context));
            assertFalse(BoardLogic.isVibrationOn(context));
            BoardLogic.handleCommand(-93, context);
            assertTrue(BoardLogic.isSoundOn(context));
            assertTrue(BoardLogic.isVibrationOn(context));

            // The sound question (-5) answered "off" switches sound off and goes back.
            BoardLogic.handleCommand(-5, context);
            Node question = BoardLogic.peekTop(stack());
            assertEquals(76, question.kind);
            assertTrue(Board.handleKey(-84, question));
            assertFalse(BoardLogic.isSoundOn(context));
            assertTrue(BoardLogic.isVibrationOn(context));
            assertEquals(0, BoardLogic.getValue(0, stack()));
            BoardLogic.handleCommand(-83, context);
        }
    }

    @Test
    public void eBackOnAnEmptyStackChangesNothing() {
        synchronized (Board.lock) {
            assertTrue(BoardLogic.handleCommand(-96, context));
            assertEquals(0, BoardLogic.getValue(0, stack()));
            assertNull(holder().slots[1]);
            assertNull(holder().slots[2]);
        }
    }

    @Test
    public void fAKeyNoScreenHandlesIsNotConsumed() {
        synchronized (Board.lock) {
            BoardLogic.handleCommand(-15, context);
            Node screen = BoardLogic.peekTop(stack());
            assertFalse(Board.handleKey(5, screen));
            assertEquals(1, BoardLogic.getValue(0, stack()));
            assertSame(screen, holder().slots[1]);
        }
    }

    private static Node box(int x, int y, int width, int height) {
        Node node = new Node(168);
        Board.setBounds((short) x, (short) y, (short) width, (short) height, node);
        return node;
    }

    /** A list's entry: a kind-26 cell, which takes FIRE (tag 5) and sends its command (short 8). */
    private static Node entry(int code) {
        Node entry = new Node(26);
        Board.setBounds((short) 0, (short) 0, (short) 40, (short) 10, entry);
        Board.setShortAt(5, (short) 1, entry);
        Board.setShortAt(8, (short) code, entry);
        return entry;
    }

    /**
     * A focus list as layoutRow reads it: the window (a kind-53 box holding the entries, as readNode
     * type 6 makes it), then the arrows' holder with two arrows. The window is in slot 9 as well,
     * where the data puts it for lists that no layoutRow lays out.
     */
    private static Node list(Node[] entries) {
        Node list = box(0, 0, 100, 80);
        Node window = new Node(53);
        Board.setBounds((short) 0, (short) 0, (short) 100, (short) 60, window);
        Node arrows = box(0, 60, 100, 20);
        Board.propagateUp(list, window);
        list.slots[9] = window;
        Board.propagateUp(list, arrows);
        Board.propagateUp(arrows, box(0, 0, 10, 10));
        Board.propagateUp(arrows, box(0, 10, 10, 10));
        list.slots[6] = entries;
        Board.setScoreAt(1, entries.length, list);
        for (int i = 0; i < entries.length; i++) {
            Board.propagateUp(window, entries[i]);
        }
        return list;
    }

    @Test
    public void gTheMainMenuMovesTheMoreGamesEntryLastWhenThereAreNone() {
        synchronized (Board.lock) {
            // The main menu (-9) from its factory. Its entry list is its layer's second item,
            // which buildState puts in slot 7 once the data is loaded: it is built here by list.
            Node menu = Board.createMenu(-9, context);
            Node[] entries = {entry(-5), entry(-18), entry(-7)};
            menu.slots[7] = list(entries);
            BoardLogic.runOpcode(menu);
            assertEquals(-7, Board.getShortAt(8, entries[1]));
            assertEquals(-18, Board.getShortAt(8, entries[2]));
            assertEquals(0, entries[2].flag);
        }
    }

    /**
     * What a loaded layer holds for the dialogs below, as their data would give it: layer 19 the
     * soft keys (the bar of three buttons, each with its text, and texts 1, 2, 3 and 9), every
     * other layer a dialog's items (0 the page, 1 its focus list, 2 and 5 the labels' parents, 3 a
     * shown text, 6 and 21 boxes, 7 and 17 the page texts, 12 the labels' font).
     */
    private static Object[] loaded(int layer) {
        Object[] items = new Object[22];
        if (layer == 19) {
            Node bar = box(0, 0, 100, 20);
            for (int i = 0; i < 3; i++) {
                Node button = box(0, 0, 30, 20);
                Board.propagateUp(bar, button);
                new Node(button, font(), BoardLogic.fromString("k"), (short) 0, (short) 0, (short) 30, (short) 12,
                        (byte) 1);
            }
            items[0] = bar;
            items[1] = items[2] = items[3] = items[9] = BoardLogic.fromString("k");
            return items;
        }
        if (layer == 20) {
            // The frame that a vertical list's highlight (kind 42) moves onto the focused entry.
            items[0] = box(0, 0, 100, 12);
            for (int i = 0; i < 3; i++) {
                Board.propagateUp((Node) items[0], box(0, 0, 10, 12));
            }
            return items;
        }
        items[0] = box(0, 0, 100, 80);
        items[1] = list(new Node[] {entry(-5), entry(-18)});
        // A vertical list: the kind-42 highlight in the dialog's slot 8 follows its focus.
        Board.setShortAt(5, (short) 1, (Node) items[1]);
        Board.propagateUp((Node) items[0], (Node) items[1]);
        items[2] = box(0, 0, 100, 12);
        items[3] = new Node((Node) items[0], font(), BoardLogic.fromString("a"), (short) 0, (short) 0, (short) 30,
                (short) 12, (byte) 1);
        items[5] = box(0, 0, 100, 12);
        items[6] = box(0, 0, 100, 12);
        items[7] = items[17] = BoardLogic.fromString("page");
        items[12] = font();
        items[21] = box(0, 0, 100, 12);
        return items;
    }

    /** The layers that stage 0 asked for are given their items, as a load would. */
    private static void feed(Node pool) {
        Node[] loaders = (Node[]) ((Node[]) pool.slots[2])[0].slots[1];
        for (int i = 0; i < loaders.length; i++) {
            if (loaders[i] != null && loaders[i].flag != 6) {
                loaders[i].slots[4] = loaded(i);
                loaders[i].flag = 6;
            }
        }
    }

    /**
     * Opens the screen of a command (0: the main menu from its factory) on screens and loads it:
     * the game's data is missing, so each loader of a fresh pool parks at once, and the layers that
     * stage 0 asked for are then given their items. The caller keeps the root's slots 15, 18 and
     * 24 and the header's layer.
     */
    private static Node load(int command, Node screens) {
        Node root = BoardLogic.current();
        Node testPool = new Node(56);
        testPool.flag = 1;
        root.slots[15] = testPool;
        // The header layer that id 4 asks for comes from this pool too.
        ((Node) Board.getHeaderBlock(root).slots[1]).slots[2] = null;
        root.slots[18] = new Node(34);
        BoardLogic.prepareNode((Node) root.slots[18]);
        // Kind 96 has a phase: it waits for the owner (kind 139) and its frame (slot 5), whose
        // layer comes from this pool as well.
        Node city = new Node(139);
        root.slots[24] = city;
        BoardLogic.prepareNode((Node) city.slots[5]);
        if (command != 0) {
            BoardLogic.handleCommand(command, screens);
        } else {
            BoardLogic.openScreen(Board.createMenu(-9, screens), screens);
        }
        Node holder = (Node) screens.slots[2];
        Node dialog = (Node) holder.slots[1];
        BoardLogic.tick(0, 0, holder);
        feed(testPool);
        // The owner's ticks would build its parts from the game's data; it is ready.
        city.mode = 4;
        BoardLogic.tick(0, 0, holder);
        return dialog;
    }

    @Test
    public void kEachDialogLoadsToStageFourWithTheKeyFocusOnItsList() {
        synchronized (Board.lock) {
            Node root = BoardLogic.current();
            Object pool = root.slots[15];
            Object overlay = root.slots[18];
            Object owner = root.slots[24];
            Node header = (Node) Board.getHeaderBlock(root).slots[1];
            Object headerLayer = header.slots[2];
            Node toggle = (Node) root.slots[23];
            short toggleMode = toggle.mode;
            short toggleFlag = toggle.flag;
            try {
                // Kinds 2 (-15), 76 (-5, the sound question), 141 (-11), 145 (-9), 96 (-14, the
                // sidebar) and, from the factory, the main menu of kind 169.
                int[] commands = {-15, -5, -11, -9, -14, 0};
                for (int c = 0; c < commands.length; c++) {
                    Node screens = new Node(12);
                    Node dialog = load(commands[c], screens);
                    assertEquals(4, Board.getValue(dialog));
                    // The focus list is the layer's second item. Its first entry takes the keys,
                    // or, for kind 96, the list itself while none of its entries is chosen.
                    Node list = (Node) dialog.slots[7];
                    assertSame(Board.getItem(1, (Node) dialog.slots[4]), list);
                    assertSame(c == 4 ? list : Board.getChild(0, list), root.slots[6]);
                    if (c < 2) {
                        // The label in slot 10 shows the page text (item 7 or 17) on its row.
                        Node label = (Node) dialog.slots[10];
                        Node row = ((Node[]) ((Node) label.slots[1]).slots[0])[0];
                        assertSame(Board.getItem(BoardLogic.getValue(10, dialog), (Node) dialog.slots[4]),
                                ((Node) row.slots[5]).slots[4]);
                    }
                    if (c == 5) {
                        // A dialog opened over the loaded main menu releases the menu's parts
                        // (resetFields), and back loads the menu again.
                        Node holder = (Node) screens.slots[2];
                        Node testPool = (Node) root.slots[15];
                        BoardLogic.handleCommand(-15, screens);
                        for (int t = 0; t < 4; t++) {
                            BoardLogic.tick(0, 0, holder);
                            feed(testPool);
                        }
                        assertEquals(4, Board.getValue((Node) holder.slots[0]));
                        BoardLogic.handleCommand(-96, screens);
                        for (int t = 0; t < 4; t++) {
                            BoardLogic.tick(0, 0, holder);
                            feed(testPool);
                        }
                        assertSame(dialog, holder.slots[0]);
                        assertEquals(4, Board.getValue(dialog));
                    }
                    Board.propagateUp(null, dialog);
                }
            } finally {
                root.slots[15] = pool;
                root.slots[18] = overlay;
                root.slots[24] = owner;
                header.slots[2] = headerLayer;
                toggle.mode = toggleMode;
                toggle.flag = toggleFlag;
            }
        }
    }

    @Test
    public void hKeysGoToTheInstalledScreenAndBackToTheRootWhenItGoes() {
        synchronized (Board.lock) {
            Node root = BoardLogic.current();
            Object pool = root.slots[15];
            Object overlay = root.slots[18];
            Node toggle = (Node) root.slots[23];
            short toggleMode = toggle.mode;
            short toggleFlag = toggle.flag;
            // The layers of the screen and of the loading overlay are read from StartupFlowTest's
            // data (src/test/resources), at once while the pool's flag is set.
            Node testPool = new Node(56);
            testPool.slots[1] = new Node(BoardLogic.fromString("startupflow"), 165);
            testPool.flag = 1;
            root.slots[15] = testPool;
            try {
                root.slots[18] = new Node(34);
                BoardLogic.prepareNode((Node) root.slots[18]);
                // The splash (command 2) keeps its id 2 in its mode while it loads.
                BoardLogic.handleCommand(2, context);
                Node screen = BoardLogic.peekTop(stack());
                assertFalse(Board.handleEvent(root, -121, 7, root));
                BoardLogic.tick(0, 0, holder());
                assertSame(screen, holder().slots[0]);
                assertEquals(4, Board.getValue(screen));
                assertEquals(2, screen.mode);
                // The focus is the screen's wrapper, which hands keys to the screen. A screen's key
                // handler starts the entry of a code (the root's slot 12) on key 7, and -122 cancels
                // it; the root takes only -110.
                Node focus = (Node) root.slots[6];
                assertSame(screen.slots[5], focus);
                Board.handleEvent(focus, -121, 7, focus);
                assertEquals(7, BoardLogic.getValue(0, (Node) root.slots[12]));
                Board.handleEvent(focus, -122, 7, focus);
                Board.propagateUp(null, screen);
                assertSame(root, root.slots[6]);
            } finally {
                root.slots[15] = pool;
                root.slots[18] = overlay;
                toggle.mode = toggleMode;
                toggle.flag = toggleFlag;
            }
        }
    }

    @Test
    public void iAListShowsItsArrowsWhileItHoldsTheFocus() {
        synchronized (Board.lock) {
            Node root = BoardLogic.current();
            Node list = new Node(168);
            list.slots[7] = new Node(26);
            list.slots[8] = new Node(26);
            Board.propagateUp(root, list);
            // With nothing selected the list itself is the head; the focus event (-128) reaches
            // it when it joins the focus chain and when it leaves it.
            BoardLogic.linkInto(list);
            assertSame(list, root.slots[6]);
            assertEquals(1, Board.getShortAt(7, (Node) list.slots[8]));
            Board.propagateUp(null, list);
            assertSame(root, root.slots[6]);
            assertEquals(0, Board.getShortAt(7, (Node) list.slots[8]));
        }
    }

    @Test
    public void jDismissingDownToTheGameSceneStacksTheInGameMenu() {
        synchronized (Board.lock) {
            // The game scene (-10, id 22) starts loading in the holder; the menu on it is queued.
            BoardLogic.handleCommand(-10, context);
            BoardLogic.tick(0, 0, holder());
            assertEquals(1, Board.getValue(BoardLogic.peekTop(stack())));
            BoardLogic.handleCommand(-9, context);
            Board.handleCommand(-97, context);
            assertEquals(2, BoardLogic.getValue(0, stack()));
            Node top = ((Node[]) stack().slots[1])[1];
            assertEquals(141, top.kind);
            // Menu -11 is set up as the other menus of its family: a kind-42 background in slot 8.
            assertEquals(42, ((Node) top.slots[8]).kind);
            assertEquals(top, holder().slots[2]);
        }
    }

    /** A key as the canvas takes it, pressed and released; returns once the loop has taken it. */
    private static void press(int keyCode) throws InterruptedException {
        Board.renderer.keyPressed(keyCode);
        Board.renderer.keyReleased(keyCode);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.midlet.queueSize == 0;
            }
        }));
    }

    @Test
    public void lDownThenFireRunsTheSecondEntry() throws Exception {
        Node root = BoardLogic.current();
        Node header = (Node) Board.getHeaderBlock(root).slots[1];
        Object headerLayer = header.slots[2];
        Node dialog;
        Node[] entries;
        try {
            synchronized (Board.lock) {
                Object pool = root.slots[15];
                Object overlay = root.slots[18];
                Object owner = root.slots[24];
                // Dialog -15 (kind 2): its list's entries run -5 (the sound question) and -18. The
                // loop's own screens go on with the root's pool and overlay; the dialog keeps its
                // header layer, which the key handlers test (isPure).
                dialog = load(-15, new Node(12));
                root.slots[15] = pool;
                root.slots[18] = overlay;
                root.slots[24] = owner;
                Node list = (Node) dialog.slots[7];
                entries = (Node[]) list.slots[6];
                assertSame(entries[0], root.slots[6]);
                // The data selects its first entry, as readNode does for a kind 168.
                Board.selectItem(0, false, list);
            }
            // Down moves the (vertical) list's selection, and the key focus with it; FIRE runs that
            // entry.
            press(-2);
            synchronized (Board.lock) {
                assertSame(entries[1], root.slots[6]);
            }
            press(-5);
            synchronized (Board.lock) {
                // -18's screen is a kind 2; -5's would be the sound question, a kind 76.
                assertEquals(2, BoardLogic.peekTop(stack()).kind);
                Board.propagateUp(null, dialog);
            }
        } finally {
            header.slots[2] = headerLayer;
        }
    }
}
