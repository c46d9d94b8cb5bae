package com.talvefen.sdk.hardware;

/** The base of the apps' option code tables. */
public class OptionCode {
}
