/*
 * Logs once at mod start whether zstd compression and the packet scrubber are enabled, using the
 * static flags in TordeVoConfig.
 */
package com.tordevo;

import com.tordevo.network.TordeVoConfig;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TordeVo implements ModInitializer {
	public static final String MOD_ID = "tordevo";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("TordeVo loaded: ZSTD compression = {}, packet scrubber = {}",
				TordeVoConfig.ZSTD_ENABLED, TordeVoConfig.SCRUBBER_ENABLED);
	}
}
