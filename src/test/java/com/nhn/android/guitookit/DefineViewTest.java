/*
 * Checks DefineView field filling against the history_item ids in three hosts and through
 * AutoViewMapper. The hosts are an AutoViewActivity that maps its content view, an AutoFragment
 * that maps a hand-built Panel, and an AutoFragment that inflates the layout and maps its own
 * fields. A field is matched by its id, or by its name when the annotation gives no id. In an
 * activity or fragment, a field typed plain View stays null even though a view with its id exists,
 * while AutoViewMapper fills such a field.
 */
package com.nhn.android.guitookit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatenix.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** Fields marked with DefineView are filled by id or by field name, and only with a view of their type. */
@RunWith(RobolectricTestRunner.class)
public class DefineViewTest {
    public static class Screen extends AutoViewActivity {
        @DefineView(id = R.id.history_item_icon) ImageView icon;
        /**
         * No id is given, so the field name picks the view whose id is history_item_name.
         */
        @DefineView TextView history_item_name;
        /**
         * Expected to stay null although history_item_time exists.
         */
        @DefineView(id = R.id.history_item_time) View other;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.history_item);
            // Called after setContentView, so the views to be found are already in place.
            setViewMaps();
        }
    }

    /** A view that a fragment builds and maps its own children into. */
    static class Panel extends LinearLayout {
        @DefineView(id = R.id.history_item_name) TextView name;
        @DefineView TextView history_item_time;
        @DefineView(id = R.id.history_item_icon) View other;

        Panel(Context context) {
            super(context);
            // Each child is a TextView with one of the layout's ids, so the panel can be mapped
            // without inflating anything.
            for (int id : new int[] {R.id.history_item_name, R.id.history_item_time, R.id.history_item_icon}) {
                TextView child = new TextView(context);
                child.setId(id);
                addView(child);
            }
        }
    }

    public static class PanelFragment extends AutoFragment {
        Panel panel;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            panel = new Panel(getActivity());
            // Fills the panel's own fields from the panel's children, not the fragment's fields.
            mappingViews(getActivity(), panel);
            return panel;
        }
    }

    /** A fragment whose own fields are filled from the layout that it inflates. */
    public static class ItemFragment extends AutoFragment {
        @DefineView TextView history_item_name;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // Inflates the layout, fills this fragment's fields from it and returns its root.
            return inflateViewMaps(inflater, R.layout.history_item);
        }
    }

    @Test
    public void fillsFieldsByIdAndNameOfTheirType() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        assertSame(screen.findViewById(R.id.history_item_icon), screen.icon);
        assertSame(screen.findViewById(R.id.history_item_name), screen.history_item_name);
        assertNull(screen.other);

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        PanelFragment fragment = new PanelFragment();
        // commitNow runs onCreateView before returning, so fragment.panel is set for the checks
        // below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Panel panel = fragment.panel;
        assertSame(panel.findViewById(R.id.history_item_name), panel.name);
        assertSame(panel.findViewById(R.id.history_item_time), panel.history_item_time);
        assertNull(panel.other);

        ItemFragment item = new ItemFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, item).commitNow();
        assertSame(item.getView().findViewById(R.id.history_item_name), item.history_item_name);
    }

    /** AutoViewMapper fills any holder object from an inflated layout, and takes any view its field can hold. */
    @Test
    public void mapperFillsHolderFromLayout() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        Panel holder = new Panel(screen);
        // The Object cast picks the overload that fills an arbitrary holder; the checks expect
        // views from the inflated root, not the Panel's own children.
        ViewGroup root = (ViewGroup) AutoViewMapper.inflateViewMaps(screen, (Object) holder, R.layout.history_item);
        assertSame(root.findViewById(R.id.history_item_name), holder.name);
        assertSame(root.findViewById(R.id.history_item_time), holder.history_item_time);
        // Here the plain View field is filled, unlike in the activity and the fragment.
        assertSame(root.findViewById(R.id.history_item_icon), holder.other);
    }
}
