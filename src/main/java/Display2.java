/*
 * Full-screen 208x208 canvas that forwards key presses and releases to Board's event queue, pauses
 * or resumes the saved game when hidden or shown, and redraws the board while holding Board.lock.
 * Being shown or resized marks the current board dirty so it is painted again.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class Display2 extends FullCanvas {
   public short viewX;
   public short viewY;
   public short viewW;
   public short viewH;
   public boolean initialized;
   public Node board = Board.primaryNode;
   public int frameCounter;

   public final void hideNotify() {
      Board.savedGame.pauseApp();
      Board.savedGame.resumePending = true;
   }

   public final void showNotify() {
      Board.savedGame.startApp();
      BoardLogic.setDirty(true, BoardLogic.current());
   }

   public final int getWidth() {
      return 208;
   }

   public final int getHeight() {
      return 208;
   }

   public final void sizeChanged(int width, int height) {
      BoardLogic.setDirty(true, BoardLogic.current());
   }

   public final void keyPressed(int keyCode) {
      // 0 marks a press; keyReleased passes 1 for a release.
      Board.queueEvent(keyCode, 0, Board.savedGame);
   }

   public final void keyReleased(int keyCode) {
      Board.queueEvent(keyCode, 1, Board.savedGame);
   }

   public final void paint(Graphics g) {
      synchronized(Board.lock) {
         if(!this.initialized) {
            // Only the first paint copies the view rectangle from the short array in slot 1 of the
            // primary node; later paints reuse it.
            short[] clip = (short[])Board.primaryNode.slots[1];
            this.viewX = clip[0];
            this.viewY = clip[1];
            this.viewW = clip[2];
            this.viewH = clip[3];
            this.initialized = true;
         }

         Board.place(this.viewX, this.viewY, this.viewW, this.viewH, this.board);
         this.board.slots[2] = g;
         Board.drawObject(Board.primaryNode, BoardLogic.current());
         BoardLogic.setDirty(false, BoardLogic.current());
      }

      Board.enabled = false;
      // A saved state re-enables Board and marks it dirty again so another paint follows, then
      // clears the flag.
      if(Board.savedGame.stateSaved) {
         Board.enabled = true;
         BoardLogic.setDirty(true, BoardLogic.current());
         Board.savedGame.stateSaved = false;
      }

   }
}
