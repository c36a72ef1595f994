/*
 * Edits one string's translation for one language. The activity puts the language and the string
 * into the arguments; onViewCreated reads them and binds them to the title, description and text
 * field, and the activity can rebind later through bindString. Every text change and every pause
 * runs commitEdit, which writes the field into the held string and hands it to the hosting
 * activity's saveTranslation.
 */
package com.prinedex.l10n;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prinedex.launcher.R;

public class StringEditFragment extends Fragment {
    
    /**
     * String currently bound to the editor; commitEdit writes the translation into it, so it must
     * be set before any edit or pause.
     */
    private StringRes stringRes;
    
    private String language;
    
    private TextView titleView;
    private TextView descriptionView;
    private EditText editText;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.string_edit, container, false);
        
        // Both fields are overwritten from the arguments in onViewCreated, which runs after this
        // method.
        if (savedInstanceState != null) {
            stringRes = (StringRes)savedInstanceState.getParcelable("INTENT_EXTRA_STRING_RES");
            language= savedInstanceState.getString("INTENT_EXTRA_LANG");
        }
        
        titleView = (TextView) view.findViewById(R.id.string_id);
        descriptionView = (TextView) view.findViewById(R.id.string_desc);
        editText = (EditText) view.findViewById(R.id.editText);
        // On a fresh creation language is still null here, which counts as editable; bindString
        // repeats this check once the language is known.
        if (!L10NResourceActivity.isEditableLanguage(language)) {
            editText.setRawInputType(InputType.TYPE_NULL);
            editText.setEnabled(false);
        }
        // afterTextChanged fires on every keystroke and also on the setText in bindString, so
        // binding a string also saves it once.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                commitEdit();
            }
        });

        return view;
    }

    /**
     * Stores the field text as the translation and passes the string to the host's saveTranslation
     * when the host is the L10N activity; with any other host nothing is saved. Runs on each edit
     * and on pause.
     */
    final void commitEdit() {
        String oldValue = stringRes.getDefaultValue();        
        
        String newValue = editText.getText().toString();
        stringRes.setTranslation(newValue);
        // an edit equal to the default value counts as untranslated
        if (newValue.equals(oldValue)) {
            stringRes.setTranslation("");
        }
        
        FragmentActivity act = getActivity();
        if (act instanceof L10NResourceActivity) {
            ((L10NResourceActivity) act).saveTranslation(language, stringRes);
        } 
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are assumed present; showEditor always sets them when it creates this
        // fragment.
        Bundle args = getArguments();
        language = args.getString("INTENT_EXTRA_LANG");
        stringRes = args.getParcelable("INTENT_EXTRA_STRING_RES");

        if (stringRes != null) {
            bindString(language, stringRes);
        }
    }
    
    /**
     * Shows the translation if it is non-empty, else the default value; when both are empty the
     * field stays blank, takes focus and requests the soft keyboard. Locked languages also get the
     * field disabled.
     */
    public void bindString(String lang, StringRes res) {
        language = lang;
        stringRes = res;
        
        titleView.setText(res.getName());
        descriptionView.setText(res.getDescription());
        if (!L10NResourceActivity.isEditableLanguage(language)) {
            editText.setRawInputType(InputType.TYPE_NULL);
            editText.setEnabled(false);
        }

        String text = null;

        if (res.getTranslation() != null && res.getTranslation().length() > 0) {
            text = res.getTranslation();
        } else if (res.getDefaultValue() != null && res.getDefaultValue().length() > 0) {
            text = res.getDefaultValue();
        }

        editText.setText(text);

        if (text == null || text.length() == 0) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Saves the field once more on leaving, on top of the per-keystroke saves.
        commitEdit();
    }
}
