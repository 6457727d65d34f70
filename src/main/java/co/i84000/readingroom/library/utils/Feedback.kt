/*
 * Opens two feedback channels: a correction form in the browser, with the toh and milestones in
 * its query string, and an email draft offered through an app chooser. When selected text is
 * given, the mail body adds it along with the device model, OS version and app version. The
 * version lookup yields an empty string if the package info cannot be read.
 */
package co.i84000.readingroom.library.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import co.i84000.readingroom.pages.global.applicationContext

fun showFeedback(from: Context, toh: String, milestones: String) {
    // The toh is prefixed with an encoded Toh label followed by a space.
    val url = Uri.parse("https://readingroom.example/about/contact?" +
            "toh=Toh%20" + toh +
            "&milestone=" + milestones +
            "#suggest-a-correction-section")
    val intent = Intent().apply {
        action = Intent.ACTION_VIEW
        data = url
    }
    from.startActivity(intent)
}

fun showFeedback(from: Context, message: String?) {
    // A null message leaves the mail body empty.
    val content = message?.let {
        """
            
            
            
        Selected text：
        $message
        
        Some info that may help us:
        Phone model: ${getDeviceModel()}
        OS version: ${getOSVersion()}
        App version: ${getAppVersion()}
            
        """
    } ?: ""


    val to = "info@readingroom.example"
    val url = Uri.parse("mailto:$to")
    val intent = Intent(Intent.ACTION_SENDTO, url)
    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback")
    intent.putExtra(Intent.EXTRA_TEXT, content)
    from.startActivity(Intent.createChooser(intent, "Choose a mail app."))
}



private fun getDeviceModel(): String {
    return Build.MODEL
}

private fun getOSVersion(): String {
    return Build.VERSION.RELEASE
}

private fun getAppVersion(): String {
    val packageManager: PackageManager = applicationContext.packageManager
    try {
        return packageManager.getPackageInfo(applicationContext.packageName, 0).versionName
    } catch (e: Throwable) {
        return ""
    }
}
