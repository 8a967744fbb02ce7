/*
 * Integer states of a message, ordered from initial to shown to clicked.
 */
package com.transsion.mpush.bean

object MsgStatus {
        const val INIT = 0
        const val SHOWED = 1
        const val CLICKED = 2
}
