/*
 * Colors each row that SimpleAdapter builds. The row's content layout gets one of two background
 * colors by position parity, and its label gets the highlight background with white text.
 * setColorScheme swaps the two row colors and changes the highlight. getView reads these fields on
 * every call, so only rows drawn after the change show the new scheme.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zennotia.mobile.R;

import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class AlternatingRowAdapter extends SimpleAdapter {

    public final Logger logger = LoggerFactory.getLogger(AlternatingRowAdapter.class);

    public String highlightColor = "#FEBB62";
    public String[] rowColors = new String[] { "#F5F5F5", "#E1E1E1" };

    public AlternatingRowAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    public void setColorScheme() {
        rowColors = new String[] { "#E1E1E1", "#F5F5F5" };
        highlightColor = "#F5963E";
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View currentView = super.getView(position, view, parent);

        View rowBgView = (LinearLayout) currentView.findViewById(R.id.contentLayout);
        TextView labelText = currentView.findViewById(R.id.ttManufacturer);
        labelText.setBackgroundColor(Color.parseColor(highlightColor));
        labelText.setTextColor(Color.WHITE);

        // Even positions take rowColors[0] and odd ones take rowColors[1], so position 3 gives
        // index 1. Both colors are set on every call, which keeps recycled rows from showing an
        // old color.
        int colorPos = position % 2;
        rowBgView.setBackgroundColor(Color.parseColor(rowColors[colorPos]));

        return currentView;
    }
}
