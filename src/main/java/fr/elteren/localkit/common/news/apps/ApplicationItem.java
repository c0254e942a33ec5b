/*
 * Holds one sister application entry: its display order, name, icon file name, application url and
 * package name, each read and written through a plain getter and setter.
 */
package fr.elteren.localkit.common.news.apps;

/**
 * One sister application of the board, read from applications.properties.
 */
public class ApplicationItem {

	/**
	 * Each field keeps its default, 0 or null, until its setter is called; the setters store
	 * values as given, with no checks.
	 */
	private int		order			= 0;
	private String	name			= null;
	private String	iconFilename	= null;
	private String	applicationUrl	= null;
	private String	packageName		= null;

	public final int getOrder() {
		return this.order;
	}

	public final void setOrder(int order) {
		this.order = order;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getIconFilename() {
		return this.iconFilename;
	}

	public final void setIconFilename(String iconFilename) {
		this.iconFilename = iconFilename;
	}

	public final String getApplicationUrl() {
		return this.applicationUrl;
	}

	public final void setApplicationUrl(String applicationUrl) {
		this.applicationUrl = applicationUrl;
	}

	public final String getPackageName() {
		return this.packageName;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
