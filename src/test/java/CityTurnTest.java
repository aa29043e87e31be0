import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The city simulation as the program runs it on a city of its own constructors: the session's
 * turn, the funds check when a building is bought, and the rules of agents and statistics.
 * Catalog rows and curve tables are filled here, since the data files are missing.
 */
public class CityTurnTest {
    private static Node scene;
    private static Node session;
    private static Node pair;
    private static Node palette;
    private static Node agents;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    private static Node table(int... values) {
        Node node = new Node(127);
        node.slots[1] = values;
        return node;
    }

    /**
     * A new city in the current scene, as the scene's tick builds it: the map (kind 167) in slot 1,
     * the session (kind 18) in slot 2, the map bound to the palette. Item i has category i % 3
     * (home, leisure, work), price 500, capacity 4 and society offset 1 + i % 3.
     */
    private static void city() {
        BoardLogic.setValue(0, 7, Board.boss);
        scene = BoardLogic.getScene(BoardLogic.current());
        Node catalog = BoardLogic.getFirst(scene);
        int[] order = new int[15];
        for (int i = 0; i < 15; i++) {
            int k = 1 + i % 3;
            ((Node[]) catalog.slots[1])[i] = table(i % 3, 1, 0, 500, 0, 4, 0, k, k, k, k, k, 0);
            order[i] = 14 - i;
        }
        catalog.slots[0] = table(order);
        Node map = new Node(catalog, true, 167);
        scene.slots[1] = map;
        session = new Node(scene, true, 18);
        scene.slots[2] = session;
        Node state = (Node) session.slots[1];
        state.slots[0] = table(-1000, -1000, -1000, -1000, -1000, -1000);
        for (int i = 0; i < 7; i++) {
            int percent = i < 2 ? 100 : 0;
            ((Node[]) state.slots[1])[i] = table(percent, percent, percent, percent, percent, percent, percent);
        }
        pair = (Node) session.slots[2];
        palette = (Node) pair.slots[0];
        agents = (Node) pair.slots[1];
        BoardLogic.compileNode(palette, map);
    }

    /** Places item at (x, y) with the buying path's placement (tryRewrite tag 5 calls it). */
    private static Node build(int item, int x, int y) throws Exception {
        Method place = BoardLogic.class.getDeclaredMethod("addSprite", short.class, int.class, int.class, Node.class);
        place.setAccessible(true);
        place.invoke(null, (short) item, x, y, pair);
        return Board.findAt(x, y, (Node) scene.slots[1]);
    }

    private static Slot agent(int i) {
        return ((Slot[]) agents.slots[1])[i];
    }

    @Test
    public void aTurnPaysWagesHousesAgentsAndMovesTheStats() throws Exception {
        synchronized (Board.lock) {
            city();
            // With no agents the percentages read 0 rather than divide by their count.
            assertEquals(0, BoardLogic.computeValue((byte) 9, session));
            Node home = build(0, 40, 30);
            Node work = build(2, 44, 30);
            assertEquals(64, home.kind);
            assertEquals(109, work.kind);
            assertEquals(4, BoardLogic.computeValue((byte) 0, session));
            for (int tick = 1; tick < 15; tick++) {
                Board.updateState(session);
            }
            assertEquals(4, Board.getCapacity(agents));
            assertEquals(4, BoardLogic.getExtra(1, home));
            for (int i = 0; i < 4; i++) {
                assertSame(home, agent(i).target);
            }
            assertTrue(BoardLogic.getValue(0, session) > 8000);
            assertEquals(0, BoardLogic.getValue(3, session));
            assertEquals(4, BoardLogic.computeValue((byte) 5, session));
            assertEquals(100, BoardLogic.computeValue((byte) 9, session));
            assertTrue(BoardLogic.computeValue((byte) 7, session) > 0);
            // The screen's stat panel after the turn: stats 0-4 in labels 0-4, the average in
            // label 5. Its labels, number templates and mood marks come from the data files.
            Node panel = (Node) BoardLogic.createItem(-10, scene).slots[11];
            Node labels = (Node) panel.slots[1];
            Node[] shown = (Node[]) labels.slots[10];
            for (Node[] part : new Node[][] {shown, (Node[]) labels.slots[13]}) {
                for (int i = 0; i < part.length; i++) {
                    part[i] = new Node(4);
                }
            }
            labels.slots[8] = table(101);
            labels.slots[9] = new Node[] {new Node(10), new Node(10), (Node) labels.slots[8]};
            labels.slots[12] = new Node(4);
            Board.refreshStats(panel);
            assertEquals("4", BoardLogic.bytesToString((Node) shown[0].slots[4]));
            assertEquals("-13", BoardLogic.bytesToString((Node) shown[5].slots[4]));
            int money = BoardLogic.getValue(0, session);
            Board.updateState(session);
            assertEquals(1, BoardLogic.getValue(2, session));
            assertEquals(0, BoardLogic.getValue(1, session));
            assertTrue(BoardLogic.getValue(0, session) >= money + 3);
        }
    }

