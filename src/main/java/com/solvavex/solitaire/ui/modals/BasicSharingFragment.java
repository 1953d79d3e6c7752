/*
 * Base for share screens that send an invitation through Facebook, Twitter, email or SMS, tracking
 * each choice with the subclass's trackEvent and a conversion report. The email, SMS and Twitter
 * paths launch another app and set a close-pending flag, so the next onResume calls onClose. A
 * Facebook share that cannot post while the user is not connected sets a second flag instead, and
 * a later onResume opens the feed dialog once the user is connected. Facebook results, from
 * mCallback or onFacebookPost, end in onFacebookPostFinished, which closes the screen only after a
 * post.
 */
package com.solvavex.solitaire.ui.modals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.social.facebook.FacebookHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zenvevik.android.utils.Logger;

public abstract class BasicSharingFragment extends AnalyticsFragment {
	// our variable to keep track of whether we closed a share
	// intent or not
	protected boolean mClosePending = false;
	/**
	 * Set when a Facebook share waits for login; cleared once checkFacebookPending opens the feed
	 * dialog.
	 */
	protected boolean mFacebookSharePending = false;

	final protected boolean LAUNCH_OFFICIAL_TWITTER = false;

	protected void onFacebookPostFinished(boolean posted) {
		if (posted) {
			onClose();
		}
	}

	/**
	 * When doPostToFacebook returns false and the user is already connected, no pending flag is
	 * set and nothing is retried.
	 */
	public void onShareFacebook() {

		if (!FacebookHelper.doPostToFacebook(getNavManager(),
				getString(R.string.share_title),
				getString(R.string.share_caption),
				getString(R.string.share_description),
				getString(R.string.share_playstore_link), mCallback)) {
			// Login then post
			if (!getNavManager().getUser_2().isFacebookConnected()) {
				setFacebookPending(true);
			}
		}

		trackEvent("facebook");
		trackShareIntention();
	}

	/**
	 * The close flag is set whether or not any activity handled the tweet link.
	 */
	public void onShareTwitter() {

		// send our message
		onShareTwitter(
				getSharingMessage(getString(R.string.twitter_hashtag)),
				getString(R.string.share_playstore_link));

		// close on next resume
		setClosePending(true);
		trackEvent("twitter");
		trackShareIntention();
	}

	public void onShareEmail() {

		Intent i = getEmailIntent(getSharingMessage(""));
		i = Intent.createChooser(i, "Email..");

		startActivity(i);
		// close on next resume
		setClosePending(true);
		trackEvent("email");
		trackShareIntention();
	}

	public void onShareSms() {

		Intent i = getSMSIntent(getSharingMessage(""));
		i = Intent.createChooser(i, "SMS..");

		startActivity(i);
		// close on next resume
		setClosePending(true);
		trackEvent("sms");
		trackShareIntention();
	}

	/**
	 * Builds a web tweet link from the encoded text and URL and starts it only when at least one
	 * activity resolves it. A null navigation manager returns at once, and a failed start is
	 * swallowed.
	 */
	public void onShareTwitter(String text, String url) {

		if (getNavManager() == null) {
			return;
		}

		String message = String.format(
				"https://twitter.com/intent/tweet?text=%s&url=%s",
				Utils.urlEncode(text), Utils.urlEncode(url));

		final Intent twitter = new Intent(Intent.ACTION_VIEW, Uri.parse(message));

		List<ResolveInfo> list = getNavManager().getPackageManager().queryIntentActivities(
				twitter, 0);
		if (list != null) {
			try {
				if (list.size() > 0)
					startActivity(twitter);
			} catch (Exception e) {
			}
		}
	}

	protected void setFacebookPending(boolean bPending) {

		mFacebookSharePending = bPending;
	}

	protected boolean ismFacebookSharePending() {

		return mFacebookSharePending;
	}

	protected abstract void trackEvent(String event);

	public void onFacebookPost(String result) {
		Logger.d("FacebookPostEvent " + result);

		if (getNavManager() == null) {
			return;
		}

		// Only the exact string "post" counts as posted; "cancel" and every other value, null
		// included, leave the screen open.
		if ("post".equals(result)) {
			Logger.d("user posted on Facebook");
			trackEvent("facebook post");
			onFacebookPostFinished(true);
		} else if ("cancel".equals(result)) {
			Logger.d("user hit cancel on Facebook");
			trackEvent("facebook canceled");
			onFacebookPostFinished(false);
		} else {
			Logger.d("post failed");
			trackEvent("facebook failed");
			onFacebookPostFinished(false);
		}
	}

	protected abstract String getSharingMessage(String hashtag);

	protected void setClosePending(boolean pending) {
		mClosePending = pending;
	}

	protected boolean isClosePending() {
		return mClosePending;
	}

	protected abstract boolean onClose();

