/*
 * Holds the shared string keys and values used to read and write user, game, leaderboard, config
 * and stats records. The strings are grouped under comment headings, and the J_ group holds the
 * counter fields. Because these are interface fields, they are implicitly public static final and
 * can be used unqualified by any class that implements the interface.
 */
package com.solvavex.solitaire.social.parse;

public interface Constants
{
	/**
	 * Every tournament counter exists as an all-time key plus last-week, this-week, last-month and
	 * this-month keys. Each key string equals the constant's name after its prefix.
	 */
	String J_tourneysPlayed = "tourneysPlayed";
	String J_tourneysPlayedLastMonth = "tourneysPlayedLastMonth";
	String J_tourneysPlayedLastWeek = "tourneysPlayedLastWeek";
	String J_tourneysPlayedThisMonth = "tourneysPlayedThisMonth";
	String J_tourneysPlayedThisWeek = "tourneysPlayedThisWeek";

	String J_tourneysWon = "tourneysWon";
	String J_tourneysWonLastMonth = "tourneysWonLastMonth";
	String J_tourneysWonLastWeek = "tourneysWonLastWeek";
	String J_tourneysWonThisMonth = "tourneysWonThisMonth";
	String J_tourneysWonThisWeek = "tourneysWonThisWeek";

	String J_gamesPlayed = "gamesPlayed";
	String J_gamesWon = "gamesWon";

	String J_gamesWon4K = "gamesWon4K";

	// Table names
	String B_USER = "Users";
	String B_GAME = "Games";

	// JSON node
	String K_RESPONSE_INSTALLATION_OBJ = "installationObj";
	String K_RESPONSE_OBJ_ID = "objectId";

	// User Keys
	String K_USER_PLATFORM_ID = "platform_id";
	/**
	 * These strings are matched exactly as field names, so renaming one stops any earlier-stored
	 * data from being found under it.
	 */
	String K_USER_FACEBOOK_ID = "facebook_id";
	String K_USER_DISPLAY_NAME = "display_name";

	String K_USER_APP_VERSION = "app_version";
	String K_USER_RUN_COUNT = "run_count";
	String K_USER_GAMES_PLAYED_RELATION = "games_played";

	String TAG_CACHED_GAME = "GamesCached";

	// Game Keys
	String K_GAME_USER_ID = "user_id";
	String K_GAME_USER = "user";
	String K_GAME_USER_REGISTERED = "registered_user";
	String K_GAME_MAGIC_USED = "magic_used";
	String K_GAME_STATUS = "game_status";
	String K_GAME_ROUND = "round";
	/**
	 * The stored name is "user_score" even though the constant says only score. Keep this string,
	 * and not the constant name, in step with stored data.
	 */
	String K_GAME_SCORE = "user_score";
	String K_GAME_SCORE_OPPONENT = "opponent_score";

	String V_GAME_STATUS_WON = "won";
	String V_GAME_STATUS_LOST = "lost";
	String V_GAME_STATUS_ABANDON = "abandon";
	String V_GAME_STATUS_FORFEIT = "forfeit";
	String V_GAME_STATUS_WON_4K = "won_4k";

	String K_OBJ_USER_ID = "obj_id_user";
	String K_OBJ_REG_ID = "obj_id_reg";

	// game overall results
	String K_CLOUD_GAME_RESULTS = "game_results";

	// leaderboard entry
	String K_LEADER_WINS = "tourney_wins";
	String K_LEADER_PLAYERS = "players";
	String K_LEADER_POSITION = "position";
	String K_LEADER_RANK = "rank";
	/**
	 * Unlike the snake_case user and game keys, "rankType" and the config availability keys are
	 * camelCase; match their case exactly.
	 */
	String K_LEADER_RANK_TYPE = "rankType";
	String K_LEADER_SPLIT = "split";

	// config keys
	String K_CONFIG_ENABLED = "enabled";
	String K_CONFIG_FEATURE = "feature";
	String K_CONFIG_BEFORE = "availableBefore";
	String K_CONFIG_AFTER = "availableAfter";

	String K_RESULT = "result";

	String K_STATS_LOCAL_TITLE = "title";
	String K_STATS_LOCAL_VALUE = "value";
}
