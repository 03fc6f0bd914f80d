package miuix.animation;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.FloatProperty;

/**
 * Stand-in for miuix's Folme animation entry (the maker's UI library, not served): a state is set on the view at once,
 * and the config's listeners get the final values and the completion.
 */
public final class Folme {
    public static Style useAt(View view) {
        return new Style(view);
    }

    public static final class Style {
        private final View view;

        Style(View view) {
            this.view = view;
        }

        public Style state() {
            return this;
        }

        public Style setTo(Object property, Object value) {
            apply((FloatProperty) property, ((Number) value).floatValue());
            return this;
        }

        /** Either (AnimState[, AnimConfig]) or (FloatProperty, value[, AnimConfig]). */
        public Style to(Object... args) {
            AnimState state;
            int next;
            if (args[0] instanceof AnimState) {
                state = (AnimState) args[0];
                next = 1;
            } else {
                state = new AnimState().add((FloatProperty) args[0], ((Number) args[1]).doubleValue());
                next = 2;
            }
            List<UpdateInfo> updates = new ArrayList<>();
            for (Map.Entry<FloatProperty, Double> e : state.values.entrySet()) {
                UpdateInfo info = new UpdateInfo(e.getKey());
                info.value = e.getValue().floatValue();
                apply(e.getKey(), info.value);
                updates.add(info);
            }
            if (args.length > next && args[next] instanceof AnimConfig) {
                for (TransitionListener l : ((AnimConfig) args[next]).listeners) {
                    l.onUpdate(state.tag, updates);
                    l.onComplete(state.tag);
                }
            }
            return this;
        }

        private void apply(FloatProperty property, float value) {
            switch (property.name) {
                case "translationX": view.setTranslationX(value); break;
                case "translationY": view.setTranslationY(value); break;
                case "scaleX": view.setScaleX(value); break;
                case "autoAlpha": view.setVisibility(value > 0 ? View.VISIBLE : View.GONE); view.setAlpha(value); break;
                default: view.setAlpha(value);
            }
        }
    }
}
