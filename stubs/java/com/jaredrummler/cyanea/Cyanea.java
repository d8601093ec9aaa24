/**
 * Stand-in for the Cyanea theme engine (not served by Maven Central in a usable form): the app
 * sets its own light/dark themes, so init does nothing.
 */
package com.jaredrummler.cyanea;

import android.app.Application;
import android.content.res.Resources;

public class Cyanea {

    public static void init(Application application, Resources resources) {
    }
}
