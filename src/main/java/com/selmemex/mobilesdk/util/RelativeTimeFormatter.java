/*
 * Turns a duration in seconds into words such as "2 hours, 5 minutes". formatDuration walks the
 * Unit values from largest to smallest, takes each unit's whole count from convertToUnit,
 * subtracts it from the remaining seconds and has formatUnitName render the non-zero counts,
 * stopping at the given smallest unit. Months count as 30 days and years as 365, and only the
 * first two non-zero parts are kept. formatUnitName uses ICU's wide measure format for the locale
 * on Android P and above, and fixed English words below it.
 */
package com.selmemex.mobilesdk.util;

import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RelativeTimeFormatter {
    private final Locale locale;

    /**
     * Example in English: 3,725 seconds with MINUTE: YEAR to DAY give 0, HOUR gives 1 leaving 125,
     * MINUTE gives 2 leaving 5, then the loop stops, so the result is "1 hour, 2 minutes" and the
     * 5 seconds are dropped.
     */
    public final String formatDuration(long seconds, Unit smallestUnit) {
        Intrinsics.checkNotNullParameter(smallestUnit, "smallestUnit");
        List parts = new ArrayList();
        // values() returns the constants in declaration order, YEAR first, which the greedy
        // subtraction needs.
        Unit[] units = Unit.values();
        int count = units.length;

        int index;
        long time;
        for(index = 0; index < count; ++index) {
            Unit unit = units[index];
            time = this.convertToUnit(unit, seconds);
            switch(unit) {
                case YEAR:
                    // Each multiplier must match the divisor in convertToUnit, or the remaining
                    // seconds would be wrong for the smaller units.
                    seconds -= time * 60L * 60L * 24L * 365L;
                    break;
                case MONTH:
                    seconds -= time * 60L * 60L * 24L * 30L;
                    break;
                case WEEK:
                    seconds -= time * 60L * 60L * 24L * 7L;
                    break;
                case DAY:
                    seconds -= time * 60L * 60L * 24L;
                    break;
                case HOUR:
                    seconds -= time * 60L * 60L;
                    break;
                case MINUTE:
                    seconds -= time * 60L;
                    break;
                case SECOND:
                    seconds -= time;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            // Zero counts are skipped. A negative duration gives counts of zero or below for every
            // unit, so only the zero part at smallestUnit is returned.
            if (time > 0L) {
                String part = this.formatUnitName(time, unit);
                Intrinsics.checkNotNullExpressionValue(part, "formatUnitName(time, unit)");
                parts.add(part);
            }

            // Units after smallestUnit are never looked at. If nothing was non-zero up to it, for
            // example 30 seconds with MINUTE, the single part "0 minutes" is used.
            if (unit == smallestUnit) {
                if (parts.isEmpty()) {
                    String zeroPart = this.formatUnitName(0, unit);
                    Intrinsics.checkNotNullExpressionValue(zeroPart, "formatUnitName(0, unit)");
                    parts.add(zeroPart);
                }
                break;
            }
        }

        String result;
        // Only the two largest non-zero units are shown.
        if (parts.size() >= 2) {
            result = "" + parts.get(0) + ", ";
            result = result + parts.get(1);
        } else {
            // Here parts holds exactly one entry, since the zero part is added when nothing else
            // was; the limit of -1 means no truncation.
            result = CollectionsKt.joinToString(parts, ", ", "", "", -1, "...", null);
        }

        return result;
    }

    // Whole number of the given unit contained in a duration in seconds.
    private final long convertToUnit(Unit unit, Number value) {
        long result;
        switch(unit) {
            case YEAR:
                // The chained integer divisions truncate toward zero, so 100,000 seconds gives 1
                // day.
                result = value.longValue() / 60L / 60L / 24L / 365L;
                break;
            case MONTH:
                result = value.longValue() / 60L / 60L / 24L / 30L;
                break;
            case WEEK:
                result = value.longValue() / 60L / 60L / 24L / 7L;
                break;
            case DAY:
                result = value.longValue() / 60L / 60L / 24L;
                break;
            case HOUR:
                result = value.longValue() / 60L / 60L;
                break;
            case MINUTE:
                result = value.longValue() / 60L;
                break;
            case SECOND:
                result = value.longValue();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return result;
    }

    private final String formatUnitName(Number value, Unit unit) {
        String name;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A new formatter is made for each part, using the locale given to the constructor.
            MeasureFormat fmt = MeasureFormat.getInstance(this.locale, MeasureFormat.FormatWidth.WIDE);
            switch(unit) {
                case YEAR:
                    name = fmt.formatMeasures(new Measure(value, MeasureUnit.YEAR));
                    break;
                case MONTH:
                    name = fmt.formatMeasures(new Measure(value, MeasureUnit.MONTH));
                    break;
                case WEEK:
                    name = fmt.formatMeasures(new Measure(value, MeasureUnit.WEEK));
                    break;
                case DAY:
                    name = fmt.formatMeasures(new Measure(value, MeasureUnit.DAY));
                    break;
                case HOUR:
                    name = fmt.formatMeasures(new Measure(value, MeasureUnit.HOUR));
                    break;
                case MINUTE:
                    name = fmt.formatMeasures(new Measure(value, MeasureUnit.MINUTE));
                    break;
                case SECOND:
                    name = fmt.formatMeasures(new Measure(value, MeasureUnit.SECOND));
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            // These words are English whatever the locale.
            switch(unit) {
                case YEAR:
                    name = value + " years";
                    break;
                case MONTH:
                    name = value + " months";
                    break;
                case WEEK:
                    name = value + " weeks";
                    break;
                case DAY:
                    name = value + " days";
                    break;
                case HOUR:
                    name = value + " hours";
                    break;
                case MINUTE:
                    name = value + " minutes";
                    break;
                case SECOND:
                    name = value + " seconds";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }

        return name;
    }

    public RelativeTimeFormatter(Locale locale) {
        Intrinsics.checkNotNullParameter(locale, "locale");
        this.locale = locale;
    }

    /**
     * Declared from largest to smallest, which formatDuration relies on; a new unit must be placed
     * by size and given a case in all three switches, or their default branches throw.
     */
    public static enum Unit {
        YEAR,
        MONTH,
        WEEK,
        DAY,
        HOUR,
        MINUTE,
        SECOND
    }
}
