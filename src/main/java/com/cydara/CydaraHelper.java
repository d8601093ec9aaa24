/*
 * Builds a grid of app entries into a container the caller supplies, picking a fixed list of
 * entries by a type string. getInstance lazily creates one shared helper. renderCydaRaView
 * inflates a layout, wires a new AppsAdapter to the grid found in it, fills the adapter's list for
 * the given type, then attaches the inflated view to placeView. Each render replaces the adapter
 * and grid fields, so they refer to the views from the latest call.
 */
package com.cydara;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ads.control.R;
import com.utils.AppInstance;
import com.utils.AppsAdapter;
import com.utils.CustomGridView;

import java.util.ArrayList;

public class CydaraHelper {
    /**
     * These are the type keys renderCydaRaView accepts; any other non-null string matches no case
     * and leaves the grid empty.
     */
    public static final String TYPE_DOCUMENT = "document";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_MESSAGING = "messaging";
    /**
     * This field is public and mutable, so callers can read or replace the shared helper directly;
     * getInstance creates one only while it is null.
     */
    public static CydaraHelper instance;

    AppsAdapter appsAdapter;
    CustomGridView appsGridView;

    public static CydaraHelper getInstance() {
        if (instance == null) {
            instance = new CydaraHelper();
        }
        return instance;
    }

    /**
     * type must be non-null, because switching on a null String throws NullPointerException before
     * any entry is added. Each call adds one new child to placeView, so calling twice on the same
     * container shows two grids.
     */
    public void renderCydaRaView(Activity activity, ViewGroup placeView, String type) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The view is inflated with a null parent so it is not attached yet; it is added to
        // placeView only after its list is filled.
        View cydaRaView = inflater.inflate(R.layout.layout_cydara_1, null);
        appsAdapter = new AppsAdapter(activity);
        appsGridView = cydaRaView.findViewById(R.id.appsGridView);
        appsGridView.setAdapter(appsAdapter);
        ArrayList<AppInstance> instances = new ArrayList<>();
        // Each case builds AppInstance entries from a display label, an icon image URL and a
        // package name, and the grid shows them in the order added: two entries for document, four
        // for email and six for messaging.
        switch (type) {
            case TYPE_DOCUMENT:

                AppInstance mail = new AppInstance("LiteMail", "https://play-lh.googleusercontent.com/uvrre9OvcOLKC08NSmaqlNDdZpTbN-QuoV8G-8QYJXlYdgOZFDqpopaSikNE63ctOS0=s180-rw", "com.spiraldev.hotmail");
                instances.add(mail);
                AppInstance mail2 = new AppInstance("Hotmail", "https://play-lh.googleusercontent.com/lZHHcsOBqLlCvQD1EG4E44IYlWuOmhIw-CAdePYcfY0G2i9zOMZJ5vG3P-BJQzUWQ1g=s180-rw", "hotmail.hotmail.hotmail");
                instances.add(mail2);
                break;
            case TYPE_EMAIL:
                AppInstance reader1 = new AppInstance("PDF Reader", "https://play-lh.googleusercontent.com/vBl3-Mv7Ls1hCX1OaZ9_coakbIBvRCmTVAaF_CEgctyw4lN2ClnArnW95JWbi8OWmSGa=s180-rw", "com.xsdev.pdfreader.pdfeditor.pdf.document");
                instances.add(reader1);
                AppInstance reader2 = new AppInstance("DOCX Reader", "https://play-lh.googleusercontent.com/bQib80YGQKTwpzKgwacJWK0T3eJ2aajNQY4DXNUwAiVOWwSIiTi4I6Jmt491g09KilU=s180-rw", "com.xsdev.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word");
                instances.add(reader2);
                AppInstance ppt = new AppInstance("PPT Reader", "https://play-lh.googleusercontent.com/f25GyI8H1hrMooKQihvBJgKJeIyIsQbj4oSTvlX8Fbl4IjXiwn2i0qJkH0WkvmfcpL8=s180-rw", "com.xsdev.ppt.viewer.reader.powerpointpresentation");
                instances.add(ppt);
                AppInstance xls = new AppInstance("XLS Reader", "https://play-lh.googleusercontent.com/Vph0EgZh6NDX7FV0v_Q9--eaESfRE6bGPlYSK0T-tSFiF17tjWifkpzmor2YjCnIgQ=s180-rw", "com.xsdev.xls.xlsx.excelviwer.excelreader.spread.sheets");
                instances.add(xls);
                break;
            case TYPE_MESSAGING:
                AppInstance messener = new AppInstance("Messenger", "https://play-lh.googleusercontent.com/f8qLyLPlLxkXoXDM84co0gLLANLQ5XLlNZOgvetH02ZrEphymvY4U4MZw6NOGfw4TY8=s360-rw", "com.syviria.messenger.messages.call.chat.messenger");
                instances.add(messener);
                AppInstance taxi = new AppInstance("Maxi Taxi", "https://play-lh.googleusercontent.com/3tbnJiUuaBGMS8xyEaBG_OVfscUK92-F4xW5OtCvHXIi0tH4nFVHsyZL2je_bgML6e0=s360-rw", "com.sdev.maxitaxi");
                instances.add(taxi);
                AppInstance strange = new AppInstance("Mr. Strange", "https://play-lh.googleusercontent.com/JKs7KLwlrShQVHNPY2oK-1C_fB_Y6uIQl_SXVCmilgrkZ5VEpiXlIrbJ9mDnsdkQB1Q=s360-rw", "com.sdev.mr.strange");
                instances.add(strange);
                AppInstance brick = new AppInstance("Brick Breaker", "https://play-lh.googleusercontent.com/tu1biOwPTxXqFiPor82UfFF5FRZCLEMe9buy8pvWQBghVQtk5Q0AdX3UkByCf8XEsHo=s360-rw", "com.sdev.brick.breaker");
                instances.add(brick);

                AppInstance mail3 = new AppInstance("LiteMail", "https://play-lh.googleusercontent.com/hrPoBedCoRVPUoAfjz3y3zYF6R8oHEmP1FJ4fCH71WODaWojw-DF_r0mEKVV5_Cea8-X=s360-rw", "com.spiraldev.hotmail");
                instances.add(mail3);
                AppInstance reader22 = new AppInstance("DOCX", "https://play-lh.googleusercontent.com/u4C9lEptufDzrpymKPYGjwmiCY12ws3RUdIkTiecdlUWgksLVh_9wnB1Yjjdp4plTeJt=s360-rw", "com.xdev.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word");
                instances.add(reader22);


                break;
        }
        // The list is assigned straight to the adapter's field, and notifyDataSetChanged then
        // makes the grid redraw from it.
        appsAdapter.appInstances = instances;
        appsAdapter.notifyDataSetChanged();
        placeView.addView(cydaRaView);
    }
}
