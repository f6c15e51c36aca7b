/*
 * Keeps a list's scroll position and offset while view state is saved, writing both after the
 * parent state into a Parcel and reading them back in the same order.
 */
package com.zennotia.mobile.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

@Deprecated
public class ListSavedState extends View.BaseSavedState {
    /**
     * Android uses this creator to rebuild the state from a Parcel and to allocate arrays of it.
     */
    public static final Creator<ListSavedState> CREATOR = new Creator<ListSavedState>() {
        @Override
        public ListSavedState createFromParcel(Parcel source) {
            return new ListSavedState(source);
        }

        @Override
        public ListSavedState[] newArray(int size) {
            return new ListSavedState[size];
        }
    };
    public int position;
    public float offset;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ListSavedState(Parcelable superState) {
        super(superState);
    }

    public ListSavedState(Parcel source) {
        super(source);
        // The read order must match writeToParcel: the int position first, then the float offset.
        position = source.readInt();
        offset = source.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(position);
        out.writeFloat(offset);
    }
}
