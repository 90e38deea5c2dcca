package by.telvolin.business.tracker

import android.widget.CheckBox

import by.telvolin.business.tracker.ui.splash.SplashActivity

import com.google.android.material.button.MaterialButton

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTestBase() {

    @Test
    fun launchWithoutTokenOpensInitialScreen() {
        val main = next(launch(SplashActivity::class.java)) as MainActivity
        await { main.findViewById<CheckBox>(R.id.offerCheckbox) != null }
        val submit = main.findViewById<MaterialButton>(R.id.submit)
        assertFalse(submit.isEnabled)
        main.findViewById<CheckBox>(R.id.offerCheckbox).performClick()
        assertTrue(submit.isEnabled)
        submit.performClick()
        await { main.findViewById<android.view.View>(R.id.requestLogin) != null }
        assertEquals(R.id.navigation_login, androidx.navigation.Navigation.findNavController(main, R.id.nav_host_fragment).currentDestination?.id)
    }
}
