// Stand-in for the Leanplum SDK's device id helper (see com/leanplum/Leanplum.java): one random id
// per process stands in for the advertising id.
package com.leanplum.internal;

import com.leanplum.LeanplumDeviceIdMode;
import java.util.UUID;

public class Util {
    private static final DeviceIdInfo deviceId = new DeviceIdInfo(UUID.randomUUID().toString());

    public static DeviceIdInfo getDeviceId(LeanplumDeviceIdMode mode) {
        return deviceId;
    }

    public static class DeviceIdInfo {
        public final String id;

        DeviceIdInfo(String id) {
            this.id = id;
        }
    }
}
