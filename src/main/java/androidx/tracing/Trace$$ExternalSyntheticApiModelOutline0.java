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

/**
 * Each method wraps a single platform call that exists only on newer Android releases, so callers
 * must check the SDK level before calling any of these.
 */
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Requires API 30 or higher.
     */
    public static ResourcesLoader m() {
        return new ResourcesLoader();
    }

    /**
     * Requires API 29 or higher.
     */
    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static void m_2() {
    }

    /**
     * Requires API 29 or higher. It only stores attribute data for view inspection and does not
     * change the widget's appearance.
     */
    public static void m(ViewPager2 viewPager2, Context context, int[] attrs, AttributeSet set, TypedArray ta, int defStyleAttrCurrent, int defStyleResCurrent) {
        viewPager2.saveAttributeDataForStyleable(context, attrs, set, ta, defStyleAttrCurrent, defStyleResCurrent);
    }

    public static void m(EditorInfo editorInfo, String[] strArr) {
        // Requires API 25 or higher.
        editorInfo.contentMimeTypes = strArr;
    }

    public static void m(NavigationBarItemView navigationBarItemView, boolean z) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(z);
    }

    public static void m(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    /**
     * Requires API 28 or higher, as does the spot-shadow variant below.
     */
    public static void m(BottomAppBar bottomAppBar, int i) {
        bottomAppBar.setOutlineAmbientShadowColor(i);
    }

    public static void m$1(BottomAppBar bottomAppBar, int i) {
        bottomAppBar.setOutlineSpotShadowColor(i);
    }

    /**
     * Requires API 30 or higher.
     */
    public static void m(MaterialButton materialButton, CharSequence charSequence) {
        materialButton.setStateDescription(charSequence);
    }
}
