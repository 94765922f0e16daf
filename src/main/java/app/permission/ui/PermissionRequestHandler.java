package app.permission.ui;

import app.permission.model.PermissionItem;

/**
 * Handles a request for the given permissions.
 */
public interface PermissionRequestHandler {
    void handleRequest(PermissionItem[] permissions);
}