    /**
     * The city screen from the program's own factory. Its panel texts and the labels of its key
     * bar come from the data files: blank ones stand in. Sound is switched off, as its themes are
     * data too.
     */
    private static Node screen() {
        Node screen = BoardLogic.createItem(-10, scene);
        Node texts = new Node(114);
        texts.slots[4] = new Object[55];
        for (int i = 48; i < 55; i++) {
            ((Object[]) texts.slots[4])[i] = new Node(10);
        }
        screen.slots[4] = texts;
        for (int i = 3; i <= 4; i++) {
            Node label = new Node(4);
            label.slots[4] = new Node(10);
            ((Node) ((Node) screen.slots[12]).slots[i]).slots[2] = label;
        }
        BoardLogic.handleCommand(-84, screen);
        return screen;
    }

    @Test
    public void bBuyingAndReplacingGoThroughTheChooserAndTakeThePriceOnce() throws Exception {
        synchronized (Board.lock) {
            city();
            Node home = build(0, 44, 30);
            Node map = (Node) scene.slots[1];
            Node preview = (Node) map.slots[5];
            // A free cell at (40, 30) beside a road at (41, 30), as the map file would mark them.
            ((byte[]) map.slots[2])[41 + 30 * 96] = 0;
            ((boolean[]) map.slots[1])[40 + 30 * 96] = true;
            Node screen = screen();
            // The scene's tick has had this period's popup (phase 1), so the screen takes tags.
            screen.phase = 1;
            Board.setPair(40, 30, preview);
            BoardLogic.performAction((byte) 1, screen);
            Board.selectColumn((byte) 2, (Node) screen.slots[9]);
            // The chooser's key only starts the placement; placing it (tag 5) takes the price.
            Board.handleKey(16, (Node) screen.slots[10]);
            assertEquals(8000, BoardLogic.getValue(0, session));
            Method tag = BoardLogic.class.getDeclaredMethod("tryRewrite", int.class, Node.class);
            tag.setAccessible(true);
            tag.invoke(null, 5, screen);
            assertEquals(7500, BoardLogic.getValue(0, session));
            assertEquals(109, Board.findAt(40, 30, map).kind);
            // Replacing the item-0 home: key 20 opens the chooser on homes (item 12 first), and its
            // key takes the price less 30% of the old item's, 350, before the swap.
            Board.setPair(44, 30, preview);
            Board.handleKey(20, screen);
            BoardLogic.setValue(0, 349, session);
            Board.handleKey(16, (Node) screen.slots[10]);
            assertEquals(349, BoardLogic.getValue(0, session));
            assertSame(home, Board.findAt(44, 30, map));
            BoardLogic.setValue(0, 1000, session);
            Board.handleKey(16, (Node) screen.slots[10]);
            assertEquals(650, BoardLogic.getValue(0, session));
            Node built = Board.findAt(44, 30, map);
            assertEquals(12, BoardLogic.xOf(built));
            assertSame(built, preview.slots[2]);
            assertEquals(0, palette.flag);
        }
    }

