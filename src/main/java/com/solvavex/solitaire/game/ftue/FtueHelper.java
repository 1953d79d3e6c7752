/*
 * Keeps a fixed catalogue of tutorial hints keyed by view id, and stores which hints have been
 * consumed as a JSON list in a private preferences file. The constructor loads the saved list
 * straight away and copies each consumed flag onto the catalogue entity with the same label.
 * consumeClick marks one entity and writes the whole catalogue back. The catalogue is static, so
 * every helper instance reads and changes the same entity objects.
 */
package com.solvavex.solitaire.game.ftue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FtueHelper extends SharedPreferencesHelper
{

	private static final String FILE_NAME = "FILE_FTUE";
	private static final String PREF_FTUE_MAP = "PREF_FTUE_MAP";
	/**
	 * Ids of buttons that live inside the opened menu, checked by isAttachedToMenu.
	 */
	static List<Integer> sMenuViewIds = new ArrayList<>();

	static
	{
		sMenuViewIds.add(R.id.btnSettings);
		sMenuViewIds.add(R.id.btnShare);
		sMenuViewIds.add(R.id.btnMagnet);
		sMenuViewIds.add(R.id.btnHelp);
		sMenuViewIds.add(R.id.btnExit);
	}

	/**
	 * Each view id is put only once, and its label is what links it to the saved JSON.
	 */
	private static final Map<Integer,FtueEntity> idMap = new HashMap<>();

	static
	{
		FtueEntity entity;

		entity = new FtueEntity( R.id.btnOpenMenu, R.string.ftue_message_button_open_menu, "btnOpenMenu", FtueEntity.PositionType.ABOVE);
		idMap.put(entity.getViewId(), entity);

		entity = new FtueEntity( R.id.btnNewGame, R.string.ftue_message_button_new_game, "btnNewGame", FtueEntity.PositionType.BELOW);
		idMap.put(entity.getViewId(), entity);

		entity = new FtueEntity( R.id.deckFaceDownReservedId, R.string.ftue_message_deck, "deckFaceDown", FtueEntity.PositionType.LEFT);
		idMap.put(entity.getViewId(), entity);

		entity = new FtueEntity( R.id.btnHint, R.string.ftue_message_button_hint, "btnHint", FtueEntity.PositionType.RIGHT, FtueEntity.PositionType.LEFT);
		idMap.put(entity.getViewId(), entity);

		entity = new FtueEntity( R.id.btnUndo, R.string.ftue_message_button_undo, "btnUndo", FtueEntity.PositionType.RIGHT, FtueEntity.PositionType.LEFT);
		idMap.put(entity.getViewId(), entity);

		// The three-argument constructor places the bubble ABOVE in both orientations.
		entity = new FtueEntity( R.id.btnAddMagic, R.string.ftue_message_button_plus, "btnAddMagic");
		idMap.put(entity.getViewId(), entity);

		entity = new FtueEntity( R.id.btnMagic, R.string.ftue_message_button_magic, "btnMagic", FtueEntity.PositionType.BELOW);
		idMap.put(entity.getViewId(), entity);

		entity = new FtueEntity( R.id.anyCardViewReservedId, R.string.ftue_message_any_card_touch, "anyCard", FtueEntity.PositionType.ABOVE);
		idMap.put(entity.getViewId(), entity);

		entity = new FtueEntity( R.id.btnFbConnect, R.string.ftue_message_button_free_magic, "btnFbConnect");
		idMap.put(entity.getViewId(), entity);

		entity = new FtueEntity( R.id.btnMegaSale, R.string.ftue_message_button_megasale, "btnMegaSale");
		idMap.put(entity.getViewId(), entity);

		/* open menu */

		entity = new FtueEntity( R.id.btnSettings, R.string.ftue_message_button_settings, "btnSettings", FtueEntity.PositionType.ABOVE);
		idMap.put(entity.getViewId(), entity);

		entity = new FtueEntity( R.id.btnShare, R.string.ftue_message_button_share, "btnShare", FtueEntity.PositionType.ABOVE);
		idMap.put(entity.getViewId(), entity);

		entity = new FtueEntity( R.id.btnMagnet, R.string.ftue_message_button_magnet, "btnMagnet", FtueEntity.PositionType.ABOVE);
		idMap.put(entity.getViewId(), entity);

		entity = new FtueEntity( R.id.btnHelp, R.string.ftue_message_button_help, "btnHelp", FtueEntity.PositionType.ABOVE);
		idMap.put(entity.getViewId(), entity);

		entity = new FtueEntity( R.id.btnExit, R.string.ftue_message_button_exit, "btnExit", FtueEntity.PositionType.ABOVE);
		idMap.put(entity.getViewId(), entity);
	}

	/**
	 * Loads saved state during construction, so consumed flags are correct before any query.
	 */
	public FtueHelper(Context context)
	{
		super(context);
		onCreate();
	}

	@Override
	public void onCreate()
	{
		loadValues();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public String getFile()
	{
		return FILE_NAME;
	}

	/**
	 * viewId must be a catalogue key, because an unknown id makes get return null and the call
	 * throw NullPointerException.
	 */
	private int getStringId( Integer viewId)
	{
		return idMap.get(viewId).getStringResId();
	}

	public String getMessage( FtueEntity entity)
	{
		return getMessage(entity.getViewId());
	}

	public String getMessage( Integer viewId)
	{
		int stringResId = getStringId(viewId);
		return getContext().getResources().getString(stringResId);
	}

	/**
	 * Returns false for a null entity.
	 */
	public boolean isAttachedToMenu(FtueEntity entity)
	{
		return entity != null && sMenuViewIds.contains(Integer.valueOf(entity.getViewId()));
	}

	/**
	 * Marks the entity of the given view as consumed and saves the state.
	 * @param forId view id
	 * @return true if the entity was not consumed before, else false
	 */
	public boolean consumeClick( Integer forId )
	{
		// An unknown id or an entity that is already consumed returns false and writes nothing, so
		// preferences are only written on a first consumption.
		FtueEntity entity = idMap.get(forId);

		if( entity == null || entity.isConsumed() ) return false;

		// consume the flag
		entity.setConsumed(true);

		saveValues();
		return true;
	}

	/**
	 * On the first run the "[]" default gives an empty list. Entities read back have view id 0 and
	 * a null portrait type because those fields are transient, so only the label is usable for
	 * matching.
	 */
	private List<FtueEntity> getSavedList()
	{
		String defaultMap = "[]";
		String value = getSharedPrefs().getString( PREF_FTUE_MAP, defaultMap );

		final Gson gson = new GsonBuilder().create();
		Type type = new TypeToken<ArrayList<FtueEntity>>(){}.getType();
		return gson.fromJson(value, type);
	}

	private void populateValues( List<FtueEntity> list)
	{
		// Saved labels that are not in the catalogue are ignored.
		for( FtueEntity savedEntity : list)
		{
			FtueEntity entity = getEntityByLabel(savedEntity.getLabel());
			if( entity != null )
			{
				entity.setConsumed( savedEntity.isConsumed() );
			}
		}
	}

	/**
	 * A linear scan that returns the first entity whose label matches, or null if none does.
	 */
	private FtueEntity getEntityByLabel( String label)
	{
		for( FtueEntity entity : idMap.values())
		{
			if( entity.getLabel().equals(label))
			{
				return entity;
			}
		}
		return null;
	}

	/**
	 * Serializes every catalogue entity, whether consumed or not, so each save replaces the whole
	 * stored list.
	 */
	private String getListJson()
	{
		List<FtueEntity> list = new ArrayList<>();
		list.addAll( idMap.values() );

		final Gson gson = new GsonBuilder().create();
		return gson.toJson(list);
	}

	private void saveValues()
	{
		SharedPreferences   sharedPreferences = getSharedPrefs();
		String              saveString = getListJson();
		SharedPreferences.Editor    spe = sharedPreferences.edit();

		spe.putString( PREF_FTUE_MAP, saveString);
		// apply commits to memory at once and writes the file in the background.
		spe.apply();
	}

	private void loadValues()
	{
		List<FtueEntity> list = getSavedList();
		populateValues(list);
	}

	public FtueEntity getEntity(int viewResourceId)
	{
		return idMap.get(viewResourceId);
	}

	@Override
	public boolean isGlobal()
	{
		return false;
	}
}
