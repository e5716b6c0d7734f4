package cm.common.serialize;

/**
 * Abstract serialization helper with file support.
 */
public abstract class FileSerializeHelper extends SerializeHelper {

	/**
	 * The name exactly as passed to setFileName; subclasses may resolve it to a file.
	 */
	protected String fileName;

	/**
	 * Set the file name. This method does not create a file.
	 * 
	 * @param file
	 */
	public void setFileName(String file) {
		this.fileName = file;
	}
	
	/**
	 * @see cm.common.serialize.SerializeHelper#getFileName()
	 */
	@Override
	public final String getFileName() {
		// Final, so a subclass cannot report a name other than the one given to setFileName.
		return fileName;
	}
	
	/**
	 * Delete the file associated with this helper.
	 * 
	 * @return true if a file is deleted.
	 */
	@Override
	public abstract boolean delete();

	/**
	 * 
	 * return true if file is up to date; false if file does not
	 * exist, not up to date, or simply cannot determine
	 */
	@Deprecated
	public abstract boolean isSaveUpToDate();

	/**
	 * Read the file associated with this helper.
	 * 
	 * @return true if file is read without any exception.
	 */
	@Override
	public abstract boolean load();
	
	/**
	 * 
	 * @return file's byte content
	 */
	public abstract byte[] readFully();

	/**
	 * Save to the file associated with this helper.
	 */
	@Override
	public abstract void save();
	
}
