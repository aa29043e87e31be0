/*
 * Fixed 240x320 full-screen canvas that forwards key presses and releases to the MIDlet's event
 * queue. It draws the scene into a shared off-screen image and then copies that image to the
 * screen. Painting and model access happen under Board.lock, which is shared with the game thread
 * in simcitysocieties.run. Visibility changes pause or resume the MIDlet and mark the current
 * board dirty so it is redrawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    public Node model;
    public boolean ready;
    public short viewW;
    public short viewX;
    public short viewY;
    public short viewH;
    public int lastTick;

    public GameCanvas() {
        this.setFullScreenMode(true);
        // The back buffer is created once and reused by any later canvas.
        if (Board.icon == null) {
            Board.icon = Image.createImage(240, 320);
        }
        model = Board.primaryNode;
    }

    /**
     * resumePending lets the game loop call startApp again once this canvas is shown.
     */
    public final void hideNotify() {
        Board.savedGame.pauseApp();
        Board.savedGame.resumePending = true;
    }

    public final void showNotify() {
        Board.savedGame.startApp();
        BoardLogic.setDirty(true, BoardLogic.current());
    }

    /**
     * Reports a fixed size that matches the back buffer instead of the device screen.
     */
    public final int getWidth() {
        return 240;
    }

    public final int getHeight() {
        return 320;
    }

    public final void sizeChanged(int width, int height) {
        BoardLogic.setDirty(true, BoardLogic.current());
    }

    public final void keyPressed(int keyCode) {
        // Type 0 marks a press and type 1 a release; run's queue loop consumes both.
        Board.queueEvent(keyCode, 0, Board.savedGame);
    }

    public final void keyReleased(int keyCode) {
        Board.queueEvent(keyCode, 1, Board.savedGame);
    }

    public final void paint(Graphics graphics) {
        Graphics backBuffer = Board.icon.getGraphics();
        synchronized (Board.lock) {
            // View bounds come from the primary node's slot 1 on the first paint only and are
            // cached in the view fields.
            if (!ready) {
                short[] bounds = (short[]) Board.primaryNode.slots[1];
                viewX = bounds[0];
                viewY = bounds[1];
                viewW = bounds[2];
                viewH = bounds[3];
                ready = true;
            }
            Board.place(viewX, viewY, viewW, viewH, model);
            model.slots[2] = backBuffer;
            Board.drawObject(Board.primaryNode, BoardLogic.current());
            BoardLogic.setDirty(false, BoardLogic.current());
        }
        // Board.enabled stays false after a paint unless a resume set stateSaved, which forces one
        // more redraw and clears the flag.
        Board.enabled = false;
        if (Board.savedGame.stateSaved) {
            Board.enabled = true;
            BoardLogic.setDirty(true, BoardLogic.current());
            Board.savedGame.stateSaved = false;
        }
        // Anchor 20 is TOP|LEFT, so the buffer is copied at the origin.
        graphics.drawImage(Board.icon, 0, 0, 20);
    }
}
