package com.solvavex.solitaire.cdn.pojo;

import com.solvavex.solitaire.cdn.Versionable;

/**
 * Nagging thresholds for one version range; any stage field left null falls back to its default.
 */
public class Ctrl extends Versionable {
    protected static final int DEFAULT_MIN_DAYS_STAGE1 = 2; //days
    protected static final int DEFAULT_MIN_DAYS_STAGE2 = 3; //days
    protected static final int DEFAULT_MIN_DAYS_STAGE3 = 4; //days

    protected static final int DEFAULT_MIN_VIEWS_STAGE3 = 3;

	public String minVersion;
	public String maxVersion;
	public Integer daysStage1;
	public Integer daysStage2;
	public Integer daysStage3;
	public Integer viewsStage3;

	/**
	 * stage1 is reached after daysStage1 days, or the default if not set
	 *
	 * @param daysSinceFirstLaunch
	 *          elapsed days
	 * @return true if stage1 is reached
	 */
	public boolean isStage1(int daysSinceFirstLaunch) {
		int daysMin = (daysStage1 != null) ? daysStage1 : DEFAULT_MIN_DAYS_STAGE1;
		return daysSinceFirstLaunch >= daysMin;
	}

	/**
	 * stage2 is reached after daysStage2 days, or the default if not set
	 *
	 * @param daysSinceFirstLaunch
	 *          elapsed days
	 * @return true if stage2 is reached
	 */
	public boolean isStage2(int daysSinceFirstLaunch) {
        int daysMin = (daysStage2 != null) ? daysStage2 : DEFAULT_MIN_DAYS_STAGE2;
        return daysSinceFirstLaunch >= daysMin;
	}

    /**
     * Stage3 is reached either by passing the stage2 day threshold with enough wifi views today
     * (default 3), or by the day threshold alone (default 4 days).
     */
    public boolean isStage3(int daysSinceFirstLaunch, int viewsOnWifiToday) {
        // With defaults, day 3 plus 3 views qualifies, and day 4 qualifies with zero views.
        if (isStage2(daysSinceFirstLaunch) &&
                viewsOnWifiToday >= ((viewsStage3 != null) ? viewsStage3 : DEFAULT_MIN_VIEWS_STAGE3)) {
            return true;
        }

        return daysSinceFirstLaunch >= ((daysStage3 != null)? daysStage3 : DEFAULT_MIN_DAYS_STAGE3);
    }

    @Override
    public String getMinVersion() {
        return minVersion;
    }

    @Override
    public String getMaxVersion() {
        return maxVersion;
    }

    @Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (minVersion != null) {
			builder.append(" min ")
					.append(minVersion);
		}

		if (maxVersion != null) {
			builder.append(" max ")
					.append(maxVersion);
		}

		if (daysStage1 != null) {
			builder.append(" ds1 ")
					.append(daysStage1);
		}

		if (daysStage2 != null) {
			builder.append(" ds2 ")
					.append(daysStage2);
		}

		if (daysStage3 != null) {
			builder.append(" ds3 ")
					.append(daysStage3);
		}

        if (viewsStage3 != null) {
            builder.append(" vs3 ")
                    .append(viewsStage3);
        }

        // Only reached when every field is null, giving a readable label instead of an empty
        // string.
        if (builder.length() == 0) {
			return "[empty match]";
		}

		return builder.toString();
	}
}
