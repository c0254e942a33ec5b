package fr.elteren.annuaireinverse;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
