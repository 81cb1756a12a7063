package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.Feature;

import f.a0;

import java.util.List;

/**
 * Reads and writes the whole features set; there is no per-id lookup or delete.
 */
public interface FeatureDao {
    Object insertFeatures(List<Feature> list, f.e0.d_2<? super a0> continuation);

    Object getAllFeatures(f.e0.d_2<? super List<Feature>> continuation);

    Object deleteAllFeatures(f.e0.d_2<? super a0> continuation);
}
