package com.galnoria.freeringtone.model;

import java.io.Serializable;

public class SongInfo implements Serializable {
	private int audioResource;
	private String fileName;
	private String name;

	// The progress and the two play flags are not kept: the adapter tracks the row now playing.
	public SongInfo(int audioResource, String fileName, int progress, boolean isPlay, boolean isPause, String name) {
		this.audioResource = audioResource;
		this.fileName = fileName;
		this.name = name;
	}

	public int getAudioResource() {
		return audioResource;
	}

	public String getFileName() {
		return fileName;
	}

	public String getName() {
		return name;
	}
}
