/**
 * Resource record with a kind, set by the constructor: 0 is a sound channel (kind 22's cache
 * holds one; kind 3 nodes share it in slot 0), 1 a sound (readNode 17), 3 a font (readNode 13),
 * 4 a font's glyph index (readNode 4). Each kind uses only its own fields.
 */
public final class Frame {
   /** The sound's data (kind 1). */
   public byte[] bytes;
   /** Kind 4: the lookup table, [0] line height, [1] first char code, [2] char count, [3 + code - first] the glyph of each char. */
   public short[] values;
   /** Kind 4: glyph metrics, 8 shorts a glyph. */
   public short[] data;
   /** Kind 3: the glyph index (a kind 4 frame). */
   public Frame prefix;
   /** Kind 0: the sound in play. */
   public Frame linked;
   /** Kind 1: the index of its Sound in Board.entries. */
   public int soundSlot;
   /** Kind 3: the glyph table with its image. */
   public Table table;
   public boolean paused;
   public boolean reversed;
   /** Kind 3: line spacing. */
   public byte spacing;
   public byte kind;

   /**
    * Any kind outside 0, 1 and 3 falls to default, which sets no fields.
    */
   public Frame(int kind) {
      this.kind = (byte)kind;
      switch(kind) {
      case 0:
         new String();
         this.bytes = null;
         // A sound index of -1 marks a frame that holds no sound yet.
         this.soundSlot = -1;
         break;
      case 1:
         this.values = null;
         break;
      case 3:
         break;
      default:
      }

   }
}
