package com.nortavo.platform.model;

/**
 * 登录用户的消息实体
 */
public final class WMMessage {
	/**
	 * Fields stay 0 or null until set; nothing validates them.
	 */
	private int id;
	private String title;
	private String content;
	/**
	 * hasRead is stored as an int as given, with no range check, so any value is accepted.
	 */
	private int hasRead;
	private String addTime;
	/**
	 * @return the id
	 */
	public final int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public final void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the content
	 */
	public final String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public final void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the hasRead
	 */
	public final int getHasRead() {
		return hasRead;
	}

	/**
	 * @param hasRead the hasRead to set
	 */
	public final void setHasRead(int hasRead) {
		this.hasRead = hasRead;
	}

	/**
	 * @param addTime the addTime to set
	 */
	public final void setAddTime(String addTime) {
		this.addTime = addTime;
	}	
}
