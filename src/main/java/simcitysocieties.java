/*
 * MIDlet entry point that publishes itself through Board, builds the root nodes and starts one
 * game thread on first start. Lifecycle calls and canvas key handlers queue events into an
 * eight-slot long array, which run drains under Board.lock: presses and releases change the
 * selection on the tertiary node, type 2 pauses and type 4 resumes. Between drains, run advances a
 * clock that excludes paused time, repeats a held key's action, ticks the model, repaints when
 * needed and loads pending nodes. Time is kept as an int offset from startTime, and pauseTime
 * marks when pausing began.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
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
	/**
	 * -1 means not paused; otherwise this is the int millisecond time at which pausing began.
	 */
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
		Board.game = this;
		Board.savedGame = this;
	}

    public final void startApp() {
        // Moves startTime forward by the paused span: paused at 5000 and resumed at 7000 shifts
        // startTime 2000 later, so game time continues from where it stopped.
        if (pauseTime != -1) {
            startTime += (int) System.currentTimeMillis() - pauseTime;
            pauseTime = -1;
        }
        startGame();
    }

    public final void startGame() {
		// Runs on the first start only; later calls queue a type 4 resume if the game is paused or
		// suspended.
		if (gameThread == null && loading) {
			gameThread = new Thread(this);
			Board.boss = new Node(97);
			Board.boss.slots[5] = this;
			int[] bounds = new int[3];
			bounds[0] = 240;
			bounds[1] = 320;
			bounds[2] = 16;
			Board.primaryNode = null;
			// The canvas reads its view bounds from this node's slot 1 on its first paint.
			Board.primaryNode = new Node(bounds, 46);
			Board.tertiaryNode = new Node(122);
			gameThread.start();
		} else if (suspended || paused) {
			Board.queueEvent(-1, 4, this);
		}
    }

    public final void pauseApp() {
		int time = (int) System.currentTimeMillis();
		// Only the first pause time is kept, so repeated pauseApp calls don't shorten the excluded
		// span.
		if (pauseTime == -1) {
			pauseTime = time;
		}
		// A type 2 pause event is queued only while running; during loading or after destroy only
		// the time is recorded.
		if (!paused && !loading && !destroyed) {
			pauseRequested = true;
			Board.queueEvent(-1, 2, this);
		}
    }

    public final void destroyApp(boolean unconditional) {
		if (!destroyed) {
			destroyed = true;
		}
    }

    /**
     * Game thread body: shows the canvas, then each pass after a 10 ms sleep drains events, steps
     * the clock and model, repaints and loads pending nodes until destroyed.
     */
    public void run() {
		Board.renderer = new GameCanvas();
		Board.enabled = true;
		Display.getDisplay(this).setCurrent(Board.renderer);
		loading = false;
		while (!destroyed) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
			synchronized (Board.lock) {
				// each queued event: low 32 bits data, high 32 bits type
				while (queueSize > 0 && !Board.paused) {
					int data;
					int type;
					synchronized (eventQueue) {
						long item = eventQueue[0];
						data = (int) (item & 0xffffffffL);
						type = (int) (item >> 32);
						// Shifts the remaining entries left by one; all seven copies run
						// regardless of queueSize, and index 7 keeps its old value.
						if (queueSize > 1) {
							for (int i = 0; i < 7; i++) {
								eventQueue[i] = eventQueue[i + 1];
							}
						}
						queueSize--;
					}
					switch (type) {
						case 0:
							int keyCode = BoardLogic.mapKeyCode(data, Board.renderer);
							// A press is ignored when its mapped key already equals score 1 on the
							// tertiary node, so a repeated press of the held key doesn't toggle it
							// again.
							if (Board.getScoreAt(1, Board.tertiaryNode) != keyCode) {
								Board.toggleSelection(keyCode, false, Board.tertiaryNode);
							}
							break;
						case 1:
							int id = BoardLogic.mapKeyCode(data, Board.renderer);
							Board.toggleSelection(id, true, Board.tertiaryNode);
							break;
						case 2:
							// Pause: running remembers the sound state for the resume, the boss's
							// slot-1 node is disabled and the board is marked dirty.
							suspended = false;
							paused = true;
							Node root = (Node) Board.boss.slots[1];
							running = BoardLogic.isSoundOn(BoardLogic.current());
							BoardLogic.setDirty(true, BoardLogic.current());
							Board.setEnabled(false, root);
							pauseRequested = true;
							break;
						case 4:
							// Resume is ignored unless paused; it re-enables the slot-1 node,
							// restores sound from running and sets stateSaved so the next paint
							// forces a redraw.
							busy = false;
							if (!paused) {
								break;
							}
							BoardLogic.setDirty(true, BoardLogic.current());
							Node current = (Node) Board.boss.slots[1];
							BoardLogic.setDirty(true, BoardLogic.current());
							Board.setEnabled(true, current);
							Node gameRoot = BoardLogic.current();
							Board.setSoundOn(running, gameRoot);
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
							}
							paused = false;
							stateSaved = true;
					}
				}
				// Cleared after draining, so events held back by Board.paused wait until the next
				// pass.
				Board.paused = false;
			}
			// While paused, neither the clock nor the model advances; once the canvas is shown
			// again after hideNotify, startApp resumes the game.
			if (paused) {
				if (resumePending && Board.renderer.isShown()) {
					resumePending = false;
					startApp();
				}
				continue;
			}
			System.currentTimeMillis();
			synchronized (Board.lock) {
				// Once pausing has begun, time freezes at pauseTime minus startTime.
				int time = pauseTime == -1 ? (int) System.currentTimeMillis() - startTime : pauseTime - startTime;
				Node root = BoardLogic.current();
				int delta = time - Board.renderer.lastTick;
				int heldKey = Board.getScoreAt(1, root);
				int counter = Board.getScoreAt(0, root);
				int timer = counter;
				if (heldKey != 0) {
					// Score 1 holds the held key and score 0 its repeat timer; MAX_VALUE starts a
					// -350 delay, so the first repeat needs about 500 ms of accumulated delta.
					if (counter == Integer.MAX_VALUE) {
						timer = -350;
					} else {
						timer = counter + delta;
						// fire once the accumulated time passes 150 ms, then restart
						if (timer > 150) {
							Node target = (Node) root.slots[6];
							BoardLogic.broadcast((Node) root.slots[6], -120, BoardLogic.remap(heldKey, root), target);
							timer = 0;
						}
					}
				}
				Board.setScoreAt(0, timer, root);
				// Advances the model in slot 8 with the absolute time and the delta since the
				// previous pass.
				BoardLogic.tick(time, delta, (Node) root.slots[8]);
				Board.renderer.lastTick = time;
				Board.enabled = true;
			}
			// Exits the thread without repainting once destroyApp has run.
			if (destroyed) {
				return;
			}
			// Repaints only when short 6 of the current node is nonzero; serviceRepaints blocks
			// until paint finishes.
			if (Board.enabled && Board.getShortAt(6, BoardLogic.current()) != 0) {
				Board.renderer.repaint();
				try {
					Board.renderer.serviceRepaints();
				} catch (Exception e) {
				}
			}
			synchronized (Board.lock) {
				Vector pending = (Vector) Board.boss.slots[4];
				// Loads pending nodes in order; a node whose isPure is false after loading stays
				// queued and stops the loop, so it is retried on the next pass.
				while (!pending.isEmpty()) {
					Node entity = (Node) pending.elementAt(0);
					Board.loadData(entity);
					if (BoardLogic.isPure(entity)) {
						pending.removeElement(entity);
						continue;
					}
					break;
				}
			}
		}
    }
}
