package net.syrelix.android.sevenvalley;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class MainActivity extends Activity {
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// 스플래쉬화면
		Handler hd = new Handler();
		// Shows the splash layout for 3000 ms, three seconds, before opening MainWebView.
		hd.postDelayed(new splashhandler(), 3000);// 3초

	}

	// 딜레이후 시작할 작업들을 여기에 적어주면 된다.
	class splashhandler implements Runnable {
		public void run() {
			// Back during the splash finished it; the app is not opened then.
			if (isFinishing())
				return;
			Intent main = new Intent(MainActivity.this, MainWebView.class);// 인텐트의
																		// 첫번째
																		// 파라메터:현재
																		// 액티비티.this,
																		// 두번째:실행될
																		// 액티비티.class
			// Hands on the push's gcmURL that PopupActivity gives.
			main.putExtras(getIntent());
			startActivity(main);
			// Finishing the splash keeps Back from returning to it.
			finish(); // 액티비티 종료 메소드

		}
	}
}
