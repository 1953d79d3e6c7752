/*
 * Runs the tournament cooldown screen. It shows a countdown until a new tournament may start, a
 * button that spends magic to skip the wait, and a banner area for ads or a sale. onResume starts
 * the countdown through setupCountdown, which polls once a second until the tourney helper reports
 * a synced wait time. It then runs a CountDownTimer whose ticks render mm:ss and whose finish
 * reveals the countdown start button and marks the cooldown as skippable; onPause cancels it. The
 * banner area is wired through the nav manager with this fragment as BannerContainer.
 * onSaleAvailable stores the sale and loads a web-view banner that opens it when clicked.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ads.inter.IAdProvider;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.ui.BannerContainer;
import com.solvavex.solitaire.ui.views.CustomWebView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CooldownFragment extends BasicSharingFragment implements BannerContainer {
    protected static int MAX_RETRY_COUNT = 10;
    private RelativeLayout adContainer;
    private View adPlaceholder;
    /**
     * When true and a sale arrived before the view existed, onViewCreated opens that sale at once;
     * setShowSale(false) suppresses this.
     */
    private boolean firstShowSale = true;
    /**
     * Set by onSaleAvailable, which can run before onViewCreated, so the sale is kept for the
     * later check there.
     */
    private SaleInfo availableSale;

	protected View btnStartTourneyCountdown;
	private CountDownTimer countDownTimer;
	boolean reloadCountdownTime = false;
	protected CustomWebView mButtonWebView;
	protected TextView txtCountdown;

    /**
     * Only picks the won/lost label for the magic-out analytics event in the skip button; this
     * class always answers false.
     */
    public boolean isTourneyWon(){
        return false;
    }

    /**
     * True only when both helpers exist and some wait time remains.
     */
    public boolean isCooldownRunning(){
        return getNavManager() != null && getNavManager().getTourneyHelper() != null && getNavManager().getTourneyHelper().getTourneyWaitTime() > 0;
    }

    /**
     * Returns this so the setter can be chained when the fragment is created.
     */
    public CooldownFragment setShowSale(boolean b) {
        firstShowSale = b;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_tourney;
    }

	@Override
	public void onViewCreated(View view, Bundle bundle) {
        getView().findViewById(R.id.btnStartTourney).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The timer is stopped in both branches, including when the magic store opens
				// instead; onResume builds a new one when the screen returns.
				if(countDownTimer != null){
					countDownTimer.cancel();
				}
				if(getNavManager().getMagicHelper().getAvailableMagic() > 0){
					getNavManager().getMagicHelper().useMagic("skip_cooldown", "misc");
                    trackSkipCooldown("magic", true);
					GoogleAnalyticsHandler.trackMagicOut(EventDefinitions.Category.magic, isTourneyWon() ? EventDefinitions.LabelMagicOut.start_tourney_won : EventDefinitions.LabelMagicOut.start_tourney_lost, 1);
                    GoogleAnalyticsHandler.trackTournament(EventDefinitions.ActionTournament.start, EventDefinitions.LabelTournament.with_magic);
					startNewTourney();
				} else {
                    trackSkipCooldown("magic", false);
                    getNavManager().showMagicStore(true);
				}
			}
		});

        // make new countdown button active from the begin
		btnStartTourneyCountdown = getView().findViewById(R.id.btnStartTourneyCountdown);
        // The null check covers layouts that lack this button.
        if(btnStartTourneyCountdown != null) {
            btnStartTourneyCountdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNewTourney();
                }
            });
        }

        adContainer = (RelativeLayout) findViewById(R.id.adContainer);
        adPlaceholder = findViewById(R.id.adPlaceholder);
        // Runs after adContainer is assigned because the container callbacks such as
        // showBannerContainer and onShowAds use it.
        getNavManager().setupAdContainer(this);

        if(availableSale != null && firstShowSale) {
            getNavManager().showSale(SalesFragment.DisplayType.InCooldown, availableSale);
        }
    }
	
	@Override
	public void onPause() {
		super.onPause();
       	// Stops ticks from updating a screen that is no longer in front.
       	cancelTimer();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        retryCounts = 0;
		if(hasCountdownOption()){
			setupCountdown();
		}
	}

    /**
     * False when the tourney is won, during FTUE, or when the nav manager or tourney helper is
     * missing; in those cases no countdown is built.
     */
    protected boolean hasCountdownOption() {
        return getNavManager() != null && getNavManager().getTourneyHelper() != null
                && !getNavManager().getTourneyHelper().isTourneyWon() && !getNavManager().isFTUE();
    }

	@Override
	protected String getSharingMessage(String hashtag) {
		return "";
	}

    protected int retryCounts = 0;
    private void setupCountdown(){
		txtCountdown = getView().findViewById(R.id.txtCountdown);
        // Until the wait time is synced, the label shows a connecting message and this method
        // re-runs every 1000 ms; the posted retry stops once the fragment is detached or has no
        // view.
        if(!getNavManager().getTourneyHelper().isTourneyWaitTimeSynced()) {
            txtCountdown.setText("Connecting to Time Server...");
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    if(CooldownFragment.this.isDetached() || getView() == null)
                        return;
                    setupCountdown();
                }
            }, 1000);

            return;
        }
		// A wait that was never started is started here; a wait that already ran out skips the
		// timer and goes straight to the finished state.
		if(!getNavManager().getTourneyHelper().waitingStarted()){
			getNavManager().getTourneyHelper().startTourneyWait();
		} else if(getNavManager().getTourneyHelper().getTourneyWaitTime() <= 0) {
            onCounterFinished();
            return;
		}
        txtCountdown.setVisibility(View.VISIBLE);
        btnStartTourneyCountdown.setVisibility(View.GONE);
        // One extra second makes the display round up: 4500 ms left becomes 5500, so the first
        // text is 00:05 instead of 00:04. The cap keeps that extra second from showing more than
        // the full wait.
        long millis = getNavManager().getTourneyHelper().getTourneyWaitTime() + 1000;
        if(millis > TourneyHelper.TOURNEY_WAIT_MS){
            millis = TourneyHelper.TOURNEY_WAIT_MS;
        }
        setCountdownText(millis);
		// Cancels any earlier timer so repeated resumes never leave two timers ticking.
		cancelTimer();
        countDownTimer = new CountDownTimer(millis, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				setCountdownText(millisUntilFinished);
			}
			
			@Override
			public void onFinish() {
				onCounterFinished();
			}
		};
		countDownTimer.start();
	}

    /**
     * Logs the skip as done by the timer, swaps the countdown text for the start button, and flags
     * the cooldown as skippable in the tourney helper.
     */
    protected void onCounterFinished() {
        trackSkipCooldown("timer", true);
        txtCountdown.setVisibility(View.GONE);
        btnStartTourneyCountdown.setVisibility(View.VISIBLE);
        getNavManager().getTourneyHelper().setCooldownSkip(true);
    }

    @Override
    protected void trackEvent(String source){
    }

    protected void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Minutes are the whole count and seconds the remainder: 125000 ms gives 2 minutes and 125 -
     * 120 = 5 seconds, which renders "02:05". The isAdded guard drops ticks that arrive after the
     * fragment is removed.
     */
    protected void setCountdownText(long millisUntilFinished) {
       if (!isAdded())
            return;
        txtCountdown.setText(String.format(Locale.US, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
    }

    protected void startNewTourney() {
		getNavManager().startNewTourney();
	}
	
	@Override
	protected boolean onClose() {
		startNewTourney();
		return true;
	}

	/**
	 * Keeps the pending skip label: a completed skip clears it, and a failed attempt stores how it
	 * was tried. This base version always returns false; subclasses add logging.
	 */
	protected boolean trackSkipCooldown(String how, boolean skipped) {
		if(skipped) {
			mSkipLabel = null;
		} else {
			mSkipLabel = how;
		}
		return false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	boolean hasOpenedSale = false;
	
	@Override
	public boolean hasOpenedSale() {
		return hasOpenedSale;
	}
	
	@Override
	public void setHasOpenedSale(boolean has) {
		hasOpenedSale = has;
	}

	@Override
	public boolean bannerActiveOnce() {
		return false;
	}

    @Override
    public void showBannerContainer(boolean show) {
        // INVISIBLE keeps the container's layout space, and the placeholder is shown in its place
        // while it is hidden.
        adContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if(adPlaceholder != null) {
            adPlaceholder.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onSaleAvailable(final SaleInfo saleInfo) {
        // Stored before the null check so a sale delivered before the view exists is still shown
        // by onViewCreated.
        availableSale = saleInfo;
        if (adContainer == null) {
            return;
        }
        showBannerContainer(true);

        // A web view already in the layout is reused; otherwise one is attached to adContainer,
        // and without either no banner is loaded.
        mButtonWebView = (CustomWebView) findViewById(R.id.webview);
        if (mButtonWebView == null) {
            mButtonWebView = CustomWebView.attachBanner(adContainer);
        }
        if (mButtonWebView == null) {
            return;
        }
        mButtonWebView.setup(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted through the web view so the sale dialog opens on the UI thread.
                mButtonWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        getNavManager().showSale(SalesFragment.DisplayType.InCooldown, saleInfo);
                    }
                });
            }
        }, new CustomWebView.IOnFinish() {
            @Override
            public void onSuccess() {
                mButtonWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The load may finish after the fragment is removed, so onLoad runs only
                        // while it is still added.
                        if (isAdded()) {
                            mButtonWebView.onLoad();
                        }
                    }
                });
            }
        }, true);
        mButtonWebView.loadUrl(getNavManager().getSalesHelper().getWebViewUrl(saleInfo, false));
    }

    @Override
    public void onShowAds() {
        showBannerContainer(true);
        getNavManager().getAdProvider().loadBannerAd(adContainer, getAdUnit());
    }

    @Override
    public IAdProvider.AdUnitType getAdUnit() {
        return IAdProvider.AdUnitType.getCooldown(false);
    }

    @Override
    public ViewGroup getContainer() {
        return adContainer;
    }

    @Override
	public String getScreenName() {
        return "Cooldown";
	}

    /**
     * Holds how a skip was tried but not completed; subclasses replay it when the screen closes.
     */
    protected String mSkipLabel = null;


}
