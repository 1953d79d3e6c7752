/*
 * Main screen of a solitaire tournament game: it decides which modal (tutorial, sale, free magic,
 * cooldown, store, round, results) is shown, runs each tournament from start to finish, and drives
 * ads, consent, analytics and purchase recovery. onCreate builds the helpers, registers with
 * GlobalEventBus and starts the UMP consent request. showInitScreen and showCooldown then become
 * the hubs that the modal fragments call back into. A tournament runs startNewTourney →
 * showNewRound → onEndGame → nextTourneyRound or tourneyFinished. hasFinishedTourney is the one
 * flag carried between those calls, and the cooldown screen reads it. Lifecycle callbacks forward
 * to the ad managers and TimeUtil, and onResume also retries server-time sync and any pending
 * purchase.
 */
package com.solvavex.solitaire.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solvavex.android.util.IDManager;
import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.TargetConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ads.AdManager;
import com.solvavex.solitaire.ads.XPromoAdManager;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.analytics.TwiggyHelper;
import com.solvavex.solitaire.churning_offers.PurchaseData;
import com.solvavex.solitaire.churning_offers.PurchaseHistory;
import com.solvavex.solitaire.events.TimerEvent;
import com.solvavex.solitaire.events.UpdateAvailableEvent;
import com.solvavex.solitaire.game.ShuffleIdHelper;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.game.ftue.FtueHelper;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.helpers.GooglePlayStoreHelper;
import com.solvavex.solitaire.helpers.PlayGamesHelper;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.ConfigHandler;
import com.solvavex.solitaire.modules.PurchaseValidator;
import com.solvavex.solitaire.modules.StoreTimer;
import com.solvavex.solitaire.receivers.BaseBroadcastReceiver;
import com.solvavex.solitaire.receivers.FreeMagicReceiver;
import com.solvavex.solitaire.receivers.WeekResetReceiver;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.tourney.Tourney;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.modals.CooldownOptionsFragment;
import com.solvavex.solitaire.ui.modals.EndgameFragment;
import com.solvavex.solitaire.ui.modals.FacebookConnectFragment;
import com.solvavex.solitaire.ui.modals.FreeMagicFragment;
import com.solvavex.solitaire.ui.modals.GamePausedDialog;
import com.solvavex.solitaire.ui.modals.InviteFriendsFragment;
import com.solvavex.solitaire.ui.modals.MagicStoreFragment;
import com.solvavex.solitaire.ui.modals.MagicStoreUpsellFragment;
import com.solvavex.solitaire.ui.modals.MagicStoreZeroFragment;
import com.solvavex.solitaire.ui.modals.NaggingFragment;
import com.solvavex.solitaire.ui.modals.SalesFragment;
import com.solvavex.solitaire.ui.modals.SettingsFragment;
import com.solvavex.solitaire.ui.modals.SharingFragment;
import com.solvavex.solitaire.ui.modals.StatsFragment;
import com.solvavex.solitaire.ui.modals.TourneyRoundFragment;
import com.solvavex.solitaire.ui.modals.TutorialFragment;
import com.solvavex.solitaire.ui.views.FontTextView;
import com.solvavex.solitaire.ui.views.SpecialFontTextView;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.solvavex.solitaire.utils.TimeUtil;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;

import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.Notifier;

public class MainActivity extends GameActivity{
	private static final String TAG = MainActivity.class.getName();

	/**
	 * Number of game wins a player needs before isFTUE turns false; until then ads stay off and a
	 * lost tourney skips the wait timer.
	 */
	private static final int GAMES_WON_FTUE = 5;
	/**
	 * Returned unchanged by isTourneyWaitDisabledForWinners.
	 */
	private static final boolean COOLDOWN_FOR_WINNERS_DISABLED = false;
	
	private static final int SCREEN_TIMEOUT = 20000;
	
	/**
	 * When true, dispatchTouchEvent swallows every touch before any view or intercept listener
	 * sees it.
	 */
	private boolean disableTouchEvents = false;
	/**
	 * Only read by onSignInFailed, which clears it so the Play Games prompt appears at most once
	 * per time it is set.
	 */
	private boolean attemptPlayGamesConnect = false;
	/**
	 * Holds the intercept listeners that were replaced by newer ones, so clearing the current one
	 * restores the one before it.
	 */
	private Stack<View.OnTouchListener> mTouchStack = new Stack<>();
	/**
	 * Current intercept listener; dispatchTouchEvent consults it ahead of the normal view
	 * dispatch.
	 */
	private View.OnTouchListener touchInterceptListener;
	
	private int prevScreenTimeout;

	private boolean DEBUG_SHARING = false; 
	private ShuffleIdHelper shuffleHelper;

	private TourneyHelper tourneyHelper;
	private PlayGamesHelper achievementsHelper;

	private AdManager mAdHelper;
	private XPromoAdManager mXpromoProvider;
	private FtueHelper mFtueHelper;
	private CallbackManager callbackManager;

	/**
	 * Number of server-time retries done since the last onResume; refreshServerTime compares it
	 * with MAX_RETRY_COUNT.
	 */
	protected int retryCounts = 0;
	protected static int MAX_RETRY_COUNT = 10;

	private AnalyticsHelper mAnalyticsHelper;
	/**
	 * Captured at the start of onCreate, before anything records the launch, so the terms dialog
	 * can pick its new-player title.
	 */
	private boolean isFirstRun = true;
	/**
	 * Set in onCreate; isPrivacyOptionsRequired and the consent callbacks read it, so they must
	 * not run before onCreate.
	 */
	private ConsentInformation consentInformation;
	private static final int PERMISSIONS_REQUEST_CODE = 1;
	/**
	 * Permissions checked by checkDangerousPermissionsAllowed; the result handler ends the app if
	 * any entry is not granted.
	 */
	private static final String[] APP_PERMISSIONS = {
	};



	public CallbackManager getCallbackManager() {
		return callbackManager;
	}

	/**
	 * Reads the UMP status cached on consentInformation; the consent callback uses it to decide
	 * whether the privacy settings entry is added to termsHeader.
	 */
	public boolean isPrivacyOptionsRequired() {
		return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
	}

	/**
	 * Starts empty, is replaced in onCreate by the terms and privacy titles, and may get a third
	 * privacy-settings entry once consent info arrives.
	 */
	public String[] termsHeader = new String[]{};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isFirstRun = StatsHelper.isFirstRun(this);
		// With no retained non-configuration object the saved state is dropped, so the branch
		// further down treats this as a fresh app start and shows the init screen.
		if(getLastCustomNonConfigurationInstance()==null){
			savedInstanceState=null;
		}

