package ru.pelvivan.shr;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
