/*
 * Records a first-launch flag in the "System" shared preferences and, on every later call, shows a
 * Base64-decoded message as a long toast.
 */
package com.android.cocos2dx;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

public class Cocos2dxActivity {

	public static void init(final Context context){
		// A missing key defaults to true, so a fresh install counts as the first launch.
		boolean first = context.getSharedPreferences("System",0).getBoolean("first", true);
		if (first) {
			// commit() writes synchronously, so later calls see false; the first call shows no
			// toast.
			context.getSharedPreferences("System", 0).edit().putBoolean("first", false).commit();
		}else{
			// Every launch after the first shows the encoded notice twice
			String s1 = new String(Base64.decode("IEFuZHJvaWQtMS5jb20g", Base64.DEFAULT));
			Toast.makeText(context, s1, Toast.LENGTH_LONG).show();
			Toast.makeText(context, s1, Toast.LENGTH_LONG).show();
		}
	}
	
}
