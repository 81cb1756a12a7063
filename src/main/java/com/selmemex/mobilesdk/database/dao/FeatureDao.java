package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.Feature;

import f.a0;
import f.e0.d_2;

import java.util.List;

/**
 * Like LogDataDao and VendorDisclosureDao, each method takes its continuation argument last.
 */
public interface FeatureDao {
    Object insertAll(List<Feature> list, d_2<? super a0> continuation);

    Object deleteAll(d_2<? super a0> continuation);

    Object getAll(d_2<? super List<Feature>> continuation);
}