    @Test
    public void cAgentsLoseTheirJobWithTheBuildingAndTheirHomeWithItsRoom() throws Exception {
        synchronized (Board.lock) {
            city();
            Node home = build(0, 40, 30);
            Node work = build(2, 44, 30);
            Board.updateState(session);
            assertEquals(4, BoardLogic.getExtra(1, work));
            // The map cursor, held on the building, lets go of it where the building stands.
            Node cursor = (Node) ((Node) scene.slots[1]).slots[5];
            cursor.slots[2] = work;
            assertTrue(BoardLogic.placeNodeAt(44, 30, pair));
            assertEquals("44,30", BoardLogic.getValue(0, cursor) + "," + BoardLogic.getValue(1, cursor));
            for (int i = 0; i < 4; i++) {
                assertNull(agent(i).pending);
            }
            assertEquals(1, BoardLogic.computeValue((byte) 0, session));
            // The home's capacity (catalog column 5) drops to 2: two residents must move out.
            ((int[]) ((Node[]) BoardLogic.getFirst(scene).slots[1])[0].slots[1])[5] = 2;
            Board.updateState(session);
            assertEquals(2, BoardLogic.getExtra(1, home));
            int housed = 0;
            for (int i = 0; i < 4; i++) {
                housed += agent(i).target == home ? 1 : 0;
            }
            assertEquals(2, housed);
            assertEquals(50, BoardLogic.computeValue((byte) 9, session));
        }
    }

    @Test
    public void dADisasterDrawnInATurnIsSetUp() throws Exception {
        synchronized (Board.lock) {
            city();
            build(0, 40, 30);
            Node watcher = (Node) session.slots[3];
            // An earthquake (state 0) drawn at an earlier fifth tick breaks out at this one.
            watcher.flag = 1;
            watcher.state = 0;
            for (int tick = 1; tick <= 5; tick++) {
                Board.updateState(session);
            }
            Node quake = (Node) watcher.slots[2];
            assertEquals(45, quake.kind);
            assertEquals(2, BoardLogic.getValue(1, quake));
            assertEquals(1, session.flag);
            // Value 0 was set back to 7 and counts down at the fifth ticks until the next draw.
            for (int turn = 0; turn < 200 && watcher.flag == 0; turn++) {
                Board.updateState((byte) 1, session);
            }
            assertEquals(1, watcher.flag);
            assertEquals(0, BoardLogic.getValue(1, watcher));
        }
    }

    private static Node box(int x, int y, int width, int height) {
        Node box = new Node(0);
        Board.setBounds((short) x, (short) y, (short) width, (short) height, box);
        return box;
    }

    /** A layer's loader as loadData leaves it once it has read these entries. */
    private static void loaded(Node layer, Object... entries) {
        Node loader = (Node) layer.slots[1];
        loader.slots[4] = entries;
        loader.flag = 6;
    }

