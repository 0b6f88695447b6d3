package au.com.bralevik.caveman.domain.repository;

import android.support.annotation.NonNull;

/**
 * The interface for the repository which works with an Environment
 */
public interface EnvironmentRepository {

	/**
	 * Use environment, if there was a problem it will return defaultValue
	 *
	 * @param key          the key
	 * @param defaultValue the default value
	 * @param <T>          the generic type
	 * @return the property
	 */
	<T> T getProperty(@NonNull String key, T defaultValue);
}
