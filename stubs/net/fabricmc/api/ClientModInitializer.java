/* Stand-in for Fabric Loader (see README): the client entrypoint type. */
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
