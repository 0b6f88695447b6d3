/*
 * Checks, under Robolectric, that EnvironmentContentProviderRepository reads properties from a
 * fake companion package whose content provider serves one JSON row. install registers the
 * package, its signature and the provider under AUTHORITY, then builds the repository. The tests
 * expect a value only when the signatures match, the environment is not production and a row
 * exists. Otherwise they expect the default.
 */
package au.com.bralevik.caveman.data.repository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import au.com.bralevik.caveman.domain.repository.EnvironmentRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class EnvironmentContentProviderRepositoryTest {

	private static final String AUTHORITY = "au.com.bralevik.companion";
	/**
	 * A non-production environment whose "retries" of 7 differs from the default of 1, so a match
	 * is visible.
	 */
	private static final String STAGING = "{\"production\": false, \"properties\": {\"retries\": 7}}";

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void readsEnvironmentOfSignedCompanion() {
		EnvironmentRepository repository = install(STAGING, "01");
		assertEquals(Integer.valueOf(7), repository.getProperty("retries", 1));
		assertEquals("unset", repository.getProperty("missing", "unset"));
	}

	@Test
	public void fallsBackToDefaultValue() {
		// Built before install runs in this test, so no package or provider is registered for
		// AUTHORITY.
		assertEquals("no provider", 1, (int) new EnvironmentContentProviderRepository(context, AUTHORITY).getProperty("retries", 1));
		assertEquals("other signature", 1, (int) install(STAGING, "02").getProperty("retries", 1));
		// Turns "production": false into true, keeping the matching "01" signature.
		assertEquals("production", 1, (int) install(STAGING.replace("false", "true"), "01").getProperty("retries", 1));
		assertEquals("no rows", 1, (int) install(null, "01").getProperty("retries", 1));
	}

	private EnvironmentRepository install(String json, String signature) {
		Companion.json = json;
		ProviderInfo provider = new ProviderInfo();
		provider.authority = AUTHORITY;
		provider.packageName = "companion";
		PackageInfo companion = new PackageInfo();
		companion.packageName = provider.packageName;
		companion.providers = new ProviderInfo[]{provider};
		companion.signatures = new Signature[]{new Signature(signature)};
		// Signs the app under test with "01", so a companion signed "01" matches and one signed
		// "02" does not.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[]{new Signature("01")};
		shadowOf(context.getPackageManager()).installPackage(companion);
		// Registers a Companion instance under AUTHORITY; Companion.json must already be set
		// because query reads it.
		Robolectric.buildContentProvider(Companion.class).create(AUTHORITY);
		return new EnvironmentContentProviderRepository(context, AUTHORITY);
	}

	// Plays the companion app
	public static final class Companion extends SearchRecentSuggestionsProvider {

		/**
		 * Static because Robolectric creates the provider instance, leaving install no reference
		 * through which to pass the JSON.
		 */
		static String json;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[]{"environment"});
			// A null JSON returns the column with zero rows, the "no rows" case.
			if (json != null) cursor.addRow(new Object[]{json});
			return cursor;
		}
	}
}
