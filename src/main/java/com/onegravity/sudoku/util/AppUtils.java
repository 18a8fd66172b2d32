/*
 * Static helpers for the app's activities. They choose fullscreen or immersive display, apply the
 * theme and orientation, drive the ad view lifecycle, inflate layouts with one retry when memory
 * is short, and tear view trees down. They also check a puzzle with the solver and report the
 * result in a toast, and provide small I/O and serialization utilities. enableFullscreen,
 * hideSystemUi, isSystemUiHidden and isImmersive share decorView, immersiveMode and
 * systemUiHidePending. initActivity fills clickPlayer and vibrator for playClick and vibrate.
 * applyTheme records the theme in the intent that restartIfThemeChanged later compares against.
 */
package com.onegravity.sudoku.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.onegravity.sudoku.SudokuApplication;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.soltevik.engine.game.CheckMode;
import com.soltevik.engine.game.GameController;
import com.soltevik.app.model.Grid2;
import com.soltevik.bitset.Logger;
import com.soltevik.bitset.TextUtil;
import com.app.core.grid.Cell;
import com.app.core.grid.SudokuGame;
import com.app.core.grid.SudokuGrid;
import com.soltevik.app.hints.Solver;
import com.soltevik.app.hints.SolverStrategies;
import com.soltevik.app.step.BaseStep;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppUtils {

    /**
     * Reads the screen mode setting for the current orientation and returns whether fullscreen was
     * chosen. AUTOMATIC picks fullscreen when the usable height in dp, minus any banner, is at
     * most 490 in portrait or 300 in landscape. Example: a 480x800 px portrait screen at density
     * 1.5 is 533 dp tall; with no banner, 533 > 490, so it stays windowed. Because it calls
     * requestWindowFeature, Android requires it to run before the activity's content is set.
     */
    public static boolean applyScreenMode(Activity activity) {
        boolean showFullscreen = false;

        DisplayMetrics metrics = getDisplayMetrics();
        Resources res = activity.getResources();

        // check if we are in landscape or portrait
        boolean isPortrait = metrics.widthPixels < metrics.heightPixels;
        
        ScreenMode mode = (ScreenMode) SettingsStore.getEnum(isPortrait ? Setting.SCREENMODE_PORTRAIT : Setting.SCREENMODE_LANDSCAPE);
        switch (mode) {
        case FULLSCREEN:
            showFullscreen = true;
            break;

        case NOFULLSCREEN:
            showFullscreen = false;
            break;

        case AUTOMATIC:
            // height in dp
            float height = metrics.heightPixels / metrics.density;

            // height of an ad view (if any)
            float adHeight = (!AppInfo.isAdFree() && !AppInfo.shouldShowInterstitials()) ? res.getDimension(R.dimen.admob_ad_height) / metrics.density : 0;

            // view height
            height -= adHeight;

            // check if view height fits
            float FS_THRESHOLD_HEIGHT_PORTRAIT = 490;
            float FS_THRESHOLD_HEIGHT_LANDSCAPE = 300;
            boolean fitsPortrait = isPortrait && height <= FS_THRESHOLD_HEIGHT_PORTRAIT;
            boolean fitsLandscape = !isPortrait && height <= FS_THRESHOLD_HEIGHT_LANDSCAPE;
            showFullscreen = fitsPortrait || fitsLandscape;
            break;
        }

        // The title bar is removed in both cases; only the fullscreen case also hides the status
        // bar.
        if (showFullscreen) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            enableFullscreen(activity);
        } else {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        return showFullscreen;
    }

    @SuppressLint("NewApi")
    public static void enableFullscreen(final Activity activity) {
        // Reset first so isImmersive reports false unless the KitKat branch below completes.
        immersiveMode = false;
        Window window = activity.getWindow();

        boolean systemUiAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (systemUiAvailable) {
            // Immersive Mode: hide the system UI using the system UI flags
            decorView = window.getDecorView();
            hideSystemUi();
            immersiveMode = true;

            // hide the navigation bar again a while after it became visible
            final Handler handler = new Handler();
            final Runnable hideRunnable = new Runnable() {
                public void run() {
                    // getAndSet lets the delayed hide run only if no other hideSystemUi call has
                    // already cleared the pending flag in the meantime.
                    if (systemUiHidePending.getAndSet(false)) {
                        hideSystemUi();
                    }
                }
            };
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // The navigation bar counts as visible whenever the hide-navigation bit is
                    // clear in the new visibility.
                    boolean systemUiIsVisible = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
                    if (systemUiIsVisible) {
                        // The system bars are visible: hide them again after a delay
                        handler.removeCallbacks(hideRunnable);
                        systemUiHidePending.set(true);
                        handler.postDelayed(hideRunnable, 3000);
                    }
                }
            });
        }
        else {
            // Fullscreen
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        // Before Honeycomb, the force-not-fullscreen flag is cleared again after one second and
        // the root layout is re-laid out. R.id.root_layout must exist in the activity's layout by
        // then.
        if (!isHoneycombOrLater()) {
            //The below code runs after a second
            new Handler().postDelayed(new Runnable() {public void run() {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                // make sure there won't be a space at the top
                activity.findViewById(R.id.root_layout).requestLayout();
            }} ,1000);
        }
    }

    /**
     * Runs the per-activity setup: ActivityHelper preparation, an optional theme, and the
     * orientation stored in settings. It creates the click sound player once per process because
     * clickPlayer is static. If the player cannot be set up, clickPlayer stays null and playClick
     * does nothing. The vibrator is fetched again on every call.
     */
    public static void initActivity(Activity activity, boolean applyTheme) {
        ActivityHelper.prepare(activity);
        if (applyTheme) applyTheme(activity);

        // fix orientation as set in settings
        int orientation = ((Orientation) SettingsStore.getEnum(Setting.ORIENTATION)).value;
        // The requested orientation is set only when it differs, which avoids a redundant request.
        if (activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
        
        // init sound & vibration
        if (clickPlayer == null) {
            try {
                // The hardware volume keys then control the same music stream that the click sound
                // plays on.
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                clickPlayer = new MediaPlayer();
                clickPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The rewind listener returns the player to position 0 after each click, so the
                // next start plays from the beginning.
                clickPlayer.setOnCompletionListener(new RewindOnCompletionListener());
                AssetFileDescriptor afd = activity.getResources().openRawResourceFd(R.raw.click);
                clickPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor is closed once setDataSource has consumed it.
                afd.close();
                clickPlayer.setVolume(0.3f, 0.3f);
                clickPlayer.prepare();
            } catch (Exception e) {
                // Any failure during setup discards the half-built player.
                clickPlayer = null;
            }
        }
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Restart the given Activity if necessary
     * (if the theme has changed)
     * @return a boolean indicating whether a restart of the Activity happened
     */
    public static boolean restartIfThemeChanged(final Activity activity) {
        // restart activity if theme changed
        String oldTheme = activity.getIntent().getStringExtra(OLD_THEME);
        boolean restart = !SettingsStore.getString(Setting.LNF_THEME).equals(oldTheme);
        if (restart) {
            // The same intent is relaunched, so the new instance sees the same extras, including
            // the theme it will record again.
            activity.startActivity(activity.getIntent()); 
            playZoomTransition(activity);
            activity.finish();
        }
        return restart;
    }
    
    /**
     * Set the app theme.
     */
    public static void applyTheme(Activity activity) {
        // Any theme value other than "dark" selects the light style.
        activity.setTheme(isDarkTheme() ? R.style.Theme_Dark : R.style.Theme_Light);
        String theme = SettingsStore.getString(Setting.LNF_THEME);
        Intent intent = activity.getIntent();
        // Stores the theme in effect so restartIfThemeChanged can detect a later change in
        // settings.
        intent.putExtra(OLD_THEME, theme);
        activity.setIntent(intent);
    }

    public static boolean isDarkTheme() {
        return "dark".equals(SettingsStore.getString(Setting.LNF_THEME));
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
    
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    
    /**
     * Looks up the ad container by R.id.ad and passes it on. loadOrHideAd then finds the container
     * again by the same id, which View.findViewById matches on the view itself.
     */
    public static void updateAds(Activity activity, boolean reload) {
        ViewGroup adParent = (ViewGroup) activity.findViewById(R.id.ad);
        if (adParent != null) {
            loadOrHideAd(adParent, reload);
        }
    }
    /**
     * If the app is ad-free, the container is hidden. On reload, the container is hidden and
     * detached from its parent. Otherwise, the container is shown with the ad kept invisible until
     * it has loaded, and a new ad request is sent. A container without an ad view is hidden. Every
     * Throwable is logged rather than thrown.
     */
    public static void loadOrHideAd(ViewGroup parent, boolean reload) {
        try {
            ViewGroup adParent = (ViewGroup) parent.findViewById(R.id.ad);
            if (adParent != null) {
                if (!AppInfo.isAdFree()) {
                    if (reload) {
                        adParent.setVisibility(View.GONE);
                        ((ViewGroup)adParent.getParent()).removeView(adParent);
                    }
                    else {
                        final View adView = adParent.findViewById(R.id.theAdView);
                        if (adView == null) {
                            adParent.setVisibility(View.GONE);
                        }
                        else {
                            adParent.setVisibility(View.VISIBLE);
                            // INVISIBLE keeps the ad's layout space while nothing is drawn, and
                            // the listener makes it visible once content arrives.
                            adView.setVisibility(View.INVISIBLE);
                            AdView adView2 = (AdView)adView;
                            adView2.setAdListener(new AdListener() {@Override public void onAdLoaded() {adView.setVisibility(View.VISIBLE);} });
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adView2.loadAd(adRequest);
                        }
                    }
                }
                else {
                    adParent.setVisibility(View.GONE);
                }
            }
        } 
        catch (Throwable t) {
            Logger.error(TAG, t.getMessage(), t);
        }
    }

    public static void pauseAd(Activity activity) {
        ViewGroup adParent = (ViewGroup) activity.findViewById(R.id.ad);
        if (adParent != null) {
            pauseAdView(adParent);
        }
    }
    
    /**
     * Pauses the ad only when ads are enabled and the view really is an AdView. resumeAdView and
     * destroyAdView follow the same checks, and all three swallow any Throwable.
     */
    public static void pauseAdView(ViewGroup parent) {
        try {
            View adView = parent.findViewById(R.id.theAdView);
            if (!AppInfo.isAdFree() && adView != null && adView instanceof AdView) {
                ((AdView)adView).pause();
            }
        } 
        catch (Throwable t) {
            // do nothing
        }
    }
    
    public static void resumeAd(Activity activity) {
        ViewGroup adParent = (ViewGroup) activity.findViewById(R.id.ad);
        if (adParent != null) {
            resumeAdView(adParent);
        }
    }
    
    /**
     * Counterpart of pauseAdView for when the activity resumes.
     */
    public static void resumeAdView(ViewGroup parent) {
        try {
            View adView = parent.findViewById(R.id.theAdView);
            if (!AppInfo.isAdFree() && adView != null && adView instanceof AdView) {
                ((AdView)adView).resume();
            }
        }
        catch (Throwable t) {
            // do nothing
        }
    }
    
    public static void destroyAd(Activity activity) {
        ViewGroup adParent = (ViewGroup) activity.findViewById(R.id.ad);
        if (adParent != null) {
            destroyAdView(adParent);
        }
    }

    /**
     * Counterpart of pauseAdView for the final teardown; the AdView is not used after this.
     */
    public static void destroyAdView(ViewGroup parent) {
        try {
            View adView = parent.findViewById(R.id.theAdView);
            if (!AppInfo.isAdFree() && adView != null && adView instanceof AdView) {
                ((AdView)adView).destroy();
            }
        } 
        catch (Throwable t) {
            // do nothing
        }
    }
    
    public static boolean setContentViewOrFallback(Activity activity, int layoutId, int fallbackId) {
        return trySetContentView(activity, layoutId, fallbackId);
    }

    /**
     * Returns true when either the main layout or the fallback layout was set. The first failure
     * triggers a garbage collection before the fallback is tried. If the fallback fails too, a
     * fatal error dialog is shown and false is returned.
     */
    private static boolean trySetContentView(Activity activity, int layoutId, int fallbackId) {
        try {
            activity.setContentView(layoutId);
            return true;
        } 
        catch (Throwable error) {
            System.gc();
            try {
                activity.setContentView(fallbackId);
                return true;
            }
            catch (Throwable error2) {
                Logger.error(TAG, error2.getMessage(), error2);
                showFatalErrorDialog(error2, activity);
                return false;
            }
        }
    }

    /**
     * Inflates without attaching, so parent supplies only layout params. After one failure it runs
     * a garbage collection and retries the same layout. A second failure shows the fatal error
     * dialog and returns null, so callers must handle null.
     */
    public static View inflateLayout(Activity activity, int layoutId, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        try {
            return inflater.inflate(layoutId, parent, false);
        }
        catch (Throwable error) {
            System.gc();
            View v = null;
            try {
                v = inflater.inflate(layoutId, parent, false);
            } 
            catch (Throwable error2) {
                Logger.error(TAG, error2.getMessage(), error2);
                showFatalErrorDialog(error2, activity);
            }
            return v;
        }
    }

    /**
     * Destroys the ad view, then strips listeners and drawable callbacks from the root and every
     * descendant and empties each group. Finally it runs a garbage collection. The root is passed
     * with a null parent, so a WebView root is destroyed but not detached. Errors are logged.
     */
    public static void unbindDrawables(Activity activity, int rootId) {
        try {
            View v = activity.findViewById(rootId);
            if (v != null) {
                View adView = activity.findViewById(R.id.theAdView);
                if (adView != null && adView instanceof AdView) {
                    ((AdView)adView).destroy();
                }
                
                unbindView(null, v);
                if (v instanceof ViewGroup) {
                    unbindViews((ViewGroup) v);
                }
            }
            else {
                Logger.warn(TAG, "unbindDrawables(): root layout doesn't exist!");
            }
            System.gc();
        }
        catch (Throwable t) {
            Logger.error(TAG, t.getMessage(), t);
        }
    }
    
    /**
     * Walks depth first, clearing each child before descending into it. removeAllViews runs only
     * after the loop, so child indexes stay stable while iterating.
     */
    private static void unbindViews(ViewGroup vg) {
        int count = vg.getChildCount();
        for (int i = 0; i < count; ++i) {
            View v = vg.getChildAt(i);
            if (v != null) {
                unbindView(vg, v);
                if (v instanceof ViewGroup) {
                    unbindViews((ViewGroup) v);
                }
            }
        }
        try {
            vg.removeAllViews();
        } 
        catch (Throwable t) {
        }
    }

    @SuppressLint("NewApi")
    private static void unbindView(ViewGroup parent, View v) {
        v.setTag(null);
        try {
            v.setOnClickListener(null);
        } 
        catch (Throwable t) {}
        
        try {
            v.setOnCreateContextMenuListener(null);
        } 
        catch (Throwable t) {
        }

        try {
            v.setOnFocusChangeListener(null);
        } 
        catch (Throwable t) {
        }

        try {
            v.setOnKeyListener(null);
        } 
        catch (Throwable t) {
        }
        
        try {
            v.setOnLongClickListener(null);
        } 
        catch (Throwable t) {
        }

        try {
            v.setOnClickListener(null);
        } 
        catch (Throwable t) {
        }
        
        try {
            v.setOnTouchListener(null);
        } 
        catch (Throwable t) {
        }

        if (v instanceof CompoundButton) {
            try {
                ((CompoundButton)v).setOnCheckedChangeListener(null);
            } 
            catch (Throwable t) {
            }
        }
        
        if (v instanceof ViewGroup) {
            try {
                ((ViewGroup)v).setOnHierarchyChangeListener(null);
            } 
            catch (Throwable t) {
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                v.setOnDragListener(null);
            } 
            catch (Throwable t) {
            }
            
            try {
                v.setOnSystemUiVisibilityChangeListener(null);
            } 
            catch (Throwable t) {
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                try {
                    v.setOnGenericMotionListener(null);
                } 
                catch (Throwable t) {
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    v.setOnHoverListener(null);
                } 
                catch (Throwable t) {
                }
            }
        }

        // A drawable's callback refers to the view it draws into; clearing it breaks that link.
        Drawable d = v.getBackground();
        if (d != null) {
            d.setCallback(null);
        }

        if (v instanceof ImageView) {
            ImageView imageView = (ImageView) v;
            d = imageView.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
            // The image and background are both cleared after their callbacks are detached.
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        }

        if (v instanceof WebView) {
            if (parent != null) {
                parent.removeView(v);
            }
            ((WebView) v).removeAllViews();
            ((WebView) v).destroyDrawingCache();
            ((WebView) v).destroy();
        }
    }

    /**
     * Returns false in portrait in every case. In both orientations, the code path sets available
     * to the screen height in dp before the banner is subtracted. Example: 800x480 px landscape at
     * density 1.5 gives 320 dp; when ad-free, 320 < 340 gives false. With adOnSide, required is
     * 340 - 67.5 = 272.5, which gives true.
     */
    public static boolean canFitBanner(boolean adOnSide) {
        Context context = SudokuApplication.getAppContext();
        Resources res = context.getResources();

        DisplayMetrics metrics = getDisplayMetrics();
        float density = metrics.density;
        float width = metrics.widthPixels / density;
        float height = metrics.heightPixels / density;
        
        // check if we are in landscape or portrait
        boolean isPortrait = width < height;
        float available = (!isPortrait || !(width > height)) ? height : width;
        
        // how much space do we have?
        float adHeight = (!AppInfo.isAdFree() && !AppInfo.shouldShowInterstitials()) ? res.getDimension(R.dimen.admob_ad_height) / density : 0;
        available -= adHeight;

        float required = 340 - (adOnSide ? 45 * density : 0);
        
        return !isPortrait && available >= required;
    }

    /**
     * Reads the default display through the application context, so the width and height follow
     * the current rotation.
     */
    public static DisplayMetrics getDisplayMetrics() {
        WindowManager wm = (WindowManager) SudokuApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

    public static boolean isPortrait() {
        DisplayMetrics metrics = getDisplayMetrics();
        return metrics.widthPixels < metrics.heightPixels;
    }

    /**
     * Uses the method looked up reflectively in the static initializer. It does nothing when the
     * lookup failed or the call throws.
     */
    public static void playZoomTransition(Activity activity) {
        // activity transition (zooming)
        if (overridePendingTransitionMethod != null) {
            try {
                overridePendingTransitionMethod.invoke(activity, R.anim.zoom_enter, R.anim.zoom_exit);
            } 
            catch (Exception ex) {
                // simply don't do the override transition 
            }
        }
    }

    /**
     * Passes true, which asks the service to have its intent delivered again if the process is
     * killed mid-work. It does nothing when the method was not found.
     */
    public static void enableIntentRedelivery(IntentService service) {
        if (setIntentRedeliveryMethod != null) {
            try {
                setIntentRedeliveryMethod.invoke(service, true);
            } 
            catch (Exception ex) {
                // ignore
            }
        }
    }

    /**
     * When forceCheck is set or the check mode is INCORRECT, the player's values and candidates
     * are copied into a solver grid. A solution grid is added when the solution is known, then the
     * solver runs. A null step means success; otherwise the step's text is shown and the mode set
     * to INCORRECT. ILLOGICAL only tests grid validity. Other modes do nothing unless forced.
     */
    public static void showSolveResult(final Activity activity, SudokuGame game, GameController gameCtrl, boolean forceCheck) {
        CheckMode checkMode = gameCtrl.getState().getCheckMode();
        SudokuGrid grid = game.getGrid();
        if (forceCheck || checkMode == CheckMode.INCORRECT) {
            SudokuGrid sudokuGrid = game.getGrid();
            SudokuGame.Type variant = sudokuGrid.getVariant();
            Grid2 solverGrid = new Grid2(variant.getVariant(), variant.isJigsaw(), sudokuGrid.getBlockCodes());
            // Stays null when no solution is stored; copyCandidates returns at once for a null
            // destination.
            Grid2 solutionGrid = grid.isSolutionKnown() ? new Grid2(variant.getVariant(), variant.isJigsaw(), sudokuGrid.getBlockCodes()) : null;

            // copy/update the candidates
            copyCandidates(grid, solverGrid, false);
            copyCandidates(grid, solutionGrid, true);

            // Only the BEYOND_NIGHTMARE difficulty turns this on; a missing difficulty keeps it
            // false.
            boolean isBeyondNightmare = false;
            SudokuGame.Difficulty difficulty = game.getDifficulty(); 
            if (difficulty != null) {
                isBeyondNightmare = difficulty.equals(SudokuGame.Difficulty.BEYOND_NIGHTMARE);
            }
            
            // Solve the puzzle
            Solver solver = new Solver(new SolverStrategies(), solverGrid, isBeyondNightmare, solutionGrid);
            // The solver works on solverGrid, which holds copies of the grid's values and
            // candidates.
            BaseStep step = solver.solve();
            if (step == null) {
                showToast(activity, R.drawable.happy_smiley, activity.getString(R.string.toast_sudoku_correct));
            }
            else {
                showToast(activity, R.drawable.sad_smiley, step.toString());
                gameCtrl.setCheckMode(CheckMode.INCORRECT);
            }
        }
        else if (checkMode == CheckMode.ILLOGICAL) {
            boolean eligible = grid.isValid();
            String message;
            int image;
            if (eligible) {
                message = activity.getString(R.string.toast_sudoku_logical);
                image = R.drawable.happy_smiley;
            } 
            else {
                message = activity.getString(R.string.toast_sudoku_illogical);
                image = R.drawable.sad_smiley;
            }
            showToast(activity, image, message);
            // The ILLOGICAL mode is set again only when the grid was found invalid.
            if (!eligible) {
                gameCtrl.setCheckMode(checkMode);
            }
        }
    }

    /**
     * Shows a short custom toast at the bottom centre with an image and text. toast_layout_root
     * serves only as the parent for layout params. If inflation fails, no toast appears.
     */
    private static void showToast(Activity activity, int image, String text) {
        View layout = inflateLayout(activity, R.layout.toast, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        if (layout != null) {
            ImageView imageView = (ImageView) layout.findViewById(R.id.image);
            TextView textView = (TextView) layout.findViewById(R.id.text);
            imageView.setImageResource(image);
            textView.setText(text);
            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     * Copy candidates and values from the SudokuGrid to the Grid2.
     * 
     * @param sudokuGrid   source
     * @param grid2        destination
     * @param fromSolution copy the values from the sudokuGrid solution grid
     */
    public static void copyCandidates(SudokuGrid sudokuGrid, Grid2 grid2, boolean fromSolution) {
        // Both grids are needed; a null source or destination means there is nothing to copy.
        if (sudokuGrid == null || grid2 == null) {
            return;
        }

        // A solution copy is impossible without a stored solution, so the destination is left
        // untouched.
        if (fromSolution && !sudokuGrid.isSolutionKnown()) {
            return;
        }

        // The loop always covers 81 cells, whatever the variant.
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                Cell sudokuCell = sudokuGrid.cellAt(x, y);
                int value = fromSolution ? sudokuGrid.solutionValue(x, y) : sudokuCell.getValue();
                boolean isEmpty = fromSolution ? (value == 0) : sudokuCell.isEmpty();
                com.soltevik.app.model.Cell cell2 = grid2.getCell(x, y);
                // The given flag always comes from the player's cell, even when the value comes
                // from the solution.
                cell2.setValue(value, sudokuCell.isGiven());
                cell2.update();
                // For empty cells, the target cell keeps only the digits set in the source cell's
                // candidate bits. When copying the solution, only cells whose solution value is 0
                // count as empty.
                if (isEmpty) {
                    // remove candidates
                    for (int candidate = 1; candidate <= 9; candidate++) {
                        // Candidate bits are indexed 1 to 9. Example: an empty cell whose bits
                        // hold only 2 and 5 loses candidates 1, 3, 4, 6, 7, 8 and 9 in the target.
                        if (!sudokuCell.getCandidates().get(candidate)) {
                            cell2.removeCandidate(candidate);
                        }
                    }
                }
            }
        }
    }

    /**
     * today and yesterday are local midnights, and the Date constructor rolls day 0 back into the
     * previous month. Example: at 10:00 on the 5th, a timestamp from 23:00 on the 4th is after
     * yesterday's midnight but not today's, so it takes the yesterday branch. A time exactly at a
     * midnight is not "after" that midnight and falls through to the next branch.
     */
    public static String formatDate(long timestamp) {
        Context c = SudokuApplication.getAppContext();
        Date date = new Date(timestamp);
        Date now = new Date(System.currentTimeMillis());
        @SuppressWarnings("deprecation")
        Date today = new Date(now.getYear(), now.getMonth(), now.getDate());
        @SuppressWarnings("deprecation")
        Date yesterday = new Date(now.getYear(), now.getMonth(), now.getDate() - 1);
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(c);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(c);

        if (date.after(today)) {
            return c.getString(R.string.sudoku_at_time, timeFormat.format(date));
        } 
        else if (date.after(yesterday)) {
            return c.getString(R.string.sudoku_yesterday_at_time, timeFormat.format(date));
        } 
        else {
            return c.getString(R.string.sudoku_on_date, dateFormat.format(date) + " " + timeFormat.format(date));
        }
    }

    /**
     * The dialog cannot be cancelled; only OK closes it and finishes the activity.
     */
    public static void showDialogAndFinish(final Activity activity, String msg) {
        new android.support.v7.app.AlertDialog.Builder(activity)
            .setTitle(AppInfo.getTitle())
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The check avoids finishing an activity that is already finishing.
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            })
            .show();
    }

    /**
     * Reads the whole asset as UTF-8 in 4096-character chunks. If the asset cannot be opened or
     * read, it returns a small HTML page naming the asset in place of its content.
     */
    public static String readAsset(String name) {
        String res;
        try {
            AssetManager am = SudokuApplication.getAppContext().getAssets();
            InputStream is = am.open(name);
            if (is != null) {
                Reader r = new InputStreamReader(is, "utf-8");
                BufferedReader br = new BufferedReader(r, 4096); 
                char buffer[] = new char[4096];
                StringBuilder builder = new StringBuilder();
                int n = br.read(buffer);
                // The loop stops once read returns -1 at the end of the stream.
                while (n > 0) {
                    builder.append(buffer, 0, n);
                    n = br.read(buffer);
                }
                br.close();
                res = builder.toString();
            } 
            else {
                res = "<html><body>Error while loading resource: {0}</body></html>".replace("{0}", name);
            }
        } 
        catch (IOException ex) {
            Logger.error(TextUtil.class.getSimpleName(), ex.getMessage(), ex);
            res = "<html><body>Error while loading resource: {0}</body></html>".replace("{0}", name);
        }
        return res;
    }
    
    /**
     * True only for the SUCCESS result; every other status code counts as unavailable.
     */
    public static boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(SudokuApplication.getAppContext());
        return resultCode == ConnectionResult.SUCCESS;
    }
    
    /**
     * Plays the shared click sound that initActivity prepared. Exceptions from the player are
     * ignored.
     */
    public static void playClick() {
        try {
            if (clickPlayer != null) {
                clickPlayer.start();
            }
        } 
        catch (Exception e) {
        }
    }

    public static void vibrate() {
        if (vibrator != null) {
            // The vibration lasts 100 milliseconds.
            vibrator.vibrate(100);
        }
    }

    /**
     * Uses Java serialization into a byte array and returns null if writing fails. The finally
     * block flushes and closes the stream before toByteArray reads the buffer, so buffered block
     * data is included.
     */
    public static byte[] serialize(Serializable obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = null;
        try {
            os = new ObjectOutputStream(out);
            os.writeObject(obj);
        } 
        catch (IOException e) {
            Logger.error(TAG, e.getMessage(), e);
            return null;
        } 
        finally {
            try {
                os.flush();
                os.close();
            } 
            catch (IOException e) {
            }
        }
        return out.toByteArray();
    }

    /**
     * Returns null on any exception, including an unknown class. A null result therefore cannot be
     * told apart from a serialized null.
     */
    public static Object deserialize(byte[] data) {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ObjectInputStream is = null;
        try {
            is = new ObjectInputStream(in);
            return is.readObject();
        } 
        catch (Exception e) {
            return null;
        }
        finally {
            closeQuietly(is);
        }
    }

    /**
     * Sends an app-wide broadcast with this fixed action to any receivers registered for it.
     */
    public static void sendWidgetUpdate() {
        Context context = SudokuApplication.getAppContext();
        Intent intent = new Intent("com.onegravity.sudoku.APPWIDGET_UPDATE");
        context.sendBroadcast(intent);
    }

    /**
     * Close an open cursor in a safe way.
     */
    public static void closeCursor(Cursor cursor) {
        // A null cursor is skipped, and exceptions from close are ignored.
        if (cursor != null) {
            try {
                cursor.close();
            } 
            catch (Exception e) {
                // all good
            }
        }
    }

    /**
     * Release a DB connection in a safe way.
     */
    public static void releaseQuietly(SQLiteClosable sqLiteClosable) {
        if (sqLiteClosable != null) {
            try {
                // This lowers the object's reference count; SQLite closes it when the count
                // reaches zero.
                sqLiteClosable.releaseReference();
            } 
            catch (Exception e) {
                // all good
            }
        }
    }
    
    /**
     * Closes a <code>Closeable</code>, any exceptions are ignored.
     *
     * @param closeable the object to close, may be null or already closed
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Errors from closing are ignored, so nothing is rethrown to the caller.
                closeable.close();
            } 
            catch (Exception e) {
                // ignore
            }
        }
    }
    
    /**
     * A fatal error occurred (for example OutOfMemory).
     * 
     * Show a dialog and tell the user that a fatal error occurred including the data we got,
     * offering to restart or quit.
     */
    private static void showFatalErrorDialog(Throwable t, final Activity activity) {
        // Frees memory first, since this is reached after layout inflation failed. The restart
        // button sets smallMemoryExtra on the intent before relaunching. If the dialog itself
        // cannot be built, the activity is simply finished.
        System.gc();
        try {
            // the message and the first stack trace elements
            StackTraceElement[] elements = t.getStackTrace();
            String email = activity.getString(R.string.app_email);
            String body;

            StringBuilder sb = new StringBuilder();
            sb.append(t.getMessage());
            // With the post-decrement, three frames are appended: cnt goes from 2 to 1 to 0, and
            // the third pass breaks after appending.
            int cnt = 2;
            for (StackTraceElement element : elements) {
                sb.append("\n").append(element);
                if (cnt-- == 0) break;
            }
            body = sb.toString();
            final String msg = activity.getString(R.string.dialog_fatal_error_message, body, email);
            new android.support.v7.app.AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_fatal_error_title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.button_restart, new DialogInterface.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!activity.isFinishing()) {
                            // The flag travels with the relaunched intent so the new instance can
                            // tell it follows a fatal error.
                            activity.getIntent().putExtra(smallMemoryExtra, true);
                            activity.startActivity(activity.getIntent());
                            playZoomTransition(activity);
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(R.string.button_quit, new DialogInterface.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    @Override public void onClick(DialogInterface dialog, int which) {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }).show();
            
        } catch (Throwable t2) {
            activity.finish();
        }
    }

    /**
     * Generates a random id of 12 alphanumeric characters.
     */
    public static String generateId() {
        return randomString(12);
    }
    
    private static Random random = new Random();
    
    /**
     * Each character is drawn uniformly from 62 letters and digits with the shared Random. A count
     * of 0 returns an empty string.
     */
    public static String randomString(int count) {
        final String ab = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(ab.charAt(random.nextInt(ab.length())));
        }
        return sb.toString();
    }

    /**
     * The intent extra key is built from this class's package name.
     */
    public static final String smallMemoryExtra = AppUtils.class.getPackage().getName() + "_small_memory_print";
    
    /**
     * Values of the portrait and landscape screen mode settings, read by applyScreenMode.
     */
    public static enum ScreenMode { AUTOMATIC, FULLSCREEN, NOFULLSCREEN }
    
    /**
     * Maps the orientation setting to ActivityInfo constants, with SENSOR meaning unspecified.
     * initActivity reads value.
     */
    public static enum Orientation {
        SENSOR(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED), 
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT), 
        LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        private int value;
        Orientation(int value) {
            this.value = value;
        }
    }

    /**
     * True when immersive mode was set up but the navigation bar is currently showing.
     * Short-circuiting means decorView is read only after enableFullscreen has stored it.
     */
    @SuppressLint("NewApi")
    public static boolean isImmersive() {
        return immersiveMode && !isSystemUiHidden();
    }
    
    /**
     * Hide system UI
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    private static void hideSystemUi() {
        // Skipped when the bars are already hidden. Clearing the pending flag stops a scheduled
        // re-hide from repeating the work.
        if (!isSystemUiHidden()) {
            // hide the status and navigation bar
            systemUiHidePending.set(false);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * Checks whether the navigation bar is hidden.
     */
    @SuppressLint("NewApi")
    private static boolean isSystemUiHidden() {
        // decorView must already be set by enableFullscreen.
        int uiOptions = decorView.getSystemUiVisibility();
        boolean navigationHidden = (uiOptions & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) > 0;
        return navigationHidden;
    }

    /**
     * This contains the top most view of the activity to set/remove the system UI flags.
     */
    private static View decorView;

    private static boolean immersiveMode = false;
    
    /**
     * Set when the bars reappear and a re-hide is scheduled; cleared when a hide actually runs.
     */
    private static AtomicBoolean systemUiHidePending = new AtomicBoolean();

    /**
     * Intent extra key holding the theme applied to the activity.
     */
    private static final String OLD_THEME = "_oldTheme_";

    static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Shared by all activities for the process lifetime; null if setup failed.
     */
    private static MediaPlayer clickPlayer;
    private static Vibrator vibrator;
    
    /**
     * Looked up by reflection once at class load, and left null when the method is not found.
     */
    private static Method overridePendingTransitionMethod;
    static {
        try {
            overridePendingTransitionMethod = Activity.class.getMethod("overridePendingTransition", int.class, int.class);
        } 
        catch (Throwable t) {
            overridePendingTransitionMethod = null;
        }
    }

    /**
     * Looked up the same way as the transition method, and left null when unavailable.
     */
    private static Method setIntentRedeliveryMethod;
    static {
        try {
            setIntentRedeliveryMethod = IntentService.class.getMethod("setIntentRedelivery", boolean.class);
        } 
        catch (Throwable t) {
            setIntentRedeliveryMethod = null;
        }
    }

}
