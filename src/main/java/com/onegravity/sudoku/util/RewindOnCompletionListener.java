/*
 * Rewinds a finished MediaPlayer to the start so the shared click sound can play again. State
 * errors from seekTo are logged, not thrown.
 */
package com.onegravity.sudoku.util;

import android.media.MediaPlayer;

import com.soltevik.bitset.Logger;

final class RewindOnCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // rewind so the sound can be played again
        if (mp != null) {
            try {
                mp.seekTo(0);
            } catch (IllegalStateException e) {
                Logger.error(AppUtils.TAG, e.getMessage(), e);
            }
        }
    }

}
