/*
 * Exposes a model name and an identifier that together name the reviewed item.
 */
package fr.elteren.localservices.models.common;

public interface Reviewable {

	public String getModelName();

	public String getModelIdentifier();
}
