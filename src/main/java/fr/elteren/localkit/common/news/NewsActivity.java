/*
 * Builds the news tab, which links to the full news list, toggles push notifications, and shows a
 * strip of other applications. The strip is read from an ApplicationsBoard and built once, in
 * onCreate. The toggle reads its state from the push coordinator and writes it back, so the
 * coordinator holds the single source of truth. The tab pause and resume hooks only log.
 */
package fr.elteren.localkit.common.news;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvara.logutils.Log;
import com.selvara.newskit.push.NewsPushCoordinator;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.bootstrap.tab.BaseTabbedActivity;
import fr.elteren.localkit.common.news.apps.ApplicationItem;
import fr.elteren.localkit.common.news.apps.ApplicationsBoard;
import fr.elteren.localkit.common.news.news.NewsListActivity;

public final class NewsActivity extends BaseTabbedActivity {

	/**
	 * Other applications to promote
	 */
	private ApplicationsBoard	applicationsBoard	= null;

	/*
	 * @see fr.elteren.localkit.common.bootstrap.tab.BaseTabbedActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Display the layout.
		setContentView(R.layout.news_screen);

		ViewGroup readNewsItem = (ViewGroup) findViewById(R.id.news_news_all_news_item);
		readNewsItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(NewsActivity.this, NewsListActivity.class);
				startActivity(i);
			}
		});

		final ToggleButton enabledPushNotificationButton = (ToggleButton) findViewById(R.id.news_news_notifications_rules_button);
		enabledPushNotificationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new state is the inverse of the coordinator's state, not of the button's
				// checked flag, so the two cannot drift apart.
				boolean isPushEnabled = NewsPushCoordinator.getInstance().isPushEnabled();

				if (isPushEnabled) {
					isPushEnabled = false;
				} else {
					isPushEnabled = true;
				}
				NewsPushCoordinator.getInstance().enablePushNotifications(isPushEnabled);

				// Re-applies the state after the change, overriding the check the ToggleButton
				// already made on its own when clicked.
				enabledPushNotificationButton.setChecked(isPushEnabled);
			}
		});

		// Sets the enabledPushNotificationButton state
		enabledPushNotificationButton.setChecked(NewsPushCoordinator.getInstance().isPushEnabled());

		// Adds some APPS, applications.properties will be read, and then view will be UPDATE
		this.fillApps();

		// Called directly because the tab container does not invoke it for the first display; it
		// only logs.
		this.tabContainerDidResume();
	}

	/**
	 * Fill the applications list
	 */
	private void fillApps() {
		// The board is loaded only once per activity instance. If the asset cannot be read, the
		// list stays empty and the section is hidden below.
		if (applicationsBoard == null) {
			applicationsBoard = new ApplicationsBoard();
			applicationsBoard.loadFromPropertiesFile(getApplicationContext());
		}
		// With no applications, both the title and the scroll area are hidden, so no empty strip
		// appears.
		if (applicationsBoard.getApplications().isEmpty()) {
			View appsTitle = findViewById(R.id.news_apps_title);
			View appsScroll = findViewById(R.id.news_apps_scrollview);

			appsTitle.setVisibility(View.GONE);
			appsScroll.setVisibility(View.GONE);
		} else {
			LinearLayout appsLayout = (LinearLayout) findViewById(R.id.news_apps_scroll_layout);
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (final ApplicationItem app : applicationsBoard.getApplications()) {

				// A divider is added before every item, the first one included, so the strip
				// starts with spacing.
				View divider = new View(this);

				float spacing = this.getResources().getDimension(R.dimen.news_otherapps_item_spacing);
				// The divider has zero height, so it only adds horizontal space. The float
				// dimension is truncated, for example 7.5 px becomes 7 px.
				LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(Float.valueOf(spacing).intValue(), 0);
				divider.setLayoutParams(dividerLayoutParams);
				divider.setBackgroundColor(this.getResources().getColor(R.color.black));
				appsLayout.addView(divider);

				LinearLayout itemView = (LinearLayout) vi.inflate(R.layout.news_other_apps_item, null);
				appsLayout.addView(itemView);

				TextView appName = (TextView) itemView.findViewById(R.id.news_otherapps_item_text);
				appName.setText(app.getName());

				ImageView appIcon = (ImageView) itemView.findViewById(R.id.news_otherapps_item_image);
				// getIdentifier returns 0 when no drawable has that name; 0 is also kept when no
				// icon name is set. Either case falls back to the placeholder.
				int resId = 0;
				if (app.getIconFilename() != null) {
					resId = getResources().getIdentifier(app.getIconFilename(), "drawable", getPackageName());
				}

				if (resId == 0) {
					resId = R.drawable.ic_event_placeholder_44x44;
				}

				appIcon.setImageResource(resId);

				final String appUrl = app.getApplicationUrl();
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(final View v) {
						// An item without a URL does nothing when tapped, even if it has a package
						// name.
						if (appUrl != null) {
							PackageManager manager = NewsActivity.this.getPackageManager();
							// If the package is installed, its launcher activity is opened;
							// otherwise the URL is opened in a viewer.
							Intent intent = manager.getLaunchIntentForPackage(app.getPackageName());
							if (intent == null) {
								intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(appUrl));
							}
							startActivity(intent);
						}
					}
				});
			}
		}
	}

	/*
	 * @see fr.elteren.localkit.common.bootstrap.tab.BaseTabbedActivity#tabContainerDidResume()
	 */
	@Override
	public final void tabContainerDidResume() {
		Log.d(this.getClass().getName(), "tabContainerDidResume");
	}

	/*
	 * @see fr.elteren.localkit.common.bootstrap.tab.BaseTabbedActivity#tabContainerDidPause()
	 */
	@Override
	public final void tabContainerDidPause() {
		Log.d(this.getClass().getName(), "tabContainerDidPause");
	}

}
