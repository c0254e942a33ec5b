package com.selvara.modelwebclient.remote.model;

/**
 * The models compare their identifiers with equalsIgnoreCase; this hash folds case the same way,
 * one character at a time, so equal identifiers hash alike.
 */
public final class Identifiers {

	private Identifiers() { }

	public static int hashCodeIgnoringCase(final String identifier) {
		// A null identifier hashes to 0.
		int hash = 0;
		if (identifier != null) {
			for (int i = 0; i < identifier.length(); i++) {
				// Upper then lower, the same two foldings equalsIgnoreCase tries on each
				// character.
				hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(identifier.charAt(i)));
			}
		}
		return hash;
	}
}
