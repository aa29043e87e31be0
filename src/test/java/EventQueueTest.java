/*
 * Checks how Board.queueEvent fills a fresh midlet's eventQueue, where each long entry holds the
 * event type in its high 32 bits and the key code in its low 32, and queueSize counts the entries.
 * Each test builds its own midlet, so no emulator runs and the queue starts empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules by which Board.queueEvent takes input for the game loop. */
public class EventQueueTest {
    private static final int PRESS = 0;
    private static final int RELEASE = 1;
    private static final int PAUSE = 2;
    private static final int RESUME = 4;

    private simcitysocieties midlet;

    @Before
    public void create() {
        midlet = new simcitysocieties();
    }

    /**
     * The shift drops the low 32 bits that hold the key code, leaving only the type.
     */
    private int typeAt(int index) {
        return (int) (midlet.eventQueue[index] >> 32);
    }

    @Test
    public void keysStopAtFiveWhilePauseAndResumeHaveRoomUpToEight() {
        // Seven presses with codes 48 to 54: only five are kept, yet RESUME still fits as the
        // sixth.
        for (int i = 0; i < 7; i++) {
            Board.queueEvent(48 + i, PRESS, midlet);
        }
        assertEquals(5, midlet.queueSize);
        Board.queueEvent(-1, RESUME, midlet);
        assertEquals(6, midlet.queueSize);
        assertEquals(RESUME, typeAt(5));
    }

    @Test
    public void aNegativeKeyCodeKeepsItsTypeInTheHighBits() {
        Board.queueEvent(-5, RELEASE, midlet);
        assertEquals(RELEASE, typeAt(0));
        // The cast keeps only the low 32 bits, so the code reads back as -5 again.
        assertEquals(-5, (int) midlet.eventQueue[0]);
    }

    @Test
    public void pauseEmptiesTheQueueAndOnlyResumeIsTakenWhilePaused() {
        Board.queueEvent(50, PRESS, midlet);
        Board.queueEvent(-1, PAUSE, midlet);
        assertTrue(midlet.paused);
        assertEquals(1, midlet.queueSize);
        assertEquals(PAUSE, typeAt(0));
        Board.queueEvent(50, PRESS, midlet);
        assertEquals(1, midlet.queueSize);
        Board.queueEvent(-1, RESUME, midlet);
        assertEquals(2, midlet.queueSize);
    }

    @Test
    public void eventsAfterAPendingResumeAreDropped() {
        Board.queueEvent(-1, RESUME, midlet);
        Board.queueEvent(50, PRESS, midlet);
        Board.queueEvent(-1, RESUME, midlet);
        assertEquals(1, midlet.queueSize);
    }

    @Test
    public void theFirstReleaseAfterAPauseRequestIsDroppedUnlessAPressCameLast() {
        // The flag is set directly, with no PAUSE queued, so only the release rule is tested.
        midlet.pauseRequested = true;
        Board.queueEvent(50, RELEASE, midlet);
        assertEquals(0, midlet.queueSize);
        Board.queueEvent(50, RELEASE, midlet);
        assertEquals(1, midlet.queueSize);

        // A new midlet makes the second case start from an empty queue.
        create();
        midlet.pendingId = PRESS;
        midlet.pauseRequested = true;
        Board.queueEvent(50, RELEASE, midlet);
        assertEquals(1, midlet.queueSize);
    }
}
