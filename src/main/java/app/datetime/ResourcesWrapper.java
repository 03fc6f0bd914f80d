package app.datetime;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import jd.SingletonProvider;

/**
 * Holds the {@link Resources} of a {@link Context}, handed out through a shared provider.
 */
public final class ResourcesWrapper {
  public Resources resources;

  public static SingletonProvider provider;

  public static ResourcesWrapper getInstance(@NonNull Context context) {
    if (provider == null) {
      // create builds a new wrapper from a Context, and update gives an existing wrapper the resources
      // of a different Context.
      provider = new SingletonProvider() {
        @Override
        public final Object create(Object value) {
          Context source = (Context) value;
          ResourcesWrapper instance = new ResourcesWrapper();
          instance.resources = source.getResources();
          return instance;
        }

        @Override
        public final void update(Object instance, Object source) {
          ((ResourcesWrapper) instance).resources = ((Context) source).getResources();
        }
      };
    }
    // The cast holds because create and update only ever produce or update ResourcesWrapper
    // instances.
    return (ResourcesWrapper) provider.get(context);
  }
}
