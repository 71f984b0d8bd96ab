/*
 * Adds a Share item to the text-selection menu of a TextView on API 11 and up. Tapping it sends
 * the selected range as plain text through a chooser and then closes the selection mode. Below API
 * 11 the view is a plain TextView, with no selection and no callback.
 */
package info.meltanix.core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import info.meltanix.core.R;

/** A TextView whose selected text can be shared from the selection menu, where the platform has one. */
public class ShareText extends TextView {
	public ShareText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isSupported()) {
			// Text must be selectable before any selection mode can start. This call and the
			// callback are both API 11 calls, which is why they sit behind isSupported.
			setTextIsSelectable(true);
			setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					// The string resource id also serves as the item id, so onActionItemClicked
					// recognises the item by R.string.SHARE.
					menu.add(Menu.NONE, R.string.SHARE, Menu.NONE, R.string.SHARE);
					return true;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					// Returning false tells the platform that the menu was not changed after it
					// was created.
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					if (item.getItemId() != R.string.SHARE) {
						// Returning false for any other item leaves that item to the platform's
						// own handling.
						return false;
					}
					// The selection start lies after its end when the user drags backwards, so min
					// and max put the bounds in order for subSequence. For example, start 10 and
					// end 6 give subSequence(6, 10).
					int start = Math.min(getSelectionStart(), getSelectionEnd());
					int end = Math.max(getSelectionStart(), getSelectionEnd());
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, getText().subSequence(start, end).toString());
					getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.SHARE)));
					// Closes the selection menu once the chooser has been started.
					mode.finish();
					return true;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) { }
			});
		}
	}

	/** Whether the platform has text selection (API 11 and up), and so the Share item. */
	public boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
