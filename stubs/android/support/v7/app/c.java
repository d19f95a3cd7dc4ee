package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the obfuscated name of AlertDialog (v7) that the code calls: a real AlertDialog,
 * which its builder c.a (AlertDialog.Builder) sets up through the dialog's own setters.
 */
public class c extends AlertDialog {
	c(Context context) {
		super(context);
	}

	/** AlertDialog.Builder under its obfuscated name. */
	public static class a {
		private final c dialog;

		public a(Context context) {
			dialog = new c(context);
		}

		/** setTitle. */
		public a a(String title) {
			dialog.setTitle(title);
			return this;
		}

		/** setMessage. */
		public a b(String message) {
			dialog.setMessage(message);
			return this;
		}

		/** setPositiveButton. */
		public a a(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		/** setNegativeButton. */
		public a b(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, text, listener);
			return this;
		}

		/** setPositiveButton with the fixed label OK. */
		public a a(DialogInterface.OnClickListener listener) {
			return a(dialog.getContext().getString(android.R.string.ok), listener);
		}

		/** setNegativeButton with the fixed label Cancel. */
		public a b(DialogInterface.OnClickListener listener) {
			return b(dialog.getContext().getString(android.R.string.cancel), listener);
		}

		/** setCancelable(true). */
		public a a() {
			dialog.setCancelable(true);
			return this;
		}

		/** setView. */
		public a a(View view) {
			dialog.setView(view);
			return this;
		}

		/** setOnCancelListener. */
		public a a(DialogInterface.OnCancelListener listener) {
			dialog.setOnCancelListener(listener);
			return this;
		}

		/** create. */
		public c b() {
			return dialog;
		}
	}
}
