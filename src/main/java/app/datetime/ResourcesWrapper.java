package app.datetime;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import jd.f_2;

/**
 * Holds the {@link Resources} of a {@link Context}, handed out through a shared provider.
 */
public final class ResourcesWrapper {
  public Resources resources;

  public static f_2 provider;

  public static ResourcesWrapper getInstance(@NonNull Context context) {
    if (provider == null) {
      // a builds a new wrapper from a Context, and c gives an existing wrapper the resources of a
      // different Context.
      provider = new f_2() {
        @Override
        public final Object a(Object value) {
          Context source = (Context) value;
          ResourcesWrapper instance = new ResourcesWrapper();
          instance.resources = source.getResources();
          return instance;
        }

        @Override
        public final void c(Object instance, Object source) {
          ((ResourcesWrapper) instance).resources = ((Context) source).getResources();
        }
      };
    }
    // The cast holds because a and c only ever produce or update ResourcesWrapper instances.
    return (ResourcesWrapper) provider.b(context);
  }
}
