import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The city map: the cursor moved by the arrow keys, the camera that follows it, the tile layer
 * drawn from the camera, the sprite holders, the text scroller and the city preview a screen
 * shows. Nodes come from Node's own constructors; the links the loader would set from the game
 * data are set by hand.
 */
public class CityMapTest {
    private static final int RED = 0xff0000;
    private static final int BLUE = 0x0000ff;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /** A fresh map in the current scene, as command -100 builds it; its cursor is in slot 5. */
    private static Node newMap() {
        Node scene = BoardLogic.getScene(BoardLogic.current());
        scene.slots[1] = new Node((Node) scene.slots[0], true, 167);
        return (Node) scene.slots[1];
    }

    private static void setTile(Node map, int x, int y, int tile) {
        ((byte[]) map.slots[2])[x + y * 96] = (byte) tile;
    }

    private static void assertAt(int x, int y, Node cursor) {
        assertEquals(x + "," + y, BoardLogic.getValue(0, cursor) + "," + BoardLogic.getValue(1, cursor));
    }

    /** A frame table over a 4x1 image (red, red, blue, blue): frame i is {srcX, w} of row 0. */
    private static Table table(int frames, int[][] cuts) {
        Image image = Image.createImage(4, 1);
        Graphics g = image.getGraphics();
        g.setColor(RED);
        g.fillRect(0, 0, 2, 1);
        g.setColor(BLUE);
        g.fillRect(2, 0, 2, 1);
        Table table = new Table();
        table.image = new ImageDecoder();
        table.image.image = image;
        table.values = new short[frames * 8];
        for (int i = 0; i < cuts.length; i++) {
            table.values[cuts[i][0] * 8] = (short) cuts[i][1];
            table.values[cuts[i][0] * 8 + 2] = (short) cuts[i][2];
            table.values[cuts[i][0] * 8 + 3] = 1;
        }
        return table;
    }

