/**
 * Stand-in for the maker's premium screen: lists the benefits set on BillingHelp; buying is not
 * available, so the user stays unpaid.
 */
package com.billing;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ads.control.R;

public class FeatureExplainerBillingActivityNative extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_feature_explainer);

        LinearLayout benefitsView = findViewById(R.id.billing_benefits);
        for (String benefit : BillingHelp.getInstance().benefits) {
            TextView view = new TextView(this);
            view.setText("\u2022 " + benefit);
            benefitsView.addView(view);
        }

        findViewById(R.id.billing_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(FeatureExplainerBillingActivityNative.this,
                        "Purchase is not available", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
