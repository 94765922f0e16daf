/*
 * Parcelable value for one runtime permission: its platform name, an optional message that the
 * presenter joins into dialog text, and a status that starts at 999 until code sets it. The Parcel
 * constructor and writeToParcel must keep the same field order: name, message, status.
 */
package app.permission.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class PermissionItem implements Parcelable {

    public String name;
    public String message;
    public int status = 999;

    public PermissionItem(String name, String message) {
        this.name = name;
        this.message = message;
    }

    /**
     * Key for the saved-request flag in PermissionPrefs, for example
     * "android.permission.CAMERA_runtime"; saveGranted builds the same string by hand, so both
     * must stay in step.
     */
    public String runtimeKey() {
        return name+"_runtime";
    }

    public PermissionItem(Parcel in) {
        name = in.readString();
        message = in.readString();
        status = in.readInt();
    }

    public static final Creator<PermissionItem> CREATOR = new Creator<PermissionItem>() {
        @Override
        public PermissionItem createFromParcel(Parcel in) {
            return new PermissionItem(in);
        }

        @Override
        public PermissionItem[] newArray(int size) {
            return new PermissionItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(message);
        dest.writeInt(status);
    }
}
