/*
 * Shows a single image button near the top-left corner that asks for the menu. Visibility is
 * driven through the default EventBus: capture start posts a show event and grid finding posts a
 * hide event. onEventMainThread applies these on the main thread. While the button is shown, a
 * click posts a show-menu capture event. While it is hidden, it has no click listener. initialize
 * must run before layout, because layout uses the button it looks up.
 */
package com.onegravity.sudoku.grabandplay.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.grabandplay.CaptureEvent;
import com.onegravity.sudoku.grabandplay.SudokuCaptureActivity;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.grabandplay.util.Helper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuButton extends CaptureView {

    /**
     * Replaces the button's layout id, so findViewById with capture_button_menu no longer finds it
     * after initialize.
     */
    private static final int MENU_BUTTON_ID = 6;

    /**
     * Given in density-independent pixels and turned into pixels in initialize. A second
     * initialize scales it again, for example 14 becomes 28 and then 56 at density 2.
     */
    private int buttonMargin = 14;

    private ImageButton menuButton;

    // events to show / hide the buttons
    private static final ButtonEvent sShowButtonsEvent = new ButtonEvent(true);
    /**
     * The two events are static and immutable and are shared by all instances, so posting them
     * allocates nothing.
     */
    private static final ButtonEvent sHideButtonsEvent = new ButtonEvent(false);


    // ****************************************     initialization      *************************************************

    // constructor
    public MenuButton(Context context, AttributeSet attrs) {
        // Each instance is registered with the default EventBus, so it receives ButtonEvents
        // posted by any MenuButton, not only its own.
        super(context, attrs);

        // register event bus
        EventBus.getDefault().register(this);
    }

    @Override
    public void initialize(SudokuCaptureActivity.CaptureMode captureMode, boolean smallFont) {
        super.initialize(captureMode, smallFont);

        // scale the button margin by the screen density
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The cast truncates. For example, 14 × 1.5 = 21, and 14 × 1.33 = 18.62 becomes 18.
        buttonMargin = (int) (buttonMargin * dm.density);

        menuButton = (ImageButton) findViewById(R.id.capture_button_menu);
        menuButton.setId(MENU_BUTTON_ID);
        menuButton.setWillNotDraw(false);
        menuButton.setAdjustViewBounds(true);
        // The icon is decoded and passed to Helper.rotateBitmap with an angle of -90 degrees
        // before being set.
        Bitmap menuButtonImage = Helper.rotateBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_menu_moreoverflow_normal_holo_dark), -90.0F);
        // CENTER draws the bitmap unscaled in the middle of the button.
        menuButton.setScaleType(ImageView.ScaleType.CENTER);
        menuButton.setImageBitmap(menuButtonImage);
    }


    // ****************************************     create UI      *************************************************

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        new StringBuilder().append(getClass().getSimpleName()).append(".onMeasure(): w/h = ").append(w).append("/").append(h);
        AppLog.debug("examplesoft");

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        new StringBuilder().append(getClass().getSimpleName()).append(".onLayout(): l/t/r/b = ").append(l).append("/")
                .append(t).append("/").append(r).append("/").append(b);
        AppLog.debug("examplesoft");

        // The margin serves as the top coordinate, so the button sits one margin from both the
        // left and top edges. With a margin of 21 it is laid out at (21, 21, 21 + width, 21 +
        // height).
        int bottom = buttonMargin;
        int left = buttonMargin;
        positionButton(menuButton, left, bottom);
        // Every layout pass hides the button and removes its listener. A re-layout during capture
        // therefore leaves it hidden until the next show event.
        setButtonVisibility(false);
    }

    private void positionButton(ImageButton button, int left, int top) {
        int right = left + button.getMeasuredWidth();
        int bottom = top + button.getMeasuredHeight();
        button.layout(left, top, right, bottom);
    }


    // ****************************************     handle changes      *************************************************

    @Override
    public void onCaptureStarted() {
        // Visibility is changed through the bus rather than directly, so the change runs on the
        // main thread whatever thread reports the event.
        EventBus.getDefault().post(sShowButtonsEvent);
    }

    @Override
    public void onGridFinderStarted() {
        EventBus.getDefault().post(sHideButtonsEvent);
    }


    // ****************************************     handle changes      *************************************************

    // This method will be called when a buttonsEvent is posted (in the UI thread)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ButtonEvent buttonsEvent) {
        // Runs on the main thread because of ThreadMode.MAIN, so it may touch the view directly.
        setButtonVisibility(buttonsEvent.mShow);
    }


    // ****************************************     event handling      ***************************************************

    // used for event handling
    private static class ButtonEvent {

        /**
         * true means show and enable the button; false means hide and disable it.
         */
        private final boolean mShow;

        ButtonEvent(boolean show) {
            mShow = show;
        }

    }

    private void setButtonVisibility(boolean visibility) {
        setButtonVisibility(menuButton, visibility);
    }

    private void setButtonVisibility(ImageButton button, boolean visibility) {
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        button.setVisibility(visibility ? VISIBLE : INVISIBLE);

        // A null listener is set while hidden, so hidden clicks do nothing. Each show installs a
        // new listener.
        OnClickListener onClickListener = null;
        if (visibility) {
            onClickListener = new OnClickListener() {
                @Override
                public void onClick(View button) {
                    // postEvent comes from CaptureView; it asks the capture screen to show its
                    // menu.
                    postEvent(CaptureEvent.Type.MESSAGE_SHOW_MENU);
                }
            };
        }

        button.setOnClickListener(onClickListener);
    }

}
