/**
 * Stand-in for the maker's billing activity base: a plain AppCompatActivity.
 */
package com.billing;

import androidx.appcompat.app.AppCompatActivity;

public class BillingEnabledActivity extends AppCompatActivity {
}
