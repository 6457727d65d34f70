/*
 * Joins path strings with one slash at the seam: "a/" and "/b", or "a" and "b", both give "a/b".
 * Empty strings throw.
 */
package co.i84000.readingroom.library.utils

fun String.appendingPathComponent(str: String): String =
    if (last() == '/' && str.first() == '/')
        dropLast(1) + str
    else if (last() != '/' && str.first() != '/')
        this + "/" + str
    else
        this + str

fun String.appendingPathExtension(str: String): String =
        this + "." + str
