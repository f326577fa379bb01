/* Stand-in for Fabric Loader (see README): the sides a class may be for. */
package net.fabricmc.api;

public enum EnvType {
	CLIENT,
	SERVER
}
