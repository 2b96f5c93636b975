/*
 * Holds a version label, a link and a date as given; toString builds a Russian display line from
 * the version and date and leaves out the link.
 */
package com.talvilia.hibernate.entitys;

public class VersionInfo {
	private String version;
	private String href;
	private String date;

	public VersionInfo(String version, String href, String date) {
		this.version = version;
		this.href = href;
		this.date = date;
	}

	public String getVersion() {
		return version;
	}

	public String getHref() {
		return href;
	}

	@Override
	public String toString() {
		return "Версия " + version + " от " + date;
	}
}
