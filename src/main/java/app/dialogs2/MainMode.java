/*
 * Holds the app's main mode, SEARCH or MAKE, decided from the remote main-quit config. A Kotlin
 * lazy computes it once on the first getMode call, so later config changes have no effect within
 * the process.
 */
package app.dialogs2;

import app.config2.RemoteConfigLoader;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class MainMode {
	public static final MainMode instance = new MainMode();
	private static final Lazy<Mode> modeLazy = LazyKt.lazy(() -> defaultMode());

	private MainMode() {
	}

	private static final Mode defaultMode() {
		// Only 0 gives SEARCH; any other value gives MAKE.
		return RemoteConfigLoader.getInstance().getMainQuitConfig() == 0 ? Mode.SEARCH : Mode.MAKE;
	}

	public final Mode getMode() {
		return modeLazy.getValue();
	}

	public enum Mode {
		SEARCH(0),
		MAKE(1);

		private static final EnumEntries<Mode> entries = EnumEntriesKt.enumEntries(values());
		/**
		 * These ints (0 and 1) are what QuitDialog compares its button action against.
		 */
		private final int value;

		private Mode(int value) {
			this.value = value;
		}

		public final int getValue() {
			return this.value;
		}
	}
}
