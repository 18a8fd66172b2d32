/*
 * Decides whether an on-screen menu button is needed and shows a one-time hint popup next to it.
 * needsOnscreenMenuButton is true when the device has no permanent menu key or a setting forces
 * the button. showHint waits for the anchor's global layout, then places a PopupWindow relative to
 * the anchor's window location. Any touch on the popup dismisses it, and dismissal stores
 * NEWMENU_HINT_SHOWN so later showHint calls do nothing. dismissHint closes a popup that is still
 * open.
 */
package com.onegravity.sudoku.game;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;

@TargetApi(11)
public final class MenuHintPresenter {

    static boolean needsOnscreenMenuButton() {
        return !hasPermanentMenuKey() || SettingsStore.getBoolean(Setting.ONSCREEN_MENUBUTTON);
    }

    public static boolean hasPermanentMenuKey() {
        // Chromium devices and API levels below 11 report no key. API 11 to 13 also return false,
        // so ViewConfiguration is asked only from Ice Cream Sandwich on.
        if (AppInfo.isChromiumDevice() || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        } else {
            ViewConfiguration config = ViewConfiguration.get(SudokuApplication.getAppContext());
            return config.hasPermanentMenuKey();
        }
    }

    private PopupWindow hintPopup;

    /**
     * Shows the new menu hint in a PopupWindow next to the anchor once the anchor has been laid out.
     */
    final void showHint(final Activity activity, final View anchor) {
        final boolean hintShown = SettingsStore.getBoolean(Setting.NEWMENU_HINT_SHOWN);
        // The hint is shown only when the button is needed, the hint was never dismissed before,
        // and no popup of this presenter is currently showing.
        if (needsOnscreenMenuButton() && !hintShown && (hintPopup == null || !hintPopup.isShowing())) {
            // The popup waits for layout because the anchor's window location and height are only
            // meaningful after layout.
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("InflateParams")
                @Override
                public void onGlobalLayout() {
                    LayoutInflater layoutInflater = activity.getLayoutInflater();
                    View layout = layoutInflater.inflate(R.layout.newmenu_overlay, null);

                    // position the hint relative to the anchor's location in the window
                    float scale = AppUtils.getDisplayMetrics().density;
                    int[] location = new int[2];
                    anchor.getLocationInWindow(location);
                    // The offsets are in dp and scaled by density. With density 2 and the anchor
                    // at x 700, posX is 700 - 420 - 20 = 260.
                    int posX = Math.round((location[0] - 210 * scale) - 10 * scale);
                    Math.round(anchor.getHeight() / 2f);
                    int posY = Math.round(location[1] - 185 * scale - 10 * scale + anchor.getHeight());

                    hintPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    hintPopup.setTouchable(true);
                    hintPopup.setOutsideTouchable(true);
                    // Not focusable, so the activity keeps key focus; touches outside are still
                    // delivered.
                    hintPopup.setFocusable(false);

                    Drawable drawable = activity.getResources().getDrawable(R.drawable.newmenu_overlay_bg);
                    hintPopup.setBackgroundDrawable(drawable);
                    // The interceptor consumes every touch on the popup and closes it. Exceptions
                    // from dismiss are swallowed.
                    hintPopup.setTouchInterceptor(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(final View v, final MotionEvent event) {
                            try {
                                hintPopup.dismiss();
                            } catch (Exception e) {
                                // ignore
                            }
                            return true;
                        }
                    });
                    // The flag is written only on dismissal, so a popup that is never dismissed
                    // leaves the hint eligible to show again.
                    hintPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // remember that we showed the hint
                            SettingsStore.setBoolean(Setting.NEWMENU_HINT_SHOWN, true, true);
                        }
                    });

                    // Coordinates are window-relative. The listener then removes itself, so each
                    // showHint call places at most one popup.
                    hintPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, posX, posY);
                    // remove the OnGlobalLayoutListener so that we don't get called repeatedly
                    anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Does nothing when no popup exists or it is already closed.
     */
    final void dismissHint() {
        if (hintPopup != null && hintPopup.isShowing()) {
            try {
                hintPopup.dismiss();
            } catch (Exception e) {
                // well, we tried
            }
        }
    }
}
