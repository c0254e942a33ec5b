/*
 * Fills a detail screen's description and contact sections from a Descriptable object. Each
 * section is set to GONE when its data is null or empty; otherwise its title comes from the given
 * string resource. Tapping the description opens it in a large-text dialog. The phone and email
 * buttons log a tracker event when the host is a LocalBaseActivity, then launch the dialer or a
 * send intent built from the caller's subject and optional body.
 */
package fr.elteren.localkit.common.description;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.base.LocalBaseActivity;
import fr.elteren.localkit.common.utils.DialogUtils;
import fr.elteren.localservices.models.common.Descriptable;

public final class DescriptionBuilder {
    public static final void build(final Activity activity, final View contentView,
                                   final Descriptable object, final int descTitleResId, final int contactTitleResId,
                                   final String emailSubject, final Spanned emailContent) {

        LinearLayout descriptionLayout = (LinearLayout) contentView.findViewById(R.id.description_layout);
        // Null and zero-length content both count as missing and hide the whole section.
        if (object.getDescriptionContent() != null && object.getDescriptionContent().length() > 0) {
            descriptionLayout.setVisibility(View.VISIBLE);
            TextView descriptionTitle = (TextView) descriptionLayout.findViewById(R.id.description_title);
            descriptionTitle.setText(descTitleResId);
            TextView descriptionLabel = (TextView) descriptionLayout.findViewById(R.id.description_content);
            descriptionLabel.setText(object.getDescriptionContent());
            descriptionLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The content is read again at click time, so the dialog shows the object's
                    // text as it is when tapped.
                    DialogUtils.showLargeTextDialog(activity, object.getDescriptionContent());
                }

            });
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }

        LinearLayout contactLayout = (LinearLayout) contentView.findViewById(R.id.contact_layout);
        // The section is shown when at least one of phone or email is present; the button for the
        // missing one is then shown disabled rather than hidden.
        if ((object.getDescriptionEmail() != null && object.getDescriptionEmail().length() > 0)
                || (object.getDescriptionPhone() != null && object.getDescriptionPhone().length() > 0)) {
            contactLayout.setVisibility(View.VISIBLE);
            TextView contactTitle = (TextView) contactLayout.findViewById(R.id.contact_title);
            contactTitle.setText(contactTitleResId);

            Button phoneBtn = (Button) contactLayout.findViewById(R.id.contact_phone_btn);
            if (object.getDescriptionPhone() != null && object.getDescriptionPhone().length() > 0) {
                phoneBtn.setText(object.getDescriptionPhone());
                phoneBtn.setEnabled(true);
            } else {
                // With no phone the button shows placeholder text and is disabled, so the listener
                // attached below does not fire for it.
                phoneBtn.setText("---");
                phoneBtn.setEnabled(false);
            }

            phoneBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (activity instanceof LocalBaseActivity) {
                        ((LocalBaseActivity) activity).getTracker().trackEvent("Appel",
                                object.getDescriptionPhone(),
                                11);
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    intent.setData(Uri.parse("tel:" + object.getDescriptionPhone()));
                    activity.startActivity(intent);
                }

            });

            Button emailBtn = (Button) contactLayout.findViewById(R.id.contact_mail_btn);
            if (object.getDescriptionEmail() != null && object.getDescriptionEmail().length() > 0) {
                emailBtn.setEnabled(true);
            } else {
                emailBtn.setEnabled(false);
            }

            emailBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (activity instanceof LocalBaseActivity) {
                        ((LocalBaseActivity) activity).getTracker().trackEvent("Email",
                                object.getDescriptionEmail(),
                                14);
                    }

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/html");
                    // EXTRA_EMAIL expects an array of recipients, hence the one-element array.
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{object.getDescriptionEmail()});
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    // The body is attached only when given; with a null emailContent the intent
                    // carries just the recipient and subject.
                    if (emailContent != null) {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, emailContent);
                    }
                    activity.startActivity(sendIntent);
                }

            });

        } else {
            contactLayout.setVisibility(View.GONE);
        }
    }
}
