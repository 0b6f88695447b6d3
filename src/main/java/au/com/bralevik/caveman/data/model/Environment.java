/*
 * Holds a production flag and a JSON properties object filled by Gson, and reads one property
 * converted to the default value's type.
 */
package au.com.bralevik.caveman.data.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The environment served by the companion app, built by Gson from its JSON
 */
public final class Environment {

	private boolean production;

	private JsonObject properties;

	/**
	 * @return whether this is the production environment
	 */
	public boolean isProduction() {
		return production;
	}

	/**
	 * Use property as the type of defaultValue; if it is not set it will return defaultValue
	 *
	 * @param key          the key
	 * @param defaultValue the default value
	 * @param <T>          the generic type
	 * @return the property
	 */
	@SuppressWarnings("unchecked")
	public <T> T getProperty(@NonNull String key, T defaultValue) {
		JsonElement value = properties == null ? null : properties.get(key);
		// An absent object or key, a JSON null, or a null default (no class to convert into) all
		// return the default.
		if (value == null || value.isJsonNull() || defaultValue == null) return defaultValue;
		// Example: given {"retries": 7}, getProperty("retries", 1) converts into Integer and
		// returns 7.
		return (T) new Gson().fromJson(value, defaultValue.getClass());
	}
}
