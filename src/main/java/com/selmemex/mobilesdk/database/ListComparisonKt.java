package com.selmemex.mobilesdk.database;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;

import java.util.ArrayList;
import java.util.Collection;

public final class ListComparisonKt {
    public static final <T> boolean compareLists(Collection<? extends T> collection, Collection<? extends T> other) {
        Intrinsics.checkNotNullParameter(collection, "$this$compareLists");
        Intrinsics.checkNotNullParameter(other, "other");
        if (Intrinsics.areEqual(collection, other)) {
            return false;
        }
        // maps every element of this collection to whether the other collection holds it
        boolean otherLacksOne = SequencesKt.contains(SequencesKt.map(CollectionsKt.asSequence(collection), element -> other.contains(element)), Boolean.FALSE);
        // elements of the other collection that this collection lacks
        ArrayList missing = new ArrayList();
        missing.addAll(other);
        missing.removeAll(collection);
        // True when either side has an element the other lacks. For example, [1,2] against
        // [1,2,3] leaves [3].
        return otherLacksOne || !missing.isEmpty();
    }
}
