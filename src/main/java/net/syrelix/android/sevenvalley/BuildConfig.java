package net.syrelix.android.sevenvalley;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
