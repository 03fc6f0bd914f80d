/*
 * Declares ConnectCallback as an AutoStartChecker.AutoStartCallback with no members of its own.
 */
package com.xiaomi.mi_connect_service

import autostart.AutoStartChecker

class ConnectCallback : AutoStartChecker.AutoStartCallback
