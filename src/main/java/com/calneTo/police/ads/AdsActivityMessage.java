package com.calneTo.police.ads;

import android.app.Activity;

/**
 * Stand-in for the ad service's base screen of the ringtone list. The ad service is not
 * rebuilt here: this is a plain Activity.
 * */
public class AdsActivityMessage extends Activity {
}
