package com.callerix.cloudclassroom_hubeizzb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