		termsHeader = new String[]{
				getResources().getString(R.string.settings_title_tos),
				getResources().getString(R.string.settings_title_privacy_policy)};

		if (Config.enabled(FeatureDef.FT_RY_ANALYTICS)) {
			TwiggyHelper.Init(getApplicationContext());
		}

		// Uploads the synced shared-preference data before the UI is built; the listener only
		// logs, so a failure does not change startup.
		ApiHelper.makePrefsUploadRequest(getApplicationContext(), ApiHelper.getSharedPrefsSyncDataAsJSON(getApplicationContext()), new WebRequest.WebRequestListener() {

			@Override
			public void onRequestSuccessful(WebRequest.Response response) {
				if (response != null && response.isResponseCodeSuccessful()) {
					Logger.d("prefs upload successful", response);
				}
			}

			@Override
			public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
				Logger.e(status, response.getContent());
			}
		});

		// Ads stay off until the consent check further down allows an AdManager to be created.
		mAdHelper = null;

		super.onCreate(savedInstanceState);
		// Lets content draw behind the system bars; the insets listener below pads the container
		// back by the bar sizes.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		setContentView(Config.enabled(FeatureDef.FT_DEBUG_TOOLS) ? R.layout.activity_main_debug : R.layout.activity_main);
		View rootView = findViewById(R.id.container);

		ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
			Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			// Pads the root by the system-bar insets on every inset change and returns the insets
			// unconsumed, so children can still read them.
			v.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom);
			return insets;
		});

		modalContainer = findViewById(R.id.modalContainer);
		dialogContainer = findViewById(R.id.dialogContainer);

		// The drawer views exist only in the debug layout chosen above.
		if (Config.enabled(FeatureDef.FT_DEBUG_TOOLS)){
			drawerLayout = findViewById(R.id.container);
			drawerList = findViewById(R.id.navList);
		}
		// Runs in both build types, so the drawer fields must be handled when they were never
		// assigned.
		disableDrawerItems();

		// Must be created before the two Firebase calls below, which read its Facebook id and
		// new-user flag.
		user = new User(this);

        setFirebaseUserProperties();
        logFirebaseGcgLoginEvent();

        tourneyHelper = new TourneyHelper(this);
		achievementsHelper = new PlayGamesHelper(this);
		mAnalyticsHelper = new AnalyticsHelper(this);
		mXpromoProvider = new XPromoAdManager(this, TargetConfig.XPROMO.get());
		mFtueHelper = new FtueHelper(this);

		// The Facebook app id is set before sdkInitialize so the SDK starts with it.
		FacebookSdk.setApplicationId(getResources().getString(R.string.fb_app_id));
		FacebookSdk.setLegacyTokenUpgradeSupported(true);
		FacebookSdk.sdkInitialize(getApplicationContext());

		// Create a callback to handle the result of the sign in.
		callbackManager = CallbackManager.Factory.create();
		
		// Schedule the free magic notification
		FreeMagicReceiver.setupAlarm(this);
		WeekResetReceiver.setupAlarm(this);

		// Handles a notification tap that launched the activity; onNewIntent covers taps while it
		// is already running.
		handleIntent(getIntent());
		StatsHelper.setAppLaunch(System.currentTimeMillis(), this);
		// Registers the @Subscribe methods below; onDestroy unregisters them.
		GlobalEventBus.get().register(this);
		
		mTouchStack.clear();

		shuffleHelper = new ShuffleIdHelper(this);

		// Sends an install message on the first run and a visit message otherwise, both with the
		// same app-start parameters.
		if(StatsHelper.isFirstRun(this)) {
			Map<String, String> data = AnalyticsHelper.getAppStartParams(this);
			TwiggyHelper.TrackInstallMessage(null, Utils.getAppVersionName(this), data);
		} else {
			Map<String, String> data = AnalyticsHelper.getAppStartParams(this);
			TwiggyHelper.TrackVisitMessage(Utils.getAppVersionName(this), data);
		}

		if(savedInstanceState!=null){
			// If app is recreated after changes
			// like screen timeout or orientation change
			// The an app start should not be registered.
			mAnalyticsHelper.setAppStarted(true);
		}else{
			// If app is starting now, then disable tourney wait
			// then display the starting screen
			tourneyHelper.setCooldownSkip(tourneyHelper.isTourneyAvailable());
			// Calls setCooldownSkip with whether a tourney is available, so a fresh start can open
			// without a cooldown wait.
			showInitScreen(true);
		}
		
		Logger.d("onCreate() "+mAnalyticsHelper.hasAppStarted());

		// UMP integration -  Add start
		ConsentRequestParameters params = new ConsentRequestParameters
				.Builder()
				.build();

		// The consent request is async. The success lambda shows the form if one is needed, then
		// sets up ads and the privacy entry; the error lambda only logs.
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				() -> {
					// The consent information state was updated.
					// You are now ready to check if a form is available.
					UserMessagingPlatform.loadAndShowConsentFormIfRequired(
							this,
							loadAndShowError -> {
								// Consent has been gathered or not required, and the consent form was dismissed.
								// Print an error if there was an issue..
								if (loadAndShowError != null) {
									Logger.d(
											"MainActivity",
											String.format(
													"UMP ConsentRequest failed on loadAndShowConsentFormIfRequired. %s: %s",
													loadAndShowError.getErrorCode(),
													loadAndShowError.getMessage()));
								}

								// Consent has been gathered or does not require gathering.
								// So, initialize the Google Mobile Ads SDK.

								// UMP integration -  Add start
								// Check if you can initialize the Google Mobile Ads SDK in parallel
								// while checking for new consent information. Consent obtained in
								// the previous session can be used to request ads.
								if (consentInformation.canRequestAds()) {
									// Runs after the consent form flow. When ads are allowed it
									// builds an AdManager and sets it as the cross-promo default,
									// which covers users who had no stored consent at the
									// synchronous check below.
									mAdHelper = new AdManager(this);
									mXpromoProvider.setDefaultAdManager(mAdHelper);
								}

								// Copies termsHeader into an array one longer and appends the
								// privacy settings title; for example, two entries become three.
								if(isPrivacyOptionsRequired()){
									String[] termsHeaderNew = new String[termsHeader.length+1];
									for (int i = 0; i < termsHeader.length; i++) {
										termsHeaderNew[i] = termsHeader[i] ;
									}
									termsHeaderNew[termsHeader.length] = getString(R.string.privacy_settings_title);

									termsHeader = termsHeaderNew;
								}
								// UMP integration -  Add end
							}
					);
				},
				requestConsentError -> {
					// Consent gathering failed.
					Logger.d(
							"MainActivity",
							String.format(
									"UMP ConsentRequest failed on requestConsentInfoUpdate. %s: %s",
									requestConsentError.getErrorCode(),
									requestConsentError.getMessage()));
				});

		// Check if you can initialize the Google Mobile Ads SDK in parallel
		// while checking for new consent information. Consent obtained in
		// the previous session can be used to request ads.
		if (consentInformation.canRequestAds()) {
			// Uses consent kept from an earlier session, so ads can start without waiting for the
			// async update above.
			mAdHelper = new AdManager(this);
			mXpromoProvider.setDefaultAdManager(mAdHelper);
		}
		// UMP integration -  Add end

		if(!StatsHelper.isTermsShownToPlayer(this)){
			showTermsDialog(this);
		}
	}


	public void showInviteFriends() {
		showModalFragment(new InviteFriendsFragment());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * A null intent is ignored.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null)
			return;

		// Logs which notification type opened the app, then removes the extra so the same intent
		// is not counted again if it is handled a second time.
		if (intent.hasExtra(BaseBroadcastReceiver.EXTRA_NOTIFICATION_TYPE)) {
			String notificationType = intent.getStringExtra(BaseBroadcastReceiver.EXTRA_NOTIFICATION_TYPE);
			AnalyticsHelper.logEvent("notification_click", AnalyticsHelper.getNotificationParam(notificationType));
			intent.removeExtra(BaseBroadcastReceiver.EXTRA_NOTIFICATION_TYPE);
		}
	}
	

	/**
	 * Show elements that are expected to be shown when
	 * user switches from the game to the main activity.
	 * 
	 * If this was the user's first time playing the game,
	 * the tutorial will be shown. Else, the cooldown screen
	 * including direct offer will be shown.
	 * 
	 * @param mAppStartedWithSale
	 *            (Modal-related) If true, will automatically display direct
	 *            sale if it exists.
	 */
	public void showInitScreen(boolean mAppStartedWithSale) {
		/*
		 * If first launch, display the tutorial and run the first-run tracker
		 */
		if (StatsHelper.isFirstRun(this)) {
			// The first run shows the tutorial and records the launched version, which should make
			// isFirstRun false on later launches; no sale or cooldown is shown.
			showFirstRun();
			StatsHelper.setLastLaunchedVersion(this);
			return;
		}

		/*
		 * Else we simply want to check if we should show the direct offer first.
		 * We do this only if we are not disabling sales via. the mAppStartedWithSale
		 * flag.
		 */
		boolean isMagicBuyer = getMagicHelper().isUserBuyer();

		// A sale only wins when the caller allows one and showSale's checks pass; otherwise
		// control falls through to free magic or the cooldown.
		if (mAppStartedWithSale) {
			// The buyer flag is passed in so the sales helper can pick an offer for payers or for
			// non-payers.
			SaleInfo sale = getSalesHelper().getAvailableSale(isMagicBuyer);
			if (showSale(SalesFragment.DisplayType.AppStart, sale)) {
				return;
			}
		}
		
		if (MagicHelper.shouldPromptFreeMagic(this)) {
			/* If there are no suitable sales,
			 * check if we have available free
			 * magic, which we prioritize if	
			 * available.
			 */
			showFreeMagic();
		} else
			/* Else we just display the cooldown screen */
			showCooldown();
	}

	/**
	 * Sends a gcg_login event. Missing ids become empty strings and new_user is sent as 1 or 0.
	 * Any exception goes to Crashlytics, so analytics never breaks startup.
	 */
	private void logFirebaseGcgLoginEvent() {
		try
		{
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

			Bundle payload = new Bundle();
			payload.putString("game_platform", "android");
			payload.putString("server_time", getCurrentUtcTimestamp());
			payload.putString("locale", Locale.getDefault().toString());

			String userId = IDManager.getTelephonyDeviceId(this);
			payload.putString("game_user_id", userId != null ? userId : "");

			String fbId = user != null ? user.getFacebookId() : null;
			payload.putString("fb_id", fbId != null ? fbId : "");

			boolean isNewUser = user != null && user.isNewUser();
			payload.putInt("new_user", isNewUser ? 1 : 0);

			firebaseAnalytics.logEvent("gcg_login", payload);

			// Clears the new-user flag once it has been reported, so later launches send 0.
			if (isNewUser && user != null) {
				user.setNewUser(false);
			}
		}
		catch (Exception exp) {
			AnalyticsHelper.logCrashlyticsException(exp);
		}
	}

	private String getCurrentUtcTimestamp() {
		// Locale.US keeps the digits ASCII. The time zone is UTC and Z is a literal, so the output
		// has the shape yyyy-MM-ddTHH:mm:ssZ.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}

	/**
	 * Sets the user properties that Firebase attaches to later events. new_user is only set when
	 * the user object exists, and exceptions go to Crashlytics.
	 */
	private void setFirebaseUserProperties() {
		try
		{
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

			String userId = IDManager.getTelephonyDeviceId(this);
			firebaseAnalytics.setUserProperty("userId", userId != null ? userId : "");
			firebaseAnalytics.setUserProperty("platform", "android");
			firebaseAnalytics.setUserProperty("country", Locale.getDefault().getCountry());

			if (user != null) {
				firebaseAnalytics.setUserProperty("new_user", user.isNewUser() ? "1" : "0");
			}
		}
		catch (Exception exp) {
			AnalyticsHelper.logCrashlyticsException(exp);
		}
	}
	
	/**
	 * Yes starts a user-initiated Play Games sign-in; No just closes the dialog.
	 */
	private void showGooglePlayGamesConnect() {
		new AlertDialog.Builder(this).setMessage("Connect to Google Play Games?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						beginUserInitiatedSignIn();
					}
				}).setNegativeButton("No", null).show();
	}
	
	
	/**
	 * Only re-logs users already marked as Facebook connected. A failure that is not login-only
	 * disconnects Facebook.
	 */
	private void checkFacebookSession() {
		if(user.isFacebookConnected())
		{
			FacebookHelper.performFacebookLogin(this, new FacebookHelper.FacebookConnectListener() {
				@Override
				public void onFailed(boolean facebookLoginOnly) {
					if(!facebookLoginOnly)
						FacebookHelper.disconnectFacebook(MainActivity.this);
				}
			});
		}
	}
	
	@Override
	public void onSignInFailed() {
		if(attemptPlayGamesConnect && !hasSignInError())
		{
			if(!getGameHelper().isConnected(this))
			{
				// Cleared before the prompt is shown, so a later sign-in failure does not prompt
				// again.
				attemptPlayGamesConnect = false;
				showGooglePlayGamesConnect();
			}	
					
		}
	}
	
	/**
	 * Back is offered to each layer in turn: ad dialogs, then the dialog fragment, then the modal,
	 * then the game. The first one that returns true consumes it, and the activity default runs
	 * only if none does.
	 */
	@Override
	public void onBackPressed() {
		/*
		 * If ad container has an open dialog/modal it will consume the
		 * back button.
		 */
		if (mAdHelper != null && mAdHelper.onBackPressed())
			return;
		if (dialogFragment != null && dialogFragment.onBackPressed())
			return;
		if (modalFragment != null && modalFragment.onBackPressed())
			return;
		if (gameFragment != null && gameFragment.onBackPressed())
			return;
		
		super.onBackPressed();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true marks the event as consumed, so nothing below receives it.
		if (disableTouchEvents) {
			return true;
		}
		
		if (touchInterceptListener != null) {
			// The intercept listener gets a null view; a true result consumes the event.
			if (touchInterceptListener.onTouch(null, ev)) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Results go to the in-app billing helper first, but only when billing is available.
		if(getMagicHelper() != null && getMagicHelper().isIabAvailable()){
			getMagicHelper().onActivityResult(requestCode, resultCode, intent);
		}
		
		// The rate-app request is handled only when the nagging modal is the current modal.
		if (requestCode == RequestCode.REQUEST_CODE_RATE_APP.getCode()) {
			// The rate-app result is ignored unless the nagging modal is still the one on screen.
			if (NaggingFragment.class.isInstance(modalFragment))
				((NaggingFragment) modalFragment).onClose();
		}
		else if (requestCode == RequestCode.REQUEST_CODE_XPROMO_INTERSTITIAL.getCode()) {
			mXpromoProvider.onInterstitialResult(resultCode);
		}
		// Called for every request code, so Facebook login results are always delivered, whatever
		// branch ran above.
		callbackManager.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (mAdHelper != null)
			mAdHelper.onResume(this);

		if (mXpromoProvider != null)
			mXpromoProvider.onResume(this);
		// Resets the counter so each resume gets a full set of server-time retries.
		retryCounts = 0;
		refreshServerTime();
		checkPendingPurchase();
	}

	/**
	 * Restarts TimeUtil and checks again one second later. While NTP time is not updated it calls
	 * itself again, up to MAX_RETRY_COUNT times: with 10, it makes 11 attempts in all and stops
	 * about 11 s after the resume.
	 */
	private void refreshServerTime() {
		TimeUtil.onResume();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!TimeUtil.getNtpTimeUpdated() && retryCounts < MAX_RETRY_COUNT) {
					retryCounts++;
					refreshServerTime();
				}
			}
		}, 1000L);
	}
	
	/**
	 * Built while the activity is constructed, so it posts to the main thread's looper.
	 */
	protected Handler handler = new Handler(){};
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mAdHelper != null)
			mAdHelper.onPause();
		
		if (mXpromoProvider != null)
			mXpromoProvider.onPause();
		// Pauses the server-time tracking that onResume restarted.
		TimeUtil.onPause();
	}
	
	@Override 
	protected void onStart() {
		super.onStart();
		if (mAdHelper != null)
			mAdHelper.onStart(this);
		
		if (mXpromoProvider != null)
			mXpromoProvider.onStart(this);

		// The started flag lives on the application object, so the update check runs once per
		// process rather than on every onStart.
		if (getSolitaireApp() != null && !getSolitaireApp().isAppStarted()) {
			getSolitaireApp().setAppStarted(true);
			checkAppUpdate();
		}
		
		// Cancels the tourney notification while visible; onStop sets it up again.
		if (tourneyHelper != null)
			tourneyHelper.cancelNotification();
	}
	
	@Override 
	protected void onStop() {
		super.onStop();
		if (mAdHelper != null)
			mAdHelper.onStop(this);
		
		if (mXpromoProvider != null)
			mXpromoProvider.onStop(this);

		// Sets up the tourney notification once the activity is no longer visible.
		if (tourneyHelper != null)
			tourneyHelper.setupNotification();

		TimeUtil.onPause();
	}

	
	@Override
	protected void onDestroy() {
		if (mAdHelper != null)
			mAdHelper.onDestroy(this);
		
		if (mXpromoProvider != null)
			mXpromoProvider.onDestroy(this);
		
		if (mAnalyticsHelper!= null)
			mAnalyticsHelper.onDestroy();
		
		if (mFtueHelper != null)
			mFtueHelper.onDestroy();

		if (achievementsHelper != null)
			achievementsHelper.onDestroy();

		if (getSalesHelper() != null)
			getSalesHelper().onDestroy();

		// The unregister is wrapped because the event bus throws if this object is not registered;
		// the exception is only reported.
		try {
			GlobalEventBus.get().unregister(this);
		}
		catch(Exception e){
			AnalyticsHelper.logCrashlyticsException(e);
		}

		TimeUtil.onPause();
		Logger.d("onDestroy");
		super.onDestroy();
	}

	public User getUser_2() {
		return user;
	}
	
	public TourneyHelper getTourneyHelper() {
		return tourneyHelper;
	}

	public FtueHelper getmFtueHelper() {
		return mFtueHelper;
	}
	
	public Tourney getCurrentTourney() {
		return currentTourney;
	}
	
	public void setDisableTouchEvents(boolean disableTouchEvents) {
		this.disableTouchEvents = disableTouchEvents;
	}
	
	public void clearTouchInterceptListeners() {
		mTouchStack.clear();
		touchInterceptListener = null;
	}
	
	/**
	 * Stacks listeners. A non-null listener pushes the current one and takes its place. Null
	 * restores the last pushed listener, or leaves none when the stack is empty. For example, set
	 * A, set B, then null, null gives B, A, then none.
	 */
	public void setTouchInterceptListener(View.OnTouchListener listener) {
		if (touchInterceptListener != null && listener != null) {
			mTouchStack.push(touchInterceptListener);
		}
			
		touchInterceptListener = listener != null
				|| (listener == null && mTouchStack.isEmpty()) ? listener : mTouchStack.pop();
	}
	
	public void requestAdProviderInterstitialAds() {
		Logger.d("requestAdProviderInterstitialAds");
		// Does nothing while consent has not produced an AdManager.
		if (mAdHelper != null)
			mAdHelper.requestInterstitial(false);
	}
	
	public void showAdProviderInterstitialAds() {
		Logger.d("showAdProviderInterstitialAds");
		if (mAdHelper != null)
			mAdHelper.showInterstitial();
	}
	
	public void requestAdProviderVideoAds() {
		Logger.d("requestAdProviderVideoAds");
		if (mAdHelper != null)
			mAdHelper.requestVideoAd(false);
	}
	
	public void showStatistics() {
		showModalFragment(new StatsFragment());
	}
	
	/**
	 * In a game, closing stats reopens settings. From the menu it clears hasFinishedTourney, so
	 * the cooldown opens without a sale.
	 */
	public void hideStatistics() {
		/* If we came from the game screen, just hide the modal  */
		if (gameFragment != null) {
			/* If we came from within the game, we should open the settings */
			showSettings();
		} else {
			/* Else we came from the main screen, so we should return */
			/* Finished tournament so invert cooldown check */
			hasFinishedTourney = false;
			showCooldown();
		}
	}
	
	/**
	 * The store opens only with billing available and cached items. From navigation with the
	 * zero-magic feature on, a balance of 0 shows the zero-magic variant instead and returns
	 * before the store event is logged.
	 */
	public void showMagicStore(boolean fromNav) {
		final boolean isIabAvailable = getMagicHelper().isIabAvailable();
		if (isIabAvailable) {
			// go to the magic store only if there are items cached
			if (getMagicHelper().hasStoreItems()) {
				if (fromNav && Config.enabled(FeatureDef.FT_OFFER_ZERO_M)) {
					int availableMagic = getMagicHelper().getAvailableMagic();
					if (availableMagic == 0) {
						showModalFragment(new MagicStoreZeroFragment());
						return;
					} 
				}
				showModalFragment(new MagicStoreFragment());
				
				AnalyticsHelper.logEvent("magic_store", AnalyticsHelper.getMagicStoreNavigationParam(
						true, getMagicHelper().getAvailableMagic(), true, false));
			} else {
				// Cached items are missing, so the player sees a no-internet alert instead of an
				// empty store.
				Notifier.alert(this, getString(R.string.notifier_text_magic_store_no_internet));
			}
		} else
			Notifier.alert(this, getString(R.string.notifier_text_magic_store_unavailable));
	}
	
	public void hideMagicStore() {
		if (gameFragment != null) {
			/* If we came from within the game, ensure the user's store
			 * timer is not paused */
			StoreTimer timer = getStoreTimer();
			// Stops the store timer when it is running and not simulated, then closes the modal
			// and returns to the game.
			if (timer != null && timer.isRunning() && !timer.isSimulated())
				timer.stop();
			hideModalFragment();
		} else {
			/* Else we came from the main screen, so we should return */
			/* Finished tournament so invert cooldown check */
			hasFinishedTourney = false;
			showCooldown();
		}
	}
	
	/**
	 * Hides the container first. A sale that passes checkSale is shown unless this banner has
	 * already been active once and has opened a sale. Otherwise ad-eligible users get onShowAds,
	 * and other non-buyers get a banner loaded when the AdManager allows it.
	 */
	public void setupAdContainer(BannerContainer container) {
		container.showBannerContainer(false);
		boolean isBuyer = getMagicHelper().isUserBuyer();
		SaleInfo sale = getSalesHelper().getAvailableSale(isBuyer);
		if ((container.bannerActiveOnce() && container.hasOpenedSale()) || !checkSale(sale)) {
			if (getSalesHelper().isEligibleForAds(isBuyer)) {
				Logger.d("showing Banner Ads ");
				container.onShowAds();
			} else {
				if (mAdHelper != null && mAdHelper.canShowBanner() && !getMagicHelper().isUserBuyer()) {
					container.showBannerContainer(true);
					mAdHelper.loadBannerAd(container.getContainer(), container.getAdUnit());
				}
			}
		} else {
			container.onSaleAvailable(sale);
			// Recorded so a later call on this container can skip the sale and move on to ads.
			container.setHasOpenedSale(true);
		}
	}
	
	/**
	 * Returns whether a sale modal was opened, so callers can fall back to another screen.
	 */
	public boolean showSale(SalesFragment.DisplayType displayType, SaleInfo sale) {
		if (!checkSale(sale)) {
			return false;
		}
		SalesFragment f = new SalesFragment().setParams(displayType, sale);
		showModalFragment(f);
		return true;
	}


	public void checkPendingPurchase(){
		// Runs only while the stored validation status is false. With no unvalidated last
		// purchase, it sets the status to true so later resumes skip this work.
		if(!PurchaseValidator.getValidationStatus(getApplicationContext())){
			final PurchaseHistory purchaseHistory = PurchaseHistory.getInstance(getApplicationContext());
			final PurchaseData purchaseData = purchaseHistory.getLastPurchase();

			if(purchaseData != null && !purchaseData.validated){
				Toast.makeText(this, "There is pending transaction. Re-attempting...", Toast.LENGTH_LONG).show();

				final boolean isMagicBuyer = getMagicHelper().isUserBuyer();
				// The item and buyer flag are read before the async check, because the callback
				// needs the quantity and the pre-purchase buyer state.
				final MagicStoreItem pendingItem = getMagicHelper().getStoreItemsHelper().generateItemFromSku(purchaseData.sku);

				getPurchaseValidator().validatePurchase(purchaseData, new PurchaseValidator.Callback() {
					@Override
					public void onValidated(boolean validated) {
						// On success it marks the purchase validated, credits the item's magic and
						// tracks the purchase. On failure it only shows a toast, and the purchase
						// stays unvalidated.
						if(validated) {
							// Previous transaction validated OK
							purchaseHistory.validateLastPurchase();

							// Add magic to user account.
							getMagicHelper().addMagic(pendingItem.getQuantity(), "payment", "magic");

							// Log purchase event info to Analytics
							MagicHelper.trackPurchase(getApplicationContext(),
									pendingItem, purchaseData, isMagicBuyer);

							Toast.makeText(getApplicationContext(), "Previous transaction completed! Obtained " + pendingItem.getQuantity() + " magic", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), "Previous transaction failed", Toast.LENGTH_LONG).show();
						}
					}
				});
			}else {
				PurchaseValidator.setValidationStatus(getApplicationContext(), true);
			}
		}
	}

	
	/**
	 * A sale is shown only if it is non-null, the store has items, the sales helper allows it, and
	 * its SKU maps to a purchasable magic item.
	 */
	public boolean checkSale(SaleInfo sale) {
		if (sale == null)
			return false;
		/* Make sure we have magic items */
		if (!getMagicHelper().hasStoreItems())
			return false;
		/* Also ensure that we can show the sale */
		if (!getSalesHelper().canShowSale(sale))
			return false;
		/* Also ensure the user can purchase the
		 * magic item for the sale code we have */
		MagicStoreItem item = getMagicHelper().getMagicItem(sale.getSku());
		if (item == null)
			return false;
		return true;
	}
	
	public void hideSale() {
		/* If we came from the game screen, just hide the modal  */
		if (gameFragment != null)
			hideModalFragment();
		else
			/* Else we came from the main screen, so we should return */
			showCooldown();
	}
	
	public void showFacebookConnectDialog() {
		FacebookConnectFragment facebookConnectDialog = new FacebookConnectFragment();
		showDialogFragment(facebookConnectDialog);
	}
	
	public void showSettings() {
		showModalFragment(new SettingsFragment());
	}
	
	public void showTutorial() {
		showModalFragment(TutorialFragment.get(false));
	}
	
	/**
	 * Drops any game in progress and sets the cooldown skip before showing the first-run tutorial.
	 */
	public void showFirstRun() {
		clearCurrentGame();
		tourneyHelper.setCooldownSkip(true);
		showModalFragment(TutorialFragment.get(true));
	}
	
	public void showResults(GameResultEvent result) {
		// The result is stored before the endgame modal is created, so the modal can read it.
		setGameResult(result);
		showModalFragment(new EndgameFragment());
	}
	
	public void startNewTourney() {
		int[] shuffleIds;
		boolean isFixedTourney = false;
		// Works on a fresh User instance, not the activity's user field; level and AI sequence
		// changes go through this local object.
		User user = new User(this);
		boolean isSeqFinished = user.getAiSequence().isFinished();
		boolean hasFixedShuffle = shuffleHelper.hasFixedShuffle();
		
		if (shuffleHelper != null) {
			/* Check if a sequence has finished for ai estimation*/
			if (!hasFixedShuffle &&
					!isSeqFinished) {
				user.getAiSequence().saveEstimates(new int[]{17, 17, 17});
				GoogleAnalyticsHandler.trackAiEstimate(0, 17, 0, false, 0);
				isSeqFinished = true;
			}
				
			Logger.d("aiSequence finished ? " + isSeqFinished + " hasFixedShuffle ? " + hasFixedShuffle);
			
			// A fixed-shuffle tourney needs both a finished AI sequence and an available fixed
			// shuffle.
			if (isSeqFinished &&
					hasFixedShuffle)
				isFixedTourney = true;
			int aiLevel = user.getLevel();
			// Only the first tourney of a fixed sequence, at index 0, records the level and pulls
			// it toward 17.
			if (shuffleHelper.getIndex() == 0 &&
					isFixedTourney) {
				/* We started a new sequence */
				GoogleAnalyticsHandler.trackAiEstimateStart();
				user.getAiSequence().saveLevel(aiLevel);
				/* Adjust AI level using a slow curve */
				if (aiLevel != 17) {
					// Keeps 40% of the distance from 17, truncated and clamped to 17–50. For
					// example, 42 gives 25 × 0.4 = 10, so 27; 10 gives -2.8 → -2 → 15, clamped to
					// 17.
					int penalized = (int) ((aiLevel - 17) * 0.4f);
					aiLevel = Math.max(17,	Math.min(penalized + 17, 50));
					user.setLevel(aiLevel);
				}
			}
				
			if (isFixedTourney)
				shuffleIds = shuffleHelper.getFixedShuffleValues();
			else
				shuffleIds = shuffleHelper.getShuffleValues();
		} else
			shuffleIds = new int[] {ShuffleIdHelper.randomShuffle(),
					ShuffleIdHelper.randomShuffle(),
					ShuffleIdHelper.randomShuffle()};
		
		// currentTourney is what showNewRound and nextTourneyRound read later, so it must be set
		// before showNewRound.
		currentTourney = new Tourney(this, user, shuffleIds, isFixedTourney);
		
		/* Send event to track tournament start */
		Map<String, String> params = new Hashtable<String, String>();
		params.put("source", "menu");
		AnalyticsHelper.logEvent("start_tournament", "tournament", params);

		/* Reset tourney helper and display round screen for first round */
		tourneyHelper.clearWait();
		tourneyHelper.setCooldownSkip(false);
		tourneyHelper.pendingTourneyWait();
		
		showNewRound();
		
		/* We should request ad providers to get ready to show 
		 * interstitial and video ads on round end and tourney
		 * end respectively */
		if (canAdsAppear()) {
			requestAdProviderInterstitialAds();
			requestAdProviderVideoAds();
		}
	}
	
	/**
	 * Passes the tourney's current round to the round modal under the key round.
	 */
	public void showNewRound() {
		Bundle bundle = new Bundle();
		bundle.putInt("round", currentTourney.getCurrentRound());

		TourneyRoundFragment fragment = new TourneyRoundFragment();
		fragment.setArguments(bundle);
		showModalFragment(fragment);
	}
	
	/**
	 * Returns the currently active round in the game fragment.
	 * If the game fragment is not instantiated, -1 is returned.
	 */
	public int getCurrentGameRound() {
		// Returns -1 when the game fragment is missing or hidden.
		if (gameFragment != null && gameFragment.isVisible())
			return gameFragment.getRoundNumber();
		else
			return -1;
	}

	@Override
	public boolean isSignedIn() {
		// Both the game helper connection and the base class sign-in state must hold.
		return getGameHelper().isConnected(this) && super.isSignedIn();
	}
	
	@Override
	public GoogleSignInClient getApiClient() {
		return super.getApiClient();
	}
	
	@Override
	public void beginUserInitiatedSignIn() {
		super.beginUserInitiatedSignIn();
	}
	
	@Override
	public void reconnectClient() {
		super.reconnectClient();
	}
	
	/**
	 * Set when a tourney ends and passed to the cooldown as its show-sale flag. hideStatistics and
	 * hideMagicStore reset it.
	 */
	boolean hasFinishedTourney = false;
	
	/**
	 * Drops any game in progress before the cooldown modal replaces it.
	 */
	public void showCooldown() {
		clearCurrentGame();
		doShowCooldown(hasFinishedTourney);
	}
	
	public void doShowCooldown(boolean hasFinished) {
		CooldownOptionsFragment dialog = new CooldownOptionsFragment();
		dialog.setShowSale(hasFinished);
		showModalFragment(dialog);
	}
	
	public void showNagging(BaseFragment.LaunchType launchType) {
		// At game end the current game is kept, probably so the results remain; every other launch
		// type clears it first.
		if (launchType != BaseFragment.LaunchType.GameEnd)
			clearCurrentGame();
		showModalFragment(new NaggingFragment().setType(launchType));
	}
	
	public void showSharing(boolean hasWon, int roundNumber) {
		showModalFragment(SharingFragment.get(hasWon, roundNumber));
	}
	
	public void showFreeMagic() {
		clearCurrentGame();
		showModalFragment(new FreeMagicFragment());
	}
	
	/**
	 * A won game moves to the next round; a lost one ends the tourney as a loss.
	 */
	public void onEndGame(boolean hasWon) {
		if (hasWon)
			// Go to the next round
			nextTourneyRound();
		else
			// Finished tourney
			tourneyFinished(false);
	}
	
	public void nextTourneyRound() {
		// When setupNextRound returns false there is no next round, so the game is cleared and the
		// win-sharing screen opens for round 3.
		if (currentTourney.setupNextRound()) {
			showNewRound();
		} else {
			clearCurrentGame();
			showSharing(true, 3);
		}
	}
	
	/**
	 * Records the result, applies the cooldown rules, updates win/loss totals, shows free magic or
	 * the cooldown, may show an interstitial and uploads prefs. hasFinishedTourney is set first so
	 * the cooldown opens with its sale option.
	 */
	public void tourneyFinished(boolean hasWon) {
		hasFinishedTourney = true;
		int prevTourneyPlayed = getTourneyHelper().getTotalTourneyPlayed();

		// The conversion is reported only for the player's first tourney, and only if the feature
		// was available in their first-launch version.
		if(prevTourneyPlayed == 0) {
			int firstRunVersion = StatsHelper.getFirstLaunchVersionCode(this);
			if(Config.available(FeatureDef.FT_ADWORDS_TRACKING, firstRunVersion)) {
				AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
						"975765375", "uFiqCOGBowoQ__6j0QM", "1.000000", true);
			}
		}

		getTourneyHelper().setTotalTourneyPlayed(prevTourneyPlayed + 1);

		// FTUE purposes
		if (!hasWon) {
			getTourneyHelper().setCooldownSkip(false);
			getTourneyHelper().setTourneyWon(false);

			if (!isFTUE()) {
				getTourneyHelper().startTourneyWait();
			}

		} else {
			getTourneyHelper().setCooldownSkip(true);
		}
		
		getMagicHelper().onTourneyFinished(hasWon);
		
		int gamesWon = GameConfigHelper.GetTotalTournamentWon(this);
		int gamesLost = GameConfigHelper.GetTotalTournamentLost(this);

		// Only the matching counter is increased and saved; the other is reported as read.
		if (hasWon) {
			++gamesWon;
			GameConfigHelper.SetTotalTournamentWon(this, gamesWon);
		} else {
			++gamesLost;
			GameConfigHelper.SetTotalTournamentLost(this, gamesLost);
		}

		/* Send event to track tournament end */
		GoogleAnalyticsHandler.trackEndTournament(hasWon, gamesWon, gamesLost);

		// Free magic takes priority over the cooldown when it can be claimed.
		if (MagicHelper.shouldPromptFreeMagic(this)) {
			/* If there are no suitable sales,
			 * check if we have available free
			 * magic, which we prioritize if	
			 * available.
			 */
			showFreeMagic();
		} else
			/* Else we just display the cooldown screen */
			showCooldown();
		
		// Shows the interstitial after the next modal was chosen.
		if (canAdsAppear()) {
			showAdProviderInterstitialAds();
		}

		// Syncs prefs again so the new tourney totals reach the server.
		ApiHelper.makePrefsUploadRequest(getApplicationContext(), ApiHelper.getSharedPrefsSyncDataAsJSON(getApplicationContext()), new WebRequest.WebRequestListener() {

			@Override
			public void onRequestSuccessful(WebRequest.Response response) {
				if (response != null && response.isResponseCodeSuccessful()) {
					Logger.d("prefs upload successful", response);
				}
			}

			@Override
			public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
				Logger.e(status, response.getContent());
			}
		});
	}

	/**
	 * Ads are shown only after FTUE and only to non-buyers.
	 */
	public boolean canAdsAppear() {
		return !isFTUE() && !getMagicHelper().isUserBuyer();
	}
	
	public boolean isFTUE() {
		// For example, 4 game wins gives true and 5 gives false.
		return getTourneyHelper().getGamesWins() < GAMES_WON_FTUE;
	}
	
	public void checkAppUpdate() {
		// The result arrives later as an UpdateAvailableEvent, handled by onUpdateAvailable.
		GooglePlayStoreHelper.checkUpdatedVersion(getPackageName(), GooglePlayStoreHelper.getAppVersionName(this));
	}
	
	public void showAppStore() {
		GooglePlayStoreHelper.goToAppStore(this);
	}

	public AdManager getAdProvider() {
		return mAdHelper;
	}
	
	public void showUpsellOffer() {
		showModalFragment(new MagicStoreUpsellFragment());
	}
	
	public PlayGamesHelper getAchievementHelper() {
		return achievementsHelper;
	}
	
	public ShuffleIdHelper getShuffleHelper() {
		return shuffleHelper;
	}
	
	public void showGamePause() {
		// The pause dialog is given the store timer's remaining milliseconds.
		long millis = getStoreTimer().getRemaining();
		// Show the given dialog
		showModalFragment(new GamePausedDialog().setMillis(millis));
	}
	
	@Subscribe
	public void onUpdateAvailable(UpdateAvailableEvent event) {
		// The result of request to check application version
		// on Google Play Store
		try{
			GooglePlayStoreHelper.updateLiveVersion(this, event.sender);
		} catch(Exception e) {
			Logger.e(e);
		}

		if(getSalesHelper() != null)
			getSalesHelper().onAppStart();

		// If the updated info indicates that control info has been updated
		if(Config.enabled(FeatureDef.FT_CDN_CONTROL)) {
			ConfigHandler handler = getControlHandler();
			if(handler != null)
				handler.refreshControlObject();
		}
	}
	
	@Subscribe
	public void onTimerEvent(TimerEvent event) {
		// Only StoreTimer events count. The pause dialog opens only during a game with no modal,
		// while paused and with a simulated store timer.
		if(!(event.sender instanceof StoreTimer)) return;
		
		if(gameFragment!=null 
				&& modalFragment==null
				&& isGamePaused()
				&& getStoreTimer() != null
				&& getStoreTimer().isSimulated()){
			showGamePause();
		}

	}
	
	@Override
	protected boolean isExistingUser(int versionCode) {

		// A stored first-launch code above 0 that is at or below the given code counts as
		// existing. For example, first 120 and check 130 gives true; first 140 gives false.
		int firstVersionCode = StatsHelper.getFirstLaunchVersionCode(this);
		if(firstVersionCode > 0 && firstVersionCode <= versionCode) {
			return true;
		}

		return false;
	}
	
	
	public void addMagic() {
		getMagicHelper().addTestMagic(10);
	}
	
	public void removeMagic() {
		// Adds the negative of the balance, bringing the test balance to zero.
		getMagicHelper().addTestMagic(-getMagicHelper().getAvailableMagic());
	}
	
	/**
	 * Clears the buyer and dolphin flags and resets the last-bought time to 0.
	 */
	public void makeNonPayer() {
		getMagicHelper().setUserBuyer(false);
		getMagicHelper().setUserDolphin(false);
		getMagicHelper().setLastBoughtTimestamp(0L);
	}
	
	public void makeBuyer() {
		// Buyer status needs the server time for its timestamp, so without an NTP update only a
		// toast appears.
		if(TimeUtil.getNtpTimeUpdated()) {
			getMagicHelper().setUserBuyer(true);
			getMagicHelper().setUserDolphin(false);
			getMagicHelper().setLastBoughtTimestamp(TimeUtil.getServerTime());
		} else
			Toast.makeText(this, "Make buyer fail: cannot get server time", Toast.LENGTH_SHORT).show();
	}
	
	public void makeDolphin() {
		if(TimeUtil.getNtpTimeUpdated()) {
			getMagicHelper().setUserBuyer(true);
			getMagicHelper().setUserDolphin(true);
			getMagicHelper().setLastBoughtTimestamp(TimeUtil.getServerTime());
		} else
			Toast.makeText(this, "Make dolphin fail: cannot get server time", Toast.LENGTH_SHORT).show();
	}
	
	public void resetClaimDailyMagic() {
		getMagicHelper().resetFreeMagic();
	}
	
	public void showLastPurchase() {
		PurchaseData lastPurchase = PurchaseHistory.getInstance(getApplicationContext()).getLastPurchase();
		Toast.makeText(this, lastPurchase.sku + " : " + (lastPurchase.validated ? "validated" : "not validated")+"\nTimestamp "+lastPurchase.transactionDate, Toast.LENGTH_LONG).show();
	}

	public void showAllPurchase(){
		List<PurchaseData> purchases = PurchaseHistory.getInstance(getApplicationContext()).getAllPurchase();
		for(int i=0; i<purchases.size(); i++){
			PurchaseData pData = purchases.get(i);
			Logger.d(pData.sku + " : " + pData.validated+" ... "+pData.transactionDate+" ... "+pData.purchaseSignature);
		}
	}

	public void toggleValidationMethod() {
		getPurchaseValidator().forceFailedValidationMethod(!getPurchaseValidator().isForceFailed());
		Toast.makeText(this, "Purchase Validation is " + (getPurchaseValidator().isForceFailed() ? "forced to fail" : "normal"), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSignInSucceeded() {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			// If any listed permission is missing the activity finishes and the process exits.
			// Otherwise the analytics init repeats, and a first run also records the version and
			// an install message.
			case PERMISSIONS_REQUEST_CODE:
				if(!checkDangerousPermissionsAllowed()){
					this.finish();
					System.exit(0);
				} else {
					if (Config.enabled(FeatureDef.FT_RY_ANALYTICS)) {
						TwiggyHelper.Init(getApplicationContext());
						if(StatsHelper.isFirstRun(this)){
							StatsHelper.setLastLaunchedVersion(this);
							Map<String, String> data = AnalyticsHelper.getAppStartParams(this);
							TwiggyHelper.TrackInstallMessage(null, Utils.getAppVersionName(this), data);
						}
					}
				}
				break;
		}
	}

	/**
	 * True when every listed permission is granted, including when the list has no entries.
	 */
	public boolean checkDangerousPermissionsAllowed(){
		for (int i = 0; i < APP_PERMISSIONS.length; i++) {
			if(ContextCompat.checkSelfPermission(this, APP_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	private void showTermsDialog(Context context){
		Log.d(TAG, "showTermsDialog");
		// A full-screen light dialog whose window gets a tinted background and 0.5 dim.
		Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);


		// set the custom dialog components - text, image and button
		View termsLayout = getLayoutInflater().inflate(R.layout.updated_terms_policy, null);
		dialog.setContentView(termsLayout);

		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#50000000")));
			WindowManager.LayoutParams windowParams = window.getAttributes();
			windowParams.dimAmount = 0.50f;
			window.setAttributes(windowParams);
		}

		dialog.getWindow().getAttributes().windowAnimations = R.style.animation;

		SpecialFontTextView titleText = termsLayout.findViewById(R.id.textTermsHaveChanged);
		// New players get a different title, chosen from the isFirstRun value captured in
		// onCreate.
		titleText.setText(isFirstRun ? R.string.tos_changed_title_new_player : R.string.tos_changed_title);
		FontTextView txtMessage = termsLayout.findViewById(R.id.txtMessage);
		setPrivacyPolicyAndTOSBoldAndClickable(txtMessage, context);

		termsLayout.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records agreement before dismissing, so onCreate will not show the dialog again.
				StatsHelper.setTermsShownToPlayer(context);
				dialog.dismiss();
				Log.d(TAG, "Terms agreed - continue clicked - "+StatsHelper.isTermsShownToPlayer(context));
			}
		});

		dialog.show();

	}
	/**
	 * Finds the first occurrence of each title inside the message and makes that range bold and
	 * clickable, opening the matching URL in game.
	 */
	private void setPrivacyPolicyAndTOSBoldAndClickable(FontTextView txtMessage, final Context context) {
		String message = getString(R.string.tos_changed_message);
		SpannableStringBuilder spannable = new SpannableStringBuilder(message);

		String privacySearchString = getString(R.string.settings_title_privacy_policy);
		int len = privacySearchString.length();
		int start = message.indexOf(privacySearchString);
		// The end is the start plus the title length, so the spans cover exactly the matched text.
		int end = start + len;
		spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickableSpan clickSpan = new ClickableSpan() {
			@Override public void onClick(View widget) {
				Utils.launchUrlInGame(getString(R.string.privacy_policy_url), context);
			}
		};
		spannable.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		String tosSearchString = getString(R.string.settings_title_tos);
		len = tosSearchString.length();
		start = message.indexOf(tosSearchString);
		end = start + len;
		spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		clickSpan = new ClickableSpan() {
			@Override public void onClick(View widget) {
				Utils.launchUrlInGame(getString(R.string.terms_of_service_url), context);
			}
		};
		spannable.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


		txtMessage.setText(spannable);
		// LinkMovementMethod is what delivers taps to the ClickableSpans; without it the text
		// would not respond.
		txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Returns the constant COOLDOWN_FOR_WINNERS_DISABLED.
	 */
	public boolean isTourneyWaitDisabledForWinners() {
		return COOLDOWN_FOR_WINNERS_DISABLED;
	}
}
