/*
 * Runs one alliance attempt with the country passed in the countryMap intent extra, as a sequence
 * of three presses on the next button. The first press scores the attempt from how close the two
 * compatibility values are, plus a random roll, and shows the target's reply. The second press
 * announces the result; on success it records the alliance and a history line in the user data and
 * reveals the share buttons. The third press counts the target area's controlled and allied
 * countries to pick the next screen. The scene counter and the alliance flag carry state between
 * presses, while the player's country id and office rank come from shared preferences.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Each visit negotiates with one target country. onCreate must fill countryMap, both data helpers
 * and the sound players before any listener runs. Every listener here runs on the UI thread, after
 * onCreate has returned.
 */
public class AroundAllianceActivity extends TemplateGameMainActivity {

	/**
	 * Static game data: the listeners read country rows through getCountry and office rank titles
	 * through getByRank.
	 */
	MyojiSamuraiDiagnosticData myojiSamuraiDiagnosticData;
	SQLiteDatabase myojiSamuraiDiagnosticDataDb;
	/**
	 * Per-player data: stores alliances through insertCountry, writes village and office rank
	 * history, and returns the per-area counts of controlled and allied countries that the third
	 * press compares with thresholds.
	 */
	MyojiSamuraiDiagnosticUserData myojiSamuraiDiagnosticUserData;
	SQLiteDatabase myojiSamuraiDiagnosticUserDataDb;
	
	/**
	 * Target country row from the intent. The keys read are head_name, country_name, country_id,
	 * compatibility and area. The last three go through Integer.parseInt, so they must hold plain
	 * decimal digits or the press throws NumberFormatException.
	 */
	Map countryMap;
	/**
	 * Step counter: 1 before the first press, and raised by one at the end of every press. Every
	 * value from 3 upward takes the area-check branch.
	 */
	int scene;
	/**
	 * Success and failure sounds, created in onCreate and released in onDestroy.
	 * MediaPlayer.create returns null when it cannot prepare the resource, which is why every use
	 * checks for null first.
	 */
	MediaPlayer shortSound, shortSoundLose;

	/**
	 * Result of the roll made on the first press; the second press reads it to choose between
	 * recording the alliance and announcing the failure.
	 */
	boolean alliance=false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide titleTextView, nextButton, commentsTextView, tableLayout and the
        // three share buttons, since all of them are looked up by id and used without a null
        // check.
        setContentView(R.layout.around_alliance);

        // countryMap is read from the intent on every creation, recreation with saved state
        // included.
        // If the target country is missing, the user is sent to MainActivity instead, and
        // setup stops before anything reads countryMap.
        if(this.getIntent().getSerializableExtra("countryMap")==null){
        	startActivity(new Intent(this,MainActivity.class));
        	// Blocks the UI thread for one second between starting the next screen and finishing
        	// this one; the same one-second pause comes before every finish call in this class.
        	try{Thread.sleep(1000);}catch(Exception e){}
        	finish();
        	return;
        }
        // Reads the same extra that was just checked, this time through getExtras. The raw Map
        // cast means every value is used through toString, whatever type the sender stored.
        countryMap = (Map)this.getIntent().getExtras().getSerializable("countryMap");      		

        // Both helpers come from getInstance with this context and the asset manager, and each
        // returns a readable database. The listeners work through helper methods rather than
        // through these handles.
        myojiSamuraiDiagnosticData = MyojiSamuraiDiagnosticData.getInstance(this,getResources().getAssets());
        myojiSamuraiDiagnosticDataDb= myojiSamuraiDiagnosticData.getReadableDatabase();
        myojiSamuraiDiagnosticUserData = MyojiSamuraiDiagnosticUserData.getInstance(this,getResources().getAssets());
        myojiSamuraiDiagnosticUserDataDb= myojiSamuraiDiagnosticUserData.getReadableDatabase();
        
        // Both players are created up front so the second press can start one at once. A null
        // result here only silences that sound and does not stop the flow.
        shortSound = MediaPlayer.create(AroundAllianceActivity.this, R.raw.coin05);
        shortSoundLose = MediaPlayer.create(AroundAllianceActivity.this, R.raw.blip01);
        
