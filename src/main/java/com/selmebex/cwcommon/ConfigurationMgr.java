package com.selmebex.cwcommon;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Settings for an application are read from <app>.properties on the class path, e.g.
 * SelmeBex.properties, where a setting is named component.name, e.g. keyMgr.jdbc.url.
 */
public class ConfigurationMgr {

	private static ConfigurationMgr cfgMgr = null;

	private HashMap<String, Properties> appProperties = new HashMap<>();

	public static synchronized ConfigurationMgr getInstance() {
		if (cfgMgr == null)
			cfgMgr = new ConfigurationMgr();
		return cfgMgr;
	}

	/**
	 * Throws IOException when the application's file is missing or holds no such setting.
	 */
	public synchronized Configuration retrieveConfiguration(String app, String component, String name) throws IOException {
		Properties props = appProperties.get(app);
		if (props == null) {
			try (InputStream is = ConfigurationMgr.class.getClassLoader().getResourceAsStream(app + ".properties")) {
				if (is == null)
					throw new IOException(app + ".properties not found on the class path");
				props = new Properties();
				props.load(is);
			}
			appProperties.put(app, props);
		}
		String value = props.getProperty(component + "." + name);
		if (value == null)
			throw new IOException("No setting " + component + "." + name + " in " + app + ".properties");
		return new Configuration(value);
	}

	public static class Configuration {
		private final String value;

		Configuration(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