    @Test
    public void fTheSceneRunsThroughADayItsEndOfDayPopupAndTheTurnAfterIt() throws Exception {
        synchronized (Board.lock) {
            city();
            build(0, 40, 30);
            build(2, 44, 30);
            Node root = BoardLogic.current();
            Node menu = Board.createMenu(-10, root);
            Node list = (Node) menu.slots[13];
            Node options = (Node) menu.slots[11];
            Node panel = (Node) options.slots[1];
            Node overlay = (Node) root.slots[18];
            BoardLogic.prepareNode(menu);
            // What the data gives the scene. Its layer (18, shared with the list and the options
            // panel) holds the layout box, the panel's tabs, labels and tables and the soft-key
            // texts; the list, its money display and the soft keys get their parts from it.
            Object[] items = new Object[55];
            items[1] = box(0, 20, 240, 100);
            items[12] = new Node(0);
            ((Node) items[12]).slots[2] = box(0, 100, 240, 44);
            for (int i = 20; i < 30; i++) {
                items[i] = new Node(4);
            }
            items[30] = new Node(10);
            items[31] = new Node(10);
            items[32] = table(-100, 0, 100, 1000);
            items[33] = new Node(4);
            items[34] = new Node(0);
            items[35] = table(10, 20, 30, 40);
            for (int i = 48; i < 55; i++) {
                items[i] = new Node(10);
            }
            loaded((Node) menu.slots[3], items);
            Board.refreshParent(options);
            menu.slots[6] = new Node(53);
            for (int i = 13; i <= 16; i++) {
                list.slots[i] = new Node(4);
            }
            list.slots[17] = items[1];
            Node tail = (Node) ((Node) list.slots[8]).slots[3];
            loaded((Node) tail.slots[2]);
            ((Table[]) tail.slots[1])[0] = new Table();
            Node display = (Node) list.slots[6];
            display.slots[13] = box(0, 0, 240, 20);
            for (int i = 0; i < 12; i++) {
                ((Node[]) display.slots[9])[i] = new Node(10);
            }
            display.slots[8] = new Node(0);
            display.slots[10] = new Node(4);
            display.slots[11] = new Node(4);
            display.slots[12] = new Node(0);
            display.slots[14] = new Node(9);
            loaded((Node) display.slots[6]);
            Node keys = (Node) menu.slots[12];
            keys.slots[7] = new Node(53);
            for (int i = 0; i < 3; i++) {
                Node key = new Node(168);
                Board.propagateUp(key, new Node(4));
                Board.propagateUp((Node) keys.slots[7], key);
            }
            keys.slots[5] = new Node(10);
            keys.slots[6] = new Node(10);
            // A popup whose own data is still loading shows the start-up overlay meanwhile.
            Node overlayLoader = (Node) ((Node) overlay.slots[0]).slots[1];
            short overlayState = overlayLoader.flag;
            loaded((Node) overlay.slots[0], new Node(0));
            Board.setSoundOn(false, Board.getHeaderBlock(root));
            BoardLogic.createChildNodes(menu);
            BoardLogic.runOpcode(menu);
            assertEquals(0, options.flag);
            // Armed as the holder arms it, then ticked as the game loop ticks the list the scene
            // registered, 500 ms a step: a turn every 4000 ms, and a popup at the end of the day.
            ((short[]) menu.slots[8])[0] = 1;
            int t = 0;
            int money;
            int countdown;
            try {
                while (BoardLogic.getValue(2, session) == 0 && t < 200) {
                    BoardLogic.tick(++t * 500, 500, list);
                }
                money = BoardLogic.getValue(0, session);
                while (menu.slots[17] == null && t < 200) {
                    BoardLogic.tick(++t * 500, 500, list);
                }
                // The options are hidden while the popup is up and shown again once it is gone.
                BoardLogic.tick(++t * 500, 500, list);
                assertEquals(1, options.flag);
                while (menu.slots[17] != null && t < 200) {
                    BoardLogic.tick(++t * 500, 500, list);
                }
                BoardLogic.tick(++t * 500, 500, list);
                countdown = BoardLogic.getValue(1, options);
                for (int i = 0; i < 8; i++) {
                    BoardLogic.tick(++t * 500, 500, list);
                }
            } finally {
                Board.removeFromList(list);
                Board.setEnabled(false, overlay);
                overlayLoader.slots[4] = null;
                overlayLoader.flag = overlayState;
            }
            assertTrue(BoardLogic.getValue(0, session) > money);
            // The scene's kind 110 keeps the money display in step.
            Node shown = BoardLogic.formatNumber(BoardLogic.getValue(0, session));
            assertTrue(BoardLogic.equalsBytes(shown, (Node) ((Node) display.slots[10]).slots[4]));
            assertEquals(0, options.flag);
            // Collapsed, the options keep their countdown and give the list its short layout.
            assertEquals(1, Board.getShortAt(5, panel));
            assertEquals(countdown, BoardLogic.getValue(1, options));
            assertSame(list.slots[15], list.slots[14]);
            // Tag 8 picks the open tab again: it expands the options, and a second time collapses them.
            Method key = BoardLogic.class.getDeclaredMethod("tryRewrite", int.class, Node.class);
            key.setAccessible(true);
            key.invoke(null, 8, menu);
            assertEquals(0, Board.getShortAt(5, panel));
            key.invoke(null, 8, menu);
            assertEquals(1, Board.getShortAt(5, panel));
        }
    }

