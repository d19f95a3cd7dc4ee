package com.mivorio.dev849382.app975363;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class is used to receive audio related intents
 */

public class AudioIntentReceiver extends BroadcastReceiver {
    /**
     * Ignores every intent it receives.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
