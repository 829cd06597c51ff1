package com.lannedor.kino.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Base class for dialogs that need access to a parent fragment
 */
public class BaseDialogFragment extends DialogFragment {

  private static final String KEY_PARENT_TAG = "parent_tag";
  /**
   * Tag of a parent fragment
   */
  protected String parentFragmentTag;
  protected int parentFragmentId = 0;

  /**
   * @return Dialog's parent fragment or null if it is not found
   */
  protected Fragment findParentFragment() {
    // A tag or a non-zero id must be set before lookup; otherwise this throws rather than
    // returning null.
    if (parentFragmentTag == null && parentFragmentId == 0) {
      throw new IllegalStateException("DialogFragment's parent fragment tag/id is null. " +
              "Use setParentTag()/define tag name/id for parent fragment in layout");
    }

    // A non-zero id wins over the tag when both are set.
    if (parentFragmentId != 0) {
      return getActivity().getSupportFragmentManager().findFragmentById(parentFragmentId);
    } else {
      return getActivity().getSupportFragmentManager().findFragmentByTag(parentFragmentTag);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only the tag is restored. The id is never written to the bundle, so after recreation lookup
    // depends on the tag.
    if (savedInstanceState != null) {
      parentFragmentTag = savedInstanceState.getString(KEY_PARENT_TAG);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // A null tag is not saved, and restore then reads back null.
    if (parentFragmentTag != null) {
      outState.putString(KEY_PARENT_TAG, parentFragmentTag);
    }
  }

  public void setParentFragmentId(int parentFragmentId) {
    this.parentFragmentId = parentFragmentId;
  }

  /**
   * Set parent's fragment tag.
   *
   * @param parentFragmentTag tag of a parent fragment
   */
  public void setParentFragmentTag(String parentFragmentTag) {
    this.parentFragmentTag = parentFragmentTag;
  }
}
