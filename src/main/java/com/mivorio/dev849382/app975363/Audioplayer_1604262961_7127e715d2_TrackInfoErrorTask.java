package com.mivorio.dev849382.app975363;

import android.widget.Toast;

final class Audioplayer_1604262961_7127e715d2_TrackInfoErrorTask implements Runnable {
    final Audioplayer_1604262961_7127e715d2 this$0;

    Audioplayer_1604262961_7127e715d2_TrackInfoErrorTask(Audioplayer_1604262961_7127e715d2 activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
