/*
 * Shows a notification as a dialog built from the gcmTitle, gcmMessage and gcmURL extras.
 * Declining shows a toast and finishes. Accepting starts MainActivity with gcmURL and finishes.
 * Cancelling with back or an outside tap also just finishes.
 */
package net.syrelix.android.sevenvalley;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.EActivity;

@EActivity
public class PopupActivity extends Activity {
	String gcmTitle;
	String gcmMessage;
	String gcmURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);

		Bundle data = getIntent().getExtras();
		// Without extras no dialog appears, and the activity stays on its layout until the user
		// leaves.
		if(data != null){
			gcmTitle = data.getString("gcmTitle");
			gcmMessage = data.getString("gcmMessage");
			gcmURL = data.getString("gcmURL");

			AlertDialog.Builder popupADBuilder = new AlertDialog.Builder(this);
			popupADBuilder.setMessage(gcmMessage).setNegativeButton("다음에", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(PopupActivity.this, "취소하셨습니다.", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					finish();
				}
			}).setPositiveButton("바로 이동", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent mainActivity = new Intent(PopupActivity.this, MainActivity.class);
					// CLEAR_TOP with SINGLE_TOP closes activities above an existing MainActivity
					// and hands it this intent through onNewIntent instead of creating a new
					// instance.
					mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					mainActivity.putExtra("gcmURL", gcmURL);
					startActivity(mainActivity);
					finish();
				}
			});

			AlertDialog popupAD = popupADBuilder.create();
			// Back or a tap outside the dialog closes the popup too.
			popupAD.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			popupAD.setTitle(gcmTitle);
			popupAD.setIcon(R.drawable.ic_dialog);
			popupAD.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.popup, menu);
		return true;
	}
}
