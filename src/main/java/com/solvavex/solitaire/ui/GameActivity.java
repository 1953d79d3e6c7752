package com.solvavex.solitaire.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.GameState;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.magic.AmazonMagicHelper;
import com.solvavex.solitaire.magic.GoogleMagicHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.ConfigHandler;
import com.solvavex.solitaire.modules.EndGameTimer;
import com.solvavex.solitaire.modules.ModuleManager;
import com.solvavex.solitaire.modules.PurchaseValidator;
import com.solvavex.solitaire.modules.StoreTimer;
import com.solvavex.solitaire.sales.SalesHelper;
import com.solvavex.solitaire.tourney.Tourney;
import com.solvavex.solitaire.ui.gameboard.GameFragment;

/**
 * Base of MainActivity: owns the magic and sales helpers and the modules, the three screen layers
 * (game below, modal above it, dialog on top) and the Google sign-in.
 */
public abstract class GameActivity extends FragmentActivity {

    /**
     * Must differ from the RequestCode values and stay within 0xFFFF; onActivityResult tells the
     * sign-in result apart by it.
     */
    private static final int RC_SIGN_IN = 9001;
    // CommonStatusCodes.SIGN_IN_REQUIRED: the player is simply not signed in, which is no error.
    private static final int SIGN_IN_REQUIRED = 4;

    protected GameFragment gameFragment;
    protected BaseFragment modalFragment;
    protected BaseFragment dialogFragment;
    protected FrameLayout modalContainer;
    protected FrameLayout dialogContainer;
    protected DrawerLayout drawerLayout;
    protected ListView drawerList;
    protected User user;
    protected Tourney currentTourney;

    private ModuleManager moduleManager;
    private MagicHelper magicHelper;
    private SalesHelper salesHelper;
    private GameResultEvent gameResult;
    private GameState retainedGameState;
    private GoogleSignInClient apiClient;
    private boolean signInError = false;

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    protected abstract boolean isExistingUser(int versionCode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set up before super.onCreate, which recreates the fragments kept over a configuration
        // change; they may ask for the tourney, the kept game and the helpers right away.
        retainedGameState = (GameState) getLastCustomNonConfigurationInstance();
        // On a cold start the tourney and result stay null until set.
        if (retainedGameState != null) {
            currentTourney = retainedGameState.getTourney();
            gameResult = retainedGameState.getGameResult();
        }

        // Built with this activity: MagicHelper casts it back to MainActivity.
        magicHelper = ReleaseConfig.isAmazon() ? new AmazonMagicHelper(this) : new GoogleMagicHelper(this);
        salesHelper = new SalesHelper(this);
        // The sales helper is built first because its sku list feeds the magic helper.
        magicHelper.init(salesHelper.getSkuList());

        moduleManager = new ModuleManager();
        moduleManager.init(getApplicationContext());
        // Modules must exist before getControlHandler below, which looks one up.
        moduleManager.onCreate();
        // Stored CDN flags are applied at every start, not only when a changed control file
        // arrives.
        if (getControlHandler() != null)
            getControlHandler().applyConfiguration();

        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // After super.onCreate: these are the restored fragments, or null on a cold start.
        gameFragment = (GameFragment) fm.findFragmentById(R.id.gameContainer);
        modalFragment = (BaseFragment) fm.findFragmentById(R.id.modalContainer);
        dialogFragment = (BaseFragment) fm.findFragmentById(R.id.dialogContainer);
    }

    /**
     * Keeps the tourney, the last result and a running game over a configuration change; without
     * it MainActivity takes the cold-start path on every rotation.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        GameState state = new GameState().setTourney(currentTourney);
        state.setGameResult(gameResult);
        // The game is saved only while one runs; otherwise only the tourney and result are kept.
        if (gameFragment != null && gameFragment.getGame() != null)
            state.save(gameFragment.getGame()).setEndGameTimeLeft(gameFragment.getEndGameTimeLeft());
        return state;
    }

    /**
     * The state kept over the last configuration change, for the recreated GameFragment; null on
     * a cold start and once a new round has started.
     */
    public GameState getRetainedGameState() {
        return retainedGameState;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Silent sign-in on every start; the outcome arrives later through the task listeners.
        onSignInResult(getApiClient().silentSignIn());
    }

    @Override
    protected void onDestroy() {
        // The modules belong to this activity instance, global or not, so none outlives it.
        moduleManager.onDestroy(true);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to super and to subclasses.
        if (requestCode == RC_SIGN_IN)
            onSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
    }

    /*
        Screen layers. Transactions are committed allowing state loss: they are also started from
        inside other fragments' view setup and from timer callbacks, where a synchronous commit
        throws.
     */

    public void showModalFragment(BaseFragment f) {
        // replace drops whatever modal was in the container before.
        getSupportFragmentManager().beginTransaction().replace(R.id.modalContainer, f).commitAllowingStateLoss();
        modalFragment = f;
        // modalContainer is never assigned in this class, so a subclass must set it before the
        // first call.
        modalContainer.setVisibility(View.VISIBLE);
    }

    public void hideModalFragment() {
        // Also works with no modal shown: the container is hidden either way.
        if (modalFragment != null)
            getSupportFragmentManager().beginTransaction().remove(modalFragment).commitAllowingStateLoss();
        modalFragment = null;
        modalContainer.setVisibility(View.GONE);
    }

