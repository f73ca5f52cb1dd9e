/*
 * Base for the app's screens. Subclasses answer abstract questions: which layout to use, whether a
 * toolbar is shown, and which classes count as parents. onCreate uses those answers to build the
 * view and set up the toolbar. NavigationHelper reads the subclass's parent class names. It
 * decides both whether the Up arrow shows and which activity the home button starts.
 */
package com.talralor.wallpaper.uut;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Runs before the toolbar lookup because R.id.toolbar only exists once the subclass has
        // installed its layout.
        this.setContentView();
        if (this.isToolbarEnabled()) {
            this.setSupportActionBar(this.findViewById(R.id.toolbar));
            // The bar is non-null here because setSupportActionBar just installed the toolbar; the
            // Up arrow shows only when the subclass reports a reachable parent.
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(this.isParentReachable());
        }
    }

    protected void setToolbarTitle(final int titleRes) {
        // Guards against there being no action bar, as when the subclass installed no toolbar.
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(titleRes);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            final String parent = NavigationHelper.parentClassName(this);
            if (parent != null) {
                try {
                    final Intent intent = new Intent(this, Class.forName(parent));
                    // CLEAR_TOP brings back an existing parent in the task instead of stacking a
                    // new one, and finish removes this screen. If the name does not resolve to a
                    // class, the exception is dropped and the superclass handles the click.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent);
                    this.finish();
                    return true;
                }
                catch (ClassNotFoundException ex) {}
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public static class NavigationHelper {

        // The first class the activity names as a parent, other than its own; null when none.
        static String parentClassName(final AndromoActivity activity) {
            final String[] classNames = activity.getParentClassNamesArray();
            if (classNames != null) {
                for (final String className : classNames) {
                    if (!activity.getClass().getName().equals(className)) {
                        return className;
                    }
                }
            }
            return null;
        }

        public boolean canNavigateUp(final AndromoActivity activity, final String style) {
            // The style argument does not affect the result; e.g. names {own class, X} give X and
            // true, while names holding only the own class give false.
            return parentClassName(activity) != null;
        }
    }
}
