package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;

/**
 * Base of the game screens with the bottom menu. Its six listeners go where MainActivity's own
 * menu goes.
 */
public class TemplateGameMainActivity extends TemplateActivity {

	// An event dialog or screen is open: timed events must not start.
	boolean isEvent = false;

	// Starts the screen and finishes this one after a one-second pause, as the other screens do.
	void startAndFinish(Class<?> activity) {
		// This is set before the next screen starts, so no timed event can open during the pause.
		isEvent = true;
		startActivity(new Intent(this, activity));
		try {
			// The sleep blocks the calling thread, which for the listeners below is the main
			// thread. An interrupt only ends the pause early.
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		finish();
	}

	//アイテムメニュー
	View.OnClickListener menuMainListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The flag is set as soon as the dialog opens, before any choice is made.
			isEvent = true;
			// The two arrays run in parallel: the label at position which opens activities[which].
			// Both must keep the same order and length.
			final Class<?>[] activities = {ItemOwnActivity.class, ItemVillageActivity.class,
					SpecialSellerActivity.class, KobanHistoryActivity.class, FamousResidentListActivity.class};
			final CharSequence[] items = {"所有アイテム", "商人から購入", "茶屋四郎次郎から購入", "国の財政記録", "有名武将一覧"};
			new AlertDialog.Builder(new ContextThemeWrapper(TemplateGameMainActivity.this, R.style.MyDialogTheme))
					.setTitle("アイテム").setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startAndFinish(activities[which]);
						}
					}).setCancelable(true).create().show();
		}
	};

	//国メニュー
	View.OnClickListener menuVillageListener = new View.OnClickListener() {
		public void onClick(View v) {
			startAndFinish(VillageDetailActivity.class);
		}
	};

	//ランキングメニュー
	View.OnClickListener menuRankingListener = new View.OnClickListener() {
		public void onClick(View v) {
			startAndFinish(RankingListActivity.class);
		}
	};

	//課金メニュー
	View.OnClickListener menuChargeListener = new View.OnClickListener() {
		public void onClick(View v) {
			startAndFinish(ChargeActivity.class);
		}
	};

	//使い方メニュー
	View.OnClickListener menuHowToUseListener = new View.OnClickListener() {
		public void onClick(View v) {
			startAndFinish(HowToUseActivity.class);
		}
	};

	//掲示板メニュー
	View.OnClickListener menuBbsListener = new View.OnClickListener() {
		public void onClick(View v) {
			startAndFinish(ThreadViewActivity.class);
		}
	};
}
