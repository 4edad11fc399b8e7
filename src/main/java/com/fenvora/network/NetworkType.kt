/*
 * Reduces the active network to a small integer code. getNetworkType reports Wi‑Fi, mobile or none
 * from the ConnectivityManager's active network, and getConnectionType translates that code
 * through a second set of constants. The constants share values: wired and mobile are 2, other and
 * Wi‑Fi are 1, and unknown and none are 0.
 */
package com.fenvora.network

import android.content.Context
import android.net.ConnectivityManager

class NetworkType {

    companion object detector {

        val typeUnknown: Int
            get() {
                return 0
            }

        val typeWired: Int
            get() {
                return 2
            }

        val typeMobile: Int
            get() {
                return 2
            }

        val typeOther: Int
            get() {
                return 1
            }

        val typeNone: Int
            get() {
                return 0
            }

        val typeWifi: Int
            get() {
                return 1
            }

        fun getNetworkType(context: Context): Int {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            if (activeNetwork != null) {
                // Any other active network type, such as Ethernet, falls through to typeNone, as
                // does having no active network.
                if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                    return typeWifi
                } else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                    return typeMobile
                }
            }
            return typeNone
        }

        // Maps the detected network type to the reported connection type
        fun getConnectionType(context: Context): Int {
            // Worked through: Wi‑Fi gives 1, which maps to typeOther, also 1. Mobile gives 2,
            // which maps to typeWired, also 2. None gives 0, which maps to typeUnknown, also 0.
            val networkType = getNetworkType(context)
            return if (networkType == typeWifi) {
                typeOther
            } else if (networkType == typeMobile) {
                typeWired
            } else if (networkType == typeNone) {
                typeUnknown
            } else {
                0
            }
        }

    }

}
