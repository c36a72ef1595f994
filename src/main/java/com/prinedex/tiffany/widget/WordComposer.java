/*
 * Focusable view that acts as a text editor without drawing any text: hardware keys and
 * soft-keyboard input are routed into an EditText held in a non-focusable, non-touchable popup
 * placed at the view's screen position. Keys reach the EditText through dispatchKey, which creates
 * the popup on demand. Input-method text reaches it only between startComposing and stopComposing,
 * when onCreateInputConnection returns a wrapper around the EditText's own connection and
 * checkInputConnectionProxy accepts that EditText. ensurePopup builds the popup lazily, showPopup
 * shows it while the window is visible, and detaching or an invisible display hint dismisses it.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.prinedex.launcher.R;

/**
 * 
 * View which implement WordComposer using the soft keyboard and proper popup.
 * It has inner EditText apply UI of word composer to this view. When composing starts, it replace this view's InputConnection to the inner
 * EditText's Input connection.
 * 
 */
public class WordComposer extends View {

	/**
	 * Created lazily by ensurePopup and kept afterwards; hidePopup only dismisses it.
	 */
	PopupWindow popup;
	private EditText editText;
	/**
	 * Only read in this class: it decides whether space reaches the EditText, whether back clears
	 * it, and whether a visible display hint reshows the popup.
	 */
	boolean enabled;
	/**
	 * True between startComposing and stopComposing; only then does the view offer an input
	 * connection.
	 */
	private boolean composing;
	/**
	 * Built on the first composing call to onCreateInputConnection and reused afterwards, so it
	 * keeps wrapping the EditText connection from that first call.
	 */
	private InputConnectionWrapper inputConnectionWrapper;
	private int sdkVersion;

