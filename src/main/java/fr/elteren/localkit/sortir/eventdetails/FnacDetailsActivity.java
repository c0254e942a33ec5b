package fr.elteren.localkit.sortir.eventdetails;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvara.logutils.Log;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.base.AdLocalBaseActivity;

/**
 * Shows the booking page of an event.
 */
public final class FnacDetailsActivity extends AdLocalBaseActivity {

	/**
	 * Intent parameter id: the URL of the booking page (the key, with "eventsdetails", is the
	 * one EventDetailsActivity sends)
	 */
	public final static String	EXTRA_PAGE_URL	= "fr.elteren.localkit.sortir.eventsdetails.FnacDetailsActivity.extra.pageUrl";

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to the base activity's content group
		// and returns that group, so the web view is looked up under it.
		View contentView = vi.inflate(R.layout.events_fnac_details_screen, this.getContentGroup());

		String pageUrl = null;
		// An intent without extras leaves the URL null: nothing is loaded and only an error is
		// logged, so the screen stays blank.
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			pageUrl = this.getIntent().getExtras().getString(EXTRA_PAGE_URL);
		}

		WebView webView = (WebView) contentView.findViewById(R.id.web_view);
		// The booking site needs scripts, and its links must stay in this view.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		if (pageUrl != null) {
			webView.loadUrl(pageUrl);
		}
		else {
			Log.e(FnacDetailsActivity.class.getName(), "no booking page url given");
		}
	}

}
