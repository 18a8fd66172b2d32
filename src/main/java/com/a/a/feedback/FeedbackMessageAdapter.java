/*
 * Shows a list of feedback messages in a list view, one FeedbackMessageView per row. The adapter
 * keeps the list the caller passed in, so clear and add change that same list.
 */
package com.a.a.feedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.common.model.FeedbackMessage;

import java.util.ArrayList;

import net.hockeyapp.android.views.FeedbackMessageView;

public final class FeedbackMessageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FeedbackMessage> items;

    public FeedbackMessageAdapter(Context context, ArrayList<FeedbackMessage> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        FeedbackMessage message = items.get(index);

        FeedbackMessageView view;
        // A recycled row view is reused instead of being inflated again.
        if (convertView == null) {
            view = new FeedbackMessageView(context, null);
        } else {
            view = (FeedbackMessageView) convertView;
        }

        if (message != null) {
            view.setFeedbackMessage(message);
        }
        view.setIndex(index);

        return view;
    }

    @Override
    public final Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public final long getItemId(int index) {
        // The ID is the row position, so it is not stable when messages are added or removed.
        return index;
    }

    public final void clear() {
        // clear and add do nothing when the list is null, and add also skips null messages.
        if (items != null) {
            items.clear();
        }
    }

    public final void add(FeedbackMessage message) {
        if (message != null && items != null) {
            items.add(message);
        }
    }
}
