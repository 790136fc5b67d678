package com.zaldavo.callrecorderultimatepro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
