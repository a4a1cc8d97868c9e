// Stand-in for androidx.databinding:viewbinding, which no registry here serves: the one member
// that TokenItemBinding uses.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A binding object that holds the views of one inflated layout.
 */
public interface ViewBinding {
    /**
     * The outermost view of the bound layout.
     */
    @NonNull
    View getRoot();
}
