/*
 * Drives the one MIDlet that Emulator.start returns through MicroEmulator's access objects, with
 * key, pause, start and destroy calls. The game thread handles these calls on its own time, so
 * each check polls with Emulator.waitFor instead of asserting at once. All tests share that MIDlet
 * and run by name, so destroy comes last and earlier tests leave state for later ones.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The start, as MicroEmulator runs the MIDlet: each test is one job of it, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    /**
     * Set once before any test and shared by all, so each test starts from what the one before
     * left.
     */
    private static simcitysocieties midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Emulator.start();
    }

    private static MIDletAccess access() {
        return MIDletBridge.getMIDletAccess(midlet);
    }

    @Test
    public void a_startsTheLoopAndPaintsTheCanvas() {
        assertTrue(midlet.gameThread.isAlive());
        assertSame(Board.renderer, Display.getDisplay(midlet).getCurrent());
        assertSame(midlet, Board.boss.slots[5]);
        assertSame(Board.tertiaryNode, BoardLogic.current());
    }

    @Test
    public void b_keysReachTheQueueAndAreMapped() throws Exception {
        DisplayAccess display = access().getDisplayAccess();
        // Key code -5 held sets the value read at index 1 to 20, and its release sets it back to
        // 0; both go through the key queue.
        display.keyPressed(-5);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Board.getScoreAt(1, BoardLogic.current()) == 20;
            }
        }));
        display.keyReleased(-5);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Board.getScoreAt(1, BoardLogic.current()) == 0;
            }
        }));
    }

    @Test
    public void c_pauseStopsTheLoopAndStartResumesIt() throws Exception {
        access().pauseApp();
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return midlet.paused;
            }
        }));
        // The paused flag must clear again so the loop is running when the destroy test ends it.
        access().startApp();
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !midlet.paused;
            }
        }));
    }

    @Test
    public void d_destroyEndsTheLoop() throws Exception {
        access().destroyApp(true);
        // The loop ends within one pass (the paused branch and serviceRepaints do not hold it),
        // but a loaded machine may not run that pass within a fixed time.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !midlet.gameThread.isAlive();
            }
        }));
        // Read only once the thread has ended, so the loop's last pass has finished.
        assertEquals(true, midlet.destroyed);
    }
}
