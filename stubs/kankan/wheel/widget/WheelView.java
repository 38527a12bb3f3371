// Stand-in for the kankan android-wheel library's WheelView: a small working wheel picker built on android.widget.NumberPicker.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * This stub is a NumberPicker showing the adapter's texts, unlike the kankan WheelView, which
 * extends View and draws its own wheel; here the item count comes from probing getItemText until
 * it returns null.
 */
public class WheelView extends NumberPicker {

    private ArrayWheelAdapter<?> adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refresh();
    }

    public int getCurrentItem() {
        return getValue();
    }

    /** Reloads the texts from the adapter and keeps the selected index inside the new range. */
    private void refresh() {
        ArrayList<String> texts = new ArrayList<String>();
        if (adapter != null) {
            CharSequence text;
            while ((text = adapter.getItemText(texts.size())) != null) {
                texts.add(text.toString());
            }
        }
        if (texts.isEmpty()) {
            texts.add("");
        }
        int current = getValue();
        int max = texts.size() - 1;
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(max);
        setDisplayedValues(texts.toArray(new String[texts.size()]));
        setValue(Math.max(0, Math.min(current, max)));
        setWrapSelectorWheel(false);
    }
}
