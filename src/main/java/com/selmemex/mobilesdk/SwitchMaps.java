/*
 * Translates enum ordinals into fixed case numbers so a switch can branch on a stable small
 * integer. Each array is sized to its enum's constant count, and the static block writes 1 to 4
 * for four PLSynchronizationStatus constants and 1 to 7 for seven ConsentEvent constants. Any
 * constant not listed, such as ConsentEvent.NOT_SUBJECT_TO_GDPR, keeps the array default 0.
 */
package com.selmemex.mobilesdk;

import com.selmemex.mobilesdk.event.ConsentEvent;
import com.selmemex.plsdkandroid.util.PLSynchronizationStatus;

// Ordinal lookup tables used by switches over PLSynchronizationStatus and ConsentEvent
public final class SwitchMaps {
    /**
     * Indexing by ordinal() means a reordered enum still yields the same case number; for example,
     * FAILURE maps to 4.
     */
    public static final int[] $SwitchMap$com$selmemex$plsdkandroid$util$PLSynchronizationStatus = new int[PLSynchronizationStatus.values().length];
    public static final int[] $SwitchMap$com$selmemex$mobilesdk$event$ConsentEvent;

    static {
        $SwitchMap$com$selmemex$plsdkandroid$util$PLSynchronizationStatus[PLSynchronizationStatus.UPDATE_ON_SERVER.ordinal()] = 1;
        $SwitchMap$com$selmemex$plsdkandroid$util$PLSynchronizationStatus[PLSynchronizationStatus.UPDATE_LOCALLY.ordinal()] = 2;
        $SwitchMap$com$selmemex$plsdkandroid$util$PLSynchronizationStatus[PLSynchronizationStatus.NOTHING_CHANGED.ordinal()] = 3;
        $SwitchMap$com$selmemex$plsdkandroid$util$PLSynchronizationStatus[PLSynchronizationStatus.FAILURE.ordinal()] = 4;
        // Sized from values().length, so any ConsentEvent constant has a slot; unlisted ones read
        // as 0.
        $SwitchMap$com$selmemex$mobilesdk$event$ConsentEvent = new int[ConsentEvent.values().length];
        $SwitchMap$com$selmemex$mobilesdk$event$ConsentEvent[ConsentEvent.TC_LOADED.ordinal()] = 1;
        $SwitchMap$com$selmemex$mobilesdk$event$ConsentEvent[ConsentEvent.CMP_UI_SHOWN.ordinal()] = 2;
        $SwitchMap$com$selmemex$mobilesdk$event$ConsentEvent[ConsentEvent.USER_ACTION_COMPLETE.ordinal()] = 3;
        $SwitchMap$com$selmemex$mobilesdk$event$ConsentEvent[ConsentEvent.STUB.ordinal()] = 4;
        $SwitchMap$com$selmemex$mobilesdk$event$ConsentEvent[ConsentEvent.LOADING.ordinal()] = 5;
        $SwitchMap$com$selmemex$mobilesdk$event$ConsentEvent[ConsentEvent.LOADED.ordinal()] = 6;
        $SwitchMap$com$selmemex$mobilesdk$event$ConsentEvent[ConsentEvent.DISABLED.ordinal()] = 7;
    }
}
