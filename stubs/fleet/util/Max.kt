// Stand-in for the host editor's API: small utilities.
package fleet.util

fun max(a: Long, b: Long): Long = if (a >= b) a else b
