/*
 * Keeps a list of account-change listeners and one lazily built broadcast receiver for system and
 * app account broadcasts. register() attaches the receiver and unregister() detaches it. On each
 * broadcast, the receiver reads the update type extra and calls notifyAccountChange. That call
 * tells every listener true for an add or refresh and false for a removal. The listener list is a
 * plain ArrayList with no locking, shared between callers and onReceive.
 */
package com.xiaomi.wearable.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import bluetooth.BluetoothUtils

object AccountReceiver {
    private const val TAG = "AccountBroadcastReceive"
    /**
     * Listeners are notified in insertion order, and addAccountReceiver keeps duplicates out by
     * equals.
     */
    private val list: MutableList<AccountChangeReceiver> = ArrayList()

    /**
     * Lazy and held once, so register and unregister use the same object; unregisterReceiver needs
     * the exact instance that was registered.
     */
    private val receiver: AccountBroadcastReceiver by lazy {
        AccountBroadcastReceiver()
    }

    //添加监听器
    fun addAccountReceiver(receiver: AccountChangeReceiver) {
        if (!list.contains(receiver)) {
            list.add(receiver)
        }
    }

    fun register() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(AccountBroadcastReceiver.SYSTEM_LOGIN_ACCOUNTS_POST_CHANGED_ACTION)
        intentFilter.addAction(AccountBroadcastReceiver.SYSTEM_LOGIN_ACCOUNTS_PRE_CHANGED_ACTION)
        intentFilter.addAction("com.xiaomi.accounts.LOGIN_ACCOUNTS_PRE_CHANGED")
        intentFilter.addAction("com.xiaomi.accounts.LOGIN_ACCOUNTS_POST_CHANGED")
        intentFilter.addAction(AccountBroadcastReceiver.APP_ACCOUNT_REFRESH)
        try {
            // From Android 13 (TIRAMISU), a context-registered receiver must declare whether it is
            // exported; EXPORTED lets broadcasts sent by other apps and the system reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                BluetoothUtils.getContext().registerReceiver(
                    receiver, intentFilter, Context.RECEIVER_EXPORTED
                )
            } else {
                BluetoothUtils.getContext().registerReceiver(receiver, intentFilter)
            }
        } catch (e: Exception) {
            logger.e(TAG, "register error", e)
        }
    }

    fun removeAccountReceiver(receiver: AccountChangeReceiver) {
        list.remove(receiver)
    }

    fun unregister() {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered; that
            // case is caught and logged below.
            BluetoothUtils.getContext().unregisterReceiver(receiver)
        } catch (e: Exception) {
            logger.e(TAG, "unregister error", e)
        }
    }

    private fun notifyAccountChange(login: Boolean) {
        for (i in list) {
            i.onAccountChanged(login)
        }
    }

    interface AccountChangeReceiver {
        fun onAccountChanged(login: Boolean)
    }

    class AccountBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing extra yields 0 and a null intent yields null; neither matches a type, so
            // no listener is notified. Type 2 (add) or 3 (refresh) sends true, and 1 (remove)
            // sends false.
            val updateType = intent?.getIntExtra(EXTRA_UPDATE_TYPE, 0)
            if (updateType == null || updateType != TYPE_REMOVE) {
                if (updateType != null && updateType == TYPE_ADD) {
                    notifyAccountChange(true)
                } else if (updateType != null && updateType == TYPE_REFRESH) {
                    notifyAccountChange(true)
                }

            } else {
                notifyAccountChange(false)
            }
        }

        companion object {
            /**
             * the account, that has been changed
             */
            private const val EXTRA_LOCAL_FLAG = "extra_local_flag"

            /**
             * the account update type
             */
            const val EXTRA_UPDATE_TYPE = "extra_update_type"

            /**
             * account added type
             */
            private const val TYPE_ADD = 2

            /**
             * account removed type
             */
            private const val TYPE_REMOVE = 1

            /**
             * 之前广播的是系统accout发生变化
             */
            const val SYSTEM_LOGIN_ACCOUNTS_POST_CHANGED_ACTION =
                "android.accounts.LOGIN_ACCOUNTS_POST_CHANGED"

            /**
             * 之前广播的是系统accout发生变化
             */
            const val SYSTEM_LOGIN_ACCOUNTS_PRE_CHANGED_ACTION =
                "android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED"

            /**
             * 之前广播的是MiaccountManager的account发生变化
             */
            const val APP_ACCOUNT_REFRESH = "APP_ACCOUNT_REFRESH"

            /**
             * the account auth token refreshed type
             */
            const val TYPE_REFRESH = 3
        }
    }
}
