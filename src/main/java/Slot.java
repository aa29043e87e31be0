public final class Slot {
   public byte[] bytes;
   public short[] table;
   public short[] shorts;
   public Slot parent;
   public Slot next;
   public int position;
   public Tile owner;
   public boolean ready;
   public boolean closed;
   public byte mode;
   public byte kind;

   /**
    * Kind 2 and any other value outside 0, 1 and 3 fall to default, which touches the shared
    * encoders and sets no fields.
    */
   public Slot(int type) {
      this.kind = (byte)type;
      switch(type) {
      case 0:
         new String();
         this.bytes = null;
         // A position of -1 marks a type 0 slot that holds no bytes yet.
         this.position = -1;
         break;
      case 1:
         this.table = null;
         break;
      case 3:
         break;
      default:
         BlockEncoder.getInstance();
         BlockEncoder.getShared();
      }

   }
}
