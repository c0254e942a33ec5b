/*
 * Read-only view of one review: its text, author and integer rating.
 */
package fr.elteren.localservices.models.common;

public interface Review {

	public String getReview();

	public String getAuthor();

	public Integer getRating();
}
