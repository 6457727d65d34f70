/*
 * Builds PageContentParams from a ContentsItem, passing only its anchor.
 */
package co.i84000.readingroom.pages.reading

fun ContentsItem.makePageContentParams() = PageContentParams(this.anchor)
