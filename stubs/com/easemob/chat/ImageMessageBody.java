// Stand-in for the IM client library (2.x): the body of an image message. With no file
// server, the thumbnail is the image file itself.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
	public ImageMessageBody(File file) {
		super(file);
	}

	public String getThumbnailUrl() {
		return localUrl;
	}
}
