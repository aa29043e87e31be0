import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    public Entity model;
    public boolean ready;
    public short viewX;
    public short viewY;
    public short viewW;
    public short viewH;
    public int lastTick;

    public GameCanvas() {
        ((Canvas) this).setFullScreenMode(true);
        if (CityLogic.icon == null) {
            CityLogic.icon = Image.createImage(240, 320);
        }
        model = CityLogic.selected;
    }

    public final void hideNotify() {
        CityLogic.city2.pauseApp();
        CityLogic.city2.resumePending = true;
    }

    public final void showNotify() {
        CityLogic.city2.startApp();
        GameLogic.setHidden(true, GameLogic.getRoot());
    }

    public final int getWidth() {
        return 240;
    }

    public final int getHeight() {
        return 320;
    }

    public final void sizeChanged(int width, int height) {
        GameLogic.setHidden(true, GameLogic.getRoot());
    }

    public final void keyPressed(int keyCode) {
        CityLogic.enqueueCommand(keyCode, 0, CityLogic.city2);
    }

    public final void keyReleased(int keyCode) {
        CityLogic.enqueueCommand(keyCode, 1, CityLogic.city2);
    }

    public final void paint(Graphics graphics) {
        Graphics backBuffer = CityLogic.icon.getGraphics();
        synchronized (CityLogic.lock) {
            if (!ready) {
                short[] bounds = (short[]) CityLogic.selected.slots[1];
                viewY = bounds[0];
                viewW = bounds[1];
                viewX = bounds[2];
                viewH = bounds[3];
                ready = true;
            }
            GameLogic.moveBy(viewY, viewW, viewX, viewH, model);
            model.slots[2] = backBuffer;
            CityLogic.drawObject(CityLogic.selected, GameLogic.getRoot());
            GameLogic.setHidden(false, GameLogic.getRoot());
        }
        CityLogic.enabled = false;
        if (CityLogic.city2.stateSaved) {
            CityLogic.enabled = true;
            GameLogic.setHidden(true, GameLogic.getRoot());
            CityLogic.city2.stateSaved = false;
        }
        graphics.drawImage(CityLogic.icon, 0, 0, 20);
    }
}
