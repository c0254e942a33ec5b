package fr.elteren.annuaireinverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.elteren.localkit.R;
import fr.elteren.localkit.annuaire.response.ContactResponseActivity;

@RunWith(RobolectricTestRunner.class)
public class AnnuaireTest {

    private static Activity searchTab() {
        return AppHarness.openTab(AppHarness.startToDashboard(), "Search");
    }

    /** Types the number in the search tab and confirms with the keyboard's search key. */
    private static void search(Activity tab, String number) {
        EditText field = (EditText) tab.findViewById(R.id.editText);
        field.setText(number);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens the result screen the search tab started, and waits for the search to end. */
    private static ContactResponseActivity result(Activity tab) {
        Intent next = shadowOf(tab).getNextStartedActivity();
        ContactResponseActivity screen = Robolectric.buildActivity(ContactResponseActivity.class, next).setup().get();
        AppHarness.waitFor("the search", 10000,
                () -> screen.findViewById(R.id.contact_search_searching).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void aTypedNumberShowsItsContact() {
        Activity tab = searchTab();
        search(tab, "06 12 34 56 78");
        ContactResponseActivity screen = result(tab);
        System.out.println(AppHarness.shownTexts(screen.getWindow().getDecorView()));
    }
}
