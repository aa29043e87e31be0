/*
 * Builds and holds one general-purpose node whose shape is chosen by an integer kind code. Every
 * constructor first calls CityTools.allocateFields with the final kind, which is often not the
 * code passed in because several codes share one kind, and then fills slots and the short fields
 * mode, flag, state and step. Many kinds create child entities and either attach them with
 * CityTools.addChild or link them back through a child's or source's slots[5], so one constructor
 * call can build a whole tree. Kind 112 entities carry byte text and compare by content; all other
 * kinds compare by identity. The class also receives media Player events and, when a prefetched
 * player ends or stops, passes the owning entity to CityTools.handlePlayerStop.
 */
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class Entity implements PlayerListener {
   /**
    * Kind code that equals tests against 112. No constructor here assigns it directly; each one
    * passes its kind as the first argument of CityTools.allocateFields, and that kind can differ
    * from the requested code (codes 3, 103 and 127 all give 127).
    */
   public short kind;
   /**
    * Small per-kind setting. For example, kind 40 sets 1, kind 25 sets 2, kind 178 sets 3, kind 64
    * sets 4, kind 27 copies its byte argument and kind 102 ends at 5.
    */
   public short mode;
   /**
    * Per-kind flag. Kind 161 stores its enabled argument as 1 or 0, kind 6 stores the inverse,
    * kind 81 sets 3, kind 142 sets 255 and kind 93 sets 0.
    */
   public short flag;
   /**
    * Per-kind state. Several link and list kinds set it to 1, kind 124 sets 6, kind 32 sets 3 and
    * kind 129 stores its second boolean as 1 or 0.
    */
   public short state;
   /**
    * Per-kind payload. Every constructor indexes this right after CityTools.allocateFields, so
    * that call must leave an array long enough for the indices the kind uses. Contents differ by
    * kind: child entities, typed arrays, frames, a Vector, or the Player that playerUpdate expects
    * at index 2. Any cast of an element depends on the entity's kind, and a wrong guess throws
    * ClassCastException.
    */
   public Object[] slots;
   /**
    * Per-kind counter. Kinds 20, 59, 71 and 121 start it at 7, kind 129 stores its first boolean
    * and kind 124 stores the byte it was given.
    */
   public short step;
   /**
    * Kind 112 entities compare by content. The other object must be an Entity whose kind
    * CityMenus.sameKind accepts as 112, and CityTools.bytesEqual then decides. Any other kind
    * falls back to Object.equals, which is identity, so two separate entities of such a kind never
    * compare equal. A null argument fails the instanceof test and gives false.
    */
   public final boolean equals(Object other) {
      boolean result;
      if(kind != 112) {
         result = super.equals(other);
      } else {
         boolean matches;
         // The assignment inside the condition leaves matches false when either test fails, so
         // bytesEqual is reached only with a cast that cannot fail.
         if(matches = other instanceof Entity && CityMenus.sameKind(((Entity)other).kind, (short)112)) {
            matches = CityTools.bytesEqual((Entity)other, this);
         }

         result = matches;
      }

      return result;
   }

   /**
    * Always yields kind 41 placed with CityMenus.setPosition, whatever type is passed. The kind 24
    * constructor uses it for a position created at (-1, -1).
    */
   private Entity(int x, int y, int type) {
      CityTools.allocateFields((short)41, 2, 0, -1, 0, -1, 0, -1, this);
      CityMenus.setPosition(x, y, this);
   }
   // Builds an entity of the given kind code; several codes share one layout.
   public Entity(int type) {
      // Each case ends in return, so only codes without a case reach the kind 180 view at the
      // bottom. For example, passing 7 or 19 builds kind 180.
      switch (type) {
         case 1: {
            CityTools.allocateFields((short)1, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 2: {
            CityTools.allocateFields((short)2, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         // Codes 3, 103 and 127 all produce a bare kind 127 entity with no further setup.
         case 3:
         case 103:
         case 127: {
            CityTools.allocateFields((short)127, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 4: {
            CityTools.allocateFields((short)4, 6, 5, 0, 0, -1, 0, -1, this);
            CityTools.initComponent(this);
            CityTools.setShortField(2, (short)(-1), this);
            return;
         }
         case 5: {
            // Each kind 5 entity gets its own fresh kind 158 child in slots[3]; the child is not
            // shared.
            CityTools.allocateFields((short)5, 4, 0, -1, 0, -1, 0, -1, this);
            CityTools.initContainer(this);
            Entity child = new Entity(158);
            this.slots[3] = child;
            return;
         }
         // Eight codes collapse into the same bare kind 67 layout.
         case 6:
         case 27:
         case 46:
         case 67:
         case 81:
         case 102:
         case 123:
         case 145: {
            CityTools.allocateFields((short)67, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 8: {
            CityTools.allocateFields((short)8, 10, 7, 0, 2, 5, 0, -1, this);
            CityMenus.initGrid(this);
            return;
         }
         case 9: {
            CityTools.allocateFields((short)9, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 10:
         case 91:
         case 110:
         case 113:
         case 149: {
            CityTools.allocateFields((short)110, 6, 5, 0, 0, -1, 0, -1, this);
            CityTools.initPanel(this);
            return;
         }
         case 11: {
            CityTools.allocateFields((short)11, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         // Codes 12 and 35 share kind 12, with int field 0 starting at -1.
         case 12:
         case 35: {
            CityTools.allocateFields((short)12, 2, 0, -1, 1, 0, 0, -1, this);
            CityTools.setIntField(0, -1, this);
            return;
         }
         case 13: {
            CityTools.allocateFields((short)13, 6, 0, -1, 6, 0, 0, -1, this);
            this.state = 0;
            return;
         }
         case 14: {
            CityTools.allocateFields((short)14, 5, 1, 0, 1, 1, 0, -1, this);
            // slots[3] and slots[4] are cleared and then replaced. slots[3] ends as a 3 by 200
            // Entity grid whose cells start null, slots[4] as three zeroed shorts, and slots[2]
            // holds a kind 128 child whose int field 0 is 32.
            this.slots[3] = (Entity[][])null;
            this.slots[4] = null;
            CityMenus.setIntSlot1(0, -1, this);
            this.step = 0;
            this.mode = 3;
            CityTools.setShortField(0, (short)16, this);
            this.slots[4] = new short[3];
            this.slots[3] = new Entity[3][200];
            Entity child = new Entity(128);
            this.slots[2] = child;
            return;
         }
         case 15:
         case 22:
         case 42:
         case 74:
         case 120:
         case 135: {
            CityTools.allocateFields((short)135, 4, 3, 0, 0, -1, 0, -1, this);
            CityTools.initComponent(this);
            return;
         }
         case 16: {
            CityTools.allocateFields((short)16, 1, 0, -1, 1, 0, 0, -1, this);
            return;
         }
         case 17: {
            CityTools.allocateFields((short)17, 3, 0, -1, 1, 0, 0, -1, this);
            return;
         }
         // Codes 18 and 97 map to kind 97 here. The boolean constructor given 18 builds a separate
         // kind 18 window with children.
         case 18:
         case 97: {
            CityTools.allocateFields((short)97, 10, 1, 9, 6, 0, 0, -1, this);
            CityMenus.initWindow(this);
            return;
         }
         // Kinds 20, 59, 71 and 121 are set up identically apart from their code: slots[1] cleared
         // and step 7.
         case 20: {
            CityTools.allocateFields((short)20, 2, 0, -1, 2, 0, 0, -1, this);
            this.slots[1] = null;
            this.step = 7;
            return;
         }
         case 23: {
            CityTools.allocateFields((short)23, 3, 0, -1, 0, -1, 0, -1, this);
            // slots[1] starts as a new empty String object and slots[0] as null.
            String text = new String();
            this.slots[1] = text;
            this.slots[0] = null;
            return;
         }
         case 25: {
            CityTools.allocateFields((short)25, 7, 0, -1, 5, 0, 0, -1, this);
            CityMenus.initArea(this);
            this.mode = 2;
            return;
         }
         case 26: {
            CityTools.allocateFields((short)26, 3, 0, -1, 0, -1, 0, -1, this);
            this.slots[2] = null;
            this.slots[0] = null;
            Entity libName = new Entity(112);
            // The library path is built by CityMenus.appendBytes from the bytes of "gamelib" and a
            // fresh kind 112 entity. The kind 174 constructor then copies that path into its own
            // kind 112 entity and calls CityTools.loadResource.
            Entity library = new Entity(CityMenus.appendBytes(CityTools.fromString("gamelib"), libName), 174);
            this.slots[1] = library;
            // slots[2] holds six level entries and slots[0] a zeroed 34-byte array.
            this.slots[2] = new Entity[6];
            this.slots[0] = new byte[34];
            // Entry 0 is a kind 95 table built with size 10, so its slots[1] has ten entity cells
            // and slots[0] ten bytes, and its level is fixed at 1. The later entries use size 24.
            Entity first = new Entity(10, 95);
            CityTools.setLevelValue((byte)1, first);
            ((Entity[])this.slots[2])[0] = first;
            // levels is read from slots[0] of the current entity's secondary and must be a byte
            // array with at least five entries. Entry index takes levels[index - 1], so index 1
            // reads levels[0] and index 5 reads levels[4].
            byte[] levels = (byte[])CityTools.getSecondary(CityTools.getCurrent()).slots[0];
            int index = 1;

            while(index < 6) {
               Entity entry = new Entity(24, 95);
               CityTools.setLevelValue(levels[index - 1], entry);
               ((Entity[])this.slots[2])[index] = entry;
               ++index;
            }

            return;
         }
         case 28: {
            // Kinds 28 and 44 share this table setup; only the kind code differs.
            CityTools.allocateFields((short)28, 2, 0, -1, 13, 0, 0, -1, this);
            CityMenus.initTable(this);
            return;
         }
         case 31: {
            CityTools.allocateFields((short)31, 5, 0, -1, 5, 0, 0, -1, this);
            this.slots[2] = null;
            // Int field 1 starts at 0 and int field 2 at 5.
            CityTools.setIntField(1, 0, this);
            CityTools.setIntField(2, 5, this);
            return;
         }
         case 32: {
            CityTools.allocateFields((short)32, 1, 0, -1, 0, -1, 0, -1, this);
            this.slots[0] = null;
            this.state = 3;
            byte[] values;
            (values = new byte[5])[0] = 7;
            values[1] = 3;
            values[2] = 4;
            values[3] = 5;
            values[4] = 8;
            // slots[0] ends as a new five-byte array holding the local table's values in the same
            // order, and state starts at 3.
            this.slots[0] = new byte[5];
            int index = 0;

            while(index < 5) {
               ((byte[])this.slots[0])[index] = values[index];
               ++index;
            }

            return;
         }
         case 34: {
            CityTools.allocateFields((short)34, 16, 5, 0, 2, 6, 0, -1, this);
            CityMenus.initPage(19, this);
            // The kind 129 list is both stored in slots[14] and attached with addChild, so it is
            // reachable either way.
            Entity child = new Entity(false, false, 129);
            this.slots[14] = child;
            CityTools.addChild((Entity)this.slots[14], this);
            return;
         }
         case 36: {
            CityTools.allocateFields((short)36, 6, 0, -1, 0, -1, 0, -1, this);
            this.slots[5] = null;
            this.slots[4] = null;
            this.slots[1] = null;
            // slots[1] gets seven null Entity cells, and slots[4] and slots[5] get five zeroed
            // ints each.
            this.slots[5] = new int[5];
            this.slots[1] = new Entity[7];
            this.slots[4] = new int[5];
            return;
         }
         case 37: {
            CityTools.allocateFields((short)37, 3, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 38: {
            CityTools.allocateFields((short)38, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 39: {
            CityTools.allocateFields((short)39, 7, 0, -1, 5, 0, 0, -1, this);
            CityMenus.initArea(this);
            return;
         }
         case 40:
         case 179: {
            // Codes 40 and 179 give kind 40 in mode 1. The (int, int) constructor given 179 builds
            // a kind 179 timer instead.
            CityTools.allocateFields((short)40, 7, 0, -1, 5, 0, 0, -1, this);
            CityMenus.initArea(this);
            this.mode = 1;
            return;
         }
         case 43: {
            CityTools.allocateFields((short)43, 3, 0, -1, 0, -1, 0, -1, this);
            CityTools.initContainer(this);
            return;
         }
         case 44: {
            CityTools.allocateFields((short)44, 2, 0, -1, 13, 0, 0, -1, this);
            CityMenus.initTable(this);
            return;
         }
         case 45: {
            CityTools.allocateFields((short)45, 15, 5, 0, 0, -1, 0, -1, this);
            CityTools.initPanel(this);
            this.slots[9] = null;
            // After initPanel, slots[9] is replaced with twelve null Entity cells.
            this.slots[9] = new Entity[12];
            return;
         }
         case 47: {
            CityTools.allocateFields((short)47, 5, 0, -1, 0, -1, 0, -1, this);
            this.slots[1] = null;
            // slots[1] holds fifteen null FrameTable cells.
            this.slots[1] = new FrameTable[15];
            return;
         }
         case 48: {
            CityTools.allocateFields((short)48, 7, 6, 0, 0, -1, 0, -1, this);
            CityTools.initComponent(this);
            CityTools.setShortField(2, (short)0, this);
            // slots[4] gets its own kind 112 text entity, and short fields 2 and 4 are set to 0
            // and 1 afterwards.
            Entity child = new Entity(112);
            this.slots[4] = child;
            CityTools.setShortField(4, (short)1, this);
            return;
         }
         case 49:
         case 122:
         case 136: {
            CityTools.allocateFields((short)49, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 50: {
            CityTools.allocateFields((short)50, 6, 5, 0, 0, -1, 0, -1, this);
            CityTools.initComponent(this);
            CityTools.setShortField(2, (short)(-1), this);
            return;
         }
         case 51:
         case 68:
         case 84:
         case 129:
         case 147:
         case 148: {
            // Six codes share the bare kind 147 layout.
            CityTools.allocateFields((short)147, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 52: {
            CityTools.allocateFields((short)52, 13, 1, 9, 6, 0, 0, -1, this);
            CityMenus.initOverlay(this);
            Entity list = new Entity(false, true, 129);
            this.slots[12] = list;
            // Children are attached in this order: a kind 68 region built with this as parent and
            // the numbers 0, -15, 9, 3, then the list from slots[12], then the kind 79 footer from
            // slots[10]. The region is not stored in a slot, so it is reachable only through the
            // child list.
            CityTools.addChild(new Entity(this, 0, -15, 9, 3, 68), this);
            CityTools.addChild((Entity)this.slots[12], this);
            Entity footer = new Entity(79);
            this.slots[10] = footer;
            CityTools.addChild((Entity)this.slots[10], this);
            return;
         }
         case 55: {
            CityTools.allocateFields((short)55, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 56:
         case 176: {
            // Codes 56 and 176 give kind 56 here. The (Entity, int) constructor given 176 builds a
            // kind 176 layout with a table and two sides.
            CityTools.allocateFields((short)56, 7, 5, 0, 0, -1, 0, -1, this);
            CityTools.initLayout(this);
            return;
         }
         case 57: {
            CityTools.allocateFields((short)57, 13, 0, -1, 11, 0, 0, -1, this);
            CityTools.initMenu(this);
            return;
         }
         case 58: {
            CityTools.allocateFields((short)58, 2, 0, -1, 1, 0, 0, -1, this);
            this.slots[1] = null;
            return;
         }
         case 59: {
            CityTools.allocateFields((short)59, 2, 0, -1, 2, 0, 0, -1, this);
            this.slots[1] = null;
            this.step = 7;
            return;
         }
         case 61: {
            CityTools.allocateFields((short)61, 1, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 62: {
            CityTools.allocateFields((short)62, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 63: {
            CityTools.allocateFields((short)63, 8, 8, 0, 3, 6, 0, -1, this);
            // Kind 63 built through this switch always passes true to initScreen; the boolean
            // constructor passes its own flag.
            CityTools.initScreen(true, this);
            return;
         }
         case 65: {
            CityTools.allocateFields((short)65, 9, 0, -1, 6, 0, 0, -1, this);
            CityTools.initDialog(this);
            return;
         }
         case 66: {
            CityTools.allocateFields((short)66, 7, 0, -1, 6, 0, 0, -1, this);
            // Timer set up with 3000; the (int, int) constructor lets the caller choose the value
            // for codes 66 and 179.
            CityTools.initTimer(3000, this);
            return;
         }
         case 70: {
            CityTools.allocateFields((short)70, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 71: {
            CityTools.allocateFields((short)71, 2, 0, -1, 2, 0, 0, -1, this);
            this.slots[1] = null;
            this.step = 7;
            return;
         }
         case 72: {
            CityTools.allocateFields((short)72, 2, 0, -1, 0, -1, 0, -1, this);
            this.state = 1;
            // slots[1] holds a kind 37 child, and slots[0] holds frame 0 of the root context.
            Entity child = new Entity(37);
            this.slots[1] = child;
            // The root context's slots[1] must be a non-empty Frame array, or this throws.
            Frame frame = ((Frame[])CityMenus.getRootContext().slots[1])[0];
            this.slots[0] = frame;
            CityTools.setShown(true, this);
            // Forces the active entity's state to 1 when it differs, so after this constructor the
            // active entity is always in state 1.
            Entity active = CityTools.getActive();
            if(active.state != 1) {
               active.state = 1;
            }
            return;
         }
         case 73: {
            CityTools.allocateFields((short)73, 10, 11, 0, 2, 5, 0, -1, this);
            CityMenus.initMap(this);
            return;
         }
         case 75: {
            CityTools.allocateFields((short)75, 8, 0, -1, 5, 0, 0, -1, this);
            CityTools.initForm(this);
            return;
         }
         case 77: {
            CityTools.allocateFields((short)77, 3, 0, -1, 1, 0, 0, -1, this);
            CityMenus.initBar(this);
            return;
         }
         case 78: {
            CityTools.allocateFields((short)78, 11, 0, -1, 5, 0, 0, -1, this);
            CityMenus.initStats(this);
            Entity list = new Entity(true, true, 129);
            this.slots[10] = list;
            CityTools.addChild((Entity)this.slots[10], this);
            CityTools.addChild(new Entity(this, 0, -96, 2, 1, 68), this);
            Entity footer = new Entity(79);
            this.slots[9] = footer;
            CityTools.addChild((Entity)this.slots[9], this);
            return;
         }
         case 79: {
            CityTools.allocateFields((short)79, 3, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 80: {
            CityTools.allocateFields((short)80, 4, 0, -1, 0, -1, 0, -1, this);
            this.step = 3;
            Entity table = new Entity(133);
            this.slots[0] = table;
            // The kind 4 child is allocated with six slots, so writing its slots[5] stays in
            // range. That entry points back at this owner. Kinds 144, 163 and 177 use the same
            // back link.
            Entity child = new Entity(4);
            this.slots[3] = child;
            ((Entity)this.slots[3]).slots[5] = this;
            return;
         }
         case 82: {
            CityTools.allocateFields((short)82, 9, 0, -1, 9, 0, 0, -1, this);
            CityTools.initDialog(this);
            return;
         }
         case 83: {
            CityTools.allocateFields((short)83, 4, 2, 0, 0, -1, 0, -1, this);
            CityTools.initComponent(this);
            this.slots[3] = new short[3];
            return;
         }
         case 85: {
            CityTools.allocateFields((short)85, 10, 0, -1, 11, 0, 0, -1, this);
            CityTools.initMenu(this);
            return;
         }
         case 86: {
            CityTools.allocateFields((short)86, 2, 0, -1, 0, -1, 0, -1, this);
            this.slots[1] = null;
            Entity child = new Entity(146);
            this.slots[0] = child;
            // Registers this entity in slot 2 of CityMenus.city, replacing any earlier value, so
            // only the latest kind 86 entity is reachable from there.
            CityMenus.city.slots[2] = this;
            Frame[] frames = new Frame[1];
            int index = 0;

            while(index < 1) {
               // The loop runs once, so slots[1] ends as a one-element array holding a new
               // Frame(0).
               frames[index] = new Frame(0);
               ++index;
            }

            this.slots[1] = frames;
            return;
         }
         case 87: {
            CityTools.allocateFields((short)87, 23, 11, 0, 2, 5, 0, -1, this);
            CityMenus.initMap(this);
            // CityMenus.dirty2 is cleared before the first CityTools.stepState call on the new
            // map.
            CityMenus.dirty2 = false;
            CityTools.stepState(this);
            return;
         }
         case 88: {
            CityTools.allocateFields((short)88, 9, 0, -1, 5, 0, 0, -1, this);
            CityMenus.initStats(this);
            return;
         }
         case 89: {
            CityTools.allocateFields((short)89, 3, 0, -1, 2, 0, 0, -1, this);
            this.slots[1] = null;
            this.step = 2;
            this.mode = 2;
            CityTools.setIntField(0, 3, this);
            // The loop writes each index into its own cell, so slots[1] ends as a single byte
            // holding 0. Int fields 0 and 1 end at 3 and 1.
            byte[] values = new byte[1];

            for(int index = 0; index < 1; ++index) {
               values[index] = (byte)index;
            }

            this.slots[1] = values;
            CityTools.setIntField(1, 1, this);
            return;
         }
         case 90: {
            CityTools.allocateFields((short)90, 16, 6, 0, 5, 6, 0, -1, this);
            CityTools.initPanel(this);
            this.slots[7] = null;
            CityMenus.setIntSlot6(1, 3, this);
            this.slots[10] = null;
            this.slots[9] = null;
            this.slots[13] = null;
            CityMenus.setIntSlot6(3, 5, this);
            CityMenus.setIntSlot6(2, 6, this);
            CityMenus.setIntSlot6(4, 4, this);
            // The two list lengths are read back with getIntSlot6 from indices 2 and 4, so the
            // setIntSlot6 calls above must run first. slots[9] always gets three cells.
            Entity[] firstList = new Entity[CityMenus.getIntSlot6(2, this)];
            this.slots[10] = firstList;
            Entity[] secondList = new Entity[CityMenus.getIntSlot6(4, this)];
            this.slots[13] = secondList;
            this.slots[9] = new Entity[3];
            return;
         }
         case 92: {
            CityTools.allocateFields((short)92, 8, 7, 0, 3, 6, 0, -1, this);
            CityMenus.initChart(this);
            return;
         }
         case 93: {
            CityTools.allocateFields((short)93, 15, 1, 9, 11, 0, 0, -1, this);
            CityTools.initView(this);
            this.flag = 0;
            return;
         }
         case 96: {
            CityTools.allocateFields((short)96, 36, 5, 0, 3, 6, 0, -1, this);
            CityMenus.initPage(22, this);
            // After initPage(22), slots 34, 16 and 15 get three cells each and slot 28 gets five.
            // Slot 26 is only cleared.
            this.slots[34] = null;
            this.slots[16] = null;
            this.slots[15] = null;
            this.slots[28] = null;
            this.slots[26] = null;
            this.slots[34] = new Entity[3];
            this.slots[16] = new Entity[3];
            this.slots[15] = new Entity[3];
            this.slots[28] = new Entity[5];
            Entity list = new Entity(true, false, 129);
            this.slots[20] = list;
            CityTools.addChild((Entity)this.slots[20], this);
            // The kind 63 screen is only stored in slots[27]; unlike the list, it is not attached
            // with addChild.
            Entity screen = new Entity(63);
            this.slots[27] = screen;
            return;
         }
         case 98: {
            CityTools.allocateFields((short)98, 8, 0, -1, 5, 0, 0, -1, this);
            CityMenus.initArea(this);
            return;
         }
         case 99: {
            CityTools.allocateFields((short)99, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 100:
         case 101:
         case 132:
         case 150: {
            CityTools.allocateFields((short)100, 3, 1, 0, 0, -1, 0, -1, this);
            CityTools.initComponent(this);
            return;
         }
         case 104: {
            CityTools.allocateFields((short)104, 16, 0, -1, 7, 0, 0, -1, this);
            CityTools.initDialog(this);
            this.slots[14] = null;
            this.slots[13] = null;
            // Int field 6 starts at -1.
            CityTools.setIntField(6, -1, this);
            this.slots[14] = new Entity[6];
            this.slots[13] = new Entity[6];
            Entity child = new Entity(70);
            this.slots[15] = child;
            int index = 0;

            // slots[14] is filled with six fresh kind 112 text entities, while slots[13] keeps six
            // null cells.
            while(index < 6) {
               ((Entity[])this.slots[14])[index] = new Entity(112);
               ++index;
            }

            // Same child pattern as kinds 78 and 126: the list is attached, then a kind 68 region
            // with the numbers 0, -96, 2, 1, then a kind 79 footer.
            Entity list = new Entity(true, true, 129);
            this.slots[12] = list;
            CityTools.addChild((Entity)this.slots[12], this);
            CityTools.addChild(new Entity(this, 0, -96, 2, 1, 68), this);
            Entity footer = new Entity(79);
            this.slots[9] = footer;
            CityTools.addChild((Entity)this.slots[9], this);
            return;
         }
         case 105: {
            CityTools.allocateFields((short)105, 2, 0, -1, 1, 0, 0, -1, this);
            this.slots[1] = new Entity[5];
            return;
         }
         case 106: {
            CityTools.allocateFields((short)106, 1, 0, -1, 2, 0, 0, -1, this);
            this.step = 0;
            CityTools.setIntField(0, 3, this);
            return;
         }
         case 108: {
            CityTools.allocateFields((short)108, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 109: {
            CityTools.allocateFields((short)109, 8, 0, -1, 6, 0, 0, -1, this);
            CityTools.initForm(this);
            return;
         }
         case 111: {
            CityTools.allocateFields((short)111, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 112: {
            CityTools.allocateFields((short)112, 1, 0, -1, 0, -1, 0, -1, this);
            // Stores a count of zero bytes taken from a one-element buffer holding 0. The content
            // of a fresh kind 112 entity is set here rather than left unset.
            CityTools.storeBytes(new byte[]{0}, 0, 0, this);
            return;
         }
         case 114: {
            CityTools.allocateFields((short)114, 7, 3, 0, 1, 4, 0, -1, this);
            CityTools.initComponent(this);
            // slots[6] holds a single zeroed int.
            this.slots[6] = new int[1];
            return;
         }
         case 115: {
            CityTools.allocateFields((short)115, 6, 10, 0, 0, -1, 0, -1, this);
            CityTools.initComponent(this);
            CityTools.setShortField(2, (short)(-1), this);
            // Short fields 2 and 9 both start at -1 after the component setup.
            CityTools.setShortField(9, (short)(-1), this);
            return;
         }
         case 116: {
            CityTools.allocateFields((short)116, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 117: {
            CityTools.allocateFields((short)117, 5, 5, 0, 0, -1, 0, -1, this);
            CityTools.initComponent(this);
            CityTools.setShortField(2, (short)(-1), this);
            return;
         }
         case 118: {
            CityTools.allocateFields((short)118, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 119: {
            CityTools.allocateFields((short)119, 7, 0, -1, 5, 0, 0, -1, this);
            CityTools.initForm(this);
            return;
         }
         case 121: {
            CityTools.allocateFields((short)121, 2, 0, -1, 2, 0, 0, -1, this);
            this.slots[1] = null;
            this.step = 7;
            return;
         }
         case 126: {
            CityTools.allocateFields((short)126, 11, 1, 9, 6, 0, 0, -1, this);
            CityMenus.initPopup(this);
            Entity list = new Entity(true, true, 129);
            this.slots[10] = list;
            CityTools.addChild((Entity)this.slots[10], this);
            CityTools.addChild(new Entity(this, 0, -96, 9, 1, 68), this);
            return;
         }
         case 128: {
            CityTools.allocateFields((short)128, 2, 0, -1, 2, 0, 0, -1, this);
            this.slots[1] = null;
            // Int field 0 starts at 32.
            CityTools.setIntField(0, 32, this);
            return;
         }
         case 130: {
            CityTools.allocateFields((short)130, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 131: {
            CityTools.allocateFields((short)131, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 133: {
            CityTools.allocateFields((short)133, 5, 0, -1, 0, -1, 0, -1, this);
            this.slots[1] = null;
            this.slots[1] = new Entity[15];
            return;
         }
         case 134: {
            CityTools.allocateFields((short)134, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 138: {
            CityTools.allocateFields((short)138, 4, 0, -1, 1, 0, 0, -1, this);
            CityMenus.initBar(this);
            return;
         }
         case 139: {
            CityTools.allocateFields((short)139, 1, 0, -1, 1, 0, 0, -1, this);
            CityTools.setIntField(0, 0, this);
            this.step = 1;
            return;
         }
         case 141: {
            CityTools.allocateFields((short)141, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 142: {
            CityTools.allocateFields((short)142, 1, 0, -1, 0, -1, 0, -1, this);
            // Kind 142 starts with flag 255.
            this.flag = 255;
            return;
         }
         case 143: {
            CityTools.allocateFields((short)143, 2, 0, -1, 3, 0, 0, -1, this);
            this.slots[1] = null;
            this.state = 1;
            CityTools.setIntField(1, 0, this);
            return;
         }
         case 144: {
            CityTools.allocateFields((short)144, 5, 0, -1, 0, -1, 0, -1, this);
            Entity child = new Entity(4);
            this.slots[4] = child;
            ((Entity)this.slots[4]).slots[5] = this;
            return;
         }
         case 146: {
            CityTools.allocateFields((short)146, 3, 0, -1, 1, 0, 0, -1, this);
            this.slots[1] = new Entity[4];
            this.slots[2] = new int[4];
            return;
         }
         case 151: {
            CityTools.allocateFields((short)151, 4, 0, -1, 5, 0, 0, -1, this);
            this.slots[1] = null;
            this.slots[3] = null;
            this.slots[2] = null;
            // slots[3] gets five zeroed ints and slots[2] five counters set to 0.
            this.slots[3] = new int[5];
            int[] counts = new int[5];
            int index = 0;

            while(index < 5) {
               counts[index] = 0;
               ++index;
            }

            this.slots[2] = counts;
            this.slots[1] = new Citizen[500];
            int position = 0;

            while(position < 5) {
               ((int[])this.slots[2])[position] = 0;
               ++position;
            }

            position = 0;

            // Fills all 500 cells with a distinct Citizen, so no cell of slots[1] is null after
            // construction.
            while(position < 500) {
               ((Citizen[])this.slots[1])[position] = new Citizen();
               ++position;
            }

            return;
         }
         case 152: {
            CityTools.allocateFields((short)152, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 154: {
            CityTools.allocateFields((short)154, 3, 0, -1, 1, 0, 0, -1, this);
            CityTools.setIntField(0, 3, this);
            Entity first = new Entity(31);
            this.slots[1] = first;
            Entity second = new Entity(31);
            this.slots[2] = second;
            return;
         }
         case 155: {
            CityTools.allocateFields((short)155, 10, 1, 9, 6, 0, 0, -1, this);
            CityMenus.initOverlay(this);
            return;
         }
         case 157: {
            CityTools.allocateFields((short)157, 10, 9, 0, 4, 5, 0, -1, this);
            CityMenus.initGrid(this);
            // Int slot 5 indices 2 and 3 start at -1, and short fields 8 and 5 start at 1 and 0.
            CityMenus.setIntSlot5(2, -1, this);
            CityMenus.setIntSlot5(3, -1, this);
            CityTools.setShortField(8, (short)1, this);
            CityTools.setShortField(5, (short)0, this);
            return;
         }
         case 158: {
            CityTools.allocateFields((short)158, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 161:
         case 170: {
            // Codes 161 and 170 both give kind 170 here. The boolean constructor's fallback builds
            // a kind 161 board with children instead.
            CityTools.allocateFields((short)170, 10, 2, 9, 6, 0, 0, -1, this);
            CityMenus.initBoard(this);
            return;
         }
         case 162: {
            CityTools.allocateFields((short)162, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 163: {
            CityTools.allocateFields((short)163, 10, 0, -1, 3, 0, 0, -1, this);
            this.slots[9] = null;
            this.step = 0;
            this.state = 1;
            CityTools.setIntField(1, -1, this);
            CityTools.setIntField(2, -1, this);
            // Builds two sides from one kind 28 table in slots[6]: a kind 132 side in slots[5] and
            // a kind 150 side in slots[3], each wrapped by a kind 136 link in slots[7] and
            // slots[8]. Int fields 1 and 2 start at -1.
            Entity table = new Entity(133);
            this.slots[1] = table;
            Entity area = new Entity(28);
            this.slots[6] = area;
            Entity left = new Entity((Entity)this.slots[6], 132);
            this.slots[5] = left;
            Entity right = new Entity((Entity)this.slots[6], 150);
            this.slots[3] = right;
            Entity leftLink = new Entity((Entity)this.slots[5], 136);
            this.slots[7] = leftLink;
            Entity rightLink = new Entity((Entity)this.slots[3], 136);
            this.slots[8] = rightLink;
            this.slots[9] = new int[3];
            Entity child = new Entity(4);
            this.slots[4] = child;
            ((Entity)this.slots[4]).slots[5] = this;
            return;
         }
         case 164: {
            CityTools.allocateFields((short)164, 10, 1, 9, 6, 0, 0, -1, this);
            CityMenus.initPopup(this);
            return;
         }
         case 165: {
            CityTools.allocateFields((short)165, 2, 0, -1, 3, 0, 0, -1, this);
            CityTools.setIntField(1, 65536, this);
            CityTools.setIntField(0, 0, this);
            // Int field 1 starts at 65536 and field 0 at 0. slots[1] is a Vector with capacity 0
            // that grows by 32 elements whenever it fills.
            Vector items = new Vector(0, 32);
            this.slots[1] = items;
            return;
         }
         case 166: {
            CityTools.allocateFields((short)166, 0, 0, -1, 0, -1, 0, -1, this);
            return;
         }
         case 169: {
            CityTools.allocateFields((short)169, 6, 0, -1, 1, 0, 0, -1, this);
            // slots[4] is a Vector that starts empty and grows by 32.
            Vector items = new Vector(0, 32);
            this.slots[4] = items;
            return;
         }
         case 172: {
            CityTools.allocateFields((short)172, 0, 0, -1, 0, -1, 0, -1, this);
            this.step = 1;
            return;
         }
         case 175: {
            CityTools.allocateFields((short)175, 1, 0, -1, 4, 0, 0, -1, this);
            CityTools.prepare(this);
            return;
         }
         case 177: {
            CityTools.allocateFields((short)177, 3, 0, -1, 4, 0, 0, -1, this);
            this.slots[2] = null;
            CityTools.setIntField(0, 0, this);
            Entity child = new Entity(4);
            this.slots[1] = child;
            ((Entity)this.slots[1]).slots[5] = this;
            this.slots[2] = new int[12];
            return;
         }
         case 178: {
            CityTools.allocateFields((short)178, 19, 1, 8, 5, 0, 0, -1, this);
            CityMenus.initArea(this);
            this.mode = 3;
            // slots[14] holds field 16 of the current entity. The header (kind 46) and layout
            // (kind 176) both take this entity as source, and the kind 136 link over the layout
            // goes to CityMenus.register. Of these, only the kind 148 region is added as a child.
            Entity current = CityMenus.getField16(CityTools.getCurrent());
            this.slots[14] = current;
            Entity list = new Entity(105);
            this.slots[15] = list;
            Entity header = new Entity(this, 46);
            this.slots[11] = header;
            Entity layout = new Entity(this, 176);
            this.slots[13] = layout;
            Entity link = new Entity((Entity)this.slots[13], 136);
            this.slots[18] = link;
            CityMenus.register((Entity)this.slots[18]);
            Entity region = new Entity(this, -109, -11, 9, 8, 148);
            this.slots[12] = region;
            CityTools.addChild((Entity)this.slots[12], this);
            return;
         }
      }

      // Reached only for codes without a case. Builds kind 180 through initView, the same setup
      // call used by kind 93.
      CityTools.allocateFields((short)180, 14, 1, 9, 11, 0, 0, -1, this);
      CityTools.initView(this);
   }
   /**
    * type selects the kind and value is its argument. 112 formats value as digits, 95 builds
    * arrays of length value, 149 or 90 a panel whose int slot 6 index 1 is value, 179 or 66 a
    * timer of value, 10 a page with a kind 129 list, and any other type a kind 113 page
    * initialised with value.
    */
   public Entity(int value, int type) {
      if(type != 112) {
         if(type != 95) {
            if(type == 149 || type == 90) {
               CityTools.allocateFields((short)149, 8, 5, 0, 2, 6, 0, -1, this);
               CityTools.initPanel(this);
               this.slots[7] = null;
               CityMenus.setIntSlot6(1, value, this);
               return;
            }

            if(type == 179 || type == 66) {
               CityTools.allocateFields((short)179, 7, 0, -1, 6, 0, 0, -1, this);
               CityTools.initTimer(value, this);
               return;
            }

            if(type != 10) {
               CityTools.allocateFields((short)113, 12, 5, 0, 2, 6, 0, -1, this);
               CityMenus.initPage(value, this);
               return;
            }

            // Kind 10 built here is a page using 24, with int slot 6 index 2 holding value. The
            // single-argument constructor maps 10 to a kind 110 panel instead.
            CityTools.allocateFields((short)10, 15, 5, 0, 3, 6, 0, -1, this);
            CityMenus.initPage(24, this);
            CityMenus.setIntSlot6(2, value, this);
            Entity list = new Entity(false, false, 129);
            this.slots[12] = list;
            CityTools.addChild((Entity)this.slots[12], this);
         } else {
            CityTools.allocateFields((short)95, 2, 0, -1, 0, -1, 0, -1, this);
            this.slots[1] = null;
            this.slots[0] = null;
            this.state = 0;
            // value must not be negative, or these allocations throw NegativeArraySizeException.
            // With 10, slots[1] holds ten null entities and slots[0] ten zero bytes.
            this.slots[1] = new Entity[value];
            this.slots[0] = new byte[value];
         }
      } else {
         CityTools.allocateFields((short)112, 1, 0, -1, 0, -1, 0, -1, this);
         byte[] digits = new byte[16];
         // formatInt returns the first used index, and only the bytes from there to the end of the
         // 16-byte buffer are stored. For example, a returned start of 13 stores the three bytes
         // at indices 13 to 15.
         int start = CityMenus.formatInt(digits, value);
         CityTools.storeBytes(digits, start, 16 - start, this);
      }
   }
   /**
    * Reacts to a player finishing or stopping. It looks for the entity that owns that Player,
    * first among the root context's frame bindings and then among this entity's channels, and
    * hands the first match to CityTools.handlePlayerStop.
    */
   public final void playerUpdate(Player player, String event, Object data) {
      // The cast happens before the event test, so slots[1] must hold an Entity array or null for
      // every event, or this throws.
      Entity[] channels = (Entity[])this.slots[1];
      // Any other event returns without taking the lock.
      if(event == "endOfMedia" || event == "stopped") {
         int[] counts;
         (counts = new int[2])[0] = 1;
         counts[1] = 4;
         int groups = counts.length;
         // Every path after this call reaches CityMenus.decrementDepth, either on the early return
         // after a match or after the scan.
         CityMenus.acquireLock();
         // 300 is Player.PREFETCHED
         if(player.getState() == 300) {
            // The scan runs only when the player reports state 300. Otherwise the lock is released
            // with nothing changed.
            for(int group = 0; group < groups; group++) {
               for(int index = 0; index < counts[group]; index++) {
                  Entity owner;
                  if(group == 0) {
                     owner = ((Frame[])CityMenus.getRootContext().slots[1])[index].binding.entity;
                  } else {
                     owner = channels[index];
                  }

                  // Owners keep their Player in slots[2], and the match is by reference. Only the
                  // first matching owner is stopped, because the method returns right after.
                  if(owner != null && (Player)owner.slots[2] == player) {
                     CityTools.handlePlayerStop(owner);
                     CityMenus.decrementDepth();
                     return;
                  }
               }
            }
         }

         CityMenus.decrementDepth();
      }

   }
   /**
    * type 173 builds a world, 18 a window, 63 a screen, and anything else a kind 161 board. Each
    * path uses enabled differently: it decides the world's contents, is stored as short slot 1 of
    * the window, is passed to initScreen, or becomes the board's flag.
    */
   public Entity(boolean enabled, int type) {
      if(type != 173) {
         if(type != 18) {
            if(type == 63) {
               CityTools.allocateFields((short)63, 8, 8, 0, 3, 6, 0, -1, this);
               CityTools.initScreen(enabled, this);
            } else {
               // Children are attached in this order: the list in slots[11], the kind 68 region
               // made with the numbers 0, 0, 2, 2 and stored in slots[13], then the kind 79
               // footer.
               CityTools.allocateFields((short)161, 14, 3, 9, 6, 0, 0, -1, this);
               CityMenus.initBoard(this);
               this.flag = (short) (enabled?1:0);
               Entity list = new Entity(false, true, 129);
               this.slots[11] = list;
               Entity region = new Entity(this, 0, 0, 2, 2, 68);
               this.slots[13] = region;
               CityTools.addChild((Entity)this.slots[11], this);
               CityTools.addChild((Entity)this.slots[13], this);
               Entity footer = new Entity(79);
               this.slots[10] = footer;
               CityTools.addChild((Entity)this.slots[10], this);
            }
         } else {
            CityTools.allocateFields((short)18, 13, 2, 9, 6, 0, 0, -1, this);
            CityMenus.initWindow(this);
            Entity list = new Entity(true, true, 129);
            this.slots[11] = list;
            CityTools.addChild((Entity)this.slots[11], this);
            Entity region = new Entity(this, 0, -96, 9, 1, 68);
            this.slots[12] = region;
            CityTools.addChild((Entity)this.slots[12], this);
            // enabled is recorded as short slot 1 only after the list and the region are attached.
            CityMenus.setShortSlot(1, (short) (enabled?1:0), this);
            Entity footer = new Entity(79);
            this.slots[10] = footer;
            CityTools.addChild((Entity)this.slots[10], this);
         }
      } else {
         CityTools.allocateFields((short)173, 2, 0, -1, 0, -1, 0, -1, this);
         // With enabled false, no grid or population is built. With true, the world owns a kind 14
         // grid and a kind 151 population of 500 citizens.
         if(enabled) {
            Entity grid = new Entity(14);
            this.slots[0] = grid;
            Entity population = new Entity(151);
            this.slots[1] = population;
         }
      }

   }
   /**
    * Type 129 gives a list whose step and state record the two booleans as 1 or 0, with int field
    * 1 at 0. Any other type gives a kind 91 page storing them in short fields 5 and 6, with seven
    * empty entity cells in slots[12].
    */
   public Entity(boolean first, boolean second, int type) {
      if(type != 129) {
         CityTools.allocateFields((short)91, 13, 7, 0, 2, 6, 0, -1, this);
         CityMenus.initPage(19, this);
         this.slots[12] = null;
         CityTools.setShortField(5, (short) (first?1:0), this);
         CityTools.setShortField(6, (short) (second?1:0), this);
         this.slots[12] = new Entity[7];
      } else {
         CityTools.allocateFields((short)129, 8, 0, -1, 2, 0, 0, -1, this);
         this.slots[6] = null;
         this.step = (short) (first?1:0);
         this.state = (short) (second?1:0);
         CityTools.setIntField(1, 0, this);
      }

   }
   /**
    * Copies text only up to the length CityMenus.strlen reports, so bytes after that point are not
    * stored.
    */
   public Entity(byte[] text) {
      CityTools.allocateFields((short)112, 1, 0, -1, 0, -1, 0, -1, this);
      CityTools.storeBytes(text, 0, CityMenus.strlen(text), this);
   }
   /**
    * Type 112 stores value as formatted digits, the same way as the int and short constructors.
    * Any other type gives kind 124, with step holding value and state 6.
    */
   public Entity(byte value, int type) {
      if(type != 112) {
         CityTools.allocateFields((short)124, 1, 0, -1, 6, 0, 0, -1, this);
         this.step = value;
         this.state = 6;
      } else {
         CityTools.allocateFields((short)112, 1, 0, -1, 0, -1, 0, -1, this);
         byte[] digits = new byte[16];
         int start = CityMenus.formatInt(digits, value);
         CityTools.storeBytes(digits, start, 16 - start, this);
      }

   }
   /**
    * Both kinds are filled by CityMenus.initFromArray. Type 140 gets a three-slot layout, and any
    * other type becomes kind 94 with two slots.
    */
   public Entity(int[] values, int type) {
      if(type != 140) {
         CityTools.allocateFields((short)94, 2, 3, 0, 0, -1, 0, -1, this);
         CityMenus.initFromArray(values, this);
      } else {
         CityTools.allocateFields((short)140, 3, 3, 0, 0, -1, 0, -1, this);
         CityMenus.initFromArray(values, this);
      }

   }
   /**
    * Produces the same digit text as the int constructor with type 112, for a short value.
    */
   public Entity(short value) {
      CityTools.allocateFields((short)112, 1, 0, -1, 0, -1, 0, -1, this);
      byte[] digits = new byte[16];
      int start = CityMenus.formatInt(digits, value);
      CityTools.storeBytes(digits, start, 16 - start, this);
   }
   /**
    * Kind 101 keeps first in slots[5], second in slots[4], handler in slots[3], and two 5 by 5 int
    * tables in slots[6] and slots[7].
    */
   public Entity(Entity first, Entity second, Handler handler) {
      CityTools.allocateFields((short)101, 8, 1, 0, 0, -1, 0, -1, this);
      CityTools.initComponent(this);
      this.slots[6] = null;
      this.slots[7] = null;
      this.slots[5] = first;
      this.slots[4] = second;
      this.slots[3] = handler;
      this.slots[6] = new int[5][5];
      this.slots[7] = new int[5][5];
      int row = 0;

      while(true) {
         while(row < 5) {
            int column = 0;

            // Cell values are slots[6][r][c] = 4c - 8r and slots[7][r][c] = -2r - 8c. For r 2 and
            // c 3 these give -4 and -28. Across the grid, the first table ranges from -32 to 16
            // and the second from -40 to 0.
            while(column < 5) {
               ((int[][])this.slots[6])[row][column] = -row * 8 - -column * 4;
               ((int[][])this.slots[7])[row][column] = -row * 2 + -column * 8;
               ++column;
            }

            ++row;
         }

         return;
      }
   }
   /**
    * Type 148 gives a nine-slot kind 148 region. Every other type gives an eight-slot kind 68
    * region, and both are filled by CityMenus.initRegion with the same arguments.
    */
   public Entity(Entity parent, int x, int y, int width, int height, int type) {
      if(type == 148) {
         CityTools.allocateFields((short)148, 9, 0, -1, 4, 1, 0, -1, this);
         CityMenus.initRegion(parent, x, y, width, height, this);
      } else {
         CityTools.allocateFields((short)68, 8, 0, -1, 4, 1, 0, -1, this);
         CityMenus.initRegion(parent, x, y, width, height, this);
      }

   }
   /**
    * Type 64 wraps source and optionally builds a full set of parts, type 24 builds a 6816-cell
    * map, and any other type becomes kind 6 copied from source.
    */
   public Entity(Entity source, boolean enabled, int type) {
      if(type == 64) {
         CityTools.allocateFields((short)64, 6, 0, -1, 5, 0, 0, -1, this);
         this.slots[4] = source;
         // Int field 0 starts at 8000 and int field 4 at 16, with mode 4 and step 1.
         CityTools.setIntField(0, 8000, this);
         this.mode = 4;
         this.step = 1;
         CityTools.setIntField(4, 16, this);
         // Only when enabled does kind 64 own its parts. The world built with true brings its own
         // grid and 500-citizen population, so this path does the most allocation in the class.
         if(enabled) {
            Entity lists = new Entity(36);
            this.slots[1] = lists;
            Entity counter = new Entity(106);
            this.slots[5] = counter;
            Entity sequence = new Entity(89);
            this.slots[3] = sequence;
            Entity world = new Entity(true, 173);
            this.slots[2] = world;
         }

      } else {
         if(type == 24) {
            CityTools.allocateFields((short)24, 9, 0, -1, 2, 0, 0, -1, this);
            this.slots[2] = null;
            this.slots[1] = null;
            this.slots[4] = source;
            CityTools.setIntField(0, -1, this);
            CityTools.setIntField(1, -1, this);
            this.step = (short) (enabled?1:0);
            this.state = 1;
            // Both arrays hold 6816 cells and are indexed in parallel.
            this.slots[2] = new byte[6816];
            this.slots[1] = new boolean[6816];
            int index = 0;

            // Every byte cell starts at 102 and every boolean at false. The boolean loop runs to
            // the array length, which is also 6816.
            while(index < 6816) {
               ((byte[])this.slots[2])[index] = 102;
               ++index;
            }

            index = 0;

            while(index < ((boolean[])this.slots[1]).length) {
               ((boolean[])this.slots[1])[index] = false;
               ++index;
            }

            // The cursor is a kind 60 entity that keeps this map in its slots[1], and the position
            // is a kind 41 entity placed at (-1, -1).
            Entity cursor = new Entity(this, 60);
            this.slots[5] = cursor;
            Entity position = new Entity(-1, -1, 41);
            this.slots[6] = position;
         } else {
            CityTools.allocateFields((short)6, 4, 1, 3, 2, 0, 0, -1, this);
            CityTools.initFrom(source, this);
            ((short[])this.slots[3])[0] = 0;
            // flag is the inverse of enabled, so mode is computed only when enabled is true.
            this.flag = (short) (enabled?0:1);
            Entity current = CityMenus.getField16(CityTools.getCurrent());
            Entity linked = CityMenus.getLinked(CityMenus.getNext(current));
            new Entity(new Entity(165), 35);
            if((byte)this.flag == 0) {
               Entity parentLink = CityMenus.getParentLink(linked);
               Entity parent = CityMenus.getParent(CityTools.getScreen(CityTools.getGraphics(current)));
               short value = CityMenus.getShortB(parentLink);
               Entity entries = new Entity(128);
               CityMenus.insertSortedEntries(entries, (byte)4, true, value, parent);
               // mode becomes 0 when the kind 128 entries report a zero state after
               // CityMenus.insertSortedEntries, and 1 otherwise.
               this.mode = (short) (CityMenus.isZeroState(entries)?0:1);
            }

         }
      }
   }
   /**
    * Type 102 gives a kind 102 entity whose mode ends at 5. Any other type gives kind 27 with mode
    * set to value.
    */
   public Entity(Entity source, byte value, int type) {
      if(type != 102) {
         CityTools.allocateFields((short)27, 3, 0, -1, 2, 0, 0, -1, this);
         CityTools.initFrom(source, this);
         this.mode = value;
      } else {
         CityTools.allocateFields((short)102, 3, 0, -1, 4, 0, 0, -1, this);
         CityTools.initFrom(source, this);
         this.mode = 14;
         CityTools.setIntField(2, -1, this);
         this.mode = 5;
         // With value 0, int field 3 becomes 2000 and int field 2 becomes 2. Any other value
         // leaves field 2 at the -1 set above and does not touch field 3.
         switch(value) {
         case 0:
            CityTools.setIntField(3, 2000, this);
            CityTools.setIntField(2, 2, this);
            break;
         default:
            break;
         }
      }

   }
   public Entity(Entity source, int type) {
      switch(type) {
      // Five codes share kind 123, a three-slot entity filled from source by initFrom.
      case 6:
      case 27:
      case 81:
      case 102:
      case 123:
         CityTools.allocateFields((short)123, 3, 0, -1, 2, 0, 0, -1, this);
         CityTools.initFrom(source, this);
         break;
      // Codes 15, 22, 42 and 120 share a four-slot layout bound to source with bindTarget. Code 74
      // uses the same call with seven slots.
      case 15:
         CityTools.allocateFields((short)15, 4, 3, 0, 0, -1, 0, -1, this);
         CityTools.bindTarget(source, this);
         break;
      case 19:
         CityTools.allocateFields((short)19, 6, 1, 4, 3, 2, 0, -1, this);
         // Without explicit range arguments, initRange receives -1, 0 and 0. The range constructor
         // lets the caller pass them.
         CityMenus.initRange(source, (short)(-1), 0, 0, this);
         break;
      case 22:
         CityTools.allocateFields((short)22, 4, 3, 0, 0, -1, 0, -1, this);
         CityTools.bindTarget(source, this);
         break;
      case 33:
         CityTools.allocateFields((short)33, 3, 0, -1, 0, -1, 0, -1, this);
         this.slots[1] = source;
         break;
      case 35:
         CityTools.allocateFields((short)35, 4, 0, -1, 2, 0, 0, -1, this);
         CityTools.initLink(source, -1, this);
         break;
      case 42:
         CityTools.allocateFields((short)42, 4, 3, 0, 0, -1, 0, -1, this);
         CityTools.bindTarget(source, this);
         break;
      case 46:
         CityTools.allocateFields((short)46, 4, 0, -1, 2, 0, 0, -1, this);
         this.slots[3] = null;
         // slots[2] holds source, slots[3] ten zeroed ints, int field 0 is -101 and state is 1.
         this.slots[2] = source;
         CityTools.setIntField(0, -101, this);
         this.state = 1;
         this.slots[3] = new int[10];
         Entity panel = new Entity(90);
         this.slots[1] = panel;
         ((Entity)this.slots[1]).slots[5] = this;
         CityTools.resetTable(this);
         break;
      case 51:
      case 68:
      case 148:
         // Codes 51, 68 and 148 all give a one-slot kind 51 entity owned by source.
         CityTools.allocateFields((short)51, 1, 0, -1, 0, -1, 0, -1, this);
         CityMenus.setOwner(source, this);
         break;
      case 60:
         CityTools.allocateFields((short)60, 3, 0, -1, 3, 0, 0, -1, this);
         // slots[1] keeps source. Int fields 0, 1 and 2 start at 23, 13 and 500, with step 0 and
         // state 5.
         this.slots[1] = source;
         CityTools.setIntField(0, 23, this);
         CityTools.setIntField(1, 13, this);
         this.step = 0;
         this.state = 5;
         CityTools.setIntField(2, 500, this);
         break;
      case 74:
         CityTools.allocateFields((short)74, 7, 3, 0, 0, -1, 0, -1, this);
         CityTools.bindTarget(source, this);
         break;
      case 84:
         CityTools.allocateFields((short)84, 4, 0, -1, 0, -1, 0, -1, this);
         CityMenus.setOwner(source, this);
         break;
      case 103:
         CityTools.allocateFields((short)103, 4, 0, -1, 5, 0, 0, -1, this);
         this.slots[1] = new byte[4];
         Entity name = new Entity(112);
         this.slots[2] = name;
         Entity target = (Entity)this.slots[2];
         // The name is built from the character with code 46, then source, then the character with
         // code 47, joined by CityMenus.appendBytes and copied into the kind 112 entity in
         // slots[2].
         Entity suffixed = CityMenus.appendBytes(source, CityMenus.fromChar((byte)47));
         CityTools.assignBytes(CityMenus.appendBytes(CityMenus.fromChar((byte)46), suffixed), target);
         CityMenus.openSource(0, this);
         if(CityTools.isOpen(this)) {
            // Int fields 1 and 4 first hold 4096. Two big-endian ints are then read, and int field
            // 2 grows by 8, the size of the two 4-byte values.
            CityTools.setIntField(1, 4096, this);
            CityTools.setIntField(4, CityTools.getIntField(1, this), this);
            int first = CityMenus.readBigEndianInt(this);
            int second = CityMenus.readBigEndianInt(this);
            CityTools.setIntField(2, CityTools.getIntField(2, this) + 8, this);
            // A zero first value, or a second value below the first, makes first equal to second.
            // For example, 0 and 1200 give 1200 and 1200, 500 and 300 give 300 and 300, while 300
            // and 500 stay as they are.
            if(first == 0 || second < first) {
               first = second;
            }

            CityTools.setIntField(4, first, this);
            CityTools.setIntField(1, second, this);
            CityTools.setIntField(3, first, this);
            // After recording first in fields 4 and 3 and second in field 1, the stream is sought
            // back to 0.
            CityTools.seekStream(0, this);
         }
         break;
      case 112:
         CityTools.allocateFields((short)112, 1, 0, -1, 0, -1, 0, -1, this);
         // Copies source's byte text up to its strlen. source.slots[0] must be a byte array.
         CityTools.storeBytes((byte[])source.slots[0], 0, CityMenus.strlen((byte[])source.slots[0]), this);
         break;
      case 120:
         CityTools.allocateFields((short)120, 4, 3, 0, 0, -1, 0, -1, this);
         CityTools.bindTarget(source, this);
         break;
      case 125:
         CityTools.allocateFields((short)125, 4, 0, -1, 3, 2, 0, -1, this);
         CityMenus.initRange(source, (short)(-1), 0, 0, this);
         break;
      case 132:
         CityTools.allocateFields((short)132, 10, 1, 0, 1, 3, 0, -1, this);
         CityTools.initComponent(this);
         this.slots[4] = null;
         this.slots[5] = source;
         ((int[])this.slots[3])[0] = 910;
         CityTools.setActive2(false, this);
         this.slots[4] = new Handler[2];
         break;
      case 136:
         CityTools.allocateFields((short)136, 1, 0, -1, 0, -1, 0, -1, this);
         // A one-slot link holding source, with state 1. Several constructors wrap another entity
         // this way.
         this.slots[0] = source;
         this.state = 1;
         break;
      case 145:
         CityTools.allocateFields((short)145, 2, 0, -1, 3, 0, 0, -1, this);
         CityTools.setIntField(0, -1, this);
         CityTools.setIntField(2, -1, this);
         CityTools.setIntField(1, -1, this);
         this.slots[1] = source;
         // Writes itself into source.slots[5], replacing any earlier back link, so source needs at
         // least six slots.
         source.slots[5] = this;
         break;
      case 150:
         CityTools.allocateFields((short)150, 6, 1, 0, 0, -1, 0, -1, this);
         CityTools.initComponent(this);
         this.slots[4] = source;
         break;
      case 160:
         CityTools.allocateFields((short)160, 4, 0, -1, 2, 2, 0, -1, this);
         CityMenus.initRange(source, (short)(-1), 0, 0, this);
         break;
      case 174:
         CityTools.allocateFields((short)174, 3, 0, -1, 0, -1, 0, -1, this);
         this.slots[2] = null;
         // Copies source's text into a new kind 112 path before CityTools.loadResource runs, so
         // later changes to source do not reach the path.
         Entity path = new Entity(source, 112);
         this.slots[1] = path;
         CityTools.loadResource(this);
         break;
      case 176:
         CityTools.allocateFields((short)176, 19, 9, 0, 0, -1, 0, -1, this);
         CityTools.initLayout(this);
         // Short fields 7 and 5 start at 1, and slots[18] holds four zeroed shorts. A kind 44
         // table in slots[7] feeds a kind 132 side in slots[10] and a kind 150 side in slots[8].
         CityTools.setShortField(7, (short)1, this);
         CityTools.setShortField(5, (short)1, this);
         this.slots[18] = new short[4];
         Entity table = new Entity(44);
         this.slots[7] = table;
         Entity left = new Entity((Entity)this.slots[7], 132);
         this.slots[10] = left;
         Entity right = new Entity((Entity)this.slots[7], 150);
         this.slots[8] = right;
         break;
      default:
         // Unlisted codes give a kind 117 component with short field 2 at -1, styled from source.
         CityTools.allocateFields((short)117, 5, 5, 0, 0, -1, 0, -1, this);
         CityTools.initComponent(this);
         CityTools.setShortField(2, (short)(-1), this);
         CityMenus.applyStyle(source, this);
      }

   }
   /**
    * Kind 81 copied from source, with flag 3, mode value and short slot 3 index 0 at -1. first
    * goes to slots[6] and second to slots[5], the reverse of argument order.
    */
   public Entity(Entity source, byte value, Entity first, Entity second) {
      CityTools.allocateFields((short)81, 7, 1, 3, 2, 0, 0, -1, this);
      CityTools.initFrom(source, this);
      this.flag = 3;
      this.mode = value;
      ((short[])this.slots[3])[0] = -1;
      this.slots[5] = second;
      this.slots[6] = first;
   }
   public Entity(Entity style, boolean first, boolean second, int type) {
      CityTools.allocateFields((short)122, 3, 0, -1, 0, -1, 0, -1, this);
      this.slots[2] = null;
      this.slots[0] = null;
      this.slots[1] = style;
      this.step = (short) (first?1:0);
      this.state = (short) (second?1:0);
      this.slots[2] = new Entity[4];
      this.slots[0] = new Entity[4];
      // buttons are kept in slots[2] and their targets in slots[0]. Only the first two buttons
      // receive the booleans through setActive2.
      Entity[] buttons = (Entity[])this.slots[2];
      Entity[] targets = (Entity[])this.slots[0];
      Entity firstButton = new Entity(117);
      CityTools.setActive2(first, firstButton);
      buttons[0] = firstButton;
      Entity secondButton = new Entity(117);
      CityTools.setActive2(second, secondButton);
      buttons[1] = secondButton;
      Entity thirdButton = new Entity(117);
      // The third and fourth buttons sit at indices 3 and 2, and their targets follow the same
      // crossing, so targets[i] always wraps buttons[i]: 74 for 0, 15 for 1, 22 for 2 and 42 for
      // 3.
      buttons[3] = thirdButton;
      Entity fourthButton = new Entity(117);
      buttons[2] = fourthButton;
      // Layout runs once all four buttons exist but before any target is bound to them.
      CityMenus.layoutButtons(this);
      targets[0] = new Entity(firstButton, 74);
      targets[1] = new Entity(secondButton, 15);
      targets[3] = new Entity(thirdButton, 42);
      targets[2] = new Entity(fourthButton, 22);
      int index = 0;

      while(true) {
         // Each target is stepped before its button is styled and refreshed.
         while(index < 4) {
            CityTools.stepState(targets[index]);
            Entity button = buttons[index];
            CityMenus.applyStyle(style, button);
            CityTools.refresh(button);
            ++index;
         }

         return;
      }
   }
   /**
    * Builds a kind 48 component with short field 4 at 1, styled and bounded first. The frame,
    * parent and byte value are then applied, and the current entity is invalidated only for the
    * parts that change.
    */
   public Entity(Entity style, Frame frame, Entity parent, short x, short y, short width, short height, byte value) {
      CityTools.allocateFields((short)48, 7, 6, 0, 0, -1, 0, -1, this);
      CityTools.initComponent(this);
      CityTools.setShortField(4, (short)1, this);
      CityMenus.applyStyle(style, this);
      CityTools.setBounds(x, y, width, height, this);
      // The frame is replaced, wrapped and invalidated only when it differs by reference from
      // slots[3].
      if((Frame)this.slots[3] != frame) {
         this.slots[3] = frame;
         CityMenus.wrapText(this);
         // If int slot 0 index 1 is 0 after wrapping, the component is marked changed.
         if(CityMenus.getIntSlot0(1, this) == 0) {
            CityTools.markChanged(true, this);
         }

         CityTools.invalidate(true, CityTools.getCurrent());
      }

      CityTools.setParent(parent, this);
      // Only the low byte of int slot 0 index 2 is compared with value. A match skips both the
      // write and the invalidation.
      if((byte)CityMenus.getIntSlot0(2, this) != value) {
         CityTools.setShortField(2, (short)value, this);
         CityTools.invalidate(true, CityTools.getCurrent());
      }

   }
   /**
    * A two-slot kind 137 link keeping link in slots[1], value in int field 0 and the given state.
    */
   public Entity(int value, Entity link, byte state) {
      CityTools.allocateFields((short)137, 2, 0, -1, 1, 0, 0, -1, this);
      this.slots[1] = link;
      CityTools.setIntField(0, value, this);
      this.state = state;
   }
   /**
    * Kind 3 entry built by CityTools.initEntry, which always receives true here.
    */
   public Entity(Entity source, byte value, int index, int unused) {
      CityTools.allocateFields((short)3, 4, 0, -1, 4, 0, 0, -1, this);
      CityTools.initEntry(source, value, index, true, this);
   }
   /**
    * type picks the kind. Types 30, 160 and 125 keep their own codes and anything else becomes
    * kind 19. Every branch calls initRange with the same arguments and differs only in the layout
    * passed to allocateFields.
    */
   public Entity(Entity source, short value, int start, int end, int type) {
      if(type != 30) {
         if(type != 160) {
            if(type != 125) {
               CityTools.allocateFields((short)19, 6, 1, 4, 3, 2, 0, -1, this);
               CityMenus.initRange(source, value, start, end, this);
            } else {
               CityTools.allocateFields((short)125, 4, 0, -1, 3, 2, 0, -1, this);
               CityMenus.initRange(source, value, start, end, this);
            }
         } else {
            CityTools.allocateFields((short)160, 4, 0, -1, 2, 2, 0, -1, this);
            CityMenus.initRange(source, value, start, end, this);
         }
      } else {
         CityTools.allocateFields((short)30, 4, 0, -1, 2, 2, 0, -1, this);
         CityMenus.initRange(source, value, start, end, this);
      }

   }
}
