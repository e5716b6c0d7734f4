package cm.common.serialize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cm.common.util.impl.ArrayMap;
import cm.common.util.impl.MixedInt;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveDataRoundTripTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String saveFile() {
		return new File(folder.getRoot(), "save.bin").getAbsolutePath();
	}

	private StringKeyArrayMapStorable fill(String file) {
		StringKeyArrayMapStorable storage = new StringKeyArrayMapStorable(file, "key");
		storage.putValue("cash", 25000);
		storage.putValue("name", "Player");
		storage.putValue("respect", new MixedInt(450));
		storage.putValue("cars", new ArrayList<Object>(Arrays.asList(3, 7, 12)));
		ArrayMap<String, Integer> levels = new ArrayMap<String, Integer>(String.class, Integer.class);
		levels.put("engine", 4);
		levels.put("turbo", 2);
		storage.putValue("levels", levels);
		storage.putValue("paint", new byte[] { 1, 2, 3 });
		assertTrue(storage.isUpdatedFlag());
		storage.flush();
		return storage;
	}

	@Test
	public void savedGraphComesBackFromTheFile() {
		fill(saveFile());

		StringKeyArrayMapStorable loaded = new StringKeyArrayMapStorable(saveFile(), "key");
		loaded.load();
		assertEquals(Integer.valueOf(25000), loaded.getValue("cash", Integer.class));
		assertEquals("Player", loaded.getValue("name", String.class));
		assertEquals(450, loaded.getValue("respect", MixedInt.class).getValue());
		assertEquals(Arrays.asList(3, 7, 12), loaded.getValue("cars", ArrayList.class));
		ArrayMap<?, ?> levels = loaded.getValue("levels", ArrayMap.class);
		assertEquals(2, levels.size);
		assertEquals(4, levels.get("engine"));
		assertEquals(2, levels.get("turbo"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, loaded.getValue("paint", byte[].class));
	}

	@Test
	public void changedOrShortFileIsRefused() throws Exception {
		fill(saveFile());
		RandomAccessFile raf = new RandomAccessFile(saveFile(), "rw");
		raf.seek(5);
		int b = raf.read();
		raf.seek(5);
		raf.write(b ^ 0x55);
		raf.close();
		assertRefused();

		fill(saveFile());
		raf = new RandomAccessFile(saveFile(), "rw");
		raf.setLength(raf.length() / 2);
		raf.close();
		assertRefused();
	}

	private void assertRefused() {
		StringKeyArrayMapStorable loaded = new StringKeyArrayMapStorable(saveFile(), "key");
		try {
			loaded.load();
			fail("a damaged save must not load");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void unchangedValueDoesNotMarkTheSaveDirty() {
		StringKeyArrayMapStorable storage = fill(saveFile());
		assertFalse(storage.isUpdatedFlag());
		storage.putValue("cash", 25000);
		assertFalse(storage.isUpdatedFlag());
		storage.putValue("cash", 26000);
		assertTrue(storage.isUpdatedFlag());
	}
}
