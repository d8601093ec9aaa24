package com.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.control.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of promoted apps: each cell shows the app's label and its icon, loaded from iconUrl on a
 * background thread. A tap opens the app's store page.
 */
public class AppsAdapter extends BaseAdapter {
    private static String TAG = "AppsAdapter";

    public ArrayList<AppInstance> appInstances = new ArrayList<>();
    Activity activity;
    // Icons already loaded, by address, so a redrawn cell does not load its icon again.
    HashMap<String, Bitmap> icons = new HashMap<>();

    public AppsAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return appInstances.size();
    }

    @Override
    public Object getItem(int position) {
        return appInstances.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_promoted_app, parent, false);
        }
        final AppInstance appInstance = appInstances.get(position);
        ((TextView) convertView.findViewById(R.id.promoted_app_label)).setText(appInstance.label);
        final ImageView icon = convertView.findViewById(R.id.promoted_app_icon);
        // The tag tells a loaded bitmap whether the recycled view still shows the same app.
        icon.setTag(appInstance.iconUrl);
        if (icons.containsKey(appInstance.iconUrl)) {
            icon.setImageBitmap(icons.get(appInstance.iconUrl));
        } else {
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
            loadIcon(appInstance.iconUrl, icon);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsApp.openURL(activity, "https://play.google.com/store/apps/details?id=" + appInstance.packageName, false);
            }
        });
        return convertView;
    }

    private void loadIcon(final String iconUrl, final ImageView icon) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(iconUrl).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    icon.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                icons.put(iconUrl, bitmap);
                                if (iconUrl.equals(icon.getTag())) {
                                    icon.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "icon not loaded: " + e.getMessage());
                }
            }
        }).start();
    }
}
