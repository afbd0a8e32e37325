package br.com.lanlelin.utils.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The sharing app's details that go with a shared text or image. It travels as an intent extra.
 */
public class AppInfo implements Serializable {
	private String packageName = "";
	private String appName = "";
	private String platformDescription = "";
	private String by = "";
	private String publisherName = "";
	private String publisherUrl = "";

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPlatformDescription(String platformDescription) {
		this.platformDescription = platformDescription;
	}

	public void setBy(String by) {
		this.by = by;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public void setPublisherUrl(String publisherUrl) {
		this.publisherUrl = publisherUrl;
	}

	public String getTitle() {
		return appName;
	}

	public String getSubtitle() {
		return platformDescription;
	}

	public String getAuthor() {
		return by + " " + publisherName;
	}

	/**
	 * The day the text is shared.
	 */
	public String getCreationDate() {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
	}

	/**
	 * No description is set by the app, so the image draws none.
	 */
	public String getDescription() {
		return null;
	}

	public String getUrl() {
		return publisherUrl;
	}
}
