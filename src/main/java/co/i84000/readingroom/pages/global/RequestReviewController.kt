/*
 * Asks Google Play for an in-app review. It first requests review info, and only when that request
 * succeeds does it launch the review flow on the given activity.
 */
package co.i84000.readingroom.pages.global

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

class RequestReviewController {
    /**
     * Each construction replaces the shared instance, so the latest one wins; reading shared
     * before any construction throws.
     */
    init {
        shared = this
    }

    fun requestReview(context : Context?, activity : FragmentActivity?) {
        // A null context or activity ends the chain quietly through safe calls.
        val manager = if (context != null) { ReviewManagerFactory.create(context) } else { null }
        val request = manager?.requestReviewFlow()
        request?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo : ReviewInfo = task.result
                val flow = if (activity != null) { manager?.launchReviewFlow(activity, reviewInfo) } else { null }
                flow?.addOnCompleteListener {
                    // Nothing more to do once the review flow has finished
                }
            }
        }
    }

    companion object {
        lateinit var shared : RequestReviewController
    }
}
