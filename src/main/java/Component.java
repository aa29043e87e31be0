/*
 * Builds many different kinds of objects from one class, each chosen by a numeric type code passed
 * as the last constructor argument. Every constructor calls Hub.init first, with the kind code and
 * a row of counts, then fills the generic slots array and the four short fields through Hub and
 * Writer helpers. Many incoming codes fold into one resulting kind, and several overloads accept
 * the same code but build a different kind from it. Composite kinds create child Components,
 * attach them with Writer.addChild, and sometimes store a back-reference to themselves in the
 * child's slot 5. equals compares by value only for kind 79, the kind built from byte or digit
 * contents.
 */
import java.io.InputStream;
import java.util.Vector;

/**
 * Kind-specific data lives in slots and the four short fields. The meaning of each slot index
 * depends on the code passed to Hub.init, so the same index holds unrelated things in different
 * kinds.
 */
public final class Component {
    /**
     * Set per kind: 0 for code 1, 12 for code 9, 255 for code 133, 3 in the seven-slot attach
     * constructor, and a 0/1 flag in the boolean and attach constructors. The code-175 branch
     * reads it back through a byte cast.
     */
    public short state;
    /**
     * No line in this class assigns it directly. equals and the 205 check in the posting
     * constructor read whatever value the construction calls leave here.
     */
    public short kind;
    /**
     * Holds a small per-kind number: a 0/1 flag, a byte supplied by the caller, or a fixed value
     * such as 2, 3 or 39. The code-80 branch copies it from its source component.
     */
    public short index;
    /**
     * Several constructors store a boolean here as 0 or 1. The code-62 branch reads the source's
     * phase to choose a style number.
     */
    public short phase;
    /**
     * Untyped per-kind storage. Each reader casts an entry to whatever type the building branch
     * stored there (Component, Component[], int[], byte[], Vector, InputStream and others), so
     * reading a slot of the wrong kind fails with ClassCastException.
     */
    public Object[] slots;
    /**
     * A per-kind count or 0/1 flag. The code-173 and code-224 branches test the saved state's size
     * for zero before doing their first-time setup.
     */
    public short size;

    /**
     * Value comparison applies only when this component's kind is 79; every other kind falls back
     * to Object identity. For kind 79, obj must be a Component whose kind Writer.sameType accepts
     * against 79, and Hub.contentEquals then decides. Vector.contains in the code-25 cache relies
     * on this method.
     */
    public final boolean equals(Object obj){
        if(kind != 79)
            return super.equals(obj);
        boolean same;
        // instanceof is false for null, so equals(null) returns false without reaching the cast.
        if(obj instanceof Component && Writer.sameType(((Component)obj).kind, (short)79))
            same = Hub.contentEquals((Component)obj, this);
        else
            same = false;
        return same;
    }

    /**
     * Builds a kind-216 component that only holds a position. The offset/source constructor
     * creates two of these at (-1, -1) for its slots 6 and 7.
     */
    private Component(int x, int y, int fld){
        Hub.init((short)216, 2, 0, -1, 0, -1, 0, -1, this);
        Writer.setPosition(x, y, this);
    }

