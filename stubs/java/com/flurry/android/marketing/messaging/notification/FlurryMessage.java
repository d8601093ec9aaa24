/**
 * Stand-in for the Flurry remote messaging message: the extra "flurryMessage" of a launch intent,
 * with the sender's custom key/value data in appData.
 */
package com.flurry.android.marketing.messaging.notification;

import java.io.Serializable;
import java.util.HashMap;

public class FlurryMessage implements Serializable {

    public HashMap<String, String> appData;
}
