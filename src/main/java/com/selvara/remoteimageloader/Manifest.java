package com.selvara.remoteimageloader;

public final class Manifest {
	public static final class permission {
		/**
		 * The value names the fr.elteren.annuaireinverse package, not this one, so all three
		 * Manifest classes resolve to the same permission string.
		 */
		public static final String C2D_MESSAGE=
				"fr.elteren.annuaireinverse.permission.C2D_MESSAGE";
	}
}
