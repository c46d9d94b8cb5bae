package com.talvefen.sdk.device;

/** The device being set up, as the setup task sees it: it tells the company id handed to the device. */
public abstract class TalvefenConnectDevice {

    public abstract String getCompanyId();
}
