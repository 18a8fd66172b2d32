// Stand-in for HockeyApp's feedback message row view (feedback server, not to be had): shows the
// message text.
package net.hockeyapp.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.model.FeedbackMessage;

public class FeedbackMessageView extends LinearLayout {

    private final TextView text;

    public FeedbackMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        addView(text);
    }

    public void setFeedbackMessage(FeedbackMessage message) {
        text.setText(message.getText());
    }

    public void setIndex(int index) {
        setBackgroundColor(index % 2 == 0 ? 0x00000000 : 0x10000000);
    }
}
