/*
 * Runs one of four deferred UI actions on _obj, chosen by taskId. It can slide a floating
 * delegate's view up into place, focus a SearchView's text field and show the keyboard, call
 * onScanStop on a WifiEventDispatcher, or disconnect an SppConnection. _obj must match the type
 * that taskId expects, or the cast throws.
 */
package app.tasks

import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.spp.AttributeMapper
import app.spp.SppConnection
import com.google.android.material.search.SearchView
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher
import miuix.animation.Folme
import miuix.animation.property.ViewProperty
import miuix.appcompat.app.floatingactivity.FloatingAnimHelper

class UiTaskRunnable(
    val _obj: Any,
    val taskId: Int,
) : Runnable {

    override fun run() {
        when (taskId) {
            0 -> {
                val ctx = _obj as BaseFloatingDelegate
                // Animates only in floating mode, and only when there is no listener or its g()
                // returns true.
                val collapsing = ctx.floating &&
                    (ctx.listener == null || ctx.listener.g())
                if (collapsing) {
                    ctx.listener?.i(ctx.activity)
                    var target = ctx.floatingView
                    if (target == null) target = ctx.overlayLayout
                    // Start below the visible area and slide up into place
                    val startOffset = target.height +
                        (ctx.floatingRoot.height - target.height) / 2
                    // E.g. a target height of 400 and a root height of 1000 give a start offset of
                    // 400 + 300 = 700, which is then animated back to 0.
                    Folme.useAt(target)
                        .state()
                        .setTo(ViewProperty.TRANSLATION_Y, startOffset)
                        .to(ViewProperty.TRANSLATION_Y, 0, FloatingAnimHelper.getAnimConfig(1))
                    AttributeMapper.update(ctx.javaClass.simpleName)
                }
            }

            1 -> {
                val sv = _obj as SearchView
                val et = sv.editText
                // The accessibility event is sent only if the field actually took focus.
                if (et.requestFocus()) {
                    et.sendAccessibilityEvent(8)
                }
                // The insets controller is used only when the SearchView opts in and one is
                // available; otherwise InputMethodManager is asked, and nothing happens if that
                // service is missing.
                if (sv.isUseWindowInsetsController) {
                    val controller = ViewCompat.getWindowInsetsController(et)
                    if (controller != null) {
                        controller.show(WindowInsetsCompat.Type.ime())
                    } else {
                        val imm = ContextCompat.getSystemService(et.context, InputMethodManager::class.java)
                        imm?.showSoftInput(et, 1)
                    }
                } else {
                    val imm = ContextCompat.getSystemService(et.context, InputMethodManager::class.java)
                    imm?.showSoftInput(et, 1)
                }
            }

            2 -> {
                val listener = _obj as WifiEventDispatcher
                listener.onScanStop()
            }

            else -> {
                val conn = _obj as SppConnection
                conn.disconnect(true)
            }
        }
    }
}
