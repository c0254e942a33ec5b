package fr.elteren.annuaireinverse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import fr.elteren.localkit.common.bootstrap.DashboardActivity;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;

/**
 * The start command (see README): runs the program in its host, Robolectric, as its user starts it,
 * against the stand-in server; prints the texts of the dashboard and of its first tab and saves pictures of them under target/.
 * One method per mode: annuaire (this app), cinema and sortir (the modes of the sister apps).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramLauncher {

    @Test
    public void annuaire() throws Exception {
        show("annuaire");
    }

    @Test
    @Config(application = AppHarness.CinemaApplication.class)
    public void cinema() throws Exception {
        show("cinema");
    }

    @Test
    @Config(application = AppHarness.SortirApplication.class)
    public void sortir() throws Exception {
        show("sortir");
    }

    private void show(String mode) throws Exception {
        if (!"annuaire".equals(mode)) {
            // The device knows where it is: central Paris.
            AppHarness.simulatePosition(48.8566, 2.3522);
        }
        DashboardActivity dashboard = AppHarness.startToDashboard();
        System.out.println("== " + mode + " dashboard, tabs " + AppHarness.tabs(dashboard));
        print(mode, dashboard);
        // The dashboard's current tab at start is its first one.
        Activity tab = AppHarness.openTab(dashboard, dashboard.getTabHost().getCurrentTabTag());
        // As the dashboard does for its tabs when it resumes.
        ((TabbedActivity) tab).tabContainerDidResume();
        // Lets the tab's loads run before its texts and picture are read.
        AppHarness.runFor(3000);
        System.out.println("== " + mode + " first tab, " + tab.getClass().getSimpleName());
        print(mode + "-tab", tab);
    }

    private void print(String name, Activity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        for (String text : AppHarness.shownTexts(screen)) {
            System.out.println(text);
        }
        // createBitmap throws if the decor view has zero width or height, so the activity must be
        // laid out by now.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must exist, or FileOutputStream throws; an earlier picture of the same
        // name is overwritten.
        File file = new File("target/screen-" + name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file.getPath());
    }
}
