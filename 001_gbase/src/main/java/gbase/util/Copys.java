/*
 * Copies and deletes directory trees by walking listFiles recursively. copys creates the target
 * directory, mirrors each subdirectory beneath it and hands each regular file to copy, which
 * streams the bytes through an 8 KB buffer. delFolder empties each subdirectory first, so the
 * folder is empty when it is deleted itself.
 */
package gbase.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件和目录的复制、删除
 */
public class Copys {

	/**
	 * 复制整个目录（含子目录）
	 */
	public void copys(String srcDir, String destDir) throws IOException {
		File src = new File(srcDir);
		new File(destDir).mkdirs();
		File[] files = src.listFiles();
		// listFiles gives null when the source is not a readable directory, so nothing is copied,
		// though the target directory has already been made.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			String destPath = destDir + "/" + files[i].getName();
			if (files[i].isDirectory()) {
				copys(files[i].getPath(), destPath);
			} else {
				copy(files[i].getPath(), destPath);
			}
		}
	}

	/**
	 * 复制一个文件，目标目录不存在时先建立
	 */
	public void copy(String srcFile, String destFile) throws IOException {
		File dest = new File(destFile);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		InputStream in = new FileInputStream(srcFile);
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * 删除整个目录（含其中的文件和子目录）
	 */
	public static void delFolder(String folderPath) {
		File folder = new File(folderPath);
		File[] files = folder.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					delFolder(files[i].getPath());
				} else {
					files[i].delete();
				}
			}
		}
		folder.delete();
	}
}
