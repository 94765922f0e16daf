/*
 * Wraps a permission array for the callback, keeping the same array reference.
 */
package app.permission.model;

public class PermissionList {
    public PermissionItem[] items;
    public PermissionList(PermissionItem[] items) {
        this.items = items;
    }
}
