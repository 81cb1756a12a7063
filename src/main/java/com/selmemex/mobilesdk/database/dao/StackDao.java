package com.selmemex.mobilesdk.database.dao;

import com.selmemex.mobilesdk.model.Stack;

import f.a0;

import java.util.List;

/**
 * Reads and writes the whole stacks set; there is no per-id lookup or delete.
 */
public interface StackDao {
    Object insertAll(List<Stack> list, f.e0.d_2<? super a0> continuation);

    Object getAll(f.e0.d_2<? super List<Stack>> continuation);

    Object deleteAll(f.e0.d_2<? super a0> continuation);
}
