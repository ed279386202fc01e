/*
 * Builds a broadcast receiver that reads each battery intent it receives, derives a whole-number
 * charge percentage and a status label, and writes them into a progress bar and two text views
 * found inside the layout passed to getBatteryInformation. The receiver is kept in a static field,
 * and the latest status and health labels stay in instance fields.
 */
package org.pridefen.red;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ClsBatteryInfo {
	
	/**
	 * Overwritten on every broadcast; both stay empty until the first one arrives.
	 */
	public String mStatus="",mHealth="";
	public static BroadcastReceiver battery_receiver;
	
	public void getBatteryInformation(final RelativeLayout relBattery){
		battery_receiver = new BroadcastReceiver() {

        	@Override
			public void onReceive(Context context, Intent intent) 
			{
			    int present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false) ? 1 : 0;
			    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			    int scaleLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			    int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
			    int batteryPercentage = -1;
			    // The percentage stays -1 unless a battery is present, the level is known and the
			    // scale is positive, which also keeps the division from dividing by zero.
			    if((present==1) && (level>=0) && (scaleLevel > 0))
			    {
			    	// Integer division truncates: level 45 on a scale of 50 gives 4500/50 = 90,
			    	// while 1 of 3 gives 33.
			    	batteryPercentage = (level * 100)/scaleLevel;
			    }
			    mStatus = getBatteryStatus(status);
			    mHealth = getHealthString(health);
			    ProgressBar pgbBatteryLevel = (ProgressBar) relBattery.findViewById(R.id.pgbBatteryLevel);
				pgbBatteryLevel.setProgress(batteryPercentage);
				
				TextView txtBatLPercentage = (TextView) relBattery.findViewById(R.id.txtBatLPercentage);
				txtBatLPercentage.setText(batteryPercentage+"%");
				
				TextView txtChargeStatus = (TextView) relBattery.findViewById(R.id.txtChargeStatus);
				txtChargeStatus.setText("Battery Status: "+ mStatus);
			}
		};
	}

	private String getBatteryStatus(int nBatteryStatus)
	{
		String sBatteryStatus = "Unknown";
		switch(nBatteryStatus){
	    case BatteryManager.BATTERY_STATUS_CHARGING:
	    	sBatteryStatus = "Charging";
	        break;
	    case BatteryManager.BATTERY_STATUS_FULL:
	    	sBatteryStatus = "Fully Charged";
	        break;
	    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
	    	sBatteryStatus = "Not Charging";
	        break;
		}
		return sBatteryStatus;
	}
	/**
	 * Only dead and good health have names; every other code falls to Unknown.
	 */
	private String getHealthString(int nHealth){
	   switch(nHealth){
	    case BatteryManager.BATTERY_HEALTH_DEAD:
	    	return "Dead";
	    case BatteryManager.BATTERY_HEALTH_GOOD:
	    	return "Good";
	    default:
	    	return "Unknown";
	    }
	}
}
