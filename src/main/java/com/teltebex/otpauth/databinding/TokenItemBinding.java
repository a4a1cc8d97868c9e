/*
 * Binds the views of the token_item layout to typed fields so callers can use them without
 * repeated lookups. inflate builds the layout and hands the root to bind, and bind can also be
 * called directly on a view that is already inflated. bind looks up all six children by id and
 * throws if any is absent, so every field is set once an instance exists.
 */
package com.teltebex.otpauth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.teltebex.otpauth.R;
import com.teltebex.otpauth.view.CountDownView;

public final class TokenItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accountName;

  @NonNull
  public final TextView code;

  @NonNull
  public final CountDownView countdown;

  @NonNull
  public final TextView issuer;

  @NonNull
  public final Button menu;

  @NonNull
  public final LinearLayout tokenContent;

  /**
   * Only called from bind, after every lookup has returned a view.
   */
  private TokenItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView accountName,
      @NonNull TextView code, @NonNull CountDownView countdown, @NonNull TextView issuer,
      @NonNull Button menu, @NonNull LinearLayout tokenContent) {
    this.rootView = rootView;
    this.accountName = accountName;
    this.code = code;
    this.countdown = countdown;
    this.issuer = issuer;
    this.menu = menu;
    this.tokenContent = tokenContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TokenItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TokenItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the parent's layout parameters still apply, then adds
    // the view with the explicit addView below; attachToParent true therefore needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.token_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TokenItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so a break leaves id holding the view that was
    // missing; e.g. a layout without the menu button breaks with id = R.id.menu after the first
    // four lookups succeed.
    missingId: {
      id = R.id.accountName;
      TextView accountName = ViewBindings.findChildViewById(rootView, id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.code;
      TextView code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.countdown;
      CountDownView countdown = ViewBindings.findChildViewById(rootView, id);
      if (countdown == null) {
        break missingId;
      }

      id = R.id.issuer;
      TextView issuer = ViewBindings.findChildViewById(rootView, id);
      if (issuer == null) {
        break missingId;
      }

      id = R.id.menu;
      Button menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.token_content;
      LinearLayout tokenContent = ViewBindings.findChildViewById(rootView, id);
      if (tokenContent == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new TokenItemBinding((ConstraintLayout) rootView, accountName, code, countdown, issuer,
          menu, tokenContent);
    }
    // Turns the numeric id into its resource name so the exception names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
