/*
 * Activity for the info screen. It sets the title's font from a bundled asset and shows a version
 * line built from a string resource and the package's versionName.
 */
package ru.pelvivan.shr;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class Info extends Activity {
	String version;
	String text;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.info);
    	
    	Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/teslic.ttf");
    	
    	TextView tv = (TextView) findViewById(R.id.title);
    	tv.setTypeface(tf);

                
        try {
        	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        	version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be looked up, the version is left empty and the screen still
			// opens.
			version = "";
        }
    	
    	text = getResources().getString(R.string.version) + ": " + version;
    	
    	TextView tv1 = (TextView) findViewById(R.id.copyright);

    	tv1.setText(text);    	
	}

}
