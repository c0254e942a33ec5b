package com.selvara.newskit;

/**
 * Provides constants to handle NewsKit permissions
 */
public final class Manifest {

	public static final class permission {
		/**
		 * Used verbatim as the permission name string.
		 */
		public static final String C2D_MESSAGE = "fr.elteren.annuaireinverse.permission.C2D_MESSAGE";
	}

}
