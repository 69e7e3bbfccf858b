package br.com.brivavio.mobile.diabetes2013;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
