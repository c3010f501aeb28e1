/*
 * Runs the village shop screen. It loads the purchasable items from the data database and shows
 * each row with its price, picture and an owned marker. Tapping a row passes three checks in
 * order: whether a seller is present (from shared preferences), whether a required item is owned,
 * and whether one unit is affordable through IneCrypt. The first check that fails shows an alert
 * and stops the purchase. Otherwise a quantity dialog repeats the balance check for price times
 * quantity, then stores the item, lowers the balance, writes two history records and refreshes the
 * list.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;
import net.obdefen.util.string.StringUtil;

public class ItemVillageActivity extends TemplateGameMainActivity {

    /** DB factory class For Data */
    MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
    SQLiteDatabase myojiSamuraiDiagnosticDataDb;

    /**
     * User-side store: the adapter and the prerequisite check read owned items from it, and a
     * purchase writes the item and the spend history to it.
     */
    MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
    SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;

    /**
     * Rows returned by getVillageItem, each a Map keyed by column name. A row's index here is its
     * ListView position and also its adapter item id, so the row order decides both which item a
     * tap buys and where the category buttons scroll.
     */
    List itemList;

    /**
     * Coin sound played after each completed purchase and released in onDestroy; it is
     * null-checked before use because MediaPlayer.create can return null.
     */
    MediaPlayer shortSound;

    @SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_village);

        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();

        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

        // LoadSound
        shortSound = MediaPlayer.create(this, R.raw.coins);

        // アイテムリスト取得
        itemList = myojiSamuraiDiagnosticData.getVillageItem();

        // The same prefsData is read again inside the click handlers for the "seller" and "music"
        // keys, so those checks see the values current at tap time, not at creation.
        SharedPreferences prefsData = getSharedPreferences(getText(R.string.prefs_name).toString(),Context.MODE_PRIVATE);
        prefsData.edit();

        // 小判表示
        TextView ineTextView = (TextView)findViewById(R.id.ineTextView);
        // The balance comes from IneCrypt, not from prefsData, and is formatted with the locale's
        // digit grouping, e.g. 12345 shows as "12,345" in an English locale, followed by the
        // currency suffix.
        ineTextView.setText(NumberFormat.getNumberInstance().format(IneCrypt.getInePoints(this)) + "小判");

        // 商人が来ているかどうか
        if(prefsData.getBoolean("seller", false)) {
        	((TextView)findViewById(R.id.titleTextView)).setText("アイテム購入(商人が来ています)");
        }

        // ListView に表示する要素
        ListView lv = (ListView) findViewById(R.id.listView);
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getCount, getItem and getItemId all index straight into itemList, so adapter positions
        // map one to one onto its rows.
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows offered for reuse are rebound in place, so every view below is set on each
                // call, or the row would keep values from the item it showed before.
                View v = convertView;
                if (v == null) {
                    v = layoutInflater.inflate(R.layout.item_list, null);
                }
                ImageView iv = (ImageView) v.findViewById(R.id.itemImageView);
                TextView nameTextView = (TextView) v.findViewById(R.id.nameTextView);
                TextView descriptionTextView = (TextView) v.findViewById(R.id.descriptionTextView);
                ImageView ownImageView = (ImageView) v.findViewById(R.id.ownImageView);
                // Hidden first so a reused row doesn't carry over the marker from an owned item;
                // it is shown again below only when this item is owned.
                ownImageView.setVisibility(View.INVISIBLE);

                Map item = (Map)itemList.get(position);
                // item_price must hold a decimal integer string; Integer.parseInt runs here,
                // before the try block.
                nameTextView.setText(item.get("item_name").toString() + "　" + NumberFormat.getNumberInstance().format(Integer.parseInt(item.get("item_price").toString())) + "小判");
                descriptionTextView.setText(item.get("item_text").toString());
                try {
                    AssetManager assetManager = getResources().getAssets();
                    // assetからファイルを読み込む。アイテム種別ごとにフォルダが分かれている
                    String sFileName = "";
                    // Kinds 2 and 3 share the item/2/ folder, e.g. kind "3" with image "a.png"
                    // gives "item/2/a.png". A kind outside 1 to 5 leaves the prefix empty, so the
                    // bare file name is opened from the asset root.
                    if(item.get("item_kind").toString().equals("1")) {
                        sFileName = "item/1/";
                    } else if(item.get("item_kind").toString().equals("2")
                            || item.get("item_kind").toString().equals("3")) {
                        sFileName = "item/2/";
                    } else if(item.get("item_kind").toString().equals("4")) {
                        sFileName = "item/4/";
                    } else if(item.get("item_kind").toString().equals("5")) {
                        sFileName = "item/5/";
                    }
                    sFileName += item.get("item_image").toString();
                    // AssetManager.open throws IOException for a missing path, which reaches the
                    // catch below.
                    InputStream is = assetManager.open(sFileName);
                    // ストリームを読み込む
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    // ImageView へ設定
                    iv.setImageBitmap(new SoftReference<Bitmap>(bmp).get());

                    // If open or decode throws, the catch below clears the image, so a reused row
                    // shows no picture rather than the previous item's.
                    is.close();
                } catch(Exception e) {
                    iv.setImageBitmap(null);
                }

                // 所有済みアイテムかどうか
                int itemId = Integer.parseInt(item.get("item_id").toString());
                // Ownership is queried from the user database on every bind, so the marker updates
                // once invalidateViews rebinds the rows after a purchase.
                if(myojiSamuraiDiagnosticUserData.isOwnedItem(itemId)) {
                    ownImageView.setVisibility(View.VISIBLE);
                }
                return v;
            }
            @Override
            public long getItemId(int position) {
                return position;
            }
            @Override
            public Object getItem(int position) {
                return itemList.get(position);
            }
            @Override
            public int getCount() {
                return itemList.size();
            }
        };
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                // Balance read on every tap, because an earlier purchase or charge may have
                // changed it.
                long ine = IneCrypt.getInePoints(ItemVillageActivity.this);
                // The cast requires getVillageItem to return HashMap rows; a different Map type
                // would throw ClassCastException here.
                final HashMap selectedItem = (HashMap)itemList.get(position);
                // Set by the first failing check so later checks are skipped; as a result at most
                // one alert is shown per tap.
                boolean isCancel = false;

                // 商人が来ているかどうか
                if(!prefsData.getBoolean("seller", false)) {
                    // When "seller" is false, only items whose item_seller is "1" are blocked;
                    // when it is true, this check is skipped entirely.
                    if(selectedItem.get("item_seller").toString().equals("1")) {
                        new AlertDialog.Builder(new ContextThemeWrapper(ItemVillageActivity.this, R.style.MyDialogTheme))
                        .setTitle(selectedItem.get("item_name").toString())
                        .setMessage("今は商人が居ないため購入できません。時々商人が来ているかどうか確認しましょう。")
                        .setNegativeButton("OK", null)
                        .show().setCanceledOnTouchOutside(false);
                        isCancel = true;
                    }
                }

                // 必要アイテムの所有確認
                if(!isCancel) {
                    // An item_need of 0 means there is no prerequisite. Any other value is an item
                    // id, looked up in the data database to get the name shown in the alert.
                    if(Integer.parseInt(selectedItem.get("item_need").toString()) != 0) {
                        Map neededItem = myojiSamuraiDiagnosticData.getItem(Integer.parseInt(selectedItem.get("item_need").toString()));
                        List userItems = myojiSamuraiDiagnosticUserData.getItems();
                        // A linear scan of every owned item; ownsNeededItem is set as soon as any
                        // item_id matches.
                        boolean ownsNeededItem = false;
                        for(int num = 0; num < userItems.size(); num++){
                            if(Integer.parseInt(((Map)userItems.get(num)).get("item_id").toString()) == Integer.parseInt(neededItem.get("item_id").toString())) {
                                ownsNeededItem = true;
                            }
                        }
                        if(!ownsNeededItem) {
                            new AlertDialog.Builder(new ContextThemeWrapper(ItemVillageActivity.this, R.style.MyDialogTheme))
                            .setTitle(selectedItem.get("item_name").toString())
                            .setMessage("このアイテムを手に入れるには" + neededItem.get("item_name").toString() + "が必要です。")
                            .setNegativeButton("OK", null)
                            .show().setCanceledOnTouchOutside(false);
                            isCancel = true;
                        }
                    }
                }

                if(!isCancel) {
                    // This checks only one unit. E.g. with a price of 500, a balance of 300 stops
                    // here, but a balance of 800 passes and a quantity of 2 is rejected later in
                    // the dialog.
                    if(Integer.parseInt(selectedItem.get("item_price").toString()) > ine) {
                        new android.app.AlertDialog.Builder(new ContextThemeWrapper(ItemVillageActivity.this, R.style.MyDialogTheme))
                        .setTitle(selectedItem.get("item_name").toString())
                        .setMessage("小判が足りません")
                        .setNegativeButton("OK", null)
                        .setNeutralButton("小判チャージする", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 購入ダイアログより、小判チャージ画面を表示する
                                // 画面遷移時のスリープ
                                Intent intent = new Intent(ItemVillageActivity.this, ChargeActivity.class);
                                // Opens the charge screen and then finishes this activity, so the
                                // shop is removed from the back stack.
                                startActivity(intent);
                                try{
                                    Thread.sleep(1000);
                                } catch(Exception ex) {
                                }
                                ItemVillageActivity.this.finish();
                                isEvent = false;

                            }
                        })
                        .show().setCanceledOnTouchOutside(false);

                        isCancel = true;
                    }
                }

                if(isCancel) {
                    return;
                }

                // ダイアログ表示(個数の入力)
                final Dialog dialog = new Dialog(new ContextThemeWrapper(ItemVillageActivity.this, R.style.MyDialogTheme));

                dialog.setContentView(R.layout.item_dialog);
                dialog.setTitle(selectedItem.get("item_name").toString());

                TextView messageTextView = (TextView)dialog.findViewById(R.id.messageTextView);
                messageTextView.setText("1つ" + NumberFormat.getNumberInstance().format(Integer.parseInt(selectedItem.get("item_price").toString())) + "小判で購入しますか？\n数量を入力してください");

                Button btnCancel = (Button)dialog.findViewById(R.id.cancelButton);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        return;
                    }
                });

                Button btnOK = (Button)dialog.findViewById(R.id.okButton);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String strNumText = ((EditText)dialog.findViewById(R.id.numText)).getText().toString();
                        // Tested first, so the parse below never sees more than five characters,
                        // and five digits always fit in an int.
                        if(strNumText.length() > 5) {
                            new android.app.AlertDialog.Builder(new ContextThemeWrapper(ItemVillageActivity.this, R.style.MyDialogTheme))
                            .setTitle("お知らせ")
                            .setMessage("数値は5桁以内で入力してください")
                            .setNegativeButton("OK", null)
                            .show().setCanceledOnTouchOutside(false);
                        } else {
                            // 数値・NULLチェック
                            if(!StringUtil.isNumber(strNumText) || strNumText.length() == 0 || Integer.parseInt(strNumText) < 1) {
                                new android.app.AlertDialog.Builder(new ContextThemeWrapper(ItemVillageActivity.this, R.style.MyDialogTheme))
                                .setTitle("お知らせ")
                                .setMessage("1以上の数値を入力してください")
                                .setNegativeButton("OK", null)
                                .show().setCanceledOnTouchOutside(false);
                            } else {
                                // 小判確認
                                long ine = IneCrypt.getInePoints(ItemVillageActivity.this);
                                // Multiplied as long, e.g. price 1200 × quantity 3 = 3600, which
                                // is compared with the current balance.
                                if((Long.parseLong(selectedItem.get("item_price").toString()) * Long.parseLong(strNumText)) > ine) {
                                    new android.app.AlertDialog.Builder(new ContextThemeWrapper(ItemVillageActivity.this, R.style.MyDialogTheme))
                                    .setTitle(selectedItem.get("item_name").toString())
                                    .setMessage("小判が足りません")
                                    .setNegativeButton("OK", null)
                                    .setNeutralButton("小判チャージする", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 購入ダイアログより、小判チャージ画面を表示する
                                            // 画面遷移時のスリープ
                                            Intent intent = new Intent(ItemVillageActivity.this, ChargeActivity.class);
                                            startActivity(intent);
                                            try{
                                                Thread.sleep(1000);
                                            } catch(Exception ex) {
                                            }
                                            ItemVillageActivity.this.finish();
                                            isEvent = false;

                                        }
                                    })
                                    .show().setCanceledOnTouchOutside(false);
                                } else {
                                    // アイテム購入処理
                                    // アイテムテーブルに登録
                                    myojiSamuraiDiagnosticUserData.insertItem(selectedItem, Integer.parseInt(strNumText));

                                    // 小判を減らす
                                    IneCrypt.setInePoints(ItemVillageActivity.this, (ine - (Long.parseLong(selectedItem.get("item_price").toString()) * Long.parseLong(strNumText))));
                                    TextView ineTextView = (TextView)findViewById(R.id.ineTextView);
                                    // The label rereads the stored balance through IneCrypt rather
                                    // than reusing the value just computed.
                                    ineTextView.setText(NumberFormat.getNumberInstance().format(IneCrypt.getInePoints(ItemVillageActivity.this)) + "小判");

                                    // SE
                                    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                                    audioManager.getRingerMode();
                                    // The sound plays only when the player exists and "music" is
                                    // "1", which is also the value used when the key is unset.
                                    if (shortSound != null && prefsData.getString("music", "1").equals("1")) {
                                        shortSound.start();
                                        shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                             public void onCompletion(MediaPlayer mp) {

                                             }
                                        });
                                    }

                                    ListView listView = (ListView) findViewById(R.id.listView);
                                    // Rebinds the visible rows, so the owned marker now appears
                                    // for the item just bought.
                                    listView.invalidateViews();

                                    //ポイント履歴テーブルへ挿入
                                    pointRecordsInsert((ine - (Long.parseLong(selectedItem.get("item_price").toString()) * Integer.parseInt(strNumText))),
                                            -(Long.parseLong(selectedItem.get("item_price").toString()) * Integer.parseInt(strNumText)),
                                            "02",
                                            Integer.parseInt(selectedItem.get("item_id").toString()));
                                    // Second record, in the user database: kind "1", a label made
                                    // of the item name, a space and the quantity with a counter,
                                    // the item kind and image for display, the negative change and
                                    // the resulting balance.
                                    myojiSamuraiDiagnosticUserData.insertIneUseHistory("1",
                                            selectedItem.get("item_name").toString() + " " + strNumText + "個",
                                            selectedItem.get("item_kind").toString(), selectedItem.get("item_image").toString(),
                                            -(Long.parseLong(selectedItem.get("item_price").toString()) * Integer.parseInt(strNumText)),
                                            (ine - (Long.parseLong(selectedItem.get("item_price").toString()) * Integer.parseInt(strNumText))));

                                    // 兵糧なら特殊なメッセージ表示
                                    if(Integer.parseInt(selectedItem.get("item_id").toString()) == 349) {
                                        // メッセージ
                                        new android.app.AlertDialog.Builder(new ContextThemeWrapper(ItemVillageActivity.this, R.style.MyDialogTheme))
                                        .setTitle(selectedItem.get("item_name").toString())
                                        .setMessage("兵糧は「所有アイテム」から利用できます。")
                                        .setNegativeButton("OK", null)
                                        .show().setCanceledOnTouchOutside(false);
                                    }
                                }

                            }
                        }

                        // Runs after every OK outcome, including rejected input, so correcting a
                        // quantity means tapping the row again; the alerts are separate dialogs
                        // and stay visible.
                        dialog.dismiss();
                        return;

                    }
                });
                dialog.show();
            }
        });

        // メニュー
        ImageButton btn;

        btn = (ImageButton)findViewById(R.id.menuMainImageButton);
        btn.setOnClickListener(menuMainListener);

        btn = (ImageButton)findViewById(R.id.menuVillageImageButton);
        btn.setOnClickListener(menuVillageListener);

        btn = (ImageButton)findViewById(R.id.menuRankingImageButton);
        btn.setOnClickListener(menuRankingListener);

        btn = (ImageButton)findViewById(R.id.menuChargeImageButton);
        btn.setOnClickListener(menuChargeListener);

        btn = (ImageButton)findViewById(R.id.menuHowToUseImageButton);
        btn.setOnClickListener(menuHowToUseListener);

        btn = (ImageButton)findViewById(R.id.menuBbsImageButton);
        btn.setOnClickListener(menuBbsListener);


        Button bt = (Button) findViewById(R.id.armsButton);
        bt.setOnClickListener(armsListener);

        bt = (Button) findViewById(R.id.buildingButton);
        bt.setOnClickListener(buildingListener);

        bt = (Button) findViewById(R.id.otherItemButton);
        bt.setOnClickListener(otherItemListener);
    }

    /**
     * The category buttons scroll to fixed indices in itemList (0, 160 and 231), so these values
     * depend on the row order that getVillageItem returns.
     */
    View.OnClickListener armsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ListView list = (ListView)findViewById(R.id.listView);
            list.setSelection(0);
        }
    };

    View.OnClickListener buildingListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ListView list = (ListView)findViewById(R.id.listView);
            list.setSelection(160);
        }
    };

    View.OnClickListener otherItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ListView list = (ListView)findViewById(R.id.listView);
            list.setSelection(231);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // shortSound may be null if MediaPlayer.create failed; it is released before the
        // superclass teardown.
        if (shortSound != null) shortSound.release();
        super.onDestroy();
    }
}
