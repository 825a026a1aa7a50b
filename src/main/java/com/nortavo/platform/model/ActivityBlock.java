/*
 * Plain data for one block on the floating panel, filled through setters and read through getters.
 * getImageUrl returns the value that setIcon stores. hasNew is kept as an int, and nothing here
 * gives its values a meaning.
 */
package com.nortavo.platform.model;

/**
 * 悬浮窗面板上的一个功能块
 */
public final class ActivityBlock {
	private int id;
	private String name;
	private String icon;
	private String path;
	private String className;
	private int width;
	private int height;
	private int hasNew;

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getImageUrl() {
		return icon;
	}

	public final void setIcon(String icon) {
		this.icon = icon;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final String getClassName() {
		return className;
	}

	public final void setClassName(String className) {
		this.className = className;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getHasNew() {
		return hasNew;
	}

	public final void setHasNew(int hasNew) {
		this.hasNew = hasNew;
	}
}
