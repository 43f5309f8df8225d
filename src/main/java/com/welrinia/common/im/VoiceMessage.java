/*
 * Mutable holder for a recorded clip. lenght counts whole seconds and is what the minutes:seconds
 * text is built from.
 */
package com.welrinia.common.im;

/**
 * 语音消息：录音文件和时长（秒）
 */
public class VoiceMessage {
	private String filePath;//录音文件路径
	private String fileName;//录音文件名
	private int lenght;//时长，秒

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getLenght() {
		return lenght;
	}

	public void setLenght(int lenght) {
		this.lenght = lenght;
	}

	/**
	 * 时长显示为 分:秒，例如 65 秒为 1:05
	 */
	public String getLenthForTimeFomat() {
		// Integer division gives the minutes and the remainder gives the seconds, padded to two
		// digits. So 5 gives 0:05 and 600 gives 10:00.
		return String.format("%d:%02d", lenght / 60, lenght % 60);
	}
}