        ((TextView)findViewById(R.id.titleTextView)).setText(countryMap.get("head_name").toString()+"家に同盟の使者を送りました");
        // Set before the listener is attached, so the first press always runs the negotiation
        // step.
        scene=1;
        ((Button)findViewById(R.id.nextButton)).setOnClickListener(nextListener);
	}

    /**
     * onStart and onStop only delegate to the superclass.
     */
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
      // Players are released before super.onDestroy. The null checks also cover the early-return
      // path in onCreate, where neither player was created but onDestroy still runs after finish.
      if(shortSound!=null) shortSound.release();
      if(shortSoundLose!=null) shortSoundLose.release();
      super.onDestroy();
    }

	/**
	 * Steps the screen through its scenes. Each press runs the branch for the current scene value
	 * and then increments it. Presses one, two and three therefore run the negotiation, the
	 * announcement and the area check, in that order, with nothing reset between them.
	 */
	View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Views are looked up again on every press instead of being kept in fields.
			Button nextButton = (Button)(findViewById(R.id.nextButton));
			// Preferences are opened in private mode under the name from the prefs_name string
			// resource. The editor is used only by the office rank promotions in the third step,
			// and each use commits at once.
			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
		
			TextView commentsTextView = (TextView)findViewById(R.id.commentsTextView);			

			// Step 1 decides the alliance, shows the target's reply and relabels the button.
			// Nothing is written to a database or to preferences in this step.
			if(scene==1){
				// The player's own country id. 0 is the default when the key was never written,
				// and that id goes to getCountry unchanged.
				int countryID=prefs.getInt("country", 0);
				// In this step only compatibility and head_name are read from the player's row.
				Map myCountry = myojiSamuraiDiagnosticData.getCountry(countryID);
				
				// the closer the two compatibility values, the higher the chance of an alliance
				int affinity = 100-Math.abs(Integer.parseInt(myCountry.get("compatibility").toString()) - Integer.parseInt(countryMap.get("compatibility").toString()))*2;
				// Math.random() is in [0,1), so the roll adds 0 to under 30. Success needs
				// affinity + roll > 80. With affinity = 70 the roll must pass 10, which is about a
				// two-in-three chance. Any affinity above 80 always succeeds. An affinity of 50 or
				// less always fails, because the roll can never reach 30.
				if(affinity+Math.random()*30 > 80){
					// Success reply from the target house. The flag set next makes the following
					// press record the alliance.
					commentsTextView.setText(countryMap.get("head_name").toString()+"家:\n"+"遠いところよくおいでくださった。両家手をたずさえ、共にこの戦国乱世を乗り越えようぞ！");
					// Only the in-memory flag changes here. An activity closed before the second
					// press leaves no record of the success.
					alliance=true;
				}else{
				// alliance failed
					alliance=false;
					// The harsh refusal is kept for a gap above 40 (affinity below 20). Failures
					// with a closer gap get the polite refusal below.
					if(affinity<20){
						// Harsh refusal. For example, compatibility 10 against 55 gives affinity
						// 100 - 45*2 = 10, which can never pass the roll and always lands here.
						commentsTextView.setText(countryMap.get("head_name").toString()+"家:\n"+"ふざけたことを。この者をひっとらえよ！");					
					}else{
						// Polite refusal quoting the player's own house name from myCountry. For
						// example, a gap of 20 gives affinity 60; success then needs a roll above
						// 20, so this branch runs whenever the roll is 20 or less, roughly two
						// times in three.
						commentsTextView.setText(countryMap.get("head_name").toString()+"家:\n"+"今の当家に"+myCountry.get("head_name").toString()+"家との同盟は必要ない。お帰りくだされ。");
					}
				}
				// The label switches to OK, and scene becomes 2 at the end of this press.
				nextButton.setText("OK");							
			}else if(scene==2){
				// Step 2 acts on the flag stored by the first press.
				if(alliance){
					AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
					int ringerMode = audioManager.getRingerMode();
					// The sound plays unless the music preference holds something other than "1".
					// A missing preference defaults to "1", so a fresh install plays it.
					if(shortSound!=null && prefs.getString("music", "1").equals("1")){
					shortSound.start();
					shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
						public void onCompletion(MediaPlayer mp) {	
						}
					});
					}
					// Success announcement naming the target house.
					commentsTextView.setText(countryMap.get("head_name").toString()+"家との同盟が成立しました！");
					// Stores the alliance in the user data. Id and area are parsed from the target
					// row, and the third argument is the literal "3", passed as given. This runs
					// once per visit because the scene moves on after this press, and it runs
					// before the third press takes its area counts.
					myojiSamuraiDiagnosticUserData.insertCountry(Integer.parseInt(countryMap.get("country_id").toString()),countryMap.get("country_name").toString(), "3",Integer.parseInt(countryMap.get("area").toString()));		
					TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayout);
					// The share table is revealed only on success, and its three listeners are
					// attached only here, so the share buttons do nothing until an alliance has
					// been recorded.
					tableLayout.setVisibility(View.VISIBLE);
					((Button)(findViewById(R.id.twitterButton))).setOnClickListener(tweetListener);
					((Button)(findViewById(R.id.facebookButton))).setOnClickListener(facebookListener);
					((Button)(findViewById(R.id.lineButton))).setOnClickListener(lineListener);
					// History line naming both the house and its country, with the code "39"
					// passed as given.
					myojiSamuraiDiagnosticUserData.insertVillageHistory(countryMap.get("head_name").toString()+"家("+countryMap.get("country_name").toString()+")との同盟が成立しました！", "39");			
			
				}else{
					AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
					int ringerMode = audioManager.getRingerMode();
					// Failure sound, under the same music preference rule as the success sound.
					if(shortSoundLose!=null && prefs.getString("music", "1").equals("1")){
						shortSoundLose.start();
						shortSoundLose.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
							public void onCompletion(MediaPlayer mp) {	
							}
						});
					}
					// Failure announcement. Nothing is written to the user data on this path, so
					// the area counts in the next step are unchanged by this visit.
					commentsTextView.setText(countryMap.get("head_name").toString()+"家との同盟に失敗しました。");							
				}
				// The label becomes the return text. The next press, with scene 3, runs the area
				// check and leaves this screen.
				nextButton.setText("戻る");				
			}else{
				// check whether the target's area is now fully controlled or allied
				int myCountryID=prefs.getInt("country", 0);
				Map myCountry = myojiSamuraiDiagnosticData.getCountry(myCountryID);
				// The player's home area selects one of six blocks, and each block lists a
				// threshold for every target area from 1 to 8.
				int area = Integer.parseInt(myCountry.get("area").toString());
				// Area of the target country. Only this area is checked, so completing one region
				// never triggers the dialog of another.
				int targetArea = Integer.parseInt(countryMap.get("area").toString());
				// Both counts are for the target's area only. Their sum is compared with exact
				// equality, so a count above a threshold goes to the block's plain fallback.
				int underControllCountry = myojiSamuraiDiagnosticUserData.getUnderControllCountry(targetArea);
				int allianceCountry = myojiSamuraiDiagnosticUserData.getAllianceCountry(targetArea);
				// Saved office rank, default 0. Promotions below only ever raise it, so with the
				// default every promotion takes effect.
				int officeRank = prefs.getInt("officeRank",0);
				// Home area 1. In every block the home area's threshold is one lower than the
				// other blocks use for that area: 8 against 9 for area 1, 11 against 12 for area
				// 2, 21 against 22 for area 3, 8 against 9 for area 4, 7 against 8 for area 5 and
				// 0 against 1 for area 6.
				if(area==1){
					// Home region complete. For example, 5 controlled plus 3 allied gives 8, so
					// the dialog opens, while 4 plus 3 gives 7 and goes to the fallback at the end
					// of this block.
					if(targetArea==1 && underControllCountry+allianceCountry==8){
						// The dialog is built on the MyDialogTheme style.
						// setCanceledOnTouchOutside is applied to the dialog returned by show, so
						// tapping outside does not close it; the OK handler is where history is
						// written and the screen changes.
						new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("東北・蝦夷")
						    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							// History is written only when OK is pressed, not when
			    							// the dialog opens. The code "13" is passed as given,
			    							// as in every conquest entry in this class.
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました", "13");
  							                  	// Reopens the map screen with the target area number
  							                  	// as its only extra.
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
	 						                  	intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
		                                            return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);
					}else if(targetArea==2 && underControllCountry+allianceCountry==12){
						// Raise-only rule: a saved rank of 40 becomes 65, while a saved rank of
						// 155 stays 155 and the dialog then names the title for 155. Every
						// promotion branch follows this pattern with its own floor.
						if(officeRank<65){
		                	editor.putInt("officeRank", 65);
		                	// commit writes synchronously, so the raised rank is stored before the
		                	// dialog appears. officeRank is updated locally as well because the
		                	// title lookup below reads it.
		                	editor.commit();
		                	officeRank=65;
		                }
		                // name is captured by the OK handler below, so it must stay assigned
		                // exactly once; the same holds for targetArea.
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                // The rank history entry is written as soon as the branch runs, before OK
		                // is pressed, and also when the saved rank was already above the floor.
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("関東")
						    .setMessage("おめでとうございます。関東を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました", "13");
			    							// Second history entry, quoting the title the player
			    							// was appointed to.
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
	 						                  	intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
		                                            return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);						
					}else if(targetArea==3 && underControllCountry+allianceCountry==22){
						if(officeRank<155){
		                	editor.putInt("officeRank", 155);
		                	editor.commit();
		                	officeRank=155;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("中部・近畿")
						    .setMessage("おめでとうございます。中部・近畿を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました", "13");
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
  							                  	// From this promotion onward, the OK handler opens
  							                  	// ChargeActivity with the target area as its extra
  							                  	// instead of reopening the map screen.
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
		                                            return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);					
					}else if(targetArea==4 && underControllCountry+allianceCountry==9){
						if(officeRank<258){
		                	editor.putInt("officeRank", 258);
		                	editor.commit();
		                	officeRank=258;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("中国・四国")
						    .setMessage("おめでとうございます。中国・四国を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました", "13");
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
		                                            return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);					
					}else if(targetArea==5 && underControllCountry+allianceCountry==8){
						if(officeRank<284){
		                	editor.putInt("officeRank", 284);
		                	editor.commit();
		                	officeRank=284;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("九州")
						    .setMessage("おめでとうございます。九州を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました", "13");
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
		                                            return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);					
					}else if(targetArea==6 && underControllCountry+allianceCountry==1){
	    				new AlertDialog.Builder(
							new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
							setTitle("琉球")
			        		.setMessage("おめでとうございます。琉球を制圧しました。")
							.setNegativeButton("OK",new DialogInterface.OnClickListener() 
	                    { 
		                    	public void onClick(DialogInterface dialog, int which) 
		                       { 
	    							myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました", "13");			    
	
				                  	// UnityActivity is started without any extra, unlike the map
				                  	// and ChargeActivity routes.
				                  	Intent intent = new Intent(AroundAllianceActivity.this, UnityActivity.class);
		                                    startActivity(intent);
	                                    try{Thread.sleep(1000);}catch(Exception e){}
							    finish();
	                                    return;
	                       } 
							}).show().setCanceledOnTouchOutside(false); 	
					}else if(targetArea==7 && underControllCountry+allianceCountry==8){
	    				new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("朝鮮")
						    .setMessage("おめでとうございます。朝鮮を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
  							                  	intent.putExtra("area", targetArea);
						                        startActivity(intent);
	                                    		try{Thread.sleep(1000);}catch(Exception e){}
    								    		finish();
	                                            return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);
					}else if(targetArea==8 && underControllCountry+allianceCountry==4){
						new AlertDialog.Builder(
							new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("台湾・明")
						    .setMessage("おめでとうございます。台湾・明を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました", "13");			    
  							                Intent intent = new Intent(AroundAllianceActivity.this, GameOverActivity.class);
					                        startActivity(intent);
			                                try{Thread.sleep(1000);}catch(Exception e){}
								    		finish();
	                                        return;
	                       } 
					        }).show().setCanceledOnTouchOutside(false); 
	
					}else{
  							// Fallback when no threshold matched: the map screen for the target
  							// area opens right away, with no dialog and no history entry.
  							Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
  							intent.putExtra("area", targetArea);
                              startActivity(intent);
                              try{Thread.sleep(1000);}catch(Exception e){}
				    		finish();
					}
				}else if(area==2){
					// Home region complete at 11; OK reopens the map screen for area 2.
					if(targetArea==2 && underControllCountry+allianceCountry==11){
						 new AlertDialog.Builder(
							new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
							setTitle("関東")
							.setMessage("おめでとうございます。関東を制圧しました。\n次の地域に進むために官位を上げましょう。")
							.setNegativeButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました", "13");
											Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
											intent.putExtra("area", targetArea);
											startActivity(intent);
											try{Thread.sleep(1000);}catch(Exception e){}
											finish();
											return;
										}
								}).show().setCanceledOnTouchOutside(false);
						 
					}else if(targetArea==1 && underControllCountry+allianceCountry==9){
						if(officeRank<65){
		                	editor.putInt("officeRank", 65);
		                	editor.commit();
		                	officeRank=65;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("東北・蝦夷")
						    .setMessage("おめでとうございます。東北・蝦夷を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました", "13");			    
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
	  							         	Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
	  							        	intent.putExtra("area", targetArea);
								            startActivity(intent);
								            try{Thread.sleep(1000);}catch(Exception e){}
										    finish();
								            return;
						    
					                        }
					        }).show().setCanceledOnTouchOutside(false);						
					}else if(targetArea==3 && underControllCountry+allianceCountry==22){
						if(officeRank<155){
		                	editor.putInt("officeRank", 155);
		                	editor.commit();
		                	officeRank=155;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("中部・近畿")
						    .setMessage("おめでとうございます。中部・近畿を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました", "13");
				    						myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
				                                return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);
					}else if(targetArea==4 && underControllCountry+allianceCountry==9){
						if(officeRank<258){
		                	editor.putInt("officeRank", 258);
		                	editor.commit();
		                	officeRank=258;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("中国・四国")
						    .setMessage("おめでとうございます。中国・四国を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました", "13");	
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");	    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
				   		                                return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);				
					}else if(targetArea==5 && underControllCountry+allianceCountry==8){
						if(officeRank<284){
		                	editor.putInt("officeRank", 284);
		                	editor.commit();
		                	officeRank=284;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("九州")
						    .setMessage("おめでとうございます。九州を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました", "13");	
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");	    
  							                Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              	intent.putExtra("area", targetArea);
				                            startActivity(intent);
				                            try{Thread.sleep(1000);}catch(Exception e){}
				   							finish();
				                            return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);				
					}else if(targetArea==6 && underControllCountry+allianceCountry==1){
	    				new AlertDialog.Builder(
							new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
							setTitle("琉球")
			        		.setMessage("おめでとうございます。琉球を制圧しました。")
							.setNegativeButton("OK",new DialogInterface.OnClickListener() 
	                    { 
		                    	public void onClick(DialogInterface dialog, int which) 
		                       { 
	    							myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました", "13");			    
	
				                  	Intent intent = new Intent(AroundAllianceActivity.this, UnityActivity.class);
		                                    startActivity(intent);
	                                    try{Thread.sleep(1000);}catch(Exception e){}
							    finish();
	                                    return;
	                       } 
							}).show().setCanceledOnTouchOutside(false); 
					}else if(targetArea==7 && underControllCountry+allianceCountry==8){
						new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("朝鮮")
						    .setMessage("おめでとうございます。朝鮮を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
  							                  	intent.putExtra("area", targetArea);
						                        startActivity(intent);
	                                    		try{Thread.sleep(1000);}catch(Exception e){}
    								    		finish();
	                                            return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);
					}else if(targetArea==8 && underControllCountry+allianceCountry==4){
						new AlertDialog.Builder(
							new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("台湾・明")
						    .setMessage("おめでとうございます。台湾・明を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました", "13");			    
  							                Intent intent = new Intent(AroundAllianceActivity.this, GameOverActivity.class);
					                        startActivity(intent);
			                                try{Thread.sleep(1000);}catch(Exception e){}
								    		finish();
	                                        return;
	                       } 
					        }).show().setCanceledOnTouchOutside(false); 
	
					}else{
  							// Fallback to the map screen for the target area, as in every block.
  							Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
  							intent.putExtra("area", targetArea);
                              startActivity(intent);
                              try{Thread.sleep(1000);}catch(Exception e){}
				    		finish();
					}
				}else if(area==3){
					// Home region complete at 21; OK returns to the map screen for area 3.
					if(targetArea==3 && underControllCountry+allianceCountry==21){
						 new AlertDialog.Builder(
							new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
							setTitle("中部・近畿")
							.setMessage("おめでとうございます。中部・近畿を制圧しました。\n次の地域に進むために官位を上げましょう。")
							.setNegativeButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました", "13");
											Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
											intent.putExtra("area", targetArea);
											startActivity(intent);
											try{Thread.sleep(1000);}catch(Exception e){}
											finish();
											return;
										}
								}).show().setCanceledOnTouchOutside(false);
						 
					}else if(targetArea==4 && underControllCountry+allianceCountry==9){
						if(officeRank<65){
		                	editor.putInt("officeRank", 65);
		                	editor.commit();
		                	officeRank=65;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("中国・四国")
						    .setMessage("おめでとうございます。中国・四国を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました", "13");			    
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
	  							         	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
	  							        	intent.putExtra("area", targetArea);
								            startActivity(intent);
								            try{Thread.sleep(1000);}catch(Exception e){}
										    finish();
								            return;
						    
					                        }
					        }).show().setCanceledOnTouchOutside(false);		
					}else if(targetArea==5 && underControllCountry+allianceCountry==8){
						if(officeRank<155){
		                	editor.putInt("officeRank", 155);
		                	editor.commit();
		                	officeRank=155;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("九州")
						    .setMessage("おめでとうございます。九州を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました", "13");
				    						myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
				                                return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);
					}else if(targetArea==6 && underControllCountry+allianceCountry==1){
						if(officeRank<258){
		                	editor.putInt("officeRank", 258);
		                	editor.commit();
		                	officeRank=258;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("琉球")
						    .setMessage("おめでとうございます。琉球を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました", "13");	
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");	    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
				   		                                return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);				
					}else if(targetArea==2 && underControllCountry+allianceCountry==12){
						if(officeRank<284){
		                	editor.putInt("officeRank", 284);
		                	editor.commit();
		                	officeRank=284;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("関東")
						    .setMessage("おめでとうございます。関東を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました", "13");	
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");	    
  							                Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              	intent.putExtra("area", targetArea);
				                            startActivity(intent);
				                            try{Thread.sleep(1000);}catch(Exception e){}
				   							finish();
				                            return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);				
					}else if(targetArea==1 && underControllCountry+allianceCountry==9){
						new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("東北・蝦夷")
						    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました", "13");
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, UnityActivity.class);
		                                    startActivity(intent);
	                                    try{Thread.sleep(1000);}catch(Exception e){}
							    finish();
	                                    return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);
					}else if(targetArea==7 && underControllCountry+allianceCountry==8){
						new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("朝鮮")
						    .setMessage("おめでとうございます。朝鮮を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
  							                  	intent.putExtra("area", targetArea);
						                        startActivity(intent);
	                                    		try{Thread.sleep(1000);}catch(Exception e){}
    								    		finish();
	                                            return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);
					}else if(targetArea==8 && underControllCountry+allianceCountry==4){
						new AlertDialog.Builder(
							new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("台湾・明")
						    .setMessage("おめでとうございます。台湾・明を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました", "13");			    
  							                Intent intent = new Intent(AroundAllianceActivity.this, GameOverActivity.class);
					                        startActivity(intent);
			                                try{Thread.sleep(1000);}catch(Exception e){}
								    		finish();
	                                        return;
	                       } 
					        }).show().setCanceledOnTouchOutside(false); 
	
					}else{
  							// Fallback to the map screen for the target area.
  							Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
  							intent.putExtra("area", targetArea);
                              startActivity(intent);
                              try{Thread.sleep(1000);}catch(Exception e){}
				    		finish();
					}
				}else if(area==4){
					// Home region complete at 8; OK returns to the map screen for area 4.
					if(targetArea==4 && underControllCountry+allianceCountry==8){
						 new AlertDialog.Builder(
							new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
							setTitle("中国・四国")
							.setMessage("おめでとうございます。中国・四国を制圧しました。\n次の地域に進むために官位を上げましょう。")
							.setNegativeButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました", "13");
											Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
											intent.putExtra("area", targetArea);
											startActivity(intent);
											try{Thread.sleep(1000);}catch(Exception e){}
											finish();
											return;
										}
								}).show().setCanceledOnTouchOutside(false);
						 
					}else if(targetArea==5 && underControllCountry+allianceCountry==8){
						if(officeRank<65){
		                	editor.putInt("officeRank", 65);
		                	editor.commit();
		                	officeRank=65;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("九州")
						    .setMessage("おめでとうございます。九州を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました", "13");			    
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
	  							         	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
	  							        	intent.putExtra("area", targetArea);
								            startActivity(intent);
								            try{Thread.sleep(1000);}catch(Exception e){}
										    finish();
								            return;
						    
					                        }
					        }).show().setCanceledOnTouchOutside(false);					
					}else if(targetArea==6 && underControllCountry+allianceCountry==1){
						if(officeRank<155){
		                	editor.putInt("officeRank", 155);
		                	editor.commit();
		                	officeRank=155;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("琉球")
						    .setMessage("おめでとうございます。琉球を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました", "13");
				    						myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
				                                return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);					
					}else if(targetArea==3 && underControllCountry+allianceCountry==22){
						if(officeRank<258){
		                	editor.putInt("officeRank", 258);
		                	editor.commit();
		                	officeRank=258;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("中部・近畿")
						    .setMessage("おめでとうございます。中部・近畿を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました", "13");			    
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
				                                return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);					
					}else if(targetArea==2 && underControllCountry+allianceCountry==12){
						if(officeRank<284){
		                	editor.putInt("officeRank", 284);
		                	editor.commit();
		                	officeRank=284;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("関東")
						    .setMessage("おめでとうございます。関東を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました", "13");			    
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
				                                return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);				
					}else if(targetArea==1 && underControllCountry+allianceCountry==9){
						new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("東北・蝦夷")
						    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました", "13");
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, UnityActivity.class);
		                                    startActivity(intent);
	                                    try{Thread.sleep(1000);}catch(Exception e){}
							    finish();
	                                    return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);
					}else if(targetArea==7 && underControllCountry+allianceCountry==8){
						new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("朝鮮")
						    .setMessage("おめでとうございます。朝鮮を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
  							                  	intent.putExtra("area", targetArea);
						                        startActivity(intent);
	                                    		try{Thread.sleep(1000);}catch(Exception e){}
    								    		finish();
	                                            return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);
					}else if(targetArea==8 && underControllCountry+allianceCountry==4){
						new AlertDialog.Builder(
							new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("台湾・明")
						    .setMessage("おめでとうございます。台湾・明を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました", "13");			    
  							                Intent intent = new Intent(AroundAllianceActivity.this, GameOverActivity.class);
					                        startActivity(intent);
			                                try{Thread.sleep(1000);}catch(Exception e){}
								    		finish();
	                                        return;
	                       } 
					        }).show().setCanceledOnTouchOutside(false); 
	
					}else{
  							// Fallback to the map screen for the target area.
  							Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
  							intent.putExtra("area", targetArea);
                              startActivity(intent);
                              try{Thread.sleep(1000);}catch(Exception e){}
				    		finish();
					}
				}else if(area==5){
					// Home region complete at 7, the lowest region threshold apart from area 6.
					if(targetArea==5 && underControllCountry+allianceCountry==7){
						 new AlertDialog.Builder(
							new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
							setTitle("九州")
							.setMessage("おめでとうございます。九州を制圧しました。\n次の地域に進むために官位を上げましょう。")
							.setNegativeButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました", "13");
											Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
											intent.putExtra("area", targetArea);
											startActivity(intent);
											try{Thread.sleep(1000);}catch(Exception e){}
											finish();
											return;
										}
								}).show().setCanceledOnTouchOutside(false);
						 
					}else if(targetArea==6 && underControllCountry+allianceCountry==1){
						if(officeRank<65){
		                	editor.putInt("officeRank", 65);
		                	editor.commit();
		                	officeRank=65;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("琉球")
						    .setMessage("おめでとうございます。琉球を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました", "13");			    
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
	  							         	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
	  							        	intent.putExtra("area", targetArea);
								            startActivity(intent);
								            try{Thread.sleep(1000);}catch(Exception e){}
										    finish();
								            return;
						    
					                        }
					        }).show().setCanceledOnTouchOutside(false);		
					}else if(targetArea==4 && underControllCountry+allianceCountry==9){
						if(officeRank<155){
		                	editor.putInt("officeRank", 155);
		                	editor.commit();
		                	officeRank=155;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("中国・四国")
						    .setMessage("おめでとうございます。中国・四国を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました", "13");
				    						myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
				                                return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);					
					}else if(targetArea==3 && underControllCountry+allianceCountry==22){
						if(officeRank<258){
		                	editor.putInt("officeRank", 258);
		                	editor.commit();
		                	officeRank=258;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("中部・近畿")
						    .setMessage("おめでとうございます。中部・近畿を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました", "13");			    
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
				                                return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);					
					}else if(targetArea==2 && underControllCountry+allianceCountry==12){
						if(officeRank<284){
		                	editor.putInt("officeRank", 284);
		                	editor.commit();
		                	officeRank=284;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("関東")
						    .setMessage("おめでとうございます。関東を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました", "13");
  							                myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！\n", "13");			    
  							                Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              	intent.putExtra("area", targetArea);
				                            startActivity(intent);
				                            try{Thread.sleep(1000);}catch(Exception e){}
				   							finish();
				                            return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);				
					}else if(targetArea==1 && underControllCountry+allianceCountry==9){
						new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("東北・蝦夷")
						    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました", "13");
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, UnityActivity.class);
		                                    startActivity(intent);
	                                    try{Thread.sleep(1000);}catch(Exception e){}
							    finish();
	                                    return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);
					}else if(targetArea==7 && underControllCountry+allianceCountry==8){
						new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("朝鮮")
						    .setMessage("おめでとうございます。朝鮮を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
  							                  	intent.putExtra("area", targetArea);
						                        startActivity(intent);
	                                    		try{Thread.sleep(1000);}catch(Exception e){}
    								    		finish();
	                                            return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);
					}else if(targetArea==8 && underControllCountry+allianceCountry==4){
						new AlertDialog.Builder(
							new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("台湾・明")
						    .setMessage("おめでとうございます。台湾・明を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました", "13");			    
  							                Intent intent = new Intent(AroundAllianceActivity.this, GameOverActivity.class);
					                        startActivity(intent);
			                                try{Thread.sleep(1000);}catch(Exception e){}
								    		finish();
	                                        return;
	                       } 
					        }).show().setCanceledOnTouchOutside(false); 
	
					}else{
  							// Fallback to the map screen for the target area.
  							Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
  							intent.putExtra("area", targetArea);
                              startActivity(intent);
                              try{Thread.sleep(1000);}catch(Exception e){}
				    		finish();
					}
				}else if(area==6){
					// Threshold 0: the dialog opens only when area 6 counts no controlled and no
					// allied countries, and any nonzero sum goes to the fallback.
					if(targetArea==6 && underControllCountry+allianceCountry==0){
						 new AlertDialog.Builder(
							new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
							setTitle("琉球")
							.setMessage("おめでとうございます。琉球を制圧しました。\n次の地域に進むために官位を上げましょう。")
							.setNegativeButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											myojiSamuraiDiagnosticUserData.insertVillageHistory("琉球を制圧しました", "13");
											Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
											intent.putExtra("area", targetArea);
											startActivity(intent);
											try{Thread.sleep(1000);}catch(Exception e){}
											finish();
											return;
										}
								}).show().setCanceledOnTouchOutside(false);
						 
					}else if(targetArea==5 && underControllCountry+allianceCountry==8){
						if(officeRank<65){
		                	editor.putInt("officeRank", 65);
		                	editor.commit();
		                	officeRank=65;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("九州")
						    .setMessage("おめでとうございます。九州を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("九州を制圧しました", "13");			    
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
	  							         	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
	  							        	intent.putExtra("area", targetArea);
								            startActivity(intent);
								            try{Thread.sleep(1000);}catch(Exception e){}
										    finish();
								            return;
						    
					                        }
					        }).show().setCanceledOnTouchOutside(false);
					}else if(targetArea==4 && underControllCountry+allianceCountry==9){
						if(officeRank<155){
		                	editor.putInt("officeRank", 155);
		                	editor.commit();
		                	officeRank=155;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("中国・四国")
						    .setMessage("おめでとうございます。中国・四国を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("中国・四国を制圧しました", "13");
				    						myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
				                                return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);					
					}else if(targetArea==3 && underControllCountry+allianceCountry==22){
						if(officeRank<258){
		                	editor.putInt("officeRank", 258);
		                	editor.commit();
		                	officeRank=258;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("中部・近畿")
						    .setMessage("おめでとうございます。中部・近畿を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("中部・近畿を制圧しました", "13");			    
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
				                                return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);					
					}else if(targetArea==2 && underControllCountry+allianceCountry==12){
						if(officeRank<284){
		                	editor.putInt("officeRank", 284);
		                	editor.commit();
		                	officeRank=284;
		                }
		                String name = myojiSamuraiDiagnosticData.getByRank(officeRank);
		                myojiSamuraiDiagnosticUserData.insertOfficeRankHistory(name,officeRank);
		                new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("関東")
						    .setMessage("おめでとうございます。関東を制圧し、"+name+"に任命されました。\n次の地域に進むために官位を上げましょう。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("関東を制圧しました", "13");			    
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("「"+name+"」に任命されました！", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, ChargeActivity.class);
				    		              		intent.putExtra("area", targetArea);
				                                startActivity(intent);
				                                try{Thread.sleep(1000);}catch(Exception e){}
				   							    finish();
				                                return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);				
					}else if(targetArea==1 && underControllCountry+allianceCountry==9){
						new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("東北・蝦夷")
						    .setMessage("おめでとうございます。東北・蝦夷を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("東北・蝦夷を制圧しました", "13");
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, UnityActivity.class);
		                                    startActivity(intent);
	                                    try{Thread.sleep(1000);}catch(Exception e){}
							    finish();
	                                    return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);
					}else if(targetArea==7 && underControllCountry+allianceCountry==8){
						new AlertDialog.Builder(
								new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("朝鮮")
						    .setMessage("おめでとうございます。朝鮮を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("朝鮮を制圧しました", "13");			    
  							                  	Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
  							                  	intent.putExtra("area", targetArea);
						                        startActivity(intent);
	                                    		try{Thread.sleep(1000);}catch(Exception e){}
    								    		finish();
	                                            return;
					                        }
					        }).show().setCanceledOnTouchOutside(false);
					}else if(targetArea==8 && underControllCountry+allianceCountry==4){
						new AlertDialog.Builder(
							new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme)).
						    setTitle("台湾・明")
						    .setMessage("おめでとうございます。台湾・明を制圧しました。")
						    .setNegativeButton("OK",
						    		new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int which) {
			    							myojiSamuraiDiagnosticUserData.insertVillageHistory("台湾・明を制圧しました", "13");			    
  							                Intent intent = new Intent(AroundAllianceActivity.this, GameOverActivity.class);
					                        startActivity(intent);
			                                try{Thread.sleep(1000);}catch(Exception e){}
								    		finish();
	                                        return;
	                       } 
					        }).show().setCanceledOnTouchOutside(false); 
	
					}else{
  							// Last fallback, to the map screen for the target area.
  							Intent intent = new Intent(AroundAllianceActivity.this, AroundActivity.class);
  							intent.putExtra("area", targetArea);
            				startActivity(intent);
            				try{Thread.sleep(1000);}catch(Exception ex){}
				    		finish();
					}
				}
			}
			
			// Runs after every branch, including those that only opened a dialog. The third press
			// therefore moves scene from 3 to 4 while its dialog is still waiting for OK.
			scene++;
		}
	};

	/**
	 * Opens the tweet composer URL with a prefilled alliance message. This button is reachable
	 * only after the second press has recorded a success.
	 */
	View.OnClickListener tweetListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			try{
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
	
				// The message names the house and its country and ends with the store link and a
				// hashtag. A missing key throws inside the try and is only printed.
				String message = "【戦国クイズ】"+countryMap.get("head_name").toString()+"家("+countryMap.get("country_name").toString()+")との同盟が成立しました！ https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic #戦国クイズ";

				// URLEncoder with UTF-8 applies form encoding: spaces become plus signs, and each
				// Japanese character becomes its UTF-8 bytes written as percent escapes.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="+URLEncoder.encode(message,"utf-8")));
				// NEW_TASK together with MULTIPLE_TASK starts the viewer in a new task on each
				// press instead of stacking it on this activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Opens the Facebook feed dialog URL with the alliance message as its description.
	 */
	View.OnClickListener facebookListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			try{
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				// Same text as the tweet, without the hashtag.
				String message = "【戦国クイズ】"+countryMap.get("head_name").toString()+"家("+countryMap.get("country_name").toString()+")との同盟が成立しました！ https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ";
				// Only the description goes through URLEncoder. The link parameter is already
				// percent-encoded inline, so encoding it again would break it.
				String url = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="+URLEncoder.encode(message,"utf-8")+"&link=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dnet.obdefen.myojiSamuraiDiagnostic&redirect_uri=https://game-site.example";
				 	        
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Same task flags as the tweet button.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);	

			}catch(Exception e){
				// Failures are printed and otherwise ignored, as with the tweet button.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shares through a messenger app whose package is probed first; if the package is absent, a
	 * dialog says so instead of sending.
	 */
	View.OnClickListener lineListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			try{
				PackageManager pm=getPackageManager();
				try {
				    // getApplicationInfo throws NameNotFoundException when the package is not
				    // installed. Its return value is not needed, only whether it throws.
				    pm.getApplicationInfo("jp.naver.line.android", 0);
					SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
					
					// The whole message, store link included, is form-encoded and appended to the
					// app's own URI scheme path.
					Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode("【戦国クイズ】"+countryMap.get("head_name").toString()+"家("+countryMap.get("country_name").toString()+")との同盟が成立しました！ https://play.google.com/store/apps/details?id=net.obdefen.myojiSamuraiDiagnostic ", "utf-8"));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					// Started with the same new-task flags as the other share buttons.
					startActivity(intent);	
				} catch (PackageManager.NameNotFoundException e) {
					// Shown only when the package probe fails. The title is empty, and the message
					// says the app is not installed.
					new AlertDialog.Builder(new ContextThemeWrapper(AroundAllianceActivity.this, R.style.MyDialogTheme))
					.setTitle("")
					.setMessage("LINEがインストールされていません")
					.setPositiveButton("OK",null)
					.show()
					.setCanceledOnTouchOutside(false);
				}
			}catch(Exception e){
				// The outer catch covers encoding and startActivity failures, which are printed
				// and otherwise ignored.
				e.printStackTrace();
			}
		}
	};

}
