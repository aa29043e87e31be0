import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs that run through Board members the first commit had and nothing called: the clip of a
 * drawn child, the readiness of a prepared screen, and keys no node takes.
 */
public class JoinedBoardMembersTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /** drawLayer clips to the child and puts the context's clip back from its x and y offsets. */
    @Test
    public void aClippingChildLeavesTheContextClipWhereItWas() {
        synchronized (Board.lock) {
            Node context = new Node(new int[] {128, 128, 0}, 46);
            Board.place((short) 10, (short) 20, (short) 100, (short) 80, context);
            Board.setShortAt(1, (short) 5, context);
            Board.setShortAt(2, (short) 7, context);
            Node child = new Node(0);
            Board.place((short) 15, (short) 30, (short) 40, (short) 30, child);
            Board.setShortAt(1, (short) 1, child);
            Board.setShortAt(3, (short) 0, child);
            Board.setShortAt(4, (short) 0, child);

            Board.drawObject(context, child);

            assertEquals(10, context.state);
            assertEquals(20, context.phase);
            assertEquals(100, Board.getShortAt(0, context));
            assertEquals(80, context.mode);
            assertEquals(5, Board.getShortAt(1, context));
            assertEquals(7, Board.getShortAt(2, context));
        }
    }

    /**
     * A prepared kind-87 screen is ready only once its own layer and the header layer its
     * preparation asked for are both loaded (a loader is loaded at flag 6).
     */
    @Test
    public void aPreparedScreenWaitsForItsOwnLayerAndTheHeaderLayer() {
        synchronized (Board.lock) {
            Node screen = new Node(87);
            BoardLogic.setValue(1, 3, screen); // the layer index its data would give
            BoardLogic.prepareNode(screen);
            Node header = (Node) Board.getHeaderBlock(BoardLogic.current()).slots[1];
            assertFalse(BoardLogic.isPure(screen));

            ((Node) ((Node) screen.slots[3]).slots[1]).flag = 6;
            assertFalse(BoardLogic.isPure(screen));

            ((Node) ((Node) header.slots[2]).slots[1]).flag = 6;
            assertTrue(BoardLogic.isPure(screen));

            // A kind-16 screen with a phase also waits for the owner (kind 139): its mode 4 and its
            // frame loaded.
            Node other = new Node(16);
            BoardLogic.setValue(1, 3, other);
            BoardLogic.prepareNode(other);
            ((Node) ((Node) other.slots[3]).slots[1]).flag = 6;
            Node root = BoardLogic.current();
            Object owner = root.slots[24];
            Node fresh = new Node(139);
            fresh.mode = 4;
            root.slots[24] = fresh;
            other.phase = 1;
            assertFalse(BoardLogic.isPure(other));
            root.slots[24] = owner;
        }
    }

    /** A key its node has no case for goes to the screen host as a command. */
    @Test
    public void keysNoNodeTakesAreOfferedToTheScreenHost() {
        synchronized (Board.lock) {
            assertTrue(Board.handleKey(-106, new Node(16)));
            assertFalse(Board.handleKey(0, new Node(16)));
        }
    }
}
