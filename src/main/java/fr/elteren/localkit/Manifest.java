package fr.elteren.localkit;

public final class Manifest {
	public static final class permission {
		/**
		 * This holds the fr.elteren.annuaireinverse permission name even though the class sits in
		 * the fr.elteren.localkit package.
		 */
		public static final String C2D_MESSAGE=
				"fr.elteren.annuaireinverse.permission.C2D_MESSAGE";
	}
}
