/*
 * Shows the weekly tourney leaderboard in a modal, in one of three modes chosen by Type.
 * onActivityCreated subscribes to the global event bus, builds the local User and reads the
 * current ParseUser, then either renders the cached "leaderboard" response or fetches a fresh one
 * through ParseHandler. onResume repeats that choice, while renderPlayers turns the response map
 * into leaderboard rows and highlights the local player's row. Opening the Facebook connect dialog
 * sets pendingUserUpdate, and a later UserDetailsChangedEvent clears it and reloads. setType and
 * setRound must be called before the view is created, because setup and analytics read them.
 */
package com.solvavex.solitaire.ui.modals;

import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavex.android.util.Utils;
import com.solvavex.async.AsyncCallback;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.social.parse.Constants;
import com.solvavex.solitaire.social.parse.ParseHandler;
import com.solvavex.solitaire.ui.views.FontTextView;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zenvevik.android.utils.Logger;

/**
 * In the TourneyWon mode, view setup and back handling are handed to TourneyWinFragment. The other
 * modes handle both here.
 */
public class LeaderboardFragment extends TourneyWinFragment implements Constants {
	
	/**
	 * The mode decides which button container is shown, whether the cached response is reused,
	 * which analytics parameters are logged and what the back action does.
	 */
	public enum Type {
		Settings,
		TourneyWon,
		TourneyLost,
	}
	
	LinearLayout mItemContainer;
	ScrollView mItemScroll;
	RelativeLayout mModalContainer;
	LinearLayout mMessageContainer;
	TextView mWeeklyTime;
	/**
	 * Assigned in onActivityCreated. renderPlayers calls getUsername on it, so rendering must not
	 * run before that callback.
	 */
	ParseUser parseUser;
	/**
	 * Stays null until onActivityCreated, so isConnectedToFacebook returns false before then, and
	 * no display names or avatar ids are used.
	 */
	User player;
	Type mType = Type.Settings;
	/**
	 * Round number reported with the leaderboard analytics event.
	 */
	int mRound = 1;
	/**
	 * Set when the connect dialog opens and cleared by UserDetailsChangedEvent. While it is set,
	 * onResume shows the loading message instead of rendering.
	 */
	boolean pendingUserUpdate;
	
	/**
	 * Returns this so calls can be chained. It must run before onViewCreated, which reads mType to
	 * choose the layout.
	 */
	public LeaderboardFragment setType( final Type type ) {
		mType = type;
		return this;
	}
	
	public LeaderboardFragment setRound(int round) {
		this.mRound = round;
		return this;
	}

	/**
	 * First applies the Settings layout, with the options buttons visible and the next-tourney
	 * container hidden. It then swaps these for the tourney modes.
	 */
	public void onViewCreated( View view, Bundle savedInstanceState ) {


        mItemContainer = findViewById(R.id.itemContainer, LinearLayout.class);
		mModalContainer = findViewById(R.id.modalContainer, RelativeLayout.class);
		mMessageContainer = findViewById(R.id.messageContainer, LinearLayout.class);
		mWeeklyTime = findViewById(R.id.weeklyTime, TextView.class);
		mItemScroll = findViewById(R.id.itemContainerScroll, ScrollView.class);
		mItemScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);

		findViewById(R.id.tabWeekly).setEnabled(false);

