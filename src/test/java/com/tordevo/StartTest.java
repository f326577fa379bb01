/*
 * Checks the start sequence end to end: each case launches a new JVM on the test classpath, runs
 * StandInLoader with a side argument and optional switch properties, and looks for the line that
 * reports both switches.
 */
package com.tordevo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {
	/** Runs the README's start in a fresh JVM and returns what it printed. */
	private static String start(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path")));
		command.addAll(List.of(args));
		// Stderr is merged and read to the end before waitFor, so a full pipe cannot stall the
		// child, and any stack trace ends up in the failure message.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), output);
		return output;
	}

	@Test
	void startCallsEntrypointsThatReportBothSwitches() throws Exception {
		assertTrue(start("net.fabricmc.loader.StandInLoader", "server")
				.contains("TordeVo loaded: ZSTD compression = true, packet scrubber = true"));
		assertTrue(start("-Dtordevo.zstd=false", "-Dtordevo.scrubber=false", "net.fabricmc.loader.StandInLoader", "client")
				.contains("TordeVo loaded: ZSTD compression = false, packet scrubber = false"));
	}
}
