import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs whose calls now reach the first commit's BoardLogic members they stood for: the
 * scroller's step (clampPosition), the main menu's run (refreshCycle) and command -97 (idOf,
 * and clearAll setting up the menu it stacks).
 */
public class JoinedLogicMembersTest {
    @BeforeClass
    public static void start() throws InterruptedException {
        Emulator.start();
    }

    private static Node box(int kind, int x, int y, int width, int height) {
        Node node = new Node(kind);
        Board.setBounds((short) x, (short) y, (short) width, (short) height, node);
        return node;
    }

    private static Node box(int x, int y, int width, int height) {
        return box(0, x, y, width, height);
    }

    /** A kind-61 scroller showing content of the given width in a 100 x 50 view, one step due. */
    private static Node scroller(Node content, int step) {
        Node scroller = new Node(61);
        Node view = box(0, 0, 100, 50);
        view.slots[4] = content;
        scroller.slots[7] = view;
        Board.setCountAt(0, step, scroller);
        Board.setCountAt(2, 100, scroller);
        return scroller;
    }

    @Test
    public void aScrollerStepWrapsContentThatLeavesTheView() {
        synchronized (Board.lock) {
            Node content = box(0, 0, 20, 50);
            Node scroller = scroller(content, -30);
            BoardLogic.tick(0, 10, scroller);
            // -30 leaves the view on the left; wrap mode (short 5, set by the constructor) brings
            // it back a view plus a content width further on.
            assertEquals(90, content.state);
            assertEquals(2, Board.getShortAt(6, scroller));
        }
    }

    @Test
    public void withoutWrapContentIsPinnedToTheEdgeAndTheScrollEnds() {
        synchronized (Board.lock) {
            Node content = box(0, 0, 200, 50);
            Node scroller = scroller(content, -150);
            Board.setShortAt(5, (short) 0, scroller);
            BoardLogic.tick(0, 10, scroller);
            assertEquals(-100, content.state);
            assertEquals(0, Board.getShortAt(6, scroller));
        }
    }

    private static Node entry(int code) {
        Node entry = box(168, 0, 0, 40, 10);
        Board.setShortAt(5, (short) 1, entry);
        Board.setShortAt(8, (short) code, entry);
        return entry;
    }

    @Test
    public void theMainMenuMovesTheMoreGamesEntryLastWhenThereAreNone() {
        synchronized (Board.lock) {
            // The list's frame as layoutRow reads it: the window, then the arrows' holder with its
            // two arrows.
            Node list = box(168, 0, 0, 100, 80);
            Node window = box(168, 0, 0, 100, 60);
            Node arrows = box(168, 0, 60, 100, 20);
            list.slots[4] = window;
            window.slots[1] = arrows;
            arrows.slots[4] = box(168, 0, 0, 10, 10);
            ((Node) arrows.slots[4]).slots[1] = box(168, 0, 10, 10, 10);
            Node[] entries = {entry(-5), entry(-18), entry(-7)};
            list.slots[6] = entries;
            Board.setScoreAt(1, 3, list);
            Node menu = new Node(169);
            menu.slots[7] = list;
            BoardLogic.runOpcode(menu);
            assertEquals(-7, Board.getShortAt(8, entries[1]));
            assertEquals(-18, Board.getShortAt(8, entries[2]));
            assertEquals(0, entries[2].flag);
        }
    }

    @Test
    public void dismissingDownToTheGameSceneStacksTheInGameMenu() {
        synchronized (Board.lock) {
            Node screen = new Node(12);
            Node stack = (Node) screen.slots[1];
            Node holder = (Node) screen.slots[2];
            // The game scene (-10, id 22) starts loading in the holder; the menu on it is queued.
            BoardLogic.handleCommand(-10, screen);
            BoardLogic.tick(0, 0, holder);
            assertEquals(1, Board.getValue(BoardLogic.peekTop(stack)));
            BoardLogic.handleCommand(-9, screen);
            Board.handleCommand(-97, screen);
            assertEquals(2, BoardLogic.getValue(0, stack));
            Node top = ((Node[]) stack.slots[1])[1];
            assertEquals(141, top.kind);
            // Menu -11 is set up as the other menus of its family: a kind-42 background in slot 8.
            assertEquals(42, ((Node) top.slots[8]).kind);
            assertEquals(top, holder.slots[2]);
        }
    }
}
