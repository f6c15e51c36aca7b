/*
 * Shows a grey screen with a title bar and a scrollable vertical panel holding an add-friend
 * panel. The panel's add callback goes to onAddClick, which opens the LINE add-friend link for a
 * fixed account id.
 */
package com.zennotia.mobile.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.AddFriendPanel;
import com.zennotia.mobile.ui.ToolbarHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LineAddActivity extends BaseActivity {
    public static final Logger LOG = LoggerFactory.getLogger(LineAddActivity.class);

    public ToolbarHelper titleBar;

    public void onAddClick() {
        LOG.debug("onAdd callback");
        // Tapping add opens the LINE add-friend link with the id as written; the screen stays open.
        openLineAddFriend("@exampleid");
    }

    /**
     * Inflates the shared landmark title bar into root, sets the fixed title and hides its
     * progress indicator.
     */
    public void addTitleBar(ViewGroup root) {
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.titlebar_landmark, root);
        titleBar = new ToolbarHelper(root)
                .setTitle("加入LINE示範網好友");
        titleBar.setProgressVisibility(View.GONE);
    }

    /**
     * Connects the panel's add button to onAddClick.
     */
    public void addFriendButton(ViewGroup root) {
        AddFriendPanel panel = new AddFriendPanel(
                this, new AddFriendPanel.OnAddClickListener() {
            @Override
            public void onAddClicked() {
                onAddClick();
            }
        }
        );
        root.addView(panel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        main.setBackgroundColor(Color.parseColor("#f2f2f2"));
        addTitleBar(main);
        // The panel sits inside a ScrollView so its content can scroll when it is taller than the
        // screen.
        ScrollView scroller = new ScrollView(this);
        main.addView(scroller);
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        scroller.addView(panel);
        addFriendButton(panel);
        setContentView(main);

    }

}
