/**
 * Linked layer node whose constructor stores mode and creates a secondary Entity for mode 3, or a
 * primary one for modes other than 0, 1 and 3.
 */
public final class Layer {
	public byte mode;
	public Layer next;
	public Entity primary;
	public Entity secondary;
	public Frame handler;
	public short[] shorts;
	public byte kind;
	public short[] table;
	public Layer parent;

	public Layer(int value) {
		mode = (byte) value;
		switch (value) {
			case 0:
				break;
			case 1:
				table = null;
				break;
			case 3:
				secondary = new Entity(0xf2);
				break;
			default:
				primary = new Entity(0xa4);
		}
	}
}
