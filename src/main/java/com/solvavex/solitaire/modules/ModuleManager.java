/*
 * Holds the app's modules in a map keyed by the Module enum and passes lifecycle calls to them.
 * init must run first, because onCreate and onDestroy use the map without a null check. get
 * tolerates a missing map. Only three or four of the nine enum values are registered here, so get
 * returns null for the others.
 */
package com.solvavex.solitaire.modules;

import android.content.Context;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.zenvevik.android.utils.Logger;

public class ModuleManager {
    public enum Module {
        TIMER_STORE,
        TIMER_END_GAME,
        PURCHASE_VALIDATOR,
        CONTROL_HANDLER,
        COUNTRY_HELPER,
        SOUND_MANAGER,
        AVATAR_PACKAGE_HANDLER,
        GROWMOBILE_HELPER,
        STATS_HANDLER
    }

    HashMap<Module, IModule> moduleMap;


    public void init(Context context) {
        Logger.d("init ");
        moduleMap = new HashMap<>();
        moduleMap.put(Module.TIMER_STORE, new StoreTimer(context));
        moduleMap.put(Module.TIMER_END_GAME, new EndGameTimer());
        moduleMap.put(Module.PURCHASE_VALIDATOR, new PurchaseValidator(context));
        // The config handler exists only when the CDN control feature is enabled, so callers must
        // handle a null lookup.
        if (Config.enabled(FeatureDef.FT_CDN_CONTROL))
            moduleMap.put(Module.CONTROL_HANDLER, new ConfigHandler(context));
    }

    public void onCreate() {
        for (IModule module : moduleMap.values()) {
            module.onCreate();
        }
    }

    /**
     * Global modules survive unless the whole application is going away. Keys are collected and
     * removed after the loop so the map is not changed while it is iterated.
     */
    public void onDestroy(boolean isApplicationDestroyed) {
        Set<Module> removed = new HashSet<>();
        for (Map.Entry<Module, IModule> entry : moduleMap.entrySet()) {
            IModule module = entry.getValue();
            if (module.isGlobal() && !isApplicationDestroyed) {
                continue;
            }

            module.onDestroy();
            removed.add(entry.getKey());
        }
        moduleMap.keySet().removeAll(removed);
    }

    public IModule get(Module module) {
        return moduleMap == null ? null : moduleMap.get(module);
    }

    /**
     * Class.cast passes null through, and a module of the wrong type also yields null instead of
     * an exception.
     */
    public <T extends IModule> T get(Module module, Class<T> tClass) {
        try {
            return tClass.cast(get(module));
        } catch (ClassCastException e) {
            return null;
        }
    }
}
