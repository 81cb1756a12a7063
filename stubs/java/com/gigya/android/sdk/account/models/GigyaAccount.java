// Stand-in for the Gigya SDK's account model (see Gigya.java).
package com.gigya.android.sdk.account.models;

public class GigyaAccount {
    public String UID;
}
