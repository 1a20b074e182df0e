// Stand-in for androidx's AppCompatActivity, which no registry reached here serves: the games call
// only members of android.app.Activity, so it adds nothing to it.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
