/*
 * Supplies the caption, description, link, thumbnail URL and model name of a shared item.
 */
package fr.elteren.localservices.models.common;

public interface Shareable {

	public String getSharedItemCaption();

	public String getSharedItemDescription();

	public String getSharedItemLinkUrl();

	public String getSharedItemThumbnailUrl();

	public String getSharedItemModelName();

}
