/*
 * Keeps a downloaded career file in step with a server and serves it to the game. Setup runs a
 * task through App.run that reads the stored version strings from fileversioncheck.dat. It then
 * downloads the career file only when the server version differs from the stored one or none is
 * stored. getCareerData prefers the downloaded file and falls back to the bundled asset.
 */
package com.telrilin.utils;

import cm.common.gdx.app.App;
import cm.common.gdx.app.SetupListener;
import cm.common.util.io.IOHelper;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.FileStreamProvider;
import com.telrilin.DragRacing.menus.MainMenu;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class NetworkFileManager implements SetupListener {

	/**
	 * Holds the version recorded after the last successful download. It stays empty until
	 * loadVersions finds a stored file.
	 */
	private String curCareerVersion = "";
	/**
	 * Stored alongside the career version, but nothing here changes it.
	 */
	private String curCarSettingsVersion = "";

	private static final String CareerFileName = "fcareer.bin";
	private static final String CarSettingsFileName = "fcarsettings.bin";

	/**
	 * The base URL can be overridden with the dragracing.storage.url system property.
	 */
	private static final String StoragePath = System.getProperty("dragracing.storage.url", "http://storage.example/dragracing15");
	private static final String CareerVersionPath = StoragePath + "/career.version.bin";
	private static final String CareerPath = StoragePath + "/career.bin";
	
	@Override
	public void setup()	{
		App.run(new Runnable() {
			@Override
			public void run() {
				// Versions must be loaded before the check; otherwise an unchanged career would be
				// downloaded again.
				loadVersions();		
				checkCareerFile();
			}
		});
	}
	
	
	private void checkCareerFile() { 		
		// Null means the version could not be fetched or was empty, so the stored file stays as it
		// is.
		String serverVersion = getServerVersion(CareerVersionPath);
		if (serverVersion == null)
			return;

		boolean changedVerion = true;		
		// The download is skipped only when a non-empty stored version equals the server string
		// exactly. For example, a trailing newline on one side counts as a change.
		if (curCareerVersion!=null && !curCareerVersion.equals("") && serverVersion.equals(curCareerVersion)) {
			changedVerion = false;
		}
		
		if (changedVerion) {
			byte[] fileArray = getFileFromServer(CareerPath);
			
			if (fileArray == null)
				return;
			
			// The version is recorded only after the file is written, so a failed save is retried
			// on the next setup.
			if (!SaveFile(fileArray, CareerFileName))
				return;
			
			curCareerVersion = serverVersion;
			saveVersions();			
		}
	}	

	private String getServerVersion(String path) {
		try {
			byte[] byteArrray = getFileFromServer(path);
			if (byteArrray != null && byteArrray.length > 0) {
				return new String(byteArrray);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Reads the whole response into memory one byte at a time. Any failure returns null, never
	 * partial data.
	 */
	private byte[] getFileFromServer(String filePath)  {
		InputStream in = null;
		BufferedInputStream buf = null;

		byte[] byteArray = null;
		
		ByteArrayOutputStream out = null;
		try {
			URL url = new URL(filePath);
			URLConnection conn = url.openConnection();
			in = conn.getInputStream();
			buf = new BufferedInputStream(in);
			
			out = new ByteArrayOutputStream();
			
			int oneByte;
			while ((oneByte = buf.read()) != -1) {
				out.write((byte) oneByte);
			}
			byteArray = out.toByteArray();
		} catch (Exception e) {
		} finally {
			try {
				if (out != null)
					out.close();
				if (buf != null)
					buf.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return byteArray;
	}
	
	private void saveVersions()	{
		// Writes both versions as modified-UTF strings, career first, which is the order
		// loadVersions reads them back.
		ByteArrayOutputStream bStream = new ByteArrayOutputStream(2048);
		DataOutputStream st = new DataOutputStream(bStream);

		try {
			st.writeUTF(curCareerVersion);
			st.writeUTF(curCarSettingsVersion);
			
			bStream.close();
			byte[] outputArrray = bStream.toByteArray();

			FileOutputStream fs = App.get(FileStreamProvider.class).openFileOutput("fileversioncheck.dat");
			try {
				fs.write(outputArrray, 0, outputArrray.length);
			} finally {
				fs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void loadVersions()	{
		try {
			FileInputStream fs = App.get(FileStreamProvider.class).openFileInput("fileversioncheck.dat");
			
			byte[] inputArrray;
			try {
				inputArrray = new byte[fs.available()];
				fs.read(inputArrray);
			} finally {
				fs.close();
			}
			
			ByteArrayInputStream bStream = new ByteArrayInputStream(inputArrray);			
			DataInputStream stream = new DataInputStream(bStream);
			
			curCareerVersion = stream.readUTF();
			curCarSettingsVersion = stream.readUTF(); 
				
			stream.close();			
			bStream.close();
			
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
			
	/**
	 * Returns false when the file could not be written whole.
	 */
	public boolean SaveFile(byte[] array, String filename)	{
		FileOutputStream fs;
		
		try {
			fs = App.get(FileStreamProvider.class).openFileOutput(filename);
		    DataOutputStream stream = new DataOutputStream(fs);
		    
		    try {
		    	// Returns true only if every byte write and both closes succeed.
		    	for (int i=0; i<array.length; i++)	{
		    		stream.write(array[i]);
		    	}
		    } finally {
		    	stream.close();
		    	fs.close();
		    }
		    return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return false;
	}

	public byte[] LoadFile(String filename)	{
		byte[] result = null;
		
		FileInputStream fs;
		
		try {
			fs = App.get(FileStreamProvider.class).openFileInput(filename);

		    DataInputStream stream = new DataInputStream(fs);
		    
		    int dataByte = 0;
		    ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
		    try {
				// A missing file returns null without a trace; other errors print one.
				while ( (dataByte = stream.read()) != -1)	{
					arrayStream.write((byte)dataByte);
				}
	    
		    	result = arrayStream.toByteArray();
		    } finally {
		    	stream.close();
		    	fs.close();
		    }
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		return result;
	}
	
	public byte[] getCareerData() {
		System.out.println("TEST_CAREER getCareerData");
		byte[] bytes = LoadFile(CareerFileName);
		if (bytes != null) {
			return bytes;
		} else {
			// if non-downloaded file
			try {
				// The asset name comes from a string resource. On an IOException, the trace is
				// printed and whatever bytes holds is returned.
				String fileName = MainMenu.instance.getString(R.string.careerBinFileName);
				InputStream in = App.get(FileStreamProvider.class).getAssetsStream(fileName);			
		        bytes = new byte[in.available()];
		        new DataInputStream(in).readFully(bytes);
		        IOHelper.safeClose(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
	        return bytes;
		}
	}	
}
