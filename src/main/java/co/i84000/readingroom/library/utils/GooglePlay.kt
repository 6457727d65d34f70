/*
 * Opens the app's store page in the Play Store app when Google Play services report success, and
 * otherwise opens the mobile-apps web page in a browser.
 */
package co.i84000.readingroom.library.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

fun go84000AppInfoPage(from: Context) {
    val googleApiAvailability = GoogleApiAvailability.getInstance()
    val status = googleApiAvailability.isGooglePlayServicesAvailable(from)
    if (status == ConnectionResult.SUCCESS) {
        val intent = Intent(Intent.ACTION_VIEW)
        val url = Uri.parse("https://play.google.com/store/apps/details?id=co.i84000.readingroom")
        intent.data = url
        val packageName = "com.android.vending"
        // Setting the package makes the Play Store app handle the link rather than a browser.
        intent.setPackage(packageName)
        from.startActivity(intent)
        return
    }

    val url = Uri.parse("https://readingroom.example/resources/mobile-apps-android-ios")
    val intent = Intent().apply {
        action = Intent.ACTION_VIEW
        data = url
    }
    from.startActivity(intent)
}
