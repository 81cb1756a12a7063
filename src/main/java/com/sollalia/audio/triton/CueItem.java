/*
 * Immutable cue-point metadata read from an Android Bundle. fromBundle reads fixed keys, turns the
 * two long time fields into decimal strings, and keeps a JSON-style text of the whole bundle in
 * cuePointData. The private constructor means only nested classes can extend it, and Impl is the
 * concrete one.
 */
package com.sollalia.audio.triton;

import android.os.Bundle;

import androidx.annotation.Keep;

@Keep
public abstract class CueItem {
    /**
     * Public, and also used as the bundle key that fromBundle reads.
     */
    public static final String ISRC = "isrc";
    private static final String ITEM_CODE = "itemCode";
    public static final Companion Companion = new Companion();
    private final String title;
    private final String artist;
    private final String itemCode;
    private final String cueTimeStart;
    private final String cueTimeDuration;
    private final String cueType;
    private final String isrc;
    private final String cuePointData;

    private CueItem(String title, String artist, String itemCode, String cueTimeStart, String cueTimeDuration,
            String cueType, String isrc, String cuePointData) {
        this.title = title;
        this.artist = artist;
        this.itemCode = itemCode;
        this.cueTimeStart = cueTimeStart;
        this.cueTimeDuration = cueTimeDuration;
        this.cueType = cueType;
        this.isrc = isrc;
        this.cuePointData = cuePointData;
    }

    /**
     * Static shortcut that hands the bundle to Companion.fromBundle.
     */
    public static final CueItem fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    public final String getArtist() {
        return artist;
    }

    public final String getCuePointData() {
        return cuePointData;
    }

    public final String getCueTimeDuration() {
        return cueTimeDuration;
    }

    public final String getCueTimeStart() {
        return cueTimeStart;
    }

    public final String getCueType() {
        return cueType;
    }

    public final String getIsrc() {
        return isrc;
    }

    public final String getItemCode() {
        return itemCode;
    }

    public final String getTitle() {
        return title;
    }

    public static final class Impl extends CueItem {
        public Impl(String title, String artist, String itemCode, String cueTimeStart, String cueTimeDuration,
                String cueType, String isrc, String cuePointData) {
            super(title, artist, itemCode, cueTimeStart, cueTimeDuration, cueType, isrc, cuePointData);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final CueItem fromBundle(Bundle bundle) {
            // getString yields null for a missing key, while getLong yields 0, so a missing start
            // or duration becomes "0"; a start of 125000L becomes "125000".
            return new Impl(
                    bundle.getString("cue_title"),
                    bundle.getString("track_artist_name"),
                    bundle.getString(ITEM_CODE),
                    String.valueOf(bundle.getLong("cue_time_start")),
                    String.valueOf(bundle.getLong("cue_time_duration")),
                    bundle.getString("cue_type"),
                    bundle.getString(ISRC),
                    bundleToJson(bundle));
        }

        /**
         * Each value goes through String.valueOf and is quoted, so numbers and nulls become
         * strings: a bundle with a = 5 and b = null gives {"a":"5", "b":"null"}. Key order follows
         * keySet iteration.
         */
        private String bundleToJson(Bundle bundle) {
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                builder.append("\"" + escape(key) + "\":");
                builder.append("\"" + escape(String.valueOf(value)) + "\"");
                builder.append(", ");
            }
            // Drop the trailing separator, if any entry was written
            if (builder.length() > 1) {
                // With one entry the text is {"a":"1", and removing the last two characters leaves
                // {"a":"1"; an empty bundle stays "{" and becomes "{}".
                builder.delete(builder.length() - 2, builder.length());
            }
            builder.append("}");

            return builder.toString();
        }

        private String escape(String text) {
            // Backslashes are doubled before quotes are escaped, so the backslash added in front
            // of a quote is not doubled: a"b becomes a\"b.
            return text.replace("\\", "\\\\").replace("\"", "\\\"");
        }
    }
}