    /**
     * Runs the screen's open chooser through the scene's tick until its info panel is laid out:
     * the panel's parts come from the data files, stand-ins here (its picks list, a blank font,
     * the status text, its icons' box).
     */
    private static Node runChooser(Node screen) {
        Node chooser = (Node) screen.slots[10];
        // The first tick makes the info panel and starts its loads.
        BoardLogic.tick(100, 100, screen);
        Node info = (Node) chooser.slots[2];
        Frame font = new Frame(3);
        font.prefix = new Frame(4);
        font.prefix.values = new short[] {10, 32, 0};
        Object[] items = new Object[26];
        for (int i = 0; i < 26; i++) {
            items[i] = new Node(4);
            ((Node) items[i]).slots[3] = font;
        }
        Node picks = new Node(168);
        picks.slots[6] = new Node[] {new Node(26)};
        picks.slots[9] = new Node(0);
        items[2] = picks;
        items[25] = BoardLogic.fromString("NO-MONEY");
        loaded((Node) info.slots[9], items);
        loaded((Node) info.slots[16]);
        loaded((Node) ((Node) info.slots[19]).slots[3], new Object[13]);
        Node icons = box(0, 0, 100, 12);
        Board.propagateUp(icons, box(0, 0, 20, 12));
        ((Node) info.slots[25]).slots[7] = icons;
        BoardLogic.tick(200, 100, screen);
        return info;
    }

