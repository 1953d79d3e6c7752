/*
 * Names analytics events as enums and string constants: trackers, categories, actions, labels and
 * custom dimensions. Nested enums group the words by event kind, so the same word, such as update
 * or click, can be a constant of several enums. These are separate types that compare unequal but
 * return the same name(). FacebookStatus.get is the only behaviour; everything else is a constant.
 */
package com.solvavex.solitaire.analytics;

/**
 * Fields declared here are implicitly public static final, and nested enums are implicitly public
 * and static, so callers reach them as EventDefinitions.Category and so on without an instance.
 */
public interface EventDefinitions {

    public enum TrackerName {

        APP_TRACKER,

        GLOBAL_TRACKER,
    }

    public enum CategoryAiEstimate {
        ai_estimate,
        ai_estimate_success,
        ai_estimate_fail,
        ai_estimate_start

    }

    public enum CategoryCurrency {
        Magic
    }

    /**
     * update here and Action.update are constants of different enum types, so they are not equal.
     * Each still has the name() "update".
     */
    public enum Category {
        game,
        click_button,
        store,
        store_zerom,
        store_upsell,
        store_sale,
        pause_simulation,
        magic,
        magic_wt,

        app_start,
        friends,
        version,
        tournament,
        notification,
        facebook,
        tutorial,
        ad,
        orientation,
        share_round_1,
        share_round_2,
        share_round_3,
        share_cooldown,
        parse,
        default_category,
        cooldown,
        update,
        rate,
        email,
        debug,
        xpromo,
        avatar,
        api,
        test,
        leaderboard,
    }

    public enum Action {
        update,
    }

    enum ActionXPromo {
        display,
        click,
        close,
        install,
        cohort_select,
    }

    enum ActionAvatar {
        reset,
        download,
    }

    enum ActionGame {
        start,
        start_orientation,
        forfeit,
        abandon,
        draw,
        end_game,
        first_tourney_game,
    }

    /**
     * start is also a constant of ActionGame. Code that switches on an enum must use the matching
     * type, because only the name strings match.
     */
    enum ActionTournament {
        start,
        end,
    }

    enum ActionInvite {
        invite,
        grant,
    }

    enum ActionButton {
        magic,
        plus,
        mega_sale,
        hint,
        undo,
        new_game,
        magnet,
        buy,
        claim,
        store,
    }

    enum ActionStore {
        open,
        close,
        buy,
    }

    enum ActionBuy {
        buy,
        bought,
        buy_fail,
        buy_cancel,
    }

    enum ActionNotification {
        click,
        display,
    }

    enum ActionFacebook {
        login,
        disconnect,
    }

    enum ActionTutorial {
        ftue,
        help,
    }

    enum ActionAd {
        tap,
        close,
        view,
        finish,
    }

    enum ActionSync {
        sync,
        fail,
    }

    enum ActionDebug {
        upgrade,

        /**
         * These names start and end with an underscore, so their name() strings carry those
         * underscores, for example "_to_".
         */
        _to_,
        _from_,
    }

    enum ActionOrientation {
        change,
    }

    enum ActionShare {
        click,
        post,
        fail,
        cancel,
    }

    enum ActionFeedback {
        display,
        close,
        like,
    }

    /**
     * Format pattern with one %s slot. String.format(ActionShuffle, "x") yields "shuffle_x".
     */
    String ActionShuffle = "shuffle_%s";

    // Game actions
    String ROUND_1 = "round_1";

    String ROUND_2 = "round_2";

    String ROUND_3 = "round_3";

    // Game labels
    String LABEL_WIN_4K = "win_4k";

    /**
     * Ends in an underscore, so it works as a prefix. Appending LABEL_WIN gives "ai_win".
     */
    String LABEL_AI = "ai_";

    String LABEL_USER_PAYER = "user_payer";

    String LABEL_USER_NONPAYER = "user_nonpayer";

