/*
 * File-backed serialize helper: setFileName resolves the name to a File through IOHelper, and
 * load, save, delete, readFully and isSaveUpToDate all act on that File using the SerializeHelper
 * base methods. IOExceptions from load and save are swallowed, printed only when enableStackTrace
 * is set.
 */
package cm.common.serialize;

import cm.common.util.io.IOHelper;

import java.io.File;
import java.io.IOException;

/**
 * File serialization helper.
 */
public class FileSerilizeHelperImpl extends FileSerializeHelper {
	
	/**
	 * Static, so it switches stack-trace printing for every instance at once.
	 */
	public static boolean enableStackTrace = false;
	
	private File file;

	public FileSerilizeHelperImpl() {
	}

	public FileSerilizeHelperImpl(String file, String cryptKey) {
		this.setFileName(file);
		this.setCryptKey(cryptKey);
	}
	
	@Override
	public void setFileName(String file) {
		super.setFileName(file);
		// The default constructor leaves file unset, so setFileName must run before load, save or
		// delete.
		this.file = IOHelper.getFile(file);
	}
	
	@Override
	public boolean load() {
		try {
			super.load(IOHelper.bufferedInput(file));
			return true;
		} catch (IOException e) {
			if (enableStackTrace) {
				e.printStackTrace();
			}
		}
		// Reached only after an IOException, so callers see failure only through this return
		// value.
		return false;
	}

	@Override
	public boolean delete() {
		// A missing file yields false instead of attempting a delete.
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	@Override
	public void save() {
		try {
			super.save(IOHelper.bufferedOutput(file));
		} catch (IOException e) {
			if (enableStackTrace) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isSaveUpToDate() {
		return super.isSaveUpToDate(file);
	}
	
	/* (non-Javadoc)
	 * @see cm.common.serialize.FileSerializeHelper#readFully()
	 */
	@Override
	public byte[] readFully() {
		return super.readFully(file);
	}

}
