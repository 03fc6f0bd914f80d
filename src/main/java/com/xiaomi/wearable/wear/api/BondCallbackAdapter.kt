/*
 * Turns a ValueListener into a BondListener: onValue reports bond success, and onIndex reports
 * failure with its status.
 */
package com.xiaomi.wearable.wear.api

import ui.listener.ValueListener

class BondCallbackAdapter(@JvmField val bondListener: BondListener) : ValueListener<Any> {

    override fun onValue(`object`: Any?) {
        bondListener.onBondSuccess()
    }

    override fun onIndex(status: Int) {
        bondListener.onBondFailure(status)
    }
}
