package co.i84000.readingroom.pages.global

/**
 * An empty query never matches, unlike plain contains; matching is case-sensitive.
 */
internal fun CharSequence.containsSearch(other: CharSequence) = if (other.isEmpty()) false else contains(other, false)
