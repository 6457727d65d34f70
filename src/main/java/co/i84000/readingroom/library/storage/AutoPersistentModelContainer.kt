/*
 * Keeps one model value in memory and in modelFile, and runs every read and update on a single
 * serial queue. The model loads lazily on first access and falls back to default() when the file
 * is missing or cannot be decoded. updateAsync applies a transform, notifies observers on their
 * own queues, then encodes and writes the file. fetch passes the current value to a completion on
 * the queue the caller chooses. Subclasses supply decodeModel, encodeModel and default.
 */
package co.i84000.readingroom.library.storage

import co.i84000.readingroom.library.utils.DispatchQueue
import co.i84000.readingroom.library.utils.SerialDispatchQueue

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.CopyOnWriteArraySet

abstract class AutoPersistentModelContainer<Model>(
    private val modelFile: File
) {
    private var _model: Model? = null
    private val queue: SerialDispatchQueue
    /**
     * Copy-on-write lets observers be added or removed from any thread while notifyObservers
     * iterates on the serial queue.
     */
    private val observers by lazy { CopyOnWriteArraySet<Observer<Model>>() }

    /**
     * Creates the parent folders up front so that persistModelData can create the file; any
     * failure here is ignored.
     */
    init {
        runCatching {
            val parentFile = modelFile.parentFile
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs()
            }
        }.getOrElse {
            it.stackTrace
        }
        queue = SerialDispatchQueue()
    }

    private fun fetchModelData(): ByteArray? {
        return runCatching {
            val inputStream = FileInputStream(modelFile)
            val data = inputStream.readBytes()
            inputStream.close()
            data
        }.getOrNull()
    }

    /**
     * Replaces the whole file. Write errors are swallowed, so the in-memory model can move ahead
     * of the copy on disk.
     */
    private fun persistModelData(data: ByteArray) {
        runCatching {
            if (!modelFile.exists()) {
                modelFile.createNewFile()
            }
            val outputStream = FileOutputStream(modelFile)
            outputStream.write(data)
            outputStream.flush()
            outputStream.close()
        }.getOrElse {
            it.message
        }
    }

    abstract fun decodeModel(data: ByteArray): Model?
    abstract fun encodeModel(model: Model): ByteArray?

    // Lazily loaded from the model file, falling back to the default model
    private var model: Model
        get() {
            // _model doubles as the loaded flag. Once a decoded or default value is cached, later
            // reads never touch the file.
            if (_model == null) {
                val data = fetchModelData()
                _model = if (data != null) { decodeModel(data) } else { null }
            }
            if (_model == null) {
                _model = default()
            }
            return _model!!
        }
        set(value) {
            _model = value
        }

    abstract fun default(): Model

    /**
     * Reading model on the serial queue places this read after every update queued before the
     * call, so completion sees all of them.
     */
    fun fetch(backQueue: DispatchQueue = DispatchQueue.main, completion: (Model) -> Unit) {
        queue.async {
            val model = model
            backQueue.async {
                completion(model)
            }
        }
    }

    fun updateAsync(u: (Model) -> Model) {
        queue.async {
            // Observers are notified before the model is persisted, so they receive the new value
            // even when encoding returns null or the write fails.
            model = u(model)
            notifyObservers()
            val data = encodeModel(model)
            if (data != null) {
                persistModelData(data)
            }
        }
    }

    private fun notifyObservers() {
        // Each observer gets this update's value, read here on the serial queue.
        val model = model
        observers.forEach { observer ->
            observer.queue.async {
                observer.action(model)
            }
        }
    }

    fun addObserver(
        queue: DispatchQueue = DispatchQueue.main,
        immediatelyNotify: Boolean = true,
        observerAction: (Model) -> Unit
    ): Any {
        val observer = Observer(observerAction, queue)
        // The first value is delivered through fetch on the serial queue, so it reflects every
        // update queued before this call.
        if (immediatelyNotify) {
            fetch(observer.queue) {
                observer.action(it)
            }
        }
        observers.add(observer)
        // The returned object is the handle that removeObserver expects.
        return observer
    }

    fun removeObserver(observer: Any) {
        observers.remove(observer)
    }

    private class Observer<Model>(
        val action: (Model) -> Unit,
        val queue: DispatchQueue
    )
}
