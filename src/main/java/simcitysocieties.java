import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class simcitysocieties extends MIDlet implements Runnable {
	public int startTime;
	public boolean loading;
    public Thread gameThread;
	public boolean running;
	public boolean busy;
	public boolean suspended;
	public volatile boolean paused;
	public volatile boolean destroyed;
	public boolean soundOn;
	public long[] eventQueue;
	public int queueSize;
	public String label;
	public boolean stateSaved;
	public boolean resumePending;
	public int pendingId;
	public int pauseTime = -1;
	public boolean pauseRequested;

	public simcitysocieties() {
		startTime = (int) System.currentTimeMillis();
		eventQueue = new long[8];
		soundOn = false;
		label = "";
		stateSaved = false;
		resumePending = false;
		pendingId = -1;
		loading = true;
		CityLogic.city = this;
		CityLogic.city2 = this;
	}

    public final void startApp() {
        if (pauseTime != -1) {
            startTime += (int) System.currentTimeMillis() - pauseTime;
            pauseTime = -1;
        }
        startGame();
    }

    public final void startGame() {
		if (gameThread == null && loading) {
			gameThread = new Thread(this);
			CityLogic.root = new Entity(101);
			CityLogic.root.slots[5] = this;
			int[] bounds = new int[3];
			bounds[0] = 240;
			bounds[1] = 320;
			bounds[2] = 16;
			CityLogic.selected = null;
			CityLogic.selected = new Entity(bounds, 182);
			CityLogic.cursor = new Entity(38);
			gameThread.start();
		} else if (suspended || paused) {
			CityLogic.enqueueCommand(-1, 4, this);
		}
    }

    public final void pauseApp() {
		int time = (int) System.currentTimeMillis();
		if (pauseTime == -1) {
			pauseTime = time;
		}
		if (!paused && !loading && !destroyed) {
			pauseRequested = true;
			CityLogic.enqueueCommand(-1, 2, this);
		}
    }

    public final void destroyApp(boolean condition) {
		if (!destroyed) {
			destroyed = true;
		}
    }

    public void run() {
		CityLogic.loader = new GameCanvas();
		CityLogic.enabled = true;
		Display.getDisplay(this).setCurrent(CityLogic.loader);
		loading = false;
		while (!destroyed) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
			synchronized (CityLogic.lock) {
				// each queued event: low 32 bits data, high 32 bits type
				while (queueSize > 0 && !CityLogic.dirty) {
					int data;
					int type;
					synchronized (eventQueue) {
						long item = eventQueue[0];
						data = (int) (item & 0xffffffffL);
						type = (int) (item >> 32);
						if (queueSize > 1) {
							for (int i = 0; i < 7; i++) {
								eventQueue[i] = eventQueue[i + 1];
							}
						}
						queueSize--;
					}
					switch (type) {
						case 0:
							int keyCode = GameLogic.mapKey(data, CityLogic.loader);
							if (GameLogic.getIntAt5(1, CityLogic.cursor) != keyCode) {
								CityLogic.toggleSelection(keyCode, false, CityLogic.cursor);
							}
							break;
						case 1:
							int id = GameLogic.mapKey(data, CityLogic.loader);
							CityLogic.toggleSelection(id, true, CityLogic.cursor);
							break;
						case 2:
							suspended = false;
							paused = true;
							Entity obj = (Entity) CityLogic.root.slots[1];
							GameLogic.setHidden(true, GameLogic.getRoot());
							GameLogic.setEnabled2(true, obj);
							pauseRequested = true;
							break;
						case 4:
							busy = false;
							if (!paused) {
								break;
							}
							Object placeholder = null;
							GameLogic.setHidden(true, GameLogic.getRoot());
							Entity entity = (Entity) CityLogic.root.slots[1];
							GameLogic.setHidden(true, GameLogic.getRoot());
							GameLogic.setEnabled2(false, entity);
							Entity gameRoot = CityLogic.getRoot();
							GameLogic.setFlag2(running, gameRoot);
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
							}
							paused = false;
							stateSaved = true;
					}
				}
				CityLogic.dirty = false;
			}
			if (paused) {
				if (resumePending && ((Displayable) CityLogic.loader).isShown()) {
					resumePending = false;
					startApp();
				}
				continue;
			}
			System.currentTimeMillis();
			synchronized (CityLogic.lock) {
				int time = pauseTime == -1 ? (int) System.currentTimeMillis() - startTime : pauseTime - startTime;
				int dt = time;
				Entity root = GameLogic.getRoot();
				int delta = time - CityLogic.loader.lastTick;
				int indicator = GameLogic.getIntAt5(1, root);
				int counter = GameLogic.getIntAt5(0, root);
				int timer = counter;
				if (indicator != 0) {
					if (counter == Integer.MAX_VALUE) {
						timer = -350;
					} else {
						timer = counter + delta;
						// fire once the accumulated time passes 150 ms, then restart
						if (timer > 150) {
							Entity target = (Entity) root.slots[6];
							GameLogic.trigger((Entity) root.slots[6], -120, CityLogic.lookup(indicator, root), target);
							timer = 0;
						}
					}
				}
				CityLogic.accumulateValue(0, timer, root);
				GameLogic.advance(time, delta, (Entity) root.slots[8]);
				CityLogic.loader.lastTick = dt;
				CityLogic.enabled = true;
			}
			if (destroyed) {
				return;
			}
			if (CityLogic.enabled && GameLogic.getShortAt(6, GameLogic.getRoot()) != 0) {
				((Canvas) CityLogic.loader).repaint();
				try {
					((Canvas) CityLogic.loader).serviceRepaints();
				} catch (Exception e) {
				}
			}
			synchronized (CityLogic.lock) {
				Vector pending = (Vector) CityLogic.root.slots[4];
				while (!pending.isEmpty()) {
					Entity entity = (Entity) pending.elementAt(0);
					GameLogic.readObjects(entity);
					if (GameLogic.isDepthOne(entity)) {
						pending.removeElement(entity);
						continue;
					}
					break;
				}
			}
		}
    }
}
