/*
 * Reuses the item_village layout with a one-row list holding item 350, hides the category buttons,
 * shows the koban balance from IneCrypt and wires the menu. Tapping the row checks the unit price,
 * then opens a quantity dialog. Its OK validates the input, re-checks the total against the
 * balance and, on success, adds the items and deducts koban. It then refreshes the balance and
 * list and writes both a point record and a ledger entry. Every shortage goes through
 * shortOfKoban, which offers ChargeActivity.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;
import net.obdefen.util.string.StringUtil;

/**
 * The special merchant 茶屋四郎次郎: sells for koban the items the ordinary merchant never lists
 * (seller '9'), the 辞令 that raises the rank. Same screen and purchase flow as ItemVillageActivity.
 */
public class SpecialSellerActivity extends TemplateGameMainActivity {

    MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
    SQLiteDatabase myojiSamuraiDiagnosticDataDb;

    MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
    SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;

    /**
     * Raw list of item Maps from getItem. The adapter and purchase code read item_name,
     * item_price, item_text, item_kind, item_image and item_id from each.
     */
    List itemList;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_village);

        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticDataDb = myojiSamuraiDiagnosticData.getReadableDatabase();

        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets());
        myojiSamuraiDiagnosticUserDataDb = myojiSamuraiDiagnosticUserData.getReadableDatabase();

        // アイテムリスト(辞令)
        itemList = new ArrayList();
        // Only item 350 is added, so the list always has exactly one row.
        itemList.add(myojiSamuraiDiagnosticData.getItem(350));

        ((TextView)findViewById(R.id.titleTextView)).setText("茶屋四郎次郎");
        // 武具・建物・その他の切り替えは使わない
        ((View)findViewById(R.id.armsButton).getParent()).setVisibility(View.GONE);

        // 小判表示
        TextView ineTextView = (TextView)findViewById(R.id.ineTextView);
        // The balance is read once here and rewritten after each successful purchase.
        ineTextView.setText(NumberFormat.getNumberInstance().format(IneCrypt.getInePoints(this)) + "小判");

        ListView lv = (ListView) findViewById(R.id.listView);
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lv.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call. The owned mark therefore starts from the
                // layout's default, and is set visible only when isOwnedItem is true.
                View v = layoutInflater.inflate(R.layout.item_list, null);
                Map item = (Map)itemList.get(position);
                ((TextView) v.findViewById(R.id.nameTextView)).setText(item.get("item_name").toString() + "　" + NumberFormat.getNumberInstance().format(Integer.parseInt(item.get("item_price").toString())) + "小判");
                ((TextView) v.findViewById(R.id.descriptionTextView)).setText(item.get("item_text").toString());
                try {
                    InputStream is = getResources().getAssets().open("item/" + item.get("item_kind") + "/" + item.get("item_image"));
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    ((ImageView) v.findViewById(R.id.itemImageView)).setImageBitmap(new SoftReference<Bitmap>(bmp).get());
                    is.close();
                } catch(Exception e) {
                }
                // 所有済みアイテムかどうか
                if(myojiSamuraiDiagnosticUserData.isOwnedItem(Integer.parseInt(item.get("item_id").toString()))) {
                    v.findViewById(R.id.ownImageView).setVisibility(View.VISIBLE);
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
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                final Map selectedItem = (Map)itemList.get(position);
                final long price = Long.parseLong(selectedItem.get("item_price").toString());

                // If even one unit costs more than the balance, the quantity dialog is skipped and
                // the shortage dialog shows instead.
                if(price > IneCrypt.getInePoints(SpecialSellerActivity.this)) {
                    shortOfKoban(selectedItem);
                    return;
                }

                // ダイアログ表示(個数の入力)
                final Dialog dialog = new Dialog(new ContextThemeWrapper(SpecialSellerActivity.this, R.style.MyDialogTheme));
                dialog.setContentView(R.layout.item_dialog);
                dialog.setTitle(selectedItem.get("item_name").toString());
                ((TextView)dialog.findViewById(R.id.messageTextView)).setText("1つ" + NumberFormat.getNumberInstance().format(price) + "小判で購入しますか？\n数量を入力してください");

                dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strNumText = ((EditText)dialog.findViewById(R.id.numText)).getText().toString();
                        // The balance is read when OK is pressed, and both the total check and the
                        // deduction use this value.
                        long ine = IneCrypt.getInePoints(SpecialSellerActivity.this);
                        // 数値・NULLチェック(5桁以内)
                        if(strNumText.length() > 5 || !StringUtil.isNumber(strNumText) || Integer.parseInt(strNumText) < 1) {
                            // The length test runs first, and parseInt runs only after isNumber
                            // passes, so the parsed value is at most five digits. "120" passes,
                            // while "0" and "100000" are rejected.
                            new AlertDialog.Builder(new ContextThemeWrapper(SpecialSellerActivity.this, R.style.MyDialogTheme))
                            .setTitle("お知らせ")
                            .setMessage("1〜99999の数値を入力してください")
                            .setNegativeButton("OK", null)
                            .show().setCanceledOnTouchOutside(false);
                        } else if(price * Long.parseLong(strNumText) > ine) {
                            // The total is a long product of price and quantity. At 5000 koban
                            // each, 3 units cost 15000, which is refused if the balance is 12000.
                            shortOfKoban(selectedItem);
                        } else {
                            // アイテム購入処理
                            int num = Integer.parseInt(strNumText);
                            // The items are inserted before the koban is deducted; both use the
                            // same validated num.
                            myojiSamuraiDiagnosticUserData.insertItem(selectedItem, num);
                            // The new balance is the balance read at OK minus the total, so 20000
                            // - 15000 leaves 5000. invalidateViews then redraws the row so the
                            // owned mark appears.
                            IneCrypt.setInePoints(SpecialSellerActivity.this, ine - price * num);
                            ((TextView)findViewById(R.id.ineTextView)).setText(NumberFormat.getNumberInstance().format(IneCrypt.getInePoints(SpecialSellerActivity.this)) + "小判");
                            ((ListView) findViewById(R.id.listView)).invalidateViews();

                            //ポイント履歴テーブルへ挿入
                            pointRecordsInsert(ine - price * num, -price * num, "02", Integer.parseInt(selectedItem.get("item_id").toString()));
                            // Kind "1" ledger entry named as the item name plus the typed
                            // quantity, for example "<name> 3個". It records the negative total and
                            // the remaining balance, which KobanHistoryActivity later lists.
                            myojiSamuraiDiagnosticUserData.insertIneUseHistory("1",
                                    selectedItem.get("item_name").toString() + " " + strNumText + "個",
                                    selectedItem.get("item_kind").toString(), selectedItem.get("item_image").toString(),
                                    -price * num, ine - price * num);

                            new AlertDialog.Builder(new ContextThemeWrapper(SpecialSellerActivity.this, R.style.MyDialogTheme))
                            .setTitle(selectedItem.get("item_name").toString())
                            .setMessage(selectedItem.get("item_name").toString() + "は「所有アイテム」から利用できます。")
                            .setNegativeButton("OK", null)
                            .show().setCanceledOnTouchOutside(false);
                        }
                        // The quantity dialog closes in all three branches, so after an invalid
                        // entry the user must tap the row again.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // メニュー
        ((ImageButton)findViewById(R.id.menuMainImageButton)).setOnClickListener(menuMainListener);
        ((ImageButton)findViewById(R.id.menuVillageImageButton)).setOnClickListener(menuVillageListener);
        ((ImageButton)findViewById(R.id.menuRankingImageButton)).setOnClickListener(menuRankingListener);
        ((ImageButton)findViewById(R.id.menuChargeImageButton)).setOnClickListener(menuChargeListener);
        ((ImageButton)findViewById(R.id.menuHowToUseImageButton)).setOnClickListener(menuHowToUseListener);
        ((ImageButton)findViewById(R.id.menuBbsImageButton)).setOnClickListener(menuBbsListener);
    }

    // 小判が足りない: 小判チャージ画面へ案内する
    void shortOfKoban(Map selectedItem) {
        // Offers OK to stay on this screen, or 小判チャージする to open ChargeActivity.
        new AlertDialog.Builder(new ContextThemeWrapper(SpecialSellerActivity.this, R.style.MyDialogTheme))
        .setTitle(selectedItem.get("item_name").toString())
        .setMessage("小判が足りません")
        .setNegativeButton("OK", null)
        .setNeutralButton("小判チャージする", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(SpecialSellerActivity.this, ChargeActivity.class);
                startActivity(intent);
                try{
                    Thread.sleep(1000);
                } catch(Exception ex) {
                }
                // Finishing here means that returning from ChargeActivity does not land back on
                // this screen.
                SpecialSellerActivity.this.finish();
            }
        })
        .show().setCanceledOnTouchOutside(false);
    }
}
