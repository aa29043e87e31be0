import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saving and loading a game in MicroEmulator's in-memory record store. The root's kind-11 holder
 * (slot 10) keeps the store a save goes to in its slot 1: a kind-137 store with a 7-byte settings
 * buffer (child 0) and a 1268-byte city buffer (child 1). A store's values: 1 its stage, 2 its
 * outcome (1 no store, 2 rejected, 3 done), 3 the version, 4 the save counter.
 */
public class SaveLoadTest {
    private static Node root;
    private static Node store;
    private static String name;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        root = BoardLogic.current();
        store = (Node) ((Node) root.slots[10]).slots[1];
        name = BoardLogic.bytesToString((Node) store.slots[4]);
    }

    @Before
    public void deleteStore() {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception absent) {
        }
    }

    private static Node buffer(int index) {
        return ((Node[]) store.slots[2])[index];
    }

    /** Starts a load of the store as the root's load does for each store, in one tick. */
    private static void load() {
        BoardLogic.resetValues(store);
        BoardLogic.setValue(1, 1, store);
        BoardLogic.setValue(2, 4, store);
        BoardLogic.tick(0, 0, (Node) store.slots[1]);
    }

    private static void save() {
        BoardLogic.setValue(1, 2, store);
        BoardLogic.tick(0, 0, (Node) store.slots[1]);
    }

    @Test
    public void savedCityAndSettingsComeBack() {
        synchronized (Board.lock) {
            Node scene = BoardLogic.getScene(root);
            Node header = Board.getHeaderBlock(root);
            Node settings = BoardLogic.getPanel(root);
            Node catalog = (Node) scene.slots[0];
            Object[] kept = scene.slots.clone();
            Object[] keptRoot = root.slots.clone();
            Object[] keptCatalog = catalog.slots.clone();
            short keptMode = scene.mode;
            boolean sound = BoardLogic.isActive(header);
            boolean vibration = BoardLogic.isVibrationOn(header);
            try {
                // A loaded scene: catalog, map and a fresh city, each with its parts loaded.
                Node loaded = new Node(114);
                loaded.flag = 6;
                catalog.slots[4] = loaded;
                catalog.slots[3] = new Node(31, loaded);
                Node map = new Node(catalog, true, 167);
                map.slots[8] = loaded;
                Node city = new Node(scene, true, 18);
                ((Node) city.slots[1]).slots[3] = loaded;
                scene.slots[1] = map;
                scene.slots[2] = city;
                scene.mode = 4;
                BoardLogic.setValue(0, 123456, city);
                BoardLogic.setValue(1, 4321, (Node) city.slots[5]);
                Board.setSoundOn(!sound, settings);
                Board.setVibrationOn(!vibration, settings);
                // The load has picked this store (the holder's value 0 is 1).
                BoardLogic.setValue(0, 1, (Node) root.slots[10]);
                Board.handleCommand(-99, (Node) root.slots[14]);
                assertEquals(3, BoardLogic.getValue(2, store));
                assertEquals(0, BoardLogic.getValue(1, store));

                Board.setSoundOn(sound, settings);
                Board.setVibrationOn(vibration, settings);
                // The start's load round (tick 122 at stage 2, here on a fresh task and screen
                // context) loads both stores, saves the one without a record, and reads the
                // settings of the newer one, this store, back.
                root.slots[11] = new Node(68);
                root.slots[14] = new Node(12);
                Board.setValue(2, (Node) root.slots[11]);
                BoardLogic.setValue(0, 3, (Node) root.slots[10]);
                BoardLogic.tick(0, 0, root);
                BoardLogic.tick(0, 0, root);
                assertSame(store, ((Node) root.slots[10]).slots[1]);
                assertEquals(!sound, BoardLogic.isActive(header));
                assertEquals(!vibration, BoardLogic.isVibrationOn(header));
                // Stage 3 then opens the first screens (-105), the sound question on top.
                assertEquals(76, BoardLogic.peekTop((Node) ((Node) root.slots[14]).slots[1]).kind);
                Board.createLayout(scene);
                Node back = (Node) scene.slots[2];
                assertEquals(123456, BoardLogic.getValue(0, back));
                assertEquals(4321, BoardLogic.getValue(1, (Node) back.slots[5]));
            } finally {
                System.arraycopy(kept, 0, scene.slots, 0, kept.length);
                System.arraycopy(keptRoot, 0, root.slots, 0, keptRoot.length);
                // Stage 3 took the root off the tick list.
                ((Vector) ((Node) root.slots[8]).slots[1]).setElementAt(root, 0);
                System.arraycopy(keptCatalog, 0, catalog.slots, 0, keptCatalog.length);
                scene.mode = keptMode;
                Board.setSoundOn(sound, settings);
                Board.setVibrationOn(vibration, settings);
            }
        }
    }

    @Test
    public void nothingChangedWritesNoRecord() throws Exception {
        synchronized (Board.lock) {
            BoardLogic.setValue(0, 1, (Node) root.slots[10]);
            buffer(0).flag = 0;
            buffer(1).flag = 0;
            BoardLogic.getPanel(root).flag = 0;
            Board.refreshWorker(root);
            assertEquals(3, BoardLogic.getValue(2, store));
        }
        try {
            RecordStore.openRecordStore(name, false).closeRecordStore();
            fail("a save with nothing changed wrote a record store");
        } catch (javax.microedition.rms.RecordStoreNotFoundException expected) {
        }
    }

    @Test
    public void damagedRecordOrOtherVersionIsRejectedAndBuffersReset() {
        synchronized (Board.lock) {
            int version = BoardLogic.getValue(3, store);
            save();
            byte[] record = BoardLogic.store((Node) store.slots[4], null, 0, false);
            record[record.length - 1]++;
            BoardLogic.store((Node) store.slots[4], record, -1, true);
            assertRejected();
            BoardLogic.setValue(3, version + 1, store);
            save();
            BoardLogic.setValue(3, version, store);
            assertRejected();
        }
    }

    private static void assertRejected() {
        Node city = buffer(1);
        ((byte[]) city.slots[1])[0] = 9;
        city.mode = 1;
        BoardLogic.setValue(1, 1, store);
        BoardLogic.setValue(2, 4, store);
        BoardLogic.tick(0, 0, (Node) store.slots[1]);
        assertEquals(2, BoardLogic.getValue(2, store));
        assertEquals(0, ((byte[]) city.slots[1])[0]);
        assertFalse(Board.hasExtra(city));
    }

    @Test
    public void storeWithoutRecordOrNoStoreEndsTheLoad() throws Exception {
        synchronized (Board.lock) {
            load();
            assertEquals(1, BoardLogic.getValue(2, store));
            RecordStore.openRecordStore(name, true).closeRecordStore();
            load();
            assertEquals(2, BoardLogic.getValue(2, store));
            assertEquals(0, BoardLogic.getValue(1, store));
        }
    }
}
