/*
 * Wraps one ProgressDialog made for the given context; Show displays it and Hide dismisses that
 * same dialog.
 */
package net.syrelix.android.sevenvalley;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 페이지 로딩중 표시되는 스피너
 */
public class ProgressBar {
	private ProgressDialog dialog;

	public ProgressBar(Context context) {
		dialog = new ProgressDialog(context);
	}

	public void Show() {
		dialog.show();
	}

	public void Hide() {
		dialog.dismiss();
	}
}
