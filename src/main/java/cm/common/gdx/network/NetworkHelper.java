/*
 * Caches downloaded files under a local downloads folder, fetching each URL only when needed.
 */
package cm.common.gdx.network;

import cm.common.util.io.IOHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class NetworkHelper {

    public static final String DOWNLOADS_PREFIX = "downloads/";
    
    public static FileHandle loadFile(String fileName, String url) {
    	return loadFile(fileName, url, false);
    }
    
    public static FileHandle loadFile(String fileName, String url, boolean forceDownload) {
    	FileHandle fileHandle = Gdx.files.local(DOWNLOADS_PREFIX + fileName);
    	// A cached copy is reused unless forced; for example, loadFile("a.png", url) downloads
    	// only on the first call, and later calls return the same local handle.
    	if (forceDownload || !fileHandle.exists()) {
    		fileHandle.write(IOHelper.getUrlStream(url), false);
    	}
    	return fileHandle;
    }

}
