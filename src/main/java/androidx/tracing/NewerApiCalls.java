/*
 * Static pass-through helpers with no shared state. Every method except noOp does one thing to its
 * arguments: it builds a platform object, assigns one field, or passes the values unchanged to one
 * setter on a view or widget. No API level is checked here, so callers must only reach these
 * methods on devices whose platform provides the call.
 */
package androidx.tracing;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.loader.ResourcesLoader;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationBarItemView;

import java.util.Map;

public final class NewerApiCalls {
    public static ResourcesLoader newResourcesLoader() {
        return new ResourcesLoader();
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    /**
     * Does nothing and returns at once.
     */
    public static void noOp() {
    }

    public static void saveAttributeDataForStyleable(ViewPager2 viewPager2, Context context, int[] attrs, AttributeSet set, TypedArray typedArray, int defStyleAttrCurrent, int defStyleResCurrent) {
        // All six values are passed on unchanged and in the same order.
        viewPager2.saveAttributeDataForStyleable(context, attrs, set, typedArray, defStyleAttrCurrent, defStyleResCurrent);
    }

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] mimeTypes) {
        // The array reference itself is stored in the public field, so later changes to the
        // caller's array are seen through the editor info.
        editorInfo.contentMimeTypes = mimeTypes;
    }

    public static void setDefaultFocusHighlightEnabled(NavigationBarItemView navigationBarItemView, boolean enabled) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(enabled);
    }

    public static void setKeyboardNavigationCluster(AppBarLayout appBarLayout, boolean isCluster) {
        appBarLayout.setKeyboardNavigationCluster(isCluster);
    }

    /**
     * The color is a packed ARGB int, as the View outline shadow setters take it.
     */
    public static void setOutlineAmbientShadowColor(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineAmbientShadowColor(color);
    }

    public static void setOutlineSpotShadowColor(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineSpotShadowColor(color);
    }

    public static void setStateDescription(MaterialButton materialButton, CharSequence stateDescription) {
        materialButton.setStateDescription(stateDescription);
    }
}
