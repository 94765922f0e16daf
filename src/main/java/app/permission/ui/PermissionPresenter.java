/*
 * Decides, for one set of permission items, whether to finish at once, report all granted, show a
 * dialog or ask the platform. It uses the view for grant checks and UI, and PermissionPrefs for
 * the per-permission "_runtime" flags. handleRequest drives the choice, and its dialogs get a
 * DenyClickListener or RetryClickListener that call back into the view. saveGranted writes the
 * flags that countSaved later reads.
 */
package app.permission.ui;

import app.permission.model.PermissionItem;
import app.permission.storage.PermissionPrefs;

public class PermissionPresenter implements PermissionRequestHandler {
    private PermissionPrefs prefs;
    PermissionView view;
    private boolean showRationale;

    public PermissionPresenter(PermissionView view, boolean showRationale, PermissionPrefs prefs) {
        this.prefs = prefs;
        this.view = view;
        this.showRationale = showRationale;
    }

    @Override
    public void handleRequest(PermissionItem[] permissions) {
        boolean showRationale = this.showRationale;

        // countSaved counts only items that are not currently granted and have their flag set.
        // Example: three items, one granted and the other two flagged, give 2.
        boolean requestedEarlier = countSaved(permissions) > 0;
        if (requestedEarlier) {

            if (showRationale) {
                String msg = buildMessage(permissions);
                if (msg.isEmpty()) {
                    view.finishWithoutDialog();
                } else {
                    view.showDialog(msg, new DenyClickListener(this));
                }
                return;
            }

            // Reached only with rationale off. Every item must be ungranted and flagged for the
            // count to equal the length, and only then does onAllGranted run.
            if (countSaved(permissions) == permissions.length) {
                view.onAllGranted();
                return;
            }
        }

        // Set when any item is currently granted. Then a non-empty message shows a dialog whose
        // button requests all items, while an empty message requests them directly.
        boolean atLeastOneCanShow = false;
        for (PermissionItem permission : permissions) {
            boolean granted2 = view.isGranted(permission.name);
            if (granted2) {
                atLeastOneCanShow = true;
                break;
            }
        }
        if (atLeastOneCanShow) {
            String msg = buildMessage(permissions);
            if (msg.isEmpty()) {
                view.requestPermissions(permissions);
            } else {
                view.showDialog(msg, new RetryClickListener(this, permissions));
            }
        } else {
            view.requestPermissions(permissions);
        }
    }

    /**
     * Joins the non-null messages with newlines and skips null ones. It returns an empty string
     * when no item has a message, which both callers treat as showing no dialog.
     */
    String buildMessage(PermissionItem[] permissions) {
        StringBuilder denied = new StringBuilder();
        for (PermissionItem permission : permissions) {
            if (permission.message != null) {
                if (denied.length() > 0) {
                    denied.append("\n");
                }
                denied.append(permission.message);
            }
        }
        return denied.toString();
    }

    private int countSaved(PermissionItem[] permissions) {
        int saved = 0;
        for (PermissionItem permission : permissions) {
            if (view.isGranted(permission.name)) continue;
            boolean set = prefs.getBoolean(permission.runtimeKey(), false);
            if (set) {
                saved += 1;
            }
        }
        return saved;
    }

    public void saveGranted(PermissionItem[] permissions) {
        for (PermissionItem permission: permissions) {
            prefs.putBoolean(permission.name + "_runtime", true);
        }
    }
}
