// Stand-in for the IM client library (2.x): a body that carries a local file (image, voice).
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
	protected String localUrl;

	FileMessageBody(File file) {
		localUrl = file.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}
}
