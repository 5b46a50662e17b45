// Stand-in for ExoPlayerFactory, which the served ExoPlayer 2.14.2 no longer has: it hands on to
// SimpleExoPlayer.Builder.
package com.google.android.exoplayer2;

import android.content.Context;

public class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
