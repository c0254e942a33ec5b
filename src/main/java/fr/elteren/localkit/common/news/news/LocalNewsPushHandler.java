/*
 * Supplies the icon, title and target screen for incoming news push notifications. The icon and
 * title depend on the application mode reported by LocalEntryPoint. A tap on the notification
 * always opens NewsListActivity.
 */
package fr.elteren.localkit.common.news.news;

import android.content.Context;
import android.content.Intent;

import com.selvara.newskit.push.BaseNewsPushHandler;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.LocalEntryPoint.LocalApplication;

/**
 * The class LocalNewsPushHandler manages incoming push notifications.
 */
public final class LocalNewsPushHandler extends BaseNewsPushHandler {

	/*
	 * @see com.selvara.newskit.push.BaseNewsPushHandler#getNotificationIconResource(android.content.Context, android.content.Intent)
	 */
	@Override
	public final int getNotificationIconResource(final Context context, final Intent push) {
		// Modes other than the three checked below keep the sortir icon.
		int res = R.drawable.ic_sortir_notification;

		LocalApplication applicationMode = LocalEntryPoint.getInstance().getApplicationMode();
		if (applicationMode == LocalApplication.SORTIR) {
			res = R.drawable.ic_sortir_notification;
		} else if (applicationMode == LocalApplication.CINEMA) {
			res = R.drawable.ic_cinema_notification;
		} else if (applicationMode == LocalApplication.ANNUAIRE) {
			res = R.drawable.ic_annuaire_notification;
		}

		return res;
	}

	/*
	 * @see com.selvara.newskit.push.BaseNewsPushHandler#getNotificationTitle(android.content.Context, android.content.Intent)
	 */
	@Override
	public final String getNotificationTitle(final Context context, final Intent push) {
		// -1 marks "no mode matched"; in that case the title stays the empty string.
		int titleResId = -1;
		String title = "";

		LocalApplication applicationMode = LocalEntryPoint.getInstance().getApplicationMode();
		if (applicationMode == LocalApplication.SORTIR) {
			titleResId = R.string.sortir_notification_title;
		} else if (applicationMode == LocalApplication.CINEMA) {
			titleResId = R.string.cinema_notification_title;
		} else if (applicationMode == LocalApplication.ANNUAIRE) {
			titleResId = R.string.annuaire_notification_title;
		}
		if (titleResId != -1) {
			title = context.getString(titleResId);
		}

		return title;
	}

	/*
	 * @see com.selvara.newskit.push.BaseNewsPushHandler#getNotificationActivityToStart(android.content.Context, android.content.Intent)
	 */
	@Override
	public final Class<?> getNotificationActivityToStart(final Context context, final Intent push) {
		return NewsListActivity.class;
	}

}