	public WordComposer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WordComposer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Focusable in touch mode so a tap can focus the view before onTouchEvent requests the
		// soft keyboard for it.
		setFocusableInTouchMode(true);
		setFocusable(true);
		sdkVersion = Build.VERSION.SDK_INT;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dismisses the popup so it is not left showing after the view leaves its window.
		hidePopup();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		// Every finger lift forces the soft keyboard up for this view; returning true claims the
		// whole gesture.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
		}

		return true;
	};

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Down and up events pass a repeat count of 1; only onKeyMultiple forwards the real count.
		return handleKey(keyCode, 1, event);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onKeyMultiple(int, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return handleKey(keyCode, repeatCount, event);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return handleKey(keyCode, 1, event);
	}

	/*
	 * passes the key to the inner EditText and reports whether it was handled
	 */
	private boolean handleKey(int keyCode, int repeatCount, KeyEvent event) {
		final int action = event.getAction();
		return dispatchKey(keyCode, repeatCount, event);
	}

	/*
	 * dispatch the key event to inner EditText
	 */
	boolean dispatchKey(int keyCode, int repeatCount, KeyEvent event) {
		// Returns whether the EditText consumed the event, or true for back events handled here;
		// withheld keys report false so the framework handles them as usual.
		boolean handled = false;
		boolean sendToInputMethod = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_SPACE: {
				// Space reaches the EditText only when enabled.
				sendToInputMethod = enabled;
				break;
			}

			// Enter, centre and the four arrow keys are never forwarded and report unhandled.
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER: {
				sendToInputMethod = false;
				break;
			}
			case KeyEvent.KEYCODE_BACK: {
				// With the popup showing, the first back down starts tracking and the matching
				// tracked, uncancelled up clears the text; both are consumed.
				if (enabled) {
					if (popup != null && popup.isShowing()) {
						if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
							getKeyDispatcherState().startTracking(event, this);
							handled = true;
						} else if (event.getAction() == KeyEvent.ACTION_UP && event.isTracking() && !event.isCanceled()) {
							editText.setText("");
							handled = true;
						}
					}
				}
				sendToInputMethod = false; // the back key never goes to the inner EditText
				break;
			}
			case KeyEvent.KEYCODE_DPAD_LEFT: {
				sendToInputMethod = false;
				break;
			}
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				sendToInputMethod = false;
				break;
			}
			case KeyEvent.KEYCODE_DPAD_UP: {
				sendToInputMethod = false;
				break;
			}

			case KeyEvent.KEYCODE_DPAD_DOWN: {
				sendToInputMethod = false;
				break;
			}
		}

		if (sendToInputMethod) {
			// Creates the popup and EditText on first use so the key has a target; true selects
			// the entry animation style.
			ensurePopup(true);
			KeyEvent keyEvent = event;
			if (event.getRepeatCount() > 0) {
				// strip the repeat count from a held key
				keyEvent = KeyEvent.changeTimeRepeat(event, event.getEventTime(), 0);
			}
			switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					handled = editText.onKeyDown(keyCode, keyEvent);
					break;
				case KeyEvent.ACTION_UP:
					handled = editText.onKeyUp(keyCode, keyEvent);
					break;
				case KeyEvent.ACTION_MULTIPLE:
					// Multiple events keep their original repeat count and the count passed in.
					handled = editText.onKeyMultiple(keyCode, repeatCount, event);
					break;
			}
		}
		return handled;
	}

	/*
	 * the inner EditText may act as this view's input connection proxy
	 */
	@Override
	public boolean checkInputConnectionProxy(View view) {
		boolean ret = false;

		// Tells the input method framework that the EditText's connection stands for this view's
		// own.
		if (view == editText) {
			ret = true;
		}

		return ret;
	}

	/*
	 * this view always acts as a text editor
	 */
	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	/*
	 * while composing, hands out a wrapper around the inner EditText's input connection; otherwise none.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection inputConnection = null;
		// Outside composing, null gives the input method no connection to this view.
		if (composing) {

			// ensure the pop up and inputConnectionWrapper
			ensurePopup(false);
			if (inputConnectionWrapper == null) {
				baseInputConnection = new BaseInputConnection(this, false);
				inputConnectionWrapper = new ComposerInputConnection(this, editText.onCreateInputConnection(outAttrs), true);
			}

			// Same type and options as set on the EditText in ensurePopup, so the keyboard is
			// configured alike: plain text, filter variation, no suggestions, a Done action, and
			// no extract or fullscreen UI.
			outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;

			inputConnection = inputConnectionWrapper;
		}
		return inputConnection;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDisplayHint(int)
	 */
	@Override
	protected void onDisplayHint(int hint) {
		super.onDisplayHint(hint);
		// At API level 7 and below, display hints are ignored.
		if (sdkVersion <= 7) {
			return;
		}

		switch (hint) {
		case View.VISIBLE:
			// A visible hint reshows an existing popup only when enabled; it never creates one.
			if (enabled && popup != null && !popup.isShowing()) {
				showPopup();
			}
			break;
		case View.INVISIBLE:
			if (popup != null && popup.isShowing()) {
				hidePopup();
			}
			break;
		}
	}

	/*
	 * ensure the pop up
	 */
	protected void ensurePopup(boolean sizeChanged) {

		// First call inflates the EditText, sets it to the same input attributes as the input
		// connection, attaches the composer's own text watcher and places it in a popup that takes
		// neither focus nor touches and needs no input method, so focus and the keyboard stay with
		// this view.
		if (popup == null) {
			Context context = getContext();
			PopupWindow pw = new PopupWindow(context);

			LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			editText = (EditText) inflate.inflate(R.layout.control_composer_popup, null);
			editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

			editText.addTextChangedListener(new ComposerTextWatcher(this));

			pw.setFocusable(false);
			pw.setTouchable(false);
			pw.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			pw.setContentView(editText);
			pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.setBackgroundDrawable(null);
			popup = pw;
		}

		// Sets the animation used by the popup's next show or dismiss: true picks the in style,
		// false the out style.
		if (sizeChanged) {
			popup.setAnimationStyle(R.style.CraneComposerPopupAnimIn);
		} else {
			popup.setAnimationStyle(R.style.CraneComposerPopupAnimOut);
		}

	}

	BaseInputConnection baseInputConnection;

	/*
	 * show the pop up
	 */
	void showPopup() {
		// A popup needs a visible window to attach to, so nothing happens otherwise.
		if (getWindowVisibility() != View.VISIBLE)
			return;

		ensurePopup(true);
		showPopupAtCursor();
	}

	/*
	 * show the pop up at cursor
	 */
	private void showPopupAtCursor() {
		int height = getResources().getDisplayMetrics().heightPixels;
		int[] location = new int[2];
		// The popup's top-left goes to this view's top-left on screen; a popup already showing is
		// moved there, and -1 keeps its size.
		getLocationOnScreen(location);

		editText.setVisibility(VISIBLE);
		if (!popup.isShowing()) {
			popup.showAtLocation(this, Gravity.NO_GRAVITY, location[0], location[1]);
		} else {
			popup.update(location[0], location[1], -1, -1);
		}
	}

	/*
	 * hide the pop up
	 */
	public void hidePopup() {
		// Does nothing before ensurePopup has built the popup.
		if (popup != null) {
			popup.dismiss();
		}
	}

	/*
	 * add textWatcher
	 */
	public void addTextWatcher(TextWatcher watcher) {
		// Watchers added before the popup exists are dropped, since the EditText is only created
		// in ensurePopup.
		if (editText != null) {
			editText.addTextChangedListener(watcher);
		}
	}

	/**
	 * composing is set before restartInput so the input method's new onCreateInputConnection call
	 * gets the wrapper; the EditText is set again to its own current text with the cursor at the
	 * end.
	 */
	public void startComposing() {
		composing = true;

		if (editText != null) {
			// get current in text and set it to editText
			String inText = getText();
			editText.setText(inText);
			if (inText != null)
				editText.setSelection(inText.length());
		}

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.restartInput(this);
		imm.showSoftInput(this, 0);
	}

	public void stopComposing() {
		// Needs the EditText to exist, as built by ensurePopup, because it is used without a null
		// check.
		composing = false;

		// clear the composed text
		editText.setText("");

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Takes focus back before hiding the keyboard through this view's window token.
		requestFocus();
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	public String getText() {
		// Null before the EditText exists.
		return editText != null ? editText.getText().toString() : null;
	}

	public void setText(String text) {
		if (editText != null) {
			// The cursor goes to the end of the new text; before the EditText exists the call does
			// nothing.
			editText.setText(text);
			editText.setSelection(editText.length());
		}
	}
}
