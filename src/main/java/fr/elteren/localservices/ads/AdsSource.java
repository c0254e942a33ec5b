package fr.elteren.localservices.ads;

/**
 * Ad source copied into each ad controller when it is first created.
 */
public enum AdsSource {
    SORTIR,
    CINEMA,
    ANNUAIRE
}
