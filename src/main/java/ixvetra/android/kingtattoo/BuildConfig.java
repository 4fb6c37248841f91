package ixvetra.android.kingtattoo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
