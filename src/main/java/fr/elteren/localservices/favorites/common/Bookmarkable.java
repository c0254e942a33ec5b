/*
 * Gives the string identifier under which an item is saved as a favorite.
 */
package fr.elteren.localservices.favorites.common;

public interface Bookmarkable {
    public String getIdentifier();
}
