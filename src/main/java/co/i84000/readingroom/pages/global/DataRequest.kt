/*
 * A Volley request that hands the raw response body to its listener as bytes. Cancelling clears
 * the listener under a lock, so a response that arrives after cancel() is dropped.
 */
package co.i84000.readingroom.pages.global

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser

open class DataRequest(method: Int, url: String, private var mListener: Response.Listener<ByteArray>?, errorListener: Response.ErrorListener?) :
        Request<ByteArray>(method, url, errorListener) {

    private val mLock = Any()

    override fun cancel() {
        super.cancel()
        synchronized(mLock) {
            mListener = null
        }
    }

    override fun deliverResponse(response: ByteArray) {
        val listener: Response.Listener<ByteArray>?
        synchronized(mLock) {
            listener = mListener
        }
        if (listener != null) {
            listener.onResponse(response)
        }
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray> {
        // A null body becomes an empty VolleyError; otherwise the response can be cached as its
        // headers allow.
        return if (response.data == null) {
            Response.error(VolleyError())
        } else Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response))
    }

}
