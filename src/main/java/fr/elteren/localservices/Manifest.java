/*
 * Exposes a custom permission name as a string constant.
 */
package fr.elteren.localservices;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="fr.elteren.annuaireinverse.permission.C2D_MESSAGE";
    }

}
