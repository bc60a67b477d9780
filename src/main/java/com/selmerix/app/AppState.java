package com.selmerix.app;

/**
 * Whether the app's screen in front is paused; the new-message screen sets it as it pauses and
 * resumes.
 */
public final class AppState {
	private static volatile boolean paused;

	private AppState() {
	}

	public static void setPaused(boolean value) {
		paused = value;
	}
}
