package cynorel.naruto.reader;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
