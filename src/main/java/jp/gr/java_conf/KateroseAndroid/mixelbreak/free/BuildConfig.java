package jp.gr.java_conf.KateroseAndroid.mixelbreak.free;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
