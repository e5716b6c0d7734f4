/*
 * Opens app-private files for reading or writing through the main menu's application context, so
 * MainMenu.instance must be set first. A name containing a slash is split into a private directory
 * and a file inside it. A plain name goes to the app's files directory. On a missing file, both
 * methods print the stack trace and return null.
 */
package com.telrilin.utils;

import android.content.Context;

import com.telrilin.DragRacing.menus.MainMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileUtils {

  public static FileInputStream loadDataFile(final String filename) {
    Context mContext = MainMenu.instance.getApplicationContext();
    try {
      String[] elements = filename.split("/");
      FileInputStream innerStream = null;
      // Only the first two parts are used: "saves/a/b" opens "a" in directory "saves" and ignores
      // "b".
      if (elements.length > 1) {
        File path = mContext.getDir(elements[0], mContext.MODE_PRIVATE);
        File file = new File(path.getPath() + "/" + elements[1]);
        innerStream = new FileInputStream(file);
      } else {
        innerStream = mContext.openFileInput(filename);
      }
      return innerStream;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static FileOutputStream saveDataFile(final String filename) {
    Context mContext = MainMenu.instance.getApplicationContext();
    try {
      String[] elements = filename.split("/");
      FileOutputStream stream = null;
      if (elements.length > 1) {
        File path = mContext.getDir(elements[0], mContext.MODE_PRIVATE);
        File file = new File(path.getPath() + "/" + elements[1]);
        stream = new FileOutputStream(file);
      } else {
        stream = mContext.openFileOutput(filename, mContext.MODE_PRIVATE);
      }

      return stream;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

}
