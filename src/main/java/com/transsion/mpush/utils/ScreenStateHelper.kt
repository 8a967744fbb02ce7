/*
 * Reads the screen and keyguard state through the application held by utilcodex's Utils, so
 * Utils.init must have run first, as TestHost and HostAppExample do.
 */
package com.transsion.mpush.utils

import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager
import com.blankj.utilcode.util.Utils

object ScreenStateHelper {

    /**
     * 0 when the screen is off, 1 when it is on and locked, 2 when it is on and unlocked; 1 and 2
     * match TriggerSource.SCREEN_ON and TriggerSource.UNLOCK.
     */
    fun getScreenAndLockState(): Int {
        val app = Utils.getApp()
        val powerManager = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        val keyguardManager = app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // Interactive is checked first, so a dark screen gives 0 even while the keyguard is
        // locked.
        return when {
            !powerManager.isInteractive -> 0
            keyguardManager.isKeyguardLocked -> 1
            else -> 2
        }
    }
}
