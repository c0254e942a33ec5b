/*
 * Supplies the body text, phone and email of an item's description.
 */
package fr.elteren.localservices.models.common;

public interface Descriptable {

	public String getDescriptionContent();

	public String getDescriptionPhone();

	public String getDescriptionEmail();
}
