package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.SpecialFeature;

import f.a0;

import java.util.List;

/**
 * Reads and writes the whole special_features set; there is no per-id lookup or delete.
 */
public interface SpecialFeatureDao {
    Object insertAll(List<SpecialFeature> list, f.e0.d_2<? super a0> continuation);

    Object getAll(f.e0.d_2<? super List<SpecialFeature>> continuation);

    Object deleteAll(f.e0.d_2<? super a0> continuation);
}