    // Each type code selects the slot layout and setup of the component.
    public Component(int fld){
        // In every Hub.init call in this class, slot indices used afterwards on the same component
        // stay below the second argument. Short-field indices passed to setShort, putShort,
        // writeShort or assignShort stay below the third. Int-field indices passed to setInt,
        // setValue, putInt or getInt stay below the fifth. Keep these bounds when adding writes. A
        // zero count is always followed by -1, and the last two numbers are always 0 and -1.
        switch(fld){
            case 0:
                Hub.init((short)0, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            // Writer.initInput runs first and state is forced to 0 afterwards, so any value that
            // call leaves in state is overwritten.
            case 1:
                Hub.init((short)1, 15, 0, -1, 11, 0, 0, -1, this);
                Writer.initInput(this);
                state = 0;
                break;

            // Seventeen type codes share kind 3, with no slots or int fields. Many groups below
            // also collapse several codes into one kind, so the code passed in is not always the
            // kind that results.
            case 3:
            case 32:
            case 33:
            case 45:
            case 52:
            case 53:
            case 55:
            case 65:
            case 83:
            case 149:
            case 170:
            case 175:
            case 194:
            case 201:
            case 215:
            case 218:
            case 223:
                Hub.init((short)3, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 4:
                Hub.init((short)4, 1, 0, -1, 0, -1, 0, -1, this);
                break;

            case 5:
                Hub.init((short)5, 1, 0, -1, 1, 0, 0, -1, this);
                Writer.setInt(0, 0, this);
                break;

            // Code 6 reserves 20 int fields for Writer.initSprite. Code 165 builds the same layout
            // under its own kind.
            case 6:
                Hub.init((short)6, 2, 0, -1, 20, 0, 0, -1, this);
                Writer.initSprite(this);
                break;

            case 7:
                Hub.init((short)7, 4, 0, -1, 0, -1, 0, -1, this);
                Hub.initFlagged(false, this);
                break;

            case 8:
                Hub.init((short)8, 3, 0, -1, 1, 0, 0, -1, this);
                break;

            // This kind has no slots or int fields; only state, size and index carry values (12, 5
            // and 39).
            case 9:
                Hub.init((short)9, 0, 0, -1, 0, -1, 0, -1, this);
                state = 12;
                size = 5;
                index = 39;
                break;

            // Slot 1 gets an empty five-entry Component array, whose entries stay null until
            // something fills them.
            case 11:
                Hub.init((short)11, 2, 0, -1, 1, 0, 0, -1, this);
                slots[1] = new Component[5];
                break;

            // Slot 0 takes element 0 of the scene's slot-1 array. The scene from Hub.getScene must
            // already hold a non-empty Element[] there, or this throws ClassCastException or
            // ArrayIndexOutOfBoundsException.
            case 13:
                Hub.init((short)13, 2, 0, -1, 0, -1, 0, -1, this);
                phase = 1;
                Hub.prepare(this);
                // Slot 1 is a kind-211 component, which reserves three slots and does nothing else
                // in its own branch.
                slots[1] = new Component(211);
                slots[0] = ((Element[])Hub.getScene().slots[1])[0];
                Writer.setPaused(true, this);
                // The visibility call targets the component returned by Hub.getActive, not the one
                // being built.
                Writer.setVisible(true, Hub.getActive());
                break;

            case 15:
                Hub.init((short)15, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            // Slot 1 is cleared and then replaced by a one-byte array whose loop stores 0 at index
            // 0. Int fields 0 and 1 end at 3 and 1, and size and index are both 2.
            case 16:
                Hub.init((short)16, 3, 0, -1, 2, 0, 0, -1, this);
                slots[1] = null;
                size = 2;
                index = 2;
                Writer.setInt(0, 3, this);
                slots[1] = new byte[1];
                for(int i = 0; i < 1; i++)
                    ((byte[])slots[1])[i] = (byte)i;
                Writer.setInt(1, 1, this);
                break;

            case 18:
                Hub.init((short)18, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            // Seven codes build a kind-21 widget. The (target, entry, fld) constructor gives codes
            // 69, 97, 160, 161, 210 and 212 kinds of their own instead, so the overload used
            // changes the result.
            case 21:
            case 69:
            case 97:
            case 160:
            case 161:
            case 210:
            case 212:
                Hub.init((short)21, 4, 3, 0, 0, -1, 0, -1, this);
                Hub.initWidget(this);
                break;

            // Short fields 2 and 9 are set to -1 after Hub.initWidget. A third count of 10 is what
            // leaves room for index 9.
            case 22:
                Hub.init((short)22, 6, 10, 0, 0, -1, 0, -1, this);
                Hub.initWidget(this);
                Hub.setShort(2, (short)-1, this);
                Hub.setShort(9, (short)-1, this);
                break;

            // Slot 1 gets a kind-60 child, and that child's slot 5 points back at this component,
            // forming a two-way link. Kind 60 reserves six slots, so index 5 exists. Codes 61, 108
            // and 217 use the same back-link, and code 215 does it with a kind-179 child.
            case 23:
                Hub.init((short)23, 3, 0, -1, 4, 0, 0, -1, this);
                slots[2] = null;
                Writer.setInt(0, 0, this);
                slots[1] = new Component(60);
                ((Component)slots[1]).slots[5] = this;
                // Slot 2 is cleared at the start of the branch and only filled here, after the
                // child link is in place.
                slots[2] = new int[12];
                break;

            // Six codes collapse to kind 190, which has no slots or fields. Codes 24, 72 and 202
            // are built differently by the frame and source constructors.
            case 24:
            case 72:
            case 78:
            case 182:
            case 190:
            case 202:
                Hub.init((short)190, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 25:
            case 58:
            case 111:
                Hub.init((short)111, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 27:
                Hub.init((short)27, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 28:
                Hub.init((short)28, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 30:
                Hub.init((short)30, 2, 0, -1, 2, 0, 0, -1, this);
                slots[1] = null;
                Writer.setInt(0, 32, this);
                break;

            // Writer.initButton gets four slots and one int field here. Code 112 calls the same
            // initializer with only three slots.
            case 31:
                Hub.init((short)31, 4, 0, -1, 1, 0, 0, -1, this);
                Writer.initButton(this);
                break;

            case 35:
            case 71:
            case 204:
                Hub.init((short)204, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 37:
                Hub.init((short)37, 1, 0, -1, 2, 0, 0, -1, this);
                size = 0;
                Writer.setInt(0, 3, this);
                break;

            // Besides its own setup, this branch clears the static Hub.enabled flag, which affects
            // every reader of that flag. It then hands the component to Writer.activate.
            case 38:
                Hub.init((short)38, 26, 12, 0, 2, 5, 0, -1, this);
                Hub.initView(this);
                Hub.prepare(this);
                Hub.enabled = false;
                Writer.activate(this);
                break;

            case 40:
                Hub.init((short)40, 5, 5, 0, 0, -1, 0, -1, this);
                Hub.initWidget(this);
                Hub.setShort(2, (short)-1, this);
                break;

            case 41:
            case 184:
                Hub.init((short)41, 2, 0, -1, 1, 0, 0, -1, this);
                Writer.setInt(0, -1, this);
                break;

            // Codes 42, 207 and 209 share kind 209 here. The source constructor builds separate
            // kinds 42 and 207 with much larger slot counts.
            case 42:
            case 207:
            case 209:
                Hub.init((short)209, 7, 5, 0, 0, -1, 0, -1, this);
                Writer.initLayout(this);
                break;

            // Builds a screen with 17 slots. Slot 16 gets six fresh kind-79 components, and slot
            // 15 an empty six-entry array of the same size.
            case 44:
                Hub.init((short)44, 17, 0, -1, 6, 0, 0, -1, this);
                Writer.initScreen(this);
                slots[16] = null;
                slots[15] = null;
                slots[16] = new Component[6];
                slots[15] = new Component[6];
                for(int i = 0; i < 6; i++)
                    ((Component[])slots[16])[i] = new Component(79);
                // Children are attached in a fixed order: a kind-182 component in slot 14, then an
                // unstored kind-202 frame parented to this at offset (0, -96) with size (2, 1),
                // then kinds 7, 64 and 100 kept in slots 10, 9 and 11. The default branch repeats
                // this child set with its own slot numbers.
                slots[14] = new Component(true, true, 182);
                Writer.addChild((Component)slots[14], this);
                Writer.addChild(new Component(this, 0, -96, 2, 1, 202), this);
                slots[10] = new Component(7);
                Writer.addChild((Component)slots[10], this);
                slots[9] = new Component(64);
                Writer.addChild((Component)slots[9], this);
                slots[11] = new Component(100);
                Writer.addChild((Component)slots[11], this);
                break;

            case 48:
                Hub.init((short)48, 8, 0, -1, 6, 0, 0, -1, this);
                Hub.initList(this);
                break;

            // phase is 6, slot 3 holds 20 ints, and slots 4, 2 and 1 hold five entries each.
            // Hub.resetEntry runs for each index 0 through 4 only after all four arrays exist.
            case 49:
                Hub.init((short)49, 5, 0, -1, 0, -1, 0, -1, this);
                slots[3] = null;
                slots[4] = null;
                slots[2] = null;
                slots[1] = null;
                phase = 6;
                slots[3] = new int[20];
                slots[4] = new int[5];
                slots[2] = new int[5];
                slots[1] = new byte[5];
                for(int i = 0; i < 5; i++)
                    Hub.resetEntry((byte)i, this);
                break;

            // Short 2 starts at 0 and short 4 at 1, and slot 4 holds a kind-79 component. The
            // eight-argument constructor builds the same kind but then sets short 2 from its mode.
            case 51:
                Hub.init((short)51, 7, 6, 0, 0, -1, 0, -1, this);
                Hub.initWidget(this);
                Hub.setShort(2, (short)0, this);
                slots[4] = new Component(79);
                Hub.setShort(4, (short)1, this);
                break;

            // Codes 54 and 142 share kind 142 here. The boolean constructor builds a fuller
            // kind-54 menu with children instead.
            case 54:
            case 142:
                Hub.init((short)142, 10, 1, 9, 6, 0, 0, -1, this);
                Hub.initMenu(this);
                break;

            case 57:
                Hub.init((short)57, 14, 0, -1, 11, 0, 0, -1, this);
                Hub.initGrid(this);
                break;

            case 59:
                Hub.init((short)59, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 60:
                Hub.init((short)60, 6, 5, 0, 0, -1, 0, -1, this);
                Hub.initWidget(this);
                Hub.setShort(2, (short)-1, this);
                break;

            // Slot 1 is a kind-200 component holding a 50-entry Component array. Slot 4 is a
            // kind-60 child back-linked through its slot 5, and int 0 is 8.
            case 61:
                Hub.init((short)61, 6, 0, -1, 1, 0, 0, -1, this);
                size = 3;
                Writer.setInt(0, 8, this);
                Hub.prepare(this);
                slots[1] = new Component(200);
                slots[4] = new Component(60);
                ((Component)slots[4]).slots[5] = this;
                break;

            case 62:
            case 74:
            case 75:
            case 105:
            case 109:
            case 119:
            case 123:
            case 135:
            case 139:
            case 144:
            case 224:
            case 234:
                Hub.init((short)139, 6, 5, 0, 0, -1, 0, -1, this);
                Hub.initForm(this);
                break;

            case 64:
                Hub.init((short)64, 3, 0, -1, 0, -1, 0, -1, this);
                break;

            // Slot 0 is replaced with eight boolean flags only after Hub.prepare runs.
            case 66:
                Hub.init((short)66, 2, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                Hub.prepare(this);
                slots[0] = new boolean[8];
                break;

            case 67:
                Hub.init((short)67, 6, 0, -1, 6, 0, 0, -1, this);
                phase = 0;
                break;

            case 68:
                Hub.init((short)68, 7, 0, -1, 6, 0, 0, -1, this);
                Hub.initTimer(3000, this);
                break;

            // Codes 70 and 186 both become kind 186 here. Component(source, 70) builds a separate
            // kind-70 window that also keeps its source in slot 21.
            case 70:
            case 186:
                Hub.init((short)186, 21, 5, 0, 4, 6, 0, -1, this);
                Hub.initWindow(125, this);
                break;

            // Int fields 3, 0, 2 and 1 get 7, 14, 18 and 22. Slot 2 is a kind-17 component built
            // from the kind-79 concatenation of a fixed name with an empty kind-79 component; the
            // code-17 branch copies that name and calls Hub.load. Slot 1 is a 219-byte buffer.
            case 73:
                {
                    Hub.init((short)73, 4, 0, -1, 4, 0, 0, -1, this);
                    slots[3] = null;
                    slots[1] = null;
                    Writer.setInt(3, 7, this);
                    Writer.setInt(0, 14, this);
                    Writer.setInt(2, 18, this);
                    Writer.setInt(1, 22, this);
                    Component name = new Component(79);
                    slots[2] = new Component(Hub.concat(Writer.fromString("gamelib"), name), 17);
                    slots[3] = new Component[6];
                    slots[1] = new byte[219];
                    // Entry 0 of slot 3 is a kind-191 holder with 104-entry Component and byte
                    // arrays, and it gets id 1. Entries 1 to 5 are 115-entry holders.
                    Component first = new Component(104, 191);
                    Writer.setId((byte)1, first);
                    ((Component[])slots[3])[0] = first;
                    // The root's slot 19 must be a Component whose slot 0 is a byte array of at
                    // least five elements. Entry i takes ids[i - 1], so entry 1 gets ids[0] and
                    // entry 5 gets ids[4].
                    byte[] ids = (byte[])((Component)Hub.root().slots[19]).slots[0];
                    for(int i = 1; i < 6; i++){
                        Component entry = new Component(115, 191);
                        Writer.setId(ids[i - 1], entry);
                        ((Component[])slots[3])[i] = entry;
                    }
                    break;
                }

            case 76:
                Hub.init((short)76, 14, 0, -1, 11, 0, 0, -1, this);
                Writer.initInput(this);
                break;

            case 77:
                Hub.init((short)77, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 79:
                Hub.init((short)79, 1, 0, -1, 0, -1, 0, -1, this);
                // The setBytes call passes a one-byte array with offset 0 and length 0.
                Hub.setBytes(new byte[]{0}, 0, 0, this);
                break;

            case 81:
                Hub.init((short)81, 7, 0, -1, 5, 0, 0, -1, this);
                Hub.initList(this);
                break;

            case 82:
                Hub.init((short)82, 4, 0, -1, 0, -1, 0, -1, this);
                Writer.initSwitch(true, this);
                break;

            case 84:
            case 222:
                Hub.init((short)222, 9, 0, -1, 6, 0, 0, -1, this);
                Writer.initScreen(this);
                break;

            case 85:
                Hub.init((short)85, 4, 0, -1, 0, -1, 0, -1, this);
                break;

            case 87:
                Hub.init((short)87, 14, 0, -1, 11, 0, 0, -1, this);
                Writer.initInput(this);
                break;

            // Codes 88 and 102 share kind 102 with index 1. Component(value, 88) instead builds a
            // kind-88 timer from a caller-supplied value.
            case 88:
            case 102:
                Hub.init((short)102, 7, 0, -1, 5, 0, 0, -1, this);
                Hub.initTable(this);
                index = 1;
                break;

            case 90:
                Hub.init((short)90, 2, 0, -1, 2, 0, 0, -1, this);
                slots[1] = null;
                size = 8;
                break;

            case 91:
                Hub.init((short)91, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 93:
                Hub.init((short)93, 6, 5, 0, 0, -1, 0, -1, this);
                Hub.initWidget(this);
                Hub.setShort(2, (short)-1, this);
                break;

            // Slot 1 holds 500 Item objects created up front. Slot 2 holds five counters that
            // start at 0, and slots 3 and 4 hold five ints each. All four slots are filled only
            // after Hub.prepare.
            case 94:
                {
                    Hub.init((short)94, 5, 0, -1, 10, 0, 0, -1, this);
                    slots[1] = null;
                    slots[3] = null;
                    slots[4] = null;
                    slots[2] = null;
                    Hub.prepare(this);
                    slots[3] = new int[5];
                    slots[4] = new int[5];
                    int[] counts = new int[5];
                    for(int i = 0; i < 5; i++)
                        counts[i] = 0;
                    slots[2] = counts;
                    slots[1] = new Item[500];
                    for(int i = 0; i < 5; i++)
                        ((int[])slots[2])[i] = 0;
                    for(int i = 0; i < 500; i++)
                        ((Item[])slots[1])[i] = new Item();
                    break;
                }

            case 96:
                Hub.init((short)96, 6, 0, -1, 1, 0, 0, -1, this);
                // The Vector starts with capacity 0 and grows 32 elements at a time.
                slots[4] = new Vector(0, 32);
                break;

            // phase is 3, and slot 0 receives an element-by-element copy of the five-byte order 7,
            // 3, 4, 5, 8.
            case 98:
                {
                    Hub.init((short)98, 1, 0, -1, 0, -1, 0, -1, this);
                    slots[0] = null;
                    phase = 3;
                    byte[] order = new byte[5];
                    order[0] = 7;
                    order[1] = 3;
                    order[2] = 4;
                    order[3] = 5;
                    order[4] = 8;
                    slots[0] = new byte[5];
                    for(int i = 0; i < 5; i++)
                        ((byte[])slots[0])[i] = order[i];
                    break;
                }

            // Slot 0 holds a kind-164 popup, which in turn keeps a kind-3 component in its slot 5.
            case 99:
                Hub.init((short)99, 2, 0, -1, 0, -1, 0, -1, this);
                slots[0] = new Component(164);
                break;

            case 100:
                Hub.init((short)100, 3, 0, -1, 0, -1, 0, -1, this);
                break;

            case 101:
                Hub.init((short)101, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 103:
                Hub.init((short)103, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 104:
                Hub.init((short)104, 10, 1, 9, 6, 0, 0, -1, this);
                Hub.initScroll(this);
                break;

            case 107:
                Hub.init((short)107, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 108:
                Hub.init((short)108, 5, 0, -1, 0, -1, 0, -1, this);
                slots[4] = new Component(60);
                ((Component)slots[4]).slots[5] = this;
                break;

            case 110:
                Hub.init((short)110, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 112:
                Hub.init((short)112, 3, 0, -1, 1, 0, 0, -1, this);
                Writer.initButton(this);
                break;

            case 113:
                Hub.init((short)113, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 114:
                Hub.init((short)114, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            // Slot 15 holds the root's world, slot 17 a kind-11 component, slot 12 a kind-215
            // child and slot 14 a kind-207 layout, each built with this component as source.
            case 115:
                Hub.init((short)115, 22, 3, 8, 6, 0, 0, -1, this);
                Hub.initTable(this);
                Writer.putShort(2, (short)0, this);
                Hub.prepare(this);
                index = 3;
                slots[15] = Writer.getWorld(Hub.root());
                slots[17] = new Component(11);
                slots[12] = new Component(this, 215);
                slots[14] = new Component(this, 207);
                // Slot 21 is a kind-71 component wrapping slot 14, so slot 14 must be created
                // first. Slot 21 is the one registered with Hub.register.
                slots[21] = new Component((Component)slots[14], 71);
                Hub.register((Component)slots[21]);
                // The trailing 24 selects the kind-24 path of the frame constructor: a frame at
                // (-109, -11) sized 9 by 8, added as a child.
                slots[13] = new Component(this, -109, -11, 9, 8, 24);
                Writer.addChild((Component)slots[13], this);
                break;

            case 116:
                Hub.init((short)116, 8, 0, -1, 5, 0, 0, -1, this);
                Hub.initTable(this);
                break;

            case 117:
                Hub.init((short)117, 7, 0, -1, 5, 0, 0, -1, this);
                Hub.initTable(this);
                index = 2;
                break;

            case 118:
                Hub.init((short)118, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            // Int 1 starts at 65536 and int 0 at 0. Slot 1 is a Vector that grows 32 elements at a
            // time.
            case 120:
                Hub.init((short)120, 2, 0, -1, 3, 0, 0, -1, this);
                Writer.setInt(1, 65536, this);
                Writer.setInt(0, 0, this);
                slots[1] = new Vector(0, 32);
                break;

            case 121:
                Hub.init((short)121, 2, 0, -1, 2, 0, 0, -1, this);
                slots[1] = null;
                size = 8;
                break;

            // Slot 1 is a seven-entry Component array. Slots 4 to 8 are five-entry int arrays.
            case 124:
                Hub.init((short)124, 9, 0, -1, 0, -1, 0, -1, this);
                slots[5] = null;
                slots[6] = null;
                slots[4] = null;
                slots[8] = null;
                slots[7] = null;
                slots[1] = null;
                slots[5] = new int[5];
                slots[6] = new int[5];
                slots[1] = new Component[7];
                slots[8] = new int[5];
                slots[7] = new int[5];
                slots[4] = new int[5];
                break;

            // A page with a kind-182 child in slot 11, an unstored 9-by-1 kind-202 frame at (0,
            // -96), and a kind-7 child in slot 10, added in that order.
            case 125:
                Hub.init((short)125, 12, 1, 9, 6, 0, 0, -1, this);
                Hub.initPage(this);
                slots[11] = new Component(true, true, 182);
                Writer.addChild((Component)slots[11], this);
                Writer.addChild(new Component(this, 0, -96, 9, 1, 202), this);
                slots[10] = new Component(7);
                Writer.addChild((Component)slots[10], this);
                break;

            case 126:
                Hub.init((short)126, 16, 5, 0, 0, -1, 0, -1, this);
                Hub.initForm(this);
                slots[10] = null;
                slots[10] = new Component[12];
                // The cast picks the (Component, int) constructor. A bare null would match both it
                // and the int[] constructor and would not compile. Code 184 there makes a
                // reference through Writer.initRef with value -1.
                slots[13] = new Component((Component)null, 184);
                break;

            // Five codes become a kind-171 widget here. The source constructor gives 127, 128 and
            // 176 their own kinds with a source in a slot.
            case 127:
            case 128:
            case 171:
            case 176:
            case 231:
                Hub.init((short)171, 3, 1, 0, 0, -1, 0, -1, this);
                Hub.initWidget(this);
                break;

            case 129:
                Hub.init((short)129, 9, 0, -1, 9, 0, 0, -1, this);
                Writer.initScreen(this);
                break;

            // Writer.initEditor runs before Hub.setCapacity is given 32768. Code 147 builds a
            // similar editor without the capacity call.
            case 130:
                Hub.init((short)130, 1, 0, -1, 11, 0, 0, -1, this);
                Writer.initEditor(this);
                Hub.setCapacity(32768, this);
                break;

            case 131:
                Hub.init((short)131, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            // Slot 0 holds nine boolean flags, with phase 1 and size 10. Code 189 wraps one of
            // these in its slot 0.
            case 132:
                Hub.init((short)132, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = null;
                phase = 1;
                size = 10;
                slots[0] = new boolean[9];
                break;

            case 133:
                Hub.init((short)133, 1, 0, -1, 0, -1, 0, -1, this);
                state = 255;
                break;

            case 136:
                Hub.init((short)136, 8, 0, -1, 5, 0, 0, -1, this);
                Hub.initList(this);
                break;

            case 137:
                Hub.init((short)137, 10, 7, 0, 2, 5, 0, -1, this);
                Writer.initCanvas(this);
                break;

            case 138:
                Hub.init((short)138, 1, 0, -1, 1, 0, 0, -1, this);
                break;

            case 141:
                Hub.init((short)141, 1, 0, -1, 0, -1, 0, -1, this);
                break;

            // Codes 145 and 172 both yield kind 145 with a 50-entry Entry array. Component(source,
            // 172) builds a larger kind-172 layout instead.
            case 145:
            case 172:
                Hub.init((short)145, 8, 0, -1, 0, -1, 0, -1, this);
                slots[2] = null;
                slots[2] = new Entry[50];
                break;

            case 146:
                Hub.init((short)146, 7, 3, 0, 1, 4, 0, -1, this);
                Hub.initWidget(this);
                slots[6] = new int[1];
                break;

            case 147:
                Hub.init((short)147, 1, 0, -1, 11, 0, 0, -1, this);
                Writer.initEditor(this);
                break;

            case 148:
                Hub.init((short)148, 8, 7, 0, 4, 6, 0, -1, this);
                Hub.initPopup(this);
                break;

            case 151:
                Hub.init((short)151, 10, 11, 0, 2, 5, 0, -1, this);
                Hub.initView(this);
                break;

            case 152:
                Hub.init((short)152, 7, 0, -1, 5, 0, 0, -1, this);
                Hub.initTable(this);
                break;

            case 154:
                Hub.init((short)154, 14, 0, -1, 5, 0, 0, -1, this);
                Hub.initTable(this);
                slots[13] = null;
                index = 3;
                slots[9] = Hub.resolve(Writer.getWorld(Hub.root()));
                slots[11] = new Component(11);
                slots[12] = new Component(this, -104, -104, 9, 1, 202);
                Writer.addChild((Component)slots[12], this);
                slots[13] = new Component[3];
                break;

            // Slot 2 is an identity table holding 0 through 38, and int field 0 is set to 39, the
            // table's length.
            case 155:
                Hub.init((short)155, 3, 0, -1, 1, 1, 0, -1, this);
                slots[2] = null;
                slots[2] = new int[39];
                for(int i = 0; i < 39; i++)
                    ((int[])slots[2])[i] = i;
                Writer.setValue(0, 39, this);
                break;

            case 156:
                Hub.init((short)156, 3, 0, -1, 1, 0, 0, -1, this);
                Writer.setInt(0, 3, this);
                slots[1] = new Component(197);
                slots[2] = new Component(197);
                break;

            // Slot 0 holds a kind-174 component with four-entry Component and int arrays.
            case 157:
                {
                    Hub.init((short)157, 2, 0, -1, 0, -1, 0, -1, this);
                    slots[1] = null;
                    slots[0] = new Component(174);
                    // From here on Hub.shared.slots[2] refers to this component, while its slot 1
                    // is still null. Slot 1 receives the one-element array only at the end of the
                    // branch.
                    Hub.shared.slots[2] = this;
                    Element[] elements = new Element[1];
                    for(int i = 0; i < 1; i++)
                        elements[i] = new Element(3);
                    slots[1] = elements;
                    break;
                }

            case 158:
                Hub.init((short)158, 9, 0, -1, 5, 0, 0, -1, this);
                Hub.initPanel(this);
                break;

            case 159:
                Hub.init((short)159, 2, 0, -1, 2, 0, 0, -1, this);
                slots[1] = null;
                size = 8;
                break;

            case 162:
                Hub.init((short)162, 3, 0, -1, 0, -1, 0, -1, this);
                String text = new String();
                slots[1] = text;
                slots[0] = null;
                break;

            // Slot 5 holds a kind-3 component, Writer.configure receives 75, 0 and -1, and short 5
            // starts at 0.
            case 164:
                Hub.init((short)164, 9, 8, 0, 4, 6, 0, -1, this);
                Hub.initPopup(this);
                slots[5] = new Component(3);
                Writer.configure(75, 0, -1, this);
                Hub.setShort(5, (short)0, this);
                break;

            case 165:
                Hub.init((short)165, 2, 0, -1, 20, 0, 0, -1, this);
                Writer.initSprite(this);
                break;

            case 167:
                Hub.init((short)167, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 168:
                Hub.init((short)168, 8, 9, 0, 4, 6, 0, -1, this);
                Writer.initChoice(true, this);
                break;

            case 169:
                Hub.init((short)169, 21, 5, 0, 4, 6, 0, -1, this);
                Hub.initWindow(125, this);
                break;

            // A scroll view with a kind-182 child in slot 13, an unstored 9-by-3 kind-202 frame at
            // (0, -15), and kinds 7, 64 and 100 in slots 11, 10 and 12.
            case 173:
                {
                    Hub.init((short)173, 14, 1, 9, 6, 0, 0, -1, this);
                    Hub.initScroll(this);
                    slots[13] = new Component(false, true, 182);
                    Writer.addChild(new Component(this, 0, -15, 9, 3, 202), this);
                    Writer.addChild((Component)slots[13], this);
                    boolean fresh;
                    // fresh is true only when the saved state from Hub.getState has size 0. It is
                    // passed to the kind-7 child through Hub.initFlagged.
                    if(Hub.getState(Hub.root()).size == 0)
                        fresh = true;
                    else
                        fresh = false;
                    slots[11] = new Component(fresh, 7);
                    Writer.addChild((Component)slots[11], this);
                    slots[10] = new Component(64);
                    Writer.addChild((Component)slots[10], this);
                    slots[12] = new Component(100);
                    Writer.addChild((Component)slots[12], this);
                    break;
                }

            case 174:
                Hub.init((short)174, 3, 0, -1, 1, 0, 0, -1, this);
                slots[1] = new Component[4];
                slots[2] = new int[4];
                break;

            case 178:
                Hub.init((short)178, 10, 1, 9, 6, 0, 0, -1, this);
                Hub.initPage(this);
                break;

            // Slot 7 and slots 9 to 16 are cleared. Int fields 1, 3, 2 and 4 receive 3, 5, 6 and
            // 4, and short 6 receives 4.
            case 179:
                Hub.init((short)179, 21, 7, 0, 5, 6, 0, -1, this);
                Hub.initForm(this);
                slots[7] = null;
                Hub.putInt(1, 3, this);
                slots[10] = null;
                slots[9] = null;
                slots[11] = null;
                slots[13] = null;
                slots[16] = null;
                slots[12] = null;
                Hub.setShort(6, (short)4, this);
                Hub.putInt(3, 5, this);
                Hub.putInt(2, 6, this);
                Hub.putInt(4, 4, this);
                // The sizes of slots 10 and 16 come from Writer.getInt on fields 2 and 4, read
                // only after the putInt calls above. The other four arrays have fixed lengths of
                // 3, 5, 5 and 2.
                slots[10] = new Component[Writer.getInt(2, this)];
                slots[16] = new Component[Writer.getInt(4, this)];
                slots[9] = new Component[3];
                slots[11] = new Component[5];
                slots[12] = new Component[5];
                slots[13] = new Component[2];
                break;

            case 180:
                Hub.init((short)180, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 181:
                Hub.init((short)181, 4, 2, 0, 0, -1, 0, -1, this);
                Hub.initWidget(this);
                slots[3] = new short[3];
                break;

            case 185:
                Hub.init((short)185, 4, 0, -1, 0, -1, 0, -1, this);
                phase = 3;
                break;

            case 187:
                Hub.init((short)187, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 188:
                Hub.init((short)188, 2, 0, -1, 3, 0, 0, -1, this);
                slots[1] = null;
                phase = 1;
                Writer.setInt(1, 0, this);
                break;

            case 189:
                Hub.init((short)189, 1, 0, -1, 0, -1, 0, -1, this);
                size = 1;
                slots[0] = new Component(132);
                break;

            case 192:
                Hub.init((short)192, 10, 0, -1, 11, 0, 0, -1, this);
                Hub.initGrid(this);
                break;

            case 193:
                Hub.init((short)193, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 195:
                Hub.init((short)195, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            // Links 2 and 3 start at -1, short 8 at 1 and short 5 at 0, all set after
            // Writer.initCanvas.
            case 196:
                Hub.init((short)196, 10, 9, 0, 4, 5, 0, -1, this);
                Writer.initCanvas(this);
                Hub.setLink(2, -1, this);
                Hub.setLink(3, -1, this);
                Hub.setShort(8, (short)1, this);
                Hub.setShort(5, (short)0, this);
                break;

            // Slot 2 is cleared, and int fields 1 and 2 start at 0 and 5. Code 156 holds two of
            // these in its slots 1 and 2.
            case 197:
                Hub.init((short)197, 5, 0, -1, 5, 0, 0, -1, this);
                slots[2] = null;
                Writer.setInt(1, 0, this);
                Writer.setInt(2, 5, this);
                break;

            case 198:
                Hub.init((short)198, 2, 0, -1, 2, 0, 0, -1, this);
                slots[1] = null;
                Writer.setInt(0, 32, this);
                break;

            case 199:
            case 230:
                Hub.init((short)230, 10, 2, 9, 6, 0, 0, -1, this);
                Writer.initBox(this);
                break;

            case 200:
                Hub.init((short)200, 5, 0, -1, 0, -1, 0, -1, this);
                slots[1] = null;
                slots[1] = new Component[50];
                break;

            case 203:
                Hub.init((short)203, 16, 5, 0, 2, 6, 0, -1, this);
                Hub.initDialog(113, this);
                slots[14] = new Component(false, false, 182);
                Writer.addChild((Component)slots[14], this);
                break;

            case 208:
                Hub.init((short)208, 2, 0, -1, 2, 0, 0, -1, this);
                slots[1] = null;
                size = 8;
                break;

            case 211:
                Hub.init((short)211, 3, 0, -1, 0, -1, 0, -1, this);
                break;

            case 213:
                Hub.init((short)213, 0, 0, -1, 0, -1, 0, -1, this);
                break;

            case 214:
                Hub.init((short)214, 3, 0, -1, 0, -1, 0, -1, this);
                Writer.initStatus(this);
                break;

            // Five int fields start at -1 through setValue, and short 0 starts at 0.
            case 217:
                Hub.init((short)217, 9, 1, 0, 6, 1, 0, -1, this);
                slots[8] = null;
                Hub.setShort(0, (short)0, this);
                phase = 1;
                Writer.setValue(4, -1, this);
                Writer.setValue(5, -1, this);
                Writer.setValue(1, -1, this);
                Writer.setValue(2, -1, this);
                Writer.setValue(3, -1, this);
                // Slot 7 is a kind-6 sprite, and slots 6 and 4 are built from it as kinds 176 and
                // 128, so slot 7 must be filled before them. Slot 8 holds three ints, and slot 5
                // is a back-linked kind-60 child.
                slots[2] = new Component(200);
                slots[7] = new Component(6);
                slots[6] = new Component((Component)slots[7], 176);
                slots[4] = new Component((Component)slots[7], 128);
                slots[8] = new int[3];
                slots[5] = new Component(60);
                ((Component)slots[5]).slots[5] = this;
                break;

            // Slots 11, 20, 21 and 22 each get nine entries that start null.
            case 220:
                Hub.init((short)220, 26, 0, -1, 6, 0, 0, -1, this);
                Writer.initScreen(this);
                slots[11] = null;
                slots[22] = null;
                slots[21] = null;
                slots[20] = null;
                index = 2;
                slots[11] = new Entry[9];
                slots[22] = new Component[9];
                slots[21] = new Component[9];
                slots[20] = new Component[9];
                for(int i = 0; i < 9; i++){
                    ((Entry[])slots[11])[i] = null;
                    ((Component[])slots[22])[i] = null;
                    ((Component[])slots[21])[i] = null;
                    ((Component[])slots[20])[i] = null;
                }
                // The attached children are a kind-182 component, a 9-by-1 kind-202 frame at
                // (-109, -103), a kind-7 component and a kind-99 component holding a popup.
                slots[17] = new Component(true, true, 182);
                Writer.addChild((Component)slots[17], this);
                slots[18] = new Component(this, -109, -103, 9, 1, 202);
                Writer.addChild((Component)slots[18], this);
                slots[9] = new Component(7);
                Writer.addChild((Component)slots[9], this);
                slots[10] = new Component(99);
                Writer.addChild((Component)slots[10], this);
                break;

            // Short 0 is 51, size 0 and index 3, and int fields 1, 3 and 4 start at -1.
            case 221:
                Hub.init((short)221, 6, 1, 0, 5, 1, 0, -1, this);
                slots[4] = null;
                slots[5] = null;
                slots[3] = null;
                Writer.setValue(1, -1, this);
                size = 0;
                index = 3;
                Hub.setShort(0, (short)51, this);
                Writer.setValue(3, -1, this);
                Writer.setValue(4, -1, this);
                Hub.prepare(this);
                slots[5] = new short[3];
                // This two-level array holds 3 rows of 200 Component references, 600 entries in
                // all, each null at first.
                slots[4] = new Component[3][200];
                slots[3] = new Component[4];
                slots[2] = new Component(198);
                break;

            // Writer.initOverlay is given 135. Then seven Component arrays of 3, 6 or 9 entries
            // are placed in slots 17 to 27, and a kind-99 child goes into slot 16.
            case 225:
                Hub.init((short)225, 28, 5, 0, 2, 6, 0, -1, this);
                Writer.initOverlay(135, this);
                slots[21] = null;
                slots[27] = null;
                slots[19] = null;
                slots[18] = null;
                slots[24] = null;
                slots[17] = null;
                slots[23] = null;
                slots[21] = new Component[3];
                slots[27] = new Component[9];
                slots[19] = new Component[9];
                slots[18] = new Component[6];
                slots[24] = new Component[6];
                slots[17] = new Component[6];
                slots[23] = new Component[3];
                slots[16] = new Component(99);
                Writer.addChild((Component)slots[16], this);
                break;

            case 227:
                Hub.init((short)227, 4, 0, -1, 0, -1, 0, -1, this);
                break;

            case 229:
                Hub.init((short)229, 2, 0, -1, 2, 0, 0, -1, this);
                slots[1] = null;
                slots[1] = new Component[240];
                break;

            case 232:
                Hub.init((short)232, 1, 0, -1, 0, -1, 0, -1, this);
                break;

            // Slot 17 is a four-by-five Component grid. Slots 15, 16 and 35 hold three entries
            // each and slot 29 holds five. Slot 21 is a kind-182 child and slot 28 a kind-168
            // choice.
            case 233:
                Hub.init((short)233, 37, 5, 0, 3, 6, 0, -1, this);
                Hub.initDialog(117, this);
                slots[17] = null;
                slots[35] = null;
                slots[16] = null;
                slots[15] = null;
                slots[29] = null;
                slots[27] = null;
                Hub.prepare(this);
                slots[17] = new Component[4][5];
                slots[35] = new Component[3];
                slots[16] = new Component[3];
                slots[15] = new Component[3];
                slots[29] = new Component[5];
                slots[21] = new Component(true, false, 182);
                Writer.addChild((Component)slots[21], this);
                slots[28] = new Component(168);
                break;

            case 235:
                Hub.init((short)235, 4, 0, -1, 0, -1, 0, -1, this);
                Writer.initStatus(this);
                slots[3] = new Component(77);
                break;

            // Any code not listed above, including negative ones, builds a kind-236 panel. Its
            // children are kind 182 in slot 12, an unstored 2-by-1 kind-202 frame at (0, -96), and
            // kinds 7, 64 and 100 in slots 10, 9 and 11.
            default:
                Hub.init((short)236, 13, 0, -1, 5, 0, 0, -1, this);
                Hub.initPanel(this);
                slots[12] = new Component(true, true, 182);
                Writer.addChild((Component)slots[12], this);
                Writer.addChild(new Component(this, 0, -96, 2, 1, 202), this);
                slots[10] = new Component(7);
                Writer.addChild((Component)slots[10], this);
                slots[9] = new Component(64);
                Writer.addChild((Component)slots[9], this);
                slots[11] = new Component(100);
                Writer.addChild((Component)slots[11], this);
                break;
        }
    }

    /**
     * value feeds the chosen kind's setup: a counter start, a timer argument, an overlay, dialog
     * or window argument, a number to format, an int field, or an array length. The trailing code
     * selects which of these applies.
     */
    public Component(int value, int fld){
        switch(fld){
            case 2:
            case 226:
                Hub.init((short)226, 3, 0, -1, 1, 0, 0, -1, this);
                Writer.initCounter(value, this);
                break;

            // Code 43 uses the same layout and counter setup as codes 2 and 226 under its own
            // kind.
            case 43:
                Hub.init((short)43, 3, 0, -1, 1, 0, 0, -1, this);
                Writer.initCounter(value, this);
                break;

            case 68:
            case 88:
                Hub.init((short)88, 7, 0, -1, 6, 0, 0, -1, this);
                Hub.initTimer(value, this);
                break;

            // Codes 74, 144 and 225 all become a kind-74 overlay here. The code-only and
            // (Component, value, 144) constructors build larger kind-225 and kind-144 overlays.
            case 74:
            case 144:
            case 225:
                Hub.init((short)74, 14, 5, 0, 2, 6, 0, -1, this);
                Writer.initOverlay(value, this);
                break;

            case 75:
            case 105:
            case 119:
            case 203:
            case 233:
                Hub.init((short)105, 12, 5, 0, 2, 6, 0, -1, this);
                Hub.initDialog(value, this);
                break;

            case 79:
                {
                    Hub.init((short)79, 1, 0, -1, 0, -1, 0, -1, this);
                    byte[] digits = new byte[16];
                    // Hub.formatInt fills a 16-byte buffer and returns a start offset. The bytes
                    // from that offset to the end of the buffer become the text, so a start of 13
                    // keeps the last 3 bytes. The byte and short constructors repeat this pattern.
                    int start = Hub.formatInt(digits, value);
                    Hub.setBytes(digits, start, 16 - start, this);
                    break;
                }

            case 84:
                Hub.init((short)84, 16, 0, -1, 7, 0, 0, -1, this);
                Writer.initScreen(this);
                Writer.setInt(6, value, this);
                slots[15] = new Component(167);
                index = 2;
                slots[12] = new Component(true, true, 182);
                Writer.addChild((Component)slots[12], this);
                slots[13] = new Component(this, -109, 11, 9, 4, 202);
                Writer.addChild((Component)slots[13], this);
                slots[9] = new Component(7);
                Writer.addChild((Component)slots[9], this);
                break;

            case 109:
                Hub.init((short)109, 15, 5, 0, 3, 6, 0, -1, this);
                Hub.initDialog(119, this);
                Hub.putInt(2, value, this);
                slots[12] = new Component(false, false, 182);
                Writer.addChild((Component)slots[12], this);
                break;

            case 123:
            case 179:
                Hub.init((short)123, 8, 5, 0, 2, 6, 0, -1, this);
                Hub.initForm(this);
                slots[7] = null;
                Hub.putInt(1, value, this);
                break;

            // The int field written here belongs to Hub.shared, not to the new component, which
            // has no fields of its own.
            case 183:
                Hub.init((short)183, 0, 0, -1, 0, -1, 0, -1, this);
                Writer.setInt(0, value, Hub.shared);
                break;

            case 191:
                Hub.init((short)191, 2, 0, -1, 0, -1, 0, -1, this);
                slots[1] = null;
                slots[0] = null;
                phase = 0;
                // value is the length of both arrays. Zero gives empty arrays, and a negative
                // value throws NegativeArraySizeException.
                slots[1] = new Component[value];
                slots[0] = new byte[value];
                break;

            // Any unlisted code builds a kind-135 window and passes value to Hub.initWindow.
            default:
                Hub.init((short)135, 20, 5, 0, 4, 6, 0, -1, this);
                Hub.initWindow(value, this);
                break;
        }
    }

    /**
     * Ints 4, 5 and 3 hold x, y and radius, and ints 1 and 2 start at -1.
     */
    public Component(int x, int y, int radius, int fld){
        Hub.init((short)206, 5, 0, -1, 7, 0, 0, -1, this);
        slots[4] = null;
        Writer.setInt(4, x, this);
        Writer.setInt(5, y, this);
        Writer.setInt(3, radius, this);
        Writer.setInt(1, -1, this);
        Writer.setInt(2, -1, this);
        // The array has radius * radius * 2 entries, so radius 3 gives 18. A radius of magnitude
        // 32768 makes the product reach 2^31, which wraps negative, and the allocation throws.
        slots[4] = new int[radius * radius * 2];
    }

    /**
     * Code 177 reserves three slots, and every other code builds kind 134 with two. Both pass
     * values to Hub.setInts.
     */
    public Component(int[] values, int fld){
        if(fld != 177){
            Hub.init((short)134, 2, 3, 0, 0, -1, 0, -1, this);
            Hub.setInts(values, this);
        } else {
            Hub.init((short)177, 3, 3, 0, 0, -1, 0, -1, this);
            Hub.setInts(values, this);
        }
    }

    /**
     * A kind-2 counter like the (value, 2) case, but it also keeps the caller's byte in index.
     */
    public Component(byte index, int value, int fld){
        Hub.init((short)2, 3, 0, -1, 1, 0, 0, -1, this);
        Writer.initCounter(value, this);
        this.index = index;
    }

    public Component(byte[] bytes){
        Hub.init((short)79, 1, 0, -1, 0, -1, 0, -1, this);
        // The length comes from Hub.byteLength, not from bytes.length.
        Hub.setBytes(bytes, 0, Hub.byteLength(bytes), this);
    }

    /**
     * Code 79 formats size as digits, and code 47 stores size in phase. Any other code builds kind
     * 14 with size stored and phase fixed at 6.
     */
    public Component(byte size, int fld){
        if(fld != 79){
            if(fld != 47){
                Hub.init((short)14, 1, 0, -1, 6, 0, 0, -1, this);
                this.size = size;
                phase = 6;
            } else {
                Hub.init((short)47, 0, 0, -1, 0, -1, 0, -1, this);
                phase = size;
            }
        } else {
            Hub.init((short)79, 1, 0, -1, 0, -1, 0, -1, this);
            byte[] digits = new byte[16];
            int start = Hub.formatInt(digits, size);
            Hub.setBytes(digits, start, 16 - start, this);
        }
    }

    /**
     * Codes 82, 54, 168 and 7 each choose a kind and pass flag to its initializer. Any other code
     * builds kind 199 with flag stored in state.
     */
    public Component(boolean flag, int fld){
        if(fld == 82){
            Hub.init((short)82, 4, 0, -1, 0, -1, 0, -1, this);
            Writer.initSwitch(flag, this);
        } else if(fld == 54){
            Hub.init((short)54, 15, 2, 9, 6, 0, 0, -1, this);
            Hub.initMenu(this);
            slots[13] = new Component(true, true, 182);
            Writer.addChild((Component)slots[13], this);
            slots[14] = new Component(this, 0, -96, 9, 1, 202);
            Writer.addChild((Component)slots[14], this);
            // Short field 1 records the flag as 1 or 0, written between the frame child and the
            // kind-7 child.
            Writer.writeShort(1, (short)(flag ? 1 : 0), this);
            slots[11] = new Component(7);
            Writer.addChild((Component)slots[11], this);
            slots[10] = new Component(64);
            Writer.addChild((Component)slots[10], this);
            slots[12] = new Component(100);
            Writer.addChild((Component)slots[12], this);
        } else if(fld == 168){
            Hub.init((short)168, 8, 9, 0, 4, 6, 0, -1, this);
            Writer.initChoice(flag, this);
        } else if(fld == 7){
            Hub.init((short)7, 4, 0, -1, 0, -1, 0, -1, this);
            Hub.initFlagged(flag, this);
        } else {
            Hub.init((short)199, 16, 2, 9, 6, 0, 0, -1, this);
            Writer.initBox(this);
            state = (short)(flag ? 1 : 0);
            // Unlike the code-54 branch, the kind-202 frame sits in slot 15 at (0, 0) with size 2
            // by 2. It and the non-first kind-182 child in slot 13 are added before the kind-7, 64
            // and 100 children.
            slots[13] = new Component(false, true, 182);
            slots[15] = new Component(this, 0, 0, 2, 2, 202);
            Writer.addChild((Component)slots[13], this);
            Writer.addChild((Component)slots[15], this);
            slots[11] = new Component(7);
            Writer.addChild((Component)slots[11], this);
            slots[10] = new Component(64);
            Writer.addChild((Component)slots[10], this);
            slots[12] = new Component(100);
            Writer.addChild((Component)slots[12], this);
        }
    }

    /**
     * Code 182 stores the two flags in size and phase and sets int 1 to 0. Any other code builds a
     * kind-119 dialog with the flags in shorts 5 and 6 and an eight-entry array in slot 13.
     */
    public Component(boolean first, boolean second, int fld){
        if(fld != 182){
            Hub.init((short)119, 15, 7, 0, 2, 6, 0, -1, this);
            Hub.initDialog(113, this);
            slots[13] = null;
            Hub.setShort(5, (short)(first ? 1 : 0), this);
            Hub.setShort(6, (short)(second ? 1 : 0), this);
            slots[13] = new Component[8];
        } else {
            Hub.init((short)182, 10, 0, -1, 2, 0, 0, -1, this);
            slots[8] = null;
            size = (short)(first ? 1 : 0);
            phase = (short)(second ? 1 : 0);
            Writer.setInt(1, 0, this);
        }
    }

    /**
     * A kind-56 position holder that also keeps the caller's byte in index.
     */
    public Component(byte index, int x, int y, int fld){
        Hub.init((short)56, 2, 0, -1, 0, -1, 0, -1, this);
        Writer.setPosition(x, y, this);
        this.index = index;
    }

    /**
     * A kind-75 dialog with mode in short 6 and flag in short 5, plus a kind-182 child in slot 14
     * and a kind-99 child in slot 12.
     */
    public Component(byte mode, boolean flag){
        Hub.init((short)75, 17, 7, 0, 2, 6, 0, -1, this);
        Hub.initDialog(133, this);
        Hub.setShort(6, (short)mode, this);
        Hub.setShort(5, (short)(flag ? 1 : 0), this);
        slots[14] = new Component(true, true, 182);
        Writer.addChild((Component)slots[14], this);
        slots[12] = new Component(99);
        Writer.addChild((Component)slots[12], this);
    }

    /**
     * Same digit-text construction as the byte and int-79 paths, applied to a short.
     */
    public Component(short word0){
        Hub.init((short)79, 1, 0, -1, 0, -1, 0, -1, this);
        byte[] digits = new byte[16];
        int start = Hub.formatInt(digits, word0);
        Hub.setBytes(digits, start, 16 - start, this);
    }

    public Component(int offset, Component source, boolean flag){
        Hub.init((short)106, 10, 0, -1, 3, 0, 0, -1, this);
        slots[2] = null;
        slots[1] = null;
        // Int 0 is 25 + offset, so offset 3 gives 28. Ints 1 and 2 start at -1, size holds the
        // flag as 0 or 1, and phase is 1.
        Writer.setInt(0, 25 + offset, this);
        slots[4] = source;
        Writer.setInt(1, -1, this);
        Writer.setInt(2, -1, this);
        size = (short)(flag ? 1 : 0);
        phase = 1;
        Hub.prepare(this);
        // Slots 2 and 1 are parallel arrays of 6816 entries: every byte is set to 102 and every
        // flag to false.
        slots[2] = new byte[6816];
        slots[1] = new boolean[6816];
        for(int i = 0; i < 6816; i++)
            ((byte[])slots[2])[i] = 102;
        // The loop bound is the boolean array's length, which is the same 6816 as the byte loop.
        for(int i = 0; i < ((boolean[])slots[1]).length; i++)
            ((boolean[])slots[1])[i] = false;
        // Slot 5 is a kind-36 binding that points back at this component through Writer.bind.
        // Slots 6 and 7 are two separate kind-216 positions at (-1, -1).
        slots[5] = new Component(this, 36);
        slots[6] = new Component(-1, -1, 216);
        slots[7] = new Component(-1, -1, 216);
    }

    /**
     * A kind-231 widget keeping first in slot 6, second in slot 5 and tile in slot 4.
     */
    public Component(Component first, Component second, Tile tile){
        Hub.init((short)231, 9, 2, 0, 1, 3, 0, -1, this);
        Hub.initWidget(this);
        slots[7] = null;
        slots[8] = null;
        slots[6] = first;
        slots[5] = second;
        slots[4] = tile;
        slots[7] = new int[5][5];
        slots[8] = new int[5][5];
        // The two 5-by-5 tables are filled from i and j alone: slot 7 holds 7j - 16i and slot 8
        // holds -4i - 14j. For i = 2 and j = 3 that is 21 - 32 = -11 and -8 - 42 = -50. Slot 7
        // ranges from -64 to 28 and slot 8 from -72 to 0.
        for(int i = 0; i < 5; i++)
            for(int j = 0; j < 5; j++){
                ((int[][])slots[7])[i][j] = -i * 16 - -j * 7;
                ((int[][])slots[8])[i][j] = -i * 4 + -j * 14;
            }
    }

    /**
     * fld 24 gives a kind-24 frame with nine slots. Every other code, in practice 202, gives kind
     * 202 with eight. Both pass parent, position and size to Writer.initFrame.
     */
    public Component(Component parent, int x, int y, int w, int h, int fld){
        if(fld != 24){
            Hub.init((short)202, 8, 0, -1, 4, 1, 0, -1, this);
            Writer.initFrame(parent, x, y, w, h, this);
        } else {
            Hub.init((short)24, 9, 0, -1, 4, 1, 0, -1, this);
            Writer.initFrame(parent, x, y, w, h, this);
        }
    }

    /**
     * The code chooses the kind and short count. Any code not matched, including 160, becomes kind
     * 160. The binding itself is the same Hub.bindEntry call for all of them.
     */
    public Component(Component target, Entry entry, int fld){
        if(fld == 212)
            Hub.init((short)212, 8, 6, 0, 0, -1, 0, -1, this);
        else if(fld == 161)
            Hub.init((short)161, 5, 13, 0, 0, -1, 0, -1, this);
        else if(fld == 210)
            Hub.init((short)210, 5, 12, 0, 0, -1, 0, -1, this);
        else if(fld == 97)
            Hub.init((short)97, 5, 5, 0, 0, -1, 0, -1, this);
        else if(fld == 69)
            Hub.init((short)69, 5, 12, 0, 0, -1, 0, -1, this);
        else
            Hub.init((short)160, 5, 3, 0, 0, -1, 0, -1, this);
        Hub.bindEntry(target, entry, this);
    }

    /**
     * Code 33 attaches and stores flag in index. Code 63 copies through Writer.initCopy. Code 10
     * builds a component with optional children. Any other code builds kind 175.
     */
    public Component(Component component, boolean flag, int fld){
        if(fld == 33){
            Hub.init((short)33, 3, 0, -1, 2, 0, 0, -1, this);
            Writer.attach(component, this);
            index = (short)(flag ? 1 : 0);
        } else if(fld == 63){
            Hub.init((short)63, 3, 0, -1, 0, -1, 0, -1, this);
            Writer.initCopy(component, flag, this);
        } else if(fld == 10){
            // Slot 5 holds component, int 1 is 8000, int 5 is 16, index is 9 and size is 1.
            Hub.init((short)10, 8, 0, -1, 6, 0, 0, -1, this);
            slots[5] = component;
            Writer.setInt(1, 8000, this);
            index = 9;
            size = 1;
            Writer.setInt(5, 16, this);
            Hub.prepare(this);
            // The six child slots are created only when flag is true; otherwise they keep whatever
            // Hub.init and Hub.prepare left. Slot 2 is a kind-63 copy of component made with the
            // copy flag set.
            if(flag){
                slots[1] = new Component(124);
                slots[6] = new Component(37);
                slots[7] = new Component(229);
                slots[4] = new Component(16);
                slots[2] = new Component(component, 63);
                slots[3] = new Component(82);
            }
        } else {
            Hub.init((short)175, 5, 1, 3, 3, 0, 0, -1, this);
            Writer.attach(component, this);
            Hub.assignShort(0, (short)0, this);
            // state is 0 when flag is true and 1 when it is false.
            state = (short)(flag ? 0 : 1);
            Writer.setInt(2, 9, this);
            Component world = Writer.getWorld(Hub.root());
            Component owner = Hub.getOwner(world);
            // Slot 4 is a kind-184 reference wrapping a new kind-120 component.
            slots[4] = new Component(new Component(120), 184);
            // The occupancy test runs only when state is 0, that is when flag was true, and only
            // that path writes index, as 1 or 0. The region comes from the world's owner, and the
            // cell from the world's child's parent.
            if((byte)state == 0){
                Component region = Hub.getRegion(owner);
                Component cell = Writer.toCell(Hub.getParent(Writer.getChild(world)));
                index = (short)(Hub.isOccupied(Hub.getLayer(region), Hub.getColumn(region), Writer.getRow(region), cell) ? 1 : 0);
            }
        }
    }

    /**
     * Any code other than 149 builds kind 55 and keeps mode in index. Code 149 keeps index at 6
     * and sets ints 3 and 2 from mode.
     */
    public Component(Component component, byte mode, int fld){
        if(fld != 149){
            Hub.init((short)55, 3, 0, -1, 2, 0, 0, -1, this);
            Writer.attach(component, this);
            this.index = mode;
            return;
        }
        Hub.init((short)149, 3, 0, -1, 4, 0, 0, -1, this);
        Writer.attach(component, this);
        this.index = 18;
        Writer.setInt(2, -1, this);
        this.index = 6;
        // Mode 0 gives 2000 and 2, mode 1 gives 5000 and 3, and mode 2 gives 5000 and 4. Any other
        // mode leaves int 3 unset here and int 2 at -1.
        switch(mode){
            case 0:
                Writer.setInt(3, 2000, this);
                Writer.setInt(2, 2, this);
                break;

            case 1:
            case 2:
                Writer.setInt(3, 5000, this);
                Writer.setInt(2, mode == 1 ? 3 : 4, this);
                break;

            default:
                break;
        }
    }

    /**
     * Copies the location's x and y into ints 0 and 1. Writer.update runs last, after both
     * coordinates are in place.
     */
    private Component(Component component, Component location){
        Hub.init((short)89, 3, 0, -1, 4, 0, 0, -1, this);
        Writer.bind(component, this);
        index = 5;
        Writer.setInt(0, Writer.getX(location), this);
        Writer.setInt(1, Hub.getY(location), this);
        Writer.update(this);
    }

    /**
     * Keeps parent in slot 1 and the two flags in size and phase. Slot 2 gets four kind-40 widgets
     * and slot 0 four bindings, with the flags applied to the first two widgets.
     */
    public Component(Component parent, Entry entry, boolean first, boolean second, int fld){
        Hub.init((short)35, 3, 0, -1, 0, -1, 0, -1, this);
        slots[2] = null;
        slots[0] = null;
        slots[1] = parent;
        size = (short)(first ? 1 : 0);
        phase = (short)(second ? 1 : 0);
        slots[2] = new Component[4];
        slots[0] = new Component[4];
        Component[] widgets = (Component[])slots[2];
        Component[] bindings = (Component[])slots[0];
        Component widget0 = new Component(40);
        Writer.setFlag(first, widget0);
        widgets[0] = widget0;
        Component widget1 = new Component(40);
        Writer.setFlag(second, widget1);
        widgets[1] = widget1;
        Component widget2 = new Component(40);
        widgets[2] = widget2;
        Component widget3 = new Component(40);
        widgets[3] = widget3;
        // Writer.layout runs after all four widgets exist and before any binding is created.
        Writer.layout(this);
        // Binding i pairs widget i with entry under kinds 212, 97, 210 and 161, in that order.
        bindings[0] = new Component(widget0, entry, 212);
        bindings[1] = new Component(widget1, entry, 97);
        bindings[2] = new Component(widget2, entry, 210);
        bindings[3] = new Component(widget3, entry, 161);
        // Each binding is activated, and its widget is then parented to parent and shown, one
        // index at a time from 0 to 3.
        for(int i = 0; i < 4; i++){
            Writer.activate(bindings[i]);
            Component widget = widgets[i];
            Writer.setParent(parent, widget);
            Writer.show(widget);
        }
    }

    /**
     * source.slots[0] must be a byte array. start and length choose the part copied into the new
     * kind-79 text.
     */
    public Component(Component source, int start, int length, int fld){
        Hub.init((short)79, 1, 0, -1, 0, -1, 0, -1, this);
        Hub.setBytes((byte[])source.slots[0], start, length, this);
    }

    /**
     * The code picks a kind that uses source: an attach, bind, copy, frame holder, text, window,
     * or layout. Unlisted codes make a kind-40 widget parented to source.
     */
    public Component(Component source, int fld){
        switch(fld){
            // Slot 1 holds a kind-79 copy of source, which Hub.load receives through this
            // component.
            case 17:
                Hub.init((short)17, 3, 0, -1, 0, -1, 0, -1, this);
                slots[2] = null;
                slots[1] = new Component(source, 79);
                Hub.load(this);
                break;

            case 24:
            case 72:
            case 202:
                Hub.init((short)72, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = source;
                break;

            // Slot 2 is a kind-79 path built by joining a character byte, source and another
            // character byte. The stream opened from int 0 is kept in slot 3 even when the header
            // check fails, and in that case no int fields are set.
            case 25:
                {
                    Hub.init((short)25, 4, 0, -1, 5, 0, 0, -1, this);
                    slots[1] = new byte[4];
                    slots[2] = new Component(79);
                    Component path = (Component)slots[2];
                    Component dir = Hub.concat(source, Hub.ofChar((byte)47));
                    Hub.copyInto(Hub.concat(Hub.ofChar((byte)46), dir), path);
                    InputStream stream = Writer.openStream(0, this);
                    slots[3] = stream;
                    if(Hub.checkHeader(this)){
                        Writer.setInt(1, 4096, this);
                        // Int 4 first gets the value read at position 1 and is later replaced by
                        // chunk. The two readNext calls read chunk and then total in sequence. Int
                        // 2 becomes eight more than the value read at position 2.
                        Writer.setInt(4, Hub.readInt(1, this), this);
                        int chunk = Hub.readNext(this);
                        int total = Hub.readNext(this);
                        Writer.setInt(2, Hub.readInt(2, this) + 8, this);
                        // A chunk of 0, or one larger than total, is clamped to total. For
                        // example, chunk 4096 with total 1000 becomes 1000.
                        if(chunk == 0 || total < chunk)
                            chunk = total;
                        Writer.setInt(4, chunk, this);
                        // cacheKeys and cacheData grow together, so index i in one matches index i
                        // in the other. contains uses equals, so a path with equal kind-79 content
                        // counts as already cached.
                        if(!Hub.cacheKeys.contains((Component)slots[2])){
                            Hub.cacheKeys.addElement((Component)slots[2]);
                            // The outer array has total / chunk + 1 entries: total 10000 with
                            // chunk 4096 gives 3. A total of 0 clamps chunk to 0, and for a new
                            // key this division throws ArithmeticException.
                            Hub.cacheData.addElement(new byte[total / chunk + 1][]);
                        }
                        // Int 1 ends as total, replacing the 4096 set earlier, and int 3 as chunk.
                        // Writer.seek(0) runs only after all these fields are in place.
                        Writer.setInt(1, total, this);
                        Writer.setInt(3, chunk, this);
                        Writer.seek(0, this);
                    }
                    break;
                }

            // Six codes attach to source as kind 53. Codes 33 and 45 below attach as kind 45
            // instead.
            case 32:
            case 53:
            case 55:
            case 149:
            case 175:
            case 223:
                Hub.init((short)53, 3, 0, -1, 2, 0, 0, -1, this);
                Writer.attach(source, this);
                break;

            case 33:
            case 45:
                Hub.init((short)45, 3, 0, -1, 2, 0, 0, -1, this);
                Writer.attach(source, this);
                break;

            case 36:
            case 89:
                Hub.init((short)36, 3, 0, -1, 3, 0, 0, -1, this);
                Writer.bind(source, this);
                break;

            // Slot 12 keeps source, slot 10 gets eight Tile entries and slot 17 a kind-130 editor.
            // Slots 7 and 8 each get a 2250-byte buffer.
            case 42:
                Hub.init((short)42, 24, 6, 0, 0, -1, 0, -1, this);
                Writer.initLayout(this);
                slots[10] = null;
                slots[7] = null;
                slots[8] = null;
                slots[12] = source;
                Hub.prepare(this);
                slots[10] = new Tile[8];
                slots[17] = new Component(130);
                // Slot 18 uses the private (component, location) constructor, which binds source
                // and copies the x and y of source's location.
                slots[18] = new Component(source, Hub.getLocation(source));
                Writer.setElement(Hub.getElement(Hub.root()), this);
                slots[7] = new byte[2250];
                slots[8] = new byte[2250];
                break;

            case 46:
                Hub.init((short)46, 6, 0, -1, 2, 2, 0, -1, this);
                Writer.initText(source, (short)-1, 0, 0, this);
                break;

            // Copies source's column and row as the position, and source's index.
            case 50:
            case 80:
                Hub.init((short)80, 2, 0, -1, 0, -1, 0, -1, this);
                Writer.setPosition(Hub.getColumn(source), Writer.getRow(source), this);
                index = source.index;
                break;

            case 52:
                Hub.init((short)52, 3, 0, -1, 2, 0, 0, -1, this);
                Writer.attach(source, this);
                break;

            // Slot 22 keeps source, slot 21 gets eight Entry entries and slot 20 one. The style
            // number ends in int field 2.
            case 62:
                {
                    Hub.init((short)62, 24, 5, 0, 4, 6, 0, -1, this);
                    Hub.initWindow(129, this);
                    slots[21] = null;
                    slots[20] = null;
                    slots[22] = source;
                    slots[21] = new Entry[8];
                    slots[20] = new Entry[1];
                    Component root = Hub.root();
                    int style = -1;
                    Component child = Writer.getChild(Writer.getWorld(root));
                    Component holder;
                    // holder stays null while Hub.detached is set. A source phase of 3 then
                    // dereferences null and throws NullPointerException.
                    if(Hub.detached)
                        holder = null;
                    else
                        holder = (Component)child.slots[4];
                    Component saved = Hub.getState(root);
                    // A style already saved in field 1 of the saved state is reused. Otherwise one
                    // is computed from source's phase and saved, so later builds reuse it.
                    if(Writer.lookup(1, saved) != -1){
                        style = Writer.lookup(1, saved);
                    } else {
                        switch((byte)source.phase){
                            case 0:
                                style = 1;
                                break;
                            case 1:
                                style = 3;
                                break;
                            case 2:
                                style = 2;
                                break;
                            case 3:
                                // Phase 3 uses holder's index: index 2 gives 21 + 4 = 25.
                                style = 21 + (byte)holder.index * 2 + 0;
                                break;
                            case 4:
                                // Phase 4 uses the holder's kind: a kind of 1 gives 21 + 2 + 1 =
                                // 24.
                                style = 21 + Hub.getKind(holder) * 2 + 1;
                                break;
                            case 5:
                                // Phase 5 adds the phase of the holder of child's target to 23, so
                                // a phase of 2 gives 25.
                                style = 23 + (byte)Writer.getHolder(Writer.getTarget(child)).phase * 1;
                                break;
                            case 6:
                                style = 6;
                                break;
                            case 7:
                                style = 7;
                                break;
                            case 8:
                                // Phase 8 picks 28 or 29 depending on whether child's
                                // configuration is enabled.
                                if(Writer.isEnabled(Writer.getConfig(child)))
                                    style = 28;
                                else
                                    style = 29;
                                break;
                            // Any other phase leaves style at -1, and that -1 is saved and stored.
                            default:
                                break;
                        }
                        Writer.setValue(1, style, saved);
                    }
                    Hub.putInt(2, style, this);
                    break;
                }

            case 63:
                Hub.init((short)63, 3, 0, -1, 0, -1, 0, -1, this);
                Writer.initCopy(source, true, this);
                break;

            case 65:
                Hub.init((short)65, 3, 0, -1, 2, 0, 0, -1, this);
                Writer.attach(source, this);
                break;

            case 70:
                Hub.init((short)70, 22, 6, 0, 4, 6, 0, -1, this);
                Hub.initWindow(125, this);
                slots[21] = source;
                break;

            // Wraps source in slot 0 with phase 1. Code 115 builds one of these from its layout
            // and registers it.
            case 71:
                Hub.init((short)71, 1, 0, -1, 0, -1, 0, -1, this);
                slots[0] = source;
                phase = 1;
                break;

            case 78:
                Hub.init((short)78, 7, 0, -1, 0, -1, 0, -1, this);
                slots[0] = source;
                break;

            case 79:
                Hub.init((short)79, 1, 0, -1, 0, -1, 0, -1, this);
                Hub.setBytes((byte[])source.slots[0], 0, Hub.byteLength((byte[])source.slots[0]), this);
                break;

            case 83:
                Hub.init((short)83, 3, 0, -1, 2, 0, 0, -1, this);
                Writer.attach(source, this);
                break;

            case 127:
                Hub.init((short)127, 7, 1, 0, 0, -1, 0, -1, this);
                Hub.initWidget(this);
                slots[4] = source;
                break;

            case 128:
                Hub.init((short)128, 7, 1, 0, 0, -1, 0, -1, this);
                Hub.initWidget(this);
                slots[4] = source;
                break;

            case 140:
                Hub.init((short)140, 3, 0, -1, 0, -1, 0, -1, this);
                slots[1] = source;
                break;

            case 143:
                Hub.init((short)143, 6, 0, -1, 3, 2, 0, -1, this);
                Writer.initText(source, (short)-1, 0, 0, this);
                break;

            case 166:
                Hub.init((short)166, 8, 1, 6, 3, 2, 0, -1, this);
                Writer.initText(source, (short)-1, 0, 0, this);
                break;

            // Two-way link: this component's slot 1 holds source, and source's slot 5 points back
            // here. source must have at least six slots. All three int fields start at -1.
            case 170:
                Hub.init((short)170, 2, 0, -1, 3, 0, 0, -1, this);
                Writer.setInt(2, -1, this);
                Writer.setInt(1, -1, this);
                Writer.setInt(0, -1, this);
                slots[1] = source;
                source.slots[5] = this;
                break;

            // Slot 9 keeps source and phase is 3. Slot 2 gets a 50-entry Entry array, and slots 12
            // to 15 get four-entry arrays.
            case 172:
                Hub.init((short)172, 16, 0, -1, 1, 8, 0, -1, this);
                slots[2] = null;
                slots[2] = new Entry[50];
                slots[15] = null;
                slots[14] = null;
                slots[13] = null;
                slots[12] = null;
                slots[9] = source;
                phase = 3;
                slots[15] = new short[4];
                slots[14] = new Component[4];
                slots[13] = new Component[4];
                slots[12] = new Component[4];
                break;

            case 176:
                Hub.init((short)176, 10, 1, 0, 1, 3, 0, -1, this);
                Hub.initWidget(this);
                slots[4] = null;
                slots[5] = source;
                ((int[])slots[3])[0] = 260;
                Writer.setFlag(false, this);
                slots[4] = new Tile[5];
                break;

            case 184:
                Hub.init((short)184, 4, 0, -1, 2, 0, 0, -1, this);
                Writer.initRef(source, -1, this);
                break;

            case 194:
                Hub.init((short)194, 3, 0, -1, 2, 0, 0, -1, this);
                Writer.attach(source, this);
                break;

            case 201:
                Hub.init((short)201, 3, 0, -1, 2, 0, 0, -1, this);
                Writer.attach(source, this);
                break;

            // Shorts 7 and 5 are set to 1, and slot 18 gets four shorts. Slot 7 is a kind-165
            // sprite, and slots 10 and 8 are built from it as kinds 176 and 128, so slot 7 must
            // come first.
            case 207:
                Hub.init((short)207, 19, 9, 0, 0, -1, 0, -1, this);
                Writer.initLayout(this);
                Hub.setShort(7, (short)1, this);
                Hub.setShort(5, (short)1, this);
                slots[18] = new short[4];
                slots[7] = new Component(165);
                slots[10] = new Component((Component)slots[7], 176);
                slots[8] = new Component((Component)slots[7], 128);
                break;

            // Slot 2 keeps source, int 0 is -101, size is 1 and slot 3 holds eleven ints. Slot 1
            // is a kind-179 child back-linked through its slot 5. Writer.start runs only after all
            // of this is set.
            case 215:
                Hub.init((short)215, 4, 0, -1, 2, 0, 0, -1, this);
                slots[3] = null;
                slots[2] = source;
                Writer.setInt(0, -101, this);
                size = 1;
                slots[3] = new int[11];
                slots[1] = new Component(179);
                ((Component)slots[1]).slots[5] = this;
                Writer.start(this);
                break;

            case 218:
                Hub.init((short)218, 3, 0, -1, 2, 0, 0, -1, this);
                Writer.attach(source, this);
                break;

            // Slot 7 keeps source, int 1 is 16384, int 0 is 131072, and slot 8 is a kind-120
            // component.
            case 224:
                Hub.init((short)224, 9, 5, 0, 2, 6, 0, -1, this);
                Hub.initForm(this);
                slots[7] = source;
                Hub.putInt(1, 16384, this);
                Hub.putInt(0, 131072, this);
                slots[8] = new Component(120);
                // Only when the saved state's size is 0 are two marks placed on the saved state's
                // slot 7. For a location at (5, 8) they land at (15, 18) with true and at (5, 8)
                // with false.
                if(Hub.getState(Hub.root()).size == 0){
                    Component saved = Hub.getState(Hub.root());
                    Component location = Hub.getLocation((Component)saved.slots[3]);
                    int x = Writer.getX(location);
                    int y = Hub.getY(location);
                    Hub.mark(x + 10, y + 10, 1, true, (Component)saved.slots[7]);
                    Hub.mark(x, y, 1, false, (Component)saved.slots[7]);
                }
                break;

            case 234:
                Hub.init((short)234, 24, 6, 0, 4, 6, 0, -1, this);
                Hub.initWindow(124, this);
                slots[20] = source;
                break;

            // Any unlisted code, including 40, gives a kind-40 widget with short 2 at -1, parented
            // to source. Component(40) from the code-only constructor builds the same widget
            // without a parent.
            default:
                Hub.init((short)40, 5, 5, 0, 0, -1, 0, -1, this);
                Hub.initWidget(this);
                Hub.setShort(2, (short)-1, this);
                Writer.setParent(source, this);
                break;
        }
    }

    /**
     * Attaches component as kind 32 with state 3, mode in index and short 0 at -1. Slot 5 keeps
     * third and slot 6 keeps second, in swapped order.
     */
    public Component(Component component, byte mode, Component second, Component third){
        Hub.init((short)32, 7, 1, 3, 2, 0, 0, -1, this);
        Writer.attach(component, this);
        state = 3;
        this.index = mode;
        Hub.assignShort(0, (short)-1, this);
        slots[5] = third;
        slots[6] = second;
    }

    /**
     * Code 144 builds a large overlay. Code 20 keeps source in slot 5 with phase 2 and value in
     * int 0. Any other code makes a kind-184 reference from source and value.
     */
    public Component(Component source, int value, int fld){
        if(fld != 144){
            if(fld != 20){
                Hub.init((short)184, 4, 0, -1, 2, 0, 0, -1, this);
                Writer.initRef(source, value, this);
            } else {
                Hub.init((short)20, 6, 0, -1, 1, 0, 0, -1, this);
                slots[5] = source;
                phase = 2;
                Writer.setInt(0, value, this);
            }
            return;
        }
        Hub.init((short)144, 28, 6, 0, 3, 6, 0, -1, this);
        Writer.initOverlay(value, this);
        slots[22] = null;
        // Int 2 is 220, slot 20 keeps source and short 5 is 0. Slot 15 is a kind-227 child and
        // slot 14 a kind-99 child, added in that order, and slot 26 holds a kind-168 choice with a
        // false flag.
        Hub.putInt(2, 220, this);
        slots[20] = source;
        Hub.setShort(5, (short)0, this);
        new Component(193);
        new Component(187);
        slots[15] = new Component(227);
        Writer.addChild((Component)slots[15], this);
        slots[14] = new Component(99);
        Writer.addChild((Component)slots[14], this);
        slots[26] = new Component(false, 168);
    }

    /**
     * Builds a kind-51 widget with short 4 at 1, then sets parent, rectangle, element and source
     * before comparing the mode.
     */
    public Component(Component parent, Element element, Component source, short x, short y, short w, short h, byte mode){
        Hub.init((short)51, 7, 6, 0, 0, -1, 0, -1, this);
        Hub.initWidget(this);
        Hub.setShort(4, (short)1, this);
        Writer.setParent(parent, this);
        Writer.setRect(x, y, w, h, this);
        Writer.setElement(element, this);
        Writer.setSource(source, this);
        // The stored short is cut to a byte before the comparison, so a stored 256 compares as 0.
        // Only a differing mode is written, and only then is the root refreshed.
        if((byte)Hub.getShort(2, this) != mode){
            Hub.setShort(2, (short)mode, this);
            Writer.refresh(true, Hub.root());
        }
    }

    /**
     * A kind-12 holder with target in slot 1, value in int 0 and the caller's phase.
     */
    public Component(int value, Component target, byte phase){
        Hub.init((short)12, 2, 0, -1, 1, 0, 0, -1, this);
        slots[1] = target;
        Writer.setInt(0, value, this);
        this.phase = phase;
    }

    /**
     * Keeps target, index, size, value and flag (as phase). Unless quiet is set, the component is
     * sent on at once: Writer.post when kind is 205, Hub.dispatch otherwise.
     */
    public Component(Component target, byte index, byte size, int value, boolean flag, boolean quiet){
        Hub.init((short)205, 2, 0, -1, 1, 0, 0, -1, this);
        slots[1] = target;
        this.index = index;
        this.size = size;
        Writer.setInt(0, value, this);
        phase = (short)(flag ? 1 : 0);
        if(!quiet){
            if(kind == 205)
                Writer.post(this);
            else
                Hub.dispatch(this);
        }
    }

    /**
     * Attaches component as kind 223 with the caller's state and flag (as index). Slot 3 is a
     * kind-184 reference to a new kind-120 component.
     */
    public Component(Component component, byte state, boolean flag){
        Hub.init((short)223, 4, 0, -1, 2, 0, 0, -1, this);
        Writer.attach(component, this);
        this.state = state;
        index = (short)(flag ? 1 : 0);
        slots[3] = new Component(new Component(120), 184);
    }

    /**
     * Kind 58 with four slots and four int fields. Hub.initLabel receives component, mode and
     * value with its flag set to true.
     */
    public Component(Component component, byte mode, int value, int fld){
        Hub.init((short)58, 4, 0, -1, 4, 0, 0, -1, this);
        Hub.initLabel(component, mode, value, true, this);
    }

    /**
     * Codes 46, 50 and 143 choose those kinds, and any other code becomes kind 166 with eight
     * slots. Every path hands the same component, word0, i and j to Writer.initText.
     */
    public Component(Component component, short word0, int i, int j, int fld){
        if(fld == 46)
            Hub.init((short)46, 6, 0, -1, 2, 2, 0, -1, this);
        else if(fld == 50)
            Hub.init((short)50, 6, 0, -1, 2, 2, 0, -1, this);
        else if(fld == 143)
            Hub.init((short)143, 6, 0, -1, 3, 2, 0, -1, this);
        else
            Hub.init((short)166, 8, 1, 6, 3, 2, 0, -1, this);
        Writer.initText(component, word0, i, j, this);
    }
}
