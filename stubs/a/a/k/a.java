package a.a.k;

import android.app.ActionBar;

/**
 * Stand-in for the app-compat action bar: hands each call on to the framework action bar.
 */
public class a {

    private final ActionBar actionBar;

    public a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        actionBar.setDisplayShowHomeEnabled(enabled);
    }

    public void c(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    public void d(boolean enabled) {
        setDisplayHomeAsUpEnabled(enabled);
    }

    public void e(boolean enabled) {
        setDisplayShowHomeEnabled(enabled);
    }
}
