/*
 * Declares suspend-style storage for SpecialFeature lists: batch insert, read every row and delete
 * every row, each finishing through a Continuation.
 */
package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.SpecialFeature;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

public interface SpecialFeatureDao {
    Object insertAll(List<SpecialFeature> list, Continuation<? super Unit> continuation);

    Object getAll(Continuation<? super List<SpecialFeature>> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);
}