		findViewById(R.id.tabHallOfFame).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.btnFbConnect).setOnClickListener(btnFacebookListener);
		
		findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getNavManager().showSettings();
			}
		});
		
		findViewById(R.id.btnStats).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getNavManager().showStatistics();
			}
		});
		
		findViewById(R.id.container_next_tourney).setVisibility(View.GONE);
		findViewById(R.id.container_options).setVisibility(View.VISIBLE);
		
		// In the won mode the superclass wires its own controls. In the lost mode btnNewTourney
		// just goes back, and back ends the game.
		if(!fromSettings()) {

			if( isTourneyWon() ) {
				super.onViewCreated( view, savedInstanceState );
			} else {
				findViewById(R.id.btnNewTourney).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}

			findViewById(R.id.container_next_tourney).setVisibility(View.VISIBLE);
			findViewById(R.id.container_options).setVisibility(View.GONE);

			findViewById(R.id.btnFbConnectSmall).setOnClickListener(btnFacebookListener);
		}
	}
	
	/**
	 * Shared by the large and the small connect buttons. The flag it sets tells onResume to wait
	 * for the user update rather than show stale rows.
	 */
	View.OnClickListener btnFacebookListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
            pendingUserUpdate = true;
			getNavManager().showFacebookConnectDialog();
		}
	};
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		Logger.d("onActivityCreated isConnectedToFacebook() " + isConnectedToFacebook());
		GlobalEventBus.get().register(this);
		
		// The anonymous default name is what the highlighted row shows when the user has no other
		// name.
		player = new User(getActivity());
		player.setDefaultName( getString(R.string.player_name_anonymous) );
		parseUser = ParseUser.getCurrentUser();
		// Reset here so onResume, which runs after this, is not blocked by a flag left over from
		// an earlier instance.
		loadingPlayers = false;
		findViewById(R.id.btnFbConnect).setVisibility( isConnectedToFacebook() ? View.GONE : View.VISIBLE );
		findViewById(R.id.btnFbConnectSmall).setVisibility( isConnectedToFacebook() ? View.GONE : View.VISIBLE );
		
		final Map<String, Object> cachedData = ParseHandler.getInstance().getResponse( "leaderboard" );
		if( ParseHandler.getInstance().isUserAvailable() ) {
			// Only a lost tourney trusts the cached response. The other modes always fetch, so
			// they show results that include the game just won. If no Parse user is available, the
			// message shows without a spinner.
			if( isTourneyLost() && !isEmpty(cachedData) ) {
				tryRenderPlayers( cachedData );
			} else {
				loadPlayers();
			}
		} else {
			showMessage(R.string.leaderboard_not_available, false);
		}
	}
	
	public void onDetach() {
		super.onDetach();
		// Matches the register call in onActivityCreated, so the bus stops delivering events to a
		// detached fragment.
		GlobalEventBus.get().unregister(this);
	}
	
	@Subscribe 
	public void onUserDetailsChanged(UserDetailsChangedEvent event) {
		// The user update is registered first and the reload waits for its callback, so the new
		// rows can use the connected Facebook identity.
		pendingUserUpdate = false;
		ParseHandler.getInstance().registerUserUpdate( new AsyncCallback<Boolean>() {
			public void onFinish(Boolean data) {
				loadPlayers();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.d("onResume() isConnectedToFacebook() " + isConnectedToFacebook());
		final Map<String, Object> cachedData = ParseHandler.getInstance().getResponse( "leaderboard" );
		findViewById(R.id.btnFbConnect).setVisibility( isConnectedToFacebook() ? View.GONE : View.VISIBLE );
		findViewById(R.id.btnFbConnectSmall).setVisibility( isConnectedToFacebook() ? View.GONE : View.VISIBLE );
		// Priority order: a pending connect shows loading, then a cached response is drawn, then a
		// network fetch. A fetch happens only when none is running and the mode is not
		// TourneyLost.
		if( pendingUserUpdate ) {
			showMessage(R.string.com_facebook_loading, true);
		} else if( cachedData != null){
			tryRenderPlayers( cachedData );
		} else {
			if ( !loadingPlayers ) {
			    if( !isTourneyLost() )
			        ParseHandler.getInstance().registerUserUpdate( new AsyncCallback<Boolean>() {
				        public void onFinish(Boolean data) {
					        loadPlayers();
				        }
			        });
			}
		}
		// Analytics failures are swallowed so that logging cannot interrupt onResume.
		try {
			AnalyticsHelper.logEvent( "leaderboard", 
										fromSettings() ? AnalyticsHelper.getLeaderboardOptionsParams( mRound, isConnectedToFacebook() ) : 
														 AnalyticsHelper.getLeaderboardFlowParams( isConnectedToFacebook(), isTourneyWon() ) );
		} catch( Exception e ) {}
	}
	
	/**
	 * A malformed response, such as a wrong value type in the map, throws inside renderPlayers.
	 * The cache is then cleared so the next resume fetches again rather than rendering the same
	 * data.
	 */
	private void tryRenderPlayers( Map<String, Object> data ) {
		try {
			renderPlayers( data );
		} catch( Exception e ) {
			showMessage(R.string.leaderboard_not_available, false);
			ParseHandler.getInstance().cacheResponse("leaderboard", null);
			AnalyticsHelper.logCrashlyticsException(e);
		}
	}
	
	public boolean isConnectedToFacebook() {
		return player != null && player.isFacebookConnected();
	}
	
	public String getScreenName() {
		return "Leaderboard " + mType.name();
	}
	
	/**
	 * Switches between the message panel and the list plus the weekly timer. The guard skips this
	 * when the fragment is no longer attached, since async callbacks may arrive late.
	 */
	protected void showMessage( boolean show ) {
		if( getActivity() != null && isAdded() ) {
			mMessageContainer.setVisibility( show ? View.VISIBLE : View.GONE );
			mItemScroll.setVisibility( show ? View.GONE : View.VISIBLE );
            mWeeklyTime.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
	
	protected void showMessage( int resId, boolean loading ) {
		if( getActivity() != null && isAdded() ) {
			
			TextView msg = mMessageContainer.findViewById( R.id.txtMessage );
			msg.setText( resId );
			// INVISIBLE rather than GONE keeps the spinner's space, so the message text does not
			// shift between the loading and the unavailable states.
			mMessageContainer.findViewById( R.id.imgLoading ).setVisibility( loading ? View.VISIBLE : View.INVISIBLE );
			
			showMessage( true );
		}
	}
	
	protected void hideMessage() {
		showMessage( false );
	}

	protected boolean loadingPlayers = false;
	
	/**
	 * Sends the Facebook id only when the player is connected, otherwise null. If the fetch
	 * returns an empty map, the previously cached response is drawn instead.
	 */
	protected void loadPlayers() {
		Logger.d("loadPlayers IN ");
		// Marks a load in progress so onResume does not request again
		loadingPlayers = true;
		showMessage(R.string.com_facebook_loading, true);

		ParseHandler.getInstance().loadWeeklyLeaderboard( new AsyncCallback<Map<String, Object>>() {
			
			public void onFinish(final Map<String, Object> data) {
				loadingPlayers = false;

				final Map<String, Object> savedMap = ParseHandler.getInstance().getResponse("leaderboard");

				if( isEmpty( data ) && !isEmpty( savedMap )) {
					tryRenderPlayers(savedMap);
				} else {
					tryRenderPlayers(data);
				}
				Logger.d("loadPlayers Finished " + data);
			}
			
		}, isConnectedToFacebook() ? player.getFacebookId() : null );
	}

	/**
	 * Computes the same 31-based polynomial as String.hashCode, but in a long. For example, "abc"
	 * gives (97*31+98)*31+99 = 96354.
	 */
	public static long hash(String string) {
		long h = 0;
		for (int i = 0; i < string.length(); i++) {
			h = 31 * h + string.charAt(i);
		}
		return h;
	}

	/**
	 * A negative value hides the timer but keeps its space. Any other value is formatted as the
	 * remaining time.
	 */
	protected void setWeekTime( int seconds ) {
		if( isAdded() && getActivity() != null ) {
			if( seconds < 0 ) {
				mWeeklyTime.setVisibility( View.INVISIBLE );
			} else {
				mWeeklyTime.setText( Utils.formatRemainingTime(getActivity(), seconds) );
				mWeeklyTime.setVisibility( View.VISIBLE );
			}
		}
	}
	
	protected int getMaxTopPlayers() {
		return 3;
	}
	
	/**
	 * The leader's row is never small. When the list is split, rows 0 to 2 are small: with split
	 * true and the leader at index 5, rows 0, 1 and 2 are small and rows 3 onward are full size.
	 */
	protected boolean isRowSmall( int rowIndex, int rowLeader, boolean split ) {
		if( rowIndex == rowLeader ) {
			return false;
		}
		return split && rowIndex < getMaxTopPlayers();
	}
	
	protected boolean isEmpty( Map<String, Object> data ) {
		return data == null || (data != null && data.size() == 0);
	}
	
	/**
	 * Reads three keys: "remaining" (seconds, Integer), "split" (Boolean, default false) and
	 * "players" (a list of record maps). Each record becomes one row in list order.
	 */
	protected void renderPlayers( final Map<String, Object> data ) {
		if( !isAdded() ) {
			return;
		}
		if( isEmpty( data )  ) {
			showMessage(R.string.leaderboard_not_available, false);
		} else {
            Object remain = data.containsKey("remaining") ? data.get("remaining") : null;
			if( remain != null ) {
				setWeekTime((Integer) remain);
			}
			mItemContainer.removeAllViews();
			boolean split = data.containsKey("split") ? (Boolean) data.get("split") : false;
			List<Map<String, Object>> players = (List<Map<String, Object>>) data.get("players");
			if( isEmpty( players ) ) {
				showMessage(R.string.leaderboard_not_available, false);
				return;
			} 
			// -2 means the local player was not found. It is chosen so that neither
			// playerBestRank-1 nor playerBestRank+1 can equal a list index, and no neighbour
			// styling applies.
			int playerBestRank = -2;
            // The player's row is the first record whose rankType is "current". Later matches are
            // ignored.
            if (parseUser.getUsername() != null) {
				for (int i = 0; i < players.size(); i++) {
					Map<String, Object> record = players.get(i);
					String user_id = (String) record.get("user_id");
					Object rankType = record.get("rankType");
					boolean bestRank = "current".equals(rankType);
					if (bestRank) {
						playerBestRank = i;
						break;
					}
				}
			}

			for (int i=0; i<players.size(); i++) {
				Map<String, Object> record = players.get(i);

				// Identity fields come from the record itself, then from "user" if present, and
				// finally from "registered_user", each later source replacing the earlier values.
				ParseObject registered_user = (ParseObject) record.get("registered_user");
				ParseUser user = (ParseUser)record.get( "user" );
				String name = getString(R.string.label_opponent);
				String facebook_id = record.containsKey("facebook_id") ? (String)record.get("facebook_id") : null;
				String display_name = record.containsKey("display_name") ? (String)record.get("display_name") : null;

				if (user != null) {
					facebook_id = user.has("facebook_id") ? (String) user.get("facebook_id") : null;
					display_name = user.has("display_name") ? (String) user.get("display_name") : null;
				}

				if( registered_user != null ) {
					facebook_id = registered_user.has("facebook_id") ? (String)registered_user.get("facebook_id") : null;
					display_name = registered_user.has("display_name") ? (String)registered_user.get("display_name") : null;
					String objectId = registered_user.getObjectId();
					Long hash = 0L;
					if( objectId != null ) {
						// Uses only the first three characters of objectId. For "abcXYZ", the hash
						// of "abc" is 96354, so the name becomes the opponent label followed by
						// ".96354".
						hash = Math.abs( hash( objectId.substring(0, Math.min(3, objectId.length())) ));
					}
					name = objectId != null ? String.format(Locale.US, "%s.%d", getString(R.string.label_opponent), hash) : name;
				} 
				
				// Real display names and avatars appear only when the local player is connected.
				// Otherwise facebook_id is cleared, so the row gets no avatar.
				if( display_name != null && isConnectedToFacebook() ) {
					name = display_name;
				} else {
					facebook_id = null;
				}
				
				ParseObject rank = (ParseObject)record.get( "rank" );
				// A missing rank stays -1, which hides the rank text in getView. A stored 0 is
				// shown as 1.
				int intRank = -1;
				if( rank != null ) {
					intRank = rank.getInt("rank");
				}
				
				// A rank is at least 1.
				if( intRank == 0 ) {
					intRank = 1;
				}
				
				if( record.containsKey("position") ) {
					int position = (Integer)record.get( "position" );
				}
				// A missing "tourney_wins" fails on unboxing. tryRenderPlayers catches this and
				// shows the unavailable message instead of a partial list.
				int tourneyWins = (Integer)record.get( "tourney_wins" );

                // When the player's own record has no id but the player is connected, their own
                // Facebook avatar is used.
                if (i == playerBestRank && facebook_id == null && isConnectedToFacebook()) {
                    facebook_id = player.getFacebookId();
                }

                boolean small = isRowSmall( i, playerBestRank, split );

				View view = getView(facebook_id, name, intRank, tourneyWins, small);
				
				// With split, one separator goes before row index 3, and only when the leader sits
				// past index 0. For example, a leader at index 7 gets a break after the top three
				// rows.
				if( split && shouldAddSepparator(i, playerBestRank) ) {
					View sepparator = getSepparator();
					sepparator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					mItemContainer.addView(sepparator);
				} 
				
				view.findViewById(R.id.bottomSepparator).setVisibility( View.GONE );
				// The row just above the leader shows a bottom shadow. The row just below hides
				// its top separator and shows a top shadow, so the highlighted row looks raised.
				if( i == playerBestRank - 1) {
					View shadowBottom = view.findViewById(R.id.shadowBottom);
					if( shadowBottom != null ) {
						shadowBottom.setVisibility( View.VISIBLE );
					}
				}
				
				
				if( i == playerBestRank + 1 ) {
					view.findViewById(R.id.topSepparator).setVisibility( View.GONE );
					View shadowTop = view.findViewById(R.id.shadowTop);
					if( shadowTop != null ) {
						shadowTop.setVisibility( View.VISIBLE );
					}
				}

				// The leader's row gets an orange background, extra vertical padding and white
				// text. Its name is replaced by the local player's own name.
				if( i == playerBestRank ) {
					view.findViewById(R.id.topSepparator).setVisibility( View.GONE );
					View itemContainer = view.findViewById(R.id.item);

					itemContainer.setBackgroundColor(getResources().getColor(R.color.leaderboard_orange));
					int padding = getResources().getDimensionPixelSize( R.dimen.row_leader_padding );
					itemContainer.setPadding(itemContainer.getPaddingLeft(), padding, itemContainer.getPaddingRight(), padding);
					((TextView)view.findViewById(R.id.txtName)).setTextColor(getResources().getColor(R.color.text_white));
					((TextView)view.findViewById(R.id.txtScore)).setTextColor(getResources().getColor(R.color.text_white));
					((TextView)view.findViewById(R.id.txtScoreDescription)).setTextColor(getResources().getColor(R.color.text_white));
					((TextView)view.findViewById(R.id.txtRank)).setTextColor(getResources().getColor(R.color.text_white));
					if( player != null ) {
						((TextView)view.findViewById(R.id.txtName)).setText(player.getName());
					}
				} 
				
				// Runs after the neighbour styling, so small rows never show shadows, even next to
				// the leader.
				if( small ) {
					view.findViewById(R.id.shadowTop).setVisibility(View.GONE);
					view.findViewById(R.id.shadowBottom).setVisibility(View.GONE);
				}
				
				view.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
				mItemContainer.addView(view);
			}
			
			hideMessage();
		} 
	}
	
	/**
	 * Compares against getMaxTopPlayers, so the separator always sits directly after the small top
	 * rows.
	 */
	private boolean shouldAddSepparator( int i, int playerBestRank ) {
		return playerBestRank > 0 && i == getMaxTopPlayers();
	}

	protected boolean isEmpty( List<Map<String, Object>> players ) {
		return players == null || (players != null && players.size() == 0);
	}
	
	protected View getSepparator() {
		return getActivity().getLayoutInflater().inflate(R.layout.row_sepparator, mItemContainer, false);
	}
	
	/**
	 * Builds one row. The avatar is loaded through Picasso only when an id is given, and until
	 * then it shows the blue placeholder.
	 */
	protected View getView( final String fbId, final String name, final int rank, final int tourneyWins, boolean small ) {
		View itemView = inflateView(small);

		final FontTextView txtRank = itemView.findViewById(R.id.txtRank);
		final FontTextView txtScore = itemView.findViewById(R.id.txtScore);
		final FontTextView txtDescription = itemView.findViewById(R.id.txtScoreDescription);
		final ImageView imgPlayer = itemView.findViewById(R.id.imgPlayer);
		float density = getResources().getDisplayMetrics().density;
		
		Uri uri = fbId != null ? getSmallAvatarUri(density, fbId) : null;

		if( uri != null ) {
			Picasso.with( getActivity() )
			.load(uri)
			.placeholder(R.drawable.avatar_blue)
			.into(imgPlayer);
		}

		if( rank >= 0 ) {
			// For example, rank 4 is shown as "#4".
			final String rankFormatted = String.format(Locale.US, "#%d", rank);
			txtRank.setText(rankFormatted);
		} else {
			txtRank.setVisibility(View.INVISIBLE);
		}
		
		if( small ) {
			// Small rows use pixel sizes from dimension resources for the rank text, the square
			// avatar and the score text.
			txtRank.setTextSize( TypedValue.COMPLEX_UNIT_PX, txtRank.getResources().getDimension(R.dimen.row_leader_text_size_rank_small) );
			imgPlayer.getLayoutParams().height = Math.round( imgPlayer.getResources().getDimension(R.dimen.row_leader_img_small) );
			imgPlayer.getLayoutParams().width = Math.round( imgPlayer.getResources().getDimension(R.dimen.row_leader_img_small) );
			txtScore.setTextSize( TypedValue.COMPLEX_UNIT_PX, txtScore.getResources().getDimension(R.dimen.row_leader_text_size_score_small) );
			
			RelativeLayout.LayoutParams paramsDescription = ((RelativeLayout.LayoutParams)txtDescription.getLayoutParams());
			if( paramsDescription != null ) {
				// Pins the description to the bottom of the row so it stays there in the smaller
				// layout.
				paramsDescription.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
		}
		
		((TextView)itemView.findViewById(R.id.txtName)).setText(name);
		txtScore.setText( String.valueOf(tourneyWins) );
		return itemView;
	}
	
	protected View inflateView(boolean small) {
		int layoutId = small ? R.layout.row_leaderboard_small : R.layout.row_leaderboard;
		return getActivity().getLayoutInflater().inflate( layoutId, mItemContainer, false);
	}

	private boolean fromSettings() {
		return mType == Type.Settings;
	}
	
	private boolean isTourneyLost() {
		return mType == Type.TourneyLost;
	}
	
	private boolean isTourneyWon() {
		return mType == Type.TourneyWon;
	}
	
	/**
	 * Always reports the back press as handled. Without a nav manager it does nothing. In the lost
	 * mode it ends the game, and in the Settings mode it closes statistics.
	 */
	@Override
	public boolean onBackPressed() {
		if(getNavManager() == null)
			return true;
		if( isTourneyWon() ) {
			return super.onBackPressed();
		} else if( isTourneyLost() ) {
			getNavManager().onEndGame(false);
		} else {
			getNavManager().hideStatistics();
		}
		return true;
	}
	
	/**
	 * Asks the Facebook Graph picture endpoint for a square image. Density above 1.5 requests 130
	 * px and anything else requests 60 px, so a density of 2.0 gives width=130&height=130.
	 */
	public Uri getSmallAvatarUri( float density, String id ) {
		int size = 0;
		if( density > 1.5F ) {
			size = 130;
		} else {
			size = 60;
		}
		return Uri.parse(String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d", id, size, size));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_leaderboard;
	}
}
