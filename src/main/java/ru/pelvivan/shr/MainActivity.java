/*
 * Runs the game's menu screen. After a 1.3-second delay, init inflates three screens (main, level
 * select, info) into a ViewFlipper and builds a shared grid of 50 level cells. The grid is
 * restyled for whichever of the four 50-level difficulty groups is selected. Per-level progress
 * lives in levelsData, a 200-entry int array serialized to private storage: 0 means closed, -1
 * means open, and any other value is a completion time shown as mm:ss. onResume loads or seeds
 * that array before the delayed init runs, which is why init can call updateTable, and
 * levelCompleted updates the same file from outside the activity.
 */
package ru.pelvivan.shr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Level button ids run 1..50, and their label, timer strip and timer text use ids offset by 1000,
 * 10000 and 100000, so one cell's views can be found from its button id.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	Button                 curButton;
	Button                 bt,bt0,bt1,bt2,bt3;
	ImageButton            btStart, btInfo;
	LayoutInflater         inflater;
	ViewFlipper            flipper;
	TableRow.LayoutParams  params, fparams, bparams, tparams, lparams;
	TextView               tv,lnum, ltime;
	ImageView              lic;
	SharedPreferences      mSettings;
	
	/**
	 * Index of the selected difficulty group, 0..3; level index = diffFactor*50 + button id - 1.
	 */
	int                    diffFactor;
	int                    cellSize;
	int                    padding;
	int                    buttonSize;
	int                    fbuttonSize;
	int[]                  levelsData;
	/**
	 * Set by the ad listener callbacks and reset in onCreate.
	 */
	static boolean         adReceived;
	Typeface               tf;
	/**
	 * One of the ACT_ constants, kept in step with the flipper child shown; onBackPressed reads
	 * it.
	 */
	int                    curActivity;
	int                    error;
	/**
	 * Stays false until the delayed init has built the views, so onResume skips updateTable on the
	 * first resume.
	 */
	boolean                isInited;
	AdView                 adView;
	static final int       ACT_MAIN = 0;
	static final int       ACT_SELECT_LEVEL = 1;
	static final int       ACT_INFO = 2;
	static final int       MAX_LEVEL = 200;
	static final String    LEVELS_STATUSES = "gx.data";
	static final int       LEVELS_PER_DIFFICULTY = 50;
	static final int       STATE_OPEN = -1;
	static final int       STATE_CLOSED = 0;
	static final int       LEVEL_COUNT_WIDTH = 5;
	static final int       OPEN_AND_COMPLETED_LEVELS_TO_ASK_VOTE = 20;
	static final String    pref_vote = "pref_vote";
	static final String    URI_TRIAL_VERSION="market://details?id=ru.pelvivan.shr";
	static final int       SKIP_ALLOWED = 3;
	static final int       LL_ID_OFFSET = 10000;
	static final int       TX2_ID_OFFSET = 100000;
	static final int       TX_ID_OFFSET = 1000;
	
	
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.flip);
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        isInited = false;
        adReceived = false;
        // onResume runs during this delay, so levelsData is already loaded when init calls
        // updateTable.
        Thread myThread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    Thread.sleep(1300);
                } catch (InterruptedException e) {
                }
                MainActivity.this.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        MainActivity.this.init();
                    }
                });
            }
        });
        myThread.start();
    }

	/**
	 * The ad banner is moved into the bar of the main or select screen; for ACT_INFO it stays
	 * where it was.
	 */
	public void switchAct(int act) {
		flipper.setDisplayedChild(act);
		curActivity=act;
        if (act==ACT_MAIN)
           setAdView(R.id.blayout);
        else if (act==ACT_SELECT_LEVEL)
           setAdView(R.id.blayout2);
	}

    /**
     * Moves the red highlight from the previous group button to the tapped one, maps its id to
     * diffFactor and redraws the grid.
     */
    public void switchLevel(int id) {
       Button bt = (Button)findViewById(id);
       curButton.setTextColor(Color.rgb(0, 0, 0));
       bt.setTextColor(Color.rgb(255, 0, 0));
       curButton = bt;
      switch (id) {
        case R.id.l0: diffFactor=0; break;
        case R.id.l1: diffFactor=1; break;
        case R.id.l2: diffFactor=2; break;
        case R.id.l3: diffFactor=3; break;
      }
      updateTable();
	}
	
	public void init() {
        flipper = (ViewFlipper)findViewById(R.id.flipper);
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The add order makes child indexes 0, 1, 2 match ACT_MAIN, ACT_SELECT_LEVEL and ACT_INFO.
        flipper.addView(inflater.inflate(R.layout.main,null));
        flipper.addView(inflater.inflate(R.layout.selectlevel,null));
        flipper.addView(inflater.inflate(R.layout.info,null));
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_out));
        loadAd();
        setAdView(R.id.blayout);
		tf = Typeface.createFromAsset(getAssets(),"fonts/teslic.ttf"); 
		String versionName = "";
		try {
			versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// buttons
		bt0 = (Button)findViewById(R.id.l0); // select level
		bt0.setTypeface(tf,Typeface.BOLD);
		bt0.setTextColor(Color.rgb(255, 0, 0));
		bt0.setOnClickListener(this);
		TextView tvt = (TextView)findViewById(R.id.title);
		tvt.setTypeface(tf,Typeface.BOLD);
		TextView tvt1 = (TextView)findViewById(R.id.copyright);
		tvt1.setTypeface(tf,Typeface.BOLD);
		tvt1.setText(getResources().getString(R.string.version)+" "+versionName);
		curButton = bt0;
		
		bt1 = (Button)findViewById(R.id.l1); // select level
		bt1.setTypeface(tf,Typeface.BOLD); 
		bt1.setOnClickListener(this);
		
		bt2 = (Button)findViewById(R.id.l2); // select level
		bt2.setTypeface(tf,Typeface.BOLD); 
		bt2.setOnClickListener(this);
		
		bt3 = (Button)findViewById(R.id.l3); // select level
		bt3.setTypeface(tf,Typeface.BOLD); 
		bt3.setOnClickListener(this);
		diffFactor = 0;
		// Order matters: sizes feed the layout params, the params are used while the table is
		// built, and updateTable looks up the views initTable created.
		calcCellSize();
	    initParams();
	    initTable();
	    updateTable();
	    initButtons();
        curActivity=ACT_MAIN;
        TextView ltv = (TextView)findViewById(R.id.loading);
        FrameLayout main;
        main = (FrameLayout)ltv.getParent();
        // The loading label is removed only after every view is built.
        main.removeView(ltv);
        isInited = true;
	}
	
	public void initParams()	{
		params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT,17.0f);
		params.gravity = Gravity.CENTER_HORIZONTAL|  Gravity.CENTER_VERTICAL; 
		
		// fparams sizes each grid cell; bparams, tparams and lparams size the button, its number
		// and the shorter timer strip at the top of the cell.
		fparams= new TableRow.LayoutParams(cellSize,cellSize,17.0f);
		fparams.gravity = Gravity.CENTER_HORIZONTAL|  Gravity.CENTER_VERTICAL; 

		bparams= new TableRow.LayoutParams(buttonSize,buttonSize,17.0f);
		bparams.gravity = Gravity.CENTER_HORIZONTAL|  Gravity.CENTER_VERTICAL; 
		
		tparams= new TableRow.LayoutParams(buttonSize,buttonSize,17.0f);
		tparams.gravity = Gravity.CENTER_HORIZONTAL|  Gravity.CENTER_VERTICAL; 

		lparams= new TableRow.LayoutParams(buttonSize,buttonSize/3,48);
		lparams.gravity = Gravity.TOP;
	}
	
	/**
	 * Worked example: a screen 720 px wide with density 2 gives cellSize 144 and padding 18.
	 * buttonSize becomes 128, but 128+36 ≥ 144 clamps it to 108, and fbuttonSize is 54.
	 */
	public void calcCellSize()	{
	    Display display = getWindowManager().getDefaultDisplay();
	    DisplayMetrics  outMetrics = new DisplayMetrics ();
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    float density = dm.density;
	    display.getMetrics(outMetrics);     
	    int sw = outMetrics.widthPixels;
	    cellSize = sw/LEVEL_COUNT_WIDTH;
	    padding = cellSize/8;
	    buttonSize = 64;
	    buttonSize = (int)(buttonSize * density);
	    if (buttonSize+(padding*2)>=cellSize) buttonSize = cellSize - padding*2;
	    // Clamped after buttonSize is computed so the integer cast below is never 0 and cannot
	    // divide by zero.
	    if (density<1) density=1;
	    fbuttonSize = buttonSize/(int)density;
	}
	
	
	/**
	 * Restyles the same 50 cells for the current group: closed hides the number and timer, open
	 * shows only the number, completed shows both with the stored time.
	 */
	public void updateTable() {
	  int i,state,resId;
	  TextView txv;
	  for (i=0;i<LEVELS_PER_DIFFICULTY;i++) {
	   state = levelsData[diffFactor*LEVELS_PER_DIFFICULTY+i];
	   resId = getLevelBgRes(diffFactor*LEVELS_PER_DIFFICULTY+i,state);
	   ImageButton ib = (ImageButton)findViewById(i+1);
	   ib.setBackgroundResource(resId);
   	   ib.setVisibility(View.VISIBLE);
   	   txv = (TextView)findViewById(i+1+TX_ID_OFFSET);
   	   LinearLayout ll = (LinearLayout)findViewById(i+1+LL_ID_OFFSET);
   	   if ( state == STATE_CLOSED) { // closed
   		   txv.setVisibility(View.GONE);
   		   ll.setVisibility(View.GONE);
   	   }
   	   else { // opened/completed
   		   if (state==STATE_OPEN) { // opened
   			   ll.setVisibility(View.GONE);
   		   }
   		   else {
   			   ll.setVisibility(View.VISIBLE);
   			 TextView tx2v = (TextView)findViewById(i+1+TX2_ID_OFFSET);
   			 tx2v.setText(getTimerValue(state));
   		   }
     	   txv.setVisibility(View.VISIBLE);
   	   }
	 }
	}
	/**
	 * Builds 50/5 = 10 rows of 5 cells, each a FrameLayout stacking an ImageButton, its number
	 * label and a timer strip. counter numbers them 1..50.
	 */
	public void initTable() {
	int i,j,counter;
	TableLayout tl = (TableLayout)findViewById(R.id.tablex);
	counter=1;
   for (i=0;i<LEVELS_PER_DIFFICULTY/LEVEL_COUNT_WIDTH;i++) { 
    TableRow tableRow = new TableRow(this);
    tableRow.setLayoutParams(params);
    tableRow.setGravity(Gravity.CENTER);
    for (j=0; j<LEVEL_COUNT_WIDTH; j++) { 
	   FrameLayout fl = new FrameLayout(this);
	   fl.setLayoutParams(fparams);
	   fl.setPadding(padding,padding,padding,padding);
	   ImageButton ib = new ImageButton(this);
	   ib.setLayoutParams(tparams);
	   ib.setOnClickListener(this);
	   ib.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	   ib.setId(counter);
	   
	   TextView tv = new TextView(this);
	   tv.setText(""+counter);
	   tv.setLayoutParams(bparams);
	   tv.setTextColor(Color.rgb(0, 0, 0));
	   // With fbuttonSize 54 this gives text size 21; the timer text below gets 54/5 = 10.
	   tv.setTextSize((int)(fbuttonSize/2.5f));
	   tv.setTypeface(tf);
	   tv.setId(counter+TX_ID_OFFSET);
	   tv.setGravity(Gravity.CENTER);
	   
	   LinearLayout ll = new LinearLayout(this);
	   ll.setLayoutParams(lparams);
	   ll.setId(counter+LL_ID_OFFSET);
	   ll.setBackgroundResource(R.drawable.ltimer);
	   ll.setGravity(Gravity.CENTER);
	   
	   TextView tv2 = new TextView(this);
	   tv2.setTextColor(Color.rgb(0, 0, 0));
	   tv2.setGravity(Gravity.CENTER);
	   tv2.setTypeface(tf,Typeface.BOLD);
	   tv2.setTextSize(fbuttonSize/5);
	   tv2.setId(counter+TX2_ID_OFFSET);
	   
	   ll.addView(tv2);
	   fl.addView(ib);
	   fl.addView(tv);
	   fl.addView(ll);
	   tableRow.addView(fl);
	   counter++;
    }
    tl.addView(tableRow);
   }
	}

	@Override
	public void onBackPressed() {
	  // Any non-main screen returns to the main one instead of leaving.
	  if (curActivity!=ACT_MAIN) 
	    switchAct(ACT_MAIN);
	  else {
	   // Counts open or completed levels across all 200; from 20 upward, the rating prompt is
	   // considered.
	   int cnt = 0;
	   for (int i=0;i<MAX_LEVEL;i++)
	     if (levelsData[i]!=STATE_CLOSED) cnt++;
	   if (cnt<OPEN_AND_COMPLETED_LEVELS_TO_ASK_VOTE)
			super.onBackPressed();
	   else {
			final boolean vote =  mSettings.getBoolean(pref_vote, false);
			if (vote)
				super.onBackPressed();
			else {
				// The flag is saved before the dialog appears, so the prompt is shown at most once
				// even if it is dismissed.
				SharedPreferences.Editor et = mSettings.edit();
				et.putBoolean(pref_vote, true);
				et.commit();
				 AlertDialog.Builder ad = new AlertDialog.Builder(this);
				  ad.setTitle(R.string.vote_title);
				  ad.setMessage(R.string.vote_text);
				  ad.setPositiveButton(R.string.vote, new DialogInterface.OnClickListener() { 
				  public void onClick(DialogInterface dialog, int arg1) {
				    dialog.cancel();
				    // Both buttons finish the activity; the positive one also opens the store page
				    // URI.
				    finish();
				    Intent intent = new Intent(Intent.ACTION_VIEW);
				    intent.setData(Uri.parse(URI_TRIAL_VERSION));
	                startActivity(intent);      
				  }
				  });
				  ad.setNegativeButton(R.string.novote, new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int arg1) {
						    dialog.cancel();
						    finish();
						  }
						  });

				  ad.show();
			}
	   }
	  }
	}
	
    /**
     * Splits ticks into minutes and seconds padded to two digits, e.g. 125 gives "02:05". Anything
     * from 3600 upward is shown as "59:59".
     */
    public static String getTimerValue(int ticks) {
	   int m,s;
	   String mstr,sstr;
	   m = ticks/60;
	   s = ticks%60;
	   mstr = ""+m;
	   if (m<=9)
		   mstr="0"+m;
	   sstr = ""+s;
	   if (s<=9)
		   sstr="0"+s;
	   if (m>=60) {
		   mstr="59";
		   sstr="59";
	   }
	   return mstr+":"+sstr;
   }
	
	public void initButtons() {
		btInfo = (ImageButton)findViewById(R.id.info);
		btInfo.setBackgroundResource(R.drawable.btinfo);
		btInfo.setOnClickListener(this);
		btStart = (ImageButton)findViewById(R.id.start);
		btStart.setOnClickListener(this);
		btStart.setBackgroundResource(R.drawable.btst0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (adView!=null)
		   adView.pause();
	}
	
	/**
	 * A missing or unreadable progress file yields null and is treated as a first run.
	 */
	@Override
	public void onResume() {
		super.onResume();
		levelsData = getCompletedLevels(this);
		if (levelsData==null) {
		 levelsData = new int[MAX_LEVEL];
		 for (int i=0;i<MAX_LEVEL;i++) levelsData[i] =STATE_CLOSED;
		  // Opens the first three levels of groups 0, 1 and 2 (indices 0-2, 50-52, 100-102); group
		  // 3 stays closed.
		  for (int j=0; j<SKIP_ALLOWED; j++)
		      for (int i=0;i<SKIP_ALLOWED;i++) levelsData[j*LEVELS_PER_DIFFICULTY+i] =STATE_OPEN;
		  saveLevelsStatuses(this,levelsData);
		}
		if (adView!=null)
			adView.resume();
		if (isInited) {
			updateTable();
		}
	}
	
	@Override
	public void onDestroy() {
		if (adView!=null)
		   adView.destroy();
		 super.onDestroy();
	}
	
	/**
	 * id is the absolute level index, so id/50 picks the group's background; closed levels get the
	 * locked image whatever their group.
	 */
	public int getLevelBgRes(int id, int state) {
		int  num = id/LEVELS_PER_DIFFICULTY;
		int	 i;		
		if (state==STATE_CLOSED)
		    i= R.drawable.lbglocked;
		else {
		 switch (num) {
		 case 0: i = R.drawable.lbg; break;
		 case 1: i = R.drawable.lbg1; break;
		 case 2: i = R.drawable.lbg2; break;
		 case 3: i = R.drawable.lbg3; break;
		 default: i=0;
		 }
		}
	  return i;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int act=0;     
		switch (id) {
		// Group buttons switch difficulty at once, without the delayed handling below.
		case R.id.l0: case R.id.l1: case R.id.l2: case R.id.l3: 
			switchLevel(id); 
			return;
		case R.id.info :  btInfo.setBackgroundResource(R.drawable.infoon); act=ACT_INFO;   break;
		case R.id.start: btStart.setBackgroundResource(R.drawable.btst1); act = ACT_SELECT_LEVEL; break;
		default: 
		  // Ids up to 200 are treated as level buttons, so the menu buttons' ids are expected to
		  // be larger. Example: diffFactor 2 and button 7 give index 106.
		  if (id<MAX_LEVEL+1) {
		   int off = id-1+diffFactor*LEVELS_PER_DIFFICULTY;
		   int state = levelsData[off];
		   // Closed levels ignore taps.
		   if (state==STATE_CLOSED)
			   return;
		   ((ImageButton)v).setBackgroundResource(R.drawable.lbgon);
		  } 
		}
				final int i = act;
		    	Handler handler = new Handler();
    			// The 200 ms delay keeps the pressed image visible before the level starts or the
    			// screen flips.
    			handler.postDelayed(new Runnable() {
        		      @Override
        		      public void run() {
  				       if (id<MAX_LEVEL+1) {
  				        ImageButton ib = (ImageButton)findViewById(id);
  					    // The background is restored to the open image for when the player comes
  					    // back.
  					    ib.setBackgroundResource(getLevelBgRes(id-1+diffFactor*LEVELS_PER_DIFFICULTY,STATE_OPEN));
  				        Intent intent = new Intent(MainActivity.this, Game.class);
					    // The level extra is 1-based: button 7 in group 2 sends 107.
					    intent.putExtra("level", id+diffFactor*LEVELS_PER_DIFFICULTY);
					    intent.putExtra("newgame", false); 
	                    startActivity(intent);
    			       }
    			      else {
   				       btStart.setBackgroundResource(R.drawable.btst0);
   				       btInfo.setBackgroundResource(R.drawable.btinfo);
   				       switchAct(i);
    			      }
        		      }
			       }, 200);
		
	}

	/**
	 * Returns the stored array, or null when the file is absent or cannot be read.
	 */
	public static int[] getCompletedLevels(Context ctx) {
	    int[] l;
		try (FileInputStream fis =  ctx.openFileInput(LEVELS_STATUSES);
          ObjectInputStream ois  = new ObjectInputStream(fis)) {
          l = (int[]) ois.readObject();
		} catch ( IOException | ClassNotFoundException e) {
		  return null;	
		} 
		return l;
	}
	
   /**
    * Rewrites the whole file; write errors are ignored, so progress may silently not be saved.
    */
   static void saveLevelsStatuses(Context ctx, int data[]) {
		try {
		  FileOutputStream fos = ctx.openFileOutput(LEVELS_STATUSES, Context.MODE_PRIVATE);
		  ObjectOutputStream os = new ObjectOutputStream(fos);
		  os.writeObject(data);
		  os.close();
		  fos.close();
		} catch(IOException e) {}
	}
   
   /**
    * levelId is 1-based, as sent to the game screen; the method does nothing without a saved file.
    */
   static void levelCompleted(Context ctx, int levelId, int time) {
	    int[] data;
        if ((data = getCompletedLevels(ctx))==null) return;
        if (levelId>MAX_LEVEL) return;
        // Group of the level, e.g. level 107 gives (106)/50 = 2.
        int type = (levelId-1)/LEVELS_PER_DIFFICULTY;
        --levelId;
        // The first completion stores the time and opens the next closed level in the same group.
        // The scan starts at this level, whose entry now holds the time.
        if (data[levelId]==STATE_OPEN) {
        	data[levelId] = time;
        	// open the next locked level of the same difficulty
        	for (int k=levelId;k<(type+1)*LEVELS_PER_DIFFICULTY;k++) {
        		if (data[k]==STATE_CLOSED) {
        			data[k] = STATE_OPEN;
        		    break;
        	        }
        	}
        	
        	// the last difficulty opens once all levels before it are completed
        	if ( data[150] == STATE_CLOSED) {
        		boolean state=false;
        		for (int k=0;k<150;k++) {
        			if (data[k]==STATE_CLOSED || data[k]==STATE_OPEN) state=true;
        		}
            	if (!state) {
        		  for (int k=0;k<SKIP_ALLOWED;k++) 
        			 data[k+150]= STATE_OPEN;
        		}
        	}
        	
        }
        else { 
        	// On a replay, only a lower time is stored; otherwise the method returns without
        	// writing the file.
        	if (time<data[levelId]) 
        		data[levelId] = time;
        	else return; 
        }
        saveLevelsStatuses(ctx,data);
	}
   /**
    * Builds the banner once; it stays hidden until an ad loads, and onAdLoaded then makes it
    * visible.
    */
   public void loadAd() {
	   if (adView==null) {
	      adView = new AdView(this);
	      adView.setAdSize(AdSize.BANNER);
          adView.setAdUnitId("YOUR_AD_UNIT_ID");
          AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("YOUR_TEST_DEVICE_ID").build();

		  adView.setAdListener(new AdListener() {
		        public void onAdClosed() {
		        }
		        @Override
		        public void onAdFailedToLoad(int errorCode) {
		            adReceived = false;
		        }
		        @Override
		        public void onAdLoaded() {
		            adReceived = true;
		            adView.setVisibility(View.VISIBLE);
		        }
		    });
		  adView.loadAd(adRequest);
		  adView.setVisibility(View.GONE);
	   }
   }
   /**
    * A view can have only one parent, so the banner is detached from its current layout before it
    * is added to the target one.
    */
   public void setAdView(int id) {
	   if (adView!=null) {
		   LinearLayout parent;
		   LinearLayout ll = (LinearLayout)findViewById(id);
		   parent = ((LinearLayout)adView.getParent());
		   if (parent!=null)
		     parent.removeView(adView);
		   ll.addView(adView);
	   }
   }

}
