package ai.dorravex.app;

/** Build constants that the code reads, written by hand (the build makes none). */
public final class BuildConfig {
    public static final String APPLICATION_ID = "ai.dorravex.app";
    public static final String APP_NOTICE_BASE_URL = "https://api.example";
}
