/*
 * Extends the cooldown screen with ways to skip the wait: a rewarded video, a free start when no
 * countdown applies, and an offline notice. onCreateView wires the buttons, then either lays out
 * the options or starts a tourney at once if the helper already allows skipping; onResume lays the
 * options out again. setupVideoButton chooses which video control is visible from three inputs:
 * connectivity, a persisted watched-video flag in the "cooldown" preferences file, and the ad
 * provider's state. It polls itself on timers while waiting. Video callbacks registered with the
 * ad provider set that flag or retry, and starting a tourney clears it. Skip and share events are
 * logged through AnalyticsHelper.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ads.AdManager;
import com.solvavex.solitaire.ads.inter.IVideoProvider;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.events.FacebookPostEvent;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.squareup.otto.Subscribe;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;

public class CooldownOptionsFragment extends CooldownFragment implements IVideoProvider.VideoAdCallback {
	/**
	 * Preference key for the flag that a rewarded video was watched; it is set after a successful
	 * video and cleared whenever a new tourney starts, so it survives app restarts in between.
	 */
	private static final String USER_HAS_WATCHED_VIDEO = "hasWatchedVideo";
	Button btnNoVideo;
	View mPlayVideo, btnStartTourneyVideo, btnStartTourneyFree, startTourneyFreeOfflineContainer, imgLock, containerOptions, containerStartFree, imgOrWaitTime;
	private SharedPreferencesHelper preferencesHelper;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_cooldown;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The anonymous subclass returns "cooldown" as the file name, so the flag lives in its own
		// preferences file.
		preferencesHelper = new SharedPreferencesHelper(getNavManager()) {
			@Override
			public String getFile() {
				return "cooldown";
			}
		};
		mPlayVideo = view.findViewById(R.id.playVideo);
		btnNoVideo = view.findViewById(R.id.btnNoVideo);
		imgOrWaitTime = view.findViewById(R.id.imgOrWaitTime);
		mPlayVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doPlayVideo();
			}
		});
		
		btnStartTourneyVideo = view.findViewById(R.id.btnStartTourneyVideo);
		btnStartTourneyVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startNewTourney();
			}
		});

        btnStartTourneyFree = view.findViewById(R.id.btnStartTourneyFree);
        btnStartTourneyFree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                trackSkipCooldown("free", true);
                startNewTourney();
            }
        });
        startTourneyFreeOfflineContainer = view.findViewById(R.id.startTourneyFreeOfflineContainer);
		imgLock = view.findViewById(R.id.imgLock);
		containerOptions = view.findViewById(R.id.containerOptions);
		containerStartFree = view.findViewById(R.id.containerStartFree);
		
		// When skipping is already allowed (timer done or no countdown), the options are never
		// shown and a new tourney starts straight from view creation.
		if(!getNavManager().getTourneyHelper().getCooldownSkip()){
			setupOptions(hasCountdownOption());
		} else {
			startNewTourney();
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The debug drawer exists only with the debug-tools feature; click positions match the
		// titles array by index, so the array and the switch must be reordered together.
		if (Config.enabled(FeatureDef.FT_DEBUG_TOOLS)) {
			String[] titles = {
				"Add Magic",
				"Make Payer",
				"Make Dolphin",
				"Make Non-Payer",
				"Reset Daily Magic",
				"Last purchase",
				"Purchase Validation"
			};
			
			getNavManager().initDrawerItems(titles, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						getNavManager().addMagic();
						break;

					case 1:
						getNavManager().makeBuyer();
						break;

					case 2:
						getNavManager().makeDolphin();
						break;

					case 3:
						getNavManager().makeNonPayer();
						break;

					case 4:
						getNavManager().resetClaimDailyMagic();
						break;

					case 5:
						getNavManager().showLastPurchase();
						break;

					case 6:
						getNavManager().toggleValidationMethod();
						break;
					}
				}
			});
		}
        // Registered here and unregistered in onDetach so @Subscribe handlers run only while the
        // fragment is attached.
        GlobalEventBus.get().register(this);
    }

	@Override
	public void onDetach() {
		super.onDetach();
		
		getNavManager().disableDrawerItems();
		
		if (getNavManager() != null && getNavManager().getAdProvider() != null) {
			// Replaces this fragment's video callback registration with null as it detaches.
			getNavManager().getAdProvider().registerVideoCallback(null);
		}
        GlobalEventBus.get().unregister(this);

	}

	@Override
	public void onResume() {
		super.onResume();
        // Runs after super.onResume has possibly started the countdown, so the option state is
        // rebuilt on every return to the screen.
        setupOptions(hasCountdownOption());
	}

    @Subscribe
    public void onFacebookPost(FacebookPostEvent event) {
        // Forwards the event's gesture to the inherited overload.
        onFacebookPost(event.getGesture());
    }
	

	private void setupVideoButton() {
		boolean watchedVideo = preferencesHelper.getSharedPrefs().getBoolean(USER_HAS_WATCHED_VIDEO, false);
		// Offline: the offline notice replaces all video controls, and the check repeats every
		// second until a connection appears or the view is gone.
		if(!ConnectivityUtils.hasNetworkConnection(getNavManager())) {
			startTourneyFreeOfflineContainer.setVisibility(View.VISIBLE);
			mPlayVideo.setVisibility(View.GONE);
			btnNoVideo.setVisibility(View.GONE);
			btnStartTourneyVideo.setVisibility(View.GONE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(CooldownOptionsFragment.this.isDetached() || getView() == null)
						return;
					setupVideoButton();
				}
			}, 1000);
			return;
		}

		startTourneyFreeOfflineContainer.setVisibility(View.GONE);
        // Three layouts: not watched with a video ready shows the play button; not watched without
        // one shows the disabled-style label; watched shows the button that starts the tourney.
        if(!watchedVideo) {
        	if(hasVideo()){
        		mPlayVideo.setVisibility(View.VISIBLE);
        		btnNoVideo.setVisibility(View.GONE);
				btnStartTourneyVideo.setVisibility(View.GONE);
			} else {
				mPlayVideo.setVisibility(View.GONE);
				btnNoVideo.setVisibility(View.VISIBLE);
				btnStartTourneyVideo.setVisibility(View.GONE);
				// While the ad SDK is still starting, the label text is left as it is and the
				// whole check repeats after 3000 ms; otherwise the text tells whether a fill is
				// pending, a video is playing, or none is available.
				if(isSDKInitinProgress()){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(CooldownOptionsFragment.this.isDetached() || getView() == null)
								return;
							setupVideoButton();
						}
					}, 3000);
				} else if(isPendingVideoFill()){
					btnNoVideo.setText(R.string.cooldown_checking_video_ads);
				} else if(isVideoPlaying()){
					btnNoVideo.setText(R.string.cooldown_playing_video_ads);
				} else {
					btnNoVideo.setText(R.string.cooldown_no_video_ads);
				}
			}
        } else {
        	mPlayVideo.setVisibility(View.GONE);
        	btnNoVideo.setVisibility(View.GONE);
        	btnStartTourneyVideo.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * With a countdown, the options panel is shown, a video ad is requested, and this fragment
	 * registers for video callbacks. Without one, the free-start panel is shown and the cooldown
	 * is marked skippable.
	 */
	private void setupOptions(boolean hasCountdown) {
        if(hasCountdown) {
        	if(imgLock != null) {
            	imgLock.setVisibility(View.VISIBLE);
        	}
        	containerOptions.setVisibility(View.VISIBLE);
        	containerStartFree.setVisibility(View.GONE);
            requestVideoAd();
            
            setupVideoButton();
            
            if (getNavManager() != null && getNavManager().getAdProvider() != null) {
    			getNavManager().getAdProvider().registerVideoCallback(this);
    		}
        } else {
        	if(imgLock != null) {
            	imgLock.setVisibility(View.GONE);
        	}
        	containerOptions.setVisibility(View.GONE);
        	containerStartFree.setVisibility(View.VISIBLE);
            getNavManager().getTourneyHelper().setCooldownSkip(true);
        }
    }
	
	@Override
    protected boolean onClose() {
		// A skip tried but not completed (for example "magic" with no magic left) is logged as
		// skipped before the close starts a tourney; the call also clears the label.
		if(mSkipLabel != null){
        	trackSkipCooldown(mSkipLabel, true);
        }
		return super.onClose();
    }

	@Override
	protected void onFacebookPostFinished(boolean success) {
		super.onFacebookPostFinished(success);
		// A failed Facebook post clears a pending "facebook" label so it is not logged as a skip
		// on close.
		if(!success && "facebook".equals(mSkipLabel)) {
			mSkipLabel = null;
		}
	}
	
	/**
	 * This and the following ad helpers return quietly (false, or nothing) when the nav manager or
	 * ad provider is missing.
	 */
	protected void requestVideoAd() {
		if (getNavManager() == null) {
			return;
		}
		AdManager adProvider = getNavManager().getAdProvider();
		if (adProvider == null) {
			return;
		}
		adProvider.requestVideoAd(false);
	}
	
	protected boolean hasVideo() {
		if (getNavManager() == null) {
			return false;
		}
		AdManager adProvider = getNavManager().getAdProvider();
		if (adProvider == null) {
			return false;
		}
		return adProvider.isVideoAvailable();
	}

	protected boolean isRequestingVideo() {
		if (getNavManager() == null) {
			return false;
		}
		AdManager adProvider = getNavManager().getAdProvider();
		if (adProvider == null) {
			return false;
		}
		return adProvider.isRequestingVideo();
	}
	
	protected boolean isVideoPlaying() {
		if (getNavManager() == null) {
			return false;
		}
		AdManager adProvider = getNavManager().getAdProvider();
		if (adProvider == null) {
			return false;
		}
		return adProvider.isVideoPlaying();
	}
	
	protected boolean isPendingVideoFill() {
		if (getNavManager() == null) {
			return false;
		}
		AdManager adProvider = getNavManager().getAdProvider();
		if (adProvider == null) {
			return false;
		}
		// Pending means no video is playing and the provider is either still requesting or its SDK
		// is not ready yet.
		return !adProvider.isVideoPlaying() && (adProvider.isRequestingVideo() || !adProvider.isSDKReady());
	}

	protected boolean isSDKInitinProgress() {
		if (getNavManager() == null) {
			return false;
		}
		AdManager adProvider = getNavManager().getAdProvider();
		if (adProvider == null) {
			return false;
		}
		return adProvider.isSDKInitinProgress();
	}
	
	protected void doPlayVideo() {
		// Playing needs both a ready video and a network connection; either way the buttons are
		// refreshed afterwards.
		if(hasVideo() && ConnectivityUtils.hasNetworkConnection(getNavManager())){
			getNavManager().getAdProvider().showVideoAd(0);
		} else {
			Toast.makeText(getNavManager(), "No video available", Toast.LENGTH_SHORT).show();
		}
		setupVideoButton();
	}
	
	@Override
    protected void setCountdownText(long millisUntilFinished) {
	   // txtCountdown is assigned only in setupCountdown, so text updates before then are dropped;
	   // the mm:ss text is the same as the parent's but wrapped in the wait-time string.
	   if(txtCountdown == null) 
           return;
		if (!isAdded())
            return;
        String timeText = String.format(Locale.US, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
        txtCountdown.setText(getString(R.string.cooldown_wait_time, timeText));
	}

	@Override
	protected void startNewTourney() {
		super.startNewTourney();
        // Clearing the flag after the start means the next cooldown needs a new video.
        preferencesHelper.getSharedPrefs().edit().putBoolean(USER_HAS_WATCHED_VIDEO, false).apply();
	}

	@Override
	public void onVideoAvailable() {
		setupVideoButton();
	}

	@Override
	public void onVideoFinished(boolean success, String ad_id) {
		// Every finish is logged, even when the nav manager is gone.
		AnalyticsHelper.logEvent("Skip_cooldown", AnalyticsHelper.getVideoFinished(ad_id, success));
		
		if (getNavManager() == null) {
			return;
		}
		Logger.d("onVideoFinished " + success);
		if(success){
			// On success the flag is set and the buttons refreshed through the handler. On failure
			// a new ad is requested and the buttons refreshed after 2000 ms.
			handler.post(new Runnable() {
				@Override
				public void run() {
					preferencesHelper.getSharedPrefs().edit().putBoolean(USER_HAS_WATCHED_VIDEO, true).apply();
					setupVideoButton();
				}
			});
		} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						requestVideoAd();
						setupVideoButton();
					}
				}, 2000);
		}
	}

	@Override
	public void onVideoStarted() {
		getNavManager();
	}

	@Override
	protected String getSharingMessage(String hashtag) {
		// A null hashtag is formatted as an empty string before the store link is appended.
		return getString(R.string.share_message_content, hashtag == null ? "" : hashtag) + " " + getString(R.string.share_playstore_link);
	}

	@Override
	public String getScreenName() {
		// The name reflects whether the countdown screen or the free-start screen is in use.
		if(hasCountdownOption() || isCooldownRunning()){
			return "Cooldown Winner";
		} else {
			return "Start Free";
		}
	}

	@Override
	protected void trackEvent(String source) {
		// Empty sources are not logged, and exceptions thrown while building the parameters are
		// swallowed.
		if(TextUtils.isEmpty(source))
			return;
		try {
			AnalyticsHelper.logEvent("share", AnalyticsHelper.getSharingParams(3, true, source + " cooldown"));
		} catch (Exception e) {
			//bad params
		}
	}

	@Override
	protected boolean trackSkipCooldown(String how, boolean skipped) {
		// The parent runs first so the pending label is updated even when how is empty; true is
		// returned only when the event was logged.
		super.trackSkipCooldown(how, skipped);
		if(TextUtils.isEmpty(how))
			return false;
		try {
			AnalyticsHelper.logEvent("Skip_cooldown", AnalyticsHelper.getNoCooldownOptionsParams(how, skipped));
			return true;
		} catch (Exception e) {
			//bad params
		}
		return false;
	}
}
