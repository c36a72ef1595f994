/*
 * Hosts the translation screen and owns the one StringResourceManager repository that its
 * fragments share. It shows a list fragment tagged "List" and, once a string is picked, an editor
 * fragment tagged "Edit". The editor goes beside the list when the layout has a
 * string_edit_fragment container, and replaces the list otherwise. onCreate picks the language
 * from the saved preferences or the device configuration and loads the repository before
 * super.onCreate, so fragments restored in that call find it through getRepository. List picks
 * reach showEditor through the StringCallback methods, edits come back through saveTranslation,
 * and strings are written out on every pause.
 */
package com.prinedex.l10n;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.prinedex.launcher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class L10NResourceActivity extends FragmentActivity implements StringCallback {
    /**
     * Regular expressions set on the repository once in initRepository, before its first load:
     * keys starting with l10n or setting_mode_, and keys ending with notused or nol10n.
     */
    private static final String[] ignoredKeyPatterns = { "^l10n.*",
            "^setting_mode_.*", ".*notused$", ".*nol10n$" };

    /**
     * Codes that isEditableLanguage rejects, ignoring case; for them the editor field is disabled
     * and the reset dialog is replaced by a toast.
     */
    private static final String[] lockedLanguages = { "ko", "ko_KR" };

    private StringResourceManager repository;

    private boolean reverseSort;

    private boolean twoPane;
    /**
     * Static, so every instance shares the version read in onCreate; it stays empty if the package
     * lookup fails, and only the mail subject and body use it.
     */
    static String appVersion = "";

    /**
     * Language code that loading, editing, saving, resetting and mailing all act on;
     * onLanguageChanged replaces it.
     */
    String currentLanguage;

    /**
     * Returns false only when lang equals a locked code ignoring case, e.g. "KO_kr" is locked
     * while "ko_US" is not; null counts as editable because equalsIgnoreCase(null) is false.
     */
    public static boolean isEditableLanguage(String lang) {
        for (String locked : lockedLanguages) {
            if (locked.equalsIgnoreCase(lang))
                return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PackageManager pm = getPackageManager();

        try {
            appVersion = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TranslationListActiviyt", " Error on getting app version",
                    e);
        }

        // The preference default is a full locale string such as "en_US", while the configuration
        // fallback below keeps only the language part, "en".
        currentLanguage = loadSavedLanguage(this);
        if (currentLanguage == null) {
            Configuration config = getResources().getConfiguration();
            currentLanguage = config.locale.getLanguage();
        }
        // Built and loaded before super.onCreate because restored fragments attach during that
        // call and read the repository in their onAttach.
        initRepository();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.translation_search);

        // Only the wide layout has the editor container, so its presence decides whether the
        // editor sits beside the list or replaces it.
        twoPane = findViewById(R.id.string_edit_fragment) != null;

        // On recreation the framework restores the fragments itself, so the list is created and
        // storage is checked only on a fresh start.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            TranslationListFragment listFragment = new TranslationListFragment();
            // Seeds the new list with the saved advanced-search flag before it attaches, so its
            // onViewCreated shows the panel in the stored state.
            SharedPreferences pref = getSharedPreferences(
                    "translation_support",
                    Context.MODE_MULTI_PROCESS);
            if (pref != null) {
                listFragment.setAdvancedSearch(pref.getBoolean(
                        "advanced_search", false));
            }
            ft.replace(R.id.translation_list_fragment, listFragment, "List");
            ft.commit();

            String state = Environment.getExternalStorageState();
            boolean mExternalStorageAvailable = false;
            boolean mExternalStorageWriteable = false;

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                mExternalStorageAvailable = mExternalStorageWriteable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                mExternalStorageAvailable = true;
                mExternalStorageWriteable = false;
            } else {
                // We can neither read nor write
                mExternalStorageAvailable = mExternalStorageWriteable = false;
            }
            // Missing or read-only storage shows an error and finishes the activity; only writable
            // storage goes on to reload the current language.
            if (!mExternalStorageAvailable) {
                showMessage(R.string.err_no_storage, true);
            } else if (!mExternalStorageWriteable) {
                showMessage(R.string.err_no_rw_storage, true);
            } else {
                onLanguageChanged(currentLanguage);
            }
        }
    }

    /**
     * Sets the exclusion patterns before loading; a load failure shows a toast but keeps the
     * activity running.
     */
    private void initRepository() {
        repository = new StringResourceManager(this);
        repository.setExcludePatterns(ignoredKeyPatterns);
        try {
            repository.loadStrings(currentLanguage);
        } catch (Exception e) {
            showMessage(R.string.err_load_strings, false);
        }

    }

    public StringResourceManager getRepository() {
        return repository;
    }

    /**
     * Back first closes an open advanced search panel; only the next press reaches the default
     * handling, which also pops a single-pane editor off the back stack.
     */
    @Override
    public void onBackPressed() {
        TranslationListFragment listFragment = (TranslationListFragment) getSupportFragmentManager()
                .findFragmentByTag("List");
        if (listFragment != null && listFragment.isAdvancedSearch()) {
            listFragment.setAdvancedSearch(false);
            listFragment.applyAdvancedSearch(false);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * The search key toggles the advanced search panel instead of starting the system search.
     */
    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery,
            Bundle appSearchData, boolean globalSearch) {
        toggleAdvancedSearch();
    }

    /**
     * An attached editor is rebound to the new string; otherwise a new one gets the language and
     * string as arguments and is either added beside the list (two-pane) or swapped in for the
     * list on the back stack (single-pane).
     */
    private void showEditor(StringRes res) {
        FragmentManager manager = getSupportFragmentManager();
        StringEditFragment editor = (StringEditFragment) manager.findFragmentByTag("Edit");

        boolean isNewEdit = editor != null;

        if (isNewEdit) {
            updateEditor(res);
        } else {
            FragmentTransaction ft = manager.beginTransaction();
            editor = new StringEditFragment();

            Bundle args = new Bundle();
            args.putString("INTENT_EXTRA_LANG", currentLanguage);
            args.putParcelable("INTENT_EXTRA_STRING_RES", res);
            editor.setArguments(args);

            if (twoPane) {
                ft.add(R.id.string_edit_fragment, editor,
                        "Edit");
            } else {
                ft.replace(R.id.translation_list_fragment, editor, "Edit");
                ft.addToBackStack(null);
            }

            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();

            // The commit runs asynchronously, so the new editor binds itself from its arguments in
            // onViewCreated.
            updateEditor(res);
        }
    }

    /**
     * Rebinds the editor tagged "Edit", if one is attached, to res under the current language.
     */
    private void updateEditor(StringRes res) {
        StringEditFragment editor = (StringEditFragment) getSupportFragmentManager().findFragmentByTag(
                "Edit");
        if (editor != null) {
            editor.bindString(currentLanguage, res);
        }
    }

    /**
     * The editor calls this after each text change; lang is passed to addExcluded before the
     * string update, and the list is refreshed only in two-pane mode, where it stays visible
     * beside the editor.
     */
    public void saveTranslation(String lang, StringRes res) {
        
        repository.addExcluded(lang);     
        repository.updateString(lang, res);

        if (twoPane) {
            refreshListFragment();
        }
    }

    /**
     * Writes the current language's strings through the repository; on failure it shows an error
     * and finishes the activity. Runs from onPause and before mailing.
     */
    public void saveStrings() {
        try {
            repository.saveStrings(currentLanguage);
        } catch (Exception e) {
            showMessage(R.string.err_save_strings, true);
            Log.e("TranslationListActiviyt", e.getMessage(), e);
        }
    }

    public void refreshListFragment() {
        TranslationListFragment listFragment = (TranslationListFragment) getSupportFragmentManager()
                .findFragmentByTag("List");
        if (listFragment != null) {
            listFragment.refreshList();
        }
    }

    /**
     * Lets the base class build the menu, then replaces it with items 2, 3 and 4 while the list is
     * visible, in two-pane mode or with no editor; returning false while a single-pane editor
     * shows hides the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (twoPane || getSupportFragmentManager().findFragmentByTag("Edit") == null) {
            menu.clear();
            menu.add(0, 2, 1, R.string.string_tools_text_send).setIcon(R.drawable.ic_learning_mail);
            menu.add(0, 3, 2, R.string.string_tools_text_reset).setIcon(R.drawable.ic_search_sync);
            menu.add(0, 4, 3, R.string.string_tools_advanced_search)
                    .setIcon(android.R.drawable.ic_menu_search);
            
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 2:
            // Counts strings whose translation is non-empty after all double quotes are removed,
            // so a translation of just "\"\"" counts as empty; with no such string a toast appears
            // instead of the send dialog.
            List<StringRes> list = getRepository().searchStrings(currentLanguage,
                    null);
            int count = 0;
            for (StringRes each : list) {
                if (each.getTranslation() != null) {
                    String value = each.getTranslation().replaceAll("\"", "");

                    if (value != null && !value.equals("")) {
                        count++;
                    }
                }
            }
            if (count == 0) {
                showMessage(R.string.badge_no_new_translations, false);
            } else {
                showSendDialog();
            }
            break;
        case 3:
            showResetDialog();
            break;
        case 4:
            toggleAdvancedSearch();
            break;
        case 5:
            reverseSort = !reverseSort;
            TranslationListFragment listFragment = (TranslationListFragment) getSupportFragmentManager().findFragmentByTag("List");
            listFragment.refreshList();
            break;

        }
        return true;
    }

    /**
     * Inverts the list's advanced flag and shows or hides the panel; the fragment's own flag is
     * set last, after the preference write.
     */
    private void toggleAdvancedSearch() {
        TranslationListFragment listFragment = (TranslationListFragment) getSupportFragmentManager().findFragmentByTag("List");
        boolean advanced = !listFragment.isAdvancedSearch();
        listFragment.applyAdvancedSearch(advanced);
        SharedPreferences pref = getSharedPreferences("translation_support", Context.MODE_MULTI_PROCESS);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("advanced_search", listFragment.isAdvancedSearch());
            editor.commit();

            listFragment.setAdvancedSearch(advanced);
        }  
    }

    /**
     * Saves the strings first so the attached files are current. One language sends ACTION_SEND
     * with a single EXTRA_STREAM Uri; several send ACTION_SEND_MULTIPLE with a Uri list. The
     * message/rfc822 type limits the chooser to mail handlers, and if no activity can start, the
     * error is logged and shown as a toast.
     */
    private void sendMail(List<String> langs) {
        StringResourceManager manager = getRepository();
        saveStrings();

        Intent emailIntent = new Intent();
        boolean attachStrings = langs.size() == 1;

        if (attachStrings) {
            emailIntent.setAction(Intent.ACTION_SEND);
        } else {
            emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        }

        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[] { "translation@support.example" });

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, buildMailSubject(langs));
        emailIntent.putExtra(Intent.EXTRA_TEXT, buildMailBody(langs));
        emailIntent.setType("message/rfc822");

        if (langs.size() != 1) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (int i = 0; i < langs.size(); i++) {
                Uri localUri2 = manager.getStringFileUri(langs.get(i));
                uris.add(localUri2);
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            Uri u = manager.getStringFileUri(langs.get(0));
            System.out.println("Attach " + u);
            emailIntent.putExtra(Intent.EXTRA_STREAM, u);
        }

        try {
            startActivityForResult(
                    Intent.createChooser(emailIntent, null),
                    200);
        } catch (Exception e) {
            Log.w("TranslationListActiviyt", "sendMail()", e);
            showMessage(R.string.err_create_email, false);
        }
    }

    /**
     * Joins the codes with ", ", e.g. ["de","fr"] gives "de, fr", then adds the default locale,
     * the app version and the translated count of the first language's strings. A null list
     * returns null, while an empty list fails at get(0).
     */
    private String buildMailSubject(List<String> langs) {
        if (langs != null) {
            String first = langs.get(0);
            List<StringRes> stringRes = repository
                    .searchStrings(first, null);
            StringBuilder strLang = new StringBuilder();
            for (String each : langs) {
                strLang.append(each);
                if (!each.equals(langs.get(langs.size() - 1))) {
                    strLang.append(", ");
                }
            }
            return "[HomeApp] Translation Request (Language: "
                    + strLang.toString() + " / " + Locale.getDefault()
                    + ")  v" + appVersion + " Translated strings :"
                    + StringResourceManager.countTranslated(stringRes);
        }
        return null;
    }

    /**
     * Lists each language as its US English name with the code in brackets, e.g. "de" becomes
     * "German(de)". Then it adds the system locale's language and country and the first language's
     * translated count, and ends with an empty translator name field.
     */
    private String buildMailBody(List<String> langs) {
        StringBuilder strLang = new StringBuilder();
        for (String each : langs) {
            strLang.append(new Locale(each).getDisplayLanguage(Locale.US));
            strLang.append("(");
            strLang.append(each);
            strLang.append(")");
            if (!each.equals(langs.get(langs.size() - 1))) {
                strLang.append(", ");
            }
        }

        String first = langs.get(0);
        List<StringRes> stringRes = repository.searchStrings(
                first, null);

        return "Application : HomeApp" + "\n" + "Version : " + appVersion
                + "\n" + "Supporting Language : " + strLang + " " + "\n"
                + "System Locale : "
                + Locale.getDefault().getDisplayLanguage(Locale.US)
                + "(country: " + Locale.getDefault().getDisplayCountry(Locale.US)
                + ") " + "\n" + "Translated strings count : "
                + StringResourceManager.countTranslated(stringRes) + "\n"
                + "Translator name : ";
    }

    /**
     * Locked languages get a toast instead of the dialog. Otherwise the prompt is filled with e.g.
     * "German" and "strings_de", and OK resets that language in the repository and refreshes the
     * list.
     */
    private void showResetDialog() {
        if (!isEditableLanguage(currentLanguage)) {
            showMessage(R.string.badge_no_new_translations, false);
        } else {        
            final StringResourceManager manager = getRepository();
            String msg = String.format(getResources().getString(
                    R.string.confirm_reset_translation), new Locale(currentLanguage).getDisplayLanguage(Locale.US),
                    "strings_" + currentLanguage);

            new AlertDialog.Builder(this).setMessage(msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            manager.resetTranslation(currentLanguage);
                            TranslationListFragment listFragment = (TranslationListFragment) getSupportFragmentManager()
                                    .findFragmentByTag("List");
                            listFragment.refreshList();
                        }
                    }).setNegativeButton(android.R.string.cancel, null).create().show();
        }
    }

    /**
     * Shows a long toast for the text resource and, when exit is true, also finishes the activity.
     */
    private void showMessage(int messageId, boolean exit) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        if (exit) {
            finish();
        }
    }

    /**
     * Reads current_language from the translation_support preferences, defaulting to the default
     * locale's full string such as "en_US"; returns "" if no preferences object comes back.
     */
    public static String loadSavedLanguage(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(
                "translation_support",
                Context.MODE_MULTI_PROCESS);
        if (pref == null) {
            return "";
        }
        return pref.getString("current_language",
                Locale.getDefault().toString());
    }

    /**
     * Only the current language is sent, so sendMail always takes its single-attachment path.
     */
    private void showSendDialog() {
        // The prompt is filled with the language's US English name and the file stem
        // strings_<code>, e.g. "German" and "strings_de".
        String msg = String.format(getResources().getString(
                R.string.string_tools_confirm_send), new Locale(currentLanguage).getDisplayLanguage(Locale.US),
                "strings_" + currentLanguage);

        new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> sendList = new ArrayList<String>();
                        sendList.add(currentLanguage);
                        if (sendList.size() > 0) {
                            sendMail(sendList);
                        } else {
                            showMessage(R.string.err_no_langs_selected, true);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    @Override
    public void onStringSelected(StringRes res) {
        showEditor(res);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves on every pause, so edits are written whenever the activity leaves the foreground.
        saveStrings();
    }

    /**
     * Switches the language and reloads the repository for it; a failure logs and shows a toast
     * but keeps the activity. The list is not refreshed here.
     */
    @Override
    public void onLanguageChanged(String newLang) {
        currentLanguage = newLang;
        try {
            repository.loadStrings(currentLanguage);
        } catch (Exception e) {
            showMessage(R.string.err_load_strings, false);
            Log.e("TranslationListActiviyt", "Failed to load string messages.",
                    e);
        }
    }

    /**
     * Removes only the two-pane editor; in single-pane mode the editor sits on the back stack and
     * leaves through back navigation.
     */
    public void hideEditor() {
        if (twoPane) {
            FragmentManager manager = getSupportFragmentManager();
            StringEditFragment editor = (StringEditFragment) manager.findFragmentByTag("Edit");

            if (editor != null) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.remove(editor);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }
        }
    }
}
