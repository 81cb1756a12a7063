package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.Feature;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

/**
 * Like LogDataDao and VendorDisclosureDao, each method takes its continuation argument last.
 * Reads and writes the whole features set; there is no per-id lookup or delete. insertAll,
 * deleteAll and getAll are the same operations as insertFeatures, deleteAllFeatures and
 * getAllFeatures.
 */
public interface FeatureDao {
    Object insertFeatures(List<Feature> list, Continuation<? super Unit> continuation);

    Object getAllFeatures(Continuation<? super List<Feature>> continuation);

    Object deleteAllFeatures(Continuation<? super Unit> continuation);

    default Object insertAll(List<Feature> list, Continuation<? super Unit> continuation) {
        return insertFeatures(list, continuation);
    }

    default Object deleteAll(Continuation<? super Unit> continuation) {
        return deleteAllFeatures(continuation);
    }

    default Object getAll(Continuation<? super List<Feature>> continuation) {
        return getAllFeatures(continuation);
    }
}
