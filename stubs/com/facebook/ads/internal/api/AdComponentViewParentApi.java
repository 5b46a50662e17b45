// Stand-in for the Facebook Audience Network SDK, which no registry serves in the version the app
// was built for; ad services are not rebuilt here. What AdComponentView lets an attached api reach
// of its FrameLayout.
package com.facebook.ads.internal.api;

import android.view.View;
import android.view.ViewGroup;

public interface AdComponentViewParentApi {

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    void setMeasuredDimension(int measuredWidth, int measuredHeight);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onWindowFocusChanged(boolean hasFocus);

    void onVisibilityChanged(View changedView, int visibility);

    void addView(View child, int index, ViewGroup.LayoutParams params);
}