	/**
	 * Needs a non-null navigation manager whenever the flag is set. Returns true only when it
	 * opened the feed dialog, and clears the flag so the dialog opens once.
	 */
	protected boolean checkFacebookPending() {

		if (mFacebookSharePending
				&& getNavManager().getUser_2().isFacebookConnected()) {

			FacebookHelper.publishFeedDialog(getNavManager(),
					getString(R.string.share_title),
					getString(R.string.share_caption),
					getString(R.string.share_description),
					getString(R.string.share_playstore_link), mCallback);
			setFacebookPending(false);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onResume() {
		Logger.d("onResume()");
		super.onResume();

		// A pending close wins; the Facebook check runs only when no close is pending.
		if (isClosePending()) {
			onClose();
		} else {
			checkFacebookPending();
		}
	}

	/**
	 * With a navigation manager, sends plain text with ACTION_SEND, limited to the default SMS app
	 * when the platform reports one. Without one, builds an sms: view intent carrying sms_body. On
	 * the manufacturer matched below, that intent is replaced by a plain-text send to the single
	 * app that resolves it, when exactly one does.
	 */
	public Intent getSMSIntent(String subject) {
		Intent i;
		if (getNavManager() != null) {
			String packageName = Telephony.Sms.getDefaultSmsPackage(getNavManager());

			i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_TEXT, subject);

			if (packageName != null) {
				// Can be null in case that there is no default, then the user would be able
				// to choose
				// any app that support this intent.
				i.setPackage(packageName);
			}
		}
		// A little hack for Sony devices...
		else if (Build.MANUFACTURER.toLowerCase(Locale.getDefault())
				.contains("sony")) {
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("sms:"));
			i.putExtra("sms_body", subject);
			i.setType("vnd.android-dir/mms-sms");

			List<ResolveInfo> list = getNavManager().getPackageManager()
					.queryIntentActivities(i, 0);

			if (list != null && list.size() == 1) {
				String packageName = list.get(0).activityInfo.packageName;

				i = new Intent(Intent.ACTION_SEND);
				i.setPackage(packageName);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, subject);
			}
		} else {
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("sms:"));
			i.putExtra("sms_body", subject);
			i.setType("vnd.android-dir/mms-sms");
		}

		return i;
	}

	/**
	 * The mailto URI has an empty address, so only mail apps match and the user enters the
	 * recipient; the text goes in EXTRA_TEXT.
	 */
	public Intent getEmailIntent(String subject) {
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto",
						"", null));

		emailIntent.putExtra(Intent.EXTRA_TEXT, subject);
		return emailIntent;
	}

	public Intent getSharingIntent() {
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, " ");
		return shareIntent;
	}

	/**
	 * Pairs every activity resolving from with every activity resolving base, and keeps a labeled
	 * send intent for each pair that shares a package, so a package listed twice in base adds two
	 * entries. sendIntent is rebuilt for every pair, matching or not, so base is returned only
	 * when either list is empty. Otherwise the chooser's main intent is the last pair built, with
	 * the matches offered as extra choices.
	 */
	public Intent filterSMSApps(Intent from, Intent base, String message) {
		Intent sendIntent = null;

		PackageManager packageManager = getNavManager().getPackageManager();
		List<ResolveInfo> resolveInfoList = packageManager
				.queryIntentActivities(from, 0);
		List<ResolveInfo> baseInfoList = packageManager
				.queryIntentActivities(base, 0);

		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

		for (ResolveInfo resolveInfo : resolveInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			for (ResolveInfo baseInfo : baseInfoList) {
				sendIntent = new Intent();
				sendIntent.setComponent(new ComponentName(packageName,
						resolveInfo.activityInfo.name));
				sendIntent.setAction("android.intent.action.SEND");
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, message);

				if (packageName.equals(baseInfo.activityInfo.packageName)) {
					LabeledIntent intent = new LabeledIntent(sendIntent,
							packageName, resolveInfo.loadLabel(packageManager),
							resolveInfo.icon);
					intentList.add(intent);
				}
			}
		}

		if (sendIntent == null) {
			return base;
		} else {
			Intent chooserIntent = Intent.createChooser(sendIntent, "sms:");
			return chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					intentList.toArray(new LabeledIntent[intentList.size()]));
		}
	}

	/**
	 * Maps the dialog result to a "facebook post" or "facebook failed" event, then passes it on to
	 * onFacebookPostFinished.
	 */
	FacebookHelper.onFeedDialogClosed mCallback = new FacebookHelper.onFeedDialogClosed() {

		@Override
		public void onClosed(boolean posted) {

			trackEvent("facebook " + (posted ? "post" : "failed"));

			onFacebookPostFinished(posted);
		}
	};

	public boolean isTwitterAppInstalled() {

		return false;
	}
}
