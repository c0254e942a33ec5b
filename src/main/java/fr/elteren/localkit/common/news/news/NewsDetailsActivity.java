/*
 * Shows one news entry, looked up in the NewsKit database by the id passed in the intent extra. If
 * the id is missing or unknown, the activity closes right away. Otherwise it marks the entry as
 * read, fills in the title and the date header, and renders the content as HTML in a WebView.
 */
package fr.elteren.localkit.common.news.news;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.selvara.logutils.Log;
import com.selvara.newskit.NewsClient;
import com.selvara.newskit.internal.models.NewsEntry;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.base.AdLocalBaseActivity;
import fr.elteren.localkit.sortir.placedetails.PlaceDetailsActivity;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class NewsDetailsActivity extends AdLocalBaseActivity {

	/**
	 * Intent parameter id
	 */
	public final static String	EXTRA_SELECTED_ENTRY_ID	= "fr.elteren.localkit.common.news.news.NewsDetailsActivity.extra.entryID";

	/**
	 * The entry
	 */
	private NewsEntry			entry					= null;

	/**
	 * The News client
	 */
	private NewsClient			newsClient				= null;

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate returns that root, so contentView is the content group
		// itself and the lookups below search all of it.
		View contentView = vi.inflate(fr.elteren.localkit.R.layout.news_newskit_details_screen, this.getContentGroup());

		// Without extras, entry stays null and the screen closes below.
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			// The extra is cast to String, so the caller must put the id as a String.
			String entryId = (String) this.getIntent().getExtras().get(EXTRA_SELECTED_ENTRY_ID);

			try {
				Dao<NewsEntry, String> dao = LocalEntryPoint.getInstance().getNewsKitDatabaseHelper().getEntryDao();

				// queryForId returns null for an unknown id, which also closes the screen below.
				entry = dao.queryForId(entryId);
			} catch (SQLException e) {
				Log.e(PlaceDetailsActivity.class.getName(), "exception while getting entry for details : " + e.getLocalizedMessage());
			}
		}
		if (entry == null) {
			finish();
			return;
		}

		this.newsClient = new NewsClient(LocalEntryPoint.getInstance().getNewsKitDatabaseHelper());
		// The entry is marked as read as soon as it is displayed; no completion callback is
		// passed.
		this.newsClient.markEntryAsRead(this.entry, null);

		TextView titleTextView = (TextView) contentView.findViewById(R.id.list_header_left_title);
		titleTextView.setText(entry.getEntryTitle());

		TextView dateTextView = (TextView) contentView.findViewById(R.id.list_header_right_title);

		Long timeInMillis = entry.getPublishedDate();
		Date date = new Date();
		// A missing published date falls back to the current time, so today's date is shown.
		if (timeInMillis != null) {
			date.setTime(timeInMillis);
		}

		/**
		 * Build date as day, abbreviated month and year
		 */
		SimpleDateFormat format = new SimpleDateFormat("dd MMM y");
		// Uses the default locale, for example "05 Mar 2013"; a single y still prints the full
		// year when formatting.
		dateTextView.setText(format.format(date));

		WebView webView = (WebView) contentView.findViewById(R.id.news_newskit_details_webview);

		StringBuffer headerContent = new StringBuffer();
		headerContent.append("<head>");
		// The fixed viewport width of 300 with zooming disabled makes the page lay out at that
		// width whatever the screen size.
		headerContent.append("<meta name = 'viewport' content = 'user-scalable = no, width = 300'>");
		headerContent.append("<style type='text/css'>");
		headerContent.append(" body { background-color:white; font-family:helvetica; font-size:14px; font-weight:normal;}");
		headerContent.append(" a { font-weight:bold;}");
		headerContent.append("</style>");
		headerContent.append("</head>");

		StringBuffer bodyContent = new StringBuffer();
		// The entry content is inserted into the body as is, without escaping, so its own markup
		// is rendered.
		bodyContent.append(String.format("<body> %s </body>", entry.getContent()));

		StringBuffer htmlContent = new StringBuffer();
		htmlContent.append("<html>");
		htmlContent.append(headerContent.toString());
		htmlContent.append(bodyContent.toString());
		htmlContent.append("</html>");

		String type = null;
		// Content types other than "html" pass a null MIME type, and WebView then uses its
		// default.
		if ("html".equals(this.entry.getContentType())) {
			type = "text/html";
		}

		// loadData without base64 requires characters such as '#' and '%' to be percent-encoded,
		// which Uri.encode does for the whole document.
		String data = Uri.encode(htmlContent.toString());
		webView.loadData(data, type, "UTF-8");

	}

}
