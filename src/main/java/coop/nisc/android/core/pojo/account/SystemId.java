package coop.nisc.android.core.pojo.account;

import coop.nisc.android.core.pojo.industry.SystemOfRecord;

import java.io.Serializable;

/** Which system of record an account lives in. */
public class SystemId implements Serializable {
    private SystemOfRecord systemOfRecord;

    public SystemOfRecord getSystemOfRecord() {
        return systemOfRecord;
    }
}
