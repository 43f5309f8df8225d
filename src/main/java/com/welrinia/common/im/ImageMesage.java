/*
 * Mutable holder whose path stays null until setFilePath is called.
 */
package com.welrinia.common.im;

/**
 * 图片消息：图片路径（本地文件或缩略图地址）
 */
public class ImageMesage {
	private String filePath;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
