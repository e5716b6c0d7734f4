package cm.common.gdx.api.localization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import cm.common.gdx.GdxFakes;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LocaleHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		GdxFakes.uninstall();
	}

	@Test
	public void spreadsheetGivesTheLangConstantsAndATablePerLocale() throws Exception {
		// keys, column 1 (EN and the fallback), RU with a blank cell
		String[][] rows = {{"START", "Start", "Старт"}, {"GARAGE", "Garage", null}, {"MORE", "More", "Ещё"}};
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		for (int y = 0; y < rows.length; y++) {
			HSSFRow row = sheet.createRow(y);
			for (int x = 0; x < rows[y].length; x++) {
				if (rows[y][x] == null) {
					row.createCell(x);
				} else {
					row.createCell(x).setCellValue(rows[y][x]);
				}
			}
		}
		FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "translation.xls"));
		wb.write(out);
		out.close();
		folder.newFolder("src", "main", "java");
		folder.newFolder("translation");

		LocaleHelper.main(new String[] {new File(folder.getRoot(), "build.xml").getPath(), "/translation.xls",
				"/src/main/java/com/example/lang", "/translation", "EN,EN;RU,RU,RU_RU"});

		String lang = new String(Files.readAllBytes(new File(folder.getRoot(), "src/main/java/com/example/lang/Lang.java").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(lang, lang.contains("package com.example.lang;"));
		assertTrue(lang, lang.contains("short START = 0;") && lang.contains("short GARAGE = 1;") && lang.contains("short MORE = 2;"));
		GdxFakes.install(0.1f, folder.getRoot());
		assertArrayEquals(new String[] {"Start", "Garage", "More"}, LocaleHelper.readBinData("translation/locale-EN.bin"));
		assertArrayEquals(new String[] {"Старт", "Garage", "Еще"}, LocaleHelper.readBinData("translation/locale-RU.bin"));
	}
}