    /** A draw target (the canvas's kind 46 bounds node) over a new image, clipped to w x h. */
    private static Node target(Image image, int w, int h) {
        Node target = new Node(new int[] {w, h, 0}, 46);
        Board.place((short) 0, (short) 0, (short) w, (short) h, target);
        target.slots[2] = image.getGraphics();
        return target;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void arrowsMoveTheCursorAndABlockedOrOuterCellIsRefused() {
        synchronized (Board.lock) {
            Node map = newMap();
            Node cursor = (Node) map.slots[5];
            assertAt(23, 13, cursor);
            BoardLogic.setState((byte) 1, cursor);
            BoardLogic.setState((byte) 2, cursor);
            assertAt(24, 14, cursor);
            assertEquals(0, cursor.mode);
            setTile(map, 25, 14, 43);
            BoardLogic.setState((byte) 1, cursor);
            assertAt(24, 14, cursor);
            BoardLogic.setState((byte) 3, cursor);
            BoardLogic.setState((byte) 3, cursor);
            assertAt(23, 14, cursor);
        }
    }

    @Test
    public void theCursorPicksUpTheCellItStopsOnAndStepsOffItWhole() {
        synchronized (Board.lock) {
            Node map = newMap();
            Node cursor = (Node) map.slots[5];
            Node catalog = new Node(112);
            Node entry = new Node(19);
            entry.slots[1] = new int[] {0, 2};
            ((Node[]) catalog.slots[1])[0] = entry;
            Node cell = new Node(catalog, (short) 0, 26, 14, 172);
            Board.linkNode(cell, map);
            BoardLogic.setState((byte) 1, cursor);
            assertNull(cursor.slots[2]);
            BoardLogic.setState((byte) 1, cursor);
            assertSame(cell, cursor.slots[2]);
            assertEquals(2, Board.getItemCount(cursor));
            BoardLogic.setState((byte) 1, cursor);
            assertAt(27, 13, cursor);
            assertNull(cursor.slots[2]);
        }
    }

    @Test
    public void theCameraFollowsTheCursorAndTheMapIsDrawnFromIt() {
        synchronized (Board.lock) {
            Node map = newMap();
            setTile(map, 30, 20, 5);
            setTile(map, 31, 20, 50);
            Node cursor = (Node) map.slots[5];
            BoardLogic.setValue(0, 30, cursor);
            BoardLogic.setValue(1, 20, cursor);
            Node screen = new Node(147);
            Node camera = new Node(48);
            Node view = new Node(new int[] {128, 128, 0}, 46);
            Board.place((short) 0, (short) 0, (short) 128, (short) 128, view);
            camera.slots[1] = view;
            ((Node) screen.slots[13]).slots[7] = camera;
            Board.updateSelection(true, screen);
            assertEquals(98, BoardLogic.getValue(0, camera) >> 16);
            assertEquals(182, BoardLogic.getValue(1, camera) >> 16);
            Board.updateSelection(false, screen);
            assertEquals(0, camera.flag);

            Node layer = new Node(camera, 57);
            BoardLogic.compileNode(map, layer);
            layer.slots[9] = view;
            ((Table[]) layer.slots[4])[0] = table(6, new int[][] {{5, 0, 1}});
            ((Table[]) layer.slots[4])[1] = table(21, new int[][] {{20, 2, 1}});
            Image image = Image.createImage(128, 128);
            Board.drawObject(target(image, 128, 128), layer);
            assertEquals(RED, pixel(image, 62, 38));
            assertEquals(BLUE, pixel(image, 70, 40));

            BoardLogic.setValue(0, 40, cursor);
            Board.updateSelection(false, screen);
            Board.updateAnimation(10, camera);
            assertEquals(138, BoardLogic.getValue(0, camera) >> 16);
            assertEquals(192, BoardLogic.getValue(1, camera) >> 16);
            image = Image.createImage(128, 128);
            Board.drawObject(target(image, 128, 128), layer);
            assertEquals(RED, pixel(image, 22, 28));
        }
    }

    @Test
    public void aHolderDrawsItsFramesInTurnAndClipsThemToTheTarget() {
        synchronized (Board.lock) {
            Table table = table(2, new int[][] {{0, 0, 2}, {1, 2, 2}});
            Node holder = new Node(53);
            for (int i = 0; i < 2; i++) {
                Node frame = new Node(78);
                frame.slots[5] = table;
                ((int[]) frame.slots[4])[0] = i;
                BoardLogic.setPosition((short) (2 + i), (short) 3, frame);
                Board.propagateUp(holder, frame);
            }
            Image image = Image.createImage(8, 8);
            Board.drawObject(target(image, 8, 8), holder);
            assertEquals(RED, pixel(image, 2, 3));
            assertEquals(BLUE, pixel(image, 3, 3));
            assertEquals(BLUE, pixel(image, 4, 3));

            // A clipping holder at (1, 2): a frame on its row 6 lies below the 8-row target. The
            // draw moves the target's origin (shorts 1, 2) to the holder and puts it and the clip
            // back after.
            Node clip = new Node(53);
            Board.setShortAt(1, (short) 1, clip);
            Board.place((short) 1, (short) 2, (short) 8, (short) 8, clip);
            Node low = new Node(78);
            low.slots[5] = table;
            BoardLogic.setPosition((short) 0, (short) 6, low);
            Board.propagateUp(clip, low);
            image = Image.createImage(10, 10);
            Node target = target(image, 8, 8);
            Board.drawObject(target, clip);
            assertEquals(0xffffff, pixel(image, 1, 8));
            assertEquals("0,0,8,8,0,0", target.state + "," + target.phase + "," + Board.getShortAt(0, target) + ","
                    + target.mode + "," + Board.getShortAt(1, target) + "," + Board.getShortAt(2, target));
        }
    }

    @Test
    public void aScrollerStepsItsContentFromWhereItIsPinsOrWrapsItAndPutsItBack() {
        synchronized (Board.lock) {
            for (int wrap = 0; wrap < 2; wrap++) {
                Node frame = new Node(53);
                BoardLogic.setSize((short) 10, (short) 8, frame);
                Node text = new Node(53);
                BoardLogic.setSize((short) 30, (short) 16, text);
                BoardLogic.setPosition((short) 0, (short) -4, text);
                Board.propagateUp(frame, text);
                Node scroller = new Node(wrap == 1, 77);
                BoardLogic.attachTo(frame, scroller);
                // After the start delay, a step of -1 every 25 ms from where the text stands.
                BoardLogic.tick(0, 1000, scroller);
                assertEquals(-1 + "," + -4, text.state + "," + text.phase);
                BoardLogic.tick(0, 50, scroller);
                assertEquals(-3 + "," + -4, text.state + "," + text.phase);
                // 28 steps more: without wrap the text stops at the frame's right edge and the
                // scroll ends (short 6); with wrap, once past the left edge it comes back a frame
                // plus a text width further on.
                BoardLogic.tick(0, 28 * 25, scroller);
                assertEquals(wrap == 0 ? "-20,0" : "9,2", text.state + "," + Board.getShortAt(6, scroller));
                BoardLogic.attachTo(null, scroller);
                assertEquals(0 + "," + -4, text.state + "," + text.phase);
            }
        }
    }

    @Test
    public void aScreensRefreshGivesTheCityPreviewItsMapToDraw() {
        synchronized (Board.lock) {
            Node map = newMap();
            setTile(map, 5, 2, 5);
            Node overlay = BoardLogic.getOverlay(BoardLogic.current());
            // The overlay's tick keeps the city it previews in slot 2 and prepares its parts.
            overlay.slots[2] = map;
            BoardLogic.prepareNode((Node) overlay.slots[3]);
            Node screen = BoardLogic.createItem(13, BoardLogic.current());
            screen.phase = 1;
            // The screen's layer (slot 6), where a screen with a phase shows the preview, its text
            // pane (slot 7: list, footer with two arrows, the text), the label's box and layer
            // 30's page texts (items 54, 55) come from its data. Of its children only the label
            // (slot 11) runs: the key bar needs more data.
            Node view = new Node(53);
            Board.place((short) 0, (short) 0, (short) 64, (short) 64, view);
            screen.slots[6] = view;
            Frame font = new Frame(3);
            font.prefix = new Frame(4);
            font.prefix.values = new short[] {10, 32, 0};
            Node pane = new Node(168);
            Node list = (Node) (pane.slots[4] = new Node(168));
            Node footer = (Node) (list.slots[1] = new Node(168));
            list.slots[3] = font;
            ((Node) (footer.slots[4] = new Node(168))).slots[1] = new Node(168);
            pane.slots[6] = new Node[] {new Node(4)};
            screen.slots[7] = pane;
            Object[] pages = new Object[56];
            pages[54] = pages[55] = BoardLogic.fromString("page");
            Node texts = Board.createLayer(30, BoardLogic.getStage(BoardLogic.current()));
            ((Node) texts.slots[1]).slots[4] = pages;
            Node label = (Node) screen.slots[11];
            label.slots[7] = new Node(168);
            BoardLogic.setValue(0, 1, screen);
            BoardLogic.runOpcode(screen);
            assertSame(map, ((Node) overlay.slots[3]).slots[5]);
            // The label shows page text 55 (value 10), set as a kind-144 label takes its text.
            assertSame(pages[55], label.slots[5]);
            // The screen's layer draws the preview's map (its tile bank set): the overlay's guards
            // end showing their layers.
            ((Table[]) ((Node) overlay.slots[5]).slots[4])[0] = table(6, new int[][] {{5, 0, 1}});
            Image image = Image.createImage(64, 64);
            Board.drawObject(target(image, 64, 64), view);
            assertEquals(RED, pixel(image, 32, 26));
        }
    }
}