    public void showDialogFragment(BaseFragment f) {
        getSupportFragmentManager().beginTransaction().replace(R.id.dialogContainer, f).commitAllowingStateLoss();
        dialogFragment = f;
        dialogContainer.setVisibility(View.VISIBLE);
    }

    public void hideDialogFragment() {
        if (dialogFragment != null)
            getSupportFragmentManager().beginTransaction().remove(dialogFragment).commitAllowingStateLoss();
        dialogFragment = null;
        dialogContainer.setVisibility(View.GONE);
    }

    /**
     * Starts the current round of the tourney: the new game screen replaces the previous round's,
     * which stayed under the modals until now.
     */
    public void startRound() {
        Bundle args = new Bundle();
        // currentTourney must be set here, or this throws NullPointerException.
        args.putInt("round", currentTourney.getCurrentRound());
        GameFragment fragment = new GameFragment();
        fragment.setArguments(args);
        // Dropped so the new GameFragment won't restore the previous round's kept game.
        retainedGameState = null;
        getSupportFragmentManager().beginTransaction().replace(R.id.gameContainer, fragment).commitAllowingStateLoss();
        gameFragment = fragment;
        hideModalFragment();
    }

    /**
     * Safe to call when no game exists; removing the game screen ends its game.
     */
    public void clearCurrentGame() {
        if (gameFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(gameFragment).commitAllowingStateLoss();
            gameFragment = null;
        }
        getStoreTimer().onGameEnded();
        GameConfigHelper.setGameStarted(this, 0);
    }

    public void setGameResult(GameResultEvent gameResult) {
        this.gameResult = gameResult;
    }

    public GameResultEvent getGameResult() {
        return gameResult;
    }

    /**
     * The opponent counts as paused while the store timer runs.
     */
    public boolean isGamePaused() {
        // Null-checked: without a store timer module the game isn't paused.
        return getStoreTimer() != null && getStoreTimer().isRunning();
    }

    public boolean isGameStarted() {
        // Needs both the game screen and the stored started flag.
        return gameFragment != null && GameConfigHelper.isGameStarted(this);
    }

    /*
        Collaborators
     */

    public MagicHelper getMagicHelper() {
        return magicHelper;
    }

    public SalesHelper getSalesHelper() {
        return salesHelper;
    }

    public StoreTimer getStoreTimer() {
        return moduleManager.get(ModuleManager.Module.TIMER_STORE, StoreTimer.class);
    }

    public EndGameTimer getEndGameTimer() {
        return moduleManager.get(ModuleManager.Module.TIMER_END_GAME, EndGameTimer.class);
    }

    public PurchaseValidator getPurchaseValidator() {
        return moduleManager.get(ModuleManager.Module.PURCHASE_VALIDATOR, PurchaseValidator.class);
    }

    /**
     * Null while the CDN control feature is off.
     */
    public ConfigHandler getControlHandler() {
        return moduleManager.get(ModuleManager.Module.CONTROL_HANDLER, ConfigHandler.class);
    }

    public SolitaireApplication getSolitaireApp() {
        // Null when the application object is of another class.
        return getApplication() instanceof SolitaireApplication ? (SolitaireApplication) getApplication() : null;
    }

    /*
        Debug drawer; it exists only with the debug tools.
     */

    public void initDrawerItems(String[] titles, AdapterView.OnItemClickListener listener) {
        // drawerList is null without the debug tools; drawerLayout is assumed present whenever
        // drawerList is.
        if (drawerList != null) {
            drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
            drawerList.setOnItemClickListener(listener);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void disableDrawerItems() {
        if (drawerList != null) {
            drawerList.setAdapter(null);
            drawerList.setOnItemClickListener(null);
            // Locked closed, so the emptied drawer can't be swiped open.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /*
        Google sign-in
     */

    public GameHelper getGameHelper() {
        // A fresh, stateless helper each call; it only reads the last signed-in account.
        return new GameHelper();
    }

    public boolean isSignedIn() {
        // Reads the cached account only; no sign-in is attempted.
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    public GoogleSignInClient getApiClient() {
        // Built lazily once; reconnectClient clears it to force a new client.
        if (apiClient == null)
            apiClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        return apiClient;
    }

    public void beginUserInitiatedSignIn() {
        startActivityForResult(getApiClient().getSignInIntent(), RC_SIGN_IN);
    }

    public void reconnectClient() {
        // Forget the client so the next silent sign-in uses a newly built one.
        apiClient = null;
        onSignInResult(getApiClient().silentSignIn());
    }

    /**
     * True when the last sign-in failed for a reason other than the player not being signed in.
     */
    protected boolean hasSignInError() {
        return signInError;
    }

    private void onSignInResult(Task<GoogleSignInAccount> task) {
        // Each outcome calls exactly one of onSignInSucceeded and onSignInFailed.
        task.addOnSuccessListener(account -> {
            signInError = false;
            onSignInSucceeded();
        }).addOnFailureListener(e -> {
            // Not signed in (status 4) is no error; any other status, or an exception of another
            // type, is.
            signInError = !(e instanceof ApiException) || ((ApiException) e).getStatusCode() != SIGN_IN_REQUIRED;
            // Called in both cases; subclasses tell them apart with hasSignInError.
            onSignInFailed();
        });
    }

    public static class GameHelper {
        public boolean isConnected(Context context) {
            return GoogleSignIn.getLastSignedInAccount(context) != null;
        }
    }
}
