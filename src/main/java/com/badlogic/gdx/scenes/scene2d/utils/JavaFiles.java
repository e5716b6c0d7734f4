/*
 * Implements the libGDX Files interface with JavaFileHandle for every file type. External paths
 * resolve under the user's home directory, and both storage kinds are always reported as
 * available. JavaFileHandle overrides navigation so that child, sibling and parent results keep
 * the subclass and the file type.
 */
package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;

public class JavaFiles implements Files {
	/**
	 * user.home plus a trailing slash; a home of /home/u gives "/home/u/".
	 */
	static public final String externalPath = System.getProperty("user.home") + "/";

	@Override
	public FileHandle getFileHandle(String fileName, FileType type) {
		return new JavaFileHandle(fileName, type);
	}

	@Override
	public FileHandle classpath(String path) {
		return new JavaFileHandle(path, FileType.Classpath);
	}

	@Override
	public FileHandle internal(String path) {
		return new JavaFileHandle(path, FileType.Internal);
	}

	@Override
	public FileHandle external(String path) {
		return new JavaFileHandle(path, FileType.External);
	}

	@Override
	public FileHandle absolute(String path) {
		return new JavaFileHandle(path, FileType.Absolute);
	}

	@Override
	public FileHandle local(String path) {
		return new JavaFileHandle(path, FileType.Local);
	}

	@Override
	public String getExternalStoragePath() {
		return externalPath;
	}

	@Override
	public String getLocalStoragePath() {
		return "";
	}

	@Override
	public boolean isExternalStorageAvailable() {
		return true;
	}

	@Override
	public boolean isLocalStorageAvailable() {
		return true;
	}

	public static final class JavaFileHandle extends FileHandle {
		public JavaFileHandle(String fileName, FileType type) {
			super(fileName, type);
		}

		public JavaFileHandle(File file, FileType type) {
			super(file, type);
		}

		public FileHandle child (String name) {
			// For an empty path the child is just name, which avoids a leading separator.
			if (file.getPath().length() == 0) return new JavaFileHandle(new File(name), type);
			return new JavaFileHandle(new File(file, name), type);
		}

		public FileHandle sibling (String name) {
			if (file.getPath().length() == 0) throw new GdxRuntimeException("Cannot get the sibling of the root.");
			return new JavaFileHandle(new File(file.getParent(), name), type);
		}

		public FileHandle parent () {
			File parent = file.getParentFile();
			// getParentFile() is null for a single-segment path, so "a.txt" gets "/" as its parent
			// when Absolute and "" for any other type.
			if (parent == null) {
				if (type == FileType.Absolute)
					parent = new File("/");
				else
					parent = new File("");
			}
			return new JavaFileHandle(parent, type);
		}

		public File file () {
			// Only External paths are rebased: "saves/x" becomes externalPath + "saves/x". Other
			// types return the stored file as is.
			if (type == FileType.External) return new File(externalPath, file.getPath());
			return file;
		}
	}
}
