/*
 * Dialog that shows the custom progress layout using the theme the caller passes in.
 */
package com.dalratix.av.dtacontroller.view;

import android.app.Dialog;
import android.content.Context;

import com.dalratix.av.dtacontroller.R;

public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.custom_progress_dialog);

	}

}
