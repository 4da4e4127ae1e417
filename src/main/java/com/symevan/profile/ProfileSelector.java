/*
 * Maps a manufacturer and model to an AudioSettings that is enabled only for a fixed set of device
 * pairs and otherwise stays disabled with all-zero fields. Each manufacturer branch tests the
 * model and returns the untouched settings on a miss. On a hit it enables them, sets the sample
 * rate and channel, then the two samples. Branches that fall through share a 22050 playback rate
 * at the end, and one model in the first branch returns early with 16000.
 */
package com.symevan.profile;

import android.util.Log;

import com.symevan.utils.AudioUtils;

public class ProfileSelector {
    public static AudioSettings selectProfile(String manufacturer, String model) {
        Log.d("Env", manufacturer + ',' + model);

        AudioSettings settings = new AudioSettings();

        // This branch tests twice: isKnownModel needs an exact, case-insensitive match, then
        // substring tests on the upper-cased model pick the samples. So a lower-case listed code
        // passes both tests, while a listed code with an extra prefix fails the first and stays
        // disabled.
        if ("samsung".equalsIgnoreCase(manufacturer)) {
            if (!isKnownModel(model))
                return settings;

            settings.setEnabled(true);
            settings.setSampleRate(10000);
            settings.setChannel(AudioUtils.CHANNEL_LEFT);

            // Returns before the shared tail, so this model alone gets playback rate 16000 instead
            // of 22050.
            if (model.toUpperCase().indexOf("GT-I9505") >= 0) {
                settings.setFirstSample((short) -32768);
                settings.setSecondSample((short) 0);

                settings.setPlaybackRate(16000);
                return settings;
            }

            // Each of the seven other listed codes falls into one of these three groups, which
            // differ only in the sample pair.
            if (model.toUpperCase().indexOf("G530H") >= 0
                    || model.toUpperCase().indexOf("G360H") >= 0
                    || model.toUpperCase().indexOf("G316HU") >= 0) {
                settings.setFirstSample((short) 0);
                settings.setSecondSample((short) -32768);
            } else if (model.toUpperCase().indexOf("GT-I9508") >= 0
                    || model.toUpperCase().indexOf("GT-I9158") >= 0
                    || model.toUpperCase().indexOf("SM-G7102") >= 0) {
                settings.setFirstSample((short) 0);
                settings.setSecondSample((short) 32767);
            } else if (model.toUpperCase().indexOf("SM-G313H") >= 0) {
                settings.setFirstSample((short) 32767);
                settings.setSecondSample((short) -32768);
            } else {
                return settings;
            }

        } else if ("nubia".equalsIgnoreCase(manufacturer)) {
            if (!"NX503A".equalsIgnoreCase(model))
                return settings;

            settings.setEnabled(true);
            settings.setSampleRate(8000);
            settings.setChannel(AudioUtils.CHANNEL_LEFT);

            settings.setFirstSample((short) -32768);
            settings.setSecondSample((short) 32767);

        } else if ("alps".equalsIgnoreCase(manufacturer)) {
            // Requires a non-null model here and matches a case-sensitive prefix, where the other
            // branches compare whole names.
            if (!model.startsWith("109v82"))
                return settings;

            settings.setEnabled(true);
            settings.setSampleRate(10000);
            settings.setChannel(AudioUtils.CHANNEL_RIGHT);

            settings.setFirstSample((short) -32768);
            settings.setSecondSample((short) 32767);

        } else if ("BBK".equalsIgnoreCase(manufacturer)) {
            if (!"vivo Y11".equalsIgnoreCase(model))
                return settings;

            settings.setEnabled(true);
            settings.setSampleRate(8000);
            settings.setChannel(AudioUtils.CHANNEL_LEFT);

            settings.setFirstSample((short) -32768);
            settings.setSecondSample((short) 32767);

        } else if ("Xiaomi".equalsIgnoreCase(manufacturer)) {
            if (!"MI 4W".equalsIgnoreCase(model))
                return settings;

            settings.setEnabled(true);
            settings.setSampleRate(8000);
            settings.setChannel(AudioUtils.CHANNEL_LEFT);

            settings.setFirstSample((short) 32767);
            settings.setSecondSample((short) -32768);
        } else if ("OPPO".equalsIgnoreCase(manufacturer)) {
            if (!"R829T".equalsIgnoreCase(model))
                return settings;

            settings.setEnabled(true);
            settings.setSampleRate(8000);
            settings.setChannel(AudioUtils.CHANNEL_LEFT);

            settings.setFirstSample((short) 0);
            settings.setSecondSample((short) -32768);
        } else {
            // Also reached for a null manufacturer, since equalsIgnoreCase on each literal returns
            // false for null.
            settings.setEnabled(false);
            return settings;
        }

        settings.setPlaybackRate(22050);
        return settings;
    }

    /**
     * Whole-string, case-insensitive check against eight codes; a null model never matches, so the
     * caller returns disabled settings.
     */
    private static boolean isKnownModel(String model) {
        String[] models = {
                "GT-I9505",
                "G530H",
                "G360H",
                "G316HU",
                "GT-I9508",
                "GT-I9158",
                "SM-G7102",
                "SM-G313H",
        };

        for (String item : models) {
            if (item.equalsIgnoreCase(model))
                return true;
        }

        return false;
    }
}
