// Stand-in for the support library's ContextCompat (shrunk name b), handing on to the platform Context.
package android.support.v4.a;

import android.content.Context;

public class b {
    public static int b(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int c(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
