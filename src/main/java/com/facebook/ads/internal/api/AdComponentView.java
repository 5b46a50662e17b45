/*
 * A FrameLayout that hands its layout params, measure, visibility, focus and window attach/detach
 * callbacks to an AdComponentViewApi once one is attached, and otherwise runs the normal
 * FrameLayout behaviour. The attached api receives a parent-api object whose methods call this
 * view's super implementations, so the delegate can still reach FrameLayout behaviour. Attaching
 * is skipped in fallback mode, which leaves the view acting as a plain FrameLayout.
 */
package com.facebook.ads.internal.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;

/**
 * AdComponentView is outer part of the wrapper used to prevent: loading of android heavy
 * dependences in static context and reference android heavy dependences from public api.
 * (see {@link AdComponentViewApiProvider} for inner part Api).
 * <p>
 * Every method by default do empty/default implementation in case if there is no
 * initialized inner api.
 */
@Keep
public abstract class AdComponentView extends FrameLayout {
  /**
   * Null until attachAdComponentViewApi stores an api; each override below checks it to choose
   * between delegating and calling super.
   */
  public AdComponentViewApi mAdComponentViewApi;

  /**
   * Each method calls AdComponentView.super, which bypasses this class's overrides, so a delegate
   * calling back through it reaches FrameLayout directly instead of looping into itself. It also
   * exposes setMeasuredDimension and addView, which this class does not override, so the delegate
   * can set the measured size and add children.
   */
  public final AdComponentViewParentApi mAdComponentViewParentApi =
      new AdComponentViewParentApi() {
        @Override
        public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
          AdComponentView.super.setLayoutParams(layoutParams);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          AdComponentView.super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public void setMeasuredDimension(int measuredWidth, int measuredHeight) {
          AdComponentView.super.setMeasuredDimension(measuredWidth, measuredHeight);
        }

        @Override
        public void onAttachedToWindow() {
          AdComponentView.super.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow() {
          AdComponentView.super.onDetachedFromWindow();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
          AdComponentView.super.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onVisibilityChanged(View changedView, int visibility) {
          AdComponentView.super.onVisibilityChanged(changedView, visibility);
        }

        @Override
        public void addView(View child, int index, ViewGroup.LayoutParams params) {
          AdComponentView.super.addView(child, index, params);
        }
      };

  public AdComponentView(Context context) {
    super(context);
  }

  public AdComponentView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AdComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public AdComponentView(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Attach Api to View
   */
  public void attachAdComponentViewApi(
      AdComponentViewApiProvider adComponentViewApiProvider) {
    // In fallback mode nothing is stored, so every override keeps taking its super branch.
    if (DynamicLoaderFactory.isFallbackMode()) {
      return;
    }
    // A second successful attach throws, so the view is bound to one api for its lifetime.
    if (mAdComponentViewApi != null) {
      throw new IllegalStateException("AdComponentViewApi can't" +
          " be attached more then once.");
    }
    // The api learns about this view and the parent api before the field is set, so any callbacks
    // during onAttachedToView still take the super path.
    adComponentViewApiProvider.getAdComponentViewApi().onAttachedToView(
        this,
        mAdComponentViewParentApi
    );
    // From here on, every override below delegates to this api.
    mAdComponentViewApi = adComponentViewApiProvider.getAdComponentViewApi();
  }

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
    if (mAdComponentViewApi != null) {
      mAdComponentViewApi.setLayoutParams(layoutParams);
    } else {
      super.setLayoutParams(layoutParams);
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (mAdComponentViewApi != null) {
      mAdComponentViewApi.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  @Override
  public void onVisibilityChanged(View changedView, int visibility) {
    if (mAdComponentViewApi != null) {
      mAdComponentViewApi.onVisibilityChanged(changedView, visibility);
    } else {
      super.onVisibilityChanged(changedView, visibility);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if (mAdComponentViewApi != null) {
      mAdComponentViewApi.onWindowFocusChanged(hasFocus);
    } else {
      super.onWindowFocusChanged(hasFocus);
    }
  }

  /**
   * The delegating branch does not call super directly, hence the lint suppression; the parent
   * api's onAttachedToWindow is the path to it.
   */
  @SuppressLint("MissingSuperCall")
  @Override
  public void onAttachedToWindow() {
    if (mAdComponentViewApi != null) {
      mAdComponentViewApi.onAttachedToWindow();
    } else {
      super.onAttachedToWindow();
    }
  }

  /**
   * As with attach, super is reached here only in the non-delegating branch or through the parent
   * api.
   */
  @SuppressLint("MissingSuperCall")
  @Override
  public void onDetachedFromWindow() {
    if (mAdComponentViewApi != null) {
      mAdComponentViewApi.onDetachedFromWindow();
    } else {
      super.onDetachedFromWindow();
    }
  }
}
