/*
 * Saves a map of String keys to Bundle values alongside a view's parent saved state. writeToParcel
 * writes the parent state, the entry count, a key array and a typed Bundle array. The private
 * parcel constructor reads them back in that same order and rebuilds the map, pairing keys and
 * values by index. CREATOR offers both a loader-aware and a plain way to construct; the plain one
 * passes a null class loader.
 */
package ext.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;


public class ExtendableSavedState extends AbsSavedState {

    /**
     * Public and mutable. Callers must store String keys and Bundle values, since writeToParcel
     * casts every entry to those types.
     */
    public final SimpleArrayMap states;

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap();
    }

    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        // Reads back what writeToParcel wrote, in the same order.
        int size = in.readInt();
        // The count is written first because readStringArray and readTypedArray fill arrays that
        // must already have the right length.
        String[] keys = new String[size];
        in.readStringArray(keys);
        Bundle[] values = new Bundle[size];
        in.readTypedArray(values, Bundle.CREATOR);
        states = new SimpleArrayMap(size);
        for (int indice = 0; indice < size; indice++) {
            states.put(keys[indice], values[indice]);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder("ExtendableSavedState{")
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append(" states=")
                .append(states)
                .append("}")
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        int size = states.size();
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] values = new Bundle[size];
        // Entries are copied by index, so key i and value i sit at the same position in both
        // arrays.
        for (int indice = 0; indice < size; indice++) {
            keys[indice] = (String) states.keyAt(indice);
            values[indice] = (Bundle) states.valueAt(indice);
        }
        dest.writeStringArray(keys);
        // Flag 0 writes the Bundles with no special parcelable flags.
        dest.writeTypedArray(values, 0);
    }

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };

}
