import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start-up, the resource loader and the screen switch, run on the started MIDlet. The game's
 * resources are not in the repository, so "/gamelib.0" is missing. The test's own resource
 * "/startupflow.0" (src/test/resources) holds a header, an offset table whose entries all point at
 * one block, and that block's two plain entries: an empty image node and the int 12345.
 */
public class StartupFlowTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /** A kind-56 pool whose kind-165 holder reads the test's own resource. */
    private static Node testPool() {
        Node pool = new Node(56);
        pool.slots[1] = new Node(BoardLogic.fromString("startupflow"), 165);
        return pool;
    }

    private static Node loaderOf(Node layer) {
        return (Node) layer.slots[1];
    }

    private static Node registered(int index, Node pool) {
        return ((Node[]) ((Node[]) pool.slots[2])[0].slots[1])[index];
    }

    /** Points a loader at the test's resource and steps it as the MIDlet's pending loop does. */
    private static void loadFromTest(Node loader) {
        loader.slots[1] = testPool().slots[1];
        loader.flag = 1;
        Board.loadData(loader);
    }

    @Test
    public void startUpAdvancesPastStageOneOnceItsOverlayIsPrepared() throws Exception {
        final Node root = BoardLogic.current();
        final Node overlay = (Node) root.slots[18];
        // The loop's first ticks run stage 0, which prepares the overlay's layer of entry 0.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return overlay.slots[0] != null;
            }
        }));
        synchronized (Board.lock) {
            Node task = (Node) root.slots[11];
            Node loader = loaderOf((Node) overlay.slots[0]);
            Object source = loader.slots[1];
            BoardLogic.tick(0, 0, root);
            // The missing resource keeps the start waiting at stage 1.
            assertEquals(1, Board.getValue(task));
            try {
                loadFromTest(loader);
                BoardLogic.tick(0, 0, root);
                assertEquals(2, Board.getValue(task));
                assertTrue(BoardLogic.isActive(overlay));
            } finally {
                Board.setEnabled(false, overlay);
                Board.setValue(1, task);
                loader.slots[1] = source;
                Board.resetFields(loader);
            }
        }
    }

    @Test
    public void aPresentResourceIsReadIntoItsLoadersEntries() {
        synchronized (Board.lock) {
            Node pool = testPool();
            // A pool with its flag set steps its loaders at once instead of queueing them.
            pool.flag = 1;
            Node loader = loaderOf(Board.createLayer(0, pool));
            assertTrue(BoardLogic.isPure(loader));
            assertEquals(2, BoardLogic.getValue(3, loader));
            assertEquals(5, ((Node) Board.getItem(0, loader)).kind);
            assertEquals(new Integer(12345), Board.getItem(1, loader));
        }
    }

    @Test
    public void aScreenOpenedByItsCommandIsLoadedShownAndReleasedAtTheNextSwitch() {
        synchronized (Board.lock) {
            Node root = BoardLogic.current();
            Node realPool = (Node) root.slots[15];
            Node toggle = (Node) root.slots[23];
            short toggleMode = toggle.mode;
            Node overlay = (Node) root.slots[18];
            Node overlayLoader = loaderOf((Node) overlay.slots[0]);
            Object overlaySource = overlayLoader.slots[1];
            Node pool = testPool();
            root.slots[15] = pool;
            Node block = Board.getHeaderBlock(root);
            short sound = block.flag;
            Object sounds = ((Node) block.slots[1]).slots[1];
            try {
                loadFromTest(overlayLoader);
                Node context = new Node(12);
                Node holder = (Node) context.slots[2];
                // Command 2 opens the splash (kind 125), whose mode holds its id 2.
                BoardLogic.handleCommand(2, context);
                Node first = (Node) holder.slots[1];
                // Stages 0 to 4 run in one tick, since the zone loads at once while it is updated.
                BoardLogic.tick(0, 0, holder);
                assertSame(first, holder.slots[0]);
                assertNull(holder.slots[1]);
                assertEquals(4, Board.getValue(first));
                assertEquals(2, first.mode);
                assertSame(first, ((Node) first.slots[5]).slots[5]);
                // A screen that is not status 3 pins zone entries 2, 30 and 20 once.
                assertEquals(1, toggle.mode);
                assertEquals(1, ((byte[]) pool.slots[0])[2]);

                // The next screen, menu -8 (kind 50, id 3), loads while the first, now the outgoing
                // loader, waits for the overlay; then the first is released and keeps its id. The
                // sound is off: the test's resource holds no sounds for the menu's opcode to play.
                block.flag = 0;
                BoardLogic.handleCommand(-8, context);
                Node second = (Node) holder.slots[1];
                BoardLogic.tick(0, 0, holder);
                assertSame(first, holder.slots[3]);
                assertTrue(BoardLogic.isActive(overlay));
                BoardLogic.tick(0, 0, holder);
                assertNull(holder.slots[3]);
                assertNull(first.slots[5]);
                assertEquals(0, Board.getValue(first));
                assertEquals(2, first.mode);
                assertSame(second, holder.slots[0]);
                assertEquals(4, Board.getValue(second));
            } finally {
                block.flag = sound;
                ((Node) block.slots[1]).slots[1] = sounds;
                root.slots[15] = realPool;
                toggle.mode = toggleMode;
                Board.setEnabled(false, overlay);
                overlayLoader.slots[1] = overlaySource;
                Board.resetFields(overlayLoader);
            }
        }
    }

    @Test
    public void aScreenWhoseIdIsFourStillMakesTheHeadersLayerAtStageZero() {
        synchronized (Board.lock) {
            Node root = BoardLogic.current();
            Node header = (Node) Board.getHeaderBlock(root).slots[1];
            Object layer = header.slots[2];
            Node toggle = (Node) root.slots[23];
            short toggleMode = toggle.mode;
            header.slots[2] = null;
            try {
                Node context = new Node(12);
                // Command -5 opens the sound question (kind 76), whose mode holds its id 4.
                BoardLogic.handleCommand(-5, context);
                BoardLogic.tick(0, 0, (Node) context.slots[2]);
                assertEquals(1, Board.getValue(BoardLogic.peekTop((Node) context.slots[1])));
                assertTrue(header.slots[2] != null);
            } finally {
                header.slots[2] = layer;
                toggle.mode = toggleMode;
            }
        }
    }

    @Test
    public void aMissingResourceParksItsLoader() {
        synchronized (Board.lock) {
            Node pool = new Node(56);
            pool.flag = 1;
            Node loader = loaderOf(Board.createLayer(5, pool));
            assertEquals(2, loader.flag);
            Board.loadData(loader);
            assertEquals(2, loader.flag);
            assertNull(loader.slots[4]);
            assertFalse(BoardLogic.isPure(loader));
        }
    }

    @Test
    public void aReleasedTableDropsItsEntriesAndAQueuedOneLeavesTheQueue() {
        synchronized (Board.lock) {
            Node pool = testPool();
            pool.flag = 1;
            Node layer = Board.createLayer(0, pool);
            Node loader = loaderOf(layer);
            Board.markTree(layer, pool);
            assertNull(loader.slots[4]);
            assertFalse(BoardLogic.isPure(loader));
            assertNull(registered(0, pool));

            Vector pending = (Vector) Board.boss.slots[4];
            Node missing = new Node(56);
            Node queuedLayer = Board.createLayer(3, missing);
            Node queued = loaderOf(queuedLayer);
            assertTrue(pending.contains(queued));
            Board.markTree(queuedLayer, missing);
            assertFalse(pending.contains(queued));
            assertEquals(0, queued.flag);
        }
    }

    @Test
    public void aPinnedEntryIsLoadedWithItsNeighboursAndReleasedWithThemWhenUnpinned() {
        synchronized (Board.lock) {
            Node pool = testPool();
            pool.flag = 1;
            Board.incrementTree(30, pool);
            Board.incrementTree(30, pool);
            Node entry = registered(30, pool);
            Node neighbour = registered(29, pool);
            assertTrue(BoardLogic.isPure(entry));
            assertTrue(BoardLogic.isPure(neighbour));
            assertSame(neighbour, ((Node[]) entry.slots[3])[0]);
            Board.decrementCount(30, pool);
            assertSame(entry, registered(30, pool));
            Board.decrementCount(30, pool);
            assertNull(registered(30, pool));
            assertNull(entry.slots[4]);
            assertNull(registered(29, pool));
            assertNull(neighbour.slots[4]);
        }
    }

    /**
     * A prepared kind-87 screen is ready only once its own layer and the header layer its
     * preparation asked for are both loaded (a loader is loaded at flag 6). Its id (mode) is 4:
     * the stage, not the id, tells that it is not shown yet.
     */
    @Test
    public void aPreparedScreenWaitsForItsOwnLayerAndTheHeaderLayer() {
        synchronized (Board.lock) {
            Node root = BoardLogic.current();
            Node header = (Node) Board.getHeaderBlock(root).slots[1];
            Object layer = header.slots[2];
            Object realPool = root.slots[15];
            Object owner = root.slots[24];
            header.slots[2] = null;
            try {
                Node screen = new Node(87);
                screen.mode = 4;
                BoardLogic.setValue(1, 3, screen); // the layer index its data would give
                BoardLogic.prepareNode(screen);
                assertFalse(BoardLogic.isPure(screen));

                ((Node) ((Node) screen.slots[3]).slots[1]).flag = 6;
                assertFalse(BoardLogic.isPure(screen));

                ((Node) ((Node) header.slots[2]).slots[1]).flag = 6;
                assertTrue(BoardLogic.isPure(screen));

                // The city screen's list (kind 52) is not ready while a part of it is unprepared.
                Node list = (Node) BoardLogic.createItem(-10, BoardLogic.getScene(root)).slots[13];
                BoardLogic.prepareNode((Node) list.slots[6]);
                BoardLogic.prepareNode((Node) list.slots[10]);
                ((Node) ((Node) list.slots[6]).slots[7]).flag = 6;
                ((Node) ((Node) list.slots[10]).slots[8]).flag = 6;
                assertFalse(BoardLogic.isPure(list));
                BoardLogic.prepareNode((Node) list.slots[8]);
                ((Node) ((Node) ((Node) list.slots[8]).slots[3]).slots[3]).flag = 6;
                assertFalse(BoardLogic.isPure(list));

                // A kind-16 screen with a phase also waits for the owner (kind 139). Its preparation
                // starts the owner (mode 1), whose ticks prepare its parts (here from the test's
                // resource) up to mode 3; mode 3 builds them from the game's data, which the tests
                // lack, so mode 4 is set here.
                Node pool = testPool();
                pool.flag = 1;
                root.slots[15] = pool;
                Node fresh = new Node(139);
                root.slots[24] = fresh;
                Node other = new Node(16);
                BoardLogic.setValue(1, 3, other);
                other.phase = 1;
                BoardLogic.prepareNode(other);
                assertEquals(1, fresh.mode);
                BoardLogic.tick(0, 0, (Node) fresh.slots[4]);
                BoardLogic.tick(0, 0, (Node) fresh.slots[4]);
                assertEquals(3, fresh.mode);
                assertFalse(BoardLogic.isPure(other));
                fresh.mode = 4;
                assertTrue(BoardLogic.isPure(other));
            } finally {
                header.slots[2] = layer;
                root.slots[15] = realPool;
                root.slots[24] = owner;
            }
        }
    }
}
