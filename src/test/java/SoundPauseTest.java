import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/**
 * Sound, pause and resume: the MIDlet's pause and resume events, the in-game resume, playing and
 * stopping a sound through the header block. The exit saves the game and ends the MIDlet, so it
 * runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundPauseTest {
    private static final int STOPPED = 0;
    private static final int PLAYING = 1;
    private static final int RELEASED = 2;

    private static simcitysocieties midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Emulator.start();
        // Sounds 0 and 1 (themes 1 and 2 of the header's kind-19 child), each a kind-58 reference
        // to a loaded kind-114 bundle, as createLayer and loadData leave them.
        synchronized (Board.lock) {
            Node themes = (Node) header().slots[1];
            for (int slot = 1; slot <= 2; slot++) {
                Node bundle = new Node(114);
                bundle.slots[4] = new Object[] {new Frame(1)};
                themes.slots[slot] = new Node(slot, bundle);
            }
        }
    }

    private static Node header() {
        return Board.getHeaderBlock(BoardLogic.current());
    }

    /** The sound the header's channel holds. */
    private static Sound inPlay() {
        Frame channel = (Frame) header().slots[0];
        return channel.linked == null ? null : (Sound) Board.entries.elementAt(channel.linked.soundSlot);
    }

    /** The state the stand-in keeps. */
    private static int state(Sound sound) throws Exception {
        Field field = Sound.class.getDeclaredField("state");
        field.setAccessible(true);
        return field.getInt(sound);
    }

    private static void await(final boolean paused) throws InterruptedException {
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return midlet.paused == paused;
            }
        }));
    }

    @Test
    public void a_pauseAndResumeLeaveTheSoundSettingAsItWas() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        for (int i = 0; i < 2; i++) {
            boolean on = i == 0;
            synchronized (Board.lock) {
                Board.setSoundOn(on, header());
            }
            access.pauseApp();
            await(true);
            access.startApp();
            await(false);
            synchronized (Board.lock) {
                assertEquals(on, BoardLogic.isSoundOn(BoardLogic.current()));
            }
        }
    }

    @Test
    public void b_theMenuKeyAndTheResumeCommandResumeTheGameNode() {
        synchronized (Board.lock) {
            Node root = BoardLogic.current();
            // As a screen's install pauses the game node.
            Board.setEnabled(false, root);
            BoardLogic.broadcast(root, -110, 0, root);
            assertTrue(BoardLogic.isActive(root));
            Board.setEnabled(false, root);
            Board.handleCommand(-95, (Node) root.slots[14]);
            assertTrue(BoardLogic.isActive(root));
        }
    }

    @Test
    public void c_noSoundIsPlayedWhileSoundIsOff() throws Exception {
        synchronized (Board.lock) {
            Board.setSoundOn(false, header());
            BoardLogic.playSound((byte) 0, false, header());
            assertNull(inPlay());
            Board.setSoundOn(true, header());
            BoardLogic.playSound((byte) 0, false, header());
            assertEquals(PLAYING, state(inPlay()));
        }
    }

    @Test
    public void z_exitStopsTheSoundInPlay() throws Exception {
        Sound first;
        Sound second;
        synchronized (Board.lock) {
            Board.setSoundOn(true, header());
            BoardLogic.playSound((byte) 0, false, header());
            first = inPlay();
            BoardLogic.playSound((byte) 1, false, header());
            second = inPlay();
            assertEquals(RELEASED, state(first));
            assertEquals(PLAYING, state(second));
            // The load has picked the first store (the holder's value 0 is 1): exit saves in it.
            BoardLogic.setValue(0, 1, (Node) BoardLogic.current().slots[10]);
            Board.exit(midlet);
        }
        assertEquals(STOPPED, state(second));
        RecordStore.openRecordStore("a1", false).closeRecordStore();
    }
}
