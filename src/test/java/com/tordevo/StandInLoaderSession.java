package com.tordevo;

import net.fabricmc.loader.StandInLoader;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Starts the stand-in loader before any test class loads, so the host classes the tests use carry
 * the mod's mixins as they would in the game.
 */
public class StandInLoaderSession implements LauncherSessionListener {
	@Override
	public void launcherSessionOpened(LauncherSession session) {
		try {
			StandInLoader.main(new String[] {"server"});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
