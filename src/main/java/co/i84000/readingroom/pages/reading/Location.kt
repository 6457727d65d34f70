/*
 * Holds one kind of reading target: page contents params, a bookmark, a search paragraph, a quote
 * or a universal link. Each constructor sets its own field and sets the other four to null, so
 * exactly one property is non-null. Callers tell which kind of target they have by checking which
 * property is set.
 */
package co.i84000.readingroom.pages.reading

class Location {
    val contents: PageContentParams?
    val bookMark: Bookmark?
    val search: SearchParagraphParam?
    val quote: BookQuote?
    val universalLink: UniversalLinkParams?

    constructor(universalLink: UniversalLinkParams) {
        this.universalLink = universalLink
        contents = null
        bookMark = null
        search = null
        quote = null
    }

    constructor(contents: PageContentParams) {
        this.contents = contents
        bookMark = null
        quote = null
        search = null
        universalLink = null
    }

    constructor(bookmark: Bookmark) {
        this.bookMark = bookmark
        contents = null
        search = null
        quote = null
        universalLink = null
    }

    constructor(quote: BookQuote) {
        this.quote = quote
        contents = null
        search = null
        bookMark = null
        universalLink = null
    }

    constructor(search: SearchParagraphParam) {
        this.search = search
        contents = null
        bookMark = null
        quote = null
        universalLink = null
    }
}
