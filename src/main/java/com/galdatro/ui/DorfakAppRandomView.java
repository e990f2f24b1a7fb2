/*
 * Card that picks one app at random from DorfakPersistence.getDorfakApps, shows its thumbnail and
 * name, alternates its two descriptions, and opens a link to it when tapped. All wiring happens
 * once in init, which every constructor calls, so the pick is fixed for the view's life. The
 * market field decides the link on tap, so it can be set any time before a tap. An empty list
 * hides the card, and a setup exception is logged rather than thrown.
 */
package com.galdatro.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galdatro.R;
import com.galdatro.data.DorfakPersistence;
import com.galdatro.domain.App;
import com.galdatro.domain.Market;
import com.galdatro.utils.LogHelper;
import com.galdatro.utils.Utils;

import java.util.ArrayList;
import java.util.Random;

public class DorfakAppRandomView extends FrameLayout {

	private Market market;

	public DorfakAppRandomView(Context context) {
		super(context);
		init();
	}

	public DorfakAppRandomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DorfakAppRandomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public Market getMarket() {
		return market;
	}

	public void setMarket(Market market) {
		this.market = market;
	}

	/**
	 * Flipped before each display, so the first run shows description1 and description2 follows
	 * five seconds later.
	 */
	private boolean flagDescription = false;

	private void init() {

		try {

			inflate(getContext(), R.layout.dorfakapp_random_item, this);

			final View cvItem = findViewById(R.id.cvItem);
			final ProgressImageView imgApp = findViewById(R.id.imgApp);
			imgApp.setScaleType(ImageView.ScaleType.CENTER_CROP);
			android.widget.TextView txtAppName = findViewById(R.id.txtAppName);
			final android.widget.TextView txtAppDescription = findViewById(R.id.txtAppDescription);

			final ArrayList<App> apps = DorfakPersistence.getDorfakApps(getContext());
			LogHelper.d(apps.toString());

			if (apps.size() > 0) {
				// nextInt(3) yields 0, 1 or 2; the size check above prevents nextInt(0), which
				// throws.
				final App app = apps.get(new Random().nextInt(apps.size()));

				imgApp.setImageUrl(app.getThumbImageUrl());
				txtAppName.setText(app.getName());
				LogHelper.d(app.toString());

				// Alternate between the two descriptions every 5 seconds, through the view's own
				// queue: it runs once attached and stops while the view is detached.
				post(new Runnable() {
					@Override
					public void run() {
						flagDescription = !flagDescription;
						if (flagDescription)
							txtAppDescription.setText(app.getDescription1());
						else
							txtAppDescription.setText(app.getDescription2());
						// Reposts itself; once the view is detached the repost waits in the view
						// until it is attached again.
						postDelayed(this, 5000);
					}
				});

				cvItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String packageName = app.getPackageName();
						// By default the link opens the store details page for the package;
						// URL-type entries replace it with their own data.
						String url = "market://details?id=" + packageName;

						if (app.getDataType() == App.URL) {
							url = app.getData();
						}

						try {

							// For this market the link is rebuilt as a web page from the package
							// name, whatever the data type.
							if (market == Market.Myket) {
								url = "http://myket.ir/app/" + packageName;
								getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							} else {
								getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}

						} catch (Exception e) {
							LogHelper.e("startActivity_randomview", e);
						}

						try {
							// Records the tap under tag DARV with this app's package name minus
							// the com.galdatro. prefix; a failure here is only logged.
							Utils.saveLog(getContext(), market, "DARV", getContext().getPackageName().replace("com.galdatro.", ""), packageName);
						} catch (Exception e) {
							LogHelper.e("saveLog", e);
						}
					}
				});
			} else
				cvItem.setVisibility(GONE);
		} catch (Exception ex) {
			// A setup failure, such as a missing layout child, is reported under tag HERR with the
			// exception text.
			Utils.saveLog(getContext(), market, "HERR", getContext().getPackageName().replace("com.galdatro.", ""), ex.toString());
		}
	}
}
