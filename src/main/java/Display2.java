import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class Display2 extends FullCanvas {
   public short viewX;
   public short viewY;
   public short viewW;
   public short viewH;
   public boolean initialized;
   public GameEntity board = CityLogic.activeWorld;
   public int frameCounter;

   /**
    * resumePending makes the game loop restart the app once the canvas is visible again.
    */
   public final void hideNotify() {
      CityLogic.app.pauseApp();
      CityLogic.app.resumePending = true;
   }

   public final void showNotify() {
      CityLogic.app.startApp();
      BlockEncoder.setPaused(true, BlockEncoder.getRoot());
   }

   /**
    * The size is fixed at 208 by 208 to match the screen array built in startGame, whatever the
    * device reports.
    */
   public final int getWidth() {
      return 208;
   }

   public final int getHeight() {
      return 208;
   }

   public final void sizeChanged(int w, int h) {
      BlockEncoder.setPaused(true, BlockEncoder.getRoot());
   }

   public final void keyPressed(int keyCode) {
      CityLogic.queueEvent(keyCode, 0, CityLogic.app);
   }

   public final void keyReleased(int keyCode) {
      CityLogic.queueEvent(keyCode, 1, CityLogic.app);
   }

   public final void paint(Graphics g) {
      synchronized(CityLogic.lock) {
         // The view rectangle is read from the world's slot 1 on the first paint only, and later
         // paints reuse the cached values.
         if(!this.initialized) {
            short[] clip = (short[])CityLogic.activeWorld.slots[1];
            this.viewX = clip[0];
            this.viewY = clip[1];
            this.viewW = clip[2];
            this.viewH = clip[3];
            this.initialized = true;
         }

         CityLogic.moveRect(this.viewX, this.viewY, this.viewW, this.viewH, this.board);
         // The Graphics object is handed to the board only for the duration of this paint call.
         this.board.slots[2] = g;
         CityLogic.paintBoard(CityLogic.activeWorld, BlockEncoder.getRoot());
         BlockEncoder.setPaused(false, BlockEncoder.getRoot());
      }

      // Drawing is disabled after each paint until the loop enables it again, unless a pending
      // resume sets ready, which re-enables it here.
      CityLogic.enabled = false;
      if(CityLogic.app.ready) {
         CityLogic.enabled = true;
         BlockEncoder.setPaused(true, BlockEncoder.getRoot());
         CityLogic.app.ready = false;
      }

   }
}
