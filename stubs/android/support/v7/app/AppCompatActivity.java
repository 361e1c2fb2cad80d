// Stand-in for the support library's AppCompatActivity: a plain j, needing no AppCompat theme.
package android.support.v7.app;

import android.support.v4.app.j;

public class AppCompatActivity extends j {
}
