package cm.common.gdx.api.localization;

import static org.junit.Assert.assertEquals;

import cm.common.gdx.GdxFakes;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocaleApiTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final LocaleApi localeApi = new LocaleApi();

	@Before
	public void setUp() throws IOException {
		File translation = folder.newFolder("translation");
		writeTable(new File(translation, "locale-EN.bin"), "Start", "Garage");
		writeTable(new File(translation, "locale-RU.bin"), "Старт", "Гараж");
		GdxFakes.install(0.1f, folder.getRoot());
		System.setProperty("valid.locales", "EN,EN;RU,RU,RU_RU,RU_UA");
	}

	@After
	public void tearDown() {
		localeApi.dispose();
		System.clearProperty("valid.locales");
		System.clearProperty("localeCode");
		System.clearProperty("localeFullCode");
		GdxFakes.uninstall();
	}

	/** the table format the game ships: a short count, then the strings */
	private static void writeTable(File file, String... strings) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeShort(strings.length);
			for (String s : strings) {
				out.writeUTF(s);
			}
		} finally {
			out.close();
		}
	}

	@Test
	public void deviceFullLocaleSelectsItsTable() {
		System.setProperty("localeCode", "UK");
		System.setProperty("localeFullCode", "RU_UA");
		localeApi.create();

		assertEquals("RU", LocaleApi.getLanguage());
		assertEquals("Гараж", LocaleApi.get((short) 1));
	}

	@Test
	public void unknownLocaleFallsBackToTheFirstTable() {
		System.setProperty("localeCode", "DE");
		System.setProperty("localeFullCode", "DE_DE");
		localeApi.create();

		assertEquals("EN", LocaleApi.getLanguage());
		assertEquals("START", LocaleApi.getUpperCase((short) 0));
	}
}
