/*
 * Image view whose focus search and touch handling defer to the Launcher set through setLauncher,
 * which must be called before either runs. When normal focus search finds nothing and the
 * workspace is unlocked, the move is handed to the Workspace instead.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class HandleView extends ImageView {
	private int direction = 1;
	private Launcher launcher;

	void setLauncher(Launcher launcher) {
		this.launcher = launcher;
	}

	public HandleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HandleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HandleView, defStyle, 0);

		// Reads the first styleable attribute as direction, defaulting to 1.
		this.direction = a.getInt(0, 1);
		a.recycle();

		setContentDescription(context.getString(R.string.handle_view_description));
	}

	@Override
	public View focusSearch(int direction) {
		View target = super.focusSearch(direction);
		if (target == null && !this.launcher.isWorkspaceLocked()) {
			Workspace workspace = this.launcher.getWorkspace();
			target = workspace;
			workspace.dispatchUnhandledMove(null, direction);

			// With direction 1, a search in direction 130 keeps focus on this handle after the
			// workspace has been told of the move.
			if (this.direction == 1 && direction == 130)
				target = this;
		}

		return target;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Refusing ACTION_DOWN while locked means the rest of that gesture is not
		// delivered here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && this.launcher.isWorkspaceLocked()) {
			return false;
		}

		return super.onTouchEvent(ev);
	}
}
