package app.permission;

import app.permission.model.PermissionList;

/**
 * Receives the permission items with their statuses once a request is done.
 */
public interface PermissionCallback {
    void handlePermissionResult(PermissionList results);
}
