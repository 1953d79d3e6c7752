/*
 * Gates a feature on the state of the app. Each constant pairs a remote-configuration key with a
 * validator that compares the feature's value for that key with one of these: the install version,
 * the paying status, the app version, the current UTC time or the seconds since install. validate
 * passes when the value is absent.
 */
package com.solvavex.build;

import android.content.Context;

import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.utils.TimeUtil;

/**
 * Optional properties of a {@link Feature}; the names are the keys used in remote configuration.
 * A feature without a property passes its check.
 */
public enum FeatureProperty {

    /**
     * Passes when the version code recorded at first launch is at least the value; for example, a
     * first launch at 40 against a value of 35 passes.
     */
    minInstallVersion(new FeatureValidator(Integer.class) {
        @Override
        public boolean validate(Context ctx, Object value) {
            return StatsHelper.getFirstLaunchVersionCode(ctx) >= (Integer) value;
        }
    }),
    payingStatus(new FeatureValidator(String.class) {
        @Override
        public boolean validate(Context ctx, Object value) {
            return MagicHelper.getStatus(ctx).name().equals(value);
        }
    }),
    /**
     * The configured value goes first and the running app's version name second; maxVersion passes
     * them in the opposite order.
     */
    minVersion(new FeatureValidator(String.class) {
        @Override
        public boolean validate(Context ctx, Object value) {
            return Utils.isNewerOrEqual((String) value, Utils.getAppVersionName(ctx));
        }
    }),
    maxVersion(new FeatureValidator(String.class) {
        @Override
        public boolean validate(Context ctx, Object value) {
            return Utils.isNewerOrEqual(Utils.getAppVersionName(ctx), (String) value);
        }
    }),
    /**
     * Inclusive lower bound in UTC seconds: with start 1000, the check passes from second 1000 on,
     * and end below is the matching inclusive upper bound.
     */
    start(new FeatureValidator(Long.class) {
        @Override
        public boolean validate(Context ctx, Object value) {
            return TimeUtil.getUTCSeconds() >= (Long) value;
        }
    }),
    end(new FeatureValidator(Long.class) {
        @Override
        public boolean validate(Context ctx, Object value) {
            return TimeUtil.getUTCSeconds() <= (Long) value;
        }
    }),
    /**
     * Compares the seconds since install with the value; together with maxTimeSpent it bounds an
     * inclusive window.
     */
    minTimeSpent(new FeatureValidator(Long.class) {
        @Override
        public boolean validate(Context ctx, Object value) {
            return StatsHelper.getSecondsSinceInstall(ctx) >= (Long) value;
        }
    }),
    maxTimeSpent(new FeatureValidator(Long.class) {
        @Override
        public boolean validate(Context ctx, Object value) {
            return StatsHelper.getSecondsSinceInstall(ctx) <= (Long) value;
        }
    });

    private FeatureValidator validator;

    FeatureProperty(FeatureValidator validator) {
        this.validator = validator;
    }

    public FeatureValidator getValidator() {
        return validator;
    }

    /**
     * A null value passes without running the validator. Otherwise the validator casts the value
     * to its property class, so the value must already be of that type.
     */
    public boolean validate(Context ctx, Feature f) {
        Object value = f.get(this, Object.class);
        return value == null || validator.validate(ctx, value);
    }
}
