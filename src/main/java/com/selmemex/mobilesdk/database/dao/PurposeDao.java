package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.Purpose;

import f.a0;

import java.util.List;

/**
 * Reads and writes the whole purposes set; there is no per-id lookup or delete.
 */
public interface PurposeDao {
    Object insertAll(List<Purpose> list, f.e0.d_2<? super a0> continuation);

    Object getAll(f.e0.d_2<? super List<Purpose>> continuation);

    Object deleteAll(f.e0.d_2<? super a0> continuation);
}
