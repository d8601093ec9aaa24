/**
 * Stand-in for the maker's consent activity base: consent counts as settled at once, so the
 * callback given to setCallback runs right away.
 */
package com.gdpr;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Callable;

public class GDPRAppCompatActivityWithBilling extends AppCompatActivity {

    public void setCallback(Callable<?> callback) {
        try {
            callback.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
