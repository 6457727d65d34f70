package co.i84000.readingroom.library.utils

import kotlinx.serialization.json.Json

/**
 * The one Json that decodes the bundled files and the page messages; keys it does not know are
 * skipped.
 */
val defaultJson = Json { ignoreUnknownKeys = true }
