/*
 * Acts on messages by msg.what: 0 passes arg1 and arg2 to MusicPlayer.play, 1 gives adView a
 * bottom margin of adHeight, and 2 sets that margin back to 0. Other values are ignored, and
 * handling runs on the thread of the handler's looper.
 */
package com.sellevia.pokerswap;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

final class UiHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                MusicPlayer.play(msg.arg1, msg.arg2);
                break;
            case 1:
                // The cast requires adView to sit in a RelativeLayout, and setLayoutParams is
                // called again so the changed margin takes effect.
                RelativeLayout.LayoutParams lifted = (RelativeLayout.LayoutParams) AndroidPokerSwap.adView.getLayoutParams();
                lifted.setMargins(0, 0, 0, AndroidPokerSwap.adHeight);
                AndroidPokerSwap.adView.setLayoutParams(lifted);
                break;
            case 2:
                RelativeLayout.LayoutParams dropped = (RelativeLayout.LayoutParams) AndroidPokerSwap.adView.getLayoutParams();
                dropped.setMargins(0, 0, 0, 0);
                AndroidPokerSwap.adView.setLayoutParams(dropped);
                break;
        }
    }
}
