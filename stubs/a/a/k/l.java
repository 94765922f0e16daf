package a.a.k;

import android.app.Activity;
import android.widget.Toolbar;

/**
 * Stand-in for the app-compat activity base: the framework Activity, its toolbar set as the
 * framework action bar. Answers both the short and the readable names the screens call.
 */
public class l extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public a getSupportActionBar() {
        return getActionBar() == null ? null : new a(getActionBar());
    }

    public a l() {
        return getSupportActionBar();
    }
}
