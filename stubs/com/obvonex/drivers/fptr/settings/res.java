/*
 * Stand-in for the vendor driver's settings package, which can't be had here: looks up the app's
 * resources by name.
 */
package com.obvonex.drivers.fptr.settings;

import android.content.Context;

public class res {
    /** The id of the app's resource of that name and type ("layout", "id", "anim", "raw"), or 0. */
    public static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
