package com.ralretia.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Application settings read from a key=value file.
 */
public class Config extends Properties {

	/**
	 * Reads settings from in; when replace is true the settings held before are dropped first,
	 * else the new ones are added over them.
	 */
	public void load(InputStream in, boolean replace) throws IOException {
		try {
			// Clearing comes before loading, so a load that fails leaves the settings empty or
			// partly read.
			if (replace)
				clear();
			load(in);
		} finally {
			// The stream is closed here even when loading fails; callers must not close or reuse
			// it.
			in.close();
		}
	}

	public boolean getBooleanProperty(String key, boolean def) {
		String value = getProperty(key);
		// Only "true" in any case counts as true; every other present value gives false, not def.
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}

	public int getIntProperty(String key, int def) {
		String value = getProperty(key);
		if (value == null)
			return def;
		try {
			// A malformed number falls back to def instead of throwing.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
