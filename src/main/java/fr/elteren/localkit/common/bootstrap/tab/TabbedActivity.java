package fr.elteren.localkit.common.bootstrap.tab;

public interface TabbedActivity
{
    /*
     * Time must be in ms
     */
    public static final long TIME_BEFORE_AUTO_UPDATE = 3600000 / 4;

    /*
     * Called when tab is paused
     */
    public void tabContainerDidPause();

    /*
     * Called when tab is resumed
     */
    public void tabContainerDidResume();

}
