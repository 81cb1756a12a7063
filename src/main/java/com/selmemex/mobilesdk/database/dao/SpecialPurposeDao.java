package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.SpecialPurpose;

import f.a0;

import java.util.List;

/**
 * Reads and writes the whole special_purposes set; there is no per-id lookup or delete.
 */
public interface SpecialPurposeDao {
    Object insertAll(List<SpecialPurpose> list, f.e0.d_2<? super a0> continuation);

    Object getAll(f.e0.d_2<? super List<SpecialPurpose>> continuation);

    Object deleteAll(f.e0.d_2<? super a0> continuation);
}
