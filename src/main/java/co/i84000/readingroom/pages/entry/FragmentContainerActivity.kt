/*
 * Hosts one fragment chosen by intent extras. A Fragment class under FragmentClassID is created
 * and added; failing that, a UUID under FragmentObjectID is passed to fetchFragment. The class
 * extra wins when both are present, and the container stays empty if neither gives a fragment.
 */
package co.i84000.readingroom.pages.entry

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import co.i84000.readingroom.R
import co.i84000.readingroom.library.utils.FragmentClassID
import co.i84000.readingroom.library.utils.FragmentObjectID
import co.i84000.readingroom.library.utils.fetchFragment

import java.util.UUID

class FragmentContainerActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // With null passed up, no fragments are restored from saved state, so the check below
        // finds the container empty and rebuilds the fragment from the intent.
        super.onCreate(null)

        setContentView(R.layout.fragment_container_activity)

        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {

            (intent.getSerializableExtra(FragmentClassID) as? Class<*>)?.let {
                // The class needs a no-argument constructor and must extend Fragment, or
                // newInstance or the cast throws.
                val fragment = it.newInstance() as Fragment
                supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit()
                return
            }

            val id = intent.getSerializableExtra(FragmentObjectID) as? UUID
            if (id != null) {
                val fragment = fetchFragment(id)
                if (fragment != null) {
                    supportFragmentManager.beginTransaction()
                        .add(R.id.fragment_container, fragment)
                        .commit()
                }
            }
        }
    }

}