    /**
     * Starts with an underscore, so it works as a suffix. Appending it to "store" gives
     * "store_megasale".
     */
    String LABEL_STORE_MODIFIER_MEGA = "_megasale";

    String LABEL_WIN = "win";

    String LABEL_LOSE = "lose";

    String ACTION_IN = "in";

    String ACTION_OUT = "out";

    String ACTION_LOSE_AI_FINISHED = "lose_ai_finished";

    String ACTION_LOSE_AI_NF = "lose_ai_not_finished";

    String ACTION_INVITE = "invite";

    String MAGIC_USED = "magic_used";

    // Custom dimensions for analytics
    enum CustomDimensions {
        LTV,
        facebook,
        payingStatus,
        userValidation,
        userLevel,
    }

    enum UserValidation {
        cheater,
    }

    enum FacebookStatus {
        logged_in,
        disconnected;

        /**
         * Maps the flag to a status: true gives logged_in and false gives disconnected. A boolean
         * can't be null, so no other case exists.
         */
        public static FacebookStatus get(boolean hasLoggedIn) {
            return hasLoggedIn ? logged_in : disconnected;
        }
    }

    enum PayingStatus {
        /**
         * ordinal() follows declaration order, giving non_payer 0, payer 1 and dolphin 2.
         * Reordering or inserting constants changes those numbers.
         */
        non_payer, payer, dolphin;
    }

    enum ButtonColor {
        orange, default_color
    }

    // Categories specific labels.
    enum LabelSync {
        games,
    }

    enum LabelFeedback {
        store,
        sent,
        fail,
        cancel,
        yes,
        no,
    }

    enum LabelFacebook {
        first_time,
    }

    enum LabelStore {
        zeromagic,
        normal,
        upsell,
        sale,
        ai_stuck,
        user_endgame, ai_pause_simulation
    }

    enum LabelTournament {
        with_magic,
        free,
        win,
        lose,
    }

    enum LabelGame {
        win,
        lose,
    }

    enum LabelNagging {
        close,
        download,
    }

    enum LabelFriends {
        open,
        close,
        select,
        cancel,
        send,
        fail,
        address_book,
        facebook,
    }

    /**
     * The first three names equal the ROUND_1 to ROUND_3 strings above, so name() returns
     * "round_1" and so on.
     */
    enum LabelMagicOut {
        round_1,
        round_2,
        round_3,
        start_tourney_won,
        start_tourney_lost,
    }

    enum LabelMagicIn {
        //! Magic at registration.
        register,

        free_cooldown,

        free_round_1,

        free_round_2,

        free_round_3,

        // When magic is bought via Store
        purchase,

        reward_invite,

        reward_leaderboard,

        reward_push,
    }

    enum LabelNotification {
        seven_days,
        claim_daily,
        tourney_ready,
        leaderboard_reset,
    }

    enum LabelUpdate {
        sessions,
        views_day_wifi,
        views_total_wifi,

        views_day_non_wifi,
        views_total_non_wifi,
    }

    enum LabelShare {
        fb,
        tw,
        sms,
        email,
    }

    /**
     * finish_on_page_N has ordinal N-1. For example, finish_on_page_3 has ordinal 2, the same as
     * page_3 in LabelTutorial, which keeps the two enums aligned page for page.
     */
    enum LabelTutorialFinish {
        finish_on_page_1,
        finish_on_page_2,
        finish_on_page_3,
        finish_on_page_4,
        finish_on_page_5,
    }

    enum LabelTutorial {
        page_1,
        page_2,
        page_3,
        page_4,
        page_5,
    }

    enum LabelDebug {
        opponents_db,
    }

    enum LabelOrientation {
        portrait,
        landscape,
    }

    enum LabelAvatar {
        use_count,
        package_250,
        package_500,
    }

    enum LabelXPromo {
        /**
         * These round names repeat those in LabelMagicOut but belong to a different type, so only
         * their name() strings match.
         */
        round_1,
        round_2,
        round_3,
        cooldown,
    }

}
