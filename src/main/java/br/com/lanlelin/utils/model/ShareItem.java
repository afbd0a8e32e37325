package br.com.lanlelin.utils.model;

import android.graphics.drawable.Drawable;

/**
 * One row of a share list: the target's name and icon, and the package it shares to.
 */
public class ShareItem {
	private String name;
	private Drawable icon;
	private String packageName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
