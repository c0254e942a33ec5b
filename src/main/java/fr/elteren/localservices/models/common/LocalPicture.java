/*
 * Read-only view of a stored picture: full URL, thumbnail, rank and title.
 */
package fr.elteren.localservices.models.common;

public interface LocalPicture {

	public String getPictureURLString();

	public Integer getRank();

	public String getThumbnailURLString();

	public String getTitle();
}