    /**
     * The work column's chooser (opened as in b), run by the scene's tick, shows its first pick,
     * item 14, priced 500: with 300 in the funds, $300, NO-MONEY and the item's name. The
     * chooser on the placed building at the cursor (action 3, the overlay's option 5) shows that
     * building's name. The catalog's names and the screen's list parts are data: stand-ins; the
     * rows keep at most three effects, as the panel has three rows.
     */
    @Test
    public void gTheChooserShowsItsPickAsMoneyAllows() throws Exception {
        synchronized (Board.lock) {
            city();
            build(0, 44, 30);
            Node catalog = BoardLogic.getFirst(scene);
            BoardLogic.prepareNode(catalog);
            Object[] names = new Object[66];
            for (int i = 0; i < 15; i++) {
                int[] row = (int[]) ((Node[]) catalog.slots[1])[i].slots[1];
                row[10] = row[11] = 0;
                names[36 + i * 2] = names[37 + i * 2] = BoardLogic.fromString("item" + i);
            }
            loaded((Node) catalog.slots[3], names);
            Node screen = screen();
            ((Object[]) ((Node) screen.slots[4]).slots[4])[54] = BoardLogic.fromString("BUY");
            BoardLogic.performAction((byte) 1, screen);
            Board.selectColumn((byte) 2, (Node) screen.slots[9]);
            for (int i = 13; i <= 16; i++) {
                ((Node) screen.slots[13]).slots[i] = new Node(4);
            }
            // Armed as the holder arms it, with the keys on the screen's wrapper (slot 5), which
            // passes them on to the screen.
            ((short[]) screen.slots[8])[0] = 1;
            BoardLogic.createChildNodes(screen);
            ((Node) screen.slots[5]).slots[5] = screen;
            BoardLogic.linkInto((Node) screen.slots[5]);
            Node overlay = (Node) BoardLogic.current().slots[18];
            Node overlayLoader = (Node) ((Node) overlay.slots[0]).slots[1];
            short overlayState = overlayLoader.flag;
            loaded((Node) overlay.slots[0], new Node(0));
            try {
                BoardLogic.setValue(0, 300, session);
                Node info = runChooser(screen);
                Node[] labels = (Node[]) info.slots[26];
                assertEquals("$300", BoardLogic.bytesToString((Node) labels[0].slots[4]));
                assertEquals("NO-MONEY", BoardLogic.bytesToString((Node) labels[1].slots[4]));
                assertEquals("item14", BoardLogic.bytesToString((Node) ((Node) info.slots[19]).slots[5]));
                // Its key with too little money leaves the chooser open.
                Node chooser = (Node) screen.slots[10];
                Board.handleKey(16, chooser);
                assertSame(chooser, screen.slots[10]);
                // The list's focus moves to the second pick (its -120 sets score 2 and posts -127):
                // the panel follows with item 11, now with money enough to show the price.
                // Vibration switched on in the settings stays on once the info is shown, and the
                // info hides its part 2 and shows the level (3).
                BoardLogic.setValue(0, 600, session);
                BoardLogic.handleCommand(-93, new Node(12));
                Board.setScoreAt(2, 1, (Node) info.slots[18]);
                Board.handleEvent(screen, -127, 1, chooser);
                assertTrue(BoardLogic.isVibrationOn(screen));
                assertEquals(0, labels[2].flag);
                assertEquals(1, labels[3].flag);
                assertEquals("item11", BoardLogic.bytesToString((Node) ((Node) info.slots[19]).slots[5]));
                assertEquals("$600", BoardLogic.bytesToString((Node) labels[0].slots[4]));
                assertEquals("$500", BoardLogic.bytesToString((Node) labels[1].slots[4]));
                // The top soft key now offers the purchase (text 54, a stand-in here).
                Node topKey = (Node) ((Node) ((Node) screen.slots[12]).slots[4]).slots[2];
                assertEquals("BUY", BoardLogic.bytesToString((Node) topKey.slots[4]));
                // Tag 6 (as the screen's -121 passes it on) halts the running chooser, which hands
                // the keys back to the wrapper, and shows the overlay again. The overlay runs once
                // its panel's layer is in (stand-ins): it then holds key releases, and its tag 1
                // opens the chooser on the building at the cursor.
                Board.setPair(44, 30, (Node) ((Node) scene.slots[1]).slots[5]);
                Method tag = BoardLogic.class.getDeclaredMethod("tryRewrite", int.class, Node.class);
                tag.setAccessible(true);
                tag.invoke(null, 6, screen);
                assertNull(screen.slots[10]);
                assertSame(screen.slots[5], BoardLogic.current().slots[6]);
                Node menu = (Node) screen.slots[9];
                BoardLogic.tick(300, 100, screen);
                Node layer = (Node) ((Node) menu.slots[2]).slots[10];
                Object[] parts = new Object[11];
                for (int i = 0; i < 11; i++) {
                    parts[i] = new Node(4);
                }
                layer.slots[4] = parts;
                layer.flag = 6;
                BoardLogic.tick(400, 100, screen);
                assertTrue(Board.hasPending(0, menu));
                tag.invoke(null, 1, screen);
                info = runChooser(screen);
                assertEquals("item0", BoardLogic.bytesToString((Node) ((Node) info.slots[19]).slots[5]));
            } finally {
                Board.setEnabled(false, overlay);
                overlayLoader.slots[4] = null;
                overlayLoader.flag = overlayState;
            }
        }
    }
}
