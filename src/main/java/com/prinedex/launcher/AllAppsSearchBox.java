/*
 * Forwards each change to the field's text to the all-apps view through onSearchText once
 * setAllApps has linked it; changes made before that link are dropped.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class AllAppsSearchBox extends EditText implements TextWatcher {
	private AllApps2D allApps;

	public AllAppsSearchBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
        // The field is its own TextWatcher, so every text change, whether typed or set in code,
        // reaches onTextChanged.
        addTextChangedListener(this);
	}

	public AllAppsSearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        addTextChangedListener(this);
	}

	public final void setAllApps(AllApps2D allApps)	{
		this.allApps = allApps;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		return super.onKeyPreIme(keyCode, event);
	}


	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (allApps != null)	{
			allApps.onSearchText(s.toString());
		}
	}

	public void afterTextChanged(Editable s) {
	}
}
