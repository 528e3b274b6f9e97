/*
 * A plain holder for one cookie's name, value, domain, path and secure flag, with no logic of its
 * own.
 */
package cn.fenvetix.pregnancytracker.bean;

/**
 * A stored HTTP cookie: the parts the web views need to set it again.
 */
public class LocalCookie {
	private String name;
	private String value;
	private String domain;
	private String path;
	/**
	 * Under the cookie rules, a secure cookie is sent only over HTTPS.
	 */
	private boolean secure;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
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

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}
}
