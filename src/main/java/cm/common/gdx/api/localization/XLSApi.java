/*
 * Thin Apache POI helpers for the first sheet of an .xls workbook. They read a column or row as
 * strings, load a workbook from a path or a stream, and write strings into cells before saving the
 * whole file back. Reads turn missing rows and cells into "" so callers get one slot per position.
 * Writes create rows and cells as needed.
 */
package cm.common.gdx.api.localization;

import cm.common.util.io.IOHelper;
import cm.common.util.lang.LangHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class XLSApi {

	public static String[] getStringsY(HSSFSheet sheet, int column){
		// Rows run from 0 through getLastRowNum, so the array length equals the sheet's row count,
		// including empty rows in between.
		int lastRow = sheet.getLastRowNum() + 1;
		String[] strings = new String[lastRow];
		for(short row = 0; row < lastRow; row++){
			strings[row] = getString(sheet, column, row);
		}
		return strings;
	}
	
	public static String[] getStringsX(HSSFSheet sheet, int y){
		int lastCell = sheet.getRow(y).getLastCellNum() + 1;
		String[] strings = new String[lastCell];
		for(short column = 0; column < lastCell; column++){
			strings[column] = getString(sheet, column, y);
		}
		return strings;
	}
	
	public static String getString(HSSFSheet sheet, int x, int y){
		HSSFRow row = sheet.getRow(y);
		if(row != null){
			HSSFCell cell = row.getCell((short)x);
			if(cell != null){
				int type = cell.getCellType();
				if(type == HSSFCell.CELL_TYPE_BLANK){
					return "";
				}else if(type == HSSFCell.CELL_TYPE_NUMERIC){
					// Numbers are cut to int, so 3.7 becomes "3".
					return String.valueOf((int)cell.getNumericCellValue());
				}else if(type == HSSFCell.CELL_TYPE_STRING){
					String value = cell.getStringCellValue();
					// Turns a literal backslash-n typed in a cell into a real line break.
					return value == null ? null : value.replace("\\n", "\n");
				}else{
					// Formula, boolean and other cell types are passed to LangHelper.throwRuntime.
					LangHelper.throwRuntime("Not implemented for type "+cell.getCellType() + " x = "+x+" y = "+y);
				}
			}
		}
		return "";
	}

	public static HSSFWorkbook readXLS(final String xlsPath) throws IOException{
		// A missing file yields an empty workbook, which lets store create a new file.
		if(!new File(xlsPath).exists()){
			return new HSSFWorkbook();
		}
		FileInputStream in = new FileInputStream(xlsPath);
		try {
			return readXLS(in);
		} finally {
			IOHelper.safeClose(in);
		}
	}
	
	public static HSSFWorkbook readXLS(final InputStream stream) throws IOException{
		POIFSFileSystem fs = new POIFSFileSystem(stream);
		HSSFWorkbook wb = new HSSFWorkbook(fs);
		// Closes the caller's stream once the workbook has been built.
		IOHelper.safeClose(stream);
		return wb;
	}
	
	public static void store(String xlsPath, List<String> strings, int column){
		try {
			HSSFWorkbook wb = readXLS(xlsPath);
			short row = 0;
			// Uses sheet 0, and creates one named FirstSheet when the workbook is new.
			HSSFSheet sheet = wb.getNumberOfSheets() > 0 ? wb.getSheetAt(0) : null;
			if(sheet == null){
				sheet = wb.createSheet("FirstSheet");
			}
			for(String string : strings){
				HSSFRow hRow = sheet.getRow(row);
				if(hRow == null){
					hRow = sheet.createRow(row);
				}
				HSSFCell cell = hRow.getCell((short)column);
				if(cell == null){
					cell = hRow.createCell((short)column);
				}
				// Strings go down the column from row 0, one per row, overwriting existing cells;
				// rows past the end of the list keep their values.
				cell.setCellValue(string);
				row++;
			}
			store(xlsPath, wb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void store(String xlsPath, HSSFWorkbook wb) {
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(xlsPath);
			wb.write(fileOut);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fileOut != null){
				IOHelper.safeClose(fileOut);
			}
		}
	}

	public static void setData(HSSFSheet sheet, int startRow, int startColumn, String[] data) {
		// sRow keeps the start row so that data[row - sRow] runs from index 0. For example,
		// startRow 5 with three values fills rows 5 to 7.
		for(int row = startRow, sRow = row, e = data.length + row; row < e; row++){
			writeString(sheet, startColumn, row, data[row - sRow]);
		}
	}

	public static void writeStringX(HSSFSheet sheet, int startColumn, int startRow, Object... data) {
		for(int column = startColumn, sColumn = column, e = data.length + column; column < e; column++){
			writeString(sheet, column, startRow, data[column - sColumn]);
		}
	}

	private static void writeString(HSSFSheet sheet, int column, int row, Object value) {
		HSSFRow hRow = sheet.getRow(row);
		if(hRow == null){
			hRow = sheet.createRow(row);
		}
		HSSFCell hCell = hRow.getCell((short)column);
		if(hCell == null){
			hCell = hRow.createCell((short)column);
		}
		// String.valueOf turns null into the text "null".
		hCell.setCellValue(String.valueOf(value));
	}
}
