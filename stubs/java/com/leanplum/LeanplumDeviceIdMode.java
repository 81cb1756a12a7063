// Stand-in for the Leanplum SDK's device id modes (see Leanplum.java).
package com.leanplum;

public enum LeanplumDeviceIdMode {
    ADVERTISING_ID
}
