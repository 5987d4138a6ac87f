/*
 * Replaces Activity's showDialog, dismissDialog and removeDialog in tests, keeping one Dialog per
 * id in this shadow. showDialog creates a dialog through onCreateDialog(int, Bundle) only on first
 * use, then calls onPrepareDialog on every show. dismissDialog hides a cached dialog, and
 * removeDialog drops it so the next show creates it anew.
 */
package com.selledor.bev.access;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's managed dialogs as Android runs them: Robolectric's own showDialog asks only
 * onCreateDialog(int), not onCreateDialog(int, Bundle), and prepares a dialog only once.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {

	@RealObject
	private Activity activity;

	/**
	 * Holds one dialog per id for this activity; an entry is added only when onCreateDialog
	 * returns non-null.
	 */
	private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			// Called by reflection because onCreateDialog is protected. A null result caches
			// nothing, so a later show calls it again.
			dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
			if (dialog == null)
				return false;
			dialogs.put(id, dialog);
		}
		// Runs on every show with the same args, so the dialog is prepared again each time it
		// appears.
		ReflectionHelpers.callInstanceMethod(activity, "onPrepareDialog", ClassParameter.from(int.class, id),
				ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
		dialog.show();
		return true;
	}

	@Implementation
	protected void showDialog(int id) {
		showDialog(id, null);
	}

	@Implementation
	protected void dismissDialog(int id) {
		Dialog dialog = dialogs.get(id);
		// Dismissing an id never shown throws, as Activity does.
		if (dialog == null)
			throw new IllegalArgumentException("no dialog with id " + id + " was ever shown via Activity#showDialog");
		dialog.dismiss();
	}

	@Implementation
	protected void removeDialog(int id) {
		Dialog dialog = dialogs.remove(id);
		if (dialog != null)
			dialog.dismiss();
	}
}
