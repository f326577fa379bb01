package com.tordevo.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side entrypoint. Nothing needs to be set up here.
 */
@Environment(EnvType.CLIENT)
public class TordeVoClient implements ClientModInitializer {
	/**
	 * Nothing is registered here; both features work through mixins and pipeline handlers.
	 */
	@Override
	public void onInitializeClient() {
	}
}
