/* Stand-in for Fabric Loader (see README): the main entrypoint type. */
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
