// Stand-in for Anko (org.jetbrains.anko, Logging), which no registry serves here.
@file:JvmName("Logging")

package org.jetbrains.anko

import android.util.Log

/** Classes that log through Anko; the tag is the simple class name, cut to Android's 23 characters. */
interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.let { if (it.length <= 23) it else it.substring(0, 23) }
}

private fun AnkoLogger.log(level: Int, message: Any?, thr: Throwable?) {
    val tag = loggerTag
    if (!Log.isLoggable(tag, level)) return
    val text = message?.toString() ?: "null"
    if (thr != null) Log.println(level, tag, text + '\n' + Log.getStackTraceString(thr)) else Log.println(level, tag, text)
}

fun AnkoLogger.verbose(message: Any?, thr: Throwable? = null) = log(Log.VERBOSE, message, thr)
fun AnkoLogger.debug(message: Any?, thr: Throwable? = null) = log(Log.DEBUG, message, thr)
fun AnkoLogger.info(message: Any?, thr: Throwable? = null) = log(Log.INFO, message, thr)
fun AnkoLogger.warn(message: Any?, thr: Throwable? = null) = log(Log.WARN, message, thr)
fun AnkoLogger.error(message: Any?, thr: Throwable? = null) = log(Log.ERROR, message, thr)
