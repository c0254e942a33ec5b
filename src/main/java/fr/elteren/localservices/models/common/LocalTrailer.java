/*
 * Read-only view of a trailer: video URL, thumbnail URL and title.
 */
package fr.elteren.localservices.models.common;

public interface LocalTrailer {

	public String getVideoURLString();

	public String getThumbnailURLString();

	public String getTitle();
}
