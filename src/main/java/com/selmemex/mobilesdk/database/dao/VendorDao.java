package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.Vendor;

import f.a0;

import java.util.List;

/**
 * Same shape as the other DAOs, plus getAllIds, which yields only integer ids.
 */
public interface VendorDao {
    Object insertAll(List<Vendor> list, f.e0.d_2<? super a0> continuation);

    Object getAllIds(f.e0.d_2<? super List<Integer>> continuation);

    Object getAll(f.e0.d_2<? super List<Vendor>> continuation);

    Object deleteAll(f.e0.d_2<? super a0> continuation);
}
