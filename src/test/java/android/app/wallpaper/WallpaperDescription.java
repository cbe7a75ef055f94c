package android.app.wallpaper;

/**
 * Test-only placeholder. Robolectric 4.18.1's ShadowWallpaperManager declares members of this
 * Android 16 type, which the SDK 35 android-all jar does not hold, so WallpaperManager could not
 * load in the tests without it. Nothing creates or reads one at SDK 35.
 */
public final class WallpaperDescription {
}
