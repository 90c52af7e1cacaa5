/*
 * Extends the base result binding with the first avatar ImageView. The superclass constructor runs
 * first and binds the content layout and both click handlers. unbind clears the avatar field and
 * then hands off to the base unbind for the rest.
 */
package com.pelvefen.document.faceold.face;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.pelvefen.document.R;

public final class FaceOlderResultActivity_ViewBinding extends BaseFaceResultActivity_ViewBinding {
  /**
   * This class keeps its own typed reference because the base class's target is private and typed
   * to the base activity.
   */
  private FaceOlderResultActivity target;

  public FaceOlderResultActivity_ViewBinding(FaceOlderResultActivity target, View source) {
    super(target, source);
    this.target = target;

    target.mAvatar1 = Utils.findRequiredViewAsType(source, R.id.iv_avatar_1, "field 'mAvatar1'", ImageView.class);
  }

  @Override
  public void unbind() {
    FaceOlderResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar1 = null;

    super.unbind();
  }
}
