/*
 * Wraps the password dialog's layout: a LinearLayout root holding one EditText for the password.
 * inflate loads password_dialog, and bind checks that the input exists before building the object,
 * so passwordInput is never null.
 */
package com.dalvonex.pdfviewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalvonex.pdfviewer.R;

public final class PasswordDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText passwordInput;

  private PasswordDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText passwordInput) {
    this.rootView = rootView;
    this.passwordInput = passwordInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the LinearLayout itself. It is added to the parent
    // afterwards only when asked, and that parent must then be non-null.
    View root = inflater.inflate(R.layout.password_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the view if it is missing.
    int id;
    // With a single lookup, the only way out of this block without returning is a missing
    // passwordInput.
    missingId: {
      id = R.id.passwordInput;
      EditText passwordInput = (EditText) rootView.findViewById(id);
      if (passwordInput == null) {
        break missingId;
      }

      // The cast needs the layout's top view to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new PasswordDialogBinding((LinearLayout) rootView, passwordInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
