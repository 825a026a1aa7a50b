/*
 * Plain holder for one gift pack, with getters and setters for id, title and content and a setter
 * for the usage method.
 */
package com.nortavo.platform.model;

/**
 *礼包对象
 */
public final class WMGift {
	private int id;
	private String title;
	private String useMethod;
	private String content;
	public final int getId() {
		return id;
	}
	public final void setId(int id) {
		this.id = id;
	}
	public final String getTitle() {
		return title;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final String getContent() {
		return content;
	}
	public final void setContent(String content) {
		this.content = content;
	}
	public final void setUseMethod(String useMethod) {
		this.useMethod = useMethod;
	}	
	
}
