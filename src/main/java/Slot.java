/**
 * A city agent. Its own node carries its flags and counters; target is its home, a row-0
 * building, and pending its job, a row-2 building; value is its mood, -100..100.
 */
public final class Slot {
   public int value;
   public int timer;
   public Node node = new Node(20);
   public Node target;
   public Node pending;
   public int progress;

   /**
    * The constructor sets bit 25 on the slot's own node: assignWorkers looks for a home for a
    * slot that has it, and each tick clears it.
    */
   public Slot() {
      this.progress = 0;
      BoardLogic.setBit(25, true, this.node);
   }
}
