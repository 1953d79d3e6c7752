/*
 * Chooses shuffle values for new games. A table of up to 65000 values is read from an asset into
 * ShuffleValues. An index kept in the "shuffle" SharedPreferences decides whether the next triple
 * comes from the FIXED_SHUFFLE list; otherwise three random table positions are mapped to values
 * through getShuffle.
 */
package com.solvavex.solitaire.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.solvavex.solitaire.analytics.AnalyticsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import net.zenvevik.android.utils.Logger;

/***
 * Shuffle IDs are selected from 65000 potential values loaded from an asset file.
 * The stored index selects which fixed shuffle values are used next.
 */
public class ShuffleIdHelper {
	private static final int MIN_SHUFFLE_VALUE = 1;
	private static final int MAX_SHUFFLE_VALUE = 65000;
	private static final int MAX_SHUFFLE_ID = 65000;

	/**
	 * Table positions below this bound form the 4K range that is4K and the random pickers refer
	 * to.
	 */
	private static final int MAX_SHUFFLE_ID_4K = 17129;

	private static final int FIXED_SHUFFLE[] = new int[] {
			23016,
			383,
			289,
			188,
			4,
			124,
			7,
			441,
			468,
			888,
			952,
			1099,
			1131,
			1146,
			1302,
			1447,
			2227,
			16168,
			31757,
			47113,
			47853,
			53870,
			57128,
			64457,
		};
	int[] ShuffleValues;
	private Context context;

	public ShuffleIdHelper(Context context) {
		loadIds(context);
		// loadIds uses the passed context directly, while every preference method reads this
		// field.
		this.context = context;
	}

	private SharedPreferences getSharedPrefs() {
		return this.context.getSharedPreferences("shuffle", Context.MODE_PRIVATE);
	}

	public int getIndex() {
		return getSharedPrefs().getInt("index", 0);
	}

	private void setIndex(int newIndex) {
		getSharedPrefs().edit().putInt("index", newIndex).apply();
	}

	public void incIndex() {
		setIndex(getIndex() + 1);
	}

	public void incIndexTourney() {
		setIndex(getIndex() + 3);
	}

	private int getRandomShuffleId() {
		// Math.random() is below 1, so this yields 0 to 64998.
		return (int) (Math.random() * (MAX_SHUFFLE_ID - 1));
	}

	private int getFixedShuffle(int index) {
		return FIXED_SHUFFLE[index % FIXED_SHUFFLE.length];
	}

	private int getRandomShuffleId4K() {
		return (int) (Math.random() * (MAX_SHUFFLE_ID_4K - 1));
	}

	/**
	 * Math.random() times 47870 gives 0 to 47869, and adding 17129 shifts it to 17129 to 64998,
	 * past every 4K position.
	 */
	private int getRandomShuffleIdNot4K() {
		// Random index outside the 4K range.
		return (int) (Math.random() * (MAX_SHUFFLE_ID - MAX_SHUFFLE_ID_4K - 1)) + MAX_SHUFFLE_ID_4K;
	}

	// Maps an index to its shuffle value, clamping the index to the valid range.
	private int getShuffle(int index) {
		// Clamping example: -5 becomes 0 and 70000 becomes 64999; without a full table, the
		// clamped index itself is used as the shuffle value.
		if (index < 0) index = 0;
		if (index >= MAX_SHUFFLE_VALUE) {
			index = MAX_SHUFFLE_VALUE - 1;
		}

		return hasShuffleValues() ? ShuffleValues[index] : index;
	}

	public boolean hasShuffleValues() {
		return ShuffleValues != null && ShuffleValues.length == MAX_SHUFFLE_VALUE;
	}

	private void loadIds(Context context) {
		long startTime = System.currentTimeMillis();

		// Shuffle values are read one per line from the asset file.
		ShuffleValues = new int[MAX_SHUFFLE_VALUE];

		AssetManager am = context.getAssets();
		InputStream inputStream = null;
		try {
			inputStream = am.open("shuffle_index.csv");
		} catch (IOException e) {
			e.printStackTrace();
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
		String line;
		int index = 0;
		try {
			while ((line = reader.readLine()) != null) {
				// Each line must parse as an integer; reading stops after 65000 values, and if the
				// file is shorter the remaining entries stay 0.
				int value = Integer.valueOf(line);
				ShuffleValues[index] = value;
				index ++;
				if (index >= MAX_SHUFFLE_VALUE) {
					break;
				}
			}
			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
			AnalyticsHelper.logCrashlyticsException(e);
		}
		Logger.d("finished loading ids " + (System.currentTimeMillis() - startTime));
	}

	private int[] getShuffleValues(int... ids) {
		int[] shuffles = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			shuffles[i] = getShuffle(ids[i]);
		}
		return shuffles;
	}

	public static int randomShuffle() {
		// Unlike the table-based pickers, this returns a raw value from 1 to 64999 without
		// consulting ShuffleValues.
		return (int) (Math.random() * (MAX_SHUFFLE_VALUE - 1)) + 1;
	}

	private int getRandomShuffle() {
		return getShuffle(getRandomShuffleId());
	}

	private int getRandomShuffleNot4K() {
		return getShuffle(getRandomShuffleIdNot4K());
	}

	public boolean hasFixedShuffle() {
		int index = getIndex();
		if (index < FIXED_SHUFFLE.length) {
			return true;
		} else {
			return false;
		}
	}

	public boolean is4K(int shuffleValue) {
		boolean found = false;
		int index = 0;
		for (int tableShuffleValue : ShuffleValues) {
			if (shuffleValue == tableShuffleValue) {
				// Only the first table position holding the value counts; it is in the 4K range
				// when below 17128, and a value not in the table gives false.
				found = index < MAX_SHUFFLE_ID_4K - 1;
				break;
			}
			index ++;
		}
		return found;
	}

	public int[] getFixedShuffleValues() {
		int index = getIndex();
		if (index >= FIXED_SHUFFLE.length) {
			return getShuffleValues();
		}
		// Example: index 0 yields entries 0, 1 and 2, and the index becomes 3; index 22 yields 22,
		// 23 and, by the modulo, entry 0, then the index becomes 25 and later calls fall through
		// to random values.
		int[] values = {
				getFixedShuffle(index ++),
				getFixedShuffle(index ++),
				getFixedShuffle(index ++),
		};
		incIndexTourney ();
		return values;
	}

	public int[] getShuffleValues() {
		return new int[] {
				// Two shuffles from the full range and one outside the 4K range.
				getRandomShuffle (),
				getRandomShuffle (),
				getRandomShuffleNot4K(),
		};
	}
}
