/*
 * Feeds the fragment's items list to a ListView, binding each StringRes into a recycled
 * string_item row. Count and items are read straight from the fragment's list on each call, so the
 * adapter keeps no copy of its own.
 */
package com.prinedex.l10n;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinedex.launcher.R;

class StringListAdapter extends BaseAdapter {
	final TranslationListFragment owner;
	
	private LayoutInflater inflater;
	
	public StringListAdapter( TranslationListFragment owner ) {
		this.owner = owner;
		inflater = (LayoutInflater) owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return owner.items.size();
	}

	@Override
	public Object getItem(int position) {
		return owner.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list contents shift.
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {		
		if (convertView == null) {
			// Inflated without a parent, so layout params on the row layout's root are not
			// applied.
			convertView = inflater.inflate(R.layout.string_item, null);
		}

		StringRes item = (StringRes) getItem(position);
		if (item != null) {
			View colorBar = convertView.findViewById(R.id.statusbar);
			// Rows alternate by position: even rows dark gray, odd rows black.
			if( position%2 == 0 ) {
				convertView.setBackgroundColor(Color.DKGRAY);
			} else {
				convertView.setBackgroundColor(Color.BLACK);
			}

			// Set item values into the view.
			TextView keyView = (TextView) convertView.findViewById(R.id.key);
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			TextView translationView = (TextView) convertView.findViewById(R.id.translation);
			
			
			keyView.setText( item.getName() );
			textView.setText( item.getText() );
			
			// A null or empty translation shows no text, with the base text as a grey hint
			// instead.
			if( item.getTranslation() != null && item.getTranslation().length() > 0 ) {
				translationView.setText( item.getTranslation() );
			} else {
				// Clearing is needed because rows are recycled; otherwise the previous item's
				// translation would stay visible.
				translationView.setText( null );
				translationView.setHint(item.getBaseText());
			}
			
			// Green only when the translation has a non-whitespace character; e.g. "  " passes the
			// check above and is shown, but the bar stays gray.
			if( item.getTranslation() != null && !item.getTranslation().matches("\\s*") ) {
				colorBar.setBackgroundColor( owner.getResources().getColor(R.color.GreenColor) );
			} else {
				colorBar.setBackgroundColor( Color.GRAY );
			}
		}

		return convertView;
	}
}
