/*
 * Checks the directory mode's start: the entry point reports that mode, the splash leads to the
 * dashboard, and its two tabs are Search and News, with Search opening the directory search
 * screen.
 */
package fr.elteren.annuaireinverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.elteren.localkit.annuaire.search.DirectorySearchActivity;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.bootstrap.DashboardActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theAppGoesFromItsSplashToTheDirectoryDashboard() {
        assertEquals(LocalEntryPoint.LocalApplication.ANNUAIRE, LocalEntryPoint.getInstance().getApplicationMode());

        DashboardActivity dashboard = AppHarness.startToDashboard();

        // Each tab shows as tag and label joined by a colon.
        assertEquals(Arrays.asList("Search:Recherche", "News:Infos"), AppHarness.tabs(dashboard));
        assertTrue(AppHarness.openTab(dashboard, "Search") instanceof DirectorySearchActivity);
    }
}
