/*
 * Resolves data-binding classes for this app's layouts. A layout resource id is first mapped
 * through layoutIds to a small number from 1 to 17. The root view's tag string, such as
 * "layout/home_fragment_0" or "layout-land/activity_main_0", then picks the binding class for that
 * variant. getLayoutId goes the other way, from a tag to a resource id via layoutNames, and
 * convertBrIdToString looks up binding variable names by index. Both static tables are filled once
 * when the class loads and are only read afterwards.
 */
package com.garbeno.abssstations;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.bindings.ActivityMainBinding;
import app.bindings.BR;
import app.bindings.ActivityMainLandBinding;
import app.bindings.ActivitySideMenuBinding;
import app.bindings.ActivitySideMenuLandBinding;
import app.bindings.ActivitySingleMainBinding;
import app.bindings.EmailFieldBinding;
import app.bindings.FragmentSendEmailFieldsBinding;
import app.bindings.FragmentVideoMainBinding;
import app.bindings.HomeBoliviaFragmentBinding;
import app.bindings.HomeFragmentBinding;
import app.bindings.HomeSingleFragmentBinding;
import app.bindings.HomeWithVideoFragmentBinding;
import app.bindings.HomeWithVideoFragmentLandBinding;
import app.bindings.HomeWithVideoFragmentOriginalBinding;
import app.bindings.SideMenuItemBinding;
import app.bindings.TopBarLabelsBinding;
import app.bindings.TopBarLeftViewBinding;
import app.bindings.TopBarRightViewBinding;
import app.bindings.TopBarTwoIconsNoButtonBinding;
import app.bindings.TopBarWithMenuViewBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.abss.RadioKissFM.R;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps each layout resource id to a case number for the switch in getDataBinder. Numbering
     * must start at 1 because SparseIntArray.get returns 0 for a missing key, and 0 has to mean
     * "not one of these layouts". The capacity of 17 equals the number of entries.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(17);

    static {
        // Adding a layout needs an entry here, an entry in layoutNames and a switch case with the
        // same number; otherwise its views fall through to the null return or fail to resolve by
        // tag.
        layoutIds.put(R.layout.activity_main, 1);
        layoutIds.put(R.layout.activity_side_menu, 2);
        layoutIds.put(R.layout.activity_single_main, 3);
        layoutIds.put(R.layout.email_field, 4);
        layoutIds.put(R.layout.fragment_send_email_fields, 5);
        layoutIds.put(R.layout.fragment_video_main, 6);
        layoutIds.put(R.layout.home_bolivia_fragment, 7);
        layoutIds.put(R.layout.home_fragment, 8);
        layoutIds.put(R.layout.home_single_fragment, 9);
        layoutIds.put(R.layout.home_with_video_fragment, 10);
        layoutIds.put(R.layout.home_with_video_fragment_original, 11);
        layoutIds.put(R.layout.side_menu_item, 12);
        layoutIds.put(R.layout.top_bar_labels, 13);
        layoutIds.put(R.layout.top_bar_left_view, 14);
        layoutIds.put(R.layout.top_bar_right_view, 15);
        layoutIds.put(R.layout.top_bar_two_icons_no_button, 16);
        layoutIds.put(R.layout.top_bar_with_menu_view, 17);
    }

    /**
     * Keys are the bare layout names that getLayoutId extracts from a tag, without the folder
     * prefix or the _0 suffix, so the portrait and landscape variants of a layout share one entry.
     */
    private static final Map<String, Integer> layoutNames = new HashMap<>();

    static {
        // Each key here must equal the layout name inside the tags tested in getDataBinder, for
        // example "activity_main" in "layout/activity_main_0".
        layoutNames.put("activity_main", R.layout.activity_main);
        layoutNames.put("activity_side_menu", R.layout.activity_side_menu);
        layoutNames.put("activity_single_main", R.layout.activity_single_main);
        layoutNames.put("email_field", R.layout.email_field);
        layoutNames.put("fragment_send_email_fields", R.layout.fragment_send_email_fields);
        layoutNames.put("fragment_video_main", R.layout.fragment_video_main);
        layoutNames.put("home_bolivia_fragment", R.layout.home_bolivia_fragment);
        layoutNames.put("home_fragment", R.layout.home_fragment);
        layoutNames.put("home_single_fragment", R.layout.home_single_fragment);
        layoutNames.put("home_with_video_fragment", R.layout.home_with_video_fragment);
        layoutNames.put("home_with_video_fragment_original", R.layout.home_with_video_fragment_original);
        layoutNames.put("side_menu_item", R.layout.side_menu_item);
        layoutNames.put("top_bar_labels", R.layout.top_bar_labels);
        layoutNames.put("top_bar_left_view", R.layout.top_bar_left_view);
        layoutNames.put("top_bar_right_view", R.layout.top_bar_right_view);
        layoutNames.put("top_bar_two_icons_no_button", R.layout.top_bar_two_icons_no_button);
        layoutNames.put("top_bar_with_menu_view", R.layout.top_bar_with_menu_view);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown layoutId yields 0 here, which skips the switch and ends in the null return.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the tag's value matters: each case compares it with string literals via equals,
            // so a tag of any other type fails every comparison and throws.
            Object tag = view.getTag();
            // A known layout whose root view has no tag cannot be matched to a variant, so it
            // fails here instead of returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case 1:
                    // activity_main has a portrait and a landscape variant; the tag's folder
                    // prefix decides which binding class is built, and any other tag, even one for
                    // a different layout, throws.
                    if ("layout/activity_main_0".equals(tag)) {
                        return new ActivityMainBinding(component, view);
                    } else if ("layout-land/activity_main_0".equals(tag)) {
                        return new ActivityMainLandBinding(component, view);
                    } else {
                        // The message names the expected layout and appends the tag actually
                        // found, as in "The tag for activity_main is invalid. Received:
                        // layout/home_fragment_0".
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for activity_main is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 2:
                    // The order of the two checks does not matter, because each compares the whole
                    // tag for equality.
                    if ("layout-land/activity_side_menu_0".equals(tag)) {
                        return new ActivitySideMenuLandBinding(component, view);
                    } else if ("layout/activity_side_menu_0".equals(tag)) {
                        return new ActivitySideMenuBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for activity_side_menu is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 3:
                    // Layouts with only a default-folder variant accept exactly one tag string; a
                    // "layout-land/..." tag for them reaches the throw.
                    if ("layout/activity_single_main_0".equals(tag)) {
                        return new ActivitySingleMainBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for activity_single_main is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 4:
                    // email_field and fragment_send_email_fields are separate cases 4 and 5, so a
                    // view inflated from one cannot be bound as the other; the tag check throws
                    // instead.
                    if ("layout/email_field_0".equals(tag)) {
                        return new EmailFieldBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for email_field is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 5:
                    if ("layout/fragment_send_email_fields_0".equals(tag)) {
                        return new FragmentSendEmailFieldsBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for fragment_send_email_fields is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 6:
                    if ("layout/fragment_video_main_0".equals(tag)) {
                        return new FragmentVideoMainBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for fragment_video_main is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 7:
                    if ("layout/home_bolivia_fragment_0".equals(tag)) {
                        return new HomeBoliviaFragmentBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for home_bolivia_fragment is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 8:
                    if ("layout/home_fragment_0".equals(tag)) {
                        return new HomeFragmentBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for home_fragment is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 9:
                    if ("layout/home_single_fragment_0".equals(tag)) {
                        return new HomeSingleFragmentBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for home_single_fragment is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 10:
                    // Example: a view tagged "layout-land/home_with_video_fragment_0" and passed
                    // with R.layout.home_with_video_fragment maps to case 10, fails the first
                    // comparison, then matches the second.
                    if ("layout/home_with_video_fragment_0".equals(tag)) {
                        return new HomeWithVideoFragmentBinding(component, view);
                    } else if ("layout-land/home_with_video_fragment_0".equals(tag)) {
                        return new HomeWithVideoFragmentLandBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for home_with_video_fragment is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 11:
                    // home_with_video_fragment_original has its own resource id and case number,
                    // so its tag is matched here and never in case 10, even though its name starts
                    // with the same text.
                    if ("layout/home_with_video_fragment_original_0".equals(tag)) {
                        return new HomeWithVideoFragmentOriginalBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for home_with_video_fragment_original is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 12:
                    if ("layout/side_menu_item_0".equals(tag)) {
                        return new SideMenuItemBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for side_menu_item is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 13:
                    // The top_bar_* layouts, cases 13 to 17, each accept only the default-folder
                    // tag with their own name.
                    if ("layout/top_bar_labels_0".equals(tag)) {
                        return new TopBarLabelsBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for top_bar_labels is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 14:
                    if ("layout/top_bar_left_view_0".equals(tag)) {
                        return new TopBarLeftViewBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for top_bar_left_view is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 15:
                    if ("layout/top_bar_right_view_0".equals(tag)) {
                        return new TopBarRightViewBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for top_bar_right_view is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 16:
                    if ("layout/top_bar_two_icons_no_button_0".equals(tag)) {
                        return new TopBarTwoIconsNoButtonBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for top_bar_two_icons_no_button is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
                case 17:
                    // Case 17 is the highest number stored in layoutIds, so the switch covers
                    // every value the table can return.
                    if ("layout/top_bar_with_menu_view_0".equals(tag)) {
                        return new TopBarWithMenuViewBinding(component, view);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("The tag for top_bar_with_menu_view is invalid. Received: ");
                        stringBuilder.append(tag);
                        throw new IllegalArgumentException(stringBuilder.toString());
                    }
            }
        }
        // Reached only when layoutIds has no entry for layoutId; every known case either returns a
        // binding or throws.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Only views[0] is inspected; the other views in the array are not read.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        // The message matches the single-view overload's check for a missing tag.
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        // Tags are "layout/<name>_0" or "layout-land/<name>_0"; the folder doesn't change the id.
        if (tag == null || !tag.endsWith("_0") || tag.indexOf('/') < 0) {
            // A null tag, a tag without the _0 suffix or one with no '/' gives 0. Once the suffix
            // check passes, '/' cannot be one of the last two characters, so the substring below
            // never has its start after its end.
            return 0;
        }
        // Example: "layout-land/activity_main_0" has its first '/' at index 11, so the substring
        // from 12 to length - 2 is "activity_main", which maps to R.layout.activity_main; a name
        // missing from layoutNames gives 0.
        Integer id = layoutNames.get(tag.substring(tag.indexOf('/') + 1, tag.length() - 2));
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Indexes into BR.NAMES with a bounds check; a negative id, or one at or past the array
        // length, returns null instead of throwing.
        return localId >= 0 && localId < BR.NAMES.length ? BR.NAMES[localId] : null;
    }
}
