/*
 * Builds a one-section adapter of collection rows, filled from BookCollectionManager's callback,
 * and reports a tap as the tapped collection's name.
 */
package co.i84000.readingroom.pages.home

import co.i84000.readingroom.pages.global.AnyGroupAdapter
import co.i84000.readingroom.pages.global.BookCollectionManager
import com.xwray.groupie.Section

class CollectionsAdapter(clickAction: (String) -> Unit) : AnyGroupAdapter() {

    private val section = Section()

    init {
        add(section)

        BookCollectionManager.shared.fetchAllCollections {
            // Pairing each collection with its index gives the color index; for example, the third
            // collection gets 2.
            val items = it.zip(it.indices)
            items.forEach {
                section.add(CollectionDescItem(it.first, it.second))
            }
        }

        setOnItemClickListener { item, view ->
            if (item is CollectionDescItem) {
                clickAction(item.item.name)
            }
        }
    }
}
