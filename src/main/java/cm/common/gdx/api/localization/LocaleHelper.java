/*
 * Build-time tool and runtime reader for the translation spreadsheet. main reads sheet 0 and turns
 * column 0 into short constants of a generated Lang interface. It then writes one binary file per
 * locale mapping from columns 1 onward, filling empty cells from column 1. readBinData reads those
 * files back, and readXlsData reads the spreadsheet directly. Both readers return arrays with the
 * same row indexing, so the generated constants index either one.
 */
package cm.common.gdx.api.localization;

import cm.common.util.io.IOHelper;
import cm.common.util.lang.StringHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.sun.codemodel.JCodeModel;
import com.sun.codemodel.JDefinedClass;
import com.sun.codemodel.JDocComment;
import com.sun.codemodel.JExpr;
import com.sun.codemodel.JMod;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 
 * Reads localization strings from xls and binary files, generates the binary
 * locale files and the Lang constants interface
 * 
 */
public class LocaleHelper {

	public static String[] readXlsData(String localeMapping, int localeOrdinal, String localeXLSPath){
		HSSFWorkbook wb = null;
		InputStream input = null;
		try {
			wb = new HSSFWorkbook(input = Gdx.files.internal(localeXLSPath).read());
			String[] stringsX = XLSApi.getStringsY(wb.getSheetAt(0), 1);
			// An ordinal of 0 or below falls back to column 1, which is the same column used to
			// fill gaps.
			String[] strings = XLSApi.getStringsY(wb.getSheetAt(0), localeOrdinal <= 0 ? 1 : localeOrdinal);
			replaceAbsentStrings(stringsX, strings);
			return strings;
		} catch (Exception e) {
            System.err.println("Couldnt load localization file: "+localeXLSPath);
            return null;
		} finally {
			IOHelper.safeClose(input);
		}
	}

	public static String[] readBinData(String localePath) {
		InputStream input = null;
		try {
			input = Gdx.files.internal(localePath).read();
			DataInputStream stream = IOHelper.dataStream(input);
			// The layout matches writeBinData: a 16-bit count, then that many modified UTF-8
			// strings.
			String[] strings = new String[stream.readShort()];
			for (int i = 0, e = strings.length; i < e; i++) {
				strings[i] = stream.readUTF();
			}
			return strings;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOHelper.safeClose(input);
		}
	}

	private static void writeBinData(String[] data, File file) throws IOException{
		DataOutputStream stream = null;
		try {
			stream = IOHelper.dataStream(IOHelper.bufferedOutput(file));
			// The count is stored in 16 bits, so readShort gives it back intact only for up to
			// 32767 strings.
			stream.writeShort(data.length);
			for(String str : data){
				// Null cells become "" because writeUTF cannot take null.
				if(str == null) str = "";
				stream.writeUTF(str);
			}
		} finally {
			IOHelper.safeClose(stream);
		}
	}
	
	private static void generateConstants(String destination, String[] stringsX){
		destination = new FileHandle(destination).path();
        try {
            JCodeModel codeModel = new JCodeModel();
            // The package comes from the path after src/main/java, so
            // "app/src/main/java/com/x/loc" gives package com.x.loc. Each field is named by a
            // column-0 cell and holds that cell's row index.
            JDefinedClass loc = codeModel._package(destination.substring(destination.lastIndexOf("src/main/java")+"src/main/java".length()+1).replace('/', '.'))._interface("Lang");
            JDocComment jdoc = loc.javadoc();
            jdoc.add("Generated localization descriptor class,\n" +
                     "all changes will be overwritten\n");
            jdoc.add("@author autogenerator");

            for(int i = 0; i < stringsX.length; i++){
				loc.field(JMod.NONE, short.class, stringsX[i], JExpr.lit(i));
			}
            // The source root, "app/src/main/java" in the example above, is where JCodeModel
            // writes com/x/loc/Lang.java.
            destination = destination.substring(0, destination.lastIndexOf("src/main/java")+"src/main/java".length());
            codeModel.build(new File(destination));
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public static void main(String[] args){
		// args[1] to args[3] are appended to the parent folder of args[0] with no separator added,
		// so each must begin with one.
		String path = new File(args[0]).getParent();
		final String whereToGetXLS = path + args[1];
		final String whereToPutConstants = path + args[2];
		final String whereToPutBinFiles = path + args[3];
		System.out.println("TranslationApiImpl.whereToGetXLS " + whereToGetXLS);
		System.out.println("TranslationApiImpl.whereToPutConstants " + whereToPutConstants);
		System.out.println("TranslationApiImpl.whereToPutBinFiles " + whereToPutBinFiles);
		BufferedInputStream input = null;
		HSSFWorkbook wb = null;
		try {
			System.out.println("TranslationApiImpl.valid.locales " + args[4]);
			LocaleApi.LocaleMapping[] localeMappings = LocaleApi.generateLocaleMappings(args[4]);
			wb = new HSSFWorkbook(input = IOHelper.bufferedInput(new File(whereToGetXLS)));
			
			String[] stringsX = XLSApi.getStringsY(wb.getSheetAt(0), 0);
			generateConstants(whereToPutConstants, stringsX);
			
			String[] stringsRU = XLSApi.getStringsY(wb.getSheetAt(0), 1);
			for(LocaleApi.LocaleMapping mapping : localeMappings){
				// Mappings whose file name is "null", in any letter case, get no binary file.
				if("null".equalsIgnoreCase(mapping.fileName)){
					continue;
				}
				// Example: "EN,EN;RU,RU" reads EN from column 1 into locale-EN.bin and RU from
				// column 2 into locale-RU.bin.
				String[] strings = XLSApi.getStringsY(wb.getSheetAt(0), mapping.ordinal + 1);
				replaceAbsentStrings(stringsRU, strings);
				replaceIllegalChars(mapping, strings);
				writeBinData(strings, new File(whereToPutBinFiles + File.separator + "locale-" + mapping.fileName + ".bin"));
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			IOHelper.safeClose(input);
		}
	}

	private static void replaceIllegalChars(LocaleApi.LocaleMapping mapping, String[] strings) {
		// Only Russian strings change here: Ё and ё become Е and е in every string.
		if(mapping.languageName.compareToIgnoreCase("RU") == 0){
			for(int i = 0; i < strings.length; i++){
				strings[i] = strings[i].replace('Ё', 'Е').replace('ё', 'е');
			}
		}
	}
	
	/**
	 * Both arrays come from the same sheet and have one slot per row, so index i exists in each.
	 */
	private static void replaceAbsentStrings(String[] stringsDefault, String[] strings){
		for(int i = 0; i < strings.length; i++){
			if(StringHelper.isEmpty(strings[i])){
				strings[i] = stringsDefault[i];
			}
		}
	}
}
