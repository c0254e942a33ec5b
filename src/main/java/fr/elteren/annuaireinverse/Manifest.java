/*
 * Declares the C2D_MESSAGE permission name for the fr.elteren.annuaireinverse package.
 */
package fr.elteren.annuaireinverse;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE=
				"fr.elteren.annuaireinverse.permission.C2D_MESSAGE";
	}
}
