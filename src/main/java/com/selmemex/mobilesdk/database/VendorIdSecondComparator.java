package com.selmemex.mobilesdk.database;

import com.selmemex.mobilesdk.model.Vendor;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Casts both elements to Vendor and compares their boxed ids. A non-Vendor element throws
 * ClassCastException.
 */
public final class VendorIdSecondComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t, T t2) {
        return ComparisonsKt.compareValues(Integer.valueOf(((Vendor) t).getId()), Integer.valueOf(((Vendor) t2).getId()));
    }
}
