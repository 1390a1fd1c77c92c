/*
 * Plain console logging: p and log print as given, logDebug prints only when rd is set, severe
 * goes to standard error, and formatStackTrace turns a throwable's trace into text.
 */
package rs.core

import java.io.PrintWriter
import java.io.StringWriter

/**
 * The plain log. [rd] is the debug/dev build flag.
 */
object MpLogger {
    @JvmField
    var rd = false
}

fun p(message: String) {
    println(message)
}

fun log(message: String) {
    println(message)
}

fun logDebug(message: String) {
    if (MpLogger.rd) println("[debug] $message")
}

fun severe(message: String) {
    System.err.println("[severe] $message")
}

/** One line: the message with runs of white space folded. */
fun pCompact(message: String) {
    println(message.replace(Regex("\\s+"), " "))
}

fun formatStackTrace(t: Throwable): String {
    val out = StringWriter()
    t.printStackTrace(PrintWriter(out))
    return out.toString()
}
