/*
 * Holds one permission name as a string constant for this package.
 */
package com.selvara.logutils;

public final class Manifest { 
    public static final class permission { 
        public static final java.lang.String C2D_MESSAGE="fr.elteren.annuaireinverse.permission.C2D_MESSAGE"; 
    } 
}
