/*
 * Robolectric tests that drive L10NResourceActivity through its list fragment, language spinner,
 * edit screen and options menu, and check both the screen and the strings_<lang>.xml files under
 * StringResourceManager.translationSupportDir. Each test sets up its state before the activity is
 * built: writeTranslation puts a one-string file on disk and useLanguage stores the chosen
 * language in the translation_support preferences, so the activity reads both during setup. The
 * @Before method empties the shared folder first. Rows are always looked up by string name through
 * positionOf, so no test depends on the order of the list.
 */
package com.prinedex.l10n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinedex.launcher.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The translation screen from its own launcher entry: choose a language, edit a string and find it
 * saved and shown after a restart, reset the translations, send the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class L10NResourceActivityTest {
	/**
	 * A string name in the app's list; the tests translate it, read it back and look for its row
	 * by this name.
	 */
	private static final String KEY = "hide_apps";

	/** The folder's path is fixed when the class loads, so files left by an earlier test go first. */
	@Before
	public void removeSavedFiles() {
		// listFiles returns null when the folder does not exist yet, as before anything has been
		// written to it, hence the null check.
		File[] files = new File(StringResourceManager.translationSupportDir).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static File stringFile(String lang) {
		// Files are named from the locale string, e.g. strings_fr_FR.xml; the tests expect the
		// activity to read and save under the same name.
		return new File(StringResourceManager.translationSupportDir, "strings_" + lang + ".xml");
	}

	private static void writeTranslation(String lang, String key, String value) throws IOException {
		File file = stringFile(lang);
		// The folder is created here because the @Before method only empties it and it may not
		// exist yet.
		file.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(file)) {
			// Writes a minimal resources document with one string whose value sits inside literal
			// double quotes, the same form the save test later expects in the activity's own
			// output; the value goes in unescaped, so a caller passing XML-special text such as an
			// ampersand must write it as &amp; itself.
			w.write("<resources>\n  <string name=\"" + key + "\">\"" + value + "\"</string>\n</resources>\n");
		}
	}

	private static void useLanguage(String lang) {
		// commit writes synchronously, so the language is stored before the activity that reads it
		// is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("translation_support", Context.MODE_PRIVATE)
				.edit().putString("current_language", lang).commit();
	}

	private static TranslationListFragment list(L10NResourceActivity activity) {
		// The list fragment is found by its tag "List".
		return (TranslationListFragment) activity.getSupportFragmentManager().findFragmentByTag("List");
	}

	private static int positionOf(TranslationListFragment fragment, String key) {
		// A linear search by name that throws an AssertionError rather than returning -1, so a
		// missing key fails the test with the key in the message.
		for (int i = 0; i < fragment.items.size(); i++) {
			if (((StringRes) fragment.items.get(i)).getName().equals(key)) {
				return i;
			}
		}
		throw new AssertionError(key + " not listed");
	}

	private static int barColour(TranslationListFragment fragment, String key) {
		ListView listView = fragment.getListView();
		// Asks the adapter for a fresh row view, with no recycled view, and reads the background
		// colour of its statusbar view; the tests expect green for a translated string and grey
		// otherwise.
		View row = listView.getAdapter().getView(positionOf(fragment, key), null, listView);
		return ((ColorDrawable) row.findViewById(R.id.statusbar).getBackground()).getColor();
	}

	private static String countLabel(L10NResourceActivity activity) {
		// The label text is compared with text_translated_message formatted with the translated
		// count and the total.
		return ((TextView) activity.findViewById(R.id.count_label)).getText().toString();
	}

	private static void idle() {
		// Runs every task queued on Robolectric's paused main looper, so posted work such as the
		// spinner's selection callback finishes before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void choosingALanguageListsItsStringsWithTheTranslatedOnesMarked() throws IOException {
		// The French file exists before the activity starts, but French is not the chosen language
		// yet, so the first label reads 0 of total.
		writeTranslation("fr_FR", KEY, "Masquer les applications");
		L10NResourceActivity activity = Robolectric.buildActivity(L10NResourceActivity.class).setup().get();
		TranslationListFragment fragment = list(activity);
		int total = fragment.items.size();
		assertTrue(total > 100);
		for (Object each : fragment.items) {
			String key = ((StringRes) each).getName();
			// Names starting with l10n or setting_mode_, or ending with nol10n, must be left out
			// of the list.
			assertFalse(key, key.startsWith("l10n") || key.endsWith("nol10n") || key.startsWith("setting_mode_"));
		}
		assertEquals(activity.getString(R.string.text_translated_message, 0, total), countLabel(activity));

		Spinner spinner = (Spinner) activity.findViewById(R.id.target_language);
		// The spinner position is the index of fr_FR in the fragment's locales array.
		for (int i = 0; i < fragment.locales.length; i++) {
			if (fragment.locales[i].toString().equals("fr_FR")) {
				spinner.setSelection(i);
			}
		}
		idle();

		// After the selection the choice is stored, and the one string in the file is counted: 1
		// of total.
		assertEquals("fr_FR", TranslationListFragment.loadSavedLanguage(activity));
		assertEquals(activity.getString(R.string.text_translated_message, 1, total), countLabel(activity));
		StringRes hideApps = (StringRes) fragment.items.get(positionOf(fragment, KEY));
		assertEquals("Masquer les applications", hideApps.getTranslation());
		assertEquals(activity.getResources().getColor(R.color.GreenColor), barColour(fragment, KEY));
		// Picks any other row for the grey check, index 1 when KEY happens to be at 0 and index 0
		// otherwise; that row has no translation because the file holds only KEY.
		String untranslated = ((StringRes) fragment.items.get(positionOf(fragment, KEY) == 0 ? 1 : 0)).getName();
		assertEquals(Color.GRAY, barColour(fragment, untranslated));
	}

	private static void editTranslation(L10NResourceActivity activity, String key, String translation) {
		TranslationListFragment fragment = list(activity);
		int position = positionOf(fragment, key);
		// The item click opens the edit screen for that string; its edit field starts with the
		// string's own text, which is then replaced.
		fragment.getListView().performItemClick(null, position, position);
		idle();
		assertEquals(key, ((TextView) activity.findViewById(R.id.string_id)).getText().toString());
		EditText edit = (EditText) activity.findViewById(R.id.editText);
		assertEquals(((StringRes) fragment.items.get(position)).getText(), edit.getText().toString());
		edit.setText(translation);
	}

	@Test
	public void editedTranslationsAreSavedAndShownAfterARestart() throws IOException {
		useLanguage("de_DE");
		// The controller is kept so the activity can be taken through pause, stop and destroy,
		// after which the edits are expected on disk.
		ActivityController<L10NResourceActivity> controller = Robolectric.buildActivity(L10NResourceActivity.class).setup();
		L10NResourceActivity activity = controller.get();
		editTranslation(activity, KEY, "Apps ausblenden");
		// Back returns from the edit screen to the list so the second string can be opened.
		activity.onBackPressed();
		idle();
		editTranslation(activity, "folder_theme", "Ordnerdesign");
		controller.pause().stop().destroy();

		String saved = new String(Files.readAllBytes(stringFile("de_DE").toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("<string name=\"" + KEY + "\">\"Apps ausblenden\"</string>"));
		assertTrue(saved, saved.contains("<string name=\"folder_theme\">\"Ordnerdesign\"</string>"));
		// The saved file also carries a count line with the number of translated strings, here 2.
		assertTrue(saved, saved.contains("translated string count : 2 "));

		// A fresh activity reads the file back; de_DE is still the stored language from
		// useLanguage.
		L10NResourceActivity reopened = Robolectric.buildActivity(L10NResourceActivity.class).setup().get();
		TranslationListFragment again = list(reopened);
		assertEquals("Apps ausblenden", ((StringRes) again.items.get(positionOf(again, KEY))).getTranslation());
		assertEquals(reopened.getResources().getColor(R.color.GreenColor), barColour(again, "folder_theme"));
		assertEquals(reopened.getString(R.string.text_translated_message, 2, again.items.size()), countLabel(reopened));

		// The untranslated-only filter leaves out just the two.
		int total = again.items.size();
		// With the untranslated-only filter the list holds the total minus the two translated
		// strings, none of them translated, so the label reads 0 of total - 2.
		reopened.findViewById(R.id.list_untranslated).performClick();
		assertEquals(reopened.getString(R.string.text_translated_message, 0, total - 2), countLabel(reopened));
	}

	@Test
	public void aTranslationWithQuotesAndAnAmpersandIsReadBackWhole() throws IOException {
		useLanguage("fr_FR");
		// The value is written with the ampersand escaped as &amp; and raw quotes inside the outer
		// quotes; reading it back must give the quotes and a single &.
		writeTranslation("fr_FR", KEY, "Dit \"salut\" &amp; adieu");
		TranslationListFragment fragment = list(Robolectric.buildActivity(L10NResourceActivity.class).setup().get());
		assertEquals("Dit \"salut\" & adieu", ((StringRes) fragment.items.get(positionOf(fragment, KEY))).getTranslation());
	}

	@Test
	public void sendCarriesTheFileAndResetClearsItAfterTheConfirmDialog() throws IOException {
		useLanguage("de_DE");
		writeTranslation("de_DE", KEY, "Apps ausblenden");
		L10NResourceActivity activity = Robolectric.buildActivity(L10NResourceActivity.class).setup().get();

		// Menu item 2 first shows a dialog; its positive button then starts a chooser whose
		// EXTRA_INTENT is the ACTION_SEND carrying the file as its stream.
		assertTrue(shadowOf(activity).clickMenuItem(2));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(stringFile("de_DE")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The subject ends with the translated count, 1 for the one string written above.
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Translated strings :1"));
		// Sending leaves the file in place.
		assertTrue(stringFile("de_DE").exists());

		// Menu item 3 only shows a confirm dialog; the translation must still be there until its
		// positive button is clicked.
		assertTrue(shadowOf(activity).clickMenuItem(3));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertFalse(((StringRes) list(activity).items.get(positionOf(list(activity), KEY))).getTranslation() == null);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// After confirming, the file is deleted, the string's translation is null and the label is
		// back to 0 of total.
		assertFalse(stringFile("de_DE").exists());
		TranslationListFragment fragment = list(activity);
		assertNull(((StringRes) fragment.items.get(positionOf(fragment, KEY))).getTranslation());
		assertEquals(activity.getString(R.string.text_translated_message, 0, fragment.items.size()), countLabel(activity));
	}
}
