/*
 * Holds gameName, gameContent and gameImgUrl strings plus a selection flag; only the flag has a
 * default value.
 */
package com.lornelia.cloudpcsdk.cloudpc.bean;

public class GameInfo {
	private String gameName;
	private String gameContent;
	private String gameImgUrl;
	/** 是否被选择了 */
	private boolean LIsChecked = false;

	public String getGameContent() {
		return gameContent;
	}

	public String getGameImgUrl() {
		return gameImgUrl;
	}

	public String getGameName() {
		return gameName;
	}

	/**
	 * Returns false for a new GameInfo, since the field starts false, until setLIsChecked(true) is
	 * called; the accessors keep the field's own LIsChecked spelling.
	 */
	public boolean isLIsChecked() {
		return LIsChecked;
	}

	public void setGameContent(String gameContent) {
		this.gameContent = gameContent;
	}

	public void setGameImgUrl(String gameImgUrl) {
		this.gameImgUrl = gameImgUrl;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setLIsChecked(boolean LIsChecked) {
		this.LIsChecked = LIsChecked;
	}
}
