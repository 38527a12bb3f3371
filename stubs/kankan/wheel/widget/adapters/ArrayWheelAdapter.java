// Stand-in for the kankan android-wheel library's ArrayWheelAdapter: keeps its own copy of a list and tells the attached WheelView when it changes.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;

public class ArrayWheelAdapter<T> {

    private final ArrayList<T> items = new ArrayList<T>();
    private final DataSetObservable observable = new DataSetObservable();

    public ArrayWheelAdapter(Context context, ArrayList<T> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Text of the item at index, or null when index is out of range. A null item gives "",
     * so null always means "past the end" (WheelView counts the items that way).
     */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        T item = items.get(index);
        return item == null ? "" : item.toString();
    }

    public void removeItem(T item) {
        if (items.remove(item)) {
            notifyDataSetChange();
        }
    }

    public void setDataList(ArrayList<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void notifyDataSetChange() {
        observable.notifyChanged();
    }

    /** Used by WheelView.setViewAdapter (other package, hence public) to hear about changes. */
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }
}
