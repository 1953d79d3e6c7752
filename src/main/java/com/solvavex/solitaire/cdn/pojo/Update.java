/*
 * Holds the update section of the remote data: the release version, per-version nagging control
 * entries, changelog entries and a live time. getStage uses getMatch to pick the control entry for
 * the client version, then maps elapsed days and views to a nagging stage. getDescription joins
 * the changelog texts newer than a given version and falls back to English. getMatch and
 * getMatchingDescription both sort their arrays in place before scanning, so the stored order
 * changes after the first call.
 */
package com.solvavex.solitaire.cdn.pojo;

import com.solvavex.android.util.Utils;
import com.solvavex.build.Feature;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.behaviour.update.Nagging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import net.zenvevik.android.utils.Logger;

public class Update {
    String releaseVersion;
    Config config;
    Ctrl[] ctrl;
    Changelog[] changelog;
    Long utcLive;

    public Nagging.UpdateStage getStage(String clientAppVersion, int daysSinceFirstInstall, int viewsOnWifiToday,
                                        boolean updateExists, boolean chromeAvailable) {
        // This is null when there is no ctrl array or no entry matches, and both cases end as
        // NO_UPDATE.
        Ctrl ctrl = getMatch(clientAppVersion);
        if (ctrl == null) {
            Logger.d("no match found for control object ");
            return Nagging.UpdateStage.NO_UPDATE;
        }
        Logger.d("appVersion " + clientAppVersion + " elapsedDays " + daysSinceFirstInstall + " viewsOnWifiToday " + viewsOnWifiToday);
        Logger.d("ctrl " + ctrl);
        // Stage3 needs both an existing update and chrome. The other stages are checked from
        // highest to lowest. For example, with the defaults, 3 days and no update, isStage2 (3 >=
        // 3) gives Stage2.
        if (updateExists && chromeAvailable && ctrl.isStage3(daysSinceFirstInstall, viewsOnWifiToday)) {
            return Nagging.UpdateStage.Stage3;
        } else if (ctrl.isStage2(daysSinceFirstInstall)) {
            return Nagging.UpdateStage.Stage2;
        } else if (ctrl.isStage1(daysSinceFirstInstall)) {
            return Nagging.UpdateStage.Stage1;
        }
        return Nagging.UpdateStage.NO_UPDATE;
    }

    public Feature[] getConfig() {
        // A missing config gives an empty array, not null.
        if(config == null) return new Feature[0];

        ArrayList<Feature> features = new ArrayList<>();
        // The Boolean can be null when the data leaves it out, and it is passed on as is.
        features.add(new Feature(FeatureDef.FT_NAGGING_DISPLAY_ENDGAME, config.displayNaggingOnEndGame));
        return features.toArray(new Feature[features.size()]);
    }

    /**
     * retreive the text of difference between the version code and latest version
     *
     * @param minVersion
     *        the version to compare to
     * @param locale
     *        the locale to display for, falls back to "en"
     * @return
     *        null if no match, otherwise the description for the given locale
     */
    public String getDescription(String minVersion, String locale, boolean showTitle) {
        // The requested locale is tried first and "en" second, so null means neither one produced
        // any text.
        String description = getMatchingDescription(minVersion, locale, showTitle);
        if (description == null) {
            description = getMatchingDescription(minVersion, "en", showTitle);
        }

        return description;
    }

    public String getReleaseVersion(){
        return this.releaseVersion;
    }

    /**
     * Inside Update, the name Config and the config field refer to this inner type, not to the
     * package-level Config.
     */
    class Config{
        public Boolean displayNaggingOnEndGame;
    }

    /**
     * gets a matching control packet given the provided app version
     *
     * @param packageVersionName
     *          the current app version
     * @return
     *          ctrl object corresponding to the provided version name
     */
    public Ctrl getMatch(String packageVersionName) {
        if (ctrl == null || ctrl.length == 0) {
            return null;
        }

        //sort ctrl by version
        Arrays.sort(ctrl);

        // Entries are scanned in sorted order and the first one whose matches() accepts the name
        // is returned, so sort order decides between overlapping entries.
        for (Ctrl ctrl : ctrl) {
            if (ctrl.matches(packageVersionName)) {
                return ctrl;
            }
        }

        return null;
    }

    Comparator<Ctrl> matchComparator = new Comparator<Ctrl>() {
        @Override
        public int compare(Ctrl lhs, Ctrl rhs) {
            return lhs.compareTo(rhs);
        }
    };

	/**
	 * Builds either newline-separated plain text or an HTML table with one row per version.
	 * Entries without text for the locale are skipped.
	 */
	private String getMatchingDescription(String minVersion, String locale, boolean showTitle) {
		if (changelog == null)
			return null;

        //sort changelogs by version
        Arrays.sort(changelog);

        StringBuilder newDescription = new StringBuilder();
		for (Changelog changeLogItem : changelog) {
            // The loop stops at the first entry that is not newer than minVersion, so entries
            // after it are never read, even newer ones.
            if (!Utils.isVersionNewer(minVersion, changeLogItem.version)) {
                break;
            }

            String description = changeLogItem.getMatchingDescription(locale);
            if (description != null) {
                // In plain mode, a newline goes between texts but never before the first one.
                if (newDescription.length() > 0 && !showTitle) {
                    newDescription.append("\n");
                }

                if (showTitle) {
                    // The table opening tag is written once, before the first row. The closing tag
                    // is added below only if at least one row was written.
                    if (newDescription.length() == 0) {
                        newDescription.append("<table cellspacing=\"2em\">");
                    }

                    newDescription.append("<tr>")
                            .append("<td valign=\"top\">")
                            .append("<b>")
                            .append(changeLogItem.version)
                            .append("</b>")
                            .append("</td>")
                            .append("<td>")
                            .append(description)
                            .append("</td>")
                            .append("</tr>");

                } else {
                    newDescription.append(description);
                }
            }
        }

        if (showTitle && newDescription.length() != 0) {
            newDescription.append("</table>");
        }

        // An empty result, including when no entry was newer, returns null so that getDescription
        // can retry with "en".
        if (newDescription.length() == 0) {
            return null;
        }

        return newDescription.toString();
    }

    /**
     * Returns false when either version is missing. Otherwise it returns whether releaseVersion is
     * newer than the installed version name.
     */
    public boolean hasNewerVersion(String packageVersionName) {
        if (releaseVersion == null) {
            return false;
        }

        if (packageVersionName == null) {
            return false;
        }

        boolean hasNewer = Utils.isVersionNewer(packageVersionName, releaseVersion);
        //noinspection ConstantConditions
        Logger.d("hasNewerVersion " + packageVersionName + " " + releaseVersion + " -> " + hasNewer);
        return hasNewer;
    }


}
