package com.tordevo.network;

/**
 * Runtime toggles read from system properties. Both features are ON by default; pass
 * {@code -Dtordevo.zstd=false} / {@code -Dtordevo.scrubber=false} to
 * disable them.
 */
public final class TordeVoConfig {
	/**
	 * Any value other than exactly "false", including no property at all, keeps the feature on.
	 */
	public static final boolean ZSTD_ENABLED = !"false".equals(System.getProperty("tordevo.zstd"));
	/**
	 * Integer.getInteger falls back to the default when the property is missing or not a valid
	 * integer.
	 */
	public static final int ZSTD_MIN_SIZE = Integer.getInteger("tordevo.zstd.threshold", 256);
	public static final int ZSTD_LEVEL = Integer.getInteger("tordevo.zstd.level", 3);

	public static final boolean SCRUBBER_ENABLED = !"false".equals(System.getProperty("tordevo.scrubber"));

	private TordeVoConfig() {
	}
}
