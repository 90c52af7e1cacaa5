/*
 * Binds TranslateResultActivity's ten view fields by looking up each id under the given root view
 * and casting it to the field's type, and clears them all on unbind.
 */
package com.pelvefen.document.translate;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvefen.document.R;

public class TranslateResultActivity_ViewBinding implements Unbinder {
  private TranslateResultActivity target;

  /**
   * Every lookup is required: a missing view or a wrong type throws, with the quoted field name in
   * the message, so the activity's layout must contain all ten ids.
   */
  public TranslateResultActivity_ViewBinding(TranslateResultActivity target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.tranResult = Utils.findRequiredViewAsType(source, R.id.tran_result, "field 'tranResult'", TextView.class);
    target.artworkMaster = Utils.findRequiredViewAsType(source, R.id.artworkMaster, "field 'artworkMaster'", Button.class);
    target.finish = Utils.findRequiredViewAsType(source, R.id.finish, "field 'finish'", Button.class);
    target.fromLanguage = Utils.findRequiredViewAsType(source, R.id.fromLanguage, "field 'fromLanguage'", TextView.class);
    target.fromText = Utils.findRequiredViewAsType(source, R.id.fromText, "field 'fromText'", TextView.class);
    target.fromCopy = Utils.findRequiredViewAsType(source, R.id.fromCopy, "field 'fromCopy'", Button.class);
    target.toLanguage = Utils.findRequiredViewAsType(source, R.id.toLanguage, "field 'toLanguage'", TextView.class);
    target.toText = Utils.findRequiredViewAsType(source, R.id.toText, "field 'toText'", TextView.class);
    target.toCopy = Utils.findRequiredViewAsType(source, R.id.toCopy, "field 'toCopy'", Button.class);
  }

  /**
   * Can run only once, because target is cleared first and a second call finds null and throws.
   * Nulling the fields drops the activity's references to its views.
   */
  @Override
  public void unbind() {
    TranslateResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.tranResult = null;
    target.artworkMaster = null;
    target.finish = null;
    target.fromLanguage = null;
    target.fromText = null;
    target.fromCopy = null;
    target.toLanguage = null;
    target.toText = null;
    target.toCopy = null;
  }
}
