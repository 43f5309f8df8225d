// Stand-in for the IM client library (2.x): the folders where chat images and voice files are
// kept; set up when the chat is initialised.
package com.easemob.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
	private static final PathUtil instance = new PathUtil();

	private File imagePath;
	private File voicePath;

	private PathUtil() {
	}

	public static PathUtil getInstance() {
		return instance;
	}

	public void initDirs(Context context) {
		File root = context.getFilesDir();
		imagePath = new File(root, "image");
		voicePath = new File(root, "voice");
		imagePath.mkdirs();
		voicePath.mkdirs();
	}

	public File getImagePath() {
		return imagePath;
	}

	File getVoicePath() {
		return voicePath;
	}
}
