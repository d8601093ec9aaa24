/*
 * Binds the about screen's layout to typed fields. inflate loads the activity_about layout. bind
 * then looks up its ten child views by id and hands them, with the root, to the private
 * constructor. The constructor is private, so an instance can only come from inflate or bind, and
 * both go through bind's checks. Every field is therefore non-null once an object exists, and
 * getRoot returns the CoordinatorLayout that holds them all.
 */
package com.dalvonex.pdfviewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.dalvonex.pdfviewer.R;

public final class ActivityAboutBinding implements ViewBinding {
  /**
   * Top view of the layout, kept private and exposed only through getRoot with its
   * CoordinatorLayout type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView changeView;

  @NonNull
  public final TextView codeView;

  @NonNull
  public final TextView emailView;

  @NonNull
  public final TextView gitView;

  @NonNull
  public final TextView introView;

  @NonNull
  public final TextView libView;

  @NonNull
  public final TextView licenseView;

  @NonNull
  public final TextView privacyView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView versionTextView;

  private ActivityAboutBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView changeView,
      @NonNull TextView codeView, @NonNull TextView emailView, @NonNull TextView gitView,
      @NonNull TextView introView, @NonNull TextView libView, @NonNull TextView licenseView,
      @NonNull TextView privacyView, @NonNull ScrollView scrollView,
      @NonNull TextView versionTextView) {
    this.rootView = rootView;
    this.changeView = changeView;
    this.codeView = codeView;
    this.emailView = emailView;
    this.gitView = gitView;
    this.introView = introView;
    this.libView = libView;
    this.licenseView = licenseView;
    this.privacyView = privacyView;
    this.scrollView = scrollView;
    this.versionTextView = versionTextView;
  }

  /**
   * Narrows ViewBinding's View return type to CoordinatorLayout, so callers get its methods
   * without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when a parent is given. The parent still supplies layout params, and
    // the call returns the layout's own top view, which bind needs, rather than the parent that
    // attaching would return.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    // Passing true needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each break jumps past the return to the throw below, with id left at the id of the first
    // missing view. For example, if changeView and codeView are found but emailView is not, id
    // ends as R.id.emailView and the later lookups never run.
    missingId: {
      id = R.id.changeView;
      // findViewById searches rootView and its descendants. The cast throws ClassCastException if
      // the view with this id has another type.
      TextView changeView = (TextView) rootView.findViewById(id);
      if (changeView == null) {
        break missingId;
      }

      id = R.id.codeView;
      TextView codeView = (TextView) rootView.findViewById(id);
      if (codeView == null) {
        break missingId;
      }

      id = R.id.emailView;
      TextView emailView = (TextView) rootView.findViewById(id);
      if (emailView == null) {
        break missingId;
      }

      id = R.id.gitView;
      TextView gitView = (TextView) rootView.findViewById(id);
      if (gitView == null) {
        break missingId;
      }

      id = R.id.introView;
      TextView introView = (TextView) rootView.findViewById(id);
      if (introView == null) {
        break missingId;
      }

      id = R.id.libView;
      TextView libView = (TextView) rootView.findViewById(id);
      if (libView == null) {
        break missingId;
      }

      id = R.id.licenseView;
      TextView licenseView = (TextView) rootView.findViewById(id);
      if (licenseView == null) {
        break missingId;
      }

      id = R.id.privacyView;
      TextView privacyView = (TextView) rootView.findViewById(id);
      if (privacyView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = (ScrollView) rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.versionTextView;
      TextView versionTextView = (TextView) rootView.findViewById(id);
      if (versionTextView == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The cast requires the layout's top view to be
      // a CoordinatorLayout.
      return new ActivityAboutBinding((CoordinatorLayout) rootView, changeView, codeView,
          emailView, gitView, introView, libView, licenseView, privacyView, scrollView,
          versionTextView);
    }
    // getResourceName gives the full name, such as com.dalvonex.pdfviewer:id/emailView, so the
    // message shows exactly which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
