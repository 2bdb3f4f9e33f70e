/*
 * Mutable record of one watched node: its domain, its path, whether it exists, and its
 * FileVersion, as returned by ProxyService watch and pullChange. The constructor routes through
 * the setters. toString joins the four values with colons.
 */
package com.aliyun.nuwa.service;

import com.aliyun.nuwa.FileVersion;

public class ProxyWatchNode {
	private boolean isExisted;
	private String domain;
	private String path;
	private FileVersion fileVersion;

	public ProxyWatchNode(String domain, String path, boolean isExisted,
			FileVersion fileVersion) {
		setDomain(domain);
		setPath(path);
		setExisted(isExisted);
		setFileVersion(fileVersion);
	}

	public boolean isExisted() {
		return isExisted;
	}

	public void setExisted(boolean isExisted) {
		this.isExisted = isExisted;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public FileVersion getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(FileVersion fileVersion) {
		this.fileVersion = fileVersion;
	}

	@Override
	public String toString() {
		// A node with domain d, path /a, that exists and has no version prints d:/a:true:null.
		return String.format("%s:%s:%s:%s", domain, path, isExisted,
				fileVersion);
	}
}
