package com.fenberel.app;

/**
 * Build settings.
 */
public final class BuildConfig {
    /**
     * 版本更新信息的地址（格式见 README），为空时不检查更新
     */
    public static final String VERSION_CODE_URL = "http://www.app-home.example/version.json";
}
