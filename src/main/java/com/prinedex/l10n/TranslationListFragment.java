/*
 * Lists the current language's strings for translation and handles the language spinner, the
 * untranslated-only checkbox and the advanced search field. onAttach takes the activity's
 * repository and callback. onCreateView builds the spinner and the first item list, and
 * refreshList later re-reads items: searchUntranslated when filterMode is set, searchStrings
 * otherwise, both with searchQuery. A click passes the item at that position to the activity, and
 * the advanced flag is kept both in the translation_support preferences and in the saved instance
 * state.
 */
package com.prinedex.l10n;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prinedex.launcher.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TranslationListFragment extends ListFragment {
    
    /**
     * When true, refreshList asks the repository for untranslated strings only.
     */
    boolean filterMode;
    StringCallback activityListener;
    
    /**
     * StringRes items in display order; onListItemClick indexes into it by position, so it must
     * stay in step with what the list shows.
     */
    List items;
    private Adapter adapter;
    
    String language;
    String searchQuery;

    private String[] languageNames;
    private Spinner languageSpinner;
    Locale[] locales;
    
    private boolean advancedSearch = false;
    
    private StringResourceManager repository;

    private View rootView;
    
    /**
     * Turns on the verbose logging in buildLanguageList.
     */
    private static boolean debugLogging = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only the L10N activity supplies the repository and callback. With any other host both
        // stay null, so setupList builds no list and clicks do nothing.
        if (activity != null && (activity instanceof L10NResourceActivity)) {
            try {
                L10NResourceActivity resourceActivity = (L10NResourceActivity) activity;
                activityListener = resourceActivity;
                repository = resourceActivity.getRepository();
            } catch (ClassCastException e) {
                activity.finish();
                throw new ClassCastException(activity.toString() + " must implement L10NListEventsCallback");
            }           
        }                
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
                
        rootView = inflater.inflate(R.layout.translation_list, container, false);
        
        // The saved value is a full locale string such as "en_US", the same form buildLanguageList
        // compares against each locale's toString to preselect the spinner.
        language = TranslationListFragment.loadSavedLanguage(getActivity());
        if (language == null) {
            Configuration config = getResources().getConfiguration();
            language = config.locale.toString();            
            if (activityListener != null) {
                activityListener.onLanguageChanged(language);
            }
            refreshList();
        }

        // buildLanguageList needs rootView set and language known to preselect the spinner;
        // setupList then loads the items for that language.
        buildLanguageList();
        setupList();

        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            advancedSearch = savedInstanceState
                    .getBoolean("advanced_search");
        }
        // Shows the panel in the restored state, or in the state the activity set before this
        // fragment attached.
        applyAdvancedSearch(advancedSearch);       
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {        
        super.onSaveInstanceState(outState);
        outState.putBoolean("advanced_search", advancedSearch);
    }
    
    public void setAdvancedSearch(boolean advancedSearch) {
        this.advancedSearch = advancedSearch;
    }
    
    public boolean isAdvancedSearch() {
        return advancedSearch;
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) { 
        if (activityListener != null) {
            StringRes selectedString = (StringRes) items.get(position);
            activityListener.onStringSelected(selectedString);
        }       
    }

    public static String loadSavedLanguage(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("translation_support",
                Context.MODE_MULTI_PROCESS);
        if (pref == null) {
            return "";
        }
        return pref.getString("current_language", Locale.getDefault().toString());
    }

    public static void saveLanguage(Context ctx, String lang) {
        SharedPreferences pref = ctx.getSharedPreferences("translation_support",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("current_language", lang);
        editor.commit();
    }

    /**
     * Shows or hides the panel and writes the requested value to the preferences, but leaves the
     * advancedSearch field alone, so callers must set it themselves.
     */
    public void applyAdvancedSearch(boolean advanced) {
        
        View root = rootView;
        
        View layAdvanced = root.findViewById(R.id.lay_search_advanced);
        if (advanced) {
            layAdvanced.setVisibility(View.VISIBLE);

            EditText editSearch = (EditText) root.findViewById(R.id.edit_search);
            editSearch.addTextChangedListener(searchWatcher);
        } else {
            layAdvanced.setVisibility(View.GONE);
        }
        
        SharedPreferences pref = getActivity().getSharedPreferences("translation_support",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("advanced_search", advanced);
        editor.commit();
    }
    
    /**
     * Upper-cases only the first character, e.g. "german" becomes "German"; an empty string is
     * returned unchanged.
     */
    private static String capitalizeFirst(String s) {
        if (s.length() == 0) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Matches locale.toString(), e.g. "pt_BR", against the code array and returns the name at the
     * same index, so the two arrays must be parallel; with no match it falls back to the US
     * English display name, e.g. "Portuguese (Brazil)".
     */
    private static String findLanguageName(Locale locale, String[] languageCodes, String[] languageNames) {
        String lStr = locale.toString();
        for (int i = 0; i < languageCodes.length; ++i) {
            if (languageCodes[i].equals(lStr)) return languageNames[i];
        }
        return locale.getDisplayName(Locale.US); // fallback on using system naming
    }
    
    /**
     * Builds the spinner entries from the system's asset locales, sorted so that codes of one
     * language sit next to each other. The first locale of a language is named by its language
     * alone. When the next locale shares that language, both get full names, so "en_GB" then
     * "en_US" become "English (United Kingdom)" and "English (United States)" unless the app
     * arrays name them.
     */
    private void buildLanguageList() {
        
        View root = rootView;
        
        // Each build hides the panel and writes false to the preferences.
        applyAdvancedSearch(false);

        Resources res = getActivity().getResources();
        
        // system locales, plus our own names for some of them
        String[] allLocs = Resources.getSystem().getAssets().getLocales();
        String[] languageCodes = res.getStringArray(R.array.translation_languages);
        String[] ourNamesOfLanguages = res.getStringArray(R.array.translation_names);
        
        Arrays.sort(allLocs);
        LocaleItem[] sortedLocales = new LocaleItem[allLocs.length];
        int i = 0;
        for (int index = 0; index < allLocs.length; index++) {
            String loc = allLocs[index];
            // Keeps only five-character codes such as "en_US", dropping bare codes like "en", so
            // both substrings below exist.
            if (loc.length() != 5) {
                continue;
            }
            if (debugLogging) Log.v("L10NResourceList", "i:" + index + ", loc:" + loc);
            String lang = loc.substring(0, 2);
            String cr = loc.substring(3, 5);
            Locale locale = new Locale(lang, cr);
            if (i == 0) {
                if (debugLogging) Log.v("L10NResourceList", "adding initial " + capitalizeFirst(locale.getDisplayLanguage(Locale.US)));
                sortedLocales[i++] = new LocaleItem(capitalizeFirst(locale.getDisplayLanguage(Locale.US)), locale);
            } else {
                String topLang = sortedLocales[i - 1].locale.getLanguage();
                // same language as the previous entry: name both with their full names
                if (sortedLocales[i - 1].locale.getLanguage().equals(lang)) {
                    if (debugLogging) Log.v("L10NResourceList", "backing up and fixing " + sortedLocales[i-1].name + " to " + findLanguageName(sortedLocales[i-1].locale, languageCodes, ourNamesOfLanguages));
                    sortedLocales[i - 1].name = capitalizeFirst(findLanguageName(sortedLocales[i - 1].locale, languageCodes, ourNamesOfLanguages));
                    if (debugLogging) Log.v("L10NResourceList", "  and adding " + capitalizeFirst(findLanguageName(locale, languageCodes, ourNamesOfLanguages)));
                    sortedLocales[i++] = new LocaleItem(capitalizeFirst(findLanguageName(locale, languageCodes, ourNamesOfLanguages)), locale);
                } else {
                    String name = "";
                    // zz_ZZ gets a fixed label instead of a display name.
                    if (loc.equals("zz_ZZ")) {
                        name = "Pseudo...";
                    } else {
                        name = capitalizeFirst(locale.getDisplayLanguage(Locale.US));
                    }
                    if (debugLogging) Log.v("L10NResourceList", "adding " + name);
                    sortedLocales[i++] = new LocaleItem(name, locale);
                }
            }
        }

        // i counts the kept entries; skipped codes leave the tail of sortedLocales null, so only
        // the filled prefix is copied before sorting with LocaleItem's own ordering.
        LocaleItem[] localesWithDupesRemoved = new LocaleItem[i];
        for (int j = 0; j < localesWithDupesRemoved.length; ++j) {
            localesWithDupesRemoved[j] = sortedLocales[j];
        }
        Arrays.sort(localesWithDupesRemoved);

        int initialPosition = 0;
        locales = new Locale[localesWithDupesRemoved.length];
        for (i = 0; i < localesWithDupesRemoved.length; ++i) {
            locales[i] = localesWithDupesRemoved[i].locale;
        }

        // Reuses i as an index and records the position whose locale string equals language, e.g.
        // "de_DE", so the spinner opens there; it opens at 0 when nothing matches.
        i = 0;
        languageNames = new String[locales.length];
        for (Locale l : locales) {
            languageNames[i] = localesWithDupesRemoved[i].name;
            if (language != null && language.equals(l.toString())) {
                initialPosition = i;
            }
            ++i;
        }

        languageSpinner = (Spinner) root.findViewById(R.id.target_language);
        if (languageSpinner != null) {
            ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, languageNames);
            languageAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            languageSpinner.setAdapter(languageAdapter);
            languageSpinner.setOnItemSelectedListener(new LanguageSelectListener(this));
            languageSpinner.setSelection(initialPosition);
        }

        // Used without a null check, so the layout must contain list_untranslated.
        CheckBox checkUntrans = (CheckBox) root.findViewById(R.id.list_untranslated);
        checkUntrans.setOnCheckedChangeListener(new CheckedChangeListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCountLabel();
    }
    
    /**
     * Creates the first item list and the adapter; refreshList reuses this adapter and so relies
     * on it existing.
     */
    private void setupList() {      
        if (repository != null) {
            items = repository.searchStrings(language, searchQuery);
            Collections.sort(items, new StringResComparator()); 
            adapter = new StringListAdapter(this);
            setListAdapter((ListAdapter) adapter);
        }
    }

    
    /**
     * Re-queries the repository, sorts with StringResComparator, notifies the adapter and updates
     * the count label.
     */
    public void refreshList() {     
        if (filterMode) {
            items = repository.searchUntranslated(language, searchQuery);
        } else {
            items = repository.searchStrings(language, searchQuery);
        }
        Collections.sort(items, new StringResComparator());
        ((BaseAdapter) adapter).notifyDataSetChanged();
        updateCountLabel();
    }

    /**
     * Passes the translated and total counts to text_translated_message, e.g. 12 translated out of
     * 40 items gives 12 and 40; it does nothing before the list exists.
     */
    private void updateCountLabel() {
        if (items == null) {
            return;
        }
        
        int count = items.size();
        int trans = StringResourceManager.countTranslated(items);        
        String msg = getResources().getString(R.string.text_translated_message, trans, count);       
        if (msg != null && rootView != null) {
            TextView countLabel = (TextView) rootView.findViewById(R.id.count_label);
            countLabel.setText(msg);
        }
    }
    
    /**
     * Each character change stores the whole field text as searchQuery and re-queries at once.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            searchQuery = s.toString();
            refreshList();
                        
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    
    
   
    /**
     * Saves this fragment's language, not the activity's currentLanguage; a failure only shows a
     * toast and logs.
     */
    public void exportStrings() {
        try {
            repository.saveStrings(language);
        } catch (Exception e) {
            showToast(R.string.err_save_strings);
            Log.e("L10NResourceList", e.getMessage(), e);
        }   
    }

    private void showToast(int messageId) {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
    }
}
