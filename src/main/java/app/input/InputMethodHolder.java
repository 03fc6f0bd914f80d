/*
 * Wraps the system input method manager; the FACTORY producer takes a Context and returns a holder
 * whose manager is looked up from that context's application context.
 */
package app.input;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import app.common.Producer;

public final class InputMethodHolder {

  public static final Producer FACTORY = new Producer() {
    @Override
    public final Object create(Object context) {
      InputMethodHolder holder = new InputMethodHolder();
      holder.inputManager = (InputMethodManager)((Context)context).getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      return holder;
    }
  };

  public InputMethodManager inputManager;
  
  public InputMethodHolder() {
    super();
  }
}
