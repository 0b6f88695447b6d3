package au.com.bralevik.caveman.data.repository;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import au.com.bralevik.caveman.data.model.Environment;
import au.com.bralevik.caveman.domain.repository.EnvironmentRepository;

import com.google.gson.Gson;

/**
 * Returns environment running on the companion app over content provider interaction
 * <p>
 * Checks that the content provider has the same signature
 */
public final class EnvironmentContentProviderRepository implements EnvironmentRepository {

	private final Environment environment;

	/**
	 * Perform an initial fetch of the environment object from the companion app
	 *
	 * @param context           the context
	 * @param providerAuthority the authority used to connect to the companion app's content provider
	 */
	public EnvironmentContentProviderRepository(@NonNull Context context, @NonNull String providerAuthority) {
		// Fetched once here; later property reads never query the companion again.
		environment = getEnvironment(context, providerAuthority);
	}

	/**
	 * Use environment in the companion app, if there was a problem it will return defaultValue
	 *
	 * @param key          the key
	 * @param defaultValue the default value
	 * @param <T>          the generic type
	 * @return the property
	 */
	@Override
	@NonNull
	public <T> T getProperty(@NonNull String key, T defaultValue) {
		// Null means the companion was missing, unsigned by the same key, or production; every key
		// then falls back to defaultValue.
		if (environment == null) return defaultValue;
		return environment.getProperty(key, defaultValue);
	}

	private Uri getContentUri(String providerAuthority) {
		return Uri.parse("content://" + providerAuthority + "/");
	}

	@Nullable
	private Environment getEnvironment(@NonNull Context context, @NonNull String providerAuthority) {
		PackageManager packageManager = context.getPackageManager();
		ProviderInfo companionInfo = packageManager.resolveContentProvider(providerAuthority, 0);

		// If we are unable to find the companion app, return immediately
		if (companionInfo == null) return null;

		// If we are unable to successfully validate that the companion app has the same signature,
		// return immediately.
		if (packageManager.checkSignatures(context.getPackageName(), companionInfo.packageName)
				!= PackageManager.SIGNATURE_MATCH)
			return null;

		Cursor cursor = context.getContentResolver().query(getContentUri(providerAuthority), null, null, null, null);
		// If the companion serves no cursor, return immediately
		if (cursor == null) return null;
		String json = null;
		try {
			// Only the first column of the first row is read; it must hold the whole environment as
			// one JSON string for Gson. Without a row there is no environment.
			if (cursor.moveToFirst()) json = cursor.getString(0);
		} finally {
			cursor.close();
		}

		Gson gson = new Gson();
		Environment environment = gson.fromJson(json, Environment.class);

		// A production environment is discarded as well, so the app keeps its own defaults instead
		// of the companion's values.
		if (environment != null && !environment.isProduction()) {
			return environment;
		} else {
			return null;
		}
	}
}
