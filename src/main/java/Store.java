/**
 * Holds entity slots and counters; construction allocates buffer and sets its flag 25.
 */
public final class Store {
	public Entity buffer;
	public int count = 0;
	public Entity cache;
	public int tick;
	public Entity spare;
	public int index;

	public Store() {
		buffer = new Entity(146);
		GameLogic.setBitFlag2(25, true, buffer);
	}
}
