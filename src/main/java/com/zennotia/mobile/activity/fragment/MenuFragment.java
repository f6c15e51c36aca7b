package com.zennotia.mobile.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.AboutZennotiaActivity;
import com.zennotia.mobile.activity.DeleteAccountActivity;
import com.zennotia.mobile.activity.LineAddActivity;
import com.zennotia.mobile.activity.NewsActivity;
import com.zennotia.mobile.activity.NtSetActivity;
import com.zennotia.mobile.activity.ProposalActivity;
import com.zennotia.mobile.ui.ToolbarHelper;

/**
 * Menu page. Each entry either opens an activity through openScreen or calls a host action.
 */
public class MenuFragment extends ActivityBridgeFragment {

	public View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Check if the view is already initialized
		if (rootView != null) {
			// Later calls return the cached view unchanged, so the listeners and the delete
			// entry's visibility are set only once per fragment instance.
			return rootView;
		}

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.page_menu, container, false);
		rootView = view;

		// Bind views
		initViewBinder(view);

		// Initialize feedback button
		view.findViewById(R.id.menuFeedback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHostBusy()) {
					return;
				}

				Intent intent = new Intent(getActivity(), ProposalActivity.class);
				openScreen(intent);
			}
		});

		// Initialize news button
		view.findViewById(R.id.menuNews).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The News, LINE and delete entries open without the isHostBusy check that the
				// other entries make.
				Intent intent = new Intent(getActivity(), NewsActivity.class);
				openScreen(intent);
			}
		});

		// Initialize LINE button
		view.findViewById(R.id.menuLine).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LineAddActivity.class);
				openScreen(intent);
			}
		});

		// Setup choose city button
		view.findViewById(R.id.menuCity).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHostBusy()) {
					return;
				}

				// The city entry starts no activity; it only calls chooseHostCity.
				chooseHostCity();
			}
		});

		// Initialize about button
		view.findViewById(R.id.menuAbout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHostBusy()) {
					return;
				}

				Intent intent = new Intent(getActivity(), AboutZennotiaActivity.class);
				openScreen(intent);
			}
		});

		// Initialize notification setting button
		view.findViewById(R.id.menuNts).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This entry goes ahead only when isHostTapAllowed(true) returns true, rather than
				// checking isHostBusy like the other entries.
				if (!isHostTapAllowed(true)) {
					return;
				}

				Intent intent = new Intent(getActivity(), NtSetActivity.class);
				openScreen(intent);
			}
		});

		// Initialize logout button
		View logoutButton = view.findViewById(R.id.menuLogout);
		logoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHostBusy()) {
					return;
				}

				confirmHostLogout();
			}
		});

		// Initialize delete button
		final View deleteButton = view.findViewById(R.id.menuDelete);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DeleteAccountActivity.class);
				openScreen(intent);
			}
		});
		// Hidden when getCurrentMember() is null. This is evaluated once, when the view is first
		// built.
		deleteButton.setVisibility(getCurrentMember() == null ? View.GONE : View.VISIBLE);

		// Initialize toolbar
		new ToolbarHelper(view).setCloseVisibility(View.INVISIBLE).setTitle(getString(R.string.menu)).setCloseListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logger.debug("onClick callback");
				showMainPage();
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
