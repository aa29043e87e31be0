public final class Scene {
   public int index;
   public int tick;
   public GameEntity layer = new GameEntity(117);
   public GameEntity cursor;
   public GameEntity overlay;
   public int offset;

   /**
    * The constructor sets bit 25 on the scene's own layer entity.
    */
   public Scene() {
      this.offset = 0;
      CityLogic.setBit(25, true, this.layer);
   }
}
