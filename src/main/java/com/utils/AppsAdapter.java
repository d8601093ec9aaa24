package com.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ads.control.R;

import java.util.ArrayList;

/**
 * Grid of promoted apps: each cell shows the app's label over a plain icon (item_promoted_app;
 * the iconUrl art is not fetched). A tap opens the app's store page.
 */
public class AppsAdapter extends BaseAdapter {
    public ArrayList<AppInstance> appInstances = new ArrayList<>();
    Activity activity;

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
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilsApp.openURL(activity, "https://play.google.com/store/apps/details?id=" + appInstance.packageName, false);
            }
        });
        return convertView;
    }
}
